/*
 * Shows one sensor channel: its live value with a unit and a status label, its linked-device list,
 * and a line chart of its history. onCreate takes the channel identity from intent extras or from
 * a serialized ChannelInfos, depending on MyApplication.getDeviceState(). It then sets the unit
 * and status label, asks for the linked list through ControlUtils, and posts a history request.
 * Socket replies come back as EventBus strings to helloEventBus, which routes them by type and
 * state. HTTP chart replies go to OnResponse, which rebuilds the shared point and axis lists. The
 * day, week, month and year buttons resend the chart request with another range.
 */
package com.dalbevex.smarthome_civil.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.SensorLinkageAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.GetLinkedDevice;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SensorChartInfo;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Registers itself as the click listener for every tappable view in initViews, so onClick switches
 * on the view id.
 */
public class DeviceSensorActivity extends FragmentActivity implements View.OnClickListener{

    private LinearLayout mTimeLL;
    private TextView mNameTv;
    private TextView mNumberTv;
    private TextView mStateTv;
    private String mTitle;
    private String mMac;
    private String mGatewaySeq;
    private TextView mSymbolTv;
    private ListView mLinkageRv;
    private SensorLinkageAdapter sceneAdapter;
    private TextView mLinkageName;
    /**
     * Held in upper case by both loading paths, so it can be compared to the upper-cased type of
     * incoming UploadData messages.
     */
    private String mDeviceType;
    /**
     * Kept as text; branches compare it with "1", "2" or "4" to choose the unit and which status
     * bands apply.
     */
    private String mChannelNumber;
    private String mType;
    private ScheduledExecutorService Pool = Executors.newSingleThreadScheduledExecutor();
    /**
     * Filled only in the non-device-state path, from the "bean" extra.
     */
    private ChannelInfos mInfo;
    private String mChannelId;
    private String mChannelName;
    private String mDeviceMac;
    private String mDeviceId;
    private String mGatewayId;
    private String mChannelIcon;
    private String mChannelValue;
    private String mChannelStatus;
    private TextView mDayTv;
    private TextView mWeekTv;
    private TextView monthTv;
    private TextView mYearTv;
    private List<Double> mValue = new ArrayList<>();
    private List<String> Time = new ArrayList<>();
    /**
     * Chart view redrawn in full by each OnResponse reply.
     */
    private LineChartView chartView;
    /**
     * Shared by all OnResponse instances and cleared at the start of each reply, so the most
     * recent reply to finish is the one drawn.
     */
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    /**
     * X-axis labels, rebuilt alongside mPointValues with the same x positions so each label sits
     * under its point.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout is inflated under the transparent status
        // bar.
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_device_sensor);
        // Views must be bound first, because both loading branches below write to mNameTv.
        initViews();
        /* 注册事件（订阅方法） */
        EventBus.getDefault().register(this);
        // In device-state mode each channel field comes from a separate intent extra. An extra
        // that is missing or empty leaves its field null rather than overwriting it.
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
                // Upper-cased here and in the bean path, so later equals and indexOf checks
                // against codes like "3001" see one spelling.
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
            // Title uses the channel name from the extras; onResume may replace it later from the
            // application-wide model.
            mNameTv.setText(mChannelName);
        } else {
            // Without a "bean" extra nothing is loaded, every field stays null, and the empty-type
            // check below skips all further setup.
            if (getIntent().getSerializableExtra("bean") != null) {
                // The bean path sets the same fields except the channel icon, so mChannelIcon
                // stays null here and is passed on as null to later screens and the adapter.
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
                mNameTv.setText(mChannelName);
            }
        }
        // With no device type there is no value display, no linked-list request and no chart
        // request; the screen keeps its layout defaults.
        if (!TextUtils.isEmpty(mDeviceType)) {
            // The number is shown only when a value exists; otherwise mNumberTv keeps its layout
            // text.
            if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)) {
                if (mDeviceType.equals("3001") && mChannelNumber.equals("1")) {
                    // Channel 1 of type 3001 is passed through Double, so "25" shows as "25.0".
                    // Other channels show the raw string.
                    mNumberTv.setText(String.valueOf(Double.parseDouble(mChannelValue)));
                } else {
                    mNumberTv.setText(mChannelValue);
                }
            }
            // Asks for this channel's linked devices. The list is built when a GetLinkedDevice
            // message reaches helloEventBus.
            ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
            // Chooses the unit suffix and whether the status label is shown. A type that matches
            // none of these branches keeps the layout's symbol text and visibility.
            if (mDeviceType.equals("0305")) {
                mSymbolTv.setText("Lux");
                mStateTv.setVisibility(View.VISIBLE);
            } else if (mDeviceType.equals("0301") || mDeviceType.equals("0303")) {
                mSymbolTv.setText("ug/m³");
                mStateTv.setVisibility(View.VISIBLE);
            } else if (mDeviceType.equals("0302") || mDeviceType.equals("0307") ||
                    mDeviceType.equals("0501")) {
                mSymbolTv.setText("ppm");
                mStateTv.setVisibility(View.VISIBLE);
            } else if (mDeviceType.equals("0304")) {
                // Neither channel of this type shows a status label: channel 1 gets °C, and any
                // other channel gets %.
                mStateTv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mChannelNumber) && mChannelNumber.equals("1")) {
                    mSymbolTv.setText("°C");
                } else {
                    mSymbolTv.setText("%");
                }
            } else if (mDeviceType.equals("3001")) {
                // For 3001, channel 1 is °C, channel 2 is %, and any other channel, including 4,
                // is Lux with the status label shown.
                if (!TextUtils.isEmpty(mChannelNumber) && mChannelNumber.equals("1")) {
                    mSymbolTv.setText("°C");
                    mStateTv.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(mChannelNumber) && mChannelNumber.equals("2")) {
                    mSymbolTv.setText("%");
                    mStateTv.setVisibility(View.GONE);
                } else {
                    mSymbolTv.setText("Lux");
                    mStateTv.setVisibility(View.VISIBLE);
                }
            }
            // First-match chain of initial status bands. Lower limits are inclusive and upper
            // limits exclusive. Tracing type 0305 with value 750: the first test fails (750 <
            // 1000), the second fails (750 ≥ 500), and the third matches, giving "明亮". A value of
            // 100 lands in "舒适".
            if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=1000) {
                mStateTv.setText("较明亮");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=100 && Double.parseDouble(mChannelValue) <500) {
                mStateTv.setText("舒适");
            }  else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=500 && Double.parseDouble(mChannelValue) < 1000) {
                mStateTv.setText("明亮");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("3001") != -1  && mChannelNumber.equals("4")
                    && !TextUtils.isEmpty(mChannelValue) && Double.parseDouble(mChannelValue) >=1000) {
                mStateTv.setText("较明亮");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("3001") != -1 && mChannelNumber.equals("4")
                    && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=100 && Double.parseDouble(mChannelValue) <500) {
                mStateTv.setText("舒适");
            }  else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("3001") != -1 && mChannelNumber.equals("4")
                    && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=500 && Double.parseDouble(mChannelValue) < 1000) {
                mStateTv.setText("明亮");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("3001") != -1 && mChannelNumber.equals("4")
                    && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) <100) {
                mStateTv.setText("偏暗");
            }   else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mChannelValue)
                && Double.parseDouble(mChannelValue) <100) {
            mStateTv.setText("偏暗");
        }else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0302") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >=1000 && Double.parseDouble(mChannelValue) < 2500) {
                // For 0302 the bands are 1000 to under 2500 for "中度污染" and 2500 and up for "高度污染".
                // The range 450 to under 1000 is tested later in the chain. Anything below 450
                // falls through to "正常".
                mStateTv.setText("中度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0302") != -1 && !TextUtils.isEmpty(mChannelValue) && Double.parseDouble(mChannelValue) >= 2500) {
                mStateTv.setText("高度污染");
            }else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0302") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 450&& Double.parseDouble(mChannelValue) < 1000) {
                mStateTv.setText("低度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 175) {
                // For 0301, 175 and above is high, 150 to under 175 moderate, and 120 to under 150
                // low. With 160 the second test matches, giving "中度污染".
                mStateTv.setText("高度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 150 && Double.parseDouble(mChannelValue) < 175) {
                mStateTv.setText("中度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 120&&Double.parseDouble(mChannelValue) <150) {
                mStateTv.setText("低度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0501") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 500) {
                // For 0501 the limits are 500, 200 and 100. A value of 99 matches none of them and
                // ends in "正常".
                mStateTv.setText("高度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0501") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 200&&Double.parseDouble(mChannelValue) <500) {
                mStateTv.setText("中度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0501") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && Double.parseDouble(mChannelValue) >= 100&&Double.parseDouble(mChannelValue) <200) {
                mStateTv.setText("低度污染");
            } else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0307") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && mChannelValue.equals("1")) {
                // 0307 is read as a flag, not a number: exactly "1" gives "超标" and exactly "0"
                // gives "正常".
                mStateTv.setText("超标");
            }else if (!TextUtils.isEmpty(mDeviceType) && mDeviceType.indexOf("0307") != -1 && !TextUtils.isEmpty(mChannelValue)
                    && mChannelValue.equals("0")) {
                mStateTv.setText("正常");
            }else {
                // Catches every case not banded above. This includes values below each type's
                // lowest limit, types without bands such as 0303, and 3001 channels other than 4.
                mStateTv.setText("正常");
            }
            // The history request is sent only when a login user id exists, so a logged-out
            // session never shows the chart.
            if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                // Day-range request for this channel. The connect timeout is 1000 * 60 = 60000 ms,
                // and the reply is drawn by a new OnResponse.
                OkHttpUtils.post()
                        .url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
                        .addParams("type", "d")
                        .addParams("startTime", ToolUtils.getStartTime())
                        .addParams("endTime", ToolUtils.getEndTime())
                        .addParams("channelId", mChannelId)
                        .build()
                        .connTimeOut(1000 * 60)
                        .execute(new OnResponse());
                Log.e("---------","-------"+ToolUtils.getStartTime()+"------"+
                        ToolUtils.getEndTime()+mChannelId);

            }
        }
    }


    /**
     * Binds the views and attaches listeners. It must run before any code that touches the bound
     * fields.
     */
    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTimeLL = (LinearLayout) findViewById(R.id.time_ll);
        mNameTv = (TextView) findViewById(R.id.title);
        mNumberTv = (TextView) findViewById(R.id.number);
        mStateTv = (TextView) findViewById(R.id.state_tv);
        mSymbolTv = (TextView) findViewById(R.id.symbol_tv);
        TextView mAddImg = (TextView) findViewById(R.id.add_link);
        mAddImg.setOnClickListener(this);
        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mLinkageRv = (ListView) findViewById(R.id.linkage_rv);
        mDayTv = (TextView) findViewById(R.id.day_tv);
        mDayTv.setOnClickListener(this);
        mWeekTv = (TextView) findViewById(R.id.week_tv);
        mWeekTv.setOnClickListener(this);
        monthTv = (TextView) findViewById(R.id.month_tv);
        monthTv.setOnClickListener(this);
        mYearTv = (TextView) findViewById(R.id.year_tv);
        mYearTv.setOnClickListener(this);
        // The edit and add-link buttons appear only in device-state mode, which is also the only
        // mode that reads the channel fields from separate extras.
        if (MyApplication.getDeviceState()) {
            mEditTv.setVisibility(View.VISIBLE);
            mAddImg.setVisibility(View.VISIBLE);
        } else {
            mEditTv.setVisibility(View.GONE);
            mAddImg.setVisibility(View.GONE);
        }
        chartView = (LineChartView) findViewById(R.id.chart);
    }

    @Override
    public void onClick(View v) {
        // Each case either leaves the screen, opens a related screen, or resends the chart request
        // for a new range.
        switch (v.getId()) {
            case R.id.back:
                 Intent intent1 = getIntent();
                // The caller gets back the same intent this screen was started with.
                setResult(RESULT_OK,intent1);
                finish();
                break;
            // Opens the linkage editor with request code 0 and this channel's identity.
            // onActivityResult uses that code to reload the linked list.
            case R.id.add_link:
                Intent intent = new Intent(this, SensorLinkageActivity.class);
                intent.putExtra("state", "0");
                intent.putExtra("type", "0");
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
            case R.id.edit_tv:
                // Opens the binding editor with state "2" and passes on the caller's "position"
                // extra unchanged. onResume uses the same position to reread the channel name
                // afterwards.
                startActivity(new Intent(DeviceSensorActivity.this, BindingAddActivity.class)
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
            // Each range button uses the same pattern: check for a login user id, highlight its
            // own button, clear the other three, then post the request with its type letter.
            case R.id.day_tv:
                if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                    // Only the chosen button gets the pressed drawable, so the four buttons always
                    // show a single selection.
                    mDayTv.setBackgroundResource(R.drawable.time_bg_pressed);
                    mWeekTv.setBackgroundResource(android.R.color.transparent);
                    monthTv.setBackgroundResource(android.R.color.transparent);
                    mYearTv.setBackgroundResource(android.R.color.transparent);
                    OkHttpUtils.post()
                            .url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
                            .addParams("type", "d")
                            .addParams("startTime", ToolUtils.getStartTime())
                            .addParams("endTime", ToolUtils.getEndTime())
                            .addParams("channelId", mChannelId)
                            .build()
                            .connTimeOut(1000 * 60)
                            .execute(new OnResponse());
                    Log.e("天startTime",ToolUtils.getStartTime()+"endTime"+
                            ToolUtils.getEndTime());

                }
                break;
            // Week range. The start and end are cut from the text form of the week bounds at the
            // first space.
            case R.id.week_tv:
                if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                    mWeekTv.setBackgroundResource(R.drawable.time_bg_pressed);
                    mDayTv.setBackgroundResource(android.R.color.transparent);
                    monthTv.setBackgroundResource(android.R.color.transparent);
                    mYearTv.setBackgroundResource(android.R.color.transparent);
                    // substring(0, indexOf(" ")) keeps the text before the first space; the string
                    // must contain a space, or substring(0, -1) throws and the request is not
                    // sent.
                    OkHttpUtils.post()
                            .url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
                            .addParams("type", "w")
                            .addParams("startTime", ToolUtils.getBeginDayOfWeek().toString().
                                    substring(0,ToolUtils.getBeginDayOfWeek().toString().indexOf(" ")))
                            .addParams("endTime", ToolUtils.getEndDayOfWeek().toString().
                                    substring(0,ToolUtils.getEndDayOfWeek().toString().indexOf(" ")))
                            .addParams("channelId", mChannelId)
                            .build()
                            .connTimeOut(1000 * 60)
                            .execute(new OnResponse());

                }
                break;
            // Month range, built the same way from the month bounds, with type "m".
            case R.id.month_tv:
                if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                    monthTv.setBackgroundResource(R.drawable.time_bg_pressed);
                    mDayTv.setBackgroundResource(android.R.color.transparent);
                    mWeekTv.setBackgroundResource(android.R.color.transparent);
                    mYearTv.setBackgroundResource(android.R.color.transparent);
                    OkHttpUtils.post()
                            .url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
                            .addParams("type", "m")
                            .addParams("startTime", ToolUtils.getBeginDayOfMonth().toString().
                                    substring(0,ToolUtils.getBeginDayOfMonth().toString().indexOf(" ")))
                            .addParams("endTime", ToolUtils.getEndDayOfMonth().toString().
                                    substring(0,ToolUtils.getEndDayOfMonth().toString().indexOf(" ")))
                            .addParams("channelId", mChannelId)
                            .build()
                            .connTimeOut(1000 * 60)
                            .execute(new OnResponse());
                    Log.e("月startTime", "月startTime" + ToolUtils.getBeginDayOfMonth().toString().
                            substring(0, ToolUtils.getBeginDayOfMonth().toString().indexOf(" ")) +
                            "endTime" + ToolUtils.getEndDayOfMonth().toString().
                            substring(0, ToolUtils.getEndDayOfMonth().toString().indexOf(" ")));
                }
                break;
            // Year range, built from the year bounds with type "y".
            case R.id.year_tv:
                if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                    mYearTv.setBackgroundResource(R.drawable.time_bg_pressed);
                    mDayTv.setBackgroundResource(android.R.color.transparent);
                    mWeekTv.setBackgroundResource(android.R.color.transparent);
                    monthTv.setBackgroundResource(android.R.color.transparent);
                    OkHttpUtils.post()
                            .url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
                            .addParams("type", "y")
                            .addParams("startTime", ToolUtils.getBeginDayOfYear().toString().
                                    substring(0, ToolUtils.getBeginDayOfYear().toString().indexOf(" ")))
                            .addParams("endTime", ToolUtils.getEndDayOfYear().toString().
                                    substring(0, ToolUtils.getEndDayOfYear().toString().indexOf(" ")))
                            .addParams("channelId", mChannelId)
                            .build()
                            .connTimeOut(1000 * 60)
                            .execute(new OnResponse());
                    Log.e("月startTime", "月startTime" + ToolUtils.getBeginDayOfYear().toString().
                            substring(0, ToolUtils.getBeginDayOfYear().toString().indexOf(" ")) +
                            "endTime" + ToolUtils.getEndDayOfYear().toString().
                            substring(0, ToolUtils.getEndDayOfYear().toString().indexOf(" ")));
                }
                break;
        }
    }

    /**
     * @param message EventBus接收消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        // Any exception while parsing or routing a message is caught at the end and only printed,
        // so an unexpected message leaves the screen as it was.
        try {
            //解析设备更新gson
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // 设备更新数据
            if (job.getType().equals("UploadData") && job.getDeviceType().toUpperCase().equals(mDeviceType)) {
                // The message is parsed a second time into a richer bean, because JsonInfo carries
                // only the routing fields.
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
                // Only the first device-data entry is examined. An update counts for this screen
                // only when its MAC and that entry's channel number both match.
                if (mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0).getChannelNumber().
                        equals(mChannelNumber)) {
                    // Same display rule as onCreate: channel 1 of 3001 goes through Double, other
                    // channels show the raw value.
                    if (mDeviceType.equals("3001") && mChannelNumber.equals("1")) {
                        mNumberTv.setText(String.valueOf(Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue())));
                    } else if (mDeviceType.equals(mInfo.getDeviceType().toUpperCase()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber())) {
                        mNumberTv.setText(mInfo.getDeviceData().get(0).getChannelValue());
                    }
                    // Live status bands are defined separately from onCreate. Here the limits are
                    // strict, so a value exactly on a limit matches no band and ends in the
                    // default label. For example, 1000 for 0302, or 120 for 0301. The 3001
                    // branches here do not test channel number, unlike the initial bands. 0303 and
                    // 0307 get numeric bands only here.
                    if (mDeviceType.indexOf("3001") != -1 && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >=1000) {
                        // The live chain repeats the channel-number test in each branch, and the
                        // first matching branch wins. For a 3001 channel 2 update at 30, the
                        // fourth branch matches (30 < 100) and sets "偏暗".
                        mStateTv.setText("较明亮");
                    } else if (mDeviceType.indexOf("3001") != -1 && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >=100 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) <500) {
                        mStateTv.setText("舒适");
                    }  else if (mDeviceType.indexOf("3001") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >= 500 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 1000) {
                        mStateTv.setText("明亮");
                    } else if (mDeviceType.indexOf("3001") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) <100) {
                        mStateTv.setText("偏暗");
                    }     else if (mDeviceType.indexOf("0305") != -1 && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >=1000) {
                        mStateTv.setText("较明亮");
                    } else if (mDeviceType.indexOf("0305") != -1 && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >=100 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) <500) {
                        mStateTv.setText("舒适");
                    }  else if (mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >= 500 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 1000) {
                        mStateTv.setText("明亮");
                    } else if (mDeviceType.indexOf("0305") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) <100) {
                        mStateTv.setText("偏暗");
                    } else if (mDeviceType.indexOf("0302") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 1000) {
                        // For 0302, a live value above 1000 is high and a value between 450 and
                        // 1000 is low. There is no moderate band here, so 1000 itself gets "正常".
                        mStateTv.setText("高度污染");
                    } else if (mDeviceType.indexOf("0302") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 450&& Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue())<1000) {
                        mStateTv.setText("低度污染");
                    } else if (mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 175) {
                        // For 0301, 175 itself fails "> 175" but passes ">= 150" below, so it
                        // shows "中度污染".
                        mStateTv.setText("高度污染");
                    } else if (mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) >= 150) {
                        mStateTv.setText("中度污染");
                    } else if (mDeviceType.indexOf("0301") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 120 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 150) {
                        mStateTv.setText("低度污染");
                    } else if (mDeviceType.indexOf("0501") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 200) {
                        // For 0501 there is no moderate band: 300 is high, 150 is low, and 200
                        // gives "正常".
                        mStateTv.setText("高度污染");
                    } else if (mDeviceType.indexOf("0501") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 100 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 200) {
                        mStateTv.setText("低度污染");
                    } else if (mDeviceType.indexOf("0303") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 50) {
                        // For 0303, above 50 is high and between 20 and 50 is low; 50 itself gives
                        // "正常".
                        mStateTv.setText("高度污染");
                    } else if (mDeviceType.indexOf("0303") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 20 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 50) {
                        mStateTv.setText("低度污染");
                    } else if (mDeviceType.indexOf("0307") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 2000) {
                        // For 0307 the live value is banded numerically, unlike the "1"/"0" flag
                        // test in onCreate: 2500 is high and 1500 is low.
                        mStateTv.setText("高度污染");
                    } else if (mDeviceType.indexOf("0307") != -1 && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).
                            getChannelValue()) && mChannelNumber.equals(mInfo.getDeviceData().get(0).
                            getChannelNumber()) && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) > 1000 && Double.parseDouble(mInfo.getDeviceData().get(0).
                            getChannelValue()) < 2000) {
                        mStateTv.setText("低度污染");
                    } else {
                        // Reached by any value outside the bands above or below the lowest limit,
                        // and by type 0304, which has no live bands.
                        mStateTv.setText("正常");
                    }
                }
                // 联动列表
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().
                    equals("GetLinkedDevice")) {
                // Each successful list reply builds a new adapter from the linked models plus this
                // channel's identity, replacing the previous one.
                GetLinkedDevice mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetLinkedDevice.class);
                sceneAdapter = new SensorLinkageAdapter(DeviceSensorActivity.this, mInfo.getLinkedModelInfos(),
                        mChannelName, mDeviceMac, mDeviceId, mChannelNumber, mChannelIcon, mGatewaySeq, mGatewayId,
                        mChannelId, "0", mDeviceType);
                mLinkageRv.setAdapter(sceneAdapter);
                // The list is shown only after a successful reply; the Failure branch below hides
                // it again.
                sceneAdapter.notifyDataSetChanged();
                mLinkageRv.setVisibility(View.VISIBLE);
                // 删除联动
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().
                    equals("DeleteLinkedDevice")) {
                // After a successful delete the list is requested again, so the rows come from the
                // server and are not edited locally.
                ToolUtils.showTost(DeviceSensorActivity.this, "操作成功！");
                ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
                // 获取联动列表失败
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().
                    equals("GetLinkedDevice")) {
                // A failed list fetch hides the list view rather than showing stale rows.
                mLinkageRv.setVisibility(View.GONE);
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OperateLinkModel")) {
                ToolUtils.showTost(DeviceSensorActivity.this, "操作成功！");
                // Depends on an adapter set by an earlier GetLinkedDevice reply; if none has
                // arrived yet, the null access is caught by the outer catch.
                sceneAdapter.notifyDataSetChanged();
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteLinkedDevice")) {
                ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("OperateLinkModel")) {
                // Failures show the server's own message text.
                ToolUtils.showTost(DeviceSensorActivity.this, job.getMsg().toString());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteLinkedDevice")) {
                ToolUtils.showTost(DeviceSensorActivity.this, job.getMsg().toString());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                // A timeout reply arrives with state Success and type OverTime, and only shows a
                // retry toast.
                ToolUtils.showTost(DeviceSensorActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters before super.onDestroy, so no further socket messages reach this screen's views.
     */
    @Override
    protected void onDestroy() {
        /* 反注册EventBus */
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on any result from the linkage editor, including a cancel, because it checks only the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when opening SensorLinkageActivity; other codes are
        // ignored.
        if (requestCode == 0) {
            ControlUtils.GetValue("GetLinkedDevice", mChannelId, mChannelNumber, mGatewaySeq, mDeviceMac, mDeviceId);
        }
    }

    /**
     * Runs on first show and on every return, for example from the binding editor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // In device-state mode the title is reread from the first group's channel list at the
            // caller's position, so a renamed channel shows on return. A missing position or an
            // out-of-range index throws, is caught, and leaves the old title.
            if (MyApplication.getDeviceState()) {
                mNameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().
                        get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives chart responses. Each range request creates its own instance, but all instances
     * write the same lists and chart view.
     */
    class OnResponse extends StringCallback {

        /**
         * A failed request is only logged, so the chart keeps whatever it showed before.
         */
        @Override
        public void onError(Request request, Exception e) {
            Log.e("------------","-------"+request);
        }

        /**
         * Parses the reply, rebuilds the points and labels, and replaces the chart data.
         */
        @Override
        public void onResponse(String response) {
            Log.e("------------","-------"+response);
            try {
                int first;
                // Both lists are cleared even when the new reply has no entries, so an empty range
                // draws an empty line instead of the previous one.
                mAxisXValues.clear();
                mPointValues.clear();
                SensorChartInfo chartBean = GsonUtils.parseJsonWithGson(response.toString(),
                        SensorChartInfo.class);
                // Nothing is added when the data list is empty; the chart is still rebuilt and
                // shown with no points.
                if (chartBean.getData().size() > 0) {
                    // Duplicates are removed first, then at most the last 40 entries are kept.
                    // With 55 entries, first is 15 and indices 15 to 54 are drawn.
                    List<SensorChartInfo.SensorChartBean> entries = ToolUtils.removeDuplicateTimes(chartBean.getData());
                    if (entries.size() > 40) {
                        first = entries.size() - 40;
                    } else {
                        first = 0;
                    }
                    // X positions keep the entry's index in the de-duplicated list, so in the
                    // 55-entry case the chart starts at x = 15, not 0.
                    for (int i = first; i < entries.size(); i++) {
                        // Entries with an empty value are skipped and add neither a point nor a
                        // label, which leaves a gap at that x position.
                        if (!TextUtils.isEmpty(entries.get(i).getChannelValue())) {
                            // Each label sits at the same x as its point and shows the entry's
                            // bizTime text.
                            mAxisXValues.add(new AxisValue(i).setLabel(entries.get(i).
                                    getBizTime()));
                            // The value is parsed as a float; text that is not a number throws,
                            // and the catch below leaves the chart unchanged after the lists were
                            // cleared.
                            mPointValues.add(new PointValue(i, Float.parseFloat(entries.get(i).
                                    getChannelValue())));
                        }
                    }
                }
                //折线的颜色（白色）
                Line line = new Line(mPointValues).setColor(Color.WHITE);
                // Values are formatted with 2 decimal digits when a label is shown.
                line.setFormatter(new SimpleLineChartValueFormatter(2));
                line.setStrokeWidth(1);
                //折线图上每个数据点的形状  （这里是圆形 ）
                line.setPointRadius(3);
                line.setShape(ValueShape.CIRCLE);
                // Labels appear only for a selected point, so up to 40 points do not crowd the
                // chart with text.
                line.setHasLabelsOnlyForSelected(true);
                List<Line> lines = new ArrayList<>();
                lines.add(line);
                LineChartData data = new LineChartData();
                data.setLines(lines);
                // The bottom axis uses the collected labels, tilted at size 8 and limited to 5
                // characters of width, with grid lines.
                data.setAxisXBottom(new Axis().setHasTiltedLabels(true).setTextSize(8).
                        setTextColor(getResources().getColor(R.color.unselected)).setMaxLabelChars(5)
                        .setHasLines(true)
                        .setValues(mAxisXValues));
                data.setAxisYLeft(new Axis().setHasLines(false).setMaxLabelChars(5).setTextSize(10).
                        setTextColor(getResources().getColor(R.color.unselected)));
                //  设置行为属性，支持缩放、滑动以及平移
                chartView.setZoomType(ZoomType.HORIZONTAL);
                chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                // The new data replaces the whole chart model, so no line from an earlier range
                // remains.
                chartView.setLineChartData(data);
                // Starts the data animation, and invalidate then requests a redraw, before the
                // chart is made visible.
                chartView.startDataAnimation();
                chartView.invalidate();
                chartView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
