package com.quatatec.creditwhitecard.personal;

import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

/**
 * Transaction history: an empty-state page like the coupon page, with its own title, text and image.
 */
public class WaterDetailActivity extends CardVoucherActivity {

    @Override
    public void initView() {
        super.initView();
        ((CustomTitleBar) getViewById(R.id.titleBar)).setTitleText("流水明细");
        ((TextView) getViewById(R.id.empty_tv)).setText("暂无流水明细");
        ((ImageView) getViewById(R.id.empty_iv)).setImageResource(R.mipmap.water_empty);
    }
}
