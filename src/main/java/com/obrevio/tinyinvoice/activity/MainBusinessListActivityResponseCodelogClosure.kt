/*
 * Error-dialog listener whose retry calls activity.restore() only when type is 2; cancel does
 * nothing.
 */
package com.obrevio.tinyinvoice.activity

import app.util.ErrorActionListener

class MainBusinessListActivityResponseCodelogClosure internal constructor(private val type:Int,private val activity:MainBusinessListActivity) : ErrorActionListener {
    override fun TryAgain() {
        if (type==2){
            activity.restore()
        }
    }

    override fun Cancel() {

    }
}
