/*
 * Shows a points shop screen filled by two POST requests, each sending the token and userid saved
 * in preferences. RequestJiFen adds the personal and team point counts into the header and keeps
 * both counts for the points detail screen. RequestSelect refills arraylist_duihuan and
 * arraylist_tuandui, which back the grid adapter and the list adapter, and sets the avatar, masked
 * phone, name, count and a profile banner. Tapping a grid cell, a list row or an exchange button
 * opens DuiHuanXiangQingActivity with that item's id. RequestSelect runs again in onResume, so the
 * shop data is reloaded each time the screen returns.
 */
package com.dalnovio.yimaxingtianxia.my.jifenshangcheng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.bianji.BianJiActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.DuiHuanJiLuActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.JiFenActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.JiangJieActivity;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiFenShangChengActivity extends BaseActivity {


    /**
     * One loading dialog serves both requests: each one shows it in onStart and dismisses it in
     * onFinish.
     */
    private ProgressAlertDialog mProgress;
    private LinearLayout ic_back;
    private LinearLayout ll_jifen;
    private LinearLayout ll_duihuanjilu;
    /**
     * Preferences file that supplies the token and userid sent with both requests.
     */
    SharedPreferences read;
    /**
     * Preferences file read only for image_tupian, which is passed on to the profile edit screen.
     */
    SharedPreferences read1;
    /**
     * Backing data for the grid, taken from the response's personal array. It is cleared and
     * refilled on each successful RequestSelect.
     */
    private ArrayList<JSONObject> arraylist_duihuan = new ArrayList<>();
    /**
     * Backing data for the list, taken from the response's team array.
     */
    private ArrayList<JSONObject> arraylist_tuandui = new ArrayList<>();
    private ImageView image_tupian;
    private TextView tv_cont;
    private TextView tv_num;
    private TextView tv_mingzi,tv_jifen;
    private MyGridView gridview;
    private MyListView listview;
    private MyGridViewAdpater adpater_grid;
    private MyListViewAdpater adpater_list;
    private RelativeLayout rl_jiliwanshan;
    private LinearLayout ll_zhuanjifen;
    /**
     * Point counts from the last successful RequestJiFen. They stay 0 until it succeeds, so a tap
     * on ll_jifen before then passes zeros.
     */
    int individual;
    int team;



    @Override
    public int getLayoutResID() {
        return R.layout.activity_jifenshangcheng;
    }

    @Override
    public void initView() {

        mProgress = new ProgressAlertDialog(this);
        // The preferences must be loaded before the two requests below, because both read token
        // and userid from read.
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        read1 = getSharedPreferences("mytupian", MODE_PRIVATE);
        ic_back = (LinearLayout) findViewById(R.id.ic_back);
        ll_jifen = (LinearLayout) findViewById(R.id.ll_jifen);
        ll_duihuanjilu = (LinearLayout) findViewById(R.id.ll_duihuanjilu);
        ll_zhuanjifen = (LinearLayout) findViewById(R.id.ll_zhuanjifen);
        image_tupian = (ImageView) findViewById(R.id.image);
        gridview = (MyGridView) findViewById(R.id.gridview);
        listview = (MyListView) findViewById(R.id.listview);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        tv_cont = (TextView) findViewById(R.id.tv_cont);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_mingzi = (TextView) findViewById(R.id.tv_mingzi);
        rl_jiliwanshan = (RelativeLayout) findViewById(R.id.rl_jiliwanshan);
        // Both requests start here and run independently. Their handlers write to the views found
        // above, so the lookups must come first.
        RequestJiFen();
        RequestSelect();
    }

    @Override
    public void initListener() {
  
        rl_jiliwanshan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiFenShangChengActivity.this, BianJiActivity.class);
                // Passes the saved image path, or an empty string when none is stored.
                intent.putExtra("icon",read1.getString("image_tupian",""));
                startActivity(intent);
            }
        });
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiFenShangChengActivity.this.finish();
                // Called right after finish so that this exit plays the slide animations instead
                // of the default transition.
                JiFenShangChengActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);


            }
        });
        ll_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(JiFenShangChengActivity.this,JiFenActivity.class);
                // Sends the counts as they are when tapped, which are the values from the last
                // successful RequestJiFen.
                intent.putExtra("team",team);
                intent.putExtra("individual",individual);
                startActivity(intent);
            }
        });
        ll_duihuanjilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(JiFenShangChengActivity.this,DuiHuanJiLuActivity.class);
                startActivity(intent);
            }
        });
        ll_zhuanjifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(JiFenShangChengActivity.this,JiangJieActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

        // RequestSelect's success handler calls notifyDataSetChanged on both adapters, so they
        // must exist before that response arrives.
        adpater_grid = new MyGridViewAdpater();
        gridview.setAdapter(adpater_grid);
        adpater_list = new MyListViewAdpater();
        listview.setAdapter(adpater_list);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    Intent intent =new Intent(JiFenShangChengActivity.this,DuiHuanXiangQingActivity.class);
                    // The position indexes arraylist_duihuan directly, because the grid's count
                    // comes from that list. The item's id becomes the gid extra, and a missing id
                    // is only logged.
                    intent.putExtra("gid",arraylist_duihuan.get(position).getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent =new Intent(JiFenShangChengActivity.this,DuiHuanXiangQingActivity.class);
                    // Same lookup as the grid, using arraylist_tuandui, which sets the list's row
                    // count.
                    intent.putExtra("gid",arraylist_tuandui.get(position).getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts token and userid to the points endpoint. On code 200 it stores individual and team and
     * shows their sum after the label; for example, individual 120 and team 30 gives 150. Any
     * other code leaves the header and both fields unchanged, and a JSON error is only logged.
     */
    public void RequestJiFen(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("userid", read.getString("userid", ""));
        asyncHttpClient.post(Network.REQUEST_JIFNEG, requestParams, new JsonHttpResponseHandler() {

            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        individual = jsonObject.getInt("individual");
                        team = jsonObject.getInt("team");
                        int zongjfeng = individual+team;
                        tv_jifen.setText("积分 " +zongjfeng);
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
                // onFinish follows both success and failure, so the dialog is dismissed on either
                // path.
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();

            }
        });
    }

    /**
     * Posts the same credentials to the shop endpoint. On code 200 it reloads both lists and the
     * header. Each key is read with getString or getJSONArray, so a missing key throws
     * JSONException. That exception is logged, and the steps after it are skipped, while the steps
     * before it keep their effects.
     */
    public void RequestSelect() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", read.getString("token", ""));
        requestParams.put("userid", read.getString("userid", ""));
        asyncHttpClient.post(Network.JIFENSHANGCHNEG_IP, requestParams, new JsonHttpResponseHandler() {

            public void onStart() {
                mProgress.show("加载中...");
                System.out.println("post request onStart...");
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject response) {

                System.out.print("123"+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        // Clearing first makes each call replace the previous rows instead of
                        // appending to them. This matters because the method runs from initView
                        // and from every onResume.
                        arraylist_duihuan.clear();
                        arraylist_tuandui.clear();
                        JSONObject jsonObject =response.getJSONObject("data");
                        String tupian =jsonObject.getString("tupian");
                        JSONArray jsonArray = jsonObject.getJSONArray("personal");
                        JSONArray jsonArray1 = jsonObject.getJSONArray("team");
                        String iswanshan = jsonObject.getString("iswanshan");
                        // Copies the array entries in order, so a grid position equals the index
                        // in the personal array.
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            arraylist_duihuan.add(jsonArray.getJSONObject(i));
                        }
                        for (int i = 0; i <jsonArray1.length() ; i++) {
                            arraylist_tuandui.add(jsonArray1.getJSONObject(i));
                        }
                        // Both adapters read the lists directly, so they are told to redraw only
                        // after both lists are filled.
                        adpater_grid.notifyDataSetChanged();
                        adpater_list.notifyDataSetChanged();
                        ImageLoader.getInstance().displayImage(tupian, image_tupian);
                        // Show only the first digits of the phone number
                        if(jsonObject.getString("tel").equals("0")){

                            // A tel of "0" gets a fixed prefix instead of real digits.
                            tv_mingzi.setText("137"+"xxxxxxxx");
                        }else {
                            // Keeps the first three characters and masks the rest; for example,
                            // 13912345678 becomes 139xxxxxxxx.
                            tv_mingzi.setText(jsonObject.getString("tel").substring(0, 3) + "xxxxxxxx");
                        }
                        tv_cont.setText(jsonObject.getString("gname"));
                        tv_num.setText(jsonObject.getString("num"));
                        // An iswanshan of "0" shows the banner that opens BianJiActivity; any
                        // other value hides it.
                        if(iswanshan.equals("0")){
                            rl_jiliwanshan.setVisibility(View.VISIBLE);
                        }else {
                            rl_jiliwanshan.setVisibility(View.GONE);
                        }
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
                mProgress.dismiss();
                System.out.println("post request onFinish...");
                super.onFinish();

            }
        });
    }

    /**
     * Draws arraylist_duihuan as grid cells. The click handlers in this file index the list by
     * position, not through getItem or getItemId.
     */
    class MyGridViewAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return arraylist_duihuan.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyVeiwHodler viewhodler;
            // A new cell inflates grieview_item and records the exchange button's original text,
            // colors and background from the layout. A recycled cell last drawn as sold out can
            // then be reset to that look.
            if (convertView == null) {
                viewhodler = new MyVeiwHodler();
                convertView = View.inflate(JiFenShangChengActivity.this, R.layout.grieview_item, null);
                viewhodler.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                viewhodler.ll_lijiduihuan = (RelativeLayout) convertView.findViewById(R.id.ll_lijiduihuan);
                viewhodler.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewhodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewhodler.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
                viewhodler.tv_duihuan = (TextView) convertView.findViewById(R.id.tv_duihuan);
                viewhodler.duihuanText = viewhodler.tv_duihuan.getText();
                viewhodler.duihuanColors = viewhodler.tv_duihuan.getTextColors();
                viewhodler.duihuanBg = viewhodler.tv_duihuan.getBackground();
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyVeiwHodler) convertView.getTag();
            }

            // Every cell shows the exchange section and hides ll, so only one of the layout's two
            // parts is visible.
            viewhodler.ll_lijiduihuan.setVisibility(View.VISIBLE);
            viewhodler.ll.setVisibility(View.GONE);
                try {
                        viewhodler.tv_name.setText(arraylist_duihuan.get(position).getString("gname"));
                        viewhodler.tv_jifen.setText(arraylist_duihuan.get(position).getString("gprice"));
                        viewhodler.tv_jifen.setTextColor(getResources().getColor(R.color.colorAccent));
                        ImageLoader.getInstance().displayImage(arraylist_duihuan.get(position).getString("glogo"), viewhodler.iv_image);
                    // When gcount is above 0, the button gets back its saved look and is enabled.
                    // When it is 0 or less, the button shows the fixed label with grey styling and
                    // is disabled. Disabling matters for recycled cells: a listener from an
                    // earlier in-stock item stays attached, but a disabled view does not report
                    // clicks.
                    if (arraylist_duihuan.get(position).getInt("gcount")>0) {
                        viewhodler.tv_duihuan.setText(viewhodler.duihuanText);
                        viewhodler.tv_duihuan.setTextColor(viewhodler.duihuanColors);
                        viewhodler.tv_duihuan.setBackgroundDrawable(viewhodler.duihuanBg);
                        viewhodler.tv_duihuan.setEnabled(true);
                        viewhodler.tv_duihuan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(JiFenShangChengActivity.this, DuiHuanXiangQingActivity.class);
                                    // The captured final position ties the listener to the item
                                    // this cell was bound for, and any exception here is
                                    // swallowed.
                                    intent.putExtra("gid", arraylist_duihuan.get(position).getString("id"));
                                    startActivity(intent);
                                }catch (Exception e){

                                }
                            }
                        });
                    }else {
                        viewhodler.tv_duihuan.setText("已售罄");
                        viewhodler.tv_duihuan.setTextColor(getResources().getColor(R.color.divide_color));
                        viewhodler.tv_duihuan.setBackgroundResource(R.drawable.lijiduihuan_hui);
                        viewhodler.tv_duihuan.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return convertView;
        }
    }

    /**
     * The holder is shared by both adapters, and each adapter fills only the fields for its own
     * item layout. The duihuan fields keep the exchange button's layout defaults so recycled grid
     * cells can be restored.
     */
    class MyVeiwHodler {

        public ImageView iv_image;
        public ImageView iv_list;
        public TextView tv_name;
        public TextView tv_jifen;
        public TextView tv_duihuan;
        public LinearLayout ll;
        public TextView tv_tuandui;
        public TextView tv_zige;
        public RelativeLayout rl_list;
        public RelativeLayout rl_list1;
        public RelativeLayout ll_lijiduihuan;
        public TextView tv_tuanduijifen;
        public TextView tv_duihuan_tuandui;
        public CharSequence duihuanText;
        public ColorStateList duihuanColors;
        public Drawable duihuanBg;
    }


    /**
     * Draws arraylist_tuandui as rows from item_youhui. Unlike the grid, it does no stock check,
     * so every row looks the same apart from its data.
     */
    class MyListViewAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return arraylist_tuandui.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyVeiwHodler viewhodler;
            if (convertView == null) {
                viewhodler = new MyVeiwHodler();
                convertView = View.inflate(JiFenShangChengActivity.this, R.layout.item_youhui, null);
                viewhodler.rl_list = (RelativeLayout) convertView.findViewById(R.id.rl_list);
                viewhodler.rl_list1 = (RelativeLayout) convertView.findViewById(R.id.rl_list1);
                viewhodler.iv_list = (ImageView) convertView.findViewById(R.id.iv_list);
                viewhodler.tv_zige = (TextView) convertView.findViewById(R.id.tv_zige);
                viewhodler.tv_tuandui = (TextView) convertView.findViewById(R.id.tv_tuandui);
                viewhodler.tv_tuanduijifen = (TextView) convertView.findViewById(R.id.tv_tuanduijifen);
                viewhodler.tv_duihuan_tuandui = (TextView) convertView.findViewById(R.id.tv_duihuan_tuandui);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (MyVeiwHodler) convertView.getTag();
            }
            // Each row hides rl_list and shows rl_list1, so only one of the layout's two sections
            // is visible.
            viewhodler.rl_list.setVisibility(View.GONE);
            viewhodler.rl_list1.setVisibility(View.VISIBLE);
            try {
                    // Each field read can throw JSONException, which stops the fields after it. A
                    // row can then keep values from an earlier item when the view was recycled.
                    ImageLoader.getInstance().displayImage(arraylist_tuandui.get(position).getString("glogo"), viewhodler.iv_list);
                    viewhodler.tv_zige.setText(arraylist_tuandui.get(position).getString("gname"));
                    viewhodler.tv_tuandui.setText(arraylist_tuandui.get(position).getString("remark"));
                    viewhodler.tv_tuanduijifen.setText(arraylist_tuandui.get(position).getString("gprice"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    protected void onResume() {
        // Reloads the shop data each time the screen comes to the front, including when returning
        // from the detail, record or edit screens.
        super.onResume();
        RequestSelect();
    }
}
