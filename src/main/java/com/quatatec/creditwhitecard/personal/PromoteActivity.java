/*
 * Shows a promotion screen that is always empty: initView reveals the empty-state panel with its
 * text and image, and initData loads nothing. The only action is the title bar's back icon, which
 * closes the activity.
 */
package com.quatatec.creditwhitecard.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

/**
 * 推广页面
 */
public class PromoteActivity extends BaseActivity {

    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private ImageView empty_iv;
    private TextView empty_tv;
    private RelativeLayout empty_rl;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_promote);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        empty_tv = getViewById(R.id.empty_tv);
        empty_iv = getViewById(R.id.empty_iv);
        empty_rl = getViewById(R.id.empty_rl);
        // Shown unconditionally, since no data is fetched that could decide otherwise.
        empty_rl.setVisibility(View.VISIBLE);
        empty_tv.setText("暂无推广");
        empty_iv.setImageResource(R.mipmap.promote_empty);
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
     * Nothing is loaded, so the empty state set in initView stays.
     */
    @Override
    public void initData() {
    }
}
