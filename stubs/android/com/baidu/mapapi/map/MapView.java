// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served by a Maven registry):
// an empty view that holds its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return mMap;
    }
}
