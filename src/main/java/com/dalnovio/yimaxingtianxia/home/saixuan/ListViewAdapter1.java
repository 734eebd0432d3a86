/*
 * Shows a list of JSON objects as single text rows, one string field per row. The public
 * constructor fixes the field, and subclasses in this package can choose another one.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 筛选弹窗（区域）列表：每行显示条目的 "Name"（子类可换成别的字段）
 */
public class ListViewAdapter1 extends BaseAdapter {
    private Context context;
    /**
     * Package-visible so a subclass can swap in a new list.
     */
    ArrayList<JSONObject> list;
    private String key;

    public ListViewAdapter1(Context context, ArrayList<JSONObject> list) {
        this(context, list, "Name");
    }

    /**
     * Package-private, so only adapters in this package can pick the field.
     */
    ListViewAdapter1(Context context, ArrayList<JSONObject> list, String key) {
        this.context = context;
        this.list = list;
        this.key = key;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the row layout's root must be a TextView for
        // the cast to hold.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wenzi_hang, parent, false));
        // optString gives an empty string when the field is missing, so such a row shows blank
        // instead of throwing.
        tv.setText(list.get(position).optString(key));
        return tv;
    }
}
