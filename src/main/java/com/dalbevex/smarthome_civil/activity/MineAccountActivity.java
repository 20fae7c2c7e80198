/*
 * Shows and manages sub-user accounts. Requests go out through ControlUtils.AddSubUser with a type
 * string, and replies come back as JSON strings on the default EventBus, handled on the main
 * thread by helloEventBus. The activity registers before sending the first GetSubUser request so
 * that reply can be received, and the progress dialog shown then is closed by whichever message
 * arrives first. A successful add or delete triggers a fresh GetSubUser, so the list is always
 * rebuilt from the server reply rather than edited in place.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.AccountAdapter;
import com.dalbevex.smarthome_civil.bean.GetSubUserInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 账号管理
 */
public class MineAccountActivity extends Activity implements View.OnClickListener {
    private TextView mBack;
    private ListView mGatewayLv;
    /**
     * A new adapter is created from the received list every time a successful GetSubUser reply
     * arrives.
     */
    private AccountAdapter mAdapter;
    private MineAccountActivity mActivity;
    private TextView mDefaultTv;
    private EditText mPhoneEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        StatusBarUtil.setStatusBarColor(MineAccountActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(MineAccountActivity.this);
        // Reuses the gateway list layout; the list view and the default text take turns being
        // visible depending on each reply.
        setContentView(R.layout.activity_gateway);
        initViews();
        // Registering before the request below lets this activity receive the reply to its first
        // GetSubUser.
        EventBus.getDefault().register(this);
        ToolUtils.showProgressDialog(MineAccountActivity.this);
        // Phone and password are passed as null because a list request needs neither.
        ControlUtils.AddSubUser("GetSubUser", null, null);
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView moreTv = (TextView) findViewById(R.id.more_tv);
        moreTv.setText("添加");
        moreTv.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("账号管理");
        mGatewayLv = (ListView) findViewById(R.id.gateway_lv);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_tv: // 添加
                // The dialog checks the account first and then the password; an empty value only
                // shows a toast and sends nothing. When both are filled in, an AddSubUser request
                // is sent, and its result arrives in helloEventBus.
                DialogUtilTost.showDialog(MineAccountActivity.this, "添加账号", "输入账号", "输入密码", "", "", "取消", "确定", new DialogUtilTost.OnClickListener() {
                    @Override
                    public void onValue(String phone, String password) {
                        if (TextUtils.isEmpty(phone)) {
                            ToolUtils.showTost(mActivity, "账号不能为空！");
                        } else if (TextUtils.isEmpty(password)) {
                            ToolUtils.showTost(mActivity, "密码不能为空！");
                        } else {
                            ControlUtils.AddSubUser("AddSubUser", phone, password);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Receives every String posted on the default bus while this activity is registered. Each
     * message is parsed into JsonInfo and branched on its state and type pair; a pair matching no
     * branch only dismisses the dialog. A parse failure, or a null type hitting equals, throws and
     * is caught below.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Dismissing before parsing means any reply, even one that fails to parse, clears the
            // spinner.
            ToolUtils.dismissProgressDialog();
            JsonInfo job = com.dalbevex.smarthome_civil.socket.GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetSubUser")) {
                // A successful GetSubUser reply is parsed again as GetSubUserInfo to get the
                // account list; an empty list shows the default text instead of the list view.
                GetSubUserInfo mInfo = com.dalbevex.smarthome_civil.socket.GsonUtils.parseJsonWithGson(message.toString(), GetSubUserInfo.class);
                if (mInfo.getSubUserInfos().size() > 0) {
                    mGatewayLv.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    mAdapter = new AccountAdapter(MineAccountActivity.this, mInfo.getSubUserInfos());
                    mGatewayLv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mGatewayLv.setVisibility(View.GONE);
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetSubUser")) {
                Log.e("Msg>>>>>>>", "Msg>>>>>>>" + job.getMsg());
                // On a failed GetSubUser, the server message replaces the default text in the
                // view, instead of being shown as a toast.
                mDefaultTv.setText(job.getMsg());
                mDefaultTv.setVisibility(View.VISIBLE);
                mGatewayLv.setVisibility(View.GONE);
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteSubUser")) {
                // A successful delete reloads the whole list through GetSubUser instead of
                // removing the row from the adapter.
                ControlUtils.AddSubUser("GetSubUser", null, null);
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteSubUser")) {
                ToolUtils.showTost(MineAccountActivity.this, job.getMsg());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("AddSubUser")) {
                ControlUtils.AddSubUser("GetSubUser", null, null);
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("AddSubUser")) {
                ToolUtils.showTost(MineAccountActivity.this,job.getMsg().toString());
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(MineAccountActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops further events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and RESULT_OK reloads the account list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ControlUtils.AddSubUser("GetSubUser", null, null);
        }
    }
}
