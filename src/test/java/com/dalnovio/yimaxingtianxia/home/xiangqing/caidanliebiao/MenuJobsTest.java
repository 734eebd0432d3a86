/*
 * Exercises the table menu and its search against the stub server. menu() seats user 2 at table
 * 101 of shop 1 through the stub's QR endpoint, signs in, stores the table in the "zid"
 * preferences and opens CaiDan1Activity with the scanner's extras. Tests then press + and − on
 * dish rows built by the adapter and wait until the badge and total match. Steps inside a test
 * build on the cart left by earlier steps, so reordering them changes the expected toasts and
 * sums. The search test also checks that history outlives the screen until it is cleared.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.MainSectionedAdapter;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Ordering from a table's menu (CaiDan1Activity) and searching it (SeachActivtycaidan). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * User 2's credentials as a query fragment, prefixed to each direct stub request so those
	 * requests act as the same user as the screens.
	 */
	static final String U2 = "userid=2&token=tok-seed-2";

	Application app;

	@Before
	public void setUp() {
		Net.start();
		app = RuntimeEnvironment.getApplication();
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/** As after scanning table 101 of shop 1 (code 204): user 2 at the table, menu opened with the scanner's extras. */
	CaiDan1Activity menu() throws Exception {
		// The seat must exist on the stub before the menu opens; act=1 here matches the act extra
		// given to the activity.
		Net.post(StubServer.tableQr("1", "101"), U2 + "&act=1&Scantype=1");
		Net.login(app, "13900000002");
		// The table and shop ids go into the "zid" preferences as well as into the intent extras.
		app.getSharedPreferences("zid", 0).edit().putString("zid", "101").putString("cid", "1").commit();
		Intent in = new Intent(app, CaiDan1Activity.class).putExtra("crid", "1").putExtra("zid", "101").putExtra("istan", "不弹")
				.putExtra("act", 1).putExtra("shifouxiadan", "yes");
		final CaiDan1Activity m = Robolectric.buildActivity(CaiDan1Activity.class, in).setup().get();
		// An empty name means the shop data has not yet arrived.
		assertTrue(Net.waitUntil(() -> text(m, R.id.name).length() > 0));
		return m;
	}

	/** Taps + or − on dish row pos of section sec. */
	static void tap(CaiDan1Activity m, int sec, int pos, int button) {
		ListView lv = (ListView) m.findViewById(R.id.pinnedListView);
		((MainSectionedAdapter) lv.getAdapter()).getItemView(sec, pos, null, lv).findViewById(button).performClick();
	}

	static boolean shows(final CaiDan1Activity m, String badge, String total) {
		// Badge and total must match in the same poll; the result is whatever Net.waitUntil
		// reports.
		return Net.waitUntil(() -> badge.equals(text(m, R.id.zongshu_num)) && total.equals(text(m, R.id.zongjiage)));
	}

	@Test
	public void plusMinusUpdateBadgeAndTotalAndOptionsDishOpensPicker() throws Exception {
		CaiDan1Activity m = menu();
		assertEquals("湘味小馆(文三路店)", text(m, R.id.name));
		// Luminance below 0.2 on the coupon strip's parent; the cast requires that background to
		// be a ColorDrawable.
		assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) ((View) m.findViewById(R.id.vf).getParent()).getBackground()).getColor()) < 0.2f); // dark under the white coupon text
		ListView left = (ListView) m.findViewById(R.id.left_listview);
		assertEquals(4, left.getAdapter().getCount());
		// Four categories, the fourth being 饮品, which is section 3 used for the size picker below.
		assertEquals("饮品", left.getAdapter().getItem(3));
		// a category scrolls the dishes to its own header
		ListView dishes = (ListView) m.findViewById(R.id.pinnedListView);
		MainSectionedAdapter rows = (MainSectionedAdapter) dishes.getAdapter();
		// Clicking category 2 must smooth-scroll the dishes to a header row that belongs to
		// section 2.
		left.performItemClick(null, 2, 2);
		int to = shadowOf(dishes).getSmoothScrolledPosition();
		assertTrue(rows.isSectionHeader(to));
		assertEquals(2, rows.getSectionForPosition(to));

		tap(m, 0, 0, R.id.jia);
		// Section 0's first dish costs 58: one gives ￥58.0 and two give ￥116.0. The section 2 dish
		// at 2 makes ￥118.0, and removing one 58 leaves two items at ￥60.0.
		assertTrue(shows(m, "1", "￥58.0"));
		tap(m, 0, 0, R.id.jia);
		assertTrue(shows(m, "2", "￥116.0"));
		tap(m, 2, 0, R.id.jia);
		assertTrue(shows(m, "3", "￥118.0"));
		tap(m, 0, 0, R.id.jian);
		assertTrue(shows(m, "2", "￥60.0"));

		// 酸梅汤 has sizes: + opens the picker; 大杯 at 18 goes into the cart
		tap(m, 3, 0, R.id.jia);
		// The size picker is a popup, found through the application shadow's latest PopupWindow.
		assertTrue(Net.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()));
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("酸梅汤", ((TextView) pop.findViewById(R.id.name)).getText().toString());
		// The default size shows ￥12; grid position 1 switches the price to ￥18.
		assertTrue(Net.waitUntil(() -> "￥12".equals(((TextView) pop.findViewById(R.id.tv_jaige)).getText().toString())));
		GridView sizes = (GridView) pop.findViewById(R.id.gridview1);
		sizes.performItemClick(null, 1, 0);
		assertEquals("￥18", ((TextView) pop.findViewById(R.id.tv_jaige)).getText().toString());
		pop.findViewById(R.id.but_ok).performClick();
		// 60 + 18 = 78, with three items in the cart.
		assertTrue(shows(m, "3", "￥78.0"));

		tap(m, 3, 0, R.id.jian);
		// A dish with sizes cannot be reduced from its list row; the toast points to the cart
		// instead.
		assertTrue(Net.waitUntil(() -> "请到购物车减".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void emptyingTheCartAndAddingToAPlacedOrder() throws Exception {
		final CaiDan1Activity m = menu();
		// Nothing of this dish is in the cart yet, so − gives the bottom-reached toast.
		tap(m, 2, 0, R.id.jian);
		assertTrue(Net.waitUntil(() -> "亲，减到底了".equals(ShadowToast.getTextOfLatestToast())));
		tap(m, 2, 0, R.id.jia);
		assertTrue(shows(m, "1", "￥2.0"));
		tap(m, 2, 0, R.id.jian);
		// Removing the only item empties the cart, which gives a different toast, a hidden badge
		// and a total of ￥0.0.
		assertTrue(Net.waitUntil(() -> "请先添加购物车".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, m.findViewById(R.id.zongshu_num).getVisibility());
		assertEquals("￥0.0", text(m, R.id.zongjiage));

		// the table's order already holds placed dishes: adding more (code 411) still shows the cart total
		Net.post(Network.JIA_IP, U2 + "&cid=1&zid=101&act=1&type=1&attr=0&isplus=1&fid=1002&num=1");
		Net.post(Network.XIADANXINXIN_IP, U2 + "&cid=1&zid=101&act=1&orderid=");
		tap(m, 0, 0, R.id.jia);
		// Badge and total count only the new cart item at 58, not the placed dish.
		assertTrue(shows(m, "1", "￥58.0"));
	}

	@Test
	public void searchAddsToCartAndKeepsAndClearsHistory() throws Exception {
		Net.login(app, "13900000002");
		Intent in = new Intent(app, SeachActivtycaidan.class).putExtra("crid", "1").putExtra("zid", "101");
		final SeachActivtycaidan s = Robolectric.buildActivity(SeachActivtycaidan.class, in).setup().get();
		final EditText et = (EditText) s.findViewById(R.id.et_search);
		// Typing alone triggers the hint request, and "鱼" is expected to give one hint.
		et.setText("鱼");
		final ListView hints = (ListView) s.findViewById(R.id.my_listview);
		assertTrue(Net.waitUntil(() -> hints.getAdapter() != null && hints.getAdapter().getCount() == 1));
		// Clicking the hint fills the dish list with its single row, 剁椒鱼头.
		hints.performItemClick(null, 0, 0);
		final ListView dishes = (ListView) s.findViewById(R.id.my_listview1);
		assertTrue(Net.waitUntil(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 1));
		View row = dishes.getAdapter().getView(0, null, dishes);
		assertEquals("剁椒鱼头", ((TextView) row.findViewById(R.id.textItem)).getText().toString());
		row.findViewById(R.id.jia).performClick();
		// The row is rebuilt on every poll, so the count reflects the adapter's current data, not
		// the row that was clicked.
		assertTrue(Net.waitUntil(() -> "1".equals(((TextView) dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.num)).getText().toString())));
		// a second dish goes in once, not as often as the cart holds dishes plus one
		final ListAdapter first = hints.getAdapter();
		et.setText("米饭");
		assertTrue(Net.waitUntil(() -> hints.getAdapter() != first));
		hints.performItemClick(null, 0, 0);
		assertTrue(Net.waitUntil(() -> "米饭".equals(((TextView) dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.textItem)).getText().toString())));
		dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.jia).performClick();
		// Expecting exactly 1 shows the second dish was added once.
		assertTrue(Net.waitUntil(() -> "1".equals(((TextView) dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.num)).getText().toString())));
		// − takes it out again
		dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.jian).performClick();
		assertTrue(Net.waitUntil(() -> "0".equals(((TextView) dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.num)).getText().toString())));

		shadowOf(s).setCurrentFocus(et); // the search key comes from the keyboard of the focused field
		// Enter is dispatched on the focused field, and then cha is clicked.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		s.findViewById(R.id.cha).performClick();
		ListView history = (ListView) s.findViewById(R.id.listView);
		// After those steps the history holds exactly one entry.
		assertEquals(1, history.getAdapter().getCount());

		// a later search screen still lists it, until cleared
		SeachActivtycaidan again = Robolectric.buildActivity(SeachActivtycaidan.class, in).setup().get();
		ListView history2 = (ListView) again.findViewById(R.id.listView);
		assertEquals(1, history2.getAdapter().getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_clear).getVisibility());
		again.findViewById(R.id.tv_clear).performClick();
		// Clearing empties the history list on the same screen, with no rebuild.
		assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
