/*
 * Lets the user view and edit payment-detail settings: a PayPal address, four bank-transfer fields
 * and two cheque fields, each section with its own on/off switch whose text reads show or not show
 * on PDF. onCreate reads the saved values and switch states from the "tinyinvoice" shared
 * preferences, then initView turns each row into a label that becomes an EditText when tapped,
 * with a clear button, a text watcher and a focus listener. The watchers keep one "filled" flag
 * per bank or cheque field, and those flags decide whether that section's switch is visible.
 * Nothing is saved until the close button is tapped. saveSettings then writes the trimmed EditText
 * contents and switch states to preferences and to the current company's setting record, uploads
 * that record and finishes the activity.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;
import app.util.AppUtils;

/**
 * The activity is its own click listener for every row, clear button, switch and the close button,
 * and onClick tells them apart by view id. The watchers and focus listeners are anonymous classes
 * built in initView.
 */
public class SettingPaymentinfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeImage;
    private TextView titleText;

    /**
     * PayPal section views: the switch row with its text and image, and the tappable row holding a
     * label, an EditText and a clear button. The label is shown while the row is not being edited
     * and the EditText while it is.
     */
    private TextView paypalTitle;
    private RelativeLayout paypalShowLayout;
    private TextView paypalShowText;
    private ImageView paypalShowImage;
    private RelativeLayout paypalLayout;
    private TextView paypalAddressText;
    private EditText paypalAddressEdit;
    private ImageView paypalAddressClear;

    /**
     * Bank-transfer switch row; the four bank rows below share this one switch.
     */
    private TextView bankTransferTitle;
    private RelativeLayout bankTransferShowLayout;
    private TextView bankTransferShowText;
    private ImageView bankTransferShowImage;

    /**
     * Each bank row repeats the PayPal row pattern of layout as tap target, label, EditText and
     * clear button.
     */
    private RelativeLayout bankNameLayout;
    private TextView bankNameText;
    private EditText bankNameEdit;
    private ImageView bankNameClear;

    private RelativeLayout beneficiaryNameLayout;
    private TextView beneficiaryNameText;
    private EditText beneficiaryNameEdit;
    private ImageView beneficiaryNameClear;

    private RelativeLayout beneficiaryAccountLayout;
    private TextView beneficiaryAccountText;
    private EditText beneficiaryAccountEdit;
    private ImageView beneficiaryAccountClear;

    private RelativeLayout otherLayout;
    private TextView otherText;
    private EditText otherEdit;
    private ImageView otherClear;

    /**
     * Cheque section: its title, its switch row and the first of its two data rows.
     */
    private TextView makeChequesTitle;
    private RelativeLayout makeChequesShowLayout;
    private TextView makeChequesShowText;
    private ImageView makeChequesShowImage;
    private RelativeLayout makeChequesLayout;
    private TextView makeChequesText;
    private EditText makeChequesEdit;
    private ImageView makeChequesClear;

    /**
     * Second cheque row; together with the row above it, it decides whether the cheque switch is
     * visible.
     */
    private RelativeLayout addressLayout;
    private TextView addressText;
    private EditText addressEdit;
    private ImageView addressClear;

    /**
     * The editor is created once in onCreate and reused by saveSettings for all ten writes, which
     * go out in a single commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SettingDao companyDao;
    private MyApplication app;
    /**
     * Saved values as read in onCreate. They only seed the rows in initView; saveSettings reads
     * the EditTexts instead, so these fields go stale once the user types.
     */
    private String paypalAddress = "";
    private String makeCheques = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String otherDetails = "";
    private String address = "";
    /**
     * Switch states: 1 means shown and any other value means hidden. They default to 1 when the
     * preference key is absent and are replaced by each toggleOption result.
     */
    private int paypalShowState = 1;
    private int bankTransferShowState = 1;
    private int makeChequesShowState = 1;

    /**
     * True while the matching field holds text. They start true, but initView sets each one from
     * its saved value before the first refresh, so the initial true is never what gets shown.
     */
    private boolean bankNameFilled = true;
    private boolean beneficiaryNameFilled = true;
    private boolean beneficiaryAccountFilled = true;
    private boolean otherFilled = true;
    private boolean makeChequesFilled = true;
    private boolean addressFilled = true;

    /**
     * While false, every watcher treats a text change as programmatic: it hides the clear button
     * and clears the field's flag whatever the length.
     */
    private boolean editing = false;
    /**
     * Self-reference used as Context for resources and as the shared click listener.
     */
    private SettingPaymentinfoActivity activity;

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition helper runs before super.onCreate and before the layout is set.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;

        // Registers this activity in the application-wide activityStack.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        // Every value on this screen lives in the private "tinyinvoice" preferences file, the same
        // file saveSettings writes back to.
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        companyDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));

        // Orientation is locked to portrait unless the "isPad" flag is set; a missing flag counts
        // as false.
        if (!prefs.getBoolean("isPad", false)) {
            //锁定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be inflated before initView, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_setting_paymentinfo);

        //修改任务栏背景色
        AppUtils.setStatusBarColor(SettingPaymentinfoActivity.this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));

        // A missing key yields an empty string, which initView treats as an empty field.
        paypalAddress = prefs.getString("paypal_address", "");
        makeCheques = prefs.getString("make_cheques", "");
        otherDetails = prefs.getString("paymentinfo_other", "");
        bankName = prefs.getString("bank_name", "");
        beneficiaryName = prefs.getString("beneficiary_name", "");
        beneficiaryAccount = prefs.getString("beneficiary_account_number", "");
        address = prefs.getString("address", "");

        // With the default of 1, a section's switch starts at show until the user has turned it
        // off once.
        paypalShowState = prefs.getInt("setIsShowPayPalOn", 1);
        bankTransferShowState = prefs.getInt("setIsShowBankTransferOn", 1);
        makeChequesShowState = prefs.getInt("setIsShowChequesOn", 1);

        // editing is reset before initView so that the setText calls filling the rows are not
        // taken for user input.
        editing = false;
        initialized = true;
        initView();
    }

    /**
     * Binds every view and attaches all listeners first, then fills the rows, so the setText calls
     * already fire the watchers. That order is why each block below sets its flag or switch
     * visibility after its setText. It ends by rendering the three switches from their stored
     * states without flipping them.
     */
    private void initView() {
        closeImage = (ImageView) findViewById(R.id.paymentInfo_close);
        titleText = (TextView) findViewById(R.id.paymentInfo_title);
        paypalTitle = (TextView) findViewById(R.id.paypal_address_title);
        paypalLayout = (RelativeLayout) findViewById(R.id.paypal_rl);
        paypalAddressText = (TextView) findViewById(R.id.paypal_address_textview);
        paypalAddressEdit = (EditText) findViewById(R.id.paypal_address_edittext);
        paypalAddressClear = (ImageView) findViewById(R.id.paypal_address_image);
        paypalShowLayout = (RelativeLayout) findViewById(R.id.paypal_show_rl);
        paypalShowText = (TextView) findViewById(R.id.paypal_show_text);
        paypalShowImage = (ImageView) findViewById(R.id.paypal_show_image);

        bankTransferTitle = (TextView) findViewById(R.id.bank_transfer_title);
        bankNameLayout = (RelativeLayout) findViewById(R.id.bank_name_rl);
        bankNameText = (TextView) findViewById(R.id.bank_name_textview);
        bankNameEdit = (EditText) findViewById(R.id.bank_name_edittext);
        bankNameClear = (ImageView) findViewById(R.id.bank_name_image);

        beneficiaryNameLayout = (RelativeLayout) findViewById(R.id.beneficiary_name_rl);
        beneficiaryNameText = (TextView) findViewById(R.id.beneficiary_name_textview);
        beneficiaryNameEdit = (EditText) findViewById(R.id.beneficiary_name_edittext);
        beneficiaryNameClear = (ImageView) findViewById(R.id.beneficiary_name_image);

        beneficiaryAccountLayout = (RelativeLayout) findViewById(R.id.beneficiary_account_rl);
        beneficiaryAccountText = (TextView) findViewById(R.id.beneficiary_account_textview);
        beneficiaryAccountEdit = (EditText) findViewById(R.id.beneficiary_account_edittext);
        beneficiaryAccountClear = (ImageView) findViewById(R.id.beneficiary_account_image);

        otherLayout = (RelativeLayout) findViewById(R.id.other_rl);
        otherText = (TextView) findViewById(R.id.other_textview);
        otherEdit = (EditText) findViewById(R.id.other_edittext);
        otherClear = (ImageView) findViewById(R.id.other_image);

        bankTransferShowLayout = (RelativeLayout) findViewById(R.id.bank_transfer_show_rl);
        bankTransferShowText = (TextView) findViewById(R.id.bank_transfer_show_text);
        bankTransferShowImage = (ImageView) findViewById(R.id.bank_transfer_show_image);

        makeChequesTitle = (TextView) findViewById(R.id.make_cheques_title);
        makeChequesLayout = (RelativeLayout) findViewById(R.id.make_cheques_to_rl);
        makeChequesText = (TextView) findViewById(R.id.make_cheques_to_textview);
        makeChequesEdit = (EditText) findViewById(R.id.make_cheques_to_edittext);
        makeChequesClear = (ImageView) findViewById(R.id.make_cheques_to_image);

        addressLayout = (RelativeLayout) findViewById(R.id.address_rl);
        addressText = (TextView) findViewById(R.id.address_textview);
        addressEdit = (EditText) findViewById(R.id.address_edittext);
        addressClear = (ImageView) findViewById(R.id.address_image);

        makeChequesShowLayout = (RelativeLayout) findViewById(R.id.make_cheques_show_rl);
        makeChequesShowText = (TextView) findViewById(R.id.make_cheques_show_text);
        makeChequesShowImage = (ImageView) findViewById(R.id.make_cheques_show_image);

        // Only the three section titles get the application's typeface; the rows keep the layout's
        // font.
        paypalTitle.setTypeface(app.getTypeface());
        makeChequesTitle.setTypeface(app.getTypeface());
        bankTransferTitle.setTypeface(app.getTypeface());

        // The title comes from the string resource, but when AppUtils.useChequeSpelling returns
        // true the literal "By Cheque" is used instead.
        String byChequeTitle = activity.getResources().getString(R.string.by_check_title);
        if (AppUtils.useChequeSpelling(activity)) {
            byChequeTitle = "By Cheque";
        }
        makeChequesTitle.setText(byChequeTitle);

        // Each listener here routes to onClick, which branches on the view id.
        closeImage.setOnClickListener(activity);
        paypalShowLayout.setOnClickListener(activity);
        paypalLayout.setOnClickListener(activity);
        paypalAddressClear.setOnClickListener(activity);
        bankTransferShowLayout.setOnClickListener(activity);

        bankNameLayout.setOnClickListener(activity);
        bankNameClear.setOnClickListener(activity);

        beneficiaryNameLayout.setOnClickListener(activity);
        beneficiaryNameClear.setOnClickListener(activity);

        beneficiaryAccountLayout.setOnClickListener(activity);
        beneficiaryAccountClear.setOnClickListener(activity);

        otherLayout.setOnClickListener(activity);
        otherClear.setOnClickListener(activity);

        makeChequesShowLayout.setOnClickListener(activity);
        makeChequesLayout.setOnClickListener(activity);
        makeChequesClear.setOnClickListener(activity);

        addressLayout.setOnClickListener(activity);
        addressClear.setOnClickListener(activity);

        // PayPal watcher: the clear button and the PayPal switch appear only while the text is
        // non-empty and editing has started. Unlike the bank and cheque watchers it keeps no flag
        // and sets the switch visibility directly, so clearing the address hides the PayPal switch
        // at once.
        paypalAddressEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    paypalShowLayout.setVisibility(View.VISIBLE);
                    paypalAddressClear.setVisibility(View.VISIBLE);
                } else {
                    paypalShowLayout.setVisibility(View.GONE);
                    paypalAddressClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        // On losing focus the row goes back to its label, showing the trimmed text. The EditText
        // keeps any surrounding spaces until saveSettings trims them.
        paypalAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    paypalAddressText.setVisibility(View.VISIBLE);
                    paypalAddressEdit.setVisibility(View.GONE);
                    paypalAddressClear.setVisibility(View.GONE);
                    paypalAddressText.setText(paypalAddressEdit.getText().toString().trim());
                }
            }
        });

        // After editing has started, the flag follows the length: typing "A" makes it true and
        // deleting the last character makes it false. The bank switch is then recomputed from all
        // four bank flags.
        bankNameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    bankNameFilled = true;
                    refreshBankTransferSection();
                    bankNameClear.setVisibility(View.VISIBLE);
                } else {
                    bankNameFilled = false;
                    refreshBankTransferSection();
                    bankNameClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Same focus-loss handling as the PayPal row: the label is shown again with the trimmed
        // text and the EditText and clear button are hidden.
        bankNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    bankNameText.setVisibility(View.VISIBLE);
                    bankNameEdit.setVisibility(View.GONE);
                    bankNameClear.setVisibility(View.GONE);
                    bankNameText.setText(bankNameEdit.getText().toString().trim());
                }
            }
        });

        // Same pattern as the bank name watcher, feeding the beneficiary name flag into the bank
        // switch.
        beneficiaryNameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    beneficiaryNameFilled = true;
                    refreshBankTransferSection();
                    beneficiaryNameClear.setVisibility(View.VISIBLE);
                } else {
                    beneficiaryNameFilled = false;
                    refreshBankTransferSection();
                    beneficiaryNameClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        beneficiaryNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    beneficiaryNameText.setVisibility(View.VISIBLE);
                    beneficiaryNameEdit.setVisibility(View.GONE);
                    beneficiaryNameClear.setVisibility(View.GONE);
                    beneficiaryNameText.setText(beneficiaryNameEdit.getText().toString().trim());
                }
            }
        });

        // Same pattern as the bank name watcher, for the account number field.
        beneficiaryAccountEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    beneficiaryAccountFilled = true;
                    refreshBankTransferSection();
                    beneficiaryAccountClear.setVisibility(View.VISIBLE);
                } else {
                    beneficiaryAccountFilled = false;
                    refreshBankTransferSection();
                    beneficiaryAccountClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        beneficiaryAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    beneficiaryAccountText.setVisibility(View.VISIBLE);
                    beneficiaryAccountEdit.setVisibility(View.GONE);
                    beneficiaryAccountClear.setVisibility(View.GONE);
                    beneficiaryAccountText.setText(beneficiaryAccountEdit.getText().toString().trim());
                }
            }
        });

        // Same pattern again. This field counts toward the bank switch just like the other three.
        otherEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    otherFilled = true;
                    refreshBankTransferSection();
                    otherClear.setVisibility(View.VISIBLE);
                } else {
                    otherFilled = false;
                    refreshBankTransferSection();
                    otherClear.setVisibility(View.GONE);
                }


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });
        otherEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    otherText.setVisibility(View.VISIBLE);
                    otherEdit.setVisibility(View.GONE);
                    otherClear.setVisibility(View.GONE);
                    otherText.setText(otherEdit.getText().toString().trim());
                }
            }
        });

        // The cheque fields use the same watcher pattern, but they report to refreshChequesSection
        // instead of the bank section.
        makeChequesEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    makeChequesFilled = true;
                    refreshChequesSection();
                    makeChequesClear.setVisibility(View.VISIBLE);
                } else {
                    makeChequesFilled = false;
                    refreshChequesSection();
                    makeChequesClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });
        makeChequesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    makeChequesText.setVisibility(View.VISIBLE);
                    makeChequesEdit.setVisibility(View.GONE);
                    makeChequesClear.setVisibility(View.GONE);
                    makeChequesText.setText(makeChequesEdit.getText().toString().trim());
                }
            }
        });

        // Address watcher; it shares the cheque switch with the field above.
        addressEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    addressFilled = true;
                    refreshChequesSection();
                    addressClear.setVisibility(View.VISIBLE);
                } else {
                    addressFilled = false;
                    refreshChequesSection();
                    addressClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressText.setVisibility(View.VISIBLE);
                    addressEdit.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                    addressText.setText(addressEdit.getText().toString().trim());
                }
            }
        });

        // This setText fires the watcher while editing is false, which hides the switch and the
        // clear button, so the switch visibility is set again afterwards. A saved value also
        // becomes the hint, so it shows greyed once the field is cleared.
        paypalAddressEdit.setText(paypalAddress);
        paypalAddressText.setText(paypalAddress);
        if ("".equals(paypalAddress)) {
            paypalShowLayout.setVisibility(View.GONE);
        } else {
            paypalAddressEdit.setHint(paypalAddress);
            paypalShowLayout.setVisibility(View.VISIBLE);
        }

        // The watcher call fired by this setText has just set bankNameFilled to false, so the flag
        // must be assigned after it to reflect the saved value.
        bankNameEdit.setText(bankName);
        bankNameText.setText(bankName);
        if ("".equals(bankName)) {
            bankNameFilled = false;
        } else {
            bankNameEdit.setHint(bankName);
            bankNameFilled = true;
        }

        beneficiaryNameEdit.setText(beneficiaryName);
        beneficiaryNameText.setText(beneficiaryName);
        if ("".equals(beneficiaryName)) {
            beneficiaryNameFilled = false;
        } else {
            beneficiaryNameEdit.setHint(beneficiaryName);
            beneficiaryNameFilled = true;
        }

        beneficiaryAccountEdit.setText(beneficiaryAccount);
        beneficiaryAccountText.setText(beneficiaryAccount);
        if ("".equals(beneficiaryAccount)) {
            beneficiaryAccountFilled = false;
        } else {
            beneficiaryAccountEdit.setHint(beneficiaryAccount);
            beneficiaryAccountFilled = true;
        }

        otherEdit.setText(otherDetails);
        otherText.setText(otherDetails);
        if ("".equals(otherDetails)) {
            otherFilled = false;
        } else {
            otherEdit.setHint(otherDetails);
            otherFilled = true;
        }

        // A single refresh runs once all four bank flags are settled. For example, if only the
        // other-details field was saved, otherFilled alone is true and the switch is shown.
        refreshBankTransferSection();

        makeChequesEdit.setText(makeCheques);
        makeChequesText.setText(makeCheques);
        if ("".equals(makeCheques)) {
            makeChequesFilled = false;
        } else {
            makeChequesEdit.setHint(makeCheques);
            makeChequesFilled = true;
        }

        addressEdit.setText(address);
        addressText.setText(address);
        if ("".equals(address)) {
            addressFilled = false;
        } else {
            addressEdit.setHint(address);
            addressFilled = true;
        }

        // Same for the cheque switch; a saved address alone is enough to show it.
        refreshChequesSection();

        // Type 1 only renders the stored state. For example, a stored 0 gives the grey background,
        // the not-show text and an unselected image, and 0 is returned unchanged.
        paypalShowState = toggleOption(paypalShowState, paypalShowLayout, paypalShowText, paypalShowImage, 1);
        bankTransferShowState = toggleOption(bankTransferShowState, bankTransferShowLayout, bankTransferShowText, bankTransferShowImage, 1);
        makeChequesShowState = toggleOption(makeChequesShowState, makeChequesShowLayout, makeChequesShowText, makeChequesShowImage, 1);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paymentInfo_close:
                // The keyboard is hidden through the PayPal field, whichever field was being
                // edited, and then everything is saved and the page closes.
                DialogUtils.hideKeyboard(activity, paypalAddressEdit);
                saveSettings();
                break;
            case R.id.paypal_show_rl:
                // Type 0 flips the state, so a 1 becomes 0 and the switch turns grey. The new
                // value is stored back into the field.
                paypalShowState = toggleOption(paypalShowState, paypalShowLayout, paypalShowText, paypalShowImage, 0);
                break;
            // Switches the row into edit mode. editing becomes true and is never reset on this
            // screen, so from now on the watchers treat every change as user input. Unless the
            // field already has focus, the clear button starts hidden, but the setText below fires
            // the watcher, which shows it again if the label is non-empty.
            case R.id.paypal_rl:
                editing = true;
                paypalAddressText.setVisibility(View.GONE);
                paypalAddressEdit.setVisibility(View.VISIBLE);
                if (!paypalAddressEdit.hasFocus()) {
                    paypalAddressClear.setVisibility(View.GONE);
                    paypalAddressEdit.setText(paypalAddressText.getText().toString().trim());
                }
                paypalAddressEdit.requestFocus();
                // The caret goes to the end of the trimmed text, which is never longer than the
                // field's text, so the length is always within range.
                paypalAddressEdit.setSelection(paypalAddressEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(paypalAddressEdit);
                break;
            // Clearing fires the watcher. With editing true and empty text, it hides both the
            // clear button and the PayPal switch.
            case R.id.paypal_address_image:
                paypalAddressEdit.setText("");
                break;
            // Flips the bank switch in the same way; the flip only changes what is saved, not the
            // field values.
            case R.id.bank_transfer_show_rl:
                bankTransferShowState = toggleOption(bankTransferShowState, bankTransferShowLayout, bankTransferShowText, bankTransferShowImage, 0);
                break;
            // Same edit-mode steps as the PayPal row: show the EditText, reload it from the label
            // when it has no focus, focus it, put the caret at the end and show the keyboard.
            case R.id.bank_name_rl:
                editing = true;
                bankNameText.setVisibility(View.GONE);
                bankNameEdit.setVisibility(View.VISIBLE);
                if (!bankNameEdit.hasFocus()) {
                    bankNameClear.setVisibility(View.GONE);
                    bankNameEdit.setText(bankNameText.getText().toString().trim());
                }
                bankNameEdit.requestFocus();
                bankNameEdit.setSelection(bankNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(bankNameEdit);
                break;
            // Clearing sets bankNameFilled to false through the watcher. The bank switch hides
            // only if the other three bank fields are empty too.
            case R.id.bank_name_image:
                bankNameEdit.setText("");
                break;
            // Same edit-mode steps as the other rows.
            case R.id.beneficiary_name_rl:
                editing = true;
                beneficiaryNameText.setVisibility(View.GONE);
                beneficiaryNameEdit.setVisibility(View.VISIBLE);
                if (!beneficiaryNameEdit.hasFocus()) {
                    beneficiaryNameClear.setVisibility(View.GONE);
                    beneficiaryNameEdit.setText(beneficiaryNameText.getText().toString().trim());
                }
                beneficiaryNameEdit.requestFocus();
                beneficiaryNameEdit.setSelection(beneficiaryNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(beneficiaryNameEdit);
                break;
            // Clearing may hide the bank switch, as for the bank name.
            case R.id.beneficiary_name_image:
                beneficiaryNameEdit.setText("");
                break;
            // Same edit-mode steps as the other rows.
            case R.id.beneficiary_account_rl:
                editing = true;
                beneficiaryAccountText.setVisibility(View.GONE);
                beneficiaryAccountEdit.setVisibility(View.VISIBLE);
                if (!beneficiaryAccountEdit.hasFocus()) {
                    beneficiaryAccountClear.setVisibility(View.GONE);
                    beneficiaryAccountEdit.setText(beneficiaryAccountText.getText().toString().trim());
                }
                beneficiaryAccountEdit.requestFocus();
                beneficiaryAccountEdit.setSelection(beneficiaryAccountEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(beneficiaryAccountEdit);
                break;
            // Clearing may hide the bank switch, as for the bank name.
            case R.id.beneficiary_account_image:
                beneficiaryAccountEdit.setText("");
                break;
            // Same edit-mode steps as the other rows.
            case R.id.other_rl:
                editing = true;
                otherText.setVisibility(View.GONE);
                otherEdit.setVisibility(View.VISIBLE);
                if (!otherEdit.hasFocus()) {
                    otherClear.setVisibility(View.GONE);
                    otherEdit.setText(otherText.getText().toString().trim());
                }
                otherEdit.requestFocus();
                otherEdit.setSelection(otherEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(otherEdit);
                break;
            // Clearing may hide the bank switch, as for the bank name.
            case R.id.other_image:
                otherEdit.setText("");
                break;
            // Flips the cheque switch the same way as the other two.
            case R.id.make_cheques_show_rl:
                makeChequesShowState = toggleOption(makeChequesShowState, makeChequesShowLayout, makeChequesShowText, makeChequesShowImage, 0);
                break;
            // Same edit-mode steps as the other rows.
            case R.id.make_cheques_to_rl:
                editing = true;
                makeChequesText.setVisibility(View.GONE);
                makeChequesEdit.setVisibility(View.VISIBLE);
                if (!makeChequesEdit.hasFocus()) {
                    makeChequesClear.setVisibility(View.GONE);
                    makeChequesEdit.setText(makeChequesText.getText().toString().trim());
                }
                makeChequesEdit.requestFocus();
                makeChequesEdit.setSelection(makeChequesEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(makeChequesEdit);
                break;
            // Clearing hides the cheque switch only if the address is empty as well.
            case R.id.make_cheques_to_image:
                makeChequesEdit.setText("");
                break;
            // Same edit-mode steps as the other rows.
            case R.id.address_rl:
                editing = true;
                addressText.setVisibility(View.GONE);
                addressEdit.setVisibility(View.VISIBLE);
                if (!addressEdit.hasFocus()) {
                    addressClear.setVisibility(View.GONE);
                    addressEdit.setText(addressText.getText().toString().trim());
                }
                addressEdit.requestFocus();
                addressEdit.setSelection(addressEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(addressEdit);
                break;
            // Clearing hides the cheque switch only if the payee field is empty as well.
            case R.id.address_image:
                addressEdit.setText("");
                break;
            default:
                break;
        }
    }
    /**
     * Saves from the EditTexts rather than the labels, since each EditText still holds its text
     * while hidden. Every string is trimmed, so a field holding only spaces is stored as empty.
     * Preferences are written first, then the company's setting record, and finish() runs last.
     */
    private void saveSettings() {
        prefsEditor.putString("paypal_address", paypalAddressEdit.getText().toString().trim());
        prefsEditor.putString("make_cheques", makeChequesEdit.getText().toString().trim());
        prefsEditor.putString("bank_name", bankNameEdit.getText().toString().trim());
        prefsEditor.putString("beneficiary_name", beneficiaryNameEdit.getText().toString().trim());
        prefsEditor.putString("beneficiary_account_number", beneficiaryAccountEdit.getText().toString().trim());
        prefsEditor.putString("address", addressEdit.getText().toString().trim());
        prefsEditor.putString("paymentinfo_other", otherEdit.getText().toString().trim());
        prefsEditor.putInt("setIsShowPayPalOn", paypalShowState);
        prefsEditor.putInt("setIsShowBankTransferOn", bankTransferShowState);
        prefsEditor.putInt("setIsShowChequesOn", makeChequesShowState);
        // commit() writes synchronously, so the preferences are on disk before the database update
        // and before the activity finishes.
        prefsEditor.commit();

        // The setting record is looked up again by the "currentCompany_DBID" preference. If no
        // record matches, only the preferences are saved and the page still closes.
        SettingDao settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
        if (settingDao != null) {
            settingDao.setPaypal_address(paypalAddressEdit.getText().toString().trim());
            settingDao.setMake_cheques(makeChequesEdit.getText().toString().trim());
            settingDao.setBank_name(bankNameEdit.getText().toString().trim());
            settingDao.setBeneficiary_name(beneficiaryNameEdit.getText().toString().trim());
            settingDao.setBeneficiary_account_number(beneficiaryAccountEdit.getText().toString().trim());
            settingDao.setAddress(addressEdit.getText().toString().trim());
            settingDao.setPaymentinfo_other(otherEdit.getText().toString().trim());
            settingDao.setSetIsShowPayPalOn(paypalShowState);
            settingDao.setSetIsShowBankTransferOn(bankTransferShowState);
            settingDao.setSetIsShowChequesOn(makeChequesShowState);
            // The record is updated locally first, and then the same object is handed to
            // SyncManager for upload.
            app.getDatabaseAccess().updateSetting(settingDao);
            SyncManager.uploadSetting(settingDao, app);
        }

        // Closing happens whether or not a setting record was found.
        closePage();
    }

    private boolean initialized = true;

    // type 1 shows the given state as it is; any other type flips it and returns the new state
    private int toggleOption(int sel, RelativeLayout topL, TextView showText, ImageView img, int type) {
        // Only a type of exactly 1 renders without flipping. For example, a stored 3 renders grey
        // with the not-show text and 3 is returned unchanged, while toggling that 3 with type 0
        // yields 1.
        if (type == 1) {
            if (sel == 1) {
                topL.setBackground(activity.getDrawable(R.drawable.solid_00a600_14));
                showText.setTextColor(activity.getColor(R.color.white1));
                showText.setText(activity.getString(R.string.show_on_pdf));
                img.setSelected(true);
            } else {
                topL.setBackground(activity.getDrawable(R.drawable.solid_ededed_14));
                showText.setTextColor(activity.getColor(R.color.color_ff222222));
                img.setSelected(false);
                showText.setText(activity.getString(R.string.not_show_on_pdf));
            }
            return sel;
        }
        // Only 1 maps to 0; any other value, including 0 and 3, maps to 1, so after one toggle the
        // state is always 0 or 1.
        sel = sel == 1 ? 0 : 1;
        if (sel == 1) {
            topL.setBackground(activity.getDrawable(R.drawable.solid_00a600_14));
            showText.setTextColor(activity.getColor(R.color.white1));
            showText.setText(activity.getString(R.string.show_on_pdf));
            img.setSelected(true);
        } else {
            topL.setBackground(activity.getDrawable(R.drawable.solid_ededed_14));
            showText.setTextColor(activity.getColor(R.color.color_ff222222));
            img.setSelected(false);
            showText.setText(activity.getString(R.string.not_show_on_pdf));
        }
        return sel;
    }

    /**
     * The switch shows if any one of the four bank flags is true and hides only when all four are
     * false.
     */
    private void refreshBankTransferSection() {
        if (bankNameFilled || beneficiaryAccountFilled || beneficiaryNameFilled || otherFilled) {
            bankTransferShowLayout.setVisibility(View.VISIBLE);
        } else {
            bankTransferShowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cheque switch shows when either cheque field is filled.
     */
    private void refreshChequesSection() {
        if (makeChequesFilled || addressFilled) {
            makeChequesShowLayout.setVisibility(View.VISIBLE);
        } else {
            makeChequesShowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Going through finish() means the override above also runs its transition helper.
     */
    private void closePage() {
        finish();
    }


}
