/*
 * Shows the signed-in user's favorited threads in a pull-to-refresh list. Threads load page by
 * page from the server, and the user can select rows and delete them. onCreate builds the data and
 * views and sends the first request through getData; receiveSuccess reads the NetUtil tag to route
 * list replies to parseData and delete replies to parseDeleteForum. The click handlers, the scroll
 * listener and the adapter all share the list, the selectids map of row position to thread id, and
 * currType, and the adapter redraws checkboxes from them on each notifyDataSetChanged. The
 * isLoading flag and the page counter keep at most one list request in flight and control paging.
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
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.FavoriteThread;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoriteThreadActivity extends BaseActivity implements NetReceiveDelegate {

    /**
     * The adapter holds this same instance, so rows added or removed here appear after
     * notifyDataSetChanged.
     */
    private List<FavoriteThread> list;
    private PullToRefreshListView pullToRefreshListView;
    private UserFavoriteThreadAdapter userJoinGroupAdapter;
    private Button editButton, backButton, cancelButton, deleteButton;
    private boolean isLoading = false;
    /**
     * Keys are indices into list and values are the matching ft_id strings; the map is serialized
     * as the delete request's ft_ids and read by the adapter to draw check states.
     */
    private Map<Integer, String> selectids;
    /**
     * Edit_DONE is normal browsing where taps open a thread; Edit and EDIT_SELECT_ALL show the row
     * checkboxes.
     */
    private EditType currType = EditType.Edit_DONE;
    private  LinearLayout  deleteArea;
    private enum EditType {Edit, Edit_DONE, EDIT_SELECT_ALL}

    /**
     * One-based page of the next or latest list request; with pageNum and the server's totalCount
     * it decides in onScroll whether more pages exist.
     */
    private int page = 1;
    private int totalCount = 0;
    private int pageNum = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favorite_thread);
        // initData must run first because initView attaches the adapter created there.
        initData();
        initView();
        // The dialog is dismissed in parseData or receiveFail.
        showPrgressDialog(this, "正在加载,请稍候");
        getData();
    }

    private void initData() {
        list = new ArrayList<>();
        userJoinGroupAdapter = new UserFavoriteThreadAdapter(list);
        selectids = new HashMap<>();
    }

    private void initView() {
        initTitleHeight();
        imageLoaderOption(R.drawable.tem_imges_default, 2);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_thread_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh leaves edit mode, and setState(Edit_DONE) also drops any
                // selection.
                currType = EditType.Edit_DONE;
                setState(currType);
                // page is reset only when no request is running; otherwise getData returns without
                // sending, and the running request completes as usual.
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
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(onClickListener);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);
        deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);
        deleteButton = (Button) findViewById(R.id.btn_user_favorite_thread_delete);
        deleteButton.setOnClickListener(onClickListener);
    }

    private void getData() {
        // Only one list request runs at a time; isLoading is reset in parseData once a reply is
        // parsed or in receiveFail.
        if (!isLoading) {
            isLoading = true;
            NetUtil netUtil = new NetUtil(this);
            netUtil.setDelegate(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Thread_List);
            Map<String, String> params = new HashMap<>();
            params.put("p", page+"");
            // The session token is URL-encoded before it joins the request parameters.
            params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
            netUtil.favoriteThreadList(params);
        }
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        // Both request kinds are created in this class with this activity as delegate, so the tag
        // alone tells which handler parses the reply.
        NetUtil netUtil = (NetUtil) delegate;
        if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Thread_List) {
            parseData(result);
        }
        else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Thread) {
            parseDeleteForum(result);
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String message) {
        isLoading = false;
        // A failed later-page request rolls page back so the next scroll retries it; for example,
        // a failed page 3 leaves page at 2, and 2 * 20 < totalCount still allows the retry.
        if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Favorite_Thread_List && page > 1) {
            page--;
        }
        pullToRefreshListView.onRefreshComplete();
        dismissDialog();
    }

    private void parseData(String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            // The reply carries status, info and a data object holding the threads array and
            // totalCount as a string.
            int status = jsonObject.getInt("status");
            String info = jsonObject.getString("info");
            if (status == 1) {
                Type listType = new TypeToken<List<FavoriteThread>>() {
                }.getType();
                String forumStr = jsonObject.getJSONObject("data").getString("threads");
                String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
                // totalCount is parsed as an int and used only by the scroll listener's more-pages
                // test.
                totalCount = Integer.parseInt(totalCountStr);
                ArrayList<FavoriteThread> tempList = (ArrayList<FavoriteThread>) JsonUtil.json2Any(forumStr, listType);
                // Page 1 replaces the list, which covers the first load and refreshes; later pages
                // are appended.
                if(page == 1) {
                    list.clear();
                }
                if (tempList != null) {
                    list.addAll(tempList);
                }
                // The edit button is hidden when there is nothing to select.
                if(list.isEmpty()) {
                    editButton.setVisibility(View.GONE);
                }
                else {
                    editButton.setVisibility(View.VISIBLE);
                }
                pullToRefreshListView.setVisibility(View.VISIBLE);
                userJoinGroupAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                dismissDialog();
                isLoading = false;
            } else {
                showToast(info);
                pullToRefreshListView.onRefreshComplete();
                dismissDialog();
                isLoading = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDeleteForum(String result) {
        // The selected rows are removed locally once the server has deleted them; a refusal
        // shows its info.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") != 1) {
                showToast(jsonObject.getString("info"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The keys are copied into a list so they can be sorted.
        Set<Integer> posList = selectids.keySet();
        Iterator<Integer> iterator = posList.iterator();
        ArrayList<Integer> positionList = new ArrayList<>();
        while (iterator.hasNext()){
            Integer selectedPosition = (Integer) iterator.next();
            positionList.add(selectedPosition);
        }
        // Remove from the highest position down so lower indices stay valid
        Collections.sort(positionList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });
        // For selected positions {1, 4, 2} the order is 4, 2, 1; removing 4 first leaves indices 2
        // and 1 pointing at the same rows. intValue() makes this List.remove(int), removing by
        // index rather than by matching an Integer object.
        for(int i= 0;i<positionList.size();i++){
            list.remove(positionList.get(i).intValue());
        }
        // The stored positions no longer match the shifted rows, so the selection is emptied;
        // currType is left as it was.
        selectids.clear();
        userJoinGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Updates only the title-bar buttons and the delete bar. EDIT_SELECT_ALL matches no case, so
     * the Edit layout and the 全选 label stay in place.
     */
    private void setState(EditType editType) {
        switch (editType) {
            case Edit:
                // The click handler compares this label text to pick the next state, so the label
                // also serves as the mode indicator.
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
                selectids.clear();
                break;
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // onScroll receives no scroll state, so the latest state is kept here.
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // More data loads only during a user touch scroll or fling, with no request running,
            // once the last visible row is within two of the end, and when the server reports
            // more. With totalCount 45 and pageNum 20, page 1 loads page 2 (45 > 20), page 2 loads
            // page 3 (45 > 40), and page 3 stops (45 > 60 fails).
            if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
                    && !isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 2 && totalCount > page * pageNum) {
                ++page;
                getData();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The size check skips the single placeholder row the adapter shows for an empty list.
            // In edit modes a tap does nothing here.
            if (currType == EditType.Edit_DONE && position < list.size()) {
                Intent intent = new Intent(UserFavoriteThreadActivity.this, GroupThreadDetailActivity.class);
                intent.putExtra("ft_id", list.get(position).getFt_id());
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Cancel clears the selection and redraws the rows before leaving edit mode.
                    selectids.clear();
                    currType = EditType.Edit_DONE;
                    userJoinGroupAdapter.notifyDataSetChanged();
                    setState(currType);
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_select_all:
                    Button currentButton = (Button) v;
                    // From the 编辑 label it enters Edit. From 全选, both in Edit and in
                    // EDIT_SELECT_ALL because setState keeps that label, it selects every row.
                    if (currentButton.getText().equals("编辑")) {
                        currType = EditType.Edit;
                    } else if (currentButton.getText().equals("全选")) {
                        currType = EditType.EDIT_SELECT_ALL;
                        selectids.clear();
                        // Only rows already loaded into list can be selected; pages not yet
                        // fetched are not included.
                        for (int i = 0; i < list.size(); i++) {
                            selectids.put(i, list.get(i).getFt_id());
                        }
                    }
                    userJoinGroupAdapter.notifyDataSetChanged();
                    setState(currType);
                    break;

                case R.id.btn_user_favorite_thread_delete:
                    // The whole position-to-id map is sent. On success parseDeleteForum removes
                    // the same positions from the local list.
                    String json_ft_ids = JsonUtil.toJson(selectids);
                    NetUtil netUtil = new NetUtil(UserFavoriteThreadActivity.this);
                    netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Thread);
                    netUtil.setDelegate(UserFavoriteThreadActivity.this);
                    Map<String, String> params = new HashMap<>();
                    params.put("ft_ids", URLEncoder.encode(json_ft_ids));
                    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(UserFavoriteThreadActivity.this)));
                    netUtil.deleteFavoriteThread(params);
                    break;
            }
        }
    };

    /**
     * Builds a new row view on every call rather than reusing convertView, and shows one
     * placeholder row when list is empty.
     */
    private class UserFavoriteThreadAdapter extends ArrayAdapter<FavoriteThread> {

        private List<FavoriteThread> list;
        private LayoutInflater layoutInflater;

        public UserFavoriteThreadAdapter(List<FavoriteThread> list) {
            super(UserFavoriteThreadActivity.this, 0, list);
            layoutInflater = LayoutInflater.from(UserFavoriteThreadActivity.this);
            this.list = list;
        }

        @Override
        public int getCount() {
            // Returning 1 for an empty list makes the ListView ask for one view, which getView
            // fills with the empty-state placeholder.
            if (list.isEmpty()) {
                return 1;
            }
            return list.size();
        }

        @Override
        public FavoriteThread getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (list.isEmpty()) {
                // Each redraw also syncs the edit button's visibility with whether there are
                // favorites.
                editButton.setVisibility(View.GONE);
                view = layoutInflater.inflate(R.layout.inflate_empty_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_default_image);
                imageView.setImageResource(R.drawable.empty_favorite_thread);
                TextView textView = (TextView) view.findViewById(R.id.tv_default_text);
                textView.setText("暂无收藏的帖子");
                // The placeholder fills the screen height minus the main bottom bar and the title
                // bar, so the empty message sits in the visible area.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(UserFavoriteThreadActivity.this),
                        AppUtil.getScreenHeight(UserFavoriteThreadActivity.this) - MainActivity.getBottomHeight() - AppUtil.getTitleLayoutHeight(UserFavoriteThreadActivity.this));
                view.setLayoutParams(layoutParams);
            } else {
                editButton.setVisibility(View.VISIBLE);
                view = layoutInflater.inflate(R.layout.item_mine_favorite_thread_cell, null);
                // Rows use a fixed height of 130dp converted to pixels.
                int height = AppUtil.dip2px(UserFavoriteThreadActivity.this, 130);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(layoutParams);
                ImageView threadThumb = (ImageView) view.findViewById(R.id.iv_thread_cover);
                TextView threadTitleTextView = (TextView) view.findViewById(R.id.tv_thread_title);
                TextView commentCountTextView = (TextView) view.findViewById(R.id.tv_comment_count);
                TextView publicTimeTextView = (TextView) view.findViewById(R.id.tv_publish_time);
                Button forumDeleteButton = (Button) view.findViewById(R.id.btn_select_check);
                TextView groupNameTextView = (TextView) view.findViewById(R.id.tv_group_name);
                TextView authorTextView = (TextView) view.findViewById(R.id.tv_transmit_count);

                // ArrayAdapter was given the same list instance, so getItem reads the activity's
                // list.
                FavoriteThread thread = getItem(position);
                if (thread != null) {
                    String thumbStr = thread.getFt_thumb() == null ? "" : thread.getFt_thumb();
                    String threadTitleStr = thread.getFt_title() == null ? "" : thread.getFt_title();
                    String postCountStr = thread.getFt_post_count() == null ? "" : thread.getFt_post_count();
                    String timeStr =  thread.getFat_time() == null ? "" : thread.getFat_time();
                    // fat_time is parsed as a long and passed to TimeConverter; a missing or empty
                    // time gives an empty label.
                    String timePassBy = timeStr.isEmpty() ? "" : TimeConverter.getBeapartDate(Long.parseLong(timeStr));
                    String ft_id = thread.getFt_id() == null ? "" : thread.getFt_id();
                    String f_title = thread.getF_title() == null ? "" : "来自:" + thread.getF_title();
                    String u_nickname = thread.getU_nickname() == null ? "" : thread.getU_nickname();

                    imageLoader.displayImage(thumbStr, threadThumb, options);
                    threadTitleTextView.setText(threadTitleStr);
                    commentCountTextView.setText(postCountStr);
                    publicTimeTextView.setText(timePassBy);
                    groupNameTextView.setText(f_title);
                    authorTextView.setText(u_nickname);

                    forumDeleteButton.setOnClickListener(onClickListener);
                    forumDeleteButton.setTag(position);
                    final String threadId = ft_id;
                    // This listener toggles the row's position in selectids and mirrors the result
                    // in the button's selected state, with no full redraw.
                    forumDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectids.containsKey(position)) {
                                selectids.remove(position);
                                v.setSelected(false);
                            } else {
                                selectids.put(position, threadId);
                                v.setSelected(true);
                            }
                        }
                    });

                    // Checkboxes appear in both edit modes, and their checked state is rebuilt
                    // from selectids because every getView call inflates a fresh view.
                    if (currType == EditType.Edit || currType == EditType.EDIT_SELECT_ALL) {
                        forumDeleteButton.setVisibility(View.VISIBLE);
                        if (selectids.containsKey(position)) {
                            forumDeleteButton.setSelected(true);
                        } else if (!selectids.containsKey(position)) {
                            forumDeleteButton.setSelected(false);
                        }
                    } else {
                        // In browsing mode the checkbox is hidden, so a selection cannot be
                        // changed from a row.
                        forumDeleteButton.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }
}
