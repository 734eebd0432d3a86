/*
 * Base for the app's screens: onCreate inflates the layout from getLayoutResID, then calls
 * initView, initData and initListener in that order, so each step can use the fields set by the
 * one before.
 */
package com.dalnovio.yimaxingtianxia.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有页面的基类：设置布局，然后依次调用 initView、initData、initListener
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        initView();
        initData();
        initListener();
    }

    public abstract int getLayoutResID();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    @Override
    public void onClick(View v) {
    }
}
