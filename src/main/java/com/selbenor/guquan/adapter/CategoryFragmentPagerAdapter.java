/*
 * Builds one GroupCategoryFragement page per CategoryTopList entry, passing the entry's fc_id to
 * it in a Bundle, and remembers the fragment it built last.
 */
package com.selbenor.guquan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selbenor.guquan.bean.CategoryTopList;
import com.selbenor.guquan.fragement.GroupCategoryFragement;

import java.util.ArrayList;

public class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<CategoryTopList> groupList;
    /**
     * Last fragment returned by getItem, null until the first page is built; it can be a
     * neighbouring page the pager preloaded rather than the visible one.
     */
    private Fragment currentFragment = null;

    public ArrayList<CategoryTopList> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<CategoryTopList> groupList) {
        this.groupList = groupList;
    }

    public CategoryFragmentPagerAdapter(FragmentManager fm, ArrayList<CategoryTopList> groupList) {
        super(fm);
        this.groupList = groupList;
    }

    @Override
    public int getCount() {
        // Page count follows whatever list setGroupList last installed; a null list makes this
        // throw.
        return groupList.size();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("fc_id", groupList.get(position).getFc_id());
        currentFragment = GroupCategoryFragement.newInstance(bundle);
        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


}
