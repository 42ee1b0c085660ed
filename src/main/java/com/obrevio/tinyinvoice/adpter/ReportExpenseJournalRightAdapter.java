package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the expense journal on phones.
 */
public class ReportExpenseJournalRightAdapter extends ReportRowsAdapter {

    public ReportExpenseJournalRightAdapter(Context context, SharedPreferences preferences) {
        // Six columns, string2 to string7, beside the left list's string1.
        super(context, 2, 6);
    }

    public interface ReportRowClickListener extends RowClickListener {
    }
}
