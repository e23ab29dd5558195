/*
 * Settings screen offering password change, an about page and sign-out. initData requests user
 * info so the phone number is at hand for password change; replies return through onSuccess and
 * onError and are told apart by tag. Sign-out is a server request, and local login state is
 * cleared only after it succeeds. At that point the app-wide isLogin flag, the HTTP client's
 * cookies and the stored "Login" flag are reset before the login screen opens. An unauthorized
 * error also clears the stored flag and opens login.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.OkManager;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.login.ForgetPawActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.Info;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, HttpOK {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private RelativeLayout change_password, about;
    private Button sign_out;

    /**
     * Filled only by the info reply, so a password-change tap before that reply passes an empty
     * phone number.
     */
    private String cellPhone = "";
    private Info info;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        change_password = getViewById(R.id.change_password);
        about = getViewById(R.id.about);
        sign_out = getViewById(R.id.sign_out);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        change_password.setOnClickListener(this);
        about.setOnClickListener(this);
        sign_out.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Protocol.getInstance().info(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.change_password:
                Intent intent = new Intent(this, ForgetPawActivity.class);
                // The password screen is opened in "change" mode with whatever phone number is
                // known.
                intent.putExtra("type", "change");
                intent.putExtra("cellPhone", cellPhone);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.about:
                startActivity(AboutActivity.class, true);
                break;
            case R.id.sign_out:
                // Nothing local changes here; the reply tagged "users/signOut" does the clearing.
                Protocol.getInstance().signOut(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel model, String tag) {
        switch (tag) {
            case "usersInfo/Info":
                // Only the first entry of the reply's properties is used, cast to Info.
                info = (Info) model.getProperties().get(0);
                cellPhone = info.getCellphone();
                break;
            case "users/signOut":
                // The app field, the cookies and the stored flag are all reset together, so no
                // marker of the old session remains when login opens.
                CashLoanApp.isLogin = false;
                OkManager.cleanCookie();
                SPUtil.saveboolean("Login", false);
                startActivity(LoginActivity.class, false);
                break;
            default:
                break;
        }

    }

    @Override
    public void onError(String tag, String message) {
        // Every error is logged; only messages containing 未授权 also reset the stored flag and open
        // login.
        Log.e("onError: ", message);
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, false);
        }
    }
}
