/*
 * Runs the account settings screen, where the signed-in Parse user can reset their password, sign
 * out, start a full sync, upload a backup or open account deletion. Clicks go to onClick, which
 * checks the network and account state before showing a confirmation dialog. Slow work, such as
 * uploading data or Parse calls, runs on background threads or Parse callbacks. Those report back
 * by sending integer codes to mHandler, and handleMessage handles the codes on the thread that
 * built the activity. The progress dialog is a single shared instance that showProgressDialog
 * opens and that the handler cases close through hideProgressDialog.
 */
package com.obrevio.tinyinvoice.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.TransactionsDao
import com.parse.LogOutCallback
import com.parse.ParseException
import com.parse.ParseUser

import app.db.DatabaseAccess

import java.io.File
import java.util.Date

import org.jetbrains.annotations.Nullable

import app.util.AppLog
import app.util.AppUtils
import app.util.DialogUtils
import app.util.AnalyticsTracker
import app.util.InvoiceFiles
import app.util.InvoiceHelper
import app.util.SyncManager

/**
 * The activity is its own Handler.Callback and click listener, so every view click and every
 * background result passes through onClick and handleMessage.
 */
class AccountManageActivity : BaseActivity(), Handler.Callback, View.OnClickListener {
    private var myApplication: MyApplication? = null
    private var db: DatabaseAccess? = null
    private var mActivity: AccountManageActivity? = null
    private var iv_close: ImageView? = null
    private var iv_account: ImageView? = null
    private var tv_account: TextView? = null
    private var account_ll: LinearLayout? = null
    private var reset_password__cl: ConstraintLayout? = null
    private var tv_account_title_1: TextView? = null
    private var tv_reset_password: TextView? = null
    private var tv_account_email: TextView? = null
    private var tv_sign_out: TextView? = null
    private var cl_sync: ConstraintLayout? = null
    private var tv_sync_now: TextView? = null
    private var tv_last_synced_title: TextView? = null
    private var tv_synced: TextView? = null
    private var tv_sync_description: TextView? = null
    private var cl_backup: ConstraintLayout? = null
    private var tv_upload: TextView? = null
    private var tv_last_backuped_title: TextView? = null
    private var tv_backupDated: TextView? = null
    private var tv_backup_description: TextView? = null
    private var tv_delete_account: TextView? = null
    private var tv_delete_account_des: TextView? = null

    /**
     * Built when the activity is constructed, so it is bound to the looper of the constructing
     * thread, normally the main thread. Background threads and Parse callbacks send it codes so
     * that the UI is only touched inside handleMessage.
     */
    private val mHandler = Handler(Looper.myLooper()!!, this@AccountManageActivity)

    companion object {
        /** Parse's log-out result (AccountLogOutCallback): 3 on success, 4 on failure, as in showSingOut. */
        @JvmStatic fun onSignOutComplete(activity: AccountManageActivity, e: ParseException?) = activity.mHandler.sendEmptyMessage(if (e == null) 3 else 4)
        /** Parse's password-reset result (AccountPasswordResetCallback): 1 on success, 2 on failure. */
        @JvmStatic fun onResetPasswordComplete(activity: AccountManageActivity, e: ParseException?) = activity.mHandler.sendEmptyMessage(if (e == null) 1 else 2)
    }

    /**
     * Opened in onCreate on the "tinyinvoice" file; editor2 is a single editor that the sign-out
     * case fills and commits in one batch.
     */
    private var preferences: SharedPreferences? = null
    private var editor2: SharedPreferences.Editor? = null
    /**
     * Created lazily by showProgressDialog and reused afterwards, so hideProgressDialog and later
     * calls act on the same dialog.
     */
    private var progressDialog: ProgressDialog? = null
    private var from = ""

    private var transactionsDao: TransactionsDao? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The exit transition is requested before super.onCreate, and the activity registers
        // itself in the application's activity stack.
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        MyApplication.activityStack.add(this@AccountManageActivity)
        mActivity = this@AccountManageActivity
        myApplication = application as MyApplication
        db = myApplication!!.databaseAccess

        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor2 = preferences!!.edit()


        // Devices not flagged as "isPad" in preferences are locked to portrait; tablets keep free
        // rotation.
        val isPad = preferences!!.getBoolean("isPad", false)
        if (!isPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_account_manage)
        AppUtils.setStatusBarColor(mActivity!!, ContextCompat.getColor(mActivity!!, R.color.color_ffEDEDED))
        initView()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
        }
        return super.onKeyDown(keyCode, event)
    }


    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }

        }
    }

    private fun initView() {
        iv_close = findViewById(R.id.iv_close)
        iv_account = findViewById(R.id.iv_account)
        tv_account = findViewById(R.id.tv_account)
        account_ll = findViewById(R.id.account_ll)
        reset_password__cl = findViewById(R.id.reset_password__cl)
        tv_account_title_1 = findViewById(R.id.tv_account_title_1)
        tv_reset_password = findViewById(R.id.tv_reset_password)
        tv_account_email = findViewById(R.id.tv_account_email)
        tv_sign_out = findViewById(R.id.tv_sign_out)
        cl_sync = findViewById(R.id.cl_sync)
        tv_sync_now = findViewById(R.id.tv_sync_now)
        tv_last_synced_title = findViewById(R.id.tv_last_synced_title)
        tv_synced = findViewById(R.id.tv_synced)
        tv_sync_description = findViewById(R.id.tv_sync_description)
        cl_backup = findViewById(R.id.cl_backup)
        tv_upload = findViewById(R.id.tv_upload)
        tv_last_backuped_title = findViewById(R.id.tv_last_backuped_title)
        tv_backupDated = findViewById(R.id.tv_backupDated)
        tv_backup_description = findViewById(R.id.tv_backup_description)
        tv_delete_account = findViewById(R.id.tv_delete_account)
        tv_delete_account_des = findViewById(R.id.tv_delete_account_des)

        iv_close!!.setOnClickListener(this)
        reset_password__cl!!.setOnClickListener(this)
        tv_sign_out!!.setOnClickListener(this)
        cl_sync!!.setOnClickListener(this)
        cl_backup!!.setOnClickListener(this)
        tv_delete_account!!.setOnClickListener(this)
        // Needs a logged-in Parse user, because ParseUser.getCurrentUser() is dereferenced
        // directly. With no stored contact name, both labels show the username; otherwise the
        // contact name is the title and the username is shown as the email.
        val string = preferences!!.getString("currentContact_Name", "")
        if ("" == string) {
            tv_account!!.text = ParseUser.getCurrentUser().username
            tv_account_email!!.text = ParseUser.getCurrentUser().username
        } else {
            tv_account_email!!.text = ParseUser.getCurrentUser().username
            tv_account!!.text = string
        }
        setDelete_account_desText()
    }

    private fun setDelete_account_desText() {
        val spannableStringBuilder = SpannableStringBuilder()
        // Precondition: the delete_account_des_text resource must embed its argument. Otherwise
        // indexOf returns -1 and setSpan rejects the range. For example, if the warning text is
        // "Warning", span_title is "Warning:", and a message starting with it gives start 0 and
        // end 8, so only that prefix is coloured.
        val span_title = mActivity!!.getString(R.string.warning) + ":"
        val tr =
            mActivity!!.getString(R.string.delete_account_des_text, span_title)
        spannableStringBuilder.append(tr)
        val span_start = tr.indexOf(span_title)
        val span_end = tr.indexOf(span_title) + span_title.length
        val spanTxt_999999 = ForegroundColorSpan(mActivity!!.getColor(R.color.color_fff42300))
        spannableStringBuilder.setSpan(
            spanTxt_999999,
            span_start,
            span_end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tv_delete_account_des!!.text = spannableStringBuilder
    }


    // 1/2: password reset result, 3-6: sign-out steps, 1000/1002: backup result
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                // Password reset succeeded. Code 2 is also sent directly by ResetPassword when
                // there is no network, so the same error dialog covers offline and failed
                // requests.
                hideProgressDialog()
                DialogUtils.showMessageDialog(mActivity, mActivity!!.resources.getString(R.string.textview_succeed), mActivity!!.resources.getString(R.string.textview_wehavesentemail))

                return true
            }
            2 -> {
                hideProgressDialog()
                DialogUtils.showMessageDialog(mActivity, mActivity!!.resources.getString(R.string.error), mActivity!!.resources.getString(R.string.textview_theinternetconnection))

                return true
            }
            3 -> {
                // Sign-out completed, or no Parse user existed. The download and upload flags are
                // raised, the logged-in and refresh-pending states are cleared, and per-user
                // preferences are reset.
                AppLog.logDebug("showSingOut88888833333222222")
                MyApplication.clientsDownloaded = true;
                MyApplication.itemsDownloaded = true;
                MyApplication.logsDownloaded = true;
                MyApplication.companiesDownloaded = true;
                MyApplication.companyDetailsDownloaded = true;
                MyApplication.invoicesDownloaded = true;
                MyApplication.isInForeground = true;
                MyApplication.expensesDownloaded = true;
                MyApplication.isUploading = true;
                myApplication!!.setLoggedIn(false);
                myApplication!!.setRefreshPending(false);
                editor2!!.putInt("transactionsType",2)
                editor2!!.putLong("expiredate",0)
                editor2!!.putBoolean("isexpire",false)
                editor2!!.putString("PASSWORD", "");
                editor2!!.remove("PASSWORD");
                editor2!!.putBoolean("NOTPASSCODE", false);
                editor2!!.putString("currentCompany_DBID", "");
                editor2!!.putString("currentCompany_Name", "");
                editor2!!.putString("currentContact_Name", "");
                // Per-user counters are stored under the username itself and under the username
                // plus "Tiny"; both are zeroed, and the name is kept as "PreviousUserName".
                editor2!!.putLong(preferences!!.getString("currentUserName", "")+"Tiny", 0);
                editor2!!.putLong(preferences!!.getString("currentUserName",""), 0);
                editor2!!.putString("PreviousUserName", preferences!!.getString("currentUserName", ""));
                editor2!!.putBoolean("isfirstInvoiceDialog",true)
                // commit() writes synchronously, so the cleared values are already stored before
                // the files are deleted and the login screen starts.
                editor2!!.commit();
                AppLog.logDebug("showSingOut88888833333222222ccccc")
                // Removes the app folder on external storage and the PDF directory, so no
                // documents from this account stay on the device.
                AppUtils.deleteRecursively(mActivity, File(Environment.getExternalStorageDirectory().toString() + "/TinyInvoice/"));
                AppLog.logDebug("showSingOut88888833333222222zzzzzz")
                AppUtils.deleteRecursively(mActivity, InvoiceFiles.getPdfDir(myApplication));
                AppLog.logDebug("showSingOut88888833333222222gggg")
                hideProgressDialog()
                startActivity(Intent(mActivity, LoginAndSignUpMainActivity::class.java))
                AppLog.logDebug("showSingOut88888833333222222xxxxx")
                // The login screen is started first and the other activities are finished
                // afterwards.
                myApplication!!.finishAllActivities(false)
                return true
            }
            4 -> {
                // Log-out failed. refreshPending is cleared so that a later sign-out attempt can
                // run its upload again.
                AppLog.logDebug("showSingOut88888833333")
                myApplication!!.setRefreshPending(false)
                hideProgressDialog()
                Toast.makeText(mActivity, mActivity!!.resources.getString(R.string.textview_exitfailure), Toast.LENGTH_SHORT).show()
                return true
            }
            5 -> {
                AppLog.logDebug("showSingOut88888822222")
                // Reached after showSingOut's thread has uploaded the core data. Only then does
                // the Parse session end, and the callback turns the result into code 3 or 4.
                ParseUser.logOutInBackground(object : LogOutCallback {
                    override fun done(e:ParseException?) {
                        if (e == null) {

                            val message = Message()
                            message.what = 3
                            mHandler.sendMessage(message)
                        } else {
                            AppLog.logDebug("showSingOut888888222221111:"+e+",code:"+e.code);
                            val message = Message()
                            message.what = 4
                            mHandler.sendMessage(message)
                        }
                    }
                })
                return true
            }
            6 -> {
                AppLog.logDebug("showSingOut888888111111")
                // Reports that data is still syncing; like case 4, it clears refreshPending and
                // closes the progress dialog.
                myApplication!!.setRefreshPending(false)
                hideProgressDialog()
                Toast.makeText(mActivity, mActivity!!.resources.getString(R.string.dataissyncing), Toast.LENGTH_SHORT).show()
                return true
            }
            1000 ->{
                // Backup was requested but no Parse user was found, so the progress dialog is
                // simply closed.
                hideProgressDialog()
                return true
            }
            1002 -> {
                hideProgressDialog()
                // The backup time is saved before showSuccess, so the dialog's OK button and the
                // next query() read the new value.
                preferences!!.edit().putLong("BACKUP_SYNCTIME",System.currentTimeMillis()).commit()
                showSuccess()
                return true
            }
            else -> {}
        }
        // Unknown codes are still reported as handled.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the sync and backup labels every time the screen returns to the foreground,
        // for example after LogInDownDataActivity finishes.
        query()
    }

    fun query() {
        // When SYNCTIME is missing, the current time is used as the default, so the label reads as
        // synced today. A stored BACKUP_SYNCTIME of 0 instead shows the "never backed up" text.
        tv_synced!!.text =
            timeString(preferences!!.getLong("SYNCTIME", System.currentTimeMillis()))
        val backup_time = preferences!!.getLong("BACKUP_SYNCTIME",0)
        if (backup_time!=0L){
            tv_backupDated!!.text = timeString(backup_time)
        }else{
            tv_backupDated!!.text = mActivity!!.resources.getString(R.string.never_backup)
        }
    }

    @SuppressLint("InflateParams")
    fun showSingOut() {
        // The positive button carries the cancel label, and the negative button labelled "sure"
        // starts the sign-out.
        val builder = AlertDialog.Builder(mActivity)
            .setTitle(mActivity!!.resources.getString(R.string.warning))
            .setMessage(mActivity!!.resources.getString(R.string.areyousuretosignout))
            .setPositiveButton(mActivity!!.resources.getString(R.string.cancel)) { dialog, which ->
                SyncManager.getExecutor()
                dialog.dismiss()
            }
            .setNegativeButton(mActivity!!.resources.getString(R.string.sure)) { dialog, which ->
                dialog.dismiss()
                // The progress dialog stays open until handleMessage case 3 or 4 closes it.
                showProgressDialog(
                    "",
                    mActivity!!.resources.getString(R.string.toast_pleasewait)
                )
                // Network work runs off the main thread. With a user present, the upload only
                // starts when no refresh is pending; setRefreshPending(true) stops a second tap
                // from starting another upload. The upload finishes before code 5 is sent, so data
                // is uploaded before log-out. With no user, the code jumps straight to the local
                // cleanup in case 3.
                Thread {
                    if (!(ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().username == null)) {
                        if (myApplication!!.isRefreshPending() == false) {
                            myApplication!!.setRefreshPending(true);
                            InvoiceFiles.uploadCoreData(
                                myApplication,
                                mActivity,
                                ParseUser.getCurrentUser().username
                            )
                            mHandler.sendEmptyMessage(5)
                        }
                    } else {
                        val message = Message()
                        message.what = 3
                        mHandler.sendMessage(message)
                    }
                }.start()
            }
        // The dialog is shown only while the activity is not finishing.
        if (mActivity != null && !mActivity!!.isFinishing) {
            builder.create().show()
        }
    }

    @SuppressLint("InflateParams")
    fun showResetPassword() {
        // Same button layout as showSingOut: the "sure" button sends the reset email to the
        // current username.
        val builder = AlertDialog.Builder(mActivity)
            .setTitle(mActivity!!.resources.getString(R.string.warning))
            .setMessage(mActivity!!.resources.getString(R.string.resetpassword))
            .setPositiveButton(mActivity!!.resources.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(mActivity!!.resources.getString(R.string.sure)) { dialog, _ ->
                dialog.dismiss()
                showProgressDialog(
                    "",
                    mActivity!!.resources.getString(R.string.setting_sendemail)
                )
                // Parse invokes the callback with a null exception on success; the result becomes
                // code 1 or 2 for handleMessage.
                ParseUser.requestPasswordResetInBackground(
                    ParseUser.getCurrentUser().username
                ) { e ->
                    run {
                        if (e == null) {
                            val message = Message()
                            message.what = 1
                            mHandler.sendMessage(message)
                        } else {
                            val message = Message()
                            message.what = 2
                            mHandler.sendMessage(message)
                        }
                    }
                }
            }
        builder.create().show()
    }




    /**
     * Creates a non-cancelable, indeterminate dialog the first time. Later calls change the title
     * and message only if the dialog is already showing, and then call show() in every case.
     * Nothing happens while the activity is finishing.
     */
    fun showProgressDialog(title: String?, content: String?) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mActivity, title, content, true, false)
            } else {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.setTitle(title)
                    progressDialog!!.setMessage(content)
                }
            }
            progressDialog!!.show()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> exit()
            // Each action first goes through a private method that checks network and account
            // state before any dialog appears.
            R.id.reset_password__cl -> ResetPassword()
            // The delete screen opens only when AppUtils.canDeleteAccount() allows it; otherwise
            // the tap does nothing.
            R.id.tv_delete_account -> if (AppUtils.canDeleteAccount()) {
                val intent = Intent(mActivity, DeleteAccountActivity::class.java)
                mActivity!!.startActivity(intent)
            }
            R.id.tv_sign_out -> SignOut()
            R.id.cl_sync -> {
                // A sync can only be started while the application reports the sync as idle;
                // otherwise an info dialog says that data is syncing.
                if (myApplication!!.isSyncIdle){
                    setSysnc()
                }else{
                    DialogUtils.getInstance().showInfoDialog(mActivity,"",resources.getString(R.string.dataissyncing))
                }
            }
            R.id.cl_backup -> setBackup()
        }
    }

    private fun exit() {
        // Both the close icon and the back key end here; the overridden finish() adds the
        // transition.
        finish()
    }


    private fun ResetPassword() {
        if (AppUtils.isNetworkAvailable(mActivity)) {
            if (ParseUser.getCurrentUser() != null) {
                showResetPassword()
            } else {
                DialogUtils.showMessageDialog(mActivity,mActivity!!.resources.getString(R.string.error), mActivity!!.resources.getString(R.string.loginaccount_createaccount))
            }
        } else {
            // With no network, the password-reset failure code is reused, so the user sees the
            // connection error dialog.
            val message = Message()
            message.what = 2
            mHandler.sendMessage(message)
        }
    }

    /**
     * The checks run in this order: network, Parse user, logged-in flag, then idle sync. If sync
     * is not idle, a sync may be started through startSyncIfAllowed, and the user is told to wait.
     * The confirmation dialog appears only after the executor termination check returns true and
     * the executors are stopped.
     */
    private fun SignOut() {
        if (AppUtils.isNetworkAvailable(mActivity)) {
            if (ParseUser.getCurrentUser() != null) {
                if (!myApplication!!.isLoggedIn){
                    AppLog.logDebug("showSingOut444444")
                    DialogUtils.getInstance().showInfoDialog(mActivity,"", resources.getString(R.string.dataissyncing))
                    return
                }
                if (!myApplication!!.isSyncIdle) {
                    AppLog.logDebug("showSingOut2222")
                    SyncManager.startSyncIfAllowed(myApplication,preferences);
                    DialogUtils.getInstance().showInfoDialog(mActivity,"", resources.getString(R.string.dataissyncing))
                    return
                }

                var zz = SyncManager.awaitExecutorTermination()
                if (zz) {
                    SyncManager.awaitAndStopExecutors();
                    AppLog.logDebug("showSingOut3333333")
                    showSingOut()
                } else {
                    AppLog.logDebug("showSingOut3333333111")
                    DialogUtils.getInstance().showInfoDialog(mActivity,"", resources.getString(R.string.dataissyncing))
                }
            } else {
                AppLog.logDebug("showSingOut55555555")
                DialogUtils.showMessageDialog(mActivity,mActivity!!.resources.getString(R.string.error), mActivity!!.resources.getString(R.string.loginaccount_createaccount))
            }
        } else {

            Toast.makeText(
                mActivity, resources.getText(R.string.notinternet),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setSysnc(){
        if (AppUtils.isNetworkAvailable(mActivity)) {
            // A custom centred TextView is used as the dialog body instead of setMessage, which
            // gives control over padding, size and colour.
            val textView = TextView(mActivity)
            textView.text = mActivity!!.resources.getString(R.string.sysnc_title)
            textView.setPadding(50,10,50,10)
            textView.gravity = Gravity.CENTER
            textView.textSize = 16f
            textView.setTextColor(mActivity!!.getColor(R.color.upgrade_text1))
            val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity)
                .setTitle(mActivity!!.resources.getString(R.string.textview_title_tips))
                .setView(textView)
                .setPositiveButton(mActivity!!.resources.getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton(mActivity!!.resources.getString(R.string.textview_button_ok)) { dialog, _ ->
                    dialog.dismiss()
                    if (ParseUser.getCurrentUser() != null) {

                        AnalyticsTracker.getInstance()
                            .trackSettingSet12(myApplication!!.applicationContext, "_BACKUPSYNC_SYNC")

                        // Executors are force-stopped before LogInDownDataActivity opens. The
                        // extra value 4 tells that screen it was started from here.
                        SyncManager.forceStopExecutors()
                        val intentm = Intent(mActivity, LogInDownDataActivity::class.java)
                        intentm.putExtra("accountActivity_Or_loginAndSignUpMainActivity",4)
                        startActivity(intentm)
                    }
                }
            if (!mActivity!!.isFinishing){
                builder.create().show()
            }

        } else {
            Toast.makeText(mActivity, resources.getText(R.string.notinternet), Toast.LENGTH_SHORT).show()
        }
    }

    private fun setBackup(){
        if (AppUtils.isNetworkAvailable(mActivity)) {
            // The upload runs on a worker thread and reports code 1002 after
            // InvoiceFiles.uploadCoreData returns, or code 1000 when there is no user. Either way,
            // the handler closes this progress dialog.
            showProgressDialog("",mActivity!!.resources.getString(R.string.backup_load))
            Thread {
                if (ParseUser.getCurrentUser() != null) {
                    AnalyticsTracker.getInstance().trackSettingSet12(myApplication!!.applicationContext, "_BACKUPSYNC_BACKUP")
                    InvoiceFiles.uploadCoreData(
                        myApplication,
                        mActivity,
                        ParseUser.getCurrentUser().username
                    )
                    mHandler.sendEmptyMessage(1002)
                }else{
                    mHandler.sendEmptyMessage(1000)
                }
            }.start()
        }else{
            Toast.makeText(mActivity, resources.getText(R.string.notinternet), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showSuccess(){
        val builder = AlertDialog.Builder(mActivity)
            .setTitle("")
            .setMessage(mActivity!!.resources.getText(R.string.backup_successful))
            .setNegativeButton(mActivity!!.resources.getString(R.string.upgraded_ok)) { dialog, _ ->
                tv_backupDated!!.text = timeString(preferences!!.getLong("BACKUP_SYNCTIME",0))
                dialog.dismiss()
            }
        val dialog: AlertDialog = builder.create()
        // The success dialog is skipped when the activity is finishing.
        if (mActivity!=null){
            if (!mActivity!!.isFinishing){
                dialog.show()
            }
        }
    }

    // Formats the date, or "yesterday"/"today" plus the time for recent days
    private fun timeString(millSec: Long): String {
        val date = Date(millSec)
        // Index 5 is the default for "Date_formatIndex"; AppUtils.formatDate interprets the index.
        var datestring = AppUtils.formatDate(date,preferences!!.getInt("Date_formatIndex",5))
        // Both times are divided down to whole days since the epoch, so day boundaries follow UTC
        // midnight. For example, a time of 90,000,000 ms is day 1 and a current time of
        // 180,000,000 ms is day 2, so the difference is 1 and the result is "yesterday" plus the
        // time. Any other gap, including future times, keeps the formatted date.
        val endmS = System.currentTimeMillis()/3600/24/1000
        val statmS = millSec/3600/24/1000
        if (endmS - statmS == 1L) {
            datestring = mActivity!!.resources.getString(R.string.textview_yesterday)+", "+AppUtils.formatTime(Date(millSec))
        } else if (System.currentTimeMillis()/3600/24/1000 == millSec/3600/24/1000) {
            datestring = mActivity!!.resources.getString(R.string.textview_today)+", "+AppUtils.formatTime(Date(millSec))
        }
        return datestring
    }

    @Nullable
    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    fun setProgressDialog(progressDialog: ProgressDialog?) {
        this.progressDialog = progressDialog
    }

    @Nullable
    fun getTransactionsDao(): TransactionsDao? {
        return transactionsDao
    }

    fun setTransactionsDao(transactionsDao: TransactionsDao?) {
        this.transactionsDao = transactionsDao
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the enter transition applies to every path that finishes
        // this activity, including the close icon and the back key.
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }
}
