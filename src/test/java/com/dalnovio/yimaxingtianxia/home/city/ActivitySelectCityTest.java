/*
 * Launches the city picker under Robolectric and clicks the row whose entry in the R.array.city
 * resource is 杭州市. It then checks that the activity finishes with result code 99 and returns the
 * name in the lngCityName extra.
 */
package com.dalnovio.yimaxingtianxia.home.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import com.dalnovio.yimaxingtianxia.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectCityTest {

  @Test
  public void pickedCityComesBackWithResult99() {
    ActivitySelectCity activity = Robolectric.buildActivity(ActivitySelectCity.class).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.lv_city);
    // The position is looked up in the R.array.city resource rather than hard-coded, so the test
    // still works if the array is reordered. If the name leaves the array, indexOf returns -1.
    int position = Arrays.asList(activity.getResources().getStringArray(R.array.city)).indexOf("杭州市");

    list.performItemClick(null, position, position);

    assertTrue(activity.isFinishing());
    // HomeFragment switches on the result code and compares names in their "市" form
    assertEquals(99, shadowOf(activity).getResultCode());
    assertEquals("杭州市", shadowOf(activity).getResultIntent().getStringExtra("lngCityName"));
  }
}
