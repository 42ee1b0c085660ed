package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Left, fixed column (the customer) of the customer aging report on phones.
 */
public class SalesAgingLeftAdapter extends SalesDateLeftAdapter {

    public SalesAgingLeftAdapter(Context context, SharedPreferences preferences) {
        // The same single string1 column as the sales date list, here the customer.
        super(context, preferences);
    }
}
