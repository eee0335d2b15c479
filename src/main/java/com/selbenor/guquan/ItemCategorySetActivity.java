/*
 * Loads the category list of the shop given by the be_id extra and shows each category in a row
 * with edit and delete buttons. Adding, renaming and deleting each send a request with this
 * activity as the delegate. Every reply reaches receiveSuccess, which tells the replies apart by
 * their NetUtil tag. A successful change reloads the list and sets the result to RESULT_OK. The
 * adapter shows an empty list until the first reply fills categories.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ShopItemCategory;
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

/**
 * 商品分类设置：添加、重命名、删除店铺的商品分类，有改动时返回RESULT_OK
 */
public class ItemCategorySetActivity extends BaseActivity implements NetReceiveDelegate {
	private String be_id;
	private List<ShopItemCategory> categories = new ArrayList<ShopItemCategory>();
	private CategoryAdapter adapter = new CategoryAdapter();
	private EditText nameEditText;
	/**
	 * Only addCategory sets this flag, and any reply clears it. A second tap on add is therefore
	 * ignored while a request is pending.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_category_set);
		be_id = getIntent().getStringExtra("be_id");
		nameEditText = (EditText) findViewById(R.id.et_category_name);
		((ListView) findViewById(R.id.lv_item_category_list)).setAdapter(adapter);
		getData();
	}

	/**
	 * Called from onCreate and again after every successful change, and the reply replaces the
	 * whole list.
	 */
	private void getData() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Item_Category);
		netUtil.setDelegate(this);
		Map<String, String> params = session();
		params.put("be_id", be_id);
		netUtil.getItemCategory(params);
	}

	/**
	 * Each request gets a new map holding only the URL-encoded session, and each caller adds its
	 * own fields to it.
	 */
	private Map<String, String> session() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		return params;
	}

	/** 添加分类 */
	public void addCategory(View view) {
		// An empty name shows a dialog and sends nothing.
		if (TextUtils.isEmpty(nameEditText.getText())) {
			baseAlertDialog(this, "提醒", "请输入分类名称");
		} else if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Item_Category);
			netUtil.setDelegate(this);
			Map<String, String> params = session();
			params.put("be_id", be_id);
			params.put("icc_name", nameEditText.getText().toString());
			netUtil.addItemCategory(params);
		}
	}

	/** 重命名分类 */
	private void editCategory(final ShopItemCategory category) {
		// The text field starts with the current name, and the new name is sent as typed, with no
		// check for empty input.
		final EditText editText = new EditText(this);
		editText.setText(category.getIcc_name());
		new AlertDialog.Builder(this).setTitle("修改分类名称").setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetUtil netUtil = new NetUtil(ItemCategorySetActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Edit_Item_Category);
						netUtil.setDelegate(ItemCategorySetActivity.this);
						Map<String, String> params = session();
						params.put("icc_id", category.getIcc_id());
						params.put("icc_name", editText.getText().toString());
						netUtil.editItemCategory(params);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 删除分类 */
	private void closeCategory(final ShopItemCategory category) {
		// The delete request is sent only from the confirm button; the negative button just closes
		// the dialog.
		new AlertDialog.Builder(this).setTitle("确定删除分类“" + category.getIcc_name() + "”？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetUtil netUtil = new NetUtil(ItemCategorySetActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Item_Category);
						netUtil.setDelegate(ItemCategorySetActivity.this);
						Map<String, String> params = session();
						params.put("icc_id", category.getIcc_id());
						netUtil.closeItemCategory(params);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		isLoading = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A status other than 1 shows the server's info text, whichever request the reply
			// answers.
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
			} else if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Get_Item_Category) {
				Type type = new TypeToken<List<ShopItemCategory>>() {
				}.getType();
				// The list is held under data.customCategory as a JSON string, which Gson parses
				// into ShopItemCategory objects.
				List<ShopItemCategory> list = JsonUtil.json2Any(
						jsonObject.getJSONObject("data").getString("customCategory"), type);
				categories.clear();
				categories.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				// 分类有改动，返回时店铺展示重新获取分类
				nameEditText.setText("");
				// Every tag except the get tag ends up here: add, rename and delete.
				setResult(RESULT_OK);
				getData();
			}
		} catch (JSONException e) {
			// Malformed JSON only prints a stack trace, and the list stays as it was.
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used. The row's buttons
			// capture that row's category object.
			View view = LayoutInflater.from(ItemCategorySetActivity.this).inflate(R.layout.item_category_set_cell, null);
			final ShopItemCategory category = categories.get(position);
			((TextView) view.findViewById(R.id.tv_category_name)).setText(category.getIcc_name());
			((Button) view.findViewById(R.id.btn_edit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editCategory(category);
				}
			});
			((Button) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeCategory(category);
				}
			});
			return view;
		}
	}
}
