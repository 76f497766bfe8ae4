// Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK (not served by a Maven registry).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
