/*
 * Process-wide setup: onCreate stores the singleton, initialises ImageLoader, builds two shared
 * display options and creates the location service. It also keeps a list of activities that exit
 * finishes together.
 */
package com.dalnovio.yimaxingtianxia.main;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：图片加载、定位服务，以及一次流程中打开的页面（exit 时一起关闭）
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static MyApplication instance;
    /**
     * Both options cache in memory and differ only in corner radius, 10 versus 20 pixels.
     */
    public static DisplayImageOptions options_yuanjiao1;
    public static DisplayImageOptions options_yuanjiao2;

    public LocationService locationService;
    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImageLoader must be initialised before any screen loads an image, so it is done at
        // process start.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        options_yuanjiao1 = new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        options_yuanjiao2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        locationService = new LocationService(getApplicationContext());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The list is cleared after the loop, so the next flow starts empty.
        activityList.clear();
    }
}
