/*
 * Shows the details of one points-redeemable item and lets the user redeem it. initView looks up
 * the views, reads the login token and userid from the "lonin" preferences and posts them with the
 * "gid" intent extra to load the item. initListener wires back, address and redeem taps; it
 * dereferences views that initView assigns, so it must run after initView. The redeem tap posts
 * the same three parameters to a second endpoint and reports the result code in a Toast.
 */
package com.dalnovio.yimaxingtianxia.my.jifenshangcheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**兑换详情
 */
public class DuiHuanXiangQingActivity extends BaseActivity{
    private LinearLayout ic_back;
    private TextView  tv_dizhi;
    private TextView tv_tiaojian;
    private TextView tv_shijian;
    private TextView tv_jiage;
    private LinearLayout ll_duihuan;
    private ImageView iv_image;
    private RelativeLayout rl_dizhi;
    /**
     * One dialog shared by both requests: each shows it in onStart and hides it in onFinish.
     */
    private ProgressAlertDialog mProgress;
    /**
     * Assigned in initView; both requests read "token" and "userid" from it, defaulting to an
     * empty string when a key is absent.
     */
    SharedPreferences read;
    private TextView name;
    private TextView tv_tiaojian1;
    private TextView tv_jiesao;
    private ScrollView scrollView;

    @Override
    public int getLayoutResID() {
        return R.layout.activvity_duihuanxingqing;
    }

    @Override
    public void initView() {
        mProgress = new ProgressAlertDialog(this);
        // Must be assigned before RequestDuiHuan runs, since that method reads token and userid
        // from it.
        read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        rl_dizhi = (RelativeLayout) findViewById(R.id.rl_dizhi);
        ic_back = (LinearLayout) findViewById(R.id.ic_back);
        ll_duihuan = (LinearLayout) findViewById(R.id.ll_duihuan);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv_tiaojian = (TextView) findViewById(R.id.tv_tiaojian);
        tv_shijian = (TextView) findViewById(R.id.tv_shijian);
        tv_jiage = (TextView) findViewById(R.id.tv_jiage);
        name = (TextView) findViewById(R.id.name);
        tv_tiaojian1 = (TextView) findViewById(R.id.tv_tiaojian1);
        tv_jiesao = (TextView) findViewById(R.id.tv_jiesao);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        if(scrollView != null){
            // After every scroll change the ScrollView is enabled only at its top edge: scrollY 0
            // enables it, while scrollY 120 disables it.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if(scrollView != null){
                        scrollView.setEnabled(scrollView.getScrollY()== 0);
                    }
                }
            });
        }
        scrollView.smoothScrollTo(0, 0);
        // Starts loading as soon as the views are bound, so the response handler can fill them in.
        RequestDuiHuan();
    }

    @Override
    public void initListener() {
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Replaces the default exit animation with a slide matching the back direction.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        rl_dizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address screen with no extras and no result request; nothing here
                // reads data back from it.
                Intent intent = new Intent(DuiHuanXiangQingActivity.this, DiZhiAtivity.class);
                startActivity(intent);
            }
        });
        ll_duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends its own redeem request.
                RequestLiJiDuiHuan();
            }
        });
    }

    @Override
    public void initData() {

    }
    /**
     * Posts token, userid and gid to the detail endpoint; only a response whose "code" is 200
     * changes the views.
     */
    public void RequestDuiHuan() {
        AsyncHttpClient client= new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token",read.getString("token",""));
        params.put("userid", read.getString("userid", ""));
        params.put("gid",getIntent().getStringExtra("gid"));
        // The handler callbacks run in order onStart, then onSuccess or onFailure, then onFinish,
        // so the dialog is dismissed whichever way the request ends.
        client.post(Network.DUIHUANXINAGQING_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Any code other than 200 leaves every view untouched and shows the user
                    // nothing.
                    int code = jsonObject.getInt("code");
                    if(code ==200){
                        JSONObject object = jsonObject.getJSONObject("data");
                        String gname;
                        String glogo ;
                        String starttime ;
                        String endtime ;
                        String gprice ;
                        String remark ;
                        String addrname ;
                        String addrdetail ;
                        String provincenum;
                        String citynum ;
                        String districtnum ;
                        String gcontent;
                        String canyu;
                        // Every field is read before any view is set, and getString throws
                        // JSONException for a missing key, so one absent field leaves all views
                        // unchanged.
                        gname = object.getString("gname");
                        glogo = object.getString("glogo");
                        starttime = object.getString("starttime");
                        endtime   = object.getString("endtime");
                        gprice    = object.getString("gprice");
                        // The value is discarded, but getString still throws if "gprices" is
                        // missing, which skips all the updates below.
                        object.getString("gprices");
                        remark    = object.getString("remark");
                        addrname  = object.getString("addrname");
                        object.getString("addrtel");
                        addrdetail = object.getString("addrdetail");
                        provincenum  = object.getString("provincenum");
                        citynum    = object.getString("citynum");
                        districtnum = object.getString("districtnum");
                        gcontent    = object.getString("gcontent");
                        canyu       = object.getString("canyu");

                        // A gprice of "500" displays as "500积分".
                        tv_jiage.setText(gprice+"积分");
                        tv_shijian.setText("活动时间："+starttime+"---"+endtime);
                        // The logo string is passed as the image URI and loaded asynchronously
                        // into the ImageView.
                        ImageLoader.getInstance().displayImage(glogo,iv_image);
                        name.setText(gname);
                        tv_jiesao.setText(remark);
                        // org.json returns the text "null" for a JSON null, so both an empty and a
                        // null address name blank the address line.
                        if("".equals(addrname)||"null".equals(addrname)){
                            tv_dizhi.setText("");
                        }else{
                            // The province, city and district values are joined with no separator:
                            // name "A", 11, 01, 05 and detail "B" give "A  110105 B".
                            tv_dizhi.setText(addrname+"  "+provincenum+citynum+districtnum+" "+addrdetail);
                        }
                        tv_tiaojian.setText("权益说明："+gcontent);
                        // A canyu of "100" displays as "参与条件：积分≥100分".
                        tv_tiaojian1.setText("参与条件：积分≥"+canyu+"分");
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; the screen keeps its layout defaults.
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network or HTTP failures are only logged; the user sees no message, and the
                // dialog still closes in onFinish.
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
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
     * Sends the same token, userid and gid as the detail request, but to the redeem endpoint, and
     * reports the outcome by Toast.
     */
    public void RequestLiJiDuiHuan() {
        AsyncHttpClient client= new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token",read.getString("token",""));
        params.put("userid", read.getString("userid", ""));
        params.put("gid",getIntent().getStringExtra("gid"));
        client.post(Network.LIJIDUIHUAN_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }
            @Override
            public void onSuccess(JSONObject jsonObject) {
                System.out.print("123"+jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    // "message" is read before the code is checked, so a response without it
                    // throws and no Toast appears, even for code 200.
                    String message = jsonObject.getString("message");
                    // 200 shows a success notice, and 202 shows a fixed insufficient-points text.
                    // Any other code shows the server's message, so code 500 with message "X"
                    // toasts "X".
                    if(code ==200){
                        Toast.makeText(DuiHuanXiangQingActivity.this,"兑换成功，请等候消息",Toast.LENGTH_LONG).show();
                    }else if(code ==202){
                        Toast.makeText(DuiHuanXiangQingActivity.this,"积分不足",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(DuiHuanXiangQingActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }
            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog shown in onStart is always closed.
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

}
