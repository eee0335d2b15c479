/*
 * Fetches the exchange's quote list once on creation and shows it as a list. A detail panel above
 * the list is filled from the first row and then from whichever row is tapped. The situations list
 * is the one store read by the adapter, the click handler and the panel, and receiveSuccess
 * replaces its contents and then notifies the adapter. Rows and panel share setPrice and setText,
 * which look up ids inside the root they are given, so the same ids serve both the row layout and
 * the whole screen.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.TimeConverter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易行情：文交所各藏品的行情列表，上方显示选中一行的详情
 */
public class TradeSituationActivity extends BaseActivity implements NetReceiveDelegate {
	/**
	 * Holds the raw JSON objects. Fields are read with optString, so a missing key shows as an
	 * empty string.
	 */
	private ArrayList<JSONObject> situations = new ArrayList<JSONObject>();
	private SituationAdapter situationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_situation);
		initTitleHeight();

		situationAdapter = new SituationAdapter();
		ListView listView = (ListView) findViewById(R.id.lv_trade_situation);
		listView.setAdapter(situationAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes situations directly, because the list view has no headers
				// and the adapter maps positions one to one.
				showDetail(situations.get(position));
			}
		});

		showPrgressDialog(this, "正在获取行情");
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Trade_Situation);
		netUtil.setDelegate(this);
		// The request sends an empty parameter map.
		netUtil.tradeSituation(new HashMap<String, String>());
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {
		dismissDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
			JSONArray array = jsonObject.getJSONArray("data");
			// The list is cleared first, so a later reply replaces the rows instead of adding to
			// them.
			situations.clear();
			for (int i = 0; i < array.length(); i++) {
				situations.add(array.getJSONObject(i));
			}
			situationAdapter.notifyDataSetChanged();
			// The first row is shown in the panel automatically. An empty list leaves the panel
			// unchanged.
			if (!situations.isEmpty()) {
				showDetail(situations.get(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String message) {
		dismissDialog();
		showToast("获取行情失败");
	}

	/** 上方显示一个藏品的行情 */
	private void showDetail(JSONObject situation) {
		// android.R.id.content is the root of this activity's content, so any id in its layout can
		// be found from it.
		View detail = findViewById(android.R.id.content);
		setText(detail, R.id.tv_exchange_code, situation.optString("exchange_code"));
		setText(detail, R.id.tv_today_price, situation.optString("today_price"));
		setText(detail, R.id.tv_deal_price, situation.optString("deal_price"));
		setText(detail, R.id.tv_deal_num, situation.optString("deal_num"));
		setText(detail, R.id.tv_highest_price, situation.optString("highest_price"));
		setText(detail, R.id.tv_lowest_price, situation.optString("lowest_price"));
		setText(detail, R.id.tv_update_time,
				TimeConverter.getMdhmDate(situation.optString("update_time")));
		setPrice(detail, situation);
	}

	/** 最新价和涨跌幅，涨为红色、跌为绿色 */
	private void setPrice(View view, JSONObject situation) {
		String rate = situation.optString("change_rate");
		// The color is chosen from the sign of the text. For example, "-1.25" gets the decrease
		// color and shows as "-1.25%", while "0.00" or an empty value gets the increase color.
		int color = getResources().getColor(rate.startsWith("-") ? R.color.color_trade_situation_decrease
				: R.color.color_trade_situation_increase);
		setText(view, R.id.tv_new_price, situation.optString("new_price")).setTextColor(color);
		setText(view, R.id.tv_change_rate, rate + "%").setTextColor(color);
	}

	/**
	 * Returns the TextView so that callers can chain setTextColor onto it.
	 */
	private TextView setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(text);
		return textView;
	}

	private class SituationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return situations.size();
		}

		@Override
		public Object getItem(int position) {
			return situations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row has every field rewritten, so no values remain from the row it showed
			// before.
			if (convertView == null) {
				convertView = LayoutInflater.from(TradeSituationActivity.this).inflate(R.layout.item_trade_situation,
						parent, false);
			}
			JSONObject situation = situations.get(position);
			setText(convertView, R.id.tv_trade_code, situation.optString("exchange_code"));
			setText(convertView, R.id.tv_amplitude, situation.optString("amplitude") + "%");
			setPrice(convertView, situation);
			return convertView;
		}
	}
}
