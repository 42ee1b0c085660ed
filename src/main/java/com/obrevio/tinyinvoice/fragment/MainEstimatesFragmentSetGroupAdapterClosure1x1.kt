/*
 * Binds the rows of the estimates list, which has two view types: parent group headers built from
 * Group1Model, and child rows built from Group2Model, each holding an InvoiceDao. A child row
 * shows a label, client, number, due text, a localized status and a total. It reads the fragment's
 * currency, label and IsMultiple flag, and asks setupAdapter for its parent group to decide
 * whether its divider shows. A header row shows its name and reflects whether it is expanded.
 * Views are recycled, so each branch sets every visual state it changes on both paths.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand


import app.util.AppUtils

@Suppress("MemberVisibilityCanBePrivate", "SpellCheckingInspection")
internal class MainEstimatesFragmentSetGroupAdapterClosure1x1(
    private  val fragment: Main_EstimatesFragment,
    private  val setupAdapter: BindingAdapter,
) : Function1<BindingAdapter.BindingViewHolder, Unit> {

    /** 这里是对binding数据注入到视图的绑定 */
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
            when (holder.itemViewType) { // 在onBind中可以根据itemViewType进行不同的视图绑定

                R.layout.item_main_e_p_c_child -> {
                    val ivCheck = holder.findView<ImageView>(R.id.iv_check)
                    val clLayout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                    val tvLabel = holder.findView<TextView>(R.id.tv_label)
                    val tvStatus = holder.findView<TextView>(R.id.tv_status)
                    val tvClientname = holder.findView<TextView>(R.id.tv_clientName)
                    val tvNumber = holder.findView<TextView>(R.id.tv_number)
                    val tvDuedate = holder.findView<TextView>(R.id.tv_duedate)
                    val rlPrice = holder.findView<LinearLayout>(R.id.price_rl)
                    val tvTotalPriceText = holder.findView<TextView>(R.id.total_price_text)
                    val lineView = holder.findView<TextView>(R.id.textview_line)

                    // The model is a Group2Model whose invoiceDao must be non-null here, because
                    // every read below uses !!.
                    val invoiceDao = holder.getModel<Group2Model>()
                    // Withdrawn is the default, so a null status or one not matched below is shown
                    // as withdrawn.
                    var statusStr = fragment.mActivity!!.getString(R.string.withdrawn)
                    // The total is the balance still due plus the amount paid; for example,
                    // balanceDue 30 and paidNum 70 give 100.
                    val totalPrice: Double = AppUtils.parseDouble(invoiceDao.invoiceDao!!.balanceDue) + AppUtils.parseDouble(invoiceDao.invoiceDao!!.paidNum)

                    if (invoiceDao.invoiceDao!!.status != null) {
                        when (invoiceDao.invoiceDao!!.status) {
                            "Issued" -> {
                                statusStr = fragment.mActivity!!.getString(R.string.issued)
                            }
                            "Withdrawn", "With drawn" -> {
                                // Both spellings of the withdrawn status map to the same string.
                                statusStr = fragment.mActivity!!.getString(R.string.withdrawn)
                            }
                            "Pending" -> {
                                statusStr = fragment.mActivity!!.getString(R.string.pending)
                            }
                            "Approved" -> {
                                statusStr = fragment.mActivity!!.getString(R.string.approved)
                            }
                        }
                    }
                    // The label, its background and the status colours are the same for every row;
                    // only the text values come from the invoice.
                    tvLabel.text = fragment.invoiceLabel
                    tvLabel.setBackgroundResource(R.drawable.solid_008cd8_4)
                    tvClientname.text = invoiceDao.invoiceDao!!.invoiceClientCompanyName
                    tvStatus.setBackgroundResource(R.drawable.solid_1a008cd8_6)
                    tvStatus.setTextColor(
                        ContextCompat.getColor(
                            fragment.mActivity!!,
                            R.color.color_ff008cd8
                        )
                    )
                    tvStatus.text = statusStr
                    tvDuedate.text = invoiceDao.invoiceDao!!.dueString
                    tvNumber.text = invoiceDao.invoiceDao!!.invoiceNum
                    // The amount is formatted first and then combined with the fragment's
                    // currency.
                    tvTotalPriceText.text = AppUtils.formatWithCurrency(
                        fragment.currency,
                        AppUtils.formatAmount(totalPrice)
                    )

                    // The background and divider are reset first because a recycled row may still
                    // carry the selected colour or a hidden divider from a previous item.
                    clLayout.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud)
                    lineView.visibility=View.VISIBLE
                    // hide the divider under the last child of an expanded group
                    if (setupAdapter.getModelOrNull<ItemExpand>(holder.findParentPosition()) != null){
                        // The row's index in its parent's itemSublist is compared with the last
                        // index: with three children, index 2 hides the divider while 0 and 1 keep
                        // it. If no parent model is found, the divider stays visible.
                        val list = setupAdapter.getModel<ItemExpand>(holder.findParentPosition()).itemSublist
                        val indexNum = list!!.indexOf(holder.getModelOrNull<Any>())
                        if (indexNum == (setupAdapter.getModel<ItemExpand>(holder.findParentPosition()).itemSublist as MutableList<Any?>).size - 1){
                            lineView.visibility = View.GONE
                        }
                    }

                    // In multiple-selection mode, swiping is turned off, the check icon shows and
                    // checked rows get the highlight colour. Otherwise swiping is restored and the
                    // icon is hidden.
                    if (fragment.IsMultiple) {
                        holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(false)
                        ivCheck.visibility = View.VISIBLE
                        if (invoiceDao.invoiceDao!!.ischecked) {
                            clLayout.setBackgroundResource(R.color.color_ffa3d7f3)
                            ivCheck.isSelected = true
                        } else {
                            ivCheck.isSelected = false
                        }
                    } else {
                        holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(true)
                        ivCheck.visibility = View.GONE
                    }
                }

                // A group header only reflects its name and its expanded state.
                R.layout.item_main_e_p_c_parent -> {
                    val tvTitle = holder.findView<TextView>(R.id.tv_title)
                    val ivStatus = holder.findView<ImageView>(R.id.iv_status)
                    val tvLine = holder.findView<TextView>(R.id.parent_line)

                    tvTitle.text = holder.getModel<Group1Model>().name
                    ivStatus.isSelected = holder.getModel<Group1Model>().itemExpand
                    // INVISIBLE rather than GONE keeps the space of the line while the group is
                    // expanded.
                    tvLine.visibility = if (holder.getModel<Group1Model>().itemExpand) View.INVISIBLE else View.VISIBLE

                }
            }
    }
}
