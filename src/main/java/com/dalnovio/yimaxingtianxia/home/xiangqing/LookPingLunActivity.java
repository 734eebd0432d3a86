/*
 * Shows a paged list of comments for the item whose id arrives in the intent extra "crid", loaded
 * by POST from Network.PINGLUN_IP. RequestPingLun is the single loader: initData calls it on
 * start, pull-to-refresh calls it when the scroll view is at the top, and it runs when a drag is
 * released after reaching the bottom. Each successful non-empty response appends its "list"
 * entries to list_pinglun and advances page, and MyAdpater renders list_pinglun directly. The
 * isRequesting flag keeps loads from overlapping, and both the success and failure handlers clear
 * it along with the spinner and footer.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookPingLunActivity extends BaseActivity implements
		View.OnTouchListener {
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	private MyListView discover_news_list;
	private FrameLayout discover_local_shops;
	private MyAdpater adpater;
	private LinearLayout ll_back;
	/**
	 * Scroll offset sampled on each ACTION_MOVE and compared against the bottom limit.
	 */
	private int lastY;
	/**
	 * Set when a drag reaches the bottom; the next ACTION_UP consumes it and starts the load.
	 */
	boolean isLoad = false;
	/**
	 * Comment rows in server order; the adapter's only data source.
	 */
	ArrayList<JSONObject> list_pinglun = new ArrayList<JSONObject>();
	/**
	 * Next page to request. It starts at 1 and grows by one after each non-empty page; while it is
	 * 1, a successful response replaces the list instead of appending.
	 */
	int page = 1;
	/**
	 * True while a comment request is outstanding, so only one request runs at a time.
	 */
	boolean isRequesting = false;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_lookpinglun;
	}

	@Override
	public void initView() {
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
		discover_news_list = (MyListView) findViewById(R.id.discover_news_list);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		adpater = new MyAdpater();
		discover_news_list.setAdapter(adpater);

	}

	@Override
	public void initListener() {
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only a pull while the scroll view sits at offset 0 triggers a load.
				if (0 == (discover_scroll_view.getScrollY())) {
					RequestPingLun();
				}
			}
		});
		discover_scroll_view.setOnTouchListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			}
		});

	}

	@Override
	public void initData() {
		// Keeps the list inside the scroll view from taking focus.
		discover_news_list.setFocusable(false);
		// The footer stays hidden until a drag reaches the bottom.
		discover_load_container.setVisibility(View.GONE);
		RequestPingLun();
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastY = discover_scroll_view.getScrollY();
			View childView = discover_scroll_view.getChildAt(0);
			// scrolled to the bottom: show the footer and load the next page on release
			if (lastY > 0 && lastY == (childView.getHeight() - discover_scroll_view.getHeight())) {
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isLoad) {
				isLoad = false;
				RequestPingLun();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ScrollView, so scrolling still works.
		return false;
	}

	public void RequestPingLun() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The "crid" extra is sent under the key "cid".
		params.put("cid", getIntent().getStringExtra("crid"));
		params.put("page", page+"");
		client.post(Network.PINGLUN_IP, params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						discover_swipe_refresh.setRefreshing(true);

						System.out.println("post request onStart...");
						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {

						System.out.print(arg0
								.toString());
						try {
							int code = arg0.getInt("code");
							if (code == 200) {
								if(page==1){
									list_pinglun.clear();
								}
								JSONArray array = arg0.getJSONObject("data").getJSONArray(
										"list");
								// An empty array leaves page and the list unchanged, so a later
								// bottom drag asks for the same page again.
								if(array.length()>0){
									page +=1;
								for (int i = 0; i < array.length(); i++) {
									list_pinglun.add(array.getJSONObject(i));
								}
								adpater.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after the try block, so non-200 codes and parse errors still
						// release the flag and hide the spinner and footer.
						isRequesting = false;
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);

						super.onSuccess(arg0);
					}

					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						isRequesting = false;
						discover_swipe_refresh.setRefreshing(false);
						discover_load_container.setVisibility(View.GONE);
						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});

	}

	/**
	 * Binds list_pinglun by position. getItem returns null and getItemId returns 0, so any caller
	 * needing a row must read list_pinglun itself.
	 */
	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return list_pinglun.size();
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
			MyViewHodler viewhodler;
			// New row views get a holder stored as their tag, and recycled views reuse it.
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(LookPingLunActivity.this,
						R.layout.item_look_pinglun, null);
				viewhodler.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewhodler.riqi = (TextView) convertView.findViewById(R.id.riqi);
				viewhodler.pinglun = (TextView) convertView
						.findViewById(R.id.pinglun);
				viewhodler.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			try {
				// getString returns a JSON null as the text "null", so this compares against that
				// text; such rows get a fixed placeholder name.
				if (list_pinglun.get(position).getString("cname")
						.equals("null")) {
					viewhodler.tv_name.setText("匿名用户");
				} else {
					viewhodler.tv_name.setText(list_pinglun.get(position)
							.getString("cname"));
				}
				// An empty content string is replaced with fixed placeholder text.
				if (list_pinglun.get(position).getString("content").equals("")) {
					viewhodler.pinglun.setText("好，很好，非常好");
				} else {
					viewhodler.pinglun.setText(list_pinglun.get(position)
							.getString("content"));
				}
				viewhodler.riqi.setText(list_pinglun.get(position).getString("addtime"));
				// A null star shows 0. Otherwise getDouble also accepts numeric text, so "4.5"
				// becomes 4.5. A missing key throws and skips the remaining fields of that row.
				if(list_pinglun.get(position).getString("star").equals("null")){
					viewhodler.ratingBar.setRating(0);
				}else{
					viewhodler.ratingBar.setRating(Float.valueOf((float) list_pinglun.get(position).getDouble("star")));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views so getView skips findViewById on recycled rows.
	 */
	class MyViewHodler {
		TextView tv_name, riqi, pinglun;
		RatingBar  ratingBar;
	}

}
