/*
 * Supplies picker data: party sizes "1" to "50", half-hour slots from 8:30 to 20:00, and 30
 * consecutive yyyy-MM-dd dates starting today with matching weekday labels. Each list is an
 * instance field that the methods append to, so calling a method twice on one instance returns its
 * entries duplicated. time() fills months and then calls zhou_num, which builds the weekday labels
 * from it.
 */
package com.dalnovio.yimaxingtianxia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间数据
 */
public class Time {
    /**
     * Null until time() runs; zhou_num iterates over it, so it must not be called first.
     */
    String months[];
    /**
     * Weekday labels, one per entry of months at the same index.
     */
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> list1 = new ArrayList<>();
    ArrayList<String> list2 = new ArrayList<>();

    public ArrayList<String> renshu() {

        // Appends to the field rather than a new list, so a second call on the same instance
        // returns 100 entries.
        for (int i=1;i<=50;i++){
            list2.add(""+i);
        }
    return list2;
    }
//静态数创建
    public ArrayList<String> shijian() {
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

        return list1;
    }
//动态生成日期
    public String[] time()
    {

        Calendar c = Calendar.getInstance();
        // Index 0 is today, and each later index is one day after the previous.
        months= new String[30]; // 这里写三十天的日期
        for (int i = 0; i < 30; i++) {

            months[i] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getTimeInMillis()));
            // Calendar.add rolls over month and year ends, so the 30 dates stay consecutive.
            c.add(Calendar.DATE, 1);
        }
        zhou_num();
        return months;

    }
//计算每个日期对应的星期
    public void zhou_num()
    {
        for (int i=0;i<months.length;i++)
        {
            String name= months[i];
            String zhou=getWeek(name);
            list.add(zhou);
        }
    }
    /**
     * Parses a yyyy-MM-dd string and maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is
     * Saturday, to a weekday label. If parsing fails, the calendar keeps the current time, so
     * today's weekday is returned.
     */
    public static String getWeek(String time){
        String Week = "";

        SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // At most one of these seven checks matches, so Week ends up holding a single label.
        if(c.get(Calendar.DAY_OF_WEEK) == 1){
            Week += "周天";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 2){
            Week += "周一";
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
