/*
 * Drives the account screens end to end against the test server: each test builds the main screen
 * with Robolectric, reaches the Mine tab's login page, types into fields and taps buttons through
 * the AppBase helpers, then checks toasts, alerts, the saved session and the server's store. Every
 * screen a tap starts is built from its recorded intent by next, so each next call must follow the
 * tap that started that screen. In each flow the wrong input is tried first and must leave the
 * user where they are before the right input moves on.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.ChatService;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.base.ThirdActivityGroupTab;
import com.selbenor.guquan.server.Store;
import com.selbenor.guquan.util.MySharedPreference;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppBase {

	/** Log in on the Mine tab with phone and password; a wrong password keeps the login page. */
	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		// The returned map is the user's row; the test reads it again after the login to see the
		// device id the login wrote into it.
		Map<String, Object> user = server.createUser("13800000001", "secret1", "老张");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThirdActivityGroupTab mine = (ThirdActivityGroupTab) tab(main, "我的");
		// With no session, the page the Mine tab's activity group shows first is the login page.
		MineLoginActivity login = (MineLoginActivity) mine.getLocalActivityManager().getCurrentActivity();

		type(login, R.id.et_phone_num, "13800000001");
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		// A wrong password must give this toast and no session.
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserUtil.getMySession(app));
		// assertSame proves the group kept the very same login page rather than showing another
		// one.
		assertSame(login, mine.getLocalActivityManager().getCurrentActivity());

		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		assertNotEquals("", UserUtil.getMySession(app));
		// A right password makes the Mine tab's group replace the login page with the logged-in
		// page.
		assertTrue(mine.getLocalActivityManager().getCurrentActivity() instanceof MineAfterLoginActivity);
		// texts walks the whole window, so the nickname only has to be visible somewhere on the
		// screen.
		assertTrue(texts(main.getWindow().getDecorView()).contains("老张"));
		// This id is the one setUpPhone gives the telephony shadow, so the login must have sent it
		// and the server stored it in the user's row.
		assertEquals("860000000000001", user.get("u_device_id"));

		// The chat login ends on another thread, so the test polls at most 100 times, 100 ms
		// apart, about ten seconds; after that the loop ends either way and the assert below
		// decides.
		CommonConnnection chat = CommonConnnection.getInstance();
		for (int i = 0; i < 100 && !chat.isAuthenticated(); i++) {
			Thread.sleep(100);
		}
		// The part of the chat user name before the '@' must be the server's u_id.
		assertEquals(user.get("u_id"), chat.getUser().split("@")[0]);
		// getNextStartedService takes the first service started and removes it from the queue, and
		// that service must be the chat service.
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Log in with a Sina Weibo account: none signed in first, then a new user on first use. */
	@Test
	public void logInWithSnsAccount() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity login = mine(main);
		clickText(login, "新浪微博");
		// UMServiceFactory.reset in the @Before leaves no account signed in, so tapping the button
		// reports a cancelled authorization and makes no session.
		assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserUtil.getMySession(app));

		Bundle account = new Bundle();
		account.putString("uid", "sina-42");
		account.putString("screen_name", "微博泉友");
		// After this call the next Sina authorization answers with these uid and screen_name
		// values.
		UMServiceFactory.signIn(SHARE_MEDIA.SINA, account);
		clickText(login, "新浪微博");
		assertNotEquals("", UserUtil.getMySession(app));
		// The first use makes a new user whose nickname is the screen name and whose u_sns_sina
		// holds the uid.
		assertEquals("sina-42", server.store.find("user", "u_nickname", "微博泉友").get("u_sns_sina"));
		assertTrue(texts(main.getWindow().getDecorView()).contains("微博泉友"));
		// An SNS login leaves the normal-login flag false, unlike AppBase.logIn, which sets it
		// true.
		assertFalse(new MySharedPreference(app).getKeyBoolean("share_preference_normal_login"));
	}

	/** Register by phone; a wrong number, a wrong code and two different passwords are refused. */
	@Test
	public void registerByPhone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity login = mine(main);
		clickText(login, "注册");
		VerifyPhoneNumberActivity verify = next(login, VerifyPhoneNumberActivity.class);
		// Seven digits are too short, so an alert refuses the number.
		type(verify, R.id.et_phone_num, "1390000");
		click(verify, R.id.btn_next_step);
		assertEquals("您输入的不是正确的手机号码", alert());
		type(verify, R.id.et_phone_num, "13900000002");
		click(verify, R.id.btn_next_step);
		// The number is now right, so the next check is the protocol, which must be accepted
		// before any code is sent.
		assertEquals("请先阅读并同意协议", alert());
		click(verify, R.id.btn_accept_protocol);
		click(verify, R.id.btn_next_step);

		VerifyCodeActivity code = next(verify, VerifyCodeActivity.class);
		// The code is picked so it can't match the one sent: if the server sent 111111 the test
		// types 222222, and any other code makes it type 111111.
		String first = server.store.lastCode("13900000002");
		type(code, R.id.et_verify_code, first.equals("111111") ? "222222" : "111111");
		click(code, R.id.btn_sure);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		click(code, R.id.btn_regain_verify_code);
		// The store was emptied before the test, so the outbox holds just the first code and the
		// one the regain button asked for.
		assertEquals(2, server.store.outbox.size());
		// lastCode gives the newest code, so only the regained code is used here.
		type(code, R.id.et_verify_code, server.store.lastCode("13900000002"));
		click(code, R.id.btn_sure);

		SetPasswordActivity password = next(code, SetPasswordActivity.class);
		type(password, R.id.et_new_password, "pass1");
		type(password, R.id.et_new_password_again, "pass2");
		click(password, R.id.btn_getbackpwd_ensure);
		// Different passwords are refused by an alert before anything is sent.
		assertEquals("两次输入密码不一致", alert());
		type(password, R.id.et_new_password_again, "pass1");
		click(password, R.id.btn_getbackpwd_ensure);
		// Matching passwords register the user, log them in and show the success screen.
		UserSuccessActivity success = next(password, UserSuccessActivity.class);
		assertNotEquals("", UserUtil.getMySession(app));
		assertEquals("13900000002", UserUtil.getMyUserProfile(app).getU_phone_num());

		click(success, R.id.btn_bottom_user_handle_success);
		EditUserInfoActivity edit = next(success, EditUserInfoActivity.class);
		click(edit, R.id.title_right_button);
		// The profile editor refuses to save without an avatar.
		assertEquals("请选择一个头像", alert());
	}

	/** Reset a forgotten password by phone, then log in with the new one. */
	@Test
	public void resetForgottenPassword() {
		// The number must be registered, or the forgotten-password flow stops at the toast checked
		// below.
		server.createUser("13900000003", "oldpass", "老李");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity login = mine(main);
		clickText(login, "忘记密码?");
		VerifyPhoneNumberActivity verify = next(login, VerifyPhoneNumberActivity.class);
		type(verify, R.id.et_phone_num, "13900000009");
		click(verify, R.id.btn_next_step);
		// An unregistered number gets this toast and no code.
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		// The same verify screen is reused with the registered number; a successful reset finishes
		// the set-password screen.
		assertTrue(verifyAndSetPassword(verify, "13900000003", "newpass").isFinishing());

		// Clearing the session logs the phone out, and a login screen is then built on its own
		// instead of through the tab.
		UserUtil.setMySession(app, "");
		MineLoginActivity again = Robolectric.buildActivity(MineLoginActivity.class).setup().get();
		type(again, R.id.et_phone_num, "13900000003");
		type(again, R.id.et_password, "oldpass");
		click(again, R.id.btn_login);
		// The old password must now fail and leave the session empty.
		assertEquals("", UserUtil.getMySession(app));
		type(again, R.id.et_password, "newpass");
		click(again, R.id.btn_login);
		assertNotEquals("", UserUtil.getMySession(app));
	}

	/** Bind a phone number to an account without one, from the address-book tab of find friends. */
	@Test
	public void bindPhoneNumber() {
		// An empty phone gives a logged-in account without a phone number, the case the bind flow
		// is for.
		Map<String, Object> user = logIn("", "x", "微博泉友");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity minePage = mine(main);
		clickText(minePage, "找朋友");
		FindFriendsActivity find = next(minePage, FindFriendsActivity.class);
		click(find, R.id.btn_bind_address_book);
		// peek leaves the intent in the queue, so next below can still build the verify screen;
		// the intent is kept to deliver the result to find friends.
		Intent bind = shadowOf(find).peekNextStartedActivityForResult().intent;
		VerifyPhoneNumberActivity verify = next(find, VerifyPhoneNumberActivity.class);
		SetPasswordActivity password = verifyAndSetPassword(verify, "13900000004", "bindpass");

		// the two screens between finish at once and forward the result to find friends
		shadowOf(find).receiveResult(bind, Activity.RESULT_OK, shadowOf(password).getResultIntent());
		// The server writes the bound number into the user's row and keeps the MD5 of the new
		// password under the user's u_id.
		assertEquals("13900000004", user.get("u_phone_num"));
		assertEquals(Store.md5("bindpass"), server.store.passwords.get(user.get("u_id")));
		// Once the result arrives, find friends shows the address-book button.
		assertNotNull(find.findViewById(R.id.btn_user_tele_book));
	}

	/** Change the password from my info; a wrong old password is refused. */
	@Test
	public void changePassword() {
		Map<String, Object> user = logIn("13900000005", "oldpass", "老王");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity minePage = mine(main);
		clickText(minePage, "我的资料");
		UserInfoActivity info = next(minePage, UserInfoActivity.class);
		// This user logged in with phone and password through logIn, and for that user the
		// password button must be visible.
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_pwd_edit).getVisibility());
		click(info, R.id.btn_pwd_edit);
		ModifyPasswordActivity modify = next(info, ModifyPasswordActivity.class);
		type(modify, R.id.et_old_password, "wrong");
		type(modify, R.id.et_new_password, "newpass");
		type(modify, R.id.et_new_password_again, "newpass");
		// The confirm button is found by its text, as it has no id used here.
		clickText(modify, "确定");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_old_password, "oldpass");
		clickText(modify, "确定");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change finishes the screen and stores the new password's MD5.
		assertTrue(modify.isFinishing());
		assertEquals(Store.md5("newpass"), server.store.passwords.get(user.get("u_id")));
	}

	/** The phone's verification with the code the server sent it, then the password, set twice. */
	private SetPasswordActivity verifyAndSetPassword(VerifyPhoneNumberActivity verify, String phone, String password) {
		type(verify, R.id.et_phone_num, phone);
		click(verify, R.id.btn_next_step);
		VerifyCodeActivity code = next(verify, VerifyCodeActivity.class);
		// The code is read from what the server sent to this phone, so it is always the right one.
		type(code, R.id.et_verify_code, server.store.lastCode(phone));
		click(code, R.id.btn_sure);
		SetPasswordActivity setPassword = next(code, SetPasswordActivity.class);
		type(setPassword, R.id.et_new_password, password);
		type(setPassword, R.id.et_new_password_again, password);
		click(setPassword, R.id.btn_getbackpwd_ensure);
		// The screen is returned so the caller can check it finished or read the result it set.
		return setPassword;
	}
}
