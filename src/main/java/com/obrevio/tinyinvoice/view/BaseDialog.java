package com.obrevio.tinyinvoice.view;

import android.app.Dialog;

/**
 * Dialog with a protected no-argument constructor that passes a null context to Dialog.
 */
public class BaseDialog extends Dialog {

    protected BaseDialog() {
        super(null);
    }
}
