/*
 * Lets a user either publish a new shop announcement or edit an existing one, chosen by the "type"
 * extra on the launching intent. initData reads the extras, and initView sets the title, button
 * text and isPublish flag from them. publish validates the text and sends an add or edit request
 * through NetUtil, with this activity as delegate. receiveSuccess routes each reply by its request
 * tag to the matching parser. The isLoading flag is shared by publish and both callbacks, so only
 * one request is in flight at a time.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.BusinessEntityAnnonce;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加店铺公告
 */
public class AddShopNoticeActivity extends BaseActivity implements
		NetReceiveDelegate {

	private TextView titleTextView;
	private EditText editText;
	private Button saveButton;
	private BusinessEntityAnnonce businessEntityAnnonce;
	/**
	 * Set before a request is sent and cleared in both network callbacks; publish ignores taps
	 * while it is true.
	 */
	private boolean isLoading = false;
	private String type = "";
	private String be_id;
	/**
	 * Decides in publish whether the add or the edit request is sent.
	 */
	private boolean isPublish = true;// 是否是发布公告，默认true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		// Must run before initView, which reads type and businessEntityAnnonce to pick the mode.
		initData();
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		this.editText = (EditText) findViewById(R.id.et_notice_content);
		this.titleTextView = (TextView) findViewById(R.id.tv_title);
		this.saveButton = (Button) findViewById(R.id.btn_delete);
		// An empty type means publish mode and "edit" fills the box with the existing content; any
		// other value sets no title and leaves isPublish at its default of true.
		if ("".equals(type)) {
			titleTextView.setText("发布公告");
			saveButton.setText("发布");
			isPublish = true;
		} else if ("edit".equals(type)) {
			titleTextView.setText("编辑公告");
			// businessEntityAnnonce is only read in edit mode, so the "announce" extra matters
			// only there.
			editText
					.setText(businessEntityAnnonce.getBea_content() == null ? ""
							: businessEntityAnnonce.getBea_content());
			saveButton.setText("保存");
			isPublish = false;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Expects the intent to carry extras, since getExtras is used without a null check.
		this.businessEntityAnnonce = (BusinessEntityAnnonce) getIntent()
				.getExtras().getSerializable("announce");
		this.type = getIntent().getExtras().getString("type", "");
		this.be_id = getIntent().getExtras().getString("be_id");
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate del, String data) {
		NetUtil netUtil = (NetUtil) del;
		// The tag set on the NetUtil in publish identifies which request this reply belongs to.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Shop_Notice) {
			parseAddAnnounce(data);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Edit_Shop_Notice) {
			parseEditAnnounce(data);
		}
		// Cleared after parsing, so another tap is accepted whether the server reported success or
		// failure.
		isLoading = false;
	}

	@Override
	public void receiveFail(NetReceiveDelegate del, String fail) {
		isLoading = false;
	}

	/**
	 * 解析添加公告接口数据
	 */
	private void parseAddAnnounce(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			// On success the caller gets RESULT_OK and this screen closes; otherwise the server's
			// "info" text is shown and the user can retry.
			if (status == 1) {// 添加成功
				Intent intent = new Intent(AddShopNoticeActivity.this,
						ShopNoticeActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, so the user sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * 解析编辑公告接口数据
	 */
	private void parseEditAnnounce(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {// 编辑成功
				showToast("编辑成功");
				// The screen stays open; the list reloads once the user goes back.
				setResult(RESULT_OK);
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void publish(View view) {
		// valid runs first, so an empty box shows its alert even while a request is still loading.
		if (valid() && !isLoading) {
			isLoading = true;
			if (isPublish) {// 发布公告
				NetUtil netUtil = new NetUtil(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Shop_Notice);
				netUtil.setDelegate(this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("gqsession",
						URLEncoder.encode(UserUtil.getMySession(this)));
				map.put("be_id", be_id);
				// The content is sent under the key "annouce" for both the add and the edit
				// request.
				map.put("annouce", editText.getText().toString());
				netUtil.addShopAnnounce(map);
			} else {// 编辑公告
				NetUtil netUtil = new NetUtil(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Edit_Shop_Notice);
				netUtil.setDelegate(this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("gqsession",
						URLEncoder.encode(UserUtil.getMySession(this)));
				// A missing announcement id is sent as an empty string rather than null.
				map.put("bea_id", businessEntityAnnonce.getBea_id() == null ? ""
						: businessEntityAnnonce.getBea_id());
				map.put("annouce", editText.getText().toString());
				netUtil.editShopAnnounce(map);
			}
		}

	}

	/**
	 * Returns false and shows an alert when the box is empty; any non-empty text, even spaces,
	 * passes.
	 */
	public boolean valid() {
		boolean isVlaid = true;

		if (TextUtils.isEmpty(editText.getText())) {
			isVlaid = false;
			baseAlertDialog(this, "提醒", "请输入公告内容");
		}

		return isVlaid;
	}
}
