/*
 * Maps a list of image URLs to grid cells. Each position inflates or reuses a cell layout and
 * passes its URL to the shared ImageLoader with the given display options. Downloading and caching
 * happen inside Universal Image Loader, so this class only connects a position to a URL.
 */
package com.selbenor.guquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbenor.guquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态、评论中图片的九宫格适配器
 */
public class UserStateImagesAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public UserStateImagesAdapter(List<String> list, Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the cell layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.inflate_status_image_cell, null);
		}
		// Called on every bind, including for recycled cells, so each cell's image view is pointed
		// at its current URL.
		imageLoader.displayImage(list.get(position), (ImageView) convertView.findViewById(R.id.iv_image), options);
		return convertView;
	}
}
