package com.dalnovio.yimaxingtianxia.my.youhuijuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.ShiXiaoFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.WeiShiYongFragment;
import com.dalnovio.yimaxingtianxia.my.youhuijuan.viewpager.YiShiYongFragment;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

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

		assertEquals("10 满100元可用 仅可用于堂食|15 满150元可用 仅可用于预订", rows(a, WeiShiYongFragment.class));
		assertEquals("5 满50元可用 仅可用于预订|8 满80元可用 仅可用于堂食", rows(a, YiShiYongFragment.class));
		assertEquals("20 满200元可用 仅可用于堂食|30 满300元可用 仅可用于预订", rows(a, ShiXiaoFragment.class));

		a.findViewById(R.id.yishixiao).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.dd_viewPager)).getCurrentItem());
		a.findViewById(R.id.yishiyong).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.dd_viewPager)).getCurrentItem());
	}

	/** Waits for the tab's first page and gives its rows as "money tiaojian xianzhi|...". */
	static String rows(YouHuiJuanActivity a, Class<? extends Fragment> tab) {
		final ListView lv = (ListView) MeTab.fragment(a, tab).getView().findViewById(R.id.listview);
		assertTrue(Net.waitUntil(() -> lv.getAdapter().getCount() == 2));
		ListAdapter ad = lv.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < ad.getCount(); p++) {
			android.view.View r = ad.getView(p, null, lv);
			s.append(p > 0 ? "|" : "").append(text(r, R.id.money)).append(' ').append(text(r, R.id.tiaojian)).append(' ').append(text(r, R.id.xianzhi));
		}
		return s.toString();
	}

	static String text(android.view.View r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}
}
