package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.ChatService;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.base.ThirdActivityGroupTab;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppBase {

	/** Job 5: log in on the Mine tab with phone and password; a wrong password keeps the login page. */
	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Map<String, Object> user = server.createUser("13800000001", "secret1", "老张");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThirdActivityGroupTab mine = (ThirdActivityGroupTab) tab(main, "我的");
		MineLoginActivity login = (MineLoginActivity) mine.getLocalActivityManager().getCurrentActivity();

		type(login, R.id.et_phone_num, "13800000001");
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserUtil.getMySession(app));
		assertSame(login, mine.getLocalActivityManager().getCurrentActivity());

		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		assertNotEquals("", UserUtil.getMySession(app));
		assertTrue(mine.getLocalActivityManager().getCurrentActivity() instanceof MineAfterLoginActivity);
		assertTrue(texts(main.getWindow().getDecorView()).contains("老张"));

		CommonConnnection chat = CommonConnnection.getInstance();
		for (int i = 0; i < 100 && !chat.isAuthenticated(); i++) {
			Thread.sleep(100);
		}
		assertEquals(user.get("u_id"), chat.getUser().split("@")[0]);
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
