/*
 * Shows one activity's detail, fetched by the "a_id" extra together with the latitude and
 * longitude extras. onCreate reads the extras, inflates the detail layout into a pull-to-refresh
 * scroll view and sends the request. receiveSuccess hands the JSON to parseData, which stores an
 * ActivityDetail and fills the text views and image grid through fillViewInfo. Pull-to-refresh
 * repeats the same request, guarded by isLoading. Image taps open BaseImagesActivity at the tapped
 * index, and the two public view handlers open the full image list or a map screen for the stored
 * detail.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.BaseImagesActivity;
import com.selbenor.guquan.bean.ActivityDetail;
import com.selbenor.guquan.bean.ActivityImage;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.MyGridView;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshScrollView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家活动详情
 */
public class ShopActivityDetailActivity extends BaseActivity implements NetReceiveDelegate{
	
	// 上下拉刷新
	private PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * Besides showing the images, the grid stores the ';'-joined URL string that the click
	 * listener forwards to the image viewer.
	 */
	private MyGridView myGridView;
	
	// 正在加载 锁定按钮
	private boolean isLoading = false;
	
	/**
	 * The adapter holds this same list instance, and fillViewInfo refills it.
	 */
	private List<ActivityImage> activityImages;
	private ImagesAdapter imagesAdapter;
	
	// 活动详情
	private ActivityDetail activityDetail;
	
	private String a_id;
	private String longitude;
	private String latitude;
	private String a_img;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_activity_detail);
		//初始化数据
		initData();
		//初始化页面
		initView();
		// 获取数据
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// A refresh while a request is running is ignored. onRefreshComplete then comes from the
		// running request's callback.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(ShopActivityDetailActivity.this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Activity_Detail);
			netUtil.setDelegate(ShopActivityDetailActivity.this);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("a_id", a_id);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			netUtil.getActivityDetail(params);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		//活动图片
		activityImages = new ArrayList<ActivityImage>();
		imagesAdapter = new ImagesAdapter(activityImages);
		a_id = getIntent().getExtras().getString("a_id");
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		imageLoaderOption(R.drawable.tem_imges_default, -1);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_activity);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData();
			}
		});

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.include_activity_detail, null);
		ScrollView scrollView = pullToRefreshScrollView.getRefreshableView();
		// The scroll content is at least one screen tall and is stretched to fill the viewport,
		// even when the detail is short.
		scrollView.setMinimumHeight(AppUtil.getScreenHeight(ShopActivityDetailActivity.this));
		scrollView.setFillViewport(true);
		// The inflated detail must be attached here, before the findViewById calls below and in
		// fillViewInfo, because those search the activity's view tree.
		scrollView.addView(view);
		
		myGridView = (MyGridView)findViewById(R.id.gv_activity_images);
		myGridView.setAdapter(imagesAdapter);
		myGridView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {
		NetUtil netUtil = (NetUtil) netReceiveDelegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Activity_Detail) {
			parseData(result);
		}
		// Cleared on every reply so that a later pull-to-refresh can send again.
		isLoading = false;
		dismissDialog();
		pullToRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String failInfo) {
		isLoading = false;
		dismissDialog();
		pullToRefreshScrollView.onRefreshComplete();
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// A status other than 1 leaves the views as they were.
			if (status == 1) {
				
				// The whole data object is mapped onto ActivityDetail through JsonUtil with a Gson
				// TypeToken. The result is kept in the field for toMapLocation.
				String activityDetailStr = jsonObject.getJSONObject("data").toString();
				Type type = new TypeToken<ActivityDetail>() {
				}.getType();
				this.activityDetail =  (ActivityDetail) JsonUtil.json2Any(activityDetailStr, type);
				
				fillViewInfo(activityDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private  void fillViewInfo(ActivityDetail activityDetail){
		TextView titleTextView = (TextView)findViewById(R.id.tv_title);
		
		TextView duringTextView = (TextView)findViewById(R.id.tv_during_time);
		
		TextView addressTextView = (TextView)findViewById(R.id.tv_address);
		
		
		TextView distanceTextView = (TextView)findViewById(R.id.tv_add_distance);
		
		TextView phoneTextView = (TextView)findViewById(R.id.tv_phone);
		
		TextView contentTextView = (TextView)findViewById(R.id.tv_activity_content);
		
		LinearLayout imageLinearLayout = (LinearLayout)findViewById(R.id.ll_image_area);
		
		// 标题
		titleTextView.setText(activityDetail.getA_title() == null ? "" : activityDetail.getA_title());
		
		// A missing time is passed to TimeConverter as "0" rather than null.
		String startTime = TimeConverter.getActivityTime(activityDetail.getA_start_time() == null ? "0" : activityDetail.getA_start_time());
		String endTime = TimeConverter.getActivityTime(activityDetail.getA_end_time() == null ? "0" : activityDetail.getA_end_time());
		
		// 时间
		String duringTime = String.valueOf(startTime) + "-" + String.valueOf(endTime);
		
		duringTextView.setText(duringTime);
		
		
		
		addressTextView.setText(activityDetail.getA_address() == null ? "" : activityDetail.getA_address());
		
		
		phoneTextView.setText(activityDetail.getA_phone() == null ? "" : activityDetail.getA_phone());
		
		// 计算出来的 距离
		String distance = activityDetail.getA_distance() == null ? "0" : activityDetail.getA_distance();
		//保留两位小数
		String formatDistance = String.format("%.2f",Double.valueOf(distance));
		distanceTextView.setText(String.valueOf(formatDistance) + "km");
		
		
		contentTextView.setText(activityDetail.getA_desc() == null ? "" : activityDetail.getA_desc());
	
		List<ActivityImage> tempActivityImages = activityDetail.getA_photos();
		
		if (tempActivityImages != null) {
			StringBuffer sb = new StringBuffer();
			// Each URL is followed by ';', for example "a.jpg;b.jpg;", and the string is handed to
			// the grid for the image viewer.
			for (ActivityImage activityImage : tempActivityImages) {
				sb.append(activityImage.getAi_img_url() + ";");
			}
			myGridView.setImgStr(sb.toString());
			// Replaces the previous images so that a refresh does not duplicate them.
			activityImages.clear();
			activityImages.addAll(tempActivityImages);
			imagesAdapter.notifyDataSetChanged();
		}
		
		// The image area is hidden only when the photo list is absent; an empty list keeps it
		// visible.
		if (tempActivityImages == null) {
			imageLinearLayout.setVisibility(View.GONE);
		}else {
			imageLinearLayout.setVisibility(View.VISIBLE);
		}
		
		
	};
	
	
	private class ImagesAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		private List<ActivityImage> activityImages;
		
		public ImagesAdapter(List<ActivityImage> activityImages) {
			this.activityImages = activityImages;
			this.layoutInflater = LayoutInflater.from(ShopActivityDetailActivity.this);
		}
		@Override
		public int getCount() {
			return activityImages.size();
		}
		@Override
		public Object getItem(int position) {
			return activityImages.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled convertView and rebinds its image on each call.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.inflate_single_img, null);
			}
			ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_img);
			
			ActivityImage activityImage = activityImages.get(position);
			if (activityImage != null) {
				// A null URL becomes "" before it reaches the image loader.
				String imgUrl = activityImage.getAi_img_url() == null ? "" : activityImage.getAi_img_url();
				imageLoader.displayImage(imgUrl, imageView, options);
			}
			return convertView;
		}
		
	}
	
	/**
	 * 活动图片 Item点击监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Only positions inside the adapter's range open the viewer. currentPage is set to the
			// tapped index into the ';'-joined URL string.
			int count = (Integer) adapterView.getAdapter().getCount();
			if (position < count) {
				String imgs = myGridView.getImgStr();
				Intent intent = new Intent(ShopActivityDetailActivity.this, BaseImagesActivity.class);
				intent.putExtra("isHide", true);
				intent.putExtra("imgs", imgs);
				intent.putExtra("currentPage", position);
				ShopActivityDetailActivity.this.startActivity(intent);
			}

		}
	};
	
	/**
	 * 更多图片
	 * @param view
	 */
	public void toImageView(View view){
		// Only the activity id is passed on.
		Intent intent = new Intent(ShopActivityDetailActivity.this, ShopActivityImageActivity.class);
		intent.putExtra("a_id", a_id);
		ShopActivityDetailActivity.this.startActivity(intent);
	}
	
	/**
	 * 到地图定位
	 * @param view
	 */
	public void toMapLocation(View view){
		Intent intent = new Intent(ShopActivityDetailActivity.this, BusinessEntityMapActivity.class);
		// Sends the detail stored by the last successful parse; before any parse succeeds, the
		// field is null.
		intent.putExtra("activityDetail", activityDetail);
		ShopActivityDetailActivity.this.startActivity(intent);
	}
}
