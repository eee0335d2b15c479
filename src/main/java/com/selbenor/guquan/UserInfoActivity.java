/*
 * Shows a user profile, either the signed-in user's own or another user's passed in through the
 * launching intent. onCreate reads the extras, configures the title and buttons for the chosen
 * mode, shows a progress dialog and sends one profile request through NetUtil with this activity
 * as delegate. The server reply arrives in receiveSuccess or receiveFail, which close the dialog,
 * and a successful reply is parsed into a User and written into the views. The edit button opens
 * EditUserInfoActivity for a result, and a RESULT_OK from it makes the back button return
 * RESULT_REFRESH instead of RESULT_OK.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息页
 *	查看自己和他人的信息页
 */
public class UserInfoActivity extends BaseActivity implements NetReceiveDelegate{
	
	private User user;		//当前用户信息
	/**
	 * Set from the "other" extra and stays false when the intent has no extras, so the own-profile
	 * mode is the default.
	 */
	private boolean otherUserInfo;	//是否是查看他人信息
	private User otherUser;		//他人信息
	
	private static final int TO_EDIT_USERINFO = 100;		//用于startActivityForResult
	public static final int RESULT_REFRESH = 5;		//返回给上一页面，表示资料可能已修改，需要重新访问网络
	/**
	 * Set only in onActivityResult and read only when the back button picks the result code.
	 */
	private boolean mine_after_login_refresh = false;		//同上
	
	private Button modifyPasswordButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Must run before initView, which reads otherUserInfo and otherUser to pick the title and
		// the buttons to show.
		initData();
		initView();
		// The dialog is closed in receiveSuccess or receiveFail, whichever the request ends with.
		showPrgressDialog(this, "正在获取信息");
		getData();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			otherUserInfo = bundle.getBoolean("other");
			otherUser = (User) bundle.getSerializable("user");
		}
	}

	private void initView() {
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		initTitleHeight();
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		Button editButton = (Button) findViewById(R.id.title_right_button);
		editButton.setOnClickListener(onClickListener);
		modifyPasswordButton = (Button) findViewById(R.id.btn_pwd_edit);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);		//标题
		MySharedPreference share = new MySharedPreference(this);
		// Only a normal login shows the password button, because the own-profile branch reads this
		// flag.
		boolean isNormlLogin = share.getKeyBoolean("share_preference_normal_login");		//是否是普通登录的标志
		if(otherUserInfo){		//如果是查看他人信息
			titleTextView.setText(otherUser.getU_nickname());
			modifyPasswordButton.setVisibility(View.GONE);
			editButton.setVisibility(View.INVISIBLE);
		}else{			//如果是查看我自己的信息
			titleTextView.setText("我的信息");
			if(isNormlLogin){			//如果是普通登录显示修改密码页面
				modifyPasswordButton.setVisibility(View.VISIBLE);
			}else{			//如果不是普通登录就不显示修改密码的页面
				modifyPasswordButton.setVisibility(View.GONE);
			}
		}
	}

	private void getData(){
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_User_Profile);
		Map<String, String> params = new HashMap<String, String>();
		String session = UserUtil.getMySession(this);
		// The session value is URL-encoded before going into the parameter map, and the same
		// gqsession key is sent in both modes.
		params.put("gqsession", URLEncoder.encode(session));
		// Another user's profile needs their u_id in the request, while the own-profile call sends
		// only the session.
		if(otherUserInfo){		//如果是查看他人信息则用userDetail接口获取
			params.put("u_id", otherUser.getU_id());
			netUtil.userDetail(params);
		}else{			//否则用查看自己信息的接口获取
			netUtil.getMyProFile(params);
		}
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Only status 1 carries a "data" object; for any other status the server's info text
			// is shown as a toast instead.
			if(status == 1){
				String userInfoStr = jsonObject.getJSONObject("data").toString();
				Type type = new TypeToken<User>(){}.getType();
				user = (User)JsonUtil.json2Any(userInfoStr, type);
				setUserInfo(user);
			}else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try, so the dialog also closes after a JSONException has been caught.
		dismissDialog();
	}
	
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
	}
	
	/**
	 * 设置用户信息
	 * @param user
	 */
	private void setUserInfo(User user) {
		ImageView userAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
		String url = user.getU_avatar() == null ? "" : user.getU_avatar();
		imageLoader.displayImage(url, userAvatar, options);
		TextView nickName = (TextView) findViewById(R.id.tv_nickname);
		nickName.setText(user.getU_nickname() == null ? "" : user.getU_nickname());
		TextView userGenderTextView = (TextView) findViewById(R.id.tv_gender);
		// A missing gender defaults to "1" and so shows 男; any value other than "1" or "0", such
		// as "2", leaves the field empty.
		String genderStr = user.getU_gender() == null ? "1" : user.getU_gender();
		String gender = "";
		if (genderStr.equals("1")) {
			gender = "男";
		} else if (genderStr.equals("0")) {
			gender = "女";
		}
		userGenderTextView.setText(gender);

		TextView signTextView = (TextView) findViewById(R.id.tv_sign);
		// Free-text fields fall back to 无, while name, category and location fall back to an empty
		// string.
		signTextView.setText(user.getU_signature_note() == null ? "无"
				: user.getU_signature_note());
		TextView addressTextView = (TextView) findViewById(R.id.tv_address);
		addressTextView.setText(user.getU_address() == null ? "无"
				: user.getU_address());
		TextView interestTextView = (TextView) findViewById(R.id.tv_favorite);
		interestTextView.setText(user.getU_interest() == null ? "无"
				: user.getU_interest());
		TextView userDesc = (TextView) findViewById(R.id.tv_user_desc);
		userDesc.setText(user.getU_desc() == null ? "无" : user.getU_desc());
		
		TextView userTrueName = (TextView) findViewById(R.id.tv_true_name);
		userTrueName.setText(user.getU_realname() == null ? "" : user.getU_realname());
		TextView categoryTextView = (TextView) findViewById(R.id.tv_album_name);
		categoryTextView.setText(user.getU_collect_category() == null ? "" : user.getU_collect_category());
		String provinceString =(user.getU_province() == null ? "" : user.getU_province());
		String city = (user.getU_city() == null ? "" : user.getU_city());
		TextView provinceAndCityTextView=(TextView) findViewById(R.id.tv_city_province);
		// The separator is always added, so a user with no province and no city shows just "----".
		provinceAndCityTextView.setText(provinceString + "----" + city);
		String s = user.getU_photo() == null ? "" : user.getU_photo();
		ImageView u_photoImageView = (ImageView) findViewById(R.id.iv_user_life_photo);
		imageLoader.displayImage(s, u_photoImageView, options);
	}


	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				Intent back_to_after_loign = new Intent(UserInfoActivity.this, MineAfterLoginActivity.class);
				if(mine_after_login_refresh){
					// RESULT_REFRESH (5) tells the previous screen that the profile may have
					// changed and must be fetched again.
					setResult(RESULT_REFRESH, back_to_after_loign);
				}else {
					setResult(RESULT_OK, back_to_after_loign);
				}
				finish();
				break;
			case R.id.title_right_button:
				Intent toEditIntent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
				// Passes the User parsed in receiveSuccess, so the edit screen starts from the
				// server's current data.
				toEditIntent.putExtra("user", user);
				startActivityForResult(toEditIntent, TO_EDIT_USERINFO);
				finish();
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the edit request sets the flag; other request codes and
		// results leave it unchanged.
		if(requestCode == TO_EDIT_USERINFO && resultCode == RESULT_OK){
			mine_after_login_refresh = true;
		}
	}
	
	/**
	 * Takes a View argument, the signature Android uses for click handlers named in a layout's
	 * onClick attribute.
	 */
	public void toModifyPassword(View view){
		Intent intent = new Intent(UserInfoActivity.this, ModifyPasswordActivity.class);
		startActivity(intent);
	}
}
