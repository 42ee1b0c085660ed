package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.drake.brv.BindingAdapter
import java.util.Calendar
import java.util.Locale

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {


    lateinit var  mHandler: Handler
    private var fragmentType: Int = 0          //fragmentType :0:item 1:expense 2:time
    private var TabType: Int = 0
    private var ItemsSize: Int = 0
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var calendar: Calendar? = null


    private var TimeCont: Int = 0
    private var ExpenseCont: Int = 0
    private var isPad: Boolean = false

    private var filter_type: Int = 0


    private var IsClearGroups: Boolean = false


    // Loads the data of the current tab, applies the saved period filter and notifies the handler
    private fun queryAdapterData(itemsFragment: Main_ItemsFragment) {

        // The settings are read again on every load, so a tab switch saved in preferences takes
        // effect on the next query.
        itemsFragment.isPad = itemsFragment.preferences!!.getBoolean("isPad", false)
        itemsFragment.fragmentType = itemsFragment.preferences!!.getInt("item_fragment_type", 0)
        AppLog.logDebug("fragmentType:" + itemsFragment.fragmentType)
        when (itemsFragment.fragmentType) {
            0 -> {
                itemsFragment.FragmentTypeString = "Item"
                itemsFragment.itemsList.clear()
                itemsFragment.itemsList.addAll(itemsFragment.db!!.getItems())
                itemsFragment.sortName()
                itemsFragment.ItemsSize = itemsFragment.itemsList.size
            }

            1 -> {
                itemsFragment.FragmentTypeString = "Expense"
                // The tab filter defaults to 1 and the period filter to 0 (all time) when nothing
                // has been saved yet.
                itemsFragment.TabType = itemsFragment.preferences!!.getInt("expense_tab_filter_type", 1)
                itemsFragment.filter_type = itemsFragment.preferences!!.getInt("Filter_type_expense", 0)
                itemsFragment.expensesList.clear()
                itemsFragment.expensesList.addAll(itemsFragment.db!!.getExpenses())
                itemsFragment.ItemsSize = itemsFragment.expensesList.size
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
        itemsFragment.GroupDaoMap.clear()
        // When IsClearGroups is set, the stored groups of this tab are deleted and GroupDaoMap
        // stays empty after the clear above. Otherwise the map is refilled from the database,
        // keyed the way removeGroup expects.
        if (itemsFragment.IsClearGroups) {
            itemsFragment.db!!.deleteGroups(itemsFragment.FragmentTypeString, "")
        } else {
            itemsFragment.GroupDaoMap.putAll(itemsFragment.db!!.getGroups(itemsFragment.FragmentTypeString, ""))
        }

        itemsFragment.GroupMap.clear()
        // Only expenses (1) and time (2) have period filtering. Items (0) skip the tab filter, the
        // date range and setGroupDaos and go straight to setItemData.
        if (itemsFragment.fragmentType != 0) {

            itemsFragment.calendar = Calendar.getInstance()
            // Filter_Tab must run before the range is read, because it fills the *_Filter list
            // whose first and last entries give startTime and endTime.
            itemsFragment.Filter_Tab(itemsFragment.TabType)
            if (itemsFragment.fragmentType == 1) {
                AppLog.logDebug("expensesList_Filter:" + itemsFragment.expensesList_Filter.size + ",filter_type:" + itemsFragment.filter_type)
                if (itemsFragment.expensesList_Filter.size > 0) {
                    // expensesList_Filter is read as newest first: its last entry gives startTime
                    // and its first gives endTime. If Filter_Tab ever fills it oldest first, the
                    // two bounds swap.
                    itemsFragment.startTime = itemsFragment.expensesList_Filter[itemsFragment.expensesList_Filter.size - 1].createDatetime
                    itemsFragment.endTime = itemsFragment.expensesList_Filter[0].createDatetime
                } else {
                    // When nothing matches, both bounds collapse to the current instant, so the
                    // period filters below see a zero-length range instead of reading stale values
                    // from an earlier load.
                    itemsFragment.endTime = itemsFragment.calendar!!.time.time
                    itemsFragment.startTime = itemsFragment.calendar!!.time.time
                }
            } else {
                AppLog.logDebug("timesList_Filter:" + itemsFragment.timesList_Filter.size + ",filter_type:" + itemsFragment.filter_type)
                if (itemsFragment.timesList_Filter.size > 0) {
                    // Same newest-first assumption as for expenses: the last time entry is the
                    // start of the range and the first is the end.
                    itemsFragment.startTime = itemsFragment.timesList_Filter[itemsFragment.timesList_Filter.size - 1].createDatetime
                    itemsFragment.endTime = itemsFragment.timesList_Filter[0].createDatetime
                } else {
                    itemsFragment.endTime = itemsFragment.calendar!!.time.time
                    itemsFragment.startTime = itemsFragment.calendar!!.time.time
                }
            }

            // The counters are reset before the filter_type branch, so each reload counts only the
            // entries of the current pass.
            itemsFragment.TimeCont = 0
            itemsFragment.ExpenseCont = 0
            AppLog.logDebug("startTime:" + itemsFragment.startTime + ",endTime:" + itemsFragment.endTime)
            // filter_type comes from the saved preference: 0 all time, 1 year, 2 quarter, 3 month,
            // 4 custom. Any other value applies no period filter but still reaches setGroupDaos.
            when (itemsFragment.filter_type) {
                0 -> itemsFragment.Filter_AllTime()
                1 -> itemsFragment.Filter_Year()
                2 -> itemsFragment.Filter_Quarter()
                3 -> itemsFragment.Filter_Month()
                4 -> itemsFragment.Filter_Custom()
            }

            itemsFragment.setGroupDaos(itemsFragment.fragmentType)
        } else {
            itemsFragment.setItemData()
        }





        // The UI is updated through the handler with what = 1, after every list, map and range
        // field has been set above.
        val message = Message()
        message.what = 1
        itemsFragment.mHandler!!.sendMessage(message)
    }



    internal fun removeGroup(key: String) {
        // Removal happens only if the key is present, so an unknown key leaves both the database
        // and the map unchanged.
        if (GroupDaoMap!!.containsKey(key)){
            db!!.deleteGroup(GroupDaoMap!!.get(key)!!.groupID)
            GroupDaoMap!!.remove(key)
        }
    }


    private lateinit var SendEmailLauncher: ActivityResultLauncher<Intent>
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
                // Only targets whose package or activity name matches one of these substrings get
                // an intent. Case is ignored for the package name, but the "facebook" check on the
                // activity name is case-sensitive.
                if ((resInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("mail") || resInfo.activityInfo.name.toLowerCase(
                        Locale.getDefault()
                    ).contains("mail")) ||
                     resInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("inbox") ||
                    resInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("com.fsck.k9") ||
                    resInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("outlook") ||
                     resInfo.activityInfo.name.contains("facebook")
                ) {
                    // The recipient extra is added only when the first entry of
                    // getSelectedCurrency() is neither null nor empty. The whole array is then
                    // passed as EXTRA_EMAIL.
                    if (myApplication!!.getEmailRecipients()[0] != null && myApplication!!.getEmailRecipients()[0] != "") {
                        emailIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            myApplication!!.getEmailRecipients()
                        )
                    }

                    // Cc and Bcc are added only when the saved address is not empty. Each one is
                    // wrapped in a one-element array because the extra expects a String array.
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
                    // The read grant lets the chosen app open the attached fileUris.
                    emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    resInfos.add(emailIntent)
                }
            }

            if (!resInfos.isEmpty()) {
                val resString = mActivity!!.resources.getString(R.string.export)
                val chooserIntent =
                    Intent.createChooser(resInfos.removeAt(0), resString)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, resInfos.toTypedArray())
                val share_info =
                    mActivity!!.packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (share_resInfo in share_info) {
                    val packageN = share_resInfo.activityInfo.packageName
                    // Write permission on the first URI only is granted to every app that can
                    // handle the chooser.
                    mActivity!!.grantUriPermission(packageN, fileUris[0], Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                SendEmailLauncher.launch(chooserIntent)
            } else {
                // The toast appears only when activities resolved but none matched the mail
                // filter. If nothing resolved at all, nothing is shown.
                Toast.makeText(mActivity, resources.getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private lateinit var fileUris : ArrayList<Uri>
    var mIndexBar: IndexSideBar? = null
    private var bar_ll: LinearLayout? = null
    private var filter_layout: ConstraintLayout? = null
    private var list_rl: RelativeLayout? = null
    private var no_data_nested: NestedScrollView? = null
    private var bindingAdapter_item: BindingAdapter? = null
    private var bindingAdapter_expense: BindingAdapter? = null
    private var bindingAdapter_time: BindingAdapter? = null
    var preferences: SharedPreferences? = null
    var mActivity: FragmentActivity? = null
    private var db: DatabaseAccess? = null
    var myApplication: MyApplication? = null
    private val itemsList = ArrayList<ItemsDao>()
    private val timesList = ArrayList<MyTimeDao>()
    private val timesList_Filter = ArrayList<MyTimeDao>()
    private val expensesList = ArrayList<ExpensesDao>()
    private val expensesList_Filter = ArrayList<ExpensesDao>()
    private lateinit var FragmentTypeString: String


    private val GroupModes: ArrayList<Group1Model> = ArrayList()
    private val GroupModes_adapter: ArrayList<Group1Model> = ArrayList()
    private lateinit var GroupDaoMap: LinkedHashMap<String, GroupDao>
    private val GroupMap = LinkedHashMap<String, ArrayList<Group2Model>>()

    private fun setAdapter() {
        // GroupModes is moved into GroupModes_adapter and then cleared, so the next grouping pass
        // starts empty while the adapter keeps the current snapshot.
        GroupModes_adapter.clear()
        GroupModes_adapter.ensureCapacity(GroupModes.size)
        GroupModes_adapter.addAll(GroupModes)
        GroupModes.clear()
        AppLog.logDebug("fragmentType111:" + fragmentType)
        // Adapters of the other two tabs are set to null so only the active tab's adapter is kept.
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
        // An empty source list hides the list, the index bar and the filter bars and shows the
        // empty view. fragmentType + 5 selects the empty state, giving 5, 6 or 7.
        if (ItemsSize == 0) {
            mIndexBar!!.setVisibility(View.GONE)
            no_data_nested!!.setVisibility(View.VISIBLE)
            bar_ll!!.setVisibility(View.GONE)
            filter_layout!!.setVisibility(View.GONE)
            list_rl!!.setVisibility(View.GONE)
            showEmptyList(fragmentType+5)
        } else {
            // Only the item tab shows the index side bar. The other tabs update the top bar text
            // instead.
            if (fragmentType == 0) {
                mIndexBar!!.setVisibility(View.VISIBLE)
                list_rl!!.setVisibility(View.VISIBLE)
                no_data_nested!!.setVisibility(View.GONE)
            } else {
                setTopBarText(fragmentType)
            }

        }

    }

}
