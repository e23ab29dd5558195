/*
 * Stays empty until setUpViews builds a full-size pager with a row of dots centred near the
 * bottom. Each page is a PageFragment made from its index, its layout id and the page count. This
 * layout listens for page changes and lights the dot of the selected page. The context must be a
 * FragmentActivity, whose support fragment manager holds the pages. Each call to setUpViews adds
 * another pager and another dot row.
 */
package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The guide: a pager of PageFragments, one per layout, with a dot per page below.
 */
public class PageFrameLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * One dot per layout, with the same index as its page. The array is null until setUpViews
     * runs, so onPageSelected needs setUpViews to have run first.
     */
    private ImageView[] dots;
    private int selectedDot;
    private int unselectedDot;

    public PageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpViews(final int[] layouts, int selectedDot, int unselectedDot) {
        this.selectedDot = selectedDot;
        this.unselectedDot = unselectedDot;
        ViewPager pager = new ViewPager(getContext());
        // FragmentPagerAdapter adds its fragments to the pager's container id, so the pager needs
        // an id; generateViewId gives one that does not clash with resource ids.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout dotLayout = new LinearLayout(getContext());
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A 40dp margin above the bottom edge, which is 120 pixels on a screen with density 3.
        dotParams.bottomMargin = (int) (40 * getResources().getDisplayMetrics().density);
        addView(dotLayout, dotParams);
        // Each dot is 10dp square with 5dp on either side, so neighbouring dots sit 10dp apart. At
        // density 2 that means 20px dots with 20px gaps.
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        dots = new ImageView[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            dots[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            dotLayout.addView(dots[i], params);
        }

        // The cast throws ClassCastException when the layout is inflated with a context that is
        // not a FragmentActivity.
        pager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The values travel as fragment arguments, so a PageFragment that the system
                // recreates gets them back.
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putInt("layoutId", layouts[position]);
                bundle.putInt("count", layouts.length);
                PageFragment fragment = new PageFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return layouts.length;
            }
        });
        pager.addOnPageChangeListener(this);
        // The listener does not report the first page, so this call lights dot 0 directly.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dots.length; i++) {
            // With 3 dots and position 1, dots 0 and 2 show unselectedDot and dot 1 shows
            // selectedDot.
            dots[i].setImageResource(i == position ? selectedDot : unselectedDot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
