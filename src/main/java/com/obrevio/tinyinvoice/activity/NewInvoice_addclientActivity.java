/*
 * Lets the user pick an existing client or enter a new one for an invoice, then hands the chosen
 * ClientDao to the application object and closes. On resume a background thread loads and sorts
 * all clients from DatabaseAccess and posts message 1, whose handler copies them into the lists
 * behind the suggestion ListView and the three shortcut labels. Typing in the name box filters by
 * company substring; choosing a suggestion, a shortcut, an exact name match or an imported phone
 * contact goes through fillForm, which copies the client into paired label and editor views and
 * records it in selectedClients. On save, an unchanged selected client is returned as is, a
 * changed one raises a dialog that may update its database row, and a new name is inserted after a
 * client limit check. The searchMode and suppressTextWatch flags must be set before fillForm so
 * that its own setText calls neither re-run the filter nor show clear icons.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ClientNameAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;

import app.db.DatabaseAccess;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

/**
 * Handles clicks for every tappable view registered in initView, and implements Handler.Callback
 * so the load thread's result message is processed on the main thread, where the Handler field was
 * created.
 */
@Deprecated
public class NewInvoice_addclientActivity extends com.obrevio.tinyinvoice.activity.BaseActivity
    implements View.OnClickListener, Handler.Callback {
  /**
   * Static handle to the live screen, set in onCreate and used as the Context for dialogs, term
   * lookups and the client limit check; it keeps pointing at the most recently created instance.
   */
  public static NewInvoice_addclientActivity instance;
  private ImageView backButton;
  private TextView titleText;
  private TextView saveButton;
  private TextView moreClientText;
  private ListView clientListView;
  private TextView client1Text;
  private TextView client2Text;
  private TextView client3Text;
  private EditText searchEdit;
  private RelativeLayout clientListLayout;
  private RelativeLayout searchLayout;
  private TextView searchTextView;
  private ScrollView scrollView;
  private LinearLayout threeClientLayout;
  private RelativeLayout emailLayout;
  private EditText emailEdit;
  private TextView emailText;
  private RelativeLayout address1Layout;
  private RelativeLayout address2Layout;
  private RelativeLayout address3Layout;
  private RelativeLayout shipping1Layout;
  private RelativeLayout shipping2Layout;
  private RelativeLayout shipping3Layout;
  private EditText address1Edit;
  private EditText address2Edit;
  private EditText address3Edit;
  private TextView address1Text;
  private TextView address2Text;
  private TextView address3Text;
  private EditText shipping1Edit;
  private EditText shipping2Edit;
  private EditText shipping3Edit;
  private TextView shipping1Text;
  private TextView shipping2Text;
  private TextView shipping3Text;
  private ClientNameAdapter clientAdapter;
  private ImageView importButton;
  private ImageView address1Cancel;
  private ImageView address2Cancel;
  private ImageView address3Cancel;
  private ImageView emailCancel;
  private ImageView shipping1Cancel;
  private ImageView shipping2Cancel;
  private ImageView shipping3Cancel;
  private LinearLayout moreLayout;
  private TextView showMoreText;
  private RelativeLayout contactLayout;
  private EditText contactEdit;
  private TextView contactText;
  private ImageView contactCancel;
  private RelativeLayout phoneLayout;
  private EditText phoneEdit;
  private TextView phoneText;
  private ImageView phoneCancel;
  private RelativeLayout mobileLayout;
  private EditText mobileEdit;
  private TextView mobileText;
  private ImageView mobileCancel;
  private RelativeLayout faxLayout;
  private EditText faxEdit;
  private TextView faxText;
  private ImageView faxCancel;
  private RelativeLayout websiteLayout;
  private EditText websiteEdit;
  private TextView websiteText;
  private ImageView websiteCancel;
  private RelativeLayout termLayout;
  private TextView termText;
  private RelativeLayout noteLayout;
  private EditText noteEdit;
  private RelativeLayout shippingNameLayout;
  private EditText shippingNameEdit;
  private TextView shippingNameText;
  private ImageView shippingNameCancel;
  /**
   * Every client from the last database load, sorted by company; the load thread refills it, and
   * it seeds displayedClients and supplies the count passed to the client limit check.
   */
  private ArrayList<ClientDao> loadedClients = new ArrayList<>();
  /**
   * Backing list of the suggestion adapter; it is cleared and refilled in place, never replaced,
   * so notifyDataSetChanged is enough to redraw the ListView.
   */
  private ArrayList<ClientDao> displayedClients = new ArrayList<>();
  /**
   * Maps company name to client and is rebuilt by each load; used for exact-match selection when
   * the user presses Done or Save, and to detect that an imported contact already exists.
   */
  private HashMap<String, ClientDao> clientsByCompany = new HashMap<>();
  /**
   * Staging copy filled on the load thread and copied into recentClients on the main thread when
   * message 1 arrives.
   */
  private ArrayList<ClientDao> clientList = new ArrayList<>();
  /**
   * Full sorted client list as seen by the main thread; its first three entries feed the shortcut
   * labels, and it is the pool the name filter searches.
   */
  private ArrayList<ClientDao> recentClients = new ArrayList<>();
  /**
   * Holds zero or one client, the existing record currently chosen. Empty means Save treats the
   * form as a new client; element 0 supplies the id and timestamps when an edit is written back.
   */
  private ArrayList<ClientDao> selectedClients = new ArrayList<>();
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  private Handler handler = new Handler(this);
  /**
   * When true, edits to the name box filter suggestions and drop the current selection. Callers
   * set it false before fillForm, so fillForm's programmatic setText only flips it back to true
   * instead of clearing the client just selected.
   */
  private boolean searchMode = true;
  /**
   * Guards queryData so only one load thread runs at a time; handleMessage clears it once the
   * results are applied.
   */
  private boolean queryRunning = false;
  private MyApplication app;
  /**
   * When true, fillForm leaves selectedClients alone, so a blank form or an imported contact with
   * no matching company is saved as a new record.
   */
  private boolean isNewClient = false;
  /**
   * Per-contact scratch lists filled by loadContactFromUri; only element 0 of each is used.
   * postalCodes receives the country column, which ends up in the billing country field.
   */
  private ArrayList<String> postalStreets = new ArrayList<>();
  private ArrayList<String> postalCities = new ArrayList<>();
  private ArrayList<String> postalCodes = new ArrayList<>();
  private ArrayList<String> emailAddresses = new ArrayList<>();
  private ArrayList<String> phoneNumbers = new ArrayList<>();
  private ArrayList<String> mobileNumbers = new ArrayList<>();
  private ArrayList<String> faxNumbers = new ArrayList<>();
  private ArrayList<String> websites = new ArrayList<>();
  private ArrayList<String> notes = new ArrayList<>();
  /**
   * Display name of the last imported contact; the previous import's name is kept when a new
   * contact's name is empty.
   */
  private String contactDisplayName = "";
  /**
   * First value taken from each scratch list during an import. Each is reset to empty before every
   * import, so a contact that lacks an item yields an empty field.
   */
  private String firstStreet = "";
  private String firstCity = "";
  private String firstPostcode = "";
  private String firstEmail = "";
  private String firstPhone = "";
  private String firstMobile = "";
  private String firstFax = "";
  private String firstWebsite = "";
  private String firstNote = "";
  /**
   * Set by fillForm so the text watchers hide, rather than show, the clear icons while fields are
   * filled programmatically; tapping any field row clears it again.
   */
  private boolean suppressTextWatch = false;
  private final int saveWhat = 1001;
  /**
   * True when the database reports deleted records for the selected client's id; saveClient then
   * writes sync status and the delete flag as 1 instead of 0.
   */
  private boolean hasSyncedRecords;
  /**
   * Index into the term list used by AppUtils; fillForm overwrites it from the client or from the
   * default terms preference, and the term dialog updates it.
   */
  private int termIndex = 4;
  /**
   * Intent extras; when present, the screen opens in edit mode on the client stored under
   * EXSIT_CLIENTDAO.
   */
  private Bundle extras;
  /**
   * Placement and detail tags filled by setAdTags and passed to the client limit check.
   */
  String adPlacement;
  String adDetail;
  private DatabaseAccess databaseAccess;

  /**
   * hasSyncedRecords starts false; only the load thread sets it.
   */
  public NewInvoice_addclientActivity() {
    this.hasSyncedRecords = false;
  }

  /**
   * Sorts in place by company using a US-locale Collator, so the order follows collation rules
   * rather than raw char codes: "apple" sorts before "Banana", which plain String.compareTo would
   * put after it. Null clients and null companies compare as empty strings and so sort first. Null
   * or empty lists are left untouched.
   */
  private void sortByCompany(ArrayList<ClientDao> clients) {
    if (clients != null && clients.size() > 0) {
      Collections.sort(clients, new Comparator<ClientDao>() {
        public int compare(ClientDao first, ClientDao second) {
          String firstCompany = first == null ? "" : first.getCompany();
          String secondCompany = second == null ? "" : second.getCompany();
          if (firstCompany == null) {
            firstCompany = "";
          }

          if (secondCompany == null) {
            secondCompany = "";
          }

          // A fresh Collator is taken for each comparison, and its result is mapped to -1, 1 or 0;
          // equal collation keys return 0, so such clients keep their relative order because
          // Collections.sort is stable.
          Collator collator = Collator.getInstance(Locale.US);
          if (collator != null && collator.compare(firstCompany, secondCompany) < 0) {
            return -1;
          } else {
            return collator != null && collator.compare(firstCompany, secondCompany) > 0 ? 1 : 0;
          }
        }
      });
    }

  }

  /**
   * Builds a client from the form for the record in selectedClients, which must hold one element.
   * The id, objectId and update timestamps come from that record so the update targets the same
   * row; everything else comes from the editors, with the access date stamped now. With
   * saveChanges true the row is updated and uploaded; with false nothing is written, but the
   * edited copy is still handed to the application object for this invoice before the screen
   * closes.
   */
  private void saveClient(boolean saveChanges) {
    ClientDao client = new ClientDao();
    client.setClientDBID(this.selectedClients.get(0).getClientDBID());
    client.setObjectId(this.selectedClients.get(0).getObjectId());
    // Stores the terms value for the index chosen in the dialog or loaded by fillForm.
    String str = "" + AppUtils.termsForIndex(this.termIndex);
    client.setTerms(str);
    client.setContactName(this.contactEdit.getText().toString().trim());
    client.setBillingAreaAddress(this.address1Edit.getText().toString().trim());
    client.setUpdatedAt(this.selectedClients.get(0).getUpdatedAt());
    client.setUpdatedAttime(this.selectedClients.get(0).getUpdatedAttime());
    client.setBillingCityAddress(this.address2Edit.getText().toString().trim());
    client.setShippingCounrtyAddress(this.shipping3Edit.getText().toString().trim());
    client.setAccessDate(AppUtils.formatDate(new Date()));
    long time = System.currentTimeMillis();
    client.setAccessDatetime(time);
    client.setNote(this.noteEdit.getText().toString().trim());
    client.setNowPhone(this.phoneEdit.getText().toString().trim());
    client.setNowMobile(this.mobileEdit.getText().toString().trim());
    client.setShippingAreaAddress(this.shipping1Edit.getText().toString().trim());
    client.setBillingCountryAddress(this.address3Edit.getText().toString().trim());
    client.setWebsite(this.websiteEdit.getText().toString().trim());
    client.setShippingCityAddress(this.shipping2Edit.getText().toString().trim());
    client.setEmail(this.emailEdit.getText().toString().trim());
    // The company is the trimmed text of the name box.
    String str3 = this.searchEdit.getText().toString().trim();
    client.setCompany(str3);
    client.setFax(this.faxEdit.getText().toString().trim());
    client.setShippingTo(this.shippingNameEdit.getText().toString().trim());
    int syncStatus = 0;
    // An update is tagged with updataTag 1. Sync status and the delete flag are both 1 when the
    // last load set hasSyncedRecords, and both 0 otherwise.
    if (saveChanges) {
      client.setUpdataTag(1);
      if (this.hasSyncedRecords) {
        syncStatus = 1;
        client.setSyncStatus(syncStatus);
        client.setIsDelete(syncStatus);
      } else{
        client.setSyncStatus(syncStatus);
        client.setIsDelete(syncStatus);
      }
      // Writes locally first, then uploads through SyncManager with the application object.
      this.databaseAccess.updateClient(client);
      SyncManager.uploadClient(client,app);
    }

    // Runs for both dialog answers, so the invoice always receives the form's values.
    this.app.setClientDao(client);
    this.finish();
  }

  /**
   * Attaches the same pair of listeners to each optional field editor. A text watcher shows the
   * field's clear icon only when the text is non-empty and suppressTextWatch is off. A focus
   * listener, when the editor loses focus, hides the editor and its icon and shows the label with
   * the trimmed text. The onClick row handlers do the reverse, so each field appears either as a
   * label or as an editor. The method ends by resetting the form to a blank new client.
   */
  private void editChanged() {
    this.emailEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          AppLog.logDebug("addclient_emailedit");
          NewInvoice_addclientActivity.this.emailCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.emailCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        // Only the loss of focus matters. Copying the trimmed text keeps the label, which is what
        // the user sees, in step with the editor that save reads.
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.emailText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.emailEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.emailCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.emailText.setText(NewInvoice_addclientActivity.this.emailEdit.getText().toString().trim());
        }
      }
    });
    this.address1Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          AppLog.logDebug("addclient_address1edit");
          NewInvoice_addclientActivity.this.address1Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.address1Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.address1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.address1Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.address1Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address1Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address1Text.setText(NewInvoice_addclientActivity.this.address1Edit.getText().toString().trim());
        }
      }
    });
    this.address2Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.address2Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.address2Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.address2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.address2Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.address2Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address2Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address2Text.setText(NewInvoice_addclientActivity.this.address2Edit.getText().toString().trim());
        }
      }
    });
    this.address3Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.address3Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.address3Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.address3Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.address3Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.address3Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address3Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.address3Text.setText(NewInvoice_addclientActivity.this.address3Edit.getText().toString().trim());
        }
      }
    });
    this.shippingNameEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.shippingNameCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.shippingNameCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.shippingNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.shippingNameText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.shippingNameEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shippingNameCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shippingNameText.setText(NewInvoice_addclientActivity.this.shippingNameEdit.getText().toString().trim());
        }
      }
    });
    this.shipping1Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.shipping1Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.shipping1Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.shipping1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.shipping1Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.shipping1Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping1Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping1Text.setText(NewInvoice_addclientActivity.this.shipping1Edit.getText().toString().trim());
        }
      }
    });
    this.shipping2Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.shipping2Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.shipping2Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.shipping2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.shipping2Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.shipping2Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping2Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping2Text.setText(NewInvoice_addclientActivity.this.shipping2Edit.getText().toString().trim());
        }
      }
    });
    this.shipping3Edit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.shipping3Cancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.shipping3Cancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.shipping3Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.shipping3Text.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.shipping3Edit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping3Cancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.shipping3Text.setText(NewInvoice_addclientActivity.this.shipping3Edit.getText().toString().trim());
        }
      }
    });
    this.contactEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.contactCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.contactCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.contactText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.contactEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.contactCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.contactText.setText(NewInvoice_addclientActivity.this.contactEdit.getText().toString().trim());
        }
      }
    });
    this.phoneEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.phoneCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.phoneCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.phoneText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.phoneEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.phoneCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.phoneText.setText(NewInvoice_addclientActivity.this.phoneEdit.getText().toString().trim());
        }
      }
    });
    this.mobileEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.mobileCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.mobileCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.mobileText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.mobileEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.mobileCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.mobileText.setText(NewInvoice_addclientActivity.this.mobileEdit.getText().toString().trim());
        }
      }
    });
    this.faxEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.faxCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.faxCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.faxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.faxText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.faxEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.faxCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.faxText.setText(NewInvoice_addclientActivity.this.faxEdit.getText().toString().trim());
        }
      }
    });
    this.websiteEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        int i = text.length();
        if (i > 0 && !NewInvoice_addclientActivity.this.suppressTextWatch) {
          NewInvoice_addclientActivity.this.websiteCancel.setVisibility(View.VISIBLE);
        } else {
          NewInvoice_addclientActivity.this.websiteCancel.setVisibility(View.GONE);
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.websiteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          NewInvoice_addclientActivity.this.websiteText.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.websiteEdit.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.websiteCancel.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.websiteText.setText(NewInvoice_addclientActivity.this.websiteEdit.getText().toString().trim());
        }
      }
    });
    // Starts with a blank form for a new client. With isNewClient true, fillForm leaves
    // selectedClients as is, clears every field and takes the terms from the default preference;
    // onCreate may then refill the form for edit mode.
    this.isNewClient = true;
    this.fillForm((ClientDao)null);
  }

  /**
   * Looks up every view, gives the title the application's typeface, routes all rows, clear icons
   * and buttons to onClick, and installs the listeners for the name box and the suggestion list.
   * It must run after setContentView, and app must already be set because the typeface comes from
   * it.
   */
  private void initView() {
    this.backButton = (ImageView)this.findViewById(R.id.addclient_back);
    this.titleText = (TextView)this.findViewById(R.id.addclient_title);
    this.titleText.setTypeface(this.app.getTypeface());
    this.saveButton = (TextView)this.findViewById(R.id.addclient_save);
    this.importButton = (ImageView)this.findViewById(R.id.addclient_import);
    this.searchLayout = (RelativeLayout)this.findViewById(R.id.addclient_serachlayout);
    this.searchTextView = (TextView)this.findViewById(R.id.addclient_textview_serach);
    this.searchEdit = (EditText)this.findViewById(R.id.addclient_edittext_serach);
    // Puts the caret at the end of any existing text in the name box.
    this.searchEdit.setSelection(this.searchEdit.getText().toString().trim().length());
    this.clientListLayout = (RelativeLayout)this.findViewById(R.id.addclient_relativelayout);
    this.clientListView = (ListView)this.findViewById(R.id.addclient_listview);
    this.client1Text = (TextView)this.findViewById(R.id.addclient_client1text);
    this.client2Text = (TextView)this.findViewById(R.id.addclient_client2text);
    this.client3Text = (TextView)this.findViewById(R.id.addclient_client3text);
    this.moreClientText = (TextView)this.findViewById(R.id.newinvoice_addclient_moreclienttext);
    this.scrollView = (ScrollView)this.findViewById(R.id.addclient_scrollview);
    this.emailLayout = (RelativeLayout)this.findViewById(R.id.addclient_emaillayout);
    this.emailEdit = (EditText)this.findViewById(R.id.addclient_emailedit);
    this.emailText = (TextView)this.findViewById(R.id.addclient_emailtext);
    this.emailCancel = (ImageView)this.findViewById(R.id.addclient_email_cancel);
    this.threeClientLayout = (LinearLayout)this.findViewById(R.id.addclient_threeclient_layout);
    this.address1Layout = (RelativeLayout)this.findViewById(R.id.addclient_address1layout);
    this.address2Layout = (RelativeLayout)this.findViewById(R.id.addclient_address2layout);
    this.address3Layout = (RelativeLayout)this.findViewById(R.id.addclient_address3layout);
    this.address1Edit = (EditText)this.findViewById(R.id.addclient_address1edit);
    this.address2Edit = (EditText)this.findViewById(R.id.addclient_address2edit);
    this.address3Edit = (EditText)this.findViewById(R.id.addclient_address3edit);
    this.address1Cancel = (ImageView)this.findViewById(R.id.addclient_address1_cancel);
    this.address2Cancel = (ImageView)this.findViewById(R.id.addclient_address2_cancel);
    this.address3Cancel = (ImageView)this.findViewById(R.id.addclient_address3_cancel);
    this.address1Text = (TextView)this.findViewById(R.id.addclient_address1text);
    this.address2Text = (TextView)this.findViewById(R.id.addclient_address2text);
    this.address3Text = (TextView)this.findViewById(R.id.addclient_address3text);
    this.shipping1Layout = (RelativeLayout)this.findViewById(R.id.addclient_shipping1layout);
    this.shipping2Layout = (RelativeLayout)this.findViewById(R.id.addclient_shipping2layout);
    this.shipping3Layout = (RelativeLayout)this.findViewById(R.id.addclient_shipping3layout);
    this.shipping1Edit = (EditText)this.findViewById(R.id.addclient_shipping1edit);
    this.shipping2Edit = (EditText)this.findViewById(R.id.addclient_shipping2edit);
    this.shipping3Edit = (EditText)this.findViewById(R.id.addclient_shipping3edit);
    this.shipping1Cancel = (ImageView)this.findViewById(R.id.addclient_shipping1_cancel);
    this.shipping2Cancel = (ImageView)this.findViewById(R.id.addclient_shipping2_cancel);
    this.shipping3Cancel = (ImageView)this.findViewById(R.id.addclient_shipping3_cancel);
    this.shipping1Text = (TextView)this.findViewById(R.id.addclient_shipping1text);
    this.shipping2Text = (TextView)this.findViewById(R.id.addclient_shipping2text);
    this.shipping3Text = (TextView)this.findViewById(R.id.addclient_shipping3text);
    this.shippingNameLayout = (RelativeLayout)this.findViewById(R.id.addclient_shippingnamelayout);
    this.shippingNameEdit = (EditText)this.findViewById(R.id.addclient_shippingnameedit);
    this.shippingNameText = (TextView)this.findViewById(R.id.addclient_shippingnametext);
    this.shippingNameCancel = (ImageView)this.findViewById(R.id.addclient_shippingname_cancel);
    this.moreLayout = (LinearLayout)this.findViewById(R.id.client_linearlayout);
    this.showMoreText = (TextView)this.findViewById(R.id.client_showmore);
    this.contactLayout = (RelativeLayout)this.findViewById(R.id.client_contact_layout);
    this.contactEdit = (EditText)this.findViewById(R.id.client_contact_edit);
    this.contactText = (TextView)this.findViewById(R.id.client_contact_text);
    this.contactCancel = (ImageView)this.findViewById(R.id.client_contact_cancel);
    this.phoneLayout = (RelativeLayout)this.findViewById(R.id.client_phone_layout);
    this.phoneEdit = (EditText)this.findViewById(R.id.client_phone_edit);
    this.phoneText = (TextView)this.findViewById(R.id.client_phone_text);
    this.phoneCancel = (ImageView)this.findViewById(R.id.client_phone_cancel);
    this.mobileLayout = (RelativeLayout)this.findViewById(R.id.client_mobile_layout);
    this.mobileEdit = (EditText)this.findViewById(R.id.client_mobile_edit);
    this.mobileText = (TextView)this.findViewById(R.id.client_mobile_text);
    this.mobileCancel = (ImageView)this.findViewById(R.id.client_mobile_cancel);
    this.faxLayout = (RelativeLayout)this.findViewById(R.id.client_fax_layout);
    this.faxEdit = (EditText)this.findViewById(R.id.client_fax_edit);
    this.faxText = (TextView)this.findViewById(R.id.client_fax_text);
    this.faxCancel = (ImageView)this.findViewById(R.id.client_fax_cancel);
    this.websiteLayout = (RelativeLayout)this.findViewById(R.id.client_website_layout);
    this.websiteEdit = (EditText)this.findViewById(R.id.client_website_edit);
    this.websiteText = (TextView)this.findViewById(R.id.client_website_text);
    this.websiteCancel = (ImageView)this.findViewById(R.id.client_website_cancel);
    this.termLayout = (RelativeLayout)this.findViewById(R.id.client_term_layout);
    this.termText = (TextView)this.findViewById(R.id.client_term_text);
    this.noteLayout = (RelativeLayout)this.findViewById(R.id.client_note_layout);
    this.noteEdit = (EditText)this.findViewById(R.id.client_note_edit);
    this.address1Layout.setOnClickListener(this);
    this.address2Layout.setOnClickListener(this);
    this.address3Layout.setOnClickListener(this);
    this.shipping1Layout.setOnClickListener(this);
    this.shipping2Layout.setOnClickListener(this);
    this.shipping3Layout.setOnClickListener(this);
    this.emailLayout.setOnClickListener(this);
    this.searchLayout.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
    this.client1Text.setOnClickListener(this);
    this.client2Text.setOnClickListener(this);
    this.client3Text.setOnClickListener(this);
    this.moreClientText.setOnClickListener(this);
    this.importButton.setOnClickListener(this);
    this.emailCancel.setOnClickListener(this);
    this.address1Cancel.setOnClickListener(this);
    this.address2Cancel.setOnClickListener(this);
    this.address3Cancel.setOnClickListener(this);
    this.shippingNameCancel.setOnClickListener(this);
    this.shipping1Cancel.setOnClickListener(this);
    this.shipping2Cancel.setOnClickListener(this);
    this.shipping3Cancel.setOnClickListener(this);
    this.shippingNameLayout.setOnClickListener(this);
    this.showMoreText.setOnClickListener(this);
    this.contactLayout.setOnClickListener(this);
    this.contactCancel.setOnClickListener(this);
    this.phoneLayout.setOnClickListener(this);
    this.phoneCancel.setOnClickListener(this);
    this.mobileLayout.setOnClickListener(this);
    this.mobileCancel.setOnClickListener(this);
    this.faxLayout.setOnClickListener(this);
    this.faxCancel.setOnClickListener(this);
    this.websiteLayout.setOnClickListener(this);
    this.websiteCancel.setOnClickListener(this);
    this.termLayout.setOnClickListener(this);
    this.searchEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Text set programmatically by fillForm arrives here with searchMode false. The else
        // branch only re-arms filtering, so the selection fillForm just made survives.
        if (NewInvoice_addclientActivity.this.searchMode) {
          // Any user edit to the name drops the chosen client, so Save treats the text as a new
          // name or re-matches it.
          NewInvoice_addclientActivity.this.selectedClients.clear();
          int i;
          // On empty text the suggestion list is hidden, the form is shown and displayedClients is
          // reset to the whole list.
          if (TextUtils.isEmpty(text)) {
            NewInvoice_addclientActivity.this.clientListView.setVisibility(View.GONE);
            NewInvoice_addclientActivity.this.threeClientLayout.setVisibility(View.VISIBLE);
            NewInvoice_addclientActivity.this.scrollView.setVisibility(View.VISIBLE);
            NewInvoice_addclientActivity.this.displayedClients.clear();

            for(i = 0; i < NewInvoice_addclientActivity.this.recentClients.size(); ++i) {
              NewInvoice_addclientActivity.this.displayedClients.add(NewInvoice_addclientActivity.this.recentClients.get(i));
            }

            if (NewInvoice_addclientActivity.this.clientAdapter != null) {
              NewInvoice_addclientActivity.this.clientAdapter.notifyDataSetChanged();
            }
          } else {
            NewInvoice_addclientActivity.this.displayedClients.clear();

            // Keeps clients whose company contains the text, ignoring case: typing "ac" keeps
            // "Acme Ltd" and "Pacific Co" but not "Zenith". Clients with a null company are
            // skipped.
            for(i = 0; i < NewInvoice_addclientActivity.this.recentClients.size(); ++i) {
              if (NewInvoice_addclientActivity.this.recentClients.get(i) != null && NewInvoice_addclientActivity.this.recentClients.get(i).getCompany() != null && NewInvoice_addclientActivity.this.recentClients.get(i).getCompany().toLowerCase().contains(text.toString().toLowerCase())) {
                NewInvoice_addclientActivity.this.displayedClients.add(NewInvoice_addclientActivity.this.recentClients.get(i));
              }
            }

            if (NewInvoice_addclientActivity.this.clientAdapter != null) {
              NewInvoice_addclientActivity.this.clientAdapter.notifyDataSetChanged();
            }

            // The list replaces the form only when something matches. With no match the form stays
            // visible, so a new client can be entered under the typed name.
            if (NewInvoice_addclientActivity.this.displayedClients.size() > 0) {
              NewInvoice_addclientActivity.this.clientListView.setVisibility(View.VISIBLE);
              NewInvoice_addclientActivity.this.threeClientLayout.setVisibility(View.GONE);
              NewInvoice_addclientActivity.this.scrollView.setVisibility(View.GONE);
            } else {
              NewInvoice_addclientActivity.this.clientListView.setVisibility(View.GONE);
              NewInvoice_addclientActivity.this.threeClientLayout.setVisibility(View.VISIBLE);
              NewInvoice_addclientActivity.this.scrollView.setVisibility(View.VISIBLE);
            }
          }
        } else {
          NewInvoice_addclientActivity.this.searchMode = true;
        }

      }

      public void afterTextChanged(Editable editable) {
      }
    });
    this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          NewInvoice_addclientActivity.this.searchEdit.getText().toString().length();
        }

      }
    });
    this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Action id 6 is EditorInfo.IME_ACTION_DONE. When nothing is selected and the trimmed name
        // equals a loaded company key exactly, that client is selected and the form is shown.
        // Returning false lets the keyboard's default Done handling run as well.
        if (actionId == 6 && NewInvoice_addclientActivity.this.selectedClients.size() == 0 && NewInvoice_addclientActivity.this.clientsByCompany.size() > 0 && NewInvoice_addclientActivity.this.clientsByCompany.get(NewInvoice_addclientActivity.this.searchEdit.getText().toString().trim()) != null) {
          NewInvoice_addclientActivity.this.isNewClient = false;
          NewInvoice_addclientActivity.this.searchMode = false;
          NewInvoice_addclientActivity.this.fillForm(NewInvoice_addclientActivity.this.clientsByCompany.get(NewInvoice_addclientActivity.this.searchEdit.getText().toString().trim()));
          NewInvoice_addclientActivity.this.clientListView.setVisibility(View.GONE);
          NewInvoice_addclientActivity.this.threeClientLayout.setVisibility(View.VISIBLE);
          NewInvoice_addclientActivity.this.scrollView.setVisibility(View.VISIBLE);
          AppLog.logDebug("currentClientDaoList111:" + NewInvoice_addclientActivity.this.selectedClients.size());
        }

        return false;
      }
    });
    // Choosing a suggestion selects the displayedClients entry at that position. searchMode is
    // cleared first so that fillForm's setText does not re-run the filter and clear the selection.
    this.clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewInvoice_addclientActivity.this.isNewClient = false;
        NewInvoice_addclientActivity.this.searchMode = false;
        NewInvoice_addclientActivity.this.searchTextView.setVisibility(View.GONE);
        NewInvoice_addclientActivity.this.fillForm(NewInvoice_addclientActivity.this.displayedClients.get(position));
        NewInvoice_addclientActivity.this.clientListView.setVisibility(View.GONE);
        NewInvoice_addclientActivity.this.threeClientLayout.setVisibility(View.VISIBLE);
        NewInvoice_addclientActivity.this.scrollView.setVisibility(View.VISIBLE);
      }
    });
    this.editChanged();
  }

  /**
   * Starts loadRunnable on a new thread unless a load is still running. handleMessage clears
   * queryRunning, so a resume during a load does not start a second one.
   */
  private void queryData() {
    if (!this.queryRunning) {
      this.queryRunning = true;
      (new Thread(this.loadRunnable)).start();
    }

  }
  /**
   * Sets the placement and detail tags that showInterstitialAd passes to the client limit check.
   */
  public void setAdTags(){
    adPlacement = "PAY61_H";
    adDetail ="_1ST_DETAIL_ADDCLIENT";
    prefs.getString("invoiceType", "");
  }

  /**
   * Gate before a new client is inserted. When the transactionsType preference is anything but 0
   * (a missing value counts as 3), it sets the tags and returns AppUtils.checkClientLimit's answer
   * for the current client count. With 0 it always allows the save.
   */
  private boolean showInterstitialAd(ArrayList<ClientDao> clients, int position, AccessCallback callback) {
    if (this.prefs.getInt("transactionsType",3)!=0){
      setAdTags();
      return AppUtils.checkClientLimit(this.app, instance, true, adPlacement, adDetail, clients.size());}
    else{
      return  true;
    }
  }

  /**
   * Turns a picked phone contact into a client form. It resets the scratch lists and first values,
   * then reads the contact row for its id, display name and phone flag. It then queries Data for
   * website and note rows, StructuredPostal for addresses, Phone for numbers and Email for
   * addresses, keeping element 0 of each list. The resulting client uses the display name as both
   * company and contact, has empty shipping fields and the default terms, and is treated as an
   * edit when that company already exists.
   */
  @SuppressLint("Range")
  private void loadContactFromUri(Uri contactUri) {
    this.phoneNumbers.clear();
    this.mobileNumbers.clear();
    this.emailAddresses.clear();
    this.faxNumbers.clear();
    this.websites.clear();
    this.notes.clear();
    this.postalStreets.clear();
    this.postalCities.clear();
    this.postalCodes.clear();
    this.firstStreet = "";
    this.firstCity = "";
    this.firstPostcode = "";
    this.firstEmail = "";
    this.firstPhone = "";
    this.firstMobile = "";
    this.firstFax = "";
    this.firstWebsite = "";
    this.firstNote = "";
    Cursor contactCursor = this.getContentResolver().query(contactUri, null, null, null, null);
    if (contactCursor != null) {
      if (contactCursor.moveToFirst()) {
        String contactId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
        String displayName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
        // An empty or missing display name keeps the name from the previous import.
        if (displayName != null && !"".equals(displayName)) {
          this.contactDisplayName = displayName;
        }
        String[] contactArgs = new String[]{String.valueOf(contactId)};

        Cursor dataCursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "mimetype", "data1"}, "contact_id=?", contactArgs, null);
        if (dataCursor != null) {
          while(dataCursor.moveToNext()) {
            String mimeType = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));
            String value = dataCursor.getString(dataCursor.getColumnIndex("data1"));
            if ("vnd.android.cursor.item/website".equals(mimeType)) {
              this.websites.add(value);
            }

            if ("vnd.android.cursor.item/note".equals(mimeType)) {
              this.notes.add(value);
            }

            "vnd.android.cursor.item/postal-address_v2".equals(mimeType);
          }

          dataCursor.close();
        }

        // Columns data4, data7, data8, data9 and data10 are StructuredPostal STREET, CITY, REGION,
        // POSTCODE and COUNTRY, and data2 is TYPE. City, region and postcode are joined with
        // spaces and trimmed, so when only the postcode is present the line is just "12345"; only
        // the outer spaces are removed.
        Cursor postalCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, "contact_id = ?", contactArgs, null);
        if (postalCursor != null) {
          while(postalCursor.moveToNext()) {
            String street = postalCursor.getString(postalCursor.getColumnIndex("data4"));
            String city = postalCursor.getString(postalCursor.getColumnIndex("data7"));
            String region = postalCursor.getString(postalCursor.getColumnIndex("data8"));
            String postcode = postalCursor.getString(postalCursor.getColumnIndex("data9"));
            if (city == null) {
              city = "";
            }

            if (region == null) {
              region = "";
            }

            if (postcode == null) {
              postcode = "";
            }

            String cityLine = (city + " " + region + " " + postcode).trim();
            String country = postalCursor.getString(postalCursor.getColumnIndex("data10"));
            String type = postalCursor.getString(postalCursor.getColumnIndex("data2"));
            // Type 1 is StructuredPostal.TYPE_HOME, and home addresses are appended. Address types
            // other than home and work are ignored.
            if (String.valueOf(1).equals(type)) {
              this.postalStreets.add(street);
              this.postalCities.add(cityLine);
              this.postalCodes.add(country);
            }

            // a work address replaces any home address found so far
            if (String.valueOf(2).equals(type)) {
              this.postalStreets.clear();
              this.postalCities.clear();
              this.postalCodes.clear();
              this.postalStreets.add(street);
              this.postalCities.add(cityLine);
              this.postalCodes.add(country);
            }
          }

          postalCursor.close();
        }

        // Only element 0 is used, so it holds the last work address read if there is one, and
        // otherwise the first home address.
        if (this.postalStreets.size() > 0) {
          this.firstStreet = this.postalStreets.get(0);
        }

        if (this.postalCities.size() > 0) {
          this.firstCity = this.postalCities.get(0);
        }

        if (this.postalCodes.size() > 0) {
          this.firstPostcode = this.postalCodes.get(0);
        }

        if (this.websites.size() > 0) {
          this.firstWebsite = this.websites.get(0);
        }

        if (this.notes.size() > 0) {
          this.firstNote = this.notes.get(0);
        }

        // Phone rows are read only when the contact reports at least one number. Types are Phone
        // constants: 1 home and 2 mobile are appended, 3 work replaces the home list, 5 home fax
        // is appended and 4 work fax replaces the fax list. Example: rows home A, work B, home C
        // leave phoneNumbers as [B, C], so B becomes the phone.
        if (contactCursor.getInt(contactCursor.getColumnIndex("has_phone_number")) > 0) {
          Cursor phoneCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", contactArgs, null);
          if (phoneCursor != null) {
            while(phoneCursor.moveToNext()) {
              String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
              String type = phoneCursor.getString(phoneCursor.getColumnIndex("data2"));
              if (type != null) {
                if (type.equals(String.valueOf(1))) {
                  this.phoneNumbers.add(number);
                }

                if (type.equals(String.valueOf(3))) {
                  this.phoneNumbers.clear();
                  this.phoneNumbers.add(number);
                }

                if (type.equals(String.valueOf(2))) {
                  this.mobileNumbers.add(number);
                }

                if (type.equals(String.valueOf(5))) {
                  this.faxNumbers.add(number);
                }

                if (type.equals(String.valueOf(4))) {
                  this.faxNumbers.clear();
                  this.faxNumbers.add(number);
                }
              }
            }

            phoneCursor.close();
          }
        }

        if (this.phoneNumbers.size() > 0) {
          this.firstPhone = this.phoneNumbers.get(0);
        }

        if (this.mobileNumbers.size() > 0) {
          this.firstMobile = this.mobileNumbers.get(0);
        }

        if (this.faxNumbers.size() > 0) {
          this.firstFax = this.faxNumbers.get(0);
        }

        // Email type 1 is home and 2 is work, and a work address replaces any addresses collected
        // so far. Element 0 is therefore the last work address read, or the first home address
        // when there is no work address.
        Cursor emailCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?", contactArgs, null);
        if (emailCursor != null) {
          while(emailCursor.moveToNext()) {
            String address = emailCursor.getString(emailCursor.getColumnIndex("data1"));
            String type = emailCursor.getString(emailCursor.getColumnIndex("data2"));
            if (type != null) {
              if (type.equals(String.valueOf(1))) {
                this.emailAddresses.add(address);
              }

              if (type.equals(String.valueOf(2))) {
                this.emailAddresses.clear();
                this.emailAddresses.add(address);
              }
            }
          }

          emailCursor.close();
        }

        if (this.emailAddresses.size() > 0) {
          this.firstEmail = this.emailAddresses.get(0);
        }
      }

      // The contact cursor is closed whether or not it had a row; the client below is still built,
      // from the reset values when nothing was read.
      contactCursor.close();
    }

    ClientDao client = new ClientDao();
    // The default terms come from the setting_defaultterms preference, are localized and are
    // matched against the term names to find their index. termPosition stays -1 when no name
    // matches and is passed on as is.
    String defaultTerm = AppUtils.getLocalizedTerm(instance, this.prefs.getString("setting_defaultterms", "30 Days"));
    int termPosition = -1;
    for (int i = 0; i < AppUtils.getTermNames(instance).length; i++) {
      if (defaultTerm.equals(AppUtils.getTermNames(instance)[i])) {
        termPosition = i;
      }
    }

    client.setTerms("" + AppUtils.termsForIndex(termPosition));
    client.setCompany(this.contactDisplayName);
    client.setContactName(this.contactDisplayName);
    client.setBillingAreaAddress(this.firstStreet);
    client.setSyncStatus(0);
    client.setBillingCityAddress(this.firstCity);
    client.setShippingCounrtyAddress("");
    client.setAccessDate(AppUtils.formatDate(new Date()));
    long time = System.currentTimeMillis();
    client.setAccessDatetime(time);
    client.setNote(this.firstNote);
    client.setIsDelete(0);
    client.setNowPhone(this.firstPhone);
    client.setNowMobile(this.firstMobile);
    client.setShippingAreaAddress("");
    client.setBillingCountryAddress(this.firstPostcode);
    client.setWebsite(this.firstWebsite);
    client.setShippingCityAddress("");
    client.setShippingTo("");
    client.setEmail(this.firstEmail);
    client.setCompany(this.contactDisplayName);
    client.setFax(this.firstFax);
    client.setUpdataTag(1);
    this.isNewClient = true;
    // searchMode false keeps fillForm's setText from clearing the selection.
    this.searchMode = false;
    this.selectedClients.clear();
    // The import counts as new unless its display name equals an existing company key. In that
    // case it takes that record's id, and fillForm records this imported object as the selection,
    // so Save compares the form with the imported values and, if they differ, offers to write them
    // to that record.
    if (this.clientsByCompany.size() > 0 && this.clientsByCompany.get(client.getCompany()) != null) {
      this.isNewClient = false;
      client.setClientDBID(this.clientsByCompany.get(client.getCompany()).getClientDBID());
    }

    this.fillForm(client);
  }

  /**
   * Inserts a new client built from the form, with a fresh id from generateUuid, sync status and
   * delete flag 0, updataTag 1 and the app version recorded, then uploads it, hands it to the
   * application object and closes. The field mapping matches saveClient: the three address editors
   * go to billing area, city and country, the three shipping editors to shipping area, city and
   * country, and the name box to company.
   */
  private void saveNewClient() {
    ClientDao client = new ClientDao();
    client.setClientDBID(app.generateUuid());
    client.setTerms(""+AppUtils.termsForIndex(this.termIndex));
    client.setContactName(this.contactEdit.getText().toString().trim());
    client.setBillingAreaAddress(this.address1Edit.getText().toString().trim());
    client.setSyncStatus(0);
    client.setBillingCityAddress(this.address2Edit.getText().toString().trim());
    client.setShippingCounrtyAddress(this.shipping3Edit.getText().toString().trim());
    client.setAccessDate(AppUtils.formatDate(new Date()));
    long time=System.currentTimeMillis();
    client.setAccessDatetime(time);
    client.setNote(this.noteEdit.getText().toString().trim());
    client.setIsDelete(0);
    client.setNowPhone(this.phoneEdit.getText().toString().trim());
    client.setNowMobile(this.mobileEdit.getText().toString().trim());
    client.setShippingAreaAddress(this.shipping1Edit.getText().toString().trim());
    client.setBillingCountryAddress(this.address3Edit.getText().toString().trim());
    client.setWebsite(this.websiteEdit.getText().toString().trim());
    client.setShippingCityAddress(this.shipping2Edit.getText().toString().trim());
    client.setEmail(this.emailEdit.getText().toString().trim());
    String company = this.searchEdit.getText().toString().trim();
    client.setCompany(company);
    client.setFax(this.faxEdit.getText().toString().trim());
    client.setShippingTo(this.shippingNameEdit.getText().toString().trim());
    client.setUpdataTag(1);
    client.setDataCreationVersion(AppUtils.getAppVersion(instance));
    this.databaseAccess.insertClient(client);
    SyncManager.uploadClient(client,app);
    this.app.setClientDao(client);
    this.finish();
  }

  /**
   * Copies a client into the form, writing each value to both the editor and its label so that
   * either view shows it; a null client or a null field empties both. Unless isNewClient is set,
   * the client becomes the only entry of selectedClients. suppressTextWatch is turned on first so
   * the setText calls hide the clear icons. With searchMode off, the name is shown as a label
   * instead of the editable box.
   */
  private void fillForm(ClientDao client) {
    if (!this.isNewClient) {
      this.selectedClients.clear();
      this.selectedClients.add(client);
    }

    this.suppressTextWatch = true;
    AppLog.logDebug("currentClientDaoList444444:" + this.selectedClients.size());
    if (!this.searchMode) {
      this.searchTextView.setVisibility(View.VISIBLE);
      this.searchEdit.setVisibility(View.GONE);
    }

    // The name box is left untouched for a null client or a null company, so typed text survives a
    // reset to a blank form.
    if (client != null && client.getCompany() != null) {
      this.searchTextView.setText(client.getCompany());
      this.searchEdit.setText(client.getCompany());
      this.searchEdit.setSelection(client.getCompany().length());
    }

    if (client != null && client.getEmail() != null) {
      this.emailEdit.setText(client.getEmail());
      this.emailText.setText(client.getEmail());
    } else {
      this.emailEdit.setText("");
      this.emailText.setText("");
    }

    if (client != null && client.getBillingAreaAddress() != null) {
      this.address1Edit.setText(client.getBillingAreaAddress());
      this.address1Text.setText(client.getBillingAreaAddress());
    } else {
      this.address1Edit.setText("");
      this.address1Text.setText("");
    }

    if (client != null && client.getBillingCityAddress() != null) {
      this.address2Edit.setText(client.getBillingCityAddress());
      this.address2Text.setText(client.getBillingCityAddress());
    } else {
      this.address2Edit.setText("");
      this.address2Text.setText("");
    }

    if (client != null && client.getBillingCountryAddress() != null) {
      this.address3Edit.setText(client.getBillingCountryAddress());
      this.address3Text.setText(client.getBillingCountryAddress());
    } else {
      this.address3Edit.setText("");
      this.address3Text.setText("");
    }

    if (client != null && client.getShippingAreaAddress() != null) {
      this.shipping1Edit.setText(client.getShippingAreaAddress());
      this.shipping1Text.setText(client.getShippingAreaAddress());
    } else {
      this.shipping1Edit.setText("");
      this.shipping1Text.setText("");
    }

    if (client != null && client.getShippingCityAddress() != null) {
      this.shipping2Edit.setText(client.getShippingCityAddress());
      this.shipping2Text.setText(client.getShippingCityAddress());
    } else {
      this.shipping2Edit.setText("");
      this.shipping2Text.setText("");
    }

    if (client != null && client.getShippingCounrtyAddress() != null) {
      this.shipping3Edit.setText(client.getShippingCounrtyAddress());
      this.shipping3Text.setText(client.getShippingCounrtyAddress());
    } else {
      this.shipping3Edit.setText("");
      this.shipping3Text.setText("");
    }

    if (client != null && client.getShippingTo() != null) {
      this.shippingNameEdit.setText(client.getShippingTo());
      this.shippingNameText.setText(client.getShippingTo());
    } else {
      this.shippingNameEdit.setText("");
      this.shippingNameText.setText("");
    }

    if (client != null && client.getContactName() != null) {
      this.contactEdit.setText(client.getContactName());
      this.contactText.setText(client.getContactName());
    } else {
      this.contactEdit.setText("");
      this.contactText.setText("");
    }

    if (client != null && client.getNowPhone() != null) {
      this.phoneEdit.setText(client.getNowPhone());
      this.phoneText.setText(client.getNowPhone());
    } else {
      this.phoneEdit.setText("");
      this.phoneText.setText("");
    }

    if (client != null && client.getNowMobile() != null) {
      this.mobileEdit.setText(client.getNowMobile());
      this.mobileText.setText(client.getNowMobile());
    } else {
      this.mobileEdit.setText("");
      this.mobileText.setText("");
    }

    if (client != null && client.getFax() != null) {
      this.faxEdit.setText(client.getFax());
      this.faxText.setText(client.getFax());
    } else {
      this.faxEdit.setText("");
      this.faxText.setText("");
    }

    if (client != null && client.getWebsite() != null) {
      this.websiteEdit.setText(client.getWebsite());
      this.websiteText.setText(client.getWebsite());
    } else {
      this.websiteEdit.setText("");
      this.websiteText.setText("");
    }

    // termIndex is set through AppUtils.getTermIndex and the label through the localized term
    // name. Without a client, the default terms preference is used, falling back to "30 Days".
    if (client != null && client.getTerms() != null) {
      this.termIndex = AppUtils.getTermIndex(client.getTerms());
      this.termText.setText(AppUtils.getLocalizedTerm(instance,AppUtils.getTermLabel(client.getTerms())));
    } else {
      String defaultTerms = this.prefs.getString("setting_defaultterms", "30 Days");
      this.termIndex = AppUtils.getTermIndex(defaultTerms);
      this.termText.setText(AppUtils.getLocalizedTerm(instance,defaultTerms));
    }

    // The note has no label, so only its editor is filled.
    if (client != null && client.getNote() != null) {
      this.noteEdit.setText(client.getNote());
    } else {
      this.noteEdit.setText("");
    }

    AppLog.logDebug("currentClientDaoList33333:" + this.selectedClients.size());
  }

  /**
   * Shows the term names as a single-choice list with the current termIndex checked. Picking one
   * stores its position, updates the label and dismisses the dialog; termIndex is the value that
   * Save stores and compares.
   */
  private void showTermDialog() {
    int selected = this.termIndex;
    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
    builder.setSingleChoiceItems(AppUtils.getTermNames(instance), selected, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        NewInvoice_addclientActivity.this.termIndex = which;
        NewInvoice_addclientActivity.this.termText.setText(AppUtils.getTermNames(NewInvoice_addclientActivity.instance)[which]);
        dialog.dismiss();
      }
    }).setTitle(instance.getResources().getString(R.string.term));
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Every exit path, including back and both save paths, goes through here, so the InvoiceHelper
   * transition is applied after the activity finishes.
   */
  @Override
  public void finish() {
    super.finish();
    InvoiceHelper.getInstance().applyEnterTransition(this);
  }

  /**
   * Asks whether to store the edits to the selected client, quoting the current name in the
   * message. Yes updates and uploads the record; No returns the edited values without writing
   * them; both close the screen. The dialog cannot be cancelled, so one of the two answers is
   * always chosen, and it is not shown if the given activity is already finishing.
   */
  public void showSaveConfirm(Activity mainActivity) {
    String message = mainActivity.getString(R.string.client_text, new Object[]{this.searchEdit.getText().toString().trim()});
    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    builder.setTitle(mainActivity.getString(R.string.client_text_title)).setMessage(message);
    builder.setPositiveButton(mainActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NewInvoice_addclientActivity.this.saveClient(true);
      }
    });
    builder.setCancelable(false);
    builder.setNegativeButton(mainActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NewInvoice_addclientActivity.this.saveClient(false);
      }
    });
    AppLog.logDebug("onServiceConnected11111:");
    if (!mainActivity.isFinishing()) {
      AppLog.logDebug("onServiceConnected222222:");
      builder.create().show();
    }

  }

  /**
   * Runs on the main thread. Message 1 publishes the load thread's results: recentClients and
   * displayedClients are refilled, the adapter is created on the first load and refreshed after
   * that, up to three shortcut labels show the first companies in sort order, and the shortcut
   * area is hidden when there are no clients. Message 1001 inserts a new client. Returning false
   * lets the Handler's own handleMessage run too, and that method does nothing for a plain
   * Handler.
   */
  @Override
  public boolean handleMessage(Message msg) {
    switch(msg.what) {
      case 1:
        this.recentClients.clear();
        this.recentClients.addAll(this.clientList);
        this.displayedClients.clear();
        this.displayedClients.addAll(this.loadedClients);
        if (this.clientAdapter != null) {
          this.clientAdapter.notifyDataSetChanged();
        } else {
          // The adapter keeps a reference to displayedClients, which is why that list is only ever
          // cleared and refilled.
          this.clientAdapter = new ClientNameAdapter(this.displayedClients, instance);
          this.clientListView.setAdapter(this.clientAdapter);
        }

        this.client1Text.setVisibility(View.GONE);
        this.client2Text.setVisibility(View.GONE);
        this.client3Text.setVisibility(View.GONE);
        // Example: with two clients only the first two labels are shown and set, and the third
        // stays hidden; onClick relies on this when it reads recentClients by index.
        if (this.recentClients.size() >= 3) {
          this.client1Text.setVisibility(View.VISIBLE);
          this.client2Text.setVisibility(View.VISIBLE);
          this.client3Text.setVisibility(View.VISIBLE);
        } else if (this.recentClients.size() == 2) {
          this.client1Text.setVisibility(View.VISIBLE);
          this.client2Text.setVisibility(View.VISIBLE);
        } else if (this.recentClients.size() == 1) {
          this.client1Text.setVisibility(View.VISIBLE);
        }

        if (this.recentClients.size() >= 3) {
          this.client1Text.setText(this.recentClients.get(0).getCompany());
          this.client2Text.setText(this.recentClients.get(1).getCompany());
          this.client3Text.setText(this.recentClients.get(2).getCompany());
        } else if (this.recentClients.size() == 2) {
          this.client1Text.setText(this.recentClients.get(0).getCompany());
          this.client2Text.setText(this.recentClients.get(1).getCompany());
        } else if (this.recentClients.size() == 1) {
          this.client1Text.setText(this.recentClients.get(0).getCompany());
        }

        this.clientListLayout.setVisibility(View.VISIBLE);
        if (this.recentClients.size() == 0) {
          this.clientListLayout.setVisibility(View.GONE);
        }

        // Re-enables queryData now that the results are applied.
        this.queryRunning = false;
        break;
      case 1001:
        this.saveNewClient();
    }

    return false;
  }

  /**
   * Request code 11 is the contact pick started in onClick, and resultCode -1 is
   * Activity.RESULT_OK. Other results, or a missing intent, are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 11 && resultCode == -1 && data != null) {
      Uri contactUri = data.getData();
      this.loadContactFromUri(contactUri);
      return;
    }

  }

  /**
   * Handles every registered view. Each field row swaps its label for its editor, copies the label
   * text in, focuses the editor with the caret at the end and opens the keyboard; each clear icon
   * empties its editor, and the watcher then hides the icon. The remaining cases handle
   * navigation, shortcut selection, contact import, the terms dialog, the show-more toggle and
   * Save.
   */
  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.addclient_address1_cancel:
        this.address1Edit.setText("");
        break;
      case R.id.addclient_address1layout:
        // Re-enables the text watchers, so typing in the opened editor shows its clear icon.
        this.suppressTextWatch = false;
        this.address1Text.setVisibility(View.GONE);
        this.address1Edit.setVisibility(View.VISIBLE);
        this.address1Cancel.setVisibility(View.VISIBLE);
        this.address1Edit.setText(this.address1Text.getText().toString().trim());
        this.address1Edit.requestFocus();
        this.address1Edit.setSelection(this.address1Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.address1Edit);
        break;
      case R.id.addclient_address2_cancel:
        this.address2Edit.setText("");
        break;
      case R.id.addclient_address2layout:
        this.suppressTextWatch = false;
        this.address2Text.setVisibility(View.GONE);
        this.address2Edit.setVisibility(View.VISIBLE);
        this.address2Cancel.setVisibility(View.VISIBLE);
        this.address2Edit.setText(this.address2Text.getText().toString().trim());
        this.address2Edit.requestFocus();
        this.address2Edit.setSelection(this.address2Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.address2Edit);
        break;
      case R.id.addclient_address3_cancel:
        this.address3Edit.setText("");
        break;
      case R.id.addclient_address3layout:
        this.suppressTextWatch = false;
        this.address3Text.setVisibility(View.GONE);
        this.address3Edit.setVisibility(View.VISIBLE);
        this.address3Cancel.setVisibility(View.VISIBLE);
        this.address3Edit.setText(this.address3Text.getText().toString().trim());
        this.address3Edit.requestFocus();
        this.address3Edit.setSelection(this.address3Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.address3Edit);
        break;
      case R.id.addclient_back:
        this.finish();
        break;
      // Shortcut labels select by index into recentClients. searchMode is cleared first so
      // fillForm's setText keeps the selection.
      case R.id.addclient_client1text:
        this.isNewClient = false;
        this.searchMode = false;
        this.fillForm(this.recentClients.get(0));
        break;
      case R.id.addclient_client2text:
        this.isNewClient = false;
        this.searchMode = false;
        this.fillForm(this.recentClients.get(1));
        break;
      case R.id.addclient_client3text:
        this.isNewClient = false;
        this.searchMode = false;
        this.fillForm(this.recentClients.get(2));
        break;
      case R.id.addclient_email_cancel:
        this.emailEdit.setText("");
        break;
      case R.id.addclient_emaillayout:
        this.suppressTextWatch = false;
        this.emailText.setVisibility(View.GONE);
        this.emailEdit.setVisibility(View.VISIBLE);
        this.emailCancel.setVisibility(View.VISIBLE);
        this.emailEdit.setText(this.emailText.getText().toString().trim());
        this.emailEdit.requestFocus();
        this.emailEdit.setSelection(this.emailEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.emailEdit);
        break;
      // isrequestCheck3 comes from BaseActivity. When it is false, a callback that launches the
      // contact picker is registered and the base class requests the permission; when it is true,
      // the picker starts at once under request code 11, which onActivityResult reads back. A
      // device without a picker throws ActivityNotFoundException, and its stack trace is printed.
      case R.id.addclient_import:
        try {
          AppLog.logDebug("isrequestCheck3:"+isrequestCheck3);
          if (!isrequestCheck3){
            this.setRequestPermissions(new RequestCallback() {
              @Override
              public void Request() {
                Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                NewInvoice_addclientActivity.this.startActivityForResult(pickIntent, 11);
              }
            });
            this.requstPermisstion(3);
          }else{
            Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            this.startActivityForResult(pickIntent, 11);}


        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        break;
      // Save first tries to resolve a typed name: with nothing selected, an exact match on a
      // loaded company key selects that client. A selected client then goes through email
      // validation and a field-by-field comparison. Otherwise the name must be non-empty and any
      // email must be valid before the limit check and the insert.
      case R.id.addclient_save:
        if (this.selectedClients.size() == 0 && this.clientsByCompany.size() > 0) {
          if (this.clientsByCompany.get(this.searchEdit.getText().toString().trim()) != null) {
            this.isNewClient = false;
            this.searchMode = false;
            this.fillForm(this.clientsByCompany.get(this.searchEdit.getText().toString().trim()));
          }
          AppLog.logDebug("currentClientDaoList:" + this.selectedClients.size());
        }

        // The keyboard is hidden before any warning or dialog appears.
        DialogUtils.hideKeyboard(instance, this.searchEdit);
        AppLog.logDebug("currentClientDaoList1111:" + this.selectedClients.size());
        if (this.selectedClients.size() != 0 && this.selectedClients.get(0) != null) {
          // An empty email is allowed; a non-empty one must pass AppUtils.isValidEmail before
          // anything else happens.
          if (!"".equals(this.emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(this.emailEdit.getText().toString().trim())) {
            NewInvoice_addclientActivity activity = instance;
            DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
          } else if (this.searchEdit != null && this.emailEdit != null && this.address1Edit != null && this.shipping3Edit != null && this.address2Edit != null && this.address3Edit != null && this.shipping1Edit != null && this.shipping2Edit != null && this.selectedClients.get(0).getCompany() != null && this.selectedClients.get(0).getEmail() != null && this.selectedClients.get(0).getBillingAreaAddress() != null && this.selectedClients.get(0).getBillingCityAddress() != null && this.selectedClients.get(0).getBillingCountryAddress() != null && this.selectedClients.get(0).getShippingAreaAddress() != null && this.selectedClients.get(0).getShippingCityAddress() != null && this.selectedClients.get(0).getShippingCounrtyAddress() != null && ((ClientDao)this.selectedClients.get(0)).getCompany().intern().equals(this.searchEdit.getText().toString().intern()) && this.selectedClients.get(0).getEmail().trim().equals(this.emailEdit.getText().toString().trim()) && this.selectedClients.get(0).getBillingAreaAddress().trim().equals(this.address1Edit.getText().toString().trim()) && this.selectedClients.get(0).getBillingCityAddress().trim().equals(this.address2Edit.getText().toString().trim()) && this.selectedClients.get(0).getBillingCountryAddress().trim().equals(this.address3Edit.getText().toString().trim()) && this.selectedClients.get(0).getShippingAreaAddress().trim().equals(this.shipping1Edit.getText().toString().trim()) && this.selectedClients.get(0).getShippingCityAddress().trim().equals(this.shipping2Edit.getText().toString().trim()) && this.selectedClients.get(0).getShippingCounrtyAddress().trim().equals(this.shipping3Edit.getText().toString().trim()) && this.shippingNameEdit != null && this.selectedClients.get(0).getShippingTo() != null && this.selectedClients.get(0).getShippingTo().trim().equals(this.shippingNameEdit.getText().toString().trim()) && this.contactEdit != null && (this.selectedClients.get(0).getContactName() != null && ((ClientDao)this.selectedClients.get(0)).getContactName().trim().equals(this.contactEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getContactName() == null && "".equals(this.contactEdit.getText().toString().trim())) && this.phoneEdit != null && (this.selectedClients.get(0).getNowPhone() != null && ((ClientDao)this.selectedClients.get(0)).getNowPhone().trim().equals(this.phoneEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getNowPhone() == null && "".equals(this.phoneEdit.getText().toString().trim())) && this.mobileEdit != null && (this.selectedClients.get(0).getNowMobile() != null && ((ClientDao)this.selectedClients.get(0)).getNowMobile().trim().equals(this.mobileEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getNowMobile() == null && "".equals(this.mobileEdit.getText().toString().trim())) && this.faxEdit != null && (this.selectedClients.get(0).getFax() != null && ((ClientDao)this.selectedClients.get(0)).getFax().trim().equals(this.faxEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getFax() == null && "".equals(this.faxEdit.getText().toString().trim())) && this.websiteEdit != null && (this.selectedClients.get(0).getWebsite() != null && ((ClientDao)this.selectedClients.get(0)).getWebsite().trim().equals(this.websiteEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getWebsite() == null && "".equals(this.websiteEdit.getText().toString().trim())) && this.noteEdit != null && (this.selectedClients.get(0).getNote() != null && ((ClientDao)this.selectedClients.get(0)).getNote().trim().equals(this.noteEdit.getText().toString().trim()) || ((ClientDao)this.selectedClients.get(0)).getNote() == null && "".equals(this.noteEdit.getText().toString().trim())) && this.selectedClients.get(0).getTerms() != null && this.termIndex == AppUtils.getTermIndex(((ClientDao)this.selectedClients.get(0)).getTerms())) {
            AppLog.logDebug("currentClientDaoList1111fff2222:" + this.selectedClients.size());
            // When nothing changed, the stored client goes to the invoice without touching the
            // database.
            this.app.setClientDao(this.selectedClients.get(0));
            this.finish();
          } else {
            this.showSaveConfirm(instance);
          }
        } else if ("".equals(this.searchEdit.getText().toString().trim()) || this.searchEdit.getText().toString().trim() == null) {
          NewInvoice_addclientActivity activity = instance;
          DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.name));
        } else if (!"".equals(this.emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(this.emailEdit.getText().toString().trim())) {
          NewInvoice_addclientActivity activity = instance;
          DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
        } else {
          AppLog.logDebug("currentClientDaoList1111fff:" + this.selectedClients.size());
          // The insert happens only when the gate returns true; with false the screen stays open.
          if(showInterstitialAd(loadedClients,0, new AccessCallback() {})){
            saveNewClient();
          }

        }
        break;
      // Returns the name to editable search mode; the next edit filters again and drops the
      // selection.
      case R.id.addclient_serachlayout:
        this.searchMode = true;
        this.searchTextView.setVisibility(View.GONE);
        this.searchEdit.setVisibility(View.VISIBLE);
        this.searchEdit.requestFocus();
        DialogUtils.showKeyboard(this.searchEdit);
        this.searchEdit.setSelection(this.searchEdit.getText().toString().trim().length());
        break;
      case R.id.addclient_shipping1_cancel:
        this.shipping1Edit.setText("");
        break;
      case R.id.addclient_shipping1layout:
        this.suppressTextWatch = false;
        this.shipping1Text.setVisibility(View.GONE);
        this.shipping1Edit.setVisibility(View.VISIBLE);
        this.shipping1Cancel.setVisibility(View.VISIBLE);
        this.shipping1Edit.setText(this.shipping1Text.getText().toString().trim());
        this.shipping1Edit.requestFocus();
        this.shipping1Edit.setSelection(this.shipping1Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.shipping1Edit);
        break;
      case R.id.addclient_shipping2_cancel:
        this.shipping2Edit.setText("");
        break;
      case R.id.addclient_shipping2layout:
        this.suppressTextWatch = false;
        this.shipping2Text.setVisibility(View.GONE);
        this.shipping2Edit.setVisibility(View.VISIBLE);
        this.shipping2Cancel.setVisibility(View.VISIBLE);
        this.shipping2Edit.setText(this.shipping2Text.getText().toString().trim());
        this.shipping2Edit.requestFocus();
        this.shipping2Edit.setSelection(this.shipping2Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.shipping2Edit);
        break;
      case R.id.addclient_shipping3_cancel:
        this.shipping3Edit.setText("");
        break;
      case R.id.addclient_shipping3layout:
        this.suppressTextWatch = false;
        this.shipping3Text.setVisibility(View.GONE);
        this.shipping3Edit.setVisibility(View.VISIBLE);
        this.shipping3Cancel.setVisibility(View.VISIBLE);
        this.shipping3Edit.setText(this.shipping3Text.getText().toString().trim());
        this.shipping3Edit.requestFocus();
        this.shipping3Edit.setSelection(this.shipping3Edit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.shipping3Edit);
        break;
      case R.id.addclient_shippingname_cancel:
        this.shippingNameEdit.setText("");
        break;
      case R.id.addclient_shippingnamelayout:
        this.suppressTextWatch = false;
        this.shippingNameText.setVisibility(View.GONE);
        this.shippingNameEdit.setVisibility(View.VISIBLE);
        this.shippingNameCancel.setVisibility(View.VISIBLE);
        this.shippingNameEdit.setText(this.shippingNameText.getText().toString().trim());
        this.shippingNameEdit.requestFocus();
        this.shippingNameEdit.setSelection(this.shippingNameEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.shippingNameEdit);
        break;
      case R.id.client_contact_cancel:
        this.contactEdit.setText("");
        break;
      case R.id.client_contact_layout:
        this.suppressTextWatch = false;
        this.contactText.setVisibility(View.GONE);
        this.contactEdit.setVisibility(View.VISIBLE);
        this.contactCancel.setVisibility(View.VISIBLE);
        this.contactEdit.setText(this.contactText.getText().toString().trim());
        this.contactEdit.requestFocus();
        this.contactEdit.setSelection(this.contactEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.contactEdit);
        break;
      case R.id.client_fax_cancel:
        this.faxEdit.setText("");
        break;
      case R.id.client_fax_layout:
        this.suppressTextWatch = false;
        this.faxText.setVisibility(View.GONE);
        this.faxEdit.setVisibility(View.VISIBLE);
        this.faxCancel.setVisibility(View.VISIBLE);
        this.faxEdit.setText(this.faxText.getText().toString().trim());
        this.faxEdit.requestFocus();
        this.faxEdit.setSelection(this.faxEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.faxEdit);
        break;
      case R.id.client_mobile_cancel:
        this.mobileEdit.setText("");
        break;
      case R.id.client_mobile_layout:
        this.suppressTextWatch = false;
        this.mobileText.setVisibility(View.GONE);
        this.mobileEdit.setVisibility(View.VISIBLE);
        this.mobileCancel.setVisibility(View.VISIBLE);
        this.mobileEdit.setText(this.mobileText.getText().toString().trim());
        this.mobileEdit.requestFocus();
        this.mobileEdit.setSelection(this.mobileEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.mobileEdit);
        break;
      case R.id.client_phone_cancel:
        this.phoneEdit.setText("");
        break;
      case R.id.client_phone_layout:
        this.suppressTextWatch = false;
        this.phoneText.setVisibility(View.GONE);
        this.phoneEdit.setVisibility(View.VISIBLE);
        this.phoneCancel.setVisibility(View.VISIBLE);
        this.phoneEdit.setText(this.phoneText.getText().toString().trim());
        this.phoneEdit.requestFocus();
        this.phoneEdit.setSelection(this.phoneEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.phoneEdit);
        break;
      // Toggles the section of extra fields and swaps the link text between the showmore and
      // showless strings.
      case R.id.client_showmore:
        if (this.moreLayout.getVisibility() == View.GONE) {
          this.showMoreText.setText(this.getResources().getString(R.string.showless));
          this.moreLayout.setVisibility(View.VISIBLE);
        } else {
          this.showMoreText.setText(this.getResources().getString(R.string.showmore));
          this.moreLayout.setVisibility(View.GONE);
        }
        break;
      case R.id.client_term_layout:
        // The term row only opens the dialog; the flag is reset as for the other rows.
        this.suppressTextWatch = false;
        this.showTermDialog();
        break;
      case R.id.client_website_cancel:
        this.websiteEdit.setText("");
        break;
      case R.id.client_website_layout:
        this.suppressTextWatch = false;
        this.websiteText.setVisibility(View.GONE);
        this.websiteEdit.setVisibility(View.VISIBLE);
        this.websiteCancel.setVisibility(View.VISIBLE);
        this.websiteEdit.setText(this.websiteText.getText().toString().trim());
        this.websiteEdit.requestFocus();
        this.websiteEdit.setSelection(this.websiteEdit.getText().toString().trim().length());
        DialogUtils.showKeyboard(this.websiteEdit);
        break;
      // commit writes synchronously, so the value 2 is stored before ClientsActivity starts.
      case R.id.newinvoice_addclient_moreclienttext:
        this.prefsEditor.putInt("dashboardClientDetailActivity_or_addClient", 2);
        this.prefsEditor.commit();
        this.startActivity(new Intent(instance, ClientsActivity.class));
        break;
      default:
        break;
    }

  }

  /**
   * Order matters here. The exit transition is applied before super.onCreate, app and
   * databaseAccess are set before initView needs them, and initView runs after setContentView. The
   * screen registers itself in MyApplication.activityStack and in instance, locks portrait
   * orientation (1) unless the isPad preference is set, and opens either in edit mode on the
   * client passed in the extras or in search mode with the keyboard up.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    InvoiceHelper.getInstance().applyExitTransition(this);
    super.onCreate(savedInstanceState);
    this.extras = this.getIntent().getExtras();
    MyApplication.activityStack.add(this);
    instance = this;
    MyApplication application = (MyApplication) this.getApplication();
    this.app = application;
    this.databaseAccess = application.getDatabaseAccess();
    // Mode 0 is Context.MODE_PRIVATE.
    this.prefs = this.getSharedPreferences("tinyinvoice", 0);
    this.prefsEditor = this.prefs.edit();
    if (!this.prefs.getBoolean("isPad", false)) {
      this.setRequestedOrientation(1);
    }

    this.setContentView(R.layout.activity_newinvoice_addclient);
    this.initView();
    // Any extras bundle switches the screen to edit mode. The passed client becomes the selection
    // because isNewClient is cleared first, and the title shows the edit_client string.
    if (this.extras != null) {
      this.isNewClient = false;
      this.searchMode = false;
      this.titleText.setText(this.getResources().getString(R.string.edit_client));
      this.fillForm((ClientDao)this.extras.get("EXSIT_CLIENTDAO"));
      this.clientListView.setVisibility(View.GONE);
      this.threeClientLayout.setVisibility(View.VISIBLE);
      this.scrollView.setVisibility(View.VISIBLE);
    } else {
      this.searchTextView.setVisibility(View.GONE);
      this.searchEdit.setVisibility(View.VISIBLE);
      this.searchEdit.requestFocus();
      DialogUtils.showKeyboard(this.searchEdit);
      this.searchEdit.setSelection(this.searchEdit.getText().toString().trim().length());
    }

  }

  /**
   * Reloads the client list every time the screen returns, so changes made while it was hidden are
   * picked up.
   */
  @Override
  protected void onResume() {
    super.onResume();
    this.queryData();
  }

  /**
   * Runs off the main thread. It reads all clients, sorts them by company, rebuilds clientList and
   * the company map, checks the deleted-record count for the selected client, then posts message 1
   * so the UI lists are updated on the main thread. clientsByCompany is replaced with a new map
   * sized to the client count.
   */
  private Runnable loadRunnable = new Runnable() {
    public void run() {
      NewInvoice_addclientActivity.this.loadedClients.clear();
      NewInvoice_addclientActivity.this.loadedClients.addAll(NewInvoice_addclientActivity.this.databaseAccess.getClients());
      NewInvoice_addclientActivity.this.sortByCompany(NewInvoice_addclientActivity.this.loadedClients);
      NewInvoice_addclientActivity.this.clientList.clear();
      NewInvoice_addclientActivity.this.clientsByCompany.clear();
      if (NewInvoice_addclientActivity.this.selectedClients.size() > 0) {
        // This only ever raises hasSyncedRecords; a later load that finds no deleted records
        // leaves it true.
        int deletedCount = NewInvoice_addclientActivity.this.databaseAccess.countDeletedClients(NewInvoice_addclientActivity.this.selectedClients.get(0).getClientDBID());
        if (deletedCount != 0) {
          NewInvoice_addclientActivity.this.hasSyncedRecords = true;
        }
      }

      NewInvoice_addclientActivity.this.clientsByCompany = new HashMap<>(NewInvoice_addclientActivity.this.loadedClients.size());

      for (int i = 0; i < NewInvoice_addclientActivity.this.loadedClients.size(); i++) {
        NewInvoice_addclientActivity.this.clientList.add(NewInvoice_addclientActivity.this.loadedClients.get(i));
        // A null company becomes a null key, which HashMap allows. When two clients share a
        // company name, the map keeps the later one in sort order.
        NewInvoice_addclientActivity.this.clientsByCompany.put(NewInvoice_addclientActivity.this.loadedClients.get(i).getCompany(), NewInvoice_addclientActivity.this.loadedClients.get(i));
      }

      Message message = new Message();
      message.what = 1;
      // The Handler was built with this activity as its callback, so the message is processed in
      // handleMessage.
      NewInvoice_addclientActivity.this.handler.sendMessage(message);
    }
  };
}
