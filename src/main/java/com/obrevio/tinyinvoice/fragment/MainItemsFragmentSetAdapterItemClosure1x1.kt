/*
 * Binds one row of a two-level list, using the row's view type (a layout id) to pick the branch.
 * Child rows show an item's name and a divider. Parent rows show a group name and an expand
 * indicator. A child row reads its parent's model through the adapter, so the adapter's parent
 * lookup and model list must agree when the bind runs.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand
import app.util.AppUtils

internal class MainItemsFragmentSetAdapterItemClosure1x1(
    private val fragment: Main_ItemsFragment,
    private val adapter: BindingAdapter
  ) : Function1<BindingViewHolder, Unit> {
  override operator fun invoke(onBind: BindingViewHolder) {
    val itemViewType: Int = onBind.getItemViewType()
    if (itemViewType == R.layout.item_main_item_child) {
      val clLayout: ConstraintLayout = onBind.findView(R.id.cl_layout)
      val tvDescription: TextView = onBind.findView(R.id.tv_description)
      val tvLine: TextView = onBind.findView(R.id.tv_line)
      clLayout.setBackgroundResource(R.drawable.selectbackgroud1)
      // The double bang throws if a child model arrives without its ItemsDao.
      val itemsDao: ItemsDao = onBind.getModel<Group2Model>().itemsDao!!
      tvDescription.setText(itemsDao.getItemName())
      // The divider is set visible first because holders are reused, and an earlier bind as a last
      // child may have left it gone.
      tvLine.setVisibility(View.VISIBLE)
      // The divider is hidden under the last child of its group
      if (adapter.getModelOrNull<ItemExpand>(onBind.findParentPosition()) != null) {
        // Example: if the parent's sublist holds three models and this row's model is at index 2,
        // that equals 3 - 1, so the divider is removed. When getModelOrNull finds no parent model,
        // the check is skipped.
        if (adapter.getModel<ItemExpand>(onBind.findParentPosition()).itemSublist!!.indexOf(onBind.getModelOrNull<Any>()) ==
                (adapter.getModel<ItemExpand>(onBind.findParentPosition()).itemSublist as MutableList<Any?>).size - 1) {
          tvLine.setVisibility(View.GONE)
        }
      }
    } else if (itemViewType == R.layout.item_main_title_parent) {
      val tvTitle: TextView = onBind.findView(R.id.tv_title)
      val ivStatus: ImageView = onBind.findView(R.id.iv_status)
      val parentLine: TextView = onBind.findView(R.id.parent_line)
      tvTitle.setText(onBind.getModel<Group1Model>().name)
      ivStatus.setSelected(onBind.getModel<Group1Model>().itemExpand)
      val params = ivStatus.getLayoutParams() as RelativeLayout.LayoutParams
      // The 20 dp end margin is converted to pixels through AppUtils for the fragment's activity.
      params.setMarginEnd(AppUtils.dpToPx(fragment.mActivity, 20.0F))
      ivStatus.setLayoutParams(params)
      // 4 is View.INVISIBLE and 0 is View.VISIBLE: the line hides while the group is expanded but
      // keeps its space.
      parentLine.setVisibility(if (onBind.getModel<Group1Model>().itemExpand) 4 else 0)
    }
  }
}
