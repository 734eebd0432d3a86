/*
 * Edits the delivery name, phone and address used for redeeming items. On open it loads the saved
 * recipient from the server into the three fields, and the save button validates them and posts
 * them back. Both requests send the userid and token stored in the "lonin" preferences and share
 * one progress dialog, shown in onStart and dismissed in onFinish. A successful save closes the
 * screen, and a rejected one shows the server's message.
 */
package com.dalnovio.yimaxingtianxia.my.jifenshangcheng;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换商品的收货人和地址
 */
public class DiZhiAtivity extends BaseActivity {
    private LinearLayout ll_back;
    private EditText et_name, et_phone, et_dizhi;
    private Button but_baocun;
    private ProgressAlertDialog mProgress;
    /**
     * Login preferences; this must be assigned before RequestShouHuoRen runs, because the request
     * reads userid and token from it.
     */
    SharedPreferences read;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_dizhi;
    }

    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_dizhi = (EditText) findViewById(R.id.et_dizhi);
        but_baocun = (Button) findViewById(R.id.but_baocun);
        // Loading starts in initView, before the listeners are attached. The fields are filled
        // asynchronously when the response arrives and overwrite anything typed in the meantime.
        RequestShouHuoRen();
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
        but_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so an empty phone gets its
                // own message before the format check by Phone.isMobile.
                if ("".equals(et_name.getText().toString().trim())) {
                    Toast.makeText(DiZhiAtivity.this, "请输入您的姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(et_phone.getText().toString().trim())) {
                    Toast.makeText(DiZhiAtivity.this, "请输入您的手机", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Phone.isMobile(et_phone.getText().toString().trim())) {
                    Toast.makeText(DiZhiAtivity.this, "请填写正确的手机格式", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(et_dizhi.getText().toString().trim())) {
                    Toast.makeText(DiZhiAtivity.this, "请输入详细地址", Toast.LENGTH_LONG).show();
                    return;
                }
                // All four fields are known to be non-empty here.
                RequestBaoCun();
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 读取收货人
     */
    public void RequestShouHuoRen() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Missing login values are sent as empty strings; the request is still made.
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        client.post(Network.SHOUHUOREN_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Fields are filled only for code 200 when addrname is not the text "null".
                    // org.json's getString returns "null" for a JSON null, so a user with no saved
                    // recipient keeps empty fields.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (!"null".equals(data.getString("addrname"))) {
                            et_name.setText(data.getString("addrname"));
                            et_phone.setText(data.getString("addrtel"));
                            et_dizhi.setText(data.getString("addrdetail"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, the fields stay as they were, and
                    // onFinish still dismisses the dialog.
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A load failure is only logged, which leaves the form for the user to fill in by
                // hand.
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed either
                // way.
                mProgress.dismiss();
                super.onFinish();
            }
        });
    }

    /**
     * 保存收货人
     */
    public void RequestBaoCun() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        // Values are trimmed the same way as in the validation, so what was checked is what is
        // sent.
        params.put("addrname", et_name.getText().toString().trim());
        params.put("addrtel", et_phone.getText().toString().trim());
        params.put("addrdetail", et_dizhi.getText().toString().trim());
        client.post(Network.BAODUN_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // Only code 200 counts as saved. Any other code shows the server's message and
                    // keeps the form open for another try.
                    if (code == 200) {
                        Toast.makeText(DiZhiAtivity.this, "保存成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(DiZhiAtivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure keeps the form open, so the typed input is not lost.
                Toast.makeText(DiZhiAtivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                mProgress.dismiss();
                super.onFinish();
            }
        });
    }
}
