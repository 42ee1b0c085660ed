/*
 * Lets the user edit an invoice's payment details and hands the edited invoice back to the caller:
 * a PayPal address, four bank-transfer fields (bank name, beneficiary name, account number, other
 * note), two cheque fields (payee name, address), and three show-on-PDF flags. onCreate reads a
 * serialized InvoiceDao from the intent, copies its non-null values into snapshot fields and calls
 * initView, which binds the views, registers listeners and seeds every field. Each field has a
 * read-only TextView and a hidden EditText; tapping a row, or the delayed message posted on the
 * first onResume, switches that field to the EditText, and losing focus switches it back. The
 * isEditing flag and the per-field visibility booleans decide when the clear icons and the section
 * toggles appear. On close, savePaymentInfo writes the edits into the InvoiceDao, optionally saves
 * them as company defaults, and returnResult sends the InvoiceDao back.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.view.SavePaymentDialog;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class InvoicePaymentinfoActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Self reference used as the Context and click listener everywhere; it is set in onCreate, so
     * initView and every handler depend on onCreate having run first.
     */
    private InvoicePaymentinfoActivity activity;
    private MyApplication app;
    /**
     * The invoice received in the intent under "PaymentInfoInvoiceDao"; savePaymentInfo writes the
     * edits into it and returnResult sends the same object back under the same key.
     */
    private InvoiceDao invoiceDao;
    /**
     * The "tinyinvoice" preferences file; it supplies the isPad and current company id values and
     * receives the saved defaults.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor is taken in onCreate and reused by savePaymentInfo, which commits it.
     */
    private SharedPreferences.Editor sharedPreferencesEditor;

    private ImageView closeButton;
    private TextView titleTextView;
    private TextView paypalAddressTitle;
    private RelativeLayout paypalLayout;
    private TextView paypalAddressTextView;
    private EditText paypalAddressEditText;
    private ImageView paypalAddressClearImage;
    private RelativeLayout paypalShowLayout;
    private TextView paypalShowTextView;
    private ImageView paypalShowImage;

    private TextView bankTransferTitle;
    private RelativeLayout bankTransferShowLayout;
    private TextView bankTransferShowTextView;
    private ImageView bankTransferShowImage;
    private RelativeLayout bankNameLayout;
    private TextView bankNameTextView;
    private EditText bankNameEditText;
    private ImageView bankNameClearImage;
    private RelativeLayout beneficiaryNameLayout;
    private TextView beneficiaryNameTextView;
    private EditText beneficiaryNameEditText;
    private ImageView beneficiaryNameClearImage;
    private RelativeLayout beneficiaryAccountLayout;
    private TextView beneficiaryAccountTextView;
    private EditText beneficiaryAccountEditText;
    private ImageView beneficiaryAccountClearImage;
    private RelativeLayout otherLayout;
    private TextView otherTextView;
    private EditText otherEditText;
    private ImageView otherClearImage;

    private TextView makeChequesTitle;
    private RelativeLayout makeChequesShowLayout;
    private TextView makeChequesShowTextView;
    private ImageView makeChequesShowImage;
    private RelativeLayout makeChequesToLayout;
    private TextView makeChequesToTextView;
    private EditText makeChequesToEditText;
    private ImageView makeChequesToClearImage;
    private RelativeLayout addressLayout;
    private TextView addressTextView;
    private EditText addressEditText;
    private ImageView addressClearImage;
    private SavePaymentDialog saveChangesDialog;
    /**
     * Snapshot of the invoice's values taken in onCreate, with null turned into empty. initView
     * seeds the views from these, and the close button compares them with the live EditText text
     * to decide whether anything changed.
     */
    private String paypalAddress = "";
    private String makeChequesName = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccountNumber = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    /**
     * Show-on-PDF flags copied from the invoice; 1 means shown, and toggleShowOnPdf treats every
     * other value as hidden.
     */
    private int isShowPayPalOn = 1;
    private int isShowBankTransferOn = 1;
    private int isShowChequesOn = 1;
    /**
     * Taken from the "PaymentInfoIn_index" extra, default 0. handleMessage opens the PayPal field
     * for 0, bank name for 1 and cheque payee for 2; any other value opens nothing.
     */
    private int entryIndex = 0;
    /**
     * Stays false until a field is opened for editing. The text watchers show clear icons and
     * section toggles only while it is true, so text set during initView hides them instead.
     */
    private boolean isEditing = false;
    /**
     * Messages posted here are handled by this activity's handleMessage.
     */
    private Handler handler = new Handler(this);
    /**
     * Makes onResume post the auto-open message only once per creation, not every time the screen
     * comes back to the foreground.
     */
    private boolean isFirstResume = true;

    /**
     * True while the field has text; the bank-transfer show-on-PDF toggle is hidden only when all
     * four of these are false.
     */
    private boolean isBankNameVisible = true;
    private boolean isBeneficiaryNameVisible = true;
    private boolean isBeneficiaryAccountVisible = true;
    private boolean isOtherVisible = true;

    /**
     * Same role for the cheque section: its toggle is hidden only when both are false.
     */
    private boolean isMakeChequesVisible = true;
    private boolean isAddressVisible = true;

    /**
     * Sends the InvoiceDao back and closes the screen. The result code -1 is Activity.RESULT_OK,
     * and finish runs the overridden version below, which adds the transition.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("PaymentInfoInvoiceDao", invoiceDao);
        setResult(-1, intent);
        finish();
    }

    /**
     * Reads the trimmed EditText text rather than the TextViews, because the EditText holds the
     * value in both read and edit mode. The invoice is always updated when present; isSave true
     * also stores the same values as the company's defaults. Both paths end by calling
     * returnResult.
     */
    private void savePaymentInfo(boolean isSave) {
        if (invoiceDao != null) {
            invoiceDao.setInvPayPalAddress(paypalAddressEditText.getText().toString().trim());
            invoiceDao.setInvMakeChequesName(makeChequesToEditText.getText().toString().trim());
            invoiceDao.setInvBankName(bankNameEditText.getText().toString().trim());
            invoiceDao.setInvBeneficiaryName(beneficiaryNameEditText.getText().toString().trim());
            invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccountEditText.getText().toString().trim());
            invoiceDao.setInvMakeChequesAddress(addressEditText.getText().toString().trim());
            invoiceDao.setInvPaymentInfoNote(otherEditText.getText().toString().trim());
            invoiceDao.setInvIsShowPayPalOn(isShowPayPalOn);
            invoiceDao.setInvIsShowBankTransferOn(isShowBankTransferOn);
            invoiceDao.setInvIsShowChequesOn(isShowChequesOn);
        }

        // Defaults are written twice: to shared preferences and to the settings row for the
        // company whose id is stored under "currentCompany_DBID".
        if (isSave) {
            sharedPreferencesEditor.putString("paypal_address", paypalAddressEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("make_cheques", makeChequesToEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("bank_name", bankNameEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("beneficiary_name", beneficiaryNameEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("beneficiary_account_number", beneficiaryAccountEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("address", addressEditText.getText().toString().trim());
            sharedPreferencesEditor.putString("paymentinfo_other", otherEditText.getText().toString().trim());
            sharedPreferencesEditor.putInt("setIsShowPayPalOn", isShowPayPalOn);
            sharedPreferencesEditor.putInt("setIsShowBankTransferOn", isShowBankTransferOn);
            sharedPreferencesEditor.putInt("setIsShowChequesOn", isShowChequesOn);
            // commit writes synchronously, so the preferences hold the new values before the
            // database update and upload run.
            sharedPreferencesEditor.commit();
            SettingDao settingDao = app.getDatabaseAccess().getSettingByCompanyId(sharedPreferences.getString("currentCompany_DBID", ""));
            // When no settings row exists for the company id, only the preferences receive the
            // defaults; nothing is updated in the database or uploaded.
            if (settingDao != null) {
                settingDao.setPaypal_address(paypalAddressEditText.getText().toString().trim());
                settingDao.setMake_cheques(makeChequesToEditText.getText().toString().trim());
                settingDao.setBank_name(bankNameEditText.getText().toString().trim());
                settingDao.setBeneficiary_name(beneficiaryNameEditText.getText().toString().trim());
                settingDao.setBeneficiary_account_number(beneficiaryAccountEditText.getText().toString().trim());
                settingDao.setAddress(addressEditText.getText().toString().trim());
                settingDao.setPaymentinfo_other(otherEditText.getText().toString().trim());
                settingDao.setSetIsShowPayPalOn(isShowPayPalOn);
                settingDao.setSetIsShowBankTransferOn(isShowBankTransferOn);
                settingDao.setSetIsShowChequesOn(isShowChequesOn);
                app.getDatabaseAccess().updateSetting(settingDao);
                // The settings row is uploaded only after the local update, so the upload carries
                // the values just stored.
                SyncManager.uploadSetting(settingDao, app);
            }
        }
        returnResult();
    }

    // With firstCome == 1 the given state is only displayed; otherwise it is flipped and the new state returned.
    private int toggleShowOnPdf(int showState, RelativeLayout layout, TextView textView, ImageView imageView, int firstCome) {
        // Display-only path, used by initView. The returned value equals the input, so callers can
        // ignore it.
        if (firstCome == 1) {
            if (showState == 1) {
                layout.setBackground(activity.getDrawable(R.drawable.solid_00a600_14));
                textView.setTextColor(activity.getColor(R.color.white1));
                textView.setText(activity.getString(R.string.show_on_pdf));
                imageView.setSelected(true);
            } else {
                layout.setBackground(activity.getDrawable(R.drawable.solid_ededed_14));
                textView.setTextColor(activity.getColor(R.color.color_ff222222));
                imageView.setSelected(false);
                textView.setText(activity.getString(R.string.not_show_on_pdf));
            }
        } else {
            // Flip path, used by onClick; callers must store the return value. Example: showState
            // 1 renders the not-shown style and returns 0; showState 0 (or any value other than 1)
            // renders the shown style and returns 1.
            if (showState == 1) {
                layout.setBackground(activity.getDrawable(R.drawable.solid_ededed_14));
                textView.setTextColor(activity.getColor(R.color.color_ff222222));
                textView.setText(activity.getString(R.string.not_show_on_pdf));
                imageView.setSelected(false);
                showState = 0;
            } else {
                layout.setBackground(activity.getDrawable(R.drawable.solid_00a600_14));
                textView.setTextColor(activity.getColor(R.color.white1));
                textView.setText(activity.getString(R.string.show_on_pdf));
                imageView.setSelected(true);
                showState = 1;
            }
        }
        return showState;
    }

    /**
     * Combines the four bank field flags. Example: bank name filled and the other three empty
     * gives one true flag, so the toggle stays visible; it disappears only when all four are
     * empty.
     */
    private void updateBankTransferVisibility() {
        if (!isBankNameVisible && !isBeneficiaryAccountVisible && !isBeneficiaryNameVisible && !isOtherVisible) {
            bankTransferShowLayout.setVisibility(View.GONE);
        } else {
            bankTransferShowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule for the two cheque fields: the toggle hides only when both payee and address are
     * empty.
     */
    private void updateMakeChequesVisibility() {
        if (!isMakeChequesVisible && !isAddressVisible) {
            makeChequesShowLayout.setVisibility(View.GONE);
        } else {
            makeChequesShowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires onCreate to have set activity, app, the snapshot fields and the content view.
     * Watchers are registered before the fields are seeded, so seeding fires them with isEditing
     * false. That sets every visibility flag to false, so the explicit flag assignments at the end
     * are needed to restore them.
     */
    private void initView() {
        closeButton = findViewById(R.id.paymentInfo_close);
        titleTextView = findViewById(R.id.paymentInfo_title);
        paypalAddressTitle = findViewById(R.id.paypal_address_title);
        paypalLayout = findViewById(R.id.paypal_rl);
        paypalAddressTextView = findViewById(R.id.paypal_address_textview);
        paypalAddressEditText = findViewById(R.id.paypal_address_edittext);
        paypalAddressClearImage = findViewById(R.id.paypal_address_image);
        paypalShowLayout = findViewById(R.id.paypal_show_rl);
        paypalShowTextView = findViewById(R.id.paypal_show_text);
        paypalShowImage = findViewById(R.id.paypal_show_image);

        bankTransferTitle = findViewById(R.id.bank_transfer_title);
        bankNameLayout = findViewById(R.id.bank_name_rl);
        bankNameTextView = findViewById(R.id.bank_name_textview);
        bankNameEditText = findViewById(R.id.bank_name_edittext);
        bankNameClearImage = findViewById(R.id.bank_name_image);
        beneficiaryNameLayout = findViewById(R.id.beneficiary_name_rl);
        beneficiaryNameTextView = findViewById(R.id.beneficiary_name_textview);
        beneficiaryNameEditText = findViewById(R.id.beneficiary_name_edittext);
        beneficiaryNameClearImage = findViewById(R.id.beneficiary_name_image);
        beneficiaryAccountLayout = findViewById(R.id.beneficiary_account_rl);
        beneficiaryAccountTextView = findViewById(R.id.beneficiary_account_textview);
        beneficiaryAccountEditText = findViewById(R.id.beneficiary_account_edittext);
        beneficiaryAccountClearImage = findViewById(R.id.beneficiary_account_image);
        otherLayout = findViewById(R.id.other_rl);
        otherTextView = findViewById(R.id.other_textview);
        otherEditText = findViewById(R.id.other_edittext);
        otherClearImage = findViewById(R.id.other_image);
        bankTransferShowLayout = findViewById(R.id.bank_transfer_show_rl);
        bankTransferShowTextView = findViewById(R.id.bank_transfer_show_text);
        bankTransferShowImage = findViewById(R.id.bank_transfer_show_image);

        makeChequesTitle = findViewById(R.id.make_cheques_title);
        makeChequesToLayout = findViewById(R.id.make_cheques_to_rl);
        makeChequesToTextView = findViewById(R.id.make_cheques_to_textview);
        makeChequesToEditText = findViewById(R.id.make_cheques_to_edittext);
        makeChequesToClearImage = findViewById(R.id.make_cheques_to_image);
        addressLayout = findViewById(R.id.address_rl);
        addressTextView = findViewById(R.id.address_textview);
        addressEditText = findViewById(R.id.address_edittext);
        addressClearImage = findViewById(R.id.address_image);
        makeChequesShowLayout = findViewById(R.id.make_cheques_show_rl);
        makeChequesShowTextView = findViewById(R.id.make_cheques_show_text);
        makeChequesShowImage = findViewById(R.id.make_cheques_show_image);

        // All three section titles use the application's shared typeface.
        paypalAddressTitle.setTypeface(app.getTypeface());
        makeChequesTitle.setTypeface(app.getTypeface());
        bankTransferTitle.setTypeface(app.getTypeface());
        // The cheque title comes from resources, replaced by the literal "By Cheque" spelling when
        // AppUtils.useChequeSpelling returns true.
        String byCheckTitle = activity.getResources().getString(R.string.by_check_title);
        if (AppUtils.useChequeSpelling(activity)) {
            byCheckTitle = "By Cheque";
        }
        makeChequesTitle.setText(byCheckTitle);
        // Every clickable row, clear icon and toggle routes to onClick, which switches on the view
        // id.
        closeButton.setOnClickListener(activity);
        paypalShowLayout.setOnClickListener(activity);
        paypalLayout.setOnClickListener(activity);
        paypalAddressClearImage.setOnClickListener(activity);
        bankTransferShowLayout.setOnClickListener(activity);
        bankNameLayout.setOnClickListener(activity);
        bankNameClearImage.setOnClickListener(activity);
        beneficiaryNameLayout.setOnClickListener(activity);
        beneficiaryNameClearImage.setOnClickListener(activity);
        beneficiaryAccountLayout.setOnClickListener(activity);
        beneficiaryAccountClearImage.setOnClickListener(activity);
        otherLayout.setOnClickListener(activity);
        otherClearImage.setOnClickListener(activity);
        makeChequesShowLayout.setOnClickListener(activity);
        makeChequesToLayout.setOnClickListener(activity);
        makeChequesToClearImage.setOnClickListener(activity);
        addressLayout.setOnClickListener(activity);
        addressClearImage.setOnClickListener(activity);
        // The PayPal toggle depends only on this one field. It appears while the field has text in
        // edit mode and disappears when the text is emptied, including by the clear icon.
        paypalAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && isEditing) {
                    paypalShowLayout.setVisibility(View.VISIBLE);
                    paypalAddressClearImage.setVisibility(View.VISIBLE);
                } else {
                    paypalShowLayout.setVisibility(View.GONE);
                    paypalAddressClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Leaving the field returns it to read mode, copying the trimmed text to the TextView.
        // Gaining focus does nothing here; edit mode is entered only in onClick and handleMessage.
        paypalAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    paypalAddressTextView.setVisibility(View.VISIBLE);
                    paypalAddressEditText.setVisibility(View.GONE);
                    paypalAddressClearImage.setVisibility(View.GONE);
                    paypalAddressTextView.setText(paypalAddressEditText.getText().toString().trim());
                }
            }
        });

        bankNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates this field's flag and then recomputes the shared bank-transfer toggle,
                // so emptying the last filled bank field hides it.
                if (s.length() > 0 && isEditing) {
                    isBankNameVisible = true;
                    updateBankTransferVisibility();
                    bankNameClearImage.setVisibility(View.VISIBLE);
                } else {
                    isBankNameVisible = false;
                    updateBankTransferVisibility();
                    bankNameClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Read-mode switch for the bank name, identical to the PayPal one.
        bankNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    bankNameTextView.setVisibility(View.VISIBLE);
                    bankNameEditText.setVisibility(View.GONE);
                    bankNameClearImage.setVisibility(View.GONE);
                    bankNameTextView.setText(bankNameEditText.getText().toString().trim());
                }
            }
        });

        beneficiaryNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The beneficiary name is one of the four inputs to the bank-transfer toggle.
                if (s.length() > 0 && isEditing) {
                    isBeneficiaryNameVisible = true;
                    updateBankTransferVisibility();
                    beneficiaryNameClearImage.setVisibility(View.VISIBLE);
                } else {
                    isBeneficiaryNameVisible = false;
                    updateBankTransferVisibility();
                    beneficiaryNameClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        beneficiaryNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    beneficiaryNameTextView.setVisibility(View.VISIBLE);
                    beneficiaryNameEditText.setVisibility(View.GONE);
                    beneficiaryNameClearImage.setVisibility(View.GONE);
                    beneficiaryNameTextView.setText(beneficiaryNameEditText.getText().toString().trim());
                }
            }
        });

        beneficiaryAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The account number feeds the same bank-transfer toggle.
                if (s.length() > 0 && isEditing) {
                    isBeneficiaryAccountVisible = true;
                    updateBankTransferVisibility();
                    beneficiaryAccountClearImage.setVisibility(View.VISIBLE);
                } else {
                    isBeneficiaryAccountVisible = false;
                    updateBankTransferVisibility();
                    beneficiaryAccountClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        beneficiaryAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    beneficiaryAccountTextView.setVisibility(View.VISIBLE);
                    beneficiaryAccountEditText.setVisibility(View.GONE);
                    beneficiaryAccountClearImage.setVisibility(View.GONE);
                    beneficiaryAccountTextView.setText(beneficiaryAccountEditText.getText().toString().trim());
                }
            }
        });

        otherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The free-text note also counts toward the bank-transfer toggle, so a note alone
                // keeps it visible.
                if (s.length() > 0 && isEditing) {
                    isOtherVisible = true;
                    updateBankTransferVisibility();
                    otherClearImage.setVisibility(View.VISIBLE);
                } else {
                    isOtherVisible = false;
                    updateBankTransferVisibility();
                    otherClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    otherTextView.setVisibility(View.VISIBLE);
                    otherEditText.setVisibility(View.GONE);
                    otherClearImage.setVisibility(View.GONE);
                    otherTextView.setText(otherEditText.getText().toString().trim());
                }
            }
        });

        makeChequesToEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The payee name is one of the two inputs to the cheque toggle.
                if (s.length() > 0 && isEditing) {
                    isMakeChequesVisible = true;
                    updateMakeChequesVisibility();
                    makeChequesToClearImage.setVisibility(View.VISIBLE);
                } else {
                    isMakeChequesVisible = false;
                    updateMakeChequesVisibility();
                    makeChequesToClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        makeChequesToEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    makeChequesToTextView.setVisibility(View.VISIBLE);
                    makeChequesToEditText.setVisibility(View.GONE);
                    makeChequesToClearImage.setVisibility(View.GONE);
                    makeChequesToTextView.setText(makeChequesToEditText.getText().toString().trim());
                }
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cheque address is the other input; the cheque toggle stays visible if either
                // field has text.
                if (s.length() > 0 && isEditing) {
                    isAddressVisible = true;
                    updateMakeChequesVisibility();
                    addressClearImage.setVisibility(View.VISIBLE);
                } else {
                    isAddressVisible = false;
                    updateMakeChequesVisibility();
                    addressClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressTextView.setVisibility(View.VISIBLE);
                    addressEditText.setVisibility(View.GONE);
                    addressClearImage.setVisibility(View.GONE);
                    addressTextView.setText(addressEditText.getText().toString().trim());
                }
            }
        });

        // setText fires the watcher with isEditing false, which hides the toggle, so the if/else
        // below sets its real visibility from the stored value. The stored value is also used as
        // the hint, so after the field is cleared it still shows the previous value greyed out.
        paypalAddressEditText.setText(paypalAddress);
        paypalAddressTextView.setText(paypalAddress);
        if ("".equals(paypalAddress)) {
            paypalShowLayout.setVisibility(View.GONE);
        } else {
            paypalAddressEditText.setHint(paypalAddress);
            paypalShowLayout.setVisibility(View.VISIBLE);
        }

        // The watcher has just set isBankNameVisible to false; this branch replaces that with
        // whether the stored value is non-empty.
        bankNameEditText.setText(bankName);
        bankNameTextView.setText(bankName);
        if ("".equals(bankName)) {
            isBankNameVisible = false;
        } else {
            bankNameEditText.setHint(bankName);
            isBankNameVisible = true;
        }

        beneficiaryNameEditText.setText(beneficiaryName);
        beneficiaryNameTextView.setText(beneficiaryName);
        if ("".equals(beneficiaryName)) {
            isBeneficiaryNameVisible = false;
        } else {
            beneficiaryNameEditText.setHint(beneficiaryName);
            isBeneficiaryNameVisible = true;
        }

        beneficiaryAccountEditText.setText(beneficiaryAccountNumber);
        beneficiaryAccountTextView.setText(beneficiaryAccountNumber);
        if ("".equals(beneficiaryAccountNumber)) {
            isBeneficiaryAccountVisible = false;
        } else {
            beneficiaryAccountEditText.setHint(beneficiaryAccountNumber);
            isBeneficiaryAccountVisible = true;
        }

        otherEditText.setText(paymentInfoNote);
        otherTextView.setText(paymentInfoNote);
        if ("".equals(paymentInfoNote)) {
            isOtherVisible = false;
        } else {
            otherEditText.setHint(paymentInfoNote);
            isOtherVisible = true;
        }
        // Recomputed once, after all four bank flags reflect the seeded values.
        updateBankTransferVisibility();

        makeChequesToEditText.setText(makeChequesName);
        makeChequesToTextView.setText(makeChequesName);
        if ("".equals(makeChequesName)) {
            isMakeChequesVisible = false;
        } else {
            makeChequesToEditText.setHint(makeChequesName);
            isMakeChequesVisible = true;
        }

        addressEditText.setText(makeChequesAddress);
        addressTextView.setText(makeChequesAddress);
        if ("".equals(makeChequesAddress)) {
            isAddressVisible = false;
        } else {
            addressEditText.setHint(makeChequesAddress);
            isAddressVisible = true;
        }
        // Same final recompute for the two cheque fields.
        updateMakeChequesVisibility();

        // firstCome 1 only paints each toggle in its stored state without changing the flags.
        toggleShowOnPdf(isShowPayPalOn, paypalShowLayout, paypalShowTextView, paypalShowImage, 1);
        toggleShowOnPdf(isShowBankTransferOn, bankTransferShowLayout, bankTransferShowTextView, bankTransferShowImage, 1);
        toggleShowOnPdf(isShowChequesOn, makeChequesShowLayout, makeChequesShowTextView, makeChequesShowImage, 1);
    }

    /**
     * The transition is applied after super.finish, so every exit path through finish, including
     * returnResult, gets it.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Yes saves the edits into the invoice and as company defaults; No saves them into the invoice
     * only. Both paths close the screen with a result. The dialog is skipped when the given
     * activity is already finishing.
     */
    public void showSaveChangesDialog(Activity activity) {
        saveChangesDialog = new SavePaymentDialog(activity, R.style.Dialog, 0);
        saveChangesDialog.setListener(new SavePaymentDialog.ConfirmationListener() {
            @Override
            public void onYesClicked() {
                savePaymentInfo(true);
            }

            @Override
            public void onNoClicked() {
                savePaymentInfo(false);
            }
        });

        if (!activity.isFinishing()) {
            saveChangesDialog.show();
        }
    }

    /**
     * Handles message 0, which onResume posts 100 ms after the first resume. It opens the field
     * chosen by entryIndex in edit mode, the same way onClick does, but uses showKeyboardSoon.
     * Example: entryIndex 1 hides the bank name TextView, shows and focuses the EditText with the
     * cursor at the end of the text.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 0) {
            switch (entryIndex) {
                case 0:
                    // isEditing is set before setText, so the watcher triggered by setText treats
                    // this as an edit and shows the clear icon when the text is non-empty.
                    isEditing = true;
                    paypalAddressTextView.setVisibility(View.GONE);
                    paypalAddressEditText.setVisibility(View.VISIBLE);
                    paypalAddressClearImage.setVisibility(View.GONE);
                    paypalAddressEditText.setText(paypalAddressTextView.getText().toString().trim());
                    paypalAddressEditText.requestFocus();
                    paypalAddressEditText.setSelection(paypalAddressEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboardSoon(paypalAddressEditText);
                    break;
                case 1:
                    isEditing = true;
                    bankNameTextView.setVisibility(View.GONE);
                    bankNameEditText.setVisibility(View.VISIBLE);
                    bankNameClearImage.setVisibility(View.GONE);
                    bankNameEditText.setText(bankNameTextView.getText().toString().trim());
                    bankNameEditText.requestFocus();
                    bankNameEditText.setSelection(bankNameTextView.getText().toString().trim().length());
                    DialogUtils.showKeyboardSoon(bankNameEditText);
                    break;
                case 2:
                    isEditing = true;
                    makeChequesToTextView.setVisibility(View.GONE);
                    makeChequesToEditText.setVisibility(View.VISIBLE);
                    makeChequesToClearImage.setVisibility(View.GONE);
                    makeChequesToEditText.setText(makeChequesToTextView.getText().toString().trim());
                    makeChequesToEditText.requestFocus();
                    makeChequesToEditText.setSelection(makeChequesToEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboardSoon(makeChequesToEditText);
                    break;
            }
        }
        // Returning false leaves the message unmarked as handled; no other handling is shown.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Each row click enters edit mode for its field, each clear icon empties its EditText, and
        // each show row flips its PDF flag.
        switch (view.getId()) {
            case R.id.paymentInfo_close:
                // Only trimmed text is compared, so whitespace-only differences count as
                // unchanged. The three PDF flags are not compared, so changing only a toggle
                // closes without the dialog while savePaymentInfo(false) still writes the new
                // flags into the invoice.
                DialogUtils.hideKeyboard(activity, paypalAddressEditText);
                if (paypalAddressEditText != null &&
                        bankNameEditText != null &&
                        beneficiaryNameEditText != null &&
                        beneficiaryAccountEditText != null &&
                        otherEditText != null &&
                        makeChequesToEditText != null &&
                        addressEditText != null &&
                        paypalAddress.trim().equals(paypalAddressEditText.getText().toString().trim()) &&
                        bankName.trim().equals(bankNameEditText.getText().toString().trim()) &&
                        beneficiaryName.trim().equals(beneficiaryNameEditText.getText().toString().trim()) &&
                        beneficiaryAccountNumber.trim().equals(beneficiaryAccountEditText.getText().toString().trim()) &&
                        paymentInfoNote.trim().equals(otherEditText.getText().toString().trim()) &&
                        makeChequesName.trim().equals(makeChequesToEditText.getText().toString().trim()) &&
                        makeChequesAddress.trim().equals(addressEditText.getText().toString().trim())) {
                    savePaymentInfo(false);
                    returnResult();
                } else {
                    showSaveChangesDialog(activity);
                }
                break;
            // The flipped state is stored back, because toggleShowOnPdf returns the new value
            // instead of changing the field itself.
            case R.id.paypal_show_rl:
                isShowPayPalOn = toggleShowOnPdf(isShowPayPalOn, paypalShowLayout, paypalShowTextView, paypalShowImage, 0);
                break;
            // Emptying the text fires the watcher, which hides the clear icon and the PayPal
            // toggle.
            case R.id.paypal_address_image:
                paypalAddressEditText.setText("");
                break;
            case R.id.paypal_rl:
                // The same edit-mode switch as in handleMessage: hide the TextView, show the
                // EditText seeded with trimmed text (unless it already has focus), focus it, and
                // put the cursor at the end.
                isEditing = true;
                paypalAddressTextView.setVisibility(View.GONE);
                paypalAddressEditText.setVisibility(View.VISIBLE);
                // When the field already has focus, its in-progress text is kept rather than
                // reseeded from the TextView.
                if (!paypalAddressEditText.hasFocus()) {
                    paypalAddressClearImage.setVisibility(View.GONE);
                    paypalAddressEditText.setText(paypalAddressTextView.getText().toString().trim());
                }
                paypalAddressEditText.requestFocus();
                paypalAddressEditText.setSelection(paypalAddressEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(paypalAddressEditText);
                break;
            // Clearing this field can hide the bank-transfer toggle if the other three bank fields
            // are also empty.
            case R.id.beneficiary_account_image:
                beneficiaryAccountEditText.setText("");
                break;
            // Same edit-mode entry as the PayPal row, for the account number.
            case R.id.beneficiary_account_rl:
                isEditing = true;
                beneficiaryAccountTextView.setVisibility(View.GONE);
                beneficiaryAccountEditText.setVisibility(View.VISIBLE);
                if (!beneficiaryAccountEditText.hasFocus()) {
                    beneficiaryAccountClearImage.setVisibility(View.GONE);
                    beneficiaryAccountEditText.setText(beneficiaryAccountTextView.getText().toString().trim());
                }
                beneficiaryAccountEditText.requestFocus();
                beneficiaryAccountEditText.setSelection(beneficiaryAccountEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(beneficiaryAccountEditText);
                break;
            case R.id.bank_name_image:
                bankNameEditText.setText("");
                break;
            // Same edit-mode entry, for the bank name; the focus check keeps unsaved typing.
            case R.id.bank_name_rl:
                isEditing = true;
                bankNameTextView.setVisibility(View.GONE);
                bankNameEditText.setVisibility(View.VISIBLE);
                if (!bankNameEditText.hasFocus()) {
                    bankNameClearImage.setVisibility(View.GONE);
                    bankNameEditText.setText(bankNameTextView.getText().toString().trim());
                }
                bankNameEditText.requestFocus();
                bankNameEditText.setSelection(bankNameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(bankNameEditText);
                break;
            case R.id.beneficiary_name_image:
                beneficiaryNameEditText.setText("");
                break;
            // Same edit-mode entry, for the beneficiary name.
            case R.id.beneficiary_name_rl:
                isEditing = true;
                beneficiaryNameTextView.setVisibility(View.GONE);
                beneficiaryNameEditText.setVisibility(View.VISIBLE);
                if (!beneficiaryNameEditText.hasFocus()) {
                    beneficiaryNameClearImage.setVisibility(View.GONE);
                    beneficiaryNameEditText.setText(beneficiaryNameTextView.getText().toString().trim());
                }
                beneficiaryNameEditText.requestFocus();
                beneficiaryNameEditText.setSelection(beneficiaryNameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(beneficiaryNameEditText);
                break;
            case R.id.other_image:
                otherEditText.setText("");
                break;
            // Same edit-mode entry, for the free-text note.
            case R.id.other_rl:
                isEditing = true;
                otherTextView.setVisibility(View.GONE);
                otherEditText.setVisibility(View.VISIBLE);
                if (!otherEditText.hasFocus()) {
                    otherClearImage.setVisibility(View.GONE);
                    otherEditText.setText(otherTextView.getText().toString().trim());
                }
                otherEditText.requestFocus();
                otherEditText.setSelection(otherEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(otherEditText);
                break;
            // Flips the bank-transfer flag; the toggle is only clickable while at least one bank
            // field has text and so keeps it visible.
            case R.id.bank_transfer_show_rl:
                isShowBankTransferOn = toggleShowOnPdf(isShowBankTransferOn, bankTransferShowLayout, bankTransferShowTextView, bankTransferShowImage, 0);
                break;
            case R.id.make_cheques_to_image:
                makeChequesToEditText.setText("");
                break;
            // Same edit-mode entry, for the cheque payee.
            case R.id.make_cheques_to_rl:
                isEditing = true;
                makeChequesToTextView.setVisibility(View.GONE);
                makeChequesToEditText.setVisibility(View.VISIBLE);
                if (!makeChequesToEditText.hasFocus()) {
                    makeChequesToClearImage.setVisibility(View.GONE);
                    makeChequesToEditText.setText(makeChequesToTextView.getText().toString().trim());
                }
                makeChequesToEditText.requestFocus();
                makeChequesToEditText.setSelection(makeChequesToEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(makeChequesToEditText);
                break;
            case R.id.address_image:
                addressEditText.setText("");
                break;
            // Same edit-mode entry, for the cheque address.
            case R.id.address_rl:
                isEditing = true;
                addressTextView.setVisibility(View.GONE);
                addressEditText.setVisibility(View.VISIBLE);
                if (!addressEditText.hasFocus()) {
                    addressClearImage.setVisibility(View.GONE);
                    addressEditText.setText(addressTextView.getText().toString().trim());
                }
                addressEditText.requestFocus();
                addressEditText.setSelection(addressEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(addressEditText);
                break;
            // Flips the cheque flag and stores the returned state.
            case R.id.make_cheques_show_rl:
                isShowChequesOn = toggleShowOnPdf(isShowChequesOn, makeChequesShowLayout, makeChequesShowTextView, makeChequesShowImage, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // invoiceDao is cleared before the extras check; with no extras at all the activity
        // finishes and returns without setting up views.
        invoiceDao = null;
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        activity = this;
        // Registers this instance in the application-wide activity stack.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        sharedPreferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
        invoiceDao = (InvoiceDao) getIntent().getExtras().getSerializable("PaymentInfoInvoiceDao");
        entryIndex = getIntent().getExtras().getInt("PaymentInfoIn_index", 0);
        // Portrait is locked unless the stored isPad preference is true.
        if (!sharedPreferences.getBoolean("isPad", false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_paymentinfo);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        // Null strings from the invoice leave the snapshot at its empty default, so the later trim
        // and equals calls in the close check never see null.
        if (invoiceDao.getInvPayPalAddress() != null) {
            paypalAddress = invoiceDao.getInvPayPalAddress();
        }
        if (invoiceDao.getInvMakeChequesName() != null) {
            makeChequesName = invoiceDao.getInvMakeChequesName();
        }
        if (invoiceDao.getInvPaymentInfoNote() != null) {
            paymentInfoNote = invoiceDao.getInvPaymentInfoNote();
        }
        if (invoiceDao.getInvBankName() != null) {
            bankName = invoiceDao.getInvBankName();
        }
        if (invoiceDao.getInvBeneficiaryName() != null) {
            beneficiaryName = invoiceDao.getInvBeneficiaryName();
        }
        if (invoiceDao.getInvBeneficiaryAccountNumber() != null) {
            beneficiaryAccountNumber = invoiceDao.getInvBeneficiaryAccountNumber();
        }
        if (invoiceDao.getInvMakeChequesAddress() != null) {
            makeChequesAddress = invoiceDao.getInvMakeChequesAddress();
        }

        // The flags are copied directly, with no null check, unlike the strings.
        isShowPayPalOn = invoiceDao.getInvIsShowPayPalOn();
        isShowBankTransferOn = invoiceDao.getInvIsShowBankTransferOn();
        isShowChequesOn = invoiceDao.getInvIsShowChequesOn();
        // Both flags are reset before initView so that seeding runs in read mode and the first
        // onResume posts the auto-open message.
        isEditing = false;
        isFirstResume = true;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after creation posts message 0 with a 100 ms delay; later resumes
        // do not reopen a field.
        if (isFirstResume) {
            isFirstResume = false;
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

}
