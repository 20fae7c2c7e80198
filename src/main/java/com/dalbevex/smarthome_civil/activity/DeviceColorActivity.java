/*
 * Controls one colour-lamp channel: an on/off toggle plus white, red, green and blue seek bars
 * whose values are sent as one 12-digit palette string. MyApplication.getDeviceState() picks the
 * mode. When it is true, identity comes from string extras, the edit link is shown and no control
 * command is sent. When it is false, identity comes from a serialized ChannelInfos "bean" and the
 * toggle and send button issue ControlUtils.Control calls. Replies posted on EventBus update the
 * lamp icon, the bars and toasts, so the register in onCreate must stay paired with the unregister
 * in onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.RippleImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 彩灯
 */
public class DeviceColorActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    /**
     * Their listener is this activity, which turns each bar's position into one three-character
     * segment of the palette.
     */
    private SeekBar mRed,mGreen,mBlue,mWhite;
    private ImageView mLamp;
    private RippleImageView rippleImageView;
    private TextView nameTv;
    /**
     * Mirrors the last reported lamp state ("1" means on). A tap sends the opposite value but does
     * not change this field; only onCreate and replies update it.
     */
    private boolean isState = false;//设置默认关灯状态

    /**
     * Channel identity copied from the intent in either mode; each stays null when its source
     * value is empty.
     */
    private String mDeviceMac,mChannelId,mChannelNumber,mDeviceType,mChannelIcon,mGatewaySeq,mDeviceId,mChannelName;
    /**
     * The four segments are joined white, green, blue, red for the "Palette" command, the same
     * order in which status strings are split.
     */
    private String mWhiteSb = "000";
    private String mRedSb = "000";
    private String mGreenSb = "000";
    private String mBlueSb = "000";
    private ChannelInfos mInfo;
    /**
     * mChannelValue is the on/off value and mChannelStatus the 12-digit palette status; mName is
     * not used in the code shown.
     */
    private String mChannelValue,mChannelStatus,mName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_color);
        initViews();
        EventBus.getDefault().register(this);
        // In device-state (edit) mode each value arrives as its own string extra; otherwise all of
        // them come from the serialized bean.
        if (MyApplication.getDeviceState()){
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelNumber"))){
                mChannelNumber = getIntent().getStringExtra("ChannelNumber");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelId"))){
                mChannelId = getIntent().getStringExtra("ChannelId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelName"))){
                mChannelName = getIntent().getStringExtra("ChannelName");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))){
                mDeviceMac = getIntent().getStringExtra("DeviceMac");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewaySeq"))){
                mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))){
                mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))){
                mDeviceId = getIntent().getStringExtra("DeviceId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon"))){
                mChannelIcon = getIntent().getStringExtra("ChannelIcon");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelValue"))){
                mChannelValue = getIntent().getStringExtra("ChannelValue");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelStatus"))){
                mChannelStatus = getIntent().getStringExtra("ChannelStatus");
            }
            // Set even when no name extra was given, in which case the title shows empty; onResume
            // may replace it.
            nameTv.setText(mChannelName);
        }else{
            // Without a "bean" extra every identity field stays null in this mode.
            if (getIntent().getSerializableExtra("bean")!=null){
                mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
                if (!TextUtils.isEmpty(mInfo.getChannelName())){
                    nameTv.setText(mInfo.getChannelName());
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceType())){
                    mDeviceType = mInfo.getDeviceType().toUpperCase();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelNumber())){
                    mChannelNumber = mInfo.getChannelNumber();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelId())){
                    mChannelId = mInfo.getChannelId();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelName())){
                    mChannelName = mInfo.getChannelName();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceMac())){
                    mDeviceMac = mInfo.getDeviceMac();
                }
                if (!TextUtils.isEmpty(mInfo.getGatewaySeq())){
                    mGatewaySeq = mInfo.getGatewaySeq();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceId())){
                    mDeviceId = mInfo.getDeviceId();
                }
                if (!TextUtils.isEmpty(mInfo.getAppChannelIcon())){
                    mChannelIcon = mInfo.getAppChannelIcon();
                }
                if (!TextUtils.isEmpty(mInfo.getDeviceType())){
                    // Overwrites the upper-cased value set above with the bean's raw value, so in
                    // this mode mDeviceType keeps the bean's own case.
                    mDeviceType = mInfo.getDeviceType();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelValue())){
                    mChannelValue = mInfo.getChannelValue();
                }
                if (!TextUtils.isEmpty(mInfo.getChannelStatus())){
                    mChannelStatus = mInfo.getChannelStatus();
                }
            }
        }
        // The value "1" shows icon_off and anything else shows icon_switch; with no value, isState
        // keeps its default of false.
        if (!TextUtils.isEmpty(mChannelValue)){
            if (mChannelValue.equals("1")){//开灯状态
                isState = true;
                mLamp.setImageResource(R.drawable.icon_off);
            }else {
                isState = false;
                mLamp.setImageResource(R.drawable.icon_switch);
            }
        }
        if (!TextUtils.isEmpty(mChannelStatus)){
            // The status must hold at least 12 digits, split 3 by 3 as white, green, blue, red.
            // For example, "255000128064" gives white 255, green 0, blue 128, red 64. Because
            // initViews attached the listeners first, each bar this moves also updates its segment
            // string, so the first send reflects the restored colour.
            mWhite.setProgress(Integer.parseInt(mChannelStatus.substring(0, 3)));
            mGreen.setProgress(Integer.parseInt(mChannelStatus.substring(3, 6)));
            mBlue.setProgress(Integer.parseInt(mChannelStatus.substring(6, 9)));
            mRed.setProgress(Integer.parseInt(mChannelStatus.substring(9, 12)));
        }
    }
    /**
     * Finds the controls and wires them to this activity. Seek bar listeners are attached here,
     * before onCreate restores progress, so the restore reaches onProgressChanged.
     */
    private void initViews() {
        ImageView mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);
        nameTv = (TextView)findViewById(R.id.title);
        TextView mEditTv = (TextView)findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mLamp = (ImageView)findViewById(R.id.lamp_cb);
        mLamp.setOnClickListener(this);
        Button mSend = (Button)findViewById(R.id.send);
        mSend.setOnClickListener(this);

        mWhite = (SeekBar)findViewById(R.id.white_seekbar);
        mWhite.setOnSeekBarChangeListener(this);
        mRed = (SeekBar)findViewById(R.id.red_seekbar);
        mRed.setOnSeekBarChangeListener(this);
        mGreen = (SeekBar)findViewById(R.id.green_seekbar);
        mGreen.setOnSeekBarChangeListener(this);
        mBlue = (SeekBar)findViewById(R.id.blue_seekbar);
        mBlue.setOnSeekBarChangeListener(this);
        rippleImageView = (RippleImageView)findViewById(R.id.ripple);

        // The edit link exists only in device-state mode, which is the only mode where its click
        // branch can run.
        if (MyApplication.getDeviceState()){
            mEditTv.setVisibility(View.VISIBLE);
        }else {
            mEditTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                    // Returns the intent this activity was started with as its RESULT_OK data.
                    Intent intent = this.getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                break;
            case R.id.edit_tv:
                // Opens the editor with state "2" and this channel's identity; "position" is
                // passed through unchanged from the incoming intent.
                startActivity(new Intent(DeviceColorActivity.this, BindingAddActivity.class)
                        .putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber)
                        .putExtra("DeviceMac", mDeviceMac)
                        .putExtra("ChannelId", mChannelId)
                        .putExtra("position",getIntent().getStringExtra("position"))
                        .putExtra("DeviceType", mDeviceType)
                        .putExtra("DeviceId", mDeviceId)
                        .putExtra("ChannelName", mChannelName)
                        .putExtra("ChannelIcon",mChannelIcon));
                break;
            case R.id.lamp_cb://开关灯
                // Control commands are sent only outside device-state mode; in that mode taps on
                // the lamp and send do nothing.
                if (! MyApplication.getDeviceState()){
                    rippleImageView.startWaveAnimation();
                    if (!isState){
                        // Sends "1" when the last known state is off and "0" when it is on; the
                        // icon changes only when a reply reports the new value.
                        ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "1",mChannelId);
                    }else{
                        ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "0",mChannelId);
                    }
                }
                break;
            case R.id.send://控制
                if (! MyApplication.getDeviceState()){
                    // Sends the current segments as one palette value, e.g. "255" + "000" + "128"
                    // + "064". A segment whose bar never fired onProgressChanged is still "000".
                    ControlUtils.Control("Control",mDeviceMac,"Palette",mGatewaySeq,mChannelNumber,mWhiteSb+mGreenSb+mBlueSb+mRedSb,mChannelId);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for programmatic setProgress as well as for user drags, so replies that move the
        // bars also update the segment strings.
        switch (seekBar.getId()){
            case R.id.white_seekbar:
                mWhiteSb = ToolUtils.getNumber(seekBar.getProgress());
                break;
            case R.id.red_seekbar:
                mRedSb = ToolUtils.getNumber(seekBar.getProgress());
                break;
            case R.id.green_seekbar:
                mGreenSb = ToolUtils.getNumber(seekBar.getProgress());
                break;
            case R.id.blue_seekbar:
                mBlueSb = ToolUtils.getNumber(seekBar.getProgress());
                break;
        }
    }

    /**
     * Nothing is needed at touch start or stop, because onProgressChanged already records every
     * intermediate value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * 接收信息
     * @param eventBusInfo
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String eventBusInfo) {
        try {
            // Any parse failure, or a message with a null Type, is caught below and ignored.
            JsonInfo job = GsonUtils.parseJsonWithGson(eventBusInfo.toString(),JsonInfo.class);
            // Device uploads are tested before any State check and are accepted only for device
            // type "0801".
            if (job.getType().equals("UploadData") && job.getDeviceType().equals("0801")) {
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(eventBusInfo.toString(),DeviceDetailsBean.class);
                // A message is applied when both the MAC and the channel number match. Only the
                // first DeviceData entry is read.
                if (mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0).getChannelNumber().equals(mChannelNumber)) {
                    if (mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
                        isState = true;
                        mLamp.setImageResource(R.drawable.icon_off);
                    } else {
                        isState = false;
                        mLamp.setImageResource(R.drawable.icon_switch);
                    }
                    // Moves the bars to the uploaded status, in the same white, green, blue, red
                    // order as onCreate.
                    mWhite.setProgress(Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus().substring(0, 3)));
                    mGreen.setProgress(Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus().substring(3, 6)));
                    mBlue.setProgress(Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus().substring(6, 9)));
                    mRed.setProgress(Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus().substring(9, 12)));
                }
            }else if(job.getState()!=null && job.getState().equals("Success") && job.getType().equals("GetValue")){
                // A GetValue reply is matched on channel number alone, with no MAC check, and
                // updates only the lamp icon, not the bars.
                DeviceDetailsInfo mInfo = GsonUtils.parseJsonWithGson(eventBusInfo.toString(), DeviceDetailsInfo.class);
                if (mInfo.getChannelNumber().equals(mChannelNumber)) {
                    if (mInfo.getChannelValue().equals("1")) {
                        isState = true;
                        mLamp.setImageResource(R.drawable.icon_off);
                    } else {
                        isState = false;
                        mLamp.setImageResource(R.drawable.icon_switch);
                    }
                }
            }else if (job.getState()!=null && job.getState().equals("Success") && job.getType().equals("Control")){
                // A success toast appears only when the reply's identifier equals
                // ControlUtils.sendTime; replies carrying any other identifier are not announced.
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    if (!TextUtils.isEmpty(job.getData().getCommandType())){
                        // No toast is shown when the command type is empty or "GetPower".
                        if (!job.getData().getCommandType().equals("GetPower")) {
                            ToolUtils.showTost(DeviceColorActivity.this, "操作成功！");
                        }
                    }

                }
            }else if (job.getState()!=null && job.getState().equals("Failure") && job.getType().equals("Control")){
                // A failed Control reply shows its own message, with no identifier check, so any
                // control failure posted while this screen is registered appears here.
                ToolUtils.showTost(DeviceColorActivity.this, job.getMsg());
            }else if (job.getState()!=null && job.getState().equals("Success") && job.getType().equals("OverTime")){
                // A "Success" reply of type OverTime shows a network-timeout toast.
                ToolUtils.showTost(DeviceColorActivity.this, "网络不给力，请稍后重试！");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering stops replies from reaching this activity and its views after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            if (MyApplication.getDeviceState()){
                // In edit mode the title is refreshed from the first group of MyApplication.mALL
                // at index "position", so an edit saved in BindingAddActivity shows on return. A
                // missing or out-of-range position is caught and leaves the old title.
                nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
