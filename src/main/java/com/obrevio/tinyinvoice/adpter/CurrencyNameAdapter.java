/*
 * Feeds a flat array of currency names to an Android list view, one row per name, and shows the
 * selection icon only on the row at the selected index. getView inflates a row once and caches its
 * icon and text views in a holder kept in the row's tag. Recycled rows are then refilled without
 * new view lookups.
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

public class CurrencyNameAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] currencies;
	private CurrencyNameHolder holder = null;
	/**
	 * Index of the row that shows the icon; any value outside the array's range leaves every row
	 * unmarked.
	 */
	protected int selectedIndex;

	public CurrencyNameAdapter(Context context, String[] currencies, int cuIndex) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.currencies = currencies;
		selectedIndex = cuIndex;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new CurrencyNameHolder();
			convertView = inflater.inflate(R.layout.currency_list_item, null);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.currency_selecter);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.currencytext);
			convertView.setTag(holder);
		} else {
			holder = (CurrencyNameHolder) convertView.getTag();
		}

		holder.nameText.setText(currencies[position]);
		if (position == selectedIndex) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the icon from the layout, so unselected rows give its space to other
			// views, unlike the INVISIBLE used by the two-column currency adapter.
			holder.selectedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return currencies.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class CurrencyNameHolder {
		public ImageView selectedIcon;
		public TextView nameText;
	}
}
