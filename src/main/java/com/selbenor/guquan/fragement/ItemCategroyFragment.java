/*
 * Draws a vertical column of category buttons and reports clicks to the host activity. The first
 * button is "全部" with tag "0", followed by one button per ShopItemCategory tagged with its icc_id.
 * The host must implement CategoryClickCallBack. A click passes the host's be_id and the clicked
 * tag to loadData. The settings row opens ItemCategorySetActivity, and when it returns RESULT_OK
 * the host is asked to resumeCategory. drawCategory needs onCreateView to have run first, because
 * it uses view and categoryLayout.
 */
package com.selbenor.guquan.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbenor.guquan.ItemCategorySetActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.bean.ShopItemCategory;

import java.util.ArrayList;
import java.util.List;

public class ItemCategroyFragment extends BaseFragement {

	private View view;
	private LinearLayout categoryLayout;
	private LayoutInflater layoutInflater;
	/**
	 * onClick deselects every button held here before selecting the clicked one.
	 */
	private List<Button>buttons = new ArrayList<Button>();
	private CategoryClickCallBack categoryClickCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_item_category, null);
		layoutInflater = inflater;
		initView();
		return view;
	}

	private void initView() {
		categoryLayout = (LinearLayout) view.findViewById(R.id.ll_category);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host activity does not implement CategoryClickCallBack.
		categoryClickCallBack = (CategoryClickCallBack) activity;
	}

	public void drawCategory(List<ShopItemCategory> categories) {
		// Buttons from an earlier draw are removed from the layout before new ones are added.
		categoryLayout.removeAllViews();
		Button itemCategory = new Button(getActivity());
		itemCategory.setBackgroundResource(R.drawable.selector_fragment_category_btn);
		itemCategory.setText("全部");
		itemCategory.setTextColor(getResources().getColor(R.color.color_fragment_category));
		// One params object, full width and 50 dp high, is shared by every button.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dip2px(getActivity(), 50));
		itemCategory.setLayoutParams(layoutParams);
		itemCategory.setTag("0");
		itemCategory.setOnClickListener(onClickListener);
		// The first button starts selected until another is clicked.
		itemCategory.setSelected(true);
		categoryLayout.addView(itemCategory);
		buttons.add(itemCategory);
		for(ShopItemCategory category:categories){
			itemCategory = new Button(getActivity());
			itemCategory.setBackgroundResource(R.drawable.selector_fragment_category_btn);
			itemCategory.setText(category.getIcc_name());
			itemCategory.setTextColor(getResources().getColor(R.color.color_fragment_category));
			// onClick casts this tag to String before passing it to loadData.
			itemCategory.setTag(category.getIcc_id());
			itemCategory.setOnClickListener(onClickListener);
			itemCategory.setLayoutParams(layoutParams);
			categoryLayout.addView(itemCategory);
			buttons.add(itemCategory);
		}
		LinearLayout categorySet = (LinearLayout) view.findViewById(R.id.ll_category_set);
		// The listener is set again on every draw. It reads be_id from the host at click time.
		categorySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ItemCategorySetActivity.class);
                String beId = categoryClickCallBack.getBe_id();
                intent.putExtra("be_id",beId);
                // Request code 130 must match the check in onActivityResult.
                startActivityForResult(intent,130);
            }
        });
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 130 && resultCode == Activity.RESULT_OK){
            categoryClickCallBack.resumeCategory();
        }
    }

    public interface CategoryClickCallBack{
		void loadData(String beId,String iccId);
        String getBe_id();
        void resumeCategory();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Tag "0" comes from the first button, and the others carry category ids.
			String iccId = (String) view.getTag();
			for(Button button:buttons){
				button.setSelected(false);
			}
			view.setSelected(true);
			String beId = categoryClickCallBack.getBe_id();
			categoryClickCallBack.loadData(beId, iccId);
		}
	};

}
