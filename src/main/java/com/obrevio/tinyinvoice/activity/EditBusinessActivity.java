/*
 * Shows one stored company profile, passed in as a CompanyDao, and lets the user edit or delete
 * it; read-only versus edit mode is tracked by the save button's text (EDIT or SAVE). onCreate
 * loads the record and initView fills each label/editor pair. Custom fields, address parts and the
 * selected field index live on the shared MyApplication object, where NewFieldActivity and
 * CompanyAddressActivity change them and onResume redraws them. Logos go through a picker or the
 * camera, then a crop screen, into the logo folder as imageFileName; app.isSyncRunning marks
 * whether a logo is shown. Saving or deleting updates the database, preferences and SyncManager,
 * then closes the screen.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.os.Message;
import android.provider.MediaStore;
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

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.SettingDao;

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
import app.util.SyncManager;

/**
 * Screen for one existing company record. Each text field is a label plus a hidden EditText:
 * tapping a row swaps in the editor, and losing focus copies the trimmed text back to the label.
 * It is the View click listener for every row and button, and the Handler callback for its own
 * handler.
 */
@Deprecated
public class EditBusinessActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so the static startCamera can build the capture file; set by makefolder, so it stays
     * null when no SD card was reported in onCreate.
     */
    private static File invoiceImageDir;
    /**
     * Latest instance created by onCreate, used by startCamera to launch the capture intent and
     * receive its result.
     */
    private static EditBusinessActivity activityInstance;
    /**
     * Same object as this; used as Context, click listener and dialog owner throughout.
     */
    private EditBusinessActivity activity;
    /**
     * Opened on the "tinyinvoice" preferences file in onCreate; read for isPad and
     * isDesignCustomLogo, written with logo, name and counter values.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ImageView backButton;
    private TextView titleText;
    private TextView saveText;
    private ScrollView scrollView;
    private ImageView logoCancel;
    private ImageView logoImage;
    private ImageView logoEditButton;
    private LinearLayout addressLayout;
    private TextView addressAreaText;
    private TextView addressCityText;
    private TextView addressCountryText;
    private TextView deleteButton;
    private LinearLayout deleteLayout;
    /**
     * Built in saveCompany by joining every custom field name with "|", and stored as "|" when
     * there are no fields.
     */
    private String fieldNames = "";
    /**
     * Built in step with fieldNames, so position i in both strings belongs to the same custom
     * field.
     */
    private String fieldContents = "";
    /**
     * Database id of the company, read from the intent's CompanyDao; also written to preferences
     * as Company_DBID before the logo picker opens.
     */
    private String companyDbId = "";
    private String pendingText = "";
    /**
     * Company id plus ".jpg"; the same name is used for the camera capture in invoiceImageDir and
     * for the cropped logo in the logo folder.
     */
    private static String imageFileName = "";
    private File logoDir;

    /**
     * Storage root plus "/TinyInvoice/logo/"; the crop screen is told to write into this same
     * folder.
     */
    private String logoFolderPath;
    /**
     * Set after a crop or a custom logo is loaded, cleared by the logo cancel button; saveCompany
     * prefers its path over the stored one.
     */
    private Uri logoUri;
    private String invoicePhotoDir;
    private RelativeLayout companyNameLayout;
    private LinearLayout contactLayout;
    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout mobileLayout;
    private LinearLayout faxLayout;
    private LinearLayout websiteLayout;

    private TextView companyNameText;
    private TextView contactText;
    private TextView phoneText;
    private TextView emailText;
    private TextView mobileText;
    private TextView faxText;
    private TextView websiteText;

    private EditText companyNameEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText faxEdit;
    private EditText websiteEdit;

    private ImageView companyNameCancel;
    private ImageView contactCancel;
    private ImageView phoneCancel;
    private ImageView emailCancel;
    private ImageView mobileCancel;
    private ImageView faxCancel;
    private ImageView websiteCancel;

    private LinearLayout fieldLayout;
    private View fieldItemView;
    private LinearLayout fieldItemLayout;
    private TextView fieldItemName;
    private TextView fieldItemContents;
    private LinearLayout addFieldLayout;

    private TextView showMoreButton;
    private LinearLayout extraFieldsLayout;
    private CompanyDao companyDao;
    /**
     * Filled in onCreate from the database by company id.
     */
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<CompanyDetailDao>();
    /**
     * Cleared just before upload in saveCompany, so SyncManager is handed an empty detail list.
     */
    private ArrayList<CompanyDetailDao> updatedDetails = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private MyApplication app;

    /**
     * Set true by enterEditMode and false by saveCompany and by initAddFieldLayout in read-only
     * mode.
     */
    private boolean isEditing = false;

    /**
     * Bound to this activity's handleMessage; onResume posts message 2 on it to refresh the delete
     * button.
     */
    private Handler handler = new Handler(this);
    /**
     * Refilled from the database on message 2; its size decides whether deleting is offered.
     */
    private ArrayList<CompanyDao> companyList = new ArrayList<CompanyDao>();
    /**
     * Taken from the record in initView and replaced by the result of CompanyAddressActivity
     * (request 13); saved as "|" when empty.
     */
    private String addressDetail = "";

    /**
     * Switches to edit mode: rows become clickable, the save button reads SAVE, the back icon
     * becomes a cancel icon, logo controls and the add-field row appear and the delete row hides.
     * initAddFieldLayout runs last because it reads the new SAVE text to keep field rows enabled
     * and to show the add row when there are fewer than five fields.
     */
    private void enterEditMode() {

        isEditing = true;
        saveText.setText(getResources().getString(R.string.save)
                .toUpperCase());
        // The isPad preference picks the tablet-sized drawable; the same check chooses icons in
        // saveCompany.
        if (preferences.getBoolean("isPad", false)) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_selectbackgroud_pad));
        }else {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_selectbackgroud));
        }

        contactLayout.setEnabled(true);
        logoImage.setEnabled(true);
        companyNameLayout.setEnabled(true);
        addressLayout.setEnabled(true);
        phoneLayout.setEnabled(true);
        emailLayout.setEnabled(true);
        mobileLayout.setEnabled(true);
        faxLayout.setEnabled(true);
        websiteLayout.setEnabled(true);
        addFieldLayout.setVisibility(View.VISIBLE);
        logoCancel.setVisibility(View.VISIBLE);
        logoEditButton.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);

        initAddFieldLayout();

    }

    /**
     * Writes the edited company and closes the screen. An empty trimmed name only shows a warning
     * and leaves the screen open; otherwise the views go back to read-only, a fresh CompanyDao is
     * built from the editors, labels, shared custom fields and fields copied from the loaded
     * record, then it is stored, cached on app, mirrored into preferences and uploaded.
     */
    private void saveCompany() {
        CompanyDao companyDao2;

        // Cleared before validation, so it is false even when the empty-name warning stops the
        // save.
        isEditing = false;
        if ("".equals(companyNameEdit.getText().toString().trim())) {
            DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.companyname));
        } else {
            titleText.setText(getResources().getString(R.string.editcompany));
            if (preferences.getBoolean("isPad", false)) {
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.setting_imagebtn_black_back_pad));
            }else {
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.setting_imagebtn_black_back));
            }


            // Rebuilds the custom field rows from app.companyDetailDaos before the record is
            // assembled from that same list below.
            initAddFieldLayout();
            // Clearing focus fires each editor's focus listener, which copies its trimmed text
            // into the matching label.
            companyNameEdit.clearFocus();
            contactEdit.clearFocus();
            phoneEdit.clearFocus();
            emailEdit.clearFocus();
            mobileEdit.clearFocus();
            faxEdit.clearFocus();
            websiteEdit.clearFocus();

            DialogUtils.hideKeyboard(activity, companyNameEdit);

            contactLayout.setEnabled(false);
            logoImage.setEnabled(false);
            companyNameLayout.setEnabled(false);
            addressLayout.setEnabled(false);
            phoneLayout.setEnabled(false);
            emailLayout.setEnabled(false);
            mobileLayout.setEnabled(false);
            faxLayout.setEnabled(false);
            websiteLayout.setEnabled(false);
            addFieldLayout.setVisibility(View.GONE);
            logoCancel.setVisibility(View.GONE);
            logoEditButton.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            // A new object rather than the loaded companyDao, so the loaded record is only read
            // from here on and the database receives exactly the values set below.
            companyDao2 = new CompanyDao();


            // Database id and object id are copied so updateCompany and the upload address the
            // same company rather than a new one.
            companyDao2.setCompanyDBID(companyDao.getCompanyDBID());
            companyDao2.setObjectId(companyDao.getObjectId());
            companyDao2.setCompanyFax(faxEdit.getText().toString().trim());
            // Address parts come from the labels, which onResume fills from the values
            // CompanyAddressActivity leaves on app.
            companyDao2.setAddressArea(addressAreaText.getText().toString().trim());
            companyDao2.setAddressCountry(addressCountryText.getText().toString().trim());
            companyDao2.setAddressWebsite(websiteEdit.getText().toString().trim());
            companyDao2.setCompanyPhoneNum(phoneEdit.getText().toString().trim());
            companyDao2.setCompanyMobileNum(mobileEdit.getText().toString().trim());
            companyDao2.setCompanyName(companyNameEdit.getText().toString().trim());
            // 0 here, while the delete path sets 1 before uploading.
            companyDao2.setSyncStatus(0);
            companyDao2.setCompanyContactName(contactEdit.getText().toString().trim());
            companyDao2.setUpdatedAt(companyDao.getUpdatedAt());
            companyDao2.setUpdatedAttime(companyDao.getUpdatedAttime());
            // Logo choice: a newly cropped or custom logo wins; with none, a null or empty stored
            // path is saved as ""; otherwise the stored path is kept. After the logo cancel button
            // the stored path is null and logoUri is null, so "" is saved.
            if (logoUri != null) {
                companyDao2.setImageInLocalpath(logoUri.getPath());
            } else if (companyDao.getImageInLocalpath() == null
                    || "".equals(companyDao.getImageInLocalpath())) {
                companyDao2.setImageInLocalpath("");
            } else {
                companyDao2.setImageInLocalpath(companyDao.getImageInLocalpath());
            }

            // Access date and time record when the save happened.
            companyDao2.setAccessDate(AppUtils.formatDate(new Date()));
            companyDao2.setAccessDatetime(System.currentTimeMillis());
            // custom fields are stored as "|"-separated names and contents
            for (int i = 0; i < app.companyDetailDaos.size(); i++) {

                // The first field starts both strings and later fields append "|" plus their
                // value; fields ("VAT","123") and ("Tax","45") give names "VAT|Tax" and contents
                // "123|45".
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
            // With zero custom fields both strings stay empty from their initial values and are
            // stored as "|" instead.
            if ("".equals(fieldNames)) {
                fieldNames = "|";
            }

            if ("".equals(fieldContents)) {
                fieldContents = "|";
            }
            if ("".equals(addressDetail)) {
                addressDetail = "|";
            }
            companyDao2.setCompanyEmail(emailEdit.getText().toString().trim());
            companyDao2.setAddressCity(addressCityText.getText().toString().trim());
            // Update tag 1 is also set by the delete path before its upload.
            companyDao2.setUpdataTag(1);
            // Primary flag, version numbers and active flag are carried over unchanged from the
            // loaded record.
            companyDao2.setPrimaryCompany(companyDao.getPrimaryCompany());
            companyDao2.setDataCreationVersion(companyDao.getDataCreationVersion());
            companyDao2.setDataUpdateVersion(companyDao.getDataUpdateVersion());
            companyDao2.setIsActiveBusiness(companyDao.getIsActiveBusiness());
            companyDao2.setCompanyAddressDetail(addressDetail);
            companyDao2.setCompanyFieldName(fieldNames);
            companyDao2.setCompanyFieldContent(fieldContents);
            // The database row is updated first, then the new object becomes the app's current
            // company.
            app.getDatabaseAccess().updateCompany(companyDao2);
            app.setCompanyDao(companyDao2);
            // Preferences keep the current company's logo path and name; commit writes them
            // synchronously before the upload starts.
            if (companyDao2.getImageInLocalpath() != null) {
                preferencesEditor.putString("currentCompany_logoPath", companyDao2.getImageInLocalpath());
            } else {
                preferencesEditor.putString("currentCompany_logoPath", "");
            }

            preferencesEditor.putString("currentCompany_Name", companyDao2.getCompanyName());
            preferencesEditor.commit();
            updatedDetails.clear();
            // Uploads the saved company through SyncManager with the app instance and preferences,
            // then closes the screen.
            SyncManager.uploadCompanyWithDetails(companyDao2,updatedDetails,((MyApplication) activity.getApplication()),preferences);
            finish();

        }
    }

    /**
     * Asks for confirmation with the delete_warning layout. On Delete the logo file is removed,
     * the record is marked with sync status 1 and uploaded, and only then are the company row, its
     * setting and related data removed locally. Business count and reset flag are updated, shared
     * state is cleared and the screen closes; Cancel only dismisses.
     */
    private void showDeleteDialog() {

        View v = activity.getLayoutInflater().inflate(R.layout.delete_warning, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning))
                .setView(v)
                .setPositiveButton(activity.getResources().getText(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ArrayList<CompanyDao> arrayList =new ArrayList<CompanyDao>();
                        arrayList.clear();

                        // The logo file is removed only when a non-empty path is stored.
                        if (companyDao.getImageInLocalpath() != null
                                && !"".equals(companyDao.getImageInLocalpath())) {
                            new File(companyDao.getImageInLocalpath()).delete();
                        }
                        // Status 1, fresh access time and tag 1 are written and uploaded while the
                        // row still exists, before deleteCompanyById runs.
                        companyDao.setSyncStatus(1);
                        companyDao.setAccessDate(AppUtils.formatDate(new Date()));
                        companyDao.setAccessDatetime(System.currentTimeMillis());
                        companyDao.setUpdataTag(1);
                        app.getDatabaseAccess().updateCompany(companyDao);
                        arrayList.add(companyDao);
                        SyncManager.uploadCompany(companyDao,((MyApplication)activity.getApplication()),preferences);

                        app.getDatabaseAccess().deleteCompanyById(companyDao.getCompanyDBID());
                        // A company may have no setting row, so deleteSetting runs only when one
                        // is found.
                        SettingDao tmpSettingDao = app.getDatabaseAccess().getSettingByCompanyId(companyDao
                                .getCompanyDBID());
                        if (tmpSettingDao != null) {
                            app.getDatabaseAccess().deleteSetting(tmpSettingDao);
                        }
                        app.getDatabaseAccess().deleteCompanyRelatedData(companyDao.getCompanyDBID());
                        // Stored business count drops by one, for example 3 becomes 2;
                        // isRestSetting is stored as true next to it.
                        int count = preferences.getInt("Add_Business_Count", 0);
                        preferencesEditor.putInt("Add_Business_Count", count - 1);
                        preferencesEditor.putBoolean("isRestSetting", true);
                        preferencesEditor.commit();
                        clearListData();
                        // Clears the logo-shown flag so the next screen does not inherit it.
                        app.setSyncRunning(false);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(activity.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Attaches two kinds of listener to each editor: text watchers that show its clear icon only
     * while it holds text, and focus listeners that, on losing focus, hide the editor and its icon
     * and put the trimmed text into the matching label. Called once from initView.
     */
    private void editChanged() {

        contactEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any length above zero shows the icon; clearing the text to "" hides it again.
                if (s.length() > 0) {
                    AppLog.logDebug("contact_edit");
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
                // INVISIBLE, unlike GONE for the other icons, keeps the icon's space in the name
                // row's RelativeLayout.
                if (s.length() > 0) {
                    companyNameCancel.setVisibility(View.VISIBLE);
                } else {
                    companyNameCancel.setVisibility(View.INVISIBLE);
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

        companyNameEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == false) {
                            companyNameText.setVisibility(View.VISIBLE);
                            companyNameEdit.setVisibility(View.INVISIBLE);
                            companyNameText.setText((companyNameEdit
                                    .getText().toString().trim()));
                        }
                    }
                });

        // On losing focus the label shows the trimmed text and the editor is removed from layout;
        // saveCompany reads editors, so the label is display only.
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    contactText.setVisibility(View.VISIBLE);
                    contactEdit.setVisibility(View.GONE);
                    contactCancel.setVisibility(View.GONE);
                    contactText.setText((contactEdit.getText().toString().trim()));
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    phoneText.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.GONE);
                    phoneCancel.setVisibility(View.GONE);
                    phoneText.setText((phoneEdit.getText().toString().trim()));
                }
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    emailText.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.GONE);
                    emailCancel.setVisibility(View.GONE);
                    emailText.setText((emailEdit.getText().toString().trim()));
                }
            }
        });

        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mobileText.setVisibility(View.VISIBLE);
                    mobileEdit.setVisibility(View.GONE);
                    mobileCancel.setVisibility(View.GONE);
                    mobileText.setText((mobileEdit.getText().toString().trim()));
                }
            }
        });

        faxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    faxText.setVisibility(View.VISIBLE);
                    faxEdit.setVisibility(View.GONE);
                    faxCancel.setVisibility(View.GONE);
                    faxText.setText((faxEdit.getText().toString().trim()));
                }
            }
        });

        websiteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    websiteText.setVisibility(View.VISIBLE);
                    websiteEdit.setVisibility(View.GONE);
                    websiteCancel.setVisibility(View.GONE);
                    websiteText.setText((websiteEdit.getText().toString().trim()));
                }
            }
        });

        // A View keeps one focus listener, so this is the one in effect for the company name
        // editor: it hides the editor with GONE and the clear icon with INVISIBLE, then shows the
        // trimmed name in the label.
        companyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    companyNameText.setVisibility(View.VISIBLE);
                    companyNameEdit.setVisibility(View.GONE);
                    companyNameCancel.setVisibility(View.INVISIBLE);
                    companyNameText.setText((companyNameEdit.getText()
                            .toString().trim()));
                }
            }
        });

    }

    /**
     * Rebuilds the custom field rows from app.companyDetailDaos, removing old rows first so
     * repeated calls from onResume, enterEditMode and saveCompany do not duplicate them. Each row
     * opens NewFieldActivity for its index. The add-field row is hidden at five or more fields and
     * otherwise shown only in edit mode.
     */
    @SuppressLint("InflateParams")
    private void initAddFieldLayout() {
        fieldLayout.setVisibility(View.VISIBLE);
        fieldLayout.removeAllViewsInLayout();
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
            // the tag carries the field index, offset by 200
            fieldItemLayout.setTag(i + 200);
            // In read-only mode (button reads EDIT) each row gets a white background and is
            // disabled, so taps do not open the field editor.
            if (companyDao != null) {
                if (saveText.getText().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                    fieldItemLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    fieldItemLayout.setEnabled(false);
                    isEditing = false;
                }
            }
            fieldLayout.addView(fieldItemView);
            fieldItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The index is handed over through app.setSelectedIndex, where
                    // NewFieldActivity can read it; add-field uses -1 instead.
                    int index = (Integer) v.getTag() - 200;
                    Intent intent = new Intent(activity,
                            NewFieldActivity.class);
                    app.setSelectedIndex(index);
                    startActivity(intent);
                }
            });
        }
        // An empty list hides the whole section after the loop adds nothing.
        if (app.companyDetailDaos.size() == 0) {
            fieldLayout.setVisibility(View.GONE);
        }

        // Four fields in edit mode shows the add row; five hides it in either mode.
        if (app.companyDetailDaos.size() >= 5) {
            addFieldLayout.setVisibility(View.GONE);
        } else {
            if (getResources().getString(R.string.save).toUpperCase().equals((saveText.getText()))) {
                addFieldLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Binds every view, then, when a record was passed in, puts the screen in read-only mode and
     * fills labels, editors, logo, shared address parts and shared custom field list from it. All
     * rows and buttons are wired to this activity's onClick, and editChanged attaches the editor
     * listeners last, after the initial texts are set.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.editcompany_back);
        titleText = (TextView) findViewById(R.id.company_title);
        titleText.setTypeface(app.getTypeface());
        titleText.setText(getResources().getString(R.string.editcompany));
        saveText = (TextView) findViewById(R.id.company_save);
        // Starts as SAVE; the read-only branch below replaces it with EDIT whenever a record
        // exists.
        saveText.setText(activity.getResources().getString(R.string.save).toUpperCase());
        saveText.setTypeface(app.getTypeface());
        logoImage = (ImageView) findViewById(R.id.company_logo);
        logoCancel = (ImageView) findViewById(R.id.companylogocancel);
        logoEditButton = (ImageView) findViewById(R.id.companylogoedit);
        logoCancel.setOnClickListener(activity);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        addressLayout = (LinearLayout) findViewById(R.id.editcompany_addresslayout);
        companyNameLayout = (RelativeLayout) findViewById(R.id.companyname_layout);
        companyNameText = (TextView) findViewById(R.id.companyname_text);
        companyNameEdit = (EditText) findViewById(R.id.company_companyname);
        companyNameCancel = (ImageView) findViewById(R.id.companyname_cancel);
        addressAreaText = (TextView) findViewById(R.id.company_address1);
        addressCityText = (TextView) findViewById(R.id.company_address2);
        addressCountryText = (TextView) findViewById(R.id.company_address3);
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
        extraFieldsLayout = (LinearLayout) findViewById(R.id.linearlayout15);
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
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        deleteButton = (TextView) findViewById(R.id.company_delete);
        showMoreButton = (TextView) findViewById(R.id.company_showmore);

        // Emptied before parsing so fields from an earlier screen are not mixed in.
        app.companyDetailDaos.clear();
        if (companyDao != null) {
            extraFieldsLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            logoCancel.setVisibility(View.GONE);
            logoEditButton.setVisibility(View.GONE);
            contactLayout.setEnabled(false);
            logoImage.setEnabled(false);
            companyNameLayout.setEnabled(false);
            addressLayout.setEnabled(false);
            phoneLayout.setEnabled(false);
            emailLayout.setEnabled(false);
            mobileLayout.setEnabled(false);
            faxLayout.setEnabled(false);
            websiteLayout.setEnabled(false);
            addFieldLayout.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.editcompany));
            saveText.setText(getResources().getString(R.string.edit).toUpperCase());
            companyNameEdit.setText(companyDao.getCompanyName());
            companyNameText.setText(companyDao.getCompanyName());
            if (companyDao.getImageInLocalpath() != null && !"".equals(companyDao.getImageInLocalpath())) {
                // The external app path prefix is replaced by the app data path and written back
                // to companyDao, so the existence check, the loader and a later save all use the
                // rewritten path.
                String localPath =companyDao.getImageInLocalpath().replace(InvoiceFiles.getExternalAppPath(),InvoiceFiles.getAppDataPath(app));
                companyDao.setImageInLocalpath(localPath);
                // A stored path whose file no longer exists falls back to the placeholder image.
                if (new File(companyDao.getImageInLocalpath()).exists() ) {

                    BitmapLoader loader = new BitmapLoader();
                    loader.loadImageAsync(logoImage,null,companyDao.getImageInLocalpath(),1);
                    // True here means a logo is on screen; the logo cancel button acts only while
                    // it is true.
                    app.setSyncRunning(true);
                } else {
                    logoImage.setImageDrawable(getResources().getDrawable(R.drawable.companylogo_selectbackgroud));
                    app.setSyncRunning(false);
                }
            } else {
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.companylogo_selectbackgroud));
                app.setSyncRunning(false);
            }
            // Put on app so onResume can copy them into the address labels and
            // CompanyAddressActivity can read them.
            app.setAddressArea(companyDao.getAddressArea());
            app.setAddressCity(companyDao.getAddressCity());
            app.setAddressCountry(companyDao.getAddressCountry());
            contactText.setText(companyDao.getCompanyContactName());
            contactEdit.setText(companyDao.getCompanyContactName());
            phoneEdit.setText(companyDao.getCompanyPhoneNum());
            phoneText.setText(companyDao.getCompanyPhoneNum());
            emailEdit.setText(companyDao.getCompanyEmail());
            emailText.setText(companyDao.getCompanyEmail());
            mobileEdit.setText(companyDao.getCompanyMobileNum());
            mobileText.setText(companyDao.getCompanyMobileNum());
            faxEdit.setText(companyDao.getCompanyFax());
            faxText.setText(companyDao.getCompanyFax());
            websiteEdit.setText(companyDao.getAddressWebsite());
            websiteText.setText(companyDao.getAddressWebsite());
            addressDetail = companyDao.getCompanyAddressDetail();
            // Names and contents are split separately and paired by position; the longer array
            // sets the count and the shorter side is padded with "". Names ["VAT","Tax"] with
            // contents ["123"] give two fields, the second with empty content.
            String[] nameString = AppUtils.splitFields(companyDao.getCompanyFieldName());
            String[] contentString = AppUtils.splitFields(companyDao.getCompanyFieldContent());
            int count = nameString.length;
            if (nameString.length < contentString.length) {
                count = contentString.length;
            }
            for (int i = 0; i < count; i++) {
                CompanyDetailDao companyDetailDao = new CompanyDetailDao();
                if (nameString.length > i) {
                    companyDetailDao.setDetailName(nameString[i]);
                } else {
                    companyDetailDao.setDetailName("");
                }
                if (contentString.length > i) {
                    companyDetailDao.setFieldContent(contentString[i]);
                } else {
                    companyDetailDao.setFieldContent("");
                }

                app.companyDetailDaos.add(companyDetailDao);
            }

        }

        companyNameLayout.setOnClickListener(activity);
        contactLayout.setOnClickListener(activity);
        phoneLayout.setOnClickListener(activity);
        emailLayout.setOnClickListener(activity);
        mobileLayout.setOnClickListener(activity);
        faxLayout.setOnClickListener(activity);
        websiteLayout.setOnClickListener(activity);
        companyNameCancel.setOnClickListener(activity);
        extraFieldsLayout.setOnClickListener(activity);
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
        showMoreButton.setOnClickListener(activity);
        deleteButton.setOnClickListener(activity);
        editChanged();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 当横竖屏改变时的回调函数
        // 横屏
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Pan keeps the layout size and shifts the window so the focused editor stays above
            // the keyboard; portrait resizes the layout instead.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        }
        // 竖屏
        else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Builds the logo and capture folder paths under the storage root and creates each folder if
     * it is not there yet.
     */
    private void makefolder() {
        logoFolderPath =  InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/logo/";
        invoicePhotoDir = InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        logoDir = new File(logoFolderPath);
        if (!logoDir.exists()) {
            logoDir.mkdirs();
        }
        invoiceImageDir = new File(invoicePhotoDir);
        if (!invoiceImageDir.exists()) {
            invoiceImageDir.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is applied before super.onCreate; finish applies the matching transition
        // when leaving.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // Registers in the app's activity stack and as the current activity, and stores the static
        // instance startCamera uses.
        MyApplication.activityStack.add(this);
        app = (MyApplication) this.getApplication();
        activity = this;
        activityInstance = this;
        app.setCurrentActivity(this);
        preferences = this.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Phones are locked to portrait; tablets keep rotation and use pan mode for the keyboard.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        setContentView(R.layout.activity_edit_business);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        // The launching intent must carry extras with a Serializable CompanyDao under
        // "COMPANYDAO".
        companyDao = (CompanyDao) getIntent().getExtras().getSerializable("COMPANYDAO");
        if (companyDao==null) {
            finish();
        }
        // The id drives the detail query, the image file name and the Company_DBID preference; a
        // company with id "17" gets the image name "17.jpg".
        companyDbId=companyDao.getCompanyDBID();
        app.setCompanyDao(companyDao);
        companyDetails.clear();
        companyDetails = app.getDatabaseAccess().getCompanyDetails(companyDbId);
        imageFileName = companyDbId + ".jpg";
        // Folders are only created when an SD card is reported; otherwise a toast is shown and
        // logoDir and invoiceImageDir stay unset.
        if (AppUtils.isSdCardAvailable()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs last because it reads companyDao and app, both set above.
        initView();
    }

    /**
     * Static entry point that opens the camera for the latest instance. The photo is written to
     * imageFileName inside invoiceImageDir through a Uri from AppUtils.getUriForFile, and request
     * code 1 brings it back into onActivityResult for cropping.
     */
    public static void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(invoiceImageDir, imageFileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(activityInstance, file));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activityInstance.startActivityForResult(intent, 1);
    }

    /**
     * Resets the address parts and custom field list held on app so the next screen starts empty.
     * Called on back, hardware back, delete and onDestroy.
     */
    @SuppressLint("SdCardPath")
    public void clearListData() {
        app.setAddressArea("");
        app.setAddressCity("");
        app.setAddressCountry("");
        app.companyDetailDaos.clear();

    }

    /**
     * The transition is applied after super.finish, as the pair of the one applied at the start of
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Message 2 refreshes the company list and shows the delete row only in read-only mode and
     * when at least two companies exist; with one company it stays hidden. Message 0 calls
     * queryData. Returning false lets the Handler's own handleMessage run too.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                AppLog.logSecondary("qure");
                queryData();
                break;

            case 2:
                companyList.clear();
                companyList.addAll(app.getDatabaseAccess().getCompanies());
                if (saveText.getText().equals(activity.getResources().getString(R.string.edit).toUpperCase()) && companyList.size() >= 2) {
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteLayout.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Only RESULT_OK results are handled. Gallery (0) and camera (1) results are sent to the crop
     * screen with request 2; a crop result (2) loads the logo from the logo folder; request 13
     * stores the address detail from CompanyAddressActivity. Super is called at the end in every
     * handled case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: // photo

                try {

                    // editcompany_or_navigation is set to 1 before the crop screen opens, for both
                    // the gallery and camera paths.
                    preferencesEditor.putInt("editcompany_or_navigation", 1);
                    preferencesEditor.commit();
                    Intent intent = new Intent(activity, CropImage_logo_Activity.class);
                    // The picked image's Uri is passed to the crop screen; a null data intent
                    // throws NullPointerException, which is caught and only printed.
                    intent.setData(data.getData());
                    intent.putExtra("soure", 0);
                    // The crop output path is the logo folder plus imageFileName, the same file
                    // case 2 reads back.
                    intent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/" + imageFileName);
                    startActivityForResult(intent, 2);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case 1: // take pictures
                // The camera wrote its photo to this file through the Uri startCamera provided, so
                // the crop screen is given a file Uri to it.
                File picture = new File(invoiceImageDir, imageFileName);

                preferencesEditor.putInt("editcompany_or_navigation", 1);
                preferencesEditor.commit();
                Intent intent1 = new Intent(activity, CropImage_logo_Activity.class);
                intent1.setData(Uri.fromFile(picture));
                intent1.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/" + imageFileName);
                intent1.putExtra("soure", 0);
                startActivityForResult(intent1, 2);
                break;

            case 2: // cropped logo
                if (data != null) {
                    // Points at the file the crop screen wrote; saveCompany later stores this
                    // Uri's path as the logo.
                    logoUri = Uri.fromFile(new File(logoDir, imageFileName));
                    if (logoUri != null) {
                        try {
                            preferencesEditor.putBoolean("default_isshow_logo", true);
                            preferencesEditor.commit();
                            // decodeStream returns null for unreadable data, in which case
                            // setImageBitmap clears the image; a missing file throws
                            // FileNotFoundException, which is caught and printed.
                            Bitmap pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
                            logoImage.setImageBitmap(pic);

                            app.setSyncRunning(true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                }
                break;
            case 13:
                // Reads the AddressDetail string returned by CompanyAddressActivity; saveCompany
                // stores it with the record.
                Bundle bundle = data.getExtras();

                addressDetail = bundle.getString("AddressDetail");
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles every wired view by id: back, save/edit, logo pick and cancel, address, show more,
     * delete, the per-field clear icons, add field, and the rows that swap a label for its editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editcompany_back:
                // Back discards edits: shared state is cleared and nothing is written.
                clearListData();
                finish();
                break;

            // With a record, EDIT switches to edit mode; SAVE checks a non-empty email with
            // AppUtils.isValidEmail and, on failure, shows a warning and breaks out of the switch
            // before saveCompany. An empty email skips the check.
            case R.id.company_save:

                if (companyDao != null) {
                    if (saveText.getText().toString()
                            .equals(getResources().getString(R.string.edit).toUpperCase())) {
                        enterEditMode();
                    } else {
                        if (!"".equals(emailEdit.getText().toString().trim())) {
                            if (!AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                                DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                                break;
                            }
                        }

                        saveCompany();
                    }
                } else {
                    if (!"".equals(emailEdit.getText().toString().trim())) {
                        if (!AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                            DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                            break;
                        }
                    }
                }

                break;

            case R.id.company_logo:
                // Clearing focus copies each editor into its label before the picker dialog covers
                // the screen.
                companyNameEdit.clearFocus();
                contactEdit.clearFocus();
                phoneEdit.clearFocus();
                emailEdit.clearFocus();
                mobileEdit.clearFocus();
                faxEdit.clearFocus();
                websiteEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, companyNameEdit);
                // Company_DBID is committed and the camera caller is set to 4 before showing the
                // picker, which gets the capture folder and file name and the preferences.
                preferencesEditor.putString("Company_DBID", companyDbId).commit();
                app.setCameraCaller(4);

                DialogUtils.showImagePickerDialog(activity, "", invoiceImageDir, imageFileName,1,preferences);
                break;

            // Acts only while a logo is shown: the flag is reset, logoUri is cleared, the
            // placeholder is drawn and the stored path becomes null, so a later save writes "" as
            // the logo path.
            case R.id.companylogocancel:
                if (app.isSyncRunning()) {
                    app.setSyncRunning(false);
                    logoUri = null;
                    logoImage.setImageResource(R.drawable.companylogo_selectbackgroud);
                    if (companyDao.getImageInLocalpath() != null && !"".equals(companyDao.getImageInLocalpath())) {
                        companyDao.setImageInLocalpath(null);
                    }
                }

                break;
            case R.id.editcompany_addresslayout:
                // Current label texts are pushed onto app so CompanyAddressActivity starts from
                // what is shown; its result returns with request 13.
                app.setAddressArea(addressAreaText.getText().toString());
                app.setAddressCity(addressCityText.getText().toString());
                app.setAddressCountry(addressCountryText.getText().toString());
                Intent addressIntent = new Intent(activity, CompanyAddressActivity.class);
                addressIntent.putExtra("AddressDetail", addressDetail);
                startActivityForResult(addressIntent, 13);
                break;
            case R.id.company_showmore:
                // Toggles the extra fields section and flips the button text between show less and
                // show more.
                if (extraFieldsLayout.getVisibility() == View.GONE) {

                    showMoreButton.setText(getResources().getText(R.string.showless));

                    extraFieldsLayout.setVisibility(View.VISIBLE);

                } else {

                    showMoreButton.setText(getResources().getText(R.string.showmore));

                    extraFieldsLayout.setVisibility(View.GONE);

                }
                break;

            case R.id.company_delete:
                showDeleteDialog();
                break;

            // Clearing an editor triggers its text watcher, which hides the clear icon again.
            case R.id.companyname_cancel:
                companyNameEdit.setText("");
                break;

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
                Intent intent2 = new Intent(activity,
                        NewFieldActivity.class);
                // -1 tells NewFieldActivity to add a field, while existing rows pass their index;
                // onResume rebuilds the rows afterwards.
                app.setSelectedIndex(-1);
                startActivity(intent2);


                break;


            case R.id.companyname_layout:
                AppLog.logDebug("ssdsasdcompanyname_layout:");
                companyNameText.setVisibility(View.GONE);
                companyNameEdit.setVisibility(View.VISIBLE);
                companyNameCancel.setVisibility(View.VISIBLE);
                // Each row copies its displayed text into the editor (unless the editor already has
                // focus, holding what was typed), places the cursor at the end and opens the
                // keyboard. The focus handlers reverse this.
                if (!companyNameEdit.hasFocus()) {
                    companyNameEdit.setText(companyNameText.getText().toString().trim());
                }
                companyNameEdit.requestFocus();
                companyNameEdit.setSelection(companyNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(companyNameEdit);

                break;
            case R.id.contact_layout:
                AppLog.logDebug("ssdsasdcontact_layout:");
                contactText.setVisibility(View.GONE);
                contactEdit.setVisibility(View.VISIBLE);
                contactCancel.setVisibility(View.VISIBLE);
                if (!contactEdit.hasFocus()) {
                    contactEdit.setText(contactText.getText().toString().trim());
                }
                contactEdit.requestFocus();
                contactEdit.setSelection(contactEdit.getText().toString().trim().length());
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
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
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
                emailEdit.setSelection(emailEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(emailEdit);
                break;

            case R.id.mobile_layout:
                mobileText.setVisibility(View.GONE);
                mobileEdit.setVisibility(View.VISIBLE);
                mobileCancel.setVisibility(View.VISIBLE);
                if (!mobileEdit.hasFocus()) {
                    // Mobile, fax and website copy the label text untrimmed, while the cursor
                    // position still uses the trimmed length.
                    mobileEdit.setText(mobileText.getText().toString());
                }
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(mobileEdit);
                break;

            case R.id.fax_layout:
                faxText.setVisibility(View.GONE);
                faxEdit.setVisibility(View.VISIBLE);
                faxCancel.setVisibility(View.VISIBLE);
                if (!faxEdit.hasFocus()) {
                    faxEdit.setText(faxText.getText().toString());
                }
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(faxEdit);
                break;

            case R.id.website_layout:
                websiteText.setVisibility(View.GONE);
                websiteEdit.setVisibility(View.VISIBLE);
                websiteCancel.setVisibility(View.VISIBLE);
                if (!websiteEdit.hasFocus()) {
                    websiteEdit.setText(websiteText.getText().toString());
                }
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(websiteEdit);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared address parts and custom fields are cleared again when the activity is destroyed.
        clearListData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back clears shared state and finishes, then the key is still passed to super.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            clearListData();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the parts other screens may have changed: a custom designed logo (flag consumed once
     * and reset), the address labels from app, and the custom field rows. Finally posts message 2,
     * which the handler processes after onResume returns, to decide whether deleting is offered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (preferences.getBoolean("isDesignCustomLogo", false)) {
            preferencesEditor.putBoolean("isDesignCustomLogo", false);
            preferencesEditor.commit();

            Bitmap pic = null;
            // Reads the same logo folder file as a crop result; if it is missing, pic stays null
            // and the image view is cleared, yet the logo flag below is still set true.
            logoUri = Uri.fromFile(new File(logoDir, imageFileName));

            try {
                pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            preferencesEditor.putBoolean("default_isshow_logo", true);
            preferencesEditor.commit();
            logoImage.setImageBitmap(pic);
            app.setSyncRunning(true);
        }

        addressAreaText.setText(app.getAddressArea());
        addressCityText.setText(app.getAddressCity());
        addressCountryText.setText(app.getAddressCountry());
        initAddFieldLayout();
        handler.sendEmptyMessage(2);

    }

    private void queryData() {
    }

    @Override
    public void onRefresh() {

    }
}
