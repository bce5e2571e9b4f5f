// Stand-in for the Baidu map SDK's Marker: the position and extraInfo of its MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    Marker(MarkerOptions options) {
        super(options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public Bundle getExtraInfo() {
        return ((MarkerOptions) options).extraInfo;
    }
}
