/*
 * Static helpers for screen measurement, layout sizing and one background image download. Sizes
 * come from the activity's default display through metrics(). loadImageFromUrl copies a URL to
 * external storage on a background thread, then shows a toast and calls the callback on the main
 * thread.
 */
package com.selbenor.guquan.appUtil;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 屏幕尺寸等工具
 */
public class AppUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The value is rounded by adding 0.5 and truncating. For example, 15dp at density 1.5
		// gives 22.5 + 0.5 = 23px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getSreenWidth(Activity activity) {
		return metrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return metrics(activity).heightPixels;
	}

	/** 标题栏高度，按640宽的设计图中88的比例 */
	public static int getTitleLayoutHeight(Activity activity) {
		// Uses integer arithmetic. For example, a screen 720 px wide gives 720 * 88 / 640 = 99.
		return getSreenWidth(activity) * 88 / 640;
	}

	/**
	 * 列表为空时显示的提示，高度为屏幕高度减去views的高度
	 */
	public static View setEmptyLayoutHeight(View emptyView, Activity activity, List<View> views) {
		int height = getScreenHeight(activity);
		for (View view : views) {
			// getHeight is 0 until a view has been laid out, so this must run after layout for the
			// subtraction to have any effect.
			height -= view.getHeight();
		}
		// Sets AbsListView.LayoutParams, which is the type a child of a list view uses.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return emptyView;
	}

	/** 把网络图片保存到本地图片目录，完成后提示并回调 */
	public static void loadImageFromUrl(final String url, final Context context, final ConnnectRsult connnectRsult) {
		new AsyncTask<String, Void, File>() {
			@Override
			protected File doInBackground(String... params) {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "guquan/save");
					dir.mkdirs();
					// Files are named by the current time in milliseconds under guquan/save.
					// mkdirs does nothing when the directory already exists.
					File file = new File(dir, System.currentTimeMillis() + ".jpg");
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// onPostExecute runs on the main thread. A null file means an IOException happened
				// during the download.
				Toast.makeText(context, file == null ? "保存失败" : "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
				// The callback runs after both success and failure.
				connnectRsult.getResult();
			}
		}.execute();
	}

	public abstract class ConnnectRsult {
		public abstract void getResult();
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
