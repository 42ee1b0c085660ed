/*
 * Walks the user through setting a four-digit passcode in two rounds. A hidden EditText takes the
 * keystrokes, while four dot images and four underline images show how many digits it holds. When
 * the fourth digit arrives, a short delayed check either keeps those digits and asks for them
 * again, or compares the second entry with the first. A match writes the passcode and a flag into
 * the "tinyinvoice" preferences and closes the screen. A mismatch shows a toast and starts again
 * from the first round, with firstPasscode and confirming carrying the state between rounds.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.AppUtils;

public class SetPassSettingActivity extends BaseActivity implements Handler.Callback {
    private Activity activity;

    private EditText passwordEdit;

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout passLayout;
    private ImageView passPoint1;
    private ImageView passPoint2;
    private ImageView passPoint3;

    private ImageView passPoint4;

    private ImageView passwordLine1;
    private ImageView passwordLine2;
    private ImageView passwordLine3;
    private ImageView passwordLine4;

    /**
     * Bound to this activity as its Callback, so the delayed message 0 sent from onCreate is
     * handled in handleMessage on the main thread; it also posts the 200 ms passcode check.
     */
    private Handler handler = new Handler(this);
    private TextView passText;
    private SharedPreferences preferences;
    private MyApplication app;
    /**
     * Digits kept from the first round; only meaningful while confirming is true.
     */
    private String firstPasscode;
    /**
     * False during the first entry and true while the user re-enters the passcode for comparison.
     */
    private boolean confirming = false;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    public void finish() {
        // The helper's enter transition runs after the finish call, pairing with the exit
        // transition applied at the top of onCreate.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 is handled: it opens the soft keyboard for the passcode field once the
        // field has been focused.
        switch (msg.what){
            case 0:
                InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordEdit, 0);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        activity= this;
        app=(MyApplication)getApplication();
        preferences = this.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		// Unless the isPad preference is true, the screen is locked to portrait.
		if (!preferences.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.activity_password);
        AppUtils.setStatusBarColor(SetPassSettingActivity.this, ContextCompat.getColor(activity,R.color.color_ffEDEDED));
        // This editor is kept for the confirmation step, which stores the passcode through it.
        preferencesEditor=preferences.edit();
        backButton=(ImageView)findViewById(R.id.pass_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.hideKeyboard(activity,passwordEdit);
                finish();
            }
        });
        titleView=(TextView)findViewById(R.id.pass_title);
        titleView.setText(activity.getResources().getString(R.string.passcode));
        titleView.setTypeface(app.getTypeface());

        passwordLine1 = (ImageView)findViewById(R.id.passwordline1);
        passwordLine2 = (ImageView)findViewById(R.id.passwordline2);
        passwordLine3 = (ImageView)findViewById(R.id.passwordline3);
        passwordLine4 = (ImageView)findViewById(R.id.passwordline4);
        passPoint1 = (ImageView) findViewById(R.id.passpoint1);
        passPoint2 = (ImageView) findViewById(R.id.passpoint2);
        passPoint3 = (ImageView) findViewById(R.id.passpoint3);
        passPoint4 = (ImageView) findViewById(R.id.passpoint4);
        // This is the field that actually receives the digits; the point and line images only
        // reflect its length.
        passwordEdit = (EditText) findViewById( R.id.passedit11 );
        passText=(TextView)findViewById(R.id.passtext);
        passText.setText(activity.getResources().getString(R.string.setyourpasscode));

        passLayout=(LinearLayout)findViewById(R.id.passlinear);
        // Tapping the indicator row asks the input method to show the keyboard for the hidden
        // field.
        passLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordEdit, 0);
            }
        });
        passLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on touch, and false is returned so the click listener above
                // still fires and shows the keyboard.
                passwordEdit.requestFocus();
                return false;
            }
        });

        passwordEdit.setText("");
        passwordEdit.requestFocus();
        // The keyboard is shown 500 ms later through handleMessage, after the field has taken
        // focus, rather than at once.
        handler.sendEmptyMessageDelayed(0, 500);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {

                int length=arg0.toString().length();
                switch (length) {
                    case 0:
                        passwordLine1.setImageResource(R.drawable.shape_passline1);
                        passwordLine2.setImageResource(R.drawable.shape_passline);
                        passwordLine3.setImageResource(R.drawable.shape_passline);
                        passwordLine4.setImageResource(R.drawable.shape_passline);
                        passPoint1.setVisibility(View.INVISIBLE);
                        passPoint2.setVisibility(View.INVISIBLE);
                        passPoint3.setVisibility(View.INVISIBLE);
                        passPoint4.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        passwordLine1.setImageResource(R.drawable.shape_passline);
                        passwordLine2.setImageResource(R.drawable.shape_passline1);
                        passwordLine3.setImageResource(R.drawable.shape_passline);
                        passwordLine4.setImageResource(R.drawable.shape_passline);
                        passPoint1.setVisibility(View.VISIBLE);
                        passPoint2.setVisibility(View.INVISIBLE);
                        passPoint3.setVisibility(View.INVISIBLE);
                        passPoint4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        passwordLine1.setImageResource(R.drawable.shape_passline);
                        passwordLine2.setImageResource(R.drawable.shape_passline);
                        passwordLine3.setImageResource(R.drawable.shape_passline1);
                        passwordLine4.setImageResource(R.drawable.shape_passline);
                        passPoint1.setVisibility(View.VISIBLE);
                        passPoint2.setVisibility(View.VISIBLE);
                        passPoint3.setVisibility(View.INVISIBLE);
                        passPoint4.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        passwordLine1.setImageResource(R.drawable.shape_passline);
                        passwordLine2.setImageResource(R.drawable.shape_passline);
                        passwordLine3.setImageResource(R.drawable.shape_passline);
                        passwordLine4.setImageResource(R.drawable.shape_passline1);
                        passPoint1.setVisibility(View.VISIBLE);
                        passPoint2.setVisibility(View.VISIBLE);
                        passPoint3.setVisibility(View.VISIBLE);
                        passPoint4.setVisibility(View.INVISIBLE);
                        break;
                    // With four digits every dot is shown and the lines stay as they were at
                    // length 3.
                    case 4:
                        passPoint1.setVisibility(View.VISIBLE);
                        passPoint2.setVisibility(View.VISIBLE);
                        passPoint3.setVisibility(View.VISIBLE);
                        passPoint4.setVisibility(View.VISIBLE);
                        // First entry stores the passcode, the second entry must match it
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 200 ms delay lets the fourth dot appear before the field is
                                // cleared, and the text is read when the runnable runs, not when
                                // it is posted.
                                if(confirming){
                                    // The whole current text must equal the four stored digits, so
                                    // a fifth character typed during the delay counts as a
                                    // mismatch.
                                    if(firstPasscode.equals(passwordEdit.getText().toString())){
                                        preferencesEditor.putBoolean("NOTPASSCODE", true);
                                        preferencesEditor.putString("PASSWORD",firstPasscode);
                                        // commit writes synchronously, so the passcode and the
                                        // flag are stored before the screen closes.
                                        preferencesEditor.commit();
                                        finish();
                                    }else{
                                        Toast toast = Toast.makeText(SetPassSettingActivity.this,activity.getResources().getString(R.string.textview_passcodetryagain), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                        // Clearing the field re-enters afterTextChanged with
                                        // length 0, which hides every dot and highlights the first
                                        // line again.
                                        firstPasscode = "";
                                        confirming = false;
                                        passwordEdit.setText("");
                                        passText.setText(activity.getResources().getString(R.string.setyourpasscode));
                                    }
                                }else{
                                    // The length is checked again because the text may have
                                    // changed during the delay; only the first four characters are
                                    // kept, so "12345" stores "1234".
                                    if (passwordEdit.getText().toString().length() >= 4) {
                                        firstPasscode = passwordEdit.getText().toString().substring(0,4);
                                        confirming = true;
                                        // Clearing here resets the indicators for the second
                                        // round.
                                        passwordEdit.setText("");
                                        passText.setText(activity.getResources().getString(R.string.textview_reenteryourpasscode));
                                    }
                                }
                            }
                        }, 200);
                        break;

                    default:
                        break;
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key without saving anything, so a first-round
        // entry is dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
