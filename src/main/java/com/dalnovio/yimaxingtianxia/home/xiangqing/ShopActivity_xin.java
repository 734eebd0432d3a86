/*
 * Shows the detail page for one venue, identified by the "crid" extra, and drives its actions.
 * RequestXiangQing posts that id with the stored user id and token. A code-200 reply clears and
 * refills the shared lists, fills the labels, rating and header images, and rebuilds the flipping
 * coupon texts and the horizontal specials list; a network failure swaps in an error layout with a
 * retry button. The favorite, booking and queue-ticket actions need a non-empty "userid" in the
 * "lonin" preferences; without one they toggle a login prompt popup. Every popup dims the window
 * through backgroundAlpaha at 0.5 and restores it to 1.0 on dismiss, and the listeners rely on the
 * views and popups that initView creates.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.HorizontalListView;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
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

public class ShopActivity_xin extends BaseActivity {
	/**
	 * Created only inside huodongBottmoPopu, so it stays null until the activity popup is first
	 * shown; onDestroy checks for that null.
	 */
	private PopupWindow mcontactsBottompopup1;
	private View contactBottomPopulayout1;
	

	/**
	 * Login prompt built once by initDengLu and reused by the favorite, booking and queue click
	 * handlers.
	 */
	private PopupWindow mcontactsBottompopup_denglu;
	private View contactBottomPopulayout_denglu;
	
	private LinearLayout ll_back,ll_daohang,ll_yuding,ll_paiduiquhao;
	private TextView name,dizhi,phone,price,time,leibie,sheyuzhuoshu,shuxaing,pinglun_num,sheyutingchewei,tingchewei;
	private RatingBar ratingBar;
	private ImageView fengxiang,shoucang;

	private ImageView iv_mentou1,iv_mentou2,iv_mentou3;
	private RelativeLayout call_phone,pinglun;
	
	private ViewFlipper vf;
	private Handler mHandler=new Handler();
	
	private RelativeLayout rl_error,rl_zhengque;
	private Button but_jiazai;

	private HorizontalListView horizon_listview;
	
	/**
	 * Rows of the queue table, copied from the reply's "type" array and read by MyListAdpater.
	 */
	private List<JSONObject> list_dengdai=new ArrayList<JSONObject>();
	private MyListAdpater adpater_paihao;
	/**
	 * Posted 500 ms after initView and again once the detail response is parsed, so the activity
	 * popup is shown when prompt is 1 even if that response arrives later.
	 */
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Skips the popup once the activity is destroyed, so no window is shown on a dead
			// activity; prompt keeps its default 0 until a successful reply sets it.
			if (prompt==1 && !isDestroyed()) {
				huodongBottmoPopu();
			}
			
		}
	};
	
	private PopupWindow popPortrait1;
	
	Intent intent;
	/**
	 * Filled from the detail reply; cellphone is read by the dial handler and crid is sent with
	 * every request and passed to the next screens.
	 */
	String pname,comadd,cellphone,orderid,crid,huadongweizhi,isscan,isquhao;
	double latitude,longitude;
	/**
	 * prompt equal to 1 makes mRunnable open the activity popup; isshoucang holds the favorite
	 * state as 1 or 0 and is flipped locally on each tap.
	 */
	int prompt,isshoucang,book;
	/**
	 * The four lists are cleared and refilled on each code-200 reply: coupons for the flipper,
	 * "coun" items for the popup list, header image URLs and specials.
	 */
	ArrayList<JSONObject> arraylist=new ArrayList<JSONObject>();
	ArrayList<JSONObject> arraylistdalibao=new ArrayList<JSONObject>();
	ArrayList<String> arraylist_tupian=new ArrayList<String>();
	ArrayList<JSONObject> arrayList_tesecai=new ArrayList<JSONObject>();
	String renshu="";
	/**
	 * Party size for a queue ticket; starts at 1 and is updated by the plus and minus buttons in
	 * the queue popup.
	 */
	int zongshu=1;
	
	/**
	 * The "lonin" preferences supply the userid and token sent with requests; an empty userid
	 * means the user is not logged in.
	 */
	SharedPreferences read;
	SharedPreferences.Editor editor;
	private ProgressAlertDialog mProgress;
	
	private MyTeSeAdpater tese_adpater;

	ListView listview_pop;
	private MyAdpaterPop adpater_pop;
	class MyViewHodlerPow{
		public TextView name;
		
	}
	/**
	 * Backs the list in the activity popup with one row per arraylistdalibao entry, showing its
	 * "info" text; getItem and getItemId are placeholders, so rows are addressed only by position.
	 */
	class MyAdpaterPop extends BaseAdapter{

		@Override
		public int getCount() {
			return arraylistdalibao.size();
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
			MyViewHodlerPow viewpop;
			if (convertView==null) {
				viewpop=new MyViewHodlerPow();
				convertView=View.inflate(ShopActivity_xin.this, R.layout.list_item, null);
				viewpop.name=(TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewpop);
			}else {
				viewpop=(MyViewHodlerPow) convertView.getTag();
			}
			
			try {
				// A missing "info" key is only logged, so a recycled row keeps the text it showed
				// before.
				viewpop.name.setText(arraylistdalibao.get(position).getString("info"));
				viewpop.name.setPadding(3, 0, 5, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
	}
	@Override
	public int getLayoutResID() {
		return R.layout.activity_shop_xinban;
	}

	@Override
	public void initView() {
		// The editor and the reader point at two different preference files, "zid" and "lonin".
		editor=getSharedPreferences("zid", MODE_PRIVATE).edit();
		read=getSharedPreferences("lonin", MODE_PRIVATE);
		intent=getIntent();
		crid=intent.getStringExtra("crid");
		huadongweizhi=intent.getStringExtra("huadong");
		
		// mRunnable is posted again once the detail response is parsed, so a slower response that
		// sets prompt to 1 still shows the activity popup.
		mHandler.postDelayed(mRunnable, 500);
		
		
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		name=(TextView) findViewById(R.id.name);
		dizhi=(TextView) findViewById(R.id.address);
		phone=(TextView) findViewById(R.id.phone);
		price=(TextView) findViewById(R.id.price);
		time=(TextView) findViewById(R.id.time);
		leibie=(TextView) findViewById(R.id.leibie);
		sheyuzhuoshu=(TextView) findViewById(R.id.sheyuzhuoshu);
		sheyutingchewei=(TextView) findViewById(R.id.sheyutingchewei);
		tingchewei=(TextView) findViewById(R.id.tingchewei);
		shuxaing=(TextView) findViewById(R.id.shuxaing);
		pinglun_num=(TextView) findViewById(R.id.pinglun_num);
		
		
		
		ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		fengxiang=(ImageView) findViewById(R.id.fengxiang);
		shoucang=(ImageView) findViewById(R.id.shoucang);
		
		iv_mentou1=(ImageView) findViewById(R.id.iv_mentou1);
		iv_mentou2=(ImageView) findViewById(R.id.iv_mentou2);
		iv_mentou3=(ImageView) findViewById(R.id.iv_mentou3);
		
		call_phone=(RelativeLayout) findViewById(R.id.call_phone);
		pinglun=(RelativeLayout) findViewById(R.id.pinglun);
		rl_error=(RelativeLayout) findViewById(R.id.rl_error);
		rl_zhengque=(RelativeLayout) findViewById(R.id.rl_zhengque);
		
		ll_daohang=(LinearLayout) findViewById(R.id.ll_daohang);
		ll_yuding=(LinearLayout) findViewById(R.id.ll_yuding);
		ll_paiduiquhao=(LinearLayout) findViewById(R.id.ll_paiduiquhao);
		
		but_jiazai=(Button) findViewById(R.id.but_jiazai);
		
		vf=(ViewFlipper) findViewById(R.id.vf);
		horizon_listview=(HorizontalListView) findViewById(R.id.horizon_listview);
		
		
		// The request runs asynchronously, so the queue and login popups below are built before
		// any reply handler can use them.
		RequestXiangQing();
		PopwinPaiDui();
		
		initDengLu();
		mProgress=new ProgressAlertDialog(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending mRunnable so the popup cannot be scheduled after the activity is gone.
		mHandler.removeCallbacks(mRunnable);
		mcontactsBottompopup_denglu.dismiss();
		popPortrait1.dismiss();
		if (mcontactsBottompopup1 != null) {
			mcontactsBottompopup1.dismiss();
		}
	}

	@Override
	public void initListener() {
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login popup is dismissed while leaving so its window does not outlive the
				// activity.
				finish();
				mcontactsBottompopup_denglu.dismiss();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

			}
		});

		call_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// confirms the call.
				startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + cellphone)));
			}
		});
		
		ll_daohang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the map screen for this venue with an empty order id and type "0".
				Intent intent=new Intent(ShopActivity_xin.this, BaiDuiDiTu1Activity.class);
				intent.putExtra("cid", crid);
				intent.putExtra("orderid", "");
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		fengxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showShare();
			}
		});
		shoucang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged in means a non-empty stored userid.
				if (!read.getString("userid", "").equals("")) {
					// The icon, toast and state change at once without waiting for the server; the
					// response handlers of both requests only log, so the local state never
					// reverts.
					if (isshoucang==1) {
						RequestQuXiaoShouCang();
						shoucang.setBackgroundResource(R.drawable.shoucang);
						Toast.makeText(ShopActivity_xin.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						isshoucang=0;
					}else if (isshoucang==0) {
						RequestShouCang();
						shoucang.setBackgroundResource(R.drawable.shoucang_yes);
						Toast.makeText(ShopActivity_xin.this, "收藏成功", Toast.LENGTH_SHORT).show();
						isshoucang=1;
					}
				}else {
					// Tapping again while the login prompt is open closes it, so the button
					// toggles the prompt.
					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity_xin.this,1.0f);
					}else {
						backgroundAlpaha(ShopActivity_xin.this,0.5f);
						mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
					
				}
			
			}
		});
		pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopActivity_xin.this, LookPingLunActivity.class);
				intent.putExtra("crid", crid);
				startActivity(intent);
			
			}
		});
		
		ll_yuding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!read.getString("userid", "").equals("")) {
					Intent intent=new Intent(ShopActivity_xin.this, YuDingActivity.class);
					intent.putExtra("crid", crid);
					startActivity(intent);
				}else {
					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity_xin.this,1.0f);
					}else {
						backgroundAlpaha(ShopActivity_xin.this,0.5f);
						mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
					
				}
				
			}
		});
		ll_paiduiquhao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!read.getString("userid", "").equals("")) {
					// The queue popup was built once in PopwinPaiDui, so the party size shown
					// keeps the last value between openings.
					popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					backgroundAlpaha(ShopActivity_xin.this,0.5f);
				}else {
					if (mcontactsBottompopup_denglu.isShowing()) {
						mcontactsBottompopup_denglu.dismiss();
						backgroundAlpaha(ShopActivity_xin.this,1.0f);
					}else {
						backgroundAlpaha(ShopActivity_xin.this,0.5f);
						mcontactsBottompopup_denglu.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
					}
					
				}
				
			}
		});
		
		but_jiazai.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry from the error layout; a successful reply hides the error layout again and
				// makes the share and favorite buttons clickable.
				RequestXiangQing();
				
			}
		});
		
	}

	@Override
	public void initData() {
		
	}
	/**
	 * Rebuilds the flipper with one 13sp TextView per coupon. removeAllViews runs first so a
	 * repeated load does not duplicate entries; with no coupons the flipper is left without
	 * children.
	 */
	public void luobowenzi(){
		vf.removeAllViews();
		for (int i = 0; i <=arraylist.size()-1; i++) {
			TextView tv=new TextView(this);

			try {
				tv.setText(arraylist.get(i).getString("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
			
			vf.addView(tv);
		}
		
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));

		vf.startFlipping();
	      vf.setOnClickListener( new OnClickListener() {
	          @Override
	          public void onClick( View v) {
	              
	          }
	      });
	}

	
	
	
	
	/**
	 * Inflates a new popup on every call, binds its list to arraylistdalibao and wires three close
	 * controls. Each control restores full opacity before dismissing, and the dismiss listener
	 * also restores it when the popup closes another way.
	 */
	private void huodongBottmoPopu(){
		contactBottomPopulayout1 = View.inflate(this, R.layout.popuwindow_huodong, null);
		mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
		mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
		mcontactsBottompopup1.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup1.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup1.setFocusable(true);
		mcontactsBottompopup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
			}
		});
		
		// The window is dimmed before showing, and the matching restore happens on dismiss.
		backgroundAlpaha(ShopActivity_xin.this,0.5f);
		
		mcontactsBottompopup1.showAtLocation(findViewById(R.id.ll), Gravity.CENTER, 0, 0);
		
		Button but_cha=(Button) contactBottomPopulayout1.findViewById(R.id.but_cha);
		ImageView iv_cha=(ImageView) contactBottomPopulayout1.findViewById(R.id.iv_cha);
		ImageView view=(ImageView) contactBottomPopulayout1.findViewById(R.id.iv);
		LinearLayout rl=(LinearLayout) contactBottomPopulayout1.findViewById(R.id.rl);
		

		
		listview_pop=(ListView) contactBottomPopulayout1.findViewById(R.id.listview);
		adpater_pop=new MyAdpaterPop();
		listview_pop.setAdapter(adpater_pop);
		
		
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
				mcontactsBottompopup1.dismiss();
				
			}
		});
		but_cha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
				mcontactsBottompopup1.dismiss();
				
			}
		});
		iv_cha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
				mcontactsBottompopup1.dismiss();
				
			}
		});
		
	}
	
	
	
	
	/**
	 * 添加黑色半透明背景
	 * @param context
	 * @param bgAlpha
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		// Sets the alpha of the whole activity window and adds FLAG_DIM_BEHIND. 0.5 makes the page
		// half transparent behind an open popup, and 1.0 restores it.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	private void showShare() {
		  // Shares through the ShareSDK one-key dialog with a fixed title, text, comment and link;
		  // the SDK is initialised on every call before the dialog is built.
		  ShareSDK.initSDK(this);
		  OnekeyShare oks = new OnekeyShare();	   
		  oks.disableSSOWhenAuthorize(); 
		  oks.setTitle("码易行");
		  oks.setTitleUrl("http://www.shop.example/");

		  oks.setText("码易行");

		  oks.setUrl("http://www.shop.example/");
		  
		  oks.setComment("我是测试评论文本");
		  
		  oks.setSite(getString(R.string.app_name));
		  
		  oks.setSiteUrl("http://www.shop.example/");
		  
		  oks.show(this);
		 }
	/**
	 * Loads the venue detail for crid. Only a reply with code 200 refreshes the data, while the
	 * specials adapter is rebound after any parsed reply. Transport failures show the error
	 * layout, and the progress dialog is closed in onFinish whatever the outcome.
	 */
	public void RequestXiangQing(){
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("cid", crid);
        client.post(Network.XIANGQING_IP,params ,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				mProgress.show("加载中...");
			}
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					int code=response.getInt("code");
					// Replies with any other code leave the current data and layout as they are.
					if (code==200) {
						// All lists are emptied first so that a retry replaces the earlier data
						// instead of appending to it.
						list_dengdai.clear();
						arraylist.clear();
						arraylistdalibao.clear();
						arraylist_tupian.clear();
						arrayList_tesecai.clear();
						rl_error.setVisibility(View.GONE);
						rl_zhengque.setVisibility(View.VISIBLE);
						shoucang.setClickable(true);
						fengxiang.setClickable(true);


						JSONObject jsonObject=response.getJSONObject("data");
						pname=jsonObject.getString("pname");
						// These discarded getString calls still act as presence checks: a missing
						// key throws JSONException and aborts the rest of the parse.
						jsonObject.getString("logo");
						String address=jsonObject.getString("address");
						comadd=jsonObject.getString("comadd");
						 cellphone=jsonObject.getString("cellphone");
						String per=jsonObject.getString("per");
						double score=jsonObject.getDouble("score");
						String ontime=jsonObject.getString("ontime");
						prompt=jsonObject.getInt("prompt");
						String dingingtype=jsonObject.getString("dingingtype");
						String reservations=jsonObject.getString("reservations");
						latitude=jsonObject.getDouble("latitude");
						longitude=jsonObject.getDouble("longitude");
						isshoucang=jsonObject.getInt("isshoucang");
						isscan=jsonObject.getString("isscan");
						isquhao=jsonObject.getString("isquhao");
						book=jsonObject.getInt("book");
						jsonObject.getString("zid");
						
						String waitcarNum=jsonObject.getString("waitcarNum");
						jsonObject.getString("isInvalid");
						
						JSONArray arraylist_laba=jsonObject.getJSONArray("couponarr");
						JSONArray jsonArray_tupian=jsonObject.getJSONArray("imginfo");
						JSONArray jsonArray_tese=jsonObject.getJSONArray("special");
						String comment=jsonObject.getString("comment");
						
						
						for (int i = 0; i < jsonArray_tese.length(); i++) {
							arrayList_tesecai.add(jsonArray_tese.getJSONObject(i));//特色菜
						}
						try {
							
							JSONArray jsonArray=jsonObject.getJSONArray("coun");//可选字段，缺失时忽略
							for (int i = 0; i <jsonArray.length(); i++) {
								arraylistdalibao.add(jsonArray.getJSONObject(i));
							}

							
						} catch (Exception e) {
						
						}
						for (int i = 0; i <arraylist_laba.length(); i++) {
							arraylist.add(arraylist_laba.getJSONObject(i));

						}
						luobowenzi();
						// Removing before posting leaves one pending run, which now sees the
						// freshly parsed prompt and shows the popup at once if it is 1.
						mHandler.removeCallbacks(mRunnable);
						mHandler.post(mRunnable);
						// A count of "0" replaces the parking text with the full message and hides
						// the count and its label; any other value is shown as the remaining
						// count.
						if (waitcarNum.equals("0")) {
							tingchewei.setText("车位已满");
							sheyutingchewei.setVisibility(View.GONE);
							shuxaing.setVisibility(View.GONE);
						}else {
							sheyutingchewei.setText(waitcarNum);
						}
						orderid=jsonObject.getString("orderid");
						
						JSONArray jsonoarray=jsonObject.getJSONArray("type");
						
						name.setText(pname+"("+comadd+")");
						dizhi.setText(address);
						phone.setText(cellphone);
						// For example, per "50" is shown as "￥ 50元/人".
						price.setText("￥ "+per+"元/人");

						
						ratingBar.setRating((float) score);
						time.setText("营业时间："+ontime);
						leibie.setText(dingingtype);
						sheyuzhuoshu.setText(reservations);
						// For example, comment "12" is shown as "(12条好评)".
						pinglun_num.setText("("+comment+"条好评)");
						
						
						for (int i = 0; i < jsonArray_tupian.length(); i++) {
							arraylist_tupian.add(jsonArray_tupian.getJSONObject(i).getString("cimg"));
						}
						try {
							// The code expects three URLs. With only two, get(2) throws and the
							// catch swallows it, so iv_mentou1 and iv_mentou2 load while
							// iv_mentou3 keeps its previous image.
							if (arraylist_tupian.size()>0) {
								ImageLoader.getInstance().displayImage(arraylist_tupian.get(0), iv_mentou1);
								ImageLoader.getInstance().displayImage(arraylist_tupian.get(1), iv_mentou2);
								ImageLoader.getInstance().displayImage(arraylist_tupian.get(2), iv_mentou3);
							}
						} catch (Exception e) {
						
						}
						
						// The icon is synced with the server's favorite state on every load.
						if (isshoucang==1) {
							shoucang.setBackgroundResource(R.drawable.shoucang_yes);
						}else {
							shoucang.setBackgroundResource(R.drawable.shoucang);
						}
						
						for (int i = 0; i < jsonoarray.length(); i++) {
							list_dengdai.add(jsonoarray.getJSONObject(i));
						}
						
					}					
					// A new adapter is bound on every parsed reply, so the horizontal list always
					// shows the current contents of arrayList_tesecai.
					tese_adpater=new MyTeSeAdpater();
					horizon_listview.setAdapter(tese_adpater);
					tese_adpater.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(response);
			}
			@Override
			public void onFailure(Throwable error) {
				System.out.println("post request onFailure...");
				// The error layout with but_jiazai replaces the content, and sharing and
				// favoriting stay disabled until a later successful load.
				rl_error.setVisibility(View.VISIBLE);
				rl_zhengque.setVisibility(View.GONE);
				shoucang.setClickable(false);
				fengxiang.setClickable(false);
				super.onFailure(error);
			}
			@Override
			public void onFinish() {
				mProgress.dismiss();
				System.out.println("post request onFinish...");
				super.onFinish();
			}
        });
	}
	
	/**
	 * Posts userid, token and cid to mark the venue as a favorite; the reply is only printed,
	 * because the caller has already updated the icon and state.
	 */
	public void RequestShouCang(){
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("cid", crid);
        client.post(Network.SHOUCANG_IP,params ,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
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
	 * Counterpart of RequestShouCang for removing the favorite; the reply is likewise only
	 * printed.
	 */
	public void RequestQuXiaoShouCang(){
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", read.getString("userid", ""));
        params.put("token", read.getString("token", ""));
        params.put("cid", crid);
        client.post(Network.QUXIAOSHOUCANG_IP,params ,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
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
	 * Builds the reusable login prompt: the confirm text opens LoginActivity and the cancel text
	 * closes the prompt. Both restore full window opacity, and the dismiss listener covers closes
	 * from elsewhere.
	 */
	private void initDengLu() {
		contactBottomPopulayout_denglu = View.inflate(this, R.layout.popuwindow_tuichu, null);
		mcontactsBottompopup_denglu = new PopupWindow(contactBottomPopulayout_denglu);
		mcontactsBottompopup_denglu.setContentView(contactBottomPopulayout_denglu);
		mcontactsBottompopup_denglu.setWidth(LayoutParams.MATCH_PARENT);
		mcontactsBottompopup_denglu.setHeight(LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup_denglu.setFocusable(true);
		mcontactsBottompopup_denglu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
			}
		});
		TextView denglu=(TextView) contactBottomPopulayout_denglu.findViewById(R.id.denglu);
		TextView queding=(TextView) contactBottomPopulayout_denglu.findViewById(R.id.queding);
		TextView quxiao=(TextView) contactBottomPopulayout_denglu.findViewById(R.id.quxiao);
		denglu.setText("您当前还没有登录，是否登录?");
		queding.setText("立即登录");
		queding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopActivity_xin.this, LoginActivity.class);
				startActivity(intent);
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
			}
		});
		quxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mcontactsBottompopup_denglu.dismiss();
				backgroundAlpaha(ShopActivity_xin.this,1.0f);
			}
		});
}
	
	//-----------------------------------------------排队取号
public void PopwinPaiDui() {
	// Builds the queue popup once. The plus and minus buttons edit the party size shown in the num
	// label, and the ticket button sends zongshu. A transparent background plus outside-touchable
	// lets a tap outside dismiss it, which restores opacity.
	View view = LayoutInflater.from(this).inflate(R.layout.shop_paiduiquhao, null);

	
	popPortrait1 = new PopupWindow(view,
			LayoutParams.MATCH_PARENT,
			 LayoutParams.WRAP_CONTENT);
	// 需要设置一下此参数，点击外边可消失
	popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
	// 设置点击窗口外边窗口消失
	popPortrait1.setOutsideTouchable(true);
	popPortrait1.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpaha(ShopActivity_xin.this, 1.0f);
		}
	});
	popPortrait1.setAnimationStyle(R.anim.slide_left_in);
	
	MyListView listview=(MyListView) view.findViewById(R.id.listview);
	Button but_quhao=(Button) view.findViewById(R.id.but_quhao);
	final TextView num=(TextView) view.findViewById(R.id.num);
	Button jian=(Button) view.findViewById(R.id.jian);
	Button jia=(Button) view.findViewById(R.id.jia);
	adpater_paihao=new MyListAdpater();
	listview.setAdapter(adpater_paihao);
	jia.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The count is parsed from the label each time, so the label is the source of truth;
			// for example, "3" becomes 4.
			renshu=num.getText().toString().trim();
			zongshu=Integer.parseInt(renshu);
			zongshu=zongshu+1;
			num.setText(zongshu+"");
			
		}
	});
	jian.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			renshu=num.getText().toString().trim();
			zongshu=Integer.parseInt(renshu);

			// The party size never goes below 1; at 1 a toast is shown and the value stays.
			if (zongshu<=1) {
				Toast.makeText(ShopActivity_xin.this, "不能再减了", Toast.LENGTH_SHORT).show();
			}else {
				zongshu=zongshu-1;
				num.setText(zongshu+"");
			}
			
		}
	});
	
	but_quhao.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends the last value set by the plus or minus button, or 1 if neither was pressed.
			RequestQuHao(zongshu+"");
			
		}
	});
	
}
	
	
/**
 * Requests a queue ticket for the given party size. Code 200 opens the ticket detail screen with
 * the size and crid; any other code shows the server message. The queue popup is closed and
 * opacity restored on every outcome except a JSON parse error.
 */
public void RequestQuHao(final String num){
	AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();
    params.put("userid", read.getString("userid", ""));
    params.put("token", read.getString("token", ""));
    params.put("cid", crid);
    params.put("d_num", num);
    Log.i("asd", "cid=" + crid + ", d_num=" + num);
    client.post(Network.XIANGQINGQUHAO_IP,params ,new JsonHttpResponseHandler(){
		@Override
		public void onStart() {
			System.out.println("post request onStart...");
			super.onStart();
		}
		@Override
		public void onSuccess(JSONObject response) {
			System.out.print(response.toString());
			try {
				int code=response.getInt("code");
				// A missing "message" key throws before any branch runs, so the popup stays open
				// in that case.
				String message=response.getString("message");
				if (code==200) {
					Intent intent=new Intent(ShopActivity_xin.this, QuHaoXiangQingActvity.class);
					intent.putExtra("renshu", num);
					intent.putExtra("crid", crid);
					startActivity(intent);
					backgroundAlpaha(ShopActivity_xin.this,1.0f);
					popPortrait1.dismiss();
				}else if (code==205) {
					Toast.makeText(ShopActivity_xin.this, message, Toast.LENGTH_SHORT).show();
					backgroundAlpaha(ShopActivity_xin.this,1.0f);
					popPortrait1.dismiss();
				}else if (code==210) {
					Toast.makeText(ShopActivity_xin.this, message, Toast.LENGTH_SHORT).show();
					backgroundAlpaha(ShopActivity_xin.this,1.0f);
					popPortrait1.dismiss();
				}else {
					backgroundAlpaha(ShopActivity_xin.this,1.0f);
					popPortrait1.dismiss();
					Toast.makeText(ShopActivity_xin.this, message, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onSuccess(response);
		}
		@Override
		public void onFailure(Throwable error) {
			// Network failures show a generic busy message instead of a server message.
			Toast.makeText(ShopActivity_xin.this, "系统繁忙，请稍后再试", Toast.LENGTH_LONG).show();
			backgroundAlpaha(ShopActivity_xin.this,1.0f);
			popPortrait1.dismiss();
			super.onFailure(error);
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
		// The first back press closes an open queue popup; otherwise the login prompt is dismissed
		// before the normal back handling finishes the activity.
		if (popPortrait1.isShowing()) {
			popPortrait1.dismiss();
			backgroundAlpaha(ShopActivity_xin.this, 1.0f);
		}else {
			mcontactsBottompopup_denglu.dismiss();
			super.onBackPressed();
		}
	}
	class MyListHodler{
		public TextView zhuoshu;
		public TextView renshu;
		public TextView dengdaishijian;
	}
	/**
	 * Backs the queue table with one row per list_dengdai entry, showing the wait time, the number
	 * of waiting tables and the party-size range.
	 */
	class MyListAdpater extends BaseAdapter{

		@Override
		public int getCount() {
			return list_dengdai.size();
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
			MyListHodler listHodler;
			if (convertView==null) {
				listHodler=new MyListHodler();
				convertView=View.inflate(ShopActivity_xin.this, R.layout.list_shop_item, null);
				listHodler.dengdaishijian=(TextView) convertView.findViewById(R.id.dengdaishijian);
				listHodler.zhuoshu=(TextView) convertView.findViewById(R.id.zhuoshu);
				listHodler.renshu=(TextView) convertView.findViewById(R.id.renshu);
				convertView.setTag(listHodler);
			}else {
				listHodler=(MyListHodler) convertView.getTag();
			}

			try {
				// The string "0" is compared before parsing, so a zero wait shows "--" instead of
				// "约0.0分钟".
				if ("0".equals(list_dengdai.get(position).getString("wait_time"))) {
					listHodler.dengdaishijian.setText("--");
				}else {
					double time=list_dengdai.get(position).getDouble("wait_time");
					// The pattern gives at least one integer digit and exactly one decimal; for
					// example, a wait_time of 8 is shown as "约8.0分钟".
					DecimalFormat df=new DecimalFormat("######0.0");
					listHodler.dengdaishijian.setText("约"+df.format(time)+"分钟");
				}
				listHodler.zhuoshu.setText(list_dengdai.get(position).getString("wait_zhuo"));
				// For example, minnum 2 and penum 4 are shown as "2--4人".
				listHodler.renshu.setText(list_dengdai.get(position).getString("minnum")+"--"+list_dengdai.get(position).getString("penum")+"人");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return convertView;
		}
		
	}
	
	class ViewHolder_tese{
		private TextView tv_caiming;
		private ImageView iv_image;
		private TextView tv_price;
	}
	/**
	 * Backs the horizontal specials list with one cell per arrayList_tesecai entry, loading "logo"
	 * through ImageLoader and showing "fname" and "price".
	 */
	class MyTeSeAdpater extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList_tesecai.size();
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
			ViewHolder_tese viewehodler_tese;
			if (convertView==null) {
				viewehodler_tese=new ViewHolder_tese();
				convertView=View.inflate(ShopActivity_xin.this, R.layout.tese_item, null);
				viewehodler_tese.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				viewehodler_tese.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				viewehodler_tese.tv_caiming=(TextView) convertView.findViewById(R.id.tv_caiming);
				convertView.setTag(viewehodler_tese);
			}else {
				viewehodler_tese=(ViewHolder_tese) convertView.getTag();
			}

			try {
				ImageLoader.getInstance().displayImage(arrayList_tesecai.get(position).getString("logo"), viewehodler_tese.iv_image);
				viewehodler_tese.tv_caiming.setText(arrayList_tesecai.get(position).getString("fname"));
				// For example, price "38" is shown as "￥38".
				viewehodler_tese.tv_price.setText("￥"+arrayList_tesecai.get(position).getString("price"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}

}
