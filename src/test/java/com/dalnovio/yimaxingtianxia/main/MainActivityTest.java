package com.dalnovio.yimaxingtianxia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeFragment;
import com.dalnovio.yimaxingtianxia.my.MyFragment;
import com.dalnovio.yimaxingtianxia.periphery.PeripheryFragment;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest {

    /** Puts the device in 杭州市 西湖区, near the seed shops. */
    public static void locateDevice() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void launcherSwitchesThroughTheThreeTabs() {
        Net.start();
        locateDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = fragment(main, HomeFragment.class);
        ListView shops = home.getView().findViewById(R.id.listview);
        assertTrue(Net.waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() >= 2));
        assertEquals("杭州市", ((TextView) home.getView().findViewById(R.id.city_name)).getText().toString());

        main.findViewById(R.id.rb_periphery).performClick();
        Fragment periphery = fragment(main, PeripheryFragment.class);
        ListView cuisines = periphery.getView().findViewById(R.id.listview);
        assertTrue(Net.waitUntil(() -> cuisines.getCount() >= 2));
        assertTrue(home.isHidden());

        main.findViewById(R.id.rb_my).performClick();
        assertTrue(fragment(main, MyFragment.class).isVisible());
        assertTrue(periphery.isHidden());
    }

    static Fragment fragment(MainActivity main, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
