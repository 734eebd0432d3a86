/*
 * Robolectric tests of the home screen: Net.start runs before each test, launch places the device
 * through DeviceGeocoder and builds MainActivity, and each test waits with Net.waitUntil for the
 * asynchronous loads before checking the list, grid and notice views, the "home" preferences and
 * the activities that clicks start.
 */
package com.dalnovio.yimaxingtianxia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.city.ActivitySelectCity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ChongZhiActivity;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.WebViewActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HomeJobsTest {

	@Before
	public void setUp() {
		Net.start();
	}

	/** Puts the device (杭州市 西湖区 by its geocoder) at 江南火锅 黄龙店 and opens the launcher. */
	public static MainActivity launch() {
		DeviceGeocoder.city = "杭州市";
		DeviceGeocoder.district = "西湖区";
		DeviceGeocoder.locate(30.27, 120.138);
		// setup() runs the activity's lifecycle through resume and makes it visible before
		// returning it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String shopName(ListView list, int i) {
		// Builds a fresh row from the adapter for position i, so the check does not depend on
		// which rows are on screen.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	static boolean hasText(View v, String text) {
		// Depth-first search for a TextView whose whole text equals the given string.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void launcherLocatesAndLoadsTheFeedOfTheCity() {
		MainActivity a = launch();
		final ListView list = a.findViewById(R.id.listview);
		// Waits for the feed to hold exactly two shops before reading any view.
		assertTrue(Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("杭州市", ((TextView) a.findViewById(R.id.city)).getText().toString());
		SharedPreferences home = a.getSharedPreferences("home", Context.MODE_PRIVATE);
		// "jingdu" holds the second number passed to locate and "weidu" the first.
		assertEquals("120.138", home.getString("jingdu", ""));
		assertEquals("30.27", home.getString("weidu", ""));
		assertEquals("杭州市", home.getString("cityname", ""));
		assertEquals("西湖区", home.getString("diqu", ""));
		// nearest first: the device stands at 江南火锅
		assertEquals("江南火锅", shopName(list, 0));
		assertEquals("湘味小馆", shopName(list, 1));
		assertEquals(1, ((AbsListView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(((ViewGroup) a.findViewById(R.id.vf)).getChildCount() >= 2);

		// Clicking position 0 with a null view passes no row to the click handler; the first,
		// nearest shop must open ShopActivity_xin with crid "2".
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("crid"));
	}

	@Test
	public void withoutAFixTheAppAsksForTheLocationPermission() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Idling the main looper runs posted work, so the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertTrue(hasText(d.getWindow().getDecorView(), "权限提醒"));
	}

	@Test
	public void pickedCityReloadsTheFeedAndStoresTheCity() {
		MainActivity a = launch();
		final ListView list = a.findViewById(R.id.listview);
		assertTrue(Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		a.findViewById(R.id.ll_dingwei).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivitySelectCity.class.getName(), pick.getComponent().getClassName());

		ActivitySelectCity picker = Robolectric.buildActivity(ActivitySelectCity.class, pick).setup().get();
		ListView cities = picker.findViewById(R.id.lv_city);
		// The index comes from R.array.city, so the test still works if the list is reordered; it
		// is passed as both position and id.
		int at = Arrays.asList(picker.getResources().getStringArray(R.array.city)).indexOf("上海市");
		cities.performItemClick(null, at, at);
		// The picker's result is delivered to MainActivity by hand; the test itself built the
		// picker from the recorded intent.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		final SharedPreferences home = a.getSharedPreferences("home", Context.MODE_PRIVATE);
		// The reload is done when the stored district changes and the list shows the new first
		// shop while keeping two entries.
		assertTrue(Net.waitUntil(() -> "黄浦区".equals(home.getString("diqu", "")) && list.getAdapter().getCount() == 2
				&& shopName(list, 0).equals("海派本帮菜") && shopName(list, 1).equals("湘味小馆")));
		assertEquals("上海市", home.getString("cityname", ""));
		assertEquals("上海市", ((TextView) a.findViewById(R.id.city)).getText().toString());
		// the reload's notices replace the first load's
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.vf)).getChildCount());
	}

	@Test
	public void bannersOpenWebPageTopUpAndShop() {
		MainActivity a = launch();
		final ViewGroup pager = a.findViewById(R.id.viewpager);
		// Waits for all three banner children.
		assertTrue(Net.waitUntil(() -> pager.getChildCount() == 3));
		Map<String, Intent> opened = new HashMap<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			// Keyed by target class, so the banners may come in any order; two banners with the
			// same target would overwrite each other.
			opened.put(next.getComponent().getClassName(), next);
		}
		// The web page banner must pass its address in the "url" extra.
		assertEquals("http://www.server.example/page/news.html", opened.get(WebViewActivity.class.getName()).getStringExtra("url"));
		assertTrue(opened.containsKey(ChongZhiActivity.class.getName()));
		assertEquals("2", opened.get(ShopActivity.class.getName()).getStringExtra("crid"));
	}
}
