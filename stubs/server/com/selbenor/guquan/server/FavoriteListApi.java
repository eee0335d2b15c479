/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Favorite/* lists of a user's favorite commodities
 * (favorite_item, see FavoriteItemApi) and shops (favorite_business_entity, see FavoriteShopApi), newest first,
 * and their removal.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListApi {
	private final Store store;

	FavoriteListApi(StandInServer server) {
		this.store = server.store;
	}

	/** type 2: the favorite commodities, each a commodity with its favorite's fi_* fields; else the favorite items. */
	public Object favoriteItemList(Request r) {
		String table = "2".equals(r.get("type")) ? "shop_item" : "item";
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favorite : mine(r.user(), "favorite_item", "fi_u_id")) {
			Map<String, Object> item = store.find(table, "i_id", favorite.get("fi_i_id"));
			if (item != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(item);
				row.putAll(favorite);
				rows.add(row);
			}
		}
		return BusinessEntityApi.list(rows, r.page(), "items");
	}

	/** fi_ids: the user's favorites to drop. */
	public Object deleteMultFavoriteItem(Request r) {
		List<String> ids = r.ids("fi_ids");
		for (Map<String, Object> favorite : mine(r.user(), "favorite_item", "fi_u_id")) {
			if (ids.contains(favorite.get("fi_id"))) {
				store.table("favorite_item").remove(favorite);
			}
		}
		return null;
	}

	public Object clearFavoriteItem(Request r) {
		store.table("favorite_item").removeAll(mine(r.user(), "favorite_item", "fi_u_id"));
		return null;
	}

	/** The favorite shops with their distance (km) from the request's position. */
	public Object favoriteShopList(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favorite : mine(r.user(), "favorite_business_entity", "fbe_u_id")) {
			Map<String, Object> shop = store.find("business_entity", "be_id", favorite.get("fbe_be_id"));
			if (shop != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(shop);
				row.put("fbe_id", favorite.get("fbe_id"));
				double km = BusinessEntityApi.km(r, shop.get("be_latitude"), shop.get("be_longtitute"));
				row.put("be_distance", String.format("%.2f", km));
				rows.add(row);
			}
		}
		return BusinessEntityApi.list(rows, r.page(), "shops");
	}

	public Object clearFavoriteShop(Request r) {
		store.table("favorite_business_entity").removeAll(mine(r.user(), "favorite_business_entity", "fbe_u_id"));
		return null;
	}

	/** The user's rows of the table, newest first. */
	private List<Map<String, Object>> mine(Map<String, Object> user, String table, String userKey) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(table)) {
			if (user.get("u_id").equals(row.get(userKey))) {
				rows.add(0, row);
			}
		}
		return rows;
	}
}
