/*
 * Lists the curtain panels linked to one device in a ListView, and each row is a SlideIView that
 * slides to reveal a delete menu. getView builds the content row and the menu only when no view is
 * recycled, and keeps their views in a ViewHolder stored as the view's tag. On every call it
 * applies the MyApplication.getDeviceState flag to the delete button, sets the panel name and
 * rebinds the delete listener to the current position. Deleting closes the menu, sends a
 * DeleteCurtain command through ControlUtils and shows a toast, and mData itself is not changed
 * here.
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
import com.dalbevex.smarthome_civil.bean.GetCurtainInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.List;

public class CurtainSceneAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GetCurtainInfo.GetCurtainBean> mData;
    /**
     * These are sent with every delete request, after the panel's own mac and id.
     */
    private final String mDeviceMac;
    private final String mDeviceId;

    public CurtainSceneAdapter(Context context, List<GetCurtainInfo.GetCurtainBean> data, String deviceMac, String deviceId) {
        this.mContext = context;
        this.mData = data;
        this.mDeviceMac = deviceMac;
        this.mDeviceId = deviceId;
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
            // The content view and the menu are inflated separately, and setContentView below
            // combines them inside the sliding row.
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_mine_device, null);
            View menu = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            //绑定控件
            viewHolder.mTvContent = (TextView) content.findViewById(R.id.device_tv);
            viewHolder.mStateImg = (ImageView) content.findViewById(R.id.device_img);
            // The status image and the edit button are hidden because these rows only offer
            // delete.
            viewHolder.mStateImg.setVisibility(View.GONE);
            viewHolder.mDeleteTv = (TextView) menu.findViewById(R.id.delete_tv);
            viewHolder.mEditTv = (TextView) menu.findViewById(R.id.edit_tv);
            viewHolder.mEditTv.setVisibility(View.GONE);
            viewHolder.mSlideDelete = new SlideIView(mContext);
            viewHolder.mSlideDelete.setContentView(content, menu);
            convertView = viewHolder.mSlideDelete;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set again on every call, so a recycled row follows the flag's current
        // value and not the one it had when it was built.
        if (MyApplication.getDeviceState()) {
            viewHolder.mDeleteTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDeleteTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mData.get(position).getPanelDeviceName())) {
            viewHolder.mTvContent.setText(mData.get(position).getPanelDeviceName());
        } else {
            viewHolder.mTvContent.setText("");
        }
        // The listener is replaced on every bind, so it captures this call's position and not the
        // position the recycled view was first built for.
        viewHolder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mSlideDelete.smoothCloseMenu();
                // Sends the panel's curtain id, mac and id taken from the row's bean, together
                // with the adapter's device mac and id.
                ControlUtils.DeleteCurtain("DeleteCurtain", mData.get(position).getCurtainPanelId(), mData.get(position).getPanelDeviceMac(), mDeviceMac, mData.get(position).getPanelDeviceId(), mDeviceId);
                ToolUtils.showTost(mContext, "删除成功");
            }
        });
        return convertView;
    }

}
