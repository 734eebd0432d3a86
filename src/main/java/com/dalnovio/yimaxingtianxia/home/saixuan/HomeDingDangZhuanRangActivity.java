/*
 * Shows a paged, filterable list of order listings fetched by POST from
 * Network.DINGDANZHUANRANG_IP, and opens a detail screen for a tapped row. Four popup windows
 * under the tab bar set the filters: a two-level area picker (QUYUSHUJU_IP, then QUYUSHUJUZI_IP),
 * a caixi picker (CAIXI_IP), a sort picker and a checkbox panel. Choosing an entry stores it in
 * diqu, caixi or name4's text and calls RequestZhuanRangShuaXin, which always asks for page 1 and
 * replaces the shared list. RequestZhuanRang runs when a drag ends at the bottom of the scroll
 * view; it asks for the current page and appends. Both build the same parameters from the "home"
 * preferences, the filters and an intent extra, and MyAdpater renders list.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单转让
 */
public class HomeDingDangZhuanRangActivity extends BaseActivity implements View.OnTouchListener{

    /**
     * Main result list, filled by MyAdpater from list; its item click indexes list directly by
     * position.
     */
    private MyListView discover_news_list;
    /**
     * Pull-to-refresh wrapper; its spinner is switched on in each request's onStart and off on
     * success and in onFinish.
     */
    private SwipeRefreshLayout discover_swipe_refresh;
    /**
     * Scroll view whose touch events drive load-more; onTouch compares its scroll offset with its
     * first child's height.
     */
    private ScrollView discover_scroll_view;
    /**
     * 上拉加载
     */
    private LinearLayout discover_load_container;
    /**
     * 距离顶部的滚动距离
     */
    private int lastY;
    /**
     * Reassigned by each popup initializer, so after initView it holds the last one inflated, the
     * gongneng layout; each initializer keeps its own views in locals or in the listview fields.
     */
    private View contactBottomPopulayout;
    /**
     * Popups: mcontactsBottompopup is area, 1 is caixi, 2 is the checkbox panel, 3 is sort; the
     * tab handlers keep at most one of them showing.
     */
    private PopupWindow mcontactsBottompopup,mcontactsBottompopup1,mcontactsBottompopup2,mcontactsBottompopup3;
    private LinearLayout imgback,ll_kongbai,ll_search,ll_num1,ll_num2,ll_num3,ll_num4;
    private MyAdpater adpater;
    private TextView name1,name2,name4;
    private View view;
    /**
     * Next page number for load-more; the refresh sets it to 2 after a non-empty page 1, or 1
     * after an empty one, and each non-empty paged load sets it to the page sent plus one.
     */
    int page=1;
    private ListViewAdapter1 adapter1;
    private ListViewAdapter2 adapter2;
    private ListViewAdaptercaidan adpatercaixi;
    private ListViewAdapterpaixu adpaterpaixu;
    /**
     * Set during a drag that reaches the bottom and consumed on the following ACTION_UP, so each
     * such drag fires one paged request.
     */
    boolean isLoad=false;
    /**
     * Rows currently shown, shared by MyAdpater and both listing requests: the refresh clears and
     * refills it, and paged loads append to it.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    private ListView listview1,listview2,listviewcaixi,listviewpaixu,chewei_list;
    /**
     * Sort labels; the requests compare name4's text against these exact strings to choose type
     * "2", "3" or "4", and send "1" for any other text, such as the tab's initial label.
     */
    String[]  list_paixu={"距离最近","人气最高","价格最优"};
    /**
     * Top-level areas from RequestCarQuYu, bound to listview1; each entry's "ID" is sent to fetch
     * its sub-areas.
     */
    ArrayList<JSONObject> quyu_list=new ArrayList<JSONObject>();
    /**
     * Sub-areas of the last tapped top-level area, replaced on every RequestCarQuYu_Zi success and
     * bound to listview2.
     */
    ArrayList<JSONObject> list_quyuliebiao=new ArrayList<JSONObject>();
    ArrayList<JSONObject> list_caixi = new ArrayList<JSONObject>();
    /**
     * diqu and caixi start empty and are sent as district and dingingtype, so no filter value is
     * sent until one is picked; shifoushidnagqianweizhi comes from the intent extra and picks the
     * type1/area/city branch.
     */
    String diqu="",caixi="",shifoushidnagqianweizhi;
    /**
     * The "home" preferences; the keys read are cityname, diqu, jingdu and weidu, and any missing
     * key reads as an empty string.
     */
    SharedPreferences read1;
    private ProgressAlertDialog mProgress;
    /**
     * Time of the last back press that did not exit; 0 at first, so the first press only records
     * the time.
     */
    long firstTime = 0L;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_homedingdanzhuanrang;
    }

    @Override
    public void initView() {
        // Read first because the listing requests started below need the stored city, area and
        // coordinates.
        read1 = getSharedPreferences("home", MODE_PRIVATE);
        imgback= (LinearLayout) findViewById(R.id.imgback);
        discover_news_list= (MyListView) findViewById(R.id.discover_news_list);
        discover_swipe_refresh= (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view= (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container= (LinearLayout) findViewById(R.id.footview_container);
        ll_kongbai= (LinearLayout) findViewById(R.id.ll_kongbai);
        ll_search= (LinearLayout) findViewById(R.id.ll_search);
        view= findViewById(R.id.view);
        ll_num1= (LinearLayout) findViewById(R.id.ll_num1);
        ll_num2= (LinearLayout) findViewById(R.id.ll_num2);
        ll_num3= (LinearLayout) findViewById(R.id.ll_num3);
        ll_num4= (LinearLayout) findViewById(R.id.ll_num4);
        name1= (TextView) findViewById(R.id.name1);
        name2= (TextView) findViewById(R.id.name2);
        name4= (TextView) findViewById(R.id.name4);
        // Must be non-null before any listing request runs, since both call equals on it.
        shifoushidnagqianweizhi=getIntent().getStringExtra("shifoushidnagqianweizhi");
        // The popup initializers run before initListener and initData, which attach listeners and
        // adapters to the listviews created here.
        initContactsBottmoPopu();
        initContactsBottmoPopucaixi();
        initContactsBottmoPopupaixu();
        initContactsBottmoPopuGongNeng();
        // First load, sent with page still 1, so it clears list and on a non-empty reply sets page
        // to 2.
        RequestZhuanRang();
        RequestCarCaiXi();
        RequestCarQuYu();
        // Created after the first listing requests are sent; only RequestZhuanRangShuaXin shows
        // it, from onStart.
        mProgress = new ProgressAlertDialog(HomeDingDangZhuanRangActivity.this);
    }

    @Override
    protected void onResume() {
        // Reloads page 1 every time the screen returns to the foreground, including the first
        // start, so filters picked before leaving are applied again.
        RequestZhuanRangShuaXin();
        super.onResume();
    }

    @Override
    public void initListener() {
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeDingDangZhuanRangActivity.this, SeachActivty.class);
                // Forwards the stored city and area so the search screen starts from the same
                // location as this list.
                intent.putExtra("chengshi", read1.getString("cityname", ""));
                intent.putExtra("quyu", read1.getString("diqu", ""));
                startActivity(intent);
            }
        });
        discover_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeDingDangZhuanRangActivity.this, DingDanZhuanRangXiangQingActivity.class);
                try {
                    // MyAdpater.getItem returns null, so the row data is read from list by
                    // position; if "id" or "orderid" is missing, the exception is printed and the
                    // screen opens with whichever extras were already set.
                    intent.putExtra("cid",list.get(position).getString("id"));
                    intent.putExtra("orderid",list.get(position).getString("orderid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                // Registers this activity with the application instance after starting the detail
                // screen.
                MyApplication.getInstance().addActivity(HomeDingDangZhuanRangActivity.this);
            }
        });
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                        // Refreshes only when the scroll view is at the top; at any other offset
                        // the gesture sends no request.
                        if (discover_scroll_view.getScrollY() == 0) {
                                RequestZhuanRangShuaXin();
                                }
                        }
        });
        // The activity's own onTouch watches the scroll view for load-more and returns false, so
        // scrolling still works.
        discover_scroll_view.setOnTouchListener(this);
        ll_num1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab toggles its own popup; opening it dismisses the other three first so
                // two panels never overlap under the anchor view.
                if (mcontactsBottompopup.isShowing()) {
                    mcontactsBottompopup.dismiss();
                } else {
                    mcontactsBottompopup.showAsDropDown(view);
                    mcontactsBottompopup3.dismiss();
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
        ll_num2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mcontactsBottompopup1.isShowing()) {
                    mcontactsBottompopup1.dismiss();
                } else {
                    mcontactsBottompopup1.showAsDropDown(view);
                    mcontactsBottompopup3.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
        ll_num3.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mcontactsBottompopup2.isShowing()) {
                    mcontactsBottompopup2.dismiss();
                } else {
                    mcontactsBottompopup2.showAsDropDown(view);
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup3.dismiss();
                }
            }
        });
        ll_num4.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mcontactsBottompopup3.isShowing()) {
                    mcontactsBottompopup3.dismiss();
                } else {
                    mcontactsBottompopup3.showAsDropDown(view);
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Sends the sub-area request asynchronously; list_quyuliebiao is refilled, and
                    // adapter2 notified, only when the reply arrives, so the code below first
                    // binds whatever list_quyuliebiao holds at this moment.
                    String quyuid = quyu_list.get(position).getString("ID");
                    RequestCarQuYu_Zi(quyuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // adapter2 is created lazily on the first area tap, which also makes listview2
                // visible; later taps pass the same list object and the tapped position to the
                // existing adapter.
                if (adapter2 == null) {
                    listview2.setVisibility(View.VISIBLE);
                    adapter2 = new ListViewAdapter2(HomeDingDangZhuanRangActivity.this, list_quyuliebiao);
                    listview2.setAdapter(adapter2);
                    adapter2.notifyDataSetChanged();
                } else {
                    adapter2.setList(list_quyuliebiao, position);
                    adapter2.notifyDataSetChanged();
                }
                adapter2.setList(list_quyuliebiao, position);
            }
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The sub-area "Name" becomes the district filter; the tab label and highlight
                    // change before the refresh so the shown filter matches the request.
                    diqu=list_quyuliebiao.get(position).getString("Name");
                    name1.setText(diqu);;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name1.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup.dismiss();
                RequestZhuanRangShuaXin();
                adpater.notifyDataSetChanged();
            }
        });
        listviewcaixi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The caixi entry's "name" is sent as dingingtype by the following refresh.
                    caixi = list_caixi.get(position).getString("name");
                    name2.setText(caixi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name2.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup1.dismiss();
                RequestZhuanRangShuaXin();
                adpater.notifyDataSetChanged();
            }
        });
        listviewpaixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label set here is what the requests compare against; picking list_paixu[1]
                // sets name4 to it, so the refresh sends type "3".
                name4.setText(list_paixu[position]);
                name4.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup3.dismiss();
                RequestZhuanRangShuaXin();
                adpater.notifyDataSetChanged();
            }
        });
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        ll_kongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state view doubles as a retry button that reloads page 1 with the
                // current filters.
                RequestZhuanRangShuaXin();
            }
        });
    }

    @Override
    public void initData() {
        // Binds the adapters to the lists already filled or being filled by the requests started
        // in initView; each request notifies its adapter when its reply arrives.
        adpater=new MyAdpater();
        discover_news_list.setAdapter(adpater);
        // Stops the list from taking focus inside the scroll view.
        discover_news_list.setFocusable(false);
        // The load-more footer stays hidden until onTouch detects the bottom, and is hidden again
        // after each listing reply.
        discover_load_container.setVisibility(View.GONE);
        adapter1=new ListViewAdapter1(HomeDingDangZhuanRangActivity.this,quyu_list);
        listview1.setAdapter(adapter1);
        adpatercaixi=new ListViewAdaptercaidan(HomeDingDangZhuanRangActivity.this,list_caixi);
        listviewcaixi.setAdapter(adpatercaixi);
        adpaterpaixu=new ListViewAdapterpaixu(HomeDingDangZhuanRangActivity.this,list_paixu);
        listviewpaixu.setAdapter(adpaterpaixu);
    }
    /**
     * 区域弹出窗
     */
    private void initContactsBottmoPopu() {
        // The area popup uses both lists in popuwindow_saixuan: listview1 for top-level areas and
        // listview2 for sub-areas.
        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_saixuan, null);
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);
        mcontactsBottompopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mcontactsBottompopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so opening the popup does not take focus from the activity window.
        mcontactsBottompopup.setFocusable(false);
        listview1= (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
        listview2= (ListView) contactBottomPopulayout.findViewById(R.id.listview2);
        // The ll container in the layout dismisses the popup when tapped.
        LinearLayout ll= (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup.dismiss();
            }
        });
    }
    /**
     *
     * 菜系弹出窗
     */
    private void initContactsBottmoPopucaixi() {
        // Inflates a fresh copy of the same layout as the area popup, so this listviewcaixi is
        // separate from the area lists; only listview1 of this copy is used.
        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_saixuan, null);
        mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup1.setContentView(contactBottomPopulayout);
        mcontactsBottompopup1.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mcontactsBottompopup1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup1.setFocusable(false);
        listviewcaixi= (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
        LinearLayout ll= (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup1.dismiss();
            }
        });
    }
    /**
     * 排序弹出窗
     */
    private void initContactsBottmoPopupaixu() {
        // A third copy of popuwindow_saixuan; its listview1 holds the sort labels.
        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_saixuan, null);
        mcontactsBottompopup3 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup3.setContentView(contactBottomPopulayout);
        mcontactsBottompopup3.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mcontactsBottompopup3.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup3.setFocusable(false);
        listviewpaixu= (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
        LinearLayout ll= (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup3.dismiss();
            }
        });
    }
    /**
     * 功能弹出窗
     */
    private void initContactsBottmoPopuGongNeng() {
        // Checkbox panel; the first two labels are set here and the third keeps its layout text,
        // and rl is hidden.
        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_gongneng, null);
        mcontactsBottompopup2 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup2.setContentView(contactBottomPopulayout);
        mcontactsBottompopup2.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mcontactsBottompopup2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup2.setFocusable(false);
        Button quxiao= (Button) contactBottomPopulayout.findViewById(R.id.quxiao);
        Button queding= (Button) contactBottomPopulayout.findViewById(R.id.queding);
        RelativeLayout rl= (RelativeLayout) contactBottomPopulayout.findViewById(R.id.rl);
         final CheckBox check1= (CheckBox) contactBottomPopulayout.findViewById(R.id.check1);
         final CheckBox check2= (CheckBox) contactBottomPopulayout.findViewById(R.id.check2);
         final CheckBox check3= (CheckBox) contactBottomPopulayout.findViewById(R.id.check3);
         final TextView tv_title_item1= (TextView)contactBottomPopulayout.findViewById(R.id.tv_title_item1);
         final TextView tv_title_item2= (TextView)contactBottomPopulayout.findViewById(R.id.tv_title_item2);
         final TextView tv_title_item3= (TextView)contactBottomPopulayout.findViewById(R.id.tv_title_item3);
        tv_title_item1.setText("有车位");
        tv_title_item2.setText("有包厢");
        rl.setVisibility(View.GONE);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup2.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one comma-joined string with an empty slot for each unchecked box: with
                // only check2 ticked it is "," + label2 + ",".
                String gongneng,gongneng1,gongneng2;
                if (check1.isChecked()){
                    gongneng=tv_title_item1.getText().toString();
                }else {
                    gongneng="";
                }
                if (check2.isChecked()){
                    gongneng1=tv_title_item2.getText().toString();
                }else {
                    gongneng1="";
                }
                if (check3.isChecked()){
                    gongneng2=tv_title_item3.getText().toString();
                }else {
                    gongneng2="";
                }
                String gongneng3=gongneng+","+gongneng1+","+gongneng2;
                // Reloads page 1 after the choice is confirmed, then closes the panel.
                RequestZhuanRangShuaXin();
                Log.i("asd",gongneng3);
                mcontactsBottompopup2.dismiss();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE and ACTION_UP are handled; other actions leave isLoad unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // 获取到距离顶部的高度
                lastY = discover_scroll_view.getScrollY();
                // The scroll view's only child holds the content; its height minus the viewport
                // height is the largest scroll offset.
                View childView = discover_scroll_view.getChildAt(0);

                // 当滚动到最底部的时候
                if (lastY > 0
                        && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
                    // With a 2400 px child in an 1800 px viewport the bottom is offset 600; lastY
                    // > 0 rules out content that cannot scroll, where that difference is 0.
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    // Cleared before the request so a second touch cannot fire it again; the
                    // request sends the current page.
                    isLoad = false;
                        RequestZhuanRang();
                }
                break;
        }
        // Returning false lets the scroll view still process the event and scroll.
        return false;
    }

     /**
     * 请求区域 数据
     */
    public void RequestCarQuYu() {
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Areas are requested for the stored city name, an empty string if none is stored.
        requestParams.put("city",read1.getString("cityname", ""));
        asyncHttpClient.post(Network.QUYUSHUJU_IP, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }



            @Override
            public void onSuccess(JSONObject response) {
                System.out.print("区域：" + response.toString());

                JSONObject jo;
                try {
                    // Rows are appended without clearing quyu_list; this request is only sent from
                    // initView. On any code other than 200 the list is left as it was.
                    if (response.getInt("code") == 200) {
                        jo = response.getJSONObject("data");
                        JSONArray jsonArray = jo.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            quyu_list.add(jsonObject1);
                        }


                        adapter1.notifyDataSetChanged();

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                // super is called after the parsing, so the handler's default success handling
                // runs last.
                super.onSuccess(response);
            }


            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");

                super.onFailure(throwable);
            }

            //完成之后执行
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");

                super.onFinish();
            }

        });

    }

    /**
     * 请求区域子 数据
     */
    public void RequestCarQuYu_Zi(String quyuid) {
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams=new RequestParams();
        // The top-level area's "ID" identifies which sub-areas to return.
        requestParams.put("ID",quyuid);
        asyncHttpClient.post(Network.QUYUSHUJUZI_IP, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }



            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());

                JSONObject jo;
                try {
                    if (response.getInt("code") == 200) {
                        // Cleared only on a 200 reply, so a failed or rejected request keeps the
                        // previous sub-areas.
                        list_quyuliebiao.clear();
                        jo = response.getJSONObject("data");
                        JSONArray jsonArray = jo.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            list_quyuliebiao.add(jsonObject1);
                        }
                        // When the tapped area has no sub-areas the area popup closes and adapter1
                        // is notified; nothing is picked, so diqu and the tab label do not change.
                        if (list_quyuliebiao.size()==0){
                            mcontactsBottompopup.dismiss();
                            adapter1.notifyDataSetChanged();
                        }else {
                            try {
                                // Any exception thrown while notifying adapter2 is ignored.
                                adapter2.notifyDataSetChanged();
                            }catch (Exception e){

                            }
                        }

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }


            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");

                super.onFailure(throwable);
            }

            //完成之后执行
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");

                super.onFinish();
            }

        });

    }
    /**
     * 请求菜系的数据
     */
    public void RequestCarCaiXi() {
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Caixi entries need no parameters; the post carries only the response handler.
        asyncHttpClient.post(Network.CAIXI_IP, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print("菜系：" + response.toString());
                JSONObject jo;
                    try {
                        // Entries are appended to list_caixi, which backs adpatercaixi, only on
                        // code 200.
                        if (response.getInt("code")==200){
                            jo = response.getJSONObject("data");
                            JSONArray jsonarray= jo.getJSONArray("list");
                            for (int i=0;i<jsonarray.length();i++){
                                JSONObject jsonobject1= jsonarray.getJSONObject(i);
                                list_caixi.add(jsonobject1);
                            }
                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                super.onSuccess(response);
            }
            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }
            //完成之后执行
            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * 订单转让刷新的请求的数据
     */
    public void RequestZhuanRangShuaXin() {
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams=new RequestParams();
        // Always page 1; the response replaces the list and resets the page counter to follow it.
        requestParams.put("page","1");
        // Coordinates are sent as the stored strings, empty if never saved.
        requestParams.put("lng",read1.getString("jingdu", ""));
        requestParams.put("lat",read1.getString("weidu", ""));
        requestParams.put("car","");
        requestParams.put("attorm","");
        requestParams.put("compartment","");
        // Sort type comes from name4's visible text: "2", "3" and "4" for the three list_paixu
        // labels, "1" for any other text.
        if (name4.getText().toString().equals("距离最近")){
            requestParams.put("type","2");
        }else if (name4.getText().toString().equals("人气最高")){
            requestParams.put("type","3");
        }else if (name4.getText().toString().equals("价格最优")){
            requestParams.put("type","4");
        }else {
            requestParams.put("type","1");
        }
        requestParams.put("dingingtype",caixi);
        requestParams.put("name","");
        requestParams.put("district",diqu);
        // "yes" sends type1 "3" with blank area and city; any other value sends type1 "2" with the
        // stored area and city.
        if (shifoushidnagqianweizhi.equals("yes")){
            requestParams.put("type1","3");
            requestParams.put("area", "");
            requestParams.put("city", "");
        }else {
            requestParams.put("type1","2");
            requestParams.put("area",read1.getString("diqu",""));
            requestParams.put("city",read1.getString("cityname",""));
        }
        asyncHttpClient.post(Network.DINGDANZHUANRANG_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The blocking progress dialog appears only for this full reload; paged loads show
                // just the spinner.
                mProgress.show("加载中...");
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                JSONObject jo;
                try {
                    if (response.getInt("code")==200){
                        // Cleared only on a 200 reply; on another code or a parse error the old
                        // rows stay and the adapter is still notified below.
                        list.clear();
                        jo = response.getJSONObject("data");
                        JSONArray jsonArray2=jo.getJSONArray("list");
                        // An empty page 1 leaves page at 1 so the next load-more asks for page 1
                        // again; ten rows set it to 2.
                        page = jsonArray2.length() > 0 ? 2 : 1;
                        if (jsonArray2.length() > 0) {
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject dataJsonObject = jsonArray2.getJSONObject(i);
                                list.add(dataJsonObject);
                            }
                        }else {
                            // With no rows the empty-state view replaces the list, and tapping it
                            // retries.
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                // Clears the refresh indicator again 1000 ms after the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        discover_swipe_refresh.setRefreshing(false);
                    }
                }, 1000);
                adpater.notifyDataSetChanged();
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }
            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }
            //完成之后执行
            @Override
            public void onFinish() {
                // onFinish runs after success and failure, so the dialog and spinner are cleared
                // even when the request fails.
                mProgress.dismiss();
                discover_swipe_refresh.setRefreshing(false);
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * 订单转让分页请求的数据
     */
    public void RequestZhuanRang() {
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams=new RequestParams();
        // The page sent is captured in a final local because page may change, through a refresh
        // reply, before this reply arrives.
        final int sent = page;
        requestParams.put("page",""+sent);
        requestParams.put("lng",read1.getString("jingdu", ""));
        requestParams.put("lat",read1.getString("weidu", ""));
        requestParams.put("car","");
        requestParams.put("attorm","");
        requestParams.put("compartment","");
        // Same parameters as the refresh apart from page, so paged results follow the current
        // filters and sort.
        if (name4.getText().toString().equals("距离最近")){
            requestParams.put("type","2");
        }else if (name4.getText().toString().equals("人气最高")){
            requestParams.put("type","3");
        }else if (name4.getText().toString().equals("价格最优")){
            requestParams.put("type","4");
        }else {
            requestParams.put("type","1");
        }
        requestParams.put("dingingtype",caixi);
        requestParams.put("name","");
        requestParams.put("district",diqu);
        if (shifoushidnagqianweizhi.equals("yes")){
            requestParams.put("type1","3");
            requestParams.put("area", "");
            requestParams.put("city", "");
        }else {
            requestParams.put("type1","2");
            requestParams.put("area",read1.getString("diqu",""));
            requestParams.put("city",read1.getString("cityname",""));
        }
        asyncHttpClient.post(Network.DINGDANZHUANRANG_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                discover_swipe_refresh.setRefreshing(true);
                System.out.println("post request onStart...");
                super.onStart();
            }
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                JSONObject jo;
                try {
                    if (response.getInt("code")==200){
                        jo = response.getJSONObject("data");
                        JSONArray jsonArray2=jo.getJSONArray("list");
                        // The list is cleared only for page 1, so later paged loads append to the
                        // rows already shown. The page sent decides, as the refresh may answer first.
                        if (sent == 1) list.clear();
                        if (jsonArray2.length() > 0) {
                            // Advances from the page actually sent: ten rows for page 2 set page
                            // to 3 and list grows to twenty.
                            page = sent + 1;
                            ll_kongbai.setVisibility(View.GONE);
                            discover_swipe_refresh.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject dataJsonObject = jsonArray2.getJSONObject(i);
                                list.add(dataJsonObject);
                            }
                        }else if (list.isEmpty()) {
                            ll_kongbai.setVisibility(View.VISIBLE);
                            discover_swipe_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                // Notified even on a non-200 reply; the footer and spinner are hidden in both
                // cases.
                adpater.notifyDataSetChanged();
                discover_swipe_refresh.setRefreshing(false);
                discover_load_container.setVisibility(View.GONE);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");

                super.onFailure(throwable);
            }

            //完成之后执行
            @Override
            public void onFinish() {
                discover_swipe_refresh.setRefreshing(false);
                System.out.println("post request onFinish...");

                super.onFinish();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Any open popup is closed on every back press, including the one that exits.
        mcontactsBottompopup.dismiss();
        mcontactsBottompopup1.dismiss();
        mcontactsBottompopup2.dismiss();
        mcontactsBottompopup3.dismiss();
        long secondTime = System.currentTimeMillis();
        // Exits only when two presses come within 2000 ms: a press at t records t, and a second
        // press at t+1500 finishes the screen, while one at t+2500 just records the new time.
        if (secondTime - firstTime > 2000) {
            firstTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads straight from list; getItem returns null and getItemId 0, so listeners must index list
     * themselves.
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts rows straight from list, so notifyDataSetChanged after a request shows its
            // changes at once.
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
            // Views are inflated once per recycled row and their children cached in a MyViewHodler
            // tag; reused rows skip findViewById.
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View.inflate(HomeDingDangZhuanRangActivity.this, R.layout.list_item_homedingdan, null);
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewhodler.leixing = (TextView) convertView.findViewById(R.id.leixing);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                viewhodler.renshu = (TextView) convertView.findViewById(R.id.renshu);
                viewhodler.shijian = (TextView) convertView.findViewById(R.id.shijian);
                viewhodler.jiage = (TextView) convertView.findViewById(R.id.jiage);
                viewhodler.mentou_image= (MLImageView) convertView.findViewById(R.id.mentou_image);
                viewhodler.ratingBar= (RatingBar) convertView.findViewById(R.id.ratingBar);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            try {
                // Any missing key throws JSONException, which is printed, and the fields after it
                // keep whatever the recycled row last showed.
                viewhodler.tv_name.setText(list.get(position).getString("pname")+"("+list.get(position).getString("comadd")+")");
                ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.mentou_image);
                viewhodler.leixing.setText(list.get(position).getString("dingingtype"));
                // score is read as a double and narrowed to float for the rating bar.
                viewhodler.ratingBar.setRating((float) list.get(position).getDouble("score"));
                viewhodler.price.setText("￥ "+list.get(position).getString("per")+"元/人");
                // Shows the table size as minnum-num followed by the suffix.
                viewhodler.renshu.setText(list.get(position).getString("minnum")+"-"+list.get(position).getString("num")+"人桌");
                viewhodler.shijian.setText(list.get(position).getString("starttime"));
                viewhodler.jiage.setText("￥"+list.get(position).getString("jsprice"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    /**
     * Holds the child views of one row, stored as its tag, so rebinding a recycled row needs no
     * lookups.
     */
    class MyViewHodler {
        TextView tv_name,price,renshu,shijian,leixing,jiage;
        MLImageView mentou_image;
        RatingBar ratingBar;
    }


}
