/*
 * Lets the user take over an order. It checks the entered name and phone, lets the user pick
 * Alipay, WeChat or card payment, and sends the payment request. For Alipay and card payment, the
 * takeover is posted only after the payment succeeds. The order id and price come from the
 * launching Intent and are also saved to the "weixin" preferences. A "weixin" broadcast whose
 * "sele" extra is "chenggong" calls MyApplication's exit. Card payment goes through the password
 * popup that TanChuMiMa builds, and a completed password triggers RequestZhiFu.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.WangJiMiMaActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView.OnFinishListener;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.dalnovio.yimaxingtianxia.zhifu.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接手订单界面
 */
public class JieShouDingDanActivity extends BaseActivity implements
		OnFinishListener {
	// 付款密码
	private PasswordInputView password_view;
	/**
	 * Popup holding the card-payment password field. It is built once in TanChuMiMa and then only
	 * shown or dismissed, so the same password_view is reused on every attempt.
	 */
	PopupWindow mcontactsBottompopup_zhifu;
	View contactBottomPopulayout_zhiuf;
	// 接手完成按钮
	private TextView wancheng;
	// 备注内容
	private EditText neirong;
	// 电话
	private EditText phone;
	// 姓名
	private EditText name;
	// 返回
	LinearLayout imgback;
	// 支付按钮
	Button zhifu_dindan;
	/**
	 * Payment section, which the finish button makes visible once the name and phone pass
	 * validation.
	 */
	LinearLayout ll_zhifufangshi;
	// 支付宝支付
	CheckBox zhifubaozhifu;
	// 微信支付
	CheckBox weixinzhifu;
	// 会员支付
	CheckBox huiyuanzhifu;
	// 保存 用户基本信息
	SharedPreferences read;
	// 性别
	RadioButton rb_male, rb_female;
	/**
	 * Editor for the "weixin" preferences file. It is used only in initView to store the order id
	 * and price.
	 */
	SharedPreferences.Editor editor;
	Intent intent;
	// 微信支付
	private IWXAPI api;
	// 广播对象
	DynamicReceiver dynamicReceiver;
	// 支付宝支付标记
	private static final int SDK_PAY_FLAG = 1;
	// 支付方式
	String ispay_fangshi = "Alipay";

	@Override
	public int getLayoutResID() {

		return R.layout.activity_jieshoudingdan;
	}

	@Override
	public void initView() {
		// Two preference files are in play: "weixin" is only written here, while "lonin" supplies
		// tel, name, userid and token for the form and for both requests.
		editor = getSharedPreferences("weixin", MODE_PRIVATE).edit();
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		wancheng = (TextView) findViewById(R.id.wancheng);
		neirong = (EditText) findViewById(R.id.neirong);
		phone = (EditText) findViewById(R.id.phone);
		name = (EditText) findViewById(R.id.name);
		zhifu_dindan = (Button) findViewById(R.id.zhifu_dindan);
		ll_zhifufangshi = (LinearLayout) findViewById(R.id.ll_zhifufangshi);
		zhifubaozhifu = (CheckBox) findViewById(R.id.zhifubaozhifu);
		weixinzhifu = (CheckBox) findViewById(R.id.weixinzhifu);
		huiyuanzhifu = (CheckBox) findViewById(R.id.huiyuanzhifu);
		imgback = (LinearLayout) findViewById(R.id.imgback);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		// Checking the Alipay box by default matches the initial ispay_fangshi of "Alipay", so the
		// visible choice and the type sent to the server agree before any click.
		zhifubaozhifu.setChecked(true);
		phone.setText(read.getString("tel", ""));
		name.setText(read.getString("name", ""));

		rb_male.setChecked(true);

		// Must run before any click can happen, because the pay button, RequestZhiFu and
		// setOnPasswordFinished all use the popup and password_view created there.
		TanChuMiMa();
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("weixin");
		dynamicReceiver = new DynamicReceiver();

		// Paired with unregisterReceiver in onDestroy; removing either side leaves the
		// registrations unbalanced.
		this.registerReceiver(dynamicReceiver, intentFilter);

		intent = getIntent();

		intent.getStringExtra("orderid");
		String price = intent.getStringExtra("price");
		// commit writes synchronously, so the values are on disk before initView returns.
		editor.putString("orderid", getIntent().getStringExtra("orderid"));
		editor.putString("price", price);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dynamicReceiver);
	}

	// 内部广播类，实现广播机制
	class DynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String srt_msr = intent.getStringExtra("sele");
			// Only the value "chenggong" has an effect, which is to call exit on the application
			// instance; any other value is ignored.
			if (srt_msr.equals("chenggong")) {
				MyApplication.getInstance().exit();

			}

		}
	}

	@Override
	public void initListener() {
		imgback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				
			}
		});
		wancheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: empty name, then empty phone, then Phone.isMobile on
				// the trimmed phone. The first failure shows a toast and returns, so the payment
				// section appears only when all three pass.
				if ("".equals(name.getText().toString().trim())) {
					Toast.makeText(JieShouDingDanActivity.this, "请输入您的姓名",
							Toast.LENGTH_LONG).show();
					return;
				}
				if ("".equals(phone.getText().toString().trim())) {
					Toast.makeText(JieShouDingDanActivity.this, "请输入您的手机",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!Phone.isMobile(phone.getText().toString().trim())) {
					Toast.makeText(JieShouDingDanActivity.this, "请填写正确的手机格式",
							Toast.LENGTH_LONG).show();
					return;
				}
				ll_zhifufangshi.setVisibility(View.VISIBLE);
			}
		});
		// 支付宝支付checkBox按钮
		zhifubaozhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three checkbox listeners act as one radio group: each click sets the type
				// string sent as "type" in RequestZhiFu and unchecks the other two boxes.
				ispay_fangshi = "Alipay";
				weixinzhifu.setChecked(false);
				huiyuanzhifu.setChecked(false);

			}
		});
		// 微信支付checkBox按钮
		weixinzhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ispay_fangshi = "Wechapay";
				zhifubaozhifu.setChecked(false);
				huiyuanzhifu.setChecked(false);
			}
		});
		// 会员支付checkBox按钮
		huiyuanzhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ispay_fangshi = "cardpay";
				zhifubaozhifu.setChecked(false);
				weixinzhifu.setChecked(false);
			}
		});
		// 支付按钮监听
		zhifu_dindan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断会员支付
				if (ispay_fangshi.equals("cardpay")) {
					// Card payment does not call the server here: it toggles the password popup,
					// and the request starts from setOnPasswordFinished. Alipay and WeChat go
					// straight to RequestZhiFu.
					if (mcontactsBottompopup_zhifu.isShowing()) {
						mcontactsBottompopup_zhifu.dismiss();
					} else {
						// 显示PopupWindow
						mcontactsBottompopup_zhifu.showAtLocation(
								findViewById(R.id.activity_main),
								Gravity.CENTER, 0, 0);
					}

				} else {
					RequestZhiFu();
				}
			}
		});
	}

	/**
	 * 请求网络进行接手订单完成
	 */
	public void RequestJieShouWanCheng() {
		// 创建一个http客户端的对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建一个请求参数对象
		RequestParams params = new RequestParams();

		// Posts the takeover details. sex is "1" when the male button is checked and "0"
		// otherwise, and the name, phone and remark are trimmed.
		params.put("orderid", getIntent().getStringExtra("orderid"));
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("zsname", name.getText().toString().trim());
		if (rb_male.isChecked()) {
			params.put("sex", "1");
		} else {
			params.put("sex", "0");
		}
		params.put("phone", phone.getText().toString().trim());
		params.put("remark", neirong.getText().toString().trim());
		client.post(Network.JIESHOUDINGDANWANCHENG_IP, params,
				new JsonHttpResponseHandler() {
					// 请求开始时调用
					public void onStart() {
						System.out.println("post request onFailure...");

						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {
						System.out.print(arg0.toString());
						try {
							int code = arg0.getInt("code");
							// Code 200 shows success, calls exit on the application instance and
							// finishes this screen. Any other code shows failure and still calls
							// exit.
							if (code == 200) {
								Toast.makeText(JieShouDingDanActivity.this,
										"接手成功", Toast.LENGTH_SHORT).show();
								MyApplication.getInstance().exit();
								finish();
							} else {
								Toast.makeText(JieShouDingDanActivity.this,
										"接手失败", Toast.LENGTH_SHORT).show();
								MyApplication.getInstance().exit();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(arg0);
					}

					// 请求失败时调用
					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");

						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/**
	 * 请求网络进行相应的支付接口
	 */
	public void RequestZhiFu() {
		// 创建一个http客户端的对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建一个请求参数对象
		RequestParams params = new RequestParams();
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));

		params.put("orderid", getIntent().getStringExtra("orderid"));
		// The type string tells the server which payment channel to prepare. The response handler
		// below branches on the same field.
		params.put("type", ispay_fangshi);
		params.put("status", "0");
		// MD5.getpass is applied twice, so the server receives the hash of the hash of the typed
		// password.
		params.put("pass", MD5.getpass(MD5.getpass(password_view
				.getOriginText())));
		client.post(Network.ZHUANGRANGZHIFU_IP, params,
				new JsonHttpResponseHandler() {
					// 请求开始时调用
					public void onStart() {
						System.out.println("post request onStart...");

						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {
						System.out.print(arg0.toString());
						try {

							int code = arg0.getInt("code");
							String message = arg0.getString("message");
							if (code == 200) {
								// The branch reads ispay_fangshi when the response arrives, not
								// when the request was sent.
								if (ispay_fangshi.equals("Alipay")) {
									final String value = arg0.getJSONObject("data")
											.getString("value");
									// payV2 blocks while the Alipay flow runs, so it runs on its
									// own thread. Its result map is posted to mHandler under
									// SDK_PAY_FLAG, and the toast and takeover request happen on
									// the main thread.
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											PayTask alipay = new PayTask(
													JieShouDingDanActivity.this);
											Map<String, String> result = alipay
													.payV2(value, true);
											Log.i("msp", result.toString());

											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};

									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else if (ispay_fangshi.equals("Wechapay")) {
									try {
										JSONObject jsonObject = arg0
												.getJSONObject("data");
										// The API object is created and registered with the appid
										// returned by the server. The PayReq fields are copied
										// from the response data, with packageValue fixed to
										// "Sign=WXPay" as the WeChat app-payment request expects.
										// This branch only hands the request to WeChat and does
										// not post the takeover itself.
										api = WXAPIFactory
												.createWXAPI(
														JieShouDingDanActivity.this,
														jsonObject
																.getString("appid"));

										api.registerApp(jsonObject
												.getString("appid"));
										PayReq req = new PayReq();
										req.appId = jsonObject
												.getString("appid");
										req.partnerId = jsonObject
												.getString("partnerid");
										req.prepayId = jsonObject
												.getString("prepayid");
										req.nonceStr = jsonObject
												.getString("noncestr");
										req.packageValue = "Sign=WXPay";
										req.timeStamp = jsonObject
												.getString("timestamp");
										req.sign = jsonObject.getString("sign");
										api.sendReq(req);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (ispay_fangshi.equals("cardpay")) {
									// For card payment, success means the password was accepted
									// and paid. The popup closes, this activity is registered with
									// the application instance, and the takeover is posted at
									// once.
									Toast.makeText(
											JieShouDingDanActivity.this,
											message, Toast.LENGTH_LONG).show();
									mcontactsBottompopup_zhifu.dismiss();
									MyApplication.getInstance().addActivity(
											JieShouDingDanActivity.this);
									RequestJieShouWanCheng();

								}
							} else {
								Toast.makeText(JieShouDingDanActivity.this,
										message, Toast.LENGTH_LONG).show();
								// A non-200 code clears the password field, so the next attempt
								// starts from an empty entry.
								password_view.setText("");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(arg0);
					}

					// 请求失败时调用
					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");

						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/**
	 * 弹出密码框
	 */
	public void TanChuMiMa() {
		contactBottomPopulayout_zhiuf = View.inflate(this,
				R.layout.activity_tanchuangshi, null);
		// The popup uses the inflated layout as its content. The width, height and focusable
		// settings below let the password field take keyboard input while it is shown.
		mcontactsBottompopup_zhifu = new PopupWindow(
				contactBottomPopulayout_zhiuf);
		mcontactsBottompopup_zhifu.setContentView(contactBottomPopulayout_zhiuf);
		// The button looked up by but_quxiao dismisses the popup and clears the typed password, so
		// a later opening starts empty.
		Button but_queren = (Button) contactBottomPopulayout_zhiuf
				.findViewById(R.id.but_quxiao);
		password_view = (PasswordInputView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.password_view);
		TextView tv_wnagjimima = (TextView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.tv_wnagjimima);
		// 设置SelectPicPopupWindow弹出窗体的宽
		mcontactsBottompopup_zhifu.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		mcontactsBottompopup_zhifu.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		mcontactsBottompopup_zhifu.setFocusable(true);
		// Registers this activity as the finish listener, which routes a completed entry to
		// setOnPasswordFinished.
		password_view.setOnFinishListener(this);
		// 弹出框取消按钮监听
		but_queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭PopupWindow并清空已输入的密码
				mcontactsBottompopup_zhifu.dismiss();
				password_view.setText("");
			}
		});
		// 弹出框忘记密码监听
		tv_wnagjimima.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JieShouDingDanActivity.this,
						WangJiMiMaActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * can show toasts and start requests.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// resultStatus is compared as a string, and a null status also falls to the
				// failure branch, because TextUtils.equals treats null safely.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(JieShouDingDanActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Same ending as the card path: register this activity with the application
					// instance, then post the takeover.
					MyApplication.getInstance().addActivity(
							JieShouDingDanActivity.this);
					RequestJieShouWanCheng();

				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(JieShouDingDanActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			default:
				break;
			}
		};
	};

	@Override
	public void setOnPasswordFinished() {
		// The request fires only when the typed length equals the field's maximum. For example,
		// with a maximum of 6, the sixth digit sends it and shorter entries send nothing.
		if (password_view.getOriginText().length() == password_view
				.getMaxPasswordLength()) {
			// 调用验证付款密码的接口
			RequestZhiFu();
		}

	}
}
