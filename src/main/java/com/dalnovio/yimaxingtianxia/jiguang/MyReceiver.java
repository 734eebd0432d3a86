/*
 * Handles push broadcasts from the JPush SDK: each call saves the device registration ID, then
 * reads the JSON extras and acts on their jumpType. A received notification is relayed as a local
 * broadcast that refreshes the cart, order or payment screen. An opened notification starts the
 * message screen or the parking reservation screen. Unknown jumpType values do nothing, and a JSON
 * error is printed and the broadcast dropped.
 */
package com.dalnovio.yimaxingtianxia.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalnovio.yimaxingtianxia.my.jianyi.MessageActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.TingCheWeiYuDingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    public Context context;
    SharedPreferences.Editor editor;
    int i = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        Bundle bundle = intent.getExtras();
        // Saved on every broadcast to the "jiguang" preferences under "id"; commit writes
        // synchronously on the receiver's thread.
        this.editor = this.context.getSharedPreferences("jiguang", Context.MODE_PRIVATE).edit();
        String id=JPushInterface.getRegistrationID(context);
        this.editor.putString("id",id);
        this.editor.commit();

        // A JSON string; both branches below need a "jumpType" key, or the JSONException skips
        // them.
        String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            try {
                JSONObject jsonObject = new JSONObject(extras);
                String jumpType = jsonObject.getString("jumpType");
                if (jumpType.equals("RefreshCart")){//刷新推送
                    /*
                     * 发送消息给购物车
                     */
                    Intent intent2 = new Intent();
                    // Each action string must match the one its listening screen registers for;
                    // "sele" carries a tag string.
                    intent2.setAction("shuaxin");// action与接收器相同
                    intent2.putExtra("sele", "页面");// 携带的参数
                    context.sendBroadcast(intent2);

                }else if (jumpType.equals("RefreshCartFood")){
                    /*
                     * 发送消息给下单页面刷新
                     */
                    Intent intent2 = new Intent();
                    intent2.setAction("xiadanshuaxin");// action与接收器相同
                    intent2.putExtra("sele", "xiadan");// 携带的参数
                    context.sendBroadcast(intent2);

                }else if (jumpType.equals("RefreshPay")){
                    /*
                     * 发送消息给付款页面刷新
                     */
                    Intent intent2 = new Intent();
                    intent2.setAction("fukuanshuaxin");// action与接收器相同
                    intent2.putExtra("sele", "fukuan");// 携带的参数
                    context.sendBroadcast(intent2);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This callback is only logged.
        if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            //打开自定义的Activity
            Intent i;
            try {
                JSONObject jsonObject = new JSONObject(extras);
                String jumpType = jsonObject.getString("jumpType");
                if (jumpType.equals("ReserveSuccess")){//预订成功
                    i = new Intent(context,MessageActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                    // context; EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps list.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(i);

                }else if (jumpType.equals("ReserveCar")){//车位预订
                    i = new Intent(context, TingCheWeiYuDingActivity.class);
                    // Needs "jumpId" and "shopId" in the extras; if either is missing, the
                    // JSONException stops the launch.
                    i.putExtra("orderid", jsonObject.getString("jumpId"));
                    i.putExtra("cid", jsonObject.getString("shopId"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(i);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
