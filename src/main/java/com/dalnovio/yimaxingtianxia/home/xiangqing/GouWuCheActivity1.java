/*
 * Shows the cart for one order, split into items already placed and items not yet placed, and lets
 * the user place the order, pay, or remove their own items. Cart data comes from a POST that sends
 * the user id and token from the "lonin" preferences together with the ids taken from the
 * launching intent. The reply fills lists of JSONArray groups, and two outer adapters render them,
 * each row holding a nested list of item rows. The order id lives in a shared field: placing an
 * order or querying it directly overwrites it, and later requests read it back. Three broadcast
 * receivers reload the cart or close the screen when other parts of the app announce a change.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on BaseActivity, which supplies the layout through getLayoutResID and calls
 * initView and initListener; every network call is tagged with this instance so onDestroy can
 * cancel the ones still pending.
 */
public class GouWuCheActivity1 extends BaseActivity {
    private LinearLayout ll_back;
    private TextView jixudiancan;
    private MyListView listivew;
    private MyAdpater adpater_weixiadan;
    private ImageView image_tou;
    private TextView name_tou, zongjiage_tou;
    private Button but_dingdan;
    PopupWindow mcontactsBottompopup;
    View contactBottomPopulayout;
    /**
     * read supplies userid and token for every authenticated request; read1 is only consulted for
     * its "zid" key after the scanner is launched from the popup.
     */
    SharedPreferences read, read1;
   private ImageView shauxin;
    /**
     * crid, orderid and act start from intent extras; orderid is later overwritten by the server's
     * reply in RequestXiaDan and RequestZhiJie, so the payment screen receives the latest one.
     */
    String crid = "";
    String orderid = "";
    /**
     * When act is 1, the order id is first looked up with RequestZhiJie or RequestZhiJie1 before
     * the cart is loaded or the order placed.
     */
    int act = 0;
    /**
     * Built as pname(comadd) by RequestGouWuChe and passed as "name" to the payment screen; it
     * stays empty until a cart reply with code 200 arrives.
     */
    String zong_name="";
    Intent intent;
    private LinearLayout ll_yixiadan;
    private MyListView listview_yixiadan;
    /**
     * Each element is one group from the server, a JSONArray of item objects, and the outer
     * adapters make one row per group.
     */
    ArrayList<JSONArray> yixiadan_list = new ArrayList<>();
    ArrayList<JSONArray> weixiada_list = new ArrayList<>();
    /**
     * Flattened per-item copies; RequestGouWuChe clears both and refills only yixiada_list_item
     * from the "already" groups.
     */
    ArrayList<JSONObject> weixiada_list_item= new ArrayList<>();
    ArrayList<JSONObject> yixiada_list_item= new ArrayList<>();
    private MyAdpaterYiXiaDan adpater_yixiadan;

    private LinearLayout ll_weixiadan;
    private ProgressAlertDialog mProgress;
    DynamicReceiver dynamicReceiver;
    DynamicReceiver2 dynamicReceiver2;
    /**
     * istan selects what the order button does: "不弹" runs the order or payment path, and any other
     * value shows the popup; the popup's scan action can switch it between "弹出" and "不弹".
     */
    String zid,istan;
    private View weixiadan_view;
    /**
     * Holds only the inner adapter created most recently by getView, so the notify in RequestJia
     * reaches that one adapter, not every row.
     */
    public MyAdpaterItem adpater_item;
    public MyAdpatrItemYi adpater_item_yi;
    private LinearLayout ll_shijain;
    /**
     * At most one countdown runs: RequestXiaDan cancels the old timer before it starts a new one,
     * and onDestroy cancels the last one.
     */
    private MyCountDownTimer mc;
    private TextView tv_daojishi;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_gouwuche1;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        read1 = getSharedPreferences("zid", MODE_PRIVATE);
        mProgress = new ProgressAlertDialog(this);
        listivew = (MyListView) findViewById(R.id.listview);
        listview_yixiadan = (MyListView) findViewById(R.id.listview_yixiadan);
        but_dingdan = (Button) findViewById(R.id.but_dingdan);
        image_tou = (ImageView) findViewById(R.id.image);
        name_tou = (TextView) findViewById(R.id.name);
        zongjiage_tou = (TextView) findViewById(R.id.zongjiage);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        jixudiancan = (TextView) findViewById(R.id.jixudiancan);
        shauxin = (ImageView) findViewById(R.id.shauxin);
        weixiadan_view=findViewById(R.id.weixiadan_view);
        ll_yixiadan = (LinearLayout) findViewById(R.id.ll_yixiadan);
        ll_weixiadan = (LinearLayout) findViewById(R.id.ll_weixiadan);
        ll_shijain = (LinearLayout) findViewById(R.id.ll_shijain);

        tv_daojishi = (TextView) findViewById(R.id.tv_daojishi);

        // istan is taken from the intent here, and the order button and popup handlers call equals
        // on it, so the launching screen must supply it.
        intent = getIntent();
        crid = intent.getStringExtra("crid");
        zid = intent.getStringExtra("zid");
        istan = intent.getStringExtra("istan");
        orderid = intent.getStringExtra("orderid");
        act = intent.getIntExtra("act", 0);
        // With act 1 no order id is known yet, so RequestZhiJie fetches one and then calls
        // RequestGouWuChe itself; otherwise the intent's orderid is used directly.
        if (act == 1) {
            RequestZhiJie();
        } else {
            RequestGouWuChe(crid, orderid);
        }
        // The popup must exist before the order button can be tapped, because that listener calls
        // isShowing on it whenever istan is not "不弹".
        TanChuang();
        // Three dynamic receivers, one action each; every one registered here is unregistered in
        // onDestroy, which keeps register and unregister calls paired.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("shuaxin");
        dynamicReceiver1 = new DynamicReceiver1();
        registerReceiver(dynamicReceiver1, intentFilter1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xiadanshuaxin");
        dynamicReceiver = new DynamicReceiver();
        registerReceiver(dynamicReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("fukuanshuaxin");
        dynamicReceiver2 = new DynamicReceiver2();
        registerReceiver(dynamicReceiver2, intentFilter2);

    }

    DynamicReceiver1 dynamicReceiver1;

    /**
     * On action "shuaxin" with a "sele" extra equal to "页面", reloads the cart. It installs an
     * adapter over the current lists and sets the total to ￥0.0 at once, and the request's reply
     * replaces both later.
     */
    class DynamicReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent
                    .getStringExtra("sele");
            if (s.equals("页面")) {
                RequestGouWuChe(crid, orderid);
                adpater_weixiadan = new MyAdpater();
                listivew.setAdapter(adpater_weixiadan);
                zongjiage_tou.setText("￥0.0");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dynamicReceiver1);
        unregisterReceiver(dynamicReceiver);
        unregisterReceiver(dynamicReceiver2);
        if (mc != null) {
            mc.cancel();
        }
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * A "fukuanshuaxin" broadcast whose "sele" is "fukuan" closes this screen; the toast is shown
     * with the activity context just after finish is requested.
     */
    class DynamicReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent
                    .getStringExtra("sele");
            if (s.equals("fukuan")) {
                GouWuCheActivity1.this.finish();
                Toast.makeText(GouWuCheActivity1.this, "您的好友已付款", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles "xiadanshuaxin" with "sele" equal to "xiadan": the same reload as DynamicReceiver1,
     * plus a toast saying the other party placed the order.
     */
    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent
                    .getStringExtra("sele");
            if (s.equals("xiadan")) {
                RequestGouWuChe(crid, orderid);
                adpater_weixiadan = new MyAdpater();
                listivew.setAdapter(adpater_weixiadan);
                zongjiage_tou.setText("￥0.0");
                Toast.makeText(GouWuCheActivity1.this, "您的好友已下单", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GouWuCheActivity1.this.finish();
                GouWuCheActivity1.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);;
            }
        });
        jixudiancan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GouWuCheActivity1.this.finish();
                GouWuCheActivity1.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        shauxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestGouWuChe(crid, orderid);
            }
        });
        but_dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the state flag here. RequestGouWuChe sets "下单" while unplaced
                // groups exist and "结账" otherwise, and RequestXiaDan sets "结账" after success.
                if (istan.equals("不弹")){
                    if (but_dingdan.getText().toString().equals("下单")) {
                        if (act == 1) {
                            RequestZhiJie1();
                        } else {
                            // The order id comes from the launching intent, not from the orderid
                            // field that server replies may have updated.
                            RequestXiaDan(zid, getIntent().getStringExtra("orderid"));
                        }
                    } else {
                        Intent intent = new Intent(GouWuCheActivity1.this, ZhiFuDingDanActivity.class);
                        intent.putExtra("orderid",orderid);
                        intent.putExtra("name",zong_name);
                        startActivity(intent);
                        // Registers this activity with MyApplication after the payment screen is
                        // started, so the application's exit call can include it.
                        MyApplication.getInstance().addActivity(GouWuCheActivity1.this);
                    }
                }else {
                    // Any istan other than "不弹" toggles the popup; dimming to 0.5 is undone either
                    // here or by the dismiss listener set in TanChuang.
                    if (mcontactsBottompopup.isShowing()) {
                        mcontactsBottompopup.dismiss();
                        // 令背景变亮
                        backgroundAlpaha(GouWuCheActivity1.this, 1);
                    } else {
                        // 令背景变暗
                        backgroundAlpaha(GouWuCheActivity1.this, 0.5f);
                        mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                    }
                }

            }
        });
    }
    /**
     * Builds the popup once from its layout. It is focusable, and its dismiss listener resets the
     * window alpha to 1 whichever way it closes.
     */
    public void TanChuang() {

        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_xiadantishi,
                null);
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);
        mcontactsBottompopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup.setFocusable(true);
        mcontactsBottompopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(GouWuCheActivity1.this, 1);
            }
        });
        TextView saoyisao = (TextView) contactBottomPopulayout.findViewById(R.id.saoyisao);
        TextView yuding = (TextView) contactBottomPopulayout.findViewById(R.id.yuding);
        //扫一扫
        saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With istan "弹出", opens the scanner with mode "2" and the current istan and act.
                // Right after the start call, istan is recomputed from the stored "zid": empty
                // keeps "弹出", anything else switches to "不弹".
                if (istan.equals("弹出")) {
                    mcontactsBottompopup.dismiss();
                    // 令背景变亮
                    backgroundAlpaha(GouWuCheActivity1.this, 1);
                    Intent intent = new Intent(GouWuCheActivity1.this, CaptureActivity2.class);
                    intent.putExtra("saoma", "2");
                    intent.putExtra("istan", istan);
                    intent.putExtra("act", getIntent().getIntExtra("act",0));
                    intent.putExtra("guanbi",2);
                    startActivity(intent);
                    // This read happens immediately after startActivity, before the scanner has
                    // produced a result, so it sees whatever "zid" was already stored.
                    if (read1.getString("zid","").equals("")){
                        istan="弹出";
                        Log.i("tanbutan1","" + istan);
                    }else {
                        istan="不弹";
                        Log.i("tanbutan1","" + istan);
                        Log.i("tanbutan1","" + read1.getString("zid",""));
                    }
                } else {
                    // For any other istan value the popup is closed, the application's exit
                    // routine runs, and istan is reset to "弹出".
                    mcontactsBottompopup.dismiss();
                    // 令背景变亮
                    backgroundAlpaha(GouWuCheActivity1.this, 1);
                    MyApplication.getInstance().exit();
                    istan="弹出";
                }
            }
        });
        yuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds this activity to MyApplication's list first, so the exit call that follows
                // covers it too.
                mcontactsBottompopup.dismiss();
                // 令背景变亮
                backgroundAlpaha(GouWuCheActivity1.this, 1);
                MyApplication.getInstance().addActivity(GouWuCheActivity1.this);
                MyApplication.getInstance().exit();
            }
        });

    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void initData() {

    }

    /**
     * Places the order for table crid and user zid. The literal string "null" for the order id is
     * sent as an empty string, so a missing extra that became "null" upstream starts a new order.
     */
    public void RequestXiaDan(final String zid, final String orderid1) {

        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""), new boolean[0]);
        requestParams.put("token", read.getString("token", ""), new boolean[0]);
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("zid", zid, new boolean[0]);
        requestParams.put("act", act, new boolean[0]);
        if ("null".equals(orderid1)) {
            requestParams.put("orderid", "", new boolean[0]);
        } else {
            requestParams.put("orderid", orderid1, new boolean[0]);
        }
        Log.i("asd", "" + requestParams.toString());
        ((PostRequest) OkGo.post(Network.XIADANXINXIN_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("asd", "" + s.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Code 200 switches the screen to the placed view: the button becomes
                            // "结账", the unplaced section hides, and the placed groups come from
                            // data.list.
                            if (code == 200) {
                                but_dingdan.setText("结账");
                                ll_yixiadan.setVisibility(View.VISIBLE);
                                ll_weixiadan.setVisibility(View.GONE);
                                yixiadan_list.clear();
                                yixiada_list_item.clear();
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                String isyu = jsonObject1.getString("isyu");
                                long addtime = jsonObject1.getLong("addtime");
                                // The server's order id replaces the field, so a later "结账" tap
                                // opens payment for this order.
                                orderid = jsonObject1.getString("orderid");
                                if (isyu.equals("1")) {
                                    ll_shijain.setVisibility(View.VISIBLE);
                                    if (mc != null) {
                                        mc.cancel();
                                    }
                                    // The addtime terms cancel out, so the countdown is always 600
                                    // seconds. For example, with addtime 42 it computes (600 + 42
                                    // - 42) * 1000 = 600000 ms. The 1 ms interval asks for ticks
                                    // as often as the timer can deliver them.
                                    mc = new MyCountDownTimer((600L + addtime - addtime) * 1000L, 1);
                                    mc.start();
                                } else {
                                    ll_shijain.setVisibility(View.GONE);
                                }

                                // Unlike RequestGouWuChe, this path fills only the groups list;
                                // yixiada_list_item stays empty after the clear above.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    yixiadan_list.add(jsonArray.getJSONArray(i));
                                }
                                adpater_yixiadan = new MyAdpaterYiXiaDan();
                                listview_yixiadan.setAdapter(adpater_yixiadan);
                                adpater_yixiadan.notifyDataSetChanged();
                                // Both code 200 and code 220 broadcast "qingchu" with an int 0
                                // "sele" extra; the other codes only toast or, for 210, reload the
                                // cart with the order id passed in.
                                Intent intent = new Intent();
                                intent.setAction("qingchu");
                                intent.putExtra("sele", 0);
                                sendBroadcast(intent);
                            } else if (code == 220) {
                                Intent intent = new Intent();
                                intent.setAction("qingchu");
                                intent.putExtra("sele", 0);
                                sendBroadcast(intent);
                            } else if (code == 202) {
                                Toast.makeText(GouWuCheActivity1.this, "购物车为空", Toast.LENGTH_SHORT).show();
                            } else if (code == 209) {
                                Toast.makeText(GouWuCheActivity1.this, "订单生成失败", Toast.LENGTH_LONG).show();
                            } else if (code == 210) {
                                RequestGouWuChe(crid, orderid1);
                            } else {
                                Toast.makeText(GouWuCheActivity1.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.i("response", "" + response);
                        super.onError(call, response, e);
                    }
                });

    }

    /**
     * Loads the cart and rebuilds both sections. act is read again from the intent as a string,
     * and zid comes from the field. The loading dialog shows in onBefore and is closed after the
     * adapters are rebuilt or on error.
     */
    public void RequestGouWuChe(String crid, String orderid) {

        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""), new boolean[0]);
        requestParams.put("token", read.getString("token", ""), new boolean[0]);
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("act", getIntent().getIntExtra("act", 0) + "", new boolean[0]);
        requestParams.put("zid", zid, new boolean[0]);
        requestParams.put("orderid", orderid, new boolean[0]);
        ((PostRequest) OkGo.post(Network.GOUWUCHE_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        mProgress.show("加载中...");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("s", "" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Only code 200 clears and refills the lists. On any other code the
                            // adapters below are rebuilt over whatever the lists still hold, and a
                            // toast shows the message.
                            if (code == 200) {
                                weixiada_list.clear();
                                yixiadan_list.clear();
                                weixiada_list_item.clear();
                                yixiada_list_item.clear();
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String pname = jsonObject1.getString("pname");
                                String comadd = jsonObject1.getString("comadd");
                                double price = jsonObject1.getDouble("price");
                                String logo = jsonObject1.getString("logo");
                                zong_name = pname +"("+comadd+")";
                                name_tou.setText(pname + "(" + comadd + ")");
                                ImageLoader.getInstance().displayImage(logo, image_tou, MyApplication.options_yuanjiao1);
                                // Two fixed decimals: a price of 12.5 is shown as ￥12.50, and 3 as
                                // ￥3.00.
                                DecimalFormat df = new DecimalFormat("#0.00");
                                zongjiage_tou.setText("￥" + df.format(price));
                                JSONArray jsonArray_yixiadan = jsonObject1.getJSONArray("already");
                                // Each "already" element is itself an array of item objects: it
                                // becomes one group row and is also flattened into
                                // yixiada_list_item. The divider view follows this section's
                                // visibility.
                                if (jsonArray_yixiadan.length() > 0) {
                                    ll_yixiadan.setVisibility(View.VISIBLE);
                                    weixiadan_view.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray_yixiadan.length(); i++) {
                                        yixiadan_list.add(jsonArray_yixiadan.getJSONArray(i));
                                    }
                                    for (int i=0;i<jsonArray_yixiadan.length();i++){
                                        for (int j=0;j<jsonArray_yixiadan.getJSONArray(i).length();j++){
                                            yixiada_list_item.add(jsonArray_yixiadan.getJSONArray(i).getJSONObject(j));
                                        }
                                    }
                                } else {
                                    weixiadan_view.setVisibility(View.GONE);
                                    ll_yixiadan.setVisibility(View.GONE);

                                }
                                JSONArray jsonArray_weixiadan = jsonObject1.getJSONArray("noready");
                                // The button text set here drives the order button handler: "下单"
                                // while unplaced items exist, otherwise "结账".
                                if (jsonArray_weixiadan.length() > 0) {
                                    ll_weixiadan.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray_weixiadan.length(); i++) {
                                        weixiada_list.add(jsonArray_weixiadan.getJSONArray(i));
                                    }
                                    but_dingdan.setText("下单");
                                } else {
                                    but_dingdan.setText("结账");
                                    ll_weixiadan.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(GouWuCheActivity1.this, message, Toast.LENGTH_SHORT).show();
                            }
                            // Fresh adapters are created on every reply instead of notifying the
                            // old ones, which also replaces the nested adapters held in
                            // adpater_item and adpater_item_yi.
                            adpater_weixiadan = new MyAdpater();
                            listivew.setAdapter(adpater_weixiadan);
                            adpater_yixiadan = new MyAdpaterYiXiaDan();
                            listview_yixiadan.setAdapter(adpater_yixiadan);
                            adpater_yixiadan.notifyDataSetChanged();
                            adpater_weixiadan.notifyDataSetChanged();
                            mProgress.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mProgress.dismiss();

                    }
                });

    }


    /**
     * Sets the quantity of one item: num is the new count, not a delta. The minus button passes
     * dnum - 1, so dnum "3" sends "2" and dnum "1" sends "0". act is sent as "1" or "2", with type
     * "1" and isplus "0" fixed.
     */
    public void RequestJia(final String num, String price, String id, String s) {
        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""), new boolean[0]);
        requestParams.put("token", read.getString("token", ""), new boolean[0]);
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("fid", id, new boolean[0]);
        requestParams.put("dprice", price, new boolean[0]);
        requestParams.put("num", num + "", new boolean[0]);
        requestParams.put("type", "1", new boolean[0]);
        if (act == 1) {
            requestParams.put("act", "1", new boolean[0]);
        } else {
            requestParams.put("act", "2", new boolean[0]);
        }
        requestParams.put("zid", zid, new boolean[0]);
        requestParams.put("orderid", orderid, new boolean[0]);
        requestParams.put("attr", s, new boolean[0]);
        requestParams.put("isplus", "0", new boolean[0]);
        ((PostRequest) OkGo.post(Network.JIA_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("asd", "" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // On 200 the server's price string is shown as-is rather than through
                            // the two-decimal format, then the cart is reloaded and a
                            // "jiajianshuaxin" broadcast with "sele" "加减刷新" tells other screens to
                            // refresh.
                            if (code == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String price = jsonObject1.getString("price");
                                int cart_num = jsonObject1.getInt("cart_num");

                                    zongjiage_tou.setText("￥" + price);

                                    RequestGouWuChe(crid, orderid);
                                    // adpater_item is set by MyAdpater.getView, so this call needs
                                    // at least one unplaced row to have been bound; the reload
                                    // above rebuilds all adapters anyway when it returns.
                                    adpater_item.notifyDataSetChanged();
                                    Intent intent = new Intent();
                                    intent.setAction("jiajianshuaxin");
                                    intent.putExtra("sele", "加减刷新");
                                    sendBroadcast(intent);

                            } else {
                                Toast.makeText(GouWuCheActivity1.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Asks the server whether item idd has attributes. With istan "1" the launching intent's
     * "attr" extra is sent, otherwise "0". Arguments map onto RequestJia as num = zongshu1, price
     * = ids, id = idd.
     */
    public void RequestIsTan(final String zongshu1, final String ids, final String idd) {
        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""), new boolean[0]);
        requestParams.put("token", read.getString("token", ""), new boolean[0]);
        requestParams.put("fid", idd, new boolean[0]);
        ((PostRequest) OkGo.post(Network.TABCHUGUIGE_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("asd", "" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String istan = jsonObject1.getString("istan");
                                if (istan.equals("1")) {
                                    RequestJia(zongshu1, ids, idd, getIntent().getStringExtra("attr"));
                                } else {
                                    RequestJia(zongshu1, ids, idd, "0");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Outer adapter for unplaced items: one row per group in weixiada_list, each row holding its
     * own nested list view. getItem and getItemId return placeholders, so callers must not rely on
     * them.
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return weixiada_list.size();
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
            MyViewHodler viewhodler;
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View.inflate(GouWuCheActivity1.this, R.layout.list_item1_gouwuche, null);
                viewhodler.listview_item = (MyListView) convertView.findViewById(R.id.listview_item);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }

            // A new inner adapter is built on every bind, even for a recycled row, so the nested
            // list always shows the group at the current position.
            adpater_item = new MyAdpaterItem(position,weixiada_list.get(position));
            viewhodler.listview_item.setAdapter(adpater_item);
            return convertView;
        }
    }


    class MyViewHodler {
        public MyListView listview_item;

    }

    /**
     * Inner adapter for one unplaced group: one row per item object in jsonArray. The stored index
     * i is kept but not read in the methods shown.
     */
    class MyAdpaterItem extends BaseAdapter {

        JSONArray jsonArray;
        int i;
        public MyAdpaterItem(int i, JSONArray jsonArray) {
            this.i=i;
            this.jsonArray=jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
            MyViewHodler1 viewhodler;
            if (convertView == null) {
                viewhodler = new MyViewHodler1();
                convertView = View.inflate(GouWuCheActivity1.this, R.layout.list_item_gouwuche, null);
                viewhodler.image = (MLImageView) convertView.findViewById(R.id.image);
                viewhodler.name = (TextView) convertView.findViewById(R.id.name);
                viewhodler.num = (TextView) convertView.findViewById(R.id.num);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                viewhodler.tv_beizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
                viewhodler.iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
                viewhodler.tv_beizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
                convertView.setTag(viewhodler);
                //第一次加载的时候
            } else {
                viewhodler = (MyViewHodler1) convertView.getTag();
            }

            try {
                ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(position).getString("icon"), viewhodler.image);
                viewhodler.name.setText(jsonArray.getJSONObject(position).getString("fname"));
                viewhodler.num.setText("×" + jsonArray.getJSONObject(position).getString("dnum"));
                viewhodler.price.setText("￥" + jsonArray.getJSONObject(position).getString("price"));
                // An "attr" of "0" means no attribute note; any other value is shown in
                // parentheses, for example "(large)".
                viewhodler.tv_beizhu.setVisibility(View.VISIBLE);
                if (jsonArray.getJSONObject(position).getString("attr").equals("0")) {
                    viewhodler.tv_beizhu.setVisibility(View.GONE);
                } else {
                    viewhodler.tv_beizhu.setVisibility(View.VISIBLE);
                    viewhodler.tv_beizhu.setText("(" + jsonArray.getJSONObject(position).getString("attr") + ")");

                }
                // The minus icon shows only on items whose userid equals the logged-in user's, so
                // a user can reduce only their own items in a shared cart.
                if (jsonArray.getJSONObject(position).getString("userid").equals(read.getString("userid", ""))) {
                    viewhodler.iv_jian.setVisibility(View.VISIBLE);
                } else {
                    viewhodler.iv_jian.setVisibility(View.GONE);
                }

                // The listener is attached on every bind so the captured position matches the
                // row's current item when the view is recycled.
                viewhodler.iv_jian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // dnum must be an integer string, or parseInt throws
                            // NumberFormatException, which this JSONException catch does not
                            // cover.
                            int i = Integer.parseInt(jsonArray.getJSONObject(position).getString("dnum")) - 1;
                            RequestJia(i + "", jsonArray.getJSONObject(position).getString("price"), jsonArray.getJSONObject(position).getString("fid"), jsonArray.getJSONObject(position).getString("attr"));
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
     * Outer adapter for placed items, parallel to MyAdpater but reading yixiadan_list and using
     * the read-only inner adapter.
     */
    class MyAdpaterYiXiaDan extends BaseAdapter {

        @Override
        public int getCount() {
            return yixiadan_list.size();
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
            MyViewHodler viewhodler;
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View.inflate(GouWuCheActivity1.this, R.layout.list_item1_gouwuche, null);
                viewhodler.listview_item = (MyListView) convertView.findViewById(R.id.listview_item);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            adpater_item_yi = new MyAdpatrItemYi(position,yixiadan_list.get(position));
            viewhodler.listview_item.setAdapter(adpater_item_yi);
            return convertView;
        }
    }
 /**
  * Read-only inner adapter for one placed group: same row layout and fields as MyAdpaterItem, but
  * the minus icon is always hidden, so placed items cannot be changed here.
  */
 class MyAdpatrItemYi extends BaseAdapter {

     JSONArray jsonArray;
     int i;
     public MyAdpatrItemYi(int i, JSONArray jsonArray) {
            this.i=i;
            this.jsonArray=jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
            MyViewHodler1 viewhodler;
            if (convertView == null) {
                viewhodler = new MyViewHodler1();
                convertView = View.inflate(GouWuCheActivity1.this, R.layout.list_item_gouwuche, null);
                viewhodler.image = (MLImageView) convertView.findViewById(R.id.image);
                viewhodler.name = (TextView) convertView.findViewById(R.id.name);
                viewhodler.num = (TextView) convertView.findViewById(R.id.num);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                viewhodler.iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
                viewhodler.tv_beizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
                convertView.setTag(viewhodler);
                //第一次加载的时候
            } else {
                viewhodler = (MyViewHodler1) convertView.getTag();
            }

            try {
                ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(position).getString("icon"), viewhodler.image);
                viewhodler.name.setText(jsonArray.getJSONObject(position).getString("fname"));
                viewhodler.num.setText("×" + jsonArray.getJSONObject(position).getString("dnum"));
                viewhodler.iv_jian.setVisibility(View.GONE);
                viewhodler.price.setText("￥" + jsonArray.getJSONObject(position).getString("price"));
                if (jsonArray.getJSONObject(position).getString("attr").equals("0")) {
                    viewhodler.tv_beizhu.setVisibility(View.GONE);
                } else {
                    viewhodler.tv_beizhu.setVisibility(View.VISIBLE);
                    viewhodler.tv_beizhu.setText("(" + jsonArray.getJSONObject(position).getString("attr") + ")");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
    /**
     * Row holder shared by both inner adapters; both inflate list_item_gouwuche, so the same view
     * ids are present.
     */
    class MyViewHodler1 {
        public MLImageView image;
        public TextView name, num, price,tv_beizhu;
        public ImageView iv_jian;
    }


    /**
     * Queries the order for table crid and user zid without userid or token. On 200 it stores the
     * order id in the field and only then loads the cart; any other code just closes the dialog.
     */
    public void RequestZhiJie() {
        HttpParams requestParams = new HttpParams();
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("zid", zid, new boolean[0]);
        ((PostRequest) OkGo.post(Network.CHAXUNDINGDAN_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        mProgress.show("加载中...");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mProgress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                orderid = jsonObject1.getString("orderid");
                                RequestGouWuChe(crid, orderid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mProgress.dismiss();
                    }
                });

    }

    /**
     * Same query used before placing an order: the id goes into a local variable and is passed to
     * RequestXiaDan, whose success path then stores the server's id in the field. The dialog
     * closes once the order request has been sent, not when it completes.
     */
    public void RequestZhiJie1() {
        HttpParams requestParams = new HttpParams();
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("zid", zid, new boolean[0]);
        ((PostRequest) OkGo.post(Network.CHAXUNDINGDAN_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        mProgress.show("加载中...");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String orderid = jsonObject1.getString("orderid");
                                RequestXiaDan(zid, orderid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mProgress.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mProgress.dismiss();
                    }
                });

    }

    /**
     * Same query, but on 200 it opens the payment screen directly with the fetched order id and
     * the name built by RequestGouWuChe.
     */
    public void RequestZhiJie2() {
        HttpParams requestParams = new HttpParams();
        requestParams.put("cid", crid, new boolean[0]);
        requestParams.put("zid", zid, new boolean[0]);
        ((PostRequest) OkGo.post(Network.CHAXUNDINGDAN_IP).tag(this).params(requestParams))
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        mProgress.show("加载中...");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String orderid = jsonObject1.getString("orderid");
                                Intent intent=new Intent(GouWuCheActivity1.this,ZhiFuDingDanActivity.class);
                                intent.putExtra("orderid",orderid);
                                intent.putExtra("name",zong_name);
                                startActivity(intent);
                                MyApplication.getInstance().addActivity(GouWuCheActivity1.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mProgress.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mProgress.dismiss();
                    }
                });

    }
    /**
     * Shows the remaining time as minutes and seconds in tv_daojishi; onFinish does nothing, so
     * the last text shown stays on screen.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole days and hours are subtracted first so min stays below 60. For example, 125300
            // ms gives day 0, hour 0, min 2 and s 5.
            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
            long hour = (millisUntilFinished / (60 * 60 * 1000) - day * 24);
            long min = ((millisUntilFinished / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

            // Values are not zero-padded, so 125300 ms is shown as "2 : 5" rather than "02 : 05".
            tv_daojishi.setText(min+" : "+s);
        }

        @Override
        public void onFinish() {
        }

    }
}
