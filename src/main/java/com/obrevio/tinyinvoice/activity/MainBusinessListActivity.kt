/*
 * Shows a screen for picking the current business, alongside account, subscription, sharing, app
 * links and support entries, and reports the choice back to the caller through the activity
 * result. onCreate snapshots the current business id and registers the upgrade receiver. onResume
 * reloads and sorts the companies, then posts message 0 so handleMessage can decide warning and
 * add-business visibility before setAdapter binds the list. Subscription state lives in the
 * "tinyinvoice" preferences: startSubscription and the new-business path write it, and
 * setSubscription reads it to draw the plan card. Restore work reports back through mHandler as
 * messages 5001 to 5003.
 */
package com.obrevio.tinyinvoice.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.BusinessAdapter
import com.obrevio.tinyinvoice.dao.CompanyDao
import com.obrevio.tinyinvoice.dao.TransactionsDao
import com.obrevio.tinyinvoice.view.BusinessUnavailableDialog
import com.obrevio.tinyinvoice.view.RecyclerViewForScrollView
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.parse.ParseUser

import app.db.DatabaseAccess
import app.net.SubscriptionManager
import app.util.AnalyticsTracker
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import app.util.DialogUtils
import app.util.InvoiceHelper
import app.util.SyncManager

import java.util.Date

/**
 * Implements Handler.Callback so mHandler delivers its messages to handleMessage, and
 * View.OnClickListener so initView can register this one listener on every clickable view.
 */
class MainBusinessListActivity : BaseActivity(), Handler.Callback, View.OnClickListener {
    var progressDialog: ProgressDialog? = null
    /**
     * Cached BalanceRemainType from preferences; handleMessage maps it through getPlanCategory
     * into businessCount.
     */
    var RemainType = 0
    /**
     * Number of loaded companies whose isActiveBusiness is 1, counted in onResume and passed to
     * isBusinessUnavailable.
     */
    var ActiveCount = 0
    /**
     * Expiry time in epoch milliseconds, reloaded by setSubscription; 0 means no expiry is stored.
     */
    var expiredate: Long = 0
    /**
     * Mirrors the "isexpire" preference, which startSubscription sets to true while the current
     * time is still before the parsed expiry.
     */
    var isExpire = false
    var transactionsDao: TransactionsDao? = null
    /**
     * Guards onResume against reloading the list while one refresh is pending; handleMessage
     * clears it only after setAdapter has run.
     */
    private var isRun = false
    private var businessAdapter: BusinessAdapter? = null
    /**
     * 1 while the unavailable-business warning is shown; item taps in the adapter are ignored
     * while it is 1.
     */
    private var isUnavailable = 0
    /**
     * 1 when isInvoiceLimitReached reports true, otherwise 0; it is only passed on to the adapter.
     */
    private var isRead = 0
    private var SelectCount = 0
    private var istwoBusiness = false

    private lateinit var myApplication: MyApplication
    private lateinit var preferences: SharedPreferences
    private lateinit var editor2: SharedPreferences.Editor
    private lateinit var db: DatabaseAccess
    private var mActivity: MainBusinessListActivity? = null
    protected var mLayoutManager: LinearLayoutManager? = null
    /**
     * Created when the activity object is built, so Looper.myLooper() is the main looper; the !!
     * throws if the constructing thread has no looper.
     */
    private val mHandler = Handler(Looper.myLooper()!!, this)
    /**
     * Value of the "payfrom" extra, passed to showIosSubscriptionDialog when the
     * already-subscribed text is tapped.
     */
    private var from: String? = ""
    /**
     * Reused between refreshes: onResume clears and refills it, and the adapter receives this same
     * list through setData1.
     */
    private val companyList = ArrayList<CompanyDao>()

    /**
     * Plan category from getPlanCategory, compared against the company count to decide whether
     * another business may be added.
     */
    var businessCount = 1
    /**
     * Id of the business selected on entry, or of the first sorted business when the stored id is
     * not among the companies.
     */
    var businessId: String? = ""
    var BusinessName: String? = ""
    var ContactName: String? = ""

    /**
     * setSubscription receives this action from the receiver below; startSubscription broadcasts
     * it after storing new expiry data.
     */
    private val BROADCAST_ACTION_UPGRADE = "com.obrevio.setting_upgrade"
    /**
     * Registered in onCreate and unregistered in onDestroy, so the plan card refreshes only while
     * this activity exists.
     */
    private val upgradeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            setSubscription()
        }
    }

    /**
     * Handles message 5002: the spinner is closed first so the billing-response dialog is not
     * shown under it, then msg.arg1 and msg.arg2 arrive here as responseCode and detail.
     */
    private fun ResponseCodelog(
        responseCode: Int,
        detail: Int
    ) {
        hideProgressDialog()

        // The closure gets detail and this activity, so what it does after the dialog can refer
        // back to this screen.
        DialogUtils.getInstance()
            .handleBillingResponse(
                responseCode,
                mActivity,
                MainBusinessListActivityResponseCodelogClosure(detail, this),
                null
            )
    }

    /**
     * Result contract for the caller: business_main_type is 1 when the selected business differs
     * from the one current at onCreate (the app's invoice, note, estimate and layout flags are set
     * first), and 0 when nothing changed.
     */
    private fun exit(type: Int) {
        val intent = Intent()
        intent.putExtra("business_main_type", type)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Must run after setContentView and after mActivity is set, since it looks up every view by id
     * and loads the PRO and LITE badge drawables used later by setSubscription.
     */
    private fun initView() {
        pro = mActivity!!.getDrawable(R.drawable.solid_ffffeaca_6)
        lite = mActivity!!.getDrawable(R.drawable.solid_ededed_6)
        iv_close = findViewById<View>(R.id.iv_close) as ImageView
        iv_setting = findViewById<View>(R.id.iv_setting) as ImageView

        account_rl = findViewById<View>(R.id.account_rl) as ConstraintLayout
        iv_account = findViewById<View>(R.id.iv_account) as ImageView
        tv_account = findViewById<View>(R.id.tv_account) as TextView
        tv_account_email = findViewById<View>(R.id.tv_account_email) as TextView

        subscription_pro_ads_cl = findViewById<View>(R.id.subscription_pro_ads_cl) as ConstraintLayout
        tv_pro = findViewById<View>(R.id.tv_pro) as TextView
        tv_try_free = findViewById<View>(R.id.tv_try_free) as TextView

        tv_business_title = findViewById<View>(R.id.tv_business_title) as TextView
        business_warning_layout = findViewById<View>(R.id.business_warning_layout) as LinearLayout
        warning_image = findViewById<View>(R.id.warning_image) as ImageView
        warning_text = findViewById<View>(R.id.warning_text) as TextView
        warning_right_image = findViewById<View>(R.id.warning_right_image) as ImageView

        horizontal_scrollview = findViewById<View>(R.id.horizontal_scrollview) as HorizontalScrollView
        hScrollview_layout = findViewById<View>(R.id.hScrollview_layout) as RelativeLayout
        business_list = findViewById<View>(R.id.business_list) as RecyclerViewForScrollView
        new_business = findViewById<View>(R.id.new_business) as ConstraintLayout
        new_business_text = findViewById<View>(R.id.new_business_text) as TextView

        tv_subscription_title = findViewById<View>(R.id.tv_subscription_title) as TextView
        cl_subscription = findViewById<View>(R.id.cl_subscription) as ConstraintLayout
        tv_sub_type = findViewById<View>(R.id.tv_sub_type) as TextView
        tv_manage_sub = findViewById<View>(R.id.tv_manage_sub) as TextView
        tv_renewal = findViewById<View>(R.id.tv_renewal) as TextView

        tv_share_title = findViewById<View>(R.id.tv_share_title) as TextView
        rl_share = findViewById<View>(R.id.rl_share) as RelativeLayout
        iv_share = findViewById<View>(R.id.iv_share) as ImageView
        tv_share_text = findViewById<View>(R.id.tv_share_text) as TextView

        tv_our_apps_title = findViewById<View>(R.id.tv_our_apps_title) as TextView
        rl_invoice_apps = findViewById<View>(R.id.rl_invoice_apps) as RelativeLayout
        iv_invoice_apps = findViewById<View>(R.id.iv_invoice_apps) as ImageView
        tv_invoice_apps_text = findViewById<View>(R.id.tv_invoice_apps_text) as TextView
        tv_ios = findViewById<View>(R.id.tv_ios) as TextView
        tv_web = findViewById<View>(R.id.tv_web) as TextView

        rl_scanner_apps = findViewById<View>(R.id.rl_scanner_apps) as RelativeLayout
        iv_scanner_apps = findViewById<View>(R.id.iv_scanner_apps) as ImageView
        tv_scanner_apps_text = findViewById<View>(R.id.tv_scanner_apps_text) as TextView
        tv_scanner_android = findViewById<View>(R.id.tv_scanner_android) as TextView

        tv_support_title = findViewById<View>(R.id.tv_support_title) as TextView
        rl_fq = findViewById<View>(R.id.rl_fq) as RelativeLayout
        rl_fb = findViewById<View>(R.id.rl_fb) as RelativeLayout
        terms_rl = findViewById<View>(R.id.terms_rl) as RelativeLayout
        already_subscribed_text = findViewById<View>(R.id.already_subscribed_text) as TextView
        terms_privacy_text = findViewById<View>(R.id.terms_privacy_text) as TextView

        tv_version = findViewById<View>(R.id.tv_version) as TextView


        // Visible here only until the first message 0, which shows or hides the warning from the
        // real company counts.
        business_warning_layout!!.visibility = View.VISIBLE
        // The list scrolls horizontally through the hover manager; mLayoutManager is configured
        // but not attached to the list.
        val manager =
            HoverLinearLayoutManager(mActivity, HoverLinearLayoutManager.HORIZONTAL, false)
        manager.K(false)
        manager.setStackFromEnd(false)
        mLayoutManager = LinearLayoutManager(mActivity)
        mLayoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        business_list!!.layoutManager = manager
        business_list!!.setMeasureEnabled(false)

        iv_close!!.setOnClickListener(this)
        iv_setting!!.setOnClickListener(this)
        account_rl!!.setOnClickListener(this)
        tv_try_free!!.setOnClickListener(this)
        business_warning_layout!!.setOnClickListener(this)
        new_business!!.setOnClickListener(this)
        cl_subscription!!.setOnClickListener(this)
        rl_share!!.setOnClickListener(this)
        rl_invoice_apps!!.setOnClickListener(this)
        rl_scanner_apps!!.setOnClickListener(this)
        rl_fq!!.setOnClickListener(this)
        rl_fb!!.setOnClickListener(this)
        already_subscribed_text!!.setOnClickListener(this)

        // The share and terms texts are built once here because they depend only on string
        // resources.
        warning_text!!.text = mActivity!!.getString(R.string.adjust_active_business)
        setShareText()
        setTerms_Privacy()

        tv_version!!.text = AppUtils.getVersionName(mActivity)


    }

    /**
     * restore
     */
    fun restore() {
        // Fetches or creates the transaction record before the iOS check so that check sees
        // current purchase data.
        transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(myApplication)
        // When this call reports true, a dialog for iOS-side subscriptions has taken over and no
        // Play restore is attempted.
        if (SubscriptionManager.getInstance().showIosSubscriptionDialog(
                myApplication,
                mActivity,
                transactionsDao,
                ""
            )
        ) return
        // A restore needs both a connected billing flag and a billing client; otherwise a generic
        // error toast is shown and no spinner is opened.
        if (MyApplication.isBillingConnected && myApplication.initBillingClient() != null) {
            showProgressDialog(null, null, 1)
            // Passes mHandler so the restore outcome is delivered to handleMessage, where the
            // spinner opened just above is closed.
            SubscriptionManager.getInstance().restorePurchases(myApplication, mActivity, mHandler)
        } else {
            Toast.makeText(
                mActivity,
                mActivity!!.resources.getString(R.string.ERROR),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Builds the adapter on the first call only; later calls push fresh flags and the current
     * companyList into the same adapter so the RecyclerView keeps it.
     */
    private fun setAdapter() {
        // The title switches to the plural form once there are two or more businesses; zero or one
        // uses the singular string.
        if (companyList.size > 1) {
            tv_business_title!!.text = mActivity!!.getString(R.string.my_businesses)
        } else {
            tv_business_title!!.text = mActivity!!.getString(R.string.my_business)
        }
        if (businessAdapter == null) {
            businessAdapter = BusinessAdapter(mActivity!!, myApplication, 1)
            businessAdapter!!.setCompanyid(businessId!!)
            businessAdapter!!.setUnavailable(isUnavailable)
            businessAdapter!!.setRead(isRead)
            businessAdapter!!.setPro(isPro5)
            // Tap and select handlers share the same logic, and both write nothing while the
            // unavailable warning is up.
            businessAdapter!!.setOnItemClickListener(object : BusinessAdapter.OnItemClickListener {
                override fun onItemClick(companyDao: CompanyDao, position: Int) {
                    if (isUnavailable == 0) {
                        // These keys are committed synchronously before exit so the caller reads
                        // the new business as soon as it gets the result.
                        editor2!!.putString("currentCompany_DBID", companyDao.companyDBID)
                        editor2!!.putString("currentCompany_Name", companyDao.companyName)
                        editor2!!.putString(
                            "currentContact_Name",
                            companyDao.companyContactName
                        )
                        editor2!!.putInt(
                            "PrimaryType",
                            companyDao.primaryCompany.toInt()
                        )
                        editor2!!.commit()
                        // Compared against the id snapshotted in onCreate: picking another
                        // business returns type 1 after setting the refresh flags, and picking the
                        // same one returns 0.
                        if (preferences.getString("iscurrentCompany_DBID", "") != companyDao.companyDBID) {
                            myApplication.setRenewInvoice(true)
                            myApplication.setNoteEnabled(true)
                            myApplication.setRenewEstimate(true)
                            myApplication.setTabletLayout(true)
                            exit(1)
                        } else {
                            exit(0)
                        }
                    }
                }

                // Opens the editor for any business, even while the unavailable warning blocks
                // selection.
                override fun onItemInfoClick(companyDao: CompanyDao, position: Int) {
                    val intent = Intent(mActivity, EditBusinessActivity1::class.java)
                    intent.putExtra("COMPANYDAO", companyDao)
                    startActivity(intent)
                }

                override fun onItemSelectClick(companyDao: CompanyDao, position: Int) {
                    if (isUnavailable == 0) {
                        editor2!!.putString("currentCompany_DBID", companyDao.companyDBID)
                        editor2!!.putString("currentCompany_Name", companyDao.companyName)
                        editor2!!.putString(
                            "currentContact_Name",
                            companyDao.companyContactName
                        )
                        editor2!!.putInt(
                            "PrimaryType",
                            companyDao.primaryCompany.toInt()
                        )
                        editor2!!.commit()
                        if (preferences.getString(
                                "iscurrentCompany_DBID",
                                ""
                            ) != companyDao.companyDBID
                        ) {
                            myApplication.setRenewInvoice(true)
                            myApplication.setNoteEnabled(true)
                            myApplication.setRenewEstimate(true)
                            myApplication.setTabletLayout(true)
                            exit(1)
                        } else {
                            exit(0)
                        }
                    }
                }

                override fun onItemLongClick(companyDao: CompanyDao, position: Int) {}

            })
            // The adapter gets the RecyclerView before being attached.
            businessAdapter!!.rv = business_list
            business_list!!.adapter = businessAdapter
            businessAdapter!!.setData1(companyList)
        } else {
            businessAdapter!!.setCompanyid(businessId!!)
            businessAdapter!!.setUnavailable(isUnavailable)
            businessAdapter!!.setRead(isRead)
            businessAdapter!!.setPro(isPro5)
            businessAdapter!!.setData1(companyList)
        }
        // models is read with !!, so it must be filled by setData1 before this log line runs.
        AppLog.logDebug("businessAdaptermodels:" + businessAdapter!!.models!!.size)
    }

    /**
     * 1 when isAccountRestricted reports true, recomputed on every message 0 and passed to the
     * adapter.
     */
    private var isPro5 = 0
    private var tv_pro: TextView? = null
    private var account_rl: ConstraintLayout? = null
    private var iv_account: ImageView? = null
    private var tv_account: TextView? = null
    private var tv_account_email: TextView? = null
    private var business_warning_layout: LinearLayout? = null
    private var warning_text: TextView? = null
    private var warning_right_image: ImageView? = null
    private var warning_image: ImageView? = null
    private var tv_our_apps_title: TextView? = null
    private var iv_invoice_apps: ImageView? = null
    private var tv_invoice_apps_text: TextView? = null
    private var tv_ios: TextView? = null
    private var tv_web: TextView? = null
    private var iv_scanner_apps: ImageView? = null
    private var tv_scanner_apps_text: TextView? = null
    private var tv_scanner_android: TextView? = null
    private var tv_share_title: TextView? = null
    private var iv_share: ImageView? = null
    private var tv_share_text: TextView? = null
    private var tv_support_title: TextView? = null
    private var hScrollview_layout: RelativeLayout? = null
    private var tv_version: TextView? = null
    private var tv_renewal: TextView? = null
    private var tv_manage_sub: TextView? = null
    private var tv_sub_type: TextView? = null
    private var tv_subscription_title: TextView? = null
    private var subscription_pro_ads_cl: ConstraintLayout? = null
    private var tv_try_free: TextView? = null
    private var terms_privacy_text: TextView? = null
    /**
     * Badge backgrounds loaded in initView; setSubscription swaps tv_sub_type between them.
     */
    private var pro: Drawable? = null
    private var lite: Drawable? = null
    private var cl_subscription: ConstraintLayout? = null
    private var iv_close: ImageView? = null
    private var iv_setting: ImageView? = null
    private var tv_business_title: TextView? = null
    private var horizontal_scrollview: HorizontalScrollView? = null
    private var business_list: RecyclerViewForScrollView? = null
    private var new_business: ConstraintLayout? = null
    private var new_business_text: TextView? = null
    private var rl_invoice_apps: RelativeLayout? = null
    private var rl_scanner_apps: RelativeLayout? = null
    private var rl_share: RelativeLayout? = null
    private var rl_fq: RelativeLayout? = null
    private var rl_fb: RelativeLayout? = null
    private var already_subscribed_text: TextView? = null
    private var terms_rl: RelativeLayout? = null

    /**
     * Highlights the app name inside the share text.
     */
    private fun setShareText() {
        // The span range comes from the first match of the app name in the share string, so that
        // string must contain the app name; indexOf would give -1 and setSpan would throw. For
        // example, a name of length 12 found at index 6 colours characters 6 to 18.
        val ssb = SpannableStringBuilder()
        val appName = mActivity!!.getString(R.string.app_name)
        val cut = mActivity!!.getString(R.string.share_tiny_invoice_with_friends)
        ssb.append(cut)
        val s = cut.indexOf(appName)
        val e = cut.indexOf(appName) + appName.length
        ssb.setSpan(ForegroundColorSpan(mActivity!!.getColor(R.color.color_ff008cd8)), s, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_share_text!!.text = ssb
    }

    /**
     * Makes the terms and privacy parts of the text clickable.
     */
    private fun setTerms_Privacy() {
        var s1: Int
        var e1: Int
        var s2: Int
        var e2: Int
        val ssb = SpannableStringBuilder()
        val terms = mActivity!!.getString(R.string.subscription_terms)
        val privacy = mActivity!!.getString(R.string.privacy)
        // Both link words are joined with " & ", so terms always starts at index 0 and privacy
        // starts at terms.length + 3, unless the terms text itself contains the privacy text.
        val cut = "$terms & $privacy"
        ssb.append(cut)
        s1 = cut.indexOf(terms)
        e1 = cut.indexOf(terms) + terms.length
        s2 = cut.indexOf(privacy)
        e2 = cut.indexOf(privacy) + privacy.length
        val cs1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Extra 2 opens the terms page and extra 1 the privacy page in TreatyActivity;
                // rl_fq uses 3.
                val intent = Intent(mActivity, TreatyActivity::class.java)
                intent.putExtra("privacypolicy_or_terms", 2)
                startActivity(intent)
            }

            // Keeps the link text without an underline; the colour comes from the TextView.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val cs2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mActivity, TreatyActivity::class.java)
                intent.putExtra("privacypolicy_or_terms", 1)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        ssb.setSpan(cs1, s1, e1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(cs2, s2, e2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        terms_privacy_text!!.text = ssb
        // Sets the colour drawn behind a link while it is pressed.
        terms_privacy_text!!.setHighlightColor(mActivity!!.getColor(R.color.color_ffEDEDED))
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        terms_privacy_text!!.movementMethod = LinkMovementMethod.getInstance()
    }

    // Test menu for triggering rate prompts, guides and ads.
    private fun setceshiaa() {
        // Item positions map one to one to the when branches below, so reordering this array
        // changes what each entry does.
        val s = arrayOf(
            "invoice rate reduction",
            "on  rate",
            "on first invoice rate",
            " What new",
            "guide show",
            "Subscription Ads"
        )
        val dialog = AlertDialog.Builder(mActivity)
        dialog.setItems(
            s
        ) { dialog, which ->
            dialog.dismiss()
            when (which) {
                0 -> {
                    // Entry 0 writes its three keys through appPreferences, each with its own
                    // committed editor.
                    myApplication!!.appPreferences.edit()
                            .putBoolean("First_Invoice_Rate", true).commit()
                    myApplication!!.appPreferences.edit().putInt("ISSHOWRATE_NUMBER", 1)
                            .commit()
                    myApplication!!.appPreferences.edit().putLong("expiredate", 1).commit()
                }
                1 -> AppLog.tertiaryEnabled = true
                2 -> AppLog.noticeEnabled = true
                3 -> startActivity(Intent(mActivity, WhatNewActivity::class.java))
                4 -> {
                    // Entry 4 sets the four first-use guide flags to true.
                    editor2!!.putBoolean("First_invoice_guide", true)
                            .commit()
                    editor2!!.putBoolean("First_Est_guide", true)
                            .commit()
                    editor2!!.putBoolean("First_Item_guide", true)
                            .commit()
                    editor2!!.putBoolean("First_business_guide", true)
                            .commit()
                }

                5 -> {
                    startActivity(Intent(mActivity,SubscriptionAdsActivity::class.java))
                }
            }
        }
        val maindialog = dialog.create()
        // Skips showing the dialog while the activity is finishing, so no window is added to a
        // closing activity.
        if (!mActivity!!.isFinishing) {
            maindialog.show()
        }
    }

    /**
     * Logged-in users see the stored contact name with the username underneath; an empty contact
     * name puts the username on the main line and hides the second line. Without a user, a
     * placeholder string is shown.
     */
    private fun showAccount() {
        if (ParseUser.getCurrentUser() != null) {
            val contactName = preferences.getString("currentContact_Name", "")
            if ("" == contactName) {
                tv_account!!.text = ParseUser.getCurrentUser().username
                tv_account_email!!.visibility = View.GONE
            } else {
                tv_account_email!!.visibility = View.VISIBLE
                tv_account_email!!.text = ParseUser.getCurrentUser().username
                tv_account!!.text = contactName
            }
        } else {
            tv_account_email!!.visibility = View.GONE
            tv_account!!.text = mActivity!!.getString(R.string.no_login_account_text)
        }
    }


    /**
     * Does nothing when subscriptions are disabled and only shows a toast when offline. Otherwise
     * it refreshes the stored plan data from the transaction record, logs the event with payFrom
     * and eventName, and opens the subscription screen for payFrom.
     */
    private fun startSubscription(payFrom: String, eventName: String) {
        if (!AppUtils.isSubscriptionEnabled()) {
            return
        }
        if (AppUtils.isNetworkAvailable(mActivity)) {
            transactionsDao =
                InvoiceHelper.getInstance().getOrCreateTransactions(myApplication)
            if (transactionsDao != null) {
                SyncManager.downloadTransactions(
                    myApplication,
                    preferences
                )
                val timemillions = System.currentTimeMillis()
                // The parsed expiry is stored as epoch milliseconds under "expiredate", which
                // setSubscription later reads.
                val dqquredate = DateFormatter.getInstance()
                    .parseDateTimeMillis(transactionsDao!!.expireDate)
                preferences.edit().putLong("expiredate", dqquredate).commit()
                // A null balance or loyalty value is stored as 0 so later getInt reads always find
                // a number.
                if (transactionsDao!!.balanceRemain != null) {
                    preferences.edit().putInt(
                        "BalanceRemainType",
                        transactionsDao!!.balanceRemain!!.toInt()
                    ).commit()
                } else {
                    preferences.edit().putInt("BalanceRemainType", 0).commit()
                }
                if (transactionsDao!!.loyaltyDays != null) {
                    preferences.edit().putInt(
                        "LoyaltyDays",
                        transactionsDao!!.loyaltyDays!!.toInt()
                    ).commit()
                } else {
                    preferences.edit().putInt("LoyaltyDays", 0).commit()
                }
                // While now is before the expiry, isexpire is stored as true and the upgrade
                // broadcast makes the registered receiver run setSubscription.
                if (timemillions < dqquredate) {
                    preferences.edit().putBoolean("isexpire", true).commit()
                    preferences.edit().putBoolean("isexpire", true).commit()
                    val intent = Intent()
                    intent.action = BROADCAST_ACTION_UPGRADE
                    myApplication.sendBroadcast(intent)
                } else {
                    preferences.edit().putBoolean("isexpire", false).commit()
                }
            }
            val transactionsType = preferences.getInt("transactionsType", 3)
            AnalyticsTracker.getInstance()
                .trackStatusAdd(myApplication.applicationContext, payFrom, eventName)
            SubscriptionManager.getInstance()
                .openSubscriptionScreen(myApplication, mActivity, payFrom)
        } else {
            Toast.makeText(mActivity, mActivity!!.resources.getText(R.string.notinternet), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * The transition is applied after super.finish(), matching applyExitTransition in onCreate.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }

    /**
     * Returning false lets the Handler run its own handleMessage as well. Message 0 refreshes the
     * business section; 5001 to 5003 report restore results and close the spinner.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                // Recomputed on every refresh because RemainType may have been reloaded by
                // setSubscription in onResume.
                businessCount = SubscriptionManager.getInstance().getPlanCategory(RemainType)
                isPro5 = 0
                if (InvoiceHelper.getInstance().isAccountRestricted(myApplication)) {
                    isPro5 = 1
                }
                // With the warning shown, the add-business tile is hidden and item selection is
                // blocked through isUnavailable.
                val isShowWarning = InvoiceHelper.getInstance().isBusinessUnavailable(
                    myApplication,
                    companyList.size,
                    ActiveCount
                )
                isRead = if (InvoiceHelper.getInstance().isInvoiceLimitReached(myApplication)) {
                    1
                } else {
                    0
                }
                if (isShowWarning) {
                    isUnavailable = 1
                    business_warning_layout!!.visibility = View.VISIBLE
                    new_business!!.visibility = View.GONE
                } else {
                    isUnavailable = 0
                    business_warning_layout!!.visibility = View.GONE
                    // With the warning off: 0 or 1 companies shows the tile with business_add_1, 2
                    // to 4 shows business_add_2, and 5 or more hides the tile. The hint line is
                    // hidden when the plan allows more businesses and isExpire is true, for
                    // example businessCount 3, one company, isExpire true.
                    if (companyList.size < 2) {
                        if (businessCount > companyList.size && isExpire) {
                            new_business_text!!.visibility = View.GONE
                        } else {
                            new_business_text!!.text = mActivity!!.getString(R.string.business_add_1)
                            new_business_text!!.visibility = View.VISIBLE
                        }
                        new_business!!.visibility = View.VISIBLE
                    } else if (companyList.size < 5) {
                        new_business!!.visibility = View.VISIBLE
                        if (businessCount > companyList.size && isExpire) {
                            new_business_text!!.visibility = View.GONE
                        } else {
                            new_business_text!!.text = mActivity!!.getString(R.string.business_add_2)
                            new_business_text!!.visibility = View.VISIBLE
                        }
                    } else {
                        new_business!!.visibility = View.GONE
                    }
                }
                AppLog.logDebug("isRead:" + isRead + ",isPro5:" + isPro5 + ",isUnavailable:" + isUnavailable)
                setAdapter()
                // Cleared only here, so onResume may reload again once this refresh has bound the
                // adapter.
                isRun = false
            }
            5001 -> {
                hideProgressDialog()
                // obj set to true means nothing was found to restore; any other value counts as
                // success, which is logged and then confirmed in a dialog.
                if (msg.obj != null && (msg.obj as Boolean)) {
                    Toast.makeText(
                        mActivity,
                        mActivity!!.resources.getString(R.string.nosub),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    AnalyticsTracker.getInstance()
                        .trackRestore(myApplication.applicationContext,1)
                    SubscriptionManager.getInstance()
                        .showRestoreSuccessDialog(mActivity, DialogInterface.OnClickListener { dialog, which ->
                            setSubscription()
                            dialog.dismiss()
                        })
                }
            }
            5002 -> ResponseCodelog(msg.arg1, msg.arg2)
            5003 -> {
                hideProgressDialog()
                Toast.makeText(
                    mActivity,
                    mActivity!!.resources.getString(R.string.nosub),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        return false
    }

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing; a dialog that
     * was never created is left alone.
     */
    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Closing writes back businessId and the names when they differ from the entry
            // snapshot, for example after onResume fell back to the first business, and then
            // returns type 1 with the refresh flags set.
            R.id.iv_close -> {
                if (preferences.getString("iscurrentCompany_DBID", "") != businessId){
                    editor2.putString("currentCompany_DBID", businessId)
                    editor2.putString("currentCompany_Name", BusinessName)
                    editor2.putString("currentContact_Name", ContactName)
                    editor2.commit()
                    myApplication.setRenewInvoice(true)
                    myApplication.setNoteEnabled(true)
                    myApplication.setRenewEstimate(true)
                    myApplication.setTabletLayout(true)
                    exit(1)
                } else{
                    exit(0)
                }
            }
            R.id.account_rl -> {
                if (ParseUser.getCurrentUser() != null) {
                    startActivity(Intent(mActivity, AccountManageActivity::class.java))
                } else {
                    startActivity(Intent(mActivity, AccountActivity::class.java))
                }
            }
            // The dialog gets the plan's allowed business count and the current count, so it can
            // tell the user why a business is unavailable.
            R.id.business_warning_layout -> {
                val dialog: Dialog = BusinessUnavailableDialog(
                    mActivity!!, R.style.Dialog, myApplication,
                    "PAY61_K", businessCount, companyList.size
                )
                if (!mActivity!!.isFinishing) {
                    dialog.show()
                }
            }
            // When the transaction record has a balance whose plan category allows more businesses
            // than exist and the expiry is still ahead, the new-business screen opens directly. In
            // every other case the subscription screen opens with PAY61_K.
            R.id.new_business -> if (AppUtils.isNewBusinessAllowed()) {
                transactionsDao =
                    InvoiceHelper.getInstance().getOrCreateTransactions(myApplication)
                val transactionsType = preferences.getInt("transactionsType", 3)
                if (transactionsDao != null) {
                    val timemillions = System.currentTimeMillis()
                    val dqquredate = DateFormatter.getInstance()
                        .parseDateTimeMillis(transactionsDao!!.expireDate)
                    preferences.edit().putLong("expiredate", dqquredate).commit()
                    // For example, with a category of 3, two companies and a future expiry, the
                    // check passes; with three companies, the user goes to the subscription
                    // screen.
                    if (transactionsDao!!.balanceRemain != null
                        && SubscriptionManager.getInstance().getPlanCategory(
                            transactionsDao!!.balanceRemain!!.toInt()
                        ) > companyList.size
                        && timemillions < dqquredate
                    ) {
                        preferences.edit().putBoolean("isexpire", true).commit()
                        val intent = Intent(mActivity, NewBusinessActivity1::class.java)
                        mActivity!!.startActivity(intent)
                        return
                    }
                }
                startSubscription("PAY61_K", "_1ST_ACCOUNT_BUSINESS_ADD")
            }
            R.id.tv_try_free -> startSubscription("PAY61_F", "_1ST_SETTING_SYNC")
            R.id.cl_subscription -> startSubscription("PAY61_U", "_1ST_MANAGEPLAN")
            // If the iOS dialog is not shown, restore() still runs its own iOS check with an empty
            // source before any Play restore.
            R.id.already_subscribed_text -> {
                if (SubscriptionManager.getInstance().showIosSubscriptionDialog(
                        myApplication,
                        mActivity,
                        transactionsDao,
                        from
                    )
                ) return
                restore()
            }
            R.id.rl_invoice_apps -> TinyInvoiceApp(mActivity!!)
            R.id.rl_scanner_apps -> TinyScannerApp(mActivity!!)
            R.id.rl_fq -> {
                startActivity(
                        Intent(mActivity, TreatyActivity::class.java).putExtra("privacypolicy_or_terms", 3)
                )
            }
            R.id.rl_fb -> {
                DialogUtils.sendFeedbackEmail(mActivity, myApplication)
            }
            R.id.rl_share -> ShareApp(mActivity!!)
            R.id.iv_setting -> startActivity(Intent(mActivity, SettingActivity::class.java))
        }
    }

    /**
     * The transition is applied before super.onCreate. Preferences and the editor must exist
     * before setContentView and initView, because the click handlers and setSubscription use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        MyApplication.activityStack.add(this)
        mActivity = this@MainBusinessListActivity
        myApplication = application as MyApplication
        db = myApplication.databaseAccess
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor2 = preferences.edit()
        // Phones are locked to portrait; the lock is skipped only when the stored isPad flag is
        // true.
        if (!preferences.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        from = intent.getStringExtra("payfrom")
        setContentView(R.layout.activity_main_businesss)
        AppUtils.setStatusBarColor(
                mActivity!!,
                ContextCompat.getColor(
                        mActivity!!,
                        R.color.color_ffEDEDED
                )
        )

        // Snapshots the business current at entry under iscurrentCompany_DBID; item and close
        // handlers compare against it to choose result type 1 or 0.
        editor2.putString("iscurrentCompany_DBID", preferences.getString("currentCompany_DBID", "")).commit()
        // From API 34 a receiver registered at runtime must state whether it is exported, so the
        // NOT_EXPORTED flag is passed there; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT > 33){
            mActivity!!.registerReceiver(upgradeReceiver, IntentFilter(BROADCAST_ACTION_UPGRADE), RECEIVER_NOT_EXPORTED)
        }else{
            mActivity!!.registerReceiver(upgradeReceiver, IntentFilter(BROADCAST_ACTION_UPGRADE))
        }

        isRun = false
        SelectCount = 0

        initView()

    }

    /**
     * Unregisters the receiver registered in onCreate; mActivity is set there, so the !! holds for
     * any activity that got past onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mActivity!!.unregisterReceiver(upgradeReceiver)
    }

    /**
     * Account and plan views refresh on every resume; the company list reloads only when no
     * refresh is pending.
     */
    override fun onResume() {
        super.onResume()
        showAccount()
        setSubscription()
        if (!isRun) {
            businessId = preferences.getString("currentCompany_DBID", "")
            isRun = true
            companyList.clear()
            // The list is reloaded from the database so businesses added or edited in child
            // screens appear when returning.
            companyList.addAll(db.companies)
            ActiveCount = 0
            if (companyList.size > 0) {
                // On API 24 and above the helper's comparator sorts the list in place; older
                // levels use the helper's own sort method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    companyList.sortWith(
                            InvoiceHelper.getInstance().getAccessDateComparator()
                    )
                } else {
                    InvoiceHelper.getInstance().sortByAccessDate(companyList)
                }
                // i stays at -1 unless at least one company matches businessId, which tells the
                // check below whether a fallback is needed.
                var i = -1
                for (companyDao in companyList) {
                    if (businessId == companyDao.companyDBID) {
                        ++i
                    }
                    // A null isActiveBusiness counts as inactive; only the value 1 increments
                    // ActiveCount.
                    if (companyDao.isActiveBusiness != null && companyDao.isActiveBusiness!!.toInt() == 1) {
                        ActiveCount++
                    }
                }
                // Fall back to the first business when the stored one is not in the list
                if (i == -1) {
                    businessId = companyList[0].companyDBID
                    BusinessName = companyList[0].companyName
                    ContactName = companyList[0].companyContactName
                }
            }
            // Posted rather than called, so the visibility checks and adapter binding run after
            // onResume returns, on the same main looper.
            mHandler.sendEmptyMessage(0)
        }
    }

    /**
     * When no expiry is stored, type 2 (also the default when the key is missing) shows only the
     * PRO ads card, and other types hide all three plan views. With an expiry, a future date shows
     * a PRO badge with its renewal date, and a past date shows the expired text, with a LITE badge
     * for type 2.
     */
    fun setSubscription() {
        val transactionsType = preferences.getInt("transactionsType", 2)
        RemainType = preferences.getInt("BalanceRemainType", 0)
        isExpire = preferences.getBoolean("isexpire", false)
        expiredate = preferences.getLong("expiredate", 0)
        // The PRO badge is reset first so each branch below only changes what differs from it.
        cl_subscription!!.visibility = View.VISIBLE
        tv_subscription_title!!.visibility = View.VISIBLE
        tv_sub_type!!.background = pro
        tv_sub_type!!.text = "PRO"
        tv_sub_type!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ffdf8a09))
        if (expiredate == 0L) {
            if (transactionsType != 2) {
                subscription_pro_ads_cl!!.visibility = View.GONE
                tv_subscription_title!!.visibility = View.GONE
                cl_subscription!!.visibility = View.GONE
            } else {
                cl_subscription!!.visibility = View.GONE
                tv_subscription_title!!.visibility = View.GONE
                subscription_pro_ads_cl!!.visibility = View.VISIBLE
            }
        } else {
            subscription_pro_ads_cl!!.visibility = View.GONE
            if (System.currentTimeMillis() < expiredate) {
                val date = Date(expiredate)
                // Date_formatIndex defaults to 5 when the user has never picked a date format.
                val dateStr = DateFormatter.formatDate(date, preferences.getInt("Date_formatIndex", 5))
                tv_renewal!!.text = mActivity!!.getString(R.string.auto_renewal, dateStr)
            } else {
                if (transactionsType == 2) {
                    tv_sub_type!!.background = lite
                    tv_sub_type!!.text = "LITE"
                    tv_sub_type!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff909090))
                }
                tv_renewal!!.text = mActivity!!.getString(R.string.pro_plan_expired)
            }
        }
    }

    /**
     * Creates the dialog once as indeterminate and not cancelable, then reuses it. Title and
     * message are updated only while it is already showing, and nothing happens once the activity
     * is finishing.
     */
    fun showProgressDialog(title: String?, message: String?, progressType: Int) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog == null){
                progressDialog = ProgressDialog.show(this@MainBusinessListActivity,
                    title,
                    message,
                    true,
                    false)
            }else{
                if (progressDialog!!.isShowing){
                    progressDialog!!.setTitle(title)
                    progressDialog!!.setMessage(message)
                }
            }
            progressDialog!!.show()
        }
    }




    // Repairs companies that have no database id.
    fun xiufu() {
        val db = myApplication.databaseAccess
        val unsyncedCompanies = db.companies
        for (i in unsyncedCompanies.indices) {
            val companyDao = unsyncedCompanies[i]
            // A null id and an empty id are treated the same and both get a new UUID.
            if (companyDao.companyDBID == null || "" == companyDao.companyDBID) {
                val uuid1 = myApplication.generateUuid()
                db.updateCompanyDbId(uuid1)
                val companydbid = companyDao.companyDBID
                // Groups and Template use -1 as the last countRows argument, while the other
                // tables use 0.
                val number1 = db.countRows(
                    "Groups",
                    "whichBusinessID",
                    companydbid,
                    -1
                )
                if (number1 > 0) {
                    db.setGroupsBusinessId(uuid1)
                }
                val number = db.countRows(
                    "Setting",
                    "whichBusinessID",
                    companydbid,
                    0
                )
                if (number > 0) {
                    db.updateSettingBusiness(uuid1)
                }
                val countRows =
                    db.countRows(
                        "companyDetail",
                        "belongComID",
                        companydbid,
                        0
                    )
                if (countRows > 0) {
                    db.updateCompanyDetail(uuid1)
                }
                val count = db.countRows(
                    "invoice",
                    "inCompanys",
                    companydbid,
                    0
                )
                if (count > 0) {
                    db.updateInvoiceCompany(uuid1)
                }
                val number6 = db.countRows(
                    "items",
                    "inCompanys",
                    companydbid,
                    0
                )
                if (number6 > 0) {
                    db.updateItemsCompany(uuid1)
                }
                val number2 = db.countRows(
                    "InvoiceFolder",
                    "whichCompany",
                    companydbid,
                    0
                )
                if (number2 > 0) {
                    db.updateInvoiceFolderCompany(uuid1)
                }
                val number3 = db.countRows(
                    "MyExpense",
                    "inCompanys",
                    companydbid,
                    0
                )
                if (number3 > 0) {
                    db.updateMyExpenseCompany(uuid1)
                }
                val number4 = db.countRows(
                    "TimeMoney",
                    "inCompanys",
                    companydbid,
                    0
                )
                if (number4 > 0) {
                    db.updateTimeMoneyCompany(uuid1)
                }
                val number5 =
                    db.countRows(
                        "Template",
                        "whichBusinessID",
                        companydbid,
                        -1
                    )
                if (number5 > 0) {
                    db.updateTemplateBusiness(uuid1)
                }
                val number7 = db.countRows(
                    "myAddressDetail",
                    "whichCompanyID",
                    companydbid,
                    0
                )
                if (number7 > 0) {
                    db.updateAddressDetailCompany(uuid1)
                }
            }
        }
    }

    /**
     * Shares the app's store page URL as plain text through a system chooser.
     */
    fun ShareApp(mActivity: Activity) {
        val sendMsg = "http://play.google.com/store/apps/details?id=" + "com.obrevio.tinyinvoice"
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendMsg)
        mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.resources.getString(R.string.shareapps)))
    }

    fun showGooglePlayApplication(mActivity: Activity) {
    }

    /**
     * Opens the fixed web address through a chooser titled with the our_web string.
     */
    fun TinyInvoiceApp(mActivity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://app.example/profile/access")
        mActivity.startActivity(Intent.createChooser(intent, mActivity.resources.getString(R.string.our_web)))
    }

    /**
     * Looks for the Play Store package among installed applications; if it is found, the market
     * link is pinned to that package, otherwise the HTTP store page opens with any handler.
     */
    fun TinyScannerApp(mActivity: Activity) {
        var goodPackage: ApplicationInfo? = null
        val applicationInfos = mActivity.packageManager.getInstalledApplications(
            0
        )
        for (i in applicationInfos.indices) {
            if (applicationInfos[i].packageName == "com.android.vending") {
                goodPackage = applicationInfos[i]
            }
        }
        if (goodPackage != null) {
            val marketUri = Uri.parse("market://details?id=" + "com.obrevio.tinyscanner")
            val intent = Intent(Intent.ACTION_VIEW, marketUri)
            intent.setPackage(goodPackage.packageName)
            mActivity.startActivity(intent)
        } else {
            val webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.obrevio.tinyscanner")
            val intent = Intent(Intent.ACTION_VIEW, webUri)
            mActivity.startActivity(intent)
        }
    }
}
