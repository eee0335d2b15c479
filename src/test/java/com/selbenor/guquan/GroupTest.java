/*
 * Exercises the forum groups (圈子) under Robolectric: browsing by category, following shared invite
 * links, joining and leaving, searching, thread and member listings, and a user's joined and
 * managed groups. Each test seeds users, memberships and threads into server.store, starts
 * MainActivity, navigates by clicking, and checks both the screens and the stored forum_member
 * rows. Membership rows carry jf_status, which the tests set to 1 for a member and 2 for one
 * waiting for review, shown as 审核中. Being logged in puts a 我的圈子 tab in front of the four
 * categories, which shifts every category's page index by one. follow() and inviteScheme() work
 * together: the link scheme is read from SplashActivity's source, so the test links match whatever
 * scheme the splash accepts.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.MySharedPreference;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupTest extends ForumBase {

	/** The category bar, "我的圈子" first when logged in; a category's page; a group opens. */
	@Test
	public void browseGroupsByCategory() {
		// The logged-in user's membership in 1006 makes 我的圈子 the first tab, so page 0 lists 民国银元
		// rather than a category's groups.
		Map<String, Object> user = logIn("13900000020", "pw", "老周");
		join(user, "1006", "1");
		GroupIndexActivity index = forumTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("我的圈子\n古钱\n机制币\n纸币\n现代币\n", texts(index.findViewById(R.id.ll_group_category)));
		assertEquals("民国银元", title(page(index, 0), 0));

		clickText(index, "纸币");
		// With 我的圈子 in front, 纸币 is the fourth tab and the pager moves to index 3; without a
		// session it would be index 2.
		assertEquals(3, ((ViewPager) index.findViewById(R.id.vp_group_items)).getCurrentItem());
		ListView paper = page(index, 3);
		assertEquals(2, paper.getAdapter().getCount());
		assertEquals("人民币收藏", title(paper, 0));
		// Paper money holds two groups; position 1 starts the group screen with a serialized Group
		// extra.
		paper.performItemClick(null, 1, 1);
		Group group = (Group) shadowOf(index).getNextStartedActivity().getSerializableExtra("group");
		assertEquals("民国纸币", group.getF_title());
	}

	/** The splash's searchforum, viewitem and viewthread links open the group, the item, the thread. */
	@Test
	public void openSharedInviteLinks() throws Exception {
		// The preference key is written as the app spells it; with it set, follow() expects the
		// splash to go on into MainActivity.
		new MySharedPreference(app).setKeyBoolean("share_prefrence_to_lead", true);
		// Status 2 is a membership under review, which is why the group header below shows 审核中.
		join(logIn("13900000003", "pw", "老邓"), "1004", "2");
		// The Chinese title is URI-encoded in the link; the group is checked by its f_id, 1004.
		Intent group = follow("searchforum?f_id=1004&f_title=" + Uri.encode("花钱与压胜钱"));
		assertEquals(GroupDetailActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("1004", ((Group) group.getSerializableExtra("group")).getF_id());
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, group).setup().get();
		// Row 0 of the post list is the group header, holding the title and the user's membership
		// state.
		String header = texts(row(list(detail, R.id.iv_forum_post_list), 0));
		assertTrue(header.contains("花钱与压胜钱") && header.contains("审核中"));

		Intent item = follow("viewitem?i_id=77&i_title=" + Uri.encode("咸丰重宝"));
		assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("77", ((Item) item.getSerializableExtra("item")).getI_id());

		// A thread link passes ft_id and the title as plain string extras, not as a bean like the
		// group and item links.
		Intent thread = follow("viewthread?ft_id=88&ft_title=" + Uri.encode("请教版别"));
		assertEquals(GroupThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("88", thread.getStringExtra("ft_id"));
		assertEquals("请教版别", thread.getStringExtra("title"));
	}

	/** Join a group; one that verifies members takes a reason and waits for review; leave again. */
	@Test
	public void joinAndLeaveGroup() {
		Map<String, Object> user = logIn("13900000021", "pw", "老吴");
		GroupIndexActivity index = forumTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Logged in but with no memberships, 我的圈子 is still page 0, so page 1 is 古钱, whose rows 0
		// and 2 are groups 1001 and 1003.
		ListView coins = page(index, 1);
		// An open group is joined at once: the button turns selected and the stored row has status
		// 1.
		care(coins, 0);
		assertTrue(row(coins, 0).findViewById(R.id.btn_care).isSelected());
		assertEquals("1", member(user, "1001").get("jf_status"));

		care(coins, 2);
		// Group 1003 verifies members, so the tap opens the reason dialog on the page instead of
		// joining.
		View alert = pageView(index, 1).findViewById(R.id.rl_alert_join_forum);
		assertEquals(View.VISIBLE, alert.getVisibility());
		((TextView) alert.findViewById(R.id.et_join_reason)).setText("收藏清钱十年");
		alert.findViewById(R.id.btn_join_forum_ensure).performClick();
		// idle() runs the work queued by the ensure tap before the stored row is read.
		idle();
		assertEquals("2", member(user, "1003").get("jf_status"));
		assertEquals("收藏清钱十年", member(user, "1003").get("jf_content"));
		// A pending member's button shows the verify icon as its background rather than the
		// selected state.
		assertEquals(R.drawable.forum_verify_icon, shadowOf(row(coins, 2).findViewById(R.id.btn_care).getBackground()).getCreatedFromResId());

		// A second tap on a joined group leaves it and removes its forum_member row.
		care(coins, 0);
		assertFalse(row(coins, 0).findViewById(R.id.btn_care).isSelected());
		assertNull(member(user, "1001"));
	}

	/** A care tap without a session asks to log in and sends nothing. */
	@Test
	public void joinNeedsLogin() {
		GroupIndexActivity index = forumTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Without a session there is no 我的圈子 tab, so page 0 is 古钱.
		assertEquals("古钱\n机制币\n纸币\n现代币\n", texts(index.findViewById(R.id.ll_group_category)));
		care(page(index, 0), 0);
		assertEquals("您还未登录，现在登录吗?", alert());
		// Nothing was sent, so no membership row exists at all.
		assertTrue(server.store.table("forum_member").isEmpty());
	}

	/** The search screen finds groups by name, joins one, and comes back; no match says so. */
	@Test
	public void searchGroups() {
		Map<String, Object> user = logIn("13900000022", "pw", "老郑");
		GroupSearchActivity search = searchScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
		type(search, R.id.et_search, "银元");
		clickText(search, "搜索圈子");
		GroupSearchResultActivity result = next(search, GroupSearchResultActivity.class);
		ListView list = list(result, R.id.prl_forum);
		// Of the seeded groups only 民国银元 (1006) matches 银元.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("民国银元", title(list, 0));
		care(list, 0);
		assertEquals("1", member(user, "1006").get("jf_status"));
		click(result, R.id.btn_back);
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

		type(search, R.id.et_search, "金币");
		clickText(search, "搜索圈子");
		// With no match the result list holds a single row with the notice, so row 0 is that
		// message.
		assertEquals("没有找到相关结果\n", texts(row(list(next(search, GroupSearchResultActivity.class), R.id.prl_forum), 0)));
	}

	/** The search screen's category list: a group cell opens the group, "more" the whole category. */
	@Test
	public void browseCategoryList() {
		GroupSearchActivity search = searchScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(search, "按分类浏览圈子");
		GroupCategoryActivity categories = next(search, GroupCategoryActivity.class);
		ListView list = list(categories, R.id.lv_forum_category_list);
		// Four categories, with no 我的圈子 here as no one is logged in.
		assertEquals(4, list.getAdapter().getCount());
		View coins = row(list, 0);
		assertEquals("古钱", ((TextView) coins.findViewById(R.id.tv_forum_category_name)).getText().toString());
		GridView grid = (GridView) coins.findViewById(R.id.gv_forum_lsit);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cells.append(texts(grid.getAdapter().getView(i, null, grid)));
		}
		// The 古钱 grid holds four groups and then a 更多 cell, so position 4 is 更多.
		assertEquals("先秦刀布\n两宋钱币\n清代制钱\n花钱与压胜钱\n更多\n", cells.toString());
		grid.performItemClick(null, 1, 1);
		assertEquals("两宋钱币", ((Group) shadowOf(categories).getNextStartedActivity().getSerializableExtra("group")).getF_title());

		grid.performItemClick(null, 4, 4);
		GroupSearchResultActivity more = next(categories, GroupSearchResultActivity.class);
		assertEquals("古钱", ((TextView) more.findViewById(R.id.tv_group_category_name)).getText().toString());
		// 更多 lists the whole category, five groups where the grid showed four.
		assertEquals(5, list(more, R.id.prl_forum).getAdapter().getCount());
	}

	/** A group's page lists its threads newest first, by latest reply, and the essence ones. */
	@Test
	public void groupThreadsInThreeOrders() {
		Map<String, Object> author = server.createUser("13900000124", "pw", "老冯");
		long now = System.currentTimeMillis() / 1000;
		// Times are seconds before now: created 300, 200 and 100 seconds ago, with 咸丰重宝 last
		// replied 10 seconds ago and marked essence.
		thread(author, "1001", "咸丰重宝", now - 300, now - 10).put("ft_is_good", "1");
		thread(author, "1001", "开元通宝", now - 200, now - 200);
		thread(author, "1001", "五铢", now - 100, now - 100);
		// Without a session page 0 row 0 is 古钱's first group, 先秦刀布.
		GroupDetailActivity detail = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 0, 0);
		assertTrue(texts(row(list(detail, R.id.iv_forum_post_list), 0)).contains("先秦刀布"));
		// Newest first orders by creation: 五铢 (now-100), 开元通宝 (now-200), 咸丰重宝 (now-300).
		assertEquals("[五铢, 开元通宝, 咸丰重宝]", threads(detail));
		click(detail, R.id.btn_alert_sort);
		click(detail, R.id.btn_lastest_reply);
		// By latest reply 咸丰重宝 (now-10) leads, then 五铢 (now-100), then 开元通宝 (now-200).
		assertEquals("[咸丰重宝, 五铢, 开元通宝]", threads(detail));
		click(detail, R.id.btn_alert_sort);
		click(detail, R.id.btn_good);
		// The essence order keeps only the thread marked ft_is_good.
		assertEquals("[咸丰重宝]", threads(detail));
	}

	/** A group's members, most active, first joined and last joined; one opens his home page. */
	@Test
	public void groupMembersInThreeOrders() {
		String[] names = { "老一", "老二", "老三", "老四" };
		String[] posts = { "1", "5", "3", "9" };
		for (int i = 0; i < names.length; i++) {
			// Phones run from 13900000250 to 13900000253, joined in that order; the first three
			// have status 1, 老四 status 2, with post counts 1, 5, 3, 9.
			join(server.createUser("1390000025" + i, "pw", names[i]), "1001", i < 3 ? "1" : "2").put("jf_comment_count", posts[i]);
		}
		GroupDetailActivity detail = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 0, 0);
		row(list(detail, R.id.iv_forum_post_list), 0).findViewById(R.id.btn_member).performClick();
		GroupMemberActivity members = next(detail, GroupMemberActivity.class);
		// 老四 is pending and is not listed despite the most posts; the rest sort by count 5, 3, 1.
		assertEquals("老二老三老一", nicknames(members));
		click(members, R.id.btn_oldest_join);
		assertEquals("老一老二老三", nicknames(members));
		click(members, R.id.btn_lastest);
		assertEquals("老三老二老一", nicknames(members));
		// Row 0 in the last-joined order is 老三, whose u_id the home page intent must carry.
		list(members, R.id.iv_member_list).performItemClick(null, 0, 0);
		Intent home = shadowOf(members).getNextStartedActivity();
		assertEquals(OtherUserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(server.store.find("user", "u_nickname", "老三").get("u_id"), home.getStringExtra("u_id"));
	}

	/** My joined groups: select all and leave them; another user's list is read only. */
	@Test
	public void myJoinedGroups() {
		Map<String, Object> user = logIn("13900000032", "pw", "老陈");
		join(user, "1001", "1");
		join(user, "1006", "1");
		join(user, "1003", "2");
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "加入的圈子");
		UserJoinGroupActivity joined = next(mine, UserJoinGroupActivity.class);
		ListView list = list(joined, R.id.lv_group_list);
		// The 1003 membership is under review, so only 1001 and 1006 are listed, 先秦刀布 first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("先秦刀布", title(list, 0));
		clickText(joined, "编辑");
		clickText(joined, "全选");
		click(joined, R.id.btn_user_joined_forum_delete);
		// Deleting all listed groups leaves only the pending 1003 row in forum_member.
		assertEquals(1, server.store.table("forum_member").size());
		assertEquals("您还没加入任何圈子\n", texts(row(list, 0)));

		Map<String, Object> other = server.createUser("13900000132", "pw", "老褚");
		join(other, "1008", "1");
		// Another user's home page is opened directly with that user's u_id extra.
		Intent his = new Intent(app, OtherUserHomePageActivity.class).putExtra("u_id", (String) other.get("u_id"));
		OtherUserHomePageActivity home = Robolectric.buildActivity(OtherUserHomePageActivity.class, his).setup().get();
		clickText(home, "加入的圈子");
		UserJoinGroupActivity hers = next(home, UserJoinGroupActivity.class);
		assertEquals("人民币收藏", title(list(hers, R.id.lv_group_list), 0));
		assertTrue(texts(hers.findViewById(R.id.rl_title_layout)).startsWith("返回\n他加入的圈子\n"));
		// On someone else's list the title reads 他加入的圈子 and select-all is gone, so it cannot be
		// edited.
		assertEquals(View.GONE, hers.findViewById(R.id.btn_select_all).getVisibility());
	}

	/** The groups I manage, from the Mine tab; one opens with me as its moderator. */
	@Test
	public void groupsIManage() {
		Map<String, Object> user = logIn("13900000033", "pw", "老蒋");
		// The user's id follows another in the comma list, so the match must look past the first
		// entry.
		server.store.find("forum", "f_id", "1009").put("f_moderator_ids", "5," + user.get("u_id"));
		// One group counts through f_moderator_ids (1009), one through jf_is_moderator (1002); the
		// plain 1001 membership is not expected in the list.
		join(user, "1002", "1").put("jf_is_moderator", "1");
		join(user, "1001", "1");
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "我管理的圈子");
		ManageGroupActivity managed = next(mine, ManageGroupActivity.class);
		ListView list = list(managed, R.id.lv_article_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("两宋钱币", title(list, 0));
		list.performItemClick(null, 1, 1);
		GroupDetailActivity detail = next(managed, GroupDetailActivity.class);
		View header = row(list(detail, R.id.iv_forum_post_list), 0);
		assertTrue(texts(header).contains("民国纸币"));
		// Opened from the managed list, the header shows the moderator badge.
		assertEquals(View.VISIBLE, header.findViewById(R.id.btn_is_moderator).getVisibility());
	}

	/** A browser's VIEW of the invite link resolves to the splash, which leads into MainActivity; answers what the forum tab opens. */
	private Intent follow(String link) throws Exception {
		// The link is sent as a browsable ACTION_VIEW intent, as a browser would send it, and the
		// package manager must resolve it to SplashActivity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(inviteScheme() + "://" + link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
		// setClassName makes the intent explicit to the resolved splash before it is started.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view.setClassName(app, target.activityInfo.name)).setup().get();
		// Two seconds of looper time pass before MainActivity is expected to have been started.
		idleFor(2000);
		MainActivity main = next(splash, MainActivity.class);
		// The forum tab must be current; the intent it started next is handed back to the caller.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof GroupIndexActivity);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The scheme of the site's invite links, as the splash screen reads it. */
	private static String inviteScheme() throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		String splash = new String(Files.readAllBytes(Paths.get("src/main/java/com/selbenor/guquan/SplashActivity.java")), "UTF-8");
		// The first getScheme().equals("...") literal found in the splash source is taken as the
		// scheme.
		Matcher scheme = Pattern.compile("getScheme\\(\\)\\.equals\\(\"(\\w+)\"\\)").matcher(splash);
		assertTrue(scheme.find());
		return scheme.group(1);
	}

	/**
	 * Joins every row's nickname in displayed order with no separator, so an order compares as one
	 * string.
	 */
	private static String nicknames(GroupMemberActivity members) {
		ListView list = list(members, R.id.iv_member_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((TextView) row(list, i).findViewById(R.id.tv_user_nickname)).getText());
		}
		return names.toString();
	}
}
