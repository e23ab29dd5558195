/*
 * Runs phone registration as a chain of server calls: a picture-code dialog, an SMS code, sign-up
 * and then sign-in. Each Protocol call is handed this activity, and onSuccess uses the method
 * string it receives to start the next call, carrying cellPhone and the latest token between
 * steps. The send button is disabled while a 60-second TimeCount runs. The register button is
 * enabled only while both the SMS-code and password fields hold text. onDestroy dismisses any open
 * dialog and stops the timer.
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
import android.widget.Toast;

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

/**
 *注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    /**
     * getCode is both the send button and the countdown display; TimeCount writes the seconds into
     * it and finishSend restores its label.
     */
    private TextView getCode, sms_tv;
    private Button register_bt;
    private ImageView back;
    private EditText setting_paw,et_code;
    /**
     * Stays empty when the launching Intent has no usable cellPhone extra; every request in this
     * screen sends this value.
     */
    private String cellPhone = "";
    private TimeCount timeCount;
    /**
     * next_code and code belong to the most recent picture-code dialog and are reassigned each
     * time getCodeDialog runs.
     */
    TextView next_code;
    EditText code;
    /**
     * Only the latest dialog is kept here, so dismissing it in onSuccess or onDestroy acts on that
     * one.
     */
    Dialog dialogs = null;
    /**
     * Holds the token from the last verify step: first the picture-code token used to send the
     * SMS, then the SMS-code token used for sign-up.
     */
    String token = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initView() {
        back = getViewById(R.id.back);
        sms_tv = getViewById(R.id.sms_tv);
        et_code = getViewById(R.id.et_code);
        getCode = getViewById(R.id.getCode);
        setting_paw = getViewById(R.id.setting_paw);
        register_bt = getViewById(R.id.register_bt);
        // Starts disabled and dimmed; only the two text watchers below turn it back on.
        register_bt.setEnabled(false);
        register_bt.setAlpha(0.4f);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        register_bt.setOnClickListener(this);
        // Each watcher checks both fields rather than just the edited one, so typing in either
        // updates the button: a code of "1234" with an empty password keeps it disabled at alpha
        // 0.4.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_code.getText()) || TextUtils.isEmpty(setting_paw.getText())) {
                    register_bt.setEnabled(false);
                    register_bt.setAlpha(0.4f);
                } else {
                    register_bt.setEnabled(true);
                    register_bt.setAlpha(1.0f);
                }
            }
        });
        // Mirrors the watcher above for the password field; without it, filling the password last
        // would leave the button disabled.
        setting_paw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_code.getText()) || TextUtils.isEmpty(setting_paw.getText())) {
                    register_bt.setEnabled(false);
                    register_bt.setAlpha(0.4f);
                } else {
                    register_bt.setEnabled(true);
                    register_bt.setAlpha(1.0f);
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A null or empty extra leaves cellPhone as "" and leaves sms_tv unchanged.
        if (intent.getStringExtra("cellPhone")!=null&&!"".equals(intent.getStringExtra("cellPhone"))) {
            cellPhone =intent.getStringExtra("cellPhone");
            sms_tv.setText("短信验证码发送至" + cellPhone);
        }
        // 60000 ms in total with a tick every 1000 ms; it is created here but only started after
        // the SMS send succeeds.
        timeCount = new TimeCount(60000, 1000);
    }
    /**
     * Returns getCode to its idle label and re-enables it; runs when the countdown ends, including
     * the forced end in onDestroy.
     */
    private void finishSend() {
        getCode.setText("获取验证码");
        getCode.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a fresh dialog that cannot be cancelled on each call and stores it in dialogs, code
     * and next_code, replacing references to any earlier one.
     */
    public void getCodeDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_send_code, null);
        dialogs = new AlertDialog.Builder(context, R.style.progressDialog).create();
        dialogs.show();
        // The custom layout is installed on the window after show(), once the dialog has built its
        // default content, so that content does not replace it.
        dialogs.getWindow().setContentView(layout);
        dialogs.setCancelable(false);//按返回键是否能返回
        dialogs.setCanceledOnTouchOutside(false);//点其他地方是否能返回
        dialogs.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许弹框内输入框弹出软键盘
        code = layout.findViewById(R.id.code);
        ImageView get_imgCode = layout.findViewById(R.id.get_imgCode);
        // The current time in milliseconds is appended to the picture-code URL, so each load
        // requests a new image instead of reusing a cached one for the same URL.
        Glide.with(getActivity()).load(OkManager.address(API.BASE_URL + API.SENDGRAPHIC + new Date().getTime())).into(get_imgCode);
        next_code = layout.findViewById(R.id.next_code);
        next_code.setOnClickListener(this);
        // Tapping the image repeats the load with a new timestamp, giving the user another picture
        // code.
        get_imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Glide.with(RegisterActivity.this).load(OkManager.address(API.BASE_URL + API.SENDGRAPHIC + new Date().getTime())).into(get_imgCode);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each case starts one step; onSuccess continues from the method string it is given.
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.getCode:
                getCodeDialog(RegisterActivity.this);
                break;
            case R.id.next_code://下一步
                // next_code exists only inside the dialog, so code is set by the time this runs;
                // the typed picture code is trimmed before sending.
                Protocol.getInstance().verifyGraphicCode(RegisterActivity.this, cellPhone,code.getText().toString().trim());
                break;
            case R.id.register_bt:
                // Sends the SMS code with the same value 2 that sendCode receives in onSuccess.
                Protocol.getInstance().verifyCode(RegisterActivity.this,cellPhone,et_code.getText().toString(),2);
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel baseModel, String method) {
        // A method string with no case here is ignored.
        switch (method){
            case "veriCodes/verifyGraphicCode"://图形验证码校验通过
                // The dialog closes only after the picture code passes; a failure goes to onError,
                // which leaves it open for another try.
                dialogs.dismiss();
                Verify verify=(Verify)baseModel.getProperties().get(0);
                token= verify.getToken();
                // The picture-code token is also saved under "token" in SPUtil; the later SMS-code
                // token is kept only in the field.
                SPUtil.saveString("token",verify.getToken());
                Protocol.getInstance().sendCode(RegisterActivity.this,cellPhone.toString().trim(),2,token);
                break;
            case "veriCodes/send"://发送短信
                // The countdown and the disabling start only once the send succeeds, so a failed
                // send leaves getCode usable.
                timeCount.start();
                getCode.setEnabled(false);
                break;
            case "veriCodes/verifyCode":
                Verify verify1=(Verify)baseModel.getProperties().get(0);
                token= verify1.getToken();
                // Signs up with the untrimmed password text and the token from the SMS-code check.
                Protocol.getInstance().signUp(RegisterActivity.this, setting_paw.getText().toString(),token);
                break;
            case "users/signUp":
                Toast.makeText(getActivity(),"注册成功",Toast.LENGTH_SHORT).show();
                SPUtil.saveString("userName",cellPhone);
                // Logs in at once with the same phone and password, so registration ends signed in
                // when this call succeeds.
                Protocol.getInstance().login(RegisterActivity.this, cellPhone, setting_paw.getText().toString());
                break;
            case "users/signIn":
                // Marks the user as signed in both in SPUtil and in CashLoanApp.isLogin, stores
                // the phone, then starts MainActivity.
                SPUtil.saveboolean("Login", true);
                CashLoanApp.isLogin = true;
                SPUtil.saveString("cellPhone", cellPhone);
                startActivity(MainActivity.class,true);
                break;
        }

    }

    @Override
    public void onError(String statusCode, String msg) {
        // Every failure, whatever its statusCode, only shows msg; no field is reset, so the user
        // can retry the same step.
        showToast(msg);
    }
    /**
     * 发送短信倒计时
     */
    class TimeCount extends CountDownTimer {

        //初始化TimeCount的时长，与倒计时间隔
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //倒计时期间显示文本
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45800 ms left shows "45s".
            getCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        //计时结束
        @Override
        public void onFinish() {
            finishSend();
        }
    }
    /**
     * 释放倒计时资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picture-code dialog cannot outlive its screen.
        if (dialogs != null) {
            dialogs.dismiss();
        }
        if (timeCount != null) {
            // onFinish is called directly to restore getCode's label and enabled state, then
            // cancel stops further ticks.
            timeCount.onFinish();
            timeCount.cancel();
        }
    }
}
