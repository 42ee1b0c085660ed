/*
 * RelativeLayout whose children can be cut off from touch. After setIntercept(true), every event
 * is intercepted and handled by the layout itself, and setIntercept(false) brings back the default
 * dispatch.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    private boolean intercept = false;

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on each event, so a change takes effect on the next event, even partway
        // through a gesture.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntercept(boolean in) {
        this.intercept = in;
    }
}
