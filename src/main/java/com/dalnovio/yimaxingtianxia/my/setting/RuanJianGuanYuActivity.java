/*
 * An about screen that reuses the splash layout, shows the back bar and finishes with a slide
 * animation when the back bar is tapped.
 */
package com.dalnovio.yimaxingtianxia.my.setting;

import android.view.View;
import android.widget.LinearLayout;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

/**
 * 软件关于
 */
public class RuanJianGuanYuActivity extends BaseActivity {

	private LinearLayout ic_back;

	public int getLayoutResID() {
		// Uses the splash layout as the about page; initView needs this layout to contain a view
		// with id ic_back.
		return R.layout.activity_splash;
	}

	@Override
	public void initView() {
		ic_back= (LinearLayout) findViewById(R.id.ic_back);
		ic_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}


	@Override
	public void initData() {

	}
}
