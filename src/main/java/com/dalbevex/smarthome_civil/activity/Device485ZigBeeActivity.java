/*
 * Shows voltage, current and energy readings for one 485 ZigBee channel, decoded from hex
 * pass-through data in Zigbee_485 bus messages. onCreate fills the channel fields from separate
 * intent extras when MyApplication reports the device state as true, and otherwise from a
 * serialized ChannelInfos bean. Those fields set the title and are forwarded to BindingAddActivity
 * by the edit button. The activity sends no request itself, so the readings change only as
 * matching messages arrive while it is registered: from onCreate, again in each onResume, until
 * each onPause.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.ZigBeeInfo;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

/**
 * 485zigbee 485能耗
 */
public class Device485ZigBeeActivity extends Activity implements View.OnClickListener{
	
	private ChannelInfos mInfo;

	private TextView mTitle;
	
	private TextView mElectricTv;

	private TextView mEnergyTv;

	private TextView mVoltageTv;

	private String mChannelNumber;

	private String mChannelId;

	private String mChannelName;

	private String mChannelStatus;

	private String mChannelValue;

	private String mDeviceMac;

	private String mDeviceType;

	private String mDeviceId;

	private String mGatewaySeq;

	private String mChannelIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
		StatusBarUtil.StatusBarLightMode(this);
		setContentView(R.layout.activity_485zigbee);
		
		initViews();
		EventBus.getDefault().register(this);
		// Each extra is copied only when non-empty, so a missing extra leaves its field null and
		// BindingAddActivity later receives null for it.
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
				// Device type is upper-cased in both branches, so the value forwarded on edit does
				// not depend on the sender's casing.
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
			mTitle.setText(mChannelName);
		}else {
			if (getIntent().getSerializableExtra("bean")!=null) {
				mInfo =(ChannelInfos) getIntent().getSerializableExtra("bean");
				mTitle.setText(mInfo.getChannelName());
				mDeviceType = mInfo.getDeviceType().toUpperCase();
				mChannelNumber = mInfo.getChannelNumber();
				mChannelId = mInfo.getChannelId();
				mChannelName = mInfo.getChannelName();
				mDeviceMac = mInfo.getDeviceMac();
				mGatewaySeq = mInfo.getGatewaySeq();
				mDeviceId = mInfo.getDeviceId();
				mChannelIcon = mInfo.getAppChannelIcon();
				mDeviceType = mInfo.getDeviceType().toUpperCase();
				mChannelValue = mInfo.getChannelValue();
				mChannelStatus = mInfo.getChannelStatus();
			}
		}
		

		
	
	}

	private void initViews() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mElectricTv = (TextView) findViewById(R.id.electric_tv);
		mEnergyTv = (TextView) findViewById(R.id.energy_tv);
		mVoltageTv = (TextView) findViewById(R.id.voltage_tv);
		TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
		mEditTv.setOnClickListener(this);
		if (MyApplication.getDeviceState()) {
			mEditTv.setVisibility(View.VISIBLE);
		}else {
			mEditTv.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit_tv:
			startActivity(new Intent(Device485ZigBeeActivity.this, BindingAddActivity.class).putExtra("state", "2").
					putExtra("ChannelNumber", mChannelNumber).putExtra("DeviceMac", mDeviceMac).putExtra("ChannelId", mChannelId)
					.putExtra("position", getIntent().getStringExtra("position")).putExtra("DeviceType", mDeviceType)
					.putExtra("DeviceId", mDeviceId).putExtra("ChannelName", mChannelName).putExtra("ChannelIcon", mChannelIcon));
			// This screen closes once the editor opens, so leaving BindingAddActivity does not
			// return here.
			finish();
			break;

		default:
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message){
		try {
			// The JsonInfo parse only supplies State and Type; the full ZigBeeInfo parse runs only
			// for Zigbee_485 replies. Malformed input, or a null State or Type, throws and is
			// swallowed by the catch.
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			if (job.getState().equals("Success") && job.getType().equals("Zigbee_485")) {
				ZigBeeInfo mInfo= GsonUtils.parseJsonWithGson(message.toString(), ZigBeeInfo.class);
				// A payload of 24 to 26 characters is read as a voltage and current frame, using
				// zero-based positions. Voltage is the three hex digits at 7 to 9 times 10^(p-3),
				// where p is the hex digit at 13. Current is the three digits at 15 to 17, scaled
				// the same way by the digit at 21. Example: "0DC" with p = 3 gives 220 x 10^0,
				// shown as 220.000; "1F4" with a digit of 1 gives 500 x 10^-2, shown as 5.000.
				if (mInfo!=null && mInfo.getPassThroughData().length()>23 && mInfo.getPassThroughData().length()<27) {
					int _v = Integer.parseInt(mInfo.getPassThroughData().substring(7, 10), 16);//电压
					int _p = Integer.parseInt(mInfo.getPassThroughData().substring(13, 14), 16);
					int _i = Integer.parseInt(mInfo.getPassThroughData().substring(15, 18), 16);
					int _d = Integer.parseInt(mInfo.getPassThroughData().substring(21, 22), 16);
					DecimalFormat   fnum   =   new DecimalFormat("0.000");
					String mV = fnum.format(_v*Math.pow(10, _p-3));
					String mI = fnum.format(_i*Math.pow(10, _d-3));
					mVoltageTv.setText(mV);
					mElectricTv.setText(mI);
				}else if (mInfo!=null && !mInfo.getPassThroughData().equals("ff") && mInfo.getPassThroughData().length()>15 && mInfo.getPassThroughData().length()<19) {
					double pulse = Double.valueOf(Integer.parseInt(mInfo.getPassThroughData().substring(6, 10), 16))*1024*64;//脉冲数
					double   pulse2 = Double.valueOf(Integer.parseInt(mInfo.getPassThroughData().substring(10, 14), 16));
					double mVla = (pulse+pulse2)/100;
					mEnergyTv.setText(mVla+"");
				}
			}else if (job.getState()!=null&&job.getState().equals("Success") && job.getType().equals("OverTime")) {
				ToolUtils.showTost(Device485ZigBeeActivity.this, "网络不给力，请稍后重试！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered again after a pause; the first resume finds it registered by onCreate.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Because the registration ends here and onDestroy is not overridden, a finished activity
	 * leaves no registration on the bus.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// From this point until onResume, bus messages are no longer delivered to this activity.
		EventBus.getDefault().unregister(this);
	}

}
