/*
 * Checks the message centre and the feedback form for a logged-in user. The first test creates two
 * bookings through Net, so the server holds two unread messages. It then follows the home screen's
 * order tile into the list, opens each message and deletes one, watching the unread count and the
 * home red dot follow. The second test opens the feedback screen from the Me tab and submits first
 * with empty text, then with a rating and text. setUp must log in before auth is read, since every
 * request in the first test begins with that string.
 */
package com.dalnovio.yimaxingtianxia.my.jianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeFragment;
import com.dalnovio.yimaxingtianxia.login.AccountJobsTest;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.cheweixinxi.CheWeiXinXiActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.MyOrderActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Application context shared by the login call and the auth string.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Credential query string captured after login; callers append their own parameters after it
     * with '&'.
     */
    private String auth;

    @Before
    public void setUp() {
        Net.start();
        Net.login(app);
        auth = Net.auth(app);
    }

    /**
     * The unread count is the int in the 'data' field of the unread-count endpoint's JSON reply.
     */
    private int unread() throws Exception {
        return new JSONObject(Net.post(Network.XIOAXIIS_IP, auth)).getInt("data");
    }

    /**
     * Pops the next Intent the activity started, so successive calls see successive starts; if
     * nothing was started, getComponent is called on null and throws.
     */
    private static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messagesOpenTheirTargetMarkReadDeleteAndTheHomeDotFollows() throws Exception {
        // One parking-space booking with an empty order id and one booking for two at 18:00
        // tomorrow each add an unread message, giving the 2 checked below.
        Net.post(Network.CHEWEIYUDING_IP, auth + "&cid=1&orderid=");
        // Tomorrow is the current time plus 86400000 ms, which is 24 hours, formatted as
        // year-month-day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        Net.post(Network.XIANGQINGYUDINGLIJI_IP, auth + "&cid=2&num=2&zsname=" + Net.enc("王五") + "&phone=13800000000&mrtime="
                + Net.enc(tomorrow + " 18:00"));
        assertEquals(2, unread());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = MeTab.fragment(main, HomeFragment.class);
        final View dot = home.getView().findViewById(R.id.view_dian);
        // The red dot shows while unread messages exist; tapping the order tile then opens the
        // message list.
        assertTrue(Net.waitUntil(() -> dot.getVisibility() == View.VISIBLE));
        home.getView().findViewById(R.id.fl_dingdan).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        final ListView list = messages.findViewById(R.id.xiaoxi_list);
        assertTrue(Net.waitUntil(() -> list.getChildCount() == 2));
        View first = list.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.neirong)).getText().toString().startsWith("您已成功预订江南火锅"));
        // The timestamp is shown in a format that contains the 年 year marker.
        assertTrue(((TextView) first.findViewById(R.id.shijian)).getText().toString().contains("年"));

        // Tapping row 0, the 江南火锅 booking, opens the orders screen and marks it read, so the count
        // drops to 1; row 1 then opens the parking-space screen and the count reaches 0.
        list.performItemClick(first, 0, 0);
        assertEquals(MyOrderActivity.class.getName(), started(messages));
        // An exception counts as false, so a failed request does not escape the condition.
        assertTrue(Net.waitUntil(() -> { try { return unread() == 1; } catch (Exception e) { return false; } }));
        // Waits for both rows again before taking a child view, since the list can be redrawn
        // after a message is marked read.
        assertTrue(Net.waitUntil(() -> list.getChildCount() == 2));
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(CheWeiXinXiActivity.class.getName(), started(messages));
        assertTrue(Net.waitUntil(() -> { try { return unread() == 0; } catch (Exception e) { return false; } }));

        assertTrue(Net.waitUntil(() -> list.getChildCount() == 2));
        list.getChildAt(0).findViewById(R.id.txtv_delete).performClick();
        assertTrue(Net.waitUntil(() -> {
            // The delete must shrink both the shown list and server page 1 to one entry; the
            // survivor is the parking message.
            try { return list.getChildCount() == 1 && new JSONObject(Net.post(Network.XIAOXILIEBIAO_IP, auth + "&page=1")).getJSONObject("data").getJSONArray("list").length() == 1; }
            catch (Exception e) { return false; }
        }));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.neirong)).getText().toString().contains("车位"));

        // Back finishes the list, and with nothing unread the home dot is hidden.
        messages.findViewById(R.id.ic_back).performClick();
        assertTrue(messages.isFinishing());
        assertTrue(Net.waitUntil(() -> dot.getVisibility() == View.GONE));
    }

    @Test
    public void feedbackIsSentFromMeAndAnEmptyTextStops() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment me = MeTab.open(main);
        me.getView().findViewById(R.id.yijian).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JianYiActivity.class.getName(), open.getComponent().getClassName());

        final JianYiActivity jianyi = Robolectric.buildActivity(JianYiActivity.class, open).setup().get();
        // Empty content stops with a toast and keeps the screen open.
        jianyi.findViewById(R.id.tijiao).performClick();
        assertTrue(Net.waitUntil(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(jianyi.isFinishing());

        ((RatingBar) jianyi.findViewById(R.id.ratingBar)).setRating(4.5f);
        ((EditText) jianyi.findViewById(R.id.content)).setText("希望增加夜间停车优惠");
        jianyi.findViewById(R.id.tijiao).performClick();
        assertTrue(Net.waitUntil(jianyi::isFinishing));
        assertEquals("提交成功，感谢您的建议！", ShadowToast.getTextOfLatestToast());
    }
}
