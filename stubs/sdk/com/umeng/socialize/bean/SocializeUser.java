/*
 * Stand-in for UMeng social's SocializeUser: the accounts signed in.
 */
package com.umeng.socialize.bean;

import java.util.List;

public class SocializeUser {
	public List<SnsAccount> mAccounts;

	public SocializeUser(List<SnsAccount> accounts) {
		mAccounts = accounts;
	}
}
