/*
 * Map fragment that wraps the map view in a ConstraintLayout with a transparent view stacked on
 * top. Both children are pinned to all four edges, so the top view covers the map and sees each
 * touch first; it passes the event to an outside listener and then to the map itself. That
 * listener is set directly, or on attach when the host activity is an OnTouchListener. An optional
 * callback receives the map view once it is built.
 */
package com.zalvono.moments.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;

public class ScrollableBaiduMapFragment extends SupportMapFragment {
	public interface OnMapViewCreated {
		void onMapViewCreated(MapView mapView);
	}

	View.OnTouchListener mListener;
	OnMapViewCreated mMapViewListener;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		Context context = container.getContext();
		ConstraintLayout fragmentLayout = new ConstraintLayout(context);
		// Ids are generated because ConstraintSet connects views by id.
		fragmentLayout.setId(View.generateViewId());
		View mapView = super.onCreateView(inflater, fragmentLayout, savedInstanceState);
		mapView.setId(View.generateViewId());
		// The map sits at index 0 and the touch layer at index 1, so the layer is drawn and
		// touched above the map.
		fragmentLayout.addView(mapView, 0);
		View touchLayer = new View(context);
		touchLayer.setId(View.generateViewId());
		// Color 0 is fully transparent, so the map stays visible beneath.
		touchLayer.setBackgroundColor(0);
		// Hack, forward the touch event to layers below and return false to avoid insanely receiving other touch events
		touchLayer.setOnTouchListener((View view, MotionEvent event) -> {
			mListener.onTouch(view, event);
			mapView.dispatchTouchEvent(event);
			return false;
		});
		fragmentLayout.addView(touchLayer, 1);

		ConstraintSet constraintSet = new ConstraintSet();
		fit(constraintSet, mapView.getId(), fragmentLayout.getId());
		fit(constraintSet, touchLayer.getId(), fragmentLayout.getId());
		constraintSet.applyTo(fragmentLayout);

		// The callback fires inside onCreateView, so it must be set before the view is created to
		// be called.
		if (mMapViewListener != null) {
			mMapViewListener.onMapViewCreated((MapView) mapView);
		}

		return fragmentLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that handles touches is picked up automatically; otherwise
		// setOnTouchListener has to be called.
		if (activity instanceof View.OnTouchListener) {
			setOnTouchListener((View.OnTouchListener) activity);
		}
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		mListener = listener;
	}

	public void setOnMapViewListener(OnMapViewCreated listener) {
		mMapViewListener = listener;
	}

	/**
	 * Pins all four edges of the view to the layout so it fills its parent.
	 */
	private void fit(ConstraintSet target,
					 int id, int layoutId) {
		target.connect(id, ConstraintSet.START, layoutId, ConstraintSet.START);
		target.connect(id, ConstraintSet.END, layoutId, ConstraintSet.END);
		target.connect(id, ConstraintSet.TOP, layoutId, ConstraintSet.TOP);
		target.connect(id, ConstraintSet.BOTTOM, layoutId, ConstraintSet.BOTTOM);
	}
}
