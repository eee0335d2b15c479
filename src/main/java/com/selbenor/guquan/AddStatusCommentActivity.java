/*
 * Posts a reply to a status on the compose screen inherited from BaseRepeatActivity, with the
 * title field and divider hidden. onClick accepts any of text, a voice path or picked images. It
 * counts the images still to upload into the inherited uploadSize and messages the inherited
 * handler. handsUp then sends a multipart request tagged Tag_Add_Status_Comment, holding the voice
 * file, joined image list, encrypted qs_id, quote_id, voice length, text and session.
 * receiveSuccess passes upload replies to the base class and parses the reply result itself,
 * returning RESULT_OK to the caller on success.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 添加状态回复
 */
public class AddStatusCommentActivity extends BaseRepeatActivity implements
		NetReceiveDelegate {

	private String quote_id;
	private String qs_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();

		Button sendButton = (Button) findViewById(R.id.btn_add);
		sendButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tv_head_text);
		title.setText("回复动态");

		EditText titleEditText = (EditText) findViewById(R.id.et_title);
		titleEditText.setVisibility(View.GONE);

		ImageView devideImageView = (ImageView) findViewById(R.id.iv_devide);
		devideImageView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing ids become empty strings, so once extras exist the null checks in handsUp
			// pass and both parts are sent, even when empty.
			this.quote_id = bundle.getString("quote_id") == null ? "" : bundle
					.getString("quote_id");
			this.qs_id = bundle.getString("qs_id") == null ? "" : bundle
					.getString("qs_id");
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate del, String data) {
		NetUtil netUtil = (NetUtil) del;
		if (NetUtil.Net_Tag.Tag_Add_Status_Comment == netUtil.getTag()) {
			parseAddCommentData(data);
			// The dialog is dismissed after parsing, whether or not the server accepted the reply.
			dismissDialog();
		} else if (NetUtil.Net_Tag.Tag_Common_Upload == netUtil.getTag()) {
			// Replies with any other tag are ignored.
			super.receiveSuccess(del, data);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate del, String fail) {
		dismissDialog();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = contentEditText.getText().toString();
		// Sending needs at least one of images, text or a voice path; otherwise an alert asks for
		// content.
		if (!showPaths.isEmpty() || !"".equals(content) || !path.equals("")) {
			for(int i=0;i<list.size();i++){
				// Only entries whose path does not start with the prefix checked here add to
				// uploadSize.
				if(!list.get(i).get("path").startsWith("http://img.picture-host.example")){
					uploadSize++;
				}
			}
			myhandler.sendEmptyMessage(2);
		} else {
			baseAlertDialog(this, "提示", "请回复内容");
		}

	}

	/**
	 * 解析添加回复数据
	 */
	private void parseAddCommentData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Any status other than 1 shows the server's info text and keeps the screen open.
			if (status == 1) {// 发表回复成功
				Intent intent = new Intent(AddStatusCommentActivity.this,StatusDetailActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handsUp() {
		super.handsUp();
		String content = contentEditText.getText().toString();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Status_Comment);
		MultipartEntity mpEntity = new MultipartEntity();
		if (!path.equals("")) {
			FileBody fo;
			File fileVoice = new File(path);
			fo = new FileBody(fileVoice);
			mpEntity.addPart("voice", fo);
		}
		StringBuffer buffer = new StringBuffer();
		int imageSize = paths.size();
		for (int i = 0; i < imageSize; i++) {
			buffer.append(paths.get(i) + ";");
		}
		DES des = new DES();
		if (qs_id != null) {
			// Only qs_id goes through DES, while quote_id below is sent as plain text.
			mpEntity.addPart("qs_id", UploadUtil.getStringBody(des.encrypt(qs_id)));
		}
		if (quote_id != null) {
			mpEntity.addPart("quote_id", UploadUtil.getStringBody(quote_id));
		}
		// The voice length is sent as whole seconds under "qsc_voice_length", so 2999 ms gives
		// "2".
		mpEntity.addPart("qsc_voice_length",
				UploadUtil.getStringBody(((endMillis - startMillis)/1000) + ""));
		mpEntity.addPart("content", UploadUtil.getStringBody(content));
		mpEntity.addPart("gqsession",
				UploadUtil.getStringBody(UserUtil.getMySession(this)));
		// Each image path is followed by a semicolon, so two images give "a;b;".
		mpEntity.addPart("imageurls", UploadUtil.getStringBody(buffer.toString()));
		netUtil.addStatusComment(mpEntity);
	}
}
