/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserLBS/nearbyUser, the collectors near the
 * position the app sends. Each user's last position (u_last_location_latitude/longitude) and last visit
 * are what his own phone sent last: the phone is known by the device id its login bound (u_device_id).
 */
package com.selbenor.guquan.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLBSApi {
	/** Seconds a user counts as active for type 1 (an hour), 2 (a day) and 3 (a week). */
	private static final long[] ACTIVE = { 0, 3600, 24 * 3600, 7 * 24 * 3600 };
	private final Store store;

	UserLBSApi(StandInServer server) {
		this.store = server.store;
	}

	/** p; type 0 all, else active within ACTIVE[type]; city: "" for any; nearest first, u_distance in km. */
	public Object nearbyUser(Request r) {
		if ("".equals(r.get("latitude")) || "".equals(r.get("longitude"))) {
			throw new StandInServer.Fail(0, "暂时无法获取您的地理位置");
		}
		LatLng here = new LatLng(Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")));
		Map<String, Object> me = "".equals(r.get("deviceId")) ? null : store.find("user", "u_device_id", r.get("deviceId"));
		if (me != null) {
			me.put("u_last_location_latitude", r.get("latitude"));
			me.put("u_last_location_longitude", r.get("longitude"));
			me.put("u_last_visit_time", Store.now());
		}
		int type = "".equals(r.get("type")) ? 0 : Integer.parseInt(r.get("type"));
		long since = Long.parseLong(Store.now()) - ACTIVE[type];
		final Map<Object, Double> distances = new HashMap<Object, Double>();
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : store.table("user")) {
			if (user == me || user.get("u_last_location_latitude") == null
					|| type > 0 && Long.parseLong((String) user.get("u_last_visit_time")) < since
					|| !"".equals(r.get("city")) && !r.get("city").equals(user.get("u_city"))) {
				continue;
			}
			LatLng there = new LatLng(Double.parseDouble((String) user.get("u_last_location_latitude")),
					Double.parseDouble((String) user.get("u_last_location_longitude")));
			distances.put(user.get("u_id"), DistanceUtil.getDistance(here, there) / 1000);
			users.add(user);
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return distances.get(a.get("u_id")).compareTo(distances.get(b.get("u_id")));
			}
		});
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : Store.page(users, r.page(), 20)) {
			Map<String, Object> seen = UserAssistApi.seenBy(store, user, me);
			seen.put("u_distance", String.valueOf(distances.get(user.get("u_id"))));
			page.add(seen);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("nearbyusers", page);
		data.put("totalCount", String.valueOf(users.size()));
		return data;
	}
}
