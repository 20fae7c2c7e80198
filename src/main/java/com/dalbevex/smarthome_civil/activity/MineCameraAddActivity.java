/*
 * Lets the user add a network camera. The camera ID is typed into manageEt or filled from a scan
 * returned by CaptureActivity, and the wireless and wired buttons hand the work to
 * ConfigNetManager. onCreate builds the manager with the ID field, the Wi-Fi name view, the hint
 * field and mHandler, and the manager reports progress back through that handler. A message with
 * what 3 shows a progress dialog, and what 1 ends the screen with RESULT_OK. On destroy the
 * manager's time is set to 0 and configuration is stopped.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbevex.camera.bizideallibrary.ConfigNetManager;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;

/**
 * Description：
 * 摄像头配置
 */
public class MineCameraAddActivity extends Activity implements View.OnClickListener{
    /**
     * Set to this in onCreate before the manager is built; the handler uses it as the context for
     * its dialogs and toasts.
     */
    private MineCameraAddActivity mActivity;
    private TextView tvText;
    private EditText manageEt ,hintEt ;
    private Button mWiredBt,mWirelessBt;
    private ConfigNetManager netManager;

    private enum ConfigStatus{query, wifipair, wired}

    private ConfigStatus mConfigStatus = ConfigStatus.query;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_mine_camera_add);
        initViews();
        mActivity = this;
        // mHandler is a field initializer, so it already exists when this constructor runs; the
        // views must come from initViews first, which is why that call comes before this one.
        netManager = new ConfigNetManager(mActivity, manageEt, tvText, hintEt,mHandler);
        netManager.initNetManager();
    }
    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("添加网络摄像头");
        tvText = (TextView) findViewById(R.id.wifiName);
        manageEt = (EditText) findViewById(R.id.manage_et);
        manageEt.setOnClickListener(this);
        hintEt = (EditText) findViewById(R.id.hint_et);
        mWirelessBt =  (Button) findViewById(R.id.wireless_bt);
        mWiredBt = (Button) findViewById(R.id.wired_bt);
        mWirelessBt.setOnClickListener(this);
        mWiredBt.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.manage_et:
                // Request code 0 ties the scanner's reply to the branch in onActivityResult; the
                // extra type is passed as the string "0".
                startActivityForResult(new Intent(MineCameraAddActivity.this, CaptureActivity.class).putExtra("type", "0"), 0);
                break;
            case R.id.wireless_bt:
                netManager.onClickWirelessAdd();
                break;
            case R.id.wired_bt:
                mConfigStatus = ConfigStatus.wired;
                netManager.onClickWiredAdd();
                break;
            default:
                break;
        }
    }
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it uses that thread's Looper, the main one for activities, and handleMessage may touch
     * dialogs and finish the screen. Any what value other than 3 or 1 is only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("han","what = " + msg.what);
            switch (msg.what) {
                case 3:
                    ToolUtils.showProgressDialog(mActivity);
                    ToolUtils.showTost(mActivity, "开启无线配对");
                    break;
                case 1:
                    // Success closes the dialog opened on message 3 before the screen is left.
                    ToolUtils.dismissProgressDialog();
                    ToolUtils.showTost(mActivity, "添加成功");
                    // The reply copies the launching intent's extras and adds "state".
                    setResult(RESULT_OK, new Intent(getIntent()).putExtra("state", "添加成功"));
                    finish();
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Time is reset to 0 before stopConfig, and both run on every destroy, whether or not a
        // pairing was started.
        netManager.setTime(0);
        netManager.stopConfig();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 位置权限的结果交给配网管理，授权后弹出配对说明
        netManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码/条形码传回的字符串
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Nothing changes when the scan returns an empty or missing Result.
                if (!TextUtils.isEmpty(data.getStringExtra("Result"))) {
                    // The length check keeps substring(4, 19) within bounds, since that call needs
                    // at least 19 characters.
                    if (data.getStringExtra("Result").indexOf(",") != -1 && data.getStringExtra("Result").length() >= 19) {
                        // A result that contains a comma is cut to the 15 characters at indices 4
                        // to 18. For example, "abcd123456789012345,x" gives "123456789012345". A
                        // result without a comma, or shorter than 19 characters, is used whole.
                        Log.e("Result", "Result" + data.getStringExtra("Result").substring(4, 19));
                        manageEt.setText(data.getStringExtra("Result").substring(4, 19));
                    } else {
                        manageEt.setText(data.getStringExtra("Result"));
                    }
                }
            }
        }
    }
}
