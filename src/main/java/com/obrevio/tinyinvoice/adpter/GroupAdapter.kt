/*
 * Binds a two-level expandable invoice list: group header rows (Group1Model), invoice rows
 * (Group2Model) and a footer row. onBind picks the layout by view type; for invoice rows it
 * derives a localized status label, badge colors and paid/total amounts from the row's invoiceDao,
 * then formats the amounts with the currency read in setData or setData_1. The binding writes into
 * adapter-level var fields (views, amounts, status, drawables), so those fields hold only the most
 * recently bound row's values and are reassigned before use on each bind. Taps, expand toggles and
 * deletes are reported to the single onSwipeListener set through setOnDelListener.
 */
package com.obrevio.tinyinvoice.adpter

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.fragment.Main_InvoicesFragment
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

/**
 * preferences is read only for the "setting_currency" key, in setData and setData_1.
 */
class GroupAdapter(
    private val mContext: Context,
    private val myApplication: MyApplication,
    private val preferences: SharedPreferences,
) : BindingAdapter() {

    init {
        // Each model class is mapped to a layout, and that layout id becomes the itemViewType that
        // onBind's when switches on.
        addType<Group1Model>(R.layout.item_main_invoice_parent)
        addType<Group2Model>(R.layout.item_main_invoice_child)
        addType<Main_InvoicesFragment.Footer>(R.layout.food_null)

        onBind {
            when(itemViewType){
                R.layout.item_main_invoice_parent -> {
                    findView<TextView>(R.id.tv_title).text = getModel<Group1Model>().name
                    // The arrow is selected while the group is expanded; the divider under the
                    // header is INVISIBLE (still taking space) when expanded and VISIBLE when
                    // collapsed.
                    findView<ImageView>(R.id.iv_status).isSelected = getModel<Group1Model>().itemExpand
                    findView<TextView>(R.id.parent_line).visibility = if (getModel<Group1Model>().itemExpand) View.INVISIBLE else View.VISIBLE
                }
                R.layout.item_main_invoice_child -> {

                    // Views are looked up again on every bind because these fields are shared by
                    // all rows and would otherwise still point at another row's views.
                    invoices_check = findView(R.id.invoices_check)
                    invoices_layout = findView(R.id.invoices_layout)
                    invoice_label = findView(R.id.invoice_label)
                    invoices_status = findView(R.id.invoices_status)
                    invoices_client = findView(R.id.invoices_client)
                    overdue_unsent = findView(R.id.overdue_unsent)
                    invoices_number = findView(R.id.invoices_number)
                    overdue_text = findView(R.id.overdue_text)
                    invoices_duedate = findView(R.id.invoices_duedate)
                    paid_ll = findView(R.id.paid_ll)
                    paid_price_title = findView(R.id.paid_price_title)
                    paid_price_text = findView(R.id.paid_price_text)
                    total_price_text = findView(R.id.total_price_text)
                    textview_line = findView(R.id.textview_line)

                    // The !! throws if a child row's model carries no invoiceDao.
                    val invoiceDao = getModel<Group2Model>().invoiceDao
                    status = invoiceDao!!.status

                    // total is summed before the when block, so the Paid branch rewriting paid
                    // does not change it: balanceDue 30 and paidNum 70 give total 100.
                    balance= AppUtils.parseAmount(invoiceDao!!.balanceDue)
                    paid= AppUtils.parseAmount(invoiceDao!!.paidNum)
                    total = balance+paid

                    dueStr= invoiceDao!!.dueString
                    overdueStr= invoiceDao!!.overdueString

                    // Recycled rows may still show these from an earlier bind, so all three are
                    // hidden and each status branch shows only what it needs.
                    overdue_text!!.visibility = View.GONE
                    paid_ll!!.visibility = View.GONE
                    overdue_unsent!!.visibility = View.GONE
                    // Matching uses the raw stored status string and is case-sensitive; inside
                    // each branch status is then replaced by the localized label that is
                    // displayed.
                    when(status){
                        "Paid"->{
                            paid_ll!!.visibility = View.VISIBLE
                            drawable = R.drawable.solid_909090_4
                            status_drawable = R.drawable.solid_1a909090_6
                            status_text_color = R.color.color_ff909090

                            status = mContext.getString(R.string.paid)
                            paid_price_title!!.setText(R.string.paid)
                            // A negative balance means overpayment: with balance -20 and paid 120,
                            // total stays 100 and the paid line reads "overpaid by" 20.
                            if(balance<0){
                                paid_price_title!!.setText(R.string.overpaid_by)
                                paid = -1 * balance
                            }

                        }
                        "Sent"->{
                            // Any isPartialInv value other than 0 is treated as partially paid: a
                            // green badge, the paid row shown and the "partial paid" label.
                            if(invoiceDao!!.isPartialInv == 0){
                                drawable = R.drawable.solid_008cd8_4
                                status_drawable = R.drawable.solid_1a008cd8_6
                                status_text_color = R.color.color_ff008cd8

                                status = mContext.getString(R.string.sent)

                            }else{
                                paid_ll!!.visibility = View.VISIBLE

                                drawable = R.drawable.solid_00a600_4
                                status_drawable = R.drawable.solid_1a00a600_6
                                status_text_color = R.color.color_ff00A600
                                paid_price_title!!.setText(R.string.paid)
                                status = mContext.getString(R.string.partial_paid)

                            }
                        }
                        "Overdue"->{
                            overdue_text!!.visibility = View.VISIBLE

                            drawable = R.drawable.solid_f42300_4
                            status_drawable = R.drawable.solid_1af42300_6
                            status_text_color = R.color.color_fff42300
                            status = mContext.getString(R.string.overdue)
                            // The unsent marker appears only when isSent is exactly 0; a null
                            // isSent shows no marker.
                            if(invoiceDao!!.isSent != null && invoiceDao!!.isSent == 0){
                                overdue_unsent!!.visibility = View.VISIBLE
                            }
                            // A partially paid overdue invoice keeps the red overdue badge but
                            // also shows the paid amount.
                            if(invoiceDao!!.isPartialInv == 1){
                                paid_price_title!!.setText(R.string.paid)
                                paid_ll!!.visibility = View.VISIBLE
                            }
                        }
                        "Open"->{
                            // Open and Draft are handled identically: a non-partial invoice with
                            // isSent equal to 1 is displayed as Sent, and a null or other isSent
                            // value is displayed as Draft.
                            if(invoiceDao!!.isPartialInv == 0){
                                if(invoiceDao!!.isSent != null && invoiceDao!!.isSent == 1){
                                    drawable = R.drawable.solid_008cd8_4
                                    status_drawable = R.drawable.solid_1a008cd8_6
                                    status_text_color = R.color.color_ff008cd8

                                    status = mContext.getString(R.string.sent)

                                }else{
                                    drawable = R.drawable.solid_222222_4
                                    status_drawable = R.drawable.solid_1a222222_6
                                    status_text_color = R.color.color_ff222222
                                    status = mContext.getString(R.string.draft)
                                }

                            }else{
                                paid_ll!!.visibility = View.VISIBLE

                                drawable = R.drawable.solid_00a600_4
                                status_drawable = R.drawable.solid_1a00a600_6
                                status_text_color = R.color.color_ff00A600
                                paid_price_title!!.setText(R.string.paid)
                                status = mContext.getString(R.string.partial_paid)

                            }
                        }
                        "Draft"->{
                            if(invoiceDao!!.isPartialInv == 0){
                                if(invoiceDao!!.isSent != null && invoiceDao!!.isSent == 1){
                                    drawable = R.drawable.solid_008cd8_4
                                    status_drawable = R.drawable.solid_1a008cd8_6
                                    status_text_color = R.color.color_ff008cd8

                                    status = mContext.getString(R.string.sent)

                                }else{
                                    drawable = R.drawable.solid_222222_4
                                    status_drawable = R.drawable.solid_1a222222_6
                                    status_text_color = R.color.color_ff222222
                                    status = mContext.getString(R.string.draft)
                                }

                            }else{
                                paid_ll!!.visibility = View.VISIBLE

                                drawable = R.drawable.solid_00a600_4
                                status_drawable = R.drawable.solid_1a00a600_6
                                status_text_color = R.color.color_ff00A600
                                paid_price_title!!.setText(R.string.paid)
                                status = mContext.getString(R.string.partial_paid)

                            }
                        }
                    }

                    // The label text is fixed; only its background changes with the status.
                    invoice_label!!.setText("INV")

                    // drawable, status_drawable and status_text_color are the resource ids chosen
                    // by the status branch above.
                    invoice_label!!.setBackgroundResource(drawable)
                    invoices_client!!.setText(invoiceDao!!.invoiceClientCompanyName)
                    invoices_status!!.setBackgroundResource(status_drawable)
                    invoices_status!!.setTextColor(
                        ContextCompat.getColor(
                            mContext, status_text_color
                        )
                    )
                    invoices_status!!.setText(status)
                    invoices_number!!.setText(invoiceDao!!.invoiceNum)

                    overdue_text!!.setText(overdueStr)
                    invoices_duedate!!.setText(dueStr)

                    // paid here may be the overpaid amount computed in the Paid branch; both
                    // amounts are rounded by AppUtils before formatting with the preference
                    // currency.
                    paid_price_text!!.setText(AppUtils.formatCurrency(currency,AppUtils.roundAmount(paid)))
                    total_price_text!!.setText(AppUtils.formatCurrency(currency,AppUtils.roundAmount(total)))
                    // The default background is reapplied on every bind so a highlight from
                    // multi-choice mode does not stay on a recycled row.
                    invoices_layout!!.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud)
                    // The divider is shown by default and is hidden below only for the last child
                    // of its group.
                    textview_line!!.visibility = View.VISIBLE
                    // Hide the divider under the last child of a group
                    if(findParentPosition()!=-1 && getModel<Any?>(findParentPosition())!=null){
                        val itemSublist = getModel<ItemExpand>(findParentPosition()).itemSublist!!
                        // indexOf finds the bound model in the parent's sublist by equality; when
                        // it equals size - 1 the row is the group's last child.
                        val indexOf = itemSublist.indexOf(getModelOrNull<Any>())
                        if (indexOf == ((getModel<ItemExpand>(findParentPosition()).itemSublist as MutableList<Any?>).size -1)){
                            textview_line!!.visibility = View.GONE
                        }
                    }
                    // In multi-choice mode swipe is disabled, so the delete menu cannot open, and
                    // the check icon reflects invoiceDao.ischecked, with checked rows also given a
                    // highlighted background.
                    if (isMultiple_choice){
                        findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(false)
                        invoices_check!!.visibility = View.VISIBLE
                        if(!getModel<Group2Model>().invoiceDao!!.ischecked){
                            invoices_check!!.isSelected = false
                        }else{
                            invoices_layout!!.setBackgroundResource(R.color.color_ffa3d7f3)
                            invoices_check!!.isSelected = true
                        }
                    }else{
                        findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(true)
                        invoices_check!!.visibility = View.GONE
                    }
                }
            }
        }
        // Both branches call expandOrCollapse(), so a tap always toggles the group, and the
        // listener receives itemExpand after the toggle together with the group's idname.
        onFastClick(R.id.invoices_layout_parent){
            if (getModel<ItemExpand>().itemExpand){
                expandOrCollapse()
            }else{
                expandOrCollapse()
            }
            val model = getModel<Group1Model>()
            if (mOnSwipeListener != null){
                mOnSwipeListener!!.onExpand(getModel<ItemExpand>().itemExpand,model.idname)
            }
        }
        onClick(R.id.invoices_layout){
            val findParentPosition = findParentPosition()
            val model =  getModel<Group2Model>()
            // layoutPosition is the row's index in the flat list, which includes group headers,
            // not its index within its group.
            val findPosition = layoutPosition
            if (mOnSwipeListener != null){
                mOnSwipeListener!!.onContent(model,findParentPosition,findPosition)
            }
        }
        // The row is removed from its group's sublist as well as from the flat list, so that a
        // later collapse and expand does not bring it back.
        onFastClick(R.id.btnDelete){
            if (mOnSwipeListener != null){
                val model =  getModel<Group2Model>()
                val findParentPosition = findParentPosition()
                val findPosition = layoutPosition
                var idname =""
                // idname stays empty for a row with no parent header, and only the flat list is
                // changed.
                if (findParentPosition!=-1){
                     idname = getModel<Group1Model>(findParentPosition).idname
                    (getModel<ItemExpand>(findParentPosition).itemSublist as MutableList<Any?>).remove(model)
                    mutable.removeAt(findPosition)
                    notifyItemRemoved(findPosition)
                }else{
                    mutable.removeAt(findPosition)
                    notifyItemRemoved(findPosition)
                }

                // The listener is called after the removal, with the positions the row had before
                // it was removed.
                mOnSwipeListener!!.onDel(model,findParentPosition,findPosition,idname)
            }
        }
    }

    /**
     * These view references belong to whichever child row was bound last and are reassigned at the
     * start of every child bind.
     */
    var invoice_label: TextView?=null
    var invoices_status: TextView?=null
    var invoices_client: TextView?=null
    var invoices_number: TextView?=null
    var invoices_duedate: TextView?=null
    var paid_price_title: TextView?=null
    var paid_price_text: TextView?=null
    var total_price_text: TextView?=null
    var paid_ll: LinearLayout?=null
    var overdue_text: TextView?=null
    var overdue_unsent: ImageView?=null
    var textview_line: TextView?=null

    var invoices_check: ImageView?=null
    var invoices_layout: ConstraintLayout?=null


    /**
     * Amounts parsed from the invoice; balance can be negative for an overpaid invoice.
     */
    var balance : Double = 0.0
    var paid : Double = 0.0
    var total : Double = 0.0
    /**
     * Starts as "$" and is overwritten from preferences by setData and setData_1.
     */
    private var currency : String = "$"

    var dueStr: String=""
    var overdueStr: String=""
    var status: String=""
    var drawable : Int = R.drawable.solid_222222_4
    var status_drawable : Int = R.drawable.solid_1a222222_6
    var status_text_color : Int = R.color.color_ff222222

    /**
     * Read only inside onBind; changing it through setMultiple_Choice does not notify the adapter,
     * so rows already on screen update only when they are bound again.
     */
    private var isMultiple_choice = false;

    fun setMultiple_Choice(isMultiple_choice: Boolean) {
        this.isMultiple_choice = isMultiple_choice
    }

    /**
     * Replaces the list with grouped headers and rereads the currency, so amounts bound after this
     * call use the current setting.
     */
    fun setData(invoiceGroupDaos_model: ArrayList<Group1Model>) {
        models = (invoiceGroupDaos_model)

        if(preferences!=null){
            currency = preferences.getString("setting_currency", "$")!!
        }
    }

    /**
     * Loads invoice rows with no group headers; for these rows findParentPosition() is -1, which
     * skips the divider check and the sublist removal on delete.
     */
    fun setData_1(invoice_model: ArrayList<Group2Model>) {
        models = (invoice_model)
        if(preferences!=null){
            currency = preferences.getString("setting_currency", "$")!!
        }
    }
    /**
     * A single listener; when it is null, clicks and deletes do nothing beyond the expand toggle.
     */
    private var mOnSwipeListener: onSwipeListener? = null
    fun setOnDelListener(mOnDelListener: onSwipeListener) {
        mOnSwipeListener = mOnDelListener

    }
    /**
     * onContent reports a tap on an invoice row, onDel a delete that has already been applied to
     * the lists, and onExpand a group's new expanded state.
     */
    interface onSwipeListener {
        fun onContent(model: Group2Model?,  parentPosition: Int = -1, layoutPosition: Int = -1)
        fun onDel(model: Group2Model?, parentPosition: Int = -1, layoutPosition: Int = -1,idname:String)
        fun onExpand(boolean: Boolean,idname:String)
    }
}
