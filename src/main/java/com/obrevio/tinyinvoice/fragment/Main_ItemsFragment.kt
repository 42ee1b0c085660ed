/*
 * Shows one of three lists, picked by the item_fragment_type preference: items grouped by initial
 * letter (0), or expenses (1) and time entries (2) grouped by month. queryData starts a worker
 * thread that runs queryAdapterData. That thread reads rows from DatabaseAccess, applies the saved
 * tab and period filters, builds GroupMap and GroupModes, and posts message 1 to mHandler.
 * handleMessage then calls setAdapter, which copies those results into GroupModes_adapter and
 * Groupindex for the adapter. Each group's open state is stored in the database through
 * GroupDaoMap. Expenses also have a multi-select mode whose selection in currentList can be
 * deleted, or written to PDF on another thread and emailed.
 */
package com.obrevio.tinyinvoice.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.adpter.ItemsAdapter1
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import java.util.Calendar
import android.app.Activity
import android.os.Message
import androidx.core.content.ContextCompat
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.view.ExpensePdfWriter
import app.util.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.widget.Toast
import app.util.AppLog
import java.util.Locale
import app.util.DateFormatter
import com.drake.brv.utils.setup
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.style.StyleSpan
import android.view.ViewTreeObserver
import com.obrevio.tinyinvoice.activity.BaseActivity
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.binioter.guideview.GuideBuilder
import app.util.InvoiceHelper
import app.util.SyncManager
import java.io.File
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obrevio.tinyinvoice.activity.NewExpensesActivity
import com.obrevio.tinyinvoice.activity.NewItemsActivity
import com.obrevio.tinyinvoice.activity.NewTimeActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import kotlin.jvm.JvmField
import me.yokeyword.indexablerv.h_2
import app.util.BitmapLoader
import app.util.InvoiceFiles
import android.text.SpannableStringBuilder
import guide.GuideViewComponent
import java.util.Collections

/**
 * Implements Handler.Callback so mHandler hands results from worker threads to handleMessage. The
 * onRefresh override required by SwipeRefreshLayout.OnRefreshListener is empty; pull-to-refresh is
 * handled by the SmartRefreshLayout listener set in setSwipeRefreshLayout.
 */
class Main_ItemsFragment : Fragment(), View.OnClickListener,
    Handler.Callback,SwipeRefreshLayout.OnRefreshListener{
    /**
     * One RecyclerView shared by all three list types; each adapter setup binds its own adapter to
     * it, replacing the previous one.
     */
    private var mRecyclerView: RecyclerView? = null
    //Item
    private val itemsList = ArrayList<ItemsDao>()
    private val itemsList_adapterList = ArrayList<ItemsDao>()
    private val itemsList1 = ArrayList<ItemsDao>()
    /**
     * Number of rows loaded for the current type before any tab or period filter; setAdapter
     * switches to the empty-state view only when this is zero.
     */
    private var ItemsSize = 0
    /**
     * Taken from the application in onCreate; every load and every group read, save or delete goes
     * through it.
     */
    private var db: DatabaseAccess? = null
    private var editor: SharedPreferences.Editor? = null
    private var isPad = false
    /**
     * Period filter re-read on each load from Filter_type_expense or Filter_type_time; values 0 to
     * 4 select Filter_AllTime, Filter_Year, Filter_Quarter, Filter_Month or Filter_Custom, and the
     * matching label in setTopBarText.
     */
    private var filter_type = 0
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    /**
     * Re-read on each load from expense_tab_filter_type or time_tab_filter_type with a default of
     * 1; Filter_Tab adds rows only for 1 and 2.
     */
    private var TabType = 0//0:home;1:all;2:unbilled
    private var class_header: ClassicsHeader? = null
    /**
     * True while expense multi-select is on; queryData will not start a load while it is set, and
     * setTopBarText leaves the bars hidden.
     */
    var isMultiple = false
    /**
     * Set by showSelect when every counted expense is checked; changeSelectedAll checks all rows
     * when it is false and unchecks them when it is true.
     */
    private var isAllSelected = false
    private var filterDialog: FilterDialog? = null
    /**
     * Bounds of the custom range in epoch milliseconds, read by Filter_Custom and formatted again
     * by setTopBarText for the label.
     */
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    /**
     * Number of selected expense rows. setCheck moves it up and down alongside currentList, and
     * changeSelectedAll and MultipleDone set it from currentList.size.
     */
    private var checkedCount = 0
    @JvmField
    var isSwitchItem = false
    private var switchFragmentDialog: SwitchFragmentDialog? = null
    private var invoiceSourceSize = 0
    /**
     * Number of month groups built by setGroupDaos; changeSelectedAll walks this many group
     * headers.
     */
    private var modelHoverCount = 0
    private var adapter: ItemsAdapter1<*>? = null
    private var mManager: LinearLayoutManager? = null
    private var mDecoration: SuspensionDecoration? = null
    /**
     * Created once by showProgressDialog and reused afterwards; hideProgressDialog only dismisses
     * it, so the same instance is shown again later.
     */
    private var progressDialog: ProgressDialog? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private var bindingAdapter_time: BindingAdapter? = null
    private var bindingAdapter_expense: BindingAdapter? = null
    /**
     * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
     * even for messages sent from the load or PDF threads. onCreate also registers it with the
     * application.
     */
    val mHandler = android.os.Handler(Looper.myLooper()!!, this)
    /**
     * Type name, Item, Expense or Time, used as the whichModel key when groups are read, deleted
     * and saved, so each type keeps its own group states.
     */
    private var FragmentTypeString:String = "Item"
    //查询数据
    private val queryAdapterData: Runnable = Runnable page_bindAdapter@{
        queryAdapterData(this)
    }
    // Time
    private val timesList = ArrayList<MyTimeDao>()
    /**
     * Time entries that passed the tab filter; the period filters read only this list, and
     * setGroupDaos clears it once the groups hold the rows.
     */
    private val timesList_Filter = ArrayList<MyTimeDao>()
    private val timesList_adapterList = ArrayList<MyTimeDao>()
    /**
     * Creation times of the last and first filtered entries, or the current time when none are
     * left; both go to FilterDialog.
     */
    private var endTime: Long = 0
    private var startTime: Long = 0
    // expense
    private val expensesList = ArrayList<ExpensesDao>()
    /**
     * Expenses that passed the tab filter, filled by Filter_Tab and read by the period filters;
     * cleared again in setGroupDaos.
     */
    private val expensesList_Filter = ArrayList<ExpensesDao>()
    private val expensesList_adapterList = ArrayList<ExpensesDao>()
    /**
     * Maps an index letter to the adapter position of its group header. setAdapter replaces the
     * whole map, the side index bar listener reads it, and updateGroupindex shifts entries.
     */
    val Groupindex = LinkedHashMap<String, Int>()
    // Filled by the load thread; setAdapter copies it into Groupindex, which the UI reads
    private val Groupindex_query = LinkedHashMap<String, Int>()
    /**
     * Group headers built on the load thread; setAdapter moves them into GroupModes_adapter and
     * empties this list so the next load starts empty.
     */
    private val GroupModes: ArrayList<Group1Model> = ArrayList()
    // 替代adapter根据筛选条件显示数据
    private  val GroupModes_adapter: ArrayList<Group1Model> = ArrayList()
    /**
     * Stored group rows for the current type keyed by group name. A stored isOpen of 0 means the
     * group starts expanded, and any other value means collapsed.
     */
    private var GroupDaoMap = LinkedHashMap<String, GroupDao>()
    /**
     * Rows grouped by key in insertion order: the month-start millis as text for expenses and
     * time, the index letter for items. Cleared and rebuilt on every load.
     */
    private val GroupMap = LinkedHashMap<String, ArrayList<Group2Model>>()
    /**
     * Period values last read by the filters, kept so setTopBarText can name the active quarter,
     * month or year.
     */
    private var Q_year = 2023
    private var Q = 1
    private var M_year = 2023
    private var M = 1
    /**
     * Running sums for the filtered time entries, TimeTotal in hours and TimeMin in minutes, with
     * TimeCont as the entry count; ExpenseTotal and ExpenseCont do the same for expenses.
     */
    private var TimeTotal = 0.0
    var TimeMin = 0.0
    var TimeCont = 0
    var ExpenseTotal = 0.0
    var ExpenseCont = 0
    /**
     * Stops showGuideView from opening a second guide while one is showing; the guide's dismiss
     * callback sets it back.
     */
    private var isshowGuide = true
    private var isShowMultiSelect = true
    /**
     * Set by tab switches and filter changes. The next load then deletes the stored groups for the
     * type instead of reading them, so every group is recreated expanded.
     */
    private var IsClearGroups = false
    /**
     * Scratch calendar shared by the filters and setGroupMap_* on the load thread;
     * queryAdapterData replaces it on each filtered load because those methods move it to month
     * starts.
     */
    private var calendar =Calendar.getInstance()
    private  var emptyListAdapter: EmptyListAdapter? =null
    // Adds a delete button to the right swipe menu of each row.
    private val mSwipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val height = resources.getDimensionPixelSize(R.dimen.dp_70)

        //  添加右侧的:
        val deleteItem = SwipeMenuItem(mActivity)
            .k(R.color.red)
            .setText(getResources().getString(R.string.delete)) // 文字，还可以指定文字颜色，大小的。

            .q(Color.WHITE)
            .r(height)
            .m(Color.WHITE)
        rightMenu.a(deleteItem) // 添加菜单到右侧

    }
    /**
     * Selected expense rows in multi-select mode; the PDF writer and the delete action act on
     * exactly this list.
     */
    private val currentList: ArrayList<Group2Model> = arrayListOf()
    /**
     * Runs createPdf on the thread started by the email action, so the PDF is written off the
     * handler's thread.
     */
    private val createPDF: Runnable = Runnable {
        createPdf()
    }
    /**
     * Attachment URIs for the email intent, rebuilt on message 10 from the stored PDF path.
     */
    private var fileUris= ArrayList<Uri>()
    /**
     * Registered while the fragment is constructed, because result launchers must be registered
     * before the fragment is created. It launches the chooser built in sendEmail, and its callback
     * ignores the result.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) lambda@{ result: ActivityResult ->
    }
    /**
     * Assigned in onCreate. The view fields below are bound in initVIewAndListener and
     * initMultipleLayout, and reading any of them before that throws.
     */
    internal lateinit var mActivity: FragmentActivity
    private lateinit var itemsView: View
    internal lateinit var preferences: SharedPreferences
    internal lateinit var myApplication: MyApplication
    /**
     * Arrow and add icons used as compound drawables. initVIewAndListener sets their bounds
     * because setCompoundDrawables draws only drawables whose bounds are set.
     */
    private lateinit var down_blue:Drawable
    private lateinit var down_black:Drawable
    private lateinit var down_green:Drawable
    private lateinit var new_add:Drawable
    private lateinit var empty_add:Drawable
    private lateinit var top_bar_rl: RelativeLayout
    private lateinit var main_business_layout: RelativeLayout
    private lateinit var main_business: ShapeableImageView
    private lateinit var business_warning_imageview: ImageView
    private lateinit var title_layout: LinearLayout
    private lateinit var title: TextView
    private lateinit var search_imageview: ImageView
    private lateinit var new_item: TextView
    private lateinit var bar_ll: LinearLayout
    private lateinit var all_layout: RelativeLayout
    private lateinit var all_text: TextView
    private lateinit var all_text_line:TextView
    private lateinit var unbilled_layout: RelativeLayout
    private lateinit var unbilled_text: TextView
    private lateinit var unbilled_text_line:TextView
    private lateinit var filter_layout: ConstraintLayout
    private lateinit var filter_text_rl: RelativeLayout
    private lateinit var filter_text: TextView
    private lateinit var filter_total_text: TextView
    private lateinit var list_rl: RelativeLayout
    private lateinit var no_data_nested: NestedScrollView
    private lateinit var no_data_ll: LinearLayout
    /**
     * Shows EmptyListAdapter rows when the current type has no data at all.
     */
    private lateinit var list_empty: SwipeRecyclerView
    private lateinit var create_item_layout: ConstraintLayout
    private lateinit var create_item_textview: TextView
    private lateinit var main_special: ImageView
    /**
     * Letter hint beside the index bar; hidden for expenses and time.
     */
    private lateinit var mTvSideBarHint: TextView
    private lateinit var multiple_choice_btn: ImageView
    private lateinit var multiple_select_layout: RelativeLayout
    private lateinit var select_all: TextView
    private lateinit var selected_count_text: TextView
    private lateinit var select_done: TextView
    private lateinit var multiple_btn_layout: ConstraintLayout
    private lateinit var multiple_email: RelativeLayout
    private lateinit var multiple_icon_email: ImageView
    private lateinit var multiple_email_text: AppCompatTextView
    private lateinit var multiple_delete: RelativeLayout
    // adapter
    private var bindingAdapter_item: BindingAdapter? = null
    // indexbar
    @JvmField
    var mIndexBar: IndexSideBar? = null
    /**
     * True from the start of a load until message 1 is handled. queryData starts a thread only
     * while it is false, so its loads do not overlap.
     */
    private var isRunQuaryDataThrend = false
    /**
     * 0 items, 1 expenses, 2 time entries, as used by setAdapter and FragmentTypeString; re-read
     * from item_fragment_type on every load.
     */
    var fragmentType = 0
    /**
     * Year last used by Filter_Year, shown in the yearly label.
     */
    var year = 0

    /**
     * Adds every tab-filtered entry of the current type to GroupMap. The totals are zeroed first
     * so repeated loads do not add up; the counts are reset by the caller.
     */
    private fun Filter_AllTime() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            for (i in expensesList_Filter.indices) {
                setGroupMap_Expense(expensesList_Filter[i])
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            for (i in timesList_Filter.indices) {
                setGroupMap_Time(timesList_Filter[i])
            }
        }
    }

    /**
     * Keeps entries whose day falls inside the stored custom range, both ends included. Within one
     * year, a start day of 10 and an end day of 20 give a range of 0..10. An entry on day 15 gives
     * 5 and is kept; one on day 9 gives -1 and is dropped.
     */
    private fun Filter_Custom() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            customStartTime = preferences!!.getLong("Filter_custom_startDate_expense", 0)
            customEndTime = preferences!!.getLong("Filter_custom_endDate_expense", 0)

            val calendarStart = Calendar.getInstance()
            calendarStart.timeInMillis = customStartTime
            val calendarEnd = Calendar.getInstance()
            calendarEnd.timeInMillis = customEndTime

            val startYear = calendarStart[Calendar.YEAR]
            val startDayOfYear = calendarStart[Calendar.DAY_OF_YEAR]
            val endYear = calendarEnd[Calendar.YEAR]
            val endDayOfYear = calendarEnd[Calendar.DAY_OF_YEAR]

            // Day offsets from the start date, counting 365 days per year.
            val totalDaysInRange = (endYear - startYear) * 365 + (endDayOfYear - startDayOfYear)
            for (i in expensesList_Filter.indices) {
                // A row whose numeric timestamp is 0 falls back to parsing its text date; every
                // period filter uses the same fallback.
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }

                val itemYear = calendar[Calendar.YEAR]
                val itemDayOfYear = calendar[Calendar.DAY_OF_YEAR]
                val totalDaysInItem = (itemYear - startYear) * 365 + itemDayOfYear - startDayOfYear

                if (totalDaysInItem in 0..totalDaysInRange) {
                    setGroupMap_Expense(expensesList_Filter[i])
                }
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            // Time entries have their own preference keys, so the expense and time filters are
            // kept separately.
            customStartTime = preferences!!.getLong("Filter_custom_startDate_time", 0)
            customEndTime = preferences!!.getLong("Filter_custom_endDate_time", 0)

            val calendarStart = Calendar.getInstance()
            calendarStart.timeInMillis = customStartTime
            val calendarEnd = Calendar.getInstance()
            calendarEnd.timeInMillis = customEndTime

            val startYear = calendarStart[Calendar.YEAR]
            val startDayOfYear = calendarStart[Calendar.DAY_OF_YEAR]
            val endYear = calendarEnd[Calendar.YEAR]
            val endDayOfYear = calendarEnd[Calendar.DAY_OF_YEAR]

            val totalDaysInRange = (endYear - startYear) * 365 + (endDayOfYear - startDayOfYear)
            for (i in timesList_Filter.indices) {
                if (timesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(timesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = timesList_Filter[i].createDatetime
                }

                val itemYear = calendar[Calendar.YEAR]
                val itemDayOfYear = calendar[Calendar.DAY_OF_YEAR]
                val totalDaysInItem = (itemYear - startYear) * 365 + itemDayOfYear - startDayOfYear

                if (totalDaysInItem in 0..totalDaysInRange) {
                    setGroupMap_Time(timesList_Filter[i])
                }
            }
        }
    }

    /**
     * Keeps entries whose calendar year and month equal the stored month filter.
     */
    private fun Filter_Month() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            M_year = preferences!!.getInt("Filter_month_year_expense", 0)
            M = preferences!!.getInt("Filter_month_expense", 0)
            for (i in expensesList_Filter.indices) {
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }
                // Calendar months are zero-based, so one is added before comparing with the stored
                // value: a stored 3 matches an entry whose Calendar.MONTH is 2.
                if (calendar[Calendar.YEAR] == M_year && calendar[Calendar.MONTH] + 1 == M) {
                    setGroupMap_Expense(expensesList_Filter[i])
                }
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            M_year = preferences!!.getInt("Filter_month_year_time", 0)
            M = preferences!!.getInt("Filter_month_time", 0)
            for (i in timesList_Filter.indices) {
                if (timesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(timesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = timesList_Filter[i].createDatetime
                }
                if (calendar[Calendar.YEAR] == M_year && calendar[Calendar.MONTH] + 1 == M) {
                    setGroupMap_Time(timesList_Filter[i])
                }
            }
        }
    }

    /**
     * Turns the stored quarter into a month count and keeps entries in the span (start, start +
     * 3]. For year Y and Q = 2, start is Y*12 + 3. April to June (Y*12+4 to Y*12+6) pass; March
     * (Y*12+3) and July (Y*12+7) do not.
     */
    private fun Filter_Quarter() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            Q_year = preferences!!.getInt("Filter_quarter_year_expense", 0)
            Q = preferences!!.getInt("Filter_quarter_expense", 0)
            val startQuarterMonth = (Q - 1) * 3 + Q_year * 12
            val endQuarterMonth = startQuarterMonth + 3
            for (i in expensesList_Filter.indices) {
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }
                val itemYear = calendar[Calendar.YEAR]
                val itemMonth = calendar[Calendar.MONTH] + 1
                // The entry's month is 1-based here, which is why the lower bound is exclusive and
                // the upper bound inclusive.
                val totalMonthsInItem = itemYear * 12 + itemMonth
                if (startQuarterMonth < totalMonthsInItem && totalMonthsInItem <= endQuarterMonth) {
                    setGroupMap_Expense(expensesList_Filter[i])
                }
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            Q_year = preferences!!.getInt("Filter_quarter_year_time", 0)
            Q = preferences!!.getInt("Filter_quarter_time", 0)
            val startQuarterMonth = (Q - 1) * 3 + Q_year * 12
            val endQuarterMonth = startQuarterMonth + 3
            for (i in timesList_Filter.indices) {
                if (timesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(timesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = timesList_Filter[i].createDatetime
                }
                val itemYear = calendar[Calendar.YEAR]
                val itemMonth = calendar[Calendar.MONTH] + 1
                val totalMonthsInItem = itemYear * 12 + itemMonth
                if (startQuarterMonth < totalMonthsInItem && totalMonthsInItem <= endQuarterMonth) {
                    setGroupMap_Time(timesList_Filter[i])
                }
            }
        }
    }

    /**
     * Keeps entries whose calendar year equals the stored year; the value stays in year for the
     * label.
     */
    private fun Filter_Year() {
        if (fragmentType == 1){
            ExpenseTotal = 0.0
            year = preferences!!.getInt("Filter_year_expense", 0)
            for (i in expensesList_Filter.indices) {
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }
                if (calendar[Calendar.YEAR] == year) {
                    setGroupMap_Expense(expensesList_Filter[i])
                }
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            year = preferences!!.getInt("Filter_year_time", 0)
            for (i in timesList_Filter.indices) {
                if (timesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(timesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = timesList_Filter[i].createDatetime
                }
                if (calendar[Calendar.YEAR] == year) {
                    setGroupMap_Time(timesList_Filter[i])
                }
            }
        }
    }

    /**
     * Fills the filter list by tab: 1 takes every loaded row, 2 only rows with status Unbilled.
     * Any other value adds nothing, so the list stays empty. It must run before the period
     * filters, which read only the filter lists.
     */
    private fun Filter_Tab(TabType:Int) {
        when(TabType){
            1->{
                setAll()
            }
            2->{
                statusSortUnUnbilled()
            }
        }
    }

    /**
     * Enters expense multi-select. It clears the selection, turns off pull-to-refresh and hides
     * the top, tab and filter bars. The action bar stays hidden until something is selected. It
     * then adds the Footer model, toggles the expense adapter and hides the activity's bottom
     * navigation.
     */
    private fun MultipleChoice() {
        isMultiple = true
        currentList.clear()
        swipeRefreshLayout!!.setEnableRefresh(false)
        // Closes any refresh indicator still showing, since refresh cannot complete while it is
        // disabled.
        swipeRefreshLayout!!.finishRefresh(false)
        multiple_select_layout!!.visibility = View.VISIBLE
        top_bar_rl!!.visibility = View.GONE
        bar_ll!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        multiple_btn_layout!!.visibility = View.GONE
        mRecyclerView!!.clearFocus()
        if (bindingAdapter_expense != null) {
            bindingAdapter_expense!!.addFooter(Footer(), animation = false)
            bindingAdapter_expense!!.toggle()
        }
        showSelect()
        // The cast to a nullable type yields null when the fragment has no activity, so the
        // activity is touched only while attached and not finishing.
        if (activity as Main_Activity? != null) {
            if (!(activity as Activity).isFinishing()) {
                (activity as Main_Activity).setBottomNavVisible(false)
            }
        }
    }

    /**
     * Leaves multi-select. It restores the bars, refresh and bottom navigation, removes the footer
     * added by MultipleChoice and toggles the adapter back. It also clears isMultiple, which
     * queryData needs before it will load again.
     */
    private fun MultipleDone() {
        isAllSelected = false
        isMultiple = false
        currentList.clear()
        // currentList was just cleared, so this sets the count to zero.
        checkedCount = currentList.size
        swipeRefreshLayout!!.setEnableRefresh(true)
        swipeRefreshLayout!!.setEnabled(true)
        multiple_select_layout!!.visibility = View.GONE
        top_bar_rl!!.visibility = View.VISIBLE
        bar_ll!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_btn_layout!!.visibility = View.GONE
        if (bindingAdapter_expense != null) {
            bindingAdapter_expense!!.removeFooterAt(animation = false)
            bindingAdapter_expense!!.toggle()
        }
        if (activity as Main_Activity? != null) {
            if (!(activity as Activity).isFinishing()) {
                (activity as Main_Activity).setBottomNavVisible(true)
            }
        }
    }

    /**
     * Handles an email chooser result. It records whether one or several expenses were sent,
     * clears the selection, leaves multi-select and posts message 0, which handleMessage turns
     * into a reload.
     */
    private fun sendEmailResult(result: ActivityResult?) {
        if (result!=null && bindingAdapter_expense != null) {
            if (currentList.size == 1) {
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 6, 0)
            }else{
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 6, 1)
            }
            currentList.clear()
            MultipleDone()
            mHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Marker model bound to R.layout.food_null by setAdapter_Expense; one instance is added as a
     * footer while multi-select is on.
     */
    class Footer

    /**
     * Shows the type-switch dialog, built on first use and reused after that. On close, the
     * listener re-reads item_fragment_type, sets up the header views for that type and reloads
     * with the loading dialog.
     */
    private fun SwitchFragment() {
        if (switchFragmentDialog == null) {
            switchFragmentDialog =
                SwitchFragmentDialog(mActivity!!, R.style.Dialog, myApplication, 1)
            switchFragmentDialog!!.setCloseListener {
                switchFragmentDialog!!.dismiss()
                when (preferences!!.getInt("item_fragment_type", 0)) {
                    0 -> {
                        setShowItem()
                    }

                    1 -> {
                        setShowExpense()
                    }

                    2 -> {
                        setShowTime()
                    }
                }
                isSwitchItem = true
                queryData()

            }

        }
        // A dialog is shown only while the activity is not finishing.
        if (!mActivity!!.isFinishing) {
            switchFragmentDialog!!.show()
        }

    }

    /**
     * Applies a new TabType. It recolours the tab labels, blue for time and green for expenses,
     * moves the underline and saves the tab under the type's key. The save comes before queryData
     * because the load thread reads TabType back from preferences, not from the field.
     */
    private fun SwitchTab() {
        if (fragmentType == 2) {
            if (TabType == 1) {
                unbilled_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff222222
                    )
                )
                all_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff008cd8
                    )
                )
                all_text_line!!.visibility = View.VISIBLE
                unbilled_text_line!!.visibility = View.INVISIBLE
            } else {
                unbilled_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff008cd8
                    )
                )
                all_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff222222
                    )
                )
                all_text_line!!.visibility = View.INVISIBLE
                unbilled_text_line!!.visibility = View.VISIBLE
            }
            editor!!.putInt("time_tab_filter_type", TabType)
        } else {
            if (TabType == 1) {
                unbilled_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff222222
                    )
                )
                all_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff00A600
                    )
                )
                all_text_line!!.visibility = View.VISIBLE
                unbilled_text_line!!.visibility = View.INVISIBLE
            } else {
                unbilled_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff00A600
                    )
                )
                all_text!!.setTextColor(
                    ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ff222222
                    )
                )
                all_text_line!!.visibility = View.INVISIBLE
                unbilled_text_line!!.visibility = View.VISIBLE
            }
            editor!!.putInt("expense_tab_filter_type", TabType)
        }
        editor!!.commit()
        isSwitchItem = true
        queryData()
    }

    /**
     * Select-all toggle. Every expense in each group is set to the opposite of isAllSelected. When
     * selecting, each group's items join currentList, and the group is expanded and saved as open.
     * The models then go back to the adapter, and checkedCount and the bar are refreshed from
     * currentList.
     */
    private fun changeSelectedAll() {
        currentList.clear()
        // Only the expense list supports selection, so nothing happens without its adapter.
        if (bindingAdapter_expense == null) {
            return
        } else {
            var n = 0 //记录索引
            var m = 0
            var t = 0
            for (i in 0 until modelHoverCount) {
                // advance to the next group header, stepping over the previous group's items
                while (!bindingAdapter_expense!!.isHover(n)) {
                    n = n + t
                    if (n > ExpenseCont) {
                        break
                    }
                }
                // A position can be a header, a footer or a model row, so the object is looked up
                // in the matching list and skipped unless it is a Group1Model.
                val `object` = if (bindingAdapter_expense!!.isHeader(n)) {
                    val any = bindingAdapter_expense!!.headers[n]
                    (if (any is Group1Model) any else null)
                } else if (bindingAdapter_expense!!.isFooter(n)) {
                    val any = bindingAdapter_expense!!.footers[n - bindingAdapter_expense!!.headerCount - bindingAdapter_expense!!.modelCount]
                    (if (any is Group1Model) any else null)
                } else {
                    val any = bindingAdapter_expense!!.models?.getOrNull(n - bindingAdapter_expense!!.headerCount)
                    (if (any is Group1Model) any else null)
                }

                if (`object` != null) {
                    val itemModels = `object`.itemlist
                    m = itemModels!!.size
                    for (j in 0 until m) {
                        val all1: Group2Model = itemModels[j]
                        all1.expensesDao!!.ischecked= !isAllSelected
                    }
                    if (!isAllSelected) {
                        currentList.addAll(itemModels)
                        `object`.itemExpand = true
                        updateGroup(`object`.idname, 0)
                    }
                    GroupModes_adapter.set(n, `object`)
                    n++
                    t = itemModels.size
                } else {
                    continue
                }
            }
            bindingAdapter_expense!!.setDifferModels(GroupModes_adapter)
            bindingAdapter_expense!!.notifyDataSetChanged()
            checkedCount = currentList.size
            showSelect()
        }
    }

    /**
     * Runs on a worker thread. It collects the expense of each selected row and writes either a
     * single-expense report or a combined report. It then posts 10 to mHandler on success or 11 on
     * any exception, so the UI work happens in handleMessage.
     */
    private fun createPdf() {
        try {
            // An empty selection returns without writing or posting anything.
            if (currentList.size == 0) {
                return
            }
            val expensesDaoArrayList = ArrayList<ExpensesDao>()
            for (exitem in currentList) {
                val expensesDao = exitem.expensesDao
                if (expensesDao != null) {
                    expensesDaoArrayList.add(expensesDao)
                }
            }

            val expensePdfWriter = ExpensePdfWriter(mActivity,myApplication)
            if (expensesDaoArrayList.size == 1) {
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 4, 0)
                expensePdfWriter.writeSingleExpenseReport(expensesDaoArrayList.get(0))
            }else{
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 4, 1)
                expensePdfWriter.writeExpenseReport(expensesDaoArrayList)
            }
            val message = Message()
            message.what = 10
            mHandler.sendMessage(message)
        } catch (e: Exception) {
            e.printStackTrace()
            val message = Message()
            message.what = 11
            mHandler.sendMessage(message)
        }
    }

    /**
     * Binds the multi-select bar and its action buttons. Only email and delete are offered here;
     * the other action views in the shared layout are hidden. It must run before the setShow*
     * methods, which touch multiple_choice_btn.
     */
    private fun initMultipleLayout(){

        multiple_choice_btn = itemsView.findViewById(R.id.Multiple_choice_btn)
        multiple_choice_btn.setOnClickListener(this)
        multiple_select_layout = itemsView.findViewById(R.id.multiple_select_layout)
        select_all = itemsView.findViewById(R.id.select_all)
        selected_count_text = itemsView.findViewById(R.id.selected_count_text)
        select_done = itemsView.findViewById(R.id.select_done)
        select_all.setOnClickListener(this)
        select_done.setOnClickListener(this)

        multiple_btn_layout = itemsView.findViewById(R.id.multiple_btn_layout)
        multiple_email = itemsView.findViewById(R.id.multiple_email)
        multiple_icon_email = itemsView.findViewById(R.id.multiple_icon_email)
        multiple_email_text = itemsView.findViewById(R.id.multiple_email_text)
        multiple_delete = itemsView.findViewById(R.id.multiple_delete)


        multiple_email.visibility = View.VISIBLE
        multiple_delete.visibility = View.VISIBLE

        itemsView.findViewById<RelativeLayout>(R.id.multiple_mark_paid).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_move).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_remove).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_put_back).visibility = View.GONE
        itemsView.findViewById<TextView>(R.id.max_wring).visibility = View.GONE

        multiple_btn_layout.visibility = View.GONE

        multiple_email.setOnClickListener(this)
        multiple_delete.setOnClickListener(this)
    }

    /**
     * Loads and sizes the drawables, binds the header, tab, filter and list views, and routes
     * their clicks to onClick. It then applies the saved type through setShow*.
     * setSwipeRefreshLayout and setRecyclerView need itemsView, and initMultipleLayout must come
     * before the setShow* calls.
     */
    @SuppressLint("InlinedApi")
    private fun initVIewAndListener() {
        down_blue = ContextCompat.getDrawable(mActivity, R.drawable.down_blue)!!
        down_black = ContextCompat.getDrawable(mActivity, R.drawable.down_black)!!
        down_green = ContextCompat.getDrawable(mActivity, R.drawable.down_green)!!
        new_add = ContextCompat.getDrawable(mActivity, R.drawable.new_add)!!
        empty_add = ContextCompat.getDrawable(mActivity, R.drawable.empty_add)!!

        // Each drawable is sized once to its minimum width and height so that setCompoundDrawables
        // draws it.
        down_blue.setBounds(0, 0, down_blue.minimumWidth, down_blue.minimumHeight)
        down_black.setBounds(0, 0, down_black.minimumWidth, down_black.minimumHeight)
        down_green.setBounds(0, 0, down_green.minimumWidth, down_green.minimumHeight)
        new_add.setBounds(0, 0, new_add.minimumWidth, new_add.minimumHeight)
        empty_add.setBounds(0, 0, empty_add.minimumWidth, empty_add.minimumHeight)

        top_bar_rl = itemsView.findViewById(R.id.top_bar_rl)
        main_business_layout = itemsView.findViewById(R.id.main_business_layout)
        main_business = itemsView.findViewById(R.id.main_business)
        business_warning_imageview = itemsView.findViewById(R.id.business_warning_imageview)
        title_layout = itemsView.findViewById(R.id.title_layout)
        title = itemsView.findViewById(R.id.title)
        search_imageview = itemsView.findViewById(R.id.search_imageview)
        new_item = itemsView.findViewById(R.id.new_item)
        new_item.setCompoundDrawables(new_add, null, null, null)
        bar_ll = itemsView.findViewById(R.id.bar_ll)
        all_layout = itemsView.findViewById(R.id.all_layout)
        all_text = itemsView.findViewById(R.id.all_text)
        all_text_line = itemsView.findViewById(R.id.all_text_line)
        unbilled_layout = itemsView.findViewById(R.id.unbilled_layout)
        unbilled_text = itemsView.findViewById(R.id.unbilled_text)
        unbilled_text_line = itemsView.findViewById(R.id.unbilled_text_line)
        filter_layout = itemsView.findViewById(R.id.filter_layout)
        filter_text_rl = itemsView.findViewById(R.id.filter_text_rl)
        filter_text = itemsView.findViewById(R.id.filter_text)
        filter_total_text = itemsView.findViewById(R.id.filter_total_text)
        list_rl = itemsView.findViewById(R.id.list_rl)
        setSwipeRefreshLayout()
        setRecyclerView()
        no_data_nested = itemsView.findViewById(R.id.no_data_nested)
        no_data_ll = itemsView.findViewById(R.id.no_data_ll)
        list_empty = itemsView.findViewById(R.id.list_empty)
        create_item_layout = itemsView.findViewById(R.id.create_item_layout)
        create_item_textview = itemsView.findViewById(R.id.create_item_textview)
        mIndexBar = itemsView.findViewById<View>(R.id.indexBar) as IndexSideBar
        mTvSideBarHint = itemsView.findViewById(R.id.tvSideBarHint)
        main_business_layout.setOnClickListener(this)
        title_layout.setOnClickListener(this)
        search_imageview.setOnClickListener(this)

        new_item.setOnClickListener(this)
        all_layout.setOnClickListener(this)
        unbilled_layout.setOnClickListener(this)
        filter_text_rl.setOnClickListener(this)
        create_item_layout.setOnClickListener(this)
        main_special = itemsView.findViewById(R.id.main_special)
        showSpecialIcon()
        main_special.setOnClickListener(this)
        initMultipleLayout()

        // The saved type picks the first header setup; the list itself is filled later when
        // onResume calls queryData.
        fragmentType = preferences.getInt("item_fragment_type", 0)
        when(fragmentType) {
            0->{setShowItem()}
            1->{setShowExpense()}
            2->{setShowTime()}
        }
        title.setCompoundDrawables(null, null, down_black, null)
        create_item_textview.setCompoundDrawables(empty_add, null, null, null)
        setBusiness(preferences.getBoolean("is_business_warning", false))

    }

    /**
     * Chooses per-type keys and passes them with the saved InvoiceSize to
     * AppUtils.checkShowDialog. onClick opens the editor for the current type only when it returns
     * true. An unknown type passes empty keys.
     */
    private fun isDialog():Boolean{
        val invoiceSize = preferences.getInt("InvoiceSize", 0)
        val Spec:String
        val Amount:String
        when(fragmentType){
            0->{
                Spec = "PAY61_Q"
                Amount = "_1ST_ITEM"
            }
            1->{
                Spec = "PAY61_S"
                Amount = "_1ST_EXPENSE"
            }
            2->{
                Spec = "PAY61_R"
                Amount = "_1ST_TIME"
            }
            else->{
                Spec=""
                Amount=""
            }
        }
        return AppUtils.checkShowDialog(myApplication, mActivity, true, Spec, Amount, invoiceSize)
    }

    // Loads the data of the current tab, applies the saved period filter and notifies the handler
    private fun queryAdapterData(itemsFragment: Main_ItemsFragment) {

        // itemsFragment is always this fragment, since the Runnable passes this; settings are
        // re-read so changes made since the last load apply.
        itemsFragment.isPad = itemsFragment.preferences!!.getBoolean("isPad", false)
        itemsFragment.fragmentType = itemsFragment.preferences!!.getInt("item_fragment_type", 0)
        AppLog.logDebug("fragmentType:" + itemsFragment.fragmentType)
        when (itemsFragment.fragmentType) {
            0 -> {
                itemsFragment.FragmentTypeString = "Item"
                itemsFragment.itemsList.clear()
                // Items are sorted by index title before grouping, so entries keep that order
                // within each letter group.
                itemsFragment.itemsList.addAll(itemsFragment.db!!.getItems())
                itemsFragment.sortName()
                itemsFragment.ItemsSize = itemsFragment.itemsList.size
            }

            1 -> {
                itemsFragment.FragmentTypeString = "Expense"
                // The tab and period filter are re-read on every load, so values written by
                // SwitchTab or the filter dialog take effect on the next run.
                itemsFragment.TabType = itemsFragment.preferences!!.getInt("expense_tab_filter_type", 1)
                itemsFragment.filter_type = itemsFragment.preferences!!.getInt("Filter_type_expense", 0)
                itemsFragment.expensesList.clear()
                itemsFragment.expensesList.addAll(itemsFragment.db!!.getExpenses())
                itemsFragment.ItemsSize = itemsFragment.expensesList.size
                // The filter list is emptied here; Filter_Tab refills it below.
                itemsFragment.expensesList_Filter.clear()
            }

            2 -> {
                itemsFragment.FragmentTypeString = "Time"
                itemsFragment.TabType = itemsFragment.preferences!!.getInt("time_tab_filter_type", 1)
                itemsFragment.filter_type = itemsFragment.preferences!!.getInt("Filter_type_time", 0)
                itemsFragment.timesList.clear()
                itemsFragment.timesList.addAll(itemsFragment.db!!.getTimes())
                itemsFragment.ItemsSize = itemsFragment.timesList.size
                itemsFragment.timesList_Filter.clear()
            }
        }
        // Group open states are reloaded for the type. When IsClearGroups is set they are deleted
        // instead, so the builders below create fresh groups saved as open.
        itemsFragment.GroupDaoMap.clear()
        if (itemsFragment.IsClearGroups) {
            itemsFragment.db!!.deleteGroups(itemsFragment.FragmentTypeString, "")
            itemsFragment.IsClearGroups = false
        } else {
            itemsFragment.GroupDaoMap.putAll(itemsFragment.db!!.getGroups(itemsFragment.FragmentTypeString, ""))
        }

        itemsFragment.GroupMap.clear()
        if (itemsFragment.fragmentType != 0) {

            // A fresh calendar each run, because the filters and setGroupMap_* leave the old one
            // at a month start.
            itemsFragment.calendar = Calendar.getInstance()
            itemsFragment.Filter_Tab(itemsFragment.TabType)
            if (itemsFragment.fragmentType == 1) {
                AppLog.logDebug("expensesList_Filter:" + itemsFragment.expensesList_Filter.size + ",filter_type:" + itemsFragment.filter_type)
                if (itemsFragment.expensesList_Filter.size > 0) {
                    // startTime comes from the last filtered entry and endTime from the first;
                    // with no entries both fall back to the current time. FilterDialog receives
                    // both.
                    itemsFragment.startTime = itemsFragment.expensesList_Filter[itemsFragment.expensesList_Filter.size - 1].createDatetime
                    itemsFragment.endTime = itemsFragment.expensesList_Filter[0].createDatetime
                } else {
                    itemsFragment.endTime = itemsFragment.calendar!!.time.time
                    itemsFragment.startTime = itemsFragment.calendar!!.time.time
                }
            } else {
                AppLog.logDebug("timesList_Filter:" + itemsFragment.timesList_Filter.size + ",filter_type:" + itemsFragment.filter_type)
                if (itemsFragment.timesList_Filter.size > 0) {
                    itemsFragment.startTime = itemsFragment.timesList_Filter[itemsFragment.timesList_Filter.size - 1].createDatetime
                    itemsFragment.endTime = itemsFragment.timesList_Filter[0].createDatetime
                } else {
                    itemsFragment.endTime = itemsFragment.calendar!!.time.time
                    itemsFragment.startTime = itemsFragment.calendar!!.time.time
                }
            }

            // Counts are reset before filtering; setGroupMap_* add one per kept entry, and each
            // filter resets its own totals.
            itemsFragment.TimeCont = 0
            itemsFragment.ExpenseCont = 0
            AppLog.logDebug("startTime:" + itemsFragment.startTime + ",endTime:" + itemsFragment.endTime)
            when (itemsFragment.filter_type) {
                0 -> itemsFragment.Filter_AllTime()
                1 -> itemsFragment.Filter_Year()
                2 -> itemsFragment.Filter_Quarter()
                3 -> itemsFragment.Filter_Month()
                4 -> itemsFragment.Filter_Custom()
            }

            // Builds the month headers from GroupMap and empties the raw lists; items take their
            // own path in setItemData.
            itemsFragment.setGroupDaos(itemsFragment.fragmentType)
        } else {
            itemsFragment.setItemData()
        }





        // Message 1 hands the built groups to handleMessage, which binds them on the handler's
        // thread and clears isRunQuaryDataThrend.
        val message = Message()
        message.what = 1
        itemsFragment.mHandler!!.sendMessage(message)
    }

    /**
     * Deletes a stored group row by name from the database and from GroupDaoMap; names not in the
     * map are ignored.
     */
    internal fun removeGroup(key: String) {
        if (GroupDaoMap!!.containsKey(key)){
            db!!.deleteGroup(GroupDaoMap!!.get(key)!!.groupID)
            GroupDaoMap!!.remove(key)
        }
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE PDF intent for each installed app whose package or activity
     * name matches a mail-like pattern, each pinned with setPackage. The first becomes the
     * chooser's target and the rest its initial intents. If no app handles the PDF intent nothing
     * happens; if none matches the pattern, a toast is shown.
     */
    private fun sendEmail() {
        val pdf_Intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        pdf_Intent.type = "application/pdf"

        val subject_String = mActivity!!.resources.getString(R.string.expense_report_label)
        val mcontent_String = mActivity!!.resources.getString(R.string.thankyou)

        val resInfos = ArrayList<Intent>()
        val resolveInfos = myApplication!!.getPackageManager().queryIntentActivities(pdf_Intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (!resolveInfos.isEmpty()) {
            for (resInfo in resolveInfos) {
                val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                emailIntent.type = "application/pdf"
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_String)
                emailIntent.putExtra(Intent.EXTRA_TEXT, mcontent_String)
                // Package names and most activity names are lowercased with the default locale
                // before matching; the facebook check uses the activity name unchanged.
                if ((resInfo.activityInfo.packageName.lowercase(Locale.getDefault()).contains("mail") || resInfo.activityInfo.name.lowercase(
                        Locale.getDefault()
                    ).contains("mail")) ||
                     resInfo.activityInfo.packageName.lowercase(Locale.getDefault()).contains("inbox") ||
                    resInfo.activityInfo.packageName.lowercase(Locale.getDefault()).contains("com.fsck.k9") ||
                    resInfo.activityInfo.packageName.lowercase(Locale.getDefault()).contains("outlook") ||
                     resInfo.activityInfo.name.contains("facebook")
                ) {
                    // Recipients are attached only when the first configured recipient is
                    // non-empty; CC and BCC each go as a one-element array when their preference
                    // is not empty.
                    if (myApplication!!.getEmailRecipients()[0] != null && myApplication!!.getEmailRecipients()[0] != "") {
                        emailIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            myApplication!!.getEmailRecipients()
                        )
                    }

                    if (preferences!!.getString("defualtEmailCc", "") != "") {
                        emailIntent.putExtra(
                            Intent.EXTRA_CC,
                            arrayOf(preferences!!.getString("defualtEmailCc", ""))
                        )
                    }
                    if (preferences!!.getString("defualtEmailBcc", "") != "") {
                        emailIntent.putExtra(
                            Intent.EXTRA_BCC,
                            arrayOf(preferences!!.getString("defualtEmailBcc", ""))
                        )
                    }

                    emailIntent.putExtra(Intent.EXTRA_STREAM, this.fileUris) // 有附件
                    emailIntent.setPackage(resInfo.activityInfo.packageName)
                    // The read-permission flag lets the chosen app open the attached content URI.
                    emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    resInfos.add(emailIntent)
                }
            }

            if (!resInfos.isEmpty()) {
                val resString = mActivity!!.resources.getString(R.string.export)
                // removeAt(0) takes the first intent out of the list so it does not also appear
                // among the initial intents.
                val chooserIntent =
                    Intent.createChooser(resInfos.removeAt(0), resString)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, resInfos.toTypedArray())
                val share_info =
                    mActivity!!.packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                // Every app the chooser resolves is granted write access to the first attachment
                // URI before the chooser opens.
                for (share_resInfo in share_info) {
                    val packageN = share_resInfo.activityInfo.packageName
                    if (fileUris.isNotEmpty()) {
                        mActivity!!.grantUriPermission(packageN, fileUris[0], Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                }
                SendEmailLauncher.launch(chooserIntent)
            } else {
                Toast.makeText(mActivity, resources.getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs on the handler's thread after a load. It moves GroupModes into GroupModes_adapter,
     * swaps in the new Groupindex and binds the adapter for the current type, then switches
     * between list and empty state. Clearing GroupModes lets the next load start empty.
     */
    private fun setAdapter() {
        GroupModes_adapter.clear()
        GroupModes_adapter.ensureCapacity(GroupModes.size)
        GroupModes_adapter.addAll(GroupModes)
        GroupModes.clear()
        Groupindex.clear()
        Groupindex.putAll(Groupindex_query)
        AppLog.logDebug("fragmentType111:" + fragmentType)
        when (fragmentType) {
            0 -> {
                bindingAdapter_time = null
                bindingAdapter_expense = null
                setAdapter_Item()
            }

            1 -> {
                bindingAdapter_item = null
                bindingAdapter_time = null
                setAdapter_Expense()
            }

            2 -> {
                bindingAdapter_item = null
                bindingAdapter_expense = null
                setAdapter_Time()
            }
        }
        // ItemsSize counts rows before filtering, so a filter that matches nothing still shows the
        // list and its labels rather than the empty state.
        if (ItemsSize == 0) {
            mIndexBar!!.setVisibility(View.GONE)
            no_data_nested!!.setVisibility(View.VISIBLE)
            bar_ll!!.setVisibility(View.GONE)
            filter_layout!!.setVisibility(View.GONE)
            list_rl!!.setVisibility(View.GONE)
            showEmptyList(fragmentType+5)
        } else {
            if (fragmentType == 0) {
                mIndexBar!!.setVisibility(View.VISIBLE)
                list_rl!!.setVisibility(View.VISIBLE)
                no_data_nested!!.setVisibility(View.GONE)
            } else {
                // For expenses and time, setTopBarText writes the totals label and makes the bars
                // and list visible.
                setTopBarText(fragmentType)
            }

        }

    }

    /**
     * Builds the item adapter on first use, with parent and child layouts and click handlers,
     * binds it to mRecyclerView and links the side index bar. Later calls only replace the models
     * and letters.
     */
    private fun setAdapter_Item() {
        if (bindingAdapter_item == null) {
            bindingAdapter_item = mRecyclerView!!.setup {  
                addType<Group1Model>(R.layout.item_main_title_parent)
                addType<Group2Model>(R.layout.item_main_item_child)
                onBind(MainItemsFragmentSetAdapterItemClosure1x1(this@Main_ItemsFragment, this))
                onFastClick(R.id.layout_parent, block = MainItemsFragmentSetAdapterItemClosure1x2(this@Main_ItemsFragment))
                onClick(R.id.cl_layout, block = MainItemsFragmentSetAdapterItemClosure1x3(this, this@Main_ItemsFragment))
                onFastClick(R.id.btnDelete, block = MainItemsFragmentSetAdapterItemClosure1x4(this@Main_ItemsFragment, this))
            }
            bindingAdapter_item!!.rv = mRecyclerView
            mRecyclerView!!.adapter = bindingAdapter_item
            bindingAdapter_item!!.models = GroupModes_adapter
            mIndexBar!!.setLetterss(Groupindex)
            
            // Touching a letter scrolls its group header to the top. A letter with no group gives
            // -1 and is ignored.
            mIndexBar!!.setOnTouchingLetterChangeListener { s ->
                val position = Groupindex[s]?: -1
                if (position != -1) {
                    "indexOf$position"
                    val lm = bindingAdapter_item!!.rv!!.layoutManager as LinearLayoutManager
                    lm.scrollToPositionWithOffset(position, 0)
                }
            }
        } else {
            mIndexBar!!.setLetterss(Groupindex)
            bindingAdapter_item!!.models = GroupModes_adapter
        }
    }

    /**
     * Flips one expense row's checked flag and keeps currentList and checkedCount in step, then
     * refreshes the selection bar; the row must hold an expensesDao.
     */
    internal fun setCheck(model: Group2Model) {
        model.expensesDao!!.ischecked = !model.expensesDao!!.ischecked
        model.notifyChange()
        if (model.expensesDao!!.ischecked) {
            currentList.add(model)
            checkedCount++
        } else {
            currentList.remove(model)
            checkedCount--
        }
        showSelect()
    }

    /**
     * Builds a new FilterDialog each time, passing startTime and endTime from the last load.
     * Applying a filter dismisses the dialog, marks the stored groups for clearing and reloads
     * with the loading dialog.
     */
    private fun setFilter() {
        filterDialog = FilterDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            startTime,
            endTime,
            fragmentType + 3
        )
        filterDialog!!.setOnFilterAppliedListener {
            filterDialog!!.dismiss()
            IsClearGroups =true
            isSwitchItem = true
            queryData()
        }
        if (!mActivity!!.isFinishing) {
            filterDialog!!.show()
        }
    }

    /**
     * Turns GroupMap into Group1Model headers, one per month key in insertion order. The label is
     * the first entry's date as month and year in the saved format. Expansion comes from the
     * stored group, and unknown groups are saved as open. The raw and filtered lists are cleared
     * afterwards, since GroupMap now holds the rows.
     */
    private fun setGroupDaos(type: Int) {
        modelHoverCount =GroupMap.size
        timesList_Filter.clear()
        expensesList_Filter.clear()
        expensesList.clear()
        timesList.clear()
        for ((key, value) in GroupMap.entries) {
            val text: String
            var start_time: Long
            if (type == 1) {
                text = value[0].expensesDao!!.createDate
                start_time = value[0].expensesDao!!.createDatetime
            } else {
                text = value[0].timeDao!!.createDate
                start_time = value[0].timeDao!!.createDatetime
            }
            // Entries whose numeric timestamp is 0 fall back to their text date, as in the
            // filters.
            if (start_time == 0L) {
                start_time = AppUtils.dateToMillis(text)
            }
            val tohost_month_year_name =
                DateFormatter.getInstance().formatMonthYear(Date(start_time), preferences!!.getInt("Date_formatIndex", 5))
            val group1Model = Group1Model()
            group1Model.name = tohost_month_year_name
            group1Model.id = start_time
            group1Model.itemExpand = true
            group1Model.idname  = key
            group1Model.itemlist = value
            if(GroupDaoMap.size >0 && GroupDaoMap.containsKey(group1Model.idname)){
                val groupDao = GroupDaoMap[group1Model.idname]
                // a stored group is expanded only when its isOpen value is 0
                group1Model.itemExpand = groupDao!!.isOpen ==0
            }else{
                setNewGroup(group1Model.idname,0)
            }
            GroupModes.add(group1Model)
        }
    }

    /**
     * Saves a new group row for the current type and business, with a fresh id and the current
     * time, and caches it in GroupDaoMap. index becomes isOpen, where 0 means expanded.
     */
    private fun setNewGroup(key : String,index : Int ){
        val groupDao = GroupDao()
        groupDao.groupID = myApplication!!.generateUuid()
        groupDao.createDate = System.currentTimeMillis()
        groupDao.accessDate = System.currentTimeMillis()
        groupDao.whichModel = FragmentTypeString
        groupDao.whichFolderID = ""
        groupDao.name = key
        groupDao.whichBusinessID =preferences!!.getString("currentCompany_DBID", "")
        groupDao.isOpen = index
        db!!.saveGroup(groupDao)
        GroupDaoMap[key] = groupDao
    }

    /**
     * Uses a vertical HoverLinearLayoutManager laid out from the top and adds the scroll listener;
     * called once while the views are bound.
     */
    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = itemsView!!.findViewById(R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager
        mRecyclerView!!.addOnScrollListener(MainItemsFragmentSetRecyclerViewClosure())
    }

    /**
     * Sets up the header for expenses: tabs and filter visible, multi-select button shown, green
     * accents, index bar and hint hidden. It also updates the activity's menu title when attached.
     * The tab read here only drives the colours; queryAdapterData reads it again.
     */
    private fun setShowExpense() {
        TabType = preferences!!.getInt("expense_tab_filter_type", 1)
        title!!.text = mActivity!!.resources.getString(R.string.expenses)
        bar_ll!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_choice_btn!!.visibility = View.VISIBLE
        all_text_line!!.setBackgroundResource(R.color.color_ff00A600)
        unbilled_text_line!!.setBackgroundResource(R.color.color_ff00A600)
        if (TabType == 1) {
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff00A600))
            all_text_line!!.visibility = View.VISIBLE
            unbilled_text_line!!.visibility = View.INVISIBLE
        } else {
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff00A600))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text_line!!.visibility = View.INVISIBLE
            unbilled_text_line!!.visibility = View.VISIBLE
        }
        mIndexBar!!.visibility = View.GONE
        mTvSideBarHint!!.visibility = View.GONE
        create_item_layout!!.setBackgroundResource(R.drawable.solid_00a600_14)
        create_item_textview!!.text = mActivity!!.getString(R.string.create_a_new_expense)
        val main_activity = activity as Main_Activity?
        if (main_activity != null && !main_activity.isFinishing) {
            main_activity.setItemMenuTitle(mActivity!!.getString(R.string.expenses))
        }
        AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 0, -1)
    }

    /**
     * Items have no tabs, filter or multi-select, so those views are hidden and the index bar is
     * shown instead.
     */
    private fun setShowItem() {
        title!!.text = mActivity!!.resources.getString(R.string.items)
        bar_ll!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        mIndexBar!!.visibility = View.VISIBLE
        multiple_choice_btn!!.visibility = View.GONE
        create_item_layout!!.setBackgroundResource(R.drawable.solid_222222_13)
        create_item_textview!!.text = mActivity!!.getString(R.string.create_a_new_item)
        val main_activity = activity as Main_Activity?
        if (main_activity != null && !main_activity.isFinishing) {
            main_activity.setItemMenuTitle(mActivity!!.getString(R.string.items))
        }
    }

    /**
     * Same setup as setShowExpense, but with blue accents and the multi-select button hidden.
     */
    private fun setShowTime() {
       TabType = preferences!!.getInt("time_tab_filter_type", 1)
        title!!.text = mActivity!!.resources.getString(R.string.time)
        bar_ll!!.visibility = View.VISIBLE
        filter_layout!!.visibility =View.VISIBLE
        multiple_choice_btn!!.visibility = View.GONE

        all_text_line!!.setBackgroundResource(R.color.color_ff008cd8) //选中颜色
        unbilled_text_line!!.setBackgroundResource(R.color.color_ff008cd8)

        if (TabType == 1){
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
            all_text_line!!.visibility = View.VISIBLE
            unbilled_text_line!!.visibility = View.INVISIBLE
        }else{
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text_line!!.visibility = View.INVISIBLE
            unbilled_text_line!!.visibility = View.VISIBLE
        }
        mIndexBar!!.visibility = View.GONE
        mTvSideBarHint!!.visibility = View.GONE
        create_item_layout!!.setBackgroundResource(R.drawable.solid_008cd8_12)
        create_item_textview!!.text = mActivity!!.getString(R.string.create_a_new_time)
        val activity = getActivity() as Main_Activity?
        if (activity != null) {
            if (!activity.isFinishing) {
                activity.setItemMenuTitle(mActivity!!.getString(R.string.time))
            }
        }
    }

    /**
     * Sets up the pull-to-refresh container with nested scrolling and over-scroll drag, and
     * disables its content while a refresh is running.
     */
    private fun setSwipeRefreshLayout() {
        swipeRefreshLayout = itemsView!!.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout
        class_header = itemsView!!.findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainItemsFragmentSetSwipeRefreshLayoutClosure())
        // A sync is started only when sync is enabled and the layout is actually refreshing;
        // while an upload is under way the refresh indicator is closed at once.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (myApplication!!.isUploadComplete()){
                if (swipeRefreshLayout!!.isRefreshing){
                    AppLog.logDebug("onRefresh")
                    BaseActivity.count = 3
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            } else {
                swipeRefreshLayout!!.finishRefresh()
            }
        }


    }

    /**
     * Fills the empty-state list with a fresh EmptyListAdapter on each call, with long-press
     * dragging and swiping turned off.
     */
    private fun showEmptyList(pos : Int) {
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.setLayoutManager(layoutManager)
        list_empty!!.isLongPressDragEnabled = false
        list_empty!!.isItemViewSwipeEnabled = false
        list_empty!!.setMeasureEnabled(true)
        emptyListAdapter = EmptyListAdapter(mActivity, 5, pos)
        list_empty!!.setAdapter(emptyListAdapter)
    }

    /**
     * Highlights the multi-select button with a guide whose whole text is bold; it stays until its
     * component is tapped. On dismiss it writes multi_select_guide false, which handleMessage
     * checks before showing it again.
     */
    private fun showMultiGuideView(){
        var text =
            mActivity!!.resources.getString(R.string.expense_multi_selected)
        val builder = InvoiceHelper.getInstance().applyBoldSpans(text, arrayOf())
        val span = StyleSpan(Typeface.BOLD)
        val len = text.length
        builder.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val builderOutSide = GuideBuilder()
        builderOutSide.setTargetView(multiple_choice_btn)
            .setAlpha(76)
            .setHighTargetCorner(50)
        builderOutSide.setAutoDismiss(false)
        builderOutSide.setOutsideTouchable(false)
        builderOutSide.setOnVisibilityChangedListener(object: GuideBuilder.OnVisibilityChangedListener{
            override fun onShown() {

            }

            override fun onDismiss() {
                isShowMultiSelect = true
                editor!!.putBoolean("multi_select_guide", false).commit()
            }

        })
        val componentOutSide = GuideViewComponent(R.layout.view_guide_item_1,builder)
        // Tablets get a larger negative offset for the guide component.
        if (!preferences!!.getBoolean("isPad", false)){
            componentOutSide.setOffset(-AppUtils.dpToPx(mActivity, 10f))
        }else{
            componentOutSide.setOffset(-AppUtils.dpToPx(mActivity, 15f))
        }
        builderOutSide.addComponent(componentOutSide)
        builderOutSide.setOnSlideListener { state: GuideBuilder.SlideState? -> }
        val guide = builderOutSide.createGuide()
        componentOutSide.setOnClickListener {
            guide.dismiss()
        }
        guide.show(mActivity)
    }

    /**
     * Updates the selection bar from checkedCount. With rows selected, the action bar shows and
     * email is enabled, and select-all becomes deselect-all once checkedCount equals ExpenseCont,
     * for example 5 of 5. With none selected, the action bar hides.
     */
    private fun showSelect(){
        if (checkedCount >0){
            multiple_btn_layout!!.visibility = View.VISIBLE
            if (checkedCount == ExpenseCont){
                isAllSelected = true
                select_all!!.text = mActivity!!.getString(R.string.deselect_all)
            }else{
                isAllSelected = false
                select_all!!.text = mActivity!!.getString(R.string.select_all)
            }
            multiple_icon_email!!.alpha = 1f
            multiple_email_text!!.alpha = 1f
            multiple_email!!.isEnabled = true
        }else{
            isAllSelected = false
            select_all!!.text = mActivity!!.getString(R.string.select_all)
            multiple_btn_layout!!.visibility = View.GONE
        }
        selected_count_text!!.text =
            mActivity!!.getString(R.string.multiple_selected,checkedCount.toString())
    }

    /**
     * Shows and starts the animated special icon when show_special_icon is set; the view's
     * background must be an AnimationDrawable, or the cast throws.
     */
    private fun showSpecialIcon() {
        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val animationDrawable: AnimationDrawable =
                    main_special!!.getBackground() as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }
    }

    /**
     * Saves a group's open state. A known group is updated in memory and in the database with the
     * current time, and an unknown one is created with that state. Putting the same object back
     * keeps its place, because LinkedHashMap keeps insertion order when a key is put again.
     */
    internal fun updateGroup(key: String, isOpen: Int) {
        if (GroupDaoMap.containsKey(key)) {
            GroupDaoMap.get(key)!!.setIsOpen(isOpen)
            db!!.updateGroupOpenState(GroupDaoMap.get(key)!!.groupID, isOpen, System.currentTimeMillis())
            GroupDaoMap.put(key, GroupDaoMap.get(key)!!)
        } else {
            setNewGroup(key, isOpen)
        }
    }

    /**
     * Dispatches posted messages: 1 binds a finished load, 0 and 103 start a new load (103 with
     * the loading dialog), 10 and 11 end PDF creation, and 101 closes the refresh indicator.
     * Returning false lets the Handler also run its own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            101 -> swipeRefreshLayout!!.finishRefresh()

            1 -> {
                AppLog.logDebug("new_item:" + new_item!!.width)
                setAdapter()
                AppLog.logDebug("fragmentType2222:" + fragmentType + ",size:" + ItemsSize)
                // With no rows the dialog hides at once; otherwise it stays 500 ms longer while
                // the list is drawn.
                if (ItemsSize == 0) {
                    hideProgressDialog()
                } else {
                    mHandler.postDelayed(Runnable {
                        hideProgressDialog()
                    }, 500)
                }
                // First-run guide, shown once per fragment instance while First_Item_guide is
                // still true.
                if (preferences!!.getBoolean("First_Item_guide", true)) {
                    if (isshowGuide) {
                        isshowGuide = false
                        showGuideView()
                    }
                }
                // The multi-select guide waits for the next layout pass so the button has a
                // position, then removes its listener so it runs only once.
                if (preferences!!.getBoolean("multi_select_guide", false) && isShowMultiSelect && fragmentType == 1 && ItemsSize!= 0) {
                    isShowMultiSelect = false
                    multiple_choice_btn!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            showMultiGuideView()
                            multiple_choice_btn!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }

                    })
                }
                // Clearing the flag lets the next queryData call start a load.
                isRunQuaryDataThrend = false // 查询结束
                swipeRefreshLayout!!.finishRefresh()
            }

            103 -> {
                isSwitchItem = true
                queryData()
            }

            0 -> queryData()

            // Turns the file at preview_pdf_path into a content URI for the attachment. If the
            // file is missing, no attachment is added and the chooser still opens.
            10 -> {
                fileUris.clear()
                val preview_pdf_path = preferences!!.getString("preview_pdf_path", "")
                val filePDF = File(preview_pdf_path)
                if (filePDF.exists()) {
                    fileUris.add(
                        AppUtils.getUriForFile(
                            mActivity,
                            filePDF
                        )
                    )
                }
                hideProgressDialog()
                sendEmail()
            }

            11 -> {
                hideProgressDialog()
                Toast.makeText(
                    mActivity,
                    mActivity!!.resources.getString(R.string.dataerror_toast),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return false
    }

    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Handles every click wired in initVIewAndListener and initMultipleLayout by view id; ids not
     * listed fall through to the empty else branch.
     */
    @SuppressLint("RtlHardcoded")

    override fun onClick(v: View) {
        when (v.id) {

            // Sets the shared isOpen flag and closes any refresh before opening search for the
            // current type.
            R.id.search_imageview -> {
                isOpen = true
                swipeRefreshLayout!!.finishRefresh(false)
                val intent = Intent(mActivity, SearchActivity::class.java)
                intent.putExtra("Search_Source_Type", fragmentType + 5)
                startActivity(intent)
            }

            // AppUtils.isClickAllowed throttles repeated taps, so a quick double tap cannot open
            // two editors.
            R.id.new_item, R.id.create_item_layout -> if (AppUtils.isClickAllowed()) {
               if(isDialog()){
                   when (fragmentType) {
                       0 -> startActivity(Intent(mActivity, NewItemsActivity::class.java))
                       1 -> startActivity(Intent(mActivity, NewExpensesActivity::class.java))
                       2 -> startActivity(Intent(mActivity, NewTimeActivity::class.java))
                   }
               }

            }

            // A tab already active is ignored; otherwise the stored groups are marked for clearing
            // and SwitchTab saves the tab and reloads.
            R.id.all_layout -> if (TabType != 1) {
                if (AppUtils.isClickAllowed()) {
                    TabType = 1
                    IsClearGroups = true
                    SwitchTab()
                }
            }

            R.id.unbilled_layout -> if (TabType != 2) {
                if (AppUtils.isClickAllowed()) {
                    IsClearGroups = true
                    TabType = 2
                    SwitchTab()
                }
            }

            R.id.title_layout -> {
                if (AppUtils.isClickAllowed()) SwitchFragment()
            }

            R.id.Multiple_choice_btn -> {
                // Items fragment item list: tap Multiple
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 1, -1)
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 2, -1)
                MultipleChoice()
            }

            R.id.select_done -> {
                // Items fragment item list: tap Done (multiple mode)
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 3, -1)
                MultipleDone()
            }

            R.id.select_all -> changeSelectedAll()

            // Each selected expense has its image file deleted and gets syncStatus 1, updataTag 1
            // and fresh access times before it is saved and uploaded. The rows are updated here,
            // not removed.
            R.id.multiple_delete -> {
                // Items fragment item list: tap Delete (multiple mode)
                if (currentList.size > 0) {
                    AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 5, 0)
                    for (model in currentList) {
                        val dao = model.expensesDao
                        if (dao != null) {

                            if (!TextUtils.isEmpty(dao.getExpenseImage())) {
                                val file = File(dao.getExpenseImage())
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            dao.syncStatus = 1
                            dao.updataTag = 1
                            dao.accessDate = AppUtils.formatDate(Date())
                            dao.accessDatetime = System.currentTimeMillis()
                            myApplication!!.databaseAccess.updateExpense(dao)
                            SyncManager.uploadExpense(dao, myApplication!!)
                        }
                    }
                }
                // MultipleDone must come before queryData, since queryData does nothing while
                // isMultiple is set.
                MultipleDone()
                queryData()

            }

            // The PDF is written on its own thread behind the loading dialog, and the result comes
            // back as message 10 or 11.
            R.id.multiple_email ->                 //多选变成share
                if (currentList.size > 0) {
                    showProgressDialog("", mActivity!!.resources.getString(R.string.loading_pleasewait))
                    val thread = Thread(createPDF)
                    thread.start()
                }

            R.id.filter_text_rl -> if (AppUtils.isClickAllowed()) {
                // Items fragment: tap Filter
                setFilter()
            }

            R.id.main_special -> {
                val activity = activity as Main_Activity?
                if (activity != null && !activity.isFinishing) {
                    activity.requestSubscriptionDialog()
                }
            }

            R.id.main_business_layout -> {
                val activity = activity as Main_Activity?
                if (activity != null && !activity.isFinishing) {
                    activity.openBusinessList()
                }
            }

            else -> {


            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        preferences!!.getBoolean("isPad", false)
    }

    /**
     * Sets the activity, application, database and preferences that every later method relies on,
     * registers mHandler with the application and marks the first load to show the loading dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity()
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        // onDestroy unregisters it from the application.
        myApplication!!.setItemsTabHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchItem = true


    }

    /**
     * Inflates the layout without a parent and binds all views; data loading starts from onResume,
     * not here.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        itemsView = LayoutInflater.from(mActivity).inflate(
            R.layout.fragment_main_item_time_ex, null
        )
        initVIewAndListener()
        itemsView!!.isClickable = true
        itemsView!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                title!!.getLocationInWindow(location)
                view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        return itemsView
    }

    /**
     * Hides the dialog and unregisters mHandler, so the application stops posting to this
     * fragment.
     */
    override fun onDestroy() {
        hideProgressDialog()
        myApplication!!.setItemsTabHandler(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
    }

    /**
     * Reloads on every resume; queryData skips it during multi-select, while a load is running, or
     * when currentFragmentIndex is not 5.
     */
    override fun onResume() {
        super.onResume()
        queryData()
    }

    /**
     * The one entry point for loads. It refreshes the special icon and starts a worker thread, but
     * only when not in multi-select, when currentFragmentIndex is 5 and when no load is running.
     * The loading dialog shows only when isSwitchItem asks for it.
     */
    fun queryData() {
        if (!isMultiple && preferences!!.getInt("currentFragmentIndex", 0) == 5 && !isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isSwitchItem) {
                isSwitchItem = false
                showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
            }
            showSpecialIcon()
            val thread = Thread(queryAdapterData)
            thread.start()
        }
    }

    /**
     * Built like setAdapter_Item, but with the expense child layout, the Footer type used in
     * multi-select and a toggle callback; later calls only replace the models.
     */
    fun setAdapter_Expense() {
        AppLog.logDebug("GroupModes_adapter" + GroupModes_adapter.size)
        if (bindingAdapter_expense == null) {
            bindingAdapter_expense = mRecyclerView!!.setup {
                addType<Group1Model>(R.layout.item_main_title_parent)
                addType<Group2Model>(R.layout.item_main_expense_child)
                addType<Footer>(R.layout.food_null)
                onBind(MainItemsFragmentSetAdapterExpenseClosure1x1(this@Main_ItemsFragment, this))
                onFastClick(R.id.layout_parent, block = MainItemsFragmentSetAdapterExpenseClosure1x2(this@Main_ItemsFragment))
                onFastClick(R.id.cl_layout, block = MainItemsFragmentSetAdapterExpenseClosure1x3(this, this@Main_ItemsFragment))
                onFastClick(R.id.btnDelete, block = MainItemsFragmentSetAdapterExpenseClosure1x4(this@Main_ItemsFragment, this))

                onToggle(MainItemsFragmentSetAdapterExpenseClosure1x5(this@Main_ItemsFragment, this))
            }

            bindingAdapter_expense!!.rv = mRecyclerView
            mRecyclerView!!.adapter = bindingAdapter_expense
            bindingAdapter_expense!!.models = GroupModes_adapter
        } else {
            bindingAdapter_expense!!.models = GroupModes_adapter
        }
    }

    /**
     * Built like setAdapter_Item, but with the time child layout and no index bar; later calls
     * only replace the models.
     */
    @SuppressLint("StringFormatMatches")
    fun setAdapter_Time() {
        if (bindingAdapter_time == null) {
            bindingAdapter_time = mRecyclerView!!.setup {
                addType<Group1Model>(R.layout.item_main_title_parent)
                addType<Group2Model>(R.layout.item_main_time_child)
                onBind(MainItemsFragmentSetAdapterTimeClosure1x1(this@Main_ItemsFragment, this))
                onFastClick(R.id.layout_parent, block = MainItemsFragmentSetAdapterTimeClosure1x2(this@Main_ItemsFragment))
                onFastClick(R.id.cl_layout, block = MainItemsFragmentSetAdapterTimeClosure1x3(this, this@Main_ItemsFragment))
                onFastClick(R.id.btnDelete, block = MainItemsFragmentSetAdapterTimeClosure1x4(this@Main_ItemsFragment, this))
            }
            bindingAdapter_time!!.rv = mRecyclerView
            mRecyclerView!!.adapter = bindingAdapter_time
            bindingAdapter_time!!.models = GroupModes_adapter
        } else {
            bindingAdapter_time!!.models = GroupModes_adapter
        }
    }

    /**
     * Tab 1: copies every loaded row of the current type into its filter list, keeping the order.
     */
    fun setAll() {
        if (fragmentType == 1) {
            expensesList_Filter.addAll(expensesList)
        } else {
            timesList_Filter.addAll(timesList)
        }
    }

    /**
     * Shows or hides the warning badge according to z and loads the company logo. The stored
     * path's external app prefix is swapped for the app data path; if that file exists it loads
     * asynchronously. Otherwise, and when no company or path is set, the default logo is shown.
     */
    fun setBusiness(z: Boolean) {

        if (z) {
            business_warning_imageview!!.visibility = View.VISIBLE
        } else {
            business_warning_imageview!!.visibility = View.GONE
        }

        val myContext: MyApplication = myApplication!!
        if (myContext.getCompanyDao() != null){
            if (myContext.getCompanyDao().imageInLocalpath != null){
                val path: String = myContext.getCompanyDao().imageInLocalpath

                val oldPath = InvoiceFiles.getExternalAppPath()

                val newPath = InvoiceFiles.getAppDataPath(myApplication)

                val newImagePath: String = path.replace(oldPath, newPath, false)
                val fileImage = File(newImagePath)
                if (fileImage.exists()){
                    try {
                        val imageLoader = BitmapLoader()
                        imageLoader.loadImageAsync(main_business,null,newImagePath,1)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }else{

                    main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!,R.drawable.defalt_logo))
                }
            }else{

                main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!,R.drawable.defalt_logo))
            }
        }else{

            main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!,R.drawable.defalt_logo))
        }
    }

    /**
     * Counts the expense, adds its parsed total and stores its formatted date string. It then
     * files the expense under its month key: the millis of the first day of its month at midnight
     * in the default time zone, as text. Two expenses in the same month share a key; a new month
     * adds a key at the end.
     */
    fun setGroupMap_Expense(expensesDao: ExpensesDao) {
        ExpenseCont++
        ExpenseTotal += AppUtils.parseDouble(expensesDao.getExpenseTotalAmount())
        var keyId: Long = 0
        if (expensesDao.getCreateDatetime() == 0L) {
            keyId = AppUtils.parseDateMillis(expensesDao.getCreateDate())
        } else {
            keyId = expensesDao.getCreateDatetime()
        }
        calendar!!.setTimeInMillis(keyId)
        // Day 1 with zero hour, minute and second, plus zero milliseconds, makes every timestamp
        // in a month map to the same key.
        calendar!!.set(calendar!!.get(Calendar.YEAR), calendar!!.get(Calendar.MONTH), 1, 0, 0, 0)
        calendar!!.set(Calendar.MILLISECOND, 0)
        val mString: Date = Date(keyId)
        val format: Int = preferences!!.getInt("Date_formatIndex", 5)
        expensesDao.setDateString(AppUtils.dateToString(mString, format))
        val theTitle: String = calendar!!.getTimeInMillis().toString()
        val group2Model = Group2Model()
        group2Model.expensesDao = expensesDao
        if (GroupMap!!.containsKey(theTitle)) {
            GroupMap!!.get(theTitle)!!.add(group2Model)
            GroupMap!!.put(
                theTitle, GroupMap!!.get(theTitle)!!
            )
        } else {
            val groups: ArrayList<Group2Model> = ArrayList<Group2Model>()
            groups.clear()
            groups.add(group2Model)
            GroupMap!!.put(theTitle, groups)
        }
    }

    /**
     * Groups a time entry by month in the same way as setGroupMap_Expense. An entry of 1 hour 30
     * minutes adds 1.5 to TimeTotal and 90 to TimeMin.
     */
    fun setGroupMap_Time(timeDao: MyTimeDao) {
        TimeCont++
        TimeTotal += AppUtils.parseDouble(timeDao.getTimeHours()) + AppUtils.parseDouble(timeDao.getTimeMinutes()) / 60
        TimeMin += AppUtils.parseDouble(timeDao.getTimeMinutes()) + AppUtils.parseDouble(
            timeDao.getTimeHours()
        ) * 60
        var keyId: Long = 0
        if (timeDao.getCreateDatetime() == 0L) {
            keyId = AppUtils.parseDateMillis(timeDao.getCreateDate())
        } else {
            keyId = timeDao.getCreateDatetime()
        }
        calendar!!.setTimeInMillis(keyId)
        calendar!!.set(calendar!!.get(Calendar.YEAR), calendar!!.get(Calendar.MONTH), 1, 0, 0, 0)
        calendar!!.set(Calendar.MILLISECOND, 0)
        val mString: Date = Date(keyId)
        val format: Int = preferences!!.getInt("Date_formatIndex", 5)
        timeDao.setDateString(AppUtils.dateToString(mString, format))
        val theTitle: String = calendar!!.getTimeInMillis().toString()
        val group2Model = Group2Model()
        group2Model.timeDao = timeDao
        if (GroupMap!!.containsKey(theTitle)) {
            GroupMap!!.get(theTitle)!!.add(group2Model)
            GroupMap!!.put(
                theTitle, GroupMap!!.get(theTitle)!!
            )
        } else {
            val groups: ArrayList<Group2Model> = ArrayList<Group2Model>()
            groups.clear()
            groups.add(group2Model)
            GroupMap!!.put(theTitle, groups)
        }
    }

    /**
     * Groups items under the uppercase first letter that h_2.b returns for the name. Empty names
     * and letters missing from the index bar go to #. Headers are built in GroupMap order with #
     * forced last, expansion is restored from stored groups, and each header's adapter position
     * goes into Groupindex_query.
     */
    fun setItemData() {
        ItemsSize = itemsList.size

        for (i in itemsList.indices) {
            var theTitle: String
            if (itemsList[i].getItemName() == null || itemsList[i].getItemName() == "") {
                theTitle = "#"
            } else {
                val letterPinYin: String
                letterPinYin = h_2.b(itemsList[i].getItemName()) // 获取字母首拼，如：正 -> Z
                    .uppercase(Locale.getDefault())
                val letters =
                    letterPinYin.toCharArray()
                if (letters.size > 0) {
                    theTitle = letters[0].toString()
                    // A letter missing from mLetters would have no entry on the bar, so its item
                    // is filed under #.
                    if (!mIndexBar!!.mLetters.contains(theTitle)) {
                        theTitle = "#"
                    }
                } else {
                    theTitle = "#"
                }
            }
            val group2Model = Group2Model()
            group2Model.itemsDao = itemsList[i]
            if (GroupMap!!.containsKey(theTitle)) {
                GroupMap!!.get(theTitle)!!.add(group2Model)
                GroupMap!!.put(
                    theTitle, GroupMap!!.get(theTitle)!!
                )
            } else {
                val groups: ArrayList<Group2Model> = ArrayList<Group2Model>()
                groups.clear()
                groups.add(group2Model)
                GroupMap!!.put(theTitle, groups)
            }
        }

        // i tracks the flat adapter position: each group header takes one slot and, when expanded,
        // its items follow it, so Groupindex_query maps a title to its header's position. With groups
        // "A" (3 items, expanded) and "B" (2 items), A is at 0 and B at 4.
        var i = -1
        Groupindex_query.clear()
        for ((theTitle1, itemsList1) in GroupMap) {
            if (("#" != theTitle1)) {
                val keyId: Long
                // The header id is the first item's access time, or its parsed access date when
                // the numeric field is 0.
                if (itemsList1.get(0).itemsDao!!.getAccessDatetime() == 0L) {
                    keyId = AppUtils.parseDateMillis(itemsList1.get(0).itemsDao!!.getAccessDate())
                } else {
                    keyId = itemsList1.get(0).itemsDao!!.getAccessDatetime()
                }

                val group1Model = Group1Model()
                group1Model.name = theTitle1
                group1Model.id = keyId
                group1Model.itemExpand = true
                group1Model.idname = theTitle1
                group1Model.itemlist = itemsList1
                // Unknown groups, or every group when none are stored, are saved as open (0) and
                // shown expanded.
                if ((GroupDaoMap!!.size > 0)) {
                    if (GroupDaoMap!!.containsKey(group1Model.idname)) {
                        val groupDao = GroupDaoMap!!.get(group1Model.idname)
                        val isOpe = groupDao!!.getIsOpen()
                        if (isOpe == 0) {
                            group1Model.itemExpand = true
                        } else {
                            group1Model.itemExpand = false
                        }
                    } else {
                        setNewGroup(group1Model.idname, 0)
                    }
                } else {
                    setNewGroup(group1Model.idname, 0)
                }
                GroupModes.add(group1Model)
                i++
                Groupindex_query.put(theTitle1, i)
                // A collapsed group takes only its header slot, so the next header follows right
                // after it.
                i += if ((group1Model.itemExpand == true)) itemsList1.size else 0
            }
        }
        // # is handled after the loop so it is always the last group and the last index entry.
        if (GroupMap!!.containsKey("#")) {
            val itemsList1 = GroupMap!!.get("#")
            val keyId: Long
            if (itemsList1!!.get(0).itemsDao!!.getAccessDatetime() == 0L) {
                keyId = AppUtils.parseDateMillis(itemsList1.get(0).itemsDao!!.getAccessDate())
            } else {
                keyId = itemsList1.get(0).itemsDao!!.getAccessDatetime()
            }
            val group1Model = Group1Model()
            group1Model.name = "#"
            group1Model.id = keyId
            group1Model.itemExpand = true
            group1Model.idname = "#"
            group1Model.itemlist = itemsList1
            if ((GroupDaoMap!!.size > 0)) {
                if (GroupDaoMap!!.containsKey(group1Model.idname)) {
                    val groupDao = GroupDaoMap!!.get(group1Model.idname)
                    val isOpe = groupDao!!.getIsOpen()
                    if (isOpe == 0) {
                        group1Model.itemExpand = true
                    } else {
                        group1Model.itemExpand = false
                    }
                } else {
                    setNewGroup(group1Model.idname, 0)
                }
            } else {
                setNewGroup(group1Model.idname, 0)
            }
            GroupModes.add(group1Model)
            i++
            Groupindex_query.put("#", i)
            i += if ((group1Model.itemExpand == true)) itemsList1.size else 0
        }



    }

    /**
     * Builds the filter label and the total line for expenses (type 1) or time. The label ends
     * with the count of kept entries and gets an Unbilled prefix on tab 2. An active period filter
     * makes it green with down_green for expenses or blue with down_blue for time; the all-time
     * filter stays dark with down_black.
     */
    @SuppressLint("StringFormatMatches")
    fun setTopBarText(type : Int) {
        var filter_total: String
        var filter_col: Int
        var con: String = ""
        var drawable: Drawable? = down_black
        val color: Int
        if (type == 1) {
            // Expense totals are prefixed with the saved currency symbol, which defaults to $.
            con = AppUtils.isAmount(preferences!!.getString("setting_currency","$"),AppUtils.formatNumber(ExpenseTotal))
            filter_col = ExpenseCont

            filter_total = ""
        } else {
            filter_total = ""
            filter_col = TimeCont
            val totalTime: Double = TimeMin
            AppLog.logDebug("TimeMin1111:" + (TimeMin / 60))
            AppLog.logDebug("TimeMin:" + (TimeMin % 60))
            AppLog.logDebug("TimeTotal:" + TimeTotal)
            // A TimeMin of 135 gives 2 hr 15 min: integer division by 60 for the hours, the
            // remainder for the minutes.
            con =
                (mActivity!!.getString(R.string.total) + ": " + ((totalTime / 60).toInt()) + " hr " + ((totalTime % 60).toInt()) + " min")
        }

        if (TabType == 2) {
            filter_total = mActivity!!.getString(R.string.unbilled) + " " + filter_total
        }

        // 0: all, 1: yearly, 2: quarterly, 3: monthly, 4: custom range
        when (filter_type) {
            0 -> {
                filter_total += (mActivity!!.getString(R.string.total) + " (" + filter_col + ") ")
                color = R.color.color_ff222222
            }

            1 -> {
                filter_total += (mActivity!!.getString(R.string.total_in, "" + year, "" + filter_col))
                if (type == 1) {
                    color = R.color.color_ff00A600
                    drawable = down_green
                } else {
                    color = R.color.color_ff008cd8
                    drawable = down_blue
                }
            }

            2 -> {
                val quarter = AppUtils.getQuarterName(Q, mActivity!!)
                filter_total += (mActivity!!.getString(
                    R.string.total_for, Q_year.toString(),
                    quarter,
                    "" + filter_col
                ))
                if (type == 1) {
                    color = R.color.color_ff00A600
                    drawable = down_green
                } else {
                    color = R.color.color_ff008cd8
                    drawable = down_blue
                }
            }

            3 -> {
                val calendar = Calendar.getInstance()
                // The stored month is 1-based and Calendar months are 0-based, hence M - 1.
                calendar.set(M_year, M - 1, 1)
                AppUtils.getMonthName(mActivity, M)
                var formats = DateFormatter.getInstance().formatMonthYear(
                    calendar.getTime(),
                    preferences!!.getInt("Date_formatIndex", 5)
                )
                filter_total += (mActivity!!.getString(R.string.total_for_m, formats, "" + filter_col))
                if (type == 1) {
                    color = R.color.color_ff00A600
                    drawable = down_green
                } else {
                    color = R.color.color_ff008cd8
                    drawable = down_blue
                }
            }

            4 -> {

                val calendar = Calendar.getInstance()
                calendar.setTimeInMillis(customStartTime)
                val startdate = DateFormatter.formatDate(
                    calendar.getTime(),
                    preferences!!.getInt("Date_formatIndex", 5)
                )

                calendar.setTimeInMillis(customEndTime)
                val endate = DateFormatter.formatDate(
                    calendar.getTime(),
                    preferences!!.getInt("Date_formatIndex", 5)
                )

                filter_total += (mActivity!!.getString(R.string.total_from, startdate, endate, "" + filter_col))
                if (type == 1) {
                    color = R.color.color_ff00A600
                    drawable = down_green
                } else {
                    color = R.color.color_ff008cd8
                    drawable = down_blue
                }
            }

            else -> color = R.color.color_ff222222
        }
        filter_text!!.text = filter_total
        filter_text!!.setTextColor(mActivity!!.getColor(color))
        filter_text!!.setCompoundDrawables(null, null, drawable, null)
        filter_total_text!!.text = con

        no_data_ll!!.visibility = View.GONE
        if (!isMultiple) {
            bar_ll!!.visibility = View.VISIBLE
            filter_layout!!.visibility = View.VISIBLE
            list_rl!!.visibility = View.VISIBLE
        }

    }

    /**
     * Points a guide at the title, with the three type names in bold; it is dismissed only through
     * its component. On dismiss it writes First_Item_guide false so it is not shown again.
     */
    fun showGuideView() {
        val tv_gpstracker: String = mActivity!!.getString(R.string.items)
        val tv_business: String = mActivity!!.getString(R.string.expenses)
        val tv_personal: String = mActivity!!.getString(R.string.time)
        val tv_trips: String = mActivity!!.getString(R.string.guide_item, tv_gpstracker, tv_business, tv_personal)

        val spannableStringBuilder_7: SpannableStringBuilder =
            InvoiceHelper.getInstance()
                .applyBoldSpans(tv_trips, arrayOf(tv_gpstracker, tv_business, tv_personal))

        val builder = GuideBuilder()
        builder.setTargetView(title)
            .setAlpha(150)
            .setHighTargetCorner(20)
            .setHighTargetPadding(10)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {

            }

            override fun onDismiss() {
                isshowGuide = true
                editor!!.putBoolean("First_Item_guide", false).commit()
            }
        })
        val component = GuideViewComponent(R.layout.view_guide_item, spannableStringBuilder_7)
        builder.addComponent(component)
        builder.setOnSlideListener { }

        val guide = builder.createGuide()
        component.setOnClickListener { guide.dismiss() }
        guide.show(mActivity)
    }

    /**
     * Creates a non-cancelable indeterminate dialog once. A dialog that is already showing gets
     * the new title and message, and show is called either way.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }

        progressDialog!!.show()
    }

    /**
     * Tab 2: copies only the rows whose status equals Unbilled exactly, case included, keeping
     * their order.
     */
    fun statusSortUnUnbilled() {
        if (fragmentType == 1) {
            var i = 0
            val size = expensesList.size
            while (i < size) {
                if ("Unbilled" == expensesList[i].status) {
                    expensesList_Filter.add(expensesList[i])
                }
                i++
            }
        } else {
            var i = 0
            val size = timesList.size
            while (i < size) {
                if ("Unbilled" == timesList[i].status) {
                    timesList_Filter.add(timesList[i])
                }
                i++
            }
        }
    }

    /**
     * Adds diff to every index entry after the key it, leaving that key and earlier ones
     * unchanged. With A=0, B=4 and C=7, updateGroupindex("A", -3) gives B=1 and C=4. Replacing the
     * values of existing keys is not a structural change, so writing during the loop does not
     * throw.
     */
    fun updateGroupindex(it: String, diff: Int) {
        var exit = false
        for ((key, value) in Groupindex) {
            var key = key
            var value = value
            if (exit) {
                value = value+diff
                Groupindex[key] = value
            }
            if (key == it && !exit) {
                exit = true
            }
        }

    }

    /**
     * Inflates the footer layout against parent without attaching it.
     */
    private fun getFooterView(context: Context, parent: RecyclerView): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.food_null, parent, false)
        return view
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onRefresh() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Sorts itemsList in place by InvoiceHelper.compareIndexTitles on the item names.
     */
    private fun sortName() {
        itemsList.sortWith(Comparator { itemsDao, t1 ->
            InvoiceHelper.getInstance().compareIndexTitles(itemsDao.itemName, t1.itemName)
        })
    }

    private fun sortName1() {
        Collections.sort(itemsList, MainItemsFragmentSortName1Closure)
    }

    private fun sortTime() {
        Collections.sort(timesList, MainItemsFragmentSortTimeClosure)
    }

    private fun sortTime_expense(expensesList_Filter: ArrayList<ExpensesDao>) {
        Collections.sort(expensesList_Filter, MainItemsFragmentSortTimeExpenseClosure)
    }

    fun closeMenu() {

    }

    /**
     * Formats R.string.time_hour_min with the given strings as its arguments.
     */
    @SuppressLint("StringFormatMatches")
    fun getText(vararg text: String): String {
        return mActivity!!.getString(R.string.time_hour_min, *text)
    }

    /**
     * isOpen is shared by every instance of the fragment; opening search sets it to true.
     */
    companion object {
        var isOpen = false
    }
}
