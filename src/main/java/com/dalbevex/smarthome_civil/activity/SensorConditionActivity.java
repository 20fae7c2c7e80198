/*
 * Collects a linkage condition for a sensor, with the "state" extra choosing the mode. In mode "1"
 * the value field and hint are hidden. In mode "0" the sheet offers greater-than/less-than choices
 * and saving needs a value. Any other mode offers occupied/unoccupied choices and returns only the
 * condition. Saving uses result code 2, while back uses RESULT_OK with the intent unchanged.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.ActionSheetDialog;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 添加、绑定联动条件界面
 */
public class SensorConditionActivity extends Activity implements View.OnClickListener {
    private EditText mConditionEt, mLinkageEt;
    private TextView mConditionTv, mHihtTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(SensorConditionActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(SensorConditionActivity.this);
        setContentView(R.layout.activity_scene_condition);
        initViews();
        // Only "1" hides the value input and its hint; every other state shows them.
        if (getIntent().getStringExtra("state").equals("1")) {
            mConditionEt.setVisibility(View.GONE);
            mHihtTv.setVisibility(View.GONE);
        } else {
            mConditionEt.setVisibility(View.VISIBLE);
            mHihtTv.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        Button keepBt = (Button) findViewById(R.id.keep_bt);
        keepBt.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("添加联动条件");
        RelativeLayout mConditionRl = (RelativeLayout) findViewById(R.id.condition_rl);
        mConditionRl.setOnClickListener(this);
        mHihtTv = (TextView) findViewById(R.id.tv_hiht);
        mConditionTv = (TextView) findViewById(R.id.condition_tv);
        mConditionEt = (EditText) findViewById(R.id.condition_et);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = getIntent();
                // Back reports RESULT_OK with no new extras, so the caller can tell it apart from
                // save, which uses result code 2.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.condition_rl:
                List<String> mChanneList;
                // Mode "0" offers comparison choices and every other mode offers presence choices.
                if (getIntent().getStringExtra("state").equals("0")) {
                    mChanneList = Arrays.asList("大于", "小于");
                } else {
                    mChanneList = Arrays.asList("有人", "无人");
                }
                new ActionSheetDialog(SensorConditionActivity.this).builder()
                        .setCancelable(false).setSheetItems(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(String content) {
                        // The choice is held only in this TextView; save reads it back from there.
                        mConditionTv.setText(content);
                    }
                }, mChanneList);
                break;
            case R.id.keep_bt:
                if (getIntent().getStringExtra("state").equals("0")) {
                    // In mode "0", an empty value field makes the save tap do nothing. The
                    // condition text is not checked, so it may still be the layout's default.
                    if (!TextUtils.isEmpty(mConditionEt.getText().toString())) {
                        // Result code 2 rather than RESULT_OK; the caller has to check for 2 to
                        // read these extras.
                        setResult(2, getIntent().putExtra("condition", mConditionTv.getText().toString())
                                .putExtra("value", mConditionEt.getText().toString()));
                        finish();
                    }
                } else {
                    // Outside mode "0", any text typed in the value field is not returned.
                    setResult(2, getIntent().putExtra("condition", mConditionTv.getText().toString()));
                    finish();
                }
                break;
        }
    }
}
