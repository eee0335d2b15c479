/*
 * Shows a swipeable gallery of images whose URLs arrive as one semicolon-separated string in the
 * launching intent. onCreate sets the layout and then calls three steps in order. initData parses
 * the extras into the URL list and builds the pager adapter. initView sets the placeholder image,
 * hides the bottom bar if asked and attaches the adapter at the start page. getData is left empty
 * here for subclasses. Each page is inflated on demand with a zoomable image, its 1-based number
 * and the total count.
 */
package com.selbenor.guquan.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.widget.scaleview.HackyViewPager;
import com.selbenor.guquan.widget.scaleview.PhotoView;

import java.util.ArrayList;

public class BaseImagesActivity extends BaseActivity implements	NetReceiveDelegate {
	
	protected ImagePageAdapter imagePageAdapter;
	protected TextView favoriteButton;
	protected RelativeLayout bottomLayout;
	protected HackyViewPager viewPager;
	
	protected ArrayList<String> imagesUrlArrayList;
	protected ArrayList<View> imagesViewList;
	
	protected String imgStr;
	/**
	 * Page shown first, read from the "currentPage" extra; defaults to 0.
	 */
	protected int currentPage = 0;
	protected boolean isHide = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_common_image_view);
		initData();
		initView();
		getData();
	}
	
	protected void initData() {
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			this.imgStr = bundle.getString("imgs");
			this.currentPage = bundle.getInt("currentPage",0);
			this.isHide = bundle.getBoolean("isHide",false);
		}
		
		imagesUrlArrayList = new ArrayList<String>();
		// Example: "a.jpg;;(null);b.jpg" yields ["a.jpg", "b.jpg"], because empty pieces and the
		// literal text "(null)" are dropped.
		String[] imgeStrings = imgStr.split(";");
		for (String string : imgeStrings) {
			if(!"".equals(string) && !"(null)".equals(string) && string!=null){
				imagesUrlArrayList.add(string);
			}
		}
		
		// The adapter takes its page count from imagesUrlArrayList, not from the list passed here.
		imagePageAdapter=new ImagePageAdapter(imagesViewList);
	}
	
	protected void getData() {
		
	}
	
	protected void initView() {
		// Sets the placeholder shown while each page's image loads; imageLoader and options used
		// in instantiateItem are inherited fields.
		imageLoaderOption(R.drawable.tem_imges_default,-1);
		
		favoriteButton = (TextView)findViewById(R.id.btn_favorite);
		bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom);
		
		if(isHide){
			bottomLayout.setVisibility(View.GONE);
		}
		
		viewPager = (HackyViewPager) findViewById(R.id.vp_image);
		viewPager.setAdapter(imagePageAdapter);
		// Comes after setAdapter, because the pager can only move to a page once it knows how many
		// pages there are.
		viewPager.setCurrentItem(this.currentPage);
		
	}
	
	protected class ImagePageAdapter extends PagerAdapter{

		private ArrayList<View> imageList;
		private LayoutInflater layoutInflater;
		
		public ImagePageAdapter(ArrayList<View> imageList){
			this.imageList = imageList;
			layoutInflater = LayoutInflater.from(BaseImagesActivity.this);
		}
		
		@Override
		public int getCount() {
			return imagesUrlArrayList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// A fresh view is inflated for each position and returned as the page key, which is
			// why isViewFromObject compares by identity and destroyItem removes that same view.
			View view = layoutInflater.inflate(R.layout.item_image_view_cell, null);
			PhotoView imageView = (PhotoView)view.findViewById(R.id.iv_image_in_detail);
			imageView.setMaxWidth(AppUtil.getSreenWidth(BaseImagesActivity.this));
			
			String imageUrl=imagesUrlArrayList.get(position)==null?"":imagesUrlArrayList.get(position);
			imageLoader.displayImage(imageUrl, imageView, options);
			
			TextView currentPage = (TextView) view.findViewById(R.id.tv_current_p);
			// Shown 1-based: with five images, position 0 shows "1" beside the total "5".
			currentPage.setText((position+1)+"");
			
			TextView totalPageTextView = (TextView) view.findViewById(R.id.tv_total_count);
			totalPageTextView.setText(imagesUrlArrayList.size()+"");
			
			((ViewPager)container).addView(view);
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		
		
		
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate receiveDelegate, String resultStr) {
		
	}

	@Override
	public void receiveFail(NetReceiveDelegate receiveDelegate, String exception) {
		
	}

}
