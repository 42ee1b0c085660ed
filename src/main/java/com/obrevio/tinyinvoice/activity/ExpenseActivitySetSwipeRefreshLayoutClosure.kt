/*
 * Lets the SmartRefreshLayout content always be pulled to refresh, while load-more is never
 * allowed, whatever the content view.
 */
package com.obrevio.tinyinvoice.activity

import android.view.View
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

class ExpenseActivitySetSwipeRefreshLayoutClosure internal constructor() : ScrollBoundaryDecider {
    override fun canLoadMore(content: View?): Boolean {
        return false
    }

    override fun canRefresh(content: View?): Boolean {
        return true
    }
}
