/*
 * Shows a shop's menu in two linked lists: group titles on the left and items under pinned section
 * headers on the right. RequestList posts the stored user id, token and the crid extra. It then
 * appends groups to leftStr and items to list, the same collections both adapters were built over,
 * and fills in the shop name, logo, item count and price. Clicking a left title scrolls the right
 * list to that section, and scrolling the right list moves the highlight in flagArray; isScroll
 * keeps the two from undoing each other. A popup built in TanChuang is toggled by xuanhao, and the
 * window is dimmed while it shows.
 */
package com.dalnovio.yimaxingtianxia.saoyisao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.SeachActivtycaidan;
import com.dalnovio.yimaxingtianxia.home.xiangqing.GouWuCheActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.LeftListAdapter;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.MainSectionedAdapter;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.View.PinnedHeaderListView;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaoYiSaoTiaoZhuanActivity extends BaseActivity {
	/**
	 * 自定义全局变量
	 */
	View contactBottomPopulayout;
	PopupWindow mcontactsBottompopup;
	private boolean isScroll = true;
	private ArrayList<String> leftStr = new ArrayList<String>();// 左边分组标题
	/**
	 * One flag per left group, indexed by group position and shared with LeftListAdapter; it
	 * starts with nine entries and only the first set.
	 */
	private boolean[] flagArray = {true, false, false, false, false, false, false, false, false}; //左边所有分组标题的选中标志位数组
	/**
	 * Grows flagArray to one flag per group and gives the left list an adapter that holds the
	 * new array.
	 */
	private void ensureFlagCapacity() {
		// Worked case: with 12 groups and 9 flags, a 12-long array is made, the first 9 flags are
		// copied over and the last three start false.
		if (leftStr.size() <= flagArray.length) {
			return;
		}
		boolean[] grown = new boolean[leftStr.size()];
		System.arraycopy(flagArray, 0, grown, 0, flagArray.length);
		flagArray = grown;
		adapter = new LeftListAdapter(SaoYiSaoTiaoZhuanActivity.this, leftStr, flagArray);
		leftListview.setAdapter(adapter);
	}
	/**
	 * Flat list of every item across all groups in server order; sectionedAdapter splits it into
	 * sections alongside leftStr.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();  //数据
	SharedPreferences read;
	String crid;
	private Intent intent;
	private FrameLayout name_tu;
	private TextView gouwuche;
	private TextView zongshu_num;
	private TextView zongjiage;
	private LinearLayout ll_back;
	private TextView  name;
	private ImageView image;
	private RelativeLayout xuanhao;
	private ImageView sousuo;
	/**
	 * 自定义控件
	 */
	ListView leftListview; //左边的listview控件
	PinnedHeaderListView pinnedListView; //中间的可添加标题的listview控件

	/**
	 * 自定义适配器
	 */
	private LeftListAdapter adapter;
	MainSectionedAdapter sectionedAdapter;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_caidan1;
	}

	@Override
	public void initView() {
		// Supplies the userid and token that RequestList sends, with empty strings when they are
		// absent.
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		intent = getIntent();
		// Shop id passed on to the cart and search screens and sent as cid in RequestList.
		crid = intent.getStringExtra("crid");
		xuanhao = (RelativeLayout) findViewById(R.id.xuanhao);
		gouwuche= (TextView) findViewById(R.id.gouwuche);
		name_tu= (FrameLayout) findViewById(R.id.name_tu);
		zongshu_num= (TextView) findViewById(R.id.zongshu_num);
		zongjiage= (TextView) findViewById(R.id.zongjiage);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		name=(TextView)findViewById(R.id.name);
		image=(ImageView)findViewById(R.id.image);
		sousuo=(ImageView)findViewById(R.id.sousuo);
		// Builds the popup here, before the xuanhao listener and onDestroy use
		// mcontactsBottompopup.
		TanChuang();
		//初始化控件
		leftListview = (ListView) findViewById(R.id.left_listview);
		pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);


		// The adapter gets the live leftStr and list instances, so items appended later by
		// RequestList show up after notifyDataSetChanged.
		sectionedAdapter = new MainSectionedAdapter(SaoYiSaoTiaoZhuanActivity.this, leftStr, list, 2, "12");
		pinnedListView.setAdapter(sectionedAdapter);  //为中间的listveiw设置适配器



		adapter = new LeftListAdapter(SaoYiSaoTiaoZhuanActivity.this, leftStr, flagArray);
		leftListview.setAdapter(adapter);  //为左边的listview设置适配器

		//为左边ListView设置点击事件
		leftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The setSelection below triggers onScroll; with isScroll false that callback only
				// resets the flag, so the clicked highlight is not recomputed.
				isScroll = false;   //false可理解为在执行点击事件时，不让onScroll方法执行

				// Loops only up to leftStr.size(), because flagArray can be longer than the number
				// of groups loaded.
				for(int i=0; i<leftStr.size(); i++){
					if(i==position){
						flagArray[i]  = true;  //设置当前位置为true
					}else{
						flagArray[i] = false;  //设置其余位置为false
					}
				}
				adapter.notifyDataSetChanged();  //刷新左边listview

				// Each earlier section takes its item rows plus one header row; clicking position
				// 2 with sections of 3 and 4 items gives (3+1)+(4+1)=9, the header of the third
				// section.
				int rightSection = 0;
				for (int i = 0; i < position; i++) {
					rightSection += sectionedAdapter.getCountForSection(i) + 1;
				}
				pinnedListView.setSelection(rightSection);  //listview滚动到指定的行
			}
		});

		//为中间的listveiw设置滑动事件

		pinnedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// y holds the last highlighted group and x the group found in this callback; z stays
			// 0, so setSelection(z) returns the left list to its first row.
			int y=0;
			int x=0;
			int z=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  //当停止滚动时执行
						// When the right list rests on its last row, the left list is moved to row
						// 130; when it rests on its first row, the left list goes to row 0.
						if(pinnedListView.getLastVisiblePosition() == (pinnedListView.getCount() -1)){	  //主要判断是不是最后1行
							leftListview.setSelection(130);  //左边ListView滚动到指定的行
						}
						if(pinnedListView.getFirstVisiblePosition() == 0){	  //主要判断是不是第1行
							leftListview.setSelection(0);  //左边ListView滚动到指定的行
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

				if(isScroll){
					for(int i=0; i<leftStr.size(); i++){
						// The section of the first visible right row decides which single group is
						// flagged.
						if (i == sectionedAdapter.getSectionForPosition(pinnedListView.getFirstVisiblePosition())) {
							flagArray[i] = true;     //把选中项设置为true
							x=i;
						} else {
							flagArray[i] = false;
						}
					}
					// Redraws only when the group changes; scrolling within group 3 keeps x equal
					// to y, so nothing is refreshed.
					if(x!=y){
						adapter.notifyDataSetChanged();
						y=x;
						if(y==leftListview.getLastVisiblePosition()){
							leftListview.setSelection(z);
						}
						if(x==leftListview.getFirstVisiblePosition()){
							leftListview.setSelection(z);
						}
						// First visible plus visible count equals total minus one when the visible
						// range ends one row before the final row, e.g. 15+4 against 20 rows.
						if(arg1+arg2==arg3-1){
							leftListview.setSelection(130);
						}
					}
				}else{
					// Ignores the one callback caused by a click, then turns syncing back on.
					isScroll = true;
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the popup so its window does not stay attached after the activity is gone.
		mcontactsBottompopup.dismiss();
	}
	@Override
	public void initListener() {

		xuanhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding restores full opacity; showing dims the window to 0.5 and centres the
				// popup over activity_main.
				if (mcontactsBottompopup.isShowing()) {
					mcontactsBottompopup.dismiss();
					backgroundAlpaha(SaoYiSaoTiaoZhuanActivity.this, 1f);
				}else {
					backgroundAlpaha(SaoYiSaoTiaoZhuanActivity.this, 0.5f);
					mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_main),
							Gravity.CENTER, 0, 0);
				}
			}
		});
		name_tu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it=new Intent(SaoYiSaoTiaoZhuanActivity.this, GouWuCheActivity.class);
				it.putExtra("crid",crid);
				startActivity(it);
				MyApplication.getInstance().addActivity(SaoYiSaoTiaoZhuanActivity.this);
			}});
		// Does the same as name_tu: opens the cart for this crid and then registers this activity
		// with MyApplication.
		gouwuche.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent(SaoYiSaoTiaoZhuanActivity.this, GouWuCheActivity.class);
				it.putExtra("crid", crid);
				startActivity(it);

				MyApplication.getInstance().addActivity(SaoYiSaoTiaoZhuanActivity.this);

			}});
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// Applies the slide-out animation to the transition that finish() starts.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent1 = new Intent(SaoYiSaoTiaoZhuanActivity.this, SeachActivtycaidan.class);
				intent1.putExtra("crid",crid);
				startActivity(intent1);
			}
		});
	}

	@Override
	public void initData() {
	}
	public void RequestList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		params.put("cid",crid);
		client.post(Network.DAODIANDIANCAN_IP, params, new JsonHttpResponseHandler() {
			// 返回json对象的请求
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			};

			public void onSuccess(JSONObject response) {
				System.out.print(response.toString());
				try {
					// Only code 200 appends groups, but commercial_info is read either way; a
					// missing key throws and skips the remaining header fields and the redraw.
					int code=response.getInt("code");
					if(code==200){
						JSONArray dataJson=response.getJSONArray("data");
						for(int i=0;i<dataJson.length();i++){
							// Each data entry adds one title and then its items, so section i of
							// the right list lines up with leftStr index i.
							leftStr.add(dataJson.getJSONObject(i).getString("type"));
							JSONArray listJson=dataJson.getJSONObject(i).getJSONArray("list");
							for(int j=0;j<listJson.length();j++){
								// Nothing clears leftStr or list beforehand, so every successful
								// call appends to what is already there.
								list.add(listJson.getJSONObject(j));
							}
						}
						// Grows the flags before any redraw can index them past the initial nine.
						ensureFlagCapacity();
					}
					JSONObject jsoninfo=response.getJSONObject("commercial_info").getJSONObject("commercial");
					name.setText(jsoninfo.getString("pname")+"("+jsoninfo.getString("comadd")+")");
					ImageLoader.getInstance().displayImage(jsoninfo.getString("logo"), image, MyApplication.options_yuanjiao1);
					int num=jsoninfo.getInt("num");
					// The count badge is shown only for a positive num; zero or less hides it.
					if(num>0){
						zongshu_num.setVisibility(View.VISIBLE);
						zongshu_num.setText(num+"");
					}
					else{
						zongshu_num.setVisibility(View.GONE);
					}
					zongjiage.setText("￥"+jsoninfo.getString("price"));
					sectionedAdapter.notifyDataSetChanged();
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
	public void TanChuang() {
		// Full-width popup with height fitted to its content; being focusable, it takes touches
		// and the back key while shown.
		contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_tishi, null);
		mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
		mcontactsBottompopup.setContentView(contactBottomPopulayout);
		mcontactsBottompopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mcontactsBottompopup.setFocusable(true);
		// Restores full opacity however the popup is closed, including by a touch outside it or
		// the back key.
		mcontactsBottompopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(SaoYiSaoTiaoZhuanActivity.this, 1f);
			}
		});
		TextView zhidaole=(TextView)contactBottomPopulayout.findViewById(R.id.zhidaole);
		zhidaole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resets opacity before dismissing; onDismiss resets it again, which changes
				// nothing.
				backgroundAlpaha(SaoYiSaoTiaoZhuanActivity.this, 1f);
				mcontactsBottompopup.dismiss();
			}
		});
	}
	/**************************
	 * 设置窗口背景透明度
	 **************************/

	public void backgroundAlpaha(Activity context, float bgAlpha) {
		//bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Only the window's attribute copy is changed here; it takes effect when setAttributes
		// applies it below.
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams
				.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
}
