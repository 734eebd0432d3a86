/*
 * Shows one order's details, fetched by order id and shop id, and handles the refund and transfer
 * actions on it. initView reads the login prefs and intent extras, builds the cancel-transfer
 * popup and posts the detail request. That reply fills the header views, decides which bottom
 * buttons show and appends the ordered items to list for MyAdpater. The refund button first posts
 * a refund query, whose reply stores code, message, orderid and price in fields and runs
 * tuiKuanTanChuang; that runnable builds the refund popup from those fields, and only the popup's
 * confirm posts the actual refund. The transfer button either opens the transfer screen or, when
 * isattorn is "2", shows the cancel-transfer popup, whose confirm posts the cancellation.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDangXiangQingActivity extends BaseActivity{

	private Button but_zhuanrang;
	private Button but_shenqingtuikuan;
	private TextView dianpu_name;
	private TextView name;
	private TextView time;
	private TextView phone;
	private TextView is_car;
	private TextView zongjia;
	private MyListView listivew;
	private LinearLayout ll_back;
	private MyAdpater adpater;
	private LinearLayout ll_dibu;
	private TextView zhuoweihao;
	
	Intent intent;
	/**
	 * Order id from the launching intent, sent by the detail and refund queries and passed on to
	 * the transfer screen.
	 */
	String order_id;
	/**
	 * Shop id from the launching intent, sent with the detail query and passed as crid when the
	 * shop page is opened.
	 */
	String cid;
	/**
	 * mcontactsBottompopup1 is rebuilt on every refund query reply, while
	 * mcontactsBottompopup_quxiao is built once in initView.
	 */
	PopupWindow mcontactsBottompopup1,mcontactsBottompopup_quxiao;
	View contactBottomPopulayout1,contactBottomPopulayout_quixao;
	/**
	 * Status code of the latest refund query reply, read by the refund runnable, by the refund
	 * popup's texts and by its confirm handler; the other requests parse into a local code and
	 * never change this field.
	 */
	int code;
	/**
	 * orderid and price come from the refund query's data and are what the refund submission
	 * sends; message is that query's message, shown for codes 201 to 205; istui is the detail
	 * reply's refund state.
	 */
	String orderid,price,message,istui;
	/**
	 * Transfer state from the detail reply: "1" hides the bottom bar, "2" makes the transfer
	 * button offer cancellation, and a successful RequestQuXiao resets it to "0".
	 */
	String isattorn;
	/**
	 * Assigned on each refund click and run from the refund query's success callback.
	 */
	Runnable tuiKuanTanChuang;
	/**
	 * Login prefs; userid and token from here are sent with every request, as empty strings when
	 * absent.
	 */
	SharedPreferences read;
	private ProgressAlertDialog mProgress;
	private RelativeLayout rl_dianpuming;
	/**
	 * Ordered item objects from the detail reply, the adapter's only data source.
	 */
	ArrayList<JSONObject> list = new ArrayList<>();
	@Override
	public int getLayoutResID() {
		return R.layout.activity_dingdangxiangqing;
	}

	@Override
	public void initView() {
		//获取本地数据
		read=getSharedPreferences("lonin", Activity.MODE_PRIVATE);
		//获取上个页面传过来的订单id
		intent=getIntent();
		order_id = intent.getStringExtra("order_id");
		cid = intent.getStringExtra("cid");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_dibu = (LinearLayout) findViewById(R.id.ll_dibu);
		but_zhuanrang = (Button) findViewById(R.id.but_zhuanrang);
		but_shenqingtuikuan = (Button) findViewById(R.id.but_shenqingtuikuan);
		dianpu_name = (TextView) findViewById(R.id.dianpu_name);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		phone = (TextView) findViewById(R.id.phone);
		is_car = (TextView) findViewById(R.id.is_car);
		zongjia = (TextView) findViewById(R.id.zongjia);
		zhuoweihao = (TextView) findViewById(R.id.zhuoweihao);
		//点击店铺名称的条目
		rl_dianpuming = (RelativeLayout) findViewById(R.id.rl_dianpuming);
		listivew = (MyListView) findViewById(R.id.listivew);
		listivew.setFocusable(false);
		
		//加载框创建
		mProgress=new ProgressAlertDialog(this);
		//取消转让的弹出框
		TuiChuTanChuangquxiao();
		
		//请求订单详情
		RequestXiangQing();
	}

	/**
	 * Wires the four click handlers; the transfer and refund handlers act on fields filled by the
	 * detail and refund query replies.
	 */
	@Override
	public void initListener() {
        
		//转让事件
		but_zhuanrang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// "2" means the order is already offered for transfer, so the button toggles the
				// cancel-transfer popup; any other value, including null before the detail reply,
				// opens the transfer screen.
				if("2".equals(isattorn)){
					if (mcontactsBottompopup_quxiao.isShowing()) {
	                    mcontactsBottompopup_quxiao.dismiss();
	                    backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
	                } else {
	                    backgroundAlpaha(DingDangXiangQingActivity.this, 0.5f);
	                    // The window is dimmed to 0.5 before showing, and the popup's dismiss
	                    // listener restores 1.
	                    mcontactsBottompopup_quxiao.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
	                }
				}else{
					//跳转到转让详情
					Intent intent=new Intent(DingDangXiangQingActivity.this,ZhuanRangXiangQingActivity.class);
					//传入ID
					intent.putExtra("order_id",order_id);
					startActivity(intent);
					MyApplication.getInstance().addActivity(DingDangXiangQingActivity.this);
				}
			}
		});
		
		//申请退款
		but_shenqingtuikuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The query's success callback runs the runnable assigned just below; the callback
				// is delivered later on the UI thread, after this handler has finished the
				// assignment.
				RequestTuiKuan();
				//等待退款查询结果后再弹窗
				tuiKuanTanChuang = new Runnable() {
	                @Override
	                public void run() {
	    				// Rebuilds mcontactsBottompopup1 from the current code, message and price,
	    				// so the isShowing checks below see a new window that is not yet shown and
	    				// take the show branch.
	    				TuiChuTanChuang(price);
	                    // Codes 201 to 205 show the popup with the server message and a confirm
	                    // that only closes it; 206 and 207 show a toast instead; any other code,
	                    // such as 200 with data, shows the refund amount with a confirm that
	                    // submits.
	                    if(code==201||code==202||code==203||code==204||code==205){
	                    	if (mcontactsBottompopup1.isShowing()) {
	                            mcontactsBottompopup1.dismiss();
	                            backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
	                        } else {
	                            backgroundAlpaha(DingDangXiangQingActivity.this, 0.5f);
	                            mcontactsBottompopup1.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
	                        }
	                    }else if(code==206){
	                    	Toast.makeText(DingDangXiangQingActivity.this, "预订时间已过，不可退款，请到实体店协商！", Toast.LENGTH_LONG).show();
	                    }else if(code==207){
	                    	Toast.makeText(DingDangXiangQingActivity.this, "订单已打印，不可退款，请到实体店协商！", Toast.LENGTH_LONG).show();
	                    }else{
	                    	if (mcontactsBottompopup1.isShowing()) {
	                            mcontactsBottompopup1.dismiss();
	                            backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
	                        } else {
	                            backgroundAlpaha(DingDangXiangQingActivity.this, 0.5f);
	                            mcontactsBottompopup1.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
	                        }
	                    }
	                }    
                };
			}
		});
		
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//第一个出来，第二个退出
			}
		});
		
		rl_dianpuming.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//跳转到店铺首页
				Intent intent=new Intent(DingDangXiangQingActivity.this,ShopActivity_xin.class);
				// The shop screen receives the shop id as crid and an empty huadong extra.
				intent.putExtra("crid", cid);
				intent.putExtra("huadong", "");
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void initData() {
		//实例化适配器
	    adpater=new MyAdpater();
		//给listview绑定适配器
		listivew.setAdapter(adpater);
	}
	
	//订单详情的网络请求
		public void RequestXiangQing(){
				
				// Posts userid, token, orderid and cid; the progress dialog stays up from onStart
				// until onFinish.
				AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
				RequestParams requestParams=new RequestParams();
				requestParams.put("userid", ""+read.getString("userid", ""));
				requestParams.put("token",""+ read.getString("token", ""));
				requestParams.put("orderid",order_id);
				requestParams.put("cid",cid);
				asyncHttpClient.post(Network.DINGDANXIANGQING_IP, requestParams, new JsonHttpResponseHandler(){
					
					//开始的时候显示
					@Override
					public void onStart() {
						mProgress.show("加载中...");
						System.out.println("post request onStart...");
						super.onStart();
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						// 请求成功,更新界面数据
						try {
							//判断状态码
							int code = response.getInt("code");
							// This local code shadows the field, so the detail reply never alters
							// the refund state that the refund popup reads.
							if(code == 200)
							{
								
								// Any missing key below throws JSONException, which skips every
								// later update in this block, including the item list.
								JSONObject jsonObject = response.getJSONObject("data");
								String zsname = jsonObject.getString("zsname");
								String starttime = jsonObject.getString("starttime");
								String phone1 = jsonObject.getString("phone");
								String pname = jsonObject.getString("pname");
								String comadd = jsonObject.getString("comadd");
								String car_num = jsonObject.getString("car_num");
								String zname = jsonObject.getString("zname");
								isattorn = jsonObject.getString("isattorn");
								istui = jsonObject.getString("istui");
								String isorepast = jsonObject.getString("isorepast");//是否已点餐
								// "0" leaves the refund button as it is, "1" relabels it as
								// pending and disables it, "2" only disables it; other values
								// change nothing.
								if(istui.equals("0")){
									
								}else if(istui.equals("1")){
									but_shenqingtuikuan.setText("申请退款中");
									but_shenqingtuikuan.setClickable(false);
									
								}else if(istui.equals("2")){

									but_shenqingtuikuan.setClickable(false);
								}
								
								// Two fixed decimals: a price of 12.5 shows as ￥12.50, and 8 shows
								// as ￥8.00.
								DecimalFormat df = new DecimalFormat("#0.00");
								zongjia.setText("￥"+df.format(jsonObject.getDouble("price")));
								dianpu_name.setText(pname+"("+comadd+")");
								name.setText(zsname);
								time.setText(starttime);
								phone.setText(phone1);
								// Any car_num other than the exact string "0" shows 有.
								if(car_num.equals("0")){
									is_car.setText("否");
								}else{
									is_car.setText("有");
								}
								zhuoweihao.setText(zname);
								
								// Bottom bar: hidden for "1", shown with a cancel-transfer label
								// for "2", otherwise shown only while isorepast is "0".
								if(isattorn.equals("1")){
									ll_dibu.setVisibility(View.GONE);
								}else if(isattorn.equals("2")){
									but_zhuanrang.setText("取消订单转让");
									ll_dibu.setVisibility(View.VISIBLE);
								}else{
									if(isorepast.equals("0")){
										ll_dibu.setVisibility(View.VISIBLE);
									}else{
										ll_dibu.setVisibility(View.GONE);
									}
								}
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								// Items are appended to whatever list already holds, then the
								// adapter is told to redraw.
								for (int i=0;i<jsonArray.length();i++) {
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									
									list.add(jsonObject1);
								}
								//更新listview
								adpater.notifyDataSetChanged();
							}else if(code == 405){
								// Code 405 shows the server message and hides the bottom bar;
								// other non-200 codes change nothing.
								Toast.makeText(DingDangXiangQingActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
								ll_dibu.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable e) {
						System.out.println("post request onFailure...");
						super.onFailure(e);
					}

					@Override
					public void onFinish() {
						// Dismissed in onFinish, so the dialog closes after a failure as well as
						// after a success.
						mProgress.dismiss();
						System.out.println("post request onFinish...");
						super.onFinish();
					}

				});
		}	
	
		//弹出窗口的实现
		public void TuiChuTanChuang(String price){
			    
				 // Builds a fresh popup on each call and replaces the previous one in
				 // mcontactsBottompopup1; its dismiss listener restores full window alpha.
				 contactBottomPopulayout1 = View.inflate(DingDangXiangQingActivity.this, R.layout.popuwindow_tuichu, null);
			     mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
			     mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
			     mcontactsBottompopup1.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			     mcontactsBottompopup1.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			     mcontactsBottompopup1.setFocusable(true);
			     mcontactsBottompopup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			         @Override
			         public void onDismiss() {
			             backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
			         }
			     });
			     //退出
			     TextView quxiao = (TextView) contactBottomPopulayout1.findViewById(R.id.quxiao);
			     //确定
			     final TextView queding = (TextView) contactBottomPopulayout1.findViewById(R.id.queding);
			     //提示
			     TextView tishi = (TextView) contactBottomPopulayout1.findViewById(R.id.tishi);
			     //退款显示的信息
			     TextView denglu = (TextView) contactBottomPopulayout1.findViewById(R.id.denglu);
			     
			     // Texts follow the field code: 201 to 205 show the server message with a 不可退款
			     // button, and other codes show the price, so a price of "30.00" gives
			     // 当前您可退30.00元，是否确定退款？.
			     if(code==201||code==202||code==203||code==204||code==205){
			    	 tishi.setText("退款提示");
				     denglu.setText(message);
				     queding.setText("不可退款");
			     	 
			     }else{
			    	 //退款额度计算设置
				     tishi.setText("退款提示");
				     denglu.setText("当前您可退"+price+"元，是否确定退款？");
				     queding.setText("退款");
			     }
			     
			     
			     
			     //取消的点击事件
			     quxiao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mcontactsBottompopup1.dismiss();
						backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
					}
				 });
			     
			     //确定的点击事件
			     queding.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Only codes outside 201 to 205 submit the refund, using orderid and price
						// from the query reply; the confirm is then disabled, so this popup cannot
						// submit twice.
						if(code==201||code==202||code==203||code==204||code==205){
							mcontactsBottompopup1.dismiss();
							backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
						}else{
							RequestTuiKuanbuzhou();
							mcontactsBottompopup1.dismiss();
							backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
							queding.setClickable(false);
						}
						
					}
				});
		}

		//弹出窗口取消转让
		public void TuiChuTanChuangquxiao(){
		    
						 // Built once from initView with the same layout as the refund popup, but
						 // with fixed texts.
						 contactBottomPopulayout_quixao = View.inflate(DingDangXiangQingActivity.this, R.layout.popuwindow_tuichu, null);
					     mcontactsBottompopup_quxiao = new PopupWindow(contactBottomPopulayout_quixao);
					     mcontactsBottompopup_quxiao.setContentView(contactBottomPopulayout_quixao);
					     mcontactsBottompopup_quxiao.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
					     mcontactsBottompopup_quxiao.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					     mcontactsBottompopup_quxiao.setFocusable(true);
					     mcontactsBottompopup_quxiao.setOnDismissListener(new PopupWindow.OnDismissListener() {
					         @Override
					         public void onDismiss() {
					             backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
					         }
					     });
					     //退出
					     TextView quxiao = (TextView) contactBottomPopulayout_quixao.findViewById(R.id.quxiao);
					     //确定
					     final TextView queding = (TextView) contactBottomPopulayout_quixao.findViewById(R.id.queding);
					     //提示
					     TextView tishi = (TextView) contactBottomPopulayout_quixao.findViewById(R.id.tishi);
					     //显示的信息
					     TextView denglu = (TextView) contactBottomPopulayout_quixao.findViewById(R.id.denglu);
					     
					     //取消或确定
					     denglu.setText("是否取消转让");
					     queding.setText("确定");
					     
					     //取消的点击事件
					     quxiao.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mcontactsBottompopup_quxiao.dismiss();
								backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
							}
						 });
					     
					     //确定的点击事件
					     queding.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Posts the cancellation and closes at once; the result appears
								// only when the reply arrives.
								RequestQuXiao();
								mcontactsBottompopup_quxiao.dismiss();
								backgroundAlpaha(DingDangXiangQingActivity.this, 1f);
							}
						});
				}

		  /*设置添加屏幕的背景透明度*/
		   public void backgroundAlpaha(Activity context ,float bgAlpha)
		   {
			   // Sets the alpha of the whole activity window, 0.5 while a popup is open and 1 when
			   // it closes; FLAG_DIM_BEHIND is added on every call and is not cleared here.
			   WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			   lp.alpha = bgAlpha;
			   context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			   context.getWindow().setAttributes(lp);
		   }
		   
		//申请退款网络请求
		public void RequestTuiKuan(){
				
				// Refund query: posts userid, token and the intent's order id, with no progress
				// dialog.
				AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
				RequestParams requestParams=new RequestParams();
				requestParams.put("userid", ""+read.getString("userid", ""));
				requestParams.put("token",""+ read.getString("token", ""));
				requestParams.put("orderid",order_id);
				asyncHttpClient.post(Network.SHENGQINGTUIKUAN_IP, requestParams, new JsonHttpResponseHandler(){
					
					//开始的时候显示
					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							//保存状态码
							code = response.getInt("code");
							// A missing code or message throws before the runnable is reached, so
							// the refund click then shows no dialog and no toast.
							message = response.getString("message");
							
							JSONObject jsonObject = response.optJSONObject("data");
							
							// These fields keep their previous values when data is absent or
							// parsing throws before reaching them.
							if(jsonObject != null){
								orderid = jsonObject.getString("orderid");
								price = jsonObject.getString("price");
							}
							// The refund dialog opens only after this reply. Without data only
							// codes 201 to 207 open it, since they submit nothing.
							if(jsonObject != null || (code>=201&&code<=207)){
								tuiKuanTanChuang.run();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable e) {
						System.out.println("post request onFailure...");
						super.onFailure(e);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}

				});
		}		
    
		//退款网络请求上传
		public void RequestTuiKuanbuzhou(){
				
				// Submits the refund for orderid and price taken from the refund query's data, not
				// for the intent's order id.
				AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
				RequestParams requestParams=new RequestParams();
				requestParams.put("userid", ""+read.getString("userid", ""));
				requestParams.put("token",""+ read.getString("token", ""));
				requestParams.put("orderid",orderid);
				requestParams.put("price",price);
				asyncHttpClient.post(Network.TUIKUANJIEKOU_IP, requestParams, new JsonHttpResponseHandler(){
					
					//开始的时候显示
					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						// 请求成功,更新界面数据
						try {
							//判断状态码
							int code = response.getInt("code");
							// These locals shadow the code and message fields set by the refund
							// query.
							String message = response.getString("message");
							if(code==200){
								Toast.makeText(DingDangXiangQingActivity.this, message, Toast.LENGTH_LONG).show();
								// finish() only schedules the close, so the button update and the
								// broadcast below still run.
								finish();
								//修改按钮状态
								but_zhuanrang.setText("不可转让");
								but_zhuanrang.setClickable(false);
								//发送广播，提示更新
								Intent intent = new Intent();
								// Broadcasts action SHUAXIN with sele set to 页面 for any receiver
								// registered for that action.
								intent.setAction("SHUAXIN");
								intent.putExtra("sele","页面");
								sendBroadcast(intent);
								
							}else if(code==201){
								Toast.makeText(DingDangXiangQingActivity.this, "重新申请", Toast.LENGTH_LONG).show();
							}else if(code==207){
								Toast.makeText(DingDangXiangQingActivity.this, "单已打出，不可退款", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable e) {
						System.out.println("post request onFailure...");
						super.onFailure(e);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}

				});
		}
		
    //取消转让网络请求
    public void RequestQuXiao(){
    	
    	// Cancels the transfer for the order id read again from the launching intent.
    	AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams requestParams=new RequestParams();
		requestParams.put("userid", ""+read.getString("userid", ""));
		requestParams.put("token",""+ read.getString("token", ""));
		requestParams.put("orderid",getIntent().getStringExtra("order_id"));
		asyncHttpClient.post(Network.QUXIAO_IP, requestParams, new JsonHttpResponseHandler(){
			
			//开始的时候显示
			@Override
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				// 请求成功,更新界面数据
				try {
					//判断状态码
					int 	code = response.getInt("code");
					String message = response.getString("message");
					// On 200 the button label goes back to transfer and isattorn becomes "0", so
					// the next click opens the transfer screen instead of this popup; the bottom
					// bar's visibility is left unchanged.
					if(code==200){
						//修改按钮状态
						but_zhuanrang.setText("订单转让");
						isattorn = "0";
						
					}else{
						Toast.makeText(DingDangXiangQingActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable e) {
				System.out.println("post request onFailure...");
				super.onFailure(e);
			}

			@Override
			public void onFinish() {
				System.out.println("post request onFinish...");
				super.onFinish();
			}

		});
    }		
		
    //listview的适配器
    class MyAdpater extends BaseAdapter{

		@Override
		public int getCount() {
			// One row per item in list; getItem returns null and getItemId returns 0 for every
			// position.
			return list.size()
					;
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
			MyViewHodler viewhodler ;
			// A row is inflated only when no view is passed in; its child views are cached in a
			// MyViewHodler tag and reused for later positions.
			if (convertView==null) {
				viewhodler = new MyViewHodler();
				convertView = View.inflate(DingDangXiangQingActivity.this, R.layout.list_item_gouwuche, null);
				viewhodler.image = (ImageView) convertView.findViewById(R.id.image);
				viewhodler.name = (TextView) convertView.findViewById(R.id.name);
				viewhodler.num = (TextView) convertView.findViewById(R.id.num);
				viewhodler.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(viewhodler);
			}else{
				viewhodler = (MyViewHodler) convertView.getTag();
			}
			try {
				//为图片赋值
				if(list.get(position).getString("logo").equals("null")){
					viewhodler.image.setBackgroundResource(R.drawable.beijing);
				}else{
					ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.image);
				}
				
				viewhodler.name.setText(list.get(position).getString("fname"));
				viewhodler.num.setText("×"+list.get(position).getString("dnum"));
				DecimalFormat df = new DecimalFormat("#0.00");
				viewhodler.price.setText("￥"+df.format(list.get(position).getDouble("price")));
			} catch (JSONException e) {
				// An exception stops filling this row, so a reused view keeps the earlier row's
				// values in the remaining fields.
				e.printStackTrace();
			}
			return convertView;
		}
    	
    }
    /**
     * Holds one row's views, so reused rows skip repeated findViewById lookups.
     */
    class MyViewHodler{
    	public ImageView image;
    	public TextView name;
    	public TextView num;
    	public TextView price;
    }
}
