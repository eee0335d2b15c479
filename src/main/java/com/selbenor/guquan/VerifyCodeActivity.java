/*
 * Lets the user enter a verification code tied to a session from the previous screen, and either
 * submit it or ask for a new one. Both requests go through NetUtil with this activity as delegate,
 * and a tag on each tells the replies apart; only the verify reply is parsed. On status 1 it opens
 * SetPasswordActivity with the phone number, type and session carried over, then finishes; any
 * other status shows the server's message.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码验证
 * 
 */
public class VerifyCodeActivity extends BaseActivity implements NetReceiveDelegate
{
	/**
	 * phoneNumber, session and type are only relayed from the incoming extras to
	 * SetPasswordActivity; session is also sent with every request.
	 */
	private String	phoneNumber	= "";
	private String	session;
	private String type;
	private EditText verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_code);
		initialData();
		initView();
	}

	private void initialData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their defaults, and session stays null.
		if (bundle != null)
		{
			phoneNumber = bundle.getString("phoneNum");
			session = bundle.getString("session");
			type = bundle.getString("type");
		}
	}

	/**
	 * 初始化View
	 */
	private void initView()
	{
		verifyCode = (EditText) findViewById(R.id.et_verify_code);
		Button ensureButton = (Button) findViewById(R.id.btn_sure);
		Button reObtainButton = (Button) findViewById(R.id.btn_regain_verify_code);
		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		ensureButton.setOnClickListener(onClickListener);
		reObtainButton.setOnClickListener(onClickListener);
		btnBackButton.setOnClickListener(onClickListener);
	}

	private View.OnClickListener	onClickListener	= new View.OnClickListener()
																					{

																						@Override
																						public void onClick(View v)
																						{
																							int id = v.getId();
																							switch (id)
																							{
																							case R.id.btn_back:
																								VerifyCodeActivity.this.finish();
																								break;
																							case R.id.btn_sure:
																								String verifyCodeString = "";
																								verifyCodeString = verifyCode.getText().toString() == null ? "" : verifyCode.getText().toString();
																								// An empty code shows a reminder dialog, and the
																								// break skips the request.
																								if ("".equals(verifyCodeString))
																								{
																									new AlertDialog.Builder(VerifyCodeActivity.this).setTitle("提醒").setMessage("您没有输入验证码").setPositiveButton("确认", new DialogInterface.OnClickListener()
																									{

																										@Override
																										public void onClick(DialogInterface dialog, int which)
																										{
																											dialog.dismiss();
																										}
																									}).show();
																									break;
																								}
																								NetUtil netUtil = new NetUtil(VerifyCodeActivity.this);
																								netUtil.setTag(NetUtil.Net_Tag.Tag_Verify_Code);
																								netUtil.setDelegate(VerifyCodeActivity.this);
																								Map<String, String> params= new HashMap<String, String>();
																								// The session is URL-encoded before it is sent; the
																								// code is sent as typed.
																								params.put("gqsession", URLEncoder.encode(session));
																								params.put("code", verifyCodeString);
																								netUtil.verifyCode(params);
																								break;
																							// Resending sends only the session. Its reply
																							// carries Tag_Resend_Verify_Code, which
																							// receiveSuccess does not handle, so no feedback is
																							// shown.
																							case R.id.btn_regain_verify_code:
																								NetUtil netUtil2 = new NetUtil(VerifyCodeActivity.this);
																								netUtil2.setTag(NetUtil.Net_Tag.Tag_Resend_Verify_Code);
																								netUtil2.setDelegate(VerifyCodeActivity.this);
																								Map<String, String> params2 = new HashMap<String, String>();
																								params2.put("gqsession", URLEncoder.encode(session));
																								netUtil2.reSendVerifyCode(params2);
																								break;

																							default:
																								break;
																							}
																						}
																					};

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Verify_Code)
		{
			parseVerifyCode(result);
		}
	}

	/**
	 * Network failures are ignored, so no message appears and the user can press the button again.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message)
	{
	}

	private void parseVerifyCode(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Status 1 means the code was accepted; the phone number, type and session then move
			// on to the password screen.
			if (status == 1)
			{
				Intent intent = new Intent(VerifyCodeActivity.this, SetPasswordActivity.class);
				intent.putExtra("phone_num", phoneNumber);
				intent.putExtra("type", type);
				intent.putExtra("session",session);
				// This activity finishes right after the start, so the result goes straight to the
				// screen that started it.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				VerifyCodeActivity.this.startActivity(intent);
				VerifyCodeActivity.this.finish();
			}
			else
			{
				showToast(info);
			}
		}
		catch (JSONException e)
		{
			// Malformed JSON is only logged, and the screen stays as it is.
			e.printStackTrace();
		}
	}
}
