/*
 * Links a third-party account to a phone number after LoginActivity receives code 201. It reads
 * openid, cname, type and icon from the launching intent and sends them to the binding endpoint
 * together with the phone, SMS code and registration id. On code 200 it stores token, user id and
 * tel in the "lonin" preferences. Backing out instead clears the token and user id, sets islogin
 * to false and marks isbinding as "true". A 60-second countdown locks the code button, as on the
 * login screen.
 */
package com.dalnovio.yimaxingtianxia.login;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoujiBangDingActivity extends BaseActivity {


    private Button queding, but_huoquyanzhengma;
    private EditText yanzhengma, phone;
    /**
     * read and editor both point at "lonin". read1 supplies the registration id from "jiguang".
     */
    SharedPreferences read, read1;
    private TimeCount time;
    SharedPreferences.Editor editor;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_shoujibangding;
    }

    @Override
    public void initView() {
        editor = getSharedPreferences("lonin", MODE_PRIVATE).edit();
       read = getSharedPreferences("lonin", MODE_PRIVATE);
        read1 = getSharedPreferences("jiguang", MODE_PRIVATE);
        queding = (Button) findViewById(R.id.queding);
        yanzhengma = (EditText) findViewById(R.id.yanzhengma);
        phone = (EditText) findViewById(R.id.phone);
        but_huoquyanzhengma = (Button) findViewById(R.id.but_huoquyanzhengma);
    }

    @Override
    public void initListener() {


        but_huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码

                boolean flag = Phone.isMobile(phone.getText().toString().trim());

                // Phone.isMobile is the only gate here; there is no separate empty check before
                // it.
                if (flag == true) {
                    RequesShouJiYanZheng();
                    time.start();
                } else {
                    Toast.makeText(ShoujiBangDingActivity.this, "手机格式不正确，请检查", Toast.LENGTH_LONG).show();
                }


            }
        });

        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is tested for empty without trimming, while the code field is
                // trimmed first.
                if (phone.getText().toString().equals("")) {
                    Toast.makeText(ShoujiBangDingActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();

                } else if (yanzhengma.getText().toString().trim().equals("")) {
                    Toast.makeText(ShoujiBangDingActivity.this, "请先输入验证码", Toast.LENGTH_SHORT).show();

                } else {
                    RequestBangDing();

                }

            }
        });
    }

    @Override
    public void initData() {
        //实例化时间工具类
        time = new TimeCount(60000, 1000);
    }

    /**
     * The four intent extras come from LoginActivity's 201 branch; without them the params carry
     * nulls.
     */
    public void RequestBangDing() {
        HttpParams requestParams = new HttpParams();
        requestParams.put("tel", phone.getText().toString().trim());
        requestParams.put("code", yanzhengma.getText().toString().trim());
        requestParams.put("registrationid", read1.getString("id",""));
        requestParams.put("cname", getIntent().getStringExtra("cname"));
        requestParams.put("type", getIntent().getStringExtra("type"));
        requestParams.put("icon", getIntent().getStringExtra("icon"));
        requestParams.put("openid", getIntent().getStringExtra("openid"));
        Log.i("asd", requestParams.toString());
        OkGo.<String>post(Network.BANGDING_IP)
                .tag(this)
                .params(requestParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject jsonobject = jsonObject.getJSONObject("data");
                               String client = jsonobject.getString("client");
                                String lod = jsonobject.getString("old");
                                // Only token, userid and tel are written here; islogin and name
                                // are not set on this path.
                                editor.putString("token", jsonobject.getString("token"));
                                editor.putString("userid", jsonobject.getString("userid"));
                                editor.putString("tel",phone.getText().toString().trim());
                                editor.commit();
                                finish();
                                // The same new-member toast as phone login: an "old" value of "0"
                                // shows the "client" number.
                                if(lod.equals("0"))
                                {
                                    Toast toast=Toast.makeText(getApplicationContext(), "恭喜您成为第"+client+"位会员", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } else {
                                // Any non-200 code is reported as a binding failure that suggests
                                // checking the code.
                                Toast.makeText(ShoujiBangDingActivity.this, "绑定失败，请检查验证码", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // Parse errors are only printed, so the user gets no message.
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * 获取验证码倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            but_huoquyanzhengma.setText("获取验证码");
            but_huoquyanzhengma.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is re-disabled on each tick; only onFinish makes it clickable again,
            // after the 60 seconds from initData.
            but_huoquyanzhengma.setClickable(false);
            but_huoquyanzhengma.setText(millisUntilFinished / 1000 + "s");
        }
    }

    public void RequesShouJiYanZheng() {
        HttpParams requestParams = new HttpParams();
        // Same request as on the login screen: only the phone is sent and the reply is logged.
        requestParams.put("tel", phone.getText().toString().trim());
        OkGo.<String>post(Network.SHOUJIYANZHENG_IP)
                .tag(this)
                .params(requestParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("asd", s);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // These preferences are written after super.onBackPressed has started finishing; commit
        // stores them synchronously.
        editor.putString("token", "");
        editor.putString("userid", "");
        editor.putBoolean("islogin", false);
        // isbinding is stored as the string "true", not as a boolean.
        editor.putString("isbinding","true");
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot update this screen's button after destruction.
        if (time != null) {
            time.cancel();
        }
    }

}
