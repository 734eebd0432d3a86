/*
 * Shows a restaurant's table-booking form. It loads the venue's details and default time, then
 * lets the user set a party size, choose hall tables or private rooms, pick a time in
 * SpecSelectActivity, tap a table, and confirm through a popup before the booking is posted. The
 * party size is kept in bianliangnum and the request time in str_ban. Each change to size, seating
 * type or picked time posts both to the table endpoint, whose response refills list_zhuowei and
 * list_baoxiang and rebinds the grid to the list that type selects. Submitting needs a tapped
 * table (i set to 1), and a successful order opens YuDingXiangQingActivty and closes this screen.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.SpecSelectActivity;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-private or private fields shared by the listeners and the three HTTP
 * callbacks, all of which run on the UI thread.
 */
public class YuDingActivity extends BaseActivity {

	private ImageView image;

	private TextView tv_name;

	private TextView tv_num;

	private TextView time;

	private EditText edit_name;

	private EditText phone;

	private EditText ed_neirong;

	private MyGridView grivate;

	private RadioButton rb_male;

	private RadioButton rb_female;

	private RelativeLayout rl_shijian;

	private LinearLayout yuding;
	/**
	 * Opened in initView from the "lonin" preferences; supplies userid and token for every
	 * request, and tel and name for the form and the popup.
	 */
	SharedPreferences read;

	private TextView tv_tiaojian;

	private TextView tv_kongtishi;

	private RadioButton baoxiang;

	private RadioButton dating;

	private EditText num;

	private Button jian;

	private Button jia;

	/**
	 * Stays 0 until a picker result arrives, then 1; this flag decides whether the submit sends
	 * the server default time shiajan or the picked str_ban as mrtime.
	 */
	int shifouyuding = 0;

	// 接口用的
	String type = "1";

	/**
	 * Sent unchanged as accepthall with every submit; no shown line changes it.
	 */
	String accepthall = "2";

	private LinearLayout ll_back;

	private RelativeLayout rl_kongtishi;

	private RelativeLayout rl_error;

	private ProgressAlertDialog mProgress;

	private ScrollView sl;

	private Button but_jiazai;

	private RelativeLayout rl_zhuowei;

	// 选中位置
	int riqiweizhi = 0;

	/**
	 * These three positions are sent to SpecSelectActivity and overwritten from its result bundle,
	 * so the picker is always given the last returned choice.
	 */
	int renshuwenzhi = 0;

	int shijianweizhi = 0;

	/**
	 * Raw strings from the picker's result bundle; renshu's first space-separated token becomes
	 * the party size.
	 */
	String riqi = "";

	String shijian = "";

	String renshu = "";

	/**
	 * Set to 1 when a grid cell is tapped and reset to 0 when switching between hall and box,
	 * because the picked cell belongs to the other list; the submit refuses to continue while it
	 * is 0.
	 */
	int i = 0;

	/**
	 * Time text built from the picker result and shown in the confirm popup.
	 */
	String pop_tinme;

	/**
	 * Replaced by each PopwinYueYue call, so the submit button shows whichever popup was built
	 * last.
	 */
	private PopupWindow popPortrait1;

	/**
	 * Time string posted as default_time on every table request and as mrtime once a time has been
	 * picked; it starts as the current time plus 30 minutes.
	 */
	String str_ban;

	/**
	 * Server's default_time from the details response; handed to the picker and used as mrtime
	 * when no time was picked.
	 */
	String shiajan;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_yuding;
	}

	@Override
	public void initView() {
		// Private preferences; missing keys fall back to empty strings in every read below.
		read = getSharedPreferences("lonin", Activity.MODE_PRIVATE);

		sl = (ScrollView) findViewById(R.id.sl);
		yuding = (LinearLayout) findViewById(R.id.yuding);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		jian = (Button) findViewById(R.id.jian);
		jia = (Button) findViewById(R.id.jia);
		num = (EditText) findViewById(R.id.num);
		baoxiang = (RadioButton) findViewById(R.id.baoxiang);
		dating = (RadioButton) findViewById(R.id.dating);
		rl_zhuowei = (RelativeLayout) findViewById(R.id.rl_zhuowei);
		rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		rl_kongtishi = (RelativeLayout) findViewById(R.id.rl_kongtishi);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		tv_tiaojian = (TextView) findViewById(R.id.tv_tiaojian);
		tv_name = (TextView) findViewById(R.id.tv_name);// 酒店名字
		tv_num = (TextView) findViewById(R.id.tv_num);// 餐桌
		time = (TextView) findViewById(R.id.time);// 时间
		tv_kongtishi = (TextView) findViewById(R.id.tv_kongtishi);// 空提示
		edit_name = (EditText) findViewById(R.id.edit_name);// 姓名
		phone = (EditText) findViewById(R.id.phone);// 手机号
		ed_neirong = (EditText) findViewById(R.id.ed_neirong);// 留言
		rl_shijian = (RelativeLayout) findViewById(R.id.rl_shijian);// 选择时间
		image = (ImageView) findViewById(R.id.image);// 图片
		but_jiazai = (Button) findViewById(R.id.but_jiazai);// 加载
		grivate = (MyGridView) findViewById(R.id.grivate);

		// The pattern's single "s" prints seconds unpadded, so 7 seconds appears as "7" rather
		// than "07".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:s");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		time.setText(str);

		SimpleDateFormat formatter1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:s");
		// 半小时后
		Date curDate1 = new Date(System.currentTimeMillis() + 30 * 60 * 1000);
		// 30 * 60 * 1000 = 1,800,000 ms, i.e. half an hour ahead, formatted with dashes instead of
		// slashes.
		str_ban = formatter1.format(curDate1);

		// 进度条
		mProgress = new ProgressAlertDialog(this);
		// 访问网络的一些函数
		RequestXiangQingYuding();
		// 默认选中
		rb_male.setChecked(true);
		// The form starts from the saved phone and name; the popup also reads these saved values,
		// not the edited fields.
		phone.setText(read.getString("tel", ""));
		edit_name.setText(read.getString("name", ""));
		dating.setChecked(true);
		// Builds an initial popup with an empty time so popPortrait1 exists before any click can
		// show it.
		PopwinYueYue("");
	}

	@Override
	public void initListener() {
		// 添加人数
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit of the count field, including the setText calls from the
				// plus and minus buttons and the picker result.
				String renshu = num.getText().toString();

				if (!"".equals(renshu)) {

					// An empty field skips this block, so clearing the field leaves bianliangnum
					// and the table list as they were.
					int renshu_num = Integer.parseInt(renshu);

					bianliangnum = renshu_num;

					// Reloads the tables for the new size and rebuilds the popup so both reflect
					// the number just entered.
					RequestXiangQingYudingJiaJian(renshu_num);
					
					PopwinYueYue(time.getText().toString());

				}
			}
		});

		// Retry button on the error layout; it repeats the full details load.
		but_jiazai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				RequestXiangQingYuding();
			}
		});

		// 包厢
		baoxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "2" makes the next table response show list_baoxiang and box_num; the two
				// radio buttons are unchecked by hand here.
				type = "2";
				dating.setChecked(false);
				// The picked table belongs to the other list.
				i = 0;
				// Clears the highlight; -1 never equals a grid position.
				setSelectIndex(-1);
				RequestXiangQingYudingJiaJian(bianliangnum);
				Log.i("das",""+bianliangnum);
				PopwinYueYue(time.getText().toString());
			}
		});

		// 点击大厅
		dating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" switches the grid back to list_zhuowei and zhuo_num after the next
				// response.
				type = "1";
				baoxiang.setChecked(false);
				i = 0;
				setSelectIndex(-1);
				RequestXiangQingYudingJiaJian(bianliangnum);
				PopwinYueYue(time.getText().toString());
			}
		});

		// 返回
		ll_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen with a slide animation that mirrors the opening one.
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		// 添加
		jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String renshu = num.getText().toString();

				// A cleared field counts as 0.
				int renshu_num = "".equals(renshu) ? 0 : Integer.parseInt(renshu);

				// Example: a field holding "3" gives bianliangnum 4; an empty field gives 1.
				bianliangnum = renshu_num + 1;

				// This setText also fires the TextWatcher, which itself requests tables and
				// rebuilds the popup before the explicit calls below run.
				num.setText("" + bianliangnum);

				RequestXiangQingYudingJiaJian(bianliangnum);
				
				PopwinYueYue(time.getText().toString());
			}
		});

		// 减少
		jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String renshu = num.getText().toString();

				int renshu_num = "".equals(renshu) ? 0 : Integer.parseInt(renshu);

				// A value below 0 is not written back, so the field keeps its text and the toast
				// explains why.
				bianliangnum = renshu_num - 1;

				if (bianliangnum < 0) {

					Toast.makeText(YuDingActivity.this, "不能再减了",
							Toast.LENGTH_SHORT).show();
				} else {

					num.setText("" + bianliangnum);
				}
				RequestXiangQingYudingJiaJian(bianliangnum);
				PopwinYueYue(time.getText().toString());
			}
		});

		// 选择时间
		rl_shijian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Posts a table request with a size of 1 before opening the picker, independent of
				// the current count.
				RequestXiangQingYudingJiaJian(1);

				Intent intent = new Intent(YuDingActivity.this,
						SpecSelectActivity.class);

				intent.putExtra("renshuwenzhi", renshuwenzhi);// 人数位置
				intent.putExtra("riqiweizhi", riqiweizhi);// 日期位置
				intent.putExtra("shijianweizhi", shijianweizhi);// 时间位置
				intent.putExtra("dangqianchuandeshijian", shiajan);

				// The picker's reply is handled in onActivityResult, which checks the result code
				// 999 rather than this request code.
				startActivityForResult(intent, 999);
				overridePendingTransition(com.dalnovio.yimaxingtianxia.R.anim.push_up_in, 0);
			}
		});

		// 预定立即提交
		yuding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								
				// Checks run in order and stop at the first failure: blank name, blank phone,
				// phone rejected by Phone.isMobile, count text exactly "0", then no tapped table.
				if ("".equals(edit_name.getText().toString().trim())) {

					Toast.makeText(YuDingActivity.this, "请填写姓名",
							Toast.LENGTH_SHORT).show();

				} else if ("".equals(phone.getText().toString().trim())) {

					Toast.makeText(YuDingActivity.this, "请填写手机号",
							Toast.LENGTH_SHORT).show();
				} else if (!Phone.isMobile(phone.getText().toString().trim())) {

					Toast.makeText(YuDingActivity.this, "手机格式不正确",
							Toast.LENGTH_SHORT).show();
				} else if (num.getText().toString().equals("0")) {

					Toast.makeText(YuDingActivity.this, "就餐人数不可为0",
							Toast.LENGTH_SHORT).show();
				} else if (i == 0) {
					Toast.makeText(YuDingActivity.this, "请选择餐桌",
							Toast.LENGTH_SHORT).show();
				} else {
					
					// The popup is anchored centred on the view R.id.ll, and the window is made
					// half transparent while it shows.
					popPortrait1.showAtLocation(findViewById(R.id.ll),
							Gravity.CENTER, 0, 0);
					backgroundAlpaha(YuDingActivity.this, 0.5f);

				}
			}
		});
	}
	/**
	 * Sets the whole window's alpha: 0.5 while the confirm popup is up and 1 again when either
	 * popup button dismisses it.
	 */
	public void backgroundAlpaha(Activity context,float bgAlpha)
	{
	         WindowManager.LayoutParams lp=context.getWindow().getAttributes();
	         lp.alpha=bgAlpha;
	         context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	         context.getWindow().setAttributes(lp);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 999 is handled; any other code just reaches the superclass call
		// below.
		switch (resultCode)

		{
		case 999:

			try {
				// Set before the bundle is read, so the submit uses str_ban even if parsing below
				// throws.
				shifouyuding = 1;
				
				// A null data intent or a missing bundle or key throws here or below and is caught
				// at the end, skipping the remaining updates.
				Bundle bundle2 = data.getBundleExtra("bundle2");

				renshuwenzhi = bundle2.getInt("renshuwenzhi");
				riqiweizhi = bundle2.getInt("riqiweizhi");
				shijianweizhi = bundle2.getInt("shijianweizhi");
				// 获取传递的日期，时间
				riqi = bundle2.getString("riqi");
				shijian = bundle2.getString("shijian");
				renshu = bundle2.getString("renshu");

				// Takes the text before the first space, e.g. a renshu of "4 x" yields
				// bianliangnum 4.
				String bianlianngnum = renshu.split(" ")[0];
				bianliangnum = Integer.parseInt(bianlianngnum);

				riqi.split(" ");
				// Default request time: the first space-separated token of riqi followed directly
				// by shijian.
				str_ban = bundle2.getString("riqi").split(" ")[0]
						+ bundle2.getString("shijian");
				// When shijian splits into exactly two parts, the popup and header show riqi plus
				// the second part, and str_ban becomes the whole shijian string.
				if (bundle2.getString("shijian").split(" ").length == 2)
				
				{
					pop_tinme = bundle2.getString("riqi")
							+ bundle2.getString("shijian").split(" ")[1];
				
					time.setText(bundle2.getString("riqi")
							+ bundle2.getString("shijian").split(" ")[1]);

					str_ban = bundle2.getString("shijian");
			
					PopwinYueYue(pop_tinme);
					
				}

				else {
					
					// Otherwise riqi and shijian are shown joined, and str_ban keeps the value
					// built above.
					pop_tinme = bundle2.getString("riqi")
							+ bundle2.getString("shijian");
					time.setText(bundle2.getString("riqi")
							+ bundle2.getString("shijian"));

					str_ban = bundle2.getString("riqi").split(" ")[0]
							+ bundle2.getString("shijian");
			
					PopwinYueYue(pop_tinme);
					
				}

				// Set once str_ban holds the new time: setText's TextWatcher requests the tables too.
				num.setText("" + bianliangnum);
				// Requests the tables again with the picked size and the new str_ban, after the
				// watcher's own request.
				RequestXiangQingYudingJiaJian(bianliangnum);

			} catch (Exception e) {
				// Any exception in the block is only printed, leaving the fields as far as they
				// had been updated.
				e.printStackTrace();
			}

			break;

		}
		// Passed on for every result code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData() {
		String renshu = num.getText().toString();
		// Seeds bianliangnum from the count field's current text.
		bianliangnum = Integer.parseInt(renshu);
		// 餐桌
		grivate.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Marks that a table has been chosen, which unlocks the submit checks.
				i = 1;

				try {

					// Redraws the grid so getView compares each cell against selectIndex and moves
					// the blue highlight.
					adpater.notifyDataSetChanged();
					setSelectIndex(position);
					// zhuoid is read from the list the grid shows, at the tapped position.
					zhuoid = adpater.list.get(position)
							.getString("id");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Rebuilds the popup with an empty time.
		PopwinYueYue("");
	}

	/**
	 * 详情预定
	 */
	public void RequestXiangQingYuding() {

		// 连接组件
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// 请求参数
		RequestParams requestParams = new RequestParams();
		// Loads the venue details for the cid given as the "crid" intent extra, without a size or
		// time, and shows a progress dialog during the call.
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", getIntent().getStringExtra("crid"));

		// Async HTTP callbacks arrive on the UI thread, so the views can be updated directly
		// inside them.
		asyncHttpClient.post(Network.XIANGQINGYUDING_IP, requestParams,
				new JsonHttpResponseHandler() {
					

					@Override
					public void onStart() {
						// The progress dialog is always closed in onFinish, on success or failure.
						mProgress.show("加载中...");
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");

							if (code == 200) {

								// Only the hall list is refilled here; the box list stays empty
								// until a table request answers.
								list_zhuowei.clear();
								list_baoxiang.clear();

								JSONObject jsonObject = response
										.getJSONObject("data");
								String pname = jsonObject.getString("pname");

								String comadd = jsonObject.getString("comadd");

								try {
									jsonObject.getString("car_str");
								} catch (Exception e) {

								}

								// A missing key makes getString throw JSONException, which skips
								// the rest of this block, including the grid setup.
								shiajan = jsonObject.getString("default_time");
								zhoushu = jsonObject.getString("default_z_mum");
								String logo = jsonObject.getString("logo");

								// Stored from the details response.
								canbox = jsonObject.getInt("canbox");

								rl_error.setVisibility(View.GONE);
								sl.setVisibility(View.VISIBLE);

								JSONArray jsonArray = jsonObject
										.getJSONArray("zhuo_list");

								// Copies each entry of zhuo_list into list_zhuowei, the list the
								// grid shows at first.
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									list_zhuowei.add(jsonObject2);

								}
								baoxiang.setText("包厢");

								ImageLoader.getInstance().displayImage(logo,
										image,
										MyApplication.options_yuanjiao1);
								tv_name.setText(pname + "(" + comadd + ")");

								time.setText("" + shiajan);

								
								// Rebuilds the popup with the server's default time.
								PopwinYueYue(""+shiajan);
								
								tv_num.setText(zhoushu);

								// With no tables, the empty hint replaces the grid.
								if (list_zhuowei.size() == 0) {

									rl_kongtishi.setVisibility(View.VISIBLE);
									grivate.setVisibility(View.GONE);

								} else {

									// The adapter keeps this list object itself, so later in-place
									// refills are seen by it.
									adpater = new MyAdpater(list_zhuowei);

									grivate.setAdapter(adpater);
									adpater.notifyDataSetChanged();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						// Swaps the form for the error layout, whose reload button retries this
						// request.
						rl_error.setVisibility(View.VISIBLE);
						sl.setVisibility(View.GONE);
						System.out.println("post request onFailure...");

						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the progress dialog always
						// closes.
						mProgress.dismiss();

						super.onFinish();

					}

				});

	}

	/**
	 * Current party size, shared by the count listeners, the popup text and the table requests.
	 */
	int bianliangnum;

	/**
	 * Box flag from the details response.
	 */
	int canbox;

	/**
	 * 详情预定加减
	 */

	public void RequestXiangQingYudingJiaJian(int bianliangnum) {

		// 连接组件
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// 请求参数
		RequestParams requestParams = new RequestParams();
		// Posts the party size and str_ban for the same cid and rebinds the grid; the parameter
		// shadows the field of the same name.
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", getIntent().getStringExtra("crid"));
		// Sent as decimal text, e.g. 4 becomes "4".
		requestParams.put("num", "" + bianliangnum);
		requestParams.put("default_time", str_ban);

		asyncHttpClient.post(Network.XIANGQINGYUDINGJIAJIAN_IP, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");
							String message = response.getString("message");

							if (code == 200) {

								// Both lists are cleared and refilled in place, so any adapter
								// already holding one of them sees the new rows.
								list_zhuowei.clear();
								list_baoxiang.clear();

								JSONObject jsonObject = response
										.getJSONObject("data");
								String baoxinagshu = jsonObject
										.getString("box_num");
								// 座位
								JSONArray jsonArray = jsonObject
										.getJSONArray("zhuo_list");
								// 包厢
								JSONArray jsonArray1 = jsonObject
										.getJSONArray("box_list");

								// Box entries go to list_baoxiang and hall tables to list_zhuowei;
								// type chooses which one the grid shows.
								for (int i = 0; i < jsonArray1.length(); i++) {

									JSONObject jsonObject2 = jsonArray1
											.getJSONObject(i);
									list_baoxiang.add(jsonObject2);

								}
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									list_zhuowei.add(jsonObject2);

								}
								// Box mode shows box_num in the header; otherwise zhuo_num is
								// read, so that key is only needed in hall mode.
								if (type.equals("2")) {

									tv_num.setText(baoxinagshu);

									if (list_baoxiang.size() == 0) {

										rl_kongtishi.setVisibility(View.VISIBLE);
										grivate.setVisibility(View.GONE);

									} else {

										grivate.setVisibility(View.VISIBLE);
										rl_kongtishi.setVisibility(View.GONE);
										adpater = new MyAdpater(list_baoxiang);

										grivate.setAdapter(adpater);
									}
								} else {

									String basdoute = jsonObject
											.getString("zhuo_num");

									tv_num.setText(basdoute);

									if (list_zhuowei.size() == 0) {

										grivate.setVisibility(View.GONE);
										rl_kongtishi.setVisibility(View.VISIBLE);

									} else {
										
										
										grivate.setVisibility(View.VISIBLE);
										rl_kongtishi.setVisibility(View.GONE);
										adpater = new MyAdpater(list_zhuowei);

										grivate.setAdapter(adpater);
									}
								}
								// Runs on a previous adapter when both branches leave it
								// unchanged; there is none if no list was ever non-empty.
								if (adpater != null) {
									adpater.notifyDataSetChanged();
								}

							} else if (code == 203) {

								// Code 203 shows the server's message; any other code leaves the
								// screen unchanged.
								Toast.makeText(YuDingActivity.this, message,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error) {
						System.out.println("post request onFailure...");

						// Shown on a transport failure; the grid keeps its previous contents.
						Toast.makeText(YuDingActivity.this, "请求错误，请稍后再试",
								Toast.LENGTH_LONG).show();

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
	 * 详情预定立即预定
	 */

	public void RequestXiangQingYudingLiJiYuDing() {

		// 连接组件
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// 请求参数
		RequestParams requestParams = new RequestParams();
		// Posts the booking with the same user credentials and cid, plus the form values read at
		// the moment the popup's confirm is tapped.
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		requestParams.put("cid", getIntent().getStringExtra("crid"));

		// The raw field text is sent, not bianliangnum.
		requestParams.put("num", num.getText().toString());

		// Gender code: 1 when the male button is checked, otherwise 0.
		if (rb_male.isChecked()) {

			requestParams.put("sex", "1");

		} else {

			requestParams.put("sex", "0");
		}

		// 获取输入框的名字
		requestParams.put("zsname", edit_name.getText().toString().trim());
		// 获取输入框的手机号
		requestParams.put("phone", phone.getText().toString().trim());
		// 获取的留言信息
		requestParams.put("remark", ed_neirong.getText().toString().trim());

		// Before any picker result this sends the server default time; after one it sends the
		// picked str_ban.
		if (shifouyuding == 0) {
			requestParams.put("mrtime", shiajan);
		} else {
			requestParams.put("mrtime", str_ban);
		}

		// Sent as the decimal text of yudingchewei, e.g. 0 becomes "0".
		String str = "" + yudingchewei;
		requestParams.put("isyucar", str);

		requestParams.put("accepthall", accepthall);

		requestParams.put("type", type);

		// Id of the table last tapped in the grid, read from the list the grid showed at that
		// time.
		requestParams.put("zhuoid", zhuoid);

		asyncHttpClient.post(Network.XIANGQINGYUDINGLIJI_IP, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							int code = response.getInt("code");
							String message = response.getString("message");

							if (code == 200) {

								JSONObject jsonObject = response
										.getJSONObject("data");
								String orderid = jsonObject.getString("orderid");
								// Disabled so the submit cannot be tapped again before this screen
								// finishes.
								yuding.setEnabled(false);

								// Opens the order detail with the new orderid, the same cid and a
								// display flag of "1", then closes this screen.
								Intent intent = new Intent(YuDingActivity.this,
										YuDingXiangQingActivty.class);
								intent.putExtra("orderid", orderid);
								intent.putExtra("cid", getIntent()
										.getStringExtra("crid"));
								intent.putExtra("shifouxianshi", "1");
								startActivity(intent);
								finish();

							} else if (code == 415) {
								// Each non-200 code shows the server's message the same way.
								Toast.makeText(YuDingActivity.this, message,
										Toast.LENGTH_SHORT).show();
							} else if (code == 206) {
								Toast.makeText(YuDingActivity.this, message,
										Toast.LENGTH_SHORT).show();
							} else if (code == 222) {
								Toast.makeText(YuDingActivity.this, message,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(YuDingActivity.this, message,
										Toast.LENGTH_SHORT).show();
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
	 * Read only when building the isyucar value of the submit.
	 */
	int yudingchewei;

	/**
	 * Replaced on every non-empty table response; null until one arrives.
	 */
	private MyAdpater adpater;

	/**
	 * Cached child views of one grid cell, stored in the cell's tag.
	 */
	class MyViewHodler {

		private TextView renshu1;
		private LinearLayout ll_renshu;
		private LinearLayout ll_renshu1;

	}

	/**
	 * 餐桌的适配器
	 * 
	 */
	class MyAdpater extends BaseAdapter {

		/**
		 * Holds the caller's list itself, which is how the in-place refills reach the grid.
		 */
		private ArrayList<JSONObject> list;

		public MyAdpater(ArrayList<JSONObject> list) {

			this.list = list;

		}

		@Override
		public int getCount() {
			// The cell count follows the list's current size, so clearing the list empties the
			// grid on the next redraw.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click handler reads rows from list directly, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyViewHodler viewhodler;

			// A fresh cell is inflated only when no recycled view is given; recycled cells reuse
			// the holder from the tag.
			if (convertView == null) {

				viewhodler = new MyViewHodler();

				convertView = View.inflate(YuDingActivity.this,
						R.layout.horizontal_list_item2, null);

				viewhodler.renshu1 = (TextView) convertView
						.findViewById(R.id.renshu1);
				viewhodler.ll_renshu = (LinearLayout) convertView
						.findViewById(R.id.ll_renshu);
				viewhodler.ll_renshu1 = (LinearLayout) convertView
						.findViewById(R.id.ll_renshu1);
				
				// Starting background; getView below resets it on every bind anyway.
				viewhodler.ll_renshu1.setBackgroundResource(R.drawable.beijingkuang_huise);
				convertView.setTag(viewhodler);

			} else {

				viewhodler = (MyViewHodler) convertView.getTag();
			}

			// Only the second row layout is used by this grid.
			viewhodler.ll_renshu.setVisibility(View.GONE);
			viewhodler.ll_renshu1.setVisibility(View.VISIBLE);

			try {
				// Cell text is the table name, a space, its seat count and the suffix "人桌"; a
				// missing key leaves the previous text.
				viewhodler.renshu1.setText(list.get(position).getString("zname")
						+ " " + list.get(position).getString("num") + "人桌");
			} catch (JSONException e) {
				e.printStackTrace();
			}

	
			
			// Only the cell whose position matches selectIndex gets the blue background and the
			// write colour; all others are reset, which matters because cells are recycled.
			if (position == selectIndex) {
				// 选中的颜色
				viewhodler.ll_renshu1
						.setBackgroundResource(R.drawable.bg_round_rect_blue);
				viewhodler.renshu1.setTextColor(getResources().getColor(
						R.color.write));
			} else {
				viewhodler.ll_renshu1
						.setBackgroundResource(R.drawable.beijingkuang_huise);
				viewhodler.renshu1.setTextColor(getResources().getColor(
						R.color.blick));
			}

			return convertView;
		}
	}

	// 选中的位置
	private int selectIndex = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the popup last built before the activity goes away.
		popPortrait1.dismiss();
	};

	/**
	 * Stores the highlighted position; callers pass -1 to clear it, and notifyDataSetChanged makes
	 * it visible.
	 */
	public void setSelectIndex(int i) {

		selectIndex = i;
	}

	/**
	 * Table id sent with the booking; set by tapping a grid cell.
	 */
	String zhuoid;

	/**
	 * Default table count text from the details response, shown in the header.
	 */
	String zhoushu;

	/**
	 * Rows of the last table response: hall tables and private rooms, refilled in place by each
	 * response.
	 */
	private ArrayList<JSONObject> list_zhuowei = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> list_baoxiang = new ArrayList<JSONObject>();

	/**
	 * 预约时间
	 * 
	 * 
	 * @param pop_tinme
	 */
	public void PopwinYueYue(String pop_tinme) {
		// Builds a new confirm popup that copies the party size, the remark, the saved name and
		// phone, and the given time when it is built, so later edits only show after another call.
		View view1 = LayoutInflater.from(this)
				.inflate(R.layout.shop_paiduiquhao, null);
		// Full width, content height.
		popPortrait1 = new PopupWindow(view1,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 设置背景
		popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
		// 设置动画
		popPortrait1.setAnimationStyle(R.anim.slide_left_in);
		// 初始化控件
		LinearLayout ll_quhaotanchuang = (LinearLayout) view1
				.findViewById(R.id.ll_quhaotanchuang);
		LinearLayout ll_yudingtanchuang = (LinearLayout) view1
				.findViewById(R.id.ll_yudingtanchuang);

		TextView name = (TextView) view1.findViewById(R.id.name);// 姓名

		TextView renshu_num = (TextView) view1.findViewById(R.id.renshu_num);// 人数

		TextView phone = (TextView) view1.findViewById(R.id.phone);// 手机号

		TextView time = (TextView) view1.findViewById(R.id.time);// 时间

		TextView beihzu = (TextView) view1.findViewById(R.id.beihzu);// 备注

		TextView quxiao = (TextView) view1.findViewById(R.id.quxiao);// 取消

		TextView queding = (TextView) view1.findViewById(R.id.queding);// 确定

		// The shared layout holds two panels; only the booking panel is shown here.
		ll_quhaotanchuang.setVisibility(View.GONE);
		ll_yudingtanchuang.setVisibility(View.VISIBLE);

		// Example: a bianliangnum of 4 shows "4人".
		renshu_num.setText(bianliangnum + "人");
		beihzu.setText(ed_neirong.getText().toString().trim());
		// Name and phone come from preferences, not from the edit fields.
		phone.setText(read.getString("tel", ""));
		name.setText(read.getString("name", ""));
		time.setText(pop_tinme);

		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel only closes the popup and restores full opacity.
				popPortrait1.dismiss();
				backgroundAlpaha(YuDingActivity.this, 1f);
			}
		});

		queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm closes the popup, restores opacity and posts the booking.
				popPortrait1.dismiss();
				backgroundAlpaha(YuDingActivity.this, 1f);

				RequestXiangQingYudingLiJiYuDing();
			}
		});

	}
}
