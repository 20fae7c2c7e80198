/*
 * Shows the linkages held in the shared MyApplication.mLinkageBean list and offers three actions.
 * Back and complete both return RESULT_OK with the incoming intent. The add button opens
 * SceneLinkageActivity with state "1" and closes this screen.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.SceneLinkageListAdapter;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

public class SceneLinkageListActivity extends Activity implements View.OnClickListener {
    private ListView mLilnkageLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_scene_linkagelist);
        initViews();
        // The adapter reads the shared static list once, when the screen is created.
        SceneLinkageListAdapter mAdapter = new SceneLinkageListAdapter(SceneLinkageListActivity.this,
                MyApplication.mLinkageBean);
        mLilnkageLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    private void initViews() {
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) this.findViewById(R.id.title);
        mTitle.setText("已添加的联动");
        Button mChannel = (Button) this.findViewById(R.id.binding_channel);
        mChannel.setOnClickListener(this);
        mLilnkageLv = (ListView) this.findViewById(R.id.lilnkage_lv);
        Button completeBt = (Button) this.findViewById(R.id.complete_bt);
        completeBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                // 给上一个界面操作的结果通过intent的result传给其
                // 的onActivityResult回调
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.binding_channel:// 添加通道
                Intent intent = new Intent(this, SceneLinkageActivity.class);
                intent.putExtra("state", "1");
                // The state extra is put twice with the same value, so SceneLinkageActivity
                // receives state "1".
                startActivity(intent.putExtra("state", "1"));
                // No result is set before finishing, so the caller receives Android's default
                // RESULT_CANCELED for this screen.
                finish();
                break;
            case R.id.complete_bt:// 完成
                // Complete behaves exactly like back: it returns the incoming intent under
                // RESULT_OK.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }
}
