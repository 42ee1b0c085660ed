/*
 * Sizes a single-column grid so its height fits its tallest item: after the normal grid measure it
 * fetches and measures every adapter position through the recycler, then sets the measured height
 * to the largest decorated child height and the width to the size given in the width spec.
 */
package com.obrevio.tinyinvoice.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@Deprecated
public class CustomGridLayoutManager extends GridLayoutManager {
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        int itemCount = getItemCount();
        int maxHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            measureChild(view, 0, 0);
            int height = getDecoratedMeasuredHeight(view);
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), maxHeight);

    }

    protected CustomGridLayoutManager() {
        // Passes a null context and a span count of one, so every row holds a single item.
        super(null, 1);
    }
}
