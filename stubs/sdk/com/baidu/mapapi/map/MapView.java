/*
 * Stand-in for the Baidu map SDK's MapView (a map renderer, not rebuilt): a plain view holding a BaiduMap.
 * Its first layout loads the map; a tap on it is a map click at the tapped point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.onDestroy();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.onLaidOut();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP counts as a tap, even after a drag, whereas the real view pans the map
		// on a drag.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Point point = new Point((int) event.getX(), (int) event.getY());
			map.performMapClick(map.getProjection().fromScreenLocation(point));
		}
		return true;
	}
}
