package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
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
import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.binioter.guideview.GuideBuilder.OnVisibilityChangedListener
import com.google.android.material.imageview.ShapeableImageView

import guide.BusinessGuideComponent
import guide.GuideViewComponent

import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DateFormatter
import app.util.InvoiceFiles
import app.util.InvoiceHelper

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import kotlin.jvm.JvmField

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var myApplication: MyApplication? = null
    private var mActivity: FragmentActivity? = null

    private var invoicesView: View? = null
    private var invoice_main_business: ShapeableImageView? = null
    private var business_warning_imageview: ImageView? = null
    private var new_invoice: TextView? = null
    private var filter_text: TextView? = null
    private var filter_total_text: TextView? = null

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    private var progressDialog: ProgressDialog? = null
    private var isRunQuaryDataThrend = false

    @JvmField
    var isSwitchInvoiceEstimates = false
    private var IsMultiple = false
    private var CheckedCount = 0
    private var invoiceCont = 0

    private var invoiceTotal = 0.0
    private var dateformat_index = 0
    private val currentList: ArrayList<Group2Model> = ArrayList()
    private val currentinvoiceDaoList: ArrayList<InvoiceDao> = ArrayList()

    private var invoice_filter_type = 0
    private var invoice_tab_filter_type = 0
    private var isPause = false
    private var invoiceSourceSize = 0

    private var down_blue: Drawable? = null
    private var down_black: Drawable? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        invoicesView = inflater.inflate(R.layout.fragment_main_invoices, null)
        initViewandOnlistener()
        // A clickable root view consumes taps, so they do not fall through to views beneath this
        // fragment.
        invoicesView!!.isClickable = true
        // The listener is never removed, so onGlobalLayoutReady runs on every layout pass of the
        // logo view, not just the first one.
        invoice_main_business!!.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    onGlobalLayoutReady(this@Main_InvoicesFragment)
                }
            })
        return invoicesView
    }

    /**
     * The application-wide uiHandler is cleared here so that nothing posts to this fragment after
     * it is destroyed. The fragment also implements Handler.Callback.
     */
    override fun onDestroy() {
        hideProgressDialog()
        myApplication!!.uiHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The dialog is closed in both onDestroyView and onDestroy, so it does not outlive the
        // view or the activity window.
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
        queryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.logSecondary("onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        AppLog.logSecondary("onStart")
    }

    override fun onStop() {
        super.onStop()
        AppLog.logDebug("onStop")
    }


    /** @noinspection StatementWithEmptyBody
     */

    fun queryData() {
        // While IsMultiple is set, queryData does nothing, so selections made through setCheck are
        // not wiped by a reload started from onResume.
        if (IsMultiple) {
            //编辑模式
        } else {
            // preferences is null until initViewandOnlistener has run, and onResume can call
            // queryData before then, so the early return covers that case.
            if (preferences == null) {
                return
            }
            // The load runs only when the stored currentFragmentIndex is 1; for any other index
            // the call does nothing.
            if (preferences!!.getInt("currentFragmentIndex", 0) == 1) {
                // isRunQuaryDataThrend lets only one background load run at a time. It is set here
                // on the main thread, and a repeat call made before it is cleared does nothing.
                if (!isRunQuaryDataThrend) {
                    isRunQuaryDataThrend = true
                    // The loading dialog is shown only for a load started by a business switch.
                    // The flag is cleared first so that later loads, such as the one from
                    // onResume, run without a dialog.
                    if (isSwitchInvoiceEstimates) {
                        isSwitchInvoiceEstimates = false
                        showProgressDialog(
                            "",
                            mActivity!!.resources.getString(R.string.textview_loading)
                        )
                    }
                    showSpecialIcon()

                    val myrunnable: Runnable? = Runnable {
                        queryDataInBackground(this@Main_InvoicesFragment)
                    }
                    // The query runs on a plain thread, so queryDataInBackground must not touch
                    // views directly.
                    Thread(myrunnable).start()
                }
            }
        }
    }




    fun setBusiness(modle: Boolean) {
        if (modle) {
            business_warning_imageview!!.setVisibility(View.VISIBLE)
        } else {
            business_warning_imageview!!.setVisibility(View.GONE)
        }
        if (myApplication!!.companyDao != null) {
            if (myApplication!!.companyDao!!.getImageInLocalpath() != null) {
                val oldPath: String = myApplication!!.companyDao!!.getImageInLocalpath()!!
                val oldRoot: String = InvoiceFiles.oldExternalFile()
                val newRoot: String = InvoiceFiles.newExternalFile(myApplication)
                // Stored logo paths may still point at the old external storage root. They are
                // rewritten to the current root before the file check. For example, if the old
                // root is "/a/x" and the new root is "/b/x", then "/a/x/logo.png" becomes
                // "/b/x/logo.png".
                val currentPath = oldPath.replace(oldRoot, newRoot, false)
                val imageFile: File = File(currentPath)
                // Whenever there is no company, no stored path, or no file at the rewritten path,
                // the default business icon is shown.
                if (imageFile.exists()) {
                    try {
                        BitmapLoader().loadImageAsync(invoice_main_business, null, currentPath, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    invoice_main_business!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            mActivity!!, R.drawable.business_pic_icon
                        )
                    )
                }
            } else {
                invoice_main_business!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        mActivity!!, R.drawable.business_pic_icon
                    )
                )
            }
        } else {
            invoice_main_business!!.setImageDrawable(
                ContextCompat.getDrawable(
                    mActivity!!, R.drawable.business_pic_icon
                )
            )
        }
    }

    fun setChangeBusiness(isRefresh: Boolean) {
        // setChangeBusiness clears the stored folder and trash filter and sets the flag, so the
        // next query shows the loading dialog. The isRefresh argument is not read.
        isSwitchInvoiceEstimates = true
        editor!!.putString("invoice_folder_id", "")
        editor!!.putInt("invoice_trash_folder", 0)
        // commit() writes synchronously, so queryData below reads the cleared folder values.
        editor!!.commit()
        AppLog.logDebug("isSwitchInvoiceEstimates:$isSwitchInvoiceEstimates")
        queryData()
    }






    fun setCheck(v: Group2Model) {
        val invoiceDao = v.invoiceDao
        // setCheck toggles the row and keeps currentList, currentinvoiceDaoList and CheckedCount
        // in step. A row is added on check and removed on uncheck, so calling it twice leaves the
        // lists unchanged.
        val isChecked: Boolean = invoiceDao!!.ischecked
        invoiceDao.setIschecked(!isChecked)
        v.notifyChange()
        if (!isChecked) {
            currentList.add(v)
            currentinvoiceDaoList.add(v.invoiceDao!!)
            CheckedCount++
        } else {
            currentList.remove(v)
            currentinvoiceDaoList.remove(v.invoiceDao!!)
            CheckedCount--
        }

        showSelect()
    }

    fun setTopBarText() {
        // invoice_tab_filter_type 1 and unknown values add no status prefix. Values 2 to 4 add
        // "Unpaid ", "Overdue " or "Unsent " in front of the date part.
        var textview_filter_type: String? = ""
        var newdrawable = down_black
        when (invoice_tab_filter_type) {
            1 -> {}
            2 -> textview_filter_type =
                mActivity!!.getString(R.string.unpaid) + " "
            3 -> textview_filter_type =
                mActivity!!.getString(R.string.overdue) + " "
            4 -> textview_filter_type =
                mActivity!!.getString(R.string.unsent) + " "
        }

        var textNameId = R.color.color_ff222222
        //时间过滤
        //0全部 1年 2季度 3月 4自定义
        when (invoice_filter_type) {
            0 -> {
                textview_filter_type += (mActivity!!.getString(R.string.total)
                        + " (" + invoiceCont + ") ")
                textNameId = R.color.color_ff222222
            }

            1 -> {
                // The year, quarter and month filters fall back to 2023, quarter 1 and month 1
                // when nothing is stored.
                val year1 = preferences!!.getInt("Filter_year_invoice", 2023)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_in,
                    year1.toString() + "", invoiceCont.toString() + ""
                ))
                // Any active date filter turns the text and arrow blue. The "all" filter keeps
                // them black.
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            2 -> {
                val quarter_year1 =
                    preferences!!.getInt("Filter_quarter_year_invoice", 2023)
                val quearter = preferences!!.getInt("Filter_quarter_invoice", 1)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_for,
                    quarter_year1.toString(),
                    AppUtils.getQuarterLabel(quearter, mActivity!!),
                    invoiceCont.toString() + ""
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            3 -> {
                val month_year1 =
                    preferences!!.getInt("Filter_month_year_invoice", 2023)
                val month = preferences!!.getInt("Filter_month_invoice", 1)
                val calendar_current = Calendar.getInstance()
                // Stored months are 1-based, while Calendar months are 0-based, so month 3 becomes
                // index 2 (March). The day is set to 1 so a short month cannot roll over.
                calendar_current[month_year1, month - 1] = 1

                AppUtils.saveFilterMonth(mActivity, month)
                val dateFormatter = DateFormatter.getInstance()
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_for_m,
                    dateFormatter.formatMonthYear(calendar_current.time, dateformat_index),
                    "$invoiceCont"
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            4 -> {
                val calendar_Start =
                    Calendar.getInstance()
                // A single Calendar is reused for both dates. The start date is formatted before
                // the end time overwrites it, so this order must be kept. A missing key gives
                // epoch 0.
                calendar_Start.setTimeInMillis(
                    preferences!!.getLong(
                        "Filter_custom_startDate_invoice",
                        0
                    )
                )
                val startdata =
                    DateFormatter.formatDate(calendar_Start.time, dateformat_index)
                calendar_Start.setTimeInMillis(
                    preferences!!.getLong(
                        "Filter_custom_endDate_invoice",
                        0
                    )
                )
                val enddata = DateFormatter.formatDate(calendar_Start.time, dateformat_index)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_from,
                    startdata, enddata, invoiceCont.toString() + ""
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            else -> {}
        }


        filter_text!!.setText(textview_filter_type)
        filter_text!!.setTextColor(mActivity!!.getColor(textNameId))
        filter_text!!.setCompoundDrawables(null, null, newdrawable, null)
        filter_total_text!!.setText(
            AppUtils.formatCurrency(
                preferences!!.getString("setting_currency", "$"),
                AppUtils.toCurrencyValue(invoiceTotal)
            )
        )
    }

    fun showGuideView() {
        val new_invoice_string = mActivity!!.getString(R.string.guide_new_invoice)
        val guide_invoice_text = mActivity!!.getString(R.string.guide_invoice_text,
            new_invoice_string)
        val spannableString = InvoiceHelper.getInstance().applyBoldSpans(guide_invoice_text,
            arrayOf(new_invoice_string))
        val builder = GuideBuilder()
        builder.setTargetView(new_invoice)
            .setAlpha(150)
            .setHighTargetCorner(35)
            .setHighTargetPadding(10)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
                isshowGuide = true
                editor!!.putBoolean("First_invoice_guide", false).commit()
            }
        })
        val component =
            GuideViewComponent(
                R.layout.view_guide_invocie,
                spannableString
            )
        component.setGravity(Gravity.TOP)
        builder.addComponent(component)
        builder.setOnSlideListener { state ->
            onGuideSlide(
                state
            )
        }


        val guide = builder.createGuide()
        component.setOnClickListener {
            onGuideClick(
                guide
            )
        }
        guide.show((mActivity))
    }

    private var guide: Guide? = null
    fun showGuideView1() {
        val newspace = mActivity!!.getString(R.string.new_space)
        val switch_businesses = mActivity!!.getString(R.string.switch_businesses)
        val manage_your_account = mActivity!!.getString(R.string.manage_your_account)
        val chage_settings = mActivity!!.getString(R.string.chage_settings)
        val contact_us = mActivity!!.getString(R.string.contact_us)

        val guide_text = mActivity!!.getString(R.string.guide_business_text,
            newspace,
            switch_businesses,
            manage_your_account,
            chage_settings,
            contact_us)

        val spannableString = InvoiceHelper.getInstance().applyBoldColorSpans(guide_text,
                arrayOf(
                    newspace,
                    switch_businesses,
                    manage_your_account,
                    chage_settings,
                    contact_us
                ),
                mActivity!!.getColor(R.color.color_ff008cd8))

        val statusBarHeight: Int = AppUtils.getStatusBarHeight((mActivity))
        val builder = GuideBuilder()
        builder.setTargetView(invoice_main_business)
            .setAlpha(51)
            .setHighTargetCorner(50)
            .setHighTargetPadding(0)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
                editor!!.putBoolean("First_business_guide", false).commit()
                isshowGuide = true
                if (preferences!!.getBoolean("First_invoice_guide", false)
                    && invoiceSourceSize > 0 && isshowGuide
                ) {
                    // isshowGuide is reset before showGuideView, and that guide's onDismiss sets
                    // it back to true.
                    isshowGuide = false
                    showGuideView()
                }
            }
        })
        val guideViewComponent =
            BusinessGuideComponent(
                R.layout.view_guide_business,
                spannableString,
                AppUtils.dpToPx((mActivity), 2f) + statusBarHeight
            )
        guideViewComponent.setOffsetY(16)
        guideViewComponent.setAlignment(4)
        guideViewComponent.setOffset(
            -12,
            -38 - AppUtils.pxToDp((mActivity), statusBarHeight.toFloat())
        )

        builder.addComponent(guideViewComponent)
        builder.setOnSlideListener { state ->
            onBusinessGuideSlide(
                state
            )
        }
        // The business guide is created only once. Later calls reuse the first Guide, so the
        // builder and component made in a later call are not used.
        if (guide == null) {
            guide = builder.createGuide()
            guideViewComponent.setOnClickListener {
                onBusinessGuideClick()
            }
        }
        guide!!.show((mActivity))
    }






    fun showProgressDialog(title: String?, message: String?) {
        // An existing dialog only gets new text while it is showing. In every case show() is
        // called, which also brings back a dialog that has been dismissed.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(
                mActivity,
                title,
                message,
                true,
                false
            )
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        AppLog.logDebug("isSwitchInvoiceEstimates2222:$isSwitchInvoiceEstimates")
        progressDialog!!.show()
    }

    var isshowGuide = false
}
