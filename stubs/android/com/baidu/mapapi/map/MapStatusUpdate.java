// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (not served by a Maven registry).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
