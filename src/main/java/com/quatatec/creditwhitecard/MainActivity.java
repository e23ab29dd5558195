package com.quatatec.creditwhitecard;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quatatec.creditwhitecard.autherntication.HomePageFragment;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.order.OrderFragment;
import com.quatatec.creditwhitecard.personal.PersonalFragment;
import com.quatatec.creditwhitecard.utils.AppManager;
import com.quatatec.creditwhitecard.utils.MyViewPager;

/**
 * Hosts three tab pages in a pager. Tab clicks and swipes both route through clickTab, so only one
 * tab shows as selected.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int VIEW_FIRST = 0;
    private static final int VIEW_SECOND = 1;
    private static final int VIEW_THIRD = 2;
    private static final int VIEW_SIZE = 3;

    private MyViewPager viewPager;
    private LinearLayout Tab1;
    private LinearLayout Tab2;
    private LinearLayout Tab3;

    private HomePageFragment homePageFragment = null;
    private OrderFragment orderFragment = null;
    private PersonalFragment personalFragment = null;
    private FragmentPagerAdapter pagerAdapter;
    private long lastEventTime = 0;

    @Override
    public void setContentView() {
        // Registered with AppManager before inflating; the back-press exit path calls AppExit on
        // it.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.main_pager);
        Tab1 = findViewById(R.id.main_tab1);
        Tab2 = findViewById(R.id.main_tab2);
        Tab3 = findViewById(R.id.main_tab3);

        initAdapter();

        // A limit of 3 with only three pages keeps every page alive, so switching tabs never
        // destroys a fragment's view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Sets the tab highlight by hand because setCurrentItem to the page already current (0)
        // does not fire onPageSelected.
        setDefaultPage(VIEW_FIRST);
        viewPager.setCurrentItem(VIEW_FIRST, false);
    }

    @Override
    public void initListener() {
        Tab1.setOnClickListener(this);
        Tab2.setOnClickListener(this);
        Tab3.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step with swipes.
                clickTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void initData() {

    }

    private void initAdapter() {
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Out-of-range positions yield null; getCount keeps the adapter from requesting
                // them.
                if (position < 0 || position >= VIEW_SIZE) {
                    return null;
                }
                switch (position) {
                    case VIEW_FIRST:
                        // FragmentPagerAdapter calls getItem only when its manager has no fragment
                        // for that position. After recreation the manager restores its own
                        // instances and these fields stay null.
                        if (null == homePageFragment) {
                            homePageFragment = HomePageFragment.instance();
                        }
                        return homePageFragment;
                    case VIEW_SECOND:
                        if (null == orderFragment) {
                            orderFragment = OrderFragment.instance();
                        }
                        return orderFragment;
                    case VIEW_THIRD:
                        if (null == personalFragment) {
                            personalFragment = PersonalFragment.instance();
                        }
                        return personalFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return VIEW_SIZE;
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab1:
                // false jumps without the scroll animation; onPageSelected still fires and updates
                // the tabs.
                viewPager.setCurrentItem(VIEW_FIRST, false);
                break;
            case R.id.main_tab2:
                viewPager.setCurrentItem(VIEW_SECOND, false);
                break;
            case R.id.main_tab3:
                viewPager.setCurrentItem(VIEW_THIRD, false);
                break;
        }
    }

    private void setDefaultPage( int page) {
        clickTab(page);
    }

    /**
     * Exactly one tab is selected for indices 0 to 2; any other index clears all three.
     */
    private void clickTab(int index) {
        Tab1.setSelected(index == VIEW_FIRST);
        Tab2.setSelected(index == VIEW_SECOND);
        Tab3.setSelected(index == VIEW_THIRD);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Double-back exit. A press more than 3000 ms after the last one only shows the toast and
        // records the time. For example, presses at 10000 and 12500 ms exit, but presses at 10000
        // and 13500 ms toast again. Since lastEventTime starts at 0, the first press always
        // toasts.
        if (currentTime - lastEventTime > 3000) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastEventTime = currentTime;
            return;
        }
        AppManager.getInstance().AppExit(this);
        super.onBackPressed();
    }

    private void installApk(Uri uri) {
        // NEW_TASK plus the read grant let the receiving installer open the URI.
        Intent install = new Intent();
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(install);
    }
}
