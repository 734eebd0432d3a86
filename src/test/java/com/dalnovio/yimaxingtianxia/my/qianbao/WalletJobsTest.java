/*
 * Robolectric tests of the wallet and top-up screens, run against the server that the @Before
 * method starts with Net.start. Each test logs in through Net.login, builds activities from the
 * intents the app itself fires, and polls with Net.waitUntil wherever a value arrives from the
 * network. Outcomes are checked in three places: on screen, in the latest toast, and by posting
 * straight to server endpoints with Net.auth credentials. Those server posts show what actually
 * changed, or did not change, behind the UI. The text helper reads a TextView's text by id for
 * both tests.
 */
package com.dalnovio.yimaxingtianxia.my.qianbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ChongZhiActivity;
import com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin.ZhiFuGuanLiActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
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

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	@Before
	public void setUp() {
		Net.start();
	}

	@Test
	public void walletShowsBalanceAndTopUpByAlipayOrWechatStaysUnpaid() throws Exception {
		Net.login(RuntimeEnvironment.getApplication(), "13900000001");
		Intent i = MeTab.tap(R.id.qianbao);
		final QianBaoActivity wallet = Robolectric.buildActivity(QianBaoActivity.class, i).setup().get();
		// The balance is filled in from a network answer, so it is polled rather than read once.
		// The login phone number picks the account whose balance is expected to be 300.00元.
		assertTrue(Net.waitUntil(() -> "300.00元".equals(text(wallet, R.id.zong_num))));
		// the top-right button shows a word over it
		View more = wallet.findViewById(R.id.chongzhi);
		// Takes the view that follows the chongzhi button in its parent. The next assertion
		// demands identical bounds and non-empty text, so this label must sit exactly over the
		// button.
		TextView word = (TextView) ((android.view.ViewGroup) more.getParent()).getChildAt(((android.view.ViewGroup) more.getParent()).indexOfChild(more) + 1);
		assertTrue(word.length() > 0 && more.getWidth() > 0 && word.getLeft() == more.getLeft() && word.getTop() == more.getTop() && word.getWidth() == more.getWidth() && word.getHeight() == more.getHeight());
		wallet.findViewById(R.id.chongzhi).performClick();
		// The chongzhi click opens a popup. The latest popup recorded by the application shadow is
		// used, and its zhifuguanli item is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zhifuguanli).performClick();
		assertEquals(ZhiFuGuanLiActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

		wallet.findViewById(R.id.tv_chongzhi).performClick();
		// getNextStartedActivity consumes the intent fired by tv_chongzhi. The payment-management
		// intent was already consumed above, so this one cannot be confused with it.
		final ChongZhiActivity top = Robolectric.buildActivity(ChongZhiActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) top.findViewById(R.id.gridview);
		// The two amount options are loaded asynchronously; until they arrive the grid has fewer
		// rows.
		assertTrue(Net.waitUntil(() -> grid.getAdapter().getCount() == 2));
		assertEquals("300", text(top, R.id.zong_price));
		// With no amount selected, confirming must only raise a toast.
		top.findViewById(R.id.queren).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

		// Position 1 selects the second amount. A null view is accepted by performItemClick.
		grid.performItemClick(null, 1, 0);
		top.findViewById(R.id.queren).performClick();
		// Once an amount is chosen, the same confirm button reveals the ll_dibu payment bar
		// instead of toasting.
		assertEquals(View.VISIBLE, top.findViewById(R.id.ll_dibu).getVisibility());
		top.findViewById(R.id.queren1).performClick();
		// Confirming with the option selected by default is expected to end in a failure toast.
		assertTrue(Net.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));

		top.findViewById(R.id.rl_weixin).performClick();
		top.findViewById(R.id.queren1).performClick();
		// Net.idle(1500) lets pending work run before checking that the screen stayed open after
		// choosing rl_weixin.
		Net.idle(1500);
		assertFalse(top.isFinishing());
		// Reading the account back from the server shows the price still at 300.00. Neither
		// payment attempt changed it.
		assertTrue(Net.post(Network.HUIYUAN_IP, Net.auth(RuntimeEnvironment.getApplication())).contains("\"price\":\"300.00\""));
	}

	@Test
	public void payPasswordSetFromTheTopUpPopupIsTheOneTheServerChecks() throws Exception {
		// Net.login is called without a phone number here, unlike the first test.
		Net.login(RuntimeEnvironment.getApplication());
		final ChongZhiActivity top = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		final GridView grid = (GridView) top.findViewById(R.id.gridview);
		assertTrue(Net.waitUntil(() -> grid.getAdapter().getCount() == 2));
		grid.performItemClick(null, 0, 0);
		top.findViewById(R.id.queren).performClick();
		// For this account, confirming payment opens a popup holding two password fields rather
		// than paying.
		top.findViewById(R.id.queren1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());

		TextView first = (TextView) pop.getContentView().findViewById(R.id.password_view);
		TextView again = (TextView) pop.getContentView().findViewById(R.id.password_view1);
		// The fields react to setText alone; no button is clicked. A second entry that differs
		// from the first produces the mismatch toast right away.
		first.setText("135790");
		again.setText("135791");
		assertEquals("两次输入的密码不一致，请重输入", ShadowToast.getTextOfLatestToast());
		again.setText("135790");
		// Once both entries match, the password is sent to the server and the success toast
		// appears asynchronously.
		assertTrue(Net.waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));

		// The password is posted as MD5.getpass applied twice to 135790. A code 200 answer ties
		// the server's check to the value typed into the popup.
		assertTrue(Net.post(Network.XIUGAIMIMA_IP, Net.auth(RuntimeEnvironment.getApplication()) + "&pass=" + MD5.getpass(MD5.getpass("135790"))).contains("\"code\":200"));
	}

	/**
	 * Casts the found view to TextView, so an id that is missing or belongs to another kind of
	 * view throws instead of returning text.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
