/*
 * Feeds a ListView of Status rows, choosing one of three layouts per row from the row's qs_type
 * and handing field binding to StatusSetter; an empty list shows a single placeholder row instead.
 */
package com.selbenor.guquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.StatusSetter;
import com.selbenor.guquan.bean.Status;

import java.util.List;

public class UserStateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Status> list;
    /**
     * Set by getCount and read by getItem and getView, so those two follow whatever the latest
     * getCount call saw.
     */
    private boolean isEmpty = false;
    private StatusSetter statusSetter;

    public UserStateAdapter(List<Status> list, Context context,
                            ListView lvStatues) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        statusSetter = new StatusSetter(context);
    }

    @Override
    public int getCount() {
        // Starts at 1 so an empty list still yields one row, the no-status placeholder; e.g. 0
        // items gives 1, while 5 items gives 5.
        int count = 1;
        if (list.isEmpty()) {
            isEmpty = true;
        } else {
            isEmpty = false;
            count = list.size();
        }
        return count;

    }

    @Override
    public Object getItem(int position) {
        return isEmpty ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so a recycled convertView is never reused.
        if (isEmpty) {
            convertView = layoutInflater.inflate(R.layout.inflate_no_status,
                    null);
        } else {
            Status status;
            status = list.get(position);
            String qs_type = status.getQs_type();
            //根据qs_type 的值 确定状态的类型
            if (qs_type.equals("1")) {
                convertView = layoutInflater.inflate(R.layout.item_status_text,
                        null);
                statusSetter.setStatusText(convertView, status);
            } else if (qs_type.equals("2")) {
                convertView = layoutInflater.inflate(R.layout.item_status_item,
                        null);
                statusSetter.setStatusItem(convertView, status);

            } else if (qs_type.equals("3")) {
                convertView = layoutInflater.inflate(
                        R.layout.item_status_attention, null);
                statusSetter.setStatusAttention(convertView, status);

            }
        }
        // For any qs_type other than "1", "2" or "3", convertView is returned as it was passed in.
        return convertView;
    }

}
