/*
 * Part of the stand-in backend (see StandInServer): /Mobile/About/*, the site's pages "about us" and "business
 * cooperation" that the app's web screen opens, from the site_page rows {sp_name, sp_title, sp_content}.
 */
package com.selbenor.guquan.server;

public class AboutApi {
	private final Store store;

	AboutApi(StandInServer server) {
		this.store = server.store;
	}

	public Object aboutus(Request r) {
		return sitePage("aboutus");
	}

	public Object businesscooperation(Request r) {
		return sitePage("businesscooperation");
	}

	private String sitePage(String name) {
		java.util.Map<String, Object> page = store.find("site_page", "sp_name", name);
		if (page == null) {
			return html("页面不存在", "<p>页面不存在</p>");
		}
		return html((String) page.get("sp_title"), "<p>" + Html.escape(page.get("sp_content")) + "</p>");
	}

	/** A plain page with a gq://goback link that closes the app's web screen. */
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Html.escape(title) + "</title></head><body>"
				+ body + "<p><a href=\"gq://goback\">返回</a></p></body></html>";
	}
}
