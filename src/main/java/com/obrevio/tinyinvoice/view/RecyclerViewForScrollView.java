package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView placed inside a ScrollView: while measure is enabled it measures itself at the full
 * height of its rows and leaves the scrolling to the outer view; disabled, it measures as a plain
 * RecyclerView.
 */
public class RecyclerViewForScrollView extends RecyclerView {

    private boolean measureEnabled = true;

    public RecyclerViewForScrollView(Context context) {
        super(context);
    }

    public RecyclerViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turned off, the view takes the parent's height and scrolls its own rows again. requestLayout
     * applies the change at the next measure pass.
     */
    public void setMeasureEnabled(boolean measureEnabled) {
        this.measureEnabled = measureEnabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (!measureEnabled) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        // Same cap as the list version: the largest size an AT_MOST spec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
