/*
 * Tests the status timeline and its features: following, paging, posting with and without
 * pictures, likes, comments and replies, deleting, another user's timeline, picture viewing, and
 * opening a status from a mention. Data is seeded with StatusBase's builders and comment().
 * Screens are reached through new main screens, so each reload shows server state. Results between
 * screens are passed back by hand: compose peeks the composer request into started, and post then
 * returns the composer's result with it, so compose must come before post.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.selbenor.guquan.base.BaseImagesActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.server.Store;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class StatusTest extends StatusBase {
	/** The screen the timeline started for a result last. */
	private IntentForResult started;

	/** My statuses and those of whom I follow, newest first, 20 a page; not a stranger's, nor one's I hide. */
	@Test
	public void friendsTimeline() {
		Map<String, Object> me = logIn("13800000055", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		Map<String, Object> zhao = server.createUser("13700000002", "pw", "老赵");
		follow(me, li);
		follow(me, zhao);
		Map<String, Object> hidden = new LinkedHashMap<String, Object>();
		hidden.put("fs_u_id", me.get("u_id"));
		hidden.put("fs_to_u_id", zhao.get("u_id"));
		// No key column is given, so the row gets no id.
		server.store.insert("forbid_status", null, hidden);
		status(server.createUser("13700000003", "pw", "老王"), "老王的动态");
		status(zhao, "老赵的动态");
		// 20 statuses of 老李 plus mine make 21 visible, one more than the first page.
		for (int i = 1; i <= 20; i++) {
			status(li, "老李的动态" + i);
		}
		// Inserted last, so it is the newest and heads the timeline.
		status(me, "我的动态");

		FriendCircleActivity circle = circle(minePage());
		String[] rows = statuses(circle).split("\n");
		assertEquals(20, rows.length);
		assertTrue(rows[0], rows[0].startsWith("我 我的动态 "));
		assertTrue(rows[1], rows[1].startsWith("老李 老李的动态20 "));
		ExploreTest.scrollToEnd(list(circle, R.id.lv_circle));
		rows = statuses(circle).split("\n");
		assertEquals(21, rows.length);
		// The 21st row, after scrolling, is 老李's oldest status.
		assertTrue(rows[20], rows[20].startsWith("老李 老李的动态1 "));
	}

	/** A status with text and a picture from the album, then a text-only one (long press); the timeline shows both. */
	@Test
	public void postStatus() throws Exception {
		logIn("13800000056", "pw", "我");
		FriendCircleActivity circle = circle(minePage());
		click(circle, R.id.btn_camera);
		AddStatusActivity add = compose(circle);
		click(add, R.id.btn_photos_from_file);
		IntentForResult album = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		File picture = new File(app.getCacheDir(), "status.jpg");
		write(picture, jpeg(120, 80));
		// The album answers with a JSON array of picture paths; this one names the JPEG just
		// written to the cache.
		shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("images", "[{\"path\":\"" + picture + "\"}]"));
		type(add, R.id.et_content, "新收一枚刀币");
		post(circle, add);
		Map<String, Object> status = server.store.find("user_status", "qs_content", "新收一枚刀币");
		String[] images = ((String) status.get("qs_img")).split(";");
		assertEquals(1, images.length);
		// The picture has been uploaded: the path of its URL is a key of the store's uploads.
		assertTrue(server.store.uploads.containsKey(Uri.parse(images[0]).getPath()));

		// A long press opens a text-only composer with the picture area hidden.
		circle.findViewById(R.id.btn_camera).performLongClick();
		add = compose(circle);
		assertEquals(View.GONE, add.findViewById(R.id.ll_bottom_area).getVisibility());
		type(add, R.id.et_content, "只有文字");
		post(circle, add);
		String[] rows = statuses(circle).split("\n");
		assertTrue(rows[0], rows[0].startsWith("我 只有文字 "));
		assertTrue(rows[1], rows[1].startsWith("我 新收一枚刀币 "));
	}

	/** A status without text, picture or voice gets the composer's alert and is not sent. */
	@Test
	public void emptyStatusIsNotSent() {
		logIn("13800000156", "pw", "我");
		FriendCircleActivity circle = circle(minePage());
		click(circle, R.id.btn_camera);
		AddStatusActivity add = compose(circle);
		click(add, R.id.btn_add);
		// The composer refuses to send and stays open; no status row is written.
		assertEquals("请填写状态内容", alert());
		assertFalse(add.isFinishing());
		assertTrue(server.store.table("user_status").isEmpty());
	}

	/** Like a friend's status and take the like back; the server keeps it, and a reloaded timeline shows it. */
	@Test
	public void likeAndUnlikeStatus() {
		Map<String, Object> me = logIn("13800000057", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		Map<String, Object> status = status(li, "咸丰重宝");
		FriendCircleActivity circle = circle(minePage());
		View row = row(list(circle, R.id.lv_circle), 0);
		click(row, R.id.btn_prise);
		assertTrue(row.findViewById(R.id.btn_prise).isSelected());
		// The like shows at once in the row's web view, before any reload.
		assertTrue(web(row), web(row).contains(">我</a>"));
		assertEquals(status.get("qs_id"), server.store.find("user_status_like", "qsl_u_id", me.get("u_id")).get("qsl_qs_id"));

		// A new timeline, so the selected state and the liked-by link come from the server.
		row = row(list(circle(minePage()), R.id.lv_circle), 0);
		assertTrue(row.findViewById(R.id.btn_prise).isSelected());
		assertTrue(web(row), web(row).contains("赞 <a href=\"gq://user?u_id=" + me.get("u_id") + "\">我</a>"));
		click(row, R.id.btn_prise);
		assertFalse(row.findViewById(R.id.btn_prise).isSelected());
		// With the only like removed and no comments, the whole like and comment area is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.rl_comment_area).getVisibility());
		assertTrue(server.store.table("user_status_like").isEmpty());
	}

	/** Comment on a friend's status in the timeline's own box, then reply to his comment, which quotes it. */
	@Test
	public void commentOnStatus() throws Exception {
		Map<String, Object> me = logIn("13800000058", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		Map<String, Object> status = status(li, "咸丰重宝");
		FriendCircleActivity circle = circle(minePage());
		View row = row(list(circle, R.id.lv_circle), 0);
		click(row, R.id.btn_comment);
		// The comment button opens the timeline's shared reply box, which hides again after
		// sending.
		assertEquals(View.VISIBLE, circle.findViewById(R.id.rl_repeat_area).getVisibility());
		type(circle, R.id.et_repeat, "品相不错");
		clickText(circle, "发送");
		assertEquals(View.GONE, circle.findViewById(R.id.rl_repeat_area).getVisibility());
		assertTrue(web(row), web(row).contains(">我</a>：品相不错"));
		Map<String, Object> mine = server.store.find("user_status_comment", "qsc_content", "品相不错");
		assertEquals(status.get("qs_id"), mine.get("qsc_qs_id"));

		// 老李's comment is written after mine, so it is the second comment on the page.
		Map<String, Object> his = comment(li, status, "谢谢");
		row = row(list(circle(minePage()), R.id.lv_circle), 0);
		// Matches the page's setRepeat calls; group 1 is a comment id and group 3 the quoted text.
		Matcher repeat = Pattern.compile("repeat\\.setRepeat\\((\\d+),(\\d+),'([^']*)',(\\d+)\\)").matcher(web(row));
		// The first match is my comment and the second is 老李's, which the groups then hold.
		assertTrue(repeat.find() && repeat.find());
		assertEquals(his.get("qsc_id"), repeat.group(1));
		// The reloaded row belongs to the new timeline, whose reply box the rest of the test uses.
		circle = (FriendCircleActivity) row.getContext();
		// The object the app registered with the web view under the name repeat.
		Object js = shadowOf(webView(row)).getJavascriptInterface("repeat");
		Method setRepeat = js.getClass().getMethod("setRepeat", int.class, int.class, String.class, int.class);
		// Called by reflection, as the page's script would call it; setAccessible lets the call
		// through even when its class is not public.
		setRepeat.setAccessible(true);
		setRepeat.invoke(js, Integer.parseInt(repeat.group(1)), Integer.parseInt(repeat.group(2)), repeat.group(3),
				Integer.parseInt(repeat.group(4)));
		idle();
		// The reply box now addresses 老李.
		assertEquals("回复:老李", ((EditText) circle.findViewById(R.id.et_repeat)).getHint().toString());
		type(circle, R.id.et_repeat, "不客气");
		clickText(circle, "发送");
		assertTrue(web(row), web(row).contains(">我</a> 回复 <a href=\"gq://user?u_id=" + li.get("u_id") + "\">老李</a>：不客气"));
		// The reply quotes 老李's comment by its qsc_id.
		assertEquals(his.get("qsc_id"), server.store.find("user_status_comment", "qsc_content", "不客气").get("qsc_quote_qsc_id"));
	}

	/** Delete my status after confirming; a friend's status has no delete button. */
	@Test
	public void deleteMyStatus() {
		Map<String, Object> me = logIn("13800000059", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		status(li, "老李的动态");
		Map<String, Object> mine = status(me, "我的动态");
		FriendCircleActivity circle = circle(minePage());
		ListView list = list(circle, R.id.lv_circle);
		// Row 0 is my status, inserted last; row 1 is 老李's, which has no delete button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_delete).getVisibility());
		click(row(list, 0), R.id.btn_delete);
		assertEquals("确定删除此条动态吗?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The map is read after the delete, and the status is expected to be marked 0, not
		// removed.
		assertEquals("0", mine.get("qs_status"));
		String[] rows = statuses(circle).split("\n");
		assertEquals(1, rows.length);
		// Only 老李's status remains in the reloaded list.
		assertTrue(rows[0], rows[0].startsWith("老李 老李的动态 "));
	}

	/** From a user's home page, his timeline shows while we follow each other, and a tip instead otherwise. */
	@Test
	public void usersTimeline() {
		Map<String, Object> me = logIn("13800000061", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		Map<String, Object> wang = server.createUser("13700000002", "pw", "老王");
		follow(me, wang);
		follow(me, li);
		follow(li, me);
		status(li, "老李的动态");
		status(wang, "老王的动态");
		status(me, "我的动态");

		FriendCircleActivity his = hisCircle(0);
		// Only 老李's own status shows, not mine or 老王's.
		assertTrue(statuses(his), statuses(his).startsWith("老李 老李的动态 "));
		assertEquals(1, statuses(his).split("\n").length);

		his = hisCircle(1);
		// With 老王 not following back, the list is hidden and a tip shows instead, and no post
		// button appears.
		assertEquals(View.GONE, his.findViewById(R.id.lv_circle).getVisibility());
		assertEquals(View.VISIBLE, his.findViewById(R.id.rl_not_friend_tip).getVisibility());
		assertEquals(View.GONE, his.findViewById(R.id.btn_camera).getVisibility());
	}

	/** A status's pictures open in the image viewer at the one tapped, without its save bar. */
	@Test
	public void statusPictures() {
		Map<String, Object> me = logIn("13800000062", "pw", "我");
		Map<String, Object> status = status(me, "两枚");
		// Two uploads joined with ';', with a trailing ';'; the grid still shows just 2 pictures.
		String images = server.store.upload(jpeg(120, 80)) + ";" + server.store.upload(jpeg(120, 80)) + ";";
		status.put("qs_img", images);
		FriendCircleActivity circle = circle(minePage());
		GridView grid = (GridView) row(list(circle, R.id.lv_circle), 0).findViewById(R.id.gv_status_image);
		assertEquals(2, grid.getAdapter().getCount());
		// Taps position 1, the second picture.
		grid.performItemClick(null, 1, 1);
		BaseImagesActivity viewer = next(circle, BaseImagesActivity.class);
		// The viewer gets the stored string unchanged, trailing separator included.
		assertEquals(images, viewer.getIntent().getStringExtra("imgs"));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_image)).getCurrentItem());
		assertEquals(View.GONE, viewer.findViewById(R.id.rl_bottom).getVisibility());
	}

	/** A status that mentions me opens from my mentions with its comments, and the mention is read; reply to a comment, chat with the author, repost it. */
	@Test
	public void statusFromMention() throws Exception {
		logIn("13800000060", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		// 老李 posts through the server, as from his phone, so the app creates the mention of me.
		as(li, "UserAssist/addStatus", "content", "@我 看看这枚");
		Map<String, Object> status = server.store.find("user_status", "qs_content", "@我 看看这枚");
		Map<String, Object> his = comment(li, status, "是真品");
		Activity mine = minePage();
		clickText(mine, "@提到我的");
		MentionListActivity mentions = next(mine, MentionListActivity.class);
		click(row(list(mentions, R.id.lv_attention_list), 0), R.id.tv_from);
		StatusDetailActivity detail = next(mentions, StatusDetailActivity.class);
		// Opening the status marks its mention read in queue_post.
		assertEquals("1", server.store.find("queue_post", "qp_p_id", status.get("qs_id")).get("qp_readed"));
		ListView comments = list(detail, R.id.lv_status_comment_list);
		// Row 0 shows the status itself with its author; 老李's comment is at row 2.
		assertTrue(texts(row(comments, 0)).startsWith("老李\n"));
		assertTrue(texts(row(comments, 0)).contains("@我 看看这枚"));
		assertTrue(texts(row(comments, 2)).contains("是真品"));

		click(row(comments, 2), R.id.btn_repeat);
		// Peeked so the request intent is still there to return the reply's result below.
		IntentForResult reply = shadowOf(detail).peekNextStartedActivityForResult();
		AddStatusCommentActivity add = next(detail, AddStatusCommentActivity.class);
		type(add, R.id.et_content, "谢谢");
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		// The reply screen's result is passed back by hand, after which the list reloads to 4
		// rows.
		shadowOf(detail).receiveResult(reply.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		assertEquals(his.get("qsc_id"), server.store.find("user_status_comment", "qsc_content", "谢谢").get("qsc_quote_qsc_id"));
		assertEquals(4, comments.getAdapter().getCount());
		assertTrue(texts(row(comments, 3)).contains("谢谢"));

		click(detail, R.id.to_chat_button);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the status author, carried as a serialized User.
		assertEquals(li.get("u_id"), ((User) chat.getSerializableExtra("user")).getU_id());

		click(detail, R.id.btn_status_share);
		IntentForResult repost = shadowOf(detail).peekNextStartedActivityForResult();
		AddStatusActivity share = next(detail, AddStatusActivity.class);
		type(share, R.id.et_content, "转给大家");
		click(share, R.id.btn_add);
		assertTrue(share.isFinishing());
		// The repost quotes the original status by its qs_id.
		assertEquals(status.get("qs_id"), server.store.find("user_status", "qs_content", "转给大家").get("qs_quote_qs_id"));
		shadowOf(detail).receiveResult(repost.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		// On the repost's result the detail screen closes.
		assertTrue(detail.isFinishing());
	}

	/** A comment of the user on the status. */
	private Map<String, Object> comment(Map<String, Object> user, Map<String, Object> status, String content) {
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("qsc_qs_id", status.get("qs_id"));
		comment.put("qsc_u_id", user.get("u_id"));
		comment.put("qsc_content", content);
		comment.put("qsc_img", "");
		comment.put("qsc_have_voice", "0");
		// Zeros mark a top-level comment that quotes none and replies to no one; a reply stores
		// the quoted comment's id instead.
		comment.put("qsc_quote_qsc_id", "0");
		comment.put("qsc_to_u_id", "0");
		comment.put("qsc_add_time", Store.now());
		return server.store.insert("user_status_comment", "qsc_id", comment);
	}

	/** The timeline of the user at that row of my follows, from his home page. */
	private static FriendCircleActivity hisCircle(int row) {
		// Goes Mine page, 关注 list, the user's home page, then his 朋友圈, each screen from the one
		// before.
		Activity mine = minePage();
		clickText(mine, "关注");
		MyFriendsActivity friends = next(mine, MyFriendsActivity.class);
		list(friends, R.id.lv_friends_list).performItemClick(null, row, row);
		OtherUserHomePageActivity home = next(friends, OtherUserHomePageActivity.class);
		clickText(home, "朋友圈");
		return next(home, FriendCircleActivity.class);
	}

	/** The web view of a timeline row that shows its likes and comments. */
	private static WebView webView(View row) {
		// The first child of the like and comment area is the web view that holds its page.
		return (WebView) ((ViewGroup) row.findViewById(R.id.rl_comment_area)).getChildAt(0);
	}

	/** The page of a row's likes and comments. */
	private static String web(View row) {
		// The HTML the row last put into its web view with loadDataWithBaseURL.
		return shadowOf(webView(row)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Clicks a view inside a row or screen, then idles so the click's work finishes before
	 * asserts.
	 */
	private static void click(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	/** The composer the timeline started. */
	private AddStatusActivity compose(FriendCircleActivity circle) {
		// Peeks, leaving the request in place, and keeps it in started for post.
		started = shadowOf(circle).peekNextStartedActivityForResult();
		return next(circle, AddStatusActivity.class);
	}

	/** Sends the composer's status and hands its result back to the timeline. */
	private void post(FriendCircleActivity circle, AddStatusActivity add) {
		click(add, R.id.btn_add);
		// Sending finishes the composer; its result is then returned to the timeline, which
		// reloads.
		assertTrue(add.isFinishing());
		shadowOf(circle).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
	}
}
