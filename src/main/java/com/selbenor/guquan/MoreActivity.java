/*
 * Hosts the "more" settings tab, whose public handlers each take a View and open another screen,
 * mostly by starting an activity. The about, business and feedback entries all open one web
 * activity, and a "destination" extra tells it which page to show. Login state is read from the
 * stored session, where an empty string means logged out. Privacy and push settings then show a
 * login prompt, and QR scanning opens the login screen instead. On every resume the logout button
 * is re-bound and shown or hidden; tapping it clears the stored session and profile and
 * disconnects the shared XMPP connection.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.asmack.XmppHelper;
import com.selbenor.guquan.base.BaseExitActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 更多选项界面
 */
public class MoreActivity extends BaseExitActivity implements NetReceiveDelegate {
	/**
	 * Shared instance from the connection singleton, kept here only so that logout can hand it to
	 * the XMPP disconnect.
	 */
	private CommonConnnection commonConnnection = CommonConnnection.getInstance();

    /**
	 * 用于UI绑定事件处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_login_out:
				// 置空gqsession
				UserUtil.setMySession(MoreActivity.this, "");
				// The profile is cleared together with the session, so any screen that reads
				// either value sees a logged-out user.
				UserUtil.setMyUserProfile(MoreActivity.this, "");
                view.setVisibility(View.GONE);
                // The chat connection is closed after the local login data is cleared, and the
                // empty session keeps this button hidden on later resumes.
                XmppHelper.disconnect(commonConnnection);
				view.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 标签页一直存在，每次显示时按登录状态显示退出按钮
		initView();
	}

	/**
	 * Called from onResume rather than onCreate, so a login or logout made on another screen shows
	 * here when the tab appears again.
	 */
	private void initView() {
		Button btnLoginout = (Button) findViewById(R.id.btn_login_out);
		btnLoginout.setOnClickListener(onClickListener);

		if ("".equals(UserUtil.getMySession(MoreActivity.this))) {
			btnLoginout.setVisibility(View.GONE);
		} else {
			btnLoginout.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * 联网成功回调
	 * 
	 * @see com.selbenor.guquan.appUtil.NetReceiveDelegate#receiveSuccess(com.
	 * selbenor.guquan.appUtil.NetReceiveDelegate, java.lang.String)
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {

	}

	/*
	 * 联网失败回调
	 * 
	 * @see
	 * com.selbenor.guquan.appUtil.NetReceiveDelegate#receiveFail(com.selbenor
	 * .guquan.appUtil.NetReceiveDelegate, java.lang.String)
	 */
	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String message) {

	}

	/**
	 * 跳到我的鸟蛋查询界面
	 * 
	 * @param view
	 */
	public void query(View view) {
		Intent intent1 = new Intent(this, GradeCoinQueryListActivity.class);
		startActivity(intent1);
	}

	/**
	 * 跳到关于我们界面
	 * 
	 * @param view
	 */
	public void about(View view) {
		Intent intent1 = new Intent(this, AppCommonWebActivity.class);
		// The destination string is all that tells the shared web activity which page to load; the
		// about, business and feedback handlers differ only in this value.
		intent1.putExtra("destination", "about");
		startActivity(intent1);
	}

	/**
	 * 跳到商务合作界面
	 * 
	 * @param view
	 */
	public void business(View view) {
		Intent intent1 = new Intent(this, AppCommonWebActivity.class);
		intent1.putExtra("destination", "business");
		startActivity(intent1);
	}

	/**
	 * 跳转到意见反馈 界面
	 * 
	 * @param view
	 */
	public void feedback(View view) {
		Intent intent1 = new Intent(this, AppCommonWebActivity.class);
		intent1.putExtra("destination", "feedback");
		startActivity(intent1);
	}

	/**
	 * 清理缓存
	 * 
	 * @param view
	 */
	public void clean(View view) {
		showToast("正在清理缓存数据...");

		//imageload的清理
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Universal Image Loader needs a configuration before its cache calls, and if one was
		// already set this init leaves it in place, so both clears work either way.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();

		showToast("清理完毕！");
	}
	/**
	 * 跳到我要领鸟的界面
	 * 
	 * @param view
	 */
	public void lead(View view) {
		Intent intent1 = new Intent(this, BirdManLeadActivity.class);
		startActivity(intent1);
	}

	/**
	 * 跳到隐私与安全 设置界面
	 * 
	 * @param view
	 */
	public void privacySet(View view) {
		
		// An empty session means logged out, so the privacy screen is opened only for a logged-in
		// user.
		if ("".equals(UserUtil.getMySession(MoreActivity.this))) {
			// The login prompt receives this class, and the method returns without starting the
			// privacy screen.
			toLoginAlert(this, MoreActivity.class);
			return;
		} else {
			Intent intent1 = new Intent(this, PrivacyAndSecurityActivity.class);
			startActivity(intent1);
		}

	}

	/**
	 * 跳到推送设置界面
	 * 
	 * @param view
	 */
	public void setPushCustomization(View view) {
		// 判断是否是登录状态
		if ("".equals(UserUtil.getMySession(MoreActivity.this))) {
			// 如果没有登录就显示对话框
			toLoginAlert(this, MoreActivity.class);
			return;
		} else {
			Intent intent1 = new Intent(this, SetPushCustomizationActivity.class);
			startActivity(intent1);
		}
	}

	/**
	 * 跳到全球交易情况界面
	 * 
	 * @param view
	 */
	public void toTradeSituation(View view) {
		Intent intent1 = new Intent(this, TradeSituationActivity.class);
		startActivity(intent1);
	}

	/**
	 * 扫二维码
	 * 
	 * @param view
	 */
	public void scanQrcode(View view) {

		// Unlike the privacy and push entries, a logged-out user is sent straight to the login
		// activity here, with no prompt first.
		if ("".equals(UserUtil.getMySession(MoreActivity.this))) {
			Intent intent = new Intent(MoreActivity.this,
					MineLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent1 = new Intent(MoreActivity.this,
					ScanQrcodeActivity.class);
			startActivity(intent1);
		}

	}

	/**
	 * 跳到分享账户设置界面
	 * 
	 * @param view
	 */
	public void toShareAccountSet(View view) {
		Intent intent1 = new Intent(this, ShareAccountSetActivity.class);
		startActivity(intent1);
	}

	/*
	 * 跳到邀请好友界面
	 */

	public void toInviteAccount(View view) {
		Intent intent1 = new Intent(this, InviteActivity.class);
		startActivity(intent1);
	}

}
