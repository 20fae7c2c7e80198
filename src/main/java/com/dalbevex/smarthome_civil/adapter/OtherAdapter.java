/*
 * Backs a ListView of other-device entries, each row a SlideIView that pairs a content view
 * showing the device name with a swipe menu holding delete and edit buttons. Delete shows a
 * progress dialog and sends a DeleteOtherDevice command. Edit opens a two-field dialog prefilled
 * with the current name and link, and sends UpdateOtherDevice once both fields are filled in.
 * Tapping a row opens the detail screen only for entries whose type is "Camera". All listeners are
 * reattached on each getView call, so a recycled row always acts on its current position.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.MineOtherDetailsActivity;
import com.dalbevex.smarthome_civil.bean.GetOtherDeviceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GetOtherDeviceInfo.DeviceInfoBean> mData;

    public OtherAdapter(Context context, List<GetOtherDeviceInfo.DeviceInfoBean> info) {
        this.mContext = context;
        this.mData = info;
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
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // On first use the content and menu layouts are inflated separately and handed to a new
        // SlideIView, which becomes the row view. The holder is stored as its tag so recycled rows
        // skip inflation and view lookups.
        if (convertView == null) {
            mHolder = new ViewHolder();
            final View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_other, null);
            View menuView = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            mHolder.mTvContent = (TextView) contentView.findViewById(R.id.device_tv);
            mHolder.mDeleteTv = (TextView) menuView.findViewById(R.id.delete_tv);
            mHolder.mEditTv = (TextView) menuView.findViewById(R.id.edit_tv);
            mHolder.mSlideDelete = new SlideIView(mContext);
            mHolder.mSlideDelete.setContentView(contentView, menuView);
            mHolder.mEditTv.setVisibility(View.VISIBLE);
            convertView = mHolder.mSlideDelete;
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(mData.get(position).getDeviceName())) {
            mHolder.mTvContent.setText(mData.get(position).getDeviceName());
        } else {
            mHolder.mTvContent.setText("");
        }
        // A final copy of the holder is needed because the anonymous listeners below capture it.
        final ViewHolder holder = mHolder;
        mHolder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSlideDelete.smoothCloseMenu();
                ToolUtils.showProgressDialog(mContext);
                // Argument order is action, link, type, current name, id, new name; delete leaves
                // the link and the new name null.
                ControlUtils.DeleteOtherDevice("DeleteOtherDevice", null, mData.get(position).getDeviceType(), mData.get(position).getDeviceName(), mData.get(position).getDeviceId(), null);
            }
        });
        mHolder.mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSlideDelete.smoothCloseMenu();
                DialogUtilTost.showDialog(mContext, "修改设备信息", "请输入设备名称", "请输入设备链接", mData.get(position).getDeviceName(), mData.get(position).getDeviceInfo(), "取消", "确定", new DialogUtilTost.OnClickListener() {
                    @Override
                    public void onValue(String content, String password) {
                        // The name is checked before the link, so with both empty only the name
                        // warning appears and nothing is sent.
                        if (TextUtils.isEmpty(content)) {
                            ToolUtils.showTost(mContext, "新设备名称不能为空！");
                        } else if (TextUtils.isEmpty(password)) {
                            ToolUtils.showTost(mContext, "设备链接不能为空！");
                        } else {
                            // Here the dialog's second field fills the link slot, the existing
                            // name and id identify the device, and the entered name goes last.
                            ControlUtils.DeleteOtherDevice("UpdateOtherDevice",  password, mData.get(position).getDeviceType(), mData.get(position).getDeviceName(), mData.get(position).getDeviceId(), content);
                        }
                    }
                });
            }
        });
        mHolder.mSlideDelete.setOnSlideDeleteListener(new SlideIView.OnSlideDeleteListener() {
            @Override
            public void onItem(SlideIView slideDelete) {
                // Rows of any other type ignore the tap and keep their menu state.
                if (mData.get(position).getDeviceType().equals("Camera")) {
                    holder.mSlideDelete.smoothCloseMenu();
                    Intent intent = new Intent(mContext, MineOtherDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean is passed as a Serializable extra.
                    bundle.putSerializable("bean", mData.get(position));
                    intent.putExtras(bundle);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            }
        });

        return convertView;
    }
}
