package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a screen's content above the virtual navigation bar, which the layout otherwise extends
 * under.
 */
public class AndroidWorkaround {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * content is android.R.id.content; its child, set later by setContentView, is kept to the
     * height of the visible frame whenever the layout changes.
     */
    public static void assistActivity(final View content) {
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            View child = ((ViewGroup) content).getChildAt(0);
            if (child == null) {
                return;
            }
            Rect frame = new Rect();
            child.getWindowVisibleDisplayFrame(frame);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params.height != frame.bottom) {
                params.height = frame.bottom;
                child.requestLayout();
            }
        });
    }
}
