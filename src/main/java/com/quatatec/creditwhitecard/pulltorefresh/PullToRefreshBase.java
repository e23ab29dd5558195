package com.quatatec.creditwhitecard.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view between a header and a footer label. Pulled down at its top, it shows the
 * header and asks its listener to refresh; pulled up at its bottom, it shows the footer and asks
 * it to load more. onRefreshComplete hides both again. Views inflated into it go into the
 * refreshable view.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    final TextView header;
    final TextView footer;
    String releaseLabel = "";
    String refreshingLabel = "";
    /**
     * The footer's text in every state, e.g. "没有更多数据了" after the last page.
     */
    String loadLabel = "";
    private final V refreshableView;
    private final int touchSlop;
    private OnRefreshListener<V> listener;
    private float downY;
    /**
     * The label being pulled out (header or footer), or null.
     */
    private TextView pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = (int) (60 * getResources().getDisplayMetrics().density);
        header = label(context);
        footer = label(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        label.setVisibility(GONE);
        return label;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<V> listener) {
        this.listener = listener;
    }

    public boolean isHeaderShown() {
        return header.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return footer.getVisibility() == VISIBLE;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && pullFrom(event.getY() - downY) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                TextView label = pullFrom(event.getY() - downY);
                if (label != null && !refreshing) {
                    pulling = label;
                    label.setVisibility(VISIBLE);
                    label.setText(label == header ? releaseLabel : loadLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != null && !refreshing) {
                    refreshing = true;
                    if (pulling == header) {
                        header.setText(refreshingLabel);
                    }
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The label that a pull of dy pixels brings out: the header when pulled down at the top, the
     * footer when pulled up at the bottom.
     */
    private TextView pullFrom(float dy) {
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            return header;
        }
        if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) {
            return footer;
        }
        return null;
    }
}
