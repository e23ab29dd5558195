/*
 * Shows a web page in a WebView under a title bar whose left icon closes the screen. ButterKnife
 * binds the views inside setContentView, because initView reads titleBar immediately afterwards.
 * The page loads from a runnable posted to the WebView, with JavaScript enabled, overview mode on
 * and scripts allowed to open windows.
 */
package com.quatatec.creditwhitecard.lend;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class LendMoneyActivity extends BaseActivity {


    @BindView(R.id.titleBar)
    CustomTitleBar titleBar;
    private ImageView imageView;
    @BindView(R.id.webView)
    WebView webView;
    String formalUrl="https://www.app.example/xybkh5/index.html#/creditcard";//正式地址
    String testUrl="http://mdev.app.example:10003/xybkh5/#/creditcard";//测试地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_lend_money);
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
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        // Posting defers loadUrl to a later turn of the main thread's message queue, after
        // onCreate has finished.
        webView.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl("https://www.app.example/xjhsH5/#/creditcard");
            }
        });
    }

}
