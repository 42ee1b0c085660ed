package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;

import java.util.ArrayList;

/**
 * Chooses which folder the invoice list shows: "All" or one of the folders, in the folder sheet of
 * FolderMoveDialog. The choice is stored as the list reads it ("invoice_trash_folder" 0 for all,
 * 2 for a folder, whose id goes to "invoice_folder_id") before the listener hears of it.
 */
public class InvoiceFolderDialog extends FolderMoveDialog {

    private final MyApplication app;

    public InvoiceFolderDialog(@NonNull Activity activity, int themeResId, MyApplication app, String documentType) {
        super(activity, themeResId, app, allFolders(app));
        this.app = app;
    }

    private static ArrayList<InvoiceFolderDao> allFolders(MyApplication app) {
        ArrayList<InvoiceFolderDao> folders = new ArrayList<>();
        InvoiceFolderDao all = new InvoiceFolderDao();
        all.setFolderName("All");
        // The "All" entry's id is the one the listener stores as folder mode 0.
        all.setFolderID("");
        folders.add(all);
        folders.addAll(app.getDatabaseAccess().getInvoiceFolders());
        return folders;
    }

    public void setOnFolderSelectListener(final FolderSelectListener listener) {
        setOnItemClickListener(new FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderId) {
                // commit, not apply, so the choice is written before the listener runs and the
                // list reads it.
                app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE).edit()
                        .putString("invoice_folder_id", folderId)
                        .putInt("invoice_trash_folder", "".equals(folderId) ? 0 : 2)
                        .commit();
                listener.onFolderSelected(folderId);
            }
        });
    }
}
