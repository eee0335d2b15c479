/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Upload/*, the images the composers and the shop
 * screens upload before they send a post.
 */
package com.selbenor.guquan.server;

import java.util.HashMap;
import java.util.Map;

public class UploadApi {
	private final Store store;

	UploadApi(StandInServer server) {
		this.store = server.store;
	}

	/** One image, as the part img or imgs; answers the URL that serves it back. */
	public Object uploadImage(Request r) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("imagepath", store.upload(r.has("imgs") ? r.file("imgs") : r.file("img")));
		return data;
	}
}
