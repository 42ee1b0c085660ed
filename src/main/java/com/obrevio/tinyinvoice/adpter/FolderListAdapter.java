/*
 * Shows the caller's folder list as list rows, reusing recycled rows and filling in the icon and
 * name on each bind.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;

import java.util.ArrayList;

/**
 * Folders an invoice can be moved to, one per row. The entry with an empty folder ID is the top
 * level ("All") and gets the root-folder icon.
 */
public class FolderListAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy; after changing it, the caller must call
     * notifyDataSetChanged for the rows to follow.
     */
    private final ArrayList<InvoiceFolderDao> folders;
    private final LayoutInflater inflater;

    public FolderListAdapter(Context context, ArrayList<InvoiceFolderDao> folders) {
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID does not stay with a folder when the list
        // changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_invoice_move_folder, null);
            // The enter arrow is hidden only when a row is first inflated; recycled rows keep it
            // hidden.
            convertView.findViewById(R.id.folder_enter).setVisibility(View.GONE);
        }
        InvoiceFolderDao folder = folders.get(position);
        ImageView icon = convertView.findViewById(R.id.folder_icon);
        // This is set on every bind because a recycled row still shows the previous folder's icon;
        // a null folder ID gets the regular icon, since "".equals(null) is false.
        icon.setBackgroundResource("".equals(folder.getFolderID()) ? R.drawable.root_folder : R.drawable.regular_folder);
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.getFolderName());
        return convertView;
    }
}
