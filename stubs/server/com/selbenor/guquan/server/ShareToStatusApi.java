/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserStatus/shareToStatus, a status (user_status, see
 * StatusApi, with qs_type "2") that shares a shop (qs_open_type 1, qs_outer_id a business_entity's be_id), an item
 * (2, an item's i_id) or a commodity (3, a shop_item's i_id); and the card of such a thing, which the timeline's
 * statuses (qs_shop / qs_item) and a thread's attachments (fta_content, and the links of the thread's page) carry.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareToStatusApi {
	private final Store store;

	ShareToStatusApi(StandInServer server) {
		this.store = server.store;
	}

	/** qs_open_type, qs_outer_id and qs_content: my status sharing that shop, item or commodity. */
	public Object shareToStatus(Request r) {
		Map<String, Object> user = r.user();
		if (card(store, r.get("qs_open_type"), r.get("qs_outer_id")).isEmpty()) {
			throw new StandInServer.Fail(0, "分享的内容不存在");
		}
		if (r.get("qs_content").trim().equals("")) {
			throw new StandInServer.Fail(0, "请填写分享内容");
		}
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("qs_type", "2");
		status.put("qs_open_type", r.get("qs_open_type"));
		status.put("qs_outer_id", r.get("qs_outer_id"));
		status.put("qs_u_id", user.get("u_id"));
		status.put("qs_content", r.get("qs_content"));
		status.put("qs_have_voice", "0");
		status.put("qs_add_time", Store.now());
		status.put("qs_status", "1");
		store.insert("user_status", "qs_id", status);
		return GroupApi.data("qs_id", status.get("qs_id"));
	}

	/** The shop (type 1), item (2) or commodity (3) of that id, empty when there is none. */
	static Map<String, Object> card(Store store, Object type, Object id) {
		Map<String, Object> card = null;
		if ("1".equals(type)) {
			card = store.find("business_entity", "be_id", id);
		} else if ("2".equals(type) || "3".equals(type)) {
			card = store.find("2".equals(type) ? "item" : "shop_item", "i_id", id);
		}
		return card == null ? new LinkedHashMap<String, Object>() : card;
	}

	/** The status as the timeline shows it carries the shop (qs_shop) or the item or commodity (qs_item) it shares. */
	static void attach(Store store, Map<String, Object> status, Map<String, Object> view) {
		if (!"1".equals(status.get("qs_type")) && status.get("qs_open_type") != null) {
			view.put("1".equals(status.get("qs_open_type")) ? "qs_shop" : "qs_item", card(store, status.get("qs_open_type"), status.get("qs_outer_id")));
		}
	}

	/** The thread's cards on its page, each with the link that shares it to the timeline. */
	static String cards(Store store, Object threadId) {
		StringBuilder html = new StringBuilder();
		for (Map<String, Object> attachment : store.table("forum_thread_attachment")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> card = (Map<String, Object>) attachment.get("fta_content");
			if (!attachment.get("fta_ft_id").equals(threadId) || card.isEmpty()) {
				continue;
			}
			Object icon, title;
			String link;
			if ("1".equals(attachment.get("fta_type"))) {
				icon = card.get("be_icon");
				title = card.get("be_title");
				link = "gq://shareShop?be_id=" + Html.encode(card.get("be_id")) + "&be_icon=" + Html.encode(icon) + "&be_title=" + Html.encode(title);
			} else {
				icon = card.get("i_thumb");
				title = card.get("i_title");
				link = "gq://" + ("2".equals(attachment.get("fta_type")) ? "shareItem" : "shareCommodity") + "?i_id="
						+ Html.encode(card.get("i_id")) + "&i_title=" + Html.encode(title) + "&i_thumb=" + Html.encode(icon);
			}
			html.append("<p><img src=\"").append(Html.escape(icon)).append("\" width=\"40\"> ").append(Html.escape(title))
					.append(" <a href=\"").append(Html.escape(link)).append("\">分享到泉友圈</a></p>");
		}
		return html.toString();
	}
}
