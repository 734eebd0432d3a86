/*
 * Hosts three tab fragments and switches between them when the checked button of the bottom
 * RadioGroup changes. Each fragment is created once with the activity and added to fl_content the
 * first time it is shown. After that, switching only hides the current fragment and shows the
 * target, so each fragment keeps its state.
 */
package com.dalnovio.yimaxingtianxia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeFragment;
import com.dalnovio.yimaxingtianxia.my.MyFragment;
import com.dalnovio.yimaxingtianxia.periphery.PeripheryFragment;

/**
 * 主页：首页、周边、我的 三个标签，由底部栏切换
 */
public class MainActivity extends BaseActivity {

    private RadioGroup rg_tab;
    private Fragment[] fragments = {new HomeFragment(), new PeripheryFragment(), new MyFragment()};
    /**
     * Stays -1 until the first show, so nothing is hidden on that call.
     */
    private int current = -1;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
    }

    @Override
    public void initData() {
        show(0);
    }

    @Override
    public void initListener() {
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than home or periphery maps to index 2.
                show(checkedId == R.id.rb_home ? 0 : checkedId == R.id.rb_periphery ? 1 : 2);
            }
        });
    }

    private void show(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_content, fragments[index]);
        }
        transaction.commit();
        current = index;
    }
}
