/*
 * Shows a paged list of venue results and opens a detail screen for a tapped row. The intent extra
 * qingqiubiaoji picks the mode: "1" loads from ZHAOCHEWEI_IP, and any other value loads from
 * ZANZUOYUDING_IP, refreshing from LOOKCAR_IP. Four drop-down popups (area, caixi, features, sort)
 * store the user's choice in the fields caixi and diqu and in name4's text. Every request method
 * reads those values to build its POST parameters. All requests write into the shared
 * list_jsonobject, which ListAdpater displays. The page counter advances after each non-empty
 * reply, a refresh resets it to 1, and pulling past the bottom of the scroll view loads the next
 * page.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.home.xiangqing.BaiDuiDiTu1Activity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only so that the scroll view's touch events can detect a pull past
 * the bottom for load-more. initData relies on the popup list views and qingqiubiaoji that
 * initView assigns.
 */
public class LookCarActivity extends BaseActivity implements OnTouchListener {
	
	/**
	 * ll_num1 to ll_num4 are the tabs that open the area, caixi, feature and sort popups; imgback
	 * and ll_search are the back and search buttons.
	 */
	private LinearLayout imgback,ll_search,ll_num1,ll_num2,ll_num3,ll_num4;
	/**
	 * name1, name2 and name4 show the chosen area, caixi and sort; the request methods compare
	 * name4's text to pick the "type" parameter.
	 */
	private TextView name,name1,name2,name4;
	private View view,view1,view2;
	private ListView chewei_list;
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView discover_scroll_view;
	private LinearLayout discover_load_container;
	private MyListView discover_news_list;
	private ListAdpater adpater;
	/**
	 * Set by onTouch when a drag reaches the exact bottom of the scroll view, and consumed on the
	 * following ACTION_UP to fire one load-more request.
	 */
	boolean isLoad = false;
	private int lastY;
	/**
	 * Next page number to request for load-more. It starts at 1, each non-empty reply increments
	 * it, and the refresh methods reset it before counting again.
	 */
	int page = 1;
	/**
	 * Shared result rows: ListAdpater receives this same list in initData, so requests mutate it
	 * in place and then call notifyDataSetChanged on adpater.
	 */
	ArrayList<JSONObject> list_jsonobject = new ArrayList<JSONObject>();
	/**
	 * Sort labels for mode "1"; without the middle label of list_paixu, this mode can only send
	 * sort types 2, 4, or 1 for unmatched text.
	 */
	String[] list_paixu1 = {"距离最近","价格最优"};
	String[] list_paixu = {"距离最近","人气最高","价格最优"};
	String[] list_gongneng = {"手机取号","少排队","过号不作废"};
	/**
	 * Area popup, holding two lists: top-level areas in listview1 and their sub-areas in
	 * listview2.
	 */
	private PopupWindow mcontactsBottompopup; // 弹出框界面
	/**
	 * caixi popup, whose listviewcaixi lists the entries of list_caixi.
	 */
	private PopupWindow mcontactsBottompopup1; // 弹出框界面
	/**
	 * Feature popup with three checkboxes plus confirm and cancel buttons.
	 */
	private PopupWindow mcontactsBottompopup2; // 弹出框界面 
	/**
	 * Sort popup, listing list_paixu1 or list_paixu depending on the mode.
	 */
	private PopupWindow mcontactsBottompopup3; // 弹出框界面 
	/**
	 * Reassigned by each popup init method; each popup keeps its own content view, so after
	 * initView this field only holds the last layout inflated.
	 */
	private View contactBottomPopulayout;
	private ListView listview1,listview2,listviewcaixi,listviewpaixu;
	private ListViewAdapter1 adapter1;
	private ListViewAdapter2 adapter2;
	private ListViewAdapterpaixu adpaterpaixu;
	private ListViewAdaptercaidan adpatercaixi;
	private LinearLayout ll_kongbai;
	/**
	 * Both come from intent extras and are compared with equals directly, so the starting intent
	 * must supply them. qingqiubiaoji "1" selects car mode, and shifoushidnagqianweizhi "yes"
	 * sends type1 "3" with an empty area.
	 */
	String qingqiubiaoji,shifoushidnagqianweizhi;
	SharedPreferences read1;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_lookcar;
	}

	@Override
	public void initView() {
		// The "home" preferences supply cityname, diqu, jingdu and weidu, which the search button
		// and every request read.
		read1 = getSharedPreferences("home", MODE_PRIVATE);
		view = findViewById(R.id.view);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		chewei_list = (ListView) findViewById(R.id.chewei_list);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		imgback = (LinearLayout) findViewById(R.id.imgback);
		ll_num1 = (LinearLayout) findViewById(R.id.ll_num1);
		ll_num2 = (LinearLayout) findViewById(R.id.ll_num2);
		ll_num3 = (LinearLayout) findViewById(R.id.ll_num3);
		ll_num4 = (LinearLayout) findViewById(R.id.ll_num4);
		name = (TextView) findViewById(R.id.name);
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		name4 = (TextView) findViewById(R.id.name4);
		discover_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
	      discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
	      discover_load_container = (LinearLayout)findViewById(R.id.footview_container);
	      ll_kongbai = (LinearLayout) findViewById(R.id.ll_kongbai);
	      discover_news_list = (MyListView)findViewById(R.id.discover_news_list);
	      // Popups are built before anything else so listview1, listview2, listviewcaixi and
	      // listviewpaixu exist when initData attaches adapters to them.
	      initContactsBottmoPopupaixu();
	      initContactsBottmoPopucaixi();
	      initContactsBottmoPopu();
	      initContactsBottmoPopuGongNeng();
	      // Both requests fill lists that adapters wrap in initData; their callbacks notify
	      // adapter1 and adpater, which initData creates.
	      RequestCarCaiXi();
	      RequestCarQuYu();
	      qingqiubiaoji = getIntent().getStringExtra("qingqiubiaoji");
	      shifoushidnagqianweizhi = getIntent().getStringExtra("shifoushidnagqianweizhi");
	      // Mode "1" hides the caixi and feature tabs and their dividers, leaving only area and
	      // sort, then loads the first car page.
	      if(qingqiubiaoji.equals("1")){
	    	  ll_num2.setVisibility(View.GONE);
	    	  ll_num3.setVisibility(View.GONE);
	    	  view2.setVisibility(View.GONE);
	    	  view1.setVisibility(View.GONE);
	    	  RequestCar();
	      }else{
	    	  // In every other mode the title text is replaced and the first page comes from
	    	  // RequestZanZuo.
	    	  name.setText("预订占座");
	    	  RequestZanZuo();
	      }
	}

	@Override
	public void initListener() {
		// Closes the screen with a slide-out animation that mirrors the opening direction.
		imgback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LookCarActivity.this.finish();
				LookCarActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// Opens search, scoped to the city and region saved in preferences; an empty string is
		// sent when either is missing.
		ll_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LookCarActivity.this,SeachActivty.class);
				intent.putExtra("chengshi", read1.getString("cityname", ""));
				intent.putExtra("quyu", read1.getString("diqu", ""));
				startActivity(intent);
			}
		});
		// Each tab toggles its own popup below the divider `view` and dismisses the other three,
		// so at most one popup is open at a time.
		ll_num1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mcontactsBottompopup.isShowing()) {
					mcontactsBottompopup.dismiss();
				} else {
					mcontactsBottompopup.showAsDropDown(view);
					mcontactsBottompopup3.dismiss();
					mcontactsBottompopup1.dismiss();
					mcontactsBottompopup2.dismiss();
				}
			}
		});
		ll_num2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mcontactsBottompopup1.isShowing()) {
					mcontactsBottompopup1.dismiss();
				} else {
					mcontactsBottompopup1.showAsDropDown(view);
					mcontactsBottompopup3.dismiss();
					mcontactsBottompopup.dismiss();
					mcontactsBottompopup2.dismiss();
				}
			}
		});
		ll_num3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mcontactsBottompopup2.isShowing()) {
					mcontactsBottompopup2.dismiss();
				} else {
					mcontactsBottompopup2.showAsDropDown(view);
					mcontactsBottompopup1.dismiss();
					mcontactsBottompopup.dismiss();
					mcontactsBottompopup3.dismiss();
				}
			}
		});
		ll_num4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mcontactsBottompopup3.isShowing()) {
					mcontactsBottompopup3.dismiss();
				} else {
					mcontactsBottompopup3.showAsDropDown(view);
					mcontactsBottompopup1.dismiss();
					mcontactsBottompopup.dismiss();
					mcontactsBottompopup2.dismiss();
				}
			}
		});
		// The tapped position arg2 indexes list_jsonobject directly. If reading "id" throws, the
		// exception is only printed and the intent starts without that extra.
		discover_news_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Car mode opens the map screen with cid, an empty orderid and type "1", and
				// registers this activity with MyApplication's activity list.
				if(qingqiubiaoji.equals("1")){
					Intent intent = new Intent(LookCarActivity.this,BaiDuiDiTu1Activity.class);
					try {
						intent.putExtra("cid", list_jsonobject.get(arg2).getString("id"));
						intent.putExtra("orderid", "");
						intent.putExtra("type", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
					MyApplication.getInstance().addActivity(LookCarActivity.this);
				}else{
					// Other modes open the shop screen with the row id as crid.
					Intent intent = new Intent(LookCarActivity.this,ShopActivity_xin.class);
					try {
						intent.putExtra("crid", list_jsonobject.get(arg2).getString("id"));
						intent.putExtra("huadong", "车位");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		// Refreshes only when the scroll view is at the very top (scrollY 0); otherwise no request
		// is sent.
		discover_swipe_refresh.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(discover_scroll_view.getScrollY() == 0){ 
					if(qingqiubiaoji.equals("1")){
						RequestCarSuaXin();
					}else{
						RequestZanZuoSuaXin();
					}
				}
			}
		});
		// Load-more detection lives in onTouch.
		discover_scroll_view.setOnTouchListener(this);
		// The empty-result placeholder reruns a page-1 refresh when tapped, which can bring the
		// list back.
		ll_kongbai.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(qingqiubiaoji.equals("1")){
					RequestCarSuaXin();
				}else{
					RequestZanZuoSuaXin();
				}
			}
		});
	}

	@Override
	public void initData() {
		discover_news_list.setFocusable(false); 
		// The footer spinner stays hidden until onTouch sees the bottom reached.
		discover_load_container.setVisibility(View.GONE);
		// ListAdpater gets the same shared list in both modes; only its third argument (1 or 2)
		// differs by mode.
		if(qingqiubiaoji.equals("1")){
			adpater = new ListAdpater(this, list_jsonobject,1);
			discover_news_list.setAdapter(adpater);
		}else{
			adpater = new ListAdpater(this, list_jsonobject,2);
			discover_news_list.setAdapter(adpater);
		}
		// quyu_list is empty at this point; RequestCarQuYu appends to it and notifies adapter1
		// when the reply arrives.
		adapter1 = new ListViewAdapter1(this, quyu_list);
		listview1.setAdapter(adapter1);
		adpatercaixi = new ListViewAdaptercaidan(this, list_caixi);
		listviewcaixi.setAdapter(adpatercaixi);
		// Picking a caixi stores its "name" in caixi, which every request sends as dingingtype;
		// the popup then closes and a page-1 refresh runs with the new filter.
		listviewcaixi.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					caixi = list_caixi.get(arg2).getString("name");
					name2.setText(caixi);
					adpater.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				name2.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup1.dismiss();
				if(qingqiubiaoji.equals("1")){
					RequestCarSuaXin();
				}else{
					RequestZanZuoSuaXin();
				}
				adpater.notifyDataSetChanged();
			}
		});
		// The sort popup lists two labels in car mode and three otherwise, matching what the tabs
		// allow.
		if (qingqiubiaoji.equals("1")) {
			adpaterpaixu = new ListViewAdapterpaixu(this, list_paixu1);
			listviewpaixu.setAdapter(adpaterpaixu);
		}else{
			adpaterpaixu = new ListViewAdapterpaixu(this, list_paixu);
			listviewpaixu.setAdapter(adpaterpaixu);
		}
		// Picking a sort writes the label into name4, and the refresh reads that text back to
		// choose "type". For example, the label "价格最优" makes the request send type "4".
		listviewpaixu.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the shown list depends on the request mode
				name4.setText(qingqiubiaoji.equals("1") ? list_paixu1[arg2] : list_paixu[arg2]);
				name4.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup3.dismiss();
				if(qingqiubiaoji.equals("1")){
					RequestCarSuaXin();
				}else{
					RequestZanZuoSuaXin();
				}
				adpater.notifyDataSetChanged();
			}
		});
		// A top-level area tap starts RequestCarQuYu_Zi, which is asynchronous. The sub-area list
		// bound here therefore still shows its previous contents until the reply clears and
		// refills list_quyuliebiao and notifies adapter2.
		listview1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					String quyuid = quyu_list.get(position).getString("ID");
					RequestCarQuYu_Zi(quyuid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The first tap reveals listview2 and creates adapter2 over list_quyuliebiao;
				// later taps reuse the adapter and pass it the tapped position.
				if (adapter2 == null) {
					listview2.setVisibility(View.VISIBLE);
					adapter2 = new ListViewAdapter2(LookCarActivity.this, list_quyuliebiao);
					listview2.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
				}else{
					adapter2.setList(list_quyuliebiao, position);
					adapter2.notifyDataSetChanged();
				}
				adapter2.setList(list_quyuliebiao, position);
				adapter2.notifyDataSetChanged();
			}
		});
		// Picking a sub-area stores its "Name" in diqu, which requests send as "district", then
		// closes the popup and refreshes from page 1.
		listview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					diqu = list_quyuliebiao.get(position).getString("Name");
					name1.setText(diqu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				name1.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup.dismiss();
				if(qingqiubiaoji.equals("1")){
					RequestCarSuaXin();
				}else{
					RequestZanZuoSuaXin();
				}
				adpater.notifyDataSetChanged();
			}

		});
	}
	/**
	 * Builds the area popup: full width, wrap-content height and not focusable; a tap on its ll
	 * region closes it.
	 */
	private void initContactsBottmoPopu() {
		contactBottomPopulayout = View.inflate(this,
				R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup.setContentView(contactBottomPopulayout);
		mcontactsBottompopup.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup.setFocusable(false);
		listview1 = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		listview2 = (ListView) contactBottomPopulayout.findViewById(R.id.listview2);
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mcontactsBottompopup.dismiss();
			}
		});
	}
	/**
	 * Builds the caixi popup from the same popuwindow_saixuan layout, using only its listview1.
	 */
	private void initContactsBottmoPopucaixi() {
		contactBottomPopulayout = View.inflate(this,
				R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup1.setContentView(contactBottomPopulayout);
		mcontactsBottompopup1.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup1.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup1.setFocusable(false);
		listviewcaixi = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mcontactsBottompopup1.dismiss();
			}
		});
	}
	/**
	 * Builds the feature popup: cancel only closes it, and confirm reads the three checkboxes and
	 * triggers a page-1 refresh in the current mode.
	 */
	private void initContactsBottmoPopuGongNeng() {
		contactBottomPopulayout = View.inflate(this,
				R.layout.popuwindow_gongneng, null);
		mcontactsBottompopup2 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup2.setContentView(contactBottomPopulayout);
		mcontactsBottompopup2.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup2.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup2.setFocusable(false);
		Button quxiao = (Button) contactBottomPopulayout.findViewById(R.id.quxiao);
		Button queding = (Button) contactBottomPopulayout.findViewById(R.id.queding);
		final CheckBox check1 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check1);
		final CheckBox check2 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check2);
		final CheckBox check3 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check3);
		final TextView tv_title_item1 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item1);
		final TextView tv_title_item2 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item2);
		final TextView tv_title_item3 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item3);
		tv_title_item1.setText("可转让");
		tv_title_item2.setText("有车位");
		tv_title_item3.setText("有包厢");
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mcontactsBottompopup2.dismiss();
			}
		});
		// Each checked box contributes its label and an unchecked one contributes "", joined by
		// commas. With only check2 checked, gongneng3 is ",有车位,". The result is written to the
		// log.
		queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String gongneng ,  gongneng1 , gongneng2,gongneng3;
				if(check1.isChecked()){
					gongneng = tv_title_item1.getText().toString();
				}else{
					gongneng = "";
				}
				if(check2.isChecked()){
					gongneng1 = tv_title_item2.getText().toString();
				}else{
					gongneng1 = "";
				}
				if(check3.isChecked()){
					gongneng2 = tv_title_item3.getText().toString();
				}else{
					gongneng2 = "";
				}
				gongneng3 = gongneng + "," + gongneng1 + "," + gongneng2;
				if(qingqiubiaoji.equals("1")){
					RequestCarSuaXin();
				}else{
					RequestZanZuoSuaXin();
				}
				Log.i("asd", gongneng3);
				mcontactsBottompopup2.dismiss();
			}
		});
	}
	/**
	 * Builds the sort popup from popuwindow_saixuan, using only its listview1.
	 */
	private void initContactsBottmoPopupaixu() {
		contactBottomPopulayout = View.inflate(this,
				R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup3 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup3.setContentView(contactBottomPopulayout);
		mcontactsBottompopup3.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup3.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup3.setFocusable(false);
		listviewpaixu = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mcontactsBottompopup3.dismiss();
			}
		});
	}
	/**
	 * Load-more trigger: on a move, the scroll view is at the bottom when scrollY equals child
	 * height minus viewport height. For example, a 2400px child in a 1600px viewport is at the
	 * bottom when scrollY is 800. The footer is then shown and isLoad set.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastY = discover_scroll_view.getScrollY();  
			View childView = discover_scroll_view.getChildAt(0);  
			// Requiring lastY > 0 keeps content that fits entirely on screen (bottom offset 0)
			// from counting as a pull to the bottom.
			if(lastY > 0){
				if(lastY == childView.getHeight() - discover_scroll_view.getHeight()){
					discover_load_container.setVisibility(View.VISIBLE);
					isLoad = true;
				}
			}
			break;
		// The request fires on finger lift, once per bottom pull, using the current page and the
		// mode's load method.
		case MotionEvent.ACTION_UP:
			if(isLoad){
				isLoad = false;
				if(qingqiubiaoji.equals("1")){
					RequestCar();
				}else{
					RequestZanZuo();
				}
			}
			break;

		default:
			break;
		}
		// Returning false lets the ScrollView still handle the event, so scrolling works normally.
		return false;
	}
	/**
	 * Top-level areas for the city (filled once by RequestCarQuYu) and the sub-areas of the last
	 * tapped area (replaced by RequestCarQuYu_Zi).
	 */
	ArrayList<JSONObject> quyu_list = new ArrayList<JSONObject>();
	ArrayList<JSONObject> list_quyuliebiao = new ArrayList<JSONObject>();
	/**
	 * Loads the top-level areas for the saved city. A 200 reply appends data.list to quyu_list
	 * without clearing it, so each call adds to what is already there.
	 */
	public void RequestCarQuYu(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	    params.put("city", read1.getString("cityname", ""));
		client.post(Network.QUYUSHUJU_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {

					if(response.getInt("code")==200){
						JSONArray jsonArray = response.getJSONObject("data")
							.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								quyu_list.add(jsonArray.getJSONObject(i));
						}
						adapter1.notifyDataSetChanged();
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
	 * Loads sub-areas for an area ID and replaces list_quyuliebiao with them on a 200 reply.
	 */
	public void RequestCarQuYu_Zi(String ID){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	    params.put("ID", ID);
		client.post(Network.QUYUSHUJUZI_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					if(response.getInt("code")==200){
						list_quyuliebiao.clear();
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								list_quyuliebiao.add(jsonArray.getJSONObject(i));
							}
							// An area with no sub-areas closes the area popup without setting diqu
							// or refreshing.
							if(list_quyuliebiao.size() == 0){
								mcontactsBottompopup.dismiss();
								adapter1.notifyDataSetChanged();
							}else{
								// Any exception from notifying adapter2 is swallowed here.
								try {
									adapter2.notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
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
	 * caixi is "" until a caixi is picked, so requests send an empty dingingtype until then.
	 */
	ArrayList<JSONObject> list_caixi = new ArrayList<JSONObject>();
	String caixi = "";
	/**
	 * Posts with no parameters and replaces list_caixi with data.list on a 200 reply; nothing
	 * notifies adpatercaixi here.
	 */
	public void RequestCarCaiXi(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Network.CAIXI_IP,new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					if(response.getInt("code")==200){
						list_caixi.clear();
						JSONArray jsonarray = response.getJSONObject("data").getJSONArray("list");
						for (int i = 0; i < jsonarray.length(); i++) {
							list_caixi.add(jsonarray.getJSONObject(i));
						}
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
	 * Sub-area name sent as "district"; "" until one is picked.
	 */
	String diqu = "";
	/**
	 * Loads the next car page using `page`. name4's text maps to type 2, 3 or 4 for the known
	 * labels and to "1" for any other text. The location flag chooses type1 "3" with an empty
	 * area, or type1 "2" with the saved region.
	 */
	public void RequestCar(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", ""+page);
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		if(name4.getText().toString().equals("距离最近")){
			params.put("type", "2");
		}else if(name4.getText().toString().equals("人气最高")){
			params.put("type", "3");
		}else if(name4.getText().toString().equals("价格最优")){
			params.put("type", "4");
		}else{
			params.put("type", "1");
		}
		params.put("dingingtype", caixi);
		params.put("name", "");
		params.put("district", diqu);
		if(shifoushidnagqianweizhi.equals("yes")){
			params.put("type1", "3");
			params.put("area", "");
			params.put("city", read1.getString("cityname", ""));
		}else{
			params.put("type1", "2");
			params.put("area", read1.getString("diqu", ""));
			params.put("city", read1.getString("cityname", ""));
		}
		Log.i("asd", params.toString());
		client.post(Network.ZHAOCHEWEI_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {

					if(response.getInt("code")==200){
						// Only a first-page reply clears existing rows; later pages append.
						if(page == 1){
							list_jsonobject.clear();
						}
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						// An empty list leaves page unchanged; on page 1 it swaps the list area
						// for the ll_kongbai placeholder. Tapping the placeholder runs a page-1
						// refresh again.
						if(jsonArray.length()>0){
							// For example, 10 rows returned for page 1 set page to 2, so the next
							// pull requests page 2.
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								list_jsonobject.add(jsonArray.getJSONObject(i));
							}
						}else if(page == 1){
							ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
						}
					}
					else {
						// A non-200 reply shows the server's "message" and keeps the current rows.
						Toast.makeText(LookCarActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
					}
					adpater.notifyDataSetChanged();
					discover_swipe_refresh.setRefreshing(false);
					discover_load_container.setVisibility(View.GONE);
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

			// Runs after success or failure, so the spinner and footer are always cleared.
			@Override
			public void onFinish() {
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});
	}
	/**
	 * Car-mode refresh: always requests page 1 with the current filters, then restarts paging from
	 * the reply.
	 */
	public void RequestCarSuaXin(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		params.put("dingingtype", caixi);
		params.put("name", "");
		params.put("district", diqu);
		if(name4.getText().toString().equals("距离最近")){
			params.put("type", "2");
		}else if(name4.getText().toString().equals("人气最高")){
			params.put("type", "3");
		}else if(name4.getText().toString().equals("价格最优")){
			params.put("type", "4");
		}else{
			params.put("type", "1");
		}
		if(shifoushidnagqianweizhi.equals("yes")){
			params.put("type1", "3");
			params.put("area", "");
			params.put("city", read1.getString("cityname", ""));
		}else{
			params.put("type1", "2");
			params.put("area", read1.getString("diqu", ""));
			params.put("city", read1.getString("cityname", ""));
		}
		client.post(Network.ZHAOCHEWEI_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code  = response.getInt("code");
					// The list is cleared before the code is checked, so a non-200 reply also
					// leaves the list empty.
					list_jsonobject.clear();
					// the refresh loaded page 1, so paging restarts from there
					page = 1;
					if(code==200){
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						// Rows found: page becomes 2, the placeholder is hidden and the list
						// restored. No rows: the placeholder replaces the list.
						if(jsonArray.length()>0){
							page++;
							ll_kongbai.setVisibility(View.GONE);
							discover_swipe_refresh.setVisibility(View.VISIBLE);
							for (int i = 0; i < jsonArray.length(); i++) {
								list_jsonobject.add(jsonArray.getJSONObject(i));
							}
						}
						else{
							ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(LookCarActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
					}
					 // The success path stops the spinner one second later instead of immediately;
					 // a failure stops it right away.
					 final Handler handler = new Handler();
		                handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							discover_swipe_refresh.setRefreshing(false);
						}
					}, 1000);
					adpater.notifyDataSetChanged();
					discover_load_container.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				discover_swipe_refresh.setRefreshing(false);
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
	 * Refresh for the non-car mode. It posts to LOOKCAR_IP, while paging uses ZANZUOYUDING_IP, and
	 * sends empty car, attorm and compartment along with the same filters.
	 */
	public void RequestZanZuoSuaXin(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		params.put("car", "");
		params.put("attorm", "");
		params.put("compartment", "");
		if(name4.getText().toString().equals("距离最近")){
			params.put("type", "2");
		}else if(name4.getText().toString().equals("人气最高")){
			params.put("type", "3");
		}else if(name4.getText().toString().equals("价格最优")){
			params.put("type", "4");
		}else{
			params.put("type", "1");
		}
		params.put("dingingtype", caixi);
		params.put("name", "");
		params.put("district", diqu);
		if(shifoushidnagqianweizhi.equals("yes")){
			params.put("type1", "3");
			params.put("area", "");
			params.put("city", read1.getString("cityname", ""));
		}else{
			params.put("type1", "2");
			params.put("area", read1.getString("diqu", ""));
			params.put("city", read1.getString("cityname", ""));
		}
		client.post(Network.LOOKCAR_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try{
					int code = response.getInt("code");
					// As in the car refresh, the list is emptied and paging reset before the code
					// is checked; a non-200 reply shows no message.
					list_jsonobject.clear();
					// the refresh loaded page 1, so paging restarts from there
					page = 1;
					if(code==200){
						
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						if(jsonArray.length()>0){
							page++;
							ll_kongbai.setVisibility(View.GONE);
							discover_swipe_refresh.setVisibility(View.VISIBLE);
							for (int i = 0; i < jsonArray.length(); i++) {
								list_jsonobject.add(jsonArray.getJSONObject(i));
							}
						}else{
							ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
						}
					}
					 final Handler handler = new Handler();
		                handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							discover_swipe_refresh.setRefreshing(false);
						}
					}, 1000);
					adpater.notifyDataSetChanged();
					discover_load_container.setVisibility(View.GONE);
				}catch(JSONException e){
					e.printStackTrace();
					
				}
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				discover_swipe_refresh.setRefreshing(false);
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
	 * Next-page load for the non-car mode, posting the current page to ZANZUOYUDING_IP with the
	 * same filters as the refresh.
	 */
	public void RequestZanZuo(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", ""+page);
		params.put("lng", read1.getString("jingdu", ""));
		params.put("lat", read1.getString("weidu", ""));
		params.put("car", "");
		params.put("attorm", "");
		params.put("compartment", "");
		if(name4.getText().toString().equals("距离最近")){
			params.put("type", "2");
		}else if(name4.getText().toString().equals("人气最高")){
			params.put("type", "3");
		}else if(name4.getText().toString().equals("价格最优")){
			params.put("type", "4");
		}else{
			params.put("type", "1");
		}
		params.put("dingingtype", caixi);
		params.put("district", diqu);
		params.put("name", "");
		if(shifoushidnagqianweizhi.equals("yes")){
			params.put("type1", "3");
			params.put("area", "");
			params.put("city", read1.getString("cityname", ""));
		}else{
			params.put("type1", "2");
			params.put("area", read1.getString("diqu", ""));
			params.put("city", read1.getString("cityname", ""));
		}
		Log.i("sdadasddsad", params.toString());
		client.post(Network.ZANZUOYUDING_IP, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				discover_swipe_refresh.setRefreshing(true);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {

					if(response.getInt("code")==200){
						if(page == 1){
							list_jsonobject.clear();
						}
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						// Unlike RequestCar, an empty reply shows the placeholder on any page, not
						// only on page 1, and page stays unchanged.
						if(jsonArray.length()>0){
							page++;
							for (int i = 0; i < jsonArray.length(); i++) {
								list_jsonobject.add(jsonArray.getJSONObject(i));
							}
						}else{
							ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
						}
					}
					else {
						Toast.makeText(LookCarActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed outside the try, so the list is redrawn and the spinner and footer
				// cleared even when the reply fails to parse.
				adpater.notifyDataSetChanged();
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				discover_swipe_refresh.setRefreshing(false);
				discover_load_container.setVisibility(View.GONE);
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});
	}
	/**
	 * Closes all four popups first. The activity then exits only on a second back press within
	 * 2000 ms. Because firstTime starts at 0, the first press just records the time; a press at t
	 * followed by one at t+1500 exits.
	 */
	@Override
	public void onBackPressed() {
		mcontactsBottompopup.dismiss();
		mcontactsBottompopup1.dismiss();
		mcontactsBottompopup2.dismiss();
		mcontactsBottompopup3.dismiss();
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) {
			firstTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Time of the last back press that did not exit, in milliseconds.
	 */
	long firstTime = 0;
}
