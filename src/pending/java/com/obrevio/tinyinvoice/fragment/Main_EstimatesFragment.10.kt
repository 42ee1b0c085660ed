package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.google.android.material.imageview.ShapeableImageView
import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DateFormatter
import app.util.InvoiceFiles
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import kotlin.jvm.JvmField

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var CheckedCount: Int = 0
    private var IsMultiple: Boolean = false
    private var TabType = 0
    private var business_warning_imageview: ImageView? = null
    private var customEndTime: Long = 0
    private var customStartTime: Long = 0
    private var down_black: Drawable? = null
    private var down_blue: Drawable? = null
    var editor: SharedPreferences.Editor? = null
    private var estimate_main_business: ShapeableImageView? = null
    private var filter_text: TextView? = null
    private var filter_total_text: TextView? = null
    private var filter_type: Int = 0
    private var fragmentType: Int = 0
    var invoiceCont: Int = 0
    var invoiceTotal: Double = 0.0
    private var invoicesView: View? = null
    private var isPause = false
    private var isRunQuaryDataThrend = false
    @JvmField
    var isSwitchInvoiceEstimates = false
    var mActivity: FragmentActivity? = null
    var myApplication: MyApplication? = null
    var preferences: SharedPreferences? = null
    private val currentinvoiceDaoList: ArrayList<InvoiceDao> = ArrayList()
    private var year: Int = 0
    private var Q_year: Int = 0
    private var Q: Int = 0
    private var M_year: Int = 0
    private var M: Int = 0
    private val currentList: ArrayList<Group2Model> = ArrayList()

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        AppLog.logDebug("onCreate")
        invoicesView = inflater.inflate(R.layout.fragment_main_estimate_po_cm, null)
        initViewandOnlistener()
        // Clickable root keeps touches from reaching views behind this fragment.
        invoicesView!!.isClickable = true
        return invoicesView
    }

    override fun onDestroy() {
        hideProgressDialog()
        // Clears the application's reference so it no longer points at a destroyed fragment.
        myApplication!!.setEstimatesFragment(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
        AppLog.logDebug("invoiceonDestroyView")
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        AppLog.logDebug("InvoiceonPause")
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        AppLog.logDebug("onResume11")
        // Every resume reloads the list, subject to the checks in queryData.
        queryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.logInfo("onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        AppLog.logInfo("onStart")
    }

    override fun onStop() {
        super.onStop()
        AppLog.logDebug("onStop")
    }

    fun queryData() {
        // No reload in multi-select mode, since a fresh list would drop the checked items held in
        // currentList.
        if (!IsMultiple) {
            if (preferences != null) {
                // Only reload while this tab is the visible one and no load is already running
                if (preferences!!.getInt("currentFragmentIndex", 0) == 2 && !isRunQuaryDataThrend) {
                    // Set before the background thread starts so a second onResume or business
                    // switch cannot launch a parallel load; queryDataInBackground is expected to
                    // clear it when done.
                    isRunQuaryDataThrend = true
                    if (isSwitchInvoiceEstimates) {
                        isSwitchInvoiceEstimates = false
                        // The loading dialog is shown only once after a business switch; ordinary
                        // resumes reload silently.
                        showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
                    }
                    showSpecialIcon()
                    Thread { queryDataInBackground() }.start()
                }
            }
        }
    }

    fun setBusiness(b: Boolean?) {
        // A null argument throws here.
        if (b!!) {
            business_warning_imageview!!.visibility = View.VISIBLE
        } else {
            business_warning_imageview!!.visibility = View.GONE
        }
        if (myApplication!!.companyDao != null) {
            if (myApplication!!.companyDao.imageInLocalpath != null) {
                val imageInLocalpath = myApplication!!.companyDao.imageInLocalpath
                val oldPath = InvoiceFiles.oldExternalFile()
                val newPath = InvoiceFiles.newExternalFile(myApplication)
                // Logos saved under the old storage location are looked up in the new one
                val imagePath = imageInLocalpath.replace(oldPath, newPath)
                // Falls back to the no-logo image when the file is gone.
                if (File(imagePath).exists()) {
                    try {
                        BitmapLoader().loadImageAsync(estimate_main_business, null, imagePath, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
                }
            } else {
                estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
            }
        } else {
            estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
        }
    }

    fun setChangeBusiness(flag: Boolean) {
        // Marks the next queryData call as a switch so it shows the loading dialog.
        isSwitchInvoiceEstimates = true
        // Switching business resets the trash-folder view to 0 before reloading, so the new
        // business's list is not opened in trash.
        editor!!.putInt("invoice_trash_folder", 0).commit()
        queryData()
    }

    fun setCheck(model: Group2Model) {
        // Toggles the item; currentList, currentinvoiceDaoList and CheckedCount are kept in step,
        // one entry per checked model.
        val isCheck = !model.invoiceDao!!.ischecked
        model.invoiceDao!!.ischecked = isCheck
        model.notifyChange()
        if (isCheck) {
            currentList.add(model)
            currentinvoiceDaoList.add(model.invoiceDao!!)
            CheckedCount++
        } else {
            // remove drops only the first equal entry; a model checked once has exactly one entry
            // here.
            currentList.remove(model)
            currentinvoiceDaoList.remove(model.invoiceDao!!)
            CheckedCount--
        }
        showSelect()
    }

    fun setTopBarText() {
        var drawable = down_black
        // Tab type 4 prefixes the label with the unsent wording.
        var text = if (TabType == 4) mActivity!!.getString(R.string.unsent) + " " else ""
        val color: Int
        // The filter label and its color depend on the active filter; any period filter is shown in blue
        when (filter_type) {
            0 -> {
                text = text + mActivity!!.getString(R.string.total) + " (" + invoiceCont + ") "
                color = R.color.color_ff222222
            }
            1 -> {
                // The estimate key is read first, then replaced by the key for fragmentType 1 (PO)
                // or 2 (CM); any other type keeps the estimate value.
                year = preferences!!.getInt("Filter_year_estimate", 0)
                when (fragmentType) {
                    0 -> year = preferences!!.getInt("Filter_year_estimate", 0)
                    1 -> year = preferences!!.getInt("Filter_year_PO", 0)
                    2 -> year = preferences!!.getInt("Filter_year_CM", 0)
                }
                text += mActivity!!.getString(R.string.total_in, "" + year, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            2 -> {
                Q_year = preferences!!.getInt("Filter_quarter_year_estimate", 0)
                // Quarter defaults to 1 and year to 0 when no filter has been saved yet.
                Q = preferences!!.getInt("Filter_quarter_estimate", 1)
                when (fragmentType) {
                    0 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_estimate", 0)
                        Q = preferences!!.getInt("Filter_quarter_estimate", 1)
                    }
                    1 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_PO", 0)
                        Q = preferences!!.getInt("Filter_quarter_PO", 1)
                    }
                    2 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_CM", 0)
                        Q = preferences!!.getInt("Filter_quarter_CM", 1)
                    }
                }
                val quarter = AppUtils.getQuarterName(Q, mActivity!!)
                text += mActivity!!.getString(R.string.total_for, Q_year.toString(), quarter, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            3 -> {
                M_year = preferences!!.getInt("Filter_month_year_estimate", 0)
                // Month defaults to 0, which would roll the calendar back to December of the year
                // before.
                M = preferences!!.getInt("Filter_month_estimate", 0)
                when (fragmentType) {
                    0 -> {
                        M_year = preferences!!.getInt("Filter_month_year_estimate", 0)
                        M = preferences!!.getInt("Filter_month_estimate", 0)
                    }
                    1 -> {
                        M_year = preferences!!.getInt("Filter_month_year_PO", 0)
                        M = preferences!!.getInt("Filter_month_PO", 0)
                    }
                    2 -> {
                        M_year = preferences!!.getInt("Filter_month_year_CM", 0)
                        M = preferences!!.getInt("Filter_month_CM", 0)
                    }
                }
                val calendar = Calendar.getInstance()
                // Calendar months are zero-based, so stored month M (1 to 12) becomes M - 1; day
                // is pinned to 1 because only the month is shown, e.g. M = 3 for year 2024 gives 1
                // March 2024.
                calendar.set(M_year, M - 1, 1)
                // Result is discarded; the label uses formatMonth below with the user's date
                // format.
                AppUtils.getMonthName(mActivity, M)
                // Date_formatIndex defaults to 5 when the user has not chosen a date format.
                val month = DateFormatter.getInstance().formatMonth(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                text += mActivity!!.getString(R.string.total_for_m, month, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            4 -> {
                // Custom range defaults to 0L, i.e. the epoch, when no start or end was saved.
                customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0L)
                customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0L)
                when (fragmentType) {
                    0 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0L)
                    }
                    1 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_PO", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_PO", 0L)
                    }
                    2 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_CM", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_CM", 0L)
                    }
                }
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = customStartTime
                val startDate = DateFormatter.formatDate(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                calendar.timeInMillis = customEndTime
                val endDate = DateFormatter.formatDate(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                text += mActivity!!.getString(R.string.total_from, startDate, endDate, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            else -> color = R.color.color_ff222222
        }
        filter_text!!.text = text
        filter_text!!.setTextColor(mActivity!!.getColor(color))
        // setCompoundDrawables needs bounds already set on the drawable, or it draws nothing.
        filter_text!!.setCompoundDrawables(null, null, drawable, null)
        // Currency symbol falls back to "$" when none is set.
        filter_total_text!!.text = AppUtils.formatCurrency(
            preferences!!.getString("setting_currency", "$"),
            AppUtils.formatNumber(invoiceTotal)
        )
    }
}
