/*
 * Builds the about page: it shows the app's version name and turns taps into screen changes. The
 * version name comes from the package manager in initView. The two rows open CommonWebActivity,
 * passing a fixed address and a title as extras, and the WeChat text is copied to the clipboard.
 * initData requests global info through Protocol with this activity as the HttpOK callback. The
 * reply either fills phone and openTime or, for an unauthorised message, sends the user back to
 * login.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

/**
 * 关于我们页面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, HttpOK {

    /**
     * Title bar whose left image view is used as the back button.
     */
    private CustomTitleBar about_titleBar;
    private ImageView title_bar_left;
    private RelativeLayout about_fool_rl,privacy_policy_rl;
    private TextView we_chat_tv, version;
    /**
     * Filled from the first GlobalInfo in onSuccess; they start empty so they are never null
     * before the reply arrives.
     */
    private String phone = "", openTime = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initView() {
        about_titleBar = getViewById(R.id.titleBar);
        // onClick finishes the screen on id title_bar_iv1, which is how clicks from this left icon
        // are told apart.
        title_bar_left = about_titleBar.getTitleBarLeftIv();

        about_fool_rl =  getViewById(R.id.about_fool_rl);
        we_chat_tv =  getViewById(R.id.we_chat_tv);
        privacy_policy_rl = getViewById(R.id.privacy_policy_rl);

        /**
         * 获取软件版本号，对应AndroidManifest.xml下android:versionName
         */
        version = getViewById(R.id.version);
        // Flags 0 asks only for basic package info, which is enough to read versionName.
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version.setText(packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version view keeps whatever text the layout gave it.
            e.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        // Relies on initView having set these fields; all four share this activity's onClick,
        // which dispatches by view id.
        title_bar_left.setOnClickListener(this);
        about_fool_rl.setOnClickListener(this);
        we_chat_tv.setOnClickListener(this);
        privacy_policy_rl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Asynchronous; the result comes back through onSuccess or onError on this activity.
        Protocol.getInstance().overViewGlobalInfo(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.about_fool_rl:
                // CommonWebActivity reads the "url" and "title" extras, so these keys must match
                // the ones it looks up.
                Intent intent2 = new Intent(AboutActivity.this, CommonWebActivity.class);
                intent2.putExtra("url", "https://www.app-host.example/xjhsH5/#/aboutus");
                intent2.putExtra("title", "关于现金回收");
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.we_chat_tv:
                // Uses android.text.ClipboardManager and copies exactly the text the view
                // currently shows.
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(we_chat_tv.getText().toString());
                showToast("已复制到剪切板，请到微信里添加公众号");
                break;
            case R.id.privacy_policy_rl:
                Intent intent = new Intent(AboutActivity.this, CommonWebActivity.class);
                intent.putExtra("url", "https://www.app-host.example/newapp/sdbk/privacy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;

        }
    }

    @Override
    public void onSuccess(BaseModel model, String apiName) {
        // Assumes the properties list has at least one element and that the first is a GlobalInfo;
        // an empty list or another type would throw here.
        phone = ((GlobalInfo) model.getProperties().get(0)).getTelephone();
        openTime = ((GlobalInfo) model.getProperties().get(0)).getOpenTime();
    }

    @Override
    public void onError(String path, String message) {
        Log.e("onError: ", message);
        // Session expiry is recognised by the message text containing 未授权, not by the code. Both
        // login flags are cleared before login opens.
        if (message.contains("未授权")) {
            CashLoanApp.isLogin = false;
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, false);
        }
    }
}
