/*
 * Drives live video for one camera channel on top of MediaBase. It looks up the channel when media
 * is created and binds a play window and gesture listener. It then plays, stops and switches
 * stream quality, and handles sound, two-way talk, recording, snapshots and PTZ control. Every
 * outcome reaches the host through outHandler as a Message whose what is a numeric code, roughly
 * grouped by feature (1xxx playback, 2xxx sound, 3xxx recording, 4xxx talk, 5xxx PTZ and play
 * failure, 6xxx orientation, 7xxx snapshots), and whose obj is a text hint. The public flags
 * isPlaying, isOpenSound, isRecord, IsPTZOpen and mOpenTalk are the state the actions check.
 * onMediaCreat and initPlayView set channelInfo and the window listener that play relies on.
 */
package com.dalbevex.camera.bizideallibrary;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dalbevex.camera.business.Business;
import com.dalbevex.camera.business.entity.ChannelInfo;
import com.dalbevex.camera.business.entity.ChannelPTZInfo;
import com.dalbevex.camera.business.util.MediaPlayHelper;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lechange.opensdk.media.LCOpenSDK_Talk;

import java.io.FileOutputStream;

/**
 * ①　直播管理类
 * 　* 直播
 * 　* 直播画质切换  &  直播流畅切换
 * 　* 关闭直播
 * <p/>
 * ② 云控制
 * 　* 上
 * 　* 下
 * 　* 左
 * 　* 右
 * 　* 放大
 * 　* 缩小
 * 　* 打开或关闭手机的拖动操作
 * <p/>
 * ③ 语音操作
 * 　* 开始语音对讲
 * 　* 结束语音对讲
 * 　* 停止  语音播放
 * 　* 开始  语音播放
 * <p/>
 * ④ 其他功能
 * 　* 截屏
 * 　* 开始录像 & 结束录像
 * <p/>
 * ⑤　横竖屏切换
 */
public class MediaOnlineManager extends MediaBase {


    /**
     * Stream type passed to playRtspReal; MediaMain (0) and MediaAssist (1) are the two values
     * setLiveMode toggles bateMode between.
     */
    protected static final int MediaMain = 0;     // 主码流
    protected static final int MediaAssist = 1;
    /**
     * Set true only in onPlayBegan and false in stop; recording, PTZ moves and turning on sound
     * all require it.
     */
    public boolean isPlaying;
    /**
     * Filled by onMediaCreat from CameraManager; stays null when channelId is empty or unknown,
     * and is read by play, talk, PTZ and the ability checks.
     */
    private ChannelInfo channelInfo;   // 当前播放设备的 channelInfo 实体类
    String channelId;
    Fragment mFragMent;            // 宿主 Fragment，用于获取 Activity
    /**
     * Receives every status notice from sendMsg, which calls it without a null check.
     */
    Handler outHandler;

    //1、质量与 流畅 切换标志位
    public int bateMode = MediaAssist;

    //2、对讲
    public enum AudioTalkStatus {

        /**
         * talk_opening lasts from startTalk until the SDK reports error "4"; openTalkSwitch treats
         * it like talk_open, so tapping again during setup stops the talk.
         */
        talk_close, talk_opening, talk_open
    }

    /**
     * Any state other than talk_close makes soundSwitch refuse.
     */
    public AudioTalkStatus mOpenTalk = AudioTalkStatus.talk_close;  //audio Talk

    //3、开始、停止 录像
    protected static final int RECORDER_TYPE_DAV = 3;
    protected static final int RECORDER_TYPE_MP4 = 4;
    /**
     * Becomes true only after startRecord succeeds in recordVideo; stop checks it so a running
     * recording is finished before the stream closes.
     */
    public boolean isRecord = false;  // 录像标志位，初始化为false

    //5、声音
    public boolean isOpenSound = false;

    //7、云台
    public boolean IsPTZOpen = false;

    /**
     * Written by startRecord and read by stopRecord to hand the finished video to the media
     * scanner, so it holds the most recent recording target.
     */
    String path = null;// 保存录像

    /**
     * Only stores references; the channel lookup happens later in onMediaCreat.
     */
    public MediaOnlineManager(Fragment mFragMent, ViewGroup surfaceView, String channelId, Handler outHandler) {
        super(mFragMent, surfaceView);
        this.channelId = channelId;      // 设备id
        this.mFragMent = mFragMent;
        this.outHandler = outHandler;
    }

    private static final String TAG = "MediaOnlineManager";
    /**
     * 主动告诉外层的当前状态
     */
    private void sendMsg(int tagId, String hint) {
        // Message.obtain takes a pooled message; what carries the status code and obj the hint
        // text, which the host reads in its own Handler.
        Message outMsg = Message.obtain();
        outMsg.what = tagId;
        outMsg.obj = hint;
        outHandler.sendMessage(outMsg);
    }


    @Override
    public void onMediaStart() {
        super.onMediaStart();
    }

    @Override
    public void onMediaCreat() {
        super.onMediaCreat();

        // With an empty channelId no lookup or notice happens and channelInfo keeps its current
        // value.
        if (!TextUtils.isEmpty(channelId)) {
            // 此处通过 channelId 从 CameraManger 中获取一个 Channel 的对象。
            channelInfo = CameraManager.getInstance().getChannel(channelId);

            // Code 1 is the only signal of a failed lookup; the manager keeps running with a null
            // channelInfo.
            if (null == channelInfo) {
                sendMsg(1, "设备不存在");
            }
        }
    }

    @Override
    public void onMediaResume() {
        super.onMediaResume();
    }

    @Override
    public void onMediaDestroy() {
        super.onMediaDestroy();
    }

    /**
     * 初始化画面
     *
     * @param playView 传递一个上层传递进来的 playView
     */
    public void initPlayView(ViewGroup playView) {

        // The window is initialized against the host Activity first, then the event listener is
        // attached and touch handling turned on; startListener comes from MediaBase.
        mPlayWin.initPlayWindow(mFragMent.getActivity(), playView, 0);
        // 设置监听事件
        listener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(listener);       // 添加监听
        mPlayWin.openTouchListener();               // 开启手势监听
        startListener();

        // 声音 & 对讲 显示：能力级第 8 位表示支持语音对讲
        int ability = channelInfo.getAbility();
        // Example: ability 0x48 has the value 8 set, so nothing is sent; ability 0x40 gives 0x40 &
        // 8 == 0 and the host gets code 4001.
        if ((ability & 8) == 0) {

            // Both orientation branches send the same 4001 notice; any other orientation value
            // sends nothing.
            if (mFragMent.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sendMsg(4001, "该设备不支持语音对讲");
            } else if (mFragMent.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                sendMsg(4001, "该设备不支持语音对讲");
            }
        }
    }

    /**
     * 云控制
     * <p/>
     * 上 Up
     * 下 Down
     * 左 Left
     * 右 Right
     */
    private void sendCloudOrder(final Cloud mCloud, final boolean longclick) {

        // Commands only go out while PTZ mode is on and a stream is playing; otherwise gestures
        // are dropped without a notice.
        if (IsPTZOpen && isPlaying) {

            Log.d(TAG, "-----is longclick:" + longclick);
            // Move is the default; only Cloud.stop switches it to Stop, which is sent with a null
            // direction.
            ChannelPTZInfo.Operation mOperation = ChannelPTZInfo.Operation.Move;
            ChannelPTZInfo.Direction mDirection = null;
            switch (mCloud) {

                case up:
                    mDirection = ChannelPTZInfo.Direction.Up;
                    Log.d(TAG, "-----Up");
                    break;

                case down:
                    mDirection = ChannelPTZInfo.Direction.Down;
                    Log.d(TAG, "-----Down");
                    break;

                case left:
                    mDirection = ChannelPTZInfo.Direction.Left;
                    Log.d(TAG, "-----case left");
                    break;

                case right:
                    mDirection = ChannelPTZInfo.Direction.Right;
                    Log.d(TAG, "-----case right");
                    break;

                case zoomin:
                    mDirection = ChannelPTZInfo.Direction.ZoomIn;
                    Log.d(TAG, "-----ZoomIn");
                    break;

                case zoomout:
                    mDirection = ChannelPTZInfo.Direction.ZoomOut;
                    Log.d(TAG, "-----ZoomOut");
                    break;

                case stop:
                    Log.d(TAG, "-----stop");
                    mOperation = ChannelPTZInfo.Operation.Stop;
                    break;
            }

            // Diagonals have no PTZ direction, so no Move goes out for them.
            if (mOperation == ChannelPTZInfo.Operation.Move && mDirection == null) {
                return;
            }

            ChannelPTZInfo mChannelPTZInfo = new ChannelPTZInfo(mOperation, mDirection);
            // Short is the default duration; long presses switch it to Long.
            mChannelPTZInfo.setDuration(ChannelPTZInfo.Duration.Short);

            if (longclick) {
                mChannelPTZInfo.setDuration(ChannelPTZInfo.Duration.Long);
            }

            // The reply comes back through this Handler: what 0 means success, anything else shows
            // the returned message as a toast, and both happen only while the fragment is attached
            // to an Activity.
            Business.getInstance().AsynControlPtz(channelInfo.getUuid(), mChannelPTZInfo, new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    if (mFragMent.isAdded() && mFragMent.getActivity() != null) {

                        Business.RetObject ret = (Business.RetObject) msg.obj;

                        if (msg.what == 0) {
                            Log.d(TAG, "-----control result: true");
                        } else {
                            toast(ret.mMsg);
                        }

                    } else {
                        Log.d(TAG, "*******page not exits");
                    }
                }
            });
        }
    }

    /**
     * ##### Business #####
     * 播放直播
     */
    public void play(final int strRes) {

        // Stopping first finishes any recording and closes audio before a new stream starts, so a
        // quality switch restarts playback cleanly. The buffering notice is posted after stop's
        // notice, so it arrives last.
        stop(-1);
        mBaseHander.post(new Runnable() {
            @Override
            public void run() {
                sendMsg(1001, "画面缓冲中");
            }
        });
        // 五个参数 TK   设备号   密码   通道号 码流
        mPlayWin.playRtspReal(CameraManager.getInstance().getToken(), channelInfo.getDeviceCode(), channelInfo.getEncryptKey() != null ? channelInfo.getEncryptKey() : channelInfo.getDeviceCode(), channelInfo.getIndex(), bateMode);

    }

    /**
     * ##### Business #####
     * 停止播放
     */
    public void stop(final int res) {

        // Recording is stopped while the stream is still open, before stopRtspReal closes it.
        if (isRecord) {
            stopRecord();
        }

        // Sound is closed and its flag cleared, so after a restart sound stays off until
        // soundSwitch turns it on again.
        if (isOpenSound) {
            closeAudio();
            isOpenSound = false;
        }

        // isPlaying goes false right away; it returns to true only when the SDK calls onPlayBegan
        // for the next stream.
        mPlayWin.stopRtspReal();
        isPlaying = false;

        if (mBaseHander != null) {
            // The notice is posted rather than sent, and dropped if the fragment has been detached
            // by the time it runs.
            mBaseHander.post(new Runnable() {
                @Override
                public void run() {
                    if (mFragMent.isAdded()) {
                        sendMsg(1002, "已停止播放");
                    }

                }
            });
        }
    }

    /**
     * ########### 横竖屏切换逻辑区 ###########
     */
    public void setScreenOrientation(String Tag) {

        // Tag 为 "LANDSCAPE" 时切换为竖屏，否则切换为横屏
        if ("LANDSCAPE".equals(Tag)) {
            // mOrientation is updated together with each orientation request so the two stay in
            // step.
            mOrientation = MediaBase.ORIENTATION.isPortRait;
            mFragMent.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mOrientation = MediaBase.ORIENTATION.isLandScape;
            mFragMent.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * base 包 调用该方法，通知外层屏幕方向已变化
     *
     * @param mConfiguration
     */
    @Override
    protected void resetViews(Configuration mConfiguration) {
        super.resetViews(mConfiguration);

        // The base handling runs first; the host then gets 6001 for landscape or 6002 for
        // portrait, and nothing for any other orientation.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sendMsg(6001, "已切换横屏");
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sendMsg(6002, "已切换竖屏");
        }
    }

    /**
     * ###回调参数#### 切换云台开关，返回云台是否已打开
     */
    public boolean getCloudStage() {

        // Returns true only on the call that turns PTZ on; turning it off, or lacking the 0x40
        // ability bit, returns false.
        boolean cloudStage = false;
        if ((channelInfo.getAbility() & 0x40) != 0) {  // 云台能力级

            if (IsPTZOpen) {
                // The stream callback setting is switched together with the PTZ flag: 1 when
                // turning on, 0 when turning off.
                mPlayWin.setStreamCallback(0);
                IsPTZOpen = false;
                sendMsg(5002, "云台已经关闭");
            } else {
                mPlayWin.setStreamCallback(1);
                IsPTZOpen = true;
                sendMsg(5003, "云台已经打开");
                cloudStage = true;
            }
        } else {
            sendMsg(5004, "设备不具备云台能力级");
        }
        return cloudStage;
    }

    /**
     * 设置 直播的模式
     *
     * @param TagId
     */
    public void setLiveMode(int TagId) {
        // 点击切换为高清or流畅 按钮时
        if (bateMode == MediaMain) {
            // The new mode is set before play because play reads bateMode when it opens the
            // stream.
            bateMode = MediaAssist;
            sendMsg(1004, "已经切换流畅");
            play(TagId);
        } else if (bateMode == MediaAssist) {
            // Example: bateMode starts at MediaAssist (1), so the first call lands here, sets
            // MediaMain (0), sends 1003 and restarts on the main stream; the next call goes back
            // to 1.
            bateMode = MediaMain;
            sendMsg(1003, "已经切换高清");
            play(TagId);
        }
    }

    // 手动切换语音对讲
    public void openTalkSwitch() {

        // talk_opening also stops, so a second tap while the SDK is still connecting cancels the
        // attempt.
        switch (mOpenTalk) {

            case talk_open:
            case talk_opening:
                stopTalk();
                break;
            case talk_close:
                startTalk();
                break;

        }
    }

    /**
     * ### 语音对讲 ####
     */
    public void stopTalk() {
        // Clearing the SDK listener means later talk results are no longer delivered to
        // AudioTalkerListener.
        sendMsg(4003, "关闭语音对讲");
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);
        mOpenTalk = AudioTalkStatus.talk_close;

        // startTalk closes audio without clearing isOpenSound, so sound is reopened here when the
        // user had it on and the stream still plays.
        if (isOpenSound && isPlaying) {
            openAudio();
        }
    }

    /**
     * #### 对讲 ####
     * 开启语音对讲
     */
    public void startTalk() {

        sendMsg(4002, "关闭语音对讲");
        // The state becomes talk_open only when AudioTalkerListener sees error "4".
        mOpenTalk = AudioTalkStatus.talk_opening;
        // Audio playback is closed during talk, but isOpenSound keeps its value so stopTalk can
        // restore it.
        if (isOpenSound) {
            closeAudio();
        }
        LCOpenSDK_Talk.setListener(new AudioTalkerListener());
        // The encrypt key falls back to the device code when it is null, the same rule play uses.
        LCOpenSDK_Talk.playTalk(Business.getInstance().getToken(), channelInfo.getDeviceCode(), channelInfo.getEncryptKey() != null ? channelInfo.getEncryptKey() : channelInfo.getDeviceCode());
    }

    /**
     * 打开声音
     *
     * @return 是否打开成功
     */
    public boolean openAudio() {
        sendMsg(2001, "声音已打开");
        // True only when the SDK returns 1; the 2001 notice above is sent whatever the result.
        return mPlayWin.playAudio() == 1 ? true : false;
    }

    /**
     * 关闭声音
     *
     * @return 是否关闭成功
     */
    public boolean closeAudio() {
        sendMsg(2002, "声音已关闭");
        // True only when the SDK returns 1; the 2002 notice above is sent whatever the result.
        return mPlayWin.stopAudio() == 1 ? true : false;
    }

    /**
     * ######## 声音的开关 ####
     */
    public void soundSwitch() {

        // Sound may only be toggled when talk is fully closed and a stream is playing; code 2002
        // is reused here as the refusal notice.
        if (!(mOpenTalk == AudioTalkStatus.talk_close) || !isPlaying) {  // 正在对讲或缓冲，不能打开声音
            sendMsg(2002, "缓冲或对讲中，无法开启声音");
            return;
        }

        if (isOpenSound) {

            // closeAudio and openAudio send their own notice first, so on success the host gets
            // two messages with the same code; the flag changes only when the SDK reports success.
            boolean result = closeAudio();
            if (result) {
                sendMsg(2002, "声音已经关闭");

                isOpenSound = false;
            }

        } else {

            boolean result = openAudio();
            if (result) {
                sendMsg(2001, "声音已经打开");
                isOpenSound = true;
            }
        }
    }

    // #### 截取静止图
    public void screenShot() {
        capture();
    }

    // ### Business ###  截屏
    private String capture() {

        // A null channelInfo leaves the name empty rather than failing.
        String channelName = "";

        if (null != channelInfo) {
            channelName = channelInfo.getName();
        }

        // Hyphens are dropped from the name before it goes into the file path; for example
        // "Cam-01" becomes "Cam01".
        channelName = channelName.replace("-", "");
        String url = MediaPlayHelper.getCaptureAndVideoPath(MediaPlayHelper.DHFilesType.DHImage, channelName);
        // snapShot returns 1 on success, and only then is the file handed to the media scanner so
        // it shows in the gallery.
        int ret = mPlayWin.snapShot(url);
        if (ret == 1) {
            /* 通知gallery更新 */
            MediaScannerConnection.scanFile(mFragMent.getActivity(), new String[]{url}, null, null);

            sendMsg(7001, "截图保存成功");
        } else {
            // On failure the method returns null and sends 7002; screenShot ignores the returned
            // path either way.
            url = null;
            sendMsg(7002, "截图保存失败");
        }
        return url;
    }

    // ##### 录像 startSaveStream ####

    /**
     * ###### 开始停止录像 #####
     */
    public void recordVideo() {

        // isRecord becomes true only when startRecord succeeds; stopRecord clears it itself.
        if (!isRecord) {

            boolean result = startRecord();
            if (result) {
                isRecord = true;
                sendMsg(3001, "开始录像");
            }

        } else {

            stopRecord();
        }
    }

    // 开始录像
    public boolean startRecord() {
        boolean result = false;
        // Recording needs a live stream; without one it returns false with code 3003.
        if (!isPlaying) {
            sendMsg(3003, "录像中");
            return result;
        }

        String channelName = "";

        if (null != channelInfo) {
            channelName = channelInfo.getName();
        }

        channelName = channelName.replace("-", "");

        // The path is stored in the field before starting, so stopRecord later scans the same
        // file.
        path = MediaPlayHelper.getCaptureAndVideoPath(MediaPlayHelper.DHFilesType.DHVideo, channelName);

        int ret = mPlayWin.startRecord(path);

        // Any SDK result other than 1 counts as failure and leaves isRecord false in recordVideo.
        if (ret != 1) {
            sendMsg(3004, "录像失败");
            return result;
        }

        result = true;
        return result;
    }

    // 停止录像
    public void stopRecord() {
        // Clears isRecord and scans path without checking a result from the SDK stop.
        mPlayWin.stopRecord();
        isRecord = false;
        sendMsg(3002, "录像成功，关闭录像");

        MediaScannerConnection.scanFile(mFragMent.getActivity(), new String[]{path}, null, null);
    }

    /**
     * ##### 录像 endSaveStream ####
     */

    /**
     * ####### 监听 ######
     */
    class AudioTalkerListener extends LCOpenSDK_TalkerListener {

        /**
         * Nothing happens when the talk channel is ready; the state change waits for onTalkResult.
         */
        @Override
        public void onTalkPlayReady() {

        }

        @Override
        public void onTalkResult(String error, int type) {

            // type 99 表示对讲失败
            if (type == 99 || error.equals("-1000") || error.equals("0") || error.equals("1") || error.equals("3")) {

                if (mBaseHander != null) {

                    mBaseHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragMent.isAdded()) {
                                stopTalk();
                            }
                        }
                    });
                }
            } else if (error.equals("4")) {
                // 成功 talking
                if (mBaseHander != null) {
                    mBaseHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragMent.isAdded()) {
                                sendMsg(4002, "对讲打开成功");
                            }

                        }
                    });
                }
                // The state is set here in the SDK callback, while the 4002 notice is posted and
                // arrives afterwards.
                mOpenTalk = AudioTalkStatus.talk_open;
            }

        }

    }

    //9.Player播放回调接口
    class MyBaseWindowListener extends LCOpenSDK_EventListener {


        /**
         * @param type 类型，99 表示播放失败
         * @param code 错误码
         */
        @Override                 // 通道id,   错误码，  类型
        public void onPlayerResult(int index, final String code, int type) {

            // type 99, or code "0", "1", "3" or "7" under any type, counts as a failed open: the
            // host gets 5001 and the stream is stopped on mBaseHander; other codes are ignored.
            if (type == 99) {

                if (mBaseHander != null) {

                    mBaseHander.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mFragMent.isAdded()) {
                                sendMsg(5001, "画面打开失败,请检查网络或秘钥后重试");
                                stop(1);
                            }

                        }
                    });
                }

            } else if (code.equals("0") || code.equals("1") || code.equals("3") || code.equals("7")) {

                if (mBaseHander != null) {

                    mBaseHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragMent.isAdded()) {

                                sendMsg(5001, "画面打开失败,请检查网络或秘钥后重试");
                                stop(1);
                            }
                        }
                    });
                }
            }
        }

        /**
         * 播放开始后，通知外层自动开启声音
         *
         * @param index
         */
        @Override
        public void onPlayBegan(int index) {
            // Set directly in the SDK callback, before the posted 2003 notice runs.
            isPlaying = true;

            if (mBaseHander != null) {
                mBaseHander.post(new Runnable() {
                    @Override
                    public void run() {

                        if (mFragMent.isAdded()) {

                            sendMsg(2003, "自动开启声音");
                        }

                    }
                });
            }
        }

        @Override
        public void onStreamCallback(int index, byte[] data, int u32DataLen) {
            // Every chunk is appended to streamCallback.ts in the external storage root, opening
            // and closing the file each time; write errors are only printed.
            Log.d(TAG, "LCOpenSDK_EventListener::onStreamCallback-size : " + u32DataLen);
            try {
                String path = Environment.getExternalStorageDirectory().getPath() + "/streamCallback.ts";
                FileOutputStream fout = new FileOutputStream(path, true);
                fout.write(data);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 监控播放画面长按事件开始接口
         */
        @Override
        public void onWindowLongPressBegin(int index, Direction dir, float point_x, float point_y) {
            // A long press sends a Long-duration move; diagonal directions map to Cloud values
            // that sendCloudOrder then drops.
            sendCloudOrder(direction2Cloud((dir)), true);

        }


        /**
         * 监控播放画面长按事件结束接口
         */
        @Override
        public void onWindowLongPressEnd(int index) {
            // Releasing the press sends Stop with a short duration.
            sendCloudOrder(Cloud.stop, false);

        }


        /**
         * 监控播放时，用于缩放的接口。
         *
         * @param index  播放通道id
         * @param dScale 缩放倍速
         */
        @Override
        public void onZooming(int index, float dScale) {
            // With PTZ off, pinching zooms the picture locally; with PTZ on the gesture is handled
            // at onZoomEnd instead.
            if (!IsPTZOpen) {
                mPlayWin.doScale(dScale);
            }

        }

        /**
         * 监控播放时，用于缩放完成后回调的接口
         */
        @Override
        public void onZoomEnd(int index, ZoomType zoom) {
            Log.d(TAG, "onZoomEnd" + zoom);
            if (IsPTZOpen) {
                // Only the end of the pinch reaches the camera, as one zoom-in or zoom-out
                // command.
                sendCloudOrder(zoom == ZoomType.ZOOM_IN ? Cloud.zoomin : Cloud.zoomout, false);
            }
        }


        /**
         * 监控播放画面滑动事件接口，Move方向事件开始时，回调此接口
         */
        @Override
        public boolean onSlipBegin(int index, Direction dir, float offsetX, float offsetY) {

            // This branch only logs; the move command below is sent whether or not the picture is
            // zoomed, and sendCloudOrder itself filters on PTZ and playback.
            if (!IsPTZOpen && mPlayWin.getScale() > 1.0) {
                Log.d(TAG, "onflingBegin ");
            }

            sendCloudOrder(direction2Cloud((dir)), false);

            return true;
        }


        /**
         * 监控播放画面滑动事件接口，Move中回调此接口
         */
        @Override
        public void onSlipping(int index, Direction dir, float x, float y, float dx, float dy) {

            // With PTZ off and scale above 1.0, each move pans the zoomed picture by its deltas.
            if (!IsPTZOpen && mPlayWin.getScale() > 1.0) {
                Log.d(TAG, "onflingBegin onFlinging");
                mPlayWin.doTranslate(dx, dy);
            }


        }

        /**
         * 监控播放画面滑动事件接口，Move方向事件结束时，回调此接口
         */
        @Override
        public void onSlipEnd(int index, Direction dir, float x, float y) {

            if (!IsPTZOpen && mPlayWin.getScale() > 1.0) {
                Log.d(TAG, "onflingBegin onFlingEnd");
            }

        }

        private Cloud direction2Cloud(LCOpenSDK_EventListener.Direction dir) {
            // Returns null for any Direction value not listed.
            Cloud cloud_dir = null;
            switch (dir) {
                case Up:
                    cloud_dir = Cloud.up;
                    break;
                case Down:
                    cloud_dir = Cloud.down;
                    break;
                case Left:
                    cloud_dir = Cloud.left;
                    break;
                case Right:
                    cloud_dir = Cloud.right;
                    break;
                case Left_up:
                    cloud_dir = Cloud.leftUp;
                    break;
                case Left_down:
                    cloud_dir = Cloud.leftDown;
                    break;
                case Right_up:
                    cloud_dir = Cloud.rightUp;
                    break;
                case Right_down:
                    cloud_dir = Cloud.RightDown;
                    break;
            }
            return cloud_dir;

        }


    }

    /**
     * ###### 云台方向 ##########
     */
    public enum Cloud {

        /**
         * stop is the only value that sends Operation.Stop; zoomin and zoomout come from
         * onZoomEnd, the rest from gestures through direction2Cloud.
         */
        up, down, left, right, leftUp, rightUp, leftDown, RightDown, zoomin, zoomout, stop;
    }

}
