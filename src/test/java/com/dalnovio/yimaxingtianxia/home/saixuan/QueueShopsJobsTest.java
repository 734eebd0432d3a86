/*
 * Runs the queue-number shop list through paging and its four filter tabs, then a row tap. The
 * test writes coordinates, city and district into the "home" preferences before building
 * PaiDuiQuHaoActivity. It then applies sort, service, district/area and cuisine filters in that
 * order. Each step waits for the list to settle and reads the rows through shop(). The picks
 * accumulate, so later expectations depend on earlier ones: 火锅 finding no row relies on the 文三路
 * area still being chosen.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueueShopsJobsTest {

	/**
	 * Renders row i through the adapter's getView with no recycled view and reads its tv_name.
	 * This checks the text the row would show, not the raw data item.
	 */
	static String shop(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	/** Taps the filter tab and returns the list view in the popup it shows. */
	static ListView popupList(PaiDuiQuHaoActivity a, int tab, int list) {
		a.findViewById(tab).performClick();
		// Robolectric records popups on the application. The tab click must have shown a popup;
		// otherwise the latest popup is one left over from an earlier tab, or none.
		return (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
	}

	@Test
	public void queueShopsFollowTheFourFiltersAndOpenTheShop() {
		Net.start();
		Application app = RuntimeEnvironment.getApplication();
		// the device stands at 江南火锅, in 杭州市 西湖区
		app.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString("jingdu", "120.138").putString("weidu", "30.27")
				.putString("cityname", "杭州市").putString("diqu", "西湖区").commit();
		final PaiDuiQuHaoActivity a = Robolectric.buildActivity(PaiDuiQuHaoActivity.class,
				new Intent(app, PaiDuiQuHaoActivity.class).putExtra("shifoushidnagqianweizhi", "no")).setup().get();
		final ListView list = a.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("湘味小馆(文三路店)", shop(list, 0));
		// releasing at the bottom asks for page 2, which is empty: the rows shown stay
		final View footer = a.findViewById(R.id.footview_container);
		// Showing the footer sets up the load-more state, and RequestPaiDui is called directly.
		// The footer going back to GONE marks that the page-2 reply was handled.
		footer.setVisibility(View.VISIBLE);
		a.RequestPaiDui();
		assertTrue(Net.waitUntil(() -> footer.getVisibility() == View.GONE));
		assertEquals(2, list.getAdapter().getCount());

		popupList(a, R.id.ll_num4, R.id.listview1).performItemClick(null, 0, 0); // 距离最近
		// The row count alone would also pass with the old order, so the first name is checked to
		// confirm the distance sort took effect.
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 2 && shop(list, 0).equals("江南火锅(黄龙店)")));

		a.findViewById(R.id.ll_num3).performClick();
		View service = shadowOf(app).getLatestPopupWindow().getContentView();
		((android.widget.CheckBox) service.findViewById(R.id.check1)).setChecked(true);
		// Checking the first service box and confirming still leaves two shops, so this filter
		// does not narrow the list here.
		service.findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 2));

		final ListView districts = popupList(a, R.id.ll_num1, R.id.listview1);
		// The district list loads after the popup opens. Picking a district fills listview2 in the
		// same latest popup with its areas.
		assertTrue(Net.waitUntil(() -> districts.getAdapter().getCount() == 2));
		districts.performItemClick(null, 0, 0); // 西湖区
		final ListView areas = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview2);
		assertTrue(Net.waitUntil(() -> areas.getAdapter().getCount() == 2));
		areas.performItemClick(null, 0, 0); // 文三路
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 1 && shop(list, 0).equals("湘味小馆(文三路店)")));
		// The district tab's label changes to the chosen area.
		assertEquals("文三路", ((TextView) a.findViewById(R.id.name1)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), next.getComponent().getClassName());
		// The row opens ShopActivity_xin with crid 1, the 湘味小馆 row left by the area filter.
		assertEquals("1", next.getStringExtra("crid"));

		final ListView cuisines = popupList(a, R.id.ll_num2, R.id.listview1);
		assertTrue(Net.waitUntil(() -> cuisines.getAdapter().getCount() == 4));
		cuisines.performItemClick(null, 1, 1); // 火锅: not on 文三路
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 0));
		assertEquals("火锅", ((TextView) a.findViewById(R.id.name2)).getText().toString());
	}
}
