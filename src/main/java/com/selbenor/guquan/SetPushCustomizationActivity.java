/*
 * Shows and edits the user's push-notification settings. onCreate shows a progress dialog and
 * fetches the current settings. The reply is turned into one master-switch row plus one row per
 * PushEntity, each holding a toggle Button whose selected state is its on/off value. totalButton
 * and the buttons list are the shared state: the click handler flips them locally, and the upload
 * button reads them to build the save request. The fetch and the save share one delegate and are
 * told apart by NetUtil tag.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.PushEntity;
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

public class SetPushCustomizationActivity extends BaseActivity implements NetReceiveDelegate
{

	/**
	 * The master switch, null until the settings reply has been parsed; while it is null, upload
	 * leaves out the totalswitch parameter.
	 */
	private Button totalButton;
	private List<PushEntity> pushEntities;
	/**
	 * Set to true before the fetch is sent, and nothing shown clears it, so later calls to getData
	 * send nothing.
	 */
	private boolean isLoading = false;
	
	
	private LinearLayout llPrivacyLayout;
	/**
	 * One toggle per entity, added in the same order as pushEntities; each button's tag holds the
	 * entity's k_label, which the save request sends back.
	 */
	private ArrayList<Button> buttons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_and_security);
		
		initData();
		initView();
		showPrgressDialog(this, "正在获取选项");
		getData();
		
	}
	
	private void initData()
	{
		buttons = new ArrayList<Button>();
	}
	
	
	private void initView(){
		pushEntities = new ArrayList<PushEntity>();
		initTitleHeight();
		llPrivacyLayout = (LinearLayout) findViewById(R.id.ll_privacy_item);
		Button btnBackButton  = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);
		Button uploadButton = (Button) findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(onClickListener);
	}
	
	
	private void getData(){
		
		if(!isLoading){
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_PushCustomazition_Set);
			netUtil.setDelegate(this);
			Map<String,String> params = new HashMap<String, String>();
			// The session is URL-encoded because it is sent as a parameter value.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil.getPushInfo(params);
		}
	}
	

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		NetUtil netUtil = (NetUtil) delegate;
		// The fetch reply builds the rows and then closes the progress dialog; the save reply only
		// shows a toast.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_PushCustomazition_Set){
			parsePushData(result);
			dismissDialog();
		}
		else if(netUtil.tag == NetUtil.Net_Tag.Tag_Save_MyPushSet){
			parseSavePushData(result);
		}
		
	}


	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg)
	{
		NetUtil netUtil = (NetUtil) delegate;
		// Only the fetch showed a dialog, so only its failure needs to close it; a failed save is
		// silent.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_PushCustomazition_Set){
			dismissDialog();
		}
		
	}
	
	private void parsePushData(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String detaikInfo = jsonObject.getJSONObject("data").getString("detail_push_customazition");
			// TypeToken keeps the generic List<PushEntity> type, so Gson reads the JSON array into
			// PushEntity objects rather than plain maps.
			Type type = new TypeToken<List<PushEntity>>() {}.getType();
			List<PushEntity> tempEntities = (List<PushEntity>)JsonUtil.json2Any(detaikInfo, type);
			// A null parse adds nothing, which leaves only the master row on screen.
			if(tempEntities != null){
				pushEntities.addAll(tempEntities);
			}
			String total_swith = jsonObject.getJSONObject("data").getString("total_switch");
			
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.item_privacy_cell, null);
			// Each row is 60 dp high, converted to pixels for this screen's density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 60));
			view.setLayoutParams(params);
			TextView textView = (TextView) view.findViewById(R.id.tv_label);
			textView.setText("消息推送总开关");
			totalButton = (Button) view.findViewById(R.id.btn_set);
			totalButton.setOnClickListener(onClickListener);
			// The "totalButton" tag marks the master switch. Entity buttons share the same btn_set
			// id and are tagged with their k_label, so the click handler tells them apart by tag.
			totalButton.setTag("totalButton");
			// totalSwith 0代表关闭,1代表打开
			if(total_swith.equals("1")){
				totalButton.setSelected(true);
			}
			else {
				totalButton.setSelected(false);
			}
			llPrivacyLayout.addView(view);
			
			for(int i=0;i<pushEntities.size();i++){
				View pushCell = layoutInflater.inflate(R.layout.item_privacy_cell, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 60));
				pushCell.setLayoutParams(layoutParams);
				TextView tv_Label = (TextView) pushCell.findViewById(R.id.tv_label);
				tv_Label.setText("消息推送总开关");
				PushEntity pushEntity = pushEntities.get(i);
				tv_Label.setText(pushEntity.getDisp_label());
				View v_devider = pushCell.findViewById(R.id.v_devider);
				Button btn_set = (Button) pushCell.findViewById(R.id.btn_set);
				btn_set.setOnClickListener(onClickListener);
				btn_set.setTag(pushEntity.getK_label());
				// 如果总开关是打开,那么要看每个按钮是否选中
				//  k_value  1表示开启,0表示关闭 
				if(totalButton.isSelected()){
					if(pushEntity.getK_value().equals("1")){
						btn_set.setSelected(true);
					}
					else {
						btn_set.setSelected(false);
					}
				}
				else {
					btn_set.setSelected(false);
				}
				
				
				buttons.add(btn_set);
				// Only the last row hides its divider; INVISIBLE keeps the divider's space in the
				// layout.
				if(i == pushEntities.size() - 1){
					v_devider.setVisibility(View.INVISIBLE);
				}
				llPrivacyLayout.addView(pushCell);
			}
			
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void parseSavePushData(String result){
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getInt("status")==1){
				showToast("修改成功");
			}else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	private View.OnClickListener	onClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_upload:
					NetUtil netUtil = new NetUtil(SetPushCustomizationActivity.this);
					netUtil.setDelegate(SetPushCustomizationActivity.this);
					netUtil.setTag(NetUtil.Net_Tag.Tag_Save_MyPushSet);
					Map<String,String> params = new HashMap<String, String>();
					params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(SetPushCustomizationActivity.this)));
					String detaiInfo=null;
					// totalswitch is "1" when the master button is selected and "0" otherwise.
					if(totalButton!=null){
						if(totalButton.isSelected()){
							params.put("totalswitch", "1");
						}
						else {
							params.put("totalswitch", "0");
						}
					}
					// Each button becomes a map with k_value "1" or "0" from its selected state
					// and k_label from its tag. The list is serialized to JSON, URL-encoded and
					// sent as detailpushcustomization. With two buttons where only the first is
					// selected, the array holds two entries with k_value "1" and then "0".
					ArrayList<Map<String,String>> detailSetList = new ArrayList<Map<String,String>>();
					
					for(int i=0;i<buttons.size();i++){
						Button button = buttons.get(i);
						String tag = (String) button.getTag();
						String sep = button.isSelected() ? "1" : "0";
						Map<String, String> mp = new HashMap<String, String>();
						mp.put("k_value", sep);
						mp.put("k_label", tag);
						detailSetList.add(mp);
					}
					detaiInfo  = JsonUtil.toJson(detailSetList);
					detaiInfo = URLEncoder.encode(detaiInfo);
					params.put("detailpushcustomization", detaiInfo);
					netUtil.savePushInfo(params);
					break;
				case R.id.btn_set:
					String tag = (String) v.getTag();
					// Clicking the master flips it and forces every entity button to the same
					// state; clicking an entity flips only that button and leaves the master
					// unchanged. Nothing reaches the server until upload is pressed.
					if(tag.equals("totalButton")){
						// 要是总开关上的按钮被选中,点击的时候,先取消选中
						if(v.isSelected()){
							v.setSelected(false);
							// 并且把其他的按钮也设置为不选中
							for (Button button : buttons)
							{
								button.setSelected(false);
							}
						}
						else {
							v.setSelected(true);
							// 并且把其他的按钮设置为选中
							for (Button button : buttons)
							{
								button.setSelected(true);
							}
						}
					}
					else {
						if(v.isSelected()){
							v.setSelected(false);
						}
						else {
							v.setSelected(true);
						}
					}
					
					break;
			}
		}
	};
	
	
}
