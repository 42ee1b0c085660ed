/*
 * Shows one fixed string resource in a full-width dialog that slides in from the bottom and that
 * the user can close only with its OK button. onCreate gets the database access and the
 * "tinyinvoice" preferences from the application, inflates the layout and then calls initViews,
 * which binds the views, sets the text and configures the window.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.db.DatabaseAccess;

public class HelpDialog extends Dialog implements Handler.Callback {
    private BaseActivity activity;
    private MyApplication app;
    private Handler handler = new Handler(this);
    private RelativeLayout titleLayout;
    private ImageView doubtIcon;
    private TextView titleView;
    private TextView doubtText;
    private TextView okButton;
    /**
     * Stays 0 in this class, so initViews always stretches the window to MATCH_PARENT.
     */
    private int fullWidth = 0;
    private String message;
    private DatabaseAccess database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public HelpDialog(@NonNull BaseActivity activity, int themeResId, MyApplication app, String message) {
        super(activity, themeResId);
        this.activity = activity;
        this.app = app;
        this.message = message;
    }

    private void initViews() {
        titleLayout = findViewById(R.id.title_rl);
        doubtIcon = findViewById(R.id.iv_doubt);
        titleView = findViewById(R.id.tv_title);
        doubtText = findViewById(R.id.doubt_text);
        okButton = findViewById(R.id.ok_btn);
        doubtText.setText(activity.getString(R.string.save_to_item_text));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        // Bolds the text through a paint flag that thickens the glyph strokes, rather than by
        // switching to a bold typeface, so it works with whatever font the layout uses.
        doubtText.getPaint().setFakeBoldText(true);

        // Back presses and touches outside the window do not close the dialog, which leaves the OK
        // button as the user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (fullWidth == 0) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", app.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The layout must be set before initViews, because findViewById returns null without it
        // and the first setText call would then throw.
        setContentView(R.layout.dialog_save_to_item);
        initViews();
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // No message kinds are handled. Returning false lets the Handler fall back to its own
        // handleMessage.
        switch (message.what) {
        }
        return false;
    }

}
