/*
 * Lets the user edit one stored comment text, chosen at start. When the isComents preference is
 * set it edits the email comment; otherwise the type extra picks the invoice, estimate, purchase
 * order, credit memo or general default comment. The text loads from that comment's own preference
 * key, falling back to the thank-you string. On save, the trimmed text goes to that key and, when
 * a setting row exists for the current company, to the matching field of that row. Both buttons
 * close the screen with RESULT_OK and a boolean telling the caller whether anything was saved.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class DefaultCommentActivity extends BaseActivity implements OnClickListener {

	private ImageView backButton;
	private TextView saveButton;
	private EditText commentEdit;
	private TextView titleText;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private DefaultCommentActivity activity;
	private MyApplication app;
	SettingDao settingDao ;
	/**
	 * Read from preferences in onCreate. When true, it overrides commentType for loading, saving
	 * and choosing the result key.
	 */
	boolean isComments = false;
	int commentType = 0;  //0:defaultcomment  1:invoicecomment 2:estimatecomment 3:purchaseordercomment 4:creditmemocomment
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("tinyinvoice", 0);
		prefsEditor = prefs.edit();
		activity = this;
		MyApplication.activityStack.add(this);
		app = (MyApplication) getApplication();
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// Without extras, or without a type entry, commentType stays 0 and the general default
			// comment is edited.
			commentType = bundle.getInt("type", 0);
		}
		// Phones are locked to portrait, while tablets keep any orientation.
		if(!prefs.getBoolean("isPad",false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		isComments = prefs.getBoolean("isComents", false);
		setContentView(R.layout.activity_defaultcomment);

		AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
		initView();
	}

	private void initView() {
		// May be null when no setting row matches the current company id. Saves then update only
		// the preferences.
		settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID",""));
		backButton = (ImageView) findViewById(R.id.defaultcomment_back);
		saveButton = (TextView) findViewById(R.id.defaultcomment_save);
		commentEdit = (EditText) findViewById(R.id.defaultcomment_edittext);
		titleText = (TextView) findViewById(R.id.defaultcomment_name);
		titleText.setTypeface(app.getTypeface());

		if (prefs.getBoolean("isComents", false)) {
			titleText.setText(getResources().getText(R.string.comments));
			commentEdit.setText(prefs.getString("setting_defaultemail_comments",
                    getResources().getString(R.string.thankyou)));
		} else {
			// Any type other than 1 to 4, for example 0, falls through to the general default
			// comment.
			if(commentType == 1){
				titleText.setText(getResources().getText(R.string.default_invoicecomment));
				commentEdit.setText(prefs.getString("setting_defaultcomment_invocie",
                        getResources().getString(R.string.thankyou)));
			} else if (commentType == 2) {
				titleText.setText(getResources().getText(R.string.default_estimatecomment));
				commentEdit.setText(prefs.getString("setting_defaultcomment_estimate",
                        getResources().getString(R.string.thankyou)));
			}else if (commentType == 3) {
				titleText.setText(getResources().getText(R.string.default_purchaseordercomment));
				commentEdit.setText(prefs.getString("setting_defaultcomment_purchaseorder",
                        getResources().getString(R.string.thankyou)));
			}else if (commentType == 4) {
				titleText.setText(getResources().getText(R.string.default_creditmemocomment));
				commentEdit.setText(prefs.getString("setting_defaultcomment_creditmemo",
                        getResources().getString(R.string.thankyou)));
			}
			else {
				titleText.setText(getResources().getText(R.string.defaultcomment));
				commentEdit.setText(prefs.getString("setting_defaultcomment", getResources().getString(R.string.thankyou)));
			}
		}
		// Moves the cursor to the end of the loaded text and opens the keyboard, so the user can
		// append directly.
		commentEdit.setSelection(commentEdit.getText().toString().length());
		commentEdit.requestFocus();
		DialogUtils.showKeyboardSoon(commentEdit);
		backButton.setOnClickListener(activity);
		saveButton.setOnClickListener(activity);

	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	/**
	 * type 1 reports through isUpdateEmail and any other value through isUpdateComent. The result
	 * code is RESULT_OK even when nothing was saved, so callers must read the boolean.
	 */
	private void finishWithResult(boolean issave ,int type){
		Intent intent = new Intent();
		if(type ==1){
			intent.putExtra("isUpdateEmail", issave);
		}else {
			intent.putExtra("isUpdateComent", issave);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.defaultcomment_back:
                // Back discards the edit: the text is not written anywhere and the flag is false.
                if (isComments) {
                    finishWithResult(false,1);
                } else {
                    finishWithResult(false,0);
                }
                break;

            case R.id.defaultcomment_save:

                if (isComments) {
                    // The preference is written with commit, which completes before the result
                    // returns. The database copy is updated only if a setting row was found.
                    prefsEditor.putString("setting_defaultemail_comments", commentEdit.getText().toString().trim());
                    prefsEditor.commit();
                    if(settingDao!=null){
                        settingDao.setEmail_comments(commentEdit.getText().toString().trim());
                        app.getDatabaseAccess().updateSetting(settingDao);
                    }
                    finishWithResult(true,1);
                } else {
                    // Each type writes its own preference key and the matching setting field. The
                    // branch order mirrors initView, so each type saves to the same key it loaded
                    // from.
                    if(commentType == 1){
                        prefsEditor.putString("setting_defaultcomment_invocie", commentEdit.getText().toString().trim());
                        prefsEditor.commit();
                        if(settingDao!=null){
                            settingDao.setComment_invocie(commentEdit.getText().toString().trim());
                            app.getDatabaseAccess().updateSetting(settingDao);
                        }
                    } else if (commentType == 2) {
                        prefsEditor.putString("setting_defaultcomment_estimate", commentEdit.getText().toString().trim());
                        prefsEditor.commit();
                        if(settingDao!=null){
                            settingDao.setComment_estimate(commentEdit.getText().toString().trim());
                            app.getDatabaseAccess().updateSetting(settingDao);
                        }
                    }else if (commentType == 3) {
                        prefsEditor.putString("setting_defaultcomment_purchaseorder", commentEdit.getText().toString().trim());
                        prefsEditor.commit();
                        if(settingDao!=null){
                            settingDao.setComment_purchaseorder(commentEdit.getText().toString().trim());
                            app.getDatabaseAccess().updateSetting(settingDao);
                        }
                    }else if (commentType == 4) {
                        prefsEditor.putString("setting_defaultcomment_creditmemo", commentEdit.getText().toString().trim());
                        prefsEditor.commit();
                        if(settingDao!=null){
                            settingDao.setComment_creditmemo(commentEdit.getText().toString().trim());
                            app.getDatabaseAccess().updateSetting(settingDao);
                        }
                    }
                    else {
                        prefsEditor.putString("setting_defaultcomment", commentEdit.getText().toString().trim());
                        prefsEditor.commit();
                        if(settingDao!=null){
                            settingDao.setComments(commentEdit.getText().toString().trim());
                            app.getDatabaseAccess().updateSetting(settingDao);

                        }
                    }
                    // Reached for every non-email comment type, so the caller gets isUpdateComent
                    // true whichever default was edited.
                    finishWithResult(true,0);
                }

                break;
		}

	}
}
