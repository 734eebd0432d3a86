/*
 * Shows a map of parking lots around the lot chosen by the caller's "cid" extra, and lets the user
 * reserve a space or open an outside navigation app. initView posts the stored position to the
 * server, splits the returned list into the chosen lot and the other lots, and starts a keyword
 * nearby search whose hits become a third kind of marker. Each marker's extra Bundle holds its
 * MarkerInfoUtil under "info", or under "info1" for search hits, and the click listener picks its
 * panel by that key. The carlat, carlng and address fields carry the tapped lot to the route
 * methods, so they must be set before kehuduan or the Amap intent runs.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.bean.MarkerInfoUtil;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.my.jianyi.TingCheWeiYuDingActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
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

public class BaiDuiDiTu1Activity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap baidumap;
    private LinearLayout ll_back;//返回按钮
    ImageView imageView;    //图片头像
    TextView title;    //停车场名称
    TextView juli;      //距离
    TextView dizhi;     //地址
    TextView but_daohang; //按钮导航
    PopupWindow popPortrait;
    PopupWindow popPortrait1;
    /**
     * Coordinates of the lot whose cid matches the intent extra, copied from its "latitude" and
     * "longitude" keys; the bottom panel's navigation button copies them into carlat and carlng.
     */
    double lat;//纬度
    double lng;//经度
    /**
     * Server lots other than the chosen one; they are built from the "carlat" and "carlng" keys
     * rather than "latitude" and "longitude".
     */
    ArrayList<MarkerInfoUtil> list = new ArrayList<MarkerInfoUtil>();//停车场信息
    ArrayList<MarkerInfoUtil> list_fujin = new ArrayList<MarkerInfoUtil>();//附近信息
    /**
     * Raw JSON entries of the server list, appended once per successful response.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();//所有信息
    /**
     * Destination for both route launchers; set by a marker tap, by the nearby bubble's reserve
     * text, or by the bottom panel's navigation button.
     */
    double carlng;
    double carlat;
    /**
     * Destination name, passed as the end name to Baidu and as the URI-encoded dname to Amap.
     */
    String address;
    TextView tv_cheweixinxi;//车位剩余提醒
    /**
     * Preferences file "home"; its "weidu" and "jingdu" strings are the user's position for the
     * request, the nearby search and the route start points.
     */
    SharedPreferences read;
    /**
     * Entries whose cid equals the intent's cid; its size decides whether addOverlay and
     * addOverlay1 move the map and show the bottom panel.
     */
    ArrayList<MarkerInfoUtil> list1 = new ArrayList<MarkerInfoUtil>();//当前信息
    /**
     * Nearby search hits, which carry only a position and a name.
     */
    ArrayList<MarkerInfoUtil> list2 = new ArrayList<MarkerInfoUtil>();//周边停车场
    String pname;
    String logo;
    String province;
    String city;
    String area;
    String address1;
    String distance;
    int carnum;
    /**
     * Reservation bubble for a tapped server lot; created in init and moved onto the marker by the
     * click listener.
     */
    View view;//预定停车位View
    /**
     * Its background switches between the full and empty icons for each tapped lot, and its click
     * listener is replaced on every tap.
     */
    ImageView tv_yudingchewei;  //隐藏操作View中的预定车位图标
    TextView tv_tingchechang_nanme; //停车场名称
    TextView tv_yudingchewei_zhoubian;      //预定车位
    /**
     * Second inflation of the same bubble layout, used for search-hit markers, with the reserve
     * icon hidden and the ll_hzoubian row shown.
     */
    View view_zhoubian;         //周边搜索车位
    /**
     * Content view of popPortrait, so changing its visibility shows or hides the lot details in
     * the bottom popup.
     */
    View view_dibu;     //操作显示车位窗
    private PoiSearch poiSearch;    //便于搜索周边停车场
    @Override
    public int getLayoutResID() {
        return R.layout.activity_baidu;
    }

    @Override
    public void initView() {
        // Must be read before RequestDitu and jiansuo, which both take the user's position from
        // it.
        read = getSharedPreferences("home",MODE_PRIVATE);
        mMapView = (MapView) findViewById(R.id.mapview);
        baidumap = mMapView.getMap();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        //刚加载进来没有地图没有保存设置 加载进来人的位置大致级别 15
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(15.0f);
        baidumap.setMapStatus(mapstatusupdate);
        //实例化周边模糊搜索 车位
        poiSearch = PoiSearch.newInstance();//实例化POI搜索模块
        //跳转进来 请求数据
        RequestDitu();
        // popPortrait1 is the chooser that the navigation button opens and that kehuduan
        // dismisses, so it is built before the panels that refer to it.
        PopwinDaoHang(); //导航选择窗口
        //弹出框
        Popwinxianshi();
        //隐藏预定车位
        init();
        //隐藏周边停车场
        initzhoubiao();
        //显示周边停车场
        jiansuo();
        //这个一开始加载进来就显示停车场位置的所以一开始要显示
        view_dibu.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        //返回键监听
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        //覆盖物监听 显示窗
        baidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers from addOverlay and addOverlay1 store their data under "info", and those
                // from addOverlay2 store it under "info1".
                Bundle bundle = marker.getExtraInfo();

                //接受从接口传递过来的数据显示对应的description
                final MarkerInfoUtil infoUtil = (MarkerInfoUtil) bundle.getSerializable("info");
                // The layout is rebuilt on every tap in mapMode at the marker's position, so the
                // bubble follows the map while panning, unlike the fixed pixel point set in init
                // and initzhoubiao.
                MapViewLayoutParams newParams = new MapViewLayoutParams.Builder()
                        .width(MapViewLayoutParams.WRAP_CONTENT)
                        .height(MapViewLayoutParams.WRAP_CONTENT)
                        .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                        .position(marker.getPosition())//使View跟随地图移动
                        .build();
                // For a search-hit marker getSerializable("info") returns null, so the first
                // getter call throws before any field changes and control moves to the catch
                // block, which handles the nearby-lot case.
                try {
                    //记录所点停车场的坐标，作为导航终点
                    carlat = infoUtil.getLatitude();

                    view_zhoubian.setVisibility(View.GONE);
                    view_dibu.setVisibility(View.VISIBLE);

                    carlng = infoUtil.getLongitude();
                    address=infoUtil.getName();
                    mMapView.updateViewLayout(view, newParams);
                    view.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(infoUtil.getImgId(), imageView);
                    title.setText(infoUtil.getName());
                    dizhi.setText(infoUtil.getDescription());
                    DecimalFormat df = new DecimalFormat("#.#");
                    try{
                        // The distance must parse as an int: "2300" shows as 距离2.3km, "1000" stays
                        // 距离1000m because only values above 1000 switch to km, and a non-integer
                        // such as "850.5" leaves the previous text in place.
                        int meters=Integer.parseInt(infoUtil.getJuli());
                        if(meters>1000){
                            juli.setText("距离" + df.format(Double.parseDouble(infoUtil.getJuli()) / 1000) + "km");
                        }else {
                            juli.setText("距离" +meters+ "m");
                        }
                    }catch (Exception e){}

                    popPortrait.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                    tv_cheweixinxi.setText("剩余停车位" + infoUtil.getCheweishu());
                    // A lot with no free spaces gets the empty icon, and the reserve tap below
                    // then only shows a toast.
                    if(infoUtil.getCheweishu()==0){
                        tv_yudingchewei.setBackgroundResource(R.drawable.wu_tingchewei);
                    }else {
                        tv_yudingchewei.setBackgroundResource(R.drawable.you_tingchewei);
                    }
                    //预定车位
                    tv_yudingchewei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(infoUtil.getCheweishu()==0){
                                Toast.makeText(BaiDuiDiTu1Activity.this,"暂无停车位",Toast.LENGTH_SHORT).show();
                            }else {
                                Intent intent = new Intent(BaiDuiDiTu1Activity.this,TingCheWeiYuDingActivity.class);
                                // The order id this activity received is passed on unchanged, and
                                // cid is sent as a string.
                                intent.putExtra("orderid",getIntent().getStringExtra("orderid"));
                                intent.putExtra("cid",infoUtil.getCid()+"");
                                startActivity(intent);
                                MyApplication.getInstance().addActivity(BaiDuiDiTu1Activity.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    //开启周边停车场覆盖物的显示，并隐藏附近覆盖物
                    mMapView.updateViewLayout(view_zhoubian,newParams);
                    // The server-lot bubble and the bottom panel are hidden so that only the
                    // nearby bubble shows.
                    view.setVisibility(View.GONE);
                    view_dibu.setVisibility(View.INVISIBLE);
                    //从地图上获取周边停车场
                    final MarkerInfoUtil infoUtil1 = (MarkerInfoUtil) bundle.getSerializable("info1");

                    view_zhoubian.setVisibility(View.VISIBLE);

                    tv_tingchechang_nanme.setText(infoUtil1.getName());
                    //点击预定车位触发
                    tv_yudingchewei_zhoubian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The destination is recorded only when reserve is tapped, and
                            // kehuduan then opens Baidu transit routing at once, without the
                            // chooser popup.
                            carlat = infoUtil1.getLatitude();
                            carlng = infoUtil1.getLongitude();
                            address=infoUtil1.getName();
                            kehuduan();
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

        //根据传入的经纬度移动地图视角
        LatLng cenpt = new LatLng(getIntent().getDoubleExtra("lat",0), getIntent().getDoubleExtra("lng",0));
        // Missing "lat" or "lng" extras default to 0, which centres on 0,0 at zoom 15; addOverlay
        // and addOverlay1 can move the view again once the markers arrive.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(15)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baidumap.setMapStatus(mMapStatusUpdate);
    }

    //处理附近停车列表
    private void addOverlay(List<MarkerInfoUtil> list) {

        // All other server lots share this icon, and each marker keeps its MarkerInfoUtil under
        // "info", the key the click listener reads first.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_da1);
        LatLng latLng = null;
        for (MarkerInfoUtil info : list) {
            latLng = new LatLng(info.getLatitude(), info.getLongitude());
            OverlayOptions options = new MarkerOptions().position(latLng)
                    .icon(bitmap).zIndex(9).draggable(true);
            Marker marker = (Marker) (baidumap.addOverlay(options));
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            marker.setExtraInfo(bundle);
        }if(list1.size()==0 && latLng != null){
        // The map centres on the last other lot only when the chosen lot was not found. With an
        // empty list latLng stays null and nothing moves. RequestDitu fills list1 before calling
        // this, so the check sees the final count.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baidumap.setMapStatus(msu);
        }

    }

    //处理当前停车场
    private void addOverlay1(List<MarkerInfoUtil> list) {
        // The chosen lot gets its own icon, but its bundle uses the same "info" key, so a tap
        // opens the same details bubble.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_shop);

        LatLng latLng = null;
        for (MarkerInfoUtil info : list) {
            latLng = new LatLng(info.getLatitude(), info.getLongitude());
            OverlayOptions options = new MarkerOptions().position(latLng)
                    .icon(bitmap).zIndex(9).draggable(true);
            Marker marker = (Marker) (baidumap.addOverlay(options));
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            marker.setExtraInfo(bundle);
        }
        // With no current lot, the bottom panel is hidden and the centring is left as it is.
        // Otherwise the map centres on the last marker added in this method.
        if(list1.size()==0){
                view_dibu.setVisibility(View.INVISIBLE);
                if (latLng != null) {
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                    baidumap.setMapStatus(msu);
                }
        }else {
            view_dibu.setVisibility(View.VISIBLE);
            // latLng is non-null here because this method is only called with list1, whose size
            // was just checked.
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            baidumap.setMapStatus(msu);
        }

    }

    //处理当前以外的周边停车场
    private void addOverlay2(List<MarkerInfoUtil> list) {
        // Search hits get a third icon and the "info1" key, which makes getSerializable("info")
        // return null on tap and sends the click to the nearby-lot branch.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.zhoubian);
        for (MarkerInfoUtil info1 : list) {
            LatLng latLng1 = new LatLng(info1.getLatitude(), info1.getLongitude());
            OverlayOptions options1 = new MarkerOptions().position(latLng1)
                    .icon(bitmap).zIndex(9).draggable(true);
            Marker marker1 = (Marker) (baidumap.addOverlay(options1));
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("info1", info1);
            marker1.setExtraInfo(bundle1);
        }
    }

    //请求网络数据
    public void RequestDitu() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Missing stored coordinates are sent as empty strings.
        requestParams.put("cid", getIntent().getStringExtra("cid"));
        requestParams.put("lat", read.getString("weidu", ""));
        requestParams.put("lng", read.getString("jingdu", ""));
        requestParams.put("type", getIntent().getStringExtra("type"));
        asyncHttpClient.post(Network.DAOHANG_IP,requestParams,new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                System.out.println("post request onStart...");
                super.onStart();
            }

            //获取数据后返回JSON数据
            @Override
            public void onSuccess(JSONObject response) {

                System.out.print(response.toString());
                try {
                    // Any other code leaves the map without server markers; a missing "data" or
                    // "list" key throws JSONException, which is only printed.
                    if (response.getInt("code") == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.getJSONObject(i));
                        }
                        for (int i = 0; i < arrayList.size(); i++) {
                            // The match compares strings, so the intent's cid must equal the JSON
                            // cid text exactly: a JSON value of 12 matches "12" but not "012".
                            if (getIntent().getStringExtra("cid").equals(arrayList.get(i).getString("cid"))) {
                                // Fields are assigned one by one, so a key missing part way leaves
                                // the earlier fields updated while the entry stays out of list1.
                                try{
                                    lat = arrayList.get(i).getDouble("latitude");
                                lng = arrayList.get(i).getDouble("longitude");
                                pname=arrayList.get(i).getString("pname");
                                logo=arrayList.get(i).getString("logo");
                                province=arrayList.get(i).getString("province");
                                city=arrayList.get(i).getString("city");
                                area=arrayList.get(i).getString("area");
                                address1=arrayList.get(i).getString("address");
                                distance=arrayList.get(i).getString("distance");
                                carnum=arrayList.get(i).getInt("carnum");
                                    list1.add(new MarkerInfoUtil(arrayList.get(i).getDouble("latitude"), arrayList.get(i).getDouble("longitude"), arrayList.get(i).getString("pname"),arrayList.get(i).getString("logo"),arrayList.get(i).getString("province")+arrayList.get(i).getString("city")+arrayList.get(i).getString("area")+arrayList.get(i).getString("address"),arrayList.get(i).getString("distance"),arrayList.get(i).getInt("carnum"),arrayList.get(i).getInt("cid")));
                                }catch (Exception e){}
                            } else {
                                try{
                                    // An entry lacking any key this constructor reads is skipped
                                    // without notice.
                                    list.add(new MarkerInfoUtil(arrayList.get(i).getDouble("carlat"), arrayList.get(i).getDouble("carlng"), arrayList.get(i).getString("pname"),arrayList.get(i).getString("logo"),arrayList.get(i).getString("province")+arrayList.get(i).getString("city")+arrayList.get(i).getString("area")+arrayList.get(i).getString("address"),arrayList.get(i).getString("distance"),arrayList.get(i).getInt("carnum"),arrayList.get(i).getInt("cid")));
                                    }catch (Exception e){}
                                }
                        }
                        // addOverlay runs first so that addOverlay1's centring on the chosen lot
                        // is the last map move.
                        addOverlay(list);//开启所有覆盖物
                        addOverlay1(list1);//开启当前覆盖物
                        try{
                            // The panel is filled inside one try, so a null or non-numeric
                            // distance stops it at the juli step, after the image, title and space
                            // count are set and before the address and the navigation listener.
                            popPortrait.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                            ImageLoader.getInstance().displayImage(logo, imageView);
                            title.setText(pname);
                            tv_cheweixinxi.setText("车位剩余："+carnum);
                            DecimalFormat df = new DecimalFormat("#.#");
                            // Unlike the marker bubble, this always shows km, so "1500" becomes
                            // 1.5km.
                            juli.setText(df.format(Double.parseDouble(distance) / 1000) + "km");
                            dizhi.setText(province + city + area+address1);
                            // Replaces the listener set in Popwinxianshi, so the chosen lot
                            // becomes the navigation target before the chooser opens.
                            but_daohang.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    carlng = lng;
                                    carlat = lat;
                                    popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                                }
                            });
                        }catch (Exception e){}

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }
            @Override
            public void onFailure(java.lang.Throwable throwable) {
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }

    //显示窗口
    public void Popwinxianshi() {
        // Builds the bottom details popup; the view is inflated without a parent, so the popup's
        // own MATCH_PARENT width applies.
        view_dibu = LayoutInflater.from(this).inflate(
                R.layout.pop, null);
        popPortrait = new PopupWindow(view_dibu,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait.setBackgroundDrawable(new ColorDrawable(0));
        popPortrait.setAnimationStyle(R.anim.slide_left_in);
        imageView = (ImageView) view_dibu.findViewById(R.id.image);
        title = (TextView) view_dibu.findViewById(R.id.title);
        tv_cheweixinxi = (TextView) view_dibu.findViewById(R.id.tv_cheweixinxi);
        juli = (TextView) view_dibu.findViewById(R.id.juli);
        dizhi = (TextView) view_dibu.findViewById(R.id.dizhi);
        but_daohang = (Button) view_dibu.findViewById(R.id.but_daohang);
        // This first listener opens the chooser without touching carlat and carlng; RequestDitu
        // replaces it once the chosen lot is known.
        but_daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait1.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    //导航窗口
    public void PopwinDaoHang() {
        // Reuses a two-option popup layout relabelled as the Baidu Map and Amap choices; this
        // local view hides the bubble field of the same name.
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_portrait_query, null);
        popPortrait1 = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popPortrait1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popPortrait1.setFocusable(true);

        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
        pop_portrait_album.setText("百度地图");
        pop_portrait_takephoto.setText("高德地图");
        popPortrait1.setOutsideTouchable(true);
        popPortrait1.update();
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait1.dismiss();
            }
        });
        // Baidu routing goes through kehuduan with whatever carlat, carlng and address hold at
        // that moment.
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kehuduan();
                popPortrait1.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amap is started by a URI intent only when its package is installed, otherwise a
                // toast is shown, and the chooser closes in both cases.
                if (isInstallByread("com.autonavi.minimap")) {
                    Intent intent = new Intent();
                    //起点为当前位置，终点为所选停车场
                    intent.setData(Uri.parse("androidamap://route?sourceApplication="
                            + "softname&slat=" + read.getString("weidu", "") +
                            "&slon=" + read.getString("jingdu", "") + "&sname=我的位置" +
                            "&dlat=" + carlat + "&dlon=" + carlng + "&dname=" + Uri.encode(address) + "&dev=0&m=0&t=1&showType=1"));
                    // The start point comes straight from the stored strings, so missing
                    // preferences send empty slat and slon values, and the destination name is
                    // URI-encoded before it goes into the query.
                    startActivity(intent);
                } else {
                    Toast.makeText(BaiDuiDiTu1Activity.this, "您还没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
                }
                popPortrait1.dismiss();
            }
        });
    }

    //调起百度地图客户端的公交路线规划
    public void kehuduan() {
        // Without a stored numeric position there is no start point, and nothing is opened.
        LatLng spt;
        try {
            spt = new LatLng(Double.parseDouble(read.getString("weidu","")), Double.parseDouble(read.getString("jingdu","")));
        } catch (NumberFormatException e) {
            popPortrait1.dismiss();
            return;
        }
        // The end point is whatever carlat and carlng hold; before any tap or navigation press
        // they keep their default 0, which gives a destination at 0,0.
        LatLng ept = new LatLng(carlat, carlng);
        // Asks Baidu Map's transit route page for its recommended bus strategy.
        RouteParaOption para = new RouteParaOption()
                .startPoint(spt)
                .endPoint(ept)
                .startName("我的位置").endName(address)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                // Exceptions from opening the Baidu Map client show a message, and the chooser is
                // dismissed either way.
                try {
                    BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
                } catch (Exception e){
                    Toast.makeText(BaiDuiDiTu1Activity.this, "您还没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
                }
        popPortrait1.dismiss();
    }
    //判断客户端是否安装
    private boolean isInstallByread(String packageName) {
        // The app counts as installed when the package manager knows its package.
        try {
            // Flag 0 asks for no extra package details, because only the package's existence
            // matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //初始化预定车位弹窗
    private void init() {

        // Inflated once, added to the map view at the fixed pixel point 550,1000 in absoluteMode,
        // and hidden until a server lot is tapped.
        view = View.inflate(this,R.layout.pop_yuding,null);
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .point(new Point(550, 1000))
                .build();

        mMapView.addView(view, layoutParams);
        tv_yudingchewei = (ImageView) view.findViewById(R.id.tv_yudingchewei);
        view.setVisibility(View.GONE);
    }
    //初始化周边停车场弹窗
    public void initzhoubiao(){
        view_zhoubian = View.inflate(this,R.layout.pop_yuding,null);
        MapViewLayoutParams  layoutParams  = new MapViewLayoutParams.Builder()
                .width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .point(new Point(550, 1000))
                .build();

        mMapView.addView(view_zhoubian,layoutParams);

        LinearLayout ll_hzoubian = (LinearLayout) view_zhoubian.findViewById(R.id.ll_hzoubian);
        // This local hides the field of the same name, so hiding the icon here leaves the
        // reservation icon in view as it is.
        ImageView tv_yudingchewei = (ImageView) view_zhoubian.findViewById(R.id.tv_yudingchewei);
        tv_tingchechang_nanme = (TextView) view_zhoubian.findViewById(R.id.tv_tingchechang_nanme);
        tv_yudingchewei_zhoubian = (TextView) view_zhoubian.findViewById(R.id.tv_yudingchewei_zhoubian);
        tv_yudingchewei.setVisibility(View.GONE);
        // This row holds the name and the reserve text that the click listener's catch branch
        // fills and listens to.
        ll_hzoubian.setVisibility(View.VISIBLE);

        view_zhoubian.setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object created in initView together with the map view.
        poiSearch.destroy();
        mMapView.onDestroy();
    }
    public void jiansuo(){
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        // This has the same precondition as kehuduan. It runs from initView, so missing
        // coordinates skip the search.
        LatLng center;
        try {
            center = new LatLng(Double.parseDouble(read.getString("weidu","")), Double.parseDouble(read.getString("jingdu","")));
        } catch (NumberFormatException e) {
            return;
        }
        nearbySearchOption.location(center);
        // Searches within 5000 metres of the stored position for the parking-lot keyword and asks
        // for one page of at most 10 results.
        nearbySearchOption.keyword("停车场");
        nearbySearchOption.radius(5000);
        nearbySearchOption.pageCapacity(10);
        // The result listener is attached right after the request is sent, and results come back
        // through onGetPoiResult.
        poiSearch.searchNearby(nearbySearchOption);//发起周边搜索成功以后 在回调中获取当前周边搜到的停车场
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                List<PoiInfo> allPoi = poiResult.getAllPoi();
                System.out.println("检索地址"+allPoi);
                // A null list stops here, and no search markers are added.
                if (allPoi == null) {
                    return;
                }
                for(int i = 0; i<allPoi.size();i++){
                    new Bundle();
                    // Hits carry only a position and a name, so a tap on their markers fills just
                    // the name line of the nearby bubble.
                    list2.add(new MarkerInfoUtil(allPoi.get(i).location.latitude, allPoi.get(i).location.longitude,allPoi.get(i).name));
                }
                // addOverlay2 draws every entry in list2, which this callback only appends to.
                addOverlay2(list2);
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // Detail results are only printed.
                LatLng location = poiDetailResult.getLocation();
                System.out.println("location----"+location);
            }
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }
}
