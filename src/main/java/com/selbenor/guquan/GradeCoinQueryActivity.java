/*
 * Lets the user look up a graded coin's number with one of several grading services, chosen by the
 * string-resource id passed in the "type" extra. initData reads the extras and picks a one- or
 * two-field layout. initView fills in the fields and shows the chosen service's logo and example
 * image. The submit button posts the number, service code, session and device id as a multipart
 * request. A successful reply's data string goes as HTML to GradeCoinQueryResultActivity; an error
 * status is shown as a toast.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各评级币查询网站
 */
public class GradeCoinQueryActivity extends BaseActivity implements NetReceiveDelegate{

	private int queryType;
	private EditText firstEditText,secondEditText;
	private String firstStr,secondStr,queryTypeSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No setContentView here: initData sets the layout because it depends on the type, and
		// initView's findViewById calls need that to run first.
		initData();
		initView();
	}


	private void initData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			queryType=bundle.getInt("type");
			firstStr=bundle.getString("query_no_first");
			secondStr=bundle.getString("query_no_second");
		}

		// For pmc and ngc the number is typed in two fields, and secondEditText is only looked up
		// for these two types.
		if(queryType == R.string.pmc || queryType==R.string.ngc){
			setContentView(R.layout.activity_coin_query_two_input);
			secondEditText=(EditText) findViewById(R.id.et_query_second_id);
		}else{
			setContentView(R.layout.activity_coin_query_one_input);
		}
	}
	
	private void initView() {
		
		initTitleHeight();
		firstEditText=(EditText) findViewById(R.id.et_query_first_id);
		firstEditText.setText(firstStr);
		// The second field is only prefilled when the "query_no_second" extra was supplied.
		if(secondStr!=null){
			secondEditText.setText(secondStr);
		}
		
		ImageView queryLogo=(ImageView) findViewById(R.id.iv_coing_grade_icon);
		ImageView exampleImageView=(ImageView) findViewById(R.id.iv_example_query);
		// Maps the type to the service code sent as queryType; a type not listed leaves
		// queryTypeSubmit null and the layout's default images.
		switch (queryType) {
		case R.string.pcgs:
			queryTypeSubmit="pcgs";
			queryLogo.setImageResource(R.drawable.logo_pcgs);
			exampleImageView.setImageResource(R.drawable.example_pcgs);
			break;
        case R.string.ngc:
        	queryTypeSubmit="ngc";
			queryLogo.setImageResource(R.drawable.logo_ngc);
			exampleImageView.setImageResource(R.drawable.example_ngc);
			break;
		case R.string.pmc:
			queryTypeSubmit="pmg";
			queryLogo.setImageResource(R.drawable.logo_pmg);
			exampleImageView.setImageResource(R.drawable.example_pmg);
			break;
		case R.string.anacs:
			queryTypeSubmit="anacs";
			queryLogo.setImageResource(R.drawable.logo_anacs);
			exampleImageView.setImageResource(R.drawable.example_anacs);
			break;
		case R.string.gbca:
			queryTypeSubmit="gbca";
			queryLogo.setImageResource(R.drawable.logo_gbca);
			exampleImageView.setImageResource(R.drawable.example_gbca);
			break;
		case R.string.cncs:
			queryTypeSubmit="cncs";
			queryLogo.setImageResource(R.drawable.logo_cncs);
			exampleImageView.setImageResource(R.drawable.example_cncs);
			break;
		case R.string.huaxia:
			queryTypeSubmit="huaxia";
			queryLogo.setImageResource(R.drawable.logo_huaxia);
			exampleImageView.setImageResource(R.drawable.example_huaxia);
			break;
		
		}
		
		Button btnSubmitButton=(Button) findViewById(R.id.btn_query_submit);
		btnSubmitButton.setOnClickListener(onClickListener);
	}
	
	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String responseBody) {
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			String info=jsonObject.getString("info");
			int status=jsonObject.getInt("status");
			if(status==1){
				 // The "data" field is read as a string and passed on unchanged as the page's
				 // HTML.
				 String html=jsonObject.getString("data").toString();
				 Intent intent=new Intent(GradeCoinQueryActivity.this, GradeCoinQueryResultActivity.class);
				 intent.putExtra("html", html);
				 startActivity(intent);
			}else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String error) {
	
	}
	
	
	/**
	 * 监听点击事件
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_query_submit:
				NetUtil netUtil=new NetUtil(GradeCoinQueryActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Grade_Coin_Query);
				netUtil.setDelegate(GradeCoinQueryActivity.this);
				String queryNo="";
				// Two-part numbers are joined with a hyphen; for example "1234567" and "001"
				// become "1234567-001".
				if(queryType == R.string.pmc || queryType==R.string.ngc){
					queryNo=firstEditText.getText().toString()+"-"+secondEditText.getText().toString();
				}else  {
					queryNo=firstEditText.getText().toString();
				}
				
				TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
				// The telephony device id is sent as "deviceId" alongside the session, service
				// code and number.
				String imei=telephonyManager.getDeviceId();
				MultipartEntity multipartEntity=new MultipartEntity();
				multipartEntity.addPart("deviceId",UploadUtil.getStringBody(imei));
				multipartEntity.addPart("gqsession",UploadUtil.getStringBody(UserUtil.getMySession(GradeCoinQueryActivity.this)));
				multipartEntity.addPart("queryType",UploadUtil.getStringBody(queryTypeSubmit));
				multipartEntity.addPart("queryNo",UploadUtil.getStringBody(queryNo));
				netUtil.queryCoinGrade(multipartEntity);
				break;

			}
			
		}
	};
	
	@Override
	public void back(View v) {
		finish();
	};
}
