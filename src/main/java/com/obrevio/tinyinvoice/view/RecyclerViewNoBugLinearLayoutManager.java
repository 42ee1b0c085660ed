package com.obrevio.tinyinvoice.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives a list changed without a matching notify: RecyclerView then
 * throws "Inconsistency detected" from layout, which is caught here so the next layout redraws
 * the rows instead of crashing the screen.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is swallowed. That layout pass is then dropped with just
        // a printed stack trace, and any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Predictive animations replay the old layout, which is where a stale position throws.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
