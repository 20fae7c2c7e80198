/*
 * Shows one three-state channel with open, stop and close image buttons, and keeps their pressed
 * images in step with the channel value "1", "0" or "2". MyApplication.getDeviceState() picks the
 * mode. When it is true, the channel fields come from separate string extras, the edit link is
 * shown and button taps send nothing. When it is false, they come from a serialized ChannelInfos
 * under "bean", the edit link is hidden and each tap sends a Control command through ControlUtils.
 * String messages posted on the default EventBus are parsed as JSON to redraw the buttons from
 * reported data and to toast control results, from onCreate until onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class DeviceWaterActivity extends Activity implements View.OnClickListener {
    private TextView nameTv;
    private ImageView mOpen, mStop, mClose;
    /**
     * Channel identity and state, filled once in onCreate from one of two sources. mDeviceMac and
     * mChannelNumber are what incoming reports are matched against, and mChannelValue only seeds
     * the first images.
     */
    private String mDeviceType, mChannelNumber, mChannelId, mChannelName, mDeviceMac, mGatewaySeq, mDeviceId, mChannelIcon, mChannelValue, mChannelStatus;
    /**
     * Only read when getDeviceState() is false. If the "bean" extra is absent it stays null and
     * every channel field keeps its default of null.
     */
    private ChannelInfos mInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_water);
        // Must run first, because the branches below write to nameTv and to the three image views
        // that it looks up.
        initViews();
        //注册
        EventBus.getDefault().register(this);
        // The same flag also decides, in initViews and onClick, whether the edit link shows and
        // whether taps send commands, so all three stay consistent.
        if (MyApplication.getDeviceState()) {
            mChannelNumber = getIntent().getStringExtra("ChannelNumber");
            mChannelId = getIntent().getStringExtra("ChannelId");
            mChannelName = getIntent().getStringExtra("ChannelName");
            mDeviceMac = getIntent().getStringExtra("DeviceMac");
            mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
            mDeviceId = getIntent().getStringExtra("DeviceId");
            // The device type is upper-cased in both branches, so the edit screen always receives
            // one spelling; for example "ab" becomes "AB" and "0505" is unchanged.
            mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
            mDeviceId = getIntent().getStringExtra("DeviceId");
            mChannelIcon = getIntent().getStringExtra("ChannelIcon");
            mChannelValue = getIntent().getStringExtra("ChannelValue");
            mChannelStatus = getIntent().getStringExtra("ChannelStatus");
            nameTv.setText(mChannelName);
        } else {
            mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
            if (mInfo != null) {
                nameTv.setText(mInfo.getChannelName());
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
        // An empty value, or any value other than "1", "0" or "2", leaves the three images as the
        // layout draws them.
        if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)) {
            if (mChannelValue.equals("1")) {
                mOpen.setImageResource(R.drawable.icon_open_pressed);
                mStop.setImageResource(R.drawable.icon_stop_defult);
                mClose.setImageResource(R.drawable.icon_close_defult);
            } else if (mChannelValue.equals("0")) {
                mOpen.setImageResource(R.drawable.icon_open_defult);
                mStop.setImageResource(R.drawable.icon_stop_pressed);
                mClose.setImageResource(R.drawable.icon_close_defult);
            }else if(mChannelValue.equals("2")){
                mOpen.setImageResource(R.drawable.icon_open_defult);
                mStop.setImageResource(R.drawable.icon_stop_defult);
                mClose.setImageResource(R.drawable.icon_close_pressed);
            }
        }
    }

    /**
     * 初始化控件
     */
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
        // The edit link is only offered in the mode where the fields came from individual extras,
        // the same extras that edit_tv forwards.
        if (MyApplication.getDeviceState()) {
            mEditTv.setVisibility(View.VISIBLE);
        } else {
            mEditTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                Intent intent1 = getIntent();
                // Gives the caller RESULT_OK together with the Intent that started this screen.
                DeviceWaterActivity.this.setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.open:
                // The images switch at once, before any reply. A Failure reply only shows a toast
                // and does not restore them; only a matching UploadData report redraws them.
                if (!MyApplication.getDeviceState()) {
                    mOpen.setImageResource(R.drawable.icon_open_pressed);
                    mStop.setImageResource(R.drawable.icon_stop_defult);
                    mClose.setImageResource(R.drawable.icon_close_defult);
                    // The fifth-from-last argument slot carries the target value: "1" for open,
                    // "0" for stop, "2" for close, together with this channel's mac, gateway
                    // sequence, number and id.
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
            case R.id.edit_tv://编辑设备信息
                // Opens the edit screen with state "2" and passes on the caller's "position"
                // extra, which onResume later uses to re-read the channel name.
                startActivity(new Intent(this, BindingAddActivity.class)
                        .putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber)
                        .putExtra("DeviceMac", mDeviceMac)
                        .putExtra("ChannelId", mChannelId)
                        .putExtra("position", getIntent().getStringExtra("position"))
                        .putExtra("DeviceType", mDeviceType)
                        .putExtra("DeviceId", mDeviceId)
                        .putExtra("ChannelName", mChannelName)
                        .putExtra("ChannelIcon", mChannelIcon));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so the image and toast calls below are allowed directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // The same message is parsed twice: first as JsonInfo to route it, then, for reports,
            // as DeviceDetailsBean to read channel data.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getType().equals("UploadData") && job.getDeviceType().equals("0505")) {//初始获取或者上报实时数据
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
                // Only the first DeviceData entry is read. An empty list or a null field throws,
                // and the catch below then drops the message unchanged.
                if (!TextUtils.isEmpty(mInfo.getDeviceMac()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelNumber()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelValue())) {//判空
                    // Example: a report from this mac on this channel with value "0" shows stop
                    // pressed. A report from any other mac or channel, or with any other value,
                    // changes nothing.
                    if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber()) && (mInfo.getDeviceData().get(0).getChannelValue()).equals("1")) {
                        mOpen.setImageResource(R.drawable.icon_open_pressed);
                        mStop.setImageResource(R.drawable.icon_stop_defult);
                        mClose.setImageResource(R.drawable.icon_close_defult);
                    } else if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber()) && (mInfo.getDeviceData().get(0).getChannelValue()).equals("0")) {
                        mOpen.setImageResource(R.drawable.icon_open_defult);
                        mStop.setImageResource(R.drawable.icon_stop_pressed);
                        mClose.setImageResource(R.drawable.icon_close_defult);
                    }else if (mDeviceMac.equals(mInfo.getDeviceMac()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber()) && (mInfo.getDeviceData().get(0).getChannelValue()).equals("2")) {
                        mOpen.setImageResource(R.drawable.icon_open_defult);
                        mStop.setImageResource(R.drawable.icon_stop_defult);
                        mClose.setImageResource(R.drawable.icon_close_pressed);
                    }
                }


            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("Control")) {//控制
                // The success toast needs the reply identifier to equal the current
                // ControlUtils.sendTime, and a command type that is non-empty and not "GetPower".
                if (job.getIdentifier().equals(ControlUtils.sendTime) && !TextUtils.isEmpty(job.getData().getCommandType()) && !job.getData().getCommandType().equals("GetPower")) {
                    ToolUtils.showTost(DeviceWaterActivity.this, "操作成功！");
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Control")) {//控制失败
                // Unlike the success case, failure replies are shown whatever their identifier,
                // using the message text they carry.
                ToolUtils.showTost(DeviceWaterActivity.this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {//网络不给力
                ToolUtils.showTost(DeviceWaterActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            // Parse errors, null fields and index errors all end here, so a bad message leaves the
            // screen as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        //解除注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (MyApplication.getDeviceState()) {
                // Re-reads the title from the first group in MyApplication.mALL at the "position"
                // extra each time the screen comes into view, such as after the edit screen
                // closes. A missing or non-numeric position, or an index out of range, is caught
                // and keeps the old title.
                nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
