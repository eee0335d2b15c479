/*
 * Hosts the user's own tab as an activity group and, on every resume, shows either the login
 * screen or the logged-in screen depending on whether a session string is stored. Back and other
 * key presses go to whichever child activity is current. Results of activities started from the
 * group arrive here and are routed. Codes 1 and 3 start a 600 by 246 crop of a photo, and code 2
 * hands the result to the logged-in screen. Other codes go to the social login handler while the
 * login screen is current.
 */
package com.selbenor.guquan.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.selbenor.guquan.MineAfterLoginActivity;
import com.selbenor.guquan.MineLoginActivity;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.umeng.socialize.sso.UMSsoHandler;

@SuppressWarnings("deprecation")
public class ThirdActivityGroupTab extends ActivityGroup {
	/**
	 * Static handle to the most recently created group, set in onCreate, through which the local
	 * activity manager is reached.
	 */
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		group = this;
	}

	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return group.getLocalActivityManager().getCurrentActivity()
				.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Window w;
		String session = UserUtil.getMySession(this);
		// An empty session means no login; the fixed id keeps one child per screen, and
		// REORDER_TO_FRONT brings an existing one forward instead of stacking another.
		if("".equals(session)){
			Intent intent = new Intent(this, MineLoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// 正式提交显示
			w = ThirdActivityGroupTab.group.getLocalActivityManager()
					.startActivity("MineLoginActivity", intent);
			View view = w.getDecorView();
			ThirdActivityGroupTab.group.setContentView(view);
		}else{
			Intent intent = new Intent(this,MineAfterLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			w = ThirdActivityGroupTab.group.getLocalActivityManager().startActivity("MineAfterLoginActivity", intent);
			View view = w.getDecorView();
			ThirdActivityGroupTab.group.setContentView(view);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity currentActivity = getLocalActivityManager()
				.getCurrentActivity();

		// Request 1 crops the Uri already held in tempUri, while request 3 first stores the Uri
		// returned in data; both keep the Uri returned for the crop.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// 对图片进行裁剪大小剪切
				MineAfterLoginActivity.tempUri = UploadUtil.doCropWithSize(((MineAfterLoginActivity) currentActivity).tempUri,ThirdActivityGroupTab.this,600,246);
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				// 获得所选图片
				MineAfterLoginActivity.tempUri = data.getData();
				MineAfterLoginActivity.tempUri = UploadUtil.doCropWithSize(
						((MineAfterLoginActivity) currentActivity).tempUri,ThirdActivityGroupTab.this,600,246);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The result is handed on only when an image Uri is stored; otherwise nothing
				// happens.
				if (((MineAfterLoginActivity) currentActivity).tempUri != null) {

					((MineAfterLoginActivity) currentActivity)
							.onChildActivityResult();

				}
			}

		} else if (currentActivity instanceof MineLoginActivity) {
			// Any other request code while the login screen is current is passed to the SSO
			// handler registered for that code, if there is one.
			UMSsoHandler ssoHandler = MineLoginActivity.controller
					.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

}
