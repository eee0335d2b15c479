/*
 * Reads a shop status reply passed as the "shopDesc" extra and shows its message, the reviewer
 * opinion and a next-step button chosen by statuscode. fillInfo parses the string once and stores
 * statusCode, which nextHandle later uses after parsing the same string again to start
 * AddShopActivity or ShopPayActivity. When any started screen returns RESULT_OK, this screen
 * passes RESULT_OK back with a MineAfterLoginActivity intent and closes.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbenor.guquan.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开店/续费的时候检查店铺--店铺是否审核通过
 */
public class ShopStateDescActivity extends BaseActivity{
	private TextView stateTextView;
	private Button handleButton;
	private TextView opinionTextView;
	
	private String result;
	/**
	 * Set by fillInfo and read by nextHandle; it stays 0 if parsing fails before statuscode is
	 * read.
	 */
	private int statusCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_state_desc);
		initData();
		initView();
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Without extras result stays null and no status is shown.
			result = bundle.getString("shopDesc");
		}
	}
	
	private void initView(){
		stateTextView = (TextView) findViewById(R.id.tv_desc);
		opinionTextView = (TextView) findViewById(R.id.tv_opinion);
		handleButton = (Button) findViewById(R.id.btn_next_handle);
		
		fillInfo();
	}
	
	private void fillInfo(){
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject statusObj = obj.getJSONObject("data").getJSONObject("shopstatus");
			statusCode = statusObj.getInt("statuscode");
			
			String stateDesc = "";
			String opinionDesc = "";
			// Button labels by code: 0 opens shop verification, 203 re-editing, 202 payment, 101
			// renewal; 201 and 204 show only the message, and any other code hides both the text
			// and the button.
			if(statusCode==0){
				stateDesc = statusObj.getString("message");
				stateTextView.setText(stateDesc);
				handleButton.setText("跳转到认证店铺页面");
			}else if(statusCode==203){
				stateDesc = statusObj.getString("message");
				// The opinion comes from the key "opnion"; if getString throws, the rest of this
				// method, including the empty-text checks, is skipped.
				opinionDesc = statusObj.getString("opnion");
				stateTextView.setText(stateDesc);
				opinionTextView.setText(opinionDesc);
				handleButton.setText("重新编辑店铺信息");
			}else if(statusCode==202){
				stateDesc = statusObj.getString("message");
				opinionDesc = statusObj.getString("opnion");
				stateTextView.setText(stateDesc);
				opinionTextView.setText(opinionDesc);
				handleButton.setText("跳转到付费页面");
			}else if(statusCode==101){
				stateDesc = statusObj.getString("message");
				opinionDesc = statusObj.getString("opnion");
				stateTextView.setText(stateDesc);
				opinionTextView.setText(opinionDesc);
				handleButton.setText("跳转到续费页面");
			}else if(statusCode == 201){
				stateDesc = statusObj.getString("message");
				stateTextView.setText(stateDesc);
				handleButton.setVisibility(View.GONE);
			}else if(statusCode == 204){
				stateDesc = statusObj.getString("message");
				stateTextView.setText(stateDesc);
				handleButton.setVisibility(View.GONE);
			}else{
				stateTextView.setVisibility(View.GONE);
				handleButton.setVisibility(View.GONE);
			}
			
			// Hides any label left empty, for example the opinion under codes 0, 201 and 204.
			if("".equals(stateDesc)){
				stateTextView.setVisibility(View.GONE);
			}
			if("".equals(opinionDesc)){
				opinionTextView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the screen that matches statusCode: 0 and 203 open AddShopActivity with request codes
	 * 100 and 101 (203 in edit mode), while 202 pays by psa_id and 101 renews by be_id, both with
	 * code 102; other codes do nothing.
	 */
	public void nextHandle(View view){
		try {
			JSONObject obj = new JSONObject(result);
			if(statusCode==0){
				Intent intent = new Intent(this,
						AddShopActivity.class);
				startActivityForResult(intent, 100);
			}else if(statusCode==203){
				Intent intent = new Intent(this,
						AddShopActivity.class);
				intent.putExtra("edit", true);
				startActivityForResult(intent, 101);
			}else if(statusCode==202){
				try {
					String psaId = obj.getJSONObject("data").getJSONObject("shopstatus")
							.getString("psa_id");
					Intent intent = new Intent(this, ShopPayActivity.class);
					intent.putExtra("psa_id", psaId);
					intent.putExtra("renew", false);
					startActivityForResult(intent,102);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(statusCode==101){
				try {
					String beId = obj.getJSONObject("data").getJSONObject("shopstatus")
							.getString("be_id");
					Intent intent = new Intent(this, ShopPayActivity.class);
					intent.putExtra("be_id", beId);
					intent.putExtra("renew", true);
					startActivityForResult(intent,102);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; a result other than RESULT_OK leaves this screen open.
		if(resultCode == Activity.RESULT_OK){
			Intent intent = new Intent(this, MineAfterLoginActivity.class);
			setResult(resultCode, intent);
			finish();
		}
	}
}
