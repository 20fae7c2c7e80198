/*
 * Shows each channel in an AddedChannelInfo as a RecyclerView row with a name and an icon, and has
 * no click handling. RecyclerViewHolder finds the text and image views once per inflated row.
 * onBindViewHolder then reads the channel at the given position from mData on every bind, and
 * getItemCount gives zero rows when mData is null.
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
import com.dalbevex.smarthome_civil.bean.AddedChannelInfo;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

public class BindingAdapter extends RecyclerView.Adapter<BindingAdapter.RecyclerViewHolder> {
    private final Context mContext;
    private final AddedChannelInfo mData;

    public BindingAdapter(Context context, AddedChannelInfo data) {
        this.mContext = context;
        this.mData = data;
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent, because RecyclerView attaches rows itself.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_binding_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // An empty name or icon shows a blank name or the default icon, not what the recycled row
        // showed before.
        if (!TextUtils.isEmpty(mData.getChannelInfos().get(position).getChannelName())) {
            holder.mBindingTv.setText(mData.getChannelInfos().get(position).getChannelName());
        } else {
            holder.mBindingTv.setText("");
        }
        if (!TextUtils.isEmpty(mData.getChannelInfos().get(position).getAppChannelIcon())) {
            // The icon string is turned into a drawable resource id by name through
            // ToolUtils.getDrawableByName.
            holder.mBindingImg.setImageResource(ToolUtils.getDrawableByName(mContext,mData.getChannelInfos().get(position).getAppChannelIcon()));
        } else {
            holder.mBindingImg.setImageResource(R.drawable.icon_default);
        }
    }

    @Override
    public int getItemCount() {
        // A null info object yields zero rows, so onBindViewHolder is never called on it.
        return mData == null ? 0 : mData.getChannelInfos().size();
    }

    /**
     * Caches the two child views so a rebind does not search the row's view tree again.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mBindingTv;
        private final ImageView mBindingImg;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mBindingTv = itemView.findViewById(R.id.binding_tv);
            mBindingImg = itemView.findViewById(R.id.binding_img);
        }
    }
}
