/*
 * Shows a bottom-anchored yes/no prompt about saving payment information and reports the choice
 * through ConfirmationListener. Views are looked up and wired in onCreate, which Dialog runs when
 * first shown, so setListener must be called before the user taps. Tapping outside, pressing Back
 * or the close icon only dismisses without notifying the listener.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;

public class SavePaymentDialog extends Dialog implements Handler.Callback {
    private ImageView closeButton;
    private TextView noButton, yesButton, messageView;
    private Handler handler = new Handler(this);
    private ConfirmationListener listener;
    private Activity activity;
    private int fullWidth;

    /**
     * A full_width of 0 stretches the window to the screen width; any other value keeps the width
     * the theme gives it.
     */
    public SavePaymentDialog(@NonNull Activity activity, int themeResId, int full_width) {
        super(activity, themeResId);
        this.activity = activity;
        this.fullWidth = full_width;
    }

    private void initViews() {
        messageView = findViewById(R.id.client_dialog_text);
        messageView.setText(activity.getString(R.string.save_payment_info_text));

        closeButton = findViewById(R.id.client_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yesButton = findViewById(R.id.yes_textview);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, Yes and No do nothing, not even dismiss; with one set, the
                // dialog is dismissed first and the listener called afterwards.
                if (listener != null) {
                    dismiss();
                    listener.onYesClicked();
                }
            }
        });

        noButton = findViewById(R.id.no_textview);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dismiss();
                    listener.onNoClicked();
                }
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Gravity BOTTOM with y = 0 pins the dialog to the bottom edge, and the
        // BottomDialogInAndOutAnim style animates showing and dismissing.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        if (fullWidth == 0) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_client);
        initViews();
    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {

        }
        return false;
    }

    public interface ConfirmationListener {
        void onYesClicked();

        void onNoClicked();
    }
}
