/*
 * Shows nearby listings for the city and area saved in the "home" preferences. RequestFuJin posts
 * both values to Network.FUJIN_IP, and a code-200 reply refills two lists from its data object.
 * list backs the PeripheryAdpater rows, which open HotStoreActivity on tap, while wenzilunbo turns
 * list_fujin into rotating ViewFlipper pages. The same request runs on creation and on each
 * pull-to-refresh, and its callbacks drive the swipe spinner.
 */
package com.dalnovio.yimaxingtianxia.periphery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.hotstore.HotStoreActivity;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.periphery.adpater.PeripheryAdpater;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.zhuangtailan.StatusBarUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeripheryFragment extends Fragment {
    private View view;
    private MyListView listview;
    private PeripheryAdpater adpater;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private ViewFlipper vf;
    private RelativeLayout rl_fujin;
    int color = Color.parseColor("#61B1BC");
    private ImageView shousuo;
    SharedPreferences read1;
    /**
     * Row data for the list view; the adapter holds this same instance, so clearing and refilling
     * it, then calling notifyDataSetChanged, updates the rows.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Entries for the flipper pages, each read for its "Name" and "count" keys.
     */
    ArrayList<JSONObject> list_fujin = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_periphery, container, false);
        StatusBarUtil.setColor(getActivity(), color, 10);
        // Read before RequestFuJin, which takes the city and area from these preferences; the
        // request callbacks also use the views and adapter that initView and initData set up right
        // after.
        read1 = getActivity().getSharedPreferences("home", getActivity().MODE_PRIVATE);
        RequestFuJin();
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        vf = (ViewFlipper) view.findViewById(R.id.vf);
        rl_fujin = (RelativeLayout) view.findViewById(R.id.rl_fujin);
        listview = (MyListView) view.findViewById(R.id.listview);
        discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
        shousuo = (ImageView) view.findViewById(R.id.shousuo);
        if (discover_scroll_view != null) {
            discover_scroll_view.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (discover_swipe_refresh != null) {
                                // Pull-to-refresh is allowed only while the scroll view is at its
                                // top, so a downward drag in mid-page scrolls instead of starting
                                // a refresh.
                                discover_swipe_refresh
                                        .setEnabled(discover_scroll_view.getScrollY() == 0);
                            }
                        }
                    });
        }
        // Keeps the list from taking focus so the enclosing scroll view is not pulled down to it,
        // then returns the view to the top.
        listview.setFocusable(false);
        discover_scroll_view.smoothScrollTo(0, 0);
    }

    public void wenzilunbo(){
        // The request callback can arrive after the fragment is detached, and without an activity
        // there is no context for inflating pages or loading animations.
        if (getActivity() == null) {
            return;
        }
        // Pages are rebuilt from scratch on every reply, so repeated refreshes do not stack
        // duplicate pages.
        vf.removeAllViews();
        for (int i = 0; i < list_fujin.size(); i++) {
            View view = View.inflate(getActivity(), R.layout.item_periphery,null);
            TextView fujin = (TextView) view.findViewById(R.id.fujin);
            TextView num = (TextView) view.findViewById(R.id.num);
            TextView view1 = (TextView) view.findViewById(R.id.juli);
            try {
                fujin.setText(list_fujin.get(i).getString("Name"));
                // count is read as a string, so {"Name":"A","count":12} shows A and 12家餐厅. A
                // missing key throws and leaves that page's remaining text unset, but the page is
                // still added.
                num.setText(list_fujin.get(i).getString("count")+"家餐厅");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            vf.addView(view);
            vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_up_out));
            vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_up_in));
        }
             // 设置翻页的时间间隔
            vf.setFlipInterval(3000);
                // 开始播放
            vf.setAutoStart(true);
            vf.startFlipping();
    }

    private void initData() {
        adpater = new PeripheryAdpater(getActivity(),list);
        listview.setAdapter(adpater);
    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HotStoreActivity.class);
                try {
                    // A row without "name" throws before biaoji is set, yet the activity still
                    // opens with neither extra.
                    intent.putExtra("name",list.get(position).getString("name"));
                    intent.putExtra("biaoji",2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestFuJin();
            }
        });

        shousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SeachActivty.class);
                // The search screen gets the same city and area that the request sends.
                intent.putExtra("chengshi",read1.getString("cityname", ""));
                intent.putExtra("quyu",read1.getString("diqu", ""));
                startActivity(intent);
            }
        });

    }

    public void RequestFuJin(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Both parameters fall back to empty strings when the preferences lack them.
        params.put("city", read1.getString("cityname", ""));
        params.put("area", read1.getString("diqu", ""));
        client.post(Network.FUJIN_IP,params,
                new JsonHttpResponseHandler() {
                    //请求开始的时候调用
                    @Override
                    public void onStart() {
                        // The spinner is shown for the initial load as well as for pulls.
                        discover_swipe_refresh.setRefreshing(true);
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.print(response.toString());
                        try {
                            // Only a code of 200 replaces the data; any other code keeps the
                            // previous lists, though the flipper below is still rebuilt from them.
                            if (response.getInt("code") == 200) {
                                list.clear();
                                list_fujin.clear();
                                // Both arrays are fetched before anything is added, so a missing
                                // data object or array throws with both lists already cleared, and
                                // the catch then shows the emptied rows.
                                JSONObject jsonopbject = response.getJSONObject("data");
                                JSONArray jsonArray = jsonopbject.getJSONArray("nerbytypelist");
                                JSONArray jsonArray1 = jsonopbject.getJSONArray("shoparealist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.getJSONObject(i));
                                }
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    list_fujin.add(jsonArray1.getJSONObject(i));
                                }
                                adpater.notifyDataSetChanged();
                            }
                            // The spinner stays up for one more second after a reply, through a
                            // Handler bound to this thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    discover_swipe_refresh.setRefreshing(false);
                                }
                            }, 1000);
                            wenzilunbo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error the spinner stops at once, and the list view
                            // re-reads whatever list now holds.
                            adpater.notifyDataSetChanged();
                            discover_swipe_refresh.setRefreshing(false);
                        }
                        super.onSuccess(response);
                    }

                    //请求失败后调用
                    @Override
                    public void onFailure(Throwable error) {
                        // A failed request only hides the spinner; both lists and the flipper keep
                        // their previous content.
                        discover_swipe_refresh.setRefreshing(false);
                        System.out.println("post request onFailure...");
                        super.onFailure(error);
                    }

                    //请求结束的时候调用
                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }
                });
    }
}
