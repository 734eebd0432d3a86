/*
 * Shows a parking-space screen whose hourly price comes from the "carcost" extra of the launching
 * intent. Tapping the unlock text sends a user with no saved userid in the "lonin" preferences to
 * the login screen. Otherwise it posts the saved userid and token, type "2", and the "zid" and
 * "cid" extras to the parking endpoint. A reply code of 200 opens TingCheWeiKaiSuoActivity with
 * the same zid and cid and closes this screen. Any other code shows the server's message, and a
 * network failure shows a retry toast.
 */
package com.dalnovio.yimaxingtianxia.saoyisao.tingchewei;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 停车位二维码 展现界面
 */
public class TingCheWeiActivity extends BaseActivity {
    private LinearLayout ll_back;
    private TextView kaisuo;
    /**
     * Set in initView; both the click check and RequestQiJiang read userid and token from it.
     */
    SharedPreferences read;
    private TextView jiage;


    @Override
    public int getLayoutResID() {
        return R.layout.activity_tingchewei;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE); //私有数据访问模式
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        kaisuo=(TextView) findViewById(R.id.kaisuo);
        jiage=(TextView) findViewById(R.id.jiage);
        // Plain string concatenation, so a missing "carcost" extra shows the text "null" in the
        // label.
        jiage.setText("单价（元/小时）："+getIntent().getStringExtra("carcost")+"元");

    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                //从左向右平移退出屏幕动画
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        kaisuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent or empty saved userid counts as logged out; this screen stays open
                // under the login screen, so backing out of login returns here.
                if (read.getString("userid", "").equals("")) {
                    Toast.makeText(TingCheWeiActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(TingCheWeiActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    RequestQiJiang();
                }

            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * The zid and cid sent here come from this activity's launch intent and are forwarded
     * unchanged to the unlock screen on success.
     */
    public void RequestQiJiang(){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("userid",read.getString("userid","")); //已保存的用户Id
        params.put("token",read.getString("token","")); //已保存的token
        params.put("type","2");
        params.put("zid", getIntent().getStringExtra("zid"));
        params.put("cid", getIntent().getStringExtra("cid"));
        client.post(Network.TINGCHEWEIQIJIANG_IP, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                // optInt gives 0 when "code" is missing or not a number, so such replies take the
                // else branch and show "message", or an empty toast if that is absent too.
                if (response.optInt("code") == 200) {
                    Intent intent=new Intent(TingCheWeiActivity.this,TingCheWeiKaiSuoActivity.class);
                    intent.putExtra("zid",getIntent().getStringExtra("zid"));
                    intent.putExtra("cid",getIntent().getStringExtra("cid"));
                    startActivity(intent);
                    // Finishing after starting the unlock screen keeps back navigation from
                    // returning to this one.
                    finish();
                } else {
                    Toast.makeText(TingCheWeiActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("post request onFailure...");
                Toast.makeText(TingCheWeiActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                super.onFailure(e);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });

    }

}
