/*
 * Adds nothing to ViewPager: its only constructor passes the context and attributes straight up,
 * so it behaves exactly like ViewPager.
 */
package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * MainActivity's pager of tab pages.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
