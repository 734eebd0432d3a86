package com.dalnovio.yimaxingtianxia.testutil;

import static org.robolectric.Shadows.shadowOf;

import ZXing.appzxing.camera.CameraManager;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalnovio.yimaxingtianxia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

/** The QR scanner's camera in tests: allowed on a silent phone, shown one preview frame holding a QR code. */
public final class Scanner {
	private Scanner() {}

	/** Grants the camera; a silent phone loads no beep. */
	public static void allow(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** Creates the scanner's preview surface and shows its camera a frame holding qr. */
	public static void show(Activity scanner, String qr) throws Exception {
		SurfaceView surface = (SurfaceView) scanner.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
		Camera camera = CameraManager.getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(qr, size.width, size.height));
	}

	/** NV21 frame: a dark-on-light QR code in the Y plane, neutral chroma. */
	static byte[] frame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) / 2;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, (byte) 128);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && m.get(x - left, y - top);
				data[y * width + x] = (byte) (dark ? 20 : 230);
			}
		return data;
	}
}
