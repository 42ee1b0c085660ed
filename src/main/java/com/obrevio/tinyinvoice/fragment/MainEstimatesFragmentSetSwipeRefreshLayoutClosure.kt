/*
 * Refresh boundary rule: pull-to-refresh is always allowed and load-more is never allowed,
 * whatever the view.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

class MainEstimatesFragmentSetSwipeRefreshLayoutClosure: ScrollBoundaryDecider {
    override fun canRefresh(view: View?): Boolean {
        return true
    }

    override fun canLoadMore(view: View?): Boolean {
        return false
    }
}
