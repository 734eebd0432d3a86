/*
 * Member-centre screen: on setup it binds its views, posts the stored token and userid to two
 * endpoints and builds a bottom popup, and onResume repeats the member-data request so the level,
 * growth gap, balance and five tiered progress bars refresh whenever the screen comes back to the
 * front. The points request stores the individual and team totals in fields, which the points row
 * later forwards to JiFenActivity as extras. The check-in row posts a third request and, on a 200
 * reply, re-runs the member-data request. All three requests share one ProgressAlertDialog,
 * calling show in onStart and dismiss in onFinish. The recharge image shows the popup and dims the
 * window through backgroundAlpaha, and each popup control sets full opacity again.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.jifenshangcheng.JiFenShangChengActivity;
import com.dalnovio.yimaxingtianxia.my.qianbao.QianBaoActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiYuanActivity extends BaseActivity {

    /**
     * Five bars whose caps, set in RequestHuiuan, are 100, 500, 2000, 5000 and 10000; they act as
     * consecutive growth tiers that fill one after another.
     */
    private ProgressBar my_progress,my_progress1,my_progress2,my_progress3,my_progress4;
    private TextView tv_jifen,zong_num;
    private LinearLayout qiandao,ic_back,ll_zhuanhuguanli,ll_jifen,ll_zhuanjifen,ll_duihuanjilu;
    private ImageView chongzhi;
    private RelativeLayout rl_jifengshangcheng;
    private ProgressAlertDialog mProgress;
    /**
     * Login store opened in initView; its token and userid strings are posted with every request.
     */
    SharedPreferences read;
    private ImageView imageView2;
    /**
     * Built once by PopwinDaoHang, shown from the recharge image and dismissed in onDestroy.
     */
    PopupWindow popPortrait1;
    TextView dengjishu,shengji;
    /**
     * Point totals written by RequestJiFen's success handler; they stay at the int default 0 until
     * that response arrives, and are then passed on to JiFenActivity.
     */
    int team,individual;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_huiyuan;
    }

    @Override
    public void initView() {
        // Must be assigned before the requests below, since each of them reads token and userid
        // from it.
        read = getSharedPreferences("lonin", Activity.MODE_PRIVATE);
        dengjishu = (TextView) findViewById(R.id.dengjishu);
        my_progress = (ProgressBar) findViewById(R.id.my_progress);
        my_progress1 = (ProgressBar) findViewById(R.id.my_progress1);
        my_progress2 = (ProgressBar) findViewById(R.id.my_progress2);
        my_progress3 = (ProgressBar) findViewById(R.id.my_progress3);
        my_progress4 = (ProgressBar) findViewById(R.id.my_progress4);
        shengji = (TextView) findViewById(R.id.shengji);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        qiandao = (LinearLayout) findViewById(R.id.qiandao);
        ic_back = (LinearLayout) findViewById(R.id.ic_back);
        ll_zhuanhuguanli = (LinearLayout) findViewById(R.id.ll_zhuanhuguanli);
        chongzhi = (ImageView) findViewById(R.id.chongzhi);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        zong_num = (TextView) findViewById(R.id.zong_num);
        ll_jifen = (LinearLayout) findViewById(R.id.ll_jifen);
        ll_zhuanjifen = (LinearLayout) findViewById(R.id.ll_zhuanjifen);
        ll_duihuanjilu = (LinearLayout) findViewById(R.id.ll_duihuanjilu);
        rl_jifengshangcheng = (RelativeLayout) findViewById(R.id.rl_jifengshangcheng);
        // Created before any request starts because every handler's onStart and onFinish use it.
        mProgress = new ProgressAlertDialog(this);
        // These requests are asynchronous and both drive the same mProgress dialog from their
        // onStart and onFinish callbacks.
        RequestHuiuan();
        RequestJiFen();
        PopwinDaoHang();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches member data each time the screen returns to the front, e.g. after coming back
        // from one of the screens this activity starts, so balance and bars show the server's
        // current values.
        RequestHuiuan();
    }

    @Override
    public void initListener() {
        ll_zhuanhuguanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,ZhiFuGuanLiActivity.class);
                startActivity(intent);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,QianBaoActivity.class);
                startActivity(intent);
            }
        });
        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-in; a 200 reply also triggers a member-data refresh.
                RequestQianDao();
            }
        });
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        });
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示窗口
                popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                // Dims the activity window to half opacity while the popup is visible; the popup's
                // controls set it back to 1.
                backgroundAlpaha(HuiYuanActivity.this,0.5f);

            }
        });
        ll_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,JiFenActivity.class);
                // Passes the last values RequestJiFen stored, which are both 0 if the points
                // response has not arrived yet.
                intent.putExtra("team",team);
                intent.putExtra("individual",individual);
                startActivity(intent);
            }
        });
        ll_duihuanjilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,DuiHuanJiLuActivity.class);
                startActivity(intent);
            }
        });
        ll_zhuanjifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,JiangJieActivity.class);
                startActivity(intent);
            }
        });
        rl_jifengshangcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiYuanActivity.this,JiFenShangChengActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {

    }
    public void RequestHuiuan() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        /**
         * 请求参数
         */
        params.put("token", read.getString("token", ""));
        // An empty string is sent for a key the login store does not hold.
        params.put("userid", read.getString("userid", ""));
        client.post(Network.HUIYUAN_IP,params,new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }

            /**
             * 回调函数；返回数据；
             */
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 200 updates the views; every field is read before any view is
                    // touched, so a missing or mistyped key throws JSONException, which is only
                    // printed, and leaves all views as they were.
                    if ( code== 200) {
                        JSONObject data = response.getJSONObject("data");
                        String maxterm = data.getString("maxterm");
                        String ranknum = data.getString("ranknum");
                        int gap = data.getInt("gap");
                        String minterm = data.getString("minterm");
                        double credit = data.getDouble("credit");
                        String price = data.getString("price");

                        zong_num.setText(price+"元");

                        dengjishu.setText(ranknum);
                        // Caps are assigned on every response before any progress is set, so each
                        // setProgress below is clamped against them.
                        my_progress.setMax(100);
                        my_progress1.setMax(500);
                        my_progress2.setMax(2000);
                        my_progress3.setMax(5000);
                        my_progress4.setMax(10000);
                        try {
                            shengji.setText("还差"+gap+"点成长值升级");
                        } catch (Exception e) {
                            shengji.setText("还差"+gap+"点成长值升级");
                        }
                        Log.i("sdassda",""+(int)Double.parseDouble(String.valueOf(credit)));
                        // Credit is truncated toward zero (99.9 becomes 99) and filled tier by
                        // tier: every bar whose lower bound is reached is set full and the next
                        // bar gets the whole credit, clamped by ProgressBar to its max. For 750.4:
                        // the first bar becomes 100, the second gets 750 clamped to 500, then the
                        // 500 check sets it to 500 and the third gets 750 of 2000; the 2000 and
                        // 5000 checks fail.
                        if ((int)Double.parseDouble(String.valueOf(credit)) < 100) {
                            my_progress.setProgress((int)Double.parseDouble(String.valueOf(credit)));
                        } else {
                            my_progress.setProgress(100);
                        }
                        if ((int)Double.parseDouble(String.valueOf(credit)) >= 100) {
                            my_progress.setProgress(100);
                            my_progress1.setProgress((int)Double.parseDouble(String.valueOf(credit)));
                        }
                        if ((int)Double.parseDouble(String.valueOf(credit)) >= 500) {
                            my_progress1.setProgress(500);
                            my_progress2.setProgress((int)Double.parseDouble(String.valueOf(credit)));
                        }
                        if ((int)Double.parseDouble(String.valueOf(credit)) >= 2000) {
                            my_progress2.setProgress(2000);
                            my_progress3.setProgress((int)Double.parseDouble(String.valueOf(credit)));
                        }
                        // Above 5000 the last bar receives the raw credit, which its 10000 cap
                        // clamps.
                        if ((int)Double.parseDouble(String.valueOf(credit)) >= 5000) {
                            my_progress3.setProgress(5000);
                            my_progress4.setProgress((int)Double.parseDouble(String.valueOf(credit)));
                        }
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
                // Runs after success or failure alike, so the dialog is dismissed either way.
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();
            }

        });
    }

    public void RequestQianDao() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        /**
         * 请求参数
         */
        params.put("token", read.getString("token", ""));
        params.put("userid", read.getString("userid", ""));
        client.post(Network.QIANDAO_IP,params,new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                mProgress.show("加载中。。。");
                System.out.println("post request onStart...");
                super.onStart();
            }

            /**
             * 回调函数；返回数据；
             */
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code=response.getInt("code");
                    String message=response.getString("message");
                    // 200 shows the server message and the credit gained, then re-runs
                    // RequestHuiuan so level and bars reflect the new credit; 201 and 202 only
                    // show the message; any other code shows nothing.
                    if(code==200){
                        JSONObject data=response.getJSONObject("data");
                        Toast.makeText(HuiYuanActivity.this ,message,Toast.LENGTH_SHORT).show();
                        Toast.makeText(HuiYuanActivity.this ,"成长值+"+data.getString("credit"),Toast.LENGTH_SHORT).show();
                        RequestHuiuan();
                    }else if(code==201){
                        Toast.makeText(HuiYuanActivity.this ,message,Toast.LENGTH_SHORT).show();
                    }else if(code==202){
                        Toast.makeText(HuiYuanActivity.this ,message,Toast.LENGTH_SHORT).show();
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
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();
            }

        });
    }
    /**
     * 弹窗导航
     */
    public void PopwinDaoHang() {
        // Inflated without a parent; the popup is sized to full width and to the height of its
        // content.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_chongzhi, null);
        popPortrait1 = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
        popPortrait1.setAnimationStyle(R.anim.slide_left_in);
        // This local chongzhi shadows the activity's recharge image field; it is the popup's
        // control that only closes the popup.
        final TextView chongzhi = (TextView) view.findViewById(R.id.chongzhi);
        final TextView zhifuguanli = (TextView) view.findViewById(R.id.zhifuguanli);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popPortrait1.dismiss();
                backgroundAlpaha(HuiYuanActivity.this,1f);
            }
        });
        zhifuguanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen as the ll_zhuanhuguanli row, then closes the popup and
                // restores full opacity.
                Intent intent = new Intent(HuiYuanActivity.this,ZhiFuGuanLiActivity.class);
                startActivity(intent);
                popPortrait1.dismiss();
                backgroundAlpaha(HuiYuanActivity.this,1f);
            }
        });
        //窗口的空白处点击事件
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the popup's root layout closes it and restores opacity, the same as the
                // close control.
                popPortrait1.dismiss();
                backgroundAlpaha(HuiYuanActivity.this,1f);
            }
        });
    }

    /**
     * 控制弹窗部分屏幕背景颜色半透明的方法
     **/
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole activity window rather than of a separate overlay: 0.5
        // while the popup is up, 1 to undo it. FLAG_DIM_BEHIND is added on every call and not
        // cleared here.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
    /**
     * Fetches individual and team points, stores both in fields and shows their sum, e.g. 30
     * individual and 70 team shows "积分 100".
     */
    public void RequestJiFen() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        /**
         * 请求参数
         */
        params.put("token", read.getString("token", ""));
        params.put("userid", read.getString("userid", ""));
        client.post(Network.REQUEST_JIFNEG,params,new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();
            }

            /**
             * 回调函数；返回数据；
             */
            @Override
            public void onSuccess(JSONObject response) {
                System.out.print("123"+response.toString());
                try {
                    int code=response.getInt("code");
                    if(code==200){
                        JSONObject data=response.getJSONObject("data");
                        individual = data.getInt("individual");
                        team = data.getInt("team");
                        int zongjfeng = individual+team;
                        // Only the sum is displayed here; the separate values are shown by
                        // JiFenActivity.
                        tv_jifen.setText("积分 "+zongjfeng);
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
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();
            }

        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup's window from outliving the activity.
        popPortrait1.dismiss();
    }
}
