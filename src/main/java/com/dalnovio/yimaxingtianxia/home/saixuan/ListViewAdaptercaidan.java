/*
 * Reuses the parent adapter's rows but reads the lowercase name field of each item.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 筛选弹窗（菜系）列表：每行显示条目的 "name"
 */
public class ListViewAdaptercaidan extends ListViewAdapter1 {

    public ListViewAdaptercaidan(Context context, ArrayList<JSONObject> list) {
        super(context, list, "name");
    }
}
