/*
 * Lets a user put a meal order up for transfer at a price no higher than the order's original
 * price. When the screen is built, it posts the order id, with the userid and token from the
 * "lonin" preferences, to fetch the remaining time and the original price. A code-200 response
 * fills zongshijian and zongjaige and starts a countdown that rewrites the time label each second.
 * The discount buttons fill the price field with 90, 80 or 60 percent of zongjaige. The publish
 * button checks time, price and eating method before posting the transfer, and those checks read
 * state that only the time response sets.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanRangXiangQingActivity extends BaseActivity {

    private LinearLayout ll_back;
    private RadioButton tec_ziqu, tv_anshijiucan;
    private TextView fabu, price, time, tv_biaoming;
    private Button but_dazhe1, but_dazhe2, but_dazhe3;
    private EditText zhuangrang_price;
    /**
     * Source of userid and token for both requests; a missing key is sent as an empty string.
     */
    SharedPreferences read;
    Intent intent;
    String order_id;
    /**
     * Remaining time in seconds, taken from rec_time; it stays 0 until a code-200 time response
     * arrives, and publishing is refused while it is 0.
     */
    long zongshijian;
    /**
     * Stays null until the time response creates it, which is why the back handlers guard or catch
     * around cancel().
     */
    private MyCountDownTimer mc;
    /**
     * Original order price that the discount buttons and the publish check use; it stays 0 if the
     * server returns the string "null" for price.
     */
    double zongjaige;
    /**
     * Label text of the last clicked eating-method button, null until one is clicked; RequestFaBu
     * maps it to the result parameter.
     */
    String ziqu;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_zhuanrangxiangqing;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        intent = getIntent();
        // Sent unchanged as orderid to both endpoints.
        order_id = intent.getStringExtra("order_id");
        tec_ziqu = (RadioButton) findViewById(R.id.tec_ziqu);
        tv_anshijiucan = (RadioButton) findViewById(R.id.tv_anshijiucan);
        tv_biaoming = (TextView) findViewById(R.id.tv_biaoming);
        fabu = (TextView) findViewById(R.id.fabu);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        but_dazhe1 = (Button) findViewById(R.id.but_dazhe1);
        but_dazhe2 = (Button) findViewById(R.id.but_dazhe2);
        but_dazhe3 = (Button) findViewById(R.id.but_dazhe3);
        time = (TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        zhuangrang_price = (EditText) findViewById(R.id.zhuangrang_price);
        //请求用餐时间，倒计时在返回后开始
        ReqestTime(order_id);


    }

    @Override
    public void initListener() {

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish() so the close uses the slide-left-in, slide-right-out
                // animation.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                // 倒计时在用餐时间返回后才创建
                if (mc != null) {
                    mc.cancel();
                }
            }
        });
        but_dazhe1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转让价格则按照现在订单价格乘以9折
                tv_biaoming.setVisibility(View.VISIBLE);
                tv_biaoming.setText("9折转让");
                // Only the pressed button turns blue and the other two are reset, so the highlight
                // always marks the last discount chosen.
                but_dazhe1.setBackgroundResource(R.drawable.bg_round_rect_blue);
                but_dazhe2.setBackgroundResource(R.drawable.beijingkuang);
                but_dazhe3.setBackgroundResource(R.drawable.beijingkuang);
                // The "0.0" pattern keeps one decimal: a price of 35 gives 35 × 0.9 = 31.5, shown
                // as "31.5", and 33 gives 29.700000000000003, shown as "29.7".
                DecimalFormat df = new DecimalFormat("0.0");
                zhuangrang_price.setText(df.format(zongjaige * 0.9) + "");
            }
        });
        but_dazhe2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转让价格则按照现在订单价格乘以8折
                tv_biaoming.setVisibility(View.VISIBLE);
                tv_biaoming.setText("8折转让");
                but_dazhe2.setBackgroundResource(R.drawable.bg_round_rect_blue);
                but_dazhe3.setBackgroundResource(R.drawable.beijingkuang);
                but_dazhe1.setBackgroundResource(R.drawable.beijingkuang);
                DecimalFormat df = new DecimalFormat("0.0");
                // Example: a price of 35 gives 35 × 0.8 = 28, shown as "28.0".
                zhuangrang_price.setText(df.format(zongjaige * 0.8) + "");
            }
        });
        but_dazhe3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转让价格则按照现在订单价格乘以6折
                tv_biaoming.setVisibility(View.VISIBLE);
                tv_biaoming.setText("6折转让");
                but_dazhe3.setBackgroundResource(R.drawable.bg_round_rect_blue);
                but_dazhe2.setBackgroundResource(R.drawable.beijingkuang);
                but_dazhe1.setBackgroundResource(R.drawable.beijingkuang);
                DecimalFormat df = new DecimalFormat("0.0");
                // Example: a price of 12.5 gives 12.5 × 0.6 = 7.5, shown as "7.5".
                zhuangrang_price.setText(df.format(zongjaige * 0.6) + "");
            }
        });
        //发布按钮点击事件
        fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1800000 ms is 30 minutes, so a rec_time of 1200 seconds gives 1,200,000 and is
                // refused. A zero time, before the response arrives, is refused too.
                if (zongshijian * 1000 < 1800000) {//30分钟
                    Toast.makeText(ZhuanRangXiangQingActivity.this, "菜已准备，不可转让", Toast.LENGTH_SHORT).show();
                } else {
                    // The empty check has to come before parsing, because Double.parseDouble("")
                    // throws.
                    if (zhuangrang_price.getText().toString().trim().equals("")) {
                        Toast.makeText(ZhuanRangXiangQingActivity.this, "请先输入价格", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a strictly higher price is refused; a price equal to the original,
                        // such as 35 for 35, passes.
                        if (Double.parseDouble(zhuangrang_price.getText().toString().trim()) > zongjaige) {
                            Toast.makeText(ZhuanRangXiangQingActivity.this, "转让价格大于原价，不可转让", Toast.LENGTH_SHORT).show();
                        } else {
                            // Whichever radio button is checked, the chosen label was stored in
                            // ziqu by its click listener, and RequestFaBu reads that value.
                            if (tec_ziqu.isChecked() || tv_anshijiucan.isChecked()) {
                                //发布转让
                                RequestFaBu();
                            } else {
                                Toast.makeText(ZhuanRangXiangQingActivity.this, "请选择吃饭方式", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        tec_ziqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tec_ziqu.setBackgroundResource(R.drawable.bg_round_rect_blue1);
                // The raw label is stored because RequestFaBu compares it against the text "自取".
                ziqu = tec_ziqu.getText().toString().trim();
                tv_anshijiucan.setBackgroundResource(R.drawable.beijingkuang1);
                tec_ziqu.setTextColor(getResources().getColor(R.color.write));
                tv_anshijiucan.setTextColor(getResources().getColor(R.color.blick));
            }
        });
        tv_anshijiucan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_anshijiucan.setBackgroundResource(R.drawable.bg_round_rect_blue1);
                // Clicking this option overwrites ziqu, so only the last choice reaches the
                // request.
                ziqu = tv_anshijiucan.getText().toString().trim();
                tec_ziqu.setBackgroundResource(R.drawable.beijingkuang1);
                tec_ziqu.setTextColor(getResources().getColor(R.color.blick));
                tv_anshijiucan.setTextColor(getResources().getColor(R.color.write));
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // mc is still null if back is pressed before the time arrives. The catch absorbs the
        // resulting exception so the screen still closes.
        try {
            // Stops the countdown so its ticks no longer write to the closed screen's time label.
            mc.cancel();
        } catch (Exception e) {
        }
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

    }

    /**
     * 发布
     */
    public void RequestFaBu() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("orderid", order_id);
        // Sends the trimmed field text exactly as shown, not the parsed double, so "31.5" goes out
        // as typed.
        params.put("dazhe", zhuangrang_price.getText().toString().trim());
        // The result is "1" only when the label is exactly 自取; any other label text sends "2".
        if (ziqu.equals("自取")) {
            params.put("result", "1");
            Log.i("asd", ziqu + "");
        } else {
            params.put("result", "2");
            Log.i("asd", ziqu + "");
        }

        client.post(Network.DINGDANZHUANRANGFABU_IP,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        System.out.print(result.toString());
                        try {
                            int code = result.getInt("code");
                            // Only 200 closes the screen and 202 shows a toast; any other code,
                            // and any network failure, leaves the screen open with no message.
                            if (code == 200) {
                                // Runs before this activity's own finish(), which follows on the
                                // next line.
                                MyApplication.getInstance().exit();
                                finish();
                                Toast.makeText(ZhuanRangXiangQingActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                            } else if (code == 202) {
                                Toast.makeText(ZhuanRangXiangQingActivity.this, "订单已经开始，不能转让", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(result);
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
     * 获取原价格，还有用餐时间
     */
    public void ReqestTime(String order_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("orderid", order_id);
        Log.i("asd", "orderid=" + order_id);
        client.post(Network.ZHUANRNAGSHENGYUTIME_IP,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        System.out.print(result.toString());
                        try {
                            int code = result.getInt("code");
                            // Data is read only for code 200. Other codes leave the price label
                            // and the zero time unchanged, and start no countdown.
                            if (code == 200) {
                                JSONObject jsonObject = result.getJSONObject("data");
                                // rec_time is in seconds; it is multiplied by 1000 below to give
                                // the countdown's length in milliseconds.
                                zongshijian = jsonObject.getLong("rec_time");
                                //开始倒计时，每秒一跳，和显示的秒数一致
                                mc = new MyCountDownTimer(zongshijian * 1000, 1000);
                                mc.start(); //开启倒计时
                                // org.json returns the text "null" for a JSON null, so this check
                                // catches a missing price and leaves zongjaige at 0.
                                if (jsonObject.getString("price").equals("null")) {
                                    price.setText("原价：0元");
                                } else {
                                    zongjaige = jsonObject.getDouble("price");
                                    price.setText("原价：" + zongjaige + "元");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(result);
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
     * 最主要的控制倒计时的类
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {start()} until the countdown is done and {onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once when the time has run out, replacing the last tick's digits with a fixed
         * message.
         */
        @Override
        public void onFinish() {
            //倒计时结束会调用这个方法
            Toast.makeText(ZhuanRangXiangQingActivity.this, "用餐时间已到！！！", Toast.LENGTH_LONG).show();
            time.setText("用餐时间已到");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //millisUntilFinished为剩余的时间，换算成天、时、分、秒显示

            long days = millisUntilFinished / (24 * 3600 * 1000);
            // Each unit is the remainder after the larger unit divided by the unit size. Example:
            // 90,061,000 ms gives 1 day; the remainder of 3,661,000 ms gives 1 hour, 1 minute and
            // 1 second.
            long hours = (millisUntilFinished % (24 * 3600 * 1000)) / (3600 * 1000);
            long minutes = (millisUntilFinished % (3600 * 1000)) / (60 * 1000);
            long seconds = (millisUntilFinished % (60 * 1000)) / 1000;


            // The values are not zero-padded, so the example shows "1 天 1 : 1 : 1" rather than
            // "01".
            time.setText(days + " 天 " + hours + " : " + minutes + " : " + seconds);
        }
    }

    /**
     * A TextWatcher that rebuilds the price field from its own text and the number before 折 in
     * tv_biaoming.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String zhuangrangzongjia = zhuangrang_price.getText().toString().trim();
            if (!"".equals(zhuangrangzongjia)) {

                // Integer.parseInt accepts only whole-number text, so a value such as "31.5" from
                // the discount buttons cannot be parsed.
                int i = Integer.parseInt(zhuangrangzongjia);
                // Takes the text before 折 in the label, such as "9" from "9折转让", and divides it by
                // 10 in integer arithmetic.
                int j = Integer.parseInt(tv_biaoming.getText().toString().split("折")[0]) / 10;
                i = i * j;

                // Calling setText from afterTextChanged changes the text again, which fires this
                // watcher once more.
                zhuangrang_price.setText(i + "");

                Log.i("asd", i + "");
            }
        }
    }

}
