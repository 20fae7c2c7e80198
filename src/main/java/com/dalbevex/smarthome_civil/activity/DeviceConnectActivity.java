/*
 * Shows a 60-second countdown while the gateway tries to pair a new device, then opens
 * DeviceConnectSateActivity with the outcome. onCreate reads the gateway id and sequence from
 * SPUtils, sends an "AddDevice" command through ControlUtils and schedules the first one-second
 * tick. An "AddDevice" reply arriving through EventBus can end the wait early. The countdown
 * running out, the back button and both reply outcomes each send "NetworkingFailure" with the same
 * gateway values before the screen closes. onDestroy removes any pending tick and unregisters from
 * EventBus.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.AddDeviceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONObject;

public class DeviceConnectActivity extends Activity implements View.OnClickListener {
    private TextView mTime;
    private DeviceConnectActivity mActivity;
    /**
     * Remaining seconds shown in mTime; each tick lowers it by one before displaying it.
     */
    private int intTimes = 60;// 秒数60秒
    private Handler mHandler = new Handler();
    /**
     * This Thread is never started; it is only posted to mHandler as a Runnable, so run() executes
     * on the main thread where mTime may be updated. Each run reposts itself one second later
     * while the count is still positive. From 60, the first tick shows 59 and the sixtieth shows
     * 0, so the failure path runs about 60 s after onCreate.
     */
    Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
            intTimes--;
            mTime.setText(intTimes + "");
            if (intTimes > 0) {
                // 每隔一秒执行当前线程，相当于times递减1
                mHandler.postDelayed(thread, 1000);
            } else {
                // Timeout path: state "1" makes DeviceConnectSateActivity show the failure text
                // and the retry button.
                intTimes = 0;
                ControlUtils.AddDevice("NetworkingFailure",SPUtils.getValue(mActivity,"GatewayId",""),SPUtils.getValue(mActivity,"GatewaySeq",""));
                Intent intent = new Intent(DeviceConnectActivity.this, DeviceConnectSateActivity.class);
                intent.putExtra("state", "1");
                startActivity(intent);
                finish();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        // Registered before the command is sent so the reply cannot arrive before helloEventBus
        // can receive it; onDestroy must unregister.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_device_connect);
        mActivity = this;
        Log.e("Activity>>>>>>>>", "Activity>>>>>>>>" + mActivity);
        initViews();
        // The first tick is posted here; every later tick is posted from run() itself.
        mHandler.postDelayed(thread, 1000);
        Log.e("--------------","-----------"+SPUtils.getValue(this,"GatewaySeq",""));
        ControlUtils.AddDevice("AddDevice",SPUtils.getValue(this,"GatewayId",""),SPUtils.getValue(this,"GatewaySeq",""));
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTime = (TextView) findViewById(R.id.time);
        mTime.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.progressBar);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ControlUtils.AddDevice("NetworkingFailure",SPUtils.getValue(this,"GatewayId",""),SPUtils.getValue(this,"GatewaySeq",""));
                finish();
                break;
        }
    }

    /**
     * Handles gateway replies on the main thread; only messages whose Type is "AddDevice" and
     * whose State is "Success" or "Failure" act, and every other message is ignored so the
     * countdown keeps running.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            JSONObject job = new JSONObject(message.toString());
            // JSONObject.get throws when "State" or "Type" is absent, and the catch below swallows
            // it, leaving the screen waiting.
            if (job.get("State").equals("Success") && job.get("Type").equals("AddDevice")) {
                ControlUtils.AddDevice("NetworkingFailure",SPUtils.getValue(this,"GatewayId",""),SPUtils.getValue(this,"GatewaySeq",""));
                // On success the whole reply is also parsed into AddDeviceInfo and passed as the
                // Serializable "bean" together with state "0".
                AddDeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), AddDeviceInfo.class);
                Intent intent = new Intent(this, DeviceConnectSateActivity.class);
                intent.putExtra("state", "0");
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", mInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (job.get("State").equals("Failure") && job.get("Type").equals("AddDevice")) {
                ControlUtils.AddDevice("NetworkingFailure",SPUtils.getValue(this,"GatewayId",""),SPUtils.getValue(this,"GatewaySeq",""));
                Intent intent = new Intent(this, DeviceConnectSateActivity.class);
                intent.putExtra("state", "1");
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the tick stops run() from firing after the activity is gone, which would
        // otherwise open a second result screen.
        mHandler.removeCallbacks(thread);
        EventBus.getDefault().unregister(this);
    }
}
