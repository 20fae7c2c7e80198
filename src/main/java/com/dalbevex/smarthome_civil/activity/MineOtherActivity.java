/*
 * Lists extra devices such as cameras, each with a name and a link, and adds new ones through a
 * two-field dialog. It reuses the gateway layout, with a new title and its corner button turned
 * into an Add button. onCreate shows a progress dialog, registers on EventBus and requests
 * GetOtherDevice. helloEventBus, on the main thread, handles that reply and the results of add,
 * delete and update by state and type, and fetches the list again after each success. Success and
 * failure toasts for add and delete, and the update success toast, appear only when the reply's
 * identifier equals ControlUtils.sendTime.
 */
package com.dalbevex.smarthome_civil.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.OtherAdapter;
import com.dalbevex.smarthome_civil.bean.GetOtherDeviceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MineOtherActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mOtherLv;
    private OtherAdapter mAdapter;
    private MineOtherActivity mActivity;
    private TextView mDefaultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        mActivity = this;
        setContentView(R.layout.activity_gateway);
        initViews();
        ToolUtils.showProgressDialog(this);
        EventBus.getDefault().register(this);
        ControlUtils.GetGatewayID("GetOtherDevice");


    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mMoreTv = (TextView) findViewById(R.id.more_tv);
        mMoreTv.setText("添加");
        mMoreTv.setVisibility(View.VISIBLE);
        mMoreTv.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("其他设备");
        mOtherLv = (ListView) findViewById(R.id.gateway_lv);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
                case R.id.more_tv:
                    // The dialog's first field, hinted as the device name, arrives as content, and
                    // the second, hinted as the link, arrives as password.
                    DialogUtilTost.showDialog(this, "请输入设备信息", "请输入设备名称", "请输入设备链接", "", "", "取消", "确定", new DialogUtilTost.OnClickListener() {
                        @Override
                        public void onValue(String content, String password) {
                            // The name is checked before the link, so when both are empty only the
                            // name message appears.
                            if(TextUtils.isEmpty(content)){
                                ToolUtils.showTost(mActivity, "设备名称不能为空！");
                            }else if(TextUtils.isEmpty(password)){
                                ToolUtils.showTost(mActivity, "设备链接不能为空！");
                            }else{
                                // The request is typed AddOtherDevice and carries the link, the
                                // kind "Camera" and the name in that order; its reply is handled
                                // in helloEventBus.
                                ControlUtils.DeleteOtherDevice("AddOtherDevice", password, "Camera", content, null, null);                            }
                        }
                    });
                break;
        }
    }

    /**
     * Every String event on the default bus lands here on the main thread; unknown state and type
     * pairs are ignored, and any exception is caught and printed. A NoConnection failure is
     * reported as a socket disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetOtherDevice")) {
                GetOtherDeviceInfo bean = GsonUtils.parseJsonWithGson(message.toString(), GetOtherDeviceInfo.class);
                // A non-empty list replaces the adapter on each reply; an empty one hides the list
                // and shows the default text.
                if (bean.getDeviceInfo().size() > 0) {
                    mOtherLv.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    mAdapter = new OtherAdapter(this, bean.getDeviceInfo());
                    mOtherLv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mOtherLv.setVisibility(View.GONE);
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetOtherDevice")) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(this, "socket断开连接！");
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteOtherDevice")) {
                // The toast appears only when the identifier matches ControlUtils.sendTime, but
                // the list is fetched again either way. A null identifier throws, the exception is
                // caught below, and the re-fetch is then skipped.
                if (job.getIdentifier().equals(ControlUtils.sendTime)) ToolUtils.showTost(this, "删除成功！");
                ControlUtils.GetGatewayID("GetOtherDevice");
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteOtherDevice")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) ToolUtils.showTost(this, job.getMsg());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("AddOtherDevice")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) ToolUtils.showTost(this, "添加成功！");
                // After an add, the list is fetched with GetOtherDevice and the arguments "0",
                // "Camera", "0", rather than the GetGatewayID call used by the other branches.
                ControlUtils.GetOtherDevice("GetOtherDevice","0","Camera","0");
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("AddOtherDevice")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) ToolUtils.showTost(this, job.getMsg());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("UpdateOtherDevice")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) ToolUtils.showTost(this, "修改成功！");
                ControlUtils.GetGatewayID("GetOtherDevice");
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("UpdateOtherDevice")) {
                // This is the one outcome whose toast does not check the identifier against
                // ControlUtils.sendTime.
                ToolUtils.showTost(this, job.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
