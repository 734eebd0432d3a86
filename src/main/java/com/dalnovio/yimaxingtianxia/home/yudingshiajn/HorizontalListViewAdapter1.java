/*
 * Shows each string of the list in a single TextView cell. The cell at selectIndex gets the accent
 * background and white text, and all others are white with dark text.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;

import java.util.ArrayList;

/**
 * 预订规格选择的横向（时间）格子，setSelectIndex 的一格高亮；text 给出格子上的字
 */
public class HorizontalListViewAdapter1 extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;
    private int selectIndex = -1;

    public HorizontalListViewAdapter1(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
        // Rebinding all cells after a change also clears the previous highlight.
        notifyDataSetChanged();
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

    /**
     * Package-private hook for the cell text; here it is just the list entry at that position.
     */
    String text(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is cast directly, so item_hengxiang_wenzi must have a TextView as
        // its root.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_hengxiang_wenzi, parent, false));
        tv.setText(text(position));
        boolean selected = position == selectIndex;
        tv.setBackgroundColor(selected ? Color.parseColor("#61B1BC") : Color.WHITE);
        tv.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        return tv;
    }
}
