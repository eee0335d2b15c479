/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShopItem/* read by buyers, a shop's
 * commodities and their categories: shop_item rows {i_id, i_be_id, icc_id, i_title, i_desc, i_thumb,
 * i_images (";"-joined), i_price, i_is_commondity, i_create_time} (their i_id shares the space of the items')
 * and shop_item_category rows {icc_id, icc_be_id, icc_name, icc_seq, icc_status, icc_create_time}.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopItemApi {
	private final Store store;

	ShopItemApi(StandInServer server) {
		this.store = server.store;
	}

	/** The shop's categories in their order. */
	public Object itemCategoryList(Request r) {
		List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> category : store.table("shop_item_category")) {
			if (category.get("icc_be_id").equals(r.get("be_id"))) {
				categories.add(category);
			}
		}
		Collections.sort(categories, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(BusinessEntityApi.number(a.get("icc_seq")), BusinessEntityApi.number(b.get("icc_seq")));
			}
		});
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("customCategory", categories);
		return data;
	}

	/** The shop's commodities of category icc_id ("0": all), newest first, paged; i_favorited for the session's user. */
	public Object commodityItemList(Request r) {
		List<Map<String, Object>> items = commodities(store, r.get("be_id"), r.get("icc_id"));
		Map<String, Object> user = r.get("gqsession").equals("") ? null : r.user();
		for (Map<String, Object> item : items) {
			boolean favorited = false;
			for (Map<String, Object> favorite : store.table("favorite_item")) {
				favorited |= user != null && favorite.get("fi_u_id").equals(user.get("u_id"))
						&& favorite.get("fi_i_id").equals(item.get("i_id"));
			}
			item.put("i_favorited", favorited ? "1" : "0");
		}
		return BusinessEntityApi.list(items, r.page(), "items");
	}

	/** Copies of the shop's commodities of the category ("0": all), with its name, newest first. */
	static List<Map<String, Object>> commodities(Store store, Object shopId, String categoryId) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.table("shop_item")) {
			if (item.get("i_be_id").equals(shopId) && ("0".equals(categoryId) || item.get("icc_id").equals(categoryId))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(item);
				Map<String, Object> category = store.find("shop_item_category", "icc_id", item.get("icc_id"));
				row.put("icc_name", category == null ? "" : category.get("icc_name"));
				items.add(row);
			}
		}
		Collections.sort(items, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(BusinessEntityApi.number(b.get("i_create_time")), BusinessEntityApi.number(a.get("i_create_time")));
			}
		});
		return items;
	}
}
