/*
 * Shows a paged list of stores fetched by HTTP POST, with the endpoint chosen by the int extra
 * biaoji. A value of 1 calls RequestReMen, 2 calls RequestFuJin, 3 calls RequestLunBo, and any
 * other value calls RequestReMen with the search icon hidden. Each request sends the current page.
 * On a code-200 reply it appends the entries of data.list to list_shouye, advances page when
 * entries came back, and notifies MyAdpater, which renders each JSONObject through a MyViewHodler.
 * Pull-to-refresh and a tap on the empty placeholder reset page to 1, so the next successful reply
 * replaces the list. Dragging the ScrollView to its bottom and lifting the finger requests the
 * next page. page, list_shouye and isLoad are the state shared by the listeners, the callbacks and
 * the adapter.
 */
package com.dalnovio.yimaxingtianxia.home.hotstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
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
 * 热点商家列表
 * 
 */
public class HotStoreActivity extends BaseActivity implements View.OnTouchListener {

	private LinearLayout imgback;
	private MyListView listivew;
	/**
	 * Scroll offset last sampled during ACTION_MOVE, used only for the bottom check in onTouch.
	 */
	private int lastY;
	private LinearLayout discover_load_container;
	private ScrollView discover_scroll_view;
	private SwipeRefreshLayout discover_swipe_refresh;
	/**
	 * Set when a move reaches the bottom of the scroll view, and cleared on the following
	 * ACTION_UP, which triggers one page request.
	 */
	boolean isLoad = false;
	/**
	 * Next page number to request. A value of 1 means the next successful reply clears list_shouye
	 * before appending.
	 */
	int page = 1;
	Intent intent;
	String id;
	private MyAdpater adpater;
	/**
	 * Rows shown by MyAdpater, each one JSON object taken from the data.list array of a reply.
	 */
	private List<JSONObject> list_shouye = new ArrayList<JSONObject>();
	String dianpuleixing;
	String dianpuleixingshangquan;
	SharedPreferences read1;
	String lunboleixing;
	/**
	 * Picks both the request method and the row-binding branch in getView. It defaults to 0 when
	 * the extra is absent.
	 */
	int biaoji;
	private LinearLayout ll_search;
	ImageView search;
	private LinearLayout ll_kongbai;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_hotstore;
	}

	@Override
	public void initView() {
		intent=getIntent();
		// id is sent only by RequestReMen, "name" is sent as dingingtype by RequestFuJin, and
		// "leixing" is sent as district by RequestLunBo.
		id = intent.getStringExtra("id");
		dianpuleixing = intent.getStringExtra("name");
		biaoji=intent.getIntExtra("biaoji", 0);
		lunboleixing=intent.getStringExtra("leixing");
		// The "home" preferences supply cityname, diqu, jingdu and weidu to every request. A
		// missing key is sent as an empty string.
		read1 = getSharedPreferences("home", MODE_PRIVATE);
		search = (ImageView) findViewById(R.id.search);
		listivew = (MyListView) findViewById(R.id.listivew);
		imgback = (LinearLayout) findViewById(R.id.imgback);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
		discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
		discover_load_container = (LinearLayout) findViewById(R.id.footview_container);
		ll_kongbai=(LinearLayout) findViewById(R.id.ll_kongbai);
		
		// Keeps the list inside the ScrollView from taking focus.
		listivew.setFocusable(false);
		// The footer stays hidden until onTouch detects the bottom, and each successful reply
		// hides it again.
		discover_load_container.setVisibility(View.GONE);
		if(biaoji==1){
			RequestReMen();
		}else if(biaoji==2){
			RequestFuJin();
		}else if(biaoji==3){
			RequestLunBo();
		}else{
			// Values other than 1, 2 and 3 load through RequestReMen but without the search icon.
			search.setVisibility(View.GONE);
			RequestReMen();
		}

	}

	@Override
	public void initListener() {
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish so the closing activity plays the slide animations
				// instead of the default ones.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(HotStoreActivity.this, SeachActivty.class);
				// The search screen gets the same city and area the list requests use.
				intent2.putExtra("chengshi", read1.getString("cityname", ""));
				intent2.putExtra("quyu", read1.getString("diqu", ""));
				startActivity(intent2);
			}
		});
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh only reloads when the scroll view is at its top. Setting page to 1
				// makes the reply replace the list instead of appending to it.
				if (discover_scroll_view.getScrollY() == 0) {
					if(biaoji==1){
						page = 1;
						RequestReMen();
					}else if(biaoji==2){
						page = 1;
						RequestFuJin();
					}else if(biaoji==3){
						page = 1;
						RequestLunBo();
					}else{
						page = 1;
						RequestReMen();
					}
					
				}
			}
		});
		// Touches on the scroll view drive paging through onTouch below.
		discover_scroll_view.setOnTouchListener(this);
		listivew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every branch opens ShopActivity_xin the same way. For a biaoji outside 1 to 4,
				// such as the default 0, a tap starts nothing.
				if(biaoji==1){
					Intent intent=new Intent(HotStoreActivity.this, ShopActivity_xin.class);
					try {
						// crid comes from the row's "id". If that key is missing, the exception is
						// printed and the activity still starts without crid.
						intent.putExtra("crid", list_shouye.get(position).getString("id"));
						intent.putExtra("huadong", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}else if(biaoji==2){
					Intent intent=new Intent(HotStoreActivity.this, ShopActivity_xin.class);
					try {
						intent.putExtra("crid", list_shouye.get(position).getString("id"));
						intent.putExtra("huadong", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}else if(biaoji==3){
					Intent intent=new Intent(HotStoreActivity.this, ShopActivity_xin.class);
					try {
						intent.putExtra("crid", list_shouye.get(position).getString("id"));
						intent.putExtra("huadong", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}else if(biaoji==4){
					Intent intent=new Intent(HotStoreActivity.this, ShopActivity_xin.class);
					try {
						intent.putExtra("crid", list_shouye.get(position).getString("id"));
						intent.putExtra("huadong", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		// The placeholder is shown after a non-200 reply, or by RequestReMen when the list is
		// empty. A tap retries from page 1 with the same endpoint choice as initView.
		ll_kongbai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(biaoji==1){
					page = 1;
					RequestReMen();
				}else if(biaoji==2){
					page = 1;
					RequestFuJin();
				}else if(biaoji==3){
					page = 1;
					RequestLunBo();
				}else{
					page = 1;
					RequestReMen();
				}
				
			}
		});
	}

	@Override
	public void initData() {
		listivew.setFocusable(false);
		discover_load_container.setVisibility(View.GONE);
		 // list_shouye is already allocated, so the adapter reads the shared list that the request
		 // callbacks fill.
		 adpater = new MyAdpater();
		listivew.setAdapter(adpater);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = discover_scroll_view.getScrollY();
			// The scroll view's first child holds all the content, so its height minus the
			// viewport height is the largest possible scrollY.
			View view = (View) discover_scroll_view.getChildAt(0);// 滚动到底部的条件

			// The view is at the bottom when scrollY equals that maximum. For example, 2400 px of
			// content in a 1600 px viewport is at the bottom at scrollY 800. lastY > 0 excludes
			// content that fits without scrolling, where the maximum is 0.
			if (lastY > 0 && lastY == (view.getHeight() - discover_scroll_view.getHeight())) {
				discover_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		case MotionEvent.ACTION_UP:

			// isLoad is cleared first so that one drag produces one request. page is not reset, so
			// the reply is appended as the next page.
			if (isLoad) {
				isLoad = false;
				if(biaoji==1){
					RequestReMen();
				}else if(biaoji==2){
					RequestFuJin();
				}else if(biaoji==3){
					RequestLunBo();
				}else{
					RequestReMen();
				}
				
			}
			break;
		default:
			break;
		}
		// Returning false lets the ScrollView handle the event and keep scrolling normally.
		return false;
	}
	/**
	 * Sends page, area, city and district (lunboleixing), with empty dingingtype and name, to
	 * Network.FUJINGLISHANGQUAN_IP.
	 */
	public void RequestLunBo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("area", read1.getString("diqu", ""));
		params.put("city", read1.getString("cityname", ""));
		params.put("dingingtype", "");
		params.put("district", lunboleixing);
		params.put("name", "");
		client.post(Network.FUJINGLISHANGQUAN_IP, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shows the refresh spinner for the request, including bottom-of-list loads.
				discover_swipe_refresh.setRefreshing(true);
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				System.out.print(arg0.toString());
				System.out.println("post request onSuccess...");
				try {
					if (arg0.getInt("code") == 200) {
						ll_kongbai.setVisibility(View.GONE);
						discover_swipe_refresh.setVisibility(View.VISIBLE);
						// On the first page the list is cleared and the adapter notified before
						// the new rows are appended.
						if (page == 1) {
							list_shouye.clear();
							adpater.notifyDataSetChanged();
						}
						JSONArray jsonArray = arg0.getJSONObject("data").getJSONArray("list");
						// page only advances when rows came back. For example, page 1 with 10 rows
						// gives 10 rows and page 2. If page 2 then returns 0 rows, page stays 2
						// and the next bottom pull asks for page 2 again.
						if (jsonArray.length() > 0) {
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								list_shouye.add(jsonArray.getJSONObject(i));
							}
							adpater.notifyDataSetChanged();
						}
					} else {
						// On a non-200 code the list is hidden behind the placeholder, but
						// list_shouye keeps its rows.
						ll_kongbai.setVisibility(View.VISIBLE);
						discover_swipe_refresh.setVisibility(View.GONE);
					}
					// The spinner is cleared again 1000 ms later. onFinish below also clears it
					// immediately.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							discover_swipe_refresh.setRefreshing(false);
						}
					}, 1000);
					// Hides the bottom loading footer shown by onTouch.
					discover_load_container.setVisibility(View.GONE);

				} catch (JSONException e) {
					e.printStackTrace();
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
				System.out.println("post request onFinish...");
				// Runs after success or failure, so the spinner never stays on once a request
				// ends.
				discover_swipe_refresh.setRefreshing(false);
				super.onFinish();
			}

		});
	}
	
	/**
	 * Like RequestLunBo, but it also sends the stored lng and lat and uses dianpuleixing as
	 * dingingtype, posting to Network.FUJINGLIEBIAO_IP.
	 */
	public void RequestFuJin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("area", read1.getString("diqu", ""));
		params.put("city", read1.getString("cityname", ""));
		params.put("dingingtype", dianpuleixing);
		params.put("name", "");
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		client.post(Network.FUJINGLIEBIAO_IP, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				System.out.print(arg0.toString());
				System.out.println("post request onSuccess...");
				try {
					// Same page handling as RequestLunBo: clear on page 1, and advance page only
					// on a non-empty data.list.
					if (arg0.getInt("code") == 200) {
						ll_kongbai.setVisibility(View.GONE);
						discover_swipe_refresh.setVisibility(View.VISIBLE);
						if (page == 1) {
							list_shouye.clear();
							adpater.notifyDataSetChanged();
						}
						JSONArray jsonArray = arg0.getJSONObject("data").getJSONArray("list");
						if (jsonArray.length() > 0) {
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								list_shouye.add(jsonArray.getJSONObject(i));
							}
							adpater.notifyDataSetChanged();
						}
					} else {
						ll_kongbai.setVisibility(View.VISIBLE);
						discover_swipe_refresh.setVisibility(View.GONE);
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							discover_swipe_refresh.setRefreshing(false);
						}
					}, 1000);
					discover_load_container.setVisibility(View.GONE);

				} catch (JSONException e) {
					e.printStackTrace();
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
				System.out.println("post request onFinish...");
				discover_swipe_refresh.setRefreshing(false);
				super.onFinish();
			}

		});
	}
    
	/**
	 * Sends id, lng, lat, page, area and city to Network.LIANSHUODIAN_IP. Unlike the other two
	 * requests, it picks the placeholder or the list from the total row count after appending.
	 */
	public void RequestReMen() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		params.put("page", "" + page);
		params.put("area", read1.getString("diqu", ""));
		params.put("city", read1.getString("cityname", ""));
		client.post(Network.LIANSHUODIAN_IP, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				System.out.println("post request onStart...");
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject arg0) {
				System.out.print(arg0.toString());
				try {
					if (arg0.getInt("code") == 200) {
						// The clear is not notified here. The single notifyDataSetChanged after
						// the branches covers both the clear and the appended rows.
						if (page == 1) {
							list_shouye.clear();
						}
						JSONArray jsonArray = arg0.getJSONObject("data").getJSONArray("list");
						if (jsonArray.length() > 0) {
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								list_shouye.add(jsonArray.getJSONObject(i));
							}
						}
						// Decided on the whole list, not the reply. A first page with 0 rows shows
						// the placeholder, while an empty later page keeps the earlier rows
						// visible.
						if (list_shouye.size() == 0) {
							ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
						} else {
							ll_kongbai.setVisibility(View.GONE);
							discover_swipe_refresh.setVisibility(View.VISIBLE);
						}
						 
					} else {
						ll_kongbai.setVisibility(View.VISIBLE);
						discover_swipe_refresh.setVisibility(View.GONE);
					}
					adpater.notifyDataSetChanged();
					// Stops the spinner immediately instead of after the delay used by the other
					// two requests.
					discover_swipe_refresh.setRefreshing(false);
					discover_load_container.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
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
				System.out.println("post request onFinish...");
				discover_swipe_refresh.setRefreshing(false);
				super.onFinish();
			}

		});

	}

	// 适配器跟自定义的布局文件
	class MyAdpater extends BaseAdapter {
		@Override
		public int getCount() {

			return list_shouye.size();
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
			// Rows are recycled. A new row caches its child views in a MyViewHodler stored as the
			// row's tag, and a reused row reads them back from that tag.
			MyViewHodler viewhodler;
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(HotStoreActivity.this, R.layout.list_item_hotstore, null);
				viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewhodler.juli = (TextView) convertView.findViewById(R.id.juli);
				viewhodler.price = (TextView) convertView.findViewById(R.id.price);
				viewhodler.leixing = (TextView) convertView.findViewById(R.id.leixing);
				viewhodler.dengdai = (TextView) convertView.findViewById(R.id.dengdai);
				viewhodler.qichenum = (TextView) convertView.findViewById(R.id.qichenum);
				viewhodler.mentou_image = (MLImageView) convertView.findViewById(R.id.mentou_image);
				viewhodler.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
				viewhodler.rl_tingchewei = (RelativeLayout) convertView.findViewById(R.id.rl_tingchewei);
				viewhodler.rl_dengdai = (RelativeLayout) convertView.findViewById(R.id.rl_dengdai);
				viewhodler.zhuo = (TextView) convertView.findViewById(R.id.zhuo);
				viewhodler.miaoshu=(TextView) convertView.findViewById(R.id.miaoshu);
				viewhodler.tv_shengyu=(TextView) convertView.findViewById(R.id.tv_shengyu);
				viewhodler.chakanchewei=(TextView) convertView.findViewById(R.id.chakanchewei);
				viewhodler.tv_ge=(TextView) convertView.findViewById(R.id.tv_ge);
				// Stores the layout's default texts of miaoshu and tv_shengyu in their tags, so a
				// recycled row can restore them after they were overwritten with a "full" message.
				viewhodler.miaoshu.setTag(viewhodler.miaoshu.getText());
				viewhodler.tv_shengyu.setTag(viewhodler.tv_shengyu.getText());
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			// Only biaoji 1 hides the parking count and shows "车位已满" when waitcarNum is "0". The
			// other branches only set the count text.
			if(biaoji==1){
				try {
					ImageLoader.getInstance().displayImage(list_shouye.get(position).getString("logo"), viewhodler.mentou_image);
					viewhodler.tv_name.setText(list_shouye.get(position).getString("pname") + "("+ list_shouye.get(position).getString("comadd") + ")");
					// An empty distance shows "0km". Otherwise meters are divided by 1000 and
					// formatted with "#.#", so 1234 gives "1.2km" and 3000 gives "3km", with no
					// trailing ".0".
					if("".equals(list_shouye.get(position).getString("distance"))){
						viewhodler.juli.setText("0km");
					}else{
						DecimalFormat df = new DecimalFormat("#.#"); 
						viewhodler.juli.setText(df.format(list_shouye.get(position).getDouble("distance")/1000) + "km");
					}
					viewhodler.price.setText("￥ "+ list_shouye.get(position).getString("per") + "元/人");
					// score is a double in the JSON, cast to float for the RatingBar.
					viewhodler.ratingBar.setRating((float) list_shouye.get(position).getDouble("score"));
					// Compared as a string, so a numeric 0 in the JSON also matches once it is
					// read through getString.
					if("0".equals(list_shouye.get(position).getString("waitTableNum"))){
						viewhodler.miaoshu.setText("该商家预订已满");
						// rl_dengdai is left as it is here. The else branch makes it visible, and
						// also restores zhuo, dengdai and the default miaoshu text that a recycled
						// row may have had hidden or replaced.
						viewhodler.zhuo.setVisibility(View.GONE);
						viewhodler.dengdai.setVisibility(View.GONE);
					}else{
						viewhodler.rl_dengdai.setVisibility(View.VISIBLE);
						viewhodler.miaoshu.setText((CharSequence) viewhodler.miaoshu.getTag());
						viewhodler.zhuo.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setText(list_shouye.get(position).getString("waitTableNum"));
					}
					// Every view this branch hides or changes is set back in the else branch,
					// because the row may be reused for a store with free spaces.
					if("0".equals(list_shouye.get(position).getString("waitcarNum"))){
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
						viewhodler.qichenum.setText(list_shouye.get(position).getString("waitcarNum"));
					}
					viewhodler.leixing.setText(list_shouye.get(position).getString("dingingtype"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(biaoji==2){
				try {
					ImageLoader.getInstance().displayImage(list_shouye.get(position).getString("logo"), viewhodler.mentou_image);
					viewhodler.tv_name.setText(list_shouye.get(position).getString("pname") + "("+ list_shouye.get(position).getString("comadd") + ")");
					if("".equals(list_shouye.get(position).getString("distance"))){
						viewhodler.juli.setText("0km");
					}else{
						DecimalFormat df = new DecimalFormat("#.#"); 
						viewhodler.juli.setText(df.format(list_shouye.get(position).getDouble("distance")/1000) + "km");
					}
					viewhodler.price.setText("￥ "+ list_shouye.get(position).getString("per") + "元/人");
					viewhodler.ratingBar.setRating((float) list_shouye.get(position).getDouble("score"));
					if("0".equals(list_shouye.get(position).getString("waitTableNum"))){
						viewhodler.miaoshu.setText("该商家预订已满");
						viewhodler.zhuo.setVisibility(View.GONE);
						viewhodler.dengdai.setVisibility(View.GONE);
					}else{
						viewhodler.rl_dengdai.setVisibility(View.VISIBLE);
						viewhodler.miaoshu.setText((CharSequence) viewhodler.miaoshu.getTag());
						viewhodler.zhuo.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setText(list_shouye.get(position).getString("waitTableNum"));
					}
					if("0".equals(list_shouye.get(position).getString("waitcarNum"))){
						viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
						// Both cases only make rl_tingchewei visible and show waitcarNum in
						// qichenum. tv_shengyu, chakanchewei and tv_ge are not touched in this
						// branch.
						viewhodler.qichenum.setText(list_shouye.get(position).getString("waitcarNum"));
					}else{
						viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
						viewhodler.qichenum.setText(list_shouye.get(position).getString("waitcarNum"));
					}
					viewhodler.leixing.setText(list_shouye.get(position).getString("dingingtype"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					ImageLoader.getInstance().displayImage(list_shouye.get(position).getString("logo"), viewhodler.mentou_image);
					viewhodler.tv_name.setText(list_shouye.get(position).getString("pname") + "("+ list_shouye.get(position).getString("comadd") + ")");
					if("".equals(list_shouye.get(position).getString("distance"))){
						viewhodler.juli.setText("0km");
					}else{
						DecimalFormat df = new DecimalFormat("#.#"); 
						viewhodler.juli.setText(df.format(list_shouye.get(position).getDouble("distance")/1000) + "km");
					}
					viewhodler.price.setText("￥ "+ list_shouye.get(position).getString("per") + "元/人");
					viewhodler.ratingBar.setRating((float) list_shouye.get(position).getDouble("score"));
					if("0".equals(list_shouye.get(position).getString("waitTableNum"))){
						viewhodler.miaoshu.setText("该商家预订已满");
						viewhodler.zhuo.setVisibility(View.GONE);
						viewhodler.dengdai.setVisibility(View.GONE);
					}else{
						viewhodler.rl_dengdai.setVisibility(View.VISIBLE);
						viewhodler.miaoshu.setText((CharSequence) viewhodler.miaoshu.getTag());
						viewhodler.zhuo.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setVisibility(View.VISIBLE);
						viewhodler.dengdai.setText(list_shouye.get(position).getString("waitTableNum"));
					}
					if("0".equals(list_shouye.get(position).getString("waitcarNum"))){
						viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
						// Same as the biaoji 2 branch. This path covers 3, the default 0 and every
						// other value.
						viewhodler.qichenum.setText(list_shouye.get(position).getString("waitcarNum"));
					}else{
						viewhodler.rl_tingchewei.setVisibility(View.VISIBLE);
						viewhodler.qichenum.setText(list_shouye.get(position).getString("waitcarNum"));
					}
					viewhodler.leixing.setText(list_shouye.get(position).getString("dingingtype"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			
			return convertView;
		}
	}

	/**
	 * Holds the child views found once per inflated row, kept as the row's tag to avoid repeated
	 * findViewById calls.
	 */
	class MyViewHodler {
		public TextView tv_name, juli, price, leixing, dengdai, qichenum,zhuo,miaoshu,tv_shengyu,chakanchewei,tv_ge;
		public MLImageView mentou_image;
		public RatingBar ratingBar;
		public RelativeLayout rl_tingchewei, rl_dengdai;
	}
}
