/*
 * Drives TuCaoActivity against the stub network. A session is written first, and an empty submit
 * must be refused with a toast. Then a rated, written review is sent and the screen must close.
 * Afterwards Net.post reads the shop's comment list and the user's to-review list straight from
 * the stub, to prove the server state changed.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reviewing a finished order from the order centre. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	@Test
	public void reviewShowsInShopCommentsAndLeavesToReview() throws Exception {
		Net.start();
		Application app = RuntimeEnvironment.getApplication();
		// These userid and token values match the later DAIPINGJIA_IP query, so that query sees
		// the same user. commit writes synchronously, so the values exist before the activity is
		// built.
		app.getSharedPreferences("lonin", 0).edit().putString("userid", "1").putString("token", "tok-seed-1").commit();
		Intent in = new Intent(app, TuCaoActivity.class).putExtra("orderid", "9003").putExtra("name", "湘味小馆(南京东路店)").putExtra("logo", "");
		TuCaoActivity a = Robolectric.buildActivity(TuCaoActivity.class, in).setup().get();

		a.findViewById(R.id.tijiao).performClick();
		// An empty submit only raises the toast; the screen must stay open.
		assertTrue(Net.waitUntil(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());

		((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) a.findViewById(R.id.content)).setText("鱼头很辣，好吃");
		a.findViewById(R.id.tijiao).performClick();
		assertTrue(Net.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful submit both toasts and finishes the activity.
		assertTrue(a.isFinishing());

		// The test expects the new review first in data.list for cid 4, with its star equal to the
		// rating of 4 set above.
		JSONObject c = new JSONObject(Net.post(Network.PINGLUN_IP, "cid=4&page=1")).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("鱼头很辣，好吃", c.getString("content"));
		assertEquals(4.0, c.getDouble("star"), 0.01);
		JSONArray toReview = new JSONObject(Net.post(Network.DAIPINGJIA_IP, "userid=1&token=tok-seed-1&page=1")).getJSONObject("data").getJSONArray("list");
		// An empty list means no order of this user still awaits review after the submit.
		assertEquals(0, toReview.length());
	}
}
