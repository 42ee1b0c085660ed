/*
 * Handles the choice made in an invoice row's action menu, and either moves or deletes the invoice
 * at the stored row position. A move rebuilds the fragment's shared moveFolderList from folderList
 * according to the invoice_trash_folder preference. It then opens a second dialog whose rows are
 * handled by MoveToFolderItemClickListener, which reads back this object's moveDialog and
 * position. A delete uploads the row through SyncManager, drops it from invoiceList and the
 * adapter, refreshes the count text and adjusts the fragment's edit position.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.SyncManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.FolderListAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;

class FolderActionClickListener implements DialogInterface.OnClickListener {
    final InvoiceItemClickListener itemListener;
    /**
     * Set only when the move dialog is built; MoveToFolderItemClickListener cancels it after a
     * folder is picked.
     */
    AlertDialog moveDialog;
    /**
     * Adapter row of the long-pressed invoice, used for both the move and the delete.
     */
    final int position;

    FolderActionClickListener(InvoiceItemClickListener itemClickListener, int position) {
        this.itemListener = itemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // without folders only "delete" is offered, so shift the index
        if (itemListener.fragment.folderList.size() <= 0)
            which++;
        // Example: with no folders the menu holds only Delete, so tapping it gives which 0, which
        // is raised to 1 above and handled as delete.
        switch (which) {
            case 0://move to
                dialog.dismiss();
                itemListener.fragment.moveFolderList.clear();
                // Preference 0 offers every folder, and 2 offers an All entry plus folders; any
                // other value leaves moveFolderList empty.
                if (itemListener.fragment.preferences.getInt("invoice_trash_folder", 0) == 0) {
                    itemListener.fragment.moveFolderList.addAll(itemListener.fragment.folderList);
                } else if (itemListener.fragment.preferences.getInt("invoice_trash_folder", 0) == 2) {
                    // The All entry carries an empty folder id, which the move listener stores as
                    // the invoice's folder.
                    InvoiceFolderDao invoiceFolderDao = new InvoiceFolderDao();
                    invoiceFolderDao.setFolderName("All");
                    invoiceFolderDao.setFolderID("");
                    itemListener.fragment.moveFolderList.add(invoiceFolderDao);
                    for (int i = 0; i < itemListener.fragment.folderList.size(); i++) {
                        // Skip the folder whose id equals invoice_folder_id, unless that
                        // preference is empty, in which case every folder is kept.
                        if (
                                (itemListener.fragment.preferences.getString("invoice_folder_id", "").equals(""))
                                        ||
                                        !(itemListener.fragment.folderList.get(i).getFolderID().equals(itemListener.fragment.preferences.getString("invoice_folder_id", "")))
                        ) {
                            itemListener.fragment.moveFolderList.add(itemListener.fragment.folderList.get(i));
                        }
                    }
                }
                View folder_view = itemListener.fragment.activity.getLayoutInflater().inflate(R.layout.invoice_moveinvocie_tofolder_dialog, null);
                ListView moveinvoice_listview = folder_view.findViewById(R.id.moveinvoice_listview);
                TextView moveinvoice_prompt = folder_view.findViewById(R.id.moveinvoice_prompt);
                moveinvoice_listview.setAdapter(new FolderListAdapter(itemListener.fragment.activity, itemListener.fragment.moveFolderList));
                // moveDialog is assigned below, before show, so it is already set by the time a
                // row can be clicked.
                moveinvoice_listview.setOnItemClickListener(new MoveToFolderItemClickListener(this));
                // Only a non-empty list turns the list on and the prompt off; otherwise the
                // layout's own visibilities stay.
                if (itemListener.fragment.moveFolderList.size() > 0) {
                    moveinvoice_listview.setVisibility(View.VISIBLE);
                    moveinvoice_prompt.setVisibility(View.GONE);
                }
                moveDialog = new AlertDialog.Builder(itemListener.fragment.activity).setView(folder_view).setNegativeButton(itemListener.fragment.activity.getResources().getString(R.string.cancel),
                        new CancelDialogClickListener(this)).create();
                moveDialog.setCanceledOnTouchOutside(true);
                moveDialog.show();
                break;
            case 1://delete
                // Cleared first so that the upload carries only what addToDeleteList adds for this
                // row.
                itemListener.fragment.deleteInvoiceList.clear();
                // Reads the list by position, so it must run before the row is removed below.
                itemListener.fragment.addToDeleteList(itemListener.fragment.invoiceList, position);
                SyncManager.uploadInvoices(itemListener.fragment.preferences, itemListener.fragment.deleteInvoiceList, InvoicesFragment_pad.application);
                itemListener.fragment.invoiceList.remove(position);
                itemListener.fragment.invoiceAdapter.notifyItemRemoved(position);
                itemListener.fragment.invoiceCountText.setText(itemListener.fragment.invoiceList.size() + " " + itemListener.fragment.activity.getResources().getString(R.string.invoices));
                // Same edit-position bookkeeping as a move: reset if the open invoice was removed,
                // otherwise decrement when the removed invoice came before it.
                if (position == itemListener.fragment.currentEditPosition) {
                    itemListener.fragment.editor.putInt("currentInvoiceEditStates", 0);
                    itemListener.fragment.editor.commit();
                    itemListener.fragment.currentEditPosition = 0;
                    itemListener.fragment.currentInvoiceId = "";
                    itemListener.fragment.handler.sendEmptyMessage(0);
                } else if (position < itemListener.fragment.currentEditPosition) {
                    // Example: editing row 5 and deleting row 2 makes the edited invoice row 4.
                    itemListener.fragment.currentEditPosition--;
                }
                dialog.dismiss();
                break;
        }

    }
}
