/*
 * A screen for one switchable channel. It loads the channel's identifiers either from separate
 * string extras or from a serialized ChannelInfos bean, depending on
 * MyApplication.getDeviceState(), and then shows the switch image that matches the stored value. A
 * tap sends a ControlUtils "Control" request for the opposite of isState, but the image and
 * isState change only when a matching reply later reaches helloEventBus through EventBus. For
 * device type "0401" a power row is shown, and a "GetPower" request sent at creation fills it in.
 * EventBus registration spans onCreate to onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class DeviceLightingActivity extends Activity implements View.OnClickListener {
	private TextView nameTv;
	private ImageView mLampCb;
	private DeviceLightingActivity mActivity;
	/**
	 * True when the last known channel value is "1" (image icon_off). It is set in onCreate and
	 * helloEventBus, never by the tap itself.
	 */
	private boolean isState = false;
	private String mDeviceType;
	private RelativeLayout mElectricityRl;
	private TextView mElectricityTv;
	/**
	 * Set only when getDeviceState() is false. helloEventBus declares locals with the same name
	 * that hide this field.
	 */
	private ChannelInfos mInfo;
	private String mChannelName;
	private String mDeviceMac;
	private String mChannelId;
	private String mChannelNumber;
	private String mGatewaySeq;
	private String mChannelIcon;
	private String mChannelValue;
	private String mDeviceId;
	private String mGatewayId;
	private String mChannelStatus;
	private RippleImageView rippleImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.transparencyBar(this);
		mActivity = this;
		setContentView(R.layout.activity_device_lighting);
		// Registered before the GetPower request below is sent, so its reply can reach
		// helloEventBus.
		EventBus.getDefault().register(this);
		// Must run before the branches below, which write to nameTv and mLampCb.
		initviews();
		// Each missing or empty extra leaves its field null. DeviceId, ChannelStatus and GatewayId
		// are filled only in this branch.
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
				// Upper-cased so it matches the upper-case codes below and the upper-cased device
				// type of incoming UploadData messages.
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
			nameTv.setText(mChannelName);
		} else {
			// If no bean was passed, every field stays null and the title is not set.
			mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
			if (mInfo != null) {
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
				nameTv.setText(mChannelName);
			}
		}
		// For types other than "0C01", a value of "1" gives isState true and icon_off, and "0"
		// gives false and icon_switch. Any other value keeps the layout's default image with
		// isState false.
		if (!TextUtils.isEmpty(mDeviceType)) {
			if (!mDeviceType.equals("0C01")) {
				if ((mChannelValue != null && !TextUtils.isEmpty(mChannelValue)) && mChannelValue.equals("1")) {
					isState = true;
					mLampCb.setImageResource(R.drawable.icon_off);
				} else if (!TextUtils.isEmpty(mDeviceType) && mChannelValue != null
						&& !TextUtils.isEmpty(mChannelValue) && mChannelValue.equals("0")) {
					isState = false;
					mLampCb.setImageResource(R.drawable.icon_switch);
				}
			}
		}
		if (mDeviceType != null && mDeviceType.equals("0401")) {
			mElectricityRl.setVisibility(View.VISIBLE);
			// The reply is expected as an UploadData message, whose channel status fills
			// mElectricityTv in helloEventBus.
			ControlUtils.Control("Control", mDeviceMac, "GetPower", mGatewaySeq, mChannelNumber, "1",
					mChannelId);
		} else {
			mElectricityRl.setVisibility(View.GONE);
		}
	}

	private void initviews() {
		ImageView mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.title);
		mLampCb = (ImageView) findViewById(R.id.lamp_cb);
		mLampCb.setOnClickListener(this);
		mElectricityRl = (RelativeLayout) findViewById(R.id.electricity_rl);
		mElectricityTv = (TextView) findViewById(R.id.electricity_tv);
		TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
		mEditTv.setOnClickListener(this);
		// The edit link appears only in the mode where mDeviceId and the "position" extra come
		// from the intent.
		if (MyApplication.getDeviceState()) {
			mEditTv.setVisibility(View.VISIBLE);
		} else {
			mEditTv.setVisibility(View.GONE);
		}
		rippleImageView = (RippleImageView) findViewById(R.id.rippleImageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Hands the launching intent back unchanged with RESULT_OK.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.edit_tv:
			// "position" is forwarded straight from the launching intent, and onResume reads the
			// same extra to refresh the title.
			startActivity(new Intent(mActivity, BindingAddActivity.class).putExtra("state", "2")
					.putExtra("ChannelNumber", mChannelNumber).putExtra("DeviceMac", mDeviceMac)
					.putExtra("ChannelId", mChannelId).putExtra("position", getIntent().getStringExtra("position"))
					.putExtra("DeviceType", mDeviceType).putExtra("DeviceId", mDeviceId)
					.putExtra("ChannelName", mChannelName)
					.putExtra("ChannelIcon", mChannelIcon));
			break;
		case R.id.lamp_cb:

			// Taps do nothing when getDeviceState() is true or the type is "0109". The ripple is
			// the only immediate feedback, since the image waits for a reply.
			if (!MyApplication.getDeviceState() && !mDeviceType.equals("0109")) {
				rippleImageView.startWaveAnimation();
				// Send the opposite of the current switch state
				if (!isState) {
					ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber,
							"1", mChannelId);
				} else {
					ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber,
							"0", mChannelId);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread, so the handler updates views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			// Every incoming message dismisses the progress dialog, whatever its type.
			ToolUtils.dismissProgressDialog();
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			// UploadData is handled only when its device type equals this screen's. Only the first
			// entry of getDeviceData() is then checked against this MAC and channel number.
			if (job.getType().equals("UploadData") && job.getDeviceType().toUpperCase().equals(mDeviceType)) {
				DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
				if (mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0).getChannelNumber()
						.equals(mChannelNumber) && mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {
					isState = true;
					mLampCb.setImageResource(R.drawable.icon_off);
				} else if (mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0)
						.getChannelNumber().equals(mChannelNumber) && mInfo.getDeviceData().get(0).getChannelValue()
						.equals("0")) {
					isState = false;
					mLampCb.setImageResource(R.drawable.icon_switch);
				}
				// For "0401" the reading is the fourth '+'-separated field of the status.
				if (mDeviceType.equals("0401") && mInfo.getDeviceMac().equals(mDeviceMac) && mInfo.getDeviceData().get(0)
						.getChannelNumber().equals(mChannelNumber) && !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelStatus())) {
					// Example: the status "a+b+c+12.5" splits on a literal '+' into four parts,
					// and index 3 gives "12.5". A status with fewer than four parts throws, the
					// catch below takes it, and the text stays as it was.
					mElectricityTv.setText(mInfo.getDeviceData().get(0).getChannelStatus().split("[+]")[3]);
				}
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("GetValue")) {

				// A successful GetValue is not checked against MAC or channel, so any such reply
				// sets this switch.
				DeviceDetailsInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsInfo.class);
				if (!TextUtils.isEmpty(mInfo.getChannelValue()) && mInfo.getChannelValue().equals("1")) {
					isState = true;
					mLampCb.setImageResource(R.drawable.icon_off);
				} else if (!TextUtils.isEmpty(mInfo.getChannelValue()) && mInfo.getChannelValue().equals("0")) {
					isState = false;
					mLampCb.setImageResource(R.drawable.icon_switch);
				}
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {
				if (!TextUtils.isEmpty(job.getData().getCommandType())
						&& !job.getData().getCommandType().equals("GetPower")) {
					ToolUtils.showTost(this, "操作成功！");
				}
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
					&& job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {
				// Shows the failure text carried in the reply.
				ToolUtils.showTost(this, job.getMsg());
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
					&& job.getType().equals("NoConnection")) {
				ToolUtils.showTost(this, "socket断开连接！");
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("OverTime")) {
				ToolUtils.showTost(this, "请求超时");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered here so that events stop reaching a finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Refreshes the title on each resume, for example after a rename in
			// BindingAddActivity. The name is read from the first group's channel list at index
			// "position". A missing position makes parseInt throw, which is caught and leaves the
			// title unchanged.
			if (MyApplication.getDeviceState()) {
				nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
						.get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
