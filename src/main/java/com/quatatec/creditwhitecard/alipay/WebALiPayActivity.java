/*
 * Shows a repayment web page in a WebView and turns some of its link requests into native actions.
 * onCreate builds the page URL from the intent's amount, refundType and orderNo extras plus a
 * canOpen flag from checkAliPayInstalled, stores the session cookie through synchronousWebCookies,
 * then loads the page. The WebViewClient handles goback and copy requests, hands alipays/alipay
 * links to the system, and otherwise reloads or defers to default handling. The back key walks the
 * WebView history before leaving.
 */
package com.quatatec.creditwhitecard.alipay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.HttpUtils.cookie.CookieUtil;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class WebALiPayActivity extends AppCompatActivity {

    @BindView(R.id.titleBar)
    CustomTitleBar titleBar;
    @BindView(R.id.webView)
    WebView webView;
    private ImageView imageView;
    /**
     * Holds the text built by the latest copy request; it is reassigned on each request.
     */
    private StringBuffer copiedText;


    /**
     * URL of the page most recently started, set in onPageStarted and compared in
     * shouldOverrideUrlLoading.
     */
    private String startUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ali_pay);
        ButterKnife.bind(this);
        imageView = titleBar.getTitleBarLeftIv();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // canOpen is "1" when some app resolves the alipays: scheme, else "0"; a missing extra
        // appears as the text "null" through concatenation.
        String url = "https://www.app-host.example/xjhsH5/#/repayment?amount=" + intent.getStringExtra("amount")
                + "&refundType=" + intent.getStringExtra("refundType") + "&orderNo=" + intent.getStringExtra("orderNo")
                + "&canOpen="+(checkAliPayInstalled(this)?"1":"0");
        Log.e("url ", url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }

        String cookie = CookieUtil.getCookie();
        // The cookie is stored before loadUrl so the first request can carry it; an empty cookie
        // leaves the store untouched.
        synchronousWebCookies(this, url, cookie);

        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling aborts the load of any page whose certificate fails validation.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("TAG11", "shouldOverrideUrlLoading: " + url);
                // Pieces are checked in order, and the first containing goback or copy decides the
                // action and consumes the link.
                String[] split = url.split("/type=");
                for (int i = 0; i < split.length; i++) {
                    String segment = String.valueOf(split[i]);
                    if (segment.contains("goback")) {
                        Intent intent = new Intent(WebALiPayActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        return true;
                    } else if (segment.contains("copy")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // split treats its argument as a regular expression while replace treats
                        // it literally; the pieces are rejoined and the literal prefix then
                        // removed, so segment "copy?content=ABC" leaves "ABC" on the clipboard.
                        String[] arr = segment.split("copy?content=");
                        StringBuffer buffer = new StringBuffer();
                        for (int j = 0; j < arr.length; j++) {
                            copiedText = buffer.append(arr[j]);

                        }
                        String s = copiedText.toString().replace("copy?content=", "");

                        clipboard.setText(s);
                        Toast.makeText(getApplicationContext(), "已经复制到剪切板", Toast.LENGTH_LONG).show();
                        return true;


                    }
                }


                // If no app handles the link the exception is only logged, and the link is still
                // consumed so the WebView does not load it.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } catch (Exception e) {
                        Log.e("Exception ", e.toString());
                    }
                    return true;
                }


                // The URL of the page just started is reloaded explicitly; any other URL returns
                // the default result and the WebView loads it.
                if (startUrl != null && startUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });
    }

    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history the back key steps the WebView back and is consumed, so the activity
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //goBack()表示返回webView的上一页面
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Replaces every cookie in the shared WebView store with one value for url; an empty url or
     * value returns early and keeps existing cookies. Before Lollipop the sync manager is created
     * first and synced afterwards; later versions flush instead.
     */
    public static void synchronousWebCookies(Context context, String url, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, value);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // A non-null component means some installed activity can open the URI.
        ComponentName componentName = it.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

}
