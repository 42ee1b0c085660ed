// Stand-in for com.evrencoskun.tableview.TableView (TableView): lays out the adapter's corner, column headers, row headers and cells as a grid that scrolls both ways; selection colours are not drawn here, whatever setIgnoreSelectionColors says.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class TableView extends FrameLayout {
    private final LinearLayout grid;
    private boolean ignoreSelectionColors;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView across = new HorizontalScrollView(context);
        across.addView(grid);
        ScrollView down = new ScrollView(context);
        down.addView(across);
        addView(down);
    }

    public void setIgnoreSelectionColors(boolean ignore) {
        ignoreSelectionColors = ignore;
    }

    public <CH, RH, C> void setAdapter(AbstractTableAdapter<CH, RH, C> adapter) {
        adapter.observer = () -> fill(adapter);
        fill(adapter);
    }

    /**
     * Creates and binds a view for every header and cell at once, whereas TableView's
     * RecyclerViews bind only the rows on screen and reuse them.
     */
    private <CH, RH, C> void fill(AbstractTableAdapter<CH, RH, C> adapter) {
        grid.removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        header.addView(adapter.onCreateCornerView(header));
        for (int col = 0; col < adapter.columnHeaders().size(); col++) {
            // The view type is always 0 here, whereas TableView asks the adapter's view-type
            // methods for each position.
            AbstractViewHolder holder = adapter.onCreateColumnHeaderViewHolder(header, 0);
            adapter.onBindColumnHeaderViewHolder(holder, adapter.columnHeaders().get(col), col);
            header.addView(holder.itemView);
        }
        grid.addView(header);
        for (int row = 0; row < adapter.rowHeaders().size(); row++) {
            LinearLayout line = new LinearLayout(getContext());
            AbstractViewHolder rowHolder = adapter.onCreateRowHeaderViewHolder(line, 0);
            adapter.onBindRowHeaderViewHolder(rowHolder, adapter.rowHeaders().get(row), row);
            line.addView(rowHolder.itemView);
            for (int col = 0; row < adapter.cells().size() && col < adapter.cells().get(row).size(); col++) {
                AbstractViewHolder cell = adapter.onCreateCellViewHolder(line, 0);
                adapter.onBindCellViewHolder(cell, adapter.cells().get(row).get(col), col, row);
                line.addView(cell.itemView);
            }
            grid.addView(line);
        }
    }
}
