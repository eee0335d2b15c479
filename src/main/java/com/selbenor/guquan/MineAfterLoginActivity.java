/*
 * On each onResume it first draws the cached profile, then sends four requests: user info, shop
 * state and two unread counts. Each request uses its own NetUtil, tagged so its reply can be
 * recognised. receiveSuccess routes the replies by tag to refresh the profile, the shop panel or
 * the unread tips. A cover can be set from a preset screen, from the camera or from the gallery,
 * and the picture results go to ThirdActivityGroupTab.group. The remaining methods open other
 * screens, passing be_id from the last shop-state reply wherever a shop screen needs it.
 */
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
import com.selbenor.guquan.base.BaseExitActivity;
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
public class MineAfterLoginActivity extends BaseExitActivity implements NetReceiveDelegate {
	/** 封面：拍照或选取后裁剪的图片 */
	public static Uri tempUri;
	/** 店铺状态码：店铺已开通（其余状态交给ShopStateDescActivity说明） */
	private static final int SHOP_OPEN = 100;
	private static final int REQUEST_SHOP_STATE = 5;

	private ImageView cover;
	private ImageView avatar;
	private TextView nickname;
	private TextView sign;
	/** 店铺未开通时的状态（PersonalShop/shopState的原始结果），开通后店铺的be_id */
	private String shopDesc;
	/**
	 * Null until the first shop-state reply arrives; toShop passes whatever it holds.
	 */
	private String be_id;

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
		// The cached profile appears at once, before the fresh user info comes back.
		showUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_User_Info);
		netUtil.getUserInfo(params);
		ask(NetUtil.Net_Tag.Tag_Get_Shop_State);
		// 未读的通知和提到我的，泉友圈的新动态
		ask(NetUtil.Net_Tag.Tag_Unread_Message_Count);
		ask(NetUtil.Net_Tag.Tag_Unread_Status_Count);
	}

	/** 店铺状态、未读数 */
	private void ask(NetUtil.Net_Tag tag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(tag);
		// Any tag other than the first two sends the unread-status request.
		if (tag == NetUtil.Net_Tag.Tag_Get_Shop_State) {
			netUtil.getShopState(params);
		} else if (tag == NetUtil.Net_Tag.Tag_Unread_Message_Count) {
			netUtil.unReadMessageCount(params);
		} else {
			netUtil.unreadStatusCount(params);
		}
	}

	/** 店铺已开通时显示店铺的各项入口，否则显示状态说明 */
	private void showShop(String result) throws JSONException {
		// A missing key throws a JSONException up to receiveSuccess, which only prints it.
		JSONObject state = new JSONObject(result).getJSONObject("data").getJSONObject("shopstatus");
		boolean open = state.getInt("statuscode") == SHOP_OPEN;
		// be_id and shopDesc are stored for every status code, not only for an open shop. shopDesc
		// keeps the whole raw reply so it can be passed to ShopStateDescActivity.
		be_id = state.getString("be_id");
		shopDesc = result;
		TextView label = (TextView) findViewById(R.id.tv_label_add_shop);
		label.setText(state.getString("message"));
		label.setVisibility(open ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_my_shop).setVisibility(open ? View.VISIBLE : View.GONE);
	}

	private void showUser() {
		User user = UserUtil.getMyUserProfile(this);
		if (user == null) {
			return;
		}
		// A cover equal to one of the preset names is drawn from the local drawable at the same
		// index; anything else is loaded as an image address. If the cover matches
		// coverNameEnStrings[2], coverArray[2] is shown, so the two arrays must stay aligned.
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
			// The shop-state reply is shown without checking its status.
			if (tag == NetUtil.Net_Tag.Tag_Get_Shop_State) {
				showShop(result);
			} else if (tag == NetUtil.Net_Tag.Tag_Unread_Message_Count || tag == NetUtil.Net_Tag.Tag_Unread_Status_Count) {
				// 有未读时显示提示
				boolean unread = jsonObject.getInt("status") == 1 && jsonObject.getJSONObject("data").getInt("num") > 0;
				// The tip is visible only when status is 1 and num is greater than 0, and hidden
				// for any other reply.
				findViewById(tag == NetUtil.Net_Tag.Tag_Unread_Message_Count ? R.id.iv_message_tip : R.id.iv_status_tip)
						.setVisibility(unread ? View.VISIBLE : View.GONE);
			} else if (jsonObject.getInt("status") == 1) {
				UserUtil.setMyUserProfile(this, jsonObject.getString("data"));
				showUser();
			} else if (tag == NetUtil.Net_Tag.Tag_Upload_Cover) {
				showToast(jsonObject.getString("info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network failures are ignored, and the screen keeps what it last drew.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errMsg) {
	}

	/** 封面裁剪完成，上传 */
	public void onChildActivityResult() {
		// tempUri must point at the picture file when this runs. The session is sent as a plain
		// multipart part, without the URL encoding the form requests use. The Tag_Upload_Cover tag
		// lets receiveSuccess recognise the reply.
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
							// The preset screen receives the cached profile as the user extra.
							intent.putExtra("user", UserUtil.getMyUserProfile(MineAfterLoginActivity.this));
							startActivity(intent);
						} else if (which == 1) {
							// mkdirs makes sure the cache folder exists before the camera writes
							// into it, and the timestamped name puts each capture in a new file.
							File dir = new File(StaticValue.getPicCachePath());
							dir.mkdirs();
							tempUri = Uri.fromFile(new File(dir, "cover_" + System.currentTimeMillis() + ".jpg"));
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
							// The request is started through ThirdActivityGroupTab.group so the
							// group receives the result. Request code 1 marks a camera picture and
							// 3 marks a gallery pick.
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

	/**
	 * The type extra is attention, fans or friends, so one screen serves all three lists.
	 */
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
		// Opens the same screen as toFindFriends, but on the qrcode view selected by currentType.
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

	/**
	 * threadType is user_owner for the user's own threads and participate for threads the user
	 * joined.
	 */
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

	/** 开店、审核、付费或续费的说明页，返回RESULT_OK后重新获取店铺状态 */
	public void toShopState(View view) {
		Intent intent = new Intent(this, ShopStateDescActivity.class);
		intent.putExtra("shopDesc", shopDesc);
		startActivityForResult(intent, REQUEST_SHOP_STATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHOP_STATE && resultCode == RESULT_OK) {
			ask(NetUtil.Net_Tag.Tag_Get_Shop_State);
		}
	}

	public void toMyShop(View view) {
		toShop(MyShopActivity.class);
	}

	public void toShopItem(View view) {
		toShop(ShopItemActivity.class);
	}

	public void toShopComment(View view) {
		toShop(ShopCommentActivity.class);
	}

	public void toShopNotice(View view) {
		toShop(ShopNoticeActivity.class);
	}

	private void toShop(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// be_id is null if no shop-state reply has arrived yet.
		intent.putExtra("be_id", be_id);
		startActivity(intent);
	}

	public void toFavoriteItem(View view) {
		startActivity(new Intent(this, FavoriteItemActivity.class));
	}

	public void toFavoriteShops(View view) {
		startActivity(new Intent(this, FavoriteShopsActivity.class));
	}

	public void toViewHistory(View view) {
		startActivity(new Intent(this, ViewHistoryActivity.class));
	}
}
