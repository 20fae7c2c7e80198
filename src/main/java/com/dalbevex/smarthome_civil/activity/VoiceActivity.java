/*
 * Runs a voice-control screen: it asks the gateway layer for the room's devices and, one second
 * later, its scenes, then caches the JSON replies that arrive as EventBus strings in helloEventBus
 * (scenes in mInfo, a flat channel list in Bean). Tapping the mic checks the RECORD_AUDIO
 * permission, and initStart then runs SpeakerUtil recognition. Recognized text is matched against
 * the cached scenes or channels, and a ControlUtils command is sent. The gateway's later Control
 * or OperateScene reply, matched on ControlUtils.sendTime, is spoken back as a confirmation built
 * from the text still shown in mVoiceTv, so that text must not change between sending and the
 * reply.
 */
package com.dalbevex.smarthome_civil.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SenceBean;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.AudioUtils;
import com.dalbevex.smarthome_civil.utils.Cn2Spell;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SpeakerUtil;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SineWave;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class VoiceActivity extends Activity implements View.OnClickListener {

    /**
     * Reference to this activity, passed as the Context for SpeakerUtil and for the denial toast.
     */
    private VoiceActivity mActivity;
    private TextView mVoiceTv;
    private ImageView mVoice;
    private SineWave mSineWave;
    /**
     * Set true once a device command has been sent; it is reset only at the start of the
     * single-device search, and if still false afterwards the not-found reply is spoken.
     */
    private boolean isCheck;
    /**
     * Flat list of controllable channels rebuilt on every GetRoomDevice success; it stays null
     * until the first reply, so device phrases spoken before then always get the not-found reply.
     */
    private ArrayList<ChannelInfos> Bean;
    /**
     * Scene list from the latest GetScene success; while it is null, phrases mentioning 模式 or 情景
     * produce no command and no speech at all.
     */
    private SenceBean mInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_voice);
        mActivity = this;
        initViews();
        EventBus.getDefault().register(this);
        // The Handler is created on the main thread, so GetScene is sent there one second after
        // the GetRoomDevice request below, which goes out first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ControlUtils.GetType("GetScene");
            }
        }, 1000);
        ControlUtils.GetRoomDevice("GetRoomDevice", "", "");
    }

    /**
     * Both the back image and the mic image route to onClick; the SineWave stands in for the mic
     * while recognition runs.
     */
    private void initViews() {
        mVoiceTv = (TextView) findViewById(R.id.voice_tv);
        mVoice = (ImageView) findViewById(R.id.voice);
        mVoice.setOnClickListener(this);
        ImageView mBackTv = (ImageView) findViewById(R.id.tv_back);
        mBackTv.setOnClickListener(this);
        mSineWave = (SineWave) findViewById(R.id.sineWave);
    }

    /**
     * Every String posted on the default EventBus lands here on the main thread, and the progress
     * dialog is dismissed before anything else whatever the message type. Branches are tested in
     * order and the first match wins. Control and OperateScene replies are handled only when their
     * identifier equals ControlUtils.sendTime, so replies to earlier commands are ignored.
     * Unparseable JSON or a null type or identifier throws, and the exception is caught and
     * printed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)//表示是否在主线程处理
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("ConnectGateway")) {
                MyApplication.setmSocketState(true);
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("ConnectGateway")) {
                MyApplication.setmSocketState(false);
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {//监听控制
                // Strips the prefix initStart adds. For example, a display of 你是说：“打开台灯” loses the
                // prefix, and because it contains 打开 the reply becomes 主人 plus the formatted text
                // with 打开 rewritten as 已打开.
                String content = mVoiceTv.getText().toString().replace("你是说：", "");
                if (content.contains("打开")) {
                    content = "主人" + ToolUtils.format(content).replaceAll("打开", "已打开");
                } else if (content.contains("关闭")) {
                    content = "主人" + ToolUtils.format(content).replaceAll("关闭", "已关闭");
                } else if (content.contains("暂停")) {
                    content = "主人" + ToolUtils.format(content).replaceAll("暂停", "已暂停");
                } else {
                    // Any confirmed command without an open, close or pause word is announced with
                    // the 主人 已开启 prefix instead.
                    content = "主人 已开启" + ToolUtils.format(content);
                }
                AudioUtils.getInstance().speakText(content);
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OperateScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {//监听控制
                // Scene confirmations use the same rewrite, but only for 打开 and 关闭; any other
                // scene text is spoken unchanged apart from the removed prefix.
                String scene = mVoiceTv.getText().toString().replace("你是说：", "");
                if (scene.contains("打开")) {
                    scene = "主人" + ToolUtils.format(scene).replaceAll("打开", "已打开");
                } else if (scene.contains("关闭")) {
                    scene = "主人" + ToolUtils.format(scene).replaceAll("关闭", "已关闭");
                }
                AudioUtils.getInstance().speakText(scene);
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("Control") && job.getIdentifier().equals(ControlUtils.sendTime)) {//监听控制
               // A failed Control reply speaks the gateway's own msg; a failed OperateScene has no
               // branch and is silent.
               AudioUtils.getInstance().speakText(job.getMsg());
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("GetScene")) {
                // The whole message is parsed again as SenceBean and replaces any earlier scene
                // list.
                mInfo = GsonUtils.parseJsonWithGson(message.toString(), SenceBean.class);
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetRoomDevice")) {//获取房间内设备
                DeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceInfo.class);
                if (mInfo.getDeviceInfos() != null) {
                    // A fresh list replaces Bean; when getDeviceInfos is null the previous list is
                    // kept.
                    Bean = new ArrayList<>();
                    Bean.clear();
                    for (int i = 0; i < mInfo.getDeviceInfos().size(); i++) {
                        // A device is skipped entirely if it has no groups or if its first group
                        // has no channels, even when later groups do have channels.
                        if (mInfo.getDeviceInfos().get(i).getGroupInfos().size() > 0) {
                            if (mInfo.getDeviceInfos().get(i).getGroupInfos().get(0).getChannelInfos().size() > 0) {
                                for (int j = 0; j < mInfo.getDeviceInfos().get(i).getGroupInfos().size(); j++) {
                                    for (int k = 0; k < mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().size(); k++) {
                                        // Devices whose type is in this fixed set are excluded.
                                        // The last few codes are compared after toUpperCase so
                                        // that lowercase letters still match.
                                        if (!mInfo.getDeviceInfos().get(i).getDeviceType().equals("0301") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0302") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0303") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0305") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0307") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0501") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("3001") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0306") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0502") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0503") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0105") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0106") &&
                                                !mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010A") && !mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010B") && !mInfo.getDeviceInfos().get(i).getDeviceType().toUpperCase().equals("010C") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0701") && !mInfo.getDeviceInfos().get(i).getDeviceType().equals("0109")) {
                                            // Each kept channel copies the device-level addressing
                                            // (MAC, gateway id and sequence, type) beside its own
                                            // channel and group fields, so initStart can build a
                                            // command from one entry.
                                            ChannelInfos bean = new ChannelInfos();
                                            bean.setDeviceId(mInfo.getDeviceInfos().get(i).getDeviceId());
                                            bean.setDeviceMac(mInfo.getDeviceInfos().get(i).getDeviceMac());
                                            bean.setDeviceType(mInfo.getDeviceInfos().get(i).getDeviceType());
                                            bean.setGatewayId(mInfo.getDeviceInfos().get(i).getGatewayId());
                                            bean.setGatewaySeq(mInfo.getDeviceInfos().get(i).getGatewaySeq());
                                            bean.setChannelId(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().get(k).getChannelId());
                                            bean.setChannelValue(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().get(k).getChannelValue());
                                            bean.setAppChannelIcon(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().get(k).getAppChannelIcon());
                                            bean.setChannelName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().get(k).getChannelName());
                                            bean.setGroupName(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getGroupName());
                                            bean.setChannelNumber(mInfo.getDeviceInfos().get(i).getGroupInfos().get(j).getChannelInfos().get(k).getChannelNumber());
                                            Bean.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the animated wave in place of the mic and clears SpeakerUtil's previous results before
     * starting. A callback with empty data changes nothing, so the wave keeps running.
     */
    private void initStart() {
        mSineWave.setVisibility(View.VISIBLE);
        mSineWave.startAni();
        mVoice.setVisibility(View.GONE);
        SpeakerUtil.mIatResults.clear();
        SpeakerUtil.start(mActivity, new SpeakerUtil.OnItemClickListener() {
            @Override
            public void setData(String data) {
                if (!TextUtils.isEmpty(data)) {
                        mSineWave.stopAni();
                        mSineWave.setVisibility(View.GONE);
                        mVoice.setVisibility(View.VISIBLE);
                        // No-speech result: the wave is already hidden, and the user hears and
                        // sees a prompt, but no command is sent.
                        if (ToolUtils.format(data).indexOf("您好像没有说话哦") != -1) {
                            AudioUtils.getInstance().speakText("您好像没有说话");
                            mVoiceTv.setText("“您好像没有说话!”");
                        } else {
                            // This displayed text is what helloEventBus later reads back to build
                            // the confirmation.
                            mVoiceTv.setText("你是说：“" + ToolUtils.format(data) + "”");
                            // Any phrase containing 模式 or 情景 takes the scene path; every other
                            // phrase goes to single-device matching.
                            if (ToolUtils.format(data).contains("模式") || ToolUtils.format(data).contains("情景")) {
                                if (mInfo != null) {
                                    for (int i = 0; i < mInfo.getSceneInfo().size(); i++) {
                                        // Scenes are tried in list order. A scene matches when the
                                        // getSelling form of the utterance contains the getSelling
                                        // form of its name. The open words are checked before the
                                        // close words, so a phrase holding both opens the scene. A
                                        // name match with neither word moves on to the next scene.
                                        if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains(Cn2Spell.getInstance().getSelling(mInfo.getSceneInfo().get(i).getSceneName()))) {
                                            if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains("dakai") || ToolUtils.format(data).contains("开")) {
                                                // The scene is sent with state "1" to open it; the
                                                // close branch below sends "0".
                                                ControlUtils.GetScene("OperateScene", mInfo.getSceneInfo().get(i).getSceneName(), mInfo.getSceneInfo().get(i).getSceneId(), "1");
                                                AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                return;
                                            } else if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains("guanbi") || ToolUtils.format(data).contains("关")) {
                                                ControlUtils.GetScene("OperateScene", mInfo.getSceneInfo().get(i).getSceneName(), mInfo.getSceneInfo().get(i).getSceneId(), "0");
                                                AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                return;
                                            }
                                        }
                                    }
                                    // Reached when no scene produced a command, including when a
                                    // name matched but no open or close word was present.
                                    AudioUtils.getInstance().speakText("主人，未找到您说的模式");
                                }
                            } else {//单个设备控制
                                // Channels are scanned in Bean order. For each one the keyword
                                // tests run as dakai, then guanbi, then zanting, then a bare name
                                // match, and the first channel that triggers a command returns.
                                isCheck=false;
                                if (Bean != null && Bean.size() > 0) {
                                    for (int i = 0; i < Bean.size(); i++) {
                                        // An open phrase only controls channels in the curtainName
                                        // or defaultName groups, with value "1". Because this
                                        // branch takes every phrase containing dakai, such phrases
                                        // never reach the infrared branches below.
                                        if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains("dakai")) {
                                            //窗帘控制
                                            if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains(Cn2Spell.getInstance().getSelling(Bean.get(i).getChannelName())) && (Bean.get(i).getGroupName().equals("curtainName") || Bean.get(i).getGroupName().equals("defaultName"))) {
                                                ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "Default", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), "1", Bean.get(i).getChannelId());
                                                isCheck=true;
                                                AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                return;
                                            }
                                        } else if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains("guanbi")) {
                                            //窗帘控制
                                            String connet = ToolUtils.format(data).replaceAll("guanbi", "");
                                            if (Cn2Spell.getInstance().getSelling(ToolUtils.format(connet)).contains(Cn2Spell.getInstance().getSelling(Bean.get(i).getChannelName()))) {
                                                // 窗帘控制
                                                if (Bean.get(i).getGroupName().contains("curtainName") || Bean.get(i).getDeviceType().equals("0505")) {
                                                    ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "Default", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), "2", Bean.get(i).getChannelId());
                                                    isCheck=true;
                                                    AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                    return;
                                                } else if (Bean.get(i).getGroupName().contains("defaultName")) {//普通控制
                                                    ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "Default", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), "0", Bean.get(i).getChannelId());
                                                    isCheck=true;
                                                    AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                    return;
                                                }
                                                //电视，空调…
                                            } else if (!Bean.get(i).getGroupName().equals("curtainName") && !Bean.get(i).getGroupName().equals("defaultName") && (Cn2Spell.getInstance().getSelling(ToolUtils.format(ToolUtils.format(data))).contains(Cn2Spell.getInstance().getSelling(Bean.get(i).getChannelName())) || ToolUtils.format(ToolUtils.format(data)).contains(Bean.get(i).getChannelName()))) {
                                                ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "InfraredEmit", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), Bean.get(i).getChannelNumber(), Bean.get(i).getChannelId());
                                                isCheck=true;
                                                AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                return;
                                            }
                                        } else if (Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains("zanting") && (Bean.get(i).getGroupName().equals("curtainName") || Bean.get(i).getDeviceType().equals("0505"))) {
                                            //窗帘控制
                                            if (ToolUtils.format(data).contains(Bean.get(i).getChannelName()) || Cn2Spell.getInstance().getSelling(ToolUtils.format(data)).contains(Cn2Spell.getInstance().getSelling(Bean.get(i).getChannelName()))) {
                                                ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "Default", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), "0", Bean.get(i).getChannelId());
                                                isCheck=true;
                                                AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                                return;
                                            }
                                        } else if (!Bean.get(i).getGroupName().equals("curtainName") && !Bean.get(i).getGroupName().equals("defaultName") && (Cn2Spell.getInstance().getSelling(ToolUtils.format(ToolUtils.format(data))).contains(Cn2Spell.getInstance().getSelling(Bean.get(i).getChannelName())) || ToolUtils.format(ToolUtils.format(data)).contains(Bean.get(i).getChannelName()))) {
                                            ControlUtils.Control("Control", Bean.get(i).getDeviceMac(), "InfraredEmit", Bean.get(i).getGatewaySeq(), Bean.get(i).getChannelNumber(), Bean.get(i).getChannelNumber(), Bean.get(i).getChannelId());
                                            isCheck=true;
                                            AudioUtils.getInstance().speakText("好的，这就为您" + ToolUtils.format(data));
                                            return;
                                        }
                                    }
                                }
                                // Reached when the scan found nothing or when Bean was null or
                                // empty.
                                if(!isCheck){
                                    AudioUtils.getInstance().speakText("主人，未找到您说的设备");
                                }

                            }
                        }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is the one used in onClick. Only the first result is checked because only
        // one permission is requested; a denial or any other code shows the toast.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initStart();
        } else {
            ToolUtils.showTost(mActivity, "已经拒绝开此启权限！");
        }
    }



    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, releases SpeakerUtil and stops any speech before the activity
        // goes away.
        EventBus.getDefault().unregister(this);
        SpeakerUtil.onDestroy();
        AudioUtils.getInstance().stopSpeaking();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
            case R.id.voice://语音
                // If RECORD_AUDIO is not yet granted, recognition starts from
                // onRequestPermissionsResult after the user grants it; if it is already granted,
                // recognition starts immediately.
                if (ContextCompat.checkSelfPermission(VoiceActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//未授权
                    ActivityCompat.requestPermissions(VoiceActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                } else {
                    initStart();
                }
                break;
            default:
                break;
        }
    }

}
