/*
 * Builds each date cell from the dates array and the weeks list. The top text is the date string
 * cut to its tail, and the bottom text is a fixed label for the first three positions and the
 * weeks entry at the same index after that. The cell at selectIndex gets the accent background and
 * white text.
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
 * 预订规格选择的横向日期格子：上面月-日，下面今天/明天/后天或星期，setSelectIndex 的一格高亮
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private String[] dates;
    private ArrayList<String> weeks;
    /**
     * -1 highlights no cell; an index outside the array also highlights none.
     */
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, String[] dates, ArrayList<String> weeks) {
        this.context = context;
        this.dates = dates;
        this.weeks = weeks;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int position) {
        return dates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_hengxiang_riqi, parent, false);
        TextView date = (TextView) view.findViewById(R.id.riqi_item_date);
        TextView week = (TextView) view.findViewById(R.id.riqi_item_week);
        String d = dates[position];
        // A string longer than 5 characters loses its first 5, so a 10-character string keeps its
        // last 5; shorter strings are shown whole.
        date.setText(d.length() > 5 ? d.substring(5) : d);
        if (position == 0) {
            week.setText("今天");
        } else if (position == 1) {
            week.setText("明天");
        } else if (position == 2) {
            week.setText("后天");
        } else {
            // weeks is read by the same index as dates, so its first three entries are never
            // shown, and a missing entry shows empty text.
            week.setText(position < weeks.size() ? weeks.get(position) : "");
        }
        boolean selected = position == selectIndex;
        view.setBackgroundColor(selected ? Color.parseColor("#61B1BC") : Color.WHITE);
        date.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        week.setTextColor(selected ? Color.WHITE : Color.parseColor("#999999"));
        return view;
    }
}
