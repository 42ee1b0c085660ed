/*
 * Shows one stored business profile and lets the user edit it in place: switching between a
 * read-only summary and an edit form, saving, changing or removing the logo, and deleting the
 * business. onCreate reads a serialized CompanyDao from the launching intent, and bindCompany
 * copies it into string fields, fills every text view and its paired EditText, and calls
 * setEditMode to pick the layout. Edits live only in the EditTexts, the addressValues list and the
 * fieldDetails list until saveCompany rebuilds a fresh CompanyDao, writes it through the
 * application's database access, uploads it with SyncManager and binds it again. Logo images pass
 * from camera or picker through CropActivity into a file named after the company id, and field
 * edits come back from NewFieldActivity, each through its own result launcher. The editing flag is
 * shared by all the text watchers, field-row clicks and the delete-row check, so it must be set
 * before setEditMode runs.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.view.TwoButtonBottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

/**
 * A single activity that is both the click listener for the fixed header and footer rows and the
 * Handler callback for uiHandler, so the view-id switch in onClick and the message switch in
 * handleMessage both run on this instance.
 */
public class EditBusinessActivity1 extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private RelativeLayout detailLayout;
    private ImageView closeIcon;
    private TextView editText;

    private RelativeLayout editLayout;
    private TextView cancelText;

    private RelativeLayout doneLayout;
    private TextView doneText;

    private NestedScrollView scrollView;
    private ConstraintLayout nameRow;
    private ImageView logoPreview;
    private TextView nameText;
    private TextView nameValue;

    private LinearLayout nameSection, additionalSection;
    private ConstraintLayout nameLayout, faxRow, logoRow, itemLayout, websiteRow;
    private ConstraintLayout addressRow1, addressRow2, addressRow3;
    private TextView nameTitle, logoTitle, addLogoText, addressTitle;

    private TextView address1Title, address2Title, address3Title;

    private ConstraintLayout contactRow, mobileRow, emailRow, phoneRow;
    private TextView contactLabel, mobileTitle, emailTitle, phoneTitle, faxTitle, contactSectionTitle;

    private ConstraintLayout addFieldRow, deleteRow, newAddressRow;
    private ImageView logoImage, address1CancelIcon, address2CancelIcon, address3CancelIcon;
    private ImageView editLogoIcon, itemIcon, contactCancelIcon, mobileCancelIcon, emailCancelIcon, phoneCancelIcon, faxCancelIcon;
    private TextView itemTitle, itemText;
    private TextView websiteTitle, websiteText;
    private EditText nameEdit, address1Edit, address2Edit, address3Edit, contactEdit, mobileEdit, emailEdit, phoneEdit, faxEdit;
    private ImageView nameClearIcon, websiteCancelIcon;
    private EditText websiteEdit;
    private TextView contactText, mobileText, emailText, phoneText, faxText, additionalDesc;
    private TextView address1Text;
    private TextView address2Text, address3Text, newAddressText, newFieldText, deleteText;
    private TextView additionalTitle;
    private View contactLine1, contactLine2, contactLine3, contactLine4, contactLine5, itemDivider;

    /**
     * Holds this same instance; anonymous listeners use it as their Context without the
     * EditBusinessActivity1.this qualifier.
     */
    private EditBusinessActivity1 activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private CompanyDao companyDao;
    private MyApplication application;
    private LinearLayout fieldsContainer, addressFieldList;
    private View addressItemView, itemView, addressLine1, addressLine2;
    /**
     * The id of the business being edited, copied from the CompanyDao once onCreate has bound it;
     * it is written to the "Company_DBID" preference before the logo and new-field screens are
     * opened, and logoFileName is derived from it.
     */
    private String companyDbId = "";

    /**
     * A newly cropped or designed logo waiting to be saved; while non-null, saveCompany stores its
     * path as the image path, and Cancel or Remove Logo sets it back to null so the stored path is
     * kept or cleared instead.
     */
    private Uri logoUri;
    /**
     * Set to the company id plus ".png" at the end of onCreate; the camera's temporary file, the
     * cropped output and the custom-logo file are all looked up under this one name, only in
     * different folders.
     */
    private String logoFileName = "";
    private String logoFolderPath;
    private File logoFolder;

    private String invoicePhotoPath;
    private File invoiceOriginalFolder;

    private String companyName = "", localImagePath = "";
    private String addressArea = "", addressCity = "", addressCountry = "", addressDetail = "", contactName = "",
            mobileNum = "", email = "", phoneNum = "", fax = "", website = "";
    private String fieldNames = "", fieldContents = "";

    /**
     * Neither list is read or written anywhere in this class.
     */
    private ArrayList<CompanyDetailDao> detailsCache = new ArrayList<>();
    private ArrayList<CompanyDetailDao> detailsBackup = new ArrayList<>();

    /**
     * These three lists are filled in step by initAddressField, so index i of each belongs to
     * extra address row i; setAddress(int) and setAddressField rely on that match.
     */
    private ArrayList<TextView> addressTextViews = new ArrayList<>();
    private ArrayList<EditText> addressEditTexts = new ArrayList<>();
    private ArrayList<ImageView> addressCancelIcons = new ArrayList<>();
    /**
     * Public so other code can reach the list of additional name/content fields; bindCompany
     * rebuilds it from the stored pipe-joined strings, the field result launcher edits it, and
     * saveCompany joins it back.
     */
    public ArrayList<CompanyDetailDao> fieldDetails = new ArrayList<>();

    /**
     * addressValues holds only the extra address lines beyond the three fixed ones and is the
     * editable source; addressLines holds the non-empty fixed lines followed by every extra line
     * and is used only for the read-only summary.
     */
    private ArrayList<String> addressValues = new ArrayList<>();
    private ArrayList<String> addressLines = new ArrayList<>();

    /**
     * True only while the edit form is shown; the text watchers show clear icons only when it is
     * true, field rows open the editor only when it is true, and the delete row is shown only when
     * it is true.
     */
    private boolean editing = false;
    private boolean dataLoaded = false;

    /**
     * Bound to the looper of the thread that builds the activity and routed to handleMessage;
     * setEditMode posts message 2 to it so the database count check runs after the current layout
     * pass.
     */
    private Handler uiHandler = new Handler(Looper.myLooper(), EditBusinessActivity1.this);

    /**
     * Sets up the screen in a fixed order: the transition is applied before super.onCreate, the
     * preferences are opened before the orientation choice reads "isPad", and initView must run
     * before bindCompany because bindCompany writes into the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        InvoiceHelper.getInstance().applyExitTransition(this);

        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        application = (MyApplication) getApplication();
        activity = this;
        application.setCurrentActivity(this);

        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        setContentView(R.layout.activity_business_detail);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_ffEDEDED));

        Intent intent = getIntent();
        // The business to show arrives as a Serializable extra under "COMPANYDAO"; when it is
        // missing the activity finishes instead of binding.
        companyDao = (CompanyDao) intent.getExtras().getSerializable("COMPANYDAO");
        if (companyDao == null) {
            finish();
        }

        // The logo and camera folders are created only when external storage is reported
        // available; otherwise only a toast is shown and the folder fields stay unset.
        if (AppUtils.isSdCardAvailable()) {
            makefolder();
        } else {
            Toast.makeText(activity,
                            activity.getResources().getString(R.string.textview_toastnosdcard),
                            Toast.LENGTH_SHORT)
                    .show();
        }

        addressValues.clear();
        editing = false;
        fieldDetails.clear();

        initView();
        if (companyDao != null) {
            companyDbId = companyDao.getCompanyDBID();
            application.setCompanyDao(companyDao);
            bindCompany(companyDao, false);
            // logoFileName is assigned after bindCompany, so it is ready by the time the user can
            // reach the logo row; a company id of "abc" gives "abc.png".
            logoFileName = companyDbId + ".png";
        } else {
            finish();
        }
    }

    /**
     * Looks up every fixed view once, attaches this activity as the click listener to the header
     * and footer rows, and hides the extra-address list and the additional-fields section until a
     * bind decides what to show.
     */
    private void initView() {
        detailLayout = findViewById(R.id.rl_business_detail);
        closeIcon = findViewById(R.id.iv_business_close);
        editText = findViewById(R.id.tv_business_edit);
        editLayout = findViewById(R.id.rl_business_edit);
        cancelText = findViewById(R.id.tv_business_cancel);
        doneLayout = findViewById(R.id.rl_business_done);
        doneText = findViewById(R.id.tv_business_done);
        scrollView = findViewById(R.id.business_scrollview);

        nameRow = findViewById(R.id.cl_detail_business_name);
        logoPreview = findViewById(R.id.iv_detail_Logo);
        nameText = findViewById(R.id.tv_detail_business_name);
        nameSection = findViewById(R.id.ll_business_name);
        nameLayout = findViewById(R.id.cl_business_name);

        nameTitle = findViewById(R.id.tv_business_name_title);
        nameValue = findViewById(R.id.tv_business_name);
        nameEdit = findViewById(R.id.et_business_name);
        nameClearIcon = findViewById(R.id.iv_business_name_cancel);
        logoRow = findViewById(R.id.cl_business_logo);
        logoTitle = findViewById(R.id.tv_business_logo_title);
        addLogoText = findViewById(R.id.tv_add_logo);
        logoImage = findViewById(R.id.iv_Logo);
        editLogoIcon = findViewById(R.id.iv_edit_logo_right);

        addressTitle = findViewById(R.id.tv_address_title);
        addressRow1 = findViewById(R.id.cl_address1);

        address1Title = findViewById(R.id.tv_address1_title);
        address1Text = findViewById(R.id.tv_address1);
        address1Edit = findViewById(R.id.et_address1);
        address1CancelIcon = findViewById(R.id.iv_address1_cancel);
        addressRow2 = findViewById(R.id.cl_address2);

        address2Title = findViewById(R.id.tv_address2_title);
        address2Text = findViewById(R.id.tv_address2);
        address2Edit = findViewById(R.id.et_address2);
        address2CancelIcon = findViewById(R.id.iv_address2_cancel);
        addressLine1 = findViewById(R.id.address_line1);
        addressRow3 = findViewById(R.id.cl_address3);

        address3Title = findViewById(R.id.tv_address3_title);
        address3Text = findViewById(R.id.tv_address3);
        address3Edit = findViewById(R.id.et_address3);
        address3CancelIcon = findViewById(R.id.iv_address3_cancel);

        addressLine2 = findViewById(R.id.address_line2);
        addressFieldList = findViewById(R.id.ll_field_address);
        newAddressRow = findViewById(R.id.cl_new_address_field);
        newAddressText = findViewById(R.id.tv_new_address_field);

        contactSectionTitle = findViewById(R.id.tv_contactInfo_title);
        contactRow = findViewById(R.id.cl_contact);
        contactLabel = findViewById(R.id.tv_contact_title);
        contactText = findViewById(R.id.tv_contact);
        contactEdit = findViewById(R.id.et_contact);
        contactCancelIcon = findViewById(R.id.iv_contact_cancel);
        contactLine1 = findViewById(R.id.contact_info_line1);
        mobileRow = findViewById(R.id.cl_mobile);
        mobileTitle = findViewById(R.id.tv_mobile_title);
        mobileText = findViewById(R.id.tv_mobile);
        mobileEdit = findViewById(R.id.et_mobile);
        mobileCancelIcon = findViewById(R.id.iv_mobile_cancel);

        contactLine2 = findViewById(R.id.contact_info_line2);
        emailRow = findViewById(R.id.cl_email);
        emailTitle = findViewById(R.id.tv_email_title);
        emailText = findViewById(R.id.tv_email);
        emailEdit = findViewById(R.id.et_email);
        emailCancelIcon = findViewById(R.id.iv_email_cancel);
        contactLine3 = findViewById(R.id.contact_info_line3);
        phoneRow = findViewById(R.id.cl_phone);
        phoneTitle = findViewById(R.id.tv_phone_title);
        phoneText = findViewById(R.id.tv_phone);
        phoneEdit = findViewById(R.id.et_phone);
        phoneCancelIcon = findViewById(R.id.iv_phone_cancel);
        contactLine4 = findViewById(R.id.contact_info_line4);
        faxRow = findViewById(R.id.cl_fax);
        faxTitle = findViewById(R.id.tv_fax_title);
        faxText = findViewById(R.id.tv_fax);
        faxEdit = findViewById(R.id.et_fax);
        faxCancelIcon = findViewById(R.id.iv_fax_cancel);
        contactLine5 = findViewById(R.id.contact_info_line5);
        websiteRow = findViewById(R.id.cl_website);
        websiteTitle = findViewById(R.id.tv_website_title);
        websiteText = findViewById(R.id.tv_website);
        websiteEdit = findViewById(R.id.et_website);
        websiteCancelIcon = findViewById(R.id.iv_website_cancel);

        additionalSection = findViewById(R.id.business_additional);
        additionalTitle = findViewById(R.id.tv_additional_title);
        fieldsContainer = findViewById(R.id.ll_fields);
        additionalDesc = findViewById(R.id.tv_additional_des);
        addFieldRow = findViewById(R.id.cl_add_new_field);
        newFieldText = findViewById(R.id.tv_new_field);
        deleteRow = findViewById(R.id.cl_delete_business);
        deleteText = findViewById(R.id.tv_delete_business);

        // Empties the application's shared company list each time this screen builds its views;
        // clearListData empties it again on exit.
        application.companies.clear();

        closeIcon.setOnClickListener(activity);
        editText.setOnClickListener(activity);
        cancelText.setOnClickListener(activity);
        doneLayout.setOnClickListener(activity);

        logoRow.setOnClickListener(activity);
        newAddressRow.setOnClickListener(activity);
        addFieldRow.setOnClickListener(activity);
        deleteRow.setOnClickListener(activity);

        addressFieldList.setVisibility(View.GONE);
        additionalSection.setVisibility(View.GONE);

        addressTextViews.clear();
        addressEditTexts.clear();
        addressCancelIcons.clear();
        addressValues.clear();

        // Attaches the tap-to-edit, clear and focus listeners for the name, the three fixed
        // address rows and the six contact rows; these listeners stay attached for the life of the
        // activity.
        editChanged();
    }

    @SuppressLint("StringFormatInvalid")
    private void renderAddressDetails() {
        // Stays true after this method returns, so focus-lost callbacks from editable rows that
        // are being removed return early rather than indexing the address lists that were just
        // cleared.
        addressRebuilding = true;
        addressTextViews.clear();
        addressEditTexts.clear();
        addressCancelIcons.clear();
        newAddressRow.setVisibility(View.GONE);
        addressFieldList.setVisibility(View.VISIBLE);
        addressFieldList.removeAllViews();

        for (int i = 0; i < addressLines.size(); i++) {
            View addressItemView = LayoutInflater.from(activity).inflate(R.layout.business_address_item_detail, null);
            TextView tvAddressDetail = addressItemView.findViewById(R.id.tv_address_detail);
            View addressLine = addressItemView.findViewById(R.id.address_line_detail);

            if (i == 0) {
                addressLine.setVisibility(View.GONE);
            }

            tvAddressDetail.setText(addressLines.get(i));
            tvAddressDetail.setHint(activity.getString(R.string.line, i + 1 + ""));
            addressFieldList.addView(addressItemView);
        }
    }

    /**
     * Switches between the two layouts and then redraws the additional-fields section for either
     * one. Edit mode shows every row, builds editable extra address rows and asks the handler
     * whether the delete row may show; view mode hides empty contact rows, renders the address
     * summary and hides the add-field and delete rows.
     */
    private void setEditMode(boolean enabled) {
        int contactCount = 0;
        addressTitle.setVisibility(View.VISIBLE);
        addressTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        contactSectionTitle.setVisibility(View.VISIBLE);
        contactSectionTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffEDEDED));

        // In edit mode all six contact rows are made visible even when their values are empty, so
        // the user can fill them in.
        if (enabled) {
            detailLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            nameRow.setVisibility(View.GONE);
            nameSection.setVisibility(View.VISIBLE);
            addressRow1.setVisibility(View.VISIBLE);
            addressRow2.setVisibility(View.VISIBLE);
            addressRow3.setVisibility(View.VISIBLE);

            initAddressField();

            contactRow.setVisibility(View.VISIBLE);
            mobileRow.setVisibility(View.VISIBLE);
            emailRow.setVisibility(View.VISIBLE);
            phoneRow.setVisibility(View.VISIBLE);
            faxRow.setVisibility(View.VISIBLE);
            websiteRow.setVisibility(View.VISIBLE);
            deleteRow.setVisibility(View.VISIBLE);

            // Message 2 makes handleMessage read the company count and show the delete row only
            // when editing and at least two businesses are stored.
            uiHandler.sendEmptyMessage(2);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            nameRow.setVisibility(View.VISIBLE);
            nameSection.setVisibility(View.GONE);
            addressRow1.setVisibility(View.GONE);
            addressRow2.setVisibility(View.GONE);
            addressRow3.setVisibility(View.GONE);

            // With no address lines at all, the address title's background turns white and both
            // address lists are hidden, leaving no empty summary block.
            if (addressLines.size() > 0) {
                renderAddressDetails();
            } else {
                addressTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
                addressFieldList.setVisibility(View.GONE);
                newAddressRow.setVisibility(View.GONE);
            }

            contactRow.setVisibility(View.VISIBLE);
            mobileRow.setVisibility(View.VISIBLE);
            emailRow.setVisibility(View.VISIBLE);
            phoneRow.setVisibility(View.VISIBLE);
            faxRow.setVisibility(View.VISIBLE);
            websiteRow.setVisibility(View.VISIBLE);

            // Each empty contact value hides its row and adds one to contactCount; e.g. with only
            // an email and a website set, four rows hide and the count reaches 4, so the section
            // title keeps its grey background.
            if ("".equals(contactName)) {
                contactRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                contactText.setVisibility(View.VISIBLE);
                contactEdit.setVisibility(View.GONE);
            }
            if ("".equals(mobileNum)) {
                mobileRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                mobileText.setVisibility(View.VISIBLE);
                mobileEdit.setVisibility(View.GONE);
            }
            if ("".equals(email)) {
                emailRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                emailText.setVisibility(View.VISIBLE);
                emailEdit.setVisibility(View.GONE);
            }
            if ("".equals(phoneNum)) {
                phoneRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                phoneText.setVisibility(View.VISIBLE);
                phoneEdit.setVisibility(View.GONE);
            }

            if ("".equals(fax)) {
                faxRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                faxText.setVisibility(View.VISIBLE);
                faxEdit.setVisibility(View.GONE);
            }
            if ("".equals(website)) {
                websiteRow.setVisibility(View.GONE);
                contactCount += 1;
            } else {
                websiteText.setVisibility(View.VISIBLE);
                websiteEdit.setVisibility(View.GONE);
            }

            // All six contact entries are empty
            if (contactCount == 6) {
                contactSectionTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
            }

            addFieldRow.setVisibility(View.GONE);
            deleteRow.setVisibility(View.GONE);
        }

        // Runs in both modes because it decides whether the additional section is visible and,
        // only while editing, shows the add-field row.
        initAddFieldLayout();

        // Disabled text views do not fire their click listeners, so in view mode tapping a contact
        // value cannot open its editor.
        contactRow.setEnabled(enabled);
        contactText.setEnabled(enabled);
        mobileText.setEnabled(enabled);
        emailText.setEnabled(enabled);
        phoneText.setEnabled(enabled);
        faxText.setEnabled(enabled);
        websiteText.setEnabled(enabled);
    }

    /**
     * Adds one blank extra address row in edit mode.
     */
    private void NewAddressField() {
        // Copies what the user typed in the existing rows into addressValues first; the rebuild
        // below recreates every row from addressValues, so skipping this step would drop unsaved
        // text.
        setAddressField();
        addressRebuilding = true;
        addressValues.add("");
        this.initAddressField();
    }

    /**
     * Loads the values of one CompanyDao into the string fields and all views, then chooses the
     * layout. It is used for the first load, for Cancel (to throw away edits by re-reading the
     * stored object) and after Save (with the newly written object), so the EditTexts always
     * restart from the stored values.
     */
    private void bindCompany(CompanyDao dao, boolean isEdit) {
        editing = isEdit;
        companyDao = dao;

        companyName = dao.getCompanyName();
        localImagePath = dao.getImageInLocalpath();
        addressArea = dao.getAddressArea();
        addressCity = dao.getAddressCity();
        addressCountry = dao.getAddressCountry();
        addressDetail = dao.getCompanyAddressDetail();
        contactName = dao.getCompanyContactName();
        mobileNum = dao.getCompanyMobileNum();
        email = dao.getCompanyEmail();
        phoneNum = dao.getCompanyPhoneNum();
        fax = dao.getCompanyFax();
        website = dao.getAddressWebsite();
        fieldNames = dao.getCompanyFieldName();
        fieldContents = dao.getCompanyFieldContent();

        nameText.setText(companyName);
        nameValue.setText(companyName);
        nameEdit.setText(companyName);

        setShowLogo(0);
        // A stored path under the external app path is rewritten to the same relative location
        // under the app data path before the file is checked; a missing file or an empty path
        // shows the placeholder drawable and leaves the "add logo" prompt showing.
        if (localImagePath != null && !"".equals(localImagePath)) {
            if (localImagePath.contains(InvoiceFiles.getExternalAppPath())) {
                localImagePath = localImagePath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(application));
            }
            File logoFile = new File(localImagePath);
            if (logoFile.exists()) {
                new BitmapLoader().loadImageAsync(logoImage, null, localImagePath, 1);
                new BitmapLoader().loadImageAsync(logoPreview, null, localImagePath, 1);
                // The application's sync-running flag is set true whenever a logo is shown and
                // false when none is; the remove-logo action in EditLogo checks this flag to
                // decide whether there is a logo to clear.
                application.setSyncRunning(true);
                setShowLogo(1);
            } else {
                logoImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131230881));
                logoPreview.setImageDrawable(ContextCompat.getDrawable(activity, 2131230881));
                application.setSyncRunning(false);
            }
        } else {
            logoImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131230881));
            logoPreview.setImageDrawable(ContextCompat.getDrawable(activity, 2131230881));
            application.setSyncRunning(false);
        }

        application.setAddressArea(addressArea);
        application.setAddressCity(addressCity);
        application.setAddressCountry(addressCountry);

        address1Text.setText(addressArea);
        address1Edit.setText(addressArea);
        address2Text.setText(addressCity);
        address2Edit.setText(addressCity);
        address3Text.setText(addressCountry);
        address3Edit.setText(addressCountry);

        // Builds the summary list from the non-empty fixed lines followed by the pieces of the
        // pipe-joined detail string, e.g. area "Main St", city "" and country "France" with detail
        // "Unit 4" give "Main St", "France", "Unit 4".
        addressLines.clear();

        if (!"".equals(addressArea)) {
            addressLines.add(addressArea);
        }
        if (!"".equals(addressCity)) {
            addressLines.add(addressCity);
        }
        if (!"".equals(addressCountry)) {
            addressLines.add(addressCountry);
        }

        // Every piece of the detail string becomes an editable extra row; empty pieces are kept
        // here and dropped only when saveCompany joins them again.
        String[] addDetial = AppUtils.splitFields(addressDetail);
        addressValues.clear();
        for (int i = 0; i < addDetial.length; i++) {
            addressValues.add(addDetial[i]);
            addressLines.add(addDetial[i]);
        }

        contactText.setText(contactName);
        contactEdit.setText(contactName);

        mobileText.setText(mobileNum);
        mobileEdit.setText(mobileNum);

        emailText.setText(email);
        emailEdit.setText(email);
        phoneText.setText(phoneNum);
        phoneEdit.setText(phoneNum);
        faxText.setText(fax);
        faxEdit.setText(fax);

        websiteText.setText(website);
        websiteEdit.setText(website);

        String[] fieldName = AppUtils.splitFields(fieldNames);
        String[] fieldContent = AppUtils.splitFields(fieldContents);

        // The field count is the longer of the two split arrays, and the shorter side is padded
        // with empty strings; e.g. names "VAT|Reg|Tax" with contents "123|456" give three entries,
        // the third with content "".
        int fieldCount = fieldName.length;
        if (fieldName.length < fieldContent.length) {
            fieldCount = fieldContent.length;
        }

        fieldDetails.clear();
        for (int i = 0; i < fieldCount; i++) {
            CompanyDetailDao companyDetailDao = new CompanyDetailDao();

            if (fieldName.length > i) {
                companyDetailDao.setDetailName(fieldName[i]);
            } else {
                companyDetailDao.setDetailName("");
            }

            if (fieldContent.length > i) {
                companyDetailDao.setFieldContent(fieldContent[i]);
            } else {
                companyDetailDao.setFieldContent("");
            }
            this.fieldDetails.add(companyDetailDao);
        }

        // Called last so the visibility rules read the values bound above and the editing flag set
        // at the top of this method.
        this.setEditMode(isEdit);
    }

    /**
     * Uses pan for the soft keyboard in landscape and resize in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Handles the fixed rows registered in initView; each branch that leaves the form first clears
     * the name field's focus and hides the keyboard so a half-typed name is committed to its text
     * view.
     */
    @Override
    public void onClick(View v) {

        // Repeated taps that AppUtils rejects are ignored, so a double tap cannot open two dialogs
        // or launch two screens.
        if (!AppUtils.isClickAllowed()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_business_close: {
                clearListData();
                finish();
                break;
            }
            case R.id.cl_business_logo: {
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);
                // logoImage is GONE exactly when setShowLogo(0) is in force, meaning no logo is
                // shown, so the row opens the photo source directly; otherwise it offers change or
                // remove.
                if (logoImage.getVisibility() == View.GONE) {
                    setLogo();
                } else {
                    EditLogo();
                }
                break;
            }
            case R.id.cl_new_address_field: {
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);
                NewAddressField();
                break;
            }
            case R.id.cl_add_new_field: {

                prefsEditor.putString("Company_DBID", companyDbId).commit();
                Intent intent = new Intent(activity, NewFieldActivity.class);
                // A position of -1 tells NewFieldActivity to create a new field rather than edit
                // an existing one; the result launcher then sees an add code and appends.
                intent.putExtra("BusinessField_Position", -1);
                application.setSelectedIndex(-1);
                fieldResultLauncher.launch(intent);
                break;
            }
            case R.id.cl_delete_business: {
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);
                showDeleteConfirm();
                break;
            }

            case R.id.tv_business_edit: {
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);
                editing = true;
                setEditMode(true);
                break;
            }
            // Cancel clears any pending logo change and rebinds the unchanged companyDao, so every
            // EditText, the extra address rows and the field list return to the stored values.
            case R.id.tv_business_cancel: {
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);
                editing = false;
                logoRemoved = false;
                logoUri = null;
                bindCompany(companyDao, false);
                break;
            }
            case R.id.rl_business_done: {
                doneText.requestFocus(View.FOCUS_DOWN);
                nameEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, nameEdit);

                // The email is checked only when it is non-blank; an empty email saves, and a
                // non-empty invalid one shows a warning and nothing is saved.
                if (!"".equals(emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                } else {
                    saveCompany();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * The enter transition is applied after super.finish() on every exit path, including close,
     * back and delete.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Rebuilds the additional-field rows from fieldDetails, up to the end of the list. Each row
     * carries its index in its tag, and because the itemLayout field is overwritten on every pass,
     * the click handler reads its position from the clicked view's tag instead of from that field.
     */
    @SuppressLint("InflateParams")
    private void initAddFieldLayout() {
        additionalSection.setVisibility(View.VISIBLE);
        // removeAllViewsInLayout clears the old rows without asking for a new layout; the addView
        // calls that follow trigger one.
        fieldsContainer.removeAllViewsInLayout();
        AppLog.logWarning("addFieldList11:" + fieldDetails.size());

        for (int i = 0; i < fieldDetails.size(); i++) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.business_field_item, null);
            itemLayout = itemView.findViewById(R.id.cl_addition);
            itemTitle = itemView.findViewById(R.id.tv_addition_title);
            itemText = itemView.findViewById(R.id.tv_addition);
            itemIcon = itemView.findViewById(R.id.iv_addition);
            itemDivider = itemView.findViewById(R.id.addition_line);

            itemTitle.setText(fieldDetails.get(i).getDetailName());
            itemText.setText(fieldDetails.get(i).getFieldContent());

            // The tag holds the field position offset by 200
            itemLayout.setTag(200 + i);

            if (i == fieldDetails.size() - 1) {
                itemDivider.setVisibility(View.GONE);
            } else {
                itemDivider.setVisibility(View.VISIBLE);
            }

            fieldsContainer.addView(itemView);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {
                        itemLayout.clearFocus();
                        // Undoes the offset of 200, e.g. tag 202 opens the third field, and sends
                        // both the field and its position so the result launcher can replace it in
                        // place.
                        int position = Integer.parseInt(v.getTag() + "") - 200;
                        Intent intent = new Intent(activity, NewFieldActivity.class);
                        intent.putExtra("BusinessFieldDao", fieldDetails.get(position));
                        intent.putExtra("BusinessField_Position", position);
                        application.setSelectedIndex(position);
                        fieldResultLauncher.launch(intent);
                    }
                }
            });
        }
        // With no fields the whole additional section is hidden, even in edit mode, where the
        // add-field row is then the only way in.
        if (fieldDetails.size() == 0) {
            additionalSection.setVisibility(View.GONE);
        }
        // Caps the list at five fields: at five or more the add row is hidden; below five it is
        // shown only while editing and otherwise left as setEditMode set it.
        if (fieldDetails.size() >= 5) {
            addFieldRow.setVisibility(View.GONE);
        } else {
            if (editing) {
                addFieldRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When another screen has set "isDesignCustomLogo", the flag is cleared at once so it acts
     * only once, and the file logoFolder/logoFileName is shown as the new logo; setting logoUri
     * makes the next save store that path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.getBoolean("isDesignCustomLogo", false)) {
            prefsEditor.putBoolean("isDesignCustomLogo", false);
            prefsEditor.commit();
            // If the file cannot be opened, the stack trace is printed and the bitmap stays null,
            // so the image view is cleared while the row still switches to the has-logo layout.
            logoUri = Uri.fromFile(new File(logoFolder, logoFileName));
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            logoImage.setImageBitmap(bitmap);
            application.setSyncRunning(true);
            setShowLogo(1);
        }
    }

    /**
     * Attaches all the listeners for the fixed rows in one pass; the extra address rows get theirs
     * from setAddress(int) each time they are rebuilt.
     */
    private void editChanged() {
        setName();
        setAddress(address1Text, address1Edit, address1CancelIcon);
        setAddress(address2Text, address2Edit, address2CancelIcon);
        setAddress(address3Text, address3Edit, address3CancelIcon);
        setContact();
        setMobile();
        setEmail();
        setPhone();
        setFax();
        setWebsite();
    }

    /**
     * Asks for confirmation and, on Delete, removes the business locally after recording and
     * uploading its deleted state; Cancel only closes the dialog.
     */
    private void showDeleteConfirm() {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View deleteView = inflater.inflate(R.layout.delete_warning, null);

        AlertDialog.Builder deleteCompanyDialog = new AlertDialog.Builder(activity);

        deleteCompanyDialog.setTitle(activity.getResources().getString(R.string.warning)).setView(deleteView).setPositiveButton(activity.getResources().getText(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<CompanyDao> companies = new ArrayList<>();
                        companies.clear();

                        // The logo file is deleted first, only when a path is stored, and the
                        // returned success value is not checked.
                        if (companyDao.getImageInLocalpath() != null && !"".equals(companyDao.getImageInLocalpath())) {
                            File logoMFile = new File(companyDao.getImageInLocalpath());
                            logoMFile.delete();
                        }

                        // The record is first updated locally with sync status 1, update tag 1 and
                        // the current access time, so the uploaded copy carries these flags even
                        // though the local row is deleted right after.
                        companyDao.setSyncStatus(1);
                        companyDao.setAccessDate(AppUtils.formatDate(new Date()));
                        companyDao.setAccessDatetime(System.currentTimeMillis());
                        companyDao.setUpdataTag(1);
                        application.getDatabaseAccess().updateCompany(companyDao);

                        companies.add(companyDao);
                        SyncManager.uploadCompany(companyDao, application, prefs);

                        // Removal runs in this order: the company row, its setting (only when one
                        // exists), then the rest of its related data.
                        application.getDatabaseAccess().deleteCompanyById(companyDao.getCompanyDBID());
                        SettingDao setdao2 = application.getDatabaseAccess().getSettingByCompanyId(companyDao.getCompanyDBID());
                        if (setdao2 != null) {
                            application.getDatabaseAccess().deleteSetting(setdao2);
                        }

                        application.getDatabaseAccess().deleteCompanyRelatedData(companyDao.getCompanyDBID());
                        // The stored business count drops by one and "isRestSetting" is set for
                        // other screens; both are written with commit, so they are on disk before
                        // the activity finishes.
                        int count = prefs.getInt("Add_Business_Count", 0);

                        prefsEditor.putInt("Add_Business_Count", count - 1);
                        prefsEditor.putBoolean("isRestSetting", true);
                        prefsEditor.commit();

                        clearListData();
                        application.setSyncRunning(false);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(activity.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        deleteCompanyDialog.create().show();
    }

    /**
     * Builds a new CompanyDao from the edit form rather than changing the bound one, copying the
     * identity, sync metadata, flags and versions from this.companyDao. The local variable hides
     * the field, so this.companyDao below always means the previously stored object.
     */
    private void saveCompany() {
        String companyname = nameEdit.getText().toString().trim();
        if ("".equals(companyname)) {
            DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.companyname));
        } else {
            // Snapshots the extra address EditTexts into addressValues before they are joined
            // below.
            setAddressField();

            CompanyDao companyDao = new CompanyDao();
            companyDao.setCompanyDBID(this.companyDao.getCompanyDBID());
            companyDao.setObjectId(this.companyDao.getObjectId());
            companyDao.setCompanyName(nameEdit.getText().toString().trim());
            // The logo path has three cases: a new crop or design wins, then an explicit removal,
            // then the old path is kept; e.g. cropping a new logo and then pressing Remove Logo
            // sets logoUri to null, so removal applies.
            if (logoUri != null) {
                companyDao.setImageInLocalpath(logoUri.getPath());
            } else if (logoRemoved) {
                if (this.companyDao.getImageInLocalpath() != null && !"".equals(this.companyDao.getImageInLocalpath())) {
                    File file = new File(this.companyDao.getImageInLocalpath());
                    // The stored object's path is cleared only when deleting the file and its
                    // media entry succeeds, while the saved object gets an empty path in either
                    // case.
                    if (InvoiceHelper.getInstance().deleteFileAndMedia(activity, file)) {
                        this.companyDao.setImageInLocalpath(null);
                    }
                    companyDao.setImageInLocalpath("");
                }
            } else {
                companyDao.setImageInLocalpath(this.companyDao.getImageInLocalpath());
            }

            companyDao.setAddressArea(address1Edit.getText().toString().trim());
            companyDao.setAddressCity(address2Edit.getText().toString().trim());
            companyDao.setAddressCountry(address3Edit.getText().toString().trim());
            companyDao.setCompanyContactName(contactEdit.getText().toString().trim());
            companyDao.setCompanyMobileNum(mobileEdit.getText().toString().trim());
            companyDao.setCompanyEmail(emailEdit.getText().toString().trim());
            companyDao.setCompanyPhoneNum(phoneEdit.getText().toString().trim());
            companyDao.setCompanyFax(faxEdit.getText().toString().trim());
            companyDao.setAddressWebsite(websiteEdit.getText().toString().trim());

            fieldNames = "";
            fieldContents = "";
            // Names and contents are joined with "|" in the same order, with empty entries kept so
            // positions stay aligned; e.g. ("VAT","123") and ("Reg","") give "VAT|Reg" and "123|".
            if (fieldDetails.size() > 0) {
                for (int i = 0; i < fieldDetails.size(); i++) {
                    if (i == 0) {
                        fieldNames = fieldDetails.get(i).getDetailName();
                        fieldContents = fieldDetails.get(i).getFieldContent();
                    } else {
                        fieldNames = fieldNames + "|" + fieldDetails.get(i).getDetailName();
                        fieldContents = fieldContents + "|" + fieldDetails.get(i).getFieldContent();
                    }
                }
            }

            // An empty join is stored as a single "|", the same marker used for an empty address
            // detail below.
            if ("".equals(fieldNames)) {
                fieldNames = "|";
            }

            if ("".equals(fieldContents)) {
                fieldContents = "|";
            }

            // Blank extra address lines are skipped here, unlike empty fields; e.g. "Unit 4", " ",
            // "Block B" becomes "Unit 4|Block B".
            addressDetail = "";
            if (addressValues.size() > 0) {
                for (int i = 0; i < addressValues.size(); i++) {
                    String addressLine = addressValues.get(i).toString().trim();
                    if (!addressLine.isEmpty()) {
                        if (addressDetail.length() == 0) {
                            addressDetail = addressLine;
                        } else {
                            addressDetail = addressDetail + "|" + addressLine;
                        }
                    }
                }
            }

            if ("".equals(addressDetail)) {
                addressDetail = "|";
            }

            // The sync status and the updated-at values are carried over unchanged, while the
            // access date and time are refreshed and the update tag is set to 1.
            companyDao.setSyncStatus(this.companyDao.getSyncStatus());
            companyDao.setUpdatedAt(this.companyDao.getUpdatedAt());
            companyDao.setUpdatedAttime(this.companyDao.getUpdatedAttime());
            companyDao.setAccessDate(AppUtils.formatDate(new Date()));
            companyDao.setAccessDatetime(System.currentTimeMillis());
            companyDao.setUpdataTag(1);
            companyDao.setPrimaryCompany(this.companyDao.getPrimaryCompany());
            companyDao.setDataCreationVersion(this.companyDao.getDataCreationVersion());
            companyDao.setDataUpdateVersion(this.companyDao.getDataUpdateVersion());
            companyDao.setIsActiveBusiness(this.companyDao.getIsActiveBusiness());

            companyDao.setCompanyAddressDetail(addressDetail);
            companyDao.setCompanyFieldName(fieldNames);
            companyDao.setCompanyFieldContent(fieldContents);

            // The saved object also becomes the application's current company and is uploaded,
            // then bound in view mode, which replaces companyDao and sets editing back to false.
            application.getDatabaseAccess().updateCompany(companyDao);
            application.setCompanyDao(companyDao);

            SyncManager.uploadCompany(companyDao, application, prefs);
            bindCompany(companyDao, false);
        }
    }

    /**
     * Set while the extra address rows are being replaced; the focus listeners added by
     * setAddress(int) return at once while it is true.
     */
    private boolean addressRebuilding = false;

    /**
     * Rebuilds the editable extra address rows from addressValues. Each row's position is stored
     * in its tag and recovered at once, so the three view lists are filled in row order and
     * setAddress(int) can wire row i through them.
     */
    @SuppressLint("StringFormatInvalid")
    private void initAddressField() {
        addressTextViews.clear();
        addressEditTexts.clear();
        addressCancelIcons.clear();
        addressFieldList.setVisibility(View.VISIBLE);
        addressFieldList.removeAllViews();
        // The flag is cleared only after the old rows have been removed, so focus changes raised
        // by that removal are ignored and the new rows' focus handling works normally.
        addressRebuilding = false;

        for (int i = 0; i < addressValues.size(); i++) {
            addressItemView = LayoutInflater.from(activity).inflate(R.layout.business_address_field_item, null);

            ConstraintLayout nameLayout = addressItemView.findViewById(R.id.cl_address);
            TextView itemName = addressItemView.findViewById(R.id.tv_address_title);
            TextView itemTextView = addressItemView.findViewById(R.id.tv_address);
            EditText itemEditText = addressItemView.findViewById(R.id.et_address);
            ImageView itemCancel = addressItemView.findViewById(R.id.iv_address_cancel);
            View addressLine = addressItemView.findViewById(R.id.address_line);
            // The tag holds the address position offset by 2000
            nameLayout.setTag(2000 + i);

            int position = Integer.parseInt(nameLayout.getTag() + "") - 2000;
            // Extra lines are numbered after the three fixed address lines
            String line = activity.getString(R.string.line, (i + 4) + "");
            itemName.setText(line);
            itemTextView.setHint(line);
            itemEditText.setHint(line);
            itemTextView.setText(addressValues.get(i));
            itemEditText.setText(addressValues.get(i));

            // The lists were cleared above and position equals i, so each add puts the item at the
            // end of its list.
            addressTextViews.add(position, itemTextView);
            addressEditTexts.add(position, itemEditText);
            addressCancelIcons.add(position, itemCancel);

            // Attaches the click, clear, focus and text listeners that look up this row's views by
            // position in the three lists.
            setAddress(position);
            addressFieldList.addView(addressItemView);
        }

        if (addressValues.size() == 0) {
            addressFieldList.setVisibility(View.GONE);
        }

        if (addressValues.size() >= 5) {
            newAddressRow.setVisibility(View.GONE);
        } else {
            newAddressRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives one of the fixed address rows tap-to-edit behaviour: a tap swaps the text view for its
     * EditText with the cursor at the end, the clear icon empties the field, and losing focus
     * copies the trimmed text back and swaps the views again.
     */
    private void setAddress(TextView textView, EditText editText, ImageView imageView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                editText.setText(textView.getText().toString());
                editText.requestFocus();

                // The cursor goes to the end of the trimmed text, which is the true end unless the
                // text has trailing spaces.
                editText.setSelection(editText.getText().toString().trim().length());
                DialogUtils.showKeyboard(editText);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textView.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    textView.setText(editText.getText().toString().trim());
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only when there is text and the form is in edit mode, so
                // text set by bindCompany in view mode keeps it hidden.
                if (s.length() > 0 && editing) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The same tap-to-edit behaviour as the three-view overload, but every callback looks up its
     * row by position in the shared lists at the moment it fires, so the lists must still hold
     * this row; for that reason the focus callback checks addressRebuilding first.
     */
    private void setAddress(int position) {
        AppLog.logDebug("position:" + position);
        addressTextViews.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTextViews.get(position).setVisibility(View.GONE);
                addressEditTexts.get(position).setVisibility(View.VISIBLE);

                addressCancelIcons.get(position).setVisibility(View.VISIBLE);
                addressEditTexts.get(position).setText(addressTextViews.get(position).getText().toString());
                addressEditTexts.get(position).requestFocus();
                addressEditTexts.get(position).setSelection(addressEditTexts.get(position).getText().toString().trim().length());

                DialogUtils.showKeyboard(addressEditTexts.get(position));
            }
        });

        addressCancelIcons.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressEditTexts.get(position).setText("");
            }
        });
        addressEditTexts.get(position).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the rows are being replaced, the lists are empty or rebuilt, so indexing
                // them by this row's old position would fail or hit the wrong row.
                if (addressRebuilding) {
                    return;
                }
                if (!hasFocus) {
                    addressTextViews.get(position).setVisibility(View.VISIBLE);
                    addressEditTexts.get(position).setVisibility(View.GONE);

                    addressCancelIcons.get(position).setVisibility(View.GONE);
                    addressTextViews.get(position).setText(addressEditTexts.get(position)
                            .getText()
                            .toString()
                            .trim());
                }
            }
        });
        addressEditTexts.get(position).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    addressCancelIcons.get(position).setVisibility(View.VISIBLE);
                } else {
                    addressCancelIcons.get(position).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Copies the current text of every extra address EditText, trimmed, into addressValues in row
     * order, keeping empty rows; it must run before any rebuild or save that reads addressValues.
     */
    private void setAddressField() {
        addressValues.clear();
        for (int i = 0; i < addressEditTexts.size(); i++) {
            String fieldLine = addressEditTexts.get(i).getText().toString().trim();
            addressValues.add(fieldLine);
        }
    }

    /**
     * The same tap-to-edit pattern for the business name, with one addition: losing focus enables
     * Done only when the trimmed name is non-empty.
     */
    private void setName() {
        this.nameValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameValue.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameClearIcon.setVisibility(View.VISIBLE);
                nameEdit.setText(nameValue.getText().toString().trim());
                nameEdit.requestFocus();
                nameEdit.setSelection(nameEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(nameEdit);
            }
        });
        this.nameClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        this.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameValue.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    nameClearIcon.setVisibility(View.GONE);
                    nameValue.setText(nameEdit.getText().toString().trim());
                    // A blank name disables the Done row and dims its text to 20% opacity; any
                    // text restores full opacity and enables it.
                    if (nameEdit.getText().toString().trim().length() > 0) {
                        doneLayout.setEnabled(true);
                        doneText.setAlpha(1);
                    } else {
                        doneLayout.setEnabled(false);
                        doneText.setAlpha(0.2f);
                    }
                }
            }
        });
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    nameClearIcon.setVisibility(View.VISIBLE);
                } else {
                    nameClearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Starts picking a new logo. The company id is written to the preference first, a permission
     * callback is registered to open the camera into the original-image folder under logoFileName,
     * and the source dialog receives both the capture and pick launchers, so either result leads
     * to CropActivity.
     */
    private void setLogo() {

        prefsEditor.putString("Company_DBID", companyDbId).commit();
        application.setCameraCaller(1005);
        setRequestPermissions(new RequestCallback() {
            @Override
            public void Request() {
                InvoiceHelper.getInstance().openCameraForImage(EditBusinessActivity1.this, invoiceOriginalFolder, logoFileName, logoCaptureLauncher);
            }
        });
        InvoiceHelper.getInstance().showPhotoSourceDialog(activity, "", invoiceOriginalFolder, logoFileName, 1, prefs, logoCaptureLauncher, logoPickLauncher);
    }

    /**
     * The same tap-to-edit, clear and focus pattern for the contact name; the mobile, email,
     * phone, fax and website methods below repeat it for their own views.
     */
    private void setContact() {
        this.contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactText.setVisibility(View.GONE);
                contactEdit.setVisibility(View.VISIBLE);
                contactCancelIcon.setVisibility(View.VISIBLE);
                contactEdit.setText(contactText.getText().toString().trim());
                contactEdit.requestFocus();
                contactEdit.setSelection(contactEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(contactEdit);
            }
        });
        this.contactCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactEdit.setText("");
            }
        });
        this.contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    contactText.setVisibility(View.VISIBLE);
                    contactEdit.setVisibility(View.GONE);
                    contactCancelIcon.setVisibility(View.GONE);
                    contactText.setText(contactEdit.getText().toString().trim());
                }
            }
        });
        this.contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    contactCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    contactCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Unlike the contact and email rows, the text is copied into the EditText untrimmed on tap,
     * but it is still trimmed when focus is lost.
     */
    private void setMobile() {
        this.mobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileText.setVisibility(View.GONE);
                mobileEdit.setVisibility(View.VISIBLE);
                mobileCancelIcon.setVisibility(View.VISIBLE);
                mobileEdit.setText(mobileText.getText().toString());
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(mobileEdit);
            }
        });
        this.mobileCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileEdit.setText("");
            }
        });
        this.mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mobileText.setVisibility(View.VISIBLE);
                    mobileEdit.setVisibility(View.GONE);
                    mobileCancelIcon.setVisibility(View.GONE);
                    mobileText.setText(mobileEdit.getText().toString().trim());
                }
            }
        });
        this.mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    mobileCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    mobileCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The text watcher is attached before the focus listener here, but the behaviour is the same
     * as the other contact rows.
     */
    private void setEmail() {
        this.emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailText.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                emailCancelIcon.setVisibility(View.VISIBLE);
                emailEdit.setText(emailText.getText().toString().trim());
                emailEdit.requestFocus();
                emailEdit.setSelection(emailEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(emailEdit);
            }
        });
        this.emailCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setText("");
            }
        });
        this.emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    emailCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    emailCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emailText.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.GONE);
                    emailCancelIcon.setVisibility(View.GONE);
                    emailText.setText(emailEdit.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Copies the trimmed phone text into the EditText on tap and copies the trimmed EditText back
     * on focus loss.
     */
    private void setPhone() {
        this.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneText.setVisibility(View.GONE);
                phoneEdit.setVisibility(View.VISIBLE);
                phoneCancelIcon.setVisibility(View.VISIBLE);
                phoneEdit.setText(phoneText.getText().toString().trim());
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(phoneEdit);
            }
        });
        this.phoneCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneText.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.GONE);
                    phoneCancelIcon.setVisibility(View.GONE);
                    phoneText.setText(phoneEdit.getText().toString().trim());
                }
            }
        });
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    phoneCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Like the mobile row, the tap copies untrimmed text and focus loss trims it.
     */
    private void setFax() {
        this.faxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faxText.setVisibility(View.GONE);
                faxEdit.setVisibility(View.VISIBLE);
                faxCancelIcon.setVisibility(View.VISIBLE);
                faxEdit.setText(faxText.getText().toString());
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(faxEdit);
            }
        });
        this.faxCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faxEdit.setText("");
            }
        });
        this.faxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    faxCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    faxCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.faxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    faxText.setVisibility(View.VISIBLE);
                    faxEdit.setVisibility(View.GONE);
                    faxCancelIcon.setVisibility(View.GONE);
                    faxText.setText(faxEdit.getText().toString().trim());
                }
            }
        });
    }

    /**
     * The website row follows the same pattern, with an untrimmed copy on tap.
     */
    private void setWebsite() {
        this.websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                websiteText.setVisibility(View.GONE);
                websiteEdit.setVisibility(View.VISIBLE);
                websiteCancelIcon.setVisibility(View.VISIBLE);
                websiteEdit.setText(websiteText.getText().toString());
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(websiteEdit);
            }
        });
        this.websiteCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                websiteEdit.setText("");
            }
        });
        this.websiteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    websiteCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    websiteCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.websiteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    websiteText.setVisibility(View.VISIBLE);
                    websiteEdit.setVisibility(View.GONE);
                    websiteCancelIcon.setVisibility(View.GONE);
                    websiteText.setText(websiteEdit.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Creates, if missing, the folder where cropped logos are saved and the folder that takes the
     * camera's full-size image before cropping.
     */
    private void makefolder() {
        logoFolderPath = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/logo/";
        invoicePhotoPath = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";

        logoFolder = new File(logoFolderPath);
        if (!logoFolder.exists()) {
            logoFolder.mkdirs();
        }

        invoiceOriginalFolder = new File(invoicePhotoPath);
        if (!invoiceOriginalFolder.exists()) {
            invoiceOriginalFolder.mkdirs();
        }
    }

    /**
     * Applies the result from NewFieldActivity to fieldDetails and redraws the rows. Results that
     * are cancelled, carry no data or carry no field object leave the list unchanged.
     */
    private ActivityResultLauncher<Intent> fieldResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() == null) return;
                    // The add/edit/remove code defaults to -1, which falls to the default branch,
                    // and the position defaults to 0.
                    int fieldAddOrEdit = result.getData().getIntExtra("BusinessField_IsRemoveORAdd", -1);
                    int position = result.getData().getIntExtra("BusinessField_Position", 0);
                    CompanyDetailDao detail = (CompanyDetailDao) result.getData().getSerializableExtra("BusinessFieldDao");
                    // A result without a field object is ignored, so even a remove must send one
                    // back for its position to be used.
                    if (detail == null) {
                        return;
                    }
                    // 0 edits, 1 adds, 2 removes a field
                    switch (fieldAddOrEdit) {
                        case 0:
                            fieldDetails.set(position, detail);
                            break;
                        case 1:
                            fieldDetails.add(detail);
                            break;
                        case 2:
                            fieldDetails.remove(position);
                            break;
                        default:
                            break;
                    }
                    initAddFieldLayout();
                }
            }

        }
    });

    /**
     * Set by Remove Logo and cleared by Cancel; saveCompany reads it only when no new logoUri is
     * pending.
     */
    boolean logoRemoved = false;

    /**
     * Offers Change Logo, which reruns setLogo, and Remove Logo, which marks the logo for removal
     * and clears the preview until the next save; the dialog is not shown while the activity is
     * finishing.
     */
    private void EditLogo() {
        String title = activity.getString(R.string.logo);
        String changeText = activity.getString(R.string.change_logo);
        String removeText = activity.getString(R.string.remove_logo);

        TwoButtonBottomDialog logoDialog = new TwoButtonBottomDialog(activity, R.style.Dialog, title, changeText, removeText, 0);
        logoDialog.setButtonColors(R.color.color_ff222222, R.color.color_fff42300);
        logoDialog.setListener(new TwoButtonBottomDialog.ButtonClickListener() {
            @Override
            public void onBtn1Click() {
                setLogo();
            }

            @Override
            public void onBtn2Click() {
                EditBusinessActivity1.this.logoRemoved = true;
                // The preview is cleared only when the sync-running flag says a logo is showing;
                // logoRemoved is set in either case, so saveCompany still deletes the stored file.
                if (application.isSyncRunning()) {
                    application.setSyncRunning(false);
                    setShowLogo(0);
                    logoImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131231325));
                    if (logoUri != null && !"".equals(logoUri)) {
                        logoUri = null;
                    }
                }
            }
        });
        if (!activity.isFinishing()) {
            logoDialog.show();
        }
    }

    /**
     * Type 0 shows the "add logo" prompt and hides the image and its edit icon; any other value
     * does the opposite, and onClick reads the image's visibility back to choose between adding
     * and editing.
     */
    private void setShowLogo(int type) {
        if (type == 0) {
            logoImage.setVisibility(View.GONE);
            editLogoIcon.setVisibility(View.GONE);
            addLogoText.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.VISIBLE);
            editLogoIcon.setVisibility(View.VISIBLE);
            addLogoText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the camera result by passing the captured file to CropActivity, which writes the
     * cropped image to the logo folder under the same file name.
     */
    private ActivityResultLauncher<Intent> logoCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() == null) return;
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();

                    // The capture is read from the original-image folder and the crop target is
                    // the logo folder, both under logoFileName, so the crop result handler knows
                    // where to find the output.
                    File tempCameraPhotoFileDir = new File(invoiceOriginalFolder, logoFileName);
                    File targetFile = new File(logoFolder, logoFileName);

                    Intent intentFilter = new Intent(activity, CropActivity.class);
                    intentFilter.setData(Uri.fromFile(tempCameraPhotoFileDir));
                    intentFilter.putExtra("photo_path", targetFile.getAbsolutePath());
                    intentFilter.putExtra("activity_source", 2);
                    intentFilter.putExtra("source_type", 2);
                    cropResultLauncher.launch(intentFilter);
                }
            }
        }
    });
    /**
     * Handles a picked image by passing its content URI straight to CropActivity, with the same
     * target path and source extras as the camera route.
     */
    private ActivityResultLauncher<Intent> logoPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {

            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() == null) return;
                    try {
                        File targetFile = new File(logoFolder, logoFileName);
                        prefsEditor.putInt("image", 5);
                        prefsEditor.commit();

                        Intent intentFilter = new Intent(activity, CropActivity.class);
                        // The picked URI comes from the returned intent's data, and a null pointer
                        // raised while building the crop request is caught and printed.
                        intentFilter.setData(result.getData().getData());
                        intentFilter.putExtra("photo_path", targetFile.getAbsolutePath());
                        intentFilter.putExtra("activity_source", 2);
                        intentFilter.putExtra("source_type", 2);
                        cropResultLauncher.launch(intentFilter);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    /**
     * Shows the cropped logo. It sets logoUri to the expected output file and loads it into the
     * edit-form image, so the next save stores that path; the view-mode preview is updated only by
     * the next bind.
     */
    private ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() == null) return;
                    // The URI is built from the known target file rather than read from the
                    // result, so the crop screen must have written to the path it was given.
                    logoUri = Uri.fromFile(new File(logoFolder, logoFileName));
                    Bitmap bitmap;
                    try {
                        if (null != logoUri) {
                            prefsEditor.putBoolean("default_isshow_logo", true);
                            prefsEditor.commit();
                            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
                            logoImage.setImageBitmap(bitmap);
                            application.setSyncRunning(true);
                            setShowLogo(1);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    /**
     * The Back key clears the shared lists and finishes, then still passes the event to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearListData();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the shared lists again on destroy, in case the activity ended on a path that did not
     * call clearListData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearListData();
    }

    /**
     * Empties every per-screen list and resets the address values and company list held by the
     * application, so the next screen does not see this business's data there.
     */
    public void clearListData() {
        if (fieldDetails != null) {
            fieldDetails.clear();
        }
        if (addressTextViews != null) {
            addressTextViews.clear();
        }
        if (addressEditTexts != null) {
            addressEditTexts.clear();
        }
        if (addressCancelIcons != null) {
            addressCancelIcons.clear();
        }
        if (addressValues != null) {
            addressValues.clear();
        }
        if (addressLines != null) {
            addressLines.clear();
        }
        application.setAddressArea("");
        application.setAddressCity("");
        application.setAddressCountry("");
        application.companies.clear();
    }

    /**
     * Runs messages posted to uiHandler; returning false leaves the message open to any other
     * handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                AppLog.logSecondary("qure");
                break;
            }
            // Reads the stored company count on each message, so the delete option appears only
            // while editing and only when at least two businesses are stored.
            case 2: {
                int count = application.getDatabaseAccess().getCompanyCount();
                if (editing && count >= 2) {
                    deleteRow.setVisibility(View.VISIBLE);
                } else {
                    deleteRow.setVisibility(View.GONE);
                }
                break;
            }
        }
        return false;
    }
}
