/*
 * Offers three choices in a dialog pinned to the bottom of the screen and reports the chosen one
 * through a Listener. onCreate inflates the layout and calls bindViews, which wires each of the
 * three text views to dismiss the dialog and call one listener method, then configures the window.
 * setListener must be called before the user taps; without a listener a tap does nothing and the
 * dialog stays open.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;

public class UnsavedChangesDialog extends Dialog implements Handler.Callback {
    private Activity activity;
    private Handler handler = new Handler(this);
    private TextView saveTextView;
    private TextView dontSaveTextView;
    private TextView cancelTextView;
    private int fullWidth = 0;
    private Listener listener;

    /**
     * A fullWidth of 0 stretches the window to the screen width; any other value keeps the width
     * the theme gives.
     */
    public UnsavedChangesDialog(@NonNull Activity activity, int themeResId, int fullWidth) {
        super(activity, themeResId);
        this.activity = activity;
        this.fullWidth = fullWidth;
    }

    private void bindViews() {
        saveTextView = findViewById(R.id.save_textview);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling the listener, so the callback runs with the dialog
                // already closing.
                if (listener != null) {
                    dismiss();
                    listener.onDontSave();
                }
            }
        });
        dontSaveTextView = findViewById(R.id.dont_save_textview);
        dontSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dismiss();
                    listener.onSave();
                }
            }
        });
        cancelTextView = findViewById(R.id.cancel_textview);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dismiss();
                    listener.onCancel();
                }
            }
        });
        // Back presses and outside touches close the dialog without calling any listener method,
        // unlike the three text views.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With bottom gravity, y = 0 puts the window flush against the bottom edge.
        layoutParams.y = 0;
        if (fullWidth == 0) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, whose findViewById calls need it.
        setContentView(R.layout.dialog_save);
        bindViews();
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
        }
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of these methods runs for each tap on the three text views, after the dialog has
     * been dismissed.
     */
    public interface Listener {
        void onSave();

        void onDontSave();

        void onCancel();
    }

}
