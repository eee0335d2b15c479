/*
 * Shows a fixed list of seven cover images, marks the user's current cover, and saves a newly
 * tapped cover to the server before handing the updated user back to the caller. initData turns
 * the cover key from the launching intent into coverPosition. CoverAdapter reads coverPosition to
 * decide which row shows its select button. A tap updates coverPosition, redraws the list, then
 * sends the save request through NetUtil with this activity as delegate. receiveSuccess routes the
 * reply to parseUploadData, which finishes with RESULT_OK on success.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one-argument URLEncoder.encode used when saving is deprecated, and this annotation silences
 * that warning.
 */
@SuppressWarnings("deprecation")
public class SetUserCoverActivity extends BaseActivity implements
		NetReceiveDelegate {

	private ListView listView;
	private CoverAdapter coverAdapter;
	
	private User user;
	
	/**
	 * Index into the three cover arrays of the selected cover; it stays -1 when no key matched, so
	 * no row shows as selected.
	 */
	protected int coverPosition = -1;

	/**
	 * The three arrays are parallel: index i gives the image, the display name and the key stored
	 * on the server, so they must keep the same length and order.
	 */
	public static final int [] coverArray = { R.drawable.cover_colorful,
		R.drawable.cover_enthusiasm, R.drawable.cover_graceful_emotion,
		R.drawable.cover_desert, R.drawable.cover_rurality, 
		R.drawable.cover_the_setting_sun, R.drawable.cover_journey };

	public static final int [] coverName = { R.string.cover_colorful,
		R.string.cover_enthusiasm, R.string.cover_graceful_emotion,
		R.string.cover_desert, R.string.cover_rurality, 
		R.string.cover_the_setting_sun, R.string.cover_journey };
	
	public static final String [] coverNameEnStrings = { "cover_colorful",
		"cover_enthusiasm", "cover_graceful_emotion",
		"cover_desert", "cover_rurality", 
		"cover_the_setting_sun", "cover_journey" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cover_list);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			user = (User) intent.getExtras().getSerializable("user");
			// The key is matched against the same strings as coverNameEnStrings; for example,
			// "cover_desert" gives position 3, and an unknown key leaves coverPosition at -1.
			String coverString = user.getU_cover();
			if (coverString.equals("cover_colorful")) {
				coverPosition = 0;
			} else if (coverString.equals("cover_enthusiasm")) {
				coverPosition = 1;
			} else if (coverString.equals("cover_graceful_emotion")) {
				coverPosition = 2;
			} else if (coverString.equals("cover_desert")) {
				coverPosition = 3;
			} else if (coverString.equals("cover_rurality")) {
				coverPosition = 4;
			} else if (coverString.equals("cover_the_setting_sun")) {
				coverPosition = 5;
			} else if (coverString.equals("cover_journey")) {
				coverPosition = 6;
			}
		}
	}

	private void initView() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);

		listView = (ListView) findViewById(R.id.lv_cover_list);
		coverAdapter = new CoverAdapter(coverArray, coverName);
		listView.setAdapter(coverAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	//选中封面
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the row that is already selected sends nothing. With coverPosition 3, a tap
			// on row 5 sets it to 5, redraws so row 5's button shows, and saves
			// "cover_the_setting_sun".
			if (coverPosition != position) {
				coverPosition = position;
				coverAdapter.notifyDataSetChanged();
				showPrgressDialog(SetUserCoverActivity.this, "正在保存");
				NetUtil netUtil = new NetUtil(SetUserCoverActivity.this);
				netUtil.setDelegate(SetUserCoverActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Save_Cover);
				Map<String, String> params = new HashMap<String, String>();
				params.put("gqsession", URLEncoder.encode(UserUtil
						.getMySession(SetUserCoverActivity.this)));
				params.put("cover", coverNameEnStrings[coverPosition]);
				netUtil.saveCover(params);
			}
		}
	};

	//ListView适配器
	private class CoverAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private int[] coverArray;
		private int[] coverName;

		public CoverAdapter(int[] coverArray, int[] coverName) {
			this.coverArray = coverArray;
			this.coverName = coverName;
			layoutInflater = LayoutInflater.from(SetUserCoverActivity.this);
		}

		/**
		 * The row count comes from the image array, so the name array must be at least as long.
		 */
		@Override
		public int getCount() {
			return coverArray.length;
		}

		@Override
		public Object getItem(int position) {
			return coverArray[position];
		}

		/**
		 * Every row reports id 0; the click listener works from position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoverHolder coverHolder;
			// A view is inflated, and its child views cached in a CoverHolder tag, only when no
			// recycled view is passed in; reused views take the holder from their tag.
			if (convertView == null) {
				coverHolder = new CoverHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_user_cover_cell, null);
				coverHolder.coverImageView = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				coverHolder.coverNameTextView = (TextView) convertView
						.findViewById(R.id.tv_cover_name);
				coverHolder.selectButton = (Button) convertView
						.findViewById(R.id.btn_select_pic);
				convertView.setTag(coverHolder);
			} else {
				coverHolder = (CoverHolder) convertView.getTag();
			}

			// Both branches set visibility and selection, because a recycled view may still carry
			// the state of the row it showed last.
			if (position == coverPosition) {
				coverHolder.selectButton.setVisibility(View.VISIBLE);
				coverHolder.selectButton.setSelected(true);
			} else {
				coverHolder.selectButton.setVisibility(View.INVISIBLE);
				coverHolder.selectButton.setSelected(false);
			}

			int coverid = coverArray[position];
			int stringId = this.coverName[position];
			coverHolder.coverImageView.setImageResource(coverid);
			String coverName = getResources().getString(stringId);
			coverHolder.coverNameTextView.setText(coverName);
			return convertView;
		}

		private class CoverHolder {
			ImageView coverImageView;
			TextView coverNameTextView;
			Button selectButton;
		}
	}

	/**
	 * Only the save-cover reply is handled; replies with any other tag are ignored.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil)delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Save_Cover) {
			parseUploadData(result);
		}
	}

	/**
	 * A failed request only closes the progress dialog opened by the click handler.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
	}
	
	/**
	 * Expects a JSON object with an int "status" and a string "info"; status 1 means saved, and
	 * the updated user is under "data".
	 */
	private void parseUploadData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				String userInfo = jsonObject.getJSONObject("data").toString();
				Type type = new TypeToken<User>() {
				}.getType();
				// The "data" object is turned back into text and parsed into a User through the
				// TypeToken type.
				User retrurnUser = (User) JsonUtil.json2Any(userInfo, type);
				Intent intent = new Intent(this, MineAfterLoginActivity.class);
				intent.putExtra("user", retrurnUser);
				// The result carries the server's user and the chosen key, taken from
				// coverPosition, which still holds the tapped row; the intent only returns extras
				// to the caller and starts nothing.
				intent.putExtra("cover", coverNameEnStrings[coverPosition]);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Any other status shows the server's info text and keeps the screen open.
				showToast(info);
			}
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
