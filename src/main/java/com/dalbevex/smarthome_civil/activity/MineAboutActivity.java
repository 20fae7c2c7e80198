/*
 * Static about screen that sets the title, fills the version line from the app's version name, and
 * closes on back.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

/**
 * 关于我们：应用名称、版本号和简介
 */
public class MineAboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_mine_about);
        initViews();
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("关于我们");
        TextView mVersionTv = (TextView) findViewById(R.id.version_tv);
        // Same wording as the version row of the Mine tab.
        if (!TextUtils.isEmpty(ToolUtils.getVersionName(this))) {
            // For example, version name 1.2.0 shows "版本号  V1.2.0". When the name is empty, the
            // layout's own text stays.
            mVersionTv.setText("版本号  V" + ToolUtils.getVersionName(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is wired to this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
