/*
 * Shows a menu as two linked lists: categories on the left and a sectioned item list with pinned
 * headers on the right. One POST request fills both lists, along with a header (title, logo,
 * rating, review count), rotating coupon texts, and the cart count and total. Tapping a category
 * scrolls the right list to that section, and scrolling the right list moves the left highlight;
 * the isScroll flag keeps the two directions from fighting. Broadcasts from other screens trigger
 * reloads, cart-summary updates, closing, and a popup for choosing spec, method and flavour. The
 * popup's confirm button hands those choices to a listener set from outside. Popups and receivers
 * are created in initView and released in onDestroy.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.GouWuCheActivity1;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.LeftListAdapter;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.MainSectionedAdapter;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.View.PinnedHeaderListView;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.dalnovio.yimaxingtianxia.utils.zhuangtailan.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiDan1Activity extends BaseActivity {

    /**
     * Status-bar tint passed to StatusBarUtil.setColor in initView.
     */
    int color= Color.parseColor("#524A45");
    /**
     * Holds one TextView per coupon; luobowenzi rebuilds its children after each successful list
     * reply.
     */
    private ViewFlipper vf;

    /**
     * Set to false by a left-list tap and back to true in onScroll once the tapped section reaches
     * the top of the right list. While it is false, onScroll leaves the left highlight alone, so a
     * smooth scroll passing through other sections does not make the highlight jump.
     */
    private boolean isScroll = true; // 用于判断右侧列表是点击滑动还是拖动滑动

    private LeftListAdapter adapter; // 左侧listView的适配器
    private ArrayList<String> leftStr = new ArrayList<>(); // 左侧列表的元素集合

    /**
     * Holds one highlight flag per category and is shared with LeftListAdapter, which reads it
     * when drawing rows. Every loop that updates it leaves exactly one entry true. Its length is
     * fixed, so leftStr must never hold more categories than it has slots, because those loops
     * index it by category position.
     */
    private boolean[] flagArray = new boolean[]
            {true, false, false, false, false,
             false, false,false,false,false,
             false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false,false,
                    false,false,false,false}; // 左侧列表的点击标志位集合

    ListView leftListview;//左侧菜单
    PinnedHeaderListView pinnedListView; //右侧ListView
    MainSectionedAdapter sectionedAdapter; // 右侧listView的适配器
    /**
     * Category most recently tapped. onScroll compares the right list's first visible section
     * against it to decide when the tapped scroll has arrived.
     */
    private int leftPosition; // 左侧列表的位置position
    private LinearLayout ll_back;
    private TextView name;
    private TextView gouwuche;
    private RatingBar ratingBar;
    private TextView pinglun_num;
    private FrameLayout name_tu;
    private ImageView image;
    private ImageView sousuo;
    private ImageView shauxin;
    private TextView zongshu_num;
    /**
     * Sent as "cid" in the list request and forwarded to the cart and search screens.
     */
    String crid;
    private LinearLayout xuanhao;
    private TextView zongjiage;
    /**
     * Only forwarded to the cart screen.
     */
    String istan;
    private RelativeLayout re_tu;
    /**
     * Handed to every MainSectionedAdapter instance and forwarded to the cart and search screens.
     */
    String orderid;
    private Intent intent;

    /**
     * read1 ("zid" prefs) supplies the zid sent to the search screen; read ("lonin" prefs)
     * supplies the userid and token for both requests.
     */
    SharedPreferences read1,read;
    private ProgressAlertDialog mProgress;
    /**
     * Coupon objects from commercial.couponarr; luobowenzi shows each one's "info" text.
     */
    private ArrayList<JSONObject> arraylist=new ArrayList<>();
    /**
     * Flat list of every item across all categories, in category order. RequestList clears and
     * refills this same object, together with leftStr, and both were passed to the adapters when
     * they were built.
     */
    ArrayList<JSONObject> listrlgth=new ArrayList<>();
    //规格
    ArrayList<JSONObject> arrayList_guige = new ArrayList<>();
    //口味
    ArrayList<JSONObject> arrayList_kouwei = new ArrayList<>();
    //做法
    ArrayList<JSONObject> arrayList_zuofa = new ArrayList<>();
    @Override
    public int getLayoutResID() {
        return R.layout.activity_caidan1;
    }

    @Override
    public void initView() {

        StatusBarUtil.setColor(this,color,5);
        read1 = getSharedPreferences("zid", MODE_PRIVATE);
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        intent = getIntent();
        istan = intent.getStringExtra("istan");
        crid = intent.getStringExtra("crid");
        orderid = intent.getStringExtra("orderid");
        mProgress=new ProgressAlertDialog(this);
        // Shows the progress dialog from onBefore, so mProgress must be created first, as it is on
        // the line above.
        RequestList();
        TanChuang();
        ShiFouTanChuang();


        shauxin = (ImageView) findViewById(R.id.shauxin);
        xuanhao = (LinearLayout) findViewById(R.id.xuanhao);
        gouwuche = (TextView) findViewById(R.id.gouwuche);
        name_tu = (FrameLayout) findViewById(R.id.name_tu);
        re_tu = (RelativeLayout) findViewById(R.id.re_tu);
        zongshu_num = (TextView) findViewById(R.id.zongshu_num);
        zongjiage = (TextView) findViewById(R.id.zongjiage);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        name = (TextView) findViewById(R.id.name);
        image = (ImageView) findViewById(R.id.image);
        sousuo = (ImageView) findViewById(R.id.sousuo);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        pinglun_num = (TextView) findViewById(R.id.pinglun_num);
        vf = (ViewFlipper) findViewById(R.id.vf);


        leftListview = (ListView) findViewById(R.id.left_listview);
        pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
          //给listview初始化 右侧的listview

          sectionedAdapter = new MainSectionedAdapter(this, leftStr,listrlgth,getIntent().getIntExtra("act",0),orderid);

        pinnedListView.setAdapter(sectionedAdapter);
          // 左侧ListView
        adapter = new LeftListAdapter(this, leftStr, flagArray);
        leftListview.setAdapter(adapter);

        //左侧ListView的点击事件
        leftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                leftPosition = position;
                // Turns off onScroll's highlight tracking until the right list settles on the
                // tapped section.
                isScroll = false;
                for (int i = 0; i < leftStr.size(); i++) {
                    if (i == position) {
                        flagArray[i] = true;
                    } else {
                        flagArray[i] = false;
                    }
                }
                adapter.notifyDataSetChanged();
                int rightSection = 0;
                for (int i = 0; i < position; i++) {
                    // Each earlier section takes its items plus its header row. With section sizes
                    // 3 and 4, tapping the third category scrolls to 0 → 4 → 9.
                    rightSection += sectionedAdapter.getCountForSection(i) + 1;
                }
                // The scroll is animated, so isScroll is restored later by onScroll and not here.
                pinnedListView.smoothScrollToPosition(rightSection);
            }
        });

        //右侧Listview 滑动监听  用于点击左侧Listview
        pinnedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                               // x holds the section found on the current scroll
                                               // event, and y the section last drawn. Both start at
                                               // 0, which matches flagArray's initial true at index
                                               // 0.
                                               int y = 0;
                                               int x = 0;
                                               int z = 0;

                                               @Override
                                               public void onScrollStateChanged(AbsListView absListView, int i) {
                                                   switch (i) {
                                                       // A short final section may never become the first
                                                       // visible row. Reaching the last row therefore
                                                       // forces the last category's highlight and turns
                                                       // tracking back on.
                                                       case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                                           if (pinnedListView.getLastVisiblePosition() == (pinnedListView.getCount() - 1)) {
                                                               for (int i1 = 0; i1 < leftStr.size(); i1++) {
                                                                   if (i1 == leftStr.size() - 1) {
                                                                       flagArray[i1] = true;
                                                                   } else {
                                                                       flagArray[i1] = false;
                                                                   }
                                                               }
                                                               isScroll = true;
                                                               adapter.notifyDataSetChanged();
                                                           }
                                                           // When the right list is back at its top, the left
                                                           // list is scrolled back to its first row.
                                                           if (pinnedListView.getFirstVisiblePosition() == 0) {
                                                               leftListview.setSelection(0);
                                                           }
                                                           break;
                                                       case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                                           break;
                                                       case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                                           break;
                                                   }
                                               }

                                               @Override
                                               public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                   // Maps the first visible right-list row to its
                                                   // section and highlights only that category. The
                                                   // adapter is notified only when the section differs
                                                   // from the last one drawn. For example, scrolling
                                                   // from section 1 into section 2 sets x to 2, which
                                                   // differs from y = 1, so y becomes 2 and the list
                                                   // redraws once.
                                                   if (isScroll) {
                                                       for (int i = 0; i < leftStr.size(); i++) {
                                                           if (i == sectionedAdapter.getSectionForPosition(pinnedListView.getFirstVisiblePosition())) {
                                                               flagArray[i] = true;
                                                               x = i;
                                                           } else {
                                                               flagArray[i] = false;
                                                           }
                                                       }
                                                       if (x != y) {
                                                           y = x;
                                                           adapter.notifyDataSetChanged();
                                                       }
                                                   } else {
                                                       // Once the tapped section is the first visible one,
                                                       // the tapped scroll has arrived and normal tracking
                                                       // resumes.
                                                       if (leftPosition == sectionedAdapter.getSectionForPosition(pinnedListView.getFirstVisiblePosition())) {
                                                           Log.e("tager", "onScrollStateChanged");
                                                           isScroll = true;
                                                       }
                                                   }

                                    }

        });

        // Each receiver below listens for one action and also checks an extra before acting, so a
        // bare broadcast of the action is ignored. The exception is receiver 1, whose int extra
        // defaults to 0.
        IntentFilter filter=new IntentFilter();
        filter.addAction("wanghaito");
        dynamicReceiver=new DynamicReceiver();
        registerAppReceiver(dynamicReceiver,filter);

        IntentFilter filter1=new IntentFilter();
        filter1.addAction("qingchu");
        dynamicReceiver1=new DynamicReceiver1();
        registerAppReceiver(dynamicReceiver1,filter1);

        IntentFilter filter2=new IntentFilter();
        filter2.addAction("xiadanshuaxin");
        dynamicReceiver2=new DynamicReceiver2();
        registerAppReceiver(dynamicReceiver2,filter2);

        IntentFilter filter3=new IntentFilter();
        filter3.addAction("fukuanshuaxin");
        dynamicReceiver3=new DynamicReceiver3();
        registerAppReceiver(dynamicReceiver3,filter3);

        IntentFilter filter4=new IntentFilter();
        filter4.addAction("jiajianshuaxin");
        dynamicReceiver4=new DynamicReceiver4();
        registerAppReceiver(dynamicReceiver4,filter4);
        IntentFilter filter5=new IntentFilter();
        filter5.addAction("弹出规格");
        dynamicReceiver5=new DynamicReceiver5();
        registerAppReceiver(dynamicReceiver5,filter5);
        IntentFilter filter6=new IntentFilter();
        filter6.addAction("sousuoshuaxin");
        dynamicReceiver6=new DynamicReceiver6();
        registerAppReceiver(dynamicReceiver6,filter6);
        // The search icon starts hidden; its click listener from initListener is still attached.
        sousuo.setVisibility(View.GONE);
    }

    /**
     * Context.RECEIVER_NOT_EXPORTED exists from API 33. With it, these receivers do not take
     * broadcasts sent by other apps. Earlier releases use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    private DynamicReceiver dynamicReceiver;
    private DynamicReceiver1 dynamicReceiver1;
    private DynamicReceiver2 dynamicReceiver2;
    private DynamicReceiver3 dynamicReceiver3;
    DynamicReceiver4 dynamicReceiver4;
    DynamicReceiver5 dynamicReceiver5;
    private DynamicReceiver6 dynamicReceiver6;

    /**
     * Reloads the whole menu when "sele" is "souso".
     */
    class DynamicReceiver6 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ssouo=intent.getStringExtra("sele");
            if("souso".equals(ssouo)){
                RequestList();

            }
        }
    }
    /**
     * Opens the options popup when "tanchu" is "tan". The options request is asynchronous, so the
     * popup first shows the previous item's lists. They are replaced and the selection reset to
     * the first entries when the reply arrives.
     */
    class DynamicReceiver5 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String tanchu=intent.getStringExtra("tanchu");

            if("tan".equals(tanchu)){

                String fid=intent.getStringExtra("fid");
                RequestIsTan(fid);
                String tan_nmae=intent.getStringExtra("name");
                // num_tan, idd and json are kept so the popup's confirm button can pass them on
                // unchanged.
                num_tan = intent.getIntExtra("num", 0);
                idd=intent.getStringExtra("idd");
                json = intent.getStringExtra("json");
                // Dims the window to half alpha; both ways of closing the popup restore it to 1.0.
                backgroundAlpaha(CaiDan1Activity.this,0.5f);
                popPortrait1.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                name_istan.setText(tan_nmae);
            }
        }
    }
    /**
     * Starts a reload and at once swaps in a fresh adapter over the same lists. The reply's
     * notifyDataSetChanged reaches this new adapter, because it goes through the sectionedAdapter
     * field.
     */
    class DynamicReceiver4 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String sele=intent.getStringExtra("sele");

            if("加减刷新".equals(sele)){
                RequestList();
                sectionedAdapter = new MainSectionedAdapter(CaiDan1Activity.this, leftStr,listrlgth,getIntent().getIntExtra("act",0),orderid);
                pinnedListView.setAdapter(sectionedAdapter);
                sectionedAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Closes this screen when "sele" is "fukuan".
     */
    class DynamicReceiver3 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String fukuan=intent.getStringExtra("sele");
               if("fukuan".equals(fukuan)){
                   finish();
            }
        }
    }

    /**
     * Clears the cart badge and total and rebuilds the right-list adapter, without fetching again.
     */
    class DynamicReceiver2 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String xiadan=intent.getStringExtra("sele");
            if("xiadan".equals(xiadan)){
                zongshu_num.setVisibility(View.GONE);
                zongjiage.setText("￥ " +0);
                sectionedAdapter = new MainSectionedAdapter(CaiDan1Activity.this, leftStr,listrlgth,getIntent().getIntExtra("act",0),orderid);
                pinnedListView.setAdapter(sectionedAdapter);
                sectionedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Because the extra defaults to 0, a broadcast without "sele" also resets the badge and total,
     * rebuilds the adapter and reloads.
     */
    class DynamicReceiver1 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int sele=intent.getIntExtra("sele",0);
            if(sele==0){
                zongshu_num.setVisibility(View.GONE);
                zongjiage.setText("￥ " +0);
                sectionedAdapter = new MainSectionedAdapter(CaiDan1Activity.this, leftStr, listrlgth,getIntent().getIntExtra("act",0),orderid);
                pinnedListView.setAdapter(sectionedAdapter);
                sectionedAdapter.notifyDataSetChanged();
                RequestList();
            }
        }
    }

    /**
     * Updates the cart summary from the "sele" count and the "jaige" total; a missing total reads
     * as 1. A count of 0 or less hides the badge, removes xuanhao's click listener and shows a
     * toast. For example, sele 3 with jaige 25.5 shows the badge "3" and the text "￥25.5".
     */
    class DynamicReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int sele=intent.getIntExtra("sele",0);
            if(sele<=0){
                zongshu_num.setVisibility(View.GONE);
                // The total is a double, so 0 appears as "￥0.0".
                zongjiage.setText("￥" +intent.getDoubleExtra("jaige",1));
                xuanhao.setOnClickListener(null);
                Toast.makeText(CaiDan1Activity.this, "请先添加购物车", Toast.LENGTH_LONG).show();
            }else{
                zongshu_num.setVisibility(View.VISIBLE);
                zongshu_num.setText(""+intent.getIntExtra("sele",0));
                zongjiage.setText("￥" +intent.getDoubleExtra("jaige",1));

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mcontactsBottompopup.dismiss();
        popPortrait1.dismiss();
        unregisterReceiver(dynamicReceiver);
        unregisterReceiver(dynamicReceiver1);
        unregisterReceiver(dynamicReceiver2);
        unregisterReceiver(dynamicReceiver3);
        unregisterReceiver(dynamicReceiver4);
        unregisterReceiver(dynamicReceiver5);
        unregisterReceiver(dynamicReceiver6);



    }

    //优惠
    public void luobowenzi() {
        vf.removeAllViews();
        for (int i = 0;i<=arraylist.size()-1; i++) {
            TextView tv = new TextView(this);
            try {
                tv.setText(arraylist.get(i).getString("info"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(getResources().getColor(R.color.write));
            vf.addView(tv);
        }
        vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        vf.startFlipping();
    }

    @Override
    public void initListener() {
        name_tu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CaiDan1Activity.this, GouWuCheActivity1.class);
                intent.putExtra("crid", crid);
                // The cart screen takes zid from this screen's intent, while the search screen
                // below reads it from the "zid" prefs.
                intent.putExtra("zid",getIntent().getStringExtra("zid"));
                intent.putExtra("istan", istan);
                intent.putExtra("act",getIntent().getIntExtra("act",0));
                intent.putExtra("guanbi", 2);
                intent.putExtra("orderid", orderid);
                intent.putExtra("attr", jaige1 + "、" + attr+ "、" + attr1);
                startActivity(intent);
                MyApplication.getInstance().addActivity(CaiDan1Activity.this);
            }
        });
        re_tu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CaiDan1Activity.this, GouWuCheActivity1.class);
                intent.putExtra("crid", crid);
                intent.putExtra("zid",getIntent().getStringExtra("zid"));
                intent.putExtra("istan", istan);
                intent.putExtra("act",getIntent().getIntExtra("act",0));
                intent.putExtra("guanbi", 2);
                intent.putExtra("orderid", orderid);
                intent.putExtra("attr", jaige1 + "、" + attr+ "、" + attr1);
                startActivity(intent);
                MyApplication.getInstance().addActivity(CaiDan1Activity.this);
            }
        });
        gouwuche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CaiDan1Activity.this, GouWuCheActivity1.class);
                intent.putExtra("crid", crid);
                intent.putExtra("zid",getIntent().getStringExtra("zid"));
                intent.putExtra("istan", istan);
                intent.putExtra("act",getIntent().getIntExtra("act",0));
                intent.putExtra("guanbi", 2);
                intent.putExtra("orderid", orderid);
                intent.putExtra("attr", jaige1 + "、" + attr+ "、" + attr1);
                startActivity(intent);
                MyApplication.getInstance().addActivity(CaiDan1Activity.this);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition override comes after finish so it applies to this screen's exit.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CaiDan1Activity.this, SeachActivtycaidan.class);
                intent.putExtra("crid",crid);
                intent.putExtra("orderid",orderid);
                intent.putExtra("zid",read1.getString("zid",""));
                startActivity(intent);
            }
        });
        // Runs the same full reload as the startup request.
        shauxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    RequestList();
            }
        });
    }

    @Override
    public void initData() {

    }
    /**
     * -1 means no entry in the grid is highlighted. ShiFouTanChuang and every options reply reset
     * all three indexes to 0.
     */
    private int selectIndex = -1;
    private int selectIndex2 = -1;
    private int selectIndex3 = -1;

    PopupWindow mcontactsBottompopup;
    View contactBottomPopulayout;
    /**
     * Cart item count from the last list reply; above 0 shows the badge.
     */
    int num;
    /**
     * Holds the "commercial" object from the last reply. The loop in onSuccess declares its own
     * local with the same name.
     */
    JSONObject jsonObject1;
    /**
     * Posts userid, token, cid and act (default 0) and tags the request with this activity. On a
     * reply with code 200, the category names and the flattened item list are rebuilt in place.
     * The header, coupons, cart badge and total are then read from commercial_info even when the
     * code is not 200. If any of those keys is missing, the JSONException branch dismisses the
     * progress dialog.
     */
    public void RequestList(){
        HttpParams params = new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        params.put("cid",crid);
        params.put("act",getIntent().getIntExtra("act",0));
        Log.i("asd",params.toString());
        OkGo.post(Network.DAODIANDIANCAN_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                mProgress.show("加载中...");
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject =new JSONObject(s);
                    Log.i("asd",jsonObject.toString());
                    if(jsonObject.getInt("code")==200){
                        listrlgth.clear();
                        leftStr.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // For example, data [{type:"A", list:[a1,a2]}, {type:"B", list:[b1]}] gives
                    // leftStr [A, B] and listrlgth [a1, a2, b1]. The section adapter then sees two
                    // sections, of sizes 2 and 1.
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=null;
                        // The category name is added before its items are parsed. A category
                        // without a usable "list" therefore still appears, with no items, and the
                        // inner catch discards that error.
                        leftStr.add(jsonArray.getJSONObject(i).getString("type"));
                        try {
                            jsonObject1=jsonArray.getJSONObject(i);
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("list");
                            for (int j=0;j<jsonArray1.length();j++){
                                listrlgth.add(jsonArray1.getJSONObject(j));
                            }
                        } catch (Exception e) {
                        }
                    }
                    }
                    JSONObject jsonObjec3t = jsonObject.getJSONObject("commercial_info");
                     jsonObject1 = jsonObjec3t.getJSONObject("commercial");
                    JSONArray couponarr = jsonObject1.getJSONArray("couponarr");
                    arraylist.clear();
                    for (int j=0;j<couponarr.length();j++){
                        arraylist.add(couponarr.getJSONObject(j));
                    }
                    name.setText(jsonObject1.getString("pname")+"("+
                            jsonObject1.getString("comadd")+")");
                    ImageLoader.getInstance().displayImage(jsonObject1.getString("logo"),image);
                    ratingBar.setRating((float) jsonObject1.getDouble("score"));
                    pinglun_num.setText("("+jsonObject1.getString("commentnum")+"条好评)");

                     num = jsonObject1.getInt("num");
                    if(num>0){
                        zongshu_num.setVisibility(View.VISIBLE);
                        zongshu_num.setText(num+"");
                         }else{
                            zongshu_num.setVisibility(View.GONE);

                    }
                    // A JSON null price reads back through getString as the text "null", which is
                    // shown as "￥0".
                    if(jsonObject1.getString("price").equals("null")){
                        zongjiage.setText("￥0");
                    }else {
                        zongjiage.setText("￥" +jsonObject1.getString("price"));
                    }
                    luobowenzi();
                    sectionedAdapter.notifyDataSetChanged();
                    mProgress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    sectionedAdapter.notifyDataSetChanged();
                    mProgress.dismiss();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log. i("response", e.toString());
                super.onError(call, response, e);
                mProgress.dismiss();
            }
        });
    }
    /**
     * Builds a full-width, wrap-height, focusable popup from popuwindow_tishi. Its zhidaole button
     * restores full window alpha and dismisses it.
     */
    public void TanChuang() {
    // 在popupwindow中的第一句话获取布局文件
            contactBottomPopulayout = View.inflate(this,R.layout.popuwindow_tishi, null);
            mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
            mcontactsBottompopup.setContentView(contactBottomPopulayout);
            mcontactsBottompopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            mcontactsBottompopup .setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            mcontactsBottompopup.setFocusable(true);
            TextView zhidaole = (TextView) contactBottomPopulayout.findViewById(R.id.zhidaole);
            zhidaole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backgroundAlpaha(CaiDan1Activity.this, 1.0f);
                    mcontactsBottompopup.dismiss();
                }
            });
    }

    /**
     * Sets the window alpha and adds FLAG_DIM_BEHIND. Callers pass 0.5f when the options popup
     * opens and 1.0f when a popup closes.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            context.getWindow().setAttributes(lp);

    }
    /**
     * Assigned through setOnCityClickListener. While it is null, the popup's confirm button does
     * nothing and does not close the popup.
     */
    private OnJiaClickListener onCityClickListener;

    private MyAdpater adapter1;
    private PopupWindow popPortrait1;
    private MyAdpater2 adapter2;
    private MyAdpater3 adapter3;
    /**
     * Spec entries hold "name,price" in "attr". jaige takes the part after the comma and jaige1
     * the part before it; for "L,28", jaige is "28" and jaige1 is "L". attr holds the chosen
     * method text and attr1 the chosen flavour text.
     */
    String jaige;
    String jaige1;
    String attr;
    String attr1;


    private TextView name_istan;
    TextView tv_jaige;
    String idd;
    String json;
    int num_tan;
    /**
     * Item price from the options reply; used as the price when the item has no specs.
     */
    String priceprice;
    /**
     * Builds the options popup once. It has three grids: spec over arrayList_guige, method over
     * arrayList_zuofa and flavour over arrayList_kouwei. Each grid has its own selection index. A
     * tap updates that index and the matching chosen value, and confirm passes all chosen values
     * to onCityClickListener. The popup has a transparent background and is shown by receiver 5.
     */
    public void ShiFouTanChuang() {
        View view = LayoutInflater.from(this).inflate(R.layout.caidan_tanchukuang, null);
        popPortrait1 = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
        popPortrait1.setAnimationStyle(R.anim.slide_left_in);
        GridView gridView1 = (GridView) view.findViewById(R.id.gridview1);
        GridView gridview2 = (GridView) view.findViewById(R.id.gridview2);
        GridView gridview3 = (GridView) view.findViewById(R.id.gridview3);
        ImageView iv_cha = (ImageView) view.findViewById(R.id.iv_cha);
        name_istan = (TextView) view.findViewById(R.id.name);
        TextView tv_biaoti1=(TextView)view.findViewById(R.id.tv_biaoti1);
        TextView tv_biaoti2=(TextView)view.findViewById(R.id.tv_biaoti2);
        TextView tv_biaoti3=(TextView)view.findViewById(R.id.tv_biaoti3);
        tv_jaige = (TextView) view.findViewById(R.id.tv_jaige);
        Button but_ok = (Button) view.findViewById(R.id.but_ok);

        iv_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popPortrait1.dismiss();
                backgroundAlpaha(CaiDan1Activity.this, 1.0f);
            }
        });
        adapter1 = new MyAdpater();
        gridView1.setAdapter(adapter1);
        // Each grid keeps its own index; starting at 0 highlights the first item of every grid.
        setSelectIndex(0);
        adapter2 = new MyAdpater2();
        gridview2.setAdapter(adapter2);
        selectIndex2 = 0;
        adapter3 = new MyAdpater3();
        gridview3.setAdapter(adapter3);
        selectIndex3 = 0;
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The redraw this requests happens after the handler returns, so getView still
                // sees the index set on the next line.
                adapter1.notifyDataSetChanged();
                setSelectIndex(i);
                try {
                    // The spec text must contain a comma, because index 1 of the split is read as
                    // the price.
                    jaige = arrayList_guige.get(i).getString("attr").split(",")[1];
                    jaige1 = arrayList_guige.get(i).getString("attr").split(",")[0];
                    tv_jaige.setText("￥" + jaige);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter2.notifyDataSetChanged();
                selectIndex2 = i;
                try {
                    // The method grid reads arrayList_zuofa, and its full "attr" text becomes
                    // attr.
                    attr = arrayList_zuofa.get(i).getString("attr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter3.notifyDataSetChanged();
                selectIndex3 = i;
                try {
                    // The flavour grid reads arrayList_kouwei, and its full "attr" text becomes
                    // attr1.
                    attr1 = arrayList_kouwei.get(i).getString("attr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCityClickListener != null) {
                    // Passes price, spec name, method and flavour, then the idd, num and json
                    // values kept by receiver 5. It closes the popup and restores the window alpha
                    // only when a listener is set.
                    onCityClickListener.onJiaClick(jaige, jaige1, attr, attr1, idd, num_tan, json);
                    popPortrait1.dismiss();
                    backgroundAlpaha(CaiDan1Activity.this, 1.0f);
                }
            }
        });
    }

    /**
     * 请求菜品的规格、口味和做法
     */
    public void RequestIsTan(String id) {

        // No progress dialog is shown for this request. After a code-200 reply the three option
        // lists and priceprice are replaced. The defaults below are then derived from whatever the
        // lists hold, which is the previous contents if the code was not 200.
        HttpParams params = new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        params.put("fid",id);
        OkGo.post(Network.TABCHUGUIGE_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asdasasd", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 200) {
                        arrayList_guige.clear();
                        arrayList_kouwei.clear();
                        arrayList_zuofa.clear();

                        JSONObject objectdata = jsonObject.getJSONObject("data");
                        JSONObject objectguige = objectdata.getJSONObject("guige");
                        JSONObject objectkouwei = objectdata.getJSONObject("kouwei");
                        JSONObject objectzuofa = objectdata.getJSONObject("zuofa");
                        JSONArray arraygui = objectguige.getJSONArray("list");
                        JSONArray arrayKOu = objectkouwei.getJSONArray("list");
                        JSONArray arrayzuo = objectzuofa.getJSONArray("list");
                        priceprice = objectdata.getString("price");
                        for (int i = 0; i < arraygui.length(); i++) {
                            arrayList_guige.add(arraygui.getJSONObject(i));
                        }
                        for (int i = 0; i < arrayKOu.length(); i++) {
                            arrayList_kouwei.add(arrayKOu.getJSONObject(i));
                        }
                        for (int i = 0; i < arrayzuo.length(); i++) {
                            arrayList_zuofa.add(arrayzuo.getJSONObject(i));
                        }
                    }

                    try {
                        // Defaults to the first spec, for example "L,28" gives jaige "28" and
                        // jaige1 "L". An empty method or flavour list gives an empty string rather
                        // than null.
                        if (arrayList_guige.size() != 0) {
                            jaige = arrayList_guige.get(0).getString("attr").split(",")[1];
                            jaige1 = arrayList_guige.get(0).getString("attr").split(",")[0];

                        }

                        if (arrayList_zuofa.size() == 0) {
                            attr = "";
                        } else {
                            attr = arrayList_zuofa.get(0).getString("attr");
                        }
                        if (arrayList_kouwei.size() == 0) {
                            attr1 = "";
                        } else {
                            attr1 = arrayList_kouwei.get(0).getString("attr");
                        }
                        // With no specs, the item price stands in. For example, price "12" shows
                        // "￥12" and sets jaige to "12" and jaige1 to "". This keeps confirm and
                        // the cart "attr" text from carrying a stale spec.
                        if (arrayList_guige.size() == 0) {
                            tv_jaige.setText("￥" + priceprice);
                            jaige1 = "";
                            jaige = priceprice;
                        } else {
                            tv_jaige.setText("￥" + jaige);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Resets every grid to its first entry so the highlight matches the defaults
                    // just chosen.
                    setSelectIndex(0);
                    selectIndex2 = 0;
                    selectIndex3 = 0;
                    adapter1.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 规格列表适配器
     */
    class MyAdpater extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList_guige.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyViewHodler myViewHodler;
            // Recycled cells reuse the holder stored in their tag, so findViewById runs only for
            // newly inflated cells.
            if(view==null){
                myViewHodler=new MyViewHodler();
                view=View.inflate(CaiDan1Activity.this,R.layout.horizontal_list_item2,null);
                myViewHodler.renshu=(TextView)view.findViewById(R.id.renshu);
                myViewHodler.ll_renshu=(LinearLayout)view.findViewById(R.id.ll_renshu);
                view.setTag(myViewHodler);
            }else{
                myViewHodler=(MyViewHodler)view.getTag();
            }
            try {
                myViewHodler.renshu.setText(arrayList_guige.get(i).getString("attr").split(",")[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both branches set background and text colour, so a recycled cell never keeps another
            // position's highlight.
            if (i == selectIndex) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }


            return view;
        }
    }
    /**
     * 做法列表适配器
     */
    class MyAdpater2 extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList_zuofa.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyViewHodler myViewHodler;
            if(view==null){
                myViewHodler=new MyViewHodler();
                view=View.inflate(CaiDan1Activity.this,R.layout.horizontal_list_item2,null);
                myViewHodler.renshu=(TextView)view.findViewById(R.id.renshu);
                myViewHodler.ll_renshu=(LinearLayout)view.findViewById(R.id.ll_renshu);
                view.setTag(myViewHodler);
            }else{
                myViewHodler=(MyViewHodler)view.getTag();
            }

            try {
                myViewHodler.renshu.setText(arrayList_zuofa.get(i).getString("attr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == selectIndex2) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }


            return view;
        }
    }
    /**
     * 口味列表适配器
     */
    class MyAdpater3 extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList_kouwei.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyViewHodler myViewHodler;
            if(view==null){
                myViewHodler=new MyViewHodler();
                view=View.inflate(CaiDan1Activity.this,R.layout.horizontal_list_item2,null);
                myViewHodler.renshu=(TextView)view.findViewById(R.id.renshu);
                myViewHodler.ll_renshu=(LinearLayout)view.findViewById(R.id.ll_renshu);
                view.setTag(myViewHodler);
            }else{
                myViewHodler=(MyViewHodler)view.getTag();
            }
            try {
                myViewHodler.renshu.setText(arrayList_kouwei.get(i).getString("attr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == selectIndex3) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }


            return view;
        }
    }
    /**
     * Caches the label and frame of a horizontal_list_item2 cell; all three grid adapters use it
     * through the view tag.
     */
    class MyViewHodler{

       private TextView renshu;
       private LinearLayout ll_renshu;
    }
    /**
     * Highlighted item of the spec grid; the other two grids use selectIndex2 and selectIndex3.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }
    /**
     * 事件接口
     */
    public interface OnJiaClickListener {
        /**
         * jiage is the price part and jiage1 the name part of the chosen spec; attr is the method
         * and attr1 the flavour.
         */
        public void onJiaClick(String jiage, String jiage1,String attr,String attr1,String id,int num,String json);
    }
    //set事件监听
    public void setOnCityClickListener(OnJiaClickListener listener) {
        this.onCityClickListener = listener;
    }

}
