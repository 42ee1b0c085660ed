/*
 * Tells the refresh layout that pull-to-refresh may always start and load-more never may, whatever
 * view is passed.
 */
package com.obrevio.tinyinvoice.activity

import android.view.View
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

class TimesActivitySetSwipeRefreshLayoutClosure internal constructor() : ScrollBoundaryDecider {

    override fun canRefresh(view: View?): Boolean {
        return true
    }

    override fun canLoadMore(view: View?): Boolean {
        return false
    }
}
