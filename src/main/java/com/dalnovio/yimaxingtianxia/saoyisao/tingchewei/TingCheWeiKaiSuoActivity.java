/*
 * Runs a six-second countdown on the time text while the back row is not clickable. When one whole
 * second remains, two runnables are posted one second later. The first shows "0s". The second
 * swaps the popup's order row for its success row, broadcasts action "shijian" with sele=wht, and
 * finishes. onDestroy cancels the timer, clears pending runnables, and sends the same broadcast
 * itself if the countdown did not get there. The tongzhi flag decides which of the two places
 * sends it.
 */
package com.dalnovio.yimaxingtianxia.saoyisao.tingchewei;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

/**
 * 开锁界面
 */
public class TingCheWeiKaiSuoActivity extends BaseActivity {
    private LinearLayout ll_back;
    private TextView shijian;
    SharedPreferences read;
    /**
     * Created and started in initData; onDestroy calls cancel on it without a null check, so
     * initData must have run before the activity is destroyed.
     */
    private TimeCount time;
    /**
     * Holds the two delayed runnables posted on the last tick; onDestroy removes them all.
     */
    private final Handler handler = new Handler();
    private boolean tongzhi; // 已通知首页刷新停车计时
    View contactBottomPopulayout1;
    PopupWindow mcontactsBottompopup1;
    LinearLayout ll_xiadan;
    LinearLayout ll_tingcheweichenggong;
    LinearLayout ll_tingcheweishibai;
    TextView chewei_zhidaole;
    TextView chewei_zhidaoleshibai;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_tingcheweikaisuo;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("stattime", MODE_PRIVATE); //私有数据访问模式
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        shijian=(TextView)findViewById(R.id.time);
        // Must run here so the popup's child views exist before the end-of-countdown runnable
        // toggles them and before onDestroy dismisses the popup.
        TanChuang();
    }

    @Override
    public void initListener() {


    }

    @Override
    public void initData() {
        time=new TimeCount(6000,1000); //构造CountDownTimer对象
        time.start();

    }

    /**
     * Inflates popuwindow_tishi into a full-width, wrap-height, focusable PopupWindow and caches
     * its rows and texts in fields for later visibility changes.
     */
    public void TanChuang() {
        contactBottomPopulayout1 = View.inflate(this, R.layout.popuwindow_tishi, null);
        mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
        mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
        mcontactsBottompopup1.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup1.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mcontactsBottompopup1.setFocusable(true);
        ll_xiadan=(LinearLayout)contactBottomPopulayout1.findViewById(R.id.ll_xiadan);
        ll_tingcheweichenggong=(LinearLayout)contactBottomPopulayout1.findViewById(R.id.ll_tingcheweichenggong);
        ll_tingcheweishibai=(LinearLayout)contactBottomPopulayout1.findViewById(R.id.ll_tingcheweishibai);
        chewei_zhidaole=(TextView)contactBottomPopulayout1.findViewById(R.id.chewei_zhidaole);
        chewei_zhidaoleshibai=(TextView)contactBottomPopulayout1.findViewById(R.id.chewei_zhidaoleshibai);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer before clearing the handler keeps a late tick from posting new
        // runnables after the cleanup.
        time.cancel();
        handler.removeCallbacksAndMessages(null);
        if (!tongzhi) { // 倒计时中按返回键离开：车位已开始计时，仍通知首页刷新
            Intent intent = new Intent();
            intent.setAction("shijian");
            intent.putExtra("sele", "wht");
            sendBroadcast(intent);
        }
        mcontactsBottompopup1.dismiss();
    }

    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long contDownInterval){ //参数依次为总时长,和计时的时间间隔
            super(millisInFuture,contDownInterval);
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // The runnables posted on the one-second tick may still be pending here, up to 1000 ms
            // later.
            ll_back.setClickable(true);
        }
        @Override
        public void onTick(final long millisUntilFinished) {//计时过程显示
            ll_back.setClickable(false); //计时期间返回不可点
            // Whole seconds, truncated: 2400 ms left shows "2s".
            shijian.setText(millisUntilFinished / 1000+"s");
            if (millisUntilFinished / 1000==1){
                shijian.setText(millisUntilFinished / 1000+"s");
                // Both runnables use the same 1000 ms delay and are posted in order on one
                // handler, so the "0s" text is set before the popup swap and finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shijian.setText((millisUntilFinished / 1000)-1 +"s");
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((millisUntilFinished / 1000)-1==0){
                            ll_xiadan.setVisibility(View.GONE);  //下单
                            ll_tingcheweichenggong.setVisibility(View.VISIBLE);
                            Intent intent =new Intent();
                            intent.setAction("shijian"); //设置Action,接受广播
                            intent.putExtra("sele", "wht");//加入标志
                            sendBroadcast(intent); //发送广播
                            // Set before finish so the onDestroy that follows skips its own
                            // broadcast.
                            tongzhi = true;
                            finish();
                        }
                    }
                }, 1000);
            }

        }
    }

}
