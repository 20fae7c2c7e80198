/*
 * Builds a picker of controllable device channels for a scene or linkage. onCreate registers with
 * EventBus and sends GetRoomDevice; helloEventBus turns the matching success reply into one
 * ChannelInfos row in mList for each channel whose device type is in CONTROL_TYPES, skipping
 * channels the caller's list already holds. Tapping a row runs chooseAction, which writes the
 * action into the row's ChannelValue (and, for 0801, ChannelStatus), and the adapter shows it
 * through stateText. A non-null ChannelValue is what marks a row as chosen. Saving appends the
 * chosen rows to the list that target() picks by the "state" extra, returns RESULT_OK and
 * finishes.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.ActionSheetDialog;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择联动设备：列出可控制的通道，点击通道选择它要执行的动作，保存后加入调用者的列表。
 * "state" "1" (scenes) fills MyApplication.mLinkageBean, "0" (sensor linkages) fills
 * MyApplication.Bean. Each chosen channel is a ChannelInfos carrying its device, gateway and
 * channel ids, ChannelValue (1 open / 0 close; curtains 1 open 0 pause 2 close; dimmer the
 * brightness; IR keys the key's channel number) and, for colour lamps, the colour in
 * ChannelStatus.
 */
public class SceneLinkageActivity extends Activity implements View.OnClickListener {
    /**
     * Device types whose channels can be driven by a scene or linkage.
     */
    private static final List<String> CONTROL_TYPES = Arrays.asList("0101", "0102", "0103", "0104", "0107",
            "010E", "0108", "0201", "0401", "0402", "0505", "0601", "0801");
    /**
     * Labels of the colour sheet; index i here pairs with index i of COLOR_VALUE in both
     * chooseAction and stateText, so the two arrays must keep the same length and order.
     */
    private static final String[] COLOR_NAME = {"白色", "红色", "绿色", "蓝色"};
    /**
     * Colour lamp values: white, green, blue and red, three digits each, as DeviceColorActivity
     * sends them.
     */
    private static final String[] COLOR_VALUE = {"255000000000", "000000000255", "000255000000", "000000255000"};

    private ListView mLinkageLv;
    /**
     * Shown instead of the list when no channel is offered, and on a failed request it carries the
     * server's message.
     */
    private TextView mDefaultTv;
    /**
     * Channels offered; one whose ChannelValue is set is chosen.
     */
    private final ArrayList<ChannelInfos> mList = new ArrayList<ChannelInfos>();
    private LinkageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_linkage_device);
        initViews();
        // Registered before the request goes out so the reply, posted through EventBus to
        // helloEventBus, has a subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The dialog is dismissed at the top of helloEventBus, by the first String event that
        // arrives.
        ToolUtils.showProgressDialog(this);
        // helloEventBus accepts the success reply only when its Identifier equals
        // ControlUtils.sendTime.
        ControlUtils.GetRoomDevice("GetRoomDevice", "", "");
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("选择联动设备");
        TextView mKeepTv = (TextView) findViewById(R.id.keep_tv);
        mKeepTv.setOnClickListener(this);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);
        mLinkageLv = (ListView) findViewById(R.id.linkage_lv);
        mAdapter = new LinkageAdapter();
        mLinkageLv.setAdapter(mAdapter);
        mLinkageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly because the adapter shows mList in order
                // with no header rows.
                chooseAction(mList.get(position));
            }
        });
    }

    /**
     * The list the caller reads after this screen closes.
     */
    private ArrayList<ChannelInfos> target() {
        // Any other value, including a missing extra ("0".equals(null) is false), selects
        // mLinkageBean.
        if ("0".equals(getIntent().getStringExtra("state"))) {
            return MyApplication.Bean;
        }
        return MyApplication.mLinkageBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.keep_tv:
                ArrayList<ChannelInfos> chosen = new ArrayList<ChannelInfos>();
                // Rows cleared with "不添加" have a null ChannelValue again, so they are left out
                // here.
                for (ChannelInfos bean : mList) {
                    if (bean.getChannelValue() != null) {
                        chosen.add(bean);
                    }
                }
                // With nothing chosen the screen stays open, shows a toast and adds nothing.
                if (chosen.size() <= 0) {
                    ToolUtils.showTost(this, "请选择联动设备！");
                } else {
                    // Appends rather than replaces; duplicates are kept out earlier, since
                    // helloEventBus does not offer channels isAdded finds in this list.
                    target().addAll(chosen);
                    // The launching intent goes back unchanged; the chosen channels travel through
                    // the static list, not through extras.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                break;
        }
    }

    /**
     * Offers the actions of the channel's type; a chosen channel also offers "不添加".
     */
    private void chooseAction(final ChannelInfos bean) {
        // The type was upper-cased in helloEventBus, so the plain equals checks below match codes
        // the server sent in lower case.
        final String type = bean.getDeviceType();
        // No sheet for 0601: the stored value is the channel number, e.g. a key on channel "3"
        // gets ChannelValue "3", and a second tap sets it back to null.
        if (type.equals("0601")) {
            // An IR key has a single action, sending itself, so a tap toggles the choice.
            bean.setChannelValue(bean.getChannelValue() == null ? bean.getChannelNumber() : null);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // items and values are parallel lists; the tapped label is found in items and its index
        // picks the value.
        final List<String> items = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
        // These two types store "1", "0" or "2", so "暂停" stores "0".
        if (type.equals("0201") || type.equals("0505")) {
            items.addAll(Arrays.asList("打开", "暂停", "关闭"));
            values.addAll(Arrays.asList("1", "0", "2"));
        } else if (type.equals("0108")) {
            // The value is the percentage, e.g. "亮度50%" stores "50", and "关闭" stores "0".
            items.addAll(Arrays.asList("关闭", "亮度25%", "亮度50%", "亮度75%", "亮度100%"));
            values.addAll(Arrays.asList("0", "25", "50", "75", "100"));
        } else {
            // Every other type in CONTROL_TYPES, 0801 included, gets open "1" and close "0".
            items.addAll(Arrays.asList("打开", "关闭"));
            values.addAll(Arrays.asList("1", "0"));
        }
        // Only a row that is already chosen offers "不添加"; its null value clears the choice.
        if (bean.getChannelValue() != null) {
            items.add("不添加");
            values.add(null);
        }
        new ActionSheetDialog(this).builder().setCancelable(true).setSheetItems(new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(String content) {
                // Labels are unique within one sheet, so indexOf finds the tapped entry; e.g. "关闭"
                // on a 0108 row is index 0 and gives "0".
                final String value = values.get(items.indexOf(content));
                // For 0801 nothing is stored until a colour is tapped, so if the colour sheet
                // closes without a tap the row stays as it was; "不添加" skips the colour sheet.
                if (value != null && type.equals("0801")) {
                    // A colour lamp also takes the colour it shows.
                    new ActionSheetDialog(SceneLinkageActivity.this).builder().setCancelable(true).setSheetItems(new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(String color) {
                            // The name's index in COLOR_NAME picks the value at the same index of
                            // COLOR_VALUE, e.g. "绿色" is index 2 and stores "000255000000".
                            bean.setChannelStatus(COLOR_VALUE[Arrays.asList(COLOR_NAME).indexOf(color)]);
                            bean.setChannelValue(value);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, Arrays.asList(COLOR_NAME));
                } else {
                    bean.setChannelValue(value);
                    // Clearing the choice also drops any kept colour, so a row chosen again later
                    // starts without the old ChannelStatus.
                    if (value == null) {
                        bean.setChannelStatus(null);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, items);
    }

    /**
     * The chosen action in the words of the linkage lists, "" while the channel is not chosen.
     */
    private String stateText(ChannelInfos bean) {
        String value = bean.getChannelValue();
        String type = bean.getDeviceType();
        if (value == null) {
            return "";
        }
        // 0601 values are channel numbers, so they are not turned into words.
        if (type.equals("0601")) {
            return "控制";
        } else if (type.equals("0201") || type.equals("0505")) {
            // Any value other than "1" or "0" reads as close, which covers the "2" chooseAction
            // stores.
            return value.equals("1") ? "打开" : value.equals("0") ? "暂停" : "关闭";
        } else if (type.equals("0108")) {
            // e.g. value "75" shows "设置亮度为：75".
            return value.equals("0") ? "关闭" : "设置亮度为：" + value;
        } else if (type.equals("0801")) {
            // Reverses the lookup in chooseAction: ChannelStatus is found in COLOR_VALUE and the
            // same index of COLOR_NAME gives the label.
            String color = COLOR_NAME[Arrays.asList(COLOR_VALUE).indexOf(bean.getChannelStatus())];
            return (value.equals("1") ? "打开时设置色彩为：" : "关闭时设置色彩为：") + color;
        }
        // The remaining types only ever store "1" or "0".
        return value.equals("1") ? "打开" : "关闭";
    }

    /**
     * True when the caller's list already holds this channel of this device.
     */
    private boolean isAdded(String deviceMac, String channelNumber) {
        // Matches on device MAC plus channel number; a null MAC or number never counts as added.
        for (ChannelInfos added : target()) {
            if (deviceMac != null && deviceMac.equals(added.getDeviceMac())
                    && channelNumber != null && channelNumber.equals(added.getChannelNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread because it updates views; it receives every String posted on the
     * default EventBus while registered, so each branch checks Type before acting.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Dismissed before parsing, so a reply of another type, or one that fails to parse,
            // also ends the spinner.
            ToolUtils.dismissProgressDialog();
            // Parsed first as the common header to read State, Type and Identifier; the same text
            // is parsed again as DeviceInfo only in the success branch.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetRoomDevice")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                DeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceInfo.class);
                // The list is rebuilt from scratch, so choices made before this reply are
                // discarded.
                mList.clear();
                if (mInfo.getDeviceInfos() != null) {
                    for (DeviceInfo.DeviceInfos device : mInfo.getDeviceInfos()) {
                        // Types are compared upper-cased, so "010e" matches "010E"; devices with
                        // no type or no groups are skipped.
                        if (device.getDeviceType() == null || !CONTROL_TYPES.contains(device.getDeviceType().toUpperCase())
                                || device.getGroupInfos() == null) {
                            continue;
                        }
                        String type = device.getDeviceType().toUpperCase();
                        for (DeviceInfo.GroupInfos group : device.getGroupInfos()) {
                            if (group.getChannelInfos() == null) {
                                continue;
                            }
                            for (DeviceInfo.ChannelInfos channel : group.getChannelInfos()) {
                                // Channels already in the caller's list are not offered again.
                                if (isAdded(device.getDeviceMac(), channel.getChannelNumber())) {
                                    continue;
                                }
                                // The row copies the device, gateway, group and channel ids the
                                // caller needs later; ChannelValue is set only by chooseAction.
                                ChannelInfos bean = new ChannelInfos();
                                bean.setDeviceId(device.getDeviceId());
                                bean.setDeviceMac(device.getDeviceMac());
                                bean.setDeviceType(type);
                                bean.setGatewayId(device.getGatewayId());
                                bean.setGatewaySeq(device.getGatewaySeq());
                                bean.setChannelId(channel.getChannelId());
                                bean.setChannelNumber(channel.getChannelNumber());
                                bean.setAppChannelIcon(channel.getAppChannelIcon());
                                bean.setGroupId(group.getGroupId());
                                bean.setGroupName(group.getGroupName());
                                // IR keys of different groups share names such as "电源", so
                                // the group goes in front.
                                if (type.equals("0601")) {
                                    bean.setChannelName(group.getGroupName() + " " + channel.getChannelName());
                                } else {
                                    bean.setChannelName(channel.getChannelName());
                                }
                                mList.add(bean);
                            }
                        }
                    }
                }
                // An empty result, e.g. when every controllable channel is already added, shows
                // mDefaultTv in place of the list.
                if (mList.size() > 0) {
                    mLinkageLv.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                } else {
                    mLinkageLv.setVisibility(View.GONE);
                    mDefaultTv.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetRoomDevice")) {
                // The server's Msg replaces the default text and the list is hidden; mList keeps
                // whatever rows it had.
                mDefaultTv.setText(job.getMsg());
                mDefaultTv.setVisibility(View.VISIBLE);
                mLinkageLv.setVisibility(View.GONE);
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                // These two replies are not tied to GetRoomDevice; they only show a toast and
                // leave the list as it is.
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            // A reply that fails to parse, or lacks a field read above, lands here and only prints
            // the stack trace.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops EventBus from delivering further messages to, and holding on to, the finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rows of item_scene_linkage: icon, channel name and the chosen action.
     */
    private class LinkageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep no holder, so the child views are looked up again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SceneLinkageActivity.this).inflate(R.layout.item_scene_linkage, parent, false);
            }
            ChannelInfos bean = mList.get(position);
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(bean.getChannelName());
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // An empty icon name falls back to icon_equipment; 0601 icons are looked up as
            // "infrared_<name>_default", e.g. "power" gives "infrared_power_default".
            if (TextUtils.isEmpty(bean.getAppChannelIcon())) {
                img.setImageResource(R.drawable.icon_equipment);
            } else if (bean.getDeviceType().equals("0601")) {
                img.setImageResource(ToolUtils.getDrawableByName(SceneLinkageActivity.this, "infrared_" + bean.getAppChannelIcon() + "_default"));
            } else {
                img.setImageResource(ToolUtils.getDrawableByName(SceneLinkageActivity.this, bean.getAppChannelIcon()));
            }
            ((TextView) convertView.findViewById(R.id.state_tv)).setText(stateText(bean));
            return convertView;
        }
    }
}
