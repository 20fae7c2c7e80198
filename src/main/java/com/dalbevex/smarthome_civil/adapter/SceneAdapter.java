/*
 * Shows scenes as RecyclerView rows with a name, an icon and a checkbox that reflects whether the
 * scene is on. Tapping the state image records the row in the static MyApplication.ScenePosition
 * and opens SceneDetailsActivity with the scene name and id. A user toggle of the checkbox records
 * the same position and shows a progress dialog. It then stores the requested state in
 * MyApplication.Scene and sends an OperateScene command through ControlUtils.GetScene with "1" or
 * "0".
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.SceneDetailsActivity;
import com.dalbevex.smarthome_civil.bean.SenceBean;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.List;

/**
 * 场景适配器
 */

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.RecyclerViewHolder> {
    private final Context mContext;
    /**
     * Kept as the caller's list reference; a null list gives zero rows.
     */
    private final List<SenceBean.Scene> mData;

    public SceneAdapter(Context context, List<SenceBean.Scene> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // An empty name or icon name leaves the recycled holder's previous text or image in place.
        if (!TextUtils.isEmpty(mData.get(position).getSceneName())) {
            holder.mTitle.setText(mData.get(position).getSceneName());
        }
        if (!TextUtils.isEmpty(mData.get(position).getSceneIcon())) {
            // The icon name gets "icon_" before it and "_default" after it, so "movie" looks up
            // icon_movie_default.
            holder.mSceneImg.setImageResource(ToolUtils.getDrawableByName(mContext, "icon_" + mData.get(position).getSceneIcon() + "_default"));
        }
        holder.mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.ScenePosition = position;
                mContext.startActivity(new Intent(mContext, SceneDetailsActivity.class).putExtra("title", mData.get(position).getSceneName()).putExtra("sceneId", mData.get(position).getSceneId()));
            }
        });
        // Only the string "1" counts as on, and the status must be non-null because equals is
        // called on it. The background drawable is set only here, so a toggle changes it only
        // after the next rebind.
        if (mData.get(position).getSceneStatus().equals("1")) {
            holder.mStateBgCb.setChecked(true);
            holder.mStateBgCb.setBackgroundResource(R.drawable.icon_bg_pressed);
        } else {
            holder.mStateBgCb.setChecked(false);
            holder.mStateBgCb.setBackgroundResource(R.drawable.icon_bg_default);
        }
        holder.mStateBgCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during bind also fires this callback, and on a recycled holder the
                // previous row's listener is still attached at that moment. The isPressed test
                // keeps those programmatic changes from sending commands.
                if (buttonView.isPressed()) {
                    MyApplication.ScenePosition = position;
                    ToolUtils.showProgressDialog(mContext);
                    if (isChecked) {
                        // Scene is set before the command goes out and records the requested
                        // state: true for "1", false for "0".
                        MyApplication.Scene = true;
                        ControlUtils.GetScene("OperateScene", mData.get(position).getSceneName(), mData.get(position).getSceneId(), "1");
                    } else {
                        MyApplication.Scene = false;
                        ControlUtils.GetScene("OperateScene", mData.get(position).getSceneName(), mData.get(position).getSceneId(), "0");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final ImageView mState;
        private final ImageView mDeleteImg;
        private final ImageView mSceneImg;
        private final CheckBox mStateBgCb;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.name_tv);
            mState = (ImageView) itemView.findViewById(R.id.state);
            mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
            mSceneImg = (ImageView) itemView.findViewById(R.id.scene_img);
            mStateBgCb = (CheckBox) itemView.findViewById(R.id.state_bg);
        }
    }
}
