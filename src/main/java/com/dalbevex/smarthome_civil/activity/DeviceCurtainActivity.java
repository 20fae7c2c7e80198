/*
 * Screen for a single curtain channel: it shows the curtain's position, sends open, stop and close
 * commands, and reacts to gateway messages delivered through EventBus. The channel identifiers
 * come from individual intent extras when MyApplication.getDeviceState() returns true; otherwise
 * they come from a ChannelInfos "bean". The channel value codes "1", "0" and "2" choose which of
 * the open, stop and close icons is pressed and how far the two curtain halves slide. Those codes
 * are used for the initial value, for outgoing Control commands and for incoming "UploadData"
 * messages. When getDeviceState() is true, an edit link is shown and the three control buttons do
 * nothing.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class DeviceCurtainActivity extends Activity implements View.OnClickListener {
    private ImageView mOpen, mStop, mClose;
    private ImageView mCurtainLeft, mCurtainRight;
    /**
     * These fields are filled from one of two sources in onCreate and are then used as the routing
     * keys for commands and for filtering incoming messages.
     */
    private String mDeviceMac, mGatewaySeq, mChannelNumber, mChannelId, mChannelName, mDeviceId, mDeviceType,
            mChannelIcon, mChannelValue, mChannelStatus;
    private ChannelInfos mInfo;
    private TextView nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_curtain);
        initViews();
        EventBus.getDefault().register(this);
        // The getDeviceState() flag chooses the data source here and also, in initViews, onClick
        // and onResume, controls the edit link, the control buttons and the title refresh.
        if (MyApplication.getDeviceState()) {
            mChannelNumber = getIntent().getStringExtra("ChannelNumber");
            mChannelId = getIntent().getStringExtra("ChannelId");
            mChannelName = getIntent().getStringExtra("ChannelName");
            mDeviceMac = getIntent().getStringExtra("DeviceMac");
            mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
            mDeviceId = getIntent().getStringExtra("DeviceId");
            mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
            mDeviceId = getIntent().getStringExtra("DeviceId");
            mChannelIcon = getIntent().getStringExtra("ChannelIcon");
            mChannelValue = getIntent().getStringExtra("ChannelValue");
            mChannelStatus = getIntent().getStringExtra("ChannelStatus");
            nameTv.setText(mChannelName);
        } else {
            // Without the bean every field stays null, so the channel-value block below does
            // nothing and the screen keeps its default icons.
            mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
            if (mInfo != null) {
                nameTv.setText(mInfo.getChannelName());
            }
            if(mInfo != null) {
                mDeviceType = mInfo.getDeviceType();
                mChannelNumber = mInfo.getChannelNumber();
                mChannelId = mInfo.getChannelId();
                mChannelName = mInfo.getChannelName();
                mDeviceMac = mInfo.getDeviceMac();
                mGatewaySeq = mInfo.getGatewaySeq();
                mDeviceId = mInfo.getDeviceId();
                mDeviceType = mInfo.getDeviceType().toUpperCase();
                mChannelIcon = mInfo.getAppChannelIcon();
                mChannelValue = mInfo.getChannelValue();
                mChannelStatus = mInfo.getChannelStatus();
            }
        }
        // Sets the starting state: "1" (open) slides the left half from rest to -0.8 and the right
        // half to +0.8 of their own widths; "0" (stop) moves them from ±0.8 back to ±0.3; "2"
        // (close) moves them from ±0.8 back to 0. Any other value leaves the default icons and
        // starts no animation.
        if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)) {
            if (mChannelValue.equals("1")) {
                mOpen.setImageResource(R.drawable.icon_open_pressed);
                mStop.setImageResource(R.drawable.icon_stop_defult);
                mClose.setImageResource(R.drawable.icon_close_defult);
                startAnimation(0, -0.8f,0,0.8f);
            }else if(mChannelValue.equals("0")){
                mOpen.setImageResource(R.drawable.icon_open_defult);
                mStop.setImageResource(R.drawable.icon_stop_pressed);
                mClose.setImageResource(R.drawable.icon_close_defult);
                startAnimation(-0.8f, -0.3f,0.8f,0.3f);
            }else if(mChannelValue.equals("2")){
                mOpen.setImageResource(R.drawable.icon_open_defult);
                mStop.setImageResource(R.drawable.icon_stop_defult);
                mClose.setImageResource(R.drawable.icon_close_pressed);
                startAnimation(-0.8f, 0,0.8f,0);
            }
        }
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.title);
        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mOpen = (ImageView) findViewById(R.id.open);
        mOpen.setOnClickListener(this);
        mStop = (ImageView) findViewById(R.id.stop);
        mStop.setOnClickListener(this);
        mClose = (ImageView) findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mCurtainLeft = (ImageView) findViewById(R.id.curtain_left);
        mCurtainRight = (ImageView) findViewById(R.id.curtain_right);
        Button mBinding = (Button) findViewById(R.id.binding);
        mBinding.setOnClickListener(this);
        // The edit link appears only when getDeviceState() is true, which matches the case where
        // the control buttons are disabled.
        if (MyApplication.getDeviceState()) {
            mEditTv.setVisibility(View.VISIBLE);
        } else {
            mEditTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The intent this screen was started with is returned unchanged as a RESULT_OK
                // result.
                Intent resultIntent = getIntent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.edit_tv:
                // state "2" and the received "position" extra are forwarded so BindingAddActivity
                // can work on this channel; onResume later rereads the name at that position.
                startActivity(new Intent(this, BindingAddActivity.class)
                        .putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber)
                        .putExtra("DeviceMac", mDeviceMac)
                        .putExtra("ChannelId", mChannelId)
                        .putExtra("position", getIntent().getStringExtra("position"))
                        .putExtra("DeviceType",mDeviceType)
                        .putExtra("DeviceId",mDeviceId)
                        .putExtra("ChannelName",mChannelName)
                        .putExtra("ChannelIcon",mChannelIcon)
                );
                break;
            case R.id.binding:
                startActivity(new Intent(this, CurtainSceneActivity.class)
                        .putExtra("title", "已绑定的情景面板")
                        .putExtra("DeviceMac",mDeviceMac)
                        .putExtra("DeviceId",mDeviceId)
                );
                break;
            case R.id.open:
                // Commands are sent only when getDeviceState() is false. The icons switch at once,
                // but the curtain animation waits for an UploadData message confirming the new
                // value. Open sends "1", stop "0" and close "2", the same codes mChannelValue
                // uses.
                if (!MyApplication.getDeviceState()) {
                    mOpen.setImageResource(R.drawable.icon_open_pressed);
                    mStop.setImageResource(R.drawable.icon_stop_defult);
                    mClose.setImageResource(R.drawable.icon_close_defult);
                    ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "1", mChannelId);
                }
                break;
            case R.id.stop:
                if (!MyApplication.getDeviceState()) {
                    mOpen.setImageResource(R.drawable.icon_open_defult);
                    mStop.setImageResource(R.drawable.icon_stop_pressed);
                    mClose.setImageResource(R.drawable.icon_close_defult);
                    ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "0", mChannelId);
                }
                break;
            case R.id.close:
                if (!MyApplication.getDeviceState()) {
                    mOpen.setImageResource(R.drawable.icon_open_defult);
                    mStop.setImageResource(R.drawable.icon_stop_defult);
                    mClose.setImageResource(R.drawable.icon_close_pressed);
                    ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "2", mChannelId);
                }
                break;
        }
    }

    /**
     * Every String posted on EventBus arrives here on the main thread and is first parsed into
     * JsonInfo to read its Type, State and DeviceType.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // Only the first entry of DeviceData is examined. An empty list or a missing field
            // throws, and the catch below ignores the message.
            if (job.getType().equals("UploadData") && job.getDeviceType().equals("0201")) {
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
                if (!TextUtils.isEmpty(mInfo.getDeviceMac()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelNumber())
                        && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelValue())) {
                    // Updates happen only when both the MAC and the channel number match this
                    // screen, so reports for other channels of the same device are ignored. A
                    // matching report with a value other than "1", "0" or "2" changes nothing.
                    if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber())
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
                        mOpen.setImageResource(R.drawable.icon_open_pressed);
                        mStop.setImageResource(R.drawable.icon_stop_defult);
                        mClose.setImageResource(R.drawable.icon_close_defult);
                        startAnimation(0, -0.8f,0,0.8f);
                    } else if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber())
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("0")) {
                        mOpen.setImageResource(R.drawable.icon_open_defult);
                        mStop.setImageResource(R.drawable.icon_stop_pressed);
                        mClose.setImageResource(R.drawable.icon_close_defult);
                        startAnimation(-0.8f, -0.3f,0.8f,0.3f);
                    } else if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber())
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("2")) {
                        mOpen.setImageResource(R.drawable.icon_open_defult);
                        mStop.setImageResource(R.drawable.icon_stop_defult);
                        mClose.setImageResource(R.drawable.icon_close_pressed);
                        startAnimation(-0.8f, 0,0.8f,0);
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("Control")) {
                // Only the reply whose identifier equals the last ControlUtils.sendTime produces a
                // toast, so replies to earlier commands stay silent.
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {//当次时间戳的标识
                    if (!TextUtils.isEmpty(job.getData().getCommandType())
                            && !job.getData().getCommandType().equals("GetPower")) {//不等于获取功率时，一切都回复时发送播报
                        ToolUtils.showTost(this,"操作成功！");
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Control")) {
                ToolUtils.showTost(this,job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this,"网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Slides the left and right curtain images horizontally, measured in fractions of each image's
     * own width, over 3000 ms, with no vertical movement. Because each call starts from the given
     * from values instead of the current position, the result depends only on the target state.
     * For example, open moves the left half 80% of its width to the left.
     */
    private void startAnimation(float fromX1, float toX1,float fromX2,float toX2) {
        TranslateAnimation t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX1, TranslateAnimation.RELATIVE_TO_SELF, toX1,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        // 当要移动位置时，为了不让控件恢复原位，并保持在终点位置，把该属性设为true
        AnimationSet animationSet = new AnimationSet(true);
        // 设置动画时间
        t.setDuration(3000L);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(t);
        mCurtainLeft.startAnimation(animationSet);

        // The right half gets its own set, so it can move opposite the left half with the second
        // pair of values.
        AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation t1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX2, TranslateAnimation.RELATIVE_TO_SELF, toX2,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        t1.setDuration(3000L);
        animationSet1.setFillAfter(true);
        animationSet1.addAnimation(t1);
        mCurtainRight.startAnimation(animationSet1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the title from the shared MyApplication.mALL data after returning from
            // editing. The channel is read from the first group at the index in the "position"
            // extra, and a missing extra or an out-of-range index is caught and ignored.
            if (MyApplication.getDeviceState()) {
                nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
                        .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
