/*
 * Exercises the two map screens under Robolectric with the Baidu map classes. BaiDuiDiTu1Activity
 * shows shop parking markers and books a space from a tapped one. DiTuActivity shows a queue
 * ticket's shop and offers routes from the device. Reflection reads the map's private overlays
 * list, projects points with its private toScreen, and reads the recorded route's private
 * startPoint. setUp writes the device fix into the "home" preferences, which both screens read for
 * distance and route start.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.jianyi.TingCheWeiYuDingActivity;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * instrumentedPackages lets Robolectric apply the RecordedRoute shadow to the route package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.RecordedRoute.class, instrumentedPackages = "com.baidu.mapapi.utils.route")
public class MapJobsTest {

	/** The route stand-in answers "not installed"; this keeps the route the app asked for. */
	@Implements(BaiduMapRoutePlan.class)
	public static class RecordedRoute {
		/**
		 * Static, so it outlives a test; setUp clears it before each one.
		 */
		static RouteParaOption last;

		@Implementation
		protected static boolean openBaiduMapTransitRoute(RouteParaOption option, Context context) {
			last = option;
			return false;
		}
	}

	static LatLng routeStart() throws Exception {
		// startPoint is private, so it is read by reflection.
		Field f = RouteParaOption.class.getDeclaredField("startPoint");
		f.setAccessible(true);
		// Throws NullPointerException if no route was requested since setUp, because last is then
		// null.
		return (LatLng) f.get(RecordedRoute.last);
	}

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Net.start();
		// Without this, a route requested in an earlier test could satisfy routeStart.
		RecordedRoute.last = null;
		// the device stands at 江南火锅 (HomeFragment's fix)
		app.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString("jingdu", "120.138").putString("weidu", "30.27")
				.putString("cityname", "杭州市").putString("diqu", "西湖区").commit();
	}

	static List<?> markers(MapView map) throws Exception {
		// Counts every entry in the map's overlays list.
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		// Exceptions from the reflection are passed to the caller.
		return (List<?>) f.get(map.getMap());
	}

	/** Taps the map where the point lies on screen. */
	static void tap(MapView map, LatLng at) throws Exception {
		// toScreen is private, and projects a point to pixels for the map's current width and
		// height.
		Method m = BaiduMap.class.getDeclaredMethod("toScreen", LatLng.class, int.class, int.class);
		m.setAccessible(true);
		Point p = (Point) m.invoke(map.getMap(), at, map.getWidth(), map.getHeight());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot and time form a tap with no move in between.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	static String text(PopupWindow w, int id) {
		return ((TextView) w.getContentView().findViewById(id)).getText().toString();
	}

	PopupWindow latestPopup() {
		// After a marker tap, the latest popup is that marker's info window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void shopMapShowsLotsAndBooksFromAMarker() throws Exception {
		// someone takes 湖滨面馆's only space
		Net.post(Network.CHEWEIYUDING_IP, "userid=1&token=tok-seed-1&cid=3");
		// Opens the shop map for shop 2 with an empty orderid and type 0.
		Intent intent = new Intent(app, BaiDuiDiTu1Activity.class).putExtra("cid", "2").putExtra("orderid", "").putExtra("type", "0");
		BaiDuiDiTu1Activity a = Robolectric.buildActivity(BaiDuiDiTu1Activity.class, intent).setup().get();
		final MapView map = a.findViewById(R.id.mapview);
		// Reflection errors count as not ready yet. Three overlays appear once the lots have
		// loaded.
		assertTrue(Net.waitUntil(() -> { try { return markers(map).size() == 3; } catch (Exception e) { return false; } }));
		// The map opens with shop 2's info window already shown.
		assertEquals("江南火锅", text(latestPopup(), R.id.title));

		tap(map, new LatLng(30.2798, 120.131)); // 湘味小馆's lot
		PopupWindow info = latestPopup();
		assertTrue(info.isShowing());
		assertEquals("湘味小馆", text(info, R.id.title));
		assertEquals("杭州市西湖区杭州市西湖区文三路100号", text(info, R.id.dizhi));
		// The distance is measured from the seeded device fix.
		assertEquals("距离1.3km", text(info, R.id.juli));
		assertEquals("剩余停车位2", text(info, R.id.tv_cheweixinxi));
		a.findViewById(R.id.tv_yudingchewei).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TingCheWeiYuDingActivity.class.getName(), next.getComponent().getClassName());
		// The booking screen gets the tapped lot's shop (1), not the shop the map was opened for
		// (2).
		assertEquals("1", next.getStringExtra("cid"));
		assertEquals("", next.getStringExtra("orderid"));

		tap(map, new LatLng(30.2592, 120.1655)); // 湖滨面馆's lot, now full
		// The space taken at the start of the test leaves this lot with none.
		assertEquals("剩余停车位0", text(latestPopup(), R.id.tv_cheweixinxi));
		a.findViewById(R.id.tv_yudingchewei).performClick();
		assertEquals("暂无停车位", ShadowToast.getTextOfLatestToast());
		// A full lot only toasts and starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void queueTicketMapRoutesFromTheDeviceOrSaysAmapIsMissing() throws Exception {
		// as QuHaoXiangQingActvity opens it
		Intent intent = new Intent(app, DiTuActivity.class).putExtra("lat", 30.2795).putExtra("lng", 120.1305).putExtra("name", "湘味小馆");
		DiTuActivity a = Robolectric.buildActivity(DiTuActivity.class, intent).setup().get();
		MapView map = a.findViewById(R.id.mapview);
		// Tapping the shop's own marker fills the name label with the name extra.
		tap(map, new LatLng(30.2795, 120.1305));
		assertEquals("湘味小馆", ((TextView) a.findViewById(R.id.tv_tingchechang_nanme)).getText().toString());

		// ll_hzoubian opens a two-choice popup. pop_portrait_album asks for a transit route, which
		// RecordedRoute catches.
		a.findViewById(R.id.ll_hzoubian).performClick();
		latestPopup().getContentView().findViewById(R.id.pop_portrait_album).performClick();
		LatLng start = routeStart();
		// The route starts at the seeded weidu and jingdu, not at the shop.
		assertEquals(30.27, start.latitude, 1e-9);
		assertEquals(120.138, start.longitude, 1e-9);

		a.findViewById(R.id.ll_hzoubian).performClick();
		// The other choice only toasts, because no such map app is installed under Robolectric.
		latestPopup().getContentView().findViewById(R.id.pop_portrait_takephoto).performClick();
		assertEquals("您还没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
	}
}
