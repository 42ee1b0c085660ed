package com.obrevio.tinyinvoice.activity

import android.view.View
import refresh.RefreshLoadMoreChecker

/**
 * Allows pull-to-refresh everywhere and always disables load-more, since canLoadMore returns
 * false.
 */
class TimesActivitySetSwipeRefreshLayoutClosure internal constructor() : RefreshLoadMoreChecker {

    override fun canRefresh(view: View?): Boolean {
        return true
    }

    override fun canLoadMore(view: View?): Boolean {
        return false
    }
}
