/*
 * Shows one network camera's playback screen. The title comes from the launching intent's "name"
 * extra, and the R.id.content container is filled with a MediaPlayOnlineFragment that does the
 * playing. The back view finishes the activity.
 */
package com.dalbevex.smarthome_civil.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalbevex.camera.bizideallibrary.MediaOnlineManager;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.fragment.MediaPlayOnlineFragment;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

/**
 * Description：网络摄像头播放
 */
public class MineCameraDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout mVideoFL;
    private MediaOnlineManager mManager;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_mine_other_details);
        initViews();
        // replace swaps out any fragment already in the container, such as one restored after the
        // activity is recreated, so only one playback fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,new MediaPlayOnlineFragment()).commit();
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        // A missing "name" extra yields null, which leaves the title empty.
        mTitle.setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
