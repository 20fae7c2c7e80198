/*
 * Runs the add-a-camera flow for one serial number, for either a wired or a Wi-Fi-paired device,
 * and reports each step to the caller's outHandler as a Message code. Both paths first ask whether
 * the device is already bound. A wired device is then polled for online status right away. A
 * wireless device is polled only after the user grants location permission, confirms a dialog and
 * the SDK starts broadcasting the Wi-Fi credentials. Once a poll reports online, bindDevice runs
 * and success is reported as code 1. initNetManager must be called before any other step, because
 * it creates mHandler, the internal state machine that every timer and retry is posted to.
 */
package com.dalbevex.camera.bizideallibrary;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbevex.camera.business.Business;
import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;

import java.util.Iterator;
import java.util.List;

/**
 * @desc:管理无线配对
 */
public class ConfigNetManager implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * 日志的标签
     */
    public static final String tag = "ConfigNetManager";

    /**
     * 配网过程中每一步的状态
     */
    private enum ConfigStatus {
        /**
         * query is the starting state and stays in use on the wireless path until the 1000 message
         * switches it to wifipair; wired is set by onClickWiredAdd. Nothing here sets it back to
         * query.
         */
        query, wifipair, wired
    }

    /**
     * 是否离线
     */
    private boolean isOffline = true;

    /**
     * 无线配对的进度超时
     */
    private final static int PROGRESS_TIMEOUT_TIME = 1 * 60 * 1000;

    /**
     * 用于配网的上下文
     */
    private Context mContext;
    /**
     * 配对密码
     */
    private EditText mPwdText;
    /**
     * 设备的Sn编号
     */
    private EditText mSnText;
    /**
     * 状态机
     */
    private Handler mHandler;
    /**
     * 手机已连接的Wifi 的ssid
     */
    private TextView mSsidText;
    /**
     * 配网的状态
     */
    private ConfigStatus mConfigStatus = ConfigStatus.query;
    /**
     * 与手机已连接的wifi有关的信息
     */
    private WifiInfo mWifiInfo;

    /**
     * Receives every status report: 1 added, 2 bind failed, 3/4 pairing started/stopped, 5
     * timeout, 6 permission denied, 7 instructions shown, 101–104 poll results, 201–203 wired bind
     * check, 301–303 wireless bind check.
     */
    private Handler outHandler;

    /**
     * Shared holder for the report being sent; each report obtains a fresh Message, because a
     * Message already sent belongs to the queue and must not be reused.
     */
    private Message outMsg;

    /**
     * Each offline or -1000 retry waits 2 s. 25 retries therefore wait about 50 s before code 103,
     * and the count resets to 25 after that.
     */
    private int time = 25;

    /**
     * 启动轮询
     */
    private final int startPolling = 0x10;
    /**
     * 在线了
     */
    private final int successOnline = 0x11;
    /**
     * 轮询超时
     */
    private final int asynWaitOnlineTimeOut = 0x12;
    /**
     * 添加设备成功
     */
    private final int successAddDevice = 0x13;

    /**
     * 设置轮询的剩余重试次数
     */
    public void setTime(int retries) {
        // No range check is made. With setTime(3) an offline device gets 3 retries, which means 4
        // checks about 6 s apart in total, before code 103. A value of 0 or below reports 103 on
        // the first offline reply, because only a value above 0 allows a retry.
        this.time = retries;
    }

    /**
     * 配网过程中的超时
     */
    private Runnable progressRun = new Runnable() {
        // startConfig posts this for 60 s after pairing starts; stopConfig removes it, so it fires
        // only if pairing is still running when the time runs out.
        @Override
        public void run() {
            outMsg = Message.obtain();
            outMsg.what = 5;
            outMsg.obj = "超时配置失败";
            outHandler.sendMessage(outMsg);

            // stopConfig removes the callback that is already running and stops the SDK broadcast;
            // polls already queued are left in place.
            stopConfig();

        }
    };

    /**
     * 介绍：
     *
     * @param context
     * @param snTxt
     * @param ssidTxt
     * @param pwdTxt
     */
    public ConfigNetManager(Context context, EditText snTxt,
                            TextView ssidTxt, EditText pwdTxt, Handler outHandler) {
        // Nothing works until initNetManager runs. context must be an Activity, because the
        // permission request casts it and the dialog is built on it.
        mContext = context;
        mPwdText = pwdTxt;
        mSnText = snTxt;
        mSsidText = ssidTxt;
        this.outHandler = outHandler;
    }

    /**
     * 初始化
     */
    public void initNetManager() {
        /**
         * 获取手机已连接wifi 的ssid
         */
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports the SSID wrapped in double quotes, so a network Home is shown as
        // "SSID:Home" once the quotes are stripped.
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiInfo != null)
            mSsidText.setText("SSID:" + mWifiInfo.getSSID().replaceAll("\"", ""));

        /**
         * 状态机处理下文
         */

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.e(tag, "msg.what" + msg.what);
                // The no-argument Handler binds to the Looper of the thread that called
                // initNetManager, so every branch below runs on that thread.
                switch (msg.what) {
                    case successOnline:
                        Log.e(tag, "successOnline");
                        // Reached once, when the first poll that reports online sets isOffline to
                        // false.
                        bindDevice();
                        break;
                    case successAddDevice:
                        Log.e(tag, "SuccessAddDevice");
                        outMsg = Message.obtain();
                        outMsg.what = 1;
                        outHandler.sendMessage(outMsg);
                        break;
                    case asynWaitOnlineTimeOut:
                        Log.e(tag, "checkIsOnlineTimeOut");
                        break;
                    case startPolling:
                        // Sent by progressPoll 10 s after pairing starts, or 2 s after an offline
                        // or -1000 reply while retries remain.
                        checkOnline();
                        break;
                    case 1000:
                        // mHandler is handed to the SDK in startConfig, and a 1000 message that
                        // arrives while still offline moves the state to wifipair, stops the
                        // broadcast and starts polling at once.
                        if (isOffline) {
                            Log.d(tag, "无线配对...");
                            mConfigStatus = ConfigStatus.wifipair;
                            stopConfig();
                            // Without this the delayed progressPoll would later start a second
                            // polling chain alongside the one started on the next line.
                            mHandler.removeCallbacks(progressPoll);
                            checkOnline();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 开启无线配网的网络判断，设备状态判断
     */
    public void onClickWirelessAdd() {
        // The bind check runs first; the pairing dialog appears only if it reports the device as
        // unbound.
        checkOnBindandremind();
    }

    /**
     * 有线设备的网络判断，设备状态判断
     */
    public void onClickWiredAdd() {
        // The state is set before the check so the poll replies take their wired branches: there
        // is no stopConfig and a single 102 report instead of retries.
        mConfigStatus = ConfigStatus.wired;
        checkOnBindandline();
    }

    /**
     * 轮询
     */
    private void checkOnline() {
        // The serial number is read from the text field on each poll, so an edit made during
        // polling takes effect on the next request.
        CameraManager.getInstance().checkOnline(mSnText.getText().toString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Once a poll has reported online, any later reply from polls still in
                        // flight is dropped here, so the device is bound only once. Only the
                        // online branch sets isOffline, to false, and no code here sets it back to
                        // true.
                        if (isOffline) {
                            Business.RetObject retObject = (Business.RetObject) msg.obj;
                            switch (msg.what) {
                                case 0:
                                    DeviceOnline.Response resp = (DeviceOnline.Response) retObject.resp;
                                    // Only the string "1" counts as online; any other value takes
                                    // the offline branch.
                                    if (resp.data.onLine.equals("1")) {
                                        switch (mConfigStatus) {
                                            case query:
                                                Log.d(tag, "轮询....");
                                                // In query state the SDK broadcast may still be
                                                // running, so it is stopped here along with the
                                                // timeout; in wifipair it was already stopped by the
                                                // 1000 case, and the wired path never starts it.
                                                stopConfig();
                                                break;
                                            case wired:
                                                Log.d(tag, "有线配对....");
                                                break;
                                            default:
                                                break;
                                        }

                                        outMsg = Message.obtain();
                                        outMsg.what = 101;
                                        outMsg.obj = "Online";
                                        outHandler.sendMessage(outMsg);

                                        isOffline = false;
                                        mHandler.obtainMessage(successOnline).sendToTarget();
                                    } else {
                                        // A wired device gets one check only: it is reported
                                        // offline at once, with no retry.
                                        if (mConfigStatus == ConfigStatus.wired) {
                                            Log.d(tag, "offline..... wired");
                                            outMsg = Message.obtain();
                                            outMsg.what = 102;
                                            outMsg.obj = "offline";
                                            outHandler.sendMessage(outMsg);
                                        } else if (time > 0) {
                                            Log.d(tag, "offline..... try again checkOnline");
                                            // Each retry uses up one unit; with the default 25,
                                            // the 26th offline reply in a row gives 103.
                                            time -= 1;
                                            // startPolling is posted 2 s later, giving 2 s between
                                            // checks without blocking the thread.
                                            mHandler.sendEmptyMessageDelayed(startPolling, 2000);
                                        } else {
                                            Log.d(tag, "offline..... try again max");
                                            // The reset always goes to 25, whatever setTime gave,
                                            // so a later polling run starts with the full default
                                            // count.
                                            time = 25;
                                            outMsg = Message.obtain();
                                            outMsg.what = 103;
                                            outMsg.obj = "offline";
                                            outHandler.sendMessage(outMsg);
                                        }
                                    }
                                    break;

                                // Code -1000 retries while time stays above 0, in the same way as
                                // an offline reply, and is then reported as 103.
                                case -1000:
                                    // Unlike an offline reply, -1000 is retried in wired mode too.
                                    if (time > 0) {
                                        Log.d(tag, "code:-1000..... try again checkOnline");
                                        time -= 1;
                                        mHandler.sendEmptyMessageDelayed(startPolling, 2000);
                                    } else {
                                        time = 25;
                                        outMsg = Message.obtain();
                                        outMsg.what = 103;
                                        outMsg.obj = retObject.mMsg;
                                        outHandler.sendMessage(outMsg);
                                    }
                                    break;

                                default:
                                    // Any other reply code ends polling: the broadcast is stopped
                                    // in query state, and the server's message is passed on as
                                    // 104.
                                    switch (mConfigStatus) {
                                        case query:
                                            Log.d(tag, "轮询失败....");
                                            stopConfig();
                                            break;
                                        case wired:
                                            Log.d(tag, "有线配对失败....");
                                            break;
                                        default:
                                            break;
                                    }
                                    outMsg = Message.obtain();
                                    outMsg.what = 104;
                                    outMsg.obj = retObject.mMsg;
                                    outHandler.sendMessage(outMsg);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // Starts only after a poll reports online. Success goes through mHandler as
        // successAddDevice, which then reports code 1; failure reports code 2 with the server's
        // message.
        CameraManager.getInstance().bindDevice(mSnText.getText().toString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Business.RetObject retObject = (Business.RetObject) msg.obj;
                        if (msg.what == 0) {
                            //认为绑定成功
                            mHandler.obtainMessage(successAddDevice).sendToTarget();
                        } else {
                            outMsg = Message.obtain();;
                            outMsg.what = 2;
                            outMsg.obj = retObject.mMsg;
                            outHandler.sendMessage(outMsg);
                        }
                    }
                });
    }

    /**
     * 有线情况下，绑定过没，绑定过是不是自己绑定的
     */
    private void checkOnBindandline() {
        // Wired path: an unbound device goes straight to polling; otherwise 201 (bound to this
        // user), 202 (bound to someone else) or 203 (request failed) ends the flow.
        CameraManager.getInstance().checkOnBindandline(mSnText.getText().toString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Business.RetObject retObject = (Business.RetObject) msg.obj;
                        if (msg.what == 0) {
                            CheckDeviceBindOrNot.Response resp = (CheckDeviceBindOrNot.Response) retObject.resp;
                            // 未绑定
                            if (!resp.data.isBind) {
                                checkOnline();
                            }
                            // 已经绑定过
                            else if (resp.data.isBind && resp.data.isMine) {
                                outMsg = Message.obtain();;
                                outMsg.what = 201;
                                outMsg.obj = "已经被自己绑定";
                                outHandler.sendMessage(outMsg);
                            }
                            // 绑定过，不是自己绑定的
                            else {
                                outMsg = Message.obtain();;
                                outMsg.what = 202;
                                outMsg.obj = "已经被他人绑定";
                                outHandler.sendMessage(outMsg);
                            }
                        } else {
                            outMsg = Message.obtain();;
                            outMsg.what = 203;
                            outMsg.obj = retObject.mMsg;
                            outHandler.sendMessage(outMsg);
                        }
                    }
                });
    }

    /**
     * 无线情况下，绑定过没，绑定过是不是自己绑定的
     */
    private void checkOnBindandremind() {
        // Same check as the wired path, but an unbound device leads to the permission and pairing
        // dialog instead of polling, with codes 301–303.
        CameraManager.getInstance().checkOnBindandremind(mSnText.getText().toString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Business.RetObject retObject = (Business.RetObject) msg.obj;
                        if (msg.what == 0) {
                            CheckDeviceBindOrNot.Response resp = (CheckDeviceBindOrNot.Response) retObject.resp;
                            // 未绑定
                            if (!resp.data.isBind) {
                                showWifiConfig();
                            }
                            // 已经绑定过
                            else if (resp.data.isBind && resp.data.isMine) {
                                outMsg = Message.obtain();;
                                outMsg.what = 301;
                                outMsg.obj = "已经被自己绑定";
                                outHandler.sendMessage(outMsg);
                            }
                            // 绑定过，不是自己绑定的
                            else {
                                outMsg = Message.obtain();;
                                outMsg.what = 302;
                                outMsg.obj = "已经被他人绑定";
                                outHandler.sendMessage(outMsg);
                            }
                        } else {
                            outMsg = Message.obtain();;
                            outMsg.what = 303;
                            outMsg.obj = retObject.mMsg;
                            outHandler.sendMessage(outMsg);
                        }
                    }
                });
    }

    /**
     * 延时启动轮询
     */
    private Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            // Starts the first poll 10 s after the broadcast begins, unless the 1000 case has
            // already removed this callback and polled at once.
            mHandler.obtainMessage(startPolling).sendToTarget();
        }
    };

    /**
     * SDK 开启无线配对
     */
    private void startConfig() {
        outMsg = Message.obtain();
        outMsg.what = 3;
        outMsg.obj = "启动无线配对";
        outHandler.sendMessage(outMsg);
        // mWifiInfo comes from initNetManager; it must be non-null here. The quotes are stripped
        // so the name matches the scan results.
        String ssid = mWifiInfo.getSSID().replaceAll("\"", "");
        String ssid_pwd = mPwdText.getText().toString();
        // Only the SDK gets the upper-cased serial; polling and binding send the text as typed.
        String code = mSnText.getText().toString().toUpperCase();
        // This may be null when the network cannot be found in the scan results, and null is then
        // passed to the SDK.
        String mCapabilities = getWifiCapabilities(ssid);

        // Two timers start together: the 60 s timeout and the first poll at 10 s, so polling
        // overlaps the broadcast.
        mHandler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);

        mHandler.postDelayed(progressPoll, 10 * 1000);

        LCOpenSDK_ConfigWifi.configWifiStart(code, ssid, ssid_pwd, mCapabilities,
                mHandler);
    }

    /**
     * 关闭无线配对
     */
    public void stopConfig() {
        // Called on timeout, on the 1000 message, when a query-state poll reports online and on a
        // query-state poll error; each call reports code 4.
        outMsg = Message.obtain();
        outMsg.what = 4;
        outMsg.obj = "关闭无线配对";
        outHandler.sendMessage(outMsg);
        mHandler.removeCallbacks(progressRun);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    /**
     * 获取私有方式：密码类型
     *
     * @param ssid
     * @return
     */
    private String getWifiCapabilities(String ssid) {
        // The capabilities string comes from the scan entry whose SSID matches, and is found only
        // while the phone is still on that same network.
        ScanResult mScanResult = null;

        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager != null) {
            @SuppressLint("MissingPermission") WifiInfo mWifi = mWifiManager.getConnectionInfo();
            if (mWifi != null && mWifi.getSSID() != null) {
                if (mWifi.getSSID().replaceAll("\"", "").equals(ssid)) {
                    List<ScanResult> mList = mWifiManager.getScanResults();
                    if (mList != null) {
                        for (ScanResult s : mList) {
                            // If several access points share the SSID, the first one in the scan
                            // list is used.
                            if (s.SSID.replaceAll("\"", "").equals(ssid)) {
                                mScanResult = s;
                                break;
                            }
                        }
                    }
                }
            }
        }
        String mCapabilities = null;
        if (mScanResult != null) {
            mCapabilities = mScanResult.capabilities;
        }
        return mCapabilities;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked; a single granted result counts as success, and anything
        // else, including an empty result from a cancelled request, reports 6.
        if (grantResults.length == 1
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            showPairDescription();
        } else {
            outMsg = Message.obtain();
            outMsg.what = 6;
            outMsg.obj = "位置服务已被禁止，请在《权限管理》打开";
            outHandler.sendMessage(outMsg);
        }
    }

    /**
     * 显示配对
     */
    public void showWifiConfig() {
        // Below Android M, permissions are granted at install time, so the dialog is shown without
        // a runtime check.
        boolean isMinSDKM = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        boolean isGranted = PackageManager.PERMISSION_GRANTED == ActivityCompat
                .checkSelfPermission(mContext, ACCESS_FINE_LOCATION);
        if (isMinSDKM || isGranted)
            showPairDescription();
        else {
            requestLocationPermission();
        }
    }

    /**
     * 显示输入配对弹出框
     */
    private void showPairDescription() {
        // Both buttons share this listener, but only the positive button starts pairing; the
        // negative one just closes the dialog.
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startConfig();
                        break;

                }
            }
        };
        // Code 7 carries the same text the dialog shows, so the caller learns that the
        // instructions are on screen.
        outMsg = Message.obtain();
        outMsg.what = 7;
        outMsg.obj = "根据说明书操作设备的配对按钮,再点击确认进入配对";
        outHandler.sendMessage(outMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("根据说明书操作设备的配对按钮,再点击确认进入配对");
        builder.setPositiveButton("确认", dialogOnclicListener);
        builder.setNegativeButton("取消", dialogOnclicListener);
        builder.create().show();
    }

    /**
     * 申请位置权限
     */
    private void requestLocationPermission() {

        // Both branches make the same request with code 1. The result is delivered to the
        // Activity, so onRequestPermissionsResult here runs only if that Activity passes it on.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                ACCESS_FINE_LOCATION)) {
            Log.d("Orlin", "Orlin + shouldShowRequestPermission true");

            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{ACCESS_FINE_LOCATION}, 1);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{ACCESS_FINE_LOCATION}, 1);
        }
    }
}
