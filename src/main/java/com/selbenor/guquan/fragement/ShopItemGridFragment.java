/*
 * Shows one merchant's items in a pull-to-refresh grid and loads them from the network one page at
 * a time. onCreateView builds the list and adapter, wires the view, then requests page 1.
 * Scrolling near the bottom asks for the next page, and pull-to-refresh goes back to page 1. Both
 * getData methods use isLoading so only one request runs at a time, and the NetUtil callbacks
 * clear it, stop the refresh animation and redraw the grid. parseData, the adapter and the click
 * listener all read the same shopItems list, so that list object must never be replaced, only
 * cleared or appended to.
 */
package com.selbenor.guquan.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.CommodityDetailActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshGridView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemGridFragment extends BaseFragement implements NetReceiveDelegate {

    private String be_id;
    /**
     * Sent as the category parameter on every request until the public getData(be_id, icc_id)
     * overload changes it.
     */
    private String icc_id = "0";
    private ArrayList<Item> shopItems;
    /**
     * Set when a request starts and cleared in both callbacks; while it is true, every getData
     * call does nothing.
     */
    private boolean isLoading = false;
    /**
     * One-based page index, sent as "p". The scroll listener raises it and receiveFail lowers it
     * again.
     */
    private int page = 1;
    /**
     * Item total reported by the server; the scroll listener compares it with page * pageNum to
     * decide whether more pages exist.
     */
    private int totalCount = 0;
    private ShopItemGridAdapter shopItemGridAdapter;
    /**
     * Page size used only for that check. With totalCount 45: after page 1, 45 > 20 loads page 2;
     * after page 2, 45 > 40 loads page 3; after page 3, 45 > 60 fails and loading stops.
     */
    private int pageNum = 20;
    private LayoutInflater layoutInflater;
    private View view;
    private PullToRefreshGridView pullToRefreshGridView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        view = inflater.inflate(R.layout.fragment_shop_item_grid, null);
        // initData must run first because initView attaches the adapter it creates. getData comes
        // last because its callbacks use the pull-to-refresh view that initView looks up.
        initData();
        initView();
        showPrgressDialog(getActivity(), "正在获取商品,请稍候...");
        getData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        shopItems = new ArrayList<Item>();
        shopItemGridAdapter = new ShopItemGridAdapter(shopItems);
        // Needs the fragment to be created with an arguments Bundle; getArguments() returns null
        // otherwise and this line throws.
        be_id = getArguments().getString("be_id");
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_item_list);
        int height = AppUtil.getScreenHeight(getActivity());
        pullToRefreshGridView.setMinimumHeight(height);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // If a request is already running, page stays as it is and getData returns at
                // once. The running request's callback still ends the refresh animation.
                if (!isLoading) {
                    page = 1;
                }
                getData();
            }
        });
        GridView gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setAdapter(shopItemGridAdapter);
        gridView.setOnScrollListener(onScrollListener);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取商家商品
     */
    private void getData() {
        if (!isLoading) {
            isLoading = true;
            NetUtil netUtil = new NetUtil(getActivity());
            netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
            netUtil.setDelegate(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("be_id", be_id);
            params.put("icc_id", icc_id);
            params.put("p", String.valueOf(page));
            netUtil.getItem(params);
        }
    }

    /**
     * 获取商家商品分类下的商品列表
     *
     * @param be_id  商家ID
     * @param icc_id 商品分类ID
     */
    public void getData(String be_id, String icc_id) {
        // A call made while a request is running is dropped, including its new ids.
        if (!isLoading) {
            isLoading = true;
            this.be_id = be_id;
            this.icc_id = icc_id;
            // Going back to page 1 makes parseData replace the list rather than append. The stored
            // ids make later scroll pages use the same category.
            page = 1;
            NetUtil netUtil = new NetUtil(getActivity());
            netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
            netUtil.setDelegate(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("be_id", be_id);
            params.put("icc_id", icc_id);
            params.put("p", String.valueOf(page));
            netUtil.getItem(params);
        }
    }


    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        NetUtil netUtil = (NetUtil) delegate;
        // Only item-list responses are parsed, but the cleanup below runs for every successful
        // reply, including ones whose status is not 1.
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Item) {
            parseData(result);
        }
        isLoading = false;
        pullToRefreshGridView.onRefreshComplete();
        shopItemGridAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String message) {
        isLoading = false;
        // Undoes the scroll listener's increment so the failed page is requested again on the next
        // scroll. For example, a failed page 3 sets page back to 2, and the next near-bottom
        // scroll asks for page 3 again.
        if (page > 1) {
            page--;
        }
        pullToRefreshGridView.onRefreshComplete();
        shopItemGridAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Parses the item list response; on failure the server's info message is shown.
     *
     * @param result
     */
    private void parseData(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
                String itemStr = jsonObject.getJSONObject("data").getString("items");
                Type type = new TypeToken<List<Item>>() {
                }.getType();
                List<Item> tempItemList = (List<Item>) JsonUtil.json2Any(itemStr, type);
                // Page 1 means a first load, a refresh or a new category, so the old items are
                // dropped. Later pages are appended.
                if (page == 1) {
                    shopItems.clear();
                }
                // If the items cannot be converted, the list is left unchanged, or left empty
                // after the clear on page 1.
                if (tempItemList != null) {
                    shopItems.addAll(tempItemList);
                }
            } else {
                String info = jsonObject.getString("info");
                showToast(info);
            }
        } catch (JSONException e) {
            // On malformed JSON the list is left as it was; receiveSuccess still clears isLoading
            // and redraws.
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment's shopItems list itself, not a copy, so notifyDataSetChanged shows
     * whatever parseData put into it.
     */
    private class ShopItemGridAdapter extends BaseAdapter {

        private List<Item> shopItems;

        public ShopItemGridAdapter(List<Item> shopItems) {
            this.shopItems = shopItems;
        }

        @Override
        public int getCount() {
            // An empty list still reports one cell so the grid can show a "no items" placeholder
            // at position 0.
            return shopItems.isEmpty() ? 1 : shopItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shopItems.isEmpty() ? null : shopItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The placeholder fills the screen width and the screen height minus 110dp, so it
            // covers the grid area below the fixed UI.
            if (shopItems.isEmpty()) {// 显示无数据的情况
                view = layoutInflater.inflate(R.layout.inflate_shop_items_empty, null);
                int width = AppUtil.getSreenWidth(getActivity());
                AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(width, AppUtil.getScreenHeight(getActivity())
                        - AppUtil.dip2px(getActivity(), 110));
                view.setLayoutParams(lParams);
            } else {
                view = layoutInflater.inflate(R.layout.item_fragment_shopitem_grid_cell, null);
                ImageView itemLogoImageView = (ImageView) view.findViewById(R.id.iv_item_logo);
                Button priceButton = (Button) view.findViewById(R.id.btn_price);
                TextView nameTextView = (TextView) view.findViewById(R.id.tv_item_name);
                Item shopItem = (Item) getItem(position);
                if (shopItem != null) {
                    // Null fields become empty strings so the image loader and text views never
                    // receive null.
                    String imageString = shopItem.getI_thumb() == null ? "" : shopItem.getI_thumb();
                    String priceString = shopItem.getI_price() == null ? "" : shopItem.getI_price();
                    String name = shopItem.getI_title() == null ? ""
                            : shopItem.getI_title();
                    imageLoader.displayImage(imageString, itemLogoImageView, options);
                    priceButton.setText(priceString);
                    nameTextView.setText(name);
                }
            }

            return view;
        }

    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Remembered so that only scrolling by the user triggers loading, not onScroll calls made
        // during layout.
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // "Near the end" means the last visible cell is within two of the total. With 20
            // cells, first 14 and 5 visible gives 19 > 18, so the next page is requested.
            if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) && (!isLoading)
                    && (firstVisibleItem + visibleItemCount > totalItemCount - 2) && (totalCount > page * pageNum)) {
                page++;
                getData();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is the placeholder cell when the list is empty, so this check stops a
            // click on it from indexing into the empty list.
            if (position < shopItems.size()) {
                Item item = shopItems.get(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                }
            }

        }
    };

}
