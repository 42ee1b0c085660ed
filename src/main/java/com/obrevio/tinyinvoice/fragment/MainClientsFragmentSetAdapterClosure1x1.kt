/*
 * Binds each row of the grouped clients list and picks the row kind by view type. Client child
 * rows show the company name and the email when it is present. They hide the divider on a group's
 * last child by finding the child's place in the parent group's sublist. Group title rows show the
 * group name and set the arrow's selected state from the group's expanded flag. They also hide the
 * header divider while the group is expanded.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model_C
import com.obrevio.tinyinvoice.dao.Group2Model_C
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand

class MainClientsFragmentSetAdapterClosure1x1(private val fragment: Main_ClientsFragment, private val adapter: BindingAdapter) :
    (BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingViewHolder) {
        if(holder.itemViewType== R.layout.item_main_client_child){
            val cl_layout = holder.findView<ConstraintLayout>(R.id.cl_layout)
            val tt_name = holder.findView<TextView>(R.id.tv_name)
            val tt_email = holder.findView<TextView>(R.id.tv_email)
            val tt_line = holder.findView<TextView>(R.id.tv_line)
            cl_layout!!.setBackgroundResource(R.drawable.selectbackgroud1)


            tt_name.text = holder.getModel<Group2Model_C>().clientDao!!.company

            // A null email and a zero-length email both hide the email view, so the row shows only
            // the company name; any other email is shown and made visible again.
            if (holder.getModel<Group2Model_C>().clientDao!!.email == null) {
                tt_email.visibility = View.GONE
            } else {
                if (holder.getModel<Group2Model_C>().clientDao!!.email!!.length == 0) {
                    tt_email.visibility = View.GONE
                } else {
                    tt_email.visibility = View.VISIBLE
                    tt_email.text = holder.getModel<Group2Model_C>().clientDao!!.email
                }
            }
            // the last child of a group shows no divider line
            tt_line.visibility = View.VISIBLE
            // This is the child's index in its parent's sublist. For example, with three children
            // the third has index 2, which equals size - 1, so its line is hidden.
            val indexOf =
                adapter.getModel<ItemExpand>(holder.findParentPosition()).itemSublist!!
                    .indexOf(holder._data)
            if (indexOf == adapter.getModel<ItemExpand>(holder.findParentPosition())
                    .itemSublist!!.size - 1
            ) {
                tt_line.visibility = View.GONE
            }

        }else if( holder.itemViewType== R.layout.item_main_title_parent){

            val t_Title = holder.findView<TextView>(R.id.tv_title)
            t_Title.text  = holder.getModel<Group1Model_C>().name

            val imageView = holder.findView<ImageView>(R.id.iv_status)
            imageView!!.isSelected = holder.getModel<Group1Model_C>().itemExpand


            // The cast requires the arrow to sit in a RelativeLayout. The end margin is 20 dp
            // converted to pixels against the fragment's activity.
            val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.marginEnd = AppUtils.dpToPx(fragment.mActivity,20f)
            imageView.layoutParams = layoutParams

            val textLine = holder.findView<TextView>(R.id.parent_line)
            // INVISIBLE rather than GONE keeps the divider's space, so the header keeps the same
            // height whether it is expanded or collapsed.
            textLine.visibility = if (holder.getModel<Group1Model_C>().itemExpand) View.INVISIBLE else View.VISIBLE
        }
    }

}
