/*
 * Runs the launcher once, tab by tab, and for each tab prints every shown text and saves a
 * screenshot. For the two tabs backed by server lists it first waits until the list has at least
 * one row. It then gives frames about two seconds of both real and looper time before reading the
 * view tree.
 */
package com.dalnovio.yimaxingtianxia.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.HomeFragment;
import com.dalnovio.yimaxingtianxia.periphery.PeripheryFragment;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.DeviceGeocoder;
import com.dalnovio.yimaxingtianxia.testutil.Net;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs MyApplication and the launcher under Robolectric against the stand-in
 * server, prints the texts each tab shows and writes target/tab-*.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Net.start();
        MainActivityTest.locateDevice();
        // visible() attaches the window so the decor view gets a size, which the bitmap and the
        // draw below need.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        String[] tabs = {"home", "periphery", "my"};
        int[] buttons = {R.id.rb_home, R.id.rb_periphery, R.id.rb_my};
        // Only home and periphery have a list to wait on; the my tab (i = 2) fails i <
        // listed.length and skips the wait.
        Class<?>[] listed = {HomeFragment.class, PeripheryFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(buttons[i]).performClick();
            if (i < listed.length) { // the tab's list filled from the server
                // The unchecked cast from Class<?> is the reason the method suppresses that
                // warning.
                ListView list = MeTab.fragment(main, (Class<? extends Fragment>) listed[i]).getView().findViewById(R.id.listview);
                Net.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            }
            // Twenty rounds of 100 ms sleep plus 100 ms of looper time give both background work
            // and delayed main-looper posts two seconds each.
            for (int t = 0; t < 20; t++) { // let the frames lay the answers out
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = main.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("== tab " + tabs[i] + ":" + texts);
            // createBitmap throws on a zero width or height, so this relies on the window being
            // visible and laid out.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/tab-" + tabs[i] + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the tree depth first and skips the whole subtree of a view that is not shown. Every
     * shown TextView with text, buttons and edit fields included, adds " | " followed by its text.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
