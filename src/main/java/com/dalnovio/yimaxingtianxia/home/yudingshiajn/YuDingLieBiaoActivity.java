/*
 * Shows a paged, filterable list of places for a chosen date, time and party size, each row
 * showing name, distance, price, rating, type and free parking spaces. initView reads the booking
 * choice from the launching Intent and turns date plus time into a seconds timestamp
 * (zongshijian). It also builds four drop-down PopupWindows and starts loading the area and
 * cuisine filter lists. initListener and initData then wire those popups and adapters, so they
 * depend on views that initView created. shuaxin posts the current filters and reloads page 1,
 * while jiazai, triggered by pulling past the bottom of the ScrollView, appends the next page;
 * both share list, page, diqu, caixi and the sort label in name4. Picking an area, cuisine, sort
 * order or function option, or getting new values back from SpecSelect1Activity, starts a fresh
 * shuaxin.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.saixuan.ListViewAdapter1;
import com.dalnovio.yimaxingtianxia.home.saixuan.ListViewAdapter2;
import com.dalnovio.yimaxingtianxia.home.saixuan.ListViewAdaptercaidan;
import com.dalnovio.yimaxingtianxia.home.saixuan.ListViewAdapterpaixu;
import com.dalnovio.yimaxingtianxia.home.search.SeachActivty;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Time;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the touch listener of the results ScrollView, where onTouch detects a pull
 * past the bottom; the pull-down gesture at the top is handled separately by the
 * SwipeRefreshLayout listener.
 */
public class YuDingLieBiaoActivity extends BaseActivity implements View.OnTouchListener{
    private SwipeRefreshLayout discover_swipe_refresh;//下拉刷新控件
    private LinearLayout discover_load_container;//数据加载提示控件
    private ScrollView discover_scroll_view;//数据滑动控件
    /**
     * Read on each ACTION_MOVE and compared with the child height minus the ScrollView height to
     * tell when the bottom has been reached.
     */
    private int lastY;//上拉时Y轴坐标
    /**
     * Set while moving at the bottom and consumed on ACTION_UP, so one gesture starts at most one
     * jiazai.
     */
    boolean isLoad = false;//是否在加载状态
    private LinearLayout ll_back;
	private TextView tv_riqi;
	private TextView tv_renshu;
    private TextView tv_shijian;
    private MyListView listview;
    private MyAdpater adpater;
	private LinearLayout home_search;
    /**
     * Page number that jiazai sends next. Example: a refresh that returns rows sets 2; a load-more
     * of page 2 that returns rows makes it 3; a later load that returns none leaves it at 3, so
     * the next pull asks for page 3 again.
     */
    int page = 1;
    /**
     * Rows of the result list, one JSON object each; MyAdpater and the item click read them by
     * position, and only shuaxin and jiazai change them.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    private RelativeLayout rl_xuanze;
    /**
     * riqi's first space-separated token must be yyyy-MM-dd, and shijian must be empty or
     * hours:minutes, for the timestamp calculation to work.
     */
    String riqi,shijian,renshu;
    /**
     * Compared with "yes" in both requests, so it must be non-null: "yes" sends type1 3 with an
     * empty area, and any other value sends type1 2 with the saved area.
     */
    String shifoushidnagqianweizhi;
    /**
     * Preferences file "home", read for cityname, diqu, jingdu and weidu; this activity only reads
     * from it.
     */
    SharedPreferences read;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_yudingliebiao;
    }

    /**
     * Order matters here: prefs and Intent extras come first because the timestamp and the first
     * shuaxin need riqi, shijian and read, and the popups built at the end are needed by
     * initListener and initData.
     */
    @Override
    public void initView() {
    	read = getSharedPreferences("home",Context.MODE_PRIVATE);
    	Intent intent = getIntent();
		riqi = intent.getStringExtra("riqi");
		renshu = intent.getStringExtra("renshu");
		// The time comes from the extra "dangqianchuandeshijian"; an empty string means no time
		// was chosen, which the timestamp code below handles.
		shijian = intent.getStringExtra("dangqianchuandeshijian");
		shifoushidnagqianweizhi = intent.getStringExtra("shifoushidnagqianweizhi");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        home_search = (LinearLayout)findViewById(R.id.home_search);
        tv_riqi = (TextView) findViewById(R.id.tv_riqi);
        tv_renshu = (TextView) findViewById(R.id.tv_renshu);
        tv_shijian = (TextView) findViewById(R.id.tv_shijian);

        discover_swipe_refresh =  (SwipeRefreshLayout) findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) findViewById(R.id.footview_container);

        listview = (MyListView) findViewById(R.id.chewei_list);        
        rl_xuanze = (RelativeLayout) findViewById(R.id.rl_xuanze);
        // Anchor under which every drop-down popup is shown with showAsDropDown.
        view = findViewById(R.id.view); 
        ll_num1 = (LinearLayout) findViewById(R.id.ll_num1);
    	ll_num2 = (LinearLayout) findViewById(R.id.ll_num2);
    	ll_num3 = (LinearLayout) findViewById(R.id.ll_num3);
    	ll_num4 = (LinearLayout) findViewById(R.id.ll_num4);
    	
    	name1 = (TextView) findViewById(R.id.name1);
    	name2 = (TextView) findViewById(R.id.name2);
    	name4 = (TextView) findViewById(R.id.name4);
    	
    	 /**
         * 获得当前系统时间
         * */
		Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        tv_riqi.setText(riqi);
        tv_shijian.setText(shijian);
        // Adds the 人 suffix only when it is missing, so both "4" and "4人" display as "4人".
        if (renshu.contains("人")){
        	tv_renshu.setText(renshu);
        }else {
			tv_renshu.setText(renshu+"人");
		}
        /**
		 * 计算预订时间的时间戳（秒）
		 */
        if ("".equals(shijian)){
			zongshijian = getSecondsFromDate(riqi.split(" ")[0])+8*60*60+30*60;
		}
		else {
			// Otherwise hours and minutes are parsed from shijian; for example "18:45" adds
			// 18*3600 + 45*60 = 67500 seconds. An unparsable date contributes 0, which leaves only
			// the time offset.
			zongshijian = getSecondsFromDate(riqi.split(" ")[0])+
						Integer.parseInt(shijian.split(":")[0])*60*60+
						Integer.parseInt(shijian.split(":")[1])*60;
        }
		// The first load uses the empty area and cuisine filters; the two requests after it fill
		// the lists that the area and cuisine popups show.
		shuaxin();
        RequestCarCaiXi();//请求菜系
        RequestCarQuYu();
        
        //筛选菜单
      	initContactsBottmoPopu();
      	//菜系
      	initContactsBottmoPopucaixi();
      	//排序
      	initContactsBottmoPopupaixu();
      	//功能
      	initContactsBottmoPopuGongNeng();
        

    }
    
  //将yyyy-MM-dd格式的日期转换为秒级时间戳，为空或解析失败时返回0
  	public static long getSecondsFromDate(String expireDate){
  		if(expireDate==null||expireDate.trim().equals("")){
  			return 0;
  		}
  		long diff;
  		// Parsing uses the device's default time zone, so the result is that zone's midnight. The
  		// format is lenient by default, and parse ignores any text after the date.
  		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
  		try {
  			// getTime is in milliseconds since the epoch, and dividing by 1000 drops the
  			// sub-second part.
  			diff = (sd.parse(expireDate).getTime())/1000;
  			return diff;
  		} catch (ParseException e) {
  			e.printStackTrace();
  		}
  		return 0;
  	}
    
    @Override
    public void initListener() {
        // A pull-down reloads only when the ScrollView is at its very top (scrollY 0). page is
        // reset to 1 first, and shuaxin then sets it from its result.
        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int scrollY = discover_scroll_view.getScrollY();
                if (scrollY == 0) {
                	page = 1;
                	shuaxin();
                }
            }
        });
        // onTouch in this activity watches the ScrollView for the load-more gesture.
        discover_scroll_view.setOnTouchListener(this);//设置滑动事件


		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing transition uses these slide animations
				// instead of the default.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// Search opens with the saved city and area, and all four popups are dismissed so none
		// stays on screen.
		home_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到搜索页面
				Intent intent = new Intent(YuDingLieBiaoActivity.this, SeachActivty.class);
				intent.putExtra("chengshi",read.getString("cityname", ""));
				intent.putExtra("quyu", read.getString("diqu", ""));
				startActivity(intent);
				mcontactsBottompopup.dismiss();
				mcontactsBottompopup1.dismiss();
				mcontactsBottompopup2.dismiss();
				mcontactsBottompopup3.dismiss();
			}
		});

        // The four tabs share one toggle pattern: tapping the tab whose popup is open closes it,
        // and otherwise that popup opens under the anchor while the other three close, so at most
        // one drop-down shows at a time.
        ll_num1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mcontactsBottompopup.isShowing()){
                    mcontactsBottompopup.dismiss();
                }else{
                    mcontactsBottompopup.showAsDropDown(view);
                    mcontactsBottompopup3.dismiss();
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
        ll_num2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mcontactsBottompopup1.isShowing()){
                    mcontactsBottompopup1.dismiss();
                }else{
                    mcontactsBottompopup1.showAsDropDown(view);
                    mcontactsBottompopup3.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
        // ll_num3 toggles the function popup (mcontactsBottompopup2) and ll_num4 toggles the sort
        // popup (mcontactsBottompopup3), so the popup suffixes do not follow the tab order.
        ll_num3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mcontactsBottompopup2.isShowing()){
                    mcontactsBottompopup2.dismiss();
                }else{
                    mcontactsBottompopup2.showAsDropDown(view);
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup3.dismiss();
                }
            }
        });
        ll_num4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mcontactsBottompopup3.isShowing()){
                    mcontactsBottompopup3.dismiss();
                }else{
                    mcontactsBottompopup3.showAsDropDown(view);
                    mcontactsBottompopup1.dismiss();
                    mcontactsBottompopup.dismiss();
                    mcontactsBottompopup2.dismiss();
                }
            }
        });
    }

	@Override
    public void initData() {
        listview.setFocusable(false);
        // The footer stays hidden until a pull past the bottom shows it, and both list requests
        // hide it again.
        discover_load_container.setVisibility(View.GONE);
        adpater = new MyAdpater();
        listview.setAdapter(adpater);
        // Opens the detail screen with the row's "id" as crid. If the id is missing, the exception
        // is only logged and the screen still starts without it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(YuDingLieBiaoActivity.this, ShopActivity_xin.class);
				try {
					intent.putExtra("crid", list.get(position).getString("id"));
					intent.putExtra("huadong", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
        
        // These adapters wrap the lists filled by RequestCarQuYu and RequestCarCaiXi and the fixed
        // sort labels. listview1, listviewcaixi and listviewpaixu come from popups built in
        // initView, so initView must have run first.
        adapter1 = new ListViewAdapter1(this, quyu_list); //区域
		listview1.setAdapter(adapter1);
        
		adpatercaixi = new ListViewAdaptercaidan(this, list_caixi);
		listviewcaixi.setAdapter(adpatercaixi);
		
		adpaterpaixu = new ListViewAdapterpaixu(this, list_paixu);
		listviewpaixu.setAdapter(adpaterpaixu);
		
		
        // First-level area tap: requests the sub-areas for that row's "ID", and listview2 shows
        // them once they arrive.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					String quyuid = quyu_list.get(position).getString("ID");
					RequestCarQuYu_Zi(quyuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//显示并刷新二级区域列表
				if(adapter2 == null){
					listview2.setVisibility(View.VISIBLE);
					adapter2 = new ListViewAdapter2(YuDingLieBiaoActivity.this, list_quyuliebiao); 
					listview2.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
				}else {
					adapter2.setList(list_quyuliebiao, position);
					adapter2.notifyDataSetChanged();
				}
				
				adapter2.setList(list_quyuliebiao, position);
			}
		});
        // Second-level area tap: the row's "Name" becomes diqu, which shuaxin and jiazai send as
        // district. The tab shows it highlighted, the popup closes and page 1 reloads.
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					diqu = list_quyuliebiao.get(position).getString("Name");
					name1.setText(diqu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				name1.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup.dismiss();
				shuaxin();
				adpater.notifyDataSetChanged();
			}
		});
        // Cuisine tap: the row's lowercase "name" key becomes caixi, which is sent as dingingtype.
        // Sub-areas use "Name" with a capital letter instead.
        listviewcaixi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					caixi = list_caixi.get(position).getString("name");
					name2.setText(caixi);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				name2.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup1.dismiss();
				 //刷新数据
                shuaxin();
                adpater.notifyDataSetChanged();
			}
		});
        // For sorting, the tab label itself is the state: shuaxin and jiazai read name4's text to
        // choose the type parameter, so these labels must match the strings compared there.
        listviewpaixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				name4.setText(list_paixu[position]);
				name4.setTextColor(Color.parseColor("#61B1BC"));
				mcontactsBottompopup3.dismiss();
				//刷新数据
                shuaxin();
				adpater.notifyDataSetChanged();
			}
		});
        
    	// Opens the date, party and time picker with the positions it last returned, using request
    	// code 999; its answer is handled in onActivityResult.
    	rl_xuanze.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(YuDingLieBiaoActivity.this, SpecSelect1Activity.class);
				intent.putExtra("renshuwenzhi", renshuwenzhi);
				intent.putExtra("riqiweizhi", riqiweizhi);
				intent.putExtra("shijianweizhi", shijianweizhi);
				startActivityForResult(intent, 999);
				overridePendingTransition(R.anim.push_up_in, 0);
			}
    	});
    	
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle2 = null;
		switch (resultCode) {
		
		case 999:
			try {
				// Any exception, such as null data, a missing bundle or a time that is not
				// hours:minutes, is caught and logged. Fields set before it stay updated, and no
				// refresh is sent. Unlike initView, an empty time gets no 08:30 default here.
				bundle2 = data.getBundleExtra("bundle2");
				renshuwenzhi = bundle2.getInt("renshuwenzhi");
				riqiweizhi = bundle2.getInt("riqiweizhi");
				shijianweizhi = bundle2.getInt("shijianweizhi");
				riqi = bundle2.getString("riqi");
				renshu = bundle2.getString("renshu");
				shijian = bundle2.getString("shijian");
				tv_riqi.setText(bundle2.getString("riqi"));
				// renshu is shown exactly as returned, without the 人 suffix check that initView
				// applies.
				tv_renshu.setText(bundle2.getString("renshu"));
				tv_shijian.setText(bundle2.getString("shijian"));
				/**
				 * 计算预订时间的时间戳（秒）
				 */
				zongshijian = getSecondsFromDate(riqi.split(" ")[0])+
						Integer.parseInt(shijian.split(":")[0])*60*60+
						Integer.parseInt(shijian.split(":")[1])*60;
				shuaxin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Time of the last back press that did not close the screen, used for the two-second rule in
	 * onBackPressed.
	 */
	long firstTime = 0;
	private PopupWindow mcontactsBottompopup;
	/**
	 * All four popup builders reuse this field, so after initView it holds the function popup's
	 * layout; each builder reads its own views before the next one reassigns it.
	 */
	private View contactBottomPopulayout;
	private View view;
	private LinearLayout ll_num1;//区域
	private LinearLayout ll_num2;//菜系
	private LinearLayout ll_num3;//功能
	private LinearLayout ll_num4;//排序
	
	Time yudingshijain = new Time();
	private PopupWindow mcontactsBottompopup1;
	private PopupWindow mcontactsBottompopup2;
	private PopupWindow mcontactsBottompopup3;
	int hour,minute;
	private TextView name1;
	
	private TextView name2;
	private TextView name4;
	private ListView listview1;
	private ListViewAdapter1 adapter1;
	private ListViewAdaptercaidan adpatercaixi;
	private ListView listviewcaixi;
	private ListViewAdapterpaixu adpaterpaixu;
	private ListView listviewpaixu;
	private ListView listview2;
	private ListViewAdapter2 adapter2;
	String[] jiequ;
	String[] jiequshijain;
	/**
	 * Booking time in seconds since the epoch, sent as "time". Only initView and onActivityResult
	 * compute it.
	 */
	long zongshijian;
	/**
	 * Selected sub-area name and cuisine name. Both start empty, and the requests send them as
	 * they are until a choice is made.
	 */
	String diqu = "";
    String caixi = "";
	/**
	 * Sort labels for the sort popup. In the requests the first maps to type 2, the second to 3
	 * and the third to 4, and any other name4 text maps to 1.
	 */
	String[] list_paixu = {"距离最近","人气最高","价格最优"};//排序
	/**
	 * Picker positions for party size, date and time, kept between picker visits; all start at 0.
	 */
	int riqiweizhi = 0, renshuwenzhi = 0,shijianweizhi = 0;
	long shijiandegaibian = 0;
	/**
	 * quyu_list only grows, by appending in RequestCarQuYu, while list_quyuliebiao is cleared and
	 * refilled for each first-level tap.
	 */
	ArrayList<JSONObject> quyu_list = new ArrayList<JSONObject>();//区域
	ArrayList<JSONObject> list_quyuliebiao = new ArrayList<JSONObject>();//区域列表
	ArrayList<JSONObject> list_caixi = new ArrayList<JSONObject>();//菜系
    //创建菜单
	private void initContactsBottmoPopu() {
		// Area popup: listview1 holds first-level areas and listview2 their sub-areas. The cuisine
		// and sort popups inflate the same layout but use only listview1.
		contactBottomPopulayout = View.inflate(YuDingLieBiaoActivity.this,R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup.setContentView(contactBottomPopulayout);
		
		mcontactsBottompopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so key events stay with the activity and a back press still reaches
		// onBackPressed, which dismisses every popup.
		mcontactsBottompopup.setFocusable(false);

		listview1 = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		listview2 = (ListView) contactBottomPopulayout.findViewById(R.id.listview2);
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup.dismiss();
			}
		});
	}
	
	//创建菜单菜系
	private void initContactsBottmoPopucaixi() {
		contactBottomPopulayout = View.inflate(YuDingLieBiaoActivity.this,R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup1.setContentView(contactBottomPopulayout);
		
		mcontactsBottompopup1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup1.setFocusable(false);
		
		// Each popup inflates its own copy of the layout, so this listview1 is a different
		// ListView from the area one.
		listviewcaixi  = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup1.dismiss();
			}
		});
	}
	
	private void initContactsBottmoPopupaixu() {
		contactBottomPopulayout = View.inflate(YuDingLieBiaoActivity.this,R.layout.popuwindow_saixuan, null);
		mcontactsBottompopup3 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup3.setContentView(contactBottomPopulayout);
		
		mcontactsBottompopup3.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup3.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup3.setFocusable(false);
		
		listviewpaixu  = (ListView) contactBottomPopulayout.findViewById(R.id.listview1);
		LinearLayout ll = (LinearLayout) contactBottomPopulayout.findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup3.dismiss();
			}
		});
	}
	
	/**
	 * 功能的popuwindow
	 */
	private void initContactsBottmoPopuGongNeng() {
		// Function popup with three checkboxes and their titles, plus cancel and confirm buttons.
		contactBottomPopulayout = View.inflate(YuDingLieBiaoActivity.this, R.layout.popuwindow_gongneng, null);
		mcontactsBottompopup2 = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup2.setContentView(contactBottomPopulayout);
		
		mcontactsBottompopup2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup2.setFocusable(false);
		
		Button quxiao = (Button) contactBottomPopulayout.findViewById(R.id.quxiao);
		Button queding = (Button) contactBottomPopulayout.findViewById(R.id.queding);
		
		// Declared final so the anonymous confirm listener can read them.
		final CheckBox check1 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check1);
		final CheckBox check2 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check2);
		final CheckBox check3 = (CheckBox) contactBottomPopulayout.findViewById(R.id.check3);
		
		final TextView tv_title_item1 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item1);
		final TextView tv_title_item2 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item2);
		final TextView tv_title_item3 = (TextView) contactBottomPopulayout.findViewById(R.id.tv_title_item3);
		
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup2.dismiss();
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String gongneng,gongneng1,gongneng2;
				
				// A checked box contributes its title and an unchecked one contributes an empty
				// string.
				if (check1.isChecked()) {
					gongneng = tv_title_item1.getText().toString();
				}else {
					gongneng = "";
				}
				if (check2.isChecked()) {
					gongneng1 = tv_title_item2.getText().toString();
				}else {
					gongneng1 = "";
				}
				if (check3.isChecked()) {
					gongneng2 = tv_title_item3.getText().toString();
				}else {
					gongneng2 = "";
				}
				// Example: if only the second box is checked and its title is T, the result is
				// ",T,".
				String quanbu = gongneng+","+gongneng1+","+gongneng2;
				//刷新数据
                shuaxin();
				mcontactsBottompopup2.dismiss();
			}
		});
						
	}
	
	 /**
	  * Loads first-level areas for the saved city; on code 200 every entry of data.list is
	  * appended to quyu_list and adapter1 is notified, and any other code adds nothing. The
	  * request starts in initView but adapter1 is created in initData, so it relies on initData
	  * having run before the response is handled.
	  */
	 public void RequestCarQuYu(){
   	  // 1. 创建AsyncHttpClient对象
       final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
       RequestParams requestParams = new RequestParams();
       requestParams.put("city", read.getString("cityname", ""));
       asyncHttpClient.post(Network.QUYUSHUJU_IP, requestParams, new JsonHttpResponseHandler(){
           //请求开始的时候调用
           @Override
           public void onStart() {
               super.onStart();
           }

           //成功返回的json数据
           @Override
           public void onSuccess(JSONObject response) {
               System.out.print(response.toString());
               try {
					if(response.getInt("code") == 200){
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

           //失败的时候调用
           @Override
           public void onFailure(Throwable error){
               System.out.println("post request onFailure...");
               super.onFailure(error);
           }

           //完成时调用
           @Override
           public void onFinish(){
               System.out.println("post request onFinish...");
               super.onFinish();
           }

       });
}
     /**
      * Loads the sub-areas of one first-level area ID. On code 200 list_quyuliebiao is cleared
      * before it is refilled, so each result replaces the previous tap's. adapter2 already exists
      * by then because the click handler creates it right after starting this request.
      */
     public void RequestCarQuYu_Zi(String quyuid){
           	  // 1. 创建AsyncHttpClient对象
               final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
               RequestParams requestParams = new RequestParams();
               requestParams.put("ID", quyuid);
               asyncHttpClient.post(Network.QUYUSHUJUZI_IP, requestParams, new JsonHttpResponseHandler(){
                   //请求开始的时候调用
                   @Override
                   public void onStart() {
                       super.onStart();
                   }

                   //成功返回的json数据
                   @Override
                   public void onSuccess(JSONObject response) {
                       System.out.print(response.toString());
                       try {
        					if(response.getInt("code") == 200){
        						list_quyuliebiao.clear();
        						JSONArray jsonArray = response.getJSONObject("data")
        								.getJSONArray("list");
        						for (int i = 0; i < jsonArray.length(); i++) {
        							list_quyuliebiao.add(jsonArray.getJSONObject(i));
        						}
        						adapter2.notifyDataSetChanged();
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
                       
                       super.onSuccess(response);
                   }

                   //失败的时候调用
                   @Override
                   public void onFailure(Throwable error){
                       System.out.println("post request onFailure...");
                       super.onFailure(error);
                   }

                   //完成时调用
                   @Override
                   public void onFinish(){
                       System.out.println("post request onFinish...");
                       super.onFinish();
                   }

               });
}
     
     /**
      * Loads the cuisine list without parameters and, on code 200, appends each data.list entry to
      * list_caixi; initView calls it once.
      */
     public void RequestCarCaiXi() {
		      	  // 1. 创建AsyncHttpClient对象
		          final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		          asyncHttpClient.post(Network.CAIXI_IP, new JsonHttpResponseHandler(){
		              //请求开始的时候调用
		              @Override
		              public void onStart() {
		                  System.out.println("post request onStart...");
		                  super.onStart();
		              }

		              //成功返回的json数据
		              @Override
		              public void onSuccess(JSONObject response) {
		                  System.out.print(response.toString());
		                  try {
							if(response.getInt("code") == 200){
								JSONArray jsonarray = response.getJSONObject("data").getJSONArray("list");
			                	  for (int i = 0; i < jsonarray.length(); i++) {
			                		  list_caixi.add(jsonarray.getJSONObject(i));
			                	  }
			                	  adpatercaixi.notifyDataSetChanged();
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                  
		                  super.onSuccess(response);
		              }
		              
		              //失败的时候调用
		              @Override
		              public void onFailure(Throwable error){
		                  System.out.println("post request onFailure...");
		                  super.onFailure(error);
		              }

		              //完成时调用
		              @Override
		              public void onFinish(){
		                  System.out.println("post request onFinish...");
		                  super.onFinish();
		              }

		          });
     }
    //实现onTouch()方法
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The bottom is reached when scrollY equals the child height minus the ScrollView height,
        // for example 3000 - 1200 = 1800. scrollY must also be above 0, so content too short to
        // scroll never triggers a load. Returning false lets the ScrollView still handle the
        // touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();
                View childView = discover_scroll_view.getChildAt(0);
                if (lastY > 0 && lastY==childView.getHeight()-discover_scroll_view.getHeight()) {
                	/*************上拉加载数据********************/
                	discover_load_container.setVisibility(View.VISIBLE);//显示加载控件
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The load starts only when the finger lifts, and isLoad is cleared first so the
                // next gesture must reach the bottom again.
                if(isLoad){
                	isLoad = false;
                	jiazai();
                }
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * Requests page number page with the same filters as shuaxin and appends the returned rows. It
     * does not set the swipe spinner in onStart; the footer shown by onTouch serves as its
     * indicator.
     */
    public void  jiazai() {
		          	  // 1. 创建AsyncHttpClient对象
		              final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		              RequestParams requestParams = new RequestParams();
		              // lng and lat come from the saved jingdu and weidu strings, and empty
		              // strings are sent when none are saved.
		              requestParams.put("lng", read.getString("jingdu", ""));
		              requestParams.put("lat", read.getString("weidu", ""));
		              requestParams.put("time",zongshijian+""); //预订时间戳
		              requestParams.put("district", diqu);
		              requestParams.put("page",page+"");
		              requestParams.put("attorm","");
		              requestParams.put("car", "");
		              requestParams.put("compartment","");
		              if (name4.getText().toString().equals("距离最近")){
							requestParams.put("type","2");
						}
						else if (name4.getText().toString().equals("人气最高")){
							requestParams.put("type","3");
						}
						else if (name4.getText().toString().equals("价格最优")){
							requestParams.put("type","4");
						}
						else {
							requestParams.put("type","1");
						}
		              requestParams.put("num", "1");
		              requestParams.put("dingingtype",caixi);
		              requestParams.put("name", "");
		              // Like shuaxin, the "yes" branch sends an empty area and the saved city.
		              if(shifoushidnagqianweizhi.equals("yes")){
		            	  requestParams.put("type1", "3");
		            	  requestParams.put("area", "");
		            	  requestParams.put("city",read.getString("cityname", ""));
		            	  
		              }else{
		            	  requestParams.put("type1","2");
		            	  requestParams.put("area", read.getString("diqu", ""));
		            	  requestParams.put("city", read.getString("cityname", ""));
		              }
		              
		              asyncHttpClient.post(Network.QUYUDING_IP, requestParams, new JsonHttpResponseHandler(){
		                  //请求开始的时候调用
		                  @Override
		                  public void onStart() {
		                      System.out.println("post request onStart...");
		                      super.onStart();
		                  }

		                  //成功返回的json数据
		                  @Override
		                  public void onSuccess(JSONObject response) {
		                      System.out.print(response.toString());
		                      try {
									// message is read before code is checked, so a response
									// without "message" throws JSONException and adds nothing,
									// even when code is 200.
									int code = response.getInt("code");
									
									String message = response.getString("message");
									
									if (code==200) {
										// page is still 1 here when no refresh has moved it on,
										// for example after a refresh that returned no rows, so
										// this load replaces the list instead of appending to it.
										if (page ==1) {
											list.clear();
										}
										JSONObject data = response.getJSONObject("data");
										JSONArray jsonarray = data.getJSONArray("list");
										// page advances only when rows come back, so an empty
										// result leaves it in place and a later pull asks for the
										// same page again.
										if(jsonarray.length()>0){
											page++;
											for (int i = 0; i < jsonarray.length(); i++) {
												JSONObject jsonobject = jsonarray.getJSONObject(i);									
												list.add(jsonobject);
												}
										}
									}else {
										Toast.makeText(YuDingLieBiaoActivity.this, message, Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
		                      // These steps run after the success path, the error Toast and a
		                      // JSONException alike, so the footer is hidden once any response is
		                      // handled.
		                      adpater.notifyDataSetChanged();
		                      discover_swipe_refresh.setRefreshing(false);
		                      discover_load_container.setVisibility(View.GONE);
		                      super.onSuccess(response);
		                  }
		                  
		                  //失败的时候调用
		                  @Override
		                  public void onFailure(Throwable error){
		                      System.out.println("post request onFailure...");
		                      discover_swipe_refresh.setRefreshing(false);
		                      discover_load_container.setVisibility(View.GONE);
		                      super.onFailure(error);
		                  }

		                  //完成时调用
		                  @Override
		                  public void onFinish(){
		                      System.out.println("post request onFinish...");
		                      super.onFinish();
		                  }

		              });
	}
    
    /**
     * Reloads from page 1 with the current filters. The swipe spinner is turned on in onStart, so
     * refreshes started by filter changes show it too.
     */
    public void shuaxin() {
    	  	  // 1. 创建AsyncHttpClient对象
                final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                RequestParams requestParams = new RequestParams();
                requestParams.put("lng", read.getString("jingdu", ""));
                requestParams.put("lat", read.getString("weidu", ""));
                requestParams.put("time",zongshijian+""); //预订时间戳
                requestParams.put("district", diqu);
                requestParams.put("page","1");
                requestParams.put("attorm","");
                // shuaxin always asks for page 1 and replaces the list, and then sets the page
                // field that jiazai uses to the next page to load.
                requestParams.put("car", "");
                requestParams.put("compartment","");
                if (name4.getText().toString().equals("距离最近")){
					requestParams.put("type","2");
				}
				else if (name4.getText().toString().equals("人气最高")){
					requestParams.put("type","3");
				}
				else if (name4.getText().toString().equals("价格最优")){
					requestParams.put("type","4");
				}
				else {
					requestParams.put("type","1");
				}
                requestParams.put("num", "1");
                requestParams.put("dingingtype",caixi);
                requestParams.put("name", "");
                if(shifoushidnagqianweizhi.equals("yes")){
	            	  requestParams.put("type1", "3");
	            	  requestParams.put("area", "");
	            	  requestParams.put("city",read.getString("cityname", ""));
	            	  
                }else{
                	requestParams.put("type1","2");
                	requestParams.put("area", read.getString("diqu", ""));
              	    requestParams.put("city", read.getString("cityname", ""));

                }
               
               Log.i("asd",requestParams.toString());
                asyncHttpClient.post(Network.QUYUDING_IP, requestParams, new JsonHttpResponseHandler(){
                    //请求开始的时候调用
                    @Override
                    public void onStart() {
                    	discover_swipe_refresh.setRefreshing(true);
                        System.out.println("post request onStart...");
                        super.onStart();
                    }

                    //成功返回的json数据
                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.print(response.toString());
                        try {
							int code = response.getInt("code");
							
							String message = response.getString("message");
							
							if (code==200) {
								// The list is cleared only on code 200, so a rejected refresh
								// keeps the rows already shown.
								list.clear();
								JSONObject data = response.getJSONObject("data");
								JSONArray jsonarray = data.getJSONArray("list");
								// Example: 10 rows back gives page 2, so the next load-more asks
								// for page 2; 0 rows back gives page 1, and that load-more then
								// also replaces the list because jiazai clears on page 1.
								page = jsonarray.length()>0 ? 2 : 1;
								if(jsonarray.length()>0){
									
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject jsonobject = jsonarray.getJSONObject(i);									
										list.add(jsonobject);
										}
								}
							}else {
								// For any code other than 200, the server's message is shown as a
								// short Toast.
								Toast.makeText(YuDingLieBiaoActivity.this, message, Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        adpater.notifyDataSetChanged();
                        // The spinner and footer are reset after a response has been handled.
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        super.onSuccess(response);
                    }
                    
                    //失败的时候调用
                    @Override
                    public void onFailure(Throwable error){
                        System.out.println("post request onFailure...");
                        discover_swipe_refresh.setRefreshing(false);
                        discover_load_container.setVisibility(View.GONE);
                        super.onFailure(error);
                    }

                    //完成时调用
                    @Override
                    public void onFinish(){
                        System.out.println("post request onFinish...");
                        super.onFinish();
                    }

                });
	}
    /**
     * Caches the views of one list_item_hotstore row. It is stored as the row's tag, so recycled
     * rows skip the findViewById lookups.
     */
    class MyViewHodler {
    	public TextView tv_name, juli, price, leixing, tv_ge;
    	public TextView dengdai;
    	public TextView qichenum;
    	public TextView tv_shengyu;
    	
    	public MLImageView mentou_image;
        public RatingBar ratingBar;
        public RelativeLayout rl_dengdai;
        public RelativeLayout rl_tingchewei;
        public RelativeLayout isphone;

    }
    /**
     * Adapter over list. getCount follows list.size(), getItem returns null and getItemId returns
     * 0, so row data is read from list by position, as the item click does.
     */
    class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHodler viewhodler;
			// A new row inflates the layout and caches its views, and a recycled convertView
			// reuses the holder from its tag.
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(YuDingLieBiaoActivity.this,
						R.layout.list_item_hotstore, null);
				viewhodler.mentou_image = (MLImageView) convertView
						.findViewById(R.id.mentou_image);
				viewhodler.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewhodler.juli = (TextView) convertView
						.findViewById(R.id.juli);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price);
				viewhodler.leixing = (TextView) convertView
						.findViewById(R.id.leixing);
				viewhodler.dengdai = (TextView) convertView
						.findViewById(R.id.dengdai);
				viewhodler.qichenum = (TextView) convertView
						.findViewById(R.id.qichenum);
				viewhodler.tv_shengyu = (TextView) convertView
						.findViewById(R.id.tv_shengyu);
				viewhodler.tv_ge = (TextView) convertView
						.findViewById(R.id.tv_ge);
				viewhodler.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				viewhodler.rl_dengdai = (RelativeLayout) convertView
						.findViewById(R.id.rl_dengdai);
				viewhodler.rl_tingchewei = (RelativeLayout) convertView
						.findViewById(R.id.rl_tingchewei);
				viewhodler.isphone = (RelativeLayout) convertView
						.findViewById(R.id.isphone);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			// A missing key throws JSONException and stops binding this row at that point; views
			// after it keep the recycled row's values or the layout defaults.
			try {

				ImageLoader.getInstance().displayImage(
						list.get(position).getString("logo"),
						viewhodler.mentou_image);
				// The title is pname followed by comadd in parentheses, for example
				// "Name(Branch)".
				viewhodler.tv_name.setText(list.get(position).getString(
						"pname") +"(" +list.get(position).getString("comadd") +")");
				 // distance is in metres. An empty string shows "0.0km". A value above 1000 is
				 // divided by 1000 and shown with up to two decimals, so 1234 gives "1.23km".
				 // Otherwise it is shown as whole metres, so 856 gives "856m" and exactly 1000
				 // gives "1000m".
				 if ("".equals(list.get(position).getString("distance"))) {
					
		                viewhodler.juli.setText("0.0km");
				}else if( (double) list.get(position).getDouble("distance") > (double)1000) {
               		DecimalFormat df = new DecimalFormat("#.##");
               	
               		viewhodler.juli.setText(df.format((double)list.get(position).getDouble("distance")/(double)1000)+"km");
               }else {
               	
               		viewhodler.juli.setText(list.get(position).getInt("distance")+"m");
               }
				// per appears between the ￥ sign and 元/人, and score is cast to float for the
				// RatingBar.
				viewhodler.price.setText("￥ "+ list.get(position).getString("per") + "元/人");
				viewhodler.ratingBar.setRating((float)list.get(position).getDouble("score"));
				viewhodler.leixing.setText(list.get(position).getString(
						"dingingtype"));
				// surplusnum is shown as plain text for every value, including 0.
				int dengnum = list.get(position).getInt("surplusnum");
				if (dengnum==0) {
					viewhodler.dengdai.setText(dengnum+"");
				}else {
					viewhodler.dengdai.setText(dengnum+"");
				}
				// isphone shows only when isstopnum is 1. Both branches set its visibility, so a
				// recycled row does not keep the previous row's state.
				if(list.get(position).getInt("isstopnum")==1){
					viewhodler.isphone.setVisibility(View.VISIBLE);
				}else {
					viewhodler.isphone.setVisibility(View.GONE);
				}
				// With 0 free spaces the count and tv_ge are hidden and a red notice replaces the
				// label; otherwise both are shown again with the count filled in.
				int carnum = list.get(position).getInt("surplusCarNum");
				if(carnum==0){
					viewhodler.qichenum.setVisibility(View.GONE);
					viewhodler.tv_ge.setVisibility(View.GONE);
					viewhodler.tv_shengyu.setText("停车位正在安装中");
					viewhodler.tv_shengyu.setTextColor(Color.RED);
				}else {
					viewhodler.qichenum.setVisibility(View.VISIBLE);
					viewhodler.tv_ge.setVisibility(View.VISIBLE);
					viewhodler.tv_shengyu.setText("剩余停车位");
					viewhodler.qichenum.setText(list.get(position).getInt("surplusCarNum")+"");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
    @Override
	public void onBackPressed() {
	// Every press dismisses all popups, including a press that does not close the screen.
	mcontactsBottompopup.dismiss();
	mcontactsBottompopup1.dismiss();
	mcontactsBottompopup2.dismiss();
	mcontactsBottompopup3.dismiss();
	// The screen closes only on a second press within 2000 ms. If the first press records t, a
	// press at t+1500 gives 1500, which is not above 2000, so super runs; a press at t+2500
	// instead records the new time and waits for another press.
	long secondTime = System.currentTimeMillis();
	if (secondTime - firstTime > 2000) {
		firstTime = System.currentTimeMillis();
	} else {
		super.onBackPressed();
	}
   }
}
