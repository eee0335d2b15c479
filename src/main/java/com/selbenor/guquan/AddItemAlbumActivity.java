/*
 * Creates a collection album from a name, a description and one of three privacy choices. The
 * three privacy buttons act as a single choice through their selected state, which
 * changeAccessState keeps exclusive and sets to public on start. Tapping the create button turns
 * the selected button into a privacy code and sends the request with the user's session. The reply
 * comes back through receiveSuccess; on success the album list opens and this activity closes.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加藏品专辑
 */
public class AddItemAlbumActivity extends BaseActivity implements
		NetReceiveDelegate {

	private EditText albumName;// 专辑名称
	private EditText albumDesc;// 专辑描述

	private Button btnPublicAccess;// 公开隐私
	private Button btnPrivateAccess;// 不公开隐私
	private Button btnToFriendAccess;// 好友可见隐私

	public static final int To_ALBUMLIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_item_album);
		initTitleHeight();
		initView();
	}

	private void initView() {
		albumName = (EditText) findViewById(R.id.et_item_album_name);
		albumDesc = (EditText) findViewById(R.id.et_album_desc);

		btnPublicAccess = (Button) findViewById(R.id.btn_album_public);
		btnPublicAccess.setOnClickListener(onClickListener);
		btnPrivateAccess = (Button) findViewById(R.id.btn_album_private);
		btnPrivateAccess.setOnClickListener(onClickListener);
		btnToFriendAccess = (Button) findViewById(R.id.btn_album_friend_scan);
		btnToFriendAccess.setOnClickListener(onClickListener);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		Button newButton = (Button) findViewById(R.id.btn_add_album);
		newButton.setOnClickListener(onClickListener);

		// Public is the default choice before the user taps any privacy button.
		changeAccessState(true, false, false);
	}

	/**
	 * 创建合集
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, final String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only the album-creation tag is handled, and the progress dialog is closed before the
		// reply is parsed.
		if (netUtil.getTag() == NetUtil.Net_Tag.Add_Item_Album) {
			dismissDialog();
			// 创建合集
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				String info = jsonObject.getString("info");
				// Status 1 opens the album list and finishes this screen. Any other status stays
				// here and shows the server's info message.
				if (status == 1) {
					//创建成功后跳转
					Intent intent = new Intent(this, AlbumListActivity.class);
					startActivity(intent);
					finish();
				} else {
					showToast(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		// A network failure closes the dialog and asks the user to retry later, keeping the
		// entered form.
		showToast("创建失败,请稍候再试");
	}

	/**
	 * 创建合集回调
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 点击创建新的图集
			case R.id.btn_add_album:
				String albumNameStr = albumName.getText().toString();
				String albumDescStr = albumDesc.getText().toString();
				// Privacy codes are "0" for public, "1" for friends only and "2" for private.
				// s_access stays empty unless exactly one button is selected.
				String s_access = "";
				if (btnPublicAccess.isSelected() && !btnPrivateAccess.isSelected()
						&& !btnToFriendAccess.isSelected()) {
					s_access = "0";
				} else if (!btnPublicAccess.isSelected()
						&& btnPrivateAccess.isSelected()
						&& !btnToFriendAccess.isSelected()) {
					s_access = "2";
				} else if (!btnPublicAccess.isSelected()
						&& !btnPrivateAccess.isSelected()
						&& btnToFriendAccess.isSelected()) {
					s_access = "1";
				}
				// The album name is required; the description may be empty.
				if (!"".equals(albumNameStr) && albumNameStr != null) {
					NetUtil netUtil = new NetUtil(AddItemAlbumActivity.this);
					netUtil.setDelegate(AddItemAlbumActivity.this);
					netUtil.setTag(NetUtil.Net_Tag.Add_Item_Album);
					Map<String, String> params = new HashMap<String, String>();
					// Only the session value is URL-encoded here; the title and description are
					// passed as typed.
					params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(AddItemAlbumActivity.this)));
					params.put("title", albumNameStr);
					params.put("desc", albumDescStr);
					params.put("privacy", s_access);
					// Closed again in receiveSuccess or receiveFail.
					showPrgressDialog(AddItemAlbumActivity.this, "正在创建,请稍候");
					netUtil.addItemAlbum(params);
				} else {
					AddItemAlbumActivity.this.baseAlertDialog(AddItemAlbumActivity.this, "提醒", "请填写藏品专辑名");
				}
				break;
			case R.id.btn_album_public:
				changeAccessState(true, false, false);
				break;
			case R.id.btn_album_private:
				changeAccessState(false, true, false);
				break;
			case R.id.btn_album_friend_scan:
				changeAccessState(false, false, true);
				break;
			case R.id.btn_back:
				AddItemAlbumActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * 隐私设置更改
	 * @param pulicAccess
	 * @param pricateAccess
	 * @param toFriendAccess
	 */
	private void changeAccessState(boolean pulicAccess, boolean pricateAccess,
			boolean toFriendAccess) {
		// Only the three single-choice combinations change the buttons; any other combination
		// leaves the current selection as it is.
		if (pulicAccess && !pricateAccess && !toFriendAccess) {
			btnPublicAccess.setSelected(true);
			btnPrivateAccess.setSelected(false);
			btnToFriendAccess.setSelected(false);
		} else if (!pulicAccess && pricateAccess && !toFriendAccess) {
			btnPublicAccess.setSelected(false);
			btnPrivateAccess.setSelected(true);
			btnToFriendAccess.setSelected(false);
		} else if (!pulicAccess && !pricateAccess && toFriendAccess) {
			btnPublicAccess.setSelected(false);
			btnPrivateAccess.setSelected(false);
			btnToFriendAccess.setSelected(true);
		}
	}
}
