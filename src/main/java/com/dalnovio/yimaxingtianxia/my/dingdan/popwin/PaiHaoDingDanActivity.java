/*
 * Shows the user's queue-ticket orders as a paged list, loaded by POST to Network.DINGDAN_IP with
 * the user id and token kept in the "lonin" preferences. Three triggers lead to RequestNetDingDan:
 * pull-to-refresh, a tap on the empty-state layout, and a drag past the bottom of the scroll view.
 * That method shares the page counter and dingdanList with the adapter. A page-1 reply replaces
 * the rows and later pages append, and the counter moves on only when a page comes back non-empty.
 * Tapping a row opens the queue detail screen for usable tickets and the shop screen otherwise,
 * both keyed by the row's "cid".
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.QuHaoXiangQingActvity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排队取号订单页面
 *
 */
public class PaiHaoDingDanActivity extends BaseActivity implements View.OnTouchListener {
    private LinearLayout ll_back;
    private TextView tv_name;
    private MyAdpater adpater;
    private ProgressAlertDialog mProgress;
    /**
     * Holds the stored "userid" and "token" sent with every request.
     */
    SharedPreferences read;

    /**
     * 刷新界面
     */
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    /**
     * The list sits inside the ScrollView, so paging comes from the scroll view's touch events and
     * not from the list's own scrolling.
     */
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
     * Scroll offset taken on each ACTION_MOVE, used only for the bottom-of-content test in
     * onTouch.
     */
    private int lastY;
    /**
     * Empty-state layout, shown in place of the list when page 1 comes back with no rows; tapping
     * it reloads page 1.
     */
    private LinearLayout ll_kongbai;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_keshiyong;
    }

    //实例化控件
    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        listview = (MyListView) findViewById(R.id.discover_news_list);
        tv_name = (TextView) findViewById(R.id.tv_name);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        ll_kongbai= (LinearLayout) findViewById(R.id.ll_kongbai);
        // Loads the first page right away; page starts at 1, so the reply replaces dingdanList
        // rather than appending to it.
        RequestNetDingDan();
    }

    //设置监听器
    @Override
    public void initListener() {

        /*刷新事件*/
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when the scroll view is at its top; page is reset to 1 so the reply
                // replaces the rows instead of adding to them.
                if (discover_scroll_view.getScrollY() == 0) {
                    page=1;
                    RequestNetDingDan();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applied right after finish so that leaving the screen slides out to the right.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // An "isuse" of "1" is the ticket the adapter labels usable and opens the
                    // queue detail; any other value opens the shop screen with "huadong" set to
                    // "12". A missing field throws JSONException, which is only printed, so the
                    // tap then does nothing.
                    if (dingdanList.get(position).getString("isuse").equals("1")) {
                        Intent intent = new Intent(PaiHaoDingDanActivity.this, QuHaoXiangQingActvity.class);
                        intent.putExtra("crid", dingdanList.get(position).getString("cid"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PaiHaoDingDanActivity.this, ShopActivity.class);
                        intent.putExtra("crid", dingdanList.get(position).getString("cid"));
                        intent.putExtra("huadong", "12");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Retry from the empty state: starts again from page 1.
        ll_kongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                RequestNetDingDan();
            }
        });
    }

    /**
     * Rows from every loaded page in server order; the adapter reads it by position, and onSuccess
     * calls notifyDataSetChanged after each change.
     */
    ArrayList<JSONObject> dingdanList = new ArrayList<JSONObject>();

    @Override
    public void initData() {

        tv_name.setText("排队取号");
        // Keeps the list nested in the ScrollView from taking focus.
        listview.setFocusable(false);
        // 底部自动加载页面默认是隐藏的
        discover_load_container.setVisibility(View.GONE);

        adpater = new MyAdpater();
        listview.setAdapter(adpater);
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

        // ACTION_MOVE only arms loading when the bottom is reached, and the following ACTION_UP
        // sends the request, so one drag gives one request; returning false lets the ScrollView
        // still scroll with the same touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    RequestNetDingDan();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();

                //对listview嵌套在scrollview里面的，实现下拉加载更多
                View childView = discover_scroll_view.getChildAt(0);
                // The bottom is reached when the offset equals content height minus viewport
                // height; e.g. content 2400 px in a 1600 px view hits bottom at scrollY 800. lastY
                // > 0 rules out content that fits the viewport, where that difference is 0.
                if (lastY > 0 && lastY == (childView.getHeight() - discover_scroll_view.getHeight())) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        return false;
    }


    //网络请求排队取号订单
    public void RequestNetDingDan() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Missing preference values are sent as empty strings.
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        // The page counter is sent under the key "isuse".
        params.put("isuse", "" + page);
        client.post(Network.DINGDAN_IP, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // A loading dialog covers every request; onFinish dismisses it.
                mProgress.show("加载中...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    // Only code 200 touches the rows; any other code leaves them as they were,
                    // though the adapter is still refreshed and the indicators hidden below.
                    if (response.getInt("code") == 200) {
                        // Clearing only on page 1 is what makes refresh replace and paging append.
                        if (page == 1) {
                            dingdanList.clear();
                        }
                        JSONArray jb = response.getJSONObject("data").getJSONArray("list");
                        if (jb.length() > 0) {
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            // Advancing only on a non-empty page means an empty later page leaves
                            // page unchanged, so the next bottom drag asks for the same page
                            // again.
                            page++;
                            for (int i = 0; i < jb.length(); i++) {
                                dingdanList.add(jb.getJSONObject(i));
                            }
                        } else if (page == 1) {
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so even a JSONException still stops the spinner and
                // hides the footer.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                // Failure keeps the current rows and only tells the user to check the network.
                Toast.makeText(PaiHaoDingDanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog from onStart is
                // always dismissed.
                mProgress.dismiss();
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
            return dingdanList.size();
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
                convertView = View.inflate(PaiHaoDingDanActivity.this, R.layout.item_list_keshiyong, null);
                viewhodler.keshiyong = (LinearLayout) convertView.findViewById(R.id.keshiyong);
                viewhodler.paduiquhao = (LinearLayout) convertView.findViewById(R.id.paduiquhao);
                viewhodler.tv_name_paidui = (TextView) convertView.findViewById(R.id.tv_name_paidui);
                viewhodler.tv_name_time = (TextView) convertView.findViewById(R.id.tv_name_time);
                viewhodler.tv_name_num = (TextView) convertView.findViewById(R.id.tv_name_num);
                viewhodler.tv_name_dengdai = (TextView) convertView.findViewById(R.id.tv_name_dengdai);
                viewhodler.tv_dingdanzhuangtai = (TextView) convertView.findViewById(R.id.tv_dingdanzhuangtai);
                viewhodler.dingdan_is = (TextView) convertView.findViewById(R.id.dingdan_is);
                // The label's default colours are saved once per inflated row so they can be put
                // back when the view is recycled.
                viewhodler.dingdan_is_color = viewhodler.dingdan_is.getTextColors();
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            // The shared row layout has two sections; this list always hides the "keshiyong" one
            // and shows the queue one.
            viewhodler.keshiyong.setVisibility(View.GONE);
            viewhodler.paduiquhao.setVisibility(View.VISIBLE);
            try {
                viewhodler.tv_name_paidui.setText(dingdanList.get(position).getString("cname") + "(" + dingdanList.get(position).getString("comadd") + ")");
                viewhodler.tv_name_time.setText(dingdanList.get(position).getString("addtime") + "已取号");
                viewhodler.tv_name_num.setText("等待桌数：" + dingdanList.get(position).getString("num"));
                viewhodler.tv_name_dengdai.setText("预计等待时间：" + dingdanList.get(position).getString("time"));
                viewhodler.tv_dingdanzhuangtai.setText("订单状态：");
                // A recycled row may still carry the grey from a "已使用" row, so the default colour
                // is restored before the status is chosen.
                viewhodler.dingdan_is.setTextColor(viewhodler.dingdan_is_color);
                // "0" gives used in grey, "1" gives usable, and any other value gives expired.
                if (dingdanList.get(position).getString("isuse").equals("0")) {
                    viewhodler.dingdan_is.setText("已使用");
                    viewhodler.dingdan_is.setTextColor(getResources().getColor(R.color.divide_color));
                } else if(dingdanList.get(position).getString("isuse").equals("1")){
                    viewhodler.dingdan_is.setText("可使用");
                }else {
                    viewhodler.dingdan_is.setText("已过期");
                }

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
        /**
         * 可使用
         */
        //LinearLayout 整个条目
        public LinearLayout keshiyong;
        //餐厅名字
        public TextView tv_name_paidui;
        //使用状态
        public TextView dingdan_is;
        //使用状态默认颜色
        public ColorStateList dingdan_is_color;


        /**
         * 排队取号
         */
        //整个条目
        public LinearLayout paduiquhao;
        //时间
        public TextView tv_name_time;
        //等待桌数
        public TextView tv_name_num;
        //预计等待时间
        public TextView tv_name_dengdai;
        //订单状态
        public TextView tv_dingdanzhuangtai;
    }
}
