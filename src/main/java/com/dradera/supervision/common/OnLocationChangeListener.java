/*
 * Callback for a new location fix; MainActivity registers one with the application.
 */
package com.dradera.supervision.common;

import com.baidu.location.BDLocation;

public interface OnLocationChangeListener {
    void onLocationChange(BDLocation location);
}
