/*
 * Tells the refresh layout that pull-to-refresh is always allowed and loading more is always
 * refused, whatever view is passed.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

class MainClientsFragmentSetSwipeRefreshLayoutClosure : ScrollBoundaryDecider {
    override fun canLoadMore(v: View?): Boolean {
        return false
    }

    override fun canRefresh(v: View?): Boolean {
        return true
    }
}
