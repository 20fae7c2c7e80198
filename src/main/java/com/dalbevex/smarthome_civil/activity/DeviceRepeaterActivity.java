/*
 * Shows a repeater's channels in a three-column grid and takes its data from one of two places
 * depending on MyApplication.getDeviceState(). When it is true, the title and a RepeaterAdapter
 * come from the group in the shared MyApplication.mALL at the index given by the "position" extra.
 * When it is false, a DeviceRepeaterAdapter is bound to the ChannelInfos bean passed in the "bean"
 * extra. The complete button and DeleteChannel replies both act on that same mALL group and clear
 * the adapter's isChoosed flag. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.DeviceRepeaterAdapter;
import com.dalbevex.smarthome_civil.adapter.RepeaterAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 中继器
 *
 */
public class DeviceRepeaterActivity extends Activity implements View.OnClickListener {

    private ImageView mBack;
    private TextView nameTv;
    private RecyclerView mRecyclerView;
    private RepeaterAdapter mAdapter;
    private DeviceInfo.DeviceInfos mInfos;// 自定义设备
    private com.dalbevex.smarthome_civil.bean.ChannelInfos mInfo;// 局域网设备
    /**
     * This screen's complete button; the grid's adapter reaches it through its context.
     */
    public Button mCompleteBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(DeviceRepeaterActivity.this);
        setContentView(R.layout.activity_device_repeater);
        initViews();
        EventBus.getDefault().register(this);
        // Any exception is printed and the grid is left without an adapter. Examples are a missing
        // or non-numeric "position" extra, where Integer.parseInt throws NumberFormatException, or
        // a bean of the wrong class.
        try {
            if (MyApplication.getDeviceState()) {
                if (getIntent().getSerializableExtra("bean") != null) {
                    mInfos = (DeviceInfo.DeviceInfos) getIntent().getSerializableExtra("bean");
                    // The passed bean only decides whether anything is shown, by its group count.
                    // The title and adapter data come from mALL, so "position" "2" shows mALL
                    // group 2, whatever the bean holds.
                    if (mInfos.getGroupInfos().size() > 0) {
                        nameTv.setText(MyApplication.mALL.getGroupInfos()
                                .get(Integer.parseInt(getIntent().getStringExtra("position"))).getGroupName());
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter = new RepeaterAdapter(DeviceRepeaterActivity.this, MyApplication.mALL,
                                Integer.parseInt(getIntent().getStringExtra("position")));
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (getIntent().getSerializableExtra("bean") != null) {
                    mInfo = (ChannelInfos) getIntent().getSerializableExtra("bean");
                    nameTv.setText(mInfo.getChannelName());
                    // The grid is made visible only when the channel has at least one
                    // getMychainfor entry; otherwise no adapter is set.
                    if (mInfo.getMychainfor().size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // 设置adapter
                        DeviceRepeaterAdapter adapter = new DeviceRepeaterAdapter(DeviceRepeaterActivity.this, mInfo);
                        mRecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.title);

        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // 三列纵向网格布局
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        mCompleteBt = (Button) findViewById(R.id.complete_bt);
        mCompleteBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns RESULT_OK with the same Intent that started this screen, so the caller
                // gets its own extras back.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.complete_bt:
                // mAdapter is only created in the getDeviceState() true case. Clearing isChoosed
                // and redrawing ends the adapter's selection state before the button is hidden.
                if (MyApplication.getDeviceState()) {
                    mAdapter.isChoosed = false;
                    mAdapter.notifyDataSetChanged();
                    mCompleteBt.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter reads the shared mALL, so redrawing on resume shows any change made to that
        // data while this screen was paused.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. Each one is parsed
     * as JsonInfo and dispatched on state and type. Comparing getIdentifier with
     * ControlUtils.sendTime only decides whether a toast is shown. Exceptions such as unparsable
     * JSON or a null type or identifier are printed, and the message is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            final JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteChannel")) {
                // Removal happens only while MyApplication.DeleteState is set. Resetting it to
                // false before removing means a repeated Success reply does not remove a second
                // channel.
                if (MyApplication.DeleteState) {
                    if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                        ToolUtils.showTost(DeviceRepeaterActivity.this, "操作成功！");
                    }
                    MyApplication.DeleteState = false;

                    // Removes index MyApplication.mDeletePosition from the channel list of the
                    // group at "position" in the shared mALL. The grid sees the change through the
                    // notify call below.
                    MyApplication.mALL.getGroupInfos()
                            .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelInfos()
                            .remove(MyApplication.mDeletePosition);
                    // When the last channel is gone, for example one channel left and then deleted
                    // so the size becomes 0, selection mode ends and the complete button is
                    // hidden.
                    if (MyApplication.mALL.getGroupInfos()
                            .get(Integer.parseInt(getIntent().getStringExtra("position"))).getChannelInfos().size() <= 0) {
                        if (mAdapter != null) {
                            mAdapter.isChoosed = false;
                        }
                        mCompleteBt.setVisibility(View.GONE);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteChannel")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(DeviceRepeaterActivity.this, job.getMsg());
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Control")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(this, job.getMsg());
                }
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(DeviceRepeaterActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
