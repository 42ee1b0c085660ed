package com.obrevio.tinyinvoice.fragment

import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import me.yokeyword.indexablerv.h_2
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

class Main_InvoicesFragment : Fragment(), View.OnClickListener,
    Handler.Callback,  SwipeRefreshLayout.OnRefreshListener {

    private var mActivity: FragmentActivity? = null

    private val invoiceList: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceList_Filter = ArrayList<InvoiceDao>()
    private val updateinvoiceList = ArrayList<InvoiceDao>()
    private val clientmap: HashMap<String, ClientDao> = HashMap()
    private var GroupMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()
    private val invoice_model = ArrayList<Group2Model>()

    private var dateformat_index = 0

    private var invoiceTotal = 0.0
    private var invoiceCont = 0
    private var db: DatabaseAccess? = null



    private fun sortInvoiceList_InvoiceDateTime() {

        // LinkedHashMap keeps months in first-seen order, so group order follows the order of
        // invoiceList_Filter on entry.
        val invoice_MonthsMap: LinkedHashMap<Long, ArrayList<Group2Model>> = LinkedHashMap()
        invoice_MonthsMap.clear()
        val instance: Calendar = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()

        for (i in invoiceList_Filter.indices) {
            // This path adds balanceDueOriginal without the null fallback used by the other sort
            // modes.
            invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            // A createDatetime of 0 means the millisecond field was never set, so the time is
            // parsed from the createDate string instead; the same fallback recurs in every
            // grouping below.
            if (invoiceList_Filter[i].createDatetime == 0L){
                instance.timeInMillis = DateFormatter.getInstance().parseDateTimeSeconds(invoiceList_Filter[i].createDate)
            }else{
                instance.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            // group key: first day of the invoice's month at midnight
            instance[instance[Calendar.YEAR], instance[Calendar.MONTH], 1, 0, 0] = 0
            // The bracket setter above leaves milliseconds untouched; without clearing them,
            // invoices of the same month would get different keys.
            instance[Calendar.MILLISECOND] = 0
            val timeInMillis: Long = instance.timeInMillis
            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])

            if (invoice_MonthsMap.containsKey(timeInMillis)) {
                var group2Model = Group2Model()
                group2Model.invoiceDao = invoiceList_Filter[i]
                invoice_MonthsMap[timeInMillis]!!.add(group2Model)
                invoice_MonthsMap.set(
                    timeInMillis,
                    invoice_MonthsMap[timeInMillis]!!
                )
            } else {
                var group2Model: Group2Model = Group2Model()
                group2Model.invoiceDao = invoiceList_Filter[i]
                val invoiceList_tem1 = ArrayList<Group2Model>()
                invoiceList_tem1.clear()
                invoiceList_tem1.add(group2Model)
                invoice_MonthsMap[timeInMillis] = invoiceList_tem1
            }
        }
        AppLog.logDebug("invoice_MonthsMap:" + invoice_MonthsMap.size)
        // The grouped models still hold every invoice, so both lists are cleared here and rebuilt
        // by setInvoiceGroupDao from the map.
        invoiceList_Filter.clear()
        invoiceList.clear()
        for ((key, value) in invoice_MonthsMap) {
            val long: Long = key
            val arrayList: ArrayList<Group2Model> = value
             var time : Long = 0
            // The header date comes from the first invoice of the month, not from the key; the key
            // string goes to setInvoiceGroupDao separately.
            if (arrayList[0].invoiceDao!!.createDatetime == 0L){
                time = DateFormatter.getInstance().parseDateTimeSeconds(arrayList[0].invoiceDao!!.createDate)
            }else {
                time = arrayList[0].invoiceDao!!.createDatetime
            }
            val str1: String = DateFormatter.getInstance().formatMonthYear(Date(time),dateformat_index)
            setInvoiceGroupDao(arrayList, time, str1, long.toString(), 0)
        }
    }

    private fun sortInvoiceList_Name() {

        clientmap.clear()
        // The client map is reloaded on every name sort so company names reflect the current
        // client records.
        clientmap.putAll(db!!.getClientMapForUser())
        NameSort(invoiceList_Filter)
        val invoice_MonthsMap: LinkedHashMap<String, ArrayList<Group2Model>> = LinkedHashMap()
        val instance: Calendar = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        // str1 and str2 are declared outside the loop and never reset, so an invoice whose company
        // name cannot be found inherits the previous invoice's name and letter; the first such
        // invoice falls into the "" group.
        var str2 = ""
        var str1: String? = ""

        for (i in invoiceList_Filter.indices) {
            // With no balanceDueOriginal the total counts balanceDue plus paidNum, which adds back
            // what was already paid.
            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }

            // Name lookup order: the company name stored on the invoice, then the client found by
            // belongClientID, then the client found by whoHas.
            if (invoiceList_Filter[i].invoiceClientCompanyName!=null&&""!=invoiceList_Filter[i].invoiceClientCompanyName){
                str1 = invoiceList_Filter[i].invoiceClientCompanyName
            }else{
                if (invoiceList_Filter[i].belongClientID!=null&&""!=invoiceList_Filter[i].belongClientID
                    &&clientmap.size > 0&&clientmap[invoiceList_Filter[i].belongClientID]!=null){
                    str1 = clientmap[invoiceList_Filter[i].belongClientID]?.company
                }else{
                    if (invoiceList_Filter[i].whoHas!=null&&""!=invoiceList_Filter[i].whoHas){
                        if (clientmap.size > 0&&clientmap[invoiceList_Filter[i].whoHas]!=null) {
                            str1 = clientmap[invoiceList_Filter[i].whoHas]?.company
                        }
                    }
                }
            }

            if (null != str1 && "" != str1) {
                // The name is converted by h_2.b before its first character is taken; any first
                // character that is not a letter after uppercasing goes to the "#" group.
                val pinyinName: String = h_2.b(str1)
                val charArray: CharArray = pinyinName.uppercase(Locale.getDefault()).toCharArray()
                if (charArray.isNotEmpty()) {
                    val c: Char = charArray[0]
                    str2 = c.toString()
                    if (!Character.isLetter(c)) {
                        str2 = "#"
                    }
                }
            }
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            if (invoice_MonthsMap.containsKey(str2)) {
                val arrayList: ArrayList<Group2Model> = invoice_MonthsMap[str2]!!
                arrayList.add(group2Model);
                invoice_MonthsMap[str2] = arrayList
            } else {
                AppLog.logDebug("invoice_MonthsMap11111:")
                val arrayList1: ArrayList<Group2Model> = ArrayList()
                arrayList1.clear()
                arrayList1.add(group2Model)
                invoice_MonthsMap[str2] = arrayList1
            }
        }
        AppLog.logDebug("GroupMap:" + GroupMap.size)
        invoiceList.clear()
        invoiceList_Filter.clear()
        for ((key, value) in invoice_MonthsMap) {
            val str: String = key
            val arrayList2: ArrayList<Group2Model> = value
            // Letter groups come out in the order first seen after NameSort; "#" is skipped here
            // so it can be emitted once after them.
            if ("#" != str) {
                var time : Long = 0
                if (arrayList2[0].invoiceDao!!.createDatetime == 0L){
                    // This mode parses with AppUtils.parseDateMillis, while the month sort uses
                    // DateFormatter.parseDateTimeSeconds for the same field.
                    time = AppUtils.parseDateMillis(arrayList2[0].invoiceDao!!.createDate)
                }else {
                    time = arrayList2[0].invoiceDao!!.createDatetime
                }
                setInvoiceGroupDao(arrayList2, time, str, str, 1)
            }
        }
        // the "#" group always goes last
        if (invoice_MonthsMap.containsKey("#")) {
            val arrayList3: ArrayList<Group2Model> = invoice_MonthsMap["#"]!!
            var time : Long = 0
            if (arrayList3[0].invoiceDao!!.createDatetime == 0L){
                time = AppUtils.parseDateMillis(arrayList3[0].invoiceDao!!.createDate)
            }else {
                time = arrayList3[0].invoiceDao!!.createDatetime
            }
            setInvoiceGroupDao(arrayList3, time, "#", "#", 1)
        }
    }

    private fun sortInvoiceList_Number() {
        NumberSort(invoiceList_Filter)
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        // The number sort fills the flat invoice_model list instead of building groups, so it does
        // not clear invoiceList or invoiceList_Filter.
        invoice_model.clear()
        currentCalendar = Calendar.getInstance()
        for (i in invoiceList_Filter.indices) {
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            invoice_model.add(group2Model);
        }
    }

    private fun sortInvoiceList_Status() {

        val invoice_draft_list = ArrayList<Group2Model>()
        val invoice_sent_list = ArrayList<Group2Model>()
        val invoice_overdue_list = ArrayList<Group2Model>()
        val invoice_partailpaid_list = ArrayList<Group2Model>()
        val invoice_paid_list = ArrayList<Group2Model>()

        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        for (i in invoiceList_Filter.indices) {

            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            val invoiceDao = invoiceList_Filter[i].status
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            // A status not listed here is counted in the total but placed in no group.
            when (invoiceDao) {
                "Draft","Open" -> {
                    // An invoice with isPartialInv set counts as partially paid whether its status
                    // is Draft, Open or Sent; Overdue and Paid ignore that flag.
                    if (invoiceList_Filter[i].isPartialInv == 0) {
                        // An unsent invoice stays in Draft; only isSent == 1 moves Draft or Open
                        // to Sent.
                        if (invoiceList_Filter[i].isSent != null && invoiceList_Filter[i].isSent == 1) {
                            invoice_sent_list.add(group2Model);
                        } else {
                            invoice_draft_list.add(group2Model);
                        }
                    }else {
                        invoice_partailpaid_list.add(group2Model);
                    }
                }
                "Sent" -> {
                    if (invoiceList_Filter[i].isPartialInv == 0) {
                        invoice_sent_list.add(group2Model);
                    }else {
                        invoice_partailpaid_list.add(group2Model);
                    }
                }
                "Overdue" -> invoice_overdue_list.add(group2Model);
                "Paid" -> invoice_paid_list.add(group2Model);
            }
        }
        // Every pass of the loop above reassigns an element in place rather than removing it, so
        // this size equals the size on entry: an empty filter returns here and leaves invoiceList
        // and the previous groups untouched.
        if (invoiceList_Filter.size == 0) {
            return
        }
        invoiceList.clear()
        invoiceList_Filter.clear()
        // Group order is fixed: Draft, Sent, Overdue, Partial Paid, Paid. The first string shown
        // is localised and uppercased, while the key passed after it stays the English status
        // name.
        for (groups in 0..4) {
            when (groups) {
                0 -> {
                    var time : Long = 0
                    if (invoice_draft_list.size>0){
                        if (invoice_draft_list[0].invoiceDao!!.createDatetime == 0L){
                            time = AppUtils.parseDateMillis(invoice_draft_list[0].invoiceDao!!.createDate)
                        }else {
                            time = invoice_draft_list[0].invoiceDao!!.createDatetime
                        }
                    }

                    setInvoiceGroupDao(
                        invoice_draft_list, time, mActivity!!.getString(R.string.draft).uppercase(Locale.getDefault()),
                        "Draft", 1
                    )
                }
                1 -> {
                    var time : Long = 0
                    if (invoice_sent_list.size>0) {
                        if (invoice_sent_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_sent_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_sent_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_sent_list, time, mActivity!!.getString(R.string.sent).uppercase(Locale.getDefault()),
                        "Sent", 1
                    )
                }
                2 -> {
                    var time : Long = 0
                    if (invoice_overdue_list.size>0) {
                        if (invoice_overdue_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_overdue_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_overdue_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_overdue_list, time, mActivity!!.getString(R.string.overdue).uppercase(Locale.getDefault()),
                        "Overdue", 1
                    )
                }
                3 -> {
                    var time : Long = 0
                    if (invoice_partailpaid_list.size>0) {
                        if (invoice_partailpaid_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_partailpaid_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_partailpaid_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_partailpaid_list, time, mActivity!!.getString(R.string.partial_paid).uppercase(Locale.getDefault()),
                        "Partial Paid", 1
                    )
                }
                4 -> {
                    var time : Long = 0
                    if (invoice_paid_list.size>0) {
                        if (invoice_paid_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_paid_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_paid_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_paid_list, time, mActivity!!.getString(R.string.paid).uppercase(Locale.getDefault()),
                        "Paid", 1
                    )
                }
            }
        }
    }

    private var currentCalendar: Calendar? = null

    /**
     * Marks the invoice for sync with syncStatus 1, stamps the access time, stores it through
     * markInvoiceSynced, and queues it in updateinvoiceList.
     */
    private fun upDateInvoiceData1(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 1
        dao.updataTag = 1
        db!!.markInvoiceSynced(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Like upDateInvoiceData1, but with syncStatus 0, and it also clears belongFolderID so the
     * invoice leaves its folder.
     */
    private fun upDateInvoiceData2(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 0
        dao.updataTag = 1
        dao.belongFolderID=""
        db!!.markInvoiceSynced(dao)
        updateinvoiceList.add(dao)
    }
    /**
     * Sets syncStatus 2 for an invoice being removed and queues it with the other updates.
     */
    private fun upDateInvoiceData_Remove(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 2
        dao.updataTag = 1
        db!!.markInvoiceSynced(dao)
        updateinvoiceList.add(dao)
    }

}
