/*
 * Shows up to maxItems items (default 15) as rows with the item name and initials derived from it.
 * The row at selectedPosition gets a highlighted background and status image. The caller sets the
 * selection and the cap and then refreshes the list.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import java.util.ArrayList;

import app.util.AppUtils;

@Deprecated
public class ItemsAdapter_pad extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int selectedPosition;
    public int maxItems;
    private ArrayList<String> nameParts;
    private ArrayList<ItemsDao> items;

    public ItemsAdapter_pad(Context context, ArrayList<ItemsDao> items, SharedPreferences preferences) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        nameParts = new ArrayList<String>();
        maxItems = 15;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // The row count is capped: 20 items with the default cap give 15 rows, and 4 items give 4.
        if(maxItems>items.size()){
            return items.size();
        }
        return  maxItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row slot rather than any particular item.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder itemHolder=(ViewHolder)holder;
        // Both the status image and the row background switch between a selected and an unselected
        // drawable.
        if(selectedPosition==position){
            itemHolder.statusImage.setBackgroundResource(R.drawable.yuan_draft_selecter_pad);
            itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud2);
        }else {
            itemHolder.statusImage.setBackgroundResource(R.drawable.select_invoiceitem_draftyuan_pad);
            itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud1);
        }
        if(items.get(position).getItemName()!=null&&!"".equals(items.get(position).getItemName())){
            itemHolder.nameText.setText(items.get(position).getItemName());
            // The name is split on spaces and blank words are dropped. One word gives its first
            // letter uppercased. Two or more give the first letters of the first two words when
            // both are alphabetic, for example "red pen" gives "RP", and otherwise only the first
            // letter.
            String[] namestring = items.get(position).getItemName().split(" ");
            // The shared scratch list is cleared on each bind so words from the previous row never
            // mix in.
            nameParts.clear();
            for(int i = 0;i<namestring.length;i++){
                if(!"".equals(namestring[i].trim())&& namestring[i].trim()!=null){
                    nameParts.add(namestring[i].trim());
                }
            }

            if (nameParts.size()==1){
                itemHolder.entryText.setText(nameParts.get(0).substring(0,1).toUpperCase());
            }else if (nameParts.size() > 1){
                if (AppUtils.isAlphabetic(nameParts.get(0).substring(0,1)) && AppUtils.isAlphabetic(nameParts.get(1).substring(0,1))){
                    itemHolder.entryText.setText(nameParts.get(0).substring(0,1).toUpperCase()+nameParts.get(1).substring(0,1).toUpperCase());
                }else {
                    itemHolder.entryText.setText(nameParts.get(0).substring(0,1).toUpperCase());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, so RecyclerView can add it to the list itself.
        return new ViewHolder(inflater.inflate(R.layout.items_item, parent, false));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView nameText;
        public ImageView statusImage;
        public TextView entryText;
        public TextView placeholderText;

        public ViewHolder(View view) {
            super(view);
            placeholderText=(TextView) view.findViewById(R.id.textview_null);
            itemLayout=(LinearLayout)view.findViewById(R.id.fragment_items_item_layout);
            nameText=(TextView) view.findViewById(R.id.items_name);
            statusImage=(ImageView) view.findViewById(R.id.items_entry_status);
            entryText=(TextView) view.findViewById(R.id.items_entry);
        }
    }
}
