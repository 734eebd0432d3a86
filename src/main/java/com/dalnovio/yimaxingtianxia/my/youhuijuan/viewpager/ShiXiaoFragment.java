/*
 * Lists the user's coupons of request type "2" in a scrollable list, with pull-to-refresh and
 * paged loading. onCreateView reads the saved login values, sends the first request, and then
 * wires up the views, adapter and listeners. Each request posts userid, token, type and the
 * current page. A successful reply replaces the list when page is 1 and appends to it otherwise,
 * and page advances only when items come back. A refresh or a tap on the empty placeholder
 * restarts from page 1, while a drag that ends at the bottom of the scroll view asks for the next
 * page.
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

public class ShiXiaoFragment extends Fragment implements View.OnTouchListener{
    private View view;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;
    /**
     * The next page to request; it is reset to 1 for a fresh load and raised after each non-empty
     * reply.
     */
    int page = 1;
    /**
     * Set when a drag reaches the bottom, and consumed when the finger is lifted.
     */
    boolean isLoad = false;
    private MyAdpater adpater;
    private MyListView listview;
    /**
     * Backs the adapter, with each element holding one coupon object from a reply.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private int lastY;
    SharedPreferences read;
    private LinearLayout ll_kongbai;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weishiyong, container, false);
        // Must be read before the request below, which takes userid and token from it.
        read = getActivity().getSharedPreferences("lonin", getActivity().MODE_PRIVATE);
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
        // The load-more footer stays hidden until a drag reaches the bottom.
        discover_load_container.setVisibility(View.GONE);
    }

    private void initListener() {
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                // Reloads only when the scroll view is at its top; otherwise the refresh gesture
                // sends no request.
                if (discover_scroll_view.getScrollY() == 0) {//当滑动到顶部时才可下拉刷新
                    page = 1;
                    RequestWeiShiYong();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);
        ll_kongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                RequestWeiShiYong();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE://滑动
                lastY = discover_scroll_view.getScrollY();
                View view = (View) discover_scroll_view.getChildAt(0);
                // The bottom is reached when scrollY equals the child's height minus the view's
                // height; for example, a 1500-pixel child in an 800-pixel view is at the bottom at
                // scrollY 700. lastY > 0 excludes content that fits without scrolling.
                if (lastY > 0 && (lastY == view.getHeight() - discover_scroll_view.getHeight())) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP://离开
                if (isLoad) {
                    isLoad = false;
                    // Sends page as it stands, which the last non-empty reply has already advanced
                    // to the next page.
                    RequestWeiShiYong();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return false;
    }

    public void RequestWeiShiYong() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", "" + read.getString("userid", ""));
        params.put("token", "" + read.getString("token", ""));
        params.put("type", "2");
        params.put("page",""+page);

        client.post(Network.YOUHUIJUAN_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The spinner stays on for the whole request; both onSuccess and onFinish turn it
                // off again.
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 200) {
                        // A first-page reply replaces the list instead of appending to it.
                        if(page == 1){
                            list.clear();
                            adpater.notifyDataSetChanged();
                        }
                        // A missing data object throws to the outer catch, which only logs it and
                        // leaves the placeholder and list visibility unchanged.
                        JSONObject jsonObject = response.getJSONObject("data");
                        try{
                            JSONArray jsonarray = jsonObject.getJSONArray("list");
                            // Reaching this point means the reply held a list array, even an empty
                            // one, so the list is shown and the placeholder hidden.
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            // An empty page leaves page unchanged, so the next scroll to the
                            // bottom asks for the same page again.
                            if (jsonarray.length() > 0) {
                                page ++;
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    list.add(jsonobject);
                                }
                                adpater.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            // Any failure reading the array or its items shows the placeholder,
                            // and tapping it retries from page 1.
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure is only logged; onFinish, which the library runs after success or
                // failure, stops the spinner and hides the footer.
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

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
     * Holds one row's text views and is stored as the row's tag, so recycled rows skip the view
     * lookups.
     */
    class MyViewHodler {//item
        public TextView money;
        public TextView tiaojian;
        public TextView xianzhi;
        public TextView shijian;
    }

    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads list directly by position.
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
                convertView = View.inflate(getActivity(), R.layout.weishiyong_item, null);
                viewhodler.money = (TextView) convertView.findViewById(R.id.money);
                viewhodler.tiaojian = (TextView) convertView.findViewById(R.id.tiaojian);
                viewhodler.xianzhi = (TextView) convertView.findViewById(R.id.xianzhi);
                viewhodler.shijian = (TextView) convertView.findViewById(R.id.shijian);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            try {
                viewhodler.money.setText(list.get(position).getString("price"));
                // Builds the minimum-spend line from term; for example, term 100 gives "满100元可用".
                viewhodler.tiaojian.setText("满" +list.get(position).getString("term") + "元可用");
                viewhodler.xianzhi.setText("仅可用于" + list.get(position).getString("type"));
                // Shows the validity range as starttime, then "---", then endtime.
                viewhodler.shijian.setText(list.get(position).getString("starttime") + "---" + list.get(position).getString("endtime"));
            } catch (JSONException e) {
                // A missing key is only logged, and the fields after it in that row are not set.
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
