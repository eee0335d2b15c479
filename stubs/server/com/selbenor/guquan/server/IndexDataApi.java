/*
 * Part of the stand-in backend (see StandInServer): /Mobile/IndexData/indexData, the home page's data: the
 * recommended items are the newest items with a picture in public albums (ItemApi's tables).
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexDataApi {
	private final Store store;

	IndexDataApi(StandInServer server) {
		this.store = server.store;
	}

	/** recommendItems: up to 10 items, newest first. */
	public Object indexData(Request r) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.table("item")) {
			Map<String, Object> album = store.find("item_album", "ia_id", item.get("i_ia_id"));
			if (album != null && "0".equals(album.get("ia_privacy")) && item.get("i_thumb") != null
					&& !"".equals(item.get("i_thumb"))) {
				items.add(0, item);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("recommendItems", items.subList(0, Math.min(10, items.size())));
		return data;
	}
}
