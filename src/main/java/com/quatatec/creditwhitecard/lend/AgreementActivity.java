/*
 * Shows one agreement in a WebView. initView reads the Map passed in the "data" extra and takes
 * its agreement_url entry. initData requests that agreement through Protocol.agreementDetail, and
 * onSuccess puts the first result's title into the title bar and its HTML into the WebView. An
 * error containing "未授权" clears the stored Login flag and opens LoginActivity.
 */
package com.quatatec.creditwhitecard.lend;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AgreementList;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;
import java.util.Map;

public class AgreementActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    private ImageView imageView;
    private TextView title;
    private CustomTitleBar titleBar;
    private WebView webView;
    private String agreement_type;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initView() {
        webView = getViewById(R.id.webView);
        titleBar = getViewById(R.id.titleBar);
        imageView = titleBar.getTitleBarLeftIv();
        title = titleBar.getTitleBarTitle();
        // The extra must be a Map with an agreement_url key. A missing extra or key throws
        // NullPointerException on the next line.
        Map<String, String> stringMap = (Map<String, String>) getIntent().getSerializableExtra("data");
        agreement_type = stringMap.get("agreement_url").toString();
    }

    @Override
    public void initListener() {
        // This activity is the click listener only for the title bar's left icon, so onClick
        // simply closes the screen.
        imageView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        Protocol.getInstance().agreementDetail(this, agreement_type);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onSuccess(BaseModel result, String apiName) {
        Log.e("onSuccess: ", result.getProperties() + "");
        List<AgreementList> localAgreement = (List<AgreementList>) result.getProperties();
        AgreementList agreementList = localAgreement.get(0);

        title.setText(agreementList.getAgreementTitle());

        // The agreement content string is rendered directly as UTF-8 HTML with no base URL, and
        // JavaScript is enabled for it in initData.
        webView.loadDataWithBaseURL(null, agreementList.getAgreementContent(), "text/html", "utf-8", null);
    }

    @Override
    public void onError(String apiName, String error) {

        Log.e("onError: ", error);
        // The unauthorized case is detected by a substring match on the error text, and other
        // errors are only logged.
        if (error.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
