/*
 * Lays out fixed-width child views in rows of LinearLayouts, appending to the current row while
 * the estimated width still fits and otherwise opening a new row inside the outer layout. One
 * shared instance holds the row width, spacing and current row.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 加载到Linearlayout上显示布局的类
 */
public class AppendViewHelper {
    private static AppendViewHelper appendViewHelper = null;
    public LinearLayout currentAppendLayout;
    private int wrapWidth;//linearlayou的最大宽度
    private int leftMargin;//linearlayout的间隔
    private LinearLayout outerLayout;//嵌套linearlayout
    private Context context;

    /**
     * Arguments are used only when no instance exists; later calls return the existing one
     * unchanged until setInstanceNull clears it.
     */
    public static synchronized AppendViewHelper getInstance(Context context, LinearLayout originalLayout, int leftMargin, LinearLayout outerLayout) {
        if (appendViewHelper == null) {
            appendViewHelper = new AppendViewHelper(context, originalLayout, leftMargin, outerLayout);
            return appendViewHelper;
        } else {
            return appendViewHelper;
        }

    }

    private AppendViewHelper(Context context, LinearLayout originalLayout, int leftMargin, LinearLayout outerLayout) {
        // Read once at construction; if the layout has not been measured yet this is 0, and
        // setWrapWidth can replace it.
        wrapWidth = originalLayout.getWidth();
        currentAppendLayout = originalLayout;
        this.leftMargin = leftMargin;
        this.outerLayout = outerLayout;
        this.context = context;

    }

    public LinearLayout addNewView(View view, int width) {
        LinearLayout temLayout;
        int currentLayoutChildrenCount = currentAppendLayout.getChildCount();
        // Assumes each child already in the row has this same width plus margin; e.g. margin 10,
        // width 100 and 3 children occupy 330, so a width of 500 leaves 170 and the view fits,
        // while a fourth child leaves 60 and opens a new row.
        int occupyWidth = (leftMargin + width) * currentLayoutChildrenCount;
        int remainSpace = wrapWidth - occupyWidth;
        if (remainSpace < leftMargin + width) {
            // The new row is returned but not stored; currentAppendLayout changes only through
            // setCurrentLayout.
            temLayout = new LinearLayout(context);
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            temLayout.setLayoutParams(newLayoutParams);
            temLayout.addView(view);
            outerLayout.addView(temLayout);
            return temLayout;
        } else {
            currentAppendLayout.addView(view);
            return currentAppendLayout;
        }

    }

    public LinearLayout getCurrentLayout() {
        return currentAppendLayout;
    }

    public void setCurrentLayout(
            LinearLayout currentLayout) {
        this.currentAppendLayout = currentLayout;
    }

    public int getWrapWidth() {
        return wrapWidth;
    }

    public void setWrapWidth(int wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public void setInstanceNull() {
        appendViewHelper = null;
    }


}
