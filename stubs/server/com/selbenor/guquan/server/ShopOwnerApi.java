/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShop/* that a shop's owner uses for its
 * customers: the questions (business_entity_comment, see ShopCommentApi) and their answers, and the notices,
 * kept as business_entity_annonce rows {bea_id, bea_be_id, bea_title, bea_content, bea_status, bea_create_time,
 * bea_update_time}; shopDetail shows the newest as be_announce.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopOwnerApi {
	private final Store store;

	ShopOwnerApi(StandInServer server) {
		this.store = server.store;
	}

	/** The shop's questions, newest first, with their askers; paged by page and pagesize. */
	public Object shopCommentList(Request r) {
		List<Map<String, Object>> comments = newestFirst("business_entity_comment", "bec_be_id", r.get("be_id"),
				"bec_create_time");
		for (int i = 0; i < comments.size(); i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(comments.get(i));
			Map<String, Object> user = store.find("user", "u_id", row.get("bec_u_id"));
			row.put("u_nickname", user.get("u_nickname"));
			row.put("u_avatar", user.get("u_avatar"));
			comments.set(i, row);
		}
		int page = r.get("page").equals("") ? 1 : Integer.parseInt(r.get("page"));
		int size = r.get("pagesize").equals("") ? BusinessEntityApi.PAGE_SIZE : Integer.parseInt(r.get("pagesize"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("totalCount", comments.size());
		data.put("comments", Store.page(comments, page, size));
		return data;
	}

	/** The owner's answer to the question bec_id. */
	public Object replyShopComment(Request r) {
		Map<String, Object> comment = store.find("business_entity_comment", "bec_id", r.get("bec_id"));
		if (comment == null) {
			throw new StandInServer.Fail(0, "该咨询不存在");
		}
		PersonalShopApi.ownShop(store, r.user(), comment.get("bec_be_id"));
		if (r.get("reply_content").trim().equals("")) {
			throw new StandInServer.Fail(0, "请填写回复内容");
		}
		comment.put("bec_reply_content", r.get("reply_content"));
		comment.put("bec_reply_time", String.valueOf(System.currentTimeMillis()));
		return new StandInServer.Reply("回复成功", null);
	}

	/** The shop's notices, newest first, paged. */
	public Object shopAnnounceList(Request r) {
		return BusinessEntityApi.list(newestFirst("business_entity_annonce", "bea_be_id", r.get("be_id"), "bea_create_time"),
				r.page(), "announces");
	}

	public Object addShopAnnounce(Request r) {
		PersonalShopApi.ownShop(store, r.user(), r.get("be_id"));
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("bea_be_id", r.get("be_id"));
		notice.put("bea_title", "");
		notice.put("bea_content", content(r));
		notice.put("bea_status", "1");
		notice.put("bea_create_time", Store.now());
		notice.put("bea_update_time", Store.now());
		store.insert("business_entity_annonce", "bea_id", notice);
		return null;
	}

	public Object editShopAnnounce(Request r) {
		Map<String, Object> notice = store.find("business_entity_annonce", "bea_id", r.get("bea_id"));
		if (notice == null) {
			throw new StandInServer.Fail(0, "该公告不存在");
		}
		PersonalShopApi.ownShop(store, r.user(), notice.get("bea_be_id"));
		notice.put("bea_content", content(r));
		notice.put("bea_update_time", Store.now());
		return null;
	}

	/** bea_ids: the shop's notices to drop. */
	public Object deleteShopAnnounce(Request r) {
		PersonalShopApi.ownShop(store, r.user(), r.get("be_id"));
		remove(r.get("be_id"), r.ids("bea_ids"));
		return null;
	}

	public Object clearShopAnnounce(Request r) {
		PersonalShopApi.ownShop(store, r.user(), r.get("be_id"));
		remove(r.get("be_id"), null);
		return null;
	}

	/** The notice text, sent as annouce. */
	private static String content(Request r) {
		if (r.get("annouce").trim().equals("")) {
			throw new StandInServer.Fail(0, "请输入公告内容");
		}
		return r.get("annouce");
	}

	/** Drops the shop's notices named in ids, or all of them. */
	private void remove(String shopId, List<String> ids) {
		List<Map<String, Object>> notices = store.table("business_entity_annonce");
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (notices.get(i).get("bea_be_id").equals(shopId) && (ids == null || ids.contains(notices.get(i).get("bea_id")))) {
				notices.remove(i);
			}
		}
	}

	/** The rows of the table whose key holds value, newest (by the time key, then the latest added) first. */
	private List<Map<String, Object>> newestFirst(String table, String key, String value, final String time) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(table)) {
			if (value.equals(row.get(key))) {
				rows.add(0, row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(BusinessEntityApi.number(b.get(time)), BusinessEntityApi.number(a.get(time)));
			}
		});
		return rows;
	}
}
