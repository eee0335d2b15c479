/*
 * Shares an invitation text ending with INVITE_URL to the platform that matches the tapped button,
 * then shows a toast with the outcome.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.View;

import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 邀请好友：通过微信、QQ、短信、邮件、新浪微博、腾讯微博把应用分享给好友
 */
public class InviteActivity extends BaseActivity {
	private static final String INVITE_URL = "http://www.sharesite.example/";
	private UMSocialService controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initTitleHeight();
		// The share controller is built once per screen and reused for every button tap.
		controller = UMFactoryUtil.getInstance(this, INVITE_URL).getController();
	}

	/** 点击一个渠道，把邀请直接分享出去 */
	public void invite(View view) {
		SHARE_MEDIA platform;
		switch (view.getId()) {
		case R.id.btn_invite_weixin:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.btn_invite_qq:
			platform = SHARE_MEDIA.QQ;
			break;
		case R.id.btn_invite_message:
			platform = SHARE_MEDIA.SMS;
			break;
		case R.id.btn_invite_email:
			platform = SHARE_MEDIA.EMAIL;
			break;
		case R.id.btn_invite_sina_weibo:
			platform = SHARE_MEDIA.SINA;
			break;
		// Any id not listed above, the Tencent button included, falls through to TENCENT.
		default:
			platform = SHARE_MEDIA.TENCENT;
			break;
		}
		// The content is set again on every tap, right before posting, so each share carries the
		// current app name.
		controller.setShareContent("Hi,我在用" + getString(R.string.app_name)
				+ ",这里可以找到附近的钱币爱好者，还有圈子讨论，还可以一键查询评级币，快来加入吧." + INVITE_URL);
		controller.postShare(this, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
				// Only status 200 counts as sent; any other code shows the failure toast.
				showToast(status == 200 ? "邀请已发送" : "邀请发送失败");
			}
		});
	}
}
