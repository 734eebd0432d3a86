/*
 * Shows the detail of a transferred order and lets the user take it over. initView posts the order
 * id and cid from the launching intent, plus the user id and token from shared preferences, to the
 * detail endpoint. The header fields and the dish list are filled whatever the response code, and
 * the code is kept in a field that the take-over button reads later. With 200 the button opens
 * JieShouDingDanActivity with the order id and sale price, with 403 it shows a toast, and any
 * other code hides it. The inner adapter renders list, which the response callback fills.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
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

public class DingDanZhuanRangXiangQingActivity extends BaseActivity {

	private LinearLayout imgback;
	/**
	 * Dish rows from the response's data.list, shared by the callback and the adapter.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private MyListView listview;
	private MyAdpater adpater;
	SharedPreferences read;
	private TextView but_jiehsou;
	private TextView name;
	private TextView zhuoshu;
	private TextView time;
	private TextView zhuanrnag_price;
	private TextView yuanjia_price;
	/**
	 * Set only by the 200 branch of the response and forwarded as the price extra.
	 */
	String saleprice;
	/**
	 * Response code of the last successful request; stays 0 until one arrives.
	 */
	int code;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_dingdanzhuanrnagxiangqing;
	}

	@Override
	public void initView() {
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		imgback = (LinearLayout) findViewById(R.id.imgback);
		but_jiehsou = (Button) findViewById(R.id.but_jiehsou);
		name = (TextView) findViewById(R.id.name);
		zhuoshu = (TextView) findViewById(R.id.zhuoshu);
		time = (TextView) findViewById(R.id.time);
		zhuanrnag_price = (TextView) findViewById(R.id.zhuanrnag_price);
		yuanjia_price = (TextView) findViewById(R.id.yuanjia_price);
		listview = (MyListView) findViewById(R.id.listview);

		// The request starts here, but its callback calls notifyDataSetChanged on adpater, which
		// initData creates, so initData must have run before the response is handled.
		RequestXiangQing();
	}

	@Override
	public void initListener() {

		but_jiehsou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any response arrives, code is 0, so a click matches neither branch and
				// does nothing.
				if (code == 403) {
					Toast.makeText(DingDanZhuanRangXiangQingActivity.this,
							"不可接手自己转让的订单", Toast.LENGTH_SHORT).show();
				} else if (code == 200) {
					Intent intent = new Intent(
							DingDanZhuanRangXiangQingActivity.this,
							JieShouDingDanActivity.class);
					// The order id is taken from this activity's own intent, not from the
					// response.
					intent.putExtra("orderid", getIntent().getStringExtra(
							"orderid"));
					intent.putExtra("price", saleprice);
					startActivity(intent);
					// Registers this activity with MyApplication's shared instance after starting
					// the next screen.
					MyApplication.getInstance().addActivity(
							DingDanZhuanRangXiangQingActivity.this);
				}
			}
		});

		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DingDanZhuanRangXiangQingActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	@Override
	public void initData() {
		adpater = new MyAdpater();
		listview.setAdapter(adpater);
	}

	public void RequestXiangQing() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		// orderid and cid come from the launching intent; userid and token fall back to an empty
		// string when not stored.
		requestParams.put("orderid", getIntent().getStringExtra("orderid"));
		requestParams.put("cid", getIntent().getStringExtra("cid"));
		requestParams.put("userid", "" + read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		asyncHttpClient.post(Network.JIESHOUDINGDANXINAGQING_IP,
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject arg0) {
						System.out.print(arg0.toString());
						try {
							// The code is stored before any other field is parsed; if parsing later
							// throws, the button is hidden.
							code = arg0.getInt("code");
							// The three branches parse the same data fields. They differ in
							// whether the sale price is kept in the field and in what happens to
							// the button.
							if (code == 200) {
								JSONObject jsonObject = arg0
										.getJSONObject("data");
								String z_num = jsonObject.getString("z_num");
								String pname = jsonObject.getString("pname");
								String comadd = jsonObject.getString("comadd");
								String price = jsonObject.getString("price");
								// Only this branch writes the saleprice field. The other branches
								// declare a local of the same name, so the field stays unset
								// unless code is 200.
								saleprice = jsonObject.getString("saleprice");
								String starttime = jsonObject
										.getString("starttime");
								name.setText(pname + "(" + comadd + ")");
								zhuoshu.setText(z_num + "人桌");
								time.setText(starttime);
								zhuanrnag_price.setText("￥" + saleprice);
								yuanjia_price.setText("￥" + price);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Rows are appended to list without clearing it first, then
									// the adapter is told to redraw.
									list.add(jsonArray.getJSONObject(i));
								}
								adpater.notifyDataSetChanged();
							} else if (code == 403) {
								JSONObject jsonObject = arg0
										.getJSONObject("data");
								String z_num = jsonObject.getString("z_num");
								String pname = jsonObject.getString("pname");
								String comadd = jsonObject.getString("comadd");
								String price = jsonObject.getString("price");
								String saleprice = jsonObject
										.getString("saleprice");
								String starttime = jsonObject
										.getString("starttime");
								name.setText(pname + "(" + comadd + ")");
								zhuoshu.setText(z_num + "人桌");
								time.setText(starttime);
								zhuanrnag_price.setText("￥" + saleprice);
								yuanjia_price.setText("￥" + price);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
								adpater.notifyDataSetChanged();
								// With 403 the button stays visible, so a click can explain that
								// users cannot take over an order they transferred themselves.
								but_jiehsou.setVisibility(View.VISIBLE);
							} else {
								JSONObject jsonObject = arg0
										.getJSONObject("data");
								String z_num = jsonObject.getString("z_num");
								String pname = jsonObject.getString("pname");
								String comadd = jsonObject.getString("comadd");
								String price = jsonObject.getString("price");
								String saleprice = jsonObject
										.getString("saleprice");
								String starttime = jsonObject
										.getString("starttime");
								name.setText(pname + "(" + comadd + ")");
								zhuoshu.setText(z_num + "人桌");
								time.setText(starttime);
								zhuanrnag_price.setText("￥" + saleprice);
								yuanjia_price.setText("￥" + price);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
								adpater.notifyDataSetChanged();
								// Any other code hides the button, so no take-over is possible,
								// and the toast says the shop already has an order.
								but_jiehsou.setVisibility(View.GONE);
								Toast.makeText(
										DingDanZhuanRangXiangQingActivity.this,
										"该店已有订单，不可接手", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure also hides the button, though code may already hold
							// the value read before the failure.
							but_jiehsou.setVisibility(View.GONE);
							Toast.makeText(
									DingDanZhuanRangXiangQingActivity.this,
									"数据加载失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
						super.onSuccess(arg0);
					}

					@Override
					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						Toast.makeText(DingDanZhuanRangXiangQingActivity.this,
								"网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
						super.onFailure(arg0);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}

	class MyAdpater extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows list, so it grows only when the response callback appends and
			// notifies.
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
			MyViewHodler viewHodler = null;
			if (convertView == null) {
				viewHodler = new MyViewHodler();
				convertView = View.inflate(
						DingDanZhuanRangXiangQingActivity.this,
						R.layout.list_item_gouwuche, null);
				viewHodler.image = (MLImageView) convertView
						.findViewById(R.id.image);
				viewHodler.name = (TextView) convertView.findViewById(R.id.name);
				viewHodler.num = (TextView) convertView.findViewById(R.id.num);
				viewHodler.price = (TextView) convertView
						.findViewById(R.id.price);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (MyViewHodler) convertView.getTag();
			}
			try {
				viewHodler.name.setText(list.get(position).getString("fname"));
				// org.json's getString turns a JSON null into the string "null", so this check
				// skips loading an image for a null logo.
				if (!list.get(position).getString("logo").equals("null")) {
					ImageLoader.getInstance().displayImage(
							list.get(position).getString("logo"),
							viewHodler.image);
				}
				// A row with dnum "3" and price "12" shows "×3" and "￥12".
				viewHodler.num.setText("×"
						+ list.get(position).getString("dnum"));
				viewHodler.price.setText("￥"
						+ list.get(position).getString("price"));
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

}
