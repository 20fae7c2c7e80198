/*
 * Lays out the function keys (channels) of one group of a remote-control device; the group is
 * picked from the device's group list by the index given at construction. When
 * MyApplication.getDeviceState() is true, two control rows follow the channels: the second-to-last
 * opens the add-key screen and the last switches the adapter into delete mode. Otherwise only
 * channels are counted. Delete mode is the isChoosed field: it shows a delete icon on each channel
 * row and stops channel taps from opening the binding screen. A confirmed delete stores the row
 * index and a flag in MyApplication statics, then sends DeleteChannel through ControlUtils.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.BindingAddActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRepeaterActivity;
import com.dalbevex.smarthome_civil.activity.RepeaterAddActivity;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

public class RepeaterAdapter extends RecyclerView.Adapter<RepeaterAdapter.RecyclerViewHolder>{
    private final Context mContext;
    /**
     * The whole device bean is kept because the add screen receives it in full, while only one of
     * its groups is displayed.
     */
    private final DeviceInfo.DeviceInfos mData;
    /**
     * Public so the hosting screen can read or reset delete mode; this adapter only ever sets it
     * to true.
     */
    public boolean isChoosed = false;
    public boolean isState = false;
    /**
     * Index into getGroupInfos() of the group whose channels are shown.
     */
    private final int mPosition;

    public RepeaterAdapter(Context context, DeviceInfo.DeviceInfos data, int mPosition) {
        this.mContext = context;
        this.mData = data;
        this.mPosition = mPosition;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_repeater,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Example with device state on and three channels: the count is 5, so positions 0 to 2 are
        // channels, 3 is the add key and 4 is the delete-mode key.
        if(mData.getGroupInfos().get(mPosition).getChannelInfos() != null && mData.getGroupInfos().get(mPosition).getChannelInfos().size() > 0){
            if(position < mData.getGroupInfos().get(mPosition).getChannelInfos().size()){
                if(!TextUtils.isEmpty(mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelName())){
                    holder.mRepeaterTv.setText(mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelName());
                }else {
                    holder.mRepeaterTv.setText("");
                }
                if(!TextUtils.isEmpty(mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getAppChannelIcon())) {
                    // A channel icon value of "tv" resolves the drawable named
                    // "infrared_tv_default"; without an icon a generic remote picture is used.
                    holder.mRepeaterImg.setImageResource(ToolUtils.getDrawableByName(mContext, "infrared_" +mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getAppChannelIcon() + "_default"));
                }else {
                    holder.mRepeaterImg.setImageResource(R.drawable.remote_control);
                }
                if(isChoosed){
                    holder.mDeleteImg.setVisibility(View.VISIBLE);
                }else {
                    holder.mDeleteImg.setVisibility(View.GONE);
                }
            }else {
                // Past the channels, a row is one of the two control keys, identified by its
                // distance from the end of the count.
                if(position == getItemCount() -2){
                    holder.mRepeaterTv.setText("添加功能键");
                    holder.mRepeaterImg.setImageResource(R.drawable.add_function);
                }else if(position == getItemCount() -1){
                    holder.mRepeaterTv.setText("删除功能键");
                    holder.mRepeaterImg.setImageResource(R.drawable.delete_function);
                }
                // Control rows never show the delete icon, even in delete mode.
                holder.mDeleteImg.setVisibility(View.GONE);
            }
        }else {
            // With no channels the count is 2 when device state is on, so position 0 is the add
            // key and position 1 the delete-mode key.
            if(position == getItemCount() -2){
                holder.mRepeaterTv.setText("添加功能键");
                holder.mRepeaterImg.setImageResource(R.drawable.add_function);
            }else if(position == getItemCount() -1){
                holder.mRepeaterTv.setText("删除功能键");
                holder.mRepeaterImg.setImageResource(R.drawable.delete_function);
            }
            holder.mDeleteImg.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which action runs is decided at click time from the position captured when the
                // row was bound.
                if(mData.getGroupInfos().get(mPosition).getChannelInfos() != null){
                    if(position < mData.getGroupInfos().get(mPosition).getChannelInfos().size()){
                        if (!isChoosed) {
                            // Outside delete mode, a channel tap opens the binding screen with
                            // state "2" plus device and channel identifiers; both indexes travel
                            // as strings.
                            mContext.startActivity(new Intent(mContext, BindingAddActivity.class)
                                    .putExtra("state", "2")
                                    .putExtra("DeviceId", mData.getDeviceId())
                                    .putExtra("ChannelNumber", mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelNumber())
                                    .putExtra("DeviceMac", mData.getDeviceMac())
                                    .putExtra("ChannelId", mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelId())
                                    .putExtra("DeviceType", mData.getDeviceType())
                                    .putExtra("mPosition", "" + mPosition)
                                    .putExtra("position", "" + position)
                                    .putExtra("ChannelIcon", mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getAppChannelIcon())
                                    .putExtra("ChannelName", mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelName()));
                        }
                    }else {
                        // The add key starts RepeaterAddActivity for a result with state "1", the
                        // full device bean, the group's name and id, and the group index as a
                        // string.
                        if (position == getItemCount() - 2) {
                            Intent intent = new Intent(mContext, RepeaterAddActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("bean",mData);
                            intent.putExtra("title",mData.getGroupInfos().get(mPosition).getGroupName());
                            intent.putExtra("GroupId",mData.getGroupInfos().get(mPosition).getGroupId());
                            intent.putExtra("state","1");
                            intent.putExtra("position",""+mPosition);
                            intent.putExtras(bundle);
                            ((Activity) mContext).startActivityForResult(intent, 0);
                        } else if (position == getItemCount() - 1) {
                            // The flag is set before notifyDataSetChanged so the rebind shows
                            // delete icons on every channel row. The screen's complete button is
                            // then revealed.
                            isChoosed = true;
                            notifyDataSetChanged();
                            ((DeviceRepeaterActivity) mContext).mCompleteBt.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    // With no channel list, the add key sends the same extras except the group
                    // index and is started with startActivity, so no result returns to the host.
                    if (position == getItemCount() - 2) {
                        Intent intent = new Intent(mContext, RepeaterAddActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("bean",mData);
                        intent.putExtra("title",mData.getGroupInfos().get(mPosition).getGroupName());
                        intent.putExtra("GroupId",mData.getGroupInfos().get(mPosition).getGroupId());
                        intent.putExtra("state","1");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if (position == getItemCount() - 1) {
                        // This is the same switch into delete mode as above; the host must be a
                        // DeviceRepeaterActivity for the cast to hold.
                        isChoosed = true;
                        notifyDataSetChanged();
                        ((DeviceRepeaterActivity) mContext).mCompleteBt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtilTost().show(mContext, "是否确定删除此功能键?", "否", "是", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // The deleted row's index and a pending-delete flag go into MyApplication
                        // statics before the request, so they are in place by the time any reply
                        // arrives.
                        if(content.equals("确定")){
                            MyApplication.mDeletePosition = position;
                            MyApplication.DeleteState = true;
                            // The channel is identified by device MAC and id, channel number and
                            // id, and group id; the list itself is not changed here.
                            ControlUtils.DeleteKey("DeleteChannel",mData.getDeviceMac(),mData.getDeviceId(),mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelNumber(),mData.getGroupInfos().get(mPosition).getChannelInfos().get(position).getChannelId(),mData.getGroupInfos().get(mPosition).getGroupId());
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        int size;
        // The count depends on global device state, not on this adapter's data.
        if(MyApplication.getDeviceState()){
            // without a readable channel list only the add and delete keys are shown
            size = 2;
            try {
                // Any failure reading the channel list, such as a null list, is swallowed and
                // leaves the count at 2.
                size = mData.getGroupInfos().get(mPosition).getChannelInfos().size() + 2;
            }catch (Exception e){ }
        }else {
            // With device state off, only channels are counted and no control rows exist; a null
            // bean gives 0.
            size = mData==null?0:mData.getGroupInfos().get(mPosition).getChannelInfos().size();
        }
        return size;
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mRepeaterImg;
        private final TextView mRepeaterTv;
        private final ImageView mDeleteImg;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.mRepeaterTv = (TextView) itemView.findViewById(R.id.repeater_tv);
            this.mRepeaterImg = (ImageView) itemView.findViewById(R.id.repeater_img);
            this.mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
        }
    }
}
