/*
 * Lists the linkage modes of one sensor channel, and each row has a name, an on/off checkbox and a
 * delete image. The constructor stores the channel, device and gateway identifiers that every
 * command and activity launch reuses. Each row's behaviour depends on the
 * MyApplication.getDeviceState flag. When the flag is false, checkbox taps send OperateLinkModel
 * and update the mode's cached status, and a row tap opens SensorLinkageActivity. When it is true,
 * the delete image is shown, checkbox taps are reverted to the cached status, and only modes that
 * are not on can be edited. Deletion asks for confirmation and then sends DeleteLinkedDevice, and
 * mData is not changed here.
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

public class DetectorLinkageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GetLinkedDevice.LinkedModelInfos> mData;
    private boolean isState = false;
    private final String mChannelName;
    private final String mDeviceMac;
    private final String mDeviceId;
    private final String mChannelNumber;    private final String mDeviceType;
    private final String mChannelIcon;
    private final String mGatewaySeq;
    private final String mGatewayId;
    private final String mChannelId;
    private final String type;

    /**
     * Arguments are positional and all are Strings after data: channelName, deviceMac, deviceId,
     * channelNumber, channelIcon, gatewaySeq, gatewayId, channelId, type and then deviceType.
     * Swapping gatewaySeq and gatewayId, or type and deviceType, still compiles.
     */
    public DetectorLinkageAdapter(Context context, List<GetLinkedDevice.LinkedModelInfos> data, String channelName, String deviceMac, String mDeviceId, String mChannelNumber, String channelIcon, String mGatewaySeq, String mGatewayId, String MchannelId, String type,String mDeviceType) {
        this.mContext = context;
        this.mData = data;
        this.mChannelName = channelName;
        this.mDeviceMac = deviceMac;
        this.mDeviceId = mDeviceId;
        this.mChannelNumber = mChannelNumber;
        this.mChannelIcon = channelIcon;
        this.mGatewaySeq = mGatewaySeq;
        this.mGatewayId = mGatewayId;
        this.mChannelId = MchannelId;
        this.type = type;
        this.mDeviceType = mDeviceType;
        // data must not be null here because the log reads its size.
        Log.e("数据>>>>>>",mGatewayId+"序列号"+mGatewaySeq+"数据>>>>>>"+data.size());
    }

    @Override
    public int getCount() {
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


    /**
     * Views are found only when a row is inflated, and are then reused from the tag of a recycled
     * view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sensor_linkage, null);
            holder.mTvContent = convertView.findViewById(R.id.linkage_tv);
            holder.mStateCb = convertView.findViewById(R.id.state_img);
            holder.mStateImg = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(mData.get(position).getLinkedModelName())){
            holder.mTvContent.setText(mData.get(position).getLinkedModelName());
        }if (!TextUtils.isEmpty(mData.get(position).getLinkedModelStatus())){
            // Status "1" checks the box and "0" unchecks it. The listener from the row's previous
            // bind is still attached at this point, and the isPressed guard below keeps this
            // update from sending a command.
            if (mData.get(position).getLinkedModelStatus().equals("1")){
                holder.mStateCb.setChecked(true);
            }else if (mData.get(position).getLinkedModelStatus().equals("0")){
                holder.mStateCb.setChecked(false);
            }
        }
        // The delete image is shown only while the flag is true.
        if (MyApplication.getDeviceState()) {
            holder.mStateImg.setVisibility(View.VISIBLE);
        } else {
            holder.mStateImg.setVisibility(View.GONE);
        }

        holder.mStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtilTost().show(mContext, "是否确定删除此联动模式?", "否", "是", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // The DeleteLinkedDevice command is sent only when the dialog reports
                        // "确定". It carries this row's mode name and id together with the adapter's
                        // channel number, device, channel and gateway identifiers.
                        if (content.equals("确定")){
                            ControlUtils.DeleteLinkedDevice("DeleteLinkedDevice",mChannelNumber,mDeviceMac,mChannelId,mDeviceId,mData.get(position).getLinkedModelName(),mData.get(position).getLinkedModelId(),mGatewaySeq,mGatewayId);
                        }
                    }
                });
            }
        });
        // Gives the anonymous listener below a final reference to this row's holder.
        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind so that it acts on the current position.
        holder.mStateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to user taps, not to programmatic setChecked calls
                if (buttonView.isPressed()) {
                    // With the flag false, the new state is sent as "1" or "0" and stored in the
                    // bean, so later rebinds show what was sent.
                    if (!MyApplication.getDeviceState()) {
                        if (isChecked){
                            ControlUtils.OperateLinkModel("OperateLinkModel",mChannelNumber,mGatewayId, mGatewaySeq,mDeviceId,mDeviceMac,mData.get(position).getLinkedModelName(),mData.get(position).getLinkedModelId(),"1");
                            mData.get(position).setLinkedModelStatus("1");
                        }else {
                            ControlUtils.OperateLinkModel("OperateLinkModel",mChannelNumber,mGatewayId, mGatewaySeq,mDeviceId,mDeviceMac,mData.get(position).getLinkedModelName(),mData.get(position).getLinkedModelId(),"0");
                            mData.get(position).setLinkedModelStatus("0");
                        }
                    } else {
                        // With the flag true, the tap is undone by setting the box back to the
                        // cached status, and no command is sent.
                        if (!TextUtils.isEmpty(mData.get(position).getLinkedModelStatus())){
                            if (mData.get(position).getLinkedModelStatus().equals("1")){
                                finalHolder.mStateCb.setChecked(true);
                            }else if (mData.get(position).getLinkedModelStatus().equals("0")){
                                finalHolder.mStateCb.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
        // A row tap opens SensorLinkageActivity with state "3" and every identifier. When the flag
        // is true, only a mode with status "0" or none opens. A running mode instead gets a dialog
        // that, on "确定", switches it off and updates the cache without opening the activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity for this cast and for startActivityForResult, which
                // uses request code 0 in both branches.
                if (!MyApplication.getDeviceState()) {
                    ((Activity) mContext).startActivityForResult(new Intent(mContext, SensorLinkageActivity.class).putExtra("state", "3").putExtra("DeviceMac",mDeviceMac).putExtra("DeviceId",mDeviceId).putExtra("LinkedModelId",mData.get(position).getLinkedModelId()).putExtra("LinkedModelName",mData.get(position).getLinkedModelName()).
                            putExtra("ChannelNumber",mChannelNumber).putExtra("ChannelIcon",mChannelIcon).putExtra("ChannelName",mChannelName).putExtra("ChannelId",mChannelId).putExtra("GatewayId",mGatewayId).putExtra("GatewaySeq",mGatewaySeq).putExtra("type",type).putExtra("DeviceType",mDeviceType), 0);
                }else {
                    // A mode without a status is not enabled, so it opens like status "0".
                    if (TextUtils.isEmpty(mData.get(position).getLinkedModelStatus()) || mData.get(position).getLinkedModelStatus().equals("0")){
                        ((Activity) mContext).startActivityForResult(new Intent(mContext, SensorLinkageActivity.class).putExtra("state", "3").putExtra("DeviceMac",mDeviceMac).putExtra("DeviceId",mDeviceId).putExtra("LinkedModelId",mData.get(position).getLinkedModelId()).putExtra("LinkedModelName",mData.get(position).getLinkedModelName()).
                                putExtra("ChannelNumber",mChannelNumber).putExtra("ChannelIcon",mChannelIcon).putExtra("ChannelName",mChannelName).putExtra("ChannelId",mChannelId).putExtra("GatewayId",mGatewayId).putExtra("GatewaySeq",mGatewaySeq).putExtra("type",type).putExtra("DeviceType",mDeviceType), 0);
                    }else {
                        new DialogUtilTost().show(mContext, "当前模式已开启无法编辑", "算了", "现在关闭", new OnItemSelectedListener() {
                            @Override
                            public void getSelectedItem(String content) {
                                if (content.equals("确定")){
                                    // Only switches the mode off and does not open the editor.
                                    ControlUtils.OperateLinkModel("OperateLinkModel",mChannelNumber,mGatewayId, mGatewaySeq,mDeviceId,mDeviceMac,mData.get(position).getLinkedModelName(),mData.get(position).getLinkedModelId(),"0");
                                    // Storing "0" means the next tap on this row while the flag is
                                    // true opens the activity directly instead of this dialog.
                                    mData.get(position).setLinkedModelStatus("0");
                                }
                            }
                        });
                    }
                }

            }
        });

        // The same row view is returned whether it was inflated or recycled, and its listeners now
        // match this position.
        return convertView;
    }
}
