/*
 * Runs a camera-preview QR scanner: the preview is shown on a SurfaceView, each frame that arrives
 * while no other is in hand is decoded with zxing on a single background thread, and a found text
 * comes back to the main thread. The camera is opened in onResume, once the camera permission is
 * held, and released in onPause; the preview starts when both the camera and the surface are
 * ready, whichever comes second. mBusy stays set from the moment a frame is taken until that frame
 * turns out empty or the device-type lookup fails, so only one result is ever handled at a time.
 * Lookup replies arrive as String events on EventBus and are told apart by state, type and
 * identifier.
 */
package com.dalbevex.smarthome_civil.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.DeviceAddActivity;
import com.dalbevex.smarthome_civil.bean.AddDeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描：相机预览帧交给 zxing 解码。
 * With extra "type" "0" the text goes back to the caller as RESULT_OK with extra "Result".
 * Without it the text is a device MAC: GetDeviceType asks its type, and the reply opens
 * DeviceAddActivity with the AddDeviceInfo as the pairing flow does.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private Camera mCamera;
    private int mPreviewWidth, mPreviewHeight;
    /**
     * True while a frame is being decoded or a result is being handled, so later frames are
     * skipped.
     */
    private volatile boolean mBusy;
    /**
     * A single thread means at most one decode runs at a time; it is shut down in onDestroy.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    /**
     * Decode results are posted through this handler so they are handled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_capture);
        // Registered here and unregistered in onDestroy, so replies are received for the whole
        // life of the screen.
        EventBus.getDefault().register(this);
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("扫一扫");
        SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity may have been finished, e.g. after a refused permission, and must not open
        // the camera then.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code 1 is matched in onRequestPermissionsResult, which opens the camera
            // on a grant.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToolUtils.showTost(this, "请允许使用相机后再扫描");
                // Without the permission the scanner closes instead of asking again on the next
                // resume.
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so it is reopened when the screen comes back.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow also interrupts a decode still running when the activity is destroyed.
        mDecoder.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openCamera() {
        // Several openCamera calls keep a single camera instance.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode is kept.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The preview size is read back after the parameters are set; onPreviewFrame needs it
            // to read each frame.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            // The frames are landscape; QR codes decode in any orientation, so only the display
            // is turned.
            mCamera.setDisplayOrientation(90);
            // Frames go to onPreviewFrame while the camera is open.
            mCamera.setPreviewCallback(this);
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (mHasSurface) {
                startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToolUtils.showTost(this, "相机打开失败");
            finish();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping and releasing, so no frame arrives for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // Covers the case where the camera opened before the surface existed.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Marks the surface as gone so a later openCamera does not start the preview without it.
        mHasSurface = false;
    }

    /**
     * One NV21 frame: its luminance plane is decoded on the decoder thread, one frame at a time.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that come while another frame or a result is in hand are dropped.
        if (mBusy || data == null) {
            return;
        }
        mBusy = true;
        // The size is copied at frame time, so the decode uses the size that matches this frame.
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // The luminance source uses the first width times height bytes, the brightness
                    // plane of the frame, over the whole frame.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    // decode throws when the frame has no readable QR code, which leaves result
                    // null.
                    result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (Exception e) {
                    // No code in this frame.
                } finally {
                    // The reader is reused for every frame, so it is reset after each decode.
                    mReader.reset();
                }
                final Result found = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty frame frees mBusy so the next frame is decoded; a found text
                        // keeps it set while handleResult runs.
                        if (found == null || TextUtils.isEmpty(found.getText())) {
                            mBusy = false;
                        } else {
                            handleResult(found.getText().trim());
                        }
                    }
                });
            }
        });
    }

    private void handleResult(String text) {
        // Only an exact "0" type extra returns the text to the caller; a missing extra goes to the
        // device lookup.
        if ("0".equals(getIntent().getStringExtra("type"))) {
            setResult(RESULT_OK, new Intent().putExtra("Result", text));
            finish();
        } else {
            // 扫描到设备MAC，查询设备类型
            ToolUtils.showProgressDialog(this);
            // mBusy stays set until helloEventBus gets a reply to this lookup.
            ControlUtils.GetDeviceType("GetDeviceType", text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Every String event is read as JsonInfo first; messages that match no branch below
            // are ignored.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // A reply counts only when its identifier equals ControlUtils.sendTime, so replies to
            // other requests are skipped.
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetDeviceType")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.dismissProgressDialog();
                // The same message is read a second time as AddDeviceInfo and passed on as a
                // Serializable under the key "bean".
                AddDeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), AddDeviceInfo.class);
                Intent intent = new Intent(this, DeviceAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", mInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                // The scanner closes, so back from DeviceAddActivity skips it.
                finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetDeviceType")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.dismissProgressDialog();
                ToolUtils.showTost(this, job.getMsg());
                // Scanning goes on with the next frame.
                mBusy = false;
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                // On a lost socket or on a timeout the dialog is closed and scanning resumes with
                // the next frame.
                ToolUtils.dismissProgressDialog();
                ToolUtils.showTost(this, "socket断开连接！");
                mBusy = false;
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.dismissProgressDialog();
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
                mBusy = false;
            }
        } catch (Exception e) {
            // A message that fails to parse, or lacks a type or identifier, ends here and changes
            // no state.
            e.printStackTrace();
        }
    }
}
