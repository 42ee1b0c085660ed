/*
 * Shows catalog items in a RecyclerView, with each item's name and its rate prefixed by the user's
 * currency symbol from SharedPreferences. At most maxCount rows are shown, 15 unless the caller
 * changes this public field. setData rereads the currency and rebinds every row.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import java.util.ArrayList;

import app.util.AppLog;
import app.util.AppUtils;

public class InvoiceAddItemsAdapter extends RecyclerView.Adapter {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<ItemsDao> items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Row cap: 20 items show 15 rows by default, and 4 items show all 4.
     */
    public int maxCount=15;

    private String currency="$";

    private SharedPreferences prefs;

    public InvoiceAddItemsAdapter(Context context, ArrayList<ItemsDao> items, SharedPreferences prefs){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.prefs=prefs;
        // "$" is used when no currency setting is stored.
        currency=prefs.getString("setting_currency","$");
    }

    @Override
    public int getItemCount() {
        // Yields the smaller of maxCount and the list size; when they are equal, the else branch
        // returns the same number.
        if(maxCount>items.size()){
            return items.size();
        }else{
            return maxCount;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_additem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        final ItemsDao item = items.get(position);
        AppLog.logDebug("itemsDaosList11111:"+items.size());
        viewHolder.nameView.setText(item.getItemName());
        // The stored rate string is passed to formatCurrency as is, with no parsing or rounding
        // here.
        viewHolder.rateView.setText(AppUtils.formatCurrency(currency,item.getItemRate()));

    }

    /**
     * 当列表数据发生变化后，调用此方法更新列表
     */
    public void setData(ArrayList<ItemsDao> datas) {
        // Refreshes the symbol before the full rebind, so a currency change shows on all rows.
        currency=prefs.getString("setting_currency","$");
        notifyDataSetChanged();
    }

    /**
     * Caches the name and rate views so binding does not search the row layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout layout;
        public TextView nameView;
        public TextView rateView;

        public ViewHolder(View itemView) {
            super(itemView);
            layout =itemView.findViewById(R.id.item_layout);
            nameView = itemView.findViewById(R.id.item_name);
            rateView = itemView.findViewById(R.id.item_rate);
        }
    }
}
