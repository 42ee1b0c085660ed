/*
 * Measures a press by time, not by movement. ACTION_DOWN stamps pressStart and schedules the tick
 * runnable for the next animation frame. Each tick turns the elapsed time into progress and
 * redraws; it then either reports onProgress and reschedules itself, or at full progress reports
 * onFinish and stops. ACTION_UP or ACTION_CANCEL clears the press, resets the fill and reports
 * onCancel. The touch handler and tick share pressStart, whose value 0 means no press is running.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Button confirmed by holding it: while pressed, a fill of the progress color grows across the
 * rounded background; a press held for the whole duration reports onFinish, one released earlier
 * reports onCancel and the fill drops back. Labels placed inside it are drawn over the fill.
 */
public class BusinessSelectProgressView extends FrameLayout {

    /**
     * Time a press must last to finish; 750 ms held gives progress 0.5.
     */
    private static final long HOLD_DURATION_MS = 1500;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean clickEnabled = true;
    /**
     * Uptime of the running press, or 0 when there is none; tick stops on 0, and a release reports
     * onCancel only when it is not 0.
     */
    private long pressStart = 0L;
    private float progress = 0f;
    private OnLongClickStateListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (pressStart == 0L) {
                return;
            }
            // Elapsed time over the hold duration, capped at 1: 600 ms after the press gives 600 /
            // 1500 = 0.4.
            progress = Math.min(1f, (SystemClock.uptimeMillis() - pressStart) / (float) HOLD_DURATION_MS);
            invalidate();
            if (progress >= 1f) {
                // Cleared before onFinish so the finger lifting afterwards does not report
                // onCancel; progress stays at 1, which leaves the fill full.
                pressStart = 0L;
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onProgress(progress);
                }
                postOnAnimation(this);
            }
        }
    };

    public BusinessSelectProgressView(Context context) {
        this(context, null);
    }

    public BusinessSelectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, which would leave the background and fill
        // unpainted.
        setWillNotDraw(false);
    }

    /**
     * Whether a press starts the confirmation.
     */
    public void setISClick(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnLongClickStateListener(OnLongClickStateListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while disabled, so they fall through to the parent.
        if (!clickEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStart = SystemClock.uptimeMillis();
                postOnAnimation(tick);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressStart != 0L) {
                    pressStart = 0L;
                    progress = 0f;
                    invalidate();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        if (progress > 0f) {
            canvas.save();
            // Clipping keeps the rounded outline of the full bar: at width 300 and progress 0.4,
            // the left 120 px of the fill show.
            canvas.clipRect(0, 0, getWidth() * progress, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public interface OnLongClickStateListener {
        void onFinish();

        void onProgress(float percentage);

        void onCancel();
    }
}
