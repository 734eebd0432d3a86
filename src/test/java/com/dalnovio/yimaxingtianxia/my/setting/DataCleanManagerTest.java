/*
 * Checks DataCleanManager's cache sizing and clearing, using real files written into the
 * application's internal and external cache directories. Sizes are compared as the formatted
 * strings it returns.
 */
package com.dalnovio.yimaxingtianxia.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

    /**
     * Writes a zero-filled file of the given length, creating missing parent directories first.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void measuresBothCachesAndClearsThem() throws Exception {
        // External storage is reported as mounted, so that getExternalCacheDir gives a directory
        // to write into and measure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // Clearing first removes files left by earlier work in the same application, so the count
        // starts at 0B.
        DataCleanManager.clearAllCache(context);
        assertEquals("0B", DataCleanManager.getTotalCacheSize(context));

        write(new File(context.getCacheDir(), "a.tmp"), 1024);
        write(new File(new File(context.getExternalCacheDir(), "img"), "b.tmp"), 2048);
        // 1024 bytes internal plus 2048 bytes in a subfolder of the external cache make 3072
        // bytes, formatted as 3.00KB. Both caches and nested folders are counted.
        assertEquals("3.00KB", DataCleanManager.getTotalCacheSize(context));

        DataCleanManager.clearAllCache(context);
        assertEquals("0B", DataCleanManager.getTotalCacheSize(context));
        // Clearing removes the contents but leaves the cache directory itself in place.
        assertTrue(context.getCacheDir().isDirectory());
    }

    @Test
    public void largeSizesAreShownInMegabytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 3 * 1024 * 1024 / 2 = 1572864 bytes, which is 1.5 × 1024 × 1024 and is shown as 1.50MB.
        write(new File(context.getCacheDir(), "big.tmp"), 3 * 1024 * 1024 / 2);
        assertEquals("1.50MB", DataCleanManager.getTotalCacheSize(context));
    }
}
