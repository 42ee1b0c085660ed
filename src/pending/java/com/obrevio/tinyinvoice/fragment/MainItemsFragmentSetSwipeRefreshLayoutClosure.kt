package com.obrevio.tinyinvoice.fragment

import android.view.View
import refresh.RefreshLoadMoreChecker

/**
 * Pull-to-refresh is always allowed; loading more is never offered.
 */
class MainItemsFragmentSetSwipeRefreshLayoutClosure() : RefreshLoadMoreChecker {
    override fun canLoadMore(scroll: View?): Boolean {
        return false
    }

    override fun canRefresh(scroll: View?): Boolean {
        return true
    }
}
