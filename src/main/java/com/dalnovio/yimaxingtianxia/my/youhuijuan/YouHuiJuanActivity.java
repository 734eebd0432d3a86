/*
 * Shows a three-tab screen of coupon lists, with a ViewPager holding one fragment for each of the
 * weishiyong, yishiyong and yishixiao headers, in that order. initView finds the views, builds the
 * fragments and adapter, and marks the first tab. initData then attaches the adapter and the page
 * listener. A header tap and a settled swipe both clear every header's highlight and then call
 * IconChange, which colours the chosen header, shows its underline and moves the pager, so the
 * headers follow the pager either way.
 */
package com.dalnovio.yimaxingtianxia.my.youhuijuan;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.ShiXiaoFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.WeiShiYongFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.YiShiYongFragment;

import java.util.ArrayList;
import java.util.List;

public class YouHuiJuanActivity extends BaseActivity{

    private RelativeLayout yishixiao;
    private RelativeLayout weishiyong;
    private RelativeLayout yishiyong;
    private TextView tv_weishiyong,tv_weishiyong_line;
    private TextView tv_yishiyong,tv_yishiyong_line;
    private TextView tv_yishixiao,tv_yishixiao_line;
    private ViewPager dd_viewPager;
    /**
     * Shared by all three header views; it dispatches on the clicked view's id.
     */
    private myOnClick iconListen;
    private LinearLayout ll_back;

    private FragmentManager manager;
    private List<Fragment> list;
    private ViewPageAdapter adapter;

    WeiShiYongFragment weishiyongfragment;
    YiShiYongFragment yishifragment;
    ShiXiaoFragment shixiaofragemn;


    private pagerListener pagerListen;

    /**
     * Written only when a swipe settles; header taps do not update it.
     */
    public int currentItem=0;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_youhuijuan;
    }

    @Override
    public void initView() {
        // The listeners are created here so that initListener and initData, which attach them,
        // find them already set.
        iconListen = new myOnClick();
        pagerListen = new pagerListener();
        yishixiao = (RelativeLayout) findViewById(R.id.yishixiao);
        weishiyong = (RelativeLayout) findViewById(R.id.weishiyong);
        yishiyong = (RelativeLayout) findViewById(R.id.yishiyong);
        tv_weishiyong = (TextView) findViewById(R.id.tv_weishiyong);
        tv_weishiyong_line = (TextView) findViewById(R.id.tv_weishiyong_line);
        tv_yishiyong = (TextView) findViewById(R.id.tv_yishiyong);
        tv_yishiyong_line = (TextView) findViewById(R.id.tv_yishiyong_line);
        tv_yishixiao = (TextView) findViewById(R.id.tv_yishixiao);
        tv_yishixiao_line = (TextView) findViewById(R.id.tv_yishixiao_line);
        dd_viewPager = (ViewPager) findViewById(R.id.dd_viewPager);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // Builds the fragment list and the adapter that initData later attaches to the pager.
        initViewPager();
        // Marks the first header as selected on start.
        IconChange(0);

    }

    @Override
    public void initListener() {
        weishiyong.setOnClickListener(iconListen);
        yishiyong.setOnClickListener(iconListen);
        yishixiao.setOnClickListener(iconListen);
        ll_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void initData() {
        dd_viewPager.setAdapter(adapter); //给viewpaper设置适配器
        // With three pages and a limit of 3, every page stays loaded beside the current one, so
        // switching tabs does not rebuild a list.
        dd_viewPager.setOffscreenPageLimit(3);//设置缓存用的
        dd_viewPager.setOnPageChangeListener(pagerListen);
    }

    private void initFragment(int status) {
        IconChange(status);
    }

    //图标修改
    private void IconChange(int num) {
        // Accepts either a header view id from a click or a page index 0-2 from the pager, and
        // both map to the same tab; any other value changes nothing. It only adds the selected
        // look, so callers run clearChoise first to drop the previous tab's colour and underline.
        switch (num) {
            case R.id.weishiyong:
            case 0:
                tv_weishiyong.setTextColor(Color.parseColor("#61B1BC"));
                tv_weishiyong_line.setVisibility(View.VISIBLE);
                dd_viewPager.setCurrentItem(0);
                break;
            case R.id.yishiyong:
            case 1:
                tv_yishiyong.setTextColor(Color.parseColor("#61B1BC"));
                tv_yishiyong_line.setVisibility(View.VISIBLE);
                dd_viewPager.setCurrentItem(1);
                break;
            case R.id.yishixiao:
            case 2:
                tv_yishixiao.setTextColor(Color.parseColor("#61B1BC"));
                tv_yishixiao_line.setVisibility(View.VISIBLE);
                dd_viewPager.setCurrentItem(2);
                break;
        }
    }

    private void initViewPager() {
        manager = this.getSupportFragmentManager();
        list = new ArrayList<Fragment>();//用来放Fragment的list集合
        weishiyongfragment = new WeiShiYongFragment();
        yishifragment = new YiShiYongFragment();
        shixiaofragemn = new ShiXiaoFragment();
        list.clear();
        // The order of adding fixes each tab's page index, matching cases 0, 1 and 2 in
        // IconChange.
        list.add(weishiyongfragment);
        list.add(yishifragment);
        list.add(shixiaofragemn);

        adapter = new ViewPageAdapter(manager, list);
    }

    //图标文字颜色修改
    private void clearChoise() {
        tv_weishiyong.setTextColor(Color.parseColor("#000000"));
        tv_weishiyong_line.setVisibility(View.GONE);
        tv_yishiyong.setTextColor(Color.parseColor("#000000"));
        tv_yishiyong_line.setVisibility(View.GONE);
        tv_yishixiao.setTextColor(Color.parseColor("#000000"));
        tv_yishixiao_line.setVisibility(View.GONE);
    }


    /**
     * 图标点击事件
     */
    private class myOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cleared first because IconChange only adds a highlight and never removes one.
            clearChoise();
            IconChange(v.getId());
        }
    }

    //viewpager滑动监听
    private class pagerListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 2 is ViewPager's settling state, entered when a released swipe animates to its page.
            // getCurrentItem already names the target page at that point, so the headers update
            // once per swipe rather than on every scroll step. The pager move started by a tap
            // also settles, which repeats the same highlight.
            if (state == 2) {
                clearChoise();
                currentItem = dd_viewPager.getCurrentItem();
                IconChange(dd_viewPager.getCurrentItem());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    //viewpager适配器
    class ViewPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> list;

        /**
         * Keeps a reference to the caller's list, so getItem and getCount read that same list.
         */
        public ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        /**
         * Leaves list null, so getCount reports 0 pages.
         */
        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int location) {
            return list.get(location);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }



}
