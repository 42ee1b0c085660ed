/*
 * Opens ItemsDetailsActivity for a tapped child row and passes the row's ItemsDao under the
 * "ItmeDao" extra. Taps do nothing while adapter.toggleMode is true. The activity is started from
 * the fragment, with the fragment's mActivity as the intent's context.
 */
package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import com.obrevio.tinyinvoice.activity.ItemsDetailsActivity
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder

internal class MainItemsFragmentSetAdapterItemClosure1x3(
    private val adapter: BindingAdapter,
    private val fragment: Main_ItemsFragment
  ) : Function2<BindingViewHolder, Int, Unit> {
  override operator fun invoke(onClick: BindingViewHolder, i: Int) {
    onClick.findParentPosition()
    val model: Group2Model = onClick.getModel<Group2Model>()
    onClick.getLayoutPosition()
    if (!adapter.toggleMode) {
      val intent: Intent = Intent(fragment.mActivity, ItemsDetailsActivity::class.java)
      intent.putExtra("ItmeDao", model.itemsDao)
      fragment.startActivity(intent)
    }
  }
}
