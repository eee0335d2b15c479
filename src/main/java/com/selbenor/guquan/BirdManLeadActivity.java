/*
 * Shows a five-page guide in a ViewPager with a row of five indicator buttons below it. On each
 * page change, changeBottomState selects the matching indicator, and initView selects the first
 * one at start. The button on the last page stores share_prefrence_to_lead as true, opens
 * MainActivity and closes the guide.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.MySharedPreference;

import java.util.ArrayList;

public class BirdManLeadActivity extends BaseActivity
{
	private ArrayList<View>	viewList;
	private ImageButton		firstButton;
	private ImageButton		secondButton;
	private ImageButton		thirdButton;
	private ImageButton		fourthButton;
	private ImageButton		fifthButton;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead);
		initData();
		initView();
	}

	private void initData()
	{
		// Pages are shown in the order they are added to viewList.
		this.viewList = new ArrayList<View>();
		LayoutInflater la = LayoutInflater.from(this);
		View first = la.inflate(R.layout.item_lead_first, null);
		View second = la.inflate(R.layout.item_lead_second, null);
		View third = la.inflate(R.layout.item_lead_third, null);
		View fourth = la.inflate(R.layout.item_lead_fourth, null);
		View fifth = la.inflate(R.layout.item_lead_fifth, null);
		// Only the fifth page has this button, and it leaves the guide.
		Button button = (Button) fifth.findViewById(R.id.go);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toMain();
				finish();
			}
		});
		this.viewList.add(first);
		this.viewList.add(second);
		this.viewList.add(third);
		this.viewList.add(fourth);
		this.viewList.add(fifth);
	}

	private void initView()
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_lead);
		LeadAdapter leadAdapter = new LeadAdapter();
		viewPager.setAdapter(leadAdapter);
		viewPager.setOnPageChangeListener(this.onPageChangeListener);
		this.firstButton = (ImageButton) findViewById(R.id.btn_first);
		this.secondButton = (ImageButton) findViewById(R.id.btn_second);
		this.thirdButton = (ImageButton) findViewById(R.id.btn_third);
		this.fourthButton = (ImageButton) findViewById(R.id.btn_fourth);
		this.fifthButton = (ImageButton) findViewById(R.id.btn_fifth);
		// Marks the first indicator before any page change arrives.
		changeBottomState(0);
	}

	private void toMain()
	{
		MySharedPreference mySharedPreference = new MySharedPreference(this);
		// Sets the flag to true before MainActivity is started.
		mySharedPreference.setKeyBoolean("share_prefrence_to_lead", true);
		Intent intent = new Intent(BirdManLeadActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private ViewPager.OnPageChangeListener	onPageChangeListener	= new ViewPager.OnPageChangeListener()
													{

														@Override
														public void onPageSelected(int position)
														{
															changeBottomState(position);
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

	/**
	 * Clears all five indicators, then selects the one for position. A position outside 0 to 4
	 * leaves none selected.
	 */
	private void changeBottomState(int position)
	{
		this.firstButton.setSelected(false);
		this.secondButton.setSelected(false);
		this.thirdButton.setSelected(false);
		this.fourthButton.setSelected(false);
		this.fifthButton.setSelected(false);

		if (position == 0)
		{
			this.firstButton.setSelected(true);
		} else if (position == 1)
		{
			this.secondButton.setSelected(true);
		} else if (position == 2)
		{
			this.thirdButton.setSelected(true);
		} else if (position == 3)
		{
			this.fourthButton.setSelected(true);
		} else if (position == 4)
		{
			this.fifthButton.setSelected(true);
		}
	}

	/**
	 * The pages are the fixed views held in viewList, not views created per position, so each view
	 * also serves as its page's key object.
	 */
	private class LeadAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// This identity test holds because instantiateItem returns the page view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(viewList.get(position), 0);
			// Returns the same view it added, so isViewFromObject can match them.
			return viewList.get(position);
		}

		/**
		 * Detaches the stored view for the position. The view stays in viewList and is added again
		 * when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(viewList.get(position));
		}

	}
}
