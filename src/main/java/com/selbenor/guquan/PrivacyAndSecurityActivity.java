/*
 * Loads the user's privacy settings and builds one row per setting, each with a toggle button
 * tagged with the setting's key. Each toggle click adds a k_label/k_value pair to a list in
 * memory. The upload button turns that list into JSON and posts it with the session. Replies are
 * routed by NetUtil tag to the load parser or the save parser.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Privacy;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAndSecurityActivity extends BaseActivity implements NetReceiveDelegate {

    private LinearLayout llPrivacyLayout;

    private boolean isLoading = false;

    /**
     * Grows by one entry per toggle click, not one per setting: clicking the same switch twice
     * adds two entries in click order. The list is uploaded as it stands and is not cleared
     * afterwards.
     */
    private ArrayList<Map<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_security);
        initView();

        showPrgressDialog(this, "正在获取信息");
        // The dialog is closed at the end of parsePrivacyData or in receiveFail.
        getData();
    }

    private void initView(){
        list = new ArrayList<Map<String, String>>();
        llPrivacyLayout = (LinearLayout)findViewById(R.id.ll_privacy_item);

        Button uploadButton = (Button) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(onClickListener);

        Button btnbackButton = (Button) findViewById(R.id.btn_back);
        btnbackButton.setOnClickListener(onClickListener);
    }

    private void getData(){
        if(!isLoading){
            isLoading = true;

            NetUtil netUtil = new NetUtil(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Get_MyPrivacy);
            netUtil.setDelegate(this);

            Map<String, String> params = new HashMap<String, String>();
            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));

            netUtil.getMyprivacy(params);
        }

    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netUtil, String s) {
        NetUtil delegate = (NetUtil)netUtil;
        if(delegate.getTag() == NetUtil.Net_Tag.Tag_Get_MyPrivacy){
            parsePrivacyData(s);
        }else if(delegate.getTag() == NetUtil.Net_Tag.Tag_Save_Privacy){
            parseSavePrivacyData(s);
        }

    }

    @Override
    public void receiveFail(NetReceiveDelegate netUtil, String s) {
        dismissDialog();
        isLoading = false;
    }

    private void parsePrivacyData(String s){
        // Old rows are cleared first so that a reload does not add a second set of rows.
        llPrivacyLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        try{
            JSONObject object = new JSONObject(s);
            JSONArray privacyArray = object.getJSONObject("data").getJSONArray("user_privacy");

            Type type = new TypeToken<Privacy>(){}.getType();

            for(int i = 0; i < privacyArray.length(); i++){
                // Each array element is turned back into JSON text and parsed into a Privacy
                // through the Gson type token.
                Privacy privacy = (Privacy)JsonUtil.json2Any(privacyArray.get(i).toString(), type);

                View  view = inflater.inflate(R.layout.item_privacy_cell, null);
                // Every row gets a fixed height of 60dp, converted to pixels for this screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 60));
                view.setLayoutParams(params);

                TextView  labelText = (TextView) view.findViewById(R.id.tv_label);
                labelText.setText(privacy.getUp_label());

                Button button = (Button) view.findViewById(R.id.btn_set);
                // The tag holds the setting's key so the shared click handler knows which setting
                // the button belongs to.
                button.setTag(privacy.getK_label());
                button.setOnClickListener(onClickListener);

                String value = privacy.getK_value();
                // A value of "1" means on and shows as a selected button; any other value leaves
                // it unselected.
                if(value.equals("1")){
                    button.setSelected(true);
                }

                View  devider = view.findViewById(R.id.v_devider);
                // The divider is hidden only on the last row.
                if(i == privacyArray.length() - 1) {
                    devider.setVisibility(View.GONE);
                }

                llPrivacyLayout.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs even after a JSON error, so the progress dialog never stays open on a bad
        // reply.
        dismissDialog();
    }

    private void parseSavePrivacyData(String s){

        try {
            JSONObject object = new JSONObject(s);
            // Status 1 shows a fixed success text; any other status shows the server's info text.
            if(object.getInt("status") == 1){
                showToast("修改成功");
            }else{
                String info = object.getString("info");
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                // Every row's button shares the id btn_set, so this one case handles all rows. The
                // flag follows the new state: clicking a selected button unselects it and records
                // "0".
                case R.id.btn_set:
                    Button btn = (Button) view;

                    String  flag = "0";
                    if(btn.isSelected()){
                        btn.setSelected(false);
                        flag = "0";
                    }else{
                        btn.setSelected(true);
                        flag = "1";
                    }

                    String label = (String )btn.getTag();
                    Map<String, String> tosjon = new HashMap<String, String>();
                    tosjon.put("k_label", label);
                    tosjon.put("k_value", flag);

                    list.add(tosjon);

                    break;
                case R.id.btn_upload:
                    // The list is sent with every pending click. After one click that turns a
                    // setting on, it holds a single map with k_value "1".
                    String ss = JsonUtil.toJson(list);

                    Map<String, String> params = new HashMap<String, String>();
                    // The JSON is URL-encoded before it goes into the form parameters, the same as
                    // the session.
                    params.put("userprivacy", URLEncoder.encode(ss));
                    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(PrivacyAndSecurityActivity.this)));

                    NetUtil netUtil = new NetUtil(PrivacyAndSecurityActivity.this);
                    netUtil.setDelegate(PrivacyAndSecurityActivity.this);
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Save_Privacy);

                    netUtil.setMyprivacy(params);

                    break;

                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };
}
