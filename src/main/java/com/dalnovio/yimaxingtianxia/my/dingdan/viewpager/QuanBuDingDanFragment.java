/*
 * Loads a signed-in user's refund orders from Network.TUIKUANDAN_IP one page at a time and shows
 * them in a list inside a ScrollView that also supports pull-to-refresh. The userid and token
 * saved in SharedPreferences go with every request. The shared page counter tracks where paging
 * stands, and list_keshiyong holds the rows the adapter draws. Pull-to-refresh resets page to 1,
 * while dragging to the bottom of the ScrollView and lifting the finger asks for the next page;
 * each reply is appended, or replaces the list when page is 1. Tapping a row opens its detail
 * screen, and each row's button opens the shop screen for its cid.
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
 * Acts as its own OnTouchListener on the ScrollView so it can watch drags for the load-more
 * gesture.
 */
public class QuanBuDingDanFragment extends Fragment implements View.OnTouchListener{
    View view;
    private MyListView listview;
    private MyAdpater adpater;
    /**
     * Set when a drag reaches the bottom of the ScrollView and cleared on the next finger lift,
     * which then fires the request; this flag links ACTION_MOVE to ACTION_UP.
     */
    boolean isLoad = false;
    private LinearLayout discover_load_container;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private int lastY;
    /**
     * Page number sent with the next request; it starts at 1 and advances only after a successful
     * reply brings a non-empty list.
     */
    int page = 1;
    /**
     * Rows from all pages loaded so far, in server order; the adapter and both click handlers
     * index it by list position.
     */
    ArrayList<JSONObject> list_keshiyong = new ArrayList<JSONObject>();
    private RelativeLayout rl_tou;
    private LinearLayout ll_back;
    private TextView tv_name;
    SharedPreferences read;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_keshiyong, container, false);
        // initView must run first because it looks up every view the next two calls use, and it
        // also sends the first request.
        initView();
        initData();
        initListener();
        return view;
    }

    public void initListener() {
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only sends a request while the ScrollView is at its top. It
                // reloads from page 1.
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    RequestYiWanCheng();
                }
            }
        });

        discover_scroll_view.setOnTouchListener(this);

    }

    public void initData() {
        adpater = new MyAdpater();
        listview.setAdapter(adpater);
        listview.setFocusable(false);//设置listveiw不抢占焦点
        // The loading footer stays hidden until a drag reaches the bottom.
        discover_load_container.setVisibility(View.GONE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
                try {

                    // Position i maps straight into list_keshiyong because the adapter draws rows
                    // in the same order; orderid is passed under the key order_id.
                    intent.putExtra("order_id",list_keshiyong.get(i).getString("orderid"));
                    intent.putExtra("cid",list_keshiyong.get(i).getString("cid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The detail screen is started even when a key was missing, in which case the
                // extra that failed and any after it are absent.
                startActivity(intent);

            }
        });
    }

    public void  initView(){
        // Reads the saved login data; this must happen before RequestYiWanCheng, called at the end
        // of this method, reads userid and token.
        read = getActivity().getSharedPreferences("lonin",getActivity().MODE_PRIVATE);
        listview = (MyListView) view.findViewById(R.id.discover_news_list);
        rl_tou=(RelativeLayout)view.findViewById(R.id.rl_tou);
        tv_name=(TextView) view.findViewById(R.id.tv_name);
        discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
        ll_back=(LinearLayout)view.findViewById(R.id.ll_back);
        tv_name.setText("退款订单");
        rl_tou.setVisibility(View.GONE);
        RequestYiWanCheng();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // At the bottom, the scroll offset equals child height minus viewport height, e.g.
                // 2000 px of content in an 800 px view bottoms out at 1200; lastY > 0 rules out
                // content that fits with no scrolling.
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);
                //如果把ScrollView中包含的视图大小（可见与不可见部分）与ScrollView本身的大小重合，
                //重合时滑动距离即本身大小的最大值
                if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
                    //显示出加载的进度条
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    // Only one request is sent per drag, on lift, because isLoad is cleared before
                    // the call.
                    RequestYiWanCheng();

                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the ScrollView, so normal scrolling continues.
        return false;
    }

    /**
     * Posts one page request for the current page; the handler updates list_keshiyong, page and
     * the adapter, and turns the spinner and footer off when the call ends.
     */
    public void RequestYiWanCheng(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Missing values fall back to an empty string rather than failing; page is sent as text.
        params.put("userid", read.getString("userid","") + "");
        params.put("token", read.getString("token","") + "");
        params.put("page", page + "");
        client.post(Network.TUIKUANDAN_IP, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");

                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // called when response HTTP status is "200 OK"
                System.out.print(response.toString());
                try {
                    // Only code 200 changes data. Example: page 1 returning 10 rows clears the
                    // list, adds 10 and sets page to 2; a later page 2 returning 0 rows adds
                    // nothing and leaves page at 2, so the next bottom drag asks for page 2 again.
                    if (response.getInt("code") == 200) {
                        if (page == 1) {
                            list_keshiyong.clear();
                        }
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            page++;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list_keshiyong.add(jsonArray.getJSONObject(i));
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is refreshed even when code is not 200 or parsing failed, redrawing
                // the unchanged list.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);


                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");

                super.onFailure(e);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                // onFinish runs after success or failure, so the spinner and footer are also
                // turned off when the request fails.
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);


                super.onFinish();
            }
        });
    }


    /**
     * Caches one row's child views so recycled rows skip the findViewById lookups.
     */
    class MyViewHodler {
        public TextView tv_name;
        public TextView tv_wwenzi1;
        public TextView tv_wwenzi2;
        public TextView tv_wwenzi3;
        public TextView tv_wwenzi4;
        public Button but1;
        public Button but2;
        public TextView tv_wwenzi5;
        public TextView tv_wwenzi6;
        public TextView tv_wwenzi7;
        RelativeLayout rl;
    }

    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return list_keshiyong.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are not looked up through getItem or getItemId; the click handlers read
            // list_keshiyong by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            MyViewHodler viewhodler;
            // A null convertView means a fresh row: inflate it and store its holder in the tag;
            // otherwise reuse the holder saved on the recycled view.
            if (view == null) {
                viewhodler = new MyViewHodler();
                view = View.inflate(getActivity(), R.layout.quanbudingdan_item, null);
                viewhodler.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewhodler.tv_wwenzi1 = (TextView) view.findViewById(R.id.tv_wwenzi1);
                viewhodler.tv_wwenzi2 = (TextView) view.findViewById(R.id.tv_wwenzi2);
                viewhodler.tv_wwenzi3 = (TextView) view.findViewById(R.id.tv_wwenzi3);
                viewhodler.tv_wwenzi4 = (TextView) view.findViewById(R.id.tv_wwenzi4);
                viewhodler.tv_wwenzi5 = (TextView)view. findViewById(R.id.tv_wwenzi5);
                viewhodler.tv_wwenzi6 = (TextView) view.findViewById(R.id.tv_wwenzi6);
                viewhodler.tv_wwenzi7 = (TextView) view.findViewById(R.id.tv_wwenzi7);
                viewhodler.but1 = (Button) view.findViewById(R.id.but1);
                viewhodler.but2 = (Button) view.findViewById(R.id.but2);
                viewhodler.rl = (RelativeLayout) view.findViewById(R.id.rl);
                view.setTag(viewhodler);

            } else {
                viewhodler = (MyViewHodler) view.getTag();

            }
            try {
                // Fields are set again on each bind because a recycled row still shows the
                // previous row's values; a JSONException from any missing key skips the rest of
                // this row's bindings.
                viewhodler.but1.setVisibility(View.GONE);
                viewhodler.tv_name.setText(list_keshiyong.get(i).getString("pname")+"("+list_keshiyong.get(i).getString("comadd")+")");
                viewhodler.tv_wwenzi1.setText(list_keshiyong.get(i).getString("starttime")+"创建");
                  // org.json's getString returns the text "null" for a JSON null, so a null amount
                  // shows as 0.
                  if("null".equals(list_keshiyong.get(i).getString("saleprice"))){
                      viewhodler.tv_wwenzi2.setText("订单金额：0"+"元");
                  }else{
                      viewhodler.tv_wwenzi2.setText("订单金额："+list_keshiyong.get(i).getString("saleprice")+"元");
                  }
                if("null".equals(list_keshiyong.get(i).getString("tuiprice"))){
                    viewhodler.tv_wwenzi3.setText("退款金额：0"+"元");
                }else{
                    viewhodler.tv_wwenzi3.setText("退款金额："+list_keshiyong.get(i).getString("tuiprice")+"元");
                }

                viewhodler.tv_wwenzi4.setText("订单号："+list_keshiyong.get(i).getString("orderid"));

                viewhodler.but2.setText("去看看");
                // i is final so the click listener opens the shop screen for this row's cid,
                // passed as crid with an empty huadong extra.
                viewhodler.but2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                            intent.putExtra("crid", list_keshiyong.get(i).getString("cid"));
                            intent.putExtra("huadong", "");
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Every row gets the same refunded status text in the light text colour.
                viewhodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                viewhodler.tv_wwenzi5.setText("已退款");
                viewhodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }


    }

}
