/*
 * Shows scene devices as RecyclerView rows that reuse the scene linkage item layout with only a
 * name and an icon; the state text view is hidden on every bind.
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
import com.dalbevex.smarthome_civil.bean.GetSenceInfo;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.List;

/**
 * 场景联动
 */

public class SceneSceneAdapter extends RecyclerView.Adapter<SceneSceneAdapter.RecyclerViewHolder> {
    private final Context mContext;
    /**
     * Kept as the caller's list reference; a null list gives zero rows.
     */
    private final List<GetSenceInfo.SceneDevice> mData;

    public SceneSceneAdapter(Context context, List<GetSenceInfo.SceneDevice> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView adds the view
        // itself.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scene_linkage, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // An empty name leaves a recycled holder's previous text in place.
        if (!TextUtils.isEmpty(mData.get(position).getChannelName())) {
            holder.mNameTv.setText(mData.get(position).getChannelName());
        }
        // Hiding it on each bind keeps the shared layout's state line out of every row.
        holder.mStateTv.setVisibility(View.GONE);
        // Icon is set only when the icon name is non-empty. A recycled holder otherwise keeps the
        // previous row's image.
        if (!TextUtils.isEmpty(mData.get(position).getAppChannelIcon())) {
            // The icon name is used as the drawable name unchanged, with no prefix or suffix
            // added.
            holder.mImg.setImageResource(ToolUtils.getDrawableByName(mContext, mData.get(position).getAppChannelIcon()));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the name, icon and state views, found once per inflation.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mNameTv;
        private final ImageView mImg;
        private final TextView mStateTv;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mStateTv = (TextView) itemView.findViewById(R.id.state_tv);
        }
    }
}
