/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Feedback/*, the feedback page the app's web screen
 * opens; what users send is kept as feedback rows {fb_id, fb_content, fb_contact, fb_time}.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackApi {
	private final Store store;

	FeedbackApi(StandInServer server) {
		this.store = server.store;
	}

	/** The form; its multipart POST goes to add. */
	public Object index(Request r) {
		return form("");
	}

	/** content, contact: keeps the feedback and thanks the user. */
	public Object add(Request r) {
		if (r.get("content").trim().equals("")) {
			return form("请填写反馈内容");
		}
		Map<String, Object> feedback = new LinkedHashMap<String, Object>();
		feedback.put("fb_content", r.get("content"));
		feedback.put("fb_contact", r.get("contact"));
		feedback.put("fb_time", Store.now());
		store.insert("feedback", "fb_id", feedback);
		return AboutApi.html("意见反馈", "<p>感谢您的反馈，我们会尽快处理。</p>");
	}

	private static String form(String message) {
		return AboutApi.html("意见反馈", "<p>" + message + "</p>"
				+ "<form action=\"/Mobile/Feedback/add\" method=\"post\" enctype=\"multipart/form-data\">"
				+ "<p><textarea name=\"content\" rows=\"6\" placeholder=\"请写下您的意见和建议\"></textarea></p>"
				+ "<p><input name=\"contact\" placeholder=\"您的手机号或邮箱（选填）\"></p>"
				+ "<p><input type=\"submit\" value=\"提交\"></p></form>");
	}
}
