/*
 * Supplies every cell view of an evrencoskun TableView filled with report rows: ReportGroup values
 * head the columns, ReportDataRow values head the rows and ReportCell values fill the body. Each
 * create method builds a single-line TextView through textCell and wraps it in a TextHolder. Each
 * bind method only copies the model's getText() into that view, so styling is set once per view
 * and rebinding on scroll changes nothing but text.
 */
package com.obrevio.tinyinvoice.csv.tableview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

/**
 * Cells of the CSV preview table: the column headers across the top, the row names down the
 * side, the values in between and the first header's text in the corner; every cell is one line
 * of text.
 */
public class TableViewAdapter extends AbstractTableAdapter<ReportGroup, ReportDataRow, ReportCell> {

    private final Context context;
    /**
     * Final, so the corner's text is fixed for the adapter's life.
     */
    private final String cornerText;

    public TableViewAdapter(Context context, String cornerText, int displayType) {
        this.context = context;
        this.cornerText = cornerText;
    }

    /**
     * header is true for column headers, row headers and the corner, which get fake-bold text on
     * grey; body cells get regular text on white.
     */
    private TextView textCell(boolean header) {
        TextView cell = new TextView(context);
        // Converts 8 dp to pixels for the current screen, e.g. 16 px at a density of 2.0, so the
        // padding looks the same size across screen densities.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        // Values stay on one line instead of wrapping into taller rows.
        cell.setSingleLine(true);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cell.setTextColor(0xFF222222);
        cell.getPaint().setFakeBoldText(header);
        cell.setBackgroundColor(header ? 0xFFEDEDED : 0xFFFFFFFF);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(textCell(false));
    }

    /**
     * The cast holds because every holder here comes from the create methods, and each of them
     * makes a TextHolder.
     */
    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, ReportCell cell, int columnPosition, int rowPosition) {
        ((TextHolder) holder).text.setText(cell.getText());
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(textCell(true));
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ReportGroup columnHeader, int columnPosition) {
        ((TextHolder) holder).text.setText(columnHeader.getText());
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(textCell(true));
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, ReportDataRow rowHeader, int rowPosition) {
        ((TextHolder) holder).text.setText(rowHeader.getText());
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        // The corner is one view with no bind method, so its text is set when it is made.
        TextView corner = textCell(true);
        corner.setText(cornerText);
        return corner;
    }

    static class TextHolder extends AbstractViewHolder {
        final TextView text;

        TextHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
