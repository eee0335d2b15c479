/*
 * Shows one group's thread list under a header with the group's cover, title, moderator badge and
 * join state, and lets the user page, sort, join or leave the group, invite others and start a new
 * thread. onCreate reads the Group extra, wires the views and calls getData, which sends a NetUtil
 * request whose reply returns through receiveSuccess or receiveFail; those callbacks switch on the
 * request tag and hand the body to a parse method. The state they share is the thread list, the
 * page counter, the sort type, the isLoading flag and f_joined; each parse method updates it and
 * then notifies the adapter, whose getView rebuilds the header from f_joined on every call.
 * Scrolling near the end, pulling to refresh, picking a sort and coming back from the login or
 * add-thread screen all lead to getData.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.bean.ThreadInGroup;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StringUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the NetReceiveDelegate for every request it starts, so all replies arrive in
 * receiveSuccess or receiveFail and are told apart only by the NetUtil tag.
 */
public class GroupDetailActivity extends BaseActivity implements NetReceiveDelegate {

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private PostInGroupAdapter postInGroupAdapter;
    private Button btnAlertSort;

    /**
     * Backing list for the adapter; initView passes this same instance to PostInGroupAdapter, so
     * clearing or adding here changes what the list shows once notifyDataSetChanged runs.
     */
    private List<ThreadInGroup> threadInGroupsList;
    private RelativeLayout joinAlert;
    /**
     * Comes from the "group" extra; its f_id is sent with every request, and its f_joined field is
     * written back after a join or leave so that later list replies reuse it.
     */
    private Group group;
    /**
     * Looked up only when the join button is tapped on a group that needs verification; the ensure
     * button then reads its text.
     */
    private EditText joinReason;
    private Button btnLastestPublish;
    private Button btnLastestReply;
    private Button btnGoodThread;
    private LinearLayout sortLayout;
    /**
     * Sent as the "sort" parameter; 1001, 1002 and 1003 match the three sort buttons and the
     * labels set in setSortButtonState.
     */
    private int sortType = 1001;
    /**
     * 1-based page number; reset to 1 for a fresh load and advanced by the scroll listener.
     */
    private int page = 1;
    /**
     * Total thread count reported by the server, compared with page * pageNum to decide whether
     * another page exists.
     */
    private int totalCount = 0;
    /**
     * Page size used only in that comparison; it is not sent to the server.
     */
    private int pageNum = 20;
    /**
     * Lets only one list request run at a time; set in getData and cleared by parseThread or
     * receiveFail.
     */
    private boolean isLoading = false;
    /**
     * Join state that drives the header button, with the values listed in the btn_join case.
     */
    private int f_joined = 0;
    private UMFactoryUtil umFactoryUtil;
    private UMSocialService shareController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        // initData must run first, because initView hands threadInGroupsList to the adapter and
        // getData reads group.getF_id().
        initData();
        initView();
        // The progress dialog stays up until parseThread or receiveFail calls dismissDialog.
        showPrgressDialog(this, "正在加载");
        getData();
    }

    private void initData() {
        threadInGroupsList = new ArrayList<ThreadInGroup>();
        // Callers must put a Group under the "group" extra, since getData and the click handlers
        // call its getters directly.
        group = (Group) getIntent().getSerializableExtra("group");
    }

    private void initView() {
        imageLoaderOption(R.drawable.tem_imges_default, 0);
        joinAlert = (RelativeLayout) findViewById(R.id.rl_alert_join_forum);
        sortLayout = (LinearLayout) findViewById(R.id.ll_thread_sort);
        // Tapping the sort panel's own background hides it again (ll_thread_sort case).
        sortLayout.setOnClickListener(onClickListener);


        btnAlertSort = (Button) findViewById(R.id.btn_alert_sort);
        btnAlertSort.setOnClickListener(onClickListener);


        Button alertJoinButton = (Button) findViewById(R.id.btn_join_forum_ensure);
        alertJoinButton.setOnClickListener(onClickListener);

        Button cancelJoinButton = (Button) findViewById(R.id.btn_join_forum_cancel);
        cancelJoinButton.setOnClickListener(onClickListener);
        btnLastestPublish = (Button) findViewById(R.id.btn_lastest_publish);
        btnLastestPublish.setOnClickListener(onClickListener);

        btnLastestReply = (Button) findViewById(R.id.btn_lastest_reply);
        btnLastestReply.setOnClickListener(onClickListener);

        btnGoodThread = (Button) findViewById(R.id.btn_good);
        btnGoodThread.setOnClickListener(onClickListener);

        // Must come after all three sort buttons and btnAlertSort are found, because it touches
        // each of them; at this point it marks the default sort 1001 as selected.
        setSortButtonState();

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.iv_forum_post_list);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);

        Button btnAddThread = (Button) findViewById(R.id.btn_add_thread);
        // The add-thread button's text colour comes from a colour-state-list XML; if parsing fails
        // the error is only logged and the button keeps its default colour.
        XmlResourceParser xrp = getResources().getXml(R.drawable.color_title_layout_button);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            btnAddThread.setTextColor(csl);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        btnAddThread.setOnClickListener(onClickListener);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load keeps the current page, and getData then ignores
                // the call because isLoading is still true.
                if (!isLoading) {
                    page = 1;
                }
                getData();
            }
        });


        // The adapter and listeners attach to the inner ListView held by the pull-to-refresh
        // wrapper.
        listView = pullToRefreshListView.getRefreshableView();
        postInGroupAdapter = new PostInGroupAdapter(threadInGroupsList);
        listView.setAdapter(postInGroupAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(onItemClickListener);
    }


    /**
     * Sends one page request built from page, the group id and sortType, tagged
     * Tag_Group_Thread_List; it does nothing while isLoading is true, so a page or sort change
     * made meanwhile is only picked up by a later call.
     */
    private void getData() {
        if (!isLoading) {
            isLoading = true;
            NetUtil netUtil = new NetUtil(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Group_Thread_List);
            netUtil.setDelegate(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("p", page + "");
            params.put("f_id", group.getF_id());
            params.put("sort",sortType+"");
            netUtil.thredIngroup(params);
        }
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        // Every request here goes through NetUtil, so the delegate is cast to read the tag it was
        // given.
        NetUtil netUtil = (NetUtil) delegate;
        // A list reply first settles f_joined: with no session the user counts as not joined; with
        // one, a value stored on the group is parsed, otherwise a separate Group_Is_Favorite
        // request starts and its reply sets f_joined later through parseGroupFavorite.
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Group_Thread_List) {
            // An empty session string is how this class tests for a logged-out user throughout.
            if ("".equals(UserUtil.getMySession(this))) {
                f_joined = 0;
            } else {
                String returnF_joined = group.getF_joined();
                if (returnF_joined == null) {
                    NetUtil netUtilIsFavorite = new NetUtil(this);
                    netUtilIsFavorite.setDelegate(this);
                    netUtilIsFavorite.setTag(NetUtil.Net_Tag.Group_Is_Favorite);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("f_id", group.getF_id());
                    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
                    netUtilIsFavorite.groupIsFavorite(params);
                } else {
                    // A stored value is used as is and no lookup is made; parseJoinedForum and
                    // parseDeleteJoinedForum keep it current.
                    f_joined = Integer.parseInt(returnF_joined);
                }
            }
            // Parsing runs right away, so the header may first render with the old f_joined and be
            // redrawn when the membership reply arrives.
            parseThread(result);
        } else if (netUtil.getTag() == NetUtil.Net_Tag.Group_Is_Favorite) {
            parseGroupFavorite(result);
        } else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Join_Forum) {
            parseJoinedForum(result);
        } else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Out_Group) {
            parseDeleteJoinedForum(result);
        }

    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String message) {
        NetUtil netUtil = (NetUtil) delegate;
        // A failed membership lookup falls back to not joined.
        if (netUtil.getTag() == NetUtil.Net_Tag.Group_Is_Favorite) {
            f_joined = 0;
        }
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Group_Thread_List) {
            // Undoes the scroll listener's increment so the next scroll asks for the same page
            // again: page 3 fails, drops back to 2, and the next fling retries 3. Page 1 is never
            // decremented.
            if (page > 1) {
                page--;
            }
            pullToRefreshListView.onRefreshComplete();
        }

        // Runs for every tag, so any failure clears the dialog and the loading flag.
        dismissDialog();
        isLoading = false;
    }

    /**
     * On status 1, a group whose f_verify is "1" moves to pending (2) and one with any other or
     * missing value to joined (1); writing the value into group lets the next list reply skip the
     * membership query. Any other status leaves the state unchanged.
     */
    private void parseJoinedForum(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                String f_verify = "";
                if (group.getF_verify() == null) {
                    f_verify = "0";
                } else {
                    f_verify = group.getF_verify();
                }
                if (f_verify.equals("1")) { //需要验证
                    f_joined = 2;
                } else {
                    f_joined = 1;
                }
                group.setF_joined(f_joined + "");
                // Redraws the header row so that setJoinedStatus picks up the new value.
                postInGroupAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A leave succeeds only on status 1, which resets the state to 0 and shows the server's info
     * text; both keys must exist, or the JSONException is logged and nothing changes.
     */
    private void parseDeleteJoinedForum(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");

            String info = jsonObject.getString("info");
            if (status == 1) {
                f_joined = 0;
                group.setF_joined(f_joined + "");
                postInGroupAdapter.notifyDataSetChanged();
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data.totalCount and data.threads, the latter a JSON string turned into ThreadInGroup
     * objects through JsonUtil. Page 1 replaces the list and later pages append; a null result
     * appends nothing. A missing key makes org.json throw JSONException, caught below so the
     * loading flag, dialog and refresh indicator are still reset.
     */
    private void parseThread(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                totalCount = Integer.parseInt(data.getString("totalCount"));
                String threds = data.getString("threads");
                // The anonymous TypeToken subclass captures the generic type List<ThreadInGroup>,
                // which a plain class literal cannot express.
                Type type = new TypeToken<List<ThreadInGroup>>() {
                }.getType();
                List<ThreadInGroup> list = (List<ThreadInGroup>) JsonUtil.json2Any(threds, type);
                // Clearing only once the reply has arrived keeps the old rows on screen during a
                // refresh or sort change.
                if (page == 1) {
                    threadInGroupsList.clear();
                }
                if (list != null) {
                    threadInGroupsList.addAll(list);
                }
                dismissDialog();
                isLoading = false;
                postInGroupAdapter.notifyDataSetChanged();
                // Ends the refresh indicator whether the load came from a pull, a scroll or a sort
                // choice.
                pullToRefreshListView.onRefreshComplete();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            isLoading = false;
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Only status 1 changes f_joined, parsing data.f_joined as an integer; otherwise the value set
     * in receiveSuccess stays.
     */
    private void parseGroupFavorite(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                String joinedString = jsonObject.getJSONObject("data").getString("f_joined");
                f_joined = Integer.parseInt(joinedString);
                postInGroupAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Last reported scroll state; onScroll acts only while the user drags or flings, so calls
        // to onScroll during layout never start a load.
        int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                // Near the end means the last visible row is within two rows of the total: 20
                // threads plus header give 21 rows, and first 15 with 5 visible gives 20 > 19.
                if (!isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 2) {
                    // Another page exists only while totalCount exceeds what has been requested:
                    // totalCount 45 at page 2 asks for page 3 (45 > 40), and at page 3 it stops
                    // (45 > 60 is false).
                    if (totalCount > page * pageNum) {
                        page++;
                        getData();
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header row; with an empty list no position passes, so the
            // placeholder row does nothing when tapped.
            if (position > 0 && position <= threadInGroupsList.size()) {
                ThreadInGroup threadInGroup = (ThreadInGroup) parent.getItemAtPosition(position);
                if (threadInGroup != null) {
                    String ft_id = threadInGroup.getFt_id();
                    String title = threadInGroup.getFt_title() == null ? "" : threadInGroup.getFt_title();
                    // The thread screen receives the thread id, the group id, the whole Group and
                    // a title that is never null.
                    Intent intent = new Intent(GroupDetailActivity.this, GroupThreadDetailActivity.class);
                    intent.putExtra("ft_id", ft_id);
                    intent.putExtra("f_id", group.getF_id());
                    intent.putExtra("group", group);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Row 0 is always the group header; rows from 1 on show threads, or a single placeholder row
     * when there are none. Views are inflated fresh on every call and convertView is not reused,
     * so each notifyDataSetChanged rebuilds the header from the current group and f_joined.
     */
    private class PostInGroupAdapter extends BaseAdapter {

        /**
         * Same instance as threadInGroupsList, passed in by initView; getCount reads the field,
         * while getView reads through this reference.
         */
        private List<ThreadInGroup> thredList;
        private LayoutInflater layoutInflater;
        private boolean isEmpty;

        @Override
        public int getCount() {
            if (threadInGroupsList.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            // An empty list gives 2 rows (header plus placeholder); otherwise the header plus one
            // per thread, so 20 threads give 21.
            return isEmpty ? 2 : threadInGroupsList.size() + 1;
        }

        public PostInGroupAdapter(List<ThreadInGroup> list) {
            this.thredList = list;
            layoutInflater = LayoutInflater.from(GroupDetailActivity.this);
        }

        @Override
        public Object getItem(int position) {
            // Shifts by one for the header; position 0 yields null.
            return position > 0 ? threadInGroupsList.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Maps f_joined onto the button: 1 shows the joined icon with the leave label, 0 the join
         * icon and label, and any other value the verifying icon, a disabled button and the
         * visible verify image. Bounds are set first because setCompoundDrawables draws nothing
         * without them.
         */
        private void setJoinedStatus(Button btnJoinForum, ImageView iv_join_forum_verify) {
            Drawable drawable = getResources().getDrawable(R.drawable.selector_thread_detail_has_join);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            Drawable drawableToJoin = getResources().getDrawable(R.drawable.selector_thread_detail_join);
            drawableToJoin.setBounds(0, 0, drawableToJoin.getIntrinsicWidth(), drawableToJoin.getIntrinsicHeight());

            Drawable drawableVerifying = getResources().getDrawable(R.drawable.thread_detail_verifying_normal);
            drawableVerifying.setBounds(0, 0, drawableToJoin.getIntrinsicWidth(), drawableToJoin.getIntrinsicHeight());

            if (f_joined == 1) { //已加入
                btnJoinForum.setCompoundDrawables(drawable, null, null, null);
                btnJoinForum.setVisibility(View.VISIBLE);
                btnJoinForum.setEnabled(true);
                btnJoinForum.setText("退出");
                iv_join_forum_verify.setVisibility(View.GONE);
            } else if (f_joined == 0) { //未加入
                btnJoinForum.setCompoundDrawables(drawableToJoin, null, null, null);
                btnJoinForum.setVisibility(View.VISIBLE);
                btnJoinForum.setText("加入");
                btnJoinForum.setEnabled(true);
                iv_join_forum_verify.setVisibility(View.GONE);
            } else { //需要验证,正在验证中
                btnJoinForum.setCompoundDrawables(drawableVerifying, null, null, null);
                btnJoinForum.setVisibility(View.VISIBLE);
                btnJoinForum.setText("审核中");
                iv_join_forum_verify.setVisibility(View.VISIBLE);
                btnJoinForum.setEnabled(false);

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (position == 0) {
                view = layoutInflater.inflate(R.layout.item_forum_detail_header, null);
                ImageView ivGroupCover = (ImageView) view.findViewById(R.id.iv_forum_cover);
                TextView moderatorTextView = (TextView) view.findViewById(R.id.moderator);
                TextView tvGroupName = (TextView) view.findViewById(R.id.tv_forum_detail_title);
                TextView tvGroupDesc = (TextView) view.findViewById(R.id.tv_forum_detail_desc);
                Button isModeratorButton = (Button) view.findViewById(R.id.btn_is_moderator);
                Button btnJoinForum = (Button) view.findViewById(R.id.btn_join);
                ImageView verifyImageView = (ImageView) view.findViewById(R.id.iv_join_forum_verify);
                // The header is rebuilt on every getView call, so its buttons are wired to the
                // shared onClickListener each time.
                btnJoinForum.setOnClickListener(onClickListener);
                Button inviteButton = (Button) view.findViewById(R.id.btn_invite);
                inviteButton.setOnClickListener(onClickListener);
                Button btnForumMember = (Button) view.findViewById(R.id.btn_member);
                btnForumMember.setOnClickListener(onClickListener);
                if (group != null) {
                    imageLoader.displayImage(group.getF_pic() == null ? "" : group.getF_pic(), ivGroupCover, options);
                    // Shows the group id after its label, or nothing when the id is null.
                    moderatorTextView.setText(group.getF_id() == null ? "" : "圈号" + group.getF_id());
                    tvGroupName.setText(group.getF_title() == null ? "" : group.getF_title());
                    tvGroupDesc.setText(group.getF_subtopic() == null ? "" : group.getF_subtopic());
                    setJoinedStatus(btnJoinForum, verifyImageView);
                    String ids;
                    if (group.getF_moderator_ids() == null) {
                        ids = "";
                    } else {
                        ids = group.getF_moderator_ids();
                    }
                    // The moderator ids, empty when null, go to StringUtil.isModerator, which
                    // decides whether the moderator badge shows.
                    boolean isModerator = StringUtil.isModerator(GroupDetailActivity.this, ids);
                    if (isModerator) {
                        isModeratorButton.setVisibility(View.VISIBLE);
                    } else {
                        isModeratorButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Reached only at position 1 with an empty list, because getCount then returns 2.
                if (threadInGroupsList.isEmpty()) {
                    view = layoutInflater.inflate(R.layout.inflate_thread_empty, null);
                } else {
                    view = layoutInflater.inflate(R.layout.item_forum_detail_post_cell, null);
                    ImageView ivPostCover = (ImageView) view.findViewById(R.id.iv_post_cover);
                    ImageView ivPostType = (ImageView) view.findViewById(R.id.iv_post_type);
                    TextView tvPostTitle = (TextView) view.findViewById(R.id.tv_post_title);
                    TextView tvPublishTime = (TextView) view.findViewById(R.id.tv_post_time);
                    TextView tvPostCommentCount = (TextView) view.findViewById(R.id.tv_post_comment_count);
                    TextView tvPostFrom = (TextView) view.findViewById(R.id.tv_post_from);
                    // position - 1 is the thread index because row 0 is the header.
                    ThreadInGroup pub = thredList.get(position - 1);
                    if (pub != null) {
                        String imgUlr = pub.getFt_thumb() == null ? "" : pub.getFt_thumb();
                        String isTop = pub.getFt_is_top() == null ? "0" : pub.getFt_is_top();
                        String isGood = pub.getFt_is_good() == null ? "0" : pub.getFt_is_good();
                        String postTitle = pub.getFt_title() == null ? "" : pub.getFt_title();
                        String timeString = pub.getFt_create_time() == null ? "" : pub.getFt_create_time();
                        // ft_create_time is a numeric string passed to TimeConverter as a long; an
                        // empty value stays empty.
                        String timePassBy = "".equals(timeString) ? "" : TimeConverter.getBeapartDate(Long.parseLong(timeString));
                        String postFrom = pub.getU_nickname() == null ? "" : pub.getU_nickname();
                        String postCommentCount = pub.getFt_post_count() == null ? "" : pub.getFt_post_count();
                        tvPostTitle.setText(postTitle);
                        tvPublishTime.setText(timePassBy);
                        tvPostFrom.setText(new StringBuilder("来自:").append(postFrom).toString());
                        tvPostCommentCount.setText(postCommentCount);
                        imageLoader.displayImage(imgUlr, ivPostCover, options);
                        // The top flag wins over the good flag, so a thread marked as both shows
                        // only the top badge; with neither, the badge is hidden but keeps its
                        // space.
                        if (isTop.equals("1")) {
                            ivPostType.setBackgroundResource(R.drawable.forum_detail_top_post);
                        } else if (isGood.equals("1")) {
                            ivPostType.setBackgroundResource(R.drawable.forum_detail_handpic_post);
                        } else {
                            ivPostType.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
            return view;
        }
    }

    /**
     * One handler for every button on the screen and in the header rows, chosen by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Confirms the verification dialog: sends the join request with the typed reason
                // as content and hides the dialog at once, before the reply; the result comes back
                // through parseJoinedForum.
                case R.id.btn_join_forum_ensure: {
                    NetUtil netUtil = new NetUtil(GroupDetailActivity.this);
                    netUtil.setDelegate(GroupDetailActivity.this);
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
                    String gqsession = UserUtil.getMySession(GroupDetailActivity.this);
                    String reason = joinReason.getText().toString() == null ? "" : joinReason.getText().toString();
                    Map<String, String> params = new HashMap<String, String>();
                    // The session is URL-encoded before it goes into the parameters, as in every
                    // request here that carries it.
                    params.put("gqsession", URLEncoder.encode(gqsession));
                    params.put("f_id", group.getF_id());
                    params.put("content", reason);
                    netUtil.joinForum(params);
                    joinAlert.setVisibility(View.GONE);
                }
                break;
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_member: {
                    Intent intent = new Intent(GroupDetailActivity.this, GroupMemberActivity.class);
                    intent.putExtra("f_id", group.getF_id());
                    intent.putExtra("f_title", group.getF_title());
                    startActivity(intent);
                    break;
                }
                case R.id.btn_join: {//加入圈子
                    /**
                     * 0 未加入
                     * 1 已加入
                     * 2 待审核
                     */
                    if (f_joined == 0) {
                        // A logged-out user gets the login prompt instead of a request.
                        if ("".equals(UserUtil.getMySession(GroupDetailActivity.this))) {
                            showAlertInfo();
                        } else {
                            String verify = group.getF_verify();
                            String f_id = group.getF_id();
                            joinReason = (EditText) findViewById(R.id.et_join_reason);
                            // A group that needs verification first shows the reason dialog with a
                            // 500 ms fade-in; any other group is joined at once with no reason.
                            if ("1".equals(verify)) {

                                Animation alertAnimation = new AlphaAnimation(0, 1);
                                alertAnimation.setDuration(500);
                                alertAnimation.setFillAfter(false);
                                joinReason.setText("");
                                joinAlert.startAnimation(alertAnimation);
                                joinAlert.setVisibility(View.VISIBLE);
                            } else {
                                NetUtil netUtil = new NetUtil(GroupDetailActivity.this);
                                netUtil.setDelegate(GroupDetailActivity.this);
                                netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupDetailActivity.this)));
                                params.put("f_id", f_id);
                                netUtil.joinForum(params);
                            }
                        }
                    } else if (f_joined == 1) {
                        // 删除加入的圈子（或者退出圈子）
                        NetUtil loginOutNetUtil = new NetUtil(GroupDetailActivity.this);
                        loginOutNetUtil.setDelegate(GroupDetailActivity.this);
                        loginOutNetUtil.setTag(NetUtil.Net_Tag.Tag_Get_Out_Group);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupDetailActivity.this)));
                        // Leaving sends the group id wrapped in a JSON object under f_ids, then
                        // URL-encoded; the pending state 2 has no action here.
                        Map<String, String> fidsMap = new HashMap<String, String>();
                        fidsMap.put("f_ids", group.getF_id());
                        params.put("f_ids", URLEncoder.encode(JsonUtil.toJson(fidsMap)));
                        loginOutNetUtil.deleteJoinedForum(params);
                    }
                }
                break;
                case R.id.btn_invite:
                    // The share helper is fetched before the login check; the logged-in branch
                    // then sets its redirect to the invite page with the group id and the
                    // DES-encrypted user id.
                    umFactoryUtil = UMFactoryUtil.getInstance(GroupDetailActivity.this, "http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=" + group.getF_id());
                    DES des = new DES();
                    if ("".equals(UserUtil.getMySession(GroupDetailActivity.this))) {
                        toLoginAlert(GroupDetailActivity.this, GroupDetailActivity.class);
                    } else {
                        umFactoryUtil.setShareRediretUrl("http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=" + group.getF_id() + "&u_id=" + des.encrypt(UserUtil.getMyUserProfile(GroupDetailActivity.this).getU_id()));
                        shareController = umFactoryUtil.getController();
                        shareController.setShareContent("我在【" + getResources().getString(R.string.app_name) + "】发现个圈子\"" + group.getF_title() + "\"很不错,你也赶快来加入吧!http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=" + group.getF_id() + "&u_id=" + des.encrypt(UserUtil.getMyUserProfile(GroupDetailActivity.this).getU_id()));
                        // The same message and encrypted invite link go onto the default share
                        // content and onto both the WeiXinShareContent and the CircleShareContent.
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setShareContent("我在【" + getResources().getString(R.string.app_name) + "】发现个圈子\"" + group.getF_title() + "\"很不错,你也赶快来加入吧!");
                        weixinContent.setTitle("我在【" + getResources().getString(R.string.app_name) + "】发现个圈子\"" + group.getF_title() + "\"很不错,你也赶快来加入吧!");
                        weixinContent.setTargetUrl("http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=" + group.getF_id() + "&u_id=" + des.encrypt(UserUtil.getMyUserProfile(GroupDetailActivity.this).getU_id()));
                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareContent("我在【" + getResources().getString(R.string.app_name) + "】发现个圈子\"" + group.getF_title() + "\"很不错,你也赶快来加入吧!");
                        circleMedia.setTitle("我在【" + getResources().getString(R.string.app_name) + "】发现个圈子\"" + group.getF_title() + "\"很不错,你也赶快来加入吧!");
                        circleMedia.setTargetUrl("http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=" + group.getF_id() + "&u_id=" + des.encrypt(UserUtil.getMyUserProfile(GroupDetailActivity.this).getU_id()));
                        // Without a group picture the default content gets no image, while the
                        // WeiXinShareContent and the CircleShareContent fall back to the app icon.
                        if (group.getF_pic() != null) {
                            shareController.setShareImage(new UMImage(GroupDetailActivity.this, group.getF_pic()));
                            weixinContent.setShareImage(new UMImage(GroupDetailActivity.this, group.getF_pic()));
                            circleMedia.setShareImage(new UMImage(GroupDetailActivity.this, group.getF_pic()));
                        } else {
                            shareController.setShareImage(null);
                            circleMedia.setShareImage(new UMImage(GroupDetailActivity.this, R.drawable.icon));
                            weixinContent.setShareImage(new UMImage(GroupDetailActivity.this, R.drawable.icon));
                        }
                        shareController.setShareMedia(weixinContent);
                        shareController.setShareMedia(circleMedia);
                        shareController.openShare(GroupDetailActivity.this, false);
                    }
                    break;
                case R.id.btn_add_thread: {

                    if ("".equals(UserUtil.getMySession(GroupDetailActivity.this))) {
                        toLoginAlert(GroupDetailActivity.this, GroupDetailActivity.class);
                    } else {
                        Intent intent = new Intent(GroupDetailActivity.this, GroupAddThreadActivity.class);
                        intent.putExtra("f_id", group.getF_id());
                        // Request code 105 makes onActivityResult reload from page 1 whatever
                        // result the add-thread screen returns.
                        startActivityForResult(intent, 105);
                    }

                }
                break;
                // Each sort choice records its code, updates the buttons, restarts from page 1 and
                // hides the sort panel.
                case R.id.btn_lastest_publish:
                    sortType = 1001;
                    setSortButtonState();
                    page = 1;
                    getData();
                    sortLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_lastest_reply:
                    sortType = 1002;
                    setSortButtonState();
                    page = 1;
                    getData();
                    sortLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_good:
                    sortType = 1003;
                    setSortButtonState();
                    page = 1;
                    getData();
                    sortLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_join_forum_cancel:
                    joinAlert.setVisibility(View.GONE);
                    break;
                case R.id.btn_alert_sort:
                    // Opens the sort panel with a 400 ms fade-in; fill-after is off, so the view's
                    // visibility alone keeps it shown.
                    Animation alertAnimation = new AlphaAnimation(0, 1);
                    alertAnimation.setDuration(400);
                    alertAnimation.setFillAfter(false);
                    sortLayout.startAnimation(alertAnimation);
                    sortLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.ll_thread_sort:
                    sortLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps exactly one of the three sort buttons selected and copies its label onto btnAlertSort;
     * an unknown sortType changes nothing.
     */
    private void setSortButtonState() {
        switch (sortType) {
            case 1001:
                btnLastestReply.setSelected(false);
                btnGoodThread.setSelected(false);
                btnLastestPublish.setSelected(true);
                btnAlertSort.setText("最新发表");
                break;
            case 1002:
                btnLastestPublish.setSelected(false);
                btnGoodThread.setSelected(false);
                btnLastestReply.setSelected(true);
                btnAlertSort.setText("最后回复");
                break;
            case 1003:
                btnLastestReply.setSelected(false);
                btnGoodThread.setSelected(true);
                btnLastestPublish.setSelected(false);
                btnAlertSort.setText("精华帖");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (resultCode == 1) {
                page = 1;
                getData();
            }
        } else if (requestCode == 105) {
            page = 1;
            getData();
        } else {
            if (requestCode != 100) {
                UMSsoHandler ssoHandler = shareController.getConfig().getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    //未登录弹出框
    public void showAlertInfo() {
        // Shows the login prompt; its login button starts MineLoginActivity for request 104 with
        // the group id and this class as the screen to come back to, and the other button only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您还未登录，现在登录吗?")
                .setNegativeButton("登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GroupDetailActivity.this, MineLoginActivity.class);
                        intent.putExtra("f_id", group.getF_id());
                        intent.putExtra("toLoginActivity", GroupDetailActivity.class);
                        startActivityForResult(intent, 104);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
