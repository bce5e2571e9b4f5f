// Stand-in for the Baidu map SDK's MapStatusUpdate: a move of the map's center and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final boolean zoomBy;

    MapStatusUpdate(LatLng target, float zoom, boolean zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
