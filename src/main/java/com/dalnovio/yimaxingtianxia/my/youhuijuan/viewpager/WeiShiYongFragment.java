/*
 * Shows the user's unused coupons (request type "0") as a paged list inside a pull-to-refresh
 * ScrollView. onCreateView starts the first request, then finds the views, installs the adapter
 * and attaches the listeners. RequestWeiShiYong posts the stored userid and token with the current
 * page, and its handler fills the shared list, advances page and redraws through MyAdpater. A page
 * is fetched on a pull-down at the top, on a tap on the empty placeholder (both reset page to 1),
 * or when the finger lifts after a drag reached the bottom of the scroll view. shuaxin sends page
 * 1 on its own and appends rows without touching page.
 */
package com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiShiYongFragment extends Fragment implements View.OnTouchListener {

    private View view;
    private MyListView listview;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;//加载更多布局
    /**
     * Scroll offset read on each ACTION_MOVE; it is only compared inside onTouch.
     */
    private int lastY;
    private LinearLayout ll_kongbai;
    /**
     * Next page to request, starting at 1; each non-empty response adds one, and a refresh or a
     * placeholder tap puts it back to 1.
     */
    int page=1;
    /**
     * Preferences holding the login userid and token; both are sent as an empty string when
     * absent.
     */
    SharedPreferences read;

    /**
     * Set when a drag reaches the bottom; the next ACTION_UP consumes it and starts one page
     * request.
     */
    boolean isLoad=false;
    private MyAdpater adpater;
    /**
     * Rows of the list, one JSON object per coupon as returned by the server; page-1 responses
     * clear it and later pages append to it.
     */
    private ArrayList<JSONObject> list=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_weishiyong,container,false);
        read=getActivity().getSharedPreferences("lonin",getActivity().MODE_PRIVATE);
        // The request starts before the views are looked up; its callbacks use
        // discover_swipe_refresh, ll_kongbai and the adapter, which the next three calls assign.
        RequestWeiShiYong();
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
        ll_kongbai = (LinearLayout) view.findViewById(R.id.ll_kongbai);
        listview = (MyListView) view.findViewById(R.id.listview);
    }
    private void initData() {
        adpater = new MyAdpater();
        listview.setAdapter(adpater);
        listview.setFocusable(false);
        // The load-more footer starts hidden; onTouch shows it and each response hides it again.
        discover_load_container.setVisibility(View.GONE);

    }
    private void initListener() {
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a refresh started with the scroll view at its top resets paging and reloads
                // page 1.
                if (discover_scroll_view.getScrollY()==0){
                    page=1;
                    RequestWeiShiYong();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);

        // The placeholder shown for an empty first page also acts as a retry that reloads page 1.
        ll_kongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                RequestWeiShiYong();
            }
        });
    }

    //滑动监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            //松开手指
            case MotionEvent.ACTION_UP:
                //加载更多
                if (isLoad){
                    // Cleared before the request so a second ACTION_UP cannot start another load
                    // without a new drag to the bottom.
                    isLoad=false;
                    RequestWeiShiYong();
                    Log.i("asd","123");
                }
                break;
            //滑动中
            case MotionEvent.ACTION_MOVE:
                //获取滚动的y轴
                lastY = discover_scroll_view.getScrollY();
                //高度
                View childView = discover_scroll_view.getChildAt(0);
                //判断lastY是否等于0是为了刚进入页面不显示加载更多
                //判断只有当view的高度=滚动条的高
                if (lastY>0&&lastY==(childView.getHeight()-discover_scroll_view.getHeight())){
                    // Example: a 2000 px child in an 800 px scroll view is at its end when scrollY
                    // is 1200; lastY>0 also excludes content that fits, where the difference is at
                    // most zero.
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad=true;
                }
                break;
        }
        // Returning false lets the ScrollView still handle every event and scroll normally; this
        // listener only watches.
        return false;
    }
    /**
     * Posts one page of unused coupons for the stored user to Network.YOUHUIJUAN_IP with a new
     * AsyncHttpClient per call; the handler uses page to decide whether rows replace or extend
     * list.
     */
    public void RequestWeiShiYong() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        param.put("userid", read.getString("userid", ""));//用户标识
        param.put("token", read.getString("token", ""));//令牌
        param.put("type", "0");//分类，1为已使用,0:未使用

        // page is read here, when the request is built, so a later change does not alter the page
        // sent.
        param.put("page", page + "");//页面
        client.post(Network.YOUHUIJUAN_IP, param, new JsonHttpResponseHandler() {
            // 请求开始
            @Override
            public void onStart() {
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }

            // 响应成功时
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    // The message value is not used, but a response without it throws and goes to
                    // the catch, so no rows are added.
                    response.getString("message");
                    // Any other code leaves list and the views as they were; only the spinner and
                    // footer are reset below.
                    if (code==200){
                        JSONObject jx=response.getJSONObject("data");
                        JSONArray jsonarray = jx.getJSONArray("list");
                        // page still holds the number that was requested, since it only increments
                        // after parsing.
                        if (page==1){
                            list.clear();
                        }
                        if (jsonarray.length()>0){
                            // Trace: page 1 returns 10 rows, page becomes 2 and the next load asks
                            // for page 2; an empty reply leaves page unchanged, so the same page
                            // is asked for again.
                            page++;
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                list.add(jsonobject);
                            }
                            adpater.notifyDataSetChanged();
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                        }else if (page==1){
                            // Only an empty first page shows the placeholder; an empty later page
                            // keeps the rows already loaded.
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parse outcome, including a JSONException, so the spinner and
                // footer stop even when nothing was added.
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            // 响应失败时
            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onFailure(e);
            }

            // 请求结束(不管成功或者失败，都会来到这里)
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * Requests page 1 without changing page or clearing list, so returned rows are added after
     * those already held; an empty or unreadable list array shows the placeholder.
     */
    public void shuaxin() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        param.put("userid", read.getString("userid", ""));//用户标识
        param.put("token", read.getString("token", ""));//令牌
        param.put("type", "0");//分类，1为已使用,0:未使用

        param.put("page", 1+"");//页面
        client.post(Network.YOUHUIJUAN_IP, param, new JsonHttpResponseHandler() {
            // 请求开始
            @Override
            public void onStart() {
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }

            // 响应成功时
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    response.getString("message");
                    if (code==200){
                        JSONObject jx=response.getJSONObject("data");
                        try {
                            JSONArray jsonarray = jx.getJSONArray("list");
                            if (jsonarray.length()>0){
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    list.add(jsonobject);
                                }
                                adpater.notifyDataSetChanged();

                            }else {
                                ll_kongbai.setVisibility(View.VISIBLE);
                                discover_swipe_refresh.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            // 响应失败时
            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");
                discover_swipe_refresh.setRefreshing(false);
                // Unlike RequestWeiShiYong, a failure here leaves the load-more footer as it is.
                super.onFailure(e);
            }

            // 请求结束(不管成功或者失败，都会来到这里)
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * Holds the four text views of one row so a recycled row skips the findViewById calls.
     */
    class MyViewHodler{
        public TextView money;
        public TextView tiaojian;
        public TextView xianzhi;
        public TextView shijian;


    }
    /**
     * Builds one row per entry in list; getView reads list by position directly, so getItem and
     * getItemId are not used for display.
     */
    class MyAdpater extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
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
            // A null convertView means there is no row to reuse, so a new one is inflated and its
            // holder stored as the tag; a recycled row gets its holder back from the tag.
            if (convertView == null){
                viewhodler=new MyViewHodler();
                convertView=View.inflate(getActivity(), R.layout.weishiyong_item,null);
                viewhodler.money= (TextView) convertView.findViewById(R.id.money);
                viewhodler.tiaojian= (TextView) convertView.findViewById(R.id.tiaojian);
                viewhodler.xianzhi= (TextView) convertView.findViewById(R.id.xianzhi);
                viewhodler.shijian= (TextView) convertView.findViewById(R.id.shijian);
                convertView.setTag(viewhodler);
            }else {
                viewhodler= (MyViewHodler) convertView.getTag();
            }
            try {
                // price, term, type, starttime and endtime are read as strings; for example, term
                // 100 shows 满100元可用 (usable from 100 yuan), and the two times are joined with ---.
                viewhodler.money.setText(list.get(position).getString("price"));
                viewhodler.tiaojian.setText("满"+list.get(position).getString("term")+"元可用");
                viewhodler.xianzhi.setText("仅可用于"+list.get(position).getString("type"));
                viewhodler.shijian.setText(list.get(position).getString("starttime")+"---"+list.get(position).getString("endtime"));
            } catch (JSONException e) {
                // A missing key stops at that field; fields set before it keep their new text, and
                // the rest keep what the recycled view already showed.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
