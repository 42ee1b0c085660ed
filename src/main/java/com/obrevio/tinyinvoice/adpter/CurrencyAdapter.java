/*
 * Supplies list rows for an array of currency strings and marks the row at selectedIndex with a
 * visible check image. getView reuses convertView through the CurrencyViewHolder kept in its tag,
 * and getCount follows the array length.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

public class CurrencyAdapter extends BaseAdapter{

	/**
	 * Reassigned on every getView call, so it refers only to the row currently being bound.
	 */
	private CurrencyViewHolder holder=null;
	private LayoutInflater inflater;
	private Context context;
	protected int selectedIndex;
	private String[] currencies;

	public CurrencyAdapter(Context context, String[] currencies,int selectedIndex) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.currencies=currencies;
		this.selectedIndex=selectedIndex;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			holder=new CurrencyViewHolder();
			view=inflater.inflate(R.layout.currency_list_item, null);
			holder.checkImage=(ImageView) view.findViewById(R.id.currency_selecter);
			holder.currencyText=(TextView) view.findViewById(R.id.currencytext);
			view.setTag(holder);
		}else{
			holder=(CurrencyViewHolder)view.getTag();
		}

		holder.currencyText.setText(currencies[position]);
		// Every row sets the check image to visible or gone explicitly, because a recycled view
		// keeps the previous row's state.
		if(position==selectedIndex){
			holder.checkImage.setVisibility(View.VISIBLE);
		}else{
			holder.checkImage.setVisibility(View.GONE);
		}
		
		return view;
	}
	

	
	
	
	public class CurrencyViewHolder{
		public TextView currencyText;
		public ImageView  checkImage;

	}

	@Override
	public int getCount() {
		return currencies.length;
	}




	/**
	 * Only stores the index; it takes effect the next time getView runs, and nothing here triggers
	 * that.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex=selectedIndex;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


}
