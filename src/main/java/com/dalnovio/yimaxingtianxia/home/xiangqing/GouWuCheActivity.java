/*
 * Loads one merchant's cart from the server, lists its items with a header and total, and lets the
 * user place an order from it. initView reads the intent extras and the stored login preferences,
 * starts the cart request, builds the prompt popup and registers three broadcast receivers, which
 * onDestroy unregisters. RequestGouWuChe refills the shared list that MyAdpater renders and sets
 * the header name, logo and formatted total. RequestXiaDan posts the order and, on success, opens
 * TiJiaoDingDanActivity with the raw response. The istan string decides whether the order button
 * posts at once or first shows a popup offering a scan or an exit.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单购物车
 */

public class GouWuCheActivity extends BaseActivity {
	private TextView jixudiancan;
	private LinearLayout ll_back;
	private MyListView listivew;
	private Button but_dingdan;
	private ImageView image;
	private TextView name;
	private TextView zongjiage;
	private MyAdpater adpater;
	private ProgressAlertDialog mProgress;
	PopupWindow mcontactsBottompopup;
	View contactBottomPopulayout;
	private ImageView shauxin;
	SharedPreferences read,read1;
	/**
	 * Cart id from the "crid" extra, sent as the "cid" parameter by both requests and reused by
	 * the refresh button and the receivers.
	 */
	String crid = "";
	/**
	 * Rows backing MyAdpater, one JSON object per cart item; cleared at the start of every parsed
	 * cart response.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Header text built as pname(comadd) by the cart response and passed as "name" to the order
	 * screen; null until a cart load with code 200 succeeds.
	 */
	String zong_name;
	DynamicReceiver1 dynamicReceiver1 ;
	DynamicReceiver dynamicReceiver;
	DynamicReceiver2 dynamicReceiver2;
	Intent intent;
	String zid ;
	String orderid;
	/**
	 * Mode string compared against "不弹" (post directly) and "弹出" (scan via popup); set from the
	 * intent and changed by the popup handlers.
	 */
	String istan;
	String zongjia;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_gouwuche;
	}

	@Override
	public void initView() {
		// "lonin" supplies the userid and token sent with every request; "zid" holds the id used
		// when the order is posted directly.
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		read1 = getSharedPreferences("zid", MODE_PRIVATE);
		mProgress = new ProgressAlertDialog(this);
		listivew = (MyListView) findViewById(R.id.listivew);
		but_dingdan = (Button) findViewById(R.id.but_dingdan);
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		zongjiage = (TextView) findViewById(R.id.zongjiage);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		jixudiancan=(TextView) findViewById(R.id.jixudiancan);
		shauxin =(ImageView) findViewById(R.id.shauxin);
		intent=getIntent();
		 crid = intent.getStringExtra("crid");
		 zid =intent.getStringExtra("zid");
		 istan=intent.getStringExtra("istan");
		 orderid =intent.getStringExtra("orderid");
		Log.i("asd",crid+":"+zid);
		// The cart response calls adpater.notifyDataSetChanged, so initData must have created
		// adpater before that response arrives.
		RequestGouWuChe(crid);
		// The popup is built here because the order button handler calls isShowing on it.
		TanChuang();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("shuaxin");
		dynamicReceiver1 = new DynamicReceiver1();
		registerReceiver(dynamicReceiver1,intentFilter);

		//订单页面收到广播执行刷新操作
		IntentFilter  intentFilterXiadan = new IntentFilter();
		intentFilterXiadan.addAction("xiadanshuaxin");
		dynamicReceiver = new DynamicReceiver();
		registerReceiver(dynamicReceiver,intentFilterXiadan);

		//付款页面收到广播 关闭此页面
		IntentFilter  intentFilterFukuan = new IntentFilter();
		intentFilterFukuan.addAction("fukuanshuaxin");
		dynamicReceiver2 = new DynamicReceiver2();
		registerReceiver(dynamicReceiver2,intentFilterFukuan);
	}


	@Override
	public void initListener() {
		but_dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "不弹" mode the order goes out at once with the zid from preferences, not the
				// intent's zid. Any other mode toggles the popup, dimming the window to 0.5 while
				// it shows.
				if(istan.equals("不弹")){
					RequestXiaDan(read1.getString("zid",""));
				}else{
					if (mcontactsBottompopup.isShowing()){
						mcontactsBottompopup.dismiss();
						backgroundAlpaha(GouWuCheActivity.this, 1.0f);
					}else{
						backgroundAlpaha(GouWuCheActivity.this, 0.5f);
						mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
					}
					MyApplication.getInstance().addActivity(GouWuCheActivity.this);
				}
			}
		});

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		jixudiancan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		   shauxin.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View view) {
				   RequestGouWuChe(crid);
			   }
		   });
	}
	/**
	 * Sets the alpha of the whole activity window: 0.5 dims the page behind the popup and 1.0
	 * restores it.
	 */
	public void backgroundAlpaha(Activity context,float bgAlpha)
	{
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// Each receiver registered in initView is unregistered here.
		super.onDestroy();
		unregisterReceiver(dynamicReceiver1);
		unregisterReceiver(dynamicReceiver);
		unregisterReceiver(dynamicReceiver2);
	}
	/**
	 * Builds the popup once, full width and content height. It is focusable so it takes key input,
	 * and its dismiss listener restores full window alpha however it closes.
	 */
	public void TanChuang(){
		contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_xiadantishi, null);
		mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup.setContentView(contactBottomPopulayout);
		mcontactsBottompopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup.setFocusable(true);
		mcontactsBottompopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(GouWuCheActivity.this, 1.0f);
			}
		});
		TextView saoyisao =(TextView) contactBottomPopulayout.findViewById(R.id.saoyisao);
		TextView yuding =(TextView) contactBottomPopulayout.findViewById(R.id.yuding);
        saoyisao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "弹出" mode a scan starts in CaptureActivity2 with saoma "2", guanbi 2 and the
				// act extra. The stored zid is then read at launch time: if it is empty, istan
				// stays "弹出"; otherwise it becomes "不弹", so the next order press posts directly.
				if(istan.equals("弹出")){
					mcontactsBottompopup.dismiss();
					backgroundAlpaha(GouWuCheActivity.this, 1.0f);
					Intent intent =new Intent(GouWuCheActivity.this, CaptureActivity2.class);
					intent.putExtra("saoma","2");
					intent.putExtra("istan",istan);
					intent.putExtra("act",getIntent().getIntExtra("act",0));
					intent.putExtra("guanbi",2);
					startActivity(intent);
					if(read1.getString("zid","").equals("")){
						istan="弹出";
						Log.i("tanbutan1","12:"+istan);
					}else{
						istan="不弹";
						Log.i("tanbutan1",istan);
						Log.i("tanbutan1",read1.getString("zid",""));
					}
				}else{
					// In other modes the popup closes, MyApplication.exit() is called and istan
					// resets to "弹出".
					mcontactsBottompopup.dismiss();
					backgroundAlpaha(GouWuCheActivity.this, 1.0f);
					MyApplication.getInstance().exit();
					istan="弹出";
				}
			}
		});
		yuding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup.dismiss();
				backgroundAlpaha(GouWuCheActivity.this, 1.0f);
				MyApplication.getInstance().exit();
			}
		});
	}
	@Override
	public void initData() {
		adpater = new MyAdpater();
		listivew.setAdapter(adpater);
	}
	/**
	 * Posts userid, token, cid and the given zid. Codes 200 and 220 are handled the same way: the
	 * full response goes to TiJiaoDingDanActivity as "shuzu", then the "qingchu" broadcast is
	 * sent. Codes 209 and 202 show fixed toasts, and any other code shows the server message. A
	 * JSON parse error is only printed.
	 */
	public void RequestXiaDan(String zid) {
		HttpParams requestParams = new HttpParams();
		requestParams.put("userid", read.getString("userid",""));
		requestParams.put("token", read.getString("token",""));
		requestParams.put("cid", crid);
		requestParams.put("zid", zid);

		((PostRequest)OkGo.post( Network.XIADAN_IP).tag(this)//
				.params(requestParams))//
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						Log.i("asd", s.toString());
						try {
							JSONObject jsonObject = new JSONObject(s);
							final int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							if (code == 200) {
								Intent intent = new Intent(GouWuCheActivity.this, TiJiaoDingDanActivity.class);
								intent.putExtra("shuzu",s);
								intent.putExtra("name",zong_name);
								startActivity(intent);
								MyApplication.getInstance().addActivity(GouWuCheActivity.this);
								// Broadcasts "qingchu" with int extra sele 0 after the order
								// screen is started.
								Intent intent11 =new Intent();
								intent11.setAction("qingchu");
								intent11.putExtra("sele",0);
								sendBroadcast(intent11);
							}else if (code == 220) {
								Intent intent = new Intent(GouWuCheActivity.this, TiJiaoDingDanActivity.class);
								intent.putExtra("shuzu",s);
								intent.putExtra("name",zong_name);
								startActivity(intent);
								MyApplication.getInstance().addActivity(GouWuCheActivity.this);
								Intent intent11 =new Intent();
								intent11.setAction("qingchu");
								intent11.putExtra("sele",0);
								sendBroadcast(intent11);
							}  else if (code == 209) {
								Toast.makeText(GouWuCheActivity.this, "订单生成失败", Toast.LENGTH_LONG).show();
							} else if (code == 202) {
								Toast.makeText(GouWuCheActivity.this,"购物车为空",Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(GouWuCheActivity.this,message,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Errors are logged and passed to the base callback; no toast is shown.
					@Override
					public void onError(Call call, Response response, Exception e) {
						Log.i("response", String.valueOf(response));
						Log.i("response",e.toString());
						Log.i("response", call.toString());
						super.onError(call, response, e);


					}
				});
	}

	/**
	 * Posts the cart query. The act extra defaults to 0 and is sent as a string, so act 3 becomes
	 * "3". zid and orderid come from the intent, and a progress dialog is shown from onBefore
	 * until success, parse error or network error.
	 */
	public void RequestGouWuChe(String crid) {
		HttpParams requestParams = new HttpParams();
		requestParams.put("userid", read.getString("userid",""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", crid);
		requestParams.put("act", getIntent().getIntExtra("act",0) + "");
		requestParams.put("zid",zid);
		requestParams.put("orderid",orderid);
		((PostRequest)OkGo.post( Network.GOUWUCHE_IP).tag(this)//
				.params(requestParams))//
				.execute(new StringCallback() {

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						mProgress.show("加载中...");
					}
					@Override
					public void onSuccess(String s, Call call, Response response) {
						Log.i("s",s);
						try {
							JSONObject dataJson = new JSONObject(s);
							int code = dataJson.getInt("code");
							// Cleared for any code, so a non-200 response empties the list while
							// the header and total keep their previous text.
							list.clear();
							if (code==200){
								JSONObject jsonObject =dataJson.getJSONObject("data");
								String pname =jsonObject.getString("pname");
								String comadd =jsonObject.getString("comadd");
								zong_name=pname+"("+comadd+")";
								String logo =jsonObject.getString("logo");
								// The price has its own try, so a missing or non-numeric price
								// leaves the old total shown but still updates the logo and name.
								// For example, price 12.5 shows "￥12.50" and price 3 shows
								// "￥3.00".
								try {
									zongjia =jsonObject.getString("price");
									DecimalFormat    df   = new DecimalFormat("#0.00");    //格式化小数，不足的补0
									zongjiage.setText("￥"+df.format( jsonObject.getDouble("price")));
								}catch (Exception e){
								}
								ImageLoader.getInstance().displayImage(logo,image,MyApplication.options_yuanjiao2);
								name.setText(pname+"("+comadd+")");
								// A missing "list" leaves the rows empty without skipping the
								// header update.
								try {
									JSONArray  jsonArray =jsonObject.getJSONArray("list");
									for (int i1 = 0; i1 < jsonArray.length(); i1++) {
										list.add(jsonArray.getJSONObject(i1));
									}
								}catch (Exception e){
								}
							}
							// Refresh and dismiss run on both the normal and the parse-error path,
							// so the dialog closes either way.
							adpater.notifyDataSetChanged();
							mProgress.dismiss();
						} catch (JSONException e) {
							adpater.notifyDataSetChanged();
							mProgress.dismiss();

							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						mProgress.dismiss();
					}
				});
	}






	/**
	 * Renders the list field by position inside getView; getItem and getItemId return fixed
	 * values, so rows are reached only through list.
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
			// Inflates a row once and caches its views in a holder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(GouWuCheActivity.this, R.layout.list_item_gouwuche, null);
				viewhodler.image = (MLImageView) convertView.findViewById(R.id.image);
				viewhodler.name = (TextView) convertView.findViewById(R.id.name);
				viewhodler.num = (TextView) convertView.findViewById(R.id.num);
				viewhodler.price = (TextView) convertView.findViewById(R.id.price);

				convertView.setTag(viewhodler);
			} else {
				viewhodler = (MyViewHodler) convertView.getTag();
			}


			try {

				// org.json returns the text "null" for a JSON null, which selects the placeholder
				// background instead of loading an image.
				if (list.get(position).getString("logo").equals("null")) {
					viewhodler.image.setBackgroundResource(R.drawable.beijing);
				} else {
					ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.image);
				}
				viewhodler.name.setText(list.get(position).getString("fname"));
				// The quantity is prefixed with "×", so dnum "2" shows "×2".
				viewhodler.num.setText("×"+list.get(position).getString("dnum"));
				DecimalFormat    df   = new DecimalFormat("#0.00");    //格式化小数，不足的补0
				viewhodler.price.setText("￥"+df.format(list.get(position).getDouble("price")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class MyViewHodler {
		public MLImageView image;
		public TextView name;
		public TextView num;
		public TextView price;

	}

	/**
	 * On "shuaxin" with sele "页面", reloads the cart, swaps in a new adapter over the same list and
	 * shows "￥0.0" until the response sets the real total.
	 */
	class  DynamicReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("sele").equals("页面")){
				RequestGouWuChe(crid);
				adpater = new MyAdpater();
				listivew.setAdapter(adpater);
				zongjiage.setText( "￥0.0");
			}
		}
	}


	//订单页面收到广播执行刷新操作
	class DynamicReceiver extends BroadcastReceiver {

		/**
		 * Same reload as DynamicReceiver1, triggered by "xiadanshuaxin" with sele "xiadan".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("sele").equals("xiadan")) {
				RequestGouWuChe(crid);
				adpater = new MyAdpater();
				listivew.setAdapter(adpater);
				zongjiage.setText( "￥0.0");
			}
		}
	}

	//付款界面收到广播     从付款界面回来直接退出此页面
	class DynamicReceiver2 extends BroadcastReceiver {

		/**
		 * Closes this screen when the "fukuanshuaxin" broadcast carries sele "fukuan".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("sele").equals("fukuan")) {
				finish();
			}
		}
	}
}
