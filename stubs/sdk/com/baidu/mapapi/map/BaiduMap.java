/*
 * Stand-in for the Baidu map SDK's BaiduMap (the map of a MapView; nothing is drawn): it keeps the overlays,
 * the centre, the my-location data and the listeners. onMapLoaded fires once per callback after the
 * MapView's first layout; taps reach the listeners through performMapClick and performMarkerClick.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	/** The fixed scale of the stand-in map (about Baidu's zoom level 12). */
	public static final double METRES_PER_PIXEL = 64;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<OnMapLoadedCallback> loadedCallbacksFired = new ArrayList<OnMapLoadedCallback>();
	private LatLng target = new LatLng(39.915, 116.404);
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private boolean laidOut;
	private boolean destroyed;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMapStatusChangeListener mapStatusChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** Moves the centre at once, telling the status listener start, change and finish. */
	public void animateMapStatus(MapStatusUpdate update) {
		OnMapStatusChangeListener listener = mapStatusChangeListener;
		if (listener != null) {
			listener.onMapStatusChangeStart(getMapStatus());
		}
		// Only the centre changes: there is no animation, and the MapStatus built here carries no
		// zoom, rotation or overlook as the real one does.
		target = update.target;
		if (listener != null) {
			listener.onMapStatusChange(getMapStatus());
			listener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	/** The centre, drawn at the middle of the MapView. */
	public MapStatus getMapStatus() {
		return new MapStatus(target, new Point(view.getWidth() / 2, view.getHeight() / 2));
	}

	public Projection getProjection() {
		return new Projection(getMapStatus());
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (laidOut) {
			fireMapLoaded();
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** A tap on the map at the given point (what a touch does on the real map). */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on a marker: the click listener's answer, false without a listener. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Drags a draggable marker to the given point, telling the drag listener start, drag and end. */
	public void performMarkerDrag(Marker marker, LatLng to) {
		if (!marker.isDraggable()) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	void onLaidOut() {
		laidOut = true;
		fireMapLoaded();
	}

	void onDestroy() {
		destroyed = true;
		overlays.clear();
	}

	private void fireMapLoaded() {
		final OnMapLoadedCallback callback = mapLoadedCallback;
		if (callback == null || loadedCallbacksFired.contains(callback)) {
			return;
		}
		loadedCallbacksFired.add(callback);
		view.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && callback == mapLoadedCallback) {
					callback.onMapLoaded();
				}
			}
		});
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
