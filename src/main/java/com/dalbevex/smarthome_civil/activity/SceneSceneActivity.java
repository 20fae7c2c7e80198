/*
 * Lets the user pick one device channel to link to a scene, and returns that choice to the calling
 * screen. Tapping the linkage row sends a GetRoomDevice request through ControlUtils. The reply
 * comes back as a String on EventBus to helloEventBus on the main thread. That method filters
 * devices by the "state" intent extra, flattens them into one ChannelInfos entry per channel and,
 * outside mode "3", drops channels already held in MyApplication.mSceneBean before showing a
 * picker. The pick is stored in mPanelDeviceId/mPanelDeviceMac in mode "3", or written into the
 * shared mSceneBean otherwise, and the save button returns it.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.ActionItemDialog;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

/**
 * 添加场景联联动
 *
 */
public class SceneSceneActivity extends Activity implements View.OnClickListener {
    /**
     * Rebuilt on each accepted reply; the picker callback indexes into it by position, so it must
     * stay the same list instance and order that was handed to the dialog.
     */
    private ArrayList<ChannelInfos> Bean;
    private RelativeLayout mStartRl;
    private TextView mStartTv, mTitle, mName, mLinkedDevice;
    /**
     * The panel id and mac start as empty strings, so saving in mode "3" before any pick returns
     * empty extras.
     */
    private String mPanelDeviceId = "", mPanelDeviceMac = "", mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(SceneSceneActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(SceneSceneActivity.this);
        setContentView(R.layout.activity_scene_linkage);
        initViews();
        // Registering here lets replies to the GetRoomDevice request reach helloEventBus; it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // A "state" of "3" selects the panel labels and any other non-empty value selects the
        // switch labels; a missing or empty value keeps the layout's own text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            if (getIntent().getStringExtra("state").equals("3")) {
                mTitle.setText("添加情景面板");
                mName.setText("情景面板");
            } else {
                mTitle.setText("添加场景开关");
                mName.setText("场景开关");
            }
        }
    }

    private void initViews() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView keep_tv = (TextView) findViewById(R.id.keep_tv);
        keep_tv.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);

        mName = (TextView) findViewById(R.id.title_tv);

        RelativeLayout mStartRl = (RelativeLayout) findViewById(R.id.start_rl);
        mStartRl.setOnClickListener(this);
        mStartRl.setVisibility(View.GONE);
        RelativeLayout mLilnkageRl = (RelativeLayout) findViewById(R.id.lilnkage_rl);
        mLilnkageRl.setOnClickListener(this);
        mLinkedDevice = (TextView) findViewById(R.id.linked_device);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.keep_tv:
                // Mode "3" returns the chosen panel id and mac as extras on the launching intent;
                // otherwise the choice already lives in MyApplication.mSceneBean, so the intent
                // goes back unchanged.
                if (getIntent().getStringExtra("state").equals("3")) {
                    setResult(Activity.RESULT_OK, getIntent().putExtra("PanelDeviceId", mPanelDeviceId).putExtra("PanelDeviceMac", mPanelDeviceMac));
                    finish();
                } else {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                break;
            case R.id.lilnkage_rl:
                // The device list is not returned here; the reply arrives asynchronously in
                // helloEventBus, which builds the picker.
                ToolUtils.showProgressDialog(SceneSceneActivity.this);
                ControlUtils.GetRoomDevice("GetRoomDevice", "", "");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Every String posted on the bus reaches this handler, so it is first parsed
            // generically to check state, type and identifier; matching the identifier against
            // ControlUtils.sendTime accepts only the reply to the latest request.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetRoomDevice") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                // The same message is parsed a second time as DeviceInfo to reach the device list.
                DeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceInfo.class);
                if (mInfo.getDeviceInfos() != null) {
                    // A fresh list per reply discards channels from any earlier reply.
                    Bean = new ArrayList<ChannelInfos>();
                    for (int i = 0; i < mInfo.getDeviceInfos().size(); i++) {
                        // Type "0105" is matched exactly and only outside mode "3"; "010A", "010B"
                        // and "010C" are matched case-insensitively through toUpperCase and are
                        // accepted in both modes, because the || binds them outside the mode
                        // check.
                        if ((!getIntent().getStringExtra("state").equals("3") && mInfo.getDeviceInfos().get(i).getDeviceType().equals("0105")) || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010A")
                                || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010B") || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010C")) {
                            //开关
                            if (mInfo.getDeviceInfos().get(i).getGroupInfos().size() > 0) {
                                // Only the first group's channels are read, and each becomes its
                                // own entry carrying the device's id, mac and gateway fields, so a
                                // device with three channels yields three entries.
                                for (int j = 0; j < mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size(); j++) {
                                    ChannelInfos bean = new ChannelInfos();
                                    bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                    bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                    bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase());
                                    bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                    bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());
                                    bean.setChannelId(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelId());
                                    bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getAppChannelIcon());
                                    bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelName());
                                    bean.setChannelNumber(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelNumber());
                                    Bean.add(bean);
                                }
                            }
                        } else if (getIntent().getStringExtra("state").equals("3") && mInfo.getDeviceInfos().get(i).getDeviceType().equals("0106")) {//场景面板
                            // In mode "3", only devices of type "0106" whose first group has at
                            // least one channel are listed.
                            if (mInfo.getDeviceInfos().get(i).getGroupInfos().size() > 0 && mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size() > 0) {
                                for (int j = 0; j < mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size(); j++) {
                                    ChannelInfos bean = new ChannelInfos();
                                    bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                    bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                    bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase());
                                    bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                    bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());
                                    bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getAppChannelIcon());
                                    bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelName());
                                    bean.setChannelId(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelId());
                                    bean.setChannelNumber(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(j).getChannelNumber());
                                    Bean.add(bean);
                                }
                            }
                        }
                    }
                    try {
                        // Outside mode "3", channels already in the shared selection are removed.
                        // An entry goes when both channel number and mac match. Example:
                        // mSceneBean holds mac A/channel 2 and Bean holds A/1, A/2, B/2; only A/2
                        // is removed.
                        if (!getIntent().getStringExtra("state").equals("3") && MyApplication.mSceneBean != null && Bean != null) {
                            if (MyApplication.mSceneBean.size() > 0 && Bean.size() > 0) {
                                ArrayList<ChannelInfos> mListLinkBean = new ArrayList<>();
                                mListLinkBean.clear();
                                for (int i = 0; i < Bean.size(); i++) {
                                    for (int j = 0; j < MyApplication.mSceneBean.size(); j++) {
                                        if (Bean.get(i).getChannelNumber().equals(MyApplication.mSceneBean.get(j).getChannelNumber()) && Bean.get(i).getDeviceMac().equals(MyApplication.mSceneBean.get(j).getDeviceMac())) {
                                            mListLinkBean.add(Bean.get(i));
                                        }
                                    }
                                }
                                // Matches are collected first and removed afterwards, so Bean is
                                // not changed while it is being looped over; the collected objects
                                // are the same instances taken from Bean.
                                Bean.removeAll(mListLinkBean);
                            }
                        }
                    } catch (Exception e) {
                        // An exception during filtering is only logged, and the picker still opens
                        // with Bean as it stood at that point.
                        e.printStackTrace();
                    }

                    // When no channel remains, no picker is shown and the user gets no message.
                    if (Bean.size() >= 1) {
                        //场景面板操作
                        new ActionItemDialog(SceneSceneActivity.this).builder().setCancelable(false).setSheetItems(new ActionItemDialog.OnSheetItemClickListener() {
                            @Override
                            public void onPosition(int which) {
                                mLinkedDevice.setText(Bean.get(which).getChannelName());
                                if (getIntent().getStringExtra("state").equals("3")) {
                                    mPanelDeviceId = Bean.get(which).getDeviceId();
                                    mPanelDeviceMac = Bean.get(which).getDeviceMac();
                                } else {
                                    // Clearing before adding keeps the shared list to one channel;
                                    // the filter above reads this same list the next time the
                                    // reply handler runs.
                                    MyApplication.mSceneBean.clear();
                                    MyApplication.mSceneBean.add(Bean.get(which));
                                }
                                // The chosen entry's type was stored upper-cased when the list was
                                // built.
                                mDeviceType = Bean.get(which).getDeviceType();
                            }
                        }, Bean);
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetRoomDevice")) {
                // A failed GetRoomDevice reply shows the server's message; no identifier check is
                // made here.
                ToolUtils.showTost(SceneSceneActivity.this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                // A "Success" reply of type "OverTime" is shown as a request-timeout message.
                ToolUtils.showTost(SceneSceneActivity.this, "请求超时");
            }
        } catch (Exception e) {
            // Parse errors, or a null type or identifier hitting equals, are logged and the
            // message is ignored.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later bus posts from reaching this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
