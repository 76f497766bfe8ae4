// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (not served by a Maven registry):
// keeps the map status and the added markers.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus mMapStatus;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mapStatus;
    }

    /**
     * Markers are kept but never drawn.
     */
    public void addOverlay(MarkerOptions options) {
        mMarkers.add(options);
    }
}
