/*
 * Shows a map centered on a destination given by the intent extras lat, lng and name, with a shop
 * marker at that point. Tapping the marker moves a hidden info view onto it and fills in the name.
 * Tapping that view's ll_hzoubian area opens a bottom popup offering two navigation apps. Both
 * route from a start point, stored as the strings weidu and jingdu in the "home"
 * SharedPreferences, to the destination. The activity forwards its resume, pause and destroy calls
 * to the MapView.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MapViewLayoutParams.ELayoutMode;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.baidu.mapapi.utils.route.RouteParaOption.EBusStrategyType;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;


public class DiTuActivity extends BaseActivity {
	private LinearLayout ll_back;
	private MapView mMapView;
	private BaiduMap baidumap;
	/**
	 * Info view inflated from pop_yuding and added as a child of the map; it stays hidden until a
	 * marker is tapped.
	 */
	private View view_zhoubian;
	private LinearLayout ll_hzoubian;
	private TextView tv_tingchechang_nanme;
	private PopupWindow popPortrait1;
	private TextView tv_yudingchewei_zhoubian;
	/**
	 * Preferences named "home", read for the start coordinates in both navigation paths.
	 */
	SharedPreferences read;
	
	@Override
	public int getLayoutResID() {
		return R.layout.activity_baidu;
	}

	@Override
	public void initView() {
		read=this.getSharedPreferences("home", Context.MODE_PRIVATE);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		mMapView = (MapView) findViewById(R.id.mapview);	
		// 获取百度地图
		baidumap = mMapView.getMap();
		//设置图标
		initzhoubiao();
		// These create view_zhoubian, ll_hzoubian, tv_tingchechang_nanme and popPortrait1, which
		// the handlers in initListener use; setMarker needs baidumap from the lines above.
		PopwinDaoHang();
		setMarker();
	}
	/**
	 * 这里设置监听
	 */
	@Override
	public void initListener() {
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		baidumap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Switches the info view from absolute placement to map mode, anchored at the
				// tapped marker's position, so it moves with the map.
				MapViewLayoutParams newParams = new MapViewLayoutParams.Builder()
			        .width(MapViewLayoutParams.WRAP_CONTENT)
			        .height(MapViewLayoutParams.WRAP_CONTENT)
			        .layoutMode(ELayoutMode.mapMode)
			        .position(marker.getPosition())
			        .build();
			mMapView.updateViewLayout(view_zhoubian,newParams);
			view_zhoubian.setVisibility(View.VISIBLE);
			// The text comes from the intent's name extra rather than from the marker itself.
			tv_tingchechang_nanme.setText(getIntent().getStringExtra("name"));
			return false;
			}
		});
		
		ll_hzoubian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is anchored to the root view R.id.ll and pinned to the bottom edge
				// with no offset.
				popPortrait1.showAtLocation(findViewById(R.id.ll),Gravity.BOTTOM, 0, 0);
			}
		});
	}
	/**
	 * 这里设置数据
	 */
	@Override
	public void initData() {
		// Missing extras default to 0, and setMarker uses the same extras and defaults, so the
		// marker always sits at the map center.
		LatLng cenpt  =   new LatLng(getIntent().getDoubleExtra("lat", 0),getIntent().getDoubleExtra("lng", 0));
		 MapStatus mMapStatus = new MapStatus.Builder()
		 .target(cenpt)//设置地图的中心点为经纬度
		 .zoom(15.00f)//设置地图缩放的级别
		 .build();
		 MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		 baidumap.setMapStatus(mMapStatusUpdate);
	}
	/**
	 * 
	 * 设置标注图标
	 */
	private void setMarker() {
		LatLng point = new LatLng(getIntent().getDoubleExtra("lat", 0),getIntent().getDoubleExtra("lng", 0));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_shop);
		OverlayOptions option = new MarkerOptions()
				.position(point).icon(bitmap);
		baidumap.addOverlay(option);
	}
	/**
	 * 设置周边的停车场的显示
	 */
	@SuppressLint("InlinedApi") 
	public void initzhoubiao(){
		// The info view starts at a fixed screen point in absolute mode and hidden; inside it the
		// tv_yudingchewei image is hidden while ll_hzoubian stays visible.
		view_zhoubian=View.inflate(this, R.layout.pop_yuding, null);
		MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
        .width(MapViewLayoutParams.WRAP_CONTENT)
        .height(MapViewLayoutParams.WRAP_CONTENT)
        .layoutMode(ELayoutMode.absoluteMode)
        .point(new Point(550,1000))
        .build();
		mMapView.addView(view_zhoubian, layoutParams);	
		ll_hzoubian = (LinearLayout) view_zhoubian.findViewById(R.id.ll_hzoubian);
		ImageView tv_yudingchewei=(ImageView) view_zhoubian.findViewById(R.id.tv_yudingchewei);
		tv_tingchechang_nanme = (TextView) view_zhoubian.findViewById(R.id.tv_tingchechang_nanme);
		tv_yudingchewei_zhoubian = (TextView) view_zhoubian.findViewById(R.id.tv_yudingchewei_zhoubian);
		tv_yudingchewei.setVisibility(View.GONE);
		ll_hzoubian.setVisibility(View.VISIBLE);
		view_zhoubian.setVisibility(View.GONE);
	}
	
	
	/**
	 * 设置PopupWindow的点击
	 */
	public void PopwinDaoHang(){
		View view=LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
		// Focusable and outside-touchable so that a tap outside closes it; the two text options
		// are relabeled for the two map apps, and each one dismisses the popup after acting.
		popPortrait1=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popPortrait1.setWidth(LayoutParams.FILL_PARENT);
		popPortrait1.setHeight(LayoutParams.WRAP_CONTENT);
		popPortrait1.setFocusable(true);
		TextView pop_portrait_album=(TextView) view.findViewById(R.id.pop_portrait_album);
		TextView pop_portrait_takephoto=(TextView) view.findViewById(R.id.pop_portrait_takephoto);
		LinearLayout pop_portrait_cancel=(LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
		pop_portrait_album.setText("百度地图");
		pop_portrait_takephoto.setText("高德地图");
		popPortrait1.setOutsideTouchable(true);
		popPortrait1.update();
		pop_portrait_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popPortrait1.dismiss();
			}
		});
		
		pop_portrait_album.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kehuduan();
				popPortrait1.dismiss();
			}
		});
		
		pop_portrait_takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches only when the package com.autonavi.minimap is installed; otherwise a
				// toast is shown. The popup is dismissed either way.
				if (isInstallByread("com.autonavi.minimap")) {
					Intent intent = new Intent();
					// The start point is "weidu" (latitude) then "jingdu", as in kehuduan, sent as
					// stored. The name is URI-encoded because it may contain Chinese text.
					intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat="+read.getString("weidu", "")+"&slon="+read.getString("jingdu", "")+"&sname=我的位置&dlat="+getIntent().getDoubleExtra("lat", 0)+"&dlon="+getIntent().getDoubleExtra("lng", 0)+"&dname="+Uri.encode(getIntent().getStringExtra("name"))+"&dev=0&m=0&t=1&showType=1"));
					startActivity(intent);
				} else {
					Toast.makeText(DiTuActivity.this, "您还没有安装高德地图客户端", Toast.LENGTH_SHORT)
							.show();
				}
				popPortrait1.dismiss();
			}
		});
	}
	
	/**
	 * 百度地图的客户端
	 */
	public void kehuduan() {
		// 构建 导航起终点参数对象
		LatLng spt;
		try {
			// If either stored coordinate does not parse as a number, the method returns without
			// opening a route; the calling listener still dismisses the popup.
			spt = new LatLng(Double.parseDouble(read.getString("weidu", "")),Double.parseDouble(read.getString("jingdu", "")));
		} catch (NumberFormatException e) {
			return;
		}
		LatLng ept  =   new LatLng(getIntent().getDoubleExtra("lat", 0),getIntent().getDoubleExtra("lng", 0));
		RouteParaOption para = new RouteParaOption().startPoint(spt)
				.endPoint(ept).startName("我的位置").endName(getIntent().getStringExtra("name"))
				.busStrategyType(EBusStrategyType.bus_recommend_way);

		try {
			// Any exception from opening the transit route is caught, so the popup is still
			// dismissed afterwards.
			BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
		} catch (Exception e) {
		}
		popPortrait1.dismiss();
	}
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case returns false.
	 */
	private boolean isInstallByread(String packageName) {
		// Asks the package manager whether the package is installed.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy, while onResume and onPause call super
		// first.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
