/*
 * Builds the home screen: an advertisement gallery with one indicator dot per ad, a strip of
 * recommended-item thumbnails, and entry points to other screens. onCreate lays out the views
 * first and then fires two NetUtil requests that both report back to this activity. receiveSuccess
 * tells the two replies apart by tag and hands the JSON to a parser that fills the shared lists
 * and adds views. Gallery selection syncs the dots, scrolls to the top and starts an AsyncLoader
 * whenever the position passes the count threshold. Several entry methods check the stored session
 * and open the login screen instead when it is empty.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selbenor.guquan.adapter.AdvAdapter;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.AsyncLoader;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseExitActivity;
import com.selbenor.guquan.bean.AdvInfo;
import com.selbenor.guquan.bean.Advertisement;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.ImageSaveQueue;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.SlowGallery;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends BaseExitActivity implements NetReceiveDelegate {
	private SlowGallery advGallery;
	private AdvAdapter advpter;
	/**
	 * Number of ads after the ad response is parsed; it is also the step by which count advances
	 * in onItemSelected.
	 */
	private int advListLen = 0;

	private List<Item> bottomItemList;
	private List<Advertisement> advertisements;

	/**
	 * 广告位点的容器
	 */
	private LinearLayout rlAdvDotArea;

	/**
	 * 广告栏后用来滚动开的ScrollView
	 */
	private ScrollView homeScrollView;

	/**
	 * Threshold for starting another AsyncLoader: a selected position p starts one when p + 1 >
	 * count, after which count grows by advListLen. With 3 ads, position 0 starts one (count 0 to
	 * 3), positions 1 and 2 do not, and position 3 starts another (count 3 to 6).
	 */
	private int count;
	/**
	 * Shared queue instance handed to every AsyncLoader started from the gallery listener.
	 */
	private ImageSaveQueue<String> imageSaveQueue = ImageSaveQueue.instance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Called before any thumbnail is shown; the imageLoader and options fields used in
		// fillBottomItem are inherited from the base class.
		super.imageLoaderOption(R.drawable.tem_imges_default, 0);
		// Views and lists must exist before the requests below, because the response parsers
		// append to advertisements, notify advpter and add children to rlAdvDotArea and ll_item.
		initView();
		// 请求获取广告
		getAdv();
		// 获取底部内容
		getHomeItem();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 设置title高度
		initTitleHeight();
		// 设置GallaryHeight
		initGalleryRelativeHeight();
		// Runs before the adapter is built so AdvAdapter receives the same advertisements list
		// object that parseAdvData later fills before calling notifyDataSetChanged.
		initLists();

		// 最底下显示的展示
		LinearLayout itemShowAreaLayout = (LinearLayout) findViewById(R.id.ll_item);
		// Tapping anywhere on the thumbnail strip opens the album list, as handled in
		// onClickListener.
		itemShowAreaLayout.setOnClickListener(onClickListener);

		// 用来滚动到顶部的Scrollview
		homeScrollView = (ScrollView) findViewById(R.id.sv_home_scrollView);

		// 小圆点的下方区域
		rlAdvDotArea = (LinearLayout) findViewById(R.id.ll_order_dot);

		advGallery = (SlowGallery) findViewById(R.id.sg_adv_gallery);
		advpter = new AdvAdapter(HomeActivity.this, advertisements);
		advGallery.setAdapter(advpter);

		advGallery.setOnItemSelectedListener(onItemSelectedListener);
	}

	private void initLists() {
		advertisements = new ArrayList<Advertisement>();
		bottomItemList = new ArrayList<Item>();
	}

	/**
	 * 获取广告
	 */
	private void getAdv() {
		// Each request gets its own NetUtil; the tag set here is what receiveSuccess uses to route
		// the shared callback.
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Home_Adv);
		Map<String, String> params = new HashMap<String, String>();
		// The ad block is selected by this fixed ab_code value.
		params.put("ab_code", "guquan_ios_article_adblock");
		netUtil.getAdv(params);
	}

	/**
	 * 获取滚动下面的图片等内容
	 */
	private void getHomeItem() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Home_Bottom_Item);
		Map<String, String> params = new HashMap<String, String>();
		// Sent with an empty parameter map.
		netUtil.getHomeInfo(params);
	}

	/**
	 * 请求返回成功
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The delegate passed back is the NetUtil that issued the request, so its tag identifies
		// which call answered; any other tag is ignored.
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Home_Adv) {
			parseAdvData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Home_Bottom_Item) {
			parseHomeBottomItem(result);
		}
	}

	/**
	 * 请求返回失败
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String result) {
	}

	/**
	 * 解析广告数据
	 * 
	 * @param result
	 */
	private void parseAdvData(String result) {
		try {
			// Expects an object whose data member maps onto AdvInfo; a missing data key or
			// malformed text throws JSONException, which is only logged and leaves the gallery and
			// dots empty.
			JSONObject advotJson = new JSONObject(result);
			String advInfoStr = advotJson.getJSONObject("data").toString();
			Type type = new TypeToken<AdvInfo>() {
			}.getType();
			AdvInfo advInfo = (AdvInfo) JsonUtil.json2Any(advInfoStr, type);
			List<Advertisement> adv = null;
			// Only a non-null ads list changes anything, and ads are appended, so a second
			// response would add to the existing ones.
			if ((adv = advInfo.getAds()) != null) {
				advertisements.addAll(adv);
				advListLen = advertisements.size();
				advpter.notifyDataSetChanged();

				// Adds one 20x20 px dot per ad in list order, so child i of rlAdvDotArea belongs
				// to gallery position i; onItemSelected depends on that match. The selector
				// background lets setSelected change the dot's look.
				for (int i = 0; i < advertisements.size(); i++) {
					Button button = new Button(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);

					layoutParams.leftMargin = 4;
					button.setLayoutParams(layoutParams);
					button.setTag("gallery_tag" + i);
					button.setBackgroundResource(R.drawable.selector_home_dot);

					rlAdvDotArea.addView(button);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析底部的Item展示内容
	 * 
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	private void parseHomeBottomItem(String result) {
		try {
			JSONObject hbJson = new JSONObject(result);
			// The items come from data.recommendItems, read as a string and parsed again into a
			// List<Item> by JsonUtil.
			String bottomItemInfo = hbJson.getJSONObject("data").getString("recommendItems");
			Type type = new TypeToken<List<Item>>() {
			}.getType();
			ArrayList<Item> hbList = (ArrayList<Item>) JsonUtil.json2Any(bottomItemInfo, type);
			if (hbList != null) {
				bottomItemList.addAll(hbList);
			}
			// Called even when parsing yields null, in which case every slot gets an empty URL.
			fillBottomItem();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用解析下来的bottomItemList填充底部的Item
	 */
	private void fillBottomItem() {
		// Fits as many square thumbnails as the width allows after padding, a 19 px end image and
		// per-image margins, then spreads the leftover width over the margins. With a 720 px
		// screen, 40 px padding and a 6 px margin: total 661, image 142, 661 / 148 = 4 images,
		// leftover 69 / 4 = 17, so each margin becomes 23.
		int sreenWidth = AppUtil.getSreenWidth(HomeActivity.this);
		// padding的宽度
		int paddingWidth = AppUtil.dip2px(HomeActivity.this, 20);
		int endImageWidth = 19;
		int totalWidth = sreenWidth - paddingWidth - endImageWidth ;
		int marginLeft = AppUtil.dip2px(HomeActivity.this, 3);
		// Scales the 142 px of a 720 px-wide layout to the real screen width.
		int imageWidth = sreenWidth * 142 / 720;
		int numOfpic = totalWidth / (imageWidth + marginLeft);
		int remain = (totalWidth % (imageWidth + marginLeft)) / numOfpic;// 多余的margin分配给每个IMageView
		final int finalImageWidth = imageWidth;
		final int finalMarginLeft = marginLeft + remain;

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_item);
		for (int i = 0; i < numOfpic; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(finalImageWidth, finalImageWidth);
			layoutParams.leftMargin = finalMarginLeft;
			imageView.setLayoutParams(layoutParams);
			// Slots beyond the parsed list keep an empty URL and get no tag.
			String url = "";
			// 然后再从底部加载出来
			if (i < bottomItemList.size()) {
				Item item = bottomItemList.get(i);
				url = item.getI_thumb() == null ? "" : item.getI_thumb();
				// Tag combines the slot index and the item id.
				imageView.setTag("bottomitem" + i + "_" + item.getI_id());
			}
			// 这个是有上面那个设置的Url位置
			imageLoader.displayImage(url, imageView, options);
			layout.addView(imageView);
		}

		// A trailing more icon follows the thumbnails with a fixed 8 px margin, after which the
		// strip is made visible.
		ImageView imageViewMore = new ImageView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = 8;
		lParams.gravity = Gravity.CENTER_VERTICAL;
		imageViewMore.setLayoutParams(lParams);
		imageViewMore.setImageResource(R.drawable.home_article_foot_more);

		layout.addView(imageViewMore);

		// 重新设置布局的可视性
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置广告高度
	 */
	private void initGalleryRelativeHeight() {
		SlowGallery rlGallery = (SlowGallery) findViewById(R.id.sg_adv_gallery);
		int width = AppUtil.getSreenWidth(HomeActivity.this);
		// Keeps a 72:31 width-to-height ratio; a 720 px screen gives a 310 px gallery.
		int realHeight = width * 31 / 72;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHeight);
		rlGallery.setLayoutParams(rlp);
	}

	/**
	 * 广告位选中监听,必要时加载后续广告
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Before the first selection count is 0, so selecting position 0 then starts a loader;
			// the loader gets the current threshold as its start along with the ad count.
			if (position + 1 > count) {
				AsyncLoader asyncLoader = new AsyncLoader(imageSaveQueue, advpter, count, advListLen);
				asyncLoader.execute(advertisements);
				count = count + advListLen;
			}

			// Clears every dot, then selects the one whose index equals the gallery position.
			int btnCount = rlAdvDotArea.getChildCount();
			for (int i = 0; i < btnCount; i++) {
				Button button = (Button) rlAdvDotArea.getChildAt(i);
				button.setSelected(false);
			}
			Button button = (Button) rlAdvDotArea.getChildAt(position);
			button.setSelected(true);

			// 使屏幕滚动到顶部
			toTop();
		}
	};

	/**
	 * 使屏幕滚动到顶部
	 */
	private void toTop() {
		// Posting defers the scroll to the UI thread's queue, so it runs after the work already
		// queued there by the selection.
		homeScrollView.post(new Runnable() {
			public void run() {
				homeScrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 底部的Item点击
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the ll_item strip is wired to this listener; other ids fall through without
			// action.
			switch (id) {
			// 底部的条目
			case R.id.ll_item:
				Intent toItemIntent = new Intent(HomeActivity.this, AlbumListActivity.class);
				startActivity(toItemIntent);
				break;
			}
		}
	};

	/******************************* 用户 提供 的几个方法 ************************************************/
	/**
	 * 跳转到登录页面
	 */
	private void checkLogined() {
		// 未登录状态，跳转至登录页面
		Intent intent = new Intent(HomeActivity.this, MineLoginActivity.class);
		// The extra carries this class, and the login screen is started for a result with request
		// code 100.
		intent.putExtra("toLoginActivity", HomeActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * 钱币等级查询
	 * 
	 * @param view
	 */
	public void toCoinGradeQuery(View view) {
		Intent intent = new Intent(HomeActivity.this, GradeCoinQueryListActivity.class);
		startActivity(intent);
	}

	/**
	 * 文章
	 * 
	 * @param view
	 */
	public void toArticle(View view) {
		Intent intent = new Intent(HomeActivity.this, ArticleListActivity.class);
		startActivity(intent);
	}

	/**
	 * 关注/朋友
	 * 
	 * @param view
	 */
	public void toAttention(View view) {
		// An empty session string opens login; any other value opens the friends list with type
		// attention.
		if ("".equals(UserUtil.getMySession(HomeActivity.this))) {
			// 如果没有登录,跳转到登录页面
			checkLogined();
		} else {
			// 如果已经登录了
			Intent attentionIntent = new Intent(HomeActivity.this, MyFriendsActivity.class);
			attentionIntent.putExtra("type", "attention");
			startActivity(attentionIntent);
		}
	}

	/**
	 * 论坛
	 * 
	 * @param view
	 */
	public void toMyForum(View view) {
		if ("".equals(UserUtil.getMySession(HomeActivity.this))) {
			// 如果没有登录,跳转到登录页面
			checkLogined();
		} else {
			// 如果已经登录了
			Intent toUserForumIntent = new Intent(HomeActivity.this, UserJoinGroupActivity.class);
			startActivity(toUserForumIntent);
		}

	}

	/**
	 * 商品
	 * 
	 * @param view
	 */
	public void toMyItem(View view) {
		if ("".equals(UserUtil.getMySession(HomeActivity.this))) {
			checkLogined();
		} else {
			// Opens the same album list as tapping the thumbnail strip, but only when the session
			// is not empty.
			Intent toItemIntent = new Intent(HomeActivity.this, AlbumListActivity.class);
			startActivity(toItemIntent);
		}
	}

	/**
	 * 主题
	 * 
	 * @param view
	 */
	public void toMyThread(View view) {
		if ("".equals(UserUtil.getMySession(HomeActivity.this))) {
			// 如果没有登录,跳转到登录页面
			checkLogined();
		} else {
			// 如果已经登录了
			Intent toUserPaIntent = new Intent(HomeActivity.this, UserRelationThreadActivity.class);
			toUserPaIntent.putExtra("threadType", "user_owner");
			startActivity(toUserPaIntent);
		}
	}

	/**
	 * 会话
	 * 
	 * @param view
	 */
	public void toFriendsMessage(View view) {
		if ("".equals(UserUtil.getMySession(HomeActivity.this))) {
			checkLogined();
		} else {
			startActivity(new Intent(HomeActivity.this, FriendNewsActivity.class));
		}
	}

	/**
	 * 系统消息
	 * 
	 * @param view
	 */
	public void toSystemMessage(View view) {
		// Opens without a session check, as the grade query and article entries do.
		Intent toSystemMessageIntent = new Intent(HomeActivity.this, SystemMessageActivity.class);
		startActivity(toSystemMessageIntent);
	}

}
