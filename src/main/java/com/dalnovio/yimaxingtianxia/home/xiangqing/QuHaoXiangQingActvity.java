/*
 * Shows one queue ticket, identified by the "crid" extra, and lets the user cancel it, open it on
 * a map, dial the venue, share, or open QuHaoTanChuangActivity with its fields. initView reads the
 * "lonin" preferences and starts RequestXiangQing, whose 200 response fills the string fields and
 * every text view. The click handlers set in initListener read those same fields, so before the
 * response they see nulls. RequestQuXiao posts the cancel; when data is "1" it closes the screen
 * and broadcasts action "shijian" with sele "1", the same broadcast the back key sends.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的取号
 */
public class QuHaoXiangQingActvity extends BaseActivity {

	private RelativeLayout call_phone, rl_ditu, rl_baocuntupian;
	private LinearLayout ll_back;
	private TextView tv_name, quxiaopaidui, zhuowei, zhuoxing, gukexinxi,
			quhaoshijian, dengdaizhuoshu, dengdaishijian, dizhi, phone;
	private ImageView fenxiang;
	private String renshu;
	/**
	 * The "lonin" preferences supply userid and token to both requests; missing keys are sent as
	 * empty strings.
	 */
	SharedPreferences read;
	private Intent intent;
	/**
	 * crid comes from the intent and is posted as "cid"; d_num is filled from the detail response.
	 */
	String crid, d_num;
	String z_type; // 桌位类型
	/**
	 * These are set only by a 200 detail response and stay null before that. The map handler does
	 * nothing while the coordinates are null; the other click handlers read them as they are.
	 */
	String str, wait_zhuo, addtime, pname, comadd, address, longitude, latitude,
			cellphone, isuse, wait_time, cname,isInvalid;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_quhaoxiangqing;
	}

	@Override
	public void initView() {
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		intent = getIntent();
		renshu = intent.getStringExtra("renshu");
		crid = getIntent().getStringExtra("crid");
		fenxiang = (ImageView) findViewById(R.id.fenxiang);
		rl_baocuntupian = (RelativeLayout) findViewById(R.id.rl_baocuntupian);
		call_phone = (RelativeLayout) findViewById(R.id.call_phone);
		rl_ditu = (RelativeLayout) findViewById(R.id.rl_ditu);
		tv_name = (TextView) findViewById(R.id.tv_name);
		quxiaopaidui = (TextView) findViewById(R.id.quxiaopaidui);
		zhuowei = (TextView) findViewById(R.id.zhuowei);
		zhuoxing = (TextView) findViewById(R.id.zhuoxing);
		gukexinxi = (TextView) findViewById(R.id.gukexinxi);
		quhaoshijian = (TextView) findViewById(R.id.quhaoshijian);
		dengdaizhuoshu = (TextView) findViewById(R.id.dengdaizhuoshu);
		dengdaishijian = (TextView) findViewById(R.id.dengdaishijian);
		dizhi = (TextView) findViewById(R.id.dizhi);
		phone = (TextView) findViewById(R.id.phone);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		// The request starts here, after every findViewById above, because its success handler
		// writes to those views.
		RequestXiangQing();
	}

	@Override
	public void initListener() {
		rl_ditu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(QuHaoXiangQingActvity.this,
						DiTuActivity.class);
				// The map intent is built first but dropped when either coordinate is still null.
				// Both coordinates go through Double.parseDouble, so they must be numeric text
				// such as "39.9".
				if (latitude == null || longitude == null) {
					return;
				}
				intent.putExtra("lat", Double.parseDouble(latitude));
				intent.putExtra("lng", Double.parseDouble(longitude));
				// The map label uses the same pname(comadd) format as the title view.
				intent.putExtra("name", pname + "(" + comadd + ")");
				startActivity(intent);
			}
		});
		rl_baocuntupian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuHaoXiangQingActvity.this,
						QuHaoTanChuangActivity.class);
				intent.putExtra("name", pname);
				intent.putExtra("addtime", addtime);
				intent.putExtra("z_type", z_type);
				intent.putExtra("str", str);
				intent.putExtra("comadd", comadd);
				intent.putExtra("d_num", d_num);
				startActivity(intent);

			}
		});
		fenxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		call_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but places no call;
				// before the details load, the URI is "tel:null".
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + cellphone));
				startActivity(intent);
			}
		});
		quxiaopaidui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestQuXiao();
			}

		});
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Initialises ShareSDK on every call, then configures a OnekeyShare with fixed text and opens
	 * its share UI; no ticket data is included.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("张三的作品。。。。。。。。");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);
	}

	public void RequestXiangQing() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("cid", crid);
		client.post(Network.HAODANXIANGQING_IP, params,
				new JsonHttpResponseHandler() {
					public void onStart() {

						System.out.println("post request onStart...");
						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {

						System.out.print(arg0.toString());
						try {
							int code = arg0.getInt("code");
							// Any other code leaves every field and view as it was.
							if (code == 200) {
								JSONObject jsonObject = arg0
										.getJSONObject("data");
								// A missing key throws at that read, so the fields read before it
								// keep their new values and no view is updated.
								addtime = jsonObject.getString("addtime");
								z_type = jsonObject.getString("z_type");
								str = jsonObject.getString("str");
								wait_zhuo = jsonObject.getString("wait_zhuo");
								wait_time = jsonObject.getString("wait_time");
								d_num = jsonObject.getString("d_num");
								cname = jsonObject.getString("cname");
								isuse = jsonObject.getString("isuse");
								pname = jsonObject.getString("pname");
								comadd = jsonObject.getString("comadd");
								address = jsonObject.getString("address");
								longitude = jsonObject.getString("longitude");
								latitude = jsonObject.getString("latitude");
								cellphone = jsonObject.getString("cellphone");
								isInvalid = jsonObject.getString("isInvalid");
								gukexinxi.setText("顾客信息：" + cname + " "
										+ d_num + "人");

								zhuoxing.setText(str);
								zhuowei.setText(z_type + "/人桌");
								tv_name.setText(pname + "(" + comadd + ")");
								quhaoshijian.setText("取号时间：" + addtime);
								dengdaizhuoshu.setText("还需等待：" + wait_zhuo
										+ "桌");
								// The text before the first dot is shown, so "12.5" gives "12" and
								// "7" stays "7". A value of "." splits into an empty array,
								// indexing it throws, and the catch shows the raw text.
								try {
									dengdaishijian.setText("预估等待："
											+ wait_time.split("\\.")[0] + "分钟");
								} catch (Exception e) {
									dengdaishijian.setText("预估等待："
											+ wait_time + "分钟");
								}

								dizhi.setText(address);
								phone.setText("联系商家  " + cellphone);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(arg0);
					}

					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});

	}

	/**
	 * Uses the same credentials and cid as the detail request; any reply other than code 200 with
	 * data "1" changes nothing on screen.
	 */
	public void RequestQuXiao() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("cid", crid);
		client.post(Network.QUXIAOPAIDUI_IP, params,
				new JsonHttpResponseHandler() {
					public void onStart() {

						System.out.println("post request onStart...");
						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {

						System.out.print(arg0.toString());
						try {
							int code = arg0.getInt("code");
							if (code == 200) {
								// Only data "1" closes the screen, broadcasts action "shijian"
								// with sele "1" and shows the toast.
								if(arg0.getString("data").equals("1")){
									// finish() only schedules the close, so the broadcast and
									// toast below still run in this callback.
									finish();
									Intent intent = new Intent();
									intent.setAction("shijian");
									intent.putExtra("sele", "1");
									sendBroadcast(intent);
									Toast.makeText(QuHaoXiangQingActvity.this, "取消成功", Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(arg0);
					}

					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});

	}
	/**
	 * Receivers of "shijian" get the same signal as after a successful cancel. Only the system
	 * back key sends it; the ll_back handler finishes without broadcasting.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setAction("shijian");
		intent.putExtra("sele", "1");
		sendBroadcast(intent);
	}
}
