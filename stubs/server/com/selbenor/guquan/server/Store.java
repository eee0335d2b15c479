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
	/** Login password md5 by u_id. */
	public final Map<String, String> passwords = new HashMap<String, String>();
	/** Phone verifications by their temporary session: phone, type, code, verified, u_id (bind). */
	public final Map<String, Map<String, Object>> verifications = new HashMap<String, Map<String, Object>>();
	/** SMS the server sent: {phone, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	/** Uploaded files by path. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public synchronized void reset() {
		tables.clear();
		sessions.clear();
		passwords.clear();
		verifications.clear();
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

	/** The rows of page p (from 1), size rows a page. */
	public static <T> List<T> page(List<T> rows, int p, int size) {
		return new ArrayList<T>(rows.subList(Math.min(rows.size(), (p - 1) * size), Math.min(rows.size(), p * size)));
	}

	/** Now, in unix seconds as the app reads times. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A new session for the user. */
	public synchronized String login(Map<String, Object> user) {
		String token = token();
		sessions.put(token, (String) user.get("u_id"));
		return token;
	}

	public static String token() {
		return new BigInteger(128, new SecureRandom()).toString(16);
	}

	/** Sends the phone a new random 6-digit code (into the outbox, and the log); answers it. */
	public synchronized String sendCode(String phone) {
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		String text = "您的验证码是" + code;
		outbox.add(new String[] { phone, text });
		System.out.println("SMS to " + phone + ": " + text);
		return code;
	}

	/** The newest SMS code sent to the phone, or null. */
	public synchronized String lastCode(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(phone)) {
				return outbox.get(i)[1].replaceAll("\\D", "");
			}
		}
		return null;
	}

	/** Keeps an uploaded file; answers the URL that serves it back. */
	public synchronized String upload(byte[] data) {
		String path = "/Uploads/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, data);
		return "http://" + StandInServer.HOST + path;
	}

	public static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
