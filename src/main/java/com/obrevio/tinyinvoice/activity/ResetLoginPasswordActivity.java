/*
 * Lets a user ask the Parse backend to send a password-reset email for their login account.
 * onCreate builds the layout and initView wires the listeners. The email field's watcher keeps the
 * send button disabled and greyed while the field is empty. onClick on the send button validates
 * the address, checks connectivity and calls ParseUser.requestPasswordResetInBackground. Its
 * callback either returns RESULT_OK with a SUCCEED extra and finishes, or reports the failure;
 * short errors appear in linkText through showMessage, which hides them again after three seconds.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class ResetLoginPasswordActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * The callback target is this activity, so any message sent to this handler reaches
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    private ImageView cancelButton;
    private SharedPreferences preferences;
    private EditText emailEdit;
    private ImageView emailClearButton;
    private TextView sendButton;
    private ResetLoginPasswordActivity activity;
    private MyApplication app;
    private RelativeLayout userNameLayout;
    private TextView linkText;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate; finish pairs it with
        // applyEnterTransition when the screen closes.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Portrait is forced only when the stored isPad flag is false, and a missing key also
        // reads as false.
        boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_resetpassword);

        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));

        initView();
    }

    private void initView() {
        linkText = (TextView) findViewById(R.id.link_text);
        cancelButton = (ImageView) findViewById(R.id.resetpassword_cancel);
        sendButton = (TextView) findViewById(R.id.resetpassword_send);
        emailEdit = (EditText) findViewById(R.id.resetpassword_emailedit);
        emailClearButton = (ImageView) findViewById(R.id.resetpassword_emailedit_cancel);
        userNameLayout = (RelativeLayout) findViewById(R.id.user_name_relativelayout);
        cancelButton.setOnClickListener(activity);
        emailClearButton.setOnClickListener(activity);

        sendButton.setOnClickListener(activity);
        // The field starts empty, so the button starts disabled; the text watcher below is what
        // enables it.
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
        sendButton.setTextColor(activity.getResources().getColor(R.color.loginandsignup_text1));

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables sending, even spaces only; trimming happens later in
                // onClick, where validation decides.
                if (s.length() > 0) {
                    emailClearButton.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundResource(R.drawable.upgrade_buttn_background);
                    sendButton.setTextColor(activity.getResources().getColor(R.color.white));
                    sendButton.setEnabled(true);
                } else {
                    emailClearButton.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
                    sendButton.setTextColor(activity.getResources().getColor(R.color.loginandsignup_text1));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear icon; regaining focus shows it only if the
                // trimmed text is non-empty, so a field of spaces keeps it hidden.
                if (!hasFocus) {
                    emailClearButton.setVisibility(View.GONE);
                } else {
                    if (emailEdit.getText()
                            .toString().trim().length() > 0) {
                        emailClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showMessage(CharSequence msg) {
        linkText.setText(msg);
        // Alpha goes from 1.0 to 1.0, so nothing fades; the animation acts as a 3000 ms timer
        // whose start and end callbacks show and then hide linkText.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 1.0F);
        alphaAnimation.setDuration(3000L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                linkText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linkText.setVisibility(View.GONE);
            }
        });
        linkText.startAnimation(alphaAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是哪个键点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default handling does not run after
            // finish.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetpassword_cancel:
                finish();
                break;
            case R.id.resetpassword_emailedit_cancel:
                // Clearing the text fires the watcher with empty input, which hides this icon and
                // disables sending.
                emailEdit.setText("");
                break;
            case R.id.resetpassword_send:
                String mailAddress = emailEdit.getText().toString().trim();
                // The trimmed address is validated; an invalid one shows the email1 text and
                // nothing is sent.
                if (AppUtils.isValidEmail(mailAddress)) {
                    boolean isNetworkAvailable = AppUtils.isNetworkAvailable(activity);
                    if (isNetworkAvailable) {
                        // The request runs in the background, and done receives null on success or
                        // the ParseException on failure.
                        ParseUser.requestPasswordResetInBackground(mailAddress, new RequestPasswordResetCallback() {
                            @Override
                            public void done(ParseException pe) {
                                if (pe == null) {
                                    // The analytics event is sent only when the stored 1_NewUser
                                    // value is 1; a missing key defaults to 1 and so also counts.
                                    if (preferences.getLong("1_NewUser", 1) == 1) {
                                             AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),AnalyticsTracker.getInstance().wyaFpGetSuffix);
                                    }

                                    DialogUtils.hideKeyboard(activity, emailEdit);
                                    // SUCCEED=true with RESULT_OK lets the calling screen know the
                                    // reset email was requested.
                                    Intent intent = new Intent();
                                    intent.putExtra("SUCCEED", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    // A failure shows the same email2 text twice: briefly in
                                    // linkText and in a modal error dialog.
                                    showMessage(activity.getResources().getText(R.string.email2));
                                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.email2));
                                }
                            }
                        });
                    } else {
                        showMessage(activity.getResources().getText(R.string.textview_theinternetconnection));
                    }
                } else {
                    showMessage(activity.getResources().getText(R.string.email1));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A what of 100 shows msg.obj, which must be a String, in linkText; a new thread then
        // sleeps 3000 ms and hides it. Other codes are ignored.
        switch (msg.what) {
            case 100:
                linkText.setText((String) msg.obj);
                linkText.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000L);
                            linkText.setVisibility(View.GONE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

        }
        // Returning true marks every message as handled, including codes the switch ignores.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Cancel, the back key and a successful send all close through here, so they all get the
        // same transition after super.finish.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
