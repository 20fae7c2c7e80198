/*
 * Shows one metering channel: a switch icon, a live reading and a line chart of past readings.
 * onCreate collects the channel's identity either from separate intent extras (when
 * MyApplication.getDeviceState() is true) or from a serialized ChannelInfos "bean". It then asks
 * ControlUtils with "GetPower" and posts a history request whose reply OnResponse draws. The tab
 * clicks set postion, which picks one field of a '+'-joined status string both for the chart and
 * for the live text. helloEventBus takes String messages from EventBus to update the switch and
 * the reading; registration happens in onCreate and is undone in onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class DeviceAmmeterActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Serialized channel record read from the "bean" extra; only filled in the branch where
	 * getDeviceState() is false.
	 */
	private ChannelInfos mInfo;
	private ImageView mLampCb;
	private TextView mElectricityTv;
	private String mChannelName;
	private TextView nameTv;
	private TextView mDayTv;
	private TextView monthTv;
	private TextView mYearTv;
	private TextView mWeekTv;
	/**
	 * Mirrors the channel value: true after a "1", false after a "0". The lamp click sends the
	 * opposite value, so this must track every update that changes the icon.
	 */
	private boolean isState = false;
	private String mChannelId;
	private String mDeviceMac;
	private String mGatewaySeq;
	private LineChartView mChart;
	private String mDeviceType;
	private String mGatewayId;
	private String mChannelIcon;
	/**
	 * Selected tab, "0" to "3"; used as the index into the '+'-split status string in both
	 * OnResponse and helloEventBus. Starts at "0" to match the first tab.
	 */
	private String postion = "0";
	/**
	 * Switch value as a string; only "1" and "0" are acted on, and any other value leaves the icon
	 * and isState unchanged.
	 */
	private String mChannelValue;
	private String mDeviceId;
	private String mChannelNumber;
	private String mChannelStatus;
	private TextView mSymbolTv;
	private TextView mNameTv;
	private TextView mNumberTv;
	private TextView mLinkageName;
	private TextView mStateTv;
	/**
	 * Chart points and x-axis labels, kept as fields and refilled by every OnResponse, so they
	 * must be cleared before each rebuild.
	 */
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.transparencyBar(this);
		setContentView(R.layout.activity_device_metering);
		// Registering here means events can arrive as soon as the screen is created; onDestroy
		// holds the matching unregister.
		EventBus.getDefault().register(this);
		initviews();
		// Two ways in: separate extras when the device-state flag is set, otherwise one
		// ChannelInfos object. Empty extras are skipped, so a field keeps its null default instead
		// of an empty string.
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
				// Upper-cased because helloEventBus compares it with an upper-cased type from each
				// message.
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
			// In this branch mGatewayId and mDeviceId are never set, so they stay null.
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
				if (!TextUtils.isEmpty(mInfo.getAppChannelIcon())) {
					mChannelIcon = mInfo.getAppChannelIcon();
				}
				if (!TextUtils.isEmpty(mInfo.getChannelValue())) {
					mChannelValue = mInfo.getChannelValue();
				}
				if (!TextUtils.isEmpty(mInfo.getChannelStatus())) {
					mChannelStatus = mInfo.getChannelStatus();
				}
			}

		}
		if (!TextUtils.isEmpty(mChannelName)) {
			nameTv.setText(mChannelName);
		}
		// "1" shows icon_off and sets isState; "0" shows icon_switch and clears it. A null or
		// other value keeps the layout's default image.
		if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)
				&& mChannelValue.equals("1")) {
			isState = true;
			mLampCb.setImageResource(R.drawable.icon_off);
		} else if (mChannelValue != null && !TextUtils.isEmpty(mChannelValue)
				&& mChannelValue.equals("0")) {
			isState = false;
			mLampCb.setImageResource(R.drawable.icon_switch);
		}
		// Issued on every open, with the channel's mac, gateway sequence, number and id, so a
		// reading can come back through helloEventBus.
		ControlUtils.Control("Control", mDeviceMac, "GetPower", mGatewaySeq,
				mChannelNumber, "1", mChannelId);

		// The chart history is only requested when a user id is stored; otherwise the chart keeps
		// its layout state.
		if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
			OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60000).execute(new OnResponse());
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
		// The edit action is offered only in the device-state mode, the same mode that supplies
		// DeviceId and position through extras.
		if (MyApplication.getDeviceState()) {
			mEditTv.setVisibility(View.VISIBLE);
		} else {
			mEditTv.setVisibility(View.GONE);
		}

		mChart = (LineChartView) findViewById(R.id.chart);
		mDayTv = (TextView) findViewById(R.id.day_tv);
		mDayTv.setOnClickListener(this);
		mWeekTv = (TextView) findViewById(R.id.week_tv);
		mWeekTv.setOnClickListener(this);
		monthTv = (TextView) findViewById(R.id.month_tv);
		monthTv.setOnClickListener(this);
		mYearTv = (TextView) findViewById(R.id.year_tv);
		mYearTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hands the incoming intent back unchanged as the RESULT_OK result.
		case R.id.back:
			Intent intent = getIntent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.lamp_cb:
			// Toggling is allowed only outside the device-state mode and for types other than
			// "0109". The value sent is the inverse of isState; isState itself changes only when a
			// reply event arrives.
			if (!MyApplication.getDeviceState()&&!mDeviceType.equals("0109")) {
				if (!isState) {
					ControlUtils.Control("Control", mDeviceMac, "Default",
							mGatewaySeq, mChannelNumber, "1", mChannelId);
				} else {
					ControlUtils.Control("Control", mDeviceMac, "Default",
							mGatewaySeq, mChannelNumber, "0", mChannelId);
				}
			}
			break;
		// Each tab click follows the same steps: set postion, highlight this tab and clear the
		// other three, show the last reading cached in MyApplication for this field, then
		// re-request the history so the chart redraws with this field.
		case R.id.day_tv:
			postion = "0";
			mDayTv.setBackgroundResource(R.drawable.time_bg_pressed);
			mWeekTv.setBackgroundResource(android.R.color.transparent);
			monthTv.setBackgroundResource(android.R.color.transparent);
			mYearTv.setBackgroundResource(android.R.color.transparent);

			// The cached value is written by helloEventBus when postion is "0", so it shows the
			// latest reading seen while this tab was selected.
			mElectricityTv.setText(MyApplication.getVoltage());

			OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60000).execute(new OnResponse());

			break;
		case R.id.week_tv:
			postion = "1";
			mWeekTv.setBackgroundResource(R.drawable.time_bg_pressed);
			mDayTv.setBackgroundResource(android.R.color.transparent);
			monthTv.setBackgroundResource(android.R.color.transparent);
			mYearTv.setBackgroundResource(android.R.color.transparent);

			// Cached by helloEventBus when postion is "1".
			mElectricityTv.setText(MyApplication.getCurrent());

			OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60000).execute(new OnResponse());

			break;
		case R.id.month_tv:
			postion = "2";
			monthTv.setBackgroundResource(R.drawable.time_bg_pressed);
			mDayTv.setBackgroundResource(android.R.color.transparent);
			mWeekTv.setBackgroundResource(android.R.color.transparent);
			mYearTv.setBackgroundResource(android.R.color.transparent);

			// Cached by helloEventBus when postion is "2".
			mElectricityTv.setText(MyApplication.getPower());

			OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60000).execute(new OnResponse());

			break;
		case R.id.year_tv:
			postion = "3";
			mYearTv.setBackgroundResource(R.drawable.time_bg_pressed);
			mDayTv.setBackgroundResource(android.R.color.transparent);
			mWeekTv.setBackgroundResource(android.R.color.transparent);
			monthTv.setBackgroundResource(android.R.color.transparent);

			// Cached by helloEventBus when postion is "3".
			mElectricityTv.setText(MyApplication.getElectricity());

			OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.GETCHANNELAVGSTATUS)
					.addParams("type", "d")
					.addParams("startTime", ToolUtils.getStartTime())
					.addParams("endTime", ToolUtils.getEndTime())
					.addParams("channelId", mChannelId).build()
					.connTimeOut(60000).execute(new OnResponse());

			break;
		// Passes the channel's identity to BindingAddActivity with state "2", forwarding the
		// caller's "position" extra unchanged, then closes this screen.
		case R.id.edit_tv:
			startActivity(new Intent(this, BindingAddActivity.class)
					.putExtra("state", "2")
					.putExtra("ChannelNumber", mChannelNumber)
					.putExtra("DeviceMac", mDeviceMac)
					.putExtra("ChannelId", mChannelId)
					.putExtra("position",
							getIntent().getStringExtra("position"))
					.putExtra("DeviceType", mDeviceType)
					.putExtra("DeviceId", mDeviceId)
					.putExtra("ChannelName", mChannelName)
					.putExtra("ChannelIcon", mChannelIcon));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Callback for the history request; it rebuilds the whole chart from the reply each time.
	 */
	class OnResponse extends StringCallback {
		@Override
		public void onError(Request request, Exception e) {
		}

		@Override
		public void onResponse(String response) {
			try {
				// Both lists are fields, so without these clears each reply would add its points
				// after the previous reply's.
				mAxisXValues.clear();
				mPointValues.clear();
				SensorChartInfo chartBean = GsonUtils.parseJsonWithGson(
						response.toString(), SensorChartInfo.class);
				ToolUtils.removeDuplicateTimes(chartBean.getData());
				// The loop index i is the x value of both the axis label and the point, which
				// keeps labels and points aligned. Entries with an empty status get a label but no
				// point.
				for (int i = 0; i < ToolUtils
						.removeDuplicateTimes(chartBean.getData()).size(); i++) {
					mAxisXValues.add(new AxisValue(i).setLabel(chartBean
							.getData().get(i).getBizTime()));

					if (!TextUtils.isEmpty(ToolUtils.removeDuplicateTimes(
							chartBean.getData()).get(i).getChannelStatus())) {
						// status holds the '+'-joined readings; the selected tab picks one
						String[] fields = ToolUtils
								.removeDuplicateTimes(chartBean.getData()).get(i)
								.getChannelStatus().split("[+]");
						// With postion "2" and a status of "220+1.5+330+12", the split gives four
						// fields and the point at x=i has y=330. A field that does not parse as a
						// float throws, and the catch below stops the rebuild for this reply.
						if (postion.equals("0") && !TextUtils.isEmpty(fields[0])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[0])));
						} else if (postion.equals("1") && !TextUtils.isEmpty(fields[1])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[1])));
						} else if (postion.equals("2") && !TextUtils.isEmpty(fields[2])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[2])));
						} else if (postion.equals("3") && !TextUtils.isEmpty(fields[3])) {
							mPointValues.add(new PointValue(i, Float
									.parseFloat(fields[3])));
						}
					}
				}
				// One white line with circular points; the axes below use white text as well.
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
				// Labels are limited to five characters in width, and x labels are tilted so long
				// time strings fit.
				axisX.setMaxLabelChars(5);
				axisX.setHasLines(true);
				axisX.setValues(mAxisXValues);
				Axis axisY = new Axis().setHasLines(false).setMaxLabelChars(5)
						.setTextColor(Color.WHITE).setTextSize(10);
				data.setAxisXBottom(axisX);
				data.setAxisYLeft(axisY);
				// Horizontal zoom and horizontal container scrolling let the user pan through
				// points outside the initial window.
				mChart.setInteractive(true);
				mChart.setZoomType(ZoomType.HORIZONTAL);
				mChart.setContainerScrollEnabled(true,
						ContainerScrollType.HORIZONTAL);
				mChart.setLineChartData(data);
				mChart.startDataAnimation();
				mChart.setVisibility(View.VISIBLE);
				mChart.invalidate();
				// Read after setLineChartData so the maximum viewport covers the new points; the
				// current window is then narrowed to x 0 to 5, about six points, with the rest
				// reached by scrolling.
				Viewport v = new Viewport(mChart.getMaximumViewport());
				v.left = 0;
				v.right = 5;
				mChart.setCurrentViewport(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives every String posted on the default EventBus, on the main thread. Any progress
	 * dialog is dismissed first, whatever the message type.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			ToolUtils.dismissProgressDialog();
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(),
					JsonInfo.class);

			// An UploadData message is used only when its upper-cased device type equals
			// mDeviceType, its mac equals mDeviceMac and its first data entry has this channel
			// number.
			if (job.getType().equals("UploadData")
					&& job.getDeviceType().toUpperCase().equals(mDeviceType)) {
				DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(
						message.toString(), DeviceDetailsBean.class);

				if (mInfo.getDeviceMac().equals(mDeviceMac)
						&& mInfo.getDeviceData().get(0).getChannelNumber()
								.equals(mChannelNumber)) {
					// Same "1"/"0" handling as in onCreate, so the icon and isState follow pushed
					// values.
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
					// The status is split on '+', and the field picked by postion is shown and
					// also cached in MyApplication, which the tab clicks then display. For
					// example, with postion "1" and status "220+1.5+330+12", the text becomes
					// "1.5".
					if (!TextUtils.isEmpty(job.getDeviceType())
							&& job.getDeviceType().toUpperCase().equals(mDeviceType)&&!TextUtils.isEmpty(mInfo.getDeviceData().get(0)
									.getChannelStatus())) {
						String[] s = mInfo.getDeviceData().get(0)
								.getChannelStatus().split("[+]");
						if (!TextUtils.isEmpty(postion) && postion.equals("0")) {
							mElectricityTv.setText(s[0]);
							MyApplication.setVoltage(s[0]);
						} else if (!TextUtils.isEmpty(postion)
								&& postion.equals("1")) {
							mElectricityTv.setText(s[1]);
							MyApplication.setCurrent(s[1]);
						} else if (!TextUtils.isEmpty(postion)
								&& postion.equals("2")) {
							mElectricityTv.setText(s[2]);
							MyApplication.setPower(s[2]);
						} else if (!TextUtils.isEmpty(postion)
								&& postion.equals("3")) {
							mElectricityTv.setText(s[3]);
							MyApplication.setElectricity(s[3]);
						}
					}
				}
			} else if (job.getState() != null
					&& job.getState().equals("Success")
					&& job.getType().equals("GetValue")) {
				// A successful GetValue reply carries only a channel value, which drives the
				// switch icon; it is not checked against this channel's mac or number.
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

			} else if (job.getState() != null
					&& job.getState().equals("Success")
					&& job.getType().equals("Control")) {

			} else if (job.getState() != null
					&& job.getState().equals("Failure")
					&& job.getType().equals("Control")) {
				// A failed Control shows the message text carried in the reply.
				ToolUtils.showTost(this, job.getMsg());
			} else if (job.getState() != null
					&& job.getState().equals("Failure")
					&& job.getType().equals("NoConnection")) {
				// Connection-loss and timeout messages only show a fixed toast; the screen state
				// is left alone.
				ToolUtils.showTost(this, "socket断开连接！");

			} else if (job.getState() != null
					&& job.getState().equals("Success")
					&& job.getType().equals("OverTime")) {
				ToolUtils.showTost(this, "网络不给力，请稍后重试！");

			}
		} catch (Exception e) {
			// Any parse failure or missing field ends handling of this message without changing
			// anything else.
			e.printStackTrace();
		}
	}

	/**
	 * In the device-state mode the title is read again on each resume from the first group's
	 * channel at the intent's "position" index, so a name changed in the edit screen shows on
	 * return. A missing index or null list is caught and the old title is kept.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (MyApplication.getDeviceState()) {
				nameTv.setText(MyApplication.mALL
						.getGroupInfos()
						.get(0)
						.getChannelInfos()
						.get(Integer.parseInt(getIntent().getStringExtra(
								"position"))).getChannelName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; after this the destroyed activity no longer
		// receives bus events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
