/*
 * Signs a user in either by phone number plus SMS code or through QQ, WeChat or Weibo via
 * ShareSDK. The base activity's hooks supply the layout, bind views in initView, attach the button
 * handlers in initListener and create the 60-second countdown in initData. A successful login
 * writes token, user id and a login flag into the "lonin" preferences and closes the screen. When
 * the server answers a third-party login with code 201, the account is passed to
 * ShoujiBangDingActivity with its openid, name, type and icon. Both login requests also send the
 * registration id stored under "id" in the "jiguang" preferences.
 */
package com.dalnovio.yimaxingtianxia.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面的界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Phone and code inputs; every request reads their trimmed text again at send time rather than
     * caching it.
     */
    private EditText phone, yanzhnegma;
    private Button login,but_huoquyanzhengma;
    ImageView qq_login, wb_login, wx_login;
    private LinearLayout imgback;
    /**
     * Database of the platform that last reported user info; set in onComplete before any field is
     * read from it.
     */
    private PlatformDb platDB;
    /**
     * Created in initData, started after each code request and cancelled in onDestroy.
     */
    private TimeCount time;
  /**
   * read is only used for the registration id in "jiguang"; editor writes the session into
   * "lonin".
   */
  SharedPreferences read;
    SharedPreferences.Editor editor;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {

        // ShareSDK has to be initialised before onClick asks it for platforms.
        ShareSDK.initSDK(this);
        editor = getSharedPreferences("lonin", MODE_PRIVATE).edit();
        read = getSharedPreferences("jiguang", MODE_PRIVATE);

        phone = (EditText) findViewById(R.id.phone);
        yanzhnegma = (EditText) findViewById(R.id.yanzhnegma);
        but_huoquyanzhengma = (Button) findViewById(R.id.but_huoquyanzhengma);
        login = (Button) findViewById(R.id.login);


        imgback = (LinearLayout) findViewById(R.id.imgback);

        qq_login = (ImageView) findViewById(R.id.qq_login);
        wx_login = (ImageView) findViewById(R.id.wx_login);
        wb_login = (ImageView) findViewById(R.id.wb_login);

        // Only the three social icons use the activity itself as listener; the back, code and
        // login buttons get anonymous listeners in initListener.
        qq_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        wb_login.setOnClickListener(this);
    }

    @Override
    public void initListener() {


        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        /**
         * 获取验证码事件
         */
        but_huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input and the literal text "null" both count as empty; only after that
                // does Phone.isMobile check the format.
                if (phone.getText().toString().trim().equals("") || phone.getText().toString().trim().equals("null")) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (Phone.isMobile(phone.getText().toString().trim()) == false) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else {
                    // The countdown starts as soon as the request is sent, whatever the server
                    // replies, so the button stays locked for the full 60 seconds.
                    RequesShouJiYanZheng();
                    time.start();
                }
            }
        });

        //实现登陆
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format check runs first, and the code field is checked only when the number
                // passes it.
                boolean flage= Phone.isMobile(phone.getText().toString().trim());
                if (!flage)
                {
                    Toast.makeText(LoginActivity.this, "手机号格式不正确，请检查", Toast.LENGTH_SHORT).show();
                }else if (yanzhnegma.getText().toString().trim().equals("") || yanzhnegma.getText().toString().trim().equals("null")) {
                    Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The code itself is checked only by the server, in RequestNexLogin's
                    // response.
                    RequestNexLogin();
                }
            }
        });

    }

    @Override
    public void initData() {
        // 60000 ms in total with a 1000 ms interval, so the label counts down roughly once a
        // second for a minute.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button of a destroyed activity.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Each icon is mapped to a ShareSDK platform by name; the result comes back later through
        // onComplete, onError or onCancel.
        switch (view.getId()) {
            case R.id.qq_login:
                Platform qq = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
                authorize(qq);
                break;

            case R.id.wx_login:
                Platform wechat = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
                authorize(wechat);
                break;

            case R.id.wb_login:
                Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);
                authorize(weibo);
                break;
        }
    }

    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.SSOSetting(false);
        // The listener has to be set before showUser, or the user-info callbacks would not reach
        // this activity.
        plat.setPlatformActionListener(this);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action is handled; results for other action codes are ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            platDB = platform.getDb();
            String userId = null, userName = null, userIcon = null, userGender = null;
            // Each platform gives the server a different id: WeChat sends the "unionid" from the
            // platform database, while Weibo and QQ send the database user id. The type strings
            // "wecha", "sina" and "qq" tell the server which platform it is.
            if (platform.getName().equals(Wechat.NAME)) {
                String token = platDB.getToken();
                userId = platDB.getUserId();
                userName = platDB.getUserName();
                userGender = platDB.getUserGender();
                userIcon = platDB.getUserIcon();
                String unionid = platform.getDb().get("unionid");
                Log.i("unionid", unionid);
                String name = "wecha";

                if ("m".equals(userGender)) {
                } else {
                }
                RequestNexDiSamFangLogin(unionid, name, userName, userIcon);

            } else if (platform.getName().equals(SinaWeibo.NAME)) {
                String name = "sina";
                // Weibo's display name and large avatar come from the callback map; toString is
                // called on each lookup, so both keys must be present.
                String cname = hashMap.get("screen_name").toString();
                String icon = hashMap.get("avatar_hd").toString();
                Log.i("asd", hashMap.toString());
                String str = platDB.getUserId();
                Log.i("asd", str);
                RequestNexDiSamFangLogin(str, name, cname, icon);
            } else if (platform.getName().equals(QQ.NAME)) {
                String tokens = platDB.getToken();
                String open_id = platDB.getUserId();
                // Every one of these map lookups is dereferenced, so all five keys must exist.
                // Only the nickname and the figureurl_qq_2 avatar are sent on.
                String nickname = hashMap.get("nickname").toString();
                String sex = hashMap.get("gender").toString();
                String head_img_url = hashMap.get("figureurl_qq_2").toString();
                String country = hashMap.get("city").toString();
                String province = hashMap.get("province").toString();
                Log.i("asd", nickname + ":" + head_img_url + ":" + open_id);
                String name = "qq";
                RequestNexDiSamFangLogin(open_id, name, nickname, head_img_url);
            }
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Any authorisation or user-info failure shows the same generic toast. Cancelling in
        // onCancel does nothing.
        Toast.makeText(this, "错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 访问手机号登录接口
     */
    public void RequestNexLogin() {
        // Posts tel, an empty wechaid, the SMS code and the registration id. The request is tagged
        // with this activity.
        HttpParams requestParams = new HttpParams();
        requestParams.put("tel", phone.getText().toString().trim());
        requestParams.put("wechaid", "");
        requestParams.put("code", yanzhnegma.getText().toString().trim());
        // When no registration id has been stored, an empty string is sent instead.
        requestParams.put("registrationid", read.getString("id",""));
        Log.i("asd",requestParams.toString());
        OkGo.<String>post(Network.DENGLU_IP)
                .tag(this)
                .params(requestParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Only code 200 counts as success. Every other code is shown as a
                            // wrong verification code, whatever the server's reason.
                            if (code==200){
                                JSONObject jsonobject = jsonObject.getJSONObject("data");
                                String token = jsonobject.getString("token");
                                String userid = jsonobject.getString("userid");
                                String cname = jsonobject.getString("cname");
                                String client = jsonobject.getString("client");
                                // An "old" value of "0" marks a new member. "client" is then used
                                // as the member number, so "1024" shows "恭喜您成为第1024位会员".
                                String lod = jsonobject.getString("old");
                                editor.putString("token",token);
                                editor.putString("userid",userid);
                                editor.putBoolean("islogin",true);
                                editor.putString("tel",phone.getText().toString().trim());
                                editor.putString("name",cname);
                                // commit writes synchronously, so the session is stored before
                                // finish returns to the previous screen.
                                editor.commit();
                                finish();
                                if(lod.equals("0"))
                                {
                                    // The application context is used because the activity has
                                    // already been told to finish.
                                    Toast toast=Toast.makeText(getApplicationContext(), "恭喜您成为第"+client+"位会员", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                            else{
                                Toast.makeText(LoginActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this,"登录失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Transport or HTTP failures land here and show a network-error toast.
                        super.onError(call, response, e);
                        Toast.makeText(LoginActivity.this,"登录失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });



    }

    /**
     * 访问第三方登录接口
     */
    public void RequestNexDiSamFangLogin(final String openid, final String type, final String name, final String url) {
        // Uses AsyncHttpClient with a JsonHttpResponseHandler rather than OkGo, so the body
        // arrives already parsed. Only openid, type and registration id go to the server; name and
        // url are kept for storing the name or for forwarding to the binding screen.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("openid", openid);
        params.put("type", type);
        params.put("registrationid",read.getString("id",""));
        Log.i("asd",params.toString());
        client.post(Network.DISANFANG_IP, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            String messge = response.getString("message");
                            // Code 200 means the account is already linked. The stored name is the
                            // platform nickname passed in, while tel comes from the server.
                            if (code == 200) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                String token = jsonObject.getString("token");
                                String userid = jsonObject.getString("userid");
                                String tel = jsonObject.getString("tel");
                                editor.putString("token",token);
                                editor.putString("userid",userid);
                                editor.putString("tel",tel);
                                editor.putBoolean("islogin",true);
                                editor.putString("name",name);
                                editor.commit();
                                finish();
                            } else if (code == 201) {
                                Intent inetnt = new Intent(LoginActivity.this, ShoujiBangDingActivity.class);
                                inetnt.putExtra("openid", openid);
                                inetnt.putExtra("cname", name);
                                inetnt.putExtra("type", type);
                                inetnt.putExtra("icon", url);
                                startActivity(inetnt);
                                finish();
                            } else {
                                // Any other code shows the server's own message.
                                Toast.makeText(LoginActivity.this, messge, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
            // The button is disabled again on every tick, and it only becomes clickable again in
            // onFinish.
            but_huoquyanzhengma.setClickable(false);
            but_huoquyanzhengma.setText(millisUntilFinished / 1000 + "s");
        }
    }


    /**
     * 手机号验证接口
     */
    public void RequesShouJiYanZheng() {
        // Sends only the phone number. The reply is logged and nothing else, so the user gets no
        // feedback from this request.
        HttpParams requestParams = new HttpParams();
        requestParams.put("tel", phone.getText().toString().trim());
        OkGo.<String>post(Network.SHOUJIYANZHENG_IP)
                .tag(this)
                .params(requestParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("asd",s);
                    }
                });
    }

}
