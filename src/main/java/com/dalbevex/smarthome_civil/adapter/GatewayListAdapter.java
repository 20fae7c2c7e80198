/*
 * Lists the user's gateways. Each row is a SlideIView that wraps a content view and a swipe menu
 * with delete and edit actions. The chosen gateway is kept in SPUtils under "GatewayId" and
 * "GatewaySeq". getView reads those keys to mark a row as selected. Selecting a row writes them
 * and redraws the list. Delete sends DeleteGateway and clears the keys when they point to that
 * gateway. Edit opens GatewayBindingActivity for a result, so mContext must be an Activity.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.GatewayBindingActivity;
import com.dalbevex.smarthome_civil.bean.GetGatewayInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

import java.util.List;

/**
 * 功能：我的网关列表
 */

public class GatewayListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The list is used as passed in. A null list gives a count of 0, and getItem then returns
     * null.
     */
    private final List<GetGatewayInfo.GetGatewayBean> mData;

    public GatewayListAdapter(Context context, List<GetGatewayInfo.GetGatewayBean> gatewayInfo) {
        this.mContext = context;
        this.mData = gatewayInfo;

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
        // Ids are just positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         // Holder pattern: views are built once per recycled row, then reused through the tag set
         // on the SlideIView.
         final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layouts are inflated with no parent. SlideIView receives them through
            // setContentView rather than through a ViewGroup root.
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_gateway, null);
            View menu = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
            holder.mTvContent = (TextView) content.findViewById(R.id.device_tv);
            holder.mStateImg = (ImageView) content.findViewById(R.id.state_img);
            holder.mSlideDelete = new SlideIView(mContext);
            holder.mSlideDelete.setContentView(content, menu);
            holder.mDeleteTv = (TextView) menu.findViewById(R.id.delete_tv);
            holder.mEditTv = (TextView) menu.findViewById(R.id.edit_tv);
            holder.mEditTv.setVisibility(View.VISIBLE);
            // The SlideIView itself becomes the row view, which is why the holder is attached to
            // it as a tag.
            convertView = holder.mSlideDelete;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Delete is hidden for level "0" gateways when getLoginUserId() is empty. getLevel() must
        // be non-null here.
        if(TextUtils.isEmpty(MyApplication.getLoginUserId())&& mData.get(position).getLevel().equals("0")){
            holder.mDeleteTv.setVisibility(View.GONE);
        }else{
            holder.mDeleteTv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mData.get(position).getCnName())) {
            holder.mTvContent.setText(mData.get(position).getCnName());
        }
        // Logs the saved GatewayId and GatewaySeq each time a row is bound.
        Log.e("--------","--------"+SPUtils.getValue(mContext,"GatewayId","")+"------"+SPUtils.getValue(mContext,"GatewaySeq",""));
        // There are two selection modes. With a user id, and both a saved id and seq, the row is
        // matched by GatewayId. Without a user id, it is matched by GatewaySeq. If neither case
        // holds, no gateway is chosen and the row shows select_box.
        if(!TextUtils.isEmpty(MyApplication.getLoginUserId())&&!TextUtils.isEmpty(SPUtils.getValue(mContext,"GatewayId","")) && !TextUtils.isEmpty(SPUtils.getValue(mContext,"GatewaySeq",""))){

            // For example, with a saved GatewayId of "A", only the row whose id is "A" shows
            // select_pressed. Every other row shows select_box.
            if (!TextUtils.isEmpty(mData.get(position).getGatewayId()) && mData.get(position).getGatewayId().equals(SPUtils.getValue(mContext, "GatewayId", ""))) {
                holder.mStateImg.setImageResource(R.drawable.select_pressed);
                Log.e("----------111","---------111");
            } else {
                Log.e("----------233","---------2222222");
                holder.mStateImg.setImageResource(R.drawable.select_box);
            }
        }else if(TextUtils.isEmpty(MyApplication.getLoginUserId()) && !TextUtils.isEmpty(SPUtils.getValue(mContext, "GatewaySeq", ""))){
            if (!TextUtils.isEmpty(mData.get(position).getGatewaySeq()) && !TextUtils.isEmpty(SPUtils.getValue(mContext,"GatewaySeq","")) && mData.get(position).getGatewaySeq().equals(SPUtils.getValue(mContext, "GatewaySeq", ""))) {
                holder.mStateImg.setImageResource(R.drawable.select_pressed);
            } else {
                holder.mStateImg.setImageResource(R.drawable.select_box);
            }
        }else{
            holder.mStateImg.setImageResource(R.drawable.select_box);
        }
        // The listener is set again on every bind because holders are reused. Otherwise a recycled
        // row would keep the callback for its earlier position.
        holder.mSlideDelete.setOnSlideDeleteListener(new SlideIView.OnSlideDeleteListener() {
            @Override
            public void onItem(SlideIView slideDelete) {

                // The tapped row switches at once. notifyDataSetChanged then redraws all rows from
                // the newly saved keys, so the earlier selection turns back to select_box.
                holder.mStateImg.setImageResource(R.drawable.select_pressed);
                SPUtils.putValue(mContext, "GatewayId", mData.get(position).getGatewayId());
                SPUtils.putValue(mContext, "GatewaySeq", mData.get(position).getGatewaySeq());
                Log.e("--------","--------"+SPUtils.getValue(mContext,"GatewayId","")+"------"+SPUtils.getValue(mContext,"GatewaySeq",""));
                notifyDataSetChanged();
            }
        });
        holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first, then a progress dialog shows while DeleteGateway is sent
                // with this row's seq and id. mData is not changed here, so the row stays listed
                // after the redraw.
                holder.mSlideDelete.smoothCloseMenu();
                ToolUtils.showProgressDialog(mContext);
                ControlUtils.DeleteGateway("DeleteGateway", mData.get(position).getGatewaySeq(), mData.get(position).getGatewayId());
                notifyDataSetChanged();
                // && binds tighter than ||. Each side checks that the row value is non-empty
                // before comparing it, and a match on either id or seq clears both saved keys.
                if(!TextUtils.isEmpty(mData.get(position).getGatewayId())&& mData.get(position).getGatewayId().equals(SPUtils.getValue(mContext,"GatewayId",""))||
                        !TextUtils.isEmpty(mData.get(position).getGatewaySeq())&& mData.get(position).getGatewaySeq().equals(SPUtils.getValue(mContext,"GatewaySeq",""))){
                    SPUtils.putValue(mContext, "GatewayId", "");
                    SPUtils.putValue(mContext, "GatewaySeq", "");
                }
            }
        });
        holder.mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSlideDelete.smoothCloseMenu();
                Intent intent = new Intent(mContext, GatewayBindingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("state", "1");
                // "state" "1" goes to the binding screen together with the bean.
                bundle.putSerializable("bean", mData.get(position));
                intent.putExtras(bundle);
                // The cast throws ClassCastException if the adapter was built with a non-Activity
                // context. The result comes back with request code 0.
                Activity activity = (Activity) mContext;
                activity.startActivityForResult(intent, 0);
            }
        });

        // The SlideIView wrapper is returned, not the inner content view.
        return convertView;
    }

}
