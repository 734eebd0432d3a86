/*
 * Covers sign-in, binding and sign-out against the stub server, checking the "lonin" preferences
 * each flow leaves. Phone login asks the stub for a code (StubServer.lastCode reads the last one
 * issued for a number), types it in, and expects the session stored and the Me tab header updated
 * once the activity resumes. Bad input is refused with a toast before any request. The third-party
 * buttons each end in an error toast, while phone binding for an openid stores the number as tel
 * and keeps the account findable by that openid. Sign-out confirms in a popup and clears the
 * session, after which protected Me tab entries lead to LoginActivity.
 */
package com.dalnovio.yimaxingtianxia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.setting.SetTingSetActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Net.start();
    }

    private SharedPreferences lonin() {
        return app.getSharedPreferences("lonin", Context.MODE_PRIVATE);
    }

    public static String text(Fragment f, int id) {
        // Looks up the view under the fragment's root view, so it needs a fragment whose view has
        // been created, as after MeTab.open.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private PopupWindow latestPopup() {
        // Popups are tracked on the application shadow, not on any one activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void phoneLoginStoresTheSessionAndTheMeHeaderShowsTheUser() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final Fragment me = MeTab.open(c.get());
        // the header's message and edit buttons each show a word over them
        for (int id : new int[] {R.id.xiaoxi, R.id.bianji}) {
            android.view.View t = me.getView().findViewById(id);
            TextView w = (TextView) ((android.view.ViewGroup) t.getParent()).getChildAt(((android.view.ViewGroup) t.getParent()).indexOfChild(t) + 1);
            // A non-empty word, a nonzero width and identical bounds mean each word is drawn
            // exactly over its button.
            assertTrue(w.length() > 0 && t.getWidth() > 0 && w.getLeft() == t.getLeft() && w.getTop() == t.getTop() && w.getWidth() == t.getWidth() && w.getHeight() == t.getHeight());
        }
        me.getView().findViewById(R.id.loginin).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13712345678");
        login.findViewById(R.id.but_huoquyanzhengma).performClick();
        // The wait confirms the stub issued a code for this number before it is typed in.
        assertTrue(Net.waitUntil(() -> !StubServer.lastCode("13712345678").isEmpty()));
        ((EditText) login.findViewById(R.id.yanzhnegma)).setText(StubServer.lastCode("13712345678"));
        login.findViewById(R.id.login).performClick();
        // The method reference is polled until the screen finishes, which happens only after the
        // stub accepts the code.
        assertTrue(Net.waitUntil(login::isFinishing));

        assertFalse(lonin().getString("userid", "").isEmpty());
        assertFalse(lonin().getString("token", "").isEmpty());
        assertEquals("13712345678", lonin().getString("tel", ""));
        assertTrue(lonin().getBoolean("islogin", false));
        // Only the prefix is checked, because the rest of the toast varies.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您成为第"));

        // Pausing and resuming the host activity lets the Me tab pick up the new session. The name
        // reads 用户 followed by the phone's last four digits, 5678.
        c.pause().resume();
        assertTrue(Net.waitUntil(() -> text(me, R.id.name).equals("用户5678")));
        assertTrue(text(me, R.id.tv_jifen).endsWith("积分"));
    }

    @Test
    public void loginStopsOnABadPhoneAnEmptyCodeOrAWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone);
        phone.setText("12345");
        login.findViewById(R.id.but_huoquyanzhengma).performClick();
        // "12345" is refused both by the code button and by login, with different toasts; both
        // checks run without waiting, so no request is involved.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login).performClick();
        assertEquals("手机号格式不正确，请检查", ShadowToast.getTextOfLatestToast());

        phone.setText("13712345678");
        login.findViewById(R.id.login).performClick();
        // A valid phone with an empty code is stopped before any request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.yanzhnegma)).setText("000000");
        login.findViewById(R.id.login).performClick();
        // "000000" reaches the stub, so this case must be awaited; userid stays empty and the
        // screen stays open.
        assertTrue(Net.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertEquals("", lonin().getString("userid", ""));
    }

    @Test
    public void thirdPartySignInShowsTheErrorAndBindingStoresThePhoneAsTel() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[] {R.id.qq_login, R.id.wx_login, R.id.wb_login}) {
            android.view.View t = login.findViewById(id);
            TextView w = (TextView) ((android.view.ViewGroup) t.getParent()).getChildAt(((android.view.ViewGroup) t.getParent()).indexOfChild(t) + 1);
            assertTrue(w.length() > 0 && t.getWidth() > 0 && w.getLeft() == t.getLeft() && w.getTop() == t.getTop() && w.getWidth() == t.getWidth() && w.getHeight() == t.getHeight());
            // Clearing earlier toasts lets each wait see the toast of its own button.
            ShadowToast.reset();
            login.findViewById(id).performClick();
            assertTrue(Net.waitUntil(() -> "错误".equals(ShadowToast.getTextOfLatestToast())));
        }
        assertFalse(login.isFinishing());

        // openid and type here are the values the DISANFANG_IP lookup below uses to find the
        // account again.
        Intent bind = new Intent(app, ShoujiBangDingActivity.class).putExtra("openid", "qq-open-1")
                .putExtra("cname", "小企鹅").putExtra("type", "qq").putExtra("icon", "http://www.server.example/img/qq.png");
        final ShoujiBangDingActivity b = Robolectric.buildActivity(ShoujiBangDingActivity.class, bind).setup().get();
        EditText phone = b.findViewById(R.id.phone);
        phone.setText("1371234");
        b.findViewById(R.id.but_huoquyanzhengma).performClick();
        // "1371234" has only seven digits and is refused without a request.
        assertEquals("手机格式不正确，请检查", ShadowToast.getTextOfLatestToast());
        phone.setText("13712340000");
        b.findViewById(R.id.queding).performClick();
        // Pressing queding before any code was entered asks for one.
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.but_huoquyanzhengma).performClick();
        assertTrue(Net.waitUntil(() -> !StubServer.lastCode("13712340000").isEmpty()));
        ((EditText) b.findViewById(R.id.yanzhengma)).setText(StubServer.lastCode("13712340000"));
        b.findViewById(R.id.queding).performClick();
        assertTrue(Net.waitUntil(b::isFinishing));

        assertEquals("13712340000", lonin().getString("tel", ""));
        // Binding writes the number under tel and nothing under phone.
        assertNull(lonin().getString("phone", null));
        String userid = lonin().getString("userid", "");
        assertFalse(userid.isEmpty());
        // Asking DISANFANG_IP again with the same openid and type returns code 200 and the stored
        // userid, so the stub kept the binding.
        JSONObject again = new JSONObject(Net.post(Network.DISANFANG_IP, "openid=qq-open-1&type=qq&registrationid="));
        assertEquals(200, again.getInt("code"));
        assertEquals(userid, again.getJSONObject("data").getString("userid"));
    }

    @Test
    public void logOutClearsTheSessionAndTheMeTabAsksForLogin() {
        Net.login(app);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final Fragment me = MeTab.open(c.get());
        // After Net.login with no number, the header is expected to read 用户0000.
        assertTrue(Net.waitUntil(() -> text(me, R.id.name).equals("用户0000")));
        me.getView().findViewById(R.id.shezhi).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SetTingSetActivity.class.getName(), next.getComponent().getClassName());

        SetTingSetActivity set = Robolectric.buildActivity(SetTingSetActivity.class, next).setup().get();
        set.findViewById(R.id.tuichu_login).performClick();
        PopupWindow ask = latestPopup();
        assertTrue(ask.isShowing());
        ask.getContentView().findViewById(R.id.queding).performClick();
        // Confirming in the popup finishes settings at once, with no wait.
        assertTrue(set.isFinishing());
        // The "x" and true defaults show the keys remain but are set to "" and false.
        assertEquals("", lonin().getString("userid", "x"));
        assertEquals("", lonin().getString("token", "x"));
        assertFalse(lonin().getBoolean("islogin", true));

        c.pause().resume();
        assertTrue(Net.waitUntil(() -> text(me, R.id.name).equals("请登录")));
        // qianbao goes straight to LoginActivity, while youhuijuan first asks in a popup.
        me.getView().findViewById(R.id.qianbao).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        me.getView().findViewById(R.id.youhuijuan).performClick();
        PopupWindow prompt = latestPopup();
        assertTrue(prompt.isShowing());
        prompt.getContentView().findViewById(R.id.queding).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Confirming both starts LoginActivity and dismisses the prompt.
        assertFalse(prompt.isShowing());
        // closed with back, the prompt leaves the tab undimmed
        me.getView().findViewById(R.id.youhuijuan).performClick();
        latestPopup().dismiss();
        // After a plain dismiss the window's alpha must be back at 1.
        assertEquals(1f, c.get().getWindow().getAttributes().alpha, 0f);
    }
}
