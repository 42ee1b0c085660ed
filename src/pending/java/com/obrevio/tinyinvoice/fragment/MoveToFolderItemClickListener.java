/*
 * Moves the invoice chosen in the action menu into the folder tapped in the move dialog. It closes
 * that dialog, then writes the new folder id, the update tag and the access date onto the invoice.
 * The invoice is saved through dbHelper and uploaded via SyncManager. The row then leaves the
 * current list and adapter, the count text is refreshed and the fragment's edit position is kept
 * in step.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AppUtils;
import app.util.SyncManager;

import android.view.View;
import android.widget.AdapterView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.Date;

class MoveToFolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderActionClickListener folderAction;

    MoveToFolderItemClickListener(FolderActionClickListener folderAction) {
        this.folderAction = folderAction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guard for moveDialog, which FolderActionClickListener assigns before showing the dialog.
        if (this.folderAction.moveDialog != null)
            this.folderAction.moveDialog.cancel();
        // folderAction.position indexes invoiceList, while the click position indexes
        // moveFolderList.
        InvoiceDao invoiceDao = this.folderAction.itemListener.fragment.invoiceList.get(this.folderAction.position);
        // Picking the All entry stores its empty folder id.
        invoiceDao.setBelongFolderID(this.folderAction.itemListener.fragment.moveFolderList.get(position).getFolderID());
        invoiceDao.setUpdataTag(1);
        invoiceDao.setAccessDate(AppUtils.formatDate(new Date()));
        // Saved locally first, then uploaded with the same object.
        this.folderAction.itemListener.fragment.dbHelper.updateInvoice(invoiceDao);
        SyncManager.uploadInvoice(this.folderAction.itemListener.fragment.preferences, invoiceDao, InvoicesFragment_pad.application);
        // Removed only after the get above, because removal shifts later rows down by one.
        this.folderAction.itemListener.fragment.invoiceList.remove(this.folderAction.position);
        this.folderAction.itemListener.fragment.invoiceAdapter.notifyItemRemoved(this.folderAction.position);
        this.folderAction.itemListener.fragment.invoiceCountText.setText(this.folderAction.itemListener.fragment.invoiceList.size() + " " + this.folderAction.itemListener.fragment.activity.getResources().getString(R.string.invoices));
        // If the moved invoice was the one open for editing, clear the edit state and notify the
        // handler; if it sat after the removed row, shift the edit index down by one to follow it.
        if (this.folderAction.position == this.folderAction.itemListener.fragment.currentEditPosition) {
            this.folderAction.itemListener.fragment.editor.putInt("currentInvoiceEditStates", 0);
            this.folderAction.itemListener.fragment.editor.commit();
            this.folderAction.itemListener.fragment.currentEditPosition = 0;
            this.folderAction.itemListener.fragment.currentInvoiceId = "";
            this.folderAction.itemListener.fragment.handler.sendEmptyMessage(0);
        } else if (this.folderAction.itemListener.fragment.currentEditPosition > this.folderAction.position) {
            this.folderAction.itemListener.fragment.currentEditPosition--;
        }


    }
}
