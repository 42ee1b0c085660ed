package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Right, scrolled columns of the customer aging report on phones: total, current and the four
 * past-due buckets. Each amount is tapped on its own, and the tap reports its column as flag 1
 * (total) to 6, as SalesAgingAdapter does on tablets.
 */
public class SalesAgingRightAdapter extends ReportRowsAdapter {

    private RightItemClickListener clickListener;

    public SalesAgingRightAdapter(Context context, SharedPreferences preferences) {
        // Six columns, string2 to string7. A tapped cell reports its column, 1 to 6, as the flag.
        super(context, 2, 6);
    }

    public void setOnClickListener(RightItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected boolean cellsClickable() {
        return true;
    }

    @Override
    protected void onCellClick(View view, int position, int column) {
        if (clickListener != null) {
            clickListener.onItemClick(view, position, column);
        }
    }

    public interface RightItemClickListener {
        void onItemClick(View view, int index, int flag);
    }
}
