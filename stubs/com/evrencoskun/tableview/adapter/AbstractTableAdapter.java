// Stand-in for com.evrencoskun.tableview.adapter.AbstractTableAdapter (TableView): the column headers, row headers and cells of a table, and how each is made and bound.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {
    protected List<CH> mColumnHeaderItems = new ArrayList<>();
    protected List<RH> mRowHeaderItems = new ArrayList<>();
    protected List<List<C>> mCellItems = new ArrayList<>();
    /**
     * observer has no counterpart in TableView; here a data change only runs it, where the
     * library's adapter refreshes the table's own header and cell views.
     */
    public Runnable observer;

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH columnHeader, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH rowHeader, int rowPosition);

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cell, int columnPosition, int rowPosition);

    public abstract View onCreateCornerView(ViewGroup parent);

    public void setAllItems(List<CH> columnHeaders, List<RH> rowHeaders, List<List<C>> cells) {
        mColumnHeaderItems = columnHeaders;
        mRowHeaderItems = rowHeaders;
        mCellItems = cells;
        notifyDataSetChanged();
    }

    public List<CH> columnHeaders() {
        return mColumnHeaderItems;
    }

    public List<RH> rowHeaders() {
        return mRowHeaderItems;
    }

    public List<List<C>> cells() {
        return mCellItems;
    }

    public void notifyDataSetChanged() {
        if (observer != null) observer.run();
    }
}
