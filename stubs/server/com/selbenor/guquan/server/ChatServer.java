/*
 * Part of the stand-in backend (see StandInServer): the chat server, Apache Vysper on the port the app's
 * XmppConstant names, with TLS from the keystore chat.jks beside the seed, and an account per registered user.
 */
package com.selbenor.guquan.server;

import com.selbenor.guquan.asmack.XmppConstant;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;

import java.io.File;

public class ChatServer {
	private final String domain = XmppConstant.HOST;
	private AccountManagement accounts;

	void start() throws Exception {
		StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		XMPPServer server = new XMPPServer(domain);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(XmppConstant.PORT);
		server.addEndpoint(endpoint);
		server.setStorageProviderRegistry(registry);
		server.setTLSCertificateInfo(new File("stubs/server/chat.jks"), "guquan");
		server.start();
	}

	/** The user's account, or a new password for it. */
	void addAccount(String uid, String password) {
		try {
			accounts.addUser(EntityImpl.parseUnchecked(uid + "@" + domain), password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
