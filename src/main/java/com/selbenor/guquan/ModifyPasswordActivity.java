/*
 * Changes the signed-in user's password. It checks the three fields, sends the session along with
 * both passwords DES-encrypted and URL-encoded, and closes when the server replies with status 1.
 * Only one request is ever made, so receiveSuccess does not check the tag.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码和新密码都DES加密
 */
public class ModifyPasswordActivity extends BaseActivity implements NetReceiveDelegate {
	private EditText oldPassword;
	private EditText newPassword;
	private EditText newPasswordAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		oldPassword = (EditText) findViewById(R.id.et_old_password);
		newPassword = (EditText) findViewById(R.id.et_new_password);
		newPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
	}

	/**
	 * The checks run in order: old password empty, new password empty, then mismatch. An empty
	 * confirmation field is caught by the mismatch check.
	 */
	public void modifyPassword(View view) {
		String oldStr = oldPassword.getText().toString();
		String newStr = newPassword.getText().toString();
		if ("".equals(oldStr)) {
			baseAlertDialog(this, "提醒", "请输入原密码");
			return;
		}
		if ("".equals(newStr)) {
			baseAlertDialog(this, "提醒", "请输入新密码");
			return;
		}
		if (!newStr.equals(newPasswordAgain.getText().toString())) {
			baseAlertDialog(this, "提醒", "两次输入密码不一致");
			return;
		}
		DES des = new DES();
		HashMap<String, String> params = new HashMap<String, String>();
		// The session identifies the user. Only the passwords are encrypted.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("oldpassword", URLEncoder.encode(des.encrypt(oldStr)));
		params.put("password", URLEncoder.encode(des.encrypt(newStr)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Modify_Password);
		netUtil.modifyPassword(params);
		showPrgressDialog(this, "正在提交...");
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The dialog is dismissed before parsing so that it closes even when the reply is not
		// JSON.
		dismissDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any other status shows the server's info text and keeps the screen open for another
			// try.
			if (jsonObject.getInt("status") == 1) {
				showToast("修改成功");
				finish();
			} else {
				showToast(jsonObject.getString("info"));
			}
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
