/*
 * Part of the stand-in backend (see StandInServer): /Mobile/QueueMessage/systemMessageList and messageDetail, the
 * site's announcements (system_message {sm_id, sm_a_id, sm_title, sm_content, sm_add_time}, seed.json). Who read
 * which is kept as system_message_read rows {sm_id, u_id}; sm_read answers it for the session's user.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageApi {
	private final Store store;

	SystemMessageApi(StandInServer server) {
		this.store = server.store;
	}

	/** The announcements, newest first, 20 a page; read or not by the session's user (none: unread). */
	public Object systemMessageList(Request r) {
		String reader = r.get("gqsession").equals("") ? null : (String) r.user().get("u_id");
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table("system_message")) {
			messages.add(0, message(row, reader));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("systemmessage", Store.page(messages, r.page(), 20));
		data.put("totalCount", String.valueOf(messages.size()));
		return data;
	}

	/** Announcement sm_id; the session's user has read it now. */
	public Object messageDetail(Request r) {
		String reader = r.get("gqsession").equals("") ? null : (String) r.user().get("u_id");
		Map<String, Object> row = store.find("system_message", "sm_id", r.get("sm_id"));
		if (row == null) {
			throw new StandInServer.Fail(0, "该消息不存在");
		}
		if (reader != null && !read(row, reader)) {
			Map<String, Object> read = new LinkedHashMap<String, Object>();
			read.put("sm_id", row.get("sm_id"));
			read.put("u_id", reader);
			store.insert("system_message_read", null, read);
		}
		return message(row, reader);
	}

	private Map<String, Object> message(Map<String, Object> row, String reader) {
		Map<String, Object> message = new LinkedHashMap<String, Object>(row);
		message.put("sm_read", reader != null && read(row, reader) ? "1" : "0");
		return message;
	}

	private boolean read(Map<String, Object> row, String reader) {
		for (Map<String, Object> read : store.table("system_message_read")) {
			if (read.get("sm_id").equals(row.get("sm_id")) && read.get("u_id").equals(reader)) {
				return true;
			}
		}
		return false;
	}
}
