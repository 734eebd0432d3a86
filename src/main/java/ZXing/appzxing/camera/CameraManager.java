/*
 * Opens one camera on a surface, fits its preview size to the screen, and hands one preview frame
 * at a time to whichever Handler asks for it. init must run before get returns an instance.
 * openDriver and then startPreview must come before requestPreviewFrame, which does nothing unless
 * preview is running. Each request delivers at most one frame, so the receiver has to ask again
 * for the next one. stopPreview and closeDriver drop any request still waiting.
 */
package ZXing.appzxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 打开相机，把预览帧交给解码线程
 */
public final class CameraManager
{
    /**
     * Process-wide instance; it stays null until init, so get and getCamera return null before
     * that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Clears previewHandler before sending, so a second frame, or a frame arriving after
     * stopPreview, is dropped; arg1 and arg2 carry the size read back in setParameters, and obj
     * carries the raw frame bytes.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            // Copied to a local so the null check and the send use the same handler.
            Handler handler = previewHandler;
            if (handler != null)
            {
                previewHandler = null;
                handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    /**
     * Later calls keep the first context; the instance is never replaced.
     */
    public static void init(Context context)
    {
        if (cameraManager == null)
        {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get()
    {
        return cameraManager;
    }

    public static Camera getCamera()
    {
        return cameraManager == null ? null : cameraManager.camera;
    }

    private CameraManager(Context context)
    {
        this.context = context;
    }

    /**
     * Does nothing while a camera is already open, so the surface and parameters are set once per
     * openDriver/closeDriver pair.
     */
    public void openDriver(SurfaceHolder holder) throws IOException
    {
        if (camera == null)
        {
            camera = Camera.open();
            if (camera == null)
            {
                throw new IOException("没有可用的相机");
            }
            camera.setPreviewDisplay(holder);
            setParameters();
        }
    }

    /**
     * Picks the supported size with the smallest summed distance of width to the screen's long
     * side and height to its short side. For example, a 1080x1920 screen scores 1920x1080 as 0 and
     * 1280x720 as 640+360=1000. On a tie the earlier size is kept, and if no list comes back the
     * camera's default size stays.
     */
    private void setParameters()
    {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null)
        {
            for (Camera.Size size : sizes)
            {
                if (best == null || Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort)
                        < Math.abs(best.width - screenLong) + Math.abs(best.height - screenShort))
                {
                    best = size;
                }
            }
        }
        if (best != null)
        {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Read back after applying, so frames are later decoded with the size the camera actually
        // accepted.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Portrait rotates only the on-screen preview; the frame bytes keep the camera's own
        // orientation and previewWidth/previewHeight.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            camera.setDisplayOrientation(90);
        }
    }

    /**
     * Stopping preview first clears the one-shot callback and any pending request before release.
     */
    public void closeDriver()
    {
        if (camera != null)
        {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview()
    {
        if (camera != null && !previewing)
        {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview()
    {
        if (camera != null && previewing)
        {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when not previewing, so a pending request can never fire later.
        previewHandler = null;
    }

    /**
     * 下一帧预览数据以 message(what, 宽, 高, byte[]) 发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message)
    {
        // Requests made before startPreview or after stopPreview are ignored, so no frame and no
        // message follow from them.
        if (camera != null && previewing)
        {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
