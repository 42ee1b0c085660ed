package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import java.util.ArrayList;

/**
 * Item list beside a document being edited on tablets, one item name per row; the fragment opens
 * an item from its row. Every saved item is listed.
 */
public class ItemListAdapter extends ItemNameAdapter {

    public ItemListAdapter(Context context, ArrayList<ItemsDao> items, SharedPreferences preferences,
                           MyApplication app, Object actionHelper, int taxType) {
        super(items, context);
        // The largest int, so no item count reaches maxCount and every saved item is listed.
        maxCount = Integer.MAX_VALUE;
    }
}
