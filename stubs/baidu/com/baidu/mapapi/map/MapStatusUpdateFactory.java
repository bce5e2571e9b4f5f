// Stand-in for the Baidu map SDK's MapStatusUpdateFactory. zoomBy is relative, newLatLngZoom absolute.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomBy(float amount) {
        return new MapStatusUpdate(null, amount, true);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, false);
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, 0, false);
    }
}
