/*
 * Drives a RecyclerView of expense categories, with an optional header and footer view around
 * them. getItemCount adds one slot for each non-null header or footer view. getItemViewType maps
 * positions to type 0 (header), 1 (footer) or 2 (category), and onCreateViewHolder and
 * onBindViewHolder use that type to either wrap the supplied view as it is or inflate and fill a
 * category row. A category row shows its name, plus its index tag as a section heading when the
 * tag differs from the previous category's. Clicks on the name and on the delete icon go to the
 * listener with the row's current layout position.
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
import app.util.AppLog;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;

import java.util.ArrayList;

@Deprecated
public class newExpense_category_item_Adapter extends RecyclerView.Adapter {
    private ArrayList<ExpenseCategoryDao> categories;
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; both click handlers check for it before calling it.
     */
    private OnItemActionListener listener;

    /**
     * Used to cap the name text's width on each bind; setItemWidth changes it for later binds
     * only.
     */
    private int itemWidth;

    private View headerView;
    private View footerView;

    public interface OnItemActionListener {
        void onItemClick(View view, int position);
        void onDeleteClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;
        public TextView nameText;
        public ImageView deleteButton;
        public RelativeLayout itemLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Header and footer views are used as given, so their holders leave every child field
            // null. onBindViewHolder only touches these fields for type 2.
            if(itemView == headerView)return;
            if(itemView == footerView)return;
            indexText = itemView.findViewById(R.id.categroy_itemname_entry);
            nameText = itemView.findViewById(R.id.categroy_itemname);
            deleteButton = itemView.findViewById(R.id.categroy_delete);
            itemLayout=itemView.findViewById(R.id.categroyitem_Relativelayout);
        }
    }

    public newExpense_category_item_Adapter(ArrayList<ExpenseCategoryDao> expensesList, Context context, int width) {
        categories = expensesList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemWidth = width;
    }

    @Override
    public int getItemCount() {
        // For example, 10 categories with only a footer give 11 slots, and 10 categories with both
        // a header and a footer give 12.
        if (headerView==null&&footerView==null){
            return categories.size();
        }else {
            if (headerView==null&&footerView!=null){
                return categories.size()+1;
            }else {
                if (headerView!=null&&footerView==null){
                    return categories.size()+1;
                }else {
                    return categories.size()+2;
                }

            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (headerView!=null&&position==0){
            return 0;
        }else {
            // Compares against the count that already includes the footer, so with 10 categories
            // and a footer, position 10 is type 1.
            if (footerView!=null&&position==getItemCount()-1){
                return 1;
            }else {
                return 2;
            }
        }


    }

    public void addFooterView(View view){
        footerView = view;
        // After footerView is set, the last slot is the footer's own position, so this notifies
        // the insert there.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position)==0){
            return;
        }
        if(getItemViewType(position)==1){
            return;
        }
        if(holder instanceof  ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            AppLog.logDebug("onBindViewHolder:" + categories.size() + ",position:" + position + ",ffff:" + viewHolder.itemLayout.getWidth());
            viewHolder.nameText.setText(categories.get(position).getExpCategoryName());
            // Subtracts 85 from the item width; for example, a width of 400 caps the name at 315.
            viewHolder.nameText.setMaxWidth(itemWidth - 30 - 30 - 25);
            // The first category always shows its tag. Later ones show it only when it differs
            // from the previous category's tag, so consecutive categories sharing a tag form one
            // section headed by its first entry. Null categories or tags fall to the else branch
            // and clear the text, which matters because a recycled holder may still carry another
            // row's heading.
            if (position == 0) {
                viewHolder.indexText.setText(categories.get(position).getBaseIndexTag());
            } else {
                if (categories.get(position) != null && categories.get(position - 1) != null && categories.get(position - 1).getBaseIndexTag() != null && categories.get(position).getBaseIndexTag() != null &&
                        !categories.get(position - 1).getBaseIndexTag().equals(categories.get(position).getBaseIndexTag())) {
                    viewHolder.indexText.setText(categories.get(position).getBaseIndexTag());
                } else {
                    viewHolder.indexText.setText("");
                }
            }
            viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the position at click time rather than using the bound position,
                        // since the row may have moved after binding.
                        int position = viewHolder.getLayoutPosition();
                        listener.onItemClick(viewHolder.itemView, position);
                    }
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = viewHolder.getLayoutPosition();
                        listener.onDeleteClick(viewHolder.itemView, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 1 only arrive when the matching view exists, because getItemViewType returns
        // them only in that case.
        if(headerView!=null&&viewType==0)return new ViewHolder(headerView);
        if (footerView != null && viewType == 1) return new ViewHolder(footerView);
        return new ViewHolder(inflater.inflate(R.layout.newexpense_category_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

}
