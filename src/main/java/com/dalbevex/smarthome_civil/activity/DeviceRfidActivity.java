/*
 * Shows an access-control channel screen whose layout and data source depend on
 * MyApplication.getDeviceState(). When it is true, the channel fields come from separate string
 * extras, and the edit link and the password-change form are shown. When it is false, the fields
 * come from a ChannelInfos "bean" extra, and only the rfid_bt button is shown. Both actions send a
 * request through ControlUtils.Control using the channel's MAC, gateway sequence and channel id.
 * Replies and device reports arrive as JSON strings over EventBus and become toasts; UploadData
 * reports are filtered by device type and MAC first.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 门禁绑定设备
 *
 */
public class DeviceRfidActivity extends Activity implements View.OnClickListener {

    private Button mRfidBt;
    private Button mRfidKeywordBt;
    private EditText mRfidKeywordEt, mRfidNewEt, mRfidConfirmEt;
    private ChannelInfos mInfo;// 局域网
    private String mChannelNumber;
    private String mChannelId;
    private String mChannelName;
    private String mDeviceMac;
    private String mGatewaySeq;
    private String mDeviceType;
    private String mDeviceId;
    private String mChannelIcon;
    private String mChannelValue;
    private TextView nameTv;
    private String mGatewayId;
    private String mChannelStatus;
    private DeviceRfidActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(DeviceRfidActivity.this);
        mActivity = this;
        setContentView(R.layout.activity_rfid);
        // Registering before the fields are filled means reports can only be matched once
        // mDeviceType and mDeviceMac are set. Until then they hold null and match nothing.
        EventBus.getDefault().register(this);
        initviews();
        // Each extra is copied only when non-empty, so a missing one leaves its field null.
        // DeviceType is upper-cased so it can be compared with the upper-cased device type of
        // UploadData reports.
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
        } else {
            // In this case mDeviceId and mChannelStatus are never set and stay null. A missing
            // "bean" extra leaves every field null.
            if (getIntent().getSerializableExtra("bean") != null) {
                mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
                mChannelName = mInfo.getChannelName();
                mChannelId = mInfo.getChannelId();
                mChannelNumber = mInfo.getChannelNumber();
                mGatewaySeq = mInfo.getGatewaySeq();
                mDeviceMac = mInfo.getDeviceMac();
                mDeviceType = mInfo.getDeviceType().toUpperCase();
                mChannelIcon = mInfo.getAppChannelIcon();
                mChannelValue = mInfo.getChannelValue();
                mGatewayId = mInfo.getGatewayId();

            }
        }
        // When getDeviceState() is true, onResume replaces this title with the name read from
        // mALL.
        nameTv.setText(mChannelName);

    }

    private void initviews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.title);

        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mRfidBt = (Button) findViewById(R.id.rfid_bt);
        mRfidBt.setOnClickListener(this);
        mRfidKeywordBt = (Button) findViewById(R.id.rfid_keyword_bt);
        mRfidKeywordBt.setOnClickListener(this);
        mRfidKeywordEt = (EditText) findViewById(R.id.rfid_keyword_et);
        mRfidNewEt = (EditText) findViewById(R.id.new_keyword_et);
        mRfidConfirmEt = (EditText) findViewById(R.id.confirm_keyword_et);

        LinearLayout mSetLL = (LinearLayout) findViewById(R.id.set_ll);
        RelativeLayout mBg = (RelativeLayout) findViewById(R.id.bg);
        // The true case shows the edit link and the password form and hides rfid_bt. The false
        // case does the reverse, so only one kind of request can be sent from each mode.
        if (MyApplication.getDeviceState()) {
            mEditTv.setVisibility(View.VISIBLE);
            mRfidBt.setVisibility(View.GONE);
            mSetLL.setVisibility(View.VISIBLE);
            mBg.setBackgroundColor(getResources().getColor(R.color.bgclolor));
        } else {
            mEditTv.setVisibility(View.GONE);
            mRfidBt.setVisibility(View.VISIBLE);
            mSetLL.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns RESULT_OK with the starting Intent, so the caller gets its own extras
                // back.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.edit_tv:

                // Opens BindingAddActivity with state "2" and this channel's fields. It forwards
                // this screen's own "position" extra unchanged so the editor can find the same
                // channel.
                startActivity(new Intent(DeviceRfidActivity.this, BindingAddActivity.class).putExtra("state", "2")
                        .putExtra("ChannelNumber", mChannelNumber)
                        .putExtra("DeviceMac", mDeviceMac)
                        .putExtra("ChannelId", mChannelId)
                        .putExtra("position", getIntent().getStringExtra("position")).putExtra("DeviceType", mDeviceType)
                        .putExtra("DeviceId", mDeviceId)
                        .putExtra("ChannelName", mChannelName)
                        .putExtra("ChannelIcon", mChannelIcon));
                break;

            case R.id.rfid_bt:
                // rfid_bt is visible only in the false case, and this check repeats that
                // condition. The progress dialog is closed by helloEventBus on the next event of
                // any kind.
                if (!MyApplication.getDeviceState()) {
                    ToolUtils.showProgressDialog(this);
                    ControlUtils.Control("Control", mDeviceMac, "RFID", mGatewaySeq, "1",
                            "1", mChannelId);

                }
                break;

            case R.id.rfid_keyword_bt:
                // The checks run in order: old, new and confirm must each be non-empty and 6 to 7
                // characters long, and then new must equal confirm. The first failing check shows
                // its toast and stops. For example, old "123456", new "654321" and confirm
                // "654321" pass every check.
                if (TextUtils.isEmpty(mRfidKeywordEt.getText().toString())) {
                    ToolUtils.showTost(DeviceRfidActivity.this, "旧密码不能为空！");
                } else {
                    if (mRfidKeywordEt.getText().length() < 6 || mRfidKeywordEt.getText().length() > 7) {
                        ToolUtils.showTost(DeviceRfidActivity.this, "旧密码只能为6位数！");
                    } else {
                        if (TextUtils.isEmpty(mRfidNewEt.getText().toString())) {
                            ToolUtils.showTost(DeviceRfidActivity.this, "新密码不能为空！");
                        } else {
                            if (mRfidNewEt.getText().length() < 6 || mRfidNewEt.getText().length() > 7) {
                                ToolUtils.showTost(DeviceRfidActivity.this, "新密码只能为6位数！");
                            } else {
                                if (TextUtils.isEmpty(mRfidConfirmEt.getText().toString())) {
                                    ToolUtils.showTost(DeviceRfidActivity.this, "确认密码不能为空！");
                                } else {
                                    if (mRfidConfirmEt.getText().length() < 6 || mRfidConfirmEt.getText().length() > 7) {
                                        ToolUtils.showTost(DeviceRfidActivity.this, "确认密码只能为6位数！");
                                    } else {
                                        if (!mRfidNewEt.getText().toString().equals(mRfidConfirmEt.getText().toString())) {
                                            ToolUtils.showTost(DeviceRfidActivity.this, "两次密码不一致！");
                                        } else {
                                            ToolUtils.showProgressDialog(this);
                                            // Sends a Control request of kind "RFID" with "3" and
                                            // str2HexStr applied to the old and new passwords
                                            // joined together. For example, "123456" and "654321"
                                            // are encoded as the single string "123456654321".
                                            ControlUtils.Control("Control", mDeviceMac, "RFID", mGatewaySeq, "3",
                                                    ToolUtils.str2HexStr(mRfidKeywordEt.getText().toString()
                                                            + mRfidNewEt.getText().toString()).toString(), mChannelId);
                                        }

                                    }

                                }


                            }
                        }

                    }

                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // The dialog is dismissed before parsing, so any event, even an unrelated or
            // unparsable one, closes it.
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // Only UploadData reports whose upper-cased device type equals mDeviceType are parsed
            // again as DeviceDetailsBean. A report from another device of the same type is only
            // logged, with both MACs.
            if (job.getType().equals("UploadData") && job.getDeviceType().toUpperCase() != null
                    && job.getDeviceType().toUpperCase().equals(mDeviceType)) {

                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
                if (!mInfo.getDeviceMac().equals(mDeviceMac)) {
                    Log.e("-----------", mInfo.getDeviceMac() + "--------" + mDeviceMac);
                } else {
                    Log.e("-----------222", mInfo.getDeviceMac() + "--------222" + mDeviceMac);
                    // Only the first getDeviceData entry is read. Channel "1" with values "0" to
                    // "4" and channel "4" with value "1" each map to their own toast text and
                    // icon, shown with 5000 as the duration argument; any other pair shows
                    // nothing. For example, channel "1" with value "3" shows the card-swipe icon.
                    if (mInfo.getDeviceData().get(0).getChannelNumber().equals("1")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
                        ToolUtils.showToast(this, "手动开门", 5000, R.drawable.icon_btn);

                    } else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("1")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("0")) {

                        ToolUtils.showToast(this, "门禁打卡已关闭", 5000, R.drawable.icon_btn);
                    } else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("1")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("2")) {

                        ToolUtils.showToast(this, "APP控制", 5000, R.drawable.icon_btn);
                    } else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("1")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("3")) {

                        ToolUtils.showToast(this, "刷卡开门", 5000, R.drawable.icon_swiping_card);
                    } else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("1")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("4")) {

                        ToolUtils.showToast(this, "密码开门", 5000, R.drawable.icon_password_open);

                    } else if (mInfo.getDeviceData().get(0).getChannelNumber().equals("4")
                            && mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
                        ToolUtils.showToast(this, "有人按门铃", 5000, R.drawable.icon_doorbell);

                    }
                }

            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("Control")) {

            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("Control")) {
                // Any Control failure shows the server's message, with no check of the identifier.
                ToolUtils.showTost(DeviceRfidActivity.this, job.getMsg());

            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("NoConnection")) {
                // A NoConnection failure reports that the socket connection is gone.
                ToolUtils.showTost(DeviceRfidActivity.this, "socket断开连接！");

            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {
                ToolUtils.showTost(DeviceRfidActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * On each return, for example from the edit screen, the title is read again from mALL: the
     * channel at index "position" in group 0. So "position" "3" gives the fourth channel of the
     * first group. A missing or non-numeric "position" is printed, and the old title stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (MyApplication.getDeviceState()) {
                nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
                        .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
