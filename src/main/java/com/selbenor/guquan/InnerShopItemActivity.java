/*
 * Hosts one of three fragment views of a shop's items, each given the be_id extra, in
 * rl_fragment_container. Each change method sets type, clears and re-marks the nav selection, and
 * replaces the container with a new fragment kept in its field. A category picked in
 * ChooseShopItemCategoryActivity comes back through onActivityResult, which calls getData on the
 * fragment matching type. The screen opens in grid mode.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.fragement.ShopItemGridFragment;
import com.selbenor.guquan.fragement.ShopItemListFragment;
import com.selbenor.guquan.fragement.ShowItemBigImageFragment;

/**
 * 店铺作品
 */
public class InnerShopItemActivity extends BaseActivity {

	private ShowItemBigImageFragment showItemBigImageFragment;
	private ShopItemGridFragment shopItemGridFragment;
	private ShopItemListFragment shopItemListFragment;
	private Button gridShowButton, listShowButton, bigImageButton;
	private LinearLayout gridShowLayout, listShowLayout, bigImageLayout;
	/**
	 * Shop id from the extras, passed to every fragment and to the category picker; the start
	 * Intent must carry extras.
	 */
	private String be_id;
	/**
	 * Set in the same method that creates the matching fragment, so onActivityResult only calls a
	 * fragment that has been created.
	 */
	private int type = 0; // 0 为 大图显示，1为grid显示,2为列表显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		be_id = getIntent().getExtras().getString("be_id");
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 大图显示
		bigImageLayout = (LinearLayout) findViewById(R.id.ll_big_show);
		bigImageButton = (Button) findViewById(R.id.btn_big_show);

		// 网格显示
		gridShowLayout = (LinearLayout) findViewById(R.id.ll_grid_show);
		gridShowButton = (Button) findViewById(R.id.btn_grid_show);

		// 列表显示
		listShowLayout = (LinearLayout) findViewById(R.id.ll_list_show);
		listShowButton = (Button) findViewById(R.id.btn_item_list_show);

		// The view argument is unused, so null works for the initial grid mode.
		changeToGridShow(null);
	}

	/**
	 * 清空状态栏
	 */
	private void cleanNavState() {
		// Both each layout and its button are toggled so the whole tab shows the state.
		bigImageLayout.setSelected(false);
		bigImageButton.setSelected(false);
		gridShowLayout.setSelected(false);
		gridShowButton.setSelected(false);
		listShowLayout.setSelected(false);
		listShowButton.setSelected(false);
	}

	/**
	 * 切换成网格显示
	 * 
	 * @param view
	 */
	public void changeToGridShow(View view) {
		type = 1;
		// 清空所有导航选中状态
		cleanNavState();

		gridShowLayout.setSelected(true);
		gridShowButton.setSelected(true);
		// A new instance each time; replace drops the previous fragment from the container and
		// this field now points at the one shown.
		shopItemGridFragment = new ShopItemGridFragment();
		Bundle bundle = new Bundle();
		bundle.putString("be_id", be_id);
		shopItemGridFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rl_fragment_container, shopItemGridFragment).commit();
	}

	/**
	 * 切换成大图显示
	 * 
	 * @param view
	 */
	public void changeToBigImageShow(View view) {
		type = 0;
		// 清空所有导航选中状态
		cleanNavState();
		bigImageLayout.setSelected(true);
		bigImageButton.setSelected(true);

		Bundle bundle = new Bundle();
		bundle.putString("be_id", be_id);
		showItemBigImageFragment = new ShowItemBigImageFragment();
		showItemBigImageFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rl_fragment_container, showItemBigImageFragment).commit();
	}

	/**
	 * 切换成列表
	 * 
	 * @param view
	 */
	public void changeToListShow(View view) {
		type = 2;
		// 清空所有导航选中状态
		cleanNavState();
		listShowLayout.setSelected(true);
		listShowButton.setSelected(true);
		Bundle bundle = new Bundle();
		bundle.putString("be_id", be_id);
		shopItemListFragment = new ShopItemListFragment();
		shopItemListFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rl_fragment_container, shopItemListFragment).commit();
	}

	/**
	 * 选择分类
	 * 
	 * @param view
	 */
	public void toChooseCategory(View view) {
		Intent intent = new Intent(InnerShopItemActivity.this, ChooseShopItemCategoryActivity.class);
		intent.putExtra("be_id", be_id);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the code used by toChooseCategory; other codes go to the base class.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// The chosen category id reloads the current fragment, together with the same shop
				// id.
				String icc_id = data.getExtras().getString("icc_id");
				if (type == 0) {
					showItemBigImageFragment.getData(be_id, icc_id);
				} else if (type == 1) {
					shopItemGridFragment.getData(be_id, icc_id);
				} else if (type == 2) {
					shopItemListFragment.getData(be_id, icc_id);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
