// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper): shows an image with a crop window that a drag on a corner resizes, turns it by 90-degree steps, o() resets the window to the whole image, and getCroppedImage() cuts the window out of the turned image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private Bitmap source;
    private Bitmap shown;
    private int degrees;
    /** The crop window, in the shown (turned) image's pixels. */
    private final RectF window = new RectF();
    private final Paint border = new Paint();
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(0xffffffff);
        border.setStrokeWidth(3);
    }

    /** Decodes the image off the main thread and shows it when ready. */
    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Decodes at full size and ignores the EXIF orientation, where the library samples
                // large images down and turns them by their EXIF tag; a failed decode shows
                // nothing.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
            Bitmap decoded = bitmap;
            post(() -> {
                source = decoded;
                show();
            });
        }).start();
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public void setRotatedDegrees(int degrees) {
        // Any turn puts the crop window back over the whole image; the library turns the window
        // along with the image.
        this.degrees = degrees;
        show();
    }

    /** Resets the crop window to the whole image and the turn to none. */
    public void o() {
        degrees = 0;
        show();
    }

    private void show() {
        if (source == null) return;
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
        window.set(0, 0, shown.getWidth(), shown.getHeight());
        setImageBitmap(shown);
    }

    public Bitmap getCroppedImage() {
        if (shown == null) return null;
        Rect r = new Rect();
        window.round(r);
        r.intersect(0, 0, shown.getWidth(), shown.getHeight());
        return r.isEmpty() ? null : Bitmap.createBitmap(shown, r.left, r.top, r.width(), r.height());
    }

    private RectF onScreen() {
        RectF rect = new RectF(window);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown != null) canvas.drawRect(onScreen(), border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null) return false;
        RectF rect = onScreen();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[][] corners = {{rect.left, rect.top}, {rect.right, rect.top}, {rect.left, rect.bottom}, {rect.right, rect.bottom}};
                corner = -1;
                // Only the four corners, within 60 px, can be dragged here; the library also drags
                // the edges and the whole window.
                for (int i = 0; i < 4; i++) if (Math.hypot(x - corners[i][0], y - corners[i][1]) < 60) corner = i;
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) return false;
                if (corner % 2 == 0) rect.left = Math.min(x, rect.right - 1); else rect.right = Math.max(x, rect.left + 1);
                if (corner < 2) rect.top = Math.min(y, rect.bottom - 1); else rect.bottom = Math.max(y, rect.top + 1);
                rect.offset(-getPaddingLeft(), -getPaddingTop());
                Matrix back = new Matrix();
                getImageMatrix().invert(back);
                back.mapRect(rect);
                window.set(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(shown.getWidth(), rect.right), Math.min(shown.getHeight(), rect.bottom));
                invalidate();
                return true;
            default:
                corner = -1;
                return true;
        }
    }
}
