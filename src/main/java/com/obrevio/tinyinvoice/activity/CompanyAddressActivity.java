/*
 * Edits a company address: three fixed lines (area, city, country) held on the application object,
 * plus up to five optional extra lines that travel in and out as one "|"-joined string under the
 * "AddressDetail" intent extra. onCreate reads that string and builds the views, and each onResume
 * splits it again and shows one extra row per part. Save copies the three fixed lines to the
 * application, re-joins the visible non-empty extra rows, and returns the joined string as an OK
 * result. Both re-display and return are posted as handler messages (1 and 0), so they run on the
 * main thread after the current callback has finished. The hardware back key also returns an OK
 * result, but with the string that was last parsed rather than the current edits.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

import app.db.DatabaseAccess;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

@Deprecated
public class CompanyAddressActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Opened in onCreate on the "tinyinvoice" file and only read there, for the "isPad" flag.
     */
    private SharedPreferences preferences;
    private TextView saveText, titleView, addressTitleView;
    private ImageView backButton;
    /**
     * Self reference, set in onCreate and used as the click listener for every row, clear icon and
     * button, so all clicks meet in onClick.
     */
    private CompanyAddressActivity activity;
    private MyApplication app;
    private DatabaseAccess dbHelper;
    private LinearLayout addFieldsLayout;
    private EditText addressEdit1, addressEdit2, addressEdit3;
    private RelativeLayout addressRow1, addressRow2, addressRow3;
    private ImageView addressClear1, addressClear2, addressClear3;
    private String initialText = "";
    @SuppressWarnings("unused")
    private RelativeLayout additionalRow1, additionalRow2, additionalRow3, additionalRow4, additionalRow5;
    /**
     * The named fields are still null when this initializer runs, so the array starts with five
     * null slots; initAdditionalViews fills each slot by index, and from then on the array is the
     * only handle used for these rows.
     */
    private RelativeLayout[] additionalRows = {additionalRow1, additionalRow2, additionalRow3, additionalRow4, additionalRow5};
    @SuppressWarnings("unused")
    private EditText additionalEdit1, additionalEdit2, additionalEdit3, additionalEdit4,
            additionalEdit5;
    /**
     * Edit boxes for the five extra lines, filled by index in initAdditionalViews; slot i belongs
     * to row slot i and clear icon slot i.
     */
    private EditText[] additionalEdits = {additionalEdit1, additionalEdit2, additionalEdit3, additionalEdit4, additionalEdit5};
    @SuppressWarnings("unused")
    private ImageView additionalClear1, additionalClear2, additionalClear3, additionalClear4, additionalClear5;
    /**
     * Clear icons for the five extra lines, filled by index in initAdditionalViews; tapping icon i
     * empties edit i.
     */
    private ImageView[] additionalClears = {additionalClear1, additionalClear2, additionalClear3, additionalClear4,
            additionalClear5,};
    /**
     * Built on the main thread, so messages sent from the save path or onResume are handled on the
     * main thread once the current event returns.
     */
    private Handler handler = new Handler(this);
    /**
     * Parts of addressDetail after splitting; its length decides how many extra rows
     * showAdditionalFields reveals.
     */
    String[] additionalValues = {};
    private TextView additionalFieldsLabel;
    /**
     * The "|"-joined extra lines. It is loaded from the launching intent, rewritten only by
     * joinAddressFields, and sent back by returnResult.
     */
    private String addressDetail = "";
    /**
     * Finds the fixed-line views, fills them from the application's stored area, city and country,
     * wires their listeners, and then sets up the extra rows.
     */
    private void initView() {
        backButton = findViewById(R.id.address_back);
        saveText = findViewById(R.id.address_save);
        titleView = findViewById(R.id.address_title);
        titleView.setTypeface(app.getTypeface());
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        // Focus goes to the title so that none of the address edit boxes is focused when the
        // screen opens.
        titleView.requestFocus();
        titleView.requestFocusFromTouch();
        addressTitleView = findViewById(R.id.addresss_address_title);
        addressTitleView.setText(activity.getResources().getString(R.string.address).toUpperCase());
        addressTitleView.setTypeface(app.getTypeface());
        additionalFieldsLabel = findViewById(R.id.additional_fields);
        additionalFieldsLabel.setTypeface(app.getTypeface());
        addressRow1 = findViewById(R.id.edit1_relativelayout);
        addressRow2 = findViewById(R.id.edit2_relativelayout);
        addressRow3 = findViewById(R.id.edit3_relativelayout);
        addFieldsLayout = findViewById(R.id.add_fileds_linearlayout);
        addFieldsLayout.setVisibility(View.VISIBLE);
        addFieldsLayout.setFocusable(true);
        addressEdit1 = findViewById(R.id.address_edit1);
        addressEdit2 = findViewById(R.id.address_edit2);
        addressEdit3 = findViewById(R.id.address_edit3);
        addressClear1 = findViewById(R.id.address_image1);
        addressClear2 = findViewById(R.id.address_image2);
        addressClear3 = findViewById(R.id.address_image3);
        // setText here runs before the text watchers are attached below, so these initial values
        // do not show the clear icons.
        addressEdit1.setText(app.getAddressArea());
        addressEdit2.setText(app.getAddressCity());
        addressEdit3.setText(app.getAddressCountry());
        addressRow1.setOnClickListener(activity);
        addressRow2.setOnClickListener(activity);
        addressRow3.setOnClickListener(activity);
        backButton.setOnClickListener(activity);
        saveText.setOnClickListener(activity);
        addressClear1.setOnClickListener(activity);
        addressClear2.setOnClickListener(activity);
        addressClear3.setOnClickListener(activity);
        addFieldsLayout.setOnClickListener(activity);
        // Each clear icon follows its box's raw length while typing: a non-empty box shows it and
        // an empty box hides it.
        addressEdit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    addressClear3.setVisibility(View.VISIBLE);
                } else {
                    addressClear3.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addressEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    addressClear2.setVisibility(View.VISIBLE);
                } else {
                    addressClear2.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addressEdit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    addressClear1.setVisibility(View.VISIBLE);
                } else {
                    addressClear1.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Losing focus always hides the icon. Gaining focus shows it only if the trimmed text is
        // non-empty, so a box holding "  " shows the icon while typing but not when it is focused
        // again.
        addressEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressClear1.setVisibility(View.GONE);

                } else {
                    if (addressEdit1.getText().toString().trim().length() > 0) {
                        addressClear1.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        addressEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressClear2.setVisibility(View.GONE);

                } else {
                    if (addressEdit2.getText().toString().trim().length() > 0) {
                        addressClear2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        addressEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressClear3.setVisibility(View.GONE);

                } else {
                    if (addressEdit3.getText().toString().trim().length() > 0) {
                        addressClear3.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Must run after the fields above are bound, because the extra rows share the same
        // listener and focus behaviour.
        initAdditionalViews();

    }

    /**
     * Sends addressDetail back under "AddressDetail" with RESULT_OK and closes the screen; the
     * three fixed lines are not in the intent and reach the caller only through the application
     * object.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("AddressDetail", addressDetail);
        setResult(Activity.RESULT_OK, intent);
        CompanyAddressActivity.this.finish();
    }

    // Joins the visible, non-empty additional fields with "|" as separator
    private void joinAddressFields() {
        // Reset first so that text from an earlier parse or save is never carried over.
        addressDetail = "";
        for (int i = 0; i < 5; i++) {
            if (additionalEdits[i].getText() != null && additionalRows[i].getVisibility() == View.VISIBLE && !("".equals(additionalEdits[i].getText().toString().trim())) && additionalEdits[i].getText().toString().trim().length() > 0) {
                if (i == 0) {
                    addressDetail = additionalEdits[i].getText().toString().trim();
                } else {
                    addressDetail = addressDetail + "|" + additionalEdits[i].getText().toString().trim();
                }
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Runs through message 1 after parseAddressDetail. It reveals rows 0 up to length-1 and fills
     * them in order, and leaves the other rows as they are.
     */
    private void showAdditionalFields() {
        for (int i = 0; i < additionalValues.length; i++) {
            additionalRows[i].setVisibility(View.VISIBLE);
            additionalRows[i].setFocusable(true);
            additionalRows[i].setFocusableInTouchMode(true);
            additionalEdits[i].setText(additionalValues[i]);
            // The icon is hidden here even though setText has just fired the watcher and shown it;
            // it appears again when the box gets focus.
            additionalClears[i].setVisibility(View.GONE);
        }
        // With all five rows showing there is nothing left to add, so the add button is hidden and
        // cannot take focus.
        if (additionalValues.length >= 5) {
            addFieldsLayout.setVisibility(View.GONE);
            addFieldsLayout.setFocusable(false);
        }
    }

    /**
     * Splits addressDetail with AppUtils.splitFields and posts message 1, so the rows are filled
     * on a later main-thread pass rather than inside onResume.
     */
    private void parseAddressDetail() {
        additionalValues = new String[]{};
        additionalValues = AppUtils.splitFields(addressDetail);
        handler.sendEmptyMessage(1);
    }

    /**
     * The transition is applied after super.finish, so every way this screen closes gets the same
     * animation: the back button, save and the back key.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Binds the five extra rows, boxes and icons into the arrays by index, starts all icons
     * hidden, and sends their clicks to onClick.
     */
    private void initAdditionalViews() {
        additionalRows[0] = findViewById(R.id.edit1_addititnal_relativelayout);
        additionalRows[1] = findViewById(R.id.edit2_addititnal_relativelayout);
        additionalRows[2] = findViewById(R.id.edit3_addititnal_relativelayout);
        additionalRows[3] = findViewById(R.id.edit4_addititnal_relativelayout);
        additionalRows[4] = findViewById(R.id.edit5_addititnal_relativelayout);
        additionalEdits[0] = findViewById(R.id.addititnal_fileds_edit1);
        additionalEdits[1] = findViewById(R.id.addititnal_fileds_edit2);
        additionalEdits[2] = findViewById(R.id.addititnal_fileds_edit3);
        additionalEdits[3] = findViewById(R.id.addititnal_fileds_edit4);
        additionalEdits[4] = findViewById(R.id.addititnal_fileds_edit5);
        additionalClears[0] = findViewById(R.id.addititnal_fileds_image1);
        additionalClears[1] = findViewById(R.id.addititnal_fileds_image2);
        additionalClears[2] = findViewById(R.id.addititnal_fileds_image3);
        additionalClears[3] = findViewById(R.id.addititnal_fileds_image4);
        additionalClears[4] = findViewById(R.id.addititnal_fileds_image5);
        additionalClears[0].setVisibility(View.GONE);
        additionalClears[1].setVisibility(View.GONE);
        additionalClears[2].setVisibility(View.GONE);
        additionalClears[3].setVisibility(View.GONE);
        additionalClears[4].setVisibility(View.GONE);
        additionalRows[0].setOnClickListener(activity);
        additionalRows[1].setOnClickListener(activity);
        additionalRows[2].setOnClickListener(activity);
        additionalRows[3].setOnClickListener(activity);
        additionalRows[4].setOnClickListener(activity);
        additionalClears[0].setOnClickListener(activity);
        additionalClears[1].setOnClickListener(activity);
        additionalClears[2].setOnClickListener(activity);
        additionalClears[3].setOnClickListener(activity);
        additionalClears[4].setOnClickListener(activity);
        // "|" is the field separator, so it is replaced by "," while typing
        additionalEdits[0].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (s.toString().contains("|")) {
                        additionalEdits[0].setText(s.toString().replace("|", ","));
                        additionalEdits[0].setSelection(additionalEdits[0].getText().toString().trim().length());
                    }
                    additionalClears[0].setVisibility(View.VISIBLE);
                } else {
                    additionalClears[0].setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as for the fixed lines: losing focus hides the icon, and gaining focus shows
        // it only when the trimmed text is non-empty.
        additionalEdits[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    additionalClears[0].setVisibility(View.GONE);
                } else {
                    if (additionalEdits[0].getText().toString().trim().length() > 0) {
                        additionalClears[0].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The same "|" to "," replacement and icon rule as row 0, for row 1.
        additionalEdits[1].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (s.toString().contains("|")) {
                        additionalEdits[1].setText(s.toString().replace("|", ","));
                        additionalEdits[1].setSelection(additionalEdits[1].getText().toString().trim().length());
                    }
                    additionalClears[1].setVisibility(View.VISIBLE);
                } else {
                    additionalClears[1].setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        additionalEdits[1].setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    additionalClears[1].setVisibility(View.GONE);
                } else {
                    if (additionalEdits[1].getText().toString().trim().length() > 0) {
                        additionalClears[1].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The same "|" to "," replacement and icon rule as row 0, for row 2.
        additionalEdits[2].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (s.toString().contains("|")) {
                        additionalEdits[2].setText(s.toString().replace("|", ","));
                        additionalEdits[2].setSelection(additionalEdits[2].getText().toString().trim().length());
                    }
                    additionalClears[2].setVisibility(View.VISIBLE);
                } else {
                    additionalClears[2].setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        additionalEdits[2].setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    additionalClears[2].setVisibility(View.GONE);
                } else {
                    if (additionalEdits[2].getText().toString().trim().length() > 0) {
                        additionalClears[2].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The same "|" to "," replacement and icon rule as row 0, for row 3.
        additionalEdits[3].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (s.toString().contains("|")) {
                        additionalEdits[3].setText(s.toString().replace("|", ","));
                        additionalEdits[3].setSelection(additionalEdits[3].getText().toString().trim().length());
                    }
                    additionalClears[3].setVisibility(View.VISIBLE);
                } else {
                    additionalClears[3].setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        additionalEdits[3].setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    additionalClears[3].setVisibility(View.GONE);
                } else {
                    if (additionalEdits[3].getText().toString().trim().length() > 0) {
                        additionalClears[3].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The same "|" to "," replacement and icon rule as row 0, for row 4.
        additionalEdits[4].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (s.toString().contains("|")) {
                        additionalEdits[4].setText(s.toString().replace("|", ","));
                        additionalEdits[4].setSelection(additionalEdits[4].getText().toString().trim().length());
                    }
                    additionalClears[4].setVisibility(View.VISIBLE);
                } else {
                    additionalClears[4].setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        additionalEdits[4].setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    additionalClears[4].setVisibility(View.GONE);
                } else {
                    if (additionalEdits[4].getText().toString().trim().length() > 0) {
                        additionalClears[4].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Message 0 comes from joinAddressFields and ends the screen with a result; message 1 comes
     * from parseAddressDetail and fills the extra rows. Any other code is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                returnResult();
                break;
            case 1:
                showAdditionalFields();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * All clicks come here, and the view id decides the action. A tapped row reveals and focuses
     * its box, puts the caret at the end and opens the keyboard. An icon empties its box, and the
     * watcher then hides the icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes without calling setResult, so the caller gets no "AddressDetail" extra from
            // this path.
            case R.id.address_back:
                CompanyAddressActivity.this.finish();
                break;
            case R.id.address_save:

                // The keyboard is hidden and all three boxes lose focus before reading, and losing
                // focus also hides their clear icons.
                DialogUtils.hideKeyboard(activity, addressEdit1);
                addressEdit1.clearFocus();
                addressEdit2.clearFocus();
                addressEdit3.clearFocus();
                app.setAddressArea(addressEdit1.getText().toString().trim());
                app.setAddressCity(addressEdit2.getText().toString().trim());
                app.setAddressCountry(addressEdit3.getText().toString().trim());

                // Stores the extra lines into addressDetail and posts message 0, so the result is
                // sent and the screen closes right after this click returns.
                joinAddressFields();
                break;
            case R.id.edit1_relativelayout:
                AppLog.logSecondary("111111122222");
                addressEdit1.setVisibility(View.VISIBLE);
                addressClear1.setVisibility(View.VISIBLE);
                addressEdit1.requestFocus();
                addressEdit1.setSelection(addressEdit1.getText().toString().trim().length());
                DialogUtils.showKeyboard(addressEdit1);
                break;
            case R.id.edit2_relativelayout:
                addressEdit2.setVisibility(View.VISIBLE);
                addressClear2.setVisibility(View.VISIBLE);
                addressEdit2.requestFocus();
                addressEdit2.setSelection(addressEdit2.getText().toString().trim().length());
                DialogUtils.showKeyboard(addressEdit2);
                break;
            case R.id.edit3_relativelayout:
                addressEdit3.setVisibility(View.VISIBLE);
                addressClear3.setVisibility(View.VISIBLE);
                addressEdit3.requestFocus();
                addressEdit3.setSelection(addressEdit3.getText().toString().trim().length());
                DialogUtils.showKeyboard(addressEdit3);
                break;
            case R.id.address_image1:
                addressEdit1.setText("");
                break;
            case R.id.address_image2:
                addressEdit2.setText("");
                break;
            case R.id.address_image3:
                addressEdit3.setText("");
                break;
            // Reveals the first row still GONE, in order from row 0 to row 4. Revealing row 4 also
            // hides the add button, since no row is left to add.
            case R.id.add_fileds_linearlayout:
                if (additionalRows[0].getVisibility() == View.GONE) {
                    additionalRows[0].setVisibility(View.VISIBLE);
                } else if (additionalRows[1].getVisibility() == View.GONE) {
                    additionalRows[1].setVisibility(View.VISIBLE);
                } else if (additionalRows[2].getVisibility() == View.GONE) {
                    additionalRows[2].setVisibility(View.VISIBLE);
                } else if (additionalRows[3].getVisibility() == View.GONE) {
                    additionalRows[3].setVisibility(View.VISIBLE);
                } else if (additionalRows[4].getVisibility() == View.GONE) {
                    additionalRows[4].setVisibility(View.VISIBLE);
                    addFieldsLayout.setVisibility(View.GONE);
                    addFieldsLayout.setFocusable(false);
                }
                break;
            case R.id.addititnal_fileds_image1:
                AppLog.logSecondary("11111111");
                additionalEdits[0].setText("");
                break;
            case R.id.addititnal_fileds_image2:
                additionalEdits[1].setText("");
                break;
            case R.id.addititnal_fileds_image3:
                additionalEdits[2].setText("");
                break;
            case R.id.addititnal_fileds_image4:
                additionalEdits[3].setText("");
                break;
            case R.id.addititnal_fileds_image5:
                additionalEdits[4].setText("");
                break;
            case R.id.edit1_addititnal_relativelayout:
                AppLog.logSecondary("11111111r");
                additionalEdits[0].setVisibility(View.VISIBLE);
                additionalClears[0].setVisibility(View.VISIBLE);
                additionalEdits[0].requestFocus();
                additionalEdits[0].setSelection(additionalEdits[0].getText().toString().trim().length());
                DialogUtils.showKeyboard(additionalEdits[0]);
                break;
            case R.id.edit2_addititnal_relativelayout:
                AppLog.logSecondary("2222222r");
                additionalEdits[1].setVisibility(View.VISIBLE);
                additionalClears[1].setVisibility(View.VISIBLE);
                additionalEdits[1].requestFocus();
                additionalEdits[1].setSelection(additionalEdits[1].getText().toString().trim().length());
                DialogUtils.showKeyboard(additionalEdits[1]);
                break;
            case R.id.edit3_addititnal_relativelayout:
                AppLog.logSecondary("333333r");
                additionalEdits[2].setVisibility(View.VISIBLE);
                additionalClears[2].setVisibility(View.VISIBLE);
                additionalEdits[2].requestFocus();
                additionalEdits[2].setSelection(additionalEdits[2].getText().toString().trim().length());
                DialogUtils.showKeyboard(additionalEdits[2]);
                break;
            case R.id.edit4_addititnal_relativelayout:
                AppLog.logSecondary("44444r");
                additionalEdits[3].setVisibility(View.VISIBLE);
                additionalClears[3].setVisibility(View.VISIBLE);
                additionalEdits[3].requestFocus();
                additionalEdits[3].setSelection(additionalEdits[3].getText().toString().trim().length());
                DialogUtils.showKeyboard(additionalEdits[3]);
                break;
            case R.id.edit5_addititnal_relativelayout:
                AppLog.logSecondary("55555r");
                additionalEdits[4].setVisibility(View.VISIBLE);
                additionalClears[4].setVisibility(View.VISIBLE);
                additionalEdits[4].requestFocus();
                additionalEdits[4].setSelection(additionalEdits[4].getText().toString().trim().length());
                DialogUtils.showKeyboard(additionalEdits[4]);
                break;
        }
    }

    /**
     * The transition is applied before super.onCreate, then the screen registers itself on the
     * application's activity stack and as its current activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(activity);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        dbHelper = app.getDatabaseAccess();
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);

        // Unless the "isPad" flag is set (it defaults to false), the screen is locked to portrait.
        boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_address);

        Intent intent = getIntent();
        if (intent != null) {

            // The incoming extra lines must be set before initView, and onResume parses them to
            // fill the rows.
            addressDetail = intent.getExtras().getString("AddressDetail");
        } else {
            finish();
        }
        initView();
    }

    /**
     * Back sets RESULT_OK with the current addressDetail before the default back handling, so the
     * caller still gets a result even though edits made since the last parse are not joined.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnResult();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after onCreate and again each time the screen returns to the foreground, re-showing the
     * rows from addressDetail as it stands.
     */
    @Override
    protected void onResume() {
        super.onResume();
        parseAddressDetail();
    }
}
