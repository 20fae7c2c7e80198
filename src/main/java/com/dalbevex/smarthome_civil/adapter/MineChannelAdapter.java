/*
 * Binds one device's groups or channels to swipeable list rows, each a SlideIView pairing a
 * content view with a delete/edit menu. getCount and getItem pick the data source from the device
 * type: type "0601" lists the device's groups, and any other type lists the channels of the first
 * group. getView fills each row and attaches three handlers. Delete confirms through a dialog,
 * then sends a delete command through ControlUtils; edit opens BindingAddActivity; a row tap opens
 * a detail activity chosen from the device type. All rows share the single DeviceInfos passed in,
 * plus the title and intent fields that the handlers reuse.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.BindingAddActivity;
import com.dalbevex.smarthome_civil.activity.Device485ZigBeeActivity;
import com.dalbevex.smarthome_civil.activity.DeviceColorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceCurtainActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDetectorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDimmerActivity;
import com.dalbevex.smarthome_civil.activity.DeviceLightingActivity;
import com.dalbevex.smarthome_civil.activity.DeviceMeteringActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRepeaterActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRfidActivity;
import com.dalbevex.smarthome_civil.activity.DeviceSensorActivity;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SlideIView;

public class MineChannelAdapter extends BaseAdapter {
	private final DeviceInfo.DeviceInfos mData;
	private final Context mContext;
	/**
	 * Prompt text for the delete dialog, rewritten on every getView call; since all rows share one
	 * device type, it holds the same value for every row when a delete is clicked.
	 */
	private String title;
	/**
	 * Shared by every row's tap handler; each tap assigns a fresh Intent before starting it.
	 */
	private Intent intent;

	public MineChannelAdapter(Context context, DeviceInfo.DeviceInfos data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// Returns the group count for type "0601" and otherwise the channel count of the first
		// group, falling back to 0 when the needed list is null or empty. Example: a non-0601
		// device whose first group holds 4 channels yields 4 rows.
		return mData.getDeviceType().equals("0601") && mData.getGroupInfos()!=null && mData.getGroupInfos().size() > 0 ?  mData.getGroupInfos().size() :
			(mData.getGroupInfos()!=null && mData.getGroupInfos().size()>0 && mData.getGroupInfos().get(0).getChannelInfos()!=null && mData.getGroupInfos().get(0).getChannelInfos().size()>0 ?  mData.getGroupInfos().get(0).getChannelInfos().size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Mirrors getCount's choice of source, so position indexes groups for "0601" and
		// first-group channels otherwise; it returns null when that channel list is null.
		return mData.getDeviceType().equals("0601") && mData.getGroupInfos()!=null ? mData.getGroupInfos().get(position) : (mData.getGroupInfos().get(0).getChannelInfos()!=null ? mData.getGroupInfos().get(0).getChannelInfos().get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates the content and menu layouts once per new row and wraps them in a SlideIView;
		// recycled rows reuse the holder stored in the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			View content = LayoutInflater.from(mContext).inflate(R.layout.item_mine_device, null);
			View menu = LayoutInflater.from(mContext).inflate(R.layout.item_delete, null);
			viewHolder.mTvContent = (TextView) content.findViewById(R.id.device_tv);
			viewHolder.mStateImg = (ImageView) content.findViewById(R.id.device_img);
			viewHolder.mStateImg.setVisibility(View.VISIBLE);
			viewHolder.mSlideDelete = new SlideIView(mContext);
			viewHolder.mSlideDelete.setContentView(content, menu);
			viewHolder.mDeleteTv = (TextView) menu.findViewById(R.id.delete_tv);
			viewHolder.mEditTv = (TextView) menu.findViewById(R.id.edit_tv);
			// The SlideIView itself becomes the row view, so swiping reveals the delete/edit menu
			// beside the content.
			convertView = viewHolder.mSlideDelete;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text and icon are set only when the stored name or icon name is non-empty; icon names
		// are resolved to drawable ids through ToolUtils.
		if(mData.getDeviceType().equals("0601")){
			title = "是否确定删除此分组?";
			if(!TextUtils.isEmpty(mData.getGroupInfos().get(position).getGroupName())){
				viewHolder.mTvContent.setText(mData.getGroupInfos().get(position).getGroupName());
			}
			if(!TextUtils.isEmpty(mData.getGroupInfos().get(position).getAppGroupIcon())){
				viewHolder.mStateImg.setImageResource(ToolUtils.getDrawableByName(mContext,mData.getGroupInfos().get(position).getAppGroupIcon()));
			}
		}else{
			title = "是否确定删除此通道号?";
			if(!TextUtils.isEmpty(mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelName())){
				viewHolder.mTvContent.setText(mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelName());
			}
			if(!TextUtils.isEmpty(mData.getGroupInfos().get(0).getChannelInfos().get(position).getAppChannelIcon())) {
				viewHolder.mStateImg.setImageResource(ToolUtils.getDrawableByName(mContext, mData.getGroupInfos().get(0).getChannelInfos().get(position).getAppChannelIcon()));
			}
		}
		// Listeners are reassigned on every bind so that recycled rows capture the current
		// position rather than the one they were created for.
		viewHolder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogUtilTost().show(mContext,title,"否","是",new OnItemSelectedListener() {
					@Override
					public void getSelectedItem(String item) {
						// The command is sent only when the dialog reports this string; any other
						// selection leaves the row untouched.
						if(item.equals("确定")){
							// Records the deleted position in app-wide static fields and closes
							// the menu before sending the delete command through ControlUtils.
							MyApplication.DeleteState = false;
							MyApplication.mDeletePosition = position;
							viewHolder.mSlideDelete.smoothCloseMenu();
							if(mData.getDeviceType().equals("0601")){
								// Groups are deleted by group id and name; channels by the first
								// group's id plus the channel number and channel id.
								ControlUtils.DeleteGroup("DeleteGroup",mData.getDeviceMac(),mData.getDeviceId(),mData.getGroupInfos().get(position).getGroupId(),mData.getGroupInfos().get(position).getGroupName());
							}else {
								ControlUtils.DeleteChannel("DeleteChannel",mData.getDeviceMac(),mData.getDeviceId(),mData.getGroupInfos().get(0).getGroupId(),mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelNumber(),mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelId());
							}
						}
					}
				});
			}
		});
		// Editing applies only to channels: for "0601" rows the edit button is hidden, otherwise
		// state "2" and the channel's fields are handed to BindingAddActivity.
		if(!mData.getDeviceType().equals("0601")) {
			viewHolder.mEditTv.setVisibility(View.VISIBLE);
			viewHolder.mEditTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.mSlideDelete.smoothCloseMenu();
					mContext.startActivity(new Intent(mContext, BindingAddActivity.class).putExtra("state", "2").putExtra("ChannelNumber", mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelNumber()).putExtra("DeviceMac",mData.getDeviceMac())
					.putExtra("ChannelId",mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelId()).putExtra("position",position+"")
							.putExtra("DeviceType",mData.getDeviceType()).putExtra("DeviceId",mData.getDeviceId()).putExtra("ChannelName",mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelName())
							.putExtra("ChannelIcon",mData.getGroupInfos().get(0).getChannelInfos().get(position).getAppChannelIcon()));
				}
			});
		}else{
			viewHolder.mEditTv.setVisibility(View.GONE);
		}
		viewHolder.mSlideDelete.setOnSlideDeleteListener(new SlideIView.OnSlideDeleteListener() {
			@Override
			public void onItem(SlideIView view) {
				// Device types 0105, 0106, 010A, 010B and 010C open no detail screen
				if(!mData.getDeviceType().equals("0105") && !mData.getDeviceType().equals("0106") && !mData.getDeviceType().toUpperCase().equals("010A") && !mData.getDeviceType().toUpperCase().equals("010B") && !mData.getDeviceType().toUpperCase().equals("010C")) {
					// Closes the swipe menu before navigating so the row is back at rest when the
					// user returns.
					viewHolder.mSlideDelete.smoothCloseMenu();
					// Matching uses indexOf, so any type containing "0601" opens the repeater
					// screen with the whole DeviceInfos serialized as "bean" and the position as a
					// string, e.g. "2".
					if(mData.getDeviceType().indexOf("0601")!=-1){
						intent = new Intent(mContext, DeviceRepeaterActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("bean",mData);
						intent.putExtras(b);
						intent.putExtra("position",position+"");
						mContext.startActivity(intent);
					}else{
						// Checks run in order and the first match wins; "0C01" and "0A01" are
						// compared as whole strings after upper-casing, the rest as substrings,
						// and a type matching none falls back to the lighting screen.
						if(mData.getDeviceType().indexOf("0101")!=-1||mData.getDeviceType().indexOf("0102")!=-1||
								mData.getDeviceType().indexOf("0103")!=-1||mData.getDeviceType().indexOf("0104")!=-1||
								mData.getDeviceType().indexOf("0402")!=-1||mData.getDeviceType().indexOf("0505")!=-1||
								mData.getDeviceType().toUpperCase().equals("0C01")||mData.getDeviceType().indexOf("0109")!=-1){
							intent = new Intent(mContext, DeviceLightingActivity.class);
						}else if(mData.getDeviceType().indexOf("0401")!=-1){
							intent = new Intent(mContext, DeviceMeteringActivity.class);
						}else if(mData.getDeviceType().indexOf("0108")!=-1){
							intent = new Intent(mContext, DeviceDimmerActivity.class);
						}else if(mData.getDeviceType().indexOf("0801")!=-1){
							intent = new Intent(mContext, DeviceColorActivity.class);
						}else if(mData.getDeviceType().indexOf("0301")!=-1||mData.getDeviceType().indexOf("0302")!=-1||
								mData.getDeviceType().indexOf("0303")!=-1||mData.getDeviceType().indexOf("0305")!=-1
								||mData.getDeviceType().indexOf("0307")!=-1||mData.getDeviceType().indexOf("0304")!=-1){
							intent = new Intent(mContext, DeviceSensorActivity.class);
						}else if(mData.getDeviceType().indexOf("3001")!=-1||mData.getDeviceType().indexOf("0501")!=-1){
							intent = new Intent(mContext, DeviceSensorActivity.class);
						}else if(mData.getDeviceType().indexOf("0502")!=-1||mData.getDeviceType().indexOf("0503")!=-1||mData.getDeviceType().indexOf("0306")!=-1){
							intent = new Intent(mContext, DeviceDetectorActivity.class);
						}else if(mData.getDeviceType().indexOf("0201")!=-1){
							intent = new Intent(mContext, DeviceCurtainActivity.class);
						}else if(mData.getDeviceType().toUpperCase().equals("0A01")){
							intent = new Intent(mContext, DeviceRfidActivity.class);
						}else if(mData.getDeviceType().toUpperCase().indexOf("0E01")!=-1){
							intent = new Intent(mContext, Device485ZigBeeActivity.class);
						}else{
							intent = new Intent(mContext, DeviceLightingActivity.class);
						}
						// Every detail screen gets the same extras describing the tapped channel
						// of the first group and its gateway, with the device type upper-cased so
						// "010a" arrives as "010A".
						intent.putExtra("ChannelNumber", mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelNumber());
						intent.putExtra("ChannelName", mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelName());
						intent.putExtra("ChannelId", mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelId());
						intent.putExtra("DeviceMac",mData.getDeviceMac());
						intent.putExtra("GatewaySeq",mData.getGatewaySeq());
						intent.putExtra("GatewayId",mData.getGatewayId());
						intent.putExtra("DeviceId",mData.getDeviceId());
						intent.putExtra("ChannelIcon",mData.getGroupInfos().get(0).getChannelInfos().get(position).getAppChannelIcon());
						intent.putExtra("position",position+"");
						intent.putExtra("ChannelValue",mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelValue());
						intent.putExtra("ChannelStatus",mData.getGroupInfos().get(0).getChannelInfos().get(position).getChannelStatus());
						intent.putExtra("DeviceType",mData.getDeviceType().toUpperCase());
						mContext.startActivity(intent);
					}
				}
			}
		});
		// Returns the SlideIView, whether newly built or recycled, now bound to this position.
		return convertView;
	}
}
