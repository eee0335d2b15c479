/*
 * Lets the user bind or unbind accounts on the SINA, TENCENT and QZONE platforms through the
 * social SDK, with one switch and one name label per platform. initData sets up a login controller
 * and a separate share controller with share text and WeChat content, then calls getInfo. getInfo
 * reads the accounts already bound and, for each one, unchecks its switch, sets its flag and fills
 * its label with the screen name. A checked switch means unbound: unchecking starts OAuth through
 * login, and checking unbinds through loginOut. The change listener is attached only at the end of
 * getInfo's callback, so the switches set there start no logins.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.widget.SwitchButton;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;
import java.util.Map;

//分享账号绑定设置页面
public class ShareAccountSetActivity extends BaseActivity {

	private SwitchButton sinaSwitchButton;
	private SwitchButton tencentSwitchButton;
	private SwitchButton qzoneSwitchButton;
	private TextView sinaNameTextView;
	private TextView tencentNameTextView;
	private TextView qzoneNameTextView;
	private UMFactoryUtil umFactoryUtil;
	private UMSocialService controller;//授权控制器
	private UMSocialService shareController;//分享控制器
	/**
	 * These flags record which platforms are bound; getInfo sets them true, and loginOut sets them
	 * false only after a successful unbind.
	 */
	private boolean isSinaLogined = false;
	private boolean tencentWeiboLoined = false;
	private boolean qzoneLogined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_account);
		initData();
		initView();
	}

	private void initData() {
		// This login controller, not the share controller configured below, performs all bind,
		// unbind and account queries.
		controller = UMServiceFactory.getUMSocialService("com.umeng.login");
		//初始化分享信息
		umFactoryUtil = UMFactoryUtil.getInstance(this, "http://www.sharesite.example/");
		// 配置控制器
		shareController = umFactoryUtil.getController(); 
		//设置分享内容
		shareController.setShareContent("Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧.http://www.sharesite.example/"); 
		//设置分享图标
		shareController.setShareImage(null);
		// 配置微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent(); 
		// The WeChat and circle contents each get their own text, title, target link and app icon,
		// and both are attached to the share controller below.
		weixinContent.setShareContent("Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧");
		weixinContent.setTitle("Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧");
		weixinContent.setTargetUrl("http://www.sharesite.example/");
		weixinContent.setShareImage(new UMImage(this, R.drawable.icon));
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent("Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧");
		circleShareContent.setTitle("Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧");
		circleShareContent.setTargetUrl("http://www.sharesite.example/");
		circleShareContent.setShareImage(new UMImage(this, R.drawable.icon));
		
		shareController.setShareMedia(weixinContent);
		shareController.setShareMedia(circleShareContent);
		getInfo();
	}

	//初始化控件
	private void initView() {
		sinaSwitchButton = (SwitchButton) findViewById(R.id.sb_sina_switch);
		// All switches start checked, meaning unbound, until getInfo's callback unchecks the bound
		// ones.
		sinaSwitchButton.setChecked(true);

		tencentSwitchButton = (SwitchButton) findViewById(R.id.sb_tencent_weibo_login);
		tencentSwitchButton.setChecked(true);
		
		qzoneSwitchButton = (SwitchButton) findViewById(R.id.sb_qq_login);
		qzoneSwitchButton.setChecked(true);
		
		sinaNameTextView = (TextView) findViewById(R.id.tv_sina_name);
		tencentNameTextView = (TextView) findViewById(R.id.tv_tencent_weibo_name);
		qzoneNameTextView = (TextView) findViewById(R.id.tv_qzone_name);
	}

	//按钮点击事件监听
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking the switch of an unbound platform starts a login, and checking the switch
			// of a bound platform starts an unbind. The flags stop a change the code makes itself,
			// such as onCancel re-checking a switch, from sending a second request.
			int id = buttonView.getId();
			switch (id) {
			case R.id.sb_sina_switch:
				if (!isChecked) {
					if (!isSinaLogined) {
						login(SHARE_MEDIA.SINA,sinaSwitchButton);
					}
				} else {
					if (isSinaLogined) {
						loginOut(SHARE_MEDIA.SINA);
					}
				}
				break;
			case R.id.sb_tencent_weibo_login:
				if (!isChecked) {
					if (!tencentWeiboLoined) {
						login(SHARE_MEDIA.TENCENT,tencentSwitchButton);
					}
				} else {
					if (tencentWeiboLoined) {
						loginOut(SHARE_MEDIA.TENCENT);
					}
				}
				break;
			case R.id.sb_qq_login:
				if (!isChecked) {
					if (!qzoneLogined) {
						login(SHARE_MEDIA.QZONE,qzoneSwitchButton);
					}
				} else {
					if (qzoneLogined) {
						loginOut(SHARE_MEDIA.QZONE);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts OAuth for the platform on the login controller. The switch is passed in so a
	 * cancelled authorization can turn it back on. On success, getInfo runs again to refresh the
	 * flags and the label instead of setting them here.
	 */
	private void login(final SHARE_MEDIA share_media, final SwitchButton switchButton) {
		controller.doOauthVerify(this, share_media,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						showToast("授权出错,请重试");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						showToast("登录成功");
						getInfo();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						showToast("授权取消");
						// Re-checking restores the unbound look; the listener sees isChecked true
						// while the flag is still false, so no unbind is sent.
						switchButton.setChecked(true);
					}
				});
	}
	
	/**
	 * Removes the platform's authorization. The user has already turned the switch on, so only the
	 * label and the flag change here.
	 */
	private void loginOut(final SHARE_MEDIA share_media) {
		controller.deleteOauth(this, share_media,new SocializeListeners.SocializeClientListener() {
		@Override
		public void onStart() {}
		@Override
		public void onComplete(int status, SocializeEntity entity) {
			// Only status 200 counts as unbound; any other status changes nothing here.
			if (status == 200) {
				if (share_media == SHARE_MEDIA.SINA) {
					sinaNameTextView.setText("");
					isSinaLogined = false;
				} else if (share_media == SHARE_MEDIA.QZONE) {
					qzoneNameTextView.setText("");
					qzoneLogined = false;
				} else if (share_media == SHARE_MEDIA.TENCENT) {
					tencentNameTextView.setText("");
					tencentWeiboLoined = false;
				}
			}
		}
		});
	}
	
	//获取绑定的信息
	private void getInfo() {
		// Fetches the accounts bound through the login controller; each bound platform then gets a
		// second request for its profile to fill its name label.
		controller.getUserInfo(this, new SocializeListeners.FetchUserListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeUser users) {
				// A null user leaves every switch checked and every flag false, but the listeners
				// are still attached below.
				if (users != null) {
					List<SnsAccount> accountInfo = users.mAccounts;
					for (final SnsAccount item : accountInfo) {
						// Each branch maps one platform string from the account list to its
						// SHARE_MEDIA value, switch, flag and label.
						if ("sina".equals(item.getPlatform())) {
							sinaSwitchButton.setChecked(false);
							isSinaLogined = true;
							controller.getPlatformInfo(
									ShareAccountSetActivity.this, 
									SHARE_MEDIA.SINA, 
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {}
										@Override
										public void onComplete(int status, Map<String, Object> info) {
											// Only a non-null "screen_name" entry is shown;
											// otherwise the label keeps its current text.
											if (info != null) {
												Object object = info.get("screen_name");
												if (object != null) {
													String sinaName = info.get("screen_name").toString();
													sinaNameTextView.setText(sinaName);
												}
											}
										}
							});
						} else if ("tencent".equals(item.getPlatform())) {
							tencentSwitchButton.setChecked(false);
							tencentWeiboLoined = true;
							controller.getPlatformInfo(
									ShareAccountSetActivity.this, 
									SHARE_MEDIA.TENCENT, 
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {}
										@Override
										public void onComplete(int status, Map<String, Object> info) {
											if (info != null && info.get("screen_name") != null) {
												String tencentName = info.get("screen_name").toString();
												tencentNameTextView.setText(tencentName);
											}
										}
							});
							
						} else if ("qzone".equals(item.getPlatform())) {
							qzoneSwitchButton.setChecked(false);
							qzoneLogined = true;
							controller.getPlatformInfo(
									ShareAccountSetActivity.this, 
									SHARE_MEDIA.QZONE, 
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {}
										@Override
										public void onComplete(int status, Map<String, Object> info) {
											if (info != null && info.get("screen_name") != null) {
												String qzoneName = info.get("screen_name").toString();
												qzoneNameTextView.setText(qzoneName);
											}
										}
							});
						}
					}
				}
				// 等登陆状态加载完毕
				sinaSwitchButton
						.setOnCheckedChangeListener(onCheckedChangeListener);
				// Attaching here, after the loop has set the switches, means those setChecked
				// calls reach no listener. getInfo also runs after each successful login, so the
				// same listener is set again then.
				tencentSwitchButton
						.setOnCheckedChangeListener(onCheckedChangeListener);
				qzoneSwitchButton
						.setOnCheckedChangeListener(onCheckedChangeListener);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Authorization that goes through SSO comes back as an activity result; the request code
		// picks the SDK handler that completes it, and a code with no handler is ignored.
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
