/*
 * Shows the result of a pairing attempt based on the "state" extra: "0" shows success, keeps the
 * AddDeviceInfo "bean" and hides the back arrow, while "1" shows failure with the back arrow
 * visible. The single button's action is chosen from its current label. The retry label reopens
 * DeviceConnectActivity, and the success label forwards the bean to DeviceAddActivity. The back
 * arrow returns to DeviceInitialActivity, and every navigation finishes this screen.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.AddDeviceInfo;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

public class DeviceConnectSateActivity extends Activity implements View.OnClickListener{
    private ImageView mBack;
    private TextView mStateTv;
    private Button mStateBt;
    private String mState;
    private AddDeviceInfo mBean;
    private DeviceConnectSateActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_state);
        mActivity = this;
        initViews();
        // mState is set only when the extra is present and non-empty; otherwise it stays null.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            mState = getIntent().getStringExtra("state");
        }
        Log.e("状态：","状态："+mState);
        // Only "0" and "1" change the default views; the labels set here are what onClick later
        // matches on.
        if(mState.equals("0")){
            mBean = (AddDeviceInfo) getIntent().getSerializableExtra("bean");
            mBack.setVisibility(View.GONE);
            mStateTv.setText("连接成功!");
            mStateBt.setText("添加设备信息");
        }else if(mState.equals("1")){
            mBack.setVisibility(View.VISIBLE);
            mStateTv.setText("连接失败!");
            mStateBt.setText("重新连接");
        }
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mStateTv = (TextView) findViewById(R.id.state_tv);
        mStateBt = (Button) findViewById(R.id.state_bt);
        mStateBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back://返回
                startActivity(new Intent(mActivity,DeviceInitialActivity.class));
                finish();
                break;
            case R.id.state_bt:
                // The branch is chosen by comparing the button text with the exact strings set in
                // onCreate, so any change to those labels must be made in both places.
                if(mStateBt.getText().toString().equals("重新连接")){
                    startActivity(new Intent(mActivity,DeviceConnectActivity.class));
                    finish();
                }else if(mStateBt.getText().toString().equals("添加设备信息")){
                    Intent intent = new Intent(mActivity,DeviceAddActivity.class);
                    Bundle bundle = new Bundle();
                    // mBean is set only in the "0" case, which is the only case that gives the
                    // button this label.
                    bundle.putSerializable("bean", mBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
