/*
 * Tests the coupon screen's three tabs. The first test reads two rows from each tab, checks money,
 * condition and limit texts, and checks that the header clicks switch ViewPager pages. The second
 * test seeds twelve unused coupons and pages through them with pullUp, checking that a last, empty
 * page keeps the rows and hides the empty view. rows and pullUp wait on the network through
 * Net.waitUntil; MeTab.fragment finds each tab's fragment in the activity.
 */
package com.dalnovio.yimaxingtianxia.my.youhuijuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.ShiXiaoFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.WeiShiYongFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.YiShiYongFragment;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	@Test
	public void meOpensCouponsWithUnusedUsedAndExpiredTabs() {
		Net.start();
		Net.login(RuntimeEnvironment.getApplication());
		Intent i = MeTab.tap(R.id.youhuijuan);
		assertEquals(YouHuiJuanActivity.class.getName(), i.getComponent().getClassName());
		YouHuiJuanActivity a = Robolectric.buildActivity(YouHuiJuanActivity.class, i).setup().get();

		// Every tab is expected to hold exactly two seeded coupons; rows fails on any other count.
		assertEquals("10 满100元可用 仅可用于堂食|15 满150元可用 仅可用于预订", rows(a, WeiShiYongFragment.class));
		assertEquals("5 满50元可用 仅可用于预订|8 满80元可用 仅可用于堂食", rows(a, YiShiYongFragment.class));
		assertEquals("20 满200元可用 仅可用于堂食|30 满300元可用 仅可用于预订", rows(a, ShiXiaoFragment.class));

		// Header clicks switch pages: yishixiao goes to index 2, then yishiyong to index 1.
		a.findViewById(R.id.yishixiao).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.dd_viewPager)).getCurrentItem());
		a.findViewById(R.id.yishiyong).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.dd_viewPager)).getCurrentItem());
	}

	@Test
	public void unusedTabPagesThroughTwelveCouponsAndKeepsThemAtTheEnd() throws Exception {
		// a seed whose new users get 12 unused coupons (10 and 15, then 101..110)
		JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		// Ten coupons priced 101 to 110, all with state 0, are appended to the new user's list,
		// which already holds 10 and 15.
		for (int i = 1; i <= 10; i++)
			db.getJSONObject("newuser").getJSONArray("coupons").put(new JSONObject().put("price", 100 + i).put("term", 500).put("type", "堂食").put("days", 30).put("state", 0));
		File seed = File.createTempFile("seed", ".json");
		Files.write(seed.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
		// The property is set only around Net.start and Net.login and cleared in finally, so it is
		// not left set even when either throws.
		System.setProperty("stub.seed", seed.getPath());
		try {
			Net.start();
			Net.login(RuntimeEnvironment.getApplication());
		} finally {
			System.clearProperty("stub.seed");
		}
		YouHuiJuanActivity a = Robolectric.buildActivity(YouHuiJuanActivity.class).setup().get();
		WeiShiYongFragment f = MeTab.fragment(a, WeiShiYongFragment.class);
		ListView lv = (ListView) f.getView().findViewById(R.id.listview);
		// The first page holds 10 of the 12 coupons.
		assertTrue(Net.waitUntil(() -> lv.getAdapter().getCount() == 10));
		// The second page adds the remaining 2, for 12 in all.
		pullUp(f);
		assertEquals(12, lv.getAdapter().getCount());
		pullUp(f); // page 3 is empty: the 12 rows stay on screen
		assertEquals(12, lv.getAdapter().getCount());
		// After the empty third page, the list must stay visible and the ll_kongbai empty view
		// hidden.
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.discover_swipe_refresh).getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.ll_kongbai).getVisibility());
		Set<String> prices = new HashSet<>();
		// Prices 10, 15 and 101 to 110 are all different, so 12 distinct money texts prove no row
		// was loaded twice or dropped.
		for (int p = 0; p < 12; p++) prices.add(text(lv.getAdapter().getView(p, null, lv), R.id.money));
		assertEquals(12, prices.size());
	}

	/** Loads more as releasing at the bottom does (footer shown, then RequestWeiShiYong) and waits for the answer. */
	static void pullUp(WeiShiYongFragment f) {
		// The footer is made visible before the request, as the scroll listener would. Its return
		// to GONE signals that the answer has been handled.
		View footer = f.getView().findViewById(R.id.footview_container);
		footer.setVisibility(View.VISIBLE);
		f.RequestWeiShiYong();
		assertTrue(Net.waitUntil(() -> footer.getVisibility() == View.GONE));
	}

	/** Waits for the tab's first page and gives its rows as "money tiaojian xianzhi|...". */
	static String rows(YouHuiJuanActivity a, Class<? extends Fragment> tab) {
		final ListView lv = (ListView) MeTab.fragment(a, tab).getView().findViewById(R.id.listview);
		// Waits for exactly two rows. A tab that loads a different number fails here rather than
		// producing a partial string.
		assertTrue(Net.waitUntil(() -> lv.getAdapter().getCount() == 2));
		ListAdapter ad = lv.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < ad.getCount(); p++) {
			android.view.View r = ad.getView(p, null, lv);
			// The three texts of a row are joined by spaces, and rows by "|", with no leading
			// separator.
			s.append(p > 0 ? "|" : "").append(text(r, R.id.money)).append(' ').append(text(r, R.id.tiaojian)).append(' ').append(text(r, R.id.xianzhi));
		}
		return s.toString();
	}

	static String text(android.view.View r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}
}
