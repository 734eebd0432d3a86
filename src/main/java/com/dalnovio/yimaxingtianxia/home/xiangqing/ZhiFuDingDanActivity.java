/*
 * Pays for the order whose id comes in the intent. On start it fetches the amount due, shows it,
 * saves order id and price to the weixin preferences, and listens for the weixin broadcast. The
 * pay button sends the request for the chosen method; card payment first shows a password popup,
 * and a full entry there sends the request. A good reply starts the Alipay SDK on a worker thread,
 * sends a WeChat pay request, or completes card payment. Outcomes open the result screen through
 * ZhiFuJieGuo.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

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
import android.view.View;
import android.view.ViewGroup;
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
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.WangJiMiMaActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.dalnovio.yimaxingtianxia.zhifu.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：显示应付金额，支付宝/微信/余额支付，完成后跳到支付结果
 */
public class ZhiFuDingDanActivity extends BaseActivity implements PasswordInputView.OnFinishListener {
    private LinearLayout ll_back;
    private TextView tv_name, jaige;
    private Button but_zhifu;
    private CheckBox zhifubaozhifu, weixinzhifu, huiyuanzhifu;
    private RelativeLayout rl_zhifubao, rl_weixin, rl_huiyuan;
    private PasswordInputView password_view;
    private View contactBottomPopulayout_zhiuf;
    private PopupWindow mcontactsBottompopup_zhifu;
    private ProgressAlertDialog mProgress;
    private IWXAPI api;
    /**
     * read holds the login userid and token sent with each request; editor writes to a separate
     * weixin file.
     */
    SharedPreferences read;
    SharedPreferences.Editor editor;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    DynamicReceiver dynamicReceiver;
    String orderid;
    String price = "";
    /**
     * Method code sent as type and compared in the button and reply handlers; it starts as Alipay
     * to match the box checked in initView.
     */
    String type_leixing = "Alipay";
    /**
     * what code of messages from the Alipay worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_zhifudingdan;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        editor = getSharedPreferences("weixin", MODE_PRIVATE).edit();
        orderid = getIntent().getStringExtra("orderid");
        mProgress = new ProgressAlertDialog(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        jaige = (TextView) findViewById(R.id.jaige);
        but_zhifu = (Button) findViewById(R.id.but_zhifu);
        zhifubaozhifu = (CheckBox) findViewById(R.id.zhifubaozhifu);
        weixinzhifu = (CheckBox) findViewById(R.id.weixinzhifu);
        huiyuanzhifu = (CheckBox) findViewById(R.id.huiyuanzhifu);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_huiyuan = (RelativeLayout) findViewById(R.id.rl_huiyuan);
        // Default selection, matching the starting value of type_leixing.
        zhifubaozhifu.setChecked(true);
        tv_name.setText(getIntent().getStringExtra("name"));

        // Built before initListener, because the pay button and RequestZhiFu use the popup and
        // password_view.
        TanChuMiMa();
        //接受微信广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin");
        dynamicReceiver = new DynamicReceiver();
        // Paired with the unregister in onDestroy, so the receiver lives only as long as this
        // screen.
        registerReceiver(dynamicReceiver, intentFilter);
        // price stays empty until this reply arrives, so a result screen opened earlier gets an
        // empty price.
        RequestJieSuan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Each method gets one listener shared by its row and its checkbox, so tapping either one
        // selects it.
        View.OnClickListener zhifubao = xuanZhiFu("Alipay", zhifubaozhifu);
        View.OnClickListener weixin = xuanZhiFu("Wechapay", weixinzhifu);
        View.OnClickListener huiyuan = xuanZhiFu("cardpay", huiyuanzhifu);
        rl_zhifubao.setOnClickListener(zhifubao);
        zhifubaozhifu.setOnClickListener(zhifubao);
        rl_weixin.setOnClickListener(weixin);
        weixinzhifu.setOnClickListener(weixin);
        rl_huiyuan.setOnClickListener(huiyuan);
        huiyuanzhifu.setOnClickListener(huiyuan);
        but_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card payment needs the password first, so the button opens or closes the popup;
                // other methods send the request at once.
                if (type_leixing.equals("cardpay")) {
                    if (mcontactsBottompopup_zhifu.isShowing()) {
                        mcontactsBottompopup_zhifu.dismiss();
                    } else {
                        mcontactsBottompopup_zhifu.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                    }
                } else {
                    RequestZhiFu();
                }
            }
        });
    }

    /**
     * 选中一种支付方式：记下 type，只勾选 box
     */
    private View.OnClickListener xuanZhiFu(final String type, final CheckBox box) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting all three boxes leaves exactly one checked, even when a tap on the
                // selected checkbox had just unchecked it.
                type_leixing = type;
                zhifubaozhifu.setChecked(box == zhifubaozhifu);
                weixinzhifu.setChecked(box == weixinzhifu);
                huiyuanzhifu.setChecked(box == huiyuanzhifu);
            }
        };
    }

    @Override
    public void initData() {

    }

    /**
     * 去结算：应付金额
     */
    public void RequestJieSuan() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Missing login values are sent as empty strings.
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("orderid", orderid);
        client.post(Network.QUJIESUAN_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject arg) {
                System.out.print(arg.toString());
                try {
                    int code = arg.getInt("code");
                    String message = arg.getString("message");
                    if (code == 200) {
                        // Kept with the order id in the weixin preferences file, and later passed
                        // to the result screen.
                        price = arg.getJSONObject("data").getString("price");
                        jaige.setText(price + "元");
                        editor.putString("orderid", orderid);
                        editor.putString("price", price);
                        editor.commit();
                    } else {
                        Toast.makeText(ZhiFuDingDanActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg);
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(ZhiFuDingDanActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the loading dialog closes either way.
                mProgress.dismiss();
                super.onFinish();
            }
        });
    }

    /**
     * 支付
     */
    public void RequestZhiFu() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("orderid", orderid);
        // The reply is read differently for each type in the branches below.
        params.put("type", type_leixing);
        // The popup's password goes through MD5.getpass twice before it is sent.
        params.put("pass", MD5.getpass(MD5.getpass(password_view.getOriginText())));
        client.post(Network.ZHIFU_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject arg) {
                System.out.print(arg.toString());
                try {
                    int code = arg.getInt("code");
                    String message = arg.getString("message");
                    if (code == 200) {
                        if (type_leixing.equals("Alipay")) {
                            final String value = arg.getJSONObject("data").getString("value");
                            // payV2 blocks until the Alipay flow ends, so it runs on its own
                            // thread and sends the result map to mHandler on the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ZhiFuDingDanActivity.this);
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
                            JSONObject data = arg.getJSONObject("data");
                            // Registers with the appid from the reply, then copies the reply's
                            // fields into the request with a fixed package value. The outcome is
                            // not read here; only the weixin broadcast opens the result screen.
                            api = WXAPIFactory.createWXAPI(ZhiFuDingDanActivity.this, data.getString("appid"));
                            api.registerApp(data.getString("appid"));
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.nonceStr = data.getString("noncestr");
                            req.packageValue = "Sign=WXPay";
                            req.timeStamp = data.getString("timestamp");
                            req.sign = data.getString("sign");
                            api.sendReq(req);
                        } else {
                            // Server confirmed card payment: close the popup, show its message and
                            // open the result screen with i=0.
                            mcontactsBottompopup_zhifu.dismiss();
                            Toast.makeText(ZhiFuDingDanActivity.this, message, Toast.LENGTH_LONG).show();
                            ZhiFuJieGuo(0);
                        }
                    } else {
                        Toast.makeText(ZhiFuDingDanActivity.this, message, Toast.LENGTH_LONG).show();
                        // Clears the entry so the next try starts blank. Card failures also open
                        // the result screen with i=1; other methods stay on this screen.
                        password_view.setText("");
                        if (type_leixing.equals("cardpay")) {
                            mcontactsBottompopup_zhifu.dismiss();
                            ZhiFuJieGuo(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg);
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(ZhiFuDingDanActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(error);
            }
        });
    }

    /**
     * 支付结果页，i 为 1 表示支付失败
     */
    public void ZhiFuJieGuo(int i) {
        // Adds this activity to MyApplication's tracked activities before opening the result
        // screen. Success paths pass 0; Alipay and card failures pass 1.
        MyApplication.getInstance().addActivity(ZhiFuDingDanActivity.this);
        Intent intent = new Intent(ZhiFuDingDanActivity.this, ZhiFuChengGongActivity.class);
        intent.putExtra("orderid", orderid);
        intent.putExtra("price", price);
        intent.putExtra("i", i);
        startActivity(intent);
    }

    /**
     * Builds the password popup once. but_queren, found by the but_quxiao id, closes it and clears
     * the entry, and tv_wnagjimima opens WangJiMiMaActivity.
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
        // Focusable so the password field inside the popup can take keyboard input.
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
                Intent intent = new Intent(ZhiFuDingDanActivity.this, WangJiMiMaActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setOnPasswordFinished() {
        // Sends only when the field is full; with a limit of 6, for example, the sixth digit
        // triggers the request.
        if (password_view.getOriginText().length() == password_view.getMaxPasswordLength()) {
            RequestZhiFu();
        }
    }

    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a sele extra of chenggong opens the result screen; any other value leaves the
            // user on this screen.
            if ("chenggong".equals(intent.getStringExtra("sele"))) {
                ZhiFuJieGuo(0);
            }
        }
    }

    /**
     * Created with the activity on the main thread, so the no-argument Handler binds to the main
     * looper and Alipay results are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(ZhiFuDingDanActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    ZhiFuJieGuo(0);
                } else {
                    // Every other status opens the result screen with i=1.
                    Toast.makeText(ZhiFuDingDanActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    ZhiFuJieGuo(1);
                }
            }
        }
    };
}
