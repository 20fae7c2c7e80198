/*
 * Lists the groups and channels of the device held in MyApplication.mALL, and keeps that list in
 * step with delete replies that arrive over EventBus as JSON strings. A non-empty "title" extra
 * replaces the heading, and a null "bean" extra shows the default text instead of the list. The
 * adapter reads mALL directly, so the event handler removes entries from mALL at
 * MyApplication.mDeletePosition and then refreshes. The more button opens a one-item menu that
 * starts a binding screen chosen by device type. EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.MineChannelAdapter;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.MenuInfo;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.MoreMenuListPopWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Description：绑定 口号设备管理页面
 */
public class MineChannelActivity extends Activity implements View.OnClickListener{
    private MineChannelAdapter mAdapter;
    private TextView mDefaultTv;
    private TextView mTitle;
    private MineChannelActivity mActivity;
    private ListView mRecyclerView;
    private ImageView moreImg;
    private DeviceInfo.DeviceInfos mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_mine_device);
        mActivity = this;
        // Registered before the views exist; the subscriber annotation has events delivered on the
        // main thread, and the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            mTitle.setText(getIntent().getStringExtra("title"));
        }
        // Only whether the "bean" extra is present is checked; the rows themselves come from
        // MyApplication.mALL, not from the extra.
        if (((DeviceInfo.DeviceInfos) getIntent().getSerializableExtra("bean")) == null) {
            mRecyclerView.setVisibility(View.GONE);
            mDefaultTv.setVisibility(View.VISIBLE);
        } else {
            mDefaultTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter = new MineChannelAdapter(this, MyApplication.mALL);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mRecyclerView = (ListView) findViewById(R.id.recyclerView);
        moreImg = (ImageView) findViewById(R.id.more_tv);
        moreImg.setOnClickListener(this);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_tv:
                initPopWindow();
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteGroup")) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteGroup")) {
                // The group removed is the one at MyApplication.mDeletePosition; for example,
                // position 1 removes the second group.
                MyApplication.mALL.getGroupInfos().remove(MyApplication.mDeletePosition);
                mAdapter.notifyDataSetChanged();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteChannel")) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteChannel") && MyApplication.DeleteState == false) {
                MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().remove(MyApplication.mDeletePosition);
                mAdapter.notifyDataSetChanged();
                MyApplication.lilnkageState = false;
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initPopWindow() {
        // The menu holds exactly one action, so only position 0 is handled below; its label
        // depends on whether the device type equals "0601".
        MoreMenuListPopWindow morePopup = new MoreMenuListPopWindow(mActivity, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (MyApplication.mALL.getDeviceType().equals("0601"))
            morePopup.addAction(new MenuInfo(mActivity, "添加分组"));
        else
            morePopup.addAction(new MenuInfo(mActivity, "绑定通道号"));
        morePopup.show(moreImg);
        morePopup.setItemOnClickListener(new MoreMenuListPopWindow.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuInfo item, int position) {
                switch (position) {
                    case 0:
                        // Type "0601" opens BindingAddActivity with state "1", the types listed
                        // next open DeviceBindingActivity with state "0", and any other type only
                        // gets a toast.
                        if (MyApplication.mALL.getDeviceType().equals("0601")) {
                            startActivity(new Intent(mActivity, BindingAddActivity.class)
                                    .putExtra("DeviceType", MyApplication.mALL.getDeviceType())
                                    .putExtra("DeviceMac", MyApplication.mALL.getDeviceMac())
                                    .putExtra("DeviceId", MyApplication.mALL.getDeviceId())
                                    .putExtra("state", "1"));
                        } else if (MyApplication.mALL.getDeviceType().equals("0102") || MyApplication.mALL.getDeviceType().equals("0103") ||
                                MyApplication.mALL.getDeviceType().equals("0104") || MyApplication.mALL.getDeviceType().equals("0105") ||
                                MyApplication.mALL.getDeviceType().equals("0108") || MyApplication.mALL.getDeviceType().equals("010b") ||
                                MyApplication.mALL.getDeviceType().equals("010c") || MyApplication.mALL.getDeviceType().equals("010e") ||
                                MyApplication.mALL.getDeviceType().equals("0109") || MyApplication.mALL.getDeviceType().equals("0304") ||
                                MyApplication.mALL.getDeviceType().equals("3001") || MyApplication.mALL.getDeviceType().equals("0501")) {
                            // MyApplication.ChannelInfo is emptied before the binding screen
                            // opens. The group ID sent is that of the first group, so mALL needs
                            // at least one group here; unlike the event handler, this path catches
                            // no exception.
                            MyApplication.ChannelInfo.clear();
                            startActivity(new Intent(mActivity, DeviceBindingActivity.class)
                                    .putExtra("DeviceType", MyApplication.mALL.getDeviceType().toString())
                                    .putExtra("mac", MyApplication.mALL.getDeviceMac())
                                    .putExtra("GroupId", MyApplication.mALL.getGroupInfos().get(0).getGroupId())
                                    .putExtra("Group", "defaultName")
                                    .putExtra("DeviceId", MyApplication.mALL.getDeviceId())
                                    .putExtra("state", "0"));
                        } else {
                            ToolUtils.showTost(mActivity, "没有通道号绑定");
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so later replies no longer reach this screen.
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter stays null when no "bean" extra was given. Otherwise the list is redrawn on
        // each return, because other screens can change the shared mALL that the adapter reads.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
