/*
 * Adds a learned key to an infrared repeater. onCreate registers with EventBus, reads the repeater
 * from the extras, and builds the icon list from the image_repeater and tv_repeater arrays, with
 * the first icon as the default. Saving validates the name, picks the next channel number, sends
 * AppendKey through ControlUtils and opens the learning dialog. The reply arrives as a JSON string
 * event and is matched by ControlUtils.sendTime. On success the key is added to its group in
 * MyApplication.mALL and the screen returns RESULT_OK; failures close the dialog with a message.
 * onDestroy closes the dialog and unregisters.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.BindingDeviceInfo;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.DialogAddKeyUtil;
import com.dalbevex.smarthome_civil.utils.DialogGideViewIcon;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红外转发器添加功能键：起名、选图标后发送 AppendKey，网关学习期间显示红外学习步骤对话框，
 * 学习成功后把新按键加入 MyApplication.mALL 对应的分组。
 * Extras: "bean" (the repeater's DeviceInfo.DeviceInfos), "title" (group name), "GroupId",
 * "state" ("1": add) and "position" (the group index, absent when the group had no key list).
 */
public class RepeaterAddActivity extends Activity implements View.OnClickListener {
    private EditText mNameEt;
    private ImageView mKeyImg;
    private DeviceInfo.DeviceInfos mBean;
    /**
     * One map per icon, holding DeviceIcon (a drawable id) and DeviceName; the same list is given
     * to the icon picker dialog.
     */
    private ArrayList<Map<String, Object>> list;
    /**
     * The AppChannelIcon of the key: the part between "infrared_" and "_default" of the drawable.
     */
    private String ImgName;
    /**
     * Set at save time and reused when the success reply builds the key, so the request and the
     * local key share one number.
     */
    private String mChannelNumber;
    /**
     * Non-null while the learning dialog is tracked. dismissKeyDialog and the dialog's "aa"
     * callback clear it.
     */
    private Dialog mKeyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_repeater_add);
        // Registered before anything can be sent, so no reply is missed.
        EventBus.getDefault().register(this);
        initViews();
        // May be null; saving then stops with an error toast.
        mBean = (DeviceInfo.DeviceInfos) getIntent().getSerializableExtra("bean");
        TypedArray mTypedArray = getResources().obtainTypedArray(R.array.image_repeater);
        // Read with the same index as the typed array, so tv_repeater needs at least as many
        // entries as image_repeater.
        String[] mName = getResources().getStringArray(R.array.tv_repeater);
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mTypedArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // getResourceId returns the fallback 1 for an entry that is not a resource.
            map.put("DeviceIcon", mTypedArray.getResourceId(i, 1));
            map.put("DeviceName", mName[i]);
            list.add(map);
        }
        mTypedArray.recycle();
        // The first key icon is the default, so saving without picking still sends an icon.
        setIcon(0);
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        // Falls back to a generic title when no group name is passed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitle.setText(getIntent().getStringExtra("title"));
        } else {
            mTitle.setText("添加功能键");
        }
        RelativeLayout mImgRl = (RelativeLayout) findViewById(R.id.img_rl);
        mImgRl.setOnClickListener(this);
        mKeyImg = (ImageView) findViewById(R.id.key_img);
        mNameEt = (EditText) findViewById(R.id.name_et);
        Button mKeepBt = (Button) findViewById(R.id.keep_bt);
        mKeepBt.setOnClickListener(this);
    }

    /**
     * Shows icon i of image_repeater and keeps its key name, e.g. "infrared_volup_default" gives
     * "volup".
     */
    private void setIcon(int i) {
        int id = (Integer) list.get(i).get("DeviceIcon");
        mKeyImg.setImageResource(id);
        String name = getResources().getResourceEntryName(id);
        // Requires every image_repeater drawable to be named infrared_<key>_default. A shorter
        // name makes substring throw.
        ImgName = name.substring("infrared_".length(), name.length() - "_default".length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_rl:
                DialogGideViewIcon.SelectGridViewDialog(this, new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // The picker reports the chosen position as a string.
                        setIcon(Integer.parseInt(content));
                    }
                }, list);
                break;
            case R.id.keep_bt:
                // Nothing happens when ToolUtils.isFastClick returns true.
                if (!ToolUtils.isFastClick()) {
                    String name = mNameEt.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        ToolUtils.showTost(this, "名称不能为空!");
                        return;
                    }
                    // ToolUtils.format must return the name unchanged; a name it alters in any way
                    // is refused.
                    if (!ToolUtils.format(name).equals(name)) {
                        ToolUtils.showTost(this, "功能键名称不能为特殊字符!");
                        return;
                    }
                    if (mBean == null) {
                        ToolUtils.showTost(this, "设备信息有误");
                        return;
                    }
                    // Computed before sending, so the same number goes into AppendKey and into the
                    // key added on success.
                    mChannelNumber = nextChannelNumber();
                    // The gateway of the device, or the chosen one when the device does not name
                    // it.
                    String gatewayId = !TextUtils.isEmpty(mBean.getGatewayId()) ? mBean.getGatewayId() : SPUtils.getValue(this, "GatewayId", "");
                    String gatewaySeq = !TextUtils.isEmpty(mBean.getGatewaySeq()) ? mBean.getGatewaySeq() : SPUtils.getValue(this, "GatewaySeq", "");
                    // The title and GroupId extras travel with the request. The reply is matched
                    // later against ControlUtils.sendTime.
                    ControlUtils.AppendKey("AppendKey", mBean.getDeviceId(), mBean.getDeviceMac(), gatewayId, gatewaySeq,
                            ImgName, name, mChannelNumber, getIntent().getStringExtra("title"), getIntent().getStringExtra("GroupId"));
                    // The learning steps stay up until the gateway answers; cancel only closes
                    // them.
                    mKeyDialog = DialogAddKeyUtil.SelectGridViewDialog(this, new OnItemSelectedListener() {
                        @Override
                        public void getSelectedItem(String content) {
                            // On "aa" only the reference is dropped. The request is not cancelled,
                            // and a later reply still completes the screen.
                            if (content.equals("aa")) {
                                mKeyDialog = null;
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * A new key takes the number after the highest one the repeater has in any group, so two keys
     * never share a number. A repeater without keys starts at "1".
     */
    private String nextChannelNumber() {
        // Prefers the shared device, which already holds keys added earlier, over the copy passed
        // in the extras.
        DeviceInfo.DeviceInfos device = MyApplication.mALL != null ? MyApplication.mALL : mBean;
        int max = 0;
        if (device.getGroupInfos() != null) {
            for (DeviceInfo.GroupInfos group : device.getGroupInfos()) {
                if (group.getChannelInfos() == null) {
                    continue;
                }
                for (DeviceInfo.ChannelInfos channel : group.getChannelInfos()) {
                    try {
                        // Numbers that do not parse are skipped. For example, keys 1, 3 and "x"
                        // give a max of 3, and the new key gets 4.
                        max = Math.max(max, Integer.parseInt(channel.getChannelNumber()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "" + (max + 1);
    }

    /**
     * The group the key joins: the "position" extra when given, otherwise the one with this
     * GroupId.
     */
    private DeviceInfo.GroupInfos findGroup() {
        // Requires MyApplication.mALL to be non-null, which the caller checks.
        List<DeviceInfo.GroupInfos> groups = MyApplication.mALL.getGroupInfos();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("position"))) {
            // position is a string index into the group list, and an out-of-range value throws.
            return groups.get(Integer.parseInt(getIntent().getStringExtra("position")));
        }
        for (DeviceInfo.GroupInfos group : groups) {
            if (group.getGroupId() != null && group.getGroupId().equals(getIntent().getStringExtra("GroupId"))) {
                return group;
            }
        }
        // When no group matches, the key is not added locally, but RESULT_OK is still returned.
        return null;
    }

    private void dismissKeyDialog() {
        if (mKeyDialog != null) {
            mKeyDialog.dismiss();
            mKeyDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Every String event reaches this method. A message that fails to parse or lacks a
            // field throws and is only logged.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("AppendKey")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                dismissKeyDialog();
                ToolUtils.showTost(this, "学习成功！");
                // The same message is parsed a second time to read the new ChannelId.
                BindingDeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), BindingDeviceInfo.class);
                // The learned key joins its group in the shared device, which the repeater screen
                // shows again on resume.
                if (MyApplication.mALL != null) {
                    DeviceInfo.GroupInfos group = findGroup();
                    if (group != null) {
                        DeviceInfo.ChannelInfos Infos = new DeviceInfo.ChannelInfos();
                        Infos.setChannelName(mNameEt.getText().toString());
                        Infos.setChannelId(mInfo.getChannelId());
                        Infos.setAppChannelIcon(ImgName);
                        Infos.setChannelNumber(mChannelNumber);
                        Infos.setGroupId(getIntent().getStringExtra("GroupId"));
                        Infos.setGroupName(getIntent().getStringExtra("title"));
                        // A group with no key list gets one before the key is added.
                        if (group.getChannelInfos() == null) {
                            group.setChannelInfos(new ArrayList<DeviceInfo.ChannelInfos>());
                        }
                        group.getChannelInfos().add(Infos);
                    }
                }
                // Returns the launching intent with RESULT_OK so the caller knows a key was added.
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("AppendKey")
                    && job.getIdentifier().equals(ControlUtils.sendTime)) {
                dismissKeyDialog();
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                dismissKeyDialog();
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                dismissKeyDialog();
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, and then event delivery stops.
        dismissKeyDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
