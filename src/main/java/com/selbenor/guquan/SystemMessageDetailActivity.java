/*
 * Requests one system message as soon as the screen is created, sending the session and the sm_id
 * extra. The title, time and content views are then filled from the reply. Only one request is
 * made, so receiveSuccess does not look at the tag.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.SystemMessage;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息详情，extra sm_id
 */
public class SystemMessageDetailActivity extends BaseActivity implements NetReceiveDelegate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_detail);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		// sm_id is passed as received, without URL encoding, unlike the session.
		params.put("sm_id", getIntent().getStringExtra("sm_id"));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Message_Detail);
		netUtil.getSystemMessageDetail(params);
		showPrgressDialog(this, "正在加载...");
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		dismissDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// On any status other than 1, the server's info is shown and the text views keep their
			// layout defaults.
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
			// data holds the message object. JsonUtil maps it to SystemMessage, and the add time
			// is formatted by TimeConverter.getMdhmDate.
			SystemMessage message = JsonUtil.json2Any(jsonObject.getString("data"), SystemMessage.class);
			((TextView) findViewById(R.id.tv_title)).setText(message.getSm_title());
			((TextView) findViewById(R.id.tv_time)).setText(TimeConverter.getMdhmDate(message.getSm_add_time()));
			((TextView) findViewById(R.id.tv_content)).setText(message.getSm_content());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg) {
		dismissDialog();
		showToast("请检查网络连接");
	}
}
