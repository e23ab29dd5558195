/*
 * Shows the coupon screen, which always shows the empty state: initView makes the empty panel
 * visible with a fixed text and image. initData loads nothing, and the back icon only finishes the
 * activity.
 */
package com.quatatec.creditwhitecard.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class CardVoucherActivity extends BaseActivity {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left,empty_iv;
    private TextView empty_tv;
    private RelativeLayout empty_rl;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_card_voucher);

    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        empty_tv = getViewById(R.id.empty_tv);
        empty_iv = getViewById(R.id.empty_iv);
        empty_rl = getViewById(R.id.empty_rl);
        // The empty panel is shown unconditionally because no coupon data is ever fetched.
        empty_rl.setVisibility(View.VISIBLE);
        empty_tv.setText("暂无优惠券");
        empty_iv.setImageResource(R.mipmap.coupon_empty);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty on purpose: there is no data source for this screen.
     */
    @Override
    public void initData() {
    }
}
