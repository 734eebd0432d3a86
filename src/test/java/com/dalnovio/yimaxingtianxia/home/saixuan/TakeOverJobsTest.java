/*
 * setUp writes login ("lonin") and location ("home") preferences. The first test walks the market
 * list with a cuisine filter, the detail with transfer and original prices, the contact form, and
 * balance payment through a password popup. It then posts to the server directly through Net.post
 * to confirm the order is now the user's, the balance fell, the contact name was stored and the
 * offer left the market. The second test checks form validation and that the Alipay and WeChat
 * choices leave the offer listed and the balance unchanged.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnovio.yimaxingtianxia.R;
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

/** Taking over an order someone offers for transfer: market with filters, transfer detail, contact form and payment. */
@RunWith(RobolectricTestRunner.class)
public class TakeOverJobsTest {
	/**
	 * Set by setUp for each test; used for intents, preferences and popup lookups.
	 */
	Application app;

	@Before
	public void setUp() {
		Net.start();
		app = RuntimeEnvironment.getApplication();
		// The userid and token written here are the same pair the first test later posts as its
		// "me" query string.
		app.getSharedPreferences("lonin", 0).edit().putString("userid", "1").putString("token", "tok-seed-1")
				.putString("tel", "13900000001").putString("name", "张三").commit();
		app.getSharedPreferences("home", 0).edit().putString("jingdu", "120.13").putString("weidu", "30.28")
				.putString("cityname", "杭州市").putString("diqu", "西湖区").commit();
	}

	@Test
	public void takeOverByBalanceMakesTheOrderMine() throws Exception {
		Intent in = new Intent(app, HomeDingDangZhuanRangActivity.class).putExtra("shifoushidnagqianweizhi", "no");
		HomeDingDangZhuanRangActivity market = Robolectric.buildActivity(HomeDingDangZhuanRangActivity.class, in).setup().get();
		ListView offers = (ListView) market.findViewById(R.id.discover_news_list);
		assertTrue(Net.waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 1));
		// cuisine filter: 面食 has no offer, 火锅 has 9001
		pickCuisine(market, offers, "面食", 0);
		pickCuisine(market, offers, "火锅", 1);
		assertEquals(View.VISIBLE, market.findViewById(R.id.discover_swipe_refresh).getVisibility());
		assertEquals(View.GONE, market.findViewById(R.id.ll_kongbai).getVisibility());
		// The rendered row is passed as the clicked view, and the started intent must carry the
		// offer's orderid.
		offers.performItemClick(offers.getAdapter().getView(0, null, offers), 0, 0);
		Intent open = shadowOf(market).getNextStartedActivity();
		assertEquals("9001", open.getStringExtra("orderid"));

		DingDanZhuanRangXiangQingActivity detail = Robolectric.buildActivity(DingDanZhuanRangXiangQingActivity.class, open).setup().get();
		TextView fee = (TextView) detail.findViewById(R.id.zhuanrnag_price);
		// The fee arrives from the server, so the wait is on its text. ￥80 transfer against ￥92
		// original.
		assertTrue(Net.waitUntil(() -> fee.getText().toString().equals("￥80")));
		assertEquals("￥92", ((TextView) detail.findViewById(R.id.yuanjia_price)).getText().toString());
		// isShown also requires every ancestor to be visible, so the accept button is really on
		// screen.
		assertTrue(detail.findViewById(R.id.but_jiehsou).isShown());
		detail.findViewById(R.id.but_jiehsou).performClick();
		Intent accept = shadowOf(detail).getNextStartedActivity();
		assertEquals(JieShouDingDanActivity.class.getName(), accept.getComponent().getClassName());
		// The price travels as the plain number 80, without the ￥ shown on the detail screen.
		assertEquals("80", accept.getStringExtra("price"));

		JieShouDingDanActivity a = Robolectric.buildActivity(JieShouDingDanActivity.class, accept).setup().get();
		((EditText) a.findViewById(R.id.name)).setText("王五");
		((EditText) a.findViewById(R.id.phone)).setText("13900000009");
		a.findViewById(R.id.rb_female).performClick();
		a.findViewById(R.id.wancheng).performClick();
		// Submitting a complete contact form reveals the payment choices.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zhifufangshi).getVisibility());
		a.findViewById(R.id.huiyuanzhifu).performClick();
		a.findViewById(R.id.zhifu_dindan).performClick();
		// Balance payment opens a password popup. Typing six digits into it is enough to start the
		// payment; the test taps no confirm button.
		EditText pass = (EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.password_view);
		pass.setText("123456");
		assertTrue(Net.waitUntil(() -> "接手成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(a.isFinishing());

		// From here the test reads stored state from the server with the same credentials, rather
		// than what the screens showed.
		String me = "userid=1&token=tok-seed-1";
		JSONArray mine = new JSONObject(Net.post(Network.YUYUEDINGDAN_IP, me + "&page=1")).getJSONObject("data").getJSONArray("list");
		// The taken order now lists under this user with cid 2.
		assertEquals("2", mine.getJSONObject(0).getString("cid"));
		// 300.00, the balance the second test still sees after its unpaid attempts, minus the 80
		// transfer price gives 220.00.
		assertEquals("220.00", new JSONObject(Net.post(Network.My_IP, me)).getJSONObject("data").getString("price"));
		JSONObject info = new JSONObject(Net.post(Network.DINGDANXIANGQING_IP, me + "&cid=2&orderid=" + mine.getJSONObject(0).getString("orderid")));
		assertEquals("王五", info.getJSONObject("data").getString("zsname"));
		JSONArray left = new JSONObject(Net.post(Network.DINGDANZHUANRANG_IP, "page=1&city=" + Net.enc("杭州市"))).getJSONObject("data").getJSONArray("list");
		// The taken offer no longer appears in the 杭州市 transfer market.
		assertEquals(0, left.length());
	}

	@Test
	public void emptyContactStopsAndOutsidePaymentsStayUnpaid() throws Exception {
		// Built straight from an intent carrying orderid 9001 and price 80, skipping the market
		// and detail screens.
		Intent in = new Intent(app, JieShouDingDanActivity.class).putExtra("orderid", "9001").putExtra("price", "80");
		JieShouDingDanActivity a = Robolectric.buildActivity(JieShouDingDanActivity.class, in).setup().get();
		EditText name = (EditText) a.findViewById(R.id.name), phone = (EditText) a.findViewById(R.id.phone);
		name.setText("");
		a.findViewById(R.id.wancheng).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		name.setText("王五");
		phone.setText("");
		a.findViewById(R.id.wancheng).performClick();
		assertEquals("请输入您的手机", ShadowToast.getTextOfLatestToast());
		// A failed check keeps the payment options hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_zhifufangshi).getVisibility());

		phone.setText("13900000009");
		a.findViewById(R.id.wancheng).performClick();
		a.findViewById(R.id.zhifubaozhifu).performClick();
		a.findViewById(R.id.zhifu_dindan).performClick();
		assertTrue(Net.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("6001", PayTask.resultStatus);
		a.findViewById(R.id.weixinzhifu).performClick();
		a.findViewById(R.id.zhifu_dindan).performClick();
		// The WeChat path shows nothing on screen to wait for, so the test idles a fixed
		// Net.idle(1500) before querying the server.
		Net.idle(1500);
		JSONArray still = new JSONObject(Net.post(Network.DINGDANZHUANRANG_IP, "page=1&city=" + Net.enc("杭州市"))).getJSONObject("data").getJSONArray("list");
		// Neither outside payment moved the order: the offer is still listed and the balance stays
		// at 300.00.
		assertEquals(1, still.length());
		assertEquals("300.00", new JSONObject(Net.post(Network.My_IP, "userid=1&token=tok-seed-1")).getJSONObject("data").getString("price"));
	}

	/**
	 * Opens the cuisine popup and waits for its four rows. It clicks every row whose JSON item
	 * name equals name, passing i as the position and 0 as the id. It then waits for the tab label
	 * to read name and for offers to reach expected rows. If no row matches, nothing is clicked
	 * and the label wait fails.
	 */
	static void pickCuisine(HomeDingDangZhuanRangActivity market, ListView offers, String name, int expected) {
		market.findViewById(R.id.ll_num2).performClick();
		ListView cuisines = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview1);
		assertTrue(Net.waitUntil(() -> cuisines.getAdapter() != null && cuisines.getAdapter().getCount() == 4));
		for (int i = 0; i < 4; i++)
			if (((JSONObject) cuisines.getAdapter().getItem(i)).optString("name").equals(name))
				cuisines.performItemClick(null, i, 0);
		assertTrue(Net.waitUntil(() -> ((TextView) market.findViewById(R.id.name2)).getText().toString().equals(name)));
		assertTrue(Net.waitUntil(() -> offers.getAdapter().getCount() == expected));
	}
}
