package com.obrevio.tinyinvoice.fragment

import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.view.ExpensePdfWriter
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.drake.brv.BindingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.util.AnalyticsTracker

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    internal var myApplication: MyApplication? = null
    internal var mActivity: FragmentActivity? = null

    internal lateinit var mHandler: Handler

    internal var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var bar_ll: LinearLayout? = null
    private var top_bar_rl: RelativeLayout? = null
    private var unbilled_text: TextView? = null
    private var unbilled_text_line: TextView? = null
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var mRecyclerView: RecyclerView? = null

    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var bindingAdapter_expense: BindingAdapter? = null

    private var fragmentType = 0
    private var multiple_select_layout: RelativeLayout? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var filter_layout: ConstraintLayout? = null
    private var checkedCount = 0
    private val GroupModes_adapter = ArrayList<Group1Model>()

    private val currentList = ArrayList<Group2Model>()
    private var isAllSelected = false
    private var switchFragmentDialog: SwitchFragmentDialog? = null

    @JvmField
    var isSwitchItem = false
    internal var isMultiple = false
    private var modelHoverCount = 0 //date 头的数量
    private var ExpenseCont = 0   //总共有几办item

    /**
     * Enters multi-select: pull-to-refresh is turned off and any running refresh is ended so a
     * reload cannot replace the rows being picked.
     */
    private fun MultipleChoice() {
        isMultiple = true
        currentList.clear()
        swipeRefreshLayout!!.setEnableRefresh(false)
        swipeRefreshLayout!!.finishRefresh(false)
        multiple_select_layout!!.visibility = View.VISIBLE
        top_bar_rl!!.visibility = View.GONE
        bar_ll!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        multiple_btn_layout!!.visibility = View.GONE
        mRecyclerView!!.clearFocus()
        if (bindingAdapter_expense != null) {
            // The footer is added before toggle() and removed again in MultipleDone, so the two
            // calls must stay paired.
            bindingAdapter_expense!!.addFooter(Footer(), animation = false)
            bindingAdapter_expense!!.toggle()
        }
        showSelect()
        // The bottom navigation is only touched while the host activity exists and is not
        // finishing.
        if (activity as Main_Activity? != null) {
            if (!(activity as Activity).isFinishing()) {
                (activity as Main_Activity).setBottomNavVisible(false)
            }
        }
    }

    /**
     * Leaves multi-select and restores the normal bars; checkedCount becomes 0 because currentList
     * was just cleared.
     */
    private fun MultipleDone() {
        isAllSelected = false
        isMultiple = false
        currentList.clear()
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
     * Runs when the email screen returns; a null result or no adapter leaves the selection as it
     * is.
     */
    private fun sendEmailResult(result: ActivityResult?) {
        if (result!=null && bindingAdapter_expense != null) {
            // The last argument tells a single expense (0) from several (1).
            if (currentList.size == 1) {
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 6, 0)
            }else{
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 6, 1)
            }
            currentList.clear()
            MultipleDone()
            // Message 0 goes to the handler once multi-select has been left.
            mHandler.sendEmptyMessage(0)
        }
    }

    class Footer
    /**
     * The dialog is built once and reused; its confirm reads the saved "item_fragment_type" and
     * switches the view to match.
     */
    private fun SwitchFragment() {
        if (switchFragmentDialog == null) {
            switchFragmentDialog =
                SwitchFragmentDialog(mActivity!!, R.style.Dialog, myApplication, 1)
            switchFragmentDialog!!.setOnConfirmListener {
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
                // isSwitchItem is set before queryData() so the reload knows the view was
                // switched.
                isSwitchItem = true
                queryData()

            }

        }
        // Not shown while the activity is finishing, to avoid showing a dialog on a dying window.
        if (!mActivity!!.isFinishing) {
            switchFragmentDialog!!.show()
        }

    }


    /**
     * fragmentType 2 uses the blue highlight and its own saved key; other types use green and
     * "expense_tab_filter_type".
     */
    private fun SwitchTab() {
        if (fragmentType == 2) {
            // TabType 1 highlights the "all" tab, any other value the "unbilled" tab.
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
        // commit() writes synchronously so queryData() below reads the new tab filter.
        editor!!.commit()
        isSwitchItem = true
        queryData()
    }


    private fun changeSelectedAll() {
        currentList.clear()
        if (bindingAdapter_expense == null) {
            return
        } else {
            var n = 0 //记录索引
            var m = 0
            var t = 0
            // Walks modelHoverCount group headers; n is the adapter position, t the item count of
            // the group just handled, so n + t jumps over that group's rows to reach the next
            // header.
            for (i in 0 until modelHoverCount) {
                // advance to the next group header, stepping over the previous group's items
                while (!bindingAdapter_expense!!.isHover(n)) {
                    n = n + t
                    // Stops the scan once n passes ExpenseCont so a missing header cannot loop
                    // forever; n is then used as it stands.
                    if (n > ExpenseCont) {
                        break
                    }
                }
                // Position n is resolved against headers, then footers, then models; only a
                // Group1Model found there is toggled, anything else is skipped.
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
                        // Every item takes the opposite of isAllSelected, so one call selects all
                        // when nothing was fully selected and clears all otherwise.
                        all1.expensesDao!!.ischecked= !isAllSelected
                    }
                    // Only on select-all are the items gathered into currentList and the group
                    // expanded; on deselect currentList stays empty from the clear above.
                    if (!isAllSelected) {
                        currentList.addAll(itemModels)
                        `object`.itemExpand = true
                        updateGroup(`object`.idname, 0)
                    }
                    // Writes the updated group back at adapter position n, so the list is expected
                    // to line up with adapter positions.
                    GroupModes_adapter.set(n, `object`)
                    // After n++ the next pass adds t, e.g. a header at 0 with 3 items puts the
                    // next header at 4.
                    n++
                    t = itemModels.size
                } else {
                    continue
                }
            }
            // Pushes the changed groups and redraws; checkedCount then follows currentList, which
            // is 0 after a deselect.
            bindingAdapter_expense!!.setDifferModels(GroupModes_adapter)
            bindingAdapter_expense!!.notifyDataSetChanged()
            checkedCount = currentList.size
            showSelect()
        }
    }

    private var TabType = 1


    /**
     * Builds a PDF from the selected expenses; an empty selection does nothing and sends no
     * message.
     */
    private fun createPdf() {
        try {
            if (currentList.size == 0) {
                return
            }
            val expensesDaoArrayList = ArrayList<ExpensesDao>()
            for (exitem in currentList) {
                val expensesDao = exitem.expensesDao
                // Items without an ExpensesDao are left out, so the count below may be smaller
                // than the selection.
                if (expensesDao != null) {
                    expensesDaoArrayList.add(expensesDao)
                }
            }

            val expensePdfWriter = ExpensePdfWriter(mActivity,myApplication)
            // One expense gets a single-expense report, more get the combined report.
            if (expensesDaoArrayList.size == 1) {
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 4, 0)
                expensePdfWriter.writeSingleExpenseReport(expensesDaoArrayList.get(0))
            }else{
                AnalyticsTracker.getInstance().trackExpenseEvent(mActivity, 1, 4, 1)
                expensePdfWriter.writeExpenseReport(expensesDaoArrayList)
            }
            val message = Message()
            // Message 10 reports success; message 11 in the catch reports any exception thrown
            // while writing.
            message.what = 10
            mHandler.sendMessage(message)
        } catch (e: Exception) {
            e.printStackTrace()
            val message = Message()
            message.what = 11
            mHandler.sendMessage(message)
        }
    }

}
