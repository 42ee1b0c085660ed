package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the sales-by-date and by-customer reports on phones: subtotal, tax, total, paid and owed.
 */
public class SalesDateRightAdapter extends ReportRowsAdapter {

    public SalesDateRightAdapter(Context context, SharedPreferences preferences) {
        // Five columns, string2 to string6: subtotal, tax, total, paid and owed.
        super(context, 2, 5);
    }

    public interface RightItemClickListener extends RowClickListener {
    }
}
