/*
 * Drives two home-screen routes into HotStoreActivity and on to a shop page: the first hot-chain
 * tile in the home grid, and the second cuisine in the nearby tab's list. setUp starts the Net
 * helper and launches MainActivity through HomeJobsTest.launch, with the DeviceGeocoder shadow
 * supplying the location. openFirstShop builds the store activity from whichever intent the home
 * screen started, taps its single row and returns the shop intent. Each test then only checks the
 * crid that comes out.
 */
package com.dalnovio.yimaxingtianxia.home.hotstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeJobsTest;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HotStoreJobsTest {
	/**
	 * Replaced by setUp before each test; both tests read views and started intents from it.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		Net.start();
		main = HomeJobsTest.launch();
	}

	/** Opens the HotStoreActivity the app started and taps its first shop; returns the started intent. */
	Intent openFirstShop(Intent intent) {
		assertEquals(HotStoreActivity.class.getName(), intent.getComponent().getClassName());
		HotStoreActivity store = Robolectric.buildActivity(HotStoreActivity.class, intent).setup().get();
		final ListView list = store.findViewById(R.id.listivew);
		// The list fills after its request answers. Waiting for exactly one row also fixes the
		// filtered result, so a second matching shop would fail here before the click.
		assertTrue(Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void hotChainOnHomeListsItsShopsHere() {
		final AbsListView grid = main.findViewById(R.id.gridview);
		assertTrue(Net.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("biaoji", 0));
		// 湘味小馆 has a branch in 上海 too; the list keeps to the device's district
		assertEquals("1", openFirstShop(intent).getStringExtra("crid"));
	}

	@Test
	public void nearbyCuisineListsItsShops() {
		main.findViewById(R.id.rb_periphery).performClick();
		// The tab click adds a second fragment, and get(1) below takes the one listed second by
		// the fragment manager.
		assertTrue(Net.waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 2));
		final ListView cuisines = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
		assertTrue(Net.waitUntil(() -> cuisines.getAdapter() != null && cuisines.getAdapter().getCount() == 4));
		// Position 1 is the second cuisine row, which the next assertion expects to be 火锅.
		cuisines.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("火锅", intent.getStringExtra("name"));
		assertEquals("2", openFirstShop(intent).getStringExtra("crid"));
	}
}
