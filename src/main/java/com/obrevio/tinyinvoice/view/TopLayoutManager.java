/*
 * LinearLayoutManager whose smoothScrollToPosition scrolls until the target item's start edge
 * lines up with the start of the list area. Each request gets a new TopSnapScroller, and that
 * scroller ignores the snap preference.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TopLayoutManager extends LinearLayoutManager {

    private static class TopSnapScroller extends LinearSmoothScroller {


        TopSnapScroller(Context context) {
            super(context);
        }


        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            // The distance the view must move so that its start meets the box start. A view
            // starting at 500 with the box at 0 gives -500, moving it 500 px toward the start,
            // even when it is already fully visible.
            return (boxStart - viewStart);
        }

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        RecyclerView.SmoothScroller smoothScroller = new TopSnapScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * This is the constructor RecyclerView uses when the manager is named in its XML layoutManager
     * attribute.
     */
    public TopLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
