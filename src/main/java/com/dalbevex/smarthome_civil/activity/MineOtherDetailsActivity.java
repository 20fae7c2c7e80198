/*
 * Plays one extra device's video full screen. The device bean passed in the Intent under "bean"
 * supplies the title and the video address. onCreate builds the views, reads the bean, sets the
 * video path and adds a prepared listener that scales the picture. onResume calls start, so
 * playback starts or resumes each time the screen comes to the foreground.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.GetOtherDeviceInfo;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

public class MineOtherDetailsActivity extends Activity implements View.OnClickListener {

    private GetOtherDeviceInfo.DeviceInfoBean mBean;
    private WebView mWebView;
    private TextView mTitleTv;
    private VideoView mVideoView;
    private String mUrl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolUtils.setFullScreen(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mine_other);
        initViews();

        // Callers must pass the bean: without it mBean stays null and the getDeviceName call below
        // throws.
        if (getIntent().getSerializableExtra(
                "bean") != null) {
            mBean = (GetOtherDeviceInfo.DeviceInfoBean) getIntent().getSerializableExtra(
                    "bean");
        }
        if (!TextUtils.isEmpty(mBean.getDeviceName())) {
            mTitleTv.setText(mBean.getDeviceName());
        }
        // An empty link leaves the VideoView without a path, so the start call in onResume has
        // nothing to play.
        if (!TextUtils.isEmpty(mBean.getDeviceInfo())) {
            Uri mUri = Uri.parse(mBean.getDeviceInfo());
            mVideoView.setVideoPath(mUri.toString());
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // This mode fills the view while keeping the aspect ratio and crops what
                    // overflows; it needs API 16, as the annotation marks.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path set in onCreate is in place before the first onResume, so playback can begin as
        // soon as the player is prepared.
        mVideoView.start();
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.title);
        ImageView mBackTv = (ImageView) findViewById(R.id.back);
        mBackTv.setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video);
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
