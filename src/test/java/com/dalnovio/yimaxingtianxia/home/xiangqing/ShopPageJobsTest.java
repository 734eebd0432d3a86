/*
 * Checks both shop detail screens, ShopActivity_xin and ShopActivity, through one shared flow.
 * open builds a screen for a crid, waits for the name to show its parenthesised branch, and checks
 * the time row and the overlaid favourite label. callShareAndComments taps call, share and
 * comments in that order, reading each started intent off the shadow's queue, then builds the
 * comments screen. The old-page test also opens a shop id the stub cannot serve.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopPageJobsTest {

	@Before
	public void setUp() {
		// Each test starts the stub network before any screen is built, because the screens
		// request their data as soon as they are set up.
		Net.start();
	}

	static <T extends Activity> T open(Class<T> page, String crid) {
		// crid picks the shop from the stub's data, and the empty "huadong" extra is passed the
		// same way to both screens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("crid", crid).putExtra("huadong", "");
		final T a = Robolectric.buildActivity(page, intent).setup().get();
		// The name gains a "(" only once the detail has arrived, as in "江南火锅(黄龙店)", so this is the
		// wait for loading.
		assertTrue(Net.waitUntil(() -> ((TextView) a.findViewById(R.id.name)).getText().toString().contains("(")));
		// 营业时间 reads once (the code writes that label itself); the favourite circle shows its word over it
		ViewGroup row = (ViewGroup) a.findViewById(R.id.time).getParent();
		// Every child of the time row is cast to TextView and its text appended.
		String shown = "";
		for (int i = 0; i < row.getChildCount(); i++) shown += ((TextView) row.getChildAt(i)).getText();
		// Equality with the time view alone means every other child in the row shows empty text.
		assertEquals(text(a, R.id.time), shown);
		android.view.View heart = a.findViewById(R.id.shoucang);
		// The label is taken as the sibling directly after the heart in the same parent.
		TextView word = (TextView) ((ViewGroup) heart.getParent()).getChildAt(((ViewGroup) heart.getParent()).indexOfChild(heart) + 1);
		assertEquals("收藏", word.getText().toString());
		// Equal left, top, width and height with a nonzero width means the word lies exactly over
		// the heart, not beside it.
		assertTrue(heart.getWidth() > 0 && word.getLeft() == heart.getLeft() && word.getTop() == heart.getTop() && word.getWidth() == heart.getWidth() && word.getHeight() == heart.getHeight());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps call and share, checks the dial and share intents; then opens the comments and returns them. */
	static ListView callShareAndComments(Activity a, String tel) {
		a.findViewById(R.id.call_phone).performClick();
		// getNextStartedActivity hands out started intents in order, so each tap's intent must be
		// read before the next tap or the wrong intent is compared.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + tel, dial.getDataString());
		a.findViewById(R.id.fengxiang).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real share intent under EXTRA_INTENT; only a non-empty text is
		// required, not its wording.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).length() > 0);
		a.findViewById(R.id.pinglun).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(LookPingLunActivity.class.getName(), comments.getComponent().getClassName());
		// The comments screen is built from the very intent the shop page started, so it gets
		// exactly the extras the shop page passed.
		LookPingLunActivity l = Robolectric.buildActivity(LookPingLunActivity.class, comments).setup().get();
		final ListView list = l.findViewById(R.id.discover_news_list);
		// Both shops used here are expected to hold exactly one review on the stub.
		assertTrue(Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		return list;
	}

	@Test
	public void newShopPageShowsDetailsCallsSharesAndComments() {
		ShopActivity_xin a = open(ShopActivity_xin.class, "2");
		assertEquals("江南火锅(黄龙店)", text(a, R.id.name));
		assertEquals("0571-88880002", text(a, R.id.phone));
		assertEquals("￥ 98元/人", text(a, R.id.price));
		assertEquals("(31条好评)", text(a, R.id.pinglun_num));
		assertEquals("周一锅底半价", ((TextView) ((ViewGroup) a.findViewById(R.id.vf)).getChildAt(0)).getText().toString());

		// the seed's review of 江南火锅 has no name and no text
		ListView list = callShareAndComments(a, "0571-88880002");
		// A null convertView makes the adapter inflate a fresh row for the first review.
		assertEquals("匿名用户", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void oldShopPageShowsDetailsCallsSharesAndComments() {
		ShopActivity a = open(ShopActivity.class, "1");
		assertEquals("湘味小馆(文三路店)", text(a, R.id.name));
		assertEquals("0571-88880001", text(a, R.id.phone));
		// vf is expected to hold two children on this screen.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.vf)).getChildCount());

		ListView list = callShareAndComments(a, "0571-88880001");
		TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.pinglun);
		assertEquals("鱼头很香", content.getText().toString());

		// signed in, 取号 on a shop whose detail failed opens the party picker
		Net.login(RuntimeEnvironment.getApplication());
		Intent none = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("crid", "99").putExtra("huadong", "");
		ShopActivity failed = Robolectric.buildActivity(ShopActivity.class, none).setup().get();
		// No loaded name can be awaited for crid 99, so Net.idle gives the failing request time to
		// finish before the tap.
		Net.idle(1000);
		failed.findViewById(R.id.but_quhao).performClick();
		// The popup is found through the application shadow, which records the latest PopupWindow
		// from any screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
