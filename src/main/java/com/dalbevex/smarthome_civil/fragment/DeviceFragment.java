/*
 * Shows the rooms' devices as a vertical list of channel entries and keeps it current from socket
 * replies. onCreateView shows a progress dialog and sends a GetRoomDevice request through
 * ControlUtils, and pull-to-refresh sends the same request again. Every reply arrives as a String
 * on the default EventBus and goes to helloEventBus on the main thread, which reads its state,
 * type and identifier and acts on the matching case. A successful device reply is flattened into
 * the list held in Bean and MyApplication.deviceInfo and shown through setRoomDevice, while
 * UploadData pushes change matching entries in place.
 */
package com.dalbevex.smarthome_civil.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class DeviceFragment extends Fragment {
    private RecyclerView mDeviceRv;
    private DeviceAdapter mAdapter;
    private TextView mDefaultTv;
    /**
     * Flattened list built from the last successful GetRoomDevice reply. The same list object is
     * stored in MyApplication.deviceInfo and given to the adapter, so in-place changes reach the
     * screen after notifyDataSetChanged.
     */
    private ArrayList<ChannelInfos> Bean;
    /**
     * Last successful GetRoomDevice reply; its device list is cleared when a later GetRoomDevice
     * reply fails.
     */
    private DeviceInfo mInfo;

    private RefreshLayout swipeRefreshLayout;
    private String Identifier;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initViews(view); //初始化view
        // Registered after initViews so the views exist before a reply can arrive. It stays
        // registered until onDestroy, also while the view is destroyed and made again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadData();//加载数据
        return view;
    }

    /**
     * The dialog opened here is closed at the start of helloEventBus by any event, not only the
     * matching reply.
     */
    private void loadData() {
        ToolUtils.showProgressDialog(getActivity());
        MyApplication.setDeviceState(false);
        ControlUtils.GetRoomDevice("GetRoomDevice", "", "");
    }


    /**
     * The refresh listener resends the request without a progress dialog, and helloEventBus ends
     * the refresh animation on the next event.
     */
    private void initViews(View view) {
        mDeviceRv = (RecyclerView) view.findViewById(R.id.device_rv);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDeviceRv.setLayoutManager(mLinearLayoutManager);
        mDeviceRv.setHasFixedSize(true);
        mDefaultTv = view.findViewById(R.id.default_tv);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                ControlUtils.GetRoomDevice("GetRoomDevice", "", "");
            }
        });
    }

    /**
     * Receives every String posted to the default EventBus. Any exception, such as a reply that
     * fails to parse, is caught and printed, so a bad message leaves the list as it was.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.finishRefresh();
                }
            }
        // The reply is parsed once as JsonInfo to choose the case, then parsed again as the bean
        // that case needs.
        JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
        // Replies to GetRoomDevice and Control are handled only when their identifier equals
        // ControlUtils.sendTime, so answers to an older request are ignored.
        if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("GetRoomDevice")&& job.getIdentifier().equals(ControlUtils.sendTime)) {
            mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceInfo.class);
            // A missing or empty device list shows the default text instead of the list.
            if (mInfo.getDeviceInfos() != null && mInfo.getDeviceInfos().size() > 0) {
                // A new list on each successful reply, so a refresh replaces the entries instead
                // of adding to them.
                Bean = new ArrayList<>();


                for (int i = 0; i < mInfo.getDeviceInfos().size(); i++) {
                    // For type "0601", each group becomes one entry that carries the group's name,
                    // its icon and its channel list, but no channel id or number. A device with 3
                    // groups gives 3 entries.
                    if (mInfo.getDeviceInfos().get(i).getDeviceType().equals("0601") ) {
                            for (int j = 0; j <mInfo.getDeviceInfos().get(i).getGroupInfos().size(); j++) {
                                ChannelInfos bean = new ChannelInfos();
                                bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType());
                                bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());
                                bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getGroupName());
                                bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getAppGroupIcon());
                                bean.setMychainfor(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos());
                                Bean.add(bean);
                            }
                    }else{
                        // For other types only the first group is read, and each of its channels
                        // becomes one entry. With groups of 4 and 2 channels, 4 entries are made;
                        // a device with no groups, or an empty first group, adds none.
                        if (mInfo.getDeviceInfos().get(i).getGroupInfos().size()>0) {
                            if( mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size()>0){
                            for (int k = 0; k < mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size(); k++) {
                                ChannelInfos bean = new ChannelInfos();
                                bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType());
                                bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());
                                bean.setChannelId(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelId());
                                bean.setChannelValue(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelValue());
                                bean.setChannelStatus(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelStatus());
                                bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getAppChannelIcon());
                                bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelName());
                                bean.setChannelNumber(mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().get(k).getChannelNumber());
                                Bean.add(bean);
                            }
                        }}
                    }

                }
                // The list is shared through MyApplication before it is shown, so other code
                // reading deviceInfo sees the same entries.
                MyApplication.deviceInfo = Bean;
                setRoomDevice(MyApplication.deviceInfo);
            } else {
                mDefaultTv.setVisibility(View.VISIBLE);
                mDeviceRv.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("GetRoomDevice")&& job.getIdentifier().equals(ControlUtils.sendTime)) {

            // Only the stored reply is cleared; Bean and the adapter keep their entries, but the
            // list view is hidden behind the server's message.
            if (mInfo != null) {
                mInfo.getDeviceInfos().clear();
            }

            mDefaultTv.setText(job.getMsg());
            mDefaultTv.setVisibility(View.VISIBLE);
            mDeviceRv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("Control")&& job.getIdentifier().equals(ControlUtils.sendTime)) {
            // A successful Control reply shows a toast, except when the command type is empty or
            // is GetPower.
            if (!TextUtils.isEmpty(job.getData().getCommandType()) && !job.getData().getCommandType().equals("GetPower")) {

                ToolUtils.showTost(getActivity(), "操作成功！");
            }

        } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("Control")&& job.getIdentifier().equals(ControlUtils.sendTime)) {


            // Shows the failure message from the server.
            ToolUtils.showTost(getActivity(), job.getMsg());
        } else if (job.getType().equals("UploadData")) {
            // This local variable hides the mInfo field, so a push never replaces the stored
            // device reply.
            DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);

            if (Bean != null && Bean.size() > 0) {
                // Only the first element of the pushed data is used.
                if (mInfo.getDeviceData().size() > 0) {
                    for (int i = 0; i < Bean.size(); i++) {
                        // An entry matches on device MAC, channel number and device type together;
                        // every matching entry takes the new value and status.
                        if (Bean.get(i).getDeviceMac().equals(mInfo.getDeviceMac()) && Bean.get(i).getChannelNumber().equals(mInfo.getDeviceData().get(0).getChannelNumber())&&Bean.get(i).getDeviceType().equals(mInfo.getDeviceType())) {
                            Bean.get(i).setChannelValue(mInfo.getDeviceData().get(0).getChannelValue());
                            Bean.get(i).setChannelStatus(mInfo.getDeviceData().get(0).getChannelStatus());
                            // Bean holds entries here only after setRoomDevice has created the
                            // adapter, so mAdapter has been set by the time this runs.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
            ToolUtils.showTost(getActivity(), "socket断开连接！");
        } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OverTime")) {
            ToolUtils.showTost(getActivity(), "网络不给力，请稍后重试！");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreateView; it stays registered
        // until then.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A new adapter is built on each successful reply. It is given the list itself, so later
     * UploadData changes to Bean show in it.
     */
    public void setRoomDevice(ArrayList<ChannelInfos> roomDevice) {
        mDeviceRv.setVisibility(View.VISIBLE);
        mDefaultTv.setVisibility(View.GONE);
        mAdapter = new DeviceAdapter(getActivity(), roomDevice);
        mDeviceRv.setAdapter(mAdapter);
    }


}
