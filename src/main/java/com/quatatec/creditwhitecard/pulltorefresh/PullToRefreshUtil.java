package com.quatatec.creditwhitecard.pulltorefresh;

import android.content.Context;

import com.quatatec.creditwhitecard.R;

public class PullToRefreshUtil {

    /**
     * Sets the header's labels for a pull and a refresh, and the footer's label.
     */
    public static void initLabel(Context context, PullToRefreshBase<?> view) {
        view.releaseLabel = "松开刷新";
        view.refreshingLabel = "正在刷新...";
        view.loadLabel = "上拉加载更多";
        int color = context.getResources().getColor(R.color.garyblue);
        view.header.setTextColor(color);
        view.footer.setTextColor(color);
    }

    /**
     * Shows label in the footer, now and on later pulls, e.g. "没有更多数据了" after the last page.
     */
    public static void setLoadLabel(PullToRefreshBase<?> view, String label) {
        view.loadLabel = label;
        view.footer.setText(label);
    }
}
