/*
 * Screen that shows and sets the brightness of one dimmable light channel. In onCreate it fills
 * the channel identity fields from intent string extras when MyApplication.getDeviceState() is
 * true, or else from a serialized ChannelInfos "bean" extra. It then turns the hex channel status
 * into seekbar progress and a "light" drawable chosen by tens. When getDeviceState() is false,
 * tapping the image or releasing the slider sends the level through ControlUtils.Control; when it
 * is true, only the edit button acts. Gateway replies arrive as JSON strings over EventBus,
 * registered in onCreate and unregistered in onDestroy, and update the slider and image or show
 * toasts.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class DeviceDimmerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 *
	 * @Description 调光
	 */
	private DeviceDimmerActivity mActivity;
	/**
	 * Progress holds the brightness as a decimal int, while incoming status strings are hex and
	 * are converted before being set here.
	 */
	private SeekBar mSeekbar;
	private TextView nameTv;
	/**
	 * These identity fields stay null for any extra or bean property that is empty, because every
	 * assignment in onCreate is guarded by TextUtils.isEmpty.
	 */
	private String mDeviceMac;
	private String mGatewaySeq;
	private String mChannelNumber;
	private String mDeviceType;
	private String mChannelId;
	private String mDeviceId;
	private String mChannelName;

	private ImageView mDimmerImg;
	private String mChannelIcon;
	private String mChannelValue;
	private String mChannelStatus;
	private ChannelInfos mInfo;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.transparencyBar(this);
		mActivity = this;
		setContentView(R.layout.activity_device_dimmer);
		initViews();
		// Registration is paired with the unregister call in onDestroy; helloEventBus receives
		// events only between the two.
		EventBus.getDefault().register(this);
		// The same flag decides the data source here, the edit button's visibility in initViews,
		// and whether taps and slider releases send commands.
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
				mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
			if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId")))
				mDeviceId = getIntent().getStringExtra("DeviceId");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon")))
				mChannelIcon = getIntent().getStringExtra("ChannelIcon");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelValue")))
				mChannelValue = getIntent().getStringExtra("ChannelValue");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelStatus")))
				mChannelStatus = getIntent().getStringExtra("ChannelStatus");

			nameTv.setText(mChannelName);
		} else {
			if (getIntent().getSerializableExtra("bean") != null) {
				mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");

				if (!TextUtils.isEmpty(mInfo.getChannelName()))
					nameTv.setText(mInfo.getChannelName());

				if (!TextUtils.isEmpty(mInfo.getDeviceType()))
					mDeviceType = mInfo.getDeviceType().toUpperCase();

				if (!TextUtils.isEmpty(mInfo.getChannelNumber()))
					mChannelNumber = mInfo.getChannelNumber();

				if (!TextUtils.isEmpty(mInfo.getAppChannelIcon()))
					mChannelIcon = mInfo.getAppChannelIcon();

				if (!TextUtils.isEmpty(mInfo.getChannelId()))
					mChannelId = mInfo.getChannelId();

				if (!TextUtils.isEmpty(mInfo.getGatewaySeq()))
					mGatewaySeq = mInfo.getGatewaySeq();

				if (!TextUtils.isEmpty(mInfo.getDeviceMac()))
					mDeviceMac = mInfo.getDeviceMac();

				if (!TextUtils.isEmpty(mInfo.getChannelValue()))
					mChannelValue = mInfo.getChannelValue();

				if (!TextUtils.isEmpty(mInfo.getChannelStatus()))
					mChannelStatus = mInfo.getChannelStatus();
			}
		}
		if (!TextUtils.isEmpty(mChannelStatus)) {
			// The status is parsed as base 16; for example "32" gives 50, so progress becomes 50
			// and the image resource is looked up as "light5" (50 / 10 with integer division).
			mSeekbar.setProgress(Integer.parseInt(mChannelStatus, 16));
			mDimmerImg.setImageResource(getResources()
					.getIdentifier("light" + Integer.parseInt(mChannelStatus, 16) / 10, "drawable", getPackageName()));

		}
	}

	private void initViews() {
		ImageView mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.title);
		TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
		mEditTv.setOnClickListener(this);
		mSeekbar = (SeekBar) findViewById(R.id.seekbar);
		mSeekbar.setOnSeekBarChangeListener(this);
		mDimmerImg = (ImageView) findViewById(R.id.dimmer_img);
		mDimmerImg.setOnClickListener(this);
		// The edit button appears only in the mode where extras supply the identity and no control
		// commands are sent.
		if (MyApplication.getDeviceState()) {
			mEditTv.setVisibility(View.VISIBLE);
		} else {
			mEditTv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The activity's own launch intent is returned unchanged with RESULT_OK.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.dimmer_img:
			// The tap toggles between off and half. For example, progress 0 becomes 50, shows
			// "light5" and sends "50"; any other progress becomes 0, shows "light0" and sends "0".
			if (!MyApplication.getDeviceState()) {
				if (mSeekbar.getProgress() == 0) {
					mSeekbar.setProgress(50);
					mDimmerImg.setImageResource(getResources()
							.getIdentifier("light" + mSeekbar.getProgress() / 10, "drawable", getPackageName()));
					ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "50",
							mChannelId);
				} else {
					mSeekbar.setProgress(0);
					mDimmerImg.setImageResource(getResources().getIdentifier("light0", "drawable", getPackageName()));
					ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber, "0",
							mChannelId);
				}
			}
			break;
		case R.id.edit_tv:
			// Forwards the channel identity plus the caller's "position" extra with state "2", so
			// the edit screen can locate the same channel.
			startActivity(new Intent(this, BindingAddActivity.class).putExtra("state", "2")
					.putExtra("ChannelNumber", mChannelNumber).putExtra("DeviceMac", mDeviceMac)
					.putExtra("ChannelId", mChannelId).putExtra("position", getIntent().getStringExtra("position"))
					.putExtra("DeviceType", mDeviceType).putExtra("DeviceId", mDeviceId)
					.putExtra("ChannelName", mChannelName).putExtra("ChannelIcon", mChannelIcon));
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * A command goes out only when the finger lifts, with the final progress as a decimal string;
	 * onProgressChanged is empty, so dragging sends nothing.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar:
			if (!MyApplication.getDeviceState()) {
				ControlUtils.Control("Control", mDeviceMac, "Default", mGatewaySeq, mChannelNumber,
						"" + seekBar.getProgress(), mChannelId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each bus event is a raw JSON string delivered on the main thread, so the handler can update
	 * views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			// The message is first parsed into JsonInfo only to choose a branch by Type and State;
			// the matching branch then re-parses it into its own bean.
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			// The locals named mInfo below shadow the bean field.
			if (job.getType().equals("UploadData") && job.getDeviceType().toUpperCase().equals(mDeviceType)) {
				// 设备主动返回的类型
				DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
				// Only the first DeviceData entry is checked, and it is applied only when both the
				// MAC and the channel number match this screen.
				if (mInfo.getDeviceMac().equals(mDeviceMac)
						&& mInfo.getDeviceData().get(0).getChannelNumber().equals(mChannelNumber)) {
					if (!TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelStatus())
							&& mChannelNumber.equals(mInfo.getDeviceData().get(0).getChannelNumber())) {
						mSeekbar.setProgress(Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus(), 16));
						mDimmerImg.setImageResource(
								getResources().getIdentifier(
										"light" + Integer.parseInt(mInfo.getDeviceData().get(0).getChannelStatus(), 16)
												/ 10,
										"drawable", getPackageName()));
					}
				}

			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("GetValue")) {
				// 获取设备状态
				DeviceDetailsInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsInfo.class);

				// GetValue replies are applied without a MAC or channel check; their hex status
				// updates the slider and icon the same way as in onCreate.
				if (!TextUtils.isEmpty(mInfo.getChannelStatus())) {
					mSeekbar.setProgress(Integer.parseInt(mInfo.getChannelStatus(), 16));
					mDimmerImg.setImageResource(
							getResources().getIdentifier("light" + Integer.parseInt(mInfo.getChannelStatus(), 16) / 10,
									"drawable", getPackageName()));

				}

			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {
				// 网关成功的响应处理，电量查询不提示
				if (!TextUtils.isEmpty(job.getData().getCommandType())
						&& !job.getData().getCommandType().equals("GetPower")) {
					// This toast appears only for Control replies whose identifier equals
					// ControlUtils.sendTime, and not when the command type is GetPower.
					ToolUtils.showTost(mActivity, "操作成功！");
				}
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
					&& job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {
				// 网关失败的响应处理
				ToolUtils.showTost(mActivity, job.getMsg());
			} else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
					&& job.getType().equals("OverTime")) {
				// 网关超时时返回的结果
				ToolUtils.showTost(mActivity, "网络不给力，请稍后重试！");
			}
		} catch (Exception e) {
			// Any failure while parsing or reading fields, such as a null Type or an empty
			// DeviceData list, ends up here, so that message changes nothing on screen.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the bus from delivering strings to, and keeping a reference to, a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The title is read again on every resume from MyApplication.mALL, using the first
			// group and the parsed "position" extra as the index; a missing or non-numeric
			// position throws and is caught below.
			if (MyApplication.getDeviceState()) {
				nameTv.setText(MyApplication.mALL.getGroupInfos().get(0).getChannelInfos()
						.get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
