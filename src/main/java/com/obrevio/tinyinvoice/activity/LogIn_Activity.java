package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

/**
 * Logs in to the cloud account with email and password (SignUp_Activity creates one instead). The
 * extra "accountActivity_Or_loginAndSignUpMainActivity" tells where the screen was opened from:
 * 1 the account screen of a user working without an account, or the first run's business form,
 * whose data then joins the account;
 * 2 the first screen of the app; 3 an expired session. Once signed in, LogInDownDataActivity
 * downloads the account's data.
 */
public class LogIn_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The last screen of this class that was created, for other screens to reach. onDestroy clears
     * it only while it still points here, so a screen created later keeps its entry.
     */
    private static LogIn_Activity instance;

    protected LogIn_Activity activity;
    private MyApplication app;
    private SharedPreferences preferences;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView messageText;
    private int source;

    /**
     * Registered as a field so it exists before the screen starts, as the Activity Result API
     * requires.
     */
    private final ActivityResultLauncher<Intent> resetLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null
                        && result.getData().getBooleanExtra("SUCCEED", false)) {
                    DialogUtils.showMessageDialog(activity, "", getString(R.string.textview_wehavesentemail));
                }
            });

    public static LogIn_Activity getInstance() {
        return instance;
    }

    /**
     * True on the sign-up form.
     */
    protected boolean isSignUp() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        instance = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 0 when the extra is missing. Only 1 and 3 are treated apart once signed in.
        source = getIntent().getIntExtra("accountActivity_Or_loginAndSignUpMainActivity", 0);
        setContentView(R.layout.missing_activity_login);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));
        initView();
    }

    private void initView() {
        emailEdit = findViewById(R.id.login_email);
        passwordEdit = findViewById(R.id.login_password);
        messageText = findViewById(R.id.login_message);
        TextView titleText = findViewById(R.id.login_title);
        TextView actionButton = findViewById(R.id.login_button);
        TextView forgotText = findViewById(R.id.login_forgot);
        TextView switchText = findViewById(R.id.login_switch);
        String title = getString(isSignUp() ? R.string.signup_account : R.string.login);
        titleText.setText(title);
        actionButton.setText(title);
        emailEdit.setHint(R.string.email);
        passwordEdit.setHint(R.string.missing_password);
        forgotText.setText(R.string.resetpassword);
        forgotText.setVisibility(isSignUp() ? View.GONE : View.VISIBLE);
        switchText.setText(isSignUp() ? R.string.missing_have_account : R.string.signup_account);
        findViewById(R.id.login_cancel).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        switchText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_cancel) {
            finish();
        } else if (id == R.id.login_forgot) {
            resetLauncher.launch(new Intent(activity, ResetLoginPasswordActivity.class));
        } else if (id == R.id.login_switch) {
            // The other form opens from the same place, so it carries the same source.
            Intent intent = new Intent(activity, isSignUp() ? LogIn_Activity.class : SignUp_Activity.class);
            intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", source);
            startActivity(intent);
            finish();
        } else if (id == R.id.login_button && AppUtils.isClickAllowed()) {
            submit();
        }
    }

    private void submit() {
        String email = emailEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its six characters.
        String password = passwordEdit.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            showMessage(getString(R.string.email1));
        } else if (password.length() < 6) {
            showMessage(getString(R.string.missing_password_short));
        } else if (!AppUtils.isNetworkAvailable(activity)) {
            showMessage(getString(R.string.textview_theinternetconnection));
        } else if (isSignUp()) {
            final ParseUser user = new ParseUser();
            // The email is also the username, which is what logInInBackground checks. A taken
            // username therefore means the email already has an account.
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword(password);
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        openDataDownload();
                    } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
                        showMessage(getString(R.string.missing_signup_failed));
                    } else {
                        showMessage(e.getMessage());
                    }
                }
            });
        } else {
            ParseUser.logInInBackground(email, password, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    // A non-null user is success. Any other outcome, a wrong password or a server
                    // error alike, shows the same message.
                    if (user != null) {
                        openDataDownload();
                    } else {
                        showMessage(getString(R.string.missing_login_failed));
                    }
                }
            });
        }
    }

    /**
     * After an expired session (3) the account's data is loaded afresh, as at the first login
     * (2); LogInDownDataActivity closes this screen when it is done. A first sign-up comes from
     * the business form with 1: the download moves that business to the account but opens no
     * screen, so the main screen waits under it (created once the download closes), and the form,
     * whose back arrow deletes the business, closes with the style screen before it.
     */
    private void openDataDownload() {
        // The keyboard is closed before the next screen covers this one.
        DialogUtils.hideKeyboard(activity, passwordEdit);
        Intent intent = new Intent(activity, LogInDownDataActivity.class);
        intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", source == 3 ? 2 : source);
        BusinessinfoActivity business = BusinessinfoActivity.getInstance();
        if (source == 1 && business != null && !business.isFinishing()) {
            startActivities(new Intent[]{new Intent(activity, Main_Activity.class), intent});
            business.finish();
            SignUP_PDFStyleActivity.getInstance().finish();
        } else {
            startActivity(intent);
        }
    }

    private void showMessage(CharSequence message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
