package com.dalnovio.yimaxingtianxia.saoyisao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ZXing.appzxing.camera.CameraManager;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dalnovio.yimaxingtianxia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Arrays;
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
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    // silent phone: no beep is loaded
    ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    Intent intent = new Intent(app, CaptureActivity2.class).putExtra("saoma", "1");
    CaptureActivity2 activity = Robolectric.buildActivity(CaptureActivity2.class, intent).setup().get();

    SurfaceView surface = (SurfaceView) activity.findViewById(R.id.preview_view);
    for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      cb.surfaceCreated(surface.getHolder());
    }

    String url = "http://www.example.org/x";
    Camera camera = CameraManager.getCamera();
    Camera.Size size = camera.getParameters().getPreviewSize();
    shadowOf(camera).invokePreviewCallback(frame(url, size.width, size.height));

    Intent next = null;
    for (int i = 0; i < 100 && next == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(activity).getNextStartedActivity();
    }
    assertNotNull(next);
    assertEquals(Intent.ACTION_VIEW, next.getAction());
    assertEquals(url, next.getDataString());
  }

  /** NV21 frame: a dark-on-light QR code in the Y plane, neutral chroma. */
  private static byte[] frame(String text, int width, int height) throws Exception {
    int side = Math.min(width, height) / 2;
    BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
    byte[] data = new byte[width * height * 3 / 2];
    Arrays.fill(data, (byte) 128);
    int left = (width - side) / 2;
    int top = (height - side) / 2;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        boolean dark = x >= left && x < left + side && y >= top && y < top + side && m.get(x - left, y - top);
        data[y * width + x] = (byte) (dark ? 20 : 230);
      }
    }
    return data;
  }
}
