package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off while a row inside it is being dragged, so the
 * drag gesture is not taken over by the page scroll.
 */
public class MyScrollView11 extends ScrollView {

    /**
     * True while a child drag is in progress; the view then neither intercepts nor scrolls.
     */
    private boolean isMove = false;

    public MyScrollView11(Context context) {
        super(context);
    }

    public MyScrollView11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView11(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While true, both touch methods return false, so the child gets every event and the page
     * stays still. The flag must be reset to false after the drag, or this view never scrolls
     * again.
     */
    public void setIsmove(boolean isMove) {
        this.isMove = isMove;
    }

    public boolean getIsmove() {
        return isMove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMove) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isMove) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
