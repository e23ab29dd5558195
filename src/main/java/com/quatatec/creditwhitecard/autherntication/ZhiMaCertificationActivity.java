/*
 * Shows the Zhima authorization flow in a WebView. initData enables JavaScript and requests the
 * auth URL; when that succeeds, initWeb loads the URL. A link containing the zhimaParamsPost
 * marker is not loaded but sent to the server, and any later success returns to MainActivity.
 */
package com.quatatec.creditwhitecard.autherntication;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AuthUrl;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

public class ZhiMaCertificationActivity extends BaseActivity implements HttpOK {
    private WebView webView;
    private CustomTitleBar titleBar;
    private ImageView left;
    private String zhiMaUrl;
    private TextView two,three,four;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_zhi_ma_certification);
    }

    @Override
    public void initView() {
        webView = getViewById(R.id.webView);
        titleBar = getViewById(R.id.titleBar);
        left = titleBar.getTitleBarLeftIv();
        two = getViewById(R.id.two);
        three = getViewById(R.id.three);
        four = getViewById(R.id.four);

        // One drawable instance is shared by all three labels. setCompoundDrawables draws nothing
        // unless the bounds have been set.
        Drawable drawable1=getResources().getDrawable(R.mipmap.one);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        two.setCompoundDrawables(null, drawable1, null, null);
        three.setCompoundDrawables(null, drawable1, null, null);
        four.setCompoundDrawables(null, drawable1, null, null);
    }

    @Override
    public void initListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes to MainActivity and closes this screen.
                startActivity(MainActivity.class, false);
                finish();
            }
        });
    }

    private void initWeb() {
        webView.loadUrl(zhiMaUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("webView", "shouldOverrideUrlLoading = " + url);
                // The callback link carries the authorization parameters, so it is sent to the
                // server as a request. Its answer lands in onSuccess's else branch.
                if (url.contains("users/zhimaParamsPost?params")) {
                    Protocol.getInstance().getZhiMaParamsPost(ZhiMaCertificationActivity.this, url);
                    return true;
                }
                // Any other link is loaded here, so the WebView is told not to load it again.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        Protocol.getInstance().getAuthUrl(this);

    }

    @Override
    public void onSuccess(BaseModel response, String url) {
        // Every other path is treated as the finished parameter post, including the
        // zhimaParamsPost request.
        if (url.equals("users/auth/getZhimaAuthUrl")) {
            zhiMaUrl = ((AuthUrl) response.getProperties().get(0)).getAuthUrl();
            initWeb();
        } else {
            showToast("芝麻信用认证完成");
            // This screen is not finished here, unlike the back-icon path.
            startActivity(MainActivity.class, false);
        }

    }

    @Override
    public void onError(String path, String err) {
        Log.e("onError: ", path + " : " + err);
        // Only the stored login flag is cleared here and no toast is shown; other errors are just
        // logged.
        if (err.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
