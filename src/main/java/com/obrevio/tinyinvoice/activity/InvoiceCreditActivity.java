/*
 * Lets the user edit an invoice's credit amount and the label shown for it, then hands the amount
 * back to the caller. onCreate reads the starting amount from the intent, and the currency and
 * label from shared preferences. init then shows both as read-only text. Tapping a row swaps its
 * text view for an edit field. The focus listeners park the old value in the hint, clear the
 * field, and restore or reformat it on focus loss, while a TextWatcher filters the amount as it is
 * typed. The close button runs saveCredit and then exit.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.LabelsDao;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class InvoiceCreditActivity extends BaseActivity implements View.OnClickListener {

	private MyApplication app;
	private double credit = 0;
	private String summary="";
	private String currency = "$";
	private int state = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private InvoiceCreditActivity activity;
	private ImageView closeButton;
	private TextView titleText;

	private RelativeLayout rateLayout;
	private TextView rateTitleText;
	private RelativeLayout rateEditLayout;
	private EditText rateEdit;
	private TextView rateText;

	private RelativeLayout abbreviationLayout;
	private TextView abbreviationTitleText;
	private RelativeLayout abbreviationEditLayout;
	private EditText abbreviationEdit;
	private TextView abbreviationText;
	// set when the rate field gains focus so the first typed character replaces the old value
	private boolean ignoreNextChange;

	/**
	 * Starts both rows in display mode with their edit fields hidden. Each edit field gets the
	 * current value as both text and hint, so a field that is emptied later can fall back to it.
	 * Relies on credit, currency and summary already being set by onCreate.
	 */
	private void init() {
		titleText = findViewById(R.id.credit_title);
		closeButton = findViewById(R.id.credit_close);
		rateLayout = findViewById(R.id.rl_credit_rate);
		rateTitleText = findViewById(R.id.tv_credit_rate_title);
		rateEditLayout = findViewById(R.id.rl_credit_rate_edit);
		rateEdit = findViewById(R.id.et_credit_rate);
		rateText = findViewById(R.id.tv_credit_rate);

		abbreviationLayout = findViewById(R.id.rl_credit_abbreviation);
		abbreviationTitleText = findViewById(R.id.tv_credit_abbreviation_title);
		abbreviationEditLayout = findViewById(R.id.rl_credit_abbreviation_edit);
		abbreviationEdit = findViewById(R.id.et_credit_abbreviation);
		abbreviationText = findViewById(R.id.tv_credit_abbreviation);

		closeButton.setOnClickListener(this);
		rateEditLayout.setOnClickListener(this);
		abbreviationEditLayout.setOnClickListener(this);

		setupListeners();

		rateText.setVisibility(View.VISIBLE);
		rateEdit.setVisibility(View.GONE);
		rateText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(credit)));
		rateEdit.setText(AppUtils.formatNumber(credit));
		rateEdit.setHint(AppUtils.formatNumber(credit));

		abbreviationText.setVisibility(View.VISIBLE);
		abbreviationEdit.setVisibility(View.GONE);
		abbreviationText.setText(summary);
		abbreviationEdit.setText(summary);
		abbreviationEdit.setHint(summary);
	}

	/**
	 * Returns credit as the "Credit" extra with result code -1, which is Activity.RESULT_OK. It
	 * reports only the value already held in credit, so saveCredit must run first for typed input
	 * to count.
	 */
	private void exit() {
		AppLog.logDebug("currentCredit:" + credit);
		Intent intent = new Intent();
		intent.putExtra("Credit", credit);
		setResult(-1, intent);
		finish();
	}

	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyEnterTransition(this);
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.activityStack.add(this);

		app = (MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice", 0);
		editor = prefs.edit();
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// pass a bundle. A missing "Credit" key just gives 0.
		Bundle extras = getIntent().getExtras();
		credit = extras.getDouble("Credit", 0);

		setContentView(R.layout.activity_invoice_crdit);
		AppUtils.setStatusBarColor(InvoiceCreditActivity.this, getColor(R.color.color_ffEDEDED));
		// Currency and label must be read before init(), which displays them.
		currency = prefs.getString("setting_currency", "$");
		summary = prefs.getString("summary_credit_textview", activity.getString(R.string.credit));
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back finishes without setResult, so the caller gets the default cancelled result and
		// neither the amount nor the label is saved.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saving comes before exit so the returned credit comes from the edit field, not from the
		// value passed in.
		case R.id.credit_close:
			saveCredit();
			exit();
			break;
		case R.id.rl_credit_rate_edit:
			rateText.setVisibility(View.GONE);
			rateEdit.setVisibility(View.VISIBLE);
			rateEdit.requestFocus();
			rateEdit.setSelection(rateEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(rateEdit);
			break;
		case R.id.rl_credit_abbreviation_edit:
			abbreviationText.setVisibility(View.GONE);
			abbreviationEdit.setVisibility(View.VISIBLE);
			abbreviationEdit.requestFocus();
			abbreviationEdit.setSelection(abbreviationEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(abbreviationEdit);
			break;
		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyExitTransition(this);
	}

	private void setupListeners() {

		// Filters the amount field as it is typed. Each setText below re-enters onTextChanged with
		// the changed text, so the result is checked again. For example, typing "5" then "a" gives
		// "5a"; its last character is neither a digit nor a dot, so the field is set back to "5".
		rateEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The clearing setText in the focus listener runs right after the flag is set, so
				// it reaches this branch first. It resets the flag, and because the text is empty
				// nothing else changes.
				if (ignoreNextChange) {
					ignoreNextChange = false;
					if (arg0.length() > 0) {
						rateEdit.setText(arg0.subSequence(arg0.length() - 1, arg0.length()).toString());
						rateEdit.setSelection(rateEdit.getText().toString().length());
					}
				} else {
					if (arg0.length() == 0)
						return;
					String lastString = arg0.subSequence(arg0.length() - 1, arg0.length()).toString();
					if("1".equals(lastString)||"2".equals(lastString)||"3".equals(lastString)||"4".equals(lastString)
						||"5".equals(lastString)||"6".equals(lastString)||"7".equals(lastString)||"8".equals(lastString)
						||"9".equals(lastString)||"0".equals(lastString)|| ".".equals(lastString)) {
						// A leading dot is replaced by "0.", so typing "." into the empty field
						// leaves "0.".
						if(".".equals(arg0.subSequence(0, 1).toString())) {
							rateEdit.setText("0"+".");
						}else {
							// Text that fails AppUtils.isValidDecimal(arg0, 2) loses its last
							// character. So does text that passes that check but that
							// Double.valueOf still cannot parse. The parsed value itself is
							// discarded.
							if (AppUtils.isValidDecimal(arg0, 2)) {
								try {
									Double.valueOf(arg0.toString());
								} catch (Exception e) {
									rateEdit.setText(arg0.subSequence(0, arg0.length() - 1));
								}
							} else {
								rateEdit.setText(arg0.subSequence(0, arg0.length() - 1));
							}
						}
					}else {
						if (arg0.length() == 1) {
							rateEdit.setText("");
						} else {
							rateEdit.setText(arg0.subSequence(0, arg0.length() - 1));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Keeps the cursor at the end after the setText calls above, which would otherwise
				// move it.
				Selection.setSelection(arg0, arg0.length());
			}

		});

		rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ignoreNextChange = true;
					rateEdit.setHint(rateEdit.getText().toString());
					rateEdit.setText("");
					rateEdit.setSelection(rateEdit.getText().toString().trim().length());

				} else {
					ignoreNextChange = false;
					rateEdit.setVisibility(View.GONE);
					rateText.setVisibility(View.VISIBLE);
					// On focus loss an untouched field gets its old value back from the hint. It
					// stays empty only when the hint was empty too, and the label then shows 0.00.
					// Otherwise "12.5", for example, is parsed with Double.valueOf and shown
					// through formatAmount and formatCurrency.
					if (rateEdit.getText().toString().trim().equals(""))
						rateEdit.setText(rateEdit.getHint().toString());
					if ("".equals(rateEdit.getText().toString().trim())) {
						rateText.setText(AppUtils.formatCurrency(currency, "0.00"));
					} else {
						rateText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(rateEdit.getText().toString().trim()))));
					}
				}

			}
		});

		// The label field has no TextWatcher, so it accepts any text. Like the amount, it is
		// cleared on focus gain and restored from the hint if left empty.
		abbreviationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					abbreviationEdit.setHint(abbreviationEdit.getText().toString());
					abbreviationEdit.setText("");
					abbreviationEdit.setSelection(abbreviationEdit.getText().toString().trim().length());
				} else {
					abbreviationEdit.setVisibility(View.GONE);
					abbreviationText.setVisibility(View.VISIBLE);
					if (abbreviationEdit.getText().toString().trim().equals(""))
						abbreviationEdit.setText(abbreviationEdit.getHint().toString());
					abbreviationText.setText(abbreviationEdit.getText().toString().trim());
				}

			}
		});

		rateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done clears focus, which runs the focus-lost path and switches back to the text
				// view. Returning false lets the keyboard's default handling continue.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					rateEdit.clearFocus();
				}
				return false;
			}
		});

		abbreviationEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					abbreviationEdit.clearFocus();
				}
				return false;
			}
		});

	}

	private void saveCredit() {

		// Empty fields fall back to their hints first, so a field that is still focused and
		// cleared saves its earlier value.
		if (rateEdit.getText().toString().trim().equals(""))
			rateEdit.setText(rateEdit.getHint().toString());
		if (abbreviationEdit.getText().toString().trim().equals(""))
			abbreviationEdit.setText(abbreviationEdit.getHint().toString());

		credit = AppUtils.parseAmount(rateEdit.getText().toString().trim());
		// summary keeps any surrounding spaces, although the label view shows the trimmed text.
		// commit writes the preference synchronously.
		summary=abbreviationEdit.getText().toString();
		editor.putString("summary_credit_textview",summary).commit();

		// Looks up the label row by the current setting's database id from preferences. If a row
		// is found, its credit label is updated locally and uploaded through SyncManager;
		// otherwise only the preference changes.
		LabelsDao labelEntity = app.getDatabaseAccess().getLabelBySettingId(prefs.getString("currentSetting_DBID", ""));
		if(null!=labelEntity){
			labelEntity.setSummary_credit(summary);
			app.getDatabaseAccess().updateLabel(labelEntity);// update credit label
			SyncManager.uploadLabel(labelEntity,app);
		}
	}
}
