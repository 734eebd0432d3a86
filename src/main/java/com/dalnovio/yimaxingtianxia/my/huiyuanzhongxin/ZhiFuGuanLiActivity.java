/*
 * Acts as a menu screen with a back control and two entries: one opens the password-change screen
 * and the other opens the forgotten-password screen. It loads no data and keeps no state beyond
 * its three views.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

public class ZhiFuGuanLiActivity extends BaseActivity {
	private LinearLayout ll_back;
	private RelativeLayout rl_xiugaimima,rl_wangjimima;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_zhifuguanli;
	}

	@Override
	public void initView() {
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		rl_xiugaimima = (RelativeLayout) this.findViewById(R.id.rl_xiugaimima);
		rl_wangjimima = (RelativeLayout) this.findViewById(R.id.rl_wangjimima);
	}

	@Override
	public void initListener() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The slide animations are applied after finish() so the screen slides out as it
				// closes.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		rl_xiugaimima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry starts its screen on top of this one, so that screen's back control
				// returns here.
				Intent intent=new Intent(ZhiFuGuanLiActivity.this,XiuGaiMiMaActivity.class);
				startActivity(intent);
			}
		});
		rl_wangjimima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ZhiFuGuanLiActivity.this,WangJiMiMaActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void initData() {
	}
}
