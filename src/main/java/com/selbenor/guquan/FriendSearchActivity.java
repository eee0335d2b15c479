/*
 * Reads a nickname from the search box and opens FriendSearchResultActivity with it under the
 * extra key search.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbenor.guquan.base.BaseActivity;

/**
 * 搜索泉友：输入昵称后打开搜索结果
 */
public class FriendSearchActivity extends BaseActivity {
	private EditText searchEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search);
		searchEditText = (EditText) findViewById(R.id.et_search);
	}

	public void search(View view) {
		// Surrounding spaces are trimmed, so input made only of spaces counts as empty and opens
		// nothing.
		String search = searchEditText.getText().toString().trim();
		if ("".equals(search)) {
			showToast("请输入要搜索的昵称");
			return;
		}
		Intent intent = new Intent(this, FriendSearchResultActivity.class);
		intent.putExtra("search", search);
		startActivity(intent);
	}
}
