package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Left, fixed column of the sales journal on phones.
 */
public class SalesJournalLeftAdapter extends ReportRowsAdapter {

    public SalesJournalLeftAdapter(Context context, SharedPreferences preferences) {
        // One column, string1, over the same rows as the right list.
        super(context, 1, 1);
    }

    public interface ItemClickListener extends RowClickListener {
    }
}
