/*
 * Shows a success message and a bottom button whose label and follow-up action come from the
 * launching intent. initView binds the views first and then calls initSuccessInfo to fill them.
 * The bottom button acts only when the "nextClass" extra is "FillUserInfo": it then opens the
 * profile editor, flagged as coming from registration, and closes this screen. The back button
 * just finishes.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbenor.guquan.base.BaseActivity;

/**
 * 操作成功页
 */
public class UserSuccessActivity extends BaseActivity
{
	
	private Button btnUserHandleSuccess;
	private TextView tvUserHandleSuccessTip;
	/**
	 * The "" default is overwritten in initSuccessInfo; getString returns null when "nextClass" is
	 * absent, which the comparison in onClick tolerates.
	 */
	private String successToNextActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_success);
		initView();
	}
	
	private void initView()
	{
		initTitleHeight();
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnUserHandleSuccess = (Button)findViewById(R.id.btn_bottom_user_handle_success);
		btnBack.setOnClickListener(onClickListener);
		btnUserHandleSuccess.setOnClickListener(onClickListener);
		tvUserHandleSuccessTip = (TextView)findViewById(R.id.tv_user_handle_success_tip);
		initSuccessInfo();
	} 
	
	private void initSuccessInfo()
	{
		Intent intent  = getIntent();
		// The intent must carry extras, since getExtras is dereferenced for each of "success_tip",
		// "button_bttom_text" and "nextClass".
		String successTip = intent.getExtras().getString("success_tip");
		String buttonBottomText = intent.getExtras().getString("button_bttom_text");
		successToNextActivity = intent.getExtras().getString("nextClass");
		tvUserHandleSuccessTip.setText(successTip);
		btnUserHandleSuccess.setText(buttonBottomText);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_bottom_user_handle_success:
					if("FillUserInfo".equals(successToNextActivity))
					{
						Intent currentIntent = new Intent(UserSuccessActivity.this,EditUserInfoActivity.class);
						currentIntent.putExtra("fromRegist", true);
						startActivity(currentIntent);
						// Finishing here removes the success screen from the back stack, so
						// pressing back in the editor does not return to it.
						finish();
					}
					break;
				default:
					break;
			}
		}
	};
}
