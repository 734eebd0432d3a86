/*
 * Shows the user's refund orders as a paged list, loaded by POST to Network.TUIKUANDAN_IP with the
 * stored user id, token and a page number. Pull-to-refresh at the top resets to page 1. Dragging
 * to the bottom of the scroll view and lifting asks for the next page. The counter advances only
 * on a non-empty reply. Tapping a row opens DingDangXiangQingActivity with the row's "orderid" and
 * "cid". This screen has no empty-state layout and no loading dialog, and a failed request only
 * hides the indicators without a message.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款订单页面
 *
 */
public class TuKuanActivity extends BaseActivity implements View.OnTouchListener {
    private LinearLayout ll_back;
    private TextView tv_name;
    private MyAdpater adpater;
    SharedPreferences read;

    /**
     * 刷新界面
     */
    private SwipeRefreshLayout discover_swipe_refresh;
    /**
     * The list is nested in this ScrollView, so paging is driven by its touch events.
     */
    private ScrollView discover_scroll_view;
    private MyListView listview;
    /**
     * 滑动到低自动加载多这一页的容器
     */
    private LinearLayout discover_load_container;

    /**
     * 用于判断滚动
     */
    boolean isLoad = false;

    //加载的是第几页
    int page = 1;

    /**
     * Scroll offset taken on each ACTION_MOVE, used only for the bottom-of-content test.
     */
    private int lastY;
    private RelativeLayout rl_tou;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_keshiyong;
    }

    //实例化
    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        listview = (MyListView) findViewById(R.id.discover_news_list);
        rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
        tv_name = (TextView) findViewById(R.id.tv_name);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_name.setText("退款订单");
        // Loads the first page right away; page is still 1, so the reply replaces the rows.
        RequestYiWanCheng();
    }

    //设置监听器
    @Override
    public void initListener() {
        /*刷新事件*/
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only at the top of the scroll view, resetting page so the reply replaces
                // the rows.
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    RequestYiWanCheng();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

    }

    /**
     * Refund rows from every loaded page in server order, read by the adapter by position.
     */
    ArrayList<JSONObject> list_keshiyong = new ArrayList<JSONObject>();

    @Override
    public void initData() {

        adpater = new MyAdpater();
        listview.setAdapter(adpater);
        // Keeps the nested list from taking focus inside the ScrollView.
        listview.setFocusable(false);
        discover_load_container.setVisibility(View.GONE);
        // Both extras are read inside one try: if "orderid" is missing, neither extra is set; if
        // only "cid" is missing, just "order_id" is set. The detail screen is started either way.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(TuKuanActivity.this, DingDangXiangQingActivity.class);
                try {
                    in.putExtra("order_id", list_keshiyong.get(position).getString("orderid"));
                    in.putExtra("cid", list_keshiyong.get(position).getString("cid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(in);
            }
        });
    }

    /**
     * 滑动监听事件
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same gesture rule as the queue screen: ACTION_MOVE arms loading at the bottom, and
        // ACTION_UP sends one request. Returning false leaves scrolling to the ScrollView.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    RequestYiWanCheng();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.lastY = this.discover_scroll_view.getScrollY();
                //滑动到底部时显示加载更多
                View childView = discover_scroll_view.getChildAt(0);
                // Bottom test: offset equals content height minus viewport height, e.g. 3000 px
                // content in a 1800 px view at scrollY 1200. lastY > 0 ignores content that fits
                // the viewport.
                if (lastY > 0 && lastY == (childView.getHeight() - discover_scroll_view.getHeight())) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        return false;
    }

    //网络请求退款订单
    public void RequestYiWanCheng() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", "" + read.getString("userid", ""));
        params.put("token", "" + read.getString("token", ""));
        // Unlike the queue screen, the counter goes out under the key "page".
        params.put("page", "" + page);
        client.post(Network.TUIKUANDAN_IP, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // This page uses the swipe spinner as its loading indicator. onSuccess and
                // onFailure turn it off.
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    // Only code 200 changes the rows; other codes fall through to the adapter
                    // refresh and indicator reset.
                    if (response.getInt("code") == 200) {
                        // Clearing only for page 1 makes refresh replace while later pages append.
                        if (page == 1) {
                            list_keshiyong.clear();

                        }
                        JSONArray jb = response.getJSONObject("data").getJSONArray("list");
                        if (jb.length() > 0) {
                            // Advancing only on a non-empty page makes an empty reply ask for the
                            // same page on the next bottom drag.
                            page++;
                            for (int i = 0; i < jb.length(); i++) {
                                list_keshiyong.add(jb.getJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so a malformed reply still stops the spinner and hides the
                // footer.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                // Failure keeps the current rows and shows no message; it only turns the
                // indicators off.
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }


    /**
     * listView 适配器
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return list_keshiyong.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHodler viewhodler;
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                // Refund rows reuse item_list_keshiyong but bind their own set of view ids.
                convertView = View.inflate(TuKuanActivity.this, R.layout.item_list_keshiyong, null);
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewhodler.time = (TextView) convertView.findViewById(R.id.time);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                viewhodler.xiangqing = (TextView) convertView.findViewById(R.id.xiangqing);
                viewhodler.dingdanhao = (TextView) convertView.findViewById(R.id.dingdanhao);
                viewhodler.tv_jainjiew = (TextView) convertView.findViewById(R.id.tv_jainjiew);
                viewhodler.tv_dingdan = (TextView) convertView.findViewById(R.id.tv_dingdan);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            try {
                // The title joins "pname" with "comadd" in brackets.
                viewhodler.tv_name.setText(list_keshiyong.get(position).getString("pname") + "(" + list_keshiyong.get(position).getString("comadd") + ")");
                viewhodler.time.setText(list_keshiyong.get(position).getString("starttime") + "申请");
                // Both amount lines test only "price": when it reads back as the string "null"
                // (how org.json's getString returns a JSON null), both show 0. Otherwise the order
                // amount comes from "saleprice" and the refund from "tuiprice".
                if ("null".equals(list_keshiyong.get(position).getString("price"))) {
                    viewhodler.price.setText("订单金额：" + "0" + "元");
                } else {
                    viewhodler.price.setText("订单金额：" + list_keshiyong.get(position).getString("saleprice") + "元");
                }
                if ("null".equals(list_keshiyong.get(position).getString("price"))) {
                    viewhodler.xiangqing.setText("退款金额：" + "0" + "元");
                } else {
                    viewhodler.xiangqing.setText("退款金额：" + list_keshiyong.get(position).getString("tuiprice") + "元");
                }
                viewhodler.tv_dingdan.setText("订单号：");
                viewhodler.dingdanhao.setText(list_keshiyong.get(position).getString("orderid"));
                // INVISIBLE hides the label but keeps its space in the row.
                viewhodler.tv_jainjiew.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * ViewHodler
     */
    class MyViewHodler {
        //名字
        public TextView tv_name;
        //时间
        public TextView time;
        //订单金额
        public TextView price;
        //退款金额
        public TextView xiangqing;
        //订单号
        public TextView dingdanhao;
        //订单号标签
        public TextView tv_dingdan;
        /**
         * Looked up only so that each row can hide it.
         */
        public TextView tv_jainjiew;
    }
}
