package com.quatatec.creditwhitecard.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quatatec.creditwhitecard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstStartShowsGuidePages() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewGroup frame = activity.findViewById(R.id.contentFrameLayout);
        ViewPager pager = (ViewPager) frame.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.contentFrameLayout));
    }
}
