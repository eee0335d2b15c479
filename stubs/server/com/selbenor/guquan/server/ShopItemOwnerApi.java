/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShopItem/* that a shop's owner uses: the
 * commodity categories (shop_item_category) and the commodities (shop_item), see ShopItemApi for their rows.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopItemOwnerApi {
	private final Store store;

	ShopItemOwnerApi(StandInServer server) {
		this.store = server.store;
	}

	/** A category named icc_name, last in the shop's order. */
	public Object addItemCategory(Request r) {
		PersonalShopApi.ownShop(store, r.user(), r.get("be_id"));
		double last = 0;
		for (Map<String, Object> category : store.table("shop_item_category")) {
			if (category.get("icc_be_id").equals(r.get("be_id"))) {
				last = Math.max(last, BusinessEntityApi.number(category.get("icc_seq")));
			}
		}
		Map<String, Object> category = new LinkedHashMap<String, Object>();
		category.put("icc_be_id", r.get("be_id"));
		category.put("icc_name", name(r));
		category.put("icc_seq", String.valueOf((int) last + 1));
		category.put("icc_status", "1");
		category.put("icc_create_time", Store.now());
		store.insert("shop_item_category", "icc_id", category);
		return null;
	}

	public Object editItemCategory(Request r) {
		category(r).put("icc_name", name(r));
		return null;
	}

	/** The category goes; its commodities stay among the shop's (all categories). */
	public Object deleteItemCategory(Request r) {
		store.table("shop_item_category").remove(category(r));
		return null;
	}

	public Object addCommodity(Request r) {
		PersonalShopApi.ownShop(store, r.user(), r.get("be_id"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_be_id", r.get("be_id"));
		item.put("i_images", r.get("imageurls"));
		item.put("i_is_commondity", "1");
		item.put("i_view_count", "0");
		item.put("i_create_time", Store.now());
		store.insert("shop_item", "i_id", fill(item, r));
		return null;
	}

	/** i_images: the kept pictures (uploadedImageUrl) and the new ones. */
	public Object editCommodity(Request r) {
		Map<String, Object> item = store.find("shop_item", "i_id", r.get("i_id"));
		if (item == null) {
			throw new StandInServer.Fail(0, "该商品不存在");
		}
		PersonalShopApi.ownShop(store, r.user(), item.get("i_be_id"));
		item.put("i_images", r.get("uploadedImageUrl") + r.get("imageurls"));
		fill(item, r);
		return null;
	}

	/** i_ids: commodities of the user's shop to drop. */
	public Object deleteCommodity(Request r) {
		Map<String, Object> shop = PersonalShopApi.myShop(store, r.user());
		List<String> ids = r.ids("i_ids");
		List<Map<String, Object>> items = store.table("shop_item");
		for (int i = items.size() - 1; i >= 0; i--) {
			if (shop != null && items.get(i).get("i_be_id").equals(shop.get("be_id")) && ids.contains(items.get(i).get("i_id"))) {
				items.remove(i);
			}
		}
		return null;
	}

	private static Map<String, Object> fill(Map<String, Object> item, Request r) {
		if (r.get("title").trim().equals("")) {
			throw new StandInServer.Fail(0, "请填写商品名称");
		}
		item.put("icc_id", r.get("icc_id"));
		item.put("i_title", r.get("title"));
		item.put("i_desc", r.get("describe"));
		item.put("i_price", r.get("price"));
		item.put("i_thumb", r.get("thumb"));
		return item;
	}

	/** The category icc_id of the user's shop. */
	private Map<String, Object> category(Request r) {
		Map<String, Object> category = store.find("shop_item_category", "icc_id", r.get("icc_id"));
		if (category == null) {
			throw new StandInServer.Fail(0, "该分类不存在");
		}
		PersonalShopApi.ownShop(store, r.user(), category.get("icc_be_id"));
		return category;
	}

	private static String name(Request r) {
		if (r.get("icc_name").trim().equals("")) {
			throw new StandInServer.Fail(0, "请输入分类名称");
		}
		return r.get("icc_name");
	}
}
