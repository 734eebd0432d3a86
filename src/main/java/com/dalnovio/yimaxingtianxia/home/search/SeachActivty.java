/*
 * Shows hot search terms in a grid. As the user types, the grid is replaced by suggestion names
 * fetched from the server for the city and area passed in. The search button, Enter, or a tap on
 * either list opens the results screen with the chosen name. Both fetches go through
 * RequestLieBiao, which refills the given list and refreshes its adapter. A suggestion reply is
 * used only if it still matches the current input.
 */
package com.dalnovio.yimaxingtianxia.home.search;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家搜索：热门搜索，输入时联想，搜索后跳到搜索结果
 */
public class SeachActivty extends BaseActivity {
    private LinearLayout ll_back, ll_resou;
    private EditText et_search;
    private TextView tv_sousuo;
    private GridView gv_resou;
    private ListView lv_sousuo;
    /**
     * Backing lists of the two ArrayAdapters; they are refilled in place so the adapters keep the
     * same reference.
     */
    ArrayList<String> resou_list = new ArrayList<String>();
    ArrayList<String> mohu_list = new ArrayList<String>();
    private ArrayAdapter<String> resou_adapter, mohu_adapter;
    String chengshi, quyu;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_seach;
    }

    @Override
    public void initView() {
        // Sent as city and area with every request.
        chengshi = getIntent().getStringExtra("chengshi");
        quyu = getIntent().getStringExtra("quyu");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_resou = (LinearLayout) findViewById(R.id.ll_resou);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_sousuo = (TextView) findViewById(R.id.tv_sousuo);
        gv_resou = (GridView) findViewById(R.id.gv_resou);
        lv_sousuo = (ListView) findViewById(R.id.lv_sousuo);
        resou_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, resou_list);
        gv_resou.setAdapter(resou_adapter);
        mohu_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mohu_list);
        lv_sousuo.setAdapter(mohu_adapter);
        // Runs after the adapters exist, because the reply fills resou_list and notifies
        // resou_adapter.
        RequestReSou();
    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        tv_sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so input made only of spaces counts as empty in SouSuo.
                SouSuo(et_search.getText().toString().trim());
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down searches and consumes the event; every other key event
                // returns false and goes on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SouSuo(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input shows the hot terms again. Any other text sends a suggestion request
                // on every change, one per keystroke.
                if (s.toString().trim().equals("")) {
                    lv_sousuo.setVisibility(View.GONE);
                    ll_resou.setVisibility(View.VISIBLE);
                } else {
                    lv_sousuo.setVisibility(View.VISIBLE);
                    ll_resou.setVisibility(View.GONE);
                    RequestShouSuo(s.toString().trim());
                }
            }
        });
        gv_resou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List items go to SouSuo as they are; only an empty one is refused.
                SouSuo(resou_list.get(position));
            }
        });
        lv_sousuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SouSuo(mohu_list.get(position));
            }
        });
    }

    @Override
    public void initData() {

    }

    public void SouSuo(String name) {
        // Only the exact empty string is refused, so callers trim first; the results screen opens
        // on top and this screen stays.
        if ("".equals(name)) {
            Toast.makeText(SeachActivty.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(SeachActivty.this, ShouSuoJieGuoActivity.class);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * 热门搜索
     */
    public void RequestReSou() {
        // No name is sent, which also makes the reply skip the input check.
        RequestLieBiao(Network.RESOU_IP, null, resou_list, resou_adapter);
    }

    /**
     * 输入时联想
     */
    public void RequestShouSuo(String name) {
        // name is the trimmed input, later compared with the box to reject stale replies.
        RequestLieBiao(Network.SOUSUO_IP, name, mohu_list, mohu_adapter);
    }

    /**
     * 取名称列表放进 list；name 为 null 时是热门搜索，否则只显示与当前输入一致的那次联想结果
     */
    private void RequestLieBiao(String url, final String name, final ArrayList<String> list, final ArrayAdapter<String> adapter) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("city", chengshi);
        params.put("area", quyu);
        if (name != null) {
            params.put("name", name);
        }
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Needs code 200 and, for suggestions, a name equal to the current trimmed
                    // input. For example, typing ab and then abc sends two requests, and a late ab
                    // reply is ignored once the box holds abc. A rejected reply leaves the list
                    // unchanged.
                    if (jsonObject.getInt("code") == 200 && (name == null || name.equals(et_search.getText().toString().trim()))) {
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only each entry's name field is kept.
                            list.add(jsonArray.getJSONObject(i).getString("name"));
                        }
                        // Refresh happens only after the whole array is read.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failures are only logged, and the list keeps its old rows.
                System.out.println("post request onFailure...");
                super.onFailure(throwable);
            }
        });
    }
}
