/*
 * Robolectric test that the launcher, with the device placed near the seeded shops, fills the home
 * list and the city label. It then switches tabs so that only the chosen tab's fragment is shown.
 * Net.start() supplies the server answers and the DeviceGeocoder shadow supplies the position;
 * StartApp reuses locateDevice.
 */
package com.dalnovio.yimaxingtianxia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeFragment;
import com.dalnovio.yimaxingtianxia.my.MyFragment;
import com.dalnovio.yimaxingtianxia.periphery.PeripheryFragment;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest {

    /** Puts the device in 杭州市 西湖区, near the seed shops. */
    public static void locateDevice() {
        // Both callers run this before building MainActivity, so the first location request
        // already sees this point.
        DeviceGeocoder.locate(30.2741, 120.1551);
    }

    @Test
    public void launcherSwitchesThroughTheThreeTabs() {
        Net.start();
        locateDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = MeTab.fragment(main, HomeFragment.class);
        ListView shops = home.getView().findViewById(R.id.listview);
        // Net.waitUntil polls the condition and reports whether it became true; a null adapter
        // means the first answer has not arrived yet.
        assertTrue(Net.waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() >= 2));
        assertEquals("杭州市", ((TextView) home.getView().findViewById(R.id.city_name)).getText().toString());

        main.findViewById(R.id.rb_periphery).performClick();
        Fragment periphery = MeTab.fragment(main, PeripheryFragment.class);
        ListView cuisines = periphery.getView().findViewById(R.id.listview);
        assertTrue(Net.waitUntil(() -> cuisines.getCount() >= 2));
        // Switching tabs hides the home fragment instead of removing it, so the same instance can
        // still be checked.
        assertTrue(home.isHidden());

        main.findViewById(R.id.rb_my).performClick();
        assertTrue(MeTab.fragment(main, MyFragment.class).isVisible());
        assertTrue(periphery.isHidden());
    }
}
