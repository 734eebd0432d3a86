/*
 * Runs the scan loop between the main thread and a background decode thread. The main-thread
 * handler asks CameraManager for one preview frame, which goes to decodeHandler. The decoder posts
 * DECODE_SUCCEEDED or DECODE_FAILED back to the main-thread handler. A failure requests another
 * frame only while state is PREVIEW. Success sets SUCCESS and the loop waits for
 * restartPreviewAndDecode. quitSynchronously ends the thread and discards results that have not
 * been handled.
 */
package ZXing.appzxing.decoding;

import ZXing.appzxing.camera.CameraManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalnovio.yimaxingtianxia.saoyisao.CaptureActivity2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 主线程一侧：取预览帧交给解码线程，扫到后回调 CaptureActivity2.handleDecode
 */
public final class CaptureActivityHandler extends Handler
{
    /**
     * what codes shared by both handlers; DECODE goes to the decode thread, and the other two come
     * back to the main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW means a frame is awaited or being decoded, SUCCESS means a code was found and the
     * loop is paused, and DONE means shut down, so late failures request nothing.
     */
    private enum State
    {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity2 activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Set up once here and then used only on the decode thread.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private State state;

    public CaptureActivityHandler(CaptureActivity2 activity, Vector<BarcodeFormat> decodeFormats, String characterSet)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
        // A null or empty format list falls back to QR codes only.
        if (decodeFormats == null || decodeFormats.isEmpty())
        {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null)
        {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                if (message.what == DECODE)
                {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and make the first frame
        // request.
        state = State.SUCCESS;
        // CameraManager.init and openDriver must already have run, since get() is null otherwise
        // and startPreview needs an open camera.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == DECODE_SUCCEEDED)
        {
            state = State.SUCCESS;
            Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == DECODE_FAILED && state == State.PREVIEW)
        {
            // The frame is delivered to decodeHandler, not to this handler.
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Setting DONE first keeps late failures from requesting frames. The join waits up to 500 ms
     * for the decode thread to end. Results it posted before ending are then removed, so
     * handleDecode is not called after shutdown.
     */
    public void quitSynchronously()
    {
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try
        {
            decodeThread.join(500L);
        } catch (InterruptedException e)
        {
            // 继续退出
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode()
    {
        // Acts only from SUCCESS, so calling it while a frame is pending does not issue a second
        // request.
        if (state == State.SUCCESS)
        {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    /**
     * 在解码线程里执行
     */
    private void decode(byte[] data, int width, int height)
    {
        // Uses the whole frame with no crop, taking the first width*height bytes as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result rawResult = null;
        try
        {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re)
        {
            // 这一帧没有码
        } finally
        {
            // Reset after every attempt, found or not, so state from one frame does not carry into
            // the next.
            multiFormatReader.reset();
        }
        if (rawResult != null)
        {
            // obtainMessage targets this main-thread handler, so the result crosses back to the
            // main thread; the thumbnail is rendered here on the decode thread.
            Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else
        {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
