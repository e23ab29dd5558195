/*
 * Resets a login password by phone through a chain of server calls, then signs in with the new
 * password. Tapping the code button opens a picture-code dialog. A correct picture code returns a
 * token, which is used to request an SMS code and start a 60-second resend countdown. Submitting
 * the SMS code returns a second token for the password reset. onSuccess matches each response by
 * its path and fires the next request, while every failure only shows the server message.
 */
package com.quatatec.creditwhitecard.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.OkManager;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.models.Verify;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.Date;
import java.util.List;

public class ForgetPawActivity extends BaseActivity implements View.OnClickListener, HttpOK {


    private TextView getCode;//获取验证码
    private EditText et_code;//验证码
    private TextView sms_tv;//请输入短信验证码
    private ImageView back;//返回
    private TextView title;//找回密码
    /**
     * The resend countdown is created in initData and started only after the SMS send succeeds.
     */
    private TimeCount timeCount;
    private EditText setting_paw;
    private Button new_login;
    /**
     * Stays empty unless the launching intent carried a non-empty phone; every request sends this
     * value.
     */
    private String cellPhone = "";
    /**
     * First holds the picture-code token, which the SMS-verify token then overwrites before the
     * reset call.
     */
    String token = "";
    /**
     * Set only when the picture-code dialog is opened, and each opening replaces the previous
     * reference.
     */
    Dialog dialogs = null;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_forget_paw);
    }

    @Override
    public void initView() {
        back = getViewById(R.id.back);
        title = getViewById(R.id.title);
        sms_tv = getViewById(R.id.sms_tv);
        et_code = getViewById(R.id.et_code);
        getCode = getViewById(R.id.getCode);
        setting_paw = getViewById(R.id.setting_paw);
        new_login = getViewById(R.id.new_login);
        // Submit starts disabled and dimmed; the two watchers below enable it only when both the
        // SMS code and the new password are non-empty.
        new_login.setEnabled(false);
        new_login.setAlpha(0.4f);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        new_login.setOnClickListener(this);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields are checked, not just the one that changed, so clearing either field
                // disables the button again.
                if (!TextUtils.isEmpty(et_code.getText()) && !TextUtils.isEmpty(setting_paw.getText())) {
                    new_login.setEnabled(true);
                    new_login.setAlpha(1.0f);
                } else {
                    new_login.setEnabled(false);
                    new_login.setAlpha(0.4f);
                }
            }
        });
        setting_paw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the code watcher, so the order in which the fields are filled
                // doesn't matter.
                if (!TextUtils.isEmpty(et_code.getText()) && !TextUtils.isEmpty(setting_paw.getText())) {
                    new_login.setEnabled(true);
                    new_login.setAlpha(1.0f);
                } else {
                    new_login.setEnabled(false);
                    new_login.setAlpha(0.4f);
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("cellPhone") != null && !"".equals(intent.getStringExtra("cellPhone"))) {
            cellPhone = intent.getStringExtra("cellPhone");
            sms_tv.setText("短信验证码发送至" + cellPhone);
        }
        // Any other type leaves the title from the layout unchanged.
        if ("forget".equals(intent.getStringExtra("type"))) {
            title.setText("找回密码");
        } else if ("change".equals(intent.getStringExtra("type"))) {
            title.setText("修改密码");
        }
        // 60000 ms in total with a 1000 ms tick gives about 60 labelled seconds before a resend is
        // allowed.
        timeCount = new ForgetPawActivity.TimeCount(60000, 1000);
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        switch (path) {
            // Reached from the dialog's next button. The dialog is closed, the token is kept in
            // the field and in preferences, and the SMS code is requested with type 3 and that
            // token.
            case "veriCodes/verifyGraphicCode":
                dialogs.dismiss();
                // Assumes the first property of the response is a Verify.
                Verify verify = (Verify) model.getProperties().get(0);
                token = verify.getToken();
                SPUtil.saveString("token", verify.getToken());
                Protocol.getInstance().sendCode(this, cellPhone.toString().trim(), 3, token);
                break;
            case "veriCodes/send":
                // The code button stays disabled until the countdown finishes.
                timeCount.start();
                getCode.setEnabled(false);
                break;
            case "veriCodes/verifyCode":
                // The token from the SMS check replaces the picture-code token. The new password
                // is read from the field at this moment, not at submit time.
                List<Verify> list = (List<Verify>) model.getProperties();
                token = list.get(0).getToken();
                Protocol.getInstance().resetLoginPassword(this, setting_paw.getText().toString(), token);
                break;
            case "users/resetLoginPassword":
                // Sign-in uses the same phone and the password that was just reset.
                Protocol.getInstance().login(this, cellPhone, setting_paw.getText().toString());
                break;
            case "users/signIn":
                // Login state is stored both in preferences and in the app-wide flag before the
                // main screen opens.
                SPUtil.saveboolean("Login", true);
                CashLoanApp.isLogin = true;
                SPUtil.saveString("cellPhone", cellPhone);
                startActivity(MainActivity.class, true);
                break;
        }
    }

    @Override
    public void onError(String code, String message) {
        showToast(message);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42500 ms left shows "42s".
            ForgetPawActivity.this.getCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            finishSend();
        }
    }

    /**
     * Restores the label and re-enables the button; it runs when the countdown ends and again on
     * destroy.
     */
    private void finishSend() {
        getCode.setText("获取验证码");
        getCode.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    EditText code;
    TextView next_code;

    /**
     * Builds a non-cancelable dialog holding an input for the picture code, the image and a next
     * button that routes to this activity's onClick.
     */
    public void getCodeDialog(Context context) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_send_code, null);
        dialogs = new AlertDialog.Builder(context, R.style.progressDialog).create();
        dialogs.show();
        dialogs.getWindow().setContentView(relativeLayout);
        dialogs.setCancelable(false);
        dialogs.setCanceledOnTouchOutside(false);
        // Let the soft keyboard show for the EditText inside the dialog
        dialogs.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Kept in a field so onClick reads the input of the latest dialog.
        code = relativeLayout.findViewById(R.id.code);
        ImageView get_imgCode = relativeLayout.findViewById(R.id.get_imgCode);
        // The current time in ms is appended, so each load uses a new address and the server
        // returns a fresh image rather than a cached one.
        Glide.with(getActivity()).load(OkManager.address(API.BASE_URL + API.SENDGRAPHIC + new Date().getTime())).into(get_imgCode);
        next_code = relativeLayout.findViewById(R.id.next_code);
        next_code.setOnClickListener(this);
        get_imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image reloads it the same way to get a new picture code.
                Glide.with(ForgetPawActivity.this).load(OkManager.address(API.BASE_URL + API.SENDGRAPHIC + new Date().getTime())).into(get_imgCode);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.next_code://下一步
                // Sends the phone and the trimmed picture code; on success the flow continues in
                // onSuccess.
                Protocol.getInstance().verifyGraphicCode(this, cellPhone, code.getText().toString().trim());
                break;
            case R.id.getCode://获取验证码
                // Each tap builds a new dialog.
                getCodeDialog(this);
                break;
            case R.id.new_login:
                // Type 3 matches the type used when the SMS was sent.
                Protocol.getInstance().verifyCode(this, cellPhone, et_code.getText().toString(), 3);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picture-code dialog cannot outlive its screen.
        if (dialogs != null) {
            dialogs.dismiss();
        }
        if (timeCount != null) {
            // onFinish is called directly to reset the label before the timer is stopped.
            timeCount.onFinish();
            timeCount.cancel();
        }
    }
}
