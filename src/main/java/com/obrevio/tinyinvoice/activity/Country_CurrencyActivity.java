/*
 * Lets the user pick a country and currency, choose how amounts show the currency, and save the
 * result. onCreate loads preferences and the current company's setting record; init then wires the
 * views, and loadSettings fills them from stored values. Taps on the country or currency rows open
 * picker screens through activity-result launchers, whose callbacks split the returned currency
 * entry and refresh the labels. The two radio groups drive refreshDisplay and refreshExample,
 * which keep the position controls and a sample amount in step with the current choice. Save
 * writes everything to preferences, the setting record and static AppUtils fields, then closes.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class Country_CurrencyActivity extends BaseActivity implements View.OnClickListener {
    private Country_CurrencyActivity context;
    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private SettingDao settingDao;

    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private RelativeLayout countryLayout;
    private TextView countryTitle;
    private TextView countryText;
    private RelativeLayout currencyLayout;
    private TextView currencyTitle;
    private TextView currencyText;
    private TextView symbolTitle;
    private RadioGroup symbolRadioGroup;
    private RadioButton symbolRadioBtn1;
    private RadioButton symbolRadioBtn2;
    private TextView relativeTitle;
    private RadioGroup relativeRadioGroup;
    private RadioButton relativeRadioBtn1;
    private RadioButton relativeRadioBtn2;
    private TextView hintText;
    private TextView exampleTitle;
    private TextView exampleText;

    /**
     * Fixed amount rendered in the example line so the chosen format can be previewed.
     */
    private Double sampleAmount = 1234567.89;
    /**
     * Request codes matched in onActivityResult.
     */
    private final int REQUEST_COUNTRY = 1111;
    private final int REQUEST_CURRENCY = 1112;

    /**
     * loadSettings replaces both values before any picker or save can use them.
     */
    private int currencyIndex = 151;
    private int countryIndex = 89;
    /**
     * Working copy of the selection. The picker results change it, and only saveSettings writes it
     * out.
     */
    String country = "";
    String currencyName = "";
    String currencyCode = "";
    String currencySymbol = "";
    int isUseCurrencySymbol = 1; // 1 symbol 0 code
    int isPlacedBeforehand = 1;  // 1 before 0 after

    /**
     * Looks up every view, attaches the listeners, then loads stored settings. The listeners come
     * first so the checks made in loadSettings fire them.
     */
    private void init() {
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);

        saveButton = (TextView) findViewById(R.id.save);
        countryLayout = (RelativeLayout) findViewById(R.id.country_relativeLayout);
        countryTitle = (TextView) findViewById(R.id.country_title);
        countryText = (TextView) findViewById(R.id.country_text);
        currencyLayout = (RelativeLayout) findViewById(R.id.currency_relativeLayout);
        currencyTitle = (TextView) findViewById(R.id.currency_title);
        currencyText = (TextView) findViewById(R.id.currency_text);
        symbolTitle = (TextView) findViewById(R.id.symbol_title);
        symbolRadioGroup = (RadioGroup) findViewById(R.id.symbol_radio_group);
        symbolRadioBtn1 = (RadioButton) findViewById(R.id.symbol_radio_btn1);
        symbolRadioBtn2 = (RadioButton) findViewById(R.id.symbol_radio_btn2);
        relativeTitle = (TextView) findViewById(R.id.relative_title);
        relativeRadioGroup = (RadioGroup) findViewById(R.id.relative_radio_group);
        relativeRadioBtn1 = (RadioButton) findViewById(R.id.relative_radio_btn1);
        relativeRadioBtn2 = (RadioButton) findViewById(R.id.relative_radio_btn2);
        hintText = (TextView) findViewById(R.id.hint_text);
        hintText.setText(context.getString(com.obrevio.tinyinvoice.R.string.symobol_hint1));
        exampleTitle = (TextView) findViewById(R.id.example_title);
        exampleText = (TextView) findViewById(R.id.example_text);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        // Switching between symbol and code can lock or unlock the position group, so
        // refreshDisplay runs before the example is rebuilt.
        symbolRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (symbolRadioBtn1.isChecked()) {
                            isUseCurrencySymbol = 1;
                        } else {
                            isUseCurrencySymbol = 0;
                        }
                        refreshDisplay();
                        refreshExample();
                    }
                });

        // Position only affects the example, so no display refresh is needed.
        relativeRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (relativeRadioBtn1.isChecked()) {
                            isPlacedBeforehand = 1;
                        } else {
                            isPlacedBeforehand = 0;
                        }
                        refreshExample();
                    }
                });

        loadSettings();
    }

    private void refreshDisplay() {
        countryText.setText(country);
        currencyText.setText(currencyName);

        // A blank symbol cannot be placed, so in symbol mode the position choice is locked to
        // before and the hint is shown. Checking the first position button fires the position
        // listener, which also sets isPlacedBeforehand to 1. An earlier after choice is therefore
        // not restored when the lock lifts.
        if (AppUtils.isBlank(currencySymbol) && isUseCurrencySymbol == 1) {
            AppLog.logDebug("getcurrency11");
            hintText.setVisibility(View.VISIBLE);
            relativeRadioGroup.setEnabled(false);
            relativeRadioBtn1.setEnabled(false);
            relativeRadioBtn2.setEnabled(false);
            relativeRadioBtn1.setChecked(true);
            relativeRadioBtn1.setBackground(getDrawable(R.drawable.currency_radio_unenable));
        } else {
            AppLog.logDebug("getcurrency2222");
            hintText.setVisibility(View.GONE);
            relativeRadioGroup.setEnabled(true);
            relativeRadioBtn1.setEnabled(true);
            relativeRadioBtn2.setEnabled(true);
            relativeRadioBtn1.setBackground(getDrawable(R.drawable.relative_selectbackground));
            // Reapplies the stored position so the group matches isPlacedBeforehand once it is
            // enabled again.
            if (isPlacedBeforehand == 1) {
                relativeRadioBtn1.setChecked(true);
            } else {
                relativeRadioBtn2.setChecked(true);
            }
        }
    }

    private void loadSettings() {
        // These defaults describe US Dollar in the United States when nothing has been saved yet.
        country = preferences.getString("setting_country", "United States");
        currencyName = preferences.getString("currencyName", "US Dollar");
        currencyCode = preferences.getString("currencyCode", "USD");
        currencySymbol = preferences.getString("setting_currency", "$");
        if (preferences.getBoolean("newversion_1.2.7_20_currency", false)) {
            // Without a saved entry the currency index falls back to 140.
            currencyIndex = preferences.getInt("setting_currency_index",
                    140);
        } else {
            currencyIndex = preferences.getInt("setting_currency_index",
                    140);
        }

        if (preferences.getBoolean("country", false)) {
            // Without a saved entry the country index falls back to 88.
            countryIndex = preferences.getInt("setting_country_index", 88);
        } else {
            countryIndex = preferences.getInt("setting_country_index", 88);
        }

        isUseCurrencySymbol = preferences.getInt("isUseCurrencySymbol", 1);
        isPlacedBeforehand = preferences.getInt("isPlacedBeforehand", 1);
        countryText.setText(country);
        currencyText.setText(currencyName);
        // The button labels are set before the check state changes, because checking fires the
        // symbol listener and refreshes the screen.
        symbolRadioBtn1.setText(currencySymbol);
        symbolRadioBtn2.setText(currencyCode);

        if (isUseCurrencySymbol == 1) {
            symbolRadioBtn1.setChecked(true);
        } else {
            symbolRadioBtn2.setChecked(true);
        }

        // These explicit refreshes cover the case where the check above matched the current state
        // and so fired no listener.
        refreshDisplay();

        refreshExample();
    }

    private void refreshExample() {
        // Reads the radio buttons rather than the int fields, so the preview matches what is on
        // screen. Both flags go to formatExample as 1 or 0, along with the rounded sample amount.
        boolean useSymbol = symbolRadioBtn1.isChecked();
        boolean beforehand = relativeRadioBtn1.isChecked();
        String currencyDisplay = AppUtils.formatExample(currencySymbol, AppUtils.roundAmount(sampleAmount), currencyCode,
                useSymbol ? 1 : 0, beforehand ? 1 : 0);
        exampleText.setText(currencyDisplay);
    }

    private void saveSettings() {
        // An unchecked second button counts as 1, so symbol and before are the defaults when
        // neither button is checked.
        int useSymbol = symbolRadioBtn2.isChecked() ? 0 : 1;
        int beforehand = relativeRadioBtn2.isChecked() ? 0 : 1;

        editor.putString("setting_country", country);
        editor.putString("setting_currency", currencySymbol);
        editor.putString("currencyCode", currencyCode);
        editor.putString("currencyName", currencyName);
        editor.putInt("isUseCurrencySymbol", useSymbol);
        editor.putInt("isPlacedBeforehand", beforehand);

        editor.putInt("setting_currency_index", currencyIndex);
        editor.putBoolean("newversion_1.2.7_20_currency", true);
        editor.putInt("setting_country_index", countryIndex);
        editor.putBoolean("country", true);

        // commit writes synchronously, so preferences hold the new choice before the database and
        // sync steps run.
        editor.commit();
        // When no setting record was loaded in onCreate, only preferences and the AppUtils fields
        // are updated.
        if (settingDao != null) {
            settingDao.setCountry(country);
            // The record stores the entry at currencyIndex in the application's currency list, not
            // the parsed code.
            settingDao.setCurrency(app.currencyList[currencyIndex]);
            settingDao.setIsUseCurrencySymbol(useSymbol);
            settingDao.setIsPlacedBeforehand(beforehand);
            // The local database is updated before the record is handed to SyncManager for upload.
            app.getDatabaseAccess().updateSetting(settingDao);
            SyncManager.uploadSetting(settingDao, app);
        }

        // Updates the static AppUtils fields so code that reads them sees the new format at once.
        AppUtils.useCurrencySymbol = useSymbol;
        AppUtils.placedBeforehand = beforehand;
        AppUtils.currencyCode = currencyCode;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(Country_CurrencyActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A country result also carries that country's currency, so both parts of the
            // selection change.
            case REQUEST_COUNTRY:
                country = data.getExtras().getString("Country");
                countryIndex = data.getExtras().getInt("Country_index");
                String getCurrency2 = data.getExtras().getString("Currency");
                currencyIndex = data.getExtras().getInt("Currency_index");
                // The currency entry must have at least three ' - '-separated parts: code, symbol
                // and name. For example, 'USD - $ - US Dollar' gives code USD, symbol $ and name
                // US Dollar; an entry with fewer parts throws on indexing.
                String[] strs2 = getCurrency2.split(" - ");
                currencyCode = strs2[0].trim();
                currencySymbol = strs2[1].trim();
                currencyName = strs2[2].trim();
                symbolRadioBtn1.setText(currencySymbol);
                symbolRadioBtn2.setText(currencyCode);
                refreshDisplay();
                refreshExample();
                break;
            // A currency result changes only the currency; the country and its index stay as they
            // were.
            case REQUEST_CURRENCY:
                String getCurrency = data.getExtras().getString("Currency");
                currencyIndex = data.getExtras().getInt("Currency_index");
                String[] strs = getCurrency.split(" - ");
                currencyCode = strs[0].trim();
                currencySymbol = strs[1].trim();
                currencyName = strs[2].trim();
                symbolRadioBtn1.setText(currencySymbol);
                symbolRadioBtn2.setText(currencyCode);
                refreshDisplay();
                refreshExample();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Back closes without saving; only the save button persists the selection.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.country_relativeLayout:
                Intent intent = new Intent(context, CountryActivity.class);
                // Passes the current index, which the country picker uses to highlight and scroll
                // to the saved row.
                intent.putExtra("Country_index", countryIndex);
                countryLauncher.launch(intent);
                break;
            case R.id.currency_relativeLayout:
                Intent intent2 = new Intent(context, CurrencyActivity.class);
                intent2.putExtra("Currency_index", currencyIndex);
                currencyLauncher.launch(intent2);
                break;
            case R.id.save:
                saveSettings();
                break;

        }
    }

    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED.
     */
    private ActivityResultLauncher currencyLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker, or one returning no data, leaves the selection
                    // unchanged.
                    if (result==null||result.getResultCode()!=RESULT_OK){
                           return;
                    }
                    if (result.getData() == null) {
                        return;
                    }
                    // Parses the entry the same way as the country callback; only the currency
                    // fields and index change.
                    String getCurrency = result.getData().getExtras().getString("Currency");
                    currencyIndex = result.getData().getExtras().getInt("Currency_index");
                    String[] strs = getCurrency.split(" - ");//BIF - Fr - Burundian Franc
                    currencyCode = strs[0].trim();
                    currencySymbol = strs[1].trim();
                    currencyName = strs[2].trim();
                    symbolRadioBtn1.setText(currencySymbol);
                    symbolRadioBtn2.setText(currencyCode);
                    refreshDisplay();
                    refreshExample();
                }
            });
    private ActivityResultLauncher countryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null||result.getResultCode()!=RESULT_OK){
                           return;
                    }
                    if (result.getData() == null) {
                        return;
                    }
                    // The country and currency both come from the chosen row, so a country pick
                    // also replaces the currency.
                    country = result.getData().getExtras().getString("Country");
                    countryIndex = result.getData().getExtras().getInt("Country_index");
                    String getCurrency2 = result.getData().getExtras().getString("Currency");
                    currencyIndex = result.getData().getExtras().getInt("Currency_index");
                    String[] strs2 = getCurrency2.split(" - ");
                    currencyCode = strs2[0].trim();
                    currencySymbol = strs2[1].trim();
                    currencyName = strs2[2].trim();
                    symbolRadioBtn1.setText(currencySymbol);
                    symbolRadioBtn2.setText(currencyCode);
                    refreshDisplay();
                    refreshExample();
                }
            });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The transition is applied before super.onCreate, as in the country picker screen.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        context = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) this.getApplication();
        preferences = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_country_currency);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(context,com.obrevio.tinyinvoice.R.color.color_ffEDEDED));

        editor = preferences.edit();
        // Loaded before init so that saveSettings can update the current company's record.
        settingDao = app.getDatabaseAccess().getSettingByCompanyId(preferences.getString("currentCompany_DBID", ""));
        // init must follow setContentView and the preference setup, because it looks up views and
        // loadSettings reads preferences.
        init();
    }
}
