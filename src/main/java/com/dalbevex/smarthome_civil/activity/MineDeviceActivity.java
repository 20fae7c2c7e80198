/*
 * Shows the devices of the room whose RoomId and RoomName are stored in SPUtils. It requests them
 * through ControlUtils.GetRoomDevice and lists the reply in a ListView via MineDeviceAdapter, or
 * shows a default text when the list is empty or the request failed. Replies arrive as JSON
 * strings on the EventBus, and helloEventBus sorts them by state and type. The top-right menu can
 * add a device, which first asks for the gateway list and opens DeviceInitialActivity when the
 * stored gateway matches, or bind one through the scan screen CaptureActivity. Both screens are
 * started with request code 0, and returning from either reloads the room list.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.MineDeviceAdapter;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.GetGatewayInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.MenuInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.MoreMenuListPopWindow;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 我的设备
 */
public class MineDeviceActivity extends Activity implements View.OnClickListener {
    private ListView mRecyclerView;
    private ImageView moreImg;
    private TextView mCancelTv;
    private TextView mDefaultTv;
    /**
     * Holds the last parsed GetRoomDevice reply. The GetGateway branch declares a local of the
     * same name, so that branch never changes this field.
     */
    private DeviceInfo mInfo;
    private TextView mTitle;
    private MineDeviceAdapter mAdapter;
    /**
     * Backing list handed to the adapter; each non-empty reply clears and refills it instead of
     * replacing the instance.
     */
    private List<DeviceInfo.DeviceInfos> list = new ArrayList<>();
    private MineDeviceActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_mine_device);
        mActivity = this;
        // Registered before the first request is sent, so its reply posted on the EventBus reaches
        // this screen; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitle.setText(getIntent().getStringExtra("title"));
        }
        // The dialog stays up until the next String arrives on the EventBus, whatever its type,
        // because helloEventBus dismisses it before parsing.
        ToolUtils.showProgressDialog(MineDeviceActivity.this);
        ControlUtils.GetRoomDevice("GetRoomDevice", SPUtils.getValue(this, "RoomId", ""), SPUtils.getValue(this,"RoomName",""));
    }

    private void initViews() {
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(MineDeviceActivity.this);
        mTitle = (TextView) this.findViewById(R.id.title);
        mRecyclerView = (ListView) this.findViewById(R.id.recyclerView);
        moreImg = (ImageView)this.findViewById(R.id.more_tv);
        moreImg.setOnClickListener(this);
        mDefaultTv = (TextView) this.findViewById(R.id.default_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.more_tv:
                initPopWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Receives every String posted to the default EventBus, on the main thread. Each message is
     * parsed once as JsonInfo to read its state, type, identifier and msg, and then again into the
     * bean of the branch that matches; a message that matches no branch is ignored. Any exception,
     * such as a null type or a malformed body, is printed and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(),
                    JsonInfo.class);
            // A successful room list is accepted only when its identifier equals
            // ControlUtils.sendTime, so a reply to an older request is ignored; the Failure branch
            // below shows its message without this check.
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetRoomDevice")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                mInfo = GsonUtils.parseJsonWithGson(
                        message.toString(), DeviceInfo.class);
                // An empty device list hides the ListView and shows the default text, keeping
                // whatever text that view already holds.
                if (mInfo.getDeviceInfos().size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    // The adapter is rebuilt on every reply over the same list instance, so the
                    // ListView always points at this list.
                    list.clear();
                    list.addAll(mInfo.getDeviceInfos());
                    mAdapter = new MineDeviceAdapter(MineDeviceActivity.this, list);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetRoomDevice")) {
                    // The server's msg overwrites the default text, and the empty-list branch
                    // never resets it, so the message stays for later empty results.
                    mDefaultTv.setText(job.getMsg());
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("DeleteDevice")) {
                ToolUtils.showTost(MineDeviceActivity.this, "操作成功！");
                // After a successful delete, MyApplication.lilnkageState is cleared and the room
                // is requested again, so the removed device drops out of the list.
                MyApplication.lilnkageState = false;
                ControlUtils.GetRoomDevice("GetRoomDevice", SPUtils.getValue(this, "RoomId", ""), SPUtils.getValue(this,"RoomName",""));
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteDevice")) {
                ToolUtils.showTost(MineDeviceActivity.this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(MineDeviceActivity.this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {
                ToolUtils.showTost(MineDeviceActivity.this, "网络不给力，请稍后重试！");
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetGateway")) {
                // Searches the gateway list for the stored gateway. With a logged-in user, both
                // GatewaySeq and GatewayId must match; otherwise GatewaySeq alone is enough. The
                // first match opens DeviceInitialActivity and returns. If nothing matches,
                // including when the list is empty, the select-gateway toast is shown.
                GetGatewayInfo mInfo = GsonUtils.parseJsonWithGson(
                        message.toString(),
                        GetGatewayInfo.class);
                for (int i = 0; i < mInfo.getGatewayInfo().size(); i++) {
                    if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                        if (mInfo.getGatewayInfo().get(i).getGatewaySeq()
                                .equals(SPUtils.getValue(mActivity, "GatewaySeq", ""))
                                && mInfo.getGatewayInfo().get(i).getGatewayId()
                                .equals(SPUtils.getValue(mActivity, "GatewayId", ""))) {
                                    SPUtils.putValue(mActivity, "GatewayId", mInfo.getGatewayInfo().get(i).getGatewayId());
                            startActivityForResult(new Intent(mActivity, DeviceInitialActivity.class), 0);
                            return;
                        }

                    }else {
                        if (mInfo.getGatewayInfo().get(i).getGatewaySeq()
                                .equals(SPUtils.getValue(mActivity, "GatewaySeq", ""))) {
                            startActivityForResult(new Intent(mActivity, DeviceInitialActivity.class), 0);
                            return;
                        }
                    }
                }
                ToolUtils.showTost(MineDeviceActivity.this, "请选择网关");
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetGateway")) {
                ToolUtils.showTost(MineDeviceActivity.this, "请选择网关");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 右上角对话框弹出
     */
    private void initPopWindow() {
        final MoreMenuListPopWindow morePopup = new MoreMenuListPopWindow(mActivity,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        morePopup.addAction(new MenuInfo(mActivity, "添加设备"));
        morePopup.addAction(new MenuInfo(mActivity, "绑定设备"));
        // Item positions follow the addAction order: 0 is add device and 1 is bind device.
        morePopup.show(moreImg);
        // 设置item的点击事件
        morePopup.setItemOnClickListener(new MoreMenuListPopWindow.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuInfo item, int position) {
                switch (position) {
                    case 0:
                        Log.e("111111111","GatewaySeq-----"+SPUtils.getValue(mActivity, "GatewaySeq", "")+"GatewayId----"+
                                SPUtils.getValue(mActivity, "GatewayId", ""));

                        // Adding needs a stored GatewaySeq, and also a GatewayId when a user is
                        // logged in. The reply to GetGateway is handled in the GetGateway branch
                        // of helloEventBus, not here.
                        if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                            if (!TextUtils.isEmpty(SPUtils.getValue(mActivity, "GatewaySeq", ""))&&!TextUtils.isEmpty(SPUtils.getValue(mActivity, "GatewayId", ""))){
                                ControlUtils.GetGatewayID("GetGateway");
                            }else {
                                ToolUtils.showTost(mActivity, "请选择网关");
                            }
                        }else {
                            if (!TextUtils.isEmpty(SPUtils.getValue(mActivity, "GatewaySeq", ""))){
                                ControlUtils.GetGatewayID("GetGateway");
                            }else {
                                ToolUtils.showTost(mActivity, "请选择网关");
                            }
                        }
                        break;
                    case 1:
                        // Binding checks only GatewaySeq, whether or not a user is logged in.
                        if (!TextUtils.isEmpty(SPUtils.getValue(mActivity, "GatewaySeq", ""))){
                            startActivityForResult(new Intent(mActivity, CaptureActivity.class), 0);
                        }else {
                            ToolUtils.showTost(mActivity, "请选择网关");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps later replies from reaching the views of a
        // finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first non-empty list arrives. Notifying it on return
        // redraws the rows from the current list without a new request.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 covers both DeviceInitialActivity and CaptureActivity. Neither resultCode
        // nor data is checked, so even a cancelled screen triggers a reload, this time without a
        // progress dialog.
        switch (requestCode) {
            case 0:
                ControlUtils.GetRoomDevice("GetRoomDevice", SPUtils.getValue(MineDeviceActivity.this, "RoomId", ""), SPUtils.getValue(MineDeviceActivity.this,"RoomName",""));
                break;
            default:
                break;
        }
    }
}
