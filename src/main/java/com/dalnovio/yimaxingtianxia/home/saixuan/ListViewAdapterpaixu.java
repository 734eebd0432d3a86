/*
 * Shows a fixed array of strings as text rows, one per element, using the same single-text row
 * layout as the JSON adapters.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;

/**
 * 筛选弹窗（排序）列表：每行一个排序方式
 */
public class ListViewAdapterpaixu extends BaseAdapter {
    private Context context;
    private String[] list;

    public ListViewAdapterpaixu(Context context, String[] list) {
        this.context = context;
        // The array is held as given, not copied.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the layout root must be a TextView for the
        // cast to hold.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wenzi_hang, parent, false));
        tv.setText(list[position]);
        return tv;
    }
}
