/*
 * Builds the signed-in user's profile tab and keeps it in step with the server. onCreateView opens
 * three SharedPreferences files: "lonin" holds userid and token, "home" holds the city name, and
 * "mytupian" receives the avatar URL. It then builds the login prompt popup, binds the views and
 * wires the click handlers. Each handler tests for a non-empty stored userid, then opens a detail
 * screen, or else opens the login screen or toggles the popup. RequestMy posts userid and token to
 * the profile endpoint and fills the name, avatar, points, progress bar and level labels from the
 * JSON reply; it runs from initView and again from onResume.
 */
package com.dalnovio.yimaxingtianxia.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.my.bianji.BianJiActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.MyOrderActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.HuiYuanActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.JianYiActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.MessageActivity;
import com.dalnovio.yimaxingtianxia.my.jifenshangcheng.JiFenShangChengActivity;
import com.dalnovio.yimaxingtianxia.my.jifenshangcheng.YaoQingActivity;
import com.dalnovio.yimaxingtianxia.my.qianbao.QianBaoActivity;
import com.dalnovio.yimaxingtianxia.my.setting.SetTingSetActivity;
import com.dalnovio.yimaxingtianxia.my.shoucang.ShouCangActivity;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.YouHuiJuanActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView1;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {

    /**
     * Root of the inflated fragment layout, set in onCreateView; every findViewById in initView
     * searches inside it.
     */
    View view;
    /**
     * Points to the "lonin" preferences; an empty or absent userid is read as logged out, and the
     * token is sent with the profile request.
     */
    SharedPreferences read;
    /**
     * Points to the "home" preferences, used here only for the stored city name.
     */
    SharedPreferences read1;
    /**
     * Login prompt popup built once in initDengLu and shared by most click handlers, which toggle
     * it open or shut.
     */
    private PopupWindow mcontactsBottompopup_denglu;
    boolean flag = false;
    private View contactBottomPopulayout_denglu;
    private RelativeLayout qianbao,huiyuanzhongxin,youhuijuan,shoucang,yijian,shezhi,cheweiyuding,jifenshangcheng,rl_yaoqingpengyou;
    private ImageView bianji,xiaoxi;
    private LinearLayout my_order;
    private MLImageView1 loginin;
    private ProgressBar my_progress;
    /**
     * Editor on the "mytupian" preferences; RequestMy writes the avatar value through it after
     * each reply that parses.
     */
    SharedPreferences.Editor editor;
    private TextView name, chenshi,jibie1,jibie2,tv_jifen;
    /**
     * Avatar value from the most recent profile reply; it stays null until one succeeds and is
     * passed to the edit screen by the name and avatar handlers.
     */
    String icon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view =inflater.inflate(R.layout.fragment_my, container, false);
        // 获取图片
        editor = getActivity().getSharedPreferences("mytupian", getActivity().MODE_PRIVATE).edit();
        read1 = getActivity().getSharedPreferences("home", getActivity().MODE_PRIVATE);
        read = getActivity().getSharedPreferences("lonin", getActivity().MODE_PRIVATE);

        //初始化控件
        initView();
        //初始化监听
        initListener();

        return view;
    }

    /**
     * The popup is built first so it exists before initListener wires handlers that show it; the
     * views are then bound, the stored city is shown and the profile request is started.
     */
    private void initView() {
        initDengLu();
        qianbao = (RelativeLayout) view.findViewById(R.id.qianbao);
        huiyuanzhongxin = (RelativeLayout) view.findViewById(R.id.huiyuanzhongxin);
        youhuijuan = (RelativeLayout) view.findViewById(R.id.youhuijuan);
        shoucang = (RelativeLayout) view.findViewById(R.id.shoucang);
        yijian = (RelativeLayout) view.findViewById(R.id.yijian);
        shezhi = (RelativeLayout) view.findViewById(R.id.shezhi);
        cheweiyuding = (RelativeLayout) view.findViewById(R.id.cheweiyuding);
        jifenshangcheng = (RelativeLayout) view.findViewById(R.id.jifenshangcheng);
        rl_yaoqingpengyou = (RelativeLayout) view.findViewById(R.id.rl_yaoqingpengyou);


        bianji = (ImageView) view.findViewById(R.id.bianji);
        xiaoxi = (ImageView) view.findViewById(R.id.xiaoxi);

        my_order = (LinearLayout) view.findViewById(R.id.my_order);


        loginin = (MLImageView1) view.findViewById(R.id.loginin);
        my_progress = (ProgressBar) view.findViewById(R.id.my_progress);
        name = (TextView) view.findViewById(R.id.name);
        chenshi = (TextView) view.findViewById(R.id.chenshi);
        jibie1 = (TextView) view.findViewById(R.id.jibie1);
        jibie2 = (TextView) view.findViewById(R.id.jibie2);

        tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);

        // Shows the stored city at once, or an empty string if none was saved yet.
        chenshi.setText(read1.getString("cityname", ""));
        // On first display this request runs here and again from onResume, so two profile requests
        // go out.
        RequestMy();
    }

    @Override
    public void onResume() {
        // Re-reads the city and repeats the request on every return to the fragment, so values
        // changed on other screens show without rebuilding the view.
        super.onResume();
        chenshi.setText(read1.getString("cityname", ""));
        RequestMy();
    }

    /**
     * Every handler checks the stored userid first. The wallet, parking, name and avatar handlers
     * send a logged-out user straight to LoginActivity; all the others toggle the login popup
     * instead.
     */
    private void initListener() {
        qianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString defaults to "", so a missing key and an empty stored id both count as
                // logged out.
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), QianBaoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        cheweiyuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), CheWeiXinXiActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //点击名字进入编辑
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), BianJiActivity.class);
                    // icon is null here if no profile reply has succeeded yet.
                    intent.putExtra("icon",icon);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //点击小图标进入编辑
        loginin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), BianJiActivity.class);
                    intent.putExtra("icon", icon);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // 会员中心
        huiyuanzhongxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), HuiYuanActivity.class));
                } else {
                    // A second tap while the popup is open closes it and restores full opacity;
                    // otherwise the window is dimmed to half and the popup is centred.
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        // The anchor is looked up in the host activity's layout by R.id.ll, not in
                        // this fragment's own view.
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //优惠券
        youhuijuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), YouHuiJuanActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //收藏
        shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), ShouCangActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //意见
        yijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), JianYiActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //设置
        shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), SetTingSetActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //编辑图标
        bianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    // Unlike the name and avatar handlers, this one opens the edit screen without
                    // the icon extra.
                    startActivity(new Intent(getActivity(), BianJiActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        xiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //订单
        my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    startActivity(new Intent(getActivity(), MyOrderActivity.class));
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        jifenshangcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), JiFenShangChengActivity.class);
                    startActivity(intent);
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        rl_yaoqingpengyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!read.getString("userid", "").equals("")) {
                    Intent intent = new Intent(getActivity(), YaoQingActivity.class);
                    startActivity(intent);
                } else {
                    if (mcontactsBottompopup_denglu.isShowing()) {
                        mcontactsBottompopup_denglu.dismiss();
                        backgroundAlpaha(getActivity(), 1f);
                    } else {
                        backgroundAlpaha(getActivity(), 0.5f);
                        mcontactsBottompopup_denglu.showAtLocation(((Activity) getActivity()).findViewById(R.id.ll), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
    }

    /*
    我的网络请求
     */
    public void RequestMy() {
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        Log.i("asd", "userid=" + read.getString("userid", ""));
        // The handler is created on the main thread, so the loopj client delivers its callbacks
        // there, which lets onSuccess update views directly.
        httpClient.post(Network.My_IP, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.print(response.toString());
                try {
                    // Views change only when code is 200; any other code skips to the preference
                    // write below.
                    if (response.getInt("code") == 200) {
                        // Each getString or getInt throws JSONException if its key is missing, and
                        // getInt also throws on a non-numeric value. Either way control jumps to
                        // the outer catch, skipping the rest of the UI updates and the preference
                        // write.
                        JSONObject jsonobject = response.getJSONObject("data");
                        String credit = jsonobject.getString("credit");//积分
                        String maxterm = jsonobject.getString("maxterm");//进度条上限
                        String cname = jsonobject.getString("cname");//名字
                        icon = jsonobject.getString("icon");//头像
                        String jibie = jsonobject.getString("ranknum");//级别
                        int individual = jsonobject.getInt("individual");//个人积分
                        int team = jsonobject.getInt("team");//团队积分
                        // The two ints are added before the string is appended, so individual 30
                        // and team 12 give "42积分", not "3012积分".
                        tv_jifen.setText(individual+team+"积分");


                        // 头像
                        if ("null".equals(icon)) {
                            loginin.setImageResource(R.drawable.xiongmao);
                        } else {
                            ImageLoader.getInstance().displayImage(icon, loginin);
                        }

                        // A "null" name shows the login hint on a grey box; the else branch clears
                        // that box, because the same TextView is reused across refreshes.
                        if ("null".equals(cname)) {
                            name.setText("请登录");                            //名字
                            name.setTextSize(16);
                            name.setBackgroundResource(R.drawable.beijingkuang_huise);//设置背景
                        } else {
                            name.setText(cname);                            //名字
                            // Removes the grey background set in the logged-out branch, so a user
                            // who has just logged in sees plain text.
                            name.setBackground(null);                            //清除背景
                            name.setTextSize(16);
                        }

                        // The credit may be a decimal string and is truncated, so "12.7" gives
                        // progress 12. A null or non-numeric value leaves the progress as it was.
                        try {
                            // The empty catch only covers the number format:
                            // Double.parseDouble("null") throws NumberFormatException and is
                            // swallowed here.
                            my_progress.setProgress((int) Double.parseDouble(credit));
                        } catch (NumberFormatException e) {
                        }

                        try {
                            // All three parses share one try, so a non-integer maxterm also leaves
                            // both level labels unchanged. For ranknum "3", the labels read "lv3"
                            // and "lv4".
                            my_progress.setMax(Integer.parseInt(maxterm));
                            jibie1.setText("lv" + Integer.parseInt(jibie));
                            jibie2.setText("lv" + (Integer.parseInt(jibie) + 1));
                        } catch (Exception e) {

                        }
                    }
                    // Runs for any reply code that parsed, so a non-200 reply saves whatever icon
                    // held before. A null value passed to putString removes the key.
                    editor.putString("image_tupian", icon);
                    // commit writes synchronously on the main thread and returns whether the write
                    // succeeded; the result is ignored.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    /*
     * 加载登录提示框的弹出窗
     */
    private void initDengLu() {

        // 获取PopupWindow的布局
        contactBottomPopulayout_denglu = View.inflate(getActivity(), R.layout.popuwindow_tuichu, null);
        // Width is set to match parent and height to wrap content so the popup spans the screen
        // width and sizes to its text.
        mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
        mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key focus, so the back key closes it.
        mcontactsBottompopup_denglu.setFocusable(true);
        // Restores full opacity on every dismissal, including back key presses. The explicit
        // backgroundAlpaha(1f) calls after dismiss therefore set the same value again.
        mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(getActivity(), 1f);
            }
        });
        // 初始化控件
        TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
        TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
        TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
        // 赋值
        denglu.setText("您当前还没有登录，是否登录?");
        queding.setText("立即登录");
        // 监听事件
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts login first, then closes the popup; the dismiss listener and the next
                // line both reset opacity to 1.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(getActivity(), 1f);

            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only closes the popup and restores opacity, leaving the user
                // on this tab.
                mcontactsBottompopup_denglu.dismiss();
                backgroundAlpaha(getActivity(), 1f);
            }
        });

    }

    /**
     * Sets the alpha of the host activity's whole window, not just a backdrop: the callers use 0.5
     * to fade the page behind the popup and 1 to restore it. FLAG_DIM_BEHIND is added on every
     * call and is not cleared here.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Changes to the LayoutParams object take effect only when it is passed back through
        // setAttributes; editing lp alone leaves the window unchanged.
        context.getWindow().setAttributes(lp);
    }
}
