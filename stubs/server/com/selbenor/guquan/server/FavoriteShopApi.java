/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Favorite/*Shop*, a user's favorite shops, kept as
 * favorite_business_entity rows {fbe_id, fbe_u_id, fbe_be_id, fbe_time, fbe_status}.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavoriteShopApi {
	private final Store store;

	FavoriteShopApi(StandInServer server) {
		this.store = server.store;
	}

	/** Status 1 when the user keeps be_id among the favorites, else 0. */
	public Object isShopFavorited(Request r) {
		if (favorite(r.user(), r.get("be_id")) == null) {
			throw new StandInServer.Fail(0, "未收藏");
		}
		return null;
	}

	public Object favoriteShop(Request r) {
		Map<String, Object> user = r.user();
		if (store.find("business_entity", "be_id", r.get("be_id")) == null) {
			throw new StandInServer.Fail(0, "该店铺不存在");
		}
		if (favorite(user, r.get("be_id")) != null) {
			throw new StandInServer.Fail(0, "已收藏");
		}
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("fbe_u_id", user.get("u_id"));
		favorite.put("fbe_be_id", r.get("be_id"));
		favorite.put("fbe_time", Store.now());
		favorite.put("fbe_status", "1");
		store.insert("favorite_business_entity", "fbe_id", favorite);
		return null;
	}

	/** be_ids: the user's favorites to drop, each named by its shop's be_id. */
	public Object deleteFavoriteShop(Request r) {
		Map<String, Object> user = r.user();
		List<String> ids = r.ids("be_ids");
		List<Map<String, Object>> favorites = store.table("favorite_business_entity");
		for (int i = favorites.size() - 1; i >= 0; i--) {
			Map<String, Object> favorite = favorites.get(i);
			if (favorite.get("fbe_u_id").equals(user.get("u_id"))
					&& ids.contains(favorite.get("fbe_be_id"))) {
				favorites.remove(i);
			}
		}
		return null;
	}

	/** The user's favorite record of the shop, or null. */
	private Map<String, Object> favorite(Map<String, Object> user, String shopId) {
		for (Map<String, Object> favorite : store.table("favorite_business_entity")) {
			if (favorite.get("fbe_u_id").equals(user.get("u_id")) && favorite.get("fbe_be_id").equals(shopId)) {
				return favorite;
			}
		}
		return null;
	}
}
