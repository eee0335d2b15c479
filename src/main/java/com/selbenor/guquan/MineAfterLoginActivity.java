package com.selbenor.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后"我的"标签的界面：头像、昵称、签名和各项入口，每次显示时重新获取资料
 */
public class MineAfterLoginActivity extends BaseActivity implements NetReceiveDelegate {
	/** 封面：拍照或选取后裁剪的图片 */
	public static Uri tempUri;

	private ImageView avatar;
	private TextView nickname;
	private TextView sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_after_login);
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		avatar = (ImageView) findViewById(R.id.iv_avatar);
		nickname = (TextView) findViewById(R.id.tv_nickname);
		sign = (TextView) findViewById(R.id.tv_user_sign);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_User_Info);
		netUtil.getUserInfo(params);
	}

	private void showUser() {
		User user = UserUtil.getMyUserProfile(this);
		if (user == null) {
			return;
		}
		imageLoader.displayImage(user.getU_avatar(), avatar, options);
		nickname.setText(user.getU_nickname());
		sign.setText(user.getU_signature_note());
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") == 1) {
				UserUtil.setMyUserProfile(this, jsonObject.getString("data"));
				showUser();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg) {
	}

	/** 封面裁剪完成，上传 */
	public void onChildActivityResult() {
	}

	/** 更换封面 */
	public void toSetCover(View view) {
		Intent intent = new Intent(this, SetUserCoverActivity.class);
		intent.putExtra("user", UserUtil.getMyUserProfile(this));
		startActivity(intent);
	}

	public void toUserInfo(View view) {
		startActivity(new Intent(this, UserInfoActivity.class));
	}

	public void toAttention(View view) {
		toFriends("attention");
	}

	public void toFans(View view) {
		toFriends("fans");
	}

	public void toFriends(View view) {
		toFriends("friends");
	}

	private void toFriends(String type) {
		Intent intent = new Intent(this, MyFriendsActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public void toFindFriends(View view) {
		startActivity(new Intent(this, FindFriendsActivity.class));
	}

	/** 我的二维码名片 */
	public void toQrcode(View view) {
		Intent intent = new Intent(this, FindFriendsActivity.class);
		intent.putExtra("currentType", "qrcode");
		startActivity(intent);
	}

	public void toFriendCircle(View view) {
		startActivity(new Intent(this, FriendCircleActivity.class));
	}

	public void toSystemMessage(View view) {
		startActivity(new Intent(this, AllSystemMessageActivity.class));
	}

	public void toJoinedGroup(View view) {
		startActivity(new Intent(this, UserJoinGroupActivity.class));
	}

	public void toMyThread(View view) {
		toThreads("user_owner");
	}

	public void toParticipateThread(View view) {
		toThreads("participate");
	}

	private void toThreads(String threadType) {
		Intent intent = new Intent(this, UserRelationThreadActivity.class);
		intent.putExtra("threadType", threadType);
		startActivity(intent);
	}

	public void toMyItems(View view) {
		startActivity(new Intent(this, AlbumListActivity.class));
	}
}
