/*
 * Callbacks, one for each broadcast action that MessageBroadCastReceiver dispatches.
 */
package com.selbenor.guquan.asmack;

import android.content.Context;
import android.content.Intent;

public interface MessgeHadler {
	void onMessageReceive(Context context, Intent intent);
	void onMessageRead(Context context, Intent intent);
}
