/*
 * Shows the current user's shop and lets them edit it. On creation it requests the shop detail,
 * fills the locked fields, and keeps the shop id and coordinates that later saves and uploads send
 * back. The edit button unlocks the three text fields, and the save button validates them and
 * posts them along with any location picked on the floating map. A new logo arrives through
 * onActivityResult, is compressed to JPEG and sent as a multipart upload; it only replaces the
 * shown logo when the server answers status 1. Every network reply comes to receiveSuccess or
 * receiveFail, which route by the NetUtil tag and reset the shared isLoading flag and the progress
 * dialog.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.fragement.FloatMapFragment;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends BaseActivity implements NetReceiveDelegate, FloatMapFragment.FloatMapCallBack {

    private EditText shopNameEditText;              //   店铺名
    private EditText addressEditText;               //   店铺地址
    private EditText phoneCallEditText;             //   电话号码
    private TextView locationTextView;              //   坐标位置
    private ImageView logoImageView;                //   店铺照片

    private Button editButton;                      //   编辑按钮
    private Button saveButton;                      //   保存按钮

    /**
     * Only getData checks this flag, to avoid a second detail request while one is pending. Both
     * network callbacks clear it, so a reply to any request resets it.
     */
    private boolean isLoading = false;

    /**
     * Filled from the detail reply in parseData and sent with both the logo upload and the shop
     * save, so those requests rely on the detail reply having arrived first.
     */
    private String be_id;                           //   店铺标识

    /**
     * Set by choosePic and read when the camera result (request code 1) comes back, to load the
     * captured photo.
     */
    private Uri tempUri;
    /**
     * Holds the picked image from the upload until its reply; parseSaveShopIcon shows it only
     * after the server accepts it.
     */
    private Bitmap bitmap;

    /**
     * One instance is reused: showFloatMap hands it fresh coordinates and puts it in the container
     * each time, and hideFloatMap removes it.
     */
    private FloatMapFragment floatMapFragment = new FloatMapFragment();
    private RelativeLayout containerLayout;
    /**
     * Stays null until the map calls doCallBack, so a save made without a map pick sends no
     * coordinates.
     */
    private LatLng finalLatLng = null;     //  由地图选择的位置的坐标

    /**
     * Strings taken from the detail reply, shown in the location text and passed to the map as its
     * starting point; they are empty until that reply arrives.
     */
    private String  shopLatitude = "";  //     店铺位置的纬度
    private String  shopLongtitude = ""; // 店铺位置的经度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        initView();

        // The dialog shown here is closed by whichever network callback runs first.
        showPrgressDialog(this, "正在获取店铺详情");
        getData();
    }

    private void initView(){
        logoImageView = (ImageView) findViewById(R.id.ib_shop_logo);
        shopNameEditText = (EditText) findViewById(R.id.et_shop_name);
        addressEditText = (EditText) findViewById(R.id.et_shop_address);
        phoneCallEditText = (EditText) findViewById(R.id.et_phone_call);

        locationTextView = (TextView) findViewById(R.id.et_location);

        // The fields start locked; only the edit button unlocks them, and the save button locks
        // them again.
        shopNameEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        phoneCallEditText.setEnabled(false);

        editButton = (Button) findViewById(R.id.btn_edit);
        saveButton = (Button) findViewById(R.id.btn_save);

        editButton.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);

        // Hosts the floating map. doCallBack checks its visibility to tell whether the map is
        // open.
        containerLayout = (RelativeLayout) findViewById(R.id.rl_float_map_area);

    }

    private void getData() {
        if (!isLoading) {
            isLoading = true;
            NetUtil     util = new NetUtil(this);
            util.setTag(NetUtil.Net_Tag.Tag_Get_Shop_Detail);
            util.setDelegate(this);

            Map<String, String> params = new HashMap<String, String>();
            // The session is URL-encoded for this form request, while uploadIcon puts it into the
            // multipart body unencoded.
            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));

            util.getPersonalShopDetail(params);
        }
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netUtil, String s) {
        NetUtil  delegate = (NetUtil) netUtil;
        // Each request uses its own NetUtil with its own tag, so the tag tells which request this
        // reply answers.
        if (delegate.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Detail) {
            parseData(s);
        }
        else if (delegate.getTag() == NetUtil.Net_Tag.Tag_Save_Shop_Icon) {
            // uploadIcon attaches its JPEG buffer as the params object so the buffer can be closed
            // here once the reply arrives.
            ByteArrayOutputStream  stream = (ByteArrayOutputStream) delegate.getParamsObject();
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            parseSaveShopIcon(s);
        }
        else if (delegate.getTag() == NetUtil.Net_Tag.Tag_Save_Personal_Shop) {
            parseSaveShop(s);
        }

        // This runs for every tag, so any reply clears the loading flag and closes whatever
        // progress dialog is showing.
        isLoading = false;
        dismissDialog();
    }

    @Override
    public void receiveFail(NetReceiveDelegate netUtil, String s) {
        NetUtil  delegate = (NetUtil) netUtil;

        // Closes the upload buffer if the failed request carried one. The failure message passed
        // in is not shown to the user.
        ByteArrayOutputStream  stream = (ByteArrayOutputStream) delegate.getParamsObject();
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        isLoading = false;
        dismissDialog();
    }

    private void parseSaveShopIcon(String s) {
        try {
            JSONObject  object = new JSONObject(s);
            // Status 1 means the server took the logo. Any other status shows the server's info
            // text, and the old logo stays.
            if (object.getInt("status") == 1) {
                logoImageView.setImageBitmap(bitmap);
            }
            else {
                String  info = object.getString("info");
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's info text whatever the status, so success and rejection look the same to
     * the user.
     */
    private void parseSaveShop(String s) {
        try {
            JSONObject  object = new JSONObject(s);
            String  info = object.getString("info");
            showToast(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseData(String s) {
        try {
            JSONObject object = new JSONObject(s);
            // On status 1 every field is read from the data object. A missing key throws
            // JSONException, which is caught here and leaves the rest of the screen unchanged.
            if (object.getInt("status") == 1) {
                 String icon = object.getJSONObject("data").getString("be_icon");
                 String address = object.getJSONObject("data").getString("be_address");
                 String title = object.getJSONObject("data").getString("be_title");
                 String phone_num = object.getJSONObject("data").getString("be_phone");
                  shopLatitude = object.getJSONObject("data").getString("be_latitude");
                  shopLongtitude = object.getJSONObject("data").getString("be_longtitute");
                 // Longitude comes first: latitude "30.5" and longitude "114.3" give "经度:
                 // 114.3纬度:30.5".
                 String  position = "经度: " + shopLongtitude + "纬度:" +  shopLatitude;
                 be_id = object.getJSONObject("data").getString("be_id");

                // Sets up the shared loader options with the default icon before the remote logo
                // is loaded into the view.
                imageLoaderOption(R.drawable.default_icon, -1);
                imageLoader.displayImage(icon == null ? "" : icon, logoImageView, options);
                shopNameEditText.setText(title == null ? "" : title);
                addressEditText.setText(address == null ? "" : address);
                phoneCallEditText.setText(phone_num == null ? "" : phone_num);

                locationTextView.setText(position);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For save, the fields are locked and the buttons swapped as soon as saveShop returns,
            // whether it sent the request or only showed a validation alert.
            switch (view.getId()) {
                case R.id.btn_save:
                    saveShop();
                    shopNameEditText.setEnabled(false);
                    addressEditText.setEnabled(false);
                    phoneCallEditText.setEnabled(false);

                    saveButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_edit:
                    shopNameEditText.setEnabled(true);
                    addressEditText.setEnabled(true);
                    phoneCallEditText.setEnabled(true);

                    saveButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Code 1 reads the camera photo at tempUri; code 3 reads a JSON
        // list of picked images from the "images" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:     // 拍照返回
                {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
                        this.uploadIcon(bitmap);
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 3:     // 相册选择返回
                {
                    Bundle  bundle = data.getExtras();
                    if (bundle != null) {
                        String  images = bundle.getString("images");
                        Type type = new TypeToken<List<Map<String, String>>>(){}.getType();
                        // The JSON is parsed into a list of maps, and only the "path" of the first
                        // entry is decoded and uploaded.
                        List<Map<String, String>>  list = (List<Map<String, String>>) JsonUtil.json2Any(images, type);
                        if (list != null) {
                            Map<String, String>  map = list.get(0);
                            bitmap = BitmapFactory.decodeFile(map.get("path"));
                            this.uploadIcon(bitmap);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Compresses once at quality 100 to measure the size, compresses again at a lower quality if
     * it is over the limit, then sends the bytes with the shop id and session as a multipart
     * request. The buffer stays open until a network callback closes it.
     */
    private void uploadIcon(Bitmap bm) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The default of 100 keeps the second pass at full quality when the first pass is within
        // the limit.
        int size = 100;

        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // The division by 1024 is integer division, so 1,024,999 bytes gives 1000, which is not
        // over the limit, and the quality stays 100.
        if (byteArrayOutputStream.toByteArray().length / 1024 > 1000) {  //判断如果图片大于1000kb,更改压缩图片大小
            // Scales quality so the target is about 1000 KB. Example: a 2,048,000-byte first pass
            // gives 100*1024*1000/2048000 = 50.
            size = 100 * 1024 * 1000 / byteArrayOutputStream.toByteArray().length;
        }
        // The buffer is emptied so the second compress replaces the first pass.
        byteArrayOutputStream.reset();
        bm.compress(Bitmap.CompressFormat.JPEG, size, byteArrayOutputStream);

        // The file name starts with the current time in milliseconds, so it changes with each
        // upload.
        ByteArrayBody   body = new ByteArrayBody(byteArrayOutputStream.toByteArray(), System.currentTimeMillis() + "_android_upload.jpg");

        NetUtil util = new NetUtil(this);
        util.setTag(NetUtil.Net_Tag.Tag_Save_Shop_Icon);
        util.setDelegate(this);
        // The buffer goes to NetUtil so that receiveSuccess or receiveFail can close it.
        util.setParamsObject(byteArrayOutputStream);

        MultipartEntity entity = new MultipartEntity();
        entity.addPart("be_id", UploadUtil.getStringBody(be_id));
        entity.addPart("icon", body);
        entity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));

        util.saveShopIcon(entity);
    }

    /**
     * Takes a View so it can serve as a layout click handler. It keeps the Uri that UploadUtil
     * returns so the camera result can load the photo from it.
     */
    public void choosePic(View view) {
        tempUri = UploadUtil.chooseUploadType(this);
    }

    /**
     * Checks name, address and phone in that order; the first empty one shows an alert and nothing
     * is sent. TextUtils.isEmpty lets a text of only spaces through.
     */
    private void saveShop(){
        String shopName = shopNameEditText.getText().toString();
        String address = addressEditText.getText().toString();
        String phone   = phoneCallEditText.getText().toString();
        /**
         * 如果店铺名称为空
         */
        if(TextUtils.isEmpty(shopName)) {
            baseAlertDialog(this, "提醒","请输入店铺名称");
        }
        /**
         * 如果地址为空
         */
        else if(TextUtils.isEmpty(address)) {
            baseAlertDialog(this,"提醒", "请输入店铺地址");
        }
        /**
         * 如果联系电话为空
         */
        else if(TextUtils.isEmpty(phone)){
            baseAlertDialog(this, "提醒", "请输入联系电话");
        }
        else {

            NetUtil  netUtil = new NetUtil(this);
            netUtil.setDelegate(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Save_Personal_Shop);

            Map<String, String> savePersonalMap = new HashMap<String, String>();
            savePersonalMap.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
            savePersonalMap.put("be_id", be_id);
            savePersonalMap.put("be_title", shopName);
            savePersonalMap.put("be_phone", phone);
            savePersonalMap.put("be_address", address);
            // The request key is be_longitude, while parseData reads the stored value from
            // be_longtitute.
            if(finalLatLng != null) {
                savePersonalMap.put("be_latitude", String.valueOf(finalLatLng.latitude));
                savePersonalMap.put("be_longitude", String.valueOf(finalLatLng.longitude));
            }
            netUtil.savePersonalShop(savePersonalMap);
        }
    }

    @Override
    public void doCallBack(LatLng latLng) {
        finalLatLng = latLng;
        if(containerLayout.getVisibility() == View.VISIBLE) {
              this.hideFloatMap();
            String position = "经度: " + finalLatLng.longitude + "纬度:" +  finalLatLng.latitude;
            locationTextView.setText(position);
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler for opening the map.
     */
    public void chooseLocation(View view) {
        showFloatMap();
    }

    /**
     * Shows the container first, then puts the fragment in with the shop's stored coordinates as
     * string arguments under "longtitute" and "latitude".
     */
    private void showFloatMap() {
        containerLayout.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle  bundle = new Bundle();
        bundle.putString("longtitute", shopLongtitude);
        bundle.putString("latitude", shopLatitude);
        floatMapFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.rl_fragment_container, floatMapFragment).commit();
    }
    /**
     * Removes the fragment before hiding the container, which undoes showFloatMap in reverse
     * order.
     */
    private void hideFloatMap() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(floatMapFragment).commit();
        containerLayout.setVisibility(View.GONE);
    }
}
