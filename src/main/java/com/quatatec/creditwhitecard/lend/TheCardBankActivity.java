/*
 * Shows the banks that Protocol.theCardBankList returns in a plain text list, and hands the tapped
 * bank's name back to the caller. initData starts the request with this activity as the callback.
 * onSuccess replaces banks and builds the adapter from the names in the same order, so a row
 * position is also an index into banks. onItemClick sets result RESULT_BANK with the extra
 * "cardName" and finishes. A failed request only shows a toast, and the list stays without an
 * adapter.
 */
package com.quatatec.creditwhitecard.lend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.models.BankList;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank selection: lists the banks of API.THECARDBANKLIST; a tap returns result code 100 with "cardName".
 */
public class TheCardBankActivity extends BaseActivity implements HttpOK, AdapterView.OnItemClickListener {
    public static final int RESULT_BANK = 100;
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private ListView bank_list;
    /**
     * Until a response arrives the list has no adapter, so no row can be tapped while this list is
     * still empty.
     */
    private List<BankList> banks = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_the_card_bank);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        bank_list = getViewById(R.id.bank_list);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bank_list.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        Protocol.getInstance().theCardBankList(this);
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        // The cast is unchecked: the elements are taken as BankList, and the loop below casts each
        // one as it reads it.
        banks = (List<BankList>) model.getProperties();
        List<String> names = new ArrayList<>();
        for (BankList bank : banks) {
            names.add(bank.getCardname());
        }
        bank_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onError(String path, String message) {
        showToast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows were added in banks' order, so a position maps straight to an entry; tapping row 2
        // returns banks.get(2).getCardname().
        setResult(RESULT_BANK, new Intent().putExtra("cardName", banks.get(position).getCardname()));
        finish();
    }
}
