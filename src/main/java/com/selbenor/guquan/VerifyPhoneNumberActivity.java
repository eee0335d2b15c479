/*
 * Collects a phone number, checks it, encrypts it and sends it to the server, then moves on to
 * VerifyCodeActivity. The "type" extra, which defaults to register, decides three things: the
 * title, whether the agreement block is shown, and which NetUtil request and tag are used. Only a
 * status of 1 in the reply forwards the plain number, the returned session and the type, and then
 * closes this screen. onCreate has to run initData before initView, because initView reads type.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.VerifyUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneNumberActivity extends BaseActivity implements
		NetReceiveDelegate {

	private EditText exEditText;
	private Button acceptButton;
	private String type;
	private String phoneNum;

	/**
	 * One listener is shared by the agreement button, its label, the next-step button and the back
	 * button, and it tells them apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_accept_protocol:
				setProtocalState();
				break;
			case R.id.tv_read_label:
				setProtocalState();
				break;
			case R.id.btn_next_step:

				phoneNum = exEditText.getText().toString() == null ? ""
						: exEditText.getText().toString();
				if ("".equals(phoneNum)) {
					alertInfo("提醒", "您没有输入手机号");
				} else if (!"".equals(phoneNum)) {
					boolean isPhoneNum = VerifyUtil.isMobileNO(phoneNum + "");
					// A failed format check breaks out of the switch, so no request is sent.
					if (!isPhoneNum) {
						alertInfo("提醒", "您输入的不是正确的手机号码");
						break;
					}

					// Only registration needs the agreement; the agreement is the selected state
					// of acceptButton, which setProtocalState toggles.
					if (type.equals("register")) {
						boolean isAccept = acceptButton.isSelected();
						if (!isAccept) {
							alertInfo("提醒", "请先阅读并同意协议");
							break;
						}
					}

					NetUtil netUtil = new NetUtil(VerifyPhoneNumberActivity.this);
					netUtil.setDelegate(VerifyPhoneNumberActivity.this);

					// The number is turned into JSON, DES-encrypted, and then URL-encoded before
					// it goes into the request parameters.
					String beforeCryptPhoneNumber = JsonUtil
							.toJson(phoneNum);
					DES des = new DES();
					String cryptPhoneNumber = des
							.encrypt(beforeCryptPhoneNumber);

					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", URLEncoder.encode(cryptPhoneNumber));
					params.put("type", type);

					// Only "bind" also sends the stored gqsession. "reget" uses the reset-password
					// request and tag. Any other type, including register, sends the verify
					// request without a session.
					if (type.equals("bind")) {
						netUtil.setTag(NetUtil.Net_Tag.Tag_VerifyPhoneNum);

						params.put("gqsession", URLEncoder.encode(UserUtil
								.getMySession(VerifyPhoneNumberActivity.this)));
						netUtil.verifyPhoneNum(params);
					} else if (type.equals("reget")) {
						netUtil.setTag(NetUtil.Net_Tag.Tag_Reset_Password);
						netUtil.resetPassword(params);
					} else {
						netUtil.setTag(NetUtil.Net_Tag.Tag_VerifyPhoneNum);

						netUtil.verifyPhoneNum(params);
					}
				}
				break;
			case R.id.btn_back:
				VerifyPhoneNumberActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The agreement button's selected state is the only record of whether the user agreed, and
	 * both the button and its label flip it here.
	 */
	public void setProtocalState() {
		if (!acceptButton.isSelected()) {
			acceptButton.setSelected(true);
		} else {
			acceptButton.setSelected(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_num);
		initData();
		initView();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		// No extras, or no "type" extra, falls back to register. An unknown type leaves the
		// layout's default title and visibility, and its click takes the verify branch.
		if (type == null) {
			type = "register";
		}
	}

	private void initView() {
		exEditText = (EditText) findViewById(R.id.et_phone_num);
		acceptButton = (Button) findViewById(R.id.btn_accept_protocol);
		Button nextStepButton = (Button) findViewById(R.id.btn_next_step);
		Button btnBackButton = (Button) findViewById(R.id.btn_back);

		acceptButton.setOnClickListener(onClickListener);
		nextStepButton.setOnClickListener(onClickListener);
		btnBackButton.setOnClickListener(onClickListener);

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		TextView labelTextView=(TextView) findViewById(R.id.tv_read_label);
		labelTextView.setOnClickListener(onClickListener);
		ScrollView protocalScrollView = (ScrollView) findViewById(R.id.sv_protocal);
		LinearLayout acceptLayout = (LinearLayout) findViewById(R.id.ll_accept);
		if (type.equals("bind")) {
			titleTextView.setText("绑定手机号");
			protocalScrollView.setVisibility(View.GONE);
			acceptLayout.setVisibility(View.GONE);
		} else if (type.equals("register")) {
			titleTextView.setText("注册");
			protocalScrollView.setVisibility(View.VISIBLE);
			acceptLayout.setVisibility(View.VISIBLE);
		} else if (type.equals("reget")) {
			titleTextView.setText("取回密码");
			protocalScrollView.setVisibility(View.GONE);
			acceptLayout.setVisibility(View.GONE);
		}
	}

	protected void alertInfo(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String dataString) {

		NetUtil netUtil = (NetUtil) delegate;
		// Both tags are handled the same way. Any status other than 1 or 0, and any JSON error, is
		// ignored, so the user stays on this screen.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_VerifyPhoneNum
				|| netUtil.getTag() == NetUtil.Net_Tag.Tag_Reset_Password) {
			try {
				JSONObject jsonObject = new JSONObject(dataString);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					String session = jsonObject.getJSONObject("data").getString("session");
					Intent intent = new Intent(this, VerifyCodeActivity.class);
					// phoneNum is the plain number that was captured when next step was clicked,
					// not the encrypted one.
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("session", session);
					intent.putExtra("type", type);
					// 本界面随即关闭，结果直接交给打开本界面的界面
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					finish();
				} else if (status == 0) {
					String info = jsonObject.getString("info");
					showToast(info);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String dataString) {
		// Every failure shows the same network message, whatever the tag.
		showToast("请检查网络连接");
	}
}
