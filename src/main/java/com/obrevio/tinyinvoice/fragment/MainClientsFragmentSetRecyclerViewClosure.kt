/*
 * Scroll listener that resets isLastRow1 to false once scrolling settles to idle. onScrolled does
 * nothing, and this listener never sets the flag to true itself.
 */
package com.obrevio.tinyinvoice.fragment

import androidx.recyclerview.widget.RecyclerView

class MainClientsFragmentSetRecyclerViewClosure : RecyclerView.OnScrollListener() {
    //是否滑动到最后一行
    var isLastRow1 = false
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (isLastRow1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            isLastRow1 = false
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }
}
