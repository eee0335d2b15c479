/*
 * Stand-in for the app's backend: a small working replacement of the server that NetUtil, the image
 * loader and the WebViews talk to, written from the app's callers. It answers HTTP on 127.0.0.1:18080,
 * reached as the http proxy, for every host the app names, from an in-memory store (Store), and runs the
 * chat server (ChatServer). API answers use the app's {status, info, data} envelope.
 */
package com.selbenor.guquan.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {
	public static final int PORT = 18080;
	/** Host of the app's API, and of the files the server keeps. */
	public static final String HOST = "www.appserver.example";
	private static StandInServer running;

	public final Store store = new Store();
	public final ChatServer chat = new ChatServer();
	/** The classes that serve each module's actions (/Mobile/Module/action). */
	private final Map<String, List<Object>> modules = new HashMap<String, List<Object>>();
	private final Gson gson = new Gson();

	/** Failure answered in the envelope: status 0 with info, or -1 for a dead session. */
	public static class Fail extends RuntimeException {
		final int status;

		public Fail(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	/** A success answered with info for the app to show, and data. */
	public static class Reply {
		final String info;
		final Object data;

		public Reply(String info, Object data) {
			this.info = info;
			this.data = data;
		}
	}

	/** Starts the server once, with the seed content. */
	public static synchronized StandInServer start() throws Exception {
		if (running == null) {
			StandInServer server = new StandInServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			http.createContext("/", server);
			http.start();
			server.chat.start();
			server.reset();
			running = server;
		}
		return running;
	}

	private StandInServer() {
		register("UserAuth", new UserAuthApi(this));
		register("User", new UserApi(this));
		register("Upload", new UploadApi(this));
		register("Favorite", new FavoriteItemApi(this));
		register("Item", new ItemApi(this));
		register("UserPrivacy", new UserPrivacyApi(this));
		register("UserPushCustomization", new UserPushCustomizationApi(this));
		register("GradeCoinQuery", new GradeCoinQueryApi(this));
		register("About", new AboutApi(this));
		register("Feedback", new FeedbackApi(this));
		register("culturalartexchange", new QuoteApi(this));
		register("UserLBS", new UserLBSApi(this));
		register("UserAssist", new UserAssistApi(this));
		register("User", new UserDetailApi(this));
		register("QueueMessage", new ChatFileApi(this));
		register("Group", new GroupApi(this));
		register("Favorite", new GroupFavoriteApi(this));
		register("BusinessEntity", new BusinessEntityApi(this));
		register("Activity", new ActivityApi(this));
		register("City", new CityApi(this));
		register("PersonalShop", new ShopCommentApi(this));
		register("PersonalShopItem", new ShopItemApi(this));
		register("Favorite", new FavoriteShopApi(this));
		register("Item", new CommodityPageApi(this));
		register("Advertisement", new AdvertisementApi(this));
		register("IndexData", new IndexDataApi(this));
		register("Article", new ArticleApi(this));
		register("Favorite", new ArticleFavoriteApi(this));
		register("QueueMessage", new SystemMessageApi(this));
		register("PersonalShop", new PersonalShopApi(this));
		register("PersonalShopApply", new PersonalShopApplyApi(this));
		register("PersonalShop", new ShopOwnerApi(this));
		register("PersonalShopItem", new ShopItemOwnerApi(this));
		register("Favorite", new FavoriteListApi(this));
		register("BusinessEntity", new VisitHistoryApi(this));
		register("UserStatus", new UserStatusApi(this));
		register("UserAssist", new StatusApi(this));
		register("QueueMessage", new MessageApi(this));
		register("UserStatus", new ShareToStatusApi(this));
		register("Item", new ShareItemApi(this));
		register("PersonalShopItem", new ShareCommodityApi(this));
	}

	/** Adds a class whose public methods (Request) serve the module's actions. */
	private void register(String module, Object api) {
		if (!modules.containsKey(module)) {
			modules.put(module, new ArrayList<Object>());
		}
		modules.get(module).add(api);
	}

	/** Empties the store and loads the seed again. */
	public void reset() {
		store.reset();
		AdvertisementApi.placeholders(store);
	}

	/** A registered user with a chat account (u_id, password u_pwd); the login password is kept as its md5. */
	public Map<String, Object> createUser(String phone, String password, String nickname) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		String now = Store.now();
		user.put("u_nickname", nickname);
		user.put("u_phone_num", phone);
		user.put("u_pwd", Store.token());
		user.put("u_gender", "1");
		user.put("u_avatar", "");
		user.put("u_cover", "cover_colorful");
		user.put("u_photo", "");
		user.put("u_signature_note", "");
		user.put("u_desc", "");
		user.put("u_realname", "");
		user.put("u_province", "");
		user.put("u_city", "");
		user.put("u_address", "");
		user.put("u_collect_category", "");
		user.put("u_interest", "");
		user.put("u_not_allow_modify_nickname", "0");
		user.put("u_reg_time", now);
		user.put("u_last_visit_time", now);
		store.insert("user", "u_id", user);
		store.passwords.put((String) user.get("u_id"), Store.md5(password));
		chat.addAccount((String) user.get("u_id"), (String) user.get("u_pwd"));
		return user;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(this, exchange);
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/Uploads/") && store.uploads.containsKey(path)) {
				send(exchange, 200, "image/jpeg", store.uploads.get(path));
			} else {
				api(exchange, request, path.replaceFirst("^/(Mobile/)?", "").split("/"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/**
	 * /Mobile/Module/action (or /Module/action on another host): the method named action of a class that serves
	 * the module; a String answer is a web page.
	 */
	private void api(HttpExchange exchange, Request request, String[] parts) throws Exception {
		Object module = null;
		Method method = null;
		List<Object> apis = parts.length == 2 ? modules.get(parts[0]) : null;
		for (int i = 0; apis != null && method == null && i < apis.size(); i++) {
			try {
				method = apis.get(i).getClass().getMethod(parts[1], Request.class);
				module = apis.get(i);
			} catch (NoSuchMethodException e) {
				method = null;
			}
		}
		if (method == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, Object> envelope = new LinkedHashMap<String, Object>();
		try {
			Object data;
			synchronized (store) {
				data = method.invoke(module, request);
			}
			if (data instanceof String) {
				send(exchange, 200, "text/html; charset=utf-8", ((String) data).getBytes("UTF-8"));
				return;
			}
			Reply reply = data instanceof Reply ? (Reply) data : new Reply("", data);
			envelope.put("status", 1);
			envelope.put("info", reply.info);
			envelope.put("data", reply.data == null ? new HashMap<String, Object>() : reply.data);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof Fail)) {
				throw e;
			}
			envelope.put("status", ((Fail) e.getCause()).status);
			envelope.put("info", e.getCause().getMessage());
			envelope.put("data", new HashMap<String, Object>());
		}
		send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes("UTF-8"));
	}

	private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
