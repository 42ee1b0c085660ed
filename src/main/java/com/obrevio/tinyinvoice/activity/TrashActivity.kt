/*
 * Lists invoices in a "Trash" screen, grouped by the month they were created into expandable
 * groups with sticky headers, and lets the user select rows to put them back or delete them for
 * good. onResume calls queryData, which runs setQueryData on a new thread. That thread loads
 * invoices, may recompute their totals and status through updateStatus, reloads the saved group
 * states into GroupMap and builds the month groups. It then sends message 1 to mHandler, whose
 * handler on the main thread binds the adapter and updates the empty view and total. Selection
 * state is shared by setCheck, select-all, showSelect, putBack and deleteAll through currentList,
 * CheckedCount and isAll_Select. After each batch change the screen leaves selection mode and
 * reloads through message 0.
 */
package com.obrevio.tinyinvoice.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import app.util.InvoiceFiles
import app.util.InvoiceHelper
import app.util.SyncManager
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.BaseDialog
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.drake.brv.utils.setup
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * Acts as the click listener, the message callback for its own handler and the refresh listener.
 * All view updates from a background load come back through handleMessage on the looper that
 * mHandler was built with.
 */
class TrashActivity : BaseActivity(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built with the looper of the constructing thread, which for an activity is the main thread.
     * Messages sent from the loading thread are therefore handled on the UI thread by
     * handleMessage, because this activity is passed as the callback.
     */
    internal val mHandler = Handler(Looper.myLooper()!!, this)
    internal var myApplication: MyApplication? = null
    internal var mActivity: TrashActivity? = null
    private var db: DatabaseAccess? = null
    var isPad = false
    /**
     * Number of invoices from the last load, counted before grouping. Zero makes setbarText show
     * the empty view and makes message 1 hide the dialog without the 500 ms delay.
     */
    private var invoiceSourceSize = 0
    @JvmField
    var isSwitchInvoices = false
    /**
     * Guards against starting a second load thread while one is running. queryData sets it, and
     * only the message-1 branch of handleMessage clears it.
     */
    var isRunQuaryDataThrend = false
    internal var preferences1: SharedPreferences? = null
    @JvmField
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var isRefresh = false
    /**
     * Passed to getGroups and stored as whichModel on new group records, so these activity's saved
     * group states stay apart from other lists.
     */
    val invoiceType = "Trash"
    /**
     * Filled on the loading thread by setQueryData, then moved into month groups and cleared by
     * setInvoiceData.
     */
    private val invoiceList = ArrayList<InvoiceDao>()
    /**
     * Every invoice saved by the delete, trash or recover helpers is appended here after its
     * database update.
     */
    internal val updateinvoiceList = ArrayList<InvoiceDao>()
    private val currentinvoiceDaoList = ArrayList<InvoiceDao>()
    /**
     * Child rows currently selected. putBack and deleteAll work from this list, and select-all
     * refills it.
     */
    private val currentList = ArrayList<Group2Model>()
    private val currentList_Map = LinkedHashMap<Int, InvoiceDao>()
    /**
     * Number of invoices shown. showSelect compares it with CheckedCount to detect "everything
     * selected", and it drops by one for each row removed in deleteAll or putBack.
     */
    var invoiceCont = 0
    var invoiceLabel = "EST"
    internal var currency = "$"
    var progressDialog: ProgressDialog? = null
    /**
     * Count of month headers built by the last load. It bounds the header walk in
     * setMultiple_Select_All.
     */
    var model_hover_Count = 0

    internal var editor: SharedPreferences.Editor? = null

    /**
     * Saved group records keyed by the month key string, which is the millis of the month's first
     * day. isOpen 0 means the group is shown expanded.
     */
    var GroupMap = LinkedHashMap<String, GroupDao>()

    private var top_bar_rl: RelativeLayout? = null
    private var iv_back: ImageView? = null
    private var tv_title: TextView? = null
    var FooterView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mManager: LinearLayoutManager? = null
    /**
     * Month groups built on the loading thread. setAdapter copies them into
     * invoiceGroupDaos_model_adapter, the list the adapter is given.
     */
    internal val invoiceGroupDaos_model = ArrayList<Group1Model>()
    private val invoiceGroupDaos_model_adapter = ArrayList<Group1Model>()
    private var not_data: TextView? = null
    private var list_rl: RelativeLayout? = null
    private var filter_layout: ConstraintLayout? = null
    private var Multiple_choice_btn: ImageView? = null
    private var total_text: TextView? = null
    private var total_text_rl: RelativeLayout? = null
    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private var multiple_select_layout: RelativeLayout? = null
    private var select_all: TextView? = null
    private var selected_count_text: TextView? = null
    private var select_done: TextView? = null

    private var multipleChoiceDialog: BaseDialog? = null

    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var multiple_mark_paid: RelativeLayout? = null
    private var multiple_move: RelativeLayout? = null
    private var multiple_remove: RelativeLayout? = null
    private var multiple_put_back: RelativeLayout? = null
    private var multiple_delete: RelativeLayout? = null
    var isAll_Select = false
    private var IsClearGroups = false
    var invoicesszie: Int = 0
    var bindingAdapter: BindingAdapter? = null

    /**
     * The exit transition is applied before super.onCreate. Orientation is locked to portrait
     * unless the stored "isPad" flag is set. Data is not loaded here: onResume runs the first
     * queryData, and setting isSwitchInvoices makes that first load show the loading dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        mActivity = this
        myApplication = application as MyApplication
        db = myApplication!!.getDatabaseAccess()
        myApplication!!.currentActivity = mActivity
        preferences1 = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences1!!.edit()
        if (!preferences1!!.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            isPad = true
        }
        setContentView(R.layout.activity_trash)
        AppUtils.setStatusBarColor(mActivity!!, mActivity!!.getColor(R.color.color_ffEDEDED))
        isSwitchInvoices = true
        currency = preferences1!!.getString("setting_currency", "$")!!
        initView()
    }

    /**
     * Pull-to-refresh is turned off on the swipe layout, so the list only reloads through onResume
     * and handler messages. The RecyclerView is set up before the views that depend on it.
     */
    private fun initView() {
        top_bar_rl = findViewById(R.id.top_bar_rl)
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById<View>(R.id.tv_title) as TextView
        tv_title!!.text = mActivity!!.resources.getString(R.string.trash)
        filter_layout = findViewById(R.id.filter_layout)
        Multiple_choice_btn = findViewById(R.id.Multiple_choice_btn)
        total_text_rl = findViewById(R.id.total_text_rl)
        total_text = findViewById(R.id.total_text)
        swipeRefreshLayout = findViewById<View>(R.id.swrl) as SwipeRefreshLayout
        swipeRefreshLayout!!.isEnabled = false
        setRecyclerView()
        not_data = findViewById(R.id.not_data)
        multiple_select_layout = findViewById(R.id.multiple_select_layout)
        select_all = findViewById(R.id.select_all)
        selected_count_text = findViewById(R.id.selected_count_text)
        select_done = findViewById(R.id.select_done)
        intiMultipleBtn()
        iv_back!!.setOnClickListener(this)
        Multiple_choice_btn!!.setOnClickListener(this)
        select_all!!.setOnClickListener(this)
        select_done!!.setOnClickListener(this)
    }

    /**
     * Of the shared multi-select buttons, only "put back" and "delete" are shown on this screen.
     * The whole bar starts hidden, and showSelect shows it once at least one row is checked.
     */
    private fun intiMultipleBtn() {
        multiple_btn_layout = findViewById(R.id.multiple_btn_layout)
        multiple_email = findViewById(R.id.multiple_email)
        multiple_mark_paid = findViewById(R.id.multiple_mark_paid)
        multiple_move = findViewById(R.id.multiple_move)
        multiple_remove = findViewById(R.id.multiple_remove)
        multiple_put_back = findViewById(R.id.multiple_put_back)
        multiple_delete = findViewById(R.id.multiple_delete)

        multiple_email!!.visibility = View.GONE
        multiple_mark_paid!!.visibility = View.GONE
        multiple_move!!.visibility = View.GONE
        multiple_remove!!.visibility = View.GONE

        multiple_put_back!!.visibility = View.VISIBLE
        multiple_delete!!.visibility = View.VISIBLE

        multiple_put_back!!.setOnClickListener(this)
        multiple_delete!!.setOnClickListener(this)
        multiple_btn_layout!!.visibility = View.GONE

    }

    /**
     * Deletes the saved group record and its cache entry for a month key. It does nothing when the
     * key is unknown.
     */
    internal fun removeGroup(keyname: String) {
        if (GroupMap.containsKey(keyname)) {
            db!!.deleteGroup(GroupMap[keyname]!!.groupID)
            GroupMap.remove(keyname)
        }
    }

    /**
     * Rebuilds the whole BindingAdapter on each load. It registers three row types: month header,
     * trash child row, and the footer used in selection mode. Click, toggle and check handling is
     * delegated to the TrashActivitySetAdapterClosure1x* classes, which are given this activity
     * and, where passed, the adapter. The adapter gets a fresh copy of invoiceGroupDaos_model, not
     * the list the loading thread fills.
     */
    private fun setAdapter() {
        AppLog.logDebug("invoiceGroupDaos_model:" + invoiceGroupDaos_model.size)
        invoiceGroupDaos_model_adapter.clear()
        invoiceGroupDaos_model_adapter.ensureCapacity(invoiceGroupDaos_model.size)
        invoiceGroupDaos_model_adapter.addAll(invoiceGroupDaos_model)


        bindingAdapter =  mRecyclerView!!.setup {
            addType<Group1Model>(R.layout.item_main_e_p_c_parent)
            addType<Group2Model>(R.layout.item_main_trash_child)
            addType<Footer>(R.layout.food_null)
            onBind(TrashActivitySetAdapterClosure1x1(this@TrashActivity))
            onFastClick(R.id.layout_parent, block = TrashActivitySetAdapterClosure1x2(this@TrashActivity))
            onClick(R.id.cl_layout, block = TrashActivitySetAdapterClosure1x3(this, this@TrashActivity))
            onFastClick(R.id.iv_check, block = TrashActivitySetAdapterClosure1x4(this@TrashActivity, this))
            onFastClick(R.id.btnDelete, block = TrashActivitySetAdapterClosure1x5(this@TrashActivity, this))
            onFastClick(R.id.btnRecover, block = TrashActivitySetAdapterClosure1x6(this@TrashActivity, this))
            onToggle(TrashActivitySetAdapterClosure1x7(this, this@TrashActivity))
            onChecked(TrashActivitySetAdapterClosure1x8(this))
        }
        bindingAdapter!!.rv = mRecyclerView
        mRecyclerView!!.adapter = bindingAdapter
        bindingAdapter!!.models = invoiceGroupDaos_model_adapter
    }

    /**
     * Touches views, so it runs only from the message-1 branch of handleMessage on the main
     * thread, after a load finishes.
     */
    private fun setData() {
        setAdapter()
        setbarText()
    }

    /**
     * Fills dueString, overdueString and status before display. Only "Invoice" rows change status.
     * Paid invoices show the latest payment date instead of the due date. Other invoices compare
     * whole local days of the due time against today. For example, a due date three days ago gives
     * the difference 3, so the status becomes "Overdue" and the text is overdue_new + " 3 " +
     * textview_days. A due date of today or later gives "Draft". Other invoice types keep their
     * status and get only "Due <date>".
     */
    private fun setDateString(invoiceDao: InvoiceDao): InvoiceDao {
        val nowCalendar = Calendar.getInstance()
        val dueCalendar = Calendar.getInstance()
        var status = invoiceDao.status!!
        var dueString = mActivity!!.resources.getString(R.string.due) + " " +
                AppUtils.formatDateByIndex(Date(invoiceDao.dueDatetime), preferences1!!.getInt("Date_formatIndex", 5))
        var overdueString: String = ""
        AppLog.logDebug("status111:$status,type:" + invoiceDao.invoiceType)
        when (invoiceDao.invoiceType) {
            "Invoice" -> {
                if ("Paid" == status) {
                    dueString = mActivity!!.getString(
                        R.string.paid_on,
                        AppUtils.formatDateByIndex(Date(invoiceDao.latestPaymentDate), preferences1!!.getInt("Date_formatIndex", 5))
                    )
                } else {
                    val dueDate = AppUtils.parseDueDate(invoiceDao.dueDate)
                    // A stored dueDatetime of 0 means none is stored, so the time parsed from the
                    // dueDate string is used instead.
                    val dueTime = if (invoiceDao.dueDatetime != 0L) invoiceDao.dueDatetime else dueDate.time
                    dueCalendar.timeInMillis = dueDate.time
                    // Days are whole local days ((millis + zone offset) / 1000 / 3600 / 24); a due
                    // day equal to or after today counts as not overdue and maps to "Draft".
                    val dueDay = AppUtils.localDay(dueTime)
                    val nowDay = AppUtils.localDay(nowCalendar.timeInMillis)
                    if (dueDay >= nowDay) {
                        status = "Draft"
                    } else {
                        // Exactly one day past due is "Overdue" with the "overdue 1 day" text; two
                        // or more days past due fill overdueString below.
                        if (nowDay - dueDay == 1L) {
                            status = "Overdue"
                            overdueString = mActivity!!.getString(R.string.overdue_new) + " " + 1 + " " + mActivity!!.getString(R.string.textview_day)
                        } else {
                            if (nowDay - dueDay == 0L) {
                                status = "Draft"
                            } else {
                                status = "Overdue"
                                overdueString += (mActivity!!.getString(R.string.overdue_new)
                                        + " " + (nowDay - dueDay))
                                overdueString += if (nowDay - dueDay == 1L) {
                                    (" " + mActivity!!.getString(R.string.textview_day))
                                } else {
                                    (" " + mActivity!!.getString(R.string.textview_days))
                                }
                            }
                        }
                    }
                }
            }
        }
        AppLog.logDebug("status222:$status,type:" + invoiceDao.invoiceType)
        invoiceDao.status = status
        invoiceDao.dueString = dueString
        invoiceDao.overdueString = overdueString
        return invoiceDao
    }

    /**
     * Deletes every file linked to an invoice: up to four images, the numbered attachment files
     * and the signature. It then marks the invoice's payment histories and logs as synced and
     * saves the invoice through upDateInvoiceData_Delete. It must run inside deleteAll's
     * transaction so these writes commit together.
     */
    internal fun deleteInvoice(invoiceDao: InvoiceDao) {
        invoiceDao.invoiceImage0?.let { AppUtils.deleteFile(mActivity, File(it)) }
        invoiceDao.invoiceImage1?.let { AppUtils.deleteFile(mActivity, File(it)) }
        invoiceDao.invoiceImage2?.let { AppUtils.deleteFile(mActivity, File(it)) }
        invoiceDao.invoiceImage3?.let { AppUtils.deleteFile(mActivity, File(it)) }
        val attachmentName = invoiceDao.invAttachmentName
        if (attachmentName != null && attachmentName.isNotEmpty()) {
            // Attachment names are separated by '|' and trailing empty pieces are dropped, so
            // "a.jpg|b.pdf|" gives 2 entries. Only the count is used: the files removed are
            // "<invoiceID>_0_.jpg" and "<invoiceID>_1_.jpg".
            val attachmentList = attachmentName.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var size = attachmentList.size
            if (attachmentList[size - 1].isEmpty()) {
                size--
            }
            if (size > 0) {
                // Default folder for attachments when the invoice has no first image.
                val downloadDirectoryNew =
                    InvoiceFiles.getStorageRoot(myApplication).toString() + "/TinyInvoice" + "/download"
                var path = downloadDirectoryNew
                invoiceDao.invoiceImage0?.let { image0 ->
                    // attachments are stored next to the first image
                    val invoiceImage0Name = image0.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Removes the file name from the first image path, so "/x/y/img.jpg" becomes
                    // the folder "/x/y/" used for the attachment paths.
                    path = image0.replace(invoiceImage0Name[invoiceImage0Name.size - 1], "")
                }
                for (i in 0 until size) {
                    val attachmentPath = "$path/${invoiceDao.invoiceID}_${i}_.jpg"
                    AppUtils.deleteFile(mActivity, File(attachmentPath))
                }
            }
        }
        invoiceDao.invoiceSign?.let { AppUtils.deleteFile(mActivity, File(it)) }
        db!!.markPayHistoriesSynced(invoiceDao.invoiceID)
        db!!.markLogsSynced(invoiceDao.invoiceID)
        upDateInvoiceData_Delete(invoiceDao)
    }

    /**
     * Saves the invoice with syncStatus 1 and updataTag 1 and a fresh access time. syncStatus 1 is
     * also the value updateStatus skips. The recover helper writes 0 and the trash helper writes
     * 2.
     */
    private fun upDateInvoiceData_Delete(invoiceDao: InvoiceDao) {
        invoiceDao.accessDate = AppUtils.formatAccessDate(Date())
        invoiceDao.accessDatetime = Date().time
        invoiceDao.syncStatus = 1
        invoiceDao.updataTag = 1
        db!!.updateInvoice(invoiceDao)
        updateinvoiceList.add(invoiceDao)
    }

    /**
     * Groups the loaded invoices by month. Both March 5 and March 20 map to the key for March 1
     * 00:00:00.000 local time. The LinkedHashMap keeps months in the order their first invoice
     * appears in invoiceList, so the group order follows the query order. Every invoice passes
     * through setDateString on the way.
     */
    private fun setInvoiceData() {
        model_hover_Count = 0
        invoice_MonthsMap.clear()
        val calendar = Calendar.getInstance()
        AppLog.logDebug("invoiceList:" + invoiceList.size)
        invoiceCont = invoiceList.size
        for (i in 0 until invoiceList.size) {
            // Invoices without a stored create timestamp (0) fall back to parsing the createDate
            // string.
            if (invoiceList[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.toMillis(invoiceList[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList[i].createDatetime
            }
            // group by the first day of the month
            calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], 1, 0, 0] = 0
            // The six-field set only covers year through seconds, so milliseconds are cleared
            // separately to make equal months give equal keys.
            calendar[Calendar.MILLISECOND] = 0
            val create_time = calendar.timeInMillis
            invoiceList[i] = setDateString(invoiceList[i])
            if (invoice_MonthsMap.containsKey(create_time)) {
                val invoiceGroupDao = Group2Model()
                invoiceGroupDao.invoiceDao = invoiceList[i]
                invoice_MonthsMap[create_time]!!.add(invoiceGroupDao)
                val myinvoiceList = invoice_MonthsMap[create_time]!!
                invoice_MonthsMap[create_time] = myinvoiceList
            } else {
                val invoiceGroupDao = Group2Model()
                invoiceGroupDao.invoiceDao = invoiceList[i]
                val new_myinvoiceList2 = ArrayList<Group2Model>()
                new_myinvoiceList2.clear()
                new_myinvoiceList2.add(invoiceGroupDao)
                invoice_MonthsMap[create_time] = new_myinvoiceList2
            }
        }
        // Emptied because the rows now live in the per-month lists of invoice_MonthsMap.
        invoiceList.clear()
        for (entry in invoice_MonthsMap.entries) {
            val keytime = entry.key
            val valuemyinvoiceList = entry.value
            // The header label comes from the first invoice in the month, again falling back to
            // createDate when its timestamp is 0. The month key is passed separately as the group
            // id string.
            var valuetime = valuemyinvoiceList[0].invoiceDao!!.createDatetime
            if (valuetime == 0L) {
                valuetime = AppUtils.toMillis(valuemyinvoiceList[0].invoiceDao!!.createDate)
            }
            val dateFormatter: DateFormatter = DateFormatter.getInstance()
            val s = dateFormatter.formatMonthYear(Date(valuetime), preferences1!!.getInt("Date_formatIndex", 5))
            setInvoiceGroupDao(valuemyinvoiceList, valuetime, s, keytime.toString())
        }
    }




    /**
     * Month key (millis) to child rows. It is reused on every load and cleared at the start of
     * setInvoiceData.
     */
    val invoice_MonthsMap = LinkedHashMap<Long, ArrayList<Group2Model>>()
    /**
     * True while in selection mode. onResume then skips reloading, so the selection is not rebuilt
     * away.
     */
    var IsMultiple = false
    /**
     * Creates one month header and appends it to invoiceGroupDaos_model. If a saved group exists
     * for the key, it opens only when isOpen is 0. Otherwise a new group record is saved with
     * isOpen 0, so unseen months start expanded. The header id is the first invoice's time, while
     * idname holds the month key used for GroupMap.
     */
    private fun setInvoiceGroupDao(
        invoiceGroupDaos: ArrayList<Group2Model>,
        invoice_time: Long,
        hoverstatus: String,
        keytime: String
    ) {
        model_hover_Count++
        val invoiceGroupDao = Group1Model()
        invoiceGroupDao.name = hoverstatus
        invoiceGroupDao.id = invoice_time
        invoiceGroupDao.itemExpand = true
        invoiceGroupDao.idname = keytime
        invoiceGroupDao.itemlist = invoiceGroupDaos
        if (GroupMap.size > 0 && GroupMap.containsKey(invoiceGroupDao.idname)) {
            val targetgd = GroupMap[invoiceGroupDao.idname]
            invoiceGroupDao.itemExpand = (targetgd!!.isOpen == 0)
        } else {
            setNewGroup(invoiceGroupDao.idname, 0)

        }
        invoiceGroupDaos_model.add(invoiceGroupDao)
    }

    /**
     * Marker model for the footer row (food_null layout). It is only present while in selection
     * mode.
     */
    class Footer

    /**
     * Enters selection mode. The footer is added, and toggle() switches the adapter's toggle mode,
     * which runs the onToggle handler registered in setAdapter. Earlier selections and the count
     * are reset, refresh is disabled, and the normal top bar and filter are swapped for the
     * selection bar.
     */
    private fun setMultiple_Choice() {
        val size = bindingAdapter!!.mutable.size
        AppLog.logDebug("invoiceGroupDaos_model_adapter:$size,count:$invoiceCont")
        mRecyclerView!!.clearFocus()
        currentinvoiceDaoList.clear()
        currentList.clear()
        IsMultiple = true

        bindingAdapter?.apply {
            addFooter(Footer(), animation = false)
            toggle()
        }

        swipeRefreshLayout!!.isEnabled = false
        swipeRefreshLayout!!.isRefreshing = false
        multiple_select_layout!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.GONE
        top_bar_rl!!.visibility = View.GONE
        CheckedCount = 0
        showSelect()
    }

    /**
     * Selects or deselects every invoice depending on isAll_Select. The loop walks header
     * positions: after handling the header at index it steps one past it, and if that position is
     * not a header it jumps over the previous group's list_size children. For example, a header at
     * 0 with 3 expanded children goes 0 → 1 → 4, and 4 is the next header. When selecting, every
     * group is expanded and saved as open so its checked rows are visible. When deselecting,
     * currentList stays empty and the count becomes 0.
     */
    private fun setMultiple_Select_All() {
        if (bindingAdapter == null) {
            return
        }

        val size = invoiceGroupDaos_model_adapter.size
        val count = bindingAdapter!!.models!!.size
        val count1 = bindingAdapter!!.modelCount
        AppLog.logDebug("invoiceGroupDaos_model_adapter:$size,count111:$count,count222:$count1")
        currentList.clear()
        var index = 0
        var list_size = 0
        for(postion in 0 until model_hover_Count) {
            // advance to the next group header
            while(true) {
                if (!bindingAdapter!!.isHover(index)) {
                    AppLog.logDebug("index:$index,list_size:$list_size,postion:$postion")
                    index += list_size
                    if (index <= invoiceCont) {
                        continue
                    }
                }
                break
            }
            val itemBase = bindingAdapter!!.getModelOrNull<Group1Model>(index)
            if (itemBase != null) {
                val list = itemBase.itemlist!!
                AppLog.logDebug("list:" + list.size + ",postion:" + postion + ",index:" + index)
                val listCount = list.size
                for (i in 0 until listCount) {
                    val invoiceGroupDao2 = list[i]
                    invoiceGroupDao2.invoiceDao!!.ischecked = !isAll_Select
                }

                if (!isAll_Select) {
                    currentList.addAll(list)
                    itemBase.itemExpand = true
                    updateGroup(itemBase.idname, 0)
                }
                invoiceGroupDaos_model_adapter[index] = itemBase
                list_size = list.size
                index++
            }
        }
        // Hands the edited header list back to the adapter. The full notifyDataSetChanged below
        // also redraws the checkbox state of every child row.
        bindingAdapter!!.setDifferModels(invoiceGroupDaos_model_adapter)

        CheckedCount = currentList.size
        showSelect()

        bindingAdapter!!.notifyDataSetChanged()
    }

    /**
     * Creates and saves a group record with a new UUID, the current time as create and access
     * dates, this screen's model type, an empty folder id and the current business id from
     * preferences. It is then cached in GroupMap under the month key.
     */
    private fun setNewGroup(hoverstatus: String, isopen: Int) {
        val groupDao = GroupDao()
        groupDao.groupID = myApplication!!.generateUuid()
        groupDao.createDate = System.currentTimeMillis()
        groupDao.accessDate = System.currentTimeMillis()
        groupDao.whichModel = invoiceType
        groupDao.whichFolderID = ""
        groupDao.name = hoverstatus
        groupDao.whichBusinessID = preferences1!!.getString("currentCompany_DBID", "")
        groupDao.isOpen = isopen
        db!!.saveGroup(groupDao)
        GroupMap[hoverstatus] = groupDao
    }

    /**
     * Flips one row's checked flag and refreshes its bound view through notifyChange. It then
     * keeps currentList, currentinvoiceDaoList and CheckedCount in step before updating the
     * selection bar.
     */
    fun setCheck(invoiceGroupDao2: Group2Model) {
        val invoiceDao = invoiceGroupDao2.invoiceDao
        val isChecked_flag = !invoiceDao!!.ischecked
        invoiceGroupDao2.invoiceDao!!.ischecked = isChecked_flag
        invoiceGroupDao2.notifyChange()

        if (isChecked_flag) {
            currentList.add(invoiceGroupDao2)
            currentinvoiceDaoList.add(invoiceGroupDao2.invoiceDao!!)
            CheckedCount++
        } else {
            currentList.remove(invoiceGroupDao2)
            currentinvoiceDaoList.remove(invoiceGroupDao2.invoiceDao!!)
            CheckedCount--
        }

        showSelect()
    }

    /**
     * Runs on the background thread started by queryData, so it only touches data and hands UI
     * work to the main thread through message 1. For licensed users, statuses and totals are
     * recomputed and saved before grouping. GroupMap is reloaded in full, and
     * invoiceGroupDaos_model is cleared before setInvoiceData appends the new headers.
     */
    private fun setQueryData() {
        AppLog.logDebug("invoiceList2222:" + invoiceList.size)
        currency = preferences1!!.getString("setting_currency", "$")!!
        invoicesszie = myApplication!!.databaseAccess.countUserInvoices()
        invoiceList.clear()
        invoiceList.addAll(db!!.getPendingInvoices())

        if( myApplication!!.isLicensed){
            myApplication!!.isReadOnly = false
            updateStatus(invoiceList)
        }

        invoiceSourceSize = invoiceList.size
        GroupMap.clear()
        GroupMap.putAll(db!!.getGroups(invoiceType, ""))
        AppLog.logDebug("invoiceList33332:" + invoiceList.size)
        invoiceGroupDaos_model.clear()
        setInvoiceData()
        val message = Message()
        message.what = 1
        mHandler.sendMessage(message)
    }


    /**
     * Sets up a vertical list with sticky headers. The scroll listener raises isLastRow1 when the
     * visible children reach the end. For example, 5 children with the first fully visible at 10
     * and 15 items in total gives 5 + 10 == 15. The flag is cleared once scrolling stops.
     */
    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(
            mActivity, LinearLayoutManager.VERTICAL,
            false
        )
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager

        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager!!
                val lastChildView = layoutManager.childCount
                val lastItemPosition = layoutManager.itemCount
                val firstPosition = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // the last row is reached when all remaining items are visible
                if (lastChildView + firstPosition == lastItemPosition) {
                    if (lastItemPosition > 0) {
                        isLastRow1 = true
                    }
                }
                if (firstPosition == 0) {
                    val firstVisibleItemChild: View? = mRecyclerView!!.getChildAt(0)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (isLastRow1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isLastRow1 = false
                }
            }

            var isLastRow1 = false
        })
    }

    @Suppress("DEPRECATION")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.Multiple_choice_btn -> {
                setMultiple_Choice()
            }
            R.id.select_all ->{
                setMultiple_Select_All()
            }
            R.id.select_done ->{
               Multiple_Done()
            }
            R.id.multiple_put_back -> {
                putBack()
                multiple_btn_layout!!.visibility = View.GONE
            }
            R.id.multiple_delete -> {
                deleteAll()
                multiple_btn_layout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Number of checked rows. setCheck adjusts it by one, and select-all, putBack and selection
     * entry set it directly.
     */
    var CheckedCount = 0
    /**
     * Updates the selection bar from CheckedCount. For example, with invoiceCont 7 and 7 checked,
     * isAll_Select becomes true and the button reads "deselect all". That makes the next
     * select-all click clear everything and makes putBack or deleteAll take their whole-list path.
     * With 0 checked, the action buttons are hidden.
     */
    fun showSelect(){
        if(CheckedCount > 0 ) {
            multiple_btn_layout!!.visibility = View.VISIBLE
            if(CheckedCount == invoiceCont) {
                isAll_Select = true
                select_all!!.text = mActivity!!.getString(R.string.deselect_all)
            }else {
                isAll_Select = false
                select_all!!.text = mActivity!!.getString(R.string.select_all)
            }
        }else{
            isAll_Select = false
            select_all!!.text = mActivity!!.getString(R.string.select_all)
            multiple_btn_layout!!.visibility = View.GONE
        }
        selected_count_text!!.text =  mActivity!!.getString(R.string.multiple_selected,CheckedCount.toString())

    }

    /**
     * Leaves selection mode: clears the selection lists, removes the footer and toggles the
     * adapter back, restores the top bar and filter, and refreshes the total text.
     */
    fun Multiple_Done(){
        isAll_Select = false
        IsMultiple = false
        currentinvoiceDaoList.clear()
        currentList.clear()

        bindingAdapter?.apply {
            removeFooterAt(animation = false)
            toggle()
        }
        multiple_select_layout!!.visibility = View.GONE
        top_bar_rl!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_btn_layout!!.visibility = View.GONE
        setbarText()
    }


    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }

    /**
     * Runs on the main thread. Message 0 reloads. Message 1 finishes a load by binding the data
     * and hiding the dialog, 500 ms later when there were invoices and at once otherwise. Message
     * 101 only stops the refresh spinner. Messages 103 and 1003 reload with the loading dialog.
     * Returning false tells the Handler the message was not fully consumed.
     */
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            0 -> {
                queryData()
            }
            1 -> {
                setData()
                if (swipeRefreshLayout!!.isRefreshing) {
                }
                if (invoiceSourceSize > 0) {
                    mHandler.postDelayed({ hideProgressDialog() }, 500)
                } else {
                    hideProgressDialog()
                }
                isRunQuaryDataThrend = false

                swipeRefreshLayout!!.isRefreshing = false
            }
            101 -> {
                swipeRefreshLayout!!.isRefreshing = false
            }
            103 -> {
                isSwitchInvoices = true
                queryData()
            }
            1003 -> {
                isSwitchInvoices = true
                queryData()
            }
            else -> {
            }
        }
        return false
    }
    /**
     * Permanently deletes the selected invoices inside one database transaction. When everything
     * is selected, the adapter list is simply cleared. Otherwise each child row is removed where
     * it currently sits, and its header is removed too once its sublist is empty. For example,
     * deleting both children of a two-row month removes the first row, then the second row, then
     * the header and its saved group. Afterwards a background download sync starts, selection mode
     * ends and the list reloads.
     */
    fun deleteAll() {
        if (currentList.size > 0) {
            db!!.database.beginTransaction()
            if(isAll_Select){
                for (i in 0 until currentList.size) {
                    val invoiceGroupDao2 = currentList[i]
                    val invoiceDao = invoiceGroupDao2.invoiceDao!!
                    deleteInvoice(invoiceDao)
                }
                invoiceGroupDaos_model_adapter.clear()
                bindingAdapter!!.notifyDataSetChanged()
                invoiceCont = 0

            }else {
                for (i in 0 until currentList.size) {
                    val invoiceGroupDao2 = currentList[i]

                    // Positions are looked up in the current list on each pass, since each
                    // removal moves later rows up.
                    val parentPosition = findParentIndex(invoiceGroupDao2)
                    val chidposition = bindingAdapter!!.mutable.indexOf(invoiceGroupDao2)
                    // Counted before the delete so the total shown by setbarText matches the rows
                    // left.
                    invoiceCont--
                    val invoiceDao = invoiceGroupDao2.invoiceDao!!
                    deleteInvoice(invoiceDao)

                    (bindingAdapter!!.getModel<ItemExpand>(parentPosition).itemSublist as MutableList<Any?>).remove(invoiceGroupDao2)
                    if (chidposition >= 0) {
                        bindingAdapter!!.mutable.removeAt(chidposition)
                        bindingAdapter!!.notifyItemRemoved(chidposition)
                    }

                    if ((bindingAdapter!!.getModel<ItemExpand>(parentPosition).itemSublist as MutableList<Any?>).size == 0) {
                        // the emptied group is looked up before its row is removed
                        val groupName = bindingAdapter!!.getModel<Group1Model>(parentPosition).idname
                        bindingAdapter!!.mutable.removeAt(parentPosition)
                        bindingAdapter!!.notifyItemRemoved(parentPosition)
                        removeGroup(groupName)
                        mHandler.sendEmptyMessage(0)
                    }
                }
            }

            // Marking the transaction successful before endTransaction commits every file-side
            // status update made by deleteInvoice in this batch at once.
            db!!.database.setTransactionSuccessful()
            db!!.database.endTransaction()
            SyncManager.downloadInvoicesInBackground(preferences1, 1, myApplication)
            currentList.clear()
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }
    }


    /**
     * Returns the position of the first expandable header whose sublist holds the child, or -1
     * when no header holds it.
     */
    private fun findParentIndex(child: Group2Model): Int {
        return bindingAdapter!!.mutable.indexOfFirst { it is ItemExpand && it.itemSublist?.contains(child) == true }
    }

    /**
     * Saves a month group's open state, 0 meaning expanded, to both the cache and the database
     * with the current time. A key with no record yet gets a new group saved with that state.
     */
    internal fun updateGroup(hoverstatus: String, isopen: Int) {
        if (GroupMap.containsKey(hoverstatus)) {
            GroupMap[hoverstatus]!!.isOpen = isopen
            db!!.updateGroupOpenState(
                GroupMap[hoverstatus]!!.groupID,
                isopen,
                System.currentTimeMillis()
            )
            GroupMap[hoverstatus] = GroupMap[hoverstatus]!!
        } else {
            setNewGroup(hoverstatus, isopen)
        }
    }
    /**
     * Starts a load unless one is already running. The loading dialog appears only when
     * isSwitchInvoices is set. Clearing that flag keeps later reloads, such as from onResume,
     * silent until something sets it again.
     */
    fun queryData() {
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isSwitchInvoices) {
                isSwitchInvoices = !isSwitchInvoices
                showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
            }


            val queryNewInvoiceThread = Thread { setQueryData() }
            queryNewInvoiceThread.start()
        }
    }

    /**
     * The dialog is created once as indeterminate and not cancelable. Later calls reuse it,
     * changing title and message only if it is already showing, and then show it.
     */
    fun showProgressDialog(title: String?, text: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(
                mActivity,
                title,
                text,
                true,
                false
            )
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(text)
        }
        progressDialog!!.show()
    }

    /**
     * Dismisses only a showing dialog, and only while the activity is not finishing.
     */
    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                AppLog.logDebug("hideProgressDialog")
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * The enter transition is applied after super.finish() so it animates this close.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }

    /**
     * Reloads every time the screen comes back, except in selection mode, where reloading would
     * drop the current selection.
     */
    override fun onResume() {
        super.onResume()
        if (!IsMultiple) {
            queryData()
        }
    }


    /**
     * Starts a sync that reports to mHandler only when online and no refresh is marked as running.
     * Otherwise the spinner is stopped at once.
     */
    override fun onRefresh() {
        AppLog.logDebug("onRefresh")
        if (myApplication!!.isOnline && !isRefresh) {
            count = 3
            SyncManager.startSyncWithHandler(mHandler, 0, preferences1, myApplication)
        } else {
            myApplication!!.isOnline
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Same bookkeeping as the delete helper but saves syncStatus 2.
     */
    private fun upDateInvoiceData_Trash(invoiceDao: InvoiceDao){
        invoiceDao.accessDate = AppUtils.formatAccessDate(Date())
        invoiceDao.accessDatetime = Date().time
        invoiceDao.syncStatus = 2
        invoiceDao.updataTag = 1
        db!!.updateInvoice(invoiceDao)
        updateinvoiceList.add(invoiceDao)
    }

    /**
     * Restores an invoice by saving syncStatus 0 and clearing its folder id, so it comes back
     * without a folder.
     */
    internal fun upDateInvoiceData_Recover(invoiceDao: InvoiceDao){
        invoiceDao.accessDate = AppUtils.formatAccessDate(Date())
        invoiceDao.accessDatetime = Date().time
        invoiceDao.syncStatus  = 0
        invoiceDao.updataTag = 1
        invoiceDao.setBelongFolderID("")
        db!!.updateInvoice(invoiceDao)
        updateinvoiceList.add(invoiceDao)
    }

    /**
     * Restores the selected invoices inside one transaction. When everything is selected, the list
     * and both counts are cleared, so setbarText (through Multiple_Done) shows the empty view
     * until the reload sent by message 0 redraws it. Otherwise each selected invoice is saved as
     * recovered and the reload rebuilds the list. The selection count and bar are reset even when
     * nothing was selected.
     */
    fun putBack() {
        if (currentList.size > 0) {
            db!!.database.beginTransaction()
            if(isAll_Select){
                for (i in 0 until currentList.size) {
                    val invoiceGroupDao2 = currentList[i]
                    val invoiceDao = invoiceGroupDao2.invoiceDao!!
                    upDateInvoiceData_Recover(invoiceDao)
                }
                invoiceGroupDaos_model_adapter.clear()

                bindingAdapter!!.notifyDataSetChanged()
                invoiceCont = 0
                invoiceSourceSize = 0
            }else {
                for (i in 0 until currentList.size) {
                    val invoiceGroupDao2 = currentList[i]
                    val parentPosition = invoiceGroupDao2.parentPosition
                    val chidposition = invoiceGroupDao2.postion
                    invoiceCont--

                    val invoiceGroupDao1 = invoiceGroupDaos_model[parentPosition]
                    val index = bindingAdapter!!.mutable.indexOf(invoiceGroupDao1)
                    val invoiceDao = invoiceGroupDao2.invoiceDao!!
                    upDateInvoiceData_Recover(invoiceDao)
                    AppLog.logDebug("parentPosition:" + parentPosition + ",Position:" + chidposition)
                }
                AppLog.logDebug("setDifferModels:")
            }

            db!!.database.setTransactionSuccessful()
            db!!.database.endTransaction()
            currentList.clear()
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }
        CheckedCount = 0
        showSelect()
    }

    /**
     * Shows the empty-state text when the last load found nothing. Otherwise it shows the list and
     * a total such as "Total(7)" built from invoiceCont.
     */
    fun setbarText() {
        if (invoiceSourceSize == 0) {
            not_data!!.visibility = View.VISIBLE
            filter_layout!!.visibility = View.GONE
            swipeRefreshLayout!!.visibility = View.GONE
        } else {
            not_data!!.visibility = View.GONE
            total_text!!.text = mActivity!!.getString(R.string.total) + "(" + invoiceCont + ")"

            filter_layout!!.visibility = View.VISIBLE
            swipeRefreshLayout!!.visibility = View.VISIBLE
        }
    }

    fun getMultipleChoiceDialog(): BaseDialog? {
        return null
    }

    fun setMultipleChoiceDialog(dialog: BaseDialog?) {
    }

    // recalculates totals, balance and status of the given invoices and saves them
    private fun updateStatus(invoiceList: ArrayList<InvoiceDao>) {
        // Collects the recomputed invoices and saves them one by one after the loop, on the
        // loading thread, outside any transaction.
        val updateLise = ArrayList<InvoiceDao>()
        updateLise.clear()
        var updataInvoice: InvoiceDao?
        var status: String
        var taxtotal = 0.00
        var contenttotal = 0.00
        var withHoldingTaxTotal = 0.00
        var creditMoney = 0.00
        var shippingTotal = 0.00
        val nowCalendar = Calendar.getInstance()
        val dueCalendar = Calendar.getInstance()
        ArrayList<InvoiceDao>()
        for (z in invoiceList.indices) {
            updataInvoice = invoiceList[z]
            // Invoices saved with syncStatus 1, as deleteInvoice does, are left unchanged.
            if (updataInvoice.syncStatus != null && updataInvoice.syncStatus == 1)
                continue
            var paidTotal = 0.0
            if (updataInvoice.paidNum != null && "" != updataInvoice.paidNum) {
                paidTotal = AppUtils.parseAmount(updataInvoice.paidNum)
            }

            // The tax, withholding, credit and shipping parts are reset for each invoice, so one
            // invoice's values never carry into the next.
            taxtotal = 0.00
            withHoldingTaxTotal = 0.00
            creditMoney = 0.00
            shippingTotal = 0.00

            val invTaxType = updataInvoice.invTaxType
            if (invTaxType != null) {
                // invTaxType 1 adds each tax that is not marked inclusive and reads the
                // withholding amount when it is enabled. Type 2 subtracts the deducted tax. Type 3
                // adds the per-item tax only when it is not inclusive (0).
                when (invTaxType) {
                    1 -> {
                        if ("YES" != updataInvoice.firstInvoiceTaxInclusive) {
                            taxtotal = updataInvoice.invTaxOneTotal
                        }

                        val invUseSubTaxTwo = updataInvoice.invUseSubTaxTwo
                        if (invUseSubTaxTwo != null && invUseSubTaxTwo == 1) {
                            if ("YES" != updataInvoice.secondInvoiceTaxInclusive) {
                                taxtotal += updataInvoice.invTaxTwoTotal
                            }
                        }

                        val invUseWithHolding = updataInvoice.invUseWithHolding
                        if (invUseWithHolding != null && invUseWithHolding == 1) {
                            if (updataInvoice.withHoldingMoney != null && "" != updataInvoice.withHoldingMoney) {
                                withHoldingTaxTotal = AppUtils.parseAmount(updataInvoice.withHoldingMoney)
                            }
                        }
                    }
                    2 -> {
                        taxtotal = -updataInvoice.invDeductedTaxTotal
                    }
                    3 -> {
                        if (updataInvoice.invPerItemInclusive != null && updataInvoice.invPerItemInclusive == 0) {
                            taxtotal = updataInvoice.invPerItemTaxTotal
                        }
                    }
                }
            }

            if (updataInvoice.creditMoney != null && "" != updataInvoice.creditMoney) {
                creditMoney = AppUtils.parseAmount(updataInvoice.creditMoney)
            }

            if(preferences1!!.getBoolean("setting_shippingfields", false)) {
                if (updataInvoice.shippingMoney != null) {
                    shippingTotal = AppUtils.parseAmount(updataInvoice.shippingMoney)
                }
            }

            // From here taxtotal holds the grand total: tax + subtotal − discount + shipping. For
            // example, subtotal 100 with 8 exclusive tax, a 10% discount and shipping off gives 8
            // + 100 − 10 = 98.
            contenttotal = AppUtils.parseAmount(updataInvoice.subTotalNum)
            taxtotal += contenttotal

            // isUseDiscountPercent 0 means the discount field is a fixed amount. Any other value,
            // including null, applies discountPercent to the subtotal.
            if (updataInvoice.isUseDiscountPercent != null && updataInvoice.isUseDiscountPercent == 0) {
                taxtotal -= AppUtils.roundCurrency(AppUtils.parsePercent(updataInvoice.discount))
            } else {
                taxtotal -= AppUtils.roundCurrency(AppUtils.parsePercent(updataInvoice.discountPercent) * contenttotal / 100)
            }
            taxtotal += shippingTotal

            status = updataInvoice.status!!
            // With total 98, paid 50 and no withholding or credit, the balance is 48.
            // balanceDueOriginal below adds the paid amount back, giving 98.
            val balanceDue = taxtotal - withHoldingTaxTotal - creditMoney - paidTotal

            if ("Invoice" == updataInvoice.invoiceType) {
                val payPeoplesCount = db!!.getPaymentCount(updataInvoice.invoiceID)
                val roundTotal = AppUtils.roundCurrency(balanceDue)
                // A positive rounded balance, or no recorded payments, reopens a "Paid" invoice. A
                // zero or negative balance with payments makes it "Paid".
                if (roundTotal > 0 || payPeoplesCount == 0) {
                    if ("Paid" == status) {
                        AppLog.logDebug("InvoiceNum33333:" + updataInvoice.invoiceNum)
                        status = "Open"
                    }
                    if (payPeoplesCount != 0) {
                        updataInvoice.isCreateInv = 1
                    }
                } else {
                    status = "Paid"
                }

                if ("Paid" != status) {
                    dueCalendar.time = AppUtils.parseDueDate(updataInvoice.dueDate)
                    // A due time at or after now stays "Open". Otherwise whole local days decide:
                    // a due time earlier today gives a gap of 0 and stays "Open", and a gap of 1
                    // or more is "Overdue".
                    if (dueCalendar.timeInMillis > nowCalendar.timeInMillis || dueCalendar.timeInMillis == nowCalendar.timeInMillis) {
                        status = "Open"
                    } else {
                        val dayGap = AppUtils.localDay(nowCalendar.timeInMillis) - AppUtils.localDay(dueCalendar.timeInMillis)
                        if (dayGap == 1L) {
                            status = "Overdue"
                        } else {
                            if (dayGap == 0L) {
                                status = "Open"
                            } else {
                                status = "Overdue"
                            }
                        }
                    }
                }
            }

            // Totals are stored as formatted strings, and the status set here is what
            // setDateString later reads.
            updataInvoice.totalMoney = AppUtils.formatMoneyValue(taxtotal)
            updataInvoice.balanceDue = AppUtils.formatMoneyValue(balanceDue)
            updataInvoice.balanceDueOriginal = AppUtils.formatMoneyValue(balanceDue + paidTotal)
            updataInvoice.status = status
            updateLise.add(updataInvoice)
        }

        for( updataInvoice in updateLise) {
            myApplication!!.databaseAccess.updateInvoice(updataInvoice)
        }
    }
}
