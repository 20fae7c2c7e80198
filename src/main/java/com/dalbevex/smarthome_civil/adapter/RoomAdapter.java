/*
 * Shows room entries as RecyclerView rows and turns taps into navigation or a delete request. Each
 * bind sets the name and its text size, the icon, and the delete icon, whose visibility follows
 * the static MineRoomActivity.isEditing flag. A row tap saves the room name and id through
 * SPUtils. It then opens RoomAddActivity for a result when editing, or else a device screen chosen
 * by MyApplication.getDeviceState(). The delete icon asks for confirmation before calling
 * ControlUtils.DeleteRoom.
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
import com.dalbevex.smarthome_civil.activity.DeviceActivity;
import com.dalbevex.smarthome_civil.activity.MineDeviceActivity;
import com.dalbevex.smarthome_civil.activity.MineRoomActivity;
import com.dalbevex.smarthome_civil.activity.RoomAddActivity;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.List;

/**
 * 房间适配器
 */

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RecyclerViewHolder> {
    /**
     * Must be an Activity for taps in edit mode, which cast it to call startActivityForResult.
     */
    private final Context mContext;
    /**
     * Kept as the caller's own list reference; a null list gives zero rows.
     */
    private final List<RoomInfo.RoomBean> mData;

    public RoomAdapter(Context context, List<RoomInfo.RoomBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // An empty or missing name shows no text, so a recycled holder does not keep the previous
        // row's text.
        if (!TextUtils.isEmpty(mData.get(position).getRoomName())) {
            holder.mNameTv.setText(mData.get(position).getRoomName());
        } else {
            holder.mNameTv.setText("");
        }
        // Names over five characters shrink: a seven-character name gets size 11 and a
        // two-character name gets 14, both in scaled pixels as the one-argument setTextSize takes
        // them.
        if (!TextUtils.isEmpty(mData.get(position).getRoomName()) && mData.get(position).getRoomName().length() > 5) {
            holder.mNameTv.setTextSize(11);
        } else {
            holder.mNameTv.setTextSize(14);
        }
        // Delete icon visibility follows the static MineRoomActivity.isEditing flag as read at bind
        // time. Flipping the flag shows up only after the rows are rebound.
        if (MineRoomActivity.isEditing) {
            holder.mDeleteImg.setVisibility(View.VISIBLE);
        } else {
            holder.mDeleteImg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mData.get(position).getAppRoomIcon())) {
            // The drawable name is "icon_" plus the stored icon name, so "kitchen" looks up
            // icon_kitchen. An empty icon name sets nothing, and a recycled holder keeps its old
            // image.
            holder.mIcon.setImageResource(ToolUtils.getDrawableByName(mContext, "icon_" + mData.get(position).getAppRoomIcon()));
        }
        // Both listeners capture this bind's position, so they point at the right item only while
        // the list is unchanged since the last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before branching, so edit taps and browse taps both leave RoomName and
                // RoomId stored.
                SPUtils.putValue(mContext, "RoomName", mData.get(position).getRoomName());
                SPUtils.putValue(mContext, "RoomId", mData.get(position).getRoomId());
                if (MineRoomActivity.isEditing) {
                    Intent intent = new Intent(mContext, RoomAddActivity.class);
                    Bundle b = new Bundle();
                    // RoomAddActivity gets state "1" and the serialized room bean under "bean";
                    // its result comes back with request code 0.
                    intent.putExtra("state", "1");
                    b.putSerializable("bean", mData.get(position));
                    intent.putExtras(b);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                } else {
                    // Both device screens receive the same title and roomId extras.
                    if (MyApplication.getDeviceState()) {
                        mContext.startActivity(new Intent(mContext, MineDeviceActivity.class).putExtra("title", mData.get(position).getRoomName()).putExtra("roomId", mData.get(position).getRoomId()));
                    } else {
                        mContext.startActivity(new Intent(mContext, DeviceActivity.class).putExtra("title", mData.get(position).getRoomName()).putExtra("roomId", mData.get(position).getRoomId()));
                    }
                }
            }
        });
        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtilTost().show(mContext, "是否确定删除此房间?", "否", "是", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // Only the exact string 确定 sends the delete request; the list itself is
                        // not changed here.
                        if (content.equals("确定")) {
                            //删除
                            ControlUtils.DeleteRoom("DeleteRoom", mData.get(position).getRoomName(), mData.get(position).getRoomId());
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the three row views, found once per inflation.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mNameTv;
        private final ImageView mDeleteImg;
        private final ImageView mIcon;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mDeleteImg = (ImageView) itemView.findViewById(R.id.delete);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
