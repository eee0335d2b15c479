/*
 * Edits the signed-in user's profile: it fills the fields from a "user" extra, lets the user
 * change them, pick gender, pick a city and choose two pictures, then sends the changes through
 * NetUtil requests. Every request names this activity as delegate, and the replies come back
 * through receiveSuccess or receiveFail, told apart by their Net_Tag. Picture picks return to
 * onActivityResult. There, lifePictureUpload decides whether a picked image is cropped and then
 * sent as the avatar, or sent at once as the life photo. The text "province----city" in
 * cityProvinceTextView is the shared format that is written on fill or city pick and split again
 * on city choice and on save.
 */
package com.selbenor.guquan;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.BitmapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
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

/**
 * 用户资料修改
 * @category 修改用户资料界面
 */
public class EditUserInfoActivity extends BaseActivity implements NetReceiveDelegate {
	
	/**
	 * Profile read from the "user" intent extra; it stays null when the intent carries no extras,
	 * and the fields are then left empty.
	 */
	private User user;
	private EditText u_nicknameEditText, u_signEditText, u_addressEditText, 
			u_interestEditText, u_descEditText, trueNameEditText, categoryEditText;
	private ImageView avatarView, lifeImageView;
	private Button maleButton, femaleButton;
	/**
	 * URI of the picked picture. chooseUploadType sets it, request 3 replaces it, and doCrop and
	 * lifePic2Server read it.
	 */
	private Uri tempUri;
	private Bitmap photoBitmap;
	/**
	 * Image list parsed from a request 3 result; only its first entry is used.
	 */
	private List<Map<String, String>> list;
	/**
	 * lifePictureUpload is true from a tap on the life photo until that upload ends or the pick is
	 * cancelled. fromRegiste comes from the "fromRegist" extra; when it is true, save needs an
	 * uploaded avatar and a nickname.
	 */
	private boolean lifePictureUpload = false, fromRegiste;
	/**
	 * Last province and city returned by the city picker (request 119).
	 */
	private String province = "", city = "";
	private TextView cityProvinceTextView;
	//判断成功修改头像的标志
	private boolean editAvatar = false;
	
	private int provincePosition = 0;
	private int cityPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		initData();
		initView();
	}
	
	private void initData(){
		Intent intent = this.getIntent();
		// The extras are read only when a bundle is present, so fromRegiste keeps false otherwise.
		if(intent.getExtras() != null){
			user = (User)intent.getSerializableExtra("user");
			fromRegiste = intent.getBooleanExtra("fromRegist", false);
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		//初始视图高度
		initTitleHeight();
		// Runs before fillUserInfo, whose displayImage calls use options.
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		u_nicknameEditText = (EditText)findViewById(R.id.et_nickname);
		u_signEditText = (EditText)findViewById(R.id.et_sign);
		u_addressEditText = (EditText)findViewById(R.id.et_address);
		u_interestEditText = (EditText)findViewById(R.id.et_favorite);
		u_descEditText = (EditText)findViewById(R.id.et_user_desc);
		RelativeLayout avatarRelativeLayout = (RelativeLayout)findViewById(R.id.rl_edit_avatar_area);
		avatarRelativeLayout.setOnClickListener(onClickListener);
		avatarView = (ImageView)findViewById(R.id.iv_user_avatar);
		Button editButton = (Button)findViewById(R.id.title_right_button);
		editButton.setOnClickListener(onClickListener);
		maleButton = (Button)findViewById(R.id.btn_user_gender_male);
		maleButton.setOnClickListener(onClickListener);
		femaleButton = (Button)findViewById(R.id.btn_user_gender_female);
		femaleButton.setOnClickListener(onClickListener);
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		lifeImageView = (ImageView)findViewById(R.id.iv_user_life_photo);
		lifeImageView.setOnClickListener(onClickListener);
		cityProvinceTextView = (TextView)findViewById(R.id.tv_province_city);
		trueNameEditText = (EditText)findViewById(R.id.tv_true_name);
		categoryEditText = (EditText)findViewById(R.id.tv_album_name);
		if(user != null)
			fillUserInfo(user);
	}
	
	//回调方法
	public void receiveSuccess(NetReceiveDelegate netReceiver, String result) {
		// Every request made here is a NetUtil with this activity as delegate, so its tag tells
		// which reply this is.
		NetUtil netUtil = (NetUtil)netReceiver;
		if(netUtil.getTag() == Net_Tag.Tag_Modify_User_Avatar){		//修改用户头像
			ByteArrayOutputStream photoBao = (ByteArrayOutputStream)netUtil.getParamsObject();
			if(photoBao != null){
				try {
					System.out.println("photoBao is not null");
					photoBao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// On status 1 the new avatar is shown and editAvatar is set; otherwise the server's
			// info text is toasted.
			parseEditUserAvatar(result);
		}else if(netUtil.getTag() == Net_Tag.Tag_Edit_User_Info){	//修改用户信息
			parseEditUserInfo(result);
		}else if(netUtil.getTag() == Net_Tag.Tag_Upload_Message_Image){		//修改用户生活照片
			parseUploadLifePhoto(result);
			// Cleared after parsing so that avatar taps work again.
			lifePictureUpload = false;
		}
	}

	//回调方法
	public void receiveFail(NetReceiveDelegate netReceiver, String result) {
		// Avatar requests get stream cleanup on failure. A failed life photo upload clears its flag.
		NetUtil netUtil = (NetUtil)netReceiver;
		// Clearing the flag here stops a failed life photo upload from blocking later avatar
		// picks.
		if(netUtil.getTag() == Net_Tag.Tag_Upload_Message_Image)
			lifePictureUpload = false;
		if(netUtil.getTag() == Net_Tag.Tag_Modify_User_Avatar){		//修改用户头像
			ByteArrayOutputStream photoBao = (ByteArrayOutputStream)netUtil.getParamsObject();
			if(photoBao != null){
				try {
					photoBao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 修改头像后解析
	 * @param result
	 */
	private void parseEditUserAvatar(String result){
		try {
			// The reply is read as status, info and data. A missing key throws JSONException,
			// which is only printed, so the screen stays as it was.
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if(status == 1){
				String userStr = jsonObject.getJSONObject("data").toString();
				Type type = new TypeToken<User>() { }.getType();
				User user = (User)JsonUtil.json2Any(userStr, type);
				// A null avatar URL becomes "" before display. editAvatar then records an avatar
				// upload made in this session, which the registration save checks.
				String s = (user.getU_avatar() == null) ? "" : user.getU_avatar();
				imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
				imageLoader.displayImage(s, avatarView, options);
				editAvatar = true;
			}else
				showToast(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 编辑用户信息后解析
	 * @param result
	 */
	private void parseEditUserInfo(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if(status == 1){
				// RESULT_OK tells the caller the profile changed; the intent carries no extras.
				Intent intent = new Intent(EditUserInfoActivity.this, UserInfoActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}else
				showToast(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传用户生活照片后解析
	 * @param result
	 */
	private void parseUploadLifePhoto(String result){
		try {
			// Same reply shape as the avatar reply; only the life photo view is refreshed on
			// success.
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if(status == 1){
				String userInfo = jsonObject.getJSONObject("data").toString();
				Type type = new TypeToken<User>() { }.getType();
				User user = (User)JsonUtil.json2Any(userInfo, type);
				String s = (user.getU_photo() == null) ? "" : user.getU_photo();
				imageLoader.displayImage(s, lifeImageView, options);
			}else
				showToast(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 触发城市选择响应事件
	 * @param view
	 */
	public void toCityChoose(View view){
		Intent intent = new Intent(this, CityChooseActivity.class);
		// "Hebei----Shijiazhuang" splits into two parts, which are passed on as extras so the
		// picker can start from them. Other shapes send no extras.
		String[] cityProvince = cityProvinceTextView.getText().toString().split("----");
		if(cityProvince.length == 2){
			String provinceStr = cityProvince[0];
			String cityStr = cityProvince[1];
			intent.putExtra("province", provinceStr);
			intent.putExtra("city", cityStr);
		}	
		// The result comes back to onActivityResult as request 119.
		startActivityForResult(intent, 119);
	}
	
	/**
	 * 视图填充用户信息
	 * @param user
	 */
	private void fillUserInfo(User user){
		// Null fields are shown as "" in each view below.
		String avatarString = (user.getU_avatar() == null) ? "" : user.getU_avatar();
		imageLoader.displayImage(avatarString, avatarView, options);
		String genderString = (user.getU_gender() == null) ? "" : user.getU_gender();
		// "1" selects male and "0" selects female; any other value leaves both buttons as they
		// are.
		if(genderString.equals("1"))
			setGenderButtonState(true, false);
		else if(genderString.equals("0"))
			setGenderButtonState(false, true);
		String u_nickName = (user.getU_nickname() == null) ? "" : user.getU_nickname();
		// The nickname field is disabled when the user's no-modify flag is "1".
		u_nicknameEditText.setText(u_nickName);
		//是否允许修改昵称
		if(user.getU_not_allow_modify_nickname().equals("1"))
			u_nicknameEditText.setEnabled(false);
		else
			u_nicknameEditText.setEnabled(true);
		String u_signString = (user.getU_signature_note() == null) ? "" : user.getU_signature_note();
		u_signEditText.setText(u_signString);
		String u_address_str = (user.getU_address() == null) ? "" : user.getU_address();
		u_addressEditText.setText(u_address_str);
		String u_intereString = (user.getU_interest() == null) ? "" : user.getU_interest();
		u_interestEditText.setText(u_intereString);
		String u_descString = (user.getU_desc() == null) ? "" : user.getU_desc();
		u_descEditText.setText(u_descString);
		String trueName = (user.getU_realname() == null) ? "" : user.getU_realname();
		trueNameEditText.setText(trueName);
		String categoryName = (user.getU_collect_category() == null) ? "" : user.getU_collect_category();
		categoryEditText.setText(categoryName);
		String province = (user.getU_province() == null) ? "" : user.getU_province();
		String city = (user.getU_city() == null) ? "" : user.getU_city();
		// Empty province and city give "----", which splits to an empty array, so save asks for a
		// province and city.
		cityProvinceTextView.setText(province + "----" + city);
		String s = (user.getU_photo() == null) ? "" : user.getU_photo();
		imageLoader.displayImage(s, lifeImageView, options);
	}
	
	/**
	 * 编辑事件响应
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			// Save: read every field, check them, then send them as one edit request.
			case R.id.title_right_button:
				//提交更改的用户资料
				String province_city = cityProvinceTextView.getText().toString();
				String nickName = u_nicknameEditText.getText().toString();
				String gender = getGender();
				String sign = u_signEditText.getText().toString();
				String address = u_addressEditText.getText().toString();
				String interest = u_interestEditText.getText().toString();
				String desc = u_descEditText.getText().toString();
				String trueName = trueNameEditText.getText().toString();
				String categoryName = categoryEditText.getText().toString();
				// During registration, save needs an avatar uploaded here and a non-empty
				// nickname.
				if(fromRegiste){
					if(!editAvatar){
						baseAlertDialog(EditUserInfoActivity.this, "提醒", "请选择一个头像");
						return;
					}
					if("".equals(nickName) || nickName == null){
						baseAlertDialog(EditUserInfoActivity.this, "提醒", "请选择昵称");
						return;
					}
				}
				// Empty text returns with no dialog at all.
				if("".equals(province_city)){
					return;
				}else{
					// Java drops trailing empty parts. "Hebei----" gives one part, so the user is
					// asked for province and city; "----Shijiazhuang" gives "" first, so the user
					// is asked for a province.
					String[] cityProvince = province_city.split("----");
					if(cityProvince == null || cityProvince.length <= 1){
						baseAlertDialog(EditUserInfoActivity.this, "提醒", "请选择省份城市");
						return;
					}else{
						if(cityProvince[0].equals("") || cityProvince[0] == null){
							baseAlertDialog(EditUserInfoActivity.this, "提醒", "请选择省份");
							return;
						}
						if(cityProvince[1].equals("") || cityProvince[1] == null){
							baseAlertDialog(EditUserInfoActivity.this, "提醒", "请选择城市");
							return;
						}
					}
				}
				Map<String, String> paramsContainer = new HashMap<String, String>();
				paramsContainer.put("nickname", nickName);
				paramsContainer.put("gender", gender);
				paramsContainer.put("signature", sign);
				paramsContainer.put("address", address);
				paramsContainer.put("realname", trueName);
				paramsContainer.put("collectcategory", categoryName);
				paramsContainer.put("interest", interest);
				paramsContainer.put("desc", desc);
				// The checks above ensure that temp has at least two entries here.
				String[] temp = province_city.split("----");
				paramsContainer.put("province", temp[0] == null ? "" : temp[0]);
				paramsContainer.put("city", temp[1] == null ? "" : temp[1]);
				NetUtil netUtil = new NetUtil(EditUserInfoActivity.this);
				netUtil.setDelegate(EditUserInfoActivity.this);
				netUtil.setTag(Net_Tag.Tag_Edit_User_Info);
				// The session is URL-encoded in this map, while the multipart uploads send it
				// through getStringBody.
				paramsContainer.put("gqsession", URLEncoder.encode(UserUtil.getMySession(EditUserInfoActivity.this)));
				netUtil.editUserInfo(paramsContainer);
				break;
			case R.id.rl_edit_avatar_area:
				// Avatar taps are ignored while a life photo pick is pending.
				if(!lifePictureUpload)
					tempUri = UploadUtil.chooseUploadType(EditUserInfoActivity.this);
				break;
			case R.id.btn_user_gender_male:
				setGenderButtonState(true, false);
				break;
			case R.id.btn_user_gender_female:
				setGenderButtonState(false, true);
				break;
			case R.id.iv_user_life_photo:
				// This flag decides whether a picked picture is cropped for the avatar or uploaded
				// as the life photo. It is cleared when the life photo upload ends or the pick is cancelled.
				lifePictureUpload = true;
				// chooseUploadType's result is kept so that request 1 can read the picture.
				tempUri = UploadUtil.chooseUploadType(EditUserInfoActivity.this);
				break;
			}
		}
	};
	
	/**
	 * 设置性别按钮状态
	 * @param isMale
	 * @param isFemale
	 */
	private void setGenderButtonState(boolean isMale, boolean isFemale){
		// Equal arguments change nothing.
		if(isMale && !isFemale){
			maleButton.setSelected(true);
			femaleButton.setSelected(false);
		}else if(!isMale && isFemale){
			maleButton.setSelected(false);
			femaleButton.setSelected(true);
		}
	}
	
	/**
	 * 获取性别
	 * @return
	 */
	private String getGender(){
		// The result is "" unless exactly one button is selected; setGenderButtonState never
		// selects both.
		String genderStr = "";
		if(maleButton.isSelected() && !femaleButton.isSelected())
			genderStr = "1";
		else if(!maleButton.isSelected() && femaleButton.isSelected())
			genderStr = "0";
		return genderStr;
	}
	
// ################# 以下为修改用户头像功能的相关方法 ##############
	
	@Override
	/**
	 * 选择图片片后响应事件
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 1 and 3 are picture picks. Cancelling either one clears the flag so that a
		// later avatar tap is not mistaken for a life photo.
		if(resultCode != RESULT_OK && (requestCode == 1 || requestCode == 3))
			lifePictureUpload = false;
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// The picture is at tempUri. An avatar is cropped first, while a life photo is
			// uploaded directly.
			case 1:
				if(!lifePictureUpload)
					UploadUtil.doCrop(tempUri, this);
				else
					lifePic2Server();
				break;
			case 2:
				// The crop result carries the bitmap in the "data" extra. If there is no bitmap,
				// nothing is sent.
				Bundle extras = data.getExtras();
				// Cleared first so that a bitmap from an earlier crop is never sent again.
				photoBitmap = null;
				if(extras != null)
					photoBitmap = extras.getParcelable("data");
				if(photoBitmap == null)
					break;
				
				MultipartEntity multipartEntity = new MultipartEntity();
				ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
				// JPEG at quality 100. The file name comes from the current time in milliseconds,
				// for example "1700000000000_android_upload.jpg".
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoBao);
				ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(), 
						System.currentTimeMillis() + "_android_upload.jpg");
				// The avatar goes in part "img", and the life photo upload uses "imgs".
				multipartEntity.addPart("img", byteArrayBody);
				multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));
				NetUtil netUtil = new NetUtil(this);
				netUtil.setTag(Net_Tag.Tag_Modify_User_Avatar);
				netUtil.setDelegate(this);
				netUtil.modifyUserAvatar(multipartEntity);
				break;
			case 3:
				String images = data.getExtras().getString("images");
				Type type = new TypeToken<List<Map<String,String>>>() { }.getType();
				list = (List<Map<String, String>>)JsonUtil.json2Any(images, type);
				if(!list.isEmpty()){
					String index = list.get(0).get("imageID");
					tempUri = Uri.parse("content://media/external/images/media/" + index);
					if(!lifePictureUpload)
						UploadUtil.doCrop(tempUri, this);
					else
						lifePic2Server();
				}
				break;
			case 119:
				// data is null when the picker returns no intent, and the field then stays as it
				// was.
				if(data != null){
					Bundle bundle = data.getExtras();
					city = bundle.getString("city");
					province = bundle.getString("province");
					cityProvinceTextView.setText(province + "----" + city);
				}
				break;
			}
		}
	}
	
	/**
	 * 上传生活照片
	 */
	private void lifePic2Server(){
		ContentResolver contentResolver = getContentResolver();
		// Decoded through BitmapUtil with 140 and 140 as its size arguments.
		Bitmap newBitmap = BitmapUtil.decodeStream2Bm(contentResolver, tempUri, 140, 140);
		MultipartEntity multipartEntity = new MultipartEntity();
		ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoBao);
		
		// Quality stays 100 unless the first JPEG exceeds 1000 KB, which needs at least 1,025,024
		// bytes. Then it is 102,400,000 divided by the byte count in integer math. For example,
		// 2,048,000 bytes gives quality 50, and 1,025,024 bytes gives 99.
		int options = 100;
		if((photoBao.toByteArray().length/1024) > 1000){
			options = 1024*100000/photoBao.toByteArray().length;
		}
		// The stream is emptied so that the second compress replaces the first result instead of
		// appending to it.
		photoBao.reset();
		newBitmap.compress(Bitmap.CompressFormat.JPEG, options, photoBao);
		
		ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(), 
				System.currentTimeMillis() + "_android_upload.jpg");
		multipartEntity.addPart("imgs", byteArrayBody);
		multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// The stream is attached to the request as its params object.
		netUtil.setParamsObject(photoBao);
		netUtil.setTag(Net_Tag.Tag_Upload_Message_Image);
		netUtil.modifyLifePicture(multipartEntity);
	}
}
