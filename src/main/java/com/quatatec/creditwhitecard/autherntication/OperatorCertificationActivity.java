package com.quatatec.creditwhitecard.autherntication;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.DialogUtils;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operator certification: uploads the contacts when the server has none yet, then runs the operator
 * check page in a WebView and sends its callback address to the server instead of loading it.
 */
public class OperatorCertificationActivity extends BaseActivity implements HttpOK {
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private WebView webView;
    private boolean isHasUserAddressBook, isHasZhimaAuth;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_operator_certification);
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(API.TONGDUNCALLBACK)) {
                    Protocol.getInstance().tongdunCallback(OperatorCertificationActivity.this, url);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        isHasUserAddressBook = getIntent().getBooleanExtra("isHasUserAddressBook", false);
        isHasZhimaAuth = getIntent().getBooleanExtra("isHasZhimaAuth", false);
        if (!isHasUserAddressBook) {
            // Without the contacts permission the step cannot be done; the dialog leads home.
            if (!DialogUtils.isPermission(this, 2)) {
                return;
            }
            Protocol.getInstance().uploadPhoneBook(this, readContacts());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(API.SHUJUMOHE);
    }

    /**
     * The phone book as a JSON array of {"name", "phone"}.
     */
    private String readContacts() {
        JSONArray contacts = new JSONArray();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
        }
        return contacts.toString();
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        if ("tongdun/callback".equals(path)) {
            showToast("运营商认证完成");
            if (!isHasZhimaAuth) {
                startActivity(ZhiMaCertificationActivity.class, true);
            } else {
                startActivity(MainActivity.class, false);
            }
        }
    }

    @Override
    public void onError(String path, String message) {
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
        showToast(message);
    }
}
