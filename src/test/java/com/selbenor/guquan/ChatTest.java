/*
 * Drives the chat screen end to end against the chat server. The phone logs in through the app,
 * while the other user is a plain Smack connection held in other, so each test can check both what
 * leaves the phone and what it shows and keeps. follow must add the attention row before openChat,
 * because openChat opens the chat of the first followed user. chatLogIn must run first when
 * messages are to travel. Message bodies are JSON with content, type, image or voice fields, and
 * stored counts the rows the phone keeps for him.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.selbenor.guquan.asmack.ChatService;
import com.selbenor.guquan.asmack.MessageDbHelper;
import com.selbenor.guquan.asmack.Msg;
import com.selbenor.guquan.asmack.XmppConstant;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.server.Store;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppBase {
	/** The other side of the chat: a plain client of the chat server. */
	private XMPPConnection other;

	/**
	 * Runs after every test; tests that never call connect leave other null, hence the check.
	 */
	@After
	public void leaveOther() {
		if (other != null) {
			other.disconnect();
		}
	}

	/** Text, a picture from the gallery and a voice clip reach him over the chat server; his picture opens large; the menu. */
	@Test
	public void chatPrivately() throws Exception {
		Map<String, Object> me = chatLogIn();
		Map<String, Object> he = server.createUser("13700000001", "pw", "老李");
		// He must be followed before openChat, since the chat is reached from the friends list.
		follow(me, he);
		// The collector exists before the phone sends anything, so the text, picture and voice
		// below are all caught in order.
		PacketCollector inbox = connect(he);
		ChatActivity chat = openChat();

		type(chat, R.id.et_chat_text, "你好");
		click(chat, R.id.btn_send);
		assertEquals("你好", new JSONObject(next(inbox)).getString("content"));

		click(chat, R.id.btn_upload_pic);
		// Item 1 of the picture dialog is the gallery; item 0, used in
		// cameraPictureFillsItsOwnRow, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		File picture = new File(app.getCacheDir(), "coin.jpg");
		write(picture, jpeg(400, 300));
		// The gallery's answer is a JSON array of picked files under images, with only path given
		// for each.
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("images", "[{\"path\":\"" + picture.getPath() + "\"}]"));
		// idle runs the queued upload and send before the inbox is read.
		idle();
		JSONObject image = new JSONObject(next(inbox));
		// type 2 marks a picture; the path of its image URL is the key under which the server's
		// store files the upload.
		assertEquals(2, image.getInt("type"));
		assertOneJpeg(server.store.uploads.get(Uri.parse(image.getString("image")).getPath()));

		click(chat, R.id.btn_voice);
		// The bytes are uploaded as they are, so the stored upload must equal them byte for byte;
		// the phone reports a voiceLength of 1 for this clip.
		byte[] clip = "#!AMR\n voice".getBytes();
		record(chat, R.id.btn_to_add_voice, clip);
		JSONObject voice = new JSONObject(next(inbox));
		assertEquals("1", voice.getString("voiceLength"));
		assertArrayEquals(clip, server.store.uploads.get(Uri.parse(voice.getString("voice")).getPath()));
		// Text, picture and voice make three kept rows.
		assertEquals(3, stored(he));

		// The phone's chat address is its u_id at the server's service name; he sends back a type
		// 2 body with the picture URL he just received.
		other.getChatManager().createChat(me.get("u_id") + "@" + other.getServiceName(), null)
				.sendMessage("{\"image\":\"" + image.getString("image") + "\",\"type\":2}");
		ListView list = (ListView) chat.findViewById(R.id.lv_message_list);
		// Rows 0 to 2 are the three sent messages, so his picture arrives as row 3.
		waitFor(list, 4);
		list.getAdapter().getView(3, null, list).findViewById(R.id.tv_message).performClick();
		assertEquals(image.getString("image"), next(chat, LargeImageShowActivity.class).getIntent().getStringExtra("image"));

		click(chat, R.id.btn_add);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_view_homepage).performClick();
		assertEquals(he.get("u_id"), next(chat, OtherUserHomePageActivity.class).getIntent().getStringExtra("u_id"));
		click(chat, R.id.btn_add);
		// Removing the dialog empties both the shown list and what is kept for him.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_remove_this_dialog).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, stored(he));
	}

	/** ChatService keeps what arrives while the chat is closed; with the chat open, a message shows at once. */
	@Test
	public void receiveMessages() throws Exception {
		Map<String, Object> me = chatLogIn();
		Map<String, Object> he = server.createUser("13700000001", "pw", "老李");
		follow(me, he);
		connect(he);
		org.jivesoftware.smack.Chat chat = other.getChatManager().createChat(me.get("u_id") + "@" + other.getServiceName(), null);
		chat.sendMessage("{\"content\":\"在吗\",\"type\":1}");
		// ChatService must receive and keep the message with no chat open; this polls up to 100
		// times 50 ms, about 5 s, running queued work between tries.
		for (int i = 0; i < 100 && stored(he) == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(1, stored(he));

		// Opening the chat now shows the kept message as its only row.
		ListView list = (ListView) openChat().findViewById(R.id.lv_message_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("在吗"));
		// With the chat open, a new message is shown at once and also kept, making two rows.
		chat.sendMessage("{\"content\":\"看看这枚\",\"type\":1}");
		waitFor(list, 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("看看这枚"));
		assertEquals(2, stored(he));
	}

	/** A message the chat server did not take is shown but not kept. */
	@Test
	public void messageNotSentIsNotKept() {
		// A plain logIn, without chatLogIn, opens no chat server session, so the server never
		// takes the send below.
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> he = server.createUser("13700000001", "pw", "老李");
		follow(me, he);
		ChatActivity chat = openChat();
		type(chat, R.id.et_chat_text, "你好");
		click(chat, R.id.btn_send);
		assertEquals(1, ((ListView) chat.findViewById(R.id.lv_message_list)).getAdapter().getCount());
		assertEquals(0, stored(he));
	}

	/** A picture taken with the camera fills its own row once uploaded, not the chat's first one. */
	@Test
	public void cameraPictureFillsItsOwnRow() throws Exception {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		follow(me, server.createUser("13700000001", "pw", "老李"));
		ChatActivity chat = openChat();
		type(chat, R.id.et_chat_text, "你好");
		click(chat, R.id.btn_send);
		click(chat, R.id.btn_upload_pic);
		// Item 0 is the camera, which is told to write to the EXTRA_OUTPUT file; the test fills
		// that file itself and then answers with no data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(photo.getPath()), jpeg(400, 300));
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		ListView list = (ListView) chat.findViewById(R.id.lv_message_list);
		// Row 0 must still hold the earlier text, and row 1 gets the uploaded picture's URL.
		assertEquals("你好", new JSONObject(((Msg) list.getAdapter().getItem(0)).msg).getString("content"));
		String image = new JSONObject(((Msg) list.getAdapter().getItem(1)).msg).getString("image");
		assertTrue(server.store.uploads.containsKey(Uri.parse(image).getPath()));
	}

	/** Logs in on the phone and, as the login does, on the chat server; the chat service then starts. */
	private Map<String, Object> chatLogIn() throws Exception {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		((GuQuanApplication) app).getXmppManager().login();
		Intent service = null;
		for (int i = 0; i < 100 && service == null; i++) {
			Thread.sleep(100);
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service itself and
		// delivers onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		return me;
	}

	/** The chat with the first user I follow, from the Mine page. */
	private ChatActivity openChat() {
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "关注");
		MyFriendsActivity friends = next(mine, MyFriendsActivity.class);
		ListView list = ((PullToRefreshListView) friends.findViewById(R.id.lv_friends_list)).getRefreshableView();
		// Row 0 is the first followed user, so the partner must be followed before this runs.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_chat).performClick();
		return next(friends, ChatActivity.class);
	}

	/** He logs in to the chat server with a plain client; answers what he receives. */
	private PacketCollector connect(Map<String, Object> user) throws Exception {
		other = new XMPPConnection(new ConnectionConfiguration(XmppConstant.HOST, XmppConstant.PORT));
		other.connect();
		// He signs in with his u_id and u_pwd at the host and port the app itself uses.
		other.login((String) user.get("u_id"), (String) user.get("u_pwd"));
		// Only Message packets are collected; other packet types are left out.
		return other.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	/** The body of the next message he receives. */
	private static String next(PacketCollector inbox) {
		// Waits up to 10 s for the next message; on a timeout nextResult gives null and the test
		// fails here.
		Message message = (Message) inbox.nextResult(10000);
		return message.getBody();
	}

	/** Waits for the list to show count messages. */
	private static void waitFor(ListView list, int count) throws InterruptedException {
		// Polls up to 200 times 50 ms, about 10 s, running queued work between tries, then asserts
		// the exact count.
		for (int i = 0; i < 200 && list.getAdapter().getCount() < count; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	/** The messages the phone keeps of the chat with him. */
	private int stored(Map<String, Object> he) {
		MessageDbHelper db = MessageDbHelper.getInstance(app);
		String uid = (String) he.get("u_id");
		// His u_id fills both query arguments, and the number of rows returned is the count.
		return db.query(db.getReadableDatabase(), new String[] { uid, uid }).size();
	}

	/** a follows b. */
	private void follow(Map<String, Object> a, Map<String, Object> b) {
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		// a_u_id is the follower and a_to_u_id the followed user.
		attention.put("a_u_id", a.get("u_id"));
		attention.put("a_to_u_id", b.get("u_id"));
		attention.put("a_time", Store.now());
		server.store.insert("attention", "a_id", attention);
	}
}
