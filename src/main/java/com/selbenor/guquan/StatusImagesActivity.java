/*
 * Shows a status's images in the pager inherited from BaseImagesActivity, reduced to a viewer with
 * cancel and save. initView hides the comment text and button, relabels the back button and wires
 * it and the favorite button to one listener. The favorite button saves the image on the current
 * pager page through AppUtil.loadImageFromUrl. isSaving keeps saves to one at a time until the
 * save callback clears it.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.base.BaseImagesActivity;

public class StatusImagesActivity extends BaseImagesActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first, so initView below can build on the data the base class prepared.
        initData();
        initView();
    }
    /**
     * Set when a save starts and cleared only by the ConnnectRsult callback; further taps are
     * ignored while it is true.
     */
    private boolean isSaving = false ;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_back_to_detail:
                    finish();
                    break;
                case R.id.btn_favorite:
                    int position = viewPager.getCurrentItem();
                    // Guards against a pager position beyond the URL list.
                    if(position < imagesUrlArrayList.size()){
                        String urlStr = (String) imagesUrlArrayList.get(position) ;
                        try {
                            if(!isSaving){
                                isSaving = true ;
                                showToast("正在保存");
                                // The callback's only job is to reopen saving once
                                // loadImageFromUrl reports back.
                                AppUtil.ConnnectRsult connnectRsult = new AppUtil().new ConnnectRsult(){
                                    @Override
                                    public void getResult() {
                                        isSaving = false ;
                                    }
                                };
                                if(urlStr != null && !"".equals(urlStr)){
                                    AppUtil.loadImageFromUrl(urlStr, StatusImagesActivity.this ,
                                            connnectRsult) ;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    @Override
    protected void initView(){
        // The base class sets up its views first; this override then hides the comment controls
        // and replaces the click handlers.
        super.initView();
        TextView textView = (TextView) findViewById(R.id.tv_comment);
        textView.setVisibility(View.GONE);
        Button commentButton = (Button) findViewById(R.id.btn_to_comment);
        commentButton.setVisibility(View.GONE);
        Button canceButton = (Button) findViewById(R.id.btn_back_to_detail);
        canceButton.setText("取消");
        canceButton.setOnClickListener(onClickListener);
        favoriteButton.setOnClickListener(onClickListener);
    }
}
