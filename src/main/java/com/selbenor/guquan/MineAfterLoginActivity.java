package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.BitmapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.ThirdActivityGroupTab;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后"我的"标签的界面：头像、昵称、签名和各项入口，每次显示时重新获取资料
 */
public class MineAfterLoginActivity extends BaseActivity implements NetReceiveDelegate {
	/** 封面：拍照或选取后裁剪的图片 */
	public static Uri tempUri;

	private ImageView cover;
	private ImageView avatar;
	private TextView nickname;
	private TextView sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_after_login);
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		cover = (ImageView) findViewById(R.id.iv_cover);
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
		// 未读的通知和提到我的，泉友圈的新动态
		count(NetUtil.Net_Tag.Tag_Unread_Message_Count);
		count(NetUtil.Net_Tag.Tag_Unread_Status_Count);
	}

	private void count(NetUtil.Net_Tag tag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(tag);
		if (tag == NetUtil.Net_Tag.Tag_Unread_Message_Count) {
			netUtil.unReadMessageCount(params);
		} else {
			netUtil.unreadStatusCount(params);
		}
	}

	private void showUser() {
		User user = UserUtil.getMyUserProfile(this);
		if (user == null) {
			return;
		}
		int preset = Arrays.asList(SetUserCoverActivity.coverNameEnStrings).indexOf(user.getU_cover());
		if (preset >= 0) {
			cover.setImageResource(SetUserCoverActivity.coverArray[preset]);
		} else {
			imageLoader.displayImage(user.getU_cover(), cover, options);
		}
		imageLoader.displayImage(user.getU_avatar(), avatar, options);
		nickname.setText(user.getU_nickname());
		sign.setText(user.getU_signature_note());
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			NetUtil.Net_Tag tag = ((NetUtil) delegate).getTag();
			if (tag == NetUtil.Net_Tag.Tag_Unread_Message_Count || tag == NetUtil.Net_Tag.Tag_Unread_Status_Count) {
				// 有未读时显示提示
				boolean unread = jsonObject.getInt("status") == 1 && jsonObject.getJSONObject("data").getInt("num") > 0;
				findViewById(tag == NetUtil.Net_Tag.Tag_Unread_Message_Count ? R.id.iv_message_tip : R.id.iv_status_tip)
						.setVisibility(unread ? View.VISIBLE : View.GONE);
			} else if (jsonObject.getInt("status") == 1) {
				UserUtil.setMyUserProfile(this, jsonObject.getString("data"));
				showUser();
			} else if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Upload_Cover) {
				showToast(jsonObject.getString("info"));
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
		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("img", new ByteArrayBody(BitmapUtil.bitmap2Bao(tempUri.getPath()).toByteArray(),
				System.currentTimeMillis() + "_android_upload.jpg"));
		multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Cover);
		netUtil.uploadCover(multipartEntity);
	}

	/**
	 * 更换封面：默认的封面，或拍照、从相册选取的图片（由ThirdActivityGroupTab裁剪成600*246后交给onChildActivityResult）
	 */
	public void toSetCover(View view) {
		new AlertDialog.Builder(this).setTitle("更换封面")
				.setItems(new String[] { "选择默认封面", "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MineAfterLoginActivity.this, SetUserCoverActivity.class);
							intent.putExtra("user", UserUtil.getMyUserProfile(MineAfterLoginActivity.this));
							startActivity(intent);
						} else if (which == 1) {
							File dir = new File(StaticValue.getPicCachePath());
							dir.mkdirs();
							tempUri = Uri.fromFile(new File(dir, "cover_" + System.currentTimeMillis() + ".jpg"));
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
							ThirdActivityGroupTab.group.startActivityForResult(intent, 1);
						} else {
							ThirdActivityGroupTab.group.startActivityForResult(
									new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
						}
					}
				}).show();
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

	/** 会话：私信的联系人 */
	public void toFriendNews(View view) {
		startActivity(new Intent(this, FriendNewsActivity.class));
	}

	public void toMentionMe(View view) {
		startActivity(new Intent(this, MentionListActivity.class));
	}

	public void toJoinedGroup(View view) {
		startActivity(new Intent(this, UserJoinGroupActivity.class));
	}

	public void toManageGroup(View view) {
		startActivity(new Intent(this, ManageGroupActivity.class));
	}

	public void toMyThread(View view) {
		toThreads("user_owner");
	}

	public void toParticipateThread(View view) {
		toThreads("participate");
	}

	public void toFavoriteThread(View view) {
		startActivity(new Intent(this, UserFavoriteThreadActivity.class));
	}

	private void toThreads(String threadType) {
		Intent intent = new Intent(this, UserRelationThreadActivity.class);
		intent.putExtra("threadType", threadType);
		startActivity(intent);
	}

	public void toMyItems(View view) {
		startActivity(new Intent(this, AlbumListActivity.class));
	}

	public void toFavoriteArticle(View view) {
		startActivity(new Intent(this, UserFavoriteArticleActivity.class));
	}
}
