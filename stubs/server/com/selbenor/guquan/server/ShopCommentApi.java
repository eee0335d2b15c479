/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShop/addShopComment, a buyer's question to
 * a shop, kept as business_entity_comment rows {bec_id, bec_be_id, bec_u_id, bec_content, bec_create_time (ms),
 * bec_reply_content, bec_reply_time, bec_status}.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShopCommentApi {
	private final Store store;

	ShopCommentApi(StandInServer server) {
		this.store = server.store;
	}

	public Object addShopComment(Request r) {
		Map<String, Object> user = r.user();
		if (store.find("business_entity", "be_id", r.get("be_id")) == null) {
			throw new StandInServer.Fail(0, "该店铺不存在");
		}
		if (r.get("content").trim().equals("")) {
			throw new StandInServer.Fail(0, "请输入咨询内容");
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("bec_be_id", r.get("be_id"));
		comment.put("bec_u_id", user.get("u_id"));
		comment.put("bec_content", r.get("content"));
		comment.put("bec_create_time", String.valueOf(System.currentTimeMillis()));
		comment.put("bec_reply_content", "");
		comment.put("bec_reply_time", "");
		comment.put("bec_status", "1");
		store.insert("business_entity_comment", "bec_id", comment);
		return null;
	}
}
