/*
 * Part of the stand-in backend (see StandInServer): /Mobile/BusinessEntity/*, the places of the Explore pages:
 * business_entity rows {be_id, be_type (1 shop, 3 market, 4 auction house, 5 grading company, 6 museum,
 * 7 other), be_title, be_icon, be_address, be_phone, be_desc, be_latitude, be_longtitute, be_owner_u_id ...},
 * their images (business_entity_image), the Taobao shops (taobao_shop), and the shop visits
 * (business_entity_vist_history {bev_id, bev_be_id, bev_u_id, bev_device_id, bev_time}).
 * Distances are computed from the position the app sends.
 */
package com.selbenor.guquan.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusinessEntityApi {
	static final int PAGE_SIZE = 20;
	/** How many nearby shops the discovery page shows. */
	private static final int NEAR_COUNT = 5;
	/** How many commodities the shop page shows. */
	private static final int SHOWN_ITEMS = 6;
	/** The lists of a city hold the places this far from its centre (km). */
	static final double CITY_RADIUS = 50;
	private final Store store;

	BusinessEntityApi(StandInServer server) {
		this.store = server.store;
	}

	/** The nearest shops and the nearest events not yet over, around latitude/longitude. */
	public Object discoveryList(Request r) {
		List<Map<String, Object>> shops = near(r, entities("1"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("nearShops", shops.subList(0, Math.min(NEAR_COUNT, shops.size())));
		data.put("nearActivities", ActivityApi.notOver(store, r, NEAR_COUNT));
		return data;
	}

	/** Shops by distance, paged. */
	public Object shopList(Request r) {
		return list(near(r, entities("1")), r.page(), "shops");
	}

	/** Places of one type (3..7) by distance, paged. */
	public Object businessEntityList(Request r) {
		return list(near(r, entities(r.get("type"))), r.page(), "entity");
	}

	/** A shop with its commodities, newest notice and questions; the visit enters the browsing history. */
	public Object shopDetail(Request r) {
		Map<String, Object> shop = entity(r.get("be_id"));
		Map<String, Object> detail = withDistance(r, shop);
		List<Map<String, Object>> items = ShopItemApi.commodities(store, shop.get("be_id"), "0");
		detail.put("be_itemcount", String.valueOf(items.size()));
		detail.put("be_items", items.subList(0, Math.min(SHOWN_ITEMS, items.size())));
		detail.put("be_announce", announce(shop.get("be_id")));
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : store.table("business_entity_comment")) {
			if (comment.get("bec_be_id").equals(shop.get("be_id"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(comment);
				Map<String, Object> user = store.find("user", "u_id", comment.get("bec_u_id"));
				row.put("u_nickname", user.get("u_nickname"));
				row.put("u_avatar", user.get("u_avatar"));
				comments.add(0, row);
			}
		}
		detail.put("be_comments", comments);
		visit(r, shop);
		return detail;
	}

	/** A place with its images. */
	public Object businessEntityDetail(Request r) {
		Map<String, Object> entity = entity(r.get("be_id"));
		Map<String, Object> detail = withDistance(r, entity);
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : store.table("business_entity_image")) {
			if (image.get("bei_be_id").equals(entity.get("be_id"))) {
				images.add(image);
			}
		}
		detail.put("entityImages", images);
		return detail;
	}

	/** Taobao and Tmall shops, order 1 by popularity, 2 by seller credit, paged. */
	public Object taobaoList(Request r) {
		final String key = "2".equals(r.get("order")) ? "bets_shop_credit" : "be_view_count";
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>(store.table("taobao_shop"));
		Collections.sort(shops, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(number(b.get(key)), number(a.get(key)));
			}
		});
		return list(shops, r.page(), "taobaoshops");
	}

	/** searchKey in the title: be_type 1 the places within the city around latitude/longitude, 2 the Taobao shops. */
	public Object searchEntity(Request r) {
		String key = r.get("searchKey");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if ("2".equals(r.get("be_type"))) {
			for (Map<String, Object> shop : store.table("taobao_shop")) {
				if (((String) shop.get("be_title")).contains(key)) {
					found.add(shop);
				}
			}
		} else {
			for (Map<String, Object> entity : near(r, store.table("business_entity"))) {
				if (((String) entity.get("be_title")).contains(key)) {
					found.add(entity);
				}
			}
		}
		return list(found, r.page(), "businessEntities");
	}

	/** The places within range km of latitude/longitude, as map markers. */
	public Object nearEntityList(Request r) {
		List<Map<String, Object>> markers = new ArrayList<Map<String, Object>>();
		double range = Double.valueOf(r.get("range"));
		for (Map<String, Object> entity : store.table("business_entity")) {
			if (km(r, entity.get("be_latitude"), entity.get("be_longtitute")) <= range) {
				Map<String, Object> marker = new LinkedHashMap<String, Object>();
				marker.put("be_id", entity.get("be_id"));
				marker.put("be_title", entity.get("be_title"));
				marker.put("be_address", entity.get("be_address"));
				marker.put("be_type", entity.get("be_type"));
				marker.put("be_latitude", entity.get("be_latitude"));
				marker.put("be_longitude", entity.get("be_longtitute"));
				markers.add(marker);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("entity", markers);
		return data;
	}

	/** km from the request's latitude/longitude to the point; 0 when the request gives no position. */
	static double km(Request r, Object latitude, Object longitude) {
		if (r.get("latitude").equals("") || r.get("longitude").equals("")) {
			return 0;
		}
		LatLng from = new LatLng(Double.valueOf(r.get("latitude")), Double.valueOf(r.get("longitude")));
		LatLng to = new LatLng(Double.valueOf((String) latitude), Double.valueOf((String) longitude));
		return DistanceUtil.getDistance(from, to) / 1000;
	}

	/** {totalCount, key: the rows of page p}. */
	static Map<String, Object> list(List<Map<String, Object>> rows, int p, String key) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("totalCount", rows.size());
		data.put(key, Store.page(rows, p, PAGE_SIZE));
		return data;
	}

	private List<Map<String, Object>> entities(String type) {
		List<Map<String, Object>> entities = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> entity : store.table("business_entity")) {
			if (entity.get("be_type").equals(type)) {
				entities.add(entity);
			}
		}
		return entities;
	}

	private Map<String, Object> entity(String id) {
		Map<String, Object> entity = store.find("business_entity", "be_id", id);
		if (entity == null) {
			throw new StandInServer.Fail(0, "该商家不存在");
		}
		return entity;
	}

	/** Copies of the rows within the city around the request's position, with be_distance (km), nearest first. */
	private List<Map<String, Object>> near(Request r, List<Map<String, Object>> entities) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> entity : entities) {
			if (km(r, entity.get("be_latitude"), entity.get("be_longtitute")) <= CITY_RADIUS) {
				rows.add(withDistance(r, entity));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(number(a.get("be_distance")), number(b.get("be_distance")));
			}
		});
		return rows;
	}

	private static Map<String, Object> withDistance(Request r, Map<String, Object> entity) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(entity);
		row.put("be_distance", String.valueOf(km(r, entity.get("be_latitude"), entity.get("be_longtitute"))));
		return row;
	}

	/** The shop's newest notice, "" without one. */
	private String announce(Object shopId) {
		Map<String, Object> newest = null;
		for (Map<String, Object> notice : store.table("business_entity_annonce")) {
			if (notice.get("bea_be_id").equals(shopId)
					&& (newest == null || number(notice.get("bea_create_time")) >= number(newest.get("bea_create_time")))) {
				newest = notice;
			}
		}
		return newest == null ? "" : (String) newest.get("bea_content");
	}

	/** Notes the shop in the browsing history of the device (and of its user, when known), newest only once. */
	private void visit(Request r, Map<String, Object> shop) {
		String device = r.get("deviceId");
		Object user = null;
		if (!r.get("gqsession").equals("")) {
			user = r.user().get("u_id");
		} else {
			Map<String, Object> owner = store.find("user", "u_device_id", device);
			user = owner == null ? null : owner.get("u_id");
		}
		List<Map<String, Object>> visits = store.table("business_entity_vist_history");
		for (int i = visits.size() - 1; i >= 0; i--) {
			if (visits.get(i).get("bev_be_id").equals(shop.get("be_id")) && device.equals(visits.get(i).get("bev_device_id"))) {
				visits.remove(i);
			}
		}
		Map<String, Object> visit = new LinkedHashMap<String, Object>();
		visit.put("bev_be_id", shop.get("be_id"));
		visit.put("bev_u_id", user);
		visit.put("bev_device_id", device);
		visit.put("bev_time", Store.now());
		visit.put("bev_status", "1");
		store.insert("business_entity_vist_history", "bev_id", visit);
	}

	static double number(Object value) {
		return value == null || value.equals("") ? 0 : Double.valueOf(value.toString());
	}
}
