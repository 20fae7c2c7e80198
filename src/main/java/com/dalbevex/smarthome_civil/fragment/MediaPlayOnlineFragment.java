/*
 * Shows a live network camera stream and routes the control buttons to a MediaOnlineManager built
 * in onCreateView from the host intent's "channelId" extra and this fragment's handler. The
 * fragment lifecycle drives the manager in order: onMediaCreat, onMediaStart, onMediaResume,
 * onMediaStop and onMediaDestroy. play(0) runs on resume and stop(-1) on pause, both only when the
 * channel was found. The manager reports back through mHandler, which toasts any text and updates
 * the talk button, the record button and the control bar. mHasChannel is set once when the view is
 * created and gates playback and every button.
 */
package com.dalbevex.smarthome_civil.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbevex.camera.bizideallibrary.CameraManager;
import com.dalbevex.camera.bizideallibrary.MediaOnlineManager;
import com.dalbevex.smarthome_civil.R;

/**
 * 网络摄像头直播：画面与控制按钮（画质、声音、对讲、云台、截图、录像、全屏），
 * MediaOnlineManager 发来的提示以 Toast 显示。通道 id 取自宿主 Activity 的 intent（"channelId"）。
 */
public class MediaPlayOnlineFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView and used by every later lifecycle method, so those methods rely on
     * the view having been created first.
     */
    private MediaOnlineManager mManager;
    private FrameLayout mSurfaceFl;
    private LinearLayout mControlLl;
    private Button mTalkBt;
    private Button mRecordBt;
    /**
     * 通道存在时才能播放
     */
    private boolean mHasChannel;

    /**
     * MediaOnlineManager 的提示：what 为提示编号，obj 为提示文字
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message can arrive after the fragment is detached, when getActivity() would be
            // null, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            // Any text is shown before the code is handled, so one message can both toast and
            // change a control.
            if (msg.obj != null) {
                Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            switch (msg.what) {
                case 2003: // 播放开始，自动开启声音
                    // Sound is switched only when isOpenSound is false, so a 2003 that arrives
                    // with sound already on leaves sound as it is.
                    if (!mManager.isOpenSound) {
                        mManager.soundSwitch();
                    }
                    break;
                case 4001: // 不支持对讲
                    // Nothing in this class enables the talk button again, so it stays disabled
                    // for the life of this view.
                    mTalkBt.setEnabled(false);
                    break;
                // The record label follows the manager's 3001/3002 reports rather than the click
                // itself, so a start that never reports 3001 leaves it reading 录像.
                case 3001: // 开始录像
                    mRecordBt.setText("停止录像");
                    break;
                case 3002: // 录像已关闭
                    mRecordBt.setText("录像");
                    break;
                case 6001: // 横屏：只留画面
                    mControlLl.setVisibility(View.GONE);
                    break;
                case 6002: // 竖屏
                    mControlLl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_play, container, false);
        mSurfaceFl = (FrameLayout) view.findViewById(R.id.surface_fl);
        mControlLl = (LinearLayout) view.findViewById(R.id.control_ll);
        view.findViewById(R.id.quality_bt).setOnClickListener(this);
        view.findViewById(R.id.sound_bt).setOnClickListener(this);
        mTalkBt = (Button) view.findViewById(R.id.talk_bt);
        mTalkBt.setOnClickListener(this);
        view.findViewById(R.id.ptz_bt).setOnClickListener(this);
        view.findViewById(R.id.snapshot_bt).setOnClickListener(this);
        mRecordBt = (Button) view.findViewById(R.id.record_bt);
        mRecordBt.setOnClickListener(this);
        view.findViewById(R.id.fullscreen_bt).setOnClickListener(this);

        // channelId is null when the intent lacks the extra; the manager is still built so the
        // lifecycle calls have a non-null object.
        String channelId = getActivity().getIntent().getStringExtra("channelId");
        mManager = new MediaOnlineManager(this, mSurfaceFl, channelId, mHandler);
        // 通道不存在时 onMediaCreat 发出“设备不存在”，此时不初始化画面
        mManager.onMediaCreat();
        // The channel counts only if CameraManager knows it. This is checked once, so a channel
        // that appears later needs the view to be recreated.
        mHasChannel = channelId != null && CameraManager.getInstance().getChannel(channelId) != null;
        if (mHasChannel) {
            // initPlayView runs after onMediaCreat and only for a known channel.
            mManager.initPlayView(mSurfaceFl);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mManager.onMediaStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mManager.onMediaResume();
        if (mHasChannel) {
            // Playback restarts on every resume and is paired with the stop in onPause.
            mManager.play(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHasChannel) {
            // An open talk session is closed before the stream is stopped.
            if (mManager.mOpenTalk != MediaOnlineManager.AudioTalkStatus.talk_close) {
                mManager.stopTalk();
            }
            mManager.stop(-1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mManager.onMediaStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mManager.onMediaDestroy();
    }

    @Override
    public void onClick(View v) {
        // Without a channel, every button only shows this notice.
        if (!mHasChannel) {
            Toast.makeText(getActivity(), "设备不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.quality_bt: // 高清 / 流畅
                mManager.setLiveMode(0);
                break;
            case R.id.sound_bt:
                mManager.soundSwitch();
                break;
            case R.id.talk_bt:
                mManager.openTalkSwitch();
                break;
            case R.id.ptz_bt: // 打开后在画面上滑动或长按控制方向，双指缩放
                mManager.getCloudStage();
                break;
            case R.id.snapshot_bt:
                mManager.screenShot();
                break;
            case R.id.record_bt:
                mManager.recordVideo();
                break;
            case R.id.fullscreen_bt:
                // The current orientation is passed as text; what the manager switches to is
                // decided inside setScreenOrientation.
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                mManager.setScreenOrientation(landscape ? "LANDSCAPE" : "PORTRAIT");
                break;
        }
    }
}
