/*
 * Drives the member centre for user 13900000001 after Net.start and a login. It loads rank,
 * balance and points, signs in twice on one day and checks the word labels laid over two icons. It
 * then follows the links to the wallet, the points page, that page's rules web page and the points
 * mall. Each later screen is built from the Intent the previous tap started, so the steps must run
 * in this order.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.jifenshangcheng.JiFenShangChengActivity;
import com.dalnovio.yimaxingtianxia.my.qianbao.QianBaoActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	@Test
	public void memberCentreShowsRankBalancePointsAndSignsInOnceADay() throws Exception {
		Net.start();
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
		Intent i = MeTab.tap(R.id.huiyuanzhongxin);
		final HuiYuanActivity a = Robolectric.buildActivity(HuiYuanActivity.class, i).setup().get();
		// Both labels must hold their loaded values before the rank and growth checks below read
		// plain text without waiting.
		assertTrue(Net.waitUntil(() -> "积分 600".equals(text(a, R.id.tv_jifen)) && "300.00元".equals(text(a, R.id.zong_num))));
		assertEquals("2", text(a, R.id.dengjishu));
		assertEquals("还差380点成长值升级", text(a, R.id.shengji));

		// Sign-in adds 5 growth points, so the amount still needed falls from 380 to 375; a second
		// tap on the same day must leave 375 and only show the already-signed toast.
		a.findViewById(R.id.qiandao).performClick();
		assertTrue(Net.waitUntil(() -> "还差375点成长值升级".equals(text(a, R.id.shengji))));
		assertEquals("成长值+5", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.qiandao).performClick();
		assertTrue(Net.waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("还差375点成长值升级", text(a, R.id.shengji));

		// the top-right menu and the balance row's button each show a word over them
		for (int id : new int[] {R.id.chongzhi, R.id.imageView2}) {
			android.view.View t = a.findViewById(id);
			// The label is the next sibling after the icon in the same parent; equal left, top,
			// width and height mean the text sits exactly over the icon, and a positive icon width
			// shows that layout has run.
			TextView w = (TextView) ((android.view.ViewGroup) t.getParent()).getChildAt(((android.view.ViewGroup) t.getParent()).indexOfChild(t) + 1);
			assertTrue(w.length() > 0 && t.getWidth() > 0 && w.getLeft() == t.getLeft() && w.getTop() == t.getTop() && w.getWidth() == t.getWidth() && w.getHeight() == t.getHeight());
		}
		a.findViewById(R.id.imageView2).performClick();
		assertEquals(QianBaoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ll_jifen).performClick();
		// The points page is built from the Intent the tap started, and its two labels carry the
		// personal and team figures.
		JiFenActivity points = Robolectric.buildActivity(JiFenActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("个人积分：500", text(points, R.id.tv_tuandui));
		assertEquals("团队积分：100", text(points, R.id.tv_geren));

		points.findViewById(R.id.rl_duize).performClick();
		JiangJieActivity rules = Robolectric.buildActivity(JiangJieActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://www.app-site.example/webofficial/index/member", url);
		// Fetches the same URL directly and checks that the body mentions daily sign-in, so the
		// page is actually served and not just requested by the WebView.
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("每日签到"));

		a.findViewById(R.id.rl_jifengshangcheng).performClick();
		assertEquals(JiFenShangChengActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
