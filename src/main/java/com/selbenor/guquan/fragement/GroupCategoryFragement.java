/*
 * Shows a paged, pull-to-refresh list of groups. If the fc_id argument is "-1" it lists the groups
 * the user has joined; otherwise it lists the groups in that category. getData sends one request
 * per page through NetUtil, with this fragment as the delegate and a tag set on the request, and
 * receiveSuccess and receiveFail use that tag to choose a parser. The parsers fill the shared
 * groups list, which the adapter also holds, and then notify the adapter. page, totalCount and
 * isLoading are shared by pull-to-refresh, scroll-to-load and the parsers: page 1 replaces the
 * list and later pages append to it. In category mode each row has a care button that sends a
 * leave request, sends a join request, or first opens a reason dialog, and currentPosition carries
 * the clicked row to the reply handlers.
 */
package com.selbenor.guquan.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.GroupDetailActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.Group;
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

public class GroupCategoryFragement extends BaseFragement implements NetReceiveDelegate{

    /**
     * One-based page number sent as "p". onScroll assumes 20 items per page when it compares this
     * with totalCount.
     */
    private int page = 1;              //请求的第几页
    /**
     * Taken from data.totalCount of the last successful list reply. onScroll requests another page
     * only while totalCount > page*20.
     */
    private int totalCount = 0;        //数据个数
    /**
     * The same list object is passed to the adapter in initData, so it is changed in place and
     * then followed by notifyDataSetChanged.
     */
    private ArrayList<Group> groups;
    /**
     * Guards getData so only one list request is in flight. It is cleared after a category list
     * reply or a failed list request, but a joined-list reply with a status other than 1 leaves it true.
     */
    private boolean isLoading = false;

    private PullToRefreshListView pullToRefreshListView;

    private UserForumListAdapter userForumListAdapter;
    private View view;                                   //该类中需要使用的view

    /**
     * Category id read from the arguments, where "-1" selects joined-groups mode. getData and the
     * adapter call equals on it, so the arguments must supply it.
     */
    private String fc_id;

    private RelativeLayout joinAlert;                       //申请加入圈子的弹出框
    private EditText joinReason;                            //申请加入圈子原因
    /**
     * f_verify of the group last clicked for joining. It is read again in parseJoinForumData to
     * decide between joined state "2" and "1".
     */
    private String verifyInfo;                              //该圈子是否需要填写验证信息
    /**
     * Index into groups of the last clicked care button. The reply handlers and the ensure button
     * use it, so a reload in between makes it point into the new contents.
     */
    private int currentPosition;                            //点击view的位置

    /**
     * The bundle is expected to carry "fc_id", which onCreate reads.
     */
    public static GroupCategoryFragement newInstance(Bundle bundle){
        GroupCategoryFragement fragement = new GroupCategoryFragement();
        fragement.setArguments(bundle);
        return fragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            fc_id = bundle.getString("fc_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_group_category, container, false);

        // initData must run first, because initView attaches the adapter that initData creates.
        // getData then loads the page, which is 1 on first creation.
        initData();
        initView();

        getData();

        return view;
    }

    /**
     * 根据不同类型的fc_id来选择访问不同的接口
     */
    public void getData(){
        // While a request is in flight, the call does nothing, so refresh and scroll cannot start
        // a second list request.
        if (!isLoading){
            isLoading = true;
            Map<String,String> params = new HashMap<String, String>();
            // page is read at call time, so callers set or increment it before calling.
            params.put("p",String.valueOf(page));
            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
            NetUtil netUtil = new NetUtil(getActivity());
            // The tag set here is what receiveSuccess and receiveFail use to route the reply.
            if (!fc_id.equals("-1")){
                netUtil.setTag(NetUtil.Net_Tag.Tag_Group);
                netUtil.setDelegate(this);
                params.put("fc_id",fc_id);
                netUtil.groupList(params);
            }else {
                netUtil.setDelegate(this);
                netUtil.setTag(NetUtil.Net_Tag.Tag_Joined_Forum_List);
                netUtil.joinedForumList(params);
            }
        }
    }

    private void initData(){
        groups = new ArrayList<Group>();
        userForumListAdapter = new UserForumListAdapter(getActivity(),groups);
    }

    private void initView(){
        imageLoaderOption(R.drawable.tem_imges_default,2);
        joinAlert = (RelativeLayout) view.findViewById(R.id.rl_alert_join_forum);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.prl_forum);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset only when idle. During a load, getData returns without doing
                // anything anyway, so the refresh is just absorbed.
                if (!isLoading) {
                    page = 1;
                }
                getData();
            }
        });
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(userForumListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);

        Button buttonJoinCancel = (Button) view.findViewById(R.id.btn_join_forum_cancel);
        Button buttonJosinEnsure = (Button) view.findViewById(R.id.btn_join_forum_ensure);
        buttonJoinCancel.setOnClickListener(onClickListener);
        buttonJosinEnsure.setOnClickListener(onClickListener);

        joinReason = (EditText) view.findViewById(R.id.et_join_reason);

        // 加入圈子原因用户填写申请原因编辑框
        LinearLayout wrapJoinReson = (LinearLayout) view.findViewById(R.id.ll_wrap_josin_reson);
        // No case in onClickListener matches this wrapper's id, so its clicks do nothing.
        wrapJoinReson.setOnClickListener(onClickListener);
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netReceive, String json) {
        // Every request in this fragment is a NetUtil, so the cast holds for replies it started.
        NetUtil netUtil = (NetUtil)netReceive;
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Group){
            parseData(json);
        }else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Join_Forum){
            parseJoinForumData(json);
        }else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Joined_Forum){
            parseDeleJoinForumData(json);
        }else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Joined_Forum_List){
            parseUserJoinedGroup(json);
        }
    }

    /**
     * 解析用户加入的圈子列表json
     * @param json
     */
    private void parseUserJoinedGroup(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            // Only status 1 carries data.forums and data.totalCount. Otherwise info is shown as a
            // toast.
            if (status == 1) {
                Type type = new TypeToken<List<Group>>() {}.getType();
                String data = jsonObject.getJSONObject("data").getString("forums");
                String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
                // totalCount arrives as a string and is parsed. For example, "45" allows pages 1
                // to 3 to be loaded.
                totalCount = Integer.parseInt(totalCountStr);
                ArrayList<Group> group = (ArrayList<Group>) JsonUtil.json2Any(data, type);
                // Page 1 replaces the list, as after a refresh. Later pages append, so page 2 adds
                // its items after the first 20.
                if (page == 1){
                    groups.clear();
                }
                // A null result from json2Any appends nothing, but the adapter is still notified.
                if (group != null){
                    groups.addAll(group);
                }
                pullToRefreshListView.onRefreshComplete();
                dismissDialog();
                userForumListAdapter.notifyDataSetChanged();
                isLoading = false;
            }else {
                showToast(info);
                dismissDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate netReceive, String errorJson) {
        NetUtil netUtil = (NetUtil)netReceive;
        // Only the two list tags reset loading and stop the refresh spinner. Failed join or leave
        // requests are not reported here.
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Group || netUtil.getTag() == NetUtil.Net_Tag.Tag_Joined_Forum_List){
            isLoading = false;
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Parses a category page the same way as parseUserJoinedGroup. On a non-1 status it also
     * clears isLoading and completes the refresh, so the user can retry.
     */
    private void parseData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            if (status == 1) {
                String data = jsonObject.getJSONObject("data").getString("forums");
                String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
                totalCount = Integer.parseInt(totalCountStr);
                Type type = new TypeToken<List<Group>>() {}.getType();
                ArrayList<Group> group = (ArrayList<Group>) JsonUtil.json2Any(data, type);
                if (page == 1){
                    groups.clear();
                }
                if (group != null){
                    groups.addAll(group);
                }
                isLoading = false;
                userForumListAdapter.notifyDataSetChanged();
                dismissDialog();
                pullToRefreshListView.onRefreshComplete();
            }else {
                showToast(info);
                isLoading = false;
                pullToRefreshListView.onRefreshComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析加入论坛返回的json数据
     * @param json
     */
    private void parseJoinForumData(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            // On success only the clicked row's joined state changes locally; the list is not
            // reloaded.
            if (status == 1){
                // verifyInfo was set when the care button was clicked. "1" gives state "2", which
                // setCareButtonState draws with the verify icon. Any other value gives state "1",
                // drawn as selected.
                if (verifyInfo.equals("1")){
                    groups.get(currentPosition).setF_joined("2");
                }else{
                    groups.get(currentPosition).setF_joined("1");
                }
                userForumListAdapter.notifyDataSetChanged();
            }else {
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析删除加入的圈子返回的json数据
     * @param json
     */
    private void parseDeleJoinForumData(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            if (status == 1){
                // "0" makes setCareButtonState draw the button unselected.
                groups.get(currentPosition).setF_joined("0");
                userForumListAdapter.notifyDataSetChanged();
            }else {
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the next page while the user is scrolling near the end. For example, with 20 items,
     * firstVisibleItem 15 and 5 visible, 20 > 18 holds. With totalCount 45 and page 2, 45 > 40
     * holds, so page 3 is requested. At page 3, 45 > 60 fails and loading stops.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Last reported scroll state. onScroll also fires from layout changes while idle, and this
        // check keeps those calls from loading a page.
        int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, final int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if ((this.scrollState == SCROLL_STATE_FLING || this.scrollState == SCROLL_STATE_TOUCH_SCROLL) &&
                    !isLoading && (firstVisibleItem + visibleItemCount) > (totalItemCount - 2) &&
                    totalCount > (page*20)) {
                // page is incremented before getData because getData reads it.
                page++;
                getData();
            }
        }
    };

    /*
    * 关注按钮的点击时间
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.btn_care:     //用户关注圈子或取消关注圈子的按钮

                    // An empty session is treated as not logged in, and the login prompt is shown
                    // instead.
                    if ("".equals(UserUtil.getMySession(getActivity()))) {
                        toLoginAlert(getActivity());
                        return;
                    }

                    // The row position was stored as the tag in getView.
                    int position = (Integer)v.getTag();
                    currentPosition = position;
                    Group group = groups.get(position);
                    // Only "1" leads to a leave request. "0", "2" and any other value take the
                    // join path.
                    if (group.getF_joined().equals("1")){
                        NetUtil netUtil = new NetUtil(getActivity());
                        netUtil.setDelegate(GroupCategoryFragement.this);
                        netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Joined_Forum);
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
                        Map<String,String> json = new HashMap<String, String>();
                        json.put("f_ids",group.getF_id());
                        // f_ids is sent as a URL-encoded JSON object with the single key f_ids.
                        params.put("f_ids",URLEncoder.encode(JsonUtil.toJson(json)));
                        netUtil.deleteJoinedForum(params);
                    }else {
                        verifyInfo = group.getF_verify();           //该圈子是否需要填写验证信息
                        String f_id = group.getF_id();              //该圈子的论坛id

                        // 如果verifyInfo的值等于1，则先让用户填写验证消息之后才加入该圈子
                        if (verifyInfo.equals("1")){
                            Animation animation = new AlphaAnimation(0f,1f);
                            animation.setDuration(500);
                            animation.setFillAfter(false);
                            joinReason.setText("");
                            joinAlert.startAnimation(animation);
                            joinAlert.setVisibility(View.VISIBLE);
                        }else {
                            NetUtil netUtil = new NetUtil(getActivity());
                            netUtil.setDelegate(GroupCategoryFragement.this);
                            netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
                            Map<String,String> params = new HashMap<String, String>();
                            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
                            params.put("f_id", f_id);
                            netUtil.joinForum(params);
                        }
                    }
                    break;
                case R.id.btn_join_forum_cancel:    //取消加入圈子的按钮
                    joinAlert.setVisibility(View.GONE);
                    break;
                // Joins the group at currentPosition with the typed reason as "content". The
                // dialog is hidden at once, without waiting for the reply.
                case R.id.btn_join_forum_ensure:   //加入圈子的按钮
                    NetUtil netUtil = new NetUtil(getActivity());
                    netUtil.setDelegate(GroupCategoryFragement.this);
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
                    String session = UserUtil.getMySession(getActivity());
                    String s = "";
                    if (joinReason.getText().toString() == null){

                    }else {
                        s = joinReason.getText().toString();
                    }
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("gqsession", URLEncoder.encode(session));
                    params.put("f_id",groups.get(currentPosition).getF_id());
                    params.put("content",s);
                    netUtil.joinForum(params);
                    joinAlert.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With an empty joined list, getCount reports one placeholder row. This check keeps a
            // click on that row from indexing into groups.
            if (position < groups.size()){
            Group group = groups.get(position);
            Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
            intent.putExtra("group",group);
            startActivity(intent);
            }
        }
    };

    /**
     * 根据string值，来设定关注按钮的显示
     * @param button
     * @param flag
     */
    private void setCareButtonState(Button button,String flag){
        if (flag.equals("1")){
            button.setSelected(true);
        }else if (flag.equals("2")) {
            button.setBackgroundResource(R.drawable.forum_verify_icon);
        }else {
            button.setSelected(false);
        }
    }

    private class UserForumListAdapter extends ArrayAdapter<Group>{

        private LayoutInflater inflater;
        /**
         * This is the fragment's groups list, passed in from initData.
         */
        private List<Group> list;

        public UserForumListAdapter(Context context,List<Group> list){
            super(context,0,list);
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // An empty list gives one placeholder row in joined mode ("-1") and no rows in a
            // category.
            return list.isEmpty()?(fc_id.equals("-1")?1:0):list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView1;
            // The placeholder layout shows a tip that the user has joined no groups.
            if (list.isEmpty() && fc_id.equals("-1")){
                convertView1 = inflater.inflate(R.layout.inflate_mine_friend_list_empty,null);
                ImageView tipImageView = (ImageView) convertView1.findViewById(R.id.iv_tip_image);
                tipImageView.setImageResource(R.drawable.forum_user_join_group_icon);
                TextView tipTextView = (TextView) convertView1.findViewById(R.id.tv_mine_friend_empty_tip);
                tipTextView.setText("你还没加入任何圈子");
            }else {
                // convertView is not reused: every call inflates a new row.
                convertView1 = inflater.inflate(R.layout.item_forum, null);
                ImageView forumImage = (ImageView) convertView1.findViewById(R.id.iv_forum);
                TextView forumName = (TextView) convertView1.findViewById(R.id.tv_forum_name);
                TextView userCount = (TextView) convertView1.findViewById(R.id.tv_userCount);
                TextView articleCount = (TextView) convertView1.findViewById(R.id.tv_articleCount);
                TextView forumDesc = (TextView) convertView1.findViewById(R.id.tv_forum_desc);
                Button buttonCare = (Button) convertView1.findViewById(R.id.btn_care);
                // The care button is hidden in joined mode, so joining and leaving happen only
                // from category lists.
                if (fc_id.equals("-1")){
                    buttonCare.setVisibility(View.GONE);
                }else {
                    buttonCare.setVisibility(View.VISIBLE);
                    buttonCare.setOnClickListener(onClickListener);
                }

                Group group = list.get(position);
                String forumImageUri = group.getF_pic()==null?"":group.getF_pic();
                String title = group.getF_title()==null?"":group.getF_title();
                String userCountStr = group.getF_user_join_count()==null?"":group.getF_user_join_count();
                String articleCountStr = group.getF_thread_count()==null?"":group.getF_thread_count();
                String forumDescStr = group.getF_subtopic()==null?"":group.getF_subtopic();
                // A null joined value is treated as "0", not joined.
                String s = group.getF_joined()==null?"0":group.getF_joined();            // 判断用户是否加入了该圈子

                // The position tag is read back in onClickListener to find the group.
                buttonCare.setTag(position);
                setCareButtonState(buttonCare,s);
                imageLoader.displayImage(forumImageUri, forumImage, options);
                forumName.setText(title);
                userCount.setText(userCountStr);
                articleCount.setText(articleCountStr);
                forumDesc.setText(forumDescStr);
            }
            return convertView1;
        }
    }




}
