/*
 * First screen of the add-device flow, with a title set in code, a back button and a next button.
 * Both buttons use this activity as their listener. Back only closes the screen, while next opens
 * DeviceConnectActivity and also closes this screen.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

/**
 * 添加设备第一步：提示用户让设备进入配网状态，点击"下一步"后进入 DeviceConnectActivity 开始搜索。
 */
public class DeviceInitialActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is coloured to the title background before the content view is set.
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_device_initial);
        initViews();
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("添加设备");
        Button mNextBt = (Button) findViewById(R.id.next_bt);
        mNextBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the back text and the next button both arrive here and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next_bt:
                // This screen leaves the stack: a failed pairing comes back here through
                // DeviceConnectSateActivity, which opens a new one.
                startActivity(new Intent(this, DeviceConnectActivity.class));
                finish();
                break;
        }
    }
}
