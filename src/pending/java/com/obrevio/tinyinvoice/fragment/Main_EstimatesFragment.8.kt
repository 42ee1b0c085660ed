package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import app.db.DatabaseAccess
import me.yokeyword.indexablerv.h_2
import app.util.AppLog
import app.util.DateFormatter
import app.util.AppUtils
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    //invoice datas
    var invoiceCont = 0
    var invoiceTotal = 0.0

    private var db: DatabaseAccess? = null

    var mActivity: FragmentActivity? = null
    var preferences: SharedPreferences? = null

    private val invoiceList = ArrayList<InvoiceDao>()
    private val invoiceList_Filter = ArrayList<InvoiceDao>()

    private val clientmap = HashMap<String, ClientDao?>()

    private var invoiceLabel = ""

    val invoiceGroupDaos_model = ArrayList<Group1Model>()
    private val invoice_model = ArrayList<Group2Model>()

    private var GroupMap = LinkedHashMap<String, GroupDao?>()


    /**
     * Client data is reloaded from the database on every call, so client companies reflect the
     * current stored data.
     */
    private fun sortInvoiceList_Name() {
        clientmap.clear()
        clientmap.putAll(db!!.clientMapForUser)
        NameSort(invoiceList_Filter)
        val invoicesMap = LinkedHashMap<String, ArrayList<Group2Model>>()

        var letter = ""
        val now_cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        // company is declared outside the loop and is never reset, so an invoice with no company
        // name and no matching client in clientmap keeps the previous invoice's company and
        // letter. The first such invoice falls into the "" group.
        var company: String? = ""
        for (ii in invoiceList_Filter.indices) {
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[ii].paidNum)

            if (invoiceList_Filter[ii].invoiceClientCompanyName != null
                && "" != invoiceList_Filter[ii].invoiceClientCompanyName
            ) {
                company = invoiceList_Filter[ii].invoiceClientCompanyName
            } else if (invoiceList_Filter[ii].belongClientID != null
                && "" != invoiceList_Filter[ii].belongClientID && clientmap.size > 0 && clientmap.get(
                    invoiceList_Filter[ii].belongClientID
                ) != null) {
                    company = clientmap[invoiceList_Filter[ii].belongClientID]?.company
                } else if (invoiceList_Filter[ii].whoHas != null && "" != invoiceList_Filter[ii].whoHas && clientmap.size > 0
                && clientmap.get(invoiceList_Filter[ii].whoHas!!) != null
            ) {
                company = clientmap[invoiceList_Filter[ii].whoHas]?.company
            }
            if (company != null && company != "") {
                val nameString = h_2.b(company)
                //首字母转换为大写方式
                val charArray = nameString.uppercase(Locale.getDefault()).toCharArray()
                if (charArray.size > 0) {
                    letter = charArray[0].toString()
                    if (!Character.isLetter(charArray[0])) {
                        letter = "#"
                    }
                }
            }
            // setDateString replaces the list element before it is wrapped, so the model holds the
            // returned instance.
            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            model.invoiceLabels = invoiceLabel
            if (!invoicesMap.containsKey(letter)) {
                AppLog.logDebug("invoice_MonthsMap11111:")
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(model)
                invoicesMap.put(letter, list)
            } else {
                invoicesMap.get(letter)?.add(model)
                invoicesMap.put(letter, invoicesMap.get(letter)!!)
            }
        }
        AppLog.logDebug("GroupMap:" + GroupMap.size)
        // Both source lists are emptied once the grouping map holds every model. After this call,
        // the grouped models are the only place the invoices remain.
        invoiceList.clear()
        invoiceList_Filter.clear()
        // Groups are emitted in the order the letters were first seen, which follows the order
        // NameSort left in invoiceList_Filter. "#" is skipped here so that it always comes after
        // every lettered group.
        for ((key, value) in invoicesMap) {
            val letterKey = key
            val hlist = value
            // the "#" group is added last, below
            if ("#" == letterKey) {
                continue
            }
            val firstElement = hlist[0]
            var invoiceDate = firstElement.invoiceDao!!.createDatetime
            // A createDatetime of 0 means no timestamp was stored, so the date string is parsed
            // instead. The same fallback is used wherever a group's date is taken from its first
            // element.
            if (invoiceDate == 0L) {
                invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceDate, letterKey, letterKey, 1)
        }

        if (invoicesMap.containsKey("#")) {
            val hlist =
                invoicesMap["#"]
            val firstElement = hlist!![0]
            var invoiceDate = firstElement.invoiceDao!!.createDatetime
            if (invoiceDate == 0L) {
                invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceDate, "#", "#", 1)
        }
    }





    private fun sortInvoiceList_InvoiceDateTime()
    {

        invoiceGroupDaos_model.clear()

        val invoicesMap = LinkedHashMap<Long, ArrayList<Group2Model>>()
        invoicesMap.clear()
        var month = 0
        var year = 0
        val now_cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        for (ii in invoiceList_Filter.indices) {
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[ii].paidNum)

            if (invoiceList_Filter[ii].createDatetime == 0L) {
                now_cal.timeInMillis = AppUtils.dateStringToMillis(invoiceList_Filter[ii].createDate)
            } else {
                now_cal.timeInMillis = invoiceList_Filter[ii].createDatetime
            }
            // group by the first millisecond of the month
            year = now_cal[Calendar.YEAR]
            month = now_cal[Calendar.MONTH]
            // Day, hour and minute are set here and the millisecond on the next line, which turns
            // every timestamp in a month into one key. For example, 14:30 on 17 March and 09:00 on
            // 2 March both become 00:00:00.000 on 1 March of that year. Seconds are set to 0 by
            // the same call.
            now_cal[year, month, 1, 0, 0] = 0
            now_cal[Calendar.MILLISECOND] = 0

            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            model.invoiceLabels = invoiceLabel
            // Month keys are kept in the order they first appear in invoiceList_Filter. This list
            // is not sorted here, so the month order depends on how it was filled.
            if (invoicesMap.containsKey(now_cal.timeInMillis)) {
                invoicesMap.get(now_cal.timeInMillis)?.add(model)
                invoicesMap.put(now_cal.timeInMillis, invoicesMap.get(now_cal.timeInMillis)!!)
            } else {
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(model)
                invoicesMap.put(now_cal.timeInMillis, list)
            }
        }
        AppLog.logDebug("invoice_MonthsMap:" + invoicesMap.size)
        invoiceList_Filter.clear()

        invoiceList.clear()


        for ((key, value) in invoicesMap) {
            val invoiceDate = key
            val hlist = value
            // The group header shows the first invoice's real date formatted as month and year,
            // while the group's identifier is the normalized first-of-month key.
            var invoiceMonth: Long = hlist[0].invoiceDao!!.createDatetime
            if (invoiceMonth == 0L) {
                invoiceMonth = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceMonth,
                DateFormatter.getInstance().formatMonthYear(
                    Date(
                        invoiceMonth
                    ), preferences!!.getInt("Date_formatIndex", 5)
                ), invoiceDate.toString(), 0)
        }
    }
    /**
     * This builds a flat invoice_model list with no group headers. invoiceList is left untouched
     * here, unlike in the other sort methods.
     */
    private fun sortInvoiceList_Number() {
        NumberSort(invoiceList_Filter)
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        invoice_model.clear()
        for (ii in invoiceList_Filter.indices) {
            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            // The total adds the balance due and the amount paid for each invoice. For example,
            // 40.0 due plus 60.0 paid counts as 100.0.
            invoiceTotal =
                invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) + AppUtils.parseDouble(
                    invoiceList_Filter[ii].paidNum
                )
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            invoice_model.add(model)
        }
        invoiceList_Filter.clear()
    }


    private fun sortInvoiceList_Status() {
        val Unsign_invoicesMap = ArrayList<Group2Model>()
        val UnPaid_invoicesMap = ArrayList<Group2Model>()
        val paid_invoicesMap = ArrayList<Group2Model>()
        val Voided_invoicesMap = ArrayList<Group2Model>()
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        for (i in invoiceList_Filter.indices) {
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[i].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[i].paidNum)

            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])
            val status = invoiceList_Filter[i].status
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[i]
            // Only these four status strings are grouped. Any other status still counts toward
            // invoiceCont and invoiceTotal, but it appears in no group.
            when (status) {
                "Issued" -> Unsign_invoicesMap.add(model)
                "Withdrawn" -> Voided_invoicesMap.add(model)
                "Pending" -> UnPaid_invoicesMap.add(model)
                "Approved" -> paid_invoicesMap.add(model)
            }
        }
        // On an empty input the method returns before invoiceList is cleared and before any group
        // headers are created.
        if (invoiceList_Filter.size == 0) {
            return
        }

        // clear invoiceList section the list
        invoiceList.clear()
        invoiceList_Filter.clear()

        // add one group per status

        for (type in 0..4) {
            // An empty status list still produces a group with a date of 0.
            var invoiceDate = 0L
            when (type) {
                0 -> {
                    if (Unsign_invoicesMap.size > 0) {
                        invoiceDate = Unsign_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                Unsign_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        Unsign_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.issued)
                            .uppercase(Locale.getDefault()), "Issued", 1
                    )
                }
                1 -> {
                    if (paid_invoicesMap.size > 0) {
                        invoiceDate = paid_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                paid_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        paid_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.approved)
                            .uppercase(Locale.getDefault()), "Approved", 1
                    )
                }
                2 -> {
                    if (UnPaid_invoicesMap.size > 0) {
                        invoiceDate = UnPaid_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                UnPaid_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        UnPaid_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.pending)
                            .uppercase(Locale.getDefault()), "Pending", 1
                    )
                }
                3 -> {
                    if (Voided_invoicesMap.size > 0) {
                        invoiceDate = Voided_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                Voided_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        Voided_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.withdrawn)
                            .uppercase(Locale.getDefault()), "Withdrawn", 1
                    )
                }

            }
        }
    }


    /**
     * A null isSent excludes the invoice. Only a non-null value other than 1 counts as unsent, and
     * invoices with status "Sent" are always skipped.
     */
    private fun statusInvoiceSortUnsent() {
        for (i in invoiceList.indices) {
            if ("Sent" == invoiceList[i].status) {
                continue
            }
            val isSent = invoiceList[i].isSent
            if (isSent != null) {
                if (isSent != 1) {
                    invoiceList_Filter.add(invoiceList[i])
                }
            }
        }
    }

    /**
     * These filters add matches to invoiceList_Filter without clearing it first, so the caller
     * must clear it to avoid duplicates.
     */
    private fun statusInvoiceSortUnIssued() {
        for (i in invoiceList.indices) {
            if ("Issued" == invoiceList[i].status) {
                invoiceList_Filter.add(invoiceList[i])
            }
        }
    }

    private fun statusInvoiceSortApproved() {
        for (i in invoiceList.indices) {
            if ("Approved" == invoiceList[i].status) {
                invoiceList_Filter.add(invoiceList[i])
            }
        }
    }



}
