/*
 * Shows the devices of one room as a pull-to-refresh list. On create, if the intent carries a
 * title, it shows a progress dialog and asks ControlUtils for the room's devices, using RoomId and
 * RoomName read from SPUtils; a pull gesture sends the same request again. Replies arrive as JSON
 * strings through EventBus in helloEventBus, which flattens a room reply into ChannelInfos rows
 * for DeviceAdapter and later patches those rows from UploadData pushes. Messages are received
 * from registration in onCreate until unregistration in onDestroy, and the row list is shared with
 * MyApplication.ALL.
 */
package com.dalbevex.smarthome_civil.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.DeviceAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class DeviceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate; the anonymous refresh listener reads it to pass a Context to
     * SPUtils.
     */
    private DeviceActivity mActivity;
    private TextView mTitleTv, mDefaultTv;

    private RecyclerView mRecyclerView;

    private DeviceAdapter mAdapter;

    private String mTitle;

    /**
     * Rows shown by the list. Rebuilt on each successful room reply and changed in place by
     * UploadData pushes, so the adapter must be built on this same list object for those changes
     * to show.
     */
    private ArrayList<ChannelInfos> Bean;

    private RefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        mActivity = this;

        initViews();

        // Registered after initViews, so the views that helloEventBus touches already exist when
        // the first message is delivered.
        EventBus.getDefault().register(this);

        // With no title extra, no request is sent and the list stays empty until the user pulls to
        // refresh.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitleTv.setText(getIntent().getStringExtra("title"));
            ToolUtils.showProgressDialog(this);
            ControlUtils.GetRoomDevice("GetRoomDevice", SPUtils.getValue(this, "RoomId", ""), SPUtils.getValue(this, "RoomName", ""));

        }

    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mTitleTv = (TextView) findViewById(R.id.title);

        mDefaultTv = (TextView) findViewById(R.id.default_tv);

        swipeRefreshLayout = (RefreshLayout) findViewById(R.id.refresh);

        // Repeats the onCreate request without a progress dialog; the refresh spinner is stopped
        // in helloEventBus when the next message arrives.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                ControlUtils.GetRoomDevice("GetRoomDevice", SPUtils.getValue(DeviceActivity.this.mActivity, "RoomId", ""), SPUtils.getValue(DeviceActivity.this.mActivity, "RoomName", ""));

            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread because the handler changes views and shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Every incoming message, whatever its type, closes the dialog and ends any running
            // refresh before the body is examined.
            ToolUtils.dismissProgressDialog();
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.finishRefresh();
                }
            }
            // Parses only the envelope; its state, type, identifier and msg fields choose the
            // branch below. A body that fails to parse, or a null type, throws and ends in the
            // catch block.
            JsonInfo jsInfo = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            //区域下所有点位
            if (!TextUtils.isEmpty(jsInfo.getState()) && jsInfo.getState().equals("Success") && jsInfo.getType().equals("GetRoomDevice") && jsInfo.getIdentifier().equals(ControlUtils.sendTime)) {
                // Reached for a successful GetRoomDevice reply whose identifier equals
                // ControlUtils.sendTime, so replies to earlier requests are ignored. The same body
                // is parsed again as DeviceInfo to read its device list.
                DeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceInfo.class);

                if (mInfo.getDeviceInfos() != null) {

                    // A fresh list per reply, so rows do not pile up across refreshes.
                    Bean = new ArrayList<>();

                    for (int i = 0; i < mInfo.getDeviceInfos().size(); i++) {
                        // Devices of type "0601" give one row per group, holding the group's id,
                        // name, icon and its whole channel list; a device with 3 groups yields 3
                        // rows.
                        if (mInfo.getDeviceInfos().get(i).getDeviceType().equals("0601")) {
                            if (mInfo.getDeviceInfos().get(i).getGroupInfos().size() > 0) {
                                for (int j = 0; j < mInfo.getDeviceInfos().get(i).getGroupInfos().size(); j++) {
                                    ChannelInfos bean = new ChannelInfos();
                                    bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                    bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                    bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType());
                                    bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                    bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());

                                    bean.setGroupId((mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getGroupId()));
                                    bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getGroupName());
                                    bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getAppGroupIcon());
                                    bean.setMychainfor(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos());

                                    Bean.add(bean);
                                }
                            }
                        } else if (!(mInfo.getDeviceInfos().get(i).getDeviceType().equals("0105") || mInfo.getDeviceInfos().get(i).getDeviceType().equals("0106")
                                || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010A") || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010B") || mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010C") || mInfo.getDeviceInfos().get(i).getDeviceType().equals("0701") )) {//能耗的设备类型

                            // All other types except those excluded in the condition above give
                            // one row per channel of the first group only; with groups of 4 and 5
                            // channels the result is 4 rows. The excluded types give no rows.
                            if (mInfo.getDeviceInfos().get(i).getGroupInfos().size() > 0) {
                                if (mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size() > 0) {
                                    for (int k = 0; k < mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size(); k++) {
                                        ChannelInfos bean = new ChannelInfos();
                                        bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                        bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                        bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType());
                                        bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                        bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());

                                        bean.setChannelId((mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelId()));
                                        bean.setChannelValue(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelValue());
                                        bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getAppChannelIcon());
                                        bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelName());
                                        bean.setChannelNumber(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelNumber());
                                        bean.setChannelStatus(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelStatus());
                                        Bean.add(bean);
                                    }
                                }

                            }
                        }
                    }
                    // The application-wide field gets the same list object, so later in-place
                    // updates are visible there too.
                    MyApplication.ALL = Bean;
                    if (Bean != null && Bean.size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mDefaultTv.setVisibility(View.GONE);
                        // A new adapter is built for every successful reply rather than reusing
                        // the old one.
                        mAdapter = new DeviceAdapter(this, Bean);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty result hides the list and shows the default text instead.
                        mRecyclerView.setVisibility(View.GONE);
                        mDefaultTv.setVisibility(View.VISIBLE);
                    }
                }

            } else if (!TextUtils.isEmpty(jsInfo.getState()) && jsInfo.getState().equals("Failure") && jsInfo.getType().equals("GetRoomDevice")) {
                // This failure branch does not compare the identifier; the server's message
                // replaces the default text.
                mDefaultTv.setText(jsInfo.getMsg());
                mDefaultTv.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
            //控制返回成功
            else if (!TextUtils.isEmpty(jsInfo.getState()) && jsInfo.getState().equals("Success") && jsInfo.getType().equals("Control") && jsInfo.getIdentifier().equals(ControlUtils.sendTime)) {
                // No success toast for the GetPower command type or when the command type is
                // empty.
                if (!TextUtils.isEmpty(jsInfo.getData().getCommandType()) && !jsInfo.getData().getCommandType().equals("GetPower")) {
                    ToolUtils.showTost(this, "操作成功!");
                }
            }
            //控制返回失败
            else if (jsInfo.getState() != null && jsInfo.getState().equals("Failure") && jsInfo.getType().equals("Control") && jsInfo.getIdentifier().equals(ControlUtils.sendTime)) {
                // A failed control reply with the current identifier shows the server's message as
                // a toast.
                ToolUtils.showTost(this, jsInfo.getMsg());
            } else if (jsInfo.getType().equals("UploadData")) {//上报值
                // Pushes are handled whatever their state or identifier, and are read as
                // DeviceDetailsBean.
                DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);

                if (Bean != null && Bean.size() > 0 && mInfo.getDeviceData() != null && mInfo.getDeviceData().size() > 0) {
                    for (int i = 0; i < Bean.size(); i++) {
                        // A row matches on device MAC, device type and the channel number of the
                        // first data entry only; any further entries in the push are not read.
                        if (Bean.get(i).getDeviceMac().equals(mInfo.getDeviceMac()) && Bean.get(i).getChannelNumber().equals(mInfo.getDeviceData().get(0).getChannelNumber())
                                && Bean.get(i).getDeviceType().equals(mInfo.getDeviceType())) {
                            Bean.get(i).setChannelValue(mInfo.getDeviceData().get(0).getChannelValue());
                            Bean.get(i).setChannelStatus(mInfo.getDeviceData().get(0).getChannelStatus());
                            // Redraws the whole list once for each matching row.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if (!TextUtils.isEmpty(jsInfo.getState()) && jsInfo.getState().equals("Failure") && jsInfo.getType().equals("NoConnection")) {//socket断开连接
                // A Failure message of type NoConnection only shows a toast; the list is left as
                // it was.
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (!TextUtils.isEmpty(jsInfo.getState()) && jsInfo.getState().equals("Success") && jsInfo.getType().equals("OverTime")) {//接口超时
                // An OverTime message arrives with state Success and only shows a toast.
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }

        } catch (Exception e) {
            // Any exception is only printed, so the list and default text stay as they were before
            // this message.
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no further messages reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
