/*
 * A SurfaceView that draws a scrollable line chart on its own render thread: surfaceCreated starts
 * a loop that, about every 50 ms, applies glide deceleration to the horizontal offset, clears the
 * translucent surface and draws the axes, grid, y labels and data polyline. setData supplies the
 * values, the y start, the y step per grid row and one time label per point, and drawLine needs
 * the label list to be non-null once values are present. A finger drag shifts the offset directly
 * and feeds a VelocityTracker whose velocity becomes the glide speed after release. The UI thread
 * and the render thread share the offset and speed fields, and setSpeedCut and onTouchEvent
 * synchronize on the view.
 */
package com.dalbevex.smarthome_civil.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;

import com.dalbevex.smarthome_civil.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 实时曲线的View
 */
@SuppressLint("ClickableViewAccessibility")
public class LineChartSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Pixels added to each point's x position; kept between the bounds that setOffsetRange
     * computes.
     */
    private int mOffset = 0;//视图偏移
    /**
     * Pixels added to mOffset per frame while no finger is down; set from the tracker velocity on
     * each drag move.
     */
    private int mSpeed = 0;//松手时的滑动速率
    private boolean mIsTouch = false;//手指是否触摸
    /**
     * Frames counted while mSpeed is non-zero; reset to 0 once it reaches 0.
     */
    private int time = 0;
    /**
     * Velocity in pixels per 50 ms last read from the tracker; the glide formula decays from it.
     */
    private double xVelocity = 0;//滑行速率
    /**
     * Cleared when the offset is clamped at a bound, which stops the glide until a drag brings the
     * offset back inside the range.
     */
    private boolean isScroll = true;//是否可以向前滑
    // 是否在绘画
    private volatile boolean mIsDrawing;
    // 画布
    private Canvas mCanvas;
    // 折线画笔
    private Paint mPaint;
    private Paint mLinePaint;

    // 坐标画笔
    private Paint mCoordinatePaint;
    // xy字体画笔
    private Paint xyTextPaint;
    private Paint xTextPaint;
    // 折线的颜色
    private static final int DEFAULT_LINE_COLOR = Color.WHITE;
    private int mLineColor;
    // 折线的宽度
    private static final int DEFAULT_LINE_WIDTH = 1;
    private int mLineWidth;
    // x轴线的颜色
    private static final int DEFAULT_X_LINE_COLOR = 0xffD1DEE6;
    private int mXLineColor;
    // y轴线的颜色
    private static final int DEFAULT_Y_LINE_COLOR = 0xffD1DEE6;
    private int mYLineColor;
    // 控件的宽度
    private int mWidth;
    // 控件的高度
    private int mHeight;
    // 坐标轴的宽度
    private int mAxisWidth;
    // 坐标轴的高度
    private int mAxisHeight;
    // 默认控件宽度
    private static final int DEFAULT_WIDTH = 300;
    // 默认控件高度
    private static final int DEFAULT_HEIGHT = 200;
    // 坐标轴的刻度宽度
    private int mScaleHeight;
    /**
     * Pixel width of one x grid column, which is also the spacing between successive points.
     */
    private int mXScaleWidth;
    /**
     * Pixel height of one of the ten y grid rows.
     */
    private int mYScaleWidth;
    // 坐标轴的刻度长度
    private static final int DEFAULT_SCALE_HEIGHT = 4;
    // 内间距
    private int mPaddint;
    private static final int DEFAULT_PADDING = 30;
    // 坐标轴的刻度数
    private int mXScaleNum;
    // 横轴的最大值
    private int mXRange;
    private static final int DEFAULT_X_RANGE = 100;
    // 纵轴的最大值
    public static int DEFAULT_Y_RANGE = 100;
    private double mYRange;
    /**
     * Value drawn at the x axis; points and y labels are measured upward from it.
     */
    private double mLow;
    private double mRange;
    /**
     * Data values drawn left to right, one per grid column.
     */
    private List<Double> mLines;
    // x轴刻度的单位
    private static final int DEFAULT_X_UNIT = 10;
    private int mXUnit;
    // y轴刻度的单位
    private static int DEFAULT_Y_UNIT = 10;
    private double mYUnit;
    // x轴数字和坐标轴的距离
    private int mXBlank;
    private static final int DEFAULT_X_BLANK = 5;
    // y轴数字和坐标轴的距离
    private int mYBlank;
    private static final int DEFAULT_Y_BLANK = 5;
    /**
     * One label per point, indexed in step with mLines.
     */
    private List<String> mTime;

    public LineChartSurfaceView(Context context) {
        this(context, null);
    }

    public LineChartSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LineChartSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST uses the 300x200 dp default; any other mode takes the given size but never less
        // than the default, so an exact width of 200 dp still measures as 300 dp.
        if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = dp2px(DEFAULT_WIDTH);
        } else {
            mWidth = Math.max(widthSize, dp2px(DEFAULT_WIDTH));
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = dp2px(DEFAULT_HEIGHT);
        } else {
            mHeight = Math.max(heightSize, dp2px(DEFAULT_HEIGHT));
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 初始化
     */
    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Puts the surface above the window with a translucent format, so the CLEAR fill in draw
        // shows what lies behind rather than a solid background.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        mLineColor = DEFAULT_LINE_COLOR;
        mLineWidth = dp2px(DEFAULT_LINE_WIDTH);
        mXLineColor = DEFAULT_X_LINE_COLOR;
        mYLineColor = DEFAULT_Y_LINE_COLOR;
        mXRange = DEFAULT_X_RANGE;
        mYRange = DEFAULT_Y_RANGE;
        mXUnit = DEFAULT_X_UNIT;
        mYUnit = DEFAULT_Y_UNIT;
        mPaddint = dp2px(DEFAULT_PADDING);
        mScaleHeight = dp2px(DEFAULT_SCALE_HEIGHT);
        mLinePaint=new Paint();
        mCoordinatePaint = new Paint();
        mCoordinatePaint.setAlpha(80);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(dp2px(8));

        xTextPaint = new Paint();
        xTextPaint.setAntiAlias(true);
        xTextPaint.setTextSize(dp2px(6));
        xTextPaint.setColor(Color.WHITE);
        mPaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(5f);
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLineColor);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void run() {
        // Runs on mThread until surfaceDestroyed clears the flag; each pass updates the glide and
        // then renders one frame.
        while (mIsDrawing) {
            setSpeedCut();/*实现滑翔效果*/
            draw();
        }
    }

    private void draw() {
        try {
            long start = System.currentTimeMillis();
            mCanvas = mHolder.lockCanvas();
            // 清屏
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // 画坐标轴和刻度

            drawAxis();
            // 画曲线
            drawLine();

            long end = System.currentTimeMillis();
            // Sleeps out the rest of a 50 ms frame, which holds the loop near 20 frames per
            // second; a slower frame starts the next one at once.
            if (end - start < 50) {
                Thread.sleep(50 - (end - start));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is posted even when drawing throws, so the surface does not stay locked.
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    /**
     * 画坐标轴和刻度
     */
    private void drawAxis() {
        mCanvas.save();
        // Moves the origin to the bottom-left corner inside the padding, so heights above the axis
        // use negative y; drawLine applies the same translation.
        mCanvas.translate(mPaddint, mHeight - mPaddint);
        // 画两条轴线
        drawXYLine();
        // 画刻度
        drawXYScale();
        mCanvas.restore();
    }

    /**
     * 绘制曲线
     */
    private void drawLine() {
        mCanvas.save();
        mCanvas.translate(mPaddint, mHeight - mPaddint);
        if (mLines != null && mLines.size() > 0) {
            if (mTime.size() > 0) {
                for (int i = 1; i < mLines.size(); i++) {
                    // A value becomes a height of (value − mLow) / mYUnit rows of (mAxisHeight −
                    // mYBlank)/10 px each; e.g. mLow 20, mYUnit 5 and value 35 give 3 rows, which
                    // at 40 px per row is drawn at y −120.
                    float startValue = (float) ((mLines.get(i - 1) - mLow) / mYUnit) * (float) (((mAxisHeight - mYBlank) * 1.0 / 10));
                    // Point i sits i columns to the right of the y axis, shifted by mOffset.
                    int getStartX = (i - 1) * mXScaleWidth + mOffset;
                    float endValue = (float) (((mLines.get(i) - mLow) / mYUnit) * (float) ((mAxisHeight - mYBlank) * 1.0 / 10));
                    int getEndX = mXScaleWidth * i + mOffset;
                    // A segment is drawn only when both of its ends lie strictly inside the axis
                    // width, and the dot and label for its start point are drawn with it, so the
                    // last point gets neither.
                    if (getStartX > 0 && getStartX < mAxisWidth && getEndX > 0 && getEndX < mAxisWidth) {
                        mCanvas.drawLine(getStartX, -startValue, getEndX, -endValue, mLinePaint);
                        mCanvas.drawCircle(getStartX,-startValue,dp2px(4),mPaint);
                        // The label sits dp2px(10) below the axis, under the segment's start
                        // point.
                        mCanvas.drawText(mTime.get(i - 1), 0, mTime.get(i - 1).length(), (i - 1) * mXScaleWidth + mOffset, dp2px(10), xTextPaint);
                    }
                }
            }
        }
        mCanvas.restore();

    }

    /**
     * 实现滑翔的效果
     */
    private synchronized void setSpeedCut() {
        // 手指未触摸时，view按速率继续滑动
        if (!mIsTouch && isScroll) {
            // Glide applies only while no finger is down and the offset is not held at a bound.
            mOffset += mSpeed;
            setOffsetRange();
        }
        //惯性
        if (mSpeed != 0) {
            time++;
            // This equals v(1 − t/40)², so the speed falls from v toward 0 as time nears 40
            // frames; e.g. v = 20 starting from time 0 gives 19 at frame 1 and truncates to 0 at
            // frame 32, which resets time.
            mSpeed = (int) (xVelocity + (time * time * (xVelocity / (40 * 40))) - (xVelocity / 20 * time));
        } else {
            time = 0;
            mSpeed = 0;
        }
    }

    /**
     * 画坐标轴
     */
    private void drawXYLine() {
        //横坐标的长度设置为控件宽度减去两边内间距
        mAxisWidth = mWidth - mPaddint * 2;
        //纵坐标的长度设置为控件高度减去上下内间距
        mAxisHeight = mHeight - mPaddint * 2;
        mCoordinatePaint.setStrokeWidth(mLineWidth);
        mCoordinatePaint.setAntiAlias(true);
        // 画x坐标轴
        mCoordinatePaint.setColor(mXLineColor);
        mCanvas.drawLine(0, 0, mAxisWidth, 0, mCoordinatePaint);
        // 画y坐标轴
        mCoordinatePaint.setColor(mYLineColor);
        // The y axis reaches dp2px(10) above the top grid row.
        mCanvas.drawLine(0, 0, 0, -mAxisHeight - dp2px(10), mCoordinatePaint);
    }

    /**
     * 画刻度,根据设置的横纵轴最大值和刻度单位不同，可以画不同的坐标轴,我这里设置的横轴最大值为100，刻度单位是10,纵轴最大值100，刻度单位是10
     */
    private void drawXYScale() {
        // The defaults of 100 and 10 give 10 columns; these widths are recomputed on each frame,
        // and setOffsetRange reads the values left by the last frame.
        mXScaleNum = mXRange / mXUnit;
        mXBlank = dp2px(DEFAULT_X_BLANK);
        // 计算x轴刻度的宽度
        mXScaleWidth = (int) ((mAxisWidth - mXBlank) * 1.0 / mXScaleNum);
        // 画x轴刻度
        for (int i = 0; i < mXScaleNum; i++) {
            // Vertical grid lines at each column boundary reach as high as the y axis.
            mCanvas.drawLine(mXScaleWidth * (i + 1), 0, mXScaleWidth * (i + 1), -mAxisHeight - dp2px(10), mCoordinatePaint);
        }
        //画y轴刻度
        mYBlank = dp2px(DEFAULT_Y_BLANK);
        xyTextPaint.setColor(this.getResources().getColor(R.color.white));
        mYScaleWidth = (int) ((mAxisHeight - mYBlank) * 1.0 / 10);
        // Eleven labels for rows 0 to 10; row i reads mLow + i·mYUnit rounded half-up to two
        // decimals, e.g. mLow 20 and mYUnit 2.5 give 20.0, 22.5 and so on up to 45.0, while row 0
        // prints mLow unrounded.
        for (int i = 0; i <= 10; i++) {
            String text;
            if (i == 0) {
                text = mLow + "";
            } else {
                text = new BigDecimal(mLow + mYUnit * i).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
            }
            mCanvas.drawLine(0, -mYScaleWidth * i, dp2px(2), -mYScaleWidth * i, mCoordinatePaint);
            // Labels are drawn dp2px(30) to the left of the y axis, inside the padding.
            mCanvas.drawText(text, 0, text.length(), -dp2px(30), -mYScaleWidth * i, xyTextPaint);
        }
    }

    /**
     * 设置滑动范围
     */
    private void setOffsetRange() {
        if (mLines != null && mLines.size() > 0) {
            // E.g. 30 points with 59 px columns and 10 columns give −1770 + 590 + 2 = −1178, which
            // lets the last points scroll into view; minOffset lets the first point move two
            // columns right of the y axis.
            int maxOffset = -mXScaleWidth * mLines.size() + (mXScaleWidth * mXScaleNum + 2);
            int minOffset = mXScaleWidth * 2;
            if (mOffset > minOffset) {
                // Reaching a bound clamps the offset and clears isScroll, which ends the glide.
                isScroll = false;
                mOffset = minOffset;
            } else if (mOffset < maxOffset) {
                isScroll = false;
                mOffset = maxOffset;
            } else {
                isScroll = true;
            }
        }
    }

    private int lastX;
    private VelocityTracker velocityTracker;

    /**
     * view滑动
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain(); //建立VelocityTracker对象，准备跟踪事件滑动速率
        }
        velocityTracker.addMovement(event);
        // A unit of 50 ms gives the velocity in pixels per 50 ms, the same period as one frame, so
        // it can be added to mOffset each frame as mSpeed.
        velocityTracker.computeCurrentVelocity(50);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                mIsTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                //List集合中至少有10个元素时候拖动才有效
                if (mLines!=null&&mLines.size()>9){
                    int offsetX = x - lastX;
                    // The drag delta since the last event moves the chart, and the clamp in
                    // setOffsetRange keeps it in range; lists of nine or fewer points stay fixed
                    // and get no glide speed.
                    mOffset += offsetX;
                    setOffsetRange();
                    lastX = x;
                    //滑动后释放速率
                    xVelocity = velocityTracker.getXVelocity();
                    mSpeed = (int) xVelocity;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouch = false;

                break;
        }
        // The tracker is released on UP or CANCEL, and a new one is obtained on the next event.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.clear(); //滑动结束，清空速率记录
            velocityTracker.recycle(); //释放资源
            velocityTracker = null;
        }

        // Every event is consumed, so the MOVE and UP events that follow keep arriving at this
        // view.
        return true;
    }


    private SurfaceHolder mHolder;
    private Thread mThread;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
        // A new render thread starts each time the surface is created. surfaceDestroyed clears the
        // flag and waits until the loop has ended after its current frame.
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsDrawing = false;
        try {
            // Waits for the render thread so that no frame draws after the surface goes away; the
            // loop may first finish a sleep of up to 50 ms.
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mRange 纵坐标范围
     * @param mYUnit 每格代表的刻度
     * @param lines  传入的折线数据
     * @param mLow   纵坐标起始值
     * @param mTime  每个点对应的时间文字
     */
    public void setData(double mRange, double mYUnit, List<Double> lines, double mLow, List<String> mTime) {
        // The lists are kept by reference and read on every frame by the render thread, so later
        // changes to them appear on the next frame.
        this.mLines = lines;
        this.mYRange = mRange;
        this.mYUnit = mYUnit;
        this.mLow = mLow;
        this.mTime = mTime;
        invalidate();
    }

    /**
     * dp像素转换
     */
    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: e.g. density 2.75 and 30 dp give 82.5 + 0.5 = 83 px, and for
        // negative dp 0.5 is subtracted instead.
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }
}
