/*
 * Logs the stored user into the chat server through XmppHelper and passes its completion on to an
 * optional callback set with setConnnectRsult.
 */
package com.selbenor.guquan.asmack;

import android.content.Context;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.User;

/**
 * 用当前登录的用户登录聊天服务器，账号为u_id，密码为u_pwd
 */
public class XmppManager {
	private Context context;
	private ConnnectRsult connnectRsult;

	public XmppManager(Context context) {
		this.context = context;
	}

	public abstract class ConnnectRsult {
		public abstract void getResult();
	}

	public void setConnnectRsult(ConnnectRsult connnectRsult) {
		this.connnectRsult = connnectRsult;
	}

	/** 登录结束后回调connnectRsult */
	public void login() {
		User user = UserUtil.getMyUserProfile(context);
		// A profile must be stored, since getMyUserProfile returns null before login. An
		// XmppHelper instance is built only to own the inner callback class.
		XmppHelper.login(new String[] { user.getU_id(), user.getU_pwd() }, new XmppHelper().new ConnnectRsult() {
			@Override
			public void getResult() {
				if (connnectRsult != null) {
					connnectRsult.getResult();
				}
			}
		});
	}
}
