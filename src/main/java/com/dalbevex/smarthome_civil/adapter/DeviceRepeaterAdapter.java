/*
 * Shows one row per channel in the list from mData.getMychainfor(), with the channel name and an
 * icon picked by name. Tapping a row sends an "InfraredEmit" command through ControlUtils.Control.
 * The command carries the device MAC and gateway seq from the same ChannelInfos, plus that
 * channel's number and id. The public flag isState is shared by all rows and flips on every tap.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

public class DeviceRepeaterAdapter extends RecyclerView.Adapter<DeviceRepeaterAdapter.RecyclerViewHolder> {
    private final Context mContext;
    /**
     * getItemCount returns 0 when this is null, so no row is bound or clicked in that case.
     */
    private final ChannelInfos mData;
    /**
     * A single flag for the whole adapter, not one per row: a tap on any row flips it. It is
     * public, so other code can read or reset it.
     */
    public boolean isState = false;

    public DeviceRepeaterAdapter(Context context, ChannelInfos channelInfos) {
        this.mContext = context;
        this.mData = channelInfos;

    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params apply while RecyclerView attaches
        // the view itself.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_repeater, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // An empty name or icon shows what a new row shows: no text, the remote control icon.
        if (position < mData.getMychainfor().size()) {
            if (!TextUtils.isEmpty(mData.getMychainfor().get(position).getChannelName())) {
                holder.mRepeaterTv.setText(mData.getMychainfor().get(position).getChannelName());
            } else {
                holder.mRepeaterTv.setText("");
            }
            if (!TextUtils.isEmpty(mData.getMychainfor().get(position).getAppChannelIcon())) {
                // The drawable name is built from the channel's icon key. For example, key "tv"
                // gives "infrared_tv_default", which ToolUtils.getDrawableByName resolves against
                // mContext.
                holder.mRepeaterImg.setImageResource(ToolUtils.getDrawableByName(mContext,"infrared_"+ mData.getMychainfor().get(position).getAppChannelIcon() + "_default"));
            } else {
                holder.mRepeaterImg.setImageResource(R.drawable.remote_control);
            }

        }
        // The listener keeps the position from bind time. The size check below runs again at click
        // time, so a list that shrank since then raises no IndexOutOfBoundsException.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < mData.getMychainfor().size()) {
                    if (!isState) {
                        isState = true;
                        // The channel number is passed twice, followed by the channel id.
                        ControlUtils.Control("Control", mData.getDeviceMac(), "InfraredEmit",
                                mData.getGatewaySeq(), mData.getMychainfor().get(position).getChannelNumber(),
                                mData.getMychainfor().get(position).getChannelNumber(),
                                mData.getMychainfor().get(position).getChannelId());

                    } else {
                        isState = false;
                        ControlUtils.Control("Control", mData.getDeviceMac(), "InfraredEmit",
                                mData.getGatewaySeq(), mData.getMychainfor().get(position).getChannelNumber(),
                                mData.getMychainfor().get(position).getChannelNumber(),
                                mData.getMychainfor().get(position).getChannelId());
                    }

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.getMychainfor().size();
    }

    /**
     * Caches the row's views so each bind avoids a new findViewById lookup.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private final TextView mRepeaterTv;
        private final ImageView mRepeaterImg;
        private final ImageView mDeleteImg;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mRepeaterTv = (TextView) itemView.findViewById(R.id.repeater_tv);
            mRepeaterImg = (ImageView) itemView.findViewById(R.id.repeater_img);
            mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
        }
    }
}
