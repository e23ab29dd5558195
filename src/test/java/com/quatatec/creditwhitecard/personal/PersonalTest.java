/*
 * Exercises the mine tab and the screens reached from it. ROWS and the screens array are matched
 * by index: the tab rows open their own screens when the user is signed in, and the login screen
 * when signed out. Other tests cover the settings and about pages, the help centre, and the empty
 * states of the promotion, coupon and statement screens. One test destroys the tab while the
 * server's reply is held back and passes if that late reply causes no error.
 */
package com.quatatec.creditwhitecard.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lender.LenderServer;

/**
 * The row order must match the screens array in the signed-in test, which opens each row in turn
 * and expects the screen at the same index.
 */
public class PersonalTest extends ServerTest {
    private static final int[] ROWS = {R.id.certification_rl, R.id.bank_rl, R.id.promote_rl, R.id.water_rl,
            R.id.help_rl, R.id.setting_rl, R.id.ticket_rl};

    @Test
    public void signedInMineTabShowsPhoneAndRowsOpenTheirScreens() {
        signIn();
        MainActivity main = mineTab();
        // The phone number only appears once the user-info reply arrives, so the test waits for
        // it.
        await(() -> PHONE.equals(text(main, R.id.user_login)));
        assertNull(((ImageView) main.findViewById(R.id.title_bar_iv1)).getDrawable()); // tabs have no back arrow
        Class<?>[] screens = {CertificationActivity.class, MyBankCardActivity.class, PromoteActivity.class,
                WaterDetailActivity.class, HelpCenterActivity.class, SettingActivity.class, CardVoucherActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            click(main, ROWS[i]);
            nextScreen(main, screens[i]);
        }
    }

    /**
     * With no session, the header reads the login prompt and every row leads to the login screen
     * instead of its own page.
     */
    @Test
    public void signedOutMineTabOffersLoginAndEveryRowOpensLogin() {
        MainActivity main = mineTab();
        await(() -> "登录/注册".equals(text(main, R.id.user_login)));
        click(main, R.id.user_login);
        nextScreen(main, LoginActivity.class);
        for (int row : ROWS) {
            click(main, row);
            nextScreen(main, LoginActivity.class);
        }
    }

    /**
     * The tab is built, opened and destroyed while the server lock is held, so the user-info reply
     * can only arrive after the page is gone. The test passes if settle raises nothing.
     */
    @Test
    public void replyAfterTheMineTabIsGoneIsIgnored() {
        synchronized (LenderServer.class) { // the server answers nothing until the block ends
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            click(main.get(), R.id.main_tab3);
            main.pause().stop().destroy();
        }
        settle(); // the user-info reply reaches the detached page
    }

    @Test
    public void settingsOpenAboutWhichShowsVersionCopiesWeChatIdAndOpensPages() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.about);
        AboutActivity about = start(AboutActivity.class, nextScreen(setting, AboutActivity.class));
        // The version shown is the fixed string 1.0.0. Unlike the tabs, this pushed screen has a
        // back arrow.
        assertEquals("1.0.0", text(about, R.id.version));
        assertNotNull(((ImageView) about.findViewById(R.id.title_bar_iv1)).getDrawable());

        // Tapping the WeChat id copies the text shown in that field to the clipboard and confirms
        // it with a toast.
        click(about, R.id.we_chat_tv);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(about, R.id.we_chat_tv), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板，请到微信里添加公众号", ShadowToast.getTextOfLatestToast());

        // Each link opens the shared web screen with its own title and a URL ending in that page's
        // path.
        click(about, R.id.about_fool_rl);
        assertWebPage(nextScreen(about, CommonWebActivity.class), "关于现金回收", "/aboutus");
        click(about, R.id.privacy_policy_rl);
        assertWebPage(nextScreen(about, CommonWebActivity.class), "隐私政策", "/privacy.html");
    }

    @Test
    public void helpCentreShowsAndDialsTheServicePhoneAndOpensFaq() {
        // No sign-in is needed here. The wait ends once the service number has loaded, and the
        // contact button then dials that same number with ACTION_DIAL.
        HelpCenterActivity help = start(HelpCenterActivity.class);
        await(() -> "400-800-0000".equals(text(help, R.id.contact_number)));
        click(help, R.id.contact_customer);
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());
        click(help, R.id.faq_rl);
        assertWebPage(nextScreen(help, CommonWebActivity.class), "常见问题", "/faq.html");
    }

    /**
     * Each screen is opened without a session and shows its own empty-state text.
     */
    @Test
    public void promoteCouponsAndWaterDetailShowTheirEmptyStates() {
        assertEquals("暂无推广", text(start(PromoteActivity.class), R.id.empty_tv));
        assertEquals("暂无优惠券", text(start(CardVoucherActivity.class), R.id.empty_tv));
        WaterDetailActivity water = start(WaterDetailActivity.class);
        assertEquals("暂无流水明细", text(water, R.id.empty_tv));
        assertEquals("流水明细", text(water, R.id.title_bar_title));
    }

    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab3);
        return main;
    }

    /**
     * Only the end of the URL is compared, so the host part of the link does not affect the test.
     */
    private static void assertWebPage(Intent page, String title, String urlEnd) {
        assertEquals(title, page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith(urlEnd));
    }
}
