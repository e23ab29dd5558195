/*
 * Hosts the orders screen: a ViewPager of two child fragments, in-progress and historical orders,
 * linked to a TabLayout. onCreateView only inflates and finds the views. The adapter and the tab
 * wiring are installed in setListener, which runs each time setUserVisibleHint reports the
 * fragment visible and depends on the pager and tab layout that onCreateView has already found.
 * reflex then uses reflection on the TabLayout's internal views to size each tab to its text and
 * space the tabs 40dp apart.
 */
package com.quatatec.creditwhitecard.order;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

import java.lang.reflect.Field;

public class OrderFragment extends Fragment {
    private CustomTitleBar titleBar;
    private View view;
    private TabLayout toolbar_tab;
    private ViewPager pager;
    /**
     * getItem and getPageTitle assume exactly two pages.
     */
    private static final int PAGE_COUNT = 2;

    public static OrderFragment instance() {
        return new OrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each change to visible installs a fresh adapter and re-links the tabs.
        if (isVisibleToUser) {
            setListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        return view;
    }

    private void initView() {
        titleBar = view.findViewById(R.id.titleBar);
        toolbar_tab = view.findViewById(R.id.toolbar_tab);
        pager = view.findViewById(R.id.pager);
    }

    private void setListener() {
        // The child fragment manager keeps the two pages owned by this fragment, not by the host
        // activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions outside 0..PAGE_COUNT-1 yield no fragment.
                if (position < 0 || position >= PAGE_COUNT) {
                    return null;
                }
                switch (position) {
                    case 0:
                        return ProcessingOrderFragment.instance();
                    case 1:
                        return HistoryOrderFragment.instance();
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Any position other than 0 gets the history title.
                return position == 0 ? "进行中" : "历史订单";
            }
        });
        // reflex only posts its work, so the runnable runs after setupWithViewPager on the next
        // line has created the tab views.
        reflex(toolbar_tab);
        toolbar_tab.setupWithViewPager(pager);
    }

    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    //记得把dp值转换成px值
                    int dp40 = (int) dip2px(40, tabLayout.getContext());

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的textView属性（support 28 的字段名）
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Removing padding makes the tab exactly as wide as its text.
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是：
                        // 字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // Before layout, getWidth returns 0, so measure(0, 0), an UNSPECIFIED
                        // spec, gives the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab的外边距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // 40dp on each side leaves 80dp between the texts of neighbouring tabs.
                        params.leftMargin = dp40;
                        params.rightMargin = dp40;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density; at density 2.0, 40dp gives 80px, which the
     * caller truncates to int.
     */
    public static float dip2px(float dpValue, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
