/*
 * Makes the back key ask for a second press before leaving. The first press shows a toast and
 * starts a timer that clears the pending-exit flag after 2.2 seconds. A second press inside that
 * window closes the XMPP connection, deletes the voice cache files and finishes the activity. The
 * flags are static, so all instances of this class share the exit state.
 */
package com.selbenor.guquan.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BaseExitActivity extends BaseActivity{
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit;
	TimerTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tExit = new Timer();
		// Once scheduled it runs every 2200 ms, each time clearing isExit, and it sets hasTask so
		// later first presses rely on the running schedule instead of scheduling again.
		task = new TimerTask() {

			@Override
			public void run() {
				isExit = false;
				hasTask = true;
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				Toast.makeText(BaseExitActivity.this, "再按一次后退键退出程序!",
						Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					tExit.schedule(task, 2200, 2200);
				}
			} else {
				//断开Xmpp连接
				CommonConnnection commonConnnection = CommonConnnection
						.getInstance();
				commonConnnection.disconnect();
				clearCacheVoice();
				this.finish();
			}
			return true;
		}
		// Only BACK is consumed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**清除语音缓存文件*/
	protected void clearCacheVoice(){
		String cacheFilePath = StaticValue.getAmrCachePath();
        File file=new File(cacheFilePath); 
        //如果此文件存在，并且是目录 
        if(file.exists()&&file.isDirectory()){ 
            // Only regular files directly inside the cache folder are deleted; subfolders and the
            // folder itself stay.
            String[] tempList = file.list(); 
            File tempTxt = null;
            for (int i = 0; i < tempList.length; i++) { 
            	tempTxt = new File(cacheFilePath+"/"+tempList[i]);
            	if(tempTxt.isFile()){
            		tempTxt.delete();
            	}
               
            }
        } 
	}
	
}
