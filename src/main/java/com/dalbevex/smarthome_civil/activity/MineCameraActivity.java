/*
 * Lists network cameras for the current user. onCreate passes the phone number stored in
 * preferences to CameraSetup.open along with a runnable that calls initData. initData clears the
 * list and asks CameraManager for the channel list; the result arrives as a Handler message, where
 * what 0 means the response holds the channels. The add button opens MineCameraAddActivity with
 * request code 0, and a returned state of "添加成功" triggers a reload through initData.
 */
package com.dalbevex.smarthome_civil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.camera.bizideallibrary.CameraManager;
import com.dalbevex.camera.bizideallibrary.CameraSetup;
import com.dalbevex.camera.bizideallibrary.ConfigNetManager;
import com.dalbevex.camera.business.Business;
import com.dalbevex.camera.business.entity.ChannelInfo;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.CameraAdapter;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能摄像头
 */

public class MineCameraActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView mGatewayLv;
    private TextView mDefaultTv;
    /**
     * Backing list handed to the adapter; it is cleared at the start of every load so that reloads
     * do not add duplicate entries.
     */
    private ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<>();

    /**
     * Static handler given to every CameraAdapter; it only logs the what value of each message it
     * receives.
     */
    private static Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.e("han","what = "+ msg.what);
            int what = msg.what;
        }
    };

    private MineCameraActivity mActivty;
    private ConfigNetManager netManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(MineCameraActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(MineCameraActivity.this);
        mActivty = this;
        setContentView(R.layout.activity_gateway);

        initViews();
        // 打开时设置摄像头层并以用户手机号登录，再加载列表
        CameraSetup.open(mActivty, SPUtils.getValue(this, "phone", ""), new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void initData() {
        mChannelInfoList.clear();
        CameraManager.getInstance().loadChannelList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast to RetObject in both branches; when what is 0, resp is cast to a
                // list of ChannelInfo and appended.
                Business.RetObject retObj = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    mChannelInfoList.addAll((List<ChannelInfo>)retObj.resp);
                    Log.e("-----------",retObj.mErrorCode+ "-----------" + mChannelInfoList.size());
                    // A non-empty list shows the list view with a new adapter; an empty result
                    // shows the default text instead.
                    if (mChannelInfoList!=null && mChannelInfoList.size() > 0) {
                        mGatewayLv.setVisibility(View.VISIBLE);
                        mDefaultTv.setVisibility(View.GONE);
                        CameraAdapter mChnlAdapter = new CameraAdapter(mActivty,mChannelInfoList,mhandler);
                        mGatewayLv.setAdapter(mChnlAdapter);
                        mChnlAdapter.notifyDataSetChanged();
                    }else{
                        mDefaultTv.setVisibility(View.VISIBLE);
                        mGatewayLv.setVisibility(View.GONE);
                    }
                } else {
                    // Any non-zero what shows the message carried in RetObject as a toast.
                    ToolUtils.showTost(mActivty,retObj.mMsg);
                }
            }
        });
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView moreTv = (TextView) findViewById(R.id.more_tv);
        moreTv.setText("添加设备");
        // The shared layout's add button is made visible explicitly here and relabelled for adding
        // a camera.
        moreTv.setVisibility(View.VISIBLE);
        moreTv.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("网络摄像头");
        mGatewayLv = (ListView) findViewById(R.id.gateway_lv);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_tv: // 添加设备
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(new Intent(this,MineCameraAddActivity.class),0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK){
            // The list reloads only when the result is RESULT_OK and the state extra equals
            // "添加成功"; an empty or missing state is skipped by the isEmpty check.
            if (!TextUtils.isEmpty(data.getStringExtra("state")) && data.getStringExtra("state").equals("添加成功")) {
                initData(); // 数据刷新
            }
        }
    }
}
