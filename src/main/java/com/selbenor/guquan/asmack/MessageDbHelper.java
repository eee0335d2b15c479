package com.selbenor.guquan.asmack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 对接收到的消息保存到数据库
 */
public class MessageDbHelper extends SQLiteOpenHelper {

	private static MessageDbHelper messageDbHelper = null;
	private static final String DATABASE_NAME = "message.db";
	private static final int DATABASE_VERSION = 1;
	private MessageDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static MessageDbHelper getInstance(Context context){
		if (messageDbHelper == null) {
			messageDbHelper = new MessageDbHelper(context);
		}
		return messageDbHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY autoincrement,uid INTEGER,to_u_id INTEGER,u_nickname TEXT,to_u_nickname TEXT,u_avatar TEXT,to_u_avatar TEXT,type INTEGER,content TEXT,imagePath TEXT,voicePath TEXT,voiceLength TEXT,isread INTEGER,time TEXT);";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/*
	 * 保存消息
	 */
	public void insert (ContentValues cv, SQLiteDatabase db){
		db.insert("messages", "",cv);
	}
	/*
	 * 修改某人的所有消息的状态
	 */
	public void update(SQLiteDatabase db,String [] u_id, ContentValues cv) {
		db.update("messages", cv,"uid=? and to_u_id=?", u_id);
	}
	/*
	 * 获某人的所有历史消息
	 */
	public List<HistoryMessage> query(SQLiteDatabase db, String []u_id){
		List<HistoryMessage> historyMessages = new ArrayList<HistoryMessage>();
		Cursor cursor = db.query(false, "messages", new String [] {"*"},"to_u_id=? or uid=?", u_id, null, null, "time asc",null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int time = cursor.getInt(13);
				int uid = cursor.getInt(1);
				int to_u_id = cursor.getInt(2);
				String u_nickname = cursor.getString(3);
				String to_u_nickname = cursor.getString(4);
				String u_avatar = cursor.getString(5);
				String to_u_avatar = cursor.getString(6);
				int type = cursor.getInt(7);
				String content = cursor.getString(8);
				String imagePath = cursor.getString(9);
				String voicePath = cursor.getString(10);
				String voiceLength = cursor.getString(11);
				int isread = cursor.getInt(12);
				HistoryMessage historyMessage = new HistoryMessage();
				historyMessage.setUid(uid);
				historyMessage.setTo_u_id(to_u_id);
				historyMessage.setU_nickname(u_nickname);
				historyMessage.setTo_u_nickname(to_u_nickname);
				historyMessage.setU_avatar(u_avatar);
				historyMessage.setTo_u_avatar(to_u_avatar);
				historyMessage.setType(type);
				historyMessage.setContent(content);
				historyMessage.setImagePath(imagePath);
				historyMessage.setVoiceLength(voiceLength);
				historyMessage.setVoicePath(voicePath);
				historyMessage.setIsread(isread);
				historyMessage.setTime(time);
				historyMessages.add(historyMessage);
			}
			return historyMessages;
		}
		return historyMessages;
	}
	/*
	 * 查询所有对应人的消息（联系人列表）
	 * 获取联系人，每个联系人的消息数量，每个联系人的最后一次的一条信息。
	 */
	public List<HistoryMessage> queryAll (SQLiteDatabase db,String to_u_id) {
		List<HistoryMessage> historyMessages = new ArrayList<HistoryMessage>();
		Cursor cursor = db.query(true, "messages", new String [] {"uid"}, "to_u_id=?", new String [] {to_u_id}, null, null, "isread asc,time asc",null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int u_id = cursor.getInt(0);
				HistoryMessage historyMessage = new HistoryMessage();
				Cursor innerCursor = db.query(true, "messages", new String [] {"*"}, "uid=?",new String [] {u_id + ""}, null, null, "isread asc,time desc","1");
				if (innerCursor != null) {
					innerCursor.moveToFirst();
					int type = innerCursor.getInt(7);
					String content = "";
					if (type == 1) {
						content = innerCursor.getString(8);
					}else if (type == 2) {
						content = "一条图片信息";
					}else if (type == 3) {
						content = "一条语音信息";
					}
					String u_nickname = innerCursor.getString(3);
					String u_avatar = innerCursor.getString(5);
					String time = innerCursor.getString(13);
					historyMessage.setUid(u_id);
					historyMessage.setU_nickname(u_nickname);
					historyMessage.setU_avatar(u_avatar);
					historyMessage.setTime(Integer.valueOf(time));
					historyMessage.setContent(content);
					historyMessages.add(historyMessage);
				}
				Cursor countCursor = db.query(true, "messages", new String [] {"count(*)"}, "uid=? and isread=?",new String [] {u_id + "","0"}, null, null, null,null);
				while (countCursor.moveToNext()) {
					int count = countCursor.getInt(0);
					historyMessage.setUnReadCount(count);
				}
			}
			return historyMessages;
		}
		return historyMessages;
	}
	/*
	 * 删除联系人
	 */
	public void delete(SQLiteDatabase db, String []u_id){
		db.delete("messages", "uid=? or to_u_id=?", u_id);
	}
	/*
	 * 查询未读消息的数目
	 */
	public int queryUnreadMessageCount(SQLiteDatabase db){
		Cursor cursor = db.query(true,"messages" , new String []{"count(*)"}, "isread=?", new String [] {"0"}, null, null, null,null);
		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			return count;
		}
		return 0;
	}
	
}
