/*
 * Common base for screens. It makes sure the shared image loader is initialised, builds display
 * options, and offers a toast, a single progress dialog, an OK alert, a login prompt and back
 * handling. imageLoaderOption must run before images load, because options stays null until then.
 */
package com.selbenor.guquan.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selbenor.guquan.MineLoginActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppUtil;

/**
 * 所有界面的基类：图片加载、提示、进度框、登录提醒、返回
 */
public class BaseActivity extends FragmentActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	/**
	 * Only the latest dialog is tracked, so showPrgressDialog dismisses the old one first to avoid
	 * leaving one on screen.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is a process-wide singleton, so it is initialised only the first time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/**
	 * @param tempImgId 加载中、空地址及加载失败时显示的图片
	 * @param round 圆角大小，-1为不要圆角
	 */
	protected void imageLoaderOption(int tempImgId, int round) {
		// 加载器销毁后(FriendNewsActivity)重新初始化
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = imageOptions(tempImgId, round);
	}

	public static DisplayImageOptions imageOptions(int tempImgId, int round) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showStubImage(tempImgId)
				.showImageForEmptyUri(tempImgId).showImageOnFail(tempImgId).cacheInMemory().cacheOnDisc();
		// -1 keeps square corners; any other value, for example 10, rounds the corners by 10
		// pixels.
		if (round != -1) {
			builder.displayer(new RoundedBitmapDisplayer(round));
		}
		return builder.build();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showPrgressDialog(Context context, String msg) {
		dismissDialog();
		progressDialog = ProgressDialog.show(context, null, msg);
	}

	public void dismissDialog() {
		// Does nothing when no dialog was shown or it is already gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void baseAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	/** 按屏幕宽度设置标题栏的高度 */
	protected void initTitleHeight() {
		View titleLayout = findViewById(R.id.rl_title_layout);
		// The layout must contain rl_title_layout, otherwise findViewById returns null here.
		titleLayout.getLayoutParams().height = AppUtil.getTitleLayoutHeight(this);
	}

	/**
	 * 未登录时提示登录
	 * @param backTo 登录后返回的界面
	 */
	public void toLoginAlert(final Context context, final Class<?> backTo) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还未登录，现在登录吗?")
				.setNegativeButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, MineLoginActivity.class);
						intent.putExtra("toLoginActivity", backTo);
						// Request code 100 brings the result back to this activity's
						// onActivityResult. backTo is passed as a Serializable Class.
						startActivityForResult(intent, 100);
					}
				}).setPositiveButton("取消", null).show();
	}

	public void back() {
		finish();
	}

	/** 标题栏返回按钮 android:onClick="back" */
	public void back(View view) {
		// Both the title button and direct calls go through back(), so a subclass overrides that
		// one method to change both.
		back();
	}
}
