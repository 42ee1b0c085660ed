package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Right, scrolled columns of the sales-by-item report on phones.
 */
public class SalesItemRightAdapter extends ReportRowsAdapter {

    public SalesItemRightAdapter(Context context, SharedPreferences preferences) {
        // Four columns, string2 to string5, each row tapped as a whole.
        super(context, 2, 4);
    }

    public interface ItemClickListener extends RowClickListener {
    }
}
