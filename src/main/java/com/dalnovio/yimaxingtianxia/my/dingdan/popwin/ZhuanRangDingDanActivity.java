/*
 * Shows the user's transferred orders in a pull-to-refresh scrolling list, fetched page by page
 * from Network.ZHUANRANG_IP. initView reads the stored login values and starts the first request.
 * initListener wires up pull-to-refresh, the bottom-of-scroll touch check and the row taps, and
 * initData attaches the adapter. Each successful request appends the returned JSON objects to the
 * shared list field, which the adapter renders and both tap handlers index by position, while page
 * tracks which page to ask for next. Each row's status label and tap target depend on its isattorn
 * field and on how the order's start time compares with the current clock.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.popwin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanRangDingDanActivity extends BaseActivity implements View.OnTouchListener {
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	/**
	 * Set when a drag reaches the bottom of the scroll view; the next finger-up consumes it to
	 * request the following page.
	 */
	boolean isLoad=false;
    private int lastY;
    /**
     * Page number sent with the next request; it advances only after a non-empty page arrives and
     * is reset to 1 by refresh or by tapping the empty view.
     */
    int page=1;
    SharedPreferences read;
    /**
     * Rows gathered across pages; cleared only when a page-1 reply with code 200 arrives, so a
     * refresh keeps the old rows on screen until new data replaces them.
     */
    ArrayList<JSONObject> list=new ArrayList<JSONObject>();
    private ProgressAlertDialog mProgress;
	private MyListView listview;
	private MyAdpater adpater;
	private LinearLayout ll_kongbai,ll_back;
	private TextView tv_name;
	/**
	 * Current hour and minute, compared against each order's start time in getView and in the
	 * row's tap handler.
	 */
	int hour;
	int minute;
	@Override
	public int getLayoutResID() {
		return R.layout.fragment_keshiyong;
	}
	@Override
	public void initView() {
		mProgress = new ProgressAlertDialog(this);
		read=getSharedPreferences("lonin", Context.MODE_PRIVATE);
		 discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		 discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		 discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
		 ll_kongbai=(LinearLayout) findViewById(R.id.ll_kongbai);
		 ll_back=(LinearLayout) findViewById(R.id.ll_back);
		 tv_name=(TextView) findViewById(R.id.tv_name);
		 listview=(MyListView) findViewById(R.id.discover_news_list);
		 // The clock is read here and read again whenever a row is drawn or tapped, so status
		 // checks use the current time.
		 Calendar c = Calendar.getInstance();  
		 hour = c.get(Calendar.HOUR_OF_DAY);
		 minute= c.get(Calendar.MINUTE);
		 Log.i("asd", hour+":"+minute);
	       RequestZhuanRang();
	}
	private void updateClock() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}
	@Override
	public void initListener() {
		//下拉刷新
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts paging only when the scroll view is at the top; otherwise no
				// request is made.
				if (discover_scroll_view.getScrollY()==0) {
					page=1;
				     RequestZhuanRang();
				}
			}
		});
		discover_scroll_view.setOnTouchListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(ZhuanRangDingDanActivity.this,DingDangXiangQingActivity.class);
					try {
						// arg2 is the row position and indexes list directly; a missing orderid or
						// cid is logged and the detail screen still opens with whatever extras
						// were set.
						intent.putExtra("order_id", list.get(arg2).getString("orderid"));
						intent.putExtra("cid", list.get(arg2).getString("cid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				startActivity(intent);
			}
		});
		ll_kongbai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the empty placeholder retries from the first page.
				page=1;
				RequestZhuanRang();
			}
		});
	}
	@Override
	public void initData() {
		listview.setFocusable(false);
		discover_load_container.setVisibility(View.GONE);
		tv_name.setText("转让订单");
		adpater = new MyAdpater();
		listview.setAdapter(adpater);
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		 switch (motionEvent.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            break;
	        case MotionEvent.ACTION_MOVE:
	            lastY = discover_scroll_view.getScrollY();
	            View childView = discover_scroll_view.getChildAt(0);
	            // The bottom is reached when the scroll offset equals content height minus
	            // viewport height; lastY > 0 excludes content that fits without scrolling, where
	            // both sides are 0.
	            if (lastY >0&&lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
	                discover_load_container.setVisibility(View.VISIBLE);
	                isLoad = true;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            // Only a drag that ended at the bottom loads more; isLoad is cleared first so one
	            // gesture sends one request.
	            if (isLoad) {
	                isLoad = false;
	                RequestZhuanRang();
	            }
	        default:
	            break;
	    }
		// Returning false lets the ScrollView still handle the event and scroll normally.
		return false;
	}
	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read straight from list by position, so the click handlers here never go
			// through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			MyViewHodler viewhodler;
			updateClock();
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(ZhuanRangDingDanActivity.this, R.layout.item_list_keshiyong, null);
				viewhodler.keshiyong = (LinearLayout) convertView.findViewById(R.id.keshiyong);
				viewhodler.zhuanrangdingdan = (LinearLayout) convertView.findViewById(R.id.zhuanrangdingdan);
				viewhodler.xiugai = (TextView) convertView.findViewById(R.id.xiugai);
				viewhodler.zhuanrang_name = (TextView) convertView.findViewById(R.id.zhuanrang_name);
				viewhodler.zhuangrnag_time = (TextView) convertView.findViewById(R.id.zhuangrnag_time);
				viewhodler.zhuangrang_price = (TextView) convertView.findViewById(R.id.zhuangrang_price);
				viewhodler.zhuangrnag_yuanjia = (TextView) convertView.findViewById(R.id.zhuangrnag_yuanjia);
				convertView.setTag(viewhodler);
				
			}
			else
			{
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			// The row layout is shared, and this screen shows only its transfer section.
			viewhodler.keshiyong.setVisibility(View.GONE);
			viewhodler.zhuanrangdingdan.setVisibility(View.VISIBLE);

			try {
				String name = list.get(position).getString("starttime");
				String isattorn = list.get(position).getString("isattorn");
				// Checks run in order: isattorn "1" wins, then the start-time test, then isattorn
				// "2". The start time's second space-separated token is split into hours and
				// minutes; for example 14:45 gives 885, which at 14:00 exceeds 840+30=870, so the
				// failure label is shown. If no branch matches, the label text is not set here.
				if (isattorn.equals("1")) {
					viewhodler.xiugai.setText("转让成功");
				}else if ((Integer.parseInt(name.split(" ")[1].split(":")[0])*60+Integer.parseInt(name.split(" ")[1].split(":")[1]))>(hour*60+minute+30)){
					viewhodler.xiugai.setText("转让失败");
				}else if (isattorn.equals("2")) {
					viewhodler.xiugai.setText("转让中");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The tap target follows the same order: the "1" case and the start-time case open the
			// order detail screen with order_id and cid, and any other case opens
			// ZhuanRangXiangQingActivity with order_id only.
			viewhodler.xiugai.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					updateClock();
					try {
						String isattorn = list.get(position).getString("isattorn");
						String name = list.get(position).getString("starttime");
						if (isattorn.equals("1")) {
							Intent intent = new Intent(ZhuanRangDingDanActivity.this,DingDangXiangQingActivity.class);
								try {
									intent.putExtra("order_id", list.get(position).getString("orderid"));
									intent.putExtra("cid", list.get(position).getString("cid"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							startActivity(intent);
						}else if ((Integer.parseInt(name.split(" ")[1].split(":")[0])*60+Integer.parseInt(name.split(" ")[1].split(":")[1]))>(hour*60+minute+30)){
							Intent intent = new Intent(ZhuanRangDingDanActivity.this,DingDangXiangQingActivity.class);
							try {
								intent.putExtra("order_id", list.get(position).getString("orderid"));
								intent.putExtra("cid", list.get(position).getString("cid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						startActivity(intent);
						}else{
						Intent intent = new Intent(ZhuanRangDingDanActivity.this,ZhuanRangXiangQingActivity.class);
						intent.putExtra("order_id", list.get(position).getString("orderid"));
						startActivity(intent);}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			try {
				// All four fields share one try block, so a missing key stops filling the
				// remaining fields of this row.
				viewhodler.zhuanrang_name.setText(list.get(position).getString("pname")+"("+list.get(position).getString("comadd")+")");
				viewhodler.zhuangrnag_time.setText(list.get(position).getString("addtime")+"发布");
				viewhodler.zhuangrang_price.setText("转让价："+list.get(position).getString("jsprice")+"元");
				viewhodler.zhuangrnag_yuanjia.setText("原价："+list.get(position).getString("price")+"元");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

	}
	class MyViewHodler {
		public LinearLayout keshiyong;
		private TextView xiugai;
		public LinearLayout zhuanrangdingdan;
		private TextView zhuanrang_name;
		private TextView zhuangrnag_time;
		private TextView zhuangrang_price;
		private TextView zhuangrnag_yuanjia;
	}
	public void RequestZhuanRang(){
		AsyncHttpClient mClient = new AsyncHttpClient();
		  RequestParams mParams = new RequestParams();
		  // Login values come from the "lonin" preferences and are sent as empty strings when
		  // absent.
		  mParams.put("userid", ""+read.getString("userid", ""));
		  mParams.put("token", ""+read.getString("token", ""));
		  mParams.put("page", ""+page);
			  mClient.post(Network.ZHUANRANG_IP, mParams, new JsonHttpResponseHandler(){
				  @Override
				    public void onStart() {
				       // The progress dialog opened here is dismissed in onFinish.
				       mProgress.show("加载中...");
					   super.onStart();
				    }
				 @Override
				public void onSuccess(JSONObject arg0) {
					System.out.print(arg0.toString());
					try {
						// Only a code of 200 changes list or the page counter; any other code just
						// redraws the current rows.
						if(arg0.getInt("code")==200){
							if (page==1) {
								list.clear();
							}
							JSONArray jsonArray=arg0.getJSONObject("data").getJSONArray("list");
							// An empty page leaves page unchanged, so the next bottom-of-scroll
							// asks for the same page again.
							if (jsonArray.length()>0) {
								page++;
								ll_kongbai.setVisibility(View.GONE);
								discover_swipe_refresh.setVisibility(View.VISIBLE);
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
							}else if (list.isEmpty()) {
								// only show the empty view when there is nothing to list at all
								ll_kongbai.setVisibility(View.VISIBLE);
								discover_swipe_refresh.setVisibility(View.GONE);
							}
						}
						adpater.notifyDataSetChanged();
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
						// On malformed JSON, rows added before the error stay in list and are
						// redrawn.
						adpater.notifyDataSetChanged();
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
					  // onFinish follows both success and failure, so the dialog, spinner and
					  // footer are reset here however the request ended.
					  mProgress.dismiss();
					  discover_swipe_refresh.setRefreshing(false);
					  discover_load_container.setVisibility(View.GONE);
					  System.out.println("post request onFinish...");
					  super.onFinish();
				    }
			  });
	}
}
