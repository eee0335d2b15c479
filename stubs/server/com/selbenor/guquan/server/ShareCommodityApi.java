/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShopItem/shareSelectCommodityList, the
 * commodities (shop_item rows, see ShopItemApi) a user may attach to a thread: those of his own shop, newest
 * first, 20 a page.
 */
package com.selbenor.guquan.server;

import java.util.Map;

public class ShareCommodityApi {
	private final Store store;

	ShareCommodityApi(StandInServer server) {
		this.store = server.store;
	}

	public Object shareSelectCommodityList(Request r) {
		Map<String, Object> shop = PersonalShopApi.myShop(store, r.user());
		if (shop == null) {
			throw new StandInServer.Fail(0, "您还没有开通店铺");
		}
		return BusinessEntityApi.list(ShopItemApi.commodities(store, shop.get("be_id"), "0"), r.page(), "items");
	}
}
