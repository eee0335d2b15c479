/*
 * Shows a pull-to-refresh explore screen that lists nearby shops and activities for one chosen
 * city. The lists come from a discovery-list request whose parameters are the city's center
 * latitude and longitude. onCreate builds the views, resolves the city (saved JSON preference,
 * else the global location, else a fixed fallback), draws the still-empty lists and sends the
 * request; pulling down sends it again. The network callbacks parse the JSON into the shops and
 * activities lists and redraw rows into two LinearLayouts, while isLoading blocks a new request
 * until the pending one reports back. The city entity is read by every navigation method and is
 * replaced and saved when the city picker returns.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseExitActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.bean.NearActivity;
import com.selbenor.guquan.bean.NearShop;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.selbenor.guquan.util.TimeConverter;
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

public class ExploreActivity extends BaseExitActivity implements NetReceiveDelegate
{
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout shopListContainer;
	private LinearLayout activityListContainer;
	private LayoutInflater layoutInflater;
	private Button cityChooseButton;
	/**
	 * Current city; its center coordinates are the request parameters and are passed on to detail
	 * and list screens, and onActivityResult replaces it.
	 */
	private ExploreNormalCityEntity exploreNormalCityEntity;
	private LinearLayout searchLayout;
	private EditText searEditText;
	
	/**
	 * Filled only by parseData and read by drawShops; it starts empty, so the first draw shows no
	 * rows and hides the divider.
	 */
	private List<NearShop> shops=new ArrayList<NearShop>();
	private List<NearActivity> activities=new ArrayList<NearActivity>();
	/**
	 * Set true when a request is sent and cleared in both receiveSuccess and receiveFail.
	 */
	private boolean isLoading=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore);
	    
		// initView must come first, because getData reads the coordinates of the city entity that
		// initView creates.
		initView();
		getData(); //获取数据
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Hides the search bar each time the screen returns to the foreground, for example after
		// coming back from the search screen.
		searchLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化View
	 */
	private void initView() 
	{
		imageLoaderOption(R.drawable.tem_imges_default, -1);

		pullToRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.sv_explore);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() 
			{
				// A refresh closes the search bar and its keyboard before reloading.
				searchLayout.setVisibility(View.GONE);
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
				
				getData(); //获取数据
			}
		});
		
	    layoutInflater=LayoutInflater.from(this);
	    View view=layoutInflater.inflate(R.layout.inflate_explore_content, null);
	    ScrollView scrollView=pullToRefreshScrollView.getRefreshableView();
	    // Stretches short content to fill the scroll view's height.
	    scrollView.setFillViewport(true);
	    
		// The list containers, city button and search views are found through the activity below,
		// so the inflated content has to be attached here first.
		scrollView.addView(view);
		
		shopListContainer=(LinearLayout)findViewById(R.id.explore_shop_list);
		activityListContainer=(LinearLayout)findViewById(R.id.explore_activity_list);
		cityChooseButton=(Button)findViewById(R.id.btn_city);
		
		exploreNormalCityEntity=new ExploreNormalCityEntity();
        MySharedPreference mySharedPreference=new MySharedPreference(this);
        String selectCityString=mySharedPreference.getKeyStr("share_prefrence_select_city");
        // A saved city is stored as JSON and restored here; otherwise the global location's city
        // and coordinates are used, and without a location a fixed city at latitude 30.16 and
        // longitude 120.1.
        if(!"".equals(selectCityString))
        {
			Type type=new TypeToken<ExploreNormalCityEntity>(){}.getType();
			exploreNormalCityEntity=(ExploreNormalCityEntity)JsonUtil.json2Any(selectCityString,type);
        }
        else
        {
        	if(GuQuanApplication.gloabLocation !=null)
    		{
    			exploreNormalCityEntity.setDc_name(GuQuanApplication.gloabLocation.getCity());
    			exploreNormalCityEntity.setDc_center_latitude(String.valueOf(GuQuanApplication.gloabLocation.getLatitude()));
    			exploreNormalCityEntity.setDc_center_longitude(String.valueOf(GuQuanApplication.gloabLocation.getLongitude()));
    		}
        	else
        	{
        		exploreNormalCityEntity.setDc_name("杭州");
    			exploreNormalCityEntity.setDc_center_latitude("30.16");
    			exploreNormalCityEntity.setDc_center_longitude("120.1");
        	}
        }
		
		cityChooseButton.setText(exploreNormalCityEntity.getDc_name());
		
		searchLayout=(LinearLayout)findViewById(R.id.ll_search_area);
		searEditText=(EditText)findViewById(R.id.et_search);
		
		// Drawing the still-empty lists clears both containers and hides both dividers until data
		// arrives.
		drawShops();
		drawActivities();
	}
	
	/**
	 * 处理数据回调
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate activity, String result) 
	{
		// The delegate passed back is cast to NetUtil to read the tag of the request that
		// finished.
		NetUtil netUtil=(NetUtil)activity;
		
		// Only the discovery-list response is parsed, but the refresh indicator and isLoading are
		// reset for any tag.
		if(netUtil.getTag() ==NetUtil.Net_Tag.Tag_Get_Discovery_List )
		{
			parseData(result);
		}
		
		pullToRefreshScrollView.onRefreshComplete();
		isLoading=false;
	}
	
	/**
	 * 回调失败
	 */
	@Override
	public void receiveFail(NetReceiveDelegate activity, String message) 
	{
		NetUtil netUtil=(NetUtil)activity;
		if(netUtil.getTag() ==NetUtil.Net_Tag.Tag_Get_Discovery_List)
		{
			// On failure the current lists are redrawn, so rows from an earlier successful load
			// stay on screen.
			drawShops();
			drawActivities();
		}
		
		pullToRefreshScrollView.onRefreshComplete();
		isLoading=false;
		
	}
	
	/**
	 * 解析数据
	 * @param result
	 */
	private void parseData(String result)
	{
		try 
		{
			JSONObject jsonObject=new JSONObject(result);
			
			int status=jsonObject.getInt("status");
			// Any status other than 1 leaves both lists and the views unchanged.
			if(status ==1)
			{
				String nearShopsStr=jsonObject.getJSONObject("data").getString("nearShops");
				Type type=new TypeToken<List<NearShop>>(){}.getType();
				List<NearShop> tempNearShops=(List<NearShop>)JsonUtil.json2Any(nearShopsStr, type);
				
				// Both lists are cleared before either is parsed, so a response replaces the old
				// entries instead of appending to them.
				shops.clear();
				activities.clear();
				
				if(tempNearShops !=null)
				{
					shops.addAll(tempNearShops);
					
					drawShops();
				}
				
				String nearActivString=jsonObject.getJSONObject("data").getString("nearActivities");
				Type type2=new TypeToken<List<NearActivity>>(){}.getType();
				List<NearActivity> tempActivities=(List<NearActivity>)JsonUtil.json2Any(nearActivString, type2);
				if(tempActivities !=null)
				{
					activities.addAll(tempActivities);
					
					drawActivities();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData()
	{
		// Calls made while a request is pending are ignored, so a pull during loading does not
		// start a second request.
		if(!isLoading)
		{
			isLoading=true;
			NetUtil netUtil=new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Discovery_List);
			netUtil.setDelegate(this);
			
			Map<String, String> params=new HashMap<>();
			// The coordinates are read at call time, so a newly chosen city takes effect on the
			// next getData call.
			params.put("latitude", exploreNormalCityEntity.getDc_center_latitude());
			params.put("longitude", exploreNormalCityEntity.getDc_center_longitude());
			netUtil.getDiscoveryList(params);
		} 
	}
	
	/**
	 * 我的店铺
	 * @param view
	 */
	public void toMyShop(View view)
	{
		Intent intent=new Intent(this, ShopShopsListActivity.class);
		intent.putExtra("location", exploreNormalCityEntity);
		startActivity(intent);
	}
	
	/**
	 * 我的活动
	 * @param view
	 */
	public void toActivity(View view)
	{
		Intent intent=new Intent(this, ShopActivityActivity.class);
		intent.putExtra("location", exploreNormalCityEntity);
		startActivity(intent);
	}
	
	/**
	 * 我的淘宝店
	 * @param view
	 */
	public void toTaobaoShop(View view) 
	{
		Intent intent=new Intent(this, TaobaoShopActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 探索其他
	 * @param view
	 */
	public void toExploreOther(View view)
	{
		Intent intent=new Intent(this, ExploreOtherActivity.class);
		intent.putExtra("location", exploreNormalCityEntity);
		startActivity(intent);
	}
	
	/**
	 * 选择城市
	 * @param view
	 */
	public void toCityChoose(View view)
	{
		Intent intent=new Intent(this, ExploreCityChooseActivity.class);
		intent.putExtra("currentLocation", exploreNormalCityEntity);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 搜索
	 * @param view
	 */
	public void search(View view)
	{
		searchLayout.setVisibility(View.VISIBLE);
		searEditText.setFocusable(true);
		searEditText.setFocusableInTouchMode(true);
		searEditText.requestFocus();
		// Each call attaches the same listener again, replacing the previous one.
		searEditText.setOnKeyListener(onKeyListener);
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * KeyEvent事件
	 */
	private View.OnKeyListener onKeyListener=new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			// Reacting only on key-up gives one search per Enter press; returning false leaves the
			// event unconsumed.
			if(keyCode ==KeyEvent.KEYCODE_ENTER && event.getAction() ==KeyEvent.ACTION_UP)
			{
				String key=searEditText.getText().toString();
				// An empty search text does nothing.
				if(!TextUtils.isEmpty(key))
				{
					InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
					
					Intent intent=new Intent(ExploreActivity.this,ExploreSearchActivity.class);
					intent.putExtra("exploreNormalCityEntity", exploreNormalCityEntity);
					intent.putExtra("key", key);
					startActivity(intent);
				}
			}
			return false;
		}
	};
	
	/**
	 * 绘制商户
	 */
	private void drawShops()
	{
		// Old rows are removed so that each redraw shows exactly the current contents of shops.
		shopListContainer.removeAllViews();
		
		View shopDevide=findViewById(R.id.v_shop_devide);
		
		// The divider is hidden while the list is empty and shown once shops arrive.
		shopDevide.setVisibility(shops.isEmpty() ? View.GONE : View.VISIBLE);
		
		for(final NearShop shop:shops)
		{
			View view=layoutInflater.inflate(R.layout.item_favorite_shop, null);
			
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(ExploreActivity.this, ShopDetailActivity.class);
					// A missing shop id is sent as an empty string.
					intent.putExtra("be_id", shop.getBe_id()==null ? "":shop.getBe_id());
					intent.putExtra("latitude", exploreNormalCityEntity.getDc_center_latitude());
					intent.putExtra("longitude", exploreNormalCityEntity.getDc_center_longitude());
					startActivity(intent);
				}
			});
			
			ImageView shopLogoView=(ImageView)view.findViewById(R.id.iv_shop_icon);
			TextView nameTextView=(TextView)view.findViewById(R.id.tv_shop_name);
			TextView addressTextView=(TextView)view.findViewById(R.id.tv_shop_address);
			TextView distanceTextView=(TextView)view.findViewById(R.id.tv_distance);
			
			String imageString=shop.getBe_icon()==null ? "":shop.getBe_icon();
			String nameString=shop.getBe_title()==null ? "":shop.getBe_title();
			String addressString=shop.getBe_address()==null ? "":shop.getBe_address();
			// A missing distance shows as "0.00km"; a value such as "1.2345" is formatted to two
			// decimals as "1.23km", and a non-numeric value makes Double.valueOf throw
			// NumberFormatException.
			String distanceString=shop.getBe_distance()==null ? "0":shop.getBe_distance();
			
			
			imageLoader.displayImage(imageString, shopLogoView, options);
			nameTextView.setText(nameString);
			addressTextView.setText(addressString);
			
			String distanceResult=String.format("%.2f", Double.valueOf(distanceString));
			
			distanceTextView.setText(distanceResult+"km");
			
			shopListContainer.addView(view);
		}
	}
	
	/**
	 * 绘制活动
	 */
	private void drawActivities()
	{
		// Mirrors drawShops: clear the container, set the divider, then add one clickable row per
		// activity.
		activityListContainer.removeAllViews();
		
		View devideView=findViewById(R.id.v_activity_devide);
		// As with shops, this divider is hidden on an empty list.
		devideView.setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
		
		for(final NearActivity activity:activities)
		{
			View view=layoutInflater.inflate(R.layout.item_explore_activity, null);
			
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(ExploreActivity.this,ShopActivityDetailActivity.class);
					intent.putExtra("a_id", activity.getA_id());
					intent.putExtra("latitude", exploreNormalCityEntity.getDc_center_latitude());
					intent.putExtra("longitude", exploreNormalCityEntity.getDc_center_longitude());
					startActivity(intent);
				}
			});
			
			ImageView activityLogo=(ImageView)view.findViewById(R.id.iv_activity_logo);
			TextView activityNameTextView=(TextView)view.findViewById(R.id.tv_activity_name);
			TextView activityPeroidTextView=(TextView)view.findViewById(R.id.tv_activity_last);
			Button button=(Button)view.findViewById(R.id.btn_status);
			
			String imageUrl=activity.getA_img()==null ? "":activity.getA_img();
			String activityNameString=activity.getA_title()==null ? "" : activity.getA_title();
			// Times are epoch seconds held as strings, since they are compared with
			// currentTimeMillis divided by 1000; a missing time becomes "0".
			String startTimeString=activity.getA_start_time() ==null ? "0":activity.getA_start_time();
			String endTimeString=activity.getA_end_time()==null ? "0":activity.getA_end_time();
			
			imageLoader.displayImage(imageUrl, activityLogo, options);
			
			activityNameTextView.setText(activityNameString);
			String beginTime=TimeConverter.getActivityTime(startTimeString);
			String endTime=TimeConverter.getActivityTime(endTimeString);
			String periodString=beginTime+"-"+endTime;
			activityPeroidTextView.setText(periodString);
			
			// Long.valueOf throws NumberFormatException if a time string is not an integer.
			Long startLong=Long.valueOf(startTimeString);
			Long endLong=Long.valueOf(endTimeString);
			Long currentLong=System.currentTimeMillis()/1000;
			// The bounds are inclusive. With start 1000 and end 2000, now 1500 gives the selected
			// in-progress button, now 500 the unselected upcoming button, and now 2500 hides it;
			// with both times missing, start and end are 0, so the button is hidden.
			if(currentLong >=startLong && currentLong <=endLong)
			{
				button.setVisibility(View.VISIBLE);
				button.setSelected(true);
				button.setText("正在进行");
			}
			else if(startLong >currentLong )  
			{
				button.setVisibility(View.VISIBLE);
				button.setText("即将开始");
				button.setSelected(false);
			}
			else
			{
				button.setVisibility(View.GONE);
			}
			
			activityListContainer.addView(view);
		}
	}
	
	/**
	 * 查看地图
	 * @param view
	 */
	public void toMapActivity(View view)
	{
		Intent intent=new Intent(this, ExploreMapActivity.class);
		intent.putExtra("location", exploreNormalCityEntity);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result codes 1 and 2 are handled the same way: take the "City" extra, show its name and
		// save it as JSON so the next onCreate restores it. Other codes are ignored. The lists are
		// not reloaded here, and the new coordinates apply from the next getData call.
		if(requestCode ==100)
		{
			MySharedPreference mySharedPreference=new MySharedPreference(this);
			
			if(resultCode==1)
			{
                 exploreNormalCityEntity=(ExploreNormalCityEntity)data.getExtras().getSerializable("City");
                 cityChooseButton.setText(exploreNormalCityEntity.getDc_name());
				
                 mySharedPreference.setKeyStr("share_prefrence_select_city", JsonUtil.toJson(exploreNormalCityEntity));
			}
			else if(resultCode==2)
			{
				exploreNormalCityEntity=(ExploreNormalCityEntity)data.getExtras().getSerializable("City");
				cityChooseButton.setText(exploreNormalCityEntity.getDc_name());
				
				mySharedPreference.setKeyStr("share_prefrence_select_city", JsonUtil.toJson(exploreNormalCityEntity));
			}
		}
	}
}
