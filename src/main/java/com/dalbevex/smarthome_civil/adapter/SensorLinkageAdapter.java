/*
 * Binds a list of linked-model entries for one device channel to rows that show a name, an on/off
 * check box and a delete icon, and turns taps on those rows into gateway commands through
 * ControlUtils. The constructor fixes the channel, device and gateway identifiers that every
 * command and edit intent reuses. Each handler reads MyApplication.getDeviceState() at the moment
 * it fires. When it returns true, the delete icon shows, toggling is undone and only modes whose
 * status is empty or 0 open for editing; when it returns false, toggling sends a command and every
 * row opens for editing. After a command that switches a mode, the row's bean status is set
 * locally, so later binds show the new state.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.SensorLinkageActivity;
import com.dalbevex.smarthome_civil.bean.GetLinkedDevice;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;

import java.util.List;

public class SensorLinkageAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Kept by reference, so the status writes made in the handlers change the caller's beans
     * directly.
     */
    private final List<GetLinkedDevice.LinkedModelInfos> mData;
    /**
     * These identifiers go unchanged into every OperateLinkModel and DeleteLinkedDevice call and
     * into every edit intent.
     */
    private final String mChannelName;
    private final String mDeviceMac;
    private final String mDeviceId;
    private final String mChannelNumber;
    private final String mChannelIcon;
    private final String mGatewaySeq;
    private final String mGatewayId;
    private final String mChannelId;
    private final String type;
    private final String mDeviceType;

    private boolean isState = false;

    /**
     * Ten string parameters come in a row, so swapping two of them still compiles but sends wrong
     * identifiers to the gateway.
     */
    public SensorLinkageAdapter(Context context, List<GetLinkedDevice.LinkedModelInfos> data, String ChannelName, String DeviceMac, String DeviceId, String ChannelNumber, String ChannelIcon, String GatewaySeq, String GatewayId, String ChannelId, String type, String deviceType) {
        mContext = context;
        mData = data;
        mChannelName = ChannelName;
        mDeviceMac = DeviceMac;
        mDeviceId = DeviceId;
        mChannelNumber = ChannelNumber;
        mChannelIcon = ChannelIcon;
        mGatewaySeq = GatewaySeq;
        mGatewayId = GatewayId;
        mChannelId = ChannelId;
        this.type = type;
        mDeviceType = deviceType;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView, which reads mData without a null check, is
        // never called in that case.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the layout's root parameters are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sensor_linkage, null);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.linkage_tv);// 内容
            holder.mStateCb = (CheckBox) convertView.findViewById(R.id.state_img);// 场景切换按钮
            holder.mStateImg = (ImageView) convertView.findViewById(R.id.delete);// 删除按钮
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A field is set only when the bean has a value. On a recycled row, an empty name, or a
        // status other than "1" or "0" such as "2", leaves the previous row's text or check state
        // showing.
        if (!TextUtils.isEmpty(mData.get(position).getLinkedModelName())) {
            holder.mTvContent.setText(mData.get(position).getLinkedModelName());
        }
        if (!TextUtils.isEmpty(mData.get(position).getLinkedModelStatus())) {
            if (mData.get(position).getLinkedModelStatus().equals("1")) {
                holder.mStateCb.setChecked(true);
            } else if (mData.get(position).getLinkedModelStatus().equals("0")) {
                holder.mStateCb.setChecked(false);
            }
        }
        // The delete icon's visibility follows the flag each time the row is bound, so it updates
        // only when the list is redrawn.
        final boolean deviceState = MyApplication.getDeviceState();
        if (deviceState) {
            holder.mStateImg.setVisibility(View.VISIBLE);
        } else {
            holder.mStateImg.setVisibility(View.GONE);
        }
        // Listeners are attached again on every bind, so each one captures the position of the row
        // now shown and not the row this view first held.
        holder.mStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtilTost dialogUtilTost = new DialogUtilTost();
                dialogUtilTost.show(mContext, "是否确定删除此联动模式?", "否", "是", new OnItemSelectedListener() {
                            @Override
                            public void getSelectedItem(String content) {
                                // The delete is sent only when the callback receives 确定. No row is
                                // removed from mData here, so the row stays until the list is
                                // reloaded.
                                if (content.equals("确定")) {
                                    ControlUtils.DeleteLinkedDevice("DeleteLinkedDevice", mChannelNumber, mDeviceMac, mChannelId, mDeviceId, mData.get(position).getLinkedModelName(), mData.get(position).getLinkedModelId(), mGatewaySeq, mGatewayId);
                                }

                            }
                        }
                );
            }
        });
        // Recycled views still carry the previous listener when the setChecked calls above run.
        // The isPressed check keeps those programmatic changes from sending commands, so only a
        // user touch is acted on.
        holder.mStateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // 总控制开关开启时不允许切换，恢复原状态
                    if (!MyApplication.getDeviceState()) {
                        if (isChecked) {
                            // The new status is written into the bean right after the command is
                            // sent, without waiting for a reply from the gateway.
                            ControlUtils.OperateLinkModel("OperateLinkModel", mChannelNumber, mGatewayId, mGatewaySeq, mDeviceId, mDeviceMac, mData.get(position).getLinkedModelName(), mData.get(position).getLinkedModelId(), "1");
                            mData.get(position).setLinkedModelStatus("1");
                        } else {
                            Log.e("00000000", "000000");
                            ControlUtils.OperateLinkModel("OperateLinkModel", mChannelNumber, mGatewayId, mGatewaySeq, mDeviceId, mDeviceMac, mData.get(position).getLinkedModelName(), mData.get(position).getLinkedModelId(), "0");
                            mData.get(position).setLinkedModelStatus("0");
                        }
                    } else {
                        // Here the flag is true, so the box is set back from the stored status.
                        // Tapping a checked "1" row unchecks it, and this branch checks it again.
                        if (!TextUtils.isEmpty(mData.get(position).getLinkedModelStatus())) {
                            if (mData.get(position).getLinkedModelStatus().equals("1")) {
                                holder.mStateCb.setChecked(true);
                            } else if (mData.get(position).getLinkedModelStatus().equals("0")) {
                                holder.mStateCb.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
        // Tapping a row opens SensorLinkageActivity with state "3" and request code 0, so the
        // result returns to the hosting Activity's onActivityResult. mContext must be an Activity,
        // or the cast throws.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag false, any mode opens for editing whatever its status.
                if (!MyApplication.getDeviceState()) {

                    ((Activity) mContext).startActivityForResult(new Intent(mContext, SensorLinkageActivity.class).putExtra("state", "3").putExtra("DeviceMac", mDeviceMac).putExtra("DeviceId", mDeviceId)
                            .putExtra("LinkedModelId", mData.get(position).getLinkedModelId()).putExtra("LinkedModelName", mData.get(position).getLinkedModelName())
                            .putExtra("ChannelNumber", mChannelNumber).putExtra("ChannelIcon", mChannelIcon).putExtra("ChannelName", mChannelName)
                            .putExtra("ChannelId", mChannelId).putExtra("GatewayId", mGatewayId).putExtra("GatewaySeq", mGatewaySeq).putExtra("type", type)
                            .putExtra("DeviceType", mDeviceType), 0);
                } else {
                    // An enabled mode cannot be edited here; the dialog offers to switch it off
                    // instead. A mode without a status is not enabled, so it opens as well.
                    if (TextUtils.isEmpty(mData.get(position).getLinkedModelStatus()) || mData.get(position).getLinkedModelStatus().equals("0")) {
                        ((Activity) mContext).startActivityForResult(new Intent(mContext, SensorLinkageActivity.class).putExtra("state", "3").putExtra("DeviceMac", mDeviceMac).putExtra("DeviceId", mDeviceId)
                                .putExtra("LinkedModelId", mData.get(position).getLinkedModelId()).putExtra("LinkedModelName", mData.get(position).getLinkedModelName())
                                .putExtra("ChannelNumber", mChannelNumber).putExtra("ChannelIcon", mChannelIcon).putExtra("ChannelName", mChannelName)
                                .putExtra("ChannelId", mChannelId).putExtra("GatewayId", mGatewayId).putExtra("GatewaySeq", mGatewaySeq).putExtra("type", type)
                                .putExtra("DeviceType", mDeviceType), 0);

                    } else {
                        // Reached only for a status that is neither empty nor "0", for example
                        // "1". The dialog offers to switch the mode off rather than edit it.
                        DialogUtilTost dialogUtilTost = new DialogUtilTost();
                        dialogUtilTost.show(mContext, "当前模式已开启无法编辑", "算了", "现在关闭", new OnItemSelectedListener() {
                                    @Override
                                    public void getSelectedItem(String content) {
                                        // On 确定 this sends the same off command as unchecking the
                                        // box does and marks the bean "0". The check box itself
                                        // redraws only on the next bind.
                                        if (content.equals("确定")) {
                                            ControlUtils.OperateLinkModel("OperateLinkModel", mChannelNumber, mGatewayId, mGatewaySeq, mDeviceId, mDeviceMac, mData.get(position).getLinkedModelName(), mData.get(position).getLinkedModelId(), "0");
                                            mData.get(position).setLinkedModelStatus("0");
                                        }

                                    }
                                }
                        );
                    }
                }
            }
        });
        return convertView;
    }
}
