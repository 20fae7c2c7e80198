/*
 * Lets the user name a newly found device, pick an icon or start channel binding, and register the
 * device with the gateway. The device arrives as an AddDeviceInfo intent extra, and its type code
 * decides which row is shown and what happens after the gateway replies. Taps send a BindingDevice
 * request through ControlUtils. Replies come back as JSON strings through the EventBus handler,
 * which closes the screen, opens BindingAddActivity or chains a BindingChannel request. The
 * isChannelBinding flag, set by whichever control sent the request, carries that choice from click
 * to reply.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.AddDeviceInfo;
import com.dalbevex.smarthome_civil.bean.BindingDeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.DialogGideViewIcon;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Gateway replies reach this screen only through helloEventBus, so it must stay registered on the
 * default EventBus while alive.
 */
public class DeviceAddActivity extends Activity implements View.OnClickListener {

	private DeviceAddActivity mActivity;
	/**
	 * Device passed in as the "bean" extra, read in onCreate and used by every click and reply; if
	 * it is null, those paths throw.
	 */
	private AddDeviceInfo mInfo;
	private TextView mRoomTv, mTypeTv;
	private RelativeLayout mIconRl, mChannelRl;
	private ImageView mImg;
	private EditText mNameEt;
	private TextView mChannelTv;
	/**
	 * Icon choices for the picker dialog, one map per index with keys DeviceIcon (drawable id) and
	 * DeviceName.
	 */
	private ArrayList<Map<String,Object>> list;
	private String img;
	/**
	 * Icon name sent with BindingChannel; it keeps this default unless the user picks an icon.
	 */
	private String ImgName="acousto_optic_alarm";
	private TextView mHint;
	/**
	 * True when the pending request came from the channel row and false when it came from the keep
	 * button; helloEventBus reads it to choose the next step.
	 */
	private boolean isChannelBinding=false;
	private ImageView mNameImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this,R.color.title_bg);
		StatusBarUtil.StatusBarLightMode(this);
		mActivity = this;
		// Registered before any request can be sent so that no reply is missed; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		Log.e("Activity>>>>>>>>", "Activity>>>>>>>>"+mActivity);
		setContentView(R.layout.activity_device_add);
		initViews();
		// image_device and tv_device are read as parallel arrays, so tv_device needs at least as
		// many entries as image_device or mName[i] throws.
		TypedArray mTypedArray = getResources().obtainTypedArray(R.array.image_device);
		String[] mName = getResources().getStringArray(R.array.tv_device);
		list = new ArrayList<>();
		for (int i = 0; i < mTypedArray.length(); i++) {
			Map<String, Object> map = new HashMap<>();
			// An entry that is not a resource falls back to id 1.
			map.put("DeviceIcon", mTypedArray.getResourceId(i, 1));
			map.put("DeviceName",mName[i]);
			list.add(map);
		}
		// The TypedArray is released here; its ids have already been copied into list.
		mTypedArray.recycle();

		try {
			mInfo = (AddDeviceInfo) getIntent().getSerializableExtra("bean");
			// Looks up a string named type_ plus the upper-cased type, so "010b" gives type_010B.
			// A missing name yields id 0, setText then throws, and the catch shows the error label
			// instead.
			mTypeTv.setText(mActivity.getResources().getIdentifier("type_" + mInfo.getDeviceType().toUpperCase(),
					"string", mActivity.getPackageName()));
			// These channel-bound types hide the icon row and show the channel row. 0601 gets the
			// "save and add group" hint and the rest get "save and bind channel number". The same
			// type list is checked again in helloEventBus, so both lists should change together.
			if (mInfo.getDeviceType().equals("0601") || mInfo.getDeviceType().equals("0103")
					|| mInfo.getDeviceType().equals("0102") || mInfo.getDeviceType().equals("0104")
					|| mInfo.getDeviceType().equals("0108")|| mInfo.getDeviceType().equals("0105")
					|| mInfo.getDeviceType().toUpperCase().equals("010B")  || mInfo.getDeviceType().toUpperCase().equals("010C")
					|| mInfo.getDeviceType().equals("0109")|| mInfo.getDeviceType().equals("0304")
					|| mInfo.getDeviceType().equals("3001")|| mInfo.getDeviceType().equals("0501")) {
				if (mInfo.getDeviceType().equals("0601")){
					mHint.setText("保存并添加分组");
				}else {
					mHint.setText("保存并绑定通道号");
				}
				mIconRl.setVisibility(View.GONE);
				mChannelRl.setVisibility(View.VISIBLE);
			} else {
				mIconRl.setVisibility(View.VISIBLE);
				mChannelRl.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Reached when the extra is missing or the type label cannot be found.
			mTypeTv.setText("设备类型有误");
		}

	}

	private void initViews() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("添加设备");
		mRoomTv = (TextView) findViewById(R.id.room_tv);
		// The room name comes from shared preferences, and its text is later sent as the room in
		// each request.
		mRoomTv.setText(SPUtils.getValue(this,"RoomName",""));
		mTypeTv = (TextView) findViewById(R.id.type_tv);
		mIconRl = (RelativeLayout) findViewById(R.id.icon_rl);
		mIconRl.setOnClickListener(this);
		mNameEt = (EditText) findViewById(R.id.name_et);
		mChannelRl = (RelativeLayout) findViewById(R.id.channel_rl);
		mChannelRl.setOnClickListener(this);
		mChannelTv = (TextView) findViewById(R.id.channel_tv);
		Button mKeepBt = (Button) findViewById(R.id.keep_bt);
		mKeepBt.setOnClickListener(this);
		mImg = (ImageView) findViewById(R.id.img);
		mHint = (TextView) findViewById(R.id.tv1);




	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.icon_rl:
			DialogGideViewIcon.SelectGridViewDialog(DeviceAddActivity.this, new OnItemSelectedListener() {
				@Override
				public void getSelectedItem(String content) {
					// The dialog reports the chosen position as a string, which is parsed back
					// into an index of list.
					mImg.setImageResource((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
					// The full resource name is kept in img so that ImgName can be cut from it.
					img = getResources().getResourceName((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
					// strip the "package:drawable/" prefix, keeping only the drawable name
					ImgName = img.substring(38, img.length());

				}
			},list);
			break;
		case R.id.keep_bt:
			// The name must be non-empty and pass checkNameChese before anything is sent; if
			// either check fails, a toast appears and nothing is sent.
			if (TextUtils.isEmpty(mNameEt.getText().toString())) {
				ToolUtils.showTost(DeviceAddActivity.this, "名称不能为空!");
			} else {
				if (!ToolUtils.checkNameChese(mNameEt.getText().toString())) {
					ToolUtils.showTost(DeviceAddActivity.this, "名称必须为中文!");
				} else {
					// Clearing isChannelBinding here makes the reply handler close the screen instead
					// of opening BindingAddActivity.
					isChannelBinding=false;
					// The progress dialog stays up until helloEventBus receives a message.
					ToolUtils.showProgressDialog(DeviceAddActivity.this);
					// The group argument depends on the type: empty for 0601, "curtainName" for
					// 0201 and "defaultName" for all others. Gateway id, sequence and room id come
					// from shared preferences.
					if (mInfo.getDeviceType().equals("0601")){
						ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
								SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
								mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
								mNameEt.getText().toString(), "","");
					}else if (mInfo.getDeviceType().equals("0201")){
						ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
								SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
								mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
								mNameEt.getText().toString(), "curtainName","");
					}else {
						ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
								SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
								mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
								mNameEt.getText().toString(), "defaultName","");
					}
				}
			}
			break;
		case R.id.channel_rl:
			if (TextUtils.isEmpty(mNameEt.getText().toString())) {
				ToolUtils.showTost(DeviceAddActivity.this, "名称不能为空!");
			} else {
				if (!ToolUtils.checkNameChese(mNameEt.getText().toString())) {
					ToolUtils.showTost(DeviceAddActivity.this, "名称必须为中文!");
				} else {
					// Validation and requests match the keep button, and only this flag differs.
					// On success, channel types therefore go on to BindingAddActivity instead of
					// just closing.
					isChannelBinding=true;
					ToolUtils.showProgressDialog(DeviceAddActivity.this);
					if (mInfo.getDeviceType().equals("0601")||mInfo.getDeviceType().equals("0201")){
						if (mInfo.getDeviceType().equals("0201")){
							ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
									SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
									mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
									mNameEt.getText().toString(), "curtainName","");
						}else {
							ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
									SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
									mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
									mNameEt.getText().toString(), "","");
						}

					}else {
						ControlUtils.BindingDevice("BindingDevice", mInfo.getDeviceMac(),
								SPUtils.getValue(this, "GatewayId", ""),SPUtils.getValue(this, "GatewaySeq", ""),
								mRoomTv.getText().toString(), SPUtils.getValue(this, "RoomId", ""),
								mNameEt.getText().toString(), "defaultName","");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			ToolUtils.dismissProgressDialog();
			MyApplication.lilnkageState=false;
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			// A null type makes equals throw, and the catch below handles it.
			if (job.getState() != null && job.getState().equals("Success")
					&& job.getType().equals("BindingDevice")) {
				// The same message is parsed a second time to read DeviceId and GroupId.
				BindingDeviceInfo mInfos = GsonUtils.parseJsonWithGson(message.toString(), BindingDeviceInfo.class);
				if (mInfo.getDeviceType().equals("0601") || mInfo.getDeviceType().equals("0102")
						|| mInfo.getDeviceType().equals("0103") || mInfo.getDeviceType().equals("0104") || mInfo
						.getDeviceType().equals("0105") || mInfo.getDeviceType().equals("0108") || mInfo.getDeviceType()
						.toUpperCase().equals("010B") || mInfo.getDeviceType().toUpperCase().equals("010C")
						|| mInfo.getDeviceType().equals("0109")
						|| mInfo.getDeviceType().equals("0304") || mInfo.getDeviceType().equals("3001")
						||mInfo.getDeviceType().equals("0501")) {
					// isChannelBinding is true only when the request came from the channel row, so
					// only that path opens BindingAddActivity. The keep button just closes.
					if (isChannelBinding){
						if (mInfo.getDeviceType().equals("0601")) {
							// A 0601 bound from the channel row opens the binding screen with
							// state "1" and no group.
							startActivity(new Intent(DeviceAddActivity.this, BindingAddActivity.class)
									.putExtra("state", "1").putExtra("DeviceMac", mInfo.getDeviceMac())
									.putExtra("DeviceId", mInfos.getDeviceId()).putExtra("DeviceType", mInfo.getDeviceType()));
						} else {
							if (((mInfo.getDeviceType().equals("0102") || mInfo.getDeviceType().equals("0103")
									|| mInfo.getDeviceType().equals("0104") || mInfo.getDeviceType().equals("0105")
									|| mInfo.getDeviceType().equals("0108") || mInfo.getDeviceType().toUpperCase().equals("010B")
									|| mInfo.getDeviceType().toUpperCase().equals("010C")
									|| mInfo.getDeviceType().toUpperCase().equals("010E")
									|| mInfo.getDeviceType().equals("0109")||
									mInfo.getDeviceType().equals("0304")

									|| mInfo.getDeviceType().equals("3001")
									||mInfo.getDeviceType().equals("0501"))) && isChannelBinding) {
								// Other channel types open it with state "0", the upper-cased
								// type, group "defaultName" and the group id from the reply; for
								// example, 0103 from the channel row takes this path.
								startActivity(new Intent(DeviceAddActivity.this, BindingAddActivity.class)
										.putExtra("state", "0").putExtra("DeviceMac", mInfo.getDeviceMac())
										.putExtra("DeviceId", mInfos.getDeviceId())
										.putExtra("DeviceType", mInfo.getDeviceType().toUpperCase())
										.putExtra("Group", "defaultName").putExtra("GroupId", mInfos.getGroupId()));
								// The shared channel list in MyApplication is emptied right after
								// this launch; the 0601 path leaves it untouched.
								MyApplication.ChannelInfo.clear();
							}
						}
					}
					// Each channel type closes here after a successful BindingDevice, whether or
					// not another screen was opened.
					finish();
				} else if (mInfo.getDeviceType().equals("0201")){
					// Types outside the channel list need a second request to set icon and name,
					// and the screen stays open until that reply arrives.
					ControlUtils.BindingChannel("BindingChannel", mInfo.getDeviceMac(), mInfos.getDeviceId(), ImgName,
							mNameEt.getText().toString(), "1", mInfos.getGroupId(), "curtainName");
				}else {
					ControlUtils.BindingChannel("BindingChannel", mInfo.getDeviceMac(), mInfos.getDeviceId(), ImgName,
							mNameEt.getText().toString(), "1", mInfos.getGroupId(), "defaultName");
				}
			} else if (job.getState() != null && job.getState().equals("Failure")
					&& job.getType().equals("BindingDevice")) {
				// On failure, the gateway's message is shown and the screen stays open so the user
				// can try again.
				ToolUtils.showTost(DeviceAddActivity.this, job.getMsg());
			} else if (job.getState() != null && job.getState().equals("Success")
					&& job.getType().equals("BindingChannel")) {
				finish();
			} else if (job.getState() != null && job.getState().equals("Failure")
					&& job.getType().equals("BindingChannel")) {
				ToolUtils.showTost(DeviceAddActivity.this, job.getMsg());
			} else if (job.getState() != null && job.getState().equals("Success")
					&& job.getType().equals("OverTime")) {
				// A timeout arrives with state Success and type OverTime, and only this toast is
				// shown.
				ToolUtils.showTost(DeviceAddActivity.this, "网络不给力，请稍后重试！");
			}
		} catch (Exception e) {
			// Malformed JSON or null fields end up here; the dialog has already been dismissed, so
			// the screen stays usable.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super ends reply delivery to this activity before it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


}
