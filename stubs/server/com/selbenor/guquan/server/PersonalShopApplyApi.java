/*
 * Part of the stand-in backend (see StandInServer): /Mobile/PersonalShopApply/*, the user's shop application (see
 * PersonalShopApi) read back for editing, and the fee page of an approved one, which answers unpaid until the
 * billing service's word (PersonalShopApi.feePaid, a test's own call) opens the shop.
 */
package com.selbenor.guquan.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class PersonalShopApplyApi {
	private final Store store;

	PersonalShopApplyApi(StandInServer server) {
		this.store = server.store;
	}

	/** {personalShopApply} */
	public Object getShopApplyData(Request r) {
		Map<String, Object> apply = PersonalShopApi.apply(store, r.user());
		if (apply == null) {
			throw new StandInServer.Fail(0, "您还没有提交店铺资料");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("personalShopApply", apply);
		return data;
	}

	/** The fee page of the approved application psa_id: paid once its shop is open, else unpaid. */
	public Object payFee(Request r) {
		Map<String, Object> apply = PersonalShopApi.apply(store, r.user());
		if (apply == null || !apply.get("psa_id").equals(r.get("psa_id")) || !"1".equals(apply.get("psa_status"))) {
			throw new StandInServer.Fail(0, "该申请未通过审核");
		}
		return PersonalShopApi.payPage("支付店铺年费", (String) apply.get("psa_shop_name"), !apply.get("psa_be_id").equals(""));
	}
}
