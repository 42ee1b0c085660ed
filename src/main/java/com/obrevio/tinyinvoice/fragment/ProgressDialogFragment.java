package com.obrevio.tinyinvoice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Blocking, non-cancellable spinner for the billing flow. The framework recreates it from saved
 * state through the no-argument constructor; that copy closes itself, as no caller holds it.
 */
public class ProgressDialogFragment extends DialogFragment {
    private Activity activity;
    private String title = null;
    private String message = null;
    private  ProgressDialog progressDialog;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    /**
     * Requires onCreateDialog to have run, since progressDialog is null before then; the same
     * holds for setTitle and isShowing.
     */
    public void setMessage(String message){
        this.message = message;
        progressDialog.setMessage(message);
    }

    public void setTitle(String title) {
        this.title = title;
        progressDialog.setTitle(title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indeterminate and non-cancellable, so only a dismiss() call removes it.
        progressDialog = ProgressDialog.show(requireActivity(), title, message, true, false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Restored by the framework: its screen was rebuilt and shows and hides its own spinner.
        if (activity == null) dismissAllowingStateLoss();
        return progressDialog;
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
