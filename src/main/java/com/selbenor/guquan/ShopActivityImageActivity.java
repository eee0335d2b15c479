/*
 * Fetches the images for one activity, named by the "a_id" extra, and shows each image with its
 * description as a swipeable page. onCreate builds the list and adapter, attaches the adapter to
 * the pager, shows a progress dialog and starts the request. The NetUtil callback then refills the
 * shared list in place and notifies the adapter. The adapter holds the same list object as the
 * activity, which is why new data appears without passing anything to it. isLoading stops a second
 * request from starting while one is pending.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ShopActivityImage;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivityImageActivity extends BaseActivity implements NetReceiveDelegate{

	/**
	 * Shared by reference with ImagePageAdapter, so it must be changed in place, not reassigned,
	 * or the pager keeps showing the old list.
	 */
	private List<ShopActivityImage> shopActivityImages;
	private ImagePageAdapter imagePageAdapter;
	private ViewPager viewPager;
	private String a_id;
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_activity_img);
		initData();
		initView();
		showPrgressDialog(this,"正在加载活动图片,请稍候...");
		getData();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, a_id stays null and is still put into the request map as a null value.
		if(bundle != null){
			a_id = bundle.getString("a_id");
		}
		shopActivityImages = new ArrayList<ShopActivityImage>();
		imagePageAdapter = new ImagePageAdapter(shopActivityImages); 
	}

	private void initView() {
		viewPager = (ViewPager)findViewById(R.id.vp_item_list);
		viewPager.setAdapter(imagePageAdapter);
	}
	
	/*
	 * 获取数据
	 */
	private void getData() {
		if(!isLoading){
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Activity_Image);
			Map<String,String> params = new HashMap<String, String>();
			params.put("a_id", a_id);
			netUtil.getActivityImage(params);
		}
	}
	
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if(status == 1){
				// Only status 1 touches the list; any other status, or a JSONException, leaves the
				// previous images showing.
				String imageStr = jsonObject.getJSONObject("data").getString("images");
				Type type = new TypeToken<List<ShopActivityImage>>() {}.getType();
				List<ShopActivityImage> tempshopActivityImages = (List<ShopActivityImage>) JsonUtil.json2Any(imageStr, type);
				// A null parse result keeps the old images, while an empty list clears them.
				if(tempshopActivityImages != null){
					shopActivityImages.clear();
					shopActivityImages.addAll(tempshopActivityImages);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These steps match receiveFail, so the dialog shown in onCreate is closed and loading is
		// unlocked on either outcome.
		isLoading = false;
		dismissDialog();
		imagePageAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		dismissDialog();
		imagePageAdapter.notifyDataSetChanged();
	}
	
	protected class ImagePageAdapter extends PagerAdapter{
		private LayoutInflater layoutInflater;
		private List<ShopActivityImage> imageList;
		
		public ImagePageAdapter(List<ShopActivityImage> imageList){
			this.imageList = imageList;
			this.layoutInflater = LayoutInflater.from(ShopActivityImageActivity.this);
		}
		
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page is its own key, because instantiateItem returns the inflated view itself.
			return v == obj;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Inflated without a parent, because this method must add the page to the container
			// itself, as it does below.
			View view = layoutInflater.inflate(R.layout.item_shop_activity_img, null);
			ImageView imgaImageView = (ImageView)view.findViewById(R.id.iv_image);
			TextView descTextView = (TextView)view.findViewById(R.id.tv_desc);
			ShopActivityImage shopActivityImage = imageList.get(position);
			if(shopActivityImage != null){
				// Null URL or description become empty strings before being passed to displayImage
				// and setText.
				String imageString = "";
				if(null == shopActivityImage.getAi_img_url()){
					imageString = "";
				}else{
					imageString = shopActivityImage.getAi_img_url();
				}
				String descText = "";
				if(null == shopActivityImage.getAi_desc()){
					descText = "";
				}else{
					descText = shopActivityImage.getAi_desc();
				}
				imageLoader.displayImage(imageString, imgaImageView, options);
				descTextView.setText(descText);
			}
			((ViewPager)container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	}

}
