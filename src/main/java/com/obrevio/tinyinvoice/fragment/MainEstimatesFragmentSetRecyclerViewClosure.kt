/*
 * Scroll listener that ignores scroll deltas and only clears isLastRow1 once scrolling comes to
 * rest.
 */
package com.obrevio.tinyinvoice.fragment

import androidx.recyclerview.widget.RecyclerView

class MainEstimatesFragmentSetRecyclerViewClosure : RecyclerView.OnScrollListener() {
    /**
     * Public flag; this listener only resets it, when the scroll state becomes idle.
     */
    var isLastRow1 = false
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (isLastRow1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            isLastRow1 = false
        }
    }
}
