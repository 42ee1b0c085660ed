/*
 * Edits the default Cc and Bcc email addresses. Both are loaded from the "tinyinvoice"
 * preferences, and each is shown in a read-only TextView plus an EditText. Tapping a row moves
 * editing to that field, but only if the other field is empty or holds a valid address. Leaving a
 * field copies its trimmed text into the matching label, and the clear icons follow the text and
 * focus. Save requires both fields to be empty or valid. It then writes them to the preferences
 * and, when a setting record exists for the current company, to the database, and returns
 * isUpdateEmail true; back returns false.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class EmailCcBccActivity extends BaseActivity implements View.OnClickListener {
	private EmailCcBccActivity activity;
	private SharedPreferences prefs;
	/**
	 * This one editor is kept for the activity's life; the save branch commits it.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	private MyApplication app;
	
	private ImageView backButton;
	private TextView saveButton;
	private TextView titleView;
	private LinearLayout ccLayout;
	private LinearLayout bccLayout;
	private TextView ccText;
	private TextView bccText;
	private EditText ccEdit;
	private EditText bccEdit;
	private ImageView ccCancel;
	private ImageView bccCancel;
	
	/**
	 * These values seed both the label and the editor for each field, so the two start out equal.
	 */
	private String defaultCc;
	private String defaultBcc;
	
	private SettingDao settingDao;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		// Android requires window features to be requested before any content is set, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApplication.activityStack.add(this);
		activity=this;
		app=(MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Looks up the setting record for the company id stored under currentCompany_DBID, which
		// defaults to "". The result may be null, which the save branch checks before writing to
		// the database.
		settingDao=app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_emailcc_bcc);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
		defaultCc=prefs.getString("defualtEmailCc", "");
		defaultBcc=prefs.getString("defualtEmailBcc", "");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}
	
	private void initView() {
		backButton = findViewById(R.id.email_ccbcc_back);
		saveButton = findViewById(R.id.email_ccbcc_save);
		titleView=findViewById(R.id.email_ccbcc_title);
		titleView.setTypeface(app.getTypeface());
		ccLayout=findViewById(R.id.email_cc_linearlayout);
		bccLayout=findViewById(R.id.email_bcc_linearlayout);
		ccText=findViewById(R.id.email_cc_text);
		bccText=findViewById(R.id.email_bcc_text);
		ccEdit=findViewById(R.id.email_cc_edittext);
		bccEdit=findViewById(R.id.email_bcc_edittext);
		ccCancel=findViewById(R.id.email_cc_cancel);
		bccCancel=findViewById(R.id.email_bcc_cancel);
		
		ccText.setText(defaultCc);
		bccText.setText(defaultBcc);
		ccEdit.setText(defaultCc);
		bccEdit.setText(defaultBcc);
		
		backButton.setOnClickListener(activity);
		saveButton.setOnClickListener(activity);
		ccLayout.setOnClickListener(activity);
		bccLayout.setOnClickListener(activity);
		ccCancel.setOnClickListener(activity);
		bccCancel.setOnClickListener(activity);
		
		ccEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This counts untrimmed length, so a field holding only spaces still shows its
				// clear icon.
				if (s.length()>0) {
					ccCancel.setVisibility(View.VISIBLE);
				}else{
					ccCancel.setVisibility(View.GONE);
				}
						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
			}
		});
		
		ccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the trimmed text is copied to ccText, which later refills
				// ccEdit when the Cc row is tapped. On gaining focus, the icon shows only for
				// non-blank trimmed text, unlike onTextChanged.
				if (!hasFocus) {
					ccText.setText(ccEdit.getText().toString().trim());
					ccCancel.setVisibility(View.GONE);
				}else{
					if (ccEdit.getText().toString().trim().length()>0) {
						ccCancel.setVisibility(View.VISIBLE);						
					}
				}
			}
		});
		
		bccEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					bccCancel.setVisibility(View.VISIBLE);
				}else{
					bccCancel.setVisibility(View.GONE);
				}		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		bccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This mirrors the Cc focus handling for the Bcc pair.
				if (!hasFocus) {
					bccText.setText(bccEdit.getText().toString().trim());
					bccCancel.setVisibility(View.GONE);
				}else{
					if (bccEdit.getText().toString().trim().length()>0) {
						bccCancel.setVisibility(View.VISIBLE);						
					}
				}
			}
		});
	}

	/**
	 * The result code is always RESULT_OK, so the caller has to read isUpdateEmail to know whether
	 * anything was saved.
	 */
	private void setResultAndFinish(boolean flag) {
		Intent intent=new Intent();
		intent.putExtra("isUpdateEmail", flag);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_ccbcc_back:
			// Back reports that nothing was saved.
			setResultAndFinish(false);
			break;
		case R.id.email_ccbcc_save:
			// both fields must be empty or a valid address
			if (("".equals(ccEdit.getText().toString().trim()) || AppUtils.isValidEmail(ccEdit.getText().toString().trim()))
					&& ("".equals(bccEdit.getText().toString().trim()) || AppUtils.isValidEmail(bccEdit.getText().toString().trim()))) {
				prefsEditor.putString("defualtEmailCc", ccEdit.getText().toString().trim());
				prefsEditor.putString("defualtEmailBcc", bccEdit.getText().toString().trim());
				// commit writes synchronously, so the preferences hold the new values before the
				// result is returned.
				prefsEditor.commit();
				// If no setting record exists, only the preferences are updated.
				if (settingDao!=null) {
					settingDao.setEmailCc(ccEdit.getText().toString().trim());
					settingDao.setEmailBcc(bccEdit.getText().toString().trim());
					app.getDatabaseAccess().updateSetting(settingDao);
				}
				setResultAndFinish(true);
			}else{
				DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
			}
			break;
		case R.id.email_cc_linearlayout:
			// switch to editing Cc only if the Bcc field being left is valid
			if ("".equals(bccEdit.getText().toString().trim()) || AppUtils.isValidEmail(bccEdit.getText().toString().trim())) {
				// The Bcc editor is hidden and its label shown; the label holds the trimmed text
				// copied when bccEdit lost focus.
				bccEdit.setVisibility(View.GONE);
				bccText.setVisibility(View.VISIBLE);
				ccEdit.setVisibility(View.VISIBLE);
				ccText.setVisibility(View.GONE);
				ccEdit.requestFocus();
				// ccEdit is reloaded from its label, and the cursor is put at the end of that
				// trimmed text.
				ccEdit.setText(ccText.getText().toString().trim());
				ccEdit.setSelection(ccEdit.getText().toString().trim().length());
				DialogUtils.showKeyboard(ccEdit);
			}else{
				DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
			}
			break;
		case R.id.email_bcc_linearlayout:
			// switch to editing Bcc only if the Cc field being left is valid
			if ("".equals(ccEdit.getText().toString().trim()) || AppUtils.isValidEmail(ccEdit.getText().toString().trim())) {
				ccEdit.setVisibility(View.GONE);
				ccText.setVisibility(View.VISIBLE);
				bccEdit.setVisibility(View.VISIBLE);
				bccText.setVisibility(View.GONE);
				bccEdit.requestFocus();
				bccEdit.setText(bccText.getText().toString().trim());
				bccEdit.setSelection(bccEdit.getText().toString().trim().length());
				DialogUtils.showKeyboard(bccEdit);
			}else{
				DialogUtils.showWarning(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
			}
			break;
		case R.id.email_cc_cancel:
			// Clearing the text fires onTextChanged with length 0, which hides the clear icon.
			ccEdit.setText("");
			break;
		case R.id.email_bcc_cancel:
			bccEdit.setText("");
			break;
		default:
			break;
		}
	}
	
}
