/*
 * Opens the WeChat repayment page in a WebView. initData builds the URL from the amount,
 * refundType and orderNo extras. It copies the session cookie for that URL through
 * WebALiPayActivity.synchronousWebCookies, then loads the page. The cookie is copied before
 * loadUrl, so the first request already carries it. The back icon only finishes the screen.
 */
package com.quatatec.creditwhitecard.qrcode;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.HttpUtils.cookie.CookieUtil;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.alipay.WebALiPayActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

/**
 * WeChat repayment: the API.WeChatPay page for the amount, refund type and order, with the session cookie.
 */
public class SaveQrCodeActivity extends BaseActivity {
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private WebView webView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_save_qr_code);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        webView = getViewById(R.id.webView);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The extras are joined as they are. For amount "100", refundType "1" and orderNo "A1" the
        // URL ends with ?amount=100&refundType=1&orderNo=A1. A missing extra appears as the text
        // null.
        String url = API.WeChatPay + "?amount=" + getIntent().getStringExtra("amount")
                + "&refundType=" + getIntent().getStringExtra("refundType")
                + "&orderNo=" + getIntent().getStringExtra("orderNo");
        // JavaScript is turned on before loading, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        // It gets the same url that is loaded next, so the cookie belongs to that address.
        WebALiPayActivity.synchronousWebCookies(this, url, CookieUtil.getCookie());
        webView.loadUrl(url);
    }
}
