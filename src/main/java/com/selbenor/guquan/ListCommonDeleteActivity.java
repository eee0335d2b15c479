/*
 * Base class for list screens that have an edit mode. It owns the layout, the edit state, the
 * selected positions and the list updates after a delete. Subclasses supply datasList, the adapter
 * and the bodies of getData, refresh, delete and clear. A subclass fills selectids, does its own
 * work, then calls deleteCallback or clearAllCallBack to update the list and the delete button.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbenor.guquan.Interface.DeleteHandler;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 带编辑(删除)状态的列表基类，GridCommonDeleteActivity的列表版
 * **/
public class ListCommonDeleteActivity extends BaseActivity {
    protected RelativeLayout titleLayout;
    protected PullToRefreshListView pullToRefreshListView;
    protected LinearLayout deleteLayout;
    /**
     * Screens start outside edit mode.
     */
    protected EditType currType = EditType.Edit_DONE;
    protected boolean isLoading = false;// 是否在加载中
    protected EnableDeleteAdapter adapter;
    protected List datasList;
    /**
     * The keys are list positions, so they are valid only until datasList changes. deleteCallback
     * clears them once it has used them.
     */
    protected Map<Integer, String> selectids;//选中需删除的位置
    protected DeleteHandler deleteHandler;
    protected List<View> views = new ArrayList<View>();

    public DeleteHandler getDeleteHandler() {
        return deleteHandler;
    }

    public void setDeleteHandler(DeleteHandler deleteHandler) {
        this.deleteHandler = deleteHandler;
    }

    protected enum EditType {
        Edit,//编辑状态
        Edit_DONE//结束编辑状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_delete_list);
        // initData runs before initView, so selectids exists before any view can trigger a
        // callback.
        initData();
        initView();
    }

    protected void initData() {
        selectids = new HashMap<Integer, String>();
    }

    protected void getData() {
    }

    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_activity_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        imageLoaderOption(R.drawable.photo_album_default, -1);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_common_delete_bar);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
        views.add(titleLayout);
    }


    public void refresh(View view) {

    }

    public void cancel(View view) {
        currType = EditType.Edit_DONE;
        deleteLayout.setVisibility(View.GONE);
        selectids.clear();
    }

    public void toDeleteState(View view) {
        // A subclass must set datasList before this runs. An empty list keeps the screen out of
        // edit mode.
        if (datasList.size() > 0) {
            deleteLayout.setVisibility(View.VISIBLE);
            currType = EditType.Edit;
            adapter.notifyDataSetChanged();
        }
    }

    public void clearData(View view) {
        // Edit mode ends before the question is asked. The data is cleared, through clear(), only
        // when the user confirms.
        currType = EditType.Edit_DONE;
        new AlertDialog.Builder(this).setTitle("即将清空所有数据，确定进行该项操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clear();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void delete(View view) {

    }

    public void clear() {

    }

    public class EnableDeleteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }


    // 按位置从大到小排序，便于依次按下标删除
    protected ArrayList<Integer> getDeleteIDList() {
        Iterator<Integer> iterator = selectids.keySet().iterator();
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // The order is descending: selected positions {1, 3} give [3, 1]. Removing index 3 first
        // leaves index 1 in place, whereas removing 1 first would shift the old 3 to position 2.
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return (rhs - lhs > 0) ? 1 : (rhs - lhs < 0) ? -1 : 0;
            }
        });
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void deleteCallback() {
        List<Integer> list = getDeleteIDList();
        for (int i = 0; i < list.size(); i++) {
            // intValue() selects List.remove(int index). Passing the Integer itself would call
            // remove(Object) and search for an equal element instead.
            datasList.remove(list.get(i).intValue());
        }
        selectids.clear();
        adapter.notifyDataSetChanged();
        setDeleteButtonState();
    }

    protected void clearAllCallBack() {
        datasList.clear();
        selectids.clear();
        adapter.notifyDataSetChanged();
        // Besides emptying the data, this ends edit mode and hides the delete bar, which
        // deleteCallback leaves as they are.
        currType = EditType.Edit_DONE;
        deleteLayout.setVisibility(View.GONE);
        setDeleteButtonState();
    }

    protected void setDeleteButtonState() {
        Button btn_delete = (Button) findViewById(R.id.btn_delete);
        // The delete button is hidden once no data is left.
        if (datasList.isEmpty()) {
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

}
