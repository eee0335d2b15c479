package com.selbenor.guquan;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;

/**
 * 登录后"我的"标签的界面
 */
public class MineAfterLoginActivity extends BaseActivity {
	/** 封面：拍照或选取后裁剪的图片 */
	public static Uri tempUri;

	private ImageView avatar;
	private TextView nickname;
	private TextView sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_after_login);
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		avatar = (ImageView) findViewById(R.id.iv_avatar);
		nickname = (TextView) findViewById(R.id.tv_nickname);
		sign = (TextView) findViewById(R.id.tv_user_sign);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = UserUtil.getMyUserProfile(this);
		imageLoader.displayImage(user.getU_avatar(), avatar, options);
		nickname.setText(user.getU_nickname());
		sign.setText(user.getU_signature_note());
	}

	/** 封面裁剪完成，上传 */
	public void onChildActivityResult() {
	}
}
