/*
 * Base for fragments. It builds image options the same way as BaseActivity and forwards toast,
 * progress dialog and login prompt to the hosting activity. For the login prompt it passes that
 * activity's class as the screen to return to.
 */
package com.selbenor.guquan.fragement;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenor.guquan.base.BaseActivity;

/**
 * 所有Fragment的基类，提示、进度框和登录提醒由所在的BaseActivity完成
 */
public class BaseFragement extends Fragment {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	/** 同BaseActivity.imageLoaderOption */
	protected void imageLoaderOption(int tempImgId, int round) {
		options = BaseActivity.imageOptions(tempImgId, round);
	}

	public void showToast(String msg) {
		host().showToast(msg);
	}

	public void showPrgressDialog(Context context, String msg) {
		host().showPrgressDialog(context, msg);
	}

	public void dismissDialog() {
		host().dismissDialog();
	}

	/** 登录后回到所在的界面 */
	public void toLoginAlert(Context context) {
		host().toLoginAlert(context, host().getClass());
	}

	private BaseActivity host() {
		// Valid only while attached to a BaseActivity: detached it returns null, and any other
		// host fails the cast.
		return (BaseActivity) getActivity();
	}
}
