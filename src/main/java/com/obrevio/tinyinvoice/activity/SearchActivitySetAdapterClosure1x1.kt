/*
 * Binds each row of the search results list, as a function the BindingAdapter calls with a view
 * holder whose item view type picks which model and views to use. Invoice rows get the most work:
 * the invoice type picks a short label and a due or paid-on line, unpaid invoices get a status
 * recomputed from today against the due day, and that status then picks the badge text, drawables,
 * colours and which price rows show. Client, item, expense and time rows just copy model fields
 * into their views. It reads `mActivity`, `preferences1` and `currency` from the `SearchActivity`,
 * and the first two are dereferenced with `!!`, so they must be set before any row is bound.
 */
package com.obrevio.tinyinvoice.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter

import java.util.Calendar
import java.util.Date

import app.util.AppLog
import app.util.DateFormatter
import app.util.AppUtils

/**
 * Holds the activity for strings, preferences and currency, and is invoked once for every row
 * bind.
 */
internal class SearchActivitySetAdapterClosure1x1(private val searchActivity: SearchActivity) :
    Function1<BindingAdapter.BindingViewHolder, Unit> {
    /**
     * The layout id of the holder decides the model type read with `getModel`, so each branch
     * assumes the matching DAO class.
     */
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        when (holder.itemViewType) {
            // Invoice rows, bound from an `InvoiceDao`.
            R.layout.item_main_trash_child -> {
                val tvCheck = holder.findView<ImageView>(R.id.iv_check)
                val clContent = holder.findView<ConstraintLayout>(R.id.cl_content)
                val statusText = holder.findView<TextView>(R.id.tv_status)
                val tvNumber = holder.findView<TextView>(R.id.tv_number)
                val tvLabel = holder.findView<TextView>(R.id.tv_label)
                val priceLl = holder.findView<LinearLayout>(R.id.price_ll)
                val paidLL = holder.findView<LinearLayout>(R.id.paid_ll)
                val tvPaidPriceTitle = holder.findView<TextView>(R.id.tv_paid_price_title)
                val tvPaidPriceText = holder.findView<TextView>(R.id.tv_paid_price_text)
                val tvTotalPriceText = holder.findView<TextView>(R.id.tv_total_price_text)
                val ivOverdue = holder.findView<ImageView>(R.id.iv_overdue_unsent)
                val tvOverdue = holder.findView<TextView>(R.id.tv_overdue)
                val tvDueDate = holder.findView<TextView>(R.id.tv_duedate)
                val tvClientName = holder.findView<TextView>(R.id.tv_clientName)
                val lineView = holder.findView<TextView>(R.id.tv_line)
                // Both texts start empty and stay empty where no branch sets them: types in the
                // `else` branch get no due text, and only an overdue invoice gets overdue text.
                var overDueDate = ""
                var dueDateText = ""
                val invoiceDao = holder.getModel<InvoiceDao>()
                // Mutable because the "Invoice" branch may replace the stored status with "Draft"
                // or "Overdue", and the status `when` then replaces it with a localized label.
                var status: String? = invoiceDao.status
                // `paid` holds the balance still due and `paidTotal` the amount already paid, so
                // their sum is the invoice total. For example, balanceDue 40 and paidNum 60 give
                // 100.
                var paid = AppUtils.parseDouble(invoiceDao.balanceDue)
                var paidTotal = AppUtils.parseDouble(invoiceDao.paidNum)
                var totalPaid = paid + paidTotal
                val calendarNowDate = Calendar.getInstance()
                val calendarDueDate = Calendar.getInstance()
                // Holders are recycled, so these optional views are hidden first and only the
                // branches below turn them back on.
                tvOverdue.visibility = View.GONE
                paidLL.visibility = View.GONE
                ivOverdue.visibility = View.GONE
                AppLog.logDebug("invoiceType:" + invoiceDao.invoiceType)
                // Credit memos, estimates and purchase orders format their due text from the
                // `dueDatetime` millis, while invoices use the `dueDate` string.
                when (invoiceDao.invoiceType) {
                    "CreditMemos" -> {
                        tvLabel.text = "C.M"
                        dueDateText = searchActivity.mActivity!!.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                            Date(invoiceDao.dueDatetime),
                            searchActivity.preferences1!!.getInt("Date_formatIndex", 5)
                        )
                    }

                    "Estimates" -> {
                        tvLabel.text = "EST"
                        dueDateText = searchActivity.mActivity!!.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                            Date(invoiceDao.dueDatetime),
                            searchActivity.preferences1!!.getInt("Date_formatIndex", 5)
                        )
                    }

                    "Invoice" -> {
                        tvLabel.text = "INV"
                        // A paid invoice shows its latest payment date and skips the overdue check
                        // entirely.
                        if ("Paid" == status) {
                            val paidDate = Date(invoiceDao.latestPaymentDate)
                            val paidDateText = AppUtils.formatDate(
                                paidDate,
                                searchActivity.preferences1!!.getInt("Date_formatIndex", 5)
                            )
                            dueDateText = searchActivity.mActivity!!.getString(R.string.paid_on, paidDateText)
                        } else {
                            // The parsed `dueDate` is shown as text, and it also serves as a
                            // fallback for the day comparison below.
                            val dueDate = AppUtils.parseDate(invoiceDao.dueDate)
                            dueDateText = searchActivity.mActivity!!.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                                dueDate,
                                searchActivity.preferences1!!.getInt("Date_formatIndex", 5)
                            )
                            // When `dueDatetime` is 0, the day comparison falls back to the parsed
                            // due date's millis.
                            var sendTime = invoiceDao.dueDatetime
                            if (invoiceDao.dueDatetime == 0L) {
                                sendTime = dueDate.time
                            }
                            calendarDueDate.time = dueDate
                            // whole local days since the epoch
                            val currentTimenum = AppUtils.localDay(calendarNowDate.timeInMillis)
                            val dueTimenum = AppUtils.localDay(sendTime)
                            // Positive when the due day has passed. For example, today at local
                            // day 19500 and due at 19497 gives days = 3.
                            val days: Long = currentTimenum - dueTimenum
                            // If the invoice is due today or later, its status is forced to
                            // "Draft". The Draft/Open branch then still shows "sent" for sent
                            // invoices, so a stored "Overdue" that is no longer past due is shown
                            // as sent or draft.
                            if ((dueTimenum > currentTimenum) || (dueTimenum == currentTimenum)) {
                                status = "Draft"
                            } else if (days == 1L) {
                                status = "Overdue"
                                overDueDate = searchActivity.mActivity!!.getString(R.string.overdue_new) + " " + 1 + " " + searchActivity.mActivity!!.getString(R.string.textview_day)
                            } else if (days != 0L) {
                                status = "Overdue"
                                overDueDate =
                                    searchActivity.mActivity!!.getString(R.string.overdue_new) + " " + days + (if (days == 1L) " " +
                                            searchActivity.mActivity!!.getString(R.string.textview_day) else " " +
                                            searchActivity.mActivity!!.getString(R.string.textview_days))
                            }
                        }
                    }

                    "Purchase Orders" -> {
                        tvLabel.text = "P.O"
                        dueDateText = searchActivity.mActivity!!.resources.getString(R.string.due) + " " + AppUtils.formatDate(
                            Date(invoiceDao.dueDatetime),
                            searchActivity.preferences1!!.getInt("Date_formatIndex", 5)
                        )
                    }

                    else -> {
                        // Unrecognised types reuse the EST label and leave the due text empty.
                        tvLabel.text = "EST"
                    }
                }
                // `statusBack` is the label chip background, `statusTvF` the status text colour
                // and `statusTvBack` the status background. Every branch below sets the first two,
                // while branches that skip `statusTvBack` keep its light blue default.
                var statusBack: Int
                var statusTvF: Int
                var statusTvBack = R.drawable.solid_1a008cd8_6
                when (status) {
                    "Approved" -> {
                        status = searchActivity.mActivity!!.getString(R.string.approved)
                        statusBack = R.drawable.solid_008cd8_4
                        statusTvF = R.color.color_ff008cd8
                    }

                    "Draft", "Open" -> {
                        // Non-partial rows show sent or draft from `isSent`. Partial rows instead
                        // show the green partial-paid style and reveal the paid amount row.
                        if (invoiceDao.isPartialInv == 0) {
                            if (invoiceDao.isSent == 1) {
                                status = searchActivity.mActivity!!.getString(R.string.sent)
                                statusBack = R.drawable.solid_008cd8_4
                                statusTvF = R.color.color_ff008cd8
                            } else {
                                statusBack = R.drawable.solid_222222_4
                                statusTvBack = R.drawable.solid_1a222222_6
                                statusTvF = R.color.color_ff222222
                                status = searchActivity.mActivity!!.getString(R.string.draft)
                            }
                        } else {
                            paidLL.visibility = View.VISIBLE
                            statusBack = R.drawable.solid_00a600_4
                            statusTvBack = R.drawable.solid_1a00a600_6
                            statusTvF = R.color.color_ff00A600
                            status = searchActivity.mActivity!!.getString(R.string.partial_paid)
                            tvPaidPriceTitle.setText(R.string.paid)
                        }
                    }

                    "Issued" -> {
                        status = searchActivity.mActivity!!.getString(R.string.issued)
                        statusBack = R.drawable.solid_008cd8_4
                        statusTvF = R.color.color_ff008cd8
                    }

                    "Overdue" -> {
                        tvOverdue.visibility = View.VISIBLE
                        status = searchActivity.mActivity!!.getString(R.string.overdue)
                        // The overdue icon only appears for invoices never sent.
                        if (invoiceDao.isSent == 0) {
                            ivOverdue.visibility = View.VISIBLE
                        }
                        // A partly paid overdue invoice also shows how much has been paid.
                        if (invoiceDao.isPartialInv == 1) {
                            tvPaidPriceTitle.setText(R.string.paid)
                            paidLL.visibility = View.VISIBLE
                        }
                        statusBack = R.drawable.solid_f42300_4
                        statusTvF = R.color.color_fff42300
                        statusTvBack = R.drawable.solid_1af42300_6
                    }

                    "Paid" -> {
                        paidLL.visibility = View.VISIBLE
                        statusBack = R.drawable.solid_909090_4
                        statusTvBack = R.drawable.solid_1a909090_6
                        statusTvF = R.color.color_ff909090
                        status = searchActivity.mActivity!!.getString(R.string.paid)
                        tvPaidPriceTitle.setText(R.string.paid)
                        // A negative balance due means overpayment, so the paid row is retitled
                        // and shows the excess. For example, balanceDue -10 and paidNum 110 show
                        // "overpaid by 10".
                        if (paid < 0) {
                            tvPaidPriceTitle.setText(R.string.overpaid_by)
                            paidTotal = paid * -1
                        }
                    }

                    "Pending" -> {
                        status = searchActivity.mActivity!!.getString(R.string.pending)
                        statusBack = R.drawable.solid_008cd8_4
                        statusTvF = R.color.color_ff008cd8
                    }

                    "Sent" -> {
                        if (invoiceDao.isPartialInv == 0) {
                            status = searchActivity.mActivity!!.getString(R.string.sent)
                            statusBack = R.drawable.solid_008cd8_4
                            statusTvF = R.color.color_ff008cd8
                        } else {
                            paidLL.visibility = View.VISIBLE
                            statusBack = R.drawable.solid_00a600_4
                            statusTvBack = R.drawable.solid_1a00a600_6
                            statusTvF = R.color.color_ff00A600
                            status = searchActivity.mActivity!!.getString(R.string.partial_paid)
                            tvPaidPriceTitle.setText(R.string.paid)
                        }
                    }

                    "Withdrawn" -> {
                        // Both spellings, "Withdrawn" and "With drawn", map to the same label and
                        // style.
                        statusBack = R.drawable.solid_008cd8_4
                        status = searchActivity.mActivity!!.getString(R.string.withdrawn)
                        statusTvF = R.color.color_ff008cd8
                    }

                    "With drawn" -> {
                        statusBack = R.drawable.solid_008cd8_4
                        status = searchActivity.mActivity!!.getString(R.string.withdrawn)
                        statusTvF = R.color.color_ff008cd8
                    }

                    else -> {
                        statusBack = R.drawable.solid_008cd8_4
                        statusTvF = R.color.color_ff008cd8
                    }
                }
                // The label chip takes the status colour, so EST, INV and the others follow the
                // status rather than the type.
                tvLabel.setBackgroundResource(statusBack)
                tvClientName.text = invoiceDao.invoiceClientCompanyName
                statusText.setBackgroundResource(statusTvBack)
                statusText.setTextColor(ContextCompat.getColor(searchActivity.mActivity!!, statusTvF))
                statusText.text = status
                tvNumber.text = invoiceDao.invoiceNum
                tvOverdue.text = overDueDate
                tvDueDate.text = dueDateText
                // The paid row may show the overpaid amount, but the total row uses `totalPaid`,
                // which was computed before that swap and stays balance plus paid.
                tvPaidPriceText.text = AppUtils.formatCurrency(searchActivity.currency, AppUtils.formatAmount(paidTotal))
                tvTotalPriceText.text = AppUtils.formatCurrency(searchActivity.currency, AppUtils.formatAmount(totalPaid))
                lineView.visibility = View.VISIBLE
                // Search rows are display-only: swipe actions are disabled and the selection check
                // is hidden.
                holder.findView<ConstraintLayout>(R.id.cl_layout).setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud)
                holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(false)
                tvCheck.visibility = View.GONE
            }
            // Client rows show the company, plus the email only when it is non-empty. The email
            // view is hidden in the other case so a recycled row does not keep an old address.
            R.layout.item_main_client_child -> {
                val clLayout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                val tvName = holder.findView<TextView>(R.id.tv_name)
                val tvEmail = holder.findView<TextView>(R.id.tv_email)
                val line = holder.findView<TextView>(R.id.tv_line)
                clLayout.setBackgroundResource(R.drawable.selectbackgroud1)
                tvName.text = holder.getModel<ClientDao>().company
                if (!holder.getModel<ClientDao>().email.isNullOrEmpty()) {
                    tvEmail.visibility = View.VISIBLE
                    tvEmail.text = holder.getModel<ClientDao>().email
                } else {
                    tvEmail.visibility = View.GONE
                }
                line.visibility = View.VISIBLE
                holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    .setSwipeEnable(false)
            }
            // Item rows show just the item name.
            R.layout.item_main_item_child -> {
                val clLayout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                val tvDescription = holder.findView<TextView>(R.id.tv_description)
                val line = holder.findView<TextView>(R.id.tv_line)
                clLayout.setBackgroundResource(R.drawable.selectbackgroud1)
                tvDescription.text = holder.getModel<ItemsDao>().itemName
                line.visibility = View.VISIBLE
                holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    .setSwipeEnable(false)
            }
            // Expense rows are bound from an `ExpensesDao`.
            R.layout.item_main_expense_child -> {
                val clLayout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                val tvCategory = holder.findView<TextView>(R.id.tv_category)
                val statusText = holder.findView<TextView>(R.id.tv_status)
                val tvDate = holder.findView<TextView>(R.id.tv_date)
                val tvAmount = holder.findView<TextView>(R.id.tv_amount)
                val line = holder.findView<TextView>(R.id.textview_line)
                var status = holder.getModel<ExpensesDao>().status
                // "Waitbilled" is blanked, so this status shows no badge; the view is hidden
                // further down.
                if ("Waitbilled" == status) {
                    status = ""
                }
                tvCategory.text = holder.getModel<ExpensesDao>().expenseCategroy
                statusText.text = status
                val mCreateTime = holder.getModel<ExpensesDao>().createDatetime
                var mCreateDate = mCreateTime
                // A zero `createDatetime` falls back to millis parsed from the `createDate`
                // string.
                if (mCreateTime == 0L) {
                    mCreateDate =
                        AppUtils.parseDateToMillis(holder.getModel<ExpensesDao>().createDate)
                }
                tvDate.text = DateFormatter.getInstance().formatShortDate(Date(mCreateDate), searchActivity.preferences1!!.getInt("Date_formatIndex", 5))
                // The currency symbol comes straight from the "setting_currency" preference,
                // defaulting to "$", not from `searchActivity.currency`. The amount is passed as
                // its plain `toString` rather than through `formatAmount`.
                tvAmount.text = AppUtils.formatCurrency(searchActivity.preferences1!!.getString("setting_currency", "$"), (holder.getModel<ExpensesDao>().expenseTotalAmount).toString())
                clLayout.setBackgroundResource(R.drawable.selectbackgroud1)
                line.visibility = View.VISIBLE
                // Set visible first and hidden only for an empty status, so a recycled row gets
                // its badge back whenever a status is present.
                statusText.visibility = View.VISIBLE
                if ("" == status) {
                    statusText.visibility = View.GONE
                }
                holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    .setSwipeEnable(false)
            }
            // Time rows mirror expense rows, but show the description and a duration that
            // `searchActivity.getText` builds from hours and minutes in place of an amount.
            R.layout.item_main_time_child -> {
                val clLayout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                val tvDescription = holder.findView<TextView>(R.id.tv_description)
                val statusText = holder.findView<TextView>(R.id.tv_status)
                val tvDate = holder.findView<TextView>(R.id.tv_date)
                val tvAmount = holder.findView<TextView>(R.id.tv_time)
                val line = holder.findView<TextView>(R.id.textview_line)
                var status = holder.getModel<MyTimeDao>().status
                // A "Waitbilled" entry shows no status, as with expenses.
                if ("Waitbilled" == status) {
                    status = ""
                }
                tvDescription.text = holder.getModel<MyTimeDao>().timeDescription
                statusText.text = status
                val mCreateTime = holder.getModel<MyTimeDao>().createDatetime
                var mCreateDate = mCreateTime
                // A zero `createDatetime` falls back to the parsed `createDate`, the same as for
                // expenses.
                if (mCreateTime == 0L) {
                    mCreateDate =
                        AppUtils.parseDateToMillis(holder.getModel<MyTimeDao>().createDate)
                }
                tvDate.text = DateFormatter.getInstance().formatShortDate(Date(mCreateDate), searchActivity.preferences1!!.getInt("Date_formatIndex", 5))
                clLayout.setBackgroundResource(R.drawable.selectbackgroud1)
                // The duration text is built by the activity, so its format lives there.
                tvAmount.text = searchActivity.getText(holder.getModel<MyTimeDao>().timeHours, holder.getModel<MyTimeDao>().timeMinutes)
                line.visibility = View.VISIBLE
                statusText.visibility = View.VISIBLE
                // The badge is hidden only for the blanked status, after being reset to visible
                // just above.
                if ("" == status) {
                    statusText.visibility = View.GONE
                }
                holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
                    .setSwipeEnable(false)
            }
        }
    }
}
