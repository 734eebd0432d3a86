/*
 * Keeps its parent's rows and field, and adds a way to replace the backing list.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 筛选弹窗（商圈）列表：每行显示条目的 "Name"
 */
public class ListViewAdapter2 extends ListViewAdapter1 {

    public ListViewAdapter2(Context context, ArrayList<JSONObject> list) {
        super(context, list);
    }

    /** 换成一级区域 position 对应的二级列表 */
    public void setList(ArrayList<JSONObject> list, int position) {
        // Only the reference changes; rows change when the list view next asks the adapter.
        this.list = list;
    }
}
