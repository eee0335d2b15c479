/*
 * Builds one tab cell for each entry of the three parallel arrays, which must keep the same length
 * and order. A tap starts that tab's page in the LocalActivityManager and places its window in the
 * content frame above the bar. Key presses go to whichever page is current.
 */
package com.selbenor.guquan;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.base.ThirdActivityGroupTab;

import java.util.Arrays;

/**
 * 主界面：底部为标签栏，各标签的界面由LocalActivityManager启动，显示在标签栏上方
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup {
	/** 各标签的名称、图标和界面，顺序同标签栏 */
	private static final int[] TAB_NAMES = { R.string.tab_home, R.string.tab_member, R.string.tab_forum,
			R.string.tab_mine, R.string.tab_explore, R.string.tab_more };
	private static final int[] TAB_ICONS = { R.drawable.selector_tab_home, R.drawable.selector_tab_member,
			R.drawable.selector_tab_forum, R.drawable.selector_tab_mine, R.drawable.selector_tab_explore,
			R.drawable.selector_tab_more };
	private static final Class<?>[] TAB_PAGES = { HomeActivity.class, MemberActivity.class, GroupIndexActivity.class,
			ThirdActivityGroupTab.class, ExploreActivity.class, MoreActivity.class };

	/**
	 * This is static so other screens can read it through getBottomHeight. It holds the height
	 * from the bar's layout params and is set on each onCreate.
	 */
	private static int bottomHeight;
	private FrameLayout contentLayout;
	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		contentLayout = (FrameLayout) findViewById(R.id.fl_tab_content);
		tabBar = (LinearLayout) findViewById(R.id.ll_tab_bar);
		bottomHeight = tabBar.getLayoutParams().height;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_PAGES.length; i++) {
			TextView cell = (TextView) inflater.inflate(R.layout.item_tab_cell, tabBar, false);
			cell.setText(TAB_NAMES[i]);
			cell.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
			final int index = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(cell);
		}
		// 从网页邀请链接进入时(SplashActivity放入flag等)先显示圈子标签，由它打开圈子、藏品或帖子
		showTab(getIntent().hasExtra("flag") ? Arrays.asList(TAB_PAGES).indexOf(GroupIndexActivity.class) : 0);
	}

	/** 显示第index个标签的界面 */
	private void showTab(int index) {
		Intent intent = new Intent(this, TAB_PAGES[index]);
		// Only the group tab receives the launch extras, which is how the flag reaches it.
		if (TAB_PAGES[index] == GroupIndexActivity.class && getIntent().hasExtra("flag")) {
			intent.putExtras(getIntent());
		}
		// The class name serves as the id in the local activity manager, so each page has a single
		// entry there.
		Window window = getLocalActivityManager().startActivity(TAB_PAGES[index].getName(), intent);
		contentLayout.removeAllViews();
		contentLayout.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Only the cell at index is selected; all others are deselected.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
	}

	/** 按键交给当前标签的界面(各标签的根界面按两次后退键退出程序) */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The return value comes from the current page, and this activity does no key handling of
		// its own.
		return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
	}

	/** 底部标签栏的高度(px) */
	public static int getBottomHeight() {
		return bottomHeight;
	}
}
