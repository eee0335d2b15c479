/*
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	int zIndex;
	Bundle extraInfo;

	public int getZIndex() {
		return zIndex;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
