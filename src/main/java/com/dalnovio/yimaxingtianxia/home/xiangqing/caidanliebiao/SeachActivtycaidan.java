/*
 * Searches one merchant's dishes and adds or removes them from a cart. Typing fires a server fuzzy
 * search whose dish names fill one list, while the local SQLite "records" table, filtered with
 * LIKE, supplies a search history list; pressing Enter saves the trimmed text to that history
 * unless the exact text is already there. Picking a fuzzy result puts its name in the box and
 * loads the matching dishes with their cart counts ("dnum"). Each row's plus or minus button first
 * asks the server, through RequestIsTan, whether the dish has options. A dish with options opens a
 * popup of spec, zuofa and kouwei grids whose confirm button calls RequestJia, and other dishes go
 * to RequestJia at once. A successful cart change reloads the dish list and broadcasts
 * "sousuoshuaxin", and the popup choices, the tapped dish and the running count live in activity
 * fields shared by these callbacks.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.search.RecordSQLiteOpenHelper1;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyGridView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *商家详情--搜索菜品下单
 */
public class SeachActivtycaidan extends BaseActivity {

    private EditText et_search;
    private ImageView cha;
    /**
     * Opens the search-history database; queryData and hasData read through it, while insertData
     * and deleteData write through it.
     */
    private RecordSQLiteOpenHelper1 helper = new RecordSQLiteOpenHelper1(this);
    private RelativeLayout relativ;
    private LinearLayout tv_clear;
    private ListView listView;
    /**
     * History list adapter; each queryData builds a new SimpleCursorAdapter and first hands the
     * old one's cursor back through changeCursor(null).
     */
    private BaseAdapter adapter;
    /**
     * Set only while inserting or deleting; each of those opens the writable database and closes
     * it as soon as its statement has run.
     */
    private SQLiteDatabase db;
    /**
     * my_listview shows the server's fuzzy name matches and my_listview1 the matching dishes,
     * while listView holds the history; the click and text handlers switch which of the three is
     * visible.
     */
    private MyListView my_listview;
    private MyListView my_listview1;

    /**
     * Fuzzy search rows from RequestShouSuo, each read for "fname"; the whole list is replaced on
     * each 200 reply.
     */
    ArrayList<JSONObject> mohulist = new ArrayList<JSONObject>();
    /**
     * Dish rows from RequestCaiPin, read for "logo", "price", "dnum", "fname", "id" and "cid";
     * reloaded after each successful cart change so the shown counts follow the server.
     */
    ArrayList<JSONObject> list_caipin = new ArrayList<JSONObject>();
    private MyAdpater mohu_adpater;
    private MyAdpaterCaiPin adpater_caipin;
    /**
     * Preferences file "lonin", read for the "userid" and "token" sent with dish and cart
     * requests; both default to an empty string when absent.
     */
    SharedPreferences read;
    // 弹出的对话框
    private PopupWindow popPortrait1;
    TextView tv_jaige;
    TextView name_istan;

    /**
     * 1 until the first add seeds zongnum from a dish's "dnum", then 2 for the rest of the
     * activity's life.
     */
    int biaoji = 1;
    /**
     * Dish of the last plus tap; the popup confirm button sends this one to RequestJia, since the
     * popup keeps no dish of its own.
     */
    JSONObject json;
    /**
     * Quantity sent with a direct add: the clicked dish's "dnum" plus one, its new count in the
     * cart. The popup path sends "1" instead.
     */
    int zongnum;
    /**
     * true while the tap being answered by RequestIsTan is a row's minus button.
     */
    boolean jianshao;
    /**
     * Last "istan" from RequestIsTan; but_ok passes it on, so a popup add goes down RequestJia's
     * "1" branch.
     */
    String istan;
    /**
     * Spec price and spec name split from the chosen spec's "attr" (the text after the comma is
     * the price, the text before it the name); priceprice is the dish price used when there are no
     * specs.
     */
    String jaige;
    String jaige1;
    String priceprice;
    /**
     * Holder of the row most recently bound by MyAdpaterCaiPin; each getView call overwrites it.
     */
    MyViewCaiPingViewHodler viewCaiPingViewHodler;
    /**
     * Option lists behind the popup grids, cleared and refilled each time a dish with options is
     * tapped; MyAdpater1, MyAdpater2 and MyAdpater3 read them directly.
     */
    ArrayList<JSONObject> arrayList_guige = new ArrayList<JSONObject>();
    ArrayList<JSONObject> arrayList_kouwei = new ArrayList<JSONObject>();
    ArrayList<JSONObject> arrayList_zuofa = new ArrayList<JSONObject>();
    private MyAdpater1 adapter1;
    private MyAdpater2 adapter2;
    private MyAdpater3 adapter3;


    /**
     * Highlighted option in the spec grid. The zuofa and kouwei grids keep their own indexes.
     */
    private int selectIndex = -1;
    private int selectIndex2 = -1;
    private int selectIndex3 = -1;
    /**
     * Chosen zuofa text (attr) and kouwei text (attr1), sent after the spec name in the cart's
     * attr field; each is empty when its group has no options.
     */
    String attr;
    String attr1;


    /**
     * The layout must hold every view looked up in initView, plus a view with id activity_main
     * that the popup is centred on.
     */
    @Override
    public int getLayoutResID() {

        return R.layout.activity_seachcaidan;
    }

    @Override
    public void initView() {

        // userid and token are read from this file again on every request rather than cached in
        // fields.
        read = getSharedPreferences("lonin", MODE_PRIVATE);

        et_search = (EditText) findViewById(R.id.et_search);
        cha = (ImageView) findViewById(R.id.cha);
        relativ = (RelativeLayout) findViewById(R.id.relativ);
        tv_clear = (LinearLayout) findViewById(R.id.tv_clear);
        listView = (ListView) findViewById(R.id.listView);
        my_listview = (MyListView) findViewById(R.id.my_listview);
        my_listview1 = (MyListView) findViewById(R.id.my_listview1);
        // Builds the popup once here, so tv_jaige, the grid adapters and popPortrait1 exist before
        // any tap can reach RequestIsTan.
        ShiFouTanChuang();
    }
    /**
     * 隐藏键盘
     */
    private void hintKbTwo() {

        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; with nothing focused the call does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void initListener() {
        // ListView中某项被选中后的逻辑
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        relativ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the screen with the slide animation and hides the keyboard, the same
                // steps that onBackPressed takes.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                hintKbTwo();
            }
        });
        // 清除
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Wipes every stored search, so the requery that follows finds no rows.
                deleteData();
                /* 再次查询一次，清空ListView */
                queryData("");
                tv_clear.setVisibility(View.GONE);

            }
        });
        //自定义的 X 按钮
        cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires the text watcher, which shows cha and the fuzzy list; the
                // visibility calls below run after it and so win, leaving history showing and cha
                // hidden.
                et_search.setText("");
                cha.setVisibility(View.GONE);
                my_listview.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.VISIBLE);
                my_listview1.setVisibility(View.GONE);
                et_search.setFocusable(true);
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from saving twice, since its
                // key-up event also reaches this listener.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //点击搜索按钮要执行的操作
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    /* 判断是否存在重复 */
                    boolean hasData = hasData(et_search.getText().toString().trim());
                    if (!hasData) {
                        insertData(et_search.getText().toString().trim());
                        /* 更新列表 */
                        queryData("");
                    }
                    Toast.makeText(SeachActivtycaidan.this, "clicked!", Toast.LENGTH_SHORT).show();
                    tv_clear.setVisibility(View.GONE);
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
                return false;
            }
        });


        // 根据输入的值来模糊查询数据库中有没有数据并显示
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, typed or set in code, so each keystroke sends its own
                // fuzzy search request.
                cha.setVisibility(View.VISIBLE);
                RequestShouSuo();
                listView.setVisibility(View.GONE);
                my_listview.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so queryData's match count decides tv_clear in the
                // end: it shows again when any stored search contains the untrimmed text.
                String tempName = et_search.getText().toString();
                queryData(tempName);


            }
        });
        // Fills the history list with every stored search, because the empty text becomes the
        // pattern "%%", which matches all names.
        queryData("");
    }

    @Override
    public void initData() {
        // Rows are read from mohulist by position because MyAdpater's getItem returns null.
        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Setting the text also fires the watcher, which sends another fuzzy search
                    // and shows my_listview; RequestCaiPin's success handler then shows the dish
                    // list and hides my_listview.
                    et_search.setText(mohulist.get(position).getString("fname"));
                    RequestCaiPin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //不会清空你录入的信息的
        queryData("");
    }

    /**
     * 向数据库中插值
     */
    private void insertData(String tempName) {
        db = helper.getWritableDatabase();
        // The name is bound as a parameter, so quotes in the search text are stored exactly as
        // typed.
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        db.close();
    }

    /**
     * 模糊查询数据
     */
    private void queryData(String tempName) {
        // The id is aliased to _id because CursorAdapter needs a column of that name. The text is
        // wrapped in % on both sides, so "ab" becomes "%ab%" and matches "cab" as well as "abc";
        // an empty string matches every row, newest id first.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + tempName + "%"});
        // 创建adapter适配器对象
        if (adapter != null) {
            ((SimpleCursorAdapter) adapter).changeCursor(null);
        }
        // changeCursor(null) above closes the previous adapter's cursor before this new adapter
        // takes over the fresh one; FLAG_REGISTER_CONTENT_OBSERVER makes it watch that cursor for
        // content changes.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, new String[]{"name"},
                new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // tv_clear appears only when at least one stored search matches the pattern.
        if (cursor.getCount() > 0) {
            tv_clear.setVisibility(View.VISIBLE);
        } else {
            tv_clear.setVisibility(View.GONE);
        }
        // 刷新listview和适配器对象适配
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * 判断是否有重复数据
     */
    private boolean hasData(String tempName) {
        // Exact match on name; moveToNext returns true when at least one row exists, and the
        // cursor is closed before the result is returned.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{tempName});
        //  判断是否有下一个
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * 清空数据
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * 搜索请求网络
     */
    public void RequestShouSuo() {

        // Each call makes a new AsyncHttpClient and sends the merchant id from the "crid" intent
        // extra as "cid", with the trimmed box text as "name".
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        requestParams.put("cid", getIntent().getStringExtra("crid"));
        requestParams.put("name", et_search.getText().toString().trim());
        asyncHttpClient.post(Network.CAIDANSHOUSUO_IP, requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // Only a 200 reply replaces mohulist and installs a new MyAdpater; any
                            // other code leaves the previous matches showing.
                            if (jsonObject.getInt("code") == 200) {
                                mohulist.clear();
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mohulist.add(jsonArray.getJSONObject(i));

                                }
                                mohu_adpater = new MyAdpater(mohulist);
                                my_listview.setAdapter(mohu_adpater);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mohu_adpater != null) {
                            mohu_adpater.notifyDataSetChanged();
                        }
                        // Runs for every reply, 200 or not, so history's clear button stays hidden
                        // while matches are on screen.
                        tv_clear.setVisibility(View.GONE);
                        super.onSuccess(jsonObject);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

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

    /**
     * 搜索请求网络
     */
    public void RequestCaiPin() {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Sends the same cid and trimmed name as RequestShouSuo plus userid and token; because the
        // name comes from the box, a reload after a cart change searches whatever text the box
        // holds at that moment.
        requestParams.put("cid", getIntent().getStringExtra("crid"));
        requestParams.put("name", et_search.getText().toString().trim());
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        asyncHttpClient.post(Network.CAIPINGSOUSUO_IP, requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        System.out.print(jsonObject.toString());

                        try {

                            int code = jsonObject.getInt("code");

                            // Only a 200 reply rebuilds list_caipin and its adapter; the dish list
                            // is shown afterwards whatever the code was.
                            if (code == 200) {
                            list_caipin.clear();
                            //==============开始处理返回的数据=============
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list_caipin.add(jsonArray.getJSONObject(i));
                            }
                            adpater_caipin = new MyAdpaterCaiPin(list_caipin);
                            my_listview1.setAdapter(adpater_caipin);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        my_listview1.setVisibility(View.VISIBLE);
                        my_listview.setVisibility(View.GONE);
                        super.onSuccess(jsonObject);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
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

    /**
     * 加入购物车
     */
    public void RequestJia(String tan, JSONObject json, int num) {
        // Builds an OkGo form post whose cid and fid come from the dish row's "cid" and "id". If a
        // key is missing, the JSONException ends the try block early and the request still goes
        // out with the fields set so far.
        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        try {
            requestParams.put("cid", json.getString("cid"));
            requestParams.put("fid", json.getString("id"));
            // For "1" (options were picked in the popup), the quantity sent is always "1". The
            // price and attr come from the popup choices, joined as spec、zuofa、kouwei, for example
            // "L、a、b". Otherwise the dish's own price and num (the dish's new count: zongnum, its
            // dnum plus one, or dnum less one for a minus) are sent, with attr "0".
            if (tan.equals("1")) {
                requestParams.put("dprice", jaige);
                requestParams.put("num", "1");
                requestParams.put("attr", jaige1 + "、" + attr + "、" + attr1);
            } else {
                requestParams.put("dprice", json.getString("price"));
                requestParams.put("num", num);
                requestParams.put("attr", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fixed type and act values, plus the zid and orderid extras this screen was started with,
        // go with every add or minus.
        requestParams.put("type", "1");
        requestParams.put("act", "2");
        requestParams.put("zid", getIntent().getStringExtra("zid"));
        requestParams.put("orderid", getIntent().getStringExtra("orderid"));

        ((PostRequest) OkGo.post(Network.JIA_IP).tag(this).params(requestParams)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Code 200 refreshes the dish list and notifies through a broadcast; 411 is
                    // ignored, 401 shows a login prompt, and any other code does nothing.
                    switch (code) {
                        case 200:
                            JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                            String cart_num = jsonObject_data.getString("cart_num");
                            // The server's cart count is stored in zongnum, but the next direct add
                            // recomputes zongnum from the clicked dish's "dnum".
                            zongnum = Integer.parseInt(cart_num);
                            // Reloads the dishes so every row's count shows the server's new dnum.
                            RequestCaiPin();
                            //发送广播
                            Intent intent = new Intent();
                            // Any receiver registered for action "sousuoshuaxin" gets the extra
                            // "sele" set to "souso".
                            intent.setAction("sousuoshuaxin");
                            intent.putExtra("sele", "souso");
                            sendBroadcast(intent);

                            break;
                        case 411:
                            break;
                        case 401:
                            Toast.makeText(SeachActivtycaidan.this, "请先登录", Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断是否要弹窗
     */
    public void RequestIsTan(final JSONObject json) {

        // Asks about the dish's options by its "id"; if that key is missing, the empty catch lets
        // the request go out without fid.
        HttpParams requestParams = new HttpParams();
        requestParams.put("userid", read.getString("userid", ""));
        requestParams.put("token", read.getString("token", ""));
        try {
            requestParams.put("fid", json.getString("id"));
        } catch (Exception c) {
        }
        ((PostRequest) OkGo.post(Network.TABCHUGUIGE_IP).tag(this).params(requestParams)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 200 is acted on; with any other code the tap has no effect.
                    if (code == 200) {
                        final JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        istan = jsonObject_data.getString("istan");
                        // A minus sends the dish's count less one, as the menu does; a dish with
                        // options is reduced in the cart. For an add, "1" means the dish has
                        // options to choose. The popup opens and the add waits for the confirm
                        // button; any other value adds the dish straight away.
                        if (jianshao) {
                            if (istan.equals("1")) {
                                Toast.makeText(SeachActivtycaidan.this, "请到购物车减", Toast.LENGTH_LONG).show();
                            } else if (json.getInt("dnum") > 0) {
                                RequestJia(istan, json, json.getInt("dnum") - 1);
                            } else {
                                Toast.makeText(SeachActivtycaidan.this, "亲，减到底了", Toast.LENGTH_SHORT).show();
                            }
                        } else if (istan.equals("1")) {

                            //出现弹窗
                            backgroundAlpaha(SeachActivtycaidan.this, 0.5f);
                            // The popup is shown before its lists are parsed; the grids fill when
                            // their adapters are notified further down.
                            popPortrait1.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
                            arrayList_guige.clear();
                            arrayList_kouwei.clear();
                            arrayList_zuofa.clear();
                            // data must hold guige, kouwei and zuofa objects, each with a "list"
                            // array; if one is missing, the JSONException skips the rest of this
                            // handler with the popup already showing.
                            JSONObject jsonObject_guige = jsonObject_data.getJSONObject("guige");
                            JSONObject jsonObject_kouwei = jsonObject_data.getJSONObject("kouwei");
                            JSONObject jsonObject_zuofa = jsonObject_data.getJSONObject("zuofa");
                            JSONArray jsonArray_guige = jsonObject_guige.getJSONArray("list");
                            JSONArray jsonArray_kouwei = jsonObject_kouwei.getJSONArray("list");
                            JSONArray jsonArray_zuofa = jsonObject_zuofa.getJSONArray("list");
                            // Dish price, shown and sent as the popup price when the dish has no
                            // specs.
                            priceprice = jsonObject_data.getString("price");
                            for (int i = 0; i < jsonArray_guige.length(); i++) {
                                arrayList_guige.add(jsonArray_guige.getJSONObject(i));
                            }
                            for (int i = 0; i < jsonArray_kouwei.length(); i++) {
                                arrayList_kouwei.add(jsonArray_kouwei.getJSONObject(i));
                            }
                            for (int i = 0; i < jsonArray_zuofa.length(); i++) {
                                arrayList_zuofa.add(jsonArray_zuofa.getJSONObject(i));
                            }
                            try {
                                if (arrayList_guige.size() != 0) {
                                    // Defaults to the first spec. Its attr reads "name,price", so
                                    // with "L,12" jaige1 becomes "L" and jaige "12", shown as
                                    // "￥12".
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
                                // With no specs, the label and dprice use priceprice and the spec
                                // name is empty, so the sent attr starts with "、", for example
                                // "、a、b".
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
                            // Resets all three highlights to the first option so they match the
                            // defaults just taken.
                            setSelectIndex(0);
                            selectIndex2 = 0;
                            selectIndex3 = 0;
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();
                            // The first add seeds the running count from the dish's "dnum" plus
                            // one, so dnum 3 gives zongnum 4. After that biaoji stays 2; the popup
                            // path increments zongnum, while a direct add seeds it again from the
                            // clicked dish's "dnum".
                            if (biaoji == 1) {
                                int num = json.getInt("dnum");
                                zongnum = num + 1;
                                biaoji = 2;
                            } else {
                                zongnum++;
                            }

                        } else {
                            if (biaoji == 1) {
                                int num = json.getInt("dnum");
                                zongnum = num + 1;
                                biaoji = 2;
                            } else {
                                // Each direct add seeds the count again from the tapped dish, so
                                // dnum 3 sends num 4.
                                zongnum = json.getInt("dnum") + 1;
                            }
                            RequestJia(istan, json, zongnum);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 模糊搜索结果的adapter
     */
    class MyAdpater extends BaseAdapter {
        /**
         * Holds the same list object as mohulist, so refilling mohulist changes what this adapter
         * shows.
         */
        private ArrayList<JSONObject> list;

        public MyAdpater(ArrayList<JSONObject> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
            MyViewHodler1 viewHodler;

            if (convertView == null) {
                viewHodler = new MyViewHodler1();
                // Reuses the list_header layout: its grid is hidden and only the alpha text shows,
                // on a white background.
                convertView = View.inflate(SeachActivtycaidan.this, R.layout.list_header, null);
                viewHodler.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
                viewHodler.alpha = (TextView) convertView.findViewById(R.id.alpha);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (MyViewHodler1) convertView.getTag();
            }
            viewHodler.gridview.setVisibility(View.GONE);
            viewHodler.alpha.setBackgroundColor(getResources().getColor(R.color.write));
            try {
                ViewGroup.LayoutParams lp = viewHodler.alpha.getLayoutParams();
                // The height is set in pixels (65), not dp, so it looks different across screen
                // densities.
                lp.height = 65;
                viewHodler.alpha.setLayoutParams(lp);

                viewHodler.alpha.setText(list.get(position).getString("fname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Views of one fuzzy result row; the grid is kept only so it can be hidden.
     */
    class MyViewHodler1 {
        public MyGridView gridview;
        public TextView alpha;
    }

    /**
     * Views of one dish row: logo, price, cart count and name, with minus (jian) and plus (jia)
     * buttons.
     */
    class MyViewCaiPingViewHodler {
        public MLImageView imageItem;
        public TextView pice;
        public TextView num;
        public TextView textItem;
        public Button jian;
        public Button jia;

    }

    class MyAdpaterCaiPin extends BaseAdapter {
        /**
         * Holds the same list object as list_caipin, so RequestCaiPin's refill shows here once the
         * new adapter is set.
         */
        ArrayList<JSONObject> list;

        public MyAdpaterCaiPin(ArrayList<JSONObject> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewCaiPingViewHodler = new MyViewCaiPingViewHodler();
                convertView = View.inflate(SeachActivtycaidan.this, R.layout.right_list_item, null);
                viewCaiPingViewHodler.imageItem = (MLImageView) convertView
                        .findViewById(R.id.imageItem);
                viewCaiPingViewHodler.pice = (TextView) convertView
                        .findViewById(R.id.pice);
                viewCaiPingViewHodler.num = (TextView) convertView
                        .findViewById(R.id.num);
                viewCaiPingViewHodler.textItem = (TextView) convertView
                        .findViewById(R.id.textItem);
                viewCaiPingViewHodler.jian = (Button) convertView
                        .findViewById(R.id.jian);
                viewCaiPingViewHodler.jia = (Button) convertView
                        .findViewById(R.id.jia);
                convertView.setTag(viewCaiPingViewHodler);
            } else {
                viewCaiPingViewHodler = (MyViewCaiPingViewHodler) convertView.getTag();
            }
            try {
                ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewCaiPingViewHodler.imageItem);
                viewCaiPingViewHodler.pice.setText("￥" + list.get(position).getString("price"));
                viewCaiPingViewHodler.num.setText(list.get(position).getString("dnum"));
                viewCaiPingViewHodler.textItem.setText(list.get(position).getString("fname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Listeners are set on every bind, not only on inflate, so a recycled row's buttons
            // act on the position it now shows.
            viewCaiPingViewHodler.jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // json and jianshao are set before the request because RequestIsTan's reply
                    // and the popup confirm read these fields when they run later.
                    json = list.get(position);
                    jianshao = false;
                    //先去查询是否弹窗
                    RequestIsTan(list.get(position));
                    try {
                        // Rebinds to the list's current dnum; the new count appears only after
                        // RequestJia succeeds and RequestCaiPin reloads the list.
                        viewCaiPingViewHodler.num.setText(list.get(position).getString("dnum") + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adpater_caipin.notifyDataSetChanged();
                }
            });
            viewCaiPingViewHodler.jian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The minus path leaves json unchanged; RequestIsTan receives the row
                    // directly.
                    jianshao = true;
                    RequestIsTan(list.get(position));
                }
            });

            return convertView;
        }
    }

    /**
     * 点击返回时
     */
    @Override
    public void onBackPressed() {
        // The animation and keyboard hiding run after super, the same steps as the back view's
        // click handler.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        hintKbTwo();
    }

    /**
     * Sets the alpha of the given activity's whole window: 0.5f greys the screen behind the popup
     * and 1f restores it. FLAG_DIM_BEHIND is added on each call and is not cleared anywhere in
     * this class.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Builds the option popup once, at full width and wrapping height, on a transparent
     * background. The three grids are spec (gridView1), zuofa (gridview2) and kouwei (gridview3);
     * their taps update the fields that RequestJia reads, and but_ok sends the add.
     */
    public void ShiFouTanChuang() {
        View view = LayoutInflater.from(this).inflate(R.layout.caidan_tanchukuang, null);
        popPortrait1 = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popPortrait1.setBackgroundDrawable(new ColorDrawable(0));
        popPortrait1.setAnimationStyle(R.anim.slide_left_in);
        GridView gridView1 = (GridView) view.findViewById(R.id.gridview1);
        GridView gridview2 = (GridView) view.findViewById(R.id.gridview2);
        GridView gridview3 = (GridView) view.findViewById(R.id.gridview3);
        ImageView iv_cha = (ImageView) view.findViewById(R.id.iv_cha);
        name_istan = (TextView) view.findViewById(R.id.name);
        TextView view1 = (TextView) view.findViewById(R.id.tv_biaoti1);
        TextView view2 = (TextView) view.findViewById(R.id.tv_biaoti2);
        TextView view3 = (TextView) view.findViewById(R.id.tv_biaoti3);
        tv_jaige = (TextView) view.findViewById(R.id.tv_jaige);
        Button but_ok = (Button) view.findViewById(R.id.but_ok);
        // Closing with iv_cha adds nothing to the cart and restores the window alpha.
        iv_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait1.dismiss();
                backgroundAlpaha(SeachActivtycaidan.this, 1f);
            }
        });
        adapter1 = new MyAdpater1();
        gridView1.setAdapter(adapter1);
        // Each grid starts at 0, which highlights the first option, the one taken as default when
        // the popup data arrives.
        setSelectIndex(0);

        adapter2 = new MyAdpater2();
        gridview2.setAdapter(adapter2);
        selectIndex2 = 0;

        adapter3 = new MyAdpater3();
        gridview3.setAdapter(adapter3);
        selectIndex3 = 0;


        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter1.notifyDataSetChanged();
                setSelectIndex(position);
                try {
                    // A tap changes the sent spec name, the sent price and the shown price
                    // together: "M,15" shows "￥15" and makes attr begin with "M、".
                    jaige = arrayList_guige.get(position).getString("attr").split(",")[1];
                    jaige1 = arrayList_guige.get(position).getString("attr").split(",")[0];
                    tv_jaige.setText("￥" + jaige);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter2.notifyDataSetChanged();
                selectIndex2 = position;
                try {
                    // The zuofa text goes in the middle of the sent attr; the kouwei text set by
                    // gridview3 goes at the end.
                    attr = arrayList_zuofa.get(position).getString("attr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter3.notifyDataSetChanged();
                selectIndex3 = position;
                try {
                    attr1 = arrayList_kouwei.get(position).getString("attr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        but_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // zongnum is bumped again here, but on this path RequestJia gets istan "1" and sends
                // num "1", so zongnum is not sent.
                zongnum++;
                RequestJia(istan, json, zongnum);

                // Dismisses at once, before the cart reply arrives, and undims the window.
                popPortrait1.dismiss();
                backgroundAlpaha(SeachActivtycaidan.this, 1f);

            }
        });
    }

    /**
     * Stores the highlighted spec; MyAdpater1 compares each position with it when binding a cell.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    /**
     * Spec grid: each cell shows the name part of "name,price", and the cell at selectIndex is
     * highlighted.
     */
    class MyAdpater1 extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList_guige.size();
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

            MyViewHodler myViewHodler;
            if (convertView == null) {
                myViewHodler = new MyViewHodler();
                convertView = View.inflate(SeachActivtycaidan.this, R.layout.horizontal_list_item2, null);
                myViewHodler.renshu = (TextView) convertView.findViewById(R.id.renshu);
                myViewHodler.ll_renshu = (LinearLayout) convertView.findViewById(R.id.ll_renshu);
                convertView.setTag(myViewHodler);
            } else {
                myViewHodler = (MyViewHodler) convertView.getTag();
            }

            try {
                myViewHodler.renshu.setText(arrayList_guige.get(position).getString("attr").split(",")[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both branches set the background and the text colour, because a recycled cell may
            // still carry the other state.
            if (position == selectIndex) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }
            return convertView;
        }
    }

    /**
     * Cell views shared by all three option grids, which inflate the same layout.
     */
    class MyViewHodler {
        private TextView renshu;
        private LinearLayout ll_renshu;
    }

    /**
     * Zuofa grid, showing each option's full attr text and highlighting the cell at selectIndex2.
     */
    class MyAdpater2 extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList_zuofa.size();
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

            MyViewHodler myViewHodler;
            if (convertView == null) {
                myViewHodler = new MyViewHodler();
                convertView = View.inflate(SeachActivtycaidan.this, R.layout.horizontal_list_item2, null);
                myViewHodler.renshu = (TextView) convertView.findViewById(R.id.renshu);
                myViewHodler.ll_renshu = (LinearLayout) convertView.findViewById(R.id.ll_renshu);
                convertView.setTag(myViewHodler);
            } else {
                myViewHodler = (MyViewHodler) convertView.getTag();
            }

            try {
                myViewHodler.renshu.setText(arrayList_zuofa.get(position).getString("attr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (position == selectIndex2) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }
            return convertView;
        }
    }

    /**
     * Kouwei grid; it works like MyAdpater2 but over arrayList_kouwei and selectIndex3.
     */
    class MyAdpater3 extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList_kouwei.size();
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
            MyViewHodler myViewHodler;
            if (convertView == null) {
                myViewHodler = new MyViewHodler();
                convertView = View.inflate(SeachActivtycaidan.this, R.layout.horizontal_list_item2, null);
                myViewHodler.renshu = (TextView) convertView.findViewById(R.id.renshu);
                myViewHodler.ll_renshu = (LinearLayout) convertView.findViewById(R.id.ll_renshu);
                convertView.setTag(myViewHodler);
            } else {
                myViewHodler = (MyViewHodler) convertView.getTag();
            }

            try {
                myViewHodler.renshu.setText(arrayList_kouwei.get(position).getString("attr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (position == selectIndex3) {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.bg_round_rect_blue);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.write));
            } else {
                myViewHodler.ll_renshu.setBackgroundResource(R.drawable.beijingkuang_huise);
                myViewHodler.renshu.setTextColor(getResources().getColor(R.color.blick));
            }
            return convertView;
        }
    }

}
