/*
 * Shows one parking-space reservation order and lets the user cancel it, navigate to the space,
 * open the scanner, or lower the space's lock. The order id from the launching intent drives a
 * details POST. Its JSON response fills the views and stores the space's coordinates, address, cid
 * and zid in fields. The navigation popup reads those coordinates, and the unlock request sends
 * the two ids. Two popups are built once in initView and shown from the click listeners set in
 * initListener; each dims the window through backgroundAlpaha and restores it on dismiss.
 * Preferences supply the user id and token for every request, and the current position for both
 * routes.
 */
package com.dalnovio.yimaxingtianxia.my.cheweixinxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.dalnovio.yimaxingtianxia.saoyisao.tingchewei.TingCheWeiKaiSuoActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.json.JSONException;
import org.json.JSONObject;

public class CheWeiXinXiXiangQingActivity extends BaseActivity {


    private LinearLayout ll_back;
    private LinearLayout daohang;
    private TextView quxiaoyuyue;
    private TextView tv_dianming;
    private TextView tv_dizhi;
    private TextView tv_chuangjian_time;
    private TextView is_yuding;
    private TextView tv_ruchangshijan;
    private TextView tv_cheweihao;
    private TextView tv_jiesuo;
    private TextView tv_feiyong;
    private TextView tv_tingcheshijain;
    private ImageView saoyisoa;
    /**
     * read1 ("lonin") supplies the userid and token posted with each of the three requests; read
     * ("home") supplies the stored "weidu" and "jingdu" strings used as the route start point.
     */
    SharedPreferences read1;
    SharedPreferences read;
    /**
     * Cancel-confirmation popup, created by initDengLu; the quxiaoyuyue listener dereferences it,
     * so initDengLu has to have run before that button can be tapped.
     */
    PopupWindow mcontactsBottompopup_denglu;
    /**
     * cid and zid stay null until the details response succeeds, because only RequestXiangQing
     * assigns them; RequestQiJiang posts whatever they hold at click time.
     */
    String cid;
    String zid;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_cheweixingqing;
    }

    @Override
    public void initView() {


        read = getSharedPreferences("home", MODE_PRIVATE);

        read1 = getSharedPreferences("lonin", MODE_PRIVATE);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        daohang = (LinearLayout) findViewById(R.id.daohang);
        quxiaoyuyue = (TextView) findViewById(R.id.quxiaoyuyue);
        tv_dianming = (TextView) findViewById(R.id.tv_dianming);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv_chuangjian_time = (TextView) findViewById(R.id.tv_chuangjian_time);
        is_yuding = (TextView) findViewById(R.id.is_yuding);
        tv_ruchangshijan = (TextView) findViewById(R.id.tv_ruchangshijan);
        tv_cheweihao = (TextView) findViewById(R.id.tv_cheweihao);
        tv_jiesuo = (TextView) findViewById(R.id.tv_jiesuo);
        tv_feiyong = (TextView) findViewById(R.id.tv_feiyong);
        tv_tingcheshijain = (TextView) findViewById(R.id.tv_tingcheshijain);
        saoyisoa = (ImageView) findViewById(R.id.saoyisoa);


        // The request is asynchronous, so the views keep their layout text until the response
        // callback fills them; the same "orderid" extra is read again when the user confirms a
        // cancellation.
        RequestXiangQing(getIntent().getStringExtra("orderid"));
        tv_cheweihao.setText("车位号：" + getIntent().getStringExtra("tingcheweihao"));


        // Both popups are built here because the daohang and quxiaoyuyue listeners use
        // popPortrait1 and mcontactsBottompopup_denglu directly.
        PopwinDaoHang();

        initDengLu();
    }


    @Override
    public void initListener() {

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the slide-out animation after finish(), so leaving this screen looks like
                // a backward move.
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);

            }
        });
        saoyisoa.setOnClickListener(new View.OnClickListener() {// opens the QR code scanner
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CheWeiXinXiXiangQingActivity.this, CaptureActivity2.class);
                intent.putExtra("saoma", "1");
                intent.putExtra("istan", "不弹");
                intent.putExtra("guanbi",1);
                intent.putExtra("act",1);
                startActivity(intent);

            }
        });
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anchored to the root layout at the bottom edge; the window is dimmed to half
                // alpha, and popPortrait1's dismiss listener brings it back to 1.
                popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 0.5f);
            }
        });


        quxiaoyuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a second tap while the confirmation is showing closes it and
                // restores full brightness instead of showing it again.
                if (mcontactsBottompopup_denglu.isShowing()) {
                    mcontactsBottompopup_denglu.dismiss();
                    backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
                } else {
                    backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 0.5f);
                    mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);

                }

            }
        });

        tv_jiesuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlock screen opens once the server has lowered the lock.
                RequestQiJiang();

            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Navigation chooser popup, assigned once by PopwinDaoHang and shown by the daohang listener.
     */
    PopupWindow popPortrait1;

    public void PopwinDaoHang() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        popPortrait1 = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popPortrait1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside close the popup, which fires the
        // dismiss listener below and so restores the background alpha.
        popPortrait1.setFocusable(true);

        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);

        // Reuses a generic two-option layout: the first option becomes Baidu Maps and the second
        // Amap, and the click handlers below follow that mapping.
        pop_portrait_album.setText("百度地图");
        pop_portrait_takephoto.setText("高德地图");

        popPortrait1.setOutsideTouchable(true);
        // Runs however the popup closes (cancel button, option click, outside touch), so the
        // window never stays dimmed after it disappears.
        popPortrait1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });
        popPortrait1.update();
        // 取消按钮
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 销毁弹出框
                popPortrait1.dismiss();
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });
        // navigate with Baidu Maps
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kehuduan();
                popPortrait1.dismiss();
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });
        // navigate with Amap (Gaode)
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only builds the Amap route intent when the client package is installed;
                // otherwise a toast says it is missing and nothing is launched.
                if (isInstallByread("com.autonavi.minimap")) {
                    Intent intent = new Intent();
                    // Double.parseDouble throws NumberFormatException when the stored "jingdu" or
                    // "weidu" entry is missing or not a number; a toast is shown in that case.
                    try {
                        // The start point comes from the stored weidu (as latitude) and jingdu (as
                        // longitude); the destination uses carlat, carlng and address from the
                        // details response, which hold 0.0, 0.0 and null if the response has not
                        // arrived yet.
                        intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat=" + Double.parseDouble(read.getString("weidu", "")) + "&slon=" + Double.parseDouble(read.getString("jingdu", "")) + "&sname=我的位置&dlat=" + carlat + "&dlon=" + carlng + "&dname=" + address + "&dev=0&m=0&t=1&showType=1"));
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        Toast.makeText(CheWeiXinXiXiangQingActivity.this, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CheWeiXinXiXiangQingActivity.this, "您还没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
                }
                // The popup closes whatever the outcome: route launched, position missing, or
                // client not installed.
                popPortrait1.dismiss();
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });

    }

    /**
     * Destination of both routes, written only by RequestXiangQing's success branch.
     */
    double carlat;
    double carlng;
    String address;

    public void kehuduan() {/////调用百度地图

        // Reads the same stored "jingdu" and "weidu" entries as the other map route; a missing or
        // non-numeric value shows a toast.
        LatLng spt;
        try {
            spt = new LatLng(Double.parseDouble(read.getString("weidu", "")), Double.parseDouble(read.getString("jingdu", "")));
        } catch (NumberFormatException e) {
            Toast.makeText(CheWeiXinXiXiangQingActivity.this, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            popPortrait1.dismiss();
            return;
        }
        // The end point is the space's coordinates from the details response; before it arrives
        // this is (0.0, 0.0).
        LatLng ept = new LatLng(carlat, carlng);
        // Builds a transit route request using the recommended bus strategy, labelling the start
        // "my location" and the end with the order's address.
        RouteParaOption para = new RouteParaOption()
                .startPoint(spt)
                .endPoint(ept)
                .startName("我的位置")
                .endName(address)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

        try {
            // Any exception from launching the route is caught and dropped, so the popup is still
            // dismissed afterwards.
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {

        }
        popPortrait1.dismiss();
    }

    /**
     * Used to decide whether the Amap intent can be started.
     */
    private boolean isInstallByread(String packageName) {
        // Returns true only when the package manager knows the package.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initDengLu() {// confirmation dialog for cancelling the reservation
        View contactBottomPopulayout_denglu = View.inflate(
                this, R.layout.popuwindow_tuichu, null);
        // The popup has no background drawable set, which affects how outside touches behave. Its
        // dismiss listener restores the window alpha in the same way as the navigation popup's.
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup_denglu.setFocusable(true);
        mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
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
                // Sends the cancellation for the order this screen was opened with; the dialog
                // closes at once while the request runs, and the screen only finishes if the
                // server replies with code 200.
                RequestQuXiao(getIntent().getStringExtra("orderid"));
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(CheWeiXinXiXiangQingActivity.this, 1f);
            }
        });

    }

    /**
     * Sets the whole window's alpha: 0.5f dims it while a popup is shown and 1f restores it.
     * Setting the attributes again applies the new value immediately.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        // FLAG_DIM_BEHIND is added on every call, including the 1f restore, and is never cleared
        // here.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Posts userid, token and orderid to the cancel endpoint. On code 200 it toasts success and
     * closes this screen; any other code shows the server's message.
     */
    public void RequestQuXiao(final String orderid) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read1.getString("userid", ""));
        requestParams.put("token", read1.getString("token", ""));
        requestParams.put("orderid", orderid);
        asyncHttpClient.post(Network.CAR_QUXIAO_IP, requestParams, new JsonHttpResponseHandler() {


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
                    String message = arg0.getString("message");
                    // A 200 finishes the activity, so the caller's view of the order is no longer
                    // shown after a successful cancel.
                    if (code == 200) {
                        Toast.makeText(CheWeiXinXiXiangQingActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        finish();


                    } else {
                        Toast.makeText(CheWeiXinXiXiangQingActivity.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {

                    // A response lacking "code" or "message" lands here and is only logged, with
                    // no toast shown.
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
     * Posts userid, token and orderid to the details endpoint. On code 200 it reads the "data"
     * object into locals and fields, then fills the views according to the order status.
     */
    public void RequestXiangQing(final String orderid) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read1.getString("userid", ""));
        requestParams.put("token", read1.getString("token", ""));
        requestParams.put("orderid", orderid);
        asyncHttpClient.post(Network.CHEWEIXINAGQING_IP, requestParams, new JsonHttpResponseHandler() {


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
                    String message = arg0.getString("message");
                    if (code == 200) {
                        // Every key is read with a throwing getter before any view is touched. If
                        // one key is missing, the views stay unchanged, though fields read before
                        // it may already be set.
                        JSONObject jsonObject = arg0.getJSONObject("data");

                        address = jsonObject.getString("address");
                        carlat = jsonObject.getDouble("carlat");
                        carlng = jsonObject.getDouble("carlng");
                        String addtime = jsonObject.getString("addtime");
                        String ruchangshijian = jsonObject.getString("carstarttime");
                        String carisorepast = jsonObject.getString("carisorepast");
                        String pname = jsonObject.getString("pname");
                        String comadd = jsonObject.getString("comadd");
                        String carprice = jsonObject.getString("carprice");
                        // ontime is a duration in seconds and is only displayed for finished and
                        // cancelled orders.
                        long ontime = jsonObject.getLong("ontime");
                         cid = jsonObject.getString("cid");
                        zid = jsonObject.getString("zid");
                        // carisorepast: 1 reserved, 2 parking, 3 finished, otherwise cancelled
                        if (carisorepast.equals("1")) {
                            is_yuding.setText("预订");

                            tv_tingcheshijain.setText("停车时间：--");
                            tv_feiyong.setText("费用：--");
                        } else if (carisorepast.equals("2")) {
                            is_yuding.setText("停车中");
                            // Once parked, cancelling the reservation and lowering the lock are
                            // both hidden, leaving only navigation and scanning.
                            quxiaoyuyue.setVisibility(View.GONE);
                            tv_jiesuo.setVisibility(View.GONE);
                            tv_tingcheshijain.setText("停车时间：--");
                            tv_feiyong.setText("费用：--");
                        } else if (carisorepast.equals("3")) {
                            is_yuding.setText("完成");
                            quxiaoyuyue.setVisibility(View.GONE);
                            tv_jiesuo.setVisibility(View.GONE);
                            // Splits seconds into hours, minutes and seconds without zero padding,
                            // e.g. ontime 3725 gives 1, 2, 5 and shows "停车时间：1:2:5".
                            long hour = (ontime / 3600);
                            long minute = (ontime % 3600) / 60;
                            long second = (ontime % 3600) % 60;
                            tv_tingcheshijain.setText("停车时间：" + hour + ":" + minute + ":" + second);
                            tv_feiyong.setText("费用：" + carprice + "元");
                        } else {
                            is_yuding.setText("取消");
                            quxiaoyuyue.setVisibility(View.GONE);
                            tv_jiesuo.setVisibility(View.GONE);
                            long hour = (ontime / 3600);
                            long minute = (ontime % 3600) / 60;
                            long second = (ontime % 3600) % 60;
                            tv_tingcheshijain.setText("停车时间：" + hour + ":" + minute + ":" + second);
                            tv_feiyong.setText("费用：" + carprice);
                        }
                        tv_dizhi.setText(address);
                        tv_chuangjian_time.setText(addtime + " 创建");

                        // The entry time is only shown for parking and finished orders; reserved
                        // and cancelled orders show "---".
                        if (carisorepast.equals("1")) {
                            tv_ruchangshijan.setText("---");
                        } else if (carisorepast.equals("2")) {
                            tv_ruchangshijan.setText(ruchangshijian);
                        } else if (carisorepast.equals("3")) {
                            tv_ruchangshijan.setText(ruchangshijian);
                        } else {
                            tv_ruchangshijan.setText("---");
                        }


                        // The header combines the place name with the comadd value in parentheses.
                        tv_dianming.setText(pname + "(" + comadd + ")");


                    } else {
                        // Any non-200 code shows the same fixed timeout text, ignoring the
                        // server's message.
                        Toast.makeText(CheWeiXinXiXiangQingActivity.this, "连接超时", Toast.LENGTH_LONG).show();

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
     * Posts userid, token, type "2", zid and cid to the lock-lowering endpoint, then opens the
     * unlock screen only when the server answers 200.
     */
    public void RequestQiJiang() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read1.getString("userid", ""));
        requestParams.put("token", read1.getString("token", ""));
        requestParams.put("type", "2");
        requestParams.put("zid", zid);
        requestParams.put("cid",  cid);
        asyncHttpClient.post(Network.TINGCHEWEIQIJIANG_IP, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject arg0) {
                System.out.print(arg0.toString());
                // optInt yields 0 when "code" is absent, so a malformed reply falls into the else
                // branch and shows optString's empty-string default.
                if (arg0.optInt("code") == 200) {
                    Intent intent = new Intent(CheWeiXinXiXiangQingActivity.this, TingCheWeiKaiSuoActivity.class);
                    // The unlock screen receives the "zid" and "cid" extras this activity was
                    // started with, not the fields filled from the details response.
                    intent.putExtra("zid", getIntent().getStringExtra("zid"));
                    intent.putExtra("cid", getIntent().getStringExtra("cid"));
                    startActivity(intent);
                    Activity activity=CheWeiXinXiXiangQingActivity.this;
                    // This screen is finished after starting the unlock screen, so going back
                    // skips this screen.
                    activity.finish();
                } else {
                    Toast.makeText(CheWeiXinXiXiangQingActivity.this, arg0.optString("message"), Toast.LENGTH_LONG).show();
                }
                super.onSuccess(arg0);
            }

            @Override
            public void onFailure(Throwable arg0) {
                System.out.println("post request onFailure...");
                // Network or HTTP failures show a retry toast, unlike the details and cancel
                // requests, which only log their failures.
                Toast.makeText(CheWeiXinXiXiangQingActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                super.onFailure(arg0);

            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }

        });

    }
}
