/*
 * Fills a list with a fixed number of identical placeholder rows, whose layout is chosen by a type
 * code given at construction. The rows carry no data and binding does nothing, so their look comes
 * entirely from the inflated layout.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;

import org.jetbrains.annotations.NotNull;

public class EmptyListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;

    private Context context ;
    /**
     * Both defaults are overwritten by the constructor; count is the exact number of placeholder
     * rows.
     */
    private int count=5;
    private int type=0;
    public EmptyListAdapter(Context context,int count,int type){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.count=count;
        this.type=type;
    }
    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // The item_empty_invoice layout is inflated first, so a type outside 0 to 7 still gets a
        // view.
        View view= inflater.inflate(R.layout.item_empty_invoice, parent, false);
        // Types 0 to 7 select, in order, the item_empty_invoice, _estimate, _po, _cm, _client,
        // _items, _expense and _time layouts.
        switch (type){
            case 0:
                 view= inflater.inflate(R.layout.item_empty_invoice, parent, false);
                break;
            case 1:
                view= inflater.inflate(R.layout.item_empty_estimate, parent, false);
                break;
            case 2:
                view= inflater.inflate(R.layout.item_empty_po, parent, false);
                break;
            case 3:
                view= inflater.inflate(R.layout.item_empty_cm, parent, false);
                break;
            case 4:
                view= inflater.inflate(R.layout.item_empty_client, parent, false);
                break;
            case 5:
                view= inflater.inflate(R.layout.item_empty_items, parent, false);
                break;
            case 6:
                view= inflater.inflate(R.layout.item_empty_expense, parent, false);
                break;
            case 7:
                view= inflater.inflate(R.layout.item_empty_time, parent, false);
                break;
            default:
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count does not depend on any data; a count of 0 shows nothing.
        return count;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have nothing to bind, so the cast holder is left unchanged.
        ViewHolder viewHolder= (ViewHolder) holder;

    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView emptyImage;
        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            emptyImage=itemView.findViewById(R.id.empty_image);

        }
    }


}
