/*
 * Shared helper that hosts a map fragment and marks a photo's location on it. setMapFragment adds
 * a retained map fragment to the map container once; the fragment hands its MapView back through
 * onMapViewCreated, which stores it and calls the ready listener. setMapMarker then centres that
 * view on the photo's coordinates at a fixed zoom and adds a marker, and it does nothing until the
 * view has arrived, so callers should wait for onMapReady. initialize passes a context to the map
 * SDK's initializer.
 */
package com.zalvono.moments.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.util.CoordTrans;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.view.ScrollableBaiduMapFragment;

public class MapUtil implements ScrollableBaiduMapFragment.OnMapViewCreated{

    private static final float MAP_ZOOM_LEVEL = 18;

    private static final String TAG_MAP_FRAGMENT = "map.fragment";

    /**
     * Created lazily by getInstance under a class lock; the public constructor still allows
     * separate instances.
     */
    private static MapUtil instance = null;

    private MapView mMapView;
    private onMapReady mMapReadyListener;

    public interface onMapReady{
        public void onMapReady();
    }

    public MapUtil() {
    }

    public static void initialize(Context context) {
        SDKInitializer.initialize(context);
    }

    public static MapUtil getInstance() {
        if (instance == null) {
            synchronized (MapUtil.class) {
                if (instance == null) {
                    instance = new MapUtil();
                }
            }
        }
        return  instance;
    }

    @Override
    public void onMapViewCreated(MapView mapView) {
        mMapView = mapView;
        if (mMapReadyListener != null) {
            mMapReadyListener.onMapReady();
        }
    }

    public void setMapReadyListener(onMapReady listener) {
        mMapReadyListener = listener;
    }

    public void setMapFragment(final FragmentManager fm) {
        // An existing fragment with the tag is kept as is, and its listener is not reset here, so
        // its MapView goes to whatever listener it was given when created.
        ScrollableBaiduMapFragment fragment = (ScrollableBaiduMapFragment) fm.findFragmentByTag(TAG_MAP_FRAGMENT);
        if (fragment == null) {
            fragment = new ScrollableBaiduMapFragment();
            // Retaining the fragment keeps the same map fragment across configuration changes
            // instead of creating a new one.
            fragment.setRetainInstance(true);
            fragment.setOnMapViewListener(this);
            fm.beginTransaction().add(R.id.map_container, fragment, TAG_MAP_FRAGMENT).commit();
        }
    }

    public void setMapMarker(ImageInfoItem imageInfoItem) {
        // A null item or a view not yet delivered makes this a no-op.
        if (imageInfoItem != null && mMapView != null) {
            BaiduMap mapCtrl = mMapView.getMap();

            // Set map status
            MapStatus.Builder statusBuilder = new MapStatus.Builder();
            // Photo coordinates are converted from WGS to the map's own coordinate system once,
            // and the same point is used for centring and for the marker so they line up.
            LatLng latlng = CoordTrans.wgsToBaidu(new LatLng(imageInfoItem.getLatitude(), imageInfoItem.getLongitude()));

            statusBuilder.target(latlng).zoom(MAP_ZOOM_LEVEL);
            mapCtrl.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));

            // Add overlay
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
                    .position(latlng);
            // Each call adds another overlay; markers from earlier calls are not removed here.
            mapCtrl.addOverlay(options);
        }
    }

    /**
     * Always reports the BAIDU provider.
     */
    public static int getMapProvider() {
        return MapProvider.BAIDU;
    }
}
