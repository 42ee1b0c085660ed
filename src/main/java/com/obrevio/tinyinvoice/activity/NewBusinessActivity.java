/*
 * Collects the details of a new business on one form and saves it as a new company, which then
 * becomes the current company in preferences. Each info row swaps between a read-only label and an
 * edit box; saving reads the edit boxes, not the labels. Address values and custom fields are kept
 * in application-wide state (app address fields and app.companyDetailDaos), which
 * CompanyAddressActivity and NewFieldActivity fill in and onResume draws back into the form. The
 * logo goes from the image picker or camera (request 1) or gallery (request 0) into a crop screen
 * (request 2), and is then loaded from the logo folder. Save checks the email, asks through
 * ApplySettingDialog whether to keep the current settings, then calls newCompanySave and
 * setSetting and finishes.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.view.ApplySettingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

@Deprecated
public class NewBusinessActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reference to this activity, used as the Context and as the click listener for every row and
     * button in initView.
     */
    private NewBusinessActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView titleText;
    private ImageView logoImage;
    private ImageView logoCancel;
    private ImageView logoEdit;


    /**
     * Passes this activity as the callback, so any message posted to the handler reaches
     * handleMessage on the thread that built the activity.
     */
    private Handler handler = new Handler(this);
    private String logoFolderPath;
    private File logoDir;

    /**
     * New UUID made in onCreate. It is the company's key, the base of the logo file name, and the
     * owner id written into each custom field detail on save.
     */
    private String companyDbId;
    /**
     * Static, so the static startCamera can build the capture file path; set in onCreate to
     * "<companyDbId>.jpg".
     */
    private static String imageFileName = "";
    private  String originalImagePath;
    /**
     * Folder that receives the raw camera capture before cropping; static for the same reason as
     * imageFileName.
     */
    private static File originalImageDir;
    /**
     * Set in onCreate so the static startCamera can start the capture on the live screen.
     */
    private static NewBusinessActivity activityInstance;
    private EditText companyNameEdit;
    private TextView companyNameText;
    private ImageView companyNameCancel;
    private TextView address1Text;
    private TextView address2Text;
    private TextView address3Text;
    private RelativeLayout companyNameLayout;
    private LinearLayout addressLayout;

    private ScrollView scrollView;
    private LinearLayout contactLayout;
    private TextView contactText;
    private EditText contactEdit;
    private ImageView contactCancel;
    private LinearLayout phoneLayout;
    private TextView phoneText;
    private EditText phoneEdit;
    private ImageView phoneCancel;
    private LinearLayout emailLayout;
    private TextView emailText;
    private EditText emailEdit;
    private ImageView emailCancel;
    private TextView showMoreText;
    private LinearLayout moreInfoLayout;
    private LinearLayout mobileLayout;
    private TextView mobileText;
    private EditText mobileEdit;
    private ImageView mobileCancel;
    private LinearLayout faxLayout;
    private TextView faxText;
    private EditText faxEdit;
    private ImageView faxCancel;
    private LinearLayout websiteLayout;
    private TextView websiteText;
    private EditText websiteEdit;
    private ImageView websiteCancel;
    private LinearLayout addFieldLayout;
    private TextView fieldItemName, fieldItemContents;
    /**
     * Custom field names and contents joined with "|" by newCompanySave, e.g. "VAT|Reg" and
     * "123|A9".
     */
    private String fieldNames = "", fieldContents = "", spareText = "";
    private LinearLayout fieldLayout, fieldItemLayout;
    private View fieldItemView;
    private TextView saveText;
    private ImageView backButton;
    /**
     * Non-null only after a cropped logo has been loaded; newCompanySave stores its file path as
     * the company logo, or "" while it is null.
     */
    private Uri logoUri;
    private boolean fieldsEditable = false;
    /**
     * Extra address text that goes to CompanyAddressActivity and comes back in the request-13
     * result; saved as "|" when empty.
     */
    private String addressDetail = "";
    private ArrayList<CompanyDetailDao> fieldDetails = new ArrayList<CompanyDetailDao>();
    /**
     * References to the custom fields written in the last save; they are uploaded with the company
     * after the shared list is cleared.
     */
    private ArrayList<CompanyDetailDao> savedFieldDetails = new ArrayList<CompanyDetailDao>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is applied before super.onCreate, ahead of any layout work.
        InvoiceHelper.getInstance().applyEnterTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        activity = this;
        activityInstance = this;
        app.setCurrentActivity(this);
        // Mode 0 is MODE_PRIVATE; the same "tinyinvoice" store holds the current-company keys
        // written on save.
        prefs = getSharedPreferences("tinyinvoice", 0);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait. Pads keep rotation and pan the window instead of resizing
        // it when the keyboard opens.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        setContentView(R.layout.activity_edit_business);

        // A new id is made each time the screen opens, so two visits never share a company record
        // or a logo file name.
        companyDbId = app.generateUuid();
        fieldDetails.clear();
        fieldDetails = app.getDatabaseAccess().getCompanyDetails(companyDbId);
        AppLog.logWarning("addFieldList11222:" + fieldDetails.size());
        // The camera original and the cropped logo use the same name, in different folders
        // (originalImageDir and logoDir).
        imageFileName = companyDbId + ".jpg";

        // The logo and capture folders are created only when external storage is available;
        // otherwise the user gets a toast and the paths stay unset.
        if (AppUtils.isSdCardAvailable()) {
            makefolder();
        } else {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.textview_toastnosdcard),
                    Toast.LENGTH_SHORT).show();
        }
        // Must run after setContentView, because initView looks up views in that layout.
        initView();

    }

    @Override
    public void onRefresh() {

    }

    /**
     * The dialog receives the current company name from preferences and the name being saved. An
     * empty name is shown as "Business Name", the same default that newCompanySave stores. Apply
     * calls setSetting(false) and keeps the existing settings; not applying calls
     * setSetting(true), which clears the company and payment settings. Either way the new company
     * is saved and the screen finishes. The show is skipped while the activity is finishing,
     * because Android throws BadTokenException when a dialog is shown on a window that is going
     * away.
     */
    private void ShowApplySetting()
    {
        String oldCompanyName = prefs.getString("currentCompany_Name", "");
        String newCompanyName = companyNameEdit.getText().toString().trim();
        String companyName = "".equals(companyNameEdit.getText().toString().trim()) ? "Business Name" : newCompanyName;
        ApplySettingDialog applySetting = new ApplySettingDialog(activity, R.style.Dialog,app,"",oldCompanyName, companyName);
        applySetting.setListener(new ApplySettingDialog.ApplySettingListener() {
            @Override
            public void onApply() {
                setSetting(false);
            }

            @Override
            public void onNotApply() {
                setSetting(true);
            }
        });
        if (!activity.isFinishing()) {
            applySetting.show();
        }
    }

    // listeners for EditTexts in company info
    private void editChanged() {
        // Show each clear button only while its field has text
        contactEdit.addTextChangedListener(new TextWatcher() {
            // Called for each edit, including programmatic setText from the row taps and cancel
            // buttons, so clearing a box also hides its cancel icon.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    contactCancel.setVisibility(View.VISIBLE);
                } else {
                    contactCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    phoneCancel.setVisibility(View.VISIBLE);
                } else {
                    phoneCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    emailCancel.setVisibility(View.VISIBLE);

                } else {
                    emailCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    mobileCancel.setVisibility(View.VISIBLE);
                } else {
                    mobileCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        faxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    faxCancel.setVisibility(View.VISIBLE);
                } else {
                    faxCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        websiteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    websiteCancel.setVisibility(View.VISIBLE);

                } else {
                    websiteCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        companyNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    companyNameCancel.setVisibility(View.VISIBLE);
                } else {
                    companyNameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // When a box loses focus it folds back into its label and copies the trimmed text there.
        // The label is only for display; newCompanySave reads the edit box itself.
        companyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    companyNameText.setVisibility(View.VISIBLE);
                    companyNameEdit.setVisibility(View.INVISIBLE);
                    companyNameText.setText(companyNameEdit.getText().toString()
                            .trim());
                }
            }
        });

        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    contactText.setVisibility(View.VISIBLE);
                    contactEdit.setVisibility(View.GONE);
                    contactCancel.setVisibility(View.GONE);
                    contactText.setText(contactEdit.getText().toString().trim());

                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneText.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.GONE);
                    phoneCancel.setVisibility(View.GONE);
                    phoneText.setText(phoneEdit.getText().toString().trim());

                }
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emailText.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.GONE);
                    emailCancel.setVisibility(View.GONE);
                    emailText.setText(emailEdit.getText().toString().trim());

                }
            }
        });

        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    mobileText.setVisibility(View.VISIBLE);
                    mobileEdit.setVisibility(View.GONE);
                    mobileCancel.setVisibility(View.GONE);
                    mobileText.setText(mobileEdit.getText().toString().trim());

                }
            }
        });

        faxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    faxText.setVisibility(View.VISIBLE);
                    faxEdit.setVisibility(View.GONE);
                    faxCancel.setVisibility(View.GONE);
                    faxText.setText(faxEdit.getText().toString().trim());

                }
            }
        });

        websiteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    websiteText.setVisibility(View.VISIBLE);
                    websiteEdit.setVisibility(View.GONE);
                    websiteCancel.setVisibility(View.GONE);
                    websiteText.setText(websiteEdit.getText().toString().trim());

                }
            }
        });

        companyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    companyNameText.setVisibility(View.VISIBLE);
                    companyNameEdit.setVisibility(View.GONE);
                    companyNameCancel.setVisibility(View.GONE);
                    companyNameText.setText(companyNameEdit.getText().toString().trim());

                }
            }
        });
    }

    /**
     * Finds every view in the layout, sets the title, the Save label and the back icon, and
     * registers this activity as the click handler for rows, cancel buttons, logo, address,
     * add-field and show-more. editChanged runs last because its listeners use the views found
     * here.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.editcompany_back);
        titleText = (TextView) findViewById(R.id.company_title);
        titleText.setTypeface(app.getTypeface());
        titleText.setText(getResources().getString(R.string.editcompany));
        if (prefs.getBoolean("isPad", false)) {
            // Pads get a separate drawable for the back button.
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_selectbackgroud_pad));
        } else {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_selectbackgroud));
        }
        saveText = (TextView) findViewById(R.id.company_save);
        // The uppercased Save text is more than a label: initAddFieldLayout compares saveText
        // against the uppercased save and edit strings to decide whether field rows and the
        // add-field row are active.
        saveText.setText(activity.getResources().getString(R.string.save).toUpperCase());
        saveText.setTypeface(app.getTypeface());
        logoImage = (ImageView) findViewById(R.id.company_logo);
        logoCancel = (ImageView) findViewById(R.id.companylogocancel);
        logoEdit = (ImageView) findViewById(R.id.companylogoedit);
        logoCancel.setOnClickListener(activity);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        addressLayout = (LinearLayout) findViewById(R.id.editcompany_addresslayout);
        companyNameLayout = (RelativeLayout) findViewById(R.id.companyname_layout);
        companyNameText = (TextView) findViewById(R.id.companyname_text);
        companyNameEdit = (EditText) findViewById(R.id.company_companyname);
        companyNameCancel = (ImageView) findViewById(R.id.companyname_cancel);
        address1Text = (TextView) findViewById(R.id.company_address1);
        address2Text = (TextView) findViewById(R.id.company_address2);
        address3Text = (TextView) findViewById(R.id.company_address3);

        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        contactText = (TextView) findViewById(R.id.contact_text);
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        contactCancel = (ImageView) findViewById(R.id.contact_cancel);

        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneText = (TextView) findViewById(R.id.companyphone_text);
        phoneEdit = (EditText) findViewById(R.id.companyphone_edit);
        phoneCancel = (ImageView) findViewById(R.id.companyphone_cancel);

        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailText = (TextView) findViewById(R.id.companyemail_text);
        emailEdit = (EditText) findViewById(R.id.companyemail_edit);
        emailCancel = (ImageView) findViewById(R.id.companyemail_cancel);

        moreInfoLayout = (LinearLayout) findViewById(R.id.linearlayout15);

        mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mobileText = (TextView) findViewById(R.id.companymobile_text);
        mobileEdit = (EditText) findViewById(R.id.companymobile_edit);
        mobileCancel = (ImageView) findViewById(R.id.companymobile_cancel);

        faxLayout = (LinearLayout) findViewById(R.id.fax_layout);
        faxText = (TextView) findViewById(R.id.companyfax_text);
        faxEdit = (EditText) findViewById(R.id.companyfax_edit);
        faxCancel = (ImageView) findViewById(R.id.companyfax_cancel);

        websiteLayout = (LinearLayout) findViewById(R.id.website_layout);
        websiteText = (TextView) findViewById(R.id.companywebsite_text);
        websiteEdit = (EditText) findViewById(R.id.companywebsite_edit);
        websiteCancel = (ImageView) findViewById(R.id.companywebsite_cancel);

        fieldLayout = (LinearLayout) findViewById(R.id.field_layout);

        addFieldLayout = (LinearLayout) findViewById(R.id.addfield_layout);

        showMoreText = (TextView) findViewById(R.id.company_showmore);
        // Empties the shared custom-field list so the new business starts with no fields.
        app.companyDetailDaos.clear();
        companyNameLayout.setOnClickListener(activity);
        contactLayout.setOnClickListener(activity);
        phoneLayout.setOnClickListener(activity);
        emailLayout.setOnClickListener(activity);
        mobileLayout.setOnClickListener(activity);
        faxLayout.setOnClickListener(activity);
        websiteLayout.setOnClickListener(activity);
        companyNameCancel.setOnClickListener(activity);
        moreInfoLayout.setOnClickListener(activity);
        backButton.setOnClickListener(activity);
        saveText.setOnClickListener(activity);
        logoImage.setOnClickListener(activity);
        addressLayout.setOnClickListener(activity);

        contactCancel.setOnClickListener(activity);
        phoneCancel.setOnClickListener(activity);
        emailCancel.setOnClickListener(activity);
        mobileCancel.setOnClickListener(activity);
        faxCancel.setOnClickListener(activity);
        websiteCancel.setOnClickListener(activity);

        addFieldLayout.setOnClickListener(activity);

        showMoreText.setOnClickListener(activity);

        editChanged();

    }

    private void makefolder() {
        // Both paths sit under InvoiceFiles.getStorageRoot; the logo path ends in "/" and is
        // rebuilt the same way in onActivityResult as the crop destination.
        logoFolderPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/";
        originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        logoDir = new File(logoFolderPath);

        // mkdirs creates any missing parent folders too, so the nested TinyInvoice paths can be
        // made in one call.
        if (!logoDir.exists()) {
            logoDir.mkdirs();
        }

        originalImageDir = new File(originalImagePath);
        if (!originalImageDir.exists()) {
            originalImageDir.mkdirs();
        }
    }


    /**
     * Builds the CompanyDao from the trimmed edit-box texts and the address labels that onResume
     * filled from the app fields. It inserts the company, then assigns it every shared custom
     * field, writes them and uploads the company with them. Last, it makes it the current company
     * in preferences. It expects app.companyDetailDaos to hold the fields added through
     * NewFieldActivity and clears that list when done.
     */
    private void newCompanySave(){

        CompanyDao company = new CompanyDao();

        company.setCompanyDBID(companyDbId);
        company.setCompanyFax(faxEdit.getText().toString().trim());
        company.setAddressArea(address1Text.getText().toString().trim());
        company.setAddressCountry(address3Text.getText().toString().trim());
        company.setAddressWebsite(websiteEdit.getText().toString().trim());
        company.setCompanyPhoneNum(phoneEdit.getText().toString().trim());
        company.setCompanyMobileNum(mobileEdit.getText().toString().trim());

        // If no name entered, fall back to the default "Business Name"
        if ("".equals(companyNameEdit.getText().toString().trim())) {
            company.setCompanyName("Business Name");
        } else {
            company.setCompanyName(companyNameEdit.getText().toString().trim());
        }

        // PrimaryCompany 2 is written to preferences as PrimaryType below, so it stays consistent
        // with the stored company.
        company.setSyncStatus(0);

        company.setPrimaryCompany(2);
        company.setIsActiveBusiness("1");
        company.setCompanyContactName(contactEdit.getText().toString().trim());
        // With no logo the path is stored as "", which also makes the preference below "".
        if (logoUri != null)
            company.setImageInLocalpath(logoUri.getPath());
        else
            company.setImageInLocalpath("");
        // Access date and access time both come from the clock at save time.
        company.setAccessDate(AppUtils.formatDate(new Date()));
        company.setAccessDatetime(System.currentTimeMillis());

        // Joins in list order with "|" between entries and none at the ends. Two details
        // ("VAT","123") and ("Reg","A9") give fieldNames "VAT|Reg" and fieldContents "123|A9". A
        // single detail gives just its own name and content.
        if (app.companyDetailDaos.size() > 0) {
            for (int i = 0; i < app.companyDetailDaos.size(); i++) {
                if (i == 0) {
                    fieldNames = app.companyDetailDaos.get(i).getDetailName();
                    fieldContents = app.companyDetailDaos.get(i)
                            .getFieldContent();
                } else {
                    fieldNames = fieldNames + "|"
                            + app.companyDetailDaos.get(i).getDetailName();
                    fieldContents = fieldContents + "|"
                            + app.companyDetailDaos.get(i)
                            .getFieldContent();
                }
            }

        }

        // An empty list, or an empty address detail, is stored as a single "|" rather than "".
        if ("".equals(fieldNames)) {
            fieldNames = "|";
        }

        if ("".equals(fieldContents)) {
            fieldContents = "|";
        }

        if ("".equals(addressDetail)) {
            addressDetail = "|";
        }

        company.setCompanyEmail(emailEdit.getText().toString().trim());
        company.setAddressCity(address2Text.getText().toString().trim());
        company.setUpdataTag(1);
        company.setDataCreationVersion(AppUtils.getDataVersion(activity));

        company.setCompanyAddressDetail(addressDetail);
        company.setCompanyFieldName(fieldNames);
        company.setCompanyFieldContent(fieldContents);
        company.setIsActiveBusiness("1");
        // The company row is inserted before its details are written, and each detail then gets
        // this company's id as its owner.
        app.getDatabaseAccess().insertCompany(company);

        for (int i = 0; i < app.companyDetailDaos.size(); i++) {
            app.companyDetailDaos.get(i).setBelongComID(companyDbId);
        }

        savedFieldDetails.clear();
        for (int i = 0; i < app.companyDetailDaos.size(); i++) {
            // Custom fields get sort codes from 7 upward in list order (first 7, second 8, and so
            // on). Each is marked with UpdataTag 1, written through updateCompanyDetail and kept
            // in savedFieldDetails.
            app.companyDetailDaos.get(i).setSortCode(i + 7);
            app.companyDetailDaos.get(i).setUpdataTag(1);
            app.getDatabaseAccess().updateCompanyDetail(app.companyDetailDaos.get(i));
            savedFieldDetails.add(app.companyDetailDaos.get(i));
        }
        // Clearing the shared list leaves savedFieldDetails holding the same objects, so the
        // upload below still has them.
        app.companyDetailDaos.clear();

        // The new company becomes the app's current company before it is uploaded and before its
        // keys are written to preferences.
        app.setCompanyDao(company);
        SyncManager.uploadCompanyWithDetails(company, savedFieldDetails, app, prefs);
        prefsEditor.putString("currentCompany_DBID", company.getCompanyDBID());
        prefsEditor.putInt("PrimaryType", company.getPrimaryCompany());
        if(company.getImageInLocalpath()!=null){
            prefsEditor.putString("currentCompany_logoPath", company.getImageInLocalpath());
        }else {
            prefsEditor.putString("currentCompany_logoPath", "");
        }

        prefsEditor.putString("currentCompany_Name", company.getCompanyName());
        prefsEditor.putString("currentContact_Name", company.getCompanyContactName());
        // The business counter is read, increased by one (3 becomes 4), committed synchronously
        // with the other keys, and the new value is passed to analytics.
        int Add_Business_Count = prefs.getInt("Add_Business_Count",0);
        prefsEditor.putInt("Add_Business_Count",++Add_Business_Count);
        prefsEditor.commit();
        AnalyticsTracker.getInstance().trackBusinessAddressSetting(app, Add_Business_Count);
    }

    /**
     * Order matters. The company is saved first, so the current-company keys already point at it.
     * When resetCompanySettings is true, the company and payment settings are then cleared. After
     * that the current company's settings are applied. Last, the static currency values are
     * reloaded from preferences, defaulting to "USD", 1 and 1, and the screen finishes.
     */
    private void setSetting(boolean resetCompanySettings) {
        newCompanySave();
        if (resetCompanySettings)
        {
            AppUtils.clearCompanySettings(prefs, activity);
            AppUtils.clearPaymentSettings(prefs, activity);
        }
        SyncManager.applyCurrentCompanySettings(app, prefs);
        AppUtils.applyCompanyPreferences(app, prefs);
        AppUtils.currencyCode = prefs.getString("currencyCode", "USD");
        AppUtils.useCurrencySymbol = prefs.getInt("isUseCurrencySymbol", 1);
        AppUtils.placedBeforehand = prefs.getInt("isPlacedBeforehand", 1);
        this.finish();
    }

    /**
     * Rebuilds the custom-field rows from the shared list each time it runs (from onResume),
     * removing the old rows first so entries are not doubled. Each row's tag is its index plus
     * 200. A tap on the third row reads tag 202, stores index 2 as the app's selected index and
     * opens NewFieldActivity to edit that entry.
     */
    @SuppressLint("InflateParams")
    private void initAddFieldLayout() {

        fieldLayout.setVisibility(View.VISIBLE);
        fieldLayout.removeAllViewsInLayout();

        AppLog.logWarning("addFieldList11:" + app.companyDetailDaos.size());
        for (int i = 0; i < app.companyDetailDaos.size(); i++) {
            fieldItemView = LayoutInflater.from(activity).inflate(
                    R.layout.company_addfield_item, null);
            fieldItemLayout = (LinearLayout) fieldItemView
                    .findViewById(R.id.addfielditem_layout);

            fieldItemName = (TextView) fieldItemView
                    .findViewById(R.id.addfielditem_name);
            fieldItemContents = (TextView) fieldItemView
                    .findViewById(R.id.addfielditem_contents);

            fieldItemName.setText(app.companyDetailDaos.get(i)
                    .getDetailName());
            fieldItemContents.setText(app.companyDetailDaos.get(i)
                    .getFieldContent());
            fieldItemLayout.setTag(i + 200);
            // Rows are whitened and disabled only while the save button reads the uppercased edit
            // string; while it reads Save they stay tappable.
            if (saveText.getText().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                fieldItemLayout.setBackgroundColor(getResources().getColor(
                        R.color.white));
                fieldItemLayout.setEnabled(false);
                fieldsEditable = false;
            }
            fieldLayout.addView(fieldItemView);

            fieldItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag() - 200;
                    Intent intent = new Intent(activity,
                            NewFieldActivity.class);
                    app.setSelectedIndex(index);
                    startActivity(intent);
                }
            });
        }

        // With no custom fields the whole container is hidden.
        if (app.companyDetailDaos.size() == 0) {
            fieldLayout.setVisibility(View.GONE);
        }

        // Caps custom fields at five: with five or more, the add row is hidden. Below that it is
        // shown only while the button reads Save.
        if (app.companyDetailDaos.size() >= 5) {
            addFieldLayout.setVisibility(View.GONE);
        } else {
            if (activity.getResources().getString(R.string.save).toUpperCase().equals(saveText.getText())) {
                addFieldLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Static entry for the camera. The capture is written to originalImageDir/imageFileName
     * through a URI from AppUtils.getFileUri, passed as the "output" extra
     * (MediaStore.EXTRA_OUTPUT). Request code 1 routes the result to the crop step in
     * onActivityResult. It uses activityInstance, so it needs onCreate to have run.
     */
    public static void startCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri = AppUtils.getFileUri(activityInstance, new File(
                originalImageDir, imageFileName));
        intent.putExtra("output", uri);
        intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activityInstance.startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The shared address and field data is cleared before leaving, so the next screen that
            // uses it starts empty.
            case R.id.editcompany_back:
                clearListData();
                finish();
                break;
            case R.id.company_logo:
                // Clearing focus on every box fires its focus listener, so open edits fold back
                // into their labels before the picker opens.
                companyNameEdit.clearFocus();
                contactEdit.clearFocus();
                phoneEdit.clearFocus();
                emailEdit.clearFocus();
                mobileEdit.clearFocus();
                faxEdit.clearFocus();
                websiteEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, companyNameEdit);
                // Stores this company's id under Company_DBID and marks the camera caller as 13
                // before the picker opens. The picker gets the capture folder, file name and
                // request code 1.
                prefsEditor.putString("Company_DBID", companyDbId).commit();
                app.setCameraCaller(13);
                DialogUtils.showImagePickerDialog(activity, "", originalImageDir, imageFileName, 1, prefs);
                break;

            // Tapping a row swaps its label for the edit box, copies the text across unless the
            // box already has focus, and puts the cursor at the end of the trimmed length.
            case R.id.contact_layout:
                contactText.setVisibility(View.GONE);
                contactEdit.setVisibility(View.VISIBLE);
                contactCancel.setVisibility(View.VISIBLE);
                if (!contactEdit.hasFocus()) {
                    contactEdit.setText(contactText.getText().toString().trim());
                }
                contactEdit.requestFocus();
                contactEdit.setSelection(contactEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(contactEdit);
                break;

            case R.id.phone_layout:
                phoneText.setVisibility(View.GONE);
                phoneEdit.setVisibility(View.VISIBLE);
                phoneCancel.setVisibility(View.VISIBLE);
                if (!phoneEdit.hasFocus()) {
                    phoneEdit.setText(phoneText.getText().toString().trim());
                }
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(phoneEdit);
                break;

            case R.id.email_layout:
                emailText.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                emailCancel.setVisibility(View.VISIBLE);
                if (!emailEdit.hasFocus()) {
                    emailEdit.setText(emailText.getText().toString().trim());
                }
                emailEdit.requestFocus();
                emailEdit.setSelection(emailEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(emailEdit);
                break;

            // Unlike contact, phone and email, mobile, fax and website always copy the untrimmed
            // label text into the box, even if it already has focus. The cursor still goes to the
            // end of the trimmed length.
            case R.id.mobile_layout:
                mobileText.setVisibility(View.GONE);
                mobileEdit.setVisibility(View.VISIBLE);
                mobileCancel.setVisibility(View.VISIBLE);
                mobileEdit.setText(mobileText.getText().toString());
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(mobileEdit);
                break;

            case R.id.fax_layout:
                faxText.setVisibility(View.GONE);
                faxEdit.setVisibility(View.VISIBLE);
                faxCancel.setVisibility(View.VISIBLE);
                faxEdit.setText(faxText.getText().toString());
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(faxEdit);
                break;

            case R.id.website_layout:
                websiteText.setVisibility(View.GONE);
                websiteEdit.setVisibility(View.VISIBLE);
                websiteCancel.setVisibility(View.VISIBLE);
                websiteEdit.setText(websiteText.getText().toString());
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim()
                        .length());
                DialogUtils.showKeyboard(websiteEdit);
                break;

            // An empty email is accepted; only a non-empty one must pass isValidEmail before the
            // apply dialog is shown.
            case R.id.company_save:
                if(!"".equals(emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(emailEdit.getText().toString().trim()))
                {
                    DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                }
                else
                {
                    ShowApplySetting();
                }
                break;

            // Acts only while the app flag is set, which happens when a logo is loaded. It resets
            // the placeholder image, clears the flag and drops logoUri, so a later save stores no
            // logo path.
            case R.id.companylogocancel:
                if (app.isSyncRunning()) {
                    app.setSyncRunning(false);
                    logoImage
                            .setImageResource(R.drawable.companylogo_selectbackgroud);
                    if (logoUri != null && !"".equals(logoUri)) {
                        logoUri = null;
                    }
                }
                break;

            // Emptying a box fires its TextWatcher, which hides that box's cancel icon.
            case R.id.contact_cancel:
                contactEdit.setText("");
                break;

            case R.id.companyphone_cancel:
                phoneEdit.setText("");
                break;

            case R.id.companyemail_cancel:
                emailEdit.setText("");
                break;

            case R.id.companymobile_cancel:
                mobileEdit.setText("");
                break;

            case R.id.companyfax_cancel:
                faxEdit.setText("");
                break;

            case R.id.companywebsite_cancel:
                websiteEdit.setText("");
                break;

            case R.id.addfield_layout:
                Intent intent = new Intent(activity,
                        NewFieldActivity.class);
                // Index -1 tells NewFieldActivity to add a new field instead of editing a row,
                // whose taps pass 0 or more.
                app.setSelectedIndex(-1);
                startActivity(intent);
                break;

            // Toggles the extra-info block; the link text always names the action the next tap
            // will do.
            case R.id.company_showmore:
                if (moreInfoLayout.getVisibility() == View.GONE) {
                    showMoreText.setText(getResources().getText(R.string.showless));
                    moreInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    showMoreText.setText(getResources().getText(R.string.showmore));
                    moreInfoLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.editcompany_addresslayout:
                // The current labels go to app fields, where CompanyAddressActivity can read them.
                // The address detail travels as an extra, and request 13 brings the edited detail
                // back. The address lines are read from the app fields again in onResume.
                app.setAddressArea(address1Text.getText().toString());
                app.setAddressCity(address2Text.getText().toString());
                app.setAddressCountry(address3Text.getText().toString());
                Intent intent2 = new Intent(activity,
                        CompanyAddressActivity.class);
                intent2.putExtra("AddressDetail", addressDetail);
                startActivityForResult(intent2, 13);
                break;

            // Same swap as the other rows: the box is filled from the trimmed label unless it
            // already has focus, then focused with the cursor at the end.
            case R.id.companyname_layout:
                companyNameText.setVisibility(View.GONE);
                companyNameEdit.setVisibility(View.VISIBLE);
                companyNameCancel.setVisibility(View.VISIBLE);
                if (!companyNameEdit.hasFocus()) {
                    companyNameEdit.setText(companyNameText.getText().toString().trim());
                }
                companyNameEdit.requestFocus();
                companyNameEdit.setSelection(companyNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(companyNameEdit);
                break;

            case R.id.companyname_cancel:
                companyNameEdit.setText("");
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared and committed before the logo is loaded, so the load happens once
        // per time the flag is set. A missing file leaves bitmap null, which clears the image, yet
        // the app flag is still set to true.
        if (prefs.getBoolean("isDesignCustomLogo", false)) {
            prefsEditor.putBoolean("isDesignCustomLogo", false);
            prefsEditor.commit();
            logoUri = Uri.fromFile(new File(logoDir, imageFileName));
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(this.getContentResolver()
                        .openInputStream(logoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            logoImage.setImageBitmap(bitmap);
            app.setSyncRunning(true);

        }
        // Runs on every resume, including returns from CompanyAddressActivity and
        // NewFieldActivity, so the address labels and field rows always match the shared app data.
        address1Text.setText(app.getAddressArea());
        address2Text.setText(app.getAddressCity());
        address3Text.setText(app.getAddressCountry());
        initAddFieldLayout();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here before the super call, so no request code
        // below sees a non-OK result.
        if (resultCode != Activity.RESULT_OK)
            return;


        Intent intent;
        switch (requestCode) {

            // Camera result: the capture in originalImageDir goes to the crop screen, with the
            // logo folder and the same file name as the destination. The navigation marker 5 is
            // committed first, and request 2 brings the crop result back.
            case 1:

                File newFile = new File(originalImageDir, imageFileName);

                prefsEditor.putInt("editcompany_or_navigation", 5);
                prefsEditor.commit();
                intent = new Intent(activity, CropImage_logo_Activity.class);
                intent.setData(Uri.fromFile(newFile));
                intent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/"
                        + imageFileName);
                 intent.putExtra("soure", 0);
                startActivityForResult(intent, 2);

                break;
            // Gallery result: the picked URI goes to the same crop screen and destination. A null
            // data intent throws NullPointerException at getData, which is caught, so no crop
            // starts.
            case 0:
                try {

                    prefsEditor.putInt("editcompany_or_navigation", 5);
                    prefsEditor.commit();
                    intent = new Intent(activity, CropImage_logo_Activity.class);
                    intent.setData(data.getData());
                    intent.putExtra("soure", 0);
                    intent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/"
                            + imageFileName);

                    startActivityForResult(intent, 2);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 2:

                // After cropping, the logo is always read from logoDir/imageFileName, not from the
                // returned data; the data only has to be non-null. A successful decode shows the
                // logo and sets the app flag that the logo cancel button checks.
                if (data != null) {
                    logoUri = Uri.fromFile(new File(logoDir, imageFileName));
                    if (logoUri != null) {
                        try {
                            Bitmap bitmap = BitmapFactory
                                    .decodeStream(this.getContentResolver()
                                            .openInputStream(logoUri));
                            logoImage.setImageBitmap(bitmap);
                            app.setSyncRunning(true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case 13:
                // Replaces addressDetail with the text returned by CompanyAddressActivity;
                // newCompanySave stores it.
                addressDetail = data.getExtras().getString("AddressDetail");
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape pans the window when the keyboard opens; portrait resizes it.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 0 is handled, and only by logging; returning false reports the message as not
        // consumed.
        switch (msg.what) {
            case 0:
                AppLog.logSecondary("qure");
                break;

        }
        return false;
    }

    // Clean the temp data in the application
    @SuppressLint("SdCardPath")
    public void clearListData() {
        // Resets the app-level address fields and custom-field list that this screen shares with
        // CompanyAddressActivity and NewFieldActivity. Called from the back button, the back key
        // and onDestroy, so no exit path leaves stale data behind.
        app.setAddressArea("");
        app.setAddressCity("");
        app.setAddressCountry("");
        app.companyDetailDaos.clear();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears shared data and finishes, then still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearListData();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearListData();
    }

    @Override
    public void finish() {
        // Overridden so every way of closing the screen, including setSetting and both back paths,
        // also runs the exit transition after super.finish.
        super.finish();
        InvoiceHelper.getInstance().applyExitTransition(this);
    }
}
