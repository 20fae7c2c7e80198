/*
 * Lists the curtain scenes bound to one device and lets the user bind a new panel to it. onCreate
 * registers on the EventBus before sending a GetCurtain request built from the DeviceId and
 * DeviceMac extras, so the reply cannot arrive unheard. Replies come back as JSON strings to
 * helloEventBus, which fills the list or shows the default text. Binding starts at the add button,
 * passes through SceneSceneActivity and onActivityResult, and a successful BindingCurtain or
 * DeleteCurtain reply sends a fresh GetCurtain so the list reloads. onDestroy ends the
 * registration.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.CurtainSceneAdapter;
import com.dalbevex.smarthome_civil.bean.GetCurtainInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONObject;

/**
 * 窗帘
 */
public class CurtainSceneActivity extends Activity implements View.OnClickListener{
	
	private ListView mSceneLv;

	private TextView mTiTitle;

	/**
	 * Serves both as the empty-list placeholder and as the place where a GetCurtain failure's Msg
	 * is shown.
	 */
	private TextView mDefaultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
		StatusBarUtil.StatusBarLightMode(this);
		setContentView(R.layout.activity_curtain_scene);
		
		initViews();
		EventBus.getDefault().register(this);
		
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
			mTiTitle.setText(getIntent().getStringExtra("title"));
		}
		
		ControlUtils.GetCurtain("GetCurtain",getIntent().getStringExtra("DeviceId"), getIntent().getStringExtra("DeviceMac"));
		
	}

	private void initViews() {
		mSceneLv = (ListView) findViewById(R.id.lv_scene);
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTiTitle = (TextView) findViewById(R.id.title);
		TextView mAdd = (TextView) findViewById(R.id.add);
		mAdd.setOnClickListener(this);
		// The add button, and with it the whole binding flow, is offered only while MyApplication
		// reports the device state as true.
		if (MyApplication.getDeviceState()) {
			mAdd.setVisibility(View.VISIBLE);
		}else {
			mAdd.setVisibility(View.GONE);
		}
		mDefaultTv = (TextView) findViewById(R.id.default_tv);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = getIntent();
			// Hands the launching intent back unchanged with RESULT_OK, so the caller learns that
			// this screen returned.
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.add:
			// Request code 0 is the value onActivityResult checks before it starts a binding.
			startActivityForResult(new Intent(this, SceneSceneActivity.class).putExtra("state", "3"), 0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Receives every String posted on the bus, so each reply is matched on both State and Type,
	 * and other types fall through untouched. A message that is not valid JSON, or that lacks
	 * State or Type, makes the JSONObject calls throw and is dropped by the catch.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message){
		try {
			JSONObject job = new JSONObject(message.toString());
			if (job.get("State").equals("Success")&&job.get("Type").equals("GetCurtain")) {
				GetCurtainInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetCurtainInfo.class);
				if(mInfo.getDeviceInfo().size()>0){
					mSceneLv.setVisibility(View.VISIBLE);
					mDefaultTv.setVisibility(View.GONE);
					CurtainSceneAdapter mAdapter = new CurtainSceneAdapter(CurtainSceneActivity.this, mInfo
							.getDeviceInfo(),getIntent().getStringExtra("DeviceMac"),getIntent().getStringExtra("DeviceId"));
					mSceneLv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else {
					mSceneLv.setVisibility(View.GONE);
					mDefaultTv.setVisibility(View.VISIBLE);
				}
			}else if (job.get("State").equals("Failure") && job.get("Type").equals("GetCurtain")) {
				mDefaultTv.setText(job.get("Msg").toString());
				mSceneLv.setVisibility(View.GONE);
				mDefaultTv.setVisibility(View.VISIBLE);
			}else if (job.get("State").equals("Success") && job.get("Type").equals("DeleteCurtain")) {
				// After a delete succeeds the list is requested again rather than edited in place,
				// so what is shown always comes from a GetCurtain reply.
				ControlUtils.GetCurtain("GetCurtain",getIntent().getStringExtra("DeviceId") ,getIntent().getStringExtra("DeviceMac"));
			}else if (job.get("State").equals("Failure") && job.get("Type").equals("DeleteCurtain")) {
				ToolUtils.showTost(CurtainSceneActivity.this, job.get("Msg").toString());
			}else if (job.get("State").equals("Success") && job.get("Type").equals("BindingCurtain")) {
				ControlUtils.GetCurtain("GetCurtain",getIntent().getStringExtra("DeviceId") ,getIntent().getStringExtra("DeviceMac"));
			}else if (job.get("State").equals("Failure") && job.get("Type").equals("BindingCurtain")) {
				ToolUtils.showTost(CurtainSceneActivity.this, job.get("Msg").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			Log.e("----------","----------"+data);
			// Binding goes ahead only when the picker returned a non-empty PanelDeviceMac; backing
			// out with no data sends nothing.
			if (data != null&&data.getStringExtra("PanelDeviceMac")!=null&&!TextUtils.isEmpty(data.getStringExtra("PanelDeviceMac"))) {
				// Pairs the chosen panel's id and MAC with this curtain device's id and MAC; the
				// BindingCurtain reply then arrives in helloEventBus.
				ControlUtils.BindingCurtain("BindingCurtain", data.getStringExtra("PanelDeviceId"), data.getStringExtra("PanelDeviceMac"), 
						getIntent().getStringExtra("DeviceId"),getIntent().getStringExtra("DeviceMac"));
			}
		}
	}

	
}
