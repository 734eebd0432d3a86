/*
 * Shows search results for the name passed in the launching Intent as a paged list inside a
 * ScrollView with pull-to-refresh. RequestNetXiaoXi posts the area, city, page, name and
 * coordinates, appends the returned records to array_list and advances page only when a page
 * returns records. Pull-to-refresh resets page to 1 so the next response clears the list. A drag
 * that reaches the bottom of the scroll view arms isLoad, and lifting the finger then fetches the
 * next page. Tapping a row opens ShopActivity with that record's id.
 */
package com.dalnovio.yimaxingtianxia.home.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouSuoJieGuoActivity extends BaseActivity implements
		View.OnTouchListener {

	private MyAdpater adpater;
	private LinearLayout imgback;
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	/**
	 * Set when a move reaches the bottom and used by the next ACTION_UP to start one page load.
	 */
	boolean isLoad = false;
	private int lastY;
	/**
	 * Next page to request: starts at 1, is reset to 1 on refresh and is incremented after each
	 * non-empty page.
	 */
	int page = 1;
	/**
	 * All records loaded across pages; the adapter and the item click handler both read it by
	 * position.
	 */
	ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
	private MyListView listivew;
	SharedPreferences read1;
	@SuppressLint("InflateParams")
	@Override
	public int getLayoutResID() {
		return R.layout.activity_hotstore;
	}

	private TextView tv_name;
	private LinearLayout ll_search;
	@Override
	public void initView() {
		// 搜索
		read1 = getSharedPreferences("home", MODE_PRIVATE);
		// read1 is assigned just above because the request reads the area, city and coordinates
		// from it.
		RequestNetXiaoXi();
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setVisibility(View.GONE);
		imgback = (LinearLayout) findViewById(R.id.imgback);
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) findViewById(R.id.footview_container); // 底部加载更多的视图
		listivew = (MyListView) findViewById(R.id.listivew);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The same name extra is also sent as the search term in every request.
		tv_name.setText(getIntent().getStringExtra("name"));
	}

	@SuppressLint("InflateParams")
	@Override
	public void initListener() {

		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 如果ScrollView已经滚到顶部
				if (discover_scroll_view.getScrollY() == 0) {
					page = 1;
					RequestNetXiaoXi();
				}

			}
		});
		discover_scroll_view.setOnTouchListener(this);
		listivew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShouSuoJieGuoActivity.this,
						ShopActivity.class);
				try {
					// The id is taken by position from array_list, which lines up with the rows
					// because the adapter draws that same list in order.
					intent.putExtra("crid",
							array_list.get(position).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("huadong", "");
				startActivity(intent);
			}
		});

	}

	@Override
	public void initData() {
		listivew.setFocusable(false);
		discover_load_container.setVisibility(View.GONE);
	

	}

	// ScrollView的触摸监听器,判断是否需要加载更多
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 滑动的底部时，加载更多
		case MotionEvent.ACTION_MOVE:
			// The bottom is reached when scrollY equals the child height minus the viewport
			// height; for example content 3000 and viewport 1800 gives 1200, and lastY > 0 rules
			// out content short enough that this difference is 0 or less.
			lastY = discover_scroll_view.getScrollY();
			View childView = discover_scroll_view.getChildAt(0);
			if (lastY > 0 && lastY == childView.getHeight() - discover_scroll_view.getHeight()) {
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isLoad) {
				isLoad = false;
				RequestNetXiaoXi();
			}
			break;
		}
		// Returning false lets the ScrollView still handle the touch and keep scrolling.
		return false;
	}

	public void RequestNetXiaoXi() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		RequestParams requestParams = new RequestParams();
		// Missing preference values are sent as empty strings.
		requestParams.put("area",read1.getString("diqu", ""));
		requestParams.put("city", read1.getString("cityname", ""));
		requestParams.put("page", "" + page);
		requestParams.put("name", getIntent().getStringExtra("name"));
		requestParams.put("lng", read1.getString("jingdu", ""));
		requestParams.put("lat", read1.getString("weidu", ""));
		asyncHttpClient.post(Network.SHOUSUOJIEGUO_IP, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					if (response.getInt("code") == 200) {
						// Page 1 replaces the list and later pages append to it.
						if (page == 1) {
							array_list.clear();
						}
						JSONArray jsonArray = response.getJSONObject("data")
								.getJSONArray("list");
						// An empty page leaves page unchanged, so later bottom drags ask for the
						// same page again.
						if (jsonArray.length() > 0) {
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								array_list.add(jsonArray.getJSONObject(i));
							}
							// A new adapter is set on every non-empty page, rebuilding the rows
							// from the whole of array_list.
							adpater = new MyAdpater();
							listivew.setAdapter(adpater);
							adpater.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable throwable) {
				System.out.println("post request onFailure...");
				super.onFailure(throwable);
			}

			@Override
			public void onFinish() {
				// onFinish clears the spinner and footer again, which covers the failure path,
				// since onFailure does not touch them.
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				System.out.println("post request onFinish...");
				super.onFinish();
			}

		});
	}

	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return array_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHodler viewhodler;
            if (convertView==null) {
            	viewhodler = new MyViewHodler();
                convertView=View.inflate(ShouSuoJieGuoActivity.this,R.layout.list_item_hotstore, null);
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewhodler.juli = (TextView) convertView.findViewById(R.id.juli);
                viewhodler.price = (TextView) convertView.findViewById(R.id.price);
                viewhodler.leixing = (TextView) convertView.findViewById(R.id.leixing);
                viewhodler.dengdai = (TextView) convertView.findViewById(R.id.dengdai);
                viewhodler.qichenum = (TextView) convertView.findViewById(R.id.qichenum);
                viewhodler.mentou_image = (MLImageView) convertView.findViewById(R.id.mentou_image);
                viewhodler.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                viewhodler.rl_tingchewei=(RelativeLayout) convertView.findViewById(R.id.rl_tingchewei);
                viewhodler.rl_dengdai=(RelativeLayout) convertView.findViewById(R.id.rl_dengdai);
                viewhodler.zhuo=(TextView) convertView.findViewById(R.id.zhuo);
                viewhodler.miaoshu=(TextView) convertView.findViewById(R.id.miaoshu);
                viewhodler.tv_shengyu=(TextView) convertView.findViewById(R.id.tv_shengyu);
                viewhodler.chakanchewei=(TextView) convertView.findViewById(R.id.chakanchewei);
                viewhodler.tv_ge=(TextView) convertView.findViewById(R.id.tv_ge);
                // Each label's text as inflated is stored in that view's tag so a recycled row can
                // restore it after showing a "full" message.
                viewhodler.miaoshu.setTag(viewhodler.miaoshu.getText());
                viewhodler.tv_shengyu.setTag(viewhodler.tv_shengyu.getText());
                convertView.setTag(viewhodler);
            } else{
            	viewhodler= (MyViewHodler) convertView.getTag();
            }
            try {
			ImageLoader.getInstance().displayImage(array_list.get(position).getString("logo"), viewhodler.mentou_image);
			viewhodler.tv_name.setText(array_list.get(position).getString("pname")+"("+array_list.get(position).getString("comadd")+")");
			// An empty distance string shows 0km; otherwise meters are divided by 1000.0 with no
			// rounding, so 1234 gives 1.234km.
			if ("".equals(array_list.get(position).getString("distance"))) {
				viewhodler.juli.setText("0km");
			}else{
				viewhodler.juli.setText(array_list.get(position).getInt("distance") / 1000.+"km");
			}
			viewhodler.price.setText("￥ "+array_list.get(position).getString("per")+"/人");
			viewhodler.ratingBar.setRating((float) array_list.get(position).getDouble("score"));
			// The counts are compared as strings, so only the exact text "0" is treated as full.
			if ("0".equals(array_list.get(position).getString("waitTableNum"))) {
				viewhodler.miaoshu.setText("该商家预订已满");
				viewhodler.zhuo.setVisibility(View.GONE);
				viewhodler.dengdai.setVisibility(View.GONE);
			}else{
				viewhodler.rl_dengdai.setVisibility(View.VISIBLE);
				viewhodler.zhuo.setVisibility(View.VISIBLE);
				viewhodler.dengdai.setVisibility(View.VISIBLE);
				viewhodler.miaoshu.setText((CharSequence) viewhodler.miaoshu.getTag());
				viewhodler.dengdai.setText(array_list.get(position).getString("waitTableNum"));
			}
			// When waitcarNum is "0" the label changes and the count and its unit are hidden; the
			// else branch restores the label, count and unit.
			if ("0".equals(array_list.get(position).getString("waitcarNum"))) {
				viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
				viewhodler.tv_shengyu.setText("车位已满");
				viewhodler.chakanchewei.setVisibility(View.VISIBLE);
				viewhodler.qichenum.setVisibility(View.GONE);
				viewhodler.tv_ge.setVisibility(View.GONE);
			}else{
				viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
				viewhodler.tv_shengyu.setText((CharSequence) viewhodler.tv_shengyu.getTag());
				viewhodler.qichenum.setVisibility(View.VISIBLE);
				viewhodler.tv_ge.setVisibility(View.VISIBLE);
				viewhodler.qichenum.setText(array_list.get(position).getString("waitcarNum"));
			}
			viewhodler.leixing.setText(array_list.get(position).getString("dingingtype"));
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
           return convertView;
		}
		
	}
	
	/**
	 * Views of one result row, found once each time a row is inflated.
	 */
	class MyViewHodler {
		public TextView tv_name, juli,price,leixing,dengdai,qichenum,zhuo,miaoshu,tv_shengyu,chakanchewei,tv_ge;
		public RatingBar ratingBar; 
		public MLImageView mentou_image;
		public RelativeLayout rl_dengdai,rl_tingchewei;
	}
}
