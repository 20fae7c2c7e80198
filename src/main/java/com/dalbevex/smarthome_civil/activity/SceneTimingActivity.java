/*
 * Lets the user choose a time of day and returns it as text to the caller. The switch controls
 * whether the time row opens a picker. When it is turned on, the row's click goes to this
 * activity; when it is turned off, the text resets to "00:00:00" and the row stops responding. A
 * picked time is written into mTimeTv, and saving returns that text as the "time" extra with
 * RESULT_OK.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.SwitchButton;

import java.util.Calendar;
import java.util.Date;

/**
 * 定时添加
 */
public class SceneTimingActivity extends Activity implements View.OnClickListener {
    private TextView mTimeTv;
    private SwitchButton mStartBt;
    /**
     * The anonymous toggle and picker listeners use this reference for the activity as click
     * listener and as context.
     */
    private SceneTimingActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(SceneTimingActivity.this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(SceneTimingActivity.this);
        mActivity = this;
        setContentView(R.layout.activity_scene_timing);
        initViews();
    }

    private void initViews() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // No click listener is set on the row here; only the toggle callback attaches or removes
        // it.
        final RelativeLayout mTimeRl = (RelativeLayout) findViewById(R.id.time_rl);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        TextView keep_tv = (TextView) findViewById(R.id.keep_tv);
        keep_tv.setOnClickListener(this);

        mStartBt = (SwitchButton) findViewById(R.id.state_bt);
        mStartBt.setOnToggleChanged(new SwitchButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    mTimeRl.setOnClickListener(mActivity);
                } else {
                    // Turning the switch off resets the shown time, so a later save returns
                    // "00:00:00".
                    mTimeTv.setText("00:00:00");
                    mTimeRl.setOnClickListener(null);
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.keep_tv:
                Log.e("time-------->", "time-------->" + mTimeTv.getText().toString());
                // The text shown is returned as it stands, including the layout's initial text if
                // no time was picked.
                setResult(Activity.RESULT_OK, getIntent().putExtra("time", mTimeTv.getText().toString()));
                finish();
                break;
            case R.id.time_rl:

                // The picker offers hours and minutes only, and the seconds in the HH:mm:ss text
                // come from the Date it returns.
                TimePickerView pvTime = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mTimeTv.setText(ToolUtils.dateToString(date, "HH:mm:ss"));
                    }
                }).setType(TimePickerView.Type.HOURS_MINS).build();
                // The picker opens preset to the current time.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                break;
        }
    }
}
