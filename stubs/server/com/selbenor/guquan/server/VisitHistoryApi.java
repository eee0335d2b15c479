/*
 * Part of the stand-in backend (see StandInServer): /Mobile/BusinessEntity/*Visited*, the shop browsing history
 * that shopDetail writes (business_entity_vist_history, see BusinessEntityApi): the visits of the session's user
 * or of the request's device, newest first.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VisitHistoryApi {
	private final Store store;

	VisitHistoryApi(StandInServer server) {
		this.store = server.store;
	}

	/** {totalCount, visiteds: [{bev_id, bev_time, be_id, be_icon, be_title, be_address}]} */
	public Object businessEntityVisitedList(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> visit : visits(r)) {
			Map<String, Object> shop = store.find("business_entity", "be_id", visit.get("bev_be_id"));
			Map<String, Object> row = new LinkedHashMap<String, Object>(visit);
			row.put("be_id", shop.get("be_id"));
			row.put("be_icon", shop.get("be_icon"));
			row.put("be_title", shop.get("be_title"));
			row.put("be_address", shop.get("be_address"));
			rows.add(row);
		}
		Map<String, Object> data = BusinessEntityApi.list(rows, r.page(), "visiteds");
		data.put("totalCount", String.valueOf(rows.size()));
		return data;
	}

	public Object removeVisited(Request r) {
		for (Map<String, Object> visit : visits(r)) {
			if (visit.get("bev_id").equals(r.get("bev_id"))) {
				store.table("business_entity_vist_history").remove(visit);
				return null;
			}
		}
		throw new StandInServer.Fail(0, "该记录不存在");
	}

	public Object cleanVisitedList(Request r) {
		store.table("business_entity_vist_history").removeAll(visits(r));
		return null;
	}

	/** The visits of the session's user or of the device, newest first. */
	private List<Map<String, Object>> visits(Request r) {
		Object user = r.user().get("u_id");
		List<Map<String, Object>> visits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> visit : store.table("business_entity_vist_history")) {
			if (user.equals(visit.get("bev_u_id")) || r.get("deviceId").equals(visit.get("bev_device_id"))) {
				visits.add(0, visit);
			}
		}
		return visits;
	}
}
