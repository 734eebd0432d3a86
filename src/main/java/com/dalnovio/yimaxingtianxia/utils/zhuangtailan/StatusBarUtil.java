/*
 * Darkens a colour toward black by statusBarAlpha and sets it as the status bar colour on API 21
 * and above; below that nothing happens.
 */
package com.dalnovio.yimaxingtianxia.utils.zhuangtailan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：statusBarAlpha（0-255）越大颜色越深
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded: red 200 at alpha 128 becomes 100,
        // and alpha 255 gives black.
        float a = 1 - statusBarAlpha / 255f;
        int c = Color.rgb((int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(c);
    }
}
