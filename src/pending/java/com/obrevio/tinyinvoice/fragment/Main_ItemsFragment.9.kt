package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.binioter.guideview.GuideBuilder
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import app.util.InvoiceHelper
import guide.GuideViewComponent
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.LinkedHashMap

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var mActivity: FragmentActivity? = null
    var isPad = false

    var switchFragmentDialog: SwitchFragmentDialog? = null
    private val itemsList = ArrayList<ItemsDao>()
    private val timesList = ArrayList<MyTimeDao>()
    private val timesList_Filter = ArrayList<MyTimeDao>()
    private val expensesList = ArrayList<ExpensesDao>()
    private val expensesList_Filter = ArrayList<ExpensesDao>()


    private var editor: SharedPreferences.Editor? = null

    private var title: TextView? = null


    fun showGuideView() {
        val tv_gpstracker: String = mActivity!!.getString(R.string.items)
        val tv_business: String = mActivity!!.getString(R.string.expenses)
        val tv_personal: String = mActivity!!.getString(R.string.time)
        // The three tab names are formatted into the guide text and then made bold inside it, so
        // each must appear in the formatted string verbatim.
        val tv_trips: String = mActivity!!.getString(R.string.guide_item, tv_gpstracker, tv_business, tv_personal)

        val spannableStringBuilder_7: SpannableStringBuilder =
            InvoiceHelper.getInstance()
                .applyBoldSpans(tv_trips, arrayOf(tv_gpstracker, tv_business, tv_personal))

        val builder = GuideBuilder()
        builder.setTargetView(title)
            .setAlpha(150)
            .setHighTargetCorner(20)
            .setHighTargetPadding(10)
        // With auto-dismiss off and outside touches ignored, the only way to close the guide is
        // the component click below.
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {

            }

            // Closing the guide records "First_Item_guide" as false. commit writes it
            // synchronously, and it throws if editor has not been set.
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

    var down_blue: Drawable? = null
    var down_green: Drawable? = null
    var down_black: Drawable? = null
    var new_add: Drawable? = null
    var empty_add: Drawable? = null
    var class_header: ClassicsHeader? = null
    var progressDialog: ProgressDialog? = null
    var filterDialog: FilterDialog? = null
    var fragmentType = 0
    var FragmentTypeString: String = ""
    var isRunQuaryDataThrend = false
    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    var GroupDaoMap = LinkedHashMap<String, GroupDao>()
    var bindingAdapter_item: BindingAdapter? = null
    var bindingAdapter_time: BindingAdapter? = null
    var bindingAdapter_expense: BindingAdapter? = null
    var emptyListAdapter: EmptyListAdapter? = null
    val GroupMap = LinkedHashMap<String, ArrayList<Group2Model>>()
    val Groupindex = LinkedHashMap<String, Int>()

    var calendar = Calendar.getInstance()
    var year = 0
    var Q_year = 0
    var Q = 0
    var M_year = 0
    var M = 0
    var customStartTime: Long = 0
    var customEndTime: Long = 0
    var isshowGuide = false

    fun showProgressDialog(title: String?, message: String?) {
        // Only one ProgressDialog is ever built; later calls reuse the same instance.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }

        // Shows the dialog on every call: a fresh dialog from ProgressDialog.show, a reused one
        // that is showing with its new title and message, or a reused hidden one again with its
        // earlier title and message.
        progressDialog!!.show()
    }


    /**
     * Appends to the filter lists without clearing them first, so a repeat call adds duplicates.
     * fragmentType 1 filters expenses; any other value filters times. Only entries whose status is
     * exactly "Unbilled" are kept, so the match is case-sensitive.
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
     * Adds diff to the index of every group that comes after the group keyed by it, in the map's
     * insertion order; the matching group and those before it keep their values. Example: indexes
     * A=0, B=3, C=7 with it=A and diff=2 give A=0, B=5, C=9. If it is not a key, nothing changes.
     */
    fun updateGroupindex(it: String, diff: Int) {
        var exit = false
        for ((key, value) in Groupindex) {
            var key = key
            var value = value
            if (exit) {
                value = value+diff
                // Setting an existing key during iteration keeps the LinkedHashMap order and does
                // not count as a structural change, so the loop goes on.
                Groupindex[key] = value
            }
            if (key == it && !exit) {
                exit = true
            }
        }

    }

    private fun getFooterView(context: Context, parent: RecyclerView): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.food_null, parent, false)
        return view
    }

    class Footer

    override fun onDetach() {
        super.onDetach()
    }

    override fun onRefresh() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Message 1 hides the progress dialog on the UI thread, so it may be sent from a worker
     * thread; returning false leaves the message unhandled for the Handler's own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                mActivity?.runOnUiThread { hideProgressDialog() }
            }
        }
        return false
    }

    fun hideProgressDialog() {
        // Throws if called before showProgressDialog has created the dialog, since progressDialog
        // is still null then.
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }


    companion object {
        var isOpen = false
    }

    var isShowMultiSelect = false
    /**
     * Sorts itemsList in place by item name, using InvoiceHelper's title comparison.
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

    /**
     * Sorts the list that is passed in, in place, not the expensesList_Filter field.
     */
    private fun sortTime_expense(expensesList_Filter: ArrayList<ExpensesDao>) {
        Collections.sort(expensesList_Filter, MainItemsFragmentSortTimeExpenseClosure)
    }

    fun closeMenu() {

    }

    @SuppressLint("StringFormatMatches")
    fun getText(vararg text: String): String {
        return mActivity!!.getString(R.string.time_hour_min, *text)
    }

    var TimeMin = 0.0
    var ExpenseTotal = 0.0
    var ExpenseCont = 0
    var TimeTotal = 0.0
    var TimeCont = 0


}
