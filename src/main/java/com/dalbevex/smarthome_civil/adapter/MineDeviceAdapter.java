/*
 * Feeds a list of devices to a list view, where each row is a SlideIView that wraps a label view
 * and a swipe-out menu with a delete button. getView picks the row label from group, channel or
 * device names, depending on MyApplication.getState() and the device type code, and attaches two
 * listeners to each row. The delete button asks for confirmation through DialogUtilTost and then
 * sends a DeleteDevice request through ControlUtils. Tapping a row stores the device in
 * MyApplication.mALL and opens an activity chosen by type code, passing the device itself or its
 * first channel's fields. Both listeners read mData when clicked, so the list must still hold that
 * position at that time.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.Device485ZigBeeActivity;
import com.dalbevex.smarthome_civil.activity.DeviceAmmeterActivity;
import com.dalbevex.smarthome_civil.activity.DeviceColorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceCurtainActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDetectorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDimmerActivity;
import com.dalbevex.smarthome_civil.activity.DeviceLightingActivity;
import com.dalbevex.smarthome_civil.activity.DeviceMeteringActivity;
import com.dalbevex.smarthome_civil.activity.DeviceSensorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceWaterActivity;
import com.dalbevex.smarthome_civil.activity.MineChannelActivity;
import com.dalbevex.smarthome_civil.activity.MineDeviceRfidActivity;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.List;

/**
 * Row views are built once and then recycled through the ViewHolder kept in each view's tag; only
 * text and listeners are rebound on each call.
 */
public class MineDeviceAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Stored as given, not copied, so changes to the caller's list are what rows show the next
     * time they are bound; may be null, which getCount treats as empty.
     */
    private List<DeviceInfo.DeviceInfos> mData;
    /**
     * Shared by every row's click handler; each tap overwrites it before starting an activity.
     */
    private Intent intent;

    public MineDeviceAdapter(Context context, List<DeviceInfo.DeviceInfos> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is never called with a null mData.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A non-null list still throws for an index outside its range; only a null list yields
        // null.
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh row is built only when the list has no recycled view to offer.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout params are not applied;
            // SlideIView supplies the container.
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_mine_device, null);
            View menu = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            viewHolder.mTvContent = (TextView) content.findViewById(R.id.device_tv);
            viewHolder.mStateImg = (ImageView) content.findViewById(R.id.device_img);

            // The state image is hidden once at creation, and recycled rows keep it hidden because
            // nothing else changes it.
            viewHolder.mStateImg.setVisibility(View.GONE);
            viewHolder.mDeleteTv = (TextView) menu.findViewById(R.id.delete_tv);
            viewHolder.mEditTv = (TextView) menu.findViewById(R.id.edit_tv);
            // Only delete is offered in the swipe menu; the edit button is hidden for every row.
            viewHolder.mEditTv.setVisibility(View.GONE);
            // SlideIView holds the content and menu side by side and itself becomes the row view,
            // so the tag, holder and listeners all live on it.
            viewHolder.mSlideDelete = new com.dalbevex.smarthome_civil.view.SlideIView(mContext);
            viewHolder.mSlideDelete.setContentView(content, menu);
            convertView = viewHolder.mSlideDelete;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its views, but its old listeners are replaced below so clicks
            // use this call's position.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cleared first, so a row whose names are all empty does not keep a recycled row's label.
        viewHolder.mTvContent.setText("");
        // In state 2 the label is always the first group's name; this expects getGroupInfos() to
        // be non-null and non-empty for every device.
        if (MyApplication.getState() == 2) {
            if (!TextUtils.isEmpty(mData.get(position).getGroupInfos().get(0).getGroupName())) {
                viewHolder.mTvContent.setText(mData.get(position).getGroupInfos().get(0).getGroupName());
            }
        } else {
            // The type codes listed here are the same set that opens MineChannelActivity on tap;
            // those devices show the device name, and every other non-empty type prefers its first
            // channel's name.
            if (!TextUtils.isEmpty(mData.get(position).getDeviceType())
                    && !mData.get(position).getDeviceType().equals("0102")
                    && !mData.get(position).getDeviceType().equals("0103")
                    && !mData.get(position).getDeviceType().equals("0104")
                    && !mData.get(position).getDeviceType().equals("0105")
                    && !mData.get(position).getDeviceType().equals("0108")
                    && !mData.get(position).getDeviceType().equals("0601")
                    && !mData.get(position).getDeviceType().toUpperCase().equals("010B")
                    && !mData.get(position).getDeviceType().toUpperCase().equals("010C")
                    && !mData.get(position).getDeviceType().equals("0304")
                    && !mData.get(position).getDeviceType().equals("0109")
                    && !mData.get(position).getDeviceType().equals("3001")
                    && !mData.get(position).getDeviceType().equals("0501")) {

                // Each level is checked before it is indexed, so a device without groups or
                // channels falls back to its device name instead of throwing.
                if (mData.get(position).getGroupInfos() != null && mData.get(position).getGroupInfos().size() > 0 && mData.get(position).getGroupInfos().get(0).getChannelInfos() != null && mData.get(position).getGroupInfos().get(0).getChannelInfos().size() > 0) {
                    if (!TextUtils.isEmpty(mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelName())) {
                        viewHolder.mTvContent.setText(mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelName());
                    }
                } else {
                    // If both channel and device names are empty, the label stays cleared.
                    if (!TextUtils.isEmpty(mData.get(position).getDeviceName())) {
                        viewHolder.mTvContent.setText(mData.get(position).getDeviceName());
                    }
                }
            } else {
                // Covers both an empty type code and the listed codes; an empty device name leaves
                // the label blank.
                if (!TextUtils.isEmpty(mData.get(position).getDeviceName())) {
                    viewHolder.mTvContent.setText(mData.get(position).getDeviceName());
                }
            }
        }

        // Rebound on every getView so the dialog acts on this row's position and holder.
        viewHolder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtilTost().show(mContext, "是否确定删除此设备?", "否", "是",
                        new OnItemSelectedListener() {
                            @Override
                            public void getSelectedItem(String content) {
                                // Deletion runs only when the dialog callback passes the text 确定;
                                // any other string leaves the device and menu untouched.
                                if (content.equals("确定")) {
                                    // The tapped index is saved in the application-wide
                                    // MyApplication.mPosition before the request is sent.
                                    MyApplication.mPosition = position;
                                    // The request carries device id, MAC, gateway id and gateway
                                    // sequence, all read from mData at the moment of confirmation.
                                    ControlUtils.DeleteDevice("DeleteDevice", mData.get(position).getDeviceId(), mData.get(position).getDeviceMac(), mData.get(position).getGatewayId(), mData.get(position).getGatewaySeq());
                                    // The menu is closed right after sending; the row itself is
                                    // not removed from mData here.
                                    viewHolder.mSlideDelete.smoothCloseMenu();
                                }
                            }
                        });
            }
        });


        //点击item跳转页面
        viewHolder.mSlideDelete.setOnSlideDeleteListener(new SlideIView.OnSlideDeleteListener() {
            @Override
            public void onItem(SlideIView slideDelete) {
                // A null type or type 0701 ignores the tap entirely: mALL is not set and the menu
                // stays as it is.
                if (mData.get(position).getDeviceType()!=null&&!mData.get(position).getDeviceType().equals("0701")){
                    // Set for every other type, including 0106 and 010A, which then close the menu
                    // but open nothing.
                    MyApplication.mALL = mData.get(position);
                    viewHolder.mSlideDelete.smoothCloseMenu();
                    // 0106 / 010A 不跳转
                    if (!mData.get(position).getDeviceType().equals("0106")&&!mData.get(position).getDeviceType().toUpperCase().equals("010A")) {
                        // Exact-match codes, with 010B and 010C compared case-insensitively, take
                        // priority over the substring tests below; for example 0108 opens
                        // MineChannelActivity, not the dimmer screen.
                        if (mData.get(position).getDeviceType().equals("0102")
                                || mData.get(position).getDeviceType().equals("0103")
                                || mData.get(position).getDeviceType().equals("0104")
                                || mData.get(position).getDeviceType().equals("0105")
                                || mData.get(position).getDeviceType().equals("0108")
                                || mData.get(position).getDeviceType().equals("0601")
                                || mData.get(position).getDeviceType().toUpperCase().equals("010B")
                                || mData.get(position).getDeviceType().toUpperCase().equals("010C")
                                || mData.get(position).getDeviceType().equals("0304")
                                || mData.get(position).getDeviceType().equals("0109")
                                || mData.get(position).getDeviceType().equals("3001")
                                || mData.get(position).getDeviceType().equals("0501")) {
                            // Hands over the whole device, which must be Serializable, along with
                            // its name and list position.
                            intent = new Intent(mContext, MineChannelActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("bean", mData.get(position));
                            intent.putExtras(b);
                            intent.putExtra("title", mData.get(position).getDeviceName());
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                        } else {
                            try {
                                // Later branches use indexOf, so they match a code anywhere in the
                                // type string; the first matching branch wins, for example 0402
                                // opens the lighting screen before the 0401 metering test is
                                // reached.
                                if (mData.get(position).getDeviceType().indexOf("0101") != -1|| mData.get(position).getDeviceType().indexOf("0102") != -1
                                        || mData.get(position).getDeviceType().indexOf("0103") != -1
                                        || mData.get(position).getDeviceType().indexOf("0104") != -1 || mData.get(position).getDeviceType().indexOf("0402") != -1||
                                        mData.get(position).getDeviceType().toUpperCase().equals("0C01")
                                        || mData.get(position).getDeviceType().indexOf("0109") != -1) {
                                    // Reached for 0101, 0402, 0C01 in any case, and codes that
                                    // merely contain the listed values.
                                    intent = new Intent(mContext, DeviceLightingActivity.class);
                                } else if (mData.get(position).getDeviceType().indexOf("0108") != -1) {
                                    intent = new Intent(mContext, DeviceDimmerActivity.class);
                                } else if (mData.get(position).getDeviceType().indexOf("0401") != -1) {
                                    intent = new Intent(mContext, DeviceMeteringActivity.class);
                                }else if (mData.get(position).getDeviceType().indexOf("0801") != -1) {
                                    intent = new Intent(mContext, DeviceColorActivity.class);
                                }  else if (mData.get(position).getDeviceType().indexOf("0301") != -1
                                        || mData.get(position).getDeviceType().indexOf("0302") != -1
                                        || mData.get(position).getDeviceType().indexOf("0303") != -1
                                        || mData.get(position).getDeviceType().indexOf("0305") != -1
                                        || mData.get(position).getDeviceType().indexOf("0501") != -1) {         //传感器类
                                    intent = new Intent(mContext, DeviceSensorActivity.class);
                                } else if (mData.get(position).getDeviceType().indexOf("0502") != -1
                                        || mData.get(position).getDeviceType().indexOf("0503") != -1
                                        || mData.get(position).getDeviceType().indexOf("0307") != -1
                                        || mData.get(position).getDeviceType().indexOf("0306") != -1) {         //检测器类
                                    intent = new Intent(mContext, DeviceDetectorActivity.class);
                                } else if (mData.get(position).getDeviceType().indexOf("0201") != -1) {   //窗帘
                                    intent = new Intent(mContext, DeviceCurtainActivity.class);
                                } else if (mData.get(position).getDeviceType().toUpperCase().indexOf("0E01") != -1) {   //数传
                                    intent = new Intent(mContext, Device485ZigBeeActivity.class);
                                } else if (mData.get(position).getDeviceType().indexOf("0505") != -1) { //漏水器
                                    intent = new Intent(mContext, DeviceWaterActivity.class);
                                } else if (mData.get(position).getDeviceType().toUpperCase().equals("0A01")) {  //门禁
                                    intent = new Intent(mContext, MineDeviceRfidActivity.class);
                                }else if (mData.get(position).getDeviceType().indexOf("0403") != -1){
                                    intent = new Intent(mContext, DeviceAmmeterActivity.class);
                                }else {
                                    // Unrecognized codes, for example 0701's neighbour 0702, fall
                                    // back to the lighting screen.
                                    intent = new Intent(mContext, DeviceLightingActivity.class);
                                }
                                // Only the first group's first channel is passed; a device without
                                // one throws here and lands in the catch below.
                                intent.putExtra("ChannelNumber",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelNumber());
                                intent.putExtra("ChannelName",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelName());
                                intent.putExtra("ChannelId",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelId());
                                intent.putExtra("DeviceMac",mData.get(position).getDeviceMac());
                                intent.putExtra("GatewaySeq",mData.get(position).getGatewaySeq());
                                intent.putExtra("GatewayId",mData.get(position).getGatewayId());
                                intent.putExtra("DeviceId",mData.get(position).getDeviceId());
                                intent.putExtra("ChannelIcon",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getAppChannelIcon());
                                // Passed as the string "0", unlike the int position given to
                                // MineChannelActivity.
                                intent.putExtra("position","0");
                                intent.putExtra("ChannelValue",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelValue());
                                intent.putExtra("ChannelStatus",mData.get(position).getGroupInfos().get(0).getChannelInfos().get(0).getChannelStatus());
                                // Upper-cased so the target screen sees, for example, 0c01 as
                                // 0C01.
                                intent.putExtra("DeviceType",mData.get(position).getDeviceType().toUpperCase());
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                // Any failure while building or starting the intent, such as a
                                // missing group or channel, shows a 缺少参数 toast instead of
                                // crashing.
                                ToolUtils.showTost(mContext, "缺少参数");
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }
        });
        // Returns the SlideIView, either newly built or recycled.
        return convertView;
    }
}
