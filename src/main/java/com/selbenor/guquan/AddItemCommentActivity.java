/*
 * Posts a comment on a collection item, reusing the BaseRepeatActivity form with the title field
 * and divider hidden. The item id and an optional quoted comment id come from the intent extras. A
 * click checks that text, a voice recording or images are present, counts the images not yet
 * uploaded and posts message 2. handsUp then sends the comment with the encrypted item id, the
 * voice length and the joined image paths. On success the new comment id goes back to the caller.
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

public class AddItemCommentActivity extends BaseRepeatActivity implements NetReceiveDelegate {
	
	private String i_id;
	//引用的评论
	private String quote_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void initView(){
		super.initView();
		//发表按钮
		Button sendButton = (Button)findViewById(R.id.btn_add);
		sendButton.setOnClickListener(this);
		TextView titleTextView = (TextView)findViewById(R.id.tv_head_text);
		titleTextView.setText("添加评论");
		// Comments have no title, so the inherited title field and its divider are hidden.
		EditText titleEditText = (EditText) findViewById(R.id.et_title);
		titleEditText.setVisibility(View.GONE);
		ImageView devideImageView = (ImageView) findViewById(R.id.iv_devide);
		devideImageView.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化数据源
	 */
	@Override
	protected void initData(){
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			i_id = bundle.getString("i_id");
			quote_id = bundle.getString("quote_id");
		}
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// The comment reply is recognised by a tag that is also named for forum-thread replies.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Forum_Thread_Repeat) {//发表
			parseData(result);
			dismissDialog();
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Common_Upload){
			super.receiveSuccess(delegate, result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
	}
	
	/**
	 * 按钮响应事件
	 * @param v 
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = contentEditText.getText().toString(); 
		// At least one of images, text or a voice recording must be present; otherwise a prompt
		// asks for reply content.
		if (!showPaths.isEmpty() || !"".equals(content) || !path.equals("")) {
			for (int i = 0; i < list.size(); i++) {
				String originalUrl = null;
				String imagePath = list.get(i).get("path");
				// A path starting with the fixed image-server prefix counts as already uploaded.
				// Every other path adds one to uploadSize, so two local images and one server
				// image give 2.
				if (imagePath.startsWith("http://img.example")){
					originalUrl = "1";
				}
				if (originalUrl == null) {
					uploadSize++;
				}
			}
			myhandler.sendEmptyMessage(2);
		} else {
			baseAlertDialog(this, "提示", "请回复内容");
		}
	}
	
	/**
	 * 解析发表结果，成功后返回评论ID
	 * @param result
	 */
	private void parseData(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Status 0 shows the server's info. Status 1 returns the new comment id. Other
			// statuses do nothing beyond the dialog dismissal in receiveSuccess.
			if (status == 0){
				showToast(info);
				return;
			}
			if (status == 1){
				JSONObject dataObj = jsonObject.getJSONObject("data");
				//获取评论ID
				String ico_id = dataObj.getString("ico_id");
				Intent intent = new Intent(this, ItemDetailActivity.class);
				intent.putExtra("ico_id", ico_id);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交评论
	 */
	@Override
	protected void handsUp() {
		// Unlike AddItemActivity, this override calls the base handsUp before building its own
		// request.
		super.handsUp();	
		String content = contentEditText.getText().toString();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Forum_Thread_Repeat);
		MultipartEntity multipartEntity = new MultipartEntity();			
		// 语音
		if (!path.equals("")) {
			File fileVoice = new File(path);
			FileBody fileBody = new FileBody(fileVoice);
			multipartEntity.addPart("voice", fileBody);
		}
		//获取图片
		//保存已经有的图片
		StringBuffer stringBuffer = new StringBuffer();
		int imageSize = paths.size();
		for(int i = 0; i < imageSize; i++){
			stringBuffer.append(paths.get(i) + ";");
		}		
		DES des = new DES();
		// The item id is DES-encrypted, while quote_id is sent in plain form and only when it is
		// non-null.
		String i_id_Str = des.encrypt(i_id);	
		 
		if (quote_id != null) {
			multipartEntity.addPart("quote_id", UploadUtil.getStringBody(quote_id));
		}
		
		multipartEntity.addPart("i_id", UploadUtil.getStringBody(i_id_Str));
		// Integer division gives whole seconds, so a recording from 1000 ms to 4500 ms is sent as
		// "3".
		multipartEntity.addPart("ico_voice_length",
				UploadUtil.getStringBody((endMillis - startMillis) / 1000 + ""));
		multipartEntity.addPart("content", UploadUtil.getStringBody(content));	
		multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));		
		// The image paths are joined with a trailing ";", the same format AddItemActivity uses.
		multipartEntity.addPart("imageurls", UploadUtil.getStringBody(stringBuffer.toString()));
		
		netUtil.addItemComment(multipartEntity);
	}
}
