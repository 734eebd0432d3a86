/*
 * Untitled dialog with a spinner and a message line, built in code; show(String) sets the message
 * and then shows it.
 */
package com.dalnovio.yimaxingtianxia.utils.jiazaikuang;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：转圈加给定的文字
 */
public class ProgressAlertDialog extends Dialog {
    private TextView tv_msg;

    public ProgressAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels, e.g. 48 pixels at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        tv_msg = new TextView(context);
        // Left padding only, to separate the text from the spinner.
        tv_msg.setPadding(pad, 0, 0, 0);
        layout.addView(tv_msg);
        setContentView(layout);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        tv_msg.setText(msg);
        show();
    }
}
