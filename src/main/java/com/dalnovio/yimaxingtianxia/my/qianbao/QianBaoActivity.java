/*
 * Shows the user's wallet balance. It posts the stored token and userid to the member endpoint and
 * writes the returned price, with a yuan suffix, into zong_num. initView reads preferences, binds
 * views, builds the bottom popup, starts the request and registers DynamicReceiver; a later
 * "shuaxinshuju" broadcast whose "sele" extra is "刷新" repeats the request. Opening the popup dims
 * the window to half alpha, and each popup action restores it to 1. onDestroy dismisses the popup
 * and unregisters the receiver that initView registered.
 */
package com.dalnovio.yimaxingtianxia.my.qianbao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ChongZhiActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ZhiFuGuanLiActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包页面
 */
public class QianBaoActivity extends BaseActivity {
	private TextView tv_chongzhi;
	/**
	 * Preferences file "lonin"; the token and userid are read from it on every balance request.
	 */
	SharedPreferences read;
	private LinearLayout ic_back;
	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	DynamicReceiver dynamicReceiver;
	private TextView zong_num;//总价格
	/**
	 * Created once by PopwinDaoHang; the icon click and onDestroy both assume it already exists.
	 */
	PopupWindow popPortrait1;
	private ImageView chongzhi;//充值列表
	private ProgressAlertDialog mProgress;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_qianbao;
	}

	@Override
	public void initView() {
		// Must be assigned before RequestHuiuan runs, because the request reads its parameters
		// from it.
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
		tv_chongzhi= (TextView) findViewById(R.id.tv_chongzhi);
		zong_num= (TextView) findViewById(R.id.zong_num);
		ic_back= (LinearLayout) findViewById(R.id.ic_back);
		chongzhi= (ImageView) findViewById(R.id.chongzhi);
		// Created before the request starts, because the handler's onStart shows it.
		mProgress=new ProgressAlertDialog(this);
		PopwinDaoHang();
		RequestHuiuan();
		// The action string only selects the broadcast; DynamicReceiver checks the "sele" extra
		// before reloading.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("shuaxinshuju");
		dynamicReceiver = new DynamicReceiver();
		registerReceiver(dynamicReceiver,intentFilter);
	}

	@Override
	public void initListener() {
		tv_chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(QianBaoActivity.this,ChongZhiActivity.class);
				startActivity(intent);
			}
		});
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPortrait1.showAtLocation(findViewById(R.id.ll),
						Gravity.BOTTOM, 0, 0);
				// Dims the activity window to half alpha; each of the popup's three handlers sets
				// it back to 1.
				backgroundAlpaha(QianBaoActivity.this,0.5f);
			}
		});
	}

	@Override
	public void initData() {

	}
	/*
 *会员中心接口
 */
	public void RequestHuiuan() {
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams requestParams=new RequestParams();
		// If the user never logged in, empty strings are sent rather than leaving the parameters
		// out.
		requestParams.put("token",read.getString("token",""));
		requestParams.put("userid",read.getString("userid",""));
		asyncHttpClient.post(Network.HUIYUAN_IP, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shown in onStart and dismissed in onFinish, so the dialog covers the request
				// whether it succeeds or fails.
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				System.out.print(arg0.toString());
				try {
					// Only code 200 updates the balance; any other code leaves the previous text.
					// For example, data.price "12.50" is shown as "12.50元", while a missing key
					// throws JSONException, which is printed and ignored.
					if (arg0.getInt("code") == 200) {
						JSONObject jsonObject = arg0.getJSONObject("data");
						String price=jsonObject.getString("price");
						zong_num.setText(price+"元");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFailure(Throwable arg0) {
				System.out.println("post request onFailure...");
				super.onFailure(arg0);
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
	 * 弹出对话框
	 */
	public void PopwinDaoHang(){
		final View view = LayoutInflater.from(this).inflate(R.layout.pop_chongzhi, null);
		// Full screen width and content height; FILL_PARENT is the same value as MATCH_PARENT.
		popPortrait1 = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
		popPortrait1.setAnimationStyle(R.anim.slide_left_in);
		// This local shadows the chongzhi field; it is the popup's own row, and its click only
		// closes the popup.
		TextView chongzhi= (TextView) view.findViewById(R.id.chongzhi);
		TextView zhifuguanli= (TextView) view.findViewById(R.id.zhifuguanli);
		// rl is the popup's outer layout, so tapping it closes the popup and undims the window.
		RelativeLayout rl= (RelativeLayout) view.findViewById(R.id.rl);
		chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPortrait1.dismiss();
				backgroundAlpaha(QianBaoActivity.this, 1f);
			}
		});
		zhifuguanli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(QianBaoActivity.this,ZhiFuGuanLiActivity.class);
				startActivity(intent);
				popPortrait1.dismiss();
				backgroundAlpaha(QianBaoActivity.this, 1f);
			}
		});
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPortrait1.dismiss();
				backgroundAlpaha(QianBaoActivity.this, 1f);
			}
		});
	}
	/**
	 * Alpha applies to the whole window: 0.5f makes it half transparent and 1f makes it opaque
	 * again. FLAG_DIM_BEHIND is added on every call and never cleared.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	/**
	 * 广播接收者监听刷新
	 */
	class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the extra value "刷新" triggers a reload; any other value is ignored.
			if (intent.getStringExtra("sele").equals("刷新")){
				RequestHuiuan();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so it does not outlive the activity's window.
		popPortrait1.dismiss();
		unregisterReceiver(dynamicReceiver);
	}

}
