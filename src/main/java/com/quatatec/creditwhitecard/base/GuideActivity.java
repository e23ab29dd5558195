/*
 * Decides at launch whether to show the intro pages. When the stored isFirst flag is false, it
 * goes straight to LoadingActivity and closes itself. Otherwise it fills the PageFrameLayout with
 * three page layouts and two icon resources.
 */
package com.quatatec.creditwhitecard.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.PageFrameLayout;
import com.quatatec.creditwhitecard.utils.SPUtil;

public class GuideActivity extends FragmentActivity {
    private PageFrameLayout contentFrameLayout;
    private boolean isFirst;//是否第一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        contentFrameLayout = findViewById(R.id.contentFrameLayout);
        isFirst = SPUtil.getBoolean("isFirst");
        if(!isFirst){
            startActivity(new Intent(this,LoadingActivity.class));
            // Calling finish() keeps this guide screen off the back stack.
            finish();
        }else {
            contentFrameLayout.setUpViews(new int[]{R.layout.page_tab1,R.layout.page_tab2,R.layout.page_tab4}, R.mipmap.icon_1, R.mipmap.icon_2);
        }
    }
}
