/*
 * Checks the reserve-seat list that LookCarActivity shows when started with qingqiubiaoji "2". It
 * covers the header text, the default order, price sort, district and area filters, the empty
 * state for a cuisine with no shop, and opening a shop. Filters stack, so each expected list
 * assumes every earlier pick. popupList waits for a popup list's row count before returning, and
 * names() reads the rows as the adapter renders them.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReserveSeatJobsTest {

	/**
	 * Builds one name per adapter row by rendering each row without a recycled view. Whole lists
	 * are compared with the result, so row order matters.
	 */
	static List<String> names(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return r;
	}

	/** Taps a filter tab and returns the list in the popup it opens, once it has n rows. */
	static ListView popupList(LookCarActivity a, int tab, int id, final int n) {
		// The latest popup is the one this click showed. n is the row count that marks its list as
		// loaded, e.g. 3 sort options, 2 districts, 4 cuisines.
		a.findViewById(tab).performClick();
		final ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
		assertTrue(Net.waitUntil(() -> l.getAdapter().getCount() == n));
		return l;
	}

	@Test
	public void filtersNarrowTheReserveSeatListAndARowOpensTheShop() {
		Net.start();
		Context app = RuntimeEnvironment.getApplication();
		// where HomeFragment's fix left the device: at 江南火锅 in 杭州市 西湖区
		app.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString("jingdu", "120.138").putString("weidu", "30.27")
				.putString("cityname", "杭州市").putString("diqu", "西湖区").commit();
		Intent intent = new Intent(app, LookCarActivity.class).putExtra("qingqiubiaoji", "2").putExtra("shifoushidnagqianweizhi", "yes");
		LookCarActivity a = Robolectric.buildActivity(LookCarActivity.class, intent).setup().get();
		assertEquals("预订占座", ((TextView) a.findViewById(R.id.name)).getText().toString());
		final ListView list = a.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("江南火锅(黄龙店)", "湘味小馆(文三路店)", "湖滨面馆(湖滨店)"), names(list));

		popupList(a, R.id.ll_num4, R.id.listview1, 3).performItemClick(null, 2, 2); // 价格最优
		// Price-best order reverses the three default rows.
		assertTrue(Net.waitUntil(() -> names(list).equals(Arrays.asList("湖滨面馆(湖滨店)", "湘味小馆(文三路店)", "江南火锅(黄龙店)"))));

		popupList(a, R.id.ll_num1, R.id.listview1, 2).performItemClick(null, 0, 0); // 西湖区
		final ListView areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview2);
		assertTrue(Net.waitUntil(() -> areas.getAdapter().getCount() == 2));
		// Area row 1 narrows the three shops to the one at 黄龙.
		areas.performItemClick(null, 1, 1); // 黄龙
		assertTrue(Net.waitUntil(() -> names(list).equals(Arrays.asList("江南火锅(黄龙店)"))));

		ListView cuisines = popupList(a, R.id.ll_num2, R.id.listview1, 4);
		cuisines.performItemClick(null, 0, 0); // 湘菜: none at 黄龙
		// With no 湘菜 shop at 黄龙 the list empties and ll_kongbai is shown in its place.
		final View empty = a.findViewById(R.id.ll_kongbai);
		assertTrue(Net.waitUntil(() -> empty.getVisibility() == View.VISIBLE));
		// The cuisine tab is tapped again before the second pick, and the list found above is
		// reused rather than looked up again.
		a.findViewById(R.id.ll_num2).performClick();
		cuisines.performItemClick(null, 1, 1); // 火锅
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 1 && empty.getVisibility() == View.GONE));
		// Once a shop matches again, the swipe-refresh list must be visible as well as filled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.discover_swipe_refresh).getVisibility());

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("crid"));
		// Rows opened from this list pass huadong as 车位.
		assertEquals("车位", next.getStringExtra("huadong"));
	}
}
