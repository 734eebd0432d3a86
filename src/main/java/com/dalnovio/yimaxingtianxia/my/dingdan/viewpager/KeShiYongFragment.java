/*
 * Shows the signed-in user's orders from one paged server endpoint as a list whose rows are either
 * parking-space bookings (cid "0") or table orders, and lets the user open details, cancel, pay,
 * review or start navigation from each row. onCreateView reads the userid and token from the
 * "lonin" preferences and a stored start position from "home", starts a page-1 load, then wires
 * the views, listeners and three reusable popups. Loaded JSON rows pile up in list_keshiyong,
 * which the adapter and the item-click handler index directly by list position. The page field
 * holds the next page to ask for: bottom-of-scroll loads advance it, while pull-to-refresh,
 * cancellation replies and two broadcast receivers start again from page 1. Row buttons copy their
 * row's orderid, cid, shop name and coordinates into shared fields just before opening a popup,
 * and the popups' buttons read those fields.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.TuCaoActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.YuDingXiangQingActivty;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiXiangQingActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.tingchewei.TingCheWeiJieSuanActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener of its own scroll view, so onTouch can spot when the user has dragged
 * to the very bottom and ask for the next page.
 */
public class KeShiYongFragment extends Fragment implements View.OnTouchListener {
	/**
	 * Root of the inflated fragment_keshiyong layout; initView looks up every child view through
	 * it.
	 */
	private View view;
	// 下拉刷新控件
	private SwipeRefreshLayout discover_swipe_refresh;
	// 主页面滚动控件
	private ScrollView discover_scroll_view;
	// 底部加载更多的提示View
	private LinearLayout discover_load_container;

	// 定义Y轴好，实现上滑到页尾是自动加载新数据
	private int lastY;
	// 主要用于标识是否正在加载新的资讯数据(出于页面是否滑动到底部时自动加载新数据的判断)
	boolean isLoad = false;

	private MyListView listview;
	/**
	 * read supplies the userid and token sent with every request; read1 supplies the stored weidu
	 * and jingdu strings that both navigation paths parse into the route's start point.
	 */
	SharedPreferences read, read1;
	/**
	 * Next page to request. RequestKeShiYong adds one only when a reply carries at least one row,
	 * so an empty page keeps the number and the next bottom pull asks for the same page again.
	 */
	int page = 1;

	/**
	 * Raw JSON rows in server order, the only data the adapter and onItemClick read. Page 1
	 * replies clear it first; later pages are appended.
	 */
	ArrayList<JSONObject> list_keshiyong = new ArrayList<JSONObject>();
	/**
	 * Replaced by a new instance on every page-1 reload, which also resets the list view's
	 * recycled rows.
	 */
	private MyAdpater adpater;
	/**
	 * cid, orderid, pname, comadd and the coordinates are overwritten by every getView call. They
	 * hold the row bound most recently, not a tapped row. The cancel and navigation buttons set
	 * the fields the popups read to their own row when tapped.
	 */
	String cid;
	String orderid, pname, comadd;
	/**
	 * Default to 0.0 until a row with both numbers is bound. A row without them leaves the
	 * previous values in place, because getView ignores the exception.
	 */
	double longitude, latitude;
	/**
	 * Shown in onStart and dismissed in onFinish of both list requests, so it covers exactly the
	 * time a list request is in flight.
	 */
	private ProgressAlertDialog mProgress;
	/**
	 * Empty-state view; made visible when a page-1 reply has no readable data.list, and a tap on
	 * it asks for page 1 again.
	 */
	private LinearLayout ll_kongbai;
	/**
	 * Popup that confirms cancelling a table reservation; its yes button calls RequestQuXiao.
	 */
	PopupWindow mcontactsBottompopup_denglu;

	private RelativeLayout rl_tou;
	/**
	 * The first popup confirms cancelling a parking booking; popPortrait1 offers the two map
	 * clients for navigation.
	 */
	PopupWindow mcontactsBottompopup_denglu1, popPortrait1;
	DynamicReceiver dynamicReceiver;
	DynamicReceiver1 dynamicReceiver1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_keshiyong, container, false);
		read = getActivity().getSharedPreferences("lonin", getActivity().MODE_PRIVATE);
		read1 = getActivity().getSharedPreferences("home", getActivity().MODE_PRIVATE);
		// Starts the first page-1 load. Its reply clears list_keshiyong, fills it and sets a fresh
		// adapter on listview, which initView and initData below find and bind.
		RequestKeShiYongshuaxin();
		initView();
		initData();
		initListener();
		// The three popups are built once here and reused by every row: each row's button only
		// sets the shared fields and shows the popup.
		initDengLu();
		initDengLu1();
		PopwinDaoHang();

		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mProgress = new ProgressAlertDialog(getActivity());
		rl_tou = (RelativeLayout) view.findViewById(R.id.rl_tou);
		// The header area is hidden in this list.
		rl_tou.setVisibility(View.GONE);
		discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
		ll_kongbai = (LinearLayout) view.findViewById(R.id.ll_kongbai);
		listview = (MyListView) view.findViewById(R.id.discover_news_list);
		// Any broadcast with action SHUAXIN reaches DynamicReceiver, which reloads only when the
		// extra sele is "页面".
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHUAXIN");
		dynamicReceiver = new DynamicReceiver();
		// Both receivers are registered on the host activity. onDestroyView must unregister them from
		// that same activity, or they stay registered after the fragment is gone.
		getActivity().registerReceiver(dynamicReceiver, filter);

		// Broadcasts with action "shijian" reach DynamicReceiver1, which reloads only when sele is
		// "wht".
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("shijian");
		dynamicReceiver1 = new DynamicReceiver1();
		getActivity().registerReceiver(dynamicReceiver1, filter1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the two registerReceiver calls in initView. Each onCreateView makes and
		// registers new receiver objects, so each view lifetime adds exactly one pair and removes
		// it.
		getActivity().unregisterReceiver(dynamicReceiver);
		getActivity().unregisterReceiver(dynamicReceiver1);
	}


	private void initData() {

		adpater = new MyAdpater();
		listview.setAdapter(adpater);
		// Keeps the list from taking focus inside the scroll view, which holds both the list and
		// the load-more footer.
		listview.setFocusable(false);
		// 下滑中的加载提示默认不显示
		discover_load_container.setVisibility(View.GONE);

	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {

		// 设置下拉刷新监听
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// Resetting page to 1 makes the reply clear list_keshiyong before adding rows. When
			// the scroll view is not at the top, no request is made.
			@Override
			public void onRefresh() {
				// 只有主页面在最顶端时，才进行下拉刷新数据，避免与资讯滚动控件的冲突
				if (discover_scroll_view.getScrollY() == 0) {
					page = 1;
					RequestKeShiYong();

				}

			}
		});

		// 主界面滚动监听
		discover_scroll_view.setOnTouchListener(this);
		// 列表点击监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Routes a tap by the row's status fields. Parking rows (cid "0"): carisorepast "1"
			// opens the space details, "2" opens settlement. Table rows: istui "2" or "3" do
			// nothing; isyuz "1" with isorepast "0" opens the reservation; isyuz "2" and paid "1"
			// opens the order details; any other isyuz and unpaid opens payment. Any missing field
			// ends the tap through the JSONException catch.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes list_keshiyong directly, because the adapter's getItem
					// returns null.
					if (list_keshiyong.get(position).getString("cid").equals("0")) {
						if (list_keshiyong.get(position).getString("carisorepast").equals("1")) {
							Intent intent = new Intent(getActivity(), CheWeiXinXiXiangQingActivity.class);
							intent.putExtra("orderid", list_keshiyong.get(position).getString("orderid"));
							intent.putExtra("tingcheweihao", list_keshiyong.get(position).getString("cname"));
							startActivity(intent);
						} else if (list_keshiyong.get(position).getString("carisorepast").equals("2")) {
							try {
								long time = System.currentTimeMillis();
								// carstarttime is parsed as local "yyyy-MM-dd HH:mm"; a different
								// format ends in the ParseException catch with no screen opened.
								long end_time = getTime(list_keshiyong.get(position).getString("carstarttime"));
								// 相差秒
								long time1 = (time - end_time) / 1000;
								int h, m, s;
								h = (int) (time1 % 60);
								m = (int) (time1 / 60 % 60);
								// s holds whole hours elapsed. Example: parking started 2 h 30 min
								// ago gives time1 = 9000, s = 2, so zongjiage below is carcost ×
								// 3; any started hour is charged as a full one.
								s = (int) (time1 / 3600);
								Intent intent = new Intent(getActivity(), TingCheWeiJieSuanActivity.class);
								// The settlement screen gets the start as Unix seconds in a
								// string, such as 1500000000 for a start 1,500,000,000,000 ms
								// after the epoch.
								intent.putExtra("starttime", (end_time / 1000) + "");
								intent.putExtra("zid", list_keshiyong.get(position).getString("car_num"));
								intent.putExtra("cid", list_keshiyong.get(position).getString("cid"));
								// getInt makes carcost a whole number; a value that is not numeric
								// throws JSONException and is caught by the outer handler.
								intent.putExtra("zongjiage", list_keshiyong.get(position).getInt("carcost") * (s + 1));
								startActivity(intent);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else if (list_keshiyong.get(position).getString("carisorepast").equals("3")) {

						}
					} else {

						if (list_keshiyong.get(position).getString("istui").equals("3") || list_keshiyong.get(position).getString("istui").equals("2")) {


						} else {
							if (list_keshiyong.get(position).getString("isyuz").equals("1")) {

								if (list_keshiyong.get(position).getString("isorepast").equals("0")) {
									Intent intent = new Intent(getActivity(), YuDingXiangQingActivty.class);
									intent.putExtra("orderid", list_keshiyong.get(position).getString("orderid"));
									intent.putExtra("cid", list_keshiyong.get(position).getString("cid"));
									intent.putExtra("shifouxianshi", list_keshiyong.get(position).getString("isorepast"));

									startActivity(intent);
								} else if (list_keshiyong.get(position).getString("isorepast").equals("3")) {

								}
							} else if (list_keshiyong.get(position).getString("isyuz").equals("2")) {

								if (list_keshiyong.get(position).getString("paid").equals("1")) {

									if (list_keshiyong.get(position).getString("isorepast").equals("2")) {
										// Both isorepast branches open the same screen with the
										// same extras, under the key order_id rather than orderid.
										Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
										intent.putExtra("order_id", list_keshiyong.get(position).getString("orderid"));
										intent.putExtra("cid", list_keshiyong.get(position).getString("cid"));
										startActivity(intent);
									} else {
										Intent intent = new Intent(getActivity(), DingDangXiangQingActivity.class);
										intent.putExtra("order_id", list_keshiyong.get(position).getString("orderid"));
										intent.putExtra("cid", list_keshiyong.get(position).getString("cid"));
										startActivity(intent);
									}
								}

							} else {
								// Reached for isyuz values other than "1" and "2"; only unpaid
								// rows open payment, with the shop shown as "pname(comadd)".
								if (!list_keshiyong.get(position).getString("paid").equals("1")) {

									Intent intent = new Intent(getActivity(), ZhiFuDingDanActivity.class);
									intent.putExtra("orderid", list_keshiyong.get(position).getString("orderid"));
									intent.putExtra("name", list_keshiyong.get(position).getString("pname") + "(" + list_keshiyong.get(position).getString("comadd") + ")");
									startActivity(intent);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		ll_kongbai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestKeShiYongshuaxin();
			}
		});

	}

	/**
	 * 主界面滚动监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MOVE only sets a flag; the load starts on ACTION_UP, so one drag to the bottom
		// triggers one request however many move events it produces.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 已经滑动到底部,开始加载更多的新闻
				if (isLoad) {
					// Clearing the flag before the request means a second lift without a new drag
					// to the bottom does not ask again.
					isLoad = false;
					RequestKeShiYong();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				lastY = discover_scroll_view.getScrollY();
				View childView = discover_scroll_view.getChildAt(0);
				// The bottom is the largest scroll offset: child height minus view height.
				// Example: content 2000 px in an 800 px view reaches it at lastY = 1200. lastY > 0
				// rules out content no taller than the view, where that offset is 0 or less.
				if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
					// 自定义ProgressBar(显示正在加载)
					discover_load_container.setVisibility(View.VISIBLE);
					isLoad = true;
				}
				break;
		}

		// Returning false leaves the touch to the ScrollView, so scrolling keeps working while
		// this listener watches it.
		return false;

	}

	/**
	 * Loads the page held in page, with userid and token from the "lonin" preferences.
	 * Pull-to-refresh and bottom-of-scroll paging both use it; the page-1 reload is the separate
	 * RequestKeShiYongshuaxin.
	 */
	public void RequestKeShiYong() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", "" + read.getString("userid", ""));
		requestParams.put("token", "" + read.getString("token", ""));
		requestParams.put("page", "" + page);
		asyncHttpClient.post(Network.DINGDAN_KESHIYONG, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}

			/**
			 * 请求失败时，调用的方法
			 */
			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				// On network failure the spinner and footer are turned off and page is unchanged,
				// so the same page is asked for next time.
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				super.onFailure(error);
			}

			/**
			 * 请求成功，调用该方法 response为请求到的内容
			 */
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code = response.getInt("code");
					String message = response.getString("message");
					if (code == 200) {
						if (page == 1) {
							// Cleared only when the reply is for page 1 and has code 200; a
							// missing data object then still leaves the list empty, since
							// getJSONObject throws into the outer catch.
							list_keshiyong.clear();
						}
						JSONObject jsonObject = response.getJSONObject("data");
						try {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							if (jsonArray.length() > 0) {
								// page moves on only when rows came back; an empty list marks the
								// end and the list is left as it was.
								page++;
								for (int i = 0; i < jsonArray.length(); i++) {
									list_keshiyong.add(jsonArray.getJSONObject(i));
								}
							}
						} catch (Exception e) {

						}
					} else if (getActivity() != null) {
						// Non-200 replies show the server's message, only while the fragment is
						// attached, since getActivity() is null after detaching.
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every parsed reply, success or not, so the list, spinner and footer
				// always reflect the latest state.
				adpater.notifyDataSetChanged();
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				super.onSuccess(response);
			}

			@Override
			public void onFinish() {
				mProgress.dismiss();
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});
	}

	// 重新加载第一页数据
	public void RequestKeShiYongshuaxin() {

		// Always asks the server for page 1; a 200 reply sets the page field to follow it.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", "" + read.getString("userid", ""));
		// Sends the same userid and token as RequestKeShiYong, but always asks for page 1.
		requestParams.put("token", "" + read.getString("token", ""));
		requestParams.put("page", "1");
		asyncHttpClient.post(Network.DINGDAN_KESHIYONG, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}

			/**
			 * 请求失败时，调用的方法
			 */
			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				super.onFailure(error);
			}

			/**
			 * 请求成功，调用该方法 response为请求到的内容
			 */
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code = response.getInt("code");
					String message = response.getString("message");
					if (code == 200) {
						// Page one replaces the whole list, and paging goes on from there as after
						// RequestKeShiYong's page 1.
						list_keshiyong.clear();
						try {
							JSONObject jsonObject = response.getJSONObject("data");

							JSONArray jsonArray = jsonObject.getJSONArray("list");
							// With rows, the next bottom pull asks for page 2; an empty first page
							// leaves page at 1.
							page = jsonArray.length() > 0 ? 2 : 1;
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									list_keshiyong.add(jsonArray.getJSONObject(i));
								}
							}
						} catch (Exception e) {
							// Any failure reading data.list after the list was cleared shows the
							// empty-state view, so a page-1 reply without rows data shows that
							// view over an empty list.
							ll_kongbai.setVisibility(View.VISIBLE);
						}
					} else if (getActivity() != null) {
						// A non-200 reply keeps the current rows and only shows the server's
						// message.
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A new adapter is set even when nothing changed, which rebinds every visible row
				// from list_keshiyong.
				adpater = new MyAdpater();
				listview.setAdapter(adpater);
				adpater.notifyDataSetChanged();
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				super.onSuccess(response);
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
	 * Builds the table-reservation cancel popup once. The yes button sends the cancel for the cid
	 * and orderid fields that the row's cancel button set just before showing it; both buttons
	 * close it and restore the window alpha.
	 */
	private void initDengLu() {
		View contactBottomPopulayout_denglu = View.inflate(getActivity(), R.layout.popuwindow_tuichu, null);// 需要用到的布局界面，将布局中的内容显示出来
		mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu); // 新建弹出框
		mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu); // 设置要显示的布局
		mcontactsBottompopup_denglu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		mcontactsBottompopup_denglu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
		mcontactsBottompopup_denglu.setFocusable(true);// 设置弹出窗体可点击
		mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Any dismissal, including back or an outside tap, undoes the 0.5 dimming applied
				// when the popup was shown.
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
		TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
		TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
		denglu.setText("是否取消预约");
		queding.setText("是");
		quxiao.setText("否");
		// 添加各个组件的事件监听
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestQuXiao();
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});

	}

	/**
	 * Same layout and texts as initDengLu in a separate window, for parking bookings; its yes
	 * button cancels through RequestQuXiao_chewei, which needs only the order id.
	 */
	private void initDengLu1() {
		View contactBottomPopulayout_denglu = View.inflate(getActivity(), R.layout.popuwindow_tuichu, null);// 需要用到的布局界面，将布局中的内容显示出来
		mcontactsBottompopup_denglu1 = new PopupWindow(contactBottomPopulayout_denglu); // 新建弹出框
		mcontactsBottompopup_denglu1.setContentView(contactBottomPopulayout_denglu); // 设置要显示的布局
		mcontactsBottompopup_denglu1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		mcontactsBottompopup_denglu1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
		mcontactsBottompopup_denglu1.setFocusable(true);// 设置弹出窗体可点击
		mcontactsBottompopup_denglu1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		TextView denglu = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
		TextView queding = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
		TextView quxiao = (TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
		denglu.setText("是否取消预约");
		queding.setText("是");
		quxiao.setText("否");
		// 添加各个组件的事件监听
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderid is read at tap time, so it is the value the parking row's cancel button
				// stored, unless a later getView has overwritten it since.
				RequestQuXiao_chewei(orderid);
				mcontactsBottompopup_denglu1.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mcontactsBottompopup_denglu1.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});

	}

	/** Points the navigation popup at row r: its shop and coordinates. */
	void daoHangTo(JSONObject r) {
		pname = r.optString("pname");
		comadd = r.optString("comadd");
		// optDouble returns NaN when the key is missing or not numeric, so such a row sends NaN
		// coordinates to the map clients.
		latitude = r.optDouble("latitude");
		longitude = r.optDouble("longitude");
	}

	/**
	 * Sets the alpha of the whole host window: callers pass 0.5f when showing a popup and 1f on
	 * dismissal. FLAG_DIM_BEHIND is added on every call and never cleared here.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Cancels the table reservation identified by the cid and orderid fields, meaning the row
	 * bound last. Success needs code 200 and data 1. It then reloads and broadcasts SHUAXIN with
	 * sele "页面". This fragment's own DynamicReceiver also receives that broadcast, so page 1 is
	 * requested twice. Non-200 codes and failures show the failure toast.
	 */
	public void RequestQuXiao() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		// Both ids come from fields, not from a parameter, so they must have been set by the row's
		// cancel button before this runs.
		requestParams.put("cid", cid);
		requestParams.put("orderid", orderid);
		asyncHttpClient.post(Network.QUXIAOYUYUE_IP, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}

			/**
			 * 请求失败时，调用的方法
			 */
			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "订单取消失败", Toast.LENGTH_SHORT).show();
				}
				super.onFailure(error);
			}

			/**
			 * 请求成功，调用该方法 response为请求到的内容
			 */
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code = response.getInt("code");
					if (code == 200) {
						// The server signals the cancel itself through data: 1 means done,
						// anything else shows the failure toast.
						int fan = response.getInt("data");
						if (fan == 1) {
							RequestKeShiYongshuaxin();
							Intent intent = new Intent();
							intent.setAction("SHUAXIN");
							// Listeners on SHUAXIN reload only when sele is "页面", which this extra
							// satisfies.
							intent.putExtra("sele", "页面");
							getActivity().sendBroadcast(intent);
						} else {
							Toast.makeText(getActivity(), "订单取消失败", Toast.LENGTH_SHORT).show();
						}

					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), "订单取消失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(response);
			}

			@Override
			public void onFinish() {
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});
	}

	/**
	 * Turns "yyyy-MM-dd HH:mm" text into epoch milliseconds in the device's time zone. A fresh
	 * formatter per call avoids sharing a SimpleDateFormat between threads; text after the
	 * minutes, such as seconds, is ignored by parse.
	 */
	public static long getTime(String time) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.parse(time).getTime();
	}

	/**
	 * 将时间戳转化为HH:mm:ss格式
	 */
	public static String getHMS1(long timetemp) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timetemp); // 设置成传入的时间戳
		SimpleDateFormat fmat = new SimpleDateFormat("HH:mm:ss");
		String time = fmat.format(calendar.getTime());
		return time;
	}

	/**
	 * Adapter over list_keshiyong. getItem returns null and getItemId 0, so callers read rows from
	 * the list by position.
	 */
	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return list_keshiyong.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles row views: a new row inflates quanbudingdan_item and caches its views in a
			// holder through setTag; a recycled row takes the holder back through getTag.
			MyViewHodler viewhodler = null;
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(getActivity(), R.layout.quanbudingdan_item, null);
				viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewhodler.tv_wwenzi1 = (TextView) convertView.findViewById(R.id.tv_wwenzi1);
				viewhodler.tv_wwenzi2 = (TextView) convertView.findViewById(R.id.tv_wwenzi2);
				viewhodler.tv_wwenzi3 = (TextView) convertView.findViewById(R.id.tv_wwenzi3);
				viewhodler.tv_wwenzi4 = (TextView) convertView.findViewById(R.id.tv_wwenzi4);
				viewhodler.tv_wwenzi5 = (TextView) convertView.findViewById(R.id.tv_wwenzi5);
				viewhodler.tv_wwenzi6 = (TextView) convertView.findViewById(R.id.tv_wwenzi6);
				viewhodler.tv_wwenzi7 = (TextView) convertView.findViewById(R.id.tv_wwenzi7);
				viewhodler.but1 = (Button) convertView.findViewById(R.id.but1);
				viewhodler.but2 = (Button) convertView.findViewById(R.id.but2);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}

			// Every getString here throws if its key is missing, so a row without any of these
			// fields keeps whatever a recycled view last showed, with its old listeners.
			try {
				String saleprice = list_keshiyong.get(position).getString("saleprice");
				// This write, and the pname, comadd, orderid and coordinate writes below, happen
				// for every bound row, as the field comment explains.
				cid = list_keshiyong.get(position).getString("cid");
				String carcid = list_keshiyong.get(position).getString("carcid");
				String zid = list_keshiyong.get(position).getString("zid");
				final String car_num = list_keshiyong.get(position).getString("car_num");
				String addtime = list_keshiyong.get(position).getString("addtime");
				String starttime = list_keshiyong.get(position).getString("starttime");
				final String carstarttime = list_keshiyong.get(position).getString("carstarttime");
				String carendtime = list_keshiyong.get(position).getString("carendtime");
				String caraddtime = list_keshiyong.get(position).getString("caraddtime");
				String carisorepast = list_keshiyong.get(position).getString("carisorepast");
				String isorepast = list_keshiyong.get(position).getString("isorepast");
				String isyuz = list_keshiyong.get(position).getString("isyuz");
				String cname = list_keshiyong.get(position).getString("cname");
				String zname = list_keshiyong.get(position).getString("zname");
				String carprice = list_keshiyong.get(position).getString("carprice");
				pname = list_keshiyong.get(position).getString("pname");
				comadd = list_keshiyong.get(position).getString("comadd");
				orderid = list_keshiyong.get(position).getString("orderid");
				try {
					longitude = list_keshiyong.get(position).getDouble("longitude");
					latitude = list_keshiyong.get(position).getDouble("latitude");
				} catch (Exception e) {

				}
				final String paid = list_keshiyong.get(position).getString("paid");
				final String istui = list_keshiyong.get(position).getString("istui");
				final String logo = list_keshiyong.get(position).getString("logo");
				final String carcost = list_keshiyong.get(position).getString("carcost");
				String dingingtype = list_keshiyong.get(position).getString("dingingtype");

				// but2 is made visible on every bind because the istui "1" branch hides it and a
				// recycled view may carry that state.
				viewhodler.but2.setVisibility(View.VISIBLE);
				// cid "0" marks a parking-space booking; any other cid is a table order, branched
				// on istui, isyuz, isorepast and paid.
				if (cid.equals("0")) {
					if (carisorepast.equals("1")) {
						viewhodler.tv_wwenzi5.setText("正在进行");
						viewhodler.but1.setVisibility(View.VISIBLE);
						viewhodler.but1.setText("取消预订");
						viewhodler.but2.setText("导航");
						viewhodler.tv_wwenzi2.setText("停车时间：--");
						viewhodler.tv_wwenzi3.setText("费用：--");
						viewhodler.tv_wwenzi6.setText("车位号");
						viewhodler.tv_wwenzi7.setText(cname);
						viewhodler.tv_wwenzi4.setVisibility(View.GONE);
						// Listeners are set on each bind because rows are recycled: the listener
						// must capture the row's current position, not the one the view was first
						// made for.
						viewhodler.but1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The cancel target is re-read from the row at tap time, so the
								// popup acts on this row even after other rows were bound.
								orderid = list_keshiyong.get(position).optString("orderid");
								if (mcontactsBottompopup_denglu1.isShowing()) {
									mcontactsBottompopup_denglu1.dismiss();
									backgroundAlpaha(getActivity(), 1f);
								} else {
									backgroundAlpaha(getActivity(), 0.5f);
									mcontactsBottompopup_denglu1.showAtLocation(getActivity().findViewById(R.id.ll),
											Gravity.CENTER, 0, 0);
								}
							}
						});
						viewhodler.but2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								daoHangTo(list_keshiyong.get(position));
								popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll),
										Gravity.BOTTOM, 0, 0);
								backgroundAlpaha(getActivity(), 0.5f);
							}
						});

					} else if (carisorepast.equals("2")) {
						viewhodler.tv_wwenzi5.setText("正在停车");
						viewhodler.but1.setVisibility(View.GONE);
						viewhodler.but2.setText("点击上锁");
						viewhodler.tv_wwenzi2.setText("停车时间：--");
						viewhodler.tv_wwenzi3.setText("费用：--");
						viewhodler.tv_wwenzi6.setText("车位号");
						viewhodler.tv_wwenzi7.setText(cname);
						viewhodler.tv_wwenzi4.setVisibility(View.GONE);
						// Same price rule as onItemClick: carcost × (whole hours since
						// carstarttime + 1).
						viewhodler.but2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								try {
									long time = System.currentTimeMillis();
									long end_time = getTime(carstarttime);
									// 相差秒
									long time1 = (time - end_time) / 1000;
									int h, m, s;
									h = (int) (time1 % 60);
									m = (int) (time1 / 60 % 60);
									s = (int) (time1 / 3600);
									Intent intent = new Intent(getActivity(), TingCheWeiJieSuanActivity.class);
									intent.putExtra("starttime", (end_time / 1000) + "");
									intent.putExtra("zid", car_num);
									intent.putExtra("cid", list_keshiyong.get(position).optString("cid"));
									// Integer.parseInt accepts only whole-number text, as getInt
									// does in onItemClick.
									intent.putExtra("zongjiage", Integer.parseInt(carcost) * (s + 1));
									startActivity(intent);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						});
					} else if (carisorepast.equals("3")) {

					}
					// Parking rows show the shop as "pname(comadd)" and their creation time from
					// caraddtime, whatever carisorepast is.
					viewhodler.tv_name.setText(pname + "(" + comadd + ")");
					viewhodler.tv_wwenzi1.setText(caraddtime + " 创建");
				} else {
					// istui "1" rows are display-only: both buttons hidden and no status text.
					if (istui.equals("1")) {
						viewhodler.but1.setVisibility(View.GONE);
						viewhodler.but2.setVisibility(View.GONE);
						viewhodler.tv_name.setText(pname + "(" + comadd + ")");
						viewhodler.tv_wwenzi5.setText("");
						viewhodler.tv_wwenzi6.setText("桌位号");
						viewhodler.tv_wwenzi7.setText(zname);
						viewhodler.tv_wwenzi1.setText(addtime + " 创建");
						viewhodler.tv_wwenzi4.setVisibility(View.GONE);
						viewhodler.tv_wwenzi2.setText("就餐时间：" + starttime);
						viewhodler.tv_wwenzi3.setText("就餐人数：" + list_keshiyong.get(position).getString("num") + " 人");
					} else {
						if (isyuz.equals("1")) {

							// A booked reservation (isyuz "1", isorepast "0") is the only table
							// row offering cancellation; but1 opens the cancel popup and but2
							// opens navigation.
							if (isorepast.equals("0")) {
								viewhodler.but1.setText("取消预订");
								viewhodler.but1.setVisibility(View.VISIBLE);
								viewhodler.but2.setText("导航");
								orderid = list_keshiyong.get(position).getString("orderid");
								cid = list_keshiyong.get(position).getString("cid");
								viewhodler.tv_name.setText(pname + "(" + comadd + ")");
								viewhodler.tv_wwenzi5.setText("已预订");
								viewhodler.tv_wwenzi6.setText("桌位号");
								viewhodler.tv_wwenzi7.setText(list_keshiyong.get(position).getString("zname"));
								viewhodler.tv_wwenzi1.setText(list_keshiyong.get(position).getString("addtime") + " 创建");
								viewhodler.tv_wwenzi4.setVisibility(View.GONE);
								viewhodler.tv_wwenzi2.setText("就餐时间：" + list_keshiyong.get(position).getString("starttime"));
								viewhodler.tv_wwenzi3.setText("就餐人数：" + list_keshiyong.get(position).getString("num") + " 人");
								viewhodler.but1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// cid and orderid are set together at tap time because
										// RequestQuXiao sends both.
										orderid = list_keshiyong.get(position).optString("orderid"); cid = list_keshiyong.get(position).optString("cid");
										if (mcontactsBottompopup_denglu.isShowing()) {
											mcontactsBottompopup_denglu.dismiss();
											backgroundAlpaha(getActivity(), 1f);
										} else {
											backgroundAlpaha(getActivity(), 0.5f);
											mcontactsBottompopup_denglu.showAtLocation(getActivity().findViewById(R.id.ll),
													Gravity.CENTER, 0, 0);
										}
									}
								});
								viewhodler.but2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										daoHangTo(list_keshiyong.get(position));
										popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.BOTTOM,
												0, 0);
										backgroundAlpaha(getActivity(), 0.5f);

									}
								});
							} else if (isorepast.equals("3")) {

							}
						} else if (isyuz.equals("2")) {

							if (paid.equals("1")) {

								// A paid order with isorepast "2" offers a review instead of
								// navigation; the review screen gets the shop name, logo and order
								// id.
								if (isorepast.equals("2")) {
									viewhodler.but2.setText("去评价");
									viewhodler.but1.setVisibility(View.GONE);
									viewhodler.tv_name.setText(pname + "(" + comadd + ")");
									viewhodler.tv_wwenzi5.setText("正在进行");
									viewhodler.tv_wwenzi6.setText("桌位号");
									viewhodler.tv_wwenzi7.setText(list_keshiyong.get(position).getString("zname"));
									viewhodler.tv_wwenzi1.setText(list_keshiyong.get(position).getString("addtime") + " 创建");
									viewhodler.tv_wwenzi4.setVisibility(View.GONE);
									viewhodler.tv_wwenzi2.setText("就餐时间：" + list_keshiyong.get(position).getString("starttime"));
									viewhodler.tv_wwenzi3.setText("就餐人数：" + list_keshiyong.get(position).getString("num") + " 人");
									viewhodler.but2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(getActivity(), TuCaoActivity.class);
											intent.putExtra("name", list_keshiyong.get(position).optString("pname") + "(" + list_keshiyong.get(position).optString("comadd") + ")");
											intent.putExtra("logo", logo);
											intent.putExtra("orderid", list_keshiyong.get(position).optString("orderid"));
											startActivity(intent);
										}
									});

								} else {

									// Any other paid state keeps only navigation on but2.
									viewhodler.but1.setVisibility(View.GONE);
									viewhodler.but2.setText("导航");
									orderid = list_keshiyong.get(position).getString("orderid");
									cid = list_keshiyong.get(position).getString("cid");
									viewhodler.tv_name.setText(pname + "(" + comadd + ")");
									viewhodler.tv_wwenzi5.setText("正在进行");
									viewhodler.tv_wwenzi6.setText("桌位号");
									viewhodler.tv_wwenzi7.setText(list_keshiyong.get(position).getString("zname"));
									viewhodler.tv_wwenzi1.setText(list_keshiyong.get(position).getString("addtime") + " 创建");
									viewhodler.tv_wwenzi4.setVisibility(View.GONE);
									viewhodler.tv_wwenzi2.setText("就餐时间：" + list_keshiyong.get(position).getString("starttime"));
									viewhodler.tv_wwenzi3.setText("就餐人数：" + list_keshiyong.get(position).getString("num") + " 人");
									viewhodler.but2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											daoHangTo(list_keshiyong.get(position));
											popPortrait1.showAtLocation(getActivity().findViewById(R.id.ll), Gravity.BOTTOM,
													0, 0);
											backgroundAlpaha(getActivity(), 0.5f);

										}
									});

								}
							}


						} else {
							// Unpaid orders of any other isyuz show only a payment button; paid
							// ones here get no button setup on this bind.
							if (!paid.equals("1")) {

								viewhodler.but1.setVisibility(View.GONE);
								viewhodler.but2.setText("去付款");
								orderid = list_keshiyong.get(position).getString("orderid");
								cid = list_keshiyong.get(position).getString("cid");
								viewhodler.tv_name.setText(list_keshiyong.get(position).getString("pname") + "(" + list_keshiyong.get(position).getString("comadd") + ")");
								viewhodler.tv_wwenzi5.setText("正在进行");
								viewhodler.tv_wwenzi6.setText("桌位号");
								viewhodler.tv_wwenzi7.setText(list_keshiyong.get(position).getString("zname"));
								viewhodler.tv_wwenzi1.setText(list_keshiyong.get(position).getString("addtime") + " 创建");
								viewhodler.tv_wwenzi4.setVisibility(View.GONE);
								viewhodler.tv_wwenzi2.setText("就餐时间：" + list_keshiyong.get(position).getString("starttime"));
								viewhodler.tv_wwenzi3.setText("就餐人数：" + list_keshiyong.get(position).getString("num") + " 人");
								viewhodler.but2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), ZhiFuDingDanActivity.class);
										intent.putExtra("orderid", list_keshiyong.get(position).optString("orderid"));
										intent.putExtra("name", list_keshiyong.get(position).optString("pname") + "(" + list_keshiyong.get(position).optString("comadd") + ")");
										startActivity(intent);
									}
								});
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}


	}

	/**
	 * Holds the row's looked-up views so a recycled row skips the findViewById calls.
	 */
	class MyViewHodler {
		public TextView tv_name, tv_wwenzi1, tv_wwenzi2, tv_wwenzi3, tv_wwenzi4, tv_wwenzi5, tv_wwenzi6, tv_wwenzi7;
		public Button but1, but2;

	}

	// 取消车位预约
	public void RequestQuXiao_chewei(String orderid) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("orderid", orderid);
		asyncHttpClient.post(Network.CAR_QUXIAO_IP, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}

			/**
			 * 请求失败时，调用的方法
			 */
			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				super.onFailure(error);
			}

			/**
			 * 请求成功，调用该方法 response为请求到的内容
			 */
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code = response.getInt("code");
					String message = response.getString("message");
					if (code == 200) {
						RequestKeShiYongshuaxin();
						Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(response);
			}

			@Override
			public void onFinish() {
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});
	}

	/**
	 * Builds the navigation chooser once. The first option opens a Baidu transit route through
	 * kehuduan, the second launches the other map client by URI when its package is installed;
	 * each closes the popup. Destination values come from the fields daoHangTo set.
	 */
	public void PopwinDaoHang() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_portrait_query, null);
		popPortrait1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popPortrait1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popPortrait1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popPortrait1.setFocusable(true);
		popPortrait1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
		TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
		LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
		// The layout's album and photo entries are reused as the two map choices.
		pop_portrait_album.setText("百度地图");
		pop_portrait_takephoto.setText("高德地图");
		// Lets a tap outside close the chooser, which then runs the dismiss listener that restores
		// full alpha.
		popPortrait1.setOutsideTouchable(true);
		popPortrait1.update();
		pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPortrait1.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		pop_portrait_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				kehuduan();
				popPortrait1.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});
		pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installation is detected through the package manager.
				if (isInstallByread("com.autonavi.minimap")) {
					Intent intent = new Intent();
					// The start point uses weidu as slat and jingdu as slon. The destination uses
					// the latitude and longitude fields of the row whose 导航 was tapped.
					intent.setData(Uri
							.parse("androidamap://route?sourceApplication=softname&slat="
									+ Double.parseDouble(read1.getString("weidu", "")) + "&slon="
									+ Double.parseDouble(read1.getString("jingdu", "")) + "&sname=我的位置&dlat="
									+ latitude + "&dlon=" + longitude + "&dname=" + pname + "("+comadd+")"+ "&dev=0&m=0&t=1&showType=1"));
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "您还没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
				}
				popPortrait1.dismiss();
				backgroundAlpaha(getActivity(), 1f);
			}
		});
	}

	/**
	 * Plans a Baidu transit route from the stored position to the coordinates and name in the
	 * shared fields, using the bus_recommend_way strategy.
	 */
	public void kehuduan() {

		// LatLng takes latitude first: the stored weidu is the start latitude, jingdu the longitude.
		LatLng spt = new LatLng(Double.parseDouble(read1.getString("weidu", "")), Double.parseDouble(read1.getString("jingdu", "")));
		// Uses the coordinates daoHangTo copied from the row whose navigation button was tapped.
		LatLng ept = new LatLng(latitude, longitude);

		RouteParaOption para = new RouteParaOption()
				.startPoint(spt).endPoint(ept).startName("我的位置").endName(pname + "(" + comadd + ")").busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

		// Any exception from launching the Baidu route is reported with a toast, and the popup is
		// closed either way.
		try {
			BaiduMapRoutePlan.openBaiduMapTransitRoute(para, getActivity());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "无法打开百度地图", Toast.LENGTH_SHORT).show();
		}

		popPortrait1.dismiss();
	}

	/**
	 * Returns true only when the package manager knows the package.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			// Flag 0 asks for basic package info only; the call serves only as an existence check.
			getActivity().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Reloads page 1 on the "shijian" broadcast when its sele extra is "wht"; other sele values
	 * are ignored.
	 */
	class DynamicReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sele = intent.getStringExtra("sele");
			if (sele.equals("wht")) {
				RequestKeShiYongshuaxin();
			}
		}
	}

	/**
	 * Reloads page 1 on SHUAXIN broadcasts whose sele is "页面", including the one RequestQuXiao
	 * sends after a successful cancel.
	 */
	class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sele = intent.getStringExtra("sele");
			if (sele.equals("页面")) {
				RequestKeShiYongshuaxin();
			}

		}
	}
}
