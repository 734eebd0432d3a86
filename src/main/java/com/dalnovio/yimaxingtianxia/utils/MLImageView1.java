/*
 * Adds nothing to MLImageView; it draws the same inscribed-circle clip under a second class name.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（我的页面、吐槽页面）
 */
public class MLImageView1 extends MLImageView {

    public MLImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
