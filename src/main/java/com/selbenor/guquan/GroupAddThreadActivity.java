/*
 * Creates a new forum thread or edits an existing one, and submits it as a multipart request.
 * initData reads the forum id, the edit flag and a serialized ThreadForEdit from the intent
 * extras, and seeds the inherited image lists with images that are already uploaded. initView
 * switches the labels and pre-fills the title, content, voice and share attachment blocks. onClick
 * validates the form, counts images still to upload and signals myhandler. handsUp builds the
 * request with field names that depend on the mode and sends it through NetUtil, tagged as add or
 * save. The tag returned to receiveSuccess and receiveFail decides which parser runs, and the
 * upload and shop-detail results go to the parent class.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseRepeatActivity;
import com.selbenor.guquan.bean.ForumThreadAttachMentContent;
import com.selbenor.guquan.bean.ForumThreadAttachment;
import com.selbenor.guquan.bean.ThreadForEdit;
import com.selbenor.guquan.util.JsonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增帖子类
 */

public class GroupAddThreadActivity extends BaseRepeatActivity implements NetReceiveDelegate {
    /**
     * Forum id, always sent DES-encrypted as the f_id part in both create and edit requests.
     */
    private String f_id;
    /**
     * Decides the screen labels, the request field names, when the voice file is attached, and
     * which NetUtil call and tag handsUp uses.
     */
    private boolean edit = false;
    private ThreadForEdit threadForEdit;
    /**
     * Holds the share attachments copied from threadForEdit. fillParentAttachContainer turns each
     * one into a view block and a shareContainer entry.
     */
    private List<ForumThreadAttachment> attachments = new ArrayList<ForumThreadAttachment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        // Stays empty when no bundle or no thread was passed in, which skips the image seeding
        // below.
        String imgStr = "";
        if (bundle != null) {
            f_id = bundle.getString("f_id");
            edit = bundle.getBoolean("edit", false);
            threadForEdit = (ThreadForEdit) bundle
                    .getSerializable("threadForEdit");
            if (threadForEdit != null) {
                imgStr = threadForEdit.getFt_imgs();
            }
        }
        if (imgStr != null && !"".equals(imgStr)) {
            // Splits a semicolon-separated list. For example, "a/x.jpg;a/y.jpg" gives two entries,
            // the same format handsUp sends back.
            String[] pathes = imgStr.split(";");
            if (pathes != null) {
                for (String string : pathes) {
                        Map<String, String> imageProperty = new HashMap<String, String>();
                        imageProperty.put("path", string);
                        // Marks the image as already on the server, so onClick does not count it
                        // toward uploadSize.
                        imageProperty.put("originalUrl", "1");
                        // Keeps the text from the last slash onward, so "a/x.jpg" gives "/x.jpg".
                        imageProperty.put("imageName", string.substring(string.lastIndexOf("/"))
                        );
                        list.add(imageProperty);
                        showPaths.add(string);
                        // Each existing image goes into all three inherited lists. paths is the
                        // one handsUp joins into the image URL field.
                        paths.add(string);
                }
            }
        }
    }

    protected void initView() {
        super.initView();
        LinearLayout shareClickLayout = (LinearLayout) findViewById(R.id.ll_insert_share);

        shareClickLayout.setVisibility(View.VISIBLE);// 转发

        TextView titleTextView = (TextView) findViewById(R.id.tv_head_text);
        Button btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        if (edit) {
            titleTextView.setText("编辑");
            btn_add.setText("保存");
            // In edit mode the picture area is shown only when seeded images exist. New threads
            // always start with it hidden.
            if (showPaths.size() > 0) {
                picsShowAreaLayout.setVisibility(View.VISIBLE);
            } else {
                picsShowAreaLayout.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setText("发表新帖");
            btn_add.setText("发表");

            picsShowAreaLayout.setVisibility(View.GONE);
        }
        // Refreshes the grid so the images seeded in initData appear.
        appendImagesAdapter.notifyDataSetChanged();

        if (threadForEdit != null) {
            titleEditText
                    .setText(threadForEdit.getFt_title() == null ? "" : threadForEdit.getFt_title());
            contentEditText
                    .setText(threadForEdit.getFt_content() == null ? "" : threadForEdit.getFt_content());
            voicePlayButton.setText(threadForEdit.getFt_voice_length() == null ? ""
                    : threadForEdit.getFt_voice_length());
            // Reuses the stored voice path as path. A non-empty value shows the playback area, and
            // in edit mode it is later sent as uploadedVoiceUrl.
            path = threadForEdit.getFt_voice() == null ? "" : threadForEdit.getFt_voice();
            if (!"".equals(path)) {
                voicePlayAreaLayout.setVisibility(View.VISIBLE);
            } else {
                voicePlayAreaLayout.setVisibility(View.GONE);
            }

            List<ForumThreadAttachment> tempAttachments = threadForEdit.getFt_attachment();
            if (tempAttachments != null) {
                // Copies the attachments into the existing list. A null attachment list leaves it
                // empty and hides the share block.
                attachments.addAll(tempAttachments);
            }
            fillParentAttachContainer(attachments);
        }
    }
    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        NetUtil util = (NetUtil) delegate;
        // Dispatches on the tag set before the request was sent, so each reply reaches the parser
        // for its own request type.
        if (util.getTag() == NetUtil.Net_Tag.Tag_Add_Thread) {
            parseData(result);
            dismissDialog();
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Common_Upload) {
            super.receiveSuccess(delegate, result);
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Save_Thread) {
            parseSaveData(result);
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Detail) {
            super.receiveSuccess(delegate, result);
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String result) {
        NetUtil util = (NetUtil) delegate;
        if (util.getTag() == NetUtil.Net_Tag.Tag_Add_Thread) {
            showToast("发表失败,请重试");
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Save_Thread) {
            dismissDialog();
            showToast("保存失败,请重试");
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Common_Upload) {
            super.receiveFail(delegate, result);
        } else if (util.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Detail) {
            super.receiveFail(delegate, result);
        }
    }

    /**
     * The add reply signals failure with status 0 and puts the message in info. Any other status
     * finishes the activity with result code 1.
     */
    private void parseData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            String info = obj.getString("info");
            if (status == 0) {
                showToast(info);
            } else {
                Intent intent = new Intent(this, GroupThreadDetailActivity.class);
                setResult(1, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseSaveData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            String info = obj.getString("info");
            // A save succeeds only when status is 1, which finishes the activity with RESULT_OK.
            // Any other status shows info and keeps the form open.
            if (status == 1) {
                dismissDialog();
                Intent intent = new Intent(this, GroupThreadDetailActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(info);
            }
            dismissDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillParentAttachContainer(List<ForumThreadAttachment> attachments) {
        LayoutInflater inflater = LayoutInflater.from(GroupAddThreadActivity.this);
        // The share area is visible only when at least one attachment exists.
        if (!attachments.isEmpty()) {
            shareBlockLayout.setVisibility(View.VISIBLE);
        } else {
            shareBlockLayout.setVisibility(View.GONE);
        }
        for (ForumThreadAttachment attachment : attachments) {
            Map<String, String> shareEntity = new HashMap<String, String>();
            shareEntity.put("share_id", attachment.getFta_out_id());
            String shareType = attachment.getFta_type();
            ForumThreadAttachMentContent content = attachment.getFta_content();

            String i_thumbStr = content.getI_thumb() == null ? "" : content.getI_thumb();

            String i_title = content.getI_title() == null ? "" : content.getI_title();

            shareEntity.put("share_type", shareType);
            // The key is a prefix chosen by share type plus fta_id. For example, type "2" with id
            // 7 gives "item7". Any other type leaves the key empty, so those attachments overwrite
            // one another in shareContainer.
            String key = "";
            View view = inflater.inflate(R.layout.inflate_share_block, null);
            ImageView shopImageView = (ImageView) view.findViewById(R.id.iv_shop_icon);
            TextView shopNameTextView = (TextView) view.findViewById(R.id.tv_shop_name);
            Button closeButton = (Button) view.findViewById(R.id.btn_close_shop_block);
            if (shareType.equals("1")) {
                key = "shop" + attachment.getFta_id();
            } else if (shareType.equals("2")) {
                key = "item" + attachment.getFta_id();
            } else if (shareType.equals("3")) {
                key = "commodity" + attachment.getFta_id();
            }
            // The tag lets the shared close listener tell which shareContainer entry its block
            // belongs to.
            closeButton.setTag(key);
            // handsUp serializes shareContainer to JSON as shareObject, so pre-filled shares are
            // submitted again.
            shareContainer.put(key, shareEntity);

            imageLoader.displayImage(i_thumbStr, shopImageView, options);
            shopNameTextView.setText(i_title);
            closeButton.setOnClickListener(onClickListener);
            addShareBlockLayout.addView(view);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        String titleString = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        // Requires a non-empty title, then at least one of text content, a voice path or an image.
        if (!"".equals(titleString) && titleString != null) {
            if ("".equals(content) && path.equals("") && showPaths.isEmpty()) {
                baseAlertDialog(this, "提示", "请填写帖子内容");
            }
            else {
                // 统计尚未上传的图片数量
                for (int i = 0; i < list.size(); i++) {
                    // Only the presence of the key matters: any non-null originalUrl counts as
                    // already uploaded. Entries without the key increase uploadSize.
                    String originalUrl = list.get(i).get("originalUrl") == null ? "0" : "1";
                    if (!originalUrl.equals("1")) {
                        uploadSize++;
                    }
                }
                // Sent only after counting, so the handler sees the final uploadSize.
                myhandler.sendEmptyMessage(2);
            }
        } else {
            baseAlertDialog(this, "提示", "请填写帖子标题");
        }

    }

    @Override
    protected void handsUp() {
        super.handsUp();
        MultipartEntity reqEntity = new MultipartEntity();
        DES des = new DES();
        String f_id_str = des.encrypt(f_id);
        String titleString = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        String voiceLenth = "";
        // In edit mode this starts from the stored length, so an unchanged recording keeps its
        // original value.
        if (threadForEdit != null) {
            voiceLenth = threadForEdit.getFt_voice_length() == null ? ""
                    : threadForEdit.getFt_voice_length();
        }
        if (!"".equals(titleString) && titleString != null) {
            if ("".equals(content) && path.equals("") && showPaths.isEmpty()) {
                baseAlertDialog(this, "提示", "请填写帖子内容");
            } else {
                if (!path.equals("")) {
                    File fileVoice = new File(path);
                    FileBody fo = new FileBody(fileVoice);
                    // New threads always attach the voice file. Edits attach it only when
                    // editVoice is set, and only then recompute the length in whole seconds from
                    // the recording timestamps. For example, 4500 ms gives "4".
                    if (!edit || (edit && editVoice)) {
                        reqEntity.addPart("voice", fo);
                        voiceLenth = new StringBuilder(String.valueOf((int) (endMillis - startMillis)
                                / 1000)).toString();
                    }
                }
                StringBuffer stringBuffer = new StringBuffer();
                int size = paths.size();
                for (int i = 0; i < size; i++) {
                    // Each path gets a trailing semicolon, so paths "a" and "b" become "a;b;".
                    stringBuffer.append(new StringBuilder("" + paths.get(i)).append(";").toString());
                }
                try {
                    // Edit and create use different field names: title/desc versus
                    // ft_title/ft_content, and uploadedImageUrl versus imageurls. Only edit sends
                    // ft_id and the stored voice URL.
                    if (edit) {
                        reqEntity.addPart("ft_id",
                                new StringBody(des.encrypt(threadForEdit.getFt_id()), Charset
                                        .forName("UTF-8")));
                        reqEntity.addPart("f_id", new StringBody(f_id_str, Charset.forName("UTF-8")));
                        reqEntity.addPart("uploadedVoiceUrl", new StringBody(path, Charset
                                .forName("UTF-8")));
                        reqEntity.addPart("ft_voice_length", new StringBody(voiceLenth, Charset
                                .forName("UTF-8")));
                        reqEntity.addPart("title", new StringBody(titleString, Charset
                                .forName("UTF-8")));
                        reqEntity.addPart("desc", new StringBody(content, Charset.forName("UTF-8")));
                        reqEntity.addPart("gqsession",
                                new StringBody(UserUtil.getMySession(this), Charset.forName("UTF-8")));
                        reqEntity.addPart("shareObject", new StringBody(JsonUtil
                                .toJson(shareContainer), Charset.forName("UTF-8")));
                        // In edit mode the image field is left out entirely when no images remain.
                        if (!"".equals(stringBuffer.toString())) {
                            reqEntity.addPart("uploadedImageUrl", new StringBody(stringBuffer
                                    .toString(), Charset.forName("UTF-8")));
                        }
                    } else {
                        reqEntity.addPart("f_id", new StringBody(f_id_str, Charset.forName("UTF-8")));
                        // Create always sends a length computed from the recording timestamps,
                        // whether or not a voice file was attached.
                        reqEntity.addPart("ft_voice_length", new StringBody(""
                                + (endMillis - startMillis) / 1000, Charset.forName("UTF-8")));
                        reqEntity.addPart("ft_title", new StringBody(titleString, Charset
                                .forName("UTF-8")));
                        reqEntity.addPart("ft_content", new StringBody(content, Charset
                                .forName("UTF-8")));
                        reqEntity.addPart("gqsession",
                                new StringBody(UserUtil.getMySession(this), Charset.forName("UTF-8")));
                        reqEntity.addPart("imageurls", UploadUtil.getStringBody(stringBuffer
                                .toString()));
                        reqEntity.addPart("shareObject", UploadUtil.getStringBody(JsonUtil
                                .toJson(shareContainer)));
                    }

                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is only logged. The request below is still sent with the
                    // parts added so far.
                    e.printStackTrace();
                }
                NetUtil util = new NetUtil(this);
                util.setDelegate(this);
                // The tag must match the branch that receiveSuccess and receiveFail check, so save
                // replies go to parseSaveData and add replies go to parseData.
                if (edit) {
                    util.setTag(NetUtil.Net_Tag.Tag_Save_Thread);
                    util.saveThread(reqEntity);
                } else {
                    util.setTag(NetUtil.Net_Tag.Tag_Add_Thread);
                    util.addThread(reqEntity);
                }
            }
        } else {
            baseAlertDialog(this, "提示", "请填写帖子标题");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
