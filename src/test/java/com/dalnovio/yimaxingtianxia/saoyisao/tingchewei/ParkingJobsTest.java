/*
 * Tests parking from search to payment. It covers finding lots with sort and area filters, the map
 * and reserving a space, logged-out gating, the user's reservation list with navigation and
 * cancelling, scanning a space's QR and unlocking it, the home timer card, settling, and payment
 * by balance and by other options. Setup starts the server and writes a city, district and
 * coordinates into the "home" preferences before any screen is built. Server state is set up or
 * checked through direct posts with Net.auth: freeSpaces reads a shop's free spaces and parking
 * reads whether the user's parking has started. Popups are reached through the latest popup window
 * recorded by the application shadow, and scans run through a local scan helper that polls for the
 * started intent.
 */
package com.dalnovio.yimaxingtianxia.saoyisao.tingchewei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.saixuan.LookCarActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.BaiDuiDiTu1Activity;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiXiangQingActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.WangJiMiMaActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.TingCheWeiYuDingActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.testutil.Scanner;
import com.dalnovio.yimaxingtianxia.utils.Network;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest {
	private Application app;

	@Before
	public void setUp() {
		Net.start();
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are stored before the first activity is
		// created.
		app.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString("cityname", "杭州市").putString("diqu", "西湖区")
				.putString("jingdu", "120.13").putString("weidu", "30.28").commit();
	}

	@Test
	public void findParkingWithFiltersAndReserveASpace() throws Exception {
		Net.login(app);
		Intent i = new Intent(app, LookCarActivity.class).putExtra("qingqiubiaoji", "1").putExtra("shifoushidnagqianweizhi", "yes");
		LookCarActivity look = Robolectric.buildActivity(LookCarActivity.class, i).setup().get();
		final ListView list = look.findViewById(R.id.discover_news_list);
		// The first page lists three lots.
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 3));
		// a later page with no more lots keeps the rows shown
		look.RequestCar();
		Net.idle(1000);
		assertEquals(View.VISIBLE, look.findViewById(R.id.discover_swipe_refresh).getVisibility());
		// a pull to refresh that fails stops spinning
		final SwipeRefreshLayout swipe = look.findViewById(R.id.discover_swipe_refresh);
		String url = Network.ZHAOCHEWEI_IP;
		// ZHAOCHEWEI_IP is a static field shared by every request and test, so it is restored in
		// finally even if the wait fails.
		Network.ZHAOCHEWEI_IP = url.replace("server.example/", "server.example:1/"); // nothing listens there
		try {
			// Refreshing is switched on by hand, as a pull gesture would, so the test can show
			// that the failed request turns it off.
			swipe.setRefreshing(true);
			look.RequestCarSuaXin();
			assertTrue(Net.waitUntil(() -> !swipe.isRefreshing()));
		} finally {
			Network.ZHAOCHEWEI_IP = url;
		}
		// sort 价格最优: cheapest shop first
		look.findViewById(R.id.ll_num4).performClick();
		// Item 1 of the sort popup's list is picked; the next wait expects the same three lots in
		// a new order.
		ListView sort = popup().getContentView().findViewById(R.id.listview1);
		sort.performItemClick(null, 1, 0);
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 3 && name(list, 0).startsWith("湖滨面馆")));
		// area 西湖区 → 文三路
		look.findViewById(R.id.ll_num1).performClick();
		// The area popup first lists two districts. Picking the first fills listview2 with two
		// streets, and picking one of those narrows the results to one lot.
		final ListView areas = popup().getContentView().findViewById(R.id.listview1);
		assertTrue(Net.waitUntil(() -> areas.getAdapter().getCount() == 2));
		areas.performItemClick(null, 0, 0);
		final ListView subs = popup().getContentView().findViewById(R.id.listview2);
		assertTrue(Net.waitUntil(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 2));
		subs.performItemClick(null, 0, 0);
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(null, 0, 0);
		Intent map = shadowOf(look).getNextStartedActivity();
		// The map screen receives the lot's shop id 1 and type 1.
		assertEquals("1", map.getStringExtra("cid"));
		assertEquals("1", map.getStringExtra("type"));

		BaiDuiDiTu1Activity ditu = Robolectric.buildActivity(BaiDuiDiTu1Activity.class, map).setup().get();
		// popupText gives null while a different popup is the latest, so the poll waits until the
		// space count popup is showing.
		assertTrue(Net.waitUntil(() -> "车位剩余：2".equals(popupText(R.id.tv_cheweixinxi))));
		MapView mapView = ditu.findViewById(R.id.mapview);
		// Tapping the map's centre adds a view as the MapView's first child, and that view holds
		// the reserve button.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		mapView.getChildAt(0).findViewById(R.id.tv_yudingchewei).performClick();
		Intent reserve = shadowOf(ditu).getNextStartedActivity();
		assertEquals(TingCheWeiYuDingActivity.class.getName(), reserve.getComponent().getClassName());

		final TingCheWeiYuDingActivity yuding = Robolectric.buildActivity(TingCheWeiYuDingActivity.class, reserve).setup().get();
		// The rate and the discount tip arrive from the server, and the rate is polled before both
		// are checked.
		assertTrue(Net.waitUntil(() -> "单价（元/小时）：5元".equals(text(yuding, R.id.jiage))));
		assertEquals("*停车立减2元", text(yuding, R.id.tv_tishi2));
		yuding.findViewById(R.id.kaisuo).performClick();
		// Reserving shows a success popup naming space 151. Its zhidaole button opens that space's
		// detail.
		assertTrue(Net.waitUntil(() -> "恭喜！预订成功！".equals(popupText(R.id.tv_neirong))));
		assertEquals("车位号：151", text(popup().getContentView(), R.id.tv_cheweihao));
		popup().getContentView().findViewById(R.id.zhidaole).performClick();
		Intent detail = shadowOf(yuding).getNextStartedActivity();
		assertEquals(CheWeiXinXiXiangQingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("151", detail.getStringExtra("tingcheweihao"));
		// Shop 1 has one free space left after this reservation.
		assertEquals(1, freeSpaces("1"));
	}

	@Test
	public void loggedOutReserveAndUnlockLeadToLogin() {
		// The intent carries an empty orderid, and there is no login in this test.
		Intent i = new Intent(app, TingCheWeiYuDingActivity.class).putExtra("cid", "1").putExtra("orderid", "");
		TingCheWeiYuDingActivity yuding = Robolectric.buildActivity(TingCheWeiYuDingActivity.class, i).setup().get();
		// Logged out, the reserve button shows a login popup. Its queding button opens
		// LoginActivity.
		yuding.findViewById(R.id.kaisuo).performClick();
		assertTrue(popup().isShowing());
		assertEquals("您当前还没有登录，是否登录?", text(popup().getContentView(), R.id.denglu));
		popup().getContentView().findViewById(R.id.queding).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(yuding).getNextStartedActivity().getComponent().getClassName());

		Intent scanned = new Intent(app, TingCheWeiActivity.class).putExtra("carcost", "6").putExtra("zid", "251").putExtra("cid", "2");
		TingCheWeiActivity space = Robolectric.buildActivity(TingCheWeiActivity.class, scanned).setup().get();
		// The unlock button shows a toast and opens LoginActivity directly, with no popup.
		space.findViewById(R.id.kaisuo).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myReservationsListedShownNavigatedAndCancelled() throws Exception {
		Net.login(app);
		// A reservation at shop 1 is made and cancelled, then one at shop 2 is made. The list
		// therefore holds one active and one finished entry.
		JSONObject first = post(Network.CHEWEIYUDING_IP, Net.auth(app) + "&cid=1");
		post(Network.CAR_QUXIAO_IP, Net.auth(app) + "&orderid=" + first.getJSONObject("data").getString("orderid"));
		post(Network.CHEWEIYUDING_IP, Net.auth(app) + "&cid=2");
		assertEquals(2, freeSpaces("2"));

		CheWeiXinXiActivity mine = Robolectric.buildActivity(CheWeiXinXiActivity.class).setup().get();
		final ListView list = mine.findViewById(R.id.discover_news_list);
		// Waiting for at least two rows, then idling 500 ms before requiring exactly two, would
		// catch a second load appending duplicates.
		assertTrue(Net.waitUntil(() -> list.getAdapter().getCount() >= 2));
		Net.idle(500);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the active reservation at space 251. The cancelled one at shop 1 shows 完成.
		assertEquals("已预订", text(row, R.id.tv_cheweihzuangtai));
		assertEquals("251", text(row, R.id.tv_cheweihao));
		assertEquals("完成", text(list.getAdapter().getView(1, null, list), R.id.tv_cheweihzuangtai));
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals("251", detail.getStringExtra("tingcheweihao"));

		final CheWeiXinXiXiangQingActivity xq = Robolectric.buildActivity(CheWeiXinXiXiangQingActivity.class, detail).setup().get();
		assertTrue(Net.waitUntil(() -> text(xq, R.id.tv_dianming).startsWith("江南火锅")));
		assertEquals("预订", text(xq, R.id.is_yuding));
		assertEquals("车位号：251", text(xq, R.id.tv_cheweihao));
		// navigate: Baidu route through the map stand-in, then the sheet closes
		xq.findViewById(R.id.daohang).performClick();
		PopupWindow nav = popup();
		assertTrue(nav.isShowing());
		// Choosing the pop_portrait_album option closes the navigation sheet.
		nav.getContentView().findViewById(R.id.pop_portrait_album).performClick();
		assertFalse(nav.isShowing());

		// Confirming the cancel finishes the detail screen, and shop 2 goes back to 3 free spaces.
		xq.findViewById(R.id.quxiaoyuyue).performClick();
		popup().getContentView().findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> xq.isFinishing()));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, freeSpaces("2"));
	}

	@Test
	public void scanSpaceQrUnlockAndHomeTimerStarts() throws Exception {
		Net.login(app);
		JSONObject r = post(Network.CHEWEIYUDING_IP, Net.auth(app) + "&cid=2").getJSONObject("data");
		Intent d = new Intent(app, CheWeiXinXiXiangQingActivity.class).putExtra("orderid", r.getString("orderid")).putExtra("tingcheweihao", "251");
		CheWeiXinXiXiangQingActivity xq = Robolectric.buildActivity(CheWeiXinXiXiangQingActivity.class, d).setup().get();
		// the scan button shows a word over it
		View qr = xq.findViewById(R.id.saoyisoa);
		// The same overlay check as the wallet button: the following sibling must cover the scan
		// button exactly and have text.
		TextView word = (TextView) ((android.view.ViewGroup) qr.getParent()).getChildAt(((android.view.ViewGroup) qr.getParent()).indexOfChild(qr) + 1);
		assertTrue(word.length() > 0 && qr.getWidth() > 0 && word.getLeft() == qr.getLeft() && word.getTop() == qr.getTop() && word.getWidth() == qr.getWidth() && word.getHeight() == qr.getHeight());
		xq.findViewById(R.id.saoyisoa).performClick();
		// The scan intent is consumed once and reused for both scans below.
		Intent scan = shadowOf(xq).getNextStartedActivity();
		// MainActivity is built only to watch its tingcheweijishi timer card.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View card = main.findViewById(R.id.tingcheweijishi);

		Intent found = scan(scan, StubServer.spaceQr("251"));
		assertEquals(TingCheWeiActivity.class.getName(), found.getComponent().getClassName());
		TingCheWeiActivity space = Robolectric.buildActivity(TingCheWeiActivity.class, found).setup().get();
		assertEquals("单价（元/小时）：6元", text(space, R.id.jiage));
		// The card stays hidden until the space is unlocked.
		assertEquals(View.GONE, card.getVisibility());
		space.findViewById(R.id.kaisuo).performClick();
		// The unlock request is asynchronous. The started intent carries space 251 at shop 2, and
		// the server then reports parking as started.
		assertTrue(Net.waitUntil(() -> shadowOf(space).peekNextStartedActivity() != null));
		Intent unlock = shadowOf(space).getNextStartedActivity();
		assertEquals("251", unlock.getStringExtra("zid"));
		assertEquals("2", unlock.getStringExtra("cid"));
		assertTrue(Net.waitUntil(() -> parking()));
		Robolectric.buildActivity(TingCheWeiKaiSuoActivity.class, unlock).setup();
		// Seven seconds of looper time run the unlock screen's delayed steps without real waiting.
		// After that the home card becomes visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(Net.waitUntil(() -> card.getVisibility() == View.VISIBLE));

		// scanning the space in use again (209) still shows its rate
		Intent again = scan(scan, StubServer.spaceQr("251"));
		TingCheWeiActivity same = Robolectric.buildActivity(TingCheWeiActivity.class, again).setup().get();
		assertEquals("单价（元/小时）：6元", text(same, R.id.jiage));
		assertEquals("251", again.getStringExtra("zid"));

		// a space the server refuses shows its message and opens no unlock screen
		TingCheWeiActivity none = Robolectric.buildActivity(TingCheWeiActivity.class, new Intent(app, TingCheWeiActivity.class).putExtra("zid", "999").putExtra("cid", "2")).setup().get();
		none.findViewById(R.id.kaisuo).performClick();
		assertTrue(Net.waitUntil(() -> "车位不存在".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void unlockReservedSpaceFromItsDetail() throws Exception {
		Net.login(app);
		JSONObject r = post(Network.CHEWEIYUDING_IP, Net.auth(app) + "&cid=1").getJSONObject("data");
		Intent d = new Intent(app, CheWeiXinXiXiangQingActivity.class).putExtra("orderid", r.getString("orderid")).putExtra("tingcheweihao", "151");
		final CheWeiXinXiXiangQingActivity xq = Robolectric.buildActivity(CheWeiXinXiXiangQingActivity.class, d).setup().get();
		// The detail is ready once is_yuding shows the reservation state, which comes from the
		// server.
		assertTrue(Net.waitUntil(() -> "预订".equals(text(xq, R.id.is_yuding))));
		xq.findViewById(R.id.tv_jiesuo).performClick();
		assertTrue(Net.waitUntil(() -> shadowOf(xq).peekNextStartedActivity() != null));
		assertEquals(TingCheWeiKaiSuoActivity.class.getName(), shadowOf(xq).getNextStartedActivity().getComponent().getClassName());
		// Unlocking from the detail opens TingCheWeiKaiSuoActivity and finishes the detail screen.
		assertTrue(xq.isFinishing());
		assertTrue(Net.waitUntil(() -> parking()));
	}

	@Test
	public void timerSettleAndPayByBalance() throws Exception {
		Net.login(app, "13900000001");
		// Parking at space 251, shop 2 is started by a direct post. parkedFor then sets it as 3700
		// s old, just over one hour.
		post(Network.TINGCHEWEIQIJIANG_IP, Net.auth(app) + "&type=2&zid=251&cid=2");
		StubServer.parkedFor("251", 3700);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View card = main.findViewById(R.id.tingcheweijishi);
		assertTrue(Net.waitUntil(() -> card.getVisibility() == View.VISIBLE));
		// Advancing looper time by 1.1 s lets the card's timer update its fee text at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("当前停车费：12元", text(main, R.id.tv_jiage));
		card.performClick();
		Intent settle = shadowOf(main).getNextStartedActivity();
		// The fee shown on the card is passed to the settlement screen as zongjiage.
		assertEquals(12, settle.getIntExtra("zongjiage", 0));

		final TingCheWeiJieSuanActivity js = Robolectric.buildActivity(TingCheWeiJieSuanActivity.class, settle).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// 3700 s is 1 h 1 min 40 s, so the timer text starts with "1:1:".
		assertTrue(text(js, R.id.tv_jishi).startsWith("1:1:"));
		js.findViewById(R.id.shangsuo).performClick();
		assertEquals("确认您的爱车已离开车位", text(popup().getContentView(), R.id.denglu));
		Locale was = Locale.getDefault();
		// Locale.setDefault is JVM-wide, so it is restored in finally for every later test.
		Locale.setDefault(Locale.GERMANY); // a locale whose decimal separator is a comma
		try {
			popup().getContentView().findViewById(R.id.queding).performClick();
			assertTrue(Net.waitUntil(() -> js.findViewById(R.id.zhifu).getVisibility() == View.VISIBLE));
		} finally {
			Locale.setDefault(was);
		}
		// After settling, the screen shows the same 12元 the card showed.
		assertEquals("12元", text(js, R.id.jaige));

		// rl_huiyuan selects paying from the balance. A wrong password is rejected with a toast
		// and the box is cleared for a new entry.
		js.findViewById(R.id.rl_huiyuan).performClick();
		js.findViewById(R.id.but_zhifu).performClick();
		View pass = popup().getContentView();
		final EditText box = pass.findViewById(R.id.password_view);
		box.setText("000000");
		assertTrue(Net.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", box.getText().toString());
		// The forgot-password link opens WangJiMiMaActivity while the popup stays usable.
		pass.findViewById(R.id.tv_wnagjimima).performClick();
		assertEquals(WangJiMiMaActivity.class.getName(), shadowOf(js).getNextStartedActivity().getComponent().getClassName());

		// Entering the right password alone submits the payment. The activity then finishes and
		// the home card hides.
		box.setText("123456");
		assertTrue(Net.waitUntil(() -> js.isFinishing()));
		assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
		assertTrue(Net.waitUntil(() -> card.getVisibility() == View.GONE));
		// The newest parking order is read back with status "3" and a price of 12.
		JSONObject order = post(Network.CHEWEIDINGDAN_IP, Net.auth(app) + "&page=1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("3", order.getString("status"));
		assertEquals("12", order.getString("carprice"));
	}

	@Test
	public void alipayAndWechatStandInsLeaveParkingUnpaid() throws Exception {
		Net.login(app);
		// Parking at space 351, shop 3 is started and set as 600 s old. The start time the home
		// data reports is passed to the settlement screen with a total of 4.
		post(Network.TINGCHEWEIQIJIANG_IP, Net.auth(app) + "&type=2&zid=351&cid=3");
		StubServer.parkedFor("351", 600);
		String start = post(Network.SHOUYE_IP, Net.auth(app) + "&city=杭州市&area=").getJSONObject("data").getJSONObject("cardata").getString("starttime");
		Intent i = new Intent(app, TingCheWeiJieSuanActivity.class).putExtra("starttime", start).putExtra("zid", "351").putExtra("cid", "3")
				.putExtra("zongjiage", 4);
		final TingCheWeiJieSuanActivity js = Robolectric.buildActivity(TingCheWeiJieSuanActivity.class, i).setup().get();
		js.findViewById(R.id.but_zhifu).performClick();
		// The option selected by default ends in a failure toast.
		assertTrue(Net.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		js.findViewById(R.id.rl_weixin).performClick();
		js.findViewById(R.id.but_zhifu).performClick();
		// The rl_weixin option leaves the payment panel open, and the activity is not finished.
		assertTrue(Net.waitUntil(() -> js.findViewById(R.id.zhifu).getVisibility() == View.VISIBLE));
		assertFalse(js.isFinishing());
		// The server still reports parking as running, so neither attempt settled it.
		assertTrue(parking());
	}

	private PopupWindow popup() {
		// The latest popup the application recorded, which may already be dismissed.
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Text of view id in the popup shown last, or null while another popup is the last one. */
	private String popupText(int id) {
		// Returns null when no popup exists or the id is not in its content, so polling callers
		// wait instead of failing.
		View v = popup() == null ? null : popup().getContentView().findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int pos) {
		return text(list.getAdapter().getView(pos, null, list), R.id.tv_name);
	}

	private static JSONObject post(String url, String form) throws Exception {
		return new JSONObject(Net.post(url, form));
	}

	private static int freeSpaces(String cid) throws Exception {
		// Lists the lots near the fixed coordinates and returns carnum for the entry whose cid
		// matches. It returns -1 when no entry matches.
		JSONArray l = post(Network.DAOHANG_IP, "cid=" + cid + "&lat=30.28&lng=120.13&type=1").getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getString("cid").equals(cid)) return l.getJSONObject(i).getInt("carnum");
		return -1;
	}

	/** The user's parking has started on the server (home timer data). */
	private boolean parking() {
		try {
			// isnull false in the home data's cardata means parking has started. Exceptions are
			// rethrown unchecked so the method can run inside waitUntil lambdas.
			return !post(Network.SHOUYE_IP, Net.auth(app) + "&city=杭州市&area=").getJSONObject("data").getJSONObject("cardata").getBoolean("isnull");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, with no move in between, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the scanner as the intent says, shows it the QR text and returns the screen it starts. */
	private Intent scan(Intent intent, String qr) throws Exception {
		// The loop allows up to 200 polls 50 ms apart, about 10 s, idling the main looper so
		// decode results reach the activity. The scanner is finished afterwards, and the next call
		// builds a new one.
		Scanner.allow(app);
		CaptureActivity2 activity = Robolectric.buildActivity(CaptureActivity2.class, intent).setup().get();
		Scanner.show(activity, qr);
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(next);
		activity.finish();
		return next;
	}
}
