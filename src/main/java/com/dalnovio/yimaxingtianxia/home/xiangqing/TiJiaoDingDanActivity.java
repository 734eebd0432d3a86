/*
 * Shows a submitted order that arrives as a JSON string in the "shuzu" intent extra, lists its
 * items in a grid, and passes the order on to the payment screen. initView binds the views,
 * initListener wires the clicks, and initData parses the extra into the shared list field and
 * orderid, which the adapter and the pay button then read. When the data's isyu is "1", a
 * ten-minute MyCountDownTimer writes minutes and seconds into tv_daojishi until onDestroy cancels
 * it.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiJiaoDingDanActivity extends BaseActivity {

    private Button but_fukuan;
    private MyGridView listivew;
    /**
     * Holds one JSONObject per order item from data.list; the adapter wraps this same instance, so
     * refilling it and calling notifyDataSetChanged refreshes the grid.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    private MyAdpater adpater ;
    /**
     * Stays null unless a 200 or 220 response supplied data.orderid; it is passed to the payment
     * screen as the "orderid" extra.
     */
    String orderid ;
    private ProgressAlertDialog mProgress;
    private LinearLayout ll_back;
    private TextView tv_fanhui;
    private RelativeLayout rl_shijian;
    private TextView tv_daojishi;
    /**
     * Created only when isyu is "1" and otherwise left null, which is why onDestroy checks it
     * before cancelling.
     */
    private MyCountDownTimer mc;

    SharedPreferences read ;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_tijiaodingdan;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
       but_fukuan= (Button) findViewById(R.id.but_fukuan);
        listivew= (MyGridView) findViewById(R.id.listivew);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        tv_fanhui= (TextView) findViewById(R.id.tv_fanhui);
        rl_shijian= (RelativeLayout) findViewById(R.id.rl_shijian);
        tv_daojishi= (TextView) findViewById(R.id.tv_daojishi);
        // Keeps the grid itself from taking focus.
        listivew.setFocusable(false);
       mProgress = new ProgressAlertDialog(this);



    }

    @Override
    public void initListener() {


        but_fukuan.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(com.dalnovio.yimaxingtianxia.home.xiangqing.TiJiaoDingDanActivity.this,ZhiFuDingDanActivity.class);
                // initData disables this button unless it parsed an orderid from a 200 or 220 response.
                intent.putExtra("orderid",orderid);
                // Forwards the "name" extra received from the previous screen unchanged.
                intent.putExtra("name",getIntent().getStringExtra("name"));
                startActivity(intent);
                // Registers this activity with the application instance after the payment screen
                // starts; this activity is not finished here.
                MyApplication.getInstance().addActivity(com.dalnovio.yimaxingtianxia.home.xiangqing.TiJiaoDingDanActivity.this);
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ll_back and tv_fanhui close the screen with the same slide animation;
                // overridePendingTransition has to come right after finish to apply to this exit.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        tv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

    }

    @Override
    public void initData() {

        String shuzu = getIntent().getStringExtra("shuzu");
        // The dialog is dismissed at the end of this method whatever the response code, because
        // JSONException is caught inside.
        mProgress.show("加载中...");
        try {
            // A malformed extra throws JSONException, which is caught below, so the list stays
            // unfilled.
            JSONObject jsonObject = new JSONObject(shuzu);
            int code = jsonObject.getInt("code");
            // Codes 200 and 220 take identical paths; 201 and every other code leave orderid null
            // and the list unfilled.
            if (code==200) {

                // Clearing first keeps items from an earlier call from showing twice.
                list.clear();
                JSONObject data = jsonObject.getJSONObject("data");
                orderid=data.getString("orderid");
                String isyu = data.getString("isyu");
                long addtime = data.getLong("addtime");
                JSONArray jsonArray = data.getJSONArray("list");
                for (int i=0;i< jsonArray.length();i++){
                    list.add(jsonArray.getJSONObject(i));
                }
                if (isyu.equals("1")) {
                    rl_shijian.setVisibility(View.VISIBLE);
                    // addtime cancels out, so the countdown is always 600 × 1000 = 600,000 ms, ten
                    // minutes from now; the 1 ms interval asks for ticks as often as the timer can
                    // deliver them.
                    mc = new MyCountDownTimer((10 * 60 + addtime - addtime) * 1000, 1);
                    mc.start();
                }else {
                    rl_shijian.setVisibility(View.GONE);
                }
            }else if (code==201){

            }else if (code==220){
                list.clear();
                JSONObject data = jsonObject.getJSONObject("data");
                orderid=data.getString("orderid");
                String isyu = data.getString("isyu");
                long addtime = data.getLong("addtime");
                JSONArray jsonArray = data.getJSONArray("list");
                for (int i=0;i< jsonArray.length();i++){
                    list.add(jsonArray.getJSONObject(i));
                }
                if (isyu.equals("1")) {
                    rl_shijian.setVisibility(View.VISIBLE);
                    // Same ten-minute timer as in the 200 branch.
                    mc = new MyCountDownTimer((10 * 60 + addtime - addtime) * 1000, 1);
                    mc.start();
                }else {
                    rl_shijian.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        but_fukuan.setEnabled(orderid != null);
        // The adapter wraps the field list itself, so it sees the items added above.
        adpater = new MyAdpater(list);
        listivew.setAdapter(adpater);
        adpater.notifyDataSetChanged();
        mProgress.dismiss();


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from writing to tv_daojishi after the activity is
        // destroyed.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }
    /**
     * Binds each JSONObject in lsit to a grid cell showing its logo, fname and price; getView
     * reads lsit by position and does not use getItem or getItemId.
     */
    class MyAdpater extends BaseAdapter {

        public ArrayList<JSONObject> lsit ;

        public  MyAdpater(ArrayList<JSONObject> lsit ){
            this.lsit = lsit;

        }
        @Override
        public int getCount() {
            return lsit.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHodler viewhodler;
            // Inflates and caches the three child views only for a new cell; a recycled cell
            // reuses the holder stored in its tag.
            if (convertView==null){
                viewhodler = new MyViewHodler();
                convertView = View.inflate(com.dalnovio.yimaxingtianxia.home.xiangqing.TiJiaoDingDanActivity.this,R.layout.grieview_item,null);
                viewhodler.image=(MLImageView)convertView.findViewById(R.id.image);
                viewhodler.name=(TextView)convertView.findViewById(R.id.name);
                viewhodler.price=(TextView)convertView.findViewById(R.id.price);

                convertView.setTag(viewhodler);
            }else {
                viewhodler = (MyViewHodler)convertView.getTag();
            }


            try {
                // If logo is missing, getString throws before name and price are set, so a
                // recycled cell keeps its previous text.
                ImageLoader.getInstance().displayImage(lsit.get(position).getString("logo"), viewhodler.image);
                try {

                    // A missing fname is swallowed here so that the price is still set; the name
                    // then keeps whatever text the cell had.
                    viewhodler.name.setText(lsit.get(position).getString("fname"));
                }catch (Exception e){

                }
                // The price string is shown after a ￥ prefix, so "12.50" becomes "￥12.50".
                viewhodler.price.setText("￥"+lsit.get(position).getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    class MyViewHodler{



        public MLImageView image;
        public TextView name;
        public TextView price;

    }
    /**
     * Counts down and shows the remaining time in tv_daojishi; onFinish leaves the text as the
     * last tick set it.
     */
    class  MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining millis into days, hours, minutes and seconds, but only minutes
            // and seconds are shown, without padding: 345,000 ms gives day 0, hour 0, min 5, s 45
            // and shows "5 : 45", while 65,000 ms shows "1 : 5".
            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
            long hour = (millisUntilFinished / (60 * 60 * 1000) - day * 24);
            long min = ((millisUntilFinished / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            tv_daojishi.setText(min + " : " + s);

        }
    }
}
