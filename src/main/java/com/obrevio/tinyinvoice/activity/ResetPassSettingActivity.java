/*
 * Changes the app's four-digit passcode in three stages: check the old code stored under PASSWORD,
 * enter a new one, then re-enter it. A single EditText collects the digits. Its afterTextChanged
 * redraws four dot and line indicators, and once four characters are present it runs the stage
 * check 200 ms later. The isOldCorrect and isConfirm flags select the stage, and each stage clears
 * the field to start the next. onSaveInstanceState stores the typed text, both flags and the
 * pending new code, and onCreate restores them; success writes the new code and NOTPASSCODE to
 * preferences and finishes with result code 11.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class ResetPassSettingActivity extends BaseActivity implements Handler.Callback {
    EditText passwordEdit;
    LinearLayout passLayout;
    ImageView line1;
    ImageView line2;
    ImageView line3;
    ImageView line4;
    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;
    Activity activity;
    /**
     * Read once in onCreate from PASSWORD, defaulting to an empty string, and compared with the
     * full typed text.
     */
    String oldPassword;
    /**
     * Holds the first entry of the new code between the entry stage and the confirm stage; it is
     * reset to empty when the confirmation does not match.
     */
    String newPassword;
    String inputText;
    TextView hintView;
    /**
     * Stage flags: with isOldCorrect false the old code is being checked; with isOldCorrect true
     * and isConfirm false a new code is being entered; with both true it is being confirmed.
     */
    boolean isConfirm = false;
    boolean isOldCorrect = false;
    private TextView titleView;
    private ImageView backButton;
    private Handler handler = new Handler(this);
    private MyApplication app;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        activity = this;
        app = (MyApplication) getApplication();

        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // One editor is kept for the screen's lifetime and is committed only after a confirmed
        // match.
        editor = preferences.edit();

        boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_password);

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));

        oldPassword = preferences.getString("PASSWORD", "");

        backButton = findViewById(R.id.pass_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard attached to passwordEdit, then closes without saving
                // anything.
                DialogUtils.hideKeyboard(activity, passwordEdit);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.pass_title);
        titleView.setText(activity.getResources().getString(R.string.passcode));
        line1 = (ImageView) findViewById(R.id.passwordline1);
        line2 = (ImageView) findViewById(R.id.passwordline2);
        line3 = (ImageView) findViewById(R.id.passwordline3);
        line4 = (ImageView) findViewById(R.id.passwordline4);
        dot1 = (ImageView) findViewById(R.id.passpoint1);
        dot2 = (ImageView) findViewById(R.id.passpoint2);
        dot3 = (ImageView) findViewById(R.id.passpoint3);
        dot4 = (ImageView) findViewById(R.id.passpoint4);
        passwordEdit = (EditText) findViewById(R.id.passedit11);
        hintView = (TextView) findViewById(R.id.passtext);
        hintView.setText(activity.getResources().getString(R.string.textview_enteryouroldpasscode));
        passLayout = (LinearLayout) findViewById(R.id.passlinear);
        // Tapping the indicator area opens the soft keyboard for the password field; the touch
        // listener below first moves focus to it.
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
            public boolean onTouch(View arg0, MotionEvent arg1) {
                passwordEdit.requestFocus();
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
        passwordEdit.setText("");
        passwordEdit.requestFocus();
        // Sends message 0, which handleMessage turns into a showSoftInput call about 500 ms after
        // creation.
        handler.sendEmptyMessageDelayed(0, 500);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit redraws the indicators from the text length. For n characters the
                // first n dots are visible and line n+1 is grey; for example, length 2 shows dot1
                // and dot2 and greys line3.
                inputText = arg0.toString();
                switch (inputText.length()) {
                    case 4:
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.VISIBLE);
                        // The check runs 200 ms later on the handler, after the fourth dot is
                        // drawn. Each branch that clears the field re-enters this watcher with
                        // length 0, which resets the indicators.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (isOldCorrect) {
                                    if (isConfirm) {
                                        // Confirmation compares the stored first entry with the
                                        // field's entire current text.
                                        if (newPassword.equals(passwordEdit.getText().toString())) {
                                            // A match sets NOTPASSCODE to true, stores the new
                                            // code and commits synchronously, then finishes with
                                            // result code 11. The intent is handed back as result
                                            // data and is not started.
                                            editor.putBoolean("NOTPASSCODE", true);
                                            editor.putString("PASSWORD", newPassword);
                                            editor.commit();
                                            Intent intent = new Intent(activity, ChangePassSettingActivity.class);
                                            setResult(11, intent);
                                            activity.finish();
                                        } else {
                                            // A mismatch drops the first entry and returns to the
                                            // entry stage; isOldCorrect stays true, so the old
                                            // code is not asked for again.
                                            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.textview_passcodetryagain), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                            newPassword = "";
                                            passwordEdit.setText("");
                                            hintView.setText(activity.getResources().getString(R.string.textview_enteryournewpasscode));
                                            isConfirm = false;
                                        }
                                    } else {
                                        // The field is read again because it may have changed
                                        // during the 200 ms delay; only its first four characters
                                        // become the new code.
                                        if (passwordEdit.getText().toString().length() >= 4) {
                                            newPassword = passwordEdit.getText().toString().substring(0, 4);
                                            passwordEdit.setText("");
                                            hintView.setText(activity.getResources().getString(R.string.textview_reenteryourpasscode));
                                            isConfirm = true;
                                        }
                                    }
                                } else {
                                    // The old code must equal the typed text exactly, and a
                                    // correct one moves the screen to the entry stage.
                                    if (oldPassword.equals(inputText)) {
                                        hintView.setText(activity.getResources().getString(R.string.textview_enteryournewpasscode));
                                        passwordEdit.setText("");
                                        isOldCorrect = true;
                                    } else {
                                        // A wrong old code clears the field and shows a retry
                                        // toast at the top; the stage does not change.
                                        passwordEdit.setText("");
                                        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.textview_passcodetryagain), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                    }
                                }

                            }
                        }, 200);
                        break;
                    case 3:
                        line1.setImageResource(R.drawable.line_white);
                        line2.setImageResource(R.drawable.line_white);
                        line3.setImageResource(R.drawable.line_white);
                        line4.setImageResource(R.drawable.line_grey);
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.VISIBLE);
                        dot4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        line1.setImageResource(R.drawable.line_white);
                        line2.setImageResource(R.drawable.line_white);
                        line3.setImageResource(R.drawable.line_grey);
                        line4.setImageResource(R.drawable.line_white);
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.VISIBLE);
                        dot3.setVisibility(View.INVISIBLE);
                        dot4.setVisibility(View.INVISIBLE);

                        break;
                    case 1:
                        line1.setImageResource(R.drawable.line_white);
                        line2.setImageResource(R.drawable.line_grey);
                        line3.setImageResource(R.drawable.line_white);
                        line4.setImageResource(R.drawable.line_white);
                        dot1.setVisibility(View.VISIBLE);
                        dot2.setVisibility(View.INVISIBLE);
                        dot3.setVisibility(View.INVISIBLE);
                        dot4.setVisibility(View.INVISIBLE);
                        break;
                    case 0:
                        line1.setImageResource(R.drawable.line_grey);
                        line2.setImageResource(R.drawable.line_white);
                        line3.setImageResource(R.drawable.line_white);
                        line4.setImageResource(R.drawable.line_white);
                        dot1.setVisibility(View.INVISIBLE);
                        dot2.setVisibility(View.INVISIBLE);
                        dot3.setVisibility(View.INVISIBLE);
                        dot4.setVisibility(View.INVISIBLE);
                        break;

                    // Lengths above four change nothing and start no check.
                    default:
                        break;
                }
            }
        });

        // Restoring happens after the watcher is attached, so setText redraws the indicators. When
        // four characters were saved, it also schedules a check, and that check reads the flags
        // restored just below.
        if (savedInstanceState != null) {
            String strText = savedInstanceState.getString("text");
            passwordEdit.setText(strText);
            isConfirm = savedInstanceState.getBoolean("isConfirm");
            isOldCorrect = savedInstanceState.getBoolean("isOldCorrect");
            if (isConfirm) {
                hintView.setText(activity.getResources().getString(R.string.textview_reenteryourpasscode));
                // newpass is saved only while isConfirm is true, so it is read back only in that
                // case.
                newPassword = savedInstanceState.getString("newpass");
            } else {
                if (isOldCorrect) {
                    hintView.setText(activity.getResources().getString(R.string.textview_enteryournewpasscode));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The back key closes the screen without saving anything, the same as the back view.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 from onCreate opens the keyboard on the password field. Returning
                // false lets the Handler's own handleMessage run as well.
                InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordEdit, 0);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Saves the typed text and both stage flags so a recreated activity resumes at the same stage
     * with the same digits.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", passwordEdit.getText().toString());
        outState.putBoolean("isConfirm", isConfirm);
        outState.putBoolean("isOldCorrect", isOldCorrect);
        if (isConfirm) {
            outState.putString("newpass", newPassword);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path here ends in finish, including success, the back view and the back key,
        // so the transition is applied after super.finish for each of them.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
