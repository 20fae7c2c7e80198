/*
 * Hosts the home screen, where a bottom bar of four tab panels swaps the fragment shown in the
 * content container, starting with the room page. onCreate also starts a push service. A
 * version-check runnable posts an app id and key to a version endpoint and compares the newest
 * listed version number with the installed version code. When the listed version is higher, it
 * offers an update; accepting shows a locked progress dialog while a background thread downloads
 * the package to external storage and then hands the file to the system installer. The back key
 * must be pressed twice within two seconds to exit.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.VersionInfo;
import com.dalbevex.smarthome_civil.fragment.DeviceFragment;
import com.dalbevex.smarthome_civil.fragment.MineFragment;
import com.dalbevex.smarthome_civil.fragment.RoomFragment;
import com.dalbevex.smarthome_civil.fragment.SceneFragment;
import com.dalbevex.smarthome_civil.service.ServerPushService;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

import static android.content.ContentValues.TAG;

/**
 * 主页
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The four tab containers; each tab tap gives the chosen container the pressed background and
     * sets the other three to transparent.
     */
    private LinearLayout mRoomLL; // 房间
    private LinearLayout mDeviceLL; // 设备
    private LinearLayout mSceneLL; // 情景模式
    private LinearLayout mMineLL; // 我的
    /**
     * Icon and title of each tab, switched with their container between the pressed drawable plus
     * selected colour and the default drawable plus unselected colour.
     */
    private ImageView mRoomImg;
    private TextView mRoomTitle;
    private ImageView mDeviceImg;
    private TextView mDeviceTitle;
    private ImageView mSceneImg;
    private TextView mSceneTitle;
    private ImageView mMineImg;
    private TextView mMineTitle;
    /**
     * Holds this activity for use inside anonymous callbacks and inner runnables, where `this`
     * refers to the callback object instead.
     */
    private MainActivity mActivity;
    private ArrayList<ChannelInfos> Bean;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * the first press always shows the prompt.
     */
    private long exitTime;
    private String Identifier;
    private boolean isCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views inside
        // the current content view.
        setContentView(R.layout.activity_mian);
        StatusBarUtil.transparencyBar(MainActivity.this);
        mActivity = this;
        initViews();
        // Only the fragment is placed here; how the tabs look at launch comes from the layout,
        // since no tab styling is changed until a tab is tapped.
        setDefaultFragment();
        // 登录后的传感器报警通知
        startService(new Intent(this, ServerPushService.class));
    }


    /**
     * Puts a RoomFragment into the content container at startup, matching the room tab; replace
     * swaps out whatever the container already holds.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content, new RoomFragment());
        // Commit提交
        transaction.commit();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The voice button is kept in a local variable, because nothing else uses it after its
        // click listener is set.
        ImageView mVoice = (ImageView) findViewById(R.id.voice);
        mVoice.setOnClickListener(this);
        mRoomLL = (LinearLayout) findViewById(R.id.room_ll);
        mRoomLL.setOnClickListener(this);
        mRoomImg = (ImageView) findViewById(R.id.room_icon);
        mRoomTitle = (TextView) findViewById(R.id.room_title);

        mDeviceLL = (LinearLayout) findViewById(R.id.device_ll);
        mDeviceLL.setOnClickListener(this);
        mDeviceImg = (ImageView) findViewById(R.id.device_icon);
        mDeviceTitle = (TextView) findViewById(R.id.device_title);

        mSceneLL = (LinearLayout) findViewById(R.id.scene_ll);
        mSceneLL.setOnClickListener(this);
        mSceneImg = (ImageView) findViewById(R.id.scene_icon);
        mSceneTitle = (TextView) findViewById(R.id.scene_title);

        mMineLL = (LinearLayout) findViewById(R.id.mine_ll);
        mMineLL.setOnClickListener(this);
        mMineImg = (ImageView) findViewById(R.id.mine_icon);
        mMineTitle = (TextView) findViewById(R.id.mine_title);
    }

    @Override
    public void onClick(View v) {
        // Each tab case runs the same four steps: pressed background on its own container and
        // transparent on the others, pressed icon and selected colour for its own icon and title,
        // default icons and unselected colour for the rest, then a replace transaction. A new
        // fragment is built on every tap, even for the tab already shown, so that page's state is
        // rebuilt each time.
        switch (v.getId()) {
            // The voice button opens its own activity and changes neither the tab styling nor the
            // current fragment.
            case R.id.voice: // 语音识别
                startActivity(new Intent(this, VoiceActivity.class));
                break;
            case R.id.room_ll: // 房间
                mRoomLL.setBackgroundResource(R.drawable.bottom_bg_pressed);
                mSceneLL.setBackgroundResource(android.R.color.transparent);
                mMineLL.setBackgroundResource(android.R.color.transparent);
                mDeviceLL.setBackgroundResource(android.R.color.transparent);

                mRoomImg.setImageResource(R.drawable.icon_home_pressed);
                mRoomTitle.setTextColor(getResources().getColor(R.color.selected));

                mDeviceImg.setImageResource(R.drawable.equipment_icon_defult);
                mDeviceTitle.setTextColor(getResources().getColor(R.color.unselected));

                mSceneImg.setImageResource(R.drawable.icon_scene_default);
                mSceneTitle.setTextColor(getResources().getColor(R.color.unselected));

                mMineImg.setImageResource(R.drawable.icon_me_default);
                mMineTitle.setTextColor(getResources().getColor(R.color.unselected));

                FragmentManager fm1 = getSupportFragmentManager();
                //开启事务
                FragmentTransaction transaction1 = fm1.beginTransaction();
                // replace removes the fragment currently in the content container and adds the new
                // one in a single commit.
                transaction1.replace(R.id.content, new RoomFragment());
                // Commit提交
                transaction1.commit();
                break;
            case R.id.device_ll: // 设备
                mDeviceLL.setBackgroundResource(R.drawable.bottom_bg_pressed);
                mRoomLL.setBackgroundResource(android.R.color.transparent);
                mMineLL.setBackgroundResource(android.R.color.transparent);
                mSceneLL.setBackgroundResource(android.R.color.transparent);

                mRoomImg.setImageResource(R.drawable.icon_home_default);
                mRoomTitle.setTextColor(getResources().getColor(R.color.unselected));

                mDeviceImg.setImageResource(R.drawable.equipment_icon_pressed);
                mDeviceTitle.setTextColor(getResources().getColor(R.color.selected));

                mSceneImg.setImageResource(R.drawable.icon_scene_default);
                mSceneTitle.setTextColor(getResources().getColor(R.color.unselected));

                mMineImg.setImageResource(R.drawable.icon_me_default);
                mMineTitle.setTextColor(getResources().getColor(R.color.unselected));

                FragmentManager fm2 = getSupportFragmentManager();
                //开启事务
                FragmentTransaction transaction2 = fm2.beginTransaction();
                transaction2.replace(R.id.content, new DeviceFragment());
                // Commit提交
                transaction2.commit();
                break;
            case R.id.scene_ll: // 场景
                mRoomLL.setBackgroundResource(android.R.color.transparent);
                mMineLL.setBackgroundResource(android.R.color.transparent);
                mDeviceLL.setBackgroundResource(android.R.color.transparent);
                mSceneLL.setBackgroundResource(R.drawable.bottom_bg_pressed);

                mRoomImg.setImageResource(R.drawable.icon_home_default);
                mRoomTitle.setTextColor(getResources().getColor(R.color.unselected));

                mDeviceImg.setImageResource(R.drawable.equipment_icon_defult);
                mDeviceTitle.setTextColor(getResources().getColor(R.color.unselected));

                mSceneImg.setImageResource(R.drawable.icon_scene_pressed);
                mSceneTitle.setTextColor(getResources().getColor(R.color.selected));

                mMineImg.setImageResource(R.drawable.icon_me_default);
                mMineTitle.setTextColor(getResources().getColor(R.color.unselected));

                FragmentManager fm3 = getSupportFragmentManager();
                //开启事务
                FragmentTransaction transaction3 = fm3.beginTransaction();
                transaction3.replace(R.id.content, new SceneFragment());
                // Commit提交
                transaction3.commit();
                break;
            case R.id.mine_ll: // 我的
                mMineLL.setBackgroundResource(R.drawable.bottom_bg_pressed);
                mRoomLL.setBackgroundResource(android.R.color.transparent);
                mDeviceLL.setBackgroundResource(android.R.color.transparent);
                mSceneLL.setBackgroundResource(android.R.color.transparent);
                mRoomImg.setImageResource(R.drawable.icon_home_default);
                mRoomTitle.setTextColor(getResources().getColor(R.color.unselected));

                mDeviceImg.setImageResource(R.drawable.equipment_icon_defult);
                mDeviceTitle.setTextColor(getResources().getColor(R.color.unselected));

                mSceneImg.setImageResource(R.drawable.icon_scene_default);
                mSceneTitle.setTextColor(getResources().getColor(R.color.unselected));

                mMineImg.setImageResource(R.drawable.icon_me_pressed);
                mMineTitle.setTextColor(getResources().getColor(R.color.selected));

                FragmentManager fm4 = getSupportFragmentManager();
                //开启事务
                FragmentTransaction transaction4 = fm4.beginTransaction();
                transaction4.replace(R.id.content, new MineFragment());
                // Commit提交
                transaction4.commit();
                break;
        }
    }

    /**
     * Version check: posts the app id and key with a 30000 ms connect timeout, parses the string
     * reply into VersionInfo and decides whether to offer an update; request errors are only
     * logged.
     */
    private class CheckServerVersion implements Runnable {
        @Override
        public void run() {
            //请求参数：aId _api_key
            OkHttpUtils.post().url(ConstantUtil.PGYERVERSIONCONTROL).addParams("aId", "YOUR_PGYER_APP_ID")
                    .addParams("_api_key", "YOUR_PGYER_API_KEY").build().connTimeOut(30000).execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.e("---------------", "-------" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        final VersionInfo bean = com.dalbevex.smarthome_civil.socket.GsonUtils.parseJsonWithGson(response.toString(), VersionInfo.class);
                        if (bean.getCode() == 0) {
                            // Compares against the last element of the data list, parsed as an
                            // integer; for example "12" against an installed version code of 11
                            // shows the dialog. An empty list (get(-1)) or a non-numeric version
                            // throws and lands in the catch below, where only a stack trace is
                            // printed.
                            if (Integer.parseInt(bean.getData().get(bean.getData().size() - 1).getAppVersionNo()) > ToolUtils.getVersionCode(mActivity)) {
                                showUpdateDialog();
                            }
                        }else {
                            // Only a reply with code 0 reaches the version comparison; any other
                            // code shows the server's message as a toast.
                            ToolUtils.showTost(mActivity,bean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a two-button dialog; the positive button starts the download, and the negative button
     * has no listener, so it only closes the dialog.
     */
    private void showUpdateDialog() {
        AlertDialog mDialog = new AlertDialog.Builder(mActivity)
                .setTitle("版本更新提示").setMessage("检查到有最新版本,是否更新？").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                }).setNegativeButton("下次再说", null).create();
        mDialog.show();
        // AlertDialog creates its buttons only once the dialog is shown, so getButton must come
        // after show() to return the buttons whose colours are set here.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * The horizontal progress dialog cannot be cancelled, so the user cannot dismiss it
     * mid-download; DownloadApk receives it and is responsible for dismissing it on both success
     * and error.
     */
    private void downloadApk() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("正在下载中...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new DownloadApk(dialog)).start();
    }


    /**
     * Downloads the file at ConstantUtil.PATH into the root of external storage as
     * SmartHome_civil.apk, reporting progress to the dialog it was given.
     */
    private class DownloadApk implements Runnable {
        private ProgressDialog dialog;

        public DownloadApk(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            OkHttpUtils.get().url(ConstantUtil.PATH).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "SmartHome_civil.apk") {
                @Override
                public void inProgress(float progress) {
                    // progress is a fraction from 0 to 1, scaled to a percentage; for example 0.37
                    // becomes 37, which fits the dialog's default maximum of 100.
                    Log.e(TAG, "inProgress" + (int) (100 * progress));
                    dialog.setProgress((int) (100 * progress));
                }

                @Override
                public void onError(com.squareup.okhttp.Request request, Exception e) {
                    Log.e(TAG, "onError :" + e.getMessage());
                    // On failure the dialog is closed and a toast is shown; nothing is installed.
                    dialog.dismiss();
                    ToolUtils.showTost(mActivity, "下载失败！");
                }

                @Override
                public void onResponse(File response) {
                    Log.e(TAG, "onResponse :" + response.getAbsolutePath());
                    dialog.dismiss();
                    // The install step receives a new File built from the saved file's absolute
                    // path.
                    installAPK(new File(response.getAbsolutePath()));
                }
            });
        }
    }

    private void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this, "com.dalbevex.smarthome_civil.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // NEW_TASK makes the installer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type makes the system send this view intent to the package
        // installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        //捕获返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //判断时间
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToolUtils.showTost(mActivity, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back presses are always reported as handled, so the default back behaviour never
            // runs; all other keys go to the superclass.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
