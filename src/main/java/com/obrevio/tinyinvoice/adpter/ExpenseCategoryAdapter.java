/*
 * Shows expense categories in a RecyclerView with optional header and footer views, grouped by
 * section labels. A row shows its category's base index tag when that tag differs from the
 * previous row's tag. View types are 0 for the header, 1 for the footer and 2 for category rows,
 * and getItemCount adds one slot for each of header and footer that is present. In edit mode rows
 * show a delete button that reports to onItemDelete; otherwise tapping the row reports to
 * onItemClick. The position given to the listener is read with getLayoutPosition at click time.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;

import java.util.ArrayList;

public class ExpenseCategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ExpenseCategoryDao> categories;
    private LayoutInflater inflater;
    private CategoryClickListener listener;
    /**
     * Read both while binding and inside click handlers. setEditMode only stores it, so rows keep
     * their buttons until rebound.
     */
    boolean editMode = false;
    private View headerView;
    private View footerView;

    public ExpenseCategoryAdapter(ArrayList<ExpenseCategoryDao> categories, Context context) {
        this.categories = categories;
        this.context = context;
        this.inflater  = LayoutInflater.from(context);
    }


    /**
     * For example, 10 categories with both header and footer give 12, and with only one of them
     * give 11.
     */
    @Override
    public int getItemCount() {
        if (headerView == null && footerView == null) {
            return categories.size();
        } else if(headerView == null && footerView != null){
            return categories.size() + 1;
        }  else if(headerView != null && footerView == null){
            return categories.size() + 1;
        } else {
            return categories.size() + 2;
        }

    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The header check runs first, then the footer check against the last slot. With a header, a
     * footer and 3 categories, positions 0 to 4 map to types 0, 2, 2, 2, 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 0;
        } else if (footerView != null && position == getItemCount()-1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // The caller supplies header and footer as finished views, so they receive no binding
        // here.
        if (getItemViewType(position) == 0) {

            return;
        } else if (getItemViewType(position) == 1) {

            return;
        }
        if (holder instanceof ViewHolder) {
            final ViewHolder vh = (ViewHolder) holder;

            vh.nameText.setText(categories.get(position).getExpCategoryName());

            // The first category row shows its tag as a section heading.
            if (position == 0) {
                vh.parentText.setVisibility(View.VISIBLE);
                vh.parentText.setText(categories.get(position).getBaseIndexTag());
            } else {
                // The label shows only where the tag changes, so tags A, A, B put headings on rows
                // 0 and 2. A null category or null tag on either side hides the label.
                if (categories.get(position) != null && categories.get(position - 1) != null
                    && categories.get(position - 1).getBaseIndexTag() != null && categories.get(position).getBaseIndexTag() != null
                    && !categories.get(position - 1).getBaseIndexTag().equals(categories.get(position).getBaseIndexTag())) {
                    vh.parentText.setText(categories.get(position).getBaseIndexTag());
                    vh.parentText.setVisibility(View.VISIBLE);
                } else {
                    // The text is cleared as well as hidden so that no old heading lingers in a
                    // recycled row.
                    vh.parentText.setVisibility(View.GONE);
                    vh.parentText.setText("");
                }
            }


            if (editMode) {
                vh.entryButton.setVisibility(View.GONE);
                vh.deleteButton.setVisibility(View.VISIBLE);
                // A fresh listener is attached on each bind. The position is read when the click
                // happens rather than captured now, so it reflects rows moved since binding.
                vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            int pos = vh.getLayoutPosition();
                            listener.onItemDelete(vh.itemView, pos);
                        }
                    }
                });

            } else {
                vh.entryButton.setVisibility(View.VISIBLE);
                vh.deleteButton.setVisibility(View.GONE);
                // This row listener is not removed when edit mode is later turned on, so the
                // !editMode check at click time is what stops row taps from being reported during
                // editing.
                vh.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null && !editMode) {
                            int pos = vh.getLayoutPosition();
                            listener.onItemClick(vh.itemView, pos);
                        }
                    }
                });
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer reuse the same ViewHolder class, whose constructor skips the child
        // lookups for them and leaves those fields null.
        if (headerView != null && viewType == 0) {
            return new ViewHolder(headerView);
        }

        if (footerView != null && viewType == 1) {
            return new ViewHolder(footerView);
        }
        View view = inflater.inflate(R.layout.item_expense_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setData(ArrayList<ExpenseCategoryDao> mTitles) {
        this.categories = mTitles;
        notifyDataSetChanged();;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setEditMode(Boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnItemClickListener(CategoryClickListener listener){
        this.listener = listener;
    }

    /****************************************
     *
     * 接口回调集合, 处理点击事件
     *
     ****************************************/
    public interface CategoryClickListener {
        void onItemClick(View view, int pos);
        void onItemDelete(View view, int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView parentText;
        public ImageView entryButton;
        public ImageView deleteButton;
        public RelativeLayout rootLayout;
        /**
         * Header and footer are recognised by identity against the adapter's own header and footer
         * views.
         */
        public ViewHolder(@NonNull View view) {
            super(view);

            if (view == headerView) {
                return;
            }
            if (view == footerView) {
                return;
            }
            parentText = (TextView) view.findViewById(R.id.category_parent);
            nameText = (TextView) view.findViewById(R.id.category_name);
            entryButton = (ImageView) view.findViewById(R.id.category_entry);
            deleteButton = (ImageView) view.findViewById(R.id.category_delete);
            rootLayout = (RelativeLayout) view.findViewById(R.id.category_rl);
        }
    }
}
