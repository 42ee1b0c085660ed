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

class Main_ItemsFragment : Fragment(), View.OnClickListener,
    Handler.Callback,SwipeRefreshLayout.OnRefreshListener{

    private var mRecyclerView: RecyclerView? = null
    private var list_empty: SwipeRecyclerView? = null


    //Item
    private val itemsList = ArrayList<ItemsDao>()
    private val itemsList_adapterList = ArrayList<ItemsDao>()
    private val itemsList1 = ArrayList<ItemsDao>()



    private var ItemsSize = 0

    private var business_warning_imageview: ImageView? = null

    private var no_data_nested: NestedScrollView? = null
    private var no_data_ll: LinearLayout? = null
    var mIndexBar: IndexSideBar? = null//右侧边栏导航区域
    private var mTvSideBarHint: TextView? = null//首字母提示框
    private var title: TextView? = null
    private var all_layout: RelativeLayout? = null
    private var unbilled_layout: RelativeLayout? = null
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var unbilled_text: TextView? = null
    private var unbilled_text_line: TextView? = null
    private var main_business_layout: RelativeLayout? = null
    private var main_business: ShapeableImageView? = null
    private var main_special: ImageView? = null
    private var bar_ll: LinearLayout? = null
    private var db: DatabaseAccess? = null
    var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * The filter methods test only for 1, so 0 and 2 share the time-entry code paths there.
     */
    private var fragmentType = 0//0:item,1:expense,2:time
    private var isPad = false

    private var title_layout: LinearLayout? = null
    private var search_imageview: ImageView? = null
    private var filter_layout: ConstraintLayout? = null
    private var filter_text_rl: RelativeLayout? = null
    private var filter_text: TextView? = null
    private var filter_total_text: TextView? = null
    private var filter_type = 0
    private var create_item_layout: ConstraintLayout? = null
    private var create_item_textview: TextView? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_choice_btn: ImageView? = null
    private var list_rl: RelativeLayout? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    /**
     * This is kept separate from filter_type. Filter_Tab receives the tab as a parameter, and that
     * parameter shadows this field inside the method.
     */
    private var TabType = 0//0:home;1:all;2:unbilled
    private var class_header: ClassicsHeader? = null
    var isMultiple = false
    private var isAllSelected = false
    private var filterDialog: FilterDialog? = null
    /**
     * These hold the last custom range read from preferences. They are overwritten each time
     * Filter_Custom runs.
     */
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    private var multiple_select_layout: RelativeLayout? = null
    private var select_all: TextView? = null
    private var selected_count_text: TextView? = null
    private var select_done: TextView? = null
    private var multiple_delete: RelativeLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var checkedCount = 0
    private var multiple_icon_email: ImageView? = null

    @JvmField
    var isSwitchItem = false
    private var switchFragmentDialog: SwitchFragmentDialog? = null
    private var invoiceSourceSize = 0

    private var modelHoverCount = 0
    private var isRunQuaryDataThrend = false
    private var adapter: ItemsAdapter1<*>? = null
    private var mManager: LinearLayoutManager? = null
    private var mDecoration: SuspensionDecoration? = null
    var myApplication: MyApplication? = null
    private var progressDialog: ProgressDialog? = null
    private var top_bar_rl: RelativeLayout? = null
    private var new_item: TextView? = null
    private var new_add: Drawable? = null
    var mActivity: FragmentActivity? = null
    private var itemsView: View? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private var bindingAdapter_item: BindingAdapter? = null
    private var bindingAdapter_time: BindingAdapter? = null
    private var bindingAdapter_expense: BindingAdapter? = null


    /**
     * The handler is bound to the looper of the thread that constructs the fragment. The !! throws
     * if that thread has no looper, so the fragment must be created on a looper thread such as the
     * main thread.
     */
    val mHandler = android.os.Handler(Looper.myLooper()!!, this)
    private var down_black: Drawable? = null
    private var down_blue: Drawable? = null
    private var down_green: Drawable? = null
    private var empty_add: Drawable? = null

    companion object {
        var isOpen = false
    }

    private var FragmentTypeString:String = "Item"
    //查询数据
    private val queryAdapterData: Runnable = Runnable page_bindAdapter@{
    }

    // Time
    private val timesList = ArrayList<MyTimeDao>()
    /**
     * This is the source list for every time filter. Matching entries are passed on to
     * setGroupMap_Time, and the list itself is not modified.
     */
    private val timesList_Filter = ArrayList<MyTimeDao>()
    private val timesList_adapterList = ArrayList<MyTimeDao>()

    private var endTime: Long = 0

    private var startTime: Long = 0


    // expense
    private val expensesList = ArrayList<ExpensesDao>()
    /**
     * This is the source list for every expense filter. Matching entries are passed on to
     * setGroupMap_Expense.
     */
    private val expensesList_Filter = ArrayList<ExpensesDao>()
    private val expensesList_adapterList = ArrayList<ExpensesDao>()



    /**
     * LinkedHashMap keeps insertion order, so groups are iterated in the order they were first
     * added.
     */
    private val Groupindex = LinkedHashMap<String, Int>()

    private val GroupModes: ArrayList<Group1Model> = ArrayList()

    // 替代adapter根据筛选条件显示数据
    private  val GroupModes_adapter: ArrayList<Group1Model> = ArrayList()
    private var GroupDaoMap = LinkedHashMap<String, GroupDao>()
    /**
     * Insertion order is kept here as well, so group order follows the order in which the filters
     * visit the items.
     */
    private val GroupMap = LinkedHashMap<String, ArrayList<Group2Model>>()

    /**
     * These are placeholder values only. Each filter overwrites them from preferences before use,
     * and a missing key becomes 0.
     */
    private var year = 2023
    private var Q_year = 2023
    private var Q = 1
    private var M_year = 2023
    private var M = 1
    /**
     * These are running figures for the time view. The filters zero TimeTotal and TimeMin before
     * regrouping.
     */
    private var TimeTotal = 0.0
    private var TimeMin = 0.0
    private var TimeCont = 0
    /**
     * This is zeroed at the start of every expense filter before regrouping.
     */
    private var ExpenseTotal = 0.0
    private var ExpenseCont = 0
    private var isshowGuide = true
    private var isShowMultiSelect = true

    private var IsClearGroups = false

    /**
     * A single Calendar instance is reused by all filter loops to avoid allocating one per item.
     * Each loop sets timeInMillis before reading any field.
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
    private val currentList: ArrayList<Group2Model> = arrayListOf()
    private val createPDF: Runnable = Runnable {
    }
    private var fileUris= ArrayList<Uri>()
    /**
     * registerForActivityResult has to run before the fragment is created, which is why it is done
     * in a field initializer rather than on demand.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) lambda@{ result: ActivityResult ->
    }

    /**
     * Any fragmentType other than 1 takes the time branch, so both 0 and 2 regroup
     * timesList_Filter. The totals are reset first so the regrouping does not add on top of a
     * previous filter's sums.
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

    private fun Filter_Custom() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            // A missing key yields 0, which puts the range boundary at the epoch.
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
                // A createDatetime of 0 means no timestamp was stored, so the date is parsed from
                // the createDate string instead. The shared calendar is fully reassigned on every
                // iteration before it is read.
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }

                val itemYear = calendar[Calendar.YEAR]
                val itemDayOfYear = calendar[Calendar.DAY_OF_YEAR]
                // Same 365-day scale as the range, so an item on the start day gives 0. For
                // example, a start on day 360 of one year and an item on day 5 of the next gives
                // 1*365 + 5 - 360 = 10.
                val totalDaysInItem = (itemYear - startYear) * 365 + itemDayOfYear - startDayOfYear

                // Both ends are inclusive. Items dated before the start give a negative value and
                // are skipped.
                if (totalDaysInItem in 0..totalDaysInRange) {
                    setGroupMap_Expense(expensesList_Filter[i])
                }
            }
        }else{
            TimeTotal = 0.0
            TimeMin = 0.0
            // Time filters use their own preference keys with a _time suffix, so the expense and
            // time custom ranges are stored independently.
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
                // Calendar.MONTH is zero-based, so the +1 makes M a 1-to-12 month number here.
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
                if (calendar[Calendar.YEAR] == M_year && calendar[Calendar.MONTH] == M) {
                    setGroupMap_Time(timesList_Filter[i])
                }
            }
        }
    }

    private fun Filter_Quarter() {
        if (fragmentType==1){
            ExpenseTotal = 0.0
            Q_year = preferences!!.getInt("Filter_quarter_year_expense", 0)
            Q = preferences!!.getInt("Filter_quarter_expense", 0)
            // Quarters are mapped onto a running month count (year*12 + month). The range excludes
            // the start and includes the end, which, with 1-based item months, selects exactly the
            // three months of quarter Q. For example, Q=2 in 2024 gives start 24291 and end 24294,
            // and April to June map to 24292 to 24294.
            val startQuarterMonth = (Q - 1) * 3 + Q_year * 12
            val endQuarterMonth = startQuarterMonth + 3
            for (i in expensesList_Filter.indices) {
                if (expensesList_Filter[i].createDatetime == 0L) {
                    calendar.timeInMillis = AppUtils.parseDateToMillis(expensesList_Filter[i].createDate)
                } else {
                    calendar.timeInMillis = expensesList_Filter[i].createDatetime
                }
                val itemYear = calendar[Calendar.YEAR]
                // The month is made 1-based so it lines up with the (Q - 1) * 3 offset used for
                // startQuarterMonth.
                val itemMonth = calendar[Calendar.MONTH] + 1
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
            // Same quarter arithmetic as the expense branch, read from the _time keys. A missing Q
            // defaults to 0, which shifts the window three months earlier.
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


    private fun Filter_Year() {
        if (fragmentType == 1){
            ExpenseTotal = 0.0
            // A missing key yields 0, a year that no item matches, so nothing is grouped.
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
     * Only tabs 1 (all) and 2 (unbilled) change the data. 0 (home) and any other value leave the
     * lists untouched.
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

}
