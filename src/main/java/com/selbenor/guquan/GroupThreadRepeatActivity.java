/*
 * Publishes a reply to a forum thread, reusing the content box, image list and voice recording
 * screen of BaseRepeatActivity with the title field and divider hidden. The thread id and optional
 * quoted post id arrive as intent extras. A click checks that some text, image or voice exists,
 * counts the images not yet hosted remotely and sends message 2 to the base handler. handsUp
 * builds the multipart request, and its reply reaches receiveSuccess through the tag
 * Tag_Add_Forum_Thread_Repeat.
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

public class GroupThreadRepeatActivity extends BaseRepeatActivity implements
		NetReceiveDelegate {

	/**
	 * Read from the extras in initData; both stay null when the intent carries no extras.
	 */
	private String ft_id;
	private String quote_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		// 设置标题
		TextView titleTextView = (TextView) findViewById(R.id.tv_head_text);
		titleTextView.setText("发表回复");

		Button addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(this);

		EditText titileEditText = (EditText) findViewById(R.id.et_title);
		titileEditText.setVisibility(View.GONE);

		ImageView devideImageView = (ImageView) findViewById(R.id.iv_devide);
		devideImageView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ft_id = bundle.getString("ft_id");
			quote_id = bundle.getString("quote_id");
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Both the reply request and the base class's image uploads report here, so the tag
		// decides whether the result is a posted reply or an upload handled by the base.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Forum_Thread_Repeat) {
			parseData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Common_Upload) {
			super.receiveSuccess(delegate, result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();

	}

	// 解析数据
	private void parseData(String result) {

		try {
			JSONObject jsObject = new JSONObject(result);
			int status = jsObject.getInt("status");
			String info = jsObject.getString("info");
			// Status 0 means rejection and the screen stays open; any other status is read as
			// success and must include data.ftp_id, or a JSONException skips the rest.
			if (status == 0) {
				showToast(info);
			} else {

				String ftp_id = jsObject.getJSONObject("data").getString(
						"ftp_id");

				Intent i = new Intent(this, GroupThreadDetailActivity.class);
				i.putExtra("ftp_id", ftp_id);
				// -1 equals Activity.RESULT_OK, so the caller receives the new post id "ftp_id" in
				// the result intent.
				setResult(-1, i);
				finish();

			}
			dismissDialog();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = contentEditText.getText().toString();

		// A reply needs at least one of image, text or voice; only when all three are empty is the
		// alert shown and nothing sent.
		if (showPaths.isEmpty() && "".equals(content) && "".equals(path)) {
			baseAlertDialog(this, "提示", "请回复内容");

		} else {

			// Each entry whose path lacks the remote host prefix adds one to uploadSize, so
			// already hosted images are not counted again.
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).get("path")
						.startsWith("http://img.photohost.example")) {
					uploadSize++;
				}
			}
			myhandler.sendEmptyMessage(2);

		}
	}

	@Override
	protected void handsUp() {
		super.handsUp();

		String content = contentEditText.getText().toString();

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Forum_Thread_Repeat);

		MultipartEntity reqEntity = new MultipartEntity();
		if (!path.equals("")) {
			File file = new File(path);
			FileBody filebody = new FileBody(file);
			reqEntity.addPart("voice", filebody);
		}
		// Every path gets a trailing ";", so ["a", "b"] becomes "a;b;" and an empty list sends "".
		StringBuffer sb = new StringBuffer();
		int s = paths.size();
		for (int j = 0; j < s; j++) {
			sb.append((String) paths.get(j) + ";");
		}

		// Only ft_id is DES-encrypted; quote_id and the other parts are sent as plain string
		// bodies.
		DES des = new DES();
		String ft_ids = des.encrypt(ft_id);

		if (quote_id != null) {
			reqEntity.addPart("quote_id", UploadUtil.getStringBody(quote_id));
		}

		// Integer division drops the fraction: a recording of 4500 ms sends "4", and no recording
		// sends "0" when both times are equal.
		reqEntity.addPart("ftp_voice_length", UploadUtil.getStringBody((endMillis - startMillis) / 1000L + ""));

		reqEntity.addPart("ft_id", UploadUtil.getStringBody(ft_ids));
		reqEntity.addPart("content", UploadUtil.getStringBody(content));
		reqEntity.addPart("gqsession",
				UploadUtil.getStringBody(UserUtil.getMySession(this)));
		reqEntity
				.addPart("imageurls", UploadUtil.getStringBody(sb.toString()));
		netUtil.addComment(reqEntity);
	}

}
