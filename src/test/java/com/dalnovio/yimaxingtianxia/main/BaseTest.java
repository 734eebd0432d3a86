/*
 * Robolectric tests for shared app pieces: the about screen's back arrow, the WebView screen
 * loading its "url" extra, the application's activity list being finished together, and
 * LocationService reporting first a failure and then a device position. Each test builds real
 * activities or a service and checks the state right after driving them. Where results are posted
 * to the main looper, the test drains it first.
 */
package com.dalnovio.yimaxingtianxia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.my.setting.RuanJianGuanYuActivity;
import com.dalnovio.yimaxingtianxia.utils.WebViewActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void baseActivityShowsItsLayoutAndBackFinishes() {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before findViewById runs.
        RuanJianGuanYuActivity about = Robolectric.buildActivity(RuanJianGuanYuActivity.class).setup().get();
        View back = about.findViewById(R.id.ic_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(about.isFinishing());

        Intent intent = new Intent().putExtra("url", "http://www.server.example/help.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webview = web.findViewById(R.id.webview);
        // The shadow records the last URL passed to loadUrl, so the "url" extra must reach the
        // WebView unchanged.
        assertEquals("http://www.server.example/help.html", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void exitFinishesEveryAddedActivity() {
        Activity first = Robolectric.buildActivity(RuanJianGuanYuActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(RuanJianGuanYuActivity.class).setup().get();
        // Both activities go into the MyApplication singleton's list, and exit() must finish each
        // of them, not only the latest.
        MyApplication.getInstance().addActivity(first);
        MyApplication.getInstance().addActivity(second);
        MyApplication.getInstance().exit();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationServiceDeliversDeviceFixOrFailureType() {
        Context context = RuntimeEnvironment.getApplication();
        LocationService service = new LocationService(context);
        // A one-slot array lets the anonymous listener hand its result out, because a captured
        // local must be effectively final.
        final BDLocation[] got = new BDLocation[1];
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                got[0] = location;
            }
        };
        service.registerListener(listener);
        service.setLocationOption(service.getDefaultLocationClientOption());
        service.start();
        // Idling the main looper runs the callbacks posted there, so got[0] is filled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // DeviceGeocoder has no position yet, so the service must answer with the criteria-failure
        // type.
        assertEquals(BDLocation.TypeCriteriaException, got[0].getLocType());

        // Once the device is placed at 30.28, 120.13, the next start must deliver a network-type
        // result with exactly that point and the city and district the shadow gives for it.
        DeviceGeocoder.locate(30.28, 120.13);
        service.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BDLocation.TypeNetWorkLocation, got[0].getLocType());
        assertEquals("杭州市", got[0].getCity());
        assertEquals("西湖区", got[0].getDistrict());
        assertEquals(30.28, got[0].getLatitude(), 1e-9);
        assertEquals(120.13, got[0].getLongitude(), 1e-9);
        service.stop();
    }
}
