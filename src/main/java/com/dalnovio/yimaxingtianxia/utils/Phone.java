/*
 * True only for an eleven-digit string that starts with 1 and then a digit from 3 to 9.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.text.TextUtils;

/**
 * 手机号判定类
 */
public class Phone {

    public static boolean isMobile(String phone) {
        String num = "[1][3-9]\\d{9}";
        // Null or empty input returns false before the regex is tried.
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            return phone.matches(num);
        }
    }
}
