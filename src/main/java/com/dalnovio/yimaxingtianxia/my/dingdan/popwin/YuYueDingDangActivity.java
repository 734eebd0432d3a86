/*
 * Shows a paged list of the logged-in user's reservation orders. The orders are fetched by POST
 * and drawn by an inner BaseAdapter from one shared list of JSON objects. RequestYuYue sends the
 * current page with the stored user id and token. On success, page 1 clears the list, each
 * non-empty page is appended and the page counter advances, and an empty first page swaps the list
 * for a placeholder view. Swipe-to-refresh at the top, a tap on the placeholder, or a matching
 * "SHUAXIN" broadcast resets to page 1 and reloads. Dragging to the bottom and lifting the finger
 * requests the next page, and tapping a row opens the detail screen for that order.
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
import com.dalnovio.yimaxingtianxia.home.xiangqing.YuDingXiangQingActivty;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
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

public class YuYueDingDangActivity extends BaseActivity implements View.OnTouchListener{
	
	private SwipeRefreshLayout discover_swipe_refresh;
	private ScrollView 		   discover_scroll_view;
    private MyListView 		   listview;
    private LinearLayout 	   discover_load_container;
    private LinearLayout       ll_back;
    private TextView           tv_name;
    private MyAdpater      	   adpater;
    private LinearLayout   	   ll_kongbai;
    /**
     * Scroll offset recorded on each ACTION_MOVE and used only for the bottom check in onTouch.
     */
    private int lastY;

    
    /**
     * Set when a move reaches the bottom and cleared by the next ACTION_UP, so one drag asks for
     * at most one further page.
     */
    boolean isLoad=false;
    /**
     * Next page to request. It starts at 1 and rises only after a non-empty page arrives, so an
     * empty later page leaves it unchanged and the next bottom drag asks for the same page again.
     */
    int page=1;

	/**
	 * Preferences file "lonin" supplies userid and token for every request; a missing key is sent
	 * as an empty string.
	 */
	SharedPreferences read;//登陆用户
	
    /**
     * Rows in server order across all loaded pages, shared by the adapter, the item click handler
     * and the response handler.
     */
    ArrayList<JSONObject> list=new ArrayList<JSONObject>();

    DynamicReceiver dynamicReceiver;
    private ProgressAlertDialog mProgress;


	@Override
	public int getLayoutResID() {
		return R.layout.fragment_keshiyong;
	}

	@Override
	public void initView() {
		mProgress = new ProgressAlertDialog(this);
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		
		discover_swipe_refresh   =(SwipeRefreshLayout)findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view     =(ScrollView)findViewById(R.id.discover_scroll_view);
		discover_load_container  =(LinearLayout)findViewById(R.id.footview_container);
	    ll_kongbai    		     =(LinearLayout)findViewById(R.id.ll_kongbai);
	    ll_back       		     =(LinearLayout)findViewById(R.id.ll_back);
	    tv_name       		     =(TextView)findViewById(R.id.tv_name);
        listview = (MyListView) findViewById(R.id.discover_news_list);
        // Starts the first load with page 1; the response is handled asynchronously by the handler
        // in RequestYuYue.
        RequestYuYue();
        
        
        // 注册接受请求广播
        IntentFilter filter = new IntentFilter();
   	    filter.addAction("SHUAXIN");
   	    dynamicReceiver = new DynamicReceiver();
   	    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
   	    // activity.
   	    registerReceiver(dynamicReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消广播
		this.unregisterReceiver(dynamicReceiver);		
	}
	@Override
	public void initListener() {
		discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull only reloads when the scroll view sits at its top; otherwise the gesture
            	// requests nothing.
            	if(discover_scroll_view.getScrollY()==0){
	            	page=1;
	                RequestYuYue();
            	}
            }
        });
        // The scroll view's touches go to onTouch below, which drives next-page loading.
        discover_scroll_view.setOnTouchListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
	    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		ll_kongbai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty placeholder retries from the first page.
				page=1;
	    		RequestYuYue();	
			}
		});
	}

	@Override
	public void initData() {
		
		listview.setFocusable(false);
        // The footer stays hidden until a bottom drag shows it; every response or failure hides it
        // again.
        discover_load_container.setVisibility(View.GONE);
        tv_name.setText("预约订单");
        adpater=new MyAdpater();
        listview.setAdapter(adpater);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 预约订单详情
				
			    Intent intent=new Intent(YuYueDingDangActivity.this,YuDingXiangQingActivty.class);
			    try {
			    	// Values are read by key from the clicked row. If a key is missing, the
			    	// JSONException is printed and the detail screen still starts with only the
			    	// extras put before the failing key.
			    	intent.putExtra("orderid", list.get(position).getString("orderid"));
			    	intent.putExtra("cid", list.get(position).getString("cid"));
			    	intent.putExtra("shifouxianshi", list.get(position).getString("isorepast"));
			    	
			    } catch (JSONException e) {
			    	e.printStackTrace();
			    }
			    startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
	    case MotionEvent.ACTION_UP:
	        if (isLoad) {
	            // 开始自动加载
	        	isLoad=false;
	            RequestYuYue();
	        }
	        break;
	    case MotionEvent.ACTION_MOVE:
	        lastY = discover_scroll_view.getScrollY();
	        View view = (View) discover_scroll_view.getChildAt(0);
	        // View height minus viewport height is the largest scroll offset. For example, content
	        // of 2000 px in an 800 px viewport reaches the bottom at scrollY 1200. Requiring lastY
	        // > 0 skips content that fits without scrolling, where that offset is 0.
	        if (lastY > 0 && (lastY == view.getHeight() - discover_scroll_view.getHeight())) {
	            // 滑动到最底部
	            discover_load_container.setVisibility(View.VISIBLE);
	            isLoad = true;
	        }
	        break;
	    default:
	        break;
	    }
		// Returning false leaves the event unconsumed, so the scroll view still scrolls normally.
		return false;
	}
	/**
     * 网络请求
     * 
     */
    public  void  RequestYuYue(){
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	// Appending "" turns each value into a string parameter.
    	params.put("userid", read.getString("userid", "")+"");// 
    	params.put("token",read.getString("token", "")+"");//
    	params.put("page",page+"");
    	client.post(Network.YUYUEDINGDAN_IP, params, new JsonHttpResponseHandler() {

    		@Override
    		public void onStart() {
    			// called before request is started
    			mProgress.show("加载中...");
    			super.onStart();
    		}
    		/**
    		 * 请求成功
    		 */
    		@Override
    		public void onSuccess(org.json.JSONObject response) {
    				System.out.print(response.toString());
    	    		
    	    		try {
    					// Only code 200 is treated as data; any other code shows the placeholder
    					// whatever the current page.
    					if(response.getInt("code")==200){
    						
	    	    			// Clearing on page 1 makes a refresh replace the rows instead of
	    	    			// appending duplicates.
	    	    			if(page==1){
	    	    				list.clear();
	    	    			}
	    	    			JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
	    	    			if(jsonArray.length()>0){
	    	    				ll_kongbai.setVisibility(View.GONE);
	    	    				discover_swipe_refresh.setVisibility(View.VISIBLE);
	    	    				// The counter advances once per non-empty response; after pages 1
	    	    				// and 2 have loaded, page is 3.
	    	    				page++;
	    	    				for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject data = jsonArray.getJSONObject(i);
									list.add(data);
								}
	    	    			}else{
					    			// An empty page after the first keeps the existing rows on
					    			// screen; only an empty first page shows the placeholder.
					    			if(page==1){
										ll_kongbai.setVisibility(View.VISIBLE);
										discover_swipe_refresh.setVisibility(View.GONE);
					    			}
    	    			}
	    	    			
    					}else{
    						ll_kongbai.setVisibility(View.VISIBLE);
							discover_swipe_refresh.setVisibility(View.GONE);
    					}
    					
    					// Runs after both branches, so the list redraws from list whatever the
    					// response code.
    					adpater.notifyDataSetChanged();
    					
    					discover_swipe_refresh.setRefreshing(false);
	    	    		discover_load_container.setVisibility(View.GONE);
	    			} catch (JSONException e) {
	    				// If parsing fails, for example when data or list is absent, rows added
	    				// before the failure stay and the refresh spinner and footer are still
	    				// reset.
	    				e.printStackTrace();
	    				adpater.notifyDataSetChanged();
	    				discover_swipe_refresh.setRefreshing(false);
	    				discover_load_container.setVisibility(View.GONE);
	    			}
    				super.onSuccess(response);
    		}

    		@Override
    		public void onFailure(Throwable e) {
    			System.out.println("post request onFailure...");
    			discover_swipe_refresh.setRefreshing(false);
    			discover_load_container.setVisibility(View.GONE);
    			super.onFailure(e);
    		}

    		@Override
    		public void onFinish() {
    			// Dismisses the dialog shown in onStart; onFinish follows either onSuccess or
    			// onFailure.
    			mProgress.dismiss();
    			System.out.println("post request onFinish...");
    			super.onFinish();
    		}
    	});
    } 
    /**
     * Row count comes from list, and getView reads each row straight from list by position instead
     * of through getItem.
     */
    class  MyAdpater extends BaseAdapter{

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
			MyViewHodler  viewhodler=null;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// the tag so reused rows skip the lookups.
			if (convertView==null) {
				 viewhodler=new MyViewHodler();
				 convertView=View.inflate(YuYueDingDangActivity.this, R.layout.item_list_keshiyong, null);
				 viewhodler.keshiyong=(LinearLayout) convertView.findViewById(R.id.keshiyong);
				 viewhodler.yuyuedingdan=(LinearLayout) convertView.findViewById(R.id.yuyuedingdan);
				 viewhodler.yuyue_name=(TextView) convertView.findViewById(R.id.yuyue_name);
				 viewhodler.yuyue_time=(TextView) convertView.findViewById(R.id.yuyue_time);
				 viewhodler.yuyue_jiucan_time=(TextView) convertView.findViewById(R.id.yuyue_jiucan_time);
				 viewhodler.yuyue_num=(TextView) convertView.findViewById(R.id.yuyue_num);
				 viewhodler.yuyue_dingdanhao=(TextView) convertView.findViewById(R.id.yuyue_dingdanhao);
				 viewhodler.yuyue_zhuoweihao=(TextView) convertView.findViewById(R.id.yuyue_zhuoweihao);
				 viewhodler.tv_shifouquxiao=(TextView) convertView.findViewById(R.id.tv_shifouquxiao);
				 convertView.setTag(viewhodler);
			}else{
				 viewhodler=(MyViewHodler) convertView.getTag();
			}
			// The item layout holds two sections; this screen always hides keshiyong and shows
			// yuyuedingdan.
			viewhodler.keshiyong.setVisibility(View.GONE);
			viewhodler.yuyuedingdan.setVisibility(View.VISIBLE);
			try {
				 viewhodler.yuyue_name.setText(list.get(position).getString("pname")+"("+list.get(position).getString("comadd")+")");
				 viewhodler.yuyue_time.setText(list.get(position).getString("addtime"));
				 viewhodler.yuyue_num.setText("就餐人数: "+list.get(position).getString("dnum")+"人");
				 viewhodler.yuyue_dingdanhao.setText(list.get(position).getString("orderid"));
				 viewhodler.yuyue_jiucan_time.setText("就餐时间："+list.get(position).getString("starttime"));
				 viewhodler.yuyue_zhuoweihao.setText("座位号："+list.get(position).getString("zname"));
				 // An isorepast of "3" shows the tv_shifouquxiao label. Any other value hides it
				 // explicitly, because a recycled row may still show it from an earlier position.
				 if(list.get(position).getString("isorepast").equals("3")){
					 viewhodler.tv_shifouquxiao.setVisibility(View.VISIBLE);
					 viewhodler.tv_shifouquxiao.setText("已取消");
				 }else{
					 viewhodler.tv_shifouquxiao.setVisibility(View.GONE);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
				adpater.notifyDataSetChanged();
			}
			return convertView;
		}

}
    /**
     * 
     * 用于批量化试图
     */
    class  MyViewHodler{
    	 public LinearLayout				keshiyong;
    	 public LinearLayout				yuyuedingdan;
    	 public TextView                   yuyue_name;
    	 public TextView                   yuyue_time;
    	 public TextView                   yuyue_jiucan_time;//就餐时间
    	 public TextView                   yuyue_num;//就餐人数
    	 public TextView                   yuyue_dingdanhao;//订单号
    	 public TextView                   yuyue_zhuoweihao;//座位号
    	 public TextView                   tv_shifouquxiao;
    }
	/**
     * 接受动态注册的广播
     * 
     */
    class DynamicReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           // Only a "sele" extra equal to the expected text reloads from page 1. Other broadcasts
           // on this action are ignored, and a missing extra also just fails the comparison, since
           // equals is called on the literal.
           String recevierStr = intent.getStringExtra("sele");
           if ("页面".equals(recevierStr)) {
    		    page=1;
                RequestYuYue();
           }
       }
    }
}
