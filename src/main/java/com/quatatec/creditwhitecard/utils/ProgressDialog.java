/*
 * Builds its whole view in code: a vertical, centred layout with a ProgressBar above a white
 * message that starts as "加载中...". setMsg swaps the message text. Touches outside the dialog do
 * not close it.
 */
package com.quatatec.creditwhitecard.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;

/**
 * A spinner with a message, shown while a request is under way.
 */
public class ProgressDialog extends Dialog {
    private final TextView message;

    public ProgressDialog(Context context) {
        super(context, R.style.progressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setTextColor(context.getResources().getColor(R.color.common_white));
        message.setText("加载中...");
        layout.addView(message);
        setContentView(layout);
        // Only outside touches are blocked. setCancelable keeps its default, so the back key still
        // cancels the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setMsg(String msg) {
        message.setText(msg);
    }
}
