/*
 * Shows a form for entering a new client and fills it either blank with the default payment terms
 * or from a contact picked from the device address book. On save it stores the client locally and
 * hands it to SyncManager for upload, then closes. onCreate builds the views through initView,
 * which also attaches per-field text and focus listeners through editChanged, and then calls
 * showClient(null) to blank every field. Each field has an EditText, a mirrored TextView and a
 * clear icon, and the shared isEditing flag decides when clear icons may appear. Terms are held as
 * an index into AppUtils' terms array and turned into a stored value only in saveClient.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ContactDao;

import app.db.DatabaseAccess;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppLog;
import app.util.SyncManager;
import app.util.DialogUtils;
import app.util.RequestCallback;
import app.util.InvoiceHelper;
import app.util.AppUtils;

/**
 * The activity is its own click listener: one onClick switch handles every tappable row, clear
 * icon and toolbar button that initView registers.
 */
public class NewClientsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private TextView saveButton;
    private TextView titleName;
    private ConstraintLayout titleLayout;
    private TextView contactsText;
    private DatabaseAccess clientRepository;
    private MyApplication myApplication;
    private NewClientsActivity hostActivity;
    private ConstraintLayout nameLayout;
    private TextView nameTextView;
    private EditText nameEditText;
    private ImageView nameCancel;
    private ConstraintLayout emailLayout;
    private TextView emailTextView;
    private EditText emailEditText;
    private ImageView emailCancel;
    private ConstraintLayout mobileLayout;
    private TextView mobileTextView;
    private EditText mobileEditText;
    private ImageView mobileCancel;
    private LinearLayout moreLayout;
    private TextView address1TextView;
    private EditText address1EditText;
    private ImageView address1Cancel;
    private ConstraintLayout address1Layout;
    private TextView address2TextView;
    private EditText address2EditText;
    private ImageView address2Cancel;
    private ConstraintLayout address2Layout;
    private TextView address3TextView;
    private EditText address3EditText;
    private ImageView address3Cancel;
    private ConstraintLayout address3Layout;
    private ConstraintLayout shippingLayout;
    private TextView shippingNameTextView;
    private EditText shippingNameEditText;
    private ImageView shippingNameCancel;
    private ConstraintLayout shippingNameLayout;
    private TextView shippingAddress1TextView;
    private EditText shippingAddress1EditText;
    private ImageView shippingAddress1Cancel;
    private ConstraintLayout shippingAddress1Layout;
    private TextView shippingAddress2TextView;
    private EditText shippingAddress2EditText;
    private ImageView shippingAddress2Cancel;
    private ConstraintLayout shippingAddress2Layout;
    private TextView shippingAddress3TextView;
    private EditText shippingAddress3EditText;
    private ImageView shippingAddress3Cancel;
    private ConstraintLayout shippingAddress3Layout;
    private TextView contactTextView;
    private EditText contactEditText;
    private ImageView contactCancel;
    private ConstraintLayout contactLayout;
    private TextView phoneTextView;
    private EditText phoneEditText;
    private ImageView phoneCancel;
    private ConstraintLayout phoneLayout;
    private TextView faxTextView;
    private EditText faxEditText;
    private ImageView faxCancel;
    private ConstraintLayout faxLayout;
    private TextView websiteTextView;
    private EditText websiteEditText;
    private ImageView websiteCancel;
    private ConstraintLayout websiteLayout;
    private EditText noteEditText;
    private TextView basicTitle;
    private TextView billingTitle;
    private TextView copyBillingButton;
    private TextView shippingTitle;
    private TextView othersTitle;
    private ConstraintLayout showMoreLayout;
    private TextView termsTextView;
    /**
     * The starting value is replaced by showClient during onCreate, which derives the index from
     * the client's terms or the saved default terms. The terms dialog and saveClient therefore
     * always read an index set there or by the dialog.
     */
    private int termsIndex=4;
    private ConstraintLayout termsLayout;
    private ConstraintLayout noteLayout;
    private boolean showDefaultValues=true;
    /**
     * Gate for the clear icons: every TextWatcher shows its field's clear icon only when the text
     * is non-empty and this flag is true. It is false while showClient fills the form during
     * onCreate, so that text leaves every icon hidden. Tapping a row or focusing a field sets it
     * true, and nothing after onCreate sets it back to false.
     */
    private boolean isEditing;
    /**
     * Opened in onCreate on the "tinyinvoice" file; read for the tablet flag and for the default
     * terms.
     */
    private SharedPreferences preferences;
    private final int contactsRequestCode=1001;
    /**
     * The lists from here down to addressCountries are scratch space for loadContact, which clears
     * and refills them for each picked contact. Only element 0 of each list ever reaches the form.
     */
    private ArrayList<String> phoneNumbers=new ArrayList<>();
    private ArrayList<String> mobileNumbers=new ArrayList<>();
    private ArrayList<String> emailAddresses=new ArrayList<String>();
    private ArrayList<String> faxNumbers=new ArrayList<>();
    private ArrayList<String> websites=new ArrayList<>();
    private ArrayList<String> notes=new ArrayList<>();
    /**
     * The three address lists change together: each accepted postal row adds one entry to all
     * three, so index 0 of each describes the same address.
     */
    private ArrayList<String> addressStreets = new ArrayList<>();
    private ArrayList<String> addressAreas = new ArrayList<>();
    private ArrayList<String> addressCountries = new ArrayList<>();

    private ArrayList<ContactDao> contactsCandidates=new ArrayList<>();
    private ArrayList<ContactDao> contactsSecondary=new ArrayList<>();
    private boolean isManualEntry=true;

    /**
     * Registered as a field initializer so the registration exists before the activity is started,
     * as the Activity Result API requires. The callback passes the picked contact's Uri to
     * loadContact only for RESULT_OK with a non-null result Intent. Cancelling or a missing Intent
     * only logs and leaves the form unchanged.
     */
    private ActivityResultLauncher contactPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult x) {
                    if (x != null && x.getResultCode() == Activity.RESULT_OK) {
                        if(x.getData()==null){
                            AppLog.logDebug("ContactsLauncher11111:");
                            return;
                        }
                        AppLog.logDebug("ContactsLauncher:");
                        // For an ACTION_PICK on the contacts list, the result Intent's data is the
                        // Uri of the chosen contact, which loadContact queries directly.
                        Uri uri = x.getData().getData();
                        loadContact(uri);
                    }else{
                        AppLog.logDebug("ContactsLauncher2222");
                    }

                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; finish pairs it with applyEnterTransition after
        // super.finish().
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // The activity registers itself in the application's activityStack and as the current
        // activity before any view is built.
        MyApplication.activityStack.add(this);
        myApplication = (MyApplication) getApplication();
        // clientRepository is the database access object that saveClient later inserts the new
        // client into.
        clientRepository = myApplication.getDatabaseAccess();
        myApplication.setCurrentActivity(hostActivity);
        // Mode 0 is MODE_PRIVATE. The same preferences are read below for "isPad" and in
        // showClient for the default terms.
        preferences = hostActivity.getSharedPreferences("tinyinvoice", 0);
        // The screen is locked to portrait unless the stored "isPad" flag is true; an absent key
        // counts as false, so rotation stays off by default.
        Boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // setContentView must come before initView, because findViewById finds nothing until a
        // layout is set.
        setContentView(R.layout.activity_newclients);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        initView();

        // Set before showClient runs: the watchers from initView are already attached, and with
        // this false the setText calls in showClient keep every clear icon hidden.
        isEditing = false;

        // Passing null takes the else branch of every check in showClient, so every field starts
        // empty and terms start from the saved default. This screen always begins as a new client.
        showClient(null);

    }

    @Override
    public void finish() {
        // The transition helper is called after super.finish(), mirroring the call made at the
        // start of onCreate.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Looks up every view, forces edit mode, routes clicks to onClick, collapses the extra section
     * and finally attaches the text and focus listeners. It must run after setContentView and
     * before showClient, which writes into these views.
     */
    private void initView(){
        closeButton = findViewById(R.id.client_close);
        saveButton = findViewById(R.id.client_save);
        titleLayout = findViewById(R.id.client_title_layout);
        contactsText = findViewById(R.id.contacts_text);
        titleName = findViewById(R.id.client_title_name);
        // The title uses the typeface held by the application object instead of the layout's font.
        titleName.setTypeface(myApplication.getTypeface());
        basicTitle = findViewById(R.id.basic_title);
        nameLayout = findViewById(R.id.client_name_layout);
        nameTextView = findViewById(R.id.client_name_textview);
        nameEditText = findViewById(R.id.client_name_edittext);
        nameCancel = findViewById(R.id.client_name_cancel);
        emailLayout = findViewById(R.id.client_email_layout);
        emailTextView = findViewById(R.id.client_email_textview);
        emailEditText = findViewById(R.id.client_email_edittext);
        emailCancel = findViewById(R.id.client_email_cancel);
        mobileLayout = findViewById(R.id.client_mobile_layout);
        mobileTextView = findViewById(R.id.client_mobile_textview);
        mobileEditText = findViewById(R.id.client_mobile_edittext);
        mobileCancel = findViewById(R.id.client_mobile_cancel);
        moreLayout = findViewById(R.id.client_more_layout);
        billingTitle = findViewById(R.id.billing_title);
        address1Layout = findViewById(R.id.client_address1_layout);
        address1TextView = findViewById(R.id.client_address1_textview);
        address1EditText = findViewById(R.id.client_address1_edittext);
        address1Cancel = findViewById(R.id.client_address1_cancel);
        address2Layout = findViewById(R.id.client_address2_layout);
        address2TextView = findViewById(R.id.client_address2_textview);
        address2EditText = findViewById(R.id.client_address2_edittext);
        address2Cancel = findViewById(R.id.client_address2_cancel);
        address3Layout = findViewById(R.id.client_address3_layout);
        address3TextView = findViewById(R.id.client_address3_textview);
        address3EditText = findViewById(R.id.client_address3_edittext);
        address3Cancel = findViewById(R.id.client_address3_cancel);
        shippingLayout = findViewById(R.id.client_shipping_layout);
        shippingTitle = findViewById(R.id.shipping_title);
        copyBillingButton = findViewById(R.id.copy_billing_btn);
        shippingNameLayout = findViewById(R.id.client_shipping_name_layout);
        shippingNameTextView = findViewById(R.id.client_shipping_name_textview);
        shippingNameEditText = findViewById(R.id.client_shipping_name_edittext);
        shippingNameCancel = findViewById(R.id.client_shipping_name_cancel);
        shippingAddress1Layout = findViewById(R.id.client_shipping_address1_layout);
        shippingAddress1TextView = findViewById(R.id.client_shipping_address1_textview);
        shippingAddress1EditText = findViewById(R.id.client_shipping_address1_edittext);
        shippingAddress1Cancel = findViewById(R.id.client_shipping_address1_cancel);
        shippingAddress2Layout = findViewById(R.id.client_shipping_address2_layout);
        shippingAddress2TextView = findViewById(R.id.client_shipping_address2_textview);
        shippingAddress2EditText = findViewById(R.id.client_shipping_address2_edittext);
        shippingAddress2Cancel = findViewById(R.id.client_shipping_address2_cancel);
        shippingAddress3Layout = findViewById(R.id.client_shipping_address3_layout);
        shippingAddress3TextView = findViewById(R.id.client_shipping_address3_textview);
        shippingAddress3EditText = findViewById(R.id.client_shipping_address3_edittext);
        shippingAddress3Cancel = findViewById(R.id.client_shipping_address3_cancel);
        othersTitle = findViewById(R.id.others_title);
        contactLayout = findViewById(R.id.client_contact_layout);
        contactTextView = findViewById(R.id.client_contact_textview);
        contactEditText = findViewById(R.id.client_contact_edittext);
        contactCancel = findViewById(R.id.client_contact_cancel);
        phoneLayout = findViewById(R.id.client_phone_layout);
        phoneTextView = findViewById(R.id.client_phone_textview);
        phoneEditText = findViewById(R.id.client_phone_edittext);
        phoneCancel = findViewById(R.id.client_phone_cancel);
        faxLayout = findViewById(R.id.client_fax_layout);
        faxTextView = findViewById(R.id.client_fax_textview);
        faxEditText = findViewById(R.id.client_fax_edittext);
        faxCancel = findViewById(R.id.client_fax_cancel);
        websiteLayout = findViewById(R.id.client_website_layout);
        websiteTextView = findViewById(R.id.client_website_textview);
        websiteEditText = findViewById(R.id.client_website_edittext);
        websiteCancel = findViewById(R.id.client_website_cancel);
        termsLayout = findViewById(R.id.client_terms_layout);
        termsTextView = findViewById(R.id.client_terms_textview);
        noteLayout = findViewById(R.id.client_note_layout);
        noteEditText = findViewById(R.id.client_note_edittext);
        showMoreLayout = findViewById(R.id.client_showmore_layout);

        // Every field opens in edit mode: the EditText is shown and its read-only TextView twin is
        // hidden. No code in this class makes a TextView visible again, so the TextViews only
        // mirror values written by showClient, loadContact, copyBillingAddress and the focus
        // listeners.
        nameEditText.setVisibility(View.VISIBLE);
        nameTextView.setVisibility(View.GONE);
        emailEditText.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.GONE);
        mobileEditText.setVisibility(View.VISIBLE);
        mobileTextView.setVisibility(View.GONE);
        address1EditText.setVisibility(View.VISIBLE);
        address1TextView.setVisibility(View.GONE);
        address2EditText.setVisibility(View.VISIBLE);
        address2TextView.setVisibility(View.GONE);
        address3EditText.setVisibility(View.VISIBLE);
        address3TextView.setVisibility(View.GONE);

        shippingNameEditText.setVisibility(View.VISIBLE);
        shippingNameTextView.setVisibility(View.GONE);
        shippingAddress1EditText.setVisibility(View.VISIBLE);
        shippingAddress1TextView.setVisibility(View.GONE);
        shippingAddress2EditText.setVisibility(View.VISIBLE);
        shippingAddress2TextView.setVisibility(View.GONE);
        shippingAddress3EditText.setVisibility(View.VISIBLE);
        shippingAddress3TextView.setVisibility(View.GONE);

        contactEditText.setVisibility(View.VISIBLE);
        contactTextView.setVisibility(View.GONE);
        phoneEditText.setVisibility(View.VISIBLE);
        phoneTextView.setVisibility(View.GONE);
        faxEditText.setVisibility(View.VISIBLE);
        faxTextView.setVisibility(View.GONE);
        websiteEditText.setVisibility(View.VISIBLE);
        websiteTextView.setVisibility(View.GONE);

        // Each row layout sends taps to onClick, whose row case focuses that row's EditText; each
        // clear icon sends taps to the case that empties its field.
        contactsText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nameCancel.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailCancel.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        mobileCancel.setOnClickListener(this);
        address1Layout.setOnClickListener(this);
        address1Cancel.setOnClickListener(this);
        address2Layout.setOnClickListener(this);
        address2Cancel.setOnClickListener(this);
        address3Layout.setOnClickListener(this);
        address3Cancel.setOnClickListener(this);
        copyBillingButton.setOnClickListener(this);
        shippingNameLayout.setOnClickListener(this);
        shippingNameCancel.setOnClickListener(this);
        shippingAddress1Layout.setOnClickListener(this);
        shippingAddress1Cancel.setOnClickListener(this);
        shippingAddress2Layout.setOnClickListener(this);
        shippingAddress2Cancel.setOnClickListener(this);
        shippingAddress3Layout.setOnClickListener(this);
        shippingAddress3Cancel.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        contactCancel.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneCancel.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        faxCancel.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        websiteCancel.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        websiteCancel.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        showMoreLayout.setOnClickListener(this);

        // The extra section starts collapsed with the "show more" row visible. onClick on
        // client_showmore_layout always flips the two to opposite states.
        moreLayout.setVisibility(View.GONE);
        showMoreLayout.setVisibility(View.VISIBLE);
        // Listeners are attached last, after every field has been found. showClient runs later, so
        // its setText calls already pass through these watchers.
        editChanged();
    }

    /**
     * For each field, the client's value goes into both the EditText and its TextView when client
     * and value are non-null, and both get "" otherwise. For example, a client with company "Acme"
     * and a null email shows "Acme" as the name and a blank email. onCreate calls it with null, so
     * every branch blanks.
     */
    private void showClient(ClientDao client) {
        if(client!=null && client.getCompany()!=null){
            nameTextView.setText(client.getCompany());
            nameEditText.setText(client.getCompany());
        }else {
            nameTextView.setText("");
            nameEditText.setText("");
        }
        if(client!=null && client.getEmail()!=null){
            emailTextView.setText(client.getEmail());
            emailEditText.setText(client.getEmail());
        }else {
            emailEditText.setText("");
            emailTextView.setText("");
        }
        if(client!=null && client.getNowMobile()!=null){
            mobileEditText.setText(client.getNowMobile());
            mobileTextView.setText(client.getNowMobile());
        }else {
            mobileEditText.setText("");
            mobileTextView.setText("");
        }
        if(client!=null && client.getBillingAreaAddress()!=null){
            address1TextView.setText(client.getBillingAreaAddress());
            address1EditText.setText(client.getBillingAreaAddress());
        }else {
            address1EditText.setText("");
            address1TextView.setText("");
        }
        if(client!=null && client.getBillingCityAddress()!=null){
            address2EditText.setText(client.getBillingCityAddress());
            address2TextView.setText(client.getBillingCityAddress());
        }else {
            address2EditText.setText("");
            address2TextView.setText("");
        }
        if(client!=null && client.getBillingCountryAddress()!=null){
            address3EditText.setText(client.getBillingCountryAddress());
            address3TextView.setText(client.getBillingCountryAddress());
        }else {
            address3EditText.setText("");
            address3TextView.setText("");
        }
        if(client!=null && client.getShippingTo()!=null){
            shippingNameEditText.setText(client.getShippingTo());
            shippingNameTextView.setText(client.getShippingTo());
        }else {
            shippingNameEditText.setText("");
            shippingNameTextView.setText("");
        }
        if(client!=null && client.getShippingAreaAddress()!=null){
            shippingAddress1EditText.setText(client.getShippingAreaAddress());
            shippingAddress1TextView.setText(client.getShippingAreaAddress());
        }else {
            shippingAddress1EditText.setText("");
            shippingAddress1TextView.setText("");
        }
        if(client!=null && client.getShippingCityAddress()!=null){
            shippingAddress2EditText.setText(client.getShippingCityAddress());
            shippingAddress2TextView.setText(client.getShippingCityAddress());
        }else {
            shippingAddress2EditText.setText("");
            shippingAddress2TextView.setText("");
        }
        if(client!=null && client.getShippingCounrtyAddress()!=null){
            shippingAddress3EditText.setText(client.getShippingCounrtyAddress());
            shippingAddress3TextView.setText(client.getShippingCounrtyAddress());
        }else {
            shippingAddress3EditText.setText("");
            shippingAddress3TextView.setText("");
        }
        if(client!=null && client.getContactName()!=null){
            contactEditText.setText(client.getContactName());
            contactTextView.setText(client.getContactName());
        }else {
            contactEditText.setText("");
            contactTextView.setText("");
        }
        if(client!=null && client.getNowPhone()!=null){
            phoneEditText.setText(client.getNowPhone());
            phoneTextView.setText(client.getNowPhone());
        }else {
            phoneEditText.setText("");
            phoneTextView.setText("");
        }
        if(client!=null && client.getFax()!=null){
            faxEditText.setText(client.getFax());
            faxTextView.setText(client.getFax());
        }else {
            faxEditText.setText("");
            faxTextView.setText("");
        }
        if(client!=null && client.getWebsite()!=null){
            websiteEditText.setText(client.getWebsite());
            websiteTextView.setText(client.getWebsite());
        }else {
            websiteEditText.setText("");
            websiteTextView.setText("");
        }
        // Given terms are mapped to an index with getTermsIndex and shown through formatTerms and
        // getLocalizedTerms. Otherwise the "setting_defaultterms" preference is used, falling back
        // to the literal "30 Days" when unset, and both the index and the label are derived from
        // that string.
        if(client!=null && client.getTerms()!=null){
            termsIndex=AppUtils.getTermsIndex(client.getTerms());
            termsTextView.setText(AppUtils.getLocalizedTerms(hostActivity, AppUtils.formatTerms(client.getTerms())));
        }else {
            String defterm=preferences.getString("setting_defaultterms", "30 Days");
            termsIndex=AppUtils.getTermsIndex(defterm);
            termsTextView.setText(AppUtils.getLocalizedTerms(hostActivity, defterm));
        }
        // The note has no TextView twin or clear icon, so only the EditText is written.
        if(client!=null && client.getNote()!=null){
            noteEditText.setText(client.getNote());
        }else {
            noteEditText.setText("");
        }
        // Runs after every field is filled, so the copy-billing button is visible once the form
        // has been populated.
        showCopyButton();
    }

    /**
     * Opens a single-choice list from AppUtils.getTermsArray with the current termsIndex
     * preselected. Only picking an item changes state: a dialog dismissed any other way leaves
     * termsIndex and the label untouched.
     */
    private void showTermsDialog(){
        int checkId = termsIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setSingleChoiceItems(AppUtils.getTermsArray(hostActivity), checkId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position becomes the new index. saveClient later converts this same
                // position with getTermsValue, so the array order and the value mapping must
                // match.
                termsIndex=which;
                // The label is taken straight from the terms array at the picked position, whereas
                // showClient builds it through getLocalizedTerms.
                termsTextView.setText(AppUtils.getTermsArray(hostActivity)[which]);
                dialog.dismiss();
            }
        });
        // The title comes from the R.string.term resource, so it follows the device language.
        builder.setTitle(hostActivity.getResources().getString(R.string.term));
        builder.create().show();
    }

    private void copyBillingAddress(){
        if(!"".equals(nameEditText.getText().toString().trim())){
            shippingNameEditText.setText(nameEditText.getText().toString().trim());
            shippingNameTextView.setText(nameEditText.getText().toString().trim());
            // Hidden after the setText above on purpose: that setText fires the shipping
            // TextWatcher, which shows the icon whenever isEditing is true and the text is
            // non-empty. Hiding it here overrides that. The same order applies to the three
            // address lines below.
            shippingNameCancel.setVisibility(View.GONE);
        }
        if(!"".equals(address1EditText.getText().toString().trim())){
            shippingAddress1EditText.setText(address1EditText.getText().toString().trim());
            shippingAddress1TextView.setText(address1EditText.getText().toString().trim());
            shippingAddress1Cancel.setVisibility(View.GONE);
        }
        if(!"".equals(address2EditText.getText().toString().trim())){
            shippingAddress2EditText.setText(address2EditText.getText().toString().trim());
            shippingAddress2TextView.setText(address2EditText.getText().toString().trim());
            shippingAddress2Cancel.setVisibility(View.GONE);
        }
        if(!"".equals(address3EditText.getText().toString().trim())){
            shippingAddress3EditText.setText(address3EditText.getText().toString().trim());
            shippingAddress3TextView.setText(address3EditText.getText().toString().trim());
            shippingAddress3Cancel.setVisibility(View.GONE);
        }
        // The button stays visible after copying, so it can be pressed again after the billing
        // fields change.
        copyBillingButton.setVisibility(View.VISIBLE);
    }

    /**
     * One switch handles every registered view by its id. Unlisted ids fall through and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.client_close:
                // The keyboard is dismissed before finish so it does not stay up over the previous
                // screen.
                DialogUtils.hideKeyboard(hostActivity, nameEditText);
                finish();
                break;
            case R.id.client_save:
                // The keyboard is hidden first, so it is already gone when the warning dialogs
                // below appear.
                DialogUtils.hideKeyboard(hostActivity, nameEditText);
                // The billing name is required after trimming: "   " counts as empty and shows the
                // empty-field warning naming the billing name field, and nothing is saved.
                if("".equals(nameEditText.getText().toString().trim()) || nameEditText.getText().toString().trim()==null){
                    DialogUtils.showEmptyFieldWarning(hostActivity, hostActivity.getResources().getString(R.string.billingname));
                }else {
                    // The email is optional. An empty value passes, a non-empty value must pass
                    // AppUtils.isValidEmail, and otherwise a warning is shown and saving stops.
                    // Only when both checks pass does saveClient run.
                    if ("".equals(emailEditText.getText().toString().trim()) || AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                        saveClient();
                    }else{
                        DialogUtils.showWarning(hostActivity, hostActivity.getResources().getString(R.string.textview_emailaddressiserror));
                    }
                }

                break;
            case R.id.client_showmore_layout:
                // Toggles between the collapsed state, with the "show more" row visible, and the
                // expanded state, with the extra fields visible.
                if(moreLayout.getVisibility()==View.GONE){
                    showMoreLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                }else {
                    showMoreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.contacts_text:
                // Starts the permission check and contact picker; the result comes back later
                // through contactPickerLauncher.
                pickContact();
                break;
            case R.id.client_name_layout:
                // A row tap sets isEditing and makes sure the EditText is shown. Writing the
                // field's own Editable back into it fires the TextWatcher again, now with
                // isEditing true, so the clear icon appears if the field already has text. Focus,
                // cursor position and keyboard follow.
                isEditing = true;
                nameTextView.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                Editable textNameEdit = nameEditText.getText();
                nameEditText.setText(textNameEdit);
                nameEditText.requestFocus();
                // The cursor goes to the trimmed length, not the raw length. For "Acme  " the raw
                // length is 6 and the trimmed length is 4, so the cursor lands after "Acme",
                // before the two trailing spaces.
                nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(nameEditText);
                break;
            case R.id.client_email_layout:
                // The email row follows the same steps as the name row: flag, visibility, re-set
                // text to refire the watcher, focus, cursor, keyboard.
                isEditing = true;
                emailTextView.setVisibility(View.GONE);
                emailEditText.setVisibility(View.VISIBLE);
                Editable textEmetailEdit = emailEditText.getText();
                emailEditText.setText(textEmetailEdit);
                emailEditText.requestFocus();
                emailEditText.setSelection(emailEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(emailEditText);
                break;
            // The terms row only opens the choice dialog. It does not touch isEditing, because
            // terms have no EditText or clear icon.
            case R.id.client_terms_layout:
                showTermsDialog();
                break;
            case R.id.client_mobile_layout:
                // The mobile row uses the same steps. Its value may later be overwritten by
                // loadContact when a contact is picked.
                isEditing = true;
                mobileTextView.setVisibility(View.GONE);
                mobileEditText.setVisibility(View.VISIBLE);
                Editable textMobileEdit = mobileEditText.getText();
                mobileEditText.setText(textMobileEdit);
                mobileEditText.requestFocus();
                mobileEditText.setSelection(mobileEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(mobileEditText);
                break;
            case R.id.client_contact_layout:
                // The contact person row uses the same steps. loadContact fills this field with
                // the contact's display name, the same name it puts into the billing name.
                isEditing = true;
                contactTextView.setVisibility(View.GONE);
                contactEditText.setVisibility(View.VISIBLE);
                Editable textContactEdit = contactEditText.getText();
                contactEditText.setText(textContactEdit);
                contactEditText.requestFocus();
                contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(contactEditText);
                break;
            case R.id.client_phone_layout:
                // The landline phone row uses the same steps; loadContact fills it from home or
                // work phone rows.
                isEditing = true;
                phoneTextView.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.VISIBLE);
                Editable textPhoneEdit = phoneEditText.getText();
                phoneEditText.setText(textPhoneEdit);
                phoneEditText.requestFocus();
                phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(phoneEditText);
                break;
            case R.id.client_fax_layout:
                // The fax row uses the same steps; loadContact fills it from home or work fax
                // rows.
                isEditing = true;
                faxTextView.setVisibility(View.GONE);
                faxEditText.setVisibility(View.VISIBLE);
                Editable textFaxEdit = faxEditText.getText();
                faxEditText.setText(textFaxEdit);
                faxEditText.requestFocus();
                faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(faxEditText);
                break;
            case R.id.client_website_layout:
                // The website row also sets its clear icon visible directly, whatever the text.
                // The setText just below then fires the watcher, which hides the icon again when
                // the field is empty, because the watcher needs a length above 0.
                isEditing = true;
                websiteTextView.setVisibility(View.GONE);
                websiteEditText.setVisibility(View.VISIBLE);
                websiteCancel.setVisibility(View.VISIBLE);
                Editable textWebsiteEdit = websiteEditText.getText();
                websiteEditText.setText(textWebsiteEdit);
                websiteEditText.requestFocus();
                websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(websiteEditText);
                break;
            case R.id.client_address1_layout:
                isEditing = true;
                address1TextView.setVisibility(View.GONE);
                address1EditText.setVisibility(View.VISIBLE);
                Editable textAddress1Edit = address1EditText.getText();
                address1EditText.setText(textAddress1Edit);
                address1EditText.requestFocus();
                address1EditText.setSelection(address1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1EditText);
                break;
            case R.id.client_address2_layout:
                isEditing = true;
                address2TextView.setVisibility(View.GONE);
                address2EditText.setVisibility(View.VISIBLE);
                Editable textAddress2Edit = address2EditText.getText();
                address2EditText.setText(textAddress2Edit);
                address2EditText.requestFocus();
                address2EditText.setSelection(address2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2EditText);
                break;
            case R.id.client_address3_layout:
                isEditing = true;
                address3TextView.setVisibility(View.GONE);
                address3EditText.setVisibility(View.VISIBLE);
                Editable textAddress3Edit = address3EditText.getText();
                address3EditText.setText(textAddress3Edit);
                address3EditText.requestFocus();
                address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3EditText);
                break;
            case R.id.copy_billing_btn:
                // Copies billing values into the shipping fields; see copyBillingAddress for how
                // empty billing values are skipped.
                copyBillingAddress();
                break;
            case R.id.client_shipping_name_layout:
                // Shipping name row, with the same edit steps as the billing rows.
                // copyBillingAddress can fill it from the billing name.
                isEditing = true;
                shippingNameTextView.setVisibility(View.GONE);
                shippingNameEditText.setVisibility(View.VISIBLE);
                Editable textShippingNameEdit = shippingNameEditText.getText();
                shippingNameEditText.setText(textShippingNameEdit);
                shippingNameEditText.requestFocus();
                shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingNameEditText);
                break;
            case R.id.client_shipping_address1_layout:
                isEditing = true;
                shippingAddress1TextView.setVisibility(View.GONE);
                shippingAddress1EditText.setVisibility(View.VISIBLE);
                Editable textShippingAddress1Edit = shippingAddress1EditText.getText();
                shippingAddress1EditText.setText(textShippingAddress1Edit);
                shippingAddress1EditText.requestFocus();
                shippingAddress1EditText.setSelection(shippingAddress1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress1EditText);
                break;
            case R.id.client_shipping_address2_layout:
                isEditing = true;
                shippingAddress2TextView.setVisibility(View.GONE);
                shippingAddress2EditText.setVisibility(View.VISIBLE);
                Editable textShippingAddress2Edit = shippingAddress2EditText.getText();
                shippingAddress2EditText.setText(textShippingAddress2Edit);
                shippingAddress2EditText.requestFocus();
                shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress2EditText);
                break;
            case R.id.client_shipping_address3_layout:
                isEditing = true;
                shippingAddress3TextView.setVisibility(View.GONE);
                shippingAddress3EditText.setVisibility(View.VISIBLE);
                Editable textShippingAddress3Edit = shippingAddress3EditText.getText();
                shippingAddress3EditText.setText(textShippingAddress3Edit);
                shippingAddress3EditText.requestFocus();
                shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress3EditText);
                break;
            case R.id.client_name_cancel:
                // Clear icons empty only the EditText. The watcher then sees length 0 and hides
                // the icon, and the TextView twin catches up when the field loses focus.
                nameEditText.setText("");
                break;
            case R.id.client_email_cancel:
                // Clearing the email makes it pass the optional-email check on save again.
                emailEditText.setText("");
                break;
            case R.id.client_mobile_cancel:
                // Each remaining clear case below empties only its own EditText, with the same
                // watcher follow-up.
                mobileEditText.setText("");
                break;
            case R.id.client_address1_cancel:
                address1EditText.setText("");
                break;
            case R.id.client_address2_cancel:
                address2EditText.setText("");
                break;
            case R.id.client_address3_cancel:
                address3EditText.setText("");
                break;
            case R.id.client_shipping_name_cancel:
                shippingNameEditText.setText("");
                break;
            case R.id.client_shipping_address1_cancel:
                shippingAddress1EditText.setText("");
                break;
            case R.id.client_shipping_address2_cancel:
                shippingAddress2EditText.setText("");
                break;
            case R.id.client_shipping_address3_cancel:
                shippingAddress3EditText.setText("");
                break;
            case R.id.client_contact_cancel:
                contactEditText.setText("");
                break;
            case R.id.client_phone_cancel:
                phoneEditText.setText("");
                break;
            case R.id.client_fax_cancel:
                faxEditText.setText("");
                break;
            case R.id.client_website_cancel:
                websiteEditText.setText("");
                break;
        }
    }

    /**
     * Always builds a fresh ClientDao with a new id from generateUuid, so every save inserts a new
     * client; no existing client is updated here. Every text value is trimmed, and empty fields
     * are stored as "" rather than null.
     */
    private void saveClient(){
        ClientDao client = new ClientDao();
        client.setClientDBID(myApplication.generateUuid());
        client.setCompany(nameEditText.getText().toString().trim());//Client Name
        client.setEmail(emailEditText.getText().toString().trim());//Email Address
        client.setNowMobile(mobileEditText.getText().toString().trim());//Mobile phone number
        client.setBillingAreaAddress(address1EditText.getText().toString().trim());//Billing Address
        client.setBillingCityAddress(address2EditText.getText().toString().trim());//Billing Address
        client.setBillingCountryAddress(address3EditText.getText().toString().trim());//Billing Address
        client.setShippingTo(shippingNameEditText.getText().toString().trim());//Ship To Name
        client.setShippingAreaAddress(shippingAddress1EditText.getText().toString().trim());//Ship To Address Line1
        client.setShippingCityAddress(shippingAddress2EditText.getText().toString().trim());//Ship To Address Line2
        client.setShippingCounrtyAddress(shippingAddress3EditText.getText().toString().trim());//Ship To Address Line3
        client.setContactName(contactEditText.getText().toString().trim());//contact name
        client.setNowPhone(phoneEditText.getText().toString().trim());//Phone Number
        client.setFax(faxEditText.getText().toString().trim());//FAX Number
        client.setWebsite(websiteEditText.getText().toString().trim());//Website
        // Terms are stored as the string form of getTermsValue at the current index, made by
        // concatenating with "".
        client.setTerms(AppUtils.getTermsValue(termsIndex)+"");//Terms
        client.setNote(noteEditText.getText().toString().trim());//Note
        // The sync, update, access and delete fields get fixed starting values for a freshly
        // created record. The access date and access datetime come from two separate clock reads
        // taken back to back.
        client.setSyncStatus(0);
        client.setUpdataTag(1);
        client.setAccessDate(AppUtils.formatDate(new Date()));
        client.setAccessDatetime(System.currentTimeMillis());
        client.setIsDelete(0);
        // The app version at creation time is recorded with the record.
        client.setDataCreationVersion(AppUtils.getAppVersion(hostActivity));
        // The local insert comes before the upload call, so the client exists in the database
        // whatever uploadClient does. finish runs as soon as uploadClient returns.
        clientRepository.insertClient(client);
        SyncManager.uploadClient(client, myApplication);
        finish();
    }

    /**
     * Used by showClient, so the copy button is shown once fields are filled.
     */
    private void showCopyButton(){
        copyBillingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches a TextWatcher and a focus listener to each of the fourteen single-line fields; the
     * note field gets neither. Every watcher uses the same rule for its clear icon, and every
     * focus listener uses the same enter and leave steps, so a field added later needs both to
     * behave like the rest.
     */
    private void editChanged(){
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only for non-empty text while isEditing is true. Typing "A"
                // gives length 1 and the icon appears; deleting back to "" gives length 0 and it
                // hides. During showClient in onCreate, isEditing is false, so it stays hidden.
                if(s.length()>0 && isEditing){
                    nameCancel.setVisibility(View.VISIBLE);
                }else {
                    nameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the clear icon hides and the trimmed text is copied into the
                // TextView twin. The EditText keeps its untrimmed text until saveClient trims it.
                if(!hasFocus){
                    nameCancel.setVisibility(View.GONE);
                    nameTextView.setText(nameEditText.getText().toString().trim());
                }else {
                    // Gaining focus repeats the row-tap steps except re-setting the text. Focus
                    // reached by keyboard navigation therefore also sets isEditing and moves the
                    // cursor to the trimmed length.
                    isEditing = true;
                    nameTextView.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameEditText.requestFocus();
                    nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(nameEditText);
                }
            }
        });

        // The email watcher uses the same icon rule; the address is checked for validity only on
        // save, not while typing.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    emailCancel.setVisibility(View.VISIBLE);
                }else {
                    emailCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When email loses focus its TextView gets the trimmed address; on gaining focus the edit
        // steps run as for the name.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    emailCancel.setVisibility(View.GONE);
                    emailTextView.setText(emailEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    emailTextView.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.VISIBLE);
                    emailEditText.requestFocus();
                    emailEditText.setSelection(emailEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(emailEditText);
                }
            }
        });

        // The mobile watcher uses the same rule, so a number filled in by loadContact shows the
        // icon only once isEditing is true.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    mobileCancel.setVisibility(View.VISIBLE);
                }else {
                    mobileCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mobile focus handling works the same way: the trimmed copy goes to the twin on leave,
        // and the edit steps run on enter.
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    mobileCancel.setVisibility(View.GONE);
                    mobileTextView.setText(mobileEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    mobileTextView.setVisibility(View.GONE);
                    mobileEditText.setVisibility(View.VISIBLE);
                    mobileEditText.requestFocus();
                    mobileEditText.setSelection(mobileEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(mobileEditText);
                }
            }
        });

        address1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    address1Cancel.setVisibility(View.VISIBLE);
                }else {
                    address1Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        address1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    address1Cancel.setVisibility(View.GONE);
                    address1TextView.setText(address1EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    address1TextView.setVisibility(View.GONE);
                    address1EditText.setVisibility(View.VISIBLE);
                    address1EditText.requestFocus();
                    address1EditText.setSelection(address1EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address1EditText);
                }
            }
        });

        address2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    address2Cancel.setVisibility(View.VISIBLE);
                }else {
                    address2Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        address2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    address2Cancel.setVisibility(View.GONE);
                    address2TextView.setText(address2EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    address2TextView.setVisibility(View.GONE);
                    address2EditText.setVisibility(View.VISIBLE);
                    address2EditText.requestFocus();
                    address2EditText.setSelection(address2EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address2EditText);
                }
            }
        });

        address3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    address3Cancel.setVisibility(View.VISIBLE);
                }else {
                    address3Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        address3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    address3Cancel.setVisibility(View.GONE);
                    address3TextView.setText(address3EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    address3TextView.setVisibility(View.GONE);
                    address3EditText.setVisibility(View.VISIBLE);
                    address3EditText.requestFocus();
                    address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address3EditText);
                }
            }
        });

        // The shipping name watcher can show the icon when copyBillingAddress writes text, but
        // copyBillingAddress hides it again straight after.
        shippingNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    shippingNameCancel.setVisibility(View.VISIBLE);
                }else {
                    shippingNameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shipping name focus handling mirrors the billing fields.
        shippingNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    shippingNameCancel.setVisibility(View.GONE);
                    shippingNameTextView.setText(shippingNameEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    shippingNameTextView.setVisibility(View.GONE);
                    shippingNameEditText.setVisibility(View.VISIBLE);
                    shippingNameEditText.requestFocus();
                    shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingNameEditText);
                }
            }
        });

        shippingAddress1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    shippingAddress1Cancel.setVisibility(View.VISIBLE);
                }else {
                    shippingAddress1Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        shippingAddress1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    shippingAddress1Cancel.setVisibility(View.GONE);
                    shippingAddress1TextView.setText(shippingAddress1EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    shippingAddress1TextView.setVisibility(View.GONE);
                    shippingAddress1EditText.setVisibility(View.VISIBLE);
                    shippingAddress1EditText.requestFocus();
                    shippingAddress1EditText.setSelection(shippingAddress1EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress1EditText);
                }
            }
        });

        shippingAddress2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    shippingAddress2Cancel.setVisibility(View.VISIBLE);
                }else {
                    shippingAddress2Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        shippingAddress2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    shippingAddress2Cancel.setVisibility(View.GONE);
                    shippingAddress2TextView.setText(shippingAddress2EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    shippingAddress2TextView.setVisibility(View.GONE);
                    shippingAddress2EditText.setVisibility(View.VISIBLE);
                    shippingAddress2EditText.requestFocus();
                    shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress2EditText);
                }
            }
        });

        shippingAddress3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    shippingAddress3Cancel.setVisibility(View.VISIBLE);
                }else {
                    shippingAddress3Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        shippingAddress3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    shippingAddress3Cancel.setVisibility(View.GONE);
                    shippingAddress3TextView.setText(shippingAddress3EditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    shippingAddress3TextView.setVisibility(View.GONE);
                    shippingAddress3EditText.setVisibility(View.VISIBLE);
                    shippingAddress3EditText.requestFocus();
                    shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress3EditText);
                }
            }
        });

        // The contact person watcher uses the same rule.
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    contactCancel.setVisibility(View.VISIBLE);
                }else {
                    contactCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Contact person focus handling mirrors the others.
        contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    contactCancel.setVisibility(View.GONE);
                    contactTextView.setText(contactEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    contactTextView.setVisibility(View.GONE);
                    contactEditText.setVisibility(View.VISIBLE);
                    contactEditText.requestFocus();
                    contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(contactEditText);
                }
            }
        });

        // The landline phone watcher uses the same rule.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    phoneCancel.setVisibility(View.VISIBLE);
                }else {
                    phoneCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Phone focus handling mirrors the others.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    phoneCancel.setVisibility(View.GONE);
                    phoneTextView.setText(phoneEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    phoneTextView.setVisibility(View.GONE);
                    phoneEditText.setVisibility(View.VISIBLE);
                    phoneEditText.requestFocus();
                    phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(phoneEditText);
                }
            }
        });

        // The fax watcher uses the same rule.
        faxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    faxCancel.setVisibility(View.VISIBLE);
                }else {
                    faxCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fax focus handling mirrors the others.
        faxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    faxCancel.setVisibility(View.GONE);
                    faxTextView.setText(faxEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    faxTextView.setVisibility(View.GONE);
                    faxEditText.setVisibility(View.VISIBLE);
                    faxEditText.requestFocus();
                    faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(faxEditText);
                }
            }
        });

        // The website watcher also decides the icon that the website row tap sets visible up
        // front; see that onClick case.
        websiteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0 && isEditing){
                    websiteCancel.setVisibility(View.VISIBLE);
                }else {
                    websiteCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Website focus handling mirrors the others and is the last pair attached.
        websiteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    websiteCancel.setVisibility(View.GONE);
                    websiteTextView.setText(websiteEditText.getText().toString().trim());
                }else {
                    isEditing = true;
                    websiteTextView.setVisibility(View.GONE);
                    websiteEditText.setVisibility(View.VISIBLE);
                    websiteEditText.requestFocus();
                    websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(websiteEditText);
                }
            }
        });
    }

    /**
     * Two paths lead to the same picker Intent. When isrequestCheck3 is false, a callback that
     * launches the picker is registered first and then requstPermisstion(3) is called. Otherwise
     * the picker is launched at once. An ActivityNotFoundException is caught and printed, and no
     * picker appears.
     */
    private void pickContact(){
        // 检查权限
        try {
            if(!isrequestCheck3){
                AppLog.logDebug("isrequestCheck3:");
                //设置接下来要处理的方法
                setRequestPermissions(new RequestCallback() {
                    @Override
                    public void Request() {
                        AppLog.logDebug("isrequestCheck31111:");
                        // ACTION_PICK on Contacts.CONTENT_URI lets the user choose one contact;
                        // the chosen contact's Uri comes back to the contactPickerLauncher
                        // callback.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        contactPickerLauncher.launch(intent);

                    }
                });
                requstPermisstion(3);
            }else {
                AppLog.logDebug("isrequestCheck32222:");
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerLauncher.launch(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * "Range" is suppressed because getColumnIndex can return -1, which lint flags when passed to
     * getString or getInt. Every column read below comes from the standard ContactsContract tables
     * being queried.
     */
    @SuppressLint("Range")
    private void loadContact(Uri uri){
        // Every scratch list is cleared first, so values from an earlier pick never leak into this
        // one.
        isManualEntry=false;
        phoneNumbers.clear();
        mobileNumbers.clear();
        emailAddresses.clear();
        faxNumbers.clear();
        websites.clear();
        notes.clear();
        addressStreets.clear();
        addressAreas.clear();
        addressCountries.clear();
        // A null projection returns all columns of the picked contact; only the first row is read.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if(cursor!=null){
            // An empty cursor changes no field; only the lists have been cleared.
            if(cursor.moveToFirst()){
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // The display name fills both the billing name and the contact person. An empty or
                // null name leaves both as they were, unlike the fields below, which are blanked
                // when nothing is found.
                if(name!=null && !"".equals(name)){
                    nameTextView.setText(name);
                    nameEditText.setText(name);
                    contactTextView.setText(name);
                    contactEditText.setText(name);
                }
                // Reads every Data row of this contact id with its MIME type and the
                // StructuredName.DISPLAY_NAME column. That column is the shared data1 column,
                // which for website rows holds the URL and for note rows holds the note text.
                Cursor cursor1 = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME },
                        ContactsContract.Data.CONTACT_ID + "=?", new String[]{contactId}, null);
                if(cursor1!=null){
                    while (cursor1.moveToNext()){
                        String mimeType = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
                        String data = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                        if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            websites.add(data);
                        }
                        if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            notes.add(data);
                        }
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType);
                    }
                    cursor1.close();;
                }

                // Postal rows of the same contact are read with all columns, one row per stored
                // address.
                Cursor cursor_address = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                if (cursor_address != null) {
                    while (cursor_address.moveToNext()) {
                        String street = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String city = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String stata = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        String postcode = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        // Null parts become "" before joining, so a missing city, region or
                        // postcode never turns into the text "null".
                        city = city == null ? "" : city;
                        stata = stata == null ? "" : stata;
                        postcode = postcode == null ? "" : postcode;
                        // Trim removes only leading and trailing spaces. City "Springfield", no
                        // region and postcode "12345" give "Springfield  12345" with a double
                        // space, and all three missing give "".
                        String area = (city + " " + stata + " " + postcode).trim();
                        String country = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        String addr_type = cursor_address.getString(cursor_address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        // Home addresses are appended, while a work address clears the lists and
                        // becomes the only entry. Index 0 is therefore the last work address if
                        // one exists, and otherwise the first home address. For home, work1, home,
                        // work2 the lists end as [work2]; for work1 then home they end as [work1,
                        // home]. Other address types are ignored.
                        if (addr_type != null) {
                            if (String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME).equals(addr_type)) {
                                addressStreets.add(street);
                                addressAreas.add(area);
                                addressCountries.add(country);
                            }
                            if (String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).equals(addr_type)) {
                                addressStreets.clear();
                                addressAreas.clear();
                                addressCountries.clear();
                                addressStreets.add(street);
                                addressAreas.add(area);
                                addressCountries.add(country);
                            }
                        }
                    }
                    // The postal cursor is closed after its loop; the main cursor stays open
                    // because HAS_PHONE_NUMBER is read from it further down.
                    cursor_address.close();
                }

                // A field with no entry is set to "", so picking a contact overwrites whatever the
                // user had typed there, even with nothing.
                if(addressStreets.size()>0){
                    address1EditText.setText(addressStreets.get(0));
                    address1TextView.setText(addressStreets.get(0));
                }else {
                    address1EditText.setText("");
                    address1TextView.setText("");
                }
                if(addressAreas.size()>0){
                    address2EditText.setText(addressAreas.get(0));
                    address2TextView.setText(addressAreas.get(0));
                }else {
                    address2EditText.setText("");
                    address2TextView.setText("");
                }
                if(addressCountries.size()>0){
                    address3EditText.setText(addressCountries.get(0));
                    address3TextView.setText(addressCountries.get(0));
                }else {
                    address3EditText.setText("");
                    address3TextView.setText("");
                }
                // The website and note fields follow the same pattern: the first matching Data row
                // wins, otherwise blank.
                if(websites.size()>0){
                    websiteEditText.setText(websites.get(0));
                    websiteTextView.setText(websites.get(0));
                }else {
                    websiteEditText.setText("");
                    websiteTextView.setText("");
                }
                if(notes.size()>0){
                    noteEditText.setText(notes.get(0));
                }else {
                    noteEditText.setText("");
                }

                // HAS_PHONE_NUMBER comes from the main contact cursor, which must still be open
                // here. Phone rows are queried only when it is greater than 0.
                String hasPhone =cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))>0?"true":"fasle";
                if("true".equals(hasPhone)){
                    Cursor cursor_phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId},
                            null);
                    if (cursor_phone != null) {
                        while (cursor_phone.moveToNext()) {
                            String phone = cursor_phone.getString(cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String phone_type = cursor_phone.getString(cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            if (phone_type != null) {
                                // Phone types use the same order rule as addresses. A home number
                                // appends and a work number replaces, so the field gets the last
                                // work number, or else the first home number.
                                if (phone_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME))) {
                                    phoneNumbers.add(phone);
                                }
                                if (phone_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
                                    phoneNumbers.clear();
                                    phoneNumbers.add(phone);
                                }
                                // Mobile numbers only append, so the first mobile row wins.
                                if (phone_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                                    mobileNumbers.add(phone);
                                }
                                // Home faxes append and work faxes replace, matching the landline
                                // rule, so the last work fax wins over any home fax.
                                if (phone_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME))) {
                                    faxNumbers.add(phone);
                                }
                                if (phone_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK))) {
                                    faxNumbers.clear();
                                    faxNumbers.add(phone);
                                }
                            }
                        }
                        cursor_phone.close();
                    }
                }

                // Numbers are written after the phone cursor is closed. When the contact has no
                // phone, the lists stay empty and all three number fields are blanked.
                if(phoneNumbers.size()>0){
                    phoneEditText.setText(phoneNumbers.get(0));
                    phoneTextView.setText(phoneNumbers.get(0));

                }else {
                    phoneEditText.setText("");
                    phoneTextView.setText("");
                }
                if(mobileNumbers.size()>0){
                    mobileEditText.setText(mobileNumbers.get(0));
                    mobileTextView.setText(mobileNumbers.get(0));
                }else {
                    mobileEditText.setText("");
                    mobileTextView.setText("");
                }
                if(faxNumbers.size()>0){
                    faxEditText.setText(faxNumbers.get(0));
                    faxTextView.setText(faxNumbers.get(0));
                }else {
                    faxEditText.setText("");
                    faxTextView.setText("");
                }

                // Email rows of the same contact: DATA1 holds the address and TYPE its category.
                Cursor cursor_email = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                if (cursor_email != null) {
                    while (cursor_email.moveToNext()) {
                        String email = cursor_email.getString(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                        String email_type = cursor_email.getString(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        if (email_type != null) {
                            // Emails use the same rule: a home address appends and a work address
                            // replaces, so the last work email wins, or else the first home email.
                            // Other email types are ignored.
                            if (email_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME))) {
                               emailAddresses.add(email);
                            }
                            if (email_type.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK))) {
                                emailAddresses.clear();
                                emailAddresses.add(email);
                            }
                        }
                    }
                    cursor_email.close();;
                }

                // The email field is blanked when the contact has no home or work email.
                if(emailAddresses.size()>0){
                    emailEditText.setText(emailAddresses.get(0));
                    emailTextView.setText(emailAddresses.get(0));
                }else {
                    emailEditText.setText("");
                    emailTextView.setText("");
                }
            }
            // The main cursor is closed only after every sub-query, because contactId and
            // HAS_PHONE_NUMBER were read from it.
            cursor.close();
        }
    }

    /**
     * No key is handled here; every key goes to the superclass.
     */
    @SuppressLint("Range")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {

        // No extra work on resume; only the superclass runs.
        super.onResume();

    }
}
