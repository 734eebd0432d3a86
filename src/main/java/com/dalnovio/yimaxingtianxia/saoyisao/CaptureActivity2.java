/*
 * Scans QR codes through the camera preview and turns each decoded result into a server request
 * whose reply decides which screen opens next. onResume waits for the preview surface
 * (surfaceCreated) before initCamera opens the CameraManager driver and creates the
 * CaptureActivityHandler; onPause quits that handler and closes the driver. handleDecode beeps and
 * vibrates, then opens the URL, shows the text, or posts it through RequestList. The reply code
 * there picks a target activity, stores zid and cid in the "zid" preferences, or shows a popup
 * asking for four digits, which RequestShouJiYanZheng sends. The flash toggle and double-tap zoom
 * act on the camera taken from CameraManager at the moment of each tap.
 */
package com.dalnovio.yimaxingtianxia.saoyisao;

import ZXing.appzxing.camera.CameraManager;
import ZXing.appzxing.decoding.CaptureActivityHandler;
import ZXing.appzxing.decoding.InactivityTimer;
import ZXing.appzxing.view.ViewfinderView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.GouWuCheActivity1;
import com.dalnovio.yimaxingtianxia.home.xiangqing.ZhiFuDingDanActivity;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DingDangXiangQingActivity;
import com.dalnovio.yimaxingtianxia.saoyisao.tingchewei.TingCheWeiActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.zhuangtailan.StatusBarUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function :二维码扫描设置扫描区域以及相机参数
 */
public class CaptureActivity2 extends Activity implements SurfaceHolder.Callback
{
    /**
     * Set from the "isNoCute" intent extra in onCreate; when it is false, onKeyDown finishes the
     * activity on a back key press.
     */
    private boolean isNoCute = true;
    /**
     * Created by initCamera after the driver opens and cleared in onPause, so getHandler returns
     * null whenever the camera is not running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface exists, so onResume can open the camera at once instead
     * of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are reset to null in every onResume and handed unchanged to
     * the CaptureActivityHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Built lazily by initBeepSound, rewound by beepListener after each play, and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in every onResume and false whenever the ringer is not in normal mode.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds for each successful decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Re-fetched from CameraManager on every flash or viewfinder tap, because the driver is closed
     * and reopened across pauses.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * True when the next tap on the flash control should switch the torch on; each tap flips it.
     */
    private boolean is_open=true;
    private LinearLayout ll_back;
    /**
     * Built once in TanChuang and shown only when RequestList gets code 201.
     */
    private PopupWindow mcontactsBottompopup;
    Button but_quxiao;
    Button but_quding;
    EditText ed_phone;
    int color = Color.parseColor("#61B1BC");// 颜色转化int类型
    /**
     * Writes to the "zid" preferences file, which read1 reads back; read holds the userid and
     * token from the "lonin" file.
     */
    SharedPreferences.Editor editor;
    SharedPreferences read;
    SharedPreferences read1;
    /**
     * tan_cid and tan_zid are filled from a 201 reply and sent along with the four digits typed
     * into the popup.
     */
    String tan_cid;
    String tan_zid;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // CameraManager.init must run before initCamera or either tap handler calls
        // CameraManager.get or getCamera.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_capture);
        CameraManager.init(getApplication());
        StatusBarUtil.setColor(this, color, 10);// 状态栏
        initControl();
        // Creating the popup here, before any request runs, means the 201 branch of RequestList
        // can show it without building it.
        TanChuang();
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle counts the same as a false "isNoCute" value.
        if (extras != null && extras.getBoolean("isNoCute"))
        {
            isNoCute = true;
        } else
        {
            isNoCute = false;
        }

        //相机权限检查
        if (ActivityCompat.checkSelfPermission(CaptureActivity2.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // When the system reports that a rationale should be shown, a dialog comes first and
            // its ok button makes the same request; cancel leaves the permission ungranted.
            // Request code 1 is the value onRequestPermissionsResult checks.
            if (ActivityCompat.shouldShowRequestPermissionRationale(CaptureActivity2.this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle("title")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CaptureActivity2.this, new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }else {
                //申请权限，1是申请权限结果的返回参数，在onRequestPermissionsResult可以得知申请结果
                ActivityCompat.requestPermissions(CaptureActivity2.this,new String[]{Manifest.permission.CAMERA},1);
            }
        }

        // The preferences are opened here because RequestList, RequestShouJiYanZheng and
        // onBackPressed all read or write them.
        editor =getSharedPreferences("zid",Context.MODE_PRIVATE).edit();
        read=getSharedPreferences("lonin", MODE_PRIVATE);
        read1=getSharedPreferences("zid",Context.MODE_PRIVATE);
        initData();
    }

    private void initData(){

        // Taps on the viewfinder drive the double-tap zoom; only the second of two taps within 500
        // ms changes anything.
        viewfinderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The camera is fetched on each tap, since the one from a previous resume may
                // already have been closed by onPause.
                camera = CameraManager.getCamera();
                doubleClick_1();
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
                // Runs the slide animation for the exit right after finish.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }


    /**
     * Builds the digit-entry popup and its two button listeners; showing and dimming happen
     * elsewhere, in the 201 branch of RequestList.
     */
    public void TanChuang()
    {
        View contactBottomPopulayout = View.inflate(this, R.layout.popuwindow_shoujitanchuang, null);
        mcontactsBottompopup = new PopupWindow(contactBottomPopulayout);
        mcontactsBottompopup.setContentView(contactBottomPopulayout);

        mcontactsBottompopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mcontactsBottompopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup receives key input, which the EditText needs for typing.
        mcontactsBottompopup.setFocusable(true);
        // Restoring full alpha on any dismiss undoes the half dim applied when the popup was
        // shown.
        mcontactsBottompopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(CaptureActivity2.this, 1f);
            }
        });

        but_quxiao = (Button) contactBottomPopulayout.findViewById(R.id.but_quxiao);
        but_quding = (Button) contactBottomPopulayout.findViewById(R.id.but_quding);
        ed_phone = (EditText) contactBottomPopulayout.findViewById(R.id.ed_phone);
        but_quding.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {

                // Only exactly four characters go through; for example "123" and "12345" both show
                // the toast, while "1234" posts with tan_cid and tan_zid from the last 201 reply.
                // The length is measured on the untrimmed text.
                if (ed_phone.getText().length() < 4)
                {
                    Toast.makeText(CaptureActivity2.this, "请输入正确的尾号", Toast.LENGTH_SHORT).show();

                } else if (ed_phone.getText().length() > 4)
                {
                    Toast.makeText(CaptureActivity2.this, "请输入正确的尾号", Toast.LENGTH_SHORT).show();

                } else
                {
                    RequestShouJiYanZheng(ed_phone.getText().toString().trim(), tan_cid, tan_zid);

                }

            }

        });
        but_quxiao.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Cancel finishes the whole scanner, not just the popup.
                finish();
                backgroundAlpaha(CaptureActivity2.this, 1f);
            }
        });

    }
    /**
     * Sets the alpha of the given activity's window: 0.5 while the popup shows, 1 when it goes
     * away.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha)
    {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The super call still runs after finish, so the back key also gets its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isNoCute)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Explains a camera failure; OK dismisses and finishes, while cancelling the dialog only
     * dismisses it and leaves the activity open.
     */
    private void displayFrameworkBugMessageAndExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("相机故障，可能是相关权限拍照和录像未打开，请尝试打开再重试。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Probes the default camera by opening it and writing its own parameters back; any exception
     * along the way yields false.
     */
    public static boolean isCameraCanUse()
    {
        boolean canUse = true;
        Camera mCamera = null;
        try
        {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e)
        {
            canUse = false;
        }

        // Releasing outside the try frees a camera that opened but then failed on its parameters,
        // so the probe never keeps the device.
        if (mCamera != null)
        {
            mCamera.release();
        }
        return canUse;
    }

    TextView tv;

    /**
     * Binds the viewfinder view and sets the flash toggle on the TextView.
     */
    private void initControl()
    {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        tv = (TextView) findViewById(R.id.iv);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                camera = CameraManager.getCamera();
                parameters = camera.getParameters();
                // With is_open true the torch mode is set and is_open becomes false, so the next
                // tap sets the flash off again.
                if (is_open)
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    is_open = false;
                } else
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    is_open = true;
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface outlived the pause, the camera opens now; otherwise the callback is
        // registered and surfaceCreated opens it later.
        if (hasSurface)
        {
            initCamera(surfaceHolder);
        } else
        {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are what camera preview needs on older Android versions; newer
            // versions set this type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate-only ringer modes turn the beep off, while vibrate is set true
        // regardless of ringer mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause()
    {
        // Quitting the handler before closeDriver stops decoding before the camera goes away;
        // clearing it lets initCamera build a new one on resume.
        super.onPause();
        if (handler != null)
        {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy()
    {
        if (inactivityTimer != null)
        {
            inactivityTimer.shutdown();
        }
        // Dismissing the popup here keeps its window from staying attached after the activity is
        // destroyed.
        mcontactsBottompopup.dismiss();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the camera driver on the given surface, then creates the decoding handler if none
     * exists yet.
     */
    private void initCamera(SurfaceHolder surfaceHolder)
    {
        try
        {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe)
        {
            // An IOException from the driver shows the failure dialog and skips handler creation.
            displayFrameworkBugMessageAndExit();
            return;
        } catch (RuntimeException e)
        {
            // Without the permission, its request answers instead.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // Without the permission, the pending permission result decides what to show, so
                // the dialog appears here only when the permission is already granted.
                displayFrameworkBugMessageAndExit();
            }
            return;
        }
        if (handler == null)
        {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The guard means initCamera runs at most once per surface lifetime, even if onResume
        // already opened the camera.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening the
        // camera on a stale holder.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView()
    {
        return viewfinderView;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void drawViewfinder()
    {
        viewfinderView.drawViewfinder();
    }


    /**
     * Does nothing unless playBeep is set and no player exists, so a player skipped during a
     * silent resume is built on a later normal-ringer resume.
     */
    private void initBeepSound()
    {
        if (playBeep && mediaPlayer == null)
        {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The raw resource is read through its file descriptor with offset and length, because
            // it sits inside the app package rather than as a separate file.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try
            {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e)
            {
                // On failure the descriptor is closed and the player released and nulled, so
                // playBeepSoundAndVibrate skips the sound.
                try
                {
                    file.close();
                } catch (IOException ignored)
                {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate()
    {
        // Sound plays only with a prepared player, but vibration runs on every decode because
        // onResume always sets vibrate.
        if (playBeep && mediaPlayer != null)
        {
            mediaPlayer.start();
        }
        if (vibrate)
        {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            // Rewinding at completion lets the next start play the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public void handleDecode(Result result, Bitmap barcode)
    {
        // Resets the inactivity timer, gives feedback, then branches on the "saoma" intent extra.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();

        if (getIntent().getStringExtra("saoma").equals("1"))//扫描距离码
        {
            // With "saoma" equal to "1": text containing "http" whose host matches is posted to
            // itself; other hosts open in an ACTION_VIEW intent and the scanner closes; non-http
            // text is shown as a toast and the scanner closes.
            if (result.toString().contains("http"))
            {
                if ("www.scan-host.example".equals(Uri.parse(resultString).getHost()))
                {
                    RequestList(result.toString());
                } else
                {
                    Uri uri = Uri.parse(resultString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            } else
            {
                Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
                finish();
            }
        } else
        {
            // Otherwise only a matching host is posted, after every "act=1" in it becomes "act=3",
            // so "...?act=1&id=5" is sent as "...?act=3&id=5"; anything else is toasted and the
            // scanner closes.
            if (result.toString().contains("http") && "www.scan-host.example".equals(Uri.parse(resultString).getHost()))
            {
                String tihuanname = result.toString().replace("act=1", "act=3");
                RequestList(tihuanname);
            } else
            {
                Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    /*
* 脱去bom头
* */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    public void RequestList(final String name)
    {
        // Posts to the scanned URL itself, with userid and token from "lonin", the "act" extra as
        // a string (default 0 gives "0") and Scantype "1"; the request is tagged with this
        // activity.
        final HttpParams requestParams = new HttpParams();
        requestParams.put("userid",read.getString("userid",""));
        requestParams.put("token",read.getString("token",""));
        requestParams.put("act",getIntent().getIntExtra("act",0)+"");
        requestParams.put("Scantype","1");
        OkGo.<String>post(name).tag(this).params(requestParams).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd",s);
                try {
                    // The BOM is stripped before parsing, since a leading BOM would make the
                    // JSONObject constructor throw.
                    JSONObject jsonobject = new JSONObject(   JSONTokener(s));
                    int code=jsonobject.getInt("code");
                    String message=jsonobject.getString("message");
                    // A reply without "data" leaves jsonObject null, so only branches that need no
                    // data fields work for such replies.
                    JSONObject jsonObject=null;
                    try {
                        jsonObject=jsonobject.getJSONObject("data");
                    } catch (Exception e) {
                    }
                    // Code 202 shows the server message and opens ZhiFuDingDanActivity with
                    // data.orderid.
                    if(code==202){
                                Toast.makeText(CaptureActivity2.this, message, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(CaptureActivity2.this, ZhiFuDingDanActivity.class);
                                intent.putExtra("orderid",jsonObject.getString("orderid"));
                                intent.putExtra("name","");
                                startActivity(intent);
                                finish();
                    }else if (code==204){//首次进入
                                //是扫二维码过来的关闭弹窗
                                if (getIntent().getIntExtra("guanbi",0)==1){
                                    // With the "guanbi" extra equal to 1, RequestDingDan starts
                                    // and CaiDan1Activity opens at once, receiving whatever value
                                    // orderid holds at this moment.
                                    RequestDingDan(jsonobject.getJSONObject("data").getString("cid"),jsonobject.getJSONObject("data").getString("zid"));

                                    Intent intent = new Intent(CaptureActivity2.this, CaiDan1Activity.class);
                                    intent.putExtra("crid",jsonobject.getJSONObject("data").getString("cid"));
                                    intent.putExtra("zid",jsonobject.getJSONObject("data").getString("zid"));
                                    intent.putExtra("istan", getIntent().getStringExtra("istan"));
                                    intent.putExtra("act", getIntent().getIntExtra("act", 0));
                                    intent.putExtra("shifouxiadan","yes");
                                    intent.putExtra("orderid",orderid);
                                    startActivity(intent);

                                    // Both ids are committed to the "zid" preferences before the
                                    // scanner closes.
                                    editor.putString("zid", jsonobject.getJSONObject("data").getString("zid"));
                                    editor.putString("cid", jsonobject.getJSONObject("data").getString("cid"));
                                    editor.commit();
                                    finish();
                                }else {
                                    // Otherwise only data.zid is stored and the scanner closes
                                    // without opening another screen.
                                    String zid=jsonobject.getJSONObject("data").getString("zid");
                                    editor.putString("zid", zid );
                                    editor.commit();
                                    finish();
                                }
                            }else if(code==205){
                                Toast.makeText(CaptureActivity2.this, "该时间内已有订单", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else if(code==203) {//你已经有订单了
                                Toast.makeText(CaptureActivity2.this,"你已有订单",Toast.LENGTH_LONG).show();
                                finish();
                            }else if (code==206){//该车位正常使用，请停车


                                // Codes 206 and 209 both open TingCheWeiActivity with carcost, zid
                                // and cid; 209 also passes starttime "0".
                                Intent intent = new Intent(CaptureActivity2.this,TingCheWeiActivity.class);
                                intent.putExtra("carcost",jsonObject.getString("carcost"));
                                intent.putExtra("zid",jsonObject.getString("zid"));
                                intent.putExtra("cid",jsonObject.getString("cid"));
                                startActivity(intent);
                                finish();
                            }else if (code==208){//车位占用或预订，请扫码其他车位

                                Toast.makeText(CaptureActivity2.this,"车位占用或预订，请扫码其他车位",Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else if (code==207){//提交成功
                                finish();
                            }else if (code==209){//车主已存在车位
                                Intent intent = new Intent(CaptureActivity2.this,TingCheWeiActivity.class);
                                intent.putExtra("starttime","0");
                                intent.putExtra("carcost",jsonObject.getString("carcost"));
                                intent.putExtra("zid",jsonObject.getString("zid"));
                                intent.putExtra("cid",jsonObject.getString("cid"));
                                startActivity(intent);
                                finish();
                            }else if (code==210){//该车位不够用不能开台,可以停车
                                // Code 210 opens GouWuCheActivity1 with a fixed istan value; act
                                // becomes 1 when "saoma" is "1" and 2 for any other value, and
                                // both ids are then stored.
                                Intent intent = new Intent(CaptureActivity2.this,GouWuCheActivity1.class);
                                intent.putExtra("crid",jsonobject.getJSONObject("data").getString("cid"));
                                intent.putExtra("zid",jsonobject.getJSONObject("data").getString("zid"));
                                intent.putExtra("istan","不弹");
                                if (getIntent().getStringExtra("saoma").equals("1"))//扫描距离码
                                {
                                    intent.putExtra("act",1);
                                }else {
                                    intent.putExtra("act",2);

                                }
                                startActivity(intent);

                                editor.putString("zid", jsonobject.getJSONObject("data").getString("zid"));
                                editor.putString("cid", jsonobject.getJSONObject("data").getString("cid"));
                                editor.commit();
                                finish();
                            }else if (code==211){//车主已有订单
                                // Code 211 opens DingDangXiangQingActivity with data.orderid and
                                // data.cid.
                                Intent intent = new Intent(CaptureActivity2.this,DingDangXiangQingActivity.class);
                                intent.putExtra("order_id",jsonObject.getString("orderid"));
                                intent.putExtra("cid",jsonObject.getString("cid"));
                                startActivity(intent);
                                finish();
                            }else if (code==222){
                                Toast.makeText(CaptureActivity2.this,"你已开桌",Toast.LENGTH_LONG).show();
                                finish();
                            }else if (code==213){//开台已有车位，请寻找对应车位
                                Toast.makeText(CaptureActivity2.this,"你已有车位，请寻找对应车位",Toast.LENGTH_LONG).show();
                                finish();
                            }else if (code==201){//无车位直接弹窗要手机号
                                // Code 201 keeps cid and zid for the popup's submit button, stores
                                // zid, then toggles the popup: a showing popup is dismissed and
                                // undimmed, a hidden one is centred and the window dimmed to half.
                                tan_cid=jsonObject.getString("cid");
                                tan_zid=jsonObject.getString("zid");
                                editor.putString("zid", tan_zid );
                                editor.commit();
                                if (mcontactsBottompopup.isShowing())
                                {
                                    mcontactsBottompopup.dismiss();
                                    backgroundAlpaha(CaptureActivity2.this, 1f);
                                } else
                                {
                                    mcontactsBottompopup.showAtLocation(findViewById(R.id.activity_wechat_capture), Gravity.CENTER, 0, 0);
                                    backgroundAlpaha(CaptureActivity2.this, 0.5f);
                                }
                            }else {
                                // Any code not handled above simply closes the scanner.
                                finish();
                            }

                } catch (JSONException e) {
                    // Parse errors are only logged, and the scanner stays open.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back press clears the stored zid; commit writes synchronously, so the log right after
        // already reads the empty value.
        editor.putString("zid", "" );
        editor.commit();
        Log.i("asdasd",read1.getString("zid",""));
        super.onBackPressed();

    }

    /**
     * Zero means no first tap is pending.
     */
    private long lastClickTime = 0;  //最后点击事件判定

    /*
    * 判定双击事件
    * */
    private void doubleClick_1() {
        long now = System.currentTimeMillis();
        // Two taps count as a double tap under 500 ms apart: a first tap at 1000 is stored, a tap
        // at 1400 (400 ms later) zooms and resets to 0, while a tap at 1600 (600 ms later) becomes
        // a new first tap instead.
        if (lastClickTime > 0 && now - lastClickTime < 500) {
            lastClickTime = 0;
            try {
                Camera.Parameters parameters = camera.getParameters();
                int MAX=parameters.getMaxZoom();
                // MAX为0时不支持变焦
                if (MAX != 0) {
                    int zoomValue = parameters.getZoom();
                    // The zoom rises by 70 steps without a range check; if the camera rejects it,
                    // the catch reads the unchanged zoom and lowers it by 70, floored at 0, so
                    // zoom 50 fails at 120 and falls to 0.
                    zoomValue = zoomValue + 70;
                    parameters.setZoom(zoomValue);
                    camera.setParameters(parameters);
                    camera.cancelAutoFocus();
                }
            } catch (Exception e) {
                Camera.Parameters parameters = camera.getParameters();
                int MAX=parameters.getMaxZoom();
                // MAX为0时不支持变焦
                if (MAX != 0) {
                    int zoomValue = parameters.getZoom();
                    zoomValue = Math.max(zoomValue - 70, 0);
                    parameters.setZoom(zoomValue);
                    camera.setParameters(parameters);
                    camera.cancelAutoFocus();
                }
            }
        }else{lastClickTime = now;}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches both requests in onCreate; an empty result array, as when the request is
        // interrupted, counts as a denial and shows the dialog whose OK closes the activity.
        if (requestCode == 1){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户拒绝授权，进入拒绝授权分支
                displayFrameworkBugMessageAndExit();
            }
        }
    }

    /**
     * 手机验证
     */
    public void RequestShouJiYanZheng(final String tel,final String cid,final String zid)
    {
        // Sends the four digits with cid, zid and the stored credentials to
        // Network.DUOREN_SHOUJIYANZHENG_IP.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", read.getString("userid",""));
        requestParams.put("token", read.getString("token",""));
        requestParams.put("tel", tel);
        requestParams.put("cid", cid);
        requestParams.put("zid", zid);

        asyncHttpClient.post(Network.DUOREN_SHOUJIYANZHENG_IP, requestParams, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                System.out.println("post request onStart...");
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject responseObject)
            {
                System.out.print(responseObject.toString());
                try
                {
                    int code= responseObject.getInt("code");
                    String message=responseObject.getString("message");
                    // Code 201 shows the server message and clears the field, leaving the popup
                    // open for another try.
                    if (code==201){
                        Toast.makeText(CaptureActivity2.this,message, Toast.LENGTH_LONG).show();
                        ed_phone.setText("");
                    }else if (code==200){

                        // Code 200 follows the same path as the "guanbi" branch of RequestList,
                        // then closes the popup, restores alpha and finishes; other codes leave
                        // the popup as it is.
                        RequestDingDan(cid, zid);

                        Intent intent = new Intent(CaptureActivity2.this, CaiDan1Activity.class);
                        intent.putExtra("crid",cid);
                        intent.putExtra("zid",zid);
                        intent.putExtra("istan", getIntent().getStringExtra("istan"));
                        intent.putExtra("act", getIntent().getIntExtra("act", 0));
                        intent.putExtra("shifouxiadan","yes");
                        intent.putExtra("orderid",orderid);
                        startActivity(intent);

                        mcontactsBottompopup.dismiss();
                        backgroundAlpaha(CaptureActivity2.this, 1f);
                        finish();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                super.onSuccess(responseObject);
            }

            @Override
            public void onFailure(Throwable error)
            {
                // A failed request is only logged, so the popup stays open with the typed digits.
                System.out.println("post request onFailure...");
                super.onFailure(error);
            }

            @Override
            public void onFinish()
            {
                System.out.println("post request onFinish...");
                super.onFinish();
            }
        });
    }


    /**
     * Written only by RequestDingDan on a 200 reply and read when building the CaiDan1Activity
     * intents; it stays null until such a reply arrives.
     */
    String orderid;
    /**
     * Posts cid and zid to Network.CHAXUNDINGDAN_IP, tagged with this activity like the other OkGo
     * requests.
     */
    public void RequestDingDan(String crid,String zid)
    {
        HttpParams requestParams = new HttpParams();
        requestParams.put("cid",crid);
        requestParams.put("zid",zid);
        Log.i("asdsadasd",requestParams.toString());
        OkGo.<String>post(Network.CHAXUNDINGDAN_IP).tag(this) .params(requestParams) .execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response)
            {
                Log.i("asdasdasd",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    // Replies other than 200 leave orderid unchanged, and parse errors are only
                    // logged.
                    if (code==200){
                        JSONObject jsonObject2=jsonObject.getJSONObject("data");
                        orderid=jsonObject2.getString("orderid");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }


        });
    }

}
