/*
 * Part of the stand-in backend (see StandInServer): what the web pages it serves share.
 */
package com.selbenor.guquan.server;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Html {
	/** The text, safe inside a page; "" for none. */
	static String escape(Object text) {
		return String.valueOf(text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** The value as a link's query param. */
	static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value == null ? "" : value), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Unix seconds as the pages show a time. */
	static String time(Object seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong((String) seconds) * 1000));
	}
}
