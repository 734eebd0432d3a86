/*
 * Lets the user pick a booking date, time slot and party size from three horizontal strips, then
 * returns the choices to the caller. initView reads the previous selection indexes from the intent
 * and builds the data: 30 dates from today, half-hour slots and party sizes 1 to 50. initData
 * binds the adapters and restores the selection. The click listeners keep the index fields,
 * display strings and highlighted cells in step. keYuDing rules out today's slots that are too
 * close to now, both when restoring and when a date or time is tapped, and confirm packs strings
 * and indexes into a bundle under result code 999.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择预订日期、时间、人数（首页和预订列表用，不带当前时间），结果码 999，选择放在 "bundle2"
 */
public class SpecSelect1Activity extends BaseActivity {
    private Button quxiao, queding;
    private TextView tv_riqi, tv_renshu, tv_shijian;
    private HorizontalListView hListView, horizon_listview1, horizon_listview2;
    private HorizontalListViewAdapter hListViewAdapter;
    private HorizontalListViewAdapter1 hListViewAdapter1;
    private HorizontalListViewAdapter2 hListViewAdapter2;
    ArrayList<String> list = new ArrayList<String>();
    ArrayList<String> list1 = new ArrayList<String>();
    ArrayList<String> list2 = new ArrayList<String>();
    /**
     * Date strings for the 30 days from today; index 0 is today, which keYuDing and riqiWenZi
     * treat specially.
     */
    String[] months = new String[30];
    /**
     * Read once in initView and compared against by keYuDing, so it does not advance while the
     * screen stays open.
     */
    int hour, minute;
    /**
     * renshuwenzhi indexes list2, riqiweizhi indexes months and shijianweizhi indexes list1; all
     * three are read from the intent and returned in the result.
     */
    int renshuwenzhi, riqiweizhi, shijianweizhi;
    /**
     * An empty shijian means no time slot is chosen, which the date listener checks before
     * re-validating the slot.
     */
    private String riqi, renshu, shijian = "";

    @Override
    public int getLayoutResID() {
        return R.layout.activity_specselect;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Missing extras default to 0: today, the first slot and a party of 1. The date index must
        // be within 0–29 and the party index within 0–49, since they index months and list2
        // directly.
        renshuwenzhi = intent.getIntExtra("renshuwenzhi", 0);
        riqiweizhi = intent.getIntExtra("riqiweizhi", 0);
        shijianweizhi = intent.getIntExtra("shijianweizhi", 0);
        quxiao = (Button) findViewById(R.id.quxiao);
        queding = (Button) findViewById(R.id.queding);
        tv_riqi = (TextView) findViewById(R.id.tv_riqi);
        tv_renshu = (TextView) findViewById(R.id.tv_renshu);
        tv_shijian = (TextView) findViewById(R.id.tv_shijian);
        hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        horizon_listview1 = (HorizontalListView) findViewById(R.id.horizon_listview1);
        horizon_listview2 = (HorizontalListView) findViewById(R.id.horizon_listview2);
        // The same Calendar supplies the current time and then serves as the date cursor, so hour
        // and minute must be read before the loop below advances it.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        //从今天起30天的日期
        for (int i = 0; i < 30; i++) {
            months[i] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            // list holds the text SpecSelectActivity.getWeek gives for each date, in the same
            // order as months.
            list.add(SpecSelectActivity.getWeek(months[i]));
            c.add(Calendar.DATE, 1);
        }
        // 预约时间 8:30 到 20:00，每半小时
        for (int m = 8 * 60 + 30; m <= 20 * 60; m += 30) {
            // Minutes since midnight step by 30 from 510 to 1200, giving 24 labels such as "8:30",
            // "9:00" and "20:00"; keYuDing parses them back by splitting on the colon.
            list1.add(m / 60 + ":" + (m % 60 == 0 ? "00" : "30"));
        }
        // Party sizes are stored as strings, so index n means n+1 people.
        for (int i = 1; i <= 50; i++) {
            list2.add("" + i);
        }
    }

    @Override
    public void initData() {
        hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), months, list);
        hListView.setAdapter(hListViewAdapter);
        hListViewAdapter1 = new HorizontalListViewAdapter1(getApplicationContext(), list1);
        horizon_listview1.setAdapter(hListViewAdapter1);
        hListViewAdapter2 = new HorizontalListViewAdapter2(getApplicationContext(), list2);
        horizon_listview2.setAdapter(hListViewAdapter2);
        riqi = months[riqiweizhi] + " " + riqiWenZi(riqiweizhi);
        // renshu, the value returned to the caller, has a space before 人 while the on-screen label
        // has none.
        renshu = list2.get(renshuwenzhi) + " 人";
        tv_riqi.setText(riqi);
        tv_renshu.setText(list2.get(renshuwenzhi) + "人");
        hListViewAdapter.setSelectIndex(riqiweizhi);
        hListViewAdapter2.setSelectIndex(renshuwenzhi);
        // 重新打开时选中上次的时段，今天已过的时段顺延到第一个可预订的
        for (int i = shijianweizhi; i < list1.size(); i++) {
            // If no slot from shijianweizhi onward is bookable, as happens today after 19:30,
            // nothing is selected and shijian stays empty.
            if (keYuDing(i)) {
                xuanShiJian(i);
                break;
            }
        }
    }

    // 今天的时段须晚于当前时间30分钟
    private boolean keYuDing(int position) {
        // Converts the "H:MM" label to minutes, for example "14:30" gives 870.
        int h = Integer.parseInt(list1.get(position).split(":")[0]) * 60;
        int m = Integer.parseInt(list1.get(position).split(":")[1]);
        // Any day but today passes. For today at 14:10 the bar is 850 + 30 = 880, so 14:30 (870)
        // is refused and 15:00 (900) is accepted.
        return riqiweizhi != 0 || hour * 60 + minute + 30 <= h + m;
    }

    /**
     * Single place that commits a slot: it updates the index, the returned string, the label and
     * the highlighted cell, then redraws the strip.
     */
    private void xuanShiJian(int position) {
        shijianweizhi = position;
        shijian = list1.get(position);
        tv_shijian.setText(shijian);
        hListViewAdapter1.setSelectIndex(position);
        hListViewAdapter1.notifyDataSetChanged();
    }

    private String riqiWenZi(int position) {
        // The first three days get relative words; later days use the entry built from getWeek.
        return position == 0 ? "今天" : position == 1 ? "明天" : position == 2 ? "后天" : list.get(position);
    }

    @Override
    public void initListener() {
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                riqiweizhi = position;
                riqi = months[position] + " " + riqiWenZi(position);
                tv_riqi.setText(riqi);
                hListViewAdapter.setSelectIndex(position);
                hListViewAdapter.notifyDataSetChanged();
                // 换到今天时，已过的时段顺延到第一个可预订的
                if (!shijian.equals("") && !keYuDing(shijianweizhi)) {
                    // Clearing first means that if no later slot today is bookable, the selection
                    // ends up empty instead of keeping a past slot.
                    shijian = "";
                    tv_shijian.setText(shijian);
                    for (int i = shijianweizhi; i < list1.size(); i++) {
                        if (keYuDing(i)) {
                            xuanShiJian(i);
                            break;
                        }
                    }
                }
            }
        });
        horizon_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A past slot for today is rejected with a toast and leaves the current selection
                // unchanged.
                if (keYuDing(position)) {
                    xuanShiJian(position);
                } else {
                    Toast.makeText(SpecSelect1Activity.this, "该时间段不可预订", Toast.LENGTH_SHORT).show();
                }
            }
        });
        horizon_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                renshuwenzhi = position;
                renshu = list2.get(position) + " 人";
                tv_renshu.setText(list2.get(position) + "人");
                hListViewAdapter2.setSelectIndex(position);
                hListViewAdapter2.notifyDataSetChanged();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both display strings and indexes are returned. The indexes match the extras
                // initView reads, so passing them back in restores this selection.
                Intent intent = new Intent();
                Bundle bundle2 = new Bundle();
                bundle2.putString("riqi", riqi);
                bundle2.putString("renshu", renshu);
                bundle2.putString("shijian", shijian);
                bundle2.putInt("renshuwenzhi", renshuwenzhi);
                bundle2.putInt("riqiweizhi", riqiweizhi);
                bundle2.putInt("shijianweizhi", shijianweizhi);
                intent.putExtra("bundle2", bundle2);
                // Only this path sets a result; cancel and back finish without one.
                setResult(999, intent);
                finish();
                overridePendingTransition(0, R.anim.push_up_out);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.push_up_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes like cancel, with no result and the same exit animation.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_up_out);
    }
}
