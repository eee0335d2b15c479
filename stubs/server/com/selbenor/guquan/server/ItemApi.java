/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Item/*, a user's item albums (item_album {ia_*}), the
 * items in them (item {i_*}), their comments (item_comment {ico_*}), the site's item categories (item_category
 * {ic_*}, seed.json) and the item's web page. Another user's album shows when it is public, or friends-only and
 * the two follow each other (attention {a_u_id, a_to_u_id, a_time}).
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemApi {
	private final Store store;

	ItemApi(StandInServer server) {
		this.store = server.store;
	}

	/** The top categories, each with its subcategories. */
	public Object itemCategory(Request r) {
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> category : store.table("item_category")) {
			if ("0".equals(category.get("ic_parent_ic_id"))) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(category);
				copy.put("ic_subcategory", rows("item_category", "ic_parent_ic_id", category.get("ic_id")));
				top.add(copy);
			}
		}
		return data("category", top);
	}

	/** privacy: 0 public, 1 friends only, 2 only me. */
	public Object addItemAlbum(Request r) {
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("ia_u_id", r.user().get("u_id"));
		album.put("ia_title", r.get("title"));
		album.put("ia_desc", r.get("desc"));
		album.put("ia_privacy", r.get("privacy"));
		album.put("ia_create_time", Store.now());
		album.put("ia_status", "1");
		store.insert("item_album", "ia_id", album);
		return null;
	}

	/** My albums, or those of u_id that he shows me; newest first, 20 a page. */
	public Object itemAlbumList(Request r) {
		String viewer = viewer(r);
		String owner = r.get("u_id").equals("") ? (String) r.user().get("u_id") : r.get("u_id");
		List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> album : newest(rows("item_album", "ia_u_id", owner))) {
			if (visible(album, viewer)) {
				albums.add(album(album));
			}
		}
		return albums(albums, r.page(), 20);
	}

	/** All my albums, the targets of a move; 40 a page. */
	public Object itemOwnerItemAlbum(Request r) {
		List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> album : newest(rows("item_album", "ia_u_id", r.user().get("u_id")))) {
			albums.add(album(album));
		}
		return albums(albums, r.page(), 40);
	}

	/** Moves my items of i_ids into my album ia_id. */
	public Object moveItemAlbum(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> album = own(user, "item_album", "ia_id", r.get("ia_id"), "ia_u_id");
		for (String id : r.ids("i_ids")) {
			Map<String, Object> item = store.find("item", "i_id", id);
			if (item != null && user.get("u_id").equals(item.get("i_u_id"))) {
				item.put("i_ia_id", album.get("ia_id"));
			}
		}
		return null;
	}

	/** The items of album ia_id, newest first, 20 a page; another user's album only when he shows it to me. */
	public Object itemList(Request r) {
		Map<String, Object> album = store.find("item_album", "ia_id", r.get("ia_id"));
		if (album == null || !visible(album, viewer(r))) {
			throw new StandInServer.Fail(0, "该藏品集不存在或不公开");
		}
		List<Map<String, Object>> items = newest(rows("item", "i_ia_id", album.get("ia_id")));
		Map<String, Object> data = data("items", Store.page(items, r.page(), 20));
		data.put("totalCount", items.size());
		return data;
	}

	/** A new item in my album ia_id (DES): title, desc, ic_id, imageurls "u1;u2;", an optional voice. */
	public Object addItem(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> album = own(user, "item_album", "ia_id", r.des("ia_id"), "ia_u_id");
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_u_id", user.get("u_id"));
		item.put("i_ia_id", album.get("ia_id"));
		item.put("i_create_time", Store.now());
		item.put("i_comment_count", "0");
		item.put("i_view_count", "0");
		item.put("i_public", "1");
		item.put("i_status", "1");
		item.put("i_voice", "");
		save(r, item, r.get("imageurls"));
		store.insert("item", "i_id", item);
		return null;
	}

	/** My item i_id (DES) with new title, desc, ic_id and images uploadedImageUrl. */
	public Object saveItem(Request r) {
		save(r, own(r.user(), "item", "i_id", r.des("i_id"), "i_u_id"), r.get("uploadedImageUrl"));
		return null;
	}

	/** Deletes my items among i_ids, with their comments. */
	public Object deleteItem(Request r) {
		Map<String, Object> user = r.user();
		for (String id : r.ids("i_ids")) {
			Map<String, Object> item = store.find("item", "i_id", id);
			if (item != null && user.get("u_id").equals(item.get("i_u_id"))) {
				remove(item);
			}
		}
		return null;
	}

	/** Status 1 with the item and its category only when the item is mine. */
	public Object itemDetailForEdit(Request r) {
		if (viewer(r) == null) {
			throw new StandInServer.Fail(0, "请先登录");
		}
		Map<String, Object> item = new LinkedHashMap<String, Object>(own(r.user(), "item", "i_id", r.get("i_id"), "i_u_id"));
		Map<String, Object> category = store.find("item_category", "ic_id", item.get("i_ic_id"));
		if (category != null) {
			item.putAll(category);
			Map<String, Object> parent = store.find("item_category", "ic_id", category.get("ic_parent_ic_id"));
			item.put("ic_parent_ic_name", parent == null ? "" : parent.get("ic_name"));
		}
		return data("item", item);
	}

	/** A comment on item i_id (DES): content, imageurls, an optional voice, quote_id the quoted comment. */
	public Object addItemComment(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> item = store.find("item", "i_id", r.des("i_id"));
		if (item == null) {
			throw new StandInServer.Fail(0, "藏品不存在");
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("ico_i_id", item.get("i_id"));
		comment.put("ico_u_id", user.get("u_id"));
		comment.put("ico_content", r.get("content"));
		comment.put("ico_img", r.get("imageurls"));
		comment.put("ico_have_voice", r.has("voice") ? "1" : "0");
		comment.put("ico_voice", r.has("voice") ? store.upload(r.file("voice")) : "");
		comment.put("ico_voice_length", r.get("ico_voice_length"));
		comment.put("ico_quote_ico_id", r.get("quote_id").equals("") ? "0" : r.get("quote_id"));
		comment.put("ico_is_quote", r.get("quote_id").equals("") ? "0" : "1");
		comment.put("ico_add_time", Store.now());
		comment.put("ico_status", "1");
		store.insert("item_comment", "ico_id", comment);
		MessageApi.notice(store, "3", user, item.get("i_u_id"), item.get("i_id"), "评论了你的藏品：" + item.get("i_title"));
		MessageApi.mentions(store, "3", user, r.get("content"), comment.get("ico_id"));
		item.put("i_comment_count", String.valueOf(rows("item_comment", "ico_i_id", item.get("i_id")).size()));
		return data("ico_id", comment.get("ico_id"));
	}

	/** Deletes my album ia_id and its items. */
	public Object removeItemAlbum(Request r) {
		Map<String, Object> album = own(r.user(), "item_album", "ia_id", r.get("ia_id"), "ia_u_id");
		for (Map<String, Object> item : rows("item", "i_ia_id", album.get("ia_id"))) {
			remove(item);
		}
		store.table("item_album").remove(album);
		return null;
	}

	/** New title, desc and privacy of my album ia_id. */
	public Object saveItemAlbum(Request r) {
		Map<String, Object> album = own(r.user(), "item_album", "ia_id", r.get("ia_id"), "ia_u_id");
		album.put("ia_title", r.get("title"));
		album.put("ia_desc", r.get("desc"));
		album.put("ia_privacy", r.get("privacy"));
		return null;
	}

	/** The item's web page: its images (gq://image), voice (gq://voice), owner (gq://user) and comments (gq://post quotes one). */
	public Object itemDetail(Request r) {
		Map<String, Object> item = store.find("item", "i_id", r.get("i_id"));
		if (item == null) {
			return "<html><body><p>藏品不存在或已删除</p></body></html>";
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
				+ "function appendLastestPost(ico_id, i_id) { location.reload(); }</script></head><body>");
		html.append("<h3>").append(Html.escape(item.get("i_title"))).append("</h3><p>").append(user(item.get("i_u_id")))
				.append(" ").append(Html.time(item.get("i_create_time"))).append("</p><p>").append(Html.escape(item.get("i_desc")))
				.append("</p>").append(voice(item.get("i_voice"))).append(images(item.get("i_images")));
		List<Map<String, Object>> comments = rows("item_comment", "ico_i_id", item.get("i_id"));
		html.append("<h4>评论（").append(comments.size()).append("）</h4>");
		for (Map<String, Object> comment : comments) {
			html.append("<div id=\"ico_").append(comment.get("ico_id")).append("\"><p>")
					.append(user(comment.get("ico_u_id"))).append(" ").append(Html.time(comment.get("ico_add_time")))
					.append("</p>");
			Map<String, Object> quote = store.find("item_comment", "ico_id", comment.get("ico_quote_ico_id"));
			if (quote != null) {
				html.append("<blockquote>").append(Html.escape(nickname(quote.get("ico_u_id")))).append("：")
						.append(Html.escape(quote.get("ico_content"))).append("</blockquote>");
			}
			html.append("<p>").append(Html.escape(comment.get("ico_content"))).append("</p>").append(voice(comment.get("ico_voice")))
					.append(images(comment.get("ico_img"))).append("<a href=\"gq://post?ico_id=")
					.append(comment.get("ico_id")).append("\">引用</a></div>");
		}
		return html.append("<p><a href=\"gq://post\">发表评论</a></p></body></html>").toString();
	}

	/** The session's user id, or null without a session. */
	private String viewer(Request r) {
		return r.get("gqsession").equals("") ? null : (String) r.user().get("u_id");
	}

	/** Whether the viewer sees the album: his own, a public one, or friends-only to a mutual follower. */
	boolean visible(Map<String, Object> album, String viewer) {
		Object owner = album.get("ia_u_id");
		return owner.equals(viewer) || "0".equals(album.get("ia_privacy"))
				|| "1".equals(album.get("ia_privacy")) && follows(viewer, owner) && follows(owner, viewer);
	}

	private boolean follows(Object from, Object to) {
		for (Map<String, Object> attention : store.table("attention")) {
			if (attention.get("a_u_id").equals(from) && attention.get("a_to_u_id").equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** The row of table whose key holds id and whose ownerKey is the user; status 0 else. */
	private Map<String, Object> own(Map<String, Object> user, String table, String key, String id, String ownerKey) {
		Map<String, Object> row = store.find(table, key, id);
		if (row == null || !user.get("u_id").equals(row.get(ownerKey))) {
			throw new StandInServer.Fail(0, "没有找到你的藏品或藏品集");
		}
		return row;
	}

	/** The fields an add or a save sends. */
	private void save(Request r, Map<String, Object> item, String images) {
		item.put("i_title", r.get("title"));
		item.put("i_desc", r.get("desc"));
		item.put("i_ic_id", r.get("ic_id"));
		item.put("i_images", images);
		item.put("i_thumb", images.split(";")[0]);
		if (r.has("voice")) {
			item.put("i_voice", store.upload(r.file("voice")));
		}
	}

	private void remove(Map<String, Object> item) {
		store.table("item_comment").removeAll(rows("item_comment", "ico_i_id", item.get("i_id")));
		store.table("item").remove(item);
	}

	/** The album as the lists read it: its items (left out when it has none), their count and a cover. */
	private Map<String, Object> album(Map<String, Object> row) {
		Map<String, Object> album = new LinkedHashMap<String, Object>(row);
		List<Map<String, Object>> items = newest(rows("item", "i_ia_id", row.get("ia_id")));
		album.put("ia_item_count", String.valueOf(items.size()));
		album.put("ia_pic", items.isEmpty() ? "" : items.get(0).get("i_thumb"));
		if (!items.isEmpty()) {
			album.put("ia_items", items);
		}
		return album;
	}

	private static Map<String, Object> albums(List<Map<String, Object>> albums, int page, int size) {
		Map<String, Object> data = data("itemAlbums", Store.page(albums, page, size));
		data.put("totalCount", albums.size());
		return data;
	}

	private List<Map<String, Object>> rows(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(table)) {
			if (value != null && value.equals(row.get(key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		return data;
	}

	private String nickname(Object userId) {
		Map<String, Object> user = store.find("user", "u_id", userId);
		return user == null ? "" : (String) user.get("u_nickname");
	}

	private String user(Object userId) {
		return "<a href=\"gq://user?nickname=" + Html.encode(nickname(userId)) + "\">" + Html.escape(nickname(userId)) + "</a>";
	}

	private static String voice(Object path) {
		return path == null || "".equals(path) ? "" : "<p><a href=\"gq://voice?path=" + Html.encode(path) + "\">播放语音</a></p>";
	}

	/** Each image links to the viewer of them all, opened at it. */
	private static String images(Object images) {
		StringBuilder html = new StringBuilder();
		String[] urls = images == null ? new String[0] : ((String) images).split(";");
		for (int i = 0; i < urls.length; i++) {
			if (!urls[i].equals("")) {
				html.append("<a href=\"gq://image?url=").append(Html.encode(images)).append("&amp;p=").append(i)
						.append("\"><img src=\"").append(Html.escape(urls[i])).append("\" width=\"100\"></a> ");
			}
		}
		return html.toString();
	}
}
