/*
 * Shows the signed-in user's pre-order list, loaded one page at a time from the server into a
 * shared list of JSON objects that the adapter draws row by row. Each request sends the user id
 * and token from preferences plus the `page` counter; the response handler appends rows, advances
 * `page` only when rows arrive, and toggles between the list and the empty view. A swipe refresh
 * at the top, a tap on the empty view, or a matching "SHUAXIN" broadcast resets `page` to 1 and
 * reloads. Dragging to the bottom of the scroll view and releasing asks for the next page. Tapping
 * a row opens either the order detail screen or the payment screen, depending on its pay and meal
 * state.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuDianDingDanActivity extends BaseActivity implements View.OnTouchListener{

	/** 标题 */
	private TextView tv_name;
	/** 无数据时的空白页 */
	private LinearLayout ll_kongbai;
	/** 返回按钮 */
	private LinearLayout ll_back;
	/**设置允许刷新*/
	private SwipeRefreshLayout discover_swipe_refresh;
    /**ScrollView控件*/
    private ScrollView discover_scroll_view;
    /** 滑动翻页的进度条 */
    private LinearLayout discover_load_container;
    /** 判断是否滑到底部*/
    private int lastY;
    /** 是否加载更多*/
    boolean isLoad = false;
    private ProgressAlertDialog mProgress;
    private MyListView listview;
    private MyAdpater adpater;
    /**
     * Preferences file "lonin", which supplies the userid and token for every request; it must be
     * assigned before RequestYuDian runs.
     */
    SharedPreferences read;
	@Override
	public int getLayoutResID() {
		return R.layout.fragment_keshiyong;
	}

	/**
	 * Next page to request. It is reset to 1 for a full reload and incremented only after a
	 * non-empty page, so an empty reply leaves it unchanged and the next bottom drag asks for the
	 * same page again.
	 */
	int page=1;
	@Override
	public void initView() {
		mProgress = new ProgressAlertDialog(this);
		read=getSharedPreferences("lonin", MODE_PRIVATE);
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView)findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout)findViewById(R.id.footview_container);
		ll_kongbai=(LinearLayout) findViewById(R.id.ll_kongbai);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_name=(TextView) findViewById(R.id.tv_name);
		listview=(MyListView) findViewById(R.id.discover_news_list);
		RequestYuDian();
		// 注册动态广播
		IntentFilter intentFilter = new IntentFilter();
		// Only this action reaches the receiver, and onReceive filters further on the "sele"
		// extra.
		intentFilter.addAction("SHUAXIN");// 只接收带有该action的广播
		dynamicReceiver = new DynamicReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		YuDianDingDanActivity.this.registerReceiver(dynamicReceiver, intentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销动态广播
		YuDianDingDanActivity.this.unregisterReceiver(dynamicReceiver);
	}
	@Override
	public void initListener() {
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //处理当滑动到顶部不能下滑
                if (discover_scroll_view.getScrollY() == 0) {
                	page=1;
                	RequestYuDian();
                }
            }
        });
		// onTouch returns false, so the scroll view still scrolls normally while bottom detection
		// runs.
		discover_scroll_view.setOnTouchListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		ll_kongbai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retries from the first page, since the empty view appears both for no data and
				// for a non-200 reply.
				page=1;
				RequestYuDian();
			}
		});
	}

	@Override
	public void initData() {
		listview.setFocusable(false);
		discover_load_container.setVisibility(View.GONE);
		tv_name.setText("预点菜单");
		adpater = new MyAdpater();
		listview.setAdapter(adpater);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Paid orders and cancelled orders (isorepast "3") open the detail screen with
					// the extras "order_id" and "cid". Any other order opens the payment screen
					// with "orderid" and a title built the same way as the row name. A missing key
					// throws JSONException, which is caught, so nothing opens.
					if(list.get(position).getString("ispay").equals("1")){
						Intent intent = new Intent(YuDianDingDanActivity.this,DingDangXiangQingActivity.class);
						intent.putExtra("order_id", list.get(position).getString("orderid"));
						intent.putExtra("cid", list.get(position).getString("cid"));
						startActivity(intent);
					}else{
						if(list.get(position).getString("isorepast").equals("3")){
							Intent intent = new Intent(YuDianDingDanActivity.this,DingDangXiangQingActivity.class);
							intent.putExtra("order_id", list.get(position).getString("orderid"));
							intent.putExtra("cid", list.get(position).getString("cid"));
							startActivity(intent);
						}else{
							Intent intent = new Intent(YuDianDingDanActivity.this,ZhiFuDingDanActivity.class);
							intent.putExtra("orderid", list.get(position).getString("orderid"));
							intent.putExtra("name", list.get(position).getString("pname")+"("+list.get(position).getString("comadd")+")");
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the shared list. getItem returns null and getItemId returns 0, so
			// any code that needs a row must index the list directly.
			return list.size();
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
			MyViewHodler viewhodler;
			// A new view is inflated only when nothing is recycled; the holder kept in the tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(YuDianDingDanActivity.this, R.layout.item_list_keshiyong, null);
				viewhodler.keshiyong = (LinearLayout) convertView.findViewById(R.id.keshiyong);
				viewhodler.yudiandingdan = (LinearLayout) convertView.findViewById(R.id.yudiandingdan);
				viewhodler.yudian_name=(TextView) convertView.findViewById(R.id.yudian_name);
				viewhodler.yudian_time=(TextView) convertView.findViewById(R.id.yudian_time);
				viewhodler.yudian_price=(TextView) convertView.findViewById(R.id.yudian_price);
				viewhodler.yudian_xiangqing=(TextView) convertView.findViewById(R.id.yudian_xiangqing);
				viewhodler.yudian_dingdan=(TextView) convertView.findViewById(R.id.yudian_dingdan);
				viewhodler.yudian_pay=(TextView) convertView.findViewById(R.id.yudian_pay);
				viewhodler.tv_yudian_quxiao=(TextView) convertView.findViewById(R.id.tv_yudian_quxiao);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			// The item layout also holds the "keshiyong" section, which is hidden here so only the
			// pre-order section shows.
			viewhodler.keshiyong.setVisibility(View.GONE);
			viewhodler.yudiandingdan.setVisibility(View.VISIBLE);
			try {
				viewhodler.yudian_name.setText(list.get(position).getString("pname")+"("+list.get(position).getString("comadd")+")");
				viewhodler.yudian_dingdan.setText(list.get(position).getString("orderid"));
				viewhodler.yudian_time.setText(list.get(position).getString("addtime")+" 创建");
				viewhodler.yudian_price.setText("订单金额："+list.get(position).getString("price")+"元");
				// Both branches show the pay label; only its text differs.
				if(list.get(position).getString("ispay").equals("1")){
					viewhodler.yudian_pay.setVisibility(View.VISIBLE);
					viewhodler.yudian_pay.setText("已付款");
				}else{
					viewhodler.yudian_pay.setVisibility(View.VISIBLE);
					viewhodler.yudian_pay.setText("未付款");
				}
				// isorepast values "0" to "3" map to not yet eaten, eating, finished and
				// cancelled.
				if(list.get(position).getString("isorepast").equals("3")){
					viewhodler.tv_yudian_quxiao.setText("已取消");
				}else if(list.get(position).getString("isorepast").equals("0")){
					viewhodler.tv_yudian_quxiao.setText("未就餐");
				}else if(list.get(position).getString("isorepast").equals("1")){
					viewhodler.tv_yudian_quxiao.setText("正在就餐");
				}else if(list.get(position).getString("isorepast").equals("2")){
					viewhodler.tv_yudian_quxiao.setText("就餐完毕");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	class MyViewHodler {
		/** 可使用 */
		public LinearLayout keshiyong;
		/** 预点单 */
		public LinearLayout yudiandingdan;
		/** 预点名字*/
		public TextView yudian_name;
		/** 预点时间*/
		public TextView yudian_time;
		/** 预点金额*/
		public TextView yudian_price;
		/** 预点详情*/
		public TextView yudian_xiangqing;
		/** 预点订单*/
		public TextView yudian_dingdan;
		/** 预点付款*/
		public TextView yudian_pay;
		/** 预点是否就餐*/
		public TextView tv_yudian_quxiao;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 当滚动到底部，加载数据
		case MotionEvent.ACTION_MOVE:
			lastY = discover_scroll_view.getScrollY();
			
			View view = discover_scroll_view.getChildAt(0);
		
			// Example: with 2000 px of content and an 800 px viewport, a scrollY of 1200 means the
			// bottom has been reached. The lastY > 0 check skips content that fits inside the
			// viewport.
			if(lastY > 0 && lastY == view.getHeight()-discover_scroll_view.getHeight()){
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			if(isLoad){
				isLoad = false;
				// The request uses the current page, which onSuccess has already moved past the
				// last page loaded.
				RequestYuDian();
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Rows shared by the adapter and the response handler; it is cleared only when page 1 is
	 * loaded.
	 */
	ArrayList<JSONObject> list=new ArrayList<JSONObject>();
	public void RequestYuDian() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Missing preferences are sent as empty strings rather than being left out.
		params.put("userid", ""+read.getString("userid", ""));
		params.put("token", ""+read.getString("token", ""));
		params.put("page", ""+page);
		// Records the page this request was sent for, so onSuccess can tell whether a refresh or a
		// later load has moved the counter since then.
		final int requestPage = page;
		// 把参数传到服务端
		client.post(Network.YUDIANCAIDAN_IP, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						mProgress.show("加载中...");

						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject arg0) {
						System.out.print(arg0.toString());
						// Example: page 3 is in flight, then a refresh sets page to 1, so the
						// reply for 3 is dropped. Early return skips the list, adapter and spinner
						// updates, but onFinish still dismisses the progress dialog.
						if (requestPage != page) {
							// A newer load or a refresh has moved the page on; this response is out of date.
							super.onSuccess(arg0);
							return;
						}
						try {

							if (arg0.getInt("code") == 200) {
								// A first-page reply replaces the old rows rather than adding to
								// them.
								if (page == 1) {
									list.clear();
								}

								JSONObject jsonObject = arg0.getJSONObject("data");
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								if (jsonArray.length() > 0) {
									// Advancing only on non-empty pages keeps `page` pointing at
									// the next page that has not been loaded.
									page++;
									// 有数据时隐藏空白页，显示列表
									ll_kongbai.setVisibility(View.GONE);
									discover_swipe_refresh.setVisibility(View.VISIBLE);

									for (int i = 0; i < jsonArray.length(); i++) {
										list.add(jsonArray.getJSONObject(i));
									}
								} else {
									// An empty later page keeps the rows already shown and shows
									// the empty view only when there is nothing at all.
									if (page == 1) {
										ll_kongbai.setVisibility(View.VISIBLE);
										discover_swipe_refresh.setVisibility(View.GONE);
									}
								}

							} else {
								// Any code other than 200 hides the list, even when rows from
								// earlier pages are still held.
								ll_kongbai.setVisibility(View.VISIBLE);
								discover_swipe_refresh.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after a normal parse and also after a caught JSONException, so the
						// spinner and footer always stop on a current reply.
						adpater.notifyDataSetChanged();
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);

						super.onSuccess(arg0);
					}

					@Override
					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						// On failure, page and list stay as they were, so the same page can be
						// requested again.
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);
						super.onFailure(arg0);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the dialog opened in onStart is
						// always closed.
						mProgress.dismiss();
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}
	private DynamicReceiver dynamicReceiver;
	class DynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Putting the constant first means a missing extra (null) is simply ignored instead of
			// throwing.
			if ("页面".equals(intent.getStringExtra("sele"))) {
				page = 1;
				RequestYuDian();
			}
		}

	}
}
