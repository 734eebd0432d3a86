/*
 * Shows a paged list of orders, mixing parking-space orders (cid "0") with dining orders, and lets
 * each row open details, pay, settle, review, cancel or navigate. RequestQuanBu posts userid and
 * token from the "lonin" preferences with the current page. A page-1 response replaces arrayList
 * and later pages append to it; MyAdpater renders that list, and getView's status fields pick each
 * row's texts, colours and button actions. Pull-to-refresh, a successful booking cancel (through
 * the SHUAXIN broadcast to DynamicReceiver) and a drag to the bottom followed by lifting the
 * finger all trigger loads. Rows share fields (pname, comadd, coordinates, orderid, cid_zhuo,
 * orderid_zhuo) with the two popups and the requests, so each button sets them to its own row
 * before use.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.hotstore.HotStoreActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.home.xiangqing.TuCaoActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiXiangQingActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.tingchewei.TingCheWeiJieSuanActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部fragment
 */

public class TuiKuanFragment1 extends Fragment implements View.OnTouchListener{
    /**
     * Root of the inflated layout; initView looks up every child view from it, so it must be set
     * before initView runs.
     */
    View view;
    /**
     * "lonin" preferences; their userid and token go into every request this fragment sends.
     */
    SharedPreferences read;
    private MyListView discover_news_list;
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;
    /**
     * Set while a drag sits at the bottom of the scroll view. The next ACTION_UP clears it and
     * loads one more page, so one drag gives at most one request.
     */
    boolean isLoad = false;
    /**
     * Scroll offset sampled on each ACTION_MOVE and compared with the bottom position.
     */
    private int lastY;
    /**
     * Next page number to request. Setting it to 1 means a full reload, which also makes the
     * response handler clear arrayList. It only advances when a response brings at least one item.
     */
    int page = 1;
    /**
     * Replaced with a fresh instance after every successful load, so code holding an older adapter
     * sees none of the list changes.
     */
    private MyAdpater adpater;
    private RelativeLayout rl_tou;
    /**
     * Created and registered in initView, unregistered in onDestroyView.
     */
    private DynamicReceiver dynamicReceiver;


    /**
     * One JSON object per order, in server order across all loaded pages. The adapter and the item
     * click handler both index it by list position, so they always see the same row for a
     * position.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container only supplies layout parameters; false leaves attaching the view to the
        // fragment framework.
        view = inflater.inflate(R.layout.fragment_keshiyong, container, false);
        // initView has to run first: it sets read, read1, every view field and the receiver that
        // the later steps and the first RequestQuanBu use.
        initView();
        // The adapter starts empty because arrayList holds nothing until the first response
        // arrives.
        initData();
        initListener();
        // Starts the first load with page 1; the response is handled asynchronously, after this
        // method has returned the view.
        RequestQuanBu();
        // Both popups are built once here and reused by every row; their buttons can only be
        // tapped after the view is returned, so the popups exist by then.
        initDengLu();
        PopwinDaoHang();
        return view;
    }
    private void initView() {
        // MODE_PRIVATE is the static Context constant, reached here through the activity instance.
        read = getActivity().getSharedPreferences("lonin", getActivity().MODE_PRIVATE);
        // "home" preferences; the strings stored under "weidu" and "jingdu" are parsed as the
        // start latitude and longitude of navigation routes.
        read1 = getActivity().getSharedPreferences("home", getActivity().MODE_PRIVATE);
        rl_tou = (RelativeLayout) view.findViewById(R.id.rl_tou);
        discover_swipe_refresh = (SwipeRefreshLayout)view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView)view.findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
        discover_news_list = (MyListView) view.findViewById(R.id.discover_news_list);
        // The header block of the shared layout is not used in this list.
        rl_tou.setVisibility(View.GONE);
        IntentFilter filter = new IntentFilter();    //新建一个广播过滤器，其名称为：SHUAXIN
        filter.addAction("SHUAXIN");

        // Reacts to SHUAXIN broadcasts by reloading from page 1; see DynamicReceiver.
        dynamicReceiver = new DynamicReceiver();       //定义一个广播接受器
        // Registered on the host activity, so it keeps receiving until onDestroyView unregisters it.
        getActivity().registerReceiver(dynamicReceiver,filter); //注册广播
    }

    private void initData() {
        // The adapter reads arrayList live, so only notifyDataSetChanged or a new adapter makes
        // later list changes visible.
        adpater = new MyAdpater();
        discover_news_list.setAdapter(adpater);
    }

    private void initListener() {
        // Pull-to-refresh reloads from page 1, but only when the scroll view sits at its top.
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if( discover_scroll_view.getScrollY() == 0){//判断是否滑动到顶部
                // Page 1 makes the response handler clear arrayList first, so a refresh replaces
                // the rows instead of appending duplicates.
                page = 1;
                RequestQuanBu();
                }
            }
        });

        // The fragment itself watches drags on the scroll view to drive load-more paging; see
        // onTouch.
        discover_scroll_view.setOnTouchListener(this);
        // Row taps branch on the same status fields getView uses. getString throws JSONException
        // for a missing key; the catch prints it and the tap then does nothing.
        discover_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               try{
                   // cid "0" rows are the ones getView labels 车位号; every other cid is handled as a
                   // dining order in the else branch.
                   if(arrayList.get(position).getString("cid").equals("0")){
                       // carisorepast "1", "3" and any other value except "2" all open
                       // CheWeiXinXiXiangQingActivity with the same orderid and cname extras.
                       if(arrayList.get(position).getString("carisorepast").equals("1")){
                           Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
                           intent.putExtra("orderid",arrayList.get(position).getString("orderid"));
                           intent.putExtra("tingcheweihao",arrayList.get(position).getString("cname"));
                           startActivity(intent);
                       }else if(arrayList.get(position).getString("carisorepast").equals("2")){
                           try {
                               // The end point is the tap time, so the price grows while the order
                               // is still running.
                               long end = System.currentTimeMillis();
                               long start = getTime(arrayList.get(position).getString("carstarttime"));

                               // Elapsed whole seconds since carstarttime. Example: start 10:00
                               // and tap at 11:30:20 give l = 5420 and shi = 1, so zongjiage is
                               // carcost * 2; a tap at 10:05 gives shi = 0 and carcost * 1, so
                               // each started hour is charged.
                               long l = (end-start) / 1000;//秒
                               int miao=(int)(l % 60);
                               int fen=(int)((l/60) % 60);
                               int shi=(int)(l/3600);
                               Intent intent = new Intent(getActivity(), TingCheWeiJieSuanActivity.class);
                               // starttime goes as whole epoch seconds in string form, while
                               // zongjiage goes as an int extra.
                               intent.putExtra("starttime", start/1000+"");
                               intent.putExtra("zid", arrayList.get(position).getString("car_num"));
                               intent.putExtra("cid", arrayList.get(position).getString("cid"));
                               // getInt throws JSONException unless carcost reads as a number, and
                               // the outer catch then swallows the tap.
                               intent.putExtra("zongjiage", (arrayList.get(position).getInt("carcost")*(shi+1)));
                               startActivity(intent);
                           } catch (ParseException e) {
                               e.printStackTrace();
                           }
                       }else if(arrayList.get(position).getString("carisorepast").equals("3")){
                           Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
                           intent.putExtra("orderid",arrayList.get(position).getString("orderid"));
                           intent.putExtra("tingcheweihao",arrayList.get(position).getString("cname"));
                           startActivity(intent);
                       }else{
                           Intent intent = new Intent(getActivity(),CheWeiXinXiXiangQingActivity.class);
                           intent.putExtra("orderid",arrayList.get(position).getString("orderid"));
                           intent.putExtra("tingcheweihao",arrayList.get(position).getString("cname"));
                           startActivity(intent);
                       }
                   }else{
                       // istui "2" or "3" (rows getView marks 已退款) always go to the shop page,
                       // whatever isyuz, paid or isorepast hold.
                       if(!(arrayList.get(position).getString("istui").equals("3")||arrayList.get(position).getString("istui").equals("2"))){
                           // isyuz "1": only isorepast "0" and "3" open the shop page; for any
                           // other isorepast the tap has no effect.
                           if(arrayList.get(position).getString("isyuz").equals("1")){
                               if (arrayList.get(position).getString("isorepast").equals("0")) {
                                   Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                                   intent.putExtra("crid",arrayList.get(position).getString("cid"));
                                   intent.putExtra("huadong","");
                                   startActivity(intent);
                               }else if(arrayList.get(position).getString("isorepast").equals("3")){
                                   Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                                   intent.putExtra("crid",arrayList.get(position).getString("cid"));
                                   intent.putExtra("huadong","");
                                   startActivity(intent);
                               }
                           }else if(arrayList.get(position).getString("isyuz").equals("2")){
                               // paid "1" opens the order details whatever isorepast holds; both
                               // inner branches send the same extras.
                               if(arrayList.get(position).getString("paid").equals("1")){

                                   if(arrayList.get(position).getString("isorepast").equals("2")){
                                       Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
                                       intent.putExtra("order_id",arrayList.get(position).getString("orderid"));
                                       intent.putExtra("cid",arrayList.get(position).getString("cid"));
                                       startActivity(intent);
                                   }else{
                                       Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
                                       intent.putExtra("order_id",arrayList.get(position).getString("orderid"));
                                       intent.putExtra("cid",arrayList.get(position).getString("cid"));
                                       startActivity(intent);
                                   }
                               }else{
                                   // Unpaid orders go to the payment screen, with the title built
                                   // as pname(comadd).
                                   Intent intent = new Intent(getActivity(),ZhiFuDingDanActivity.class);
                                   intent.putExtra("orderid",arrayList.get(position).getString("orderid"));
                                   intent.putExtra("name",arrayList.get(position).getString("pname")+"("+arrayList.get(position).getString("comadd")+")");
                                   startActivity(intent);
                               }
                           }else{
                               // isyuz values other than "1" and "2" split on paid alone, exactly
                               // as "2" does.
                               if(arrayList.get(position).getString("paid").equals("1")){
                                   Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
                                   intent.putExtra("order_id",arrayList.get(position).getString("orderid"));
                                   intent.putExtra("cid",arrayList.get(position).getString("cid"));
                                   startActivity(intent);
                               }else{
                                   Intent intent = new Intent(getActivity(),ZhiFuDingDanActivity.class);
                                   intent.putExtra("orderid",arrayList.get(position).getString("orderid"));
                                   intent.putExtra("name",arrayList.get(position).getString("pname")+"("+arrayList.get(position).getString("comadd")+")");
                                   startActivity(intent);
                               }
                           }
                       }else{
                           Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                           intent.putExtra("crid",arrayList.get(position).getString("cid"));
                           intent.putExtra("huadong","");
                           startActivity(intent);
                       }
                   }
               }catch (JSONException e){
                   e.printStackTrace();
               }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                // On lift, a bottom-of-list flag left by the drag fires exactly one next-page
                // request and is cleared first, so a second lift does not repeat it.
                if (isLoad) {
                    isLoad = false;
                    RequestQuanBu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The bottom is reached when scrollY equals child height minus viewport height.
                // Example: 2400 px of content in an 800 px view is at the bottom at scrollY 1600.
                // lastY > 0 excludes content no taller than the view, where both sides can be 0.
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);
                if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
                    // The footer stays visible until RequestQuanBu's success or finish handler
                    // hides it again.
                    discover_load_container.setVisibility(android.view.View.VISIBLE);
                    isLoad = true;
                }
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Renders arrayList rows; getView picks each row's texts, colours, button visibility and click
     * actions from its status fields.
     */
    class MyAdpater extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count follows arrayList directly, so rows appear only after arrayList
            // changes and the list is notified.
            return arrayList.size();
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
            // Recycled rows get their holder back from the tag, so every state a branch changes
            // (texts, colours, visibility, listeners) must be set again each time a row is bound.
            MyViewHodler viewHodler = null;
            if (convertView == null) {
                viewHodler = new MyViewHodler();
                convertView = View.inflate(getActivity(), R.layout.quanbudingdan_item, null);
                viewHodler.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                viewHodler.tv_wwenzi1 = (TextView) convertView.findViewById(R.id.tv_wwenzi1);
                viewHodler.tv_wwenzi2 = (TextView) convertView.findViewById(R.id.tv_wwenzi2);
                viewHodler.tv_wwenzi3 = (TextView) convertView.findViewById(R.id.tv_wwenzi3);
                viewHodler.tv_wwenzi4 = (TextView) convertView.findViewById(R.id.tv_wwenzi4);
                viewHodler.tv_wwenzi5 = (TextView) convertView.findViewById(R.id.tv_wwenzi5);
                viewHodler.tv_wwenzi6 = (TextView) convertView.findViewById(R.id.tv_wwenzi6);
                viewHodler.tv_wwenzi7 = (TextView) convertView.findViewById(R.id.tv_wwenzi7);
                viewHodler.but1 = (Button)convertView.findViewById(R.id.but1);
                viewHodler.but2 = (Button)convertView.findViewById(R.id.but2);
                viewHodler.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (MyViewHodler) convertView.getTag();
            }
            // Every key below is read for every row, parking or dining. A missing key throws
            // JSONException, and the catch leaves the row showing whatever the inflated or
            // recycled view already held.
            try {
                String saleprice = arrayList.get(position).getString("saleprice");
                final String cid = arrayList.get(position).getString("cid");
                final String carcid = arrayList.get(position).getString("carcid");
                String zid = arrayList.get(position).getString("zid");
                final String car_num = arrayList.get(position).getString("car_num");
                String addtime = arrayList.get(position).getString("addtime");
                String starttime = arrayList.get(position).getString("starttime");

                final String carstarttime = arrayList.get(position).getString("carstarttime");
                final String carendtime = arrayList.get(position).getString("carendtime");
                String caraddtime = arrayList.get(position).getString("caraddtime");

                String carisorepast = arrayList.get(position).getString("carisorepast");
                final String isorepast = arrayList.get(position).getString("isorepast");
                final String isyuz = arrayList.get(position).getString("isyuz");

                String nums = arrayList.get(position).getString("nums");
                final String cname = arrayList.get(position).getString("cname");
                String zname = arrayList.get(position).getString("zname");
                String carprice = arrayList.get(position).getString("carprice");
                // pname, comadd, orderid, latitude and longitude are fragment fields rather than
                // locals. Every row getView binds overwrites them, so they hold the values of the
                // last row processed. The navigation popup and kehuduan read these fields, so each
                // "导航" sets them to its own row first, as "确认离店" does with orderid.
                pname = arrayList.get(position).getString("pname");
                comadd = arrayList.get(position).getString("comadd");
                orderid = arrayList.get(position).getString("orderid");
                // getDouble throws JSONException when latitude or longitude cannot be read as a
                // number, which also aborts binding of the whole row.
                longitude = arrayList.get(position).getDouble("longitude");
                latitude = arrayList.get(position).getDouble("latitude");
                String paid = arrayList.get(position).getString("paid");
                String istui = arrayList.get(position).getString("istui");
                final String logo = arrayList.get(position).getString("logo");
                final int carcost = arrayList.get(position).getInt("carcost");
                final String dingingtype = arrayList.get(position).getString("dingingtype");
                final String isbrokerage = arrayList.get(position).getString("isbrokerage");
                // These colours and the visibility of tv_wwenzi4 are reset first because several
                // branches below change them, and a recycled row would otherwise carry the
                // previous row's settings.
                viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.colorAccent));
                viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.blick));
                viewHodler.tv_wwenzi4.setVisibility(View.VISIBLE);
                if(cid.equals("0")){
                    if(carisorepast.equals("1")){
                        // Kept as a final local so the click opens this row's order, not whatever
                        // the shared orderid field holds at click time.
                        final String orderid1 = arrayList.get(position).getString("orderid");
                        viewHodler.tv_wwenzi5.setText("正在进行");
                        viewHodler.but1.setVisibility(View.VISIBLE);
                        viewHodler.but1.setText("取消预订");
                        viewHodler.but2.setText("导航");
                        viewHodler.tv_wwenzi2.setText("停车时间：--");
                        viewHodler.tv_wwenzi3.setText("费用：--");
                        viewHodler.tv_wwenzi6.setText("车位号");
                        viewHodler.tv_wwenzi7.setText(cname);
                        viewHodler.tv_wwenzi4.setVisibility(View.GONE);
                        viewHodler.but1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
                                intent.putExtra("orderid",orderid1);
                                intent.putExtra("tingcheweihao",cname);
                                startActivity(intent);
                            }
                        });
                        viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                daoHangTo(arrayList.get(position));
                                // The popup is anchored at the bottom of the activity's R.id.ll
                                // view and the window is dimmed to half alpha while it shows; the
                                // popup's dismiss listener restores it.
                                popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                                backgroundAlpaha(getActivity(),0.5f);
                            }
                        });
                    }else if(carisorepast.equals("2")){
                        viewHodler.tv_wwenzi5.setText("正在停车");
                        // No but1 for running parking; but2 opens settlement with the same
                        // per-started-hour price that a row tap computes.
                        viewHodler.but1.setVisibility(View.GONE);
                        viewHodler.but2.setText("点击上锁");
                        viewHodler.tv_wwenzi2.setText("停车时间：--");
                        viewHodler.tv_wwenzi3.setText("费用：--");
                        viewHodler.tv_wwenzi6.setText("车位号");
                        viewHodler.tv_wwenzi7.setText(cname);
                        viewHodler.tv_wwenzi4.setVisibility(View.GONE);
                        viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    long end = System.currentTimeMillis();
                                    // The captured carstarttime is parsed at click time, so the
                                    // elapsed time and price reflect the moment of the tap.
                                    long start = getTime(carstarttime);

                                    long l = (end-start) / 1000;//秒
                                    int miao=(int)(l % 60);
                                    int fen=(int)((l/60) % 60);
                                    int shi=(int)(l/3600);
                                    Intent intent = new Intent(getActivity(), TingCheWeiJieSuanActivity.class);
                                    intent.putExtra("starttime", start/1000+"");
                                    intent.putExtra("zid", car_num);
                                    intent.putExtra("cid", cid);
                                    intent.putExtra("zongjiage", (carcost*(shi+1)));
                                    startActivity(intent);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else if(carisorepast.equals("3")){
                        try {
                            final String orderid1 = arrayList.get(position).getString("orderid");
                            viewHodler.tv_wwenzi5.setText("已完成");
                            viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                            viewHodler.but1.setVisibility(View.GONE);
                            viewHodler.but2.setText("再去看看");

                            // Both ends are parsed at minute precision, so the shown duration
                            // always ends in :00. Example: 09:15 to 11:45 is 9,000,000 ms, shown
                            // as 停车时间:02:30:00.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date beginTime = sdf.parse(carstarttime);
                            Date endTime = sdf.parse(carendtime);
                            long between =  endTime.getTime() - beginTime.getTime();

                            viewHodler.tv_wwenzi2.setText("停车时间:"+getHMS1(between));
                            viewHodler.tv_wwenzi3.setText("费用："+carprice+"元");
                            viewHodler.tv_wwenzi6.setText("车位号");
                            viewHodler.tv_wwenzi7.setText(cname);
                            viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                            viewHodler.tv_wwenzi4.setVisibility(View.GONE);
                            viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
                                    intent.putExtra("orderid",orderid1);
                                    intent.putExtra("tingcheweihao",cname);
                                    startActivity(intent);
                                }
                            });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        final String orderid1 = arrayList.get(position).getString("orderid");
                        viewHodler.tv_wwenzi5.setText("已取消");
                        viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHodler.but1.setVisibility(View.GONE);
                        viewHodler.but2.setText("再去看看");
                        viewHodler.tv_wwenzi2.setText("停车时间：--");
                        viewHodler.tv_wwenzi3.setText("费用：--");
                        viewHodler.tv_wwenzi6.setText("车位号");
                        viewHodler.tv_wwenzi7.setText(cname);
                        viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHodler.tv_wwenzi4.setVisibility(View.GONE);
                        viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
                                intent.putExtra("orderid",orderid1);
                                intent.putExtra("tingcheweihao",cname);
                                startActivity(intent);
                            }
                        });
                    }
                    // Parking rows share the title and the creation time from caraddtime; dining
                    // rows set these inside each of their branches from addtime.
                    viewHodler.tv_name.setText(pname+"("+comadd+")");
                    viewHodler.tv_wwenzi1.setText(caraddtime+" 创建");
                }else{
                    // Refunded dining orders (istui "2" or "3") take precedence over isyuz and
                    // paid; their only button goes to the shop page.
                    if(istui.equals("3")||istui.equals("2")){
                        viewHodler.tv_wwenzi5.setText("已退款");
                        viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHodler.but1.setVisibility(View.GONE);
                        viewHodler.but2.setText("再去看看");
                        viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                        viewHodler.tv_name.setText(pname+"("+comadd+")");
                        viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                        viewHodler.tv_wwenzi6.setText("桌位号");
                        viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                        viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                        viewHodler.tv_wwenzi7.setText(zname);
                        viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                        viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                                intent.putExtra("crid",cid);
                                intent.putExtra("huadong","");
                                startActivity(intent);
                            }
                        });
                    }else{
                        // isyuz "1" rows: only isorepast "0" (正在进行) and "3" (已取消) are drawn; any
                        // other isorepast leaves the row as it was.
                        if (isyuz.equals("1")){
                            if (isorepast.equals("0")) {
                                // orderid_zhuo and cid_zhuo are fragment fields too, overwritten
                                // by each bound row in this state; the cancel button sets them to
                                // its own row before RequestQuXiaoZhuo sends them.
                                orderid_zhuo = arrayList.get(position).getString("orderid");
                                cid_zhuo = arrayList.get(position).getString("cid");
                                viewHodler.tv_wwenzi5.setText("正在进行");
                                viewHodler.but1.setText("取消预订");
                                viewHodler.but1.setVisibility(View.VISIBLE);
                                viewHodler.but2.setText("导航");
                                viewHodler.tv_name.setText(pname+"("+comadd+")");
                                viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                viewHodler.tv_wwenzi6.setText("桌位号");
                                viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                viewHodler.tv_wwenzi4.setVisibility(View.GONE);
                                viewHodler.tv_wwenzi7.setText(zname);
                                viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        daoHangTo(arrayList.get(position));
                                        popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                                        backgroundAlpaha(getActivity(),0.5f);
                                    }
                                });
                                viewHodler.but1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        orderid_zhuo = arrayList.get(position).optString("orderid"); cid_zhuo = arrayList.get(position).optString("cid");
                                        // The same button toggles the confirmation popup: a second
                                        // tap while it shows closes it and restores full window
                                        // alpha.
                                        if(mcontactsBottompopup_denglu.isShowing()){
                                            mcontactsBottompopup_denglu.dismiss();
                                            backgroundAlpaha(getActivity(),1f);
                                        }else{
                                            backgroundAlpaha(getActivity(),0.5f);
                                            mcontactsBottompopup_denglu.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                                        }
                                    }
                                });
                            }else if(isorepast.equals("3")){
                                viewHodler.tv_wwenzi5.setText("已取消");
                                viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                                // For a cancelled booking but1 is reused as 相似商家, sending the
                                // row's dingingtype to HotStoreActivity.
                                viewHodler.but1.setText("相似商家");
                                viewHodler.but1.setVisibility(View.VISIBLE);
                                viewHodler.but2.setText("再去看看");
                                viewHodler.tv_name.setText(pname+"("+comadd+")");
                                viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                viewHodler.tv_wwenzi6.setText("桌位号");
                                viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                viewHodler.tv_wwenzi7.setText(zname);
                                viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                                viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                                        intent.putExtra("crid",cid);
                                        intent.putExtra("huadong","");
                                        startActivity(intent);
                                    }
                                });
                                viewHodler.but1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), HotStoreActivity.class);
                                        intent.putExtra("name",dingingtype);
                                        intent.putExtra("biaoji",2);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else if(isyuz.equals("2")){
                            // isyuz "2": paid "1" splits into finished (isorepast "2") and still
                            // running; unpaid rows get the payment button.
                            if(paid.equals("1")){
                                if(isorepast.equals("2")){
                                    // Captured per row so the review and 确认离店 buttons use this
                                    // row's order id, not the shared field.
                                    final String orderid1 = arrayList.get(position).getString("orderid");
                                    viewHodler.tv_wwenzi5.setText("已完成");
                                    viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                                    viewHodler.but1.setText("确认离店");
                                    viewHodler.but2.setText("去评价");
                                    viewHodler.tv_name.setText(pname+"("+comadd+")");
                                    viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                    viewHodler.tv_wwenzi6.setText("桌位号");
                                    viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so that case is caught here and shown as --.
                                    if(nums.equals("null")){
                                        viewHodler.tv_wwenzi3.setText("就餐人数：--人");
                                    }else{
                                        viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                    }
                                    viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                    viewHodler.tv_wwenzi7.setText(zname);
                                    viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                                    viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), TuCaoActivity.class);
                                            intent.putExtra("logo",logo);
                                            // The name is read again at click time with optString,
                                            // which returns a default instead of throwing for a
                                            // missing key.
                                            intent.putExtra("name",arrayList.get(position).optString("pname")+"("+arrayList.get(position).optString("comadd")+")");
                                            intent.putExtra("orderid",orderid1);
                                            startActivity(intent);
                                        }
                                    });
                                    // 确认离店 is offered only while isbrokerage is "0"; any other
                                    // value hides but1.
                                    if(isbrokerage.equals("0")){
                                        viewHodler.but1.setVisibility(View.VISIBLE);
                                        viewHodler.but1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // RequestQueRen takes no argument and sends the
                                                // shared orderid field, so that field is set to this
                                                // row's id immediately before the call.
                                                orderid = orderid1;
                                                RequestQueRen();
                                            }
                                        });
                                    }else{
                                        viewHodler.but1.setVisibility(View.GONE);
                                    }
                                }else{
                                    // Paid but not finished: shown as 正在进行 with a navigation
                                    // button and no but1.
                                    viewHodler.tv_wwenzi5.setText("正在进行");
                                    viewHodler.but1.setVisibility(View.GONE);
                                    viewHodler.but2.setText("导航");
                                    viewHodler.tv_name.setText(pname+"("+comadd+")");
                                    viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                    viewHodler.tv_wwenzi6.setText("桌位号");
                                    viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                    viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                    viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                    viewHodler.tv_wwenzi7.setText(zname);
                                    viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            daoHangTo(arrayList.get(position));
                                            popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                                            backgroundAlpaha(getActivity(),0.5f);
                                        }
                                    });
                                    // These highlight colours are applied after the texts and
                                    // override the defaults reset at the top of getView.
                                    viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.as));
                                    viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.colorAccent));
                                }
                            }else{
                                // Unpaid isyuz "2" orders show 未付款 and a button to the payment
                                // screen with this row's order id.
                                final String orderid1 = arrayList.get(position).getString("orderid");
                                viewHodler.tv_wwenzi5.setText("未付款");
                                viewHodler.but1.setVisibility(View.GONE);
                                viewHodler.but2.setText("去付款");
                                viewHodler.tv_name.setText(pname+"("+comadd+")");
                                viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                viewHodler.tv_wwenzi6.setText("桌位号");
                                viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                viewHodler.tv_wwenzi7.setText(zname);
                                viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ZhiFuDingDanActivity.class);
                                        intent.putExtra("orderid",orderid1);
                                        intent.putExtra("name",arrayList.get(position).optString("pname")+"("+arrayList.get(position).optString("comadd")+")");
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else{
                            if(paid.equals("1")){
                                final String orderid1 = arrayList.get(position).getString("orderid");
                                viewHodler.tv_wwenzi5.setText("已完成");
                                viewHodler.tv_wwenzi5.setTextColor(getResources().getColor(R.color.text_light_color));
                                viewHodler.but1.setVisibility(View.GONE);
                                viewHodler.but2.setText("去评价");
                                viewHodler.tv_name.setText(pname+"("+comadd+")");
                                viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                viewHodler.tv_wwenzi6.setText("桌位号");
                                viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                viewHodler.tv_wwenzi7.setText(zname);
                                viewHodler.tv_wwenzi7.setTextColor(getResources().getColor(R.color.text_light_color));
                                viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), TuCaoActivity.class);
                                        intent.putExtra("logo",logo);
                                        intent.putExtra("name",arrayList.get(position).optString("pname")+"("+arrayList.get(position).optString("comadd")+")");
                                        intent.putExtra("orderid",orderid1);
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                final String orderid1 = arrayList.get(position).getString("orderid");
                                viewHodler.tv_wwenzi5.setText("未付款");
                                viewHodler.but1.setVisibility(View.GONE);
                                viewHodler.but2.setText("去付款");
                                viewHodler.tv_name.setText(pname+"("+comadd+")");
                                viewHodler.tv_wwenzi1.setText(addtime+" 创建");
                                viewHodler.tv_wwenzi6.setText("桌位号");
                                viewHodler.tv_wwenzi2.setText("就餐时间："+starttime);
                                viewHodler.tv_wwenzi3.setText("就餐人数："+nums+"人");
                                viewHodler.tv_wwenzi4.setText("订单金额："+saleprice+"元");
                                viewHodler.tv_wwenzi7.setText(zname);
                                viewHodler.but2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ZhiFuDingDanActivity.class);
                                        intent.putExtra("orderid",orderid1);
                                        intent.putExtra("name",arrayList.get(position).optString("pname")+"("+arrayList.get(position).optString("comadd")+")");
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
            return convertView;
        }
    }
    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    class MyViewHodler {
        public TextView tv_name;
        public TextView tv_wwenzi1;
        public TextView tv_wwenzi2;
        public TextView tv_wwenzi3;
        public TextView tv_wwenzi4;
        public TextView tv_wwenzi5;
        public TextView tv_wwenzi6;
        public TextView tv_wwenzi7;
        public Button but1;
        public Button but2;
        RelativeLayout rl;
    }
    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     * Example: 0 ms in a UTC+8 zone gives 1970-01-01 08:00:00.
     */
    public static String getHMS(long timebao){
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(timebao);
        SimpleDateFormat fmat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = fmat.format(c.getTime());
        return time;
    }
    /**
     * Formats a millisecond count as HH:mm:ss, with hours not limited to one day. It is
     * used for parking durations.
     */
    public static String getHMS1(long timebao){
        // Integer division drops the leftover milliseconds; %02d pads to two digits but never
        // truncates. Example: 3,725,999 ms gives s = 3725 and 01:02:05, and 100 hours shows as
        // 100:00:00.
        long s = timebao / 1000;
        String time = String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        return time;
    }
    /**
     * Parses yyyy-MM-dd HH:mm in the default time zone into epoch milliseconds, throwing
     * ParseException when the text cannot be parsed. A fresh formatter per call means no
     * SimpleDateFormat state is shared between callers.
     */
    public static long getTime(String time) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long c  = sdf.parse(time).getTime();
        return c;
    }
    /**
     * Posts userid, token and the current page. page is read when the parameters are built, so
     * callers set it first to choose between a reload (1) and the next page.
     */
    public void RequestQuanBu() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        requestParams.put("page",page+"");
        asyncHttpClient.post(Network.QUANBUDINGDAN_IP, requestParams, new JsonHttpResponseHandler() {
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
                    // Only code 200 changes the list; any other code leaves it as it is, and
                    // onFinish still clears the refresh spinner and the footer.
                    if (code == 200) {
                        // Page 1 means a full reload, so earlier rows are dropped before the new
                        // ones are added.
                        if(page == 1){
                            arrayList.clear();
                        }
                        JSONArray array = response.getJSONObject("data").getJSONArray("list");
                        // An empty list leaves page unchanged, so the next load-more asks for the
                        // same page again. Example: page 3 returns 10 items and page becomes 4; if
                        // page 4 comes back empty, page stays 4.
                        if(array.length() > 0){
                            page ++;
                            for(int i = 0;i < array.length();i++){
                                arrayList.add(array.getJSONObject(i));
                            }
                        }
                            // A new adapter is installed on every successful response. The refresh
                            // spinner and the load-more footer are cleared here, and also in
                            // onFinish whatever the outcome.
                            adpater = new MyAdpater();
                            discover_news_list.setAdapter(adpater);
                            adpater.notifyDataSetChanged();
                            discover_swipe_refresh.setRefreshing(false);
                            discover_load_container.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A response without a numeric code or without data.list lands here, and the
                    // adapter is not rebuilt for it.
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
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
    //取消订单
    public void RequestQuXiao(final String orderid) {
        // The orderid parameter hides the orderid field inside this method, so this request never
        // reads the shared field.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        requestParams.put("orderid", orderid);
        Log.i("asda", requestParams.toString());
        asyncHttpClient.post(Network.CAR_QUXIAO_IP, requestParams, new JsonHttpResponseHandler() {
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
                    String  message = response.getString("message");
                    // On code 200 the list reloads from page 1 and a success toast shows;
                    // otherwise the server's message is shown.
                    if (code == 200) {
                        page = 1;
                        RequestQuanBu();
                        Toast.makeText(getActivity(),"取消成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * Ids of the dining booking to cancel; RequestQuXiaoZhuo is their only reader.
     */
    String cid_zhuo,orderid_zhuo;
    /**
     * Yes/no confirmation popup built once in initDengLu and toggled by the cancel button of 正在进行
     * dining rows.
     */
    PopupWindow mcontactsBottompopup_denglu;
    /**
     * Source of the navigation start point for both map options.
     */
    SharedPreferences read1;
    //取消订座
    public void RequestQuXiaoZhuo() {
        // The ids are read when the parameters are built, so the confirm button's call sends the
        // row stored when the popup was opened.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        requestParams.put("cid", cid_zhuo);
        requestParams.put("orderid", orderid_zhuo);
        Log.i("asda", requestParams.toString());
        asyncHttpClient.post(Network.QUXIAOYUYUE_IP, requestParams, new JsonHttpResponseHandler() {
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
                    if (code == 200) {
                        // getInt throws JSONException when data is not numeric, and the catch then
                        // shows no toast at all.
                        int number = response.getInt("data");
                        // Only data == 1 counts as a successful cancel. Any other value shows the
                        // failure toast, as do a non-200 code and a failed request.
                        if(number == 1){
                            Toast.makeText(getActivity(),"订单取消成功",Toast.LENGTH_SHORT).show();
                            Intent i = new Intent();
                            // The reload goes through the SHUAXIN broadcast rather than a direct
                            // call: this fragment's DynamicReceiver resets page and reloads, and
                            // any other receiver registered for the action also gets it.
                            i.setAction("SHUAXIN");
                            i.putExtra("sele", "页面");
                            getActivity().sendBroadcast(i);
                        }else{
                            Toast.makeText(getActivity(),"订单取消失败",Toast.LENGTH_SHORT).show();
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(),"订单取消失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                // Same null check as above: a request failing after the fragment has left its
                // activity shows no toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"订单取消失败",Toast.LENGTH_SHORT).show();
                }
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * Builds the reusable popup asking whether to cancel the booking, with 是 sending the cancel
     * request and 否 just closing.
     */
    private void initDengLu() {
        View contactBottomPopulayout_denglu = View.inflate(getActivity(),  R.layout.popuwindow_tuichu, null);
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events, so the back key can dismiss it, and the dismiss
        // listener then restores alpha.
        mcontactsBottompopup_denglu.setFocusable(true);
        mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whichever path dismisses the popup, this listener restores full window alpha, so
                // the explicit calls in the buttons only repeat it.
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
        TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
        TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
        denglu.setText("是否取消预约");
        queding.setText("是");
        quxiao.setText("否");
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built before dismissal, from the ids the cancel button stored
                // when it opened the popup.
                RequestQuXiaoZhuo();
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(getActivity(), 1f);
            }
        });
    }

    /** Points the navigation popup at row r: its shop and coordinates. */
    void daoHangTo(JSONObject r) {
        // optString and optDouble return defaults instead of throwing (NaN for a missing
        // coordinate), so a row with missing fields still opens the popup.
        pname = r.optString("pname");
        comadd = r.optString("comadd");
        latitude = r.optDouble("latitude");
        longitude = r.optDouble("longitude");
    }

    /**
     * 添加背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // This alpha applies to the whole activity window, so 0.5 makes the screen half
        // transparent while the popup, a separate window, keeps full opacity.
        lp.alpha = bgAlpha;  //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
    /**
     * Navigation chooser popup, built once by PopwinDaoHang and shown by each row's 导航 button
     * after daoHangTo has set its target.
     */
    PopupWindow popPortrait1;
    /**
     * Builds the chooser: the first option opens Baidu Map through kehuduan, the second starts an
     * androidamap route URI when AMap's package is installed, and the cancel area only closes the
     * popup.
     */
    public void PopwinDaoHang() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_portrait_query, null);
        popPortrait1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popPortrait1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setFocusable(true);
        popPortrait1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
        pop_portrait_album.setText("百度地图");
        pop_portrait_takephoto.setText("高德地图");
        // Together with focusable, a touch outside the popup closes it, and the dismiss listener
        // restores the window alpha.
        popPortrait1.setOutsideTouchable(true); // 设置popwindow外部可点击
        // Applies the settings changed above to the popup.
        popPortrait1.update();
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popPortrait1.dismiss();
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kehuduan();
                popPortrait1.dismiss();
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI is started only when the AMap package is found; otherwise a toast says
                // it is missing, and the popup closes in both cases.
                if(isInstallByread("com.autonavi.minimap")){
                    Intent intent = new Intent();
                    // Start point: the value stored under weidu as slat and jingdu as slon. The
                    // destination is the latitude, longitude and pname(comadd) that daoHangTo last
                    // stored.
                    intent.setData(Uri
                            .parse("androidamap://route?sourceApplication=softname&slat="+ Double.parseDouble(read1.getString("weidu","")) +"&slon="+ Double.parseDouble(read1.getString("jingdu",""))
                                    + "&sname=我的位置"
                                    + "&dlat="+latitude+"&dlon="+longitude
                                    +"&dname="+pname+"("+comadd+")"
                                    +"&dev=0&m=0&t=1&showType=1"));
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),"您还没有安装高德地图客户端",Toast.LENGTH_SHORT).show();
                }
                // Dismissing runs the dismiss listener, which restores window alpha for this path
                // too.
                popPortrait1.dismiss();
            }
        });
    }
    /**
     * Destination and order fields read by kehuduan, the AMap option and RequestQueRen; every row
     * shares them.
     */
    double latitude,longitude;
    String pname,comadd;
    String orderid;
    /**
     * Opens Baidu Map's transit route from the stored start point to the destination fields, using
     * the recommended bus strategy.
     */
    public void kehuduan() {
        //构建 导航参数
        LatLng spt = new LatLng(Double.parseDouble(read1.getString("weidu","")), Double.parseDouble(read1.getString("jingdu","")));
        LatLng ept = new LatLng(latitude,longitude);
        RouteParaOption para = new RouteParaOption()
                .startPoint(spt)
                .endPoint(ept).startName("我的位置").endName(pname+"("+comadd+")")
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        // Any exception from opening the Baidu Map route is reported with a toast. The popup is
        // dismissed either way.
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, getActivity());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "无法打开百度地图", Toast.LENGTH_SHORT).show();
        }
        // The popup closes whether or not Baidu Map could be opened.
        popPortrait1.dismiss();
    }
    private boolean isInstallByread(String packageName) {
        // Counts a package as installed when the package manager knows it.
        try {
            // Flag 0 asks for no extra package details; only whether the call throws
            // NameNotFoundException matters.
            getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Posts the shared orderid field, which the 确认离店 button sets just before calling.
     */
    public void RequestQueRen() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        requestParams.put("orderid", orderid);
        asyncHttpClient.post(Network.QUERENLIDIAN_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The handlers here only print; the rows change only on a later reload from
                // refresh, load-more or the SHUAXIN broadcast.
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }
    /**
     * Turns the SHUAXIN broadcast that RequestQuXiaoZhuo sends after a successful cancel into a
     * page-1 reload.
     */
    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("sele");
            // Only the sele value 页面 triggers a reload; any other value is ignored.
            if (name.equals("页面")) {
                page = 1;
                RequestQuanBu();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in initView on each onCreateView, so registrations do
        // not pile up when the view is recreated.
        getActivity().unregisterReceiver(dynamicReceiver);
    }
}
