// Stand-in for io.feeeei.circleseekbar (CircleSeekBar): not served by the registry. A ring whose
// arc shows the progress; touching or dragging along it sets the value. No XML attributes are read.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Progress runs clockwise from the top: 0 at 12 o'clock, max a full turn.
 */
public class CircleSeekBar extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mMaxProcess = 100;
    private int mCurProcess;
    @Nullable
    private OnSeekBarChangeListener mListener;

    public CircleSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public CircleSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFFFF4081);
    }

    public void setMaxProcess(int maxProcess) {
        mMaxProcess = Math.max(0, maxProcess);
        mCurProcess = Math.min(mCurProcess, mMaxProcess);
        invalidate();
    }

    /**
     * Does not call the listener: only touches do.
     */
    public void setCurProcess(int curProcess) {
        mCurProcess = Math.max(0, Math.min(curProcess, mMaxProcess));
        invalidate();
    }

    public void setOnSeekBarChangeListener(@Nullable OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        mArcBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Square, centred in the view.
        float size = Math.min(mArcBounds.width(), mArcBounds.height());
        mArcBounds.inset((mArcBounds.width() - size) / 2, (mArcBounds.height() - size) / 2);
        canvas.drawOval(mArcBounds, mRingPaint);
        if (mMaxProcess > 0) {
            canvas.drawArc(mArcBounds, -90, 360f * mCurProcess / mMaxProcess, false, mProgressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the drag here rather than in a scrolling or sliding parent.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                double dx = event.getX() - getWidth() / 2f;
                double dy = event.getY() - getHeight() / 2f;
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                if (angle < 0) angle += 360;
                mCurProcess = (int) Math.round(angle / 360 * mMaxProcess);
                invalidate();
                if (mListener != null) mListener.onChanged(this, mCurProcess);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);
    }
}
