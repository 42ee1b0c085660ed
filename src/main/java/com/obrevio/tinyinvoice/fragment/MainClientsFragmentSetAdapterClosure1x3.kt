/*
 * Opens the client details screen when a client row is clicked. It passes the row's clientDao as
 * the ClientDao extra and slides the new screen in from the right.
 */
package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.ClientsDetailsActivity
import com.obrevio.tinyinvoice.dao.Group2Model_C
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder

class MainClientsFragmentSetAdapterClosure1x3(private val adapter: BindingAdapter,
                        private val fragment: Main_ClientsFragment) :
    (BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingViewHolder, viewType: Int) {
        val parent = holder.findParentPosition()
        val child = holder.getModel<Group2Model_C>()
        val position = holder.layoutPosition
        // While the adapter is in toggle mode a click does nothing here, so selecting rows does
        // not open the details screen.
        if (!adapter.toggleMode) {
            val intent = Intent(fragment.mActivity, ClientsDetailsActivity::class.java)
            intent.putExtra("ClientDao", child.clientDao)
            fragment.startActivity(intent)
            fragment.mActivity!!.overridePendingTransition(
                R.anim.base_slide_right_in,
                R.anim.base_slide_remain_right
            )
        }
    }
}
