/*
 * Opens the per-invoice action menu on a long press in the swipe list, unless the fragment is
 * refreshing or busy. In select mode the press only leaves select mode. With edit state 1,
 * pressing the row at currentEditPosition shows a hint instead of the menu. Otherwise the folder
 * list is reloaded from the database. A menu of Move to and Delete, or Delete alone when there are
 * no folders, is then shown with a FolderActionClickListener bound to the pressed row.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.DialogUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.obrevio.tinyinvoice.R;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;

class InvoiceItemClickListener implements SwipeItemLongClickListener {
    final InvoicesFragment_pad fragment;

    InvoiceItemClickListener(InvoicesFragment_pad invoicesFragment_pad) {
        this.fragment = invoicesFragment_pad;
    }

    @Override
    public void a(View itemView, int position) {
        // isRefreshing is read through the InvoicesFragment_pad class, so this check is shared by
        // all its instances.
        if (!InvoicesFragment_pad.isRefreshing) {
            if (!this.fragment.isBusy) {
                if (this.fragment.isSelectMode) {
                    this.fragment.exitSelectMode();
                } else {
                    // With edit state 1, only the row at currentEditPosition is held back; other
                    // rows get the same menu as in the branch below.
                    if (this.fragment.preferences.getInt("currentInvoiceEditStates", 0) == 1) {
                        if (position == this.fragment.currentEditPosition) {
                            DialogUtils.showHintDialog(InvoicesFragment_pad.context, this.fragment.activity.getResources().getString(R.string.hint), this.fragment.activity.getResources().getString(R.string.fragment_invoice_hint_pad));
                        } else {
                            // Reloaded on every press because FolderActionClickListener reads
                            // folderList's size to map the tapped index and to build the move
                            // list.
                            this.fragment.folderList.clear();
                            this.fragment.folderList.addAll(this.fragment.dbHelper.getAllInvoiceFolders());
                            String[] items;
                            if (this.fragment.folderList.size() <= 0) {
                                items = new String[]{this.fragment.activity.getResources().getString(R.string.delete)};
                            } else {
                                items = new String[]{this.fragment.activity.getResources().getString(R.string.moveto), this.fragment.activity.getResources().getString(R.string.delete)};
                            }
                            // A new dialog is created for each press, and the row is passed in so
                            // that the chosen action applies to it.
                            Dialog dialog = new AlertDialog.Builder(this.fragment.activity).setItems(items, new FolderActionClickListener(this, position)).create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    } else {
                        this.fragment.folderList.clear();
                        this.fragment.folderList.addAll(this.fragment.dbHelper.getAllInvoiceFolders());
                        String[] items;
                        if (this.fragment.folderList.size() <= 0) {
                            items = new String[]{this.fragment.activity.getResources().getString(R.string.delete)};
                        } else {
                            items = new String[]{this.fragment.activity.getResources().getString(R.string.moveto), this.fragment.activity.getResources().getString(R.string.delete)};
                        }

                        Dialog dialog = new AlertDialog.Builder(this.fragment.activity).setItems(items, new FolderActionClickListener(this, position)).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            }
        }
    }
}
