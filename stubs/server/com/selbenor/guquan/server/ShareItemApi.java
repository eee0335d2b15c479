/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Item/shareSelectItemList, the items (item rows, see
 * ItemApi) a user may attach to a thread: his own, newest first, 20 a page.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareItemApi {
	private final Store store;

	ShareItemApi(StandInServer server) {
		this.store = server.store;
	}

	public Object shareSelectItemList(Request r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.table("item")) {
			if (item.get("i_u_id").equals(user.get("u_id"))) {
				items.add(0, item);
			}
		}
		return BusinessEntityApi.list(items, r.page(), "items");
	}
}
