package com.obrevio.tinyinvoice.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose protected constructor passes its subclass's context to Dialog.
 */
public class BaseDialog extends Dialog {

    protected BaseDialog(Context context) {
        super(context);
    }
}
