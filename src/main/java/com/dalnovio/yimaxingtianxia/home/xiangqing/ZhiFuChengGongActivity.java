/*
 * Shows the result screen after an order payment. An int extra picks a failure or a success
 * layout, and a POST to the order-result endpoint fills in store, customer, booking time, phone,
 * parking and total price, plus a list of ordered items. initView binds the views, reads the extra
 * and starts the request. initData sets up the mode and attaches the adapter, which the response
 * callback notifies after adding rows to the shared list. The back key, both return controls and
 * the transfer button call finish and then MyApplication's exit; the failure-mode retry button
 * only calls finish.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuChengGongActivity extends BaseActivity {

    /**
     * Mode flag: 1 selects the failure layout and any other value the success layout. The initial
     * 2 is overwritten in initView by the "i" extra.
     */
    int i=2;
    private ImageView iv;//状态图标
    private TextView wenzi;//成功文字
    private TextView tv_nname;//状态名字
    /**
     * Item rows from the response's "list" array. The request callback appends to it and MyAdpater
     * reads it; it is never cleared, so a second response would add its rows after the first.
     */
    ArrayList<JSONObject> list=new ArrayList<>();
    private TextView yuyue_time;
    private TextView yuyue_phone;
    private TextView zongjia_price;
    private MyListView listivew;
    private TextView guke_name;
    private MyAdpater adpater;
    private Button fanhui;
    private Button zhuanrang;
    private TextView yuyue_car;
    private TextView name;
    Intent intent;
    /**
     * Preferences file "lonin", the source of the userid and token sent with the request.
     */
    SharedPreferences read;
    private ProgressAlertDialog mProgress;
    private LinearLayout ll;
    private LinearLayout ll_back;
    private LinearLayout ll_xianshi;
    private TextView zhifuwancheng;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_zhifuchenggong;
    }

    @Override
    public void initView() {
        read =this.getSharedPreferences("lonin", Context.MODE_PRIVATE);
        tv_nname = (TextView) findViewById(R.id.tv_nname);
        wenzi = (TextView) findViewById(R.id.wenzi);
        iv = (ImageView) findViewById(R.id.iv);
        ll_xianshi = (LinearLayout) findViewById(R.id.ll_xianshi);//正常显示
        ll = (LinearLayout) findViewById(R.id.ll);
        fanhui = (Button) findViewById(R.id.fanhui);
        zhifuwancheng = (TextView) findViewById(R.id.zhifuwancheng);
        zhuanrang = (Button) findViewById(R.id.zhuanrang);
        listivew = (MyListView) findViewById(R.id.listivew);
        name = (TextView) findViewById(R.id.name);//商家名字
        guke_name = (TextView) findViewById(R.id.guke_name);//顾客信息
        yuyue_time = (TextView) findViewById(R.id.yuyue_time);//预约时间
        yuyue_phone = (TextView) findViewById(R.id.yuyue_phone);//预约手机号
        yuyue_car = (TextView) findViewById(R.id.yuyue_car);//是否预约车位
        zongjia_price = (TextView) findViewById(R.id.zongjia_price);//价格
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        mProgress = new ProgressAlertDialog(this);

        //接收i
        intent=getIntent();
        // A missing extra yields 0, which initData treats as success.
        i=intent.getIntExtra("i",0);
        // The request starts here, before the adapter is created in initData. Because onSuccess
        // calls notifyDataSetChanged on adpater, it relies on initData having run by the time the
        // response arrives.
        RequestSuccess();
    }


    @Override
    public void initListener() {
        // The return button, the finish text and the back row all do the same two steps as the
        // back key: finish this screen, then call MyApplication's exit.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MyApplication.getInstance().exit();
            }
        });
        zhifuwancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MyApplication.getInstance().exit();
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MyApplication.getInstance().exit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        MyApplication.getInstance().exit();
    }

    @Override
    public void initData() {

        // Failure mode hides the order details block and turns the action button into a retry. The
        // retry only finishes this screen, returning to whatever started it without calling exit.
        if (i==1){
            ll_xianshi.setVisibility(View.GONE);
            iv.setBackgroundResource(R.drawable.shibai);
            wenzi.setText("请检查核对余额或确认操作无误后重新尝试");
            tv_nname.setText("支付失败");
            zhuanrang.setText("重新支付");
            zhuanrang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            ll_xianshi.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(R.drawable.chenggong);
            wenzi.setText("为了保证排队秩序，请尽量按时到店");
            tv_nname.setText("支付成功");
            zhuanrang.setText("订单转让");
            // In success mode the button opens the transfer screen, forwarding the "orderid" extra
            // under the key "order_id", and then calls exit.
            zhuanrang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ZhiFuChengGongActivity.this,ZhuanRangXiangQingActivity.class);
                    intent.putExtra("order_id",getIntent().getStringExtra("orderid"));
                    startActivity(intent);
                    MyApplication.getInstance().exit();
                }
            });
        }



        // The list may still be empty here, so getCount returns 0 until the callback fills it and
        // notifies.
        adpater = new MyAdpater();
        listivew.setAdapter(adpater);

    }

    /**
     * 已付成功，请求数据
     */
    public void RequestSuccess() {
        // userid and token come from the preferences with "" as fallback; orderid and price are
        // passed through from the launching intent's string extras.
        HttpParams params = new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        params.put("orderid",getIntent().getStringExtra("orderid"));
        params.put("price",getIntent().getStringExtra("price"));
        OkGo.post(Network.ZHIFUCHENGGONG_IP)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shown before the request goes out; the success and error callbacks below
                        // both dismiss it.
                        mProgress.show("加载中...");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("s",s);
                        try {
                            JSONObject obj = new JSONObject(s);
                            int code = obj.getInt("code");
                            // Only code 200 fills the views; any other code leaves them as laid
                            // out and just dismisses the dialog. A missing key throws
                            // JSONException, which stops filling partway and also dismisses.
                            if (code == 200) {
                                JSONObject obj_data = obj.getJSONObject("data");
                                JSONObject obj_orderinfo = obj_data.getJSONObject("orderinfo");
                                String phone = obj_orderinfo.getString("phone");
                                String pname = obj_orderinfo.getString("pname");
                                String comadd = obj_orderinfo.getString("comadd");
                                String zsname = obj_orderinfo.getString("zsname");
                                String starttime = obj_orderinfo.getString("starttime");
                                String nums = obj_orderinfo.getString("nums");
                                String isyucar = obj_orderinfo.getString("isyucar");
                                double price = obj_data.getDouble("price");
                                JSONArray array = obj_data.getJSONArray("list");
                                obj_data.getString("isyu");
                                // "0" means no parking reserved; every other value, including an
                                // empty string, reads as reserved.
                                if (isyucar.equals("0")){
                                    yuyue_car.setText("车位预订：否");
                                }else {
                                    yuyue_car.setText("车位预订：有");
                                }
                                name.setText(pname+"("+comadd+")");
                                guke_name.setText("顾客信息："+zsname+" "+nums+"人");
                                yuyue_time.setText("预约时间："+starttime);
                                yuyue_phone.setText("预约手机号："+phone);
                                // "#0.00" always gives two decimals and keeps the leading zero,
                                // e.g. 12.5 becomes "12.50" and 0.5 becomes "0.50".
                                DecimalFormat df = new DecimalFormat("#0.00");
                                zongjia_price.setText("￥"+df.format(price));
                                // This loop's i shadows the mode field i, which stays untouched.
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(array.getJSONObject(i));
                                }
                                // Rows are added to the shared list first, then the adapter is
                                // told to redraw from it.
                                adpater.notifyDataSetChanged();
                            }
                            mProgress.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgress.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On a network or HTTP failure the dialog is dismissed, the views keep
                        // their layout defaults and the list stays empty.
                        super.onError(call, response, e);
                        mProgress.dismiss();
                    }
                });
    }


     /**
      * Adapter for the ordered items; each row reads its JSON fields straight from list at the
      * given position.
      */
     class MyAdpater extends BaseAdapter
     {

         @Override
         public int getCount() {
             return list.size();
         }

         @Override
         public Object getItem(int i) {
             return null;
         }

         @Override
         public long getItemId(int i) {
             return 0;
         }

         @Override
         public View getView(int i, View view, ViewGroup viewGroup) {
             MyViewHodler viewhodler;
             // On first use a row is inflated and its child views are cached in a MyViewHodler
             // tag. Recycled rows reuse that holder, so every field below is set again on each
             // call.
             if (view == null) {
                 viewhodler = new MyViewHodler();
                 view = View.inflate(ZhiFuChengGongActivity.this, R.layout.list_item_gouwuche, null);
                 viewhodler.image = (MLImageView) view.findViewById(R.id.image);
                 viewhodler.name = (TextView) view.findViewById(R.id.name);
                 viewhodler.num = (TextView) view.findViewById(R.id.num);
                 viewhodler.price = (TextView) view.findViewById(R.id.price);
                 viewhodler.tv_beizhu = (TextView) view.findViewById(R.id.tv_beizhu);
                 view.setTag(viewhodler);
             } else {
                 viewhodler = (MyViewHodler) view.getTag();
             }


             try {
             // A JSON null logo comes back from getString as the text "null". In that case any
             // pending load for this recycled image view is cancelled so it cannot overwrite the
             // placeholder background.
             if (list.get(i).getString("logo").equals("null")){
                 ImageLoader.getInstance().cancelDisplayTask(viewhodler.image);
                 viewhodler.image.setImageDrawable(null);
                 viewhodler.image.setBackgroundResource(R.drawable.beijing);
             }else {
                 ImageLoader.getInstance().displayImage(list.get(i).getString("logo"), viewhodler.image);
             }
                 viewhodler.name.setText(list.get(i).getString("fname"));
                 // The quantity is shown with a multiplication sign, e.g. num "2" becomes "×2".
                 viewhodler.num.setText("×"+list.get(i).getString("num"));
                 DecimalFormat df = new DecimalFormat("#0.00");
                 // Uses the same two-decimal format as the total, e.g. 3 becomes "￥3.00".
                 viewhodler.price.setText("￥"+df.format(list.get(i).getDouble("price")));
                 // attr "0" means no remark and hides the line; otherwise the remark shows in
                 // parentheses, e.g. "少冰" becomes "(少冰)". Visibility is set both ways because the
                 // view may be recycled.
                 if (list.get(i).getString("attr").equals("0")){
                     viewhodler.tv_beizhu.setVisibility(View.GONE);
                 }else {
                     viewhodler.tv_beizhu.setVisibility(View.VISIBLE);
                     viewhodler.tv_beizhu.setText("("+list.get(i).getString("attr")+")");
                 }
             } catch (JSONException e) {
                 // A missing field stops filling this row, so the remaining views keep values from
                 // the row's previous use.
                 e.printStackTrace();
             }

             return view;
         }

     }

    /**
     * Holds one row's child views so findViewById runs only when a row is first inflated.
     */
    class MyViewHodler {

        public MLImageView image;//商品图片
        public TextView name;//商品名字
        public TextView num;//商品数量
        public TextView price;//商品价格
        public TextView tv_beizhu;//商品备注

    }
}
