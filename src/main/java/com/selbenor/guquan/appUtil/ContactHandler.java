/*
 * Lists the device contacts by querying the phone-number table for display name and number. It
 * returns one map per number, so a person with two numbers appears twice.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取通讯录
 */
public class ContactHandler {

	/** 通讯录中每个电话号码一项：name、phone */
	public ArrayList<Map<String, String>> getContact(Context context) {
		ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor yields an empty list instead of an error.
		if (cursor == null) {
			return contacts;
		}
		while (cursor.moveToNext()) {
			Map<String, String> contact = new HashMap<String, String>();
			contact.put("name", cursor.getString(0));
			// Keeps only digits and '+'. For example, "+86 138-0000-0000" becomes
			// "+8613800000000".
			contact.put("phone", cursor.getString(1).replaceAll("[^0-9+]", ""));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
}
