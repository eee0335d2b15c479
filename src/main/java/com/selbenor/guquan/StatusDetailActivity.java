/*
 * Shows one status post with its comments as a paged, pull-to-refresh list below it. onCreate
 * reads the status from the intent extras and asks for the poster's user info. It builds the
 * header straight away when the status carries a type, or otherwise after a status-detail request
 * returns. It then loads comment page 1. Every network reply comes back through receiveSuccess or
 * receiveFail and is routed by the NetUtil tag. The fields page, totalCount and isLoading are
 * shared by the scroll listener, pull-to-refresh and the comment-screen result, and together they
 * keep comment loads one at a time and in order.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.StatusCommentSetter;
import com.selbenor.guquan.appUtil.StatusSetter;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Status;
import com.selbenor.guquan.bean.StatusComment;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetailActivity extends BaseActivity implements NetReceiveDelegate {
    /**
     * Comes from the "status" extra; parseStatusDetail replaces it with the full server copy when
     * the extra lacked a type.
     */
    private Status status ;
    /**
     * Empty when the launching intent had no "qp_id" extra; a non-empty value makes onCreate mark
     * that mention as read.
     */
    private String qp_id ;
    /**
     * Taken from the status in initData; sent with every comment request and handed to the comment
     * and share screens.
     */
    private String qs_id ;
    private StatusSetter statusSetter ;
    private StatusCommentSetter statusCommentSetter ;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private List<StatusComment> list ;
    private StatusCommentAdapter statusCommentAdapter ;
    /**
     * Total comment count from the last successful comment reply; the scroll listener compares it
     * against loaded pages.
     */
    private int totalCount = 0 ;
    /**
     * One-based page number sent as "p"; raised before a scroll load and lowered again if that
     * load fails.
     */
    private int page = 1 ;
    private User user ;
    /**
     * True while a comment request is in flight.
     */
    private boolean isLoading = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        // Must run before initView, which reads status and attaches the adapter created here.
        initData();
        initView();
        showPrgressDialog(this , "正在加载，请稍候") ;
        getData();
        // Sends the mention-read request only when a qp_id was passed in.
        if(!"".equals(qp_id))
        setMentionRead();
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_to_comment:
                    // "0" as the quote id comments on the status itself, whereas a row's reply
                    // button passes that comment's qsc_id.
                    toRepeat("0");
                    break;
                case R.id.to_chat_button:
                    Intent intent = new Intent(StatusDetailActivity.this , ChatActivity.class) ;
                    // user stays null until the user-info reply has been parsed, so an early tap
                    // opens nothing.
                    if(user != null){
                        intent.putExtra("user" , user) ;
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_status_share:
                    Intent transPort = new Intent(StatusDetailActivity.this, AddStatusActivity.class);
                    transPort.putExtra("qs_id", qs_id);
                    // Request code 101: onActivityResult closes this screen when the share screen
                    // returns RESULT_OK.
                    startActivityForResult(transPort, 101);
                    break;
            }
        }
    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Page size the server is assumed to use; a further page exists only while totalCount
        // exceeds page * pageSize.
        private int pageSize = 20 ;
        private int scrollState ;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Stored so that onScroll only pages in while the user is touch-scrolling or flinging,
            // not during layout passes.
            this.scrollState = scrollState ;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState ==
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                // Triggers once the last visible row reaches the final two items. Example: with
                // totalCount 45, page 1 loads page 2 (45 > 20) and page 2 loads page 3 (45 > 40),
                // but at page 3 the check 45 > 60 fails and paging stops.
                if(!isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 2
                        && totalCount > page * pageSize){
                    page++ ;
                    getData();
                }
            }
        }
    };
    private void initView(){
        imageLoaderOption(R.drawable.mine_user_avatar_default , -1);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_status_comment_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running, page is left alone and the getData call below does
                // nothing; the running load's reply ends the refresh spinner.
                if(!isLoading) {
                    page = 1 ;
                }
                getData();
            }
        });
        listView = pullToRefreshListView.getRefreshableView() ;
        listView.setOnScrollListener(onScrollListener);
        LayoutInflater layoutInflater = LayoutInflater.from(this) ;
        Button btnBackButton = (Button) findViewById(R.id.btn_back);
        btnBackButton.setOnClickListener(onClickListener);
        Button quoteDetaiButton = (Button) findViewById(R.id.btn_status_share) ;
        quoteDetaiButton.setOnClickListener(onClickListener);
        Button commentButton = (Button) findViewById(R.id.btn_to_comment) ;
        commentButton.setOnClickListener(onClickListener);
        Button tochatButton = (Button) findViewById(R.id.to_chat_button) ;
        tochatButton.setOnClickListener(onClickListener);
        // A status without qs_type is treated as incomplete: the header waits for the
        // status-detail reply. Otherwise both headers are added at once, before setAdapter, as
        // older ListView versions require.
        if( status.getQs_type() == null){
            NetUtil netUtil = new NetUtil(this) ;
            netUtil.setTag(NetUtil.Net_Tag.Tag_Status_Detail);
            netUtil.setDelegate(this);
            Map<String, String> params = new HashMap<String, String>() ;
            params.put("gqsession" , URLEncoder.encode(UserUtil.getMySession(this)));
            params.put("qs_id" , status.getQs_id()) ;
            netUtil.getStatusDetail(params);
        }else{
            View converView = setHeaderView(status) ;
            listView.addHeaderView(converView);
            View commentTipAreaView = layoutInflater.inflate(R.layout.inflate_status_detail_commment_area , null);
            listView.addHeaderView(commentTipAreaView);
            listView.setAdapter(statusCommentAdapter);
        }
    }
    private void initData(){
        Intent intent = getIntent() ;
        Bundle bundle = intent.getExtras() ;
        if(bundle != null){
            status = (Status) bundle.getSerializable("status");
            qs_id = status.getQs_id() ;
            // Normalised to "" so that the equals check in onCreate needs no null test.
            qp_id = bundle.getString("qp_id") == null ? "" : bundle.getString("qp_id");
            NetUtil netUtil = new NetUtil(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Simple_User_Info);
            netUtil.setDelegate(this);
            Map<String, String> params = new HashMap<String, String>();
            // The reply fills user, which the chat button needs.
            params.put("u_id", status.getU_id());
            netUtil.userDetail(params);
        }
        statusSetter = new StatusSetter(this) ;
        statusCommentSetter = new StatusCommentSetter(this) ;
        list = new ArrayList<StatusComment>() ;
        // The adapter holds this same list instance, so parseComment only has to modify list and
        // then call notifyDataSetChanged.
        statusCommentAdapter = new StatusCommentAdapter(list) ;
    }
    /**
     * isLoading blocks overlapping comment requests. It is cleared in parseComment, including
     * when parseComment throws a JSONException, and in receiveFail.
     */
    private void getData(){
        if(!isLoading)
        {
            isLoading = true ;
            NetUtil netUtil = new NetUtil(this);
            netUtil.setDelegate(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Status_Comment);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
            params.put("qs_id", qs_id);
            // page is read at send time, so a scroll load requests the already incremented page.
            params.put("p", String.valueOf(page));
            netUtil.getStatusComment(params);
        }
    }
    private View setHeaderView(Status status){
        View converView = null ;
        LayoutInflater layoutInflater = LayoutInflater.from(this) ;
        // Type "1", "2" or "3" picks the layout and the matching StatusSetter method; any other
        // value returns null.
        if("1".equals(status.getQs_type())){
             converView = layoutInflater.inflate(R.layout.item_status_text, null);
            statusSetter.setStatusText(converView , status);
        }else if("2".equals(status.getQs_type())){
            converView = layoutInflater.inflate(R.layout.item_status_item, null);
            statusSetter.setStatusItem(converView , status);
        }else if("3".equals(status.getQs_type())){
            converView = layoutInflater.inflate(R.layout.item_status_attention, null);
            statusSetter.setStatusAttention(converView , status);
        }
        return converView ;
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        // The delegate is the NetUtil that made the request; mention-read replies match no branch
        // and are ignored.
        NetUtil netUtil = (NetUtil) delegate ;
        if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Status_Comment){
            parseComment(result);
        }else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Simple_User_Info){
            parseUserInfo(result);
        }else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Status_Detail){
            parseStatusDetail(result);
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String message) {
        dismissDialog();
        // Undoing the increment made by the scroll listener lets the next scroll retry the same
        // page, e.g. a failed page 3 sets page back to 2.
        if(((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Status_Comment){
            pullToRefreshListView.onRefreshComplete();
            if(page > 1)
                page-- ;
        }
        // Cleared for every failed request, not only comment loads.
        isLoading = false ;
    }
    /**********
     * 设置被@的信息
     * ********************************************/
    private void setMentionRead() {
        // Fire-and-forget: receiveSuccess has no branch for this tag, so the reply is discarded.
        NetUtil netUtil = new NetUtil(this);
        netUtil.setDelegate(this);
        netUtil.setTag(NetUtil.Net_Tag.Tag_Set_Mention_Read);
        Map<String, String> params = new HashMap<String, String>();
        params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
        params.put("qp_id",  qp_id);
        netUtil.setMentionRead(params);
    }
    private void parseStatusDetail(String result){
        try {
            JSONObject jsonObject = new JSONObject(result) ;
            int returnstatus = jsonObject.getInt("status");
            // "data" is read before the status check, so a reply without it ends up in the
            // JSONException branch and no header is built.
            String statusDetail = jsonObject.getJSONObject("data").getString("statusDetail") ;
            if(returnstatus == 1){
                Type type = new TypeToken<Status>(){}.getType() ;
                status = (Status) JsonUtil.json2Any(statusDetail, type) ;
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View converView = setHeaderView(status) ;
                // The status-detail reply also attaches the adapter, because initView skipped that
                // step on this path.
                listView.addHeaderView(converView);
                View commentTipAreaView = layoutInflater.inflate(R.layout.inflate_status_detail_commment_area , null);
                listView.addHeaderView(commentTipAreaView);
                listView.setAdapter(statusCommentAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void parseUserInfo(String result){
        try {
            // The whole "data" object is mapped onto User.
            String userInfo = new JSONObject(result).getJSONObject("data").toString() ;
            Type type = new TypeToken<User>(){}.getType() ;
            user = (User) JsonUtil.json2Any(userInfo, type) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void parseComment(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status") ;
            String info = jsonObject.getString("info") ;
            if(status == 1){
                String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount") ;
                // Refreshed on each successful page, so later paging decisions use the latest
                // server count.
                totalCount = Integer.parseInt(totalCountStr) ;
                String commentListStr = jsonObject.getJSONObject("data").getString("commentlist") ;
                Type type = new TypeToken<List<StatusComment>>(){}.getType() ;
                ArrayList<StatusComment> tempList = (ArrayList<StatusComment>) JsonUtil.json2Any(commentListStr , type) ;
                // Page 1, from the first load, pull-to-refresh or a new comment, replaces the
                // list; later pages are appended.
                if(page == 1)
                    list.clear();
                if(tempList != null){
                    list.addAll(tempList);
                }
                // Each of the three exits dismisses the initial progress dialog, stops the refresh
                // spinner and clears isLoading.
                dismissDialog();
                pullToRefreshListView.onRefreshComplete();
                isLoading = false ;
                statusCommentAdapter.notifyDataSetChanged();
            }else{
                dismissDialog();
                pullToRefreshListView.onRefreshComplete();
                isLoading = false ;
                showToast(info);
            }
        } catch (JSONException e) {
            dismissDialog();
            pullToRefreshListView.onRefreshComplete();
            isLoading = false ;
            e.printStackTrace();
        }
    }
    /**
     * Shows one row per loaded comment, reading from the activity's list through the reference it
     * was given.
     */
    private class StatusCommentAdapter extends BaseAdapter{
        private List<StatusComment> list ;
        private LayoutInflater layoutInflater ;
        public StatusCommentAdapter(List<StatusComment> list){
            this.list = list ;
            layoutInflater = LayoutInflater.from(StatusDetailActivity.this);
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the reply listener bound below always
            // belongs to this position's comment.
            convertView = layoutInflater.inflate(R.layout.item_status_comment, null);
            final StatusComment statusComment = (StatusComment) getItem(position) ;
            statusCommentSetter.setStatusText(convertView , statusComment , position);
            Button toRepeatButton = (Button) convertView.findViewById(R.id.btn_repeat) ;
            toRepeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回复这一楼：引用它
                    toRepeat(statusComment.getQsc_id());
                }
            });
            return convertView;
        }
    }
    /**
     * Request code 100: a RESULT_OK from the comment screen reloads the comments in
     * onActivityResult.
     */
    private void toRepeat(String quoteId){
        Intent intent = new Intent(this, AddStatusCommentActivity.class) ;
        intent.putExtra("quote_id", quoteId);
        intent.putExtra("qs_id", qs_id);
        startActivityForResult(intent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100){
            if(resultCode == RESULT_OK){
                // Reloads from page 1, so the list is replaced with the first page.
                if(!isLoading)
                    page = 1 ;
                // If a load is already running, this call is ignored and the running load's result
                // stands.
                getData();
            }
        }else if(requestCode == 101){
            // The share screen reported success, so this screen closes as well.
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }
}
