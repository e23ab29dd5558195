/*
 * First login step: the user enters a phone number and the server is asked whether an account
 * exists for it. onError routes the result by its message text. An unknown number opens
 * registration and a known one opens the password screen, each with the typed number. The close
 * button goes to the main screen.
 */
package com.quatatec.creditwhitecard.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.ProgressDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    /**
     * Created on each next tap and dismissed when the check answers.
     */
    private ProgressDialog progressDialog = null;

    @Override

    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {

        super.onResume();
        // Clearing the field fires the watcher, so on returning to this screen the next button is
        // also disabled and dimmed.
        et_phone_number.setText("");
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    private ImageView close;//关闭按钮
    private EditText et_phone_number;//手机号
    private Button next_login;//下一步

    @Override
    public void initView() {
        close = getViewById(R.id.close);
        et_phone_number = getViewById(R.id.et_phone_number);
        next_login = getViewById(R.id.next_login);
        // Disabled until a number is typed; the watcher below keeps it in step with the field.
        next_login.setEnabled(false);
        next_login.setAlpha(0.4f);
    }

    @Override
    public void initListener() {
        close.setOnClickListener(this);
        next_login.setOnClickListener(this);
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked, so any non-empty text can be sent.
                if (!TextUtils.isEmpty(et_phone_number.getText())) {
                    next_login.setEnabled(true);
                    next_login.setAlpha(1.0f);
                } else {
                    next_login.setEnabled(false);
                    next_login.setAlpha(0.4f);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close://关闭按钮
                startActivity(MainActivity.class, false);
                break;
            case R.id.next_login://下一步
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.show();
                // The number is sent untrimmed, exactly as typed.
                Protocol.getInstance().checkCellphone(this, et_phone_number.getText().toString());
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel model, String path) {

    }

    @Override
    public void onError(String code, String message) {
        // The dialog is closed before routing, so it doesn't stay up over the next screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Log.e("onError: ", message);
        // The message is searched for the fixed texts; any other message is shown as a toast.
        if (message.contains("此用户不存在")) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            // The typed number is passed on, so the password or registration screen can reuse it
            // without asking again.
            intent.putExtra("cellPhone", et_phone_number.getText().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else if (message.contains("此用户存在")) {
            Intent intent = new Intent(LoginActivity.this, Login2Activity.class);
            intent.putExtra("cellPhone", et_phone_number.getText().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            showToast(message);
        }
    }
}
