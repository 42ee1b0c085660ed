/*
 * Lets the user set an invoice discount either as an amount or as a percentage, and returns both
 * values plus the chosen mode to the caller. onCreate reads the three values from the intent, and
 * init shows whichever row matches the mode. The row for the other mode stays hidden until the
 * type dialog switches it. Both edit fields follow the same flow: tapping the row focuses the
 * field, the focus listener moves the old text into the hint and clears it, a TextWatcher filters
 * each typed character, and focus loss restores and reformats the value. The close button parses
 * both fields in saveValues and then returns them through returnResult.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.view.DiscountTypeDialog;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class InvoiceDiscountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView closeButton;
	private TextView titleText;
	private RelativeLayout discountTypeLayout;
	private RelativeLayout discountEditLayout;
	private RelativeLayout discountPercentLayout;
	private TextView discountTypeTitle;
	private TextView discountTypeText;
	private EditText discountEdit;
	private TextView discountText;
	private RelativeLayout discountLayout;
	private TextView discountEditTitle;
	private EditText discountPercentEdit;
	private TextView discountPercentText;
	int pendingMode = 0;
	private double previousAmount = 0, previousPercent = 0, discountAmount = 0, discountPercent = 0;
	private int previousMode = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private InvoiceDiscountActivity activity;
	private MyApplication app;
	private double savedAmount = 0;
	// ignoreNextChange makes the first typed character replace the old value after focus
	private boolean hasFocus, ignoreNextChange;
	private int useDiscountPercent = 0;
	private String currency = "$";
	private int state = 0;

	/**
	 * Binds the views and starts in display mode for the mode passed in. The edit fields receive
	 * the incoming values as both text and hint, so an emptied field can later fall back to them.
	 * discountEditTitle is set here only by the type dialog, never by init.
	 */
	private void init() {
		titleText = findViewById(R.id.discount_title);
		closeButton = findViewById(R.id.discount_close);
		discountTypeLayout = findViewById(R.id.discount_type_layout);
		discountEditLayout = findViewById(R.id.discount_edit_layout);
		discountTypeTitle = findViewById(R.id.discount_type_title);
		discountTypeText = findViewById(R.id.discount_type_text);
		discountEditTitle = findViewById(R.id.discount_edit_title);
		discountLayout = findViewById(R.id.discount_layout);
		discountEdit = findViewById(R.id.discount_edit);
		discountText = findViewById(R.id.discount_text);

		discountPercentLayout = findViewById(R.id.discountPercent_layout);
		discountPercentEdit = findViewById(R.id.discountPercent_edit);
		discountPercentText = findViewById(R.id.discountPercent_text);

		discountTypeTitle.setText(activity.getString(R.string.discount_tyep));
		closeButton.setOnClickListener(this);
		discountTypeLayout.setOnClickListener(this);
		discountLayout.setOnClickListener(this);
		discountPercentLayout.setOnClickListener(this);

		setupTextWatchers();

		// A useDiscountPercent of 0 means amount mode; any other value shows the percentage row.
		if (useDiscountPercent == 0) {
			discountPercentLayout.setVisibility(View.GONE);
			discountLayout.setVisibility(View.VISIBLE);
			discountTypeText.setText(activity.getString(R.string.amount));
		} else {
			discountPercentLayout.setVisibility(View.VISIBLE);
			discountLayout.setVisibility(View.GONE);
			discountTypeText.setText(activity.getString(R.string.percentage));
		}

		discountText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(discountAmount)));
		discountEdit.setText(AppUtils.formatNumber(discountAmount));
		discountEdit.setHint(AppUtils.formatNumber(discountAmount));
		discountPercentEdit.setText(AppUtils.formatNumber(discountPercent));
		discountPercentEdit.setHint(AppUtils.formatNumber(discountPercent));
		discountPercentText.setText(AppUtils.formatNumber(discountPercent));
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
		// getExtras() returns null when the intent has no extras, so callers must always pass a
		// bundle. Missing keys read as 0, which means amount mode with zero values.
		Bundle extras = getIntent().getExtras();
		discountAmount = extras.getDouble("Discount", 0);
		discountPercent = extras.getDouble("DiscountPercent", 0);
		useDiscountPercent = extras.getInt("IsUseDiscountPercent", 0);

		setContentView(R.layout.activity_invoice_discount);
		AppUtils.setStatusBarColor(InvoiceDiscountActivity.this, getColor(R.color.color_ffEDEDED));

		previousMode = 0;
		previousPercent = 0;
		previousAmount = 0;
		hasFocus = false;
		// The currency must be set before init(), which formats the amount with it.
		currency = prefs.getString("setting_currency", "$");

		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back finishes without setResult, so the caller gets the default cancelled result and
		// typed values are dropped.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discount_close:
			saveValues();
			returnResult();
			break;

		case R.id.discount_type_layout:
			// The keyboard is hidden before the type dialog opens, and the dialog opens only when
			// AppUtils.canClick() allows it.
			if (AppUtils.canClick()) {
				DialogUtils.hideKeyboardOnWindow(activity);

				showDiscountTypeDialog();
			}
			break;
		case R.id.discount_layout:
			discountText.setVisibility(View.GONE);
			discountEdit.setVisibility(View.VISIBLE);
			// requestFocus triggers the focus listener that parks the current text in the hint and
			// clears the field.
			discountEdit.requestFocus();
			discountEdit.setSelection(discountEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(discountEdit);
			break;
		case R.id.discountPercent_layout:
			discountPercentText.setVisibility(View.GONE);
			discountPercentEdit.setVisibility(View.VISIBLE);
			discountPercentEdit.requestFocus();
			discountPercentEdit.setSelection(discountPercentEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(discountPercentEdit);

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

	/**
	 * Returns the amount, the percentage and the mode with result code -1, which is
	 * Activity.RESULT_OK. The values are those that saveValues last parsed.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("Discount", discountAmount);
		intent.putExtra("DiscountPercent", discountPercent);
		intent.putExtra("IsUseDiscountPercent", useDiscountPercent);
		setResult(-1, intent);
		finish();
	}

	/**
	 * Both fields are parsed whichever mode is active, so the value of the hidden mode is returned
	 * too. An empty field, for example one that is still focused and cleared, first takes back its
	 * hint.
	 */
	private void saveValues() {
		if (discountEdit.getText().toString().trim().equals(""))
			discountEdit.setText(discountEdit.getHint().toString());
		if (discountPercentEdit.getText().toString().trim().equals(""))
			discountPercentEdit.setText(discountPercentEdit.getHint().toString());

		discountAmount = AppUtils.parseAmount(discountEdit.getText().toString().trim());
		discountPercent = AppUtils.parseAmount(discountPercentEdit.getText().toString().trim());

	}

	private void setupTextWatchers() {

		// Filters the amount field as it is typed. Each setText below re-enters onTextChanged with
		// the changed text, which is then checked again. For example, "12x" ends in a character
		// that is neither a digit nor a dot, so it becomes "12". A single non-numeric character
		// empties the field.
		discountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Both focus listeners set the flag and then clear their field at once. That
				// clearing setText reaches the same field's watcher first with empty text, so the
				// flag is reset and nothing else changes.
				if (ignoreNextChange) {
					ignoreNextChange = false;
					if (arg0.length() > 0) {
						discountEdit.setText(arg0.subSequence(arg0.length() - 1, arg0.length()).toString());
						discountEdit.setSelection(discountEdit.getText().toString().length());
					}
				} else {
					if (arg0.length() == 0)
						return;
					String lastString = arg0.subSequence(arg0.length() - 1, arg0.length()).toString();
					if("1".equals(lastString)||"2".equals(lastString)||"3".equals(lastString)||"4".equals(lastString)
					||"5".equals(lastString)||"6".equals(lastString)||"7".equals(lastString)||"8".equals(lastString)
					||"9".equals(lastString)||"0".equals(lastString)|| ".".equals(lastString)) {
						// A leading dot is replaced by "0.", so typing "." into an empty field
						// leaves "0.".
						if(".".equals(arg0.subSequence(0, 1).toString())) {
							discountEdit.setText("0"+".");
						}else {
							// Text that fails AppUtils.isValidDecimal(arg0, 2) loses its last
							// character. So does text that passes the check but that
							// Double.valueOf cannot parse. The parsed number is discarded.
							if (AppUtils.isValidDecimal(arg0, 2)) {

								try {
									Double.valueOf(arg0.toString());
								} catch (Exception e) {
									discountEdit.setText(arg0.subSequence(0, arg0.length() - 1));
								}

							} else {
								discountEdit.setText(arg0.subSequence(0, arg0.length() - 1));
							}
						}
					}else {
						if (arg0.length() == 1) {
							discountEdit.setText("");
						} else {
							discountEdit.setText(arg0.subSequence(0, arg0.length() - 1));
						}
					} 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Moves the cursor back to the end after the setText calls above.
				Selection.setSelection(arg0, arg0.length());
			}

		});

		discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// The parameter hasFocus shadows the field, so the field is written through
			// InvoiceDiscountActivity.this.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ignoreNextChange = true;
					InvoiceDiscountActivity.this.hasFocus = true;
					discountEdit.setHint(discountEdit.getText().toString());
					discountEdit.setText("");
					discountEdit.setSelection(discountEdit.getText().toString().trim().length());
				} else {
					ignoreNextChange = false;
					InvoiceDiscountActivity.this.hasFocus = false;
					discountEdit.setVisibility(View.GONE);
					discountText.setVisibility(View.VISIBLE);

					// An untouched field gets its old value back from the hint. It stays empty
					// only if the hint was empty too, and the label then shows 0.00 with the
					// currency. Otherwise "7.5", for example, is parsed with Double.valueOf and
					// shown through formatAmount and formatCurrency.
					if (discountEdit.getText().toString().trim().equals(""))
						discountEdit.setText(discountEdit.getHint().toString());
					if ("".equals(discountEdit.getText().toString().trim())) {
						discountText.setText(AppUtils.formatCurrency(currency, "0.00"));
					} else {
						discountText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(discountEdit.getText().toString().trim()))));
					}

				}

			}
		});

		discountPercentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ignoreNextChange = true;
					InvoiceDiscountActivity.this.hasFocus = true;
					// The percentage field uses the same hint-and-clear cycle as the amount field.
					discountPercentEdit.setHint(discountPercentEdit.getText().toString());
					discountPercentEdit.setText("");
					discountPercentEdit.setSelection(discountPercentEdit.getText().toString().trim().length());
				} else {
					ignoreNextChange = false;
					InvoiceDiscountActivity.this.hasFocus = false;
					discountPercentEdit.setVisibility(View.GONE);
					discountPercentText.setVisibility(View.VISIBLE);
					if (discountPercentEdit.getText().toString().trim().equals(""))
						discountPercentEdit.setText(discountPercentEdit.getHint().toString());

					// Unlike the amount, the percentage label carries no currency. It shows "0.00"
					// when empty, and otherwise the parsed text passed through formatNumber.
					if ("".equals(discountPercentEdit.getText().toString().trim())) {
						discountPercentText.setText("0.00");
					} else {
						discountPercentText.setText(AppUtils.formatNumber(Double.valueOf(discountPercentEdit.getText().toString().trim())));
					}

				}

			}
		});

		// Applies the same filter as the amount watcher. The isValidDecimal test is negated with
		// its branches swapped, so the outcome is the same: failing text loses its last character,
		// and passing text is also checked with Double.valueOf.
		discountPercentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (ignoreNextChange) {
					ignoreNextChange = false;
					if (arg0.length() > 0) {
						discountPercentEdit.setText(arg0.subSequence(arg0.length() - 1, arg0.length()).toString());
						discountPercentEdit.setSelection(discountPercentEdit.getText().toString().length());
					}
				} else {
					if (arg0.length() == 0)
						return;
					String lastString = arg0.subSequence(arg0.length() - 1, arg0.length()).toString();
					if("1".equals(lastString)||"2".equals(lastString)||"3".equals(lastString)||"4".equals(lastString)
						||"5".equals(lastString)||"6".equals(lastString)||"7".equals(lastString)||"8".equals(lastString)
						||"9".equals(lastString)||"0".equals(lastString)|| ".".equals(lastString)) {
						if(".".equals(arg0.subSequence(0, 1).toString())) {
							discountPercentEdit.setText("0"+".");
						}else {
							if (!AppUtils.isValidDecimal(arg0, 2)) {
								discountPercentEdit.setText(arg0.subSequence(0, arg0.length() - 1));
							} else {
								try {
									Double.valueOf(arg0.toString());
								} catch (Exception e) {
									discountPercentEdit.setText(arg0.subSequence(0, arg0.length() - 1));
								}
							}
						}
					}else{
						if (arg0.length() == 1) {
							discountPercentEdit.setText("");
						} else {
							discountPercentEdit.setText(arg0.subSequence(0, arg0.length() - 1));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				Selection.setSelection(arg0, arg0.length());
			}

		});

	}

	/**
	 * Switching modes only changes which row is visible, the labels and useDiscountPercent. The
	 * values typed in either field are kept, and both are still parsed on close.
	 */
	private void showDiscountTypeDialog() {
		DiscountTypeDialog dialog = new DiscountTypeDialog(activity, R.style.Dialog, app, 0);
		dialog.setListener(new DiscountTypeDialog.DiscountTypeListener() {

			@Override
			public void onPercentageSelected() {
				discountLayout.setVisibility(View.GONE);
				discountPercentLayout.setVisibility(View.VISIBLE);
				useDiscountPercent = 1;

				discountTypeText.setText(activity.getString(R.string.percentage));
				discountEditTitle.setText(activity.getString(R.string.percentage));
			}

			@Override
			public void onAmountSelected() {
				discountPercentLayout.setVisibility(View.GONE);
				discountLayout.setVisibility(View.VISIBLE);
				useDiscountPercent = 0;

				discountTypeText.setText(activity.getString(R.string.amount));
				discountEditTitle.setText(activity.getString(R.string.amount));

			}
		});
		// The dialog is skipped when the activity is already finishing, since its window may no
		// longer accept one.
		if (!activity.isFinishing())
			dialog.show();
	}

}
