/*
 * Shows a web page in a WebView under a title bar whose left image closes the screen.
 * setContentView inflates the layout and binds the views. initView takes the left image from the
 * title bar, and initListener needs that image, so it must run after initView. initData then sets
 * up the WebView and loads the page.
 */
package com.quatatec.creditwhitecard.send;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class SendingDeviceActivity extends BaseActivity {

    @BindView(R.id.titleBar)
    CustomTitleBar titleBar;
    @BindView(R.id.webView)
    WebView webView;

    private ImageView imageView;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_sending_device);
        // Binding must follow inflation, because it looks up titleBar and webView in the inflated
        // layout; initView dereferences titleBar right after.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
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

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The load is posted to the view's queue, so it runs after the current pass rather than
        // inside initData.
        webView.post(() -> webView.loadUrl("https://app.example/h5/#/send"));

    }
}
