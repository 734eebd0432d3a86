/*
 * Renders a list of strings as single text rows. A row whose index the caller's flag array marks
 * is painted white with accent text, and every other row is grey with dark text.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter;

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
 * 菜单左侧分类列表：flagArray[i] 为 true 的一行高亮。数组由调用方修改后 notifyDataSetChanged。
 */
public class LeftListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> leftStr;
    private boolean[] flagArray;

    public LeftListAdapter(Context context, ArrayList<String> leftStr, boolean[] flagArray) {
        this.context = context;
        this.leftStr = leftStr;
        this.flagArray = flagArray;
    }

    @Override
    public int getCount() {
        // The row count follows leftStr's current size; flagArray has no effect on it.
        return leftStr.size();
    }

    @Override
    public Object getItem(int position) {
        return leftStr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is cast directly, so the item_wenzi_hang layout must have a
        // TextView as its root.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wenzi_hang, parent, false));
        tv.setText(leftStr.get(position));
        // An index past the end of flagArray counts as unselected, so a flag array shorter than
        // the list draws the extra rows plain instead of throwing.
        boolean selected = position < flagArray.length && flagArray[position];
        tv.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F2F2F2"));
        tv.setTextColor(selected ? Color.parseColor("#61B1BC") : Color.parseColor("#333333"));
        return tv;
    }
}
