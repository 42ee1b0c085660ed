/*
 * Entry screen that offers sign-up and log-in, picking the sign-up flow from stored user data, and
 * shows a confirmation dialog when opened after an account deletion. onCreate stores the static
 * instance, prepares preferences and reads the DeleteAccount extra before initView, which uses
 * both. The ViewPager callbacks are empty.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.tinyinvoice.R;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import com.flurry.android.FlurryAgent;

public class LoginAndSignUpMainActivity extends BaseActivity implements
	View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView titleText;
	private TextView signUpText;
	private TextView logInText;
	private MyApplication app;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private boolean deleteAccount=false;
	// 上下文状态
	private static LoginAndSignUpMainActivity instance;

	private void initView() {
		float versioncode = AppUtils.getVersionCode(instance);
		// The app version code is stored as a float under "VersionCode" each time the screen is
		// created.
		prefsEditor.putFloat("VersionCode", versioncode).commit();
        
		titleText = (TextView) findViewById(R.id.signuplogin_textview1);
		titleText.setText(getResources().getText(R.string.tocreateaninvoice));
		signUpText = (TextView) findViewById(R.id.signup_textview);
		logInText = (TextView) findViewById(R.id.login_textview);
		signUpText.setOnClickListener(this);

		logInText.setOnClickListener(this);
		// A user counts as returning when USERNAME is non-empty or 1_NewUser is above 1; the
		// sign-up label then changes.
		if (!prefs.getString("USERNAME", "").equals("") || prefs.getLong("1_NewUser", 1L)>1L) {
			signUpText.setText(instance.getResources().getString(
					R.string.signup_account));
		}
		// The application's request code is reset to 0 whenever this screen is built.
		app.setRequestCode(0);
		if (deleteAccount) {
			showDeleteSuccessDialog();
		}
	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyExitTransition(this);
	}

	@SuppressLint("InflateParams")
	public void showDeleteSuccessDialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle("").setMessage(instance.getResources().getString(R.string.delete_account_successfully))
				.setPositiveButton(instance.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		// The dialog is shown only while this screen exists and is not finishing.
		if (null != instance && !instance.isFinishing()){
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_textview:
			  FlurryAgent.logEvent("6_SignUp");
			// The inverse of the check in initView: with USERNAME empty and 1_NewUser absent
			// (default 1), the new-user flow opens; otherwise SignUp_Activity opens with extra
			// value 2.
			if (prefs.getString("USERNAME", "").equals("") && prefs.getLong("1_NewUser", 1L)==1L) {
				// isClickAllowed guards against starting the same screen twice from quick taps.
				if (AppUtils.isClickAllowed()) {
					AnalyticsTracker.getInstance().trackOpenAppGetStarted(app.getApplicationContext());
					app.setRetryCount(1);
					startActivity(new Intent(instance,
							SignUP_PDFStyleActivity.class));
				}

			} else {
				if (AppUtils.isClickAllowed()) {
					app.setRetryCount(1);
					Intent it = new Intent(instance,
							SignUp_Activity.class);
					it.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2);
					
					startActivity(it);
				}

			}
			break;
		case R.id.login_textview:
			if (AppUtils.isClickAllowed()) {
				// Retry count 2 marks the log-in path, while sign-up sets 1.
				app.setRetryCount(2);
				prefsEditor.putBoolean("show_guide_subscription", false);
				prefsEditor.apply();
				Intent it = new Intent(instance,
						LogIn_Activity.class);
				it.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2);
				startActivity(it);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyEnterTransition(this);
		
		super.onCreate(savedInstanceState);
		MyApplication.activityStack.add(this);
		instance = this;
		app = (MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice",
				MODE_PRIVATE);
		prefsEditor = prefs.edit();
		if(!prefs.getBoolean("isPad", false)){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Bundle b=getIntent().getExtras();
		if (b!=null) {
			// Without extras deleteAccount stays false and no dialog is shown.
			deleteAccount = getIntent().getBooleanExtra("DeleteAccount",false);
		}
		setContentView(R.layout.activity_main_loginandsignup1);
		AppUtils.setStatusBarColor(instance, ContextCompat.getColor(instance, R.color.white));

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is logged to Flurry before the screen closes.
			FlurryAgent.logEvent("6_Login_Back");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the screen stored in onCreate, or null before any has been created.
	 */
	public static LoginAndSignUpMainActivity getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

}
