/*
 * A four-digit passcode gate. onCreate loads the saved passcode from the "tinyinvoice" preferences
 * and attaches a TextWatcher to a single EditText. On each edit the watcher redraws four underline
 * images and four dot images for the current length. At four characters it compares the text with
 * the saved passcode: a match posts message 0 to messageHandler6, which opens Main_Activity only
 * when the app is online and then finishes; a mismatch clears the field. The back key goes through
 * exit(), which needs two presses within two seconds, with backPressHandler clearing the flag in
 * between.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;

import app.util.DialogUtils;

public class PasswordLoginActivity extends BaseActivity {
	Context context;
	LinearLayout passwordLayout;
	EditText passwordEdit;
	private MyApplication app;
	ImageView passwordLine1;
	ImageView passwordLine2;
	ImageView passwordLine3;
	ImageView passwordLine4;
	ImageView passPoint1;
	ImageView passPoint2;
	ImageView passPoint3;
	ImageView passPoint4;
	private PasswordLoginActivity loginActivity;
	String savedPassword;

	private SharedPreferences preferences;
	private boolean backPressed = false;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere refocuses the passcode field and asks for the keyboard; returning
		// true without calling super means the touch is not passed on to any view in the window.
		passwordEdit.requestFocus();
		// Edittext获取焦点后自动弹出键盘
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(passwordEdit, 0);
		return true;
	}
	@SuppressLint("HandlerLeak")
	private Handler backPressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			backPressed = false;
		}
	};

	/**
	 * The first back press only sets the flag and shows a toast; a second press before
	 * backPressHandler runs sends the user to the home screen and closes all activities through
	 * the application.
	 */
	public void exit() {
		if (!backPressed) {
			backPressed = true;
			Toast.makeText(getApplicationContext(),
					loginActivity.getResources().getString(R.string.pressagaintoexit),
					Toast.LENGTH_SHORT).show();

			// The 2000 ms delay sets how long a second back press still counts as "again".
			backPressHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// The launcher is started before the activities are finished, so the user lands on the
			// home screen rather than on whatever is left in the task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			app.finishAllActivities(true);
		}
	}
	// 0: passcode accepted, 1: show the soft keyboard
	@SuppressLint("HandlerLeak")
	Handler messageHandler6 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 0 comes from the watcher when the four digits match; what 1 comes from onCreate
			// 500 ms after the field is focused.
			switch (msg.what) {
				case 0:

					// When offline no next screen is started, yet the activity still hides the
					// keyboard and finishes below.
					if(app.isOnline()){
						Intent intent  = new Intent();
						intent.setClass(loginActivity, Main_Activity.class);
						startActivity(intent);
					}
					DialogUtils.hideKeyboard(loginActivity, passwordEdit);
					finish();
					break;
				case 1:

					// The keyboard is requested 500 ms after onCreate rather than during it.
					InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(passwordEdit, 0);
					break;

				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.activityStack.add(this);
		loginActivity = this;
		app = (MyApplication) getApplication();

		preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);

		// Portrait is forced unless the "isPad" preference is true.
		if(!(preferences.getBoolean("isPad", false)))
		{
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}


		setContentView(R.layout.activity_logo_password);
		// The typed text must equal this string exactly, with no trimming or number parsing.
		savedPassword = preferences.getString("PASSWORD", "");
		context = this;

		passwordLine1 = (ImageView) findViewById(R.id.passwordline1);
		passwordLine2 = (ImageView) findViewById(R.id.passwordline2);
		passwordLine3 = (ImageView) findViewById(R.id.passwordline3);
		passwordLine4 = (ImageView) findViewById(R.id.passwordline4);

		passPoint1 = (ImageView) findViewById(R.id.passpoint1);
		passPoint2 = (ImageView) findViewById(R.id.passpoint2);
		passPoint3 = (ImageView) findViewById(R.id.passpoint3);
		passPoint4 = (ImageView) findViewById(R.id.passpoint4);

		passwordEdit = (EditText) findViewById(R.id.passedit11);

		passwordLayout = (LinearLayout) findViewById(R.id.passlinear);
		passwordLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				passwordEdit.requestFocus();

				return false;
			}
		});

		// This runs before the watcher is attached, so clearing the text here does not trigger the
		// indicator logic.
		passwordEdit.setText("");
		passwordEdit.requestFocus();
		messageHandler6.sendEmptyMessageDelayed(1, 500);
		passwordEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				int numLength = s.toString().length();
				switch (numLength) {
					case 0:
						passwordLine1.setImageResource(R.drawable.baopasscoredwh);
						passwordLine2.setImageResource(R.drawable.baopasscoresi);
						passwordLine3.setImageResource(R.drawable.baopasscoresi);
						passwordLine4.setImageResource(R.drawable.baopasscoresi);
						passPoint1.setVisibility(View.INVISIBLE);
						passPoint2.setVisibility(View.INVISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 1:
						passwordLine1.setImageResource(R.drawable.baopasscoresi);
						passwordLine2.setImageResource(R.drawable.baopasscoredwh);
						passwordLine3.setImageResource(R.drawable.baopasscoresi);
						passwordLine4.setImageResource(R.drawable.baopasscoresi);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.INVISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 2:
						passwordLine1.setImageResource(R.drawable.baopasscoresi);
						passwordLine2.setImageResource(R.drawable.baopasscoresi);
						passwordLine3.setImageResource(R.drawable.baopasscoredwh);
						passwordLine4.setImageResource(R.drawable.baopasscoresi);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.INVISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 3:
						passwordLine1.setImageResource(R.drawable.baopasscoresi);
						passwordLine2.setImageResource(R.drawable.baopasscoresi);
						passwordLine3.setImageResource(R.drawable.baopasscoresi);
						passwordLine4.setImageResource(R.drawable.baopasscoredwh);
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.VISIBLE);
						passPoint4.setVisibility(View.INVISIBLE);
						break;
					case 4:
						passPoint1.setVisibility(View.VISIBLE);
						passPoint2.setVisibility(View.VISIBLE);
						passPoint3.setVisibility(View.VISIBLE);
						passPoint4.setVisibility(View.VISIBLE);
						if((passwordEdit.getText().toString()).equals(savedPassword))
						{
							Message message = new Message();
							message.what = 0;
							// With the 100 ms delay, all four dots are already visible when case 0
							// runs.
							messageHandler6.sendMessageDelayed(message, 100);
						}
						else
						{
							// Clearing the text re-enters afterTextChanged with length 0, which
							// resets the indicators to the first slot.
							passwordEdit.setText("");
							Toast toast4 = Toast.makeText(context, loginActivity.getResources().getString(R.string.textview_passcodetryagain), Toast.LENGTH_SHORT);
							toast4.setGravity(Gravity.TOP, 0, 0);
							toast4.show();
						}
						break;
					default:
						break;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		// The watcher is already attached here, so a restored value redraws the indicators, and a
		// four-character value is checked at once.
		if(arg0!=null)
		{
			String text=arg0.getString("text");
			passwordEdit.setText(text);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled entirely by exit() and the method returns false for it; every other key
		// gets default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				break;

			default:
				return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
