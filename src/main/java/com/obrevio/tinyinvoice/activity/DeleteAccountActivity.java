package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.api.DeleteAccountApi;
import com.parse.DeleteCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import app.util.AppUtils;
import app.util.InvoiceHelper;
import json.GsonHolder;

/**
 * Deletes the signed-in cloud account once its password is given again (checked by logging in
 * with it). The account server is asked through DeleteAccountApi; when it agrees, the user is
 * deleted from the account store and signed out here, the account's data on the device, business
 * and plan are forgotten, and the first screen opens with the notice that the account is gone.
 */
public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication app;
    private SharedPreferences prefs;
    private EditText passwordEdit;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.missing_activity_delete_account);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        ((TextView) findViewById(R.id.delete_account_title)).setText(R.string.missing_delete_account);
        ((TextView) findViewById(R.id.delete_account_text)).setText(R.string.missing_delete_account_text);
        passwordEdit = findViewById(R.id.delete_account_password);
        passwordEdit.setHint(R.string.missing_password);
        messageText = findViewById(R.id.delete_account_message);
        TextView deleteButton = findViewById(R.id.delete_account_button);
        deleteButton.setText(R.string.missing_delete_account);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.delete_account_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel always closes. Deleting needs a signed-in user and a tap the click throttle
        // allows; otherwise the tap does nothing.
        if (v.getId() == R.id.delete_account_cancel) {
            finish();
        } else if (ParseUser.getCurrentUser() != null && AppUtils.isClickAllowed()) {
            // This is checked before the login round trip, so an offline tap shows the connection
            // message rather than a login failure.
            if (!AppUtils.isNetworkAvailable(this)) {
                showMessage(getString(R.string.textview_theinternetconnection));
                return;
            }
            // The account store answers for the password: logging in with it again fails when it
            // is wrong, and only a right one goes on to the server.
            ParseUser.logInInBackground(ParseUser.getCurrentUser().getUsername(), passwordEdit.getText().toString(),
                    new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            if (user != null) {
                                // requestDeletion reads the password field again and sends it with
                                // the session token.
                                requestDeletion();
                            } else {
                                showMessage(getString(R.string.missing_login_failed));
                            }
                        }
                    });
        }
    }

    private void requestDeletion() {
        DeleteAccountApi.Bean bean = new DeleteAccountApi.Bean();
        bean.setSessionToken(ParseUser.getCurrentUser().getSessionToken());
        bean.setPassword(passwordEdit.getText().toString());
        bean.setDryRun(false);
        // The bean is sent as JSON built by the shared Gson instance.
        EasyHttp.post(this).api(new DeleteAccountApi()).json(GsonHolder.getGson().toJson(bean))
                .request(new OnHttpListener<DeleteAccountApi.Bean1>() {
                    @Override
                    public void onSucceed(DeleteAccountApi.Bean1 result) {
                        // The server answers code 0 once it has let the account go; the account
                        // store then deletes the user, so the account no longer logs in.
                        if (result != null && result.getCode() == 0) {
                            ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // accountDeleted runs only after the account store
                                        // confirms the delete.
                                        accountDeleted();
                                    } else {
                                        showMessage(e.getMessage());
                                    }
                                }
                            });
                        } else {
                            // A null result or any code other than 0 shows the login-failed
                            // message and deletes nothing.
                            showMessage(getString(R.string.missing_login_failed));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed request shows the exception's own message, and the account
                        // stays.
                        showMessage(e.getMessage());
                    }
                });
    }

    private void accountDeleted() {
        // Local data is removed by the stored user name before signing out.
        app.getDatabaseAccess().deleteUserData(prefs.getString("currentUserName", ""));
        ParseUser.logOut();
        // commit writes synchronously, so the cleared company, plan and saved password are stored
        // before the first screen starts and reads them.
        prefs.edit()
                .putString("currentCompany_DBID", "")
                .putString("currentCompany_Name", "")
                .putString("currentContact_Name", "")
                .putInt("transactionsType", 2)
                .putLong("expiredate", 0)
                .putBoolean("isexpire", false)
                .remove("PASSWORD")
                .commit();
        Intent intent = new Intent(this, LoginAndSignUpMainActivity.class);
        intent.putExtra("DeleteAccount", true);
        startActivity(intent);
        // The first screen is started before the others close, so the app is never left empty.
        app.finishAllActivities(false);
    }

    private void showMessage(CharSequence message) {
        // The message stays shown; a later call only replaces its text.
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
