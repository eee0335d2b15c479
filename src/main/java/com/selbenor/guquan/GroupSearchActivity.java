/*
 * One search box serves two result screens, group search and thread search, and a separate button
 * opens category browsing. Both searches pass the trimmed keyword as the search extra.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbenor.guquan.base.BaseActivity;

/**
 * 搜索圈子或帖子：输入关键字后打开搜索结果，也可按分类浏览圈子
 */
public class GroupSearchActivity extends BaseActivity {
	private static final int REQUEST_SEARCH = 101;
	private EditText searchEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search);
		searchEditText = (EditText) findViewById(R.id.et_search);
	}

	public void searchGroup(View view) {
		search(GroupSearchResultActivity.class);
	}

	public void searchThread(View view) {
		search(GroupThreadSearchResultActivity.class);
	}

	/**
	 * Both search buttons use this method, and blank input shows a toast and starts nothing.
	 * Results are started for a result with REQUEST_SEARCH so that onActivityResult can tell this
	 * return apart.
	 */
	private void search(Class<?> result) {
		String search = searchEditText.getText().toString().trim();
		if ("".equals(search)) {
			showToast("请输入要搜索的内容");
			return;
		}
		Intent intent = new Intent(this, result);
		intent.putExtra("search", search);
		startActivityForResult(intent, REQUEST_SEARCH);
	}

	public void toCategory(View view) {
		startActivity(new Intent(this, GroupCategoryActivity.class));
	}

	/** 从搜索结果返回：选中关键字，便于重新输入 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
			searchEditText.selectAll();
		}
	}
}
