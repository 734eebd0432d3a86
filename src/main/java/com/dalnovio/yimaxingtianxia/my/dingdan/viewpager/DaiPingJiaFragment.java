/*
 * Shows a paged list of finished orders that still need a review, fetched by POST with the user id
 * and token from shared preferences. Pull-to-refresh at the top reloads page 1. Dragging to the
 * bottom of the scroll view and then lifting the finger requests the next page. Each successful
 * response appends rows to the shared list, and page 1 clears it first. The adapter draws each
 * JSON row. Tapping a row opens the shop screen, and the row button opens the review screen for
 * that order.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.home.xiangqing.TuCaoActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiPingJiaFragment extends Fragment implements View.OnTouchListener {

    View view;

    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;
    private MyListView discover_news_list;

    /**
     * Set when a drag reaches the bottom and cleared by the next ACTION_UP, so each gesture asks
     * for at most one more page.
     */
    boolean isLoad = false;

    private int lastY;

    private LinearLayout ll_back;

    private RelativeLayout rl_tou;

    /**
     * Rows from every loaded page in arrival order; only a successful page 1 response empties it.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();

    /**
     * 1-based page sent to the server; raised before a load-more request and lowered again if that
     * request fails.
     */
    int page = 1;

    /**
     * Preferences file "lonin", read for userid and token on every request.
     */
    SharedPreferences read;

    private MyAdpater adpater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_keshiyong, container, false);

        // initView must run first because the request reads the preferences and its onStart uses
        // the swipe layout.
        initView();
        RequestDaiPingJia();
        inteData();
        initListener();

        return view;
    }


    private void initView() {

        read = getActivity().getSharedPreferences("lonin",getActivity().MODE_PRIVATE);

        rl_tou = (RelativeLayout) view.findViewById(R.id.rl_tou);
        discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
        discover_news_list = (MyListView) view.findViewById(R.id.discover_news_list);

        // The header row of the shared layout is hidden in this list.
        rl_tou.setVisibility(View.GONE);
    }

    private void inteData() {

        adpater = new MyAdpater();
        discover_news_list.setAdapter(adpater);

        discover_news_list.setFocusable(true);
        // The load-more footer stays hidden until onTouch finds the scroll view at its bottom.
        discover_load_container.setVisibility(View.GONE);
        discover_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itn = new Intent(getActivity(), ShopActivity_xin.class);
                try {
                    // The position indexes straight into the list; if "cid" is missing, the shop
                    // screen still opens, just without the extra.
                    itn.putExtra("crid",list.get(position).getString("cid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(itn);
            }
        });
    }


    private void initListener() {

        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only reloads when the scroll view is at its top; page goes back to 1
                // so the success handler replaces the list.
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    RequestDaiPingJia();
                }
            }
        });
        // Paging is driven by raw touches on the scroll view rather than by the list itself.
        discover_scroll_view.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    page++;
                    RequestDaiPingJia();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);
                // Bottom test: with content 2400 px tall and a 1600 px viewport, the bottom is at
                // scrollY 800. The lastY > 0 check skips content no taller than the viewport,
                // where the difference is 0 or negative.
                if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false lets the scroll view still handle the touch and scroll normally.
        return false;
    }


    /**
     * 根据时间值，输出为：年月日 时分秒
     */
    public static String getHMS(long timetemp) {

        // Formats epoch milliseconds in the default time zone; in a UTC zone, 0 gives "1970-01-01
        // 00:00:00".
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(timetemp);
        SimpleDateFormat fmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String temp = fmat.format(c.getTime());
        return temp;
    }




    public void RequestDaiPingJia() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // 传递参数
        params.put("userid", "" + read.getString("userid",""));
        params.put("token", "" + read.getString("token",""));
        params.put("page", "" + page);

        client.post(Network.DAIPINGJIA_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() { // 请求开始
                // The spinner shows for every request, including load-more, and is hidden again in
                // both success and failure.
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {

                try {
                    int code = response.getInt("code");
                    // Any other code leaves the list as it was, but the adapter is still notified
                    // and the indicators hidden below.
                    if (code == 200) {
                        // Page 1 replaces the list, and later pages append to it.
                        if (page == 1) {
                            list.clear();
                        }

                        JSONArray jsonarray = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            list.add(jsonarray.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSON error, so the spinner and footer never stay on.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) { // 请求失败
                System.out.println("post request onFailure...");
                // Undoes the page++ from onTouch so the next drag retries the same page; page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onFailure(error);
            }

            @Override
            public void onFinish() { // 请求结束
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first show and a return from the review screen, reloads from
        // page 1.
        page = 1;
        RequestDaiPingJia();
    }

    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the list directly, so notifyDataSetChanged is enough after any
            // change to it.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object or id is exposed; the click handler reads the list by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            MyViewHodler holder = null;
            // New rows are inflated once and their view lookups cached in a holder tag; recycled
            // rows reuse that holder.
            if (view == null) {
                holder = new MyViewHodler();
                view = View.inflate(getActivity(), R.layout.quanbudingdan_item, null);

                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);//名字
                holder.tv_wwenzi1 = (TextView) view.findViewById(R.id.tv_wwenzi1);//创建时间
                holder.tv_wwenzi2 = (TextView) view.findViewById(R.id.tv_wwenzi2);//时间
                holder.tv_wwenzi3 = (TextView) view.findViewById(R.id.tv_wwenzi3);//人数
                holder.tv_wwenzi4 = (TextView) view.findViewById(R.id.tv_wwenzi4);//金额
                holder.tv_wwenzi5 = (TextView) view.findViewById(R.id.tv_wwenzi5);//状态
                holder.tv_wwenzi6 = (TextView) view.findViewById(R.id.tv_wwenzi6);//桌位号
                holder.tv_wwenzi7 = (TextView) view.findViewById(R.id.tv_wwenzi7);//桌位号的号数

                holder.but1 = (Button) view.findViewById(R.id.but1);
                holder.but2 = (Button) view.findViewById(R.id.but2);//去评价

                holder.rl = (RelativeLayout) view.findViewById(R.id.rl);

                view.setTag(holder);
            } else {
                holder = (MyViewHodler) view.getTag();
            }

            // A missing key throws here, so the rest of the row keeps whatever a recycled view
            // showed before.
            try {

                final String saleprice = list.get(position).getString("saleprice");//金额
                final String addtime = list.get(position).getString("addtime");//时间
                final String starttime = list.get(position).getString("starttime");//创建时间
                // Read without being kept, so a row without "isorepast" also skips its binding.
                list.get(position).getString("isorepast");
                final String nums = list.get(position).getString("nums");//人数

                final String pname = list.get(position).getString("pname");//店名
                final String comadd = list.get(position).getString("comadd");

                final String zname = list.get(position).getString("zname");//桌位号的号数
                final String logo = list.get(position).getString("logo");
                final String orderid = list.get(position).getString("orderid");

                holder.tv_name.setText(pname+"("+comadd+")");//名字
                holder.tv_wwenzi1.setText(starttime+" 创建");//创建时间
                holder.tv_wwenzi2.setText("就餐时间： "+addtime);//时间
                holder.tv_wwenzi3.setText("就餐人数： "+nums+"人");//人数
                holder.tv_wwenzi4.setText("订单金额： "+saleprice+"元");//金额

                // Every row in this list gets the same finished status and a single review button;
                // but1 is hidden.
                holder.tv_wwenzi5.setText("已完成");//状态
                holder.but1.setVisibility(View.GONE);
                holder.but2.setText("去评价");

                holder.tv_wwenzi6.setText("桌位号");//桌位号
                holder.tv_wwenzi7.setText(zname);//桌位号的号数

                holder.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                holder.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));

                // Rebound on each getView, so a recycled button uses the current row's captured
                // logo, name and order id.
                holder.but2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent itn = new Intent(getActivity(), TuCaoActivity.class);
                        itn.putExtra("logo",logo);
                        itn.putExtra("name",pname+"("+comadd+")");
                        itn.putExtra("orderid",orderid);
                        startActivity(itn);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is inflated.
     */
    class MyViewHodler {
        public TextView tv_name;//名字
        public TextView tv_wwenzi1;//创建时间
        public TextView tv_wwenzi2;//时间
        public TextView tv_wwenzi3;//人数
        public TextView tv_wwenzi4;//金额
        public TextView tv_wwenzi5;//状态
        public TextView tv_wwenzi6;//桌位号
        public TextView tv_wwenzi7;//桌位号的号数

        public Button but1;
        public Button but2;//去评价

        public RelativeLayout rl;
    }
}
