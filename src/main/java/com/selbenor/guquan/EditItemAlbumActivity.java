/*
 * Edits an album's title, description and privacy, or deletes the album, using the object passed
 * in as the "album" extra. initData must run before initView, which fills the fields and privacy
 * buttons from that object. One click listener handles all buttons. Save and delete send tagged
 * NetUtil requests, and their replies come back through receiveSuccess, routed by tag. A
 * successful save returns the updated album to the caller, while a successful delete opens the
 * album list and closes this screen.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AlbumWithItem;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditItemAlbumActivity extends BaseActivity implements
		NetReceiveDelegate {
	private Button publicButton;
	private Button toFriendButton;
	private Button privateButton;
	private AlbumWithItem albumWithItem;
	private EditText albumNameEditText;
	private EditText albumDescEditText;
	/**
	 * Privacy code sent on save, one of "0", "1" or "2". It is always kept in step with whichever
	 * privacy button is selected.
	 */
	private String privacyString;
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_item_album);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Without an "album" extra albumWithItem stays null, yet initView reads it straight
			// away.
			albumWithItem = (AlbumWithItem) bundle.getSerializable("album");
		}
	}

	private void initView() {
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		Button saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(onClickListener);
		albumNameEditText = (EditText) findViewById(R.id.et_album_name);
		albumDescEditText = (EditText) findViewById(R.id.et_album_desc);
		publicButton = (Button) findViewById(R.id.btn_public);
		publicButton.setOnClickListener(onClickListener);
		toFriendButton = (Button) findViewById(R.id.btn_to_friend);
		toFriendButton.setOnClickListener(onClickListener);
		privateButton = (Button) findViewById(R.id.btn_private);
		privateButton.setOnClickListener(onClickListener);
		Button deleteAlbumButton = (Button) findViewById(R.id.btn_album_delete);
		deleteAlbumButton.setOnClickListener(onClickListener);

		String privacy = albumWithItem.getIa_privacy();
		// Only "0" and "1" are matched; any other value, null included, selects the third button
		// and code "2".
		if ("0".equals(privacy)) {
			setPrivacyButton(true, false, false);
		} else if ("1".equals(privacy)) {
			setPrivacyButton(false, true, false);
		} else {
			setPrivacyButton(false, false, true);
		}
		String albumName = "";
		// A null title or description is shown as an empty field.
		if (albumWithItem.getIa_title() != null) {
			albumName = albumWithItem.getIa_title();
		}
		String albumDesc = "";
		if (albumWithItem.getIa_desc() != null) {
			albumDesc = albumWithItem.getIa_desc();
		}
		albumNameEditText.setText(albumName);
		albumDescEditText.setText(albumDesc);
	}

	/*
	 * operate data listener
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netRequest, String result) {
		NetUtil netUtil = (NetUtil) netRequest;
		// Replies are routed by the tag set when the request was made.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Item_Album) {
			parseDeleteAlbum(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Save_Album) {
			parseSaveAlbum(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate netRequest, String message) {
		// Save and delete failures show the same message, and no state changes.
		showToast("服务器有误，请稍候再试");
	}

	/*
	 * parse data
	 */
	private void parseDeleteAlbum(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// On success the album list is started and this screen finishes, so no result is
				// returned to the caller.
				Intent intent = new Intent(this, AlbumListActivity.class);
				startActivity(intent);
				finish();
			} else {
				showToast("删除失败,请稍候重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseSaveAlbum(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// The reply is read for info as well as status; the info text is shown when status is
			// not 1.
			String info = jsonObject.getString("info");
			if (status == 1) {
				// The saved album goes back, so the album screen's next edit starts from it.
				albumWithItem.setIa_title(albumNameEditText.getText().toString());
				albumWithItem.setIa_desc(albumDescEditText.getText().toString());
				albumWithItem.setIa_privacy(privacyString);
				setResult(RESULT_OK, new Intent().putExtra("album", albumWithItem));
				finish();
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 0:公开；1：好友可见；2：仅自己
	private void setPrivacyButton(boolean isPublic, boolean isFriend,
			boolean isMyself) {
		// Callers pass exactly one true flag, and the first true flag picks the code; for example,
		// (false, true, false) gives "1" and selects only the friend button.
		if (isPublic) {
			privacyString = "0";
		} else if (isFriend) {
			privacyString = "1";
		} else {
			privacyString = "2";
		}
		publicButton.setSelected(isPublic);
		toFriendButton.setSelected(isFriend);
		privateButton.setSelected(isMyself);
	}

	/*
	 * button event listener
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// These values are read on every click but used only by save and delete.
			String albumId = albumWithItem.getIa_id();
			String albumName = albumNameEditText.getText().toString();
			String albumDesc = albumDescEditText.getText().toString();
			switch (id) {
			case R.id.btn_cancel:
				// Cancel finishes without setResult, so the caller receives RESULT_CANCELED and
				// the album stays unchanged.
				finish();
				break;
			case R.id.btn_save:
				NetUtil netUtilToSave = new NetUtil(
						EditItemAlbumActivity.this);
				netUtilToSave.setTag(NetUtil.Net_Tag.Tag_Save_Album);
				netUtilToSave.setDelegate(EditItemAlbumActivity.this);
				Map<String, String> saveAlbumParams = new HashMap<String, String>();
				String gqsession = UserUtil
						.getMySession(EditItemAlbumActivity.this);
				String encodeSessionString = URLEncoder.encode(gqsession);
				saveAlbumParams.put("gqsession", encodeSessionString);
				saveAlbumParams.put("ia_id", albumId);
				// Sends the current text fields and privacy code; albumWithItem is updated only
				// after the server confirms.
				saveAlbumParams.put("title", albumName);
				saveAlbumParams.put("desc", albumDesc);
				saveAlbumParams.put("privacy", privacyString);
				netUtilToSave.saveItemAlbum(saveAlbumParams);
				break;
			case R.id.btn_public:
				setPrivacyButton(true, false, false);
				break;
			case R.id.btn_to_friend:
				setPrivacyButton(false, true, false);
				break;
			case R.id.btn_private:
				setPrivacyButton(false, false, true);
				break;
			case R.id.btn_album_delete:
				NetUtil netUtil = new NetUtil(EditItemAlbumActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Item_Album);
				netUtil.setDelegate(EditItemAlbumActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				String session = UserUtil.getMySession(EditItemAlbumActivity.this);
				String encodeSession = URLEncoder.encode(session);
				params.put("gqsession", encodeSession);
				params.put("ia_id", albumId);
				// Deleting needs only the album id and the session.
				netUtil.deleteAlbum(params);
				break;
			default:
				break;
			}
		}
	};
}
