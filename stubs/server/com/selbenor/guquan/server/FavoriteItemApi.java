/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Favorite/*Item*, a user's favorite items and
 * commodities (they share the i_id space), kept as favorite_item rows {fi_id, fi_u_id, fi_i_id, fi_time}.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteItemApi {
	private final Store store;

	FavoriteItemApi(StandInServer server) {
		this.store = server.store;
	}

	/** Status 1 when the user keeps i_id among the favorites, else 0. */
	public Object isItemFavorited(Request r) {
		if (favorite(r.user(), r.get("i_id")) == null) {
			throw new StandInServer.Fail(0, "未收藏");
		}
		return null;
	}

	public Object favoriteItem(Request r) {
		Map<String, Object> user = r.user();
		if (favorite(user, r.get("i_id")) != null) {
			throw new StandInServer.Fail(0, "已收藏");
		}
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("fi_u_id", user.get("u_id"));
		favorite.put("fi_i_id", r.get("i_id"));
		favorite.put("fi_time", Store.now());
		store.insert("favorite_item", "fi_id", favorite);
		return null;
	}

	public Object deleteFavoriteItem(Request r) {
		Map<String, Object> favorite = favorite(r.user(), r.get("i_id"));
		if (favorite == null) {
			throw new StandInServer.Fail(0, "未收藏");
		}
		store.table("favorite_item").remove(favorite);
		return null;
	}

	/** The user's favorite record of the item, or null. */
	private Map<String, Object> favorite(Map<String, Object> user, String itemId) {
		for (Map<String, Object> favorite : store.table("favorite_item")) {
			if (favorite.get("fi_u_id").equals(user.get("u_id")) && favorite.get("fi_i_id").equals(itemId)) {
				return favorite;
			}
		}
		return null;
	}
}
