/*
 * Reopens the time picker at party position 3, date position 1 and slot 5, confirms at once, and
 * reads what the caller receives: result code 999 and a bundle under "bundle2".
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import com.dalnovio.yimaxingtianxia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecSelect1ActivityTest {

  @Test
  public void reopensOnThePreviousChoiceAndAnswers999() {
    // as YuDingLieBiaoActivity starts it: positions only, no current time
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecSelect1Activity.class)
        .putExtra("renshuwenzhi", 3).putExtra("riqiweizhi", 1).putExtra("shijianweizhi", 5);
    SpecSelect1Activity activity = Robolectric.buildActivity(SpecSelect1Activity.class, intent).setup().get();

    activity.findViewById(R.id.queding).performClick();

    // A single click on queding both sets the result and finishes the picker.
    assertTrue(activity.isFinishing());
    assertEquals(999, shadowOf(activity).getResultCode());
    Bundle b = shadowOf(activity).getResultIntent().getBundleExtra("bundle2");
    // Party position 3 maps to "4 人".
    assertEquals("4 人", b.getString("renshu"));
    assertTrue(b.getString("riqi").endsWith(" 明天"));
    // tomorrow, so slot 5 stays: the caller parses it as H:mm
    assertEquals("11:00", b.getString("shijian"));
    // The slot position is returned as well, so the caller can reopen the picker on it.
    assertEquals(5, b.getInt("shijianweizhi"));
  }
}
