// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory of the Baidu map SDK (not served by a Maven registry).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
