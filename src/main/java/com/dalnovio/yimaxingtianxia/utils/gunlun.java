/*
 * Shows a date picker starting at the date already in a TextView, and on confirm writes the picked
 * date to that view and to the "staittime" entry of the "shijian" preferences.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 生日选择：滚轮选日期，写进 TextView，并存到 "shijian" 的 "staittime"（编辑资料提交时读取）
 */
public class gunlun {

    public void guntan(final Activity activity, final TextView textView) {
        // One yyyy-MM-dd format both parses the old text and writes the new one, so the value
        // round-trips.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(textView.getText().toString()));
        } catch (ParseException e) {
            // 没有可用的旧日期时从今天开始
        }
        new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Month is zero-based in both DatePicker and Calendar, so it passes straight
                // through; only the date part is formatted.
                picked.set(year, month, dayOfMonth);
                String date = format.format(picked.getTime());
                textView.setText(date);
                activity.getSharedPreferences("shijian", Context.MODE_PRIVATE).edit()
                        .putString("staittime", date).commit();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
