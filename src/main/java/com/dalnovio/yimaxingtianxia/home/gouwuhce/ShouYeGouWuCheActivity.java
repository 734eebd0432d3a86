/*
 * Shows a cart screen whose list sits inside a ScrollView within a SwipeRefreshLayout. An inner
 * adapter fills that list with a fixed five rows from item_gouwuhce, and each row's scan text
 * opens WeChatCaptureActivity with the extra saoma set to "1". The activity watches the scroll
 * view's touch events: when a drag reaches the bottom it reveals the load footer that initData hid
 * and sets isLoad, which the next finger lift clears. The BaseActivity hooks supply the layout,
 * look up views, attach listeners and set up the adapter.
 */
package com.dalnovio.yimaxingtianxia.home.gouwuhce;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.WeChatCaptureActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;

public class ShouYeGouWuCheActivity extends BaseActivity implements
		View.OnTouchListener {

	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	private LinearLayout ll_back;
	boolean isLoad = false;
	private MyListView listview;
	private MyAdpater adpater;
	private int lastY;
	private TextView tv_name;

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_keshiyong;
	}

	@Override
	public void initView() {
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
		listview = (MyListView) findViewById(R.id.discover_news_list);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_name.setText("购物车");
	}

	@Override
	public void initListener() {
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing and then overriding the transition plays the slide animations for this
				// exit.
				ShouYeGouWuCheActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		discover_swipe_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (discover_scroll_view.getScrollY() == 0) {
						}
					}
				});
		// The activity itself handles the scroll view's touches in onTouch.
		discover_scroll_view.setOnTouchListener(this);
	}

	@Override
	public void initData() {
		adpater = new MyAdpater();
		listview.setAdapter(adpater);
		listview.setFocusable(false);
		// The footer starts hidden and is shown only from onTouch.
		discover_load_container.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is refreshed on every move event, not on down.
			lastY = discover_scroll_view.getScrollY();
			// At the bottom, scrollY equals child height minus viewport height: a 2000 px child in
			// an 800 px view is at the bottom when scrollY is 1200. Requiring lastY > 0 rules out
			// content that fits without scrolling.
			View childView = discover_scroll_view.getChildAt(0);
			// show the load footer once scrolled to the bottom
			if (lastY > 0
					&& lastY == childView.getHeight()
							- discover_scroll_view.getHeight()) {
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears isLoad but leaves the footer visible.
			if (isLoad) {
				isLoad = false;
			}
			break;
		}
		// Returning false lets the ScrollView still process the event, so scrolling keeps working.
		return false;
	}

	class MyAdpater extends BaseAdapter {
		@Override
		public int getCount() {
			// A fixed count of five rows; the adapter reads no data.
			return 5;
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
			MyViewHodler viewhodler = null;
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(ShouYeGouWuCheActivity.this,
						R.layout.item_gouwuhce, null);
				viewhodler.tv_saoma = (TextView) convertView
						.findViewById(R.id.tv_saoma);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}

			// The listener is set on every bind, so a recycled row's old listener is replaced
			// rather than kept.
			viewhodler.tv_saoma.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShouYeGouWuCheActivity.this,
							WeChatCaptureActivity.class);
					intent.putExtra("saoma", "1");
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	class MyViewHodler {
		public TextView tv_saoma;
	}
}
