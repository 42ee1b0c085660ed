package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.google.android.material.imageview.ShapeableImageView
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale
import me.yokeyword.indexablerv.h_2
import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DateFormatter
import app.util.InvoiceFiles

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private var no_data_ll: LinearLayout? = null

    private var ExpenseCont: Int = 0
    private var ExpenseTotal: Double = 0.0




    private var year: Int = 0
    private var Q_year: Int = 0
    private var Q: Int = 0
    private var M_year: Int = 0
    private var M: Int = 0
    private var customEndTime: Long = 0
    private var customStartTime: Long = 0

    private var TabType: Int = 0
    private var down_black: Drawable? = null
    private var down_blue: Drawable? = null
    private var down_green: Drawable? = null




    private var business_warning_imageview: ImageView? = null
    var preferences: SharedPreferences? = null
    private var main_business: ShapeableImageView? = null






    private var filter_layout: ConstraintLayout? = null




    private var filter_text: TextView? = null

    private var filter_total_text: TextView? = null



    private var list_rl: RelativeLayout? = null
    private var bar_ll: LinearLayout? = null
    var mIndexBar: IndexSideBar? = null
    var myApplication: MyApplication? = null





    var isMultiple: Boolean = false


    private var TimeCont: Int = 0
    private var TimeTotal: Double = 0.0
    private var TimeMin: Double = 0.0
























    private var ItemsSize: Int = 0

    private val itemsList = ArrayList<ItemsDao>()



    var mActivity: FragmentActivity? = null

    private var filter_type: Int = 0

    private val Groupindex: LinkedHashMap<String, Int> = LinkedHashMap()
    private val GroupModes: ArrayList<Group1Model> = ArrayList()
    private var GroupDaoMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()
    private val GroupMap: LinkedHashMap<String, ArrayList<Group2Model>> = LinkedHashMap()

    private var calendar: Calendar = Calendar.getInstance()




    /**
     * Shows or hides the warning icon, then loads the company logo, falling back to the default
     * logo when there is no company, no stored path, or no file.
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

                // The stored path may point under the external app folder; it is rewritten to the
                // app data folder before checking that the file exists.
                val newImagePath: String = path.replace(oldPath, newPath, false)
                val fileImage = File(newImagePath)
                if (fileImage.exists()){
                    // A failed logo load is only logged, so the image view keeps whatever it
                    // showed before.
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
     * Groups an expense under the first instant of its creation month, in the default time zone,
     * and adds it to the running count and total.
     */
    fun setGroupMap_Expense(expensesDao: ExpensesDao) {
        ExpenseCont++
        ExpenseTotal += AppUtils.parseDouble(expensesDao.getExpenseTotalAmount())
        var keyId: Long = 0
        // A CreateDatetime of 0 means no stored millis, so the date string is parsed instead.
        if (expensesDao.getCreateDatetime() == 0L) {
            keyId = AppUtils.parseDateMillis(expensesDao.getCreateDate())
        } else {
            keyId = expensesDao.getCreateDatetime()
        }
        calendar!!.setTimeInMillis(keyId)
        // Day 1 at 00:00:00.000 makes every date in one month give the same key; the key is that
        // instant's millis as a string, so groups sort as text, not by time.
        calendar!!.set(calendar!!.get(Calendar.YEAR), calendar!!.get(Calendar.MONTH), 1, 0, 0, 0)
        calendar!!.set(Calendar.MILLISECOND, 0)
        // The displayed date uses the full creation time, not the month start that forms the key.
        val mString: Date = Date(keyId)
        // Index 5 is used when no date format has been saved.
        val format: Int = preferences!!.getInt("Date_formatIndex", 5)
        expensesDao.setDateString(AppUtils.dateToString(mString, format))
        val theTitle: String = calendar!!.getTimeInMillis().toString()
        val group2Model = Group2Model()
        group2Model.setExpensesDao(expensesDao)
        // The stored list is changed in place, so putting it back under the same key does not
        // change the map.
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
     * Same month grouping as expenses, keeping two running totals: TimeTotal in hours and TimeMin
     * in minutes. For 1 h 30 min, TimeTotal grows by 1.5 and TimeMin by 90.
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
        group2Model.setTimeDao(timeDao)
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
     * Appends to GroupMap and GroupModes without clearing them, so they must be emptied before a
     * rebuild or groups will repeat.
     */
    fun setItemData() {
        ItemsSize = itemsList.size

        for (i in itemsList.indices) {
            var theTitle: String
            // Items with no name, or whose first letter is not on the index bar, all go under "#".
            if (itemsList[i].getItemName() == null || itemsList[i].getItemName() == "") {
                theTitle = "#"
            } else {
                val letterPinYin: String
                // h_2.b yields a letter string for the name; an empty result also falls back to
                // "#".
                letterPinYin = h_2.b(itemsList[i].getItemName()) // 获取字母首拼，如：正 -> Z
                    .uppercase(Locale.getDefault())
                val letters =
                    letterPinYin.toCharArray()
                if (letters.size > 0) {
                    theTitle = letters[0].toString()
                    if (!mIndexBar!!.mLetters.contains(theTitle)) {
                        theTitle = "#"
                    }
                } else {
                    theTitle = "#"
                }
            }
            val group2Model = Group2Model()
            group2Model.setItemsDao(itemsList[i])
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
        // its items follow it, so Groupindex maps a title to its header's position. With groups
        // "A" (3 items, expanded) and "B" (2 items), A is at 0 and B at 4.
        var i = -1
        Groupindex.clear()
        // GroupMap is a LinkedHashMap, so groups come out in the order their first entry was
        // added; letter order depends on the order of itemsList.
        for ((theTitle1, itemsList1) in GroupMap) {
            if (("#" != theTitle1)) {
                val keyId: Long
                // The first item of the group supplies the group's id; an AccessDatetime of 0
                // means no stored millis, so the date string is parsed instead.
                if (itemsList1.get(0).getItemsDao()!!.getAccessDatetime() == 0L) {
                    keyId = AppUtils.parseDateMillis(itemsList1.get(0).getItemsDao()!!.getAccessDate())
                } else {
                    keyId = itemsList1.get(0).getItemsDao()!!.getAccessDatetime()
                }

                val group1Model = Group1Model()
                group1Model.setName(theTitle1)
                group1Model.setId(keyId)
                group1Model.setItemExpand(true)
                group1Model.setIdname(theTitle1)
                group1Model.setItemlist(itemsList1)
                // A stored GroupDao with isOpen 0 means expanded, any other value collapsed; a
                // title with no stored GroupDao is recorded as open and stays expanded.
                if ((GroupDaoMap!!.size > 0)) {
                    if (GroupDaoMap!!.containsKey(group1Model.getIdname())) {
                        val groupDao = GroupDaoMap!!.get(group1Model.getIdname())
                        val isOpe = groupDao!!.getIsOpen()
                        if (isOpe == 0) {
                            group1Model.setItemExpand(true)
                        } else {
                            group1Model.setItemExpand(false)
                        }
                    } else {
                        setNewGroup(group1Model.getIdname(), 0)
                    }
                } else {
                    setNewGroup(group1Model.getIdname(), 0)
                }
                GroupModes.add(group1Model)
                i++
                Groupindex.put(theTitle1, i)
                // A collapsed group contributes only its header, so the next header follows
                // directly after it.
                i += if ((group1Model.getItemExpand() == true)) itemsList1.size else 0
            }
        }
        // "#" is skipped in the loop above and appended here so it always lands after every letter
        // group, whatever order GroupMap was filled in.
        if (GroupMap!!.containsKey("#")) {
            val itemsList1 = GroupMap!!.get("#")
            val keyId: Long
            if (itemsList1!!.get(0).getItemsDao()!!.getAccessDatetime() == 0L) {
                keyId = AppUtils.parseDateMillis(itemsList1.get(0).getItemsDao()!!.getAccessDate())
            } else {
                keyId = itemsList1.get(0).getItemsDao()!!.getAccessDatetime()
            }
            val group1Model = Group1Model()
            group1Model.setName("#")
            group1Model.setId(keyId)
            group1Model.setItemExpand(true)
            group1Model.setIdname("#")
            group1Model.setItemlist(itemsList1)
            if ((GroupDaoMap!!.size > 0)) {
                if (GroupDaoMap!!.containsKey(group1Model.getIdname())) {
                    val groupDao = GroupDaoMap!!.get(group1Model.getIdname())
                    val isOpe = groupDao!!.getIsOpen()
                    if (isOpe == 0) {
                        group1Model.setItemExpand(true)
                    } else {
                        group1Model.setItemExpand(false)
                    }
                } else {
                    setNewGroup(group1Model.getIdname(), 0)
                }
            } else {
                setNewGroup(group1Model.getIdname(), 0)
            }
            GroupModes.add(group1Model)
            i++
            Groupindex.put("#", i)
            i += if ((group1Model.getItemExpand() == true)) itemsList1.size else 0
        }



    }





    /**
     * type 1 shows the expense summary; any other value shows the time summary. The filter colour
     * and arrow also follow type.
     */
    @SuppressLint("StringFormatMatches")
    fun setTopBarText(type : Int) {
        var filter_total: String
        var filter_col: Int
        var con: String = ""
        var drawable: Drawable? = down_black
        val color: Int
        if (type == 1) {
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
            // Whole minutes are split into hours and leftover minutes: 150 minutes shows as 2 hr
            // 30 min.
            con =
                (mActivity!!.getString(R.string.total) + ": " + ((totalTime / 60).toInt()) + " hr " + ((totalTime % 60).toInt()) + " min")
        }

        // On tab 2 the label starts with the unbilled text.
        if (TabType == 2) {
            filter_total = mActivity!!.getString(R.string.unbilled) + " " + filter_total
        }

        // 0: all, 1: yearly, 2: quarterly, 3: monthly, 4: custom range
        when (filter_type) {
            // With no filter the label keeps the default dark colour and black arrow; only the
            // filtered modes turn green for expenses or blue for time.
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
                // M is 1-based, while Calendar months start at 0.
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

                // The start and end millis are formatted separately with the same saved date
                // format.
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
        // setCompoundDrawables draws nothing unless the drawable's bounds were already set.
        filter_text!!.setCompoundDrawables(null, null, drawable, null)
        filter_total_text!!.text = con

        // The empty view is hidden whenever a summary is shown; the bar, filter and list are shown
        // only outside multiple selection.
        no_data_ll!!.visibility = View.GONE
        if (!isMultiple) {
            bar_ll!!.visibility = View.VISIBLE
            filter_layout!!.visibility = View.VISIBLE
            list_rl!!.visibility = View.VISIBLE
        }

    }

    companion object {
        private var isOpen: Boolean = false
    }

}
