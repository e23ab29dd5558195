/*
 * Shows the user's bank cards and lets them pick a default card or go add a new one. initData asks
 * Protocol for the card list with this activity as callback. onSuccess then either fills the
 * RecyclerView through MyBankCardAdapter or swaps in the empty-state panel. Tapping a card's
 * set-default button comes back through setOnItemClick, and that request's success triggers a
 * fresh fetch, so the list is redrawn from server data. An unauthorized error clears the stored
 * login flag and opens the login screen.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.autherntication.BindReceiptCardActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.BankCard;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener, HttpOK, MyBankCardAdapter.OnItemClickListener {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private ImageView titleBarRightIv;
    private RelativeLayout empty_rl;
    private ImageView empty_iv;
    private TextView empty_tv;
    private RecyclerView bank_card_recyclerView;
    private MyBankCardAdapter adapter;
    private List<BankCard> bankCardList;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_bank_card);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        titleBarRightIv = titleBar.getTitleBarRightIv();

        empty_rl = getViewById(R.id.empty_rl);
        empty_tv = getViewById(R.id.empty_tv);
        empty_iv = getViewById(R.id.empty_iv);
        bank_card_recyclerView = getViewById(R.id.bank_card_recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        bank_card_recyclerView.setLayoutManager(manager);
    }

    @Override
    public void initListener() {
        // These fields are filled in initView, so initView must have run first.
        title_bar_left.setOnClickListener(this);
        titleBarRightIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The reply arrives in onSuccess under the tag "usersInfo/BankCards", or in onError.
        Protocol.getInstance().getBankCards(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            // The add icon opens the bind-card screen in add mode and closes this one, so the list
            // is fetched again whenever this screen is next opened.
            case R.id.title_bar_iv2:
                Intent intent = new Intent(this, BindReceiptCardActivity.class);
                intent.putExtra("isAdd", true);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel model, String tag) {
        switch (tag) {
            case "usersInfo/BankCards":
                bankCardList = (List<BankCard>) model.getProperties();
                // An empty list shows the empty-state prompt and image. Any other size builds an
                // adapter over this same list reference.
                if (bankCardList.size() == 0) {
                    bank_card_recyclerView.setVisibility(View.GONE);
                    empty_rl.setVisibility(View.VISIBLE);
                    empty_tv.setText("快去添加您的第一张银行卡吧");
                    empty_iv.setImageResource(R.mipmap.bankcard_empty);
                } else {
                    // A new adapter is built on every fetch, so a refresh re-reads every card's
                    // isDefault flag.
                    adapter = new MyBankCardAdapter(this, bankCardList);
                    bank_card_recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(this);
                }
                break;

            case "users/auth/setDefaultBankCard":

                // The default is changed only on the server; reloading moves the default-card
                // styling to the new choice.
                Protocol.getInstance().getBankCards(this);

                break;

            default:
                break;
        }
    }

    @Override
    public void onError(String tag, String message) {
        // Only messages containing 未授权 act: the stored "Login" flag is cleared and login opens.
        // Every other error is ignored.
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void setOnItemClick(View view, int position, String cardNo, String bankName) {
        switch (view.getId()) {
            // Only the set-default button reports here; cardNo is the card-number suffix the
            // adapter displayed.
            case R.id.tv_set_default:
                Protocol.getInstance().setDefaultBankCard(this, cardNo, bankName);
                break;

            default:
                break;
        }
    }

}
