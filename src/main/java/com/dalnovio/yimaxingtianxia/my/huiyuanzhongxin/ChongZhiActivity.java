/*
 * Shows a grid of recharge options loaded from the server, lets the user pick one option and a
 * payment channel, and starts an Alipay or WeChat payment for that option. initView loads the
 * options with RequestChongZhi, which also stores ispass, and initData binds the grid so that a
 * tap stores the chosen option's id in chongzhiid. While ispass is "0", the second confirm button
 * opens a popup where a payment password is entered twice and sent by RequestMiMa; otherwise it
 * calls RequestZhiFu. A successful payment, reported through mHandler or through a "weixin"
 * broadcast, sends a "shuaxinshuju" broadcast and closes the screen.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.dalnovio.yimaxingtianxia.zhifu.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiActivity extends BaseActivity implements
		PasswordInputView.OnFinishListener {

	/**
	 * Built in initData over the shared list; its selectIndex marks the tapped cell.
	 */
	private MyAdpater adpater;
	LinearLayout ic_back;
	private MyGridView gridview;
	private TextView zong_price;
	private ProgressAlertDialog mProgress;
	private TextView tv_huodong;
	private TextView queren, queren1;
	private CheckBox zhifubaozhifu;
	private CheckBox weixinzhifu;
	private IWXAPI api;
	/**
	 * Registered in initView for the "weixin" action and unregistered in onDestroy.
	 */
	DynamicReceiver dynamicReceiver;
	/**
	 * Preferences file "lonin"; it supplies token and userid to all three server requests.
	 */
	SharedPreferences read;
	private LinearLayout ll_dibu;
	RelativeLayout rl_weixin, rl_zhifubao, rl_buju;
	/**
	 * Stays false until a grid cell is tapped; the first confirm button checks it.
	 */
	boolean isClick = false;
	/**
	 * Sent as "type" to the payment request. The default "Alipay" matches the Alipay box that
	 * initView checks, and RequestZhiFu treats any other value as WeChat.
	 */
	String zhifufangshi = "Alipay";

	/**
	 * ispass comes from the server; "0" makes the confirm button open the password popup,
	 * RequestMiMa sets it to "1" on success, and both cancel buttons set it back to "0".
	 * chongzhiid holds the id of the tapped option.
	 */
	String ispass, chongzhiid;
	Button but_queren, but_queren1;
	PopupWindow mcontactsBottompopup_zhifu;
	View contactBottomPopulayout_zhiuf;
	PasswordInputView passwordView, password_view1;
	TextView yansheng, yansheng1;
	RelativeLayout rl_mima, rl_old_mima;

	/**
	 * Value of Message.what that marks an Alipay result posted to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the main thread; this lets the Alipay worker thread hand back its result for the Toast
	 * and finish calls.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ChongZhiActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Tells any receiver of this action to reload; DynamicReceiver sends the same
					// broadcast after a WeChat success.
					intent.setAction("shuaxinshuju");
					intent.putExtra("sele", "刷新");
					sendBroadcast(intent);
					ChongZhiActivity.this.finish();
				} else {
					Toast.makeText(ChongZhiActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		};
	};

	@Override
	public int getLayoutResID() {
		return R.layout.activity_chongzhi;
	}

	@Override
	public void initView() {

		// Must be set before RequestChongZhi, which reads token and userid from it.
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
		mProgress = new ProgressAlertDialog(this);
		// The response callbacks use rl_buju, tv_huodong, zong_price and adpater, which are
		// assigned further down in initView and in initData.
		RequestChongZhi();
		ic_back = (LinearLayout) findViewById(R.id.ic_back);
		gridview = (MyGridView) findViewById(R.id.gridview);
		zong_price = (TextView) findViewById(R.id.zong_price);
		tv_huodong = (TextView) findViewById(R.id.tv_huodong);
		queren = (TextView) findViewById(R.id.queren);
		queren1 = (TextView) findViewById(R.id.queren1);

		zhifubaozhifu = (CheckBox) findViewById(R.id.zhifubaozhifu);
		weixinzhifu = (CheckBox) findViewById(R.id.weixinzhifu);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_buju = (RelativeLayout) findViewById(R.id.rl_buju);

		ll_dibu = (LinearLayout) findViewById(R.id.ll_dibu);
		// Matches the initial zhifufangshi value of "Alipay".
		zhifubaozhifu.setChecked(true);
		// Builds the password popup now so that queren1 can show it later.
		TanChuMiMa();

		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin");
		dynamicReceiver = new DynamicReceiver();
		registerReceiver(dynamicReceiver, filter);// 注册BroadcastReceiver

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dynamicReceiver);

	}

	@Override
	public void initListener() {
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		// The first confirm button reveals the payment bar ll_dibu only after an option is chosen,
		// then hides itself.
		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClick) {
					ll_dibu.setVisibility(View.VISIBLE);
					queren.setVisibility(View.GONE);
				} else {
					Toast.makeText(ChongZhiActivity.this, "请选择充值金额", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		queren1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no payment password exists ("0"), the button toggles the password popup and
				// dims the window to 0.5 while it shows; otherwise it starts payment at once.
				if (ispass.equals("0")) {
					if (mcontactsBottompopup_zhifu.isShowing()) {
						mcontactsBottompopup_zhifu.dismiss();
						backgroundAlpaha(ChongZhiActivity.this, (float) 1);
					} else {
						mcontactsBottompopup_zhifu.showAtLocation(
								findViewById(R.id.activity_main),
								Gravity.CENTER, 0, 0);
						backgroundAlpaha(ChongZhiActivity.this, (float) 0.5);
					}
				} else {
					RequestZhiFu();
				}

			}
		});
		// A click already toggles this checkbox, so the handler only clears the other box and
		// records the channel.
		weixinzhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifufangshi = "Wechapay";
				zhifubaozhifu.setChecked(false);

			}
		});
		zhifubaozhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifufangshi = "Alipay";
				weixinzhifu.setChecked(false);
			}
		});
		// A tap on the row sets both boxes explicitly, because the row itself does not toggle
		// either one.
		rl_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifufangshi = "Wechapay";
				zhifubaozhifu.setChecked(false);
				weixinzhifu.setChecked(true);

			}
		});
		rl_zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifufangshi = "Alipay";
				weixinzhifu.setChecked(false);
				zhifubaozhifu.setChecked(true);
			}
		});
	}

	/**
	 * The adapter holds this same list, so clearing and refilling it in RequestChongZhi and then
	 * calling notifyDataSetChanged redraws the grid without a new adapter.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	public void initData() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isClick = true;
				// Grid positions match list indices one to one, so the same position picks the
				// highlight and the option id.
				adpater.setSelectIndex(position);
				adpater.notifyDataSetChanged();
				try {
					chongzhiid = list.get(position).getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		adpater = new MyAdpater(list);
		gridview.setAdapter(adpater);
	}

	/**
	 * Posts token and userid. Code 200 shows the options layout, fills list, and sets the total
	 * and ispass. Code 203 hides the layout and shows tv_huodong. Any other code leaves the views
	 * as they were.
	 */
	public void RequestChongZhi() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", read.getString("token", ""));
		params.put("userid", read.getString("userid", ""));
		client.post(Network.CHONGZHI_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());

				try {
					int code = response.getInt("code");
					if (code == 200) {
						rl_buju.setVisibility(View.VISIBLE);
						tv_huodong.setVisibility(View.GONE);
						// Cleared first so that the reload after a password is set does not
						// duplicate cells.
						list.clear();
						JSONObject jsonObject = response.getJSONObject("data");
						int totalprice = jsonObject.getInt("totalprice");
						ispass = jsonObject.getString("ispass");
						// The total is read as an int and shown as text; for example, 150 displays
						// as "150".
						zong_price.setText(totalprice + "");
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getJSONObject(i));
						}
					} else if (code == 203) {
						rl_buju.setVisibility(View.GONE);
						tv_huodong.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs outside the try, so the grid is refreshed even when parsing stopped
				// partway.
				adpater.notifyDataSetChanged();
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the loading dialog always closes
				// here.
				mProgress.dismiss();
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});

	}

	/**
	 * Sends the chosen option id and channel. Only code 200 starts a payment, branching on
	 * zhifufangshi, and other codes show nothing.
	 */
	public void RequestZhiFu() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", read.getString("token", ""));
		params.put("userid", read.getString("userid", ""));
		params.put("id", chongzhiid);
		params.put("type", zhifufangshi);
		client.post(Network.CHONGZHIZHIFU, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");
							if (code == 200) {
								if (zhifufangshi.equals("Alipay") ) {
									// For Alipay, data.value is the order string passed to payV2.
									// payV2 blocks until the payment flow returns, so it runs on a
									// separate thread.
									final String value = response.getJSONObject(
											"data").getString("value");
									// 支付宝支付系统
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											PayTask alipay = new PayTask(
													ChongZhiActivity.this);
											Map<String, String> result = alipay
													.payV2(value, true);
											Log.i("msp", result.toString());
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											// Hands the result to the main thread, where PayResult
											// is checked.
											mHandler.sendMessage(msg);
										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else {
									JSONObject jsonObject = response
											.getJSONObject("data");
									// For WeChat, the request is built from fields in data, with
									// the fixed package value "Sign=WXPay". The outcome is not
									// handled here; this screen reacts only to a "weixin"
									// broadcast whose "sele" extra is "chenggong".
									api = WXAPIFactory.createWXAPI(
											ChongZhiActivity.this,
											jsonObject.getString("appid"));
									PayReq req = new PayReq();
									req.appId = jsonObject.getString("appid");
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
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Shown when the payment data lacks an expected field.
							Toast.makeText(ChongZhiActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						System.out.println("post request onFailure...");
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/** 填写密码 弹出的 布局 */
	@SuppressWarnings("deprecation")
	public void TanChuMiMa() {
		// The popup has two stages: rl_mima holds passwordView for the first entry, and
		// rl_old_mima holds password_view1 for the confirmation. setOnPasswordFinished switches
		// between the stages, and both cancel buttons close the popup.
		contactBottomPopulayout_zhiuf = View.inflate(this,
				R.layout.popuwindow_zhifu, null);

		mcontactsBottompopup_zhifu = new PopupWindow(
				contactBottomPopulayout_zhiuf);

		mcontactsBottompopup_zhifu
				.setContentView(contactBottomPopulayout_zhiuf);
		but_queren = (Button) contactBottomPopulayout_zhiuf
				.findViewById(R.id.but_queren);
		but_queren1 = (Button) contactBottomPopulayout_zhiuf
				.findViewById(R.id.but_queren1);

		passwordView = (PasswordInputView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.password_view);

		password_view1 = (PasswordInputView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.password_view1);
		yansheng = (TextView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.yansheng);

		yansheng1 = (TextView) contactBottomPopulayout_zhiuf
				.findViewById(R.id.yansheng1);

		rl_mima = (RelativeLayout) contactBottomPopulayout_zhiuf
				.findViewById(R.id.rl_mima);
		rl_old_mima = (RelativeLayout) contactBottomPopulayout_zhiuf
				.findViewById(R.id.rl_old_mima);
		passwordView.setOnFinishListener(this);
		password_view1.setOnFinishListener(this);

		mcontactsBottompopup_zhifu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup_zhifu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that the password views inside the popup can receive keyboard input.
		mcontactsBottompopup_zhifu.setFocusable(true);
		// Restores full opacity however the popup closes, including a dismiss after a successful
		// match.
		mcontactsBottompopup_zhifu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ChongZhiActivity.this, (float) 1);
			}
		});

		yansheng.setText("请设置支付密码");
		but_queren.setText("取消");
		but_queren1.setText("取消");
		but_queren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup_zhifu.dismiss();
				backgroundAlpaha(ChongZhiActivity.this, (float) 1);
				passwordView.setText("");
				ispass = "0";
			}
		});
		// Clears both fields and returns to the first stage, so the next opening starts from the
		// beginning.
		but_queren1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup_zhifu.dismiss();
				backgroundAlpaha(ChongZhiActivity.this, (float) 1);
				ispass = "0";
				passwordView.setText("");
				password_view1.setText("");
				rl_old_mima.setVisibility(View.GONE);
				rl_mima.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Both password views call this method. Once the first field reaches its maximum length, the
	 * popup switches to the confirmation stage. Once the second field is full, the two entries are
	 * compared: a match closes the popup and sends the password, passed twice through MD5.getpass,
	 * to RequestMiMa. A mismatch clears only the second field, so with a six-digit maximum,
	 * entering 123456 and then 123455 keeps 123456 and asks for the confirmation again.
	 */
	@Override
	public void setOnPasswordFinished() {

		if (passwordView.getOriginText().length() == passwordView
				.getMaxPasswordLength()) {
			rl_mima.setVisibility(View.GONE);
			rl_old_mima.setVisibility(View.VISIBLE);
		}
		if (password_view1.getOriginText().length() == password_view1
				.getMaxPasswordLength()) {
			if (passwordView.getOriginText().equals(
					password_view1.getOriginText())) {
				mcontactsBottompopup_zhifu.dismiss();
				RequestMiMa(MD5.getpass(MD5.getpass(password_view1.getOriginText())));
			} else {
				Toast.makeText(this, "两次输入的密码不一致，请重输入", Toast.LENGTH_LONG).show();
				password_view1.setText("");
			}
		}

	}

	/**
	 * Posts the hashed password as "pass" and toasts the server message in every parsed case. On
	 * code 200 it sets ispass to "1", reloads the options with RequestChongZhi and hides the
	 * keyboard.
	 */
	public void RequestMiMa(String name) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", read.getString("token", ""));
		params.put("userid", read.getString("userid", ""));
		params.put("pass", name);
		client.post(Network.SHEZHIMIMA_IP, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");
							String message = response.getString("message");
							if (code == 200) {
								Toast.makeText(ChongZhiActivity.this, message,
										Toast.LENGTH_LONG).show();
								ispass = "1";
								RequestChongZhi();
								backgroundAlpaha(ChongZhiActivity.this,
										(float) 1);
								final InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								// The popup has already been dismissed, so the focused view may be
								// null; the check prevents getWindowToken being called on null.
								if (getCurrentFocus() != null) inputmanger
										.hideSoftInputFromWindow(
												ChongZhiActivity.this
														.getCurrentFocus()
														.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
							} else {
								Toast.makeText(ChongZhiActivity.this, message,
										Toast.LENGTH_LONG).show();
								backgroundAlpaha(ChongZhiActivity.this,
										(float) 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						System.out.println("post request onFailure...");
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/**
	 * Sets the whole window's alpha: 0.5 dims the screen behind the popup and 1 restores it. The
	 * dim flag is added on every call.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Caches the three views of a grid cell in the cell's tag, so they are not looked up again.
	 */
	class MyViewHodler {
		public TextView price, youhui;
		public LinearLayout ll_beijin;

	}

	/**
	 * lsit is the same object as the activity's list. getItem returns null and getItemId returns
	 * 0, so the click handler reads the option straight from list by position.
	 */
	class MyAdpater extends BaseAdapter {
		private ArrayList<JSONObject> lsit;
		/**
		 * -1 means no cell is highlighted, which is the state before the first tap.
		 */
		public int selectIndex = -1;

		public MyAdpater(ArrayList<JSONObject> list) {
			this.lsit = list;
		}

		public void setSelectIndex(int i) {
			selectIndex = i;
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
			MyViewHodler viewHodler;
			// Recycled cells reuse their holder; only new cells inflate the layout and look up the
			// views.
			if (convertView == null) {
				viewHodler = new MyViewHodler();
				convertView = View.inflate(ChongZhiActivity.this,
						R.layout.grid_item_chongzhi, null);
				viewHodler.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHodler.youhui = (TextView) convertView
						.findViewById(R.id.youhui);
				viewHodler.ll_beijin = (LinearLayout) convertView
						.findViewById(R.id.ll_beijin);

				convertView.setTag(viewHodler);
			} else {
				viewHodler = (MyViewHodler) convertView.getTag();
			}
			// Both branches set the background and both text colors, so a recycled cell never
			// keeps an old highlight.
			if (position == selectIndex) {
				viewHodler.ll_beijin
						.setBackgroundResource(R.drawable.beijingkuangchongsi_chongzhi);
				viewHodler.price.setTextColor(getResources().getColor(
						R.color.write));
				viewHodler.youhui.setTextColor(getResources().getColor(
						R.color.write));
			} else {
				viewHodler.ll_beijin
						.setBackgroundResource(R.drawable.beijingkuang_chongzhi);
				viewHodler.price.setTextColor(getResources().getColor(
						R.color.chongzhi));
				viewHodler.youhui.setTextColor(getResources().getColor(
						R.color.chongzhi));
			}

			try {
				// Reads the outer list, which is the same object the adapter counts.
				viewHodler.price.setText(list.get(position)
						.getString("minprice"));

				viewHodler.youhui.setText(list.get(position)
						.getString("donname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Handles the "weixin" broadcast registered in initView. Only a "sele" extra equal to
	 * "chenggong" triggers the refresh broadcast and closes the screen; other values are ignored.
	 */
	class DynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("sele").equals("chenggong")) {
				Intent intent1 = new Intent();
				intent1.setAction("shuaxinshuju");
				intent1.putExtra("sele", "刷新");
				sendBroadcast(intent1);
				finish();
			}
		}

	}
}
