/*
 * Stand-in for the LeChange open SDK's play window (com.lechange.opensdk.media), which is not served.
 * It plays nothing: it puts a black picture view in the given layout, asks the stand-in cloud
 * (LCOpenSDK_Api) whether the user may open the camera's stream, and reports through the same
 * listener calls as the real window, on the main thread (onPlayBegan, or onPlayerResult on failure).
 * Gestures on the picture (slip, long press, pinch) become the listener's gesture calls; doScale and
 * doTranslate move the picture. While playing, snapShot and startRecord write a small file and return 1.
 */
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shows a black view instead of a video picture and decides success by asking LCOpenSDK_Api.stream
 * with the token and serial. The outcome is posted to the main thread, where a success sets the
 * playing flag that playAudio, snapShot and startRecord check. stopRtspReal drops every pending
 * post, so stopping before that post runs means no listener call at all. Snapshots and recordings
 * here are one-line text files, not pictures or video.
 */
public class LCOpenSDK_PlayWindow {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LCOpenSDK_EventListener mListener;
    private ViewGroup mParent;
    private View mPicture;
    private int mIndex;

    private String mDeviceId;
    private boolean mPlaying;
    private int mStreamCallback;
    private FileOutputStream mRecord;
    private float mScale = 1.0f;

    /** gesture state */
    private LCOpenSDK_EventListener.Direction mSlipDir;
    private boolean mLongPress;
    private float mZoom = 1.0f;

    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        uninitPlayWindow();
        mParent = parent;
        mIndex = index;
        mPicture = new View(context);
        mPicture.setBackgroundColor(Color.BLACK);
        parent.addView(mPicture, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        if (mParent != null && mPicture != null) {
            mParent.removeView(mPicture);
        }
        mParent = null;
        mPicture = null;
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        mListener = listener;
    }

    /**
     * Opens the live stream of a camera channel.
     *
     * @param key      the stream key (the stand-in's cameras do not encrypt)
     * @param bateMode 0 main stream (HD), 1 assist stream (smooth)
     */
    public int playRtspReal(String token, String deviceId, String key, int channel, int bateMode) {
        // In this stub key, channel and bateMode are ignored, so every channel and stream type of
        // a camera succeeds or fails together. The method returns 0 whatever happens, and the
        // outcome arrives only through the listener.
        stopRtspReal();
        mDeviceId = deviceId;
        String code = null;
        int type = 0;
        try {
            LCOpenSDK_Api.stream(token, deviceId);
        } catch (IOException e) {
            code = "-1000";
            type = 99;
        } catch (LCOpenSDK_Api.ApiException e) {
            code = "1";
        }
        final String failure = code;
        final int failureType = type;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    mPlaying = true;
                    if (mListener != null) {
                        mListener.onPlayBegan(mIndex);
                    }
                } else if (mListener != null) {
                    mListener.onPlayerResult(mIndex, failure, failureType);
                }
            }
        });
        return 0;
    }

    public int stopRtspReal() {
        mHandler.removeCallbacksAndMessages(null);
        if (mRecord != null) {
            stopRecord();
        }
        mPlaying = false;
        return 0;
    }

    /** whether the picture is showing (for tests) */
    public boolean isPlaying() {
        return mPlaying;
    }

    /** 1 when the sound is on, -1 when nothing plays */
    public int playAudio() {
        // Only the playing flag is checked in this stub; no sound is decoded or played.
        if (!mPlaying) {
            return -1;
        }
        return 1;
    }

    public int stopAudio() {
        // A fixed 1 in this stub, whether or not anything played.
        return 1;
    }

    public void setStreamCallback(int enable) {
        // The flag is only stored in this stub: onStreamCallback is never called, so no stream
        // data reaches the listener.
        mStreamCallback = enable;
    }

    /** writes a small picture file; 1 when written, -1 when nothing plays or the file cannot be written */
    public int snapShot(String path) {
        if (!mPlaying) {
            return -1;
        }
        try (FileOutputStream out = open(path)) {
            out.write(("snapshot " + mDeviceId + " " + System.currentTimeMillis() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** starts writing a small record file; 1 when started, -1 when nothing plays or the file cannot be written */
    public int startRecord(String path) {
        if (!mPlaying || mRecord != null) {
            return -1;
        }
        try {
            mRecord = open(path);
            mRecord.write(("record " + mDeviceId + " from " + System.currentTimeMillis() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (IOException e) {
            mRecord = null;
            return -1;
        }
    }

    public int stopRecord() {
        if (mRecord == null) {
            return -1;
        }
        try {
            mRecord.write(("to " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            mRecord.close();
        } catch (IOException e) {
            // the file keeps what was written
        }
        mRecord = null;
        return 1;
    }

    // ---------- the picture ----------

    public void doScale(float scale) {
        mScale = Math.max(1.0f, Math.min(8.0f, mScale * scale));
        if (mPicture != null) {
            mPicture.setScaleX(mScale);
            mPicture.setScaleY(mScale);
            if (mScale == 1.0f) {
                mPicture.setTranslationX(0);
                mPicture.setTranslationY(0);
            }
        }
    }

    public float getScale() {
        return mScale;
    }

    public void doTranslate(float dx, float dy) {
        if (mPicture != null) {
            mPicture.setTranslationX(mPicture.getTranslationX() + dx);
            mPicture.setTranslationY(mPicture.getTranslationY() + dy);
        }
    }

    /** reads slips, long presses and pinches on the picture and reports them to the listener */
    public void openTouchListener() {
        if (mPicture == null) {
            return;
        }
        Context context = mPicture.getContext();
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mListener == null || e1 == null || e2.getPointerCount() > 1) {
                    return false;
                }
                if (mSlipDir == null) {
                    mSlipDir = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                    mListener.onSlipBegin(mIndex, mSlipDir, e2.getX() - e1.getX(), e2.getY() - e1.getY());
                }
                mListener.onSlipping(mIndex, mSlipDir, e2.getX(), e2.getY(), -distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener == null) {
                    return;
                }
                mLongPress = true;
                mListener.onWindowLongPressBegin(mIndex,
                        direction(e.getX() - mPicture.getWidth() / 2f, e.getY() - mPicture.getHeight() / 2f),
                        e.getX(), e.getY());
            }
        });
        final ScaleGestureDetector scales = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        mZoom = 1.0f;
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        mZoom *= detector.getScaleFactor();
                        if (mListener != null) {
                            mListener.onZooming(mIndex, detector.getScaleFactor());
                        }
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        if (mListener != null) {
                            mListener.onZoomEnd(mIndex, mZoom >= 1.0f
                                    ? LCOpenSDK_EventListener.ZoomType.ZOOM_IN
                                    : LCOpenSDK_EventListener.ZoomType.ZOOM_OUT);
                        }
                    }
                });
        mPicture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scales.onTouchEvent(event);
                gestures.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (mSlipDir != null && mListener != null) {
                        mListener.onSlipEnd(mIndex, mSlipDir, event.getX(), event.getY());
                    }
                    if (mLongPress && mListener != null) {
                        mListener.onWindowLongPressEnd(mIndex);
                    }
                    mSlipDir = null;
                    mLongPress = false;
                }
                return true;
            }
        });
    }

    /** one of eight directions for a move of (dx, dy) on the screen */
    private static LCOpenSDK_EventListener.Direction direction(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx)); // up is positive
        if (angle < 0) {
            angle += 360;
        }
        int sector = (int) Math.round(angle / 45) % 8;
        switch (sector) {
            case 0:
                return LCOpenSDK_EventListener.Direction.Right;
            case 1:
                return LCOpenSDK_EventListener.Direction.Right_up;
            case 2:
                return LCOpenSDK_EventListener.Direction.Up;
            case 3:
                return LCOpenSDK_EventListener.Direction.Left_up;
            case 4:
                return LCOpenSDK_EventListener.Direction.Left;
            case 5:
                return LCOpenSDK_EventListener.Direction.Left_down;
            case 6:
                return LCOpenSDK_EventListener.Direction.Down;
            default:
                return LCOpenSDK_EventListener.Direction.Right_down;
        }
    }

    private static FileOutputStream open(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return new FileOutputStream(file);
    }
}
