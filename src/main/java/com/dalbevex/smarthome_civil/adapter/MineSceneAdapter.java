/*
 * Shows a list of SenceBean.Scene entries as RecyclerView rows with a name and an icon. Taps go
 * either to the scene detail screen or, after a confirmation dialog, to a DeleteScene command sent
 * through ControlUtils. Edit mode is the static MineSceneActivity.isChoosed flag. Row taps read it
 * at click time, but the delete icon's visibility is only set during binding, so the hosting
 * screen must rebind the rows after changing the flag.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.MineSceneActivity;
import com.dalbevex.smarthome_civil.activity.SceneDetailsActivity;
import com.dalbevex.smarthome_civil.bean.SenceBean;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.List;

public class MineSceneAdapter extends RecyclerView.Adapter<MineSceneAdapter.RecyclerViewHolder> {
    private final Context mContext;
    /**
     * The list is held by reference, so positions index straight into the caller's list, and
     * changes to it only show after a notify call.
     */
    private final List<SenceBean.Scene> mData;
    public static boolean isChoosed = false;

    public MineSceneAdapter(Context context, List<SenceBean.Scene> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Empty names are set to an empty string explicitly because a recycled holder would
        // otherwise keep the previous row's text.
        if (!TextUtils.isEmpty(mData.get(position).getSceneName())) {
            holder.mTitle.setText(mData.get(position).getSceneName());
        } else {
            holder.mTitle.setText("");
        }
        if (!TextUtils.isEmpty(mData.get(position).getSceneIcon())) {
            // The drawable is looked up by name: an icon value of "3" resolves the resource named
            // "icon_3".
            holder.mSceneImg.setImageResource(ToolUtils.getDrawableByName(mContext, "icon_" + mData.get(position).getSceneIcon()));
        } else {
            holder.mSceneImg.setImageResource(R.drawable.icon_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a row tap does nothing, which leaves the delete icon as the only
                // action.
                if (!MineSceneActivity.isChoosed) {
                    // The icon is saved under the "sceneimg" key before the launch; the cast to
                    // Activity means the adapter must be built with an Activity context.
                    SPUtils.putValue(mContext, "sceneimg", mData.get(position).getSceneIcon());
                    Intent intent = new Intent(mContext, SceneDetailsActivity.class).putExtra("title", mData.get(position).getSceneName()).putExtra("sceneId", mData.get(position).getSceneId());
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            }
        });

        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtilTost().show(mContext, "是否确定删除此场景模式?", "否", "是", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        if (content.equals("确定")) {
                            // Only the command is sent; the list is not changed here, so the row
                            // stays until the data is reloaded and rebound.
                            ControlUtils.GetScene("DeleteScene", mData.get(position).getSceneName(), mData.get(position).getSceneId(), null);
                        }
                    }
                });
            }
        });
        // Visibility is set in both branches on every bind because recycled holders carry over
        // their previous state.
        if (MineSceneActivity.isChoosed) {
            holder.mDeleteImg.setVisibility(View.VISIBLE);
        } else {
            holder.mDeleteImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than failing.
        return mData == null ? 0 : mData.size();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final ImageView mSceneImg;
        private final ImageView mDeleteImg;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.mTitle = (TextView) itemView.findViewById(R.id.name_tv);
            this.mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
            this.mSceneImg = (ImageView) itemView.findViewById(R.id.scene_img);
        }
    }
}
