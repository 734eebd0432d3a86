/*
 * Robolectric tests of profile editing. The first test opens the edit screen from the Me tab and
 * changes the name, the sex through the picker screen, the birthday through a date dialog and the
 * avatar through an album pick and a crop. Leaving the screen saves. server() reads back what was
 * stored, and the Me tab is resumed to check that it shows the new name and the magenta avatar.
 * The second test checks that editing only the name keeps the loaded sex and birthday.
 */
package com.dalnovio.yimaxingtianxia.my.bianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.login.AccountJobsTest;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.bianji.clipimg.ClipImageActivity;
import com.dalnovio.yimaxingtianxia.testutil.MeTab;
import com.dalnovio.yimaxingtianxia.testutil.Net;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PickerView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BianJiJobsTest {

    /**
     * Posts the userid and token to url and returns the response's "data" object. A non-JSON body
     * or a missing key throws, which the polling lambda below treats as not ready.
     */
    private static JSONObject server(String url, String userid, String token) throws Exception {
        return new JSONObject(Net.post(url, "userid=" + userid + "&token=" + token)).getJSONObject("data");
    }

    /**
     * Sends down, move and up at x = 10 over 100 ms, so the picker sees one vertical drag from y =
     * from to y = to.
     */
    private static void drag(PickerView picker, float from, float to) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /**
     * Color.MAGENTA is 255, 0, 255; the margins tolerate slight blending after scaling but reject
     * greys and other colours.
     */
    private static boolean magenta(int p) {
        return Color.red(p) > 200 && Color.blue(p) > 200 && Color.green(p) < 60;
    }

    @Test
    public void editedProfileAndUploadedAvatarAreSavedOnLeavingAndShownOnMe() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Net.start();
        // Net.login returns the user id and leaves the token in the "lonin" preferences, which the
        // next line reads back.
        final String userid = Net.login(app);
        final String token = app.getSharedPreferences("lonin", 0).getString("token", "");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final Fragment me = MeTab.open(c.get());
        assertTrue(Net.waitUntil(() -> AccountJobsTest.text(me, R.id.name).equals("用户0000")));
        me.getView().findViewById(R.id.loginin).performClick();
        // Clicking the avatar must start the edit screen, and its intent is reused so the built
        // activity gets the same extras.
        Intent edit = shadowOf(c.get()).getNextStartedActivity();

        ActivityController<BianJiActivity> bc = Robolectric.buildActivity(BianJiActivity.class, edit).setup();
        final BianJiActivity bianji = bc.get();
        final EditText name = bianji.findViewById(R.id.xingming);
        assertTrue(Net.waitUntil(() -> name.getText().toString().equals("用户0000")));
        assertEquals("保密", ((TextView) bianji.findViewById(R.id.xingbie)).getText().toString());
        name.setText("李四");

        bianji.findViewById(R.id.xingbie).performClick();
        Intent wheel = shadowOf(bianji).getNextStartedActivity();
        assertEquals(WheelActivity.class.getName(), wheel.getComponent().getClassName());
        WheelActivity w = Robolectric.buildActivity(WheelActivity.class, wheel).setup().get();
        PickerView picker = w.findViewById(R.id.pickerview);
        // A row is a fifth of the picker height, at least 1 px. For a 500 px picker the drag runs
        // from y 200 to 100, one row up, and must store 女.
        float row = Math.max(picker.getHeight() / 5f, 1f);
        drag(picker, 200, 200 - row);
        assertEquals("女", app.getSharedPreferences("xingbie", 0).getString("name", ""));
        w.finish();
        // The edit screen is paused and resumed, as it is when the wheel screen closes, and must
        // then show 女.
        bc.pause().resume();
        assertEquals("女", ((TextView) bianji.findViewById(R.id.xingbie)).getText().toString());

        bianji.findViewById(R.id.rl_shengri).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the label must read 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", ((TextView) bianji.findViewById(R.id.tv_shengri)).getText().toString());

        // A solid magenta 120x80 PNG in the cache dir serves as the album photo, so its colour can
        // be recognised later on the Me tab.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(app.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bianji.findViewById(R.id.touxiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_portrait_album).performClick();
        Intent pick = shadowOf(bianji).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the pick result must make the edit screen start cropping, with the picked
        // file's path in the extra.
        shadowOf(bianji).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent clip = shadowOf(bianji).getNextStartedActivity();
        assertEquals(file.getPath(), clip.getStringExtra(BianJiActivity.KEY_CLIP_IMAGE));
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        crop.findViewById(R.id.but_queding).performClick();
        // The crop's own result is handed back, which starts the upload. Polling ends once the
        // server reports an icon; request errors just count as not yet.
        shadowOf(bianji).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(Net.waitUntil(() -> {
            try {
                return !server(Network.My_IP, userid, token).isNull("icon");
            } catch (Exception e) {
                return false;
            }
        }));

        // Back both saves and leaves; the toast shows that the save request was answered.
        bianji.onBackPressed();
        assertTrue(Net.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("李四", app.getSharedPreferences("lonin", 0).getString("name", ""));
        JSONObject saved = server(Network.BIANJIZILIAO_IP, userid, token);
        assertEquals("李四", saved.getString("cname"));
        // Picking 女 is saved as sex "0"; in the second test the user who starts as 男 reads back
        // "1".
        assertEquals("0", saved.getString("sex"));
        assertEquals("1990-05-20", saved.getString("birthday"));

        // Pausing and resuming the launcher makes the Me tab load the profile again.
        c.pause().resume();
        assertTrue(Net.waitUntil(() -> AccountJobsTest.text(me, R.id.name).equals("李四")));
        assertEquals(saved.getString("icon"), app.getSharedPreferences("mytupian", 0).getString("image_tupian", ""));
        final ImageView avatar = me.getView().findViewById(R.id.loginin);
        // Pixel 5,5 of the shown bitmap must be magenta, proving the uploaded picture is what is
        // displayed.
        assertTrue(Net.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && magenta(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5))));
    }

    @Test
    public void changingOnlyTheNameKeepsLoadedSexAndBirthday() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Net.start();
        final String userid = Net.login(app, "13900000001"); // 张三, 男, born 1990-01-01
        final String token = app.getSharedPreferences("lonin", 0).getString("token", "");
        BianJiActivity bianji = Robolectric.buildActivity(BianJiActivity.class).setup().get();
        final EditText name = bianji.findViewById(R.id.xingming);
        assertTrue(Net.waitUntil(() -> name.getText().toString().equals("张三")));
        name.setText("张小三");
        bianji.onBackPressed();
        assertTrue(Net.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject saved = server(Network.BIANJIZILIAO_IP, userid, token);
        assertEquals("张小三", saved.getString("cname"));
        assertEquals("1", saved.getString("sex"));
        assertEquals("1990-01-01", saved.getString("birthday"));
    }
}
