/*
 * Collects a credit card number and a card bank name, then submits the number for verification.
 * The number field regroups itself into blocks of four characters while typing. A clear icon and
 * the Next button follow the field contents, and Next is enabled only when both the number and the
 * bank name are filled. The bank name comes back from TheCardBankActivity under request code 1001.
 * Next sends the number without spaces to Protocol.verifyCreditCard, and a success for that API
 * shows a toast and closes the screen.
 */
package com.quatatec.creditwhitecard.lend;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

public class BindCreditCardActivity extends BaseActivity implements HttpOK, View.OnClickListener {


    private CustomTitleBar titleBar;
    private ImageView back;
    private EditText card_no;
    private Button next;
    private TextView card_name;
    private ImageView delete;
    private LinearLayout select_card;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bind_credit_card);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        back = titleBar.getTitleBarLeftIv();
        card_no = getViewById(R.id.card_no);
        card_name = getViewById(R.id.card_name);
        next = getViewById(R.id.next);
        delete = getViewById(R.id.delete);
        select_card=getViewById(R.id.select_card);
        // Next starts disabled and dimmed to 0.4 alpha until both text fields hold something.
        next.setEnabled(false);
        next.setAlpha(0.4f);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        delete.setOnClickListener(this);
        select_card.setOnClickListener(this);
    }

    @Override
    public void initData() {
        card_no.addTextChangedListener(new TextWatcher() {
            // oldLength and curLength are the text lengths before and after an edit. emptyNumB
            // counts spaces before the edit, emptyNumA counts spaces after regrouping, and
            // isChange tells afterTextChanged whether to regroup.
            private int oldLength = 0;
            private boolean isChange = true;
            private int curLength = 0;

            private int emptyNumA = 0;
            private int emptyNumB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldLength = s.length();
                emptyNumB = 0;
                for (int i = 0; i < s.toString().length(); i++) {
                    if (s.charAt(i) == ' ') {
                        emptyNumB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curLength = s.length();
                // Regrouping happens only when the length changed and the new text is longer than
                // 3 characters. An equal-length replacement, or text of 3 or fewer characters, is
                // left as typed.
                if (curLength != oldLength && curLength > 3) {
                    isChange = true;
                } else {
                    isChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isChange) {
                    int selectionEnd = BindCreditCardActivity.this.card_no.getSelectionEnd();

                    // All spaces are stripped, and a space is inserted after every fourth
                    // character, with count shifting positions for the spaces already added. For
                    // example, "12345678" gives "1234 5678 " with emptyNumA = 2, and the trailing
                    // space is then trimmed.
                    String str = s.toString().replaceAll(" ", "");
                    StringBuffer newStr=new StringBuffer(str);
                    int count = 1;
                    emptyNumA = 0;
                    for (int i = 0; i < str.length(); i++) {
                        if ((i + 1) % 4 == 0) {
                            newStr.insert(i + count, " ");
                            count++;
                            emptyNumA++;
                        }
                    }
                    String s1 = newStr.toString();
                    if (s1.endsWith(" ")) {
                        s1 = s1.substring(0, s1.length() - 1);
                    }
                    // setText re-enters this watcher. The grouped text regroups to itself, so a
                    // later pass sees equal lengths and stops.
                    BindCreditCardActivity.this.card_no.setText(s1);

                    if (emptyNumA > emptyNumB) {

                        // The cursor moves right by the number of spaces gained. For example,
                        // typing a fifth digit after "1234" leaves the cursor at 5, and "1234 5"
                        // gains one space, so the cursor moves to 6.
                        selectionEnd = selectionEnd + (emptyNumA - emptyNumB);
                    }

                    // The cursor is kept if it is inside the text and not exactly one before the
                    // end, and it is clamped to 0 if negative. Otherwise it is moved to the end of
                    // the text.
                    if (selectionEnd <= s1.length() && selectionEnd + 1 != s1.length()) {
                        if (selectionEnd < 0) {
                            selectionEnd = 0;
                        }
                    } else {
                        selectionEnd = s1.length();
                    }

                    BindCreditCardActivity.this.card_no.setSelection(selectionEnd);
                    isChange = false;


                }
                if (TextUtils.isEmpty(card_no.getText())) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
                // The Next state is rechecked on every edit, and the same check is repeated when a
                // bank name returns.
                if (TextUtils.isEmpty(card_no.getText()) || TextUtils.isEmpty(card_name.getText())) {
                    next.setEnabled(false);
                    next.setAlpha(0.4f);
                } else {
                    next.setEnabled(true);
                    next.setAlpha(1.0f);
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from request 1001 with TheCardBankActivity.RESULT_BANK is used, and only
        // when it carries a cardName.
        if (requestCode == 1001 && resultCode == TheCardBankActivity.RESULT_BANK) {
            if (data.getStringExtra("cardName") != null) {
                card_name.setText(data.getStringExtra("cardName"));
                if (TextUtils.isEmpty(card_no.getText()) || TextUtils.isEmpty(card_name.getText())) {
                    next.setEnabled(false);
                    next.setAlpha(0.4f);
                } else {
                    next.setEnabled(true);
                    next.setAlpha(1.0f);
                }
            }

        }

    }


    @Override
    public void onSuccess(BaseModel result, String apiName) {
        // Only the verifyCreditCard API is handled, and successes for any other API name are
        // ignored.
        switch (apiName) {

            case "users/auth/verifyCreditCard":
                Toast.makeText(this, "绑定信用卡成功", Toast.LENGTH_SHORT).show();
                finish();
                break;

        }
    }

    @Override
    public void onError(String apiName, String error) {
        if (error.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_card:

                startActivityForResult(new Intent(this, TheCardBankActivity.class), 1001);
                // Uses the same slide pair as BaseActivity.startActivity with push set to true.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;

            case R.id.next:
                // The display spaces are removed so the server receives digits only.
                Protocol.getInstance().verifyCreditCard(this, card_no.getText().toString().replaceAll(" ", ""));
                break;
            case R.id.delete:
                card_no.setText("");
                break;

            case R.id.title_bar_iv1:
                finish();
                break;

        }
    }
}
