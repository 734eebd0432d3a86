/*
 * Shows an invitation text from the server and lets the user share it. On open, RequestYaoQing
 * posts the stored userid and token. A code-200 response fills title, content and url and puts
 * content on screen, while other codes show the server message. The share button does nothing
 * until url has been set; after that, showShare passes the three values to the one-key share
 * panel.
 */
package com.dalnovio.yimaxingtianxia.my.jifenshangcheng;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class YaoQingActivity extends BaseActivity {
    private LinearLayout ll_back;
    private TextView tv_neirong;
    private Button but_yaoqing;
    private ProgressAlertDialog mProgress;
    SharedPreferences read;
    /**
     * Filled only by a code-200 response; a null url is what keeps the share button inactive.
     */
    String title, content, url;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_yaoqing;
    }

    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_neirong = (TextView) findViewById(R.id.tv_neirong);
        but_yaoqing = (Button) findViewById(R.id.but_yaoqing);
        RequestYaoQing();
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
        but_yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the response arrives, or after a failed or non-200 one, url is null and
                // the tap is ignored.
                if (url != null) {
                    showShare();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    private void showShare() {
        // The share SDK is initialised on each tap, right before the panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The same url serves as title link, share link and site link, and content is used both as
        // text and as comment.
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setUrl(url);
        oks.setComment(content);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);
    }

    public void RequestYaoQing() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        client.post(Network.YAOQING_IP, params, new JsonHttpResponseHandler() {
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
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Assignments run in order, so a data object missing any of these keys
                        // throws before url is set, and sharing stays disabled.
                        title = data.getString("title");
                        content = data.getString("content");
                        url = data.getString("url");
                        tv_neirong.setText(content);
                    } else {
                        Toast.makeText(YaoQingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure only shows a toast. Nothing retries, so url stays null and
                // sharing stays off.
                Toast.makeText(YaoQingActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                // The dialog is dismissed after success and failure alike.
                mProgress.dismiss();
                super.onFinish();
            }
        });
    }
}
