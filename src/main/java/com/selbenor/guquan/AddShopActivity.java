/*
 * Collects a shop's name, phone, address, three pictures (shop logo, licence, identity card) and a
 * map position, and submits them as a personal shop application. The same screen also edits an
 * existing application: it loads the saved data, prefills the form and re-uploads only the
 * pictures that were changed. Saving runs as a chain of handler steps. Each picture upload's
 * response stores the returned image URL and queues the next step, until a final submit request
 * sends every field and URL. A successful submit is followed by a cache-clear request, after which
 * the activity returns RESULT_OK and finishes.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.BitmapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.bean.PersonShopApply;
import com.selbenor.guquan.fragement.FloatMapFragment;
import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShopActivity extends BaseActivity implements NetReceiveDelegate,FloatMapFragment.FloatMapCallBack{

	/**
	 * Read from the intent extra "edit" (false when absent); when true, the title changes, the
	 * flow layout is hidden and the saved application is loaded.
	 */
	private boolean edit;
	private ImageView shopLogoImageView;
	private ImageView licenseImageView;
	private ImageView identifyImageView;
	private EditText shopNameEditText;
	private EditText shopAddressEditText;
	private EditText phoneEditText;
	private MapView mapView;
	private BaiduMap baiduMap;
	private RelativeLayout containerLayout;
	private Uri tempUri;
	/**
	 * Id of the upload button last pressed; onActivityResult uses it to decide which picture slot
	 * the chosen image fills.
	 */
	private int currentClick = 0;
	/**
	 * The hasX flags mean the slot holds a picture, either picked locally or loaded as a non-empty
	 * URL from saved data; valid() requires the logo and identity ones, and the licence one only
	 * steers the create-mode chain.
	 */
	private boolean hasShopLogo = false;
	private boolean hasLicenseLogo = false;
	private boolean hasIdentifyLogo = false;
	private FloatMapFragment floatMapFragment = new FloatMapFragment();
	/**
	 * Position that gets submitted: set from the loaded application, from the global location on
	 * map load, or from a float-map pick; valid() refuses to save while it is null.
	 */
	private LatLng finalLatLng = null;
	/**
	 * Last coordinates passed to locate(); showFloatMap() hands them to the fragment as its
	 * starting point.
	 */
	private double currentLatitude;
	private double currentLongtitute;
	private TextView locationTipTextView;
	private ExploreNormalCityEntity exploreNormalCityEntity;
	/**
	 * Set only in edit mode when a new picture is picked for that slot; save() and
	 * parseCallBackData() use them to re-upload just the changed pictures.
	 */
	private boolean editShopIcon;
	private boolean editLicenseIcon;
	private boolean editIdCardIcon;
	/**
	 * True while a picture upload is in flight; uploadImage() starts nothing while it is set, and
	 * both network callbacks clear it.
	 */
	private boolean isLoading = false;
	/**
	 * Compressed bytes of the picture currently uploading, kept as a field so the success and
	 * failure callbacks can close it.
	 */
	private ByteArrayOutputStream byteArrayOutputStream;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shop);
		initData();
		initView();
		// Loading runs after initView() so that fillEditInfo() finds the views and map it writes
		// into.
		if(edit){
			//编辑，刷新UI
			showPrgressDialog(this, "获取店铺材料信息");
			getData();
		}
	}

	/**
	 * Requests the saved application using the URL-encoded session; the response comes back
	 * through parseCallBackData() under the get-apply-data tag.
	 */
	private void getData(){
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Shop_Apply_Data);
		Map<String, String> apiParam = new HashMap<String, String>();
		apiParam.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.getShopApplyData(apiParam);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	/**
	 * A missing extras bundle leaves edit false, so the screen opens in create mode.
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			edit  = bundle.getBoolean("edit",false);
		}
	}
	
	private void initView(){
		shopLogoImageView = (ImageView) findViewById(R.id.iv_shop_logo);
		licenseImageView = (ImageView) findViewById(R.id.iv_license_logo);
		identifyImageView = (ImageView) findViewById(R.id.iv_identify_logo);
		shopNameEditText = (EditText) findViewById(R.id.et_shop_name);
		phoneEditText = (EditText) findViewById(R.id.et_phone_call);
		shopAddressEditText = (EditText) findViewById(R.id.et_address);
		containerLayout = (RelativeLayout) findViewById(R.id.rl_float_map_area);
		locationTipTextView = (TextView) findViewById(R.id.tv_current_location_tip);
		if(edit){
			//更换标题
			TextView title = (TextView) findViewById(R.id.tv_title);
			LinearLayout flowLayout = (LinearLayout) findViewById(R.id.ll_flow);
			title.setText("编辑店铺资料");
			flowLayout.setVisibility(View.GONE);
		}
		initMap();
	}
	/**
	 * Besides wiring the map listeners, reads the cached selected-city JSON; the parsed city
	 * centre is only used as the last fallback in onMapLoaded.
	 */
	private void initMap(){
		mapView = (MapView) findViewById(R.id.mv_bmapview);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapClickListener(onMapClickListener);
		baiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		MySharedPreference mySharedPreference = new MySharedPreference(this);
		String jsonString = mySharedPreference.getKeyStr("share_prefrence_select_city");
		// An empty preference string means no city has been cached, so exploreNormalCityEntity
		// stays null and no city fallback is available.
		if (!"".equals(jsonString)) {
			Type type = new TypeToken<ExploreNormalCityEntity>() {
			}.getType();
			exploreNormalCityEntity = (ExploreNormalCityEntity) JsonUtil.json2Any(jsonString, type);
		}
	}
	
	/**
	 * 百度地图加载完成
	 */
	private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {

		// Chooses the first position in this order: coordinates from saved data that arrived
		// before the map loaded, then the global device location (which also becomes finalLatLng),
		// then the city centre (which only moves the map and leaves finalLatLng null).
		@Override
		public void onMapLoaded() {
			if (finalLatLng != null) {
				// 编辑时店铺资料先到：保留店铺原来的位置
				locate(finalLatLng.latitude, finalLatLng.longitude);
			} else if (GuQuanApplication.gloabLocation != null) {
				finalLatLng =  new LatLng(GuQuanApplication.gloabLocation
						.getLatitude(), GuQuanApplication.gloabLocation
						.getLongitude());
				locate(GuQuanApplication.gloabLocation.getLatitude(),
						GuQuanApplication.gloabLocation.getLongitude());
			} else {
				if (exploreNormalCityEntity != null) {
					locate(Double.valueOf(exploreNormalCityEntity
							.getDc_center_latitude()), Double
							.valueOf(exploreNormalCityEntity
									.getDc_center_longitude()));
				}
			}
		}
	};
	
	/**
	 * Image URLs sent by the submit step; in edit mode they start as the saved URLs and are
	 * replaced only for pictures that are uploaded again.
	 */
	private String logoUrl = "";
	private String licenseUrl = "";
	private String identifyUrl = "";
	private Myhandler myhandler = new Myhandler();
	/**
	 * Local file paths of newly picked pictures, set in onActivityResult and read by the upload
	 * steps.
	 */
	private String identifyPath;
	private String licensePath;
	private String logoPath;
	
	/**
	 * Runs the save steps by message number: 0 uploads the logo, 1 the licence, 2 the identity
	 * card, 3 submits the form. Each upload's response queues the next number from
	 * parseCallBackData().
	 */
	private class Myhandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The progress dialog opens only in step 0; an edit that starts at step 1, 2 or 3
				// shows no dialog, though later steps still dismiss it.
				showPrgressDialog(AddShopActivity.this, "正在保存,请稍候...");
				//先上传图片
				uploadImage(logoPath,NetUtil.Net_Tag.Tag_Upload_Shop_Icon);
				break;
			case 1:
				uploadImage(licensePath, NetUtil.Net_Tag.Tag_Upload_License);
				break;
			case 2:
				uploadImage(identifyPath, NetUtil.Net_Tag.Tag_Upload_Identify);
				break;
			case 3:
				NetUtil netUtil = new NetUtil(AddShopActivity.this);
				netUtil.setDelegate(AddShopActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Submit_Shop);
				Map<String, String> apiParam = new HashMap<String, String>();
				apiParam.put("gqsession", URLEncoder.encode(UserUtil.getMySession(AddShopActivity.this)));
				apiParam.put("title", shopNameEditText.getText().toString());
				apiParam.put("address", shopAddressEditText.getText().toString());
				apiParam.put("phone", phoneEditText.getText().toString());
				// finalLatLng must be non-null here, which valid() guarantees before any step is
				// queued.
				apiParam.put("shopLatitude", String.valueOf(finalLatLng.latitude));
				apiParam.put("shopLongitude", String.valueOf(finalLatLng.longitude));
				apiParam.put("shopIconImageUrl", logoUrl);
				apiParam.put("shopLicenseImageUrl", licenseUrl);
				apiParam.put("identityImageUrl", identifyUrl);
				netUtil.submitShop(apiParam);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * The upload stream is closed first. isLoading is cleared only after parsing, so a queued next
	 * upload must not run before this method returns, or uploadImage() would skip it.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String resultJsonString) {
		if(byteArrayOutputStream != null){
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		NetUtil netUtil = (NetUtil) delegate;
		parseCallBackData(resultJsonString,netUtil.getTag());
		isLoading = false;
	}

	/**
	 * A network failure ends the whole chain: no next step is queued, so the user must press save
	 * again.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate,String error) {
		if(byteArrayOutputStream != null){
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isLoading = false;
		dismissDialog();
		showToast("网络连接失败");
	}
	/**
	 * 处理请求返回的数据
	 * @param jsonString
	 * @param mNetTag 
	 */
	private void parseCallBackData(String jsonString, NetUtil.Net_Tag mNetTag) {
		// A status of 1 means success, and the tag then decides the follow-up; any other status
		// shows the server's "info" text and stops. A JSON error is only printed, leaving any
		// dialog open.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				if(mNetTag == NetUtil.Net_Tag.Tag_Upload_Shop_Icon){
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					String imgLogoUrl = dataJsonObject.getString("imagepath");
					logoUrl = imgLogoUrl;
					// In create mode a logo upload goes to the licence only if one was picked,
					// otherwise straight to the identity card, which valid() has made mandatory.
					if(!edit){
						//没有编辑过执意重新上传
						if(hasLicenseLogo){
							myhandler.sendEmptyMessage(1);
						}else{
							myhandler.sendEmptyMessage(2);
						}
					}else{
						// In edit mode the next step is the first changed picture after the logo;
						// with none changed the form is submitted directly.
						if(editLicenseIcon){
							myhandler.sendEmptyMessage(1);
						}else{
							if(editIdCardIcon){
								myhandler.sendEmptyMessage(2);
							}else{
								//没有图片编辑
								myhandler.sendEmptyMessage(3);
							}
						}
					}
				}else if(mNetTag == NetUtil.Net_Tag.Tag_Upload_License){
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					String licensePath = dataJsonObject.getString("imagepath");
					licenseUrl = licensePath;
					if(!edit){
						myhandler.sendEmptyMessage(2);
					}else{
						if(editIdCardIcon){
							//编辑上传
							myhandler.sendEmptyMessage(2);
						}else{
							//进行请求上传
							myhandler.sendEmptyMessage(3);
						}
					}
				}else if(mNetTag == NetUtil.Net_Tag.Tag_Upload_Identify){
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					String identifyPath = dataJsonObject.getString("imagepath");
					identifyUrl = identifyPath;
					if(!edit){
						myhandler.sendEmptyMessage(3);
					}else{
						//进行请求上传
						myhandler.sendEmptyMessage(3);
					}
				}else if(mNetTag == NetUtil.Net_Tag.Tag_Submit_Shop){
					dismissDialog();
					// Submit success does not finish yet: the cache-clear response below does
					// that.
					clearShopCache();
				}else if(mNetTag == NetUtil.Net_Tag.Tag_Get_Shop_Apply_Data){
					dismissDialog();
					fillEditInfo(jsonString);
				}else if(mNetTag == NetUtil.Net_Tag.Tag_Clear_Shop_State_Cache){
					//缓存清除完成，返回结果
					Intent intent = new Intent(this, ShopStateDescActivity.class);
					// The result intent targets ShopStateDescActivity, but setResult only hands it
					// back to whichever activity started this one.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				String info = jsonObject.getString("info");
				dismissDialog();
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清楚个人店铺缓存
	 */
	private void clearShopCache() {
		// Asks the server to clear the personal shop cache; its success response triggers
		// setResult and finish in parseCallBackData().
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Clear_Shop_State_Cache);
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.clearPersonalShopCache(params);
	}

	/**
	 * 上传图片
	 */
	public void uploadPic(View v){
		// Opens the photo album with request code 3. currentClick can be set after the start
		// because the result arrives only later, in onActivityResult.
		int id = v.getId();
		Intent intent = new Intent(this,PhotoAlbumActivity.class);
		intent.putExtra("className", AddShopActivity.class);
		startActivityForResult(intent, 3);
		if(id == R.id.btn_upload_file){
			currentClick = R.id.btn_upload_file;
		}else if(id == R.id.btn_upload_license_logo){
			currentClick = R.id.btn_upload_license_logo;
		}else if(id == R.id.btn_upload_identify){
			currentClick = R.id.btn_upload_identify;
		}
	}
	
	/**
	 * 填充编辑信息
	 * @param jsonString
	 */
	private void fillEditInfo(String jsonString) {
		// Saved data is nested: data.personalShopApply is itself a JSON string, parsed again with
		// Gson. Null text fields become "", and each non-empty image URL marks its slot as filled
		// so valid() passes without picking a new picture.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Type type = new TypeToken<PersonShopApply>() {
			}.getType();
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String dataString = dataObject.getString("personalShopApply");
			PersonShopApply personShopApply = (PersonShopApply) JsonUtil.json2Any(dataString, type);
			String shopName = personShopApply.getPsa_shop_name() ==  null ? "" : personShopApply.getPsa_shop_name();
			shopNameEditText.setText(shopName);
			String logoUrl = personShopApply.getPsa_icon() == null ? "" : personShopApply.getPsa_icon();
			if(!"".equals(logoUrl)){
				hasShopLogo = true;
			}
			this.logoUrl = logoUrl;
			imageLoader.displayImage(logoUrl, shopLogoImageView,options);
			String licenseUrl = personShopApply.getPsa_license_pic() == null? "" : personShopApply.getPsa_license_pic();
			if(!"".equals(licenseUrl)){
				hasLicenseLogo = true;
			}
			this.licenseUrl = licenseUrl;
			imageLoader.displayImage(licenseUrl, licenseImageView,options);
			String identifyUrl = personShopApply.getPsa_idcard_pic() == null ? "" : personShopApply.getPsa_idcard_pic();
			if(!"".equals(identifyUrl)){
				hasIdentifyLogo = true;
			}
			this.identifyUrl = identifyUrl;
			imageLoader.displayImage(identifyUrl, identifyImageView, options);
			String phoneNum = personShopApply.getPsa_phone() == null ? "" : personShopApply.getPsa_phone();
			phoneEditText.setText(phoneNum);
			String shopAddress = personShopApply.getPsa_address() == null ? "" : personShopApply.getPsa_address();
			shopAddressEditText.setText(shopAddress);
			// The coordinates arrive as strings and are converted with Double.valueOf; any failure
			// here is not a JSONException, so this catch does not handle it.
			currentLatitude = Double.valueOf(personShopApply.getPsa_latitude());
			currentLongtitute = Double.valueOf(personShopApply.getPsa_longtitude());
			//填充地图经纬度
			locate(currentLatitude, currentLongtitute);
			// Set after locate(), so a map that loads later sees a non-null finalLatLng and keeps
			// the shop's saved position.
			finalLatLng =  new LatLng(currentLatitude,currentLongtitute);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored. Only request code 3 from uploadPic() is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String imgStr = bundle.getString("images");
					Type typeList = new TypeToken<List<Map<String,String>>>(){}.getType();
					// The album returns JSON such as [{"path":"/sdcard/a.jpg"}]; only the first
					// entry's "path" is used, and an empty list leaves path as "".
					List<Map<String,String>> pathList = (List) JsonUtil.json2Any(imgStr, typeList);
					if(pathList != null){
						String path = "";
						if(pathList.size() >=  1){
							path = pathList.get(0).get("path");
						}
						if(path != null){
							switch (currentClick) {
							case R.id.btn_upload_file:
								//拿到头像Bitmap
								Bitmap logoBitmap = BitmapUtil.path2Bitmap(path,AppUtil.dip2px(this, 120),AppUtil.dip2px(this, 120));
								// The preview is decoded at about 120dp square, while the stored
								// path lets the upload re-read the full file.
								shopLogoImageView.setImageBitmap(logoBitmap);
								logoPath = path;
								hasShopLogo = true;
								// The editX flags are raised only when editing, since create mode
								// always uploads through the hasX checks instead.
								if (edit) {
									editShopIcon = true;
								}
								break;
							case R.id.btn_upload_license_logo:
								Bitmap licenseBitmap = BitmapUtil.path2Bitmap(path,AppUtil.dip2px(this, 120),AppUtil.dip2px(this, 120));
								licenseImageView.setImageBitmap(licenseBitmap);
								licensePath = path;
								hasLicenseLogo = true;
								if (edit) {
									editLicenseIcon = true;
								}
								break;
							case R.id.btn_upload_identify:
								Bitmap identifybitBitmap = BitmapUtil.path2Bitmap(path,AppUtil.dip2px(this, 120),AppUtil.dip2px(this, 120));
								identifyImageView.setImageBitmap(identifybitBitmap);
								identifyPath = path;
								hasIdentifyLogo = true;
								if (edit) {
									editIdCardIcon = true;
								}
								break;
							default:
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 校验
	 * @return
	 */
	private boolean valid() {
		// Shows an alert for the first failing check only, in this order: name, logo, identity
		// card, phone, address, map position. The licence picture is not required.
		boolean isValid = false;
		if (TextUtils.isEmpty(shopNameEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写店铺名称");
		} else if (!hasShopLogo) {
			baseAlertDialog(this, "提醒", "请上传店标");
		} else if (!hasIdentifyLogo) {
			baseAlertDialog(this, "提醒", "请上传身份证");
		} else if (TextUtils.isEmpty(phoneEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写电话号码");
		} else if (TextUtils.isEmpty(shopAddressEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写店铺地址");
		} else if (finalLatLng == null) {
			baseAlertDialog(this, "提醒", "请在最下方的地图标注店铺地址");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 保存
	 * @param v
	 */
	public void save(View v){
		// Create mode always starts at step 0 (logo). Edit mode starts at the first changed
		// picture, or at step 3 when no picture changed, so unchanged pictures keep their saved
		// URLs.
		if(valid()){
			//先上传图片
			if(edit){
				//编辑
				if(editShopIcon){
					//先上传头像
					myhandler.sendEmptyMessage(0);
				}else{
					if(editLicenseIcon){
						//上传驾照或者营业执照
						myhandler.sendEmptyMessage(1);
					}else{
						if(editIdCardIcon){
							//上传身份证
							myhandler.sendEmptyMessage(2);
						}else{
							//不进行图片修改,直接提交资料
							myhandler.sendEmptyMessage(3);
						}
					}
				}
			}else{
				//没有编辑过执意重新上传头像头像,必须的
				myhandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * For the back key super is not called. The key first closes the float map if it is showing,
	 * otherwise calls back(); other keys keep default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (containerLayout.getVisibility() == View.VISIBLE) {
				hideFloatMap();
			} else {
				back();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 定位
	 */
	public void locate(double latitude, double longtitude) {
		// Stores the coordinates for later float-map use, centres the map with animation, updates
		// the tip text and replaces every overlay with one draggable shop marker at zIndex 9. It
		// does not change finalLatLng.
		currentLatitude = latitude;
		currentLongtitute = longtitude;
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100).latitude(latitude).longitude(longtitude)
				.build();
		baiduMap.setMyLocationData(locData);
		LatLng latLng = new LatLng(latitude, longtitude);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLng(latLng);
		baiduMap.animateMapStatus(mapStatusUpdate);
		String location = "您的当前店铺地址为 纬度:  " +latitude+"   经度:  "+longtitude+"   如需改变请点击下面地图";
		locationTipTextView.setText(location);
		baiduMap.clear();
		BitmapDescriptor bitmapShop = BitmapDescriptorFactory.fromResource(R.drawable.sign_shop);
		OverlayOptions optionShop = new MarkerOptions().position(latLng).icon(bitmapShop).zIndex(9).draggable(true);
		baiduMap.addOverlay(optionShop);
	}

	/**
	 * 点击百度地图
	 */
	private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}

		// Any tap on the small map swaps it for the float map fragment; tapping a point of
		// interest is not handled.
		@Override
		public void onMapClick(LatLng arg0) {
			showFloatMap();
		}
	};

	/**
	 * 显示浮动地图
	 */
	private void showFloatMap() {
		// The embedded map is hidden while the float container shows. The fragment gets the
		// current coordinates as string arguments named "longtitute" and "latitude".
		mapView.setVisibility(View.GONE);
		containerLayout.setVisibility(View.VISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("longtitute",String.valueOf(currentLongtitute));
		bundle.putString("latitude",String.valueOf(currentLatitude));
		floatMapFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.rl_fragment_container, floatMapFragment)
				.commit();
	}

	/**
	 * 隐藏地图
	 */
	private void hideFloatMap() {
		// Reverses showFloatMap(): removes the fragment and shows the embedded map again.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.remove(floatMapFragment).commit();
		mapView.setVisibility(View.VISIBLE);
		containerLayout.setVisibility(View.GONE);
	}

	/**
	 * Receives the position picked in the float map. finalLatLng is always updated, but the map is
	 * moved and re-marked only while the float container is visible.
	 */
	@Override
	public void doCallBack(LatLng latLng) {
		finalLatLng = latLng;
		if (containerLayout.getVisibility() == View.VISIBLE) {
			hideFloatMap();
			locate(latLng.latitude, latLng.longitude);
			baiduMap.clear();
			BitmapDescriptor bitmapShop = BitmapDescriptorFactory.fromResource(R.drawable.sign_shop);
			OverlayOptions optionShop = new MarkerOptions().position(latLng).icon(bitmapShop).zIndex(9).draggable(true);
			baiduMap.addOverlay(optionShop);
		}
	}
	/**
	 * 上传图片
	 */
	private void uploadImage(String path,NetUtil.Net_Tag mTag) {
		// Does nothing for a null path or while another upload is running, so the chain does not
		// advance in those cases.
		if (path != null && !isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			byteArrayOutputStream = BitmapUtil.bitmap2Bao(path);
			netUtil.setTag(mTag);
			// The part name is the current time in milliseconds plus a suffix, e.g. 1234 gives
			// "1234_android_upload.jpg".
			ByteArrayBody byteArrayBody = new ByteArrayBody(
					byteArrayOutputStream.toByteArray(), System
							.currentTimeMillis()
							+ "_android_upload.jpg");
			netUtil.setDelegate(this);
			MultipartEntity multipartEntity = new MultipartEntity();
			// The picture is sent as multipart field "img"; the response's data.imagepath becomes
			// the stored URL.
			multipartEntity.addPart("img", byteArrayBody);
			netUtil.UploadImage(multipartEntity);
		}
	}
}
