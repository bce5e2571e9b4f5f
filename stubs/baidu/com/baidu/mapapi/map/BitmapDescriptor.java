// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's image, kept as the resource or the
// View it comes from, since this map draws nothing.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    public final int resId;
    public final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
