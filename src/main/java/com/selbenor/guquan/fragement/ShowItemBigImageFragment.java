/*
 * Shows the shop items for the "be_id" argument one per page in a ViewPager, each with image,
 * name, price and a favorite toggle. Each batch parsed in parseData appends Items to shopItems and
 * one inflated cell view per item to shopViews at the same index, and ImagesAdapter binds the view
 * at a position to the item at that position. Selecting the last loaded page fetches the next
 * batch while totalCount says more remain. Favorite and unfavorite replies reach the same
 * callbacks, told apart by tag, and clickPosition says which item to update. Changes made on the
 * detail screen come back through onActivityResult with request code 100.
 */
package com.selbenor.guquan.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.CommodityDetailActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowItemBigImageFragment extends BaseFragement implements NetReceiveDelegate
{
	/**
	 * 获取商品的结合
	 */
	private ArrayList<Item> shopItems;
	/**
	 * 每个商品对应的页面视图
	 */
	private ArrayList<View> shopViews;
	/**
	 * 商品列表的id
	 */
	private String be_id;
	/**
	 * 商品列表
	 */
	private ViewPager viewPager;
	/**
	 * 获取服务器返回的商品总数目
	 */
	private int totalCount = 0;
	/**
	 * 每页的商品请求数目
	 */
	private int pageSize = 20;
	/**
	 * 请求服务器的页数
	 */
	private int page = 1;
	/**
	 * 网络请求的正在请求的标志位
	 */
	private boolean isLoading = false;
	/**
	 * 列表页的图片的adapter
	 */
	private ImagesAdapter imagesAdapter;

	/**
	 * Set by a favorite button tap just before handleFavorite; read when that reply arrives to
	 * pick the item in shopItems to update.
	 */
	private int clickPosition = 0;

	private LayoutInflater layoutInflater;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layoutInflater = inflater;
		view = layoutInflater.inflate(R.layout.fragment_shop_item_bigshow, null);
		initData();

		initView();
		showPrgressDialog(getActivity(), "正在获取商品,请稍候...");
		getData();
		return view;
	}

	private void initData()
	{
		shopItems = new ArrayList<Item>();
		shopViews = new ArrayList<View>();
		imagesAdapter = new ImagesAdapter(shopViews);
		be_id = getArguments().getString("be_id");
	}

	private void initView()
	{
		viewPager = (ViewPager) view.findViewById(R.id.vp_item_list);
		viewPager.setAdapter(imagesAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Keeps up to three pages on each side of the current one attached.
		viewPager.setOffscreenPageLimit(3);
	}

	/**
	 * Asks for page `page` across all categories (icc_id "0"), passing the URL-encoded session;
	 * isLoading blocks overlapping requests.
	 */
	private void getData()
	{
		if (!isLoading)
		{
			isLoading = true;
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("icc_id", "0");
			params.put("p", String.valueOf(page));
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
			netUtil.getItem(params);
		}
	}

	/**
	 * 获取其他商品列表接口
	 */
	public void getData(String be_id, String icc_id)
	{
		// Unlike the no-argument version, the given ids go only into this request and are not
		// stored, and page keeps its current value.
		if (!isLoading)
		{
			isLoading = true;
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("icc_id", icc_id);
			params.put("p", String.valueOf(page));
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
			netUtil.getItem(params);
		}
	}

	/**
	 * 网络接收成功
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate argNetUtil, String argResult)
	{
		NetUtil netUtil = (NetUtil) argNetUtil;
		// Item, favorite and unfavorite replies are dispatched by the tag set when each request
		// was built.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Item)
		{
			parseData(argResult);
		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item)
		{
			parseFavoriteItem(argResult);
		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Item)
		{
			parseDeleteFavorite(argResult);
		}

		// Runs for every tag, so favorite replies also clear isLoading and make the pager rebuild
		// its pages.
		isLoading = false;
		imagesAdapter.notifyDataSetChanged();
		dismissDialog();
	}

	/**
	 * 网络接收失败
	 */
	@Override
	public void receiveFail(NetReceiveDelegate argNetUtil, String argResult)
	{
		NetUtil netUtil = (NetUtil) argNetUtil;
		// Only a failed item request rolls page back; a failed favorite request only clears the
		// flag and refreshes.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Item && page > 1)
		{
			page--;
		}
		isLoading = false;
		imagesAdapter.notifyDataSetChanged();
		dismissDialog();
	}

	/**
	 * 解析服务器返回的商品信息
	 */
	private void parseData(String argResult)
	{
		// Local inflater from the activity, distinct from the layoutInflater field.
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		try
		{
			JSONObject jsonObject = new JSONObject(argResult);
			int status = jsonObject.getInt("status");
			if (status == 1)
			{
				totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
				String itemStr = jsonObject.getJSONObject("data").getString("items");
				Type type = new TypeToken<List<Item>>()
				{
				}.getType();
				List<Item> tempItemList = JsonUtil.json2Any(itemStr, type);
				// On page 1, both lists are cleared together so shopItems and shopViews stay
				// aligned by index.
				if (page == 1)
				{
					shopItems.clear();
					shopViews.clear();
				}
				if (tempItemList != null)
				{
					shopItems.addAll(tempItemList);
					// One new cell per new item, in the same order, so pager position n binds
					// shopViews.get(n) to shopItems.get(n).
					for (int i = 0; i < tempItemList.size(); i++)
					{
						View view = layoutInflater.inflate(R.layout.item_fragment_shopitem_bigimage_cell, null);
						shopViews.add(view);
					}
				}
			}
			else
			{
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The button's selected state stands for favorited: unselected sends a favorite request,
	 * selected sends a delete. The button is not changed here; it is reset from shopItems when the
	 * page is rebound.
	 */
	public void handleFavorite(Button button, String i_id)
	{
		if (!button.isSelected())
		{
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Item);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
			params.put("i_id", i_id);
			netUtil.favoriteItem(params);
		}
		else
		{
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Item);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
			params.put("i_id", i_id);
			netUtil.deleteFavoriteItem(params);
		}
	}

	private void parseFavoriteItem(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") == 1)
			{
				// Updates the model only; the notifyDataSetChanged in receiveSuccess rebinds the
				// pages, and instantiateItem then selects the button from this value.
				shopItems.get(clickPosition).setI_favorited("1");
				showToast("收藏成功");
			}
			else
			{
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void parseDeleteFavorite(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") == 1)
			{
				// Clears the mark on the same clickPosition item, with the same rebind path as
				// parseFavoriteItem.
				shopItems.get(clickPosition).setI_favorited("0");
				showToast("取消成功");
			}
			else
			{
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 图片adapter
	 */
	private class ImagesAdapter extends PagerAdapter
	{
		private ArrayList<View> shopViews;

		public ImagesAdapter(ArrayList<View> shopViews)
		{
			this.shopViews = shopViews;
		}

		// 没有商品时显示一个占位的空页面
		@Override
		public int getCount()
		{
			return shopViews.isEmpty() ? 1 : shopViews.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes each notifyDataSetChanged destroy and re-create all attached
			// pages, which rebinds favorite state and shows new batches.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// A page is keyed by the View that instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View view = null;
			if (shopViews.isEmpty())
			{
				// With no items, a single fresh placeholder page is inflated and shown.
				view = layoutInflater.inflate(R.layout.inflate_shop_items_empty, null);
				container.addView(view);
			}
			else
			{

				view = shopViews.get(position);
				ImageView itemImageView = (ImageView) view.findViewById(R.id.vp_item_list);
				TextView nameTextView = (TextView) view.findViewById(R.id.tv_item_name);
				TextView priceTextView = (TextView) view.findViewById(R.id.tv_price);
				final Button btnFavoriteButton = (Button) view.findViewById(R.id.btn_favorite);
				final Item shopItem = shopItems.get(position);
				if (shopItem != null)
				{
					String imageString = shopItem.getI_thumb() == null ? "" : shopItem.getI_thumb();
					String nameString = shopItem.getI_title() == null ? "" : shopItem.getI_title();
					String priceString = shopItem.getI_price() == null ? "" : shopItem.getI_price();
					String favoriteString = shopItem.getI_favorited() == null ? "" : shopItem.getI_favorited();
					final String itemId = shopItem.getI_id() == null ? "" : shopItem.getI_id();

					// Any value other than "0", including the empty fallback for null, shows the
					// item as favorited.
					if (favoriteString.equals("0"))
					{
						btnFavoriteButton.setSelected(false);
					}
					else
					{
						btnFavoriteButton.setSelected(true);
					}

					itemImageView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
							intent.putExtra("item", shopItem);
							intent.putExtra("isFromFragment", true);
							// The position goes to the detail screen and comes back in the result
							// extras, so onActivityResult updates this same item.
							intent.putExtra("position", position);
							startActivityForResult(intent, 100);
						}
					});

					btnFavoriteButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							clickPosition = position;
							handleFavorite(btnFavoriteButton, itemId);
						}
					});

					imageLoader.displayImage(imageString, itemImageView, options);
					nameTextView.setText(nameString);
					priceTextView.setText(priceString);
				}
				// 页面视图会被复用，先从容器中移除再添加
				container.removeView(view);
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int arg0)
		{
			// Loads more when the last loaded item is selected; e.g. 20 items, totalCount 35, page
			// 1: selecting index 19 passes 35 > 20 and requests page 2. The placeholder page at
			// index 0 of an empty list fails the first check.
			if (arg0 < shopItems.size())
			{
				if (arg0 == shopItems.size() - 1)
				{
					if (!isLoading)
					{
						if (totalCount > (page * pageSize))
						{
							page++;
							getData();
						}
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 100)
		{
			if (resultCode == FragmentActivity.RESULT_OK)
			{
				// On RESULT_OK, data must carry extras: handleCode 1 marks the item favorited, 2
				// unmarks it, and any other value only refreshes.
				int position = data.getExtras().getInt("position");
				int handleCode = data.getExtras().getInt("handleCode");
				if (handleCode == 1)
				{
					shopItems.get(position).setI_favorited("1");
				}
				else if (handleCode == 2)
				{
					shopItems.get(position).setI_favorited("0");
				}
				imagesAdapter.notifyDataSetChanged();
			}
		}
	}
}
