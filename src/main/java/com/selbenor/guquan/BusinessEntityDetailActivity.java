/*
 * Shows one business entity's details: the id, coordinates and kind code arrive as string extras,
 * one request fetches the detail with the user's session, and the parsed result fills the logo,
 * texts, distance and an optional photo pager. Pulling to refresh runs getData again; isLoading
 * blocks overlapping requests and both callbacks clear it and end the refresh. businessMap passes
 * the last parsed detail to BusinessEntityMapActivity, and that field stays null until a
 * successful response has been parsed.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.BusinessEntityDetail;
import com.selbenor.guquan.bean.BusinessEntityImage;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshScrollView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessEntityDetailActivity extends BaseActivity implements
		NetReceiveDelegate {

	private String be_id;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private boolean isLoading = false;
	private BusinessEntityDetail businessEntityDetail;
	private String latitude, longitude;
	private List<View> viewList;
	/**
	 * Image URLs kept in the same order as viewList; the pager adapter reads both by the same
	 * position.
	 */
	private List<String> images;
	/**
	 * Kept as a string and parsed with Integer.valueOf in setTitle and setDescTitle, so it must
	 * hold a decimal integer.
	 */
	private String type;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_entity_detail);
		initData();
		initView();
		showPrgressDialog(this, "正在获取详情");
		getData();
	}

	private void initData() {
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		be_id = getIntent().getExtras().getString("be_id");
		latitude = getIntent().getExtras().getString("latitude");
		longitude = getIntent().getExtras().getString("longitude");
		type = getIntent().getExtras().getString("type");
	}

	private void initView() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_museum);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getData();
					}
				});

		// The detail layout is added to the refreshable ScrollView here, which lets fillViewInfo
		// find its views later with the activity's findViewById.
		View scrollView = LayoutInflater.from(this).inflate(
				R.layout.include_business_entity_detail, null);

		ScrollView containerScrollView = pullToRefreshScrollView
				.getRefreshableView();
		// Keeps the scroll area at least one screen tall even before any detail content is filled
		// in.
		containerScrollView.setMinimumHeight(AppUtil
				.getScreenHeight(this));
		containerScrollView.addView(scrollView);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		setTitle();
	}

	private void getData() {
		if (isLoading) return;
		isLoading = true;
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Business_Entity_Detail);
		Map<String, String> params = new HashMap<String, String>();
		params.put("be_id", be_id);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		// Single-argument URLEncoder.encode uses the platform default charset.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.getBuinessEntityDetail(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Business_Entity_Detail) {
			parseData(result);
		}
		// Each callback resets the flag, ends the pull and closes the dialog, so a refresh or the
		// first load always finishes.
		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
		dismissDialog();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
		dismissDialog();
	}

	/**
	 * Views are filled only when status is 1 and the whole data object maps to
	 * BusinessEntityDetail; otherwise the screen keeps what it showed before.
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				Type type = new TypeToken<BusinessEntityDetail>() {
				}.getType();
				String entityStr = jsonObject.getJSONObject("data").toString();
				businessEntityDetail = (BusinessEntityDetail) JsonUtil.json2Any(entityStr, type);
				fillViewInfo(businessEntityDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillViewInfo(BusinessEntityDetail businessEntityDetail) {
		ImageView logoImageView = (ImageView) findViewById(R.id.iv_logo);
		TextView museumTitleTextView = (TextView) findViewById(R.id.tv_name);
		TextView addressTextView = (TextView) findViewById(R.id.tv_address);
		TextView distanceTextView = (TextView) findViewById(R.id.tv_add_distance);
		TextView phoneTextView = (TextView) findViewById(R.id.tv_phone);
		TextView museumDetailTextView = (TextView) findViewById(R.id.tv_desc_content);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_photoes);
		LinearLayout photoesLayout = (LinearLayout) findViewById(R.id.ll_photo_show);
		TextView descTitlTextView = (TextView) findViewById(R.id.tv_desc_title);

		String logoStr = businessEntityDetail.getBe_icon() == null ? "" : businessEntityDetail.getBe_icon();
		String titleStr = businessEntityDetail.getBe_title() == null ? "" : businessEntityDetail.getBe_title();
		String addressStr = businessEntityDetail.getBe_address() == null ? "" : businessEntityDetail.getBe_address();
		// Null fields show as empty text; a null distance shows as "0.00km", and any other value
		// must parse as a double.
		String distanceStr = businessEntityDetail.getBe_distance() == null ? "0" : businessEntityDetail.getBe_distance();
		String formatDistance = String.format("%.2f", Double.valueOf(distanceStr)) + "km";
		String phoneStr = businessEntityDetail.getBe_phone() == null ? ""
				: businessEntityDetail.getBe_phone();
		String descStr = businessEntityDetail.getBe_desc() == null ? ""
				: businessEntityDetail.getBe_desc();
		List<BusinessEntityImage> entityImages = businessEntityDetail
				.getEntityImages();

		// options is shared with the base class: this call sets the logo placeholder, and
		// instantiateItem switches it back before loading each photo.
		imageLoaderOption(R.drawable.default_icon, -1);
		imageLoader.displayImage(logoStr, logoImageView, options);
		museumTitleTextView.setText(titleStr);
		addressTextView.setText(addressStr);
		distanceTextView.setText(formatDistance);
		phoneTextView.setText(phoneStr);
		museumDetailTextView.setText(descStr);

		// Each successful response builds new full-width ImageViews 160 dp tall and a new pager
		// adapter; the photos themselves load only when the pager instantiates a page.
		if (entityImages != null && !entityImages.isEmpty()) {
			photoesLayout.setVisibility(View.VISIBLE);
			viewList = new ArrayList<View>();
			images = new ArrayList<String>();
			for (int i = 0; i < entityImages.size(); i++) {
				images.add(entityImages.get(i).getBei_image_url());
				ImageView imageView = new ImageView(this);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 160));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
				viewList.add(imageView);
			}
			BusinessEntityAdapter businessEntityAdapter = new BusinessEntityAdapter(
					viewList);
			viewPager.setAdapter(businessEntityAdapter);
		} else {
			photoesLayout.setVisibility(View.GONE);
		}
		setDescTitle(descTitlTextView);
	}

	private void setTitle() {
		// Integer.valueOf throws on a non-numeric type, so this runs during initView before any
		// request is made.
		int intType = Integer.valueOf(type).intValue();
		switch (intType) {
		case 3:
			titleTextView.setText("古玩市场详情");
			break;
		case 4:
			titleTextView.setText("拍卖公司详情");
			break;
		case 5:
			titleTextView.setText("评级公司详情");
			break;
		case 6:
			titleTextView.setText("博物馆详情");
			break;
		case 7:
			titleTextView.setText("其它详情");
			break;
		default:
			break;
		}
	}

	private void setDescTitle(TextView textView) {
		int intType = Integer.valueOf(type).intValue();
		switch (intType) {
		case 3:
			textView.setText("市场简介");
			break;
		case 4:
			textView.setText("公司简介");
			break;
		case 5:
			textView.setText("公司简介");
			break;
		case 6:
			textView.setText("博物馆简介");
			break;
		case 7:
			textView.setText("简介");
			break;
		default:
			break;
		}
	}

	/**
	 * Public and takes a View, the form used for click handlers; it sends businessEntityDetail as
	 * a Serializable extra.
	 */
	public void businessMap(View view) {
		Intent intent = new Intent(BusinessEntityDetailActivity.this,
				BusinessEntityMapActivity.class);
		intent.putExtra("businessEntity", businessEntityDetail);
		startActivity(intent);
	}

	private class BusinessEntityAdapter extends PagerAdapter {

		private List<View> viewList;

		public BusinessEntityAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return this.viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are the pre-built ImageViews, and each one is added at index 0 and returned as
			// its own key, which is why isViewFromObject compares by identity.
			ImageView imageView = (ImageView) viewList.get(position);
			// The activity's images field holds the URLs in the same order as viewList.
			String image = images.get(position);
			imageLoaderOption(R.drawable.tem_imges_default, -1);
			imageLoader.displayImage(image, imageView, options);

			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes the same pre-built view, so it can be added again when the page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
	}
}
