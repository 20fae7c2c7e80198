/*
 * Shows sub-accounts as swipe rows whose text is the phone number and whose menu offers only
 * delete. Tapping delete closes the menu and asks for confirmation in a DialogUtilTost; on
 * confirmation it shows a progress dialog and sends DeleteSubUser with that row's user id through
 * ControlUtils, and the reply is handled outside this adapter.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.GetSubUserInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.List;

/**
 * 功能：子账号列表，侧滑删除
 */
public class AccountAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GetSubUserInfo.SubUserBean> mData;

    public AccountAdapter(Context context, List<GetSubUserInfo.SubUserBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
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

    /**
     * Each row is a SlideIView over the phone number, with delete as its only menu entry.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both layouts inflate with no parent because SlideIView becomes their parent in
            // setContentView.
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_gateway, null);
            View menu = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            holder.mTvContent = (TextView) content.findViewById(R.id.device_tv);
            holder.mStateImg = (ImageView) content.findViewById(R.id.state_img);
            // A sub-account is not selected like a gateway, so its box is hidden.
            holder.mStateImg.setVisibility(View.GONE);
            holder.mSlideDelete = new SlideIView(mContext);
            holder.mSlideDelete.setContentView(content, menu);
            holder.mDeleteTv = (TextView) menu.findViewById(R.id.delete_tv);
            holder.mEditTv = (TextView) menu.findViewById(R.id.edit_tv);
            // The menu layout also has an edit entry, hidden because sub-account rows offer delete
            // only.
            holder.mEditTv.setVisibility(View.GONE);
            // The SlideIView itself is the row view and carries the holder in its tag for reuse.
            convertView = holder.mSlideDelete;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvContent.setText(mData.get(position).getPhone());
        // Set again on each bind so a recycled row deletes the account it shows now, not the one
        // it first showed.
        holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSlideDelete.smoothCloseMenu();
                new DialogUtilTost().show(mContext, "是否确定删除此子账号?", "否", "是", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // MineAccountActivity reloads the list when the delete succeeds.
                        if (content.equals("确定")) {
                            ToolUtils.showProgressDialog(mContext);
                            // The user id is read from mData at the position captured when this
                            // row was bound.
                            ControlUtils.DeleteSubUser("DeleteSubUser", mData.get(position).getUserId());
                        }
                    }
                });
            }
        });
        return convertView;
    }
}
