/*
 * Stand-in for the Baidu map SDK's navigation launcher: there is no Baidu map app here, so only the web
 * navigation page (Baidu's URI API, opened in the browser) is available.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	/**
	 * Always throws here; the real method opens navigation in the Baidu map app when a new enough
	 * one is installed.
	 */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
	}

	/** Opens http://api.map.baidu.com/direction?origin=latlng:LAT,LNG|name:NAME&destination=...&mode=driving&output=html. */
	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		Uri uri = new Uri.Builder().scheme("http").authority("api.map.baidu.com").path("direction")
				.appendQueryParameter("origin", place(para.startPoint, para.startName))
				.appendQueryParameter("destination", place(para.endPoint, para.endName))
				.appendQueryParameter("mode", "driving")
				.appendQueryParameter("output", "html")
				.appendQueryParameter("src", context.getPackageName())
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String place(LatLng point, String name) {
		if (point == null) {
			throw new IllegalArgumentException("start and end points are required");
		}
		return "latlng:" + point.latitude + "," + point.longitude + (name == null ? "" : "|name:" + name);
	}
}
