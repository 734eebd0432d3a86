/*
 * Walks R.layout by reflection, keeps the entries that have a file in the layout folder, and
 * collects every inflate failure so one run reports them all.
 */
package com.dalnovio.yimaxingtianxia;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of src/main/res/layout inflates under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // module folder.
        File dir = new File("src/main/res/layout");
        assertTrue("no layout folder at " + dir.getAbsolutePath(), dir.isDirectory());
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        List<String> failed = new ArrayList<String>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // R.layout also lists the support libraries' layouts; only the app's own are checked.
            if (!new File(dir, f.getName() + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                // A throwaway FrameLayout parent lets the root's layout parameters be read, while
                // false keeps the view unattached.
                inflater.inflate(f.getInt(null), new FrameLayout(ctx), false);
            } catch (Throwable t) {
                failed.add(f.getName() + " (" + t + ")");
            }
        }
        // Guards against passing when no layout matched at all.
        assertTrue("no layout in R.layout", count > 0);
        assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
    }
}
