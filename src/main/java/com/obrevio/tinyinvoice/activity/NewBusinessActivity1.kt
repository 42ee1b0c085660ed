/*
 * Runs the screen for creating a new business profile: each fixed row shows its value in a
 * TextView and swaps to an EditText with a clear icon while it is being edited. Up to five extra
 * address lines and five custom fields can be added; the custom fields are edited through
 * NewFieldActivity, and fieldLauncher writes the reply back into FieldList. A logo is captured or
 * picked, then cropped by CropActivity. SaveLogoLauncher loads the crop into the logo view and
 * sets uritempFile, which later decides whether tapping the logo row offers to pick a logo or to
 * change or remove it. Saving checks the email and asks through ApplySettingDialog whether to keep
 * the current settings. setSetting then calls newCompanySave, which inserts the company and its
 * field rows under the CompanyDBID generated in onCreate, starts the upload, makes the new company
 * current in preferences and closes the screen.
 */
package com.obrevio.tinyinvoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnFocusChangeListener
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.CompanyDao
import com.obrevio.tinyinvoice.dao.CompanyDetailDao
import com.obrevio.tinyinvoice.filter.CropActivity
import com.obrevio.tinyinvoice.view.ApplySettingDialog
import com.obrevio.tinyinvoice.view.TwoButtonBottomDialog

import app.util.AnalyticsTracker
import app.util.AppLog
import app.util.AppUtils
import app.util.DialogUtils
import app.util.InvoiceFiles
import app.util.InvoiceHelper
import app.util.RequestCallback
import app.util.SyncManager

import java.io.File
import java.io.FileNotFoundException
import java.io.Serializable
import java.util.Date

/**
 * Serves as the OnClickListener for the five top-level rows that initView wires to it. It is also
 * the Handler.Callback behind mhandler and an OnRefreshListener whose onRefresh does nothing.
 */
class NewBusinessActivity1 : BaseActivity(), View.OnClickListener, Handler.Callback,
    OnRefreshListener {
    private var myApplication: MyApplication? = null
    private var mActivity: NewBusinessActivity1? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Logo folder path, built by makefolder under the storage root; file1 is its File.
     */
    private var root_Path1: String? = null
    /**
     * Folder for the uncropped camera picture; file7 is its File. Both Files stay null when
     * onCreate finds no storage, because makefolder is skipped.
     */
    private var root_Path7: String? = null
    private var file1: File? = null
    /**
     * Uri of the cropped logo file, or null when no logo is shown. The logo row click branches on
     * it, and newCompanySave stores its path as the company's local image path.
     */
    private var uritempFile: Uri? = null
    private var file7: File? = null

    /**
     * Set in onCreate to CompanyDBID plus ".png". The same name is used in file7 for the raw
     * picture and in file1 for the cropped logo, so each new company gets its own logo file.
     */
    private var IMAGE_FILE_NAME : String = ""

    private var tv_business_cancel: TextView? = null
    private var rl_business_save: RelativeLayout? = null
    private var tv_business_save: TextView? = null
    private var business_scrollview: NestedScrollView? = null
    private var cl_business_name: ConstraintLayout? = null
    private var tv_business_name_title: TextView? = null
    private var tv_business_name: TextView? = null
    private var et_business_name: EditText? = null
    private var iv_business_name_cancel: ImageView? = null
    private var cl_business_logo: ConstraintLayout? = null
    private var tv_business_logo_title: TextView? = null
    private var tv_add_logo: TextView? = null
    private var iv_Logo: ImageView? = null
    private var iv_edit_logo_right: ImageView? = null
    private var tv_address_title: TextView? = null
    private var cl_address1: ConstraintLayout? = null
    private var tv_address1_title: TextView? = null
    private var tv_address1: TextView? = null
    private var et_address1: EditText? = null
    private var iv_address1_cancel: ImageView? = null
    private var cl_address2: ConstraintLayout? = null
    private var tv_address2_title: TextView? = null
    private var tv_address2: TextView? = null
    private var et_address2: EditText? = null
    private var iv_address2_cancel: ImageView? = null
    private var address_line1: View? = null
    private var cl_address3: ConstraintLayout? = null
    private var tv_address3_title: TextView? = null
    private var tv_address3: TextView? = null
    private var et_address3: EditText? = null
    private var iv_address3_cancel: ImageView? = null
    private var address_line2: View? = null
    private var ll_field_address: LinearLayout? = null
    private var cl_new_address_field: ConstraintLayout? = null
    private var tv_new_address_field: TextView? = null
    private var tv_contactInfo_title: TextView? = null
    private var cl_contact: ConstraintLayout? = null
    private var tv_contact_title: TextView? = null
    private var tv_contact: TextView? = null
    private var et_contact: EditText? = null
    private var iv_contact_cancel: ImageView? = null
    private var contact_info_line1: View? = null
    private var cl_mobile: ConstraintLayout? = null
    private var tv_mobile_title: TextView? = null
    private var tv_mobile: TextView? = null
    private var et_mobile: EditText? = null
    private var iv_mobile_cancel: ImageView? = null
    private var contact_info_line2: View? = null
    private var cl_email: ConstraintLayout? = null
    private var tv_email_title: TextView? = null
    private var tv_email: TextView? = null
    private var et_email: EditText? = null
    private var iv_email_cancel: ImageView? = null
    private var contact_info_line3: View? = null
    private var cl_phone: ConstraintLayout? = null
    private var tv_phone_title: TextView? = null
    private var tv_phone: TextView? = null
    private var et_phone: EditText? = null
    private var iv_phone_cancel: ImageView? = null
    private var contact_info_line4: View? = null
    private var cl_fax: ConstraintLayout? = null
    private var tv_fax_title: TextView? = null
    private var tv_fax: TextView? = null
    private var et_fax: EditText? = null
    private var iv_fax_cancel: ImageView? = null
    private var contact_info_line5: View? = null
    private var cl_website: ConstraintLayout? = null
    private var tv_website_title: TextView? = null
    private var tv_website: TextView? = null
    private var et_website: EditText? = null
    private var iv_website_cancel: ImageView? = null
    private var business_additional: LinearLayout? = null
    private var tv_additional_title: TextView? = null
    private var ll_fields: LinearLayout? = null
    private var cl_addition: ConstraintLayout? = null
    private var tv_addition_title: TextView? = null
    private var tv_addition: TextView? = null
    private  var iv_addition: ImageView? = null
    private var addition_line: View? = null
    private var tv_additional_des: TextView? = null
    private var cl_add_new_field: ConstraintLayout? = null
    private var tv_new_field: TextView? = null
    private var field_View: View? = null
    private var address_field_View: View? = null

    /**
     * A fresh uuid per activity instance. It becomes the company's id and the belongComID of any
     * field row without one, and it is written under "Company_DBID" before the field editor or the
     * logo source dialog opens.
     */
    private var CompanyDBID: String = ""
    /**
     * Set to true by NewAddressField and reset to false by initAddressField within the same call.
     * While it is true, the address focus listeners skip their collapse step.
     */
    private var isClickAddress: kotlin.Boolean = false
    /**
     * Trimmed text of the extra address lines only, in row order, captured by setAddressField from
     * address_ets. initAddressField rebuilds the rows from it, and newCompanySave joins it into
     * AddressDetail.
     */
    private val AddressFields: ArrayList<String?> = arrayListOf()
    /**
     * Pipe-joined non-empty extra address lines, or "|" when there are none. It is rebuilt on
     * every save.
     */
    private var AddressDetail: String = ""
    private var myDetail: ArrayList<String> = arrayListOf()

    private var strMyDetail: String = ""
    private var companyDetailList:  ArrayList<CompanyDetailDao> = arrayListOf()

    /**
     * Field rows inserted by the latest save, passed to SyncManager for upload. Each save clears
     * it first, so it never carries rows from an earlier save.
     */
    private val updatecompanyDetailList :  ArrayList<CompanyDetailDao> = arrayListOf()

    /**
     * FieldName and FieldContent hold the custom field names and contents joined with "|", in
     * FieldList order. A single "|" is stored when the list is empty.
     */
    private var FieldName: String = ""
    private var FieldContent: String = ""

    /**
     * Three parallel lists indexed by extra address row: the same index in address_tvs,
     * address_ets and address_ivs always refers to the same inflated row.
     */
    private val address_tvs: ArrayList<TextView?> = arrayListOf()
    private val address_ets: ArrayList<EditText?> = arrayListOf()
    private val address_ivs: ArrayList<ImageView?> = arrayListOf()

    private var isRefresh: kotlin.Boolean = false


    /**
     * Custom fields added in this session. fieldLauncher adds, replaces or removes entries,
     * initAddFieldLayout renders them, and newCompanySave inserts them and then empties the list.
     */
    var FieldList: ArrayList<CompanyDetailDao> = arrayListOf()

    /**
     * Delivers messages to handleMessage because the activity itself is passed as the callback.
     */
    private val mhandler: Handler = Handler(this@NewBusinessActivity1)
    /**
     * Routes clicks from the cancel, save, logo, new address line and new field rows, which are
     * all wired in initView.
     */
    override fun onClick(v: View) {
        // Every click in this screen is gated by AppUtils.canClick, so rapid repeated taps are
        // ignored.
        if (AppUtils.canClick()) {
            when (v.id) {
                R.id.tv_business_cancel -> {
                    // Resets the application-level address and detail data before closing, so
                    // nothing from this unsaved form remains on MyApplication.
                    clearListData()
                    finish()
                }

                R.id.rl_business_save -> {
                    // The email is only checked when it is non-empty after trimming. An invalid
                    // address shows a warning and returns, so nothing is saved.
                    val contactEmail = et_email!!.text.toString().trim { it <= ' ' }
                    if ("" != contactEmail) {
                        val email = et_email!!.text.toString().trim { it <= ' ' }
                        if (!AppUtils.isValidEmail(email)) {
                            DialogUtils.showWarning(
                                mActivity!!, mActivity!!.resources.getString(
                                    R.string.textview_emailaddressiserror
                                )
                            )
                            return
                        }
                    }

                    // Save also needs a non-empty trimmed name. A name of "  " trims to "" and the
                    // tap is ignored without any message.
                    val companyname = et_business_name!!.text.toString().trim { it <= ' ' }
                    if (companyname.length > 0) {

                        ShowApplySetting()
                    }
                }

                R.id.cl_business_logo ->{
                    DialogUtils.hideKeyboard(mActivity, et_business_name)
                    // No logo yet means the photo source dialog opens. Once a cropped logo is
                    // shown, the change or remove sheet opens instead.
                    if(uritempFile == null) {
                        setLogo();
                    }else{
                        EditLogo();
                    }
                }

                R.id.cl_new_address_field->{
                    NewAddressField()
                }

                R.id.cl_add_new_field ->{
                    // commit writes synchronously, so the value is stored before NewFieldActivity
                    // starts.
                    editor!!.putString("Company_DBID", CompanyDBID).commit()
                    val new_field_int = Intent(mActivity, NewFieldActivity::class.java)
                    // Position -1, mirrored in selectedIndex, starts the editor for a new field,
                    // unlike the row clicks in initAddFieldLayout, which pass a real index and the
                    // existing dao.
                    new_field_int.putExtra("BusinessField_Position", -1)
                    myApplication!!.selectedIndex = -1

                    fieldLauncher.launch(new_field_int)
                }
            }
        }
    }

    /**
     * Receives the reply from NewFieldActivity. A non-OK result or missing data leaves FieldList
     * untouched; otherwise the action code selects append, replace or remove, and the field list
     * layout is rebuilt.
     */
    private val fieldLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object :
            ActivityResultCallback<ActivityResult?> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result != null) {
                    if (result.resultCode == RESULT_OK) {
                        if(result.data == null){
                            return
                        }

                        // The action defaults to -1 when the extra is missing. No branch below
                        // matches it, but the layout is still rebuilt. The position defaults to 0.
                        val select_field = result.data!!.getIntExtra("BusinessField_IsRemoveORAdd", -1)
                        val position = result.data!!.getIntExtra("BusinessField_Position", 0)
                        var fieldDao : CompanyDetailDao ?= null;
                        // On API 33 and above the typed overload of getSerializableExtra is used;
                        // older versions use the untyped call with a cast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            fieldDao = result.data!!.getSerializableExtra(
                                "BusinessFieldDao",
                                CompanyDetailDao::class.java
                            )
                        } else {
                            fieldDao = result.data!!.getSerializableExtra("BusinessFieldDao" ) as CompanyDetailDao
                        }
                        // Action 1 appends the dao, 0 replaces the entry at position, and 2
                        // removes it. For example, action 0 with position 2 overwrites the third
                        // field.
                        when(select_field){
                            1 ->{
                                FieldList.add(fieldDao!!)
                            }
                            0 ->{
                                FieldList.set(position, fieldDao!!)
                            }
                            2 ->{
                                FieldList.removeAt(position)
                            }
                        }
                        // Runs after every OK reply so the rows, their index tags and the
                        // five-field limit match FieldList again.
                        initAddFieldLayout()
                    }
                }
            }
        })

    /**
     * Builds a CompanyDao from the form, inserts it and its field rows, hands both to SyncManager,
     * and makes the company current in preferences. It is only called from setSetting, after the
     * apply-settings dialog has been answered.
     */
    private fun newCompanySave() {
        // Refreshes AddressFields from the edit boxes first, so lines still being typed are
        // included. Every value here is read from an EditText, which keeps its latest text even
        // after its row has switched back to a TextView.
        setAddressField()
        val companyDao = CompanyDao()
        companyDao.companyDBID = CompanyDBID
        companyDao.companyFax = et_fax!!.text.toString().trim { it <= ' ' }
        // The three fixed address lines fill the area, city and country columns; extra lines go
        // only into companyAddressDetail.
        companyDao.addressArea = et_address1!!.text.toString().trim { it <= ' ' }
        companyDao.addressCity = et_address2!!.text.toString().trim { it <= ' ' }
        companyDao.addressCountry = et_address3!!.text.toString().trim { it <= ' ' }
        companyDao.addressWebsite = et_website!!.text.toString().trim { it <= ' ' }
        companyDao.companyPhoneNum = et_phone!!.text.toString().trim { it <= ' ' }
        companyDao.companyMobileNum = et_mobile!!.text.toString().trim { it <= ' ' }
        // An empty trimmed name is stored as "Business Name". This matches the name
        // ShowApplySetting shows in the dialog for the same case.
        if (("" != et_business_name!!.text.toString().trim { it <= ' ' })) {
            companyDao.companyName = et_business_name!!.text.toString().trim { it <= ' ' }
        }else{
            companyDao.companyName = "Business Name"
        }
        companyDao.syncStatus = 0
        companyDao.primaryCompany = 2
        companyDao.isActiveBusiness = "1";
        companyDao.companyContactName = et_contact!!.text.toString().trim { it <= ' ' }
        val logoPath:String?
        if (uritempFile != null) {
            logoPath = uritempFile!!.path
        }else{
            logoPath =""
        }
        companyDao.imageInLocalpath = logoPath
        // The access time is stored twice: as a formatted date and as epoch milliseconds.
        companyDao.accessDate = AppUtils.formatDate(Date())
        companyDao.accessDatetime = System.currentTimeMillis()

        FieldName = ""
        FieldContent = ""

        // Joins in list order. Fields named "Tax" and "Reg" with contents "A1" and "B2" give
        // FieldName "Tax|Reg" and FieldContent "A1|B2".
        if(FieldList!!.size >0) {
            for (i in 0 until FieldList!!.size) {
                if (i == 0) {
                    FieldName = FieldList!!.get(i).detailName
                    FieldContent = FieldList!!.get(i).fieldContent
                } else {
                    FieldName += "|" + FieldList!!.get(i).detailName
                    FieldContent += "|" + FieldList!!.get(i).fieldContent
                }
            }
        }

        // Empty lines are skipped, so no separator appears for them. The lines "", "Unit 4" and
        // "Dock Rd" give "Unit 4|Dock Rd".
        AddressDetail = ""
        if(AddressFields.size >0) {
            for (i in 0 until AddressFields.size) {
                val addressField: String = AddressFields[i]!!
                if (addressField.isEmpty()) {
                    continue
                }
                if (AddressDetail.isEmpty()) {
                    AddressDetail = addressField
                } else {
                    AddressDetail += "|$addressField"
                }
            }
        }

        // Each joined value falls back to a single "|" when it came out empty.
        if ("" == FieldName) {
            FieldName = "|"
        }
        if ("" == FieldContent) {
            FieldContent = "|"
        }
        if ("" == AddressDetail) {
            AddressDetail = "|"
        }
        companyDao.companyEmail = et_email!!.text.toString().trim { it <= ' ' }
        companyDao.updataTag = 1
        companyDao.dataCreationVersion =
            AppUtils.getAppVersion(mActivity)
        companyDao.companyAddressDetail = AddressDetail
        companyDao.companyFieldName = FieldName
        companyDao.companyFieldContent = FieldContent
        companyDao.isActiveBusiness = "1";

        // The company row is inserted before its detail rows.
        myApplication!!.getDatabaseAccess().insertCompany(companyDao)

        updatecompanyDetailList.clear()
        // Each field gets this company's id if it has none, then sortCode 7 plus its index (the
        // first field 7, the third 9), then updataTag 1. It is then inserted and queued for
        // upload.
        for (i in 0 until FieldList!!.size) {
            if("" == FieldList!!.get(i).belongComID){
                FieldList!!.get(i).belongComID =CompanyDBID
            }
            FieldList!!.get(i).sortCode = 7 + i;
            FieldList!!.get(i).updataTag = 1
            myApplication!!.getDatabaseAccess().insertCompanyDetail(FieldList!!.get(i))
            updatecompanyDetailList.add(FieldList!!.get(i))
        }

        // FieldList is emptied after insertion; the same dao objects remain in
        // updatecompanyDetailList for the upload call below.
        FieldList!!.clear()

        // The app-wide current company is set before the upload starts.
        myApplication!!.companyDao = companyDao
        SyncManager.uploadCompanyWithDetails(
            companyDao,
            updatecompanyDetailList,
            myApplication,
            preferences
        )

        // The new company becomes the current one in preferences. Every put here reaches storage
        // through the single commit at the end.
        editor!!.putString("currentCompany_DBID", companyDao.companyDBID)
        editor!!.putInt("PrimaryType", companyDao.primaryCompany!!)
        // A null path is stored as "" so the key always holds a string.
        if(companyDao.imageInLocalpath!= null){
            editor!!.putString("currentCompany_logoPath", companyDao.imageInLocalpath)
        }else{
            editor!!.putString("currentCompany_logoPath", "")
        }

        editor!!.putString("currentCompany_Name", companyDao.companyName)
        editor!!.putString("currentContact_Name", companyDao.companyContactName)
        // Counts businesses added on this device, for example 3 becomes 4. The new count is passed
        // to analytics.
        var Add_Business_Count = preferences!!.getInt("Add_Business_Count", 0)
        Add_Business_Count += 1;
        editor!!.putInt("Add_Business_Count", Add_Business_Count)
        editor!!.commit()
        AnalyticsTracker.getInstance().trackBusinessAddressSetting(myApplication, Add_Business_Count)
    }

    /**
     * Asks whether the current settings should carry over to the new business, then saves through
     * setSetting in either case.
     */
    private fun ShowApplySetting() {
        // The previous company's name is read here, before newCompanySave overwrites
        // "currentCompany_Name" with the new one.
        val companyName = preferences!!.getString("currentCompany_Name", "")
        var currentName = et_business_name!!.text.toString().trim { it <= ' ' }
        if ("" == et_business_name!!.text.toString().trim { it <= ' ' }) {
            currentName = "Business Name"
        }

        val applySettingDialog = ApplySettingDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            "",
            companyName,
            currentName
        )

        // Apply keeps the current settings (setSetting(false)); not applying resets them to
        // defaults before loading (setSetting(true)).
        applySettingDialog.setListener(object : ApplySettingDialog.ApplySettingListener {
            override fun onApply() {
                setSetting(false)
            }

            override fun onNotApply() {
                setSetting(true)
            }
        })

        // The dialog is only shown while the activity is not finishing.
        if (!mActivity!!.isFinishing) {
            applySettingDialog.show()
        }
    }

    /**
     * Wires the inline edit behaviour of every fixed row once. It is called at the end of
     * initView, after the fields have been emptied.
     */
    private fun editChanged() {
        setName()
        setAddress(tv_address1!!, et_address1!!, iv_address1_cancel!!)
        setAddress(tv_address2!!, et_address2!!, iv_address2_cancel!!)
        setAddress(tv_address3!!, et_address3!!, iv_address3_cancel!!)
        setContact()
        setMobile()
        setEmail()
        setPhone()
        setFax()
        setWebsite()

    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes
     * 21 px.
     */
    fun dip2px(dpValue: Float): Int {
        val scale = getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * The reverse conversion with the same rounding: 31 px at density 2.0 gives 15.5 + 0.5 = 16
     * dp.
     */
    fun px2dip(pxValue: Float): Int {
        val scale = getResources().getDisplayMetrics().density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Places the three fixed address lines at indices 0 to 2 of the parallel lists. initView and
     * initAddressField both clear these lists again.
     */
    private fun setAddresslist() {
        address_tvs.clear()
        address_ets.clear()
        address_ivs.clear()

        address_tvs.add(0,tv_address1)
        address_ets.add(0,et_address1)
        address_ivs.add(0,iv_address1_cancel)

        address_tvs.add(1,tv_address2)
        address_ets.add(1,et_address2)
        address_ivs.add(1,iv_address2_cancel)

        address_tvs.add(2,tv_address3)
        address_ets.add(2,et_address3)
        address_ivs.add(2,iv_address3_cancel)

    }

    /**
     * Attaches the four inline edit listeners to one fixed address line. The state of each line
     * lives in the listener objects, not in the shared lists.
     */
    private fun setAddress(tv_address: TextView, et_address: EditText, iv_address_cancel: ImageView) {
        tv_address.setOnClickListener(AddressClickListener(tv_address, et_address, iv_address_cancel))
        iv_address_cancel.setOnClickListener(AddressCancelListener(et_address))
        et_address.onFocusChangeListener = AddressFocusListener(tv_address, et_address, iv_address_cancel)
        et_address.addTextChangedListener(AddressTextWatcher(iv_address_cancel))
    }

    /**
     * Switches the line to edit mode: it hides the TextView, shows the EditText and clear icon,
     * copies the shown text across, and opens the keyboard with the cursor at the end.
     */
    private inner class AddressClickListener(private val tv_address: TextView, private val et_address: EditText, private val iv_address_cancel: ImageView) : OnClickListener {
        override fun onClick(v: View) {
            tv_address.visibility = View.GONE
            et_address.visibility = View.VISIBLE
            iv_address_cancel.visibility = View.VISIBLE
            et_address.setText(tv_address.text.toString())
            et_address.requestFocus()
            // The cursor goes to the trimmed length. Text reaching the TextView is trimmed on
            // focus loss, so this is normally the end of the text.
            et_address.setSelection(et_address.text.toString().trim { it <= ' ' }.length)
            DialogUtils.showKeyboard(et_address)
        }
    }

    /**
     * Only clears the text. The text watcher then hides the clear icon because the length drops to
     * 0.
     */
    private inner class AddressCancelListener(private val et_address: EditText) : OnClickListener {
        override fun onClick(v: View) {
            et_address.setText("")
        }
    }

    /**
     * On focus loss, unless isClickAddress is set, the line returns to display mode and its
     * trimmed text is copied back to the TextView.
     */
    private inner class AddressFocusListener(private val tv_address: TextView, private val et_address: EditText, private val iv_address_cancel: ImageView) : OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if(!isClickAddress && !hasFocus){
                tv_address.visibility = View.VISIBLE
                et_address.visibility = View.GONE
                iv_address_cancel.visibility = View.GONE
                tv_address.setText(et_address.text.toString().trim { it <= ' ' })
            }
        }
    }

    /**
     * The clear icon is visible only while the field has at least one character.
     */
    private inner class AddressTextWatcher(private val iv_address_cancel: ImageView) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if(s.length > 0){
                iv_address_cancel.visibility = View.VISIBLE
            }else{
                iv_address_cancel.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Replaces AddressFields with the trimmed text of every row in address_ets. Two rows holding "
     * Suite 9 " and "" give ["Suite 9", ""]; with no rows the result is empty.
     */
    private fun setAddressField() {
        AddressFields.clear()
        for (i in address_ets.indices) {
            AddressFields.add(address_ets.get(i)!!.text.toString().trim { it <= ' ' })
        }
    }

    /**
     * Same behaviour as the listener classes above, for the extra row at position. Each callback
     * looks the views up by index when it fires, so it acts on whatever row the lists hold at that
     * index at that time.
     */
    private fun setAddress(position: Int) {
        AppLog.logDebug("position:$position")
        address_tvs.get(position)!!.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View) {
                address_tvs.get(position)!!.visibility = View.GONE
                address_ets.get(position)!!.visibility = View.VISIBLE
                address_ivs.get(position)!!.visibility = View.VISIBLE
                address_ets.get(position)!!.setText(address_tvs.get(position)!!.text.toString())
                address_ets.get(position)!!.requestFocus()
                address_ets.get(position)!!.setSelection(address_ets.get(position)!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(address_ets.get(position))
            }
        })


        address_ivs.get(position)!!.setOnClickListener(object:OnClickListener {
            override fun onClick(v: View) {
                address_ets.get(position)!!.setText("")
            }
        })


        // This guard matters while NewAddressField rebuilds the rows: isClickAddress is still true
        // when removeAllViews runs, so any focus-loss callback raised then does not collapse the
        // row.
        address_ets.get(position)!!.onFocusChangeListener = object:OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if(!isClickAddress && !hasFocus){
                    address_tvs.get(position)!!.visibility = View.VISIBLE
                    address_ets.get(position)!!.visibility = View.GONE
                    address_ivs.get(position)!!.visibility = View.GONE
                    address_tvs.get(position)!!.setText(address_ets.get(position)!!.text.toString().trim { it <= ' ' })
                }
            }
        }


        address_ets.get(position)!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    address_ivs.get(position)!!.visibility = View.VISIBLE
                }else{
                    address_ivs.get(position)!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }


    /**
     * The same display/edit swap as the address lines, for the contact name. This focus listener
     * has no isClickAddress guard.
     */
    private fun setContact() {
        tv_contact!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_contact!!.visibility = View.GONE
                et_contact!!.visibility = View.VISIBLE
                iv_contact_cancel!!.visibility = View.VISIBLE
                et_contact!!.setText(tv_contact!!.text.toString().trim { it <= ' ' })
                et_contact!!.requestFocus()
                et_contact!!.setSelection(et_contact!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_contact)
            }
        })
        iv_contact_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_contact!!.setText("")
            }
        })

        // Focus loss returns the row to display mode and stores the trimmed text in the TextView.
        // The EditText keeps the untrimmed text, but newCompanySave trims it anyway.
        et_contact!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_contact!!.visibility = View.VISIBLE
                et_contact!!.visibility = View.GONE
                iv_contact_cancel!!.visibility = View.GONE
                tv_contact!!.text = et_contact!!.text.toString().trim { it <= ' ' }
            }
        }

        et_contact!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_contact_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_contact_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * The mobile row follows the same swap. Here the TextView text is copied untrimmed into the
     * edit box, and it was already trimmed on the last focus loss.
     */
    private fun setMobile() {
        tv_mobile!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_mobile!!.visibility = View.GONE
                et_mobile!!.visibility = View.VISIBLE
                iv_mobile_cancel!!.visibility = View.VISIBLE
                et_mobile!!.setText(tv_mobile!!.text.toString())
                et_mobile!!.requestFocus()
                et_mobile!!.setSelection(et_mobile!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_mobile)
            }
        })

        iv_mobile_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_mobile!!.setText("")
            }
        })

        et_mobile!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_mobile!!.visibility = View.VISIBLE
                et_mobile!!.visibility = View.GONE
                iv_mobile_cancel!!.visibility = View.GONE
                tv_mobile!!.text = et_mobile!!.text.toString().trim { it <= ' ' }
            }
        }

        et_mobile!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_mobile_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_mobile_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * The email row follows the same swap. Its text is only validated when save is tapped, not on
     * focus loss.
     */
    private fun setEmail() {
        tv_email!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_email!!.visibility = View.GONE
                et_email!!.visibility = View.VISIBLE
                iv_email_cancel!!.visibility = View.VISIBLE
                et_email!!.setText(tv_email!!.text.toString().trim { it <= ' ' })
                et_email!!.requestFocus()
                et_email!!.setSelection(et_email!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_email)
            }
        })

        iv_email_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_email!!.setText("")
            }
        })

        et_email!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_email_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_email_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        et_email!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_email!!.visibility = View.VISIBLE
                et_email!!.visibility = View.GONE
                iv_email_cancel!!.visibility = View.GONE
                tv_email!!.text = et_email!!.text.toString().trim { it <= ' ' }
            }
        }
    }

    /**
     * The phone row follows the same display/edit swap as the contact row.
     */
    private fun setPhone() {
        tv_phone!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_phone!!.visibility = View.GONE
                et_phone!!.visibility = View.VISIBLE
                iv_phone_cancel!!.visibility = View.VISIBLE
                et_phone!!.setText(tv_phone!!.text.toString().trim { it <= ' ' })
                et_phone!!.requestFocus()
                et_phone!!.setSelection(et_phone!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_phone)
            }
        })

        iv_phone_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_phone!!.setText("")
            }
        })

        et_phone!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_phone!!.visibility = View.VISIBLE
                et_phone!!.visibility = View.GONE
                iv_phone_cancel!!.visibility = View.GONE
                tv_phone!!.text = et_phone!!.text.toString().trim { it <= ' ' }
            }
        }

        et_phone!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_phone_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_phone_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * The fax row follows the same swap, copying the shown text untrimmed into the edit box.
     */
    private fun setFax() {
        tv_fax!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_fax!!.visibility = View.GONE
                et_fax!!.visibility = View.VISIBLE
                iv_fax_cancel!!.visibility = View.VISIBLE
                et_fax!!.setText(tv_fax!!.text.toString())
                et_fax!!.requestFocus()
                et_fax!!.setSelection(et_fax!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_fax)
            }
        })

        iv_fax_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_fax!!.setText("")
            }
        })

        et_fax!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_fax!!.visibility = View.VISIBLE
                et_fax!!.visibility = View.GONE
                iv_fax_cancel!!.visibility = View.GONE
                tv_fax!!.text = et_fax!!.text.toString().trim { it <= ' ' }
            }
        }

        et_fax!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_fax_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_fax_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * The website row follows the same swap. No format check is applied to the website.
     */
    private fun setWebsite() {
        tv_website!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_website!!.visibility = View.GONE
                et_website!!.visibility = View.VISIBLE
                iv_website_cancel!!.visibility = View.VISIBLE
                et_website!!.setText(tv_website!!.text.toString())
                et_website!!.requestFocus()
                et_website!!.setSelection(et_website!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_website)
            }
        })

        iv_website_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_website!!.setText("")
            }
        })

        et_website!!.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_website_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_website_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        et_website!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_website!!.visibility = View.VISIBLE
                et_website!!.visibility = View.GONE
                iv_website_cancel!!.visibility = View.GONE
                tv_website!!.text = et_website!!.text.toString().trim { it <= ' ' }
            }
        }
    }

    /**
     * The name row follows the same swap, and its focus listener also decides whether the save
     * button is usable.
     */
    private fun setName() {
        tv_business_name!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                tv_business_name!!.visibility = View.GONE
                et_business_name!!.visibility = View.VISIBLE
                iv_business_name_cancel!!.visibility = View.VISIBLE
                et_business_name!!.setText(tv_business_name!!.text.toString().trim { it <= ' ' })
                et_business_name!!.requestFocus()
                et_business_name!!.setSelection(et_business_name!!.text.toString().trim { it <= ' ' }.length)
                DialogUtils.showKeyboard(et_business_name)
            }
        })

        iv_business_name_cancel!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                et_business_name!!.setText("")
            }
        })

        // The save button changes state only on focus loss. Typing "Acme" leaves it as it was
        // until focus moves elsewhere; then it is enabled at full opacity. An empty trimmed name
        // disables it and dims it to 0.2.
        et_business_name!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                tv_business_name!!.visibility = View.VISIBLE
                et_business_name!!.visibility = View.GONE
                iv_business_name_cancel!!.visibility = View.GONE
                tv_business_name!!.text = et_business_name!!.text.toString().trim { it <= ' ' }
                val businessname = et_business_name!!.text.toString().trim { it <= ' ' }
                if (businessname.length > 0) {
                    rl_business_save!!.isEnabled = true
                    tv_business_save!!.alpha = 1.0f
                } else {
                    rl_business_save!!.isEnabled = false
                    tv_business_save!!.alpha = 0.2f
                }
            }
        }

        et_business_name!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length > 0){
                    iv_business_name_cancel!!.visibility = View.VISIBLE
                }else{
                    iv_business_name_cancel!!.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Builds both folder paths under the storage root and creates any folder that does not exist
     * yet. Only onCreate calls this, and only when storage is available.
     */
    private fun makefolder() {
        root_Path1 = InvoiceFiles.getStorageRoot(myApplication).toString()+"/TinyInvoice/logo/";
        root_Path7 = InvoiceFiles.getStorageRoot(myApplication).toString()+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";

        file1 = File(root_Path1)
        if (!file1!!.exists()) {
            file1!!.mkdirs()
        }

        file7 = File(root_Path7)
        if (!file7!!.exists()) {
            file7!!.mkdirs()
        }
    }

    /**
     * Stores the company id and sets cameraCaller, then registers a permission callback that opens
     * the camera, writing into file7 under IMAGE_FILE_NAME. It then shows the photo source dialog
     * with both launchers, so the result comes back through cameraLauncher or chooseLauncher.
     */
    private fun setLogo() {
        editor!!.putString("Company_DBID", CompanyDBID).commit()
        myApplication!!.cameraCaller = 1005
        setRequestPermissions(object :RequestCallback{
            override fun Request() {
                InvoiceHelper.getInstance().openCameraForImage(mActivity, file7, IMAGE_FILE_NAME, cameraLauncher)
            }
        })
        InvoiceHelper.getInstance().showPhotoSourceDialog(mActivity, "", file7, IMAGE_FILE_NAME, 1, preferences, cameraLauncher, chooseLauncher)
    }

    /**
     * Shows a two-button sheet: the first button reruns setLogo to pick a new logo, the second
     * removes the current one.
     */
    private fun EditLogo() {
        val preview = mActivity!!.getString(R.string.logo)
        val buttonText1 = mActivity!!.getString(R.string.change_logo)
        val buttonText2 = mActivity!!.getString(R.string.remove_logo)


        val dlg = TwoButtonBottomDialog(
            mActivity!!,
            R.style.Dialog,
            preview,
            buttonText1,
            buttonText2,
            0
        )

        dlg.setButtonColors(R.color.color_ff222222, R.color.color_fff42300)

        dlg.setListener(object: TwoButtonBottomDialog.ButtonClickListener{
            override fun onBtn1Click() {
                setLogo()
            }

            // Removal only happens while isSyncRunning is true, the flag SaveLogoLauncher and
            // onResume set whenever they show a logo. It clears the flag, restores the placeholder
            // image and clears uritempFile, so the next logo tap opens the source dialog again.
            override fun onBtn2Click() {
                val b = myApplication!!.isSyncRunning;
                if(b){
                        myApplication!!.isSyncRunning = false
                        setShowLogo(0)
                        iv_Logo!!.setImageResource(R.drawable.companylogo_selectbackgroud)
                        if(uritempFile != null && "" != uritempFile.toString()){
                            uritempFile = null
                        }
                }
            }
        })

        if (!mActivity!!.isFinishing) {
            dlg.show()
        }

    }

    /**
     * 0 shows the "add logo" text and hides the image and edit icon. Any other value shows the
     * image and edit icon instead.
     */
    private fun setShowLogo(i: Int){
        if(i==0){
            iv_Logo!!.visibility = View.GONE
            iv_edit_logo_right!!.visibility = View.GONE
            tv_add_logo!!.visibility = View.VISIBLE
        }else{
            iv_Logo!!.visibility = View.VISIBLE
            iv_edit_logo_right!!.visibility = View.VISIBLE
            tv_add_logo!!.visibility = View.GONE
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun initAddressField(){
        address_tvs.clear()
        address_ets.clear()
        address_ivs.clear()

        ll_field_address!!.visibility = View.VISIBLE
        // The old rows are removed while isClickAddress is still true, and only afterwards is the
        // flag cleared for the new rows.
        ll_field_address!!.removeAllViews()
        isClickAddress = false
        for (i in AddressFields.indices) {
            address_field_View =
                LayoutInflater.from(mActivity).inflate(R.layout.business_address_field_item, null)
            val cl_address = address_field_View!!.findViewById<View>(R.id.cl_address) as ConstraintLayout
            val tv_address_title = address_field_View!!.findViewById<View>(R.id.tv_address_title) as TextView
            val tv_address = address_field_View!!.findViewById<View>(R.id.tv_address) as TextView
            val et_address: EditText =
                address_field_View!!.findViewById<View>(R.id.et_address) as EditText
            val iv_address_cancel =
                address_field_View!!.findViewById<View>(R.id.iv_address_cancel) as ImageView
            val address_line = address_field_View!!.findViewById<View>(R.id.address_line)

            // The tag stores the index offset by 2000 and is read straight back, so position
            // always equals i: the second row gets tag 2001 and position 1.
            cl_address.tag = i + 2000
            val position = (cl_address.tag as Int) - 2000

            // The title and hints are numbered from 4, after the three fixed lines, so the first
            // extra row is labelled with "4" and the third with "6".
            val textView = mActivity!!.getString(R.string.line, (i + 4).toString())

            tv_address_title.text = textView
            tv_address.hint = textView
            et_address.hint = textView

            // Both the TextView and the EditText start with the stored text, so saving without
            // touching a row keeps its value.
            tv_address.text = AddressFields[i]
            et_address.setText(AddressFields[i])

            // The index equals the current list size here, so each add appends.
            address_tvs.add(position,tv_address)
            address_ets.add(position,et_address)
            address_ivs.add(position,iv_address_cancel)

            setAddress(position)
            ll_field_address!!.addView(address_field_View)
        }
        if (AddressFields.size == 0) {
            ll_field_address!!.visibility = View.GONE
        }
        // Five is the limit: with five rows the add button is hidden, and with four it stays
        // visible.
        if (AddressFields.size >= 5) {
            cl_new_address_field!!.visibility = View.GONE
        } else {
            cl_new_address_field!!.visibility = View.VISIBLE
        }
    }

    @SuppressLint("InflateParams")
    private fun initAddFieldLayout() {
        business_additional!!.visibility = View.VISIBLE
        // The previous rows are cleared before re-inflating, so repeated calls never stack
        // duplicates.
        ll_fields!!.removeAllViewsInLayout()
        AppLog.logDebug("addFieldList11:" + FieldList!!.size)
        for (i in 0 until FieldList!!.size) {
            field_View =
                LayoutInflater.from(mActivity).inflate(R.layout.business_field_item, null)

            // These member views are overwritten on every pass and end up pointing at the last
            // row. The click listener therefore reads the index from the clicked view's tag rather
            // than from them.
            cl_addition = field_View!!.findViewById<View>(R.id.cl_addition) as ConstraintLayout
            tv_addition_title = field_View!!.findViewById<View>(R.id.tv_addition_title) as TextView
            tv_addition = field_View!!.findViewById<View>(R.id.tv_addition) as TextView
            iv_addition = field_View!!.findViewById(R.id.iv_addition) as ImageView
            addition_line = field_View!!.findViewById<View>(R.id.addition_line)

            tv_addition_title!!.text = FieldList!!.get(i).detailName
            tv_addition!!.text = FieldList!!.get(i).fieldContent


            cl_addition!!.tag = i + 200
            // Only the final row hides its divider: with three fields, rows 0 and 1 show it and
            // row 2 does not.
            if(i == (FieldList!!.size -1)){
                addition_line!!.visibility = View.GONE
            }else{
                addition_line!!.visibility = View.VISIBLE
            }

            ll_fields!!.addView(field_View)
            // the tag carries the row index, offset by 200
            cl_addition!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // The third row carries tag 202, so the editor opens at position 2.
                    val position = (v.tag as Int) - 200
                    val new_field_int = Intent(mActivity, NewFieldActivity::class.java)
                    // Passes the existing dao and its index, so the editor's reply can replace or
                    // remove that exact entry.
                    new_field_int.putExtra("BusinessFieldDao",FieldList!!.get(position) as Serializable)
                    new_field_int.putExtra("BusinessField_Position", position)
                    myApplication!!.selectedIndex = position as kotlin.Int

                    fieldLauncher.launch(new_field_int)
                }
            })
        }



        if (FieldList!!.size == 0) {
            business_additional!!.visibility = View.GONE
        }
        // Five fields is the limit, matching the address rows.
        if (FieldList!!.size >= 5) {
            cl_add_new_field!!.visibility = View.GONE
        } else {
            cl_add_new_field!!.visibility = View.VISIBLE
        }
    }




    /**
     * Captures the current text of the existing extra rows, appends an empty entry and rebuilds.
     * With two rows, the user gets three rows labelled from 4 to 6, and the text already typed is
     * kept.
     */
    private fun NewAddressField() {
        setAddressField()
        AddressFields.add("")
        isClickAddress = true
        initAddressField()
    }

    /**
     * Finds every view, wires the top-level rows to this activity and resets the form to empty
     * with no logo and no extra rows. editChanged runs last, after the views are in place.
     */
    private fun initView() {
        tv_business_cancel = this@NewBusinessActivity1.findViewById(R.id.tv_business_cancel) as TextView?
        rl_business_save = this@NewBusinessActivity1.findViewById(R.id.rl_business_save) as RelativeLayout?
        tv_business_save = this@NewBusinessActivity1.findViewById(R.id.tv_business_save) as TextView?
        business_scrollview = this@NewBusinessActivity1.findViewById(R.id.business_scrollview) as NestedScrollView?
        cl_business_name = this@NewBusinessActivity1.findViewById(R.id.cl_business_name) as ConstraintLayout?
        tv_business_name_title = this@NewBusinessActivity1.findViewById(R.id.tv_business_name_title) as TextView?
        tv_business_name = this@NewBusinessActivity1.findViewById(R.id.tv_business_name) as TextView?
        et_business_name = this@NewBusinessActivity1.findViewById(R.id.et_business_name) as EditText?
        iv_business_name_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_business_name_cancel) as ImageView?
        cl_business_logo = this@NewBusinessActivity1.findViewById(R.id.cl_business_logo) as ConstraintLayout?
        tv_business_logo_title = this@NewBusinessActivity1.findViewById(R.id.tv_business_logo_title) as TextView?
        tv_add_logo = this@NewBusinessActivity1.findViewById(R.id.tv_add_logo) as TextView?
        iv_Logo = this@NewBusinessActivity1.findViewById(R.id.iv_Logo) as ImageView?
        iv_edit_logo_right = this@NewBusinessActivity1.findViewById(R.id.iv_edit_logo_right) as ImageView?
        tv_address_title = this@NewBusinessActivity1.findViewById(R.id.tv_address_title) as TextView?
        cl_address1 = this@NewBusinessActivity1.findViewById(R.id.cl_address1) as ConstraintLayout?
        tv_address1_title = this@NewBusinessActivity1.findViewById(R.id.tv_address1_title) as TextView?
        tv_address1 = this@NewBusinessActivity1.findViewById(R.id.tv_address1) as TextView?
        et_address1 = this@NewBusinessActivity1.findViewById(R.id.et_address1) as EditText?
        iv_address1_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_address1_cancel) as ImageView?
        cl_address2 = this@NewBusinessActivity1.findViewById(R.id.cl_address2) as ConstraintLayout?
        tv_address2_title = this@NewBusinessActivity1.findViewById(R.id.tv_address2_title) as TextView?
        tv_address2 = this@NewBusinessActivity1.findViewById(R.id.tv_address2) as TextView?
        et_address2 = this@NewBusinessActivity1.findViewById(R.id.et_address2) as EditText?
        iv_address2_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_address2_cancel) as ImageView?
        address_line1 = this@NewBusinessActivity1.findViewById(R.id.address_line1)
        cl_address3 = this@NewBusinessActivity1.findViewById(R.id.cl_address3) as ConstraintLayout?
        tv_address3_title = this@NewBusinessActivity1.findViewById(R.id.tv_address3_title) as TextView?
        tv_address3 = this@NewBusinessActivity1.findViewById(R.id.tv_address3) as TextView?
        et_address3 = this@NewBusinessActivity1.findViewById(R.id.et_address3) as EditText?
        iv_address3_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_address3_cancel) as ImageView?
        address_line2 = this@NewBusinessActivity1.findViewById(R.id.address_line2)
        ll_field_address = this@NewBusinessActivity1.findViewById(R.id.ll_field_address) as LinearLayout?
        cl_new_address_field = this@NewBusinessActivity1.findViewById(R.id.cl_new_address_field) as ConstraintLayout?
        tv_new_address_field = this@NewBusinessActivity1.findViewById(R.id.tv_new_address_field) as TextView?
        tv_contactInfo_title = this@NewBusinessActivity1.findViewById(R.id.tv_contactInfo_title) as TextView?
        cl_contact = this@NewBusinessActivity1.findViewById(R.id.cl_contact) as ConstraintLayout?
        tv_contact_title = this@NewBusinessActivity1.findViewById(R.id.tv_contact_title) as TextView?
        tv_contact = this@NewBusinessActivity1.findViewById(R.id.tv_contact) as TextView?
        et_contact = this@NewBusinessActivity1.findViewById(R.id.et_contact) as EditText?
        iv_contact_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_contact_cancel) as ImageView?
        contact_info_line1 = this@NewBusinessActivity1.findViewById(R.id.contact_info_line1)
        cl_mobile = this@NewBusinessActivity1.findViewById(R.id.cl_mobile) as ConstraintLayout?
        tv_mobile_title = this@NewBusinessActivity1.findViewById(R.id.tv_mobile_title) as TextView?
        tv_mobile = this@NewBusinessActivity1.findViewById(R.id.tv_mobile) as TextView?
        et_mobile = this@NewBusinessActivity1.findViewById(R.id.et_mobile) as EditText?
        iv_mobile_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_mobile_cancel) as ImageView?
        contact_info_line2 = this@NewBusinessActivity1.findViewById(R.id.contact_info_line2)
        cl_email = this@NewBusinessActivity1.findViewById(R.id.cl_email) as ConstraintLayout?
        tv_email_title = this@NewBusinessActivity1.findViewById(R.id.tv_email_title) as TextView?
        tv_email = this@NewBusinessActivity1.findViewById(R.id.tv_email) as TextView?
        et_email = this@NewBusinessActivity1.findViewById(R.id.et_email) as EditText?
        iv_email_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_email_cancel) as ImageView?
        contact_info_line3 = this@NewBusinessActivity1.findViewById(R.id.contact_info_line3)
        cl_phone = this@NewBusinessActivity1.findViewById(R.id.cl_phone) as ConstraintLayout?
        tv_phone_title = this@NewBusinessActivity1.findViewById(R.id.tv_phone_title) as TextView?
        tv_phone = this@NewBusinessActivity1.findViewById(R.id.tv_phone) as TextView?
        et_phone = this@NewBusinessActivity1.findViewById(R.id.et_phone) as EditText?
        iv_phone_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_phone_cancel) as ImageView?
        contact_info_line4 = this@NewBusinessActivity1.findViewById(R.id.contact_info_line4)
        cl_fax = this@NewBusinessActivity1.findViewById(R.id.cl_fax) as ConstraintLayout?
        tv_fax_title = this@NewBusinessActivity1.findViewById(R.id.tv_fax_title) as TextView?
        tv_fax = this@NewBusinessActivity1.findViewById(R.id.tv_fax) as TextView?
        et_fax = this@NewBusinessActivity1.findViewById(R.id.et_fax) as EditText?
        iv_fax_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_fax_cancel) as ImageView?
        contact_info_line5 = this@NewBusinessActivity1.findViewById(R.id.contact_info_line5)
        cl_website = this@NewBusinessActivity1.findViewById(R.id.cl_website) as ConstraintLayout?
        tv_website_title = this@NewBusinessActivity1.findViewById(R.id.tv_website_title) as TextView?
        tv_website = this@NewBusinessActivity1.findViewById(R.id.tv_website) as TextView?
        et_website = this@NewBusinessActivity1.findViewById(R.id.et_website) as EditText?
        iv_website_cancel = this@NewBusinessActivity1.findViewById(R.id.iv_website_cancel) as ImageView?

        business_additional = this@NewBusinessActivity1.findViewById(R.id.business_additional) as LinearLayout?
        tv_additional_title = this@NewBusinessActivity1.findViewById(R.id.tv_additional_title) as TextView?
        ll_fields = this@NewBusinessActivity1.findViewById(R.id.ll_fields) as LinearLayout?

        tv_additional_des = this@NewBusinessActivity1.findViewById(R.id.tv_additional_des) as TextView?
        cl_add_new_field = this@NewBusinessActivity1.findViewById(R.id.cl_add_new_field) as ConstraintLayout?
        tv_new_field = this@NewBusinessActivity1.findViewById(R.id.tv_new_field) as TextView?

        myApplication!!.companyDetailDaos.clear()

        // mActivity is this activity, so these rows go to its onClick.
        tv_business_cancel!!.setOnClickListener(mActivity)
        rl_business_save!!.setOnClickListener(mActivity)
        cl_business_logo!!.setOnClickListener(mActivity)
        cl_new_address_field!!.setOnClickListener(mActivity)
        cl_add_new_field!!.setOnClickListener(mActivity)

        // Save starts disabled and is enabled by the name row's focus listener once a non-empty
        // name has been entered.
        rl_business_save!!.isEnabled = false

        setShowLogo(0)

        tv_business_name!!.text = ""
        et_business_name!!.setText("")

        tv_address1!!.text = ""
        et_address1!!.setText("")
        tv_address2!!.text = ""
        et_address2!!.setText("")
        tv_address3!!.text = ""
        et_address3!!.setText("")

        tv_contact!!.text = ""
        et_contact!!.setText("")

        tv_mobile!!.text = ""
        et_mobile!!.setText("")
        tv_email!!.text = ""
        et_email!!.setText("")
        tv_phone!!.text = ""
        et_phone!!.setText("")
        tv_fax!!.text = ""
        et_fax!!.setText("")
        tv_website!!.text = ""
        et_website!!.setText("")

        // Both dynamic sections start hidden; initAddressField and initAddFieldLayout show them
        // once rows exist.
        ll_field_address!!.visibility = View.GONE
        business_additional!!.visibility = View.GONE

        address_tvs.clear()
        address_ets.clear()
        address_ivs.clear()
        // Extra address rows start empty, so the first NewAddressField call produces a single row.
        AddressFields.clear()

        editChanged()

    }

    /**
     * Clears the address values and detail list held on MyApplication. It runs on cancel, on back
     * and in onDestroy.
     */
    fun clearListData() {
        myApplication!!.addressArea = ""
        myApplication!!.addressCity = ""
        myApplication!!.addressCountry = ""
        myApplication!!.companyDetailDaos.clear()
    }

    /**
     * The order is fixed: the company is saved first, and only then are settings optionally reset
     * and reloaded. When b is true (the user declined to apply the current settings), the defaults
     * are restored before loading. The currency values are then re-read into AppUtils, with "USD"
     * and 1 as fallbacks.
     */
    private fun setSetting(b: Boolean) {
        newCompanySave()
        if(b){
            AppUtils.resetDefaultSettings(preferences, mActivity)
            AppUtils.resetDefaultPreferences(preferences, mActivity)
        }
        SyncManager.applyCurrentCompanySettings(myApplication, preferences)

        AppUtils.loadAppSettings(myApplication, preferences)
        AppUtils.currencyCode = preferences!!.getString("currencyCode", "USD")
        AppUtils.useCurrencySymbol = preferences!!.getInt("isUseCurrencySymbol", 1)
        AppUtils.placedBeforehand = preferences!!.getInt("isPlacedBeforehand", 1)

        finish()
    }

    /**
     * The transition is applied after super.finish on every close path, including the one at the
     * end of setSetting.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)

        MyApplication.activityStack.add(this)
        myApplication = this.getApplication() as MyApplication
        mActivity = this

        myApplication!!.setCurrentActivity(mActivity)
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor = preferences!!.edit()
        // Phones are locked to portrait. When the "isPad" preference is true, the window uses pan
        // mode for the keyboard instead.
        if (!preferences!!.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setContentView(R.layout.activity_business_new)
        AppUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(mActivity!!, R.color.color_ffEDEDED)
        )

        // A new uuid for every instance; this query looks up details for that new id, and its size
        // is only logged.
        CompanyDBID = myApplication!!.generateUuid()
        companyDetailList.clear()
        companyDetailList = myApplication!!.getDatabaseAccess().getCompanyDetails(CompanyDBID)
        AppLog.logDebug("addFieldList11222:" + companyDetailList.size)

        IMAGE_FILE_NAME = CompanyDBID+".png"
        // Without storage, a toast is shown and the folder Files stay null.
        if (AppUtils.isStorageAvailable()) {
            makefolder()
        } else {
            Toast.makeText(
                mActivity,
                mActivity!!.getResources().getString(R.string.textview_toastnosdcard),
                Toast.LENGTH_SHORT
            ).show()
        }
        FieldList.clear()

        initView()

    }

    /**
     * Always returns false, so no message is marked handled; what equal to 0 is only logged.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            AppLog.logSecondary("qure")
            return false
        }
        return false
    }
    /**
     * Landscape pans the window when the keyboard opens; any other orientation resizes it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mActivity!!.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * After a camera capture returns OK with data, the raw picture in file7 is sent to
     * CropActivity. The crop is saved to the same file name in the logo folder, and
     * SaveLogoLauncher receives the result.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object :
            ActivityResultCallback<ActivityResult?> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result != null) {
                    if (result.resultCode == RESULT_OK) {
                        if(result.data == null){
                            return
                        }

                        // Source and crop target share IMAGE_FILE_NAME but sit in different
                        // folders, so the raw picture is not overwritten.
                        val sourceFile = File(file7, IMAGE_FILE_NAME)
                        val cropFile = File(file1, IMAGE_FILE_NAME)
                        editor!!.putInt("image", 5)
                        editor!!.commit()
                        val intent = Intent(mActivity, CropActivity::class.java)
                        intent.setData(Uri.fromFile(sourceFile))
                        intent.putExtra("photo_path", cropFile.absolutePath)
                        intent.putExtra("activity_source", 2)
                        intent.putExtra("source_type", 2)
                        SaveLogoLauncher.launch(intent)
                    }
                }
            }
        })

    /**
     * Starts the system camera with request code 1 using the older startActivityForResult call.
     * Its result goes to the activity's onActivityResult, not to cameraLauncher.
     */
    fun startCamera() {
        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // the camera writes the picture to the prepared file's uri
        openCameraIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            AppUtils.getUriForFile(mActivity, File(file7, IMAGE_FILE_NAME))
        )
        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
        mActivity!!.startActivityForResult(openCameraIntent, 1)
    }

    /**
     * For a picked image, the returned content uri goes straight to CropActivity, with the same
     * crop target as the camera path.
     */
    private val chooseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object :
            ActivityResultCallback<ActivityResult?> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result != null) {
                    if (result.resultCode == RESULT_OK) {
                        if(result.data == null){
                            return
                        }
                        try {
                            val tempFile = File(file1, IMAGE_FILE_NAME)
                            val takeFile = tempFile
                            editor!!.putInt("image", 5);
                            editor!!.commit();
                            val intent = Intent(mActivity, CropActivity::class.java)
                            // The crop input is the uri returned by the picker rather than a file
                            // in file7.
                            intent.setData(result.data!!.getData())
                            intent.putExtra("photo_path", takeFile.absolutePath)
                            intent.putExtra("activity_source", 2)
                            intent.putExtra("source_type", 2)

                            SaveLogoLauncher.launch(intent)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

    /**
     * Receives CropActivity's result. It points uritempFile at the cropped file, decodes and shows
     * it, sets the sync-running flag that EditLogo checks before removing, and switches the row to
     * logo mode.
     */
    private val SaveLogoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object :
            ActivityResultCallback<ActivityResult?> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result != null) {
                    if (result.resultCode == RESULT_OK) {
                        if(result.data == null){
                            return
                        }

                        val saveFile = File(file1, IMAGE_FILE_NAME)
                        // uritempFile is assigned before decoding, so it stays set even when
                        // opening the stream throws FileNotFoundException.
                        uritempFile = Uri.fromFile(saveFile)
                        var bmlogo: Bitmap? = null
                        try {
                            if (uritempFile != null) {
                                bmlogo = BitmapFactory.decodeStream(
                                    contentResolver.openInputStream(
                                        uritempFile!!
                                    )
                                )
                                iv_Logo!!.setImageBitmap(bmlogo)
                                myApplication!!.setSyncRunning(true)

                                setShowLogo(1)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })


    private fun queryData(){
    }

    override fun onRefresh() {

    }

    /**
     * Back clears the application-level data and finishes, then still passes the key event on to
     * the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            clearListData()
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears the application-level data again when the activity is destroyed, whichever path
     * closed it.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearListData()
    }

    /**
     * A one-shot flag: "isDesignCustomLogo" is reset to false first, then the logo is loaded from
     * the cropped file path and shown.
     */
    override fun onResume() {
        super.onResume()
        if (preferences!!.getBoolean("isDesignCustomLogo", false)) {
            editor!!.putBoolean("isDesignCustomLogo", false)
            editor!!.commit()
            uritempFile = Uri.fromFile(File(file1, IMAGE_FILE_NAME))
            var bmlogo: Bitmap? = null
            try {
                bmlogo = BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(
                        uritempFile!!
                    )
                )
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // When the file cannot be opened the bitmap stays null, yet the row is still switched
            // to logo mode and the sync-running flag is set.
            iv_Logo!!.setImageBitmap(bmlogo)
            myApplication!!.setSyncRunning(true)
            setShowLogo(1)
        }
    }
}
