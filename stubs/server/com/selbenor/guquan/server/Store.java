/*
 * Part of the stand-in backend (see StandInServer): the in-memory store, filled from seed.json (the site's
 * own content) and from what the app and the tests send.
 */
package com.selbenor.guquan.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private int lastId;
	/** Session token -> u_id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** SMS the server sent: {phone, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	/** Uploaded files by path. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public synchronized void reset() {
		tables.clear();
		sessions.clear();
		outbox.clear();
		uploads.clear();
		lastId = 0;
		Map<String, List<Map<String, Object>>> seed;
		try {
			seed = new Gson().fromJson(new InputStreamReader(new FileInputStream("stubs/server/seed.json"), "UTF-8"),
					new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, List<Map<String, Object>>> table : seed.entrySet()) {
			for (Map<String, Object> row : table.getValue()) {
				insert(table.getKey(), null, row);
			}
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, Object>>();
			tables.put(name, table);
		}
		return table;
	}

	/** Adds the row; a new id goes under idKey, when given. */
	public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		if (idKey != null) {
			row.put(idKey, String.valueOf(++lastId));
		}
		table(table).add(row);
		return row;
	}

	/** The first row whose key holds value, or null. */
	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** A new session for the user. */
	public synchronized String login(Map<String, Object> user) {
		String token = new BigInteger(128, new SecureRandom()).toString(16);
		sessions.put(token, (String) user.get("u_id"));
		return token;
	}

	public static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
