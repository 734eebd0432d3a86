/*
 * Places server-supplied points on a Baidu map and lets the user start navigation to a chosen one.
 * initView posts the intent's cid and the position saved in the "home" preferences to
 * Network.DAOHANG_IP, and the response callback adds one marker per listed item. Clicking a marker
 * moves a shared info view onto it, fills it from the marker's extra Bundle and records that
 * marker as the destination in carlat, carlng and address. The info view's button opens a bottom
 * popup whose entries pass the stored start position and that destination to the Baidu or Gaode
 * map app. The MapView is forwarded the activity's resume, pause and destroy calls.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.bean.MarkerInfoUtil;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuActivity extends BaseActivity{


    private MapView mMapView;
    private BaiduMap baidumap;
    private LinearLayout ll_back;
    TextView popTitle;
    TextView juli;
    Button but_daohang;
    TextView dizhi;
    ImageView image;
    /**
     * Bottom popup built once in PopwinDaoHang; it must exist before but_daohang can be tapped,
     * because every button listener only calls showAtLocation on it.
     */
    PopupWindow popPortrait;
    /**
     * Info view inflated in init and added to the map once; marker clicks only reposition it,
     * refill it and make it visible.
     */
    View view;
    /**
     * Destination latitude as text, set together with carlng and address by the most recent marker
     * click and read by both navigation entries.
     */
    String carlat;
    String carlng;
    String address;
    /**
     * "home" preferences; its "weidu" and "jingdu" strings are sent as lat and lng in the request
     * and used as the route start.
     */
    SharedPreferences read;
    ArrayList<MarkerInfoUtil> list = new ArrayList<MarkerInfoUtil>();

    @Override
    public int getLayoutResID() {
        return R.layout.activity_baidu;
    }

    @Override
    public void initView() {

        read = getSharedPreferences("home", MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        mMapView = (MapView) findViewById(R.id.mapview);
        baidumap = mMapView.getMap();
        // Zoom level 15 is applied before any marker exists; later updates only change the centre,
        // so this zoom stays.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(15);
        //地图状态的更新
        baidumap.setMapStatus(mapstatusupdate);

        // Order matters: read is assigned above because RequestDitu reads it, and init must run
        // before the listener below because it assigns but_daohang. The request is asynchronous,
        // so markers appear after initView returns.
        RequestDitu();
        init();
        PopwinDaoHang();


        // Marker clicks set this listener again with the same action, so the button behaves the
        // same before and after a click.
        but_daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom transition is applied right after finish so the closing activity
                // slides out to the right.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void initData() {


    }
    /**
     * Adds a marker with the dingwei_lan icon. The popup reads the "dizhi", "juli" and "url"
     * extras stored here; in this method "dizhi" holds the name, while TianJiaMarkshangpu stores
     * the assembled address there.
     */
    public void TianJiaMark(final LatLng itcastPosition,final String name,int num,final String weizhi,final double juliyuan,final String url){
        //构建标注
        MarkerOptions markeroptions = new MarkerOptions();
        ArrayList<BitmapDescriptor> array = new ArrayList<>();
        array.add(BitmapDescriptorFactory.fromResource(R.drawable.dingwei_lan));
        markeroptions.icons(array);

        //设置动画播放频率
        markeroptions.period(10);
        // The Bundle travels with the marker, so the click handler can fill the popup without
        // looking the item up in arrayList.
        Bundle extra = new Bundle();
        extra.putString("dizhi", name);
        extra.putDouble("juli", juliyuan);
        extra.putString("url", url);
        markeroptions.extraInfo(extra);
        //标注的位置
        markeroptions.position(itcastPosition);
        //标注的信息
        markeroptions.title(name);
        //设置标注是否可拖拽
        markeroptions.draggable(true);
        baidumap.addOverlay(markeroptions);


        // The click listener is registered on the map, not on this marker, so one handler serves
        // every marker and reads each marker's own extras and position.
        baidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // mapMode with position(...) anchors the info view at the clicked marker's
                // coordinates, replacing the fixed absolute point it was given in init.
                MapViewLayoutParams mp2 = new MapViewLayoutParams.Builder().width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(marker.getPosition()).build();
                mMapView.updateViewLayout(view, mp2);
                view.setVisibility(View.VISIBLE);
                Bundle extra = marker.getExtraInfo();
                // The destination is kept as strings; kehuduan parses them back to doubles and the
                // Gaode entry concatenates them into its URI.
                carlat = marker.getPosition().latitude+"";
                carlng = marker.getPosition().longitude+"";
                address = marker.getTitle();
                popTitle.setText(marker.getTitle());
                dizhi.setText(extra.getString("dizhi"));
                ImageLoader.getInstance().displayImage(extra.getString("url"),image);
                DecimalFormat df = new DecimalFormat("#.##");
                // Distance is treated as metres and shown in km with up to two decimals: 1234.5
                // becomes 1.2345, formatted "1.23", giving "距离1.23km"; 800 becomes "距离0.8km".
                juli.setText("距离"+df.format(extra.getDouble("juli")/1000)+"km");

                but_daohang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Same as TianJiaMark except for the laji icon, no animation period, and the "dizhi" extra,
     * which holds the weizhi address text instead of the name.
     */
    public void TianJiaMarkshangpu(final LatLng itcastPosition,final String name,int num,final String weizhi,final double juliyuan,final String url){
        //构建标注
        MarkerOptions markeroptions = new MarkerOptions();
        ArrayList<BitmapDescriptor> array = new ArrayList<>();
        array.add(BitmapDescriptorFactory.fromResource(R.drawable.laji));
        markeroptions.icons(array);
        Bundle extra = new Bundle();
        extra.putString("dizhi", weizhi);
        extra.putDouble("juli", juliyuan);
        extra.putString("url", url);
        markeroptions.extraInfo(extra);

        //标注的位置
        markeroptions.position(itcastPosition);
        //标注的信息
        markeroptions.title(name);
        //设置标注是否可拖拽
        markeroptions.draggable(true);
        baidumap.addOverlay(markeroptions);


        baidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MapViewLayoutParams mp2 = new MapViewLayoutParams.Builder().width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(marker.getPosition()).build();
                mMapView.updateViewLayout(view, mp2);
                view.setVisibility(View.VISIBLE);

                Bundle extra = marker.getExtraInfo();
                carlat = marker.getPosition().latitude+"";
                carlng = marker.getPosition().longitude+"";
                address = marker.getTitle();
                popTitle.setText(marker.getTitle());
                dizhi.setText(extra.getString("dizhi"));
                ImageLoader.getInstance().displayImage(extra.getString("url"),image);
                DecimalFormat df = new DecimalFormat("#.##");
                juli.setText("距离"+df.format(extra.getDouble("juli")/1000)+"km");

                but_daohang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                });
                return false;
            }
        });
    }


    /**
     * Sends cid, lat and lng as POST parameters; an empty string is sent for a coordinate missing
     * from preferences.
     */
    public void RequestDitu() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("cid",getIntent().getStringExtra("cid"));
        requestParams.put("lat",read.getString("weidu",""));
        requestParams.put("lng",read.getString("jingdu",""));
        Log.i("asd",requestParams.toString());
        // Callbacks run after the response arrives; only onSuccess changes the map.
        asyncHttpClient.post(Network.DAOHANG_IP,requestParams , new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject arg0) {
                System.out.print(arg0.toString());
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    int code = arg0.getInt("code");
                    // Any code other than 200 adds no markers, and a missing field throws
                    // JSONException, which is printed and stops the remaining items.
                    if (code==200){

                        jsonObject = arg0.getJSONObject("data");
                        jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Items are appended to the arrayList field first, and the loop below
                            // then walks the whole list.
                            arrayList.add(jsonArray.getJSONObject(i));

                        }
                        for (int j = 0; j < arrayList.size(); j++) {

                            // cid 84, 108, 101 are not shown on the map
                            if (arrayList.get(j).getString("cid").equals("84")||arrayList.get(j).getString("cid").equals("108")||arrayList.get(j).getString("cid").equals("101")){


                            }else {
                                // An item whose cid equals the intent's cid gets the laji icon
                                // through TianJiaMarkshangpu; every other item gets the
                                // dingwei_lan icon through TianJiaMark.
                                if (getIntent().getStringExtra("cid").equals(arrayList.get(j).getString("cid"))){
                                    LatLng latLng = new LatLng(arrayList.get(j).getDouble("carlat"),arrayList.get(j).getDouble("carlng"));
                                    MapStatusUpdate zxmapstatusupdate = MapStatusUpdateFactory.newLatLng(latLng);
                                    // The map is recentred on each item as it is added, so after
                                    // the loop the view rests on the last drawn item.
                                    baidumap.setMapStatus(zxmapstatusupdate);
                                    // The address passed as weizhi is province, city, area and
                                    // address joined with no separator, for example "A省B市C区D路"
                                    // from four parts.
                                    TianJiaMarkshangpu(latLng, arrayList.get(j).getString("pname"), arrayList.get(j).getInt("carnum"), arrayList.get(j).getString("province")+arrayList.get(j).getString("city")+arrayList.get(j).getString("area")+arrayList.get(j).getString("address"), arrayList.get(j).getDouble("distance"),arrayList.get(j).getString("logo"));
                                }else {
                                    LatLng latLng = new LatLng(arrayList.get(j).getDouble("carlat"),arrayList.get(j).getDouble("carlng"));
                                    MapStatusUpdate zxmapstatusupdate = MapStatusUpdateFactory.newLatLng(latLng);
                                    baidumap.setMapStatus(zxmapstatusupdate);
                                    TianJiaMark(latLng, arrayList.get(j).getString("pname"), arrayList.get(j).getInt("carnum"), arrayList.get(j).getString("province")+arrayList.get(j).getString("city")+arrayList.get(j).getString("area")+arrayList.get(j).getString("address"), arrayList.get(j).getDouble("distance"),arrayList.get(j).getString("logo"));
                                }


                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg0);
            }

            @Override
            public void onFailure(Throwable arg0) {
                System.out.println("post request onFailure...");
                super.onFailure(arg0);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }

        });


    }

    /**
     * Holds every item object from the response list, including those with excluded cids; it is
     * filled only by RequestDitu's onSuccess.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();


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
        // The map is destroyed before super.onDestroy and the field cleared afterwards.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    private void init() {
        // Builds the info view and looks up its child views once; the marker click handlers and
        // the Gaode entry reuse these fields.
        view = View.inflate(this, R.layout.pop, null);
        popTitle = (TextView) view.findViewById(R.id.title);
        but_daohang = (Button) view.findViewById(R.id.but_daohang);
        dizhi=(TextView)view.findViewById(R.id.dizhi);
        juli=(TextView)view.findViewById(R.id.juli);
        image=(ImageView)view.findViewById(R.id.image);
        //创建MapViewLayoutParams
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                //控件宽
                .width(MapViewLayoutParams.WRAP_CONTENT)
                //控件高
                .height(MapViewLayoutParams.WRAP_CONTENT)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                        //控件位置
                .point(new Point(350, 700))
                .build();
        // The view starts in absoluteMode at screen point (350, 700), but it stays hidden until a
        // marker click moves it into mapMode.
        mMapView.addView(view, layoutParams);
        view.setVisibility(View.GONE);
    }
    /**
     * Builds the navigation chooser: the two text entries are relabelled for Baidu and Gaode, and
     * the cancel area only dismisses it. The local view here is the popup content, not the
     * info-view field.
     */
    public void PopwinDaoHang(){


        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);

        popPortrait = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside or the back key close the popup.
        popPortrait.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popPortrait.setAnimationStyle(R.anim.slide_left_in);

        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);

        pop_portrait_album.setText("百度地图");
        pop_portrait_takephoto.setText("高德地图");

        popPortrait.setFocusable(true);
        popPortrait.setOutsideTouchable(true);

        popPortrait.update();
        //取消
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait.dismiss();
            }
        });


        //打开菜单一   百度地图
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is launched before dismissing, and kehuduan catches its own
                // exceptions, so dismiss always runs.
                kehuduan();
                popPortrait.dismiss();
            }
        });


        //打开菜单二   高德地图
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gaode is treated as installed when the package manager knows its package. Otherwise
                // a toast is shown and nothing is launched.
                if (isInstallByread("com.autonavi.minimap") == true) {

                    Intent intent = new Intent();
                    // Builds an androidamap route URI from the stored start coordinates to the
                    // clicked marker's carlat, carlng and address, labelling the start "我的位置".
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat=" + read.getString("weidu","") + "&slon=" + read.getString("jingdu","") + "&sname=我的位置&dlat=" + carlat + "&dlon=" + carlng + "&dname=" + address + "&dev=0&m=0&t=1&showType=1"));
                    startActivity(intent);

                } else {
                    Toast.makeText(BaiDuActivity.this, "您还没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Opens a Baidu transit route from the stored position to the clicked marker using the
     * recommended bus strategy.
     */
    public void kehuduan() {
        try {
            // If no position was stored, the empty default makes parseDouble throw a
            // NumberFormatException, so no route is opened.
            LatLng spt = new LatLng(Double.parseDouble(read.getString("weidu","")),Double.parseDouble(read.getString("jingdu","")));
            LatLng ept = new LatLng(Double.parseDouble(carlat), Double.parseDouble(carlng));
            RouteParaOption para = new RouteParaOption().startPoint(spt).endPoint(ept).startName("我的位置").endName(address).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
            // Any exception from parsing the coordinates or launching the route is only logged;
            // the popup is dismissed by the caller either way.
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, BaiDuActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //判断是否安装应用
    private boolean isInstallByread(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is mapped
            // to false; flags 0 requests no extra package details.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
