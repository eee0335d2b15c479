/*
 * Lets the user set a remark name for another user. The other user's id and current remark come in
 * as intent extras, the submit button posts the edited text with the session, and the server's
 * info text is shown. The on-screen back button and the hardware back key both finish with
 * RESULT_OK and a u_mark extra. The on-screen button returns the field's current text; the back
 * key returns the remark received at launch.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkFriendActivity extends BaseActivity implements NetReceiveDelegate {

    private EditText editText;
    /**
     * Both come from the intent extras and stay null when the intent carries no extras.
     */
    private String u_mark;
    private String u_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        // initData must run first because initView puts u_mark into the text field.
        initData();
        initView();
    }

    public void initData() {
        Bundle  bundle = getIntent().getExtras();
        if(bundle != null)  {
             u_mark = bundle.getString("u_mark");
             u_id = bundle.getString("u_id");
        }
    }
    private void initView() {
        editText = (EditText) findViewById(R.id.et_user_mark);
        Button  remarkSubmitButton = (Button) findViewById(R.id.btn_remark_submit);
        editText.setText(u_mark);
        remarkSubmitButton.setOnClickListener(onClickListener);

        Button btnBackButton = (Button) findViewById(R.id.btn_back);
        btnBackButton.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_remark_submit: {
                    String markName = editText.getText().toString();

                    NetUtil netUtil = new NetUtil(RemarkFriendActivity.this);
                    netUtil.setDelegate(RemarkFriendActivity.this);
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Remark);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(RemarkFriendActivity.this)));
                    // The target id goes in as received, without the URL encoding applied to the
                    // session, and the remark is sent even when it is empty.
                    params.put("to_u_id", u_id);
                    params.put("markname", markName);

                    netUtil.remarkFriend(params);
                }
                break;
                case R.id.btn_back:{
                    // setResult sends this intent to whichever activity started this one for a
                    // result; the class named here does not decide where it goes.
                    Intent intent = new Intent(RemarkFriendActivity.this, OtherUserHomePageActivity.class) ;
                    if (u_mark == null)
                        u_mark = "";
                    // The field's current text is returned, so the caller sees the edit even if it
                    // was never submitted or the submit failed.
                    intent.putExtra("u_mark", editText.getText().toString() == null ? "" : editText.getText().toString());
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                    break;
            }

        }
    };

    @Override
    public void receiveSuccess(NetReceiveDelegate netUtil, String s) {
        NetUtil  delegate = (NetUtil) netUtil;
        // The server's info text is shown whatever the status.
        if (delegate.getTag() == NetUtil.Net_Tag.Tag_Remark) {
            try {
                JSONObject object = new JSONObject(s);
                String  info = object.getString("info");
                showToast(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate netUtil, String s) {
          // On failure the message from NetUtil is shown as it is.
          showToast(s);
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // The hardware back key returns the remark received at launch, not the text now in the
        // field.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, OtherUserHomePageActivity.class);
            if (u_mark == null)
                u_mark = "";
            intent.putExtra("u_mark", u_mark);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
