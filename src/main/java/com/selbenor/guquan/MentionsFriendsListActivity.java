/*
 * Shows a paged list of the signed-in user's friends and returns the tapped friend's nickname to
 * the calling screen through setResult. onCreate builds the adapter over the shared
 * simpleUserLists and requests page one. Pull-to-refresh resets to page one, and scrolling near
 * the end advances the page. The isLoading flag guards each request and is cleared on success,
 * parse failure and network failure, so only one request runs at a time. Responses come back
 * through receiveSuccess, which parses them into simpleUserLists, clearing it first when the page
 * is one.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.SimpleUser;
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

public class MentionsFriendsListActivity extends BaseActivity implements
        NetReceiveDelegate {
    private MentionsAdapter mentionsAdapter;
    private PullToRefreshListView pullToRefreshListView;

    private List<SimpleUser> simpleUserLists;
    /**
     * One-based page number, sent as the "p" parameter and multiplied by 20 to tell whether more
     * rows exist.
     */
    private int page = 1;
    /**
     * Total friend count reported by the server in data.totalCount; it stays 0 until the first
     * successful response, so no further pages load before then.
     */
    private int totalCount = 0;
    private boolean isLoading = false;
    /**
     * Component of the result Intent, read from the "className" extra; it stays null when the
     * activity is started without extras.
     */
    private Class<?> currentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_to_mention_list);

        initData();

        initView();

        // The dialog is dismissed in parseFriendsData or receiveFail, whichever answers this first
        // request.
        showPrgressDialog(this, "正在获取好友列表");

        getData();

    }

    private void initData() {
        imageLoaderOption(R.drawable.tem_imges_default, -1);
        simpleUserLists = new ArrayList<SimpleUser>();
        mentionsAdapter = new MentionsAdapter(simpleUserLists);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentClass = (Class<?>) bundle.getSerializable("className");
        }
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_mentioned_friends_list);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // While a request is running, the page is left untouched and getData below
                        // does nothing, so the running request's callback ends the refresh
                        // indicator.
                        if (!isLoading) {
                            page = 1;
                        }
                        getData();
                    }
                });

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(mentionsAdapter);
    }

    private void getData() {
        // Returns without sending while a request is in flight; only the response callbacks reset
        // the flag.
        if (!isLoading) {
            isLoading = true;
            NetUtil netUtil = new NetUtil(MentionsFriendsListActivity.this);
            netUtil.setDelegate(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Friend_List);

            Map<String, String> params = new HashMap<String, String>();
            params.put("gqsession",
                    URLEncoder.encode(UserUtil.getMySession(this)));
            params.put("p", page + "");
            params.put("type", "1");

            netUtil.myFriendList(params);
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Holds the last reported state and starts at 0, which is SCROLL_STATE_IDLE, so onScroll
        // calls caused by layout before any touch never load a page.
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Load the next page (20 per page) when scrolled near the end
            if ((this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    && !isLoading) {
                // The load fires once the visible range reaches the last two rows. For example,
                // with totalCount 45: on page 1, 45 > 20 moves to page 2; then 45 > 40 moves to
                // page 3; then 45 > 60 fails and loading stops.
                if ((firstVisibleItem + visibleItemCount) > totalItemCount - 2
                        && totalCount > page * 20) {
                    page++;
                    getData();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            SimpleUser simpleUser = simpleUserLists.get(position);
            if (null != simpleUser) {
                Intent intent = new Intent(MentionsFriendsListActivity.this,
                        currentClass);
                String userName = simpleUser.getU_nickname();
                intent.putExtra("username", userName);
                // The caller receives the nickname under the "username" extra; setResult has to
                // come before finish for the result to be delivered.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        NetUtil netUtil = (NetUtil) delegate;
        // Responses carrying any other tag are ignored here.
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Friend_List) {
            parseFriendsData(result);
        }
    }

    private void parseFriendsData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // For any status other than 1, the list stays as it was, but the loading state below
            // is still cleared.
            if (status == 1) {
                String totalCountStr = jsonObject.getJSONObject("data")
                        .getString("totalCount");
                totalCount = Integer.parseInt(totalCountStr);

                String usersString = jsonObject.getJSONObject("data")
                        .getString("users");
                Type type = new TypeToken<List<SimpleUser>>() {
                }.getType();
                List<SimpleUser> tempList = (List<SimpleUser>) JsonUtil
                        .json2Any(usersString, type);
                // Page one replaces the rows and later pages append. The clear only runs after a
                // successful parse, so a failed refresh keeps the old rows on screen.
                if (page == 1) {
                    simpleUserLists.clear();
                }

                if (tempList != null) {
                    simpleUserLists.addAll(tempList);
                }
            }
            // Clearing isLoading here lets the next refresh or scroll send a request.
            dismissDialog();
            isLoading = false;
            mentionsAdapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            isLoading = false;
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String failMessage) {
        NetUtil netUtil = (NetUtil) delegate;
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Friend_List) {
            dismissDialog();
            isLoading = false;
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Uses the same list instance as simpleUserLists, so calling notifyDataSetChanged after the
     * activity changes that list is enough to redraw.
     */
    private class MentionsAdapter extends ArrayAdapter<SimpleUser> {

        private List<SimpleUser> simpleUsers;
        private LayoutInflater layoutInflater;

        public MentionsAdapter(List<SimpleUser> simpleUsers) {
            super(MentionsFriendsListActivity.this, 0, simpleUsers);
            this.simpleUsers = simpleUsers;
            layoutInflater = LayoutInflater
                    .from(MentionsFriendsListActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both views are set again below for the new position.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_mention_cell, null);
            }

            ImageView userAvatar = (ImageView) convertView
                    .findViewById(R.id.iv_user_avatar);
            TextView userNameTextView = (TextView) convertView
                    .findViewById(R.id.tv_username);
            // setFlags replaces the paint's whole flag set with fake-bold, not adding to it.
            userNameTextView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

            SimpleUser simpleUser = simpleUsers.get(position);
            if (null != simpleUser) {
                // A null avatar or nickname becomes an empty string before it reaches the image
                // loader or the TextView.
                String avatar = simpleUser.getU_avatar() == null ? ""
                        : simpleUser.getU_avatar();
                String nickName = simpleUser.getU_nickname() == null ? ""
                        : simpleUser.getU_nickname();
                imageLoader.displayImage(avatar, userAvatar, options);

                userNameTextView.setText(nickName);
            }

            return convertView;
        }

    }
}
