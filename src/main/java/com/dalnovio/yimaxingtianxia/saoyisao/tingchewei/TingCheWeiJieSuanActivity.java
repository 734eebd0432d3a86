/*
 * Runs a parking-spot checkout screen. It shows a live parking timer, fetches the settlement from
 * the server, and lets the user pay by Alipay, WeChat Pay or a card balance that needs a password.
 * initView builds the two popups and registers a receiver for "weixin" broadcasts, and initData
 * starts a one-second ticker. RequestJieSuan stores orderid and works out the charge, and
 * RequestTingChe submits payment using the shared type_leixing and orderid fields. Every success
 * path sends the "zhangsan" broadcast, calls RequestQiJiang and finishes; the card, Alipay and
 * WeChat paths also send "shijian".
 */
package com.dalnovio.yimaxingtianxia.saoyisao.tingchewei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.WangJiMiMaActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.dalnovio.yimaxingtianxia.zhifu.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TingCheWeiJieSuanActivity extends BaseActivity implements PasswordInputView.OnFinishListener {
    private LinearLayout ll_back, shangsuo, zhifu;
    private Button but_zhifu;
    private CheckBox zhifubaozhifu, weixinzhifu, huiyuanzhifu;
    private TextView jaige, tv_jishi, youhuijaige;
    /**
     * Lives inside the payment popup built by TanChuMiMa; its raw text is hashed twice with
     * MD5.getpass and sent as "pass" by RequestTingChe.
     */
    private PasswordInputView password_view;
    private View contactBottomPopulayout_denglu, contactBottomPopulayout_zhiuf;
    /**
     * The _denglu popup asks whether the car has left (built in RequestTiXing) and the _zhifu
     * popup holds the password entry (built in TanChuMiMa). Both must exist before the click
     * listeners that toggle them can run.
     */
    private PopupWindow mcontactsBottompopup_denglu, mcontactsBottompopup_zhifu;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread, which
     * the ticker needs because it writes to tv_jishi.
     */
    Handler handler = new Handler();
    /**
     * Adds one second to tingcheshiian, redraws tv_jishi and reposts itself, so it keeps running
     * until removeCallbacks is called. For example, 3599 becomes 3600 and the screen shows
     * formatDuring(3600000) = "1:0:0".
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            tingcheshiian++;
            tv_jishi.setText(formatDuring(tingcheshiian * 1000));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Elapsed parking time in seconds, counted up by runnable; RequestJieSuan uses its own local
     * copy instead.
     */
    long tingcheshiian;
    /**
     * starttime is the "starttime" intent extra, seconds since the epoch as text; orderid is
     * filled only by a 200 response to RequestJieSuan and read by RequestTingChe.
     */
    String starttime, orderid;
    SharedPreferences read;
    Intent intent;
    /**
     * Charge in the same units as carcost; only used to decide between the free checkout path and
     * showing the payment panel.
     */
    double chejia;
    private RelativeLayout rl_huiyuan, rl_weixin, rl_zhifubao;
    private IWXAPI api;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_tingcheweijiesuan;
    }

    /**
     * Payment method sent as the "type" parameter, one of "Alipay", "Wechapay" or "cardpay". The
     * default matches the Alipay box checked in initView, and RequestTingChe's response handler
     * reads it again to pick a branch.
     */
    String type_leixing = "Alipay";

    @Override
    public void initView() {
        // The "lonin" preferences supply userid and token for every request; when a key is
        // missing, an empty string is sent.
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        intent = getIntent();
        starttime = intent.getStringExtra("starttime");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        shangsuo = (LinearLayout) findViewById(R.id.shangsuo);
        zhifu = (LinearLayout) findViewById(R.id.zhifu);
        tv_jishi = (TextView) findViewById(R.id.tv_jishi);
        but_zhifu = (Button) findViewById(R.id.but_zhifu);
        zhifubaozhifu = (CheckBox) findViewById(R.id.zhifubaozhifu);
        weixinzhifu = (CheckBox) findViewById(R.id.weixinzhifu);
        huiyuanzhifu = (CheckBox) findViewById(R.id.huiyuanzhifu);
        jaige = (TextView) findViewById(R.id.jaige);
        youhuijaige = (TextView) findViewById(R.id.youhuijaige);
        rl_huiyuan = (RelativeLayout) findViewById(R.id.rl_huiyuan);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        // Checked here so the visible choice matches the default type_leixing.
        zhifubaozhifu.setChecked(true);

        // Both popups are built now because the listeners added in initListener call isShowing and
        // showAtLocation on them.
        TanChuMiMa();
        RequestTiXing();

//接受微信广播
        IntentFilter intentFilter = new IntentFilter();
        // Paired with unregisterReceiver in onDestroy; removing either side breaks that pairing.
        intentFilter.addAction("weixin");
        dynamicReceiver = new DynamicReceiver();
        registerReceiver(dynamicReceiver, intentFilter);

        // The "zongjiage" int extra is the displayed total; it shows as 0 when the extra is
        // absent.
        jaige.setText(getIntent().getIntExtra("zongjiage", 0) + "元");

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops the ticker so runnable no longer reposts itself and writes to views after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        unregisterReceiver(dynamicReceiver);
    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        shangsuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on shangsuo toggles the "car has left" confirmation popup.
                if (mcontactsBottompopup_denglu.isShowing()) {
                    mcontactsBottompopup_denglu.dismiss();
                } else {
                    mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                }
            }
        });
        rl_huiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap sets the method and checks its own box while clearing the other two,
                // so exactly one box ends up checked.
                type_leixing = "cardpay";
                weixinzhifu.setChecked(false);
                zhifubaozhifu.setChecked(false);
                huiyuanzhifu.setChecked(true);
            }
        });
        rl_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_leixing = "Wechapay";
                zhifubaozhifu.setChecked(false);
                huiyuanzhifu.setChecked(false);
                weixinzhifu.setChecked(true);
            }
        });
        rl_zhifubao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                type_leixing = "Alipay";
                weixinzhifu.setChecked(false);
                huiyuanzhifu.setChecked(false);
                zhifubaozhifu.setChecked(true);
            }
        });
        // The CheckBox has already toggled its own state when this runs, so the listener only
        // updates type_leixing and clears the other two boxes.
        zhifubaozhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_leixing = "Alipay";
                weixinzhifu.setChecked(false);
                huiyuanzhifu.setChecked(false);
            }
        });
        weixinzhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_leixing = "Wechapay";
                zhifubaozhifu.setChecked(false);
                huiyuanzhifu.setChecked(false);
            }
        });
        huiyuanzhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_leixing = "cardpay";
                weixinzhifu.setChecked(false);
                zhifubaozhifu.setChecked(false);
            }
        });
        but_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RequestJieSuan is asynchronous, so the branch below runs before its response
                // arrives. For card payment the password popup opens and RequestTingChe runs later
                // from setOnPasswordFinished. Other methods submit right away with whatever
                // orderid currently holds.
                RequestJieSuan();
                if (type_leixing.equals("cardpay")) {
                    if (mcontactsBottompopup_zhifu.isShowing()) {
                        mcontactsBottompopup_zhifu.dismiss();
                    } else {
                        mcontactsBottompopup_zhifu.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                    }

                } else {
                    RequestTingChe();
                }


            }
        });
    }

    @Override
    public void initData() {
        // starttime must be non-null here. The literal text "null" means no timer runs, an empty
        // string counts from zero, and any other value is parsed as epoch seconds.
        if (starttime.equals("null")) {
            // 没有开始时间时不计时
        } else if (starttime.equals("")) {
            tingcheshiian = 0;
            handler.postDelayed(runnable, 1000);
        } else {
            // For example, if the current epoch second minus kaishishijian is 125, the first tick
            // one second later shows "0:2:6".
            long kaishishijian = Long.parseLong(starttime);
            tingcheshiian = System.currentTimeMillis() / 1000 - kaishishijian;//这样得到的差值是秒级别
            handler.postDelayed(runnable, 1000);

        }
    }

    /**
     * Posts type "1" with the "zid" and "cid" intent extras and the stored credentials; the
     * response is only logged. It is called on every successful checkout path.
     */
    public void RequestQiJiang() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("type", "1");
        params.put("zid", getIntent().getStringExtra("zid"));
        params.put("cid", getIntent().getStringExtra("cid"));
        client.post(Network.TINGCHEWEIQIJIANG_IP, params, new JsonHttpResponseHandler() {
            public void onStart() {
                // 开始执行前
                System.out.println("post request onStart...");
                super.onStart();
            }

            public void onSuccess(JSONObject arg) {
                System.out.print(arg.toString());
                super.onSuccess(arg);
            }

            ;

            public void onFailure(Throwable error) {
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

            ;

            public void onFinish() {
                // 完成后调用，失败，成功，都要调用
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });

    }

    /**
     * Parses str as a seconds count and formats it as HH:mm:ss in GMT, so no local offset shifts
     * it. For example, "3661" gives "01:01:01", and "90000" wraps past a day to "01:00:00".
     * Non-integer text throws NumberFormatException.
     */
    public static String times(String str)//传入的是秒值
    {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Long times = Long.valueOf(str);
        int seconds = Integer.parseInt(str);
        String shijian = formatter.format(new Date((long) seconds * 1000));
        return shijian;
    }


    /**
     * 毫秒转化为天时分秒
     */
    public static String formatDuring(long mss) {
        // Splits milliseconds into days, hours, minutes and seconds without zero padding. For
        // example, 90061000 gives "1 天 1:1:1" and 65000 gives "0:1:5".
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        if (days == 0) {
            return hours + ":" + minutes + ":" + seconds;
        } else {
            return days + " 天 " + hours + ":" + minutes + ":" + seconds;
        }

    }

    /**
     * Submits the payment with the current type_leixing, orderid and the "zongjiage" extra as
     * price. The password field is hashed and sent for every method, whatever text it holds.
     */
    public void RequestTingChe() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("type", type_leixing);
        params.put("price", "" + getIntent().getIntExtra("zongjiage", 0));
        params.put("orderid", orderid);
        params.put("status", "0");
        params.put("pass", MD5.getpass(MD5.getpass(password_view.getOriginText())));
        client.post(Network.TINGCHEWEIZHIFU_IP, params, new JsonHttpResponseHandler() {
            public void onStart() {
                // 开始执行前
                System.out.println("post request onStart...");
                super.onStart();
            }

            // The branch is chosen by reading type_leixing when the response arrives, not by the
            // value it had when the request was sent.
            public void onSuccess(JSONObject arg) {
                System.out.print(arg.toString());
                try {
                    int code = arg.getInt("code");
                    String message = arg.getString("message");
                    if (code == 200) {


                        if (type_leixing.equals("Alipay")) {

                            // The Alipay order string comes from data.value. payV2 blocks, so it
                            // runs on a new thread and passes its result map to mHandler under
                            // SDK_PAY_FLAG, which brings it back to the main thread.
                            final String value = arg.getJSONObject("data").getString("value");

                            final Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(TingCheWeiJieSuanActivity.this);
                                    Map<String, String> result = alipay.payV2(value, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else if (type_leixing.equals("Wechapay")) {
                            try {
                                // Builds a WeChat PayReq from the data fields with the fixed
                                // package value "Sign=WXPay". The payment outcome is handled later
                                // by DynamicReceiver when a "weixin" broadcast carries sele
                                // "chenggong".
                                JSONObject data = arg.getJSONObject("data");

                                api = WXAPIFactory.createWXAPI(TingCheWeiJieSuanActivity.this, data.getString("appid"));

                                PayReq req = new PayReq();
                                req.appId = data.getString("appid");
                                req.partnerId = data.getString("partnerid");
                                req.prepayId = data.getString("prepayid");
                                req.nonceStr = data.getString("noncestr");
                                req.packageValue = "Sign=WXPay";
                                req.timeStamp = data.getString("timestamp");
                                req.sign = data.getString("sign");
                                api.sendReq(req);

                                // The "shijian" broadcast goes out right after sendReq, before any
                                // WeChat result is known.
                                Intent shijian = new Intent();
                                shijian.setAction("shijian");
                                shijian.putExtra("sele", "wht");
                                sendBroadcast(shijian);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The card payment is settled by this response. finish() only
                            // schedules the close, so the query, toast, broadcast and keyboard
                            // hiding after it still run.
                            mcontactsBottompopup_zhifu.dismiss();
                            Intent intent11 = new Intent();
                            intent11.setAction("zhangsan");
                            intent11.putExtra("sele", "张三");
                            sendBroadcast(intent11);
                            finish();
                            RequestQiJiang();
                            Toast.makeText(TingCheWeiJieSuanActivity.this, "支付完成", Toast.LENGTH_LONG).show();
                            Intent shijian = new Intent();
                            shijian.setAction("shijian");
                            shijian.putExtra("sele", "wht");
                            sendBroadcast(shijian);
                            hintKbTwo();
                        }
                    } else if (code == 204) {
                        // Codes 204 and 205 show the server message and clear the password so the
                        // user can type it again; 204 centres its toast. Any other code is
                        // ignored.
                        Toast mtoast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        mtoast.setGravity(Gravity.CENTER, 0, 0);
                        mtoast.show();
                        password_view.setText("");
                    } else if (code == 205) {

                        Toast.makeText(TingCheWeiJieSuanActivity.this, message, Toast.LENGTH_LONG).show();
                        password_view.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg);
            }

            ;

            public void onFailure(Throwable error) {
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // 完成后调用，失败，成功，都要调用
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });

    }

    /**
     * Fetches the settlement for the "zid" extra. On a 200 response it stores orderid, shows the
     * coupon amount and either finishes a free checkout or reveals the payment panel.
     */
    public void RequestJieSuan() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("zid", getIntent().getStringExtra("zid"));
        Log.i("asd", "zid=" + getIntent().getStringExtra("zid"));
        client.post(Network.TINGCHEWEIJIESUAN_IP, params, new JsonHttpResponseHandler() {
            public void onStart() {
                // 开始执行前
                System.out.println("post request onStart...");
                super.onStart();
            }

            public void onSuccess(JSONObject arg) {
                System.out.print(arg.toString());
                try {
                    int code = arg.getInt("code");
                    if (code == 200) {
                        JSONObject data = arg.getJSONObject("data");
                        orderid = data.getString("orderid");//提交支付的时候使用
                        int mycouponprice = data.getInt("mycouponprice");//优惠
                        int carcost = data.getInt("carcost");//停车费

                        // These locals shadow the starttime and tingcheshiian fields, so the
                        // on-screen ticker is not changed here.
                        long starttime = data.getLong("starttime");//开始时间（秒）
                        long kaishishijian = starttime;
                        long tingcheshiian = System.currentTimeMillis() / 1000 - kaishishijian;

                        DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
                        // Billed minutes are rounded up. For example, 125 s gives 125/60 = 2.083,
                        // ceil gives 3, and the format and parse round-trip keeps 3.0. With
                        // carcost 2 and a coupon of 5, chejia = 2*3-5 = 1, so payment is needed; a
                        // coupon of 6 gives 0 and the free path.
                        double jiage = Math.ceil(tingcheshiian / 60.0);
                        jiage = Double.parseDouble(df.format(jiage));

                        jiage = Math.ceil(jiage);//向上取正
                        String money = Double.toString(jiage);//一共多少分钟


                        chejia = carcost * Double.parseDouble(money) - mycouponprice;
                        youhuijaige.setText("-" + mycouponprice + "元");
                        // Zero or a negative charge means nothing to pay: hide both panels, record
                        // the result, stop the timer, broadcast and close.
                        if (chejia <= 0) {
                            zhifu.setVisibility(View.GONE);
                            shangsuo.setVisibility(View.GONE);
                            RequestQiJiang();
                            handler.removeCallbacks(runnable);
                            Intent intent = new Intent();
                            intent.setAction("zhangsan");
                            intent.putExtra("sele", "张三");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // The payment panel shows the "zongjiage" extra as the price, not
                            // chejia.
                            zhifu.setVisibility(View.VISIBLE);
                            shangsuo.setVisibility(View.GONE);
                            jaige.setText(getIntent().getIntExtra("zongjiage", 0) + "元");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg);
            }

            ;

            public void onFailure(Throwable error) {
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

            ;

            public void onFinish() {
                // 完成后调用，失败，成功，都要调用
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });

    }

    /**
     * Builds the focusable password popup so the password view can take keyboard input. Its
     * but_quxiao button dismisses the popup and clears the entry, and its forgot-password text
     * opens WangJiMiMaActivity.
     */
    public void TanChuMiMa() {
        contactBottomPopulayout_zhiuf = View.inflate(this, R.layout.activity_tanchuangshi, null);
        mcontactsBottompopup_zhifu = new PopupWindow(contactBottomPopulayout_zhiuf);
        mcontactsBottompopup_zhifu.setContentView(contactBottomPopulayout_zhiuf);
        Button but_queren = (Button) contactBottomPopulayout_zhiuf.findViewById(R.id.but_quxiao);
        password_view = (PasswordInputView) contactBottomPopulayout_zhiuf.findViewById(R.id.password_view);
        TextView tv_wnagjimima = (TextView) contactBottomPopulayout_zhiuf.findViewById(R.id.tv_wnagjimima);

        mcontactsBottompopup_zhifu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_zhifu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup_zhifu.setFocusable(true);


        password_view.setOnFinishListener(this);
        but_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_zhifu.dismiss();
                password_view.setText("");
            }
        });
        tv_wnagjimima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TingCheWeiJieSuanActivity.this, WangJiMiMaActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void setOnPasswordFinished() {
        // Submits only once the typed length reaches the view's maximum, so partial entries never
        // trigger a payment.
        if (password_view.getOriginText().length() == password_view.getMaxPasswordLength()) {
            RequestTingChe();
        }
    }

    /**
     * Builds the yes/no popup asking whether the car has left; "是" runs RequestJieSuan and closes
     * it, and "否" only closes it.
     */
    public void RequestTiXing() {
        contactBottomPopulayout_denglu = View.inflate(this, R.layout.popuwindow_tuichu, null);
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup_denglu.setFocusable(true);
        TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
        TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
        TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);

        denglu.setText("确认您的爱车已离开车位");
        quxiao.setText("否");
        queding.setText("是");

        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestJieSuan();
                mcontactsBottompopup_denglu.dismiss();
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_denglu.dismiss();

            }
        });
    }

    DynamicReceiver dynamicReceiver;

    /**
     * Reacts only to sele "chenggong". Every "weixin" broadcast must carry a sele extra, since a
     * missing one makes getStringExtra return null before equals is called.
     */
    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String selele = intent.getStringExtra("sele");
            if (selele.equals("chenggong")) {
                Intent intent11 = new Intent();
                intent11.setAction("zhangsan");
                intent11.putExtra("sele", "张三");
                sendBroadcast(intent11);
                RequestQiJiang();
                finish();
            }
        }


    }

    /**
     * Hides the soft keyboard only when the input method is active and a focused view with a
     * window token exists, so no null window token is passed.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The what code that marks mHandler messages carrying an Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with the activity on the main thread, it receives the payV2 result from the payment
     * thread. PayResult reads the map, and the success branch repeats the teardown of the other
     * paid paths and also stops the timer.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(TingCheWeiJieSuanActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        RequestQiJiang();
                        handler.removeCallbacks(runnable);
                        Intent intent11 = new Intent();
                        intent11.setAction("zhangsan");
                        intent11.putExtra("sele", "张三");
                        sendBroadcast(intent11);
                        Intent shijian = new Intent();
                        shijian.setAction("shijian");
                        shijian.putExtra("sele", "wht");
                        sendBroadcast(shijian);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(TingCheWeiJieSuanActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };


}
