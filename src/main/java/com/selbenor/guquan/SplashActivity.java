/*
 * Splash screen that, during a two-second delay, picks the next screen, registers cached image
 * files with ImageSaveQueue, starts Baidu push and location, and copies deep-link parameters into
 * the next screen's intent. init must run before getDataFromInvite, because the latter writes
 * extras into the intent init creates. When the delay ends, finishSplash closes the splash and
 * starts that intent.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.selbenor.guquan.asmack.ChatService;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.push.BaiduPushUtils;
import com.selbenor.guquan.util.ImageSaveQueue;
import com.selbenor.guquan.util.MySharedPreference;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
	private Handler handler;
	private Runnable runnable;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		init();
		initLocalImage();

		/** 初始化百度云推送的服务 **/
		PushManager.startWork(getApplicationContext(),
				0,
				BaiduPushUtils.getMetaValue(getApplicationContext(), "api_key"));

		// 启动百度定位服务
		GuQuanApplication.mLocationClient.start();

		// 从网页中邀请进来
		getDataFromInvite();

		// Runs the runnable made in init, which calls finishSplash after 2000 ms.
		handler.postDelayed(runnable, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same animation for entering and leaving, so the splash is not animated away.
		overridePendingTransition(R.anim.bottom_view_stay,
				R.anim.bottom_view_stay);
	}

	private void init() {
		MySharedPreference msp = new MySharedPreference(SplashActivity.this);
		// When this flag is true MainActivity opens next; otherwise BirdManLeadActivity does.
		boolean toMain = msp.getKeyBoolean("share_prefrence_to_lead");
		// 已看过引导页则直接进入主页，否则进入引导页
		if (toMain) {
			intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(SplashActivity.this, BirdManLeadActivity.class);
		}

		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				finishSplash();
			}
		};
	}

	/**
	 * 启动聊天服务
	 */
	private void startService(){
		Intent intent = new Intent(this,ChatService.class);
		startService(intent);
	}
	
	/**
	 * 界面跳转
	 */
	private void finishSplash() {
		finish();
		startActivity(intent);
	}

	/**
	 * 初始化本地图片
	 */
	private void initLocalImage() {
		String picCache = StaticValue.getPicCachePath();
		ImageSaveQueue<String> imageSaveQueue = ImageSaveQueue.instance();
		// Cleared first so the queue holds only the files now in the cache directory.
		imageSaveQueue.clear();
		File file = new File(picCache); // 缓存目录
		if (file.isDirectory()) { // 如果它是缓存目录
			File[] files = file.listFiles(); // 获得目录下所有文件
			if (files != null) {
				for (File f : files) { // 遍历所有文件
					String path = f.getAbsolutePath();
					// The part after the last "/" is the file name; it is the queue key, and
					// getPath rebuilds the full path from it.
					String localPathString = path.substring(path
							.lastIndexOf("/") + 1);
					imageSaveQueue.offer(localPathString, getPath(localPathString));
				}
			}
		}
	}

	private String getPath(String localPath) {
		String path = StaticValue.getPicCachePath() + "/" + localPath;
		return path;
	}

	private void getDataFromInvite() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				// Only links with the "qianbiquan" scheme are read; the host decides which extras
				// the next screen receives.
				if (data.getScheme().equals("qianbiquan")) {
					// 这里表示从网页邀请过来的
					String host = data.getHost();
					if ("searchforum".equals(host)) {
						String groupId = data.getQueryParameter("f_id");
						String groupName = data.getQueryParameter("f_title");
						Group group = new Group();
						group.setF_id(groupId);
						group.setF_title(groupName);

						// 打开app的时候的flag
						this.intent.putExtra("flag", 0);
						this.intent.putExtra("group", group);
					} else if ("viewitem".equals(host)) {
						String itemId = data.getQueryParameter("i_id");
						String itemName = data.getQueryParameter("i_title");
						Item item = new Item();
						item.setI_id(itemId);
						item.setI_title(itemName);

						this.intent.putExtra("flag", 1);
						this.intent.putExtra("item", item);
					} else if ("viewthread".equals(host)) {
						// 这里表示从网页邀请过来的
						String ft_id = data.getQueryParameter("ft_id");
						String ft_title = data.getQueryParameter("ft_title");

						this.intent.putExtra("flag", 2);
						this.intent.putExtra("ft_id", ft_id);
						this.intent.putExtra("title", ft_title);
					}
				}
			}
		}
	}
}
