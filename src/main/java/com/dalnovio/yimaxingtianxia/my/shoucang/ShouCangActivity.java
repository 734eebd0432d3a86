/*
 * Shows the signed-in user's saved places as a paged list inside a pull-to-refresh scroll view,
 * and lets each row be swiped open to remove it. RequestShouCang posts the user id, token, stored
 * coordinates and the shared page counter, then fills the shared list of JSON rows: page 1
 * replaces the list, later pages append to it, and the counter advances only when a page returns
 * rows. Dragging the scroll view to its bottom and releasing loads the next page, while
 * pull-to-refresh and taps on the empty placeholder reload from page 1. A row's delete button
 * calls RequestQuXiao, which reloads page 1 when the server answers with code 200. Tapping a row
 * opens ShopActivity for that item.
 */
package com.dalnovio.yimaxingtianxia.my.shoucang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏界面
 *
 */
public class ShouCangActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Shown when the list request starts and dismissed in onFinish, so it covers both success and
     * failure.
     */
    private ProgressAlertDialog mProgress;
    /**
     * read1 ("home") supplies the jingdu/weidu values sent as lng/lat, and read ("lonin") supplies
     * userid and token; any missing key is sent as an empty string.
     */
    SharedPreferences read1, read;
    /**
     * Set during ACTION_MOVE once the scroll view reaches its bottom and cleared on ACTION_UP, so
     * each drag-and-release gesture triggers at most one next-page request.
     */
    boolean isLoad = false;
    /**
     * Next page to request. It is reset to 1 on refresh, on a placeholder tap and after a
     * successful delete, and it is incremented only after a page that contains rows.
     */
    int page = 1;
    private MyListView shoucang_list;
    private LinearLayout ll_back;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;
    /* 垂直滚动的高度 */
    private int lastY;
    // 数据适配器
    private MyAdpater adpater;
    /**
     * Rows are kept as raw JSON objects, and their fields are read by key at bind time; the delete
     * and item-click handlers index into this same list by position.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    // 控件在横坐标的位置
    int x_down = 0;
    int x_up = 0;
    private LinearLayout ll_kongbai;

    /**
     * 每个ListView Item 的处理
     */

    class MyViewHodler {
        /**
         * Holds the view references of one inflated row, stored with setTag so that recycled rows
         * skip the findViewById lookups.
         */
        public MLImageView mentou_image;
        public TextView tv_name;
        public TextView leixing;
        public TextView price;
        public TextView juli;
        public RatingBar ratingBar;
        public TextView dengdai;
        public TextView qichenum;
        public SwipeListLayout sll_main;
        public TextView miaoshu;
        public RelativeLayout rl_dengdai, rl_tingchewei;
        TextView tv_delete;
    }

    /**
     * Only getCount and getView carry data; item clicks read the row straight from list by
     * position instead of going through getItem.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyViewHodler hodler;
            // A null convertView means a new row must be inflated and its holder built; otherwise
            // the holder is taken back from the recycled view's tag.
            if (convertView == null) {
                hodler = new MyViewHodler();
                convertView = View.inflate(ShouCangActivity.this, R.layout.slip_list_item, null);
                hodler.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
                hodler.mentou_image = (MLImageView) convertView.findViewById(R.id.mentou_image);
                hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                hodler.juli = (TextView) convertView.findViewById(R.id.juli);
                hodler.price = (TextView) convertView.findViewById(R.id.price);
                hodler.leixing = (TextView) convertView.findViewById(R.id.leixing);
                hodler.dengdai = (TextView) convertView.findViewById(R.id.dengdai);
                hodler.qichenum = (TextView) convertView.findViewById(R.id.qichenum);
                hodler.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                hodler.rl_dengdai = (RelativeLayout) convertView.findViewById(R.id.rl_dengdai);
                hodler.rl_tingchewei = (RelativeLayout) convertView.findViewById(R.id.rl_tingchewei);
                hodler.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                hodler.miaoshu = (TextView) convertView.findViewById(R.id.miaoshu);
                convertView.setTag(hodler);
            } else {
                hodler = (MyViewHodler) convertView.getTag();
            }
            // The listener is replaced on every bind so that it refers to this row's own swipe
            // layout, which is what the open-row set tracks.
            hodler.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(hodler.sll_main));
            // 给控件设置参数
            try {
                // A missing key throws JSONException, which is caught below. Views set before that
                // key keep their new values, while later views keep whatever a recycled row showed
                // before.
                String image = list.get(position).getString("logo");
                ImageLoader.getInstance().displayImage(image, hodler.mentou_image);
                hodler.tv_name.setText(list.get(position).getString("pname"));
                // Distance arrives in metres and is shown in kilometres with at most one decimal,
                // for example 1234 becomes "1.2km" and 2000 becomes "2km", since the "#" pattern
                // drops a trailing zero.
                DecimalFormat df = new DecimalFormat("#.#");
                hodler.juli.setText(df.format((list.get(position).getDouble("distance") / 1000)) + "km");
                // Produces text such as "￥ 45元/人" when per is "45".
                hodler.price.setText("￥" + " " + list.get(position).getString("per") + "元/人");
                hodler.ratingBar.setRating((float) list.get(position).getDouble("score"));
                hodler.leixing.setText(list.get(position).getString("dingingtype"));
                final int dengnum = list.get(position).getInt("listnum");
                final int carnum = list.get(position).getInt("carnum");
                // Either branch shows the count as its decimal string, so a value of 0 displays as
                // "0".
                if (dengnum == 0) {
                    hodler.dengdai.setText(dengnum + "");
                } else {
                    hodler.dengdai.setText(dengnum + "");
                }

                if (carnum == 0) {
                    hodler.qichenum.setText(carnum + "");
                } else {
                    hodler.qichenum.setText(carnum + "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Deleting closes the row with animation, sends the cancel request for the row's id,
            // and removes the row locally right away without waiting for the server.
            hodler.tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    hodler.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                    try {
                        RequestQuXiao(list.get(position).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // position is the value captured when this row was bound, so removal relies on
                    // the list not having shifted since that bind.
                    list.remove(position);
                    adpater.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    @Override
    public int getLayoutResID() {
        return R.layout.activity_shoucang;
    }

    /**
     * Both preference stores must be opened before RequestShouCang reads them. Because the request
     * is asynchronous and its success handler calls adpater.notifyDataSetChanged, adpater has to
     * be assigned in initData before the response is delivered.
     */
    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        read1 = getSharedPreferences("home", Context.MODE_PRIVATE);
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        shoucang_list = (MyListView) findViewById(R.id.shoucang_list);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);

        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        ll_kongbai = (LinearLayout) findViewById(R.id.ll_kongbai);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        RequestShouCang();
    }

    @Override
    public void initListener() {
        // The empty placeholder doubles as a retry button and reloads from the first page.
        ll_kongbai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page = 1;
                RequestShouCang();

            }
        });

        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh only reloads when the scroll view is at its very top (scrollY 0).
                if (discover_scroll_view.getScrollY() == 0) {
                    page = 1;
                    RequestShouCang();
                }
            }
        });
        discover_scroll_view.setOnTouchListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);

            }
        });
        // As soon as the user starts dragging the list, every row tracked as swiped open is closed
        // and removed from the set.
        shoucang_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (sets.size() > 0) {
                            for (SwipeListLayout s : sets) {
                                s.setStatus(SwipeListLayout.Status.Close, true);
                                sets.remove(s);
                            }

                        }
                        break;

                    case SCROLL_STATE_FLING:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Watches touches on the outer scroll view to detect a drag that ends at the bottom. It
     * returns false so the scroll view still handles scrolling itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                x_down = (int) event.getX();

                break;

            case MotionEvent.ACTION_MOVE:
                // 滚动时一共滚动的距离
                lastY = discover_scroll_view.getScrollY();
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height; with a 2400px child in a 1600px view, that happens at scrollY 800. The
                // lastY > 0 test excludes content that is shorter than the viewport.
                View childView = discover_scroll_view.getChildAt(0);
                // 当滚动距离大于0并且等于childView的高度-ScrollView的高度时就要加载数据了
                if (lastY > 0
                        && lastY == childView.getHeight()
                        - discover_scroll_view.getHeight()) {
                    // Shows the "loading more" footer, which is hidden again once the request
                    // succeeds or fails.
                    discover_load_container.setVisibility(View.VISIBLE);
                    // 设置加载更多
                    isLoad = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                x_up = (int) event.getX();

                // Loads the page held in page, which was already advanced by the previous
                // non-empty response.
                if (isLoad) {
                    isLoad = false;
                    RequestShouCang();
                }

                break;
        }

        if ((x_up - x_down) >= 0) {
        }

        return false;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    /**
     * Hides the footer, attaches the adapter, and makes a row tap open ShopActivity with the row's
     * id passed as "crid" along with a "huadong" extra.
     */
    @Override
    public void initData() {
        discover_load_container.setVisibility(View.GONE);
        adpater = new MyAdpater();
        shoucang_list.setAdapter(adpater);
        shoucang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShouCangActivity.this,ShopActivity.class);
                try {
                    intent.putExtra("crid",list.get(position).getString("id"));
                    intent.putExtra("huadong","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    // 请求网络的方法
    public void RequestShouCang() {
        // A new client and parameter set are built for each call. The "" + prefix turns each
        // stored value, or the page number, into a String.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", "" + read.getString("userid", ""));
        params.put("token", "" + read.getString("token", ""));
        params.put("lng",  read1.getString("jingdu", ""));
        params.put("lat",  read1.getString("weidu", ""));
        params.put("page", "" + page);

        client.post(Network.SHOUCANGLIEBIAO_IP, params, new JsonHttpResponseHandler() {
            // 开始
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    // Only code 200 changes the list. For any other code, the adapter is still
                    // notified and the refresh spinner and footer are still cleared below.
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 200) {
                        // On the first page the list is cleared, so a refresh replaces the rows
                        // instead of duplicating them.
                        if (page == 1) {
                            list.clear();
                        }
                        JSONObject database = response.getJSONObject("data");
                        JSONArray jsonarray = database.getJSONArray("list");
                        // Suppose page 1 returns 10 rows: the list then holds 10 rows and page
                        // becomes 2. If page 2 then returns none, nothing changes, page stays 2,
                        // and the placeholder stays hidden because page is not 1.
                        if (jsonarray.length() > 0) {
                            page++;
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                list.add(jsonobject);
                            }
                        } else if (page == 1) {
                            // 只有第一页为空时才显示空白页
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every parsed success, including a JSON error partway through, so rows
                // added before the error are still shown.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            // On failure the list and page are left as they were, so the next pull or scroll asks
            // for the same page again.
            @Override
            public void onFailure(Throwable error) {
                System.out.println("post request onFailure...");
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onFailure(error);
            }

            // 结束
            @Override
            public void onFinish() {
                // Runs after either success or failure, so the progress dialog is always
                // dismissed.
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    // 请求网络的方法
    public void RequestQuXiao(String cid) {
        // Sends the cancel-favorite request for the item id cid, using the same credentials as the
        // list request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", "" + read.getString("userid", ""));
        params.put("token", "" + read.getString("token", ""));
        params.put("cid", cid);
        Log.i("asd", params.toString());
        client.post(Network.QUXIAOSHOUCANG_IP, params, new JsonHttpResponseHandler() {
            // 开始
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    // On code 200, the whole list is reloaded from page 1, so the local removal is
                    // replaced by the server's current data.
                    if (code == 200) {
                        page = 1;
                        RequestShouCang();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                // Only logs the failure; the row already removed locally stays removed until the
                // next reload.
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

            // 结束
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    /**
     * 记录当前所有处于打开状态的条目
     */
    private Set<SwipeListLayout> sets = new HashSet();

    /**
     * Bound to one row's swipe layout. It uses the sets field, which holds the rows currently
     * swiped open and is shared with the list's scroll listener: opening this row closes and
     * forgets the others, and any other status drops this row from the set.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            if (status == SwipeListLayout.Status.Open) {
                //若有其他的条目处于打开状态，则关闭
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                // Added only after the other rows have been closed, so this row becomes the one
                // tracked as open.
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }
        }

        /**
         * The animation callbacks need no action here; open-row tracking depends only on
         * onStatusChanged.
         */
        @Override
        public void onStartOpenAnimation() {

        }

        @Override
        public void onStartCloseAnimation() {

        }
    }

}
