/*
 * Shows a dialog with three buttons (save, don't save, cancel) under a title the caller supplies,
 * and passes each tap to a SaveConfirmListener. onCreate sets the layout and then wires the
 * buttons. Each button dismisses the dialog before it calls the listener. The listener is read
 * when the button is tapped, so setListener may be called before or after the dialog is shown.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.parse.ParseUser;

import app.util.AnalyticsTracker;

public class ChoiceDialog extends Dialog {

    /**
     * Null until setListener is called. Each click handler checks it, so without a listener a tap
     * just closes the dialog.
     */
    private SaveConfirmListener listener;
    private String title;
    /**
     * Kept only for the analytics call made when save is tapped with no listener set.
     */
    private Context context;

    public ChoiceDialog(Context context, int themeResId, String title) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
    }

    private void setupViews() {
        TextView titleView = this.findViewById(R.id.dialog_title);
        titleView.setText(title);
        TextView dialog_save = this.findViewById(R.id.dialog_save);
        TextView dialog_dontsave = this.findViewById(R.id.dialog_dontsave);
        TextView dialog_cancel = this.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        dialog_dontsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.dismiss();
                if (listener != null) {
                    listener.onDontSave();
                }
            }
        });

        dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog is dismissed before the callback runs, a listener that opens
                // another dialog or finishes the activity does so with this dialog already gone.
                ChoiceDialog.this.dismiss();
                if (listener != null) {
                    listener.onSave();
                }else {
                    // An empty username is reported when no Parse user is logged in.
                    String users1 = "";
                    if (ParseUser.getCurrentUser() != null){
                        users1 = ParseUser.getCurrentUser().getUsername();
                    }
                    AnalyticsTracker.getInstance().trackInvoiceDialogErrorRetry(context, users1);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because the findViewById calls there can only
        // find views in the content that has already been set.
        setContentView(R.layout.dialog_items_layout1);
        setupViews();
    }

    public void setListener(SaveConfirmListener listener) {
        this.listener = listener;
    }

    public interface SaveConfirmListener {
        void onSave();

        void onDontSave();

        void onCancel();
    }

}
