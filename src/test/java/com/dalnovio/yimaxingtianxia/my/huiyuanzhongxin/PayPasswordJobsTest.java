/*
 * Exercises the pay-password screens reached from the pay-management menu. It covers changing the
 * password by typing the old, new and confirmed values, rejecting a wrong old password or two
 * different new ones, and resetting a forgotten password after an SMS code. setUp starts Net and
 * logs in the same user before each test. The last two tests confirm the outcome by posting a
 * doubly hashed password straight to the change endpoint. Text is set directly on the password
 * views, and each accepted entry makes the next step's layout visible.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.saixuan.JieShouDingDanActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {

	@Before
	public void setUp() {
		Net.start();
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
	}

	/** Taps a row of the pay-password menu and opens the screen it starts. */
	static <T extends Activity> T open(int row, Class<T> type) {
		// A fresh menu is built on each call, so the started-activity queue read below holds only
		// this tap.
		ZhiFuGuanLiActivity menu = Robolectric.buildActivity(ZhiFuGuanLiActivity.class).setup().get();
		menu.findViewById(row).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		// Fails early if the row starts a different screen than expected, before an activity is
		// built from that Intent.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void changedPasswordThenPaysForATakenOverOrder() {
		final XiuGaiMiMaActivity a = open(R.id.rl_xiugaimima, XiuGaiMiMaActivity.class);
		type(a, R.id.password_view, "123456");
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_queren).getVisibility());
		type(a, R.id.password_view1, "654321");
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_zaiciqueren).getVisibility());
		type(a, R.id.password_view2, "654321");
		// A matching confirmation sends the change, and the screen finishing counts as success.
		assertTrue(Net.waitUntil(() -> a.isFinishing()));

		// Order 9001 at price 80 is opened directly, member payment is chosen and the order is
		// submitted. The pay-password popup that appears then gets 654321, showing that the new
		// password is the one now in force.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JieShouDingDanActivity.class).putExtra("orderid", "9001").putExtra("price", "80");
		JieShouDingDanActivity take = Robolectric.buildActivity(JieShouDingDanActivity.class, i).setup().get();
		take.findViewById(R.id.huiyuanzhifu).performClick();
		take.findViewById(R.id.zhifu_dindan).performClick();
		((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.password_view)).setText("654321");
		assertTrue(Net.waitUntil(() -> "接手成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void wrongOldPasswordOrTwoDifferentNewOnesChangeNothing() throws Exception {
		final XiuGaiMiMaActivity a = open(R.id.rl_xiugaimima, XiuGaiMiMaActivity.class);
		type(a, R.id.password_view, "111111");
		// A wrong old password keeps the old-password step visible.
		assertTrue(Net.waitUntil(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_yuanmima).getVisibility());

		type(a, R.id.password_view, "123456");
		type(a, R.id.password_view1, "222222");
		type(a, R.id.password_view2, "333333");
		// The mismatch is reported at once, with no wait. The post below sends 123456 in the same
		// double MD5.getpass form and expects code 200, which shows that the password stayed as it
		// was.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(Net.post(Network.XIUGAIMIMA_IP, Net.auth(RuntimeEnvironment.getApplication()) + "&pass=" + MD5.getpass(MD5.getpass("123456"))).contains("\"code\":200"));
	}

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		final WangJiMiMaActivity a = open(R.id.rl_wangjimima, WangJiMiMaActivity.class);
		type(a, R.id.phone, "13900000001");
		a.findViewById(R.id.but_huoquyanzhengma).performClick();
		// StubServer records the code sent to the phone; waiting for it to be non-empty makes sure
		// the request went through before the wrong code 12345 is tried.
		assertTrue(Net.waitUntil(() -> !StubServer.lastCode("13900000001").isEmpty()));
		type(a, R.id.yanzhengma, "12345");
		a.findViewById(R.id.queding).performClick();
		assertTrue(Net.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

		type(a, R.id.yanzhengma, StubServer.lastCode("13900000001"));
		a.findViewById(R.id.queding).performClick();
		// The correct code reveals the new-password step.
		assertTrue(Net.waitUntil(() -> a.findViewById(R.id.rl_yuanmima).getVisibility() == View.VISIBLE));
		type(a, R.id.password_view, "777777");
		type(a, R.id.password_view1, "777777");
		assertTrue(Net.waitUntil(() -> a.isFinishing()));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// 777777, hashed the same way, is now accepted.
		assertTrue(Net.post(Network.XIUGAIMIMA_IP, Net.auth(RuntimeEnvironment.getApplication()) + "&pass=" + MD5.getpass(MD5.getpass("777777"))).contains("\"code\":200"));
	}

	/**
	 * Sets the text on the view directly, with no key events.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
