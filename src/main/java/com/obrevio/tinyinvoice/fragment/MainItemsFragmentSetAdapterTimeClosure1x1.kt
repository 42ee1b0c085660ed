/*
 * Binds each row of the expandable time list: child rows show one time entry's description,
 * billing label, date and hours:minutes, and parent rows show a group's name and expand state. The
 * adapter calls invoke once per bound holder, and the row's layout id picks the branch. For a
 * child row it asks the same adapter for the parent row and checks whether the child is the last
 * one in that parent's sublist, which decides whether the divider line shows.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

/**
 * fragment supplies the activity context and the time text format, while adapter is read to
 * resolve a child row's parent.
 */
class MainItemsFragmentSetAdapterTimeClosure1x1(private val fragment: Main_ItemsFragment, val adapter: BindingAdapter) : Function1<BindingAdapter.BindingViewHolder, Unit> {
    override fun invoke(it: BindingAdapter.BindingViewHolder) {
        when (it.getItemViewType()) {
            R.layout.item_main_time_child -> {
                val cl_layout = it.findView<ConstraintLayout>(R.id.cl_layout)
                val tv_description = it.findView<TextView>(R.id.tv_description)
                val tv_status = it.findView<TextView>(R.id.tv_status)
                val tv_date = it.findView<TextView>(R.id.tv_date)
                val tv_time = it.findView<TextView>(R.id.tv_time)
                val textview_line = it.findView<TextView>(R.id.textview_line)

                val model = it.getModel<Group2Model>()
                val myTimeDao = model.timeDao!!
                // A Waitbilled status is blanked, so the billed label is built from an empty
                // string and the status view is hidden further down.
                var stauStr = myTimeDao.status
                if ("Waitbilled" == stauStr) {
                    stauStr = ""
                }

                tv_description.setText(myTimeDao.timeDescription)

                tv_status.setText(InvoiceHelper.getInstance().getBilledLabel(fragment.mActivity, stauStr))

                tv_date.setText(myTimeDao.dateString)

                cl_layout.setBackgroundResource(R.drawable.selectbackgroud1)

                tv_time.setText(fragment.getText(InvoiceHelper.getInstance().padWithZero(myTimeDao.timeHours),
                        InvoiceHelper.getInstance().padWithZero(myTimeDao.timeMinutes)))

                // Rows are recycled, so both views are made visible again before the checks below
                // hide them; otherwise a reused row would keep a divider or status hidden from its
                // previous entry.
                textview_line.visibility = View.VISIBLE
                tv_status.visibility = View.VISIBLE

                if ("" == stauStr) {
                    tv_status.visibility = View.GONE
                }

                // the divider line is hidden under the last child of a group
                var isFinal = false
                val parentPosition = it.findParentPosition()

                // The parent's position is looked up in headers, footers or models in turn; footer
                // positions are offset by the header and model counts, and model positions by the
                // header count.
                val mParent = when {
                    adapter.isHeader(parentPosition) -> adapter.headers
                        .get(parentPosition) as? ItemExpand
                    adapter.isFooter(parentPosition) -> adapter.footers
                        .get(parentPosition - adapter.headerCount - adapter.modelCount) as? ItemExpand
                    else -> adapter.models?.getOrNull(parentPosition - adapter.headerCount) as? ItemExpand
                }

                if (mParent != null) {
                    // The child is last when its sublist index equals the size minus one, so with
                    // three children only the one at index 2 hides its divider.
                    val index:Int = (adapter.getModel(it.findParentPosition()) as ItemExpand).itemSublist!!.indexOf(it._data)
                    if (index == ((adapter.getModel(it.findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                        isFinal = true
                    }
                }

                if (isFinal) {
                    textview_line.visibility = View.GONE
                }


            }
            R.layout.item_main_title_parent -> {
                val title = it.findView<TextView>(R.id.tv_title)
                title.setText((it.getModel() as Group1Model).name)
                val iv_status = it.findView<ImageView>(R.id.iv_status)
                // While the group is expanded the arrow is selected and the parent's own line is
                // invisible; when it is collapsed the line shows.
                iv_status.isSelected = (it.getModel() as Group1Model).itemExpand
                val linetext = it.findView<TextView>(R.id.parent_line)
                linetext.visibility = if ((it.getModel() as Group1Model).itemExpand)
                    View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
