/*
 * Lets the user pick a reservation date, time slot and party size from three horizontal lists,
 * then hands the choice back to the calling screen. initView reads the earlier selection and time
 * string from the intent and builds 30 dates from today, each with a weekday name. initData fills
 * the time and head-count lists and highlights the starting items. initListener wires the list
 * taps and the two buttons. Taps update shared label and index fields, which the confirm button
 * packs into a Bundle. A slot on today's date is accepted only if it starts at least 30 minutes
 * after the clock time read in initView.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SpecSelectActivity extends BaseActivity {
    private Button quxiao,queding;
    private TextView tv_riqi,tv_renshu,tv_shijian;
    /**
     * Weekday labels, one per entry of months at the same index, filled by zhou_num.
     */
    ArrayList<String> list=new ArrayList<String>();
    /**
     * Time slot strings in "H:mm" form, filled by initData.
     */
    ArrayList<String> list1=new ArrayList<String>();
    /**
     * Head counts as strings, so index n holds n+1.
     */
    ArrayList<String> list2=new ArrayList<String>();
    /**
     * Thirty dates as "yyyy-MM-dd", index 0 being today.
     */
    String [] months;
    private HorizontalListView hListView;
    private HorizontalListView horizon_listview1;
    private HorizontalListView horizon_listview2;
    /**
     * Clock time read once in initView; today's slot checks compare against it rather than the
     * live time.
     */
    int hour;
    int minute;
    private String riqi,renshu;
    private HorizontalListViewAdapter hListViewAdapter;
    private HorizontalListViewAdapter1 hListViewAdapter1;
    private HorizontalListViewAdapter2 hListViewAdapter2;

    int renshuwenzhi=0;
    int riqiweizhi=0;
    int shijianweizhi =0;
    int renshuwenzhi_chuan,riqiweizhi_chuan,shijianweizhi_chuan;
    private String shijian = "";
    /**
     * Index of the chosen date as seen by the time list; 0 (today) turns on the 30-minute check.
     */
    int shiiain;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_specselect;
    }
    @Override
    public void initView() {
        Intent intent=getIntent();
        // Missing extras default to index 0 for head count (one person), 1 for date (tomorrow) and
        // 2 for time.
        renshuwenzhi_chuan = intent.getIntExtra("renshuwenzhi", 0);
        riqiweizhi_chuan = intent.getIntExtra("riqiweizhi", 1);
        shijianweizhi_chuan = intent.getIntExtra("shijianweizhi", 2);
        shijian = intent.getStringExtra("dangqianchuandeshijian");
        quxiao=(Button)findViewById(R.id.quxiao);
        queding=(Button)findViewById(R.id.queding);
        tv_riqi=(TextView)findViewById(R.id.tv_riqi);
        tv_renshu=(TextView)findViewById(R.id.tv_renshu);
        tv_shijian=(TextView)findViewById(R.id.tv_shijian);
        hListView=(HorizontalListView)findViewById(R.id.horizon_listview);
        horizon_listview1=(HorizontalListView)findViewById(R.id.horizon_listview1);
        horizon_listview2=(HorizontalListView)findViewById(R.id.horizon_listview2);
        // Builds months and list, which every date label depends on.
        time();
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute= c.get(Calendar.MINUTE);
        // Shows the second space-separated token of the passed time string; the string must hold a
        // space, or index 1 does not exist and this throws.
        tv_shijian.setText(shijian.split(" ")[1]);
    }
    @Override
    public void initListener() {
        // Starts from the caller's date, so confirming without a tap returns it; shiiain gets the
        // same index so the time check knows whether that date is today.
        riqiweizhi = riqiweizhi_chuan;
        shiiain = riqiweizhi_chuan;
        riqi = riqiLabel(riqiweizhi_chuan);
        // list2 must already be filled by initData, otherwise get throws.
        renshuwenzhi = renshuwenzhi_chuan;
        // Stored with a space before 人, while the visible label set in initData has none.
        renshu = list2.get(renshuwenzhi_chuan)+" 人";
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0-2 get relative-day words and later ones the weekday from list,
                // matching riqiLabel.
                if (position==0){
                    riqiweizhi=0;
                    riqi =months[position] +" 今天";
                    tv_riqi.setText(months[position] +" 今天");
                }else if (position ==1){
                    riqiweizhi=1;
                    riqi =months[position] +" 明天";
                    tv_riqi.setText(months[position] + " 明天");
                }else if (position ==2){
                    riqiweizhi=2;
                    riqi =months[position] +" 后天";
                    tv_riqi.setText(months[position] + " 后天");
                }else {
                    riqiweizhi=position;
                    riqi =months[position] + " " + list.get(position);
                    tv_riqi.setText(months[position] +" "+list.get(position));
                }
                hListViewAdapter.notifyDataSetChanged();
                hListViewAdapter.setSelectIndex(position);

                // Only later slot taps read this; a time already accepted is not rechecked when
                // the date is switched back to today.
                shiiain = position;
            }
        });
        horizon_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any date after today accepts every slot.
                if (shiiain > 0) {
                    shijianweizhi = position;
                    shijian = "" +list1.get(position);
                    tv_shijian.setText("" + list1.get(position));
                    hListViewAdapter1.setSelectIndex(position);
                    hListViewAdapter1.notifyDataSetChanged();
                } else {
                    // Compares minutes since midnight: at 14:10 the bound is 880, so "14:30" (870)
                    // is refused, "15:00" (900) is accepted, and a slot equal to the bound passes.
                    int i = (hour * 60 + minute) + 30;   //当前时间加30分钟
                    int h = (Integer.parseInt(list1.get(position).split(":")[0])) * 60;
                    int m = (Integer.parseInt(list1.get(position).split(":")[1]));
                    if (i > h + m) {
                        Toast.makeText(SpecSelectActivity.this, "该时间段不可预订", Toast.LENGTH_SHORT).show();
                        // The highlight stays on the earlier slot, and shijian and
                        // shijianweizhi keep their earlier values.
                    } else {
                        shijianweizhi = position;
                        shijian = "" + list1.get(position);
                        tv_shijian.setText("" + list1.get(position));
                        hListViewAdapter1.setSelectIndex(position);
                        hListViewAdapter1.notifyDataSetChanged();
                    }
                }
            }
        });
        horizon_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                renshuwenzhi=position;
                // renshu keeps a space before 人 for the result; the visible label does not.
                renshu=list2.get(position)+" 人";
                tv_renshu.setText(list2.get(position)+"人");
                hListViewAdapter2.notifyDataSetChanged();
                hListViewAdapter2.setSelectIndex(position);
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the choice from the Bundle under "bundle2" with result code
                // 999. Until a slot is accepted, shijian is still the full passed string and
                // shijianweizhi is 0.
                Intent intent=new Intent();
                Bundle bundle2 = new Bundle();
                bundle2.putString("riqi", riqi);
                bundle2.putString("renshu", renshu);
                bundle2.putString("shijian", shijian);
                bundle2.putInt("renshuwenzhi", renshuwenzhi);
                bundle2.putInt("riqiweizhi", riqiweizhi);
                bundle2.putInt("shijianweizhi", shijianweizhi);
                intent.putExtra("bundle2", bundle2);
                setResult(999,intent);
                finish();
                overridePendingTransition(0,R.anim.push_up_out);

                Log.i("asdadsad","2"+riqi);

            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // No result is set, so the caller receives the default cancelled result.
                    finish();
                    overridePendingTransition(0,R.anim.push_up_out);
                }
            }
        });
    }
    @Override
    public void initData() {
        // The adapter gets months and list, both filled by time().
        hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), months,list);
        hListView.setAdapter(hListViewAdapter);
        // 预约时间
        list1.add("8:30");
        list1.add("9:00");
        list1.add("9:30");
        list1.add("10:00");
        list1.add("10:30");
        list1.add("11:00");
        list1.add("11:30");
        list1.add("12:00");
        list1.add("12:30");
        list1.add("13:00");
        list1.add("13:30");
        list1.add("14:00");
        list1.add("14:30");
        list1.add("15:00");
        list1.add("15:30");
        list1.add("16:00");
        list1.add("16:30");
        list1.add("17:00");
        list1.add("17:30");
        list1.add("18:00");
        list1.add("18:30");
        list1.add("19:00");
        list1.add("19:30");
        list1.add("20:00");
        // 24 slots, 8:30 to 20:00 in half-hour steps.
        hListViewAdapter1=new HorizontalListViewAdapter1(getApplicationContext(),list1);
        horizon_listview1.setAdapter(hListViewAdapter1);
        // Position 10 is "13:30"; the highlight is set separately further down.
        horizon_listview1.setSelection(10);
        // Index n holds n+1, so a passed index of 0 shows one person.
        for (int i=1; i<=50; i++){
            list2.add(""+i);
        }
        hListViewAdapter2=new HorizontalListViewAdapter2(getApplicationContext(),list2);
        horizon_listview2.setAdapter(hListViewAdapter2);

        // Shows and highlights the passed selections; a date index outside 0-29 or a head-count
        // index outside 0-49 throws here.
        tv_riqi.setText(riqiLabel(riqiweizhi_chuan));
        tv_renshu.setText(list2.get(renshuwenzhi_chuan)+"人");
        hListViewAdapter.setSelectIndex(riqiweizhi_chuan);
        hListViewAdapter2.setSelectIndex(renshuwenzhi_chuan);

        // Highlights the first slot whose hour is later than the current hour, ignoring minutes.
        // At 14:10 that is "15:00" (index 13); at 20:00 or later nothing matches and no slot is
        // highlighted. Only the highlight moves, not shijian or shijianweizhi.
        for (int i = 0; i < list1.size(); i++) {
            int h = (Integer.parseInt(list1.get(i).split(":")[0]));
            if (hour < h) {
                hListViewAdapter1.setSelectIndex(i);
                hListViewAdapter1.notifyDataSetChanged();
                break;
            }
        }

    }
    //捕获返回事件传递到系统
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the confirm and cancel buttons.
        overridePendingTransition(0,R.anim.push_up_out);
    }
        //生成从今天起30天的日期
        public void time() {
            //java.util.Calendar是一个抽象类，可以通过get()方法取得这些变量的值
            Calendar c = Calendar.getInstance();
            months=new String[30];
            for (int i = 0; i < 30; i++) {
                // 使用SimpleDateFormat类的format方法把从Calendar获得的毫秒数转换成"yyyy-MM-dd"格式的字符串
                months[i] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getTimeInMillis()));
                // add()方法按照Calendar类的字段进行计算
                c.add(Calendar.DATE, 1);
            }
            // Weekday labels come from these strings, so list lines up with months index by index.
            zhou_num();
        }
    /**
     * Builds the same label as a date tap: a relative-day word for 0-2, otherwise the weekday from
     * list; position must be 0-29.
     */
    private String riqiLabel(int position) {
        if (position == 0) {
            return months[position] + " 今天";
        } else if (position == 1) {
            return months[position] + " 明天";
        } else if (position == 2) {
            return months[position] + " 后天";
        }
        return months[position] + " " + list.get(position);
    }
    // 显示周几
    public void zhou_num() {
        for (int i = 0; i < months.length; i++) {
            String name = months[i];
            String zhou = getWeek(name);
            list.add(zhou);
        }
    }
    /**
     * Maps DAY_OF_WEEK to a Chinese label, with 1 (Sunday) giving "周天"; only one branch can match.
     * If parsing fails, the Calendar keeps the current time, so today's weekday is returned.
     */
    public static String getWeek(String time){
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 1){
            Week += "周天";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 2){
            Week +="周一";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 3){
            Week += "周二";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 4){
            Week += "周三";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 5){
            Week += "周四";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 6){
            Week += "周五";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 7){
            Week += "周六";
        }
        return Week;
    }
}
