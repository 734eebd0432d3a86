/*
 * Runs the app's home screen. It first gets a city and district, either from a one-shot Baidu
 * location fix or from a city the user picks. It posts them, with the stored user id, token and
 * coordinates, to the home endpoint. The reply fills a banner pager with dots, a text ticker, a
 * grid, a list, a shop count, an orders icon and a parking-timer card whose fee is recomputed
 * every second. RequestNex, RequestNex1 and RequestNex2 share the fields the views read
 * (listimage, listwen, jsonrenmen, jsonjingxuan, cid, zid, starttime, carcost). The "home"
 * preferences cache the last coordinates, city and district. onCreateView must run before anything
 * else, because it sets the preference handles that the listener and every request read. Three
 * broadcast receivers registered on the host activity can refresh the data or stop the timer, and
 * onDestroy unregisters them.
 */
package com.dalnovio.yimaxingtianxia.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.adpater.GridAdpater;
import com.dalnovio.yimaxingtianxia.home.adpater.ListAdpater;
import com.dalnovio.yimaxingtianxia.home.city.ActivitySelectCity;
import com.dalnovio.yimaxingtianxia.home.hotstore.HotStoreActivity;
import com.dalnovio.yimaxingtianxia.home.saixuan.HomeDingDangZhuanRangActivity;
import com.dalnovio.yimaxingtianxia.home.saixuan.LookCarActivity;
import com.dalnovio.yimaxingtianxia.home.saixuan.PaiDuiQuHaoActivity;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.home.viewpager.CycleViewPager;
import com.dalnovio.yimaxingtianxia.home.xiangqing.QuHaoXiangQingActvity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.SpecSelect1Activity;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.YuDingLieBiaoActivity;
import com.dalnovio.yimaxingtianxia.main.LocationService;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ChongZhiActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.MessageActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.tingchewei.TingCheWeiJieSuanActivity;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Time;
import com.dalnovio.yimaxingtianxia.utils.WebViewActivity;
import com.dalnovio.yimaxingtianxia.utils.zhuangtailan.StatusBarUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Fields are declared throughout the class body, not only here. The preference handles, list
 * backings and booking fields further down are shared by the request callbacks, adapters and
 * listeners.
 */
public class HomeFragment extends Fragment {
    private View view;
    private View view_dian;
    private LinearLayout activity_main;
    /**
     * Holds the city from the latest fix, or the picker's value exactly as returned.
     * onActivityResult appends 市 only to the copy it sends, so this field may lack it. Later
     * refreshes and searches send this field as it stands.
     */
    private String cityname = "";
    private LocationService locationService;
    private View contactBottomPopulayout;
    private View contactBottomPopulayout1;
    /**
     * Built by initContactsBottmoPopu with three fixed rows; iv_clear and the row clicks dismiss
     * it and restore the window alpha to 1.
     */
    private PopupWindow mcontactsBottompopup;
    /**
     * Built by initdingdanhaoBottmoPopu and toggled by iv_dingdan; its rows come from dingdanList,
     * which RequestNetDingDan fills.
     */
    private PopupWindow mcontactsBottompopup1;
    private LinearLayout ll;
    private LinearLayout ll_xianshi;
    private RelativeLayout rl_error;
    private ImageView iv_dingdan;
    private Button but_jiazai;
    private LinearLayout yudingshijian;
    /**
     * Both popup initialisers assign iv_clear and listView. initContactsBottmoPopu runs second in
     * onCreateView, so these fields end up pointing at the contacts popup's views, and the
     * iv_clear listener in initListener acts on that popup.
     */
    ImageView top_iamge, iv_clear;
    ListView listView;
    TextView number, city;
    private TextView city_name, tv_riqi, tv_renshu, tv_shijian;
    private MyGridView gridview;
    private MyListView listview;
    private ViewFlipper vf;
    private ScrollView home_scroll_view;
    private Button but_yuding;
    private SwipeRefreshLayout home_swipe_refresh;
    private LinearLayout home_search;
    private LinearLayout ll_dingwei;
    private LinearLayout parkingSpace;
    private LinearLayout reserveSeat;
    private LinearLayout transfer;
    private LinearLayout paiduiquhao;
    private ListAdpater adpater;
    private GridAdpater gridAdpater;
    private MyDingDanAdpater adpater_dingdan;

    private FrameLayout fl_dingdan;
    CycleViewPager mPager;
    private RelativeLayout tingcheweijishi;
    private TextView tv_jishi, tv_jiage;
    private EditText ed_caixi;
    /**
     * Fee last computed by the ticker, in the same units as carcost. The parking card click hands
     * it to the settlement screen.
     */
    int zongjiage;
    /**
     * cid and zid come from the home response's cardata object and are forwarded to the settlement
     * screen; they keep their previous values if those keys are missing.
     */
    String cid;
    String zid;
    /**
     * Fee per started hour, read from cardata only when the timer card is shown.
     */
    int carcost;
    /**
     * Elapsed parking time in seconds. A request sets it as current epoch seconds minus starttime,
     * and each tick adds one.
     */
    long tingcheshiian;

    /**
     * The ticker runnable is posted to this handler, so at most one pending tick exists as long as
     * every post is preceded by removeCallbacks(runnable).
     */
    Handler handler = new Handler();
    // Ticks the parking timer once a second and recomputes the fee per started hour
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The counter advances before formatting, so the first tick after a request shows one
            // second more than the computed elapsed time.
            tingcheshiian = tingcheshiian + 1;
            // formatDuring takes milliseconds, hence the factor of 1000; its output is then parsed
            // back below, so its "D 天 H:M:S" shape must not change.
            tv_jishi.setText(formatDuring(tingcheshiian * 1000));
            // Reposting itself keeps the ticker alive until removeCallbacks(runnable) is called.
            // That happens before a restart, when the stop broadcast arrives and in onDestroy.
            handler.postDelayed(this, 1000);
            // With one day or more the text is like "1 天 1:1:1". The part after 天 gives the hours
            // and the part before it gives the days. The fee counts every started hour: 90061 s
            // gives 1*24 + 1 + 1 = 26 hours, so a carcost of 5 shows 130.
            if (tv_jishi.getText().toString().trim().contains("天")) {
                String fe = tv_jishi.getText().toString().trim().split("天")[1].split(":")[0];
                String ff = tv_jishi.getText().toString().trim().split("天")[0];
                tv_jiage.setText("当前停车费：" + carcost * (Integer.parseInt(ff.trim()) * 24 + Integer.parseInt(fe.trim()) + 1) + "元");
                // zongjiage repeats the displayed arithmetic so the settlement screen receives the
                // same number the label shows.
                zongjiage = carcost * (Integer.parseInt(fe.trim()) + 1 + (Integer.parseInt(ff.trim()) * 24));
            } else {
                // Under one day the text is "H:M:S" with no padding. The hour field plus one is
                // billed, so 3725 s shows "1:2:5" and charges 2 * carcost; even a few seconds
                // charge a full hour.
                tv_jiage.setText("当前停车费：" + carcost * (Integer.parseInt(tv_jishi.getText().toString().trim().split(":")[0]) + 1) + "元");
                zongjiage = carcost * (Integer.parseInt(tv_jishi.getText().toString().trim().split(":")[0]) + 1);
            }

        }
    };



    /**
     * Longitude (jingdu) and latitude (weidu) from the fix; before any fix they are 0.0 and every
     * request sends them as "0.0".
     */
    double jingdu;
    double weidu;
    /**
     * District from the fix. It is sent as area by RequestNex and RequestNex1 and passed to
     * search; a picked city sends an empty area instead.
     */
    private String quxianweizhi = "";
    /**
     * "yes" while data comes from the device fix, "no" once the user has picked a city. It is
     * forwarded to several screens and checked by relocateIfPickedCityRefused.
     */
    private String shifoushidnagqianweizhi = "yes";
    /**
     * Half-hour booking slots from 8:30 to 20:00 in ascending order; initData depends on that
     * order to pick the next slot.
     */
    ArrayList<String> list1 = new ArrayList<>();
    /**
     * Acts on one usable fix and then unregisters itself and stops the service. A new fix needs
     * the listener registered again, which initView and relocateIfPickedCityRefused do.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and server-error fixes are dropped without any request, so the screen
            // stays empty until a retry, a refresh or a city pick.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nlocType : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                // The coordinates and names are stored in fields first, because RequestNex below
                // reads jingdu and weidu from the fields rather than from the location.
                weidu = location.getLatitude();
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                jingdu = location.getLongitude();
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                sb.append("\nCountryCode : ");
                sb.append(location.getCountryCode());
                sb.append("\nCountry : ");
                sb.append(location.getCountry());
                sb.append("\ncitycode : ");
                sb.append(location.getCityCode());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                cityname = location.getCity();
                // The city appears in two labels: city next to the shop count and city_name on the
                // location button.
                city.setText(cityname);
                sb.append("\nDistrict : ");
                sb.append(location.getDistrict());
                quxianweizhi = location.getDistrict();
                city_name.setText(cityname);
                // Caches the fix in the "home" preferences. commit writes synchronously, and
                // RequestCity later writes to the same cityname and diqu keys.
                editor.putString("jingdu", jingdu + "");
                editor.putString("weidu", weidu + "");
                editor.putString("cityname", cityname);
                editor.putString("diqu", quxianweizhi);
                editor.commit();
                sb.append("\nStreet : ");
                sb.append(location.getStreet());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());
                sb.append("\nlocationdescribe: ");
                sb.append(location.getLocationDescribe());
                sb.append("\nPoi: ");
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = (Poi) location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");

                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.hasAltitude()) {
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());
                    }
                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    sb.append("\ndescribe : ");

                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");

                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                    // Shown only for criteria failures, which the SDK reports when it has no
                    // usable basis for a fix; the dialog cannot be cancelled and its button only
                    // closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("权限提醒");
                    builder.setMessage("该应用需要获取定位权限，请前往“设置-应用管理”开启“您的位置”权限!");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // Turns the spinner on at once, before RequestNex's own delayed spinner and its
                // one-second switch-off after success.
                home_swipe_refresh.setRefreshing(true);
                RequestNex(quxianweizhi, cityname);
                // Resets the flag even if the user had picked a city earlier, since the data now
                // follows the device position.
                shifoushidnagqianweizhi = "yes";
                // Unregistering here makes the fix one-shot; without it every later fix would
                // trigger another full home request.
                locationService.unregisterListener(mListener);
                locationService.stop();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. The preference handles must exist before initView starts location and
        // before RequestXiaoXi reads the token. initView must set hour, minute and tv_shijian
        // before initData uses them. initListener must run after both popups exist, because it
        // wires iv_clear and iv_dingdan.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // "home" is written through editor and read through read1; "lonin" supplies the userid and
        // token, which default to "" when missing.
        editor = getActivity().getSharedPreferences("home", Context.MODE_PRIVATE).edit();
        editor1 = getActivity().getSharedPreferences("stattime", Context.MODE_PRIVATE).edit();
        read = getActivity().getSharedPreferences("lonin", Context.MODE_PRIVATE);
        read1 = getActivity().getSharedPreferences("home", Context.MODE_PRIVATE);
        // color is a field initialiser, so it is already set when this runs in onCreateView.
        StatusBarUtil.setColor(getActivity(), color, 10);
        initdingdanhaoBottmoPopu();
        initContactsBottmoPopu();
        initView();
        initData();
        initListener();
        RequestXiaoXi();
        // Shows the first entry of yudingshijain.time(), the same value riqi starts with, labelled
        // as today, and the first party size from renshu().
        tv_riqi.setText(yudingshijain.time()[0] + " " + "今天");
        tv_renshu.setText(yudingshijain.renshu().get(0) + "人");
        return view;
    }

    /**
     * Fills the slot list and preselects a time. It needs hour and minute, which initView captured
     * just before.
     */
    private void initData() {
        list1.add("8:30");
        list1.add("9:00");
        list1.add("9:30");
        list1.add("10:00");
        list1.add("10:30");
        list1.add("11:00");
        list1.add("11:30");
        list1.add("12:00");
        list1.add("12:30");
        list1.add("13:00");
        list1.add("13:30");
        list1.add("14:00");
        list1.add("14:30");
        list1.add("15:00");
        list1.add("15:30");
        list1.add("16:00");
        list1.add("16:30");
        list1.add("17:00");
        list1.add("17:30");
        list1.add("18:00");
        list1.add("18:30");
        list1.add("19:00");
        list1.add("19:30");
        list1.add("20:00");


        // Preselect the slot following the last one that starts before now + 30 minutes
        for (int i = 0; i < list1.size(); i++) {
            // The last slot is skipped because a match writes slot i + 1.
            if (i != list1.size() - 1) {
                // Both sides are milliseconds since midnight. At 10:05 the threshold is 10:35;
                // slots up to 10:30 match, and the last match writes 11:00. Before 8:00 nothing
                // matches and shijian stays "". From 19:30 onward 20:00 is picked.
                if (hour * 60 * 60 * 1000 + minute * 60 * 1000 + 30 * 60 * 1000 > Long.parseLong("" + list1.get(i).split(":")[0]) * 60 * 60 * 1000 + Long.parseLong("" + list1.get(i).split(":")[1]) * 60 * 1000) {

                    tv_shijian.setText(list1.get(i + 1).split(":")[0] + ":" + list1.get(i + 1).split(":")[1]);
                    shijian = list1.get(i + 1).split(":")[0] + ":" + list1.get(i + 1).split(":")[1];
                }
            }
        }
    }

    /**
     * Binds the views, starts the location lookup, links the scroll view to the refresh gesture
     * and registers the three broadcast receivers.
     */
    private void initView() {
        // listIv must exist before the first lunbo, because addPoints and the page listener use
        // it.
        listIv = new ArrayList<>();
        view_dian = (View) view.findViewById(R.id.view_dian);
        fl_dingdan = (FrameLayout) view.findViewById(R.id.fl_dingdan);
        but_jiazai = (Button) view.findViewById(R.id.but_jiazai);
        ll_xianshi = (LinearLayout) view.findViewById(R.id.ll_xianshi);
        rl_error = (RelativeLayout) view.findViewById(R.id.rl_error);
        home_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.home_swipe_refresh);
        home_scroll_view = (ScrollView) view.findViewById(R.id.home_scroll_view);
        tv_riqi = (TextView) view.findViewById(R.id.tv_riqi);
        tv_renshu = (TextView) view.findViewById(R.id.tv_renshu);
        tv_shijian = (TextView) view.findViewById(R.id.tv_shijian);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        mPager = (CycleViewPager) view.findViewById(R.id.viewpager);
        but_yuding = (Button) view.findViewById(R.id.but_yuding);
        yudingshijian = (LinearLayout) view.findViewById(R.id.yudingshijian);
        city_name = (TextView) view.findViewById(R.id.city_name);
        home_search = (LinearLayout) view.findViewById(R.id.home_search);
        ll_dingwei = (LinearLayout) view.findViewById(R.id.ll_dingwei);
        parkingSpace = (LinearLayout) view.findViewById(R.id.parkingSpace);
        reserveSeat = (LinearLayout) view.findViewById(R.id.reserveSeat);
        transfer = (LinearLayout) view.findViewById(R.id.transfer);
        paiduiquhao = (LinearLayout) view.findViewById(R.id.paiduiquhao);
        top_iamge = (ImageView) view.findViewById(R.id.top_iamge);
        number = (TextView) view.findViewById(R.id.number);
        city = (TextView) view.findViewById(R.id.city);
        gridview = (MyGridView) view.findViewById(R.id.gridview);
        listview = (MyListView) view.findViewById(R.id.listview);
        vf = (ViewFlipper) view.findViewById(R.id.vf);
        iv_dingdan = (ImageView) view.findViewById(R.id.iv_dingdan);

        tingcheweijishi = (RelativeLayout) view.findViewById(R.id.tingcheweijishi);
        tv_jishi = (TextView) view.findViewById(R.id.tv_jishi);
        ed_caixi = (EditText) view.findViewById(R.id.ed_caixi);
        tv_jiage = (TextView) view.findViewById(R.id.tv_jiage);
        // The location service belongs to the application object, so this fragment registers its
        // own listener on it and onStop detaches it.
        locationService = ((MyApplication) getActivity().getApplication()).locationService;

        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        getLocalCity();
        if (home_scroll_view != null) {
            // Pull-to-refresh is enabled only while the scroll view is at its top. Otherwise
            // pulling down while scrolled would start a refresh instead of scrolling up.
            home_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (home_swipe_refresh != null) {
                        home_swipe_refresh.setEnabled((home_scroll_view.getScrollY() == 0));
                    }
                }
            });
        }
        home_scroll_view.smoothScrollTo(0, 0);
        // Taking focus away from the embedded grid and list keeps them from claiming focus on
        // layout, which would scroll the ScrollView away from its top.
        gridview.setFocusable(false);
        listview.setFocusable(false);
        IntentFilter filter = new IntentFilter();
        // The three receivers act on distinct actions: one stops the parking timer, one refreshes
        // home data and one refreshes the message dot. They are registered on the activity, so
        // onDestroy must unregister them.
        filter.addAction("zhangsan");
        dynamicReceiver = new DynamicReceiver();
        getActivity().registerReceiver(dynamicReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("shijian");
        dynamicReceiver1 = new DynamicReceiver1();
        getActivity().registerReceiver(dynamicReceiver1, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("xiaoxi");
        dynamicReceiver2 = new DynamicReceiver2();
        getActivity().registerReceiver(dynamicReceiver2, filter2);

        // hour and minute are captured once, when the view is created. initData uses them, and the
        // 999 result falls back to them, so neither follows the clock afterwards.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
    }


    /**
     * Called when the server refuses a home request. A refused picked city falls back to the
     * device's fix; a refused fix is not retried.
     */
    private void relocateIfPickedCityRefused() {
        // The listener unregistered itself after the last fix, so it must be registered and
        // started again before a new fix can arrive.
        if ("no".equals(shifoushidnagqianweizhi)) {
            locationService.registerListener(mListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            getLocalCity();
        }
    }

    /**
     * Rebuilds the vertical text ticker from listwen, one 11sp TextView per entry. It clears old
     * children first so repeated home responses don't stack entries.
     */
    public void wenzilunbo() {
        vf.removeAllViews();
        for (int i = 0; i < listwen.size(); i++) {
            TextView tv = new TextView(getActivity());
            tv.setText(listwen.get(i).toString());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            vf.addView(tv);
        }
        vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
        vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
        vf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Flipping starts on every call; the views from earlier calls were removed above, so only
        // the current texts cycle.
        vf.startFlipping();
    }

    /**
     * Gives the pager a fresh adapter over listimage and rebuilds the dots, so it must run after
     * listimage has been refilled.
     */
    public void lunbo() {
        MyAdapter adapter = new MyAdapter();
        mPager.setAdapter(adapter);
        addPoints();
        mPager.startSocll();
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pager positions are offset by one from the dots: position p selects dot p - 1.
                // Position 0 and position listIv.size() + 1 both select the last dot. With 3 dots,
                // positions 1, 2 and 3 select dots 0, 1 and 2.
                int j;
                if (position - 1 < 0) {
                    j = listIv.size() - 1;
                } else if (position - 1 == listIv.size()) {
                    j = listIv.size() - 1;
                } else {
                    j = position - 1;
                }

                // The selected dot is the disabled one, matching addPoints, which disables dot 0
                // at first; dot_selector draws the two states differently.
                for (int i = 0; i < listIv.size(); i++) {

                    if (i == j) {
                        listIv.get(i).setEnabled(false);
                    } else {
                        listIv.get(i).setEnabled(true);
                    }
                }
            }
        });


    }

    /**
     * Wires every click and gesture. Most open other screens with the current city, booking
     * choices or parking data as extras, and only the refresh paths call back into the request
     * methods.
     */
    private void initListener() {
        fl_dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        but_jiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button uses RequestNex, which also restarts the parking timer, while
                // the swipe gesture below uses RequestNex1, which leaves the card and ticker as
                // they are.
                RequestNex(quxianweizhi, cityname);
            }
        });
        home_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestNex1(quxianweizhi, cityname);
            }
        });
        iv_dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the orders popup. Opening it starts an asynchronous fetch, so the notify
                // below redraws the old dingdanList, and the fetch's own notify shows the new one.
                if (mcontactsBottompopup1.isShowing()) {
                    mcontactsBottompopup1.dismiss();
                } else {
                    mcontactsBottompopup1.showAsDropDown(getActivity().findViewById(R.id.iv_dingdan));
                    RequestNetDingDan();
                    adpater_dingdan.notifyDataSetChanged();
                }

            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopActivity_xin.class);
                try {
                    // The row position indexes jsonjingxuan, the same array given to the list
                    // adapter. If the key is missing, the exception is printed and the screen
                    // still opens, with fewer extras.
                    intent.putExtra("crid", jsonjingxuan.getJSONObject(position).getString("cid"));
                    intent.putExtra("istan", "弹出");
                    intent.putExtra("guanbi", 2);
                    intent.putExtra("act", 2);
                    intent.putExtra("huadong", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HotStoreActivity.class);
                try {
                    // Same pattern for the grid: position indexes jsonrenmen, and the lid and
                    // lname of that entry are passed on.
                    intent.putExtra("id", jsonrenmen.getJSONObject(position).getString("lid"));
                    intent.putExtra("name", jsonrenmen.getJSONObject(position).getString("lname"));
                    intent.putExtra("biaoji", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        ll_dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city picker; the picked name comes back through onActivityResult's 99
                // branch.
                startActivityForResult(new Intent(getActivity(), ActivitySelectCity.class), 99);

            }
        });
        home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SeachActivty.class);
                intent.putExtra("chengshi", cityname);
                intent.putExtra("quyu", quxianweizhi);
                startActivity(intent);
            }
        });
        parkingSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LookCarActivity.class);
                // The same screen opens for two tiles, told apart only by qingqiubiaoji "1" or
                // "2".
                intent.putExtra("qingqiubiaoji", "1");
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);

            }
        });
        reserveSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LookCarActivity.class);
                intent.putExtra("qingqiubiaoji", "2");
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);
            }
        });
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeDingDangZhuanRangActivity.class);
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);
            }
        });
        paiduiquhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PaiDuiQuHaoActivity.class);
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);
            }
        });
        // Closes the contacts popup and restores full window opacity, undoing any dimming from
        // backgroundAlpaha.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup.dismiss();
                backgroundAlpaha(getActivity(), 1);
            }
        });
        yudingshijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last picked indices so the picker can reopen on them; its reply
                // arrives through onActivityResult's 999 branch.
                Intent intent = new Intent(getActivity(), SpecSelect1Activity.class);
                intent.putExtra("renshuwenzhi", renshuwenzhi);
                intent.putExtra("riqiweizhi", riqiweizhi);
                intent.putExtra("shijianweizhi", shijianweizhi);
                startActivityForResult(intent, 999);
                getActivity().overridePendingTransition(R.anim.push_up_in, 0);
            }
        });
        but_yuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking list receives the current date, party size and time. shijian is
                // whatever initData or the picker last set, and may be "".
                Intent intent = new Intent(getActivity(), YuDingLieBiaoActivity.class);
                intent.putExtra("riqi", riqi);
                intent.putExtra("renshu", renshu);
                intent.putExtra("dangqianchuandeshijian", shijian);
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);
            }
        });
        ed_caixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YuDingLieBiaoActivity.class);
                intent.putExtra("riqi", riqi);
                intent.putExtra("renshu", renshu);
                intent.putExtra("dangqianchuandeshijian", shijian);
                intent.putExtra("shifoushidnagqianweizhi", shifoushidnagqianweizhi);
                startActivity(intent);
                // The keyboard is hidden after the new screen is started, using the window token
                // of the view that currently has focus.
                InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        tingcheweijishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the values as they stand at the moment of the click; zongjiage keeps
                // changing every second while the ticker runs.
                Intent inent = new Intent(getActivity(), TingCheWeiJieSuanActivity.class);
                inent.putExtra("starttime", starttime);
                inent.putExtra("zid", zid);
                inent.putExtra("cid", cid);
                inent.putExtra("zongjiage", zongjiage);
                startActivity(inent);
            }
        });
    }


    /**
     * Only starts the service; results go only to listeners registered beforehand, which initView
     * and relocateIfPickedCityRefused do first.
     */
    private void getLocalCity() {
        locationService.start();

    }


    @Override
    public void onStop() {
        // Detaches and stops location when the fragment stops. Nothing in onStart restarts it, so
        // a fix still pending at that point is lost.
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (resultCode) {
                case 99:
                    cityname = data.getStringExtra("lngCityName");
                    // The requests always send the name ending in 市. A picked name already ending
                    // in 市 is sent as is; otherwise the suffix is appended for the request and the
                    // cache comparison, while cityname and the labels keep the bare name.
                    if (cityname.contains("市")) {
                        city_name.setText(cityname);
                        // If the pick equals the cached city, the lighter RequestNex1 runs;
                        // otherwise RequestNex runs, which also restarts the parking timer. Either
                        // way the area sent is empty.
                        if (read1.getString("cityname", "").equals(cityname)) {
                            RequestNex1("", cityname);
                            // The flag is set right after the asynchronous post returns, before
                            // any response, so relocateIfPickedCityRefused sees "no" if the server
                            // refuses this city.
                            shifoushidnagqianweizhi = "no";
                        } else {
                            RequestNex("", cityname);
                            shifoushidnagqianweizhi = "no";
                        }
                        // Asks the server for the city and its area and caches them in "home",
                        // which the next pick is compared against.
                        RequestCity(cityname);
                    } else {
                        city_name.setText(cityname);
                        if (read1.getString("cityname", "").equals(cityname + "市")) {
                            RequestNex1("", cityname + "市");
                            shifoushidnagqianweizhi = "no";
                        } else {
                            RequestNex("", cityname + "市");
                            shifoushidnagqianweizhi = "no";
                        }
                        RequestCity(cityname + "市");
                    }

                    city.setText(cityname);
                    break;
                case 999:
                    Bundle bundle2 = data.getBundleExtra("bundle2");
                    // The indices are kept only to reopen the picker on the same choices, while
                    // riqi, renshu and shijian are what the booking screens receive.
                    renshuwenzhi = bundle2.getInt("renshuwenzhi");
                    riqiweizhi = bundle2.getInt("riqiweizhi");
                    shijianweizhi = bundle2.getInt("shijianweizhi");
                    riqi = bundle2.getString("riqi");
                    renshu = bundle2.getString("renshu");
                    shijian = bundle2.getString("shijian");
                    tv_riqi.setText(bundle2.getString("riqi"));
                    tv_renshu.setText(bundle2.getString("renshu"));
                    // An empty time falls back to the hour and minute captured in initView,
                    // without zero padding, so 9:05 becomes "9:5".
                    if (bundle2.getString("shijian").equals("")) {
                        shijian = hour + ":" + minute;
                        tv_shijian.setText(shijian);
                    } else {
                        tv_shijian.setText(bundle2.getString("shijian"));
                    }
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a full-width popup over MyAdpater's three fixed rows. Any row closes it, restores
     * opacity and opens the car screen. It runs after initdingdanhaoBottmoPopu, so listView and
     * iv_clear finally point at its views.
     */
    private void initContactsBottmoPopu() {
        contactBottomPopulayout = View.inflate(getActivity(), R.layout.popuwindow, null);
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);
        mcontactsBottompopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup.setFocusable(true);
        listView = (ListView) contactBottomPopulayout.findViewById(R.id.listview);
        iv_clear = (ImageView) contactBottomPopulayout.findViewById(R.id.iv_clear);
        MyAdpater adpater = new MyAdpater();
        listView.setAdapter(adpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mcontactsBottompopup.dismiss();
                backgroundAlpaha(getActivity(), 1);
                startActivity(new Intent(getActivity(), LookCarActivity.class));

            }
        });

    }

    class MyViewHodler {
        private TextView tv;
    }


    /**
     * Sets the window's alpha attribute and adds FLAG_DIM_BEHIND. Passing 1 restores full opacity;
     * the flag itself is never cleared here.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * One dot per banner entry, rebuilt by addPoints and read by the page listener in lunbo.
     */
    private List<ImageView> listIv;

    /**
     * Clears both the layout and listIv before adding, so a refresh replaces the dots instead of
     * appending. The margins are raw pixels, because LinearLayout.LayoutParams takes pixels.
     */
    private void addPoints() {
        ll.removeAllViews();
        listIv.clear();
        for (int i = 0; i < listimage.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.dot_selector);
            if (i == 0) {
                imageView.setEnabled(false);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.bottomMargin = 15;
            ll.addView(imageView, params);
            listIv.add(imageView);
        }
    }

    /**
     * Builds the orders popup from the same layout as the contacts popup. It hides the close icon,
     * fixes the list at 270 pixels and shows dingdanList rows, and a tapped row opens its detail
     * by cid.
     */
    private void initdingdanhaoBottmoPopu() {
        contactBottomPopulayout1 = View.inflate(getActivity(), R.layout.popuwindow, null);
        mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
        mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
        mcontactsBottompopup1.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup1.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup1.setFocusable(true);
        // A background drawable is set so touches outside the popup dismiss it, which older
        // Android versions need in order to honour setFocusable(true).
        mcontactsBottompopup1.setBackgroundDrawable(new ColorDrawable());
        listView = (ListView) contactBottomPopulayout1.findViewById(R.id.listview);
        iv_clear = (ImageView) contactBottomPopulayout1.findViewById(R.id.iv_clear);
        listView.setBackgroundResource(R.drawable.pop_dingdanhao);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = 270;
        listView.setLayoutParams(lp);
        iv_clear.setVisibility(View.GONE);
        adpater_dingdan = new MyDingDanAdpater();
        listView.setAdapter(adpater_dingdan);
        adpater_dingdan.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), QuHaoXiangQingActvity.class);
                try {
                    intent.putExtra("crid", dingdanList.get(position).getString("cid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                mcontactsBottompopup1.dismiss();
            }
        });
    }

    /**
     * Picker positions for date, party size and time; they start at 0 and only the 999 result
     * updates them.
     */
    int riqiweizhi = 0;
    int renshuwenzhi = 0;
    int shijianweizhi = 0;
    /**
     * yudingshijain must stay declared above riqi, because riqi's initialiser calls it, and field
     * initialisers run in order.
     */
    Time yudingshijain = new Time();
    String riqi = yudingshijain.time()[0];
    String renshu = "1";
    /**
     * Starts empty; initData sets it to the preselected slot, and the picker may replace it.
     */
    String shijian = "";
    int hour;
    int minute;

    /**
     * Pager adapter over listimage. Each page is an ImageView loaded from the entry's image URL,
     * and a tap acts on the entry's type: webJump opens the url, recharge opens top-up and
     * shopInfo opens the shop by cid. Other types do nothing.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listimage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own ImageView, the object instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getActivity());
            // The view is added before loading, and any failure in the try is swallowed, so a
            // malformed entry still yields a blank page and keeps positions aligned with the dots.
            container.addView(imageView);
            try {
                ImageLoader.getInstance().displayImage(listimage.get(position).getString("image"), imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (listimage.get(position).getString("type").equals("webJump")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", listimage.get(position).getString("url"));
                                intent.putExtra("cid", listimage.get(position).getString("cid"));
                                startActivity(intent);
                            } else if (listimage.get(position).getString("type").equals("recharge")) {
                                Intent intent = new Intent(getActivity(), ChongZhiActivity.class);
                                startActivity(intent);
                            } else if (listimage.get(position).getString("type").equals("shopInfo")) {
                                Intent intent = new Intent(getActivity(), ShopActivity.class);
                                intent.putExtra("crid", listimage.get(position).getString("cid"));
                                intent.putExtra("huadong", "");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class MyViewHodlerDingDan {
        private TextView tv_name;
        private TextView quhao;
        private TextView dengaizhuoshu;
        private TextView zhuohaoshu;
        private TextView daxiaozhuo;
        private TextView dengdaishijian;
    }

    /**
     * Row adapter for the orders popup over dingdanList. It recycles rows through
     * MyViewHodlerDingDan, and getItem and getItemId return placeholders.
     */
    class MyDingDanAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return dingdanList.size();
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
            MyViewHodlerDingDan dingdanhodler;
            if (convertView == null) {
                dingdanhodler = new MyViewHodlerDingDan();
                convertView = View.inflate(getActivity(), R.layout.list_item_dingdan, null);
                dingdanhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                dingdanhodler.quhao = (TextView) convertView.findViewById(R.id.quhao);
                dingdanhodler.dengaizhuoshu = (TextView) convertView.findViewById(R.id.dengaizhuoshu);
                dingdanhodler.dengdaishijian = (TextView) convertView.findViewById(R.id.dengdaishijian);
                dingdanhodler.daxiaozhuo = (TextView) convertView.findViewById(R.id.daxiaozhuo);
                dingdanhodler.zhuohaoshu = (TextView) convertView.findViewById(R.id.zhuohaoshu);
                convertView.setTag(dingdanhodler);
            } else {
                dingdanhodler = (MyViewHodlerDingDan) convertView.getTag();
            }
            try {
                // Shows the shop name with its address in brackets, a fixed 已取号 status, tables
                // waiting, the ticket number, the table size and the wait in minutes; a missing
                // key skips the remaining fields of that row.
                dingdanhodler.tv_name.setText(dingdanList.get(position).getString("cname") + "(" + dingdanList.get(position).getString("comadd") + ")");
                dingdanhodler.quhao.setText("已取号");
                dingdanhodler.dengaizhuoshu.setText(dingdanList.get(position).getString("num") + "桌");
                dingdanhodler.zhuohaoshu.setText(dingdanList.get(position).getString("hao"));
                dingdanhodler.daxiaozhuo.setText(dingdanList.get(position).getString("tablenum") + "人桌");
                dingdanhodler.dengdaishijian.setText(dingdanList.get(position).getString("time") + "分钟");
                adpater_dingdan.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Parking start time as epoch seconds in a string, or the text "null" when the server sends
     * JSON null, which the requests test for.
     */
    String starttime;


    /**
     * Full home load, used after a fix, by the retry button and when a new city is picked. Unlike
     * RequestNex1 it shows a delayed spinner, refreshes the ticker texts and restarts the parking
     * timer.
     */
    public void RequestNex(String diquweizhi, String chengshi) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("area", diquweizhi);
        requestParams.put("city", chengshi);
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("lng", jingdu + "");
        requestParams.put("lat", weidu + "");
        asyncHttpClient.post(Network.SHOUYE_IP, requestParams, new JsonHttpResponseHandler() {
            private final Handler startHandler = new Handler();

            @Override
            public void onStart() {
                // The spinner appears only if the request is still running after one second;
                // onFailure cancels this pending post.
                startHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        home_swipe_refresh.setRefreshing(true);
                    }
                }, 1000);
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                // The error view is hidden as soon as any response parses, even when the code is
                // not 200.
                rl_error.setVisibility(View.GONE);
                ll_xianshi.setVisibility(View.VISIBLE);
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        // listimage is cleared before the new banner entries are added, and lunbo
                        // later rebuilds the pager and dots from it.
                        listimage.clear();
                        JSONObject jsonobject = response.getJSONObject("data");
                        JSONArray jsonarray = jsonobject.getJSONArray("lundata");
                        JSONArray jsonwen = jsonobject.getJSONArray("wendata");
                        JSONObject xianshitingche = jsonobject.getJSONObject("cardata");
                        String isbangding = xianshitingche.getString("isbangding");
                        // cid and zid have their own try so that missing keys don't abort the rest
                        // of the parse.
                        try {
                            cid = xianshitingche.getString("cid");
                            zid = xianshitingche.getString("zid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The card is shown only when isbangding is "true", starttime is not
                        // "null" and isnull is false. In the other two cases it is hidden; when
                        // isbangding is not "true" it keeps its previous state.
                        if (isbangding.equals("true")) {
                            boolean is_xianshi = xianshitingche.getBoolean("isnull");
                            starttime = xianshitingche.getString("starttime");
                            if (starttime.equals("null")) {
                                tingcheweijishi.setVisibility(View.GONE);

                            } else {
                                if (is_xianshi) {
                                    tingcheweijishi.setVisibility(View.GONE);
                                } else {
                                    tingcheweijishi.setVisibility(View.VISIBLE);
                                    long kaishishijian = Long.parseLong(starttime);
                                    // Example: starttime 1000 with the clock at 4600 gives 3600 s.
                                    // The first tick then shows "1:0:1" and a fee of 2 * carcost.
                                    tingcheshiian = System.currentTimeMillis() / 1000 - kaishishijian;
                                    // Removing pending ticks before posting keeps one ticker, even
                                    // when several requests succeed in a row.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 1000);
                                    // carcost is set after the tick is posted, but the tick runs a
                                    // second later on the same handler, so the first fee uses this
                                    // value.
                                    carcost = xianshitingche.getInt("carcost");
                                }

                            }

                        }
                        try {
                            JSONObject jsontop = jsonobject.getJSONObject("reupdata");
                            // Any exception while reading the top image is swallowed, so a bad
                            // reupdata entry never blocks the lists below.
                            if ("null".equals(jsontop.toString())) {
                                top_iamge.setBackgroundResource(R.drawable.shoucang);
                            } else {
                                String top_image = jsontop.getString("image");
                                ImageLoader.getInstance().displayImage(top_image, top_iamge);
                            }

                        } catch (Exception e) {
                        }


                        int num = jsonobject.getInt("comcount");
                        number.setText(num + "");

                        jsonrenmen = jsonobject.getJSONArray("redata");
                        jsonjingxuan = jsonobject.getJSONArray("comdata");
                        int dingdanshu = jsonobject.getInt("qnum");
                        // listwen is refilled only here; RequestNex1 leaves the ticker texts as
                        // they were.
                        listwen.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject job1 = jsonarray.getJSONObject(i);
                            listimage.add(job1);
                        }
                        for (int i = 0; i < jsonwen.length(); i++) {
                            JSONObject job2 = jsonwen.getJSONObject(i);
                            listwen.add(job2.getString("content"));
                        }
                        lunbo();
                        wenzilunbo();
                        // The orders icon is shown only while qnum is nonzero.
                        if (dingdanshu == 0) {
                            iv_dingdan.setVisibility(View.GONE);
                        } else {
                            iv_dingdan.setVisibility(View.VISIBLE);
                        }

                        // New adapters are built on the fresh arrays, and the item click handlers
                        // read jsonrenmen and jsonjingxuan by position.
                        gridAdpater = new GridAdpater(getActivity(), jsonrenmen);
                        gridview.setAdapter(gridAdpater);
                        gridAdpater.notifyDataSetChanged();
                        adpater = new ListAdpater(getActivity(), jsonjingxuan);
                        listview.setAdapter(adpater);
                        adpater.notifyDataSetChanged();

                        // The spinner is switched off one second after the data is bound.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                home_swipe_refresh.setRefreshing(false);
                            }
                        }, 1000);
                    } else {
                        // A refused picked city triggers a new fix; the server's message is shown
                        // either way.
                        relocateIfPickedCityRefused();
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // Both adapters are notified whatever the code, which is harmless after the
                    // fresh adapters set above.
                    if (adpater != null) {
                        adpater.notifyDataSetChanged();
                    }
                    if (gridAdpater != null) {
                        gridAdpater.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                // Drops the pending delayed spinner so it cannot reappear after the error view is
                // shown.
                startHandler.removeCallbacksAndMessages(null);
                home_swipe_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                rl_error.setVisibility(View.VISIBLE);
                ll_xianshi.setVisibility(View.GONE);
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
     * Lighter home load, used by pull-to-refresh, by the refresh broadcast and when the picked
     * city equals the cached one. It has no delayed spinner and does not touch the parking card,
     * its timer or the ticker texts.
     */
    public void RequestNex1(String diquweizhi, String chengshi) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("area", diquweizhi);
        requestParams.put("city", chengshi);
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("lng", jingdu + "");
        requestParams.put("lat", weidu + "");
        asyncHttpClient.post(Network.SHOUYE_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                rl_error.setVisibility(View.GONE);
                ll_xianshi.setVisibility(View.VISIBLE);
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        listimage.clear();
                        JSONObject jsonobject = response.getJSONObject("data");
                        JSONArray jsonarray = jsonobject.getJSONArray("lundata");
                        JSONArray jsonwen = jsonobject.getJSONArray("wendata");
                        JSONObject xianshitingche = jsonobject.getJSONObject("cardata");
                        String isbangding = xianshitingche.getString("isbangding");
                        try {
                            cid = xianshitingche.getString("cid");
                            zid = xianshitingche.getString("zid");
                        } catch (JSONException e) {
                        }
                        try {
                            JSONObject jsontop = jsonobject.getJSONObject("reupdata");
                            if ("null".equals(jsontop.toString())) {
                                top_iamge.setBackgroundResource(R.drawable.shoucang);
                            } else {
                                String top_image = jsontop.getString("image");
                                ImageLoader.getInstance().displayImage(top_image, top_iamge);
                            }

                        } catch (Exception e) {
                        }
                        int num = jsonobject.getInt("comcount");
                        number.setText(num + "");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject job1 = jsonarray.getJSONObject(i);
                            listimage.add(job1);
                        }
                        // Runs lunbo right after the banners are refilled, as RequestNex does, so
                        // pager and dots stay in step with listimage.
                        lunbo();
                        jsonrenmen = jsonobject.getJSONArray("redata");
                        jsonjingxuan = jsonobject.getJSONArray("comdata");
                        int dingdanshu = jsonobject.getInt("qnum");
                        if (dingdanshu == 0) {
                            iv_dingdan.setVisibility(View.GONE);
                        } else {
                            iv_dingdan.setVisibility(View.VISIBLE);
                        }
                        gridAdpater = new GridAdpater(getActivity(), jsonrenmen);
                        gridview.setAdapter(gridAdpater);
                        gridAdpater.notifyDataSetChanged();
                        adpater = new ListAdpater(getActivity(), jsonjingxuan);
                        listview.setAdapter(adpater);
                        adpater.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                home_swipe_refresh.setRefreshing(false);
                            }
                        }, 1000);
                    } else {
                        relocateIfPickedCityRefused();
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    if (adpater != null) {
                        adpater.notifyDataSetChanged();
                    }
                    if (gridAdpater != null) {
                        gridAdpater.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                home_swipe_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                rl_error.setVisibility(View.VISIBLE);
                ll_xianshi.setVisibility(View.GONE);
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
     * Refreshes only the parking card and timer, using the same endpoint. It always sends an empty
     * area and the given city. A refused response triggers relocateIfPickedCityRefused without a
     * message.
     */
    public void RequestNex2(String diquweizhi, String chengshi) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("area", "");
        requestParams.put("city", chengshi);
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("lng", jingdu + "");
        requestParams.put("lat", weidu + "");
        asyncHttpClient.post(Network.SHOUYE_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                rl_error.setVisibility(View.GONE);
                ll_xianshi.setVisibility(View.VISIBLE);
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONObject jsonobject = response.getJSONObject("data");
                        JSONObject xianshitingche = jsonobject.getJSONObject("cardata");
                        String isbangding = xianshitingche.getString("isbangding");
                        try {
                            cid = xianshitingche.getString("cid");
                            zid = xianshitingche.getString("zid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isbangding.equals("true")) {
                            boolean is_xianshi = xianshitingche.getBoolean("isnull");
                            starttime = xianshitingche.getString("starttime");
                            // The same three-way card decision as in RequestNex, so the two copies
                            // must change together.
                            if (starttime.equals("null")) {
                                tingcheweijishi.setVisibility(View.GONE);

                            } else {
                                if (is_xianshi) {
                                    tingcheweijishi.setVisibility(View.GONE);
                                } else {
                                    tingcheweijishi.setVisibility(View.VISIBLE);
                                    long kaishishijian = Long.parseLong(starttime);
                                    tingcheshiian = System.currentTimeMillis() / 1000 - kaishishijian;
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 1000);
                                    carcost = xianshitingche.getInt("carcost");
                                }

                            }

                        }


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                home_swipe_refresh.setRefreshing(false);
                            }
                        }, 1000);
                    } else {
                        relocateIfPickedCityRefused();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                home_swipe_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                rl_error.setVisibility(View.VISIBLE);
                ll_xianshi.setVisibility(View.GONE);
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
     * Fetches the user's orders with isuse "1", then keeps only entries whose isuse is "1" before
     * redrawing the popup. dingdanList is cleared only on a 200 response, so other codes leave the
     * old rows.
     */
    public void RequestNetDingDan() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("isuse", "1");
        asyncHttpClient.post(Network.DINGDAN_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        dingdanList.clear();
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("isuse").equals("1")) {
                                dingdanList.add(jsonArray.getJSONObject(i));
                            }
                        }
                        adpater_dingdan.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                // A failure also stops the home spinner and shows the network toast; the orders
                // popup keeps its previous rows.
                home_swipe_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }


    int color = Color.parseColor("#61B1BC");
    /**
     * Banner entries from lundata, shared by MyAdapter, addPoints and the page listener.
     */
    ArrayList<JSONObject> listimage = new ArrayList<>();
    ArrayList<String> listwen = new ArrayList<>();
    /**
     * Orders shown in the popup; RequestNetDingDan is the only writer.
     */
    ArrayList<JSONObject> dingdanList = new ArrayList<>();
    /**
     * Both arrays are null until the first successful home response, and the grid and list click
     * handlers index them by row position.
     */
    JSONArray jsonrenmen;
    JSONArray jsonjingxuan;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor1;
    /**
     * read is the "lonin" store with userid and token; read1 reads the "home" store that the
     * location listener and RequestCity write.
     */
    SharedPreferences read;
    SharedPreferences read1;

    /**
     * Formats a count of seconds as HH:mm:ss in GMT, so no local offset is added. "3725" gives
     * 01:02:05. Only the time of day is printed, so 90000 gives 01:00:00, and Integer.parseInt
     * rejects counts beyond int range.
     */
    public static String times(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("HH:mm:ss");
        sdr.setTimeZone(TimeZone.getTimeZone("GMT"));
        long lcc = Long.valueOf(time).longValue();
        int i = Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds without zero padding. 3725000
     * gives "1:2:5" and 90061000 gives "1 天 1:1:1". The ticker parses this text, so the separators
     * must stay as they are.
     */
    public static String formatDuring(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return days == 0 ? hours + ":" + minutes + ":" + seconds : days + " 天 "
                + hours + ":" + minutes + ":" + seconds;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers were registered on the activity, so they must be removed here or they
        // would outlive the fragment. Removing the runnable stops the self-reposting ticker.
        getActivity().unregisterReceiver(dynamicReceiver);
        getActivity().unregisterReceiver(dynamicReceiver1);
        getActivity().unregisterReceiver(dynamicReceiver2);
        handler.removeCallbacks(runnable);

    }

    DynamicReceiver dynamicReceiver;
    DynamicReceiver1 dynamicReceiver1;
    DynamicReceiver2 dynamicReceiver2;

    /**
     * On a particular sele value this stops the parking ticker and hides the card; other values
     * are ignored.
     */
    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("sele");
            if (value.equals("张三")) {
                handler.removeCallbacks(runnable);
                tingcheweijishi.setVisibility(View.GONE);
            }
        }
    }

    class DynamicReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("sele");
            // "wht" refreshes only the parking card through RequestNex2; any other value runs the
            // lighter full refresh RequestNex1.
            if (value.equals("wht")) {

                RequestNex2(quxianweizhi, cityname);
            } else {
                RequestNex1(quxianweizhi, cityname);
            }
        }
    }

    class DynamicReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("sele");
            // Only "xx" triggers a new unread-message check.
            if (value.equals("xx")) {
                RequestXiaoXi();

            }
        }
    }

    /**
     * Shows the red dot on the message entry when data is at least 1 and hides it otherwise or on
     * a non-200 code; a network failure leaves the dot as it was.
     */
    public void RequestXiaoXi() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        asyncHttpClient.post(Network.XIOAXIIS_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.i("xiaoxi", response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        int result = response.getInt("data");
                        if (result >= 1) {
                            view_dian.setVisibility(View.VISIBLE);
                        } else {
                            view_dian.setVisibility(View.GONE);
                        }

                    } else {
                        view_dian.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts the picked city and caches the returned city and area in "home". On 200 the city is
     * stored with 市 ensured; on other codes the returned values are stored as they come, and a
     * missing data object only prints an exception.
     */
    public void RequestCity(String city) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("city", city);
        asyncHttpClient.post("http://www.api.example/index.php/move/my/cityarea", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.i("xiaoxi", response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        String city = jsonObject.getString("city");
                        String area = jsonObject.getString("area");
                        if (city.contains("市")) {
                            editor.putString("cityname", city);
                        } else {
                            editor.putString("cityname", city + "市");
                        }
                        editor.putString("diqu", area);
                        editor.commit();
                    } else {
                        JSONObject jsonObject = response.getJSONObject("data");
                        String city = jsonObject.getString("city");
                        String area = jsonObject.getString("area");
                        editor.putString("cityname", city);
                        editor.putString("diqu", area);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Adapter for the contacts popup with three rows of pop_list, recycled through MyViewHodler;
     * the rows show the layout's own content.
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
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
            MyViewHodler hodler = new MyViewHodler();
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.pop_list, null);
                hodler.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(hodler);
            } else {
                hodler = (MyViewHodler) convertView.getTag();
            }

            return convertView;
        }

    }

}
