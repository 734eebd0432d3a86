/*
 * Covers queue tickets: taking a number from a shop page, the ticket detail with its map and
 * picture card, the ticket list and cancelling, the refusals, and the home page ticket popup.
 * takeTicket drives the shop page's popup and returns the page, so the caller can wait either for
 * the ticket screen it starts or for a refusal toast. openTicket builds the ticket screen from
 * that intent and waits for its load. Some tests seed tickets with raw posts to XIANGQINGQUHAO_IP
 * and then read them through the app's own list screens as the logged-in user.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.PaiHaoDingDanActivity;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.BookableShopsJobsTest;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of any login, post or activity.
		Net.start();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the shop page of cid, waits for its detail, taps 取号 with + pressed plus times and returns the shop page. */
	static ShopActivity_xin takeTicket(String cid, int plus) {
		Application app = RuntimeEnvironment.getApplication();
		// huadong is passed empty.
		final ShopActivity_xin shop = Robolectric.buildActivity(ShopActivity_xin.class,
				new Intent(app, ShopActivity_xin.class).putExtra("crid", cid).putExtra("huadong", "")).setup().get();
		// The shop name appears once the shop detail has loaded, and only then is the ticket popup
		// used.
		assertTrue(Net.waitUntil(() -> text(shop, R.id.name).length() > 0));
		shop.findViewById(R.id.ll_paiduiquhao).performClick();
		// The popup opened by ll_paiduiquhao holds the party size; each jia press adds one person,
		// starting from 1.
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < plus; i++) pop.findViewById(R.id.jia).performClick();
		// The ticket request is asynchronous, so callers wait for a started activity or a toast
		// after this returns.
		pop.findViewById(R.id.but_quhao).performClick();
		return shop;
	}

	static QuHaoXiangQingActvity openTicket(Intent next) {
		final QuHaoXiangQingActvity t = Robolectric.buildActivity(QuHaoXiangQingActvity.class, next).setup().get();
		// tv_name is filled from the server, so a non-empty value means the ticket has loaded.
		assertTrue(Net.waitUntil(() -> text(t, R.id.tv_name).length() > 0));
		return t;
	}

	@Test
	public void takingANumberShowsTheTicketAndLaterTicketsWaitLonger() {
		Application app = RuntimeEnvironment.getApplication();
		Net.login(app, "13900000001");
		// One press of jia turns the default party of 1 into 2, which is the renshu extra checked
		// below.
		final ShopActivity_xin shop = takeTicket("1", 1);
		assertTrue(Net.waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null));
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(QuHaoXiangQingActvity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("crid"));
		assertEquals("2", next.getStringExtra("renshu"));
		QuHaoXiangQingActvity first = openTicket(next);
		assertEquals("湘味小馆(文三路店)", text(first, R.id.tv_name));
		assertEquals("小桌", text(first, R.id.zhuoxing));
		// First in the queue, so no tables wait ahead.
		assertEquals("还需等待：0桌", text(first, R.id.dengdaizhuoshu));
		assertTrue(text(first, R.id.gukexinxi).endsWith(" 2人"));
		// each row reads its label once: the code writes these labels itself; the table size has its own
		for (int id : new int[] {R.id.zhuowei, R.id.gukexinxi, R.id.quhaoshijian, R.id.dengdaizhuoshu, R.id.dengdaishijian}) {
			android.view.ViewGroup row = (android.view.ViewGroup) first.findViewById(id).getParent();
			String shown = "";
			for (int i = 0; i < row.getChildCount(); i++) shown += ((TextView) row.getChildAt(i)).getText();
			// The table-size row builds its text from its own views, so it is compared with a
			// fixed string instead of with one view.
			assertEquals(id == R.id.zhuowei ? "桌位大小：4/人桌" : text(first, id), shown);
		}

		// a second user queues at the same shop: one table ahead, ten minutes
		Net.login(app, "13900000002");
		final ShopActivity_xin shop2 = takeTicket("1", 0);
		assertTrue(Net.waitUntil(() -> shadowOf(shop2).peekNextStartedActivity() != null));
		QuHaoXiangQingActvity second = openTicket(shadowOf(shop2).getNextStartedActivity());
		// The second ticket waits behind the first: one table, estimated at 10 minutes.
		assertEquals("还需等待：1桌", text(second, R.id.dengdaizhuoshu));
		assertTrue(text(second, R.id.gukexinxi).endsWith(" 1人")); // the party of 1 the popup shows
		assertEquals("预估等待：10分钟", text(second, R.id.dengdaishijian));
	}

	@Test
	public void myTicketShowsMapAndPictureAndCancelLeavesTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Net.login(app, "13900000001");
		// Seeds two tickets for user 1: shop 1 for 3 people and shop 2 for 6.
		Net.post(com.dalnovio.yimaxingtianxia.utils.Network.XIANGQINGQUHAO_IP, "userid=1&token=tok-seed-1&cid=1&d_num=3");
		Net.post(com.dalnovio.yimaxingtianxia.utils.Network.XIANGQINGQUHAO_IP, "userid=1&token=tok-seed-1&cid=2&d_num=6");
		final PaiHaoDingDanActivity orders = Robolectric.buildActivity(PaiHaoDingDanActivity.class).setup().get();
		final ListView list = orders.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 2));
		// Row 1 holds shop 1's ticket, which is still usable.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("湘味小馆(文三路店)", ((TextView) row.findViewById(R.id.tv_name_paidui)).getText().toString());
		assertEquals("可使用", ((TextView) row.findViewById(R.id.dingdan_is)).getText().toString());
		list.performItemClick(row, 1, 0);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(QuHaoXiangQingActvity.class.getName(), next.getComponent().getClassName());
		// without a ticket at that shop, the map row opens nothing
		QuHaoXiangQingActvity none = Robolectric.buildActivity(QuHaoXiangQingActvity.class, new Intent(next).putExtra("crid", "3")).setup().get();
		Net.idle(1000);
		none.findViewById(R.id.rl_ditu).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
		QuHaoXiangQingActvity ticket = openTicket(next);
		assertTrue(text(ticket, R.id.gukexinxi).endsWith(" 3人"));

		// With a ticket loaded, rl_ditu opens the map with the shop's name and coordinates.
		ticket.findViewById(R.id.rl_ditu).performClick();
		Intent map = shadowOf(ticket).getNextStartedActivity();
		assertEquals(DiTuActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("湘味小馆(文三路店)", map.getStringExtra("name"));
		assertTrue(map.getDoubleExtra("lat", 0) > 30);
		// Building the map screen from these extras checks that it opens without throwing.
		Robolectric.buildActivity(DiTuActivity.class, map).setup();

		ticket.findViewById(R.id.rl_baocuntupian).performClick();
		Intent pic = shadowOf(ticket).getNextStartedActivity();
		assertEquals(QuHaoTanChuangActivity.class.getName(), pic.getComponent().getClassName());
		// The card is made visible before its save button is pressed.
		QuHaoTanChuangActivity card = Robolectric.buildActivity(QuHaoTanChuangActivity.class, pic).setup().visible().get();
		assertEquals("顾客信息：3人", text(card, R.id.gukexinxi));
		card.findViewById(R.id.but_baocun).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Cancelling finishes the ticket screen once the server confirms, and a fresh list then
		// holds only shop 2's ticket.
		ticket.findViewById(R.id.quxiaopaidui).performClick();
		assertTrue(Net.waitUntil(() -> ticket.isFinishing()));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		final PaiHaoDingDanActivity after = Robolectric.buildActivity(PaiHaoDingDanActivity.class).setup().get();
		final ListView left = after.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> left.getAdapter().getCount() == 1));
		View only = left.getAdapter().getView(0, null, left);
		assertEquals("江南火锅(黄龙店)", ((TextView) only.findViewById(R.id.tv_name_paidui)).getText().toString());
	}

	@Test
	public void aSecondTicketOrASuspendedShopIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		Net.login(app, "13900000001");
		final ShopActivity_xin shop = takeTicket("1", 0);
		// Waits for the first ticket to open, so the second attempt below runs while user 1
		// already holds one at shop 1.
		assertTrue(Net.waitUntil(() -> shadowOf(shop).getNextStartedActivity() != null));
		final ShopActivity_xin again = takeTicket("1", 0);
		// A second ticket at the same shop is refused with a toast and starts nothing.
		assertTrue(Net.waitUntil(() -> "您已取号".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		// Shop 3 has stopped issuing numbers, so it refuses the same way.
		final ShopActivity_xin stopped = takeTicket("3", 0);
		assertTrue(Net.waitUntil(() -> "商家暂停取号".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, shadowOf(stopped).getNextStartedActivity());
	}

	@Test
	@Config(shadows = BookableShopsJobsTest.HangzhouGeocoder.class)
	public void homeTicketPopupOpensMyTicket() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Net.login(app, "13900000001");
		// Seeds one ticket for user 1 at shop 2, for 2 people.
		Net.post(com.dalnovio.yimaxingtianxia.utils.Network.XIANGQINGQUHAO_IP, "userid=1&token=tok-seed-1&cid=2&d_num=2");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.138);
		fix.setTime(System.currentTimeMillis());
		// The last known network location is the same fix that the map tests write into
		// preferences.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home page shows iv_dingdan once the user's ticket has loaded.
		assertTrue(Net.waitUntil(() -> main.findViewById(R.id.iv_dingdan).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.iv_dingdan).performClick();
		final ListView tickets = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertTrue(Net.waitUntil(() -> tickets.getAdapter().getCount() == 1));
		// The click is sent with a null view at position 0, the only ticket in the popup list.
		tickets.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(QuHaoXiangQingActvity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("crid"));
	}
}
