/*
 * Lists the user's used coupons, differing from the unused tab mainly in how responses are
 * handled. On page 1 the handler empties list and redraws before parsing, so old rows vanish even
 * if the reply then fails to parse. The placeholder appears only when the list array cannot be
 * read, and a code other than 200 shows the server message as a toast. onFinish, not onFailure,
 * stops the spinner and hides the footer.
 */
package com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Tab listing used coupons (request "type" 1). It uses the same layouts and paging as
 * WeiShiYongFragment; both the first load and the placeholder tap go through
 * RequestWeiShiYong().
 */
public class YiShiYongFragment extends Fragment implements View.OnTouchListener{

    private View view;
    private MyListView listview;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;//加载更多布局
    /**
     * Scroll offset read on each ACTION_MOVE and compared only inside onTouch.
     */
    private int lastY;
    private LinearLayout ll_kongbai;
    /**
     * Next page to fetch, starting at 1; it is incremented only after a reply with rows and reset
     * by a refresh or a placeholder tap.
     */
    int page=1;
    SharedPreferences read;

    /**
     * Set by a drag to the bottom and consumed by the next ACTION_UP.
     */
    boolean isLoad=false;
    private MyAdpater adpater;
    /**
     * Coupon rows shown by the adapter; page-1 replies clear it before parsing.
     */
    private ArrayList<JSONObject> list=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_weishiyong,container,false);
        read=getActivity().getSharedPreferences("lonin",getActivity().MODE_PRIVATE);
        // Started before the views are found; the handler's callbacks use the views that initView
        // assigns.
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
        listview = (MyListView) view.findViewById(R.id.listview);
        ll_kongbai = (LinearLayout) view.findViewById(R.id.ll_kongbai);
    }
    private void initData() {
        adpater = new MyAdpater();
        listview.setAdapter(adpater);
        listview.setFocusable(false);
        // The load-more footer starts hidden; onTouch shows it and onFinish hides it.
        discover_load_container.setVisibility(View.GONE);
    }
    private void initListener() {
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging only when the scroll view is at its top.
                if (discover_scroll_view.getScrollY()==0){
                    page=1;
                    RequestWeiShiYong();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);
        // Tapping the placeholder retries from page 1.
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
                    // Cleared first so one drag to the bottom triggers one request.
                    isLoad=false;
                    RequestWeiShiYong();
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
                    // Example: a 1500 px child in a 900 px scroll view is at its bottom at scrollY
                    // 600; lastY>0 excludes content that does not scroll.
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad=true;
                }
                break;
        }
        // Returning false leaves normal scrolling to the ScrollView.
        return false;
    }
    public void RequestWeiShiYong() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        param.put("userid", read.getString("userid", ""));//用户标识
        param.put("token", read.getString("token", ""));//令牌
        param.put("type", "1");//分类，1为已使用,0:未使用

        // The current page is captured as a string when the request is built.
        param.put("page", page + "");//页面
        client.post(Network.YOUHUIJUAN_IP, param, new JsonHttpResponseHandler() {
            // 请求开始
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                discover_swipe_refresh.setRefreshing(true);
                super.onStart();
            }

            // 响应成功时
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    // Read before the code check so the toast can show it; a response without
                    // message throws and skips all handling below.
                    String msg = response.getString("message");
                    if (code==200) {
                        // Clearing and notifying first means a page-1 reply removes old rows even
                        // when data or list turns out to be missing.
                        if (page==1){
                            list.clear();
                            adpater.notifyDataSetChanged();
                        }
                        // A missing data object throws to the outer catch, which leaves the
                        // placeholder as it was.
                        JSONObject jx=response.getJSONObject("data");
                        try {
                            JSONArray jsonarray = jx.getJSONArray("list");
                            // Hidden as soon as the list array parses, even when it is empty, so
                            // an empty first page shows a blank list instead of the placeholder.
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            if (jsonarray.length()>0){
                                // Trace: page 2 returns 10 rows, page becomes 3 for the next load;
                                // an empty reply leaves page at 2.
                                page++;
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    list.add(jsonobject);
                                }
                                adpater.notifyDataSetChanged();

                            }
                        }catch (Exception e){
                            // Only a missing or unreadable list array reaches here and swaps the
                            // list for the placeholder.
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }

                    } else {
                        // getActivity returns null once the fragment is detached, and the toast
                        // needs a context, so the message is skipped then.
                        if (getActivity()!=null) {
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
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
                // A failure only logs here; onFinish resets the spinner and footer.
                System.out.println("post request onFailure...");
                super.onFailure(e);
            }

            // 请求结束(不管成功或者失败，都会来到这里)
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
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
     * One row per entry in list; getView reads list by position, so getItem and getItemId are not
     * used for display.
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
            // A new row is inflated only when there is none to recycle, and its holder is kept in
            // the tag for later reuse.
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
                // term 50 renders as 满50元可用 (usable from 50 yuan); the start and end times are
                // joined with ---.
                viewhodler.money.setText(list.get(position).getString("price"));
                viewhodler.tiaojian.setText("满"+list.get(position).getString("term")+"元可用");
                viewhodler.xianzhi.setText("仅可用于"+list.get(position).getString("type"));
                viewhodler.shijian.setText(list.get(position).getString("starttime")+"---"+list.get(position).getString("endtime"));
            } catch (JSONException e) {
                // A missing key stops at that field; earlier fields keep their new text and later
                // ones keep the recycled view's old text.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
