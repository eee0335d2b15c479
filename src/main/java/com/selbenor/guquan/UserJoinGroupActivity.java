/*
 * Shows the groups a user has joined in a pull-to-refresh list, loads them from the server page by
 * page, and lets the owner select groups and delete them. onCreate reads the target u_id, builds
 * the adapter over the shared list and calls getData. Each response returns through receiveSuccess
 * or receiveFail, which use the NetUtil tag to route to parseData or parseDeleteForum. The refresh
 * listener, the scroll listener and the parsers share isLoading, page and totalCount, so only one
 * list request runs at a time. currType drives the header buttons through setState and decides
 * whether rows show check buttons, while selectids holds the selected rows until a delete
 * succeeds.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJoinGroupActivity extends BaseActivity implements NetReceiveDelegate{
    private PullToRefreshListView pullToRefreshListView;
    private UserJoinGroupAdapter userJoinGroupAdapter;
    /**
     * The user whose groups are shown. Null or empty means the signed-in user's own list, and the
     * value is sent as u_id only when it is non-null.
     */
    private String u_id;
    private LinearLayout emptyLayout;
    /**
     * Set by getData and cleared by every parseData path and by receiveFail, so a second list
     * request is never sent while one is pending.
     */
    private boolean isLoading = false;

    private Button backButton;
    private Button deleteButton;
    private Button cancelButton;
    private Button editButton;

    private List<Group> list;
    private LinearLayout deleteArea;

    private EditType currType = EditType.Edit_DONE;

    /**
     * Selected rows, keyed by adapter position with the group's f_id as the value. The keys are
     * indexes into list, which is why parseDeleteForum removes rows by key.
     */
    Map<Integer, String> selectids;

    /**
     * page is the 1-based page last requested, totalCount is the server's count of joined groups,
     * and pageNum is the page size used to decide whether more pages remain.
     */
    private int page = 1;
    private int totalCount = 0;
    private int pageNum = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_joined_group);
        initData();
        initView();
        // The dialog is dismissed by whichever parse or failure path handles the response.
        showPrgressDialog(UserJoinGroupActivity.this, "正在加载,请稍候");
        getData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            u_id = bundle.getString("u_id");
        }

        list = new ArrayList<Group>();
        userJoinGroupAdapter = new UserJoinGroupAdapter(list);
        selectids = new HashMap<Integer, String>();

    }

    private void initView() {
        initTitleHeight();
        imageLoaderOption(R.drawable.tem_imges_default, 2);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_group_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull leaves edit mode first, and setState also clears any selection.
                currType = EditType.Edit_DONE;
                setState(currType);
                // While a request is in flight the page is left unchanged, and getData below then
                // does nothing.
                if (!isLoading) {
                    page = 1;
                }
                getData();
            }
        });

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(userJoinGroupAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(onItemClickListener);

        editButton = (Button) findViewById(R.id.btn_select_all);
        editButton.setOnClickListener(onClickListener);

        TextView textView = (TextView) findViewById(R.id.tv_title);
        // Another user's list has a non-empty u_id that differs from the signed-in id, and only
        // one's own list offers editing. When u_id is null, equals returns false, so the u_id !=
        // null test sends the code to the else branch.
        if (!UserUtil.getMyUserProfile(UserJoinGroupActivity.this).getU_id().equals(u_id)
                && u_id != null && !"".equals(u_id)) {
            editButton.setVisibility(View.GONE);
            textView.setText("他加入的圈子");
        } else {
            editButton.setVisibility(View.VISIBLE);
            textView.setText("我加入的圈子");
        }

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(onClickListener);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);

        deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);

        deleteButton = (Button) findViewById(R.id.btn_user_joined_forum_delete);
        deleteButton.setOnClickListener(onClickListener);

    }

    private void getData() {
        if (!isLoading) {
            isLoading = true;
            NetUtil util = new NetUtil(UserJoinGroupActivity.this);
            util.setDelegate(this);
            util.setTag(Net_Tag.Tag_Joined_Forum_List);
            Map<String, String> map = new HashMap<String, String>();
            // The page goes as text, for example "2" for the second page.
            map.put("p", "" + page);
            if (u_id != null) {
                map.put("u_id", u_id);
            }
            // The session is URL-encoded before it is sent.
            map.put("gqsession", URLEncoder.encode(UserUtil.getMySession(UserJoinGroupActivity.this)));
            util.joinedForumList(map);
        }
    }

    /**
     * Draws either one full-screen empty-state row or one cell per joined group, with check
     * buttons tied to selectids.
     */
    private class UserJoinGroupAdapter extends ArrayAdapter<Group> {
        private LayoutInflater layoutInflater = LayoutInflater.from(UserJoinGroupActivity.this);
        private List<Group> list;

        public UserJoinGroupAdapter(List<Group> list) {
            super(UserJoinGroupActivity.this, 0, list);
            this.list = list;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so the empty-state view is drawn. getItem
            // returns null for that row, and onItemClick skips it.
            return list.isEmpty() ? 1 : list.size();
        }

        @Override
        public Group getItem(int position) {
            return list.isEmpty() ? null : list.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (list.isEmpty()) {
                // Showing the empty row forces view mode, because there is nothing to select.
                currType = EditType.Edit_DONE;
                setState(currType);
                // The empty view takes the screen height minus the bottom bar and the title bar,
                // so it fills the visible area.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(UserJoinGroupActivity.this),
                        AppUtil.getScreenHeight(UserJoinGroupActivity.this) - MainActivity.getBottomHeight()
                                - AppUtil.getTitleLayoutHeight(UserJoinGroupActivity.this));
                view = layoutInflater.inflate(R.layout.inflate_mine_friend_list_empty, null);
                ImageView tipImageView = (ImageView) view.findViewById(R.id.iv_tip_image);
                tipImageView.setImageResource(R.drawable.forum_user_join_group_icon);
                TextView tipTextView = (TextView) view.findViewById(R.id.tv_mine_friend_empty_tip);
                if (!UserUtil.getMyUserProfile(UserJoinGroupActivity.this).getU_id().equals(u_id)
                        && u_id != null && !"".equals(u_id)) {
                    tipTextView.setText("他还没加入任何圈子");
                } else {
                    tipTextView.setText("您还没加入任何圈子");
                }
                view.setLayoutParams(layoutParams);
            } else {
                view = layoutInflater.inflate(R.layout.item_mine_forum_cell, null);
                // Each group row is 130 dp tall, converted to pixels for the current screen.
                int height1 = AppUtil.dip2px(UserJoinGroupActivity.this, 130);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height1);
                view.setLayoutParams(layoutParams);

                ImageView iv_forum = (ImageView) view.findViewById(R.id.iv_forum);
                TextView tv_forum_name = (TextView) view.findViewById(R.id.tv_forum_name);
                TextView tv_userCount = (TextView) view.findViewById(R.id.tv_userCount);
                TextView tv_articleCount = (TextView) view.findViewById(R.id.tv_articleCount);
                TextView tv_forum_desc = (TextView) view.findViewById(R.id.tv_forum_desc);
                Button btn_select_check = (Button) view.findViewById(R.id.btn_select_check);

                Group item = list.get(position);
                if (item != null) {
                    // Missing fields are shown as empty strings rather than passed on as null.
                    String f_id = item.getF_id() == null ? "" : item.getF_id();
                    String f_pic = item.getF_pic() == null ? "" : item.getF_pic();
                    String f_title = item.getF_title() == null ? "" : item.getF_title();
                    String f_user_join_count = item.getF_user_join_count() == null ? "" : item.getF_user_join_count();
                    String f_thread_count = item.getF_thread_count() == null ? "" : item.getF_thread_count();
                    String f_subtopic = item.getF_subtopic() == null ? "" : item.getF_subtopic();

                    imageLoader.displayImage(f_pic, iv_forum, options);
                    tv_forum_name.setText(f_title);
                    tv_userCount.setText(f_user_join_count);
                    tv_articleCount.setText(f_thread_count);
                    tv_forum_desc.setText(f_subtopic);

                    final String groupId = f_id;
                    btn_select_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap toggles this position in selectids and mirrors the result
                            // in the button's selected state.
                            if (selectids.containsKey(position)) {
                                selectids.remove(position);
                                v.setSelected(false);
                            } else {
                                selectids.put(position, groupId);
                                v.setSelected(true);
                            }
                        }
                    });

                    // Check buttons appear in both edit states. Their selected look is rebuilt
                    // from selectids each time a row is drawn.
                    if (currType == EditType.Edit || currType == EditType.EDIT_SELECT_ALL) {
                        btn_select_check.setVisibility(View.VISIBLE);
                        if (selectids.containsKey(position)) {
                            btn_select_check.setSelected(true);
                        } else if (!selectids.containsKey(position)) {
                            btn_select_check.setSelected(false);
                        }
                    } else {
                        btn_select_check.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // More is loaded only during a user scroll, when no request is pending, when the last
            // visible row is within two of the end, and when the server has more than the pages
            // fetched so far. For example, with totalCount 45 and pageNum 20, page 1 leads to page
            // 2 (45 > 20) and then page 3 (45 > 40), then loading stops (45 > 60 is false).
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    && !isLoading
                    && (firstVisibleItem + visibleItemCount) > totalItemCount - 2
                    && totalCount > page * pageNum) {
                // The page advances before the request, and receiveFail rolls it back if the
                // request fails.
                page++;
                getData();
            }
        }
    };

    @Override
    public void receiveSuccess(NetReceiveDelegate successObject, String info) {
        NetUtil what = (NetUtil) successObject;
        // One delegate serves both requests, so the tag set on each NetUtil decides which parser
        // runs.
        if (what.getTag() == Net_Tag.Tag_Joined_Forum_List) {
            parseData(info);
        } else if (what.getTag() == Net_Tag.Tag_Delete_Joined_Forum) {
            parseDeleteForum(info);
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String info) {
        if (((NetUtil) delegate).getTag() == Net_Tag.Tag_Joined_Forum_List) {
            // Undoes the scroll listener's page++ so the next scroll asks for the same page again.
            // The page never drops below 1.
            if (page > 1) {
                page--;
            }
            pullToRefreshListView.onRefreshComplete();
        }
        // Cleared for both tags, so a failed delete also ends the loading state.
        isLoading = false;
        dismissDialog();
    }

    /**
     * 分析数据
     *
     * @param info
     */
    private void parseData(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("info");
            if (status == 1) {
                Type type = new TypeToken<List<Group>>() {
                }.getType();
                String forums = jsonObject.getJSONObject("data").getString("forums");

                //加入圈子的总数
                String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
                // totalCount arrives as a string and drives the scroll listener's check for more
                // pages.
                totalCount = Integer.parseInt(totalCountStr);

                ArrayList<Group> tmplist = (ArrayList<Group>) JsonUtil.json2Any(forums, type);
                // Page 1 replaces the contents, as on a refresh, and later pages append to them.
                if (page == 1) {
                    list.clear();
                }
                if (tmplist != null) {
                    list.addAll(tmplist);
                }

                // Editing is hidden when there are no groups to select, and on another user's list.
                if (list.isEmpty()) {
                    editButton.setVisibility(View.GONE);
                } else if (u_id == null || "".equals(u_id) || UserUtil.getMyUserProfile(this).getU_id().equals(u_id)) {
                    editButton.setVisibility(View.VISIBLE);
                }

                userJoinGroupAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                dismissDialog();
                // isLoading is cleared here and for other statuses, which also end the refresh.
                isLoading = false;
            } else {
                showToast(msg);
                dismissDialog();
                isLoading = false;
                pullToRefreshListView.onRefreshComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            isLoading = false;
            pullToRefreshListView.onRefreshComplete();
        }

    }

    private void parseDeleteForum(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            // On any status other than 1, the message is shown and both the list and the selection
            // stay as they are.
            if (jsonObject.getInt("status") != 1) {
                showToast(jsonObject.getString("info"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Copies the selected positions so they can be sorted before removal.
        Iterator<Integer> it = selectids.keySet().iterator();
        List<Integer> deleteIndex = new ArrayList<Integer>();
        while (it.hasNext()) {
            deleteIndex.add(it.next());
        }

        // descending, so earlier removals don't shift later positions
        Collections.sort(deleteIndex, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Returning 1 when rhs is larger puts larger positions first, so keys {1, 3} sort
                // to [3, 1].
                if (rhs > lhs) {
                    return 1;
                } else if (lhs > rhs) {
                    return -1;
                }
                return 0;
            }
        });

        for (int i = 0; i < deleteIndex.size(); i++) {
            // intValue selects remove(int index) instead of remove(Object), which would search a
            // List<Group> for an Integer. Removing 3 and then 1 from [A, B, C, D, E] leaves [A, C,
            // E].
            list.remove(deleteIndex.get(i).intValue());
        }

        // Positions are no longer valid after removal, so the selection is dropped.
        selectids.clear();

        userJoinGroupAdapter.notifyDataSetChanged();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_select_all:
                    Button button = (Button) v;
                    // The button's text decides its action. setState shows "全选" during Edit, so a
                    // second tap selects everything.
                    if (button.getText().equals("编辑")) {
                        currType = EditType.Edit;
                    } else if (button.getText().equals("全选")) {
                        currType = EditType.EDIT_SELECT_ALL;
                        selectids.clear();
                        // Keys 0 to size-1 match adapter positions, so every row is drawn as
                        // checked.
                        for (int i = 0; i < list.size(); i++) {
                            selectids.put(i, list.get(i).getF_id());
                        }
                    }
                    // setState has no case for EDIT_SELECT_ALL, so the header stays as Edit left
                    // it, and tapping "全选" again refills the selection.
                    setState(currType);
                    userJoinGroupAdapter.notifyDataSetChanged();
                    break;

                case R.id.btn_cancel:
                    selectids.clear();
                    currType = EditType.Edit_DONE;
                    userJoinGroupAdapter.notifyDataSetChanged();
                    setState(currType);
                    break;

                case R.id.btn_user_joined_forum_delete:
                    // The whole selectids map, positions and f_ids, is serialized and sent
                    // URL-encoded as f_ids. This path does not touch isLoading, so it can run
                    // alongside a list load.
                    String json_f_ids = JsonUtil.toJson(selectids);
                    NetUtil netUtil = new NetUtil(UserJoinGroupActivity.this);
                    netUtil.setTag(Net_Tag.Tag_Delete_Joined_Forum);
                    netUtil.setDelegate(UserJoinGroupActivity.this);
                    Map<String, String> forumMap = new HashMap<String, String>();
                    forumMap.put("f_ids", URLEncoder.encode(json_f_ids));
                    forumMap.put("gqsession", URLEncoder.encode(UserUtil.getMySession(UserJoinGroupActivity.this)));
                    netUtil.deleteJoinedForum(forumMap);
                    break;


            }
        }
    };

    /**
     * Switches the header between edit and view mode: Edit swaps back for cancel and shows the
     * delete area, while Edit_DONE restores them.
     */
    private void setState(EditType currType) {
        switch (currType) {
            case Edit:
                editButton.setText("全选");
                cancelButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                deleteArea.setVisibility(View.VISIBLE);
                break;

            case Edit_DONE:
                editButton.setText("编辑");
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                deleteArea.setVisibility(View.GONE);
                // Leaving edit mode always discards the selection, including on every
                // pull-to-refresh and when the empty row is drawn.
                selectids.clear();

                break;
        }
    }

    /**
     * Edit shows check buttons, EDIT_SELECT_ALL shows them with every row selected, and Edit_DONE
     * is the normal view mode.
     */
    private enum EditType {
        Edit, Edit_DONE, EDIT_SELECT_ALL;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
           // In either edit state, tapping a row does nothing. Selection works only through each
           // row's check button.
           if (currType != EditType.Edit_DONE) {
                return;
           }
            Group item = (Group) parent.getAdapter().getItem(position);
            if (item != null) {
                Intent intent = new Intent(UserJoinGroupActivity.this, GroupDetailActivity.class);
                // The Group travels whole as an extra, which compiles only because Group is
                // Serializable or Parcelable.
                intent.putExtra("group", item);
                startActivity(intent);
            }
        }
    };
}
