package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Left, fixed column (the line number) of the profit and loss report on phones.
 */
public class ProfitLossLeftAdapter extends ReportRowsAdapter {

    public ProfitLossLeftAdapter(Context context, SharedPreferences preferences) {
        // One column, string1, the line number.
        super(context, 1, 1);
    }

    public void setColumnWidth(int width) {
        setColumnWidths(width);
    }
}
