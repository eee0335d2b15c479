/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Item/itemDetailCommodity, the commodity web page that
 * CommodityDetailActivity opens, built from the shop_item row, with the gq:// links the screen handles: image
 * (the pictures, ";"-joined, and the tapped one), favorite, and visitshop (the commodity's shop). The screen
 * calls faved(true|false) when the favorite state is known.
 */
package com.selbenor.guquan.server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommodityPageApi {
	private final Store store;

	CommodityPageApi(StandInServer server) {
		this.store = server.store;
	}

	public Object itemDetailCommodity(Request r) throws Exception {
		Map<String, Object> item = store.find("shop_item", "i_id", r.get("i_id"));
		if (item == null) {
			return "<html><head><meta charset=\"utf-8\"></head><body><p>该商品不存在</p></body></html>";
		}
		Map<String, Object> shop = store.find("business_entity", "be_id", item.get("i_be_id"));
		List<String> images = new ArrayList<String>();
		for (String image : ((String) item.get("i_images")).split(";")) {
			if (!image.equals("")) {
				images.add(image);
			}
		}
		String joined = URLEncoder.encode((String) item.get("i_images"), "UTF-8");
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>").append(Html.escape(item.get("i_title"))).append("</title>")
				.append("<script>function faved(f){document.getElementById('fav').innerHTML=f?'已收藏':'收藏';}</script>")
				.append("</head><body><h3>").append(Html.escape(item.get("i_title"))).append("</h3><p>￥ ")
				.append(Html.escape(item.get("i_price"))).append("</p>");
		for (int i = 0; i < images.size(); i++) {
			html.append("<a href=\"gq://image?url=").append(joined).append("&p=").append(i).append("\"><img src=\"")
					.append(Html.escape(images.get(i))).append("\" width=\"100%\"></a>");
		}
		html.append("<p>").append(Html.escape(item.get("i_desc"))).append("</p>")
				.append("<p><a id=\"fav\" href=\"gq://favorite\">收藏</a></p>")
				.append("<p><a href=\"gq://visitshop?be_id=").append(item.get("i_be_id")).append("\">进入店铺：")
				.append(Html.escape(shop.get("be_title"))).append("</a></p></body></html>");
		return html.toString();
	}
}
