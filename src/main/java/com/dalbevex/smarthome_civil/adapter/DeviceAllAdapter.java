/*
 * Shows a list of device channels as RecyclerView rows and turns each row into either a checkbox
 * that sends on/off commands or a text label that reports the channel's state. onBindViewHolder
 * matches the channel's device type code by substring against fixed groups, picks which of the two
 * state views is visible, and fills it from the channel value. Checkbox taps update the
 * ChannelInfos in the list and send the new value through ControlUtils.Control. A tap on the row
 * opens a per-type detail activity with that same item attached. The list passed to the
 * constructor is stored as given, so writes made here land in the caller's list.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dalbevex.smarthome_civil.activity.Device485ZigBeeActivity;
import com.dalbevex.smarthome_civil.activity.DeviceColorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceCurtainActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDetectorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDimmerActivity;
import com.dalbevex.smarthome_civil.activity.DeviceLightingActivity;
import com.dalbevex.smarthome_civil.activity.DeviceMeteringActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRepeaterActivity;
import com.dalbevex.smarthome_civil.activity.DeviceSensorActivity;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.socket.ControlUtils;

import java.util.ArrayList;

/**
 * Binds ChannelInfos items to item_room_device rows, one row per list element, in list order.
 */
public class DeviceAllAdapter extends RecyclerView.Adapter<DeviceAllAdapter.DeviceHoldler> {

    private final Context mContext;
    /**
     * The caller's list itself, not a copy. Checkbox taps write the new channel value back into
     * its elements. It may be null, in which case the adapter reports no rows.
     */
    private final ArrayList<ChannelInfos> mData;

    /**
     * The context is used to inflate rows, resolve resources and drawables by name, and start
     * detail activities.
     */
    public DeviceAllAdapter(Context context, ArrayList<ChannelInfos> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public DeviceHoldler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself. The
        // parent is still passed so the layout params from the row XML apply.
        return new DeviceHoldler(LayoutInflater.from(mContext).inflate(R.layout.item_room_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHoldler holder, final int position) {
        // A blank name clears the text view, so a recycled row does not keep the previous name.
        if(!TextUtils.isEmpty(mData.get(position).getChannelName())){holder.mNameTv.setText(mData.get(position).getChannelName());}else{holder.mNameTv.setText("");}
        holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.white));
        // getIdentifier looks up a drawable by the icon name in this package and returns 0 when no
        // drawable has that name. A blank icon name shows the default icon.
        if(!TextUtils.isEmpty(mData.get(position).getAppChannelIcon())){holder.mImg.setImageResource(mContext.getResources().getIdentifier(mData.get(position).getAppChannelIcon(), "drawable",mContext.getPackageName()));}else{holder.mImg.setImageResource(R.drawable.icon_default);}
        // Every type test below uses indexOf, so a type matches when the code appears anywhere in
        // its string, and the first matching branch wins. getDeviceType must not be null here,
        // because indexOf is called on it before any null check. Types in this first group get the
        // on/off checkbox. Each branch hides the state view it does not use, so a recycled row
        // switches cleanly between checkbox and label.
        if(mData.get(position).getDeviceType().indexOf("0101")!=-1||mData.get(position).getDeviceType().indexOf("0102")!=-1||mData.get(position).getDeviceType().indexOf("0103") != -1||mData.get(position).getDeviceType().indexOf("0104") != -1||mData.get(position).getDeviceType().indexOf("0402")!=-1||mData.get(position).getDeviceType().indexOf("0401")!=-1||mData.get(position).getDeviceType().indexOf("0505")!=-1){
            holder.mStateBt.setButtonDrawable(R.drawable.checkbox_style);
            holder.mStateTv.setVisibility(View.GONE); holder.mStateBt.setVisibility(View.VISIBLE);
            // Only "1" checks the checkbox. "0" or any other value, including empty, shows it off.
            if(!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")){holder.mStateBt.setChecked(true);}
            else{holder.mStateBt.setChecked(false);}
        }else if(mData.get(position).getDeviceType().indexOf("0108")!=-1||mData.get(position).getDeviceType().indexOf("0801")!=-1 ||mData.get(position).getDeviceType().toUpperCase().indexOf("0E01")!=-1||mData.get(position).getDeviceType().indexOf("0601")!=-1){
            // These types show an empty label, and their channel value is not shown in the list.
            holder.mStateTv.setText("");
            holder.mStateTv.setVisibility(View.VISIBLE); holder.mStateBt.setVisibility(View.GONE);
        }else if(mData.get(position).getDeviceType().indexOf("0301")!=-1||mData.get(position).getDeviceType().indexOf("0302")!=-1
                ||mData.get(position).getDeviceType().indexOf("0303")!=-1||mData.get(position).getDeviceType().indexOf("0305")!=-1
                ||mData.get(position).getDeviceType().indexOf("0307")!=-1||mData.get(position).getDeviceType().indexOf("0501")!=-1){
            // Sensor group: the value is parsed as a number and mapped to a level label by
            // per-type ranges. A non-empty value that is not numeric makes Double.parseDouble
            // throw NumberFormatException. Values outside every listed range show 正常 when
            // non-empty and an empty label when empty. For example, type 0302 with value 300 is
            // below all three of its ranges, which start at 450, so it shows 正常. Type 0303 has no
            // ranges at all, so any non-empty value shows 正常.
            holder.mStateTv.setVisibility(View.VISIBLE); holder.mStateBt.setVisibility(View.GONE);
            // For 0305 the four tests together cover every number: 1000 or more, 100 to under 500,
            // 500 to under 1000, and below 100. For example, 750 fails the first two tests and
            // matches the third, so it shows 明亮.
            if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0305")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 1000){holder.mStateTv.setText("较明亮");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0305")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 100&&Double.parseDouble(mData.get(position).getChannelValue())<500){holder.mStateTv.setText("正常");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0305")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 500&&Double.parseDouble(mData.get(position).getChannelValue())<1000){holder.mStateTv.setText("明亮");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0305")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())<100){holder.mStateTv.setText("偏暗");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0302")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 1000&&Double.parseDouble(mData.get(position).getChannelValue())<2500){holder.mStateTv.setText("中度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0302")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 2500){holder.mStateTv.setText("高度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0302")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 450&&Double.parseDouble(mData.get(position).getChannelValue())<1000){holder.mStateTv.setText("低度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0301")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 175){holder.mStateTv.setText("高度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0301")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 150&&Double.parseDouble(mData.get(position).getChannelValue())<175){holder.mStateTv.setText("中度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0301")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 120&&Double.parseDouble(mData.get(position).getChannelValue())<150){holder.mStateTv.setText("低度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0501")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 500){holder.mStateTv.setText("高度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0501")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 200&&Double.parseDouble(mData.get(position).getChannelValue())<500){holder.mStateTv.setText("中度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0501")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 100&&Double.parseDouble(mData.get(position).getChannelValue())<200){holder.mStateTv.setText("低度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0307")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 4000){holder.mStateTv.setText("高度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0307")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 2000&&Double.parseDouble(mData.get(position).getChannelValue())<4000){holder.mStateTv.setText("中度污染");}
            else if(mData.get(position).getDeviceType()!=null&&mData.get(position).getDeviceType().indexOf("0307")!=-1&&mData.get(position).getChannelValue()!=null&&!mData.get(position).getChannelValue().equals("")&&Double.parseDouble(mData.get(position).getChannelValue())>= 1000&&Double.parseDouble(mData.get(position).getChannelValue())<2000){holder.mStateTv.setText("低度污染");}
            else if(!TextUtils.isEmpty(mData.get(position).getChannelValue())){holder.mStateTv.setText("正常");}
            else{holder.mStateTv.setText("");}
        }else if(mData.get(position).getDeviceType().indexOf("0502")!=-1||mData.get(position).getDeviceType().indexOf("0503")!=-1||mData.get(position).getDeviceType().indexOf("0306")!=-1) {
                // For this group, 1 and 0 map to two different labels. Any other value, including
                // empty, clears the label.
                holder.mStateTv.setVisibility(View.VISIBLE); holder.mStateBt.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")){holder.mStateTv.setText("有人");}
                else if(!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")){holder.mStateTv.setText("无人");}
               else {holder.mStateTv.setText("");}
        }
        else if(mData.get(position).getDeviceType().indexOf("0201")!=-1) {
            // For this type an empty or unknown value shows 关闭 instead of a blank. This differs
            // from the 0109 branch below, which clears the label in that case.
            holder.mStateTv.setVisibility(View.VISIBLE); holder.mStateBt.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(mData.get(position).getChannelValue())&& mData.get(position).getChannelValue().equals("1")){holder.mStateTv.setText("打开");}
            else if(!TextUtils.isEmpty(mData.get(position).getChannelValue())&& mData.get(position).getChannelValue().equals("0")){holder.mStateTv.setText("暂停");}
            else{holder.mStateTv.setText("关闭");}
        }else if(mData.get(position).getDeviceType().indexOf("0109")!=-1) {
            holder.mStateTv.setVisibility(View.VISIBLE);holder.mStateBt.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(mData.get(position).getChannelValue())&& mData.get(position).getChannelValue().equals("1")){holder.mStateTv.setText("打开");}
            else if(!TextUtils.isEmpty(mData.get(position).getChannelValue())&& mData.get(position).getChannelValue().equals("0")){holder.mStateTv.setText("关闭");}
            else{holder.mStateTv.setText("");}
        }
        else if(mData.get(position).getDeviceType().indexOf("0304")!=-1) {
            holder.mStateTv.setVisibility(View.VISIBLE);holder.mStateBt.setVisibility(View.GONE);
            // The raw channel value is shown as text, with no parsing or level mapping.
            holder.mStateTv.setText(mData.get(position).getChannelValue());
        }else if(mData.get(position).getDeviceType().indexOf("0c01")!=-1 || mData.get(position).getDeviceType().indexOf("0C01")!=-1){
            holder.mStateTv.setVisibility(View.GONE);holder.mStateBt.setVisibility(View.VISIBLE);
            // For 0c01 and 0C01 types, the checkbox shows the lock drawable instead of the normal
            // checkbox style, unchecked whatever the recycled row showed.
            holder.mStateBt.setButtonDrawable(R.drawable.icon_gatelock);
            holder.mStateBt.setChecked(false);
        }
        else{
            // Any type that matches no group gets an empty, visible label and no checkbox.
            holder.mStateTv.setText("");
            holder.mStateTv.setVisibility(View.VISIBLE);holder.mStateBt.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures this bind's position. The setChecked
        // calls above run before this line, so they reach the listener left from the row's
        // previous binding. The isPressed test below makes such calls do nothing, so only a user's
        // tap sends a command.
        holder.mStateBt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
              if(compoundButton.isPressed()){
                  // Checking stores 1 in the list item before sending, so a later rebind shows the
                  // checkbox checked without waiting for any reply. The command passes the item's
                  // MAC, gateway sequence, channel number and channel id, together with the fixed
                  // strings "Control" and "Default".
                  if (isChecked) {
                      mData.get(position).setChannelValue("1");
                      ControlUtils.Control("Control", mData.get(position).getDeviceMac(), "Default", mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "1", mData.get(position).getChannelId());
                  } else {
                      // Unchecking a lock-type row (0c01 or 0C01) neither stores a value nor sends
                      // anything, so for those rows only checking sends 1. Every other checkbox
                      // type stores 0 and sends 0.
                      if(mData.get(position).getDeviceType().indexOf("0c01")==-1 && mData.get(position).getDeviceType().indexOf("0C01")==-1){
                          mData.get(position).setChannelValue("0");
                          ControlUtils.Control("Control", mData.get(position).getDeviceMac(), "Default", mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "0", mData.get(position).getChannelId());
                      }
                  }
              }
            }
        });
        // Like the checkbox listener, this is replaced on each bind and uses the position captured
        // at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    // Rows whose type is null, empty, or exactly one of 0105, 0106, 010A, 010B,
                    // 010C (in any letter case) or 0701 open nothing. These tests use equals, not
                    // indexOf, so a longer type string that merely contains one of these codes
                    // still opens a screen.
                    if(mData.get(position).getDeviceType() != null && !TextUtils.isEmpty(mData.get(position).getDeviceType()) &&
                            !mData.get(position).getDeviceType().equals("0105") && !mData.get(position).getDeviceType().equals("0106")
                            &&!mData.get(position).getDeviceType().toUpperCase().equals("010A") && !mData.get(position).getDeviceType().toUpperCase().equals("010B") && !mData.get(position).getDeviceType().toUpperCase().equals("010C") && !mData.get(position).getDeviceType().equals("0701")){
                        // Types containing any of these codes skip the dispatch below and open
                        // DeviceLightingActivity. 0401 is not in this list, so although its row
                        // shows a checkbox, tapping the row opens DeviceMeteringActivity. The 0C01
                        // test uppercases the type first, so both letter cases match.
                        if(mData.get(position).getDeviceType().indexOf("0101") == -1 && mData.get(position).getDeviceType().indexOf("0102") == -1&& mData.get(position).getDeviceType().indexOf("0103") == -1&& mData.get(position).getDeviceType().indexOf("0104") == -1 &&mData.get(position).getDeviceType().indexOf("0402")==-1&&mData.get(position).getDeviceType().indexOf("0505")==-1 && mData.get(position).getDeviceType().toUpperCase().indexOf("0C01")==-1&&mData.get(position).getDeviceType().indexOf("0109")==-1)
                        {
                            if(mData.get(position).getDeviceType().indexOf("0401")!=-1){
                                intent = new Intent(mContext, DeviceMeteringActivity.class);
                            }else if(mData.get(position).getDeviceType().indexOf("0108")!=-1){
                                intent = new Intent(mContext, DeviceDimmerActivity.class);
                            }else if(mData.get(position).getDeviceType().indexOf("0801")!=-1){
                                intent = new Intent(mContext, DeviceColorActivity.class);
                            }else if(mData.get(position).getDeviceType().indexOf("0301")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0302")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0303")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0305")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0307")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0501")!=-1
                                    ||mData.get(position).getDeviceType().indexOf("0304")!=-1){
                                // 0304 also opens the sensor screen, although its list row shows
                                // the raw value rather than a level label.
                                intent = new Intent(mContext, DeviceSensorActivity.class);//传感器
                            }else if(mData.get(position).getDeviceType().indexOf("0502")!=-1|| mData.get(position).getDeviceType().indexOf("0503")!=-1|| mData.get(position).getDeviceType().indexOf("0306")!=-1){
                                intent = new Intent(mContext, DeviceDetectorActivity.class);
                            }else if(mData.get(position).getDeviceType().indexOf("0201")!=-1){
                                intent = new Intent(mContext, DeviceCurtainActivity.class);
                            }else if(mData.get(position).getDeviceType().indexOf("0601")!=-1){
                                intent = new Intent(mContext, DeviceRepeaterActivity.class);
                            }else if(mData.get(position).getDeviceType().toUpperCase().indexOf("0E01")!=-1){
                                intent = new Intent(mContext, Device485ZigBeeActivity.class);
                            }
                            else {
                                // Any type that passed the exclusions above but matches none of
                                // the codes here still gets DeviceLightingActivity. As a result,
                                // intent is never null when the bundle is attached below.
                                intent = new Intent(mContext, DeviceLightingActivity.class);
                            }
                        }else {
                            intent = new Intent(mContext, DeviceLightingActivity.class);
                        }
                        Bundle b = new Bundle();
                        // The opened activity reads the item under the key "bean".
                        b.putSerializable("bean", mData.get(position));
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so RecyclerView never asks to bind a row from a null mData.
        return mData==null?0:mData.size();
    }

    /**
     * Looks up the four child views once per inflated row, so onBindViewHolder does not search for
     * them on every bind. The ids must exist in item_room_device with these view types. A view of
     * another type fails its cast, and a missing id leaves that field null.
     */
    static class DeviceHoldler extends RecyclerView.ViewHolder {
        private final TextView mNameTv;
        private final CheckBox mStateBt;
        private final TextView mStateTv;
        private final ImageView mImg;
        public DeviceHoldler(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mStateBt = (CheckBox) itemView.findViewById(R.id.state_bt);
            mStateTv = (TextView) itemView.findViewById(R.id.state_tv);
            mImg = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
