/*
 * Prompts the user to log in or sign up in a full-width dialog with a cancel control and a login
 * control. onCreate sets up preferences and database access and inflates the layout. It then calls
 * initViews, which sets the prompt text and wires both controls. Choosing login opens the account
 * screen from the host activity and closes the dialog.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.AccountActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.db.DatabaseAccess;

public class LoginSignUpDialog extends Dialog implements Handler.Callback{

    private Activity activity;
    private MyApplication app;
    private DatabaseAccess appSettings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView messageText, cancelButton, loginButton;
    private Handler handler = new Handler(this);

    /**
     * The activity is used both as the dialog's context and to start the account screen.
     */
    public LoginSignUpDialog(@NonNull Activity context, int themeResId, MyApplication app) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
    }

    private void initViews() {
        messageText = findViewById(R.id.LogIn_SignUp_text1);
        cancelButton = findViewById(R.id.LogIn_SignUp_cancel);
        loginButton = findViewById(R.id.LogIn_SignUp_btn);

        messageText.setText(activity.getString(R.string.login_signup_dialog_text));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSignUpDialog.this.dismiss();
            }
        });
        // Launches the account screen with no extras, then dismisses. Cancel only dismisses.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, AccountActivity.class);
                activity.startActivity(it);
                LoginSignUpDialog.this.dismiss();
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is always full screen, whatever the theme; gravity is left as the theme sets it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The layout must be set before initViews, whose view lookups search it.
        setContentView(R.layout.dialog_login_signup);
        initViews();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {

        }
        return false;
    }
}
