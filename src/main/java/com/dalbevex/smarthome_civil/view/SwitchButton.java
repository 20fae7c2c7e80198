/*
 * Custom on/off switch drawn by hand: a pill-shaped track with a white round knob at one end. A
 * click flips mToggleOn, redraws the view and tells the listener the new value; onDraw reads only
 * that flag and the view size.
 */
package com.dalbevex.smarthome_civil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalbevex.smarthome_civil.R;

/**
 * 开关按钮: a rounded track with a round knob. It starts off (grey track, knob left); a click
 * turns it on (blue track, knob right) or back off and reports the new state through
 * OnToggleChanged.
 */
public class SwitchButton extends View {
    private boolean mToggleOn = false;
    private OnToggleChanged mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes a tap go through performClick, where the state flips.
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onToggle receives the new value.
        mToggleOn = !mToggleOn;
        invalidate();
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
        // The super call still runs any OnClickListener that was set.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 by 28 dp, which resolveSize gives up to a smaller or exact size
        // from the parent.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as corner radius makes the ends semicircles.
        float radius = h / 2;
        mPaint.setColor(getResources().getColor(mToggleOn ? R.color.selected : R.color.unselected));
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob centre sits one radius from the chosen end: with w = 150 and h = 84 it is at 42
        // when off and 108 when on.
        float cx = mToggleOn ? w - radius : radius;
        // The knob is 3 px smaller than the track's end circle, so a rim of track colour shows
        // around it.
        canvas.drawCircle(cx, radius, radius - 3, mPaint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
