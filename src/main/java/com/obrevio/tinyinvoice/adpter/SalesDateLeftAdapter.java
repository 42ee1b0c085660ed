package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Left, fixed column (the date, customer or item) of the sales reports on phones.
 */
public class SalesDateLeftAdapter extends ReportRowsAdapter {

    public SalesDateLeftAdapter(Context context, SharedPreferences preferences) {
        // One column, string1, tapped as a whole row.
        super(context, 1, 1);
    }

    public interface LeftItemClickListener extends RowClickListener {
    }
}
