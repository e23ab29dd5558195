/*
 * Lists the payment cards returned by the card query and either hands a chosen card back for an
 * order or charges it directly with a recharge request. initData reads the order extras and asks
 * for the cards. onSuccess builds the adapter from the first PayBank entry's bank list, and
 * onItemClick acts on a tap according to isOrder and isPay. A successful recharge opens
 * TransactionActivity, while a failed one sets isPay back so another card can be tried.
 */
package com.quatatec.creditwhitecard.order;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.autherntication.BindReceiptCardActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.lend.OrderConfirmActivity;
import com.quatatec.creditwhitecard.lend.TransactionActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.BankList;
import com.quatatec.creditwhitecard.models.PayBank;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class PayBankCardActivity extends BaseActivity implements PayBankCardAdapter.OnItemClickLitener, View.OnClickListener, HttpOK {
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private RecyclerView pay_bank_recyclerView;
    private PayBankCardAdapter payBankCardAdapter;
    /**
     * Starts empty in initData and is replaced by the reply's list; positions from the adapter
     * index into it.
     */
    private List<BankList> bankLists;
    private String orderNo, type, alsoMoney;
    private int paySource;
    /**
     * isPay blocks a second recharge while one is pending; isOrder comes from the extras and is
     * false when absent.
     */
    private boolean isPay = true, isOrder = true;
    private Button add_bank_card;
    /**
     * Replaced by the "other" extra in initData, which may be null; the null-safe check in
     * onItemClick handles that.
     */
    private String other = "2";


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay_bank_card);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        pay_bank_recyclerView = getViewById(R.id.pay_bank_recyclerView);
        add_bank_card = getViewById(R.id.add_bank_card);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        pay_bank_recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        add_bank_card.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        type = intent.getStringExtra("type");
        alsoMoney = intent.getStringExtra("alsoMoney");
        paySource = intent.getIntExtra("paySource", 0);
        isOrder = intent.getBooleanExtra("isOrder", false);
        other = intent.getStringExtra("other");
        bankLists = new ArrayList<>();
        // The reply arrives in onSuccess under "bindBankCard/yibao/queryBankCards" or in onError.
        Protocol.getInstance().queryBankCards(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The list item supplies last digits, first digits and bank name; only the recharge call
        // needs the first digits.
        String suffixBankCardNo = bankLists.get(position).getCardlast();
        String prefixBankCardNo = bankLists.get(position).getCardtop();
        String bankName = bankLists.get(position).getCardname();

        Log.e("onItemClick: ", "" + alsoMoney);
        // In order mode the card is only selected: with other "1" it goes to OrderConfirmActivity
        // under "SuffixBankCardNo", otherwise it is returned with RESULT_OK under
        // "suffixBankCardNo".
        if (isOrder) {
            if ("1".equals(other)) {
                Intent intent = new Intent(this, OrderConfirmActivity.class);
                intent.putExtra("bankName", bankName);
                intent.putExtra("SuffixBankCardNo", suffixBankCardNo);
                intent.putExtra("other", "1");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("bankName", bankName);
                intent.putExtra("suffixBankCardNo", suffixBankCardNo);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (isPay) {
            Protocol.getInstance().recharge(this, alsoMoney, suffixBankCardNo, prefixBankCardNo, bankName, type, orderNo, String.valueOf(paySource));
            // Clearing isPay makes further taps only log until onError resets it; on success the
            // screen moves to TransactionActivity.
            isPay = false;
        } else {
            Log.e("pay: ", "pay");
        }

    }

    @Override
    public void onSuccess(BaseModel result, String path) {
        switch (path) {
            case "bindBankCard/yibao/queryBankCards":
                List<PayBank> payBankList = (List<PayBank>) result.getProperties();
                // Only the first PayBank entry is read; an empty bank list leaves no adapter set,
                // so nothing is tappable.
                PayBank payBank = payBankList.get(0);
                bankLists = payBank.getBankList();
                if (bankLists.size() != 0) {
                    payBankCardAdapter = new PayBankCardAdapter(getActivity(), bankLists);
                    payBankCardAdapter.setOnItemClickLitener(this);
                    pay_bank_recyclerView.setAdapter(payBankCardAdapter);
                }
                break;
            case "balance/recharge":
                // A completed recharge request moves straight to TransactionActivity with no
                // further payment step on this screen.
                startActivity(TransactionActivity.class, true);
                break;
        }
    }


    @Override
    public void onError(String path, String error) {
        // isPay is restored before the toast so a failed recharge can be retried with any card.
        if ("balance/recharge".equals(path)) {
            isPay = true;
        }
        Log.e("onError: ", error);
        showToast(error);
        // A message containing "未授权" (unauthorized) clears the stored login flag and opens the
        // login screen.
        if (error.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            // Forwards the order extras to the card-binding screen and finishes this one; isOrder
            // is only put when true.
            case R.id.add_bank_card:
                Intent intent = new Intent(this, BindReceiptCardActivity.class);
                intent.putExtra("chooseAdd", true);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("type", type);
                intent.putExtra("alsoMoney", alsoMoney);
                intent.putExtra("paySource", paySource);

                if (isOrder) {
                    intent.putExtra("isOrder", isOrder);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                finish();
                break;
        }
    }
}
