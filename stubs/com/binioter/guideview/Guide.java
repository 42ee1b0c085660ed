// Stand-in for com.binioter.guideview.Guide (GuideView): shows over the activity a dimming mask with a rounded hole around the target and the components beside it; a touch dismisses it when auto-dismiss is on, a vertical swipe is reported to the slide listener.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder builder;
    private Mask mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (mask != null) return;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        mask = new Mask(activity);
        root.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.visibilityListener != null) builder.visibilityListener.onShown();
    }

    public void dismiss() {
        if (mask == null) return;
        ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
        if (builder.visibilityListener != null) builder.visibilityListener.onDismiss();
    }

    private final class Mask extends FrameLayout {
        private final Paint dim = new Paint();
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF target = new RectF();
        private float downY;

        Mask(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            dim.setColor(Color.argb(builder.alpha, 0, 0, 0));
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            for (Component component : builder.components) addView(component.getView(LayoutInflater.from(context)));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] at = new int[2], self = new int[2];
            getLocationOnScreen(self);
            if (builder.target != null) {
                builder.target.getLocationOnScreen(at);
                target.set(at[0] - self[0], at[1] - self[1], at[0] - self[0] + builder.target.getWidth(), at[1] - self[1] + builder.target.getHeight());
                target.inset(-builder.padding, -builder.padding);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = builder.components.get(i);
                child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                float x = c.getFitPosition() == Component.FIT_END ? target.right - w : c.getFitPosition() == Component.FIT_CENTER ? target.centerX() - w / 2f : target.left;
                float y = c.getAnchor() == Component.ANCHOR_TOP ? target.top - h : c.getAnchor() == Component.ANCHOR_OVER ? target.top : target.bottom;
                if (c.getAnchor() == Component.ANCHOR_LEFT || c.getAnchor() == Component.ANCHOR_RIGHT) {
                    x = c.getAnchor() == Component.ANCHOR_LEFT ? target.left - w : target.right;
                    y = target.top;
                }
                x += c.getXOffset();
                y += c.getYOffset();
                child.layout((int) x, (int) y, (int) x + w, (int) y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            canvas.drawRoundRect(target, builder.corner, builder.corner, hole);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float dy = event.getY() - downY;
                // A swipe counts past 30 pixels here, whereas GuideView measures the same
                // threshold in dp.
                if (builder.slideListener != null && Math.abs(dy) > 30) builder.slideListener.onSlideListener(dy < 0 ? GuideBuilder.SlideState.UP : GuideBuilder.SlideState.DOWN);
                if (builder.autoDismiss) dismiss();
            }
            return !builder.outsideTouchable;
        }
    }
}
