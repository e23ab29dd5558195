/*
 * Checks the start path of the app. The guide pager appears on the first start only, and its last
 * page leads on to the loading screen. The loading screen checks the version and either offers a
 * download or moves to MainActivity after one second. MainActivity's tab bar tracks the current
 * page, and two back presses close the app. The one-second delay is timed with looper time, but
 * the three-second back window has to be waited out on the wall clock.
 */
package com.quatatec.creditwhitecard.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.personal.PromoteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lender.LenderServer;

public class StartTest extends ServerTest {
    /**
     * Published as the newer version's download; the download test checks that DownloadManager's
     * request uses this address.
     */
    private static final String APK = "http://downloads.example/app-1.0.1.apk";

    @Test
    public void firstStartShowsGuideWhoseLastPageOpensLoadingLaterStartsSkipIt() {
        GuideActivity guide = start(GuideActivity.class);
        // Inside the frame, the pager is the first child and the dot row the second.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.contentFrameLayout)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 2 is the last of the three, where the right_now button leads on.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        click(guide, R.id.right_now);
        nextScreen(guide, LoadingActivity.class);
        assertTrue(guide.isFinishing());

        // The first run has already marked the guide as seen, so this start goes straight to
        // loading.
        GuideActivity later = start(GuideActivity.class);
        nextScreen(later, LoadingActivity.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void guideHasOneDotPerPageAndTheSelectedDotFollowsThePage() {
        GuideActivity guide = start(GuideActivity.class);
        ViewGroup frame = guide.findViewById(R.id.contentFrameLayout);
        ViewPager pager = (ViewPager) frame.getChildAt(0);
        ViewGroup dots = (ViewGroup) frame.getChildAt(1);
        assertEquals(3, dots.getChildCount());
        // The order 0, 2, 1 moves the pager both forward and back, including a jump over a page.
        for (int page : new int[]{0, 2, 1}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
                int expected = i == page ? R.mipmap.icon_1 : R.mipmap.icon_2;
                assertEquals(guide.getDrawable(expected).getConstantState(), dot.getConstantState());
            }
        }
    }

    @Test
    public void noNewerVersionOpensMainAfterASecond() {
        LoadingActivity loading = start(LoadingActivity.class);
        // The version reply schedules the move to MainActivity.
        await(() -> !Duration.ZERO.equals(shadowOf(getMainLooper()).getNextScheduledTaskTime()));
        // 999 ms is one short of the delay, so no screen opens; the extra 1 ms reaches it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(loading).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        nextScreen(loading, MainActivity.class);
    }

    @Test
    public void publishedVersionNotNewerOrFailedCheckStillOpensMain() {
        // "1.0.0" is not newer than the installed version, so the app moves to MainActivity. After
        // takeDown the check fails and still ends there.
        LenderServer.publishVersion("1.0.0", APK); // the installed version
        awaitScreen(start(LoadingActivity.class), MainActivity.class);
        LenderServer.takeDown("appver/version");
        awaitScreen(start(LoadingActivity.class), MainActivity.class);
    }

    @Test
    public void newerVersionOffersDownloadThroughDownloadManager() {
        LenderServer.publishVersion("1.0.1", APK);
        LoadingActivity loading = start(LoadingActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有版本更新", shadowOf(dialog).getTitle());
        Button download = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("下载", download.getText());
        download.performClick();
        shadowOf(getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) loading.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Starting the download leaves the user on the loading screen.
        assertNull(shadowOf(loading).peekNextStartedActivity());
    }

    @Test
    public void tabClicksAndSwipesKeepOneTabSelectedAndTwoQuickBacksLeave() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertSelectedTab(main, 0);
        click(main, R.id.main_tab3);
        assertEquals(2, pager.getCurrentItem());
        assertSelectedTab(main, 2);
        // A smooth page change acts like a swipe, and the tab bar follows it through the pager's
        // page change.
        pager.setCurrentItem(1, true); // a swipe
        assertSelectedTab(main, 1);

        // The first press only warns with a toast; a second press inside the window closes the
        // app.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondBackFinishesEveryActivityOnlyWithinThreeSeconds() {
        MainActivity main = start(MainActivity.class);
        PromoteActivity other = start(PromoteActivity.class);
        long first = System.currentTimeMillis();
        main.onBackPressed();
        // MainActivity reads the wall clock, which Robolectric does not fake.
        await(() -> System.currentTimeMillis() - first > 3000);
        main.onBackPressed();
        // Both presses showed the warning, because the second one came after the window had
        // passed. The third press comes within three seconds of the second and finishes every open
        // activity, including PromoteActivity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing() || other.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    private static void assertSelectedTab(Activity main, int index) {
        // Exactly the tab at the given index is selected, and every other tab is not.
        int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(i == index, main.findViewById(tabs[i]).isSelected());
        }
    }
}
