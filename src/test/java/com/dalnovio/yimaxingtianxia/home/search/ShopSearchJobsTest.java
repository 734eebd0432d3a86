/*
 * Follows a search from the home screen to a shop page. MainActivity is launched through
 * HomeJobsTest.launch with the DeviceGeocoder shadow, and search is opened from home_search. The
 * test checks the hot-word grid, types 火, picks the second suggestion and opens the single result.
 * Each hop builds the next activity from the intent the previous one started, so extras carry
 * through: quyu from home, name from the suggestion, crid from the result row.
 */
package com.dalnovio.yimaxingtianxia.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeJobsTest;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ShopSearchJobsTest {

	@Test
	public void homeSearchSuggestsFindsAndOpensTheShop() {
		Net.start();
		MainActivity main = HomeJobsTest.launch();
		final ListView feed = main.findViewById(R.id.listview);
		// Waiting for the feed's two rows means the home screen has answered its requests before
		// search is tapped.
		assertTrue(Net.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 2));
		main.findViewById(R.id.home_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("西湖区", intent.getStringExtra("quyu"));

		SeachActivty search = Robolectric.buildActivity(SeachActivty.class, intent).setup().get();
		final AbsListView hot = search.findViewById(R.id.gv_resou);
		// the city's shops and cuisines, most reviewed first
		assertTrue(Net.waitUntil(() -> hot.getAdapter().getCount() == 4));
		// Grid items are plain strings, and the most-reviewed entry, 江南火锅, comes first.
		assertEquals("江南火锅", hot.getAdapter().getItem(0));
		((EditText) search.findViewById(R.id.et_search)).setText("火");
		final ListView suggestions = search.findViewById(R.id.lv_sousuo);
		// Typing 火 yields two suggestions; position 1, the second, is 火锅.
		assertTrue(Net.waitUntil(() -> suggestions.getAdapter().getCount() == 2));
		suggestions.performItemClick(null, 1, 1);
		intent = shadowOf(search).getNextStartedActivity();
		assertEquals("火锅", intent.getStringExtra("name"));

		ShouSuoJieGuoActivity results = Robolectric.buildActivity(ShouSuoJieGuoActivity.class, intent).setup().get();
		final ListView list = results.findViewById(R.id.listivew);
		assertTrue(Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
		assertEquals("江南火锅(黄龙店)", name.getText().toString());
		list.performItemClick(null, 0, 0);
		intent = shadowOf(results).getNextStartedActivity();
		// Search results open ShopActivity, not the ShopActivity_xin that the other lists open.
		assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("crid"));
	}
}
