/*
 * Tests CaptureActivity2 scanning a table's QR code, with the screen opened depending on the
 * server's answer. The answer opens the menu for a free table, asks for a phone tail when another
 * user holds the table, opens the cart, payment or order detail for the user's own table or order,
 * or clears the stored table on cancel. scan keeps one scanner controller alive at a time and
 * closeScanner destroys it after each test. next waits for and consumes the intent the scanner
 * starts. Setup prepared outside the app, such as another user opening a table or placing an
 * order, is posted straight to the server with U2's credentials.
 */
package com.dalnovio.yimaxingtianxia.saoyisao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.GouWuCheActivity1;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.testutil.Scanner;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Scanning a table's QR code with CaptureActivity2, routed by the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class TableScanJobsTest {
	/**
	 * Form prefix for userid 2 with its seeded token, used to post to the server directly without
	 * the app's login.
	 */
	static final String U2 = "userid=2&token=tok-seed-2";

	Application app;
	/**
	 * Kept so the scanner's lifecycle can be driven to destroy after each test, or before the next
	 * scan replaces it.
	 */
	ActivityController<CaptureActivity2> scanner;

	@Before
	public void setUp() {
		Net.start();
		app = RuntimeEnvironment.getApplication();
		Scanner.allow(app);
	}

	@After
	public void closeScanner() {
		// Pauses, stops and destroys in that order. The field is then cleared, so a second call
		// does nothing.
		if (scanner != null) scanner.pause().stop().destroy();
		scanner = null;
	}

	/** ShopActivity's "zaixian" scanner: {saoma 1, istan 不弹, guanbi 1, act 1}. */
	Intent fromShop() {
		return new Intent(app, CaptureActivity2.class).putExtra("saoma", "1").putExtra("istan", "不弹").putExtra("guanbi", 1).putExtra("act", 1);
	}

	/** Opens the scanner and shows the camera a frame holding qr. */
	CaptureActivity2 scan(Intent in, String qr) throws Exception {
		// The previous scanner is destroyed first, so only one is alive at a time.
		closeScanner();
		scanner = Robolectric.buildActivity(CaptureActivity2.class, in).setup();
		CaptureActivity2 a = scanner.get();
		Scanner.show(a, qr);
		return a;
	}

	Intent next(final CaptureActivity2 a) {
		// peekNextStartedActivity leaves the intent in place while waiting. getNextStartedActivity
		// then consumes it, so a later call sees only newer intents.
		assertTrue(Net.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void scanningAFreeTableOpensItsMenu() throws Exception {
		Net.login(app, "13900000002");
		CaptureActivity2 a = scan(fromShop(), StubServer.tableQr("1", "101"));
		Intent menu = next(a);
		assertEquals(CaiDan1Activity.class.getName(), menu.getComponent().getClassName());
		assertEquals("1", menu.getStringExtra("crid"));
		assertEquals("101", menu.getStringExtra("zid"));
		assertEquals("不弹", menu.getStringExtra("istan"));
		assertEquals(1, menu.getIntExtra("act", 0));
		assertEquals("yes", menu.getStringExtra("shifouxiadan"));
		// The scan stores the table id under zid and the shop id under cid in the "zid"
		// preferences.
		assertEquals("101", app.getSharedPreferences("zid", 0).getString("zid", ""));
		assertEquals("1", app.getSharedPreferences("zid", 0).getString("cid", ""));
		// After opening the menu, the scanner finishes itself.
		assertTrue(a.isFinishing());
	}

	@Test
	public void tableOpenedBySomeoneElseAsksForTheirPhoneTail() throws Exception {
		// User 2 opens table 101 at shop 1 before this user, logged in with another number, scans
		// it.
		Net.post(StubServer.tableQr("1", "101"), U2 + "&act=1&Scantype=1");
		Net.login(app, "13900000001");
		final CaptureActivity2 a = scan(fromShop(), StubServer.tableQr("1", "101"));
		assertTrue(Net.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()));
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		EditText phone = (EditText) pop.findViewById(R.id.ed_phone);
		// Three digits are rejected locally with a toast. A four-digit tail goes to the server,
		// which rejects 1234; 0002 matches user 2's number, and the menu opens.
		phone.setText("123");
		pop.findViewById(R.id.but_quding).performClick();
		assertEquals("请输入正确的尾号", ShadowToast.getTextOfLatestToast());
		phone.setText("1234");
		pop.findViewById(R.id.but_quding).performClick();
		assertTrue(Net.waitUntil(() -> "手机号不正确".equals(ShadowToast.getTextOfLatestToast())));
		phone.setText("0002");
		pop.findViewById(R.id.but_quding).performClick();
		Intent menu = next(a);
		assertEquals(CaiDan1Activity.class.getName(), menu.getComponent().getClassName());
		assertEquals("101", menu.getStringExtra("zid"));
	}

	@Test
	public void serverCodesOpenCartPaymentOrOrderDetail() throws Exception {
		Net.login(app, "13900000002");
		// 210: the own open table goes to its cart
		Net.post(StubServer.tableQr("1", "101"), U2 + "&act=1&Scantype=1");
		Intent cart = next(scan(fromShop(), StubServer.tableQr("1", "101")));
		assertEquals(GouWuCheActivity1.class.getName(), cart.getComponent().getClassName());
		assertEquals("1", cart.getStringExtra("crid"));
		assertEquals("101", cart.getStringExtra("zid"));
		assertEquals(1, cart.getIntExtra("act", 0));

		// 202: dishes pre-ordered at shop 3 and not paid yet go to payment
		Net.post(Network.JIA_IP, U2 + "&cid=3&fid=3001&num=1&type=1&attr=0&act=2");
		String orderid = new JSONObject(Net.post(Network.XIADAN_IP, U2 + "&cid=3")).getJSONObject("data").getString("orderid");
		Intent pay = next(scan(fromShop(), StubServer.tableQr("3", "301")));
		assertEquals(ZhiFuDingDanActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderid, pay.getStringExtra("orderid"));

		// 211: once paid, the scan shows that order
		Net.post(Network.ZHIFU_IP, U2 + "&orderid=" + orderid + "&type=cardpay&pass=" + MD5.getpass(MD5.getpass("123456")));
		Intent detail = next(scan(fromShop(), StubServer.tableQr("3", "301")));
		assertEquals(DingDangXiangQingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderid, detail.getStringExtra("order_id"));
		assertEquals("3", detail.getStringExtra("cid"));
	}

	@Test
	public void cancelledScanReturnsAndForgetsTheTable() throws Exception {
		// commit writes synchronously, so the value is in place before the scanner starts.
		app.getSharedPreferences("zid", 0).edit().putString("zid", "101").commit();
		scanner = Robolectric.buildActivity(CaptureActivity2.class, fromShop()).setup();
		scanner.get().onBackPressed();
		assertTrue(scanner.get().isFinishing());
		// The default "x" distinguishes a removed key from an empty one: the scanner leaves zid
		// set to an empty string.
		assertEquals("", app.getSharedPreferences("zid", 0).getString("zid", "x"));
	}
}
