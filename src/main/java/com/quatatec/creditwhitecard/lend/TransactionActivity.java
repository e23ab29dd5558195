/*
 * Final screen with no data of its own. Both the title bar's back icon and the back_home button
 * close it, and back_home first opens MainActivity.
 */
package com.quatatec.creditwhitecard.lend;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

/**
 * Shown once a repayment has been sent: it is being processed.
 */
public class TransactionActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private Button back_home;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_transaction);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        back_home = getViewById(R.id.back_home);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        back_home.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_home) {
            startActivity(MainActivity.class, false);
        }
        // Runs for either view, so the screen closes in both cases; for back_home it runs after
        // MainActivity has been started.
        finish();
    }
}
