/*
 * Shows a paged list of restaurants with their current queue length, fetched from a server and
 * narrowed by district, cuisine and sort order chosen in drop-down PopupWindows under a row of
 * tabs. initView reads shared preferences "home" and the intent extra, starts the cuisine, area
 * and queue requests, then builds the four popups, which create the ListViews that initListener
 * and initData later wire up. The asynchronous reply handlers fill shared ArrayLists that the
 * adapters read directly, so each fill ends with notifyDataSetChanged. list_jsonobject and page
 * are shared by RequestPaiDui, which loads the next page after a pull past the bottom, and
 * RequestPaiDuiSuaXin, which reloads page 1 after a swipe or any filter change.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that touches on the outer ScrollView can detect a pull past the
 * bottom and trigger the next page load.
 */
public class PaiDuiQuHaoActivity extends BaseActivity implements OnTouchListener {

    /**
     * Shop list inside discover_scroll_view, backed by MyAdpater over list_jsonobject.
     */
    private MyListView discover_news_list;
    private ListView chewei_list;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;
    /**
     * Scroll offset of discover_scroll_view, recorded on each ACTION_MOVE and compared against the
     * bottom offset.
     */
    private int lastY;
    private LinearLayout ll_search;
    private LinearLayout ll_num1;
    private LinearLayout ll_num2;
    /**
     * Reassigned by each popup builder, so after initView it holds the layout inflated by
     * initContactsBottmoPopuGongNeng, the last builder called.
     */
    private View contactBottomPopulayout;
    /**
     * District popup; it holds listview1 (top-level areas) and listview2 (sub-areas).
     */
    private PopupWindow mcontactsBottompopup;
    /**
     * Cuisine popup, opened by ll_num2.
     */
    private PopupWindow mcontactsBottompopup1;
    /**
     * Service-option popup with three checkboxes, opened by ll_num3.
     */
    private PopupWindow mcontactsBottompopup2;
    /**
     * Sort popup, opened by ll_num4.
     */
    private PopupWindow mcontactsBottompopup3;
    private LinearLayout imgback;
    /**
     * Set by onTouch when a move reaches the bottom of the scroll view and cleared on the
     * following ACTION_UP, which then loads the next page.
     */
    boolean isLoad = false;
    /**
     * Anchor view below which every popup is shown with showAsDropDown.
     */
    private View view;
    /**
     * listview1, listview2 and listviewcaixi are found inside popup layouts, so they stay null
     * until the popup builders in initView have run.
     */
    private ListView listview1;
    private ListView listview2;
    private ListView listviewcaixi;
    private ListViewAdapter1 adapter1;
    private ListViewAdapter2 adapter2;
    private ListView listviewpaixu;
    private MyAdpater adpater;
    private LinearLayout ll_num3;
    private LinearLayout ll_num4;
    private TextView name1;
    private TextView name2;
    private TextView name4;
    /**
     * Page number sent by RequestPaiDui. It starts at 1 and advances when a page comes back
     * non-empty; a refresh sets it to 2, or to 1 when page 1 is empty.
     */
    int page=1;
    /**
     * Rows of the shop list; MyAdpater reads keys logo, pname, comadd, distance, per, score,
     * waitTableNum and dingingtype from each, and the item click reads id.
     */
    ArrayList<JSONObject> list_jsonobject=new ArrayList<JSONObject>();
    /**
     * District name picked in listview2 and sent as the "district" parameter; empty until a
     * sub-area is picked.
     */
    String diqu="";
    /**
     * Cuisine name picked in listviewcaixi and sent as "dingingtype"; empty until a cuisine is
     * picked.
     */
    String caixi="";
    /**
     * Intent extra that both list requests compare with "yes" to choose type1, area and city, so
     * the launching intent must supply it.
     */
    String shifoushidnagqianweizhi;
    private ListViewAdaptercaidan adpatercaixi;
    /**
     * Sort labels shown in the sort popup; the list requests match name4's text against these same
     * three strings to choose type 2, 3 or 4.
     */
    String[] list_paixu={"距离最近","人气最高","价格最优"};
    private ListViewAdapterpaixu adpaterpaixu;
    /**
     * Top-level areas from RequestCarQuYu; each entry's "ID" is passed to RequestCarQuYu_Zi.
     */
    ArrayList<JSONObject> quyu_list=new ArrayList<JSONObject>();
    /**
     * Sub-areas of the last picked top-level area, cleared and refilled by RequestCarQuYu_Zi; each
     * entry's "Name" becomes diqu.
     */
    ArrayList<JSONObject> list_quyuliebiao=new ArrayList<JSONObject>();
    /**
     * Cuisines from RequestCarCaiXi; each entry's "name" becomes caixi.
     */
    ArrayList<JSONObject> list_caixi=new ArrayList<JSONObject>();
    /**
     * Preferences "home", read for cityname, diqu, jingdu and weidu by the requests and the search
     * button.
     */
    SharedPreferences read1;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_paiduiquhao;
    }

    /**
     * Order matters here: read1 and shifoushidnagqianweizhi must be set before the requests that
     * read them, and the popup builders must run before initListener and initData use the
     * ListViews they create.
     */
    @Override
    public void initView() {
        read1 = getSharedPreferences("home",
                Context.MODE_PRIVATE);
        chewei_list = (ListView) findViewById(R.id.chewei_list);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        imgback = (LinearLayout) findViewById(R.id.imgback);
        view = findViewById(R.id.view);
        ll_num1 = (LinearLayout) findViewById(R.id.ll_num1);
        ll_num2 = (LinearLayout) findViewById(R.id.ll_num2);
        ll_num3 = (LinearLayout) findViewById(R.id.ll_num3);
        ll_num4 = (LinearLayout) findViewById(R.id.ll_num4);
        name1 = (TextView) findViewById(R.id.name1);
        name2 = (TextView) findViewById(R.id.name2);
        name4 = (TextView) findViewById(R.id.name4);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        discover_news_list = (MyListView) findViewById(R.id.discover_news_list);

        shifoushidnagqianweizhi = getIntent().getStringExtra("shifoushidnagqianweizhi");

        // These three calls only start asynchronous posts; their reply handlers notify adapter1
        // and adpater, which initData creates, so those adapters must exist by the time the
        // replies arrive.
        RequestCarCaiXi();//饭店菜系
        RequestCarQuYu();//获得区域
        RequestPaiDui();//排队

        // 弹出窗口配置
        initContactsBottmoPopu();
        // Each builder inflates its own layout, so the three popups that share popuwindow_saixuan
        // get separate ListViews even though they look up the same id.
        initContactsBottmoPopucaixi();
        initContactsBottmoPopupaixu();
        initContactsBottmoPopuGongNeng();

    }
    @Override
    public void initListener() {
        // Closes the screen with a slide-out animation pair.
        imgback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });
        // Opens search with the city and area stored in preferences, passed as "chengshi" and
        // "quyu".
        ll_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaiDuiQuHaoActivity.this,
                        SeachActivty.class);
                intent.putExtra("chengshi", read1.getString("cityname", ""));
                intent.putExtra("quyu", read1.getString("diqu", ""));
                startActivity(intent);
            }
        });

        // Position indexes list_jsonobject directly because MyAdpater.getItem returns null; the
        // row's "id" goes to the detail screen as "crid".
        discover_news_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(PaiDuiQuHaoActivity.this,
                        ShopActivity_xin.class);
                try {
                    intent.putExtra("crid", list_jsonobject.get(position)
                            .getString("id"));
                    intent.putExtra("huadong", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });


        // Reloads from page 1 only when the scroll view is at its top; the notifyDataSetChanged
        // here runs before the asynchronous reply, so the new rows appear through the handler's
        // own notify.
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (discover_scroll_view.getScrollY() == 0) {
                    RequestPaiDuiSuaXin();
                    adpater.notifyDataSetChanged();
                }
            }
        });

        discover_scroll_view.setOnTouchListener(this);

        // All four tabs follow the same toggle: tapping an open popup closes it, otherwise it
        // opens below view and the other three are dismissed, so no more than one popup is open at
        // a time.
        ll_num1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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

        ll_num2.setOnClickListener(new OnClickListener() {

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
        // ll_num3 toggles mcontactsBottompopup2 (service options), while ll_num4 below toggles
        // mcontactsBottompopup3 (sort); the popup numbers do not follow the tab numbers.
        ll_num3.setOnClickListener(new OnClickListener() {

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
        ll_num4.setOnClickListener(new OnClickListener() {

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
        // Picking a top-level area starts the sub-area request for its "ID". adapter2 is created
        // on the first pick, which also makes listview2 visible; it receives the same
        // list_quyuliebiao object that the reply fills, so the reply's notify shows the new
        // sub-areas.
        listview1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    String quyuid = quyu_list.get(position).getString("ID");
                    RequestCarQuYu_Zi(quyuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adapter2 == null) {
                    listview2.setVisibility(View.VISIBLE);
                    adapter2 = new ListViewAdapter2(
                            PaiDuiQuHaoActivity.this, list_quyuliebiao);
                    listview2.setAdapter(adapter2);
                    adapter2.notifyDataSetChanged();
                } else {
                    // 更新listview2的显示
                    adapter2.setList(list_quyuliebiao, position);
                    adapter2.notifyDataSetChanged();

                }
                // 更新listview2的显示
                adapter2.setList(list_quyuliebiao,
                        position);
            }
        });
        // Picking a sub-area stores its Name in diqu, shows it highlighted in name1, closes the
        // district popup and reloads the list from page 1 with the new district.
        listview2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    diqu= list_quyuliebiao.get(position).getString("Name");
                    name1.setText(diqu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name1.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup.dismiss();
                RequestPaiDuiSuaXin();
                adpater.notifyDataSetChanged();

            }
        });

        // Picking a cuisine stores its name in caixi, shows it highlighted in name2, closes the
        // popup and reloads from page 1.
        listviewcaixi.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    caixi = list_caixi.get(position).getString("name");
                    name2.setText(caixi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name2.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup1.dismiss();
                RequestPaiDuiSuaXin();
                adpater.notifyDataSetChanged();
            }
        });
        // The sort choice is kept only as name4's text; both list requests read that text to
        // choose type. Example: position 1 puts the second label into name4, so the reload sends
        // type "3".
        listviewpaixu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                name4.setText(list_paixu[position]);
                name4.setTextColor(Color.parseColor("#61B1BC"));
                mcontactsBottompopup3.dismiss();
                RequestPaiDuiSuaXin();
                adpater.notifyDataSetChanged();
            }
        });
    }
    /**
     * Adapters are given the same ArrayList objects that the request handlers fill, so a
     * notifyDataSetChanged after a fill is enough to show new rows.
     */
    @Override
    public void initData() {
        discover_news_list.setFocusable(false);
        // The load-more footer stays hidden until onTouch detects a pull at the bottom, and the
        // list handlers hide it again after a reply.
        discover_load_container.setVisibility(View.GONE);

        adpater = new MyAdpater();
        discover_news_list.setAdapter(adpater);
        adapter1 = new ListViewAdapter1(PaiDuiQuHaoActivity.this,
                quyu_list);
        listview1.setAdapter(adapter1);

        adpatercaixi = new ListViewAdaptercaidan(PaiDuiQuHaoActivity.this,
                list_caixi);
        listviewcaixi.setAdapter(adpatercaixi);

        adpaterpaixu = new ListViewAdapterpaixu(PaiDuiQuHaoActivity.this
                ,list_paixu);
        listviewpaixu.setAdapter(adpaterpaixu);
    }

    // 区域
    private void initContactsBottmoPopu() {
        // 主要的部分
        contactBottomPopulayout = View.inflate(this,
                R.layout.popuwindow_saixuan, null);
        // Builds the district popup. A non-focusable PopupWindow does not take the back key, which
        // is why onBackPressed dismisses every popup itself.
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);
        mcontactsBottompopup.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup.setHeight(LayoutParams.WRAP_CONTENT);

        mcontactsBottompopup.setFocusable(false);

        // 设置按钮监听
        listview1 = (ListView) contactBottomPopulayout
                .findViewById(R.id.listview1);
        listview2 = (ListView) contactBottomPopulayout
                .findViewById(R.id.listview2);
        // Tapping the ll container of the layout dismisses the district popup.
        LinearLayout ll = (LinearLayout) contactBottomPopulayout
                .findViewById(R.id.ll);
        ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcontactsBottompopup.dismiss();

            }
        });

    }

    //菜系
    private void initContactsBottmoPopucaixi() {
        // 主要的部分
        contactBottomPopulayout = View.inflate(this,
                R.layout.popuwindow_saixuan, null);
        // Builds the cuisine popup from the same layout; only its listview1 is used, as
        // listviewcaixi.
        mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup1.setContentView(contactBottomPopulayout);
        mcontactsBottompopup1.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup1.setHeight(LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup1.setFocusable(false);

        // 设置按钮监听
        listviewcaixi = (ListView) contactBottomPopulayout
                .findViewById(R.id.listview1);
        LinearLayout ll = (LinearLayout) contactBottomPopulayout
                .findViewById(R.id.ll);
        ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcontactsBottompopup1.dismiss();

            }
        });

    }

    //排序
    private void initContactsBottmoPopupaixu() {
        // 主要的部分
        contactBottomPopulayout = View.inflate(this,
                R.layout.popuwindow_saixuan, null);
        // Builds the sort popup from the same layout; its listview1 becomes listviewpaixu.
        mcontactsBottompopup3 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup3.setContentView(contactBottomPopulayout);
        mcontactsBottompopup3.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup3.setHeight(LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup3.setFocusable(false);

        // 设置按钮监听
        listviewpaixu = (ListView) contactBottomPopulayout
                .findViewById(R.id.listview1);
        LinearLayout ll = (LinearLayout) contactBottomPopulayout
                .findViewById(R.id.ll);
        ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcontactsBottompopup3.dismiss();

            }
        });

    }

    //服务的按钮
    private void initContactsBottmoPopuGongNeng() {
        // 主要的部分
        contactBottomPopulayout = View.inflate(this,
                R.layout.popuwindow_gongneng, null);
        // Builds the service-option popup with three checkboxes and cancel and confirm buttons;
        // the checkboxes and titles are final locals so the confirm listener can read them.
        mcontactsBottompopup2 = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup2.setContentView(contactBottomPopulayout);
        mcontactsBottompopup2.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup2.setHeight(LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup2.setFocusable(false);
        // 设置按钮监听
        Button quxiao = (Button) contactBottomPopulayout.findViewById(R.id.quxiao);
        Button queding = (Button) contactBottomPopulayout.findViewById(R.id.queding);
        final CheckBox check1 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check1);
        final CheckBox check2 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check2);
        final CheckBox check3 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check3);
        final TextView tv_title_item1 =(TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item1);
        final TextView tv_title_item2 =(TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item2);
        final TextView tv_title_item3 =(TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item3);
        quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcontactsBottompopup2.dismiss();

            }
        });
        // Joins the titles of the checked items with commas, using an empty string for each
        // unchecked one. Example: only check2 checked with title T gives ",T,". The string is
        // logged, then the list reloads from page 1 using diqu, caixi and name4.
        queding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String gongneng;
                if(check1.isChecked()){
                    gongneng=tv_title_item1.getText().toString();
                }else{
                    gongneng="";
                }
                String gongneng1;
                if(check2.isChecked()){
                    gongneng1=tv_title_item2.getText().toString();
                }else{
                    gongneng1="";
                }
                String gongneng2;
                if(check3.isChecked()){
                    gongneng2=tv_title_item3.getText().toString();
                }else{
                    gongneng2="";
                }
                String gongneng3=gongneng+","+gongneng1+","+gongneng2;

                RequestPaiDuiSuaXin();
                Log.i("asd", gongneng3);
                mcontactsBottompopup2.dismiss();

            }
        });
    }

    /**
     * Detects a pull at the bottom of the scroll view: ACTION_MOVE arms isLoad and shows the
     * footer, and ACTION_UP consumes isLoad and loads the next page. Returning false lets the
     * ScrollView still handle the touch and scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑到底部时显示加载更多
                lastY = discover_scroll_view.getScrollY();
                // Local variable that shadows the field view; it is the scroll view's only content
                // child.
                View view = discover_scroll_view.getChildAt(0);
                // At the bottom the scroll offset equals content height minus viewport height.
                // Example: content 3000 px, viewport 1200 px, bottom at scrollY 1800. The lastY >
                // 0 check excludes content that fits without scrolling, where the difference is 0
                // or negative.
                if (lastY > 0 && lastY == view.getHeight() - discover_scroll_view.getHeight()) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    RequestPaiDui();
                }
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Row count comes from list_jsonobject; getItem and getItemId return placeholders, so callers
     * index list_jsonobject by position instead.
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return list_jsonobject.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated once and its child views are cached
         * in the tag, and recycled rows reuse them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MyViewHodler myviewhodler;
            if (convertView == null) {
                myviewhodler = new MyViewHodler();
                convertView = View.inflate(PaiDuiQuHaoActivity.this,
                        R.layout.list_item_hotstore, null);
                myviewhodler.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);// 店名
                myviewhodler.juli = (TextView) convertView
                        .findViewById(R.id.juli);
                myviewhodler.price = (TextView) convertView
                        .findViewById(R.id.price);
                myviewhodler.leixing = (TextView) convertView
                        .findViewById(R.id.leixing);
                myviewhodler.dengdai = (TextView) convertView
                        .findViewById(R.id.dengdai);
                myviewhodler.qichenum = (TextView) convertView
                        .findViewById(R.id.qichenum);
                myviewhodler.miaoshu = (TextView) convertView
                        .findViewById(R.id.miaoshu);
                myviewhodler.zhuo = (TextView) convertView
                        .findViewById(R.id.zhuo);
                myviewhodler.mentou_image = (MLImageView) convertView
                        .findViewById(R.id.mentou_image);
                myviewhodler.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.ratingBar);
                myviewhodler.rl_tingchewei=(RelativeLayout) convertView
                        .findViewById(R.id.rl_tingchewei);
                myviewhodler.rl_dengdai=(RelativeLayout) convertView
                        .findViewById(R.id.rl_dengdai);
                convertView.setTag(myviewhodler);
            } else {
                myviewhodler = (MyViewHodler) convertView.getTag();
            }
            // Any missing key throws JSONException and stops filling the rest of this row, so a
            // recycled row can keep values from its earlier position for the fields after the
            // failing key.
            try {

                // The parking section is hidden on every row this adapter shows.
                myviewhodler.rl_tingchewei.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(
                        list_jsonobject.get(position).getString("logo"),
                        myviewhodler.mentou_image);
                // Title is pname followed by comadd in parentheses.
                myviewhodler.tv_name
                        .setText(list_jsonobject.get(position)
                                .getString("pname").toString()+"("+ list_jsonobject.get(position)
                                .getString("comadd").toString()+")");
                // An empty distance shows "0km"; otherwise the value is divided by 1000 and
                // formatted with "#.#". Example: 1234 gives "1.2km", and 2000 gives "2km" because
                // # drops the trailing zero.
                if("".equals(list_jsonobject.get(position).getString("distance"))){
                    myviewhodler.juli.setText(0+"km");
                }else{
                    DecimalFormat    df   = new DecimalFormat("#.#");
                    myviewhodler.juli.setText(df.format(list_jsonobject.get(position).getDouble("distance")/1000)+"km");
                }
                myviewhodler.price.setText("￥ "+list_jsonobject.get(position).getString("per")+"元/人");

                // score is read as a double and cast to float for the RatingBar.
                myviewhodler.ratingBar.setRating((float) list_jsonobject.get(position).getDouble("score"));//评分

                // waitTableNum is compared as the string "0". Both branches set visibility
                // explicitly because recycled rows may carry the other state; nonzero shows the
                // count with the table label.
                if("0".equals(list_jsonobject.get(position).getString("waitTableNum"))){
                    myviewhodler.miaoshu.setText("商家暂停取号");
                    myviewhodler.dengdai.setVisibility(View.GONE);
                    myviewhodler.zhuo.setVisibility(View.GONE);
                }else{
                    myviewhodler.dengdai.setVisibility(View.VISIBLE);
                    myviewhodler.zhuo.setVisibility(View.VISIBLE);
                    myviewhodler.miaoshu.setText("前方正在等待");
                    myviewhodler.dengdai.setText(list_jsonobject.get(position).getString("waitTableNum"));
                }
                myviewhodler.leixing.setText(list_jsonobject.get(position).getString("dingingtype"));
            } catch (JSONException e) {

                e.printStackTrace();
            }

            return convertView;
        }
    }
    /**
     * Holds one row's child views, stored in the row's tag by getView.
     */
    class MyViewHodler {
        public TextView tv_name,juli,price,leixing,dengdai,qichenum,miaoshu,zhuo;
        public MLImageView mentou_image;
        public RatingBar ratingBar;
        public RelativeLayout rl_tingchewei,rl_dengdai;
    }

    /**
     * 查询地区信息
     */
    public void RequestCarQuYu() {
        // Posts the city from preferences and, on code 200, appends data.list to quyu_list without
        // clearing it. Its only call is from initView, so the list is filled once.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("city", read1.getString("cityname", ""));
        asyncHttpClient.post(Network.QUYUSHUJU_IP,
                requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            int code = arg0.getInt("code");
                            if (code == 200) {
                                JSONObject data = arg0
                                        .getJSONObject("data");
                                JSONArray jsonArray = data
                                        .getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    quyu_list.add(jsonArray
                                            .getJSONObject(i));
                                }
                                adapter1.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(arg0);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        System.out.println("post request onFailure...");
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }

                });
    }
    /**
     * 查询子地区信息
     */
    public void RequestCarQuYu_Zi(String quyuid) {
        // Posts the chosen area ID and refills list_quyuliebiao from data.list. An area with no
        // sub-areas closes the district popup; otherwise listview2 is refreshed through adapter2,
        // which the item click created before this reply could arrive.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("ID", quyuid);
        asyncHttpClient.post(Network.QUYUSHUJUZI_IP,
                requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            int code = arg0.getInt("code");
                            if (code == 200) {
                                // The clear runs only on code 200, so any other code leaves the
                                // previous sub-areas in place.
                                list_quyuliebiao.clear();
                                JSONObject data = arg0
                                        .getJSONObject("data");

                                JSONArray jsonArray = data
                                        .getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list_quyuliebiao.add(jsonArray
                                            .getJSONObject(i));
                                }
                                // An empty reply closes the district popup and refreshes adapter1.
                                if (list_quyuliebiao.size() == 0) {
                                    mcontactsBottompopup.dismiss();
                                    adapter1.notifyDataSetChanged();
                                } else {
                                    try {
                                        adapter2.notifyDataSetChanged();
                                    } catch (Exception e) {
                                    }
                                }
                                adapter2.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(arg0);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        System.out.println("post request onFailure...");
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }
                });
    }
    /**
     * 获得菜系
     */
    public void RequestCarCaiXi() {
        // Posts with no parameters and, on code 200, appends data.list to list_caixi, the list
        // behind the cuisine popup.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Network.CAIXI_IP,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            int code = arg0.getInt("code");
                            if (code == 200) {
                                JSONObject data = arg0
                                        .getJSONObject("data");
                                JSONArray jsonarray = data
                                        .getJSONArray("list");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    list_caixi.add(jsonarray.getJSONObject(i));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(arg0);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        System.out.println("post request onFailure...");
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }

                });
    }
    /**
     * 刷新排队数据（从第一页）
     */
    public void RequestPaiDuiSuaXin() {
        // Refresh request, triggered by a swipe at the top, any filter pick or the service confirm
        // button.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Always asks for page 1, and a 200 reply resets the page counter to follow it. The
        // filters, sort and location parameters match RequestPaiDui field for field.
        requestParams.put("page", "1");
        requestParams.put("lng", read1.getString("jingdu", ""));//经度
        requestParams.put("lat", read1.getString("weidu", ""));//纬度
        requestParams.put("dingingtype", caixi);//菜系
        requestParams.put("district", diqu);//县城区
        requestParams.put("fewnum", "");
        requestParams.put("isInvalid", "");
        requestParams.put("isstopnum", "");
        if(name4.getText().toString().equals("距离最近")){
            requestParams.put("type", "2");//排序
        }else if(name4.getText().toString().equals("人气最高")){
            requestParams.put("type", "3");//排序
        }else if(name4.getText().toString().equals("价格最优")){
            requestParams.put("type", "4");//排序
        }else{
            requestParams.put("type", "1");//排序
        }
        requestParams.put("name", "");//搜索店名
        if(shifoushidnagqianweizhi.equals("yes")){
            requestParams.put("type1", "3");//是否当前位置
            requestParams.put("area", "");//区域
            requestParams.put("city", "");
        }else{
            requestParams.put("type1", "2");//是否当前位置
            requestParams.put("area", read1.getString("diqu", ""));//区域
            requestParams.put("city", read1.getString("cityname", ""));
        }

        Log.i("asdsa",requestParams.toString());
        asyncHttpClient.post(Network.PAIDUIQUHAO_IP, requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Shows the spinner for every refresh, including those started from a
                        // popup rather than a swipe.
                        discover_swipe_refresh.setRefreshing(true);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            int code = arg0.getInt("code");
                            // The clear comes before the code check, so any parsed reply, even a
                            // non-200 one, empties the shop list; the page counter changes only on
                            // 200.
                            list_jsonobject.clear();
                            if (code == 200) {
                                JSONObject data = arg0
                                        .getJSONObject("data");
                                JSONArray jsonArray = data
                                        .getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list_jsonobject.add(jsonArray.getJSONObject(i));

                                }
                                page = jsonArray.length() > 0 ? 2 : 1;
                            }
                            // Turns the spinner off 2000 ms after a parsed reply, even one without
                            // code 200; onFailure turns it off at once instead.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    discover_swipe_refresh.setRefreshing(false);
                                }
                            }, 2000);
                            adpater.notifyDataSetChanged();
                            discover_load_container.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(arg0);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        System.out.println("post request onFailure...");
                        discover_swipe_refresh.setRefreshing(false);
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }

                });
    }

    /**
     * 获得排队数据
     */
    public void RequestPaiDui() {
        // Loads the page held in page. A non-empty 200 reply replaces list_jsonobject with that
        // page rather than appending, then advances page. Example: page 2 with 10 rows shows those
        // 10 and sets page to 3. An empty page leaves both the list and page as they are, so the
        // next pull asks for the same page again.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", ""+page);
        requestParams.put("lng", read1.getString("jingdu", ""));//经度
        requestParams.put("lat", read1.getString("weidu", ""));//纬度
        requestParams.put("dingingtype", caixi);//菜系
        requestParams.put("district", diqu);//县城区
        requestParams.put("fewnum", "");
        requestParams.put("isInvalid", "");
        requestParams.put("isstopnum", "");
        // Sort type comes from name4's text: the three list_paixu labels give 2, 3 and 4, and any
        // other text gives 1.
        if(name4.getText().toString().equals("距离最近")){
            requestParams.put("type", "2");//排序
        }else if(name4.getText().toString().equals("人气最高")){
            requestParams.put("type", "3");//排序
        }else if(name4.getText().toString().equals("价格最优")){
            requestParams.put("type", "4");//排序
        }else{
            requestParams.put("type", "1");//排序
        }
        requestParams.put("name", "");//搜索店名
        // With the extra "yes", type1 is "3" and area and city are blank; otherwise type1 is "2"
        // and area and city come from preferences.
        if(shifoushidnagqianweizhi.equals("yes")){
            requestParams.put("type1", "3");//是否当前位置
            requestParams.put("area", "");//区域
            requestParams.put("city", "");
        }else{
            requestParams.put("type1", "2");//是否当前位置
            requestParams.put("area", read1.getString("diqu", ""));//区域
            requestParams.put("city", read1.getString("cityname", ""));
        }

        Log.i("asdsa",requestParams.toString());
        asyncHttpClient.post(Network.PAIDUIQUHAO_IP, requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        discover_swipe_refresh.setRefreshing(true);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject arg0) {
                        System.out.print(arg0.toString());
                        try {
                            int code = arg0.getInt("code");
                            if (code == 200) {
                                JSONObject data = arg0
                                        .getJSONObject("data");
                                JSONArray jsonArray = data
                                        .getJSONArray("list");
                                // The clear sits inside the length check, so an empty page never
                                // wipes the rows already shown.
                                if(jsonArray.length()>0){
                                    list_jsonobject.clear();
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list_jsonobject.add(jsonArray.getJSONObject(i));

                                    }
                                    adpater.notifyDataSetChanged();
                                }
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    discover_swipe_refresh.setRefreshing(false);
                                }
                            }, 2000);

                            // The footer shown by onTouch is hidden once a reply has been parsed,
                            // whatever its code.
                            discover_load_container.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(arg0);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        System.out.println("post request onFailure...");
                        discover_swipe_refresh.setRefreshing(false);
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }

                });
    }

    /**
     * All four popups are dismissed first because, being non-focusable, they cannot take the back
     * key themselves.
     */
    @Override
    public void onBackPressed() {
        mcontactsBottompopup.dismiss();
        mcontactsBottompopup1.dismiss();
        mcontactsBottompopup2.dismiss();
        mcontactsBottompopup3.dismiss();
        // The screen closes only on a second press within 2000 ms of the last recorded one. Since
        // firstTime starts at 0, the first press only records its time. Example: presses at t and
        // t+1500 close the screen; at t and t+2500 the second press just records t+2500.
        long secondTime = System.currentTimeMillis();
        // 两秒内再次按返回键才退出
        if (secondTime - firstTime > 2000) {
            firstTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Time in milliseconds of the last back press that did not close the screen; 0 before any
     * press.
     */
    long firstTime=0;

}
