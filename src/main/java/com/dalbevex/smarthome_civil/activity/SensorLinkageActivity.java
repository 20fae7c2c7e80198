/*
 * Edits one sensor linkage: a trigger condition on one sensor channel plus a list of controlled
 * channels. Intent extras name the sensor, and the required "state" extra picks the mode: "0"
 * starts blank, "1" starts with a fixed event condition chosen by device type, and "3" asks for an
 * existing linkage through ControlUtils.GetLinkedDeviceInfo and fills the screen when the reply
 * reaches helloEventBus. Controlled channels live in the shared MyApplication.Bean list, which is
 * read back after SceneLinkageActivity returns (request 1). The condition and value come from
 * SensorConditionActivity (request 0). Saving checks the fields, sends AppendLinkedDevice or
 * UpdateLinkedDevice, and finishes when a Success reply of that type arrives.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.SceneLinkageListAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.bean.GetLinkedDeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SenceInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

/**
 * 传感器联动.
 */

public class SensorLinkageActivity extends Activity implements View.OnClickListener {

    private TextView mAdd,mBack,mTitle,mConditionTv,mDeviceTv,mValueTv;
    private Button mKeepBt;
    private EditText mLinkageEt;
    private ListView mLinkageLv;
    private ImageView mLilnkageAdd,mConditionalAdd;
    /**
     * mCondition and mValue are the trigger sent on save; the gateway, device and channel strings
     * are copied from intent extras and passed unchanged to ControlUtils.
     */
    private String mChannelNumber,mChannelIcon,mChannelName,mChannelId,mCondition,mValue,mGatewaySeq,mGatewayId,mDeviceMac,mDeviceId,mLinkedModelId,mDeviceType;
    private TextView mAddCondition;
    private RelativeLayout mConditionRl;
    private DeviceInfo.DeviceInfos mInfo;
    /**
     * Rebuilt from a GetLinkedDeviceInfo reply and then installed as MyApplication.Bean.
     */
    private ArrayList<ChannelInfos> Bean;
    private ArrayList<SenceInfo.LinkedDevice> LinkedDevice = new ArrayList<>();
    /**
     * Set only in state "3" to the name the linkage had when opened; UpdateLinkedDevice sends it
     * next to the edited name from mLinkageEt.
     */
    private String modelName;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_sensor_linkage);
        initViews();
        // The shared list is emptied so channels picked on an earlier screen do not carry into
        // this linkage; the save check on its size relies on this.
        MyApplication.Bean.clear();
        // Registration comes before the GetLinkedDeviceInfo request below, so the reply can be
        // delivered to helloEventBus.
        EventBus.getDefault().register(this);
        // Each extra is copied only when non-empty, so a missing extra leaves its field null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceMac"))){
            mDeviceMac = getIntent().getStringExtra("DeviceMac");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceId"))){
            mDeviceId = getIntent().getStringExtra("DeviceId");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelNumber"))){
            mChannelNumber = getIntent().getStringExtra("ChannelNumber");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelIcon"))){
            mChannelIcon = getIntent().getStringExtra("ChannelIcon");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelName"))){
            mChannelName = getIntent().getStringExtra("ChannelName");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ChannelId"))){
            mChannelId = getIntent().getStringExtra("ChannelId");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewayId"))){
            mGatewayId = getIntent().getStringExtra("GatewayId");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("GatewaySeq"))){
            mGatewaySeq = getIntent().getStringExtra("GatewaySeq");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("DeviceType"))){
            mDeviceType = getIntent().getStringExtra("DeviceType");
        }
        mDeviceTv.setText(mChannelName);
        // The caller must pass "state": getStringExtra returns null when it is absent, and calling
        // equals on null throws NullPointerException.
        if (getIntent().getStringExtra("state").equals("0")){
            mTitle.setText("添加联动");
        }else if (getIntent().getStringExtra("state").equals("1")){
            // State "1" needs a non-null DeviceType. These four types are on/off sensors, so the
            // label is fixed and value "0" with "大于" is stored, the same pair onActivityResult
            // uses for a condition other than "有人". Any other type leaves the label blank but
            // still sets the pair.
            if (mDeviceType.equals("0502")){
                mConditionTv.setText("有人报警");
            }else if (mDeviceType.equals("0503")) {
                mConditionTv.setText("有人推开");
            }else if (mDeviceType.equals("0306")) {
                mConditionTv.setText("有人经过");
            }else if (mDeviceType.equals("0307")) {
                mConditionTv.setText("烟雾超标");
            }
            mConditionalAdd.setVisibility(View.GONE);
            mConditionRl.setVisibility(View.VISIBLE);
            mAddCondition.setVisibility(View.GONE);
            mValue = "0";
            mCondition = "大于";
            mTitle.setText("添加联动");
        }else if (getIntent().getStringExtra("state").equals("3")){
            mTitle.setText("联动详情");
            mLinkageEt.setText(getIntent().getStringExtra("LinkedModelName"));
            mLinkedModelId = getIntent().getStringExtra("LinkedModelId");
            modelName = getIntent().getStringExtra("LinkedModelName");
            // Only sends the query; views are filled later in helloEventBus when the matching
            // reply arrives.
            ControlUtils.GetLinkedDeviceInfo("GetLinkedDeviceInfo", mDeviceMac,mDeviceId,getIntent().getStringExtra("LinkedModelId"),getIntent().getStringExtra("LinkedModelName"),mChannelNumber);
            // Editing is offered only when MyApplication.getDeviceState() is true. Otherwise the
            // save and add buttons are hidden, and TYPE_NULL keeps the keyboard from editing the
            // name, so the screen is read-only.
            if (MyApplication.getDeviceState()){
                mKeepBt.setVisibility(View.VISIBLE);
                mLilnkageAdd.setVisibility(View.VISIBLE);
                mConditionalAdd.setVisibility(View.VISIBLE);
                mLinkageEt.setInputType(InputType.TYPE_CLASS_TEXT);
                // For these types the condition cannot be changed, so the condition button just
                // made visible is hidden again; "0307" is not listed and keeps it.
                if (mDeviceType.equals("0502")){
                    mConditionTv.setText("有人求助");
                    mConditionalAdd.setVisibility(View.GONE);
                }else if (mDeviceType.equals("0503")) {
                    mConditionalAdd.setVisibility(View.GONE);
                    mConditionTv.setText("有人推开");
                }else if (mDeviceType.equals("0306")) {
                    mConditionalAdd.setVisibility(View.GONE);
                    mConditionTv.setText("有人经过");
                }
            }else{
                mKeepBt.setVisibility(View.GONE);
                mLilnkageAdd.setVisibility(View.GONE);
                mConditionalAdd.setVisibility(View.GONE);
                mLinkageEt.setInputType(InputType.TYPE_NULL);
            }
            mAddCondition.setVisibility(View.GONE);
            mConditionRl.setVisibility(View.VISIBLE);
            mAdd.setVisibility(View.GONE);
            mLinkageLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before onCreate touches any view field, since each one is null until findViewById
     * binds it here.
     */
    private void initViews() {
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mLinkageEt = (EditText) findViewById(R.id.linkage_et);
        mAdd = (TextView) findViewById(R.id.add);
        mAdd.setOnClickListener(this);
        mKeepBt = (Button) findViewById(R.id.keep_bt);
        mKeepBt.setOnClickListener(this);
        mAddCondition = (TextView) findViewById(R.id.add_condition);
        mAddCondition.setOnClickListener(this);
        mConditionRl = (RelativeLayout) findViewById(R.id.condition_rl);
        mConditionRl.setOnClickListener(this);
        mValueTv = (TextView) findViewById(R.id.value_tv);
        mConditionTv = (TextView) findViewById(R.id.condition_tv);
        mDeviceTv = (TextView) findViewById(R.id.bevice_tv);
        mLinkageLv = (ListView) findViewById(R.id.linkage_lv);
        mLilnkageAdd = (ImageView) findViewById(R.id.lilnkage_add);
        mLilnkageAdd.setOnClickListener(this);
        mConditionalAdd = (ImageView) findViewById(R.id.conditional_add);
        mConditionalAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns the launching intent unchanged as the RESULT_OK payload.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.add:
                startActivityForResult(new Intent(this,SceneLinkageActivity.class).putExtra("state","0"),1);
                break;
            case R.id.keep_bt:
                // isFastClick filters repeated taps so one save does not send two requests.
                if (!ToolUtils.isFastClick()){
                    // Checks run in order and only the first failing one shows a toast; mDeviceTv
                    // holds the ChannelName extra, so it is empty when that extra was missing.
                    if (TextUtils.isEmpty(mLinkageEt.getText().toString())){
                        ToolUtils.showTost(this,"联动名称不能为空！");
                    }else if (TextUtils.isEmpty(mDeviceTv.getText().toString())){
                        ToolUtils.showTost(this,"传感器设备不能为空！");
                    }else if (TextUtils.isEmpty(mValue)){
                        ToolUtils.showTost(this,"条件值不能为空！");
                    }else if (TextUtils.isEmpty(mCondition)){
                        ToolUtils.showTost(this,"条件不能为空！");
                    }else if (MyApplication.Bean == null || MyApplication.Bean.size()<= 0){
                        ToolUtils.showTost(this,"联动设备不能为空！");
                    } else{
                        // The dialog is dismissed in helloEventBus when any bus message arrives.
                        ToolUtils.showProgressDialog(this);
                        Log.e("ChannelId----->","ChannelId----->"+mChannelId);
                        // States "0" and "1" create a linkage and pass null for the old name and
                        // model id; any other state updates, sending modelName as the old name,
                        // the edited text as the new one and mLinkedModelId.
                        if (getIntent().getStringExtra("state").equals("0") || getIntent().getStringExtra("state").equals("1")){
                            ControlUtils.AppendLinkedDevice("AppendLinkedDevice", mLinkageEt.getText().toString(),null,null,mDeviceId,mDeviceMac,mGatewayId,mGatewaySeq,mChannelId,mChannelNumber,mValue,mCondition, MyApplication.Bean);
                        }else{
                            ControlUtils.AppendLinkedDevice("UpdateLinkedDevice", modelName, mLinkageEt.getText().toString(), mLinkedModelId,mDeviceId,mDeviceMac,mGatewayId,mGatewaySeq,mChannelId,mChannelNumber,mValue,mCondition, MyApplication.Bean);
                        }
                    }
                }
                break;
            case R.id.add_condition:
                // The "type" extra from this screen's intent is forwarded as the condition
                // screen's "state".
                startActivityForResult(new Intent(this,SensorConditionActivity.class).putExtra("state",getIntent().getStringExtra("type")),0);
                break;
            case R.id.conditional_add:
                startActivityForResult(new Intent(this,SensorConditionActivity.class).putExtra("state",getIntent().getStringExtra("type")),0);
                break;
            case R.id.lilnkage_add:
                startActivityForResult(new Intent(this,SceneLinkageActivity.class).putExtra("state","0"),1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the condition picker and request 1 is the channel picker.
        switch (requestCode){
            case 0:
                // When both condition and value come back, they are used as given. A condition
                // alone is an on/off event: "有人" maps to value "1" with "小于", and anything else
                // maps to "0" with "大于". Leaving with the system back key returns no intent.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("condition")) && !TextUtils.isEmpty(data.getStringExtra("value"))){
                    mAddCondition.setVisibility(View.GONE);
                    mConditionRl.setVisibility(View.VISIBLE);
                    mConditionalAdd.setVisibility(View.VISIBLE);
                    mCondition = data.getStringExtra("condition");
                    mConditionTv.setText(data.getStringExtra("condition"));
                    mValue = data.getStringExtra("value");
                    mValueTv.setText(data.getStringExtra("value"));
                }else if (data != null && !TextUtils.isEmpty(data.getStringExtra("condition"))){
                    mAddCondition.setVisibility(View.GONE);
                    mConditionRl.setVisibility(View.VISIBLE);
                    mConditionalAdd.setVisibility(View.VISIBLE);
                    mConditionTv.setText(data.getStringExtra("condition"));
                    mValueTv.setText("");
                    if (data.getStringExtra("condition").equals("有人")){
                        mValue = "1";
                        mCondition = "小于";
                    }else{
                        mValue = "0";
                        mCondition = "大于";
                    }
                }
                break;
            case 1:
                // The list is shown only when the shared list has at least one channel; a new
                // adapter is built on each return, so the view always reflects the current
                // MyApplication.Bean.
                if (MyApplication.Bean.size() >= 1){
                    mAdd.setVisibility(View.GONE);
                    mLilnkageAdd.setVisibility(View.VISIBLE);
                    mLinkageLv.setVisibility(View.VISIBLE);
                    SceneLinkageListAdapter  sceneAdapter = new SceneLinkageListAdapter(this,MyApplication.Bean);
                    mLinkageLv.setAdapter(sceneAdapter);
                    sceneAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. The message is
     * first parsed as JsonInfo just to read state and type, then dispatched. Any exception, such
     * as malformed JSON or a null type, is caught and only printed, so the screen stays as it was.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message){
        try{
            // Runs before the type is known, so any bus message closes the dialog, including ones
            // not meant for this screen.
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(),JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("AppendLinkedDevice")){
                finish();
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetLinkedDeviceInfo")){
                GetLinkedDeviceInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(),GetLinkedDeviceInfo.class);
                // Event sensors show a fixed label with an empty value; other types show the first
                // sensor channel's condition and value as stored.
                if (mDeviceType.equals("0502")){
                    mConditionTv.setText("有人求助");
                    mValueTv.setText("");
                }else if (mDeviceType.equals("0503")) {
                    mConditionTv.setText("有人推开");
                    mValueTv.setText("");
                }else if (mDeviceType.equals("0306")) {
                    mConditionTv.setText("有人经过");
                    mValueTv.setText("");
                }else if (mDeviceType.equals("0307")) {
                    mConditionTv.setText("烟雾超标");
                    mValueTv.setText("");
                }else{
                    mConditionTv.setText(mInfo.getSensorChannelInfo().get(0).getExecuteFactor());
                    mValueTv.setText(mInfo.getSensorChannelInfo().get(0).getChannelValue());
                }
                // Only the first sensor channel is used. An empty list throws
                // IndexOutOfBoundsException, which the catch swallows, leaving the channel list
                // unfilled.
                mValue = mInfo.getSensorChannelInfo().get(0).getChannelValue();
                mCondition = mInfo.getSensorChannelInfo().get(0).getExecuteFactor();
                // Each control channel in the reply is copied field by field into a new
                // ChannelInfos, so the list has the same shape as entries returned by the channel
                // picker.
                Bean = new ArrayList<>();
                for (int i = 0; i < mInfo.getControlChannelInfos().size(); i++){
                    ChannelInfos bean = new ChannelInfos();
                    bean.setDeviceId(mInfo.getControlChannelInfos().get(i).getDeviceId());
                    bean.setDeviceMac(mInfo.getControlChannelInfos().get(i).getDeviceMac());
                    bean.setDeviceType(mInfo.getControlChannelInfos().get(i).getDeviceType());
                    bean.setGatewayId(mInfo.getControlChannelInfos().get(i).getGatewayId());
                    bean.setGatewaySeq(mInfo.getControlChannelInfos().get(i).getGatewaySeq());
                    bean.setDeviceMac(mInfo.getControlChannelInfos().get(i).getDeviceMac());
                    bean.setDeviceId(mInfo.getControlChannelInfos().get(i).getDeviceId());
                    bean.setChannelId(mInfo.getControlChannelInfos().get(i).getChannelId());
                    bean.setChannelName(mInfo.getControlChannelInfos().get(i).getChannelName());
                    bean.setChannelNumber(mInfo.getControlChannelInfos().get(i).getChannelNumber());
                    bean.setChannelValue(mInfo.getControlChannelInfos().get(i).getChannelValue());
                    bean.setChannelStatus(mInfo.getControlChannelInfos().get(i).getChannelStatus());
                    Bean.add(bean);
                }
                // Installing the list as the shared one makes save send these channels, and a
                // later return from the channel picker shows them together with any new picks.
                MyApplication.Bean = Bean;
                SceneLinkageListAdapter  sceneAdapter = new SceneLinkageListAdapter(this,Bean);
                mLinkageLv.setAdapter(sceneAdapter);
                sceneAdapter.notifyDataSetChanged();
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("AppendLinkedDevice")){
                ToolUtils.showTost(this,job.getMsg().toString());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("UpdateLinkedDevice")){
                finish();
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("UpdateLinkedDevice")){
                ToolUtils.showTost(this,job.getMsg());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")){
                ToolUtils.showTost(this,"网络不给力，请稍后重试！");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering replies to a destroyed activity and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
