/*
 * Loads a paged list of records for the stored user from Network.DUIHANJILU_IP and shows them in a
 * list inside a scroll view. Each POST sends the saved token, the user id and the current page. A
 * successful page-1 response replaces the rows; later pages are appended. Pulling down at the top
 * resets to page 1. Dragging to the bottom of the scroll view and then releasing asks for the next
 * page. A failed request rolls the page number back, and every finished request hides the progress
 * dialog, the refresh spinner and the load-more footer.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class DuiHuanJiLuActivity extends BaseActivity implements View.OnTouchListener {
    private ScrollView discover_scroll_view;
    private MyListView discover_news_list;
    private LinearLayout discover_load_container;
    /**
     * Page counter starting at 1, shared by refresh, load-more and the response handlers; each
     * request sends whatever value it holds when the request is built.
     */
    private int page = 1;
    private SwipeRefreshLayout discover_swipe_refresh;

    private TextView tv_name;
    private LinearLayout ll_back;
    private ProgressAlertDialog mProgress;
    SharedPreferences read;

    private int lastY;
    /**
     * Set while dragging once the bottom is reached, then cleared on the next finger release, so
     * one release loads at most one page.
     */
    boolean isLoad = false;
    /**
     * Rows from every page loaded so far; the adapter reads this list directly instead of keeping
     * its own copy.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    private MyAdpater adpater;
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_keshiyong;
    }

    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(DuiHuanJiLuActivity.this);
        // The token and userid stored in the "lonin" preferences file are sent with every request.
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);

        discover_news_list = (MyListView) findViewById(R.id.discover_news_list);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        tv_name.setText("兑换记录");
        // The first page is requested as soon as the views are bound, using the initial page value
        // of 1.
        ReuestJiFen();
    }

    @Override
    public void initListener() {
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh only reloads when the scroll view is at its very top; otherwise the
                // page and rows stay as they are.
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    ReuestJiFen();
                }
            }
        });
        // 监听滑动到底部以加载更多
        discover_scroll_view.setOnTouchListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void initData() {
        discover_news_list.setFocusable(false);
        // The load-more footer stays hidden until a drag reaches the bottom of the content.
        discover_load_container.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // isLoad is cleared before the page is advanced, so further releases do nothing
                // until another drag reaches the bottom.
                if (isLoad) {
                    isLoad = false;
                    page++;
                    ReuestJiFen();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);
                // The bottom is reached when the scroll offset equals content height minus
                // viewport height; for example, content 2000 px tall in an 800 px view is at the
                // bottom at offset 1200. The lastY > 0 check means content no taller than the view
                // never counts as at the bottom.
                if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {

                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the ScrollView still scrolls normally.
        return false;
    }

    /**
     * 兑换记录
     */
    public void ReuestJiFen() {
        AsyncHttpClient client = new AsyncHttpClient();//实例化对象
        RequestParams params = new RequestParams();
        params.put("token", read.getString("token", ""));
        params.put("userid", read.getString("userid", ""));
        params.put("page", page + "");
        client.post(Network.DUIHANJILU_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print("123" + response.toString());
                try {
                    // Only code 200 changes the rows; any other code leaves the list as it was.
                    if (response.getInt("code") == 200) {
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
                        // Page 1 replaces the rows. For example, ten rows shown and a page-2 reply
                        // with ten more gives twenty rows.
                        if (page == 1) {
                            list.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.getJSONObject(i));
                        }
                        // A new adapter is attached after each success; it reads the shared list,
                        // so it shows every row accumulated so far.
                        adpater = new MyAdpater();
                        discover_news_list.setAdapter(adpater);
                        adpater.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("post request onFailure...");
                // Stepping back after a failed load-more lets the next bottom release request the
                // same page again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the indicators are cleared either
                // way.
                mProgress.dismiss();
                // The refresh spinner and load-more footer are hidden once the request finishes.
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    class MyViewHodler {
        public ImageView beijing;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_num;
        public TextView tv_kouchu;
        public RelativeLayout ll_duihuan;
        public LinearLayout ll_noduihuan;
    }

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
            // Rows are recycled: a new row is inflated only when there is no view to reuse, and
            // its looked-up children are cached in the tag.
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View.inflate(DuiHuanJiLuActivity.this, R.layout.list_shop_item, null);

                viewhodler.ll_noduihuan = (LinearLayout) convertView.findViewById(R.id.ll_noduihuan);
                viewhodler.ll_duihuan = (RelativeLayout) convertView.findViewById(R.id.ll_duihuan);
                viewhodler.beijing = (ImageView) convertView.findViewById(R.id.beijing);
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewhodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewhodler.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewhodler.tv_kouchu = (TextView) convertView.findViewById(R.id.tv_kouchu);

                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            // Every row shows the ll_duihuan block and hides ll_noduihuan, whatever that view
            // showed before it was recycled.
            viewhodler.ll_duihuan.setVisibility(View.VISIBLE);
            viewhodler.ll_noduihuan.setVisibility(View.GONE);
            try {
                ImageLoader.getInstance().displayImage(list.get(position).getString("glogo"), viewhodler.beijing);
                viewhodler.tv_name.setText(list.get(position).getString("gname"));

                Calendar mCal = Calendar.getInstance();
                // addtime 为秒级时间戳
                mCal.setTimeInMillis(list.get(position).getLong("addtime") * 1000);
                SimpleDateFormat fmat = new SimpleDateFormat("yyyy.MM.dd");
                String time = fmat.format(mCal.getTime());
                viewhodler.tv_time.setText(time);

                // excount gets a multiplication-sign prefix; gprice gets a minus-sign prefix and a
                // fixed suffix.
                viewhodler.tv_num.setText("×" + list.get(position).getString("excount"));
                viewhodler.tv_kouchu.setText("－" + list.get(position).getString("gprice") + "积分");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
