/*
 * Small replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not
 * served: only the members the app calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. When the content is scrolled to its top and the user drags down, the
 * content follows the finger (at half speed); let go past the trigger distance, the layout starts
 * refreshing: a spinner shows above the content and the OnRefreshListener is called. finishRefresh
 * moves the content back and hides the spinner.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final ProgressBar mProgress;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;
    private float mDownX;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        int size = mTriggerDistance * 3 / 4;
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (mTriggerDistance - size) / 2;
        addView(mProgress, lp);
    }

    /**
     * The content is the child that is not the spinner (the layout's one XML child).
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mProgress) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        mProgress.setVisibility(View.GONE);
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (mRefreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A downward drag is taken over only when the content cannot scroll further up.
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && !content.canScrollVertically(-1)) {
                    mPulling = true;
                    mDownY = ev.getY();
                }
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && dy > mTouchSlop) {
                    mPulling = true;
                    mDownY = ev.getY();
                    dy = 0;
                }
                if (mPulling) {
                    float offset = Math.max(0, dy / 2);
                    content.setTranslationY(offset);
                    mProgress.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationY() >= mTriggerDistance) {
                        mRefreshing = true;
                        content.animate().translationY(mTriggerDistance).setDuration(200).start();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        finishRefresh();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
