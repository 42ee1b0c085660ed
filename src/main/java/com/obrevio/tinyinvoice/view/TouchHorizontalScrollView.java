/*
 * HorizontalScrollView with a switch that takes over touch. While setIntercept(true) is in effect,
 * onInterceptTouchEvent claims every event, so children stop receiving them; with false, the
 * normal horizontal-scroll interception applies.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class TouchHorizontalScrollView extends HorizontalScrollView {
    private boolean intercept=false;
    public TouchHorizontalScrollView(Context context) {
        super(context);
    }

    public TouchHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true during a gesture makes the framework send CANCEL to the child that had it
        // and route the rest of the gesture here.
        if(intercept){
            return  true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean in){
        this.intercept=in;
    }
}
