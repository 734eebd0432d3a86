/*
 * Tests favourites end to end. The heart on both shop pages adds or removes a favourite, the
 * server count is checked after each tap, and the favourites list shows, opens and swipe-deletes
 * them. Setup starts the server through Net.start; helpers open a shop page and wait for its data,
 * tap the heart, count favourites straight from the server, and swipe a row open to delete it. The
 * logged-out test skips Net.login, so the heart asks for a login instead.
 */
package com.dalnovio.yimaxingtianxia.my.shoucang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ShopActivity_xin;
import com.dalnovio.yimaxingtianxia.login.LoginActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {
	/**
	 * Field initialiser. JUnit creates a new instance for each test, so each test reads the
	 * application afresh.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Net.start();
	}

	<T extends Activity> T shop(Class<T> page, String crid) {
		// crid selects the shop; huadong is passed as an empty string.
		Intent intent = new Intent(app, page).putExtra("crid", crid).putExtra("huadong", "");
		final T a = Robolectric.buildActivity(page, intent).setup().get();
		// The page counts as loaded once the name view contains "(", which only the server's
		// answer supplies.
		assertTrue(Net.waitUntil(() -> ((TextView) a.findViewById(R.id.name)).getText().toString().contains("(")));
		return a;
	}

	/** Taps the heart, checks the toast, and waits until the server holds n favourites. */
	void tapHeart(Activity a, String toast, final int n) {
		a.findViewById(R.id.shoucang).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(Net.waitUntil(() -> favourites() == n));
	}

	/**
	 * Counts the rows on page 1 of the server's favourites list. Any failure becomes an
	 * AssertionError, because the waitUntil lambdas cannot throw checked exceptions.
	 */
	int favourites() {
		try {
			return new JSONObject(Net.post(Network.SHOUCANGLIEBIAO_IP, "page=1&" + Net.auth(app)))
					.getJSONObject("data").getJSONArray("list").length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Swipes the row's SwipeListLayout: down at x 300, move to x 100, then up, a 200px drag to the
	 * left. A positive scrollX shows the row slid open, and then its tv_delete button is clicked.
	 */
	static void swipeOpenAndDelete(ListView list, int row) {
		SwipeListLayout sll = list.getChildAt(row).findViewById(R.id.sll_main);
		long t = SystemClock.uptimeMillis();
		sll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		sll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 22, 0));
		sll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 22, 0));
		assertTrue(sll.getScrollX() > 0);
		sll.findViewById(R.id.tv_delete).performClick();
	}

	@Test
	public void favouritesFromBothShopPagesListOpenAndSwipeDelete() {
		Net.login(app);
		// Each shop page toggles the heart on and then off, bringing the count back to 0. Shops 2
		// and 1 then stay favourited, giving 2.
		ShopActivity_xin xin = shop(ShopActivity_xin.class, "3");
		tapHeart(xin, "收藏成功", 1);
		tapHeart(xin, "取消收藏成功", 0);
		ShopActivity old = shop(ShopActivity.class, "4");
		tapHeart(old, "收藏成功", 1);
		tapHeart(old, "取消收藏成功", 0);
		tapHeart(shop(ShopActivity_xin.class, "2"), "收藏成功", 1);
		tapHeart(shop(ShopActivity.class, "1"), "收藏成功", 2);

		ShouCangActivity me = Robolectric.buildActivity(ShouCangActivity.class).setup().get();
		final ListView list = me.findViewById(R.id.shoucang_list);
		assertTrue(Net.waitUntil(() -> list.getChildCount() == 2));
		// The second row opens crid 1 below, so the row order puts shop 1 last.
		assertEquals("江南火锅", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("湘味小馆", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		// The view passed must be the row itself; position and id are both 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(me).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("crid"));

		// After the first delete, the remaining favourite moves up to row 0, so the same row index
		// is swiped twice.
		swipeOpenAndDelete(list, 0);
		assertTrue(Net.waitUntil(() -> favourites() == 1 && list.getChildCount() == 1));
		swipeOpenAndDelete(list, 0);
		// With no favourites left, the list gives way to the ll_kongbai empty view.
		assertTrue(Net.waitUntil(() -> favourites() == 0 && me.findViewById(R.id.ll_kongbai).getVisibility() == View.VISIBLE));
	}

	@Test
	public void loggedOutHeartAsksToLogIn() {
		// No login is made in this test, so the heart opens a login popup instead of calling the
		// server.
		ShopActivity_xin xin = shop(ShopActivity_xin.class, "2");
		xin.findViewById(R.id.shoucang).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.queding).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(xin).getNextStartedActivity().getComponent().getClassName());
	}
}
