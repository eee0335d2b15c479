/*
 * Lets the user choose a new password after an earlier step has passed in a session, a flow type
 * and a phone number as intent extras. On confirm it checks both fields, builds a multipart body
 * with the session, the encrypted password and the type, plus an encrypted phone for "bind", and
 * sends it through NetUtil with this activity as the delegate. receiveSuccess handles the password
 * reply by storing the new session and profile and calling MineLoginActivity.configUserAccount. A
 * reply tagged Tag_Config_User_Account then chooses where to go next from the type.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements NetReceiveDelegate
{
	/**
	 * Read from the intent extras and left null when none were passed; type later decides the
	 * body, the endpoint and where the screen goes after success.
	 */
	private String session;
	private String type;
	private String phoneNum;
	
	private EditText newPassword;
	private EditText newPasswordAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password_back);
		
		initData();
		initView();
		
	}
	
	private void initView()
	{
		newPassword = (EditText) findViewById(R.id.et_new_password);
		newPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button buttonEnsure = (Button) findViewById(R.id.btn_getbackpwd_ensure);
		
		btnBack.setOnClickListener(onClickListener);
		buttonEnsure.setOnClickListener(onClickListener);
		
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if ( bundle != null )
		{
			session = bundle.getString("session");
			type = bundle.getString("type");
			phoneNum = bundle.getString("phone_num");
		}
		
	}
	
	
	/**
	 * One listener serves both the back and the confirm buttons, telling them apart by view id.
	 */
	private View.OnClickListener	onClickListener	= new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													int id = v.getId();
													switch (id)
														{
															case R.id.btn_back:
																{
																	finish();
																	break;
																}
															case R.id.btn_getbackpwd_ensure:
																{
																	String newPasswordStr = newPassword.getText().toString() == null ? "":newPassword.getText().toString();
																	String newPasswordagainStr = newPasswordAgain.getText().toString() == null ? "":newPasswordAgain.getText().toString();
																	
																	// The checks run in order (first field empty, second
																	// field empty, mismatch), and each shows an alert
																	// and returns before any request is built. For
																	// example, "abc" and "abd" pass both emptiness
																	// checks and stop at the mismatch.
																	if("".equals(newPasswordStr)){
																		baseAlertDialog(SetPasswordActivity.this, "提醒", "请输入密码");
																		return ;
																	}
																	if("".equals(newPasswordagainStr)){
																		baseAlertDialog(SetPasswordActivity.this, "提醒", "请再次输入密码");
																		return ;
																	}
																	if(!newPasswordStr.equals(newPasswordagainStr)){
																		baseAlertDialog(SetPasswordActivity.this, "提醒", "两次输入密码不一致");
																		return ;
																	}
																	
																		DES des = new DES();
																		NetUtil netUtil = new NetUtil(SetPasswordActivity.this);
																		netUtil.setDelegate(SetPasswordActivity.this);
																		// The Tag_Reguser tag lets receiveSuccess tell this
																		// reply apart from the account-config reply, which
																		// arrives through the same callback.
																		netUtil.setTag(NetUtil.Net_Tag.Tag_Reguser);
																		MultipartEntity me = new MultipartEntity();
																		me.addPart("gqsession", UploadUtil.getStringBody(session));
																		me.addPart("password",UploadUtil.getStringBody(des.encrypt(newPasswordStr)));
																		me.addPart("type", UploadUtil.getStringBody(type));
																		
																		// Only the bind flow sends a phone: it is first
																		// wrapped as the JSON object {"phone": phoneNum} and
																		// then encrypted, while the password is encrypted as
																		// plain text.
																		if(type.equals("bind")){
																			Map<String,String> map = new HashMap<String, String>();
																			map.put("phone", phoneNum);
																			String beforeCryptPhoneNumber = JsonUtil.toJson(map);
																			me.addPart("phone",UploadUtil.getStringBody(des.encrypt(beforeCryptPhoneNumber)));
																		}
																		// bind and register go to confirmPassword; any other
																		// type, such as "reget", sends the same body through
																		// reConfirmPassword.
																		if(type.equals("bind") || type.equals("register")){
																			netUtil.confirmPassword(me);
																		}else {
																			netUtil.reConfirmPassword(me);
																		}
																	
																	break;
																}
														}
												}
	};


	/**
	 * Both network replies land here, and the NetUtil tag shows which request finished.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		NetUtil netUtil = (NetUtil) delegate;
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Reguser){
			
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// Status 1 means success: the returned session and user profile replace the stored
				// ones before the account is configured. Any other status shows the server's info
				// text, and malformed JSON only prints a stack trace.
				if(jsonObject.getInt("status")==1){
					String session = jsonObject.getJSONObject("data").getString("session");
					String userProfile = jsonObject.getJSONObject("data").getString("user");
					UserUtil.setMySession(SetPasswordActivity.this, session);
					UserUtil.setMyUserProfile(SetPasswordActivity.this, userProfile);
					MineLoginActivity.configUserAccount(this, this);
				}
				else
				{
					String info = jsonObject.getString("info");
					showToast(info);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Config_User_Account)
		{
			// register opens UserSuccessActivity with a tip, a button label and nextClass
			// "FillUserInfo"; bind and reget return RESULT_OK to the caller; any other type stays
			// on this screen.
			if(type.equals("register")){
			Intent intent = new Intent(SetPasswordActivity.this,UserSuccessActivity.class);
			intent.putExtra("success_tip", "您好！您已注册完毕，请赶快去完善您的个人信息吧");
			intent.putExtra("button_bttom_text", "完善个人信息");
			intent.putExtra("nextClass", "FillUserInfo");
			startActivity(intent);
			finish();
			}
			else if(type.equals("bind") || type.equals("reget")){
				Intent intent = new Intent(SetPasswordActivity.this,VerifyCodeActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
	}


	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg)
	{
		// A failed request is only printed, with nothing shown to the user, so the user can press
		// confirm again.
		System.out.println(errMsg);
		
	}
	
}
