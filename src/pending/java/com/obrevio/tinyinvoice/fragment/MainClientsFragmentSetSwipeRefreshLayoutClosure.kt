package com.obrevio.tinyinvoice.fragment

import android.view.View
import refresh.RefreshLoadMoreChecker

/**
 * Pull-to-refresh is always allowed and load-more is always turned off.
 */
class MainClientsFragmentSetSwipeRefreshLayoutClosure : RefreshLoadMoreChecker {
    override fun canLoadMore(v: View?): Boolean {
        return false
    }

    override fun canRefresh(v: View?): Boolean {
        return true
    }
}
