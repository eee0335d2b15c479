/*
 * Listens for incoming XMPP chat messages on the shared connection, stores each one in the local
 * message database and announces it with a broadcast limited to this app. onStartCommand registers
 * a packet listener only when the connection is already connected and authenticated. The listener
 * takes numeric sender and recipient IDs from the part of each address before "@" and passes them,
 * with the packet, to the Handler. The Handler parses the JSON body, fills a row whose columns
 * depend on its type field, inserts the row and sends the broadcast. onCreate must run first so
 * the helper and the writable database exist.
 */
package com.selbenor.guquan.asmack;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {

	private CommonConnnection commonConnnection;
	/*
	 * 用于插入message的一些变量
	 */
	private MessageDbHelper messageDbHelper;
	private SQLiteDatabase db;
	@Override
	public void onCreate() {
		super.onCreate();
		messageDbHelper = MessageDbHelper.getInstance(this);
		// Opened once here and reused for every insert the Handler makes.
		db = messageDbHelper.getWritableDatabase();
		
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		commonConnnection = CommonConnnection.getInstance();
		// When the connection is not ready, nothing is registered; only a later start command can
		// add the listener.
		if (commonConnnection.isConnected() && commonConnnection.isAuthenticated()) {
			commonConnnection.addPacketListener(new PacketListener() {
				
				@Override
				public void processPacket(Packet packet) {
					if (!(packet instanceof org.jivesoftware.smack.packet.Message)) {
						return;
					}
					final org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
					// 获取接收人和发送人的ID
					android.os.Message message = handler.obtainMessage();
					// Must match case 1 in the Handler's switch.
					message.what = 1;
					String from_u_id_str = msg.getFrom();
					String to_u_id_str = msg.getTo();
					// Keeps the part before "@", e.g. "12@host/res" gives "12".
					String from_u_id = from_u_id_str.substring(0,from_u_id_str.indexOf("@"));
					String to_u_id = to_u_id_str.substring(0,to_u_id_str.indexOf("@"));
					message.arg1 = Integer.valueOf(from_u_id);
					message.arg2 = Integer.valueOf(to_u_id);
					message.obj = msg;
					message.sendToTarget();
				}
			}, null);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the service; the
	 * database insert and broadcast run there, not on the connection's listener thread.
	 */
	private Handler handler = new Handler () {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int from_u_id = msg.arg1; 
				int to_u_id  = msg.arg2;
				final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message)msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(message.getBody());
					String type = jsonObject.getString("type");
					ContentValues cValues = new ContentValues();
					// Type "1" stores text, "2" an image path, and "3" a voice path and length;
					// any other type stores only the common columns. A missing key makes getString
					// throw, so nothing is stored or broadcast.
					if (type.equals("1")) {
						String content = jsonObject.getString("content");
						cValues.put("content",content);
					}else if (type.equals("2")) {
						String imagePath = jsonObject.getString("image");
						cValues.put("imagePath",imagePath);
					} else if (type.equals("3")) {
						String voicePath = jsonObject.getString("voice");
						String voicePathLen = jsonObject.getString("voiceLength");
						System.out.println("service_voice+"+voicePath + "service_voice_Len" + voicePathLen);
						cValues.put("voicePath", voicePath);
						cValues.put("voiceLength", voicePathLen);
					}
					cValues.put("uid",from_u_id);
					cValues.put("to_u_id",to_u_id);
					cValues.put("u_nickname","");
					cValues.put("to_u_nickname","");
					cValues.put("u_avatar","");
					cValues.put("to_u_avatar","");
					// A non-numeric type throws NumberFormatException, which is caught below, so
					// no row is inserted.
					cValues.put("type",Integer.valueOf(type));
					cValues.put("isread", 0);
					// Seconds, stored as a string: 1234567 ms gives "1234".
					cValues.put("time",System.currentTimeMillis()/1000 + ""); //时间
					messageDbHelper.insert(cValues, db);
					// 发送广播
					Intent intent = new Intent();
					intent.setAction("com.selbenor.guquan.receiverMessage");
					// Delivers only to receivers in this app, carrying the raw JSON body.
					intent.setPackage(getPackageName());
					intent.putExtra("message", message.getBody());
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		};
	};

}
