/*
 * Starts SeachActivty with the chengshi and quyu extras, types a keyword padded with spaces, and
 * taps tv_sousuo. It then checks that ShouSuoJieGuoActivity starts with the trimmed keyword as
 * name.
 */
package com.dalnovio.yimaxingtianxia.home.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.dalnovio.yimaxingtianxia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeachActivtyTest {

  @Test
  public void searchOpensResultsWithTheName() {
    // as HomeFragment starts it
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeachActivty.class)
        .putExtra("chengshi", "杭州市").putExtra("quyu", "西湖区");
    SeachActivty activity = Robolectric.buildActivity(SeachActivty.class, intent).setup().get();

    ((EditText) activity.findViewById(R.id.et_search)).setText("  湘味 ");
    activity.findViewById(R.id.tv_sousuo).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShouSuoJieGuoActivity.class.getName(), next.getComponent().getClassName());
    // The entry was "  湘味 "; only the spaces at both ends are dropped, giving 湘味.
    assertEquals("湘味", next.getStringExtra("name"));
  }
}
