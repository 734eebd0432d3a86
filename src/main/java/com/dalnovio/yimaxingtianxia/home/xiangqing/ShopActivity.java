/*
 * Shows one merchant's detail page. It posts the crid from the launching intent to load the
 * merchant's details, fills the header, wait-time table, parking count and notice ticker from the
 * reply, and reloads on every resume. The take-number, book, favourite, complain, order-online and
 * call actions depend on login state (a non-empty userid in the "lonin" preferences) and on flags
 * kept from the last reply (isquhao, book, isscan, isshoucang). Each popup halves the window alpha
 * while open and restores it on dismiss. The party-size popup passes the chosen size through
 * renshu into the take-number request, and a "panhouye" broadcast can reset the take-number
 * button.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.MyOrderActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most click handlers read fields written by RequestXiangQing's success callback, so they act on
 * whatever the latest detail reply said, or on Java defaults (0 or null) before any reply has been
 * parsed.
 */
public class ShopActivity extends BaseActivity {
	private View contactBottomPopulayout;
	private View contactBottomPopulayout1;
	private View contactBottomPopulayout_denglu;
	private View contactBottomPopulayout_shaoyisao;
	private PopupWindow mcontactsBottompopup;
	private PopupWindow mcontactsBottompopup1;
	private PopupWindow mcontactsBottompopup_denglu;
	private PopupWindow mcontactsBottompopup_saoyisao;
	private ImageView fengxiang;
	private ImageView shoucang;
	private ImageView mentou_image;
	private MyAdpater adpater;
	private TextView sheyutingchewei,shuxaing,tv_is_hao;
	MyGridView gridview;
	private RelativeLayout call_phone;
	private RelativeLayout rl_dizhi;
	String cellphone;
	private Button but_quhao;
	private Button yuding;
	private TextView dizhi;
	private TextView sheyuzhuoshu;
	double latitude;
	double longitude;
	String orderid;
	private MyListAdpater listadpater;
 
	private TextView leibie;
	private ProgressAlertDialog mProgress;
	/**
	 * Position of the highlighted cell in the party-size grid. initContactsBottmoPopu sets it to 0
	 * before the grid is first drawn, so "1人" starts highlighted.
	 */
	private int selectIndex = -1;
	private TextView tingchewei;
	private TextView time,price;
	String pname;
	MyViewHodler myViewHodler;
	/**
	 * Favourite flag from the server: 1 means favourited, 0 means not. The favourite click handler
	 * also flips it locally after sending a request.
	 */
	int isshoucang;
	/**
	 * When the detail reply sets this to 1, mRunnable opens the activity popup.
	 */
	int prompt;
	/**
	 * Booking state from the detail reply. 0 means not booked. 1 means booked, and the zid is also
	 * saved. 2 means booked without saving zid. It also picks the target of the order-online
	 * button.
	 */
	int book;
	/**
	 * String flag from the detail reply. "0" lets order-online go straight to the scanner or the
	 * menu. Any other value shows the scan-prompt popup instead.
	 */
	String isscan;
	/**
	 * "1" means the user already holds a queue number here, so the take-number button opens the
	 * queue details instead of the party-size popup.
	 */
	String isquhao;

	private TextView name;
	private TextView tv_name;

	private TextView phone;
	/**
	 * Twelve labels "1人".."12人" for the party-size grid's first page. Cell 11 is drawn as "更多" to
	 * open the longer list.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Twenty labels "1人".."20人" for the expanded grid. Its first twelve entries match list, so
	 * list1.get(position) gives the right label on either page.
	 */
	private ArrayList<String> list1 = new ArrayList<String>();
	private DynamicReceiver dynamicReceiver;
	private RelativeLayout pinglun;
	private RelativeLayout tucao;
	private RelativeLayout zaixian;
	String comadd;
	private LinearLayout ll;
	private View gaodu_view;
	private LinearLayout ll_gaodu1;

	private RatingBar ratingBar;
	private MyListView listview;
	private ViewFlipper vf;
	private LinearLayout ll_back;
	private ScrollView scrollview;
	private MyAdpaterPop adpater_pop;
	ListView listview_pop;
	Intent intent;
	SharedPreferences.Editor editor;
	SharedPreferences read;
	String crid;
	/**
	 * 位置
	 */
	String huadongweizhi;
	private boolean flag=true;

	/**
	 * Runs mRunnable on the main thread. onDestroy removes that callback so the popup cannot open
	 * after the activity is gone.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public int getLayoutResID() {
		return R.layout.activity_shop;
	}

	@Override
	public void initView() {
		// Two preference files: "zid" is only written, with the booking's zid, while "lonin"
		// supplies userid and token for every request and the login checks.
		editor=getSharedPreferences("zid", Context.MODE_PRIVATE).edit();
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
		intent = getIntent();
		crid = intent.getStringExtra("crid");
		huadongweizhi = intent.getStringExtra("huadong");
		// Gives the first detail request 500 ms before checking prompt. prompt is only set once
		// the reply is parsed, so if the reply has not arrived by then the field still holds 0 and
		// no popup opens.
		mHandler.postDelayed(mRunnable, 500);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		/**
		 * 获取整个布局的id
		 */
		ll = (LinearLayout) findViewById(R.id.ll);
		gaodu_view = findViewById(R.id.gaodu_view);
		ll_gaodu1 = (LinearLayout) findViewById(R.id.ll_gaodu1);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		/**
		 * 获取商家名称的id
		 */
		name = (TextView) findViewById(R.id.name);
		/**
		 * 获取分店名称的id
		 */
		tv_name = (TextView) findViewById(R.id.tv_name);
		/**
		 * 获取商家地址的id
		 */
		dizhi = (TextView) findViewById(R.id.address);
		/**
		 * 获取商家电话的id
		 */
		phone = (TextView) findViewById(R.id.phone);
		/**
		 * 获取商家人均价格的id
		 */
		price = (TextView) findViewById(R.id.price);
		/**
		 * 获取商家营业时间的id
		 */
		time = (TextView) findViewById(R.id.time);
		/**
		 * 获取商家主题是什么的id
		 */
		leibie = (TextView) findViewById(R.id.leibie);
		/**
		 * 获取商家的可预约桌数
		 */
		sheyuzhuoshu = (TextView) findViewById(R.id.sheyuzhuoshu);
		/**
		 * 获取商家可预约停车位
		 */
		sheyutingchewei = (TextView) findViewById(R.id.sheyutingchewei);
		/**
		 * 停车位
		 */
		tingchewei = (TextView) findViewById(R.id.tingchewei);
		shuxaing = (TextView) findViewById(R.id.shuxaing);
		/**
		 * 提示取号的Id
		 */
		tv_is_hao = (TextView) findViewById(R.id.tv_is_hao);
		/**
		 * 商家评论星的id
		 */
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		/**
		 * 商家分享的id
		 */
		fengxiang = (ImageView) findViewById(R.id.fengxiang);
		/**
		 * 商家收藏的id
		 */
		shoucang = (ImageView) findViewById(R.id.shoucang);
		/**
		 * 商家门头的图片
		 */
		mentou_image = (MLImageView) findViewById(R.id.mentou_image);
		/**
		 * 商家立即取号的Id
		 */
		but_quhao = (Button) findViewById(R.id.but_quhao);
		/**
		 * 商家预约id
		 */
		yuding = (Button) findViewById(R.id.yuding);
		/**
		 * 排队等待时间和桌数列表的Id
		 */
		listview = (MyListView) findViewById(R.id.listview);
		/**
		 * 商家打电话的Id
		 */
		call_phone = (RelativeLayout) findViewById(R.id.call_phone);
		/**
		 * 商家评论的id
		 */
		pinglun = (RelativeLayout) findViewById(R.id.pinglun);
		/**
		 * 商家地址的id
		 */
		rl_dizhi = (RelativeLayout) findViewById(R.id.rl_dizhi);
		/**
		 * 我要吐槽的id
		 */
		tucao = (RelativeLayout) findViewById(R.id.tucao);
		/**
		 * 在线点餐点击事件的Id
		 */
		zaixian = (RelativeLayout) findViewById(R.id.zaixian);
		/**
		 * 商家的公告跑马灯
		 */
		vf = (ViewFlipper) findViewById(R.id.vf);

		// Popups are built here rather than on first use because the click handlers call
		// isShowing() on these fields directly.
		RequestXiangQing();
		TanChuang();
		initDengLu();

		// 下面是listview和它外面一层的scrollwview的冲突
		listview.setFocusable(false);
		/**
		 * 动态注册广播
		 */
		IntentFilter filter2 = new IntentFilter();
		// Only this custom action is delivered to DynamicReceiver. The sender must also put a
		// "sele" string extra.
		filter2.addAction("panhouye");

		dynamicReceiver = new DynamicReceiver();
		registerReceiver(dynamicReceiver, filter2);
		// A "车位" position extra means the caller wants the parking section in view. The extra is
		// compared directly, so the launching intent must supply "huadong".
		if (huadongweizhi.equals("车位")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Waits 1000 ms because view heights are 0 until layout has run. The scroll
					// offset is the summed height of the blocks above the parking section. For
					// example, heights 300+400+120+40+10 scroll to y=870.
					scrollview.scrollTo(
							0,
							ll_gaodu1.getHeight() + listview.getHeight()
									+ but_quhao.getHeight()
									+ tv_is_hao.getHeight()
									+ gaodu_view.getHeight());
				}
			}, 1000);
		}
		mProgress = new ProgressAlertDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending prompt check and the receiver registration together with the activity,
		// so neither can touch views after destruction.
		mHandler.removeCallbacks(mRunnable);
		unregisterReceiver(dynamicReceiver);
		mcontactsBottompopup_denglu.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume refreshes the queue, booking and favourite state after the user
		// comes back from login, booking, queue or order screens.
		RequestXiangQing();
	}

	@Override
	public void initListener() {
		but_quhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored userid counts as logged out. In that case the login popup
				// toggles instead of the queue action.
				if (!read.getString("userid", "").equals("")) {
					if ("1".equals(isquhao)) {
						Intent intent5 = new Intent(ShopActivity.this,
								QuHaoXiangQingActvity.class);
						// renshu is the size most recently tapped in the grid, "1" by default. It
						// is not a value read back from the server.
						intent5.putExtra("renshu", renshu);
						intent5.putExtra("crid", crid);
						startActivity(intent5);
					} else {

						// The same button both opens and closes the party-size popup. Alpha is set
						// to match in both directions.
						if (mcontactsBottompopup.isShowing()) {
							mcontactsBottompopup.dismiss();
							backgroundAlpaha(ShopActivity.this, 1.0f);
						} else {
							backgroundAlpaha(ShopActivity.this, 0.5f);
							mcontactsBottompopup.showAtLocation(
									findViewById(R.id.ll), Gravity.CENTER, 0, 0);
						}
					}
				} else {
					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity.this, 1.0f);
					} else {
						backgroundAlpaha(ShopActivity.this, 0.5f);
						mcontactsBottompopup_denglu.showAtLocation(
								findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
				}
			}

		});
		ll_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ShopActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		call_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL only fills the dialer with the number from the last reply. No call
				// starts until the user confirms.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ cellphone)));
			}
		});
		rl_dizhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this,
						BaiDuiDiTu1Activity.class);
				intent.putExtra("cid", crid);
				// An empty orderid and type "0" are sent when the map is opened from the merchant
				// page instead of from an order.
				intent.putExtra("orderid", "");
				intent.putExtra("type", "0");
				ShopActivity.this.startActivity(intent);
			}
		});
		// If a reply later reports book 1 or 2, this listener is replaced by one that checks the
		// button's label first.
		yuding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!read.getString("userid", "").equals("")) {
					Intent intent = new Intent(ShopActivity.this,
							YuDingActivity.class);
					intent.putExtra("crid", crid);
					startActivity(intent);
				} else {

					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity.this, 1.0f);
					} else {
						backgroundAlpaha(ShopActivity.this, 0.5f);
						mcontactsBottompopup_denglu.showAtLocation(
								findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
				}

			}
		});
		zaixian.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// isscan stays null until a reply is parsed. Calling equals on it then throws, and
				// the catch below turns that into a "try again later" toast.
				try {
					if (isscan.equals("0")) {

						// 如果book等于1，说明是预约过的，就扫码
						if (book == 1) {
							// book 1 (already booked) opens the scanner in mode "1". Any book
							// value other than 0 or 1 takes the same path in the last branch.
							Intent intent1 = new Intent(ShopActivity.this,
									CaptureActivity2.class);
							intent1.putExtra("saoma", "1");
							intent1.putExtra("istan", "不弹");
							intent1.putExtra("guanbi", 1);
							intent1.putExtra("act", 1);
							startActivity(intent1);
						} else if (book == 0) {
							// With no booking, opens the menu screen for this merchant. The act
							// extra is passed on from this activity's own intent and defaults to
							// 0.
							Intent intent1 = new Intent(ShopActivity.this,
									CaiDan1Activity.class);
							intent1.putExtra("crid", crid);
							intent1.putExtra("istan", "弹出");
							intent1.putExtra("act", getIntent().getIntExtra(
									"act", 0));
							intent1.putExtra("guanbi", 2);
							intent1.putExtra("orderid", orderid);
							intent1.putExtra("shifouxiadan", "no");
							startActivity(intent1);
						}
						else {
							Intent intent1 = new Intent(ShopActivity.this,
									CaptureActivity2.class);
							intent1.putExtra("saoma", "1");
							intent1.putExtra("istan", "不弹");
							intent1.putExtra("guanbi", 1);
							intent1.putExtra("act", 1);
							startActivity(intent1);
						}
					} else
					// 扫一扫点击弹出提示框
					{
						if (mcontactsBottompopup_saoyisao.isShowing()) {
							mcontactsBottompopup_saoyisao.dismiss();
							backgroundAlpaha(ShopActivity.this, 1.0f);
						} else {
							backgroundAlpaha(ShopActivity.this, 0.5f);
							mcontactsBottompopup_saoyisao.showAtLocation(
									findViewById(R.id.ll), Gravity.CENTER, 0, 0);

						}
					}
				} catch (Exception error) {
					Toast.makeText(ShopActivity.this, "请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		fengxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showShare();
			}
		});
		// The icon, the toast and isshoucang change as soon as the request is sent, without
		// waiting for its reply.
		shoucang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!read.getString("userid", "").equals("")) {
					// Only 1 and 0 are handled. Any other isshoucang value makes a logged-in tap
					// do nothing.
					if (isshoucang == 1) {
						RequestQuXiaoShouCang();
						shoucang.setBackgroundResource(R.drawable.shoucang);
						Toast.makeText(ShopActivity.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();

						isshoucang = 0;
					} else if (isshoucang == 0) {
						RequestShouCang();
						shoucang.setBackgroundResource(R.drawable.shoucang_yes);
						Toast.makeText(ShopActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
						isshoucang = 1;
					}
				} else {
					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity.this, 1.0f);
					} else {
						backgroundAlpaha(ShopActivity.this, 0.5f);
						mcontactsBottompopup_denglu.showAtLocation(
								findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
				}

			}
		});
		tucao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!read.getString("userid", "").equals("")) {
					Intent intent1 = new Intent(ShopActivity.this,
							TuCaoActivity.class);
					intent1.putExtra("cid", crid);
					startActivity(intent1);
				} else {

					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity.this, 1.0f);
					} else {
						backgroundAlpaha(ShopActivity.this, 0.5f);
						mcontactsBottompopup_denglu.showAtLocation(
								findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
				}
			}
		});
		pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading reviews needs no login, unlike complaining, booking and taking a number.
				Intent intent4 = new Intent(ShopActivity.this,
						LookPingLunActivity.class);
				intent4.putExtra("crid", crid);
				startActivity(intent4);
			}
		});
	}

	/**
	 * Posted once from initView. It checks prompt at run time, so it uses whatever the detail
	 * reply has stored by then.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (prompt == 1) {
				huodongBottmoPopu();

			}
		}
	};

	@Override
	public void initData() {

		// Fills the two label lists once. Their sizes, 12 and 20, are what the grid adapter's
		// position 11 checks rely on.
		for (int i = 0; i < 12; i++) {
			list.add((i + 1) + "人");
		}
		for (int i = 0; i < 20; i++) {
			list1.add((i + 1) + "人");
		}
		// Built here because initData, unlike the popups made in initView, needs list to be filled
		// first.
		initContactsBottmoPopu();

		listadpater = new MyListAdpater();
		listview.setAdapter(listadpater);
	}

	/**
	 * Rebuilds the notice ticker from arraylist, which holds the couponarr entries of the last
	 * reply. Each entry's "info" becomes one flipping line.
	 */
	public void luobowenzi() {
		// 每次刷新先清掉旧的公告，避免重复添加
		vf.removeAllViews();
		// An empty couponarr leaves the flipper with no children. Its click still opens the
		// activity popup.
		for (int i = 0; i <= arraylist.size() - 1; i++) {
			// 新建一个显示文本控件
			TextView tv = new TextView(this);
			// 在这里可以自定义文本内容的样式
			try {
				// An entry with no "info" key is logged and shows as an empty line instead of
				// stopping the loop.
				tv.setText(arraylist.get(i).getString("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			// 添加到翻转容器中
			vf.addView(tv);
		}
		// 循环播放动画
		vf.setOutAnimation(AnimationUtils.loadAnimation(ShopActivity.this,
				R.anim.push_up_out));
		vf.setInAnimation(AnimationUtils.loadAnimation(ShopActivity.this,
				R.anim.push_up_in));
		// Flipping starts on every rebuild, so each reload restarts the ticker from its first
		// line.
		vf.startFlipping();
		vf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				huodongBottmoPopu();
			}
		});
	}

	/**
	 * Builds the party-size popup once. The grid starts on the 12-item page and switches to the
	 * 20-item page when cell 11 ("更多") is tapped.
	 */
	private void initContactsBottmoPopu() {
		contactBottomPopulayout = View.inflate(this,
				R.layout.popuwindow_xuanzerenshu, null);

		mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup.setContentView(contactBottomPopulayout);
		mcontactsBottompopup.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup.setFocusable(true);
		mcontactsBottompopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});
		gridview = (MyGridView) contactBottomPopulayout
				.findViewById(R.id.gridview);
		TextView tv_quxiao = (TextView) contactBottomPopulayout
				.findViewById(R.id.tv_quxiao);
		TextView tv_queren = (TextView) contactBottomPopulayout
				.findViewById(R.id.tv_queren);

		setSelectIndex(0);
		adpater = new MyAdpater(list);
		gridview.setAdapter(adpater);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Redraws the grid, then stores the tapped position as the new selection.
				adpater.notifyDataSetChanged();
				setSelectIndex(position);
				// Uses list1 for both pages because their first twelve labels match. For example,
				// tapping cell 2 on either page gives "3人".
				renshu = list1.get(position);
				// Swapping to a new adapter over list1 shows all twenty sizes. On that page cell
				// 11 reads "12人", and tapping it again rebuilds the same page.
				if (position == 11) {
					adpater = new MyAdpater(list1);
					gridview.setAdapter(adpater);
					adpater.notifyDataSetChanged();
				}

			}
		});

		tv_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup.dismiss();
				backgroundAlpaha(ShopActivity.this, 1.0f);

			}
		});

		tv_queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the size currently in renshu, which starts as "1", so confirming without
				// tapping a cell requests one person.
				RequestQuHao(renshu);

			}
		});
	}

	/**
	 * Builds a new activity popup on each call and shows it at once over the dimmed page. Its list
	 * shows the "coun" entries from the last reply.
	 */
	private void huodongBottmoPopu() {

		contactBottomPopulayout1 = View.inflate(this, R.layout.popuwindow_huodong, null);

		mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
		mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
		mcontactsBottompopup1.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup1.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup1.setFocusable(true);
		mcontactsBottompopup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});
		backgroundAlpaha(ShopActivity.this, 0.5f);
		mcontactsBottompopup1.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);

		Button but_cha = (Button) contactBottomPopulayout1.findViewById(R.id.but_cha);
		ImageView iv_cha = (ImageView) contactBottomPopulayout1.findViewById(R.id.iv_cha);
		ImageView view1 = (ImageView) contactBottomPopulayout1.findViewById(R.id.iv);
		LinearLayout rl = (LinearLayout) contactBottomPopulayout1.findViewById(R.id.rl);
		listview_pop = (ListView) contactBottomPopulayout1.findViewById(R.id.listview);
		adpater_pop = new MyAdpaterPop();
		listview_pop.setAdapter(adpater_pop);

		
		// The outer layout and both close controls all close the popup and restore alpha the same
		// way.
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity.this, 1.0f);
				mcontactsBottompopup1.dismiss();
			}
		});
		but_cha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity.this, 1.0f);
				mcontactsBottompopup1.dismiss();
			}
		});
		iv_cha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity.this, 1.0f);
				mcontactsBottompopup1.dismiss();
			}
		});
	}

	/**
	 * Builds the prompt popup that order-online shows when isscan is not "0". Its scan option
	 * opens the scanner in mode "2" and closes this page.
	 */
	public void TanChuang() {
		contactBottomPopulayout_shaoyisao = View.inflate(this,
				R.layout.popuwindow_xiadantishi, null);

		mcontactsBottompopup_saoyisao = new PopupWindow(
				contactBottomPopulayout_shaoyisao);
		mcontactsBottompopup_saoyisao
				.setContentView(contactBottomPopulayout_shaoyisao);
		mcontactsBottompopup_saoyisao.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup_saoyisao.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup_saoyisao.setFocusable(true);
		mcontactsBottompopup_saoyisao.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});
		TextView saoyisao = (TextView) contactBottomPopulayout_shaoyisao
				.findViewById(R.id.saoyisao);
		TextView yuding = (TextView) contactBottomPopulayout_shaoyisao
				.findViewById(R.id.yuding);
		saoyisao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity.this, 1.0f);
				Intent intent1 = new Intent(ShopActivity.this,
						CaptureActivity2.class);
				intent1.putExtra("saoma", "2");
				intent1.putExtra("istan", "不弹");
				intent1.putExtra("act", 1);
				intent1.putExtra("guanbi", 1);
				startActivity(intent1);
				mcontactsBottompopup_saoyisao.dismiss();
				// Finishes this activity after starting the scanner, so going back from the
				// scanner skips this page.
				finish();
			}
		});
		// The booking option in this shared layout is hidden, so the popup offers only the scan
		// action.
		yuding.setVisibility(View.GONE);
	}

	/**
	 * Sets the whole window's alpha. Callers pass 0.5f when a popup opens and 1.0f when it closes.
	 * FLAG_DIM_BEHIND is added on every call, including the restore.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	@SuppressLint("RtlHardcoded")
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("张三的作品。。。。。。。。");
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("我是分享文本");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");

		oks.show(this);
	}

	public void setSelectIndex(int i) {
		this.selectIndex = i;
	}

	/**
	 * 时间和桌数的listview的适配器
	 */
	class MyListAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return list_dengdai.size();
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
			MyListHodler listHodler = null;
			if (convertView == null) {
				listHodler = new MyListHodler();
				convertView = View.inflate(ShopActivity.this,
						R.layout.list_shop_item, null);
				listHodler.dengdaishijian = (TextView) convertView
						.findViewById(R.id.dengdaishijian);
				listHodler.zhuoshu = (TextView) convertView
						.findViewById(R.id.zhuoshu);
				listHodler.renshu = (TextView) convertView
						.findViewById(R.id.renshu);
				convertView.setTag(listHodler);
			} else {
				listHodler = (MyListHodler) convertView.getTag();
			}
			try {
				// Only the exact string "0" shows "--". Other values go through the formatter, so
				// "0.0" would show "约0.0分钟".
				if ("0".equals(list_dengdai.get(position).getString("wait_time"))) {
					listHodler.dengdaishijian.setText("--");

				} else {
					double wait_time = list_dengdai.get(position).getDouble(
							"wait_time");
					// The pattern keeps one decimal place and at least one integer digit. For
					// example, 12.34 shows "约12.3分钟" and 5 shows "约5.0分钟".
					DecimalFormat df = new DecimalFormat("######0.0");
					listHodler.dengdaishijian.setText("约" + df.format(wait_time)
							+ "分钟");
				}

				listHodler.zhuoshu.setText(list_dengdai.get(position).getString(
						"wait_zhuo"));

				// Shows the party-size range of the row. For example, minnum 2 and penum 4 give
				// "2--4人".
				listHodler.renshu.setText(list_dengdai.get(position).getString(
						"minnum")
						+ "--"
						+ list_dengdai.get(position).getString("penum")
						+ "人");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 人数的Gridview的适配器
	 */
	class MyAdpater extends BaseAdapter {
		ArrayList<String> list1;

		public MyAdpater(ArrayList<String> list) {
			list1 = list;
		}

		@Override
		public int getCount() {
			return list1.size();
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

			if (convertView == null) {
				// Holder references are kept in the shared myViewHodler field. Each getView call
				// overwrites it before using it.
				myViewHodler = new MyViewHodler();
				convertView = View.inflate(ShopActivity.this,
						R.layout.horizontal_list_item2, null);
				myViewHodler.renshu = (TextView) convertView
						.findViewById(R.id.renshu);
				myViewHodler.ll_renshu = (LinearLayout) convertView
						.findViewById(R.id.ll_renshu);
				myViewHodler.ll_renshu
						.setBackgroundResource(R.drawable.beijingkuang_huise);
				convertView.setTag(myViewHodler);
			} else {
				myViewHodler = (MyViewHodler) convertView.getTag();
			}
			myViewHodler.renshu.setText(list1.get(position));
			// On the 12-item page the last cell reads "更多" and opens the longer page. On the
			// 20-item page the same cell shows its own label, "12人".
			if (position == 11) {
				if (list1.size() == 12) {
					myViewHodler.renshu.setText("更多");
				} else {
					myViewHodler.renshu.setText("12人");
				}

			}

			// Only the cell at selectIndex gets the blue background and white text. Every other
			// cell is reset to grey and black, because recycled views may still carry the
			// highlight.
			if (position == selectIndex) {

				myViewHodler.ll_renshu
						.setBackgroundResource(R.drawable.bg_round_rect_blue);
				myViewHodler.renshu.setTextColor(getResources().getColor(
						R.color.write));
			} else {

				myViewHodler.ll_renshu
						.setBackgroundResource(R.drawable.beijingkuang_huise);
				myViewHodler.renshu.setTextColor(getResources().getColor(
						R.color.blick));
			}

			return convertView;
		}

	}

	/**
	 * 请求商家的详细信息、
	 */

	public void RequestXiangQing() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", crid);
		asyncHttpClient.post(Network.XIANGQING_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.show("加载中...");
					}

					@SuppressWarnings("unused")
					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");

							// A code other than 200 leaves all views and flags as they were.
							if (code == 200) {
								// The three lists are emptied before parsing. A required key
								// missing further down throws before the lists are refilled, so
								// the table and ticker would stay empty.
								list_dengdai.clear();
								arraylist.clear();
								arraylistdalibao.clear();

								JSONObject jsonObject = response
										.getJSONObject("data");
								pname = jsonObject.getString("pname");
								String logo = jsonObject.getString("logo");
								String address = jsonObject
										.getString("address");
								comadd = jsonObject.getString("comadd");
								cellphone = jsonObject.getString("cellphone");
								String per = jsonObject.getString("per");
								double score = jsonObject.getDouble("score");
								String ontime = jsonObject.getString("ontime");
								prompt = jsonObject.getInt("prompt");
								String dingingtype = jsonObject
										.getString("dingingtype");
								String reservations = jsonObject
										.getString("reservations");
								latitude = jsonObject.getDouble("latitude");
								longitude = jsonObject.getDouble("longitude");
								isshoucang = jsonObject.getInt("isshoucang");
								isscan = jsonObject.getString("isscan");
								isquhao = jsonObject.getString("isquhao");
								book = jsonObject.getInt("book");
								String zid=jsonObject.getString("zid");
								String waitcarNum = jsonObject
										.getString("waitcarNum");
								jsonObject.getString("isInvalid");
								JSONArray jsonArray = jsonObject
										.getJSONArray("couponarr");
								// "coun" is optional. When it is missing, the exception is
								// swallowed and the popup list stays empty, while the rest of the
								// parse continues.
								try {
									JSONArray jsonArrayduli = jsonObject
											.getJSONArray("coun");

									for (int i = 0; i < jsonArrayduli.length(); i++) {
										arraylistdalibao.add(jsonArrayduli
												.getJSONObject(i));
									}

								} catch (Exception e) {
								}

								for (int i = 0; i < jsonArray.length(); i++) {

									arraylist.add(jsonArray.getJSONObject(i));

								}
								luobowenzi();
								tv_is_hao.setVisibility(View.INVISIBLE);
								// A count of "0" means no spaces are left. The label's original
								// text is stored in its tag the first time, so the else branch can
								// put it back once spaces return.
								if (waitcarNum.equals("0")) {
									if (tingchewei.getTag() == null) {
										tingchewei.setTag(tingchewei.getText());
									}
									tingchewei.setText("车位已满");
									sheyutingchewei.setVisibility(View.GONE);
									shuxaing.setVisibility(View.GONE);
								} else {
									if (tingchewei.getTag() != null) {
										tingchewei.setText((CharSequence) tingchewei.getTag());
									}
									sheyutingchewei.setVisibility(View.VISIBLE);
									shuxaing.setVisibility(View.VISIBLE);
									sheyutingchewei.setText(waitcarNum);
								}
								orderid = jsonObject.getString("orderid");
								// isquhao is compared directly here, so a reply without it cannot
								// reach this line: getString would already have thrown.
								if (isquhao.equals("1")) {
									but_quhao.setText("已取号");
								} else {
									but_quhao.setText("立即取号");
								}
								if (book == 0) {
									yuding.setText("预订");
								} else if (book == 1) {
									// The booking's zid is saved only for book 1. book 2 shows the
									// same label without saving it.
									editor.putString("zid", zid);
									editor.commit();
									yuding.setText("已预订");
									yuding.setEnabled(true);
									// Replaces the booking listener set in initListener. It opens
									// the order list while the label reads "已预订", and otherwise
									// behaves like the original, so a later reload that resets the
									// label to "预订" still works.
									yuding.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (yuding.getText().toString()
													.trim().equals("已预订")) {
												Intent intent = new Intent(
														ShopActivity.this,
														MyOrderActivity.class);
												startActivity(intent);

											} else {
												if (!read.getString("userid",
														"").equals("")) {
													Intent intent = new Intent(
															ShopActivity.this,
															YuDingActivity.class);
													intent.putExtra("crid",
															crid);
													startActivity(intent);
												} else {

													if (mcontactsBottompopup_denglu
															.isShowing()) {
														mcontactsBottompopup_denglu
																.dismiss();
														backgroundAlpaha(
																ShopActivity.this,
																1.0f);
													} else {
														backgroundAlpaha(
																ShopActivity.this,
																0.5f);
														mcontactsBottompopup_denglu
																.showAtLocation(
																		findViewById(R.id.ll),
																		Gravity.CENTER,
																		0, 0);
													}
												}

											}
										}
									});
								} else if (book == 2) {

									yuding.setText("已预订");
									yuding.setEnabled(true);
									yuding.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (yuding.getText().toString()
													.trim().equals("已预订")) {
												Intent intent = new Intent(
														ShopActivity.this,
														MyOrderActivity.class);
												startActivity(intent);

											} else {
												if (!read.getString("userid",
														"").equals("")) {
													Intent intent = new Intent(
															ShopActivity.this,
															YuDingActivity.class);
													intent.putExtra("crid",
															crid);
													startActivity(intent);
												} else {

													if (mcontactsBottompopup_denglu
															.isShowing()) {
														mcontactsBottompopup_denglu
																.dismiss();
														backgroundAlpaha(
																ShopActivity.this,
																1.0f);
													} else {
														backgroundAlpaha(
																ShopActivity.this,
																0.5f);
														mcontactsBottompopup_denglu
																.showAtLocation(
																		findViewById(R.id.ll),
																		Gravity.CENTER,
																		0, 0);
													}
												}

											}
										}
									});
								}
								// Each "type" entry becomes one wait-table row. The rows are added
								// only after all header fields have been set.
								JSONArray jsonoarray = jsonObject
										.getJSONArray("type");
								// Both name views show the same text. For example, pname "A" and
								// comadd "B" give "A(B)".
								tv_name.setText(pname + "(" + comadd + ")");
								name.setText(pname + "(" + comadd + ")");
								ImageLoader.getInstance().displayImage(logo,
										mentou_image);
								dizhi.setText(address);
								phone.setText(cellphone);
								price.setText("￥ " + per + "元/人");
								// The score is narrowed to float for the RatingBar. How many stars
								// show depends on the bar's step size in the layout.
								ratingBar.setRating((float) score);
								time.setText("营业时间：" + ontime);
								leibie.setText(dingingtype);
								sheyuzhuoshu.setText(reservations);
								if (isshoucang == 1) {
									shoucang.setBackgroundResource(R.drawable.shoucang_yes);
								} else {
									shoucang.setBackgroundResource(R.drawable.shoucang);
								}
								for (int i = 0; i < jsonoarray.length(); i++) {
									list_dengdai.add(jsonoarray
											.getJSONObject(i));
								}
								listadpater.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						mProgress.dismiss();
						System.out.println("post request onFailure...");
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the dialog closes even if
						// onFailure's dismiss is skipped.
						mProgress.dismiss();
						System.out.println("post request onFinish...");

						super.onFinish();
					}
				});
	}
	/**
	 * Wait-table rows from the last detail reply. MyListAdpater reads it and RequestXiangQing
	 * clears and refills it.
	 */
	private List<JSONObject> list_dengdai = new ArrayList<JSONObject>();

	class MyListHodler {
		public TextView zhuoshu;
		public TextView dengdaishijian;
		public TextView renshu;
	}

	/**
	 * 请求收藏
	 */

	public void RequestShouCang() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", crid);
		asyncHttpClient.post(Network.SHOUCANG_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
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
	 * 请求取消收藏
	 */
	public void RequestQuXiaoShouCang() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", crid);
		asyncHttpClient.post(Network.QUXIAOSHOUCANG_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());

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
	 * 取号的请求
	 */
	String renshu = "1";

	/**
	 * Takes a number for the party size in str. For example, "3人".split("人")[0] sends d_num "3",
	 * and the default "1" has no suffix and is sent unchanged.
	 */
	public void RequestQuHao(String str) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", crid);
		requestParams.put("d_num", str.split("人")[0]);

		asyncHttpClient.post(Network.XIANGQINGQUHAO_IP, requestParams,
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
							// 200 opens the queue details and updates the button from "data". 205,
							// 210 and any other code all show the server message and close the
							// popup the same way.
							if (code == 200) {
								Intent intent = new Intent(ShopActivity.this,
										QuHaoXiangQingActvity.class);
								intent.putExtra("renshu", renshu);
								intent.putExtra("crid", crid);
								startActivity(intent);
								backgroundAlpaha(ShopActivity.this, 1.0f);

								mcontactsBottompopup.dismiss();
								// A "data" value of "1" means a number is now held. Any other
								// value resets the button to "立即取号".
								if (response.getString("data").equals("1")) {
									but_quhao.setText("已取号");
								} else {
									but_quhao.setText("立即取号");
								}
							} else if (code == 205) {
								Toast.makeText(ShopActivity.this, message,
										Toast.LENGTH_SHORT).show();
								backgroundAlpaha(ShopActivity.this, 1.0f);
								mcontactsBottompopup.dismiss();
							} else if(code==210){
								Toast.makeText(ShopActivity.this, message,
										Toast.LENGTH_SHORT).show();
								backgroundAlpaha(ShopActivity.this, 1.0f);
								mcontactsBottompopup.dismiss();
							}else {
								backgroundAlpaha(ShopActivity.this, 1.0f);
								mcontactsBottompopup.dismiss();
								Toast.makeText(ShopActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						// On network failure the popup is closed and alpha restored, so the page
						// is not left dimmed.
						Toast.makeText(ShopActivity.this, "系统繁忙，请稍后再试",
								Toast.LENGTH_LONG).show();
						backgroundAlpaha(ShopActivity.this, 1.0f);
						mcontactsBottompopup.dismiss();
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
	 * Builds the shared "not logged in" popup. Booking, taking a number, favouriting and
	 * complaining all toggle it when no userid is stored.
	 */
	private void initDengLu() {
		contactBottomPopulayout_denglu = View.inflate(this,
				R.layout.popuwindow_tuichu, null);

		mcontactsBottompopup_denglu = new PopupWindow(
				contactBottomPopulayout_denglu);
		mcontactsBottompopup_denglu
				.setContentView(contactBottomPopulayout_denglu);
		mcontactsBottompopup_denglu.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup_denglu.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup_denglu.setFocusable(true);
		mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});
		TextView denglu = (TextView) contactBottomPopulayout_denglu
				.findViewById(R.id.denglu);
		TextView queding = (TextView) contactBottomPopulayout_denglu
				.findViewById(R.id.queding);
		TextView quxiao = (TextView) contactBottomPopulayout_denglu
				.findViewById(R.id.quxiao);
		denglu.setText("您当前还没有登录，是否登录?");
		queding.setText("立即登录");
		queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// The login screen is started first and this popup is closed afterwards. When the
				// user comes back, onResume reloads the details with the new userid.
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(ShopActivity.this, 1.0f);
			}
		});

	}

	class MyViewHodler {
		private LinearLayout ll_renshu;
		private TextView renshu;
	}

	/**
	 * 接收取号得动态广播
	 * 
	 * 
	 */
	class DynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("sele").equals("1")) {
				but_quhao.setText("立即取号");
				// Only this branch touches the enabled state. The other branch changes the label
				// alone.
				but_quhao.setEnabled(true);
			} else {
				but_quhao.setText("已取号");
			}
		}
	}

	class MyViewHodlerPow {
		public TextView name;
	}

	/**
	 * Fills the activity popup's list from arraylistdalibao, the "coun" entries of the last detail
	 * reply. Each row shows the entry's "info".
	 */
	class MyAdpaterPop extends BaseAdapter {

		@Override
		public int getCount() {
			return arraylistdalibao.size();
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
			final MyViewHodlerPow viewpop;
			if (convertView == null) {
				viewpop = new MyViewHodlerPow();
				convertView = View.inflate(ShopActivity.this,
						R.layout.list_item, null);
				viewpop.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewpop);
			} else {
				viewpop = (MyViewHodlerPow) convertView.getTag();
			}
			try {
				viewpop.name.setText(arraylistdalibao.get(position).getString(
						"info"));
				// Padding is given in raw pixels (3 left, 5 right), so it looks thinner on denser
				// screens.
				viewpop.name.setPadding(3, 0, 5, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Ticker entries, one per item of the reply's "couponarr" array. luobowenzi reads it.
	 */
	ArrayList<JSONObject> arraylist = new ArrayList<JSONObject>();
	/**
	 * Activity-popup entries, from the optional "coun" array. It stays empty when the reply has no
	 * such array.
	 */
	ArrayList<JSONObject> arraylistdalibao = new ArrayList<JSONObject>();
}
