/*
 * Feeds banner images to a Gallery. Each position is one Advertisement, shown as a full-size
 * stretched ImageView that uses the bitmap already attached to it or a default drawable. The
 * adapter keeps a reference to the caller's list. When AsyncLoader sets bitmaps on those same
 * objects and calls notifyDataSetChanged, the next getView calls pick them up.
 */
package com.selbenor.guquan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.bean.Advertisement;

import java.util.List;

/**
 * 广告栏的适配器：显示AsyncLoader下载好的广告图片，未下载的显示默认图
 */
@SuppressWarnings("deprecation")
public class AdvAdapter extends BaseAdapter {
	private Context context;
	private List<Advertisement> list;

	public AdvAdapter(Context context, List<Advertisement> list) {
		this.context = context;
		this.list = list;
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
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// Layout params and scale type are set again on every call, for reused views as well as
		// new ones.
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Advertisement advertisement = list.get(position);
		// A null bitmap means the image has not been loaded, or its loading failed.
		if (advertisement.getBitmap() != null) {
			imageView.setImageBitmap(advertisement.getBitmap());
		} else {
			imageView.setImageResource(R.drawable.tem_imges_default);
		}
		return imageView;
	}
}
