package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the profit and loss report on phones: section, category and amount.
 */
public class ProfitLossRightAdapter extends ReportRowsAdapter {

    public ProfitLossRightAdapter(Context context, SharedPreferences preferences) {
        // Three columns from string2: section, category and amount in string2 to string4.
        super(context, 2, 3);
    }

    /**
     * Width in pixels of each column.
     */
    public void setColumnWidth(int width) {
        setColumnWidths(width);
    }
}
