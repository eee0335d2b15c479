/*
 * Fills in banner bitmaps on a background thread for positions start up to start+count, clipped to
 * the list size. Each image is keyed by the last path segment of its URL. ImageSaveQueue maps that
 * name to a local path, and a missing entry or missing file causes a download into the picture
 * cache directory, after which the path is recorded. Bitmaps are set on the Advertisement objects
 * themselves, and onPostExecute notifies the AdvAdapter that shares the list.
 */
package com.selbenor.guquan.appUtil;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selbenor.guquan.adapter.AdvAdapter;
import com.selbenor.guquan.bean.Advertisement;
import com.selbenor.guquan.util.ImageSaveQueue;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 加载广告栏第start起count个位置的图片：已缓存的从本地读，否则下载到图片缓存目录并记入ImageSaveQueue，完成后刷新广告栏
 */
public class AsyncLoader extends AsyncTask<List<Advertisement>, Void, Void> {
	private ImageSaveQueue<String> imageSaveQueue;
	private AdvAdapter advAdapter;
	private int start;
	private int count;

	public AsyncLoader(ImageSaveQueue<String> imageSaveQueue, AdvAdapter advAdapter, int start, int count) {
		this.imageSaveQueue = imageSaveQueue;
		this.advAdapter = advAdapter;
		this.start = start;
		this.count = count;
	}

	@Override
	protected Void doInBackground(List<Advertisement>... params) {
		List<Advertisement> list = params[0];
		// For example, start 3 and count 4 with a five-item list visits only indexes 3 and 4.
		for (int i = start; i < start + count && i < list.size(); i++) {
			Advertisement advertisement = list.get(i);
			String url = advertisement.getAd_img() == null ? "" : advertisement.getAd_img();
			// For example, ".../ad/b.jpg" gives "b.jpg". A null URL, or one ending in "/", gives
			// "" and is skipped. A URL with no slash is used whole as the name.
			String name = url.substring(url.lastIndexOf("/") + 1);
			if ("".equals(name)) {
				continue;
			}
			String path = imageSaveQueue.get(name);
			try {
				// The file is downloaded again if the recorded path no longer points to an
				// existing file.
				if (path == null || !new File(path).isFile()) {
					path = save(url, name);
					imageSaveQueue.offer(name, path);
				}
				// decodeFile returns null for data it cannot decode, in which case the adapter
				// keeps showing the default image.
				advertisement.setBitmap(BitmapFactory.decodeFile(path));
			} catch (Exception e) {
				// A failure on one advertisement skips only that one, and the loop continues.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		advAdapter.notifyDataSetChanged();
	}

	/** 下载到图片缓存目录，返回本地路径 */
	private String save(String url, String name) throws Exception {
		File dir = new File(StaticValue.getPicCachePath());
		dir.mkdirs();
		// A file that already has this name in the cache directory is overwritten.
		File file = new File(dir, name);
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		return file.getAbsolutePath();
	}
}
