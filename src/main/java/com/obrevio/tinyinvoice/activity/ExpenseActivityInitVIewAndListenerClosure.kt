/*
 * Scroll listener that clears its last-row flag once scrolling settles idle and the list cannot
 * move further down; onScrolled only passes through to the base class.
 */
package com.obrevio.tinyinvoice.activity

import androidx.recyclerview.widget.RecyclerView

class ExpenseActivityInitVIewAndListenerClosure internal constructor() : RecyclerView.OnScrollListener() {
    private var isLastRow = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Direction 1 means downward, so false here means the bottom has been reached.
            if (!recyclerView.canScrollVertically(1)) {
                isLastRow = false
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
