/*
 * Part of the stand-in backend (see StandInServer): /Mobile/QueueMessage/uploadMessageFile, the pictures and
 * voice clips of the chat, kept and served back by URL; the chat itself sends only that URL.
 */
package com.selbenor.guquan.server;

import java.util.HashMap;
import java.util.Map;

public class ChatFileApi {
	private final Store store;

	ChatFileApi(StandInServer server) {
		this.store = server.store;
	}

	/** imgs: a picture; or voice with voice_length (seconds). */
	public Object uploadMessageFile(Request r) {
		r.user();
		Map<String, Object> data = new HashMap<String, Object>();
		if (r.has("imgs")) {
			data.put("imagePath", store.upload(r.file("imgs")));
		} else {
			data.put("voicePath", store.upload(r.file("voice")));
			data.put("voiceLength", r.get("voice_length"));
		}
		return data;
	}
}
