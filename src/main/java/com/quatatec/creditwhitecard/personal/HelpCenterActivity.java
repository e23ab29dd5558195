/*
 * Builds the help center page. initData requests global info, and onSuccess writes the telephone
 * from the first GlobalInfo into contact_number. Tapping the contact row opens the dialer with
 * whatever that view shows. The FAQ row opens CommonWebActivity with a fixed address and title,
 * and the back icon finishes the screen. An unauthorised error clears the stored login flag and
 * opens login.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Intent;
import android.net.Uri;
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
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

/**
 * 帮助中心页面
 *
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener, HttpOK {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private RelativeLayout faq_rl, faceback_rl, contact_customer;
    private TextView contact_number;
    /**
     * Holds the telephone from the last onSuccess.
     */
    private String phone = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_help_center);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        faq_rl = getViewById(R.id.faq_rl);
        faceback_rl = getViewById(R.id.faceback_rl);
        contact_customer = getViewById(R.id.contact_customer);
        contact_number = getViewById(R.id.contact_number);
    }

    @Override
    public void initListener() {
        // All rows share this activity's onClick, which dispatches by view id; this relies on
        // initView having run.
        title_bar_left.setOnClickListener(this);
        faq_rl.setOnClickListener(this);
        faceback_rl.setOnClickListener(this);
        contact_customer.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Asynchronous; the reply comes back through onSuccess or onError here.
        Protocol.getInstance().overViewGlobalInfo(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.faq_rl:
                Intent intent1 = new Intent(getActivity(), CommonWebActivity.class);
                intent1.putExtra("url", "https://www.app-host.example/newapp/xjhs/faq.html");
                intent1.putExtra("title", "常见问题");
                getActivity().startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.contact_customer:
                // This local shadows the field and reads the number from the view. Before the
                // reply arrives, it is the layout's text.
                String phone = contact_number.getText().toString();
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. The catch covers a device with no app to handle it.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel model, String apiName) {
        // Assumes at least one property and that the first is a GlobalInfo.
        phone = ((GlobalInfo) model.getProperties().get(0)).getTelephone();
        contact_number.setText(phone);
    }

    @Override
    public void onError(String code, String message) {
        Log.e("onError: ", message);
        // Session expiry is detected by the message text; only the stored "Login" flag is cleared
        // before login opens.
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, false);
        }
    }
}
