/*
 * Binds a list of ChannelInfos records to RecyclerView rows. Each row shows a name, an icon, and
 * either a switch checkbox or a status text, chosen by testing the record's device type for code
 * substrings. The checkbox listener writes the new state into the shared list and sends a command
 * through ControlUtils.Control. A row click opens a device-specific activity that carries the
 * record and its position. The list given to the constructor is held by reference, so the
 * listener's changes are seen by the caller and by later binds.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.dalbevex.smarthome_civil.activity.DeviceAmmeterActivity;
import com.dalbevex.smarthome_civil.activity.DeviceColorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceCurtainActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDetectorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceDimmerActivity;
import com.dalbevex.smarthome_civil.activity.DeviceLightingActivity;
import com.dalbevex.smarthome_civil.activity.DeviceMeteringActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRepeaterActivity;
import com.dalbevex.smarthome_civil.activity.DeviceRfidActivity;
import com.dalbevex.smarthome_civil.activity.DeviceSensorActivity;
import com.dalbevex.smarthome_civil.activity.DeviceWaterActivity;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHoldler> {
    private final Context mContext;
    /**
     * Held by reference: the check listener calls setChannelValue on its elements, and
     * getItemCount reads its size on every call.
     */
    private final ArrayList<ChannelInfos> mData;
    /**
     * Reused across clicks; each click overwrites it with a new Intent before starting the
     * activity, so no extras carry over between clicks.
     */
    private Intent intent;

    public DeviceAdapter(Context context, ArrayList<ChannelInfos> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override
    public DeviceHoldler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it; the RecyclerView attaches the row itself.
        return new DeviceHoldler(LayoutInflater.from(mContext).inflate(R.layout.item_room_device, parent, false));
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(final DeviceHoldler holder, final int position) {
        // An empty name or icon shows a blank name or the default icon, not what the recycled row
        // last showed.
        if (!TextUtils.isEmpty(mData.get(position).getChannelName())) {
            holder.mNameTv.setText(mData.get(position).getChannelName());
        } else {
            holder.mNameTv.setText("");
        }
        if (!TextUtils.isEmpty(mData.get(position).getAppChannelIcon())) {
            holder.mImg.setImageResource(
                    ToolUtils.getDrawableByName(mContext, mData.get(position).getAppChannelIcon()));
        } else {
            holder.mImg.setImageResource(R.drawable.icon_default);
        }
        // The branches are tried in order, and the first one whose code is a substring of the
        // device type wins. Each branch sets both status views so that a recycled row loses what
        // it showed before. Types containing 0101, 0102, 0103, 0104, 0401, 0402 or 0403 get a
        // visible checkbox driven by the channel value.
        if (mData.get(position).getDeviceType().indexOf("0101") != -1 || mData.get(position).getDeviceType().indexOf("0102") != -1
                || mData.get(position).getDeviceType().indexOf("0103") != -1 || mData.get(position).getDeviceType().indexOf("0104") != -1
                || mData.get(position).getDeviceType().indexOf("0402") != -1 || mData.get(position).getDeviceType().indexOf("0401") != -1
                || mData.get(position).getDeviceType().indexOf("0403") != -1) {
            holder.mStateTv.setVisibility(View.GONE);
            holder.mStateBt.setVisibility(View.VISIBLE);
            // The drawable is set again on every bind because the lock branch below puts
            // icon_gatelock on the same recycled checkbox.
            holder.mStateBt.setButtonDrawable(R.drawable.checkbox_style);
            // Only "1" checks the switch. "0" or any other value shows it off, whatever the
            // recycled row showed before.
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateBt.setChecked(true);
            } else {
                holder.mStateBt.setChecked(false);
            }
        } else if (mData.get(position).getDeviceType().indexOf("0108") != -1 || mData.get(position).getDeviceType().indexOf("0801") != -1
                || mData.get(position).getDeviceType().toUpperCase().indexOf("0E01") != -1 || mData.get(position).getDeviceType().indexOf("0601") != -1) {
            // Types containing 0108, 0801, 0601 or 0E01 (any case) show an empty, visible status
            // text and no checkbox.
            holder.mStateTv.setText("");
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
        } else if (mData.get(position).getDeviceType().indexOf("0301") != -1 || mData.get(position).getDeviceType().indexOf("0302") != -1
                || mData.get(position).getDeviceType().indexOf("0303") != -1 || mData.get(position).getDeviceType().indexOf("0305") != -1 || mData.get(position).getDeviceType().indexOf("0307") != -1 ||
                mData.get(position).getDeviceType().indexOf("0501") != -1) {
            // Sensor types map the value to a label by range, one code at a time in the order
            // written. Values are parsed as double, so a non-empty, non-numeric value for 0305,
            // 0302, 0301 or 0501 throws NumberFormatException.
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            // For 0305 the bands are below 100 偏暗, 100 up to 500 舒适, 500 up to 1000 明亮, and 1000
            // or more 较明亮. A value of "750" fails the first two tests and shows 明亮.
            if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0305") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 1000) {
                holder.mStateTv.setText("较明亮");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0305") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 100 && Double.parseDouble(mData.get(position).getChannelValue()) < 500) {
                holder.mStateTv.setText("舒适");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0305") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 500 && Double.parseDouble(mData.get(position).getChannelValue()) < 1000) {
                holder.mStateTv.setText("明亮");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0305") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) < 100) {
                holder.mStateTv.setText("偏暗");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0302") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 1000 && Double.parseDouble(mData.get(position).getChannelValue()) < 2500) {
                holder.mStateTv.setText("中度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0302") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 2500) {
                holder.mStateTv.setText("高度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0302") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 450 && Double.parseDouble(mData.get(position).getChannelValue()) < 1000) {
                holder.mStateTv.setText("低度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0301") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 175) {
                holder.mStateTv.setText("高度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0301") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 150 && Double.parseDouble(mData.get(position).getChannelValue()) < 175) {
                holder.mStateTv.setText("中度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0301") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 120 && Double.parseDouble(mData.get(position).getChannelValue()) < 150) {
                holder.mStateTv.setText("低度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0501") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 500) {
                holder.mStateTv.setText("高度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0501") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 200 && Double.parseDouble(mData.get(position).getChannelValue()) < 500) {
                holder.mStateTv.setText("中度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0501") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && Double.parseDouble(mData.get(position).getChannelValue()) >= 100 && Double.parseDouble(mData.get(position).getChannelValue()) < 200) {
                holder.mStateTv.setText("低度污染");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0307") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateTv.setText("超标");
            } else if (mData.get(position).getDeviceType() != null && mData.get(position).getDeviceType().indexOf("0307") != -1 && !TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                holder.mStateTv.setText("正常");
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                holder.mStateTv.setText("正常");
            } else {
                holder.mStateTv.setText("");
            }
        } else if (mData.get(position).getDeviceType().indexOf("0502") != -1 || mData.get(position).getDeviceType().indexOf("0306") != -1) {
            // Types containing 0502 or 0306 show 有人 for "1" and 无人 for "0". Anything else,
            // including empty, shows blank text, so a stale label is never kept.
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateTv.setText("有人");
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                holder.mStateTv.setText("无人");
            } else {
                holder.mStateTv.setText("");
            }
        } else if (mData.get(position).getDeviceType().indexOf("0503") != -1) {
            // 0503 shows 打开 for "1" and 关闭 for "0"; any other value blanks the text.
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateTv.setText("打开");
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                holder.mStateTv.setText("关闭");
            } else {
                holder.mStateTv.setText("");
            }
        } else if (mData.get(position).getDeviceType().indexOf("0304") != -1 || mData.get(position).getDeviceType().indexOf("3001") != -1) {
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            // Channel "1" of a 3001 device is shown as a double, so "25" becomes "25.0".
            // getChannelNumber() must be non-null, and a non-empty value must be numeric. Other
            // channels, an empty value, and 0304 show the raw value.
            if (mData.get(position).getDeviceType().indexOf("3001") != -1 && mData.get(position).getChannelNumber().equals("1") && !TextUtils.isEmpty(mData.get(position).getChannelValue())) {
                holder.mStateTv.setText(String.valueOf(Double.parseDouble(mData.get(position).getChannelValue())));
            } else {
                holder.mStateTv.setText(mData.get(position).getChannelValue());
            }
        } else if (mData.get(position).getDeviceType().indexOf("0201") != -1) {
            // Unlike the other two-state branches, 0201 shows 关闭 for an empty or unknown value
            // rather than blank. So "2" reads 关闭, while "0" reads 暂停.
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateTv.setText("打开");
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                holder.mStateTv.setText("暂停");
            } else {
                holder.mStateTv.setText("关闭");
            }
        } else if (mData.get(position).getDeviceType().indexOf("0109") != -1) {
            // 0109 uses the same "1"/"0" labels as 0503, with blank text otherwise.
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateBt.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("1")) {
                holder.mStateTv.setText("打开");
            } else if (!TextUtils.isEmpty(mData.get(position).getChannelValue()) && mData.get(position).getChannelValue().equals("0")) {
                holder.mStateTv.setText("关闭");
            } else {
                holder.mStateTv.setText("");
            }
        } else if (mData.get(position).getDeviceType().toUpperCase().indexOf("0C01") != -1 || mData.get(position).getDeviceType().toUpperCase().indexOf("0A01") != -1) {
            // Lock types 0C01 and 0A01, matched in any case, show the checkbox with the
            // icon_gatelock drawable instead of a status text.
            holder.mStateTv.setVisibility(View.GONE);
            holder.mStateBt.setVisibility(View.VISIBLE);
            holder.mStateBt.setButtonDrawable(R.drawable.icon_gatelock);
        } else {
            // Any type matching no listed code hides both status views and clears the text.
            holder.mStateTv.setText("");
            holder.mStateTv.setVisibility(View.GONE);
            holder.mStateBt.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on every bind and captures the bound position. The
        // isPressed() test means only a user touch sends a command. The setChecked calls above run
        // while the previous listener is still attached, so they change the box without reaching
        // ControlUtils.
        holder.mStateBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // Checking always records "1" in the shared list and sends "1". 0A01 types go
                    // out with the "RFID" tag, and all others with "Default".
                    if (isChecked) {
                        mData.get(position).setChannelValue("1");
                        if (mData.get(position).getDeviceType().toUpperCase().indexOf("0A01") != -1) {
                            ControlUtils.Control("Control", mData.get(position).getDeviceMac(), "RFID",
                                    mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "1", mData.get(position).getChannelId());
                        } else {
                            ControlUtils.Control("Control", mData.get(position).getDeviceMac(),
                                    "Default", mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "1", mData.get(position).getChannelId());
                        }
                    } else if (mData.get(position).getDeviceType().indexOf("0c01") == -1 && mData.get(position).getDeviceType().indexOf("0C01") == -1
                            && mData.get(position).getDeviceType().toUpperCase().indexOf("0A01") == -1) {

                        // Unchecking a non-lock type records "0" and sends "0". A non-lock type
                        // has no 0C01 in all-upper or all-lower case and no 0A01 in any case.
                        mData.get(position).setChannelValue("0");
                        ControlUtils.Control("Control", mData.get(position).getDeviceMac(),
                                "Default", mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "0", mData.get(position).getChannelId());
                    } else if (mData.get(position).getDeviceType().toUpperCase().indexOf("0A01") != -1) {

                        // Unchecking an 0A01 lock sends "1" again with the RFID tag and leaves the
                        // stored value unchanged. So checking and unchecking a lock issue the same
                        // command.
                        ControlUtils.Control("Control", mData.get(position).getDeviceMac(), "RFID",
                                mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "1", mData.get(position).getChannelId());
                    } else {
                        // Reached only by 0C01 types being unchecked; they send "1" with the
                        // Default tag.
                        ControlUtils.Control("Control", mData.get(position).getDeviceMac(),
                                "Default", mData.get(position).getGatewaySeq(), mData.get(position).getChannelNumber(), "1", mData.get(position).getChannelId());
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does nothing for a null or empty type. It also does nothing for the
                // exact types 0105, 0106, 0701 and 0109, or 010A, 010B and 010C in any case. Every
                // other type gets an activity chosen by the ordered tests below.
                if (mData.get(position).getDeviceType() != null && !TextUtils.isEmpty(mData.get(position).getDeviceType()) && !mData.get(position).getDeviceType().equals("0105") && !mData.get(position).getDeviceType().equals("0106")
                        && !mData.get(position).getDeviceType().toUpperCase().equals("010A") && !mData.get(position).getDeviceType().toUpperCase().equals("010B") && !mData.get(position).getDeviceType().toUpperCase().equals("010C") &&
                        !mData.get(position).getDeviceType().equals("0701") && !mData.get(position).getDeviceType().equals("0109")
                ) {
                    // Most tests match substrings, but 0C01 here and 0A01 further down must equal
                    // the whole type (any case). A longer type containing 0A01 and no other listed
                    // code therefore reaches the lighting fallback.
                    if (mData.get(position).getDeviceType().indexOf("0101") != -1 || mData.get(position).getDeviceType().indexOf("0102") != -1
                            || mData.get(position).getDeviceType().indexOf("0103") != -1 || mData.get(position).getDeviceType().indexOf("0104") != -1
                            || mData.get(position).getDeviceType().indexOf("0402") != -1 || mData.get(position).getDeviceType().toUpperCase().equals("0C01") || mData.get(position).getDeviceType().indexOf("0109") != -1) {
                        intent = new Intent(mContext, DeviceLightingActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0401") != -1) {
                        intent = new Intent(mContext, DeviceMeteringActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0403") != -1) {
                        intent = new Intent(mContext, DeviceAmmeterActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0505") != -1) {
                        intent = new Intent(mContext, DeviceWaterActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0108") != -1) {
                        intent = new Intent(mContext, DeviceDimmerActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0801") != -1) {
                        intent = new Intent(mContext, DeviceColorActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0301") != -1 || mData.get(position).getDeviceType().indexOf("0302") != -1
                            || mData.get(position).getDeviceType().indexOf("0303") != -1 || mData.get(position).getDeviceType().indexOf("0305") != -1 ||
                            mData.get(position).getDeviceType().indexOf("0304") != -1) {
                        intent = new Intent(mContext, DeviceSensorActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("3001") != -1 || mData.get(position).getDeviceType().indexOf("0501") != -1) {
                        // 3001 and 0501 open the same sensor screen as the group above. 0307,
                        // though it gets sensor labels in the list, opens the detector screen.
                        intent = new Intent(mContext, DeviceSensorActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0502") != -1 || mData.get(position).getDeviceType().indexOf("0503") != -1
                            || mData.get(position).getDeviceType().indexOf("0307") != -1 || mData.get(position).getDeviceType().indexOf("0306") != -1) {
                        intent = new Intent(mContext, DeviceDetectorActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0201") != -1) {
                        intent = new Intent(mContext, DeviceCurtainActivity.class);
                    } else if (mData.get(position).getDeviceType().indexOf("0601") != -1) {
                        intent = new Intent(mContext, DeviceRepeaterActivity.class);
                    } else if (mData.get(position).getDeviceType().toUpperCase().indexOf("0E01") != -1) {
                        intent = new Intent(mContext, Device485ZigBeeActivity.class);
                    } else if (mData.get(position).getDeviceType().toUpperCase().equals("0A01")) {
                        intent = new Intent(mContext, DeviceRfidActivity.class);
                    } else {
                        // Any type that matches no listed code opens the lighting screen.
                        intent = new Intent(mContext, DeviceLightingActivity.class);
                    }
                    // The record goes under "bean" as a Serializable, so ChannelInfos must be
                    // serializable for putSerializable. "position" identifies the row's index in
                    // mData.
                    Bundle b = new Bundle();
                    b.putSerializable("bean", mData.get(position));

                    intent.putExtras(b);
                    intent.putExtra("position", position);

                    mContext.startActivity(intent);
                }
            }
        });
    }

    private int getChildType(String deviceType) {


        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binds reuse them without calling
     * findViewById again. The ids must exist in item_room_device.
     */
    static class DeviceHoldler extends RecyclerView.ViewHolder {
        private final TextView mNameTv;
        private final CheckBox mStateBt;
        private final TextView mStateTv;
        private final ImageView mImg;

        public DeviceHoldler(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mStateBt = itemView.findViewById(R.id.state_bt);
            mStateTv = itemView.findViewById(R.id.state_tv);
            mImg = itemView.findViewById(R.id.img);
        }
    }
}
