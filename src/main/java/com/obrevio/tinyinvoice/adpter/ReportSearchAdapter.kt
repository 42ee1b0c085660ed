/*
 * Renders grouped search results using the BRV BindingAdapter. Each SearchGroupModel becomes a
 * title row, and invoices, clients, items, expenses and time entries become child rows, each with
 * its own layout. setData replaces the models and re-reads the currency preference that invoice
 * rows use to format amounts. While binding, an invoice row works out a display status, overdue
 * text, price title and paid and total amounts from its stored record and the current time, then
 * picks matching drawables and colors. Every child row hides its divider when it is the last entry
 * of its group, and taps on a row's content layout go to one outside OnClickListener, chosen by
 * model type.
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
import app.util.AppLog
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.dao.SearchGroupModel
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import java.util.Calendar
import java.util.Date

/**
 * Takes a Context for string and color lookups, the preferences holding the currency and date
 * format, and an isPad flag that gates taps. Every row type is registered in init, so the adapter
 * can bind as soon as models are set.
 */
class ReportSearchAdapter(
    private val mContext: Context,
    private val myApplication: MyApplication,
    private val preferences: SharedPreferences,
    private val isPad: Boolean
) : BindingAdapter() {
    /**
     * Receiver of row taps. While it is null, taps are only logged and nothing else happens. It
     * can be set directly or through setOnClickListener.
     */
    var mOnClickListener: OnClickListener? = null
    var count = 15
    /**
     * Currency symbol used by invoice rows. It starts with the same default the preference lookup
     * falls back to and is refreshed in init and in setData.
     */
    private var currency = "$"

    init {
        currency = preferences.getString("setting_currency", "$")!!
        // Each addType ties a model class to a layout id. That layout id is the itemViewType
        // checked in onBind and onClick, so a new model type needs a registration here and a
        // branch in both handlers.
        addType<SearchGroupModel>(R.layout.item_search_title_parent)
        addType<InvoiceDao>(R.layout.item_main_trash_child)
        addType<ClientDao>(R.layout.item_main_client_child)
        addType<ItemsDao>(R.layout.item_main_item_child)
        addType<ExpensesDao>(R.layout.item_main_expense_child)
        addType<MyTimeDao>(R.layout.item_main_time_child)
        // Runs for every row as it is bound. It branches on the layout id, so each row only looks
        // up views that its own layout holds.
        onBind {
            when (itemViewType) {
                R.layout.item_main_trash_child -> {
                    val iv = findView<ImageView>(R.id.iv_check)
                    val cl = findView<ConstraintLayout>(R.id.cl_content)
                    val statustext = findView<TextView>(R.id.tv_status)
                    val numbertext = findView<TextView>(R.id.tv_number)
                    val labelText = findView<TextView>(R.id.tv_label)

                    val pricell = findView<LinearLayout>(R.id.price_ll)
                    val paidll = findView<LinearLayout>(R.id.paid_ll)
                    val paidtitletext = findView<TextView>(R.id.tv_paid_price_title)
                    val paidpricetext = findView<TextView>(R.id.tv_paid_price_text)
                    val totalpricetext = findView<TextView>(R.id.tv_total_price_text)
                    val overdueunsent = findView<ImageView>(R.id.iv_overdue_unsent)
                    val overduetext = findView<TextView>(R.id.tv_overdue)
                    val duedatetext = findView<TextView>(R.id.tv_duedate)

                    val clientnametext = findView<TextView>(R.id.tv_clientName)


                    val bottomLine = findView<TextView>(R.id.tv_line)

                    val item = getModel<InvoiceDao>()
                    var status = item.status

                    // The total is rebuilt from the two stored amounts rather than read directly.
                    // With balanceDue 30 and paid 70, the row shows a total of 100.
                    var balanceDue = AppUtils.parseAmount(item.balanceDue)
                    var paid = AppUtils.parseAmount(item.paidNum)
                    val total = balanceDue + paid

                    // nowCal is taken once per bind, so the overdue test and the day count below
                    // use the same instant.
                    val nowCal: Calendar = Calendar.getInstance()
                    val duedateCal = Calendar.getInstance()
                    // These defaults are reset on every bind. The branches below overwrite the
                    // label, the price title and the three resource ids before they are applied to
                    // the views.
                    var pricetitle = ""
                    var overduestring = ""
                    var labletext = "INV"
                    var bgStatus = 0
                    var bgColor = 0
                    var labelBg = 0

                    // Rows are recycled, so the optional parts are hidden first and only the
                    // branches that need them turn them back on. Without this, a reused row could
                    // keep the overdue text or paid line of an earlier invoice.
                    overduetext.setVisibility(View.GONE)
                    paidll.setVisibility(View.GONE)
                    overdueunsent.setVisibility(View.GONE)

                    //根据Type不同 对status ，以及时间 和 label 进行分别设置
                    AppLog.logDebug("invoiceType:" + item.invoiceType)
                    // Only the Invoice type recomputes its status from dates. Every other type
                    // keeps its stored status and shows a due date or nothing.
                    when (item.invoiceType) {
                        "Invoice" -> {
                            // An unpaid invoice shows its due date, formatted with the saved date
                            // format index, or 5 when none is saved. The date shown is parsed from
                            // the dueDate string, while the overdue test uses the dueDatetime
                            // millis.
                            if ("Paid" != status) {  //布局下面是due
                                val actuallyDate = AppUtils.parseDate(item.dueDate)
                                pricetitle =
                                    mContext.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                                        actuallyDate,
                                        preferences!!.getInt("Date_formatIndex", 5)
                                    )
                                // dueDatetime is epoch millis. It is compared with the current
                                // millis here, and the day count below uses the same value.
                                val datetiem = item.dueDatetime
                                duedateCal.setTime(actuallyDate)
                                // Only a due time strictly before now can make the invoice
                                // overdue; an equal or later due time takes the Draft branch. The
                                // stored status is replaced on every path here, so an unpaid
                                // Invoice always reaches the status mapping as Overdue or Draft.
                                if (datetiem <= nowCal.getTimeInMillis()
                                    && datetiem != nowCal.getTimeInMillis()
                                ) {
                                    // Milliseconds plus the local time zone offset, divided by
                                    // 86,400,000, give a local day number counted from the epoch.
                                    // For example, a due time on day 19000 at 23:00 and now on day
                                    // 19001 at 01:00 give 1, even though only two hours have
                                    // passed.
                                    val days =
                                        AppUtils.localDay(nowCal.getTimeInMillis()) - AppUtils.localDay(datetiem)
                                    // When exactly one day has passed, the status becomes Overdue
                                    // with a one-day overdue text.
                                    if (days == 1L) {
                                        status = "Overdue"
                                        overduestring = mContext.getString(R.string.overdue_new) + " " + 1 + " " + mContext.getString(R.string.textview_day)
                                    } else {
                                        // A difference of 0 means the due time is earlier today in
                                        // local terms. That is not treated as overdue, so the row
                                        // stays Draft.
                                        if (days != 0L) {
                                            // For a difference above one day, for example 5, the
                                            // text becomes the overdue string, the number 5 and
                                            // the plural day string.
                                            var overdue =
                                                mContext.getString(R.string.overdue_new) + " " + days
                                            if (days == 1L) {
                                                overdue += " " + mContext.getString(R.string.textview_day)
                                            } else {
                                                overdue += " " + mContext.getString(R.string.textview_days)
                                            }
                                            overduestring = overdue
                                            status = "Overdue"
                                        } else {
                                            status = "Draft"
                                        }
                                    }
                                } else {
                                    status = "Draft"
                                }
                            } else { //Paidon
                                // A paid invoice shows its latest payment date instead. The date
                                // is read as epoch millis, formatted with the same date format
                                // preference and placed into the paid_on string.
                                val latestPay = item.latestPaymentDate
                                val date = Date(latestPay)
                                val datestr = AppUtils.formatDate(
                                    date,
                                    preferences!!.getInt("Date_formatIndex", 5)
                                )
                                pricetitle = mContext.getString(R.string.paid_on, datestr)
                            }
                            labletext = "INV"
                        }

                        "CreditMemos" -> {
                            // Credit memos, purchase orders and estimates all show a due date
                            // built from the dueDatetime millis. Only the label text differs
                            // between them.
                            labletext = "C.M"
                            pricetitle =
                                mContext.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                                    Date(item.dueDatetime),
                                    preferences!!.getInt("Date_formatIndex", 5)
                                )
                        }

                        "Purchase Orders" -> {
                            labletext = "P.O"
                            pricetitle =
                                mContext.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                                    Date(item.dueDatetime),
                                    preferences!!.getInt("Date_formatIndex", 5)
                                )
                        }

                        "Estimates" -> {
                            labletext = "EST"
                            pricetitle =
                                mContext.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                                    Date(item.dueDatetime),
                                    preferences!!.getInt("Date_formatIndex", 5)
                                )
                        }

                        else -> {
                            // Any other invoiceType gets the EST label, and its price title stays
                            // empty.
                            labletext = "EST"
                        }
                    }
                    // Maps the status, whether stored or computed above, to localized text, a
                    // status background, a text color and a label background. A value that matches
                    // no branch falls through to the last one.
                    when (status) {
                        "Pending" -> {
                            // Pending, Issued and Approved share the same three drawables and
                            // colors and differ only in their text.
                            status = mContext.getString(R.string.pending)
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        }

                        "Issued" -> {
                            status = mContext.getString(R.string.issued)
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        }

                        "Approved" -> {
                            status = mContext.getString(R.string.approved)
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        }

                        "With drawn", "Withdrawn" -> {
                            // Both spellings of the withdrawn status are matched and shown with
                            // one localized text.
                            status = mContext.getString(R.string.withdrawn)
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        }

                        "Paid" -> {
                            // Paid rows show the paid line. A negative balanceDue means more was
                            // paid than owed. With balanceDue -20 and paid 120, the total still
                            // shows 100 and the paid line reads overpaid by 20.
                            paidll.setVisibility(View.VISIBLE)
                            status = mContext.getString(R.string.paid)
                            bgStatus = R.drawable.solid_1a909090_6
                            bgColor = R.color.color_ff909090
                            labelBg = R.drawable.solid_909090_4
                            paidtitletext.setText(R.string.paid)
                            if (balanceDue < 0) {
                                paidtitletext.setText(R.string.overpaid_by)
                                paid = -1 * balanceDue
                            }
                        }

                        "Sent" -> if (item.isPartialInv == 0) {
                            // An isPartialInv of 0 shows a plain Sent badge. Any other value shows
                            // Partial Paid together with the paid line.
                            status = mContext.getString(R.string.sent)
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        } else {
                            paidll.setVisibility(View.VISIBLE)
                            bgStatus = R.drawable.solid_1a00a600_6
                            bgColor = R.color.color_ff00A600
                            status = mContext.getString(R.string.partial_paid)
                            paidtitletext.setText(R.string.paid)
                            labelBg = R.drawable.solid_00a600_4
                        }

                        "Open" -> if (item.isPartialInv == 0) {
                            // Open and Draft are handled the same way. A partial invoice shows
                            // Partial Paid; otherwise an isSent of 1 shows Sent and any other
                            // value shows Draft. An unpaid Invoice whose due time is still ahead,
                            // or fell earlier today, lands here as Draft and may still display
                            // Sent.
                            if (item.isSent == 1) {
                                status = mContext.getString(R.string.sent)
                                bgStatus = R.drawable.solid_1a008cd8_6
                                bgColor = R.color.color_ff008cd8
                                labelBg = R.drawable.solid_008cd8_4
                            } else {
                                bgStatus = R.drawable.solid_1a222222_6
                                bgColor = R.color.color_ff222222
                                labelBg = R.drawable.solid_222222_4
                                status = mContext.getString(R.string.draft)
                            }
                        } else {
                            paidll.setVisibility(View.VISIBLE)
                            bgStatus = R.drawable.solid_1a00a600_6
                            bgColor = R.color.color_ff00A600
                            status = mContext.getString(R.string.partial_paid)
                            paidtitletext.setText(R.string.paid)
                            labelBg = R.drawable.solid_00a600_4
                        }

                        "Draft" -> if (item.isPartialInv == 0) {
                            if (item.isSent == 1) {
                                status = mContext.getString(R.string.sent)
                                bgStatus = R.drawable.solid_1a008cd8_6
                                bgColor = R.color.color_ff008cd8
                                labelBg = R.drawable.solid_008cd8_4
                            } else {
                                bgStatus = R.drawable.solid_1a222222_6
                                bgColor = R.color.color_ff222222
                                labelBg = R.drawable.solid_222222_4
                                status = mContext.getString(R.string.draft)
                            }
                        } else {
                            paidll.setVisibility(View.VISIBLE)
                            bgStatus = R.drawable.solid_1a00a600_6
                            bgColor = R.color.color_ff00A600
                            status = mContext.getString(R.string.partial_paid)
                            paidtitletext.setText(R.string.paid)
                            labelBg = R.drawable.solid_00a600_4
                        }

                        "Overdue" -> {
                            // Overdue rows show the overdue text built earlier and, for a partial
                            // invoice, the paid line. The unsent marker appears only when isSent
                            // is exactly 0, so a null isSent leaves it hidden.
                            if (item.isSent != null && item.isSent == 0) {
                                overdueunsent.setVisibility(View.VISIBLE)
                            }
                            if (item.isPartialInv == 1) {
                                paidtitletext.setText(R.string.paid)
                                paidll.setVisibility(View.VISIBLE)
                            }
                            status = mContext.getString(R.string.overdue)
                            bgStatus = R.drawable.solid_1af42300_6
                            bgColor = R.color.color_fff42300
                            labelBg = R.drawable.solid_f42300_4
                            overduetext.setVisibility(View.VISIBLE)
                        }

                        else -> {
                            // An unknown status keeps its stored text without localization and
                            // uses the same drawables as Sent.
                            bgStatus = R.drawable.solid_1a008cd8_6
                            bgColor = R.color.color_ff008cd8
                            labelBg = R.drawable.solid_008cd8_4
                        }
                    }

                    // All computed values are applied only after both when blocks have run, so
                    // each text and background comes from the final status.
                    labelText.setText(labletext)
                    labelText.setBackgroundResource(labelBg)
                    clientnametext.setText(item.invoiceClientCompanyName)
                    statustext.setBackgroundResource(bgStatus)
                    statustext.setTextColor(ContextCompat.getColor(mContext, bgColor))
                    statustext.setText(status)
                    numbertext.setText(item.invoiceNum)
                    overduetext.text = overduestring
                    duedatetext.text = pricetitle
                    // paid holds the overpaid amount when the Paid branch flipped it. Both amounts
                    // are formatted first and then prefixed with the currency cached on the
                    // adapter.
                    paidpricetext.text = AppUtils.formatCurrency(currency,
                        AppUtils.formatAmount(paid))
                    totalpricetext.text =
                        AppUtils.formatCurrency(currency, AppUtils.formatAmount(total))

                    // The divider is made visible on every bind and hidden again below only for
                    // the last child, for the same recycling reason as the resets above.
                    bottomLine.setVisibility(View.VISIBLE)
                    findView<ConstraintLayout>(R.id.cl_layout).setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud)

                    val mSwLayout = findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    // Swipe actions are turned off for every search row.
                    mSwLayout.setSwipeEnable(false)
                    iv.setVisibility(View.GONE)
                    // findParentPosition returns -1 when no expandable parent is found. Otherwise
                    // the parent model is cast to ItemExpand, and this row's index in the parent's
                    // itemSublist is compared with the last index. In a group of three children,
                    // the child at index 2 loses its divider, so the group ends without a trailing
                    // line.
                    if (findParentPosition() != -1 && getModel<Any?>(findParentPosition()) != null) {
                        val indexofsub =
                            (getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist!!
                                .indexOf(getModelOrNull<Any?>())
                        if (indexofsub == ((getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                            bottomLine.setVisibility(View.GONE)
                        }
                    }
                }

                R.layout.item_main_client_child -> {
                    val cl = findView<ConstraintLayout>(R.id.cl_layout)
                    val cl_name = findView<TextView>(R.id.tv_name)
                    val cl_email = findView<TextView>(R.id.tv_email)
                    val cl_line = findView<TextView>(R.id.tv_line)
                    cl.setBackgroundResource(R.drawable.selectbackgroud1)
                    cl_name.setText(getModel<ClientDao>().company)
                    // A client row shows the company name and hides the email line when the email
                    // is empty, so the layout closes up instead of leaving a blank line.
                    if (getModel<ClientDao>().email.length != 0) {
                        cl_email.setVisibility(View.VISIBLE)
                        cl_email.setText(getModel<ClientDao>().email)
                    } else {
                        cl_email.setVisibility(View.GONE)
                    }

                    // Uses the same per-bind divider reset and last-child check as the invoice
                    // row.
                    cl_line.setVisibility(View.VISIBLE)

                    val mSwLayout = findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    mSwLayout.setSwipeEnable(false)
                    if (findParentPosition() != -1 && getModel<Any?>(findParentPosition()) != null) {
                        val indexofsub =
                            (getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist!!
                                .indexOf(getModelOrNull<Any?>())

                        if (indexofsub == ((getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                            cl_line.setVisibility(View.GONE)
                        }
                    }
                }

                R.layout.item_main_item_child -> {
                    val cl = findView<ConstraintLayout>(R.id.cl_layout)
                    val name = findView<TextView>(R.id.tv_description)
                    val cl_line = findView<TextView>(R.id.tv_line)
                    cl.setBackgroundResource(R.drawable.selectbackgroud1)
                    // An item row shows only the item name, plus the shared swipe and divider
                    // handling.
                    name.setText(getModel<ItemsDao>().itemName)
                    cl_line.setVisibility(View.VISIBLE)
                    val mSwLayout = findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    mSwLayout.setSwipeEnable(false)
                    if (findParentPosition() != -1 && getModel<Any?>(findParentPosition()) != null) {
                        val indexofsub =
                            (getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist!!
                                .indexOf(getModelOrNull<Any?>())

                        if (indexofsub == ((getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                            cl_line.setVisibility(View.GONE)
                        }
                    }
                }

                R.layout.item_main_time_child -> {
                    val cl = findView<ConstraintLayout>(R.id.cl_layout)
                    val name = findView<TextView>(R.id.tv_description)
                    val tv_status = findView<TextView>(R.id.tv_status)
                    val tv_date = findView<TextView>(R.id.tv_date)
                    val time = findView<TextView>(R.id.tv_time)
                    val cl_line = findView<TextView>(R.id.textview_line)

                    // A time row shows its stored status string as it is, the date string, and the
                    // hours and minutes filled into the time_hour_min format.
                    val myTime = getModel<MyTimeDao>()
                    val status = myTime.status
                    name.setText(myTime.timeDescription)
                    tv_status.setText(status)
                    tv_date.setText(myTime.dateString)
                    cl.setBackgroundResource(R.drawable.selectbackgroud1)
                    time.setText(
                        mContext.getString(
                            R.string.time_hour_min,
                            myTime.timeHours,
                            myTime.timeMinutes
                        )
                    )
                    cl_line.setVisibility(View.VISIBLE)

                    val mSwLayout = findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    mSwLayout.setSwipeEnable(false)
                    if (findParentPosition() != -1 && getModel<Any?>(findParentPosition()) != null) {
                        val indexofsub =
                            (getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist!!
                                .indexOf(getModelOrNull<Any?>())

                        if (indexofsub == ((getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                            cl_line.setVisibility(View.GONE)
                        }
                    }
                }

                R.layout.item_main_expense_child -> {
                    val cl = findView<ConstraintLayout>(R.id.cl_layout)
                    val categroy = findView<TextView>(R.id.tv_category)
                    val status = findView<TextView>(R.id.tv_status)
                    val date = findView<TextView>(R.id.tv_date)
                    val amount = findView<TextView>(R.id.tv_amount)
                    val cl_line = findView<TextView>(R.id.textview_line)

                    // The expense amount reads the currency preference at bind time instead of the
                    // cached field. It turns expenseTotalAmount into text by string concatenation,
                    // so no amount formatting is applied here.
                    val expense = getModel<ExpensesDao>()
                    val statusText = expense.status
                    categroy.setText(expense.expenseCategroy)
                    status.setText(statusText)
                    date.setText(expense.dateString)
                    amount.setText(
                        AppUtils.formatCurrency(
                            preferences!!.getString(
                                "setting_currency",
                                "$"
                            ), "" + expense.expenseTotalAmount
                        )
                    )
                    cl.setBackgroundResource(R.drawable.selectbackgroud1)
                    cl_line.setVisibility(View.VISIBLE)

                    val mSwLayout = findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    mSwLayout.setSwipeEnable(false)
                    if (findParentPosition() != -1 && getModel<Any?>(findParentPosition()) != null) {
                        val indexofsub =
                            (getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist!!
                                .indexOf(getModelOrNull<Any?>())

                        if (indexofsub == ((getModel<Any?>(findParentPosition()) as ItemExpand).itemSublist as MutableList<Any?>).size - 1) {
                            cl_line.setVisibility(View.GONE)
                        }
                    }
                }

                R.layout.item_search_title_parent -> {
                    // A group title row only shows the group name and has no divider or swipe
                    // handling.
                    findView<TextView>(R.id.tv_title).setText(
                        getModel<SearchGroupModel>().name
                    )
                }
            }
        }
        // Taps on the cl_layout view of a bound row are handled here. The isPad gate below runs
        // before any listener call.
        onClick(R.id.cl_layout) {
            AppLog.logDebug("onFastClick" + itemViewType)
            // On a pad, taps are ignored whenever AppUtils.isAccessAllowed() returns false. No
            // listener is called in that case.
            if (isPad && !AppUtils.isAccessAllowed()) {
                return@onClick
            }
            // Each child layout passes its bound model to the matching listener method. Other view
            // types, such as group titles, match no branch and do nothing.
            when (itemViewType) {
                R.layout.item_main_client_child -> {
                    val item = getModel<ClientDao>()
                    if (mOnClickListener != null) {
                        mOnClickListener!!.onContent_Client(item)
                    }
                }

                R.layout.item_main_item_child -> {
                    val items = getModel<ItemsDao>()
                    if (mOnClickListener != null) {
                        mOnClickListener!!.onContent_Item(items)
                    }
                }

                R.layout.item_main_time_child -> {
                    val time = getModel<MyTimeDao>()
                    if (mOnClickListener != null) {
                        mOnClickListener!!.onContent_Time(time)
                    }
                }

                R.layout.item_main_expense_child -> {
                    val expense = getModel<ExpensesDao>()
                    if (mOnClickListener != null) {
                        mOnClickListener!!.onContent_Expense(expense)
                    }
                }

                R.layout.item_main_trash_child -> {
                    // Invoice taps pass the InvoiceDao whatever its invoiceType, so credit memos,
                    // purchase orders and estimates also reach onContent_Invoice.
                    val invoiceDao = getModel<InvoiceDao>()
                    if (mOnClickListener != null) {
                        mOnClickListener!!.onContent_Invoice(invoiceDao)
                    }
                    val p = layoutPosition
                }
            }
        }
    }

    /**
     * Replaces the whole model list with the given groups, and assigning models makes the BRV
     * adapter rebuild its rows from them; an empty list leaves no rows. The currency is re-read so
     * that a change made in settings after the adapter was created shows on invoice rows bound
     * afterwards.
     */
    fun setData(modelList :ArrayList<SearchGroupModel>) {
        AppLog.logDebug("modelList:" + modelList.size)

        models = modelList
        preferences?.let {
            currency = it.getString("setting_currency", "$")!!
        }
    }

    /**
     * Replaces any earlier listener, because only one receiver is kept.
     */
    fun setOnClickListener(mOnClickListener: OnClickListener) {
        this.mOnClickListener = mOnClickListener
    }

    /**
     * Callbacks for taps on child rows, one for each model type. The adapter passes the model
     * bound to the tapped row, even though the parameters also allow null.
     */
    interface OnClickListener {
        fun onContent_Invoice(dao: InvoiceDao?)
        fun onContent_Client(dao: ClientDao?)
        fun onContent_Item(dao: ItemsDao?)
        fun onContent_Time(dao: MyTimeDao?)
        fun onContent_Expense(dao: ExpensesDao?)
    }
}
