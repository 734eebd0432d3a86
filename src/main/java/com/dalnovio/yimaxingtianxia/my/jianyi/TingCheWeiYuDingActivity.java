/*
 * Lets a logged-in user confirm a parking space booking. The screen reads an order id and a space
 * id from its launching Intent, fetches the hourly price and a coupon line from the server, and
 * posts the booking when the confirm button is pressed. Both requests send the user id and token
 * kept in the "lonin" preferences, together with those two ids. initView must build both popups
 * before any request can answer, because the response handlers write into views owned by the
 * result popup. A user without a stored user id gets a login prompt popup instead of a request.
 */
package com.dalnovio.yimaxingtianxia.my.jianyi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TingCheWeiYuDingActivity extends BaseActivity {


    private LinearLayout ll_back;

    private TextView name;
    private Button kaisuo;
    /**
     * Preferences file holding the stored "userid" and "token"; an empty user id is read as not
     * logged in.
     */
    SharedPreferences read;
    /**
     * Result popup, created once in TanChuang and reused for every booking response; its button
     * text, colour and click action are rewritten for each response code.
     */
    PopupWindow mcontactsBottompopup;
    /**
     * Login prompt popup built in initDengLu and shown in place of the booking request when no
     * user id is stored.
     */
    PopupWindow mcontactsBottompopup_denglu;

    View contactBottomPopulayout;
    View contactBottomPopulayout_denglu;


    /**
     * These three views belong to the result popup's layout, not the activity layout, so they are
     * only set after TanChuang has run.
     */
    TextView zhidaole;
    TextView tv_neirong;
    /**
     * Both are taken from the launching Intent's extras and sent unchanged with the price and
     * booking requests; either is null if its extra is absent.
     */
    String orderid;
    String cid;
    TextView tv_cheweihao;
    private TextView jiage;
    private TextView tv_tishi1;
    private TextView tv_tishi2;

    /**
     * Filled from the "list" array of the price response; only its first element is read, for the
     * coupon text.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();

    @Override
    public int getLayoutResID() {
        return R.layout.activity_tingchewei;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        name = (TextView) findViewById(R.id.name);
        kaisuo = (Button) findViewById(R.id.kaisuo);
        tv_tishi1 = (TextView) findViewById(R.id.tv_tishi1);
        tv_tishi2 = (TextView) findViewById(R.id.tv_tishi2);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        jiage = (TextView) findViewById(R.id.jiage);

        // The ids are read before the popups are built and Requestjiage runs, since that request
        // sends them.
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        cid = intent.getStringExtra("cid");
        name.setText("车位预订");
        kaisuo.setText("确认预订");

        tv_tishi1.setText("* 预订车位20 分钟末停车自动取消预订");
        // The popups must exist before Requestjiage, because its asynchronous answer, and any
        // later booking answer, touch their views.
        TanChuang();
        initDengLu();
        Requestjiage();

    }





    /**
     * 点击事件监听
     * */
    @Override
    public void initListener() {
        kaisuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已登录则预订车位，否则弹出登录提示
                if (!read.getString("userid", "").equals("")) {
                    RequestCheWeiYuDing();
                }else {
                    // Pressing the button while the prompt is open closes it and restores full
                    // window opacity; otherwise the window is dimmed to half opacity and the
                    // prompt is centred over the root view.
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(TingCheWeiYuDingActivity.this, 1f);
                    } else {
                        backgroundAlpaha(TingCheWeiYuDingActivity.this, 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.activity_main),
                                Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        /**
         * 返回
         */
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上一级页面
                finish();
                // Called after finish so the closing uses the slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    private void initDengLu() {
        contactBottomPopulayout_denglu = View.inflate(this, R.layout.popuwindow_tuichu, null);
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and outside-touch events, so it can be dismissed
        // without its buttons; the dismiss listener below then resets the opacity that the show
        // step lowered.
        mcontactsBottompopup_denglu.setFocusable(true);
        mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(TingCheWeiYuDingActivity.this, 1f);
            }
        });
        TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
        TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
        TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
        denglu.setText("您当前还没有登录，是否登录?");
        queding.setText("立即登录");

        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TingCheWeiYuDingActivity.this, LoginActivity.class);
                // The prompt is dismissed after launching login; this activity stays on the stack,
                // so returning lands here with the user id possibly now stored.
                startActivity(intent);
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(TingCheWeiYuDingActivity.this, 1f);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(TingCheWeiYuDingActivity.this, 1f);
            }
        });
    }
    /**
     * Sets the alpha of the given activity's whole window, from 0 (transparent) to 1 (opaque); the
     * login prompt uses 0.5 while shown and 1 once closed. The result popup never calls it, so the
     * window is not dimmed behind that popup.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 0.0-1.0
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void initData() {

    }
    /**
     * Takes a View like a click handler and goes straight to the booking request, without the
     * login check done by the confirm button.
     */
    public void onclick(View view) {
        RequestCheWeiYuDing();
    }

    /**
     * 预订车位
     */

    public void RequestCheWeiYuDing() {
        // A new client is made per call; the handler callbacks below drive all UI changes once the
        // server answers.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("cid", cid);
        params.put("orderid", orderid);
        Log.i("asd", "cid=" + cid + ", orderid=" + orderid);
        String url = Network.CHEWEIYUDING_IP;// 服务器地址
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(final JSONObject response) {
                System.out.print(response.toString());
                try {
                    // Only codes 200, 205, 201 and 202 change the screen; any other code leaves it
                    // as it was. A response missing "code" or "message", or for 200 the data
                    // fields, also leaves it unchanged after a printed JSONException.
                    int code = response.getInt("code");
                    String message = response.getString("message");

                    if (code == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        final String car_num = jsonObject.getString("car_num");
                        // Shadows the orderid field: the detail screen receives the id from this
                        // response, not the one from the launching Intent.
                        final String orderid = jsonObject.getString("orderid");

                        // The check keeps a second response from calling showAtLocation on an
                        // already showing popup.
                        if (!mcontactsBottompopup.isShowing()) {
                            mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main),
                                    Gravity.CENTER, 0, 0);
                        }
                        tv_neirong.setText("恭喜！预订成功！");
                        zhidaole.setText("确定");
                        tv_cheweihao.setVisibility(View.VISIBLE);
                        tv_cheweihao.setText("车位号："+car_num);
                        zhidaole.setBackgroundResource(R.drawable.bg_round_rect_blue);
                        zhidaole.setTextColor(getResources().getColor(R.color.write));
                        // Replaces the plain dismiss listener from TanChuang. After opening the
                        // detail screen with the order id and car number, this activity is
                        // registered with MyApplication and its exit() is called.
                        zhidaole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mcontactsBottompopup.dismiss();
                                Intent intent = new Intent(TingCheWeiYuDingActivity.this, CheWeiXinXiXiangQingActivity.class);
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("tingcheweihao", car_num);
                                startActivity(intent);
                                MyApplication.getInstance().addActivity(TingCheWeiYuDingActivity.this);
                                MyApplication.getInstance().exit();

                            }
                        });
                    } else if (code == 205) {
                        if (!mcontactsBottompopup.isShowing()) {
                            mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main),
                                    Gravity.CENTER, 0, 0);
                        }
                        tv_neirong.setText("遗憾！手慢了！");
                        zhidaole.setText("查看周边车位");
                        zhidaole.setBackgroundResource(R.drawable.bg_round_rect_blue);
                        zhidaole.setTextColor(getResources().getColor(R.color.write));
                        zhidaole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mcontactsBottompopup.dismiss();
                                finish();
                            }
                        });

                    } else if (code == 201) {
                        if (!mcontactsBottompopup.isShowing()) {
                            mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main),
                                    Gravity.CENTER, 0, 0);
                        }
                        tv_neirong.setText(message);
                        zhidaole.setText("确定");
                        zhidaole.setBackgroundResource(R.drawable.bg_round_rect_blue);
                        zhidaole.setTextColor(getResources().getColor(R.color.write));
                        zhidaole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mcontactsBottompopup.dismiss();
                                finish();
                            }
                        });


                    } else if (code == 202) {
                        Toast.makeText(TingCheWeiYuDingActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");
                super.onFailure(e);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    /**
     * 获取预定金额
     */

    public void Requestjiage() {
        // Same parameters as the booking request, posted to the price address; called once from
        // initView.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("cid", cid);
        params.put("orderid", orderid);
        Log.i("asd", "cid=" + cid + ", orderid=" + orderid);
        String url = Network.CHEWEIYUDINGFANHUI_IP;// 服务器地址
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(final JSONObject response) {
                System.out.print(response.toString());
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");

                    if (code == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        final String carcost = jsonObject.getString("carcost");
                        // For example, a carcost of "5" is shown as the per-hour price line ending
                        // in "5元".
                        jiage.setText("单价（元/小时）："+carcost+"元");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // Entries are appended, not replacing earlier ones, so the list grows with
                        // each successful call.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.getJSONObject(i));
                        }

                        // An empty array leaves tv_tishi2 unchanged.
                        if (!list.isEmpty()) {
                            tv_tishi2.setText("*" + list.get(0).getString("coupon"));
                        }

                    }else{
                        Toast.makeText(TingCheWeiYuDingActivity.this, message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");
                super.onFailure(e);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }





    /**
     * Builds the result popup once and caches its three views in fields; the listener set here
     * only dismisses, and it is replaced by whichever booking response arrives.
     */
    public void TanChuang() {
        contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_tishi, null);
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);
        mcontactsBottompopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup.setFocusable(true);

        zhidaole = (TextView) contactBottomPopulayout.findViewById(R.id.zhidaole);
        tv_neirong = (TextView) contactBottomPopulayout.findViewById(R.id.tv_neirong);
        tv_cheweihao = (TextView) contactBottomPopulayout.findViewById(R.id.tv_cheweihao);
        zhidaole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both popups before the activity's window goes away keeps a still-attached
        // popup window from leaking.
        mcontactsBottompopup.dismiss();
        mcontactsBottompopup_denglu.dismiss();
    }
}
