package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.DateFormatter
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.ItemsAdapter1
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.drake.brv.utils.setup
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

class Main_ItemsFragment: Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    companion object{
        private var isOpen = false
    }
    
    private var modelHoverCount = 0
    @JvmField
    var mActivity: FragmentActivity? = null
    var preferences: SharedPreferences? = null
    var myApplication: MyApplication? = null
    private var db: DatabaseAccess? = null
    private var itemsView: View? = null
    private var checkedCount = 0
    
    private var startTime: Long = 0
    private var endTime: Long = 0

    private var fragmentType = 0
    @JvmField
    var isSwitchItem = false

    // adapter
    private var bindingAdapter_item: BindingAdapter? = null
    private var adapter: ItemsAdapter1<*>? = null
    private var bar_ll: LinearLayout? = null
    private var filter_layout: ConstraintLayout? = null
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var unbilled_text: TextView? = null
    private var unbilled_text_line: TextView? = null
    private var multiple_choice_btn: ImageView? = null
    private var create_item_layout: ConstraintLayout? = null
    private var create_item_textview: TextView? = null
    private var filterDialog: FilterDialog? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null

    // indexbar
    @JvmField
    var mIndexBar: IndexSideBar? = null
    private var mTvSideBarHint: TextView? = null
    private var mRecyclerView: RecyclerView? = null

    private var title: TextView? = null


    // group
    private val Groupindex = LinkedHashMap<String,Int>()
    private val GroupModes = ArrayList<Group1Model>()
    private val GroupModes_adapter= ArrayList<Group1Model>()
    private lateinit var GroupDaoMap : LinkedHashMap<String, GroupDao>
    private lateinit var FragmentTypeString : String
    private var IsClearGroups =false

    private val GroupMap = LinkedHashMap<String, ArrayList<Group2Model>>()
    private val currentList = ArrayList<Group2Model>()
    private var TabType: Int =0

    private val timesList = ArrayList<MyTimeDao>()
    private val timesList_Filter = ArrayList<MyTimeDao>()

    private val expensesList = ArrayList<ExpensesDao>()
    private val expensesList_Filter = ArrayList<ExpensesDao>()



    private fun setAdapter_Item() {
        if (bindingAdapter_item == null) {
            // The adapter is built only once. Later calls take the else branch and just swap in
            // the models, so the click and bind handlers are never registered twice.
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
            // Keep the index bar and the models on the same refresh, because the letter map holds
            // adapter positions that go stale once the models change.
            mIndexBar!!.setLetterss(Groupindex)
            
            mIndexBar!!.setOnTouchingLetterChangeListener { s ->
                val position = Groupindex[s]?: -1
                if (position != -1) {
                    "indexOf$position"
                    val lm = bindingAdapter_item!!.rv!!.layoutManager as LinearLayoutManager
                    // An offset of 0 puts the group at the very top of the list, not just
                    // somewhere on screen.
                    lm.scrollToPositionWithOffset(position, 0)
                }
            }
        } else {
            mIndexBar!!.setLetterss(Groupindex)
            bindingAdapter_item!!.models = GroupModes_adapter
        }
    }

    internal fun setCheck(model: Group2Model) {
        // Flip the flag and notify before touching currentList, so the row redraws in its new
        // state. checkedCount then follows the same branch as the list, which keeps the two in
        // step.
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

    private fun setFilter() {
        filterDialog = FilterDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            startTime,
            endTime,
            fragmentType + 3
        )
        filterDialog!!.setFilterListener {
            filterDialog!!.dismiss()
            // Applying a filter sets both flags before the query, so the following load treats the
            // groups as needing a rebuild.
            IsClearGroups =true
            isSwitchItem = true
            queryData()
        }
        // Show the dialog only if the activity is still alive, because showing it on a finishing
        // activity fails.
        if (!mActivity!!.isFinishing) {
            filterDialog!!.show()
        }
    }

    private fun setGroupDaos(type: Int) {
        // Every GroupMap entry becomes one header, so the hover count equals the number of groups.
        modelHoverCount =GroupMap.size
        timesList_Filter.clear()
        expensesList_Filter.clear()
        expensesList.clear()
        timesList.clear()
        for ((key, value) in GroupMap.entries) {
            val text: String
            var start_time: Long
            if (type == 1) {
                // The first model of each group supplies the group's date. This assumes no group
                // list in GroupMap is empty.
                text = value[0].expensesDao!!.createDate
                start_time = value[0].expensesDao!!.createDatetime
            } else {
                text = value[0].timeDao!!.createDate
                start_time = value[0].timeDao!!.createDatetime
            }
            // A zero stored time falls back to parsing the date text, so older records that only
            // have the string still get a usable time.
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
            // A group that has never been seen is saved with isOpen 0, so it opens expanded, the
            // same as the default itemExpand = true.
            if(GroupDaoMap.size >0 && GroupDaoMap.containsKey(group1Model.idname)){
                val groupDao = GroupDaoMap[group1Model.idname]
                // a stored group is expanded only when its isOpen value is 0
                group1Model.itemExpand = groupDao!!.isOpen ==0
            }else{
                setNewGroup(group1Model.idname,0)
            }
            // GroupModes is only added to here, never cleared, so whoever calls this must clear it
            // first or headers will repeat.
            GroupModes.add(group1Model)
        }
    }

    private fun setNewGroup(key : String,index : Int ){
        val groupDao = GroupDao()
        // Each new group gets a fresh id and the same create and access time. It is tied to the
        // current company id, which is empty when none is stored.
        groupDao.groupID = myApplication!!.generateUuid()
        groupDao.createDate = System.currentTimeMillis()
        groupDao.accessDate = System.currentTimeMillis()
        groupDao.whichModel = FragmentTypeString
        groupDao.whichFolderID = ""
        groupDao.name = key
        groupDao.whichBusinessID =preferences!!.getString("currentCompany_DBID", "")
        groupDao.isOpen = index
        db!!.saveGroup(groupDao)
        // The map is updated after the save, so later lookups within the same pass find this group
        // and do not create it again.
        GroupDaoMap[key] = groupDao
    }

    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = itemsView!!.findViewById(R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager
        mRecyclerView!!.addOnScrollListener(MainItemsFragmentSetRecyclerViewClosure())
    }

    private fun setShowExpense() {
        // The tab type defaults to 1, which selects the "all" tab. Any other value selects the
        // unbilled tab.
        TabType = preferences!!.getInt("expense_tab_filter_type", 1)
        title!!.text = mActivity!!.resources.getString(R.string.expenses)
        bar_ll!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_choice_btn!!.visibility = View.VISIBLE
        // Both underlines get the same colour. Only their visibility marks which tab is active.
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
        // The letter index is hidden for expenses and shown only in the item view.
        mIndexBar!!.visibility = View.GONE
        mTvSideBarHint!!.visibility = View.GONE
        create_item_layout!!.setBackgroundResource(R.drawable.solid_00a600_14)
        create_item_textview!!.text = mActivity!!.getString(R.string.create_a_new_expense)
        // The title is set only while the host activity is still alive and not finishing.
        val main_activity = activity as Main_Activity?
        if (main_activity != null && !main_activity.isFinishing) {
            main_activity.setItemTitle(mActivity!!.getString(R.string.expenses))
        }
        // An expense view event is logged each time this view is shown.
        AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 0, -1)
    }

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
            main_activity.setItemTitle(mActivity!!.getString(R.string.items))
        }
    }
}
