/*
 * Exercises the conversation list, the message center, the mention list and the Mine page's unread
 * tips. Chat history is written straight into the phone's messages database. Notices and mentions
 * are made by calling server actions as another user through as, so the server creates them as it
 * would for real posts. Tests then open the screens from the Mine page, check row text and unread
 * markers, and follow rows to their source screens. Finally they check the store's read flags and
 * what a delete removes.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selbenor.guquan.asmack.MessageDbHelper;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.Status;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.server.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Helpers such as thread, status, as, follow, circle, minePage, mine, tab, list and row are not
 * declared here and reach the tests through StatusBase.
 */
public class MessageTest extends StatusBase {

	/**
	 * The conversations of the phone's chat history, with each partner's name from the server; one opens
	 * its chat; edit and delete one; Home's 会话 button opens them too.
	 */
	@Test
	public void conversations() {
		Map<String, Object> me = logIn("13800000099", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		Map<String, Object> wang = server.createUser("13700000002", "pw", "老王");
		SQLiteDatabase db = MessageDbHelper.getInstance(app).getWritableDatabase();
		// Message times are stored in seconds, so the three messages are a few minutes apart.
		long now = System.currentTimeMillis() / 1000;
		// The first partner's one message is marked read, the second partner's incoming message is
		// unread, and my reply to that second partner is the newest.
		chat(db, wang, me, "在吗", 1, now - 300);
		chat(db, li, me, "你好", 0, now - 200);
		chat(db, me, li, "你好啊", 1, now - 100);
		Activity mine = minePage();
		clickText(mine, "会话");
		FriendNewsActivity news = next(mine, FriendNewsActivity.class);
		ListView list = list(news, R.id.lv_friends_news_list);
		// Three messages make two rows, one per partner, with the most recent partner first.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("老李\n你好\n"));
		// The badge counts only the unread incoming message.
		assertEquals("1", text(row(list, 0), R.id.btn_not_read_tip));
		assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("老王\n在吗\n"));

		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(news).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is started with a serialized User built from the server's data, not from the
		// name stored with the messages.
		User partner = (User) chat.getSerializableExtra("user");
		assertEquals(li.get("u_id"), partner.getU_id());
		assertEquals("老李", partner.getU_nickname());

		clickText(news, "编辑");
		row(list, 0).findViewById(R.id.btn_select_check).performClick();
		click(news, R.id.btn_user_joined_forum_delete);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("老王\n"));
		// Deleting a conversation removes its messages in both directions from the database.
		assertEquals(0, db.rawQuery("select * from messages where uid=? or to_u_id=?",
				new String[] { (String) li.get("u_id"), (String) li.get("u_id") }).getCount());

		// The Home tab's conversation button opens the same list.
		HomeActivity home = (HomeActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "首页");
		clickText(home, "会话");
		next(home, FriendNewsActivity.class);
	}

	/**
	 * The message center: the system messages' row and the notices of a reply to my thread and a comment on
	 * my item, each opening its source and read then; the sender's home page; edit and delete.
	 */
	@Test
	public void messageCenter() throws Exception {
		Map<String, Object> me = logIn("13800000100", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(me, "1001", "我的刀币", now, now);
		Map<String, Object> item = item(me, "我的银元");
		as(li, "Group/addComment", "ft_id", (String) thread.get("ft_id"), "content", "好帖");
		as(li, "Item/addItemComment", "i_id", (String) item.get("i_id"), "content", "好藏品");
		// A reply to my own thread makes no notice, so only two notices follow the system row.
		as(me, "Group/addComment", "ft_id", (String) thread.get("ft_id"), "content", "自己回复自己");
		Activity mine = minePage();
		clickText(mine, "系统消息");
		AllSystemMessageActivity center = next(mine, AllSystemMessageActivity.class);
		ListView list = list(center, R.id.lv_friends_news_list);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("系统消息\n"));
		assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("老李\n评论了你的藏品：我的银元\n"));
		assertTrue(texts(row(list, 2)), texts(row(list, 2)).contains("老李\n回复了你的帖子：我的刀币\n"));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.btn_not_read_tip).getVisibility());

		// Row 2 is the older notice, the reply to my thread.
		list.performItemClick(null, 2, 2);
		IntentForResult toThread = shadowOf(center).peekNextStartedActivityForResult();
		GroupThreadDetailActivity detail = next(center, GroupThreadDetailActivity.class);
		assertEquals(thread.get("ft_id"), detail.getIntent().getStringExtra("ft_id"));
		// A notice is found by its sm_reply_id, which holds the thread's id.
		Map<String, Object> notice = server.store.find("all_system_message", "sm_reply_id", thread.get("ft_id"));
		assertEquals("1", notice.get("sm_read"));
		click(detail, R.id.btn_back);
		// Handing the thread screen's result back is what clears the row's unread marker.
		shadowOf(center).receiveResult(toThread.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.btn_not_read_tip).getVisibility());

		list.performItemClick(null, 1, 1);
		ItemDetailActivity itemPage = next(center, ItemDetailActivity.class);
		assertEquals(item.get("i_id"), ((Item) itemPage.getIntent().getSerializableExtra("item")).getI_id());
		assertEquals("1", server.store.find("all_system_message", "sm_reply_id", item.get("i_id")).get("sm_read"));
		// Row 0 is the system messages row and opens their own list.
		list.performItemClick(null, 0, 0);
		next(center, SystemMessageActivity.class);
		// The sender's avatar on a notice opens the sender's home page.
		row(list, 1).findViewById(R.id.iv_user_avatar).performClick();
		assertEquals(li.get("u_id"), next(center, OtherUserHomePageActivity.class).getIntent().getStringExtra("u_id"));

		clickText(center, "编辑");
		row(list, 2).findViewById(R.id.btn_select_check).performClick();
		click(center, R.id.btn_user_joined_forum_delete);
		assertEquals(2, list.getAdapter().getCount());
		// Deleting a notice removes its row from the store.
		assertEquals(null, server.store.find("all_system_message", "sm_id", notice.get("sm_id")));
	}

	/** The message center shows 20 rows a page and loads the next as the list is scrolled to its end. */
	@Test
	public void messageCenterPages() throws Exception {
		Map<String, Object> me = logIn("13800000101", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(me, "1001", "我的刀币", now, now);
		// Twenty replies by another user make twenty notices.
		for (int i = 1; i <= 20; i++) {
			as(li, "Group/addComment", "ft_id", (String) thread.get("ft_id"), "content", "回复" + i);
		}
		Activity mine = minePage();
		clickText(mine, "系统消息");
		ListView list = list(next(mine, AllSystemMessageActivity.class), R.id.lv_friends_news_list);
		// The first load holds 20 rows.
		assertEquals(20, list.getAdapter().getCount());
		ExploreTest.scrollToEnd(list);
		// Scrolling to the end loads the next page, which here brings one more row.
		assertEquals(21, list.getAdapter().getCount());
	}

	/**
	 * The posts that mention me, in a thread reply, an item comment and a status, newest first; each opens its
	 * source and is read then; reply to one; edit and delete; reply to a status comment's mention.
	 */
	@Test
	public void mentions() throws Exception {
		Map<String, Object> me = logIn("13800000102", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(li, "1001", "老李的帖子", now, now);
		Map<String, Object> item = item(li, "老李的银元");
		as(li, "Group/addComment", "ft_id", (String) thread.get("ft_id"), "content", "@我 帖子里看看");
		as(li, "Item/addItemComment", "i_id", (String) item.get("i_id"), "content", "@我 藏品看看");
		// Three mentions in three kinds of post, created in this order.
		as(li, "UserAssist/addStatus", "content", "@我 动态看看");
		MentionListActivity mentions = mentionList();
		ListView list = list(mentions, R.id.lv_attention_list);
		assertEquals(3, list.getAdapter().getCount());
		// Rows run newest first, so the status mention leads and the thread reply mention is last.
		String[] from = { "来自状态", "来自藏品评论", "来自帖子评论" };
		String[] said = { "@我 动态看看", "@我 藏品看看", "@我 帖子里看看" };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(from[i], text(row, R.id.tv_from));
			assertEquals(said[i], text(row, R.id.tv_content));
			assertEquals(View.VISIBLE, row.findViewById(R.id.btn_not_read_tip).getVisibility());
		}

		// Tapping the source label opens the post that held the mention, which marks it read.
		row(list, 0).findViewById(R.id.tv_from).performClick();
		Status status = (Status) next(mentions, StatusDetailActivity.class).getIntent().getSerializableExtra("status");
		assertEquals("@我 动态看看", status.getQs_content());
		row(list, 1).findViewById(R.id.tv_from).performClick();
		assertEquals(item.get("i_id"), ((Item) next(mentions, ItemDetailActivity.class).getIntent().getSerializableExtra("item")).getI_id());
		row(list, 2).findViewById(R.id.tv_from).performClick();
		assertEquals(thread.get("ft_id"), next(mentions, GroupThreadDetailActivity.class).getIntent().getStringExtra("ft_id"));
		// A fresh list shows all three mentions as read.
		mentions = mentionList();
		list = list(mentions, R.id.lv_attention_list);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, row(list, i).findViewById(R.id.btn_not_read_tip).getVisibility());
		}

		row(list, 2).findViewById(R.id.btn_repeat).performClick();
		Intent reply = shadowOf(mentions).getNextStartedActivity();
		assertEquals(GroupThreadRepeatActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(thread.get("ft_id"), reply.getStringExtra("ft_id"));
		// The reply quotes the mentioning post itself, not the thread.
		assertEquals(server.store.find("forum_thread_post", "ftp_content", "@我 帖子里看看").get("ftp_id"), reply.getStringExtra("quote_id"));

		clickText(mentions, "编辑");
		row(list, 0).findViewById(R.id.btn_select_check).performClick();
		click(mentions, R.id.btn_user_joined_forum_delete);
		assertEquals(2, list.getAdapter().getCount());
		// Deleting the status mention removes its queue_post row, type "4", and leaves the other
		// two.
		assertEquals(2, server.store.table("queue_post").size());
		assertEquals(null, server.store.find("queue_post", "qp_type", "4"));

		String statusId = (String) server.store.find("user_status", "qs_content", "@我 动态看看").get("qs_id");
		as(li, "UserAssist/addStatusComment", "qs_id", statusId, "content", "@我 评论看看");
		mentions = mentionList();
		list = list(mentions, R.id.lv_attention_list);
		// A mention in a comment on a status gets its own source label and comes first as the
		// newest.
		assertEquals("来自状态评论", text(row(list, 0), R.id.tv_from));
		row(list, 0).findViewById(R.id.btn_repeat).performClick();
		AddStatusActivity add = next(mentions, AddStatusActivity.class);
		type(add, R.id.et_content, "回复评论");
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		// Replying to that comment's mention writes a new status that quotes the original status.
		assertEquals(statusId, server.store.find("user_status", "qs_content", "回复评论").get("qs_quote_qs_id"));
	}

	/** An @ of a friend at the cursor while writing a status; the server keeps the mention for him. */
	@Test
	public void mentionFriendWhileWriting() {
		Map<String, Object> me = logIn("13800000103", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		FriendCircleActivity circle = circle(minePage());
		click(circle, R.id.btn_camera);
		AddStatusActivity add = next(circle, AddStatusActivity.class);
		EditText content = (EditText) add.findViewById(R.id.et_content);
		content.setText("看看这枚");
		// The cursor sits after the first two characters, where the mention is inserted.
		content.setSelection(2);
		click(add, R.id.btn_mention_friends);
		IntentForResult pick = shadowOf(add).peekNextStartedActivityForResult();
		MentionsFriendsListActivity friends = next(add, MentionsFriendsListActivity.class);
		// Position 0 is the only friend, the one followed above.
		list(friends, R.id.lv_mentioned_friends_list).performItemClick(null, 0, 0);
		assertTrue(friends.isFinishing());
		shadowOf(add).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		// The picked name is inserted at the cursor as "@" plus the nickname and a space.
		assertEquals("看看@老李 这枚", content.getText().toString());
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		Map<String, Object> mention = server.store.find("queue_post", "qp_to_u_id", li.get("u_id"));
		// A status mention is stored as queue_post type "4" pointing at the new status.
		assertEquals("4", mention.get("qp_type"));
		assertEquals(server.store.find("user_status", "qs_content", "看看@老李 这枚").get("qs_id"), mention.get("qp_p_id"));
	}

	/** The Mine page's tips: shown while a notice or a mention is unread or a friend's status is new, gone once read. */
	@Test
	public void newsTips() throws Exception {
		Map<String, Object> me = logIn("13800000104", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity mine = mine(main);
		// Both tips start hidden with nothing unread.
		assertEquals(View.GONE, mine.findViewById(R.id.iv_status_tip).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.iv_message_tip).getVisibility());
		status(li, "老李的动态");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(me, "1001", "我的刀币", now, now);
		// This one reply both notifies me of a reply to my thread and mentions me.
		as(li, "Group/addComment", "ft_id", (String) thread.get("ft_id"), "content", "@我 好帖");
		// The Mine page is left and shown again so that it reloads the tips.
		mine = again(main);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_status_tip).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_message_tip).getVisibility());

		// Opening the friend circle is what clears the status tip.
		circle(mine);
		clickText(mine, "系统消息");
		AllSystemMessageActivity center = next(mine, AllSystemMessageActivity.class);
		// Position 1 skips the system row and opens the thread notice.
		list(center, R.id.lv_friends_news_list).performItemClick(null, 1, 1);
		next(center, GroupThreadDetailActivity.class);
		mine = again(main);
		assertEquals(View.GONE, mine.findViewById(R.id.iv_status_tip).getVisibility());
		// Reading the notice leaves the message tip shown because the mention is still unread.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_message_tip).getVisibility());

		clickText(mine, "@提到我的");
		MentionListActivity mentions = next(mine, MentionListActivity.class);
		row(list(mentions, R.id.lv_attention_list), 0).findViewById(R.id.tv_from).performClick();
		next(mentions, GroupThreadDetailActivity.class);
		// Reading the mention as well hides the message tip.
		assertEquals(View.GONE, again(main).findViewById(R.id.iv_message_tip).getVisibility());
	}

	/** The Mine page shown again after another tab. */
	private static Activity again(MainActivity main) {
		// Switching to another tab and back makes the Mine page load again.
		tab(main, "首页");
		return mine(main);
	}

	private static MentionListActivity mentionList() {
		// Builds a new Mine page each call, so the list is read from the store afresh.
		Activity mine = minePage();
		clickText(mine, "@提到我的");
		return next(mine, MentionListActivity.class);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** A message of the chat history, as the chat stores it. */
	private static void chat(SQLiteDatabase db, Map<String, Object> from, Map<String, Object> to, String text, int read, long time) {
		ContentValues message = new ContentValues();
		// The chat database keeps user ids as integers while the server rows hold them as strings.
		message.put("uid", Integer.valueOf((String) from.get("u_id")));
		message.put("to_u_id", Integer.valueOf((String) to.get("u_id")));
		// The stored nickname differs from the server's, so the rows asserted above show that
		// names are fetched from the server.
		message.put("u_nickname", "旧名");
		message.put("u_avatar", "");
		message.put("type", 1);
		message.put("content", text);
		message.put("isread", read);
		// Time is kept as a string of seconds.
		message.put("time", String.valueOf(time));
		db.insert("messages", "", message);
	}

	/**
	 * Seeds an item for notice and mention tests; it belongs to no album and is stamped with the
	 * store's current time.
	 */
	private Map<String, Object> item(Map<String, Object> owner, String title) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_u_id", owner.get("u_id"));
		item.put("i_title", title);
		item.put("i_desc", "");
		item.put("i_images", "");
		item.put("i_thumb", "");
		item.put("i_create_time", Store.now());
		item.put("i_comment_count", "0");
		item.put("i_voice", "");
		return server.store.insert("item", "i_id", item);
	}
}
