/*
 * Shows one order's details and offers refund and transfer actions. initView reads the order_id
 * and cid extras and the stored userid and token, builds the cancel-transfer popup and starts
 * RequestXiangQing, whose response fills the text views, the shared list that MyAdpater renders,
 * and the isattorn and istui flags that drive the buttons. Refund takes two requests: the refund
 * button stores a Runnable, RequestTuiKuan saves code, message, orderid and price into fields and
 * then runs it, which builds the refund popup, and confirming that popup sends
 * RequestTuiKuanbuzhou with those saved fields. Cancelling a transfer goes through the popup built
 * in initView and RequestQuXiao, and every popup dims the window through backgroundAlpaha.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangXiangQingActivity;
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

//订单详情
public class DingDangXiangQingActivity1 extends BaseActivity {

    /**
     * Bottom bar holding the transfer and refund buttons; its visibility is set from isattorn when
     * the details load.
     */
    private LinearLayout ll_dibu;
    private TextView name, time, phone, is_car, zongjia, dianpu_name, zhuoweihao;
    private Button but_shenqingtuikuan, but_zhuanrang;
    private MyListView listivew;
    private MyAdpater adpater;
    private RelativeLayout rl_dianpuming;
    /**
     * message, price, orderid and code are written only by the RequestTuiKuan response and read
     * later by the refund popup and by RequestTuiKuanbuzhou; code stays 0 until that first
     * response.
     */
    String message;
    /**
     * Refund state from the detail response: "0" leaves the refund button untouched, "1" relabels
     * and disables it, "2" only disables it.
     */
    String istui;
    Intent intent;
    String price;
    String orderid;
    int code;
    /**
     * Set on each refund click and run once by a successful RequestTuiKuan response, which then
     * clears it; if the request fails it is never run and the next click replaces it.
     */
    Runnable tuiKuanDialog;
    /**
     * Transfer state from the detail response: "1" hides the bottom bar, "2" makes the transfer
     * button open the cancel popup, and RequestQuXiao sets it back to "0" on success; it stays
     * null until the details load.
     */
    String isattorn;
    String zhe;
    private ProgressAlertDialog mProgress;
    private LinearLayout ll_back;
    SharedPreferences read;
    View contactBottomPopulayout_quixao, contactBottomPopulayout1;
    /**
     * The cancel popup is built once in initView; mcontactsBottompopup1 is rebuilt every time the
     * refund Runnable runs.
     */
    PopupWindow mcontactsBottompopup_quxiao, mcontactsBottompopup1;
    /**
     * order_id comes from the launching intent and is sent with the detail, refund-check and
     * cancel requests, while orderid comes from the refund-check response and is what the final
     * refund request sends.
     */
    String order_id;
    /**
     * Filled only by the detail response, by appending each item object, and read by position in
     * MyAdpater.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    String cid;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_dingdangxiangqing;
    }

    @Override
    public void initView() {
        // The "lonin" preferences supply the userid and token sent with every request here; a
        // missing key is sent as an empty string.
        read = this.getSharedPreferences("lonin", Activity.MODE_PRIVATE);
        intent = this.getIntent();
        order_id = intent.getStringExtra("order_id");
        cid = intent.getStringExtra("cid");
        rl_dianpuming = (RelativeLayout) findViewById(R.id.rl_dianpuming);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_dibu = (LinearLayout) findViewById(R.id.ll_dibu);
        but_zhuanrang = (Button) findViewById(R.id.but_zhuanrang);
        but_shenqingtuikuan = (Button) findViewById(R.id.but_shenqingtuikuan);

        dianpu_name = (TextView) findViewById(R.id.dianpu_name);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        phone = (TextView) findViewById(R.id.phone);
        is_car = (TextView) findViewById(R.id.is_car);
        zongjia = (TextView) findViewById(R.id.zongjia);
        zhuoweihao = (TextView) findViewById(R.id.zhuoweihao);
        listivew = (MyListView) findViewById(R.id.listivew);
        listivew.setFocusable(false);
        mProgress = new ProgressAlertDialog(this);


        // Must run before any tap on the transfer button, because that listener calls isShowing on
        // this popup.
        TuiChuTanChuangquxiao();
        RequestXiangQing();
    }

    @Override
    public void initListener() {
        rl_dianpuming.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the shop for this order's cid, with an empty "huadong" extra.
                Intent intent = new Intent(DingDangXiangQingActivity1.this, ShopActivity.class);
                intent.putExtra("crid", cid);
                intent.putExtra("huadong", "");
                startActivity(intent);
            }
        });

        // 订单转让
        but_zhuanrang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comparing with the literal first avoids a NullPointerException while isattorn is
                // still null; any value other than "2", including null, opens the transfer screen
                // instead.
                if ("2".equals(isattorn)) {// 取消转让
                    if (mcontactsBottompopup_quxiao.isShowing()) {
                        mcontactsBottompopup_quxiao.dismiss();
                        backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
                    } else {
                        backgroundAlpaha(DingDangXiangQingActivity1.this, 0.5f);
                        mcontactsBottompopup_quxiao.showAtLocation(
                                findViewById(R.id.activity_main), Gravity.CENTER,
                                0, 0);
                    }
                } else {
                    Intent intent = new Intent(DingDangXiangQingActivity1.this, ZhuanRangXiangQingActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    MyApplication.getInstance().addActivity(DingDangXiangQingActivity1.this);
                }

            }
        });
        // 申请退款
        but_shenqingtuikuan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request runs asynchronously. The dialog below is built once its response
                // has been stored, from the code, message and price it returned.
                tuiKuanDialog = new Runnable() {
                    @Override
                    public void run() {
                        // The popup is rebuilt here with the stored price, so isShowing below is
                        // false on every run and the show branch is the one taken.
                        TuiChuTanChuang(price);

                        // Codes 201 to 205 show the server message with a button that only closes
                        // the popup, 206 shows a toast and no popup, and any other code, such as
                        // 200, offers the refund; for price "30" the popup text becomes
                        // "当前您可退30元，是否确定退款？".
                        if (code == 201 || code == 202 || code == 203 || code == 204 || code == 205) {
                            if (mcontactsBottompopup1.isShowing()) {
                                mcontactsBottompopup1.dismiss();
                                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
                            } else {
                                backgroundAlpaha(DingDangXiangQingActivity1.this, 0.5f);
                                mcontactsBottompopup1.showAtLocation(
                                        findViewById(R.id.activity_main), Gravity.CENTER,
                                        0, 0);
                            }
                        } else if (code == 206) {
                            Toast.makeText(DingDangXiangQingActivity1.this, "预订时间已过，不可退款", Toast.LENGTH_LONG).show();
                        } else {
                            if (mcontactsBottompopup1.isShowing()) {
                                mcontactsBottompopup1.dismiss();
                                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
                            } else {
                                backgroundAlpaha(DingDangXiangQingActivity1.this, 0.5f);
                                mcontactsBottompopup1.showAtLocation(
                                        findViewById(R.id.activity_main), Gravity.CENTER,
                                        0, 0);
                            }
                        }
                    }
                };
                // The Runnable is stored before the request starts so that the response handler
                // finds it.
                RequestTuiKuan();
            }
        });
//返回
        ll_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen and plays the slide-out animation in place of the default
                // transition.
                DingDangXiangQingActivity1.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

    }

    @Override
    public void initData() {
        // The adapter keeps no copy of its own; it reads the activity's list field directly.
        adpater = new MyAdpater();
        listivew.setAdapter(adpater);
    }

    // 网络请求
    public void RequestXiangQing() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", "" + read.getString("userid", ""));
        requestParams.put("token", "" + read.getString("token", ""));
        requestParams.put("orderid", order_id);
        requestParams.put("cid", cid);
        // The progress dialog is shown in onStart and dismissed in onFinish, which the library
        // calls after success and after failure.
        asyncHttpClient.post(Network.DINGDANXIANGQING_IP, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    // This local code shadows the field, so loading details never touches the
                    // refund state that the refund popup reads.
                    int code = response.getInt("code");
                    if (code == 200) {
                        // A missing key throws JSONException and skips the rest of this block; for
                        // example, if "price" is missing the button states from isattorn and istui
                        // are already applied, but the text views and the list stay empty.
                        JSONObject jsonObject = response.getJSONObject("data");
                        String zsname = jsonObject.getString("zsname");
                        String starttime = jsonObject.getString("starttime");
                        String phone1 = jsonObject.getString("phone");
                        String pname = jsonObject.getString("pname");
                        String comadd = jsonObject.getString("comadd");
                        String car_num = jsonObject.getString("car_num");
                        String zname = jsonObject.getString("zname");
                        isattorn = jsonObject.getString("isattorn");
                        istui = jsonObject.getString("istui");

                        // "0" takes no action, so the refund button keeps the label and
                        // clickability it had.
                        if (istui.equals("0")) {

                        } else if (istui.equals("1")) {
                            but_shenqingtuikuan.setText("申请退款中");
                            but_shenqingtuikuan.setClickable(false);
                        } else if (istui.equals("2")) {
                            but_shenqingtuikuan.setClickable(false);
                        }

                        zongjia.setText("￥" + jsonObject.getString("price"));
                        dianpu_name.setText(pname + "(" + comadd + ")");
                        name.setText(zsname);
                        time.setText(starttime);
                        phone.setText(phone1);
                        is_car.setText(car_num);
                        zhuoweihao.setText(zname);
                        if (isattorn.equals("1")) {// 不能转让
                            ll_dibu.setVisibility(View.GONE);
                        } else if (isattorn.equals("2")) {
                            but_zhuanrang.setText("取消订单转让");
                            ll_dibu.setVisibility(View.VISIBLE);
                        } else {// 能转让
                            ll_dibu.setVisibility(View.VISIBLE);
                        }
                        // Each item object is appended as is; the adapter reads its logo, fname,
                        // dnum and price keys when a row is drawn.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            list.add(jsonObject2);
                        }
                        adpater.notifyDataSetChanged();
                        ll_dibu.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure only a log line is written, so isattorn and istui stay null and the
                // views keep their layout defaults.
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

    /**
     * getCount follows the list size; getItem and getItemId return fixed values, and rows take
     * their data straight from list by position.
     */
    class MyAdpater extends BaseAdapter {

        @Override
        public int getCount() {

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
            // A new row is inflated only when none is recycled; its views are looked up once and
            // kept in the tag, so reused rows skip findViewById.
            if (convertView == null) {
                viewhodler = new MyViewHodler();
                convertView = View
                        .inflate(DingDangXiangQingActivity1.this, R.layout.list_item_gouwuche, null);
                viewhodler.image = (ImageView) convertView.findViewById(R.id.image);
                viewhodler.name = (TextView) convertView.findViewById(R.id.name);
                viewhodler.num = (TextView) convertView.findViewById(R.id.num);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyViewHodler) convertView.getTag();
            }
            try {
                // org.json turns a JSON null into the text "null", so both a null logo and the
                // literal string take the placeholder branch.
                if (list.get(position).getString("logo").equals("null")) {
                    viewhodler.image.setBackgroundResource(R.drawable.beijing);
                } else {
                    ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.image);
                }
                viewhodler.name.setText(list.get(position).getString("fname"));
                // For dnum "2" the row shows "×2"; a missing key throws and leaves the remaining
                // fields of that row unset.
                viewhodler.num.setText("×" + list.get(position).getString("dnum"));
                viewhodler.price.setText("￥" + list.get(position).getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds the four row views found on inflation so that recycled rows can be filled without
     * looking them up again.
     */
    class MyViewHodler {
        public ImageView image;
        public TextView name;
        public TextView num;
        public TextView price;
    }

//退款弹窗
    public void TuiChuTanChuang(String price) {
        // 弹窗
        contactBottomPopulayout1 = View.inflate(this, R.layout.popuwindow_tuichu,
                null);
        mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
        mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
        mcontactsBottompopup1.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup1.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input, so back can dismiss it, and the dismiss
        // listener restores full window alpha however the popup closes.
        mcontactsBottompopup1.setFocusable(true);
        mcontactsBottompopup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
            }
        });

        final TextView quxiao = (TextView) contactBottomPopulayout1
                .findViewById(R.id.quxiao);
        final TextView queding = (TextView) contactBottomPopulayout1
                .findViewById(R.id.queding);
        TextView tishi, denglu;
        tishi = (TextView) contactBottomPopulayout1.findViewById(R.id.tishi);
        denglu = (TextView) contactBottomPopulayout1.findViewById(R.id.denglu);
        if (code == 201 || code == 202 || code == 203 || code == 204 || code == 205) {
            tishi.setText("退款提示");
            denglu.setText(message);
            queding.setText("不可退款");

        } else {
            tishi.setText("退款提示");
            denglu.setText("当前您可退" + price + "元，是否确定退款？");
            queding.setText("退款");
        }


        quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mcontactsBottompopup1.dismiss();
                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);

            }
        });
        queding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For the blocked codes, confirm only closes the popup; otherwise it sends the
                // final refund using the stored orderid and price.
                if (code == 201 || code == 202 || code == 203 || code == 204 || code == 205) {
                    mcontactsBottompopup1.dismiss();
                    backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
                } else {
                    RequestTuiKuanbuzhou();
                    mcontactsBottompopup1.dismiss();
                    backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
                    // Disables this confirm button after the request is sent, so further taps on
                    // the same popup cannot send it again.
                    queding.setClickable(false);
                }
            }

        });

    }

    /**
     * Built once in initView and reused for each tap while isattorn is "2"; its confirm button
     * sends RequestQuXiao.
     */
    public void TuiChuTanChuangquxiao() {
        // 弹窗
        contactBottomPopulayout_quixao = View.inflate(this, R.layout.popuwindow_tuichu,
                null);
        mcontactsBottompopup_quxiao = new PopupWindow(contactBottomPopulayout_quixao);
        mcontactsBottompopup_quxiao.setContentView(contactBottomPopulayout_quixao);
        mcontactsBottompopup_quxiao.setWidth(LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_quxiao.setHeight(LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup_quxiao.setFocusable(true);
        mcontactsBottompopup_quxiao.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
            }
        });

        TextView quxiao = (TextView) contactBottomPopulayout_quixao
                .findViewById(R.id.quxiao);
        TextView queding = (TextView) contactBottomPopulayout_quixao
                .findViewById(R.id.queding);
        TextView tishi;
        tishi = (TextView) contactBottomPopulayout_quixao.findViewById(R.id.tishi);
        TextView denglu = (TextView) contactBottomPopulayout_quixao
                .findViewById(R.id.denglu);
        // The title view is looked up but not set, so it keeps the text from the popuwindow_tuichu
        // layout.
        denglu.setText("是否取消转让");
        queding.setText("确定");

        quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mcontactsBottompopup_quxiao.dismiss();
                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
            }
        });
        queding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel request runs asynchronously; the popup closes at once and the button
                // label changes only when RequestQuXiao gets code 200.
                RequestQuXiao();
                mcontactsBottompopup_quxiao.dismiss();
                backgroundAlpaha(DingDangXiangQingActivity1.this, 1f);
            }

        });
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);

    }

    // 申请退款接口
    public void RequestTuiKuan() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", "" + read.getString("userid", ""));
        requestParams.put("token", "" + read.getString("token", ""));
        requestParams.put("orderid", order_id);
        asyncHttpClient.post(Network.SHENGQINGTUIKUAN_IP, requestParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.print(response.toString());
                        try {
                            // Fields are written in order, so if "data" is missing, code and
                            // message are updated but orderid and price keep their previous
                            // values, null on the first try, and the popup still runs because the
                            // run happens outside the try.
                            code = response.getInt("code");
                            message = response.getString("message");
                            JSONObject jsonObject = response.getJSONObject("data");
                            orderid = jsonObject.getString("orderid");
                            price = jsonObject.getString("price");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Running and then clearing the Runnable means each click opens the popup
                        // at most once.
                        if (tuiKuanDialog != null) {
                            tuiKuanDialog.run();
                            tuiKuanDialog = null;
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

    // 退款接口
    public void RequestTuiKuanbuzhou() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", "" + read.getString("userid", ""));
        requestParams.put("token", "" + read.getString("token", ""));
        requestParams.put("orderid", orderid);
        requestParams.put("price", price);
        asyncHttpClient.post(Network.TUIKUANJIEKOU_IP, requestParams,
                new JsonHttpResponseHandler() {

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
                            String message = response.getString("message");
                            // On 200 the server message is shown, the screen is closed, and a
                            // "SHUAXIN" broadcast with a "sele" extra is sent for any receiver
                            // registered for that action.
                            if (code == 200) {
                                Toast.makeText(DingDangXiangQingActivity1.this, message, Toast.LENGTH_LONG).show();
                                DingDangXiangQingActivity1.this.finish();
                                but_zhuanrang.setText("不可转让");
                                but_zhuanrang.setClickable(false);

                                Intent intent = new Intent();
                                intent.setAction("SHUAXIN");
                                intent.putExtra("sele", "页面");
                                sendBroadcast(intent);
                            } else if (code == 201) {

                                Toast.makeText(DingDangXiangQingActivity1.this, "重新申请", Toast.LENGTH_LONG).show();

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

    // 取消接口
    public void RequestQuXiao() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", "" + read.getString("userid", ""));
        requestParams.put("token", "" + read.getString("token", ""));
        requestParams.put("orderid", getIntent().getStringExtra("order_id"));
        // 不记录 token
        Log.i("asd", "orderid=" + getIntent().getStringExtra("order_id"));
        asyncHttpClient.post(Network.QUXIAO_IP, requestParams,
                new JsonHttpResponseHandler() {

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
                            String message = response.getString("message");
                            // Resetting isattorn to "0" makes the next tap on the transfer button
                            // open the transfer screen instead of this cancel popup; on any other
                            // code only the server message is shown.
                            if (code == 200) {
                                but_zhuanrang.setText("订单转让");
                                isattorn = "0";
                            } else {
                                Toast.makeText(DingDangXiangQingActivity1.this, message, Toast.LENGTH_LONG).show();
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

}
