/*
 * Lets the user change the password of an RFID channel. onCreate collects the channel's
 * identifiers either from separate intent extras or from a serialized ChannelInfos under "bean",
 * depending on MyApplication.getDeviceState(). The password button checks the three input fields
 * and sends a Control command carrying the old and new passwords through ControlUtils. Results
 * come back as JSON strings on the EventBus, where helloEventBus picks UploadData frames for this
 * device type and MAC and reports success or failure from their first data entry. The edit button
 * passes the identifiers on to BindingAddActivity.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MineDeviceRfidActivity extends Activity implements View.OnClickListener {
    private TextView nameTv;
    private ChannelInfos mInfo;
    /**
     * Inputs for the old password, the new password and its confirmation; only the rfid_keyword_bt
     * click reads them.
     */
    private EditText mRfidConfirmEt, mRfidNewEt, mRfidKeywordEt;
    private Button mRfidBt;
    private Button mRfidKeywordBt;
    /**
     * Identifiers of the channel being edited; each stays null when its source is empty or absent.
     * mDeviceType is stored upper-cased so it can be compared with the upper-cased type of
     * incoming frames.
     */
    private String mChannelName, mChannelId, mDeviceId, mChannelValue, mGatewaySeq, mChannelIcon, mDeviceType, mChannelStatus, mChannelNumber,mDeviceMac,mGatewayId;
    private MineDeviceRfidActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        mActivity = this;
        setContentView(R.layout.activity_mine_dvice_rfid);
        EventBus.getDefault().register(this);
        initviews();
        // When getDeviceState() is true, each extra is copied only if it is non-empty, so a
        // missing extra leaves its field null.
        if (MyApplication.getDeviceState()){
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
        }else {
            // Without a bean, onCreate returns with every identifier null, but the screen is
            // already shown and registered on the EventBus.
            if (getIntent().getSerializableExtra("bean")==null){
                return;
            }else {
                // This path never sets mDeviceId or mChannelStatus, so they stay null, and the
                // edit screen receives a null DeviceId.
                mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
                mChannelName = mInfo.getChannelName();
                mChannelId = mInfo.getChannelId();
                mChannelNumber = mInfo.getChannelNumber();
                mGatewaySeq = mInfo.getGatewaySeq();
                mDeviceMac = mInfo.getDeviceMac();
                // The bean's device type must be non-null here, or onCreate throws while
                // upper-casing it.
                mDeviceType = mInfo.getDeviceType().toUpperCase();
                mChannelIcon = mInfo.getAppChannelIcon();
                mChannelValue = mInfo.getChannelValue();
                mGatewayId = mInfo.getGatewayId();
            }
        }
    }

    private void initviews() {
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(MineDeviceRfidActivity.this);
        TextView mEditTv = (TextView) this.findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(MineDeviceRfidActivity.this);
        mRfidKeywordBt = (Button) this.findViewById(R.id.rfid_keyword_bt);
        mRfidKeywordBt.setOnClickListener(MineDeviceRfidActivity.this);
        mRfidKeywordEt = (EditText) this.findViewById(R.id.rfid_keyword_et);
        mRfidNewEt = (EditText) this.findViewById(R.id.new_keyword_et);
        mRfidConfirmEt = (EditText) this.findViewById(R.id.confirm_keyword_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                // Returns RESULT_OK with the intent that started this screen as the result data.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.edit_tv://编辑
                // Opens BindingAddActivity with state "2" and the channel identifiers. The
                // position value is passed through from this screen's own intent.
                startActivity(new Intent(MineDeviceRfidActivity.this, BindingAddActivity.class).putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber).putExtra("DeviceMac", mDeviceMac).putExtra("ChannelId", mChannelId).putExtra
                                ("position", getIntent().getStringExtra("position"))
                        .putExtra("DeviceType", mDeviceType).putExtra("DeviceId", mDeviceId).putExtra("ChannelName", mChannelName)
                        .putExtra("ChannelIcon", mChannelIcon));
                break;
            case R.id.rfid_keyword_bt:
                // Checks run in this order: each field must be non-empty and 6 to 7 characters
                // long, then the new password must equal the confirmation. The first failed check
                // shows its toast and stops. For example, an old password "12345" fails the length
                // check before the new one is read.
                if (TextUtils.isEmpty(mRfidKeywordEt.getText().toString())) {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "旧密码不能为空！");
                    return;
                }
                if (mRfidKeywordEt.getText().length() >= 6 && mRfidKeywordEt.getText().length() <= 7) {
                    // 长度为6到7位
                } else {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "旧密码只能为6位数！");
                    return;
                }
                if (TextUtils.isEmpty(mRfidNewEt.getText().toString())) {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "新密码不能为空！");
                    return;
                }
                if (mRfidNewEt.getText().length() >= 6 && mRfidNewEt.getText().length() <= 7) {
                    // 长度为6到7位
                } else {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "新密码只能为6位数！");
                    return;
                }
                if (TextUtils.isEmpty(mRfidConfirmEt.getText().toString())) {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "确认密码不能为空！");
                    return;
                }
                if (mRfidConfirmEt.getText().length() >= 6 && mRfidConfirmEt.getText().length() <= 7) {
                    // 长度为6到7位
                } else {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "确认密码只能为6位数！");
                    return;
                }
                if (!mRfidNewEt.getText().toString().equals(mRfidConfirmEt.getText().toString())) {
                    ToolUtils.showTost(MineDeviceRfidActivity.this, "两次密码不一致！");
                    return;
                }
                // The payload is the old and new text joined and passed through
                // ToolUtils.str2HexStr. For example, old "123456" and new "654321" become
                // "123456654321" before conversion. It is sent with type RFID, the constant "3"
                // and mChannelId.
                ToolUtils.showProgressDialog(MineDeviceRfidActivity.this);
                ControlUtils.Control("Control", mDeviceMac, "RFID", mGatewaySeq,
                        "3", ToolUtils.str2HexStr(
                                mRfidKeywordEt.getText().toString() + mRfidNewEt.getText().toString()).toString(), mChannelId);
                break;
        }
    }

    /**
     * Gets every String on the EventBus, on the main thread, and dismisses the dialog before
     * parsing. UploadData is tested first without a state check, so a null type throws and is
     * caught below.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(),
                    JsonInfo.class);
            // Only frames for this device type, and then this MAC, are used, and only their first
            // DeviceData entry is read. Channel "2" or "3" with value "1" shows success and value
            // "0" shows failure; anything else shows nothing. An empty DeviceData list throws and
            // is caught.
            if (job.getType().equals("UploadData") && job.getDeviceType().toUpperCase().toUpperCase().equals(mDeviceType)) {
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(
                        message.toString(),
                        DeviceDetailsBean.class);
                if (mInfo.getDeviceMac().equals(mDeviceMac)) {
                    if (mInfo.getDeviceData().get(0).getChannelNumber().equals("2") && mInfo.getDeviceData().get(0).getChannelValue().equals
                            ("1")) {
                        ToolUtils.showTost(MineDeviceRfidActivity.this, "设置成功 ");
                    }else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("2") && mInfo.getDeviceData().get(0).getChannelValue
                            ().equals("0")){
                        ToolUtils.showTost(MineDeviceRfidActivity.this, "设置失败 ");
                    }else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("3") && mInfo.getDeviceData().get(0).getChannelValue().equals
                            ("1")) {
                        ToolUtils.showTost(MineDeviceRfidActivity.this, "设置成功 ");
                    }else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("3") && mInfo.getDeviceData().get(0).getChannelValue
                            ().equals("0")){
                        ToolUtils.showTost(MineDeviceRfidActivity.this, "设置失败 ");
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("Control")) {

            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Control")) {
                // A Control reply with state Success falls into the empty branch above and gives
                // no feedback; only failures show the server's msg.
                ToolUtils.showTost(MineDeviceRfidActivity.this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(MineDeviceRfidActivity.this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {
                ToolUtils.showTost(MineDeviceRfidActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later frames from reaching this finished
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
