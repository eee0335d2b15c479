/*
 * Shows a paged list of users in one relation to the current user or, when a u_id extra is given,
 * to another user: followed, followers or mutual. getData sends the session, a type code, the page
 * and u_id through NetUtil. receiveSuccess routes each reply by its tag to the list parser or to
 * the add-attention or cancel-attention parser. Pull-to-refresh and tab switches reset page to 1
 * so the list is replaced; scrolling near the end fetches the next page while totalCount says more
 * exist. Each row's attention button records clickPosition before its request, and the matching
 * parser uses it to update that row.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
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

/**
 * 我的好友
 */
public class MyFriendsActivity extends BaseActivity implements NetReceiveDelegate {

    /**
     * Index in list of the row whose attention button was tapped last; the attention parsers read
     * it when the reply arrives to know which row to change.
     */
    private int clickPosition;

    /**
     * 目前的好友类型
     */
    private friendType curentType;

    /**
     * Total reported by the server for the current type; the scroll listener compares it with page
     * * pageNum to decide whether another page exists.
     */
    private int totalCount = 0;

    private Button myAttention, myFans, myFriends;

    private MyFriendsAdapter myFriendsAdapter;

    private List<User> list;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * 其他人的id
     */
    private String u_id;

    /**
     * One-based page sent as "p". With pageNum 20 and totalCount 45, page 2 is fetched because 45
     * > 20, page 3 because 45 > 40, and no page 4 because 45 is not greater than 60.
     */
    private int page = 1;

    private int pageNum = 20;

    /**
     * True while a next-page request started from scrolling has not yet been answered.
     */
    private boolean isLoadingMore = false;

    /**
     * 我的好友所有的类型
     */
    protected enum friendType {
        /**
         * 我的关注
         */
        MyAttention,
        /**
         * 我的粉丝
         */
        MyFans,
        /**
         * 我的好友
         */
        MyFriends
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfriends);

        initData();
        initView();
        showPrgressDialog(MyFriendsActivity.this, "正在加载,请稍候");
        getData();
    }

    private void initData() {
        Intent intent = getIntent();
        // With extras present, "attention" and "fans" pick their tabs, and any other type,
        // including none, falls back to the mutual-friends tab.
        if (intent.getExtras() != null) {
            String type = intent.getExtras().getString("type");
            u_id = intent.getExtras().getString("u_id");
            if ("attention".equals(type)) {
                curentType = friendType.MyAttention;
            } else if ("fans".equals(type)) {
                curentType = friendType.MyFans;
            } else {
                curentType = friendType.MyFriends;
            }
        }
        list = new ArrayList<User>();
        // The adapter is built on this same list object, so later edits to list followed by
        // notifyDataSetChanged show up in the ListView.
        myFriendsAdapter = new MyFriendsAdapter(list);

        Button searchButton = (Button) findViewById(R.id.btn_search_friend);
        searchButton.setOnClickListener(onClickListener);
    }

    private void getData() {
        NetUtil netUtil = new NetUtil(this);
        netUtil.setTag(NetUtil.Net_Tag.Tag_Friend_List);
        netUtil.setDelegate(this);
        Map<String, String> params = new HashMap<String, String>();
        String session = URLEncoder.encode(UserUtil.getMySession(MyFriendsActivity.this));
        int type = 0;
        // The selected tab maps to the server type code: 1 for attention, 2 for fans, 3 for mutual
        // friends.
        switch (curentType) {
        case MyAttention:
            type = 1;
            break;
        case MyFans:
            type = 2;
            break;
        case MyFriends:
            type = 3;
            break;
        default:
            break;
        }
        params.put("gqsession", session);
        params.put("type", type + "");
        params.put("p", page + "");
        params.put("u_id", u_id);
        netUtil.myFriendList(params);
    }

    private void initView() {
        initTitleHeight();
        // 如果显示头像的话，设置默认头像
        imageLoaderOption(R.drawable.mine_user_avatar_default, -1);

        myAttention = (Button) findViewById(R.id.btn_my_attention);
        myFans = (Button) findViewById(R.id.btn_my_fans);
        myFriends = (Button) findViewById(R.id.btn_my_friends);
        myAttention.setOnClickListener(onClickListener);
        myFans.setOnClickListener(onClickListener);
        myFriends.setOnClickListener(onClickListener);

        // 当u_id不为空是显示其他好友的界面
        if (u_id != null && !"".equals(u_id)) {
            myAttention.setText("他的关注");
            myFans.setText("他的粉丝");
            myFriends.setText("互相关注");
            ((TextView) findViewById(R.id.tv_title_name)).setText("他的好友");
        }

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);
        Button findFriend = (Button) findViewById(R.id.btn_find_friends);
        findFriend.setOnClickListener(onClickListener);

        // Runs after the three buttons are found, since it sets their selected state from
        // curentType.
        setTabStatus();

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_friends_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to the first page makes parseData clear the list before adding, so a
                // refresh replaces the rows instead of appending them.
                page = 1;
                getData();
            }
        });
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(myFriendsAdapter);
        // The scroll and item-click listeners go on the inner ListView returned by
        // getRefreshableView, not on the pull-to-refresh wrapper.
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {
        // Every request in this class is made through a NetUtil with this activity as its
        // delegate, so the cast holds and its tag identifies the request.
        NetUtil netUtil = (NetUtil) netReceiveDelegate;
        if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Friend_List) {
            parseData(result);
        } else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Attention) {
            parseAddAttention(result);
        } else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Attention) {
            parseCancelAttention(result);
        }

    }

    @Override
    public void receiveFail(NetReceiveDelegate netReceiveDelegate, String message) {
        dismissDialog();
        // Only a failed list request needs cleanup; a failed attention request just dismisses the
        // dialog and leaves the rows unchanged.
        if (((NetUtil) netReceiveDelegate).getTag() == NetUtil.Net_Tag.Tag_Friend_List) {
            isLoadingMore = false;
            // Undoes the increment made by the scroll listener, so the next scroll asks for the
            // same page again. For example, page 3 failing goes back to 2, while a failed first
            // page stays at 1.
            if (page > 1) {
                page--;
            }
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void parseCancelAttention(String result) {
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            if (status == 1) {
                String u_relation = jsonObject.getJSONObject("data").getString("u_relation");
                // On the mutual-friends tab a cancelled follow means the user no longer belongs,
                // so the row is removed; the other tabs keep the row and update its relation in
                // place.
                if (curentType == friendType.MyFriends) {
                    list.remove(clickPosition);
                } else {
                    list.get(clickPosition).setU_relation(u_relation);
                }
                myFriendsAdapter.notifyDataSetChanged();
            } else {
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseAddAttention(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            if (status == 1) {
                String u_relation = jsonObject.getJSONObject("data").getString("u_relation");
                // The server's new relation code is stored on the tapped row; notifyDataSetChanged
                // then redraws the row's button and rebuilds its click action from this code.
                list.get(clickPosition).setU_relation(u_relation);
                myFriendsAdapter.notifyDataSetChanged();
            } else {
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseData(String result) {
        // Cleared before parsing, so a malformed reply does not block later scroll loads.
        isLoadingMore = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String users = jsonObject.getJSONObject("data").getString("users");
            String totalountString = jsonObject.getJSONObject("data").getString("totalCount");
            totalCount = Integer.valueOf(totalountString);
            Type type = new TypeToken<List<User>>() {
            }.getType();
            ArrayList<User> tempList = (ArrayList<User>) JsonUtil.json2Any(users, type);
            // Page 1 replaces the rows and later pages append to them; tempList may be null, which
            // leaves only the cleared or existing rows.
            if (page == 1) {
                list.clear();
            }
            if (tempList != null) {
                list.addAll(tempList);
            }

            myFriendsAdapter.notifyDataSetChanged();
            dismissDialog();
            // The progress dialog and refresh indicator are dismissed once the response is
            // handled, including when it has a JSON error.
            pullToRefreshListView.onRefreshComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void setTabStatus() {
        // Selects exactly the button matching curentType and deselects the other two.
        switch (curentType) {
        case MyAttention:
            myAttention.setSelected(true);
            myFans.setSelected(false);
            myFriends.setSelected(false);
            break;
        case MyFans:
            myAttention.setSelected(false);
            myFans.setSelected(true);
            myFriends.setSelected(false);
            break;
        case MyFriends:
            myAttention.setSelected(false);
            myFans.setSelected(false);
            myFriends.setSelected(true);
            break;
        default:
            break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_my_attention:
                // Each tab switch sets the type, updates the selection and restarts at page 1, so
                // the reply replaces the previous tab's rows.
                curentType = friendType.MyAttention;
                setTabStatus();
                page = 1;
                showPrgressDialog(MyFriendsActivity.this, "正在加载");
                getData();
                break;
            case R.id.btn_my_fans:
                curentType = friendType.MyFans;
                setTabStatus();
                page = 1;
                showPrgressDialog(MyFriendsActivity.this, "正在加载");
                getData();
                break;
            case R.id.btn_my_friends:
                curentType = friendType.MyFriends;
                setTabStatus();
                page = 1;
                showPrgressDialog(MyFriendsActivity.this, "正在加载");
                getData();
                break;
            case R.id.btn_search_friend:
                Intent searchIntent = new Intent(MyFriendsActivity.this, FriendSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.btn_find_friends:
                Intent intent = new Intent();
                intent.setClass(MyFriendsActivity.this, FindFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_chat:
                // The row's User was stored as the chat button's tag in getView, so the button
                // itself tells which user to chat with.
                User user = (User) view.getTag();
                Intent chatIntent = new Intent(MyFriendsActivity.this, ChatActivity.class);
                chatIntent.putExtra("user", user);
                startActivity(chatIntent);
                break;
            default:
                break;
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads start only while the user is dragging or flinging, not on onScroll calls that
            // come from layout alone.
            if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)) {
                // Fires within the last two items. For example, with 20 items, the first visible
                // at 12 and 7 visible, 19 > 18 triggers a load. The single empty placeholder row
                // also counts as an item.
                if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2)) {
                    // onScroll fires many times per gesture, so isLoadingMore allows one request
                    // until parseData or receiveFail clears it.
                    if (!isLoadingMore && totalCount > (page * pageNum)) {
                        isLoadingMore = true;
                        page++;
                        getData();
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // When the list is empty the adapter still reports one placeholder row; this check
            // keeps a tap on it from reading past the list.
            if (position < list.size()) {
                User user = list.get(position);
                if (user != null) {
                    Intent toUserHomePage = new Intent(MyFriendsActivity.this, OtherUserHomePageActivity.class);
                    toUserHomePage.putExtra("u_id", user.getU_id());
                    startActivity(toUserHomePage);
                }
            }
        }
    };

    /**
     * Extends ArrayAdapter on the activity's list and overrides count, item and view so that an
     * empty list shows one placeholder row whose tip text follows the current tab.
     */
    private class MyFriendsAdapter extends ArrayAdapter<User> {

        private List<User> list;

        private boolean isEmpty;

        private LayoutInflater layoutInflater;

        public MyFriendsAdapter(List<User> list) {
            super(MyFriendsActivity.this, 0, list);
            this.list = list;
            layoutInflater = LayoutInflater.from(MyFriendsActivity.this);
        }

        @Override
        public int getCount() {
            // isEmpty is set here as a side effect and read by getItem and getView, so those calls
            // depend on getCount having run for the current list size. Example: size 0 gives count
            // 1 with isEmpty true.
            if (list.size() == 0) {
                isEmpty = true;
                return 1;
            } else {
                isEmpty = false;
                return list.size();
            }

        }

        @Override
        public User getItem(int position) {
            // Returns null for the placeholder position rather than indexing the empty list.
            return isEmpty ? null : list.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;

            if (isEmpty) {
                view = layoutInflater.inflate(R.layout.inflate_mine_friend_list_empty, null);
                TextView tvEmptyTip = (TextView) view.findViewById(R.id.tv_mine_friend_empty_tip);
                if (curentType == friendType.MyAttention) {
                    tvEmptyTip.setText("暂无我的关注");
                } else if (curentType == friendType.MyFans) {
                    tvEmptyTip.setText("暂无我的粉丝");
                } else {
                    tvEmptyTip.setText("暂无互相关注");
                }
            } else {
                view = layoutInflater.inflate(R.layout.item_mine_friend_cell, null);
                // 用户的头像
                ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
                // 用户的名称
                TextView tvUsername = (TextView) view.findViewById(R.id.tv_friend_name);
                tvUsername.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                // 用户的性别
                ImageView ivGender = (ImageView) view.findViewById(R.id.iv_friend_gender);
                // 聊天按钮
                Button chatButton = (Button) view.findViewById(R.id.btn_chat);
                chatButton.setOnClickListener(onClickListener);
                // The shared activity listener reads this tag in its chat case to get the row's
                // user.
                chatButton.setTag(getItem(position));

                // 关注按钮
                Button attentionButton = (Button) view.findViewById(R.id.btn_attention);
                // This listener is replaced below by setOnclickListener, which installs the
                // row-specific follow or cancel action.
                attentionButton.setOnClickListener(onClickListener);

                final User user = getItem(position);
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent toUserHomePage = new Intent(MyFriendsActivity.this, OtherUserHomePageActivity.class);
                        toUserHomePage.putExtra("u_id", user.getU_id());
                        startActivity(toUserHomePage);
                    }
                });
                // Style and click action are both derived from the same relation code, so they are
                // set together each time the row is bound.
                setAttentionButton(user, attentionButton);
                setOnclickListener(user, attentionButton, position);

                if (user != null) {
                    String avatarUrl = user.getU_avatar();
                    String nickname = user.getU_nickname();
                    // 如果gender从服务器传过来的值是""，先设置为1
                    String gender;
                    // An empty gender is treated as "1" and shows the male icon; any value other
                    // than "1" shows the female icon.
                    if ("".equals(user.getU_gender())) {
                        gender = "1";
                    } else {
                        gender = user.getU_gender();
                    }
                    imageLoader.displayImage(avatarUrl, ivAvatar, options);
                    tvUsername.setText(nickname);
                    if (gender.equals("1")) {
                        ivGender.setImageResource(R.drawable.mine_friend_male);
                    } else {
                        ivGender.setImageResource(R.drawable.mine_friend_female);
                    }

                }
            }
            return view;
        }
    }

    /**
     * 根据关注的状态，设置关注按钮的图标、文字颜色和文字
     * 
     * @param attentionButton
     *            关注按钮
     */
    private void setAttentionButton(User user, Button attentionButton) {
        // Relation code "0" gets the add icon and the to-follow color, with the layout's text left
        // as is; "1" shows already followed and "2" shows mutual. Any other value leaves the
        // button untouched.
        String u_relation = user.getU_relation();
        if (u_relation.equals("0")) {
            attentionButton.setPadding(30, 0, 0, 0);
            Drawable drawable = getResources().getDrawable(R.drawable.mine_friend_add_icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            attentionButton.setCompoundDrawables(drawable, null, null, null);
            attentionButton.setTextColor(getResources().getColor(R.color.color_to_attention));
        } else if (u_relation.equals("1")) {
            attentionButton.setPadding(16, 0, 0, 0);
            Drawable drawable = getResources().getDrawable(R.drawable.friend_attention_other);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            attentionButton.setCompoundDrawables(drawable, null, null, null);
            attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
            attentionButton.setText("已关注");
        } else if (u_relation.equals("2")) {
            attentionButton.setPadding(14, 0, 0, 0);
            Drawable drawable = getResources().getDrawable(R.drawable.friend_attention_each_other);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            attentionButton.setCompoundDrawables(drawable, null, null, null);
            attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
            attentionButton.setText("互相关注");
        }
    }

    /**
     * 设置按钮的监听器
     * 
     * @param user
     *            该条用户
     * @param attentionButton
     *            关注按钮
     * @param position
     *            点击的位置
     */
    private void setOnclickListener(final User user, final Button attentionButton, final int position) {
        // The relation is captured when the row is bound, and the request objects are built then
        // but sent only on tap. "0" sends add-attention, "1" or "2" sends cancel-attention, and
        // any other code does nothing.
        final String u_relation = user.getU_relation();
        final NetUtil netUtil = new NetUtil(MyFriendsActivity.this);
        netUtil.setDelegate(this);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(MyFriendsActivity.this)));
        params.put("to_u_id", user.getU_id());
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before sending so that the parser for this tag updates the row that was
                // tapped.
                clickPosition = position;
                if (u_relation.equals("0")) {
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Attention);
                    netUtil.addAttention(params);
                } else if (u_relation.equals("1") || u_relation.equals("2")) {
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Attention);
                    netUtil.cancelAttention(params);
                }
            }
        });
    }
}
