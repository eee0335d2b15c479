/*
 * Signs a user in with a phone number and password or with a third-party account, then binds the
 * push account and the device to the new session before leaving the screen. Every request goes
 * through a NetUtil that has this activity as its delegate and carries a tag. receiveSuccess
 * branches on that tag: a login reply stores the session and profile and then calls
 * configUserAccount, and the binding reply finally calls loginSuccess. The progress dialog opened
 * when a login starts stays up across both requests. It closes on a failure or when the binding
 * reply arrives.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.base.ThirdActivityGroupTab;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：未登录时"我的"标签的界面，也由各处的登录提醒打开（extra toLoginActivity为登录后返回的界面）
 */
@SuppressWarnings("deprecation")
public class MineLoginActivity extends BaseActivity implements NetReceiveDelegate {
	/** 第三方登录，授权的回调由ThirdActivityGroupTab转交 */
	public static UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

	private EditText phoneNum;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_login);
		initTitleHeight();
		phoneNum = (EditText) findViewById(R.id.et_phone_num);
		password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/** 手机号和密码登录，两者都DES加密 */
	private void login() {
		// The empty checks compare only with "", so input made of spaces passes through to the
		// server.
		String phone = phoneNum.getText().toString();
		String pwd = password.getText().toString();
		if ("".equals(phone)) {
			baseAlertDialog(this, "提醒", "请输入手机号");
			return;
		}
		if ("".equals(pwd)) {
			baseAlertDialog(this, "提醒", "请输入密码");
			return;
		}
		DES des = new DES();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		HashMap<String, String> params = new HashMap<String, String>();
		// The phone is put in a one-entry map and serialized by JsonUtil before DES encryption,
		// while the password is encrypted as plain text. Both cipher texts are URL-encoded because
		// they travel as form parameters.
		params.put("phone", URLEncoder.encode(des.encrypt(JsonUtil.toJson(map))));
		params.put("password", URLEncoder.encode(des.encrypt(pwd)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// receiveSuccess uses this tag to tell the reply apart from the SNS login and the
		// account-binding replies, which arrive through the same callback.
		netUtil.setTag(NetUtil.Net_Tag.Tag_User_Login);
		netUtil.userLogin(params);
		// The dialog is not dismissed here; the reply handlers close it.
		showPrgressDialog(this, "正在登录...");
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Both login kinds share one reply shape: status 1 with data.session and data.user.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Login || netUtil.getTag() == NetUtil.Net_Tag.Tag_Login_With_Sns) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") == 1) {
					// The session must be stored before configUserAccount runs, because that
					// method reads it back through UserUtil.getMySession.
					UserUtil.setMySession(this, jsonObject.getJSONObject("data").getString("session"));
					UserUtil.setMyUserProfile(this, jsonObject.getJSONObject("data").getString("user"));
					// 只有手机号登录的用户可以修改密码
					new MySharedPreference(this).setKeyBoolean("share_preference_normal_login",
							netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Login);
					// Passing this as the delegate brings the binding reply back into this method
					// under Tag_Config_User_Account. The progress dialog stays open until then.
					configUserAccount(this, this);
				} else {
					dismissDialog();
					showToast(jsonObject.getString("info"));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON closes the dialog and leaves the user on this
				// screen without a message.
				dismissDialog();
				e.printStackTrace();
			}
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Config_User_Account) {
			// The body of the binding reply is not parsed. Any reply that reaches here starts the
			// XMPP login and completes the sign-in.
			dismissDialog();
			((GuQuanApplication) getApplication()).getXmppManager().login();
			loginSuccess();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg) {
		// Handles a failed login request and a failed binding request alike. Nothing already
		// stored in UserUtil is cleared here.
		dismissDialog();
		showToast("网络连接失败");
	}

	/**
	 * These public methods take a View, which is the signature Android uses for click handlers
	 * named by a layout's onClick attribute.
	 */
	public void loginWithSina(View view) {
		snsLogin(SHARE_MEDIA.SINA);
	}

	public void loginWithTencent(View view) {
		snsLogin(SHARE_MEDIA.TENCENT);
	}

	public void loginWithQQ(View view) {
		// The QQ button authorizes through the QZONE platform.
		snsLogin(SHARE_MEDIA.QZONE);
	}

	/** 第三方账号授权后取得昵称，用该账号登录（首次登录即注册） */
	private void snsLogin(SHARE_MEDIA platform) {
		// Sign-in takes two steps. OAuth verification returns the uid in a Bundle, getPlatformInfo
		// then fetches screen_name, and only after both succeed does loginWithSns send the
		// request.
		controller.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
				// A null Bundle or an empty uid is treated as a failed authorization.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					showToast("授权失败");
					return;
				}
				controller.getPlatformInfo(MineLoginActivity.this, platform, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							// String.valueOf turns a missing screen_name into the text "null",
							// which is then sent as the nickname.
							loginWithSns(platform, value.getString("uid"), String.valueOf(info.get("screen_name")));
						} else {
							showToast("获取账号信息失败");
						}
					}
				});
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showToast("授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToast("授权已取消");
			}
		});
	}

	private void loginWithSns(SHARE_MEDIA platform, String uid, String nickname) {
		MultipartEntity multipartEntity = new MultipartEntity();
		// Unlike the phone login, these values go out as plain multipart string parts with no DES
		// encryption.
		multipartEntity.addPart("platform", UploadUtil.getStringBody(platform.toString()));
		multipartEntity.addPart("uid", UploadUtil.getStringBody(uid));
		multipartEntity.addPart("nickname", UploadUtil.getStringBody(nickname));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Login_With_Sns);
		netUtil.loginWithSns(multipartEntity);
		showPrgressDialog(this, "正在登录...");
	}

	/** 手机号注册 */
	public void toRegister(View view) {
		startActivity(new Intent(this, VerifyPhoneNumberActivity.class));
	}

	/** 忘记密码，验证手机后重设 */
	public void toForgetPassword(View view) {
		Intent intent = new Intent(this, VerifyPhoneNumberActivity.class);
		// Both flows open the same verification screen. Registration passes no type extra, and
		// this flow passes "reget".
		intent.putExtra("type", "reget");
		startActivity(intent);
	}

	/** 登录或注册后，把推送的账号和设备绑定到当前用户 */
	static void configUserAccount(Activity activity, NetReceiveDelegate delegate) {
		MySharedPreference msf = new MySharedPreference(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the session stored by the login handler, together with the push ids saved under
		// these preference keys.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(activity)));
		params.put("baiduUserId", msf.getKeyStr("share_prefrence_user_id"));
		params.put("channelId", msf.getKeyStr("share_prefrence_channel_id"));
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		params.put("deviceId", tm.getDeviceId());
		NetUtil netUtil = new NetUtil(activity);
		// The caller's receiveSuccess must handle Tag_Config_User_Account, because the reply goes
		// to the delegate passed in here.
		netUtil.setDelegate(delegate);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Config_User_Account);
		netUtil.configUserAccount(params);
	}

	/** 在"我的"标签中换成登录后的界面，否则回到要求登录的界面 */
	private void loginSuccess() {
		ActivityGroup group = ThirdActivityGroupTab.group;
		// The condition holds only when this instance is the one hosted in the static tab group
		// under the id "MineLoginActivity". In that case the tab's content is swapped for
		// MineAfterLoginActivity's window. REORDER_TO_FRONT reuses an existing instance of that
		// activity.
		if (group != null && group.getLocalActivityManager().getActivity("MineLoginActivity") == this) {
			Intent intent = new Intent(this, MineAfterLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			group.setContentView(group.getLocalActivityManager().startActivity("MineAfterLoginActivity", intent).getDecorView());
			return;
		}
		// Otherwise the screen was opened on its own. If the opener passed a Class in
		// toLoginActivity, this returns result code 1 with an Intent aimed at that class.
		Class<?> backTo = (Class<?>) getIntent().getSerializableExtra("toLoginActivity");
		if (backTo != null) {
			setResult(1, new Intent(this, backTo));
		}
		finish();
	}
}
