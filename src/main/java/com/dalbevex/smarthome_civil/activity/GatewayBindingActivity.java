/*
 * Binds a new gateway, renames an existing one or binds a user's main gateway, depending on the
 * "state" intent extra ("0", "1" or "2"). onCreate sets up the views for the mode, onClick
 * validates the form and sends the matching ControlUtils request, and helloEventBus handles the
 * replies that arrive as JSON strings through EventBus on the main thread. Mode "0" first asks for
 * the gateway list, so the type picker can drop the main-gateway choice once one exists. Mode "2"
 * runs a longer chain: bind, wait up to about 30 seconds for a SynchronizationEnd message, then
 * send ConnectGateway and open MainActivity when it succeeds. Modes "0" and "1" hand RESULT_OK
 * back to the caller and close on success.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.GetGatewayInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.ActionSheetDialog;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Arrays;
import java.util.List;

public class GatewayBindingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Gateway being edited in mode "1", read from the "bean" extra; only that mode uses its name,
     * serial and id.
     */
    private GetGatewayInfo.GetGatewayBean mBean;
    /**
     * Sent as the level argument: "0" when the picker shows the main-gateway label, "1" otherwise.
     */
    private String mGatewayLevel = "0";//网关是否是主网关
    private EditText mGatewayName;
    private TextView mTitle;
    private EditText mGatewayEt;
    private Button mBindingBt;
    private TextView more, mTv, mGatewayTv;
    private RelativeLayout mGatewayRl;
    /**
     * Set true by a GetGateway reply that contains a level "0" entry; while true, the type picker
     * offers only the sub-gateway choice.
     */
    private boolean hasMainGateway = false;
    //倒计时handler
    private Handler mHandler = new Handler();
    /**
     * Seconds left in the sync countdown; reset to 30 on each UserBindingMainGateway success and
     * decremented once per run of thread.
     */
    private int intTimes = 30;
    /**
     * Sync dialog shown after UserBindingMainGateway succeeds; a SynchronizationEnd message is
     * acted on only once this is non-null.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(GatewayBindingActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(GatewayBindingActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_binding);
        // Registered before any request is sent, so replies to GetGatewayID reach helloEventBus;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();

        if (!TextUtils.isEmpty(getIntent().getStringExtra("state")) && getIntent().getStringExtra("state").equals("0")) {
            mTitle.setText("绑定网关");
            mBindingBt.setText("绑定网关");
            // Asks for the existing gateways only in mode "0". The reply sets hasMainGateway.
            ControlUtils.GetGatewayID("GetGateway");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("state")) && getIntent().getStringExtra("state").equals("1")) {
            // Mode "1" fills name and serial from the bean, then hides the serial field, scan link
            // and type row, so only the name can be changed.
            mBean = (GetGatewayInfo.GetGatewayBean) getIntent().getSerializableExtra("bean");
            mTitle.setText("修改网关");
            mBindingBt.setText("修改网关");
            mGatewayName.setText(mBean.getCnName());
            mGatewayEt.setText(mBean.getGatewaySeq());
            mGatewayRl.setVisibility(View.GONE);
            mGatewayEt.setVisibility(View.GONE);
            mTv.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("state")) && getIntent().getStringExtra("state").equals("2")) {
            mTitle.setText("绑定网关");
            mBindingBt.setText("绑定网关");
            // Mode "2" fixes the type to the main-gateway label and hides the picker row, so the
            // type check in onClick always passes.
            mGatewayTv.setText("主网关");
            mGatewayRl.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and wires the back, bind, scan and type-row clicks to onClick; it must
     * run before onCreate touches any of these fields.
     */
    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mBindingBt = (Button) findViewById(R.id.binding_bt);
        mBindingBt.setOnClickListener(this);
        mGatewayEt = (EditText) findViewById(R.id.gateway_et);
        more = (TextView) findViewById(R.id.more_tv);
        more.setOnClickListener(this);
        mTv = (TextView) findViewById(R.id.tv);
        mGatewayRl = (RelativeLayout) findViewById(R.id.gateway_rl);
        mGatewayRl.setOnClickListener(this);
        mGatewayTv = (TextView) findViewById(R.id.gateway_tv);
        mGatewayName = (EditText) findViewById(R.id.gateway_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.binding_bt:
                // Mode "0" checks name, serial and picked type in that order, and shows one toast
                // for the first missing item.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("state")) && getIntent().getStringExtra("state").equals("0")) {
                    if (TextUtils.isEmpty(mGatewayName.getText().toString())) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "网关名称不能为空！");
                    } else if (TextUtils.isEmpty(mGatewayEt.getText().toString())) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "网关序列号不能为空！");
                    } else if (!TextUtils.isEmpty(mGatewayTv.getText().toString()) && mGatewayTv.getText().toString().equals("请选择")) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "请选择网关账号类型！");
                    } else if (mGatewayTv.getText().toString().equals("主网关")) {
                        // For a main gateway the entered serial fills both serial arguments, e.g.
                        // serial ABC sends (ABC, ABC, name, "0", null).
                        mGatewayLevel = "0";
                        ToolUtils.showProgressDialog(GatewayBindingActivity.this);
                        //绑定网关
                        ControlUtils.BindingGateway("BindingGateway", mGatewayEt.getText().toString(), mGatewayEt.getText().toString(), mGatewayName.getText().toString(), mGatewayLevel, null);
                    } else {
                        // For a sub-gateway the second serial argument comes from
                        // MyApplication.getMainGatewaySeq() instead of the form.
                        mGatewayLevel = "1";
                        ToolUtils.showProgressDialog(GatewayBindingActivity.this);
                        //绑定网关
                        ControlUtils.BindingGateway("BindingGateway", mGatewayEt.getText().toString(), MyApplication.getMainGatewaySeq(), mGatewayName.getText().toString(), mGatewayLevel, null);
                    }
                } else if (getIntent().getStringExtra("state").equals("1")) {
                    // Mode "1" requires only a name; the hidden serial field still holds the
                    // bean's serial, and the bean's gateway id selects the record to update.
                    if (TextUtils.isEmpty(mGatewayName.getText().toString())) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "网关名称不能为空！");
                    } else {
                        ToolUtils.showProgressDialog(GatewayBindingActivity.this);
                        //修改网关
                        ControlUtils.BindingGateway("UpdateGateway", mGatewayEt.getText().toString(), null, mGatewayName.getText().toString(), null, mBean.getGatewayId());
                    }
                } else if (getIntent().getStringExtra("state").equals("2")) {
                    if (TextUtils.isEmpty(mGatewayName.getText().toString())) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "网关名称不能为空！");
                    } else if (TextUtils.isEmpty(mGatewayEt.getText().toString())) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "网关序列号不能为空！");
                    } else if (!TextUtils.isEmpty(mGatewayTv.getText().toString()) && mGatewayTv.getText().toString().equals("请选择")) {
                        ToolUtils.showTost(GatewayBindingActivity.this, "请选择网关账号类型！");
                    } else {
                        // Mode "2" binds with the phone stored under "phone" in SPUtils (empty
                        // string if absent); its success reply starts the sync countdown.
                        ToolUtils.showProgressDialog(GatewayBindingActivity.this);
                        //绑定网关
                        ControlUtils.UserBindingMainGateway("UserBindingMainGateway", SPUtils.getValue(GatewayBindingActivity.this, "phone", ""), mGatewayEt.getText().toString(), mGatewayName.getText().toString());
                    }
                }
                break;
            case R.id.gateway_rl:
                List<String> gatewayTypes;
                // Until a GetGateway reply sets hasMainGateway, both choices are offered.
                if (hasMainGateway) {
                    gatewayTypes = Arrays.asList("子网关");
                } else {
                    gatewayTypes = Arrays.asList("主网关", "子网关");
                }
                new ActionSheetDialog(GatewayBindingActivity.this).builder().setCancelable(false).setSheetItems
                        (new ActionSheetDialog.OnSheetItemClickListener() {
                            public void onClick(String content) {
                                // onClick later compares this label to decide the level.
                                mGatewayTv.setText(content);
                            }
                        }, gatewayTypes);
                break;
            case R.id.more_tv:
                // Request code 0 is matched in onActivityResult, which copies the scan result into
                // the serial field.
                startActivityForResult(new Intent(GatewayBindingActivity.this, CaptureActivity.class).putExtra("type", "0"), 0);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            //关闭dialog
            ToolUtils.dismissProgressDialog();
            // Each branch below needs both state and type to match; a message that fails to parse
            // or lacks a type throws, and the catch only prints it.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // 绑定网关(第一个网关)
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("BindingGateway")) {
                // Bind and update successes both return the original intent with RESULT_OK and
                // close the screen.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("BindingGateway")) {
                ToolUtils.showTost(GatewayBindingActivity.this, job.getMsg());
                // 修改网关
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("UpdateGateway")) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("UpdateGateway")) {
                ToolUtils.showTost(GatewayBindingActivity.this, job.getMsg());
                // 失败
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Error")) {
                ToolUtils.showTost(GatewayBindingActivity.this, job.getMsg());
                // 用户绑定网关
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("UserBindingMainGateway")) {
                // Starts the countdown: thread runs after 1 second and reposts itself each second,
                // so the timeout fires about 30 seconds later.
                intTimes = 30;
                mHandler.postDelayed(thread, 1000);
                dialog = ProgressDialog.show(GatewayBindingActivity.this, "提示", "数据同步中", false, false);
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("UserBindingMainGateway")) {
                ToolUtils.showTost(GatewayBindingActivity.this, job.getMsg());
                // 网关列表
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetGateway")) {
                // The same message is parsed a second time as GetGatewayInfo to read the gateway
                // list.
                GetGatewayInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetGatewayInfo.class);
                // Stops at the first level "0" entry; otherwise hasMainGateway stays false.
                for (int i = 0; i < mInfo.getGatewayInfo().size(); i++) {
                    if (mInfo.getGatewayInfo().get(i).getLevel().equals("0")) {
                        hasMainGateway = true;
                        return;
                    }
                }
                // 数据同步完成
            } else if (job.getType().equals("SynchronizationEnd")) {
                // SynchronizationEnd is matched on type alone, with no state check, and acts only
                // while a sync dialog exists.
                if (dialog != null) {
                    dialog.dismiss();
                    mHandler.removeCallbacks(thread);
                    // After sync the entered serial becomes the app-wide main gateway serial, then
                    // ConnectGateway is sent with the stored phone.
                    MyApplication.setMainGatewaySeq(mGatewayEt.getText().toString());
                    ToolUtils.showProgressDialog(GatewayBindingActivity.this);
                    ControlUtils.Identification("ConnectGateway", SPUtils.getValue(GatewayBindingActivity.this, "phone", ""));
                }
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(GatewayBindingActivity.this, "网络不给力，请稍后重试！");
                // connectGateway
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("ConnectGateway")) {
                // ConnectGateway success leaves this flow for MainActivity instead of returning a
                // result to the caller.
                startActivity(new Intent(GatewayBindingActivity.this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //倒计时
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The Thread is never started; it is only posted to mHandler as a Runnable, so run
            // executes on the main thread and can touch the dialog.
            intTimes--;
            // Trace: the first run turns 30 into 29 and reposts; the 30th run reaches 0 and ends
            // the countdown with a timeout toast.
            if (intTimes > 0) {
                mHandler.postDelayed(thread, 1000);
            } else {
                intTimes = 0;
                // This point is reached only through a post made after dialog was shown, so dialog
                // is set here.
                dialog.dismiss();
                ToolUtils.showTost(GatewayBindingActivity.this, "同步超时");
            }
        }
    });

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels any pending countdown step so run cannot fire after the activity is destroyed.
        mHandler.removeCallbacks(thread);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.e(">>>>>>", ">>>>>>>>>>>" + data.getStringExtra("Result"));
            // Only a non-empty result replaces the serial.
            if (!TextUtils.isEmpty(data.getStringExtra("Result"))) {
                mGatewayEt.setText(data.getStringExtra("Result"));
            }
        }
    }
}
