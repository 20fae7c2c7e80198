/*
 * Lets the user add a room or edit an existing one. The launching intent's "state" extra picks the
 * mode: "1" is edit, with a RoomInfo.RoomBean in "bean", and "0" is add. The user types a name and
 * picks an icon from a grid dialog built from the image_room and tv_room arrays. Saving sends an
 * AddRoom or UpdateRoom request through ControlUtils behind a progress dialog. The reply arrives
 * later as a JSON string on EventBus, where helloEventBus finishes on success or shows the
 * server's Msg on failure. The screen is registered on the bus from onCreate, dropped in onPause
 * and registered again in onResume, so a reply posted while paused is not handled here.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.utils.DialogGideViewIcon;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 房间添加和修改界面
 */
public class RoomAddActivity extends Activity implements View.OnClickListener {

    private ImageView mRoomImg;
    private EditText mRoomName;
    /**
     * Icon key sent with the request. It defaults to "bathroom", so an add without picking an icon
     * still has a value. It is overwritten by the edited room's icon or by the grid choice.
     */
    private String Icon = "bathroom";
    private String img;
    /**
     * Grid entries, one map per room icon with "DeviceIcon" (drawable id) and "DeviceName"
     * (label). A position in this list is what the icon dialog reports back.
     */
    private ArrayList<Map<String, Object>> list;
    /**
     * Room being edited. It is set only in edit mode and is read on save for the old name and the
     * room id.
     */
    private RoomInfo.RoomBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_room_add);
        // Views must be looked up before the edit-mode branch below fills them, or mRoomName and
        // mRoomImg would still be null.
        initViews();
        EventBus.getDefault().register(this);
        // In edit mode the name field, the Icon key and the preview image are filled from the
        // passed bean. The drawable is found by "icon_" plus the icon key, e.g. key "bathroom"
        // loads icon_bathroom.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            if (getIntent().getStringExtra("state").equals("1")) {
                mBean = (RoomInfo.RoomBean) getIntent().getSerializableExtra("bean");
                mRoomName.setText(mBean.getRoomName());
                Icon = mBean.getAppRoomIcon();
                mRoomImg.setImageResource(ToolUtils.getDrawableByName(this, "icon_" + mBean.getAppRoomIcon()));
            }
        }
        // Pairs each drawable in image_room with the label at the same index of tv_room. If
        // tv_room is shorter, mName[i] goes out of bounds.
        final TypedArray mTypedArray = this.getResources().obtainTypedArray(R.array.image_room);
        String[] mName = this.getResources().getStringArray(R.array.tv_room);
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mTypedArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DeviceIcon", mTypedArray.getResourceId(i, 1));
            map.put("DeviceName", mName[i]);
            list.add(map);
        }
        // TypedArray must be recycled once the ids have been read out of it.
        mTypedArray.recycle();
    }

    private void initViews() {
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mKeepTv = (TextView) this.findViewById(R.id.keep_tv);
        mKeepTv.setOnClickListener(this);
        TextView mTitle = (TextView) this.findViewById(R.id.title);
        // Title follows the mode: "1" shows the edit title and "0" the add title.
        if (getIntent().getStringExtra("state").equals("1")) {
            mTitle.setText("修改房间");
        } else if (getIntent().getStringExtra("state").equals("0")) {
            mTitle.setText("添加房间");
        }
        mKeepTv.setOnClickListener(this);
        mRoomImg = (ImageView) this.findViewById(R.id.room_img);
        RelativeLayout mImgRl = (RelativeLayout) this.findViewById(R.id.img_rl);
        mImgRl.setOnClickListener(this);
        mRoomName = (EditText) this.findViewById(R.id.room_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_rl:
                // The dialog returns the chosen position as a string. It is parsed back into an
                // index into list to show that drawable and derive the icon key.
                DialogGideViewIcon.SelectGridViewDialog(this, new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        mRoomImg.setImageResource((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        img = getResources().getResourceName((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        // The icon key is the full resource name from character 43 onward. The log
                        // line prints it next to the part that starts at "icon_".
                        Icon = img.substring(43, img.length());
                        Log.e("图片名称>>>>>", "图片名称>>>>>>图片名称" + img.substring(img.indexOf("icon_"), img.length()) + "ha  a》》》" + img.substring(43, img.length()));
                    }
                }, list);
                break;
            case R.id.keep_tv:
                // Taps that isFastClick reports as too quick do nothing.
                if (!ToolUtils.isFastClick()) {
                    if (getIntent().getStringExtra("state").equals("1")) {
                        ToolUtils.showProgressDialog(this);
                        // Edit sends the current Icon, the room's old name, the typed new name and
                        // the room id. The name and icon checks of the add branch are not run on
                        // this path.
                        ControlUtils.UpdateRoom("UpdateRoom", Icon, mBean.getRoomName(), mRoomName.getText().toString(), mBean.getRoomId());
                    } else if (getIntent().getStringExtra("state").equals("0")) {
                        // Add is sent only when the name is non-empty, contains nothing
                        // isConSpeCharacters rejects, and an icon key is set. Otherwise a toast
                        // names the first check that failed.
                        if (TextUtils.isEmpty(mRoomName.getText().toString())) {
                            ToolUtils.showTost(this, "房间名称不能为空");
                        } else if (ToolUtils.isConSpeCharacters(mRoomName.getText().toString())) {
                            ToolUtils.showTost(this, "房间名称不能为特殊字符");
                        } else if (TextUtils.isEmpty(Icon)) {
                            ToolUtils.showTost(this, "图片不能为空");
                        } else {
                            ToolUtils.showProgressDialog(this);
                            ControlUtils.AddRoom("AddRoom", Icon, mRoomName.getText().toString());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every String posted on the default bus lands here on the main thread, so the progress dialog
     * is dismissed for any message before parsing. Only Success or Failure replies with Type
     * AddRoom or UpdateRoom act. Other messages, and parse errors (caught and printed), leave the
     * screen open.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JSONObject job = new JSONObject(message.toString());
            if (job.get("State").equals("Success") && job.get("Type").equals("UpdateRoom")) {
                // Success for either type returns the launching intent unchanged with RESULT_OK
                // and closes the screen.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (job.get("State").equals("Success") && job.get("Type").equals("AddRoom")) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (job.get("State").equals("Failure") && job.get("Type").equals("AddRoom")) {
                // Failure keeps the screen open, logs the server's Msg and shows it as a toast.
                Log.e("Msg-------->", "Msg-------->" + job.get("Msg").toString());
                ToolUtils.showTost(this, job.get("Msg").toString());
            } else if (job.get("State").equals("Failure") && job.get("Type").equals("UpdateRoom")) {
                Log.e("Msg-------->", "Msg-------->" + job.get("Msg").toString());
                ToolUtils.showTost(this, job.get("Msg").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies stop arriving once the screen is paused, and arrive again once it resumes.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume it is still registered from onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is examined, and then a non-empty DevicesName extra
        // is just logged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(data.getStringExtra("DevicesName"))) {
                Log.e(">>>>>>", ">>>>>>>>>>>" + data.getStringExtra("DevicesName"));
            }
        }
    }
}
