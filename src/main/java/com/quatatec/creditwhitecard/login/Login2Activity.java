/*
 * Second login step: the phone number comes from the previous screen, and the user enters only a
 * password. The login button stays disabled until the password field is non-empty. Tapping it
 * shows a progress dialog and sends the login request, and either result closes that dialog. On
 * success the phone and login state are stored and the main screen opens; on failure the server
 * message is shown. A forgot-password link passes the phone on to the reset screen.
 */
package com.quatatec.creditwhitecard.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.utils.ProgressDialog;
import com.quatatec.creditwhitecard.utils.SPUtil;

public class Login2Activity extends BaseActivity implements View.OnClickListener, HttpOK {
    /**
     * Created anew on each login tap; both callbacks dismiss it if it is still showing.
     */
    private ProgressDialog progressDialog = null;
    private ImageView back;//返回
    private TextView number_tv;//欢迎回来
    private EditText et_paw;//密码
    private TextView forget_tv;//忘记密码
    private Button login_bt;//登录
    /**
     * Stays empty when the intent has no phone or an empty one, and the welcome text then keeps
     * its layout value.
     */
    private String cellPhone = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login2);
    }

    @Override
    public void initView() {
        back = getViewById(R.id.back);
        number_tv = getViewById(R.id.number_tv);
        et_paw = getViewById(R.id.et_paw);
        forget_tv = getViewById(R.id.forget_tv);
        login_bt = getViewById(R.id.login_bt);
        login_bt.setEnabled(false);
        login_bt.setAlpha(0.4f);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        forget_tv.setOnClickListener(this);
        login_bt.setOnClickListener(this);

        et_paw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked, so any non-empty password enables login.
                if (!TextUtils.isEmpty(et_paw.getText())) {
                    login_bt.setEnabled(true);
                    login_bt.setAlpha(1.0f);
                } else {
                    login_bt.setEnabled(false);
                    login_bt.setAlpha(0.4f);
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("cellPhone") != null && !"".equals(intent.getStringExtra("cellPhone"))) {
            cellPhone = intent.getStringExtra("cellPhone");
            number_tv.setText("欢迎回来，" + cellPhone);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.forget_tv://忘记密码
                Intent intent = new Intent(Login2Activity.this, ForgetPawActivity.class);
                // "forget" selects the reset title on the next screen, and the phone fills its SMS
                // hint and its requests.
                intent.putExtra("type", "forget");
                intent.putExtra("cellPhone", cellPhone);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.login_bt://登录
                // Each tap creates a new dialog and replaces this reference.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.show();
                Protocol.getInstance().login(this, cellPhone, et_paw.getText().toString());
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        // The response path isn't checked, so any success counts as a completed login.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        SPUtil.saveString("cellPhone", cellPhone);
        // Both the stored flag and the app-wide flag are set, so later screens see the session.
        SPUtil.saveboolean("Login", true);
        CashLoanApp.isLogin = true;
        startActivity(MainActivity.class, true);
    }

    @Override
    public void onError(String code, String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The message is shown as received, and the user can edit the password and tap again.
        showToast(message);
    }


}
