/*
 * Lists channel entries in a ListView where each row is a SlideIView wrapping the content view and
 * a slide-out menu. Only the menu's delete action is shown. Each bind sets the name and a state
 * text derived from device type and channel value. Tapping delete closes the menu, removes the
 * entry from the list the caller passed in, and refreshes the rows.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.ArrayList;

/**
 * 场景联动删除列表
 */

public class SceneLinkageListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list itself, so deletes made here remove items from it directly.
     */
    private final ArrayList<ChannelInfos> mData;

    public SceneLinkageListAdapter(Context context, ArrayList<ChannelInfos> data) {
        mContext = context;
        mData = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_sensor_add_list, null);
            View menuView = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            viewHolder.mNameTv = (TextView) contentView.findViewById(R.id.name_tv);
            viewHolder.mTvContent = (TextView) contentView.findViewById(R.id.state_tv);

            // A new row becomes a SlideIView holding both inflated views. That wrapper is what
            // ListView receives and recycles, and it carries the holder as its tag.
            viewHolder.mSlideDelete = new SlideIView(mContext);
            viewHolder.mSlideDelete.setContentView(contentView, menuView);

            viewHolder.mDeleteTv = (TextView) menuView.findViewById(R.id.delete_tv);
            viewHolder.mEditTv = (TextView) menuView.findViewById(R.id.edit_tv);
            // Edit is hidden, leaving delete as the only menu action.
            viewHolder.mEditTv.setVisibility(View.GONE);
            convertView = viewHolder.mSlideDelete;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(mData.get(position).getChannelName())) {
            viewHolder.mNameTv.setText(mData.get(position).getChannelName());
        }
        // Made visible on every bind because the fallback branch below may have hidden this
        // recycled view.
        viewHolder.mTvContent.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mData.get(position).getDeviceType())) {
            // Types outside the specially handled set map "1" to open, "0" to closed and "2" to
            // paused; the 0201 branch below swaps the last two.
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && !mData.get(position).getDeviceType().equals("0201") && !mData.get(position).getDeviceType().equals("0801") && !mData.get(position).getDeviceType().equals("0108") && !mData.get(position).getDeviceType().equals("0601") && !mData.get(position).getDeviceType().equals("0505")) {
                if (mData.get(position).getChannelValue().equals("1")) {
                    viewHolder.mTvContent.setText("打开");
                } else if (mData.get(position).getChannelValue().equals("0")) {
                    viewHolder.mTvContent.setText("关闭");
                } else if (mData.get(position).getChannelValue().equals("2")) {
                    viewHolder.mTvContent.setText("暂停");
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0201") || mData.get(position).getDeviceType().equals("0505")) {
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                    if (mData.get(position).getChannelValue().equals("1")) {
                        viewHolder.mTvContent.setText("打开");
                    } else if (mData.get(position).getChannelValue().equals("0")) {
                        viewHolder.mTvContent.setText("暂停");
                    } else if (mData.get(position).getChannelValue().equals("2")) {
                        viewHolder.mTvContent.setText("关闭");
                    }
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0801")) {//颜色、色温
                // Value "1" with status "red" gives 打开时设置色彩为：red.
                if (mData.get(position).getChannelValue().equals("1")) {
                    viewHolder.mTvContent.setText("打开时设置色彩为：" + mData.get(position).getChannelStatus());
                } else if (mData.get(position).getChannelValue().equals("0")) {
                    viewHolder.mTvContent.setText("关闭时设置色彩为：" + mData.get(position).getChannelStatus());
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0108")) {//调光灯
                // Any value other than "0" is shown as a brightness: "60" gives 设置亮度为：60.
                if (mData.get(position).getChannelValue().equals("0")) {
                    viewHolder.mTvContent.setText("关闭");
                } else {
                    viewHolder.mTvContent.setText("设置亮度为：" + mData.get(position).getChannelValue());
                }
            } else if (mData.get(position).getDeviceType().equals("0601")) {
                viewHolder.mTvContent.setText("控制");
            } else {
                // Hidden here; the next bind of this row shows it again.
                viewHolder.mTvContent.setVisibility(View.GONE);
            }
        }
        // A fresh listener on each bind captures this bind's position. Notifying after the removal
        // rebinds all visible rows, so their captured positions follow the shortened list.
        viewHolder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mSlideDelete.smoothCloseMenu();
                mData.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds the content views, the SlideIView wrapper and the two menu labels for reuse.
     */
    static class ViewHolder {
        TextView mNameTv;
        TextView mTvContent;
        SlideIView mSlideDelete;
        TextView mDeleteTv;
        TextView mEditTv;
    }
}
