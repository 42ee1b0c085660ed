/*
 * Fills the indexed list library's adapter hooks: l inflates an item row, m an index header, k
 * writes the index letter into a header, and j fills an item row with its trimmed name and an
 * initials badge. The casts in k and j rely on m and l having built the matching holder types.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import app.util.AppUtils;

/**
 * Items in the indexed item list: each row shows the item name and its initials, under a header
 * for each index letter.
 */
public class ItemsAdapter extends me.yokeyword.indexablerv.IndexableAdapter<ItemsDao> {

    private LayoutInflater inflater;

    public ItemsAdapter(Context context, SharedPreferences preferences) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void k(RecyclerView.ViewHolder holder, String indexTitle) {
        ((IndexViewHolder) holder).indexText.setText(indexTitle);
    }

    @Override
    public RecyclerView.ViewHolder l(ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.items_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder m(ViewGroup parent) {
        return new IndexViewHolder(inflater.inflate(R.layout.item_index_itemsdao, parent, false));
    }

    @Override
    public void j(RecyclerView.ViewHolder holder, ItemsDao item) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A null name shows as empty, and trimming keeps a leading space from making the first
        // word empty.
        String name = item.getItemName() == null ? "" : item.getItemName().trim();
        itemHolder.nameText.setText(name);
        // Initials are the first letters of the first two words when both are letters, else the
        // first letter alone: "blue paint" gives "BP", "3 m tape" gives "3".
        String[] words = name.split("\\s+");
        // Only an empty name splits into a single empty word, and this guard gives it empty
        // initials; after trimming, no other word is empty, so the substring calls below cannot
        // fail.
        String initials = words[0].isEmpty() ? "" : words[0].substring(0, 1);
        if (words.length > 1 && AppUtils.isAlphabetic(words[0].substring(0, 1))
                && AppUtils.isAlphabetic(words[1].substring(0, 1))) {
            initials += words[1].substring(0, 1);
        }
        // toUpperCase uses the device's default locale.
        itemHolder.entryText.setText(initials.toUpperCase());
    }

    /**
     * Holds the initials badge and the name of an item row.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView entryText, nameText;

        ItemViewHolder(View view) {
            super(view);
            entryText = (TextView) view.findViewById(R.id.items_entry);
            nameText = (TextView) view.findViewById(R.id.items_name);
        }
    }

    private static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;

        IndexViewHolder(View view) {
            super(view);
            indexText = (TextView) view.findViewById(R.id.tv_index);
        }
    }
}
