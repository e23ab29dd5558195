/*
 * Checks the screens that show web pages. CommonWebActivity takes its address and title from
 * intent extras and loads any link inside its own WebView. Each of three H5 screens loads an https
 * page with JavaScript on, and the fragment of that page's address names the page.
 */
package com.quatatec.creditwhitecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.lend.LendMoneyActivity;
import com.quatatec.creditwhitecard.limit.UpLimitActivity;
import com.quatatec.creditwhitecard.personal.CommonWebActivity;
import com.quatatec.creditwhitecard.send.SendingDeviceActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

import org.junit.Test;

public class WebPagesTest extends ServerTest {

    @Test
    public void commonWebShowsTitleAndPageAndKeepsLinksInside() {
        CommonWebActivity page = start(CommonWebActivity.class,
                new Intent().putExtra("url", API.EXTENSION).putExtra("title", "延期服务协议"));
        CustomTitleBar title = page.findViewById(R.id.titleBar);
        assertEquals("延期服务协议", title.getTitleBarTitle().getText().toString());
        WebView web = page.findViewById(R.id.fqa_web_view);
        assertEquals(API.EXTENSION, shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true, and the WebView's last address becomes the link.
        // Together these show that the client loads links itself, so they never leave the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, API.RECONCILIATION));
        assertEquals(API.RECONCILIATION, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void h5PagesLoadTheirPage() {
        assertEquals("#/send", page(SendingDeviceActivity.class));
        assertEquals("#/mentioning", page(UpLimitActivity.class));
        assertEquals("#/creditcard", page(LendMoneyActivity.class));
    }

    /** The page part (from '#') of the address the screen's WebView loaded. */
    private static String page(Class<? extends Activity> screen) {
        // Each of these screens keeps its WebView under the same id, R.id.webView.
        WebView web = start(screen).findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && web.getSettings().getJavaScriptEnabled());
        // Everything from the first '#' onward, so an address ending in "#/send" gives "#/send".
        return url.substring(url.indexOf('#'));
    }
}
