/*
 * Robolectric tests of the my-orders screens against the server Net starts, each test signed in as
 * user 1 with a saved position. Orders are created by posting straight to the server. The test
 * then builds and clicks through MyOrderActivity's tab fragments, the per-type order lists, the
 * order detail and the transfer screen. Results are checked in started intents, toasts, popups and
 * the server's own lists. The helpers lay a ListView out so that its row views and their listeners
 * exist, and read popups and private fragment fields.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.hotstore.HotStoreActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.QuHaoXiangQingActvity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.home.xiangqing.TuCaoActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.YuDingXiangQingActivty;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiXiangQingActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.PaiHaoDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuDianDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuYueDingDangActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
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
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My orders: order centre tabs and row actions, orders by type, order detail with refund, publishing a transfer. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Query prefix for user 1, matching the pair setUp stores in the "lonin" preferences.
	 */
	static final String ME = "userid=1&token=tok-seed-1";
	Application app;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts signed in as user 1 even if an earlier test
		// switched to user 2.
		Net.start();
		app = RuntimeEnvironment.getApplication();
		signIn("1", "tok-seed-1");
		// commit() writes these "home" values at once, so activities built afterwards see 120.13,
		// 30.28 and 杭州市; 30.28, 120.13 is the point BaseTest resolves to 杭州市 西湖区.
		app.getSharedPreferences("home", 0).edit().putString("jingdu", "120.13").putString("weidu", "30.28").putString("cityname", "杭州市").commit();
	}

	/**
	 * commit() rather than apply(), so an activity built right after reads the new user.
	 */
	void signIn(String uid, String token) {
		app.getSharedPreferences("lonin", 0).edit().putString("userid", uid).putString("token", token).commit();
	}

	@Test
	public void orderCentreListsEachTabWithRowActions() throws Exception {
		// These three posts create the menu order and the parking reservation that, together with
		// 9002, make up the three usable rows.
		Net.post(Network.JIA_IP, ME + "&cid=3&fid=3001&num=1&act=2");
		Net.post(Network.XIADAN_IP, ME + "&cid=3&act=2&zid=");
		Net.post(Network.CHEWEIYUDING_IP, ME + "&cid=1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		// The Me tab builds its views after the tab switch, so the test polls until my_order
		// exists.
		Net.waitUntil(() -> main.findViewById(R.id.my_order) != null);
		main.findViewById(R.id.my_order).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), open.getComponent().getClassName());
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, open).setup().get();

		// usable: the parking reservation, the unpaid menu order and the booking 9002
		ListView usable = list(a.keshiyongFragment.getView());
		assertTrue(Net.waitUntil(() -> usable.getAdapter().getCount() == 3));
		assertEquals("取消预订", button(usable, 0, R.id.but1));
		assertEquals("去付款", button(usable, 1, R.id.but2));
		assertEquals("已预订", text(usable, 2, R.id.tv_wwenzi5));
		row(usable, 1).findViewById(R.id.but2).performClick();
		assertEquals(ZhiFuDingDanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// performItemClick takes the row view and its position; the started detail must carry that
		// row's orderid.
		usable.performItemClick(row(usable, 2), 2, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(YuDingXiangQingActivty.class.getName(), detail.getComponent().getClassName());
		assertEquals("9002", detail.getStringExtra("orderid"));
		// but2 on the booking row opens a popup whose first item tries to navigate; with no map
		// client installed it only shows the toast.
		row(usable, 2).findViewById(R.id.but2).performClick();
		((TextView) popup().getContentView().findViewById(R.id.pop_portrait_takephoto)).performClick();
		assertEquals("您还没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
		// cancel the parking reservation, then the booking
		row(usable, 0).findViewById(R.id.but1).performClick();
		popup().getContentView().findViewById(R.id.queding).performClick();
		// Cancelling row 0 drops the count from 3 to 2 and moves the booking to index 1.
		// Cancelling it leaves only the unpaid order, now at index 0.
		assertTrue(Net.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && usable.getAdapter().getCount() == 2));
		row(usable, 1).findViewById(R.id.but1).performClick();
		popup().getContentView().findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> usable.getAdapter().getCount() == 1));
		assertEquals("去付款", button(usable, 0, R.id.but2));

		// to review: 9003, whose button opens the review
		a.findViewById(R.id.daipingjia).performClick();
		// The daipingjia tab lists only 9003, and its button must open TuCaoActivity for that
		// order.
		ListView review = list(a.daipingjiaFragment.getView());
		assertTrue(Net.waitUntil(() -> review.getAdapter().getCount() == 1));
		row(review, 0).findViewById(R.id.but2).performClick();
		Intent tucao = shadowOf(a).getNextStartedActivity();
		assertEquals(TuCaoActivity.class.getName(), tucao.getComponent().getClassName());
		assertEquals("9003", tucao.getStringExtra("orderid"));

		// refunds: the cancelled paid booking 9002, opening its detail
		a.findViewById(R.id.tuikuandan).performClick();
		// The refund tab now lists 9002, cancelled above; its item click opens the order detail
		// with the key order_id, not orderid.
		ListView refunds = list(a.qubudingdanFragment.getView());
		assertTrue(Net.waitUntil(() -> refunds.getAdapter().getCount() == 1));
		assertEquals("订单号：9002", ((TextView) row(refunds, 0).findViewById(R.id.tv_wwenzi4)).getText().toString());
		refunds.performItemClick(row(refunds, 0), 0, 0);
		Intent refunded = shadowOf(a).getNextStartedActivity();
		assertEquals(DingDangXiangQingActivity.class.getName(), refunded.getComponent().getClassName());
		assertEquals("9002", refunded.getStringExtra("order_id"));

		// all: confirm leaving after 9003, similar shops for a cancelled unpaid booking
		Net.post(Network.XIANGQINGYUDINGLIJI_IP, ME + "&cid=2&zsname=" + Net.enc("张三") + "&phone=13900000001&num=2&mrtime="
				+ Net.enc(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L))));
		// Takes the first entry of the booking list as the one just made, so that list must put
		// the newest booking first.
		JSONArray mine = new JSONObject(Net.post(Network.YUYUEDINGDAN_IP, ME + "&page=1")).getJSONObject("data").getJSONArray("list");
		Net.post(Network.QUXIAOYUYUE_IP, ME + "&cid=2&orderid=" + mine.getJSONObject(0).getString("orderid"));
		a.findViewById(R.id.yiwancheng).performClick();
		ListView all = list(a.tuikuanFragment.getView());
		assertTrue(Net.waitUntil(() -> all.getAdapter().getCount() == 5));
		// Rows are found by their visible button label rather than by position.
		int done = find(all, "确认离店"), similar = find(all, "相似商家");
		row(all, done).findViewById(R.id.but1).performClick();
		// The effect of confirming is checked on the server: 9003's isbrokerage in the all list
		// must become "1".
		assertTrue(Net.waitUntil(() -> "1".equals(allOrders().get("9003"))));
		row(all, similar).findViewById(R.id.but1).performClick();
		Intent hot = shadowOf(a).getNextStartedActivity();
		assertEquals(HotStoreActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("火锅", hot.getStringExtra("name"));
		// The similar-shops button must pass 火锅 as name and biaoji 2 to HotStoreActivity.
		assertEquals(2, hot.getIntExtra("biaoji", 0));
	}

	@Test
	public void rowButtonsActOnTheirOwnRow() throws Exception {
		Net.post(Network.JIA_IP, ME + "&cid=3&fid=3001&num=1&act=2");
		Net.post(Network.XIADAN_IP, ME + "&cid=3&act=2&zid=");
		Net.post(Network.XIANGQINGYUDINGLIJI_IP, ME + "&cid=2&zsname=" + Net.enc("张三") + "&phone=13900000001&num=2&mrtime="
				+ Net.enc(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L))));
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// usable, newest first: the booking at 江南火锅, the unpaid menu order at 湖滨面馆, then 9002 at 湘味小馆
		ListView usable = list(a.keshiyongFragment.getView());
		assertTrue(Net.waitUntil(() -> usable.getAdapter().getCount() == 3));
		// The orderid comes from the server's second usable entry, so row 1 on screen must show
		// the same order in the same place.
		String menu = new JSONObject(Net.post(Network.DINGDAN_KESHIYONG, ME + "&page=1")).getJSONObject("data").getJSONArray("list").getJSONObject(1).getString("orderid");
		row(usable, 1).findViewById(R.id.but2).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(menu, pay.getStringExtra("orderid"));
		assertEquals("湖滨面馆(湖滨店)", pay.getStringExtra("name"));
		row(usable, 0).findViewById(R.id.but2).performClick();
		// Tapping a booking's but2 must set the fragment's navigation target from that row: 江南火锅
		// at latitude 30.27.
		assertEquals("江南火锅 30.27", place(a.keshiyongFragment));
		// all orders: the same booking first, 9002 last
		a.findViewById(R.id.yiwancheng).performClick();
		ListView all = list(a.tuikuanFragment.getView());
		assertTrue(Net.waitUntil(() -> all.getAdapter().getCount() == 4));
		row(all, 0).findViewById(R.id.but2).performClick();
		assertEquals("江南火锅 30.27", place(a.tuikuanFragment));
		View unpaid = row(all, find(all, "去付款"));
		// Position 0 is bound last, which checks that the unpaid row's button uses its own order
		// and not whatever row the adapter bound most recently.
		all.getAdapter().getView(0, null, all); // the list binds another row before the tap
		unpaid.findViewById(R.id.but2).performClick();
		assertEquals("湖滨面馆(湖滨店)", shadowOf(a).getNextStartedActivity().getStringExtra("name"));
	}

	/** The shop name and latitude the fragment's navigation popup will route to. */
	static String place(Object f) throws Exception {
		// Reads the private fields by name; if pname or latitude is renamed, this throws
		// NoSuchFieldException.
		java.lang.reflect.Field n = f.getClass().getDeclaredField("pname"), l = f.getClass().getDeclaredField("latitude");
		n.setAccessible(true);
		l.setAccessible(true);
		return n.get(f) + " " + l.get(f);
	}

	@Test
	public void popupOpensEachOrderTypeList() throws Exception {
		Net.post(Network.XIANGQINGQUHAO_IP, ME + "&cid=1&d_num=2");
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		Class<?>[] screens = {PaiHaoDingDanActivity.class, YuYueDingDangActivity.class, YuDianDingDanActivity.class, ZhuanRangDingDanActivity.class};
		int[] items = {R.id.paihaodingdan, R.id.yuyuedingdan, R.id.yudiandingdan, R.id.zhuanrangdingdan};
		// the order-type button shows a word over it
		View t = a.findViewById(R.id.xuanze);
		// Takes the view right after xuanze in the same parent. It must have text and exactly
		// xuanze's bounds, which needs a finished layout (width above 0).
		TextView w = (TextView) ((android.view.ViewGroup) t.getParent()).getChildAt(((android.view.ViewGroup) t.getParent()).indexOfChild(t) + 1);
		assertTrue(w.length() > 0 && t.getWidth() > 0 && w.getLeft() == t.getLeft() && w.getTop() == t.getTop() && w.getWidth() == t.getWidth() && w.getHeight() == t.getHeight());
		// Each pass opens a fresh popup from xuanze and taps item i; the started screen must be
		// screens[i].
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.xuanze).performClick();
			popup().getContentView().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// closed without a choice (back, or a touch outside), the screen is no longer dimmed
		a.findViewById(R.id.xuanze).performClick();
		popup().dismiss();
		// Closing the popup without a choice must set the window alpha back to exactly 1.
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
		// queue tickets: the active ticket opens its detail
		Activity paihao = Robolectric.buildActivity(PaiHaoDingDanActivity.class).setup().get();
		// Every per-type screen uses the same list id, so the list is found from the decor view.
		ListView l = list(paihao.getWindow().getDecorView());
		assertTrue(Net.waitUntil(() -> l.getAdapter().getCount() == 1));
		l.performItemClick(row(l, 0), 0, 0);
		assertEquals(QuHaoXiangQingActvity.class.getName(), shadowOf(paihao).getNextStartedActivity().getComponent().getClassName());
		// bookings: 9002 opens the booking detail
		Activity yuyue = Robolectric.buildActivity(YuYueDingDangActivity.class).setup().get();
		ListView y = list(yuyue.getWindow().getDecorView());
		assertTrue(Net.waitUntil(() -> y.getAdapter().getCount() == 1));
		y.performItemClick(row(y, 0), 0, 0);
		assertEquals("9002", shadowOf(yuyue).getNextStartedActivity().getStringExtra("orderid"));
		// pre-ordered: 9002 is paid and opens the order detail
		Activity yudian = Robolectric.buildActivity(YuDianDingDanActivity.class).setup().get();
		ListView d = list(yudian.getWindow().getDecorView());
		assertTrue(Net.waitUntil(() -> d.getAdapter().getCount() == 1));
		// The paid label must show before the click opens the order detail.
		assertEquals("已付款", text(d, 0, R.id.yudian_pay));
		d.performItemClick(row(d, 0), 0, 0);
		assertEquals(DingDangXiangQingActivity.class.getName(), shadowOf(yudian).getNextStartedActivity().getComponent().getClassName());
		// transfers: user 2's 9001 is on offer and opens the transfer screen
		signIn("2", "tok-seed-2");
		Activity zr = Robolectric.buildActivity(ZhuanRangDingDanActivity.class).setup().get();
		ListView z = list(zr.getWindow().getDecorView());
		assertTrue(Net.waitUntil(() -> z.getAdapter().getCount() == 1));
		assertEquals("转让中", text(z, 0, R.id.xiugai));
		z.performItemClick(row(z, 0), 0, 0);
		Intent next = shadowOf(zr).getNextStartedActivity();
		assertEquals("9001", next.getStringExtra("order_id"));
	}

	@Test
	public void orderDetailShowsDishesAndRefundsToWallet() throws Exception {
		Intent in = new Intent(app, DingDangXiangQingActivity.class).putExtra("order_id", "9002").putExtra("cid", "1");
		DingDangXiangQingActivity a = Robolectric.buildActivity(DingDangXiangQingActivity.class, in).setup().get();
		ListView dishes = (ListView) a.findViewById(R.id.listivew);
		assertTrue(Net.waitUntil(() -> dishes.getAdapter().getCount() == 2));
		assertEquals("￥66.00", ((TextView) a.findViewById(R.id.zongjia)).getText().toString());
		assertEquals("剁椒鱼头", text(dishes, 0, R.id.name));
		a.findViewById(R.id.rl_dianpuming).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity_xin.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("crid"));

		a.findViewById(R.id.but_shenqingtuikuan).performClick();
		// Network work is allowed to finish, then the main looper advances 600 ms, so the refund
		// popup is up before popup() reads the latest window.
		Net.idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View ask = popup().getContentView();
		assertEquals("当前您可退66元，是否确定退款？", ((TextView) ask.findViewById(R.id.denglu)).getText().toString());
		ask.findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(a::isFinishing));
		// Confirming finishes the detail, and user 1's wallet price on the server must then read
		// 366.00.
		assertEquals("366.00", new JSONObject(Net.post(Network.My_IP, ME)).getJSONObject("data").getString("price"));
		MyOrderActivity centre = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		centre.findViewById(R.id.tuikuandan).performClick();
		ListView refunds = list(centre.qubudingdanFragment.getView());
		assertTrue(Net.waitUntil(() -> refunds.getAdapter().getCount() == 1));

		// a finished dine-in order offers neither refund nor transfer
		Intent in2 = new Intent(app, DingDangXiangQingActivity.class).putExtra("order_id", "9003").putExtra("cid", "4");
		DingDangXiangQingActivity b = Robolectric.buildActivity(DingDangXiangQingActivity.class, in2).setup().get();
		assertTrue(Net.waitUntil(() -> ((ListView) b.findViewById(R.id.listivew)).getAdapter().getCount() == 2));
		// For 9003 with cid 4 the ll_dibu bar must be gone.
		assertEquals(View.GONE, b.findViewById(R.id.ll_dibu).getVisibility());
	}

	@Test
	public void publishAndCancelTransfer() throws Exception {
		Intent in = new Intent(app, DingDangXiangQingActivity.class).putExtra("order_id", "9002").putExtra("cid", "1");
		// when the detail fails, 转让 still opens the transfer screen
		DingDangXiangQingActivity failed = Robolectric.buildActivity(DingDangXiangQingActivity.class, new Intent(in).putExtra("order_id", "9999")).setup().get();
		Net.idle(1000);
		failed.findViewById(R.id.but_zhuanrang).performClick();
		assertEquals(ZhuanRangXiangQingActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
		DingDangXiangQingActivity detail = Robolectric.buildActivity(DingDangXiangQingActivity.class, in).setup().get();
		// Waiting until ll_dibu is visible ensures the detail answer has arrived before 转让 is
		// tapped.
		assertTrue(Net.waitUntil(() -> detail.findViewById(R.id.ll_dibu).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.but_zhuanrang).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZhuanRangXiangQingActivity.class.getName(), open.getComponent().getClassName());

		ZhuanRangXiangQingActivity z = Robolectric.buildActivity(ZhuanRangXiangQingActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the time answers more than a second later
		TextView price = (TextView) z.findViewById(R.id.price);
		assertTrue(Net.waitUntil(() -> price.getText().toString().equals("原价：66.0元")));
		assertTrue(((TextView) z.findViewById(R.id.time)).getText().toString().contains("天"));
		z.findViewById(R.id.fabu).performClick();
		// The publish checks run in order: price first, then the eating method, and only then the
		// server call.
		assertEquals("请先输入价格", ShadowToast.getTextOfLatestToast());
		z.findViewById(R.id.but_dazhe2).performClick();
		// but_dazhe2 fills in 52.8, which is 0.8 of the 66.0 original price.
		assertEquals("52.8", ((TextView) z.findViewById(R.id.zhuangrang_price)).getText().toString());
		z.findViewById(R.id.fabu).performClick();
		assertEquals("请选择吃饭方式", ShadowToast.getTextOfLatestToast());
		z.findViewById(R.id.tec_ziqu).performClick();
		z.findViewById(R.id.fabu).performClick();
		assertTrue(Net.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(z.isFinishing());
		// The first entry of the transfer list must be this offer, with isattorn "2" and asking
		// price 52.8.
		JSONObject mine = new JSONObject(Net.post(Network.ZHUANRANG_IP, ME + "&page=1")).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("2", mine.getString("isattorn"));
		assertEquals("52.8", mine.getString("jsprice"));

		DingDangXiangQingActivity again = Robolectric.buildActivity(DingDangXiangQingActivity.class, in).setup().get();
		TextView button = (TextView) again.findViewById(R.id.but_zhuanrang);
		// The rebuilt detail must offer cancelling the transfer. Confirming in the popup turns the
		// label back and empties the server list.
		assertTrue(Net.waitUntil(() -> button.getText().toString().equals("取消订单转让")));
		button.performClick();
		popup().getContentView().findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> button.getText().toString().equals("订单转让")));
		assertEquals(0, new JSONObject(Net.post(Network.ZHUANRANG_IP, ME + "&page=1")).getJSONObject("data").getJSONArray("list").length());

		// under 30 minutes left (9003 has been eaten): publishing is refused
		Intent late = new Intent(app, ZhuanRangXiangQingActivity.class).putExtra("order_id", "9003");
		ZhuanRangXiangQingActivity y = Robolectric.buildActivity(ZhuanRangXiangQingActivity.class, late).setup().get();
		assertTrue(Net.waitUntil(() -> ((TextView) y.findViewById(R.id.price)).getText().toString().equals("原价：74.0元")));
		y.findViewById(R.id.but_dazhe1).performClick();
		y.findViewById(R.id.tec_ziqu).performClick();
		y.findViewById(R.id.fabu).performClick();
		// 9003 passes the price and method checks but must be refused because too little time is
		// left.
		assertEquals("菜已准备，不可转让", ShadowToast.getTextOfLatestToast());
	}

	/** isbrokerage of each of user 1's orders, as the all-orders list gives it. */
	static java.util.Map<String, String> allOrders() {
		// Any network or JSON failure is rethrown unchecked, so the method can be called inside
		// polling lambdas.
		java.util.Map<String, String> m = new java.util.HashMap<String, String>();
		try {
			JSONArray l = new JSONObject(Net.post(Network.QUANBUDINGDAN_IP, ME + "&page=1")).getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < l.length(); i++) m.put(l.getJSONObject(i).getString("orderid"), l.getJSONObject(i).getString("isbrokerage"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return m;
	}

	static PopupWindow popup() {
		// Returns the most recently shown popup, so call it right after the click that opens one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.discover_news_list);
	}

	/** The on-screen row view at i (laid out like the app lays it out, so the row's own listeners are there). */
	static View row(ListView l, int i) {
		// Measures at an exact 1080 px width with free height and lays out, which makes the
		// adapter create the row views. getChildAt counts from the first laid-out row, so i
		// matches the adapter position only while the list sits at its top.
		l.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		l.layout(0, 0, 1080, l.getMeasuredHeight());
		return l.getChildAt(i);
	}

	static String text(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup as text; the name only marks that the id is a button.
	 */
	static String button(ListView l, int i, int id) {
		return text(l, i, id);
	}

	/**
	 * Returns the first row whose visible but1 or but2 reads label, checking but1 first. It
	 * returns -1 when no row matches, a value row() cannot resolve to a view.
	 */
	static int find(ListView l, String label) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = row(l, i);
			for (int id : new int[]{R.id.but1, R.id.but2})
				if (label.equals(((TextView) r.findViewById(id)).getText().toString()) && r.findViewById(id).getVisibility() == View.VISIBLE) return i;
		}
		return -1;
	}
}
