/*
 * Draws an autofocus bracket on the camera screen and turns a tapped point into a focus and
 * metering area for the legacy Camera API. focusAtPoint builds a 200-pixel square above the touch
 * point and keeps it for onDraw. It then maps the square into the camera's -1000..1000 coordinate
 * space and passes it to startAutoFocus. isFocusing blocks new focus requests until the caller
 * resets it through setFoucuing(false). clearFocusRect removes the bracket.
 */
package com.obrevio.tinyinvoice.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrevio.tinyinvoice.R;

import java.util.ArrayList;
import java.util.List;

public class OverCameraView extends AppCompatImageView {

    private Context context;
    private Paint paint;
    private Rect focusRect;
    private boolean isFocusing;

    public OverCameraView(Context context) {
        this(context, null);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    /**
     * Draws eight thin bars forming an L-shaped bracket at each corner, each arm 20 px long and 2
     * px thick, just outside the rectangle's edges. At the top-left, for example, one bar spans
     * left-2..left+20 above the top edge and another spans top..top+20 to the left of the left
     * edge.
     */
    private void drawFocusRect(Canvas canvas) {
        if (focusRect != null) {
            canvas.drawRect(focusRect.left - 2, focusRect.bottom, focusRect.left + 20, focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.bottom - 20, focusRect.left, focusRect.bottom, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.top - 2, focusRect.left + 20, focusRect.top, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.top, focusRect.left, focusRect.top + 20, paint);
            canvas.drawRect(focusRect.right - 20, focusRect.top - 2, focusRect.right + 2, focusRect.top, paint);
            canvas.drawRect(focusRect.right, focusRect.top, focusRect.right + 2, focusRect.top + 20, paint);
            canvas.drawRect(focusRect.right - 20, focusRect.bottom, focusRect.right + 2, focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.right, focusRect.bottom - 20, focusRect.right + 2, focusRect.bottom, paint);
        }
    }

    /**
     * Both helpers return the full default display size in pixels from WindowManager, and
     * focusAtPoint uses them as the divisors for its coordinate mapping.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    private void initPaint(Context context) {
        // Kept so focusAtPoint can look up the screen size later.
        this.context = context;
        paint = new Paint();
        paint.setColor(context.getColor(R.color.color_ff4477fe));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    public void clearFocusRect() {
        focusRect = null;
        // postInvalidate schedules the redraw that removes the bracket and can be called from a
        // thread other than the UI thread.
        postInvalidate();
    }

    public void startAutoFocus(Camera mCamera, Camera.AutoFocusCallback autoFocusCallback, Rect focusRect) {
        // No request is sent without a camera or while an earlier focus request is still pending.
        if (mCamera != null && !isFocusing) {
            try {
                List<Camera.Area> focusAreas = new ArrayList<>();
                // A weight of 1000 is the top of Camera.Area's allowed range, and the same single
                // area drives both focus and metering.
                Camera.Area fa = new Camera.Area(focusRect, 1000);
                focusAreas.add(fa);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusAreas(focusAreas);
                parameters.setMeteringAreas(focusAreas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); // 设置Mode
                // Any autofocus still running is cancelled before the new areas and mode are
                // applied.
                mCamera.cancelAutoFocus();
                mCamera.setParameters(parameters);
                mCamera.autoFocus(autoFocusCallback); // 自动对焦
                // This is reached only if every camera call above succeeded; an exception is
                // swallowed and leaves isFocusing false, so the next tap can try again.
                isFocusing = true;
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
    }

    public void focusAtPoint(Camera mCamera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The square runs from x-100 to x+100 and from y-300 to y-100, so it sits entirely above
        // the finger, in view pixels.
        focusRect = new Rect((int) (x - 100), (int) (y - 300), (int) (x + 100), (int) (y - 100));
        // Maps pixels onto -1000..1000. For example, on a 1080x1920 screen a tap at (540, 960)
        // gives left 440*2000/1080-1000 = -186, right 185, top 660*2000/1920-1000 = -313 and
        // bottom -105.
        int left = focusRect.left * 2000 / getScreenWidth(context) - 1000;
        int top = focusRect.top * 2000 / getScreenHeight(context) - 1000;
        int right = focusRect.right * 2000 / getScreenWidth(context) - 1000;
        int bottom = focusRect.bottom * 2000 / getScreenHeight(context) - 1000;
        // 限制在相机区域坐标范围(-1000, -1000)到(1000, 1000)内
        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        startAutoFocus(mCamera, autoFocusCallback, new Rect(left, top, right, bottom));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bracket is drawn first, so any content the ImageView paints afterwards lands over
        // it.
        drawFocusRect(canvas);
        super.onDraw(canvas);
    }

    public void setFoucuing(boolean isFoucuing) {
        // Callers must set this back to false, for example after the autofocus callback fires;
        // otherwise startAutoFocus ignores every later request.
        this.isFocusing = isFoucuing;
    }
}
