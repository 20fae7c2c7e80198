/*
 * Fills ListView rows for linked devices with a name, an icon and a state text. The icon and the
 * state text both depend on the device type string. The state text is built from the channel
 * value, and for type 0801 also from the channel status. Rows are recycled through a ViewHolder
 * kept as the view's tag.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.GetSenceInfo;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.List;

/**
 * 场景联动适配器
 */

public class SceneLinkageAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Kept as the caller's list reference.
     */
    private final List<GetSenceInfo.LinkedDevice> mData;

    public SceneLinkageAdapter(Context context, List<GetSenceInfo.LinkedDevice> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, and getItem then returns null.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout params set on the item's root view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_linkage, null);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mImg = (ImageView) convertView.findViewById(R.id.img);
            holder.mStateTv = (TextView) convertView.findViewById(R.id.state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty name keeps whatever text a recycled row showed.
        if (!TextUtils.isEmpty(mData.get(position).getChannelName())) {
            holder.mTvContent.setText(mData.get(position).getChannelName());
        }
        // Only type 0601 with a non-empty icon name uses the "_pressed" variant: icon "fan"
        // becomes fan_pressed, while any other type uses fan as is.
        if (!TextUtils.isEmpty(mData.get(position).getAppChannelIcon()) && mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().equals("0601")) {
            holder.mImg.setImageResource(ToolUtils.getDrawableByName(mContext, mData.get(position).getAppChannelIcon() + "_pressed"));
        } else {
            holder.mImg.setImageResource(ToolUtils.getDrawableByName(mContext, mData.get(position).getAppChannelIcon()));
        }
        // The state text is cleared first, so an empty device type or an unmapped value shows none.
        holder.mStateTv.setText("");
        if (!TextUtils.isEmpty(mData.get(position).getDeviceType())) {
            // Types 0101 to 0104 are two-state: "1" shows open and "0" shows closed. Other values
            // leave the text empty.
            if (mData.get(position).getDeviceType().equals("0102") || mData.get(position).getDeviceType().equals("0103") || mData.get(position).getDeviceType().equals("0101") || mData.get(position).getDeviceType().equals("0104")) {
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                    if (mData.get(position).getChannelValue().equals("1")) {
                        holder.mStateTv.setText("打开");
                    } else if (mData.get(position).getChannelValue().equals("0")) {
                        holder.mStateTv.setText("关闭");
                    }
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0201") || mData.get(position).getDeviceType().equals("0505")) {
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                    if (mData.get(position).getChannelValue().equals("1")) {
                        holder.mStateTv.setText("打开");
                    } else if (mData.get(position).getChannelValue().equals("0")) {
                        holder.mStateTv.setText("暂停");
                    } else if (mData.get(position).getChannelValue().equals("2")) {
                        holder.mStateTv.setText("关闭");
                    }
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0801")) {//颜色、色温
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                    if (mData.get(position).getChannelValue().equals("1")) {
                        holder.mStateTv.setText("打开时设置色彩为：" + mData.get(position).getChannelStatus());
                    } else if (mData.get(position).getChannelValue().equals("0")) {
                        holder.mStateTv.setText("关闭时设置色彩为：" + mData.get(position).getChannelStatus());
                    }
                }
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getDeviceType().equals("0108")) {//调光灯
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                    if (mData.get(position).getChannelValue().equals("0")) {
                        holder.mStateTv.setText("关闭");
                    } else {
                        holder.mStateTv.setText("设置亮度为：" + mData.get(position).getChannelValue());
                    }
                }
            } else if (mData.get(position).getDeviceType().equals("0601")) {
                holder.mStateTv.setText("控制");
            } else {
                if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                    holder.mStateTv.setText("打开");
                } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                    holder.mStateTv.setText("关闭");
                }
            }
        }
        return convertView;
    }

    /**
     * Held as the row view's tag, so a recycled row reuses its three views without new lookups.
     */
    static class ViewHolder {
        TextView mTvContent;
        ImageView mImg;
        TextView mStateTv;
    }
}
