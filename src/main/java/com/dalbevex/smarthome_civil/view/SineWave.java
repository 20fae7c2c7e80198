/*
 * View drawing a sine curve across its width with a phase that an animator can move. startAni runs
 * a linear, endlessly repeating animator that sweeps mPhase from 0 to 2π each second and redraws
 * on every step; stopAni cancels it and leaves the last phase, so the curve stays where it
 * stopped. onDraw builds the whole path again from the current width, height and phase.
 */
package com.dalbevex.smarthome_civil.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalbevex.smarthome_civil.R;

/**
 * 正弦波: two periods of a sine curve across the view; between startAni and stopAni the wave moves
 * along, stopAni leaves it still.
 */
public class SineWave extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ValueAnimator mAnimator;
    private float mPhase = 0;

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.selected));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * 开始波动
     */
    public void startAni() {
        // Stopping first means repeated starts never leave two animators running.
        stopAni();
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * 停止波动
     */
    public void stopAni() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animator when the view leaves the window keeps it from redrawing a detached
        // view.
        stopAni();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // A third of the height keeps the peaks inside the view: on a 90 px view the curve spans
        // 15 to 75 px.
        float amplitude = getHeight() / 3f;
        mPath.reset();
        // Points every 2 px joined by straight lines approximate the curve; x runs up to and
        // including w.
        for (int x = 0; x <= w; x += 2) {
            // 4π over the width gives two full periods: at w = 400, x = 100 is a quarter of the
            // way, a phase of π. Subtracting mPhase moves the wave right as the phase grows, and
            // Math.max avoids dividing by zero when the width is 0.
            float y = mid + (float) (amplitude * Math.sin(4 * Math.PI * x / Math.max(w, 1) - mPhase));
            if (x == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
