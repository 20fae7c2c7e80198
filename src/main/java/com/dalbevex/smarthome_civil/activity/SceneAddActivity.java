/*
 * Lets the user create a scene or edit one. The "state" extra picks the mode: "0" is new, and any
 * other non-empty value is edit, with a GetSenceInfo in "bean" and the id in "sceneId". The chosen
 * linked channels and scene-panel keys live in the static lists MyApplication.mLinkageBean and
 * mSceneBean. onCreate clears these lists and edit mode refills them from the bean. The linkage,
 * scene-key and timing screens are opened for result, and onActivityResult reads the lists back to
 * update the counts. Saving validates the input and sends NewScene or UpdateScene through
 * ControlUtils. The JSON reply on EventBus is accepted only when its Identifier equals
 * ControlUtils.sendTime; on success the shared lists are cleared and the screen finishes.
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
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.GetSenceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SenceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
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
import java.util.Map;

/**
 * 场景添加和修改界面
 */
public class SceneAddActivity extends Activity implements View.OnClickListener {

    private TextView mLinkTv, mSceneTv, mTimeTv, mTitle;
    private EditText mNameEt;
    private ArrayList<SenceInfo.LinkedDevice> LinkedBean = new ArrayList<SenceInfo.LinkedDevice>();
    private ArrayList<SenceInfo.SceneDevice> SceneBean = new ArrayList<SenceInfo.SceneDevice>();
    private ArrayList<Map<String, Object>> list;
    private ImageView mSceneImg;
    /**
     * mImg is the scene icon key sent on save. It defaults to "behome" and is replaced by the
     * stored "sceneimg" value in edit mode or by the grid pick.
     */
    private String img, mImg = "behome";
    /**
     * Scene name and timing as loaded when editing began. SceneName is sent as the old name in
     * UpdateScene.
     */
    private String SceneName, Time;
    private GetSenceInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_scene_add);
        // Registered for the whole life of the screen until onDestroy, so replies are still
        // received while a child screen is on top.
        EventBus.getDefault().register(this);
        initviews();
        // The shared lists are static and can hold selections from an earlier scene screen, so
        // they are emptied before this one starts.
        MyApplication.mLinkageBean.clear();
        MyApplication.mSceneBean.clear();
        // Pairs each drawable in image_scene with the label at the same index of tv_scene. The
        // grid dialog reports positions in this list.
        final TypedArray mTypedArray = this.getResources().obtainTypedArray(R.array.image_scene);
        String[] mName = this.getResources().getStringArray(R.array.tv_scene);
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mTypedArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DeviceIcon", mTypedArray.getResourceId(i, 1));
            map.put("DeviceName", mName[i]);
            list.add(map);
        }
        mTypedArray.recycle();
        // A missing or empty state leaves the layout's title and skips both branches. "0" means
        // new, and every other value means edit.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            if (getIntent().getStringExtra("state").equals("0")) {
                mTitle.setText("新建场景");
            } else {
                mTitle.setText("修改场景");
                mInfo = (GetSenceInfo) getIntent().getSerializableExtra("bean");
                // In edit mode the icon key comes from the "sceneimg" preference, not from the
                // bean. If that stored value is empty, save stops at the icon check.
                mImg = SPUtils.getValue(this, "sceneimg", "");
                SceneName = mInfo.getSceneName();
                Time = mInfo.getTiming();
                mTimeTv.setText(mInfo.getTiming());
                mNameEt.setText(mInfo.getSceneName());
                // Labels show how many items are set, e.g. three linked channels give "已设置3".
                mLinkTv.setText("已设置" + mInfo.getControlChannelInfos().size());
                mSceneTv.setText("已设置" + mInfo.getScenePanelInfos().size());
                mSceneImg.setImageResource(getResources().getIdentifier("icon_" + SPUtils.getValue(this, "sceneimg", ""), "drawable", getPackageName()));
                ArrayList<ChannelInfos> mBean = new ArrayList<ChannelInfos>();
                // Each control channel is copied into a new ChannelInfos with ten fields,
                // including value and status, to seed the shared linkage list.
                for (int i = 0; i < mInfo.getControlChannelInfos().size(); i++) {
                    ChannelInfos bean = new ChannelInfos();
                    bean.setDeviceMac(mInfo.getControlChannelInfos().get(i).getDeviceMac());
                    bean.setDeviceType(mInfo.getControlChannelInfos().get(i).getDeviceType());
                    bean.setAppChannelIcon(mInfo.getControlChannelInfos().get(i).getAppChannelIcon());
                    bean.setChannelId(mInfo.getControlChannelInfos().get(i).getChannelId());
                    bean.setGatewayId(mInfo.getControlChannelInfos().get(i).getGatewayId());
                    bean.setGatewaySeq(mInfo.getControlChannelInfos().get(i).getGatewaySeq());
                    bean.setChannelName(mInfo.getControlChannelInfos().get(i).getChannelName());
                    bean.setChannelNumber(mInfo.getControlChannelInfos().get(i).getChannelNumber());
                    bean.setChannelValue(mInfo.getControlChannelInfos().get(i).getChannelValue());
                    bean.setChannelStatus(mInfo.getControlChannelInfos().get(i).getChannelStatus());
                    mBean.add(bean);
                }
                // The shared list reference is replaced by the new list rather than filled in
                // place.
                MyApplication.mLinkageBean = mBean;
                // This local list hides the field of the same name. Its scene-panel entries copy
                // only seven fields: no device type, value or status.
                ArrayList<ChannelInfos> SceneBean = new ArrayList<ChannelInfos>();
                for (int i = 0; i < mInfo.getScenePanelInfos().size(); i++) {
                    ChannelInfos bean = new ChannelInfos();
                    bean.setDeviceMac(mInfo.getScenePanelInfos().get(i).getDeviceMac());
                    bean.setAppChannelIcon(mInfo.getScenePanelInfos().get(i).getAppChannelIcon());
                    bean.setChannelName(mInfo.getScenePanelInfos().get(i).getChannelName());
                    bean.setChannelNumber(mInfo.getScenePanelInfos().get(i).getChannelNumber());
                    bean.setChannelId(mInfo.getScenePanelInfos().get(i).getChannelId());
                    bean.setGatewayId(mInfo.getScenePanelInfos().get(i).getGatewayId());
                    bean.setGatewaySeq(mInfo.getScenePanelInfos().get(i).getGatewaySeq());
                    SceneBean.add(bean);
                }
                MyApplication.mSceneBean = SceneBean;
            }
        }
    }

    private void initviews() {
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) this.findViewById(R.id.title);
        mNameEt = (EditText) this.findViewById(R.id.name_tv);
        RelativeLayout mTimingRl = (RelativeLayout) this.findViewById(R.id.timing_rl);
        mTimingRl.setOnClickListener(this);
        mTimeTv = (TextView) this.findViewById(R.id.time_tv);
        RelativeLayout mSceneRl = (RelativeLayout) this.findViewById(R.id.scene_rl);
        mSceneRl.setOnClickListener(this);
        mSceneImg = (ImageView) this.findViewById(R.id.scene_img);
        RelativeLayout mAddLink = (RelativeLayout) this.findViewById(R.id.add_link);
        mAddLink.setOnClickListener(this);
        RelativeLayout mAddScene = (RelativeLayout) this.findViewById(R.id.add_scene);
        mAddScene.setOnClickListener(this);
        Button mKeepBt = (Button) this.findViewById(R.id.keep_bt);
        mKeepBt.setOnClickListener(this);
        mLinkTv = (TextView) this.findViewById(R.id.linked_key);
        mSceneTv = (TextView) this.findViewById(R.id.scene_key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timing_rl:
                startActivityForResult(new Intent(this, SceneTimingActivity.class), 0);
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.add_link:
                // With linkages already chosen, the list screen opens; otherwise the picker opens.
                // Both report back under request code 2.
                if (MyApplication.mLinkageBean.size() > 0) {
                    startActivityForResult(new Intent(this, SceneLinkageListActivity.class).putExtra("state", "1"), 2);
                } else {
                    startActivityForResult(new Intent(this, SceneLinkageActivity.class).putExtra("state", "1"), 2);
                }
                break;
            case R.id.add_scene:
                // Scene keys use request code 1 and timing uses request code 0, matching the cases
                // in onActivityResult.
                startActivityForResult(new Intent(this, SceneSceneActivity.class).putExtra("state", "1"), 1);
                break;
            case R.id.keep_bt:
                if (!ToolUtils.isFastClick()) {
                    // Checks run in order and stop at the first failure. The name must be
                    // non-empty and contain nothing isConSpeCharacters rejects, an icon key must
                    // be set, and there must be at least one linked channel. Scene-panel keys may
                    // be empty.
                    if (TextUtils.isEmpty(mNameEt.getText().toString())) {
                        ToolUtils.showTost(this, "场景名字不能为空！");
                    } else if (ToolUtils.isConSpeCharacters(mNameEt.getText().toString())) {
                        ToolUtils.showTost(this, "场景名字不能为特殊字符!");
                    } else if (TextUtils.isEmpty(mImg)) {
                        ToolUtils.showTost(this, "场景图标不能为空！");
                    } else if (MyApplication.mLinkageBean == null || MyApplication.mLinkageBean.size() <= 0) {
                        ToolUtils.showTost(this, "联动设备不能为空！");
                    } else {
                        ToolUtils.showProgressDialog(this);
                        // New scenes pass null for the scene id and the old name. Any other mode
                        // sends UpdateScene with the sceneId extra and the name loaded at start.
                        // The time is whatever mTimeTv shows, which is empty when no timing is
                        // set.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("state")) && getIntent().getStringExtra("state").equals("0")) {
                            ControlUtils.NewScene("NewScene", mImg, mNameEt.getText().toString(), null, null, mTimeTv.getText().toString(), MyApplication.mLinkageBean, MyApplication.mSceneBean);
                        } else {
                            ControlUtils.NewScene("UpdateScene", mImg, mNameEt.getText().toString(), getIntent().getStringExtra("sceneId"), SceneName, mTimeTv.getText().toString(), MyApplication.mLinkageBean, MyApplication.mSceneBean);
                        }
                    }
                }
                break;
            case R.id.scene_rl:
                DialogGideViewIcon.SelectGridViewDialog(this, new OnItemSelectedListener() {
                    @Override
                    public void getSelectedItem(String content) {
                        mSceneImg.setImageResource((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        img = getResources().getResourceName((Integer) list.get(Integer.parseInt(content)).get("DeviceIcon"));
                        mImg = img.substring(43, img.length());
                        Log.e("------", "--------------" + mImg);
                    }
                }, list);
                break;
        }
    }

    /**
     * Any String on the default bus first dismisses the progress dialog, then is parsed into
     * JsonInfo. NewScene and UpdateScene replies count only when Identifier equals
     * ControlUtils.sendTime, so a reply carrying any other identifier is ignored. An OverTime
     * message shows a network toast without that check. Parse errors, or a null Type or Identifier
     * when State is present, are caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("NewScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                // On success the shared lists are emptied so the next scene screen starts clean,
                // then RESULT_OK closes the screen.
                MyApplication.mLinkageBean.clear();
                MyApplication.mSceneBean.clear();
                setResult(Activity.RESULT_OK);
                this.finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NewScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                // Failure keeps the screen open and shows the server's message.
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("UpdateScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                MyApplication.mLinkageBean.clear();
                MyApplication.mSceneBean.clear();
                // An update also returns the new name in the SceneName extra of the launching
                // intent.
                setResult(Activity.RESULT_OK, getIntent().putExtra("SceneName", mNameEt.getText().toString()));
                this.finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("UpdateScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; this is the only place the screen leaves the bus.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are read without checking resultCode. Timing uses the returned data, and the
        // other two cases re-read the shared lists.
        switch (requestCode) {
            case 0:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("time"))) {
                    // A time of "00:00:00" blanks the field, so a later save sends an empty
                    // timing.
                    if (!data.getStringExtra("time").equals("00:00:00")) {
                        mTimeTv.setText(data.getStringExtra("time"));
                    } else {
                        mTimeTv.setText("");
                    }
                }
                break;
            case 1:
                // The label changes only when the list is non-empty. An emptied list leaves the
                // previous count showing.
                if (MyApplication.mSceneBean.size() > 0) {
                    mSceneTv.setText("已设置" + MyApplication.mSceneBean.size());
                }
                break;
            case 2:
                if (MyApplication.mLinkageBean.size() > 0) {
                    mLinkTv.setText("已设置" + MyApplication.mLinkageBean.size());
                }
                break;
        }
    }
}
