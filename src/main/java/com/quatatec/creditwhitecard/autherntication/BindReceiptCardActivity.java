/*
 * Binds a payee card, or adds a new card, once the payment channel and the user's verified details
 * are fetched. initData reads the launch flags, sets which rows show, and requests
 * overview/globalInfo; its response stores zhifuPaySource, requests the user info and attaches the
 * shared TextWatcher to whichever field gates the bind button. The bind and get-code buttons send
 * addNewBankCard, signUpPayment, confirm or resend, and onSuccess routes each response by API name
 * to focus changes, the countdown or the next screen. Channel 20 needs no verification code; other
 * channels need one when binding.
 */
package com.quatatec.creditwhitecard.autherntication;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.BankCardCode;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.Info;
import com.quatatec.creditwhitecard.order.OtherPayBankCardActivity;
import com.quatatec.creditwhitecard.order.PayBankCardActivity;
import com.quatatec.creditwhitecard.personal.MyBankCardActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.ProgressDialog;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

/**
 * 绑定收款卡
 * <p>
 * Binds a payee card, or adds a card when isAdd or chooseAdd is set. Which fields are needed
 * depends on zhifuPaySource from overview/globalInfo.
 */
public class BindReceiptCardActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    private CustomTitleBar titleBar;
    private EditText et_email, bind_card_number, phone_code;
    private TextView name, idcard, phone_number, getCode;
    private Button bind;
    private ProgressDialog dialog = null;
    /**
     * On a successful confirm, any of these four intent flags still false sends the user on to
     * FaceRecognitionActivity.
     */
    private boolean isHasFaceAuth;
    private boolean isHasUserAddressBook;
    private boolean isHasOperAuth;
    private boolean isHasZhimaAuth;
    private ImageView title_bar_left;
    private RelativeLayout email_rl, phone_rl, schedule_rl, bind_rl;
    private View view;
    /**
     * isAdd or chooseAdd switch to add mode, where only the card number is entered and
     * addNewBankCard is sent.
     */
    private boolean isAdd;
    private boolean chooseAdd;
    /**
     * Latest response from signUpPayment or resend; its result_pay decides whether the code field
     * or the card field is editable.
     */
    private BankCardCode bankCardCode = null;
    private TimeCount timeCount;
    private String orderNo;
    /**
     * orderNo, isOrder, type, alsoMoney and paySource are only forwarded to the payment screen
     * after a chooseAdd card is added.
     */
    private boolean isOrder;
    private String type;
    private String alsoMoney;
    /**
     * Stays 0 until overview/globalInfo succeeds; 20 and 30 are the values this class branches on.
     */
    private int zhifuPaySource;
    private int paySource;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bind_receipt_card);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        name = getViewById(R.id.name);
        idcard = getViewById(R.id.idcard);

        bind = getViewById(R.id.bind);

        bind_card_number = getViewById(R.id.bind_card_number);
        phone_number = getViewById(R.id.phone_number);
        phone_code = getViewById(R.id.phone_code);

        getCode = getViewById(R.id.getCode);
        et_email = getViewById(R.id.et_email);
        bind_rl = getViewById(R.id.bind_rl);
        view = getViewById(R.id.view);
        email_rl = getViewById(R.id.email_rl);
        phone_rl = getViewById(R.id.phone_rl);
        schedule_rl = getViewById(R.id.schedule_rl);

        // The button stays disabled until the TextWatcher, attached only after globalInfo arrives,
        // sees its required field filled, so no bind request goes out while zhifuPaySource is
        // still 0.
        bind.setEnabled(false);
        bind.setAlpha(0.45f);
    }

    @Override
    public void initListener() {
        bind.setOnClickListener(this);
        title_bar_left.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Missing extras fall back to false, null or 0, so a plain launch binds a payee card.
        if (getIntent() != null) {
            isHasFaceAuth = getIntent().getBooleanExtra("isHasFaceAuth", false);
            isHasUserAddressBook = getIntent().getBooleanExtra("isHasUserAddressBook", false);
            isHasOperAuth = getIntent().getBooleanExtra("isHasOperAuth", false);
            isHasZhimaAuth = getIntent().getBooleanExtra("isHasZhimaAuth", false);
            isAdd = getIntent().getBooleanExtra("isAdd", false);
            chooseAdd = getIntent().getBooleanExtra("chooseAdd", false);
            isOrder = getIntent().getBooleanExtra("isOrder", false);
            orderNo = getIntent().getStringExtra("orderNo");
            type = getIntent().getStringExtra("type");
            alsoMoney = getIntent().getStringExtra("alsoMoney");
            paySource = getIntent().getIntExtra("paySource", 0);
        }
        // Add mode hides these rows because addNewBankCard sends only card number, ID number and
        // name.
        if (isAdd || chooseAdd) {
            titleBar.setTitleText("添加银行卡");
            view.setVisibility(View.GONE);
            email_rl.setVisibility(View.GONE);
            schedule_rl.setVisibility(View.GONE);
            phone_rl.setVisibility(View.GONE);
        } else {
            titleBar.setTitleText("绑定收款卡");
            view.setVisibility(View.VISIBLE);
            email_rl.setVisibility(View.VISIBLE);
            schedule_rl.setVisibility(View.VISIBLE);
            phone_rl.setVisibility(View.VISIBLE);
        }
        // 60000 ms in 1000 ms ticks: one minute between code requests.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        Protocol.getInstance().overViewGlobalInfo(this);
    }

    /**
     * Started on each successful code request; while it runs the getCode label shows the seconds
     * left.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            finishSend();

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Whole seconds, truncated: 45300 ms shows "45s". The label then matches neither text
            // onClick checks, so getCode clicks send nothing during the countdown.
            getCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void finishSend() {
        // onClick matches this label to send resend on the next click instead of signUpPayment.
        getCode.setText("重发验证码");
        getCode.setEnabled(true);
    }

    @Override
    public void onSuccess(BaseModel model, String apiName) {
        switch (apiName) {
            case "yibao/confirm":
                Toast.makeText(this, "绑收款卡成功", Toast.LENGTH_SHORT).show();
                // Any missing check leads to FaceRecognitionActivity with three of the flags; only
                // when all four are true does it go to MainActivity.
                if (!isHasFaceAuth || !isHasUserAddressBook || !isHasOperAuth || !isHasZhimaAuth) {
                    Intent intent = new Intent(BindReceiptCardActivity.this, FaceRecognitionActivity.class);
                    intent.putExtra("isHasUserAddressBook", isHasUserAddressBook);
                    intent.putExtra("isHasOperAuth", isHasOperAuth);
                    intent.putExtra("isHasZhimaAuth", isHasZhimaAuth);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(MainActivity.class, false);
                }
                break;
            case "users/userInfoByFace":
                // Each response carries its payload as the first element of getProperties, cast to
                // the type that API returns.
                Info info = (Info) model.getProperties().get(0);
                phone_number.setText(info.getCellPhone());
                name.setText(info.getRealName());
                idcard.setText(info.getCredentialNo());
                // The email field is prefilled by appending a fixed domain to the phone number.
                et_email.setText(info.getCellPhone() + "@163.com");
                break;
            case "yibao/resend":
                timeCount.start();
                getCode.setEnabled(false);
                bankCardCode = (BankCardCode) model.getProperties().get(0);
                // When result_pay is not TO_VALIDATE the code field is locked and the card number
                // stays editable; when it is, the code field opens and the card number is frozen.
                if (!"TO_VALIDATE".equals(bankCardCode.getResult_pay())) {
                    phone_code.setFocusable(false);
                    phone_code.setFocusableInTouchMode(false);
                    bind_card_number.setFocusable(true);
                    bind_card_number.setFocusableInTouchMode(true);
                } else {
                    phone_code.setFocusable(true);
                    phone_code.setFocusableInTouchMode(true);

                    bind_card_number.setFocusable(false);
                    bind_card_number.setFocusableInTouchMode(false);
                }
                break;
            case "users/auth/signUpPayment":
                // On channel 20 this response completes the binding; on other channels it starts
                // the code flow exactly as a resend response does.
                if (zhifuPaySource == 20) {
                    Toast.makeText(BindReceiptCardActivity.this, "绑收款卡成功", Toast.LENGTH_SHORT).show();
                    startActivity(FaceRecognitionActivity.class, true);
                } else {
                    timeCount.start();
                    getCode.setEnabled(false);
                    bankCardCode = (BankCardCode) model.getProperties().get(0);
                    if (!"TO_VALIDATE".equals(bankCardCode.getResult_pay())) {
                        phone_code.setFocusable(false);
                        phone_code.setFocusableInTouchMode(false);
                        bind_card_number.setFocusable(true);
                        bind_card_number.setFocusableInTouchMode(true);
                    } else {
                        phone_code.setFocusable(true);
                        phone_code.setFocusableInTouchMode(true);

                        bind_card_number.setFocusable(false);
                        bind_card_number.setFocusableInTouchMode(false);
                    }
                }
                break;
            case "overview/globalInfo":

                // The user info request is chained here, so the fields are filled only after the
                // channel is known.
                Protocol.getInstance().InfoByFace(this);
                GlobalInfo globalInfo = ((List<GlobalInfo>) model.getProperties()).get(0);
                zhifuPaySource = globalInfo.getZhifuPaySource();
                // The watched field matches the check in afterTextChanged: card number for channel
                // 20 or add mode, the code when binding on any other channel; bind_rl shows only
                // in that last case.
                if (zhifuPaySource == 20) {
                    bind_rl.setVisibility(View.GONE);
                    bind_card_number.addTextChangedListener(textWatcher);
                } else {
                    if (!isAdd && !chooseAdd) {
                        bind_rl.setVisibility(View.VISIBLE);
                        phone_code.addTextChangedListener(textWatcher);
                    } else {
                        bind_rl.setVisibility(View.GONE);
                        bind_card_number.addTextChangedListener(textWatcher);
                    }
                }
                break;
            case "users/auth/addNewBankCard":
                // isAdd wins over chooseAdd; chooseAdd on a channel other than 20 or 30 stays on
                // this screen.
                if (isAdd) {
                    startActivity(MyBankCardActivity.class, false);
                    finish();
                } else if (chooseAdd) {
                    if (zhifuPaySource == 20) {
                        Intent intent = new Intent(BindReceiptCardActivity.this, OtherPayBankCardActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("alsoMoney", alsoMoney);
                        intent.putExtra("type", type);
                        intent.putExtra("paySource", paySource);
                        intent.putExtra("isOrder", isOrder);
                        intent.putExtra("other", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        finish();
                    } else if (zhifuPaySource == 30) {
                        Intent intent = new Intent(BindReceiptCardActivity.this, PayBankCardActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("alsoMoney", alsoMoney);
                        intent.putExtra("type", type);
                        intent.putExtra("paySource", paySource);
                        intent.putExtra("isOrder", isOrder);
                        intent.putExtra("other", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(String code, String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // An error containing 未授权 clears the stored Login flag and opens LoginActivity; the toast
        // shows in every case.
        if (error.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(BindReceiptCardActivity.this, LoginActivity.class));
        }
        showToast(error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                // Add mode sends addNewBankCard; binding sends signUpPayment on channel 20,
                // otherwise confirm, which also carries the code and email.
                if (isAdd || chooseAdd) {
                    Protocol.getInstance().addNewBankCard(BindReceiptCardActivity.this, bind_card_number.getText().toString(), idcard.getText().toString(), name.getText().toString());

                } else {
                    if (zhifuPaySource == 20) {
                        Protocol.getInstance().signUpPayment(BindReceiptCardActivity.this, bind_card_number.getText().toString(), idcard.getText().toString(), name.getText().toString(), zhifuPaySource);
                    } else {
                        Protocol.getInstance().confirm(BindReceiptCardActivity.this, bind_card_number.getText().toString(), idcard.getText().toString(), name.getText().toString(), phone_code.getText().toString(), et_email.getText().toString());
                    }
                }
                break;

            case R.id.getCode:

                // The card number must be filled first; then the label picks the request: 获取验证码
                // sends signUpPayment, and 重发验证码, set by finishSend, sends resend.
                if (TextUtils.isEmpty(bind_card_number.getText())) {
                    Toast.makeText(BindReceiptCardActivity.this, "请先输入借记卡号", Toast.LENGTH_SHORT).show();
                } else if ("获取验证码".equals(getCode.getText().toString())) {
                    Protocol.getInstance().signUpPayment(BindReceiptCardActivity.this, bind_card_number.getText().toString(), idcard.getText().toString(), name.getText().toString(), zhifuPaySource);
                } else if ("重发验证码".equals(getCode.getText().toString())) {
                    Protocol.getInstance().resend(BindReceiptCardActivity.this, bind_card_number.getText().toString(), idcard.getText().toString(), name.getText().toString());
                }
                break;
            case R.id.title_bar_iv1:
               startActivity(MainActivity.class, false);
                finish();
                break;
        }
    }

    /**
     * One watcher, attached in the globalInfo handling to a single field, re-evaluates the bind
     * button after every edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Binding on a channel other than 20 needs the code; every other case needs only the
            // card number. Clearing the field disables and dims the button again.
            if (!isAdd && !chooseAdd && zhifuPaySource != 20) {//需填写验证码才能绑卡
                if (!TextUtils.isEmpty(phone_code.getText())) {
                    bind.setEnabled(true);
                    bind.setAlpha(1.0f);
                } else {
                    bind.setEnabled(false);
                    bind.setAlpha(0.45f);
                }
            } else {//只需填写卡号
                if (!TextUtils.isEmpty(bind_card_number.getText())) {
                    bind.setEnabled(true);
                    bind.setAlpha(1.0f);
                } else {
                    bind.setEnabled(false);
                    bind.setAlpha(0.45f);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            // onFinish is called directly to reset the label, then cancel stops further ticks.
            timeCount.onFinish();
            timeCount.cancel();
        }
    }
}
