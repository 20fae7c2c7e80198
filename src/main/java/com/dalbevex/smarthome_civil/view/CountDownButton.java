package com.dalbevex.smarthome_civil.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮: onStart disables the button and shows the seconds left, once a second; when the time
 * is up, or on onStop, the button is enabled again with its own text.
 */
public class CountDownButton extends Button {
    private CountDownTimer mTimer;
    /**
     * The text the button had before the count down, put back by onStop.
     */
    private CharSequence mText;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     * @param millis 时长(毫秒)
     */
    public void onStart(long millis) {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mText = getText();
        }
        setEnabled(false);
        setText(millis / 1000 + "秒");
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                onStop();
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时并恢复按钮
     */
    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
        }
        setEnabled(true);
    }
}
