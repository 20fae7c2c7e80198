/*
 * Shows the channels already bound to a device when the "state" extra is "0", or an entry point
 * for adding linkage when it is anything else. In binding mode, onCreate registers with EventBus
 * and asks ControlUtils for the device's channels. The reply arrives in helloEventBus on the main
 * thread, where it is parsed into mInfo, stored as the only entry of MyApplication.ChannelInfo and
 * shown through a BindingAdapter. The add button checks mInfo against a per-type channel limit
 * before it opens BindingAddActivity. Registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.BindingAdapter;
import com.dalbevex.smarthome_civil.bean.AddedChannelInfo;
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
 * 通道绑定
 */
public class DeviceBindingActivity extends Activity implements View.OnClickListener{

    /**
     * Stays null until the first successful GetDeviceChannel reply arrives in helloEventBus; the
     * limit checks in onClick read it, and pass while it is null.
     */
    private AddedChannelInfo mInfo;
    /**
     * Gets its layout manager in initViews, but gets an adapter only once a non-empty
     * GetDeviceChannel reply arrives.
     */
    private RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_binding_channel);
        // Registration comes before the GetDeviceChannel request below, so this subscriber is in
        // place when the reply is posted.
        EventBus.getDefault().register(this);
        initViews();

        // The channel list is requested only in binding mode and only with a non-empty "mac"
        // extra; otherwise mInfo stays null and every limit check in onClick passes. The "state"
        // extra must be present, because initViews and this check call equals on it.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("mac"))){
            if (getIntent().getStringExtra("state").equals("0")) {
                ControlUtils.GetDeviceName("GetDeviceChannel",getIntent().getStringExtra("mac"),getIntent().getStringExtra("DeviceId"));
            }
        }
    }
    /**
     * Finds the views, sets the three captions for binding or linkage mode, and gives the list a
     * vertical LinearLayoutManager; the adapter is attached later by helloEventBus.
     */
    private void initViews(){
        TextView mBack = (TextView)findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView)findViewById(R.id.title);
        Button mChannel = (Button)findViewById(R.id.binding_channel);
        mChannel.setOnClickListener(this);
        TextView mContentTv = (TextView)findViewById(R.id.content_tv);
        /*state = 0 为绑定通道、1为联动*/
        if (getIntent().getStringExtra("state").equals("0")) {
            mTitle.setText("绑定通道号");
            mContentTv.setText("已绑定通道号");
            mChannel.setText("添加绑定通道号");
        }else {
            mTitle.setText("添加联动");
            mChannel.setText("添加联动");
            mContentTv.setText("已添加的联动设备");
        }
        /*已添加完成*/
        Button completeBt = (Button)findViewById(R.id.complete_bt);
        completeBt.setOnClickListener(this);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
    /*为mRecyclerView设置LayoutManager，这里用的是线性显示方式*/
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }
    @Override
    public void onClick(View v) {
        // Back and "complete" both just close the screen; only the add button branches on mode and
        // device type.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.complete_bt:/*已添加完成*/
                finish();
                break;
            case R.id.binding_channel:
                if (getIntent().getStringExtra("state").equals("0")) {
                // Each branch blocks adding once the loaded list is at the type's maximum. For
                // example, for "0103" size()>2 fires at three bound channels and only shows a
                // toast, while at two it falls through. Maximums: 3 for 0103, 010B, 3001 and 0109;
                // 4 for 0104 and 010C; 2 for 0102, 0105, 0108, 0304 and 0501; other types are
                // never limited. The 010B, 010C, 3001 and 0109 tests upper-case the type first,
                // and the others need the exact case.
                if (getIntent().getStringExtra("DeviceType").equals("0103")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>2){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0104")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>3){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0102")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>1){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0105")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>1){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").toUpperCase().equals("010B")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>2){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").toUpperCase().equals("010C")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>3){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0108")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>1){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0304")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>1){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").equals("0501")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>1){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").toUpperCase().equals("3001")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>2){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }else if (getIntent().getStringExtra("DeviceType").toUpperCase().equals("0109")){
                    if (mInfo != null && mInfo.getChannelInfos().size()>2){
                        ToolUtils.showTost(DeviceBindingActivity.this,"通道已绑定完");
                        return;
                    }
                }
                // For type "0601" nothing is opened and the screen stays open. Any other type
                // opens BindingAddActivity with the mac renamed to "DeviceMac" and the type
                // upper-cased, then finishes this screen.
                if (!getIntent().getStringExtra("DeviceType").equals("0601")){
                startActivity(new Intent(DeviceBindingActivity.this,BindingAddActivity.class)
                        .putExtra("state","0")
                        .putExtra("DeviceMac",getIntent().getStringExtra("mac"))
                        .putExtra("DeviceId",getIntent().getStringExtra("DeviceId"))
                        .putExtra("DeviceType",getIntent().getStringExtra("DeviceType").toUpperCase())
                        .putExtra("Group",getIntent().getStringExtra("Group"))
                        .putExtra("GroupId",getIntent().getStringExtra("GroupId")));
                finish();

                }
                }else {
                    // Linkage mode forwards no device extras; only state "1" is passed on.
                    startActivity(new Intent(DeviceBindingActivity.this,SceneLinkageActivity.class)
                    .putExtra("state","1"));
                    finish();
                }
                break;
        }
    }
    /**
     * 接收信息
     * @param eventBusInfo
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String eventBusInfo) {
        try {
            // JSONObject.get throws when a key is absent, so a post without "State" or "Type", or
            // one that is not JSON, ends in the catch below and changes nothing.
            JSONObject job = new JSONObject(eventBusInfo.toString());
            if (job.get("State") != null && job.get("State").equals("Success")) {
                if (job.get("Type").equals("GetDeviceChannel")) {
                    // Replaced by every successful reply, even one with no channels, so the limit
                    // checks then see size 0 rather than null.
                    mInfo = GsonUtils.parseJsonWithGson(eventBusInfo.toString(),AddedChannelInfo.class);
                    // The shared list is cleared first, so it holds at most this latest reply and
                    // is left empty when the reply has no channels.
                    MyApplication.ChannelInfo.clear();
                    if (mInfo.getChannelInfos().size()>0){
                        BindingAdapter mAdapter = new BindingAdapter(DeviceBindingActivity.this, mInfo);
                        // A new adapter is built per reply; an empty reply skips this, so any
                        // adapter from an earlier reply stays on screen.
                        mRecyclerView.setAdapter(mAdapter);
                        MyApplication.ChannelInfo.add(mInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from keeping a reference to this activity and delivering
        // replies to it after it is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
