/*
 * Binds a new channel to a device, adds a group, or edits an existing channel's name and icon,
 * picked by the "state" extra "0", "1" or "2". onCreate copies the extras that mode needs into
 * fields, sets the texts and builds the icon grid list. The clicks let the user choose a channel
 * and an icon, and the save button checks the input, shows a progress dialog and sends a request
 * through ControlUtils. Replies come back as JSON strings on EventBus in helloEventBus, which
 * matches type and identifier, updates the shared MyApplication.mALL tree and then navigates,
 * finishes or shows the reply message.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalbevex.smarthome_civil.utils.ActionSheetListDialog;
import com.dalbevex.smarthome_civil.utils.DialogGideViewIcon;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindingAddActivity extends Activity implements View.OnClickListener {
    private TextView mTitle, mTV1, mTV2, mTV3, mChannelTv;
    private Button mKeepBt;
    private RelativeLayout mChannelRl;
    private ImageView mRoomImg;
    private EditText mDeviceName;
    /**
     * img keeps the full resource name of the last icon picked, ImgName the short icon name sent
     * with requests, and mChannel the channel value worked out at save time in mode "0".
     */
    private String img, ImgName, mDeviceMac, mChannel, mDeviceId, mChannelId, mChannelName, mChannelIcon, mGroup, mGroupId, mChannelNumber, mDeviceType;
    /**
     * Options for the channel picker, chosen from mDeviceType each time the channel row is tapped.
     */
    private List<String> mChanneList;
    /**
     * Icon grid entries: each map holds a drawable id under "DeviceIcon" and a label under
     * "DeviceName". The grid dialog returns a position in this list as a string.
     */
    private ArrayList<Map<String, Object>> list;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_binding_add);
        // Registered before any request can be sent so the reply reaches helloEventBus; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        // Extras are read only when state is non-empty, and each field is set only for a non-empty
        // extra, so a missing extra leaves that field null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            if (getIntent().getStringExtra("state").equals("0")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))) {
                    mDeviceMac = getIntent().getStringExtra("DeviceMac");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))) {
                    mDeviceId = getIntent().getStringExtra("DeviceId");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))) {
                    // Upper-cased so the later comparisons against "010C" and "010B" match
                    // whatever case the caller passed.
                    mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("Group"))) {
                    mGroup = getIntent().getStringExtra("Group");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("GroupId"))) {
                    mGroupId = getIntent().getStringExtra("GroupId");
                }
                // A default icon name, so the empty-icon check on save passes even if the user
                // never opens the icon grid.
                ImgName = "acousto_optic_alarm";
                mTitle.setText("添加绑定通道号");
                mKeepBt.setText("开始绑定");
                mTV1.setText("通道号图标");
                mTV2.setText("选取通道号图标");
                mTV3.setText("通道号名称");

            } else if (getIntent().getStringExtra("state").equals("1")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))) {
                    mDeviceMac = getIntent().getStringExtra("DeviceMac");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))) {
                    mDeviceId = getIntent().getStringExtra("DeviceId");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))) {
                    mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
                }
                mTitle.setText("添加分组");
                mKeepBt.setText("添加");
                ImgName = "acousto_optic_alarm";
                // Group mode hides the channel row, and its save path sends no channel.
                mChannelRl.setVisibility(View.GONE);
                mTV1.setText("分组图标");
                mTV2.setText("选取分组图标");
                mTV3.setText("分组名称");

            } else if (getIntent().getStringExtra("state").equals("2")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelNumber"))) {
                    mChannelNumber = getIntent().getStringExtra("ChannelNumber");
                }

                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))) {
                    mDeviceMac = getIntent().getStringExtra("DeviceMac");
                }

                if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelId"))) {
                    mChannelId = getIntent().getStringExtra("ChannelId");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))) {
                    mDeviceId = getIntent().getStringExtra("DeviceId");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))) {
                    mDeviceType = getIntent().getStringExtra("DeviceType").toUpperCase();
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon"))) {
                    mChannelIcon = getIntent().getStringExtra("ChannelIcon");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelName"))) {
                    mChannelName = getIntent().getStringExtra("ChannelName");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon"))) {
                    // Preloading the current icon means saving without a new pick keeps the
                    // existing icon.
                    ImgName = getIntent().getStringExtra("ChannelIcon");
                }

                mTitle.setText("修改设备");
                mKeepBt.setText("保存");
                mChannelRl.setVisibility(View.GONE);
                mTV1.setText("通道号图标");
                mTV2.setText("选取通道号图标");
                mTV3.setText("通道号名称");
                mDeviceName.setText(mChannelName);
                // For type 0601 the stored name is wrapped before lookup, so an icon name "fan"
                // resolves the drawable "infrared_fan_default". Other types use the name as is.
                if (mDeviceType.equals("0601")) {
                    mRoomImg.setImageResource(ToolUtils.getDrawableByName(this, "infrared_" + ImgName + "_default"));
                } else {
                    mRoomImg.setImageResource(ToolUtils.getDrawableByName(this, ImgName));
                }
            }

        }

        TypedArray mTypedArray;
        String[] mName;
        // The repeater arrays are used only when editing a 0601 channel. This matches the wrapped
        // lookup above and the trimming in the icon picker.
        if (getIntent().getStringExtra("state").equals("2") && mDeviceType.equals("0601")) {
            mTypedArray = getResources().obtainTypedArray(R.array.image_repeater);
            mName = getResources().getStringArray(R.array.tv_repeater);
        } else {
            mName = getResources().getStringArray(R.array.tv_device);
            mTypedArray = getResources().obtainTypedArray(R.array.image_device);
        }

        list = new ArrayList<Map<String, Object>>();
        // Entry i of the typed array is paired with mName[i], so the name array must have at least
        // as many entries as the icon array.
        for (int i = 0; i < mTypedArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // getResourceId returns 1 for an entry that is not a resource reference.
            map.put("DeviceIcon", mTypedArray.getResourceId(i, 1));
            map.put("DeviceName", mName[i]);
            list.add(map);
        }
    }

    /**
     * Looks up the views and makes this activity the click listener for the back, save, icon and
     * channel rows. onCreate calls it before setting any text.
     */
    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mKeepBt = (Button) findViewById(R.id.keep_bt);
        mKeepBt.setOnClickListener(this);
        RelativeLayout mImgRl = (RelativeLayout) findViewById(R.id.img_rl);
        mImgRl.setOnClickListener(this);
        mRoomImg = (ImageView) findViewById(R.id.room_img);
        mChannelRl = (RelativeLayout) findViewById(R.id.channel_rl);
        mChannelRl.setOnClickListener(this);
        mChannelTv = (TextView) findViewById(R.id.channel_tv);
        mDeviceName = (EditText) findViewById(R.id.device_name);
        mTV1 = (TextView) findViewById(R.id.tv1);
        mTV2 = (TextView) findViewById(R.id.tv2);
        mTV3 = (TextView) findViewById(R.id.tv3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.channel_rl:
                // Types listed here get options 1 and 2, the next group 1, 2, 4 and 8, and the
                // last group 1, 2 and 4. Any other type leaves mChanneList as it was.
                if (mDeviceType != null && mDeviceType.equals("0102") || mDeviceType.equals("0105") || mDeviceType.equals("0108") || mDeviceType.equals("0304") || mDeviceType.equals("0501")) {
                    mChanneList = Arrays.asList("1", "2");
                } else if (mDeviceType.equals("0104") || mDeviceType.equals("010C")) {
                    mChanneList = Arrays.asList("1", "2", "4", "8");
                } else if (mDeviceType.equals("0103") || mDeviceType.equals("0109") || mDeviceType.equals("010B") || mDeviceType.equals("3001")) {
                    mChanneList = Arrays.asList("1", "2", "4");
                }
                // The sheet cannot be dismissed by cancel, and it also receives the device type
                // along with the options.
                ActionSheetListDialog mDialog = new ActionSheetListDialog(this).builder().setCancelable(false);
                mDialog.setSheetItems(new ActionSheetListDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(String content) {
                        // The picked text is stored only in mChannelTv. The save path later parses
                        // that text to get the channel value.
                        mChannelTv.setText(content);
                    }
                }, mChanneList, mDeviceType);

                break;
            case R.id.img_rl:
                DialogGideViewIcon.SelectGridViewDialog(this, new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        // content is the tapped position as a decimal string, so it is parsed to
                        // index list.
                        mRoomImg.setImageResource((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        img = getResources().getResourceName((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        // cut the package/type prefix (and for infrared icons the suffix) off the resource name
                        if (getIntent().getStringExtra("state").equals("2") && mDeviceType.equals("0601")) {
                            ImgName = img.substring(47, (img.length() - 8));
                        } else {
                            ImgName = img.substring(38, img.length());
                        }

                    }
                }, list);
                break;
            case R.id.keep_bt:
                // The save is skipped entirely when ToolUtils.isFastClick returns true, so
                // repeated taps do not send duplicate requests.
                if (!ToolUtils.isFastClick()) {
                    if (TextUtils.isEmpty(mDeviceName.getText().toString())) {
                        ToolUtils.showTost(this, "名称不能为空!");
                        return;
                    }
                    if (TextUtils.isEmpty(ImgName)) {
                        ToolUtils.showTost(this, "图标不能为空!");
                        return;
                    }

                    // Any difference between the name and its ToolUtils.format result rejects the
                    // name.
                    if (!ToolUtils.format(mDeviceName.getText().toString()).equals(mDeviceName.getText().toString())) {
                        ToolUtils.showTost(this, "功能键名称不能为特殊字符!");
                        return;
                    }

                    if (getIntent().getStringExtra("state").equals("0")) {
                        // The channel value comes from the displayed text. Text with "3" or the
                        // listed sensor name gives "4". Otherwise "4" gives "8", then "2" (or the
                        // listed names) gives "2", then "1" gives "1", and anything else stops
                        // with a toast. Order decides mixed text: "12" has no "3" or "4" and
                        // contains "2", so it maps to "2".
                        if (mChannelTv.getText().toString().indexOf("3") == -1 && mChannelTv.getText().toString().indexOf("光照度传感器") == -1) {
                            if (mChannelTv.getText().toString().indexOf("4") != -1) {
                                mChannel = "8";
                            } else if (mChannelTv.getText().toString().indexOf("2") != -1 || mChannelTv.getText().toString().indexOf("甲烷") != -1 || mChannelTv.getText().toString().indexOf("湿度传感器") != -1) {
                                mChannel = "2";
                            } else if (mChannelTv.getText().toString().indexOf("1") != -1 || mChannelTv.getText().toString().indexOf("一氧化碳") != -1 || mChannelTv.getText().toString().indexOf("温度传感器") != -1) {
                                mChannel = "1";
                            } else {
                                ToolUtils.showTost(this, "通道不能为空！");
                                return;
                            }
                        } else {
                            mChannel = "4";
                        }
                        // The progress dialog stays until helloEventBus receives any string event,
                        // which dismisses it.
                        ToolUtils.showProgressDialog(this);
                        // The first argument is the request type, and a reply that repeats it is
                        // handled in the BindingChannel branches of helloEventBus.
                        ControlUtils.BindingChannel("BindingChannel", mDeviceMac, mDeviceId, ImgName, mDeviceName.getText().toString(), mChannel, mGroupId, mGroup);
                    } else if (getIntent().getStringExtra("state").equals("1")) {
                        ToolUtils.showProgressDialog(this);
                        ControlUtils.AddGroup("AddGroup", mDeviceMac, mDeviceId, mDeviceName.getText().toString(), ImgName);
                    } else if (getIntent().getStringExtra("state").equals("2")) {
                        ToolUtils.showProgressDialog(this);
                        // "UpdateDeviceChannel" is the type the edit-success branch of
                        // helloEventBus waits for.
                        ControlUtils.UpdateDeviceName("UpdateDeviceChannel", mDeviceId, mDeviceMac, mChannelId, mChannelNumber, ImgName, mDeviceName.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Receives every String posted on the default bus on the main thread, not only replies to this
     * screen. The same JSON is parsed twice: once for state, type and identifier, and once for the
     * ids the server assigns. Any exception, such as a missing field or a bad position extra, is
     * printed and the screen stays as it is.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // The flag and the progress dialog are reset for every message, before it is known
            // whether the message belongs to this screen.
            MyApplication.lilnkageState = false;
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            BindingDeviceInfo mInfos = GsonUtils.parseJsonWithGson(message.toString(), BindingDeviceInfo.class);
            // Every branch but OverTime requires the identifier to equal ControlUtils.sendTime, so
            // replies to other senders' requests are ignored.
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("BindingChannel") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                // After a successful binding this opens DeviceBindingActivity with the device
                // extras and closes this screen. It then clears MyApplication.ChannelInfo and adds
                // the channel to mALL using the server's channel id and the mChannel value set at
                // save.
                startActivity(new Intent(this, DeviceBindingActivity.class).putExtra("state", "0").putExtra("DeviceType", mDeviceType).putExtra("mac", mDeviceMac).putExtra("Group", mGroup).putExtra("GroupId", mGroupId).putExtra("DeviceId", mDeviceId));
                finish();
                MyApplication.ChannelInfo.clear();
                if (MyApplication.mALL != null) {
                    DeviceInfo.ChannelInfos Infos = new DeviceInfo.ChannelInfos();
                    Infos.setChannelName(mDeviceName.getText().toString());
                    Infos.setChannelId(mInfos.getChannelId());
                    Infos.setAppChannelIcon(ImgName);
                    Infos.setChannelNumber(mChannel);
                    Infos.setGroupName(mGroup);
                    // The new channel always goes into the first group of mALL, whatever mGroup
                    // holds.
                    MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().add(Infos);
                }

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("BindingChannel") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("AddGroup") && job.getIdentifier().equals(ControlUtils.sendTime)) {

                final DialogUtilTost dialogUtil = new DialogUtilTost();
                // Choosing the confirm answer restarts this activity in group mode with the same
                // device extras so another group can be added. Any other answer just closes the
                // screen.
                dialogUtil.show(this, "是否添加分组", "不了,谢谢", "继续添加分组", new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        if (content.equals("确定")) {
                            startActivity(new Intent(BindingAddActivity.this, BindingAddActivity.class).putExtra("state", "1").putExtra("DeviceMac", getIntent().getStringExtra("DeviceMac")).putExtra("DeviceId", mDeviceId).putExtra("DeviceType", mDeviceType));
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
                // The new group gets an empty channel list, so later channel additions to it have
                // a list to add to.
                if (MyApplication.mALL != null) {
                    DeviceInfo.GroupInfos bean = new DeviceInfo.GroupInfos();
                    bean.setGroupName(mDeviceName.getText().toString());
                    bean.setAppGroupIcon(ImgName);
                    bean.setGroupId(mInfos.getGroupId());
                    ArrayList<DeviceInfo.ChannelInfos> channelInfos = new ArrayList<DeviceInfo.ChannelInfos>();
                    bean.setChannelInfos(channelInfos);
                    MyApplication.mALL.getGroupInfos().add(bean);
                }

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("AddGroup") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("UpdateDeviceChannel") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                Log.e("---------->", getIntent().getStringExtra("position") + "---------->" + getIntent().getStringExtra("mPosition"));
                if (MyApplication.mALL != null) {
                    DeviceInfo.ChannelInfos Infos = new DeviceInfo.ChannelInfos();
                    Infos.setChannelName(mDeviceName.getText().toString());
                    Infos.setChannelId(mInfos.getChannelId());
                    Infos.setAppChannelIcon(ImgName);
                    Infos.setChannelNumber(mChannelNumber);
                    Infos.setGroupName(mGroup);
                    Infos.setGroupId(mGroupId);
                    // Editing a 0601 channel replaces the entry at "position" inside the group at
                    // "mPosition". Other types replace it inside the first group. Both extras are
                    // parsed as integers, and set keeps the list size unchanged.
                    if (getIntent().getStringExtra("state") != null && getIntent().getStringExtra("state").equals("2") && mDeviceType.equals("0601")) {
                        MyApplication.mALL.getGroupInfos().get(Integer.parseInt(getIntent().getStringExtra("mPosition"))).getChannelInfos().set(Integer.parseInt(getIntent().getStringExtra("position")), Infos);
                    } else {
                        MyApplication.mALL.getGroupInfos().get(0).getChannelInfos().set(Integer.parseInt(getIntent().getStringExtra("position")), Infos);
                    }
                }
                finish();
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("UpdateDeviceChannel") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.showTost(this, job.getMsg());

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("Error") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.showTost(this, job.getMsg());

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends the EventBus delivery that started in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
