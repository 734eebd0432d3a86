/*
 * Shows a paged list of offline orders fetched from a server, and opens an order's detail screen
 * when a row is tapped. initView binds the views and makes the first request. initListener wires
 * up the back button, pull-to-refresh, bottom-of-scroll loading and tap-to-retry on the empty
 * area. initData attaches the adapter and the row clicks. Every load goes through
 * RequestKeShiYong, which posts userid, token and the shared page counter and, on code 200,
 * appends the returned rows to list_keshiyong, the list the adapter reads.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity1;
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
 * 我的---线下订单界面
 */
public class XianXiaDingDanActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Set by a move event that reaches the bottom of the scroll view, and consumed by the next
     * finger lift, which then requests the following page.
     */
    boolean isLoad = false;

    /**
     * Next page number to request; 1 means the list is replaced instead of appended. For example,
     * after page 1 returns rows, page becomes 2, and the next bottom-scroll request sends page=2.
     */
    int page = 1;

    /**
     * Rows from every loaded page, in server order; the adapter, the row click handler and the
     * response handler all read this same list.
     */
    ArrayList<JSONObject> list_keshiyong = new ArrayList<JSONObject>();
    /**
     * Opened from the "lonin" preferences file to supply userid and token for each request.
     */
    SharedPreferences read;
    private MyAdpater adpater;
    private ScrollView discover_scroll_view;
    private MyListView listview;
    private LinearLayout discover_load_container;
    private SwipeRefreshLayout discover_swipe_refresh;
    private LinearLayout ll_kongbai;
    private LinearLayout ll_back;
    private TextView tv_name;
    /**
     * Scroll offset from the latest move event, compared with the scrollable range to detect the
     * bottom.
     */
    private int lastY;
    private ProgressAlertDialog mProgress;

    /**
     * 获取布局资源Id
     */
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_keshiyong;
    }

    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        // Must be assigned before RequestKeShiYong runs below, because that call reads userid and
        // token from it.
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        ll_kongbai = (LinearLayout) findViewById(R.id.ll_kongbai);
        listview = (MyListView) findViewById(R.id.discover_news_list);
        tv_name.setText("线下订单");
        //请求可使用订单
        RequestKeShiYong();
    }

    @Override
    public void initListener() {
        // 返回按钮
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XianXiaDingDanActivity.this.finish();
                // Runs right after finish so the exit uses these slide animations in place of the
                // default transition.
                XianXiaDingDanActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        //下拉刷新加载
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.
                OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh only restarts from page 1 when the scroll view is at its top;
                // otherwise no request is made.
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    RequestKeShiYong();
                }
            }
        });

        //滑动监听抬起监听
        discover_scroll_view.setOnTouchListener(this);

        //空白处点击刷新
        ll_kongbai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty area is shown after an empty first page or a non-200 code; tapping it
                // reloads from page 1.
                page = 1;
                RequestKeShiYong();
            }
        });

    }

    @Override
    public void initData() {
        adpater = new MyAdpater();
        listview.setAdapter(adpater);

        listview.setFocusable(false);

        // The load-more footer starts hidden; onTouch shows it at the bottom, and it is hidden
        // again when a request succeeds or fails.
        discover_load_container.setVisibility(View.GONE);

        //listitem的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(XianXiaDingDanActivity.this,
                        DingDangXiangQingActivity1.class);
                try {
                    // position indexes list_keshiyong directly, matching the adapter's getCount.
                    // If a key is missing, the exception is printed and the detail screen still
                    // starts with whichever extras were already set.
                    intent.putExtra("order_id", list_keshiyong.get(position).getString("orderid"));
                    intent.putExtra("cid", list_keshiyong.get(position).getString("cid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();
                // 当滚动到最底部时,显示加载更多
                View view = discover_scroll_view
                        .getChildAt(0);
                // The bottom is reached when the offset equals child height minus viewport height.
                // For example, a 2400px child in a 1600px viewport is at the bottom at offset 800.
                // lastY > 0 excludes content short enough not to scroll.
                if (lastY > 0 && lastY == (view.getHeight() - discover_scroll_view
                        .getHeight())) {
                    discover_load_container
                            .setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Loading waits for the lift, so one gesture fires at most one request however
                // many move events reach the bottom.
                if (isLoad) {
                    isLoad = false;
                    RequestKeShiYong();
                }
                break;
        }
        // Returning false leaves the event to the ScrollView so it keeps scrolling normally.
        return false;
    }

    // 获取线下订单数据
    public void RequestKeShiYong() {
        AsyncHttpClient client = new AsyncHttpClient();
        // 创建一个RequestParams,并填入参数
        RequestParams params = new RequestParams();
        // Missing preference keys are sent as empty strings.
        params.put("userid", read.getString("userid", "") + "");
        params.put("token", read.getString("token", "") + "");
        params.put("page", page + "");
        Log.i("asd", params.toString());
        client.post(Network.XIANXIADINGDAN_IP, params,
                new JsonHttpResponseHandler() {

                    // 开始执行前
                    @Override
                    public void onStart() {
                        mProgress.show("加载中...");
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    // 成功执行，获得响应的内容
                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            // If code is absent, getInt throws and the list is left untouched, but
                            // the indicators are still cleared after the catch.
                            int result = arg0.getInt("code");
                            arg0.getString("message");
                            if (result == 200) {
                                // The clear happens only when a successful page-1 response
                                // arrives, so the old rows stay visible while a refresh is
                                // running.
                                if (page == 1) {
                                    list_keshiyong.clear();
                                }
                                JSONArray JsonArray = arg0.getJSONObject("data").getJSONArray("list");
                                // page advances only when rows arrive. An empty later page leaves
                                // page and the shown rows unchanged, so the next bottom scroll
                                // asks for the same page again.
                                if (JsonArray.length() > 0) {
                                    ll_kongbai.setVisibility(View.GONE);
                                    discover_swipe_refresh.setVisibility(View.VISIBLE);
                                    page++;
                                    for (int i = 0; i < JsonArray.length(); i++) {
                                        list_keshiyong.add(JsonArray.getJSONObject(i));
                                    }
                                } else {
                                    if (page == 1) {
                                        ll_kongbai.setVisibility(View.VISIBLE);
                                        discover_swipe_refresh.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Any code other than 200 shows the empty area, even if rows from
                                // earlier pages are still in the list.
                                ll_kongbai.setVisibility(View.VISIBLE);
                                discover_swipe_refresh.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try, so the list redraws and both loading indicators are
                        // cleared even when parsing fails.
                        adpater.notifyDataSetChanged();
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        super.onSuccess(arg0);
                    }

                    // 失败，调用
                    @Override
                    public void onFailure(Throwable arg3) {
                        System.out.println("post request onFailure...");
                        // On failure the list and page stay as they were; only the spinner and the
                        // footer are reset.
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        super.onFailure(arg3);
                    }

                    // 请求结束
                    @Override
                    public void onFinish() {
                        // Dismisses the dialog shown in onStart; it is reached after both success
                        // and failure.
                        mProgress.dismiss();
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }


                });

    }

    //线下订单适配器
    class MyAdpater extends BaseAdapter {
        /**
         * The row count follows list_keshiyong, which is why every change to that list is followed
         * by notifyDataSetChanged.
         */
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
            // Each row view is inflated once and its seven TextViews are cached in a MyViewHodler
            // tag, so recycled views skip the findViewById lookups.
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View.inflate(XianXiaDingDanActivity.this, R.layout.item_list_keshiyong, null);
                //店名
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                //时间
                viewhodler.time = (TextView) convertView.findViewById(R.id.time);
                //价格
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                //点菜详情
                viewhodler.xiangqing = (TextView) convertView.findViewById(R.id.xiangqing);
                //订单编号
                viewhodler.dingdanhao = (TextView) convertView.findViewById(R.id.dingdanhao);
                //是否付款
                viewhodler.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
                //桌号
                viewhodler.tv_dingdan_zuoweihao = (TextView) convertView.findViewById(R.id.tv_dingdan_zuoweihao);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            try {
                if (!list_keshiyong.get(position).getString("pname").equals("") && !list_keshiyong.get(position).getString("comadd").equals("")) {
                    viewhodler.tv_name.setText(list_keshiyong.get(position).getString("pname") + "(" + list_keshiyong.get(position).getString("comadd") + ")");
                } else {
                    viewhodler.tv_name.setText(list_keshiyong.get(position).getString("pname") + "(" + list_keshiyong.get(position).getString("comadd") + ")");
                }
                // Server fields are shown as-is; a row missing any read key jumps to the catch,
                // leaving the later fields with whatever text the recycled view held.
                viewhodler.time.setText(list_keshiyong.get(position).getString("addtime") + "创建");
                // Android's getString returns the text "null" for a JSON null, and that case shows
                // 0 yuan. A price of 12.5 shows as 订单金额：12.5元.
                if ("null".equals(list_keshiyong.get(position).getString("price"))) {
                    viewhodler.price.setText("订单金额：0元");
                } else {
                    viewhodler.price.setText("订单金额：" + list_keshiyong.get(position).getString("price") + "元");
                }
                viewhodler.xiangqing.setText("点菜详情：已点");
                viewhodler.dingdanhao.setText(list_keshiyong.get(position).getString("orderid"));
                // Only "1" counts as paid; any other value, such as "0", shows 未付款. Both branches
                // set the label visible.
                if (list_keshiyong.get(position).getString("ispay").equals("1")) {
                    viewhodler.tv_pay.setVisibility(View.VISIBLE);
                    viewhodler.tv_pay.setText("已付款");
                } else {
                    viewhodler.tv_pay.setVisibility(View.VISIBLE);
                    viewhodler.tv_pay.setText("未付款");
                }
                viewhodler.tv_dingdan_zuoweihao.setVisibility(View.VISIBLE);
                viewhodler.tv_dingdan_zuoweihao.setText("桌位号：" + list_keshiyong.get(position).getString("zname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Stored as the row view's tag; its fields map one-to-one to the TextViews in the item layout.
     */
    class MyViewHodler {
        public TextView tv_name;
        public TextView time;
        public TextView price;
        public TextView xiangqing;
        public TextView dingdanhao;
        public TextView tv_pay;
        public TextView tv_dingdan_zuoweihao;

    }


}
