/*
 * Shows the signed-in user's parking-space orders in a paged list inside a pull-to-refresh scroll
 * view, fetching pages from the server with the stored userid and token. RequestCheWeiDingDan
 * fills cheweilist, and MyAdpater renders it. onResume, pull-to-refresh and the empty placeholder
 * reload from page one, while dragging to the bottom of the scroll view fetches the next page. Two
 * popups are built once in initView and shared by every row. One confirms cancelling the order
 * whose id a row last stored in orderid; the other offers routes to the coordinates and address a
 * row last stored in carlat, carlng and address.
 */
package com.dalnovio.yimaxingtianxia.my.cheweixinxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheWeiXinXiActivity extends BaseActivity implements View.OnTouchListener{

    private LinearLayout ll_back;
    private TextView tv_name;//标题
    private MyListView discover_news_list;
    private SwipeRefreshLayout discover_swipe_refresh; // 下拉刷新
    private ScrollView discover_scroll_view; // 可以上滑的scrollview
    private LinearLayout discover_load_container;
    /**
     * Vertical scroll offset sampled during a drag; it is used only inside onTouch.
     */
    private int lastY;
    /**
     * Login preferences; both requests take userid and token from here.
     */
    SharedPreferences read;
    private LinearLayout ll_kongbai;
    private MyAdpater adpater;
    private ProgressAlertDialog mProgress;
    /**
     * Next page number to request. It is reset to 1 before every full reload and advances by one
     * only when a response brings at least one item.
     */
    int page=1;
    /**
     * Set when a drag reaches the bottom of the content, and consumed on the next finger lift to
     * fetch one more page.
     */
    boolean isLoad=false;
    /**
     * Row data for the adapter, one JSON object per order in server order. It is cleared only when
     * a page-1 response succeeds with code 200.
     */
    ArrayList<JSONObject> cheweilist=new ArrayList<>();
    PopupWindow mcontactsBottompopup_denglu;
    View contactBottomPopulayout_denglu;
    /**
     * Order picked by the last tapped cancel button; the confirm button of the cancel dialog sends
     * this value.
     */
    String orderid;
    PopupWindow popPortrait1;
    /**
     * Destination of the last tapped navigation button, read by both map options in the navigation
     * popup.
     */
    double carlat,carlng;
    String address;
    /**
     * Holds the user's own latitude under "weidu" and longitude under "jingdu" as strings; these
     * are the route start point.
     */
    SharedPreferences read1;
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_keshiyong;
    }

    @Override
    public void initView() {
        mProgress=new ProgressAlertDialog(this);
        read= getSharedPreferences("lonin", MODE_PRIVATE);
        read1= getSharedPreferences("home", MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        discover_news_list = (MyListView) findViewById(R.id.discover_news_list);
        discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
        ll_kongbai = (LinearLayout) findViewById(R.id.ll_kongbai);
        tv_name.setText("车位订单");
        // Both popups are created once here; the row buttons only show and dismiss them.
        PopwinDaoHang();
        initDengLu();
    }

    @Override
    public void initListener() {
        // onTouch returns false, so the scroll view still scrolls normally while the listener
        // watches for the bottom edge.
        discover_scroll_view.setOnTouchListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only when the scroll view is at the top. page is reset so the
                // response replaces the list instead of appending to it.
                if (discover_scroll_view.getScrollY()==0) {
                    page=1;
                    RequestCheWeiDingDan();
                }
            }
        });
        ll_kongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is shown after a non-200 reply; tapping it retries from page 1.
                page=1;
                RequestCheWeiDingDan();
            }
        });
    }

    @Override
    public void initData() {
        discover_news_list.setFocusable(false);
        // The footer stays hidden until a drag reaches the bottom.
        discover_load_container.setVisibility(View.GONE);
        adpater=new MyAdpater();
        discover_news_list.setAdapter(adpater);
        discover_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CheWeiXinXiActivity.this,CheWeiXinXiXiangQingActivity.class);
                try {
                    // The position indexes cheweilist directly. If either key is missing, the
                    // detail screen still opens, carrying only the extras set before the failure.
                    intent.putExtra("orderid",cheweilist.get(position).getString("orderid"));
                    intent.putExtra("tingcheweihao",cheweilist.get(position).getString("carName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);

                if (lastY > 0) {
                    // The bottom is reached when the scroll offset equals content height minus
                    // viewport height. For example, a 2000 px child in an 800 px view is at the
                    // bottom when scrollY is 1200.
                    if (lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
                        // 滚动到了底部
                        discover_load_container.setVisibility(View.VISIBLE);
                        isLoad=true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The next page is requested on lift rather than during the move, so one drag
                // sends at most one request.
                if (isLoad) {
                    isLoad=false;
                    RequestCheWeiDingDan();
                }
                break;
        }
        return false;
    }

    /**
     * 订单取消
     */
    private void initDengLu() {
        // Builds the confirmation dialog for cancelling a reservation. Its buttons act on the
        // orderid field, which the row's cancel button sets.
        contactBottomPopulayout_denglu = View.inflate(this, R.layout.popuwindow_tuichu, null);
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_denglu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup_denglu.setFocusable(true);
        mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the dialog closes, this restores full window opacity, undoing the 0.5
                // dim applied when it opened.
                backgroundAlpaha(CheWeiXinXiActivity.this, 1f);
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
                // Sends the cancel for the stored orderid. The list is reloaded only if the server
                // answers 200.
                RequestQuXiao(orderid);
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(CheWeiXinXiActivity.this,1f);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(CheWeiXinXiActivity.this,1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 1f is fully opaque, and 0.5f is used while the
     * cancel dialog is up. FLAG_DIM_BEHIND is added on each call and never cleared here.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    //车位预约订单请求
    public void RequestCheWeiDingDan() {
        // A new client is created for each call, and the response handlers below update views,
        // cheweilist and page.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        // Sent as a string. A page-1 reply replaces the list, and any later page appends to it.
        requestParams.put("page",""+page);

        asyncHttpClient.post(Network.CHEWEIDINGDAN_IP,
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        mProgress.show("加载中...");
                        // The refresh indicator is shown for every load, including bottom-of-list
                        // page loads, not only for pull-to-refresh.
                        discover_swipe_refresh.setRefreshing(true);
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.print(response.toString());
                        try {
                            int code=response.getInt("code");
                            response.getString("message");
                            // A non-200 code hides the list and shows the retry placeholder,
                            // leaving cheweilist and page unchanged.
                            if (code==200){
                                ll_kongbai.setVisibility(View.GONE);
                                discover_swipe_refresh.setVisibility(View.VISIBLE);
                                // The list is cleared only after a successful page-1 reply, so a
                                // failed refresh keeps the old rows in memory.
                                if (page==1){
                                    cheweilist.clear();
                                }
                                JSONArray jsonArray=response.getJSONObject("data").getJSONArray("list");
                                // page advances only when items arrive. For example, page 1
                                // returns 10 rows and page becomes 2; a page-2 reply with an empty
                                // list keeps page at 2, so the next bottom drag asks for page 2
                                // again.
                                if (jsonArray.length()>0){
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        cheweilist.add(jsonArray.getJSONObject(i));
                                    }
                                }
                            } else {
                                ll_kongbai.setVisibility(View.VISIBLE);
                                discover_swipe_refresh.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every reply, including non-200 codes and parse errors, so the
                        // list and both indicators are brought back in line with cheweilist.
                        adpater.notifyDataSetChanged();
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        super.onSuccess(response);
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure stops the spinners but leaves the list and page as
                        // they were.
                        mProgress.dismiss();
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        System.out.println("post request onFailure...");
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        mProgress.dismiss();
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }
                });

    }
    //取消预约
    public void RequestQuXiao(String orderid) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        // The value passed in comes from the confirm dialog, which means the field set by the last
        // tapped cancel button.
        requestParams.put("orderid",orderid);

        Log.i("asdasd","orderid="+orderid);
        asyncHttpClient.post(Network.CAR_QUXIAO_IP,
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.print(response.toString());
                        try {
                            int code=response.getInt("code");
                            String message=response.getString("message");
                            // On success, page is reset to 1 and the list reloaded so it reflects
                            // the cancellation; otherwise the server's message is shown in a
                            // toast.
                            if (code==200){
                                page=1;
                                RequestCheWeiDingDan();
                                Toast.makeText(CheWeiXinXiActivity.this,"取消成功",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CheWeiXinXiActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(response);
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("post request onFailure...");
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }
                });
    }
    /**
     * Each row view keeps its holder in its tag, so a recycled row skips the findViewById lookups.
     */
    class MyHodler{
        public RelativeLayout ll_cheweidingdan;//车位订单
        public LinearLayout keshiyong;//可使用
        //车位预约订单
        public TextView tv_cheweihao,tv_cheweifeiyong,tv_cheweishijian,tv_dingdanshijian,tv_cheweihzuangtai,tv_cheweiname;
        public TextView tv_quxiao,tv_daohang;
        /**
         * The order number's original text colors, captured when the row is inflated.
         */
        public ColorStateList cheweihaoColor;
    }
    class MyAdpater extends BaseAdapter{

        @Override
        public int getCount() {
            return cheweilist.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null, and getItemId always 0; click handling reads cheweilist by position
            // instead of calling these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyHodler hodler = null;
            if (convertView == null) {
                convertView =View.inflate(CheWeiXinXiActivity.this, R.layout.item_list_keshiyong,null);
                hodler = new MyHodler();

                hodler.ll_cheweidingdan = (RelativeLayout) convertView.findViewById(R.id.ll_cheweidingdan);
                hodler.keshiyong = (LinearLayout) convertView.findViewById(R.id.keshiyong);

                hodler.tv_cheweihao = (TextView) convertView.findViewById(R.id.tv_cheweihao);
                hodler.tv_cheweifeiyong = (TextView) convertView.findViewById(R.id.tv_cheweifeiyong);
                hodler.tv_cheweishijian = (TextView) convertView.findViewById(R.id.tv_cheweishijian);
                hodler.tv_dingdanshijian = (TextView) convertView.findViewById(R.id.tv_dingdanshijian);
                hodler.tv_cheweihzuangtai = (TextView) convertView.findViewById(R.id.tv_cheweihzuangtai);
                hodler.tv_cheweiname = (TextView) convertView.findViewById(R.id.tv_cheweiname);
                hodler.tv_quxiao = (TextView) convertView.findViewById(R.id.tv_quxiao);
                hodler.tv_daohang= (TextView) convertView.findViewById(R.id.tv_daohang);
                // Captured before any recoloring, so a recycled row that last showed a finished
                // order can be restored to the original color below.
                hodler.cheweihaoColor = hodler.tv_cheweihao.getTextColors();
                convertView.setTag(hodler);
            } else {
                hodler = (MyHodler) convertView.getTag();
            }
            // The row layout has two sections, and this list always shows the order section and
            // hides the other.
            hodler.keshiyong.setVisibility(View.GONE);
            hodler.ll_cheweidingdan.setVisibility(View.VISIBLE);
            try {
                hodler.tv_cheweiname.setText(cheweilist.get(position).getString("pname")+"("+cheweilist.get(position).getString("comadd")+")");
                hodler.tv_cheweihao.setText(cheweilist.get(position).getString("carName"));
                hodler.tv_cheweishijian.setText("停车时间："+cheweilist.get(position).getString("carstarttime"));
                hodler.tv_dingdanshijian.setText(cheweilist.get(position).getString("caraddtime")+"创建");
                hodler.tv_cheweihao.setTextColor(hodler.cheweihaoColor);
                // Status "1" shows both cancel and navigate, "2" shows navigate only, and any
                // other value hides both buttons and recolors the order number.
                if (cheweilist.get(position).getString("status").equals("1")){
                    hodler.tv_cheweihzuangtai.setText("已预订");
                    hodler.tv_quxiao.setVisibility(View.VISIBLE);
                    hodler.tv_daohang.setVisibility(View.VISIBLE);
                } else if (cheweilist.get(position).getString("status").equals("2")){
                    hodler.tv_cheweihzuangtai.setText("使用中");
                    hodler.tv_quxiao.setVisibility(View.GONE);
                    hodler.tv_daohang.setVisibility(View.VISIBLE);
                } else {
                    hodler.tv_cheweihzuangtai.setText("完成");
                    hodler.tv_quxiao.setVisibility(View.GONE);
                    hodler.tv_daohang.setVisibility(View.GONE);
                    hodler.tv_cheweihao.setTextColor(getResources().getColor(R.color.blick));
                }
                hodler.tv_cheweifeiyong.setText("费用："+cheweilist.get(position).getString("carprice"));
                // Listeners are set again on every bind so they capture this row's position, not
                // the position the recycled view held before.
                hodler.tv_quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping cancel while the dialog is showing closes it; otherwise the
                        // window is dimmed and the dialog is centred over the view with id ll. In
                        // both cases orderid is then updated to this row.
                        if (mcontactsBottompopup_denglu.isShowing()) {
                            mcontactsBottompopup_denglu.dismiss();
                            backgroundAlpaha(CheWeiXinXiActivity.this,1f);
                        } else {
                            backgroundAlpaha(CheWeiXinXiActivity.this,0.5f);
                            mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                        }
                        try {
                            orderid=cheweilist.get(position).getString("orderid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
                hodler.tv_daohang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // If any of the three keys is missing, the popup does not open, and
                            // any of carlat, carlng or address assigned before the failure stays
                            // changed.
                            carlat=cheweilist.get(position).getDouble("carlat");
                            carlng=cheweilist.get(position).getDouble("carlng");
                            address=cheweilist.get(position).getString("pname")+"("+cheweilist.get(position).getString("comadd")+")";
                            popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * 我的导航窗
     */
    public void PopwinDaoHang(){
        // Builds a bottom popup with two map options and a cancel row. Both options read the
        // carlat, carlng and address that a row's navigation button stored.
        View view = LayoutInflater.from(CheWeiXinXiActivity.this).inflate(R.layout.pop_portrait_query,null);
        popPortrait1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        popPortrait1.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popPortrait1.setAnimationStyle(R.anim.slide_left_in);
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
        pop_portrait_album.setText("百度地图");
        pop_portrait_takephoto.setText("高德地图");

        popPortrait1.setFocusable(true);
        popPortrait1.setOutsideTouchable(true);
        popPortrait1.update();

        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait1.dismiss();
            }
        });
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kehuduan();
                popPortrait1.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Amap opens only when isInstallByread reports its package installed. Otherwise
                // the user sees a toast.
                if (isInstallByread("com.autonavi.minimap")) {
                    Intent intent = new Intent();
                    // Builds a route URI from the stored start latitude and longitude strings to
                    // the row's destination coordinates and name, then starts an activity for it.
                    intent.setData(Uri
                            .parse("androidamap://route?sourceApplication=softname&slat="+read1.getString("weidu","")+"&slon="+read1.getString("jingdu","")+"&sname=我的位置&dlat="+carlat+"&dlon="+carlng+"&dname="+address+"&dev=0&m=0&t=1&showType=1"));
                    startActivity(intent);
                } else {
                    Toast.makeText(CheWeiXinXiActivity.this, "您还没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
                }
                // The popup is closed whether or not the map app was launched.
                popPortrait1.dismiss();
            }
        });
    }
    /**
     * Opens a transit route from the stored position to the selected destination through
     * BaiduMapRoutePlan. It returns early, opening nothing, when either stored coordinate fails to
     * parse as a number.
     */
    public void kehuduan() {
        //初始化导航参数配置
        LatLng spt;
        try {
            spt = new LatLng(Double.parseDouble(read1.getString("weidu","")),Double.parseDouble(read1.getString("jingdu","")));
        } catch (NumberFormatException e) {
            // On this early return the popup stays open here, but the click handler that called
            // this method dismisses it right afterwards.
            return;
        }
        LatLng ept = new LatLng(carlat,carlng);

        RouteParaOption para = new RouteParaOption()
                .startPoint(spt)
                .endPoint(ept)
                .startName("我的位置")
                .endName(address)
                .busStrategyType(
                        RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            //若未安装百度地图app或百度地图app版本过低，会走此异常抛出
        }
        popPortrait1.dismiss();
    }
    //判断手机安装软件
    private boolean isInstallByread(String packageName) {
        // True only if the package manager knows a package with this name.
        try {
            // Flags are 0 because only whether the lookup succeeds matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both popups are dismissed here so neither stays attached to the window of a destroyed
        // activity.
        mcontactsBottompopup_denglu.dismiss();
        popPortrait1.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including first launch and coming back from the detail
        // screen, reloads from page 1 and replaces the list.
        page=1;
        RequestCheWeiDingDan();
    }
}
