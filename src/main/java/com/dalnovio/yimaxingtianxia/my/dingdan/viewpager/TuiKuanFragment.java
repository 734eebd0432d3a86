/*
 * Shows a fixed menu of six rows, each of which opens its own order screen when tapped.
 * onCreateView inflates the layout and then runs initView, initData and initListener in that
 * order, since the listeners need the rows that initView finds. No state is loaded or kept between
 * taps; each click only builds an Intent for its target activity and starts it.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.PaiHaoDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.TuKuanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.XianXiaDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuDianDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuYueDingDangActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangDingDanActivity;

public class TuiKuanFragment extends Fragment {
    View view;
    /**
     * One clickable row per target screen; all six are found in initView and given a listener in
     * initListener.
     */
    RelativeLayout rl_paihao,rl_yuyue,rl_yudian,rl_zhuanrnag,rl_tuikuan,rl_xianxia;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.fragment_quanbu_order, container, false);
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        // Each id must exist in fragment_quanbu_order, or the matching setOnClickListener call in
        // initListener fails on a null row.
        rl_paihao=(RelativeLayout)view.findViewById(R.id.rl_paihao);

        rl_yuyue=(RelativeLayout)view.findViewById(R.id.rl_yuyue);
        rl_yudian=(RelativeLayout)view.findViewById(R.id.rl_yudian);
        rl_zhuanrnag=(RelativeLayout)view.findViewById(R.id.rl_zhuanrnag);
        rl_tuikuan=(RelativeLayout)view.findViewById(R.id.rl_tuikuan);
        rl_xianxia=(RelativeLayout)view.findViewById(R.id.rl_xianxia);



    }

    /**
     * Empty: this menu needs no data before its listeners are attached.
     */
    private void initData() {

    }

    private void initListener() {
        // Each listener builds a plain Intent with no extras, so the target screens receive
        // nothing from this fragment.
        rl_paihao.setOnClickListener(new View.OnClickListener() {
            /**
             * 排号订单弹框
             * @param v
             */
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PaiHaoDingDanActivity.class);
                startActivity(intent);
            }
        });
        rl_yuyue.setOnClickListener(new View.OnClickListener() {
            /**
             * 预约订单
             * @param v
             */
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), YuYueDingDangActivity.class);
                startActivity(intent);
            }
        });

        rl_yudian.setOnClickListener(new View.OnClickListener() {
            /**
             * 预点跟踪
             * @param v
             */
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), YuDianDingDanActivity.class);
                startActivity(intent);
            }
        });

        rl_zhuanrnag.setOnClickListener(new View.OnClickListener() {
            /**
             * 转让日志
             * @param v
             */
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ZhuanRangDingDanActivity.class);
                startActivity(intent);
            }
        });

        rl_tuikuan.setOnClickListener(new View.OnClickListener() {
            /**
             * 退款订单
             * @param v
             */
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), TuKuanActivity.class);
                startActivity(intent);
            }
        });

        // This row works like the others: it starts XianXiaDingDanActivity with no extras and
        // keeps no state.
        rl_xianxia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), XianXiaDingDanActivity.class);
                startActivity(intent);
            }
        });

    }




}
