/*
 * Shows a grid of coin grading services, each cell with an icon and a name, and opens the query
 * screen for the cell tapped. Before the grid is built, the screen width decides how many columns
 * fit. From that, the positions whose bottom or right divider must be hidden go into two lists,
 * which the adapter checks as it draws each cell. The icon and name arrays are parallel and
 * indexed by grid position, so the adapter and the click handler both rely on them keeping the
 * same length and order. The back button closes the screen and the other title button opens the
 * query history.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.util.ArrayList;

public class GradeCoinQueryListActivity extends BaseActivity{
	
	// 评级币查询图标
	private int[] coinIcon = {R.drawable.grade_coin_pcgs, R.drawable.grade_coin_ngc, R.drawable.grade_coin_pmg,
		                      R.drawable.grade_coin_anacs, R.drawable.grade_coin_gbca, R.drawable.grade_coin_cncs,
		                      R.drawable.grade_coin_huaxia};
	
	/**
	 * Name string resources in the same order as coinIcon; the resource id at a position is also
	 * what gets sent as the query type when that cell is tapped.
	 */
	private int[] name = {R.string.pcgs, R.string.ngc, R.string.pmc,
			    R.string.anacs, R.string.gbca, R.string.cncs,
			    R.string.huaxia};
	
    private CoinGradeQueryAdaper coinGradeQueryAdaper;
    private GridView gridView;
    
    /**
     * Positions that end a grid row, whose right divider is hidden; filled once in initData.
     */
    private ArrayList<Integer> alignParentRightList;
	/**
	 * Positions counted as the bottom row, whose bottom divider is hidden; filled once in
	 * initData.
	 */
	private ArrayList<Integer> alignParentBottomList;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_coin_query);

		// initData must run first: it creates the adapter and the divider lists that initView and
		// getView use.
		initData();
		initView();
	}
	

	private void initData() {
		coinGradeQueryAdaper = new CoinGradeQueryAdaper();
		alignParentRightList = new ArrayList<Integer>();
		alignParentBottomList = new ArrayList<Integer>();
		
		
		int screenWidth = AppUtil.getSreenWidth(GradeCoinQueryListActivity.this);
		int columwidth=AppUtil.dip2px(GradeCoinQueryListActivity.this,106);
		int paddingSpace=AppUtil.dip2px(GradeCoinQueryListActivity.this, 20);
		// Columns that fit after 20dp of padding, each 106dp wide; e.g. a 1080px screen at 3 px
		// per dp gives (1080 - 60) / 318 = 3 columns.
		int columnCount = (screenWidth-paddingSpace)/columwidth;
		
		//确定下面得分割线不显示
		int begin ; 
		// When the items fill rows exactly, the bottom row starts at the first index of the last
		// full row, otherwise at the first index of the trailing partial row; with 7 items and 3
		// columns, 7 % 3 = 1 so begin = 6 and only item 6 is marked, while with 7 columns begin =
		// 0 and all seven are marked.
		if (coinIcon.length % columnCount ==0) {
			begin = coinIcon.length - columnCount;
		} else {
			begin = coinIcon.length - coinIcon.length % columnCount;
		}
		for (int j = begin; j < coinIcon.length; j++) {
			alignParentBottomList.add(j);
		}
	
		// 确定右边分割线
		for (int j = 0; j < coinIcon.length; j++) {
			// A position ends a row when its 1-based index is a multiple of the column count; with
			// 3 columns that is positions 2 and 5.
			if((j+1) % columnCount == 0){
				alignParentRightList.add(j);
			}		
		}
	
		
	}
	

	private void initView() {
		
		initTitleHeight();
		// 返回按钮控件
        Button btnBackButton = (Button)findViewById(R.id.btn_back);
        btnBackButton.setOnClickListener(onClickListener);
        
        // 历史查询
        Button gradeCoinHistory = (Button)findViewById(R.id.btn_add);
        gradeCoinHistory.setOnClickListener(onClickListener);
		
		gridView = (GridView)findViewById(R.id.gv_query_list);
		gridView.setAdapter(coinGradeQueryAdaper);
		gridView.setOnItemClickListener(onItemClickListener);
	}
	

	// 返回与历史查询按钮事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				GradeCoinQueryListActivity.this.finish();
				break;

			case R.id.btn_add:
				Intent intent = new Intent(GradeCoinQueryListActivity.this,GradeQueryHistoryActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
 // GirdView 布局里面的item项目的点击事件
 private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position picks the name's string resource id, which is passed on as the
		// "type" extra instead of the text itself.
		int queryType = name[position];
		Intent intent = new Intent(GradeCoinQueryListActivity.this,GradeCoinQueryActivity.class);
		intent.putExtra("type", queryType);
		startActivity(intent);
		}
	};
	
	/**
	* 评级机构列表适配器
	 */
	private class CoinGradeQueryAdaper extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public CoinGradeQueryAdaper(){
			this.layoutInflater = LayoutInflater.from(GradeCoinQueryListActivity.this);
		}
		
		@Override
		public int getCount() {
	        return coinIcon.length;
		}
		
		@Override
		public Object getItem(int position) {
	        // No item object is exposed; the click handler reads the arrays by position instead.
	        return null;
		}
		
		@Override
		public long getItemId(int position) {
	    	return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_grade_query, null);
				viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_query_icon);
				viewHolder.gradeNameTextView = (TextView) convertView.findViewById(R.id.tv_coin_grade_name);
				viewHolder.bottomImageView = (ImageView) convertView.findViewById(R.id.iv_horizon_devider);
				viewHolder.rightImageView = (ImageView) convertView.findViewById(R.id.iv_vertical_devider);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int drawbleid = coinIcon[position];
			int textid = name[position];
			viewHolder.iconImageView.setImageResource(drawbleid);
			viewHolder.gradeNameTextView.setText(getResources().getString( textid));
			
			// Cells at a row's right end or in the bottom row lose that divider, so no line is
			// drawn along the grid's outer edge.
			if(alignParentRightList.contains(position)){
				viewHolder.rightImageView.setVisibility(View.INVISIBLE);
			}
			if (alignParentBottomList.contains(position)) {
				viewHolder.bottomImageView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;		
		}
		
		private class ViewHolder{
			ImageView iconImageView;
			TextView gradeNameTextView;
			ImageView bottomImageView;
			ImageView rightImageView;
		}
	}
}
