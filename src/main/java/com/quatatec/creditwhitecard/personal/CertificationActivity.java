/*
 * Drives the verification hub with four rows: face recognition, bank card, Zhima and operator.
 * Each onResume asks Protocol for authInfo. onSuccess caches the AuthInfo and redraws every row as
 * pending or done, and done rows are disabled. onClick enforces the order bank card, then face,
 * then operator, then Zhima, showing a toast when a prerequisite is missing. It also passes the
 * current flags to the next screen as extras. The four arrow icons are bound by ButterKnife and
 * the other views by getViewById.
 */
package com.quatatec.creditwhitecard.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.autherntication.FaceRecognitionActivity;
import com.quatatec.creditwhitecard.autherntication.OperatorCertificationActivity;
import com.quatatec.creditwhitecard.autherntication.VerifiedCertificationActivity;
import com.quatatec.creditwhitecard.autherntication.ZhiMaCertificationActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AuthInfo;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

public class CertificationActivity extends BaseActivity implements View.OnClickListener, HttpOK {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left, certification_iv, bind_card_iv, zhima_iv, operator_iv;
    private RelativeLayout certification_rl, bind_card_rl, zhima_rl, operator_rl;
    private TextView go_certification1, go_certification2, go_certification3, go_certification4;
    /**
     * Null until the first authInfo reply; onClick uses null to block row taps.
     */
    private AuthInfo authInfos;
    /**
     * Arrow icons: ivGo1 goes with the bank card row, ivGo2 with face, ivGo3 with operator and
     * ivGo4 with Zhima, so the numbers do not follow the row order.
     */
    @BindView(R.id.iv_go1)
    ImageView ivGo1;
    @BindView(R.id.iv_go2)
    ImageView ivGo2;
    @BindView(R.id.iv_go3)
    ImageView ivGo3;
    @BindView(R.id.iv_go4)
    ImageView ivGo4;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_certification);
        // Must come after the layout is set, because binding looks up the arrow views in the
        // window's view tree and a missing view throws.
        ButterKnife.bind(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, not once, so returning from a verification screen
        // redraws the rows with fresh status. It is also the only place the data is loaded, since
        // initData is empty.
        Protocol.getInstance().authInfo(this);

    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        certification_rl = getViewById(R.id.certification_rl);
        bind_card_rl = getViewById(R.id.bind_card_rl);
        zhima_rl = getViewById(R.id.zhima_rl);
        operator_rl = getViewById(R.id.operator_rl);
        certification_iv = getViewById(R.id.certification_iv);
        bind_card_iv = getViewById(R.id.bind_card_iv);
        zhima_iv = getViewById(R.id.zhima_iv);
        operator_iv = getViewById(R.id.operator_iv);
        // Label mapping: 1 is face, 2 is Zhima, 3 is operator and 4 is bank card.
        go_certification1 = getViewById(R.id.go_certification1);
        go_certification2 = getViewById(R.id.go_certification2);
        go_certification3 = getViewById(R.id.go_certification3);
        go_certification4 = getViewById(R.id.go_certification4);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        certification_rl.setOnClickListener(this);
        bind_card_rl.setOnClickListener(this);
        zhima_rl.setOnClickListener(this);
        operator_rl.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onSuccess(BaseModel model, String apiName) {
        // Only the authInfo API is handled; replies for any other apiName are ignored.
        switch (apiName) {
            case "usersInfo/authInfo":
                // Takes the first property as the AuthInfo; an empty list or another type would
                // throw.
                authInfos = (AuthInfo) model.getProperties().get(0);
                // Each of the four blocks applies the same pattern. Pending gives common_color
                // text at full alpha, "去认证", a visible arrow and an enabled row. Done gives the
                // complete colour at 0.45 alpha, "已认证", a hidden arrow and a disabled row, so a
                // finished step cannot be opened again.
                if (authInfos.isHasFaceAuth() == false) {
                    certification_iv.setImageResource(R.mipmap.icon_renz_n);
                    go_certification1.setTextColor(getResources().getColor(R.color.common_color));
                    go_certification1.setAlpha(1.0f);
                    go_certification1.setText("去认证");
                    ivGo2.setVisibility(View.VISIBLE);
                    certification_rl.setEnabled(true);
                } else {
                    certification_iv.setImageResource(R.mipmap.icon_renz_n1);
                    go_certification1.setTextColor(getResources().getColor(R.color.complete));
                    go_certification1.setAlpha(0.45f);
                    certification_rl.setEnabled(false);
                    go_certification1.setText("已认证");
                    ivGo2.setVisibility(View.GONE);
                }

                // The Zhima row uses go_certification2 and the arrow ivGo4.
                if (authInfos.isHasZhimaAuth() == false) {
                    zhima_iv.setImageResource(R.mipmap.icon_zhima_n);
                    go_certification2.setTextColor(getResources().getColor(R.color.common_color));
                    go_certification2.setAlpha(1.0f);
                    go_certification2.setText("去认证");
                    ivGo4.setVisibility(View.VISIBLE);
                    zhima_rl.setEnabled(true);
                } else {
                    zhima_iv.setImageResource(R.mipmap.zhima2);
                    go_certification2.setTextColor(getResources().getColor(R.color.complete));
                    go_certification2.setAlpha(0.45f);
                    go_certification2.setText("已认证");
                    ivGo4.setVisibility(View.GONE);
                    zhima_rl.setEnabled(false);
                }
                // The operator row uses go_certification3 and the arrow ivGo3.
                if (authInfos.isHasOperAuth() == false) {
                    operator_iv.setImageResource(R.mipmap.icon_yunys_n1);
                    go_certification3.setTextColor(getResources().getColor(R.color.common_color));
                    go_certification3.setAlpha(1.0f);
                    go_certification3.setText("去认证");
                    ivGo3.setVisibility(View.VISIBLE);
                    operator_rl.setEnabled(true);
                } else {
                    operator_iv.setImageResource(R.mipmap.icon_yunys_n);
                    go_certification3.setTextColor(getResources().getColor(R.color.complete));
                    go_certification3.setAlpha(0.45f);
                    go_certification3.setText("已认证");
                    ivGo3.setVisibility(View.GONE);
                    operator_rl.setEnabled(false);
                }
                // The bank card row uses go_certification4 and the arrow ivGo1.
                if (authInfos.isHasBankAuth() == false) {
                    bind_card_iv.setImageResource(R.mipmap.icon_card_n1);
                    go_certification4.setTextColor(getResources().getColor(R.color.common_color));
                    go_certification4.setText("去认证");
                    go_certification4.setAlpha(1.0f);
                    bind_card_rl.setEnabled(true);
                    ivGo1.setVisibility(View.VISIBLE);
                } else {
                    bind_card_iv.setImageResource(R.mipmap.icon_card_n);
                    go_certification4.setTextColor(getResources().getColor(R.color.complete));
                    go_certification4.setText("已认证");
                    go_certification4.setAlpha(0.45f);
                    bind_card_rl.setEnabled(false);
                    ivGo1.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onError(String code, String message) {
        Log.e("onError: ", message);
        // Clears only the stored "Login" flag and then opens login with a plain Intent.
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(CertificationActivity.this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // The rows wait for the authInfo reply; only the back arrow works without it.
        if (authInfos == null && v.getId() != R.id.title_bar_iv1) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.certification_rl:
                // Face recognition needs a bound bank card first.
                if (authInfos.isHasBankAuth()) {
                    // The next screen gets the address book, operator and Zhima flags so it knows
                    // which steps remain.
                    Intent intent2 = new Intent(getActivity(), FaceRecognitionActivity.class);
                    intent2.putExtra("isHasUserAddressBook", authInfos.isHasUserAddressBook());
                    intent2.putExtra("isHasOperAuth", authInfos.isHasOperAuth());
                    intent2.putExtra("isHasZhimaAuth", authInfos.isHasZhimaAuth());
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    showToast("请先绑定收款卡");
                }
                break;
            case R.id.bind_card_rl:
                // The bank card row has no prerequisite and forwards all four other flags.
                Intent intent3 = new Intent(getActivity(), VerifiedCertificationActivity.class);
                intent3.putExtra("isHasFaceAuth", authInfos.isHasFaceAuth());
                intent3.putExtra("isHasUserAddressBook", authInfos.isHasUserAddressBook());
                intent3.putExtra("isHasOperAuth", authInfos.isHasOperAuth());
                intent3.putExtra("isHasZhimaAuth",authInfos.isHasZhimaAuth());
                startActivity(intent3);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.zhima_rl:
                // Checks run in order bank, then face, then operator. For example, bank true, face
                // true and operator false reaches the inner else and shows the operator toast.
                if (authInfos.isHasBankAuth()) {
                    if (authInfos.isHasFaceAuth()) {
                        if (authInfos.isHasOperAuth()) {
                            startActivity(ZhiMaCertificationActivity.class, true);
                        } else {
                            showToast("请先进行运营商认证");
                        }
                    } else {
                        showToast("请先进行人脸识别");
                    }
                } else {
                    showToast("请先绑定收款卡");
                }
                break;
            case R.id.operator_rl:
                // The operator step needs bank and face; Zhima is not checked here.
                if (authInfos.isHasBankAuth()) {
                    if (authInfos.isHasFaceAuth()) {
                        Intent intent1 = new Intent(getActivity(), OperatorCertificationActivity.class);
                        intent1.putExtra("isHasUserAddressBook", authInfos.isHasUserAddressBook());
                        intent1.putExtra("isHasZhimaAuth",authInfos.isHasZhimaAuth());
                        startActivity(intent1);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        showToast("请先进行人脸识别");
                    }
                } else {
                    showToast("请先绑定收款卡");
                }
                break;
        }
    }
}
