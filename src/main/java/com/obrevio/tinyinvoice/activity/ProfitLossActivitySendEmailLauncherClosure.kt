/*
 * Result callback that ignores what the launched screen returns, so nothing happens afterwards.
 */
package com.obrevio.tinyinvoice.activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class ProfitLossActivitySendEmailLauncherClosure internal constructor() : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult?) {

    }
}
