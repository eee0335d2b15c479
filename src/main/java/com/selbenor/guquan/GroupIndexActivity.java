/*
 * Shows a horizontal strip of category buttons above a ViewPager of category pages and keeps the
 * selected button and the visible page in step. onCreate seeds topLists with a fc_id -1 entry when
 * a session exists, starts the category request and then handles any deep-link extras. On success,
 * parseCategoryData appends the fetched categories, rebuilds one button per entry and hands the
 * whole list to a new CategoryFragmentPagerAdapter. Button clicks and page swipes both go through
 * changNavButtonStatus, which also scrolls the strip when the selected button sits at a screen
 * edge.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selbenor.guquan.adapter.CategoryFragmentPagerAdapter;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseExitActivity;
import com.selbenor.guquan.bean.CategoryTopList;
import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupIndexActivity extends BaseExitActivity implements NetReceiveDelegate{
	private boolean isLoading = false;
	/**
	 * Entries are kept in display order, so index i is both button tag i and pager page i.
	 */
	private ArrayList<CategoryTopList> topLists;
	private LinearLayout categoryTitleLayout;
	private ViewPager viewPager;
	private HorizontalScrollView horizontalScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_index);
		initData();
		initView();
		showPrgressDialog(GroupIndexActivity.this, "正在加载");
		getData();
		jumpFromWeb();
	}
	
	private void initData(){
		topLists = new ArrayList<CategoryTopList>();
		// A non-empty session adds a leading entry with fc_id -1, which becomes button and page 0
		// ahead of the fetched categories.
		if(!("").equals(UserUtil.getMySession(this))){
			CategoryTopList categoryTopList = new CategoryTopList();
			categoryTopList.setFc_id("-1");
			categoryTopList.setFc_title("我的圈子");
			topLists.add(categoryTopList);
		}
	}
	
	private void initView(){
		initTitleHeight();
		//图片缓存
		imageLoaderOption(R.drawable.tem_imges_default, 2);
		categoryTitleLayout = (LinearLayout) this.findViewById(R.id.ll_group_category);
		horizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.hsv_group_category);
		
		Button searchButton = (Button) this.findViewById(R.id.btn_search_button);
		searchButton.setOnClickListener(onClickListener);
	}
	
	private void getData(){
		if(!isLoading){
			isLoading = true;
			
			NetUtil netUtil = new NetUtil(GroupIndexActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			
			// The request carries an empty parameter map.
			netUtil.setTag(NetUtil.Net_Tag.Tag_Group);
			netUtil.setDelegate(this);
			netUtil.forumCategory(params);
		}
		
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Group){
			// Cleared before parsing, so a later onActivityResult can request again.
			isLoading = false;
			// parse category
			parseCategoryData(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		dismissDialog();
	}
	
	
	private void parseCategoryData(String result){
		try {
			JSONObject resultObject = new JSONObject(result);
			JSONObject dataObject = resultObject.getJSONObject("data");
			
			
			String categoryInfo = dataObject.getString("forumcategory");
			
			Type type = new TypeToken<List<CategoryTopList>>(){}.getType();
			ArrayList<CategoryTopList> tempList = (ArrayList<CategoryTopList>) JsonUtil.json2Any(categoryInfo, type);
			// A null list skips both the append and dismissDialog, but the buttons are still
			// rebuilt from whatever topLists already holds.
			if(tempList != null){
				// Entries are appended, not replaced, so a reload from onActivityResult adds the
				// fetched entries after those already present.
				topLists.addAll(tempList);
				dismissDialog();
			}
			
			// The buttons are rebuilt from scratch, so their count matches topLists.
			categoryTitleLayout.removeAllViews();
			int i = 0;
			for (CategoryTopList categoryTopList : topLists) {
				Button button = new Button(this);
				button.setBackgroundResource(R.drawable.selector_group_category_button);
				// All nav buttons share one id; onClick recognises them by that id and reads the
				// position from this Integer tag.
				button.setTag(i);
				button.setId(R.id.group_index_nav_button);
				button.setOnClickListener(onClickListener);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.dip2px(this, 90),LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				
				
				// The text colours come from a ColorStateList XML; any parse failure is swallowed
				// and the button keeps its default colour.
				XmlResourceParser xrp = getResources().getXml(R.drawable.color_group_category_name);
				try {
				    ColorStateList csl = ColorStateList.createFromXml(getResources(),xrp);
				    button.setTextColor(csl);
				} catch (Exception e) {
				}
				
				
				button.setText(categoryTopList.getFc_title());
				if(i ==0){
					button.setSelected(true);
				}
				button.setLayoutParams(layoutParams);
				categoryTitleLayout.addView(button);
				i++;
			}
			
			viewPager = (ViewPager) this.findViewById(R.id.vp_group_items);
			// The adapter gets the same topLists object, so page positions line up with button
			// tags.
			CategoryFragmentPagerAdapter categoryFragmentPagerAdapter = new CategoryFragmentPagerAdapter(getSupportFragmentManager(), topLists);
			viewPager.setAdapter(categoryFragmentPagerAdapter);
			viewPager.setOnPageChangeListener(onPageChangeListener);
			viewPager.setCurrentItem(0);
			
		
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 101 triggers a reload; other results are ignored.
		if(requestCode == 101){
			getData();
		}
	}
	
	/**
	 * Deselects all buttons and then selects the one at position. It then scrolls the strip by one
	 * neighbour's width when that button touches a screen edge. Example: on a 1080 px screen, a
	 * 270 px button at screenX 900 leaves 180 px, which is not more than its width, so the strip
	 * scrolls right by the next button's width.
	 */
	private void changNavButtonStatus(int position){
		int lenOfChild = categoryTitleLayout.getChildCount();
		for (int i = 0; i < lenOfChild; i++) {
			Button currentButton = (Button) categoryTitleLayout.getChildAt(i);
			currentButton.setSelected(false);
		}
		
		Button currentButton = (Button) categoryTitleLayout.getChildAt(position);
		currentButton.setSelected(true);
		
		int[] location = new int[2];
		currentButton.getLocationOnScreen(location);
		int currentWidth = currentButton.getWidth();
		int screenWith = AppUtil.getSreenWidth(this);
		
		int screenX = location[0];
		int left = currentButton.getLeft();
		
		// scroll the neighbouring button into view when the selected one sits at a screen edge
		if(screenX <= 10){
			if((left-screenX >5) && position >= 1){
				Button leftNextButton = (Button) categoryTitleLayout.getChildAt(position-1);
				int viewWith = leftNextButton.getWidth();
				horizontalScrollView.scrollBy(-viewWith, 0);
			}
		}else {
			if((screenWith-screenX) <= currentWidth && position < (lenOfChild-1)){
				Button leftNextButton = (Button) categoryTitleLayout.getChildAt(position+1);
				int viewWith = leftNextButton.getWidth();
				horizontalScrollView.scrollBy(viewWith, 0);
			}
		}
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			changNavButtonStatus(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
			
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.group_index_nav_button:
				Button btn = (Button) v;
				// The tag is the loop index set in parseCategoryData.
				int position = (Integer) btn.getTag();
				changNavButtonStatus(position);
				viewPager.setCurrentItem(position);
				break;
				
			case R.id.btn_search_button:
				Intent toSearchIntent = new Intent(GroupIndexActivity.this, GroupSearchActivity.class);
				startActivity(toSearchIntent);
				
				break;

			default:
				break;
			}
		}
	};
	
	
	
	private void jumpFromWeb(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Bundle.getInt returns 0 for a missing key, so extras without a flag take the group
			// branch; flags other than 0, 1 and 2 start nothing.
			int flag = bundle.getInt("flag"); 
			if(flag == 0){
				Group group = (Group) bundle.getSerializable("group");
				Intent intent = new Intent(GroupIndexActivity.this, GroupDetailActivity.class);
				intent.putExtra("group", group);
				startActivity(intent);
			}else if(flag == 1){
				Item item = (Item) bundle.getSerializable("item");
				Intent intent = new Intent(GroupIndexActivity.this, ItemDetailActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			}else if(flag == 2){
				String ft_id = bundle.getString("ft_id");
				String title = bundle.getString("title");
				Intent intent = new Intent(GroupIndexActivity.this, GroupThreadDetailActivity.class);
				intent.putExtra("ft_id", ft_id);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
	}
}
