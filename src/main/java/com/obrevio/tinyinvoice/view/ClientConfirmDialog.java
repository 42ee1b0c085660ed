/*
 * Asks the user to confirm an action about a named client in a dialog anchored to the bottom of
 * the screen. The answer goes to a ConfirmListener set by the caller. onCreate inflates the
 * layout, then initViews fills the message with clientName and wires the close, yes and no
 * controls. The close control and cancelling only dismiss and do not tell the listener.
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

public class ClientConfirmDialog extends Dialog implements Handler.Callback{

    private Activity activity;
    private ImageView closeButton;
    private TextView messageText, yesButton, noButton;
    private Handler handler = new Handler(this);
    private int widthMode = 0;
    private String clientName;
    private ConfirmListener listener;

    /**
     * widthMode 0 stretches the window to full width; any other value keeps the width the theme
     * gives.
     */
    public ClientConfirmDialog(@NonNull Activity context, int themeResId, String clientName, int widthMode) {
        super(context, themeResId);
        this.activity = context;
        this.widthMode = widthMode;
        this.clientName = clientName;
    }

    private void initViews() {
        messageText = findViewById(R.id.client_dialog_text);
        // clientName is passed as the format argument of the string resource.
        messageText.setText(activity.getString(R.string.client_text, clientName));
        closeButton = findViewById(R.id.client_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientConfirmDialog.this.dismiss();
            }
        });

        yesButton = findViewById(R.id.yes_textview);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, yes and no taps do nothing, not even dismiss. With one, the
                // dialog is dismissed before the callback runs.
                if (listener != null) {
                    ClientConfirmDialog.this.dismiss();
                    listener.onYes();
                }
            }
        });

        noButton = findViewById(R.id.no_textview);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClientConfirmDialog.this.dismiss();
                    listener.onNo();
                }
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // Bottom gravity plus a y offset of 0 puts the window flush with the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y=0;
        if (widthMode == 0) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_client);
        initViews();
    }

    /**
     * Can be set before or after showing, because the click handlers read the field at tap time.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
    /**
     * A tap on the matching button calls either onYes or onNo; close and cancel call neither.
     */
    public interface ConfirmListener {
        void onYes();
        void onNo();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {

        }
        return false;
    }
}
