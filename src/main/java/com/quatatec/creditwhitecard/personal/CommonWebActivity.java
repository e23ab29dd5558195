/*
 * Shows a web page inside the app. The caller supplies the address and the header text as the
 * "url" and "title" intent extras. initData shows the title, loads the page and enables JavaScript
 * without using the cache. It also keeps every followed link inside the same WebView, and the back
 * icon finishes the activity.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class CommonWebActivity extends BaseActivity {

    /**
     * Replaced by the "url" extra in initData.
     */
    private String url = "";
    private String title;
    private TextView commonTitle;
    private ImageView title_bar_left;
    private CustomTitleBar titleBar;
    private WebView fqa_web_view;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_common_web);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        // The title bar's text view, which receives the "title" extra.
        commonTitle = titleBar.getTitleBarTitle();
        fqa_web_view = getViewById(R.id.fqa_web_view);
        title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The extra keys "url" and "title" must match what callers such as AboutActivity and
        // HelpCenterActivity put.
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        commonTitle.setText(title);
        fqa_web_view.loadUrl(url);
        WebSettings webSettings = fqa_web_view.getSettings();
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loading the link in this view and returning true keeps navigation here instead of
        // handing the link to another app.
        fqa_web_view.setWebViewClient(new WebViewClient() {
            // 在当前WebView中加载该url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void initListener() {

    }
}
