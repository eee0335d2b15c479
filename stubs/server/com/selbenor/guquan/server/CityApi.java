/*
 * Part of the stand-in backend (see StandInServer): /Mobile/City/getCities, the cities of the Explore pages:
 * city rows {dc_id, dc_name, dc_pinyin, dc_first_char, dc_center_latitude, dc_center_longitude, dc_is_hot}.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityApi {
	private final Store store;

	CityApi(StandInServer server) {
		this.store = server.store;
	}

	/** The hot cities, and all cities in the order of their pinyin. */
	public Object getCities(Request r) {
		List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>(store.table("city"));
		Collections.sort(cities, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((String) a.get("dc_pinyin")).compareTo((String) b.get("dc_pinyin"));
			}
		});
		List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> city : cities) {
			if ("1".equals(city.get("dc_is_hot"))) {
				hot.add(city);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hotCities", hot);
		data.put("cities", cities);
		return data;
	}
}
