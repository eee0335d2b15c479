/*
 * Part of the stand-in backend (see StandInServer): the market quotes host's /culturalartexchange/<exchange>,
 * the quotes of an exchange's collectibles from the site's trade_situation rows {ts_exchange (the exchange),
 * exchange_code, today_price, new_price, change_rate, deal_price, deal_num, highest_price, lowest_price,
 * amplitude, update_time}, in the order of their codes.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuoteApi {
	private final Store store;

	QuoteApi(StandInServer server) {
		this.store = server.store;
	}

	/** The Beijing exchange. */
	public Object beijing(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table("trade_situation")) {
			if ("beijing".equals(row.get("ts_exchange"))) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((String) a.get("exchange_code")).compareTo((String) b.get("exchange_code"));
			}
		});
		return rows;
	}
}
