package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NewExpensesActivity
import com.obrevio.tinyinvoice.activity.NewItemsActivity
import com.obrevio.tinyinvoice.activity.NewTimeActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import com.obrevio.tinyinvoice.adpter.ItemsAdapter1
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.setup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.db.DatabaseAccess
import app.util.AnalyticsTracker
import app.util.AppLog
import app.util.AppUtils
import app.util.SyncManager
import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.jvm.JvmField

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private var itemsView: View? = null

    internal var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var title: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var adapter: ItemsAdapter1<*>? = null
    internal var myApplication: MyApplication? = null
    internal var mActivity: FragmentActivity? = null
    private var db: DatabaseAccess? = null
    private val timesList = ArrayList<MyTimeDao>()
    private val timesList_Filter = ArrayList<MyTimeDao>()
    private val expensesList = ArrayList<ExpensesDao>()
    private val expensesList_Filter = ArrayList<ExpensesDao>()

    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var TabType = 0
    private var IsClearGroups = false

    internal lateinit var mHandler: Handler
    private var isRunQuaryDataThrend = false
    private lateinit var queryAdapterData: Runnable
    private var bindingAdapter_expense: BindingAdapter? = null
    private var bindingAdapter_time: BindingAdapter? = null
    private lateinit var GroupModes_adapter: ArrayList<Group1Model>
    private val currentList = ArrayList<Group2Model>()
    private lateinit var createPDF: Runnable
    private var fragmentType = 0
    internal var isMultiple = false

    @JvmField
    var isSwitchItem = false

    class Footer

    @SuppressLint("RtlHardcoded")

    override fun onClick(v: View) {
        when (v.id) {

            R.id.search_imageview -> {
                isOpen = true
                swipeRefreshLayout!!.finishRefresh(false)
                val intent = Intent(mActivity, SearchActivity::class.java)
                // The search screen tells its source apart by this offset, so fragmentType 0, 1
                // and 2 are sent as 5, 6 and 7.
                intent.putExtra("Search_Source_Type", fragmentType + 5)
                startActivity(intent)
            }

            // AppUtils.isClickAllowed throttles repeated taps, so a quick double tap cannot open
            // two editors.
            R.id.new_item, R.id.create_item_layout -> if (AppUtils.isClickAllowed()) {
               if(isDialog()){
                   // fragmentType 0 opens the item editor, 1 the expense editor, and 2 the time
                   // editor. Any other value opens nothing.
                   when (fragmentType) {
                       0 -> startActivity(Intent(mActivity, NewItemsActivity::class.java))
                       1 -> startActivity(Intent(mActivity, NewExpensesActivity::class.java))
                       2 -> startActivity(Intent(mActivity, NewTimeActivity::class.java))
                   }
               }

            }

            // Tapping the tab that is already active does nothing. Switching sets IsClearGroups
            // before SwitchTab runs, so the tab change starts from cleared groups.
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
                AnalyticsTracker.instance.trackExpenseEvent(mActivity, 1, 1, -1)
                AnalyticsTracker.instance.trackExpenseEvent(mActivity, 1, 2, -1)
                MultipleChoice()
            }

            R.id.select_done -> {
                // Items fragment item list: tap Done (multiple mode)
                AnalyticsTracker.instance.trackExpenseEvent(mActivity, 1, 3, -1)
                MultipleDone()
            }

            R.id.select_all -> changeSelectedAll()

            R.id.multiple_delete -> {
                // Items fragment item list: tap Delete (multiple mode)
                if (currentList.size > 0) {
                    AnalyticsTracker.instance.trackExpenseEvent(mActivity, 1, 5, 0)
                    for (model in currentList) {
                        val dao = model.expensesDao
                        if (dao != null) {

                            // The attached image file is deleted from disk before the row is
                            // flagged. An empty path or a file that no longer exists is skipped.
                            if (!TextUtils.isEmpty(dao.getExpenseImage())) {
                                val file = File(dao.getExpenseImage())
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            // Rows are not removed here. Each one is flagged, stamped with the
                            // current access date and time, written to the local cache, and then
                            // uploaded, so the change reaches the sync service.
                            dao.syncStatus = 1
                            dao.updataTag = 1
                            dao.accessDate = AppUtils.formatDate(Date())
                            dao.accessDatetime = System.currentTimeMillis()
                            myApplication!!.databaseAccess.updateExpense(dao)
                            SyncManager.uploadExpense(dao, myApplication!!)
                        }
                    }
                }
                // queryData skips its work while isMultiple is true, so multiple-select mode is
                // left first. The reload that follows then reflects the rows just marked.
                MultipleDone()
                queryData()

            }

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
                // The host may be gone or finishing, and in that case the tap is ignored.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        // mHandler is lateinit, so it must be assigned before onCreate runs, or this line throws.
        // onDestroy unregisters it from the application.
        myApplication!!.setExportHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchItem = true


    }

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
                // The listener removes itself on the first layout pass, so this body runs only
                // once per created view.
                view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        return itemsView
    }

    override fun onDestroy() {
        hideProgressDialog()
        myApplication!!.setExportHandler(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        queryData()
    }

    fun queryData() {
        // Reloading runs only when multiple-select is off, the stored "currentFragmentIndex" is 5,
        // and no query thread is already running. The flag is set before the thread starts, so a
        // second call made while the first is still loading is ignored.
        if (!isMultiple && preferences!!.getInt("currentFragmentIndex", 0) == 5 && !isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            // isSwitchItem is set true in onCreate, so the loading dialog appears only on the
            // first query after the fragment is created. Later resumes reload without showing it.
            if (isSwitchItem) {
                isSwitchItem = false
                showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
            }
            showSpecialIcon()
            val thread = Thread(queryAdapterData)
            thread.start()
        }
    }

    fun setAdapter_Expense() {
        AppLog.logDebug("GroupModes_adapter" + GroupModes_adapter.size)
        // The binding adapter is built and attached only once. Later calls just replace its
        // models, which keeps the view types and click handlers already registered.
        if (bindingAdapter_expense == null) {
            bindingAdapter_expense = mRecyclerView!!.setup {
                addType<Group1Model>(R.layout.item_main_title_parent)
                addType<Group2Model>(R.layout.item_main_expense_child)
                // Only the expense list registers a Footer row type. The time adapter has just the
                // group and child types.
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

    @SuppressLint("StringFormatMatches")
    fun setAdapter_Time() {
        // Same build-once pattern as the expense adapter, but without a toggle handler or footer
        // type.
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

    fun setAll() {
        // This appends to the filter list without clearing it first. fragmentType 1 copies
        // expenses, and every other type copies time entries.
        if (fragmentType == 1) {
            expensesList_Filter.addAll(expensesList)
        } else {
            timesList_Filter.addAll(timesList)
        }
    }

    companion object {
        /**
         * This lives in the companion object, so the value is shared by every instance of the
         * fragment. Opening search sets it.
         */
        private var isOpen = false
    }
}
