/*
 * Shows one metering channel of a device: a switch icon for its on/off value, an electricity
 * reading and a line chart of past status values. Channel identifiers come either from separate
 * intent string extras or from a serialized ChannelInfos under "bean", chosen by
 * MyApplication.getDeviceState(). Live state arrives as JSON strings over EventBus in
 * helloEventBus, which updates isState and the icon. Taps on the icon send commands through
 * ControlUtils and wait for that reply instead of changing state locally. Chart data is fetched
 * over HTTP and drawn by the inner OnResponse, with mPostion selecting which status field to plot.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsInfo;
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

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so helloEventBus receives
 * messages only between those two calls.
 */
public class DeviceMeteringActivity extends Activity implements
		OnClickListener {
	private LineChartView mChart;
	private ImageView mLampCb;
	private TextView mElectricityTv, nameTv, mDayTv, mWeekTv, monthTv,
			mYearTv, mLinkageName;
	/**
	 * Identifiers and values of the shown channel, filled in onCreate; an extra that is missing or
	 * empty leaves its field null. mGatewayId and mDeviceId are set only on the intent-extras
	 * path.
	 */
	private String mGatewayId, mGatewaySeq, mDeviceMac, mChannelId, mChannelName;
	private String mDeviceId, mChannelNumber, mDeviceType, mChannelValue,
			mChannelIcon, mChannelStatus;
	/**
	 * Mirrors the channel's last known value: true for "1", false for "0", unchanged for anything
	 * else. The lamp click reads it to choose the command value.
	 */
	private boolean isState = false;
	private ChannelInfos mInfo;
	/**
	 * Chart buffers shared by every OnResponse; each response clears and refills them, so only the
	 * latest reply is plotted.
	 */
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private TextView mNameTv, mNumberTv, mSymbolTv, mStateTv;
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
	/**
	 * Index, 0 to 3, of the '+'-separated status field that OnResponse plots; the day, week, month
	 * and year buttons set it before each request.
	 */
	private int mPostion = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.transparencyBar(this);
		setContentView(R.layout.activity_device_metering);
		EventBus.getDefault().register(this);
		initviews();
		// In device-state mode each field comes from its own string extra. DeviceType is
		// upper-cased so that helloEventBus, which upper-cases the incoming type, can compare the
		// two.
		if (MyApplication.getDeviceState()) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelNumber")))
				mChannelNumber = getIntent().getStringExtra("ChannelNumber");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelId")))
				mChannelId = getIntent().getStringExtra("ChannelId");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelName")))
				mChannelName = getIntent().getStringExtra("ChannelName");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac")))
				mDeviceMac = getIntent().getStringExtra("DeviceMac");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewaySeq")))
				mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType")))
				mDeviceType = getIntent().getStringExtra("DeviceType")
						.toUpperCase();
			if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId")))
				mDeviceId = getIntent().getStringExtra("DeviceId");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon")))
				mChannelIcon = getIntent().getStringExtra("ChannelIcon");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelValue")))
				mChannelValue = getIntent().getStringExtra("ChannelValue");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelStatus")))
				mChannelStatus = getIntent().getStringExtra("ChannelStatus");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewayId")))
				mGatewayId = getIntent().getStringExtra("GatewayId");
		} else {
			// Otherwise fields come from a ChannelInfos in the "bean" extra; if it is absent,
			// every field stays null.
			ChannelInfos info = (ChannelInfos) getIntent().getSerializableExtra(
					"bean");
			if (info != null) {
				mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
				if (!TextUtils.isEmpty(mInfo.getChannelName()))
					mChannelName = mInfo.getChannelName();
				if (!TextUtils.isEmpty(mInfo.getChannelId()))
					mChannelId = mInfo.getChannelId();
				if (!TextUtils.isEmpty(mInfo.getChannelNumber()))
					mChannelNumber = mInfo.getChannelNumber();
				if (!TextUtils.isEmpty(mInfo.getGatewaySeq()))
					mGatewaySeq = mInfo.getGatewaySeq();
				if (!TextUtils.isEmpty(mInfo.getDeviceMac()))
					mDeviceMac = mInfo.getDeviceMac();
				if (!TextUtils.isEmpty(mInfo.getDeviceType()))
					mDeviceType = mInfo.getDeviceType().toUpperCase();
				if (!TextUtils.isEmpty(mInfo.getAppChannelIcon()))
					mChannelIcon = mInfo.getAppChannelIcon();
				if (!TextUtils.isEmpty(mInfo.getChannelValue()))
					mChannelValue = mInfo.getChannelValue();
				if (!TextUtils.isEmpty(mInfo.getChannelStatus()))
					mChannelStatus = mInfo.getChannelStatus();
			}
		}

		if (!TextUtils.isEmpty(mChannelName))
			nameTv.setText(mChannelName);
		// "1" shows icon_off and sets isState true, "0" shows icon_switch; any other value keeps
		// the layout's default image.
		if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)
				&& mChannelValue.equals("1")) {
			isState = true;
			mLampCb.setImageResource(R.drawable.icon_off);
		} else if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)
				&& mChannelValue.equals("0")) {
			isState = false;
			mLampCb.setImageResource(R.drawable.icon_switch);
		}
		// Queries the channel's power. A Control reply whose commandType is GetPower is handled in
		// helloEventBus without the success toast.
		ControlUtils.Control("Control", mDeviceMac, "GetPower", mGatewaySeq,
				mChannelNumber, "1", mChannelId);
		// The chart is loaded only when getLoginUserId() is non-empty. mPostion is reset to 0 so the
		// first status field is plotted.
		if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
			mPostion = 0;
			// The reply is handled asynchronously by OnResponse, which plots field mPostion of
			// each record.
			OkHttpUtils.post()
					.url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60 * 1000).execute(new OnResponse());
		}
	}

	private void initviews() {
		ImageView mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.title);
		mLampCb = (ImageView) findViewById(R.id.lamp_cb);
		mLampCb.setOnClickListener(this);
		mElectricityTv = (TextView) findViewById(R.id.electricity_tv);
		TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
		mEditTv.setOnClickListener(this);
		// The edit button is shown only in device-state mode, the same mode in which onResume
		// reads the "position" extra.
		if (MyApplication.getDeviceState())
			mEditTv.setVisibility(View.VISIBLE);
		else
			mEditTv.setVisibility(View.GONE);
		mDayTv = (TextView) findViewById(R.id.day_tv);
		mDayTv.setOnClickListener(this);
		mWeekTv = (TextView) findViewById(R.id.week_tv);
		mWeekTv.setOnClickListener(this);
		monthTv = (TextView) findViewById(R.id.month_tv);
		monthTv.setOnClickListener(this);
		mYearTv = (TextView) findViewById(R.id.year_tv);
		mYearTv.setOnClickListener(this);
		mChart = (LineChartView) findViewById(R.id.chart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hands the launching intent back unchanged as the result, with RESULT_OK.
		case R.id.back:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.lamp_cb:
			// Commands go out only when device state is off and the type is not 0109. isState is
			// not flipped here; it changes when helloEventBus gets the following UploadData or
			// GetValue. For example, with isState false the value sent is "1".
			if (!MyApplication.getDeviceState()
					&& !mDeviceType.equals("0109")) {
				if (isState == false)
					ControlUtils.Control("Control", mDeviceMac, "Default",
							mGatewaySeq, mChannelNumber, "1", mChannelId);
				else
					ControlUtils.Control("Control", mDeviceMac, "Default",
							mGatewaySeq, mChannelNumber, "0", mChannelId);
			}
			break;
		case R.id.edit_tv:
			// Opens BindingAddActivity in state "2", forwarding the channel identifiers and the
			// caller's position extra.
			startActivity(new Intent(this, BindingAddActivity.class).putExtra(
					"state", "2").putExtra("ChannelNumber", mChannelNumber)
					.putExtra("DeviceMac", mDeviceMac)
					.putExtra("ChannelId", mChannelId)
					.putExtra("position", getIntent().getStringExtra("position"))
					.putExtra("DeviceType", mDeviceType)
					.putExtra("DeviceId", mDeviceId)
					.putExtra("ChannelName", mChannelName)
					.putExtra("ChannelIcon", mChannelIcon));
			break;
		case R.id.day_tv:
			// Each range button highlights itself, clears the other three and re-posts the same
			// request (type "d", same start and end times). Only mPostion differs, so the buttons
			// switch which status field is plotted, not the time span.
			if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
				mDayTv.setBackgroundResource(R.drawable.time_bg_pressed);
				mWeekTv.setBackgroundResource(android.R.color.transparent);
				monthTv.setBackgroundResource(android.R.color.transparent);
				mYearTv.setBackgroundResource(android.R.color.transparent);
				mPostion=0;
				OkHttpUtils
						.post()
						.url(ConstantUtil.URL
								+ ConstantUtil.GETCHANNELAVGSTATUS)
						.addParams("type", "d")
						.addParams("startTime", ToolUtils.getStartTime())
						.addParams("endTime", ToolUtils.getEndTime())
						.addParams("channelId", mChannelId).build()
						.connTimeOut(60 * 1000).execute(new OnResponse());
			}
			break;
		case R.id.week_tv:
			if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
				mWeekTv.setBackgroundResource(R.drawable.time_bg_pressed);
				mDayTv.setBackgroundResource(android.R.color.transparent);
				monthTv.setBackgroundResource(android.R.color.transparent);
				mYearTv.setBackgroundResource(android.R.color.transparent);
				mPostion=1;
				OkHttpUtils
						.post()
						.url(ConstantUtil.URL
								+ ConstantUtil.GETCHANNELAVGSTATUS)
						.addParams("type", "d")
						.addParams("startTime", ToolUtils.getStartTime())
						.addParams("endTime", ToolUtils.getEndTime())
						.addParams("channelId", mChannelId).build()
						.connTimeOut(60 * 1000).execute(new OnResponse());
			}
			break;
		case R.id.month_tv:
			if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
				monthTv.setBackgroundResource(R.drawable.time_bg_pressed);
				mDayTv.setBackgroundResource(android.R.color.transparent);
				mWeekTv.setBackgroundResource(android.R.color.transparent);
				mYearTv.setBackgroundResource(android.R.color.transparent);
				mPostion=2;
				OkHttpUtils
						.post()
						.url(ConstantUtil.URL
								+ ConstantUtil.GETCHANNELAVGSTATUS)
						.addParams("type", "d")
						.addParams("startTime", ToolUtils.getStartTime())
						.addParams("endTime", ToolUtils.getEndTime())
						.addParams("channelId", mChannelId).build()
						.connTimeOut(60 * 1000).execute(new OnResponse());
			}
			break;
		case R.id.year_tv:
			if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
				mYearTv.setBackgroundResource(R.drawable.time_bg_pressed);
				mDayTv.setBackgroundResource(android.R.color.transparent);
				mWeekTv.setBackgroundResource(android.R.color.transparent);
				monthTv.setBackgroundResource(android.R.color.transparent);
				mPostion=3;
				OkHttpUtils
						.post()
						.url(ConstantUtil.URL
								+ ConstantUtil.GETCHANNELAVGSTATUS)
						.addParams("type", "d")
						.addParams("startTime", ToolUtils.getStartTime())
						.addParams("endTime", ToolUtils.getEndTime())
						.addParams("channelId", mChannelId).build()
						.connTimeOut(60 * 1000).execute(new OnResponse());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Main-thread EventBus handler for raw JSON strings. The progress dialog is dismissed for
	 * every message before any type check. A parse failure or null field throws into the catch,
	 * which only prints the trace, so such a message is dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			ToolUtils.dismissProgressDialog();
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(),
					JsonInfo.class);
			// UploadData is accepted only for this device type, this MAC and a first deviceData
			// entry with this channel number; later entries are never examined.
			if (job.getType().equals("UploadData")
					&& job.getDeviceType().toUpperCase().equals(mDeviceType)) {
				DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(
						message.toString(), DeviceDetailsBean.class);
				if (mInfo.getDeviceMac().equals(mDeviceMac)
						&& mInfo.getDeviceData().get(0).getChannelNumber()
								.equals(mChannelNumber)) {
					if (mInfo.getDeviceData().get(0).getChannelNumber()
							.equals(mChannelNumber)
							&& !TextUtils.isEmpty(mInfo.getDeviceData().get(0)
									.getChannelValue())
							&& mInfo.getDeviceData().get(0).getChannelValue()
									.equals("1")) {
						isState = true;
						mLampCb.setImageResource(R.drawable.icon_off);
					} else if (mInfo.getDeviceData().get(0).getChannelNumber()
							.equals(mChannelNumber)
							&& !TextUtils.isEmpty(mInfo.getDeviceData().get(0)
									.getChannelValue())
							&& mInfo.getDeviceData().get(0).getChannelValue()
									.equals("0")) {
						isState = false;
						mLampCb.setImageResource(R.drawable.icon_switch);
					}
					// For type 0401 the electricity text is the fourth field of the first entry's
					// status; e.g. "1+2+3+4.5" shows "4.5". The type here is compared without
					// upper-casing. A status with fewer than four fields throws and is dropped by
					// the catch.
					if (!TextUtils.isEmpty(job.getDeviceType())
							&& job.getDeviceType().equals("0401")
							&& !TextUtils.isEmpty(mInfo.getDeviceData().get(0)
									.getChannelStatus())) {
						// The pattern "[+]" splits on a literal plus, because a bare + would be a
						// regex quantifier.
						String[] s = mInfo.getDeviceData().get(0)
								.getChannelStatus().split("[+]");
						mElectricityTv.setText(s[3]);
					}
				}
			} else if (!TextUtils.isEmpty(job.getState())
					&& job.getState().equals("Success")
					&& job.getType().equals("GetValue")) {
				// GetValue replies carry the value at top level, parsed as DeviceDetailsInfo; no
				// MAC or channel check is made here.
				DeviceDetailsInfo mInfo = GsonUtils.parseJsonWithGson(
						message.toString(), DeviceDetailsInfo.class);
				if (!TextUtils.isEmpty(mInfo.getChannelValue())
						&& mInfo.getChannelValue().equals("1")) {
					isState = true;
					mLampCb.setImageResource(R.drawable.icon_off);
				} else if (!TextUtils.isEmpty(mInfo.getChannelValue())
						&& mInfo.getChannelValue().equals("0")) {
					isState = false;
					mLampCb.setImageResource(R.drawable.icon_switch);
				}
			} else if (!TextUtils.isEmpty(job.getState())
					&& job.getState().equals("Success")
					&& job.getType().equals("Control")
					&& job.getIdentifier().equals(ControlUtils.sendTime)) {
				// Control replies count only when their identifier equals ControlUtils.sendTime.
				// Success shows a toast for every command type except GetPower, so the power query
				// from onCreate stays silent.
				if (!TextUtils.isEmpty(job.getData().getCommandType())
						&& !job.getData().getCommandType().equals("GetPower"))
					ToolUtils.showTost(this, "操作成功!");
			} else if (!TextUtils.isEmpty(job.getState())
					&& job.getState().equals("Failure")
					&& job.getType().equals("Control")
					&& job.getIdentifier().equals(ControlUtils.sendTime)) {
				// A failed matched command shows the msg carried in the reply.
				ToolUtils.showTost(this, job.getMsg());
			} else if (!TextUtils.isEmpty(job.getState())
					&& job.getState().equals("Failure")
					&& job.getType().equals("NoConnection")) {
				// Lost-connection and timeout messages show fixed toasts without any identifier
				// check.
				ToolUtils.showTost(this, "socket断开连接！");
			} else if (!TextUtils.isEmpty(job.getState())
					&& job.getState().equals("Success")
					&& job.getType().equals("OverTime")) {
				ToolUtils.showTost(this, "网络不给力，请稍后重试！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Refreshes the title on each resume from the first group's channel list in
			// MyApplication.mALL, at the index in the "position" extra. A missing extra or an
			// index out of range throws and is caught, leaving the previous title.
			if (MyApplication.getDeviceState())
				nameTv.setText(MyApplication.mALL.getGroupInfos().get(0)
						.getChannelInfos()
						.get(Integer.parseInt(getIntent().getStringExtra("position")))
						.getChannelName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callback for the chart request. onError is empty, so a failed request leaves the chart as it
	 * was.
	 */
	class OnResponse extends StringCallback {

		@Override
		public void onError(Request request, Exception e) {

		}

		@Override
		public void onResponse(String response) {
			Log.e("------------", "-------" + response);
			try {
				// Both lists are cleared first so points from an earlier range never mix with this
				// reply.
				mAxisXValues.clear();
				mPointValues.clear();
				SensorChartInfo chartBean = GsonUtils.parseJsonWithGson(
						response.toString(), SensorChartInfo.class);
				ToolUtils.removeDuplicateTimes(chartBean.getData());
				// X positions are record indices labelled with each record's bizTime. A record
				// whose status or selected field is empty gets a label but no point, leaving a
				// gap. E.g. with mPostion 1 and status "1.2+3.4+5.6+7.8" at index 2, the point is
				// (2, 3.4).
				for (int i = 0; i < ToolUtils.removeDuplicateTimes(
						chartBean.getData()).size(); i++) {
					mAxisXValues.add(new AxisValue(i).setLabel(chartBean
							.getData().get(i).getBizTime()));
					if (!TextUtils.isEmpty(ToolUtils.removeDuplicateTimes(
							chartBean.getData()).get(i).getChannelStatus())) {
						// mPostion picks which '+'-separated field of the status is plotted
						String[] fields = ToolUtils.removeDuplicateTimes(
								chartBean.getData()).get(i).getChannelStatus()
								.split("[+]");
						// A status with fewer than mPostion+1 fields, or a field that is not a
						// number, throws, and the catch abandons the whole chart update.
						if (mPostion==0 && !TextUtils.isEmpty(fields[0])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[0])));
						}else if (mPostion==1 && !TextUtils.isEmpty(fields[1])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[1])));
						}else if (mPostion==2 && !TextUtils.isEmpty(fields[2])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[2])));
						}else if (mPostion==3 && !TextUtils.isEmpty(fields[3])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[3])));
						}
					}
				}
				// A single white line with circle markers holds all points.
				Line line = new Line(mPointValues).setColor(Color.WHITE)
						.setStrokeWidth(1).setPointRadius(3)
						.setShape(ValueShape.CIRCLE);
				line.setHasLabelsOnlyForSelected(false);
				List<Line> lines = new ArrayList<Line>();
				lines.add(line);
				LineChartData data = new LineChartData();
				data.setLines(lines);
				Axis axisX = new Axis();
				axisX.setHasTiltedLabels(true);
				axisX.setTextSize(8);
				axisX.setTextColor(Color.WHITE);
				// setMaxLabelChars(5) reserves room for five label characters per axis.
				axisX.setMaxLabelChars(5);
				axisX.setHasLines(true);
				axisX.setValues(mAxisXValues);
				Axis axisY = new Axis().setHasLines(false).setMaxLabelChars(5)
						.setTextColor(Color.WHITE).setTextSize(10);
				data.setAxisXBottom(axisX);
				data.setAxisYLeft(axisY);
				// Horizontal zoom and container scrolling let the user pan to records beyond the
				// first window.
				mChart.setInteractive(true);
				mChart.setZoomType(ZoomType.HORIZONTAL);
				mChart.setContainerScrollEnabled(true,
						ContainerScrollType.HORIZONTAL);
				mChart.setLineChartData(data);
				mChart.startDataAnimation();
				mChart.setVisibility(View.VISIBLE);
				mChart.invalidate();
				// The viewport is taken after setLineChartData so it spans the new data, then
				// narrowed to x 0 to 5, about six records, with the rest reached by scrolling.
				Viewport v = new Viewport(mChart.getMaximumViewport());
				v.left = 0;
				v.right = 5;
				mChart.setCurrentViewport(v);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
