/*
 * Lists camera channels with name, device code and an online label, and opens
 * MineCameraDetailsActivity for a tapped row. Views are reused through a Holder kept in each row's
 * tag, and the click listener is bound again in every getView call, so it carries the channel the
 * row shows now.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.camera.business.entity.ChannelInfo;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.MineCameraDetailsActivity;

import java.util.ArrayList;

/**
 * 网络摄像头列表：名称、序列号和在线状态；点击一行打开播放页
 */
public class CameraAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<ChannelInfo> mData;

    /**
     * @param handler 列表页的 Handler（行内没有要发给它的操作）
     */
    public CameraAdapter(Context context, ArrayList<ChannelInfo> data, Handler handler) {
        // The list is held by reference, so the caller's changes show after notifyDataSetChanged.
        this.mContext = context;
        this.mData = data;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            holder = new Holder();
            holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mCodeTv = (TextView) convertView.findViewById(R.id.code_tv);
            holder.mStateTv = (TextView) convertView.findViewById(R.id.state_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ChannelInfo info = mData.get(position);
        holder.mNameTv.setText(info.getName());
        holder.mCodeTv.setText(info.getDeviceCode());
        // isOnline sets only the label; offline rows can still be tapped.
        holder.mStateTv.setText(info.isOnline() ? "在线" : "离线");
        // Bound on each call so a recycled row opens its current channel.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放页以 name 为标题，以 channelId 找到通道
                Intent intent = new Intent(mContext, MineCameraDetailsActivity.class);
                intent.putExtra("name", info.getName());
                // The extra named channelId carries the channel's uuid.
                intent.putExtra("channelId", info.getUuid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView mNameTv, mCodeTv, mStateTv;
    }
}
