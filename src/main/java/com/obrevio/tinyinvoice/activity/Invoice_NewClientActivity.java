/*
 * Shows one client record as a form, lets the user edit it, and saves it as a new client object to
 * the local database and to the sync upload. onCreate takes the client from the launching intent,
 * binds views and listeners in initView, then fills every field through showClient; showClient
 * writes into views that initView looked up, so it must come after. Focusing a field or tapping
 * its row switches it into editing and shows its clear icon, and losing focus copies the trimmed
 * text to a read-only mirror. Save checks the name and email, checks purchase access, then stores
 * the record and closes.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import app.db.DatabaseAccess;

import app.util.AccessCallback;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.AppUtils;
import app.util.SyncManager;
import app.util.InvoiceHelper;

import java.util.Date;

/**
 * Serves as the click listener for every row, clear icon and button registered in initView, and as
 * the Handler.Callback for handler, so both kinds of dispatch end in this class's onClick and
 * handleMessage.
 */
public class Invoice_NewClientActivity extends BaseActivity implements OnClickListener, Handler.Callback {
    /**
     * Opened in onCreate on the "tinyinvoice" preferences file. initView, showClient and
     * showPaywallIfNeeded all read it, so it must be assigned before any of them runs.
     */
    public SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private TextView cancelButton;
    private TextView saveButton;
    /**
     * Header that shows the client name. showClient and the name field's focus listener both hide
     * it whenever the trimmed name is empty.
     */
    private ConstraintLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleNameTextView;

    private TextView basicTitle;
    /**
     * Each field from here on uses the same set of views: a row layout that takes clicks, a
     * TextView mirror holding the last committed trimmed text, the EditText the user types in, and
     * a clear icon that empties that EditText.
     */
    private ConstraintLayout nameLayout;
    private TextView nameTextView;
    private EditText nameEditText;
    private ImageView nameCancel;

    private ConstraintLayout emailLayout;
    private TextView emailTextView;
    private EditText clientEmailEditText;
    private ImageView clientEmailCancel;

    private ConstraintLayout clientMobileLayout;
    private TextView clientMobileTextView;
    private EditText clientMobileEditText;
    private ImageView clientMobileCancel;


    /**
     * Extra section that the show-more row opens and closes in onClick. While this section is
     * open, the show-more row itself is hidden.
     */
    private LinearLayout moreLayout;

    private TextView billingTitle;
    private ConstraintLayout address1Layout;
    private TextView address1TextView;
    private EditText address1EditText;
    private ImageView address1Cancel;

    private ConstraintLayout address2Layout;
    private TextView address2TextView;
    private EditText address2EditText;
    private ImageView address2Cancel;

    private ConstraintLayout address3Layout;
    private TextView address3TextView;
    private EditText address3EditText;
    private ImageView address3Cancel;

    private ConstraintLayout shippingLayout;
    private TextView shippingTitle;
    /**
     * Runs copyBillingToShipping, which copies the non-empty billing name and address lines into
     * the shipping fields.
     */
    private TextView copyBillingButton;
    private ConstraintLayout shippingNameLayout;
    private TextView shippingNameTextView;
    private EditText shippingNameEditText;
    private ImageView shippingNameCancel;

    private ConstraintLayout shippingAddress1Layout;
    private TextView shippingAddress1TextView;
    private EditText shippingAddress1EditText;
    private ImageView shippingAddress1Cancel;

    private ConstraintLayout shippingAddress2Layout;
    private TextView shippingAddress2TextView;
    private EditText shippingAddress2EditText;
    private ImageView shippingAddress2Cancel;

    private ConstraintLayout shippingAddress3Layout;
    private TextView shippingAddress3TextView;
    private EditText shippingAddress3EditText;
    private ImageView shippingAddress3Cancel;

    private TextView othersTitle;
    private ConstraintLayout contactLayout;
    private TextView contactTextView;
    private EditText contactEditText;
    private ImageView contactCancel;

    private ConstraintLayout phoneLayout;
    private TextView phoneTextView;
    private EditText phoneEditText;
    private ImageView phoneCancel;

    private ConstraintLayout faxLayout;
    private TextView faxTextView;
    private EditText faxEditText;
    private ImageView faxCancel;

    private ConstraintLayout websiteLayout;
    private TextView websiteTextView;
    private EditText websiteEditText;
    private ImageView websiteCancel;

    /**
     * Opens the terms picker. termsTextView shows the label of the chosen terms, while termsIndex
     * holds the choice that saveClient stores.
     */
    private ConstraintLayout termsLayout;
    private TextView termsTextView;
    private ConstraintLayout noteLayout;
    /**
     * The note has no mirror TextView and no clear icon; showClient writes it and saveClient reads
     * it directly.
     */
    private EditText noteEditText;
    private ConstraintLayout showMoreLayout;

    /**
     * Client taken from the intent extras. showClient displays its values, but saveClient copies
     * only its database id into the new record it builds, so saving leaves this object's other
     * values unchanged.
     */
    private ClientDao clientDao;
    private boolean isNewCreate = false;
    /**
     * Count taken from the extras. When save is pressed, showPaywallIfNeeded forwards it to the
     * purchase-access check.
     */
    private int clientSize = 0;
    /**
     * Controls the clear icons: the text watchers show an icon only while this is true. It starts
     * false, onCreate forces it false again before showClient fills the fields, and it turns true
     * the first time any field gains focus or its row is tapped. Nothing in this class sets it
     * back to false after that.
     */
    boolean editing = false;
    /**
     * Loaded from preferences in initView and used as the event label in the AnalyticsTracker
     * calls in exit and saveClient. It is the empty string when the preference key is absent.
     */
    String invoiceType = "";
    /**
     * Taken from the extras. When it is true, exit records a client-change analytics event before
     * closing.
     */
    private boolean isChanged = false;

    /**
     * queryRunnable sets this to true on its worker thread when the deleted-client count for this
     * client's database id is non-zero. It starts false and nothing resets it.
     */
    private boolean duplicateFound = false;
    /**
     * Lets queryData start the background query thread at most once per activity instance, even
     * though onResume runs every time the screen comes back.
     */
    private boolean queryStarted = false;
    /**
     * Created during field initialisation, which happens when the activity is instantiated on the
     * main thread. Its messages are therefore delivered to handleMessage on the main thread, where
     * touching views is allowed.
     */
    private Handler handler = new Handler(this);
    /**
     * Runs on a worker thread that queryData starts. It counts deleted clients that match the
     * current client's database id, then posts a message with what set to 1 to handler. It reads
     * clientDao, so onCreate must have assigned that field first.
     */
    private Runnable queryRunnable = new Runnable() {

        public void run() {

            // With no database id there is nothing to look up, so duplicateFound keeps its false
            // value and only the message is sent.
            if (clientDao.getClientDBID() == null) {

            } else {
                // Any non-zero count, such as 1 or 3, sets the flag the same way; the count itself
                // is not kept.
                if (dataManager.countDeletedClients(clientDao.getClientDBID()) != 0) {
                    duplicateFound = true;
                }

            }
            // Both branches reach this point, so the main thread gets a message whether or not a
            // lookup took place.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };
    /**
     * Extras bundle of the launching intent. When it is null, onCreate finishes the activity and
     * returns before any other setup.
     */
    private Bundle intentExtras;

    /**
     * Index into the terms list from AppUtils. showClient overwrites it from the client or the
     * default terms before it is read.
     */
    private int termsIndex = 4;
    /**
     * Static reference to the live instance. Dialogs, resources and AppUtils calls in this class
     * go through it, so it must be set in onCreate before initView and showClient run.
     */
    public static Invoice_NewClientActivity activityInstance = null;
    /**
     * Database accessor taken from the application in onCreate. queryRunnable uses it for the
     * deleted-client count and saveClient uses it for the insert.
     */
    private DatabaseAccess dataManager = null;

    /**
     * Application object assigned in onCreate. It supplies the database accessor, the context for
     * analytics, the client slot that saveClient fills, and the pending-activity list that exit
     * finishes.
     */
    private MyApplication app;

    /**
     * Gives each of the fourteen text fields two listeners. A TextWatcher shows the field's clear
     * icon only when the text is non-empty and editing is true. A focus listener swaps the field
     * between viewing and editing. This is called once, at the end of initView, after every view
     * it uses has been looked up.
     */
    private void editChanged() {

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing "A" while editing is true gives length 1 and shows the icon. The
                // same text set by showClient while editing is still false hides it. Clearing the
                // field to "" hides the icon either way.
                if (s.length() > 0) {
                    if (editing) {
                        nameCancel.setVisibility(View.VISIBLE);
                    } else {
                        nameCancel.setVisibility(View.GONE);
                    }
                } else {
                    nameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus listener for the name field. It works like the listeners of the other fields,
        // except that it also keeps the header title in step with the name.
        nameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the trimmed text is copied to the mirror and to the header. The
                // EditText stays visible and keeps its untrimmed text, which is why saveClient
                // trims again when it reads it.
                if (!hasFocus) {
                    nameCancel.setVisibility(View.GONE);
                    nameTextView.setText(nameEditText.getText().toString().trim());

                    titleNameTextView.setText(nameEditText.getText().toString().trim());
                    // A name that trims to empty, such as "   ", hides the header; any other text
                    // shows it.
                    if ("".equals(nameEditText.getText().toString().trim())) {
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On focus gain the field enters editing: the mirror is hidden, the EditText
                    // and clear icon are shown, and the EditText is refilled from the mirror,
                    // which holds the text committed at the last focus loss.
                    editing = true;
                    nameTextView.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameCancel.setVisibility(View.VISIBLE);
                    // The refill replaces the EditText's current text with the trimmed mirror
                    // text. For example, " Acme " typed earlier was committed to the mirror as
                    // "Acme" and comes back as "Acme".
                    nameEditText.setText(nameTextView.getText().toString().trim());
                    nameEditText.requestFocus();
                    // Moves the cursor to the end. The trimmed length equals the full length here
                    // because the text was set already trimmed on the line above.
                    nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(nameEditText);
                }
            }
        });

        // Email watcher: the same clear-icon rule as the name field, so the icon appears only for
        // non-empty text once editing has begun.
        clientEmailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        clientEmailCancel.setVisibility(View.VISIBLE);
                    } else {
                        clientEmailCancel.setVisibility(View.GONE);
                    }
                } else {
                    clientEmailCancel.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Email focus listener: on loss it copies the trimmed address to emailTextView, and on
        // gain it refills from there and shows the keyboard. Unlike the name listener, it leaves
        // the header alone.
        clientEmailEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clientEmailCancel.setVisibility(View.GONE);
                    emailTextView.setText(clientEmailEditText.getText().toString().trim());
                } else {
                    editing = true;
                    emailTextView.setVisibility(View.GONE);
                    clientEmailEditText.setVisibility(View.VISIBLE);
                    clientEmailCancel.setVisibility(View.VISIBLE);
                    clientEmailEditText.setText(emailTextView.getText().toString().trim());
                    clientEmailEditText.requestFocus();
                    clientEmailEditText.setSelection(clientEmailEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(clientEmailEditText);
                }
            }
        });


        // Mobile watcher: the clear icon depends on the text length and on editing, as in the
        // fields above.
        clientMobileEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        clientMobileCancel.setVisibility(View.VISIBLE);
                    } else {
                        clientMobileCancel.setVisibility(View.GONE);
                    }
                } else {
                    clientMobileCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mobile focus listener: commits trimmed text to clientMobileTextView on loss, and on gain
        // enters editing with the cursor at the end.
        clientMobileEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clientMobileCancel.setVisibility(View.GONE);
                    clientMobileTextView.setText(clientMobileEditText.getText().toString().trim());
                } else {
                    editing = true;
                    clientMobileTextView.setVisibility(View.GONE);
                    clientMobileEditText.setVisibility(View.VISIBLE);
                    clientMobileCancel.setVisibility(View.VISIBLE);
                    clientMobileEditText.setText(clientMobileTextView.getText().toString().trim());
                    clientMobileEditText.requestFocus();
                    clientMobileEditText.setSelection(clientMobileEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(clientMobileEditText);
                }
            }
        });

        address1EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        address1Cancel.setVisibility(View.VISIBLE);
                    } else {
                        address1Cancel.setVisibility(View.GONE);
                    }
                } else {
                    address1Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        address1EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address1Cancel.setVisibility(View.GONE);
                    address1TextView.setText(address1EditText.getText().toString().trim());
                } else {
                    editing = true;
                    address1TextView.setVisibility(View.GONE);
                    address1EditText.setVisibility(View.VISIBLE);
                    address1Cancel.setVisibility(View.VISIBLE);
                    address1EditText.setText(address1TextView.getText().toString().trim());
                    address1EditText.requestFocus();
                    address1EditText.setSelection(address1EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address1EditText);
                }
            }
        });

        address2EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        address2Cancel.setVisibility(View.VISIBLE);
                    } else {
                        address2Cancel.setVisibility(View.GONE);
                    }
                } else {
                    address2Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        address2EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address2Cancel.setVisibility(View.GONE);
                    address2TextView.setText(address2EditText.getText().toString().trim());
                } else {
                    editing = true;
                    address2TextView.setVisibility(View.GONE);
                    address2EditText.setVisibility(View.VISIBLE);
                    address2Cancel.setVisibility(View.VISIBLE);
                    address2EditText.setText(address2TextView.getText().toString().trim());
                    address2EditText.requestFocus();
                    address2EditText.setSelection(address2EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address2EditText);
                }
            }
        });


        address3EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        address3Cancel.setVisibility(View.VISIBLE);
                    } else {
                        address3Cancel.setVisibility(View.GONE);
                    }
                } else {
                    address3Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        address3EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    address3Cancel.setVisibility(View.GONE);
                    address3TextView.setText(address3EditText.getText().toString().trim());
                } else {
                    editing = true;
                    address3TextView.setVisibility(View.GONE);
                    address3EditText.setVisibility(View.VISIBLE);
                    address3Cancel.setVisibility(View.VISIBLE);
                    address3EditText.setText(address3TextView.getText().toString().trim());
                    address3EditText.requestFocus();
                    address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(address3EditText);
                }
            }
        });


        // Shipping name watcher. copyBillingToShipping's setText also fires it, which is why that
        // method hides the icon again afterwards.
        shippingNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        shippingNameCancel.setVisibility(View.VISIBLE);
                    } else {
                        shippingNameCancel.setVisibility(View.GONE);
                    }
                } else {
                    shippingNameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Shipping name focus listener: commits trimmed text to shippingNameTextView on loss and
        // enters editing on gain.
        shippingNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingNameCancel.setVisibility(View.GONE);
                    shippingNameTextView.setText(shippingNameEditText.getText().toString().trim());
                } else {
                    editing = true;
                    shippingNameTextView.setVisibility(View.GONE);
                    shippingNameEditText.setVisibility(View.VISIBLE);
                    shippingNameCancel.setVisibility(View.VISIBLE);
                    shippingNameEditText.setText(shippingNameTextView.getText().toString().trim());
                    shippingNameEditText.requestFocus();
                    shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingNameEditText);
                }
            }
        });

        shippingAddress1EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        shippingAddress1Cancel.setVisibility(View.VISIBLE);
                    } else {
                        shippingAddress1Cancel.setVisibility(View.GONE);
                    }
                } else {
                    shippingAddress1Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shippingAddress1EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress1Cancel.setVisibility(View.GONE);
                    shippingAddress1TextView.setText(shippingAddress1EditText.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress1TextView.setVisibility(View.GONE);
                    shippingAddress1EditText.setVisibility(View.VISIBLE);
                    shippingAddress1Cancel.setVisibility(View.VISIBLE);
                    shippingAddress1EditText.setText(shippingAddress1TextView.getText().toString().trim());
                    shippingAddress1EditText.requestFocus();
                    shippingAddress1EditText.setSelection(shippingAddress1EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress1EditText);
                }
            }
        });


        shippingAddress2EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        shippingAddress2Cancel.setVisibility(View.VISIBLE);
                    } else {
                        shippingAddress2Cancel.setVisibility(View.GONE);
                    }
                } else {
                    shippingAddress2Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shippingAddress2EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress2Cancel.setVisibility(View.GONE);
                    shippingAddress2TextView.setText(shippingAddress2EditText.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress2TextView.setVisibility(View.GONE);
                    shippingAddress2EditText.setVisibility(View.VISIBLE);
                    shippingAddress2Cancel.setVisibility(View.VISIBLE);
                    shippingAddress2EditText.setText(shippingAddress2TextView.getText().toString().trim());
                    shippingAddress2EditText.requestFocus();
                    shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress2EditText);
                }
            }
        });


        shippingAddress3EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        shippingAddress3Cancel.setVisibility(View.VISIBLE);
                    } else {
                        shippingAddress3Cancel.setVisibility(View.GONE);
                    }
                } else {
                    shippingAddress3Cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shippingAddress3EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shippingAddress3Cancel.setVisibility(View.GONE);
                    shippingAddress3TextView.setText(shippingAddress3EditText.getText().toString().trim());
                } else {
                    editing = true;
                    shippingAddress3TextView.setVisibility(View.GONE);
                    shippingAddress3EditText.setVisibility(View.VISIBLE);
                    shippingAddress3Cancel.setVisibility(View.VISIBLE);
                    shippingAddress3EditText.setText(shippingAddress3TextView.getText().toString().trim());
                    shippingAddress3EditText.requestFocus();
                    shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(shippingAddress3EditText);
                }
            }
        });

        // Contact name watcher, with the same icon rule.
        contactEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        contactCancel.setVisibility(View.VISIBLE);
                    } else {
                        contactCancel.setVisibility(View.GONE);
                    }
                } else {
                    contactCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Contact focus listener: commits trimmed text to contactTextView on loss and enters
        // editing on gain.
        contactEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    contactCancel.setVisibility(View.GONE);
                    contactTextView.setText(contactEditText.getText().toString().trim());
                } else {
                    editing = true;
                    contactTextView.setVisibility(View.GONE);
                    contactEditText.setVisibility(View.VISIBLE);
                    contactCancel.setVisibility(View.VISIBLE);
                    contactEditText.setText(contactTextView.getText().toString().trim());
                    contactEditText.requestFocus();
                    contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(contactEditText);
                }
            }
        });

        // Phone watcher, with the same icon rule.
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        phoneCancel.setVisibility(View.VISIBLE);
                    } else {
                        phoneCancel.setVisibility(View.GONE);
                    }
                } else {
                    phoneCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Phone focus listener: commits on loss and refills from the mirror on gain.
        phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneCancel.setVisibility(View.GONE);
                    phoneTextView.setText(phoneEditText.getText().toString().trim());
                } else {
                    editing = true;
                    phoneTextView.setVisibility(View.GONE);
                    phoneEditText.setVisibility(View.VISIBLE);
                    phoneCancel.setVisibility(View.VISIBLE);
                    phoneEditText.setText(phoneTextView.getText().toString().trim());
                    phoneEditText.requestFocus();
                    phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(phoneEditText);
                }
            }
        });


        // Fax watcher, with the same icon rule.
        faxEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        faxCancel.setVisibility(View.VISIBLE);
                    } else {
                        faxCancel.setVisibility(View.GONE);
                    }
                } else {
                    faxCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fax focus listener: commits on loss and refills from the mirror on gain.
        faxEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    faxCancel.setVisibility(View.GONE);
                    faxTextView.setText(faxEditText.getText().toString().trim());
                } else {
                    editing = true;
                    faxTextView.setVisibility(View.GONE);
                    faxEditText.setVisibility(View.VISIBLE);
                    faxCancel.setVisibility(View.VISIBLE);
                    faxEditText.setText(faxTextView.getText().toString().trim());
                    faxEditText.requestFocus();
                    faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(faxEditText);
                }
            }
        });

        // Website watcher, the last of the fourteen, with the same icon rule.
        websiteEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (editing) {
                        websiteCancel.setVisibility(View.VISIBLE);
                    } else {
                        websiteCancel.setVisibility(View.GONE);
                    }
                } else {
                    websiteCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Website focus listener: commits trimmed text to websiteTextView on loss and enters
        // editing on gain.
        websiteEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    websiteCancel.setVisibility(View.GONE);
                    websiteTextView.setText(websiteEditText.getText().toString().trim());
                } else {
                    editing = true;
                    websiteTextView.setVisibility(View.GONE);
                    websiteEditText.setVisibility(View.VISIBLE);
                    websiteCancel.setVisibility(View.VISIBLE);
                    websiteEditText.setText(websiteTextView.getText().toString().trim());
                    websiteEditText.requestFocus();
                    websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(websiteEditText);
                }
            }
        });
    }


    /**
     * Common end of a successful save. When the extras flagged the client as changed, a change
     * event is tracked first. Then the application's pending activities are finished; this
     * activity joined that list in onCreate. The cancel button does not come here, because it
     * calls finish directly.
     */
    private void exit() {
        if (isChanged) {
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_CHANGE");
        }
        app.finishPendingActivities();
    }


    private void copyBillingToShipping() {
        if (!"".equals(nameEditText.getText().toString().trim())) {
            shippingNameEditText.setText(nameEditText.getText().toString().trim());
            shippingNameTextView.setText(nameEditText.getText().toString().trim());
            // Setting the icon to GONE after setText matters. setText fires the shipping watcher,
            // which shows the icon when editing is true, and this line overrides that.
            shippingNameCancel.setVisibility(View.GONE);
        }
        if (!"".equals(address1EditText.getText().toString().trim())) {
            shippingAddress1EditText.setText(address1EditText.getText().toString().trim());
            shippingAddress1TextView.setText(address1EditText.getText().toString().trim());
            shippingAddress1Cancel.setVisibility(View.GONE);
        }
        if (!"".equals(address2EditText.getText().toString().trim())) {
            shippingAddress2EditText.setText(address2EditText.getText().toString().trim());
            shippingAddress2TextView.setText(address2EditText.getText().toString().trim());
            shippingAddress2Cancel.setVisibility(View.GONE);
        }

        if (!"".equals(address3EditText.getText().toString().trim())) {
            shippingAddress3EditText.setText(address3EditText.getText().toString().trim());
            shippingAddress3TextView.setText(address3EditText.getText().toString().trim());
            shippingAddress3Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether saving may go ahead. A stored "transactionsType" of 0 grants access without
     * any check. Any other value, including the default 3 used when the key is absent, hands the
     * decision to AppUtils.checkPurchaseAccess along with the client count and fixed tag strings.
     */
    private boolean showPaywallIfNeeded(int size, int limit, AccessCallback callback) {
        int accesskind = prefs.getInt("transactionsType", 3);
        boolean hasAccess = true;
        if (accesskind != 0) {
            hasAccess = AppUtils.checkPurchaseAccess(app, Invoice_NewClientActivity.activityInstance, true, "PAY61_H", "_1ST_DETAIL_ADDCLIENT", size);
        }
        return hasAccess;
    }

    /**
     * Looks up every view, puts every field into typing mode, registers this activity as the click
     * listener, and finally calls editChanged. It needs prefs to be set and setContentView to have
     * run, because it reads a preference and looks up views in the inflated layout.
     */
    private void initView() {
        // Read once here, so a change to the preference made later while this screen is open is
        // not picked up.
        invoiceType = prefs.getString("invoiceType", "");
        cancelButton = findViewById(R.id.client_cancel);
        saveButton = findViewById(R.id.client_save);
        titleLayout = findViewById(R.id.client_title_layout);
        titleIcon = findViewById(R.id.client_icon_imageview);
        titleNameTextView = findViewById(R.id.client_title_name);

        basicTitle = findViewById(R.id.basic_title);
        nameLayout = findViewById(R.id.client_name_layout);
        nameTextView = findViewById(R.id.client_name_textview);
        nameEditText = findViewById(R.id.client_name_edittext);
        nameCancel = findViewById(R.id.client_name_cancel);

        emailLayout = findViewById(R.id.client_email_layout);
        emailTextView = findViewById(R.id.client_email_textview);
        clientEmailEditText = findViewById(R.id.client_email_edittext);
        clientEmailCancel = findViewById(R.id.client_email_cancel);

        clientMobileLayout = findViewById(R.id.client_mobile_layout);
        clientMobileTextView = findViewById(R.id.client_mobile_textview);
        clientMobileEditText = findViewById(R.id.client_mobile_edittext);
        clientMobileCancel = findViewById(R.id.client_mobile_cancel);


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

        // Every field starts in typing mode, with the EditText shown and its mirror hidden. The
        // focus listeners and row taps only ever hide mirrors, so the EditTexts remain the visible
        // views from here on.
        nameEditText.setVisibility(View.VISIBLE);
        nameTextView.setVisibility(View.GONE);

        clientEmailEditText.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.GONE);

        clientMobileEditText.setVisibility(View.VISIBLE);
        clientMobileTextView.setVisibility(View.GONE);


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


        // Rows, clear icons and buttons all send their clicks to onClick, which tells them apart
        // by view id. The ids in the layout must match the cases there.
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nameCancel.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        clientEmailCancel.setOnClickListener(this);
        clientMobileLayout.setOnClickListener(this);
        clientMobileCancel.setOnClickListener(this);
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
        // Runs last so that every EditText, mirror and icon the listeners refer to is already
        // assigned.
        editChanged();
    }

    /**
     * Message code that makes handleMessage call saveClient. The background query posts a
     * different code, 1.
     */
    private final int saveMessageWhat = 1001;

    /**
     * Builds a fresh ClientDao from the current EditText contents rather than the mirrors, so text
     * typed into a field that still has focus is included. Only the database id comes from the
     * loaded client. The record is then inserted, uploaded and handed to the application, and exit
     * closes the flow.
     */
    private void saveClient() {
        // The create event is tracked on every save, whether the client was new or existing. exit
        // may add a change event after it.
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_CREATE");
        // This local variable shadows the field of the same name, which is why the next line
        // writes this.clientDao to copy the id from the loaded client.
        ClientDao clientDao = new ClientDao();
        clientDao.setClientDBID(this.clientDao.getClientDBID());
        clientDao.setCompany(nameEditText.getText().toString().trim());
        clientDao.setEmail(clientEmailEditText.getText().toString().trim());
        clientDao.setNowMobile(clientMobileEditText.getText().toString().trim());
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
        // Terms are rebuilt from termsIndex, which showClient or the terms dialog set.
        // Concatenating with "" turns the returned value into a String.
        clientDao.setTerms(AppUtils.getTermsByIndex(termsIndex) + "");
        clientDao.setNote(noteEditText.getText().toString().trim());
        // Fixed bookkeeping values for storage and sync: sync status 0, update tag 1 and delete
        // flag 0, plus the formatted access date, the current time in milliseconds and the app
        // version.
        clientDao.setSyncStatus(0);
        clientDao.setUpdataTag(1);
        clientDao.setAccessDate(AppUtils.formatAccessDate(new Date()));
        clientDao.setAccessDatetime(System.currentTimeMillis());
        clientDao.setIsDelete(0);
        clientDao.setDataCreationVersion(AppUtils.getAppVersion(Invoice_NewClientActivity.activityInstance));
        // The order is insert, upload, hand to the application, then exit. exit finishes the
        // pending activities, so it has to stay last.
        dataManager.insertClient(clientDao);
        SyncManager.uploadClient(clientDao, app);
        app.setClientDao(clientDao);
        exit();

    }

    /**
     * Copies a client's values into each EditText and its mirror. A null client or a null value
     * clears the pair to "", with one exception: the name. Terms fall back to the saved default,
     * and the note is written only to its EditText.
     */
    private void showClient(ClientDao showClientDao) {
        // The name is written only when both the client and its company are non-null. Otherwise
        // the name fields and the header keep whatever they already held.
        if (!(showClientDao == null || showClientDao.getCompany() == null)) {
            titleNameTextView.setText(showClientDao.getCompany());
            nameTextView.setText(showClientDao.getCompany());
            nameEditText.setText(showClientDao.getCompany());
            // An empty company hides the header: "" gives GONE and "Acme" gives VISIBLE.
            if ("".equals(showClientDao.getCompany())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }

        // From here on a null client and a null value are handled alike: both views of the pair
        // are set to "".
        if (showClientDao == null || showClientDao.getEmail() == null) {
            clientEmailEditText.setText("");
            emailTextView.setText("");
        } else {
            emailTextView.setText(showClientDao.getEmail());
            clientEmailEditText.setText(showClientDao.getEmail());
        }


        if (showClientDao == null || showClientDao.getNowMobile() == null) {
            clientMobileEditText.setText("");
            clientMobileTextView.setText("");
        } else {
            clientMobileEditText.setText(showClientDao.getNowMobile());
            clientMobileTextView.setText(showClientDao.getNowMobile());
        }


        if (showClientDao == null || showClientDao.getBillingAreaAddress() == null) {
            address1EditText.setText("");
            address1TextView.setText("");
        } else {
            address1TextView.setText(showClientDao.getBillingAreaAddress());
            address1EditText.setText(showClientDao.getBillingAreaAddress());
        }

        if (showClientDao == null || showClientDao.getBillingCityAddress() == null) {
            address2EditText.setText("");
            address2TextView.setText("");
        } else {
            address2EditText.setText(showClientDao.getBillingCityAddress());
            address2TextView.setText(showClientDao.getBillingCityAddress());
        }

        if (showClientDao == null || showClientDao.getBillingCountryAddress() == null) {
            address3EditText.setText("");
            address3TextView.setText("");
        } else {
            address3EditText.setText(showClientDao.getBillingCountryAddress());
            address3TextView.setText(showClientDao.getBillingCountryAddress());
        }

        if (showClientDao == null || showClientDao.getShippingTo() == null) {
            shippingNameEditText.setText("");
            shippingNameTextView.setText("");
        } else {
            shippingNameEditText.setText(showClientDao.getShippingTo());
            shippingNameTextView.setText(showClientDao.getShippingTo());
        }

        if (showClientDao == null || showClientDao.getShippingAreaAddress() == null) {
            shippingAddress1EditText.setText("");
            shippingAddress1TextView.setText("");
        } else {
            shippingAddress1EditText.setText(showClientDao.getShippingAreaAddress());
            shippingAddress1TextView.setText(showClientDao.getShippingAreaAddress());
        }

        if (showClientDao == null || showClientDao.getShippingCityAddress() == null) {
            shippingAddress2EditText.setText("");
            shippingAddress2TextView.setText("");
        } else {
            shippingAddress2EditText.setText(showClientDao.getShippingCityAddress());
            shippingAddress2TextView.setText(showClientDao.getShippingCityAddress());
        }

        if (showClientDao == null || showClientDao.getShippingCounrtyAddress() == null) {
            shippingAddress3EditText.setText("");
            shippingAddress3TextView.setText("");
        } else {
            shippingAddress3EditText.setText(showClientDao.getShippingCounrtyAddress());
            shippingAddress3TextView.setText(showClientDao.getShippingCounrtyAddress());
        }

        if (showClientDao == null || showClientDao.getContactName() == null) {
            contactEditText.setText("");
            contactTextView.setText("");
        } else {
            contactEditText.setText(showClientDao.getContactName());
            contactTextView.setText(showClientDao.getContactName());
        }

        if (showClientDao == null || showClientDao.getNowPhone() == null) {
            phoneEditText.setText("");
            phoneTextView.setText("");
        } else {
            phoneEditText.setText(showClientDao.getNowPhone());
            phoneTextView.setText(showClientDao.getNowPhone());
        }

        if (showClientDao == null || showClientDao.getFax() == null) {
            faxEditText.setText("");
            faxTextView.setText("");
        } else {
            faxEditText.setText(showClientDao.getFax());
            faxTextView.setText(showClientDao.getFax());
        }

        if (showClientDao == null || showClientDao.getWebsite() == null) {
            websiteEditText.setText("");
            websiteTextView.setText("");
        } else {
            websiteEditText.setText(showClientDao.getWebsite());
            websiteTextView.setText(showClientDao.getWebsite());
        }

        // The client has no terms, so the "setting_defaultterms" preference is used for both
        // termsIndex and the label, or "30 Days" when that preference is unset.
        if (showClientDao == null || showClientDao.getTerms() == null) {
            String defaultTerms = prefs.getString("setting_defaultterms", "30 Days");
            termsIndex = AppUtils.getTermsIndex(defaultTerms);
            termsTextView.setText(AppUtils.getTermsDisplayName(Invoice_NewClientActivity.activityInstance, defaultTerms));
        } else {
            // Stored terms set the index directly, while the label is built from the normalised
            // form of the same value.
            termsIndex = AppUtils.getTermsIndex(showClientDao.getTerms());
            termsTextView.setText(AppUtils.getTermsDisplayName(Invoice_NewClientActivity.activityInstance, AppUtils.normalizeTerms(showClientDao.getTerms())));
        }
        // A null note clears the note field, so nothing left from an earlier call stays on screen.
        if (showClientDao == null || showClientDao.getNote() == null) {
            noteEditText.setText("");
        } else {
            noteEditText.setText(showClientDao.getNote());
        }
    }


    /**
     * Shows the terms list as a single-choice dialog with the current termsIndex preselected.
     * Picking item n sets termsIndex to n and the label to entry n of the list, then closes the
     * dialog. Closing the dialog without picking changes nothing.
     */
    private void showTermsDialog() {
        int index = termsIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(Invoice_NewClientActivity.activityInstance);
        builder.setSingleChoiceItems(AppUtils.getTermsItems(Invoice_NewClientActivity.activityInstance), index,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        termsIndex = item;
                        // The label comes from the same item array the dialog shows, not from
                        // getTermsDisplayName as in showClient.
                        termsTextView.setText(AppUtils.getTermsItems(Invoice_NewClientActivity.activityInstance)[item]);
                        dialog.dismiss();

                    }
                }).setTitle(Invoice_NewClientActivity.activityInstance.getResources().getString(R.string.term));
        builder.create().show();
    }


    /**
     * Dispatches every click registered in initView by view id. Clear icons empty their EditText,
     * and the watcher then hides the icon because the length is 0. Row taps switch their field
     * into editing. The remaining cases handle cancel, save, the show-more toggle, the terms
     * picker and the billing copy.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_cancel:
                // Closes without saving and without tracking any event.
                finish();
                break;
            case R.id.client_save:
                // The keyboard is hidden before any warning dialog appears or the save runs.
                DialogUtils.hideKeyboard(activityInstance, nameEditText);
                // Checks run in order and stop at the first failure: an empty trimmed name, then a
                // non-empty email that fails AppUtils.isValidEmail, then purchase access. A blank
                // email passes, so name "Acme" with email "" goes straight to the access check.
                if ("".equals(nameEditText.getText().toString().trim())) {
                    DialogUtils.showEmptyFieldWarning(activityInstance, activityInstance.getResources().getString(R.string.name));
                } else if (!"".equals(clientEmailEditText.getText().toString().trim()) && !AppUtils.isValidEmail(clientEmailEditText.getText().toString().trim())) {
                    DialogUtils.showWarning(activityInstance, activityInstance.getResources().getString(R.string.textview_emailaddressiserror));
                } else if (showPaywallIfNeeded(clientSize, 0, new AccessCallback(){})) {
                    saveClient();
                }
                break;
            // Clearing leaves the mirror TextView as it was until the field next loses focus.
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
            case R.id.client_name_cancel:
                nameEditText.setText("");
                break;
            case R.id.client_email_cancel:
                clientEmailEditText.setText("");
                break;
            case R.id.client_mobile_cancel:
                clientMobileEditText.setText("");
                break;
            // Row tap: the same switch into editing as the focus listener, but the EditText is
            // refilled from the mirror only when it does not have focus yet. This keeps text typed
            // since the last focus loss from being replaced by the older mirror value.
            case R.id.client_address1_layout:
                editing = true;
                address1TextView.setVisibility(View.GONE);
                address1EditText.setVisibility(View.VISIBLE);
                address1Cancel.setVisibility(View.VISIBLE);
                // When the field is already focused, its EditText holds newer text than the
                // mirror, so the refill is skipped.
                if (!address1EditText.hasFocus()) {
                    address1EditText.setText(address1TextView.getText().toString().trim());
                }
                // If the field was not focused, requestFocus also fires the focus listener, which
                // refills from the mirror again. Both copies carry the same text at that point, so
                // nothing is lost.
                address1EditText.requestFocus();
                address1EditText.setSelection(address1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1EditText);
                break;
            case R.id.client_address2_layout:
                editing = true;
                address2TextView.setVisibility(View.GONE);
                address2EditText.setVisibility(View.VISIBLE);
                address2Cancel.setVisibility(View.VISIBLE);
                if (!address2EditText.hasFocus()) {
                    address2EditText.setText(address2TextView.getText().toString().trim());
                }
                address2EditText.requestFocus();
                address2EditText.setSelection(address2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2EditText);
                break;
            case R.id.client_address3_layout:
                editing = true;
                address3TextView.setVisibility(View.GONE);
                address3EditText.setVisibility(View.VISIBLE);
                address3Cancel.setVisibility(View.VISIBLE);
                if (!address3EditText.hasFocus()) {
                    address3EditText.setText(address3TextView.getText().toString().trim());
                }
                address3EditText.requestFocus();
                address3EditText.setSelection(address3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3EditText);
                break;
            case R.id.client_shipping_name_layout:
                editing = true;
                shippingNameTextView.setVisibility(View.GONE);
                shippingNameEditText.setVisibility(View.VISIBLE);
                shippingNameCancel.setVisibility(View.VISIBLE);
                if (!shippingNameEditText.hasFocus()) {
                    shippingNameEditText.setText(shippingNameTextView.getText().toString().trim());
                }
                shippingNameEditText.requestFocus();
                shippingNameEditText.setSelection(shippingNameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingNameEditText);
                break;
            case R.id.client_shipping_address1_layout:
                editing = true;
                shippingAddress1TextView.setVisibility(View.GONE);
                shippingAddress1EditText.setVisibility(View.VISIBLE);
                shippingAddress1Cancel.setVisibility(View.VISIBLE);
                if (!shippingAddress1EditText.hasFocus()) {
                    shippingAddress1EditText.setText(shippingAddress1TextView.getText().toString().trim());
                }
                shippingAddress1EditText.requestFocus();
                shippingAddress1EditText.setSelection(shippingAddress1EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress1EditText);
                break;
            case R.id.client_shipping_address2_layout:
                editing = true;
                shippingAddress2TextView.setVisibility(View.GONE);
                shippingAddress2EditText.setVisibility(View.VISIBLE);
                shippingAddress2Cancel.setVisibility(View.VISIBLE);
                if (!shippingAddress2EditText.hasFocus()) {
                    shippingAddress2EditText.setText(shippingAddress2TextView.getText().toString().trim());
                }
                shippingAddress2EditText.requestFocus();
                shippingAddress2EditText.setSelection(shippingAddress2EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress2EditText);
                break;
            case R.id.client_shipping_address3_layout:
                editing = true;
                shippingAddress3TextView.setVisibility(View.GONE);
                shippingAddress3EditText.setVisibility(View.VISIBLE);
                shippingAddress3Cancel.setVisibility(View.VISIBLE);
                if (!shippingAddress3EditText.hasFocus()) {
                    shippingAddress3EditText.setText(shippingAddress3TextView.getText().toString().trim());
                }
                shippingAddress3EditText.requestFocus();
                shippingAddress3EditText.setSelection(shippingAddress3EditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingAddress3EditText);
                break;
            case R.id.client_contact_layout:
                editing = true;
                contactTextView.setVisibility(View.GONE);
                contactEditText.setVisibility(View.VISIBLE);
                contactCancel.setVisibility(View.VISIBLE);
                if (!contactEditText.hasFocus()) {
                    contactEditText.setText(contactTextView.getText().toString().trim());
                }
                contactEditText.requestFocus();
                contactEditText.setSelection(contactEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(contactEditText);
                break;
            case R.id.client_phone_layout:
                editing = true;
                phoneTextView.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.VISIBLE);
                phoneCancel.setVisibility(View.VISIBLE);
                if (!phoneEditText.hasFocus()) {
                    phoneEditText.setText(phoneTextView.getText().toString().trim());
                }
                phoneEditText.requestFocus();
                phoneEditText.setSelection(phoneEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(phoneEditText);
                break;
            case R.id.client_fax_layout:
                editing = true;
                faxTextView.setVisibility(View.GONE);
                faxEditText.setVisibility(View.VISIBLE);
                faxCancel.setVisibility(View.VISIBLE);
                if (!faxEditText.hasFocus()) {
                    faxEditText.setText(faxTextView.getText().toString().trim());
                }
                faxEditText.requestFocus();
                faxEditText.setSelection(faxEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(faxEditText);
                break;
            case R.id.client_website_layout:
                editing = true;
                websiteTextView.setVisibility(View.GONE);
                websiteEditText.setVisibility(View.VISIBLE);
                websiteCancel.setVisibility(View.VISIBLE);
                if (!websiteEditText.hasFocus()) {
                    websiteEditText.setText(websiteTextView.getText().toString().trim());
                }
                websiteEditText.requestFocus();
                websiteEditText.setSelection(websiteEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(websiteEditText);
                break;
            // Name row: the same steps as the other rows. The header changes only when the name
            // field loses focus, not here.
            case R.id.client_name_layout:
                editing = true;
                nameTextView.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                nameCancel.setVisibility(View.VISIBLE);
                // The focus check protects a name still being typed from being replaced by the
                // older committed value.
                if (!nameEditText.hasFocus()) {
                    nameEditText.setText(nameTextView.getText().toString().trim());
                }
                nameEditText.requestFocus();
                nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(nameEditText);
                break;
            case R.id.client_email_layout:
                editing = true;
                emailTextView.setVisibility(View.GONE);
                clientEmailEditText.setVisibility(View.VISIBLE);
                clientEmailCancel.setVisibility(View.VISIBLE);
                if (!clientEmailEditText.hasFocus()) {
                    clientEmailEditText.setText(emailTextView.getText().toString().trim());
                }
                clientEmailEditText.requestFocus();
                clientEmailEditText.setSelection(clientEmailEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(clientEmailEditText);
                break;
            case R.id.client_mobile_layout:
                editing = true;
                clientMobileTextView.setVisibility(View.GONE);
                clientMobileEditText.setVisibility(View.VISIBLE);
                clientMobileCancel.setVisibility(View.VISIBLE);
                if (!clientMobileEditText.hasFocus()) {
                    clientMobileEditText.setText(clientMobileTextView.getText().toString().trim());
                }
                clientMobileEditText.requestFocus();
                clientMobileEditText.setSelection(clientMobileEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(clientMobileEditText);
                break;
            // Toggles the extra section. When it is hidden, it is shown and the show-more row is
            // hidden; otherwise the reverse happens.
            case R.id.client_showmore_layout:
                if (moreLayout.getVisibility() == View.GONE) {
                    showMoreLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    showMoreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                }

                break;
            // Opens the single-choice terms dialog, which preselects the current termsIndex.
            case R.id.client_terms_layout:
                showTermsDialog();
                break;
            // Copies only the billing values that are non-empty, so existing shipping text
            // survives blank billing lines.
            case R.id.copy_billing_btn:
                copyBillingToShipping();
                break;
            default:
                break;
        }
    }


    /**
     * Sets up the screen in a fixed order: transition, extras, registration with the application,
     * static instance, application services and preferences, orientation, layout, views, then
     * client data. Running showClient before initView, or initView before setContentView or before
     * prefs is set, would leave views or fields unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);

        intentExtras = getIntent().getExtras();
        // Without extras there is no client to show, so the activity finishes and returns before
        // any view is touched.
        if (intentExtras == null) {
            finish();
            return;
        }
        // The extras are read with the keys exactly as spelled here. Missing int and boolean
        // values default to 0 and false.
        clientDao = (ClientDao) intentExtras.get("EXSIT_CLIENTDAO");
        clientSize = intentExtras.getInt("Client_Size", 0);
        isNewCreate = intentExtras.getBoolean("Client_IsNewCreate", false);
        isChanged = intentExtras.getBoolean("Client_isChange", false);

        // finish only requests closing. With no return here the rest of setup still runs, and
        // showClient accepts null by blanking the fields.
        if (clientDao == null) {
            finish();
        }

        // Added to both application lists. After a save, exit calls app.finishPendingActivities,
        // which works on the pending list this line adds to.
        MyApplication.activityStack.add(Invoice_NewClientActivity.this);
        MyApplication.pendingActivities.add(Invoice_NewClientActivity.this);

        Invoice_NewClientActivity.activityInstance = this;
        app = (MyApplication) getApplication();
        dataManager = app.getDatabaseAccess();
        // Preferences are opened before the orientation check and before initView, which reads
        // invoiceType from them.
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait
        if (!prefs.getBoolean("isPad", false))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_invoice_clientdetail);
        AppUtils.setStatusBarColor(this, this.getColor(R.color.color_ffEDEDED));
        initView();
        // Reset before showClient so the text watchers fired by its setText calls keep every clear
        // icon hidden until the user starts editing.
        editing = false;
        showClient(clientDao);
    }

    /**
     * Every resume asks for the background query, but queryData starts it only on the first call.
     */
    @Override
    protected void onResume() {
        super.onResume();

        queryData();


    }

    /**
     * Starts queryRunnable on a new plain thread. queryStarted is set first, on the main thread,
     * so a later resume sees it even before the thread has run.
     */
    private void queryData() {
        if (!queryStarted) {
            queryStarted = true;
            new Thread(queryRunnable).start();
        }
    }

    /**
     * Runs on the main thread for messages sent to handler. Only saveMessageWhat triggers
     * saveClient; any other code, such as the 1 posted by queryRunnable, does nothing here.
     * Returning false lets Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == this.saveMessageWhat) {
            saveClient();
        }
        return false;
    }

    /**
     * Every call to finish on this activity, including the cancel button and the early exits in
     * onCreate, goes through here, so the transition helper runs after super.finish each time.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
