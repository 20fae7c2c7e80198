/*
 * ImageView that draws an expanding, fading circle over its image. startWaveAnimation drives an
 * 800 ms animator whose value goes into mFraction, and each update redraws the view; onDraw turns
 * that fraction into radius and alpha. A negative mFraction means no ripple is drawn.
 */
package com.dalbevex.smarthome_civil.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalbevex.smarthome_civil.R;

/**
 * 水波纹图片: an ImageView that, on startWaveAnimation, draws a circle over its image growing from
 * the centre to the edge while fading out.
 */
public class RippleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction = -1;

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.selected));
    }

    /**
     * 开始水波纹动画
     */
    public void startWaveAnimation() {
        // A second start cancels the running animator so two animators do not write mFraction at
        // once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(800);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                // The last frame clears the ripple.
                if (mFraction >= 1f) {
                    // At the end the fraction is set to -1 so onDraw stops drawing the circle and
                    // the image is left clean.
                    mFraction = -1;
                }
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFraction >= 0) {
            // The largest radius is half the shorter side, so the circle ends touching the nearest
            // edges.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            // Alpha falls from 120 to 0 as the fraction grows, e.g. 60 at 0.5, when the radius is
            // also half of the largest one.
            mPaint.setAlpha((int) (120 * (1 - mFraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * mFraction, mPaint);
        }
    }
}
