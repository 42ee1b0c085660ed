/*
 * Scroll listener whose only action is to reset isLastRow1 to false once scrolling comes to rest;
 * the flag is public, and onScrolled ignores the scroll deltas.
 */
package com.obrevio.tinyinvoice.fragment

import androidx.recyclerview.widget.RecyclerView

class MainItemsFragmentSetRecyclerViewClosure() : RecyclerView.OnScrollListener() {

    var isLastRow1 = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (isLastRow1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            isLastRow1 = false
        }
    }
}
