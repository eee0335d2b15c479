/*
 * Shows a share dialog for one shop, collection item or product and posts the text typed into it
 * to the server through NetUtil. Callers set type, outerId, iconUrl and titleStr through the
 * setters before calling showShareDialog. The dialog reads type, icon and title when it opens,
 * while type and outerId are read again when the request is built. This object registers itself as
 * the NetUtil delegate, so the reply comes back through receiveSuccess or receiveFail. Either path
 * dismisses the dialog and shows a toast.
 */
package com.selbenor.guquan.appUtil;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenor.guquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到泉友圈
 * 
 * 调用时需要传入 activity 参数、type、outerId、iconUrl、titleStr
 * 
 * 
 */
public class ShareToStatusUtil implements NetReceiveDelegate {

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 网络图片加载工具类
	/**
	 * Rebuilt by imageLoaderOption each time the dialog opens and then passed to displayImage for
	 * the icon.
	 */
	protected DisplayImageOptions options; // 图片显示方式参数
	private Activity activity;
	private Dialog alertDialog; // 对话框

	private String iconUrl;
	/**
	 * 1, 2 and 3 choose the shop, collection and goods label texts in showShareDialog, and the
	 * same number is sent as qs_open_type.
	 */
	private int type; // 类型
	private String outerId; // 分享外部Id
	private String titleStr; // 分享外部内容标题

	/**
	 * 分享到泉友圈
	 * 
	 * @param activity
	 */
	public ShareToStatusUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 显示分享对话框
	 */
	public void showShareDialog() {
		// A new Dialog is built on every call and only the latest one is kept in alertDialog, so
		// hideShareDialog dismisses just that one.
		alertDialog = new Dialog(activity, R.style.shareDialog);
		alertDialog.show();

		Window window = alertDialog.getWindow();
		// The content view is set after show(), and every view below is looked up from this window
		// rather than from the activity.
		window.setContentView(R.layout.inflate_share_pop_window);

		final EditText shareEditText = (EditText) window.findViewById(R.id.et_share_content);
		Button ensureButton = (Button) window.findViewById(R.id.btn_share_ensure);
		Button cancelButton = (Button) window.findViewById(R.id.btn_share_cancel);
		ImageView iconImageView = (ImageView) window.findViewById(R.id.iv_share_icon);

		TextView titleTextView = (TextView) window.findViewById(R.id.tv_content);
		TextView titleLabelTextView = (TextView) window.findViewById(R.id.tv_label);

		// 根据不同类型的分享，改变label标题
		if (type == 1) {
			titleLabelTextView.setText("即将分享该店铺到泉友圈");
		} else if (type == 2) {
			titleLabelTextView.setText("即将分享该藏品到泉友圈");
		} else if (type == 3) {
			titleLabelTextView.setText("即将分享该商品到泉友圈");
		}

		// 设置图片显示方式参数
		imageLoaderOption(R.drawable.default_icon, -1);
		imageLoader.displayImage(iconUrl, iconImageView, options);
		titleTextView.setText(titleStr);

		// 取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideShareDialog();
			}
		});

		// 确定按钮
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareContent = shareEditText.getText().toString();
				// Empty text sends nothing and shows no message, and the dialog stays open.
				if (TextUtils.isEmpty(shareContent)) {

				} else {
					// 开始分享
					shareToStatus(shareContent);
				}
			}
		});

	}

	/**
	 * 隐藏分享对话框
	 */
	public void hideShareDialog() {
		// Null until showShareDialog has run at least once.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	public String getOuterId() {
		return outerId;
	}

	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 分享到状态页
	 * 
	 * @param statusStr
	 */
	private void shareToStatus(String statusStr) {
		Toast.makeText(activity, "开始分享", Toast.LENGTH_SHORT).show();

		// 开始分享
		NetUtil netUtil = new NetUtil(activity);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Share_To_Status);

		Map<String, String> params = new HashMap();

		// Only the session is URL-encoded, using the platform default charset, while outerId and
		// the content are put in unchanged.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(activity)));
		params.put("qs_open_type", String.valueOf(type)); // 类型
		params.put("qs_outer_id", outerId); // 外部ID
		params.put("qs_content", statusStr);// 泉友圈内容

		// The reply arrives later through receiveSuccess or receiveFail, because this object was
		// set as the delegate above.
		netUtil.shareToStatus(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate netUtil, String response) {
		NetUtil nu = (NetUtil) netUtil;

		// Replies whose tag is not the share tag are ignored.
		if (nu.getTag() == NetUtil.Net_Tag.Tag_Share_To_Status) {
			// 解析返回数据包
			parseShareData(response);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate netUtil, String error) {
		hideShareDialog();
		Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 解析返回数据包
	 * 
	 * @param response
	 */
	private void parseShareData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			// The dialog is dismissed only after status parses, so a reply without status throws
			// first, leaves the dialog open and only prints the stack trace.
			hideShareDialog();
			if (status == 1) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				// Any status other than 1 shows the server's info text; if info is missing, the
				// exception comes after the dialog is already dismissed.
				String info = jsonObject.getString("info");
				Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取要显示的icon地址
	 * 
	 * @return
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * 设置要显示的icon地址
	 * 
	 * @param iconUrl
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * 获取要显示的标题
	 * 
	 * @return
	 */
	public String getTitleStr() {
		return titleStr;
	}

	/**
	 * 设置要显示的标题
	 * 
	 * @param titleStr
	 */
	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	/**
	 * 配置图片显示参数
	 * 
	 * @param tempImgId
	 * @param i
	 */
	public void imageLoaderOption(int tempImgId, int i) {
		// The loader is initialised again with the default configuration on every call, before the
		// options are built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity)); // 初始化config
		// tempImgId 为加载中、空地址及加载失败时显示的图片
		if (i == -1) {
			options = new DisplayImageOptions.Builder().showStubImage(tempImgId).showImageForEmptyUri(tempImgId)
					.showImageOnFail(tempImgId).cacheInMemory().cacheOnDisc().build();

		} else {
			options = new DisplayImageOptions.Builder().showStubImage(tempImgId).showImageForEmptyUri(tempImgId)
					.showImageOnFail(tempImgId).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5))
					.build();
		}
	}
}
