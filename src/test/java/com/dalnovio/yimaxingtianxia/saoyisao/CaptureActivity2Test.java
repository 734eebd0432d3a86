/*
 * Checks that a QR code holding a web address, shown to CaptureActivity2's preview through
 * Scanner, makes the scanner start a VIEW intent for that address.
 */
package com.dalnovio.yimaxingtianxia.saoyisao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.dalnovio.yimaxingtianxia.testutil.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivity2Test {

  @Test
  public void qrCodeInPreviewFrameOpensItsUrl() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Scanner.allow is applied to the application before the activity is created.
    Scanner.allow(app);
    Intent intent = new Intent(app, CaptureActivity2.class).putExtra("saoma", "1");
    CaptureActivity2 activity = Robolectric.buildActivity(CaptureActivity2.class, intent).setup().get();

    String url = "http://www.example.org/x";
    Scanner.show(activity, url);

    Intent next = null;
    // Decoding finishes asynchronously. The loop polls up to 100 times, 50 ms apart (about 5 s),
    // idling the main looper each time so posted results are delivered.
    for (int i = 0; i < 100 && next == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(activity).getNextStartedActivity();
    }
    assertNotNull(next);
    assertEquals(Intent.ACTION_VIEW, next.getAction());
    assertEquals(url, next.getDataString());
  }
}
