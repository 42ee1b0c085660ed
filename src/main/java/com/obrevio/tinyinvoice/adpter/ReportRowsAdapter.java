package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.util.ArrayList;

/**
 * One side of a report table on phones. The screen shows the first column in a left list that
 * stays put and the other columns in a right list that scrolls sideways; both lists show the same
 * ReportShowDao rows (string1 is the first column), at the same row height so they line up, and
 * the last row, the totals, in bold.
 */
public abstract class ReportRowsAdapter extends RecyclerView.Adapter<ReportRowsAdapter.RowHolder> {

    /**
     * Every cell has this height, so the left and right lists line up row for row.
     */
    private static final int ROW_HEIGHT_DP = 44;
    private static final int COLUMN_WIDTH_DP = 120;

    protected final Context context;
    private final int firstColumn;
    private final int columnCount;
    /**
     * Empty means each cell keeps the COLUMN_WIDTH_DP width it was created with.
     */
    private int[] columnWidths = new int[0];
    private ArrayList<ReportShowDao> rows = new ArrayList<>();
    private RowClickListener rowClickListener;

    /**
     * Shows columnCount columns, from the string numbered firstColumn on.
     */
    protected ReportRowsAdapter(Context context, int firstColumn, int columnCount) {
        this.context = context;
        this.firstColumn = firstColumn;
        this.columnCount = columnCount;
    }

    public void setData(ArrayList<ReportShowDao> list) {
        // Copied, so the caller's list can change without a notify until the next setData.
        rows = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnClickListener(RowClickListener listener) {
        this.rowClickListener = listener;
    }

    /**
     * Column widths in pixels, from the first shown column on; the last width given also applies
     * to any later column.
     */
    protected void setColumnWidths(int... widths) {
        // Passing no widths affects only new rows: rows already bound keep the widths set earlier.
        columnWidths = widths;
        notifyDataSetChanged();
    }

    /**
     * A tap on a row reports the row; column is the shown column, counted from 1.
     */
    protected void onCellClick(View view, int position, int column) {
        if (rowClickListener != null) {
            // The column is dropped here. A subclass that needs it overrides this method.
            rowClickListener.onItemClick(view, position);
        }
    }

    /**
     * Whether a single cell, rather than the whole row, takes the taps.
     */
    protected boolean cellsClickable() {
        return false;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(8);
        for (int i = 0; i < columnCount; i++) {
            TextView cell = new TextView(context);
            // Width and height are fixed here. Binding changes only the width.
            cell.setLayoutParams(new LinearLayout.LayoutParams(dp(COLUMN_WIDTH_DP), dp(ROW_HEIGHT_DP)));
            cell.setPadding(padding, 0, padding, 0);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setSingleLine(true);
            cell.setEllipsize(TextUtils.TruncateAt.END);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            cell.setTextColor(0xFF222222);
            cells.addView(cell);
        }
        row.addView(cells);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDADADA);
        // A one-pixel divider under the cells, so each row is ROW_HEIGHT_DP plus one pixel on both
        // sides.
        row.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Wrap width, so a row is as wide as its cells added up.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        ReportShowDao dao = rows.get(position);
        // Only the last row counts as totals. With a single row, that row is bold.
        boolean totalsRow = position == rows.size() - 1;
        for (int i = 0; i < columnCount; i++) {
            TextView cell = (TextView) holder.cells.getChildAt(i);
            // firstColumn + i picks the string. A right list with firstColumn 2 shows string2 in
            // its first cell.
            cell.setText(cellText(dao, firstColumn + i));
            // Recycled rows keep their typeface, so bold is set both ways.
            cell.setTypeface(totalsRow ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (columnWidths.length > 0) {
                // Columns past the array's end reuse its last width. Widths {300, 200} over four
                // columns give 300, 200, 200, 200.
                cell.getLayoutParams().width = columnWidths[Math.min(i, columnWidths.length - 1)];
            }
            final int column = i + 1;
            if (cellsClickable()) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when tapped, so it follows rows moved since the
                        // bind.
                        onCellClick(v, holder.getLayoutPosition(), column);
                    }
                });
            }
        }
        // In whole-row mode, the column passed on is always 1.
        if (!cellsClickable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(v, holder.getLayoutPosition(), 1);
                }
            });
        }
        // Widths were changed through the cells' layout parameters, which takes a new layout to
        // show.
        holder.cells.requestLayout();
    }

    private static String cellText(ReportShowDao dao, int index) {
        switch (index) {
            case 1: return dao.getString1();
            case 2: return dao.getString2();
            case 3: return dao.getString3();
            case 4: return dao.getString4();
            case 5: return dao.getString5();
            case 6: return dao.getString6();
            case 7: return dao.getString7();
            case 8: return dao.getString8();
            // Any index above 8 shows string9.
            default: return dao.getString9();
        }
    }

    /**
     * The result is truncated. 44dp at density 2.625 is 115.5, giving 115 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final LinearLayout cells;

        RowHolder(View itemView, LinearLayout cells) {
            super(itemView);
            this.cells = cells;
        }
    }

    public interface RowClickListener {
        void onItemClick(View view, int position);
    }
}
