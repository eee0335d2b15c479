/*
 * Holds the single chat server connection, created lazily from XmppConstant.HOST and PORT. The
 * private constructor forces all code through getInstance.
 */
package com.selbenor.guquan.asmack;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 唯一的聊天服务器连接，服务名以服务器返回的为准
 */
public class CommonConnnection extends XMPPConnection {
	private static CommonConnnection commonConnnection;

	private CommonConnnection(ConnectionConfiguration config) {
		super(config);
	}

	/**
	 * synchronized so two threads cannot create two connections.
	 */
	public static synchronized CommonConnnection getInstance() {
		if (commonConnnection == null) {
			commonConnnection = new CommonConnnection(new ConnectionConfiguration(XmppConstant.HOST, XmppConstant.PORT));
		}
		return commonConnnection;
	}
}
