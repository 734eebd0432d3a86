/*
 * Covers booking from the home page. With a location fix and a shadowed geocoder, MainActivity
 * resolves the city. The time picker is then opened, answered and its result delivered back by
 * hand, before YuDingLieBiaoActivity starts with date, party and time extras. The list screen
 * loads shops from the stub, narrows them by a cuisine chosen in a popup, and opens
 * ShopActivity_xin for a tapped shop. A second test opens the list screen directly, with
 * preferences written and an empty time.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookableShopsJobsTest.HangzhouGeocoder.class)
public class BookableShopsJobsTest {

	/** The device's geocoder: every position lies in 杭州市 西湖区. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		/**
		 * Ignores its arguments: any coordinates and any maxResults give the same single address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("杭州市");
			address.setSubLocality("西湖区");
			return Collections.singletonList(address);
		}
	}

	@Before
	public void setUp() {
		Net.start();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String shop(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void homePickerListsBookableShopsAndTheirFiltersOpenAShop() {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.138);
		fix.setTime(System.currentTimeMillis());
		// A fresh network fix is registered so the home page has a last known position to geocode.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city saved in the "home" preferences is the shadow's locality, so the fix went
		// through the geocoder.
		assertTrue(Net.waitUntil(() -> "杭州市".equals(app.getSharedPreferences("home", 0).getString("cityname", ""))));

		main.findViewById(R.id.yudingshijian).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SpecSelect1Activity.class.getName(), pick.getComponent().getClassName());
		SpecSelect1Activity picker = Robolectric.buildActivity(SpecSelect1Activity.class, pick).setup().get();
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview)).performItemClick(null, 1, 1); // 明天
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview1)).performItemClick(null, 21, 21); // 19:00
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview2)).performItemClick(null, 3, 3); // 4 人
		picker.findViewById(R.id.queding).performClick();
		// The picker's result is not routed back on its own; its code and intent are delivered to
		// main by hand, with pick as the request.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Positions 1, 21 and 3 chose 明天, 19:00 and 4 人, and the home page now shows the chosen
		// time.
		assertEquals("19:00", text(main, R.id.tv_shijian));

		main.findViewById(R.id.but_yuding).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(YuDingLieBiaoActivity.class.getName(), next.getComponent().getClassName());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// riqi is tomorrow's date in yyyy-MM-dd followed by " 明天", computed here with the same
		// Calendar step of one day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 明天", next.getStringExtra("riqi"));
		assertEquals("4 人", next.getStringExtra("renshu"));
		assertEquals("19:00", next.getStringExtra("dangqianchuandeshijian"));

		final YuDingLieBiaoActivity a = Robolectric.buildActivity(YuDingLieBiaoActivity.class, next).setup().get();
		final ListView list = a.findViewById(R.id.chewei_list);
		// The stub is expected to return three shops for this city and slot.
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 3));
		assertEquals("19:00", text(a, R.id.tv_shijian));
		assertEquals("4 人", text(a, R.id.tv_renshu));

		a.findViewById(R.id.ll_num2).performClick();
		// The cuisine list lives in the popup that ll_num2 opens, reached through the
		// application's latest popup window.
		final ListView cuisines = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview1);
		assertTrue(Net.waitUntil(() -> cuisines.getAdapter().getCount() == 4));
		cuisines.performItemClick(null, 1, 1); // 火锅
		// Filtering on 火锅 leaves only 江南火锅(黄龙店).
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 1 && shop(list, 0).equals("江南火锅(黄龙店)")));

		list.performItemClick(null, 0, 0);
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), shop.getComponent().getClassName());
		// crid goes over as the string "2", the same id ShopPageJobsTest opens this shop with.
		assertEquals("2", shop.getStringExtra("crid"));
	}

	@Test
	public void withoutATimeTheListStillLoads() {
		Application app = RuntimeEnvironment.getApplication();
		// Coordinates, city and district are written straight into the "home" preferences, so this
		// test needs no fix and no geocoder call.
		app.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString("jingdu", "120.138").putString("weidu", "30.27")
				.putString("cityname", "杭州市").putString("diqu", "西湖区").commit();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// before 8:00 the home page has no slot to offer and passes an empty time
		final YuDingLieBiaoActivity a = Robolectric.buildActivity(YuDingLieBiaoActivity.class, new Intent(app, YuDingLieBiaoActivity.class)
				.putExtra("riqi", today).putExtra("renshu", "1").putExtra("dangqianchuandeshijian", "").putExtra("shifoushidnagqianweizhi", "no")).setup().get();
		final ListView list = a.findViewById(R.id.chewei_list);
		// With an empty time and a party of 1, the stub is expected to return two shops.
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 2));
		// The extra "1" is shown as "1人" with no space, unlike the picker's "4 人", which is passed
		// through as it stands.
		assertEquals("1人", text(a, R.id.tv_renshu));
	}
}
