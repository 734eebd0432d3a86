/*
 * Tests the points mall for user 13900000001: redeeming goods, refusing redemptions for too few
 * points or sold-out stock, saving a delivery address, and sharing an invite. Helpers build the
 * mall or a goods detail screen and wait until their data has loaded, so the tests can read views
 * right after. The seed data these tests expect gives the user 600 points and two goods in the
 * grid, the second sold out. Goods 1 is a 50-point coupon, and the user cannot afford goods 3.
 */
package com.dalnovio.yimaxingtianxia.my.jifenshangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.DuiHuanJiLuActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

	@Before
	public void setUp() {
		Net.start();
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
	}

	/**
	 * Builds the mall from the given Intent, which may be null, and waits for two grid goods, one
	 * list row and the points label; these counts tie every caller to the seed data.
	 */
	static JiFenShangChengActivity mall(Intent i) {
		final JiFenShangChengActivity m = Robolectric.buildActivity(JiFenShangChengActivity.class, i).setup().get();
		assertTrue(Net.waitUntil(() -> ((GridView) m.findViewById(R.id.gridview)).getAdapter().getCount() == 2
				&& ((ListView) m.findViewById(R.id.listview)).getAdapter().getCount() == 1 && text(m, R.id.tv_jifen).startsWith("积分")));
		return m;
	}

	/**
	 * Opens the goods detail for a gid and waits until the price label, which ends in 积分, has
	 * loaded.
	 */
	static DuiHuanXiangQingActivity goods(String gid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DuiHuanXiangQingActivity.class).putExtra("gid", gid);
		final DuiHuanXiangQingActivity d = Robolectric.buildActivity(DuiHuanXiangQingActivity.class, i).setup().get();
		assertTrue(Net.waitUntil(() -> text(d, R.id.tv_jiage).endsWith("积分")));
		return d;
	}

	@Test
	public void redeemingGoodsLowersPointsAndShowsInTheRecords() {
		JiFenShangChengActivity m = mall(MeTab.tap(R.id.jifenshangcheng));
		assertEquals("积分 600", text(m, R.id.tv_jifen));
		((GridView) m.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		final DuiHuanXiangQingActivity d = Robolectric.buildActivity(DuiHuanXiangQingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertTrue(Net.waitUntil(() -> "代金券10元".equals(text(d, R.id.name))));
		assertEquals("50积分", text(d, R.id.tv_jiage));
		// Redeems twice; the toast is reset on each pass so the second wait cannot pass on the
		// first pass's identical toast.
		for (int n = 0; n < 2; n++) {
			ShadowToast.reset();
			d.findViewById(R.id.ll_duihuan).performClick();
			assertTrue(Net.waitUntil(() -> "兑换成功，请等候消息".equals(ShadowToast.getTextOfLatestToast())));
		}

		// A fresh mall shows 600 − 2 × 50 = 500 points.
		m = mall(null);
		assertEquals("积分 500", text(m, R.id.tv_jifen));
		m.findViewById(R.id.ll_duihuanjilu).performClick();
		final DuiHuanJiLuActivity log = Robolectric.buildActivity(DuiHuanJiLuActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) log.findViewById(R.id.discover_news_list);
		// The records list gets its adapter only after loading, hence the null check; row 0 shows
		// the coupon with a full-width minus before 50积分.
		assertTrue(Net.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		android.view.View r = rows.getAdapter().getView(0, null, rows);
		assertEquals("代金券10元", ((TextView) r.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("－50积分", ((TextView) r.findViewById(R.id.tv_kouchu)).getText().toString());
	}

	@Test
	public void tooFewPointsOrSoldOutGoodsAreRefused() {
		JiFenShangChengActivity m = mall(null);
		GridView grid = (GridView) m.findViewById(R.id.gridview);
		// Grid position 1 is labelled sold out before any detail screen opens.
		assertEquals("已售罄", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_duihuan)).getText().toString());

		DuiHuanXiangQingActivity team = goods("3");
		team.findViewById(R.id.ll_duihuan).performClick();
		assertTrue(Net.waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		DuiHuanXiangQingActivity sold = goods("2");
		sold.findViewById(R.id.ll_duihuan).performClick();
		assertTrue(Net.waitUntil(() -> "已售罄".equals(ShadowToast.getTextOfLatestToast())));
		// Neither refusal spent points, so the balance is still 600.
		assertEquals("积分 600", text(mall(null), R.id.tv_jifen));
	}

	@Test
	public void receiverAddressIsSavedAndShownOnTheGoods() {
		DuiHuanXiangQingActivity d = goods("1");
		// No address is saved yet, so the label starts empty.
		assertEquals("", text(d, R.id.tv_dizhi));
		d.findViewById(R.id.rl_dizhi).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		final DiZhiAtivity a = Robolectric.buildActivity(DiZhiAtivity.class, i).setup().get();
		// Save checks the name first, then the phone format: 12345 is refused, while 13700000005
		// with an address is saved.
		a.findViewById(R.id.but_baocun).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_name, "王五");
		type(a, R.id.et_phone, "12345");
		a.findViewById(R.id.but_baocun).performClick();
		assertEquals("请填写正确的手机格式", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, "13700000005");
		type(a, R.id.et_dizhi, "杭州市西湖区文三路1号");
		a.findViewById(R.id.but_baocun).performClick();
		assertTrue(Net.waitUntil(() -> a.isFinishing()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A second address screen built from the same Intent must load the saved values, and goods
		// 1 then shows the name and the address joined by three spaces.
		final DiZhiAtivity again = Robolectric.buildActivity(DiZhiAtivity.class, i).setup().get();
		assertTrue(Net.waitUntil(() -> "13700000005".equals(text(again, R.id.et_phone))));
		assertEquals("王五", text(again, R.id.et_name));
		assertEquals("王五   杭州市西湖区文三路1号", text(goods("1"), R.id.tv_dizhi));
	}

	@Test
	public void meInvitesFriendsByShare() {
		Intent i = MeTab.tap(R.id.rl_yaoqingpengyou);
		final YaoQingActivity a = Robolectric.buildActivity(YaoQingActivity.class, i).setup().get();
		// The invite text has loaded once it contains the user's phone number.
		assertTrue(Net.waitUntil(() -> text(a, R.id.tv_neirong).contains("13900000001")));
		a.findViewById(R.id.but_yaoqing).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		// The share is wrapped in a chooser; the inner Intent's EXTRA_TEXT must carry the invite
		// link with the user's phone as tel.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		String sent = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.contains("http://www.server.example/page/invite.html?tel=13900000001"));
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
