/*
 * Logs in to the XMPP server on a background thread through the shared CommonConnnection, and
 * closes a given connection. login connects when needed, enables PLAIN SASL, logs in, sends
 * available presence and then calls the ConnnectRsult callback. The callback carries no outcome,
 * so callers must check the connection state themselves.
 */
package com.selbenor.guquan.asmack;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 与服务器连接等操作
 */
public class XmppHelper {
	private static CommonConnnection commonConnnection = null;
	public abstract class ConnnectRsult{
		public abstract void getResult ();
	}

	static {
		try {
			commonConnnection = CommonConnnection.getInstance();
			// Loading this class runs Smack's static setup, which enables automatic reconnection.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");// 开启重连
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 登陆服务器
	 * @param userinfo 用户名和密码
	 * @param connnectRsult 结果回调
	 */
	public static void login(final String [] userinfo, final ConnnectRsult connnectRsult) {
		// The callback runs on this worker thread, not on the caller's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (!commonConnnection.isConnected() && !commonConnnection.isAuthenticated() && commonConnnection != null) {
						commonConnnection.connect();
					}
				} catch (XMPPException e1) {
					e1.printStackTrace();
					connnectRsult.getResult();
				}
				if (commonConnnection.isConnected()) {
					// Priority 0 puts PLAIN first.
					SASLAuthentication.supportSASLMechanism("PLAIN", 0);//支持SASL 
			        try {
			        	// If the connection is already authenticated, login is skipped but the
			        	// callback still runs.
			        	if (!commonConnnection.isAuthenticated()) { //判断是否有登陆
			        		commonConnnection.login(userinfo[0], userinfo[1]);
			    			Presence presence = new Presence(Presence.Type.available);
			    			commonConnnection.sendPacket(presence);
			    			connnectRsult.getResult();
			        	} else {
			        		connnectRsult.getResult();
			        	}
					} catch (XMPPException e) {
						e.printStackTrace();
						connnectRsult.getResult();
					}
				}
			}
		}).start();
	}
	/*
	 * 断开连接
	 */
	public static void disconnect(XMPPConnection xmppConnection){
		// A null or already closed connection is left alone.
		if (xmppConnection != null && xmppConnection.isConnected()) {
			xmppConnection.disconnect();
		}
	}
}
