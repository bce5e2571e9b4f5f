/*
 * Actions the page requests through the bridge, delivered after the bridge parses each JSON
 * message; MainActivity implements them.
 */
package com.dradera.supervision.home;

import com.baidu.mapapi.model.LatLng;

public interface JsViewer {
    void onClose();

    void onGetLocation(String callback);

    void onDownLoadFile(String downUrl, String fileName, boolean isPicture);

    void onShowMapLoc(LatLng latLng);

    void onShowMapReal(String uid, String pid);

    void onShowMapArea(String id);

    void onUidPidChange(String pid, String uid);
}
