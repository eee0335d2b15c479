/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShop/* for a user's own shop (the application
 * itself is read through PersonalShopApplyApi): the application (person_shop_apply rows {psa_id, psa_u_id, psa_shop_name, psa_icon,
 * psa_license_pic, psa_idcard_pic, psa_phone, psa_address, psa_latitude, psa_longtitude, psa_status (0 in review,
 * 1 approved, 2 rejected), psa_audit_opinion, psa_apply_time, psa_be_id}), its state, the shop profile (the
 * business_entity row whose be_owner_u_id is the user, open until be_expire) and the fee pages. The fee is paid
 * through a billing service that is not here: the pages answer unpaid. A reviewer's decision and a paid fee
 * come only from a test's own call (review, feePaid).
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class PersonalShopApi {
	/** Shop states the app reads (shopstatus.statuscode). */
	static final int NO_SHOP = 0, OPEN = 100, EXPIRED = 101, IN_REVIEW = 201, APPROVED = 202, REJECTED = 203;
	/** A year's fee, and the time it buys. */
	static final String FEE = "300.00";
	static final long YEAR = 365L * 24 * 3600;
	private final Store store;

	PersonalShopApi(StandInServer server) {
		this.store = server.store;
	}

	/** The user's shop, or null. */
	static Map<String, Object> myShop(Store store, Map<String, Object> user) {
		return store.find("business_entity", "be_owner_u_id", user.get("u_id"));
	}

	/** The shop be_id, which must be the user's; status 0 otherwise. */
	static Map<String, Object> ownShop(Store store, Map<String, Object> user, Object shopId) {
		Map<String, Object> shop = myShop(store, user);
		if (shop == null || !shop.get("be_id").equals(shopId)) {
			throw new StandInServer.Fail(0, "这不是您的店铺");
		}
		return shop;
	}

	/** The user's application, or null. */
	static Map<String, Object> apply(Store store, Map<String, Object> user) {
		return store.find("person_shop_apply", "psa_u_id", user.get("u_id"));
	}

	/** {shopstatus: {statuscode, message, opnion, psa_id, be_id}} */
	public Object shopState(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> shop = myShop(store, user);
		Map<String, Object> apply = apply(store, user);
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("opnion", "");
		state.put("psa_id", apply == null ? "" : apply.get("psa_id"));
		state.put("be_id", shop == null ? "" : shop.get("be_id"));
		if (shop != null && BusinessEntityApi.number(shop.get("be_expire")) < BusinessEntityApi.number(Store.now())) {
			state.put("statuscode", EXPIRED);
			state.put("message", "您的店铺已到期，续费后继续营业");
		} else if (shop != null) {
			state.put("statuscode", OPEN);
			state.put("message", "店铺营业中");
		} else if (apply == null) {
			state.put("statuscode", NO_SHOP);
			state.put("message", "您还没有店铺，提交店铺资料，审核通过并支付年费后即可开店");
		} else if ("0".equals(apply.get("psa_status"))) {
			state.put("statuscode", IN_REVIEW);
			state.put("message", "店铺资料已提交，正在审核中");
		} else if ("2".equals(apply.get("psa_status"))) {
			state.put("statuscode", REJECTED);
			state.put("message", "店铺资料审核未通过，请修改后重新提交");
			state.put("opnion", apply.get("psa_audit_opinion"));
		} else {
			state.put("statuscode", APPROVED);
			state.put("message", "店铺资料审核已通过，支付年费后即可开店");
			state.put("opnion", apply.get("psa_audit_opinion"));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("shopstatus", state);
		return data;
	}

	/** A new application, or the user's application edited; either goes to review. */
	public Object submitShopData(Request r) {
		Map<String, Object> user = r.user();
		if (myShop(store, user) != null) {
			throw new StandInServer.Fail(0, "您已经开通了店铺");
		}
		Map<String, Object> apply = apply(store, user);
		if (apply == null) {
			apply = new LinkedHashMap<String, Object>();
			apply.put("psa_u_id", user.get("u_id"));
			apply.put("psa_be_id", "");
			store.insert("person_shop_apply", "psa_id", apply);
		}
		apply.put("psa_shop_name", r.get("title"));
		apply.put("psa_address", r.get("address"));
		apply.put("psa_phone", r.get("phone"));
		apply.put("psa_latitude", r.get("shopLatitude"));
		apply.put("psa_longtitude", r.get("shopLongitude"));
		apply.put("psa_icon", r.get("shopIconImageUrl"));
		apply.put("psa_license_pic", r.get("shopLicenseImageUrl"));
		apply.put("psa_idcard_pic", r.get("identityImageUrl"));
		apply.put("psa_status", "0");
		apply.put("psa_audit_opinion", "");
		apply.put("psa_apply_time", Store.now());
		return null;
	}

	/** The state is computed afresh each time: nothing is cached. */
	public Object clearPersonalShopStateCache(Request r) {
		r.user();
		return null;
	}

	public Object getPersonalShopProfile(Request r) {
		Map<String, Object> shop = myShop(store, r.user());
		if (shop == null) {
			throw new StandInServer.Fail(0, "您还没有开通店铺");
		}
		return shop;
	}

	/** The logo, as the file part icon. */
	public Object saveShopIcon(Request r) {
		Map<String, Object> shop = ownShop(store, r.user(), r.get("be_id"));
		shop.put("be_icon", store.upload(r.file("icon")));
		return new StandInServer.Reply("店标已更新", null);
	}

	/** Name, phone and address; the position only when be_latitude/be_longitude come. */
	public Object editPersonalShopProfile(Request r) {
		Map<String, Object> shop = ownShop(store, r.user(), r.get("be_id"));
		shop.put("be_title", r.get("be_title"));
		shop.put("be_phone", r.get("be_phone"));
		shop.put("be_address", r.get("be_address"));
		if (!r.get("be_latitude").equals("")) {
			shop.put("be_latitude", r.get("be_latitude"));
			shop.put("be_longtitute", r.get("be_longitude"));
		}
		return new StandInServer.Reply("保存成功", null);
	}

	/** The renewal page of the shop be_id: paid while the shop runs, else unpaid. */
	public Object renew(Request r) {
		Map<String, Object> shop = ownShop(store, r.user(), r.get("be_id"));
		boolean paid = BusinessEntityApi.number(shop.get("be_expire")) >= BusinessEntityApi.number(Store.now());
		return payPage("店铺续费", (String) shop.get("be_title"), paid);
	}

	static String payPage(String title, String shopName, boolean paid) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title></head><body><h3>").append(title).append("</h3><p>店铺：")
				.append(shopName.replace("&", "&amp;").replace("<", "&lt;")).append("</p><p>年费：￥ ").append(FEE)
				.append("</p>");
		if (paid) {
			html.append("<p>已支付</p><p><a href=\"gq://paysuccess\">完成</a></p>");
		} else {
			html.append("<p>未支付：在线支付服务暂不可用，请稍后再试</p><p><a href=\"gq://paycancel\">返回</a></p>");
		}
		return html.append("</body></html>").toString();
	}

	/** The reviewer's decision on the user's application (a test's own call). */
	public static void review(Store store, Object userId, boolean approved, String opinion) {
		Map<String, Object> apply = store.find("person_shop_apply", "psa_u_id", userId);
		apply.put("psa_status", approved ? "1" : "2");
		apply.put("psa_audit_opinion", opinion);
	}

	/**
	 * The billing service's word that the user paid a year's fee (a test's own call): the approved application
	 * becomes the user's shop, or the user's shop runs a year longer.
	 */
	public static void feePaid(Store store, Object userId) {
		Map<String, Object> shop = store.find("business_entity", "be_owner_u_id", userId);
		long now = Long.parseLong(Store.now());
		if (shop != null) {
			long expire = (long) BusinessEntityApi.number(shop.get("be_expire"));
			shop.put("be_expire", String.valueOf(Math.max(now, expire) + YEAR));
			return;
		}
		Map<String, Object> apply = store.find("person_shop_apply", "psa_u_id", userId);
		shop = new LinkedHashMap<String, Object>();
		shop.put("be_type", "1");
		shop.put("be_title", apply.get("psa_shop_name"));
		shop.put("be_icon", apply.get("psa_icon"));
		shop.put("be_address", apply.get("psa_address"));
		shop.put("be_phone", apply.get("psa_phone"));
		shop.put("be_desc", "");
		shop.put("be_latitude", apply.get("psa_latitude"));
		shop.put("be_longtitute", apply.get("psa_longtitude"));
		shop.put("be_owner_u_id", userId);
		shop.put("be_status", "1");
		shop.put("be_view_count", "0");
		shop.put("be_create_time", String.valueOf(now));
		shop.put("be_expire", String.valueOf(now + YEAR));
		store.insert("business_entity", "be_id", shop);
		apply.put("psa_be_id", shop.get("be_id"));
	}
}
