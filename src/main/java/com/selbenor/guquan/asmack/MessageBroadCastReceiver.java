/*
 * Forwards the app's two broadcast actions, new message and message read, to a MessgeHadler
 * supplied through the setter.
 */
package com.selbenor.guquan.asmack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageBroadCastReceiver extends BroadcastReceiver {
	
	private MessgeHadler messgeHadler;
	public MessgeHadler getMessgeHadler() {
		return messgeHadler;
	}

	public void setMessgeHadler(MessgeHadler messgeHadler) {
		this.messgeHadler = messgeHadler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler must be set before a broadcast arrives; other actions are ignored.
		if(intent.getAction().equals("com.selbenor.guquan.receiverMessage")){
			messgeHadler.onMessageReceive(context, intent);
		}else if(intent.getAction().equals("com.selbenor.guquan.messageHasRead")){
			messgeHadler.onMessageRead(context, intent);
		}
	}

}
