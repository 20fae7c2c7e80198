/*
 * Connects to a gateway on the local network using an IP address and a gateway serial, with both
 * fields refilled from SPUtils. The automatic button sends a UDP request that carries the serial
 * and starts a UDP receiver; a FromGateway reply fills the IP field. The login button stores the
 * host and port in ConstantUtil, constructs SocketUtils and saves the inputs. A host-check Success
 * reply then sends the Login request, and a Login success stores the serial as phone and main
 * gateway serial and opens MainActivity. Replies arrive as JSON strings through EventBus on the
 * main thread.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.socket.UDPReceiveUtils;
import com.dalbevex.smarthome_civil.socket.UDPSendUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 网关登录
 */
public class GatewayLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Gateway serial and IP inputs, refilled from the SPUtils keys "gateway" and "ip".
     */
    private EditText mGatewayEt, mIpEt;
    private TextView mTitle;
    /**
     * Receiver started by the automatic button; each press creates a new one.
     */
    private UDPReceiveUtils mThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_gateway_login);
        EventBus.getDefault().register(this);
        // LoginState stays true from screen start until the host-check Success reply clears it,
        // just before Login is sent.
        MyApplication.LoginState = true;

        initViews();
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        Button mLoginBt = (Button) findViewById(R.id.login_bt);
        mLoginBt.setOnClickListener(this);
        mIpEt = (EditText) findViewById(R.id.ip_et);
        mIpEt.setText(SPUtils.getValue(GatewayLoginActivity.this, "ip", ""));
        mGatewayEt = (EditText) findViewById(R.id.gateway_et);
        mGatewayEt.setText(SPUtils.getValue(GatewayLoginActivity.this, "gateway", ""));
        ImageView mScan = (ImageView) findViewById(R.id.scan);
        mScan.setOnClickListener(this);
        // A "title" extra renames both the title and the button; the bind-gateway title also hides
        // the IP field, which keeps its saved value and is still required by login_bt.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitle.setText(getIntent().getStringExtra("title"));
            mLoginBt.setText(getIntent().getStringExtra("title"));
        }
        if (mTitle.getText().toString().equals("绑定网关")) {
            mIpEt.setVisibility(View.GONE);
        } else {
            mIpEt.setVisibility(View.VISIBLE);
        }
        Button mAutomaticBt = (Button) findViewById(R.id.automatic_bt);
        mAutomaticBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.automatic_bt:
                ToolUtils.showProgressDialog(GatewayLoginActivity.this);
                // The send and receive threads run in the background; their result comes back as a
                // FromGateway message handled in helloEventBus.
                new UDPSendUtils(mGatewayEt.getText().toString()).start();
                mThread = new UDPReceiveUtils();
                mThread.start();
                break;
            case R.id.back:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.login_bt:
                if (!ToolUtils.isNetworkConnected(GatewayLoginActivity.this)) {
                    ToolUtils.showTost(GatewayLoginActivity.this, "网络异常");
                } else {
                    // Both fields must be non-empty; the IP becomes ConstantUtil.HOST with fixed
                    // port 8008 before SocketUtils is constructed.
                    if (!TextUtils.isEmpty(mIpEt.getText().toString()) && !TextUtils.isEmpty(mGatewayEt.getText().toString())) {
                        ConstantUtil.HOST = mIpEt.getText().toString();
                        ConstantUtil.PORT = 8008;
                        // Login flag, profile image and user id are reset to false and empty
                        // strings before the new connection.
                        MyApplication.setLogin(false);
                        ToolUtils.showProgressDialog(GatewayLoginActivity.this);
                        new SocketUtils();
                        MyApplication.setProfileImg("");
                        MyApplication.setUserId("");
                        // The inputs are saved here, before any reply, so they refill the form
                        // next time even if login fails.
                        SPUtils.putValue(GatewayLoginActivity.this, "ip", mIpEt.getText().toString());
                        SPUtils.putValue(GatewayLoginActivity.this, "gateway", mGatewayEt.getText().toString());
                    } else {
                        ToolUtils.showTost(GatewayLoginActivity.this, "ip和网关不能为空");
                    }
                }
                break;
            case R.id.scan:
                startActivityForResult(new Intent(GatewayLoginActivity.this, CaptureActivity.class).putExtra("type", "0"), 0);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            //关闭dialog
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // socket登陆返回的信息
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("Login")) {
                ToolUtils.showTost(GatewayLoginActivity.this, "登陆成功！");
                // After login the serial is saved as GatewaySeq and is also used as both the phone
                // and the main gateway serial in MyApplication.
                SPUtils.putValue(GatewayLoginActivity.this, "GatewaySeq", mGatewayEt.getText().toString());
                MyApplication.setPhone(mGatewayEt.getText().toString());
                MyApplication.setMainGatewaySeq(mGatewayEt.getText().toString());
                startActivity(new Intent(GatewayLoginActivity.this, MainActivity.class));
                finish();
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Login")) {
                ToolUtils.showTost(GatewayLoginActivity.this, job.getMsg().toString());
                // A refused login closes and disconnects the socket; the next login press
                // constructs a new SocketUtils.
                SocketUtils.close();
                SocketUtils.disconnect(SocketUtils.mSocket);
                // host验证成功
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("Success")) {
                // The host check passed, so LoginState is cleared and Login is sent with the
                // serial, with a new dialog shown until its reply.
                MyApplication.LoginState = false;
                ToolUtils.showProgressDialog(GatewayLoginActivity.this);
                ControlUtils.GatewayLogin("Login", mGatewayEt.getText().toString());
                // host验证失败
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("Failure")) {
                ToolUtils.showTost(GatewayLoginActivity.this, "网关连接失败");
                // host验证失败
            }else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(GatewayLoginActivity.this, "网关连接失败");
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(GatewayLoginActivity.this, "网络不给力，请稍后重试！");
            }else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("FromGateway")) {
                // The discovery reply carries the gateway's IP in msg, which fills the IP field
                // for a later login press.
                mIpEt.setText(job.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty scan result leaves the field unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Log.e(">>>>>>", ">>>>>>>>>>>" + data.getStringExtra("Result"));
            if (!TextUtils.isEmpty(data.getStringExtra("Result"))) {
                mGatewayEt.setText(data.getStringExtra("Result"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back acts like the back icon: it opens LoginActivity, closes this screen and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
