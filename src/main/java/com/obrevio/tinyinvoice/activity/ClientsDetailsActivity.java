/*
 * Shows one client record that arrives as a serialized ClientDao extra, and lets the user switch
 * each field between a read-only label and an EditText, then save the edits or mark the record
 * deleted. onCreate reads the extra, initView finds the views and wires the listeners, and
 * bindClient copies the record into every label and edit pair before returning the screen to
 * read-only mode through setEditMode(false). The edit button calls setEditMode(true); save or
 * close then checks the name and email, and saveClient builds a new ClientDao, writes it to the
 * database, uploads it through SyncManager and binds it again. The shared editing flag decides
 * whether the text watchers show each field's clear button. onResume totals the client's unpaid
 * and overdue invoices on a worker thread and posts message 1000, and handleMessage writes those
 * totals on the handler's thread.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppLog;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.AppUtils;
import app.util.SyncManager;

/**
 * The activity is its own click listener for every wired view and the Handler.Callback for the
 * handler field, so all taps go through onClick and all worker results go through handleMessage.
 */
public class ClientsDetailsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Panel of extra fields that the show-more row opens and closes; onClick reads its visibility
     * as the toggle state, and showMoreLayout is always set to the opposite visibility.
     */
    private LinearLayout moreLayout;
    /**
     * Assigned to this in onCreate before initView runs, because initView passes it to
     * setOnClickListener; it is also the Context for dialogs, resources and the intents built
     * here.
     */
    private ClientsDetailsActivity activity;
    private ImageView closeButton;
    private TextView titleText;
    private TextView saveButton;
    private TextView deleteButton;
    private TextView editButton;
    private ImageView emailIcon;
    /**
     * Opens the device contact picker; setEditMode shows it only in edit mode, so contact data can
     * only be pulled in while the fields are editable.
     */
    private TextView contactsText;
    private TextView basicTitle;
    private ConstraintLayout nameLayout;
    private TextView nameText;
    private EditText nameEdit;
    private ImageView nameCancelButton;
    private ConstraintLayout emailLayout;
    private TextView clientEmailText;
    private EditText emailEdit;
    private ImageView emailCancelButton;
    private ConstraintLayout mobileLayout;
    private TextView mobileText;
    private EditText mobileEdit;
    private ImageView mobileCancelButton;
    private TextView billingTitle;
    private ConstraintLayout address1Layout;
    private TextView address1Text;
    private EditText address1Edit;
    private ImageView address1CancelButton;
    private ConstraintLayout address2Layout;
    private TextView address2Text;
    private EditText address2Edit;
    private ImageView address2CancelButton;
    private ConstraintLayout address3Layout;
    private TextView address3Text;
    private EditText address3Edit;
    private ImageView address3CancelButton;
    private TextView shippingTitle;
    private ConstraintLayout shippingLayout;
    private ConstraintLayout shippingNameLayout;
    private TextView copyBillingButton;
    private TextView shippingNameText;
    private EditText shippingNameEdit;
    private ImageView shippingNameCancelButton;
    private ConstraintLayout shippingAddress1Layout;
    private TextView shippingAddress1Text;
    private EditText shippingAddress1Edit;
    private ImageView shippingAddress1CancelButton;
    private ConstraintLayout shippingAddress2Layout;
    private TextView shippingAddress2Text;
    private EditText shippingAddress2Edit;
    private ImageView shippingAddress2CancelButton;
    private ConstraintLayout shippingAddress3Layout;
    private TextView shippingAddress3Text;
    private EditText shippingAddress3Edit;
    private ImageView shippingAddress3CancelButton;
    private TextView othersTitle;
    private ImageView mobileIcon;
    private ConstraintLayout contactLayout;
    private TextView contactText;
    private EditText contactEdit;
    private ImageView contactCancelButton;
    private ConstraintLayout phoneLayout;
    private TextView phoneText;
    private EditText phoneEdit;
    private ImageView phoneCancelButton;
    private ConstraintLayout faxLayout;
    private TextView faxText;
    private EditText faxEdit;
    private ImageView faxCancelButton;
    private ConstraintLayout websiteLayout;
    private TextView websiteText;
    private EditText websiteEdit;
    private ImageView websiteCancelButton;
    private ConstraintLayout termsLayout;
    private TextView termsText;
    private ConstraintLayout noteLayout;
    private EditText noteEdit;
    /**
     * Row that opens moreLayout; it is hidden while the panel is open and shown again when the
     * panel closes.
     */
    private ConstraintLayout showMoreLayout;
    /**
     * Holds the overdue, balance and invoice-count rows; it is hidden in edit mode and shown again
     * after a save or when setEditMode(false) runs.
     */
    private ConstraintLayout listLayout;

    private RelativeLayout overdueLayout;
    private TextView overdueText;
    private TextView overdueTotalText;
    private RelativeLayout balanceLayout;
    private TextView balanceText;
    private TextView balanceTotalText;
    private RelativeLayout invoicesLayout;
    private TextView invoicesText;
    private TextView invoicesSizeText;

    /**
     * Preferences file "tinyinvoice", opened in onCreate; it supplies the currency symbol, the
     * default terms for clients without terms and the isPad flag that decides the orientation
     * lock.
     */
    public SharedPreferences prefs;
    /**
     * Single editor created in onCreate; openInvoiceList uses it to pass the list type to the next
     * screen through preferences.
     */
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;

    /**
     * Record taken from the launching intent in onCreate and never reassigned here, so the
     * database id, object id, version and sync fields that saveClient copies, and the record that
     * the delete dialog marks, always come from the object received at start.
     */
    private ClientDao client;
    /**
     * Scratch lists for loadContact, one per contact field; each pick clears them first, the first
     * element of each list fills its field, and an empty list clears that field.
     */
    private ArrayList<String> mobileNumbers = new ArrayList<>();
    private ArrayList<String> homePhones = new ArrayList<>();
    private ArrayList<String> emailAddresses = new ArrayList<>();
    private ArrayList<String> faxNumbers = new ArrayList<>();
    private ArrayList<String> websites = new ArrayList<>();
    private ArrayList<String> notes = new ArrayList<>();
    /**
     * The three billing lists are filled together, one entry each per accepted postal row, so
     * index 0 of each list describes the same address: street, city line and country.
     */
    private ArrayList<String> billingStreets = new ArrayList<>();
    private ArrayList<String> billingCities = new ArrayList<>();
    private ArrayList<String> billingCountries = new ArrayList<>();
    /**
     * Built with this as its callback when the activity object is constructed, so it uses that
     * thread's looper; the onResume worker posts to it so that handleMessage, not the worker,
     * touches the views.
     */
    private Handler handler = new Handler(this);
    /**
     * Default "$" until onCreate and onResume read "setting_currency"; handleMessage formats both
     * totals with it, so a currency change in settings shows once this screen resumes.
     */
    private String currencySymbol = "$";
    /**
     * True once a field has entered edit state; the text watchers show a clear button only while
     * it is true, so setting it to false before saveClient makes bindClient's setText calls hide
     * every clear button.
     */
    private boolean editing = false;

    /**
     * bindClient clears it and then adds the bound record, so after each bind it holds exactly
     * that one element.
     */
    private ArrayList<ClientDao> clientList = new ArrayList<>();

    /**
     * Index into the list that AppUtils.getTermsItems returns; bindClient and the terms dialog
     * overwrite it, and saveClient turns it back into a stored value with AppUtils.getTermsValue.
     */
    private int termsIndex = 4;


    /**
     * Every invoice of this client, reloaded by the onResume worker; its size is the number shown
     * on the invoice-count row.
     */
    ArrayList<InvoiceDao> invoices = new ArrayList<>();
    ArrayList<InvoiceDao> overdueInvoices = new ArrayList<>();
    ArrayList<InvoiceDao> openInvoices = new ArrayList<>();
    /**
     * Running sums that the worker resets to 0.0 and then accumulates; handleMessage formats them
     * after message 1000 arrives.
     */
    Double overdueTotal = 0.0;
    Double balanceTotal = 0.0;

    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * which the Activity Result API requires; pickContact launches it with an ACTION_PICK intent.
     */
    private ActivityResultLauncher contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_OK with a result intent reaches loadContact, which receives the chosen
            // contact's URI from that intent; a cancelled pick or an empty result only logs and
            // leaves every field as it was.
            if(result != null && result.getResultCode() == RESULT_OK) {
                if (result.getData() == null) {
                    AppLog.logDebug("ContactsLauncher11111:");
                    return;
                } else {
                    AppLog.logDebug("ContactsLauncher:");
                    loadContact(result.getData().getData());
                }
            }else {
                AppLog.logDebug("ContactsLauncher2222");
            }
        }
    });

    @Override
    public void finish() {
        // Every way this screen closes, including the back key, a delete and a plain close, goes
        // through this override, so the InvoiceHelper transition call runs after each
        // super.finish().
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Only what == 1000, the code posted by the onResume worker, updates the views; returning
        // true marks every message as handled.
        switch (message.what) {
            case 1000:
                overdueTotalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(overdueTotal)));
                balanceTotalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceTotal)));
                // Uses the singular string only for exactly one invoice; for example 0 shows "0 "
                // plus R.string.invoices, 1 shows "1 " plus R.string.invoice, and 3 shows "3 "
                // plus R.string.invoices.
                if (invoices.size() != 1) {
                    invoicesSizeText.setText(invoices.size() + " " + activity.getResources().getString(R.string.invoices));
                } else {
                    invoicesSizeText.setText(invoices.size() + " " + activity.getResources().getString(R.string.invoice));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: tapping a field row puts that field into edit state, tapping its
        // cancel icon clears the text, and the summary rows open the invoice list with a type
        // code.
        switch (view.getId()) {
            case R.id.client_close:
                // A hidden save button means read-only mode, so close simply finishes; in edit
                // mode close saves like the save button and then stays open, because saveClient
                // ends in bindClient, which returns the screen to read-only mode.
                if (saveButton.getVisibility() == View.GONE) {
                    finish();
                } else {
                    String client_name = nameEdit.getText().toString().trim();
                    // A name that is empty after trimming shows a tip and stops here, so nothing
                    // is saved and the screen stays in edit mode.
                    if ("".equals(client_name) || client_name == null) {
                        DialogUtils.showTip(activity, activity.getResources().getString(R.string.billingname));
                    } else {
                        String email = emailEdit.getText().toString().trim();
                        // An empty email passes; a non-empty one must pass AppUtils.isValidEmail,
                        // otherwise a toast is shown and nothing is saved.
                        if (!"".equals(email) && !AppUtils.isValidEmail(email)) {
                            DialogUtils.showToast(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                        } else {
                            // editing is cleared before saveClient so the watchers hide the clear
                            // buttons while bindClient writes the fields; clearFocus fires the
                            // name field's focus-loss branch, which copies the edit text into its
                            // label.
                            editing = false;
                            DialogUtils.hideKeyboard(activity, nameEdit);
                            nameEdit.clearFocus();
                            saveClient();
                            listLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.client_edit:
                // Only switches the screen to edit mode; editing stays false until a field row is
                // tapped or gains focus, so no clear button appears straight after tapping edit.
                editing = false;
                setEditMode(true);
                break;
            case R.id.client_delete:
                showDeleteDialog();
                break;
            case R.id.client_save:
                // Same checks and steps as the close button in edit mode, with the keyboard hidden
                // and focus cleared before editing is reset and the record saved.
                String client_name = nameEdit.getText().toString().trim();
                if ("".equals(client_name) || client_name == null) {
                    DialogUtils.showTip(activity, activity.getResources().getString(R.string.billingname));
                } else {
                    String email = emailEdit.getText().toString().trim();
                    if (!"".equals(email) && !AppUtils.isValidEmail(email)) {
                        DialogUtils.showToast(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                    } else {
                        DialogUtils.hideKeyboard(activity, nameEdit);
                        nameEdit.clearFocus();
                        editing = false;
                        saveClient();
                        listLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.balance_relativelayout:
                // The balance, invoices and overdue rows pass types 2, 0 and 1 to openInvoiceList,
                // and each opens only when AppUtils.isClickAllowed() returns true.
                if (AppUtils.isClickAllowed()) {
                    openInvoiceList(2);
                }
                break;
            case R.id.invoices_relativelayout:
                if (AppUtils.isClickAllowed()) {
                    openInvoiceList(0);
                }
                break;
            case R.id.contacts_text:
                pickContact();
                break;
            case R.id.client_email_imageview:
                // The mail app opens only for a non-empty address that passes
                // AppUtils.isValidEmail; otherwise a toast is shown and no intent is sent.
                String email = emailEdit.getText().toString().trim();
                if (email == null || "".equals(email) || !AppUtils.isValidEmail(email)) {
                    DialogUtils.showToast(activity, activity.getResources().getString(R.string.textview_noemailaddress));
                } else {
                    sendEmail();
                }
                break;

            case R.id.client_mobile_imageview:
                // The number is taken untrimmed, stored on the application object through
                // setCallNumber and then shown in DialogUtils' call dialog with an empty title.
                String phoneNumber = mobileEdit.getText().toString();
                app.setCallNumber(phoneNumber);
                DialogUtils.showCallDialog(activity, "", phoneNumber);
                break;

            case R.id.client_email_layout:
                // Shared pattern for every field row: set editing first, swap the label for the
                // edit, rewrite the trimmed text, focus it, move the cursor to the end and show
                // the keyboard; writing the text after editing is true lets the watcher show the
                // clear button when the text is non-empty.
                editing = true;
                clientEmailText.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                emailEdit.setText(emailEdit.getText().toString().trim());
                emailEdit.requestFocus();
                emailEdit.setSelection(emailEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(emailEdit);
                break;

            case R.id.client_email_cancel:
                // Clearing the text drops its length to 0, so the field's watcher hides this
                // cancel button again.
                emailEdit.setText("");
                break;

            case R.id.client_mobile_layout:
                editing = true;
                mobileText.setVisibility(View.GONE);
                mobileEdit.setVisibility(View.VISIBLE);
                mobileEdit.setText(mobileEdit.getText().toString().trim());
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(mobileEdit);
                break;

            case R.id.client_mobile_cancel:
                mobileEdit.setText("");
                break;

            case R.id.overdue_relativelayout:
                if (AppUtils.isClickAllowed()) {
                    openInvoiceList(1);
                }
                break;

            case R.id.copy_billing_btn:
                if (AppUtils.isClickAllowed()) {
                    copyBillingToShipping();
                }

                break;

            case R.id.client_name_layout:
                editing = true;
                nameText.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.setText(nameEdit.getText().toString().trim());
                nameEdit.requestFocus();
                nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(nameEdit);
                break;

            case R.id.client_name_cancel:
                nameEdit.setText("");
                break;

            // Same row pattern as the name field; the address rows call DialogUtils.showKeyboard,
            // while some other rows call DialogUtils.showSoftInput.
            case R.id.client_address1_layout:
                editing = true;
                address1Text.setVisibility(View.GONE);
                address1Edit.setVisibility(View.VISIBLE);
                address1Edit.setText(address1Edit.getText().toString().trim());
                address1Edit.requestFocus();
                address1Edit.setSelection(address1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1Edit);
                break;

            case R.id.client_address1_cancel:
                address1Edit.setText("");
                break;

            case R.id.client_address2_layout:
                editing = true;
                address2Text.setVisibility(View.GONE);
                address2Edit.setVisibility(View.VISIBLE);
                address2Edit.setText(address2Edit.getText().toString().trim());
                address2Edit.requestFocus();
                address2Edit.setSelection(address2Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2Edit);
                break;

            case R.id.client_address2_cancel:
                address2Edit.setText("");
                break;

            case R.id.client_address3_layout:
                editing = true;
                address3Text.setVisibility(View.GONE);
                address3Edit.setVisibility(View.VISIBLE);
                address3Edit.setText(address3Edit.getText().toString().trim());
                address3Edit.requestFocus();
                address3Edit.setSelection(address3Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3Edit);
                break;

            case R.id.client_address3_cancel:
                address3Edit.setText("");
                break;

            case R.id.client_shipping_name_layout:
                editing = true;
                shippingNameText.setVisibility(View.GONE);
                shippingNameEdit.setVisibility(View.VISIBLE);
                shippingNameEdit.setText(shippingNameEdit.getText().toString().trim());
                shippingNameEdit.requestFocus();
                shippingNameEdit.setSelection(shippingNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingNameEdit);
                break;

            case R.id.client_shipping_name_cancel:
                shippingNameEdit.setText("");
                break;

            case R.id.client_shipping_address1_layout:
                editing = true;
                shippingAddress1Text.setVisibility(View.GONE);
                shippingAddress1Edit.setVisibility(View.VISIBLE);
                shippingAddress1Edit.setText(shippingAddress1Edit.getText().toString().trim());
                shippingAddress1Edit.requestFocus();
                shippingAddress1Edit.setSelection(shippingAddress1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress1Edit);
                break;

            case R.id.client_shipping_address1_cancel:
                shippingAddress1Edit.setText("");
                break;

            case R.id.client_shipping_address2_layout:
                editing = true;
                shippingAddress2Text.setVisibility(View.GONE);
                shippingAddress2Edit.setVisibility(View.VISIBLE);
                shippingAddress2Edit.setText(shippingAddress2Edit.getText().toString().trim());
                shippingAddress2Edit.requestFocus();
                shippingAddress2Edit.setSelection(shippingAddress2Edit.getText().toString().trim().length());
                DialogUtils.showSoftInput(shippingAddress2Edit);
                break;

            case R.id.client_shipping_address2_cancel:
                shippingAddress2Edit.setText("");
                break;

            case R.id.client_shipping_address3_layout:
                editing = true;
                shippingAddress3Text.setVisibility(View.GONE);
                shippingAddress3Edit.setVisibility(View.VISIBLE);
                shippingAddress3Edit.setText(shippingAddress3Edit.getText().toString().trim());
                shippingAddress3Edit.requestFocus();
                shippingAddress3Edit.setSelection(shippingAddress3Edit.getText().toString().trim().length());
                DialogUtils.showSoftInput(shippingAddress3Edit);
                break;

            case R.id.client_shipping_address3_cancel:
                shippingAddress3Edit.setText("");
                break;

            case R.id.client_contact_layout:
                editing = true;
                contactText.setVisibility(View.GONE);
                contactEdit.setVisibility(View.VISIBLE);
                contactEdit.setText(contactEdit.getText().toString().trim());
                contactEdit.requestFocus();
                contactEdit.setSelection(contactEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(contactEdit);
                break;

            case R.id.client_contact_cancel:
                contactEdit.setText("");
                break;

            case R.id.client_phone_layout:
                editing = true;
                phoneText.setVisibility(View.GONE);
                phoneEdit.setVisibility(View.VISIBLE);
                phoneEdit.setText(phoneEdit.getText().toString().trim());
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(phoneEdit);
                break;

            case R.id.client_phone_cancel:
                phoneEdit.setText("");
                break;

            case R.id.client_fax_layout:
                editing = true;
                faxText.setVisibility(View.GONE);
                faxEdit.setVisibility(View.VISIBLE);
                faxEdit.setText(faxEdit.getText().toString().trim());
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(faxEdit);
                break;

            case R.id.client_fax_cancel:
                faxEdit.setText("");
                break;

            case R.id.client_website_layout:
                editing = true;
                websiteText.setVisibility(View.GONE);
                websiteEdit.setVisibility(View.VISIBLE);
                websiteEdit.setText(websiteEdit.getText().toString().trim());
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
                DialogUtils.showSoftInput(websiteEdit);
                break;

            case R.id.client_website_cancel:
                websiteEdit.setText("");
                break;

            case R.id.client_terms_layout:
                // The chosen term only changes termsIndex and the label; it reaches the database
                // only when saveClient runs.
                showTermsDialog();
                break;

            case R.id.client_showmore_layout:
                // Toggles the extra panel and the show-more row as a pair, so exactly one of the
                // two is visible after each tap.
                if (moreLayout.getVisibility() == View.GONE) {
                    showMoreLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    showMoreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Gives each of the 14 editable fields a text watcher and a focus listener. The watcher shows
     * the field's clear button only when the text is non-empty and editing is true. Losing focus
     * copies the trimmed edit text into the label, and gaining focus copies the label back into
     * the edit. Called once from initView, after every view has been found.
     */
    private void editChanged(){
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "abc" with editing true shows the button, clearing to ""
                // hides it, and bindClient's setText with editing false hides it even for
                // non-empty text.
                if (s.length() > 0 && editing) {
                    nameCancelButton.setVisibility(View.VISIBLE);
                } else {
                    nameCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus turns the field back into a label that holds the trimmed text, so
                // leading and trailing spaces typed by the user are removed before the value is
                // shown.
                if (!b) {
                    nameText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    nameCancelButton.setVisibility(View.GONE);
                    nameText.setText(nameEdit.getText().toString().trim());
                } else {
                    editing = true;
                    nameText.setVisibility(View.GONE);
                    nameEdit.setVisibility(View.VISIBLE);
                    nameCancelButton.setVisibility(View.VISIBLE);
                    nameEdit.setText(nameText.getText().toString().trim());
                    nameEdit.requestFocus();
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(nameEdit);
                }
            }
        });


        // Same watcher and focus pair as the name field, for the email, with clientEmailText as
        // the label.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    emailCancelButton.setVisibility(View.VISIBLE);
                } else {
                    emailCancelButton.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable e) {

            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clientEmailText.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.GONE);
                    emailCancelButton.setVisibility(View.GONE);
                    clientEmailText.setText(emailEdit.getText().toString().trim());
                } else {
                    editing = true;
                    clientEmailText.setVisibility(View.GONE);
                    emailEdit.setVisibility(View.VISIBLE);
                    emailCancelButton.setVisibility(View.VISIBLE);
                    emailEdit.setText(clientEmailText.getText().toString().trim());
                    emailEdit.requestFocus();
                    emailEdit.setSelection(emailEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(emailEdit);
                }
            }
        });

        // The mobile field uses the same watcher and focus pair; loadContact fills it from
        // TYPE_MOBILE numbers.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    mobileCancelButton.setVisibility(View.VISIBLE);
                } else {
                    mobileCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mobileText.setVisibility(View.VISIBLE);
                    mobileEdit.setVisibility(View.GONE);
                    mobileCancelButton.setVisibility(View.GONE);
                    mobileText.setText(mobileEdit.getText().toString().trim());
                } else {
                    editing = true;
                    mobileText.setVisibility(View.GONE);
                    mobileEdit.setVisibility(View.VISIBLE);
                    mobileCancelButton.setVisibility(View.VISIBLE);
                    mobileEdit.setText(mobileText.getText().toString().trim());
                    mobileEdit.requestFocus();
                    mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(mobileEdit);
                }
            }
        });

        // The three billing lines use the same watcher and focus pair; saveClient stores them as
        // the billing area, city and country addresses in that order.
        address1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    address1CancelButton.setVisibility(View.VISIBLE);
                } else {
                    address1CancelButton.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        address1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address1Text.setVisibility(View.VISIBLE);
                    address1Edit.setVisibility(View.GONE);
                    address1CancelButton.setVisibility(View.GONE);
                    address1Text.setText(address1Edit.getText().toString().trim());
                } else {
                    editing = true;
                    address1Text.setVisibility(View.GONE);
                    address1Edit.setVisibility(View.VISIBLE);
                    address1CancelButton.setVisibility(View.VISIBLE);
                    address1Edit.setText(address1Text.getText().toString().trim());
                    address1Edit.requestFocus();
                    address1Edit.setSelection(address1Edit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address1Edit);
                }
            }
        });

        address2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    address2CancelButton.setVisibility(View.VISIBLE);
                } else {
                    address2CancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        address2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address2Text.setVisibility(View.VISIBLE);
                    address2Edit.setVisibility(View.GONE);
                    address2CancelButton.setVisibility(View.GONE);
                    address2Text.setText(address2Edit.getText().toString().trim());
                } else {
                    editing = true;
                    address2Text.setVisibility(View.GONE);
                    address2Edit.setVisibility(View.VISIBLE);
                    address2CancelButton.setVisibility(View.VISIBLE);
                    address2Edit.setText(address2Text.getText().toString().trim());
                    address2Edit.requestFocus();
                    address2Edit.setSelection(address2Edit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address2Edit);
                }
            }
        });

        address3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    address3CancelButton.setVisibility(View.VISIBLE);
                } else {
                    address3CancelButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        address3Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address3Text.setVisibility(View.VISIBLE);
                    address3Edit.setVisibility(View.GONE);
                    address3CancelButton.setVisibility(View.GONE);
                    address3Text.setText(address3Edit.getText().toString().trim());
                } else {
                    editing = true;
                    address3Text.setVisibility(View.GONE);
                    address3Edit.setVisibility(View.VISIBLE);
                    address3CancelButton.setVisibility(View.VISIBLE);
                    address3Edit.setText(address3Text.getText().toString().trim());
                    address3Edit.requestFocus();
                    address3Edit.setSelection(address3Edit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address3Edit);
                }
            }
        });

        // The shipping name and three shipping lines use the same watcher and focus pair;
        // copyBillingToShipping may write both their edits and labels directly.
        shippingNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    shippingNameCancelButton.setVisibility(View.VISIBLE);
                } else {
                    shippingNameCancelButton.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shippingNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingNameText.setVisibility(View.VISIBLE);
                    shippingNameEdit.setVisibility(View.GONE);
                    shippingNameCancelButton.setVisibility(View.GONE);
                    shippingNameText.setText(shippingNameEdit.getText().toString().trim());
                } else {
                    editing = true;
                    shippingNameText.setVisibility(View.GONE);
                    shippingNameEdit.setVisibility(View.VISIBLE);
                    shippingNameCancelButton.setVisibility(View.VISIBLE);
                    shippingNameEdit.setText(shippingNameText.getText().toString().trim());
                    shippingNameEdit.requestFocus();
                    shippingNameEdit.setSelection(shippingNameEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingNameEdit);
                }
            }
        });

        shippingAddress1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    shippingAddress1CancelButton.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress1CancelButton.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shippingAddress1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress1Text.setVisibility(View.VISIBLE);
                    shippingAddress1Edit.setVisibility(View.GONE);
                    shippingAddress1CancelButton.setVisibility(View.GONE);
                    shippingAddress1Text.setText(shippingAddress1Edit.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress1Text.setVisibility(View.GONE);
                    shippingAddress1Edit.setVisibility(View.VISIBLE);
                    shippingAddress1CancelButton.setVisibility(View.VISIBLE);
                    shippingAddress1Edit.setText(shippingAddress1Text.getText().toString().trim());
                    shippingAddress1Edit.requestFocus();
                    shippingAddress1Edit.setSelection(shippingAddress1Edit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress1Edit);
                }
            }
        });

        shippingAddress2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    shippingAddress2CancelButton.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress2CancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shippingAddress2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress2Text.setVisibility(View.VISIBLE);
                    shippingAddress2Edit.setVisibility(View.GONE);
                    shippingAddress2CancelButton.setVisibility(View.GONE);
                    shippingAddress2Text.setText(shippingAddress2Edit.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress2Text.setVisibility(View.GONE);
                    shippingAddress2Edit.setVisibility(View.VISIBLE);
                    shippingAddress2CancelButton.setVisibility(View.VISIBLE);
                    shippingAddress2Edit.setText(shippingAddress2Text.getText().toString().trim());
                    shippingAddress2Edit.requestFocus();
                    shippingAddress2Edit.setSelection(shippingAddress2Edit.getText().toString().trim().length());
                    DialogUtils.showSoftInput(shippingAddress2Edit);
                }
            }
        });

        shippingAddress3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    shippingAddress3CancelButton.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress3CancelButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shippingAddress3Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress3Text.setVisibility(View.VISIBLE);
                    shippingAddress3Edit.setVisibility(View.GONE);
                    shippingAddress3CancelButton.setVisibility(View.GONE);
                    shippingAddress3Text.setText(shippingAddress3Edit.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress3Text.setVisibility(View.GONE);
                    shippingAddress3Edit.setVisibility(View.VISIBLE);
                    shippingAddress3CancelButton.setVisibility(View.VISIBLE);
                    shippingAddress3Edit.setText(shippingAddress3Text.getText().toString().trim());
                    shippingAddress3Edit.requestFocus();
                    shippingAddress3Edit.setSelection(shippingAddress3Edit.getText().toString().trim().length());
                    DialogUtils.showSoftInput(shippingAddress3Edit);
                }
            }
        });

        // Contact person field; loadContact puts the picked display name here as well as in the
        // client name.
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    contactCancelButton.setVisibility(View.VISIBLE);
                } else {
                    contactCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For the contact, phone, fax and website fields, losing focus only hides the clear button
        // and copies the text to the label; the edit stays visible until setEditMode(false)
        // restores the label.
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    contactCancelButton.setVisibility(View.GONE);
                    contactText.setText(contactEdit.getText().toString().trim());
                } else {
                    editing = true;
                    contactText.setVisibility(View.GONE);
                    contactEdit.setVisibility(View.VISIBLE);
                    contactCancelButton.setVisibility(View.VISIBLE);
                    contactEdit.setText(contactText.getText().toString().trim());
                    contactEdit.requestFocus();
                    contactEdit.setSelection(contactEdit.getText().toString().trim().length());
                    DialogUtils.showSoftInput(contactEdit);
                }
            }
        });

        // Phone field; loadContact fills it from home and work numbers, with a work number taking
        // priority.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    phoneCancelButton.setVisibility(View.VISIBLE);
                } else {
                    phoneCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneCancelButton.setVisibility(View.GONE);
                    phoneText.setText(phoneEdit.getText().toString().trim());
                } else {
                    editing = true;
                    phoneText.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.VISIBLE);
                    phoneCancelButton.setVisibility(View.VISIBLE);
                    phoneEdit.setText(phoneText.getText().toString().trim());
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(phoneEdit);
                }
            }
        });

        // Fax field; loadContact fills it from home and work fax numbers, with a work fax taking
        // priority.
        faxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    faxCancelButton.setVisibility(View.VISIBLE);
                } else {
                    faxCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        faxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    faxCancelButton.setVisibility(View.GONE);
                    faxText.setText(faxEdit.getText().toString().trim());
                } else {
                    editing = true;
                    faxText.setVisibility(View.GONE);
                    faxEdit.setVisibility(View.VISIBLE);
                    faxCancelButton.setVisibility(View.VISIBLE);
                    faxEdit.setText(faxText.getText().toString().trim());
                    faxEdit.requestFocus();
                    faxEdit.setSelection(faxEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(faxEdit);
                }
            }
        });

        // Website field; loadContact fills it from the first website data row of the picked
        // contact.
        websiteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && editing) {
                    websiteCancelButton.setVisibility(View.VISIBLE);
                } else {
                    websiteCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        websiteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    websiteCancelButton.setVisibility(View.GONE);
                    websiteText.setText(websiteEdit.getText().toString().trim());
                } else {
                    editing = true;
                    websiteText.setVisibility(View.GONE);
                    websiteEdit.setVisibility(View.VISIBLE);
                    websiteCancelButton.setVisibility(View.VISIBLE);
                    websiteEdit.setText(websiteText.getText().toString().trim());
                    websiteEdit.requestFocus();
                    websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
                    DialogUtils.showKeyboard(websiteEdit);
                }
            }
        });
    }


    /**
     * Launches the system contact picker through contactPickerLauncher. When isrequestCheck3 is
     * true it launches at once; otherwise it hands the same launch to setRequestPermissions as a
     * callback and then calls requstPermisstion(3).
     */
    private void pickContact() {
        try {
            if(isrequestCheck3){
                AppLog.logDebug("isrequestCheck32222:");
                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerLauncher.launch(pickContact);
            }else {
                // The callback is registered before requstPermisstion(3) is called, so it is
                // already in place when the request completes and can launch the picker.
                setRequestPermissions(new RequestCallback() {
                    @Override
                    public void Request() {
                        AppLog.logDebug("isrequestCheck31111:");
                        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerLauncher.launch(pickContact);
                    }
                });
                requstPermisstion(3);
            }
        } catch (ActivityNotFoundException ex) {
            // An ActivityNotFoundException from a direct launch is printed and the screen stays as
            // it was, with no message to the user.
            ex.printStackTrace();
        }

    }

    /**
     * Copies each billing value into the matching shipping field only when the billing value is
     * non-empty after trimming. For example, a name of "Acme" with an empty second address line
     * sets the shipping name to "Acme" and leaves the shipping second line as it was. Each copy
     * sets both edit and label, then hides the clear button that the watcher may have just shown.
     */
    private void copyBillingToShipping() {
        if (!"".equals(nameEdit.getText().toString().trim())) {
            shippingNameEdit.setText(nameEdit.getText().toString().trim());
            shippingNameText.setText(nameEdit.getText().toString().trim());
            shippingNameCancelButton.setVisibility(View.GONE);
        }
        if (!"".equals(address1Edit.getText().toString().trim())) {
            shippingAddress1Edit.setText(address1Edit.getText().toString().trim());
            shippingAddress1Text.setText(address1Edit.getText().toString().trim());
            shippingAddress1CancelButton.setVisibility(View.GONE);
        }
        if (!"".equals(address2Edit.getText().toString().trim())) {
            shippingAddress2Edit.setText(address2Edit.getText().toString().trim());
            shippingAddress2Text.setText(address2Edit.getText().toString().trim());
            shippingAddress2CancelButton.setVisibility(View.GONE);
        }
        if (!"".equals(address3Edit.getText().toString().trim())) {
            shippingAddress3Edit.setText(address3Edit.getText().toString().trim());
            shippingAddress3Text.setText(address3Edit.getText().toString().trim());
            shippingAddress3CancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every view, sets the title typeface from app (so onCreate must assign app and call
     * setContentView first), wires all clicks to this activity and finally attaches the field
     * listeners.
     */
    private void initView() {
        closeButton = findViewById(R.id.client_close);
        titleText = findViewById(R.id.client_title_name);
        titleText.setTypeface(app.getTypeface());
        saveButton = findViewById(R.id.client_save);
        deleteButton = findViewById(R.id.client_delete);
        editButton = findViewById(R.id.client_edit);
        emailIcon = findViewById(R.id.client_email_imageview);
        mobileIcon = findViewById(R.id.client_mobile_imageview);
        contactsText = findViewById(R.id.contacts_text);
        basicTitle = findViewById(R.id.basic_title);
        nameLayout = findViewById(R.id.client_name_layout);
        nameText = findViewById(R.id.client_name_textview);
        nameEdit = findViewById(R.id.client_name_edittext);
        nameCancelButton = findViewById(R.id.client_name_cancel);
        emailLayout = findViewById(R.id.client_email_layout);
        clientEmailText = findViewById(R.id.client_email_textview);
        emailEdit = findViewById(R.id.client_email_edittext);
        emailCancelButton = findViewById(R.id.client_email_cancel);
        mobileLayout = findViewById(R.id.client_mobile_layout);
        mobileText = findViewById(R.id.client_mobile_textview);
        mobileEdit = findViewById(R.id.client_mobile_edittext);
        mobileCancelButton = findViewById(R.id.client_mobile_cancel);
        moreLayout = findViewById(R.id.client_more_layout);
        billingTitle = findViewById(R.id.billing_title);
        address1Layout = findViewById(R.id.client_address1_layout);
        address1Text = findViewById(R.id.client_address1_textview);
        address1Edit = findViewById(R.id.client_address1_edittext);
        address1CancelButton = findViewById(R.id.client_address1_cancel);
        address2Layout = findViewById(R.id.client_address2_layout);
        address2Text = findViewById(R.id.client_address2_textview);
        address2Edit = findViewById(R.id.client_address2_edittext);
        address2CancelButton = findViewById(R.id.client_address2_cancel);
        address3Layout = findViewById(R.id.client_address3_layout);
        address3Text = findViewById(R.id.client_address3_textview);
        address3Edit = findViewById(R.id.client_address3_edittext);
        address3CancelButton = findViewById(R.id.client_address3_cancel);
        shippingLayout = findViewById(R.id.client_shipping_layout);
        shippingTitle = findViewById(R.id.shipping_title);
        copyBillingButton = findViewById(R.id.copy_billing_btn);
        shippingNameLayout = findViewById(R.id.client_shipping_name_layout);
        shippingNameText = findViewById(R.id.client_shipping_name_textview);
        shippingNameEdit = findViewById(R.id.client_shipping_name_edittext);
        shippingNameCancelButton = findViewById(R.id.client_shipping_name_cancel);
        shippingAddress1Layout = findViewById(R.id.client_shipping_address1_layout);
        shippingAddress1Text = findViewById(R.id.client_shipping_address1_textview);
        shippingAddress1Edit = findViewById(R.id.client_shipping_address1_edittext);
        shippingAddress1CancelButton = findViewById(R.id.client_shipping_address1_cancel);
        shippingAddress2Layout = findViewById(R.id.client_shipping_address2_layout);
        shippingAddress2Text = findViewById(R.id.client_shipping_address2_textview);
        shippingAddress2Edit = findViewById(R.id.client_shipping_address2_edittext);
        shippingAddress2CancelButton = findViewById(R.id.client_shipping_address2_cancel);
        shippingAddress3Layout = findViewById(R.id.client_shipping_address3_layout);
        shippingAddress3Text = findViewById(R.id.client_shipping_address3_textview);
        shippingAddress3Edit = findViewById(R.id.client_shipping_address3_edittext);
        shippingAddress3CancelButton = findViewById(R.id.client_shipping_address3_cancel);
        othersTitle = findViewById(R.id.others_title);
        contactLayout = findViewById(R.id.client_contact_layout);
        contactText = findViewById(R.id.client_contact_textview);
        contactEdit = findViewById(R.id.client_contact_edittext);
        contactCancelButton = findViewById(R.id.client_contact_cancel);
        phoneLayout = findViewById(R.id.client_phone_layout);
        phoneText = findViewById(R.id.client_phone_textview);
        phoneEdit = findViewById(R.id.client_phone_edittext);
        phoneCancelButton = findViewById(R.id.client_phone_cancel);
        faxLayout = findViewById(R.id.client_fax_layout);
        faxText = findViewById(R.id.client_fax_textview);
        faxEdit = findViewById(R.id.client_fax_edittext);
        faxCancelButton = findViewById(R.id.client_fax_cancel);
        websiteLayout = findViewById(R.id.client_website_layout);
        websiteText = findViewById(R.id.client_website_textview);
        websiteEdit = findViewById(R.id.client_website_edittext);
        websiteCancelButton = findViewById(R.id.client_website_cancel);
        termsLayout = findViewById(R.id.client_terms_layout);
        termsText = findViewById(R.id.client_terms_textview);
        noteLayout = findViewById(R.id.client_note_layout);
        noteEdit = findViewById(R.id.client_note_edittext);
        showMoreLayout = findViewById(R.id.client_showmore_layout);


        listLayout = findViewById(R.id.list_constraintLayout);

        overdueLayout = findViewById(R.id.overdue_relativelayout);
        overdueText = findViewById(R.id.over_text);
        overdueTotalText = findViewById(R.id.over_total_text);
        balanceLayout = findViewById(R.id.balance_relativelayout);
        balanceText = findViewById(R.id.balance_text);
        balanceTotalText = findViewById(R.id.balance_total_text);
        invoicesLayout = findViewById(R.id.invoices_relativelayout);
        invoicesText = findViewById(R.id.invoices_text);
        invoicesSizeText = findViewById(R.id.invoices_size_text);

        // activity and this are the same object here, so every listener set below goes to onClick.
        deleteButton.setOnClickListener(activity);
        saveButton.setOnClickListener(activity);
        editButton.setOnClickListener(activity);
        closeButton.setOnClickListener(activity);
        contactsText.setOnClickListener(this);
        emailIcon.setOnClickListener(this);
        mobileIcon.setOnClickListener(this);
        overdueLayout.setOnClickListener(activity);
        balanceLayout.setOnClickListener(activity);
        invoicesLayout.setOnClickListener(activity);

        nameLayout.setOnClickListener(this);
        nameCancelButton.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailCancelButton.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        mobileCancelButton.setOnClickListener(this);
        address1Layout.setOnClickListener(this);
        address1CancelButton.setOnClickListener(this);
        address2Layout.setOnClickListener(this);
        address2CancelButton.setOnClickListener(this);
        address3Layout.setOnClickListener(this);
        address3CancelButton.setOnClickListener(this);
        copyBillingButton.setOnClickListener(this);
        shippingNameLayout.setOnClickListener(this);
        shippingNameCancelButton.setOnClickListener(this);
        shippingAddress1Layout.setOnClickListener(this);
        shippingAddress1CancelButton.setOnClickListener(this);
        shippingAddress2Layout.setOnClickListener(this);
        shippingAddress2CancelButton.setOnClickListener(this);
        shippingAddress3Layout.setOnClickListener(this);
        shippingAddress3CancelButton.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        contactCancelButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneCancelButton.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        faxCancelButton.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        websiteCancelButton.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        showMoreLayout.setOnClickListener(this);

        // Must run after all the findViewById calls above, because it attaches listeners to the
        // edit fields found there.
        editChanged();
    }

    /**
     * true hides the summary rows and shows save, delete, contacts and copy-billing; false does
     * the reverse and swaps every edit back to its label. Rows are enabled only in edit mode, and
     * a disabled view does not perform its click on touch, so field rows cannot enter edit state
     * while read-only.
     */
    private void setEditMode(boolean shouldEdit) {
        if (shouldEdit) {
            listLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            contactsText.setVisibility(View.VISIBLE);
            copyBillingButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            emailIcon.setVisibility(View.GONE);
            mobileIcon.setVisibility(View.GONE);

            // The name row's enabled state is set inside each branch rather than with the shared
            // shouldEdit calls below; the result is the same as for the other rows.
            nameLayout.setEnabled(true);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            emailIcon.setVisibility(View.VISIBLE);
            mobileIcon.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            contactsText.setVisibility(View.GONE);
            copyBillingButton.setVisibility(View.GONE);

            nameEdit.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            emailEdit.setVisibility(View.GONE);
            clientEmailText.setVisibility(View.VISIBLE);
            mobileEdit.setVisibility(View.GONE);
            mobileText.setVisibility(View.VISIBLE);
            address1Edit.setVisibility(View.GONE);
            address1Text.setVisibility(View.VISIBLE);
            address2Edit.setVisibility(View.GONE);
            address2Text.setVisibility(View.VISIBLE);
            address3Edit.setVisibility(View.GONE);
            address3Text.setVisibility(View.VISIBLE);
            shippingNameEdit.setVisibility(View.GONE);
            shippingNameText.setVisibility(View.VISIBLE);
            shippingAddress1Edit.setVisibility(View.GONE);
            shippingAddress1Text.setVisibility(View.VISIBLE);
            shippingAddress2Edit.setVisibility(View.GONE);
            shippingAddress2Text.setVisibility(View.VISIBLE);
            shippingAddress3Edit.setVisibility(View.GONE);
            shippingAddress3Text.setVisibility(View.VISIBLE);
            contactEdit.setVisibility(View.GONE);
            contactText.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.GONE);
            phoneText.setVisibility(View.VISIBLE);
            faxEdit.setVisibility(View.GONE);
            faxText.setVisibility(View.VISIBLE);
            websiteEdit.setVisibility(View.GONE);
            websiteText.setVisibility(View.VISIBLE);

            nameLayout.setEnabled(false);
        }
        emailLayout.setEnabled(shouldEdit);
        mobileLayout.setEnabled(shouldEdit);
        address1Layout.setEnabled(shouldEdit);
        address2Layout.setEnabled(shouldEdit);
        address3Layout.setEnabled(shouldEdit);
        shippingLayout.setEnabled(shouldEdit);
        shippingNameLayout.setEnabled(shouldEdit);
        shippingAddress1Layout.setEnabled(shouldEdit);
        shippingAddress2Layout.setEnabled(shouldEdit);
        shippingAddress3Layout.setEnabled(shouldEdit);
        contactLayout.setEnabled(shouldEdit);
        phoneLayout.setEnabled(shouldEdit);
        faxLayout.setEnabled(shouldEdit);
        websiteLayout.setEnabled(shouldEdit);
        termsLayout.setEnabled(shouldEdit);
        noteLayout.setEnabled(shouldEdit);
        // The note has no label, so its EditText itself is enabled or disabled to make it
        // read-only.
        noteEdit.setEnabled(shouldEdit);

    }

    /**
     * Writes "OutstandingOrOverdueindex" as 11 and the list type (0, 1 or 2 from onClick) with
     * commit, which writes at once, before starting OutstandingAndOverdueActivity with this
     * client's database id as the "ClientID" extra.
     */
    private void openInvoiceList(int type) {
        prefsEditor.putInt("OutstandingOrOverdueindex", 11);
        prefsEditor.putInt("client_invoices_type", type);
        prefsEditor.commit();
        Intent intent = new Intent(activity, OutstandingAndOverdueActivity.class);
        intent.putExtra("ClientID", client.getClientDBID());
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    private void showDeleteDialog() {
        // Inflated with a null parent because AlertDialog.Builder.setView takes the view as it is,
        // which is what the InflateParams suppression covers.
        View viewDialog = activity.getLayoutInflater().inflate(R.layout.delete_warning, null);
        TextView warnText = viewDialog.findViewById(R.id.warning_text);
        warnText.setText(activity.getResources().getString(R.string.deletethisclient));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning)).setView(viewDialog).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletion is a flag on the record, not a row removal: the record is marked
                // deleted, given the current access date and time, flagged through syncStatus and
                // updataTag, written locally, uploaded, and the screen closes.
                dialogInterface.dismiss();
                client.setIsDelete(1);
                client.setAccessDate(AppUtils.formatDate(new Date()));
                client.setAccessDatetime(System.currentTimeMillis());
                client.setSyncStatus(1);
                client.setUpdataTag(1);
                app.getDatabaseAccess().updateClient(client);
                SyncManager.uploadClient(client,app);
                activity.finish();
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a fresh ClientDao instead of changing client: every user field is taken trimmed from
     * its edit, terms come from termsIndex, and identity, versions, sync status and update times
     * are copied from client. isDelete is set to 0 and updataTag to 1, then the record is written
     * locally, uploaded and bound, which also returns the screen to read-only mode.
     */
    private void saveClient() {
        ClientDao newClient = new ClientDao();
        newClient.setClientDBID(client.getClientDBID());
        newClient.setObjectId(client.getObjectId());
        newClient.setCompany(nameEdit.getText().toString().trim());
        newClient.setEmail(emailEdit.getText().toString().trim());
        newClient.setNowMobile(mobileEdit.getText().toString().trim());
        newClient.setBillingAreaAddress(address1Edit.getText().toString().trim());
        newClient.setBillingCityAddress(address2Edit.getText().toString().trim());
        newClient.setBillingCountryAddress(address3Edit.getText().toString().trim());
        newClient.setShippingTo(shippingNameEdit.getText().toString().trim());
        newClient.setShippingAreaAddress(shippingAddress1Edit.getText().toString().trim());
        newClient.setShippingCityAddress(shippingAddress2Edit.getText().toString().trim());
        newClient.setShippingCounrtyAddress(shippingAddress3Edit.getText().toString().trim());
        newClient.setContactName(contactEdit.getText().toString().trim());
        newClient.setNowPhone(phoneEdit.getText().toString().trim());
        newClient.setFax(faxEdit.getText().toString().trim());
        newClient.setWebsite(websiteEdit.getText().toString().trim());
        // AppUtils.getTermsValue maps the dialog index back to a terms value, and the "" prefix
        // turns that value into the String the setter takes.
        newClient.setTerms("" + AppUtils.getTermsValue(termsIndex));
        newClient.setNote(noteEdit.getText().toString().trim());
        newClient.setIsDelete(0);
        newClient.setAccessDate(AppUtils.formatDate(new Date()));
        newClient.setAccessDatetime(System.currentTimeMillis());
        newClient.setDataCreationVersion(client.getDataCreationVersion());
        newClient.setDataUpdateVersion(client.getDataUpdateVersion());
        newClient.setUpdataTag(1);
        newClient.setSyncStatus(client.getSyncStatus());
        newClient.setUpdatedAt(client.getUpdatedAt());
        newClient.setUpdatedAttime(client.getUpdatedAttime());

        app.getDatabaseAccess().updateClient(newClient);
        SyncManager.uploadClient(newClient, app);
        // Binding the saved copy, not client, makes the labels show exactly what was stored,
        // including the trimming done above.
        bindClient(newClient);
    }


    private void sendEmail() {
        if (AppUtils.isEmailClickAllowed()) {
            try {
                // ACTION_SENDTO with a mailto: URI is answered by email apps; when none is
                // installed, the exception leads to the long "cannot find mail" toast.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + emailEdit.getText().toString().trim()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.cannofindmail), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

    }

    /**
     * Fills the form from one picked contact in five steps: contact row, data rows for website and
     * note, postal addresses, phone numbers and emails. In each list a home entry is added and a
     * work entry clears the list and replaces it, and the first element then fills the field.
     * Range is suppressed because getColumnIndex can return -1 when a column is missing.
     */
    @SuppressLint("Range")
    private void loadContact(Uri contactUri) {
        String contactId;
        String name;
        String address;
        String mobile;
        String phone;
        String fax;
        String email;
        String website;
        String note;
        String city;
        String region;
        String postalCode;
        String country;
        String addressType;

        // The lists are fields, so they are cleared first to keep entries from an earlier pick out
        // of this one.
        mobileNumbers.clear();
        homePhones.clear();
        emailAddresses.clear();
        faxNumbers.clear();
        websites.clear();
        notes.clear();
        billingStreets.clear();
        billingCities.clear();
        billingCountries.clear();

        Cursor contactCursor = getContentResolver().query(contactUri, null, null, null, null);

        if (contactCursor != null) {
            if (contactCursor.moveToFirst()) {
                contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));

                name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // A non-empty display name becomes both the client name and the contact person; an
                // empty or missing name leaves both fields as they were.
                if (name != null && !"".equals(name)) {
                    nameText.setText(name);
                    nameEdit.setText(name);
                    contactText.setText(name);
                    contactEdit.setText(name);
                }

                // Reads every data row of this contact, but only website and note rows are kept
                // here; postal rows are skipped because addresses come from the StructuredPostal
                // query below.
                Cursor infoCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 }, ContactsContract.Data.CONTACT_ID + "=" + contactId, null, null);
                if (infoCursor != null) {
                    while (infoCursor.moveToNext()) {
                        String MIMETYPE = infoCursor.getString(infoCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String DATA = infoCursor.getString(infoCursor.getColumnIndex(ContactsContract.Data.DATA1));
                        if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(MIMETYPE)) {
                            website = DATA;
                            websites.add(website);
                        }
                        if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(MIMETYPE)) {
                            note = DATA;
                            notes.add(note);
                        }
                        if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(MIMETYPE)) {

                        }
                    }
                    infoCursor.close();
                }

                // One row per postal address of the contact; only home and work addresses are
                // kept, and other types are skipped.
                Cursor addressCursor = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);

                if (addressCursor != null) {
                    while (addressCursor.moveToNext()) {
                        address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                        city = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        region = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        postalCode = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

                        // Missing parts become "" so the concatenation below never contains the
                        // text "null".
                        if (city == null) {
                            city = "";
                        }
                        if (region == null) {
                            region = "";
                        }
                        if (postalCode == null) {
                            postalCode = "";
                        }

                        // Only the ends are trimmed: city "Springfield", no region and postcode
                        // "12345" give "Springfield  12345" with two inner spaces, and all three
                        // missing give "".
                        String cityLine = (city + " " + region + " " + postalCode).trim();

                        country = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        addressType = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        // TYPE is read as a string, so it is compared with the text of each type
                        // constant. For rows home H1, work W, home H2, the list goes [H1], then
                        // [W], then [W, H2], and the field shows W; a work row always wins over
                        // the home rows before it.
                        if (addressType != null) {
                            if (String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME).equals(addressType)) {
                                billingStreets.add(address);
                                billingCities.add(cityLine);
                                billingCountries.add(country);
                            }
                            // a work address replaces any home address found before
                            if (String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).equals(addressType)) {
                                billingStreets.clear();
                                billingCities.clear();
                                billingCountries.clear();

                                billingStreets.add(address);
                                billingCities.add(cityLine);
                                billingCountries.add(country);

                            }
                        }
                    }
                    addressCursor.close();
                }
                // Each field takes element 0 of its list, and an empty list clears that field, so
                // a contact without addresses wipes any billing lines already on the form.
                if (billingStreets.size() > 0) {
                    address1Edit.setText(billingStreets.get(0));
                    address1Text.setText(billingStreets.get(0));
                } else {
                    address1Edit.setText("");
                    address1Text.setText("");
                }

                if (billingCities.size() > 0) {
                    address2Edit.setText(billingCities.get(0));
                    address2Text.setText(billingCities.get(0));

                } else {
                    address2Edit.setText("");
                    address2Text.setText("");
                }
                if (billingCountries.size() > 0) {
                    address3Edit.setText(billingCountries.get(0));
                    address3Text.setText(billingCountries.get(0));
                } else {
                    address3Edit.setText("");
                    address3Text.setText("");
                }

                if (websites.size() > 0) {
                    websiteEdit.setText(websites.get(0));
                    websiteText.setText(websites.get(0));

                } else {
                    websiteEdit.setText("");
                    websiteText.setText("");
                }

                // The note has no label, so only noteEdit is written.
                if (notes.size() > 0) {
                    noteEdit.setText(notes.get(0));
                } else {
                    noteEdit.setText("");
                }

                // Phone rows are queried only when HAS_PHONE_NUMBER is above 0; otherwise the
                // lists stay empty and the phone, mobile and fax fields are cleared below.
                int hasPhone = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhone > 0) {
                    Cursor phoneNumberCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    if (phoneNumberCursor != null) {
                        while (phoneNumberCursor.moveToNext()) {
                            phone = phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Home and work numbers go to mobileNumbers, which fills the phone
                            // field, and a work number replaces all earlier entries; TYPE_MOBILE
                            // numbers go to homePhones, which fills the mobile field; home and
                            // work faxes go to faxNumbers in the same way as home and work
                            // numbers.
                            String phoneType = phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            if (phoneType != null) {
                                if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME))) {
                                    mobile = phone;
                                    mobileNumbers.add(mobile);
                                }
                                if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
                                    mobileNumbers.clear();
                                    mobileNumbers.add(phone);
                                }
                                if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                                    homePhones.add(phone);
                                }
                                if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME))) {
                                    fax = phone;
                                    faxNumbers.add(fax);
                                }
                                if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK))) {
                                    faxNumbers.clear();
                                    fax = phone;
                                    faxNumbers.add(fax);
                                }
                            }
                        }
                        phoneNumberCursor.close();
                    }
                }
                if (mobileNumbers.size() > 0) {
                    phoneEdit.setText(mobileNumbers.get(0));
                    phoneText.setText(mobileNumbers.get(0));
                } else {
                    phoneEdit.setText("");
                    phoneText.setText("");
                }
                if (homePhones.size() > 0) {
                    mobileEdit.setText(homePhones.get(0));
                    mobileText.setText(homePhones.get(0));
                } else {
                    mobileEdit.setText("");
                    mobileText.setText("");
                }
                if (faxNumbers.size() > 0) {
                    faxEdit.setText(faxNumbers.get(0));
                    faxText.setText(faxNumbers.get(0));
                } else {
                    faxEdit.setText("");
                    faxText.setText("");
                }

                // Only home and work emails count, with a work email replacing any earlier home
                // ones; a contact whose emails all have other types ends with an empty email
                // field.
                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
                String emailType;
                if (emailCursor != null) {
                    while (emailCursor.moveToNext()) {
                        email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        emailType = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        if (emailType != null) {
                            if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME))) {
                                emailAddresses.add(email);
                            }
                            if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK))) {
                                emailAddresses.clear();
                                emailAddresses.add(email);
                            }
                        }

                    }
                    emailCursor.close();
                }

                if (emailAddresses.size() > 0) {
                    emailEdit.setText(emailAddresses.get(0));
                    clientEmailText.setText(emailAddresses.get(0));
                } else {
                    emailEdit.setText("");
                    clientEmailText.setText("");
                }
            }
            // The contact cursor is closed even when moveToFirst found no row, so a pick that
            // returns nothing changes no field.
            contactCursor.close();
        }
    }

    /**
     * Opens a single-choice list with termsIndex preselected; a choice updates termsIndex and the
     * label and closes the dialog, and backing out leaves both as they were.
     */
    private void showTermsDialog() {
        int checkItem = termsIndex;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setSingleChoiceItems(AppUtils.getTermsItems(activity), checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                termsIndex = which;
                termsText.setText(AppUtils.getTermsItems(activity)[which]);
                dialog.dismiss();
            }
        }).setTitle(activity.getResources().getString(R.string.term));
        dialog.create().show();
    }

    /**
     * Copies every field of clientDao into both its label and its edit, clearing fields whose
     * value is null, and ends by calling setEditMode(false). A null clientDao clears each field
     * except the title and name, which keep their previous text because that block has no else
     * branch.
     */
    @SuppressLint("DefaultLocale")
    private void bindClient(ClientDao clientDao) {
        clientList.clear();
        clientList.add(clientDao);
        String terms;
        if (clientDao != null && clientDao.getCompany() != null) {
            titleText.setText(clientDao.getCompany());
            nameText.setText(clientDao.getCompany());
            nameEdit.setText(clientDao.getCompany());
        }
        if (clientDao != null && clientDao.getEmail() != null) {
            clientEmailText.setText(clientDao.getEmail());
            emailEdit.setText(clientDao.getEmail());
        } else {
            emailEdit.setText("");
            clientEmailText.setText("");
        }
        if (clientDao != null && clientDao.getNowMobile() != null) {
            mobileEdit.setText(clientDao.getNowMobile());
            mobileText.setText(clientDao.getNowMobile());
        } else {
            mobileEdit.setText("");
            mobileText.setText("");
        }
        if (clientDao != null && clientDao.getBillingAreaAddress() != null) {
            address1Text.setText(clientDao.getBillingAreaAddress());
            address1Edit.setText(clientDao.getBillingAreaAddress());
        } else {
            address1Edit.setText("");
            address1Text.setText("");
        }
        if (clientDao != null && clientDao.getBillingCityAddress() != null) {
            address2Edit.setText(clientDao.getBillingCityAddress());
            address2Text.setText(clientDao.getBillingCityAddress());

        } else {
            address2Edit.setText("");
            address2Text.setText("");
        }
        if (clientDao != null && clientDao.getBillingCountryAddress() != null) {
            address3Edit.setText(clientDao.getBillingCountryAddress());
            address3Text.setText(clientDao.getBillingCountryAddress());

        } else {
            address3Edit.setText("");
            address3Text.setText("");
        }
        if (clientDao != null && clientDao.getShippingTo() != null) {
            shippingNameEdit.setText(clientDao.getShippingTo());
            shippingNameText.setText(clientDao.getShippingTo());
        } else {
            shippingNameEdit.setText("");
            shippingNameText.setText("");
        }
        if (clientDao != null && clientDao.getShippingAreaAddress() != null) {
            shippingAddress1Edit.setText(clientDao.getShippingAreaAddress());
            shippingAddress1Text.setText(clientDao.getShippingAreaAddress());

        } else {
            shippingAddress1Edit.setText("");
            shippingAddress1Text.setText("");
        }
        if (clientDao != null && clientDao.getShippingCityAddress() != null) {
            shippingAddress2Edit.setText(clientDao.getShippingCityAddress());
            shippingAddress2Text.setText(clientDao.getShippingCityAddress());
        } else {
            shippingAddress2Edit.setText("");
            shippingAddress2Text.setText("");
        }
        if (clientDao != null && clientDao.getShippingCounrtyAddress() != null) {
            shippingAddress3Edit.setText(clientDao.getShippingCounrtyAddress());
            shippingAddress3Text.setText(clientDao.getShippingCounrtyAddress());

        } else {
            shippingAddress3Edit.setText("");
            shippingAddress3Text.setText("");
        }
        if (clientDao != null && clientDao.getContactName() != null) {
            contactEdit.setText(clientDao.getContactName());
            contactText.setText(clientDao.getContactName());
        } else {
            contactEdit.setText("");
            contactText.setText("");
        }
        if (clientDao != null && clientDao.getNowPhone() != null) {
            phoneEdit.setText(clientDao.getNowPhone());
            phoneText.setText(clientDao.getNowPhone());
        } else {
            phoneEdit.setText("");
            phoneText.setText("");
        }
        if (clientDao != null && clientDao.getFax() != null) {
            faxEdit.setText(clientDao.getFax());
            faxText.setText(clientDao.getFax());
        } else {
            faxEdit.setText("");
            faxText.setText("");
        }
        if (clientDao != null && clientDao.getWebsite() != null) {
            websiteEdit.setText(clientDao.getWebsite());
            websiteText.setText(clientDao.getWebsite());
        } else {
            websiteEdit.setText("");
            websiteText.setText("");
        }
        if (clientDao != null && clientDao.getTerms() != null) {
            // A stored terms value is turned into the dialog index and into display text through
            // AppUtils.convertTerms, so the label shows the same choice the dialog will preselect.
            termsIndex = AppUtils.getTermsIndex(clientDao.getTerms());
            terms = clientDao.getTerms();
            termsText.setText(AppUtils.getTermsText(activity, AppUtils.convertTerms(terms)));
        } else {
            // Without stored terms the client takes "setting_defaultterms", or "30 Days" when that
            // is unset, and termsIndex is derived from it so a later save writes that default.
            terms = prefs.getString("setting_defaultterms", "30 Days");
            termsIndex = AppUtils.getTermsIndex(terms);
            termsText.setText(AppUtils.getTermsText(activity, terms));
        }
        if (clientDao != null && clientDao.getNote() != null) {
            noteEdit.setText(clientDao.getNote());
        } else {
            noteEdit.setText("");
        }
        // Always ends in read-only mode, so after saveClient the edits are hidden and the summary
        // rows are shown again.
        setEditMode(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The InvoiceHelper call runs before super.onCreate, as the first step of the screen
        // opening.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // finish() does not stop onCreate, so when extras are missing it returns at once; the
        // later client null check is a second guard.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        client = (ClientDao) getIntent().getExtras().getSerializable("ClientDao");
        if (client == null) {
            finish();
        }
        // Added to MyApplication.activityStack and set as the current activity before any view
        // work, even though the client check above may already have called finish().
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        activity = this;
        app.setCurrentActivity(this);
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The screen is locked to portrait unless "isPad" is true in preferences.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout must be set before initView, since every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_clientsdetails);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        // Read before initView and bindClient; onResume reads it again, so the totals always use
        // the current setting.
        currencySymbol = prefs.getString("setting_currency", "$");
        initView();
        // Starts with editing off so that bindClient's setText calls leave every clear button
        // hidden.
        editing = false;
        if (client != null) {
            bindClient(client);
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // For the back key finish() runs, which applies the transition in the finish override;
            // the key is then passed to the superclass, and its result is returned for every key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the invoice list or from settings recomputes the
        // totals and the count.
        super.onResume();
        currencySymbol = prefs.getString("setting_currency", "$");
        if (client != null) {
            // The database reads run on a new thread, and the results reach the views only through
            // the handler message at the end.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lists are cleared before addAll so that repeated resumes do not
                    // duplicate invoices.
                    invoices.clear();
                    overdueInvoices.clear();
                    openInvoices.clear();
                    invoices.addAll(app.getDatabaseAccess().getClientInvoices(client.getClientDBID()));
                    // The totals are reset before each pass so the sums do not grow across
                    // resumes.
                    overdueTotal = 0.0;
                    balanceTotal = 0.0;
                    double balanceDue;
                    for (int i = 0; i < invoices.size(); i++) {
                        String status = invoices.get(i).getStatus();
                        // A null, empty or "Paid" status adds nothing to either total.
                        if (status != null && !"".equals(status) && !"Paid".equals(status)) {
                            // A non-paid invoice adds what is still due on it, so an invoice with
                            // 40.00 due and 60.00 paid adds 40.00 to the balance total and, when
                            // overdue, to the overdue total as well.
                            balanceDue = AppUtils.parseAmount(invoices.get(i).getBalanceDue());
                            balanceTotal += balanceDue;
                            if ("Overdue".equals(status)) {
                                overdueTotal += balanceDue;
                            }

                        }
                    }
                    // Posts code 1000 after both sums and the list are final, so handleMessage
                    // reads complete values when it updates the three rows.
                    handler.sendEmptyMessage(1000);
                }
            }).start();
        }
    }
}
