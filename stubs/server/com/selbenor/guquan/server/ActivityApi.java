/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Activity/*, the merchants' events: activity rows
 * {a_id, a_be_id, a_title, a_img, a_address, a_phone, a_desc, a_latitude, a_longtitude, a_start_time,
 * a_end_time (unix seconds)} with their images activity_image {ai_id, ai_a_id, ai_img_url, ai_desc}.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityApi {
	private final Store store;

	ActivityApi(StandInServer server) {
		this.store = server.store;
	}

	/** type 1: the events going on now, nearest first; 2: those still to begin, soonest first. Paged. */
	public Object activityList(Request r) {
		long now = Long.valueOf(Store.now());
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : near(store, r)) {
			long start = Long.valueOf((String) event.get("a_start_time"));
			long end = Long.valueOf((String) event.get("a_end_time"));
			if ("2".equals(r.get("type")) ? start > now : start <= now && now <= end) {
				events.add(event);
			}
		}
		if ("2".equals(r.get("type"))) {
			Collections.sort(events, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.valueOf((String) a.get("a_start_time")).compareTo(Long.valueOf((String) b.get("a_start_time")));
				}
			});
		}
		return BusinessEntityApi.list(events, r.page(), "activities");
	}

	/** An event with its distance and photos. */
	public Object activityDetail(Request r) {
		Map<String, Object> event = store.find("activity", "a_id", r.get("a_id"));
		if (event == null) {
			throw new StandInServer.Fail(0, "该活动不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>(event);
		detail.put("a_distance", String.valueOf(BusinessEntityApi.km(r, event.get("a_latitude"), event.get("a_longtitude"))));
		detail.put("a_photos", images(event.get("a_id")));
		return detail;
	}

	public Object activityImages(Request r) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("images", images(r.get("a_id")));
		return data;
	}

	/** The events not over yet, nearest first, at most count of them. */
	static List<Map<String, Object>> notOver(Store store, Request r, int count) {
		long now = Long.valueOf(Store.now());
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : near(store, r)) {
			if (events.size() < count && Long.valueOf((String) event.get("a_end_time")) >= now) {
				events.add(event);
			}
		}
		return events;
	}

	/** The events within the city around the request's position, nearest first. */
	private static List<Map<String, Object>> near(Store store, final Request r) {
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : store.table("activity")) {
			if (BusinessEntityApi.km(r, event.get("a_latitude"), event.get("a_longtitude")) <= BusinessEntityApi.CITY_RADIUS) {
				events.add(event);
			}
		}
		Collections.sort(events, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(BusinessEntityApi.km(r, a.get("a_latitude"), a.get("a_longtitude")),
						BusinessEntityApi.km(r, b.get("a_latitude"), b.get("a_longtitude")));
			}
		});
		return events;
	}

	private List<Map<String, Object>> images(Object eventId) {
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : store.table("activity_image")) {
			if (image.get("ai_a_id").equals(eventId)) {
				images.add(image);
			}
		}
		return images;
	}
}
