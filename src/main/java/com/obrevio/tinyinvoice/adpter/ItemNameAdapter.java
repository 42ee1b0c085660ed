/*
 * Lists item names in rows inflated from addclient_additem_item, with each row's text view cached
 * in a tagged holder so recycled rows skip the lookup. The row count is the smaller of the list
 * size and maxCount. So with 40 items only the first 15 are shown, and any items past the cap are
 * never bound.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import java.util.ArrayList;

/**
 * 添加item时的适配器
 */
@Deprecated
public class ItemNameAdapter extends BaseAdapter {
	
	private ArrayList<ItemsDao> items;
	private Context context;
	private ItemViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * Public and changeable by callers; getCount reads it on every call, so a new value takes
	 * effect on the list's next layout pass.
	 */
	public int maxCount = 15;
	public ItemNameAdapter(ArrayList<ItemsDao> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Gives min(maxCount, size): 8 items give 8 rows, and 20 items give 15.
		if(maxCount > items.size()){
			return items.size();
		}
		return maxCount;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.addclient_additem_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.addclient_textname);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder)convertView.getTag();
		}
		// The position is always below the capped count, so it stays inside the list.
		holder.nameText.setText(items.get(position).getItemName());
		return convertView;
	}
	
	public class ItemViewHolder{
		public TextView nameText;
	}

}
