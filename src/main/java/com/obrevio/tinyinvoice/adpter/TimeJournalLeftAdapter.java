package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Left, fixed column (the date) of the time journal on phones.
 */
public class TimeJournalLeftAdapter extends ReportRowsAdapter {

    public TimeJournalLeftAdapter(Context context, SharedPreferences preferences) {
        super(context, 1, 1);
    }

    /**
     * Width in pixels, the same as the column's header.
     */
    public void setLeftWidth(int width) {
        // setColumnWidths notifies, so rows already shown take the new width at once.
        setColumnWidths(width);
    }

    public interface LeftItemClickListener extends RowClickListener {
    }
}
