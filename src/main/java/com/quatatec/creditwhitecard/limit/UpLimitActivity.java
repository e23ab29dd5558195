/*
 * Shows a web page in a WebView under a custom title bar whose left image closes the screen. The
 * base class calls setContentView, then the view, listener and data hooks in turn. ButterKnife
 * binds the views in setContentView, so the later hooks can use webView and titleBar.
 */
package com.quatatec.creditwhitecard.limit;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class UpLimitActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.titleBar)
    CustomTitleBar titleBar;
    private ImageView imageView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_up_limit);
        // Binding must come after setContentView, because the annotated fields are looked up in
        // the inflated layout and stay null before it.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        // This works only because binding has already run, so titleBar is set.
        imageView = titleBar.getTitleBarLeftIv();
    }

    @Override
    public void initListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The load is posted to the view's message queue, so it runs after the current setup pass
        // instead of inside initData.
        webView.post(() -> webView.loadUrl("https://h5.lender.example/#/mentioning"));
    }
}
