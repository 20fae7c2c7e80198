/*
 * Shows one sensor channel's detail screen: its name, an alert hint with a swinging image while
 * the channel value is "1", and the list of linkage rules tied to the channel. The channel's
 * identifying fields are loaded once in onCreate. With MyApplication.getDeviceState() true they
 * come from separate string extras, and otherwise from a serialized ChannelInfos "bean". Those
 * fields are then reused by every outgoing request and every incoming-message filter. Requests go
 * out through ControlUtils, and their replies come back as JSON strings on EventBus, which
 * helloEventBus sorts by type and state while the activity is registered between onCreate and
 * onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.DetectorLinkageAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsInfo;
import com.dalbevex.smarthome_civil.bean.GetLinkedDevice;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Handles clicks on back, edit, add-link and the hint text itself; edit and add-link are only
 * visible in the device-state mode set up in initViews.
 */
public class DeviceDetectorActivity extends Activity implements View.OnClickListener {

    private TextView nameTv;
    /**
     * Rebuilt on every successful GetLinkedDevice reply; stays null until the first one arrives.
     */
    private DetectorLinkageAdapter sceneAdapter;
    private String mChannelNumber;
    private String mChannelId;
    private String mChannelName;
    private String mDeviceMac;
    private String mGatewaySeq;
    /**
     * Stored upper-cased so it compares equal to incoming device types, which helloEventBus also
     * upper-cases; e.g. "ab12" becomes "AB12".
     */
    private String mDeviceType;
    private String mDeviceId;
    /**
     * Only set when the screen was opened with a "bean" extra; the extras path leaves it null.
     */
    private ChannelInfos mInfo;
    /**
     * Filled only from the ChannelIcon extra; the bean path never sets it, so there it stays null
     * and is passed on as null.
     */
    private String mChannelIcon;
    private TranslateAnimation mAnimation;
    private ImageView mImg;
    /**
     * The value "1" marks the triggered state, which shows the hint and runs the animation.
     */
    private String mChannelValue;
    private ListView mDetectorRv;
    private TextView mCancelTv;
    private String mGatewayId;
    private String mChannelStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_detector);
        initViews();
        // Registered before any request is sent, so the GetLinkedDevice reply requested at the end
        // of onCreate has a subscriber ready.
        EventBus.getDefault().register(DeviceDetectorActivity.this);
        // In both launch modes, empty values are skipped, so the matching field keeps null rather
        // than an empty string.
        if (MyApplication.getDeviceState()) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelNumber"))) {
                mChannelNumber = getIntent().getStringExtra("ChannelNumber");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelId"))) {
                mChannelId = getIntent().getStringExtra("ChannelId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelName"))) {
                mChannelName = getIntent().getStringExtra("ChannelName");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))) {
                mDeviceMac = getIntent().getStringExtra("DeviceMac");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewaySeq"))) {
                mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))) {
                mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))) {
                mDeviceId = getIntent().getStringExtra("DeviceId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon"))) {
                mChannelIcon = getIntent().getStringExtra("ChannelIcon");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelValue"))) {
                mChannelValue = getIntent().getStringExtra("ChannelValue");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelStatus"))) {
                mChannelStatus = getIntent().getStringExtra("ChannelStatus");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewayId"))) {
                mGatewayId = getIntent().getStringExtra("GatewayId");
            }
            // The title is looked up in the first group of the shared MyApplication.mALL by the
            // "position" extra parsed as an int; e.g. "2" picks the third channel. A missing or
            // non-numeric position throws here, outside any catch.
            nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
                    .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
        } else {
            // If no bean was passed, every field stays null and the title keeps the layout's text.
            if (getIntent().getSerializableExtra("bean") != null) {
                mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
                if (!TextUtils.isEmpty(mInfo.getChannelName())) {
                    mChannelName = mInfo.getChannelName();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelId())) {
                    mChannelId = mInfo.getChannelId();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelNumber())) {
                    mChannelNumber = mInfo.getChannelNumber();
                }
                if (!TextUtils.isEmpty(mInfo.getGatewaySeq())) {
                    mGatewaySeq = mInfo.getGatewaySeq();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceMac())) {
                    mDeviceMac = mInfo.getDeviceMac();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceType())) {
                    mDeviceType = mInfo.getDeviceType().toUpperCase();
                }
                if (!TextUtils.isEmpty(mInfo.getGatewayId())) {
                    mGatewayId = mInfo.getGatewayId();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceId())) {
                    mDeviceId = mInfo.getDeviceId();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelValue())) {
                    mChannelValue = mInfo.getChannelValue();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelStatus())) {
                    mChannelStatus = mInfo.getChannelStatus();
                }
                nameTv.setText(mChannelName);
            }
        }
        // Sets the initial hint from the launch value. Here only 0502, 0503 and 0306 set text, so
        // any other triggered type shows the hint with whatever text the view already holds. The
        // 0503 text names the channel; e.g. a channel named Door gives "提示：Door被推开!".
        if (!TextUtils.isEmpty(mChannelValue) && mChannelValue.equals("1")) {
            mAnimation.startNow();
            if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.equals("0502")) {
                mCancelTv.setText("提示： 有人求助");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.equals("0503")) {
                mCancelTv.setText("提示：" + mChannelName + "被推开!");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.equals("0306")) {
                mCancelTv.setText("提示： 有人经过");
            }
            mCancelTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setVisibility(View.GONE);
            mAnimation.cancel();
        }
        // Asks for this channel's linkage rules; the answer arrives later in helloEventBus as a
        // GetLinkedDevice message that fills the list.
        ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        // Every clickable view shares this one listener; onClick tells them apart by view id.
        mBack.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.title);
        mImg = (ImageView) findViewById(R.id.img);
        // Moves the image from an x offset of 20 to 60 pixels over 200 ms. It repeats forever,
        // and REVERSE makes it swing back, so it is 400 ms per full cycle. It is only attached
        // here; onCreate starts it.
        mAnimation = new TranslateAnimation(20, 60, 0, 0);
        mAnimation.setDuration(200);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mImg.setAnimation(mAnimation);
        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mCancelTv.setOnClickListener(this);
        TextView mAddLink = (TextView) findViewById(R.id.add_link);
        mAddLink.setOnClickListener(this);
        mDetectorRv = (ListView) findViewById(R.id.detector_rv);
        // In the bean mode the screen offers no editing, only back and the hint.
        if (MyApplication.getDeviceState()) {
            mEditTv.setVisibility(View.VISIBLE);
            mAddLink.setVisibility(View.VISIBLE);
        } else {
            mEditTv.setVisibility(View.GONE);
            mAddLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Returns the launching intent unchanged with RESULT_OK.
            case R.id.back:// 返回
                intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.edit_tv:// 编辑
                // Opens the binding editor in state "2" with the channel fields, passing on the
                // same position extra this screen was opened with.
                startActivity(new Intent(DeviceDetectorActivity.this, BindingAddActivity.class).putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber).putExtra("DeviceMac", mDeviceMac)
                        .putExtra("ChannelId", mChannelId).putExtra("position", getIntent().getStringExtra("position"))
                        .putExtra("DeviceType", mDeviceType).putExtra("DeviceId", mDeviceId)
                        .putExtra("ChannelName", mChannelName).putExtra("ChannelIcon", mChannelIcon));
                break;
            case R.id.add_link:// 添加联动
                // Request code 0 routes the result to onActivityResult, which reloads the linkage
                // list.
                intent = new Intent(this, SensorLinkageActivity.class);
                intent.putExtra("state", "1");
                intent.putExtra("type", "1");
                intent.putExtra("DeviceId", mDeviceId);
                intent.putExtra("ChannelNumber", mChannelNumber);
                intent.putExtra("ChannelName", mChannelName);
                intent.putExtra("ChannelId", mChannelId);
                intent.putExtra("DeviceMac", mDeviceMac);
                intent.putExtra("GatewaySeq", mGatewaySeq);
                intent.putExtra("DeviceId", mDeviceId);
                intent.putExtra("ChannelIcon", mChannelIcon);
                intent.putExtra("GatewayId", mGatewayId);
                intent.putExtra("DeviceType", mDeviceType);
                startActivityForResult(intent, 0);
                break;
            case R.id.cancel_tv:// 取消 求助
                if (!mDeviceType.equals(199)) {
                    // Hides the hint at once and sends ResetHellpButton for this gateway, device
                    // and channel. The hint only reappears when a later UploadData or GetValue
                    // message reports the value "1".
                    mCancelTv.setVisibility(View.GONE);
                    ControlUtils.ResetHellpButton("ResetHellpButton", mGatewayId, mGatewaySeq, mDeviceMac,
                            mChannelNumber);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so it may touch views directly. Each message is first parsed as a
     * JsonInfo to read its type and state, then parsed again into the bean for that type. Any
     * exception, such as malformed JSON or a missing field, is caught and the message is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // Live data push: it is applied only when the device type, the MAC and the first
            // DeviceData entry's channel number all match this screen, so other channels of the
            // same device are ignored.
            if (job.getType().equals("UploadData")
                    && job.getDeviceType().toUpperCase().equals(mDeviceType)) {
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
                if (mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0).getChannelNumber()
                        .equals(mChannelNumber)) {
                    // Unlike onCreate, this branch also covers 0307; any other type keeps the
                    // previous hint text.
                    if (mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
                        if (mDeviceType.equals("0502")) {
                            mCancelTv.setText("提示： 有人求助！");
                        } else if (mDeviceType.equals("0503")) {
                            mCancelTv.setText("提示：" + mChannelName + "被推开!");
                        } else if (mDeviceType.equals("0306")) {
                            mCancelTv.setText("提示： 有人经过");
                        } else if (mDeviceType.equals("0307")) {
                            mCancelTv.setText("提示： 烟雾超标");
                        }
                        mCancelTv.setVisibility(View.VISIBLE);
                        // cancel() ends the animation, so after a reset it is re-attached and
                        // restarted; while it is still running it is left alone.
                        if (mAnimation.hasEnded()) {
                            mImg.setAnimation(mAnimation);
                            mAnimation.startNow();
                        }
                    } else {
                        mCancelTv.setVisibility(View.GONE);
                        mAnimation.cancel();
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetValue")) {
                // getValue
                DeviceDetailsInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsInfo.class);
                // GetValue replies are not filtered by device here; any successful one sets the
                // hint's visibility from its channel value.
                if (!TextUtils.isEmpty(mInfo.getChannelValue()) && mInfo.getChannelValue().equals("1")) {
                    mCancelTv.setVisibility(View.VISIBLE);
                } else {
                    mCancelTv.setVisibility(View.GONE);
                }
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("GetLinkedDevice")) {
                // 联动
                GetLinkedDevice mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetLinkedDevice.class);
                // Each reply replaces the whole adapter with the new linked model list plus this
                // channel's fields and the fixed "1", then shows the list.
                sceneAdapter = new DetectorLinkageAdapter(this, mInfo.getLinkedModelInfos(), mChannelName, mDeviceMac,
                        mDeviceId, mChannelNumber, mChannelIcon, mGatewaySeq, mGatewayId, mChannelId, "1",
                        mDeviceType);
                mDetectorRv.setAdapter(sceneAdapter);
                sceneAdapter.notifyDataSetChanged();
                mDetectorRv.setVisibility(View.VISIBLE);
            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("GetLinkedDevice")) {
                // 联动
                mDetectorRv.setVisibility(View.GONE);
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("DeleteLinkedDevice")) {
                // 联动
                ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OperateLinkModel")) {
                // 联动
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    // The toast only appears when the reply's identifier equals
                    // ControlUtils.sendTime, which matches it to the request sent from this
                    // client; the list is refreshed either way.
                    ToolUtils.showTost(DeviceDetectorActivity.this, "成功");
                }
                sceneAdapter.notifyDataSetChanged();
            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("DeleteLinkedDevice")) {
                // 联动
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    // Same identifier check: a failed delete shows the server's message only for a
                    // matching request.
                    ToolUtils.showTost(DeviceDetectorActivity.this, job.getMsg());
                }
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {
                // Shown for any request that comes back as OverTime, whatever its original type.
                ToolUtils.showTost(DeviceDetectorActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no further messages reach this activity's views.
        EventBus.getDefault().unregister(DeviceDetectorActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rereads the title from the shared list on every resume, so a name changed in
            // MyApplication.mALL while this screen was hidden is shown, and for 0503 the hint text
            // is rebuilt with it. Failures, e.g. a bad position, are caught and the old title
            // stays.
            if (MyApplication.getDeviceState()) {
                nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
                        .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
                if (mDeviceType.equals("0503")) {
                    mCancelTv.setText("提示：" + MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
                            .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName() + "被推开!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, from add-link, triggers a reload. It reloads whatever the result
        // code, so a cancelled add still refreshes the list.
        switch (requestCode) {
            case 0:
                ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
                break;

            default:
                break;
        }
    }

}
