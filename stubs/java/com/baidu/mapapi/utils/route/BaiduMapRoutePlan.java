// Stand-in for Baidu map SDK BaiduMapRoutePlan: answers as when the Baidu map app is not installed.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
    public static boolean openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        return false;
    }
}
