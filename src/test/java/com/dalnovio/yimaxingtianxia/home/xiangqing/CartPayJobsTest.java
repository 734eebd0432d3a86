/*
 * Drives the table-ordering and payment screens against the stub server that Net starts. The
 * screens covered are a table cart shared by two users, placing and checking out its order, paying
 * an order by balance or by the third-party options, and the payment result screen. Helpers first
 * build server state with raw form posts made as U1 or U2. Net.login then picks which user the app
 * acts as, and Net.waitUntil polls until the screens' asynchronous loads have filled the asserted
 * views. Pushes are fed straight to MyReceiver to show how an open cart reacts to the other diner.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.jiguang.MyReceiver;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** The table's shared cart, paying an order and the payment result. */
@RunWith(RobolectricTestRunner.class)
public class CartPayJobsTest {
	/**
	 * Form-encoded id and token prefixes for the two seeded users. Every raw post starts with one
	 * of them, so the request is made as that user, independent of who Net.login has signed in.
	 */
	static final String U1 = "userid=1&token=tok-seed-1", U2 = "userid=2&token=tok-seed-2";

	Application app;

	@Before
	public void setUp() {
		// Runs before each test, ahead of any activity being built or any post being sent by the
		// test body.
		Net.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * activity has no view with that id.
	 */
	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/** User 2 opens table 101 of shop 1; user 1 joins it with user 2's phone tail; each adds dishes. */
	static void sharedTable() throws Exception {
		// User 2 scans the table code with act=1, which opens table 101 of shop 1 before anyone
		// can join it.
		Net.post(StubServer.tableQr("1", "101"), U2 + "&act=1&Scantype=1");
		// User 1 joins by sending the tail 0002 along with the shop and table ids, and only then
		// may add to that table's cart.
		Net.post(Network.DUOREN_SHOUJIYANZHENG_IP, U1 + "&tel=0002&cid=1&zid=101");
		// Shared suffix ending in fid=, so each call below only appends the dish id and its count.
		String t = "&cid=1&zid=101&act=1&type=1&attr=0&isplus=1&fid=";
		// User 1 adds 1 of dish 1001 and 3 of dish 1003, and user 2 adds 1 of dish 1002; with this
		// cart the checkout test expects a total of ￥96.00.
		Net.post(Network.JIA_IP, U1 + t + "1001&num=1");
		Net.post(Network.JIA_IP, U1 + t + "1003&num=3");
		Net.post(Network.JIA_IP, U2 + t + "1002&num=1");
	}

	/** Row i of the first batch in the cart list lv. */
	static View item(ListView lv, int i) {
		// Passing a null convertView builds a fresh row each call, so a row read after a change
		// shows current data. Only batch 0 is ever read.
		View batch = lv.getAdapter().getView(0, null, lv);
		ListView inner = (ListView) batch.findViewById(R.id.listview_item);
		// i must be below the inner adapter's count, or the adapter's getView fails.
		return inner.getAdapter().getView(i, null, inner);
	}

	static String tv(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	static void push(String jumpType) {
		// Sends the receiver a notification broadcast whose extra JSON carries only jumpType. The
		// value is pasted in unescaped, so it must not contain a quote.
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"jumpType\":\"" + jumpType + "\"}"));
		// Drains the main looper so toasts and reloads that the receiver posts have run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As from the scanner (code 210): the table cart of shop 1, table 101. */
	GouWuCheActivity1 cart() {
		// crid and zid name shop 1 and table 101, and act is put as an int extra.
		Intent in = new Intent(app, GouWuCheActivity1.class).putExtra("crid", "1").putExtra("zid", "101").putExtra("istan", "不弹").putExtra("act", 1);
		final GouWuCheActivity1 c = Robolectric.buildActivity(GouWuCheActivity1.class, in).setup().get();
		// The shop name appears once the first cart response has been applied, so rows and total
		// are safe to read after this.
		assertTrue(Net.waitUntil(() -> text(c, R.id.name).length() > 0));
		return c;
	}

	@Test
	public void sharedCartReduceOwnItemPlaceOrderAndCheckout() throws Exception {
		sharedTable();
		Net.login(app, "13900000001");
		final GouWuCheActivity1 c = cart();
		assertEquals("湘味小馆(文三路店)", text(c, R.id.name));
		assertEquals("￥96.00", text(c, R.id.zongjiage));
		final ListView lv = (ListView) c.findViewById(R.id.listview);
		assertEquals("下单", text(c, R.id.but_dingdan));
		// Row 2 is user 2's dish, so user 1 sees no minus on it, while row 1 (user 1's 3 × dish
		// 1003) keeps its minus.
		assertEquals("小炒肉", tv(item(lv, 2), R.id.name));
		assertEquals(View.GONE, item(lv, 2).findViewById(R.id.iv_jian).getVisibility());
		assertEquals(View.VISIBLE, item(lv, 1).findViewById(R.id.iv_jian).getVisibility());

		// Reducing dish 1003 from ×3 to ×2 lowers the total from 96.00 to 94.00, so that dish is
		// priced at 2.
		item(lv, 1).findViewById(R.id.iv_jian).performClick();
		assertTrue(Net.waitUntil(() -> "×2".equals(tv(item(lv, 1), R.id.num))));
		assertTrue(Net.waitUntil(() -> "￥94.00".equals(text(c, R.id.zongjiage))));
		// the other diner adds rice too: a line of his own, which only he can reduce
		Net.post(Network.JIA_IP, U2 + "&cid=1&zid=101&act=1&type=1&attr=0&isplus=1&fid=1003&num=1");
		// Opens a second cart screen to read user 2's new line, which the first screen is not told
		// about.
		ListView both = (ListView) cart().findViewById(R.id.listview);
		assertEquals("×2", tv(item(both, 1), R.id.num));
		// Row 3 is user 2's dish 1003 as a separate line, while user 1's own line at row 1 stays
		// at ×2.
		assertEquals("米饭", tv(item(both, 3), R.id.name));
		assertEquals("×1", tv(item(both, 3), R.id.num));
		assertEquals(View.GONE, item(both, 3).findViewById(R.id.iv_jian).getVisibility());

		// The first press places the order: the button turns into checkout and the ordered banner
		// ll_yixiadan shows.
		c.findViewById(R.id.but_dingdan).performClick();
		assertTrue(Net.waitUntil(() -> "结账".equals(text(c, R.id.but_dingdan))));
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_yixiadan).getVisibility());
		// Asks the server for the table's open order so its orderid can be matched against the pay
		// intent.
		JSONObject open = new JSONObject(Net.post(Network.CHAXUNDINGDAN_IP, "cid=1&zid=101")).getJSONObject("data");

		// The second press, now in checkout state, starts the pay screen with the open order's id
		// and the shop name.
		c.findViewById(R.id.but_dingdan).performClick();
		Intent pay = shadowOf(c).getNextStartedActivity();
		assertEquals(ZhiFuDingDanActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(open.getString("orderid"), pay.getStringExtra("orderid"));
		assertEquals("湘味小馆(文三路店)", pay.getStringExtra("name"));
	}

	@Test
	public void friendsOrderPushReloadsAndFriendsPaymentClosesTheCart() throws Exception {
		sharedTable();
		Net.login(app, "13900000002");
		// User 2 is logged in here, so the pushes below reach the cart of the diner who did not
		// order.
		final GouWuCheActivity1 c = cart();
		// user 1 places the table's order; the push tells user 2's cart
		Net.post(Network.XIADANXINXIN_IP, U1 + "&cid=1&zid=101&act=1&orderid=");
		// After RefreshCartFood, the cart reloads into the ordered state and shows the
		// friend-ordered toast.
		push("RefreshCartFood");
		assertEquals("您的好友已下单", ShadowToast.getTextOfLatestToast());
		assertTrue(Net.waitUntil(() -> "结账".equals(text(c, R.id.but_dingdan))));
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_yixiadan).getVisibility());
		// RefreshPay toasts and finishes the cart, because the friend has paid the order.
		push("RefreshPay");
		assertEquals("您的好友已付款", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
	}

	/** Opens table zid of shop 5 for who, orders n of dish fid there and returns the placed, unpaid order. */
	static String placedOrder(String who, String zid, String fid, int n) throws Exception {
		// Each call scans shop 5's table zid as who, so callers pass distinct tables per user to
		// keep their orders apart.
		Net.post(StubServer.tableQr("5", zid), who + "&act=1&Scantype=1");
		Net.post(Network.JIA_IP, who + "&cid=5&zid=" + zid + "&act=1&type=1&attr=0&isplus=1&fid=" + fid + "&num=" + n);
		// orderid is sent empty to place a new order; data.orderid from the reply is the id the
		// pay screen and paid() work with.
		return new JSONObject(Net.post(Network.XIADANXINXIN_IP, who + "&cid=5&zid=" + zid + "&act=1&orderid=")).getJSONObject("data").getString("orderid");
	}

	ZhiFuDingDanActivity payScreen(String orderid) {
		// Opens the pay screen the way the cart's checkout does, with orderid and the shop name as
		// extras.
		Intent in = new Intent(app, ZhiFuDingDanActivity.class).putExtra("orderid", orderid).putExtra("name", "湘味小馆(文三路店)");
		final ZhiFuDingDanActivity p = Robolectric.buildActivity(ZhiFuDingDanActivity.class, in).setup().get();
		// jaige holds the server's price, so a non-empty value means the order detail has loaded.
		assertTrue(Net.waitUntil(() -> text(p, R.id.jaige).length() > 0));
		return p;
	}

	static boolean paid(String who, String orderid) throws Exception {
		// Reads only page 1 of who's order list.
		JSONArray l = new JSONObject(Net.post(Network.QUANBUDINGDAN_IP, who + "&page=1")).getJSONObject("data").getJSONArray("list");
		// Returns true only when the matching entry's paid field is "1". Any other value counts as
		// unpaid.
		for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getString("orderid").equals(orderid)) return "1".equals(l.getJSONObject(i).getString("paid"));
		// An order missing from page 1 fails the test, rather than counting as unpaid.
		throw new AssertionError("no order " + orderid);
	}

	void enterPassword(ZhiFuDingDanActivity p, String pass) {
		// Selects rl_huiyuan as the payment option, then but_zhifu opens the password popup.
		p.findViewById(R.id.rl_huiyuan).performClick();
		p.findViewById(R.id.but_zhifu).performClick();
		((EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.password_view)).setText(pass);
	}

	@Test
	public void balancePaymentWithPayPasswordOpensSuccessAndPaysTheOrder() throws Exception {
		// Two of dish 5001 at table 501 come to 116元, so that dish costs 58.
		String orderid = placedOrder(U1, "501", "5001", 2);
		Net.login(app, "13900000001");
		final ZhiFuDingDanActivity p = payScreen(orderid);
		assertEquals("116元", text(p, R.id.jaige));
		assertEquals("湘味小馆(文三路店)", text(p, R.id.tv_name));
		enterPassword(p, "123456");
		// The result screen is launched after the server answers, so the test waits for the launch
		// before reading the toast.
		assertTrue(Net.waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null));
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(ZhiFuChengGongActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderid, next.getStringExtra("orderid"));
		assertEquals("116", next.getStringExtra("price"));
		// i is 0 on success, and the failures below carry 1.
		assertEquals(0, next.getIntExtra("i", -1));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(paid(U1, orderid));
	}

	@Test
	public void wrongPasswordAndShortBalanceAreRefusedWithTheServersMessage() throws Exception {
		// One of dish 5001, paid as user 1 with a password that the server rejects.
		String orderid = placedOrder(U1, "501", "5001", 1);
		Net.login(app, "13900000001");
		final ZhiFuDingDanActivity p = payScreen(orderid);
		enterPassword(p, "654321");
		assertTrue(Net.waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null));
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// A refusal still opens the result screen, but with i=1, and the order stays unpaid.
		assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("i", -1));
		assertFalse(paid(U1, orderid));

		// user 2 (balance 50): 78 元 is more than the balance
		String order2 = placedOrder(U2, "502", "5002", 1);
		Net.login(app, "13900000002");
		final ZhiFuDingDanActivity p2 = payScreen(order2);
		enterPassword(p2, "123456");
		// Only the server's message is checked here; the launch is awaited because the toast comes
		// with it.
		assertTrue(Net.waitUntil(() -> shadowOf(p2).peekNextStartedActivity() != null));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(paid(U2, order2));
	}

	@Test
	public void alipayAndWechatStandInsAnswerUnpaid() throws Exception {
		String orderid = placedOrder(U1, "501", "5001", 1);
		Net.login(app, "13900000001");
		final ZhiFuDingDanActivity p = payScreen(orderid);
		// The Alipay PayTask in the test classpath exposes a static resultStatus. With this preset
		// status the pay screen reports failure.
		assertEquals("6001", PayTask.resultStatus);
		p.findViewById(R.id.but_zhifu).performClick(); // Alipay is preselected
		assertTrue(Net.waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A failed Alipay result opens the result screen with i=1, the same as the balance
		// refusals.
		assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("i", -1));

		// After switching to rl_weixin, no screen starts within 1.5 s of idling, and the order
		// stays unpaid.
		p.findViewById(R.id.rl_weixin).performClick();
		p.findViewById(R.id.but_zhifu).performClick();
		Net.idle(1500);
		assertNull(shadowOf(p).getNextStartedActivity());
		assertFalse(paid(U1, orderid));
	}

	@Test
	public void paymentResultShowsTheOrderAndOffersTransfer() throws Exception {
		Net.login(app, "13900000001");
		// Opens the result screen directly with order 9002, price 66 and i=0, without paying. The
		// shop and customer rows come from the server's data for that order.
		Intent in = new Intent(app, ZhiFuChengGongActivity.class).putExtra("orderid", "9002").putExtra("price", "66").putExtra("i", 0);
		final ZhiFuChengGongActivity r = Robolectric.buildActivity(ZhiFuChengGongActivity.class, in).setup().get();
		assertTrue(Net.waitUntil(() -> text(r, R.id.name).length() > 0));
		assertEquals("支付成功", text(r, R.id.tv_nname));
		assertEquals("湘味小馆(文三路店)", text(r, R.id.name));
		assertEquals("顾客信息：张三 4人", text(r, R.id.guke_name));
		// each row reads its label once: the code writes "顾客信息：", "预约时间：", "预约手机号：", "车位预订：" itself
		for (int id : new int[] {R.id.guke_name, R.id.yuyue_time, R.id.yuyue_phone, R.id.yuyue_car}) {
			android.view.ViewGroup row = (android.view.ViewGroup) r.findViewById(id).getParent();
			String shown = "";
			// Joins every TextView in the row. If the layout also held its own label, the label
			// would appear twice and the comparison would fail.
			for (int i = 0; i < row.getChildCount(); i++) shown += ((TextView) row.getChildAt(i)).getText();
			assertEquals(text(r, id), shown);
		}
		// The price extra "66" is shown as ￥66.00.
		assertEquals("￥66.00", text(r, R.id.zongjia_price));
		// listivew is the view id as spelled in the layout; order 9002 lists two dishes.
		assertEquals(2, ((ListView) r.findViewById(R.id.listivew)).getAdapter().getCount());
		r.findViewById(R.id.zhuanrang).performClick();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(ZhuanRangXiangQingActivity.class.getName(), next.getComponent().getClassName());
		// The transfer screen takes the id under order_id, not orderid.
		assertEquals("9002", next.getStringExtra("order_id"));
	}
}
