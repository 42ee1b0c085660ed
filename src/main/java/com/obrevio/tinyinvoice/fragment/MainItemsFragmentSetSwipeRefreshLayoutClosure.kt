/*
 * Scroll boundary rule for the refresh layout: refresh is always allowed and load-more never is,
 * whatever view is passed in.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

class MainItemsFragmentSetSwipeRefreshLayoutClosure() : ScrollBoundaryDecider {
    override fun canLoadMore(scroll: View?): Boolean {
        return false
    }

    override fun canRefresh(scroll: View?): Boolean {
        return true
    }
}
