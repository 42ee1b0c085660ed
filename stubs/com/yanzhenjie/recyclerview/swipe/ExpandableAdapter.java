// Stand-in for com.yanzhenjie.recyclerview.swipe.ExpandableAdapter (SwipeRecyclerView): a two-level adapter, each parent row followed by its child rows; t() parent count, i(p) child count, m/l make parent/child holders, g/e bind them.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every parent is always expanded here; the library can collapse a parent and hide its child rows.
 */
public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int PARENT = 1;
    private static final int CHILD = 2;

    public abstract int t();

    public abstract int i(int parentPosition);

    public abstract VH m(@NonNull ViewGroup root, int viewType);

    public abstract VH l(@NonNull ViewGroup root, int viewType);

    public abstract void g(@NonNull VH holder, int parentPosition);

    public abstract void e(@NonNull VH holder, int parentPosition, int childPosition);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView, ExpandableAdapter<?> adapter) {
            super(itemView);
        }
    }

    /** {parent, child} of the row at position; child is -1 for a parent row. */
    private int[] locate(int position) {
        for (int p = 0; p < t(); p++) {
            if (position == 0) return new int[]{p, -1};
            position--;
            if (position < i(p)) return new int[]{p, position};
            position -= i(p);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int p = 0; p < t(); p++) count += 1 + i(p);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? PARENT : CHILD;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == PARENT ? m(parent, viewType) : l(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) g(holder, at[0]); else e(holder, at[0], at[1]);
    }
}
