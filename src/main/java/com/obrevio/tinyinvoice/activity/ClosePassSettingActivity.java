/*
 * Shows a four-slot passcode screen that turns off the app's passcode once the stored code is
 * typed correctly. Digits go into one EditText, and a TextWatcher redraws four underline images
 * and four dot images from the current text length. On the fourth digit the text is compared with
 * savedPassword, which onCreate reads once from the "tinyinvoice" preferences. A match clears
 * PASSWORD, sets NOTPASSCODE to false, commits, and finishes both ChangePassSettingActivity's
 * instance and this activity. A mismatch empties the field and shows a retry toast.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

//To pop up a window with 4 digit passcode interfaces.
public class ClosePassSettingActivity extends BaseActivity {

	TextView promptText;
	LinearLayout passLayout;
	EditText passwordEdit;
	/**
	 * Underlines beneath the four slots; the one under the next slot to fill gets the green image.
	 */
	ImageView passwordLine1;
	ImageView passwordLine2;
	ImageView passwordLine3;
	ImageView passwordLine4;
	/**
	 * Dots that become visible for each digit already entered.
	 */
	ImageView passPoint1;
	ImageView passPoint2;
	ImageView passPoint3;
	ImageView passPoint4;
	Activity activity;
	private TextView titleText;
	private ImageView backButton;
	/**
	 * Read once in onCreate, defaulting to empty; every four-character entry is compared against
	 * it.
	 */
	String savedPassword;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private MyApplication app;

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), pairing with the applyExitTransition call made at the start
		// of onCreate.
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the transition is set before the activity is built.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		activity=this;
		MyApplication.activityStack.add(this);
		app = (MyApplication) getApplication();
		preferences = getSharedPreferences("tinyinvoice",
				MODE_PRIVATE);
		// isPad defaults to false, so orientation is locked to portrait unless the flag was stored
		// as true.
		boolean tablet = preferences.getBoolean("isPad", false);
		if (!tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_password);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
		// A single editor is created here and reused by the text watcher when the passcode
		// matches.
		preferencesEditor = preferences.edit();
		savedPassword = preferences.getString("PASSWORD", "");
		backButton=findViewById(R.id.pass_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				DialogUtils.hideKeyboard(activity,passwordEdit);
				finish();
			}
		});

		titleText = findViewById(R.id.pass_title);
		titleText.setText(this.getResources().getString(R.string.passcode));
		this.passwordLine1 = (ImageView) findViewById(R.id.passwordline1);
		this.passwordLine2 = (ImageView) findViewById(R.id.passwordline2);
		this.passwordLine3 = (ImageView) findViewById(R.id.passwordline3);
		this.passwordLine4 = (ImageView) findViewById(R.id.passwordline4);
		this.passPoint1 = (ImageView) findViewById(R.id.passpoint1);
		this.passPoint2 = (ImageView) findViewById(R.id.passpoint2);
		this.passPoint3 = (ImageView) findViewById(R.id.passpoint3);
		this.passPoint4 = (ImageView) findViewById(R.id.passpoint4);

		this.passwordEdit = (EditText) findViewById(R.id.passedit11);

		promptText = (TextView) findViewById(R.id.passtext);
		promptText.setText(getResources().getText(R.string.textview_enteryourpasscode));


		passLayout = (LinearLayout) findViewById(R.id.passlinear);
		passLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//editText弹出软键盘
				InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(passwordEdit, 0);

			}
		});

		// Touching the layout moves focus to the passcode field
		passLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				passwordEdit.requestFocus();
				// Returning false leaves the touch unconsumed, so focus moves to the field first
				// and the click listener above can still run and show the keyboard.
				return false;
			}
		});

		//To pop up a keyboard
		this.passwordEdit.setText("");
		passwordEdit.requestFocus();
		// A one-thread executor shows the keyboard 500 ms after onCreate, giving the window time
		// to appear before showSoftInput is called.
		ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
		exec.schedule(new TimerTask() {
				
				@Override
				public void run() {
					//editText弹出软键盘
					InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(passwordEdit, 0);
				}
			}, 500,TimeUnit.MILLISECONDS);


		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			//Display password length associated ui
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int passwordLen = temp.length();
				switch (passwordLen) {
					case 0:
						passwordLine1.setImageResource(R.drawable.pass_line_green);
						passwordLine2.setImageResource(R.drawable.pass_line_nomal);
						passwordLine3.setImageResource(R.drawable.pass_line_nomal);
						passwordLine4.setImageResource(R.drawable.pass_line_nomal);
						passPoint1.setVisibility(View.INVISIBLE);
						passPoint2.setVisibility(View.INVISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 1:
						passwordLine1.setImageResource(R.drawable.pass_line_nomal);
						passwordLine2.setImageResource(R.drawable.pass_line_green);
						passwordLine3.setImageResource(R.drawable.pass_line_nomal);
						passwordLine4.setImageResource(R.drawable.pass_line_nomal);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.INVISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 2:
						passwordLine1.setImageResource(R.drawable.pass_line_nomal);
						passwordLine2.setImageResource(R.drawable.pass_line_nomal);
						passwordLine3.setImageResource(R.drawable.pass_line_green);
						passwordLine4.setImageResource(R.drawable.pass_line_nomal);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 3:
						passwordLine1.setImageResource(R.drawable.pass_line_nomal);
						passwordLine2.setImageResource(R.drawable.pass_line_nomal);
						passwordLine3.setImageResource(R.drawable.pass_line_nomal);
						passwordLine4.setImageResource(R.drawable.pass_line_green);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.VISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					// At four digits only the dots change; the underline images keep their
					// length-3 state until the field is reset.
					case 4:
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.VISIBLE);
						passPoint4.setVisibility(View.VISIBLE);
						// If no passcode was saved, savedPassword is "", which never equals a
						// four-character string, so every attempt takes the retry branch.
						if (savedPassword.equals(temp)) {
							//Close password
							preferencesEditor.putString("PASSWORD", "");
							preferencesEditor.putBoolean("NOTPASSCODE",false);
							// commit() writes synchronously, so the cleared passcode is stored
							// before either activity finishes.
							preferencesEditor.commit();
							ChangePassSettingActivity.getInstance().finish();
							activity.finish();
						} else {
							passwordEdit.setText("");
							Toast toast = Toast.makeText(activity,
									activity.getString(R.string.textview_passcodetryagain), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP, 0, 0);
							toast.show();
						}
						break;
				}
			}
		});

		if (savedInstanceState != null) {
			// Restores text saved under the key "text". setText fires the watcher, so a restored
			// four-digit value is checked at once.
			String pass = savedInstanceState.getString("text");
			this.passwordEdit.setText(pass);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns true so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
