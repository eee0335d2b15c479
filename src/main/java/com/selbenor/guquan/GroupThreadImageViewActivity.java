/*
 * Shows a thread's images full screen on top of BaseImagesActivity and adds buttons to open the
 * reply screen, go back, and save the image currently shown. The thread id comes from the "ft_id"
 * extra and is passed on to the reply screen. The inherited favorite button is rewired here to
 * save the current viewPager image, and isSaving blocks new saves until AppUtil's callback clears
 * it. Network replies are routed by NetUtil tag to the favorite add and cancel parsers, though
 * nothing here sends those requests.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseImagesActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupThreadImageViewActivity extends BaseImagesActivity
		implements NetReceiveDelegate {
	/**
	 * Stays null when the intent has no extras.
	 */
	private String ft_id;
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_image_view);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			ft_id = bundle.getString("ft_id");
		}

	}

	@Override
	protected void initView() {
		super.initView();
		Button toCommentButton = (Button) findViewById(R.id.btn_to_comment);
		toCommentButton.setOnClickListener(onClickListener);
		Button backToDetail = (Button) findViewById(R.id.btn_back_to_detail); // 回到详情界面
		backToDetail.setOnClickListener(onClickListener);
		// This replaces the favorite action with saving the current image, handled in the
		// btn_favorite case.
		favoriteButton.setOnClickListener(onClickListener);

	}

	/*****************************
	 * 解析收藏结果
	 * 
	 * @param result
	 *****************************/
	private void parseAddThreadFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int status = jsonObject.getInt("status");
			final String info = jsonObject.getString("info");
			if (status == 1) {
				favoriteButton.setSelected(true);
				showToast("收藏成功");

			} else {
				favoriteButton.setSelected(false);
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseCancelThreadFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int status = jsonObject.getInt("status");
			final String info = jsonObject.getString("info");
			// Both outcomes show the server's info text.
			if (status == 1) {
				showToast(info);
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_to_comment:	//跳转到评论界面
				if ("".equals(UserUtil.getMySession(GroupThreadImageViewActivity.this))){
					toLoginAlert(GroupThreadImageViewActivity.this, GroupThreadImageViewActivity.class);
				}else{
					Intent intent_to_add_thread = new Intent(GroupThreadImageViewActivity.this, GroupThreadRepeatActivity.class);
					intent_to_add_thread.putExtra("ft_id",ft_id);
					// Request code 101 lets the result come back to onActivityResult.
					startActivityForResult(intent_to_add_thread,101);
				}
				break;
			case R.id.btn_back_to_detail:
				finish();
				break;
				case R.id.btn_favorite:	//保存当前图片

					final int position = viewPager.getCurrentItem();
					// This guards against a pager position beyond the loaded URL list.
					if (position < imagesUrlArrayList.size()) {
						final String urlStr = (String) imagesUrlArrayList
								.get(position);
						try {
							if (isSaving==false) {
								isSaving = true;
								showToast("正在保存");
								// ConnnectRsult is an inner class of AppUtil, so an AppUtil
								// instance is needed to build it. Its getResult resets isSaving so
								// another save can start.
								AppUtil.ConnnectRsult connnectRsult = Objects.requireNonNull(new AppUtil()).new ConnnectRsult() {

									@Override
									public void getResult() {
										isSaving = false;
									}
								};
								// A null or empty URL starts no download.
								if (urlStr != null && !"".equals(urlStr) ) {
									AppUtil.loadImageFromUrl(urlStr,GroupThreadImageViewActivity.this,connnectRsult);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

			default:
				break;
			}
		}

	};

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, final String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Thread_To_Favorite) { // 收藏帖子的结果
			parseAddThreadFavorite(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Thread) { // 取消收藏帖子的结果
			parseCancelThreadFavorite(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
	}
}
