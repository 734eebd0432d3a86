/*
 * One end-to-end test of the settings screen reached from the Me tab. It covers the cache size
 * shown and cleared, the share chooser, the help page loading its URL, the about page and the
 * contact dial intent. Each click is checked through the intent the activity starts, captured with
 * getNextStartedActivity.
 */
package com.dalnovio.yimaxingtianxia.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.login.AccountJobsTest;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Test
    public void settingsShowAndClearTheCacheShareHelpAboutAndCall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Net.start();
        Net.login(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MeTab.open gives the Me fragment of MainActivity. Clicking its shezhi view fires the
        // intent the settings screen is then built from.
        MeTab.open(main).getView().findViewById(R.id.shezhi).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The cache is emptied and a 2048-byte file written before the settings activity is
        // created. The size label is expected to read 2.00KB right after setup.
        DataCleanManager.clearAllCache(app);
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pic.tmp"))) {
            out.write(new byte[2048]);
        }

        SetTingSetActivity set = Robolectric.buildActivity(SetTingSetActivity.class, open).setup().get();
        TextView size = set.findViewById(R.id.setting_tv_clear_memory);
        assertEquals("2.00KB", size.getText().toString());
        // The clear click updates the same TextView to 0B and shows a toast, with no rebuild of
        // the screen.
        set.findViewById(R.id.clear).performClick();
        assertEquals("清理完成！", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", size.getText().toString());

        set.findViewById(R.id.fenxiang).performClick();
        Intent chooser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, and its text is checked
        // there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("码易行"));

        set.findViewById(R.id.yonghubangzhu).performClick();
        Intent help = shadowOf(set).getNextStartedActivity();
        assertEquals(UserHelpActivity.class.getName(), help.getComponent().getClassName());
        UserHelpActivity helpPage = Robolectric.buildActivity(UserHelpActivity.class, help).setup().get();
        final WebView web = helpPage.findViewById(R.id.webview);
        // The help WebView's URL is set asynchronously, so the last loaded URL is polled.
        assertTrue(Net.waitUntil(() -> "http://www.server.example/page/help.html".equals(shadowOf(web).getLastLoadedUrl())));

        set.findViewById(R.id.ruanjanguanyu).performClick();
        assertEquals(RuanJianGuanYuActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The contact row fires ACTION_DIAL, which opens the dialer with the number filled in
        // rather than calling it.
        set.findViewById(R.id.rl_lainxiwomen).performClick();
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-0000-0000", dial.getDataString());
    }
}
