package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the sales journal on phones.
 */
public class SalesJournalRightAdapter extends ReportRowsAdapter {

    public SalesJournalRightAdapter(Context context, SharedPreferences preferences) {
        // Eight columns, string2 to string9, the last string a row holds.
        super(context, 2, 8);
    }

    public interface ItemClickListener extends RowClickListener {
    }
}
