/*
 * Shows the gateway's rooms in a three-column grid, or a default text when there are none.
 * onCreateView registers on EventBus and calls loadData, which shows a progress dialog and sends
 * "GetRoom" over the socket. The reply arrives as a String in helloEventBus, which parses it into
 * RoomInfo and builds a new RoomAdapter over the room list. The registration is held until
 * onDestroy.
 */
package com.dalbevex.smarthome_civil.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.RoomAdapter;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class RoomFragment extends Fragment {
    public ArrayList<RoomInfo.RoomBean> mData;
    private RoomAdapter mAdapter;
    private RecyclerView mRecyclerview;
    private TextView mDefaultTv;
    /**
     * Last successful room reply, kept so a later failure reply can clear its list.
     */
    private RoomInfo mInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room, container, false);
        initViews(view);
        // The fragment may still be registered when its view is made again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadData();
        return view;
    }

    /**
     * The progress dialog is dismissed by helloEventBus on any incoming message; the device flag
     * set by MineFragment's room entry is reset here.
     */
    private void loadData() {
        //获取网关下区域，显示到视图
        ToolUtils.showProgressDialog(getActivity());
        ControlUtils.GetType("GetRoom");
        MyApplication.setDeviceState(false);
    }

    private void initViews(View view) {
        mDefaultTv = (TextView) view.findViewById(R.id.default_tv);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(),3,GridLayoutManager.VERTICAL,false));
    }

    /**
     * Handles every String posted on the bus, on the main thread. A successful GetRoom reply
     * replaces the adapter with one over the new list, while an empty list shows the default text
     * instead. A failed GetRoom reply shows the default text; connection loss and timeout only
     * show a toast, and parse errors are caught.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("GetRoom")) {
                mInfo = GsonUtils.parseJsonWithGson(message.toString(), RoomInfo.class);
                if (mInfo.getRoomInfos().size()> 0){
                    mRecyclerview.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    mAdapter = new RoomAdapter(getActivity(), mInfo.getRoomInfos());
                    mRecyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    mRecyclerview.setVisibility(View.GONE);
                    mDefaultTv.setVisibility(View.VISIBLE);
                }
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("GetRoom")) {
                // mInfo stays null until the first successful reply.
                if (mInfo != null)
                    mInfo.getRoomInfos().clear();
                mDefaultTv.setVisibility(View.VISIBLE);
                mRecyclerview.setVisibility(View.GONE);
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("NoConnection")){
                ToolUtils.showTost(getActivity(),"socket断开连接！");
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OverTime")){
                ToolUtils.showTost(getActivity(),"网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the guarded registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
