/*
 * Host and port of the XMPP server; 5222 is the standard XMPP client port.
 */
package com.selbenor.guquan.asmack;

public class XmppConstant {
 	public static final String HOST = "im-server.example";//远程主机
 	public static final int PORT = 5222;//远程端口
}
