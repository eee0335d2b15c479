/*
 * Composes and posts a new status on the compose screen inherited from BaseRepeatActivity, hiding
 * the title field, the divider and the ll_voice layout, and also the bottom area when launched
 * text-only. onClick checks that there is text, a voice path or a picked image. It counts the
 * images still to upload into the inherited uploadSize, then messages the inherited handler.
 * handsUp builds a multipart request and sends it tagged Tag_Add_Status; the request holds the
 * voice file, the joined image list, the encrypted qs_id, the voice length, the text and the
 * session. receiveSuccess hands upload replies to the base class and parses the status reply
 * itself.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseRepeatActivity;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态activity
 */
public class AddStatusActivity extends BaseRepeatActivity implements
		NetReceiveDelegate {

	private String qs_id;
	/** 只有文字发布 */
	private boolean textOnly = false;
	private LinearLayout recordLayout;
	private LinearLayout bootmLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView so textOnly is known when the layout is adjusted.
		initData();
		initView();
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		// Without extras, qs_id stays null and textOnly stays false; a null qs_id keeps the qs_id
		// part out of the request.
		if (bundle != null) {
			this.qs_id = bundle.getString("qs_id");
			this.textOnly = bundle.getBoolean("onlyText", false);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		TextView title = (TextView) findViewById(R.id.tv_head_text);
		title.setText("发表动态");
		Button sendButton = (Button) findViewById(R.id.btn_add);
		sendButton.setOnClickListener(this);
		EditText titleEditText = (EditText) findViewById(R.id.et_title);
		titleEditText.setVisibility(View.GONE);
		ImageView devideImageView = (ImageView) findViewById(R.id.iv_devide);
		devideImageView.setVisibility(View.GONE);
		recordLayout = (LinearLayout) findViewById(R.id.ll_voice);
		recordLayout.setVisibility(View.GONE);
		bootmLayout = (LinearLayout) findViewById(R.id.ll_bottom_area);
		if (textOnly) {
			bootmLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate del, String data) {
		NetUtil netUtil = (NetUtil) del;
		if (NetUtil.Net_Tag.Tag_Add_Status == netUtil.getTag()) {
			parseData(data);
			dismissDialog();
		} else if (NetUtil.Net_Tag.Tag_Common_Upload == netUtil.getTag()) {
			// Upload replies are left to the base class, and replies with other tags are ignored.
			super.receiveSuccess(del, data);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate del, String fail) {
		// Only dismisses the progress dialog, giving the user no other feedback.
		dismissDialog();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = contentEditText.getText().toString();
		// Sending is blocked only when the text, the voice path and the picked images are all
		// empty.
		if ("".equals(content) && "".equals(path) && showPaths.isEmpty()) {
			baseAlertDialog(this, "提示", "请填写状态内容");
		} else {
			// Entries whose path already starts with the prefix checked here are skipped, and each
			// other entry adds one to uploadSize.
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).get("path")
						.startsWith("http://img.picture-host.example")) {
					uploadSize++;
				}
			}
			myhandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 解析数据
	 */
	private void parseData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Status 0 shows the server's info, and any status other than 0 or 1 is ignored.
			if (status == 0) {// 发表失败
				showToast(info);
			} else if (status == 1) {// 发表成功
				JSONObject jsonData = jsonObject.getJSONObject("data");
				String return_qs_id = jsonData.getString("qs_id");
				Intent put = new Intent(AddStatusActivity.this,
						FriendCircleActivity.class);
				// The new status id from the reply goes back to the caller under "return_qs_id".
				put.putExtra("return_qs_id", return_qs_id);
				setResult(RESULT_OK, put);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handsUp() {
		super.handsUp();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Status);
		MultipartEntity mpEntity = new MultipartEntity();
		String content = contentEditText.getText().toString();
		// The voice file is attached only when a recording path is set.
		if (!path.equals("")) {
			FileBody fo;
			File fileVoice = new File(path);
			fo = new FileBody(fileVoice);
			mpEntity.addPart("voice", fo);
		}
		
		StringBuffer buffer = new StringBuffer();
		int imageSize = paths.size();
		for (int i = 0; i < imageSize; i++) {
			// Each image path is followed by a semicolon, so ["a","b"] gives "a;b;" and no images
			// gives an empty string.
			buffer.append(paths.get(i) + ";");
		}
		DES des = new DES();
		if (qs_id != null) {
			mpEntity.addPart("qs_id", UploadUtil.getStringBody(des.encrypt(qs_id)));
		}
		// Integer division truncates to whole seconds, so 4500 ms is sent as "4".
		mpEntity.addPart("qs_voice_length",
				UploadUtil.getStringBody(((endMillis - startMillis)/1000) + ""));
		mpEntity.addPart("content", UploadUtil.getStringBody(content));
		mpEntity.addPart("gqsession",
				UploadUtil.getStringBody(UserUtil.getMySession(this)));
		mpEntity.addPart("imageurls", UploadUtil.getStringBody(buffer.toString()));
		netUtil.addStatus(mpEntity);
	}
}
