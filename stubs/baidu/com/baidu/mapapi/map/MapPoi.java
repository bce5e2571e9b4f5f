// Stand-in for the Baidu map SDK's MapPoi, a point of interest on the map; this map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
