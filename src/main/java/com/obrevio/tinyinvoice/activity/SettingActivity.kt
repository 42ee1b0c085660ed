/*
 * Runs the settings screen. It binds each settings row, shows the stored values from the
 * "tinyinvoice" shared preferences, and saves the user's changes back to those preferences.
 * Changes also go to the current company's SettingDao row and are uploaded through SyncManager.
 * onCreate opens the preferences and editor, inflates the layout and binds the views, in that
 * order. onResume reloads the company count and calls query() to refresh every label, so values
 * changed in child activities appear on return. Logo editing runs through a chain of result
 * launchers: the camera or gallery launcher sends the image to CropActivity, and SaveLogoLauncher
 * reads the cropped PNG back, shows it and stores its path on the current company.
 */
package com.obrevio.tinyinvoice.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.CompanyDao
import com.obrevio.tinyinvoice.dao.SettingDao
import com.obrevio.tinyinvoice.filter.CropActivity
import com.obrevio.tinyinvoice.view.FirstInvoiceDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import app.db.DatabaseAccess

import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DialogUtils
import app.util.InvoiceFiles
import app.util.InvoiceHelper
import app.util.LanguageHelper
import app.util.SyncManager

import java.io.File
import java.io.FileNotFoundException
import java.util.Date

/**
 * Implements View.OnClickListener itself, so every row registered in initVIewAndListener reaches
 * onClick, which branches on the tapped view's id.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built once, when the instance is constructed, from today's date in each of the formats 0 to
     * 10. query() and setdateformat() index it with the stored Date_formatIndex, so that index
     * must stay within 0..10. It is not rebuilt, so the sample dates keep the day the activity was
     * created.
     */
    private val datestrings: Array<String> = getDateFormat()

    private lateinit var tv_template_style: TextView
    private lateinit var rl_template_style: RelativeLayout
    private lateinit var iv_style: ImageView

    private lateinit var view: RelativeLayout
    /**
     * Set to this in onCreate. hideProgressDialog checks isInitialized on it, so that method can
     * run before onCreate has assigned it.
     */
    private lateinit var mActivity: SettingActivity
    private var pro: Drawable? = null
    private var pro_p: Drawable? = null
    private lateinit var myApplication: MyApplication
    private lateinit var db: DatabaseAccess
    /**
     * The "tinyinvoice" preferences opened in onCreate. query() falls back to
     * myApplication.appPreferences only if this is still unset.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * One editor is reused for every write. Each write path ends in commit(), which saves
     * synchronously on the calling thread.
     */
    private lateinit var edit: SharedPreferences.Editor

    private lateinit var iv_close: ImageView //Back
    private lateinit var setting_title: TextView //title

    private lateinit var tv_pdf_title: TextView //PDF Settings

    private lateinit var iv_template_style: ImageView
    private lateinit var iv_template_right: ImageView
    private lateinit var iv_Logo: ImageView
    private lateinit var iv_labels_right: ImageView
    private lateinit var iv_c_c_right: ImageView
    private lateinit var iv_date_format_right: ImageView
    private lateinit var iv_reminder_right: ImageView
    private lateinit var iv_year_starts_right: ImageView
    private lateinit var iv_tax_right: ImageView
    private lateinit var iv_payment_info_right: ImageView
    private lateinit var iv_language_right: ImageView
    private lateinit var iv_default_terms_right: ImageView
    private lateinit var iv_default_comment_right: ImageView
    private lateinit var tv_default_comment_title: TextView

    private lateinit var rl_labels: RelativeLayout
    private lateinit var rl_reminder: RelativeLayout
    private lateinit var rl_year_starts: RelativeLayout
    private lateinit var rl_payment_info: RelativeLayout
    private lateinit var rl_language: RelativeLayout
    private lateinit var rl_date_format: RelativeLayout
    private lateinit var cl_c_c: ConstraintLayout
    private lateinit var rl_default_terms: RelativeLayout
    private lateinit var rl_default_comment: RelativeLayout

    private lateinit var tv_labels: TextView
    private lateinit var tv_reminder: TextView
    private lateinit var tv_year_starts: TextView
    private lateinit var tv_payment_info: TextView
    private lateinit var tv_language: TextView
    private lateinit var tv_date_format: TextView
    private lateinit var tv_c_c: TextView
    private lateinit var tv_c_c_title: TextView
    private lateinit var tv_default_terms: TextView
    private lateinit var tv_reminder_title: TextView
    private lateinit var tv_year_starts_title: TextView
    private lateinit var tv_language_title: TextView
    private lateinit var tv_date_format_title: TextView
    private lateinit var tv_default_terms_title: TextView
    private lateinit var tv_tax_setting: TextView
    private lateinit var tv_tax_type: TextView
    private lateinit var cl_tax_setting:ConstraintLayout
    private lateinit var tv_invoice_title: TextView //Invoice Settings
    private lateinit var rl_shipping_fields:RelativeLayout
    private lateinit var tv_shipping_fields_title:TextView
    private lateinit var switch_shipping_fields:SwitchMaterial
    private lateinit var rl_shipping_in_pdf:RelativeLayout
    private lateinit var tv_shipping_in_pdf_title: TextView
    private lateinit var switch_shipping_in_pdf:SwitchMaterial
    private lateinit var rl_edit_logo: RelativeLayout


    private lateinit var iv_edit_logo: ImageView
    private lateinit var iv_edit_logo_right: ImageView
    private lateinit var tv_edit_logo: TextView


    private lateinit var tv_email_title:TextView
    private lateinit var rl_email:RelativeLayout
    private lateinit var tv_setting_email_title: TextView
    private lateinit var iv_setting_email_right:ImageView

    private lateinit var tv_security_title:TextView//Security
    private lateinit var rl_security:RelativeLayout
    private lateinit var tv_setting_security_title:TextView
    private lateinit var tv_setting_security: TextView
    private lateinit var iv_setting_security_right:ImageView

    private lateinit var tv_trash_title:TextView//Trash
    private lateinit var rl_trash:RelativeLayout
    private lateinit var tv_trash: TextView
    private lateinit var iv_trash_right: ImageView


    /**
     * Set on each logo tap to the current company DBID plus ".png". The camera, gallery and save
     * launchers all build their File objects from it, so it must be set before any of them runs.
     */
    private var IMAGE_FILE_NAME: String? = null
    private var root_Path7: String? = null
    private var root_Path1: String? = null
    /**
     * File Uri of the cropped logo in the logo folder. saveBusinessLogo stores its path, or an
     * empty string while it is null.
     */
    private var uritempFile: Uri? = null
    /**
     * Folder the camera photo is read from, while file1 is the logo folder the crop is written to.
     * Both are lateinit and set only by makefolder(), which the logo row calls before starting any
     * launcher.
     */
    private lateinit var file7: File
    private lateinit var file1: File

    private lateinit var monthDialog: AlertDialog.Builder
    private lateinit var numberpickerMonth: NumberPicker

    /**
     * Refreshed in every onResume. The template-style row opens only when this is above zero.
     */
    private var companysize = 0
    private var transactionsize = 0


    private lateinit var dialogUtils: DialogUtils

    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * Created by the first showProgressDialog call and reused afterwards. Null until then.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Messages are delivered through myApplication.settingActivityHandler, which onCreate points at
     * this handler. Message 100 logs the network speed and message 122 logs a device id. Message
     * 101 opens FirstInvoiceDialog, with 1 as the last argument on tablets and 0 on phones.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * Bound to the looper of the thread that constructs the activity, which for an Activity is the
     * main thread. handleMessage therefore runs on the UI thread and can show dialogs.
     */
    object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    AppLog.logDebug("当前网速： " + msg.obj)
                }
                101 -> {
                    // Reads the activity's preferences field, so it needs onCreate to have run
                    // before message 101 arrives.
                    val preferences = this@SettingActivity.preferences
                    if (preferences.getBoolean("isPad", false)) {
                        FirstInvoiceDialog(
                            this@SettingActivity,
                            myApplication,
                            R.style.Dialog,
                            1
                        ).run {
                            // The listener is an empty block, so nothing here reacts to the
                            // dialog's result; the phone branch below does the same.
                            setListener {}
                            show()
                        }
                    } else {
                        FirstInvoiceDialog(
                            this@SettingActivity,
                            myApplication,
                            R.style.Dialog,
                            0
                        ).run {
                            setListener {
                            }
                            show()
                        }
                    }

                }
                122 -> {
                    AppLog.logDebug("getDeviceId:" + msg.obj)
                }
            }
        }
    }

    /**
     * Settings row of the current company. The date, year-start and terms dialogs reload it by
     * DBID before writing. The two shipping switches write to whatever row is held at the time and
     * skip the database while it is null.
     */
    var settingDao: SettingDao? = null


    /**
     * Receives the gallery pick. An OK result with an intent sends the picked Uri to CropActivity,
     * with the logo-folder file as photo_path, and the crop comes back through SaveLogoLauncher. A
     * cancelled result or missing intent does nothing.
     */
    private val chooseLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultCallback { result: ActivityResult? ->
            if (result != null) {
                if (result.resultCode == RESULT_OK) {
                    if (result.data == null) {
                        return@ActivityResultCallback
                    }
                    try {
                        // Path where the cropped image is expected. file1 must already be set by
                        // makefolder().
                        val imageFile = File(file1, IMAGE_FILE_NAME)
                        // Stores 5 under "image" before cropping, as the camera path also does.
                        edit.putInt("image", 5).commit()
                        val cropIntent = Intent(mActivity, CropActivity::class.java).apply {
                            data =result.data!!.data
                            putExtra("photo_path", imageFile.absolutePath)
                            putExtra("activity_source", 2)
                            putExtra("source_type", 2)
                        }
                        SaveLogoLauncher.launch(cropIntent)
                    } catch (ex: NullPointerException) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    )

    /**
     * Handles CropActivity's result. On OK with an intent, it decodes the PNG named
     * IMAGE_FILE_NAME from the logo folder, shows it in iv_Logo and saves the path through
     * saveBusinessLogo(). The returned intent's contents are not read.
     */
    private val SaveLogoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result != null) {
            if (result.resultCode == RESULT_OK) {
                if (result.data == null) {
                    return@registerForActivityResult
                }
                // The Uri is rebuilt from the expected file path rather than taken from the
                // result.
                uritempFile = Uri.fromFile(File(file1, IMAGE_FILE_NAME))
                try {
                    if (uritempFile != null) {
                        AppLog.logDebug("SaveLogoLauncher1111:")
                        // decodeStream returns null for data it cannot decode, and the view then
                        // shows no image. A missing file makes openInputStream throw
                        // FileNotFoundException, caught below, which also skips
                        // saveBusinessLogo().
                        val bitmap = BitmapFactory.decodeStream(
                            contentResolver.openInputStream(
                                uritempFile!!
                            )
                        )
                        iv_Logo.setImageBitmap(bitmap)

                        // Reached only when the file opened, so a crop that produced no file
                        // leaves the company record and the logo preference unchanged.
                        saveBusinessLogo()

                        AppLog.logDebug("SaveLogoLauncher2222:")
                    } else {
                        AppLog.logDebug("SaveLogoLauncher:")
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Looks up every view of activity_setting, so it must run after setContentView. Each clickable
     * row registers this activity as its listener, and the shipping switches get their own
     * listeners from setShippingField() at the end. No values are filled in here; query() does
     * that from onResume.
     */
    @SuppressLint("InlinedApi")
    private fun initVIewAndListener() {
        pro = mActivity.getDrawable(R.drawable.iv_pro)
        pro_p = mActivity.getDrawable(R.drawable.iv_pro)
        iv_close = findViewById(R.id.iv_close)
        setting_title = findViewById(R.id.setting_title)
        setting_title.typeface = myApplication.typeface

        // The back arrow goes through exit(), which sets RESULT_OK before finishing.
        iv_close.setOnClickListener {
            this.exit()
        }


        //PDF Settings Template Style
        tv_pdf_title = findViewById(R.id.tv_pdf_title)
        rl_template_style = findViewById(R.id.rl_template_style)
        iv_template_style = findViewById(R.id.iv_template_style)
        tv_template_style = findViewById(R.id.tv_template_style)
        iv_style = findViewById(R.id.iv_style)
        iv_template_right = findViewById(R.id.iv_template_right)

        //Edit Logo
        rl_edit_logo = findViewById(R.id.rl_edit_logo)
        iv_edit_logo = findViewById(R.id.iv_edit_logo)
        tv_edit_logo = findViewById(R.id.tv_edit_logo)
        iv_Logo = findViewById(R.id.iv_Logo)
        iv_edit_logo_right = findViewById(R.id.iv_edit_logo_right)

        //Labels
        rl_labels = findViewById(R.id.rl_labels)
        tv_labels = findViewById(R.id.tv_labels)
        iv_labels_right = findViewById(R.id.iv_labels_right)

        //Invoice Settings
        tv_invoice_title = findViewById(R.id.tv_invoice_title)
        //Tax Settings
        cl_tax_setting = findViewById(R.id.cl_tax_setting)
        tv_tax_setting = findViewById(R.id.tv_tax_setting)
        tv_tax_type = findViewById(R.id.tv_tax_type)
        iv_tax_right = findViewById(R.id.iv_tax_right)
        //Payment Info
        rl_payment_info = findViewById(R.id.rl_payment_info)
        tv_payment_info = findViewById(R.id.tv_payment_info)
        iv_payment_info_right = findViewById(R.id.iv_payment_info_right)
        //Reminders
        rl_reminder = findViewById(R.id.rl_reminder)
        tv_reminder_title = findViewById(R.id.tv_reminder_title)
        tv_reminder = findViewById(R.id.tv_reminder)
        iv_reminder_right = findViewById(R.id.iv_reminder_right)
        //Year Starts on
        rl_year_starts = findViewById(R.id.rl_year_starts)
        tv_year_starts_title = findViewById(R.id.tv_year_starts_title)
        tv_year_starts = findViewById(R.id.tv_year_starts)
        iv_year_starts_right = findViewById(R.id.iv_year_starts_right)
        //Language
        rl_language = findViewById(R.id.rl_language)
        tv_language_title = findViewById(R.id.tv_language_title)
        tv_language = findViewById(R.id.tv_language)
        iv_language_right = findViewById(R.id.iv_language_right)
        //Date Format
        rl_date_format = findViewById(R.id.rl_date_format)
        tv_date_format_title = findViewById(R.id.tv_date_format_title)
        tv_date_format = findViewById(R.id.tv_date_format)
        iv_date_format_right = findViewById(R.id.iv_date_format_right)
        //Currency Country
        cl_c_c = findViewById(R.id.cl_c_c)
        tv_c_c_title = findViewById(R.id.tv_c_c_title)
        tv_c_c = findViewById(R.id.tv_c_c)
        iv_c_c_right = findViewById(R.id.iv_c_c_right)
        //Default Terms
        rl_default_terms = findViewById(R.id.rl_default_terms)
        tv_default_terms_title = findViewById(R.id.tv_default_terms_title)
        tv_default_terms = findViewById(R.id.tv_default_terms)
        iv_default_terms_right = findViewById(R.id.iv_default_terms_right)
        //Default Comment
        rl_default_comment = findViewById(R.id.rl_default_comment)
        tv_default_comment_title = findViewById(R.id.tv_default_comment_title)
        iv_default_comment_right = findViewById(R.id.iv_default_comment_right)
        //Shipping Fields
        rl_shipping_fields = findViewById(R.id.rl_shipping_fields)
        tv_shipping_fields_title = findViewById(R.id.tv_shipping_fields_title)
        switch_shipping_fields = findViewById(R.id.switch_shipping_fields)
        //Shipping Fields in PDF
        rl_shipping_in_pdf = findViewById(R.id.rl_shipping_in_pdf)
        tv_shipping_in_pdf_title = findViewById(R.id.tv_shipping_in_pdf_title)
        switch_shipping_in_pdf = findViewById(R.id.switch_shipping_in_pdf)
        //*email
        tv_email_title = findViewById(R.id.tv_email_title)
        rl_email = findViewById(R.id.rl_email)
        tv_setting_email_title = findViewById(R.id.tv_setting_email_title)
        iv_setting_email_right = findViewById(R.id.iv_setting_email_right)
        //security
        tv_security_title = findViewById(R.id.tv_security_title)
        rl_security = findViewById(R.id.rl_security)
        tv_setting_security_title = findViewById(R.id.tv_setting_security_title)
        tv_setting_security = findViewById(R.id.tv_setting_security)
        iv_setting_security_right = findViewById(R.id.iv_setting_security_right)
        //Trash
        tv_trash_title = findViewById(R.id.tv_trash_title)
        rl_trash = findViewById(R.id.rl_trash)
        tv_trash = findViewById(R.id.tv_trash)
        iv_trash_right = findViewById(R.id.iv_trash_right)

        //Template Style
        rl_template_style.setOnClickListener(this)
        rl_edit_logo.setOnClickListener(this)
        rl_labels.setOnClickListener(this)
        cl_tax_setting.setOnClickListener(this)
        rl_payment_info.setOnClickListener(this)
        rl_reminder.setOnClickListener(this)
        rl_year_starts.setOnClickListener(this)
        rl_language.setOnClickListener(this)
        rl_date_format.setOnClickListener(this)
        cl_c_c.setOnClickListener(this)
        rl_default_terms.setOnClickListener(this)
        rl_default_comment.setOnClickListener(this)
        rl_email.setOnClickListener(this)
        rl_security.setOnClickListener(this)
        rl_trash.setOnClickListener(this)


        // Listeners are attached before onResume's query() sets the switches. When query() changes
        // isChecked to match the preferences, the listeners fire and write that same value back.
        // They touch the database only if settingDao is already loaded.
        setShippingField()
    }

    /**
     * Builds the logo folder and the original-photo folder under InvoiceFiles' storage root and
     * creates any that are missing. The result of mkdirs is not checked.
     */
    private fun makefolder() {
        root_Path1 = InvoiceFiles.getStorageRoot(myApplication)
            .toString() + "/TinyInvoice/logo/"
        root_Path7 = InvoiceFiles.getStorageRoot(myApplication)
            .toString() + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage"
        file1 = File(root_Path1)
        if (!file1.exists()) {
            file1.mkdirs()
        }
        file7 = File(root_Path7)
        if (!file7.exists()) {
            file7.mkdirs()
        }
    }




    /**
     * Fills a new CompanyDao with only the current company's DBID, the logo path, access date and
     * time, and updataTag 1, then passes it to updateCompany. It copies the path into
     * currentCompany_logoPath so query() finds it on the next refresh, then asks SyncManager to
     * start a sync if allowed.
     */
    private fun saveBusinessLogo() {
        val cpn_dao = CompanyDao()
        cpn_dao.companyDBID = preferences.getString("currentCompany_DBID", "")
        if (uritempFile != null) {
            // The path of a file Uri is the plain filesystem path. For example, a Uri built from
            // the logo folder and "abc.png" gives back that folder's path ending in abc.png.
            cpn_dao.imageInLocalpath = uritempFile!!.path
        } else {
            cpn_dao.imageInLocalpath = ""
        }
        cpn_dao.accessDate = AppUtils.formatAccessDate(Date())
        cpn_dao.accessDatetime = System.currentTimeMillis()
        cpn_dao.updataTag = 1
        myApplication.databaseAccess.updateCompany(cpn_dao)
        edit.putString("currentCompany_logoPath", cpn_dao.imageInLocalpath).commit()

        SyncManager.startSyncIfAllowed(myApplication, preferences)
    }



    /**
     * Receives the camera result. It ignores the image in the returned intent and points
     * CropActivity at the same-named file in the original-photo folder. The crop is asked to write
     * to that name in the logo folder. A result with no intent is dropped, even when the result is
     * OK.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultCallback { result: ActivityResult? ->
            if (result != null) {
                if (result.resultCode == RESULT_OK) {
                    if (result.data == null) {
                        return@ActivityResultCallback
                    }
                    val avatarFile = File(file7, IMAGE_FILE_NAME)
                    val imageFile = File(file1, IMAGE_FILE_NAME)

                    edit.putInt("image",5).commit()
                    val cropIntent = Intent(mActivity, CropActivity::class.java)
                    cropIntent.setData(Uri.fromFile(avatarFile))
                    cropIntent.putExtra("photo_path", imageFile.absolutePath)
                    cropIntent.putExtra("activity_source", 2)
                    cropIntent.putExtra("source_type", 2)
                    SaveLogoLauncher.launch(cropIntent)
                }
            }

        }
    )

    /**
     * Each switch saves its state to preferences first. It then copies the state as 1 or 0 onto
     * the held settingDao, updates that row and uploads it.
     */
    private fun setShippingField() {
        switch_shipping_fields.setOnCheckedChangeListener { _, b ->
            if(!b){
                rl_shipping_in_pdf.visibility = View.GONE
            }else{
                rl_shipping_in_pdf.visibility = View.VISIBLE
            }
            // Hiding the in-PDF row does not change its own saved value, so turning the main
            // switch back on shows the earlier choice.
            edit.putBoolean("setting_shippingfields",b).commit()
            if(settingDao!=null){
                if (b) {
                    settingDao!!.shippingfields = 1
                }else{
                    settingDao!!.shippingfields = 0
                }
                myApplication.databaseAccess.updateSetting(settingDao)
                SyncManager.uploadSetting(settingDao!!,myApplication)
            }
        }

        switch_shipping_in_pdf.setOnCheckedChangeListener { _, b ->
            edit.putBoolean("setting_shipping_exported_pdf",b).commit()
            if(settingDao!=null){
                if (b) {
                    settingDao!!.shippingfield_onpdf = 1
                }else{
                    settingDao!!.shippingfield_onpdf = 0
                }
                myApplication.databaseAccess.updateSetting(settingDao)
                SyncManager.uploadSetting(settingDao!!,myApplication)
            }
        }
    }

    /*
      Date format dialog
     */
    private fun setdateformat() {
        // Shows the eleven date strings with the stored index preselected, 5 when nothing is
        // stored. Choosing one closes the dialog, stores the index, and sets dateformat on the
        // company's settings row to that same index.
        val builder = AlertDialog.Builder(mActivity)
        val datesArray = getDateFormat()
        builder
            .setSingleChoiceItems(
                datesArray,
                preferences.getInt("Date_formatIndex", 5)
            ) { dialog, which ->
                dialog.cancel()
                edit.putInt(
                    "Date_formatIndex",
                    which
                ).commit()
                // Reloaded by the current company DBID so the write goes to that company's row. If
                // no row is found, only the preference changes.
                settingDao =
                    myApplication.databaseAccess.getSettingByCompanyId(preferences.getString("currentCompany_DBID",""))
                if (settingDao != null) {
                    settingDao!!.dateformat = which
                    myApplication.databaseAccess.updateSetting(settingDao)
                    SyncManager.uploadSetting(settingDao!!,myApplication)
                }
                // The label uses datestrings, built at construction, indexed by the choice. For
                // example, choosing the fourth entry (which = 3) shows datestrings[3].
                tv_date_format.text = datestrings[which]
            }
        val setDate_FormatDialog = builder.create()
        setDate_FormatDialog.show()
    }


    /**
     * Opens the change-passcode screen when NOTPASSCODE is true and the set-passcode screen
     * otherwise. query() shows the same flag as on or off.
     */
    private fun setpasscode() {
        if (preferences.getBoolean(
                "NOTPASSCODE",
                false
            )
        ) {
            val mainpage = Intent()
            mainpage.setClass(
                mActivity,
                ChangePassSettingActivity::class.java
            )
            startActivity(mainpage)
        } else {
            val mainpage = Intent()
            mainpage.setClass(
                mActivity,
                SetPassSettingActivity::class.java
            )
            startActivity(mainpage)
        }
    }

    private fun exit() {
        this.setResult(RESULT_OK, Intent())
        this.finish()
    }

    /**
     * Every finish, including from exit(), applies InvoiceHelper's enter transition after
     * super.finish(). It pairs with the exit transition that onCreate applies before
     * super.onCreate.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.instance.applyEnterTransition(this)
    }


    private fun showTax() {
        // taxcalcuation values 1 to 4 map to the four labels, with 1 as the default. Any other
        // value leaves the buffer empty, and the tax row shows a blank label.
        val taxCalcuation = preferences.getInt("taxcalcuation", 1)
        val stringBuffer = StringBuffer()
        when (taxCalcuation) {
            1 -> {
                stringBuffer.append(mActivity.getString(R.string.on_the_total))
            } //Tax on total
            2 -> {
                stringBuffer.append(mActivity.getString(R.string.deducted))
            } //Tax deducted
            3 -> {
                stringBuffer.append(mActivity.getString(R.string.per_item))
            } //Tax per item
            4 -> {
                stringBuffer.append(mActivity.getString(R.string.none))
            } //None
        }

        tv_tax_type.text = stringBuffer.toString()


    }

    //返回日期格式
    private fun getDateFormat(): Array<String> {
        // Positions 0 to 10 are the format indexes, matching the Date_formatIndex values stored by
        // setdateformat() and read by query().
        val datesArray = arrayOf(
            AppUtils.formatDate(Date(), 0),
            AppUtils.formatDate(Date(), 1),
            AppUtils.formatDate(Date(), 2),
            AppUtils.formatDate(Date(), 3),
            AppUtils.formatDate(Date(), 4),
            AppUtils.formatDate(Date(), 5),
            AppUtils.formatDate(Date(), 6),
            AppUtils.formatDate(Date(), 7),
            AppUtils.formatDate(Date(), 8),
            AppUtils.formatDate(Date(), 9),
            AppUtils.formatDate(Date(), 10)
        )
        return datesArray
    }

    /**
     * Shows the reminder_switch flag using the shared passcode on and off strings.
     */
    private fun showreminders() {
        if (preferences.getBoolean("reminder_switch", false)) {
            tv_reminder.text = mActivity.getString(R.string.passcode_on)
        } else {
            tv_reminder.text = mActivity.getString(R.string.passcode_off)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition is applied before super.onCreate, so it is set up before the window
        // content exists.
        InvoiceHelper.instance.applyExitTransition(this)
        super.onCreate(savedInstanceState)
        mActivity = this
        myApplication = application as MyApplication
        preferences = mActivity.getSharedPreferences(
            "tinyinvoice",
            MODE_PRIVATE
        )


        edit = preferences.edit()


        // Phones are locked to portrait. Tablets (isPad) keep rotation and pan the window for the
        // soft keyboard instead.
        if (!preferences.getBoolean("isPad", false)) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }


        // Publishes mHandler on the application, so other code can post messages 100, 101 and 122
        // to this screen.
        myApplication.settingActivityHandler = mHandler
        db = myApplication.databaseAccess

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // setContentView must come before initVIewAndListener, whose findViewById calls need the
        // inflated layout.
        setContentView(R.layout.activity_setting)
        AppUtils.setStatusBarColor(mActivity, mActivity.getColor(R.color.color_ffEDEDED))
        dialogUtils = DialogUtils()
        initVIewAndListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Delegates to hideProgressDialog, whose guard decides whether the dialog is dismissed.
        hideProgressDialog()
    }

    override fun onResume() {
        // Runs on every return to this screen, so the company count and the labels reflect changes
        // made in child activities.
        super.onResume()
        companysize = myApplication.databaseAccess.getCompanyCount()
        transactionsize =myApplication.databaseAccess.transactionCount
        // isQuey starts false, so query() runs on every resume unless something sets the flag to
        // true.
        if (!isQuey) {
            query()
        }
    }

     /**
      * Public flag; while true, onResume skips refreshing the labels.
      */
     var isQuey = false

    /**
     * Refilled from R.string.dothao on every query().
     */
    var douhao: String = ""

    /**
     * Refreshes every label from preferences: style and PDF color, logo, tax, reminders, year
     * start, language, date format, currency, default terms, both shipping switches and passcode
     * state. It reads preferences only, except that changing isChecked on the switches fires their
     * write-back listeners.
     */
    fun query() {
        AppLog.logDebug("SaveLogoLauncher33333:")
        // Covers a call before onCreate has opened the preferences.
        if (!::preferences.isInitialized) {
            preferences = myApplication.appPreferences
            edit = preferences.edit()
        }
        douhao = mActivity.resources.getString(R.string.dothao)
        // Unset values default to the "CLASSIC" style and PDF color 10. AppUtils turns them into
        // the drawable and color resources.
        val defulatstyle = preferences.getString("setting_defaultstyle","CLASSIC")
        iv_style.setImageDrawable(ContextCompat.getDrawable(mActivity, AppUtils.styleDrawableRes(defulatstyle)))
        val setting_pdfcolor = preferences!!.getInt("DEFULAT_PDFCOLOR",10)
        iv_style.setBackgroundColor(ContextCompat.getColor(mActivity,AppUtils.pdfColorRes(setting_pdfcolor)))
        val iamgeLogoPath = preferences!!.getString("currentCompany_logoPath", "")
        // An empty path, or a path whose file no longer exists, shows the no_logo drawable and the
        // add-logo text. An existing file is loaded into iv_Logo asynchronously by BitmapLoader.
        if ("" != iamgeLogoPath) {
            val logFile = File(iamgeLogoPath)
            if (logFile.exists()) {
                val picInLocal: Bitmap? = null
                val bitmapLoader = BitmapLoader()
                bitmapLoader.loadImageAsync(iv_Logo, null,iamgeLogoPath, 1)
                tv_edit_logo.text = mActivity.getString(R.string.edit_logo)
                myApplication.isSyncRunning = true
            } else {
                iv_Logo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.no_logo))
                tv_edit_logo.text = mActivity.getString(R.string.textview_addlogo)
                myApplication.isSyncRunning = false
            }
        } else {
            tv_edit_logo.text = mActivity.getString(R.string.textview_addlogo)
            iv_Logo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.no_logo))
            myApplication.isSyncRunning = false
        }

        showTax()


        showreminders()

        val yearstarts = preferences!!.getString("setting_yearstarts", "Jan")
        // The stored value is a key, "Jan" by default, and getYearStartLabel turns it into the
        // text shown.
        tv_year_starts.text = AppUtils.getYearStartLabel(mActivity, yearstarts)

        tv_language.text = LanguageHelper.getLanguageLabel(mActivity)

        val dateformat = preferences!!.getInt("Date_formatIndex", 5)
        // Index 5 is used when nothing is stored, matching the preselection in setdateformat().
        tv_date_format.text = datestrings[dateformat]

        val currency = preferences!!.getString("setting_currency", "$")
        // The currency string is shown exactly as stored, "$" when unset.
        tv_c_c.text = currency

        val defaultTerms = preferences!!.getString("setting_defaultterms", "30 Days")
        // Terms are stored as a key, "30 Days" by default, and shown through getTermsLabel.
        tv_default_terms.text = AppUtils.getTermsLabel(mActivity, defaultTerms)


        // Setting isChecked fires setShippingField's listener only when the value changes.
        // Visibility is also set here, so it is correct even when the listener does not fire.
        if(preferences!!.getBoolean("setting_shippingfields",false)){
            "" + mActivity.resources.getString(R.string.passcode_on)
            switch_shipping_fields.isChecked = true
            rl_shipping_in_pdf.visibility = View.VISIBLE
        }else{
            "" + mActivity.resources.getString(R.string.passcode_off)
            switch_shipping_fields.isChecked = false
            rl_shipping_in_pdf.visibility = View.GONE
        }

        // The in-PDF switch defaults to on when never saved, while the main shipping switch
        // defaults to off.
        if(preferences!!.getBoolean("setting_shipping_exported_pdf",true)){
            mActivity.resources.getString(R.string.setting_shipping_showpdf)
            switch_shipping_in_pdf.isChecked = true
        }else{
            mActivity.resources.getString(R.string.setting_shipping_hidepdf)
            switch_shipping_in_pdf.isChecked = false
        }

        if (preferences!!.getBoolean("NOTPASSCODE", false)) {
            tv_setting_security.text =
                mActivity.resources.getString(R.string.passcode_on)
        } else {
            tv_setting_security.text =
                mActivity.resources.getString(R.string.passcode_off)
        }
    }


    /**
     * Finds the current month by comparing the displayed label with each name from getMonthNames.
     * The last match wins, and -1 remains when none matches. OK shows the chosen name and stores
     * its toYearStartKey value under setting_yearstarts and its index under
     * setting_yearstarts_int. It then writes the same key into the company's settings row.
     */
    @SuppressLint("InflateParams")
    fun showMonthPicker() {

        var monthIndex = -1
        for (i in AppUtils.getMonthNames(mActivity).indices) {
            if (AppUtils.getMonthNames(mActivity)[i] == tv_year_starts.text.toString()) {
                monthIndex = i
            }
        }

        val inflater = mActivity.layoutInflater
        // inflater解析:用于把xml布局文件转换成View对象
        view = inflater.inflate(R.layout.setting_month_1, null) as RelativeLayout
        //从inflater解析的View中，查找Id为number_sound_1的View对象
        numberpickerMonth = view .findViewById<View>(R.id.number_sound_1) as NumberPicker
        numberpickerMonth.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS // 设置编辑框不可输入
        numberpickerMonth.displayedValues = AppUtils.getMonthNames(mActivity)
        // The range 0..size-1 makes the picker value a direct index into the month-name array. For
        // example, twelve names give 0..11.
        numberpickerMonth.maxValue = AppUtils.getMonthNames(mActivity).size - 1
        numberpickerMonth.minValue = 0
        // Scrolling stops at the first and last month instead of wrapping around.
        numberpickerMonth.wrapSelectorWheel = false
        numberpickerMonth.value = monthIndex

        monthDialog = AlertDialog.Builder(mActivity)
        monthDialog.setTitle(mActivity.resources.getString(R.string.month))
        monthDialog.setIcon(null)
        monthDialog.setCancelable(true)

        monthDialog.setView(view)
        monthDialog.setNegativeButton(
            mActivity.resources.getString(R.string.cancel)
        ) { dialog, _ -> dialog.cancel() }
        .setPositiveButton(mActivity.resources.getString(R.string.textview_button_ok)) { dialog, _ ->
            tv_year_starts.text =
                AppUtils.getMonthNames(mActivity)[numberpickerMonth.value]

            edit.putString(
                "setting_yearstarts",
                AppUtils.toYearStartKey(mActivity, AppUtils.getMonthNames(mActivity)[numberpickerMonth.value])
            )
            edit.putInt("setting_yearstarts_int",(numberpickerMonth.value))
            // Both year-start keys are saved in a single commit.
            edit.commit()
            // Reloaded by the current company DBID before writing. If no row is found, only the
            // preferences change.
            settingDao =
                myApplication.databaseAccess.getSettingByCompanyId(preferences.getString("currentCompany_DBID",""))
            if (settingDao != null) {
                settingDao!!.yearstarts = AppUtils.toYearStartKey(mActivity, AppUtils.getMonthNames(mActivity)[numberpickerMonth.value])
                myApplication.databaseAccess.updateSetting(settingDao)
                SyncManager.uploadSetting(settingDao!!, myApplication)
            }
            dialog.cancel()
        }.create()
        monthDialog.show()

    }

/*
   Terms dialog
     */
    //Terms
    @SuppressLint("InflateParams")
    fun showTrerms() {
        // Preselects the option whose label equals the one on screen, or -1 when none does. A
        // choice stores termsToKey of the label, not the label, in both the preferences and the
        // settings row. query() turns the key back into a label with getTermsLabel.
        var termIndex = -1
        for (i in AppUtils.getTermsOptions(mActivity).indices) {
            if (AppUtils.getTermsOptions(mActivity)[i] == tv_default_terms.text.toString()) {
                termIndex = i
            }
        }
        val builder = AlertDialog.Builder(mActivity)
        builder
            .setSingleChoiceItems(
                AppUtils.getTermsOptions(mActivity),
                termIndex
            ) { dialog, which ->

                edit.putString("setting_defaultterms",
                    AppUtils.termsToKey(mActivity, AppUtils.getTermsOptions(mActivity)[which])
                )
                edit.commit()
                tv_default_terms.text =
                    AppUtils.getTermsOptions(mActivity)[which]
                settingDao =
                    myApplication.databaseAccess.getSettingByCompanyId(preferences.getString("currentCompany_DBID",""))
                if (settingDao != null) {
                    settingDao!!.defaultterms = AppUtils.termsToKey(mActivity, AppUtils.getTermsOptions(mActivity)[which])
                    myApplication.databaseAccess.updateSetting(settingDao)
                    SyncManager.uploadSetting(settingDao!!, myApplication)
                }
                dialog.cancel()
            }
        val setTrersmDialog = builder.create()
        setTrersmDialog.show()
    }

    private fun showToast(message: String?) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show()
    }


    /**
     * Does nothing before onCreate has set mActivity or once the activity is finishing. Otherwise
     * it dismisses the dialog only if it is showing.
     */
    fun hideProgressDialog() {
        // 检查Activity是否有效（未结束）
        if (!::mActivity.isInitialized || mActivity.isFinishing) {
            return
        }
        progressDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }


    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls reuse it and
     * change the title and message only while it is hidden, so a call while it is showing keeps
     * the old text.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            AppLog.logDebug("isShowingisShowing1111111:")
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (!progressDialog!!.isShowing) {
            AppLog.logDebug("isShowingisShowing:")
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
            progressDialog!!.show()
        }
        AppLog.logDebug("isShowingisShowing2222:" + progressDialog!!.isShowing)
    }

    override fun onClick(view: View) {
        // Most rows must pass AppUtils.isClickAllowed() before acting. The date-format and
        // default-terms rows open their dialogs without that check.
        when (view.id) {
            R.id.rl_template_style -> {//Template Style
                // Needs at least one company, counted in onResume. Otherwise an info dialog asks
                // the user to add one.
                if(companysize>0){
                    if (AppUtils.isClickAllowed()){
                        // Clears isPriviewCompanyLogoAdd before opening the style screen.
                        edit!!.putBoolean("isPriviewCompanyLogoAdd",false).commit()
                        startActivity(Intent(mActivity,DefulatStyleActivity::class.java))
                    }
                }else{
                    dialogUtils!!.showInfoDialog(mActivity, "", resources.getString(R.string.Pleaseaddacompanyfirst));
                }
            }
            R.id.rl_edit_logo -> {//Edit logo
                if (AppUtils.isClickAllowed()){
                    // Folders and the file name are prepared before the photo-source dialog, so
                    // any launcher it triggers finds file1, file7 and IMAGE_FILE_NAME set. The
                    // name is the company DBID plus ".png"; for example, DBID abc gives abc.png.
                    makefolder()
                    myApplication.cameraCaller = 1005
                    IMAGE_FILE_NAME = preferences.getString("currentCompany_DBID","")+".png"
                    // setRequestPermissions receives a block that opens the camera into file7 with
                    // cameraLauncher. The photo-source dialog is then shown with both launchers.
                    setRequestPermissions {
                        InvoiceHelper.instance.openCameraForImage(mActivity,file7, IMAGE_FILE_NAME,cameraLauncher)
                    }
                    InvoiceHelper.instance.showPhotoSourceDialog(mActivity,"",file7,IMAGE_FILE_NAME,5,preferences,cameraLauncher,chooseLauncher)

                }
            }
            R.id.rl_labels -> { //Labels
                if (AppUtils.isClickAllowed()) {
                    startActivity(Intent(mActivity, LabelsActivity::class.java))
                }
            }
            R.id.cl_tax_setting -> { //Tax Setting
                if (AppUtils.isClickAllowed()) {
                    startActivity(Intent(mActivity, TaxSettingActivity::class.java))
                }
            }
            R.id.rl_payment_info -> { //Payment Info
                if (AppUtils.isClickAllowed()) {
                    startActivity(Intent(mActivity, SettingPaymentinfoActivity::class.java))
                }
            }
            R.id.rl_reminder -> { //Reminders
                if (AppUtils.isClickAllowed()) {
                    startActivity(Intent(mActivity, SettingReminderActivity::class.java))
                }
            }
            R.id.rl_year_starts -> { //Year Starts on
                if (AppUtils.isClickAllowed()) {
                    showMonthPicker()
                }
            }
            R.id.rl_language -> { //Language
                if (AppUtils.isClickAllowed()) {
                    val languageIntent = Intent(mActivity,LanguageActivity::class.java)
                    mActivity!!.startActivity(languageIntent)
                }
            }
            R.id.rl_date_format -> { //Date Format
                setdateformat()
            }
            R.id.cl_c_c -> { //Currency Country
                if (AppUtils.isClickAllowed()) {
                    startActivity(Intent(mActivity, Country_CurrencyActivity::class.java))
                }
            }
            R.id.rl_default_terms-> { //Default Terms
                showTrerms()
            }
            R.id.rl_default_comment->{ //Default Comment
                if (AppUtils.isClickAllowed()) {
                    // Clears isComents before opening the comment screen.
                    edit.putBoolean("isComents",false).commit()
                    startActivity(Intent(mActivity, SettingCommentActivity::class.java))
                }
            }
            R.id.rl_email-> {//defualtEmailActivity
                if (AppUtils.isClickAllowed()){
                    startActivity(Intent(mActivity,EmailCcBccActivity::class.java))
                }
            }
            R.id.rl_security->{//security
                if (AppUtils.isClickAllowed()){
                    // setpasscode() chooses the set or change screen from NOTPASSCODE.
                    setpasscode()
                }
            }
            R.id.rl_trash->{//Trash
                if (AppUtils.isClickAllowed()){
                    startActivity(Intent(mActivity,TrashActivity::class.java))
                }
            }


        }
    }




    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
    }
}
