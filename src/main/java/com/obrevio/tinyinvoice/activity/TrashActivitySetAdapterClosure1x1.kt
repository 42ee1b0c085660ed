/*
 * Binds one row of the trash list, which holds group header rows and invoice rows in one adapter.
 * Header rows show the group's name and whether it is expanded. Invoice rows get a type label, a
 * status badge, the paid and total amounts, the due and overdue texts, and either a swipe menu or
 * a check mark, depending on the activity's multi-select flag. The badge's text, colors and extra
 * lines are picked first by invoiceType and then by status. The label goes through
 * trashActivity.invoiceLabel, which this code writes and then reads back, so every bind call
 * shares that field.
 */
package com.obrevio.tinyinvoice.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter

/**
 * Used as the adapter's bind callback. It keeps no state of its own and reads mActivity, currency
 * and IsMultiple from trashActivity on every call, so those must be set before rows are bound, and
 * mActivity must be non-null.
 */
class TrashActivitySetAdapterClosure1x1(val trashActivity: TrashActivity):(BindingAdapter.BindingViewHolder) -> Unit{
    override fun invoke(p1: BindingAdapter.BindingViewHolder) {
        var onBind = p1
        onBind.run {
            // The view type is the row's layout resource id; rows with any other layout are left
            // untouched.
            when(itemViewType){
                R.layout.item_main_e_p_c_parent -> {
                    val getView = onBind.findView<TextView>(R.id.tv_title)
                    // Header rows must carry a Group1Model, otherwise the cast throws.
                    getView.text = (onBind.getModel<Any>() as Group1Model).name
                    val iv_status = onBind.findView<ImageView>(R.id.iv_status)
                    // The status icon is selected while the group is expanded and cleared while it
                    // is collapsed.
                    iv_status.isSelected = (onBind.getModel<Any>() as Group1Model).itemExpand
                }
                R.layout.item_main_trash_child ->{
                    val iv_check = onBind.findView<ImageView>(R.id.iv_check)
                    val cl_content = onBind.findView<ConstraintLayout>(R.id.cl_content)
                    val tv_status = onBind.findView<TextView>(R.id.tv_status)
                    val tv_no = onBind.findView<TextView>(R.id.tv_number)
                    val tvmoneylabel = onBind.findView<TextView>(R.id.tv_label)
                    val price_ll = onBind.findView<LinearLayout>(R.id.price_ll)
                    val paid_ll = onBind.findView<LinearLayout>(R.id.paid_ll)
                    val tv_paid_price_title = onBind.findView<TextView>(R.id.tv_paid_price_title)
                    val tv_paid_price_text = onBind.findView<TextView>(R.id.tv_paid_price_text)
                    val tv_total_price_text = onBind.findView<TextView>(R.id.tv_total_price_text)
                    val iv_overdue_unsent = onBind.findView<ImageView>(R.id.iv_overdue_unsent)
                    val tv_overdue = onBind.findView<TextView>(R.id.tv_overdue)
                    val tv_duedate = onBind.findView<TextView>(R.id.tv_duedate)
                    val tv_clientName = onBind.findView<TextView>(R.id.tv_clientName)
                    val tv_line = onBind.findView<TextView>(R.id.tv_line)
                    // This is the raw status from the invoice. Every branch below that recognizes
                    // it replaces it with a localized string, while the fallback branch leaves the
                    // raw value on the badge. invoiceDao must be non-null for every invoice row.
                    var allinvoicestatus = (onBind.getModel<Any>() as Group2Model).invoiceDao!!.status // 判断invoice的status
                    var invoiceclientbalance = AppUtils.toAmount((onBind.getModel<Any>() as Group2Model).invoiceDao!!.balanceDue)
                    var paidPrice = AppUtils.toAmount((onBind.getModel<Any>() as Group2Model).invoiceDao!!.paidNum)
                    // The total is the amount still owed plus the amount paid, taken before the
                    // Paid branch may rewrite paidPrice: a balance of 30 and a paid amount of 70
                    // give a total of 100.
                    val totalPrice = invoiceclientbalance + paidPrice
                    var allinvoice_duedatetext = (onBind.getModel<Any>() as Group2Model).invoiceDao!!.dueString
                    var allinvoice_overduetext = (onBind.getModel<Any>() as Group2Model).invoiceDao!!.overdueString
                    // A recycled holder can keep views shown by an earlier row, so the overdue
                    // text, paid line and unsent icon start hidden, and only the branches that
                    // need them show them again.
                    tv_overdue.visibility = View.GONE
                    paid_ll.visibility = View.GONE

                    iv_overdue_unsent.visibility = View.GONE

                    // These are the defaults, green text and green badges. The partial-paid paths
                    // set no colors of their own, so they keep these.
                    var bg_color = R.color.color_ff00A600


                    var shouldstatus = R.drawable.solid_1a00a600_6
                    var shouldtexttstatus = R.drawable.solid_00a600_4
                    // Only the type "Invoice" looks at status. The other known types get blue
                    // colors and their own short label, and their status text stays raw.
                    when ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.invoiceType) {
                        "Invoice" -> {
                            trashActivity.invoiceLabel = "INV"
                            when (allinvoicestatus) {
                                "Draft" -> {
                                    // Draft and Open are handled the same way: a partial invoice
                                    // shows as partially paid with its paid line, a sent one as
                                    // sent in blue, and anything else as draft in dark grey.
                                    // Partial is checked first, so a partial invoice that was also
                                    // sent still shows as partially paid.
                                    if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isPartialInv != 0){
                            // Partial
                            allinvoicestatus = trashActivity.mActivity!!.getString(R.string.partial_paid)
                            tv_paid_price_title.setText(R.string.paid)
                            paid_ll.visibility = View.VISIBLE
                            }else if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isSent == 1){
                                        // Sent
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.sent)
                                        shouldtexttstatus = R.drawable.solid_008cd8_4
                                        shouldstatus = R.drawable.solid_1a008cd8_6
                                        bg_color = R.color.color_ff008cd8
                                    }else{
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.draft)
                                        shouldtexttstatus = R.drawable.solid_222222_4
                                        shouldstatus = R.drawable.solid_1a222222_6
                                        bg_color = R.color.color_ff222222
                                    }
                                }
                                "Open" -> {
                                    if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isPartialInv != 0){
                                        // Partial
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.partial_paid)
                                        tv_paid_price_title.setText(R.string.paid)
                                        paid_ll.visibility = View.VISIBLE
                                    }else if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isSent == 1){
                                        // Sent
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.sent)
                                        shouldtexttstatus = R.drawable.solid_008cd8_4
                                        shouldstatus = R.drawable.solid_1a008cd8_6
                                        bg_color = R.color.color_ff008cd8
                                    }else{
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.draft)
                                        shouldtexttstatus = R.drawable.solid_222222_4
                                        shouldstatus = R.drawable.solid_1a222222_6
                                        bg_color = R.color.color_ff222222
                                    }
                                }
                                "Sent" -> {
                                    // A Sent status shows as partially paid when the invoice is
                                    // partial and as sent in blue otherwise; it never falls back
                                    // to draft.
                                    if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isPartialInv != 0){
                                        // Partial
                                        allinvoicestatus = trashActivity.mActivity!!.getString(R.string.partial_paid)
                                        tv_paid_price_title.setText(R.string.paid)
                                        paid_ll.visibility = View.VISIBLE
                                    }else{
                                    // Sent
                                    allinvoicestatus = trashActivity.mActivity!!.getString(R.string.sent)

                                    shouldtexttstatus = R.drawable.solid_008cd8_4
                                    shouldstatus = R.drawable.solid_1a008cd8_6
                                    bg_color = R.color.color_ff008cd8
                                    }
                                }
                                "Paid" -> {
                                    // Paid invoices always show the paid line, labelled as paid,
                                    // with grey colors.
                                    paid_ll.visibility = View.VISIBLE
                                    allinvoicestatus = trashActivity.mActivity!!.getString(R.string.paid)
                                    tv_paid_price_title.setText(R.string.paid)
                                    shouldtexttstatus = R.drawable.solid_909090_4
                                    shouldstatus = R.drawable.solid_1a909090_6
                                    bg_color = R.color.color_ff909090
                                    // A negative balance means more was paid than owed, so the
                                    // line is relabelled and shows the excess as a positive
                                    // amount: a balance of -20 and a paid amount of 120 give a
                                    // total of 100 and an overpaid amount of 20.
                                    if (invoiceclientbalance<0){
                                        paid_ll.visibility = View.VISIBLE
                                        tv_paid_price_title.setText(R.string.overpaid_by)
                                        paidPrice = invoiceclientbalance * (-1)
                                    }

                                }
                                "Overdue" -> {

                                    // Overdue rows are red and show the overdue text; the unsent
                                    // icon appears only when isSent is exactly 0.
                                    tv_overdue.visibility = View.VISIBLE
                                    shouldtexttstatus = R.drawable.solid_f42300_4
                                    shouldstatus = R.drawable.solid_1af42300_6
                                    bg_color = R.color.color_fff42300
                                    allinvoicestatus = trashActivity.mActivity!!.getString(R.string.overdue)
                                    if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isSent == 0){
                                        iv_overdue_unsent.visibility = View.VISIBLE
                                    }

                                    // Here the paid line needs isPartialInv to equal 1, whereas
                                    // the other branches accept any non-zero value.
                                    if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.isPartialInv == 1){
                                        tv_paid_price_title.setText(R.string.paid)
                                        paid_ll.visibility = View.VISIBLE
                                    }
                                }
                                else -> {
                                    // Any other status keeps its raw text and gets blue colors,
                                    // while the label is still INV from above.
                                    bg_color = R.color.color_ff008cd8
                                    shouldstatus = R.drawable.solid_1a008cd8_6
                                    shouldtexttstatus = R.drawable.solid_008cd8_4
                                }
                            }

                        }
                        "Estimates" -> {
                            bg_color = R.color.color_ff008cd8
                            shouldstatus = R.drawable.solid_1a008cd8_6
                            shouldtexttstatus = R.drawable.solid_008cd8_4
                            trashActivity.invoiceLabel = "EST"
                        }
                        "Purchase Orders" -> {

                            bg_color = R.color.color_ff008cd8
                            shouldstatus = R.drawable.solid_1a008cd8_6
                            shouldtexttstatus = R.drawable.solid_008cd8_4
                            trashActivity.invoiceLabel = "P.O"

                        }
                        "CreditMemos" -> {
                            bg_color = R.color.color_ff008cd8
                            shouldstatus = R.drawable.solid_1a008cd8_6
                            shouldtexttstatus = R.drawable.solid_008cd8_4
                            trashActivity.invoiceLabel = "C.M"

                        } else -> {
                                // For an unknown invoiceType no label is set, so the label field
                                // keeps whatever the last bound row stored in it.
                                bg_color = R.color.color_ff008cd8
                                shouldstatus = R.drawable.solid_1a008cd8_6
                                shouldtexttstatus = R.drawable.solid_008cd8_4
                            }
                    }
                    // The label is read back from the activity field written in the branches
                    // above.
                    tvmoneylabel.text = trashActivity.invoiceLabel
                    tvmoneylabel.setBackgroundResource(shouldtexttstatus)
                    tv_clientName.text = (onBind.getModel<Any>() as Group2Model).invoiceDao!!.invoiceClientCompanyName
                    tv_status.setBackgroundResource(shouldstatus)
                    // bg_color is a color resource used for the status text, while the badge
                    // background comes from shouldstatus.
                    tv_status.setTextColor(ContextCompat.getColor(trashActivity.mActivity!!,bg_color))
                    tv_status.setText(allinvoicestatus)
                    tv_no.text = (onBind.getModel<Any>() as Group2Model).invoiceDao!!.invoiceNum
                    // The overdue and due texts come preformatted from the invoice; the overdue
                    // text is only visible on Overdue rows.
                    tv_overdue.text = allinvoice_overduetext
                    tv_duedate.text = allinvoice_duedatetext


                    // Amounts are rounded and formatted with the activity's currency. The paid
                    // text is filled in even while its line is hidden.
                    tv_paid_price_text.text =  AppUtils.formatMoney(trashActivity.currency, AppUtils.roundAmount(paidPrice))
                    tv_total_price_text.text = AppUtils.formatMoney(trashActivity.currency, AppUtils.roundAmount(totalPrice))
                    tv_line.visibility = View.VISIBLE

                    val cl_layout = onBind.findView<ConstraintLayout>(R.id.cl_layout)
                    // The background is reset on each bind because a checked row in multi-select
                    // mode replaces it with a solid color, and a recycled holder would otherwise
                    // keep that color.
                    cl_layout.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud)

                    // In multi-select mode the swipe menu is disabled and the check mark shown,
                    // with the row tinted when its invoice is checked. Outside it, swiping is
                    // enabled again and the check mark is hidden.
                    if (trashActivity.IsMultiple) {
                        onBind.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(false)
                        iv_check.visibility = View.VISIBLE
                        if ((onBind.getModel<Any>() as Group2Model).invoiceDao!!.ischecked) {
                            cl_layout.setBackgroundResource(R.color.color_ffa3d7f3)
                            iv_check.isSelected = true
                        } else {
                            iv_check.isSelected = false
                        }
                    } else {
                        onBind.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(true)
                        iv_check.visibility = View.GONE
                    }
                }
            }
        }
    }
}
