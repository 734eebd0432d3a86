/*
 * Shows the team and individual point totals HuiYuanActivity passes as int extras, with a back
 * control and a rules row that opens JiangJieActivity.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

public class JiFenActivity extends BaseActivity {

    private LinearLayout ic_back,ll_tuandui,ll_geren;
    private TextView tv_tuandui,tv_geren;
    private Intent intent;
    private RelativeLayout rl_duize;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_jifen;
    }

    @Override
    public void initView() {
        ic_back = (LinearLayout) findViewById(R.id.ic_back);
        ll_tuandui = (LinearLayout) findViewById(R.id.ll_tuandui);
        ll_geren = (LinearLayout) findViewById(R.id.ll_geren);
        tv_tuandui = (TextView) findViewById(R.id.tv_tuandui);
        tv_geren = (TextView) findViewById(R.id.tv_geren);
        rl_duize = (RelativeLayout) findViewById(R.id.rl_duize);
        intent = getIntent();
        // Values come from the launching intent; a missing team extra falls back to 0 and a
        // missing individual extra to 1.
        tv_geren.setText("团队积分："+intent.getIntExtra("team",0));
        tv_tuandui.setText("个人积分："+intent.getIntExtra("individual",1));
    }

    @Override
    public void initListener() {
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish first, then override the transition so the screen slides out to the
                // right.
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        });
        rl_duize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same web explanation page as the ll_zhuanjifen row of HuiYuanActivity.
                Intent intent = new Intent(JiFenActivity.this,JiangJieActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }
}
