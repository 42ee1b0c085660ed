/*
 * Closes the move-to-folder dialog when its cancel button is clicked, whatever the button index.
 */
package com.obrevio.tinyinvoice.fragment;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final FolderActionClickListener folderAction;

    CancelDialogClickListener(FolderActionClickListener folderAction) {
        this.folderAction = folderAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
