/*
 * Checks the crop screen: given a picture path in BianJiActivity.KEY_CLIP_IMAGE, confirming cuts
 * out the centred square, saves it and returns RESULT_OK with the saved path under "crop_image".
 */
package com.dalnovio.yimaxingtianxia.my.bianji.clipimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.my.bianji.BianJiActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {

  @Test
  public void cropsTheCentredSquareAndAnswersItsPath() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // 300x100: red | blue | green
    Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
    // Red fills the whole picture, then blue covers x 100 to 199 and green x 200 to 299, so only
    // the middle third is blue.
    picture.eraseColor(Color.RED);
    Paint paint = new Paint();
    paint.setColor(Color.BLUE);
    new Canvas(picture).drawRect(100, 0, 200, 100, paint);
    paint.setColor(Color.GREEN);
    new Canvas(picture).drawRect(200, 0, 300, 100, paint);
    File file = new File(app.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    Intent intent = new Intent(app, ClipImageActivity.class).putExtra(BianJiActivity.KEY_CLIP_IMAGE, file.getPath());
    ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
    activity.findViewById(R.id.but_queding).performClick();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The result extra is a file path, decoded here from disk.
    Bitmap crop = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("crop_image"));
    // The centred square of a 300x100 picture is 100 px on a side and starts at x = 100.
    assertEquals(100, crop.getWidth());
    assertEquals(100, crop.getHeight());
    // Samples at x 5, 50 and 94 on the middle row must all be blue; any sideways shift of the
    // square would bring red or green into one of them.
    for (int x : new int[] {5, 50, 94}) {
      int p = crop.getPixel(x, 50);
      assertTrue(Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60);
    }
  }
}
