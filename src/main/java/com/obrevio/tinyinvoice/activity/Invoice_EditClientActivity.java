/*
 * Android screen that edits one client record and returns the result to the screen that opened it.
 * onCreate reads the client and mode flags from the intent extras, initView finds and wires the
 * views, and bindClient fills each field. onResume loads all clients on a background thread and
 * checks whether deleted records share this client's id, which sets hasRemoteRecord. On save,
 * onClick validates the form and then takes one of several paths: a new record for a changed name,
 * a plain exit when nothing changed, or updateClient, called directly or through a confirmation
 * dialog that waits for the soft keyboard to close. Every path that ends the screen also stores a
 * client, or null, on the application object.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.view.ClientConfirmDialog;

import app.db.DatabaseAccess;

import java.util.ArrayList;
import java.util.Date;

import app.util.AccessCallback;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Handler.Callback lets the main-thread handler deliver messages to handleMessage here.
 * View.OnClickListener lets every row, clear icon and button share the single onClick switch.
 */
public class Invoice_EditClientActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{

    /**
     * Static reference set in onCreate. It serves as the Context for dialogs, intents, keyboard
     * helpers and resources, and it is the activity passed to showSaveConfirmDialog from the
     * layout listener.
     */
    public static Invoice_EditClientActivity instance;
    private TextView cancelButton;
    private TextView saveButton;
    private ConstraintLayout titleLayout;
    private ImageView iconImageView;
    private TextView titleNameTextView;
    private TextView basicTitleTextView;
    private ConstraintLayout nameLayout;
    /**
     * Each field has a clickable row, a TextView that keeps the last committed text, an EditText
     * and a clear icon. initView keeps the EditText visible and hides the TextView, but focus
     * changes still copy text between the two, so the TextView acts as the stored value.
     */
    private TextView nameTextView;
    private EditText nameEditText;
    private ImageView nameCancelImageView;
    private ConstraintLayout emailLayout;
    private TextView emailTextView;
    private EditText emailEditText;
    private ImageView emailCancelImageView;
    private ConstraintLayout mobileLayout;
    private TextView mobileTextView;
    private EditText mobileEditText;
    private ImageView mobileCancelImageView;
    private LinearLayout moreLayout;
    private TextView billingTitleTextView;
    private ConstraintLayout address1Layout;
    private TextView address1TextView;
    private EditText address1EditText;
    private ImageView address1CancelImageView;
    private ConstraintLayout address2Layout;
    private TextView address2TextView;
    private EditText address2EditText;
    private ImageView address2CancelImageView;
    private ConstraintLayout address3Layout;
    private TextView address3TextView;
    private EditText address3EditText;
    private ImageView address3CancelImageView;
    private ConstraintLayout shippingLayout;
    private TextView shippingTitleTextView;
    private TextView copyBillingButton;
    private ConstraintLayout shippingNameLayout;
    private TextView shippingNameTextView;
    private EditText shippingNameEditText;
    private ImageView shippingNameCancelImageView;
    private ConstraintLayout shippingAddress1Layout;
    private TextView shippingAddress1TextView;
    private EditText shippingAddress1EditText;
    private ImageView shippingAddress1CancelImageView;
    private ConstraintLayout shippingAddress2Layout;
    private TextView shippingAddress2TextView;
    private EditText shippingAddress2EditText;
    private ImageView shippingAddress2CancelImageView;
    private ConstraintLayout shippingAddress3Layout;
    private TextView shippingAddress3TextView;
    private EditText shippingAddress3EditText;
    private ImageView shippingAddress3CancelImageView;
    private TextView othersTitleTextView;
    private ConstraintLayout contactLayout;
    private TextView contactTextView;
    private EditText contactEditText;
    private ImageView contactCancelImageView;
    private ConstraintLayout phoneLayout;
    private TextView phoneTextView;
    private EditText phoneEditText;
    private ImageView phoneCancelImageView;
    private ConstraintLayout faxLayout;
    private TextView faxTextView;
    private EditText faxEditText;
    private ImageView faxCancelImageView;
    private ConstraintLayout websiteLayout;
    private TextView websiteTextView;
    private EditText websiteEditText;
    private ImageView websiteCancelImageView;
    private ConstraintLayout termsLayout;
    private TextView termsTextView;
    private ConstraintLayout noteLayout;
    private EditText noteEditText;
    private ConstraintLayout showMoreLayout;
    private ConstraintLayout removeLayout;
    private ConstraintLayout changeLayout;
    /**
     * Holds the client given to bindClient as its only entry, even when that client is null.
     * Cancel restores it to the application, and loadRunnable and onResume use its id for the
     * deleted-record count.
     */
    private ArrayList<ClientDao> originalClients = new ArrayList<>();
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper (the main
     * thread). loadRunnable posts through it from its worker thread.
     */
    private Handler handler = new Handler(this);
    public SharedPreferences preferences;
    private DatabaseAccess database;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication application;
    /**
     * Guards queryData so the background load starts at most once per activity instance. It is set
     * before the thread starts and is not reset anywhere in this class.
     */
    private boolean queryStarted = false;
    private String placeholderText1 = "";
    private String placeholderText2 = "";
    private String placeholderText3 = "";
    private String placeholderText4 = "";
    private String placeholderText5 = "";
    private String placeholderText6 = "";
    private String placeholderText7 = "";
    private String placeholderText8 = "";
    private String placeholderText9 = "";
    private String placeholderText10 = "";
    /**
     * Index into the terms list from AppUtils.getTermsItems. bindClient replaces the starting
     * value of 4 from the client's terms or from the default-terms preference, and the terms
     * dialog changes it.
     */
    private int termsIndex = 4;
    private Bundle extras;
    private ClientDao existingClient;
    private final int requestCode = 1001;
    private int unusedCounter = 0;
    /**
     * Gates the clear icons in every TextWatcher. It stays false while bindClient fills the
     * fields, so that filling shows no icons. Focusing or clicking a field sets it true, and after
     * that point nothing in this class sets it false again.
     */
    private boolean editingActive = false;
    /**
     * Filled by loadRunnable on a worker thread with every client from the database. On save, its
     * size is the threshold passed to checkTransactionLimit when the name has changed.
     */
    private ArrayList<ClientDao> clientDaos = new ArrayList<>();
    /**
     * From the "Client_IsNewCreate" extra. When true, the remove and change rows are hidden, and
     * cancel only finishes this activity instead of calling finishPendingActivities.
     */
    private boolean isNewCreate = false;
    /**
     * From the "Client_source" extra. The value 1 hides the remove and change rows, expands the
     * extra fields and puts the cursor in the shipping name field once the client is bound.
     */
    private int source = 0;
    /**
     * From the "Client_isChange" extra. When true, initView expands the extra fields, and exit
     * logs a change event before closing.
     */
    private boolean isChange = false;

    /**
     * Read from the "invoiceType" preference in initView. It is the context value passed with
     * every analytics event this screen sends.
     */
    String invoiceType = "";


    /**
     * Attaches a TextWatcher and a focus listener to each of the fourteen single-line fields (the
     * note field gets neither). initView must call it after the views are found and before
     * bindClient runs, so the watchers see the first setText calls while editingActive is still
     * false.
     */
    private void editChanged(){
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear icon only while the field has text and editing has started.
                // Example: bindClient sets "Acme" (length 4) while editingActive is false, so the
                // icon stays hidden. After a tap, typing "A" (length 1) shows it, and deleting
                // back to length 0 hides it again.
                if (s.length() > 0 && editingActive) {
                    nameCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    nameCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the trimmed text is copied into the TextView, so the next focus
                // or row click reloads the committed value. The name field also refreshes the
                // header title.
                if (!hasFocus) {
                    nameCancelImageView.setVisibility(View.GONE);
                    nameTextView.setText(nameEditText.getText().toString().trim());
                    titleNameTextView.setText(nameEditText.getText().toString().trim());
                    // An empty or blank name hides the header row. Example: "  " trims to "" and
                    // hides it, while " Acme " shows the header with "Acme".
                    if ("".equals(nameEditText.getText().toString().trim())) {
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On focus gain, the field is reloaded from its TextView. The icon is made
                    // visible first, and the setText that follows fires the watcher with
                    // editingActive already true. An empty stored value therefore ends with the
                    // icon hidden, and a non-empty one keeps it shown.
                    editingActive = true;
                    nameTextView.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameCancelImageView.setVisibility(View.VISIBLE);
                    nameEditText.setText(nameTextView.getText().toString().trim());
                    nameEditText.requestFocus();
                    // The cursor goes to the end of the text. The text was just set from a trimmed
                    // value, so the trimmed length equals the full length and the index stays in
                    // range.
                    nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(nameEditText);
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editingActive) {
                    emailCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    emailCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same commit-on-blur step as the name field, without the header update. Only the
                // name drives the title row.
                if (!hasFocus) {
                    emailCancelImageView.setVisibility(View.GONE);
                    emailTextView.setText(emailEditText.getText().toString().trim());
                } else {
                    // Reloading from the TextView on focus gain drops leading and trailing spaces,
                    // because both sides of the copy are trimmed.
                    editingActive = true;
                    emailTextView.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.VISIBLE);
                    emailCancelImageView.setVisibility(View.VISIBLE);
                    emailEditText.setText(emailTextView.getText().toString().trim());
                    emailEditText.requestFocus();
                    emailEditText.setSelection(emailEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(emailEditText);
                }
            }
        });

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    mobileCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    mobileCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mobile text is committed trimmed. saveNewClient and updateClient later read
                // the EditText, which is trimmed again there, so both copies agree.
                if (!hasFocus) {
                    mobileCancelImageView.setVisibility(View.GONE);
                    mobileTextView.setText(mobileEditText.getText().toString().trim());


                } else {
                    editingActive = true;
                    mobileTextView.setVisibility(View.GONE);
                    mobileEditText.setVisibility(View.VISIBLE);
                    mobileCancelImageView.setVisibility(View.VISIBLE);
                    mobileEditText.setText(mobileTextView.getText().toString().trim());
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

                if (s.length() > 0 && editingActive) {
                    address1CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    address1CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        address1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address1CancelImageView.setVisibility(View.GONE);
                    address1TextView.setText(address1EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    address1TextView.setVisibility(View.GONE);
                    address1EditText.setVisibility(View.VISIBLE);
                    address1CancelImageView.setVisibility(View.VISIBLE);
                    address1EditText.setText(address1TextView.getText().toString().trim());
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

                if (s.length() > 0 && editingActive) {
                    address2CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    address2CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        address2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address2CancelImageView.setVisibility(View.GONE);
                    address2TextView.setText(address2EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    address2TextView.setVisibility(View.GONE);
                    address2EditText.setVisibility(View.VISIBLE);
                    address2CancelImageView.setVisibility(View.VISIBLE);
                    address2EditText.setText(address2TextView.getText().toString().trim());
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

                if (s.length() > 0 && editingActive) {
                    address3CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    address3CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        address3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address3CancelImageView.setVisibility(View.GONE);
                    address3TextView.setText(address3EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    address3TextView.setVisibility(View.GONE);
                    address3EditText.setVisibility(View.VISIBLE);
                    address3CancelImageView.setVisibility(View.VISIBLE);
                    address3EditText.setText(address3TextView.getText().toString().trim());
                    address3EditText.requestFocus();
                    address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address3EditText);
                }
            }
        });

        ////shipping
        shippingNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    shippingNameCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    shippingNameCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        shippingNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeping the shipping TextViews in step matters here. copyBillingToShipping
                // writes both the EditText and the TextView, so a later focus on the shipping
                // field reloads the copied value and not an older one.
                if (!hasFocus) {
                    shippingNameCancelImageView.setVisibility(View.GONE);
                    shippingNameTextView.setText(shippingNameEditText.getText().toString().trim());
                } else {
                    // bindClient repeats this same sequence for the shipping name when source is
                    // 1, so any change to this focus behaviour should be mirrored there.
                    editingActive = true;
                    shippingNameTextView.setVisibility(View.GONE);
                    shippingNameEditText.setVisibility(View.VISIBLE);
                    shippingNameCancelImageView.setVisibility(View.VISIBLE);
                    shippingNameEditText.setText(shippingNameTextView.getText().toString().trim());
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

                if (s.length() > 0 && editingActive) {
                    shippingAddress1CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress1CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        shippingAddress1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress1CancelImageView.setVisibility(View.GONE);
                    shippingAddress1TextView.setText(shippingAddress1EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    shippingAddress1TextView.setVisibility(View.GONE);
                    shippingAddress1EditText.setVisibility(View.VISIBLE);
                    shippingAddress1CancelImageView.setVisibility(View.VISIBLE);
                    shippingAddress1EditText.setText(shippingAddress1TextView.getText().toString().trim());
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

                if (s.length() > 0 && editingActive) {
                    shippingAddress2CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress2CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        shippingAddress2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress2CancelImageView.setVisibility(View.GONE);
                    shippingAddress2TextView.setText(shippingAddress2EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    shippingAddress2TextView.setVisibility(View.GONE);
                    shippingAddress2EditText.setVisibility(View.VISIBLE);
                    shippingAddress2CancelImageView.setVisibility(View.VISIBLE);
                    shippingAddress2EditText.setText(shippingAddress2TextView.getText().toString().trim());
                    shippingAddress2EditText.requestFocus();
                    shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                    // Unlike most fields, this one opens the keyboard through
                    // DialogUtils.showKeyboardSoon rather than showKeyboard.
                    DialogUtils.showKeyboardSoon(shippingAddress2EditText);
                }
            }
        });

        shippingAddress3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    shippingAddress3CancelImageView.setVisibility(View.VISIBLE);
                } else {
                    shippingAddress3CancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        shippingAddress3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress3CancelImageView.setVisibility(View.GONE);
                    shippingAddress3TextView.setText(shippingAddress3EditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    shippingAddress3TextView.setVisibility(View.GONE);
                    shippingAddress3EditText.setVisibility(View.VISIBLE);
                    shippingAddress3CancelImageView.setVisibility(View.VISIBLE);
                    shippingAddress3EditText.setText(shippingAddress3TextView.getText().toString().trim());
                    shippingAddress3EditText.requestFocus();
                    shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboardSoon(shippingAddress3EditText);
                }
            }
        });

        ///other
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    contactCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    contactCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The contact, phone, fax and website fields form the "others" group inside
                // moreLayout. They are only reachable once that section is expanded.
                if (!hasFocus) {
                    contactCancelImageView.setVisibility(View.GONE);
                    contactTextView.setText(contactEditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    contactTextView.setVisibility(View.GONE);
                    contactEditText.setVisibility(View.VISIBLE);
                    contactCancelImageView.setVisibility(View.VISIBLE);
                    contactEditText.setText(contactTextView.getText().toString().trim());
                    contactEditText.requestFocus();
                    contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboardSoon(contactEditText);
                }
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    phoneCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    phoneCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneCancelImageView.setVisibility(View.GONE);
                    phoneTextView.setText(phoneEditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    phoneTextView.setVisibility(View.GONE);
                    phoneEditText.setVisibility(View.VISIBLE);
                    phoneCancelImageView.setVisibility(View.VISIBLE);
                    phoneEditText.setText(phoneTextView.getText().toString().trim());
                    phoneEditText.requestFocus();
                    phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(phoneEditText);
                }
            }
        });

        faxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    faxCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    faxCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        faxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    faxCancelImageView.setVisibility(View.GONE);
                    faxTextView.setText(faxEditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    faxTextView.setVisibility(View.GONE);
                    faxEditText.setVisibility(View.VISIBLE);
                    faxCancelImageView.setVisibility(View.VISIBLE);
                    faxEditText.setText(faxTextView.getText().toString().trim());
                    faxEditText.requestFocus();
                    faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(faxEditText);
                }
            }
        });

        websiteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && editingActive) {
                    websiteCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    websiteCancelImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        websiteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The website value is committed trimmed like the others. No format check is
                // applied to it, unlike the email check in the save path.
                if (!hasFocus) {
                    websiteCancelImageView.setVisibility(View.GONE);
                    websiteTextView.setText(websiteEditText.getText().toString().trim());
                } else {
                    editingActive = true;
                    websiteTextView.setVisibility(View.GONE);
                    websiteEditText.setVisibility(View.VISIBLE);
                    websiteCancelImageView.setVisibility(View.VISIBLE);
                    websiteEditText.setText(websiteTextView.getText().toString().trim());
                    websiteEditText.requestFocus();
                    websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(websiteEditText);
                }
            }
        });
    }

    /**
     * Shared exit path for saves and the no-change case. It logs isChange, sends the change event
     * only when the screen was opened in change mode, and then hands off to
     * application.finishPendingActivities. This activity was added to
     * MyApplication.pendingActivities in onCreate.
     */
    private void exit(){
        AppLog.logDebug("isChange:"+isChange);
        if (isChange) {
            AnalyticsTracker.getInstance().trackFunctionEvent(application.getApplicationContext(),invoiceType,"_CLIENT_CHANGE");
        }
        application.finishPendingActivities();
    }

    /**
     * Opens the add-client screen in change mode through the "Client_isChange" extra. This screen
     * is not finished here, so it stays on the stack underneath.
     */
    private void openAddClient(){
        Intent intent = new Intent(Invoice_EditClientActivity.instance,Invoice_AddClientActivity.class);
        intent.putExtra("Client_isChange",true);
        startActivity(intent);
    }

    /**
     * Finds every view, makes all fields editable, wires the click and text listeners and applies
     * the mode flags. It reads preferences, so onCreate must set preferences before calling it.
     */
    private void initView(){
        rootView = findViewById(R.id.root_view_client);
        // Detects the soft keyboard from layout changes. A save that is waiting for the keyboard
        // to close gets its confirmation dialog from here.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                v.getWindowVisibleDisplayFrame(rect);

                int screenHeight = v.getRootView().getHeight();
                // The keyboard counts as visible when the visible frame ends more than 15% of the
                // root height above the root bottom. Example: a root of 2000 px with a frame
                // bottom of 1200 leaves a gap of 800, which is over 300, so the keyboard is
                // visible. A frame bottom of 1900 leaves a gap of 100, so it is hidden.
                if( screenHeight - rect.bottom > screenHeight * 0.15 ){
                    keyboardVisible = true;
                }
                else {
                    keyboardVisible = false;
                    // While pendingSave is true, every layout pass with the keyboard hidden calls
                    // showSaveConfirmDialog. The dialog's dismiss listener clears the flag so the
                    // calls stop.
                    if (pendingSave) {
                        showSaveConfirmDialog(Invoice_EditClientActivity.instance);
                    }
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
            }
        });
        // The preferences field must already be set at this point; onCreate assigns it before
        // calling initView.
        invoiceType = preferences.getString("invoiceType","");
        cancelButton = findViewById(R.id.client_cancel);
        saveButton = findViewById(R.id.client_save);
        titleLayout = findViewById(R.id.client_title_layout);
        iconImageView = findViewById(R.id.client_icon_imageview);
        titleNameTextView = findViewById(R.id.client_title_name);
        basicTitleTextView = findViewById(R.id.basic_title);
        nameLayout = findViewById(R.id.client_name_layout);
        nameTextView = findViewById(R.id.client_name_textview);
        nameEditText = findViewById(R.id.client_name_edittext);
        nameCancelImageView = findViewById(R.id.client_name_cancel);
        emailLayout = findViewById(R.id.client_email_layout);
        emailTextView = findViewById(R.id.client_email_textview);
        emailEditText = findViewById(R.id.client_email_edittext);
        emailCancelImageView = findViewById(R.id.client_email_cancel);
        mobileLayout = findViewById(R.id.client_mobile_layout);
        mobileTextView = findViewById(R.id.client_mobile_textview);
        mobileEditText = findViewById(R.id.client_mobile_edittext);
        mobileCancelImageView = findViewById(R.id.client_mobile_cancel);
        moreLayout = findViewById(R.id.client_more_layout);
        billingTitleTextView = findViewById(R.id.billing_title);
        address1Layout = findViewById(R.id.client_address1_layout);
        address1TextView = findViewById(R.id.client_address1_textview);
        address1EditText = findViewById(R.id.client_address1_edittext);
        address1CancelImageView = findViewById(R.id.client_address1_cancel);
        address2Layout = findViewById(R.id.client_address2_layout);
        address2TextView = findViewById(R.id.client_address2_textview);
        address2EditText = findViewById(R.id.client_address2_edittext);
        address2CancelImageView = findViewById(R.id.client_address2_cancel);
        address3Layout = findViewById(R.id.client_address3_layout);
        address3TextView = findViewById(R.id.client_address3_textview);
        address3EditText = findViewById(R.id.client_address3_edittext);
        address3CancelImageView = findViewById(R.id.client_address3_cancel);
        shippingLayout = findViewById(R.id.client_shipping_layout);
        shippingTitleTextView = findViewById(R.id.shipping_title);
        copyBillingButton = findViewById(R.id.copy_billing_btn);
        shippingNameLayout = findViewById(R.id.client_shipping_name_layout);
        shippingNameTextView = findViewById(R.id.client_shipping_name_textview);
        shippingNameEditText = findViewById(R.id.client_shipping_name_edittext);
        shippingNameCancelImageView = findViewById(R.id.client_shipping_name_cancel);
        shippingAddress1Layout = findViewById(R.id.client_shipping_address1_layout);
        shippingAddress1TextView = findViewById(R.id.client_shipping_address1_textview);
        shippingAddress1EditText = findViewById(R.id.client_shipping_address1_edittext);
        shippingAddress1CancelImageView = findViewById(R.id.client_shipping_address1_cancel);
        shippingAddress2Layout = findViewById(R.id.client_shipping_address2_layout);
        shippingAddress2TextView = findViewById(R.id.client_shipping_address2_textview);
        shippingAddress2EditText = findViewById(R.id.client_shipping_address2_edittext);
        shippingAddress2CancelImageView = findViewById(R.id.client_shipping_address2_cancel);
        shippingAddress3Layout = findViewById(R.id.client_shipping_address3_layout);
        shippingAddress3TextView = findViewById(R.id.client_shipping_address3_textview);
        shippingAddress3EditText = findViewById(R.id.client_shipping_address3_edittext);
        shippingAddress3CancelImageView = findViewById(R.id.client_shipping_address3_cancel);
        othersTitleTextView = findViewById(R.id.others_title);
        contactLayout = findViewById(R.id.client_contact_layout);
        contactTextView = findViewById(R.id.client_contact_textview);
        contactEditText = findViewById(R.id.client_contact_edittext);
        contactCancelImageView = findViewById(R.id.client_contact_cancel);
        phoneLayout = findViewById(R.id.client_phone_layout);
        phoneTextView = findViewById(R.id.client_phone_textview);
        phoneEditText = findViewById(R.id.client_phone_edittext);
        phoneCancelImageView = findViewById(R.id.client_phone_cancel);

        faxLayout = findViewById(R.id.client_fax_layout);
        faxTextView = findViewById(R.id.client_fax_textview);
        faxEditText = findViewById(R.id.client_fax_edittext);
        faxCancelImageView = findViewById(R.id.client_fax_cancel);

        websiteLayout = findViewById(R.id.client_website_layout);
        websiteTextView = findViewById(R.id.client_website_textview);
        websiteEditText = findViewById(R.id.client_website_edittext);
        websiteCancelImageView = findViewById(R.id.client_website_cancel);
        termsLayout = findViewById(R.id.client_terms_layout);
        termsTextView = findViewById(R.id.client_terms_textview);
        noteLayout = findViewById(R.id.client_note_layout);
        noteEditText = findViewById(R.id.client_note_edittext);
        showMoreLayout = findViewById(R.id.client_showmore_layout);

        // Every field starts in edit mode, with the EditText shown and the TextView hidden. The
        // TextViews still receive text from bindClient and the focus listeners.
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
        removeLayout = findViewById(R.id.remove_layout);
        changeLayout = findViewById(R.id.change_layout);

        // The remove and change rows only make sense for a client that already exists and was
        // opened from a list, so they are hidden for a new client and for source 1.
        if (isNewCreate || source == 1) {
            removeLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
        }
        // Every row, clear icon and button is routed to onClick, which switches on the view id.
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nameCancelImageView.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailCancelImageView.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        mobileCancelImageView.setOnClickListener(this);
        address1Layout.setOnClickListener(this);
        address1CancelImageView.setOnClickListener(this);
        address2Layout.setOnClickListener(this);
        address2CancelImageView.setOnClickListener(this);
        address3Layout.setOnClickListener(this);
        address3CancelImageView.setOnClickListener(this);
        copyBillingButton.setOnClickListener(this);
        shippingNameLayout.setOnClickListener(this);
        shippingNameCancelImageView.setOnClickListener(this);
        shippingAddress1Layout.setOnClickListener(this);
        shippingAddress1CancelImageView.setOnClickListener(this);
        shippingAddress2Layout.setOnClickListener(this);
        shippingAddress2CancelImageView.setOnClickListener(this);
        shippingAddress3Layout.setOnClickListener(this);
        shippingAddress3CancelImageView.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        contactCancelImageView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneCancelImageView.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        faxCancelImageView.setOnClickListener(this);


        websiteLayout.setOnClickListener(this);
        websiteCancelImageView.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        websiteCancelImageView.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        showMoreLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        // Must run after the findViewById calls above, because the listeners capture these fields.
        // It also runs before bindClient, which onCreate calls later.
        editChanged();
        // Change mode opens with the extra fields already expanded and the "show more" toggle
        // hidden.
        if(isChange){
            showMoreLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Copies only non-empty billing values. An empty billing field leaves its shipping field as it
     * was. Example: billing address 2 is "" and shipping address 2 is "Dock 4", so shipping keeps
     * "Dock 4". The clear icon is hidden after setText, because the watcher may have just shown
     * it.
     */
    private void copyBillingToShipping() {
        if (!"".equals(nameEditText.getText().toString().trim())) {
            shippingNameEditText.setText(nameEditText.getText().toString().trim());
            shippingNameTextView.setText(nameEditText.getText().toString().trim());
            shippingNameCancelImageView.setVisibility(View.GONE);
            shippingNameEditText.setVisibility(View.VISIBLE);
        }
        if (!"".equals(address1EditText.getText().toString().trim())) {
            shippingAddress1EditText.setText(address1EditText.getText().toString().trim());
            shippingAddress1TextView.setText(address1EditText.getText().toString().trim());
            shippingAddress1CancelImageView.setVisibility(View.GONE);
            shippingAddress1EditText.setVisibility(View.VISIBLE);
        }
        if (!"".equals(address2EditText.getText().toString().trim())) {
            shippingAddress2EditText.setText(address2EditText.getText().toString().trim());
            shippingAddress2TextView.setText(address2EditText.getText().toString().trim());
            shippingAddress2CancelImageView.setVisibility(View.GONE);
            shippingAddress2EditText.setVisibility(View.VISIBLE);
        }
        if (!"".equals(address3EditText.getText().toString().trim())) {
            shippingAddress3EditText.setText(address3EditText.getText().toString().trim());
            shippingAddress3TextView.setText(address3EditText.getText().toString().trim());
            shippingAddress3CancelImageView.setVisibility(View.GONE);
            shippingAddress3EditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the client as removed for the caller. It clears the application's client and returns
     * "Client_isRemove" true, then closes the pending activities. No database call is made here.
     */
    private void removeClient() {
        AnalyticsTracker.getInstance().trackFunctionEvent(application.getApplicationContext(),invoiceType,"_CLIENT_REMOVE");
        //设置全局变量
        application.setClientDao(null);
        Intent intent = new Intent();
        intent.putExtra("Client_isRemove", true);
        setResult(RESULT_OK, intent);
        application.finishPendingActivities();
    }

    /**
     * When the "transactionsType" preference is 0 (the default is 3), the limit is skipped and the
     * method returns true. Otherwise the answer comes from AppUtils.checkFreeLimit with the given
     * threshold, which the save path sets to the current client count.
     */
    private boolean checkTransactionLimit(final int threshold, final int value, AccessCallback accessCallback) {
        if(preferences.getInt("transactionsType",3)==0){
            return true;
        }
        else{
            return AppUtils.checkFreeLimit(application,Invoice_EditClientActivity.instance,true,"PAY61_H","_1ST_DETAIL_ADDCLIENT",threshold);
        }
    }
    
    /**
     * Builds a brand-new client from the form with a fresh id from application.generateUuid,
     * inserts it, uploads it and returns it to the caller. It runs when the name has changed, or
     * when the handler gets message 1001.
     */
    private void saveNewClient(){
        AnalyticsTracker.getInstance().trackFunctionEvent(application.getApplicationContext(),invoiceType,"_CLIENT_CREATE");
        ClientDao clientDao = new ClientDao();
        clientDao.setClientDBID(application.generateUuid());
        clientDao.setCompany(nameEditText.getText().toString().trim());
        clientDao.setEmail(emailEditText.getText().toString().trim());
        clientDao.setNowMobile(mobileEditText.getText().toString().trim());
        clientDao.setBillingAreaAddress(address1EditText.getText().toString().trim());
        clientDao.setBillingCityAddress(address2EditText.getText().toString().trim());
        clientDao.setBillingCountryAddress(address3EditText.getText().toString().trim());
        clientDao.setShippingTo(shippingNameEditText.getText().toString().trim());
        clientDao.setShippingAreaAddress(shippingAddress1EditText.getText().toString().trim());
        clientDao.setShippingCityAddress(shippingAddress2EditText.getText().toString().trim());
        clientDao.setShippingCounrtyAddress(shippingAddress3EditText.getText().toString().trim());
        clientDao.setContactName(contactEditText.getText().toString().trim());
        clientDao.setNowPhone(phoneEditText.getText().toString().trim());
        clientDao.setFax(faxEditText.getText().toString().trim());
        clientDao.setWebsite(websiteEditText.getText().toString().trim());
        // Terms are stored as the string form of AppUtils.getTermsValue for the selected index.
        // Concatenating with "" turns the value into a String.
        clientDao.setTerms(AppUtils.getTermsValue(termsIndex) + "");
        clientDao.setNote(noteEditText.getText().toString().trim());
        // A new record starts with sync status 0, update tag 1 and isDelete 0, and carries the
        // access date and time of creation plus the app version name.
        clientDao.setSyncStatus(0);
        clientDao.setUpdataTag(1);
        clientDao.setAccessDate(AppUtils.formatDate(new Date()));
        clientDao.setAccessDatetime(System.currentTimeMillis());
        clientDao.setIsDelete(0);
        clientDao.setDataCreationVersion(AppUtils.getVersionName(instance));
        // The local insert comes before the upload and before the result is set, so the caller
        // receives a record that already exists in the database.
        database.insertClient(clientDao);
        SyncManager.uploadClient(clientDao,application);
        //设置全局变量
        application.setClientDao(clientDao);
        Intent intent = new Intent();
        intent.putExtra("Client_isRemove", false);
        // The caller receives the saved client under "EXSIT_CLIENTDAO" with "Client_isRemove"
        // false. exit() then closes the pending activities.
        intent.putExtra("EXSIT_CLIENTDAO", clientDao);
        setResult(RESULT_OK, intent);
        exit();
    }

  
    /**
     * Fills every field from the client. A null client, or a null value, gives an empty string.
     * The name is the exception: a null company leaves the name fields and header as they are.
     * Terms fall back to the "setting_defaultterms" preference, "30 Days" by default.
     */
    private void bindClient(ClientDao client){
       
        // Reset so that get(0) is always the client bound most recently. ArrayList accepts null,
        // so a null client still makes one entry.
        originalClients.clear();
        originalClients.add(client);
        // Filling the name sets the header title and shows or hides the header with the same
        // empty-name rule as the focus listener.
        if(client != null && client.getCompany() != null){
            titleNameTextView.setText(client.getCompany());
            nameTextView.setText(client.getCompany());
            nameEditText.setText(client.getCompany());
            if ("".equals(client.getCompany())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
        if(client != null && client.getEmail() != null){
            emailTextView.setText(client.getEmail());
            emailEditText.setText(client.getEmail());
        } else{
            emailEditText.setText("");
            emailTextView.setText("");
        }
        if (client != null && client.getNowMobile() != null) {
            mobileEditText.setText(client.getNowMobile());
            mobileTextView.setText(client.getNowMobile());

        } else {
            mobileEditText.setText("");
            mobileTextView.setText("");
        }
        if (client != null && client.getBillingAreaAddress() != null) {
            address1TextView.setText(client.getBillingAreaAddress());
            address1EditText.setText(client.getBillingAreaAddress());
        } else {
            address1EditText.setText("");
            address1TextView.setText("");
        }
        if (client != null && client.getBillingCityAddress() != null) {
            address2EditText.setText(client.getBillingCityAddress());
            address2TextView.setText(client.getBillingCityAddress());
        } else {
            address2EditText.setText("");
            address2TextView.setText("");
        }
        if (client != null && client.getBillingCountryAddress() != null) {
            address3EditText.setText(client.getBillingCountryAddress());
            address3TextView.setText(client.getBillingCountryAddress());
        } else {
            address3EditText.setText("");
            address3TextView.setText("");
        }
        if (client != null && client.getShippingTo() != null) {
            shippingNameEditText.setText(client.getShippingTo());
            shippingNameTextView.setText(client.getShippingTo());
        } else {
            shippingNameEditText.setText("");
            shippingNameTextView.setText("");
        }
        if (client != null && client.getShippingAreaAddress() != null) {
            shippingAddress1EditText.setText(client.getShippingAreaAddress());
            shippingAddress1TextView.setText(client.getShippingAreaAddress());
        } else {
            shippingAddress1EditText.setText("");
            shippingAddress1TextView.setText("");
        }
        if (client != null && client.getShippingCityAddress() != null) {
            shippingAddress2EditText.setText(client.getShippingCityAddress());
            shippingAddress2TextView.setText(client.getShippingCityAddress());
        } else {
            shippingAddress2EditText.setText("");
            shippingAddress2EditText.setText("");
        }
        if (client != null && client.getShippingCounrtyAddress() != null) {
            shippingAddress3EditText.setText(client.getShippingCounrtyAddress());
            shippingAddress3TextView.setText(client.getShippingCounrtyAddress());
        } else {
            shippingAddress3EditText.setText("");
            shippingAddress3TextView.setText("");
        }
        if (client != null && client.getContactName() != null) {
            contactEditText.setText(client.getContactName());
            contactTextView.setText(client.getContactName());
        } else {
            contactEditText.setText("");
            contactTextView.setText("");
        }
        if (client != null && client.getNowPhone() != null) {
            phoneEditText.setText(client.getNowPhone());
            phoneTextView.setText(client.getNowPhone());
        } else {
            phoneEditText.setText("");
            phoneTextView.setText("");
        }
        if (client != null && client.getFax() != null) {
            faxEditText.setText(client.getFax());
            faxTextView.setText(client.getFax());
        } else {
            faxEditText.setText("");
            faxTextView.setText("");
        }

        if (client != null && client.getWebsite() != null) {
            websiteEditText.setText(client.getWebsite());
            websiteTextView.setText(client.getWebsite());
        } else {
            websiteEditText.setText("");
            websiteTextView.setText("");
        }

        // Stored terms are turned into an index for the dialog with AppUtils.getTermsIndex. The
        // display text goes through getTermsLabel and then localizeTerms.
        if (client != null && client.getTerms() != null) {
            termsIndex = AppUtils.getTermsIndex(client.getTerms());
            termsTextView.setText(AppUtils.localizeTerms(instance, AppUtils.getTermsLabel(client.getTerms())));
        } else {
            // With no stored terms, the default-terms preference supplies both the index and the
            // label, so a new client shows the user's default.
            String string = preferences.getString("setting_defaultterms","30 Days");
            termsIndex = AppUtils.getTermsIndex(string);
            termsTextView.setText(AppUtils.localizeTerms(instance, string));
        }


        if (client != null && client.getNote() != null) {
            noteEditText.setText(client.getNote());
        } else {
            noteEditText.setText("");
        }

        // Opened with source 1, the extra fields are expanded and the cursor goes straight to the
        // shipping name with the keyboard up. This also sets editingActive to true after
        // onCreate's reset to false.
        if (source == 1) {
            showMoreLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            editingActive = true;
            shippingNameTextView.setVisibility(View.GONE);
            shippingNameEditText.setVisibility(View.VISIBLE);
            shippingNameCancelImageView.setVisibility(View.VISIBLE);
            shippingNameEditText.setText(shippingNameTextView.getText().toString().trim());
            shippingNameEditText.requestFocus();
            shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
            DialogUtils.showKeyboard(shippingNameEditText);
        }
    }

    /**
     * Runs loadRunnable on a new thread the first time only. Later onResume calls skip it and rely
     * on their own deleted-record count.
     */
    private void queryData(){
        if (!queryStarted) {
            queryStarted = true;
            new Thread(loadRunnable).start();
        }
    }


    /**
     * Single-choice list with the current termsIndex preselected. Picking an item updates the
     * index and the label and closes the dialog. The label here comes from AppUtils.getTermsItems
     * rather than localizeTerms.
     */
    private void showTermsDialog() {
        int index = termsIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setSingleChoiceItems(AppUtils.getTermsItems(instance),index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                termsIndex = which;
                termsTextView.setText(AppUtils.getTermsItems(instance)[which]);
                dialog.dismiss();
            }
        }).setTitle(instance.getResources().getString(R.string.term));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds a ClientDao from the form that keeps the existing client's id, object id and update
     * timestamps, so the record can be matched with its stored and remote copies. Either way, the
     * result goes to the application and the caller and the screen exits.
     */
    private void updateClient(boolean remote){

        AnalyticsTracker.getInstance().trackFunctionEvent(application.getApplicationContext(),invoiceType,"_CLIENT_EDIT");
        ClientDao clientDao = new ClientDao();
        clientDao.setClientDBID(existingClient.getClientDBID());
        clientDao.setObjectId(existingClient.getObjectId());
        clientDao.setCompany(nameEditText.getText().toString().trim());
        clientDao.setEmail(emailEditText.getText().toString().trim());
        clientDao.setNowMobile(mobileEditText.getText().toString().trim());
        clientDao.setBillingAreaAddress(address1EditText.getText().toString().trim());
        clientDao.setBillingCityAddress(address2EditText.getText().toString().trim());
        clientDao.setBillingCountryAddress(address3EditText.getText().toString().trim());
        clientDao.setShippingTo(shippingNameEditText.getText().toString().trim());
        clientDao.setShippingAreaAddress(shippingAddress1EditText.getText().toString().trim());
        clientDao.setShippingCityAddress(shippingAddress2EditText.getText().toString().trim());
        clientDao.setShippingCounrtyAddress(shippingAddress3EditText.getText().toString().trim());
        clientDao.setContactName(contactEditText.getText().toString().trim());
        clientDao.setNowPhone(phoneEditText.getText().toString().trim());
        clientDao.setFax(faxEditText.getText().toString().trim());
        clientDao.setWebsite(websiteEditText.getText().toString().trim());
        clientDao.setTerms(AppUtils.getTermsValue(termsIndex)+"");
        clientDao.setNote(noteEditText.getText().toString().trim());
        clientDao.setUpdatedAt(existingClient.getUpdatedAt());
        clientDao.setUpdatedAttime(existingClient.getUpdatedAttime());
        clientDao.setAccessDate(AppUtils.formatDate(new Date()));
        clientDao.setAccessDatetime(System.currentTimeMillis());

        // Only a confirmed save writes the record and uploads it
        if(remote){
            // With a write, the update tag is 1. The sync status and isDelete depend on
            // hasRemoteRecord: true gives 1 and 1, false gives 0 and 0.
            clientDao.setUpdataTag(1);
            if (hasRemoteRecord) {
                clientDao.setSyncStatus(1); 
                clientDao.setIsDelete(1);
            } else {
                clientDao.setSyncStatus(0);
                clientDao.setIsDelete(0);
            }
            // The local update comes before the upload. Among the callers in this class, only the
            // dialog's onYes passes true.
            database.updateClient(clientDao);
            SyncManager.uploadClient(clientDao,application);
        }
        //设置全局变量
        application.setClientDao(clientDao);
        Intent intent = new Intent();
        intent.putExtra("Client_isRemove", false);
        intent.putExtra("EXSIT_CLIENTDAO", clientDao);
        setResult(RESULT_OK, intent);
        exit();
    }

    /**
     * Undoes the InvoiceHelper.addActivity call made in onCreate. It also runs on the early
     * finish() paths in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().removeActivity(this);
    }

    /**
     * Only message 1001 triggers saveNewClient. The load thread sends message 1, which does
     * nothing here. Returning false lets Handler.handleMessage run too, and the plain Handler used
     * here does not override it.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {

        if(msg.what == 1001){
            saveNewClient();
        }

        return false;
    }

    /**
     * Runs on a worker thread started by queryData. It replaces clientDaos with every stored
     * client, and when a client is bound, counts deleted records with the same client id. Any
     * non-zero count sets hasRemoteRecord. Then it posts message 1 to the main handler.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            clientDaos.clear();
            clientDaos.addAll(database.getClients());
            if(originalClients.size() > 0){
                int tt = database.countDeletedClients(originalClients.get(0).getClientDBID());
                if(tt != 0){
                    hasRemoteRecord = true;
                }
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view. Each field has a row case, which enters edit
        // mode, and a clear-icon case, which empties the text.
        switch (view.getId()){
            case R.id.client_cancel:
                // For an existing client, the client as bound is put back on the application, so
                // edits are discarded, and all pending activities close. A new client only closes
                // this screen.
                if (!isNewCreate) { 
                    application.setClientDao(originalClients.get(0));
                }
                if(!isNewCreate){
                    application.finishPendingActivities();
                }
                else{
                    finish();
                }
                break;
            case R.id.client_save:
                //remove the keyboard
                DialogUtils.hideKeyboardOnWindow(instance);
                if(AppUtils.isClickAllowed()){
                    // The name is required. Its check comes before the email check, so a blank
                    // name warns even when the email is also invalid.
                    if ("".equals(nameEditText.getText().toString().trim())) {
                        DialogUtils.showEmptyFieldWarning(instance, instance.getResources().getString(R.string.name));
                        break;
                    }
                    // An empty email is accepted. Only a non-empty value has to pass
                    // AppUtils.isValidEmail.
                    if (!"".equals(emailEditText.getText().toString().trim()) && !AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                        DialogUtils.showWarning(instance,instance.getResources().getString(R.string.textview_emailaddressiserror));
                        break;
                    }
                    //Name has changed, apply transaction restrictions
                    if (existingClient.getCompany() == null || !existingClient.getCompany().trim().equals(nameEditText.getText().toString().trim())) {
                        // A changed name is saved as a new client through saveNewClient rather
                        // than as an update. Example: stored "Acme" and typed "Acme Ltd" takes
                        // this branch, while stored " Acme " and typed "Acme" trim to the same
                        // value and go on to the update checks. The break runs whether or not the
                        // limit check passes.
                        if(checkTransactionLimit(clientDaos.size(),0,new AccessCallback() {
                        })) {
                            saveNewClient();
                        }
                        break;
                    }
                    //The name has not changed, you can only update the content
                    if (//Name input match
                            nameEditText != null && (existingClient.getCompany() != null && existingClient.getCompany().trim().equals(nameEditText.getText().toString().trim()) || (existingClient.getCompany() == null && "".equals(nameEditText.getText().toString().trim()))) &&
                                    //Email input match
                                    emailEditText != null && (existingClient.getEmail() != null && existingClient.getEmail().trim().equals(emailEditText.getText().toString().trim()) || (existingClient.getEmail() == null && "".equals(emailEditText.getText().toString().trim()))) &&
                                    //Mobile input matched
                                    mobileEditText != null && (existingClient.getNowMobile() != null && existingClient.getNowMobile().trim().equals(mobileEditText.getText().toString().trim()) || (existingClient.getNowMobile() == null && "".equals(mobileEditText.getText().toString().trim())))&&
                                    //Address1 input matched
                                    address1EditText != null && (existingClient.getBillingAreaAddress() != null && existingClient.getBillingAreaAddress().trim().equals(address1EditText.getText().toString().trim()) || (existingClient.getBillingAreaAddress() == null && "".equals(address1EditText.getText().toString().trim())))&&
                                    //Address2 input matched
                                    address2EditText != null && (existingClient.getBillingCityAddress() != null && existingClient.getBillingCityAddress().trim().equals(address2EditText.getText().toString().trim()) || (existingClient.getBillingCityAddress() == null && "".equals(address2EditText.getText().toString().trim())))&&
                                    //Address3 input matched
                                    address3EditText != null && (existingClient.getBillingCountryAddress() != null && existingClient.getBillingCountryAddress().trim().equals(address3EditText.getText().toString().trim()) || (existingClient.getBillingCountryAddress() == null && "".equals(address3EditText.getText().toString().trim())))&&
                                    //Shipping to input matched
                                    shippingNameEditText != null && (existingClient.getShippingTo() != null && existingClient.getShippingTo().trim().equals(shippingNameEditText.getText().toString().trim()) || (existingClient.getShippingTo() == null && "".equals(shippingNameEditText.getText().toString().trim())))&&
                                    //Shipping address1 input matched
                                    shippingAddress1EditText != null && (existingClient.getShippingAreaAddress() != null && existingClient.getShippingAreaAddress().trim().equals(shippingAddress1EditText.getText().toString().trim()) || (existingClient.getShippingAreaAddress() == null && "".equals(shippingAddress1EditText.getText().toString().trim())))&&
                                    //Shipping address2 input matched
                                    shippingAddress2EditText != null && (existingClient.getShippingCityAddress() != null && existingClient.getShippingCityAddress().trim().equals(shippingAddress2EditText.getText().toString().trim()) || (existingClient.getShippingCityAddress() == null && "".equals(shippingAddress2EditText.getText().toString().trim())))&&
                                    //Shipping address3 input matched
                                    shippingAddress3EditText != null && (existingClient.getShippingCounrtyAddress() != null && existingClient.getShippingCounrtyAddress().trim().equals(shippingAddress3EditText.getText().toString().trim()) || (existingClient.getShippingCounrtyAddress() == null && "".equals(shippingAddress3EditText.getText().toString().trim())))&&
                                    //Contact input matched
                                    contactEditText != null && (existingClient.getContactName() != null && existingClient.getContactName().trim().equals(contactEditText.getText().toString().trim()) || (existingClient.getContactName() == null && "".equals(contactEditText.getText().toString().trim())))&&
                                    //Phone input matched
                                    phoneEditText != null && (existingClient.getNowPhone() != null && existingClient.getNowPhone().trim().equals(phoneEditText.getText().toString().trim()) || (existingClient.getNowPhone() == null && "".equals(phoneEditText.getText().toString().trim())))&&
                                    //Fax input matched
                                    faxEditText != null && (existingClient.getFax() != null && existingClient.getFax().trim().equals(faxEditText.getText().toString().trim()) || (existingClient.getFax() == null && "".equals(faxEditText.getText().toString().trim())))&&
                                    //Website input matched
                                    websiteEditText != null && (existingClient.getWebsite() != null && existingClient.getWebsite().trim().equals(websiteEditText.getText().toString().trim()) || (existingClient.getWebsite() == null && "".equals(websiteEditText.getText().toString().trim())))&&
                                    //Note input matched
                                    noteEditText != null && (existingClient.getNote() != null && existingClient.getNote().trim().equals(noteEditText.getText().toString().trim()) || (existingClient.getNote() == null && "".equals(noteEditText.getText().toString().trim())))&&
                                    //term matched
                                    (existingClient.getTerms() != null && termsIndex == AppUtils.getTermsIndex(existingClient.getTerms()))) {
                        //All fields have not changed
                        application.setClientDao(existingClient);
                        // When every field matches the stored client, the original object is kept
                        // on the application and the screen exits without writing or setting a
                        // result. A field matches when the trimmed values are equal, or when the
                        // stored value is null and the typed value is empty. Null stored terms
                        // always count as a change.
                        exit();
                        break;
                    }

                    // With a deleted record found for this id, the form is applied without
                    // writing. Otherwise the save waits for the user's choice in the dialog: it
                    // opens now if the keyboard is already down, or from the layout listener once
                    // the keyboard closes.
                    if (hasRemoteRecord) {
                        updateClient(false);
                    } else {
                        pendingSave = true;
                        if (!keyboardVisible) {
                            showSaveConfirmDialog(instance);
                        }
                    }
                }
                break;

            case R.id.client_name_cancel:
                // Emptying the field fires its TextWatcher with length 0, which hides the clear
                // icon again.
                nameEditText.setText("");

                break;
            // Tapping a row enters edit mode. The EditText is reloaded from the TextView only when
            // it does not already have focus, so text typed but not yet committed on blur is kept.
            case R.id.client_name_layout:
                editingActive = true;
                nameTextView.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                nameCancelImageView.setVisibility(View.VISIBLE);
                if (!nameEditText.hasFocus()) {
                    nameEditText.setText(nameTextView.getText().toString().trim());
                }
                nameEditText.requestFocus();
                nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(nameEditText);
                break;

            case R.id.client_email_cancel:
                emailEditText.setText("");

                break;
            case R.id.client_email_layout:
                editingActive = true;
                emailTextView.setVisibility(View.GONE);
                emailEditText.setVisibility(View.VISIBLE);
                emailCancelImageView.setVisibility(View.VISIBLE);
                if (!emailEditText.hasFocus()) {
                    emailEditText.setText(emailTextView.getText().toString().trim());
                }
                emailEditText.requestFocus();
                emailEditText.setSelection(emailEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(emailEditText);
                break;

            case R.id.client_mobile_cancel:
                mobileEditText.setText("");

                break;
            case R.id.client_mobile_layout:
                editingActive = true;
                mobileTextView.setVisibility(View.GONE);
                mobileEditText.setVisibility(View.VISIBLE);
                mobileCancelImageView.setVisibility(View.VISIBLE);
                if (!mobileEditText.hasFocus()) {
                    mobileEditText.setText(mobileTextView.getText().toString().trim());
                }
                mobileEditText.requestFocus();
                mobileEditText.setSelection(mobileEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(mobileEditText);
                break;


            case R.id.client_address1_cancel:
                address1EditText.setText("");

                break;
            case R.id.client_address1_layout:
                editingActive = true;
                address1TextView.setVisibility(View.GONE);
                address1EditText.setVisibility(View.VISIBLE);
                address1CancelImageView.setVisibility(View.VISIBLE);
                if (!address1EditText.hasFocus()) {
                    address1EditText.setText(address1TextView.getText().toString().trim());
                }
                address1EditText.requestFocus();
                address1EditText.setSelection(address1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1EditText);
                break;

            case R.id.client_address2_cancel:
                address2EditText.setText("");

                break;
            case R.id.client_address2_layout:
                editingActive = true;
                address2TextView.setVisibility(View.GONE);
                address2EditText.setVisibility(View.VISIBLE);
                address2CancelImageView.setVisibility(View.VISIBLE);
                if (!address2EditText.hasFocus()) {
                    address2EditText.setText(address2TextView.getText().toString().trim());
                }
                address2EditText.requestFocus();
                address2EditText.setSelection(address2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2EditText);
                break;

            case R.id.client_address3_cancel:
                address3EditText.setText("");

                break;
            case R.id.client_address3_layout:
                editingActive = true;
                address3TextView.setVisibility(View.GONE);
                address3EditText.setVisibility(View.VISIBLE);
                address3CancelImageView.setVisibility(View.VISIBLE);
                if (!address3EditText.hasFocus()) {
                    address3EditText.setText(address3TextView.getText().toString().trim());
                }
                address3EditText.requestFocus();
                address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3EditText);
                break;

            // Passes through AppUtils.isClickAllowed, like save, remove and change, so a repeated
            // tap may be ignored.
            case R.id.copy_billing_btn:
                if(AppUtils.isClickAllowed()){
                    copyBillingToShipping();
                }
                break;

            case R.id.client_shipping_name_cancel:
                shippingNameEditText.setText("");

                break;
            case R.id.client_shipping_name_layout:
                editingActive = true;
                shippingNameTextView.setVisibility(View.GONE);
                shippingNameEditText.setVisibility(View.VISIBLE);
                shippingNameCancelImageView.setVisibility(View.VISIBLE);
                if (!shippingNameEditText.hasFocus()) {
                    shippingNameEditText.setText(shippingNameTextView.getText().toString().trim());
                }
                shippingNameEditText.requestFocus();
                shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingNameEditText);
                break;

            case R.id.client_shipping_address1_cancel:
                shippingAddress1EditText.setText("");

                break;
            case R.id.client_shipping_address1_layout:
                editingActive = true;
                shippingAddress1TextView.setVisibility(View.GONE);
                shippingAddress1EditText.setVisibility(View.VISIBLE);
                shippingAddress1CancelImageView.setVisibility(View.VISIBLE);
                if (!shippingAddress1EditText.hasFocus()) {
                    shippingAddress1EditText.setText(shippingAddress1TextView.getText().toString().trim());
                }
                shippingAddress1EditText.requestFocus();
                shippingAddress1EditText.setSelection(shippingAddress1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress1EditText);
                break;

            case R.id.client_shipping_address2_cancel:
                shippingAddress2EditText.setText("");

                break;
            case R.id.client_shipping_address2_layout:
                editingActive = true;
                shippingAddress2TextView.setVisibility(View.GONE);
                shippingAddress2EditText.setVisibility(View.VISIBLE);
                shippingAddress2CancelImageView.setVisibility(View.VISIBLE);
                if (!shippingAddress2EditText.hasFocus()) {
                    shippingAddress2EditText.setText(shippingAddress2TextView.getText().toString().trim());
                }
                shippingAddress2EditText.requestFocus();
                shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(shippingAddress2EditText);
                break;

            case R.id.client_shipping_address3_cancel:
                shippingAddress3EditText.setText("");

                break;
            case R.id.client_shipping_address3_layout:
                editingActive = true;
                shippingAddress3TextView.setVisibility(View.GONE);
                shippingAddress3EditText.setVisibility(View.VISIBLE);
                shippingAddress3CancelImageView.setVisibility(View.VISIBLE);
                if (!shippingAddress3EditText.hasFocus()) {
                    shippingAddress3EditText.setText(shippingAddress3TextView.getText().toString().trim());
                }
                shippingAddress3EditText.requestFocus();
                shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(shippingAddress3EditText);
                break;

            case R.id.client_contact_cancel:
                contactEditText.setText("");
                break;
            case R.id.client_contact_layout:
                editingActive = true;
                contactTextView.setVisibility(View.GONE);
                contactEditText.setVisibility(View.VISIBLE);
                contactCancelImageView.setVisibility(View.VISIBLE);
                if (!contactEditText.hasFocus()) {
                    contactEditText.setText(contactTextView.getText().toString().trim());
                }
                contactEditText.requestFocus();
                contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(contactEditText);
                break;

            case R.id.client_phone_cancel:
                phoneEditText.setText("");
                break;
            case R.id.client_phone_layout:
                editingActive = true;
                phoneTextView.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.VISIBLE);
                phoneCancelImageView.setVisibility(View.VISIBLE);
                if (!phoneEditText.hasFocus()) {
                    phoneEditText.setText(phoneTextView.getText().toString().trim());
                }
                phoneEditText.requestFocus();
                phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(phoneEditText);
                break;

            case R.id.client_fax_cancel:
                faxEditText.setText("");

                break;
            case R.id.client_fax_layout:
                editingActive = true;
                faxTextView.setVisibility(View.GONE);
                faxEditText.setVisibility(View.VISIBLE);
                faxCancelImageView.setVisibility(View.VISIBLE);
                if (!faxEditText.hasFocus()) {
                    faxEditText.setText(faxTextView.getText().toString().trim());
                }
                faxEditText.requestFocus();
                faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(faxEditText);
                break;

            case R.id.client_website_cancel:
                websiteEditText.setText("");

                break;
            case R.id.client_website_layout:
                editingActive = true;
                websiteTextView.setVisibility(View.GONE);
                websiteEditText.setVisibility(View.VISIBLE);
                websiteCancelImageView.setVisibility(View.VISIBLE);
                if (!websiteEditText.hasFocus()) {
                    websiteEditText.setText(websiteTextView.getText().toString().trim());
                }
                websiteEditText.requestFocus();
                websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                DialogUtils.showKeyboardSoon(websiteEditText);
                break;

            // The terms row has no EditText. Its value lives in termsIndex and changes only
            // through this dialog.
            case R.id.client_terms_layout:
                // The popup window displays terms
                showTermsDialog();
                break;

            // Toggles between the collapsed "show more" row and the expanded section by checking
            // moreLayout's current visibility.
            case R.id.client_showmore_layout:
                if(moreLayout.getVisibility()==View.GONE){
                    showMoreLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                }else{
                    showMoreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            // Remove and change are both gated by AppUtils.isClickAllowed before they end or leave
            // this screen.
            case R.id.remove_layout:
                if(AppUtils.isClickAllowed()){
                    removeClient();
                }
                break;
            case R.id.change_layout:
                if(AppUtils.isClickAllowed()){
                    openAddClient();
                }
                break;
        }
    }
    /**
     * Updated by the layout listener in initView. The save path reads it to decide whether to show
     * the confirmation dialog now or wait.
     */
    boolean keyboardVisible = false;
    private LinearLayout rootView;
    /**
     * Set when a save is waiting for the confirmation dialog. It is cleared only by the dialog's
     * dismiss listener, so while it stays true each keyboard-hidden layout pass calls
     * showSaveConfirmDialog.
     */
    boolean pendingSave = false;
    /**
     * Set true by loadRunnable or onResume when deleted records share this client's id. Nothing in
     * this class sets it back to false. It decides between a direct update and the confirmation
     * dialog, and it picks the sync flags inside updateClient.
     */
    private boolean hasRemoteRecord = false;

    /**
     * Builds a new ClientConfirmDialog for the trimmed name on each call, replacing confirmDialog.
     * "No" applies the form without writing, and "Yes" writes and uploads. The dialog is shown
     * only while the activity is not finishing.
     */
    public void showSaveConfirmDialog(Activity activity) {
        String object = nameEditText.getText().toString().trim();
        confirmDialog = new ClientConfirmDialog(activity,R.style.Dialog,object,0);
        confirmDialog.setListener(new ClientConfirmDialog.ConfirmListener() {
            @Override
            public void onNo() {
                updateClient(false);
            }

            @Override
            public void onYes() {
                updateClient(true);
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag on any dismissal stops the layout listener from opening the
                // dialog again.
                pendingSave = false;
            }
        });
        if(!activity.isFinishing()){
            confirmDialog.show();
        }
    }

    private ClientConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with InvoiceHelper before super.onCreate. finish() removes it again,
        // including on the early-return path below.
        InvoiceHelper.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras are read before any view exists. Missing extras return at once after finish().
        // When the client is null, finish() is called but execution continues.
        extras = getIntent().getExtras();
        if(extras == null){
            finish();
            return;
        }
        // The client arrives as a serialized extra under "EXSIT_CLIENTDAO". The mode flags default
        // to false and 0 when absent.
        existingClient = (ClientDao) extras.get("EXSIT_CLIENTDAO");
        isNewCreate = extras.getBoolean("Client_IsNewCreate",false);
        source = extras.getInt("Client_source",0);
        isChange = extras.getBoolean("Client_isChange",false);
        if(existingClient == null){
            finish();
        }
        // Adding this activity to pendingActivities is what lets exit, removeClient and cancel
        // close it through application.finishPendingActivities.
        MyApplication.activityStack.add(this);
        MyApplication.pendingActivities.add(this);
        // instance must be set before initView and bindClient, which use it as the Context for
        // dialogs, terms localization and the layout listener.
        instance = this;
        application = (MyApplication) getApplication();
        database = application.getDatabaseAccess();

        // Preferences come from the "tinyinvoice" file and must be loaded before initView reads
        // "invoiceType" and bindClient reads the default terms.
        preferences = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
        prefsEditor = preferences.edit();

        // Phones are locked to portrait. Only when the "isPad" preference is true may the
        // orientation change.
        if(!preferences.getBoolean("isPad",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_invoice_editclient);
        AppUtils.setStatusBarColor(this,this.getColor(R.color.color_ffEDEDED));
        initView();
        // editingActive is forced false just before binding, so the setText calls in bindClient
        // leave every clear icon hidden.
        editingActive = false;


        // Binding runs last, after the layout is inflated and the watchers are attached.
        bindClient(existingClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // queryData starts the background load only on the first resume.
        queryData(); 
        // This count runs on the main thread on every resume, so hasRemoteRecord can still become
        // true on later resumes after the one-time background load has finished.
        if(originalClients.size() > 0){
            int tt = database.countDeletedClients(originalClients.get(0).getClientDBID());
            if(tt != 0){
                hasRemoteRecord = true;
            }
        }

    }
}
