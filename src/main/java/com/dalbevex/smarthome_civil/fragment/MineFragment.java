/*
 * Builds the account screen: it shows the phone number and avatar, hides entries depending on
 * whether a login user id is stored and on the user level, and routes each click to another
 * activity or to logout, data sync or app update. Creating the view registers the fragment on
 * EventBus and starts a background version check whose reply is written into mUpdateTv. A later
 * tap on the version row reads that text to decide whether to offer a download, which saves the
 * APK to external storage and hands it to the system installer. Sync sends a socket command, shows
 * a progress dialog and starts a one-second countdown on mHandler; helloEventBus stops it when the
 * gateway reports the end or a failure. onDestroy cancels the countdown and unregisters from
 * EventBus.
 */
package com.dalbevex.smarthome_civil.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.LoginActivity;
import com.dalbevex.smarthome_civil.activity.MineAboutActivity;
import com.dalbevex.smarthome_civil.activity.MineAccountActivity;
import com.dalbevex.smarthome_civil.activity.MineCameraActivity;
import com.dalbevex.smarthome_civil.activity.MineGatewayActivity;
import com.dalbevex.smarthome_civil.activity.MineInfoActivity;
import com.dalbevex.smarthome_civil.activity.MineOpinionActivity;
import com.dalbevex.smarthome_civil.activity.MineOtherActivity;
import com.dalbevex.smarthome_civil.activity.MineRoomActivity;
import com.dalbevex.smarthome_civil.activity.MineSceneActivity;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.VersionInfo;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.AppACache;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;

import static android.content.ContentValues.TAG;

public class MineFragment extends Fragment implements View.OnClickListener {

    private ImageView mTop;

    /**
     * Created on the thread that builds the fragment, so the countdown it posts runs on the UI
     * thread and may touch dialogs.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left before sync times out; reset to 30 at every sync start, so 30 ticks of 1000 ms
     * give about 30 seconds.
     */
    private int intTimes = 30;
    /**
     * Sync progress dialog shared by onClick, the countdown and helloEventBus; null until the
     * first sync starts.
     */
    private ProgressDialog dialog;

    /**
     * Filled later by CheckServerVersion; its text also serves as the "already latest" state read
     * by the version_rl click.
     */
    private TextView mUpdateTv;
    private TextView mVersionTv;
    private ImageView mBg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        // Registration lasts until onDestroy, so a recreated view would register twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every view creation; the reply updates mUpdateTv whenever it arrives.
        new Thread(new CheckServerVersion()).start();
        return view;
    }

    private void initViews(View view) {
        TextView mSignOut = (TextView) view.findViewById(R.id.signout);
        mSignOut.setOnClickListener(this);
        mBg = (ImageView) view.findViewById(R.id.bg);
        mBg.setOnClickListener(this);
        TextView mDeviceTv = (TextView) view.findViewById(R.id.device_tv);
        mDeviceTv.setOnClickListener(this);
        TextView mSceneTv = (TextView) view.findViewById(R.id.scene_tv);
        mSceneTv.setOnClickListener(this);
        TextView mAboutusTv = (TextView) view.findViewById(R.id.aboutus_tv);
        mAboutusTv.setOnClickListener(this);
        TextView mGatewayTtv = (TextView) view.findViewById(R.id.gateway_tv);
        mGatewayTtv.setOnClickListener(this);
        TextView mOpinionTv = (TextView) view.findViewById(R.id.opinion_tv);
        mOpinionTv.setOnClickListener(this);
        TextView mAccountTv = (TextView) view.findViewById(R.id.account_tv);
        mAccountTv.setOnClickListener(this);
        TextView mSynchroTv = (TextView) view.findViewById(R.id.synchro_tv);
        mSynchroTv.setOnClickListener(this);
        TextView mcameraTv = (TextView) view.findViewById(R.id.camera_tv);
        mcameraTv.setOnClickListener(this);
        TextView mOtherTv = (TextView) view.findViewById(R.id.other_tv);
        mOtherTv.setOnClickListener(this);
        /**
         * 展示手机号和头像
         */
        TextView mPhoneTv= (TextView) view.findViewById(R.id.phone_tv);
        // With no stored phone the layout's own text stays, though the level checks below set the
        // text again anyway.
        if(!TextUtils.isEmpty(MyApplication.getPhone())){
            mPhoneTv.setText(MyApplication.getPhone());
        }
        mTop = (ImageView) view.findViewById(R.id.top_icon);
        mTop.setOnClickListener(this);

        // A non-empty user id counts as logged in: account, opinion and other entries show and the
        // avatar loads with rounded corners; the camera entry is hidden in both branches.
        if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
            mAccountTv.setVisibility(View.VISIBLE);
            mOpinionTv.setVisibility(View.VISIBLE);
            mcameraTv.setVisibility(View.GONE);
            mOtherTv.setVisibility(View.VISIBLE);
            Glide.with(this).load(MyApplication.getProfileImg()).
                    placeholder(R.drawable.head_portrait).transform(new GlideRoundTransform(getActivity(),5))
                    .into(mTop);
        }else{
            mOpinionTv.setVisibility(View.GONE);
            mAccountTv.setVisibility(View.GONE);
            mcameraTv.setVisibility(View.GONE);
            mOtherTv.setVisibility(View.GONE);
        }
        // Overrides the account entry's visibility: only level "0" keeps it; level "1" prefixes
        // the phone with the sub-account label, and any other case, including not logged in, shows
        // the plain phone.
        if(!TextUtils.isEmpty(MyApplication.getLoginUserId())&& !TextUtils.isEmpty(MyApplication.getUserLevel())
                && MyApplication.getUserLevel().equals("0")){
            mAccountTv.setVisibility(View.VISIBLE);
        }else{
            mAccountTv.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(MyApplication.getLoginUserId())&& !TextUtils.isEmpty(MyApplication.getUserLevel())
                    && MyApplication.getUserLevel().equals("1")){
                mPhoneTv.setText("子账号："+MyApplication.getPhone());
            }else{
                mPhoneTv.setText(MyApplication.getPhone());
            }
        }

        RelativeLayout mVersionRl = (RelativeLayout) view.findViewById(R.id.version_rl);
        mVersionTv = (TextView) view.findViewById(R.id.version_tv);
        mUpdateTv = (TextView) view.findViewById(R.id.update_tv);
        // The version label is only written when the package reports a version name.
        if (!TextUtils.isEmpty(ToolUtils.getVersionName(getActivity())))
            mVersionTv.setText("版本号  V"+ToolUtils.getVersionName(getActivity()));
        mVersionRl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar on each resume so a profile image changed while paused is shown;
        // skipped when no image path is stored.
        if(!TextUtils.isEmpty(MyApplication.getProfileImg())){
            Glide.with(this).load(MyApplication.getProfileImg()).
                    placeholder(R.drawable.head_portrait).transform(new GlideRoundTransform(getActivity(),5))
                    .into(mTop);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signout:
                // Button colors are set after show() because getButton returns null until the
                // dialog has been created.
                AlertDialog mDialog = new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("是否退出登陆？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //结束Socket连接
                                MyApplication.setLogin(true);
                                // Clears stored session values and the cached "mDeviceInfo",
                                // closes the socket and resets the linkage flag before opening
                                // LoginActivity; finishing the host activity keeps Back from
                                // returning here.
                                MyApplication.setProfileImg("");
                                MyApplication.setUserId("");
                                MyApplication.setUserLevel("");
                                AppACache.get(getActivity()).remove("mDeviceInfo");
                                SocketUtils.disconnect(SocketUtils.mSocket);
                                SocketUtils.close();
                                MyApplication.lilnkageState =false;
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                        }).setNegativeButton("取消", null).create();
                mDialog.show();
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                break;
            case R.id.device_tv:
                //区域
                MyApplication.setState(1);
                MyApplication.setDeviceState(true);
                startActivity(new Intent(getActivity(), MineRoomActivity.class));
                break;
            case R.id.aboutus_tv:
                //关于我们
                startActivity(new Intent(getActivity(), MineAboutActivity.class));
                break;
            case R.id.gateway_tv:
                startActivity(new Intent(getActivity(), MineGatewayActivity.class));
                break;
            case R.id.scene_tv:
                MyApplication.setSceneState(true);
                startActivity(new Intent(getActivity(), MineSceneActivity.class));
                break;
            case R.id.opinion_tv:
                // Opinion, account and avatar taps do nothing without a stored user id, matching
                // the entries being hidden in that case.
                if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
                    startActivity(new Intent(getActivity(),MineOpinionActivity.class));
                }
                break;
            case R.id.account_tv:
                if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
                    startActivity(new Intent(getActivity(),MineAccountActivity.class));
                }
                break;
            case R.id.camera_tv:
                //摄像头
                startActivity(new Intent(getActivity(),MineCameraActivity.class));
                break;
            case R.id.synchro_tv:
                // Sync starts only when the listener reports the content "确定"; any other content
                // leaves everything unchanged.
                new DialogUtilTost().show(getActivity(), "现在同步数据？", "取消", "现在同步",
                        new OnItemSelectedListener() {
                            @Override
                            public void getSelectedItem(String content) {
                                if (content.equals("确定")) {
                                    //发送同步设备信息接口
                                    if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
                                        ControlUtils.SynchronizationEnd("StartSynchronization",MyApplication.getMainGatewaySeq());
                                    }else{
                                        ControlUtils.SynchronizationEnd("StartSynchronization",MyApplication.getPhone());
                                    }
                                    // Resetting before posting lets a repeated sync start a full
                                    // 30 seconds; the dialog is not cancelable, so only a reply or
                                    // the timeout closes it.
                                    intTimes = 30;
                                    dialog = ProgressDialog.show(getActivity(), "提示", "数据同步中", false, false);
                                    mHandler.postDelayed(thread, 1000);
                                }
                            }
                        });
                break;
            case R.id.top_icon:
                if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
                    startActivity(new Intent(getActivity(),MineInfoActivity.class));
                }
                break;
            case R.id.version_rl:
                // Relies on the text set by CheckServerVersion; if that check has not returned or
                // failed, the text differs and the update path is taken.
                if(!TextUtils.isEmpty(mUpdateTv.getText().toString()) && mUpdateTv.getText().toString().equals("当前已是最新版本")){
                    ToolUtils.showTost(getActivity(),"当前已是最新版本");
                }else{
                    // Downloading needs a login; on API 23 and later the storage permission is
                    // requested at runtime with request code 1, and the dialog only opens once
                    // granted.
                    if(!TextUtils.isEmpty(MyApplication.getLoginUserId())){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                showUpdateDialog();
                            }
                        }else{
                            showUpdateDialog();
                        }

                    }

                }
                break;
            case R.id.other_tv:
                startActivity(new Intent(getActivity(),MineOtherActivity.class));
                break;
        }
    }

    /**
     * 权限申请
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is handled here, and since one permission was requested, its result is at
        // index 0.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showUpdateDialog();
            } else {
                ToolUtils.showTost(getActivity(), "访问被拒绝！");
            }
        }
    }

    /**
     * Receives every String posted on the default bus on the main thread, so it first dismisses
     * the shared progress dialog and then dispatches on state and type. A successful
     * StartSynchronization only waits; a failed start or SynchronizationEnd, whatever its state,
     * closes the sync dialog and cancels the countdown. Parse errors, or a null type, are caught
     * and printed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("StartSynchronization")){
                //同步已开始，等待同步结束消息
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("StartSynchronization")){
                ToolUtils.showTost(getActivity(),job.getMsg());
                if (dialog != null){
                    dialog.dismiss();
                    mHandler.removeCallbacks(thread);
                }
            }else if (job.getType().equals("SynchronizationEnd")){
                ToolUtils.showTost(getActivity(),"同步成功");
                if (dialog != null){
                    dialog.dismiss();
                    mHandler.removeCallbacks(thread);
                }
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("NoConnection")){
                ToolUtils.showTost(getActivity(),"socket断开连接！");
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OverTime")){
                ToolUtils.showTost(getActivity(),"网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Thread is never started; it is only posted to mHandler as a Runnable, so run() executes
     * on the UI thread. Trace: starting at 30, the first run after 1 s leaves 29 and reposts; the
     * 30th run, at about 30 s, reaches 0 and reports the timeout.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            intTimes --;
            if (intTimes > 0){
                //每隔一秒运行一次任务
                mHandler.postDelayed(thread, 1000);
            }else {
                intTimes = 0;
                dialog.dismiss();
                ToolUtils.showTost(getActivity(),"同步超时");
            }
        }
    });

    /**
     * The positive button starts downloadApk; the dialog is built anew on every call.
     */
    private void showUpdateDialog() {
        AlertDialog mDialog = new AlertDialog.Builder(getActivity()).setTitle("版本更新提示")
                .setMessage("检查到有最新版本,是否更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                }).setNegativeButton("下次再说", null).create();
        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

    }

    /**
     * Horizontal style shows 0–100 percent; because the dialog is not cancelable, only the
     * download callbacks dismiss it.
     */
    private void downloadApk() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("正在下载...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new DownloadApk(dialog)).start();
    }

    /**
     * Fetches ConstantUtil.PATH into "SmartHome_civil.apk" at the external storage root; the
     * progress dialog passed in is updated and dismissed by the callbacks.
     */
    private class DownloadApk implements Runnable {

        FileOutputStream fos;
        InputStream is;
        private ProgressDialog dialog;
        private String mPath;

        public DownloadApk(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            OkHttpUtils
                    .get()
                    .url(ConstantUtil.PATH)
                    .build()
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "SmartHome_civil.apk") {

                        @Override
                        public void onError(Request request, Exception e) {
                            Log.e(TAG, "onError :" + e.getMessage());
                            dialog.dismiss();
                            ToolUtils.showTost(getActivity(), "下载失败！");
                        }

                        @Override
                        public void inProgress(float progress) {
                            Log.e(TAG, "inProgress" + (int) (100 * progress));
                            // The callback gives a fraction, scaled to percent: 0.42 becomes 42.
                            dialog.setProgress((int) (100 * progress));
                        }

                        @Override
                        public void onResponse(File response) {
                            Log.e(TAG, "onResponse :" + response.getAbsolutePath());
                            dialog.dismiss();
                            // On success the saved file is passed straight to the installer.
                            installAPK(new File(response.getAbsolutePath()));
                        }
                    });
        }
    }

    private void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(getActivity(), "com.dalbevex.smarthome_civil.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Posts the app id and key with a 30-second connect timeout. On code 0 it compares the last
     * entry's appVersionNo, parsed as an int, with the local version code: server 12 against local
     * 11 sets "有新版本", while 11 against 11 sets "当前已是最新版本". A non-numeric value or an empty list
     * throws and is caught, leaving the text unchanged; a non-zero code shows the server message.
     */
    private class CheckServerVersion implements Runnable {

        @Override
        public void run() {
            //检查服务器上的最新版本
            OkHttpUtils
                    .post()
                    .url(ConstantUtil.PGYERVERSIONCONTROL)
                    .addParams("aId", "YOUR_APP_ID")
                    .addParams("_api_key", "YOUR_API_KEY")
                    .build()
                    .connTimeOut(30000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.e("---------------", "-------" + e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                VersionInfo bean = GsonUtils.parseJsonWithGson(response.toString(), VersionInfo.class);
                                if (bean.getCode() == 0) {
                                    if (Integer.parseInt(bean.getData().get(bean.getData().size() - 1).getAppVersionNo()) > ToolUtils.getVersionCode(getActivity())) {
                                        mUpdateTv.setText("有新版本");
                                    } else {
                                        mUpdateTv.setText("当前已是最新版本");
                                    }
                                } else {
                                    ToolUtils.showTost(getActivity(), bean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Removing the pending countdown keeps it from touching the dialog after destruction;
     * unregistering pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(thread);
        EventBus.getDefault().unregister(this);
    }
}
