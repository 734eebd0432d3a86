/*
 * Shows the user's messages page by page from Network.XIAOXILIEBIAO_IP and keeps them as raw JSON
 * objects in xiaoxi, which MyAdpater draws. page is the next page to fetch: page 1 clears the
 * list, and each non-empty reply appends its items and advances page. The list reloads on a swipe
 * when scrolled to the top, loads more when a drag is released at the bottom, and reloads page 1
 * after a tap or a confirmed delete. A tap marks the message read and opens a screen chosen by its
 * "type". Both exit paths broadcast the action "xiaoxi".
 */
package com.dalnovio.yimaxingtianxia.my.jianyi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.MyOrderActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.ScrollListview;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		android.view.View.OnTouchListener {
	private ScrollListview xiaoxi_list;
	/**
	 * Next page number to request; reset to 1 for a full reload and advanced only by a non-empty
	 * reply.
	 */
	int page = 1;
	SharedPreferences read;
	/**
	 * A single holder reference shared by every getView call; it is valid only inside the call
	 * that set it.
	 */
	MyViewHodler viewhodler;
	/**
	 * Message objects in display order; the adapter, the delete button and the tap handler all
	 * index into this list.
	 */
	ArrayList<JSONObject> xiaoxi = new ArrayList<JSONObject>();
	private LinearLayout ic_back;
	private MyAdpater adpater;
	// ScrollView 的纵向滚动距离
	private int lastY;
	// 加载状态
	boolean isLoad = false;
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	private LinearLayout ll_back;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_message;
	}

	@Override
	public void initView() {
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		ic_back = (LinearLayout) this.findViewById(R.id.ic_back);
		xiaoxi_list = (ScrollListview) this.findViewById(R.id.xiaoxi_list);
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
		// The first page is requested here, while the reply handler uses adpater. adpater must
		// therefore already be set by initData when the reply arrives.
		RequestNetXiaoXi();
	}

	@Override
	public void initListener() {
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				// Sends the same broadcast as onBackPressed, so either way of leaving produces it.
				Intent intent = new Intent();
				intent.setAction("xiaoxi");
				intent.putExtra("sele", "xx");
				sendBroadcast(intent);
			}
		});
		xiaoxi_list.setOnScrollItemClickListener(new ScrollListview.OnScrollItemClickListener() {

			@Override
			public void onScrollItemClick(int position) {
				try {
					// The reported position is one more than the index into xiaoxi, so position 1
					// reads xiaoxi.get(0). A "type" other than the three below opens nothing, but
					// the list still reloads.
					if (xiaoxi.get(position-1).getString("type").equals("ReserveSuccess")) {
						Intent intent = new Intent(MessageActivity.this,
								MyOrderActivity.class);
						startActivity(intent);
						RequestXiaoXi(xiaoxi.get(position-1).getString("id"));
					}else if(xiaoxi.get(position-1).getString("type").equals("ReserveCarSuccess")){
						Intent intent = new Intent(MessageActivity.this,
								CheWeiXinXiActivity.class);
						startActivity(intent);
						RequestXiaoXi(xiaoxi.get(position-1).getString("id"));
					}else if (xiaoxi.get(position-1).getString("type").equals("ReserveCar")) {
						Intent intent = new Intent(MessageActivity.this,
								TingCheWeiYuDingActivity.class);
						// Only this type forwards the orderid and cid to the next screen.
						intent.putExtra("orderid", xiaoxi.get(position-1).getString("orderid"));
						intent.putExtra("cid", xiaoxi.get(position-1).getString("cid"));
						startActivity(intent);
						RequestXiaoXi(xiaoxi.get(position-1).getString("id"));
					}
					// Reloads from page 1, which clears the list so the tapped item's new read
					// state shows.
					page = 1;
					RequestNetXiaoXi();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		discover_swipe_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 执行刷新数据操作
						if (discover_scroll_view.getScrollY() == 0) {
							page = 1;
							RequestNetXiaoXi();
						}
					}
				});

		discover_scroll_view.setOnTouchListener(this);
	}

	@Override
	public void initData() {
		xiaoxi_list.setFocusable(false);
		// The loading footer stays hidden until onTouch detects a drag to the bottom.
		discover_load_container.setVisibility(View.GONE);
			adpater = new MyAdpater();
			xiaoxi_list.setAdapter(adpater);
	}

	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return xiaoxi.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and finds the child views once per recycled row, then reuses them through
			// the tag.
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(MessageActivity.this,
						R.layout.list_item_message, null);
				viewhodler.shijian = (TextView) convertView
						.findViewById(R.id.shijian);
				viewhodler.neirong = (TextView) convertView
						.findViewById(R.id.neirong);
				viewhodler.rl_beijing = (RelativeLayout) convertView
						.findViewById(R.id.rl_beijing);
				viewhodler.txtv_delete = (TextView) convertView
						.findViewById(R.id.txtv_delete);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			try {
				viewhodler
						.shijian
						.setText(times(xiaoxi.get(position).getString("addtime")));
				viewhodler.neirong.setText(xiaoxi.get(position).getString(
						"message"));
				// A "read" value of "0" gives the row the xioaxiduqu colour; any other value gives
				// it the write colour.
				if (xiaoxi.get(position).getString("read").equals("0")) {
					viewhodler.rl_beijing.setBackgroundColor(getResources()
							.getColor(R.color.xioaxiduqu));
				} else {
					viewhodler.rl_beijing.setBackgroundColor(getResources()
							.getColor(R.color.write));
				}
				// The listener is replaced on every bind, so it always captures the row's current
				// position.
				viewhodler.txtv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							RequestShanChu(xiaoxi.get(position)
									.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The item is removed locally at once, whatever the server replies; on
						// code 200, RequestShanChu later reloads page 1.
						xiaoxi.remove(position);
						adpater.notifyDataSetChanged();
						xiaoxi_list.turnToNormal();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class MyViewHodler {
		public TextView shijian;
		public TextView neirong;
		public TextView txtv_delete;
		public RelativeLayout rl_beijing;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			// 获取到距离顶部的距离
			lastY = discover_scroll_view.getScrollY();
			// 获取到距离内容底部的距离
			View childView = discover_scroll_view.getChildAt(0);
			// 若两者相等，则滚动到底部
			if (lastY > 0
					&& lastY == childView.getHeight()
							- discover_scroll_view.getHeight()) {
				// 显示正在加载进度
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release, the next page is fetched with the page number already advanced by the
			// last reply.
			if (isLoad) {
				isLoad = false;
				RequestNetXiaoXi();
			}
			break;
		default:
			break;
		}
		// Returning false lets the ScrollView still handle the touch and scroll normally.
		return false;
	}

	/**
	 * addtime is in seconds. Multiplying by 1000L makes the product a long, so "1700000000"
	 * becomes 1700000000000 ms without int overflow. It is formatted in the device's default time
	 * zone.
	 */
	public static String times(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Long lcc = Long.valueOf(time);
		int i = Integer.parseInt(time);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

	public void RequestNetXiaoXi() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("page", "" + page);
		asyncHttpClient.post(Network.XIAOXILIEBIAO_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						discover_swipe_refresh.setRefreshing(true);
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");
							String message = response.getString("message");
							if (code == 200) {
								// Only a page-1 reply clears the list; later pages append to it.
								if (page == 1) {
									xiaoxi.clear();
								}
								JSONArray jsonArray = response
										.getJSONObject("data").getJSONArray(
												"list");
								// page advances only when items came back, so an empty page is
								// requested again next time.
								if (jsonArray.length() > 0) {
									page++;
									for (int i = 0; i < jsonArray.length(); i++) {
										xiaoxi.add(jsonArray.getJSONObject(i));
									}
								}
							} else {
								Toast.makeText(MessageActivity.this, message,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after both success and error codes, so the spinner and footer are
						// always cleared.
						adpater.notifyDataSetChanged();
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable) {
						System.out.println("post request onFailure...");
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);
						super.onFailure(throwable);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/**
	 * Marks one message as read by sending its id as "jpushid"; the reply is not inspected.
	 */
	public void RequestXiaoXi(String id) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("jpushid", id);
		asyncHttpClient.post(Network.BIAOJIXIAOXI_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable) {
						System.out.println("post request onFailure...");
						super.onFailure(throwable);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	/**
	 * Asks the server to delete a message by id as "jpushid". On code 200 it reloads from page 1,
	 * which replaces the list that was trimmed locally.
	 */
	public void RequestShanChu(String id) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("jpushid", id);
		Log.i("asdsad", "" + id);
		asyncHttpClient.post(Network.XIAOXISHANCHU_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								page = 1;
								RequestNetXiaoXi();
								adpater.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable) {
						System.out.println("post request onFailure...");
						super.onFailure(throwable);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}
	@Override
	public void onBackPressed() {
		// The broadcast is sent before super.onBackPressed closes the screen.
		Intent intent = new Intent();
		intent.setAction("xiaoxi");
		intent.putExtra("sele", "xx");
		sendBroadcast(intent);
		super.onBackPressed();
	}
}
