package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the time journal on phones: description, time, rate and total.
 */
public class TimeJournalRightAdapter extends ReportRowsAdapter {

    public TimeJournalRightAdapter(Context context, SharedPreferences preferences) {
        super(context, 2, 4);
    }

    /**
     * Widths in pixels, as the headers have them: the description column, then each other one.
     */
    public void setRightWidths(int descriptionWidth, int width) {
        // The second width repeats for time, rate and total. (240, 120) gives 240, 120, 120, 120.
        setColumnWidths(descriptionWidth, width);
    }

    public interface OnItemClickListener extends RowClickListener {
    }
}
