/*
 * Shows one reservation order and lets the user cancel it or go on to order food for it. initView
 * reads the order id and a status string from the launching Intent and sets which bottom controls
 * are visible. It then posts the order id, the saved userid and token, and the Intent's cid to a
 * details endpoint, and fills the text views from the response's data object. A popup built once
 * in initDengLu confirms cancellation before RequestQuXiao posts it. The zid and orderid fields
 * filled by the details response are what the cancel request and the but_zaixian button later use.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class YuDingXiangQingActivty extends BaseActivity
{
	private LinearLayout ll_back,ll_dibu,ll_shanchudingdan;
	private TextView quxiaoyuyue,dianwocuidan,tv_name,tv_kehu_name,tv_time,tv_phone,tv_order,tv_order_chewei,but_zaixian,tv_zhuoid,tv_maosu,tv_dingdanhao;
	private ProgressAlertDialog mProgress;
	/**
	 * Login preferences; both requests read userid and token from here.
	 */
	SharedPreferences read;
	/**
	 * Writes into the "zid" preferences file; committed only after a details response with code
	 * 200.
	 */
	SharedPreferences.Editor editor;
	View contactBottomPopulayout_denglu;
	PopupWindow mcontactsBottompopup_denglu;
	/**
	 * shifouxianshi is the status string from the Intent; zid stays null until the details
	 * response sets it; orderid starts as the Intent's value.
	 */
	String shifouxianshi,zid,orderid;
	@Override
	public int getLayoutResID()
	{
		return R.layout.activity_yudingxiangqing;
	}
	@Override
	public void initView()
	{
		editor = getSharedPreferences("zid", Context.MODE_PRIVATE).edit();
		read = getSharedPreferences("lonin", MODE_PRIVATE);

		Intent intent=getIntent();
		orderid = intent.getStringExtra("orderid");
		shifouxianshi = intent.getStringExtra("shifouxianshi");

		but_zaixian = (TextView) findViewById(R.id.but_zaixian);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		quxiaoyuyue = (TextView) findViewById(R.id.quxiaoyuyue);
		dianwocuidan = (TextView) findViewById(R.id.dianwocuidan);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_kehu_name = (TextView) findViewById(R.id.tv_kehu_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_zhuoid = (TextView) findViewById(R.id.tv_zhuoid);
		tv_order_chewei = (TextView) findViewById(R.id.tv_order_chewei);
		ll_dibu = (LinearLayout) findViewById(R.id.ll_dibu);
		tv_maosu = (TextView) findViewById(R.id.tv_maosu);

		tv_dingdanhao = (TextView) findViewById(R.id.tv_dingdanhao);
		ll_shanchudingdan = (LinearLayout) findViewById(R.id.ll_shanchudingdan);
		//判断是否显示底部 3.已取消 则隐藏底部
		if(shifouxianshi.equals("3")){
			ll_dibu.setVisibility(View.GONE);
			but_zaixian.setVisibility(View.GONE);
			tv_maosu.setVisibility(View.GONE);

			ll_shanchudingdan.setVisibility(View.VISIBLE);
		}
		else{
			ll_dibu.setVisibility(View.VISIBLE);
			but_zaixian.setVisibility(View.VISIBLE);
			tv_maosu.setVisibility(View.VISIBLE);

			ll_shanchudingdan.setVisibility(View.GONE);
		}

		
		// Must be created before RequestXiangQing, whose onStart shows this dialog.
		mProgress = new ProgressAlertDialog(this);
		RequestXiangQing(orderid);
		// Builds the confirmation popup that the quxiaoyuyue listener dereferences.
		initDengLu();
	}
	@Override
	public void initData()
	{

	}
	@Override
	public void initListener()
	{
		ll_shanchudingdan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The delete row only shows a toast; no request is sent.
				Toast.makeText(YuDingXiangQingActivty.this, "我点击了", Toast.LENGTH_SHORT).show();
			}
		});

		but_zaixian.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(YuDingXiangQingActivty.this, CaiDan1Activity.class);
				// 传过去餐厅id
				i.putExtra("crid", getIntent().getStringExtra("cid"));
				i.putExtra("istan", "不弹");
				//订单号
				i.putExtra("orderid",orderid);
				i.putExtra("shifouxiadan", "yes");
				// Null if the details request has not succeeded yet.
				i.putExtra("zid", zid);
				i.putExtra("act", 2);
				startActivity(i);
				// Closes this screen so back from the menu does not return to it.
				finish();
			}
		});
		ll_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
				// Called after finish to replace the default exit animation with a slide.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);// 设置跳转动画
			}
		});

		quxiaoyuyue.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The same button toggles the popup, dimming the window to 0.5 when it opens and
				// restoring 1.0 when it closes.
				if (mcontactsBottompopup_denglu.isShowing())
				{
					mcontactsBottompopup_denglu.dismiss();
					backgroundAlpaha(YuDingXiangQingActivty.this, 1.0f);
				}
				else
				{
					backgroundAlpaha(YuDingXiangQingActivty.this, 0.5f);
					mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
				}

			}
		});

		dianwocuidan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Urging the order is local only: a toast, no network call.
				Toast.makeText(YuDingXiangQingActivty.this, "催单成功，请稍后", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Loads the order details. Missing userid or token falls back to an empty string rather than
	 * skipping the request.
	 */
	public void RequestXiangQing(String requestOrderid)

	{
		String url = Network.YUDINGCAIDAN_XIANGQING_IP;
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("cid", getIntent().getStringExtra("cid"));
		params.put("orderid", requestOrderid);
		client.post(url, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject arg0)
			{
				System.out.print(arg0.toString());
				try
				{
					// A code other than 200 leaves every view unchanged and shows no message.
					int code = arg0.getInt("code");
					if (code == 200)
					{
						JSONObject data = arg0.getJSONObject("data");
						// All fields are read before any view is set, so one missing key throws
						// JSONException and no view is updated.
						zid = data.getString("zid");
						String pname = data.getString("pname");
						String comadd = data.getString("comadd");
						String zsname = data.getString("zsname");
						String starttime = data.getString("starttime");
						String phone = data.getString("phone");
						String nums = data.getString("nums");
						String zname=data.getString("zname");
						String isyucar = data.getString("isyucar");
						// The server's order id replaces the Intent's, so cancellation and
						// but_zaixian use the response value.
						orderid = data.getString("orderid");
						tv_dingdanhao.setText("订单号："+orderid);
						tv_name.setText(pname + "(" + comadd + ")");
						tv_kehu_name.setText("顾客信息：" + zsname +" "+ nums + "人");
						tv_time.setText("预约时间：" + starttime);
						tv_phone.setText("预约手机号：" + phone);
						tv_zhuoid.setText("预订桌位："+zname);
						// Only the exact string "1" shows that a parking space is booked; any
						// other value shows none.
						if(isyucar.equals("1"))
						{
							tv_order_chewei.setText("预订车位：  有");

						}
						else
						{
							tv_order_chewei.setText("预订车位：  无");

						}
						
						editor.putString("zid",zid);
						// commit writes synchronously on the main thread and makes zid available
						// to other screens through the "zid" file.
						editor.commit();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				System.out.println("post request onFailure...");
				super.onFailure(arg0);
			}

			@Override
			public void onFinish()
			{
				// onFinish runs after both success and failure, so the dialog is dismissed either
				// way.
				mProgress.dismiss();
				System.out.println("post request onFinish...");
				super.onFinish();
			}

		});
	}

	/**
	 * The parameter shadows the orderid field; callers pass the field's current value.
	 */
	public void RequestQuXiao(String orderid)

	{
		String url = Network.QUXIAOYUYUE_IP;
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("cid", getIntent().getStringExtra("cid"));
		params.put("orderid",orderid);
		client.post(url, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject arg0)
			{
				System.out.print(arg0.toString());
				try
				{
					int code = arg0.getInt("code");
					if (code == 200)
					{
						
						// data must read as the int 1, e.g. data 0 shows the failure toast
						// instead.
						if (arg0.getInt("data") == 1)
						{
							// finish only schedules closing, so the toast and broadcast below
							// still run.
							finish();
							Toast.makeText(YuDingXiangQingActivty.this, "订单取消成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Broadcasts "SHUAXIN" with sele "页面" so registered receivers can
							// refresh.
							intent.setAction("SHUAXIN");
							intent.putExtra("sele", "页面");
							sendBroadcast(intent);
						}
						else
						{
							Toast.makeText(YuDingXiangQingActivty.this, "订单取消失败", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// optInt yields 0 for a missing code, so both a missing and a non-200 code toast
				// failure here; a 200 whose data is not an int reaches no toast.
				if (arg0.optInt("code") != 200)
					Toast.makeText(YuDingXiangQingActivty.this, "订单取消失败", Toast.LENGTH_SHORT).show();

				super.onSuccess(arg0);
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				System.out.println("post request onFailure...");
				// Network or HTTP failure also reports that cancellation failed.
				Toast.makeText(YuDingXiangQingActivty.this, "订单取消失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0);
			}

			@Override
			public void onFinish()
			{
			
				// No progress dialog is used for cancellation, so nothing needs dismissing.
				System.out.println("post request onFinish...");
				super.onFinish();
			}

		});
	}

	private void initDengLu()
	{
		// The popup is inflated once and reused each time quxiaoyuyue toggles it.
		contactBottomPopulayout_denglu = View.inflate(this, R.layout.popuwindow_tuichu, null);
		mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);

		mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
		mcontactsBottompopup_denglu.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup_denglu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		mcontactsBottompopup_denglu.setFocusable(true);
		// Restores full opacity however the popup closes, including dismissals not made by the two
		// buttons.
		mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				backgroundAlpaha(YuDingXiangQingActivty.this, 1.0f);
			}
		});
		TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
		TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
		TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
		// The shared popup layout is relabelled for the cancel question, with the yes and no
		// buttons below.
		denglu.setText("是否取消预约");
		queding.setText("是");
		quxiao.setText("否");

		queding.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The request is asynchronous; the popup closes at once, before any result
				// arrives.
				RequestQuXiao(orderid);
				mcontactsBottompopup_denglu.dismiss();
				// Repeats what the dismiss listener already does; the extra call has no further
				// effect.
				backgroundAlpaha(YuDingXiangQingActivty.this, 1.0f);
			}
		});
		quxiao.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(YuDingXiangQingActivty.this, 1.0f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha)
	{
		// Takes the window's current attributes, changes alpha, and writes them back, because
		// editing lp alone does not update the window. FLAG_DIM_BEHIND is added on every call,
		// including when restoring to 1.0.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

}
