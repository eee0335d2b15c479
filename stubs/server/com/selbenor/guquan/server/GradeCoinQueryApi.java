/*
 * Part of the stand-in backend (see StandInServer): /Mobile/GradeCoinQuery/*, the graded coin lookup, kept by
 * device. The graded coins are the site's graded_coin rows {gc_organization (as queryType), gc_code_no, gc_name,
 * gc_grade, gc_pic_url}; each query is a query_history row {gq_id, gq_device_id, gq_u_id, gq_code_no,
 * gq_query_organization, gq_query_time}.
 */
package com.selbenor.guquan.server;

import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GradeCoinQueryApi {
	private final Store store;

	GradeCoinQueryApi(StandInServer server) {
		this.store = server.store;
	}

	/** queryType, queryNo ("first-second" for ngc and pmg): the coin's result page, as the data string. */
	public Object query(Request r) throws Exception {
		String type = r.get("queryType");
		String number = r.get("queryNo").trim();
		if (number.equals("") || number.startsWith("-") || number.endsWith("-")) {
			throw new StandInServer.Fail(0, "请输入评级编号");
		}
		Map<String, Object> history = new LinkedHashMap<String, Object>();
		history.put("gq_device_id", r.get("deviceId"));
		String userId = store.sessions.get(r.get("gqsession"));
		history.put("gq_u_id", userId == null ? "" : userId);
		history.put("gq_code_no", number);
		history.put("gq_query_organization", type);
		history.put("gq_query_time", Store.now());
		store.insert("query_history", "gq_id", history);

		for (Map<String, Object> coin : store.table("graded_coin")) {
			if (type.equals(coin.get("gc_organization")) && number.equals(coin.get("gc_code_no"))) {
				return new JsonPrimitive(page(coin));
			}
		}
		throw new StandInServer.Fail(0, "没有查到编号为" + number + "的" + type.toUpperCase() + "评级币");
	}

	/** deviceId, p: the device's queries, newest first. */
	public Object history(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table("query_history")) {
			if (!r.get("deviceId").equals("") && r.get("deviceId").equals(row.get("gq_device_id"))) {
				rows.add(0, row);
			}
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("history", Store.page(rows, r.page(), 20));
		data.put("totalCount", String.valueOf(rows.size()));
		return data;
	}

	/** deviceId, gq_ids: removes those queries of the device. */
	public Object delQueryHistory(Request r) {
		List<String> ids = r.ids("gq_ids");
		for (Map<String, Object> row : new ArrayList<Map<String, Object>>(store.table("query_history"))) {
			if (r.get("deviceId").equals(row.get("gq_device_id")) && ids.contains(row.get("gq_id"))) {
				store.table("query_history").remove(row);
			}
		}
		return null;
	}

	/** The result page: the coin's grade, and its pictures behind a gq://opendetail link. */
	private static String page(Map<String, Object> coin) throws Exception {
		StringBuilder body = new StringBuilder();
		body.append("<h3>").append(Html.escape(((String) coin.get("gc_organization")).toUpperCase())).append(' ')
				.append(Html.escape(coin.get("gc_code_no"))).append("</h3>");
		body.append("<p>名称：").append(Html.escape(coin.get("gc_name"))).append("</p>");
		body.append("<p>评级：").append(Html.escape(coin.get("gc_grade"))).append("</p>");
		String pictures = (String) coin.get("gc_pic_url");
		if (pictures != null && !pictures.equals("")) {
			body.append("<p><a href=\"gq://opendetail?pic_url=").append(URLEncoder.encode(pictures, "UTF-8"))
					.append("\">查看图片</a></p>");
		}
		return AboutApi.html("查询结果", body.toString());
	}
}
