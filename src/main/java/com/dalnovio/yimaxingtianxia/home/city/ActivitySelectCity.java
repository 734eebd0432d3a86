/*
 * Lists city names from a string array resource and returns the tapped one to the caller; the back
 * row closes with a slide animation and sets no result.
 */
package com.dalnovio.yimaxingtianxia.home.city;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

/**
 * 选择城市：结果码 99，城市名放在 "lngCityName"
 */
public class ActivitySelectCity extends BaseActivity {
    private LinearLayout ll_back;
    private ListView lv_city;
    String[] city;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_selectcity;
    }

    @Override
    public void initView() {
        // position is used directly as an index into this array, so the list's rows must follow
        // the same order.
        city = getResources().getStringArray(R.array.city);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv_city = (ListView) findViewById(R.id.lv_city);
    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller gets its default cancel result.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("lngCityName", city[position]);
                // Only a row tap sets a result, and it closes without the back row's slide
                // animation.
                setResult(99, data);
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
