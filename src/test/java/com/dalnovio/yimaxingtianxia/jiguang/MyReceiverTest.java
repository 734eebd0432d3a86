/*
 * Sends JPush broadcasts carrying JSON in EXTRA_EXTRA to the app and checks how its receiver
 * reacts. A received notification is relayed as a refresh broadcast chosen by jumpType, and the
 * registration id is stored. An opened notification starts a screen for the jumpTypes it knows.
 * push idles the main looper after each send, so the receiver has run before anything is asserted.
 */
package com.dalnovio.yimaxingtianxia.jiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.dalnovio.yimaxingtianxia.my.jianyi.MessageActivity;
import com.dalnovio.yimaxingtianxia.my.jianyi.TingCheWeiYuDingActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String action, String extra) {
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // sendBroadcast only queues delivery here; idling the main looper runs the receiver now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastRelayed() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Formats the newest recorded broadcast as action:sele, for example "shuaxin:页面".
        return sent.get(sent.size() - 1).getAction() + ":" + sent.get(sent.size() - 1).getStringExtra("sele");
    }

    @Test
    public void receivedPushesRelayRefreshesAndStoreTheRegistrationId() throws Exception {
        // The library's static registrationID is set by reflection, so the receiver has an id to
        // store; it is reset to "" at the end of the test.
        Field id = JPushInterface.class.getDeclaredField("registrationID");
        id.setAccessible(true);
        id.set(null, "reg-10");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"jumpType\":\"RefreshCart\"}");
        assertEquals("shuaxin:页面", lastRelayed());
        assertEquals("reg-10", app.getSharedPreferences("jiguang", 0).getString("id", ""));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"jumpType\":\"RefreshCartFood\"}");
        assertEquals("xiadanshuaxin:xiadan", lastRelayed());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"jumpType\":\"RefreshPay\"}");
        assertEquals("fukuanshuaxin:fukuan", lastRelayed());

        int before = shadowOf(app).getBroadcastIntents().size();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"jumpType\":\"Other\"}");
        // The count grows only by the two pushes themselves, so invalid JSON and an unknown
        // jumpType relay nothing and throw nothing.
        assertEquals(before + 2, shadowOf(app).getBroadcastIntents().size());
        id.set(null, "");
    }

    @Test
    public void openedPushesOpenMessagesOrTheParkingReservation() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"jumpType\":\"ReserveSuccess\"}");
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from a receiver, not from an
        // activity context.
        assertTrue((messages.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"jumpType\":\"ReserveCar\",\"jumpId\":\"9002\",\"shopId\":\"1\"}");
        Intent car = shadowOf(app).getNextStartedActivity();
        assertEquals(TingCheWeiYuDingActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("9002", car.getStringExtra("orderid"));
        // jumpId arrives as orderid and shopId as cid.
        assertEquals("1", car.getStringExtra("cid"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"jumpType\":\"ReserveCar\",\"jumpId\":\"9002\"}");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"jumpType\":\"RefreshCart\"}");
        // A ReserveCar push without shopId starts nothing, and neither does an opened RefreshCart;
        // null shows the queue is empty after the two earlier starts were taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
