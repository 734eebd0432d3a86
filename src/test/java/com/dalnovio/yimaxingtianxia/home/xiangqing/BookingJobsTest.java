/*
 * Tests booking a table at a shop and handling the booking afterwards. openForm goes from a shop
 * page to YuDingActivity. pick drives SpecSelectActivity and hands its result back to the form.
 * bookNow fills the contact fields, takes the first table and confirms. Each test logs in through
 * Net.login before opening screens; the first one also books as another diner so one hall table is
 * taken at the picked time. Cases covered: a room booking with its detail and list entries,
 * validation and duplicate refusal, retry after a failed first load, and ordering dishes for or
 * cancelling an existing booking.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.home.yudingshiajn.SpecSelectActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.MyOrderActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuYueDingDangActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.KeShiYongFragment;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	@Before
	public void setUp() {
		Net.start();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Renders grid row i without a recycled view and returns its renshu1 label, which starts with
	 * the table name, e.g. "牡丹厅 10人桌".
	 */
	static String row(AdapterView<?> grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.renshu1)).getText().toString();
	}

	/**
	 * The day after now as yyyy-MM-dd. This is the format used in the mrtime request and in the
	 * time assertions.
	 */
	static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The booking form of shop cid as its shop page opens it, once the server's defaults are shown. */
	static YuDingActivity openForm(String cid) {
		Application app = RuntimeEnvironment.getApplication();
		final ShopActivity_xin shop = Robolectric.buildActivity(ShopActivity_xin.class,
				new Intent(app, ShopActivity_xin.class).putExtra("crid", cid).putExtra("huadong", "")).setup().get();
		// ll_yuding on the shop page starts the booking form; the shop is opened with an empty
		// huadong.
		shop.findViewById(R.id.ll_yuding).performClick();
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(YuDingActivity.class.getName(), next.getComponent().getClassName());
		final YuDingActivity form = Robolectric.buildActivity(YuDingActivity.class, next).setup().get();
		assertTrue(Net.waitUntil(() -> text(form, R.id.tv_name).length() > 0));
		return form;
	}

	/** Picks tomorrow at 19:00 for party in the picker the form opens. */
	static void pick(YuDingActivity form, int party) {
		form.findViewById(R.id.rl_shijian).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(SpecSelectActivity.class.getName(), pick.getComponent().getClassName());
		SpecSelectActivity picker = Robolectric.buildActivity(SpecSelectActivity.class, pick).setup().get();
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview)).performItemClick(null, 1, 1);
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview1)).performItemClick(null, 21, 21);
		((AdapterView<?>) picker.findViewById(R.id.horizon_listview2)).performItemClick(null, party - 1, party - 1);
		picker.findViewById(R.id.queding).performClick();
		// Robolectric does not pass the picker's result back by itself. receiveResult delivers its
		// result code and intent to the form as onActivityResult would.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Fills name and phone, picks the first table and confirms in the popup. */
	static void bookNow(YuDingActivity form) {
		((EditText) form.findViewById(R.id.edit_name)).setText("张三");
		((EditText) form.findViewById(R.id.phone)).setText("13912345678");
		final AdapterView<?> tables = form.findViewById(R.id.grivate);
		// The table grid fills only after the server answers, so the wait must come before row 0
		// is clicked.
		assertTrue(Net.waitUntil(() -> tables.getAdapter() != null && tables.getAdapter().getCount() > 0));
		tables.performItemClick(null, 0, 0);
		form.findViewById(R.id.yuding).performClick();
		// yuding opens a confirmation popup; its queding button sends the booking.
		shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.queding).performClick();
	}

	@Test
	public void bookingATableShowsItAndTheBookingListsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Net.login(app, "13900000003"); // another diner holds 1号桌 at the time picked below
		// Books table 101 for 4 at tomorrow 19:00, the same time pick chooses below, so that table
		// is not free for the second user.
		Net.post(Network.XIANGQINGYUDINGLIJI_IP, Net.auth(app) + "&cid=1&zhuoid=101&num=4&type=1&zsname=li&phone=13912345679&mrtime=" + Net.enc(tomorrow() + " 19:00"));
		Net.login(app, "13900000002");
		final YuDingActivity form = openForm("1");
		final AdapterView<?> tables = form.findViewById(R.id.grivate);
		pick(form, 4);
		// The time text begins with the date and 明天19:00; startsWith allows whatever the form
		// appends.
		assertTrue(text(form, R.id.time).startsWith(tomorrow() + " 明天19:00"));
		assertEquals("4", text(form, R.id.num));
		// the hall tables offered are those free at the picked time
		Net.idle(500); // the reload the time button sent before the picker opened answers first
		// Checks nothing while the grid is hidden. Otherwise no hall row may start with 1号桌, the
		// table taken above.
		for (int i = 0; tables.getVisibility() == View.VISIBLE && i < tables.getAdapter().getCount(); i++)
			assertFalse(row(tables, i).startsWith("1号桌"));
		// a room picked in the 包厢 grid is booked as that room
		form.findViewById(R.id.baoxiang).performClick();
		// Switching to 包厢 reloads the grid; its first room must be 牡丹厅 before bookNow picks row 0.
		assertTrue(Net.waitUntil(() -> tables.getVisibility() == View.VISIBLE && row(tables, 0).equals("牡丹厅 10人桌")));
		bookNow(form);
		// the confirmation showed the picked time
		assertTrue(((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.time)).getText().toString().startsWith(tomorrow() + " 明天19:00"));
		// The detail screen starts only after the booking reply. peek waits without consuming the
		// intent the next line takes.
		assertTrue(Net.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(YuDingXiangQingActivty.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("cid"));
		assertEquals("1", next.getStringExtra("shifouxianshi"));
		// The form finishes itself once it has started the detail screen.
		assertTrue(form.isFinishing());

		final YuDingXiangQingActivty detail = Robolectric.buildActivity(YuDingXiangQingActivty.class, next).setup().get();
		assertTrue(Net.waitUntil(() -> text(detail, R.id.tv_name).length() > 0));
		assertEquals("湘味小馆(文三路店)", text(detail, R.id.tv_name));
		assertEquals("顾客信息：张三 4人", text(detail, R.id.tv_kehu_name));
		assertEquals("预约时间：" + tomorrow() + " 19:00", text(detail, R.id.tv_time));
		assertEquals("预订桌位：牡丹厅", text(detail, R.id.tv_zhuoid));
		// each row reads its label once: the code writes these labels itself
		for (int id : new int[] {R.id.tv_dingdanhao, R.id.tv_kehu_name, R.id.tv_time, R.id.tv_phone, R.id.tv_zhuoid, R.id.tv_order_chewei}) {
			// Joins the text of every child in the field's parent row. It must equal the field's
			// own text, so no sibling view adds a second copy of the label.
			android.view.ViewGroup row = (android.view.ViewGroup) detail.findViewById(id).getParent();
			String shown = "";
			for (int i = 0; i < row.getChildCount(); i++) shown += ((TextView) row.getChildAt(i)).getText();
			assertEquals(text(detail, id), shown);
		}

		final YuYueDingDangActivity list = Robolectric.buildActivity(YuYueDingDangActivity.class).setup().get();
		final ListView rows = list.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> rows.getAdapter().getCount() == 2)); // with 9001, held before
		java.util.Set<String> ids = new java.util.HashSet<String>();
		// Both rows are clicked and their orderids collected in a set, so the check does not
		// depend on which row the new booking occupies.
		for (int i = 0; i < 2; i++) {
			rows.performItemClick(null, i, i);
			ids.add(shadowOf(list).getNextStartedActivity().getStringExtra("orderid"));
		}
		assertTrue(ids.contains(next.getStringExtra("orderid")));
	}

	@Test
	public void bookingFormRefusesMissingDetailsAndASecondBooking() {
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
		YuDingActivity form = openForm("1");
		((EditText) form.findViewById(R.id.edit_name)).setText("");
		form.findViewById(R.id.yuding).performClick();
		// Checks run in order: empty name first, then phone format, then table choice. Each later
		// step fixes the field the earlier one refused.
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edit_name)).setText("张三");
		((EditText) form.findViewById(R.id.phone)).setText("123");
		form.findViewById(R.id.yuding).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.phone)).setText("13912345678");
		// a hall table picked before switching to rooms is no room
		((AdapterView<?>) form.findViewById(R.id.grivate)).performItemClick(null, 0, 0);
		form.findViewById(R.id.baoxiang).performClick();
		form.findViewById(R.id.yuding).performClick();
		assertEquals("请选择餐桌", ShadowToast.getTextOfLatestToast());
		// + on a cleared party field counts from 0
		((TextView) form.findViewById(R.id.num)).setText("");
		form.findViewById(R.id.jia).performClick();
		assertEquals("1", text(form, R.id.num));
		// user 1 already holds booking 9002 at this shop
		bookNow(form);
		assertTrue(Net.waitUntil(() -> "您已预订该店".equals(ShadowToast.getTextOfLatestToast())));
		// A refused booking starts no activity.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aFailedFirstLoadIsRetried() {
		Net.login(RuntimeEnvironment.getApplication(), "13900000002");
		String url = Network.XIANGQINGYUDING_IP;
		// The URL is a static field, so the change would affect every later request in this JVM;
		// the finally restores it even if the wait fails.
		Network.XIANGQINGYUDING_IP = url.replace("server.example/", "server.example:1/"); // nothing listens there
		final YuDingActivity form;
		try {
			form = Robolectric.buildActivity(YuDingActivity.class, new Intent(RuntimeEnvironment.getApplication(), YuDingActivity.class).putExtra("crid", "1")).setup().get();
			// rl_error appears when the first load fails.
			assertTrue(Net.waitUntil(() -> form.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE));
		} finally {
			Network.XIANGQINGYUDING_IP = url;
		}
		// a party no table seats, before any table was listed
		((TextView) form.findViewById(R.id.num)).setText("50");
		// A fixed Net.idle(1000) lets anything the party change set off run before the retry.
		Net.idle(1000);
		// The retry via but_jiazai must still load with a party of 50: rl_error hides and sl
		// shows.
		form.findViewById(R.id.but_jiazai).performClick();
		assertTrue(Net.waitUntil(() -> text(form, R.id.tv_name).length() > 0));
		assertEquals(View.GONE, form.findViewById(R.id.rl_error).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.sl).getVisibility());
	}

	@Test
	public void usableBookingOrdersItsDishesOrIsCancelledFromTheBookingList() {
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// MeTab.fragment finds the KeShiYongFragment tab inside MyOrderActivity.
		KeShiYongFragment usable = MeTab.fragment(orders, KeShiYongFragment.class);
		final ListView rows = usable.getView().findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> rows.getAdapter().getCount() == 1)); // booking 9002 at 湘味小馆
		rows.performItemClick(null, 0, 0);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(YuDingXiangQingActivty.class.getName(), next.getComponent().getClassName());
		assertEquals("9002", next.getStringExtra("orderid"));
		final YuDingXiangQingActivty detail = Robolectric.buildActivity(YuDingXiangQingActivty.class, next).setup().get();
		assertTrue(Net.waitUntil(() -> text(detail, R.id.tv_name).length() > 0));
		// Booking 9002 holds 2号桌. The dish-order button below passes shop crid 1, the orderid,
		// table zid 102 and act 2 to CaiDan1Activity.
		assertEquals("预订桌位：2号桌", text(detail, R.id.tv_zhuoid));
		detail.findViewById(R.id.but_zaixian).performClick();
		Intent menu = shadowOf(detail).getNextStartedActivity();
		assertEquals(CaiDan1Activity.class.getName(), menu.getComponent().getClassName());
		assertEquals("1", menu.getStringExtra("crid"));
		assertEquals("9002", menu.getStringExtra("orderid"));
		assertEquals("102", menu.getStringExtra("zid"));
		assertEquals(2, menu.getIntExtra("act", 0));
		// The detail screen finishes once the menu is started.
		assertTrue(detail.isFinishing());

		final YuYueDingDangActivity list = Robolectric.buildActivity(YuYueDingDangActivity.class).setup().get();
		final ListView bookings = list.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> bookings.getAdapter().getCount() == 1));
		bookings.performItemClick(null, 0, 0);
		final YuDingXiangQingActivty again = Robolectric.buildActivity(YuDingXiangQingActivty.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(Net.waitUntil(() -> text(again, R.id.tv_name).length() > 0));
		again.findViewById(R.id.quxiaoyuyue).performClick();
		// Cancel asks for confirmation in a popup; queding sends it, and the detail then finishes
		// with a toast.
		shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> again.isFinishing()));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// The booking list, still open, must come to show the cancelled mark on its row, read from
		// a freshly rendered row view.
		assertTrue(Net.waitUntil(() -> bookings.getAdapter().getView(0, null, bookings).findViewById(R.id.tv_shifouquxiao).getVisibility() == View.VISIBLE));
		bookings.performItemClick(null, 0, 0);
		YuDingXiangQingActivty cancelled = Robolectric.buildActivity(YuDingXiangQingActivty.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Reopening the cancelled booking hides the dish-order button.
		assertEquals(View.GONE, cancelled.findViewById(R.id.but_zaixian).getVisibility());
	}
}
