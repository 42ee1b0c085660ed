/*
 * Lets the user pick an existing client for an invoice or start a new one. Each onResume starts a
 * background load of all clients, sorted by company. The handler receives the result and fills
 * allClients and displayedClients, and the search box then filters displayedClients by company
 * substring. Tapping a client either stores it on the application object and closes, or opens the
 * edit screen when the "Client_isChange" extra is true. The two create rows and the contact picker
 * each build a ClientDao with a fresh id and open Invoice_NewClientActivity with it.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import app.db.DatabaseAccess;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.RequestCallback;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Invoice_AddClientActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public SharedPreferences prefs;
    /**
     * Holds the latest instance, set in onCreate; the adapter, intents and string lookups use it
     * as their Context.
     */
    public static Invoice_AddClientActivity instance;
    private MyApplication app;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseAccess dataManager;

    private TextView titleView;

    private ImageView closeButton;

    private EditText searchEditText;

    private ImageView searchDeleteButton;

    private TextView searchHintView;

    private ConstraintLayout createLayout;
    private ImageView createIcon;
    private TextView createTextView;

    private ConstraintLayout contactsLayout;
    private ImageView contactsIcon;
    private TextView contactsTextView;

    private ConstraintLayout createSearchLayout;
    private TextView createSearchTextView;

    private TextView clientListTitle;

    private SwipeRecyclerView clientsRecyclerView;
    private InvoiceAddClientsAdapter adapter;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    /**
     * Holds every client from the last load, in company order; the search filter reads from this
     * list.
     */
    private ArrayList<ClientDao> allClients = new ArrayList<>();
    /**
     * Holds the clients currently shown. The adapter is built on this same list object, so it is
     * changed in place and then notified, never replaced. Item click positions index into it.
     */
    private ArrayList<ClientDao> displayedClients = new ArrayList<>();
    private TextView notDataView;

    /**
     * Created during construction on the main thread, so messages posted from the loader thread
     * are handled there by handleMessage.
     */
    private Handler handler = new Handler(this);

    /**
     * Set when a load starts and cleared only when its result is handled, so repeated onResume
     * calls cannot start overlapping loads.
     */
    private boolean queryInProgress = false;

    /**
     * Hold the candidates of each kind gathered from one picked contact; the first entry of each
     * list becomes the matching single field below.
     */
    private ArrayList<String> billingStreets = new ArrayList<String>();
    private ArrayList<String> billingCities = new ArrayList<String>();
    private ArrayList<String> billingCountryList = new ArrayList<String>();
    private ArrayList<String> emails = new ArrayList<String>();
    private ArrayList<String> phones = new ArrayList<String>();
    private ArrayList<String> mobiles = new ArrayList<String>();
    private ArrayList<String> faxes = new ArrayList<String>();
    private ArrayList<String> websites = new ArrayList<String>();
    private ArrayList<String> notesList = new ArrayList<String>();

    /**
     * These values are copied into the new ClientDao. fillFromContact resets them to empty before
     * each pick, so data from a previous contact cannot carry over.
     */
    private String companyName = "";
    private String billingStreet = "";
    private String billingCity = "";
    private String billingCountry = "";
    private String email = "";
    private String phone = "";
    private String mobile = "";
    private String fax = "";
    private String website = "";
    private String note = "";

    /**
     * Comes from the "Client_isChange" extra. It decides whether choosing a client opens the edit
     * screen or returns the client, and it is passed on to the client screens.
     */
    private boolean isChange = false;
    String invoiceType = "";
    /**
     * Runs off the main thread and loads a sorted list. Message 1 carries it to the main thread,
     * which then refills allClients and copies it into displayedClients.
     */
    private Runnable loadClientsTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<ClientDao> clients = dataManager.getClients();
            // Sorting here keeps the collation work off the main thread.
            sortByCompany(clients);
            // handleMessage acts only on what = 1.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = clients;
            handler.sendMessage(msg);
        }
    };

    /**
     * Registered as a field so it exists before the activity starts, which
     * registerForActivityResult requires. A cancelled pick, or one without data, is logged and
     * ignored; otherwise the chosen contact's URI is read.
     */
    private ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) {
                        AppLog.logDebug("ContactsLauncher2222");
                        return;
                    }
                    if (result.getData() == null) {
                        AppLog.logDebug("ContactsLauncher11111:");
                        return;
                    }
                    AppLog.logDebug("ContactsLauncher:");
                    fillFromContact(result.getData().getData());
                }

            }
    );

    /**
     * Builds the adapter over displayedClients on the first load. Later loads only notify it,
     * because the list it holds is the same object.
     */
    private void refreshAdapter(ArrayList<ClientDao> mSpecialAdapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new InvoiceAddClientsAdapter(instance, displayedClients);
            clientsRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reads the picked contact's name, website, note, postal address, phone, mobile, fax and
     * email, then opens the new-client screen prefilled with them. If the contact cursor is null
     * or empty, the screen still opens, with blank fields and the default terms.
     */
    @SuppressLint("Range")
    private void fillFromContact(Uri uri) {

        phones.clear();
        mobiles.clear();
        emails.clear();
        faxes.clear();
        websites.clear();
        notesList.clear();
        billingStreets.clear();
        billingCities.clear();
        billingCountryList.clear();

        companyName = "";
        billingStreet = "";
        billingCity = "";
        billingCountry = "";
        email = "";
        phone = "";
        mobile = "";
        fax = "";
        website = "";
        note = "";

        Cursor cur = null;
        cur = getContentResolver().query(uri, null, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                // The contact's _ID selects its rows in the Data, postal, phone and email tables
                // queried below.
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String display_name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // A missing or empty display name leaves the company blank.
                if (display_name != null && !"".equals(display_name)) {
                    companyName = display_name;
                }

                Cursor cursorwebsite = getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Data.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                                ContactsContract.Data.DATA1},
                        ContactsContract.Data.CONTACT_ID + "=" + id, null, null);
                if (cursorwebsite != null) {
                    while (cursorwebsite.moveToNext()) {
                        String type = cursorwebsite.getString(cursorwebsite.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String data = cursorwebsite.getString(cursorwebsite.getColumnIndex(ContactsContract.Data.DATA1));

                        // Website rows and note rows are told apart by MIME type. Every match is
                        // collected, and the first one becomes the field value.
                        if ("vnd.android.cursor.item/website".equals(type)) {
                            websites.add(data);
                        }
                        if ("vnd.android.cursor.item/note".equals(type)) {
                            notesList.add(data);
                        }
                        if ("vnd.android.cursor.item/postal-address_v2".equals(type)) {

                        }
                    }
                    cursorwebsite.close();
                }
                Cursor cursorAddress = getContentResolver().query(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        "contact_id = " + id, null, null);
                // Each postal row carries its street, city, region, postcode, country and type; a
                // missing street or country is stored as null.
                if (cursorAddress != null) {
                    while (cursorAddress.moveToNext()) {
                        String data1 = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String data2 = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String data3 = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        String data4 = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        if (data2 == null) {
                            data2 = "";
                        }
                        if (data3 == null) {
                            data3 = "";
                        }
                        if (data4 == null) {
                            data4 = "";
                        }
                        // Joins city, region and postcode with spaces and trims only the two ends.
                        // For example, city "Springfield", no region and postcode "12345" give
                        // "Springfield  12345", with two inner spaces.
                        String city = data2 + " " + data3 + " " + data4;
                        city = city.trim();
                        String country = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        String type = cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        // StructuredPostal type 1 is a home address and is appended, so when there
                        // are only home addresses the first one listed is used.
                        if (String.valueOf(1).equals(type)) {
                            billingStreets.add(data1);
                            billingCities.add(city);
                            billingCountryList.add(country);
                        }
                        // A work address replaces any home address collected so far
                        if (String.valueOf(2).equals(type)) {
                            billingStreets.clear();
                            billingCities.clear();
                            billingCountryList.clear();
                            billingStreets.add(data1);
                            billingCities.add(city);
                            billingCountryList.add(country);
                        }
                    }
                    cursorAddress.close();
                }

                // Index 0 holds the last work address seen if there is one; otherwise it holds the
                // first home address.
                if (billingStreets.size() > 0) {

                    billingStreet = billingStreets.get(0);

                }
                if (billingCities.size() > 0) {
                    billingCity = billingCities.get(0);
                }
                if (billingCountryList.size() > 0) {
                    billingCountry = billingCountryList.get(0);
                }
                if (websites.size() > 0) {
                    website = websites.get(0);
                }
                if (notesList.size() > 0) {
                    note = notesList.get(0);
                }

                // The phone table is queried only when the contact reports at least one number.
                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                            null, null);
                    if (pCur != null) {
                        while (pCur.moveToNext()) {
                            String data1 = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String type = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Phone types are read as text. Home (1) numbers are appended and a
                            // work (3) number replaces them; mobiles (2) are appended. A home fax
                            // (5) is appended and a work fax (4) replaces the fax list. As a
                            // result, phone ends up as the last work number if there is one,
                            // otherwise the first home number.
                            if (type != null) {
                                if (type.equals(String.valueOf(1))) {
                                    phones.add(data1);
                                }
                                if (type.equals(String.valueOf(3))) {
                                    phones.clear();
                                    phones.add(data1);
                                }
                                if (type.equals(String.valueOf(2))) {
                                    mobiles.add(data1);
                                }
                                if (type.equals(String.valueOf(5))) {
                                    faxes.add(data1);
                                }

                                if (type.equals(String.valueOf(4))) {
                                    faxes.clear();
                                    faxes.add(data1);
                                }
                            }

                        }
                        pCur.close();
                    }
                }
                // A field stays empty when no number of its kind was found.
                if (phones.size() > 0) {
                    phone = phones.get(0);
                }
                if (mobiles.size() > 0) {
                    mobile = mobiles.get(0);
                }
                if (faxes.size() > 0) {
                    fax = faxes.get(0);
                }

                Cursor emailCur = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
                        null, null);
                if (emailCur != null) {
                    while (emailCur.moveToNext()) {
                        // This local variable hides the email field inside the loop; the field is
                        // set only after the loop, from the list.
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String type = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        // Email follows the same rule: home (1) addresses are appended and each
                        // work (2) address replaces the list, so the last work address wins over
                        // any home address.
                        if (type != null) {
                            if (type.equals(String.valueOf(1))) {
                                emails.add(email);
                            }
                            if (type.equals(String.valueOf(2))) {
                                emails.clear();
                                emails.add(email);
                            }
                        }
                    }
                    emailCur.close();
                }
                if (emails.size() > 0) {
                    email = emails.get(0);
                }
            }
            cur.close();
        }

        // The new client gets the default terms from settings, located by its position in the
        // localized terms array.
        ClientDao clientDao = new ClientDao();
        String terms = AppUtils.localizeTerms(instance, prefs.getString("setting_defaultterms", "30 Days"));
        // j stays -1 when no entry equals the setting, and when several entries match, the last
        // index wins. getTermsValue turns the index into the value stored as text.
        int j = -1;
        for (int i = 0; i < AppUtils.getTermsArray(instance).length; i++) {
            if (terms.equals(AppUtils.getTermsArray(instance)[i])) {
                j = i;
            }
        }
        clientDao.setTerms(AppUtils.getTermsValue(j) + "");
        clientDao.setCompany(companyName);
        // Contact name and company both take the display name.
        clientDao.setContactName(companyName);
        clientDao.setBillingAreaAddress(billingStreet);
        clientDao.setSyncStatus(0);
        clientDao.setBillingCityAddress(billingCity);
        clientDao.setShippingCounrtyAddress("");
        clientDao.setAccessDate(AppUtils.formatDate(new Date()));
        clientDao.setAccessDatetime(System.currentTimeMillis());
        clientDao.setNote(note);
        clientDao.setIsDelete(0);
        clientDao.setNowPhone(phone);
        clientDao.setNowMobile(mobile);
        clientDao.setShippingAreaAddress("");
        clientDao.setBillingCountryAddress(billingCountry);
        clientDao.setWebsite(website);
        clientDao.setShippingCityAddress("");
        clientDao.setShippingTo("");
        clientDao.setEmail(email);
        clientDao.setCompany(companyName);
        clientDao.setFax(fax);
        clientDao.setUpdataTag(1);
        Intent intent = new Intent();
        // Each pick gets a fresh id from the application, so importing the same contact twice
        // produces two ClientDao objects with different ids.
        clientDao.setClientDBID(app.generateUuid());
        intent.setClass(instance, Invoice_NewClientActivity.class);
        intent.putExtra("Client_IsNewCreate", true);
        // Client_Size passes the number of loaded clients, not the filtered count.
        intent.putExtra("Client_Size",allClients.size());
        intent.putExtra("EXSIT_CLIENTDAO", clientDao);
        intent.putExtra("Client_isChange",isChange);
        startActivity(intent);

    }

    /**
     * Sorts the list in place by company, using a US-locale Collator. As a result, "apple" sorts
     * before "Banana", although String.compareTo would put "Banana" first. Null clients and null
     * company names sort as empty strings, and a null or empty list is left as it is.
     */
    private void sortByCompany(ArrayList<ClientDao> clientDaoList) {
        if (clientDaoList != null && clientDaoList.size() > 0) {
            Collections.sort(clientDaoList, new Comparator<ClientDao>() {
                @Override
                public int compare(ClientDao o1, ClientDao o2) {
                    String a = o1 == null ? "" : o1.getCompany();
                    String b = o2 == null ? "" : o2.getCompany();
                    a = a == null ? "" : a;
                    b = b == null ? "" : b;
                    // Equal company names return 0, and Collections.sort is stable, so such
                    // clients keep the order getClients returned.
                    Collator collator = Collator.getInstance(Locale.US);
                    if (collator != null && collator.compare(a, b) < 0) {
                        return -1;
                    } else if (collator != null && collator.compare(a, b) > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });
        }
    }

    /**
     * isrequestCheck3 comes from BaseActivity. When it is false, the picker launch is registered
     * through setRequestPermissions before requstPermisstion(3) is called; otherwise the picker
     * opens straight away.
     */
    private void pickContact() {
        try {

            if (!isrequestCheck3) {

                setRequestPermissions(new RequestCallback() {
                    @Override
                    public void Request() {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerLauncher.launch(contactPickerIntent);
                    }
                });
                requstPermisstion(3);
            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerLauncher.launch(contactPickerIntent);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the new-client screen with only a fresh id and the given company. The company is empty
     * when called from the create row, or the trimmed search text when called from the search row.
     */
    private void createNewClient(String company) {
        ClientDao clientDao = new ClientDao();
        clientDao.setClientDBID(app.generateUuid());
        clientDao.setCompany(company);
        Intent intent = new Intent(instance, Invoice_NewClientActivity.class);
        intent.putExtra("Client_IsNewCreate", true);
        intent.putExtra("Client_Size",allClients.size());
        intent.putExtra("EXSIT_CLIENTDAO", clientDao);
        intent.putExtra("Client_isChange",isChange);
        startActivity(intent);
    }

    /**
     * Binds the views and listeners; the list stays empty until the first load completes in
     * handleMessage.
     */
    private void initView() {
        invoiceType = prefs.getString("invoiceType", "");
        titleView = (TextView) findViewById(R.id.add_client_title);
        closeButton = (ImageView) findViewById(R.id.add_client_close);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchDeleteButton = (ImageView) findViewById(R.id.search_delete_imageview);
        searchHintView = (TextView) findViewById(R.id.search_hint_textview);
        createLayout = (ConstraintLayout) findViewById(R.id.create_layout);
        createIcon = (ImageView) findViewById(R.id.create_imageview);
        createTextView = (TextView) findViewById(R.id.create_textview);
        contactsLayout = (ConstraintLayout) findViewById(R.id.contacts_layout);
        contactsIcon = (ImageView) findViewById(R.id.contacts_imageview);
        contactsTextView = (TextView) findViewById(R.id.contacts_textview);
        createSearchLayout = (ConstraintLayout) findViewById(R.id.create_search_layout);
        createSearchTextView = (TextView) findViewById(R.id.create_search_textview);
        clientListTitle = (TextView) findViewById(R.id.client_list_title);
        clientsRecyclerView = (SwipeRecyclerView) findViewById(R.id.clients_recyclerview);

        closeButton.setOnClickListener(this);
        searchDeleteButton.setOnClickListener(this);
        createLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        createSearchLayout.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the default rows and shows every loaded client again.
                if (TextUtils.isEmpty(s)) {
                    searchHintView.setVisibility(View.VISIBLE);
                    createLayout.setVisibility(View.VISIBLE);
                    contactsLayout.setVisibility(View.VISIBLE);
                    searchDeleteButton.setVisibility(View.GONE);
                    createSearchLayout.setVisibility(View.GONE);
                    clientListTitle.setText(instance.getString(R.string.client_list));
                    displayedClients.clear();
                    displayedClients.addAll(allClients);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    searchHintView.setVisibility(View.GONE);
                    displayedClients.clear();
                    // Matches the query as a case-insensitive substring of the company; clients
                    // with a null company never match. For example, "co" matches both "Acme Co"
                    // and "Cobalt Ltd".
                    for (int i = 0; i < allClients.size(); i++) {
                        if (allClients.get(i) != null && allClients.get(i).getCompany() != null) {
                            if (allClients.get(i).getCompany().toLowerCase().contains(s.toString().toLowerCase())) {
                                displayedClients.add(allClients.get(i));
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    createLayout.setVisibility(View.GONE);
                    contactsLayout.setVisibility(View.GONE);
                    searchDeleteButton.setVisibility(View.VISIBLE);
                    createSearchLayout.setVisibility(View.VISIBLE);
                    // The search row offers to create a client named after the typed text, and the
                    // list title echoes the query.
                    createSearchTextView.setText(instance.getString(R.string.create_client_search, s.toString()));
                    clientListTitle.setText(instance.getString(R.string.client_search_text, s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = searchEditText.getText().toString().length();
                }
            }
        });

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(instance);
        clientsRecyclerView.setLayoutManager(layoutManager);
        // Positions refer to displayedClients, which is the list the adapter shows, so a tap in a
        // filtered list picks the client that was tapped.
        clientsRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void b(View itemView, int position) {
                if (AppUtils.isClickAllowed()) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),  invoiceType, "_CLIENT_CHOOSE");

                    // In change mode, the tapped client opens in the edit screen and this screen
                    // stays open. Otherwise the client is stored on the application object and
                    // this screen closes.
                    if (isChange) {
                        Intent intent = new Intent(instance,Invoice_EditClientActivity.class);
                        intent.putExtra("Client_IsNewCreate",true);
                        intent.putExtra("Client_Size",allClients.size());
                        intent.putExtra("EXSIT_CLIENTDAO", displayedClients.get(position));
                        intent.putExtra("Client_isChange",isChange);
                        startActivity(intent);
                    } else {
                        app.setClientDao(displayedClients.get(position));
                        Invoice_AddClientActivity.this.finish();
                    }
                }
            }
        });
        // Row dragging and swiping are turned off, so the list responds only to taps.
        clientsRecyclerView.setLongPressDragEnabled(false);
        clientsRecyclerView.setItemViewSwipeEnabled(false);

        notDataView = (TextView) findViewById(R.id.not_data);
    }

    /**
     * Runs loadClientsTask on a new thread unless a load is already pending; a call made while one
     * is pending is dropped, not queued.
     */
    private void queryData() {
        if (!queryInProgress) {
            queryInProgress = true;
            new Thread(loadClientsTask).start();
        }
    }

    /**
     * Every exit goes through here, so the transition helper runs after each finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Message 1 ends a load: both lists are replaced, the empty view is shown when no clients came
     * back, and the in-progress flag is cleared so the next onResume can load again. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 1:
                allClients.clear();
                allClients.addAll((ArrayList<ClientDao>) msg.obj);
                displayedClients.clear();
                displayedClients.addAll(allClients);
                refreshAdapter(displayedClients);
                // The list is visible by default and is swapped for the empty view only when the
                // loaded list has no entries.
                clientsRecyclerView.setVisibility(View.VISIBLE);
                notDataView.setVisibility(View.GONE);
                if (displayedClients.size() == 0) {
                    clientsRecyclerView.setVisibility(View.GONE);
                    notDataView.setVisibility(View.VISIBLE);
                }
                queryInProgress = false;
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_client_close:
                finish();
                break;
            case R.id.create_layout:
                if (AppUtils.isClickAllowed()) {
                    createNewClient("");
                }
                break;
            case R.id.contacts_layout:
                if (AppUtils.isClickAllowed()) {
                    pickContact();
                }

                break;
            case R.id.search_delete_imageview:
                // Clearing the text fires onTextChanged with an empty value, which restores the
                // full list and the default rows.
                searchEditText.setText("");
                break;
            case R.id.create_search_layout:
                if (AppUtils.isClickAllowed()) {
                    createNewClient(searchEditText.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        MyApplication.pendingActivities.add(this);
        instance = this;
        app = (MyApplication) getApplication();
        dataManager = app.getDatabaseAccess();
        // isChange stays false when the intent has no extras or lacks this key.
        if (getIntent().getExtras() != null) {
            isChange = getIntent().getExtras().getBoolean("Client_isChange", false);
        }
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_addclient);
        AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));
        initView();
    }

    /**
     * Reloads on every resume, so the list matches the database each time this screen returns to
     * the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryData();
    }
}
