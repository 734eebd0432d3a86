/*
 * Party-size strip for the booking picker: it reuses HorizontalListViewAdapter1 and only appends 人
 * to each cell's text, so the value "3" shows as "3人".
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Context;

import java.util.ArrayList;

/**
 * 预订规格选择的横向（人数）格子，setSelectIndex 的一格高亮
 */
public class HorizontalListViewAdapter2 extends HorizontalListViewAdapter1 {

    public HorizontalListViewAdapter2(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @Override
    String text(int position) {
        return super.text(position) + "人";
    }
}
