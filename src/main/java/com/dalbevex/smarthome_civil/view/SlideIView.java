/*
 * Row widget holding a content view and a menu view, shown by scrolling the row itself
 * horizontally through a Scroller between 0 (closed) and the menu's measured width (open). Touches
 * are tracked from the down event: onInterceptTouchEvent takes over once checkDrag sees a
 * horizontal drag, and onTouchEvent then moves the scroll with the finger, clamped to that range.
 * On release or cancel, settle animates to whichever end is nearer, and a touch landing during
 * that animation stops it where it is.
 */
package com.dalbevex.smarthome_civil.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的列表行: the content fills the row and the menu sits to its right. Dragging the row to
 * the left scrolls the menu into view; on release it settles fully open or closed. A tap on the
 * content of a closed row is reported through OnSlideDeleteListener.onItem, a tap on an open row
 * closes it.
 */
public class SlideIView extends ViewGroup {
    /**
     * Child 0, laid out to fill the row.
     */
    private View mContentView;
    /**
     * Child 1, laid out just right of the row so it is only seen when scrolled in.
     */
    private View mMenuView;
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Down position, for the slop test, and the last x seen, for the step between move events.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * Set once a move passes the slop horizontally, and cleared on up, cancel and each new down.
     */
    private boolean mDragging;
    private OnSlideDeleteListener mListener;

    public SlideIView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置内容与菜单
     */
    public void setContentView(View content, View menu) {
        // Replacing both children keeps the content at index 0 and the menu at index 1.
        removeAllViews();
        mContentView = content;
        mMenuView = menu;
        addView(content);
        addView(menu);
    }

    public void setOnSlideDeleteListener(OnSlideDeleteListener listener) {
        mListener = listener;
    }

    /**
     * 关闭菜单(带动画)
     */
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    private int getMenuWidth() {
        // A missing or GONE menu has width 0, which pins the row closed.
        return mMenuView != null && mMenuView.getVisibility() != GONE ? mMenuView.getMeasuredWidth() : 0;
    }

    private void smoothScrollTo(int x) {
        // A running scroll is stopped first so the new one starts from the current position.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // 250 ms from the current scroll to x; computeScroll then applies each step.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Each frame asks for another until the Scroller is done.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mContentView != null) {
            LayoutParams lp = mContentView.getLayoutParams();
            // The content's own LayoutParams height decides the row height; without params it
            // wraps.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
            // The content is always exactly as wide as the row.
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            height = mContentView.getMeasuredHeight();
        }
        if (mMenuView != null) {
            // The menu is as wide as it wants and as high as the content.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContentView != null) {
            mContentView.layout(0, 0, width, height);
        }
        if (mMenuView != null) {
            // The menu starts at the right edge of the row, so a scroll of its width shows all of
            // it.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
        // A menu that became narrower (or hidden) must not stay scrolled past its width.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is only recorded here; returning false lets children take it too.
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag is taken from the child that got the down event.
                if (checkDrag(ev)) {
                    mLastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down keeps the rest of the gesture coming here when no
                // child took it.
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDrag(ev)) {
                    // Moving the finger left raises the scroll: with a 200 px menu at 150, a move
                    // from x 300 to 250 gives 200, fully open; the clamp stops it at 0 and 200.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    settle();
                } else if (getScrollX() > 0) {
                    // A tap on an open row only closes it and does not report an item.
                    smoothCloseMenu();
                } else if (mListener != null) {
                    mListener.onItem(this);
                }
                // Reset after each gesture so the next one must pass the slop again.
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles, so the row never stays half open.
                settle();
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        // A finger that lands during a settle animation stops the row where it is.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Only a move past the touch slop that is more horizontal than vertical starts a drag, so
        // vertical list scrolling is not taken.
        if (dx > mTouchSlop && dx > dy) {
            mDragging = true;
            if (getParent() != null) {
                // From here on the parent, such as a list, may not take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    /**
     * Opens the menu when more than half of it shows, otherwise closes it.
     */
    private void settle() {
        // With a 200 px menu, a scroll of 101 opens it and a scroll of 100 closes it.
        smoothScrollTo(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0);
    }

    public interface OnSlideDeleteListener {
        void onItem(SlideIView slideDelete);
    }
}
